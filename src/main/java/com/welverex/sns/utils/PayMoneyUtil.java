/*
 * Stores the amount string under the "payMoney" key of SpUtils.
 */
package com.welverex.sns.utils;

import android.content.Context;

/**
 * 记下当前支付的金额
 */
public class PayMoneyUtil {

    public static void saveMoney(Context context, String money) {
        SpUtils.getInstance().putString("payMoney", money);
    }
}
