/*
 * Round result reply: besides the inherited message, it carries the player's balance, which is
 * filled only by JSON parsing.
 */
package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

/**
 * 开奖结果 (result): message 为赢得的金币
 */
public class GameRespResult extends GameResultImpl<Integer> {

    private int balance;

    public int getBalance() {
        return balance;
    }
}
