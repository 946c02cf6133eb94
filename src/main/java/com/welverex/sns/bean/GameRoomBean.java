package com.welverex.sns.bean;

/**
 * 游戏直播间, room_type "0" 为游戏
 */
public class GameRoomBean {

    private String page_cover;
    private String nickname;
    private String room_type;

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
