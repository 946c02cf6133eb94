package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's common SDK (not served by a registry; the real one reports to the vendor's
 * servers). Initialising does nothing beyond keeping the settings.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
