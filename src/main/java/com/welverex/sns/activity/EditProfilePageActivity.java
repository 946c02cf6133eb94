/*
 * Test screen with two buttons that each send a fixed POST request through RequestManager. One
 * asks api/User.Info/getInfo about a hard-coded uid, and the other submits a fixed set of profile
 * fields to api/User.Info/update. Both callbacks are empty, so neither reply changes the screen.
 */
package com.welverex.sns.activity;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;

import java.util.HashMap;

public class EditProfilePageActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.btn_get)
    Button btnGet;

    @BindView(R.id.btn_update)
    Button btnUpdate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_profile_page;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        btnGet.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btn_get:
                requestProfile();
                break;

            case R.id.btn_update:
                updateProfile();
                break;

        }

    }

    private void requestProfile() {

        HashMap<String, String> params = new HashMap<>();
        // The uid is a constant, so every tap requests the same user.
        params.put("to_uid", "890");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object bean) {

            }

            @Override
            public void onFail(Object bean) {

            }
        }, "post", params, "api/User.Info/getInfo");
    }

    private void updateProfile() {

        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", "哈哈");
        // The two photo fields are sent as empty strings, so their keys are present in every
        // update request.
        params.put("avatar", "");
        params.put("handheld_photo", "");
        params.put("sex", "1");
        // Birthday is sent as a year-month-day string.
        params.put("birthday", "1990-01-01");
        params.put("profession", "医生");
        params.put("province", "广东");
        params.put("city", "深圳");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object bean) {

            }

            @Override
            public void onFail(Object bean) {

            }
        }, "post", params, "api/User.Info/update");
    }

}
