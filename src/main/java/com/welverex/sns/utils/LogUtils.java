/*
 * Static wrappers over android.util.Log at debug, info and error level. String.valueOf turns a
 * null message into the text "null".
 */
package com.welverex.sns.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
