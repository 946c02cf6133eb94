/*
 * Report screen. The user picks a reason from a radio group and may add text. Submit posts the
 * target user id, the reason label and the content to the complaint endpoint, and adds room
 * details when a room id came in the intent. A "0" code shows a success toast and closes the
 * screen; other codes show the server message.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 举报: 选择原因并补充说明, 举报 toUid (从直播间来时附带 roomId 和 roomType)
 */
public class ComplainActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.reason_group)
    RadioGroup reasonGroup;
    @BindView(R.id.content_edit)
    EditText edtContent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_complain;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(R.string.complain_title_text);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // With nothing checked the group returns -1, findViewById finds no view and returns null,
        // and the submit stops here.
        RadioButton reason = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
        if (reason == null) {
            ToastUtils.show(this, R.string.complain_choose_reason_text);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Taken straight from the toUid intent extra, with no check.
        params.put("to_uid", getIntent().getStringExtra("toUid"));
        String roomId = getIntent().getStringExtra("roomId");
        // room_type is sent only together with a non-empty room id; reports made outside a room
        // send neither field.
        if (!TextUtils.isEmpty(roomId)) {
            params.put("room_id", roomId);
            params.put("room_type", getIntent().getStringExtra("roomType"));
        }
        // The reason is sent as the radio button's displayed text, not as an id.
        params.put("reason", reason.getText().toString());
        // Content may be empty; only the reason is required.
        params.put("content", edtContent.getText().toString().trim());
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                BaseBean bean = new Gson().fromJson((String) success, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(getApplicationContext(), R.string.complain_success_text);
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Complain/add");
    }
}
