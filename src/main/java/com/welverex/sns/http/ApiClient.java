/*
 * Holds one static OkHttpClient and the Retrofit ApiService built on it, both created when the
 * class loads. An interceptor rebuilds a Cookie header on every request from stored user settings,
 * device and app details, the current timestamp and an encrypted device id. A logging interceptor
 * is attached, but its logger discards all output. buildQueryParams gives a subset of the same
 * values as a query string, and buildUserAgent yields an ASCII-only User-Agent that is cached in
 * userAgent.
 */
package com.welverex.sns.http;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.welverex.sns.MyApplication;
import com.welverex.sns.utils.AppVersionHelper;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SignHelper;
import com.welverex.sns.utils.SpUtils;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Read once at class load from ConfigManager; a later change to the setting does not alter
     * apiService, whose base URL stays fixed.
     */
    private static final String baseUrl = ConfigManager.getInstance().getString("apiBackUpDomain","http://api.service.example");

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    // Built per request rather than cached, so timestamp and token reflect the
                    // moment of sending; header() replaces any Cookie already on the request.
                    String cookie = buildCookie();
                    builder.header("Cookie", cookie);
                    request = builder.build();
                    return chain.proceed(request);
                }
            })
            .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // 不输出日志
                }
            }).setLevel(HttpLoggingInterceptor.Level.BASIC))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static ApiService apiService = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .build()
            .create(ApiService.class);
    /**
     * Evaluated during static initialization while userAgent is still null, so buildUserAgent
     * takes its full path once; later calls return this cached value.
     */
    public static String userAgent = buildUserAgent();

    @NonNull
    private static String buildCookie() {
        HashMap params = new HashMap<>();
        params.put("os", "android");
        params.put("device", android.os.Build.MODEL);
        params.put("version", AppVersionHelper.getInstance().getVersionName(MyApplication.getContext())); // 版本号
        params.put("channel", SpUtils.getInstance().getString("app_channel", "")); //渠道
        String user_token = SpUtils.getInstance().getString("user_token", "");
        if(!TextUtils.isEmpty(user_token)){
            params.put("token", user_token); // token
        }
        // The same ms value goes into the timestamp entry and into encrypt below, so both match
        // within one request.
        String ms= String.valueOf(System.currentTimeMillis());
        params.put("timestamp", ms);//时间戳

        // Falls back to "0" when no uid is stored, so the entry is added unless an empty string
        // was saved.
        String uid =  SpUtils.getInstance().getString("user_uid", "0");
        if(!TextUtils.isEmpty(uid)){
            params.put("uid", uid); // 用户id
        }
        String deviceId = ScreenUtils.getDeviceId(MyApplication.getContext());
        // The device id goes through SignHelper.digest, then encrypt together with uid and this
        // request's timestamp.
        String deviceHash = SignHelper.getInstance().digest(deviceId);
        String device_id = SignHelper.getInstance().encrypt(uid, deviceHash, ms);//设置加密后的deviceid
        params.put("device_id", device_id);
        params.put("system_version", android.os.Build.VERSION.RELEASE);//系统版本
        // Stored as Float objects, so a missing location appears as "0.0" in the cookie.
        params.put("lat", ConfigManager.getInstance().getFloat("latitude",0.0f));//纬度
        params.put("lng", ConfigManager.getInstance().getFloat("longitude",0.0f));//经度
        String packageName = AnalyticsConfig.getChannel(MyApplication.getContext());//包名
        if (!TextUtils.isEmpty(packageName)) {
            // Keeps the part before the first underscore, e.g. a channel "store_v2" gives
            // package_name "store".
            if (packageName.contains("_")) {
                params.put("package_name", packageName.split("_")[0]);
            } else {
                params.put("package_name", packageName);
            }
        }
        params.put("bundle_id", MyApplication.getContext().getPackageName());//bundle_id
        return toCookieString(params);
    }

    public static ApiService getApiService() {
        return apiService;
    }

    public static String buildQueryParams() {
        StringBuilder sb = new StringBuilder();
        // Unlike buildCookie, this appends the raw device id and no timestamp, and uid defaults to
        // an empty string; values are appended as stored.
        sb.append("os=android")
                .append("&uid=").append(SpUtils.getInstance().getString("user_uid", ""))
                .append("&token=").append(SpUtils.getInstance().getString("user_token", ""))
                .append("&device_id=").append(ScreenUtils.getDeviceId(MyApplication.getContext()))
                .append("&version=").append(AppVersionHelper.getInstance().getVersionName(MyApplication.getContext()))
                .append("&channel=").append(SpUtils.getInstance().getString("app_channel", ""))
                .append("&device=").append(android.os.Build.MODEL);
        return sb.toString();
    }

    public static String buildUserAgent() {
        String ua = "";
        if (!TextUtils.isEmpty(userAgent)) {
            ua = userAgent;
        } else {
            // getDefaultUserAgent exists from API 17 on; older releases and any exception fall
            // back to the http.agent property, and an empty result to the template below with
            // release and model filled in.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    ua = WebSettings.getDefaultUserAgent(MyApplication.getContext());
                } catch (Exception e) {
                    ua = System.getProperty("http.agent");
                }
            } else {
                ua = System.getProperty("http.agent");
            }
            if (TextUtils.isEmpty(ua)) {
                ua = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/LMY47I) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.2214.127 Mobile Safari/537.36", Build.VERSION.RELEASE, Build.MODEL);
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0, length = ua.length(); i < length; i++) {
                char c = ua.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            ua = sb.toString();
        }

        return ua;
    }

    /**
     * Writes each entry as key=value followed by a semicolon, in HashMap iteration order, which is
     * not fixed; e.g. {os=android, uid=0} may give "os=android;uid=0;".
     */
    public static String toCookieString(HashMap params){
        StringBuilder sb = new StringBuilder();
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            sb.append(key);
            sb.append('=');
            sb.append(val);
            sb.append(';');
        }
        return sb.toString();
    }
}
