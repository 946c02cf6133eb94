/*
 * Shows the coin balance and a grid of packages from a ChargePackageBean, and tracks one selected
 * package. The pay button opens a NativePayDialog to pick WeChat or Alipay. That choice is posted
 * with the package id to the recharge endpoint through RequestManager. A reply with code "0" hands
 * the returned data.url to PayHelper and closes this dialog; any other code shows the reply's msg.
 * The context must be an Activity, since the constructor casts it and reuses it for toasts, the
 * pay dialog and PayHelper.
 */
package com.welverex.sns.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welverex.sns.R;
import com.welverex.sns.adapter.ChargePackageAdapter;
import com.welverex.sns.bean.ChargePackageBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.PayHelper;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 金币充值: 余额、充值套餐, 选定套餐和支付方式后向服务端下单并拉起支付
 */
public class ChargeDialog extends Dialog {

    private final Activity activity;
    /**
     * The same list object is given to the adapter, so the checked flags set on click are what the
     * grid redraws from.
     */
    private final List<ChargePackageBean.ListBean> packages;
    private ChargePackageBean.ListBean selected;

    public ChargeDialog(Context context, ChargePackageBean chargePackage) {
        super(context, R.style.MyDialogStyle);
        activity = (Activity) context;
        packages = chargePackage.getList();
        setContentView(R.layout.dialog_charge);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.charge_balance_tv)).setText(context.getString(R.string.charge_balance_text, chargePackage.getCoin()));
        GridView grid = findViewById(R.id.charge_package_gv);
        final ChargePackageAdapter adapter = new ChargePackageAdapter(context, packages);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every checked flag before setting the tapped one keeps exactly one
                // package marked. For example, tapping position 2 after position 0 unchecks 0 and
                // checks 2.
                for (ChargePackageBean.ListBean item : packages) {
                    item.setChecked(false);
                }
                selected = packages.get(position);
                selected.setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.charge_pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePayType();
            }
        });
    }

    private void choosePayType() {
        // With no package tapped yet, the user is asked to choose one and no pay dialog opens.
        if (selected == null) {
            ToastUtils.show(activity, activity.getString(R.string.charge_choose_package_text));
            return;
        }
        final NativePayDialog payDialog = new NativePayDialog(activity);
        payDialog.setTitleText(activity.getString(R.string.charge_pay_text));
        payDialog.setMoney(selected.getMoney());
        payDialog.setPayTypeListener(new NativePayDialog.PayTypeListener() {
            @Override
            public void onSelected(boolean wechat) {
                // The pay-type dialog is closed before the order request, so only this dialog
                // stays open while waiting for the reply.
                payDialog.dismiss();
                requestPay(wechat);
            }
        });
        payDialog.show();
    }

    private void requestPay(boolean wechat) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("package_id", selected.getId());
        // 2 微信, 3 支付宝
        params.put("pay_type", wechat ? "2" : "3");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                // The reply arrives as a String and is parsed as a JSON object whose code, msg and
                // data.url fields are read below.
                JsonObject reply = new Gson().fromJson((String) json, JsonObject.class);
                if ("0".equals(reply.get("code").getAsString())) {
                    new PayHelper(activity).startPay(reply.getAsJsonObject("data").get("url").getAsString());
                    // This dialog closes only after PayHelper has launched a payment app or shown
                    // its no-app toast.
                    dismiss();
                } else {
                    ToastUtils.show(activity, reply.get("msg").getAsString());
                }
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", params, "api/Wallet.Recharge/recharge");
    }
}
