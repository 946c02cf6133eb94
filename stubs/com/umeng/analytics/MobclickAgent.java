package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for UMeng analytics (not served by a registry; the real one reports to the vendor's
 * servers). Page, session and profile calls are accepted and nothing is sent.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onProfileSignOff() {
    }
}
