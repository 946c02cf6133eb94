/*
 * Base for game socket replies: subclasses fix T, and Gson fills message from the JSON.
 */
package com.welverex.sns.game.data.websocket.impl;

/**
 * 游戏长连接消息 {message}
 */
public class GameResultImpl<T> {

    private T message;

    public T getMessage() {
        return message;
    }
}
