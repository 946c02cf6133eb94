/*
 * Holds the single url string returned when an order is placed.
 */
package com.welverex.sns.bean;

/**
 * 微信下单结果 (Wallet.Recharge/rechargeVip)
 */
public class WeChatPayResultBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
