package cn.finalteam.rxgalleryfinal.utils;

import android.util.Log;

/**
 * Stand-in for RxGalleryFinal's debug log (not served).
 */
public class Logger {

    public static void d(String value) {
        Log.d("RxGalleryFinal", value);
    }
}
