/*
 * Shows a two-column grid of users from api/user.Visitor/meet and lets the user refresh it under a
 * cool-down set by the server. Each successful reply replaces the list and may carry meetTime in
 * seconds. A non-zero value locks the non-VIP refresh and starts a CountDownTimer that shows mm:ss
 * and unlocks it on finish, while zero unlocks it at once. onResume shows the gated bar to
 * userType "1" without a stored VIP flag and the ungated VIP bar to everyone else. A tapped
 * refresh icon spins until one second after its request ends.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.AnchorEncounterAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 遇见
 */

public class EncounterListActivity extends BaseActivity {


    @BindView(R.id.encounter_rv)
    RecyclerView rvEncounter;

    @BindView(R.id.refresh_count_down_tv)
    TextView tvRefreshCountDown;

    @BindView(R.id.title_tv)
    TextView tvTitle;

    @BindView(R.id.back_img)
    ImageView imgBack;

    @BindView(R.id.vip_refresh_img)
    ImageView imgVipRefresh;

    @BindView(R.id.vip_refresh_tv)
    TextView tvVipRefresh;

    @BindView(R.id.vip_refresh_layout)
    LinearLayout llVipRefresh;

    @BindView(R.id.unvip_layout)
    RelativeLayout rlUnVipLayout;

    @BindView(R.id.unvip_refresh_img)
    ImageView imgUnVipRefresh;

    @BindView(R.id.unvip_refresh_tv)
    TextView tvUnVipRefresh;

    @BindView(R.id.open_vip)
    TextView tvOpenVip;

    /**
     * Created on the first locked tap and reused, so later taps show the same dialog instance.
     */
    private ConfirmDialog vipDialog;

    private AnchorEncounterAdapter adapter;

    /**
     * Read once in initViews and compared in onResume, so a stored change made while this screen
     * lives is not seen until the activity is recreated.
     */
    private String userType;

    //刷新倒计时
    private String meetTime;

    //是否启用立即刷新
    private boolean refreshEnabled;

    /**
     * The running cool-down. startCountDown cancels it before replacing it, and onDestroy cancels
     * it so its callbacks stop touching views.
     */
    private CountDownTimer refreshTimer;
    /**
     * One shared animation, built in initViews and started on whichever refresh icon was tapped.
     */
    private RotateAnimation refreshAnimation;
    private Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.encounter_list_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(getString(R.string.recommend_title_text));

        adapter = new AnchorEncounterAdapter();
        // With no stored value the user counts as type "1", the type that onResume gates behind
        // VIP.
        userType = SpUtils.getInstance().getString("userType", "1");

