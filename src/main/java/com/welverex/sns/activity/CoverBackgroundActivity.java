/*
 * Shows the current cover image and lets the user replace it. chooseImage asks for permissions,
 * then opens a square crop as wide as the screen, and passes the cropped path to uploadImage.
 * After the upload, the file URL is posted to the user info update endpoint. The loading dialog
 * opened before the upload stays up across both steps and is closed by whichever step ends the
 * chain. On success the new URL is shown and returned to the caller as an OK result.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.picker.ImagePicker;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.ImageLoader;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * 更换封面: 选图裁剪成方形, 上传后以 page_cover 提交, 新地址以 backgroundUrl 返回
 */
public class CoverBackgroundActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.image_img)
    ImageView imgImage;

    /**
     * Current cover URL; it comes first from the user_cover extra and is replaced after each
     * successful update.
     */
    String imageUrl;
    /**
     * Key under which the uploaded URL is posted to the update endpoint.
     */
    String paramName = "page_cover";
    /**
     * Extra name that carries the new URL in the result intent.
     */
    String resultName = "backgroundUrl";
    int titleRes = R.string.cover_background_text;
    private PermissionChecker permissionChecker;
    private FileUploader uploader = new FileUploader();

    @Override
    public int getLayoutId() {
        return R.layout.activity_cover_background;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        // Read before the views bind so that initViews can load it; a missing extra leaves it
        // null, and the image loader receives null.
        imageUrl = getIntent().getStringExtra("user_cover");
        permissionChecker = new PermissionChecker(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(titleRes);
        ImageLoader.getInstance().load(this, imageUrl, imgImage);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.change_btn)
    public void chooseImage() {
        permissionChecker.requestPermissions(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                // Width and height both equal the screen width in pixels, so the crop is square;
                // for example, a screen 1080 pixels wide gives a 1080 by 1080 crop.
                float cropSize = ScreenUtils.getScreenWidth(CoverBackgroundActivity.this);
                ImagePicker.getInstance().selectCroppedImage(CoverBackgroundActivity.this, new ImagePicker.ImagePickerCallback() {
                    @Override
                    public void onPhotoSelected(ImageRadioResultEvent result) {
                    }

                    @Override
                    public void onCropResult(Object result) {
                        // The crop result is used in its string form as the local file path to
                        // upload.
                        uploadImage(result.toString());
                    }
                }, cropSize, cropSize);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    private void uploadImage(String path) {
        showLoadingDialog();
        uploader.upload(path, new UploadCallback() {
            @Override
            public void onSuccess(Object request, Object result, String key) {
                // The loading dialog is left open here and closed in the submitImage callback, so
                // it covers both the upload and the update.
                submitImage(uploader.getFileUrl(key));
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                // An upload failure ends the chain, so the dialog closes here.
                dismissLoadingDialog();
                ToastUtils.show(CoverBackgroundActivity.this, R.string.upload_fail);
            }
        });
    }

    private void submitImage(final String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put(paramName, url);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                BaseBean bean = new Gson().fromJson((String) success, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    // Updated only when the server confirms; on failure the previous image and
                    // result stay.
                    imageUrl = url;
                    ImageLoader.getInstance().load(CoverBackgroundActivity.this, url, imgImage);
                    // Set after every successful update, so the caller receives the last uploaded
                    // URL when this screen closes, even after several changes.
                    setResult(RESULT_OK, new Intent().putExtra(resultName, url));
                    ToastUtils.show(CoverBackgroundActivity.this, R.string.upload_success);
                } else {
                    ToastUtils.show(CoverBackgroundActivity.this, bean.getMsg());
                }
            }
        }, "post", params, "api/User.Info/update");
    }
}
