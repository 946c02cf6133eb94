package com.welverex.sns.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welverex.sns.MyApplication;
import com.welverex.sns.upload.UploadCallback;

import java.util.UUID;

/**
 * 把本地文件上传到阿里云 OSS (系统配置下发的 endpoint、bucket), 以登录用户的 uid 和 token 签名;
 * 结果回到主线程
 */
public class FileUploader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void upload(String path, final UploadCallback callback) {
        ConfigManager config = ConfigManager.getInstance();
        SpUtils sp = SpUtils.getInstance();
        OSSClient client = new OSSClient(MyApplication.getContext(), config.getString("ossEndpoint", ""),
                new OSSPlainTextAKSKCredentialProvider(sp.getString("user_uid", ""), sp.getString("user_token", "")));
        int dot = path.lastIndexOf('.');
        final String key = sp.getString("user_uid", "") + "/" + UUID.randomUUID() + (dot > path.lastIndexOf('/') ? path.substring(dot) : "");
        PutObjectRequest request = new PutObjectRequest(config.getString("ossBucket", ""), key, path);
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result, key);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }

    /**
     * 上传后文件的访问地址
     */
    public String getFileUrl(String key) {
        return ConfigManager.getInstance().getString("ossHost", "") + "/" + key;
    }
}
