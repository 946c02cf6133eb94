/*
 * Static helpers for screen size in pixels, the device's ANDROID_ID, network connectivity, whether
 * an activity is on top, and window flags for call and live pages.
 */
package com.welverex.sns.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 页面是否在最前台
     */
    public static boolean isForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is asked for. The result is true only when that task's top
        // activity has the same component as this activity; a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activity.getComponentName().equals(tasks.get(0).topActivity);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when there is an active network that reports connected; no active network
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * [0] 宽, [1] 高
     */
    public static int[] getScreenSize(Context context) {
        // Both values are read from the display metrics of the context's resources, in pixels.
        return new int[]{getScreenWidth(context), getScreenHeight(context)};
    }

    /**
     * 通话、直播页: 全屏, 常亮, 锁屏时也显示
     */
    public static void setupWindow(Activity activity) {
        // addFlags ORs these into the window's existing flags, so flags already set stay on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
