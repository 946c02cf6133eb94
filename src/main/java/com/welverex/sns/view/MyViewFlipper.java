/*
 * Cycles through recharge notices with fade transitions every 3 seconds, one row per notice from
 * the adapter.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;

import com.welverex.sns.adapter.ChargeNoticeAdapter;
import com.welverex.sns.bean.ChargeNoticeBean;

import java.util.List;

/**
 * 充值记录滚动播报, 每 3 秒换一条
 */
public class MyViewFlipper extends AdapterViewFlipper {

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.animator.fade_in);
        setOutAnimation(context, android.R.animator.fade_out);
    }

    public void setData(List<ChargeNoticeBean.ListBean> notices) {
        setAdapter(new ChargeNoticeAdapter(getContext(), notices));
        // Flipping starts only for two or more notices; with fewer there is nothing to cycle, so
        // the flipper stays still.
        if (notices != null && notices.size() > 1) {
            startFlipping();
        }
    }
}
