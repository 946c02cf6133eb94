package com.welverex.sns.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * 直播间侧滑清屏: 互动面板是抽屉, 默认展开, 横向滑动可收起或拉回
 */
public class DrawerHelper {

    public void init(Activity activity, DrawerLayout drawerLayout, View panel) {
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(panel, false);
    }
}
