package com.welverex.sns.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionHelper {

    private static AppVersionHelper instance;

    public static synchronized AppVersionHelper getInstance() {
        if (instance == null) {
            instance = new AppVersionHelper();
        }
        return instance;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
