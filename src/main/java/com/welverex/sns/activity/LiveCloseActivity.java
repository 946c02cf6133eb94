/*
 * Shows the end screen of a live broadcast: it posts the room id from the intent to
 * game/Room/info, and on a response with code "0" it fills the avatar, blurred cover, name, id,
 * viewer count and duration. The logged-in user's stored type and uid decide whether the share
 * panel and the report button are visible. Report opens ComplainActivity for the anchor. Each of
 * the four share buttons requests permission and then sends the server-supplied share page to its
 * platform.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.LiveCloseInfo;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.Type;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LiveCloseActivity extends BaseActivity {

    @BindView(R.id.cover_img)
    ImageView imgCover;
    @BindView(R.id.close_tips_tv)
    TextView tvCloseTips;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.nick_name_tv)
    TextView tvNickName;
    @BindView(R.id.id_tv)
    TextView tvIdNum;
    @BindView(R.id.report_tv)
    TextView tvReport;
    @BindView(R.id.client_num_layout)
    RelativeLayout rlClentNum;
    @BindView(R.id.live_time_layout)
    RelativeLayout rlLiveTime;
    @BindView(R.id.client_num_tv)
    TextView tvClientNum;
    @BindView(R.id.live_time_tv)
    TextView tvLiveTime;
    @BindView(R.id.share_layout)
    RelativeLayout rlShare;
    @BindView(R.id.share_wechat)
    ImageView imgWechat;
    @BindView(R.id.share_wxcircle)
    ImageView imgCircle;
    @BindView(R.id.share_qq)
    ImageView imgQQ;
    @BindView(R.id.share_qzone)
    ImageView imgQzone;

    /**
     * Room whose summary is shown; read from the "roomId" extra and sent both to the info request
     * and to the complaint screen.
     */
    private String roomId;
    private String userType;
    private String userUid;
    /**
     * Taken from the room info response; null until that request succeeds.
     */
    private String anchorUid;
    /**
     * Null until loadRoomInfo gets a code "0" response; fillViews and shareToPlatform both read
     * it.
     */
    private LiveCloseInfo closeInfo;

    @Override
    public int getLayoutId() {
        return R.layout.game_live_close;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        roomId = getIntent().getStringExtra("roomId");
        // Both are read with an empty-string default; fillViews compares userUid with the anchor
        // id to decide the viewer's role.
        userType = SpUtils.getInstance().getString("userType", "");
        userUid = SpUtils.getInstance().getString("user_uid", "");
    }


    @Override
    public void initData() {
        super.initData();
        loadRoomInfo();
    }

    /**
     * 获取直播间信息
     */
    private void loadRoomInfo() {
        // The request carries only room_id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<LiveCloseInfo>>() {
                }.getType();
                BaseBean<LiveCloseInfo> baseBean = gson.fromJson((String) data, type);
                // Any other code leaves the layout as inflated, with closeInfo and anchorUid still
                // null.
                if ("0".equals(baseBean.getCode())) {
                    closeInfo = baseBean.getData();
                    anchorUid = closeInfo.getAnchor_uid();
                    fillViews();
                }
            }
        };
        RequestManager.getInstance().request(callback, "post", params, "game/Room/info");
    }

    private void fillViews() {
        // Only stored userType "1" shows the share panel; every other value, including the empty
        // default, hides it.
        if ("1".equals(userType)) {
            rlShare.setVisibility(View.VISIBLE);
        } else {
            rlShare.setVisibility(View.GONE);
        }

        // When the viewer is the anchor, reporting is hidden and the shorter closing message is
        // shown; otherwise the message also points to other broadcasts. A null anchorUid counts as
        // a different user.
        if (userUid.equals(anchorUid)) {
            tvReport.setVisibility(View.GONE);
            tvCloseTips.setText("当前直播已结束");
        } else {
            tvReport.setVisibility(View.VISIBLE);
            tvCloseTips.setText("当前直播已结束，您可查看其他直播");
        }

        rlClentNum.setVisibility(View.VISIBLE);
        rlLiveTime.setVisibility(View.VISIBLE);

        // The head image uses the resized avatar (height 150), while the cover below loads the
        // full avatar and blurs it with radius 25.
        Glide.with(LiveCloseActivity.this)
                .load(closeInfo.getAvatar() + "?x-oss-process=image/resize,h_150")
                .into(imgHead);
        tvNickName.setText(closeInfo.getNickname());
        // The id line shows anchorUid through the id_number format string.
        tvIdNum.setText(getString(R.string.id_number, anchorUid));
        Glide.with(LiveCloseActivity.this)
                .load(closeInfo.getAvatar())
                .bitmapTransform(new Transformation[]{new BlurTransformation(this, 25)})
                .into(imgCover);
        tvClientNum.setText(getString(R.string.user_num, closeInfo.getClient_count()));
        tvLiveTime.setText(closeInfo.getTime());
    }

    @OnClick(value = {R.id.back_img})
    public void back() {
        finish();
    }

    @OnClick(value = {R.id.report_tv})
    public void report() {
        Intent intent = new Intent(this, ComplainActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("toUid", anchorUid);
        // The complaint is always filed with roomType "1" from this screen.
        intent.putExtra("roomType", "1");
        startActivity(intent);
    }

    @OnClick(value = {R.id.share_wechat})
    public void wechatShare() {
        shareToPlatform(SHARE_MEDIA.WEIXIN);
    }

    @OnClick(value = {R.id.share_wxcircle})
    public void wxCircleShare() {
        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    @OnClick(value = {R.id.share_qq})
    public void qqShare() {
        shareToPlatform(SHARE_MEDIA.QQ);
    }

    @OnClick(value = {R.id.share_qzone})
    public void qqZoneShare() {
        shareToPlatform(SHARE_MEDIA.QZONE);
    }

    private void shareToPlatform(final SHARE_MEDIA platform) {
        // If the response has no share data, every share button does nothing; otherwise permission
        // is requested again on each tap.
        final LiveCloseInfo.ShareBean shareBean = closeInfo.getShare();
        if (shareBean != null) {
            PermissionChecker permissionChecker = new PermissionChecker(this);
            permissionChecker.requestSharePermission(new PermissionChecker.PermissionCallback() {
                @Override
                public void onGranted() {
                    shareWebPage(shareBean, platform);
                }

                // A denial is silent and the share is dropped.
                @Override
                public void onDenied() {
                }
            });
        }
    }

    /**
     * One listener serves all four platforms; only success and failure show a toast that names the
     * platform.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(LiveCloseActivity.this, platform + " 分享成功啦");

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(LiveCloseActivity.this, platform + " 分享失败啦");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void shareWebPage(LiveCloseInfo.ShareBean shareBean, SHARE_MEDIA channel) {
        // The share is a web link: domain is the target URL, the logo is both the image and its
        // own thumbnail, and sub_title becomes the description.
        String url = shareBean.getDomain();     // 分享URL
        String title = shareBean.getTitle();
        String desc = shareBean.getSub_title();
        String logoUrl = shareBean.getLogo();
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        UMImage image = new UMImage(this, logoUrl);
        image.setThumb(new UMImage(this, logoUrl));
        web.setThumb(image);
        web.setDescription(desc);
        // The share result is reported to shareListener.
        ShareAction shareAction = new ShareAction(this);
        shareAction.withMedia(web)
                .setPlatform(channel)
                .setCallback(shareListener)
                .share();
    }
}
