/*
 * Lets the user bind a phone number in two steps: first request a verification code for the typed
 * number, then post the number together with the code. When the code request succeeds, the label
 * is locked and a background countdown starts; each tick is posted back to the UI thread, and the
 * label unlocks at zero. When the bind succeeds, the number is saved to SpUtils and handed back to
 * the calling screen as a RESULT_OK result before the screen closes. The bind button's clickable
 * state follows whether the code field has text.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ThreadPoolUtils;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

// 绑定手机页面
public class BindTelephoneNumberActivity extends BaseActivity implements TextWatcher,View.OnClickListener {
    @BindView(R.id.et_telephone)
    EditText etTelephone; // 请输入手机号

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.et_input_content)
    EditText etInputContent; // 请输入验证码

    @BindView(R.id.tv_get_verification_code)
    TextView tvGetVerificationCode; // 获取验证码

    @BindView(R.id.btn_bind)
    Button btnBind; // 绑定

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_telephone_number;
    }


    @Override
    public void initData() {
        super.initData();
        btnBind.setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);
        etInputContent.addTextChangedListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                String phone = etTelephone.getText().toString().trim();
                String code = etInputContent.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                    sendBindRequest(phone, code);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_verification_code:
                requestVerificationCode(etTelephone.getText().toString().trim());
                break;
        }
    }

    // 绑定手机号
    private void sendBindRequest(final String phone, String code) {
        // An empty phone shows a toast instead of sending.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.telephone_not_empty_text), Toast.LENGTH_SHORT).show();
        } else {
            // The request body is the two form fields, posted to the bind endpoint.
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("code", code);
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object data) {
                    ToastUtils.show(BindTelephoneNumberActivity.this, R.string.network_error);
                }

                @Override
                public void onSuccess(Object data) {
                    // A null reply leaves the screen open with no message.
                    if (data != null) {
                        Gson gson = new Gson();
                        BaseBean result = gson.fromJson((String) data, BaseBean.class);
                        // A server reply code of "0" means success. Any other code shows the
                        // server's message and keeps the screen open.
                        if ("0".equals(result.getCode())) {
                            // The number is stored under "user_telephone" before the result is
                            // set. It is put in the result under both the "phone" and
                            // "telephone_number" keys, so callers reading either key get it.
                            SpUtils.getInstance().putString("user_telephone", phone);
                            Intent intent = new Intent();
                            intent.putExtra("phone", phone);
                            intent.putExtra("telephone_number", phone);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.show(BindTelephoneNumberActivity.this, result.getMsg());
                        }
                    }
                }
            }, "post", map, "api/User.Account/bindPhone");
        }
    }

    // 获取验证码
    private void requestVerificationCode(String number) {
        // Posts only the phone number. A failure shows the code-error toast, and a reply whose
        // code is not "0" shows the server message.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", number);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                ToastUtils.show(getApplicationContext(),getString(R.string.error_note_code_text));
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                BaseBean result = gson.fromJson((String) data, BaseBean.class);
                if ("0".equals(result.getCode())) {
                    // Making the label unclickable blocks further code requests until the
                    // countdown restores it at zero. The code field gets focus so the user can
                    // type at once.
                    tvGetVerificationCode.setClickable(false);
                    tvGetVerificationCode.setBackgroundResource(R.drawable.bind_telephone_number_verification_bj);
                    etInputContent.setFocusable(true);
                    etInputContent.setFocusableInTouchMode(true);
                    etInputContent.requestFocus();
                    // The countdown loop sleeps, so it runs on a pool thread rather than the UI
                    // thread.
                    ThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Ticks from 59 down to 0 and sleeps one second before each tick, so
                            // "59秒" shows after 1 s and the label resets after about 60 s; it
                            // stops once the screen is finishing. An interrupted sleep is only
                            // logged, and that tick runs at once.
                            for (int i = 59; i >= 0; i--) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isFinishing()) {
                                    return;
                                }
                                final int seconds = i;
                                // Views may only be touched on the UI thread, so each tick is
                                // posted there. The tick value is copied into the final local
                                // seconds because the anonymous Runnable can only capture final
                                // values.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // At zero, the label text, background and clickability go
                                        // back to their initial state so a new code can be
                                        // requested.
                                        if (seconds == 0) {
                                            // 重新获取验证码
                                            tvGetVerificationCode.setText(getString(R.string.get_verification_code_text));
                                            tvGetVerificationCode.setBackgroundResource(R.drawable.bind_telephone_number_btn_bj);
                                            tvGetVerificationCode.setClickable(true);
                                        } else {
                                            tvGetVerificationCode.setText(seconds + "秒");
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    ToastUtils.show(getApplicationContext(),result.getMsg());
                }
            }
        }, "post", map, "api/User.Account/getphonecode");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            btnBind.setClickable(true);
            btnBind.setBackgroundResource(R.drawable.bind_telephone_number_btn_bj);
        } else {
            btnBind.setClickable(false);
            btnBind.setBackgroundResource(R.drawable.bind_telephone_number_verification_bj);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
