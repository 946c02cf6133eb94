package com.welverex.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 页面销毁时清掉输入法管理器对本页 View 的引用, 避免页面泄漏
 */
public class ActivityHelper2 {

    public static void release(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(manager);
                if (view instanceof View && ((View) view).getContext() == activity) {
                    field.set(manager, null);
                }
            } catch (Exception e) {
                // 该系统版本没有这个字段
            }
        }
    }
}
