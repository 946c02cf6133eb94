/*
 * Pairs a room id with that room's popularity figure, both kept as strings.
 */
package com.welverex.sns.bean;

/**
 * 直播间人气 (livegame.popularity)
 */
public class GameLivePopBean {

    private String room_id;
    private String popularity;

    public String getRoom_id() {
        return room_id;
    }

    public String getPopularity() {
        return popularity;
    }
}
