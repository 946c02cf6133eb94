package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK (not served by a registry; the real one needs the vendor's
 * push server). Nothing registers with a push server here.
 */
public class JPushInterface {

    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
    }
}
