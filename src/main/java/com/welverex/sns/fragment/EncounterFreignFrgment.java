/*
 * Shows a two-column grid of encounter profiles loaded from the server, and limits how often the
 * list can be refreshed using membership and a cooldown sent by the server. initData shows a
 * loading dialog, builds the list, posts the request and prepares one shared rotation animation.
 * The response fills the adapter and then either starts a countdown that keeps refresh disabled or
 * enables refresh at once. onResume picks which refresh bar to show from the stored user type and
 * VIP flag. Non-members who tap refresh too early, or who scroll to the end, get a dialog that
 * leads to the membership screen.
 */
package com.welverex.sns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.adapter.AnchorEncounterAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;
import com.welverex.sns.view.LoadingDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncounterFreignFrgment extends BaseFragment {
    private View rootView;
    @BindView(R.id.encounter_freign_rv)
    RecyclerView encounterFreignRv;
    Unbinder unbinder;
    private AnchorEncounterAdapter adapter;
    private LoadingDialog loadingDialog;
    private Handler handler;
    private ConfirmDialog vipDialog;

    @BindView(R.id.unvip_layout)
    RelativeLayout unVipLayout;
    @BindView(R.id.vip_refresh_layout)
    LinearLayout vipRefreshLayout;
    @BindView(R.id.unvip_refresh_img)
    ImageView unVipRefreshImg;
    @BindView(R.id.vip_refresh_img)
    ImageView vipRefreshImg;
    @BindView(R.id.refresh_count_down_tv)
    TextView refreshCountDownTv;

    @BindView(R.id.vip_tips_tv)
    TextView vipTipsTv;
    @BindView(R.id.unvip_refresh_tv)
    TextView unVipRefreshTv;
    @BindView(R.id.vip_refresh_tv)
    TextView vipRefreshTv;


    /**
     * Read from preferences in initRecyclerView, defaulting to "1"; a value of "1" together with
     * an isVip value other than "1" marks the user as a non-member in both onResume and the scroll
     * listener.
     */
    private String userType;
    /**
     * At most one timer is kept; startCountDown cancels the previous one before replacing it, and
     * onDestroyView cancels it and clears the field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remaining cooldown in seconds as sent by the server; handleResponse parses it with
     * Integer.parseInt, so a non-numeric value throws into its catch and leaves the refresh state
     * unchanged.
     */
    private String meetTime;

    /**
     * Starts false and becomes true only when the response reports zero cooldown or the countdown
     * finishes; only refreshByUnVip checks it, while refreshByVip ignores it.
     */
    private boolean refreshEnabled;
    /**
     * One instance is shared by both refresh icons; it is created in initData, so it exists before
     * any refresh click reaches startRotateAnimation.
     */
    private RotateAnimation rotateAnimation;
    @BindView(R.id.open_vip)
    TextView openVip;

    @Override
    protected View createContentView() {
        // Binds the @BindView fields and @OnClick handlers to this freshly inflated layout; the
        // Unbinder returned here is discarded, and the one onDestroyView uses comes from
        // onCreateView.
        rootView = View.inflate(getContext(), R.layout.encount_freign_frgment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void initData() {

        // The order matters: the dialog covers the request, and initRecyclerView must create the
        // adapter before loadEncounterList, because the response callback writes into it.
        showLoading();
        initRecyclerView();
        loadEncounterList();
        createRotateAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is chosen again on every resume, so a change to the stored VIP flag shows up
        // when the user comes back to this screen, for example from OpenVipActivity.
        String isVip = SpUtils.getInstance().getString("isVip", "");
        if ("1".equals(userType) && !"1".equals(isVip)) {
            //用户类型为1且不是会员
            unVipLayout.setVisibility(View.VISIBLE);
            vipRefreshLayout.setVisibility(View.GONE);
        } else {
            vipRefreshLayout.setVisibility(View.VISIBLE);
            unVipLayout.setVisibility(View.GONE);
        }
    }

    //初始化列表
    private void initRecyclerView() {
        adapter = new AnchorEncounterAdapter();
        // With nothing stored, the default "1" treats the user as type 1, so the non-member limits
        // apply unless isVip is "1".
        userType = SpUtils.getInstance().getString("userType", "1");
        adapter.setUserType(userType);
        // The grid starts empty and is filled only when handleResponse calls setNewData.
        adapter.setNewData((List) null);
        //设置监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked item's uid is passed to PersonalCenterActivity as the "toUid" extra.
                EncounterBean.ListBean listBean = (EncounterBean.ListBean) adapter.getItem(position);
                //跳转个人中心
                Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
                intent.putExtra("toUid", listBean.getUid());
                startActivity(intent);
            }
        });
        encounterFreignRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Item spacing is 6dp, converted to pixels for the current screen density.
        encounterFreignRv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.getInstance().dp2px(getActivity(), 6.0F), true));
        encounterFreignRv.setAdapter(adapter);

        //滑到底部
        encounterFreignRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // GridLayoutManager is a subclass of LinearLayoutManager, so this cast holds; the
            // manager is captured when the listener is built, which is why setLayoutManager has to
            // run first.
            LinearLayoutManager layoutManager = (LinearLayoutManager)encounterFreignRv.getLayoutManager();
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This triggers only once scrolling has settled with the last item fully visible;
                // for example, with 10 items it needs position 9 to be completely on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == (layoutManager.getItemCount() - 1)) {
                    //用户类型为1且不是会员时显示开通会员弹框
                    String isVip = SpUtils.getInstance().getString("isVip", "");
                    if ("1".equals(userType) && !"1".equals(isVip)) {
                        //显示弹框
                        showVipDialog();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    // 国际主播 "1"; 国内列表 (EncounterChinaFragment) 为 "0"
    protected String overseasAnchors() {
        // Protected so that a subclass can change the overseas_anchors value sent with every
        // request.
        return "1";
    }

    //网络请求
    private void loadEncounterList() {
        // Every call sends the same fixed parameters, and success replaces the whole list through
        // setNewData, so no paging state is kept between refreshes.
        Map<String, String> map = new HashMap();
        map.put("overseas_anchors", overseasAnchors());
        map.put("_request_id", "0");
        map.put("_rows", "10");
        // Both callbacks hide the loading dialog and schedule the icon animations to be cleared,
        // so a failed request still stops the spinner; only success touches the list.
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                hideLoading();
                clearAnimationsDelayed();

            }

            @Override
            public void onSuccess(Object result) {
                hideLoading();
                handleResponse(result);
                clearAnimationsDelayed();

            }
        }, "post", map, "api/user.Visitor/meet");
    }

    //处理响应
    private void handleResponse(Object response) {
        // A null result leaves the list and the refresh state as they are.
        if (response == null) {
            return;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseBean<EncounterBean>>() {
            }.getType();

            // The cast expects the callback to deliver the raw JSON string; a non-String result or
            // malformed JSON ends in the catch and is only logged.
            BaseBean<EncounterBean> responseBean = gson.fromJson((String) response, type);
            // Code "0" means success; any other code shows the server's message as a toast and
            // leaves the list unchanged.
            if ("0".equals(responseBean.getCode())) {
                List<EncounterBean.ListBean> beanList = responseBean.getData().getList();
                adapter.setNewData(beanList);

                meetTime = responseBean.getData().getMeetTime();
                if (!TextUtils.isEmpty(meetTime)) {
                    // For example, "125" gives min 2 and ss 5, so the label first reads "2:5"; the
                    // first tick then rewrites it with padding as "02:05" while the 125-second
                    // countdown runs.
                    int time = Integer.parseInt(meetTime);
                    if (time != 0) {
                        int min = time / 60;
                        int ss = time % 60;
                        refreshCountDownTv.setText(min + ":" + ss);
                        startCountDown(time);
                    } else {
                        //time=0 可以刷新
                        enableRefresh();
                    }
                }
            } else {
                ToastUtils.show(getActivity(), responseBean.getMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //可以刷新
    private void enableRefresh() {
        // Only the non-member icon and the countdown label change here; the member bar has no
        // disabled state.
        refreshEnabled = true;
        refreshCountDownTv.setVisibility(View.GONE);
        unVipRefreshImg.setImageResource(R.mipmap.encounter_refresh);
    }

    //禁用刷新
    private void disableRefresh() {
        refreshEnabled = false;
        // onTick calls this every second, so the disabled state is applied again throughout the
        // countdown, not only when it starts.
        refreshCountDownTv.setVisibility(View.VISIBLE);
        unVipRefreshImg.setImageResource(R.mipmap.encounter_refresh_gray);
    }

    //倒计时
    private void startCountDown(int time) {
        // Cancelling first means that, on a repeat refresh, two timers never update the same label
        // at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks come every 1000 ms across time seconds; onFinish is the only place that turns
        // refresh back on.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                disableRefresh();
                updateCountDownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                enableRefresh();
            }
        };
        countDownTimer.start();
    }

    private void updateCountDownText(long millisUntilFinished) {
        // Integer division truncates, so 65,400 ms becomes 65 s and shows "01:05", while a tick at
        // 64,990 ms shows "01:04".
        int remainingTime = (int) (millisUntilFinished / 1000);
        int min = remainingTime / 60;
        int ss = remainingTime % 60;
        String minStr = (min < 10) ? "0" + min : String.valueOf(min);
        String ssStr = (ss < 10) ? "0" + ss : String.valueOf(ss);
        if (minStr != null && ssStr != null) {
            refreshCountDownTv.setText(minStr + ":" + ssStr);
        }
    }

    public void showLoading() {
        // The dialog is created once and reused, and the isShowing check stops it from being shown
        // twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //延时清除旋转动画
    private void clearAnimationsDelayed() {
        // The Handler is created on first use and reused for every later delay.
        if (handler == null) {
            handler = new Handler();
        }

        // The one-second delay matches the length of one animation turn, so even a fast response
        // shows about one full spin; the null checks cover the case where the bound views were
        // cleared by unbind before the delay ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (unVipRefreshImg != null && unVipRefreshImg.getVisibility() == View.VISIBLE) {
                    unVipRefreshImg.clearAnimation();
                }
                if (vipRefreshImg != null && vipRefreshImg.getVisibility() == View.VISIBLE) {
                    vipRefreshImg.clearAnimation();
                }
            }
        }, 1000); // 延时 1 秒
    }

    //非会员刷新
    @OnClick({R.id.unvip_refresh_img, R.id.unvip_refresh_tv})
    public void refreshByUnVip() {
        // Non-members can refresh only after the cooldown ends; until then a tap shows the
        // membership dialog.
        if (refreshEnabled) {
            startRotateAnimation(unVipRefreshImg);
            loadEncounterList();
        } else {
            //弹出会员弹框
            showVipDialog();
        }
    }

    //会员刷新
    @OnClick(R.id.vip_refresh_tv)
    public void refreshByVip() {
        // Members refresh with no cooldown check; the server's meetTime still restarts the
        // countdown label when the response arrives.
        startRotateAnimation(vipRefreshImg);
        loadEncounterList();
    }

    //开通会员
    @OnClick({R.id.open_vip,R.id.vip_tips_tv})
    public void openVip() {
        startActivity(new Intent(getActivity(), OpenVipActivity.class));
    }


    private void startRotateAnimation(ImageView imageView) {
        // The animation repeats without end, so the icon keeps spinning until
        // clearAnimationsDelayed clears it after the response.
        imageView.startAnimation(rotateAnimation);
    }

    private void createRotateAnimation() {
        // 创建旋转动画
        rotateAnimation = new RotateAnimation(
                0,  // fromDegrees，起始角度
                360, // toDegrees，目标角度（顺时针旋转360度）
                Animation.RELATIVE_TO_SELF, // pivotXType，旋转中心点X坐标类型
                0.5f,                      // pivotXValue，旋转中心点X坐标（默认是中心）
                Animation.RELATIVE_TO_SELF, // pivotYType，旋转中心点Y坐标类型
                0.5f                       // pivotYValue，旋转中心点Y坐标（默认是中心）
        );
        // 设置动画时长（毫秒）
        rotateAnimation.setDuration(1000);
        // 设置动画重复模式
        rotateAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
        rotateAnimation.setRepeatMode(Animation.RESTART);    // 每次结束后重新开始
        // 动画结束后不保持最后状态
        rotateAnimation.setFillAfter(false);
    }

    //显示会员弹框
    private void showVipDialog() {
        // The dialog is built once; its confirm button opens OpenVipActivity and then dismisses
        // the dialog.
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(getActivity(), "会员即可享受随时更换列表", false);
            vipDialog.setConfirmText("了解会员特权");
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OpenVipActivity.class);
                    startActivity(intent);
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Keeps this Unbinder so that onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound view fields to null, which is why the delayed runnable checks
        // them; the timer is cancelled as well, so its callbacks do not touch views after
        // destruction.
        unbinder.unbind();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
