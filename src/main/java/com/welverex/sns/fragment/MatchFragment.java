/*
 * Runs a matching screen whose behavior depends on two stored flags: the user type and whether the
 * user is marked as an oversea anchor. initArgs reads both flags and the match prices, and
 * initViews and initData both branch on those values. initViews sets up the labels, the wave, a
 * looping pulse animation and the message badge. initData loads avatar walls, tips, a match count
 * and notices from the server. Tapping the match image asks for video-call permission, then posts
 * a match request for the currently selected region. The reply either opens MatchingActivity or
 * shows one of three dialogs, each built on first use and reused afterwards. EventBus pushes later
 * match-count updates to this fragment while it is registered, between onCreate and onDestroy.
 */
package com.welverex.sns.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.activity.ChargeActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.MatchingActivity;
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.SearchActivity;
import com.welverex.sns.activity.SystemMessageActivity;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.ApplyMatchResultBean;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MatchCountBean;
import com.welverex.sns.bean.MatchTipsList;
import com.welverex.sns.bean.MatchUserBean;
import com.welverex.sns.bean.NoticeBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.AppConfigManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.EarnCoinLauncher;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;
import com.welverex.sns.view.MatchLayout;
import com.welverex.sns.view.NoticeViewFlipperLayout;
import com.welverex.sns.view.WaveView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MatchFragment extends BaseFragment {
    @BindView(R.id.wave_view)
    WaveView waveView;
    @BindView(R.id.video_img)
    ImageView imgVideoMatch;
    @BindView(R.id.match_img)
    ImageView imgMatch;
    @BindView(R.id.match_ll)
    LinearLayout llMatch;
    @BindView(R.id.match_text)
    ImageView imgMatchText;
    @BindView(R.id.tv_match_message_icon)
    ImageView ivMessage;
    @BindView(R.id.view_fillper_layout)
    NoticeViewFlipperLayout viewFlipperLayout;
    @BindView(R.id.match_layout)
    MatchLayout matchLayout;
    @BindView(R.id.match_rg)
    RadioGroup rgMatch;

    /**
     * Cast from the host in onCreate, so the fragment only works inside MainActivity; applyMatch
     * uses its loading-dialog methods.
     */
    private MainActivity activity;
    /**
     * Recomputed from each successful match reply and passed to MatchingActivity as "canCancel".
     */
    private boolean canCancel;
    /**
     * Set to 0 by the permission callback before every applyMatch. It is sent as room_type, and
     * any nonzero value would be forwarded to MatchingActivity as 1.
     */
    private int roomType;
    /**
     * Read from the cached "coinNum" preference only when a match reply carries code 1004.
     * Double.intValue truncates the value, so "55.9" becomes 55.
     */
    private int coinNum;

    @BindView(R.id.match_num_tv)
    TextView tvMatchNum;
    @BindView(R.id.match_price_tv)
    TextView tvMatchPrice;
    @BindView(R.id.match_vip_price_tv)
    TextView tvVipMatchPrice;

    private PermissionChecker permissionChecker;
    private View rootView;

    /**
     * The sequence restarts itself from onAnimationEnd for as long as this field is non-null, so
     * it loops until onDestroy clears it.
     */
    private AnimatorSet pulseAnimator;

    /**
     * Last shown match count. updateMatchCount compares against it to skip repeated values.
     */
    private String matchNum;
    /**
     * Prices are kept as strings because they are only inserted into the per-minute format
     * resources. The region choice decides whether the internal or the foreign pair is shown.
     */
    private String internalMatchPrice;
    private String internalVipPrice;
    private String foreignMatchPrice;
    private String foreignVipPrice;
    private String userType;
    private String overseaAnchorFlag;

    /**
     * Tips from loadMatchCount's sibling loadMatchTips, handed to matchLayout once fetched.
     */
    private List<String> tipsList;

    /**
     * Each dialog is created on its first show and then reused, so anything decided at creation
     * (message, buttons) stays fixed.
     */
    private ConfirmDialog vipDialog;
    private ConfirmDialog goldLackDialog;
    private ConfirmDialog gameChargeDialog;

    /**
     * When unset, the confirm button of the game-charge dialog does nothing and the dialog stays
     * open.
     */
    private GameChargeListener gameChargeListener;
    /**
     * Created in initViews, so setBadgeCount depends on initViews having run first.
     */
    private Badge badgeView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any host other than MainActivity.
        activity = (MainActivity) getActivity();
        permissionChecker = new PermissionChecker(activity);
        // Registration is paired with unregister in onDestroy, so updateMatchCount receives events
        // only during the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        // When nothing is stored, userType falls back to "1", and overseaAnchorFlag falls back to
        // a value that never equals "1".
        userType = SpUtils.getInstance().getString("userType", "1");
        overseaAnchorFlag = SpUtils.getInstance().getString("isOverseaAnchor", "");

        // Config defaults are 150/100 coins for internal matches and 300/200 for foreign matches,
        // as normal/VIP pairs.
        internalMatchPrice =  ConfigManager.getInstance().getString("internalVideoMatchCoin", "150");
        internalVipPrice =  ConfigManager.getInstance().getString("internalVideoVipMatchCoin", "100");

        foreignMatchPrice = ConfigManager.getInstance().getString("foreignVideoMatchCoin", "300");
        foreignVipPrice = ConfigManager.getInstance().getString("foreignVideoVipMatchCoin", "200");

        // Starts on the internal region, which agrees with the wave color set in initViews. It is
        // sent as overseas_anchors in applyMatch.
        region = "0";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the looping pulse and drops the reference, so later end callbacks find null and
        // stop restarting it.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // matchLayout may be unbound here, hence the null check before releasing it.
        if (matchLayout != null) {
            matchLayout.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the wave and match layout animate only while the fragment is
        // resumed.
        startAnimation();
    }

    public void startAnimation() {
        // Uses bound views directly, so outside callers must only invoke it after the view has
        // been created.
        matchLayout.start();
        waveView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    public void stopAnimation() {
        waveView.stop();
        matchLayout.stop();
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent, and the same root is kept for the fragment.
        rootView = View.inflate(getActivity(), R.layout.match_fragment, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();
        // For userType "1", both the match image and its text image are shown, and the VIP price
        // is underlined. For other types, the text image is hidden and the live match-count label
        // is shown instead.
        if("1".equals(userType)){
            imgMatch.setVisibility(View.VISIBLE);
            imgMatchText.setVisibility(View.VISIBLE);
            // Paint.setFlags replaces every flag rather than adding one, which is why
            // anti-aliasing is switched back on right after.
            tvVipMatchPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); // 下划线
            tvVipMatchPrice.getPaint().setAntiAlias(true);
        }else{
            imgMatchText.setVisibility(View.GONE);
            tvMatchNum.setVisibility(View.VISIBLE);
            imgMatch.setVisibility(View.VISIBLE);
        }
        // An oversea-anchor flag of "1" always shows the foreign prices. Otherwise the internal
        // prices are set, and for userType "1" with charging hidden, both labels become INVISIBLE
        // but still keep their space and text.
        if("1".equals(overseaAnchorFlag)){
            tvMatchPrice.setText(getString(R.string.video_match_coin_per_minute, foreignMatchPrice));
            tvVipMatchPrice.setText(getString(R.string.video_vip_match_coin_per_minute, foreignVipPrice));
        }else{
            if ("1".equals(userType)) {
                if (AppConfigManager.isChargeHidden()){
                    tvMatchPrice.setVisibility(View.INVISIBLE);
                    tvVipMatchPrice.setVisibility(View.INVISIBLE);
                }
            }
            tvMatchPrice.setText(getString(R.string.video_match_coin_per_minute, internalMatchPrice));
            tvVipMatchPrice.setText(getString(R.string.video_vip_match_coin_per_minute, internalVipPrice));
        }

        // After this point, only the radio group changes region and the price labels.
        rgMatch.setOnCheckedChangeListener(regionCheckListener);

        waveView.setDuration(4000);
        // The maximum radius is the screen width minus 172 dp. For example, a 1080 px wide screen
        // at density 3 gives 1080 - 516 = 564 px.
        waveView.setMaxRadius(ScreenUtils.getScreenWidth(getActivity()) - DensityUtils.getInstance().dp2px(getActivity(), 172));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#FF73D3FF"));
        waveView.setInterpolator(new DecelerateInterpolator());

        // Scales the match image from 80% to full size.
        ValueAnimator growAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                imgVideoMatch.setScaleType(ImageView.ScaleType.CENTER);
                imgVideoMatch.setScaleX(value);
                imgVideoMatch.setScaleY(value);
            }
        });

        // Rotation keyframes go 0, 10, -10, 0 degrees. With repeat count 5 in REVERSE mode, the
        // shake plays 6 times, with every second pass running backwards.
        ValueAnimator shakeAnimator = ValueAnimator.ofFloat(0f, 10f, -10f, 0.0f);
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                imgVideoMatch.setScaleType(ImageView.ScaleType.CENTER);
                imgVideoMatch.setRotation(value);
            }
        });
        shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeAnimator.setRepeatCount(5);

        // Returns the scale to 0.8, the same value the grow step starts from, so consecutive loops
        // join without a jump.
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1.0f, 0.8f);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                imgVideoMatch.setScaleType(ImageView.ScaleType.CENTER);
                imgVideoMatch.setScaleX(value);
                imgVideoMatch.setScaleY(value);
            }
        });

        pulseAnimator = new AnimatorSet();
        // One loop is grow, then six shakes, then shrink, played in that order.
        pulseAnimator.playSequentially(growAnimator, shakeAnimator, shrinkAnimator);
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback makes the sequence loop. The null check stops
                // it once onDestroy has cleared the field.
                if (pulseAnimator != null) {
                    pulseAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The start delay applies on every start, including each restart, so loops are separated
        // by a 400 ms pause.
        pulseAnimator.setStartDelay(400);
        pulseAnimator.start();
        //消息数角标显示
        badgeView = new QBadgeView(activity).bindTarget(ivMessage)
                .setBadgePadding(3, true)
                .setGravityOffset(8, 3, true)
                .setBadgeTextSize(10, true)
                .setShowShadow(false)
                .setBadgeBackgroundColor(Color.parseColor("#FF3523"));
        // The badge stays hidden until setBadgeCount receives a positive number.
        badgeView.hide(false);
    }

    @Override
    protected void initData() {
        // Users of type "1" load both avatar walls and the tips for matchLayout. Other users load
        // only the match count. Every user loads the notices.
        if ("1".equals(userType)) {
            loadDomesticUsers();
            loadOverseasUsers();
            loadMatchTips();
        } else {
            loadMatchCount();
        }

        loadNotice();
    }

    @OnClick(R.id.contact_message)
    public void contactMessageHint() {
        // Opens the system message screen with an explicit intent.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SystemMessageActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.match_img, R.id.match_text})
    public void onVideoClick() {
        verifyAndApplyMatch();
    }

    /**
     * The match request is sent only after the video-call permission is granted. A denial does
     * nothing.
     */
    private void verifyAndApplyMatch() {
        permissionChecker.requestVideoCallPermission(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                //申请直播匹配接口
                roomType = 0;
                applyMatch();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @OnClick(R.id.search)
    public void search() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Requests the first 20 notices of category 0. If the reply code is "0" but the list is empty,
     * the flipper is hidden. Otherwise it gets the notices plus whether can_off equals "1". A
     * failure or non-"0" code leaves the flipper unchanged.
     */
    private void loadNotice() {
        Map<String, Object> params = new HashMap<>();
        params.put("cate", "0");
        params.put("_request_id", "0");
        params.put("_rows", 20);

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<NoticeBean>>() {
                }.getType();
                BaseBean<NoticeBean> bean = gson.fromJson((String) o, type);
                NoticeBean datas = bean.getData();
                String code = bean.getCode();
                if ("0".equals(code) && datas != null) {
                    List<NoticeBean.ItemBean> noticeBeans = datas.getList();
                    String canOff = datas.getCan_off();
                    if (noticeBeans == null || noticeBeans.isEmpty()) {
                        viewFlipperLayout.setVisibility(View.GONE);
                    } else {
                        viewFlipperLayout.setNotices(noticeBeans, "1".equals(canOff));
                        viewFlipperLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Home.notice/lists");
    }

    /**
     * 获取国内主播头像墙
     */
    private List<MatchUserBean> domesticMatchUsers = new ArrayList<>();
    /**
     * Each successful load replaces the list wholesale rather than appending to it.
     */
    private List<MatchUserBean> overseasMatchUsers = new ArrayList<>();

    /**
     * 选择国内主播或时国外主播
     */
    private RadioGroup.OnCheckedChangeListener regionCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch resets matchLayout, switches its type, recolors the wave, swaps the
            // price labels and sets region. Unlike initViews, the labels here follow only the
            // selected region, not overseaAnchorFlag.
            switch (checkedId) {
                case R.id.rb_china:
                    region = "0";
                    matchLayout.reset();
                    matchLayout.setType(0);
                    waveView.setColor(Color.parseColor("#FF73D3FF"));
                    tvMatchPrice.setText(getString(R.string.video_match_coin_per_minute,internalMatchPrice));
                    tvVipMatchPrice.setText(getString(R.string.video_vip_match_coin_per_minute, internalVipPrice));
                    break;
                case R.id.rb_foreign:
                    region = "1";
                    matchLayout.reset();
                    matchLayout.setType(1);
                    waveView.setColor(Color.parseColor("#8095ff"));
                    tvMatchPrice.setText(getString(R.string.video_match_coin_per_minute, foreignMatchPrice));
                    tvVipMatchPrice.setText(getString(R.string.video_vip_match_coin_per_minute, foreignVipPrice));
                default:
                    break;
            }
        }
    };

    /**
     * Fetches 20 internal avatars (type 0) and passes them to matchLayout only on reply code "0".
     * Failures are ignored.
     */
    private void loadDomesticUsers() {
        Map<String, Object> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("type", 0);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<MatchUserBean>>() {
                }.getType();
                BaseListBean<MatchUserBean> bean = gson.fromJson((String) o, type);
                String code = bean.getCode();
                if ("0".equals(code)) {
                    domesticMatchUsers = bean.getData().getList();
                    matchLayout.setInternalUsers(domesticMatchUsers);
                }

            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Home.Avatar/lists");
    }

    /**
     * Fetches the match count for room type 0. A non-empty value is shown and also cached in
     * matchNum for later comparison in updateMatchCount.
     */
    private void loadMatchCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("room_type", "0");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MatchCountBean>>() {
                }.getType();
                BaseBean<MatchCountBean> bean = gson.fromJson((String) o, type);
                String code = bean.getCode();
                if ("0".equals(code)) {
                    matchNum = bean.getData().getMatch_num();
                    if (!TextUtils.isEmpty(matchNum)) {
                        tvMatchNum.setText(getString(R.string.current_match_num,matchNum));
                    }

                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Room.Live/matchCount");
    }


    /**
     * Same request as loadDomesticUsers except type 1, with the result going to the foreign avatar
     * wall.
     */
    private void loadOverseasUsers() {
        Map<String, Object> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("type", 1);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<MatchUserBean>>() {
                }.getType();
                BaseListBean<MatchUserBean> bean = gson.fromJson((String) o, type);
                String code = bean.getCode();
                if ("0".equals(code)) {
                    overseasMatchUsers = bean.getData().getList();
                    matchLayout.setForeignUsers(overseasMatchUsers);
                }

            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Home.Avatar/lists");
    }

    /**
     * Sends no parameters. On reply code "0", the tips are stored and handed to matchLayout.
     */
    private void loadMatchTips() {
        Map<String, Object> params = new HashMap<>();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MatchTipsList>>() {
                }.getType();
                BaseBean<MatchTipsList> bean = gson.fromJson((String) o, type);
                String code = bean.getCode();
                if ("0".equals(code)) {
                    tipsList = bean.getData().getTips();
                    matchLayout.setTipsList(tipsList);
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Home.avatar/tips");
    }

    /**
     * "0" selects internal anchors and "1" selects foreign ones. Both the radio listener and
     * applyMatch read this shared value.
     */
    private String region;

    private void applyMatch() {
        // The loading dialog is dismissed in both onSuccess and onFail, so every reply closes it.
        activity.showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("room_type", String.valueOf(roomType));
        params.put("overseas_anchors", region);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                activity.dismissLoadingDialog();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ApplyMatchResultBean>>() {
                }.getType();
                BaseBean<ApplyMatchResultBean> bean = gson.fromJson((String) o, type);
                String code = bean.getCode();
                // Code "0" opens MatchingActivity with the room type, region and cancel flag.
                if ("0".equals(code)) {
                    Intent intent = new Intent(getActivity(), MatchingActivity.class);
                    if (roomType == 0) {
                        intent.putExtra("roomType", 0);
                    } else {
                        intent.putExtra("roomType", 1);
                    }

                    // canCancel is true only when can_cancel equals "1". If the reply has no data,
                    // the value from the previous match is kept.
                    if (bean.getData() != null)
                        canCancel = "1".equals(bean.getData().getCan_cancel());
                    intent.putExtra("isOverseaAnchor", region);
                    intent.putExtra("canCancel", canCancel);
                    startActivity(intent);
                } else if ("1004".equals(code)) {
                    coinNum = Double.valueOf(SpUtils.getInstance().getString("coinNum", "")).intValue();
                    // Only balances from 11 to 99 get the game-charge dialog. For example, 50
                    // leads there, while 10 or 150 get the gold-lack dialog.
                    if (coinNum > 10 && coinNum < 100) {
                        //金币<100大于10 可去游戏中心赚取金币
                        showGameChargeDialog();
                    } else {
                        showGoldLackDialog();
                    }
                } else if ("1010".equals(code)) {
                    // Code 1010 shows the server's message in the VIP dialog. Any other code is
                    // shown as a toast.
                    showVipDialog(bean.getMsg());
                } else {
                    ToastUtils.show(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object o) {
                activity.dismissLoadingDialog();
            }
        }, "post", params, "api/Room.Live/applyMatch");
    }

    /**
     * The confirm button hands control to the host through GameChargeListener. The cancel button
     * opens ChargeActivity.
     */
    private void showGameChargeDialog() {
        if (gameChargeDialog == null) {

            String message = getString(R.string.charge_to_play_game);
            gameChargeDialog = new ConfirmDialog(getActivity(), message, true);
            gameChargeDialog.setConfirmText(getString(R.string.to_get_game));
            gameChargeDialog.setCancelText(getString(R.string.to_charge));
            gameChargeDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameChargeListener != null) {
                        gameChargeListener.onConfirm();
                        gameChargeDialog.dismiss();
                    }
                }
            });
            gameChargeDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChargeActivity.class);
                    startActivity(intent);
                    gameChargeDialog.dismiss();
                }
            });
        }
        gameChargeDialog.show();
    }

    /**
     * Whether charging is hidden is checked only when the dialog is first built. If it is hidden,
     * the only button launches EarnCoinLauncher. Otherwise, confirm opens ChargeActivity and
     * cancel launches EarnCoinLauncher.
     */
    private void showGoldLackDialog() {
        if (goldLackDialog == null) {
            String message = getString(R.string.charge_tips_by_gold_lack);
            if (AppConfigManager.isChargeHidden()) {
                goldLackDialog = new ConfirmDialog(getActivity(), message, false);
                goldLackDialog.setConfirmText(getString(R.string.to_get_money));
                goldLackDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EarnCoinLauncher earnCoinLauncher = new EarnCoinLauncher(getActivity());
                        earnCoinLauncher.launch();
                        goldLackDialog.dismiss();
                    }
                });
            } else {
                goldLackDialog = new ConfirmDialog(getActivity(), message, true);
                goldLackDialog.setConfirmText(getString(R.string.to_charge));
                goldLackDialog.setCancelText(getString(R.string.to_get_money));
                goldLackDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChargeActivity.class);
                        startActivity(intent);
                        goldLackDialog.dismiss();
                    }
                });
                goldLackDialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EarnCoinLauncher earnCoinLauncher = new EarnCoinLauncher(getActivity());
                        earnCoinLauncher.launch();
                        goldLackDialog.dismiss();
                    }
                });
            }

        }
        goldLackDialog.show();

    }

    /**
     * Because the dialog is reused, only the message from the first 1010 reply is ever shown.
     */
    private void showVipDialog(String msg) {
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(getActivity(), msg, true);
            vipDialog.setConfirmText("去开通");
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

    /**
     * Delivered on the main thread. The label is updated only for a non-empty count that differs
     * from the one last shown. For example, 12 followed by 12 updates once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMatchCount(MatchCountBean matchCount) {
        String newMatchNum = matchCount.getMatch_num();
        if(!TextUtils.isEmpty(newMatchNum) && !newMatchNum.equals(matchNum)) {
            tvMatchNum.setText(getString(R.string.current_match_num,newMatchNum));
            matchNum = newMatchNum;
        }
    }

    /**
     * 设置当前角标:本方法不能在子线程中调用
     *
     * @param num：代表徽挂的数字（大于99则已99+显示）
     */
    public void setBadgeCount(int num) {
        // For example, 120 shows "99+", 5 shows "5", and 0 or any negative number hides the badge.
        if (num > 99) {
            badgeView.setBadgeText("99+");
        } else if (num > 0) {
            badgeView.setBadgeText(String.valueOf(num));
        } else {
            badgeView.hide(false);
        }
    }

    /**
     * The host sets this listener to handle the game-charge dialog's confirm button.
     */
    public void setGameChargeListener(GameChargeListener gameChargeListener) {
        this.gameChargeListener = gameChargeListener;
    }

    /**
     * Called when the user picks the game option in the game-charge dialog, before that dialog is
     * dismissed.
     */
    public interface GameChargeListener {
        public void onConfirm();
    }

    @OnClick(R.id.vip_img)
    public void onViewClicked() {
        // Opens the VIP page directly, without any permission or balance check.
        startActivity(new Intent(getActivity(), OpenVipActivity.class));
    }
}
