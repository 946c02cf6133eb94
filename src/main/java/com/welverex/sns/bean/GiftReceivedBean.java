/*
 * Adds one received-gift record to the sender's shared user fields: gift name, icon, quantity and
 * creation time, plus requestId read from the _request_id key.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 收到的礼物 (Room.Gift/receive)
 */
public class GiftReceivedBean extends UserBaseBean {

    @SerializedName("_request_id")
    private String requestId;
    private String name;
    private String icon;
    private String num;
    private String create_at;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getNum() {
        return num;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getRequestId() {
        return requestId;
    }
}
