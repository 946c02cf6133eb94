/*
 * Base screen for the app's activities: onCreate runs subclass hooks in a fixed order around
 * layout inflation and view binding. It then lays a shared overlay over the window's decor view
 * and registers with EventBus; the overlay holds a DanmakuView for scrolling broadcasts plus a tip
 * icon and text. Three main-thread subscribers feed that overlay, and each acts only while the
 * screen is in the foreground. Lifecycle overrides report page start and end to MobclickAgent and
 * forward to the onExtra* hooks, and one lazily created LoadingDialog is shared by the show and
 * dismiss methods.
 */
package com.welverex.sns.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welverex.sns.bean.LotteryBroadCast;
import com.welverex.sns.bean.SocketStatus;
import com.welverex.sns.bean.VideoCallBroadCast;
import com.welverex.sns.utils.ActivityHelper;
import com.welverex.sns.utils.BroadcastDisplayer;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    public String TAG = getClass().getSimpleName();
    private DanmakuView danmakuView;
    private BroadcastDisplayer danmakuDisplayer;
    private LoadingDialog loadingDialog;
    private View overlayView;
    private TextView tipsText;
    private ImageView tipsImage;
    /**
     * Gates only the two broadcast subscribers; the socket-status tips are shown whatever its
     * value, and subclasses change it through setBroadcastEnabled.
     */
    private boolean broadcastEnabled = true;

    public abstract int getLayoutId();

    //提供给子类去自定义binder的
    protected void initBeforeBind() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a subclass can act before the activity and its window are
        // set up; no views or bound fields exist yet.
        onPreCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityHelper.setup(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initBeforeBind();
        // Binding needs the layout from setContentView to be in place; initBeforeBind runs before
        // it, and initViews and initData run after, so they can use the bound fields.
        ButterKnife.bind(this);
        initViews();
        initData();
        initOverlay();
        // Registered last so any event delivered to the subscribers below finds danmakuDisplayer,
        // tipsText and tipsImage already created by initOverlay.
        EventBus.getDefault().register(this);
    }

    private void initOverlay() {
        // 初始化弹幕&toast
        if (overlayView == null) {
            overlayView = getLayoutInflater().inflate(com.welverex.sns.R.layout.base_layout, null);
            danmakuView = (DanmakuView) overlayView.findViewById(com.welverex.sns.R.id.danmakuView);
            danmakuDisplayer = new BroadcastDisplayer(this.getApplicationContext(), danmakuView);
            tipsText = (TextView) overlayView.findViewById(com.welverex.sns.R.id.tips_tv);
            tipsImage = (ImageView) overlayView.findViewById(com.welverex.sns.R.id.tips_img);
            ((ViewGroup) getWindow().getDecorView()).addView(overlayView);
        }
    }

    public void onPreCreate() {
    }

    @Override
    public void finish() {
        // Closes the loading dialog before the activity finishes, so a showing dialog is not left
        // on a finishing window.
        dismissLoadingDialog();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Nulling the released view makes the null check in onStop skip it afterward.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        onExtraDestroy();
    }

    public void onExtraDestroy() {
    }
    // umeng
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        onExtraPause();
    }

    public void onExtraPause() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears queued and shown items when the screen leaves view; the view itself is kept for
        // when the activity comes back.
        if (danmakuView != null) {
            //把弹幕view 暂停和隐藏
            danmakuView.removeAllDanmakus(true);
        }
        onExtraStop();
    }

    public void onExtraStop() {
    }
    // umeng
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        onExtraResume();
    }

    public void onExtraResume() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        onExtraStart();
    }

    public void onExtraStart() {
    }

    public void showLoadingDialog() {

        // Created on first use and then reused; the isShowing check below makes repeated calls
        // harmless.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(BaseActivity.this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 重置为默认配置, 使字体大小不随系统设置变化
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every getResources call, resetting the shared Resources configuration to
        // defaults before returning it.
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 接收视频连线消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVideCallBroadcast(VideoCallBroadCast broadCast) {
        // Events that arrive while the activity is not in the foreground are dropped, not held for
        // later.
        if (!ScreenUtils.isForeground(this)) {
            return;
        }
        if (broadcastEnabled) {
            danmakuDisplayer.showVideoCall(broadCast);
        }
    }

    /**
     * 接收抽奖消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLotteryBroadcast(LotteryBroadCast broadCast) {
        if (!ScreenUtils.isForeground(this)) {
            return;
        }
        if (broadcastEnabled) {
            danmakuDisplayer.showLottery(broadCast);
        }
    }

    public void setBroadcastEnabled(boolean broadcastEnabled) {
        this.broadcastEnabled = broadcastEnabled;
    }

    /**
     * 更新服务端连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateServiceStatus(SocketStatus socketStatus) {
        if (!ScreenUtils.isForeground(this)) {
            return;
        }
        // Only the status "1" counts as connected: it hides both tips and calls onSocketConnected;
        // any other value, null included, shows them.
        if ("1".equals(socketStatus.getStatus())) {
            tipsImage.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            onSocketConnected();
        } else {
            //service error
            tipsImage.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclass hook, run on the main thread for each connected status received while in the
     * foreground.
     */
    public void onSocketConnected() {}

}
