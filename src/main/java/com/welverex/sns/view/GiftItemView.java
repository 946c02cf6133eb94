/*
 * A text banner that slides in from the left screen edge over 300 ms and hides itself 3 seconds
 * after the latest show call.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 送礼横幅: 从左侧滑入, 停留 3 秒后隐藏
 */
public class GiftItemView extends TextView {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setVisibility(GONE);
    }

    public void show(String text) {
        // Dropping the pending hide first lets a new gift restart the 3-second timer instead of
        // being cut short by the previous one.
        removeCallbacks(hide);
        setText(text);
        setVisibility(VISIBLE);
        setTranslationX(-getResources().getDisplayMetrics().widthPixels);
        animate().translationX(0).setDuration(300);
        postDelayed(hide, 3000);
    }
}
