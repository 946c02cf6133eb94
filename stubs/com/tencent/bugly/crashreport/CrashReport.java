package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly crash reporting (the served package holds no classes, only native
 * libraries). Crashes are not reported anywhere.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
