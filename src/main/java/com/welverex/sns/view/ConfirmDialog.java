/*
 * Dialog with a message, a confirm button and an optional cancel button. Both buttons go through
 * one click handler, which picks the confirm or cancel listener by which view was clicked.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welverex.sns.R;

/**
 * 提示对话框: 一条消息, 确认按钮, showCancel 时还有取消按钮; 按钮没有设置监听时点击即关闭
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final TextView confirmText;
    private final TextView cancelText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Context context, String message, boolean showCancel) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_message_tv)).setText(message);
        confirmText = findViewById(R.id.dialog_confirm_tv);
        cancelText = findViewById(R.id.dialog_cancel_tv);
        // The hidden cancel button keeps its click listener; GONE also frees its layout space.
        cancelText.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than confirmText is handled as cancel, and cancelText is the only other
        // view given this listener.
        View.OnClickListener listener = v == confirmText ? confirmListener : cancelListener;
        if (listener == null) {
            dismiss();
        } else {
            // A listener that is set replaces the default dismiss, so it must call dismiss itself
            // if the dialog should close.
            listener.onClick(v);
        }
    }
}
