/*
 * Shows an incoming live call from another user, rings, and either answers or refuses it through
 * the server. initBeforeBind copies the caller and call fields out of the LiveCallBean intent
 * extra. initViews renders them and starts a countdown that refuses the call when the wait runs
 * out. Answering first asks for video or voice permissions according to roomType, then posts the
 * agree request, but the call screen opens only when a MatchSuccessInfo event arrives. Refusing,
 * pressing back and the countdown all go through refuse(), and a CallCancelBean event ends the
 * ringing unless the user already refused.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.RingtoneHelper;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.GradeView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveCallAnswerActivity extends BaseActivity {

    @BindView(R.id.nick_name_tv)
    TextView tvNickName;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.vip_flag_img)
    ImageView imgVipFlag;
    @BindView(R.id.call_type_tv)
    TextView tvCallType;
    @BindView(R.id.tips_tv)
    TextView tipsTv;
    @BindView(R.id.refuse_tv)
    TextView tvRefuse;
    @BindView(R.id.agree_tv)
    TextView tvAnswer;
    @BindView(R.id.grade_view)
    GradeView gradeView;

    /**
     * Used only in agreeCall, to report the room id of the accepted call; created in onCreate from
     * the application context.
     */
    private CallManager analytics;
    private PermissionChecker permissionHelper;
    /**
     * Read from the "liveCallBean" extra; the launching intent must carry it, because
     * initBeforeBind dereferences it and its nested objects without checks.
     */
    private LiveCallBean callBean;
    /**
     * Marker event with no content but its type: it is a sticky event on the default EventBus from
     * onCreate until onDestroy removes it.
     */
    public class CallEvent {
    }

    private String callerUid;
    private String avatarUrl;
    private String nickName;
    private String svipFlag;
    private String vipFlag;
    private String level;
    private String userType;
    private String roomType;
    private String callId;
    /**
     * Seconds the callee has to respond, as a decimal string; initViews turns it into the
     * countdown length.
     */
    private String applyWait;
    private CountDownTimer countDownTimer;
    /**
     * Per-minute cost that is inserted into the tip text shown to non-anchor users.
     */
    private String coin;
    //主播id
    private String anchorUid;
    //用户id
    private String userUid;
    //用户还是主播
    private String myUserType;

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        ScreenUtils.setupWindow(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ringing starts before the views are bound; it ends through stopRing in agreeCall or
        // finishRing on refusal or remote cancel, and the helper is released in onDestroy.
        RingtoneHelper.getInstance().startRing();
        permissionHelper = new PermissionChecker(this);
        permissionHelper.init(this, savedInstanceState);
        analytics = new CallManager(getApplicationContext());
        EventBus.getDefault().postSticky(new CallEvent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_answer_activity;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        callBean = (LiveCallBean) getIntent().getSerializableExtra("liveCallBean");
        myUserType = SpUtils.getInstance().getString("userType", "");
        callerUid = callBean.getFromUser().getUid();
        // Appends a resize query (height 150) to the caller's avatar address before Glide loads it
        // into the head image.
        avatarUrl = callBean.getFromUser().getAvatar() + "?x-oss-process=image/resize,h_150";
        svipFlag = callBean.getFromUser().getIs_svip();
        vipFlag = callBean.getFromUser().getIs_vip();
        level = callBean.getFromUser().getLevel();
        userType = callBean.getFromUser().getUser_type();
        nickName = callBean.getFromUser().getNickname();
        roomType = callBean.getData().getRoomType();
        callId = callBean.getData().getCallId();
        applyWait = callBean.getData().getApplyWait();
        coin = callBean.getData().getCoin();
        anchorUid = callBean.getData().getAnchor_uid();
        userUid = callBean.getData().getUser_uid();
    }

    @Override
    public void initViews() {
        super.initViews();
        Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.mipmap.default_head)
                .into(imgHead);

        // The svip flag takes precedence: a caller with both flags set to "1" gets the super-VIP
        // badge, and with neither the badge is removed from the layout.
        if ("1".equals(svipFlag)) {
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(vipFlag)) {
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.vip_flag);
        } else {
            imgVipFlag.setVisibility(View.GONE);
        }

        // The grade view is shown only when a level is present; the first argument is true when
        // the caller's user_type is "2".
        if (!TextUtils.isEmpty(level)) {
            gradeView.setVisibility(View.VISIBLE);
            gradeView.setGrade("2".equals(userType), level);
        }

        // roomType "0" means video and any other value, null included, means voice; answer() and
        // agreeCall() use the same test.
        if (String.valueOf(0).equals(roomType)) {
            tvCallType.setText("视频通话");
        } else {
            tvCallType.setText("语音通话");
        }

        tvNickName.setText(nickName);

        // Example: applyWait "30" gives a 30000 ms timer ticking every second; ticks are ignored
        // and onFinish refuses the call. A null or non-numeric applyWait makes Integer.valueOf
        // throw here.
        countDownTimer = new CountDownTimer(Integer.valueOf(applyWait) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                refuse();
            }
        };
        countDownTimer.start();
        //主播不展示
        if (!"2".equals(myUserType)) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText("通话后每分钟消费"+coin+"美豆");
        } else {
            tipsTv.setVisibility(View.GONE);
        }
    }

    @OnClick(value = {R.id.agree_tv})
    public void answer() {
        // The result comes back through permissionCallback: only a grant continues to sendAgree,
        // and a denial leaves the screen ringing with the countdown still running.
        if (String.valueOf(0).equals(roomType)) {
            permissionHelper.requestVideoCallPermission(permissionCallback);
        } else {
            permissionHelper.requestVoiceCallPermission(permissionCallback);
        }

    }

    /**
     * 通知服务器接听本次呼叫
     */
    private void sendAgree() {
        // This only tells the server. The call screen opens when a MatchSuccessInfo event reaches
        // agreeCall. The call is answered, so the auto-refuse must not fire before that event.
        countDownTimer.cancel();
        // The dialog is dismissed on both outcomes; a success response only reports a non-"0"
        // code, since navigation waits for agreeCall.
        showLoadingDialog();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
                ToastUtils.show(getApplicationContext(), "请检查网络并重试！");
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson((String) data, BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        };
        RequestManager.getInstance().request(callback, "post", buildParams(), "api/Room.Live/agree");
    }

    @OnClick(value = {R.id.refuse_tv})
    public void refuse() {
        // Set before the request, so a CallCancelBean that arrives while the ring is finishing
        // neither shows the cancel toast nor calls finishRing again.
        refused = true;
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object data) {
            }

            @Override
            public void onSuccess(Object data) {

            }
        };
        // Neither outcome of this request is handled, and closing the screen does not wait for it.
        RequestManager.getInstance().request(callback, "post", buildParams(),
                "api/Room.Live/refuse");
        // The activity finishes only when the helper invokes completionListener, not directly in
        // this method.
        RingtoneHelper.getInstance().finishRing(completionListener);
    }

    private PermissionChecker.PermissionCallback permissionCallback = new PermissionChecker
            .PermissionCallback() {
        @Override
        public void onGranted() {
            sendAgree();
        }

        @Override
        public void onDenied() {
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back is handled as a refusal, so leaving this way still sends the refuse request.
        refuse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCall(CallCancelBean cancelBean) {
        // After a local refusal the ring is already finishing, so the remote cancel is ignored.
        if (!refused) {
            ToastUtils.show(getApplicationContext(), "对方取消了呼叫");
            RingtoneHelper.getInstance().finishRing(completionListener);
        }
    }

    /**
     * Agree and refuse both send only the call id.
     */
    private HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("call_id", callId);
        return params;
    }

    private boolean refused;//true表示用户已经主动拒绝了本次呼叫

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreeCall(MatchSuccessInfo matchSuccessInfo) {
        // stopRing takes no listener, so this method launches the call screen and calls finish()
        // itself.
        RingtoneHelper.getInstance().stopRing();
        analytics.report("call", matchSuccessInfo.getData().getRoomId());
        Intent intent = new Intent();
        // The match info goes to the video or voice screen, chosen by the same roomType test as
        // initViews.
        if (String.valueOf(0).equals(roomType)) {
            intent.setClass(this, VideoLiveWithFaceUActivity.class);
        } else {
            intent.setClass(this, VoiceLiveActivity.class);
        }
        intent.putExtra("matchInfo", matchSuccessInfo);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from calling refuse() after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            applyWait = null;
        }
        RingtoneHelper.getInstance().release();

        // Removes the sticky marker posted in onCreate.
        EventBus.getDefault().removeStickyEvent(CallEvent.class);
    }
}
