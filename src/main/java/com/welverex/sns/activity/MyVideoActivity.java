/*
 * Shows a three-column grid of videos: the user's own list when no toUid extra is given, otherwise
 * another user's list. On the user's own list, a placeholder item of type 1 at the end opens the
 * gallery. A picked video goes to VideoCoverActivity for a cover, then the cover and the video are
 * uploaded separately, and once both URLs are set they are posted and the new item is inserted
 * before the placeholder. The delete button first switches to edit mode, which removes the
 * placeholder and lets items be selected; a second press posts the selected ids. The videos list
 * is shared with the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ServiceException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.MyVideoAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MyVideoItemBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.picker.ImagePicker;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 我的视频
 */
public class MyVideoActivity extends BaseActivity implements ImagePicker.OnMediaPickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.video_rv)
    RecyclerView rvVideo;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tips_tv)
    TextView tvTips;

    private String toUid;
    private boolean isSelf;
    private boolean editMode;
    private ConfirmDialog vipDialog;
    private MyVideoAdapter adapter;
    /**
     * Backs the adapter directly. On the user's own list, the last item is the upload placeholder,
     * except while in edit mode.
     */
    List<MyVideoItemBean> videos = new ArrayList<>();
    /**
     * Both flags gate the reload in onResume: firstLoad covers the first show, and needRefresh is
     * set by openVip.
     */
    private boolean firstLoad = true;
    private boolean needRefresh;
    private FileUploader uploader;
    /**
     * Reset to "" before each pair of uploads; the video is submitted only once both hold URLs.
     */
    private String videoUrl;
    private String coverUrl;
    /**
     * Built from the local paths after a cover is chosen. It gets its server id and status only
     * when the add request succeeds.
     */
    private MyVideoItemBean pendingVideo;
    private String videoPath;
    private String coverPath;
    private String selectedIds;
    private PermissionChecker permissionChecker;
    private String uploadFlag;
    /**
     * Duration in whole seconds: a "time" extra of 15500 ms becomes 15.
     */
    private int videoTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploader = new FileUploader();
        permissionChecker = new PermissionChecker(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        toUid = getIntent().getStringExtra("toUid");
        uploadFlag = getIntent().getStringExtra("upload_my_video");
        // An absent or empty toUid means the list belongs to the current user.
        isSelf = TextUtils.isEmpty(toUid);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (isSelf) {
            tvTips.setVisibility(View.VISIBLE);
            // The tip text is replaced only when the caller passed the "upload_my_video" flag.
            if(!TextUtils.isEmpty(uploadFlag) && uploadFlag.equals("upload_my_video")){
                tvTips.setText(getResources().getString(R.string.up_my_video_text));
            }
            tvTitle.setText(getString(R.string.edit_video_text));
        } else {
            tvTitle.setText(getString(R.string.browse_video_text));
            tvTips.setVisibility(View.GONE);
        }
        adapter = new MyVideoAdapter(videos, isSelf);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MyVideoItemBean video = (MyVideoItemBean) adapter.getItem(position);
                // Item type 1 is the upload placeholder, which asks for permissions before opening
                // the gallery.
                if (1 == video.getItemType()) {
                    permissionChecker.requestPermissions(new PermissionChecker.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            ImagePicker.getInstance().openGallery(MyVideoActivity.this, 1, MyVideoActivity.this, 1);

                        }

                        @Override
                        public void onDenied() {

                        }
                    });

                } else {
                    if (editMode) {
                        video.setSelect(!video.isSelect());
                        adapter.notifyDataSetChanged();
                        // After toggling, the delete button stays enabled only while at least one
                        // item is selected.
                        boolean selected = false;
                        for (MyVideoItemBean item : videos) {
                            if (item.isSelect()) {
                                selected = true;
                                break;
                            }
                        }
                        if (selected) {
                            tvDelete.setEnabled(true);
                        } else {
                            tvDelete.setEnabled(false);
                        }

                    } else {
                        // Only status "1" plays; any other status shows the VIP prompt.
                        if ("1".equals(video.getVideoStatus())) {
                            playVideo(position);
                        } else {
                            showVipDialog();
                        }
                    }
                }

            }
        });
        rvVideo.setLayoutManager(new GridLayoutManager(this, 3));
        // The 10dp spacing is converted to pixels for the decoration.
        rvVideo.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.getInstance().dp2px(getApplicationContext(), 10.0F), true));
        rvVideo.setAdapter(adapter);
    }

    private void playVideo(int position) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        ArrayList<MyVideoItemBean> dataList = new ArrayList<>();
        MyVideoItemBean videoItemBean;
        // Own list: every item except the last one is passed to the player, with no status filter.
        // Another user's list: only status "1" items are passed.
        if(isSelf){
            //本人的时候需要去掉最后一个item
            for(int i = 0; i<videos.size()-1;i++) {
                videoItemBean = videos.get(i);
                dataList.add(videoItemBean);
            }
        }else {
            for (int i = 0; i < videos.size(); i++) {
                videoItemBean = videos.get(i);
                if("1".equals(videoItemBean.getVideoStatus())) {
                    dataList.add(videoItemBean);
                }
            }
        }
        intent.putExtra("urls", dataList);
        // Maps the tapped adapter position into the filtered list. For example, with [A(status 0),
        // B(1), C(1)], tapping C at position 2 gives dataList [B, C] and index 1.
        intent.putExtra("position", dataList.indexOf(videos.get(position)));
        startActivity(intent);
    }

    /**
     * 未审核通过  显示 开通视频认证会员
     */
    public void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(this, getString(R.string.open_vip_toast), false);
            vipDialog.setConfirmText(getString(R.string.vip_privilege_text));
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVip();
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }

    private void openVip() {
        Intent intent = new Intent(this, OpenVipActivity.class);
        startActivity(intent);
        // Makes the next onResume, after returning from OpenVipActivity, reload the list.
        needRefresh = true;
    }

    private void addUploadPlaceholder() {
        // A reload that fails keeps the list, whose last item may already be the placeholder.
        if (!videos.isEmpty() && videos.get(videos.size() - 1).getItemType() == 1) {
            return;
        }
        MyVideoItemBean item = new MyVideoItemBean();
        item.setItemType(1);
        videos.add(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only on the first resume or after openVip, not on every return to this screen.
        if (firstLoad || needRefresh) {
            loadVideos();
            firstLoad = false;
            needRefresh = false;
        }
    }

    private void loadVideos() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
                // The list is not cleared on failure; only the placeholder is added if it is
                // missing.
                if (isSelf) {
                    addUploadPlaceholder();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<MyVideoItemBean>>() {
                }.getType();
                BaseListBean<MyVideoItemBean> bean = gson.fromJson((String) success, type);
                String code = bean.getCode();
                if ("0".equals(code)) {
                    // The list is cleared only for code "0", so an error response keeps the
                    // earlier items.
                    videos.clear();

                    if(bean.getData() != null){
                        if(bean.getData().getList() != null){
                            videos.addAll(bean.getData().getList());
                        }
                    }

                    // Checked before the placeholder is appended, so the button shows only when
                    // the user's own list has at least one real video.
                    if (isSelf && videos != null && videos.size() > 0) {
                        tvDelete.setVisibility(View.VISIBLE);
                    } else {
                        tvDelete.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show(MyVideoActivity.this, bean.getMsg());
                }
                // The placeholder is appended after the server items on both the success and the
                // error path.
                if (isSelf) {
                    addUploadPlaceholder();
                }

                adapter.notifyDataSetChanged();
            }
        }, "post", buildListParams(), "api/User.Video/lists");
    }

    /**
     * 获取视频列表参数
     */
    private HashMap<String, String> buildListParams() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(toUid)) {
            params.put("to_uid", toUid);
        }
        // Always asks for the first request id "0" with 20 rows; no further pages are requested
        // here.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    /**
     * Type 1 stores the video URL, any other type stores the cover URL. Both uploads run
     * independently, and whichever callback sees both URLs set triggers submitVideo.
     */
    private void uploadFile(String path, final int type) {
        uploader.upload(path, new UploadCallback() {
            @Override
            public void onSuccess(Object request, Object result, String key) {
                if (1 == type) {
                    videoUrl = uploader.getFileUrl(key);
                } else {
                    coverUrl = uploader.getFileUrl(key);
                }
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(coverUrl)) {
                    submitVideo();
                }
            }

            @Override
            public void onFailure(Object request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                // Either upload failing hides the loading dialog; the other URL may already be
                // set, but nothing is submitted.
                dismissLoadingDialog();
                ToastUtils.show(MyVideoActivity.this, R.string.upload_fail);
            }
        });
    }

    private void submitVideo() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UploadResult>>() {
                }.getType();
                BaseBean<UploadResult> bean = gson.fromJson((String) success, type);
                String code = bean.getCode();
                if ("0".equals(code) && bean.getData() != null) {
                    String id = bean.getData().getId();
                    pendingVideo.setId(id);
                    // The new item is marked playable (status "1") with check status "2" and gets
                    // the id returned by the server.
                    pendingVideo.setVideoStatus("1");
                    pendingVideo.setCheckStatus("2");

                    // Inserts at size-1, just before the placeholder: [A, B, placeholder] becomes
                    // [A, B, new, placeholder].
                    videos.add(videos.size() - 1, pendingVideo);

                    Intent intent = new Intent();
                    // RESULT_OK tells the caller that the list changed.
                    setResult(RESULT_OK, intent);

                    adapter.notifyDataSetChanged();
                    ToastUtils.show(MyVideoActivity.this, R.string.upload_success);
                } else {
                    ToastUtils.show(MyVideoActivity.this, bean.getMsg());
                }
            }
        }, "post", buildSubmitParams(), "api/User.Video/add");
    }

    /**
     * 获取提交视频参数
     */
    private HashMap<String, String> buildSubmitParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_url", coverUrl);
        params.put("video_url", videoUrl);
        params.put("video_time", String.valueOf(videoTime));
        return params;
    }

    @OnClick(R.id.tv_delete)
    public void delete() {
        if (!editMode) {
            tvDelete.setEnabled(false);
            imgBack.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            editMode = true;
            adapter.setEditMode(editMode);
            videos.remove(videos.size() - 1);
            adapter.notifyDataSetChanged();
        } else {
            deleteSelected();
        }
    }

    @OnClick(R.id.img_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.tv_cancel)
    public void cancel() {
        // Leaves edit mode, clears all selections and restores the placeholder.
        // addUploadPlaceholder does nothing if the placeholder is already last.
        tvDelete.setEnabled(true);
        imgBack.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);

        editMode = false;
        adapter.setEditMode(editMode);
        for (MyVideoItemBean item : videos) {
            item.setSelect(false);
        }
        addUploadPlaceholder();
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                ToastUtils.show(MyVideoActivity.this, R.string.network_error);
            }

            @Override
            public void onSuccess(Object success) {
                Gson gson = new Gson();
                BaseBean<?> bean = gson.fromJson((String) success, BaseBean.class);
                String code = bean.getCode();
                // Requires non-null data as well as code "0" before the selected items are removed
                // locally.
                if ("0".equals(code) && bean.getData() != null) {
                    Iterator<MyVideoItemBean> iterator = videos.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().isSelect()) {
                            iterator.remove();
                        }
                    }

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    // Called after the removal so the surviving items are unselected and the
                    // placeholder is re-added.
                    cancel();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", buildDeleteParams(), "api/User.Video/del");
    }

    /**
     * 获取删除视频参数
     */
    private HashMap<String, String> buildDeleteParams() {
        // Joins the selected ids with commas and strips the trailing one: ids 3 and 7 give "3,7,"
        // and then "3,7". This relies on at least one selected item, which the delete button's
        // enabled state in edit mode enforces.
        selectedIds = "";
        for (MyVideoItemBean item : videos) {
            if (item.isSelect()) {
                selectedIds = selectedIds + item.getId() + ",";
            }
        }
        String subStr = selectedIds.substring(0, selectedIds.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", subStr);
        return params;
    }

    @Override
    public void onMediaPicked(ImageMultipleResultEvent resultData) {
        // Only the first picked media item is used.
        MediaBean media = resultData.getResult().get(0);
        if (media != null) {
            videoPath = media.getOriginalPath();
            Intent intent = new Intent(this, VideoCoverActivity.class);
            intent.putExtra("url", videoPath);
            // Request code 100 matches the check in onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && RESULT_OK == resultCode) {
            showLoadingDialog();

            // The chosen cover path comes back as "url" and the duration in milliseconds as
            // "time".
            coverPath = data.getStringExtra("url");
            videoTime = data.getIntExtra("time",0)/1000;
            pendingVideo = new MyVideoItemBean();
            pendingVideo.setImageUrl(coverPath);
            pendingVideo.setVideoUrl(videoPath);
            pendingVideo.setVideoTime(String.valueOf(videoTime));
            // Cleared so that submitVideo waits for both new uploads instead of reusing earlier
            // URLs.
            videoUrl = "";
            coverUrl = "";
            // The cover is uploaded with type 2 and the video with type 1, matching the branch in
            // uploadFile.
            uploadFile(coverPath, 2);
            uploadFile(videoPath, 1);
        }
    }


    /**
     * Gson target for the data part of the add response; only the new video's id is read.
     */
    class UploadResult {
        private String id;

        public String getId() {
            return id;
        }
    }
}
