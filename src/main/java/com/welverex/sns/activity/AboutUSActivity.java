/*
 * Shows the About screen by setting the title and a version line. Taps are routed to the customer
 * chat, the feedback screen, back navigation, and a registration-protocol web page.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.AppVersionHelper;

public class AboutUSActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.feed_back_tv)
    TextView tvFeedBack;
    @BindView(R.id.version_name_tv)
    TextView tvVersionName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews() {
        super.initViews();

        tvTitle.setText(getString(R.string.about_us_text));//关于我们

        // The version name is passed as the format argument of the version_name string resource,
        // so the label wording stays in resources.
        String name = AppVersionHelper.getInstance().getVersionName(this);
        tvVersionName.setText(getString(R.string.version_name, name));
    }

    @OnClick(R.id.contact_us_tv)
    public void contactUs() {
        Intent intent = new Intent(this, CustomeChatActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.feed_back_tv)
    public void feedBack() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    public void openRegisterProtocal(View view) {
        // Uses the configured webImBackUpDomain, or the default when that key is unset, and hands
        // the built URL and a title to WebViewActivity as the url and title extras.
        String backupDomain = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.example");
        String url = backupDomain + "/protocol/android_register.php?appName=" + getString(R.string.app_name);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.registration_protocol_text));
        startActivity(intent);
    }
}
