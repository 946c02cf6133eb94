package com.welverex.sns.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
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
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.adapter.AnchorEncounterAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;
import com.welverex.sns.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 邂逅-国内, 与国际 (EncounterFreignFrgment) 同布局, 请求不带 overseas_anchors
 */
public class EncounterChinaFragment extends BaseFragment {
    @BindView(R.id.encounter_freign_rv)
    RecyclerView encounterRv;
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

    private AnchorEncounterAdapter adapter;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler();
    private ConfirmDialog vipDialog;
    private String userType;
    private CountDownTimer countDownTimer;
    private boolean refreshEnabled;
    private RotateAnimation rotateAnimation;

    @Override
    protected View createContentView() {
        return View.inflate(getContext(), R.layout.encount_freign_frgment, null);
    }

    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        initRecyclerView();
        loadEncounterList();
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void onResume() {
        super.onResume();
        String isVip = SpUtils.getInstance().getString("isVip", "");
        //用户类型为1且不是会员
        boolean unVip = "1".equals(userType) && !"1".equals(isVip);
        unVipLayout.setVisibility(unVip ? View.VISIBLE : View.GONE);
        vipRefreshLayout.setVisibility(unVip ? View.GONE : View.VISIBLE);
    }

    private void initRecyclerView() {
        adapter = new AnchorEncounterAdapter();
        userType = SpUtils.getInstance().getString("userType", "1");
        adapter.setKeyword(userType);
        adapter.setNewData((List) null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EncounterBean.ListBean listBean = (EncounterBean.ListBean) adapter.getItem(position);
                Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
                intent.putExtra("toUid", listBean.getUid());
                startActivity(intent);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        encounterRv.setLayoutManager(layoutManager);
        encounterRv.addItemDecoration(new SpaceItemDecoration(DensityUtils.getInstance().dp2px(getActivity(), 8.0F), false));
        encounterRv.setAdapter(adapter);
        //滑到底部时非会员弹出开通会员弹框
        encounterRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && "1".equals(userType) && !"1".equals(SpUtils.getInstance().getString("isVip", ""))) {
                    showVipDialog();
                }
            }
        });
    }

    private void loadEncounterList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "10");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                loadingDialog.dismiss();
                clearAnimationsDelayed();
            }

            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                handleResponse((String) result);
                clearAnimationsDelayed();
            }
        }, "post", map, "api/user.Visitor/meet");
    }

    private void handleResponse(String response) {
        BaseBean<EncounterBean> responseBean = new Gson().fromJson(response, new TypeToken<BaseBean<EncounterBean>>() {
        }.getType());
        if (!"0".equals(responseBean.getCode())) {
            ToastUtils.show(getActivity(), responseBean.getMsg());
            return;
        }
        adapter.setNewData(responseBean.getData().getList());
        String meetTime = responseBean.getData().getMeetTime();
        if (!TextUtils.isEmpty(meetTime)) {
            int time = Integer.parseInt(meetTime);
            if (time != 0) {
                updateCountDownText(time * 1000L);
                startCountDown(time);
            } else {
                enableRefresh();
            }
        }
    }

    private void enableRefresh() {
        refreshEnabled = true;
        refreshCountDownTv.setVisibility(View.GONE);
        unVipRefreshImg.setImageResource(R.mipmap.encounter_refresh);
    }

    private void startCountDown(int time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        refreshEnabled = false;
        refreshCountDownTv.setVisibility(View.VISIBLE);
        unVipRefreshImg.setImageResource(R.mipmap.encounter_refresh_gray);
        countDownTimer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        int remainingTime = (int) (millisUntilFinished / 1000);
        refreshCountDownTv.setText(String.format("%02d:%02d", remainingTime / 60, remainingTime % 60));
    }

    //延时清除旋转动画
    private void clearAnimationsDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (unVipRefreshImg != null) {
                    unVipRefreshImg.clearAnimation();
                    vipRefreshImg.clearAnimation();
                }
            }
        }, 1000);
    }

    //非会员刷新
    @OnClick({R.id.unvip_refresh_img, R.id.unvip_refresh_tv})
    public void refreshByUnVip() {
        if (refreshEnabled) {
            unVipRefreshImg.startAnimation(rotateAnimation);
            loadEncounterList();
        } else {
            showVipDialog();
        }
    }

    //会员刷新
    @OnClick(R.id.vip_refresh_tv)
    public void refreshByVip() {
        vipRefreshImg.startAnimation(rotateAnimation);
        loadEncounterList();
    }

    @OnClick({R.id.open_vip, R.id.vip_tips_tv})
    public void openVip() {
        startActivity(new Intent(getActivity(), OpenVipActivity.class));
    }

    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(getActivity(), getString(R.string.vip_change_list_text), false);
            vipDialog.setConfirmText(getString(R.string.vip_privilege_text));
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), OpenVipActivity.class));
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
