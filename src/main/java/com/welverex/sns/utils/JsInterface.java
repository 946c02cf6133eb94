/*
 * Exposes methods that page JavaScript can call to show a toast or close the hosting screen. Both
 * act only when the constructor was given an Activity, and do nothing otherwise.
 */
package com.welverex.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页调用的原生方法 (js 对象 welverex)
 */
public class JsInterface {

    private final Context context;

    public JsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(final String message) {
        // JavaScript interface calls arrive off the main thread, so the toast is posted to the UI
        // thread first.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, message);
                }
            });
        }
    }

    @JavascriptInterface
    public void closePage() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
