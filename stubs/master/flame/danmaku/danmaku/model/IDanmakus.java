package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster: a set of danmakus.
 */
public interface IDanmakus {
}
