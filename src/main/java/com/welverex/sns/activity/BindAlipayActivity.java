/*
 * Screen where the user enters an Alipay account to bind, or to replace one, for withdrawals. The
 * title depends on a replace flag stored in ConfigManager. On confirm, the trimmed account is
 * posted to the bind endpoint. A "0" code stores the account locally, clears the replace flag,
 * opens the withdraw screen and closes this one; any other code shows the server message.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * 绑定 / 更换提现支付宝账户
 */
public class BindAlipayActivity extends BaseActivity {
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.ali_account_edt)
    EditText edtAliAccount;

    @Override
    public int getLayoutId() {
        return R.layout.bind_alipay_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Defaults to false, so with no stored flag the screen reads as a first-time bind.
        boolean isReplace = ConfigManager.getInstance().getBoolean("isreplace_key", false);
        tvTitle.setText(isReplace ? "更换支付宝" : "绑定支付宝");
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.confirm_btn)
    public void bindAccount() {
        // Trimmed so that an input of only spaces counts as empty and is rejected before any
        // request.
        final String account = edtAliAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(this, R.string.please_input_you_ali_account);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ap", account);
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                dismissLoadingDialog();
                BaseBean baseBean = new Gson().fromJson((String) json, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    // Saved only after the server answers with code "0"; any other answer leaves
                    // the previously stored account unchanged.
                    SpUtils.getInstance().putString("aliAccount", account);
                    // Cleared so the next visit shows the bind title, until the flag is set true
                    // again.
                    ConfigManager.getInstance().putBoolean("isreplace_key", false);
                    ToastUtils.show(getApplicationContext(), "绑定成功");
                    startActivity(new Intent(BindAlipayActivity.this, WithdrawCrashActivity.class));
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
                // Failure only closes the loading dialog; no message is shown and the screen stays
                // open for another try.
                dismissLoadingDialog();
            }
        }, "post", params, "api/Wallet.Withdraw/bindAlipay");
    }
}
