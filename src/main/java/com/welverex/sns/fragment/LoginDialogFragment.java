/*
 * Phone-number login dialog: the user enters a number, requests an SMS code, then submits the
 * number with the code. onClick checks the phone field for both buttons, then dispatches to
 * requestVerificationCode or login. Each of those posts a form and parses the JSON reply with the
 * shared Gson. A successful code request locks the "get code" text behind a 60-second countdown. A
 * successful login dismisses the dialog and hands the user info to the registered OnLoginListener,
 * and onDestroyView cancels any running countdown.
 */
package com.welverex.sns.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 手机号 + 短信验证码登录
 */
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText etTelephone;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Optional; when it is not set, a successful login only dismisses the dialog.
     */
    private OnLoginListener onLoginListener;
    /**
     * Stays null until the first successful code request, and holds the running timer so
     * onDestroyView can cancel it.
     */
    private CountDownTimer countDownTimer;
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_login, container, false);
        etTelephone = (EditText) root.findViewById(R.id.et_telephone);
        etCode = (EditText) root.findViewById(R.id.et_input_content);
        tvGetCode = (TextView) root.findViewById(R.id.tv_get_verification_code);
        Button btnLogin = (Button) root.findViewById(R.id.btn_login);
        tvGetCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        return root;
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    @Override
    public void onClick(View v) {
        // The phone is checked before the switch, so tapping login with both fields empty shows
        // the phone message, not the code message.
        String phone = etTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getActivity(), getString(R.string.telephone_not_empty_text));
            return;
        }
        switch (v.getId()) {
            case R.id.tv_get_verification_code:
                requestVerificationCode(phone);
                break;
            case R.id.btn_login:
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getActivity(), getString(R.string.code_not_empty_text));
                } else {
                    login(phone, code);
                }
                break;
        }
    }

    // 获取验证码, 成功后倒计时 60 秒才能再次获取
    private void requestVerificationCode(String phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Parsed as a raw BaseBean because only code and msg are read from this reply.
                BaseBean result = gson.fromJson((String) data, BaseBean.class);
                // When the server refuses, its msg is shown and the text stays clickable, with no
                // countdown started.
                if (!"0".equals(result.getCode())) {
                    ToastUtils.show(getActivity(), result.getMsg());
                    return;
                }
                // A non-clickable view ignores taps, so onClick cannot re-request a code until
                // onFinish restores clickability.
                tvGetCode.setClickable(false);
                // Runs 60 000 ms with a tick every 1000 ms; with 59 400 ms left, integer division
                // shows "59秒".
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvGetCode.setText(millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        // The countdown ends by restoring the default label and clickability.
                        tvGetCode.setText(getString(R.string.get_verification_code_text));
                        tvGetCode.setClickable(true);
                    }
                }.start();
            }

            @Override
            public void onFail(Object data) {
                // A transport failure shows a generic error, and no timer is started.
                ToastUtils.show(getActivity(), getString(R.string.error_note_code_text));
            }
        }, "post", map, "api/User.Account/getphonecode");
    }

    private void login(String phone, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // A TypeToken keeps the generic argument so Gson builds data as a UserInfoBean
                // instead of a map.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> result = gson.fromJson((String) data, type);
                if ("0".equals(result.getCode())) {
                    // Dismisses first, then notifies the listener with the parsed user info.
                    dismiss();
                    if (onLoginListener != null) {
                        onLoginListener.onLogin(result.getData());
                    }
                } else {
                    ToastUtils.show(getActivity(), result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                ToastUtils.show(getActivity(), getString(R.string.login_error_text));
            }
        }, "post", map, "api/User.Account/phoneLogin");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops later onTick or onFinish calls from writing to tvGetCode after its view
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Called once per successful login, with the data of a reply whose code is "0".
     */
    public interface OnLoginListener {
        void onLogin(UserInfoBean userInfoBean);
    }
}
