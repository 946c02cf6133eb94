/*
 * userFill reply: one int per area in message, plus the player's balance from the same JSON.
 */
package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

/**
 * 自己在各区域的下注 (userFill)
 */
public class GameRespUserFill extends GameResultImpl<int[]> {

    private int balance;

    public int getBalance() {
        return balance;
    }
}
