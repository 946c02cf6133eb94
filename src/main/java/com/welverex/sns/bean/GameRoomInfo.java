/*
 * Holds the room state returned once streaming starts: tips text, client count, popularity, and
 * the host's avatar and level. Each is kept as the raw string from the server.
 */
package com.welverex.sns.bean;

/**
 * 开播后的房间信息 (game/Room/start)
 */
public class GameRoomInfo {

    private String tips;
    private String client_count;
    private String popularity;
    private String avatar;
    private String level;

    public String getTips() {
        return tips;
    }

    public String getClient_count() {
        return client_count;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }
}
