/*
 * Lazily created singleton over the private SharedPreferences file "user_info", fetched from
 * MyApplication's context on every call. Writes use apply, so reads see them at once while the
 * disk write happens in the background. clear wipes the whole file through the supplied context.
 */
package com.welverex.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welverex.sns.MyApplication;

/**
 * 用户数据缓存, 退出登录时清空
 */
public class SpUtils {

    private static final String NAME = "user_info";

    private static SpUtils instance;


    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * 按值的类型保存, Boolean 以外都存为字符串
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            // For example, an Integer 5 is stored as the string "5" and must be read back with
            // getString. A null value reaches putString as null, which SharedPreferences treats as
            // removing the key.
            putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
