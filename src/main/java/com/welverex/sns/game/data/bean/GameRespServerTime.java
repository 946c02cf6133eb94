/*
 * serverTime reply: the inherited Integer message plus a status string, both filled only by JSON
 * parsing.
 */
package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

/**
 * 本局进行到的秒数 (serverTime)
 */
public class GameRespServerTime extends GameResultImpl<Integer> {

    private String status;

    public String getStatus() {
        return status;
    }
}
