package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

/**
 * 各区域下注总额 (peopleFill)
 */
public class GameRespPeopleFill extends GameResultImpl<String[]> {
}
