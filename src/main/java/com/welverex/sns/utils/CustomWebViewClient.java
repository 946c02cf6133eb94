package com.welverex.sns.utils;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welverex.sns.base.BaseActivity;

/**
 * 在当前 WebView 内打开链接, 并通知页面是否回到首页、是否加载出错
 */
public class CustomWebViewClient extends WebViewClient {

    private OnPageStateListener onPageStateListener;
    private OnLoadErrorListener onLoadErrorListener;

    public CustomWebViewClient(BaseActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (onPageStateListener != null) {
            onPageStateListener.onRootPageChanged(!view.canGoBack());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && onLoadErrorListener != null) {
            onLoadErrorListener.onLoadError();
        }
    }

    public void setOnPageStateListener(OnPageStateListener listener) {
        this.onPageStateListener = listener;
    }

    public void setOnLoadErrorListener(OnLoadErrorListener listener) {
        this.onLoadErrorListener = listener;
    }

    public interface OnPageStateListener {
        /**
         * @param atRoot 页面已回到首页, 无法再后退
         */
        void onRootPageChanged(boolean atRoot);
    }

    public interface OnLoadErrorListener {
        void onLoadError();
    }
}
