package com.welverex.sns.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * 页面窗口设置: 透明状态栏, 内容延伸到状态栏下
 */
public class ActivityHelper {

    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
