package com.welverex.sns.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * 文件上传结果, key 是文件在存储桶中的名字
 */
public interface UploadCallback {

    void onSuccess(Object request, Object result, String key);

    void onFailure(Object request, ClientException clientException, ServiceException serviceException);
}
