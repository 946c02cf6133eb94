package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView (not served by a registry). Each danmaku is
 * measured and drawn once by the context's cache stuffer into its own bitmap, which then scrolls
 * from the right edge to the left one, in rows from the top.
 */
public class DanmakuView extends View {

    private static final long DURATION = 6000;
    private static final int ROWS = 3;

    private final List<Shown> shown = new ArrayList<>();
    private final TextPaint paint = new TextPaint();
    private DanmakuContext config;
    private boolean started;
    private int nextRow;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parser is ignored here, so nothing is preloaded; the library loads the parser's danmakus
     * and prepares its drawing thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
    }

    public void start() {
        started = true;
        invalidate();
    }

    /**
     * Device uptime here, while the library returns its own playback timeline, so danmaku times
     * set from this only agree with this method.
     */
    public long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (config == null || config.getCacheStuffer() == null) {
            return;
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        stuffer.measure(danmaku, paint, false);
        if (danmaku.paintWidth <= 0 || danmaku.paintHeight <= 0) {
            return;
        }
        Bitmap cache = Bitmap.createBitmap((int) danmaku.paintWidth, (int) danmaku.paintHeight, Bitmap.Config.ARGB_8888);
        stuffer.drawDanmaku(danmaku, new Canvas(cache), 0, 0, false, null);
        shown.add(new Shown(danmaku, cache, nextRow));
        nextRow = (nextRow + 1) % ROWS;
        invalidate();
    }

    /**
     * The flag is ignored here and everything is always cleared; in the library it decides whether
     * danmakus already on screen stay.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        shown.clear();
        invalidate();
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
        shown.clear();
        config = null;
    }

    /**
     * The danmakus on screen now, for whoever looks at the view.
     */
    public List<BaseDanmaku> getCurrentVisibleDanmakus() {
        List<BaseDanmaku> list = new ArrayList<>();
        for (Shown item : shown) {
            list.add(item.danmaku);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        Iterator<Shown> iterator = shown.iterator();
        while (iterator.hasNext()) {
            Shown item = iterator.next();
            float progress = (now - item.danmaku.getTime()) / (float) DURATION;
            if (progress > 1) {
                iterator.remove();
                continue;
            }
            float left = getWidth() - progress * (getWidth() + item.danmaku.paintWidth);
            canvas.drawBitmap(item.cache, left, item.row * item.danmaku.paintHeight, null);
        }
        if (!shown.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class Shown {
        final BaseDanmaku danmaku;
        final Bitmap cache;
        final int row;

        Shown(BaseDanmaku danmaku, Bitmap cache, int row) {
            this.danmaku = danmaku;
            this.cache = cache;
            this.row = row;
        }
    }
}
