/*
 * Generic wrapper whose data field Gson fills as the type given for T.
 */
package com.welverex.sns.game.data.response;

/**
 * 游戏接口返回 {data}
 */
public class BaseResponse<T> {

    private T data;

    public T getData() {
        return data;
    }
}
