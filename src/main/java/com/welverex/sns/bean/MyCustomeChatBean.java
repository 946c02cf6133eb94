/*
 * Wraps one private-chat message for a BaseQuickAdapter multi-type list. The request id, sender
 * and payload come from the parsed data, while itemType is set in code and returned through
 * MultiItemEntity so the adapter can pick the row layout.
 */
package com.welverex.sns.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

/**
 * 私聊消息, info 随消息类型不同, itemType 由聊天页设置
 */
public class MyCustomeChatBean implements MultiItemEntity {

    @SerializedName("_request_id")
    private String requestId;
    private UserBaseBean fromUser;
    private MessageInfo data;
    private int itemType;

    public String getRequestId() {
        return requestId;
    }

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public MessageInfo getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Generic over info, but the outer data field uses the raw MessageInfo type, so getInfo
     * returns Object unless the caller casts it.
     */
    public static class MessageInfo<T> {

        private String type;
        private String create_at;
        private String msg;
        private T info;

        public String getType() {
            return type;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getMsg() {
            return msg;
        }

        public T getInfo() {
            return info;
        }
    }
}
