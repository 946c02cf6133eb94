/*
 * Generic envelope whose data type T is chosen by whoever declares it, as PushMessage does with
 * MessageSocketBean.
 */
package com.welverex.sns.bean;

/**
 * 长连接消息 {type, data}
 */
public class SocketBaseBean<T> {

    private String type;
    private T data;

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
