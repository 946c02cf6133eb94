/*
 * Adds the chat text to the sender's shared user fields.
 */
package com.welverex.sns.bean;

/**
 * 直播间聊天 (livegame.message)
 */
public class GameMessageSocketBean extends UserBaseBean {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
