/*
 * Runs a three-page image walkthrough with a dot indicator over a slowly panning background. When
 * the user starts, it stores that the guide was seen and opens LoginActivity. initPages fills
 * pageViews from guideImageIds, and initDots builds one dot per page, so both share indices with
 * the ViewPager positions used in onPageSelected. The background is two side-by-side images in a
 * horizontal scroll view that swallows touches, and a ValueAnimator shifts their container's start
 * margin back and forth without end. onDestroy cancels the animator and drops its listener.
 */
package com.welverex.sns.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.adapter.GuidePagerAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 引导页
 */

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.guide_vp)
    ViewPager mViewPager;
    @BindView(R.id.guide_ll_point)
    ViewGroup mVgContain;
    @BindView(R.id.guide_ib_start)
    ImageView mBtnStart;
    @BindView(R.id.horizontal_scroll_view)
    HorizontalScrollView horizontalScrollView;
    @BindView(R.id.bg_layout)
    LinearLayout bgLayout;
    @BindView(R.id.bg_left)
    ImageView imgLeft;
    @BindView(R.id.bg_right)
    ImageView imgRight;
    /**
     * One indicator per page, indexed by ViewPager position and filled by initDots.
     */
    private ImageView[] dots;
    private List<View> pageViews = new ArrayList<>();
    private List<Integer> guideImageIds = new ArrayList<>();

    private ValueAnimator bgAnimator;
    private FrameLayout.LayoutParams bgLayoutParams;

    @Override
    public int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        initPages();
        initDots();

        // Returning true consumes every touch, so the user cannot scroll the background; only the
        // animator moves it.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        initBackgroundAnimation();
    }

    private void initBackgroundAnimation() {
        try {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            // Each background image gets a width proportional to screen height by a fixed factor,
            // so how far the pair overhangs the screen depends on the screen's shape.
            int imgWidth = (int)(ScreenUtils.getScreenHeight(this)*0.5027174F);
            LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) imgLeft.getLayoutParams();
            leftLayoutParams.width = imgWidth;
            imgLeft.setLayoutParams(leftLayoutParams);
            LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) imgRight.getLayoutParams();
            rightLayoutParams.width = imgWidth;
            imgRight.setLayoutParams(rightLayoutParams);
            // Pan range is how much the two images together exceed the screen width. For example,
            // a 1080-px screen with images 966 px wide gives 1932 - 1080 = 852 px of travel. A
            // range of zero or less means no animation and a still background.
            int maxOffset = imgWidth * 2 - screenWidth;
            if (maxOffset > 0) {
                bgAnimator = ValueAnimator.ofInt(0, maxOffset);
                // One sweep takes 10 seconds; REVERSE with INFINITE repeats makes it ping-pong
                // forever.
                bgAnimator.setDuration(10000);

                bgLayoutParams = (FrameLayout.LayoutParams) bgLayout.getLayoutParams();
                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // setMarginStart needs API 17, so on older devices the updates are skipped
                        // and the background never moves.
                        if (Build.VERSION.SDK_INT >= 17) {
                            int offset = (int) valueAnimator.getAnimatedValue();
                            // A negative start margin slides the container left by the animated
                            // offset.
                            bgLayoutParams.setMarginStart(-offset);
                            bgLayout.setLayoutParams(bgLayoutParams);
                        }
                    }
                });
                bgAnimator.setRepeatMode(ValueAnimator.REVERSE);
                bgAnimator.setInterpolator(new LinearInterpolator());
                bgAnimator.setRepeatCount(ValueAnimator.INFINITE);
                bgAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.guide_ib_start, R.id.guide_ib_immedia_experience})
    public void startNewActivity() {
        // Both start buttons land here. The flag is stored before leaving, and finish removes the
        // guide from the back stack.
        ConfigManager.getInstance().putBoolean("is_first", false);
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, LoginActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void initPages() {
        guideImageIds.add(R.mipmap.guide_01);
        guideImageIds.add(R.mipmap.guide_02);
        guideImageIds.add(R.mipmap.guide_03);

        // One params instance is shared by every page view.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView imageView;
        for (int i = 0; i < guideImageIds.size(); i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setBackgroundResource(guideImageIds.get(i));
            pageViews.add(imageView);
        }
        GuidePagerAdapter mGuidePagerAdatper = new GuidePagerAdapter(this, pageViews);
        mViewPager.setAdapter(mGuidePagerAdatper);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initDots() {
        dots = new ImageView[pageViews.size()];
        // 根据视图数量， 填加小圆点
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // 25 px right margin between dots, in raw pixels.
            params.setMargins(0, 0, 25, 0);
            imageView.setLayoutParams(params);
            dots[i] = imageView;
            if (i == 0) {
                imageView.setBackgroundResource(R.mipmap.solid_dot);// 默认第一个圆点为选中状态
            } else {
                imageView.setBackgroundResource(R.mipmap.empty_dot);
            }
            mVgContain.addView(dots[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgAnimator != null) {
            bgAnimator.cancel();
            // Dropping the listeners releases the references to bgLayout and its params held by
            // the update callback.
            bgAnimator.removeAllUpdateListeners();
            bgAnimator = null;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        // Net result is the selected dot solid and every other dot empty. The loop bound matches
        // dots.length because both come from the same three image ids.
        for (int i = 0; i < guideImageIds.size(); i++) {
            dots[position].setBackgroundResource(R.mipmap.solid_dot);
            if (position != i) {
                dots[i].setBackgroundResource(R.mipmap.empty_dot);
            }
        }

        // Only the last page, index 2 of 3, shows the start button and hides the dots; swiping
        // back reverses that.
        if (position == guideImageIds.size() - 1) {
            mBtnStart.setVisibility(View.VISIBLE);
            mVgContain.setVisibility(View.GONE);
        } else {
            mBtnStart.setVisibility(View.GONE);
            mVgContain.setVisibility(View.VISIBLE);
        }
    }

    public void onPageScrollStateChanged(int state) {

    }
}
