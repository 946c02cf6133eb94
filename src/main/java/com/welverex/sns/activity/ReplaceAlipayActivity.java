/*
 * Checks the Alipay account the user types against the one kept in ConfigManager before passing
 * them on to BindAlipayActivity to bind a replacement. Only a non-empty stored value that matches
 * moves the flow forward; a mismatch shows a toast.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.ToastUtils;

public class ReplaceAlipayActivity extends BaseActivity {
    private String aliAccount;

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.ali_account_edt)
    EditText edtAliAccount;
    @BindView(R.id.back_img)
    ImageView imgBack;

    @Override
    public int getLayoutId() {
        return R.layout.replace_alipay_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("更换支付宝");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick(R.id.back_img)
    public   void back(){
        finish();
    }
    @OnClick(R.id.next_tv)
    public void onClickReplaceNext() {
        // Trimming means "abc " and "abc" count as the same account in the comparison below.
        aliAccount = edtAliAccount.getText().toString().trim();
        if (TextUtils.isEmpty(aliAccount)) {
            ToastUtils.show(this, R.string.please_input_you_ali_account);
        } else {

            String storedAccount = ConfigManager.getInstance().getString("pasd_key", "");
            // When nothing is stored under "pasd_key" the click does nothing, with no toast.
            if (!TextUtils.isEmpty(storedAccount)) {
                if (storedAccount.equals(aliAccount)) {
                    // The incoming intent is reused with a new target class, so any extras it
                    // carried reach BindAlipayActivity.
                    Intent intent = getIntent();
                    intent.setClass(ReplaceAlipayActivity.this, BindAlipayActivity.class);
                    // The flag is stored before the next screen starts, marking this bind flow as
                    // a replacement.
                    ConfigManager.getInstance().putBoolean("isreplace_key", true);
                    startActivity(intent);
                    finish();
                } else {
                        ToastUtils.show(ReplaceAlipayActivity.this, "账户不一致");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
