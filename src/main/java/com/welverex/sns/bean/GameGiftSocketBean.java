/*
 * Holds one live-room gift event: gift type, gift id, the gift_times count and the sender's
 * nickname, all as strings.
 */
package com.welverex.sns.bean;

/**
 * 直播间礼物 (livegame.gift)
 */
public class GameGiftSocketBean {

    private String gift_type;
    private String gift_id;
    private String gift_times;
    private String nickname;

    public String getGift_type() {
        return gift_type;
    }

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_times() {
        return gift_times;
    }

    public String getNickname() {
        return nickname;
    }
}
