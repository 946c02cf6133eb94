/*
 * Pairs the two users of a matched or connected call with a room payload of id, type, attention
 * state and wx_buy. The outer class, DataBean and UserBaseBean are all Serializable, so a whole
 * instance can go into an Intent extra or a Bundle in one piece.
 */
package com.welverex.sns.bean;

import java.io.Serializable;

/**
 * 匹配或接通成功 (live.create, live.create_by_call)
 */
public class MatchSuccessInfo implements Serializable {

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

    public static class DataBean implements Serializable {

        private String roomId;
        private String relationAttention;
        private String roomType;
        private String wx_buy;

        public String getRoomId() {
            return roomId;
        }

        public String getRoomType() {
            return roomType;
        }

        public String getWx_buy() {
            return wx_buy;
        }

        public String getRelationAttention() {
            return relationAttention;
        }
    }
}
