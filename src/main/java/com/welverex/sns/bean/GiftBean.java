/*
 * Describes one gift: name, icon address and coin amount as strings, plus requestId, which Gson
 * fills from the _request_id key.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 礼物
 */
public class GiftBean {

    @SerializedName("_request_id")
    private String requestId;

    private String name;
    private String icon;
    private String coin;

    public String getRequestId() {
        return requestId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCoin() {
        return coin;
    }
}
