/*
 * Shows a web page in a WebView, taking the URL, title and a web-game flag from the launching
 * Intent. For games, onCreate requests a full-screen window with no title, initViews hides the
 * title bar and turns on DOM storage with caching off, and onResume forces landscape. initViews
 * installs a web client and a chrome client. Load errors from either client reveal a refresh icon,
 * which reloads the URL the web client last recorded. The web client also sets a page-finished
 * flag, which decides whether the back actions close the screen or step back through WebView
 * history.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ProgressWebChromeClient;
import com.welverex.sns.utils.CustomWebViewClient;
import com.welverex.sns.utils.JsInterface;
import com.umeng.socialize.UMShareAPI;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.title_layout)
    RelativeLayout rlTitle;
    @BindView(R.id.title_tv)
    TextView tvTile;
    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.refresh_img)
    ImageView imgRefresh;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.web_progress)
    ProgressBar progressBar;
    @BindView(R.id.lottery_back_img)
    ImageView lotteryBack;
    @BindView(R.id.lottery_title_tv)
    TextView lotteryTitle;

    private ProgressWebChromeClient chromeClient;
    private CustomWebViewClient webClient;
    /**
     * Starts as the Intent extra and is replaced on each navigation the web client intercepts, so
     * a refresh reloads the current page rather than the first one.
     */
    private String url;
    private String title;
    /**
     * Set from the isWebGame extra, defaulting to false.
     */
    private boolean webGame;
    /**
     * Starts true, so back closes the screen until onRootPageChanged reports otherwise; while
     * false, back steps through WebView history instead.
     */
    private boolean pageFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        webGame = getIntent().getBooleanExtra("isWebGame", false);
        // requestWindowFeature only takes effect before any content is added, so the full-screen
        // setup must run ahead of super.onCreate.
        if (webGame) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_view_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (webGame) {
            rlTitle.setVisibility(View.GONE);
        }
        // Default caching for ordinary pages; games switch to LOAD_NO_CACHE further down.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The anonymous subclass stores each intercepted URL and hides the refresh icon before
        // delegating, so a later refresh targets the page being opened now.
        webClient = new CustomWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewActivity.this.url = url;
                imgRefresh.setVisibility(View.GONE);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        // Two fixed titles swap the standard title bar and progress bar for the separate lottery
        // back button; the second also shows the title in its own text view.
        if (!TextUtils.isEmpty(title)){
            if (title.equals("幸运大转盘")){
                rlTitle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                lotteryBack.setVisibility(View.VISIBLE);
            }
            if (title.equals("我的等级")){
                lotteryTitle.setVisibility(View.VISIBLE);
                lotteryTitle.setText(title);
                rlTitle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                lotteryBack.setVisibility(View.VISIBLE);
            }
        }

        // The page-finished flag and the title text are updated only through this callback.
        webClient.setOnPageStateListener(new CustomWebViewClient.OnPageStateListener() {
            @Override
            public void onRootPageChanged(boolean finished) {
                pageFinished = finished;
                if (!TextUtils.isEmpty(title))
                    tvTile.setText(title);
            }
        });
        // Both this listener and the chrome client's listener only reveal the refresh icon;
        // nothing hides it again except a new navigation or a refresh tap.
        webClient.setOnLoadErrorListener(new CustomWebViewClient.OnLoadErrorListener() {
            @Override
            public void onLoadError() {
                imgRefresh.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebViewClient(webClient);
        chromeClient = new ProgressWebChromeClient(this, progressBar, tvTile);
        chromeClient.setOnLoadErrorListener(new ProgressWebChromeClient.OnLoadErrorListener() {
            @Override
            public void onLoadError() {
                imgRefresh.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (webGame) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.addJavascriptInterface(new JsInterface(this), "welverex");//JsInterface对象映射到js的meiliao对象
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and requests landscape only when the current request differs.
        if (webGame && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Loads the URL held in the url field.
        webView.loadUrl(url);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Example: pageFinished false with history present goes back one page; pageFinished false
        // with no history, or pageFinished true, closes the screen.
        if (pageFinished)
            finish();
        else {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        }
    }

    @OnClick(R.id.lottery_back_img)
    public void lotteryBack(){
        // Unlike onBackPressed, this calls goBack without first checking canGoBack.
        if (pageFinished)
            finish();
        else
            webView.goBack();
    }

    @OnClick(R.id.refresh_img)
    public void refreshWebView() {
        // The icon is hidden before reloading, so only a fresh load error can show it again.
        imgRefresh.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放webview内存
        webView.destroy();
        // The field is nulled after destroy, so no later call in this class may touch webView.
        webView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to UMShareAPI, so its flows started from this
        // screen receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
