/*
 * A mutable holder: the setter lets code create an instance and assign the status itself.
 */
package com.welverex.sns.bean;

/**
 * 长连接状态: "1" 已连接, "2" 重连中
 */
public class SocketStatus {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
