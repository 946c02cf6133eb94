/*
 * A dialog holding a WebView two thirds of the screen high that opens a payment page with an
 * optional Referer header; links starting with http stay inside it with the same header, and other
 * schemes go to whatever app handles them.
 */
package com.welverex.sns.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

/**
 * 网页收银台: 带 Referer 打开支付页, 支付页跳转的 weixin:// alipays:// 等地址交给对应应用
 */
public class WebViewPayDialog extends Dialog {

    private final WebView webView;
    private final Map<String, String> headers;

    public WebViewPayDialog(Context context, int themeResId, String url, String referer) {
        super(context, themeResId);
        // Built once so every load, including links followed in the page, sends the same header; a
        // null referer sends none.
        headers = referer == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("Referer", referer);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    view.loadUrl(url, headers);
                    return true;
                }
                // Non-http links are always consumed: if no app takes one, the failure is
                // swallowed and the page stays where it is.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // 没有能处理该支付地址的应用
                }
                return true;
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels * 2 / 3));
        loadUrl(url);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url, headers);
    }
}
