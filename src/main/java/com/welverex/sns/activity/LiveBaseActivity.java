/*
 * Runs one side of a one-to-one call room; subclasses supply the views through the abstract and
 * empty hook methods. initBeforeBind reads the match info from the intent and works out the room
 * and the peer. onCreate then records the start time, builds the gift manager and joins the RTC
 * channel. Main-thread EventBus handlers react to call heartbeats, server close events, heartbeat
 * failure and incoming gifts. Leaving goes through exitLive, which may block an early hang-up,
 * then a confirm dialog, a close request and the revenue or evaluation page; onDestroy stops the
 * room heartbeat and leaves the channel.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.GiftBean;
import com.welverex.sns.bean.GiftSocketBean;
import com.welverex.sns.bean.LiveCloseSocketBean;
import com.welverex.sns.bean.LiveHeartBean;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.bean.SendRoomHeartFailEvent;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.bean.WechatBuyBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.socket.SocketManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.GiftManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通话房间: 读取匹配/接通信息 (matchInfo, canCancel), 加入频道, 处理通话心跳、挂断、礼物、微信和充值
 */
public abstract class LiveBaseActivity extends AgoraBaseActivity {

    /**
     * Required intent extra; roomId, roomType, wechatUnlocked, peer and toUid are all derived from
     * it in initBeforeBind.
     */
    protected MatchSuccessInfo matchInfo;
    protected String roomId;
    protected String roomType;
    protected String userType;//"2" 主播
    protected String toUid;//对方
    /**
     * Starts from the match's wx_buy flag ("1" means unlocked) and becomes true after a successful
     * unlock in buyWechat.
     */
    protected boolean wechatUnlocked;
    protected GiftManager giftHelper;
    private UserBaseBean peer;
    /**
     * Defaults to true when the intent has no "canCancel" extra, so only an explicit false enables
     * the hang-up wait in exitLive.
     */
    private boolean canCancel;
    /**
     * Uses the monotonic elapsedRealtime clock, so exitLive's elapsed seconds are not affected by
     * wall-clock changes.
     */
    private long startTime;
    /**
     * Built lazily on the first exitLive call and reused afterwards; onDestroy dismisses it if it
     * is still showing.
     */
    private ConfirmDialog exitDialog;

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        matchInfo = (MatchSuccessInfo) getIntent().getSerializableExtra("matchInfo");
        canCancel = getIntent().getBooleanExtra("canCancel", true);
        userType = SpUtils.getInstance().getString("userType", "");
        roomId = matchInfo.getData().getRoomId();
        roomType = matchInfo.getData().getRoomType();
        wechatUnlocked = "1".equals(matchInfo.getData().getWx_buy());
        String uid = SpUtils.getInstance().getString("user_uid", "");
        // The peer is whichever side of the match is not the stored user: a uid equal to
        // fromUser's uid gives toUser, and any other value, including an empty stored uid, gives
        // fromUser.
        peer = uid.equals(matchInfo.getFromUser().getUid()) ? matchInfo.getToUser() : matchInfo.getFromUser();
        toUid = peer.getUid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate, so the hang-up wait counts from activity creation, not from
        // when the remote side joins.
        startTime = SystemClock.elapsedRealtime();
        initListeners();
        // Runs after initListeners so the gift manager exists before any call UI is shown.
        joinCall();
    }

    @Override
    protected void initListeners() {
        // Depends on roomId and toUid, which initBeforeBind must already have filled.
        giftHelper = new GiftManager(this, roomId, toUid);
        // The subclass attaches its gift views before the listener is set and init runs.
        attachGiftViews();
        giftHelper.setGiftSlideListener(new GiftManager.GiftSlideListener() {
            @Override
            public void onDismiss() {
                showControls();
            }

            @Override
            public void onRecharge() {
                goCharge();
            }
        });
        giftHelper.init();
    }

    @Override
    protected void joinCall() {
        onPrepare();
        // Joins the channel named by roomId with no token and uid 0, which in the Agora API lets
        // the SDK assign the local uid.
        getRtcEngine().joinChannel(null, roomId, "", 0);
        showUserInfo(peer);
        // 主播看通话计时, 用户看关注按钮
        if ("2".equals(userType)) {
            showTimerMode();
        } else {
            showFollowMode();
        }
        refreshControls();
    }

    public void onPrepare() {
    }

    public void refreshControls() {
    }

    public void showControls() {
    }

    public abstract void showUserInfo(UserBaseBean user);

    public abstract void showTimerMode();

    public abstract void showFollowMode();

    public abstract void attachGiftViews();

    public abstract void showGoldLack();

    /**
     * onLiveHeart passes the payer's remaining seconds here, always at most 300.
     */
    public abstract void startRemainCountdown(int remainSeconds);

    public abstract void setElapsedSeconds(int second);

    public abstract void hideRemainCountdown();

    public void goCharge() {
        startActivity(new Intent(this, ChargeActivity.class));
    }

    /**
     * 挂断; 不可取消的匹配在通话 applyCancelTime 秒内不能挂断
     */
    public void exitLive() {
        // Example: applyCancelTime "60" and 45 s since onCreate gives wait = 60 - 45 = 15, so a
        // toast shows and the method returns; at 60 s or later wait is 0 or less and the exit
        // dialog opens. A value that does not parse, including the empty default, is caught and
        // the exit is allowed.
        if (!canCancel) {
            try {
                int wait = Integer.parseInt(ConfigManager.getInstance().getString("applyCancelTime", ""))
                        - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                if (wait > 0) {
                    ToastUtils.show(this, getString(R.string.live_exit_wait_tips, wait));
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, getString(R.string.live_exit_tips), true);
            exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // The dialog is dismissed before closeLive, because endLive finishes the
                    // activity.
                    closeLive();
                }
            });
        }
        exitDialog.show();
    }

    private void closeLive() {
        // The close request runs without waiting: both callbacks are empty and endLive follows at
        // once, whatever the server returns.
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", buildParams(), "api/Room.Live/close");
        endLive();
    }

    /**
     * 通话结束: 主播看本场收益, 对方去评价
     */
    private void endLive() {
        // A host (userType "2") sees the revenue page, and anyone else goes to evaluation. Both
        // get roomId and toUid, and finish() keeps the call screen off the back stack.
        Intent intent = new Intent(this, "2".equals(userType) ? LiveRevenueActivity.class : EvaluateActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("toUid", toUid);
        startActivity(intent);
        finish();
    }

    /**
     * These shared parameters are sent by close, recommendWx and unlock.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }

    public void showWechatDialog(String title) {
        final ConfirmDialog dialog = new ConfirmDialog(this, title, true);
        dialog.setConfirmText(getString(R.string.live_wechat_unlock_text));
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyWechat();
            }
        });
        dialog.show();
    }

    /**
     * 主播把自己的微信推荐给对方 (对方收到 recommend.wx), 用户解锁对方的微信
     */
    public void buyWechat() {
        // A host recommends their own WeChat to the peer: code "0" shows a sent toast, and any
        // other code shows the server message. The early return keeps hosts off the unlock request
        // below.
        if ("2".equals(userType)) {
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onSuccess(Object json) {
                    BaseBean baseBean = new Gson().fromJson((String) json, BaseBean.class);
                    ToastUtils.show(getApplicationContext(), "0".equals(baseBean.getCode()) ? getString(R.string.live_wechat_sent_tips) : baseBean.getMsg());
                }

                @Override
                public void onFail(Object throwable) {
                }
            }, "post", buildParams(), "api/Room.Live/recommendWx");
            return;
        }
        // Code "0" marks WeChat unlocked and shows the returned id in a dialog built with a false
        // flag. Code "1004" opens the charge page, other codes show the server message, and
        // network failures are ignored.
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                BaseBean<WechatBuyBean> bean = new Gson().fromJson((String) json, new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    wechatUnlocked = true;
                    new ConfirmDialog(LiveBaseActivity.this, getString(R.string.live_wechat_text, bean.getData().getWx()), false).show();
                } else if ("1004".equals(bean.getCode())) {
                    goCharge();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", buildParams(), "api/User.Wx/unlock");
    }

    /**
     * 每次心跳同步通话时长; 付费方余额只够 5 分钟以内时显示余额不足和倒计时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveHeart(LiveHeartBean heart) {
        // Every subscriber receives each heartbeat, so events for other rooms are dropped here.
        if (!roomId.equals(heart.getRoom_id())) {
            return;
        }
        setElapsedSeconds(heart.getTime());
        // Example: remain_time 300 or less (e.g. 120) shows the low-balance prompt and restarts
        // the countdown at 120 on every such heartbeat; 301 or more hides it.
        if (heart.getRemain_time() <= 300) {
            showGoldLack();
            startRemainCountdown(heart.getRemain_time());
        } else {
            hideRemainCountdown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveClose(LiveCloseSocketBean closeBean) {
        // Only a close event for this room ends the call; the peer page opens just as on a manual
        // hang-up.
        if (roomId.equals(closeBean.getRoom_id())) {
            ToastUtils.show(getApplicationContext(), R.string.live_closed_tips);
            endLive();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomHeartFail(SendRoomHeartFailEvent event) {
        ToastUtils.show(getApplicationContext(), R.string.live_closed_tips);
        endLive();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGift(GiftSocketBean gift) {
        // A received gift is matched by name against the manager's local list, and only the first
        // match plays; unknown names are ignored.
        for (GiftBean bean : giftHelper.getGiftList()) {
            if (bean.getName().equals(gift.getData().getName())) {
                giftHelper.playGiftEffect(bean);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitLive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The room heartbeat is stopped and the RTC channel left whether the call ended normally
        // or the activity was destroyed.
        SocketManager.getInstance().stopRoomHeart(roomId);
        getRtcEngine().leaveChannel();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }
}
