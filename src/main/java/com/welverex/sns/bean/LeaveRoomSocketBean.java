/*
 * Holds the leaving user's uid and the room's client count, both as strings.
 */
package com.welverex.sns.bean;

/**
 * 离开直播间 (livegame.leave)
 */
public class LeaveRoomSocketBean {

    private String uid;
    private String client_count;

    public String getUid() {
        return uid;
    }

    public String getClient_count() {
        return client_count;
    }
}
