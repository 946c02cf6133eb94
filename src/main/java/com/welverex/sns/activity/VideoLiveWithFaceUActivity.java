/*
 * Runs a video-call room on top of a shared live base class. It enables video on the RTC engine
 * and shows the other party's avatar in the remote video area. A one-second tick updates the call
 * duration and, when one is set, a balance countdown. The overridden hooks only switch views and
 * set the two counters; startRemainCountdown and setElapsedSeconds feed values the tick reads on
 * its next run. The tick starts in refreshControls and is removed in onDestroy.
 */
package com.welverex.sns.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ElapsedTimeFormatter;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.GiftItemView;
import com.welverex.sns.view.GiftSurfaceView;

import java.util.HashMap;

/**
 * 视频通话房间; 引擎不出画面, 对方的画面位置显示对方头像
 */
public class VideoLiveWithFaceUActivity extends LiveBaseActivity {

    @BindView(R.id.remote_video_img)
    ImageView imgRemote;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.name_tv)
    TextView tvNickName;
    @BindView(R.id.total_time_tv)
    TextView tvTotalTime;
    @BindView(R.id.follow_btn)
    Button btnFollow;
    @BindView(R.id.tips_tv)
    TextView tvGoldLackTips;
    @BindView(R.id.time_remain_tv)
    TextView tvTimeRemain;
    @BindView(R.id.charge_tv)
    TextView tvCharge;
    @BindView(R.id.bottom_layout)
    View llBottom;
    @BindView(R.id.gift_item_view)
    GiftItemView giftItemView;
    @BindView(R.id.large_gift_image_view)
    GiftSurfaceView giftSurfaceView;

    /**
     * Call duration in seconds; the tick shows it and then advances it.
     */
    private int elapsedSeconds;
    /**
     * Seconds left on the balance countdown; -1 means no countdown is running.
     */
    private int remainSeconds = -1;

    /**
     * 每秒刷新通话时长和余额倒计时
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Post-increment shows the current value before advancing, so a count set to 30 shows
            // 30 first and 31 a second later.
            tvTotalTime.setText(ElapsedTimeFormatter.getInstance().format(elapsedSeconds++));
            if (remainSeconds >= 0) {
                // Shown as minutes and seconds, so 125 gives 2 and 5. After 0 is shown the value
                // drops to -1 and the text stops updating.
                tvTimeRemain.setText(getString(R.string.time_remain, remainSeconds / 60, remainSeconds % 60));
                remainSeconds--;
            }
            // Reposts itself on the view's handler, so it runs about once a second until removed.
            tvTotalTime.postDelayed(this, 1000);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_live;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        getRtcEngine().enableVideo();
    }

    @Override
    public void refreshControls() {
        super.refreshControls();
        // Starts the once-a-second tick on the duration view's handler.
        tvTotalTime.post(tick);
    }

    @Override
    public void showUserInfo(UserBaseBean user) {
        Glide.with(this).load(user.getAvatar()).placeholder(R.mipmap.default_head).into(imgHead);
        // The remote video area shows the avatar, with no placeholder.
        Glide.with(this).load(user.getAvatar()).into(imgRemote);
        tvNickName.setText(user.getNickname());
    }

    @Override
    public void showTimerMode() {
        tvTotalTime.setVisibility(View.VISIBLE);
        btnFollow.setVisibility(View.GONE);
    }

    @Override
    public void showFollowMode() {
        tvTotalTime.setVisibility(View.GONE);
        // "1" in the relation field means the other side is already followed, so the follow button
        // stays hidden.
        btnFollow.setVisibility("1".equals(matchInfo.getData().getRelationAttention()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void attachGiftViews() {
        giftHelper.setGiftViews(giftItemView, giftItemView, giftSurfaceView);
    }

    @Override
    public void showGoldLack() {
        tvGoldLackTips.setVisibility(View.VISIBLE);
        // 主播看到对方剩余时间, 用户看到充值入口
        if ("2".equals(userType)) {
            tvGoldLackTips.setText(R.string.remain_user_to_charge);
            tvTimeRemain.setVisibility(View.VISIBLE);
        } else {
            tvGoldLackTips.setText(R.string.your_gold_lack_tips);
            tvCharge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startRemainCountdown(int remainSeconds) {
        this.remainSeconds = remainSeconds;
    }

    @Override
    public void setElapsedSeconds(int second) {
        elapsedSeconds = second;
    }

    @Override
    public void hideRemainCountdown() {
        // Back to -1 so the tick stops touching the countdown text.
        remainSeconds = -1;
        tvGoldLackTips.setVisibility(View.GONE);
        tvTimeRemain.setVisibility(View.GONE);
        tvCharge.setVisibility(View.GONE);
    }

    @Override
    public void showControls() {
        super.showControls();
        llBottom.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.gift_img)
    public void sendGift() {
        giftHelper.showGiftPanel("2".equals(userType));
        // Hidden while the gift panel is up; in this class only showControls makes it visible
        // again.
        llBottom.setVisibility(View.GONE);
    }

    @OnClick(R.id.charge_tv)
    public void toCharge() {
        goCharge();
    }

    @OnClick(R.id.close_img)
    public void closeVideoLive() {
        exitLive();
    }

    @OnClick(R.id.follow_btn)
    public void followUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseBean baseBean = new Gson().fromJson((String) result, BaseBean.class);
                // Code "0" means the follow succeeded; the button is hidden so it can't be pressed
                // again.
                if ("0".equals(baseBean.getCode())) {
                    ToastUtils.show(getApplicationContext(), R.string.add_attention_success);
                    btnFollow.setVisibility(View.GONE);
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object result) {
                ToastUtils.show(getApplicationContext(), R.string.add_attention_fail);
            }
        }, "post", params, "api/User.Attention/add");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so it no longer updates views after the activity is destroyed.
        tvTotalTime.removeCallbacks(tick);
    }
}
