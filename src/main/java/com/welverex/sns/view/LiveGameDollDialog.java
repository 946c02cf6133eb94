/*
 * Shows a game result text in a dialog that closes on outside taps; playAnimation pops the text
 * from 30% to 130% and back to full size over 800 ms.
 */
package com.welverex.sns.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welverex.sns.R;

/**
 * 牌局结算: 显示赢得的金币, 数字弹跳出现
 */
public class LiveGameDollDialog extends Dialog {

    private final TextView resultText;
    private ObjectAnimator animator;

    public LiveGameDollDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_game_result);
        setCanceledOnTouchOutside(true);
        resultText = findViewById(R.id.game_result_tv);
    }

    public void setResultText(String text) {
        resultText.setText(text);
    }

    public void playAnimation() {
        // Cancelling any earlier animator first lets repeated calls restart the pop instead of
        // running two animators on the same text.
        release();
        animator = ObjectAnimator.ofPropertyValuesHolder(resultText,
                PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.3f, 1f));
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Cancels and forgets the current animator; with none running it does nothing.
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
