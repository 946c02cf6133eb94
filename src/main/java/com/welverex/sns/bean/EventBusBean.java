/*
 * Senders fill a message string and a payload typed by T through the two setters.
 */
package com.welverex.sns.bean;

/**
 * 通用事件 {message, data}
 */
public class EventBusBean<T> {

    private String message;
    private T data;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
