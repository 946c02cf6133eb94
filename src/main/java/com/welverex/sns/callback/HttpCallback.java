package com.welverex.sns.callback;

/**
 * 网络请求回调: onSuccess 收到返回的 json 字符串, onFail 收到异常
 */
public interface HttpCallback {

    /**
     * data is the raw JSON string, so callers cast and parse it themselves.
     */
    void onSuccess(Object data);

    void onFail(Object error);
}
