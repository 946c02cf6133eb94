/*
 * Coin top-up screen. Records for the scrolling notice are fetched once in initData. The package
 * list and balance are refetched on every onResume, and each refetch clears the current choice.
 * Tapping a package makes it the only checked one. The charge button saves the package amount and
 * shows a pay-method dialog, and the chosen method drives requestPay, which orders the package and
 * hands the returned URL to PayHelper.
 */
package com.welverex.sns.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.ChargeListAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.ChargeNoticeBean;
import com.welverex.sns.bean.ChargePackageBean;
import com.welverex.sns.bean.WeChatPayResultBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.PayHelper;
import com.welverex.sns.utils.PayMoneyUtil;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.MyViewFlipper;
import com.welverex.sns.view.NativePayDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 金币充值: 余额、充值播报、充值套餐, 选定套餐和支付方式后下单拉起支付
 */
public class ChargeActivity extends BaseActivity {
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.balance_tv)
    TextView tvBalance;
    @BindView(R.id.view_flipper)
    MyViewFlipper viewFlipper;
    @BindView(R.id.charge_rv)
    RecyclerView rvCharge;
    private ChargeListAdapter adapter;
    /**
     * The package the user tapped; null until a tap, and reset to null whenever the package list
     * reloads, so charge() asks for a choice again.
     */
    private ChargePackageBean.ListBean selected;
    private NativePayDialog nativePayDialog;
    /**
     * Set by the pay-type dialog just before requestPay reads it; true maps to pay_type "2", false
     * to "3".
     */
    private boolean useWechatPay;

    @Override
    public int getLayoutId() {
        return R.layout.charge_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("充值");
        adapter = new ChargeListAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Clears every check first so exactly one item is checked after the tap, keeping
                // the list single-choice.
                for (ChargePackageBean.ListBean item : adapter.getData()) {
                    item.setChecked(false);
                }
                selected = adapter.getItem(position);
                selected.setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        rvCharge.setLayoutManager(new LinearLayoutManager(this));
        rvCharge.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        // Loaded once per creation, unlike the packages, which reload on each resume.
        loadRechargeRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 支付回来后刷新余额
        loadPackages();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.charge_btn)
    public void charge() {
        if (selected == null) {
            ToastUtils.show(this, getString(R.string.charge_choose_package_text));
            return;
        }
        // The amount goes to PayMoneyUtil before the pay method is chosen, so it is passed even if
        // the dialog is then closed without paying.
        PayMoneyUtil.saveMoney(getApplicationContext(), selected.getMoney());
        // Created once and reused on later taps; only the money label is updated for each charge.
        if (nativePayDialog == null) {
            nativePayDialog = new NativePayDialog(this);
            nativePayDialog.setTitleText(getString(R.string.charge_pay_text));
            nativePayDialog.setPayTypeListener(new NativePayDialog.PayTypeListener() {
                @Override
                public void onSelected(boolean wechat) {
                    useWechatPay = wechat;
                    nativePayDialog.dismiss();
                    // The pay dialog is dismissed before the order request, so the loading dialog
                    // from requestPay is what stays on screen.
                    requestPay();
                }
            });
        }
        nativePayDialog.setMoney(selected.getMoney());
        nativePayDialog.show();
    }

    private void requestPay() {
        HashMap<String, String> params = new HashMap<>();
        // selected is non-null here because charge() returns early without a choice and only then
        // shows the dialog that leads here.
        params.put("package_id", selected.getId());
        // 2 微信, 3 支付宝
        params.put("pay_type", useWechatPay ? "2" : "3");
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                dismissLoadingDialog();
                // 微信与支付宝下单都返回 {url}
                Type type = new TypeToken<BaseBean<WeChatPayResultBean>>() {
                }.getType();
                BaseBean<WeChatPayResultBean> baseBean = new Gson().fromJson((String) json, type);
                if ("0".equals(baseBean.getCode())) {
                    // Payment opens only on a "0" code; the url in data is passed as-is to
                    // PayHelper for either pay method.
                    new PayHelper(ChargeActivity.this).startPay(baseBean.getData().getUrl());
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }
        }, "post", params, "api/Wallet.Recharge/recharge");
    }

    private void loadPackages() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the first page with up to 20 packages; no further pages are requested.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                Type type = new TypeToken<BaseBean<ChargePackageBean>>() {
                }.getType();
                BaseBean<ChargePackageBean> baseBean = new Gson().fromJson((String) json, type);
                if ("0".equals(baseBean.getCode())) {
                    ChargePackageBean chargePackage = baseBean.getData();
                    // The coin balance from this response is cached in SpUtils under coinNum, and
                    // is also shown in the balance text.
                    SpUtils.getInstance().putString("coinNum", chargePackage.getCoin());
                    tvBalance.setText(getString(R.string.charge_balance_text, chargePackage.getCoin()));
                    // Cleared because setNewData puts in fresh item objects, so the old selection
                    // would no longer point at a row in the list.
                    selected = null;
                    adapter.setNewData(chargePackage.getList());
                }
            }

            @Override
            public void onFail(Object fail) {
            }
        }, "post", params, "api/Wallet.Recharge/package");
    }

    private void loadRechargeRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                Type type = new TypeToken<BaseBean<ChargeNoticeBean>>() {
                }.getType();
                BaseBean<ChargeNoticeBean> baseBean = new Gson().fromJson((String) json, type);
                // The flipper is made visible only when the call succeeds and carries data;
                // otherwise it keeps its layout visibility.
                if ("0".equals(baseBean.getCode()) && baseBean.getData() != null) {
                    viewFlipper.setVisibility(View.VISIBLE);
                    viewFlipper.setData(baseBean.getData().getList());
                }
            }

            @Override
            public void onFail(Object fail) {
            }
        }, "post", params, "api/wallet.recharge/scrollRechargeRecord");
    }
}
