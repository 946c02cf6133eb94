/*
 * Feeds WebView loading progress into a progress bar, which is hidden once progress reaches 100.
 * It uses the page title either to fill an empty title view or to notify the OnLoadErrorListener
 * when the title looks like an error page.
 */
package com.welverex.sns.utils;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 显示网页加载进度和标题; 标题为错误页时通知加载失败
 */
public class ProgressWebChromeClient extends WebChromeClient {

    private final ProgressBar progressBar;
    private final TextView titleView;
    private OnLoadErrorListener onLoadErrorListener;

    public ProgressWebChromeClient(Context context, ProgressBar progressBar, TextView titleView) {
        this.progressBar = progressBar;
        this.titleView = titleView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The match is a plain substring test, so for example any title containing "500" counts.
        // With no listener set, an error title does nothing and is also not shown.
        if (title != null && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
            if (onLoadErrorListener != null) {
                onLoadErrorListener.onLoadError();
            }
        } else if (titleView != null && titleView.getText().length() == 0) {
            titleView.setText(title);
        }
    }

    public void setOnLoadErrorListener(OnLoadErrorListener listener) {
        this.onLoadErrorListener = listener;
    }

    public interface OnLoadErrorListener {
        void onLoadError();
    }
}
