/*
 * Handles push broadcasts from the JPush SDK by matching the intent action against fixed action
 * strings. Registration, custom message, notification, rich push and connection actions are
 * logged, and custom messages and arrived notifications are also passed to their own handlers.
 * Only an opened notification leads to further work: its extra JSON is parsed into a PushMessage,
 * the push type picks a target activity, and that activity is started, with a marker added when no
 * task of this app is in front. Both onReceive and onNotificationOpened catch every exception and
 * print it, so a malformed broadcast does not crash the receiver.
 */
package com.welverex.sns.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.activity.FriendChatActivity;
import com.welverex.sns.activity.SystemMessageActivity;
import com.welverex.sns.bean.PushMessage;
import com.welverex.sns.utils.LogUtils;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras may return null, and any bundle read then throws; the catch below absorbs
            // it, so nothing after the failing log line runs.
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                LogUtils.log("JPushReceiver", "[JPushReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtils.log("JPushReceiver", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                onMessageReceived(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtils.log("JPushReceiver", "[MyReceiver] 接收到推送下来的通知, id为： " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                onNotificationReceived(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.log("JPushReceiver", "[MyReceiver] 用户点击打开了通知");
                onNotificationOpened(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.log("JPushReceiver", "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Falls back to false when the broadcast carries no connection-change extra.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.info("JPushReceiver", "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.log("JPushReceiver", "[JPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onMessageReceived(Context context, Bundle bundle) {
    }

    private void onNotificationReceived(Context context, Bundle bundle) {
    }

    /**
     * Each step of the chain pushData, data and fromUser must be non-null. A null EXTRA makes Gson
     * return null, and that, a missing level or unparsable JSON throws, so the catch leaves the
     * tap with no activity started.
     */
    private void onNotificationOpened(Context context, Bundle bundle) {
        try {
            String data = bundle.getString("cn.jpush.android.EXTRA");
            PushMessage pushMessage = (PushMessage) new Gson().fromJson(data, new TypeToken<PushMessage>() {}.getType());
            String type = pushMessage.getPushData().getType();
            Intent intent = new Intent();
            // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP reuses
            // an existing instance of the target in its task and drops the activities stacked
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // isStartByPush is added only when isAppOnTop finds no task of this app; otherwise the
            // extra is absent rather than false.
            if (!isAppOnTop(context)) {
                intent.putExtra("isStartByPush", true);
            }
            // A null type makes the String switch throw before any case is chosen.
            switch (type) {
                case "system.msg":
                    intent.setClass(context, SystemMessageActivity.class);
                    break;
                // For a chat push the sender's uid and nickname are stored as toUid and
                // to_nickname, so the chat opens with the person who sent the message.
                case "message.send":
                    String toUid = pushMessage.getPushData().getData().getFromUser().getUid();
                    String toNickname = pushMessage.getPushData().getData().getFromUser().getNickname();
                    pushMessage.getPushData().getData().getFromUser().getLevel();
                    intent.setClass(context, FriendChatActivity.class);
                    intent.putExtra("toUid", toUid);
                    intent.putExtra("to_nickname", toNickname);
                    break;
                default:
                    break;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断当前应用程序是否处于前台
     *
     * @param context
     * @return 应用的任务位于前台时为 true
     */
    private boolean isAppOnTop(Context context) {
        // Asks for up to 100 running tasks and returns true as soon as one has both its top and
        // its base activity in this package. A task rooted in this app but topped by another app's
        // screen does not count.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = context.getPackageName();
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
            if (taskInfo.topActivity.getPackageName().equals(pkgName)
                    && taskInfo.baseActivity.getPackageName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

}