        adapter.setUserType(userType);
        adapter.setNewData((List<EncounterBean.ListBean>) null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EncounterBean.ListBean listBean = (EncounterBean.ListBean) adapter.getItem(position);
                Intent intent = new Intent(EncounterListActivity.this, PersonalCenterActivity.class);
                intent.putExtra("toUid", listBean.getUid());
                startActivity(intent);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvEncounter.setLayoutManager(layoutManager);
        // 6dp is converted to pixels for this screen's density, and the first argument matches the
        // grid's two columns.
        rvEncounter.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.getInstance().dp2px(this, 6.0F), true));
        rvEncounter.setAdapter(adapter);
        initRefreshAnimation();
    }


    private void showVipDialog() {
        if (vipDialog == null) {
            String message = getString(R.string.vip_change_list_text);
            vipDialog = new ConfirmDialog(this, message, false);
            vipDialog.setConfirmText(getString(R.string.vip_privilege_text));
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EncounterListActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from OpenVipActivity with a changed stored isVip
        // swaps the bars. Example: userType "1" with isVip "" shows the gated bar, while userType
        // "2" shows the VIP bar whatever isVip holds.
        String isVip = SpUtils.getInstance().getString("isVip", "");
        if ("1".equals(userType) && !"1".equals(isVip)) {
            rlUnVipLayout.setVisibility(View.VISIBLE);
            llVipRefresh.setVisibility(View.GONE);
        } else {
            llVipRefresh.setVisibility(View.VISIBLE);
            rlUnVipLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void initData() {
        super.initData();
        // Both callbacks of requestEncounters dismiss this dialog, so it clears on success and
        // failure alike.
        showLoadingDialog();
        requestEncounters();
    }


    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick({R.id.unvip_refresh_img, R.id.unvip_refresh_tv})
    public void refreshByUnVip() {
        // refreshEnabled starts false and is set only by a reply whose meetTime is 0 or by a
        // finished countdown, so a tap before then opens the VIP dialog instead.
        if (refreshEnabled) {
            startRotate(imgUnVipRefresh);
            requestEncounters();
        } else {
            showVipDialog();
        }
    }

    @OnClick(R.id.vip_refresh_tv)
    public void refreshByVip() {
        // This path has no cool-down check, so each tap sends a new request.
        startRotate(imgVipRefresh);
        requestEncounters();
    }


    private void initRefreshAnimation() {
        // One full turn about the icon's centre per 1000 ms, restarting until cleared. Without
        // fill-after, the icon returns to its resting angle when cleared.
        refreshAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(RotateAnimation.INFINITE);
        refreshAnimation.setRepeatMode(RotateAnimation.RESTART);
        refreshAnimation.setFillAfter(false);
    }

    private void startRotate(ImageView view) {
        view.startAnimation(refreshAnimation);
    }

    @OnClick({R.id.open_vip, R.id.vip_tips_tv})
    public void openVip() {
        startActivity(new Intent(this, OpenVipActivity.class));
    }

    //遇见：
    private void requestEncounters() {
        HashMap<String, String> params = new HashMap<>();
        // Always the first page of 10 rows, and the reply replaces the list through setNewData
        // rather than appending.
        params.put("_request_id", "0");
        params.put("_rows", "10");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // parseEncounterList catches its own exceptions, so the spin stop and the dialog
                // dismissal after it still run on a bad reply.
                parseEncounterList(result);
                clearRefreshAnimation();
                dismissLoadingDialog();
            }

            @Override
            public void onFail(Object error) {
                dismissLoadingDialog();
                clearRefreshAnimation();
            }
        }, "post", params, "api/user.Visitor/meet");
    }

    private void clearRefreshAnimation() {
        if (handler == null)
            handler = new Handler();
        // The stop waits 1000 ms, one full turn, so a quick reply still shows the spin. Both icons
        // are cleared because either bar may have started it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgUnVipRefresh.clearAnimation();
                imgVipRefresh.clearAnimation();
            }
        }, 1000);
    }

    private void parseEncounterList(Object result) {
        if (result != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<EncounterBean>>() {
                }.getType();
                BaseBean<EncounterBean> responseBean = gson.fromJson((String) result, type);
                // Code "0" means success. Any other code shows the server's msg and keeps the old
                // list and timer state.
                if ("0".equals(responseBean.getCode())) {
                    List<EncounterBean.ListBean> list = responseBean.getData().getList();
                    adapter.setNewData(list);
                    meetTime = responseBean.getData().getMeetTime();
                    // meetTime holds the remaining cool-down in seconds as text. Null or empty
                    // leaves refreshEnabled and the countdown as they were.
                    if (!TextUtils.isEmpty(meetTime)) {
                        //剩余秒数不为0时显示倒计时，否则允许立即刷新
                        int time = Integer.parseInt(meetTime);
                        if (time != 0) {
                            showCountDown();
                            int minute = time / 60;
                            int second = time % 60;
                            // Example: 125 seconds gives 2 and 5, shown as "2:5" until the timer's
                            // first tick rewrites it as "02:05".
                            tvRefreshCountDown.setText(minute + ":" + second);
                            startCountDown(time);
                        } else
                            enableRefresh();
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), responseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the flag that refreshByUnVip checks, hides the countdown and swaps in the active icon.
     */
    private void enableRefresh() {
        refreshEnabled = true;
        tvRefreshCountDown.setVisibility(View.GONE);
        imgUnVipRefresh.setImageResource(R.mipmap.encounter_refresh);
    }

    /**
     * The reverse of enableRefresh: it locks refresh, shows the countdown and greys the non-VIP
     * icon.
     */
    private void showCountDown() {
        refreshEnabled = false;
        tvRefreshCountDown.setVisibility(View.VISIBLE);
        imgUnVipRefresh.setImageResource(R.mipmap.encounter_refresh_gray);
    }

    //开始倒计时
    private void startCountDown(int seconds) {
        // Cancelling first keeps a second reply from leaving two timers writing to the same text
        // view.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // seconds * 1000 is computed in int, so values above 2,147,483 seconds wrap before
        // widening to long. Ticks come every 1000 ms, and onFinish unlocks refresh.
        refreshTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);

            }

            @Override
            public void onFinish() {
                enableRefresh();
            }
        };
        refreshTimer.start();
    }

    private void updateCountDownText(long millisUntilFinished) {
        // Integer division drops leftover milliseconds, so 61,999 ms shows "01:01". Padding only
        // adds a zero below 10, so 125 minutes shows "125:00".
        int totalSecond = (int) (millisUntilFinished / 1000);
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        String minuteStr;
        String secondStr;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = String.valueOf(second);
        }
        tvRefreshCountDown.setText(minuteStr + ":" + secondStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops onTick and onFinish from updating this activity's views after it is
            // destroyed, and any exception from it is ignored.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {

        }
    }
}
