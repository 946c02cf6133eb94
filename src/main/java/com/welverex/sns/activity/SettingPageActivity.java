/*
 * Settings page with a single logout button that posts an empty parameter map to the logout
 * endpoint.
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

public class SettingPageActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.log_out)
    Button btnLogout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_page;
    }

    @Override
    public void initViews() {
        super.initViews();
        btnLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the logout button is registered with this listener.
        switch (view.getId()) {
            case R.id.log_out:
                logout();
                break;
        }
    }

    /**
     * Both callbacks are empty, so neither success nor failure changes the screen or local data;
     * the user stays here with no feedback.
     */
    private void logout() {
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", params, "api/User.Account/logout");

    }
}
