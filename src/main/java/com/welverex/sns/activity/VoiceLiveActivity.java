/*
 * Runs the voice live-room screen on top of LiveBaseActivity. It shows the other party's profile,
 * switches the microphone and speaker on the RTC engine, and keeps a message list fed by a timed
 * tip from config and by EventBus topic events for this room. Two Runnables share one lazily
 * created main-thread Handler. One counts elapsed call seconds into the total-time label, and the
 * other counts a remaining time down and fills a circular progress bar. onDestroy cancels the tip
 * timer and clears everything queued on the Handler, so neither task keeps running after the
 * screen is gone.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.adapter.LiveMessageAdapter;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.LiveIMMsg;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.bean.WxRecommendBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ElapsedTimeFormatter;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.view.CircleProgressBar;
import com.welverex.sns.view.GiftItemView;
import com.welverex.sns.view.GiftSurfaceView;
import com.welverex.sns.view.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceLiveActivity extends LiveBaseActivity {

    @BindView(R.id.gift_item_view)
    GiftItemView giftItemView;
    @BindView(R.id.large_gift_image_view)
    GiftSurfaceView giftSurfaceView;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.vip_flag_img)
    ImageView imgVipFlag;
    @BindView(R.id.name_tv)
    TextView tvNickName;
    @BindView(R.id.id_tv)
    TextView tvId;
    @BindView(R.id.gift_img)
    ImageView imgGift;
    @BindView(R.id.microphone_cb)
    CheckBox cbMic;
    @BindView(R.id.buy_wechat)
    TextView tvBuyWechat;
    @BindView(R.id.speaker_cb)
    CheckBox cbSpeaker;
    @BindView(R.id.close_img)
    ImageView imgClose;
    @BindView(R.id.total_time_tv)
    TextView tvTotalTime;
    @BindView(R.id.follow_btn)
    Button btnFollow;
    @BindView(R.id.bottom_layout)
    LinearLayout llBottom;
    @BindView(R.id.time_reamin_progress_bar)
    CircleProgressBar pbTimeRemain;//剩余充值时间
    @BindView(R.id.recommend_topic_lv)
    MaxListView lvRecommendTopic;

    @BindView(R.id.tips_tv)
    TextView tvGoldLackTips;

    @BindView(R.id.time_remain_layout)
    RelativeLayout rlTimeRemain;
    @BindView(R.id.time_remain_tv)
    TextView tvTimeRemain;
    @BindView(R.id.charge_tv)
    TextView tvCharge;

    private LiveMessageAdapter messageAdapter;
    private List<LiveIMMsg> messages;
    private LiveIMMsg tipMessage;//显示功能提示

    private ElapsedTimeTask elapsedTask;//花费时间
    /**
     * Starts at 1, so the first tick formats one second when the timer starts without
     * setElapsedSeconds; each tick formats the value and then increments it.
     */
    private int elapsedSeconds = 1;
    private RemainTimeTask remainTask; //剩余时间
    private CountDownTimer tipTimer;//倒计时
    /**
     * Set by startRemainCountdown and decremented once per tick by RemainTimeTask. The task stops
     * rescheduling itself once this drops below zero.
     */
    private int remainSeconds;//剩余时间秒数时间
    /**
     * Created by whichever timer starts first and shared by both tasks; nulled in onDestroy after
     * its queue is cleared.
     */
    private Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_live;
    }

    @Override
    public void initViews() {
        super.initViews();
        // showRoomTips and receiveTopics add to this list and then call notifyDataSetChanged on
        // the adapter built from it.
        messages = new ArrayList<>();
        messageAdapter = new LiveMessageAdapter(this, messages);
        // Caps the list at 190dp, converted to pixels for this screen's density.
        lvRecommendTopic.setListViewHeight(DensityUtils.getInstance().dp2px(VoiceLiveActivity.this, 190f));
        lvRecommendTopic.setAdapter(messageAdapter);
    }

    @Override
    public void refreshControls() {
        super.refreshControls();
        llBottom.setVisibility(View.VISIBLE);
        // The WeChat button shows only for room type "2" while wechatUnlocked is false; its label
        // depends separately on userType.
        if ("2".equals(roomType) &&
                !wechatUnlocked) {
            tvBuyWechat.setVisibility(View.VISIBLE);
        } else {
            tvBuyWechat.setVisibility(View.GONE);
        }
        if ("2".equals(userType)) {
            tvBuyWechat.setText("发送微信");
            // This can run on every refresh. startElapsedTimer removes any pending tick before
            // posting, so repeated refreshes never make the clock tick faster.
            startElapsedTimer();
        } else {
            tvBuyWechat.setText("解锁微信");
        }
        showRoomTips();
    }

    /**
     * 显示功能提示
     */
    private void showRoomTips() {
        String message = ConfigManager.getInstance().getString("roomTips", "");
        // A missing or empty "roomTips" config value adds no tip and starts no timer.
        if (!TextUtils.isEmpty(message)) {
            tipMessage = new LiveIMMsg();
            tipMessage.setType("3");
            tipMessage.setMessage(message);
            messages.add(tipMessage);
            messageAdapter.notifyDataSetChanged();
            lvRecommendTopic.setVisibility(View.VISIBLE);

            // 15秒后移除提示
            tipTimer = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    messages.remove(tipMessage);
                    messageAdapter.notifyDataSetChanged();
                    if (messages.isEmpty()) {
                        lvRecommendTopic.setVisibility(View.GONE);
                    } else {
                        lvRecommendTopic.setVisibility(View.VISIBLE);
                    }
                }
            };
            tipTimer.start();
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void showUserInfo(UserBaseBean user) {
        try {
            // A null user leaves the header untouched. The toUid set here is what the head click
            // and the follow request send.
            if (user != null) {
                toUid = user.getUid();
                Glide.with(this).load(user.getAvatar()).error(R.mipmap.default_head).placeholder(R.mipmap.default_head).into(imgHead);
                if ("1".equals(user.getIs_vip())) {
                    imgVipFlag.setVisibility(View.VISIBLE);
                } else {
                    imgVipFlag.setVisibility(View.GONE);
                }
                tvNickName.setText(user.getNickname());
                tvId.setText(getString(R.string.id_number, user.getUid()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTimerMode() {
        tvTotalTime.setVisibility(View.VISIBLE);
        btnFollow.setVisibility(View.GONE);
    }

    @Override
    public void showFollowMode() {
        tvTotalTime.setVisibility(View.GONE);
        btnFollow.setVisibility(View.VISIBLE);
        MatchSuccessInfo.DataBean data = matchInfo.getData();
        if (data != null) {
            // A relation value of "1" hides the follow button right after showFollowMode made it
            // visible.
            if ("1".equals(data.getRelationAttention())) {
                hideFollowButton();
            }
        }
    }

    @Override
    public void attachGiftViews() {
        // The same GiftItemView fills both of the first two slots of the gift helper.
        giftHelper.setGiftViews(giftItemView, giftItemView, giftSurfaceView);
    }

    @Override
    public void showGoldLack() {
        // isShown also checks the visibility of ancestor views. hideRemainCountdown sets the tip
        // to INVISIBLE, so a later shortage shows it again.
        if (tvGoldLackTips.isShown()) {// 已经显示过黄金不足的tips，直接返回
            return;
        }
        tvGoldLackTips.setVisibility(View.VISIBLE);
        rlTimeRemain.setVisibility(View.VISIBLE);

        // User type "2" sees the remaining-time text; every other type sees the charge link
        // instead.
        if ("2".equals(userType)) {
            tvGoldLackTips.setText(R.string.remain_user_to_charge);
            tvTimeRemain.setVisibility(View.VISIBLE);
            tvCharge.setVisibility(View.GONE);
        } else {
            tvGoldLackTips.setText(R.string.your_gold_lack_tips);
            tvCharge.setVisibility(View.VISIBLE);
            tvTimeRemain.setVisibility(View.GONE);
        }
    }

    @Override
    public void startRemainCountdown(int remainSeconds) {
        // A new call replaces the count. The countdown runs on a reused task, and removeCallbacks
        // before post keeps a single chain of ticks.
        this.remainSeconds = remainSeconds;
        if (remainTask == null) {
            remainTask = new RemainTimeTask();
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(remainTask);
        handler.post(remainTask);
    }

    /**
     * 开始计时
     *
     * @param second 已使用的秒数
     */
    @Override
    public void setElapsedSeconds(int second) {
        elapsedSeconds = second;
        startElapsedTimer();
    }

    /**
     * 开始计时
     */
    private void startElapsedTimer() {
        if (elapsedTask == null) {
            elapsedTask = new ElapsedTimeTask();
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(elapsedTask);
        handler.post(elapsedTask);
    }

    @Override
    public void hideRemainCountdown() {
        tvGoldLackTips.setVisibility(View.INVISIBLE);
        rlTimeRemain.setVisibility(View.GONE);
        //移除剩余时间倒计时
        if (handler != null && remainTask != null) {
            handler.removeCallbacks(remainTask);
            remainTask = null;
        }
    }

    private void hideFollowButton() {
        btnFollow.setVisibility(View.GONE);
    }

    @OnClick(R.id.head_img)
    public void onHeadClick() {
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("toUid", toUid);
        intent.putExtra("isStartByLiveRoom", true);
        startActivity(intent);
    }

    @OnClick(R.id.follow_btn)
    public void onFollowBtnClick() {
        followUser();
    }

    @OnClick(R.id.charge_tv)
    public void toCharge() {
        goCharge();
    }

    /**
     * 解锁微信
     */
    @OnClick(R.id.buy_wechat)
    public void recommendOrBuyWechat() {
        // Type "1" only opens the unlock dialog; every other type calls buyWechat directly.
        if ("1".equals(userType)) {
            showWechatDialog("解锁对方的微信");
        } else {
            buyWechat();
        }
    }

    @OnCheckedChanged(R.id.microphone_cb)
    public void onMicCloseChecked(boolean isChecked) {
        // Checked means the local audio stream is muted.
        getRtcEngine().muteLocalAudioStream(isChecked);
    }

    @OnClick(R.id.gift_img)
    public void sendGift() {
        boolean isProfessional = "2".equals(userType);
        giftHelper.showGiftPanel(isProfessional);
        // The gift panel hides both the bottom bar and the message list; showControls brings both
        // back.
        llBottom.setVisibility(View.GONE);
        lvRecommendTopic.setVisibility(View.GONE);
    }

    @Override
    public void showControls() {
        super.showControls();
        llBottom.setVisibility(View.VISIBLE);
        lvRecommendTopic.setVisibility(View.VISIBLE);
    }

    @OnCheckedChanged(R.id.speaker_cb)
    public void onSpeakerOpenChecked(boolean isChecked) {
        // Checked turns the speakerphone on.
        getRtcEngine().setEnableSpeakerphone(isChecked);
    }

    @OnClick(R.id.close_img)
    public void closeVoiceLive() {
        exitLive();
    }

    private void followUser() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object result) {
                // Toasts use the application context, so they can still show while the activity is
                // finishing.
                ToastUtils.show(getApplicationContext(), R.string.add_attention_fail);
            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to a String of JSON. Code "0" means the follow succeeded and
                // hides the button; any other code shows the server's msg.
                BaseBean baseBean = new Gson().fromJson((String) result, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    ToastUtils.show(getApplicationContext(), R.string.add_attention_success);
                    hideFollowButton();
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", buildFollowParams(), "api/User.Attention/add");
    }

    private HashMap<String, String> buildFollowParams() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the toUid last set by showUserInfo.
        params.put("to_uid", toUid);
        return params;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveTopics(SocketBaseBean<MessageSocketBean> message) {
        // roomId is the receiver of equals, so it must be non-null here. Events for other rooms or
        // of other types are ignored.
        MessageSocketBean.DataBean dataBean = message.getData().getData();
        if (roomId.equals(dataBean.getRoom_id()) && "topic".equals(dataBean.getType())) {
            LiveIMMsg imMessage = new LiveIMMsg();
            imMessage.setMessage(getString(R.string.recommend_topic, dataBean.getMsg()));
            imMessage.setType("2");
            messages.add(imMessage);
            messageAdapter.notifyDataSetChanged();
            // Shows the list for a topic of this room only, unless the gift panel hides it (the
            // bottom bar is hidden with it), and scrolls it to the newest entry.
            if (!lvRecommendTopic.isShown() && llBottom.getVisibility() == View.VISIBLE) {
                lvRecommendTopic.setVisibility(View.VISIBLE);
            }
            // Scrolls to the newest entry even while the list is hidden, so it opens at the bottom
            // when shown again.
            lvRecommendTopic.setSelection(messages.size() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWxSellMessage(WxRecommendBean wxRecommendBean) {
        // Every WxRecommendBean event opens the dialog; the event's contents and room are not
        // checked.
        showWechatDialog("对方向你发来她的个人微信");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tip timer so its onFinish cannot touch the list after destruction.
        cancelTipTimer();
        removeHandlerCallbacks();
    }

    private void cancelTipTimer() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            // Passing null clears every pending Runnable and message, so both timer chains stop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 剩余时间倒计时
     */
    private class RemainTimeTask implements Runnable {
        @Override
        public void run() {
            // Example: remainSeconds 150 gives mins 2, seconds 30 and percent (300-150)/300*100 =
            // 50. At 0 the bar reads 100, the count drops to -1 and nothing more is posted. Values
            // above 300 give a negative percent.
            if (remainSeconds >= 0) {
                int mins = remainSeconds / 60;
                int seconds = remainSeconds % 60;
                float percent = (300 - remainSeconds) / 300f * 100;
                String timeRemain = getString(R.string.time_remain, mins, seconds);
                // The progress bar updates for every user type, but only type "2" gets the text.
                pbTimeRemain.setProgress(percent);
                pbTimeRemain.invalidate();

                if ("2".equals(userType)) {
                    tvTimeRemain.setText(timeRemain);
                }
                remainSeconds -= 1;
                // Removing itself before postDelayed keeps at most one pending tick, even if the
                // task was posted again from elsewhere.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
            }
        }
    }

    // 计时
    private class ElapsedTimeTask implements Runnable {

        @Override
        public void run() {
            // Formats before incrementing, so the label shows the current count and the next tick
            // shows one more.
            String elapsedTime = ElapsedTimeFormatter.getInstance().format(elapsedSeconds);
            tvTotalTime.setText(elapsedTime);
            elapsedSeconds += 1;
            // Reschedules every second without a stop condition; only onDestroy ends this chain.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    }
}
