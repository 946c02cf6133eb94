/*
 * Shows avatars of the current region's users one at a time at six fixed spots, each fading in,
 * lingering and fading out, optionally with a tip line beneath. start posts a task that repeats
 * every 1.5 seconds and picks the user and spot from a shared counter; stop halts it, reset clears
 * the shown items and rewinds the counter, and release stops and clears. Lists, tips and type are
 * read at each tick, so setters take effect on the next one.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.sns.bean.MatchUserBean;
import com.welverex.sns.utils.DensityUtils;

import java.util.List;

/**
 * 匹配页头像墙: 当前地区 (0 国内, 1 海外) 的主播头像轮流在四周浮现, 附带一条匹配提示
 */
public class MatchLayout extends FrameLayout {

    /**
     * Each pair is the fraction of the layout's width and height used as an item's left and top
     * margin, e.g. on a 1000×2000 layout the second spot sits at 680, 120.
     */
    private static final float[][] SLOTS = {{0.08f, 0.1f}, {0.68f, 0.06f}, {0.02f, 0.5f},
            {0.72f, 0.46f}, {0.16f, 0.8f}, {0.62f, 0.78f}};

    private List<MatchUserBean> internalUsers;
    private List<MatchUserBean> foreignUsers;
    private List<String> tipsList;
    private int type;
    /**
     * Counter shared by the user, spot and tip choice; it grows by one per tick whether or not
     * anything was shown.
     */
    private int index;
    private boolean running;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            List<MatchUserBean> users = type == 0 ? internalUsers : foreignUsers;
            // The width check skips ticks before layout, when every spot would compute to the
            // top-left corner.
            if (users != null && !users.isEmpty() && getWidth() > 0) {
                showUser(users.get(index % users.size()), SLOTS[index % SLOTS.length]);
            }
            index++;
            if (running) {
                postDelayed(this, 1500);
            }
        }
    };

    public MatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showUser(MatchUserBean user, float[] slot) {
        final LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        int size = DensityUtils.getInstance().dp2px(getContext(), 48);
        ImageView avatar = new CircleImageView(getContext(), null);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(avatar, new LinearLayout.LayoutParams(size, size));
        Glide.with(getContext()).load(user.getAvatar()).into(avatar);
        if (tipsList != null && !tipsList.isEmpty()) {
            TextView tip = new TextView(getContext());
            tip.setTextColor(Color.WHITE);
            tip.setTextSize(11);
            tip.setText(tipsList.get(index % tipsList.size()));
            item.addView(tip);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (getWidth() * slot[0]);
        params.topMargin = (int) (getHeight() * slot[1]);
        addView(item, params);
        item.setAlpha(0f);
        // Each item fades in over 600 ms, stays 1.8 s, fades out over 600 ms and then removes
        // itself, about 3 s in all, so with one added every 1.5 s two or three overlap.
        item.animate().alpha(1f).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                item.animate().alpha(0f).setStartDelay(1800).setDuration(600).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(item);
                    }
                });
            }
        });
    }

    public void start() {
        running = true;
        removeCallbacks(showNext);
        post(showNext);
    }

    public void stop() {
        running = false;
        removeCallbacks(showNext);
    }

    public void release() {
        stop();
        removeAllViews();
    }

    public void reset() {
        removeAllViews();
        index = 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInternalUsers(List<MatchUserBean> users) {
        internalUsers = users;
    }

    public void setForeignUsers(List<MatchUserBean> users) {
        foreignUsers = users;
    }

    public void setTipsList(List<String> tipsList) {
        this.tipsList = tipsList;
    }
}
