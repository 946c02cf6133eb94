/*
 * Runs the login screen: a background that pans slowly, plus three ways to sign in. QQ and WeChat
 * go through UMShareAPI authorization. The phone number route goes through LoginDialogFragment.
 * The QQ and WeChat routes continue in authListener.onComplete and then loginThird, which posts
 * the openid and access token to the server and parses a UserInfoBean. The phone dialog hands back
 * a UserInfoBean directly. Both routes store the token and uid in SpUtils and call requestConfig.
 * When that returns code "0", PostLoginTask saves the user and moves to MainActivity. The shared
 * fields userInfo and loginType are set before these asynchronous callbacks read them.
 */
package com.welverex.sns.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.fragment.LoginDialogFragment;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.AppConfigManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.UserInfoManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clicks on the three login icons and on the agreement row all go to onClick, which switches
     * on the view id.
     */
    @BindView(R.id.weChat)
    ImageView weChat;
    @BindView(R.id.QQ)
    ImageView QQ;
    @BindView(R.id.telephone_icon)
    ImageView telephoneIcon;

    @BindView(R.id.rl_bj)
    RelativeLayout rlBj;
    @BindView(R.id.ll_user_agreement)
    LinearLayout llUserAgreement;

    @BindView(R.id.horizontal_scroll_view)
    HorizontalScrollView horizontalScrollView;
    /**
     * bgLayout holds the two background images, and its start margin is the value the animator
     * changes on each frame.
     */
    @BindView(R.id.bg_layout)
    LinearLayout bgLayout;
    @BindView(R.id.bg_left)
            ImageView imgLeft;
    @BindView(R.id.bg_right)
            ImageView imgRight;

    /**
     * Holds "0" for WeChat or "1" for QQ. It is sent as "type" to loginByThird and decides whether
     * app_id is added.
     */
    private String loginType;
    /**
     * Created on the first tap of the phone icon and reused after that, so its login listener is
     * registered only once.
     */
    private LoginDialogFragment loginDialog;
    Gson gson = new Gson();
    /**
     * Set by whichever login route succeeds last. PostLoginTask reads it on its background thread
     * to save the user.
     */
    private UserInfoBean userInfo;
    /**
     * Stays null when the two images are no wider than the screen, because no animator is created
     * then. onDestroy checks for that.
     */
    private ValueAnimator bgAnimator;
    /**
     * Fetched once when the animator is built and then changed in place on each frame.
     */
    private FrameLayout.LayoutParams bgLayoutParams;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void initViews() {
        super.initViews();
        // Lays out the content as if the status bar were hidden, so the background can reach the
        // top edge of the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        weChat.setOnClickListener(this);
        QQ.setOnClickListener(this);
        telephoneIcon.setOnClickListener(this);
        llUserAgreement.setOnClickListener(this);
        // Consuming every touch keeps the user from scrolling the background, so it moves only
        // through the margin animation in initBackgroundAnimation.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initBackgroundAnimation();
    }

    @Override
    public void initData() {
        super.initData();
    }


    private void initBackgroundAnimation() {
        // Any exception, such as a layout params cast that fails, is only printed. The background
        // then stays where it is without animating.
        try {
            int screenHeight = ScreenUtils.getScreenHeight(this);
            int screenWidth = ScreenUtils.getScreenWidth(this);
            float factor = 0.5027174F;
            // Each image is sized from the screen height, as in the guide: a 1920 px tall screen
            // gives (int)(1920 * 0.5027174) = 965 px per image, 1930 px for both.
            int itemWidth = (int) (screenHeight * factor);
            // The cast needs the images to sit in a LinearLayout; otherwise the catch below takes
            // over. The same params variable is reused for imgRight.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLeft.getLayoutParams();
            params.width = itemWidth;
            imgLeft.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) imgRight.getLayoutParams();
            params.width = itemWidth;
            imgRight.setLayoutParams(params);
            // Travel distance: the part of both images wider than the screen. With 1930 px of
            // images and a 1080 px wide screen it is 850 px; zero or less creates no animator.
            int maxOffset = itemWidth * 2 - screenWidth;
            if (maxOffset > 0) {
                // slide the background back and forth endlessly
                bgAnimator = ValueAnimator.ofInt(0, maxOffset);
                // Each sweep takes 10 s. With REVERSE and INFINITE it runs 0 → maxOffset → 0
                // without end. Over the 850 px example the linear speed is 85 px/s.
                bgAnimator.setDuration(10000);
                // This cast requires bgLayout's parent to be a FrameLayout.
                bgLayoutParams = (FrameLayout.LayoutParams) bgLayout.getLayoutParams();
                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // setMarginStart exists only from API 17. On older devices the animator
                        // still runs but the background never moves.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            int value = (int) animation.getAnimatedValue();
                            // A negative start margin moves the images left by value px. At 850,
                            // 1930 − 850 = 1080, so the right image's right edge meets the
                            // screen's right edge.
                            bgLayoutParams.setMarginStart(-value);
                            // Setting the params again is what makes the view lay out at the new
                            // margin.
                            bgLayout.setLayoutParams(bgLayoutParams);
                        }
                    }

                });
                bgAnimator.setRepeatMode(ValueAnimator.REVERSE);
                bgAnimator.setInterpolator(new LinearInterpolator());
                bgAnimator.setRepeatCount(ValueAnimator.INFINITE);
                bgAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.QQ:
                //QQ
                loginType = "1";
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.telephone_icon://手机号登录
                // Skips showing the dialog while the activity is finishing.
                if (!isFinishing()) {
                    if (loginDialog == null) {
                        loginDialog = new LoginDialogFragment();
                        loginDialog.setOnLoginListener(new LoginDialogFragment.OnLoginListener() {
                            @Override
                            public void onLogin(UserInfoBean userInfoBean) {
                                userInfo = userInfoBean;
                                SpUtils.getInstance().put("user_token", userInfo.getToken());
                                SpUtils.getInstance().put("user_uid", userInfo.getUid());
                                requestConfig();
                            }
                        });
                    }
                    // Tapping the icon while the dialog is already added closes it instead of
                    // showing it a second time.
                    if (loginDialog.isAdded()) {
                        loginDialog.dismiss();
                    } else {
                        loginDialog.show(getFragmentManager(), getResources().getString(R.string.login_tag_text));
                    }
                }
                break;
            case R.id.weChat://微信登录
                //微信
                loginType = "0";
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.ll_user_agreement://用户协议
                // Opens the registration agreement page in WebViewActivity.
                openRegisterProtocal(v);
                break;
        }
    }

    @Override
    public void onExtraResume() {
        super.onExtraResume();
    }

    @Override
    public void onExtraPause() {
        super.onExtraPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onExtraStop() {
        super.onExtraStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Reused between logins unless a new instance is needed; see the check in requestConfig.
     */
    private PostLoginTask loginTask;

    /**
     * The last shared step of both login routes. Code "0" runs PostLoginTask. Any other code
     * dismisses the loading dialog and shows the server's msg. onFail only dismisses the dialog.
     */
    private void requestConfig() {
        AppConfigManager.getInstance().requestConfig(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean baseBean = (BaseBean) data;
                if ("0".equals(baseBean.getCode())) {
                    // An AsyncTask can be executed only once. A task that is RUNNING or FINISHED
                    // is therefore replaced, and only a still-PENDING one is reused.
                    if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.PENDING) {
                        loginTask = new PostLoginTask();
                    }
                    loginTask.execute();
                } else {
                    dismissLoadingDialog();
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so that QQ and WeChat authorization can finish and reach
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private void loginThird(Map<String, String> data) {
        showLoadingDialog();
        // The keys "openid" and "accessToken" come from the platform-info map that UMShareAPI
        // hands to onComplete.
        String openid = data.get("openid");
        String accessToken = data.get("accessToken");
        // The QQ app key is read from resources and is sent only on the QQ route.
        String appId = getString(R.string.qq_app_key);

        HashMap<String, String> param = new HashMap<>();
        param.put("type", loginType);
        param.put("openid", openid);
        param.put("access_token", accessToken);
        // Only QQ logins, where loginType is set from the literal "1", carry app_id.
        if (loginType == "1") {
            param.put("app_id", appId);
        }
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The TypeToken keeps the generic type, so Gson builds a BaseBean<UserInfoBean>
                // from the response text rather than a raw map.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = gson.fromJson(data.toString(), type);
                if ("0".equals(baseBean.getCode())) {
                    userInfo = baseBean.getData();
                    // Stores the same token and uid keys as the phone route before the shared
                    // requestConfig step.
                    SpUtils.getInstance().put("user_token", userInfo.getToken());
                    SpUtils.getInstance().put("user_uid", userInfo.getUid());
                    requestConfig();
                } else {
                    dismissLoadingDialog();
                    ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }
        }, "post", param, "api/User.Account/loginByThird");
    }


    /**
     * One listener serves both QQ and WeChat. Its callbacks decide whether the flow goes on to
     * loginThird or stops with a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log("dev", "platform " + platform);
            showLoadingDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Takes the type from the platform that actually completed, so a stale value from an
            // earlier tap cannot be sent.
            if (SHARE_MEDIA.QQ.equals(platform)) {
                loginType = "1";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                loginType = "0";
            }
            loginThird(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissLoadingDialog();
            LogUtils.log("dev", "platform " + platform + " action " + action + " t " + t);
            // The throwable's message is appended to the localized error text. A null message
            // appears as the text "null".
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.login_error_text) + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissLoadingDialog();
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.login_cancel_text));
        }
    };


    /**
     * 注册协议
     */
    public void openRegisterProtocal(View view) {
        // The agreement page lives under a base domain read from ConfigManager, with a built-in
        // fallback. The app name goes in as a query parameter.
        String h5Url = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.videochat.example");
        String registerProtocol = h5Url + "/protocol/android_register.php?appName=" + getString(R.string.app_name);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", registerProtocol);
        // WebViewActivity receives the page address under "url" and the screen title under
        // "title".
        intent.putExtra("title", getResources().getString(R.string.login_registration_protocol_text));
        startActivity(intent);
    }


    /**
     * Final login step, run off the UI thread. It persists the user, then flags auto_login before
     * MainActivity starts, so those values are written first.
     */
    private class PostLoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            UserInfoManager.getInstance().saveUserInfo(userInfo);
            SpUtils.getInstance().put("auto_login", true);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            // Closing this activity keeps the login screen from staying under MainActivity.
            finish();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the animator and removing its listener stops per-frame margin updates on the
        // destroyed layout. Nulling the field makes a later check skip this block.
        if (bgAnimator != null) {
            bgAnimator.cancel();
            bgAnimator.removeAllUpdateListeners();
            bgAnimator = null;
        }
    }
}
