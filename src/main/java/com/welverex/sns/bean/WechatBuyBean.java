/*
 * Wraps one String, which is null if the reply has no wx key.
 */
package com.welverex.sns.bean;

/**
 * 解锁的微信号 (User.Wx/unlock)
 */
public class WechatBuyBean {

    private String wx;

    public String getWx() {
        return wx;
    }
}
