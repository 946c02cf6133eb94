/*
 * Adds the entry's id and request id to the shared user fields. Gson reads requestId from the
 * _request_id key.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 关注或搜索到的用户
 */
public class FansBean extends UserBaseBean {

    private String id;
    @SerializedName("_request_id")
    private String requestId;

    public String getId() {
        return id;
    }

    public String getRequestId() {
        return requestId;
    }
}
