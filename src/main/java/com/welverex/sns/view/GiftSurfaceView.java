/*
 * Plays a large gift effect: the image loads through Glide while the view grows from 20% to full
 * scale over 500 ms, stays 2 seconds, then fades out over 500 ms and hides.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 大礼物特效: 礼物图片在屏幕中间放大出现, 2 秒后淡出
 */
public class GiftSurfaceView extends ImageView {

    public GiftSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).into(this);
        // Cancelling skips a previous play's end actions, so an old fade cannot hide this one;
        // alpha and start delay are reset because the fade step leaves them changed on the reused
        // animator.
        animate().cancel();
        setVisibility(VISIBLE);
        setAlpha(1f);
        setScaleX(0.2f);
        setScaleY(0.2f);
        animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().alpha(0f).setStartDelay(2000).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });
            }
        });
    }
}
