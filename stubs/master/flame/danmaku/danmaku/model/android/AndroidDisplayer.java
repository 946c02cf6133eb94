package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for DanmakuFlameMaster: the display settings handed to a cache stuffer.
 */
public class AndroidDisplayer {

    public static class DisplayerConfig {
    }
}
