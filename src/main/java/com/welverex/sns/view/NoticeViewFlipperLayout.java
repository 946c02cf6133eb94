/*
 * A horizontal bar holding a flipper of single-line notice texts that fade every 3 seconds, plus
 * an optional close mark on the right. setNotices rebuilds the flipper's children each time, and
 * the close mark stops flipping and hides the whole bar.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welverex.sns.bean.NoticeBean;

import java.util.List;

/**
 * 公告栏: 公告轮流显示, 可关闭时右侧有关闭按钮
 */
public class NoticeViewFlipperLayout extends LinearLayout {

    private final ViewFlipper flipper;
    private final TextView closeView;

    public NoticeViewFlipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        flipper = new ViewFlipper(context);
        flipper.setFlipInterval(3000);
        flipper.setInAnimation(context, android.R.anim.fade_in);
        flipper.setOutAnimation(context, android.R.anim.fade_out);
        // Zero width with weight 1 gives the flipper all the width the close mark leaves.
        addView(flipper, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeView = new TextView(context);
        closeView.setText("✕");
        closeView.setPadding(20, 0, 20, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.stopFlipping();
                setVisibility(GONE);
            }
        });
        addView(closeView);
    }

    public void setNotices(List<NoticeBean.ItemBean> notices, boolean closable) {
        // Stopping and emptying the flipper first lets setNotices be called again without stacking
        // old notices.
        flipper.stopFlipping();
        flipper.removeAllViews();
        for (NoticeBean.ItemBean notice : notices) {
            TextView text = new TextView(getContext());
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextColor(Color.parseColor("#FF4636"));
            text.setText(notice.getContent());
            flipper.addView(text);
        }
        closeView.setVisibility(closable ? VISIBLE : GONE);
        // A single notice is shown without flipping; setNotices never changes the bar's own
        // visibility, so a bar hidden by the close mark stays hidden.
        if (notices.size() > 1) {
            flipper.startFlipping();
        }
    }
}
