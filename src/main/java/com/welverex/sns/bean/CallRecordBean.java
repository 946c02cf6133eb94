/*
 * Extends the shared user fields with one call's type, creation time, online status and intimacy,
 * all as raw strings.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 通话记录 (Room.Live/lists), call_type: "0" 拨打, "1" 接听, "2" 匹配
 */
public class CallRecordBean extends UserBaseBean {

    /**
     * Gson fills this from the JSON key _request_id, while the other fields match their JSON keys
     * by name.
     */
    @SerializedName("_request_id")
    private String requestId;
    private String call_type;
    private String createTime;
    private String onlineStatus;
    private String intimacy;

    public String getRequestId() {
        return requestId;
    }

    public String getCall_type() {
        return call_type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getIntimacy() {
        return intimacy;
    }
}
