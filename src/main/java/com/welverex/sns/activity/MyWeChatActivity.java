/*
 * Shows, and lets the user submit, their WeChat account. initViews reads a stored review status,
 * the stored account and a tips value from SpUtils and ConfigManager. It then sets up the input
 * and submit button by status: "2" prefills the account and enables submit only once the text
 * differs from it. "1" prefills it and locks both the input and the button, and any other value
 * leaves submit enabled. Submitting trims the input, rejects empty text with a toast, and posts it
 * to the server, which answers with a result toast.
 */
package com.welverex.sns.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MyWeChatActivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.input_edit)
    EditText edtInput;
    @BindView(R.id.submit_btn)
    Button btnSubmit;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.tips_tv)
    TextView tvTips;
    /**
     * Review state from SpUtils "wechatStatus". Only "1" and "2" change the initial UI; every
     * other value, including the "" default, takes the last branch in initViews.
     */
    private String status;
    private String anchorWx;
    private String wechatCoin;
    /**
     * Starts as the stored account, but submitWeChatAccount overwrites it with the trimmed input.
     * After a submit, the text watcher compares against the submitted value.
     */
    private String wechatNum;
    private String checkTips;

    @Override
    public int getLayoutId() {
        return R.layout.my_wechat_activity;
    }


    @Override
    public void initViews() {
        super.initViews();
        status = SpUtils.getInstance().getString("wechatStatus", "");
        anchorWx = ConfigManager.getInstance().getString("customAnchorWx", "");
        wechatCoin = SpUtils.getInstance().getString("wechatCoin", "");
        wechatNum = SpUtils.getInstance().getString("wechatNum", "");
        checkTips = ConfigManager.getInstance().getString("checkWechatTips","");

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only in status "2" with a non-empty stored account, and leaves the button
                // alone in every other case. For example, with stored "abc", typing "abcd" enables
                // submit and deleting back to "abc" disables it.
                if ("2".equals(status)) {
                    if (!TextUtils.isEmpty(wechatNum))
                        if (!wechatNum.equals(s.toString())) {
                            btnSubmit.setEnabled(true);
                        } else {
                            btnSubmit.setEnabled(false);
                        }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is registered first, so setText(wechatNum) in status "2" fires onTextChanged
        // with equal text. The explicit setEnabled(false) also covers an empty stored account,
        // which the watcher skips.
        if ("2".equals(status)){
            edtInput.setText(wechatNum);
            edtInput.setSelection(wechatNum.length());//将光标移至文字末尾
            btnSubmit.setEnabled(false);
            btnSubmit.setText("提交");
        }else if ("1".equals(status)){
            edtInput.setText(wechatNum);
            edtInput.setEnabled(false);
            btnSubmit.setText("审核中");
            btnSubmit.setEnabled(false);

        }else{
            btnSubmit.setText("提交");
            btnSubmit.setEnabled(true);

        }
        tvTitle.setText("我的微信");
        // my_wechat_tips is a format string filled with checkTips.
        tvTips.setText(getString(R.string.my_wechat_tips,checkTips));
    }


    @OnClick(R.id.back_img)
    public void onBackImgClick() {
        finish();
    }

    @OnClick(R.id.submit_btn)
    public void submitWeChatAccount() {
        // Trimming before the check makes spaces-only input count as empty, so the prompt shows
        // and no request is sent.
        wechatNum = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(wechatNum)) {
            ToastUtils.show(this, R.string.please_input_your_wechat_num);
            return;
        }

        addWechat();
    }

    /**
     * Posts wechatNum as "wx" with a loading dialog that both callbacks dismiss. A code of "0"
     * shows a success toast and any other code shows the server message. Neither status nor the
     * button state is changed here.
     */
    private void addWechat() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("wx",wechatNum);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object response) {
                dismissLoadingDialog();
                // A null response is ignored without any message.
                if (null != response) {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson((String) response,BaseBean.class);
                    if ("0".equals(baseBean.getCode())){
                        ToastUtils.show(getApplicationContext(),"提交成功");
                    }else{
                        ToastUtils.show(getApplicationContext(),baseBean.getMsg());
                    }
                }
            }
        },"post",params,"api/User.Wx/add");
    }
}
