/*
 * Sells VIP packages. initData reads payType, creates the PayHelper and loads the recharge-record
 * ticker and the notices once. onResume reloads the package list every time the screen is shown,
 * which refreshes VIP status, expiry text, packages, privileges, note and referer. Tapping a
 * package makes it the only selected one, stores its id and price, then opens one of two pay
 * paths. With payType "1" it shows the native dialog, whose WeChat or Alipay choice leads to a
 * rechargeVip request and PayHelper.startPay; otherwise it opens a web-page dialog on the recharge
 * URL. onDestroy dismisses whichever dialog is still showing.
 */
package com.welverex.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.PackageAdapter;
import com.welverex.sns.adapter.PrivilegeAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AliPayResultBean;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.ChargeNoticeBean;
import com.welverex.sns.bean.NoticeBean;
import com.welverex.sns.bean.VIPPackageBean;
import com.welverex.sns.bean.WeChatPayResultBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.ApiClient;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.PayHelper;
import com.welverex.sns.utils.PayMoneyUtil;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.MyViewFlipper;
import com.welverex.sns.view.NativePayDialog;
import com.welverex.sns.view.NoticeViewFlipperLayout;
import com.welverex.sns.view.WebViewPayDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 开通会员
 */
public class OpenVipActivity extends BaseActivity {
    @BindView(R.id.view_flipper)
    MyViewFlipper viewFlipper;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.nick_name_tv)
    TextView tvNickName;
    @BindView(R.id.vip_info_tv)
    TextView tvVipInfo;
    @BindView(R.id.vip_package_rv)
    RecyclerView rvVipPackage;
    @BindView(R.id.note_tv)
    TextView tvNote;
    @BindView(R.id.vip_authority_rv)
    RecyclerView rvVipAuthority;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.view_fillper_layout)
    NoticeViewFlipperLayout viewFlipperLayout;
    private PackageAdapter packageAdapter;
    private PrivilegeAdapter privilegeAdapter;
    /**
     * Both flags come from the last vipPackage response, where "1" means true, and are handed to
     * packageAdapter.
     */
    private boolean isVip;
    private boolean isSvip;
    /**
     * 支付方式，1为原生支付弹窗，否则为网页支付
     */
    private String payType;
    private String userUid = "";
    private NativePayDialog nativePayDialog;
    /**
     * 是否使用微信支付，否则使用支付宝
     */
    private boolean useWechatPay;
    private PayHelper payHelper;
    /**
     * packageId and money are set by a package tap and read by buildPayParams and openWebPay, so
     * they stay null until the first tap.
     */
    private String packageId;
    private String money;

    private WebViewPayDialog payDialog;
    /**
     * Taken from the vipPackage response and passed only to the WebViewPayDialog constructor, so a
     * dialog reused by openWebPay keeps the referer it was built with.
     */
    private String referer;

    @Override
    public int getLayoutId() {
        return R.layout.becom_vip_activity;
    }

    @Override
    public void initData() {
        super.initData();
        // Without a configured value the default "1" selects the native pay dialog.
        payType = ConfigManager.getInstance().getString("payType", "1");
        userUid = SpUtils.getInstance().getString("user_uid", "");
        payHelper = new PayHelper(this);
        // These two lists load once per creation, while the package list is loaded in onResume.
        loadRechargeRecords();
        loadNotices();
    }

    @Override
    public void initViews() {
        super.initViews();


        tvTitle.setText("购买会员");
        String avatar = SpUtils.getInstance().getString("user_avator", "");
        String nickName = SpUtils.getInstance().getString("nickName", "");
        Glide.with(this)
                .load(avatar)
                .placeholder(R.mipmap.default_head)
                .into(imgHead);
        tvNickName.setText(nickName);

        packageAdapter = new PackageAdapter();
        packageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every item first keeps exactly one package selected.
                // notifyDataSetChanged then redraws all rows, because both the old and the new
                // selection changed.
                clearPackageSelection();
                VIPPackageBean.ListBean bean = (VIPPackageBean.ListBean) packageAdapter.getItem(position);
                bean.setSelected(true);
                adapter.notifyDataSetChanged();

                packageId = bean.getId();
                money = bean.getMoney();
                // The chosen price is stored through PayMoneyUtil before either pay path starts.
                PayMoneyUtil.saveMoney(getApplicationContext(), money);
                if ("1".equals(payType)) {
                    showNativePayDialog();
                } else {
                    openWebPay();
                }
            }
        });
        // Both lists start empty until loadVipPackages fills them.
        packageAdapter.setNewData(null);
        rvVipPackage.setHasFixedSize(true);
        rvVipPackage.setNestedScrollingEnabled(false);
        rvVipPackage.setLayoutManager(new LinearLayoutManager(this));
        // Rows are spaced 10dp apart, converted to pixels for this screen.
        rvVipPackage.addItemDecoration(new SpaceItemDecoration(DensityUtils.getInstance().dp2px(this, 10.0F)));
        rvVipPackage.setAdapter(packageAdapter);

        privilegeAdapter = new PrivilegeAdapter();
        privilegeAdapter.setNewData(null);
        rvVipAuthority.setHasFixedSize(true);
        rvVipAuthority.setNestedScrollingEnabled(false);
        // Privileges are laid out as a three-column grid.
        rvVipAuthority.setLayoutManager(new GridLayoutManager(this, 3));
        rvVipAuthority.setAdapter(privilegeAdapter);
    }

    private void clearPackageSelection() {
        // Only the flags are reset, so callers must notify the adapter themselves to redraw.
        for (int i = 0; i < packageAdapter.getItemCount(); i++) {
            VIPPackageBean.ListBean bean = packageAdapter.getItem(i);
            bean.setSelected(false);
        }
    }

    public void showNativePayDialog() {
        // The dialog and its listener are built once and reused, and only the amount is refreshed
        // on each show. The listener stores the chosen method before requestVipPay, because
        // buildPayParams and the response parsing both read useWechatPay.
        if (nativePayDialog == null) {
            nativePayDialog = new NativePayDialog(this);
            nativePayDialog.setTitleText("开通会员");
            nativePayDialog.setPayTypeListener(new NativePayDialog.PayTypeListener() {
                @Override
                public void onSelected(boolean wechat) {
                    OpenVipActivity.this.useWechatPay = wechat;
                    nativePayDialog.dismiss();

                    requestVipPay();
                }
            });
        }
        nativePayDialog.setMoney(money);
        nativePayDialog.show();
    }

    private void requestVipPay() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object response) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                // useWechatPay decides which result type Gson parses into. Both branches take
                // getUrl from the data and hand it to PayHelper.startPay, and a code other than
                // "0" shows the server message.
                if (useWechatPay) {
                    Type type = new TypeToken<BaseBean<WeChatPayResultBean>>() {
                    }.getType();
                    BaseBean<WeChatPayResultBean> baseBean = gson.fromJson((String) response, type);
                    if ("0".equals(baseBean.getCode())) {
                        WeChatPayResultBean weChatPayResultBean = baseBean.getData();
                        payHelper.startPay(weChatPayResultBean.getUrl());

                    } else {
                        ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                    }
                } else {
                    Type type = new TypeToken<BaseBean<AliPayResultBean>>() {
                    }.getType();
                    BaseBean<AliPayResultBean> baseBean = gson.fromJson((String) response, type);
                    if ("0".equals(baseBean.getCode())) {
                        AliPayResultBean aliPayResultBean = baseBean.getData();
                        String orderInfo = aliPayResultBean.getUrl();
                        payHelper.startPay(orderInfo);
                    } else {
                        ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                    }
                }
            }
        }, "post", buildPayParams(), "api/Wallet.Recharge/rechargeVip");
    }

    private HashMap<String, String> buildPayParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_id", packageId);
        // The server expects pay_type "2" for WeChat and "3" for Alipay.
        params.put("pay_type", useWechatPay ? "2" : "3");
        return params;
    }

    private void openWebPay() {
        // The host comes from config with a fallback. A tap on package 7 at 30 yields
        // "<host>/recharge/?type=1&package_id=7&money=30&" followed by
        // ApiClient.buildQueryParams().
        String host = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.sample-host.example");
        String queryParams = "type=1&package_id=" + packageId + "&money=" + money;
        queryParams += ("&" + ApiClient.buildQueryParams());
        String url = (host + "/recharge/" + "?" + queryParams);
        // The web dialog is created once, and later taps only load the new URL into it.
        if (payDialog == null) {
            payDialog = new WebViewPayDialog(this, R.style.MyDialogStyle, url, referer);
        } else {
            payDialog.loadUrl(url);
        }
        // Dismissing the web dialog clears the selection, so no package stays highlighted after
        // leaving the payment page.
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearPackageSelection();
                packageAdapter.notifyDataSetChanged();
            }
        });
        payDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up a VIP status changed by a payment made while the
        // screen was in the background.
        loadVipPackages();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    /**
     * 加载消息通知
     */
    private void loadNotices() {
        // Requests notices of category "3", with _request_id "0" and _rows 20.
        HashMap params = new HashMap<>();
        params.put("cate", "3");
        params.put("_request_id", "0");
        params.put("_rows", 20);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
            }

            @Override
            public void onSuccess(Object response) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<NoticeBean>>() {
                }.getType();
                BaseBean<NoticeBean> baseBean = gson.fromJson((String) response, type);
                NoticeBean noticeBean = baseBean.getData();
                // The flipper is shown only for a non-empty list, with can_off "1" passed as its
                // flag. A code other than "0" or missing data leaves its visibility unchanged.
                if ("0".equals(baseBean.getCode()) && noticeBean != null) {
                    List<NoticeBean.ItemBean> list = noticeBean.getList();
                    String canOff = noticeBean.getCan_off();
                    if (list != null && !list.isEmpty()) {
                        viewFlipperLayout.setNotices(list, "1".equals(canOff));
                        viewFlipperLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewFlipperLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, "post", params, "api/Home.notice/lists");
    }

    /**
     * 充值记录滚动通知
     */
    private void loadRechargeRecords() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
            }

            @Override
            public void onSuccess(Object response) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ChargeNoticeBean>>() {
                }.getType();
                BaseBean<ChargeNoticeBean> baseBean = gson.fromJson((String) response, type);
                // The ticker becomes visible only when the code is "0" and data is present;
                // otherwise it stays as laid out.
                if ("0".equals(baseBean.getCode()) && baseBean.getData() != null) {
                    ChargeNoticeBean chargeNoticeBean = baseBean.getData();
                    viewFlipper.setVisibility(View.VISIBLE);
                    viewFlipper.setData(chargeNoticeBean.getList());
                }
            }
        }, "post", buildRechargeParams(), "api/wallet.recharge/scrollRechargeRecord");
    }

    /**
     * 会员套餐列表
     */
    private void loadVipPackages() {
        // The loading dialog is dismissed on failure and at the end of onSuccess whatever the
        // response code.
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object response) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<VIPPackageBean>>() {
                }.getType();
                BaseBean<VIPPackageBean> baseBean = gson.fromJson((String) response, type);
                if ("0".equals(baseBean.getCode()) && baseBean.getData() != null) {
                    referer = baseBean.getData().getWxpayReferer();
                    isVip = "1".equals(baseBean.getData().getIsVip());
                    isSvip = "1".equals(baseBean.getData().getIs_svip());
                    // The raw isVip string is saved to SpUtils exactly as received.
                    SpUtils.getInstance().putString("isVip", baseBean.getData().getIsVip());
                    if (isVip) {
                        tvVipInfo.setText(getString(R.string.vip_expire_date, baseBean.getData().getVipExpireDate()));
                    } else {
                        tvVipInfo.setText(R.string.vip_unopen);
                    }

                    packageAdapter.setVip(isVip);
                    packageAdapter.setSvip(isSvip);
                    packageAdapter.setNewData(baseBean.getData().getList());
                    privilegeAdapter.setNewData(baseBean.getData().getVipPrivileges());

                    String note = baseBean.getData().getNote();
                    // An empty note keeps whatever text tvNote already shows.
                    if (!TextUtils.isEmpty(note)) {
                        tvNote.setText(note);
                    }
                }
                dismissLoadingDialog();
            }
        }, "post", buildRechargeParams(), "api/Wallet.Recharge/vipPackage");
    }

    /**
     * Shared by the recharge-record request and the package request.
     */
    private HashMap<String, String> buildRechargeParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    /**
     * Builds the VIP protocol URL from the configured host and the app name, then opens
     * WebViewActivity with "url" and "title" extras.
     */
    public void openVipProtocal(View view) {
        String host = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.sample-host.example");
        String queryParams = "appName=" + getString(R.string.app_name);
        final String url = host + "/protocol/android_vip.php" + "?" + queryParams;
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "会员协议");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing pay dialog is dismissed here, also when the activity is destroyed without
        // finishing, so its window does not outlive the activity.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (nativePayDialog != null && nativePayDialog.isShowing()) {
            nativePayDialog.dismiss();
        }
    }
}
