/*
 * Feedback form. The trimmed text is posted to the feedback endpoint behind a loading dialog. A
 * "0" code shows a success toast and closes the screen; other codes show the server message and
 * keep the input.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.widget.EditText;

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

// 意见反馈
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.et_feedback)
    EditText etFeedback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // Trimming makes input of only spaces count as empty, which is rejected with a toast and
        // no request.
        String content = etFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, getString(R.string.feed_back_empty_text));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                BaseBean result = new Gson().fromJson((String) data, BaseBean.class);
                if ("0".equals(result.getCode())) {
                    // Shown with the application context, since the activity finishes on the next
                    // line.
                    ToastUtils.show(getApplicationContext(), getString(R.string.feed_back_success_text));
                    finish();
                } else {
                    ToastUtils.show(FeedbackActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                // Failure only closes the dialog; the text stays for another try.
                dismissLoadingDialog();
            }
        }, "post", params, "api/System.Feedback/add");
    }
}
