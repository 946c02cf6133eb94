package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for UMeng's share action (WeChat and QQ need their apps and the vendors' servers):
 * nothing is sent. The listener hears the start, then success for a web page with a link, or
 * cancel.
 */
public class ShareAction {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (web != null && !TextUtils.isEmpty(web.toUrl())) {
                    listener.onResult(platform);
                } else {
                    listener.onCancel(platform);
                }
            }
        });
    }
}
