/*
 * Runs the waiting screen shown while the user is queued for a match. A scale animation on the
 * background view opens it; when it ends, the scanner rotates, the wave pulses and, for users not
 * of type "2", animated loading text appears. Intent extras fix the room type, whether cancelling
 * is allowed and the overseas flag. The queue rank is fetched over HTTP and fetched again on each
 * MatchCountBean event. A socket connection sends the match request, a configured timeout offers a
 * continue-or-exit dialog whose ten-second countdown cancels the match, and a MatchSuccessInfo
 * event shows the partner's avatar and opens the video or voice room.
 */
package com.welverex.sns.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.ApplyMatchResultBean;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.MatchCountBean;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.MyApplication;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.ActivityHelper;
import com.welverex.sns.utils.CallManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.RingtoneHelper;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.CircleImageView;
import com.welverex.sns.view.ConfirmDialog;
import com.welverex.sns.view.WaveView;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请匹配界面
 */
public class MatchingActivity extends BaseActivity {

    @BindView(R.id.wave_view)
    WaveView waveView;
    @BindView(R.id.animation_img)
    ImageView imgScan;
    @BindView(R.id.cancel_img)
    ImageView imgCancel;
    @BindView(R.id.head_img)
    CircleImageView imgMatchUserHead;
    @BindView(R.id.current_match_rank_tv)
    TextView tvCurrentMatchRank;
    @BindView(R.id.tips_tv)
    TextView tvTips;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.tv_loading_status)
    TextView tvLoadingStatus;
    @BindView(R.id.tv_loading_dot)
    TextView tvLoadingDot;

    /**
     * Posts the jump to the live room; onDestroy clears its queue and sets it to null.
     */
    private Handler handler;
    private ScaleAnimation scaleAnimation;
    /**
     * From the "roomType" extra, default 0. It is sent as room_type, and 0 opens the video room
     * while any other value opens the voice room.
     */
    private int roomType;
    /**
     * Last rank returned by matchRank; the text view keeps the previous value when a new one is
     * empty or "-1".
     */
    private String currentMatchRank;
    private String userType;
    private RotateAnimation rotateAnimation;//旋转动画
    /**
     * From the "canCancel" extra, default true. When false, the cancel button stays disabled until
     * the configured countdown ends, and the value is also passed on to the live room.
     */
    private boolean canCancel;
    /**
     * Seconds left in the no-cancel countdown: parsed from config, then decremented once per tick.
     */
    private int cancelSeconds;
    private CallManager analytics;//匹配成功时上报建房事件
    private CountDownTimer cancelTimer;
    private ValueAnimator loadingDotAnimator;//等待动画
    /**
     * Frames cycled by loadingDotAnimator; an animated value of 3 wraps back to index 0.
     */
    private String[] loadingDots = {" . ", " . . ", " . . ."};
    private String overseaAnchorFlag;//为"1"时表示外籍主播
    /**
     * Read with default "1", unlike userType, which defaults to empty; only this value decides
     * whether the rank text is made visible.
     */
    private String defaultUserType;
    /**
     * Kept from the success event so JumpToLiveRunnable can put it in the intent.
     */
    private MatchSuccessInfo matchSuccessInfo;

    /**
     * Parsed from the "matchTimeOut" config each time the timeout is started.
     */
    private int matchTimeOutSeconds;
    private CountDownTimer matchTimeoutTimer;
    /**
     * Built on first timeout and reused for later timeouts; only its cancel text is reset before
     * each show.
     */
    private ConfirmDialog continueMatchDialog;
    /**
     * Ten-second countdown that cancels the match unless a continue request succeeds first.
     */
    private CountDownTimer exitCountdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The animations are built before super.onCreate so they already exist if the base setup
        // reaches initViews, which starts scaleAnimation.
        initAnimations();
        super.onCreate(savedInstanceState);
        handler = new Handler();
        analytics = new CallManager(getApplicationContext());
        // The default "" keeps equals from running on null; type "2" gets only the animations,
        // with no waiting text.
        userType = SpUtils.getInstance().getString("userType", "");
        if (userType.equals("2")) {
            /*userType为2时只显示进行中的动画，不显示等待文字信息*/
        } else {
            if ("1".equals(overseaAnchorFlag)) {
                String loadingText = MyApplication.getContext().getResources().getString(R.string.apply_match_loading_text);
                tvLoadingStatus.setText(String.format(loadingText, getResources().getString(R.string.apply_foreign_text)));
            } else {
                String loadingText = MyApplication.getContext().getResources().getString(R.string.apply_match_loading_text);
                tvLoadingStatus.setText(String.format(loadingText, getResources().getString(R.string.apply_china_text)));
            }
            startLoadingDots();
        }
        // Started for every user type; if the config value does not parse, no timeout runs and the
        // continue dialog never appears.
        startMatchTimeout();
    }

    /**
     * Cycles the dot text: the animator runs 0 to 3 over 1500 ms forever, and step % 3 picks the
     * frame, so 0 and 3 both show " . ", 1 shows " . . " and 2 shows " . . .". The animator is
     * built once and restarted on later calls.
     */
    private void startLoadingDots() {
        if (loadingDotAnimator == null) {
            loadingDotAnimator = ValueAnimator.ofInt(0, 3).setDuration(1500);
            loadingDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = (Integer) animation.getAnimatedValue();
                    tvLoadingDot.setText(loadingDots[step % loadingDots.length]);
                }
            });
        }
        loadingDotAnimator.start();
    }

    @Override
    public void initData() {
        super.initData();
        // The rank is asked for the roomType this screen was opened with.
        loadMatchRank();
    }

    // 加载匹配排名数据
    private void loadMatchRank() {
        HashMap<String, String> params = new HashMap<>();
        // The rank is asked for by room type only.
        params.put("room_type", String.valueOf(roomType));
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MatchCountBean>>() {
                }.getType();
                BaseBean<MatchCountBean> baseBean = gson.fromJson((String) result, type);
                // Only a response code of "0" with data updates the rank; failures leave the text
                // unchanged.
                if ("0".equals(baseBean.getCode())) {
                    if (baseBean.getData() != null) {
                        currentMatchRank = baseBean.getData().getMatch_rank();
                        if (!TextUtils.isEmpty(currentMatchRank) && !("-1".equals(currentMatchRank))) {
                            tvCurrentMatchRank.setText(getString(R.string.current_match_rank, currentMatchRank));
                        }
                    }
                }
            }

            @Override
            public void onFail(Object failTag) {
            }
        }, "post", params, "api/Room.Live/matchRank");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDotAnimator != null) {
            loadingDotAnimator.cancel();
            loadingDotAnimator = null;
        }
        if (cancelTimer != null) {
            cancelTimer.cancel();
            cancelTimer = null;
        }
        if (matchTimeoutTimer != null) {
            matchTimeoutTimer.cancel();
            matchTimeoutTimer = null;
        }
        if (exitCountdownTimer != null) {
            exitCountdownTimer.cancel();
            exitCountdownTimer = null;
        }
        // Dismissing a dialog that is still showing avoids leaving it attached to a destroyed
        // window.
        if (continueMatchDialog != null && continueMatchDialog.isShowing()) {
            continueMatchDialog.dismiss();
        }
        if (handler != null) {
            // Removing every callback also drops a JumpToLiveRunnable that was posted but has not
            // run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ActivityHelper.release(this);
        RingtoneHelper.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wave runs only while the screen is in the foreground and is stopped again in
        // onPause.
        waveView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        waveView.stop();
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        // Extras are read before view binding so onCreate, initViews and the requests can use
        // them. overseaAnchorFlag is null when the extra is absent; the "1".equals checks handle
        // that, and the value is sent as overseas_anchors.
        roomType = getIntent().getIntExtra("roomType", 0);
        canCancel = getIntent().getBooleanExtra("canCancel", true);
        overseaAnchorFlag = getIntent().getStringExtra("isOverseaAnchor");
        defaultUserType = SpUtils.getInstance().getString("userType", "1");
    }

    @Override
    public int getLayoutId() {
        return R.layout.matching_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        view.startAnimation(scaleAnimation);
        RelativeLayout.LayoutParams scanLayoutParams = (RelativeLayout.LayoutParams) imgScan.getLayoutParams();
        // The scanner is square, its side the screen width less 120 dp (60 dp each side). For
        // example, 1080 px at density 3 gives 1080 - 360 = 720 px.
        scanLayoutParams.width = ScreenUtils.getScreenWidth(this) - DensityUtils.getInstance().dp2px(this, 120f);
        scanLayoutParams.height = scanLayoutParams.width;
        imgScan.setLayoutParams(scanLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this) - DensityUtils.getInstance().dp2px(this, 120f);
        layoutParams.height = layoutParams.width;
        waveView.setLayoutParams(layoutParams);
        waveView.setDuration(3000);
        waveView.setSpeed(700);
        // Half of that square: with the same numbers, 540 - 180 = 360 px, so the waves end at the
        // square's edge.
        waveView.setMaxRadius(ScreenUtils.getScreenWidth(this) / 2 - DensityUtils.getInstance().dp2px(this, 60f));
        waveView.setStyle(Paint.Style.FILL);
        // Translucent white, with alpha 0x4c out of 0xff.
        waveView.setColor(Color.parseColor("#4cffffff"));
        if ("1".equals(overseaAnchorFlag)) {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.foreign_wave_bg));
        } else {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.wave_bg));
        }
        waveView.setInterpolator(new DecelerateInterpolator());
        // The rank text is hidden by default and shown only for user type "2".
        if ("2".equals(defaultUserType)) {
            tvCurrentMatchRank.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimations() {
        // One full turn about the image centre every 800 ms, repeated forever at constant speed.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatMode(Animation.RESTART);//重新开始动画
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Grows the background view twentyfold about its centre in 600 ms; fillAfter keeps it
        // enlarged once it ends.
        scaleAnimation = new ScaleAnimation(1f, 20f, 1f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(600);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scanner, wave, avatar and cancel button appear only after the opening zoom
                // has finished.
                waveView.setVisibility(View.VISIBLE);
                imgScan.setVisibility(View.VISIBLE);
                imgMatchUserHead.setVisibility(View.VISIBLE);
                imgCancel.setVisibility(View.VISIBLE);
                if (userType.equals("2")) {
                    /*userType为2时只显示进行中的动画，不显示等待文字信息*/
                } else {
                    tvLoadingStatus.setVisibility(View.VISIBLE);
                    tvLoadingDot.setVisibility(View.VISIBLE);
                }
                // When cancelling is not allowed, the tip is shown and the cancel button disabled
                // until startCancelCountdown finishes.
                if (!canCancel) {
                    tvTips.setVisibility(View.VISIBLE);
                    imgCancel.setEnabled(false);
                    startCancelCountdown();
                }
                imgScan.startAnimation(rotateAnimation);
                waveView.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 不可取消状态下的倒计时
     */
    private void startCancelCountdown() {
        try {
            String applyCancelTime = ConfigManager.getInstance().getString("applyCancelTime", "");
            // The config value is a whole number of seconds. An empty or non-numeric value throws,
            // and the catch re-enables the cancel button at once.
            cancelSeconds = Integer.parseInt(applyCancelTime);
            if (cancelTimer == null) {
                // The timer lasts cancelSeconds * 1000 ms and ticks every second; it is created
                // once and reused if started again.
                cancelTimer = new CountDownTimer(cancelSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The counter is decremented before it is shown, so a configured 10 first
                        // displays 9.
                        --cancelSeconds;
                        tvTips.setText(getString(R.string.cancel_time_tips, cancelSeconds));
                    }

                    @Override
                    public void onFinish() {
                        // onFinish re-enables cancelling, which also turns back on the back
                        // button's cancel path.
                        resetCancelButton();
                    }
                };
            }
            cancelTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
            imgCancel.setEnabled(true);
        }

    }

    /**
     * 开始匹配超时倒计时
     */
    private void startMatchTimeout() {
        try {
            String timeOut = ConfigManager.getInstance().getString("matchTimeOut", "");
            matchTimeOutSeconds = Integer.parseInt(timeOut);
            if (matchTimeoutTimer == null) {
                // Created once, so a restart after "continue" reuses the duration parsed the first
                // time.
                matchTimeoutTimer = new CountDownTimer(matchTimeOutSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        onMatchTimeout();
                    }
                };
            }
            matchTimeoutTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMatchTimeout() {
        showContinueMatchDialog();
    }

    // 是否继续匹配的弹窗
    private void showContinueMatchDialog() {
        // Skipped while the activity is finishing, so a timeout that fires during shutdown shows
        // no dialog.
        if (!isFinishing()) {
            if (continueMatchDialog == null) {
                continueMatchDialog = new ConfirmDialog(this, "尚未匹配成功，是否继续匹配？", true);
                continueMatchDialog.setConfirmText("继续匹配");
                // "Continue" sends a new match request with the loading dialog; on success it
                // closes the dialog, restarts the timeout and stops the exit countdown.
                continueMatchDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //继续匹配
                        applyMatch(true);
                    }
                });
                continueMatchDialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        continueMatchDialog.dismiss();
                        //停止匹配
                        cancelApplyMatch();
                    }
                });
            }
            // The label is reset to 10 before each show, because the exit countdown's ticks change
            // it.
            continueMatchDialog.setCancelText(getString(R.string.str_exit_by_seconds, 10));
            continueMatchDialog.show();
            //10s后自动执行停止匹配
            startExitCountdown();
        }
    }

    private void startExitCountdown() {
        if (exitCountdownTimer == null) {
            // Ten seconds with one-second ticks; built once and restarted on each show of the
            // dialog.
            exitCountdownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down: 9,500 ms left shows 9.
                    int seconds = (int) (millisUntilFinished / 1000);
                    continueMatchDialog.setCancelText(getString(R.string.str_exit_by_seconds, seconds));
                }

                @Override
                public void onFinish() {
                    // With no answer in time, the dialog closes and the match is cancelled as if
                    // the user had chosen to exit.
                    continueMatchDialog.dismiss();
                    //停止匹配
                    cancelApplyMatch();
                }
            };
        }
        exitCountdownTimer.start();
    }

    /**
     * 重置取消按钮为可点击状态
     */
    private void resetCancelButton() {
        tvTips.setVisibility(View.GONE);
        imgCancel.setEnabled(true);
    }

    /**
     * Bound to the cancel button and also called by the back key, the dialog's exit button and the
     * exit countdown.
     */
    @OnClick(R.id.cancel_img)
    public void cancelApplyMatch() {
        showLoadingDialog();
        // The cancel request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson((String) result, BaseBean.class);
                // Only code "0" closes the screen; any other code keeps it open and toasts the
                // server message. A network failure only hides the loading dialog.
                if ("0".equals(baseBean.getCode())) {
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object failTag) {
                dismissLoadingDialog();
            }
        }, "post", params, "api/room.Live/cancelMatch");
    }

    /**
     * 匹配成功，显示匹配用户的头像并跳转到直播页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void matchSuccess(MatchSuccessInfo matchSuccessInfo) {
        RingtoneHelper.getInstance().stopRing();
        this.matchSuccessInfo = matchSuccessInfo;
        // Disabling cancel here also makes the back key do nothing, since onBackPressed checks
        // this button.
        imgCancel.setEnabled(false);
        imgScan.clearAnimation();
        waveView.stop();

        UserBaseBean fromUser = matchSuccessInfo.getFromUser();
        UserBaseBean toUser = matchSuccessInfo.getToUser();
        String type = SpUtils.getInstance().getString("userType", "");
        // The avatar is set only when both users are present. User type "2" sees the sender's
        // avatar, and every other type sees the receiver's; a resize query is appended to the URL.
        if (fromUser != null && toUser != null) {
            if ("2".equals(type)) {
                Glide.with(this)
                        .load(fromUser.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .placeholder(R.mipmap.default_head)
                        .into(imgMatchUserHead);
            } else {
                Glide.with(this)
                        .load(toUser.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .placeholder(R.mipmap.default_head)
                        .into(imgMatchUserHead);
            }
        }
        // The room's "create" event is reported to analytics before the jump.
        analytics.report("create", matchSuccessInfo.getData().getRoomId());
        // The jump is posted rather than run inline, so it runs after this event handler returns;
        // onDestroy removes it if the screen goes first.
        handler.post(new JumpToLiveRunnable());
    }

    //跳转
    private class JumpToLiveRunnable implements Runnable {

        @Override
        public void run() {
            Intent intent = new Intent();
            // Room type 0 opens the video room and any other value opens the voice room; the match
            // info and canCancel travel as extras, and this screen then finishes.
            if (roomType == 0) {//视频
                intent.setClass(MatchingActivity.this, VideoLiveWithFaceUActivity.class);
            } else {//音频
                intent.setClass(MatchingActivity.this, VoiceLiveActivity.class);
            }
            intent.putExtra("matchInfo", matchSuccessInfo);
            intent.putExtra("canCancel", canCancel);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: it sends the cancel request only while cancelling
        // is allowed and does nothing otherwise.
        if (imgCancel.isEnabled()) {
            cancelApplyMatch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMatchCount(MatchCountBean matchCountBean) {
        // Each MatchCountBean event re-fetches the rank rather than reading the event's own data.
        loadMatchRank();
    }

    /**
     * Sticky, so a call event posted before this screen registered still closes it.
     */
    @Subscribe(sticky = true)
    public void receivedUserLiveCall(LiveCallAnswerActivity.CallEvent callEvent) {
        finish();
        // Removing the sticky event stops it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(LiveCallAnswerActivity.CallEvent.class);
    }

    private void applyMatch(boolean showLoading) {
        // With showLoading false, as after a socket connection, the success body is not parsed.
        if (showLoading) {
            showLoadingDialog();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("room_type", String.valueOf(roomType));
        params.put("overseas_anchors", overseaAnchorFlag);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if (showLoading) {
                    dismissLoadingDialog();
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseBean<ApplyMatchResultBean>>() {
                    }.getType();
                    BaseBean<ApplyMatchResultBean> baseBean = gson.fromJson((String) result, type);
                    // On success the dialog is dismissed, the timeout restarts with its original
                    // duration, and the exit countdown is stopped so it cannot cancel the new
                    // request.
                    if ("0".equals(baseBean.getCode())) {
                        //申请匹配成功
                        continueMatchDialog.dismiss();
                        //重新计时匹配超时
                        startMatchTimeout();
                        if (exitCountdownTimer != null) {
                            exitCountdownTimer.cancel();
                        }
                    } else {
                        ToastUtils.show(MatchingActivity.this, baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Object failTag) {
                dismissLoadingDialog();
            }
        }, "post", params, "api/Room.Live/applyMatch");
    }

    @Override
    public void onSocketConnected() {
        super.onSocketConnected();
        // Each socket connection sends the match request quietly, with no loading dialog.
        applyMatch(false);
    }
}
