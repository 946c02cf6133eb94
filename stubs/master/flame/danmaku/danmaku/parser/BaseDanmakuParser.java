package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster: gives a view the danmakus it starts with.
 */
public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();
}
