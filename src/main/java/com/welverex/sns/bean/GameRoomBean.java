/*
 * Describes one live room: room id, host uid, cover, nickname, room type and push_url. All are raw
 * strings set only by deserialization, since the class has no setters.
 */
package com.welverex.sns.bean;

/**
 * 游戏直播间, room_type "0" 为游戏
 */
public class GameRoomBean {

    private String room_id;
    private String uid;
    private String page_cover;
    private String nickname;
    private String room_type;
    private String push_url;

    public String getRoom_id() {
        return room_id;
    }

    public String getUid() {
        return uid;
    }

    public String getPush_url() {
        return push_url;
    }

    public String getPage_cover() {
        return page_cover;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoom_type() {
        return room_type;
    }
}
