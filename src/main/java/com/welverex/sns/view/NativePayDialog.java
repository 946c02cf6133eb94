/*
 * A payment dialog showing a title and a formatted amount with two options; a tap on either
 * reports through the listener whether the WeChat option was chosen.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welverex.sns.R;

/**
 * 选择支付方式: 微信或支付宝
 */
public class NativePayDialog extends Dialog implements View.OnClickListener {

    private final TextView titleText;
    private final TextView moneyText;
    private PayTypeListener payTypeListener;

    public NativePayDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_native_pay);
        titleText = findViewById(R.id.pay_title_tv);
        moneyText = findViewById(R.id.pay_money_tv);
        findViewById(R.id.pay_wechat_tv).setOnClickListener(this);
        findViewById(R.id.pay_alipay_tv).setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setMoney(String money) {
        // The amount fills the format argument of the pay_money_text string resource, which
        // supplies the surrounding text.
        moneyText.setText(getContext().getString(R.string.pay_money_text, money));
    }

    public void setPayTypeListener(PayTypeListener listener) {
        payTypeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (payTypeListener != null) {
            // Any clicked view other than the WeChat one counts as Alipay; the dialog stays open,
            // so dismissing it is left to the caller.
            payTypeListener.onSelected(v.getId() == R.id.pay_wechat_tv);
        }
    }

    public interface PayTypeListener {
        void onSelected(boolean wechat);
    }
}
