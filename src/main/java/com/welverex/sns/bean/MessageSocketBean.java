/*
 * Models an incoming message event as the sending user plus a nested payload of room id, type,
 * text and time.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 消息 (message.send), 与私聊记录 MyCustomeChatBean 同结构
 */
public class MessageSocketBean {

    /**
     * Gson maps the underscore-prefixed key onto this camel-case field.
     */
    @SerializedName("_request_id")
    private String requestId;
    private UserBaseBean fromUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The payload fields keep the snake_case key names directly because none carries a
     * SerializedName.
     */
    public static class DataBean {

        private String room_id;
        private String type;
        private String msg;
        private String create_at;
        private Object info;

        public String getRoom_id() {
            return room_id;
        }

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }
    }
}
