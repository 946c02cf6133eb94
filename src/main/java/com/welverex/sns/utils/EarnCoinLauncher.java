package com.welverex.sns.utils;

import android.app.Activity;
import android.content.Intent;

import com.welverex.sns.activity.WebViewActivity;
import com.welverex.sns.http.ApiClient;

/**
 * 打开赚金币的福利页
 */
public class EarnCoinLauncher {

    private final Activity activity;

    public EarnCoinLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        String host = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.example");
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", "赚金币");
        intent.putExtra("url", host + "/welfare/taolu.html?" + ApiClient.buildQueryParams());
        activity.startActivity(intent);
    }
}
