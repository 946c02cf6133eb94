/*
 * Holds one account-detail record: request id, description, coin amount and creation time, all as
 * raw strings.
 */
package com.welverex.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 账户明细 (Wallet.Recharge/coin)
 */
public class AccounDetailVo {

    /**
     * Gson maps the JSON key _request_id onto this field.
     */
    @SerializedName("_request_id")
    private String requestId;
    private String desc;
    private String coin;
    private String create_time;

    public String getRequestId() {
        return requestId;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoin() {
        return coin;
    }

    public String getCreate_time() {
        return create_time;
    }
}
