/*
 * Outgoing-call waiting screen: it shows the callee's avatar, name and call type while ringing and
 * animating a calling label, until the callee answers, declines or the wait expires. Call data
 * comes from the liveCallBean extra read in initBeforeBind, and initViews uses the avatarUrl,
 * roomType and applyWaitSeconds it sets. Two EventBus events end the wait: MatchSuccessInfo opens
 * the video or voice room, and CallCancelBean shows a busy or offline tip. A local hang-up (button
 * or back) and the timeout send a cancel request. The screen closes when completionListener, given
 * to RingtoneHelper.finishRing, runs.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.CallCancelBean;
import com.welverex.sns.bean.LiveCallBean;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.CallManager;
import com.welverex.sns.utils.RingtoneHelper;
import com.welverex.sns.utils.ActivityHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 邀请对方通话，对方未接听前显示
 */

public class InviteCallActivity extends BaseActivity {

    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.nick_name_tv)
    TextView tvNickName;
    @BindView(R.id.call_type_tv)
    TextView tvCallType;
    @BindView(R.id.calling_tv)
    TextView tvCalling;
    @BindView(R.id.tips_tv)
    TextView tvTips;
    @BindView(R.id.cancel_call_tv)
    TextView tvCancelCall;
    private LiveCallBean callBean;
    private String toUserId;
    private String roomType;
    private String avatarUrl;
    private String nickName;
    private String callId;
    /**
     * Server string parsed as whole seconds for the countdown.
     */
    private String applyWaitSeconds;

    private CountDownTimer countDownTimer;
    /**
     * Set in the countdown's onFinish, after the cancel request has already marked
     * cancelRequested.
     */
    private boolean timedOut;
    /**
     * Set by every sendCancelRequest. A cancel event that arrives after it is ignored, unless
     * the wait timed out.
     */
    private boolean cancelRequested;
    /**
     * Reposts itself every 300 ms on handler until its callbacks are removed.
     */
    private DotsRunnable dotsRunnable;
    private int dotIndex = 0;
    private Handler handler;

    private CallManager analytics;

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        // Keeps the screen on while waiting for an answer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ringing starts at creation, before the views are filled.
        RingtoneHelper.getInstance().startRing();
        analytics = new CallManager(getApplicationContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.invite_call_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        Glide.with(this).load(avatarUrl).placeholder(R.mipmap.default_head).into(imgHead);
        if (String.valueOf(0).equals(roomType)) {
            tvCallType.setText("视频通话");
        } else {
            tvCallType.setText("语音通话");
        }
        tvNickName.setText(nickName);

        // For example, applyWait "30" gives a 30000 ms timer ticking each second, and onTick does
        // nothing. A non-numeric value makes Integer.valueOf throw here.
        countDownTimer = new CountDownTimer(Integer.valueOf(applyWaitSeconds)*1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // At expiry the server cancel goes out first and timedOut is set next, so a later
                // cancel event shows the offline tip.
                sendCancelRequest();
                timedOut = true;
            }
        };
        countDownTimer.start();
        handler = new Handler();
        dotsRunnable = new DotsRunnable();
        // The first dot frame appears after 300 ms.
        handler.postDelayed(dotsRunnable, 300L);
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        callBean = (LiveCallBean) getIntent().getSerializableExtra("liveCallBean");
        toUserId = callBean.getToUser().getUid();
        // Appends a fixed image-processing query to the avatar address.
        avatarUrl = callBean.getToUser().getAvatar() + "?x-oss-process=image/resize,h_150";
        nickName = callBean.getToUser().getNickname();
        roomType = callBean.getData().getRoomType();
        callId = callBean.getData().getCallId();
        applyWaitSeconds = callBean.getData().getApplyWait();
    }

    @OnClick(R.id.cancel_call_tv)
    public void cancelCall() {
        hangUp();
    }

    /**
     * Sends the cancel, then passes completionListener to finishRing; the listener's onCompletion
     * finishes the activity.
     */
    private void hangUp() {
        sendCancelRequest();
        RingtoneHelper.getInstance().finishRing(completionListener);
    }

    private HashMap<String, Object> buildCancelParams() {
        HashMap<String, Object> params = new HashMap();
        params.put("call_id", callId);
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            applyWaitSeconds = null;
        }
        if (handler != null) {
            // Clearing all callbacks stops the dot loop, which would otherwise keep reposting
            // itself.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        RingtoneHelper.getInstance().release();
        ActivityHelper.release(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it hangs up the same way as the cancel button.
        hangUp();
    }

    private class DotsRunnable implements Runnable {

        public void run() {
            // Cycles through three label frames with one, two and three dots, and dotIndex wraps
            // to 0 after 2.
            switch (dotIndex) {
                case 0:
                    tvCalling.setText("正在呼叫.  ");
                    break;
                case 1:
                    tvCalling.setText("正在呼叫.. ");
                    break;
                case 2:
                    tvCalling.setText("正在呼叫...");
                    break;
            }
            dotIndex++;
            if (3 == dotIndex) {
                dotIndex = 0;
            }
            handler.postDelayed(this, 300L);
        }
    }

    private void sendCancelRequest() {
        cancelRequested = true;
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object tag) {

            }

            @Override
            public void onSuccess(Object tag) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson((String) tag, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {

                }
            }
        }, "post", buildCancelParams(), "api/Room.live/cancel");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCall(CallCancelBean cancelInfo) {
        // Only a cancel not started by a hang-up here shows the tips and plays the tone. hangUp
        // already plays the tone for a local cancel.
        if (!cancelRequested || timedOut) {
            RingtoneHelper.getInstance().stopRing();

            tvTips.setVisibility(View.VISIBLE);
            if (timedOut) {
                tvTips.setText(R.string.user_offline_tips);
            } else {
                tvTips.setText(R.string.user_busy_tips);
            }

            // Stops the dot loop and hides the label before the screen closes.
            handler.removeCallbacks(dotsRunnable);
            tvCalling.setVisibility(View.GONE);

            RingtoneHelper.getInstance().finishRing(completionListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreeCall(MatchSuccessInfo info) {
        RingtoneHelper.getInstance().stopRing();

        // Reports the room id through CallManager before switching screens.
        analytics.report("call", info.getData().getRoomId());
        Intent videoIntent = new Intent();
        // roomType "0" opens the video room activity and any other value opens the voice room;
        // both receive the match info as the "matchInfo" extra.
        if (String.valueOf(0).equals(roomType)) {
            videoIntent.setClass(InviteCallActivity.this, VideoLiveWithFaceUActivity.class);
        } else {
            videoIntent.setClass(InviteCallActivity.this, VoiceLiveActivity.class);
        }
        videoIntent.putExtra("matchInfo", info);
        startActivity(videoIntent);
        finish();
    }

    /**
     * Shared by hangUp and the cancel event, and finishes the activity when its onCompletion is
     * called.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();
        }
    };
}
