/*
 * Holds only the burn status string of a self-destructing message.
 */
package com.welverex.sns.bean;

/**
 * 阅后即焚: status "0" 未焚毁
 */
public class BurnAfterReadBean {

    private String status;

    public String getStatus() {
        return status;
    }
}
