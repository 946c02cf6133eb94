/*
 * Keeps one shared backup API host that starts as HOST and can be replaced by the answer from a
 * config endpoint. startBackUp stores a callback and starts a thread whose run() queues an OkHttp
 * GET, with the Cookie header from HttpHelper.loadCookies. The same object is the OkHttp Callback,
 * so onResponse parses the body and stores the new host under the lock, and onFailure only reports
 * back. Each path calls the stored callback and then clears it. getHttLocalHost reads the host
 * under the same lock from any thread.
 */
package com.welverex.sns.game.data.hepler;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welverex.sns.game.data.base.GoGson;
import com.welverex.sns.game.data.response.BaseResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BackUpHepler implements Runnable, Callback {
    /**
     * Host used until a response supplies a new address through updateLocalHost.
     */
    private static final String HOST = "api.test.backup-host.example";

    /**
     * Guards localHost, which OkHttp's callback thread writes and other threads read.
     */
    private final Object lock = new Object();
    private OkHttpClient okHttpClient;
    private Thread thread;
    /**
     * Set by start() and set back to null after its first call, so each start reports at most
     * once.
     */
    private OnBackUpCallBack callBack;

    private BackUpHepler() {
        // Connect, write and read are each capped at 5 seconds and connection failures are not
        // retried, so a dead endpoint ends in onFailure.
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .followRedirects(true)
                .retryOnConnectionFailure(false)
                .build();
    }

    private String localHost = HOST;

    // Endpoint that reports the backup API host.
    private final String HTTP_SITE = new StringBuilder("https://")
            .append("api")
            .append(".")
            .append("backup-config")
            .append(".")
            .append("example")
            .append("/OpenAPI/v1/")
            .append("Config/check_address_url").toString();

    @Override
    public void onFailure(Call call, IOException e) {
        // The null check and the reset mean a second call for the same start does nothing.
        if (this.callBack != null) {
            callBack.onBackUpHostResult();
            callBack = null;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-2xx or missing responses are closed and sent through onFailure, so the caller still
        // gets its callback.
        if (null == response || !response.isSuccessful()) {
            if (null != response)
                response.close();
            onFailure(call, new IOException("unsuccess"));
            return;
        }
        // The body is read as a BaseResponse wrapper, and getData() gives the BackUpBean.
        BackUpBean backUpBean = ((BaseResponse<BackUpBean>) GoGson.toClass(response.body()
                .string(), new TypeToken<BaseResponse<BackUpBean>>() {
        }.getType())).getData();
        // A null bean or a rejected address only skips the update, because the exception is
        // swallowed and finally still fires the callback.
        try {
            updateLocalHost(backUpBean.address_url);
        } catch (Exception e) {
        } finally {
            if (this.callBack != null) {
                callBack.onBackUpHostResult();
                callBack = null;
            }
        }
    }

    /**
     * Static entry that reads the current host of the shared instance.
     */
    public static String getHttLocalHost() {
        return Helper.BACKUP_HELPER.getLocalHost();
    }

    /**
     * The old host stays when TextHelper.isEnEmpty(localHost) is true.
     */
    private void updateLocalHost(String localHost) {
        synchronized (lock) {
            if (!TextHelper.isEnEmpty(localHost)) {
                this.localHost = localHost;
                Log.e("localHost",this.localHost);

            }
        }
    }

    public String getLocalHost() {
        synchronized (lock) {
            Log.e("localHostget",this.localHost);

            return this.localHost;
        }
    }

    public static final void startBackUp(final OnBackUpCallBack callBack) {
        Helper.BACKUP_HELPER.start(callBack);
    }

    /**
     * Interrupting the old thread does not cancel a call it already queued. The new callback
     * replaces the old one, so whichever response arrives first fires it.
     */
    private void start(final OnBackUpCallBack callBack) {
        if (null != thread) {
            try {
                thread.interrupt();
            } catch (Exception e) {
            }
        }
        this.callBack = callBack;
        thread = new Thread(this, "BackupHelper-Thread");
        thread.start();
    }

    @Override
    public void run() {
        // enqueue returns at once, so this thread ends right away, and the result arrives on
        // OkHttp's own thread through this Callback.
        Request request = new Request.Builder()
                .url(HTTP_SITE)
                .header("Cookie", HttpHelper.loadCookies())
                .build();

        this.okHttpClient.newCall(request).enqueue(this);

    }

    /**
     * Holder class: the JVM builds BACKUP_HELPER once, on first use of Helper.
     */
    private static final class Helper {
        private static final BackUpHepler BACKUP_HELPER = new BackUpHepler();
    }

    /**
     * Takes no arguments; listeners read the result through getHttLocalHost.
     */
    public static interface OnBackUpCallBack {
        void onBackUpHostResult();
    }

    public static class BackUpBean implements Serializable{

        /**
         * Filled from the response's address_url key, which must match this field name.
         */
        public String address_url;

        public String getAddress_url() {
            return address_url;
        }

        public void setAddress_url(String address_url) {
            this.address_url = address_url;
        }
    }
}
