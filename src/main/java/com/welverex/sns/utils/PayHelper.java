/*
 * Opens a payment URL by firing a VIEW intent at it, so whichever installed app claims the URL
 * handles payment. If no app does, a toast is shown instead of letting the exception escape.
 */
package com.welverex.sns.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 拉起支付: 服务端下单返回的支付地址交给能处理它的应用 (支付宝、微信或浏览器)
 */
public class PayHelper {

    private final Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    public void startPay(String payUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "未找到可以完成支付的应用");
        }
    }
}
