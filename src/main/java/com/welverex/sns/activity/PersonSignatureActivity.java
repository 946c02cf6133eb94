/*
 * Lets the user edit a text signature. The field is prefilled from the "signature" extra, and
 * submit posts the trimmed text to the user-info update endpoint. On a "0" code the same text goes
 * back to the caller with RESULT_OK and the screen closes. A loading dialog covers the request and
 * is dismissed on both outcomes.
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
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * 个性签名: 以 text_signature 提交, 成功后以 signature 返回并关闭
 */
public class PersonSignatureActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.signature_edit)
    EditText edtSignature;

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_signature;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(R.string.person_signature_text);
        // Prefills only when the caller passed a non-empty value; null or "" leave the field
        // blank.
        String signature = getIntent().getStringExtra("signature");
        if (!TextUtils.isEmpty(signature)) {
            edtSignature.setText(signature);
            // Moves the cursor to the end so typing continues after the existing text.
            edtSignature.setSelection(signature.length());
        }
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // Trimmed, so input of only spaces counts as empty and is rejected below without any
        // request.
        final String signature = edtSignature.getText().toString().trim();
        if (TextUtils.isEmpty(signature)) {
            ToastUtils.show(this, R.string.please_input_signature_text);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("text_signature", signature);
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                // Failure only hides the dialog; no message is shown and the screen stays open for
                // another try.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                // The success payload is cast to String and parsed as JSON; code "0" means the
                // update was accepted.
                BaseBean bean = new Gson().fromJson((String) success, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    // Returns the text that was sent, not anything read from the response.
                    setResult(RESULT_OK, new Intent().putExtra("signature", signature));
                    finish();
                } else {
                    // Any other code shows the server's message and keeps the screen open.
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Info/update");
    }
}
