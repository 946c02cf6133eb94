package cn.qqtheme.framework.util;

import android.content.Context;

/**
 * Stand-in for AndroidPicker's unit conversions (not served).
 */
public class ConvertUtils {

    public static int toPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
