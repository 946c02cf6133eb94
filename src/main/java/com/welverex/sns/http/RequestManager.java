/*
 * Sends GET or POST calls through ApiClient's ApiService and turns each reply into HttpCallback
 * results. request dispatches on the method string, and relative paths are prefixed with the
 * configured API domain. The body text is parsed as a BaseBean so its code can be checked. Code
 * 1007 opens the profile completion screen, and 401 signs off, clears stored preferences and opens
 * login, each in a new cleared task; a 401 reply never reaches onSuccess.
 */
package com.welverex.sns.http;

import android.content.Intent;

import com.google.gson.Gson;
import com.welverex.sns.MyApplication;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.activity.PerfectInformationActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RequestManager {

    /**
     * The holder class loads on first call, giving one lazily created instance without locking.
     */
    public static RequestManager getInstance() {
        return InstanceHolder.instance;
    }

    public static final String METHOD_POST = "post";

    public static final String METHOD_GET = "get";

    private Gson gson = new Gson();

    private static RequestManager instance = null;

    /**
     * params must be a HashMap or the cast throws ClassCastException; a method other than "post"
     * or "get" sends nothing and never calls the callback.
     */
    public void request(final HttpCallback callback, String method, Object params, String url) {
        if (METHOD_POST.equals(method)) {
            sendPost(callback, (HashMap) params, url);
        } else if (METHOD_GET.equals(method)) {
            sendGet(callback, (HashMap) params, url);
        }
    }

    private void sendGet(final HttpCallback callback,
                         HashMap<String, Object> params, String url) {
        String baseUrl = ConfigManager.getInstance()
                .getString("apiBackUpDomain", "http://api.service.example");
        // A path without an http prefix is joined to the domain, e.g. "user/info" becomes the
        // domain plus "/user/info"; the domain is read on each call, unlike ApiClient's fixed base
        // URL.
        if(!url.startsWith("http") && !url.startsWith("https")){
            url = baseUrl + "/" + url;
        }
        Call<ResponseBody> call = ApiClient.getApiService().get(url, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response calls neither onSuccess nor onFail.
                if (response != null) {
                    // Retrofit gives a null body for non-2xx replies, so those end in onFail with
                    // an HttpException that carries the response.
                    if (response.body() != null) {
                        try {
                            // Decoded with the platform default charset; any exception while
                            // reading or handling is reported through onFail.
                            String data = new String(response.body().bytes());
                            LogUtils.log("net","data "+ data);
                            handleResponse(data,callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(e);
                        }
                    } else {
                        callback.onFail(new HttpException(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFail(t);
            }
        });
    }

    private void sendPost(final HttpCallback callback,
                          HashMap<String, Object> params, String url) {
        String baseUrl = ConfigManager.getInstance()
                .getString("apiBackUpDomain", "http://api.service.example");
        // Same URL rule as sendGet.
        if(!url.startsWith("http") && !url.startsWith("https")){
            url = baseUrl + "/" + url;
        }
        Call<ResponseBody> call = ApiClient.getApiService().post(url, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            String data = new String(response.body().bytes());
                            LogUtils.log("net","data "+ data);
                            handleResponse(data,callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(e);
                        }
                    } else {
                        callback.onFail(new HttpException(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFail(t);
            }
        });
    }

    public void handleResponse(String data, HttpCallback callback) {
        // With a null callback the reply is dropped entirely, including the 1007 and 401 handling.
        if (callback != null) {
            try {
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(data.toString(), BaseBean.class);
                // Runs before onSuccess, so the redirect starts first; on 1007 the callback still
                // receives the data.
                handleErrorCode(bean.getCode());
                if(!"401".equals(bean.getCode())){
                    callback.onSuccess(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(e);
            }
        }
    }

    public void handleErrorCode(String errorCodeStr) {
        // Codes other than 1007 and 401 fall through the switch with no effect.
        int errorCode = Integer.parseInt(errorCodeStr);
        switch (errorCode) {
            // 需要完善资料
            case 1007:
                Intent intent1 = new Intent(MyApplication.getContext(), PerfectInformationActivity.class);
                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK removes the screens already in the task.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyApplication.getContext().startActivity(intent1);
                break;
            // 需要重新登录
            case 401:
                MobclickAgent.onProfileSignOff();
                SpUtils.getInstance().clear(MyApplication.getContext());
                Intent intent2 = new Intent(MyApplication.getContext(), LoginActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyApplication.getContext().startActivity(intent2);
                break;
        }
    }

    static class InstanceHolder {
        private static final RequestManager instance = new RequestManager();
    }

}
