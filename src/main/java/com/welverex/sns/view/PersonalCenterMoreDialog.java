/*
 * A bottom sheet offering block or unblock, complain and cancel on a profile page; the block row's
 * label and callback follow the isBlack flag, set by the constructor and setBlack.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welverex.sns.R;

/**
 * 个人主页 "更多": 拉黑 / 取消拉黑、举报
 */
public class PersonalCenterMoreDialog extends Dialog implements View.OnClickListener {

    private final TextView blackText;
    private boolean isBlack;
    private MoreDialogCallback callback;

    public PersonalCenterMoreDialog(Context context, boolean isBlack) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_personal_center_more);
        // Gravity and size are set on the window so the sheet sits at the screen bottom across its
        // full width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blackText = findViewById(R.id.more_black_tv);
        blackText.setOnClickListener(this);
        findViewById(R.id.more_complain_tv).setOnClickListener(this);
        findViewById(R.id.more_cancel_tv).setOnClickListener(this);
        setBlack(isBlack);
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
        blackText.setText(isBlack ? R.string.more_unblack_text : R.string.more_black_text);
    }

    public void setMoreDialogCallback(MoreDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Every tap requests dismissal first, so cancel needs no handling of its own.
        dismiss();
        if (callback == null || v.getId() == R.id.more_cancel_tv) {
            return;
        }
        if (v.getId() == R.id.more_complain_tv) {
            callback.onComplain();
        } else if (isBlack) {
            callback.onUnblack();
        } else {
            callback.onBlack();
        }
    }

    public interface MoreDialogCallback {
        void onBlack();

        void onUnblack();

        void onComplain();
    }
}
