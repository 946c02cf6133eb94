/*
 * Shows an album in a three-column grid, reloaded from the server on every onResume. Without a
 * toUid extra it is the user's own album: the upload button shows, and tapping a photo opens a
 * preview-or-delete menu. Uploading asks for permissions, picks one image, uploads the file,
 * submits its URL and reloads. With a toUid only photos whose album_status is "1" can be
 * previewed, and tapping any other photo offers VIP.
 */
package com.welverex.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.PhotoAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MyPhotoItemBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.picker.ImagePicker;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的照片 (无 toUid): 上传、查看、删除; 他人的照片: 可查看的预览, 其余提示开通会员
 */
public class MyPhotoActivity extends BaseActivity implements ImagePicker.OnMediaPickListener {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.upload_tv)
    TextView tvUpload;
    @BindView(R.id.photo_rv)
    RecyclerView rvPhoto;

    private String toUid;
    /**
     * True when the extra is null or empty; it picks the title, upload visibility, click
     * behaviour, request parameters and preview filter.
     */
    private boolean isSelf;
    private PhotoAdapter adapter;
    private ConfirmDialog vipDialog;
    private PermissionChecker permissionChecker;
    /**
     * The same uploader both uploads the file and turns the returned key into the URL sent to the
     * album API.
     */
    private FileUploader uploader = new FileUploader();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_photo;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        toUid = getIntent().getStringExtra("toUid");
        isSelf = TextUtils.isEmpty(toUid);
        permissionChecker = new PermissionChecker(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(isSelf ? R.string.my_photo_text : R.string.browse_photo_text);
        tvUpload.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        adapter = new PhotoAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Own photos open the menu whatever their status, and another user's photo opens
                // only with status "1".
                MyPhotoItemBean photo = (MyPhotoItemBean) adapter.getItem(position);
                if (isSelf) {
                    showPhotoMenu(photo);
                } else if ("1".equals(photo.getAlbum_status())) {
                    previewPhoto(photo);
                } else {
                    showVipDialog();
                }
            }
        });
        rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        // The 10 dp spacing is converted to pixels for the three-column decoration.
        rvPhoto.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.getInstance().dp2px(getApplicationContext(), 10.0F), true));
        rvPhoto.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the grid when returning from the preview, VIP or gallery
        // screens.
        loadPhotos();
    }

    private void loadPhotos() {
        HashMap<String, String> params = new HashMap<>();
        // to_uid is sent only for another user's album; the request for one's own album omits it.
        if (!isSelf) {
            params.put("to_uid", toUid);
        }
        // Only the first 20 rows are requested here; no further pages are fetched.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
            }

            @Override
            public void onSuccess(Object success) {
                BaseListBean<MyPhotoItemBean> bean = new Gson().fromJson((String) success, new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    // setNewData replaces the whole list, so a reload drops local edits such as
                    // removed items.
                    adapter.setNewData(bean.getData().getList());
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Album/lists");
    }

    /**
     * 自己的照片都可查看, 他人的只看审核通过的
     */
    private void previewPhoto(MyPhotoItemBean photo) {
        // The preview list keeps every photo in one's own album, or only status "1" photos
        // otherwise. Example: another user's [A(0), B(1), C(1)], tapping C sends [B, C] with
        // position 1.
        ArrayList<MyPhotoItemBean> photos = new ArrayList<>();
        for (MyPhotoItemBean item : adapter.getData()) {
            if (isSelf || "1".equals(item.getAlbum_status())) {
                photos.add(item);
            }
        }
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("urls", photos);
        intent.putExtra("position", photos.indexOf(photo));
        startActivity(intent);
    }

    private void showPhotoMenu(final MyPhotoItemBean photo) {
        new AlertDialog.Builder(this)
                .setItems(R.array.photo_menu_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 previews, and any other index deletes.
                        if (which == 0) {
                            previewPhoto(photo);
                        } else {
                            deletePhoto(photo);
                        }
                    }
                })
                .show();
    }

    private void showVipDialog() {
        // The dialog is built once and reused; its confirm opens the VIP page and then dismisses
        // it.
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(this, getString(R.string.open_vip_toast), false);
            vipDialog.setConfirmText(getString(R.string.vip_privilege_text));
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyPhotoActivity.this, OpenVipActivity.class));
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }

    private void deletePhoto(final MyPhotoItemBean photo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", photo.getId());
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
            }

            @Override
            public void onSuccess(Object success) {
                BaseBean bean = new Gson().fromJson((String) success, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    // On success the item is removed locally instead of reloading the list.
                    adapter.getData().remove(photo);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Album/del");
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.upload_tv)
    public void choosePhoto() {
        permissionChecker.requestPermissions(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                // Picked media come back through onMediaPicked, since this activity is passed as
                // the listener.
                ImagePicker.getInstance().openGallery(MyPhotoActivity.this, 1, MyPhotoActivity.this, 0);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    public void onMediaPicked(ImageMultipleResultEvent result) {
        // The loading dialog stays up through the upload and the submit, and is dismissed on
        // upload failure or when submitPhoto's request ends.
        showLoadingDialog();
        // Only the first picked image is uploaded, by its original file path.
        uploader.upload(result.getResult().get(0).getOriginalPath(), new UploadCallback() {
            @Override
            public void onSuccess(Object request, Object data, String key) {
                submitPhoto(uploader.getFileUrl(key));
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                dismissLoadingDialog();
                ToastUtils.show(MyPhotoActivity.this, R.string.upload_fail);
            }
        });
    }

    private void submitPhoto(String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_url", url);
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
                    ToastUtils.show(getApplicationContext(), R.string.upload_success);
                    // After a successful submit the list is reloaded so the new photo appears from
                    // the server.
                    loadPhotos();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Album/add");
    }
}
