package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

/**
 * Stand-in for DanmakuFlameMaster (not served by a registry): one danmaku, with the object it
 * shows, its size once measured and the extra objects kept under keys.
 */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public Object tag;
    public float paintWidth = -1;
    public float paintHeight = -1;

    private final SparseArray<Object> tags = new SparseArray<>();
    private long time;

    public void setTag(int key, Object value) {
        tags.put(key, value);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
