/*
 * Models a broadcast about a call between two users, with a payload of a type code, a display note
 * and a gift icon. Because broadcast_type is a String, callers compare it with "2".equals rather
 * than as a number.
 */
package com.welverex.sns.bean;

/**
 * 视频连线广播 (channel.broadcast)
 */
public class VideoCallBroadCast {

    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * "2" 送礼物
         */
        private String broadcast_type;
        private String note;
        private String gift_icon;

        public String getBroadcast_type() {
            return broadcast_type;
        }

        public String getNote() {
            return note;
        }

        public String getGift_icon() {
            return gift_icon;
        }
    }
}
