package com.welverex.sns.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 通话统计: 接通 ("call") 和匹配建房 ("create") 以房间号为标签上报友盟事件
 */
public class CallManager {

    private final Context context;

    public CallManager(Context context) {
        this.context = context;
    }

    public void report(String event, String roomId) {
        MobclickAgent.onEvent(context, event, roomId);
    }
}
