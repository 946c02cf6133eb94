/*
 * Maps a prize-draw broadcast into the user who sent it and a nested payload holding a note and a
 * prize, both plain strings reached only through getters.
 */
package com.welverex.sns.bean;

/**
 * 抽奖广播 (global.broadcast)
 */
public class LotteryBroadCast {

    private UserBaseBean fromUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String note;
        private String prize;

        public String getNote() {
            return note;
        }

        public String getPrize() {
            return prize;
        }
    }
}
