/*
 * Adds the bullet-comment text to the sender's shared user fields.
 */
package com.welverex.sns.bean;

/**
 * 直播间弹幕 (livegame.barrage)
 */
public class DanMuBean extends UserBaseBean {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
