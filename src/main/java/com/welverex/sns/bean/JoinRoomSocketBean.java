/*
 * Adds the room's client count to the joining user's shared fields.
 */
package com.welverex.sns.bean;

/**
 * 进入直播间 (livegame.join)
 */
public class JoinRoomSocketBean extends UserBaseBean {

    private String client_count;

    public String getClient_count() {
        return client_count;
    }
}
