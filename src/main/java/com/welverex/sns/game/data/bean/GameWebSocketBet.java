/*
 * Outgoing game socket request. Its nine string fields are set once in the constructor and have no
 * getters, so serialization is their only visible use. Gson writes the field names as the JSON
 * keys.
 */
package com.welverex.sns.game.data.bean;

/**
 * 游戏长连接请求 (gameStart, gamePlay): role 为下注区域, coin 为下注金币
 */
public class GameWebSocketBet {

    private String type;
    private String room_id;
    private String token;
    private String uid;
    private String nickname;
    private String game_type;
    private String role;
    private String coin;
    private String msg;

    /**
     * Every value is a String, including coin and role, so callers must convert numbers to text
     * before building the request.
     */
    public GameWebSocketBet(String type, String room_id, String token, String uid, String nickname, String game_type, String role, String coin, String msg) {
        this.type = type;
        this.room_id = room_id;
        this.token = token;
        this.uid = uid;
        this.nickname = nickname;
        this.game_type = game_type;
        this.role = role;
        this.coin = coin;
        this.msg = msg;
    }
}
