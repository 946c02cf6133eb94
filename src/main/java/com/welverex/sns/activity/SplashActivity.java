/*
 * Shows a splash screen for 1.5 seconds, then opens MainActivity, GuideActivity or LoginActivity
 * based on stored login state. While it waits, it asks two domain-list endpoints, a fixed one and
 * a configurable backup, for API domains and stores each successful result through
 * AppConfigManager. A normal launch clears the "hasSaveConfigInfo" flag in onCreate. Because of
 * that, the delayed move to MainActivity first fetches system config and only then opens the main
 * screen, whether or not the fetch succeeds. A repeat launch from the launcher icon finishes at
 * once instead.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.DomainBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.AppConfigManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    /**
     * Time before navigateRunnable runs, in milliseconds.
     */
    private long delayMillis = 1500;
    private boolean autoLogin;
    private boolean isFirst;
    private String token;
    private String uid;
    private Handler handler = new Handler();
    /**
     * Runs once on the main-thread handler after delayMillis. onDestroy removes it, so a destroyed
     * splash never navigates.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            // Auto login needs all three: the flag, a non-empty uid and a non-empty token.
            // Otherwise the first-run flag chooses between the guide and the login screen.
            if (autoLogin && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                intent.setClass(SplashActivity.this, MainActivity.class);
                // 本次启动还没保存系统配置时, 同登录后一样先取配置再进主页
                if (!ConfigManager.getInstance().getBoolean("hasSaveConfigInfo", false)) {
                    requestConfig(intent);
                    // Returns early so this runnable neither starts nor finishes anything.
                    // requestConfig does both from its callback.
                    return;
                }
            } else {
                if (isFirst) {
                    intent.setClass(SplashActivity.this, GuideActivity.class);
                } else {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                }
            }
            startActivity(intent);
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag reset and full-screen mode are skipped when this instance is closing as a
        // duplicate.
        if (!isDuplicateLaunch()) {
            // Makes the first move to MainActivity in this launch fetch config before opening it.
            ConfigManager.getInstance().putBoolean("hasSaveConfigInfo", false);
            hideSystemUi();
        }
    }

    /**
     * 不是任务栈根且由桌面图标启动时直接关闭,避免重复启动
     */
    private boolean isDuplicateLaunch() {
        // A launcher MAIN intent arriving at an activity that is not the task root means the app
        // already has a task. This copy finishes instead of running the splash again.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash;
    }

    @Override
    public void initData() {
        super.initData();
        // The stored values are read once, here, so preference changes during the wait are not
        // seen by navigateRunnable.
        autoLogin = SpUtils.getInstance().getBoolean("auto_login", false);
        token = SpUtils.getInstance().getString("user_token", "");
        uid = SpUtils.getInstance().getString("user_uid", "");
        isFirst = ConfigManager.getInstance().getBoolean("is_first", true);
        // Navigation is scheduled before the domain requests go out and does not wait for them, so
        // either response may arrive after this activity has finished.
        handler.postDelayed(navigateRunnable, delayMillis);
        ConfigManager.getInstance().putBoolean("is_pslcenter", true);
        requestDomains();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, including navigateRunnable.
            // The handler is then dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Both requests share one empty map, and each "0" response overwrites the stored DomainBean,
     * so the last success to arrive wins. Failures are ignored, and other codes show the server
     * message. The backup URL is built from the "apiBackUpDomain" config value, with a built-in
     * default when that value is unset.
     */
    private void requestDomains() {
        HashMap map = new HashMap();
        //获取主域名
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<DomainBean>>() {
                }.getType();
                BaseBean<DomainBean> data = gson.fromJson((String) o, type);
                if ("0".equals(data.getCode())) {
                    DomainBean domainBean = data.getData();
                    saveDomain(domainBean);

                } else {
                    ToastUtils.show(SplashActivity.this, data.getMsg());
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", map, "http://api.primary.example/api/Home.Domain/lists");


        //备用域名
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<DomainBean>>() {
                }.getType();
                BaseBean<DomainBean> data = gson.fromJson((String) o, type);
                if ("0".equals(data.getCode())) {
                    DomainBean domainBean = data.getData();
                    saveDomain(domainBean);

                } else {
                    ToastUtils.show(SplashActivity.this, data.getMsg());
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", map, ConfigManager.getInstance().getString("apiBackUpDomain", "http://api.backup.example") + "/api/Home.Domain/lists");
    }

    /**
     * 取系统配置并保存, 不论结果都进主页
     */
    private void requestConfig(final Intent intent) {
        // Both outcomes start the same intent and finish, so a failed config fetch still opens the
        // main screen.
        AppConfigManager.getInstance().requestConfig(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(Object o) {
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 保存域名
     *
     * @param domainBean
     */
    private void saveDomain(DomainBean domainBean) {
        AppConfigManager.getInstance().setDomainBean(domainBean);
    }


    protected void hideSystemUi() {
        // SDK 12 to 18 hide the navigation and status bars. SDK 19 and up add the sticky immersive
        // flag, so the bars hide again after a swipe shows them. SDK 11 and below get no change.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
