/*
 * Loads a web page in a WebView with the signed-in user's uid and token and a signed device id in
 * the query string, and lets the page reach a JavaScript bridge. A page-state listener tracks
 * whether the page is at its root page. That decides whether the back and close icons show, and
 * whether the hardware back key navigates the WebView or is passed on. The close icon reloads the
 * starting URL, and the WebView is cleared and destroyed together with the view.
 */
package com.welverex.sns.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.http.ApiClient;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.CustomWebViewClient;
import com.welverex.sns.utils.JsInterface;
import com.welverex.sns.utils.ProgressWebChromeClient;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SignHelper;
import com.welverex.sns.utils.SpUtils;

public class FindFragment extends BaseFragment {
    private View rootView;
    @BindView(R.id.close_img)
    ImageView imgClose;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.back_img)
    ImageView backImg;
    @BindView(R.id.web_progress)
    ProgressBar webProgress;
    /**
     * Set only by the client's root-page callback; it starts false, so before the first callback
     * the back key navigates whenever there is history.
     */
    private boolean atRootPage;

    private CustomWebViewClient webViewClient;

    private String url;

    @Override
    protected View createContentView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_find, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    @OnClick(R.id.back_img)
    public void webViewGoBack() {
        // The back icon is visible only away from the root page.
        webView.goBack();
    }

    @OnClick(R.id.close_img)
    public void goFirstPage() {
        // Reloads the full URL built in initData, including the timestamp and signed device id
        // from that moment, not fresh ones.
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int KeyCode, KeyEvent event) {
                // Only the key-down of back is consumed; returning false passes the key on when
                // the page is at root or has no history.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCode == KeyEvent.KEYCODE_BACK)) {
                    if (!atRootPage && webView.canGoBack()) { //如果页面不在index页面,并且有上一个页面可返回
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });


        webViewClient = new CustomWebViewClient((BaseActivity) getActivity());
        webViewClient.setOnPageStateListener(new CustomWebViewClient.OnPageStateListener() {
            @Override
            public void onRootPageChanged(boolean atRoot) {
                atRootPage = atRoot;
                backImg.setVisibility(atRoot ? View.GONE : View.VISIBLE);
                imgClose.setVisibility(!atRoot ? View.VISIBLE : View.GONE);
            }
        });

        webView.setWebViewClient(webViewClient);

        ProgressWebChromeClient progressWebChromeClient = new ProgressWebChromeClient(getActivity(), webProgress, null);
        webView.setWebChromeClient(progressWebChromeClient);

        webView.getSettings().setJavaScriptEnabled(true); //能够和js交互
        webView.getSettings().setBlockNetworkImage(false); //不阻止加载网络图片
        webView.getSettings().setAllowFileAccess(true); //允许访问文件
        // This replaces the LOAD_DEFAULT set at the top, so the effective cache mode is no cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(false); //不使用宽视口
        webView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片

        // Pages can call the JsInterface methods through the global object named here.
        webView.addJavascriptInterface(new JsInterface(getContext()), "welverex");

        // The page domain comes from the config, with a built-in fallback when nothing is stored.
        String backupUrl = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.example");
        String uid = SpUtils.getInstance().getString("user_uid", "");
        String userToken = SpUtils.getInstance().getString("user_token", "");
        String deviceId=ScreenUtils.getDeviceId(MyApplication.getContext());
        //计算 device_id 参数
        String deviceHash= SignHelper.getInstance().digest(deviceId);
        String currentTimeStamp=String.valueOf(System.currentTimeMillis());
        String signedDeviceId=SignHelper.getInstance().encrypt(uid,deviceHash,currentTimeStamp);

        // The query holds the uid, token and signed device id, followed by the common parameters
        // from ApiClient.
        url = backupUrl + "/welfare/taolu.html?uid=" + uid + "&token=" + userToken + "&device_id="+signedDeviceId+ "&" + ApiClient.buildQueryParams();
        webView.loadUrl(url);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cache, history and form data are cleared before destroy, and the field is set to null so
        // the destroyed instance is not reused.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
        webView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only delegates to the base class; the view binding happens in createContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
