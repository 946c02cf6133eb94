/*
 * Parses the JSON on the caller's thread, then posts handleData to the main looper through one
 * shared Handler, so handleData may touch views.
 */
package com.welverex.sns.game.data.websocket.impl;

import android.os.Handler;
import android.os.Looper;

import com.welverex.sns.game.data.base.GoGson;

import java.lang.reflect.Type;

/**
 * 游戏长连接某个事件的处理者: 收到的 JSON 按给定类型解析后在主线程交给 handleData
 */
public abstract class WsResponseListener<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Kept explicitly because T is erased at runtime and Gson needs the full type.
     */
    private final Type type;

    /**
     * type 为 Class 或 TypeToken 得到的泛型类型
     */
    public WsResponseListener(Type type) {
        this.type = type;
    }

    public abstract void handleData(T data);

    /**
     * 长连接客户端收到该事件的消息时调用
     */
    public void onResponse(String json) {
        final T data = GoGson.toClass(json, type);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handleData(data);
            }
        });
    }
}
