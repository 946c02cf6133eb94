package com.welverex.sns.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
