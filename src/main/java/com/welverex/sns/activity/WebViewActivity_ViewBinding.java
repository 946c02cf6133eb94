/*
 * Binds WebViewActivity's views by resource id and gives the back, refresh and lottery-back images
 * debouncing click listeners that call the matching activity methods. The constructor fails with
 * the quoted field description if a required view is missing or has the wrong type. It keeps the
 * three clickable views so that unbind can detach their listeners. unbind clears every bound field
 * and listener and can succeed only once.
 */
package com.welverex.sns.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; a null value marks the binding as already cleared.
   */
  private WebViewActivity target;

  /**
   * This field and the two below it are kept only so unbind can remove their listeners.
   */
  private View backImgView;

  private View refreshImgView;

  private View lotteryBackView;

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'rlTitle'", RelativeLayout.class);
    target.tvTile = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'tvTile'", TextView.class);
    // Views that carry both a field and a click method are found untyped first, so one lookup
    // serves both the cast for the field and the listener.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'imgBack' and method 'back'");
    target.imgBack = Utils.castView(view, R.id.back_img, "field 'imgBack'", ImageView.class);
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh_img, "field 'imgRefresh' and method 'refreshWebView'");
    target.imgRefresh = Utils.castView(view, R.id.refresh_img, "field 'imgRefresh'", ImageView.class);
    refreshImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshWebView();
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.web_progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.lottery_back_img, "field 'lotteryBack' and method 'lotteryBack'");
    target.lotteryBack = Utils.castView(view, R.id.lottery_back_img, "field 'lotteryBack'", ImageView.class);
    lotteryBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lotteryBack();
      }
    });
    target.lotteryTitle = Utils.findRequiredViewAsType(source, R.id.lottery_title_tv, "field 'lotteryTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second call throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTitle = null;
    target.tvTile = null;
    target.imgBack = null;
    target.imgRefresh = null;
    target.webView = null;
    target.progressBar = null;
    target.lotteryBack = null;
    target.lotteryTitle = null;

    // Removing the listeners drops their references to the activity, which the anonymous listeners
    // hold through target.
    backImgView.setOnClickListener(null);
    backImgView = null;
    refreshImgView.setOnClickListener(null);
    refreshImgView = null;
    lotteryBackView.setOnClickListener(null);
    lotteryBackView = null;
  }
}
