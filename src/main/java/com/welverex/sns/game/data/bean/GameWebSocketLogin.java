/*
 * Same request with an added avatar field. Gson also serializes superclass fields, so the JSON
 * carries all ten keys.
 */
package com.welverex.sns.game.data.bean;

/**
 * 游戏长连接登录与退出 (login, gameOver)
 */
public class GameWebSocketLogin extends GameWebSocketBet {

    private String avatar;

    public GameWebSocketLogin(String type, String room_id, String token, String uid, String nickname, String game_type, String role, String coin, String msg, String avatar) {
        super(type, room_id, token, uid, nickname, game_type, role, coin, msg);
        this.avatar = avatar;
    }
}
