/*
 * Wraps a response with a code, a message and a payload typed by T. data has no setter, so only
 * deserialization fills it.
 */
package com.welverex.sns.bean;

/**
 * 接口返回的通用结构 {code, msg, data}
 */
public class BaseBean<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
