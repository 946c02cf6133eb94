/*
 * Holds one call event: caller and callee user fields, plus DataBean with room type, call id,
 * applyWait, coin and the host and user uids, all as raw strings.
 */
package com.welverex.sns.bean;

import java.io.Serializable;

/**
 * 呼叫 (live.call), roomType "0" 视频
 */
public class LiveCallBean implements Serializable {

    /**
     * Serializing a LiveCallBean also serializes fromUser and toUser, so it throws
     * NotSerializableException unless UserBaseBean is Serializable. DataBean already implements
     * Serializable itself.
     */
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

        private String roomType;
        private String callId;
        private String applyWait;
        private String coin;
        private String anchor_uid;
        private String user_uid;

        public String getRoomType() {
            return roomType;
        }

        public String getCallId() {
            return callId;
        }

        public String getApplyWait() {
            return applyWait;
        }

        public String getCoin() {
            return coin;
        }

        public String getAnchor_uid() {
            return anchor_uid;
        }

        public String getUser_uid() {
            return user_uid;
        }
    }
}
