package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster: an empty set of danmakus to start a view with.
 */
public class Danmakus implements IDanmakus {
}
