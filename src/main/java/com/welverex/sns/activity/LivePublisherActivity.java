/*
 * Runs the anchor side of a game live room: it pushes camera video (or the screen, when pushMode
 * is 1) to the RTMP address passed in the intent with TXLivePusher, and drives the server room
 * lifecycle around that push. When the pusher reports that pushing has begun, StartRetryTask calls
 * game/Room/start, with at most three attempts spaced 3 s apart. A successful start shows the
 * audience figures and a system tip, then starts the heartbeat. Each socket-ready event makes
 * rejoinRoom call game/Room/join every 3 s until it succeeds. Closing goes through
 * game/Room/close, and a 1011 reply or a live-closed socket event opens LiveCloseActivity and
 * finishes.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.GameRoomInfo;
import com.welverex.sns.bean.LiveGameCloseSocketBean;
import com.welverex.sns.bean.LiveIMMsg;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.BeautyDialog;
import com.welverex.sns.view.ConfirmDialog;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Implements ITXLivePushListener so that the pusher reports to onPushEvent once startPublish
 * registers this activity as its listener.
 */
public class LivePublisherActivity extends GameLiveBaseActivity
        implements View.OnClickListener, ITXLivePushListener {

    /**
     * Created in onCreate and used for the whole life of the activity; onDestroy tears it down
     * through stopPublish.
     */
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    private PhoneStateListener phoneStateListener = null;
    private BeautyDialog beautyDialog;
    private ConfirmDialog exitDialog, forbidDialog;
    private String forbidUid;

    /**
     * Becomes true only after game/Room/start succeeds; while it is false, a push-begin event
     * starts the start chain and StartRetryTask keeps calling startRoom.
     */
    private boolean roomCreated;
    /**
     * Cleared by rejoinRoom and set by a successful join; JoinRoomTask checks it, so a retry that
     * is still queued after success does nothing.
     */
    private boolean joined;
    /**
     * Counts StartRetryTask runs and is never reset, so the three-attempt limit spans the whole
     * activity.
     */
    private int startRetryCount;
    private StartRetryTask startRetryTask;
    private JoinRoomTask joinRetryTask;

    @BindView(R.id.fl_room_game_old)
    ViewStub flRoomGameOld;

    private String roomUrl;
    /**
     * Chooses between camera capture and screen capture; onResume and onStop pause and resume the
     * pusher only in camera mode.
     */
    private int pushMode = 0;
    private boolean frontCamera = true;
    public String anchorAvatar;
    /**
     * Read from ConfigManager before publishing starts and applied through pushConfig when the
     * camera preview starts.
     */
    private int beautyLevel;
    private int whiteLevel;
    private int ruddyLevel;

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        roomUrl = getIntent().getStringExtra("urls");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pusher = new TXLivePusher(this);
        //GOP 为 5 秒
        pushConfig = new TXLivePushConfig();
        pushConfig.setVideoEncodeGop(5);
        pusher.setConfig(pushConfig);

        // The listener holds the pusher only through a weak reference, so registering it with the
        // system service keeps neither the pusher nor this activity alive.
        phoneStateListener = new CallStateListener(pusher);
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        tm.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        loadBeautyLevels();

        // Runs after loadBeautyLevels so the stored beauty levels are in place when the preview
        // starts.
        startPublish();

        isGameRunning = true;
    }

    private void loadBeautyLevels() {

        // Each level falls back to 5 when nothing has been stored under its key.
        beautyLevel = ConfigManager.getInstance().getInt("beautyLevel", 5);
        whiteLevel = ConfigManager.getInstance().getInt("whiteLevel", 5);
        ruddyLevel = ConfigManager.getInstance().getInt("ruddyLevel", 5);

    }

    @Override
    public void initViews() {
        super.initViews();

        btnSwitchCamera.setVisibility(View.VISIBLE);
        btnMeiyanSet.setVisibility(View.VISIBLE);
        btnGamePlay.setVisibility(View.VISIBLE);
        gamePlayRuleBtn.setVisibility(View.VISIBLE);
        btnSendGift.setVisibility(View.VISIBLE);

        // The anchor is the logged-in user, so the id shown comes from the locally stored uid.
        anchorUid = SpUtils.getInstance().getString("user_uid", "");
        anchorLayout.setVisibility( View.VISIBLE);
        Glide.with(this).load(avatarUrl).into(imgAnchorHead);
        tvAnchorNickName.setText(nickName);
        tvAnchorId.setText(getString(R.string.id_number, anchorUid));
        videoView.setUseBeautyView(true);

        imMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks when the list is null or empty, or when the position is past its
                // end.
                if (imMsgList == null || imMsgList.size() <= 0 || imMsgList.size() <= position)
                    return;

                final LiveIMMsg message = imMsgList.get(position);

                if (message.getType().equals("1")) {
                    // The dialog is created on the first click and reused afterwards, for the user
                    // clicked last.
                    if (forbidDialog == null) {
                        forbidDialog = new ConfirmDialog(LivePublisherActivity.this,"确定禁言该用户吗？",true);
                        forbidDialog.setCanceledOnTouchOutside(false);
                        forbidDialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forbidUser(forbidUid);
                                forbidDialog.dismiss();
                            }
                        });
                    }
                    forbidUid = message.getUid();
                    forbidDialog.show();
                }
            }
        });
    }

    /**
     * Sends a forbidden request for uid with a fixed time value; the loading dialog is dismissed
     * whether the request fails or gets a reply.
     */
    private void forbidUser(String uid) {
        showLoadingDialog();
        HashMap<String, Object> param = new HashMap<>();
        param.put("to_uid", uid);
        param.put("time", "20000");

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                }
            }
        }, "post", param, "game/Room/forbidden");
    }

    @Override
    public void updateFollowState(boolean isFollowed) {

    }


    @Override
    public String getGameType() {
        return "4";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null)
        videoView.onResume();
        // Resumes both the video push and the background music that onStop paused, in camera mode
        // only.
        if (pusher != null && pushMode == 0) {
            pusher.resumePusher();
            pusher.resumeBGM();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null)
        videoView.onPause();
        // Pauses in onStop rather than onPause; while paused, the pusher sends the pause image
        // that startPublish configured.
        if (pusher != null && pushMode == 0) {
            pusher.pausePusher();
            pusher.pauseBGM();
        }
    }

    @Override
    public void onDestroy() {
        // The push is stopped before super.onDestroy, while videoView and the pusher are still
        // usable.
        stopPublish();
        ConfigManager.remove(MyApplication.getContext(), "game_history_type");
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        // Unregistering with LISTEN_NONE stops call-state callbacks from arriving after the
        // activity is gone.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private boolean startPublish() {
        boolean result = false;
        if (!TextUtils.isEmpty(roomUrl) && roomUrl.trim().toLowerCase().startsWith("rtmp://")) {
            result = true;

            if (pushMode != 1) {
                videoView.setVisibility(View.VISIBLE);
            }

            pushConfig.setCustomModeType(0);
            // The listener is set before startPusher, so the push-begin event that triggers
            // game/Room/start reaches onPushEvent.
            pusher.setPushListener(this);

            pushConfig.setPauseImg(300, 5);
            Bitmap bitmap = loadPauseBitmap(getResources(), R.mipmap.pause_publish);
            //结合使用 setPauseFlag 和 setPauseImg 来设置后台推流时的画面
            pushConfig.setPauseImg(bitmap);
            pushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO | TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO);

            // In camera mode the camera side and the beauty levels are written into pushConfig and
            // applied with setConfig before the preview starts, so the first frames already use
            // them.
            if (pushMode != 1) {
                pushConfig.setFrontCamera(frontCamera);
                pushConfig.setBeautyFilter(beautyLevel, whiteLevel, ruddyLevel);
                pusher.setConfig(pushConfig);
                pusher.startCameraPreview(videoView);
            } else {
                pusher.setConfig(pushConfig);
                pusher.startScreenCapture();
            }
            pusher.startPusher(roomUrl.trim());
        } else {
            Toast.makeText(getApplicationContext(), "推流地址不合法，目前支持rtmp推流!", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void stopPublish() {
        pusher.stopBGM();
        pusher.stopCameraPreview(true);
        pusher.stopScreenCapture();
        // Detaching the listener before stopPusher keeps later push events, such as a disconnect
        // that would close the room and finish, from reaching onPushEvent during teardown.
        pusher.setPushListener(null);
        pusher.stopPusher();
        videoView.setVisibility(View.GONE);
        if (pushConfig!=null)
        pushConfig.setPauseImg(null);
    }

    // 按资源密度以 RGB_565 解码暂停推流时的画面
    private Bitmap loadPauseBitmap(Resources res, int resId) {
        // Opening the raw resource fills value.density with the density of the bucket the image
        // came from. If that fails, the density stays 0 and BitmapFactory falls back to the
        // display density.
        TypedValue value = new TypedValue();
        try {
            res.openRawResource(resId, value).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A target density equal to the source density makes decodeResource skip scaling. RGB_565
        // stores two bytes per pixel and has no alpha.
        opts.inTargetDensity = value.density;
        opts.inPreferredConfig= Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, opts);
    }

    @Override
    //RTMP 推流事件通知
    public void onPushEvent(int event, Bundle param) {
        // The room is started only once: after game/Room/start succeeds, a later push-begin event,
        // for example after a reconnect of the stream, does not start it again.
        if (TXLiveConstants.PUSH_EVT_PUSH_BEGIN == event && !roomCreated) {
            startRetryTask = new StartRetryTask();
            mainHandler.post(startRetryTask);
        }else if (TXLiveConstants.PUSH_WARNING_NET_BUSY == event) {
            ToastUtils.show(getApplicationContext(), param.getString(TXLiveConstants.EVT_MSG));
        } else if (TXLiveConstants.PUSH_ERR_NET_DISCONNECT == event ) {
            ToastUtils.show(getApplicationContext(), param.getString(TXLiveConstants.EVT_MSG));
            // On disconnect the close request is sent first, and finish follows 1000 ms later on
            // the main handler; the close reply may arrive after the activity has finished.
            closeRoom();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onNetStatus(Bundle status) { }

    @OnClick(R.id.meiyan_btn)
    public void beautySet() {
        showBeautyDialog();
    }

    @OnClick(R.id.camera_switch_btn)
    public void switchCamera() {
        // The flag is toggled every time, but the live camera is switched only while pushing;
        // pushConfig is updated so that a later setConfig uses the new side.
        frontCamera = !frontCamera;
        if (pusher.isPushing()) {
            pusher.switchCamera();
        }
        pushConfig.setFrontCamera(frontCamera);
    }

    @OnClick(R.id.close_btn)
    public void exitLiveRoom() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Shows the close-live confirmation. Confirming sends game/Room/close. The activity leaves
     * only through showLiveClose or a later socket event.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this,"确定关闭直播吗？",true);
            exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRoom();
                    exitDialog.dismiss();
                }
            });
        }
        exitDialog.show();
    }

    /**
     * 显示美颜设置
     */
    private void showBeautyDialog() {
        if (beautyDialog == null) {
            beautyDialog = new BeautyDialog(this);
            beautyDialog.setOnBeautyChangeListener(new BeautyDialog.OnBeautyChangeListener() {
                @Override
                public void onBeautyChange(int beautyLevel, int whiteningLevel, int ruddyLevel) {
                    // Changes from the dialog go straight to the running pusher with style 2. The
                    // stored levels and pushConfig's beauty filter are left unchanged.
                    pusher.setBeautyFilter(2, beautyLevel, whiteningLevel, ruddyLevel);
                }
            });
        }
        beautyDialog.show();
    }

    /**
     * Any failure, whether from the network or from a non-"0" code, goes to onStartFailed, which
     * either reposts startRetryTask or gives up.
     */
    private void startRoom() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                onStartFailed("创建直播间失败");
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<GameRoomInfo>>(){}.getType();
                BaseBean<GameRoomInfo> baseBean = gson.fromJson((String) data, type);
                if ("0".equals(baseBean.getCode())) {
                    // Marking the room as created here stops any later StartRetryTask run from
                    // calling startRoom again.
                    roomCreated = true;
                    loadOnlineUsers();
                    String tips = baseBean.getData().getTips();
                    String userNum = baseBean.getData().getClient_count();
                    String popularity = baseBean.getData().getPopularity();
                    anchorAvatar = baseBean.getData().getAvatar();
                    tvUserNum.setVisibility(View.VISIBLE);
                    tvUserNum.setText(getString(R.string.user_num, userNum));
                    tvPopularity.setText(getString(R.string.pop_num, popularity));
                    tvPopularity.setVisibility(View.VISIBLE);

                    LiveIMMsg message = new LiveIMMsg();
                    message.setMessage(getString(R.string.system_tips, tips));
                    message.setType("3");
                    imMsgList.add(message);
                    imMsgAdapter.notifyDataSetChanged();

                    // The heartbeat starts only after the server has confirmed the room.
                    startHeartbeat();

                    // The grade view stays hidden when the reply has no level.
                    if (!TextUtils.isEmpty(baseBean.getData().getLevel())) {
                        gradeView.setVisibility(View.VISIBLE);
                        gradeView.setGrade(true, baseBean.getData().getLevel());
                    }
                } else {
                    onStartFailed(baseBean.getMsg());
                }
            }
        }, "post", params, "game/Room/start");
    }

    private void onStartFailed(String msg) {
        // Traced from StartRetryTask: run 1 sets the count to 1, and a failure reposts it; run 2
        // sets 2 and reposts; run 3 sets 3, and a failure finishes the activity with the message.
        // That makes at most three start requests.
        if (startRetryCount >= 3) {
            finish();
            ToastUtils.show(getApplicationContext(), msg);
        } else mainHandler.postDelayed(startRetryTask, 3000);
    }

    /**
     * On a network failure only the loading dialog is dismissed, so the activity stays open. A "0"
     * reply also leaves the screen as it is and waits for the live-closed socket event.
     */
    private void closeRoom() {
        showLoadingDialog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                } else if ("1011".equals(baseBean.getCode())) {
                    showLiveClose();
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }
        }, "post", params, "game/Room/close");
    }

    private void showLiveClose() {
        Intent intent = new Intent(this, LiveCloseActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
        // Finishing this activity keeps back navigation from LiveCloseActivity from returning to
        // the ended live room.
        finish();
    }

    @Override
    public void onLiveClosed(LiveGameCloseSocketBean liveGameCloseBean) {
        showLiveClose();
    }

    @Override
    public void onSocketReady() {
        rejoinRoom();
    }

    private void rejoinRoom() {
        // Clearing joined makes the posted JoinRoomTask request a join again after each socket
        // reconnect.
        joined = false;
        if (joinRetryTask == null) joinRetryTask = new JoinRoomTask();
        // A retry still pending from before the reconnect is dropped, so only one chain runs.
        mainHandler.removeCallbacks(joinRetryTask);
        mainHandler.post(joinRetryTask);
    }

    /**
     * A failure or any code other than "0" or 1011 reposts joinRetryTask after 3 s, with no cap,
     * until a join succeeds or the room is closed.
     */
    private void joinRoom() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                mainHandler.postDelayed(joinRetryTask, 3000);
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<GameRoomInfo>>(){}.getType();
                BaseBean<GameRoomInfo> baseBean = gson.fromJson((String) data, type);
                if ("0".equals(baseBean.getCode())) {
                    joined = true;
                } else if ("1011".equals(baseBean.getCode())) {
                    showLiveClose();
                } else {
                    mainHandler.postDelayed(joinRetryTask, 3000);
                }
            }
        }, "post", params, "game/Room/join");
    }

    /**
     * The class is static and holds the pusher weakly, so this listener refers to neither the
     * activity nor the pusher strongly.
     */
    static class CallStateListener extends PhoneStateListener {

        WeakReference<TXLivePusher> weakPusher;

        public CallStateListener(TXLivePusher pusher) {
            weakPusher = new WeakReference<>(pusher);
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            TXLivePusher pusher = weakPusher.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null) {
                        pusher.resumePusher();
                    }
                    break;
                // The push is paused both while the phone rings and while a call is active, and it
                // resumes only when the call state returns to idle.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class StartRetryTask implements Runnable {
        @Override
        public void run() {
            // The count goes up before the check, so the fourth run and any later one make no
            // request even if the room was never created.
            startRetryCount++;
            if (!roomCreated && startRetryCount <= 3) {
                startRoom();
            }
        }
    }

    private class JoinRoomTask implements Runnable {
        @Override
        public void run() {
            // Skips the request when a join has already succeeded since the last rejoinRoom.
            if (!joined) joinRoom();
        }
    }
}
