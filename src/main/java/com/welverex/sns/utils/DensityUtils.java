package com.welverex.sns.utils;

import android.content.Context;

public class DensityUtils {

    private static DensityUtils instance;

    public static synchronized DensityUtils getInstance() {
        if (instance == null) {
            instance = new DensityUtils();
        }
        return instance;
    }

    public int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
