/*
 * Settings screen that shows the app version code, the cached-data size and the bound phone
 * number, and routes each row's tap through one onClick switch. Binding a phone goes through
 * BindTelephoneNumberActivity and comes back in onActivityResult under request code 100. Logging
 * out calls the server first and clears local preferences only after it succeeds. Clearing the
 * cache goes through a bottom popup that dims the window while shown; cacheSize and cacheCleared
 * decide the popup's text.
 */
package com.welverex.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.AppVersionHelper;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rl_bind_telephone_number)
    RelativeLayout rlBindTelephoneNumber;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title_name)
    TextView tvTitleName;
    @BindView(R.id.rl_about_us)
    RelativeLayout rlAboutUs;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.tv_log_out)
    TextView tvLogOut;
    @BindView(R.id.tv_version_code)
    TextView tvVersionCode;
    @BindView(R.id.tv_telephone)
    TextView tvTelephone;
    @BindView(R.id.rl_black_list)
    RelativeLayout rlBlackList;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.rl)
    RelativeLayout rl;

    /**
     * Read once in initViews; the clear-cache popup appends it to its prompt.
     */
    String cacheSize = "";
    /**
     * Built lazily by showClearCachePopup and set back to null when either popup button closes it,
     * so the next tap builds it again with up-to-date text.
     */
    PopupWindow popupWindow;
    /**
     * Once true, a newly built popup says the cache is already cleared instead of showing the
     * size.
     */
    private boolean cacheCleared;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settting;
    }

    @Override
    public void initViews() {
        tvTitleName.setText(R.string.setting_title_text);
        int versionCode = AppVersionHelper.getInstance().getVersionCode(this);
        tvVersionCode.setText(versionCode + "");
        // If reading the cache size throws, cacheSize stays "" and the label shows nothing.
        try {
            cacheSize = AppVersionHelper.getInstance().getCacheSize(this);
        } catch (Exception e) {
            LogUtils.log("ferin", "e " + e);
            e.printStackTrace();
        }

        tvCacheSize.setText(cacheSize);
        super.initViews();
        String userTelephone = SpUtils.getInstance().getString("user_telephone", "");
        // Without a stored phone number the row is clickable and opens the bind screen; with one
        // it is just a label and gets no listener.
        if (TextUtils.isEmpty(userTelephone)) {
            tvTelephone.setText(getString(R.string.un_bind_text));
            rlBindTelephoneNumber.setClickable(true);
            rlBindTelephoneNumber.setOnClickListener(this);
        } else {
            tvTelephone.setText(userTelephone);
            rlBindTelephoneNumber.setClickable(false);
        }

        rlAboutUs.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        rlBlackList.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bind_telephone_number:
                // Request code 100 is the one onActivityResult checks to show the newly bound
                // number.
                startActivityForResult(new Intent(this, BindTelephoneNumberActivity.class), 100);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_about_us:
                startActivity(new Intent(this, AboutUSActivity.class));
                break;
            case R.id.rl_clear_cache:
                showClearCachePopup();
                break;
            case R.id.rl_black_list:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.tv_log_out:
                logout();
                break;
        }
    }

    /**
     * Sends an empty-parameter logout request. Only on success are local preferences cleared, the
     * analytics profile signed off and the login screen opened; on failure the dialog closes and
     * the user stays on this screen, still signed in locally.
     */
    private void logout() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                SpUtils.getInstance().clear(SettingActivity.this);
                MobclickAgent.onProfileSignOff();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so Back from the login screen
                // cannot return to settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();

            }
        }, "post", params, "api/User.Account/logout");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 is handled; an empty returned number leaves the row as it
        // was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 100:
                        String phoneNumber = data.getStringExtra("telephone_number");
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            tvTelephone.setText(phoneNumber);
                            rlBindTelephoneNumber.setClickable(false);
                        }
                        break;
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    protected void showClearCachePopup() {
        // These stay null when an existing popup is reused, so click listeners are attached only
        // when the popup is freshly built.
        TextView tv_detail = null, tv_cancel = null;
        // A popup closed by touching outside keeps popupWindow set, so it is reused with its
        // earlier text and listeners.
        if (popupWindow == null) {
            View view = View.inflate(MyApplication.getContext(), R.layout.popup_view, null);
            tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            // The text is fixed when the popup is built, so it reflects cacheSize and cacheCleared
            // at that moment.
            if (cacheCleared) {
                tv_detail.setText(getString(R.string.clear_cache_end_text));
            } else {
                tv_detail.setText(getString(R.string.clear_cache_text) + cacheSize);
            }
            // 355 by 129 dp, converted to pixels; the last argument makes the popup focusable.
            popupWindow = new PopupWindow(view, DensityUtils.getInstance().dp2px(MyApplication.getContext(), 355.0F),
                    DensityUtils.getInstance().dp2px(MyApplication.getContext(), 129.0F), true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true); // 设置popupwindow可点击
            popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
            // A background drawable is set so that taps outside the popup close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Dims the whole window to half opacity while the popup shows; onDismiss below restores
        // full opacity however the popup is closed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // 在底部显示
        popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, DensityUtils.getInstance().dp2px(MyApplication.getContext(), 10.0F));
        if (tv_cancel != null) {
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
        if (tv_detail != null) {
            tv_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearCache();
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Updates the label and flag first, then has AppVersionHelper delete the cached data.
     */
    private void clearCache() {
        tvCacheSize.setText("0k");
        cacheCleared = true;
        AppVersionHelper.getInstance().clearCache(this);
    }
}
