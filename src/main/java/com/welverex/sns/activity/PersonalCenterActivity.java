/*
 * Shows a user profile screen, either the viewer's own or another user's chosen by the toUid
 * extra, and handles the follow, block, message, call, voice-signature and wechat-unlock actions
 * on it. initData starts two getInfo requests. The first is for the displayed profile, and its
 * response goes to bindUserInfo, which decides which views are visible. The second is for the
 * viewer, and its recharge total can lead to a recommendVideo request. onResume reloads the photo
 * and video lists each time the screen comes back, and a tap on a locked item opens a membership
 * dialog. Click handlers read shared fields such as isSelf, isFollowing, isBlack and userType, so
 * each action uses whatever the intent, the stored preferences or the last response left in them.
 */
package com.welverex.sns.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.PhotoAdapter;
import com.welverex.sns.adapter.VideoAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AddAttentionEvent;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MyPhotoItemBean;
import com.welverex.sns.bean.MyVideoItemBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.bean.WechatBuyBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.EarnCoinLauncher;
import com.welverex.sns.utils.ImageLoader;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.CustomLinearLayoutManager;
import com.welverex.sns.view.GradeView;
import com.welverex.sns.view.PersonalCenterMoreDialog;
import com.welverex.sns.view.ConfirmDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心页
 */
public class PersonalCenterActivity extends BaseActivity {

    /**
     * Its background alpha is set to 0 in initViews, so the cover image shows through the title
     * bar.
     */
    @BindView(R.id.title_bar)
    RelativeLayout rlTitle;

    @BindView(R.id.back_img)
    ImageView imgBack;

    @BindView(R.id.more_img)
    ImageView imgMore;

    /**
     * Cover image. initCoverSize makes it a square of screen width, and the pull and scroll
     * listeners in initViews then stretch or shrink its height.
     */
    @BindView(R.id.bg_img)
    ImageView imgCover;

    @BindView(R.id.head_img)
    ImageView imgHead;

    @BindView(R.id.nick_name_tv)
    TextView tvNickName;

    @BindView(R.id.grade_view)
    GradeView gradeView;

    /**
     * Visible only when the shown profile's type is not "1". bindUserInfo sets it to an online,
     * offline or busy icon for type "2" profiles.
     */
    @BindView(R.id.anchor_online_status_img)
    ImageView imgAnchorOnlineStatus;

    /**
     * Online indicator used for profiles of any type other than "2". The anchor indicator above
     * covers type "2".
     */
    @BindView(R.id.user_online_status_img)
    ImageView imgUserOnlineStatus;

    @BindView(R.id.anchor_id_tv)
    TextView tvAnchorId;

    @BindView(R.id.user_id_tv)
    TextView tvUserId;

    /**
     * This layout and rlCommonUserId are shown in turn by bindUserInfo: the common one for profile
     * type "1", this one otherwise.
     */
    @BindView(R.id.anchor_id_layout)
    RelativeLayout rlAnchorId;

    @BindView(R.id.user_id_layout)
    RelativeLayout rlCommonUserId;

    @BindView(R.id.quote_layout)
    RelativeLayout rlQuote;

    @BindView(R.id.signature_layout)
    RelativeLayout rlSignature;

    @BindView(R.id.no_voice_signature)
    ImageView imgNoVoiceSignature;

    @BindView(R.id.voice_signature_img)
    ImageView imgVoiceSignature;

    @BindView(R.id.voice_signature_play_img)
    ImageView imgVoiceSignaturePlay;

    @BindView(R.id.voice_seconds_tv)
    TextView tvVoiceSignatureTime;

    @BindView(R.id.wechat_layout)
    RelativeLayout rlWechat;

    @BindView(R.id.wechat_num_tv)
    TextView tvWechatNum;

    /**
     * Covers the wechat number until it is bought. bindUserInfo shows it only for another user's
     * profile whose wx_buy is "0", and unlockWechat hides it again.
     */
    @BindView(R.id.wechat_num_cover_img)
    ImageView imgWechatCover;

    /**
     * Its tag holds wechatTagCheck or wechatTagCopy, and checkOrCopyWechat reads that tag to
     * decide between unlocking and copying.
     */
    @BindView(R.id.check_wechat_tv)
    TextView tvCheckWechat;

    @BindView(R.id.age_tv)
    TextView tvAge;

    @BindView(R.id.profession_tv)
    TextView tvProfession;

    @BindView(R.id.constellation_tv)
    TextView tvConstellation;

    @BindView(R.id.address_tv)
    TextView tvAddress;

    @BindView(R.id.address_label)
    TextView addressLabel;

    @BindView(R.id.signature_tv)
    TextView tvSignature;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;

    /**
     * Sized to the same square as the cover in initCoverSize.
     */
    @BindView(R.id.divider_view)
    View dividerView;

    @BindView(R.id.hobby_tv)
    TextView hobbyTv;

    @BindView(R.id.hobby_label)
    TextView hobbyLabel;

    @BindView(R.id.photo_rv)
    RecyclerView rvPhoto;

    @BindView(R.id.photo_more_tv)
    TextView tvPhotoCheckMore;

    @BindView(R.id.tv_photo_tips)
    TextView tvPhototips;

    @BindView(R.id.video_rv)
    RecyclerView rvVideo;

    @BindView(R.id.video_more_tv)
    TextView tvVideoCheckMore;

    @BindView(R.id.photo_divider)
    View photoDivider;

    @BindView(R.id.video_layout)
    RelativeLayout rlVideo;

    /**
     * Shown together with userFollowBtn on other users' profiles. Both buttons share one click
     * handler and always show the same follow state.
     */
    @BindView(R.id.follow_btn)
    Button btnFollow;

    @BindView(R.id.chat_layout)
    LinearLayout llChat;

    @BindView(R.id.video_quote_layout)
    RelativeLayout rlVideoQuote;

    @BindView(R.id.video_quote)
    TextView tvVideoQuote;
    //关注按钮
    @BindView(R.id.user_follow_btn)
    Button userFollowBtn;

    @BindView(R.id.vip_flag_img)
    ImageView imgVipFlag;

    private PhotoAdapter photoAdapter;//相册adapter
    private VideoAdapter videoAdapter;//视频adapter
    //微信号按钮的状态：查看 / 复制
    private int wechatTagCheck = 0;
    /**
     * These values go into tvCheckWechat's tag. checkOrCopyWechat compares only against
     * wechatTagCheck (0), so any other tag means copy.
     */
    private int wechatTagCopy = 1;
    private AnimationDrawable voiceAnimation;
    /**
     * Local copy of the last loaded photo list. previewPhoto filters it and finds the tapped item
     * by adapter position, which works because loadPhotos fills this list and the adapter with the
     * same elements in the same order.
     */
    private ArrayList<MyPhotoItemBean> photos = new ArrayList<>();

    /**
     * Set only when bindUserInfo decides the voice signature is shown. While it is null or empty,
     * startVoicePlayback does nothing.
     */
    private String voiceSignatureUrl;
    /**
     * Created on the first successful play and reused after stop. releasePlayer frees it and sets
     * it to null in onDestroy.
     */
    private MediaPlayer voicePlayer;
    private ConfirmDialog chargeDialog;
    private PersonalCenterMoreDialog moreDialog;
    private ConfirmDialog gameDialog;
    private PermissionChecker callChecker;
    private TextView noPhotoView;
    private TextView noVideoView;
    /**
     * The viewer's own uid read from SpUtils, or "" when nothing is stored.
     */
    private String uid;
    /**
     * Uid of the profile to show, taken from the intent. It may be null, which means the viewer's
     * own profile.
     */
    private String toUid;
    /**
     * True when toUid is empty or equals the viewer's uid. It hides the follow, chat and more
     * controls and changes which uid the requests send.
     */
    private boolean isSelf;
    private String wxCoin;
    /**
     * The shown profile's user type from the server, unlike userType, which is the viewer's own
     * stored type.
     */
    private String beanUserType;
    private boolean isBlack;
    private boolean isFollowing;
    /**
     * Sent as room_type by buildCallParams. onVideoCallClick sets it to 0 before any call request
     * is built.
     */
    private int roomType;
    /**
     * The viewer's type from SpUtils, defaulting to "1". It selects the call path in dispatchCall
     * and the offline toast in bindUserInfo.
     */
    private String userType;
    private String nickname;
    private String level;
    private String workStatus;
    private int screenWidth;
    private boolean isStartByLiveRoom;//是否从直播间进来

    private Timer timer = new Timer();
    /**
     * Whole-coin balance taken from the stored "coinNum" string when a call fails with code 1004.
     * It picks the game or the charge dialog.
     */
    private int coinNum;
    /**
     * Config flag, defaulting to true. recommendVideo clears it after its request succeeds, so
     * that request is sent at most once per successful attempt.
     */
    private boolean isFakeInvite;
    private boolean isPslCenter;
    private String isVip;//是否是vip状态

    /**
     * Lays the window out under the status bar so the cover reaches the top edge. callChecker is
     * created here, with the saved state, so it exists before onVideoCallClick uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        callChecker = new PermissionChecker(this);
        callChecker.init(this, savedInstanceState);
    }

    /**
     * Call path for viewers of type "2". It only reports errors: code "1004" shows a fixed
     * low-balance toast, any other nonzero code shows the server message, and "0" does nothing
     * more here.
     */
    private void callDirectly() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object tag) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoadingDialog();
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(body, BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    if ("1004".equals(bean.getCode())) {
                        ToastUtils.show(getApplicationContext(), "该用户余额不足");
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
            }
        }, "post", buildCallParams(), "api/Room.Live/call");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    /**
     * Fills uid, toUid and isSelf, which the request builders and bindUserInfo read later.
     */
    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        uid = SpUtils.getInstance().getString("user_uid", "");
        LogUtils.log("getBundleData", uid);

        isStartByLiveRoom = getIntent().getBooleanExtra("isStartByLiveRoom", false);
        toUid = getIntent().getStringExtra("toUid");
        // Examples: toUid null gives true; toUid "456" with uid "456" gives true; toUid "123" with
        // uid "456" gives false. The null check comes first, so equals is never called on null.
        isSelf = TextUtils.isEmpty(toUid) || toUid.equals(uid);
    }

    /**
     * initCoverSize runs first because both listeners below use screenWidth. initPlaceholderViews
     * runs before the list setup because the adapters take noPhotoView and noVideoView as their
     * empty views.
     */
    @Override
    public void initViews() {
        super.initViews();
        initCoverSize();
        initPlaceholderViews();
        initPhotoList();
        initVideoList();

        // mutate() gives the title bar its own drawable state, so setting alpha 0 does not change
        // other views that share the same background resource.
        rlTitle.getBackground().mutate().setAlpha(0);//设置标题栏透明

        smartRefreshLayout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {//下拉时放大封面
            @Override
            public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader refreshLayout, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Pulling down grows the cover by the header offset. With screenWidth 1080 and
                // offset 240 the cover becomes 1320 tall, and it returns to 1080 when the offset
                // drops back to 0.
                int height = screenWidth;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
                layoutParams.height = height + offset;
                imgCover.setLayoutParams(layoutParams);
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {//滚动时缩小封面
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling shrinks the cover by the scroll distance. With screenWidth 1080 and
                // scrollY 400 the height becomes 680, and scrolling back to 0 restores the square.
                int height = screenWidth;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
                layoutParams.height = (height - scrollY);
                imgCover.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Makes the cover and the divider squares with the screen's width, which is the base height
     * both listeners in initViews start from.
     */
    private void initCoverSize() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        imgCover.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        dividerLayoutParams.width = screenWidth;
        dividerLayoutParams.height = screenWidth;
        dividerView.setLayoutParams(dividerLayoutParams);
    }

    /**
     * The two config flags are read before the requests start. userType, workStatus and isVip are
     * assigned after loadProfile and loadViewerInfo have been called, and the response handlers of
     * those requests read userType and isVip.
     */
    @Override
    public void initData() {
        super.initData();
        isPslCenter = ConfigManager.getInstance().getBoolean("is_pslcenter", true);
        isFakeInvite = ConfigManager.getInstance().getBoolean("is_fakeinvite", true);
        loadProfile();
        loadViewerInfo();
        userType = SpUtils.getInstance().getString("userType", "1");
        workStatus = SpUtils.getInstance().getString("workStatus", "1");
        isVip = SpUtils.getInstance().getString("isVip", "");
    }

    /**
     * Fetches the viewer's own info. Only a response with code "0" continues to checkRecharge; a
     * failure or any other code stops here without a message.
     */
    private void loadViewerInfo() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean<UserInfoBean> bean = gson.fromJson(body, new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    UserInfoBean userInfoBean = bean.getData();
                    checkRecharge(userInfoBean);
                }
            }
        };
        // buildViewerParams sends the viewer's own uid, so the recharge total checked afterwards
        // belongs to the viewer, not to the profile being shown.
        HashMap<String, String> hashMap = buildViewerParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Info/getInfo");
    }

    /**
     * Only another user's profile can lead to a recommendVideo request; the viewer's own profile
     * never does.
     */
    private void checkRecharge(UserInfoBean userBean) {
        String rechargeTotal = userBean.getRecharge_total();
        if (!isSelf) {
            recommendVideo(userType, rechargeTotal);
        }
    }

    /**
     * Example: isVip "", isPslCenter true, not started from a live room, userType "1",
     * isFakeInvite true and rechargeTotal "0.00" together send the request for toUid. If any one
     * of these differs, for example isVip "1", nothing is sent.
     */
    private void recommendVideo(String userType, String rechargeTotal) {
        boolean isNoVipStatus = !isVip.equals("1");
        if (isNoVipStatus && isPslCenter && !isStartByLiveRoom && "1".equals(userType)) {
            // Compared as an exact string, so a total of "0" or "0.0" does not match "0.00" and no
            // request is sent.
            if (isFakeInvite && rechargeTotal.equals("0.00")) {
                HttpCallback httpCallback = new HttpCallback() {
                    @Override
                    public void onFail(Object tag) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Stored only on success, so later profile visits skip the request. A
                        // failed request leaves the flag true, and the request is tried again next
                        // time.
                        ConfigManager.getInstance().putBoolean("is_fakeinvite", false);
                    }
                };
                HashMap<String, String> params = buildUnlockParams();
                RequestManager.getInstance().request(httpCallback, "post", params, "api/Room.Live/recommendVideo");
            }
        }
    }


    /**
     * Reloads both lists every time the screen returns, for example after MyPhotoActivity or
     * MyVideoActivity. Because onResume also follows the first creation, this is the first load as
     * well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPhotos();
        loadVideos();
    }

    /**
     * Plain text views built in code. The adapters show them when their lists are empty.
     */
    private void initPlaceholderViews() {
        noPhotoView = new TextView(this);
        noPhotoView.setTextSize(14);
        noPhotoView.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));

        noPhotoView.setGravity(Gravity.CENTER);
        noPhotoView.setText("暂无上传相册");

        noVideoView = new TextView(this);
        noVideoView.setTextSize(14);
        noVideoView.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        noVideoView.setGravity(Gravity.CENTER);
        noVideoView.setText("暂无上传视频");
    }

    /**
     * Horizontal list. With nested scrolling turned off, it does not feed scrolls into the outer
     * NestedScrollView's nested scrolling.
     */
    private void initVideoList() {
        CustomLinearLayoutManager videoLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        videoLayoutManager.setScrollEnabled(true);
        rvVideo.setLayoutManager(videoLayoutManager);
        rvVideo.setHasFixedSize(true);
        rvVideo.setNestedScrollingEnabled(false);

        videoAdapter = new VideoAdapter();
        videoAdapter.setEmptyView(noVideoView);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MyVideoItemBean myVideoItemBean = (MyVideoItemBean) adapter.getItem(position);
                // Only status "1" opens the player. Any other status, null included, shows the
                // membership dialog.
                if ("1".equals(myVideoItemBean.getVideoStatus())) {
                    playVideo(position);
                } else {
                    showVipDialog();
                }
            }
        });
        rvVideo.setAdapter(videoAdapter);
    }

    private void initPhotoList() {
        CustomLinearLayoutManager photoLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photoLayoutManager.setScrollEnabled(true);
        rvPhoto.setLayoutManager(photoLayoutManager);
        rvPhoto.setHasFixedSize(true);
        rvPhoto.setNestedScrollingEnabled(false);

        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MyPhotoItemBean myPhotoItemBean = (MyPhotoItemBean) adapter.getItem(position);
                // Same rule as the video list: album_status "1" opens the preview, and anything
                // else opens the membership dialog.
                if ("1".equals(myPhotoItemBean.getAlbum_status())) {
                    previewPhoto(position);
                } else {
                    showVipDialog();
                }
            }
        });
        photoAdapter.setEmptyView(noPhotoView);
        rvPhoto.setAdapter(photoAdapter);
    }

    /**
     * 播放可查看的视频
     */
    private void playVideo(int position) {
        // Passes only the viewable videos to the player and maps the tapped position into that
        // filtered list. Example: videos [A(1), B(0), C(1)] with position 2 gives the list [A, C]
        // and index 1. The same object sits in both lists, so indexOf finds it.
        Intent videoPlayIntent = new Intent(this, VideoPlayActivity.class);

        ArrayList<MyVideoItemBean> videos = new ArrayList<>();
        for (int i = 0; i < this.videos.size(); i++) {
            MyVideoItemBean video = this.videos.get(i);
            if ("1".equals(video.getVideoStatus())) {
                videos.add(video);
            }
        }

        videoPlayIntent.putExtra("urls", videos);
        videoPlayIntent.putExtra("position", videos.indexOf(this.videos.get(position)));
        startActivity(videoPlayIntent);
    }

    //显示会员弹框
    private ConfirmDialog vipDialog;

    /**
     * Builds the dialog on first use and reuses it afterwards. Its confirm button opens the
     * membership page and then dismisses the dialog.
     */
    private void showVipDialog() {
        String tip = getString(R.string.open_vip_toast);
        if (vipDialog == null) {
            vipDialog = new ConfirmDialog(this, tip, false);
            vipDialog.setConfirmText("了解会员特权");
            vipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVipPage();
                    vipDialog.dismiss();
                }
            });
        }
        vipDialog.show();
    }

    //打开会员页
    private void openVipPage() {
        Intent intent = new Intent(this, OpenVipActivity.class);
        startActivity(intent);
    }

    /**
     * Works like playVideo, but reads the private photos copy. Example: photos [P(1), Q(0)] with
     * position 0 sends [P] and index 0.
     */
    private void previewPhoto(int position) {
        Intent photoPreviewIntent = new Intent(this, PhotoViewActivity.class);

        ArrayList<MyPhotoItemBean> photos = new ArrayList<>();
        for (MyPhotoItemBean photo : this.photos) {
            if ("1".equals(photo.getAlbum_status())) {
                photos.add(photo);
            }
        }

        photoPreviewIntent.putExtra("urls", photos);
        photoPreviewIntent.putExtra("position", photos.indexOf(this.photos.get(position)));
        startActivity(photoPreviewIntent);
    }


    /**
     * Acts as a toggle: a tap while audio is playing stops it, and any other tap starts or
     * restarts playback from the beginning.
     */
    @OnClick(R.id.voice_signature_img)
    public void playVoiceSignature() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {//语音签名正在播放
            stopVoice();
        } else {
            startVoicePlayback();
        }
    }

    /**
     * 停止播放语音
     */
    private void stopVoice() {
        // The play icon is reset before the null checks, so the UI returns to its idle frame even
        // when no player or animation exists. stop() leaves the player needing a new prepare, and
        // startVoicePlayback does that.
        imgVoiceSignaturePlay.setBackgroundResource(R.mipmap.voice_signature_play_3);
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    /**
     * Differs from stopVoice in that it also drops the animation reference. It is only called from
     * onDestroy.
     */
    private void releaseVoiceAnimation() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation = null;
        }
    }

    private void startVoicePlayback() {
        try {
            if (!TextUtils.isEmpty(voiceSignatureUrl)) {
                if (voicePlayer == null) {
                    // Kept only once its source is set, so a source that fails is tried afresh
                    // on the next tap.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(voiceSignatureUrl);
                    voicePlayer = player;
                    voicePlayer.setLooping(false);
                    voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            stopVoice();
                        }
                    });
                }
                // Called on every start, both for a new player and for one left stopped by
                // stopVoice or by completion, because a stopped player must be prepared again
                // before start.
                voicePlayer.prepareAsync();
                // Playback starts only in onPrepared. The animation below starts at once, so it
                // runs while the source is still loading.
                voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        voicePlayer.start();
                    }
                });

                imgVoiceSignaturePlay.setBackgroundResource(R.drawable.voice_signature_play_animation);
                // The cast works because the background was just set from
                // voice_signature_play_animation. A different background there would throw
                // ClassCastException, which the catch below would print.
                voiceAnimation = (AnimationDrawable) imgVoiceSignaturePlay.getBackground();
                voiceAnimation.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.video_call_btn)
    public void onVideoCallClick() {
        // Set before the permission request so that buildCallParams, which runs later through
        // dispatchCall, sends room type 0.
        roomType = 0;
        // The call proceeds only when permission is granted. A denial does nothing further.
        callChecker.requestVideoCallPermission(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                dispatchCall();
            }

            @Override
            public void onDenied() {
            }
        });

    }

    //用户类型为 "2" 时直接发起通话，否则在余额不足时给出充值提示
    private void dispatchCall() {
        // userType here is the viewer's stored type, not the profile's. Type "2" goes through
        // callDirectly, which only shows a toast on code 1004. Every other type gets the coin-based
        // dialogs.
        if (userType.equals("2")) {
            callDirectly();
        } else {
            callWithCoinCheck();
        }
    }

    //私信
    @OnClick(R.id.send_message_layout)
    public void messageChat() {
        // Sends the nickname from the last profile response, which stays null if the profile has
        // not loaded yet.
        Intent intentMessage = new Intent(this, FriendChatActivity.class);
        intentMessage.putExtra("toUid", toUid);
        intentMessage.putExtra("to_nickname", nickname);
        startActivity(intentMessage);
    }

    @OnClick(R.id.photo_more_tv)
    public void checkMorePhoto() {
        openPhotoList();
    }

    @OnClick(R.id.video_more_tv)
    public void checkMoreVideo() {
        openVideoList();
    }

    /**
     * Omits toUid on the viewer's own profile, so MyPhotoActivity receives no target uid.
     * openVideoList below follows the same rule.
     */
    private void openPhotoList() {
        Intent myPhotoIntent = new Intent(this, MyPhotoActivity.class);
        if (!isSelf) {
            myPhotoIntent.putExtra("toUid", toUid);
        }
        startActivity(myPhotoIntent);
    }

    private void openVideoList() {
        Intent myVideoIntent = new Intent(this, MyVideoActivity.class);
        if (!isSelf) {
            myVideoIntent.putExtra("toUid", toUid);
        }
        startActivity(myVideoIntent);
    }


    /**
     * Coin-checked call path. On code "1004" it reads the stored balance and picks a dialog; other
     * nonzero codes show the server message, and "0" does nothing more here.
     */
    private void callWithCoinCheck() {
        showLoadingDialog();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoadingDialog();
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(body, BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    if ("1004".equals(bean.getCode())) {
                        String coinStr = SpUtils.getInstance().getString("coinNum", "");
                        // The stored balance is parsed as a double and truncated. Examples: "55.8"
                        // gives 55, which shows the game dialog; "100.0" gives 100 and "10" gives
                        // 10, which both show the charge dialog, since the range is strictly
                        // between 10 and 100.
                        coinNum = Double.valueOf(coinStr).intValue();
                        if (coinNum > 10 && coinNum < 100) {
                            showGameDialog();
                        } else {
                            showChargeDialog();
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
            }
        };
        HashMap<String, Object> hashMap = buildCallParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/Room.Live/call");
    }

    /**
     * The map holds Object values because room_type is put in as an int while to_uid is a string.
     */
    private HashMap<String, Object> buildCallParams() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("room_type", roomType);
        hashMap.put("to_uid", toUid);
        return hashMap;
    }

    /**
     * Built on first use and reused. Confirm opens ChargeActivity, cancel starts EarnCoinLauncher,
     * and both dismiss the dialog afterwards.
     */
    private void showChargeDialog() {
        if (chargeDialog == null) {
            String desc = getString(R.string.charge_tips_by_gold_lack);
            chargeDialog = new ConfirmDialog(this, desc, true);
            chargeDialog.setConfirmText(getString(R.string.to_charge));
            chargeDialog.setCancelText(getString(R.string.to_get_money));
            chargeDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalCenterActivity.this, ChargeActivity.class);
                    startActivity(intent);
                    chargeDialog.dismiss();
                }
            });
            chargeDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EarnCoinLauncher earnCoinLauncher = new EarnCoinLauncher(PersonalCenterActivity.this);
                    earnCoinLauncher.launch();
                    chargeDialog.dismiss();
                }
            });
        }
        chargeDialog.show();
    }

    /**
     * 解锁对方的微信号
     */
    private void unlockWechat() {
        // Buys access to the shown user's wechat number. On code "0" it switches the button to
        // copy mode, removes the cover and shows the number from the response; other codes show
        // the server message, and a network failure shows nothing.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean<WechatBuyBean> bean = gson.fromJson(body, new TypeToken<BaseBean<WechatBuyBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    String weChat = bean.getData().getWx();
                    tvCheckWechat.setText("复制");
                    tvCheckWechat.setTag(wechatTagCopy);
                    imgWechatCover.setVisibility(View.GONE);
                    tvWechatNum.setText(weChat);
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        };
        HashMap<String, String> hashMap = buildUnlockParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Wx/unlock");
    }

    /**
     * Built on first use and reused. Here confirm leads to the game tab in MainActivity and cancel
     * opens ChargeActivity, the reverse order of the charge dialog.
     */
    private void showGameDialog() {
        if (gameDialog == null) {
            String desc = getString(R.string.charge_to_play_game);
            gameDialog = new ConfirmDialog(this, desc, true);
            gameDialog.setConfirmText(getString(R.string.to_get_game));
            gameDialog.setCancelText(getString(R.string.to_charge));
            gameDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // The same tag string is sent both as an intent extra and as an EventBus post,
                    // so MainActivity can receive it either way.
                    intent.putExtra("show_game_fragment_tag", "show_game_fragment_tag");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    EventBus.getDefault().post("show_game_fragment_tag");
                    gameDialog.dismiss();
                }
            });
            gameDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalCenterActivity.this, ChargeActivity.class);
                    startActivity(intent);
                    gameDialog.dismiss();
                }
            });
        }
        gameDialog.show();
    }

    /**
     * Sends only the displayed user's uid. Both unlockWechat and recommendVideo use it.
     */
    private HashMap<String, String> buildUnlockParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("to_uid", toUid);
        return hashMap;
    }

    /**
     * Loads the displayed profile. The refresh layout is made visible, and the views are bound,
     * only after a response with code "0".
     */
    private void loadProfile() {
        showLoadingDialog();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoadingDialog();
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean<UserInfoBean> bean = gson.fromJson(body, new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    UserInfoBean userInfoBean = bean.getData();
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    bindUserInfo(userInfoBean);
                }
            }
        };
        HashMap<String, String> hashMap = buildInfoParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Info/getInfo");
    }

    private HashMap<String, String> buildViewerParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("to_uid", uid);
        return hashMap;
    }

    /**
     * The viewer's own profile sends the viewer's uid. Another user's profile sends toUid plus
     * message "1".
     */
    private HashMap<String, String> buildInfoParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (isSelf) {
            hashMap.put("to_uid", uid);
        } else {
            hashMap.put("to_uid", toUid);
            hashMap.put("message", "1");
        }
        return hashMap;
    }

    /**
     * Reads the relation flags first, because the follow buttons set below depend on isFollowing
     * and the more dialog later uses isBlack.
     */
    private void bindUserInfo(UserInfoBean userInfo) {
        beanUserType = userInfo.getUser_type();
        isBlack = "1".equals(userInfo.getRelation_black());//是否拉黑
        isFollowing = "1".equals(userInfo.getRelation_attention());//是否关注

        if (isSelf) {
            imgMore.setVisibility(View.GONE);
            llChat.setVisibility(View.GONE);
            btnFollow.setVisibility(View.GONE);
            userFollowBtn.setVisibility(View.GONE);
        } else {
            // The offline toast depends on the viewer's stored type being "1" and on the profile
            // being offline.
            if (userType.equals("1") && "0".equals(userInfo.getOnline_status())) {
                ToastUtils.show(getApplicationContext(), getResources().getString(R.string.tips_unline_message));
            }
            userFollowBtn.setVisibility(View.VISIBLE);
            imgMore.setVisibility(View.VISIBLE);
            llChat.setVisibility(View.VISIBLE);
            btnFollow.setVisibility(View.VISIBLE);
            if (isFollowing) {
                showFollowState();
            } else {
                showUnfollowState();
            }
        }
        // Profile type "1" shows the plain-user layout with an address and without video or
        // signature sections; every other type shows the anchor layout with hobby, quote, video
        // and signature sections.
        if ("1".equals(beanUserType)) {
            imgAnchorOnlineStatus.setVisibility(View.GONE);
            rlAnchorId.setVisibility(View.GONE);
            rlQuote.setVisibility(View.GONE);
            rlCommonUserId.setVisibility(View.VISIBLE);
            rlVideo.setVisibility(View.GONE);//隐藏视频背景
            rlSignature.setVisibility(View.GONE);
            addressLabel.setVisibility(View.VISIBLE);
            tvAddress.setVisibility(View.VISIBLE);
            hobbyLabel.setVisibility(View.GONE);
            hobbyTv.setVisibility(View.GONE);
        } else {
            addressLabel.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            hobbyLabel.setVisibility(View.VISIBLE);
            hobbyTv.setVisibility(View.VISIBLE);
            imgAnchorOnlineStatus.setVisibility(View.VISIBLE);
            rlAnchorId.setVisibility(View.VISIBLE);
            rlQuote.setVisibility(View.VISIBLE);
            rlCommonUserId.setVisibility(View.GONE);
            rlVideo.setVisibility(View.VISIBLE);//显示视频背景
            tvPhototips.setVisibility(View.VISIBLE);
            rlSignature.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().load(this, userInfo.getPage_cover(), imgCover);
        // The avatar URL gets a resize query appended. default_head is shown until the image
        // loads, or if it fails.
        ImageLoader.getInstance().loadWithPlaceholder(this, userInfo.getAvatar() + "?x-oss-process=image/resize,h_150", imgHead, R.mipmap.default_head);
        nickname = userInfo.getNickname();
        level = userInfo.getLevel();
        tvNickName.setText(nickname);
        // A super-VIP profile takes priority over a plain VIP profile; a profile that is neither
        // hides the badge.
        if ("1".equals(userInfo.getIs_svip())) {//显示超级VIP标签
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(userInfo.getIs_vip())) {//显示VIP标签
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.vip_flag);
        } else {//隐藏会员标签
            imgVipFlag.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(level)) {
            // The grade view gets true only for profile type "2", and it is hidden entirely when
            // the level is empty.
            gradeView.setGrade("2".equals(beanUserType), level);
            gradeView.setVisibility(View.VISIBLE);
        } else {
            gradeView.setVisibility(View.GONE);
        }

        //根据不同的用户类型显示不同的ID，在线状态
        if ("2".equals(beanUserType)) {
            String onlineStatus = userInfo.getOnline_status();
            if ("1".equals(onlineStatus)) {
                imgAnchorOnlineStatus.setImageResource(R.mipmap.personal_center_online);
            } else {
                imgAnchorOnlineStatus.setImageResource(R.mipmap.personal_center_offline);
            }
            // This local variable shadows the workStatus field. A work status of "1" replaces the
            // online or offline icon set just above with the busy icon.
            String workStatus = userInfo.getWork_status();
            if ("1".equals(workStatus)) {//忙碌状态
                imgAnchorOnlineStatus.setImageResource(R.mipmap.personal_center_busy);
            }
            tvAnchorId.setText(getString(R.string.id_number, userInfo.getUid()));
        } else {
            String onlineStatus = userInfo.getOnline_status();
            imgUserOnlineStatus.setImageResource("1".equals(onlineStatus)
                    ? R.mipmap.personal_center_online : R.mipmap.personal_center_offline);
            tvUserId.setText(getString(R.string.id_number, userInfo.getUid()));
        }

        // With no toUid, status "1" or "2" shows the signature; with any toUid, only "2" does. For
        // example, status "1" shows on a profile opened without toUid but not on one opened with
        // toUid, even when toUid is the viewer's own uid.
        boolean showSignatureToAll = TextUtils.isEmpty(toUid) && ("2".equals(userInfo.getVoice_signature_status()) || "1".equals(userInfo.getVoice_signature_status()));
        boolean showSignatureToOwner = !TextUtils.isEmpty(toUid) && "2".equals(userInfo.getVoice_signature_status());
        if (showSignatureToAll || showSignatureToOwner) {
            imgVoiceSignature.setVisibility(View.VISIBLE);
            imgVoiceSignaturePlay.setVisibility(View.VISIBLE);
            tvVoiceSignatureTime.setVisibility(View.VISIBLE);
            tvVoiceSignatureTime.setText(userInfo.getVoice_signature_time() + "s");

            imgNoVoiceSignature.setVisibility(View.GONE);

            voiceSignatureUrl = userInfo.getVoice_signature();
        } else {
            imgNoVoiceSignature.setVisibility(View.VISIBLE);
            imgVoiceSignature.setVisibility(View.GONE);
            imgVoiceSignaturePlay.setVisibility(View.GONE);
            tvVoiceSignatureTime.setVisibility(View.GONE);
        }
        // The quote row is shown only when video_coin is not empty, and the text displays it as
        // given.
        if (TextUtils.isEmpty(userInfo.getVideo_coin())) {
            rlVideoQuote.setVisibility(View.GONE);
        } else {
            rlVideoQuote.setVisibility(View.VISIBLE);
            tvVideoQuote.setText(userInfo.getVideo_coin());
        }
        // Each optional field that comes back empty shows the unwrite string in the gray
        // placeholder color; non-empty values are shown as given.
        if (!TextUtils.isEmpty(userInfo.getHobby())) {
            hobbyTv.setText(userInfo.getHobby());
        } else {
            hobbyTv.setText(R.string.unwrite);
            hobbyTv.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            tvAddress.setText(userInfo.getCity());
        } else {
            tvAddress.setText(R.string.unwrite);
            tvAddress.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        if (!TextUtils.isEmpty(userInfo.getProfession())) {
            tvProfession.setText(userInfo.getProfession());
        } else {
            tvProfession.setText(R.string.unwrite);
            tvProfession.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        if (!TextUtils.isEmpty(userInfo.getText_signature())) {
            tvSignature.setText(userInfo.getText_signature());
        } else {
            tvSignature.setText(R.string.unwrite);
            tvSignature.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        if (!TextUtils.isEmpty(userInfo.getAge())) {
            tvAge.setText(userInfo.getAge());
        } else {
            tvAge.setText(R.string.unwrite);
            tvAge.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        if (!TextUtils.isEmpty(userInfo.getConstellation())) {
            tvConstellation.setText(userInfo.getConstellation());
        } else {
            tvConstellation.setText(R.string.unwrite);
            tvConstellation.setTextColor(ContextCompat.getColor(this, R.color.c9A9A9A));
        }
        wxCoin = userInfo.getWx_coin();
        String wxStatus = userInfo.getWx_status();
        // The wechat row appears only for wx_status "2". Another user's unbought number starts in
        // check mode; the viewer's own number, or a bought one, starts in copy mode.
        if ("2".equals(wxStatus)) {
            rlWechat.setVisibility(View.VISIBLE);
            tvWechatNum.setText(userInfo.getWx());

            if (!isSelf && "0".equals(userInfo.getWx_buy())) {
                tvCheckWechat.setText("查看");
                tvCheckWechat.setTag(wechatTagCheck);
                imgWechatCover.setVisibility(View.VISIBLE);
            } else {
                imgWechatCover.setVisibility(View.GONE);
                tvCheckWechat.setText("复制");
                tvCheckWechat.setTag(wechatTagCopy);
            }
        } else {
            rlWechat.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.check_wechat_tv)
    public void checkOrCopyWechat() {
        // The tag is unboxed to int. It is only set when the wechat row is visible, and that row
        // is the only place this view can be tapped.
        int tag = (int) tvCheckWechat.getTag();
        if (wechatTagCheck == tag) {
            unlockWechat();
        } else {
            copyWechat();
        }
    }


    /**
     * Copies whatever tvWechatNum currently shows, which is the number from the profile or the one
     * returned by unlockWechat.
     */
    private void copyWechat() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Label", tvWechatNum.getText().toString());
        cm.setPrimaryClip(data);
        ToastUtils.show(getApplicationContext(), R.string.wechat_copy_success_toast);
    }

    /**
     * Both follow buttons call this. isFollowing changes only after a successful response, so a
     * second tap before the server replies sends the same request again.
     */
    @OnClick({R.id.follow_btn, R.id.user_follow_btn})
    public void addOrCancelFollow() {
        if (isFollowing) {
            cancelAttention();
        } else {
            addAttention();
        }
    }

    /**
     * On code "0" it updates both buttons, which sets isFollowing, and posts an AddAttentionEvent
     * with true so other subscribers can update. A network failure shows the add-failure toast.
     */
    private void addAttention() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
                ToastUtils.show(getApplicationContext(), R.string.add_attention_fail);
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(body, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(getApplicationContext(), R.string.add_attention_success);
                    showFollowState();
                    AddAttentionEvent addAttentionEvent = new AddAttentionEvent();
                    addAttentionEvent.setHasAttention(true);
                    EventBus.getDefault().post(addAttentionEvent);//广播关注状态变化
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        };
        HashMap<String, String> hashMap = buildAttentionParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Attention/add");
    }

    /**
     * Mirror of addAttention using the del endpoint. A network failure is silent, and a nonzero
     * code shows a fixed failure toast rather than the server message.
     */
    private void cancelAttention() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson(body, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(getApplicationContext(), R.string.cancel_attention_success);
                    showUnfollowState();

                    AddAttentionEvent addAttentionEvent = new AddAttentionEvent();
                    addAttentionEvent.setHasAttention(false);
                    EventBus.getDefault().post(addAttentionEvent); //广播关注状态变化
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.cancel_attention_fail);
                }
            }
        };
        HashMap<String, String> hashMap = buildAttentionParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Attention/del");
    }

    private HashMap<String, String> buildAttentionParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("to_uid", toUid);
        return hashMap;
    }

    /**
     * Sets isFollowing together with both buttons, so addOrCancelFollow always sends the request
     * opposite to what is shown.
     */
    private void showUnfollowState() {
        isFollowing = false;
        btnFollow.setBackgroundResource(R.drawable.add_attention_bg);
        btnFollow.setText("关注");
        userFollowBtn.setBackgroundResource(R.drawable.add_attention_bg);
        userFollowBtn.setText("关注");
    }

    private void showFollowState() {
        isFollowing = true;
        btnFollow.setBackgroundResource(R.drawable.cancel_attention_bg);
        btnFollow.setText("已关注");
        userFollowBtn.setBackgroundResource(R.drawable.cancel_attention_bg);
        userFollowBtn.setText("已关注");
    }

    /**
     * On code "0" it replaces the local photos copy and the adapter data, and hides the "more"
     * link when the list is empty. Other codes and failures leave the previous list in place.
     */
    private void loadPhotos() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseListBean<MyPhotoItemBean> bean = gson.fromJson(body, new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    List<MyPhotoItemBean> photos = bean.getData().getList();
                    // The list is cleared and refilled rather than reassigned, so previewPhoto
                    // always reads the latest response.
                    PersonalCenterActivity.this.photos.clear();
                    PersonalCenterActivity.this.photos.addAll(photos);
                    photoAdapter.setNewData(photos);
                    if (photos.isEmpty()) {
                        tvPhotoCheckMore.setVisibility(View.GONE);
                    } else {
                        tvPhotoCheckMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        HashMap<String, String> hashMap = buildListParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Album/lists");
    }

    /**
     * Null until the first successful video load. After that it is the response list itself,
     * shared with videoAdapter.
     */
    private List<MyVideoItemBean> videos;

    private void loadVideos() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFail(Object tag) {
            }

            @Override
            public void onSuccess(Object result) {
                String body = (String) result;
                Gson gson = new Gson();
                BaseListBean<MyVideoItemBean> bean = gson.fromJson(body, new TypeToken<BaseListBean<MyVideoItemBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    // Stored by reference, so playVideo reads the same list the adapter displays.
                    videos = bean.getData().getList();
                    videoAdapter.setNewData(videos);
                    if (videos.isEmpty()) {
                        tvVideoCheckMore.setVisibility(View.GONE);
                    } else {
                        tvVideoCheckMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        HashMap<String, String> hashMap = buildListParams();
        RequestManager.getInstance().request(callback, "post", hashMap, "api/User.Video/lists");
    }

    /**
     * to_uid is left out when toUid is empty, which is the viewer's own profile. Both lists
     * request _request_id "0" and _rows "20".
     */
    private HashMap<String, String> buildListParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(toUid)) {
            hashMap.put("to_uid", toUid);
        }
        hashMap.put("_request_id", "0");
        hashMap.put("_rows", "20");
        return hashMap;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    /**
     * The dialog is built once with the blocked state at that moment. setBlack runs before every
     * show, so later block changes made by the callbacks are reflected.
     */
    @OnClick(R.id.more_img)
    public void more() {
        if (moreDialog == null) {
            moreDialog = new PersonalCenterMoreDialog(this, isBlack);
            moreDialog.setMoreDialogCallback(new PersonalCenterMoreDialog.MoreDialogCallback() {
                @Override
                public void onBlack() {
                    // Both block requests send only to_uid, and their results are handled by the
                    // callback fields below.
                    RequestManager.getInstance().request(blackCallback, "post", buildBlackParams(), "api/User.Black/add");
                }

                @Override
                public void onUnblack() {
                    RequestManager.getInstance().request(unblackCallback, "post", buildBlackParams(), "api/User.Black/del");
                }

                @Override
                public void onComplain() {
                    Intent intent = new Intent(PersonalCenterActivity.this, ComplainActivity.class);
                    intent.putExtra("toUid", toUid);
                    startActivity(intent);
                    moreDialog.dismiss();
                }
            });
        }
        moreDialog.setBlack(isBlack);
        moreDialog.show();
    }

    /**
     * Only reachable from the more dialog, so moreDialog already exists when it runs. On code "0"
     * it sets isBlack and closes the dialog; otherwise it shows a fixed failure toast.
     */
    private HttpCallback blackCallback = new HttpCallback() {
        @Override
        public void onFail(Object tag) {
        }

        @Override
        public void onSuccess(Object result) {
            String body = (String) result;
            Gson gson = new Gson();
            BaseBean baseBean = gson.fromJson(body, BaseBean.class);
            if ("0".equals(baseBean.getCode())) {
                ToastUtils.show(getApplicationContext(), "已拉黑");
                isBlack = true;
                moreDialog.setBlack(isBlack);
                moreDialog.dismiss();
            } else {
                ToastUtils.show(getApplicationContext(), "操作失败");
            }
        }
    };

    /**
     * Reverse of blackCallback: on code "0" it clears isBlack, updates the dialog and closes it.
     */
    private HttpCallback unblackCallback = new HttpCallback() {
        @Override
        public void onFail(Object tag) {
        }

        @Override
        public void onSuccess(Object result) {
            String body = (String) result;
            Gson gson = new Gson();
            BaseBean baseBean = gson.fromJson(body, BaseBean.class);
            if ("0".equals(baseBean.getCode())) {
                ToastUtils.show(getApplicationContext(), "解除拉黑成功");
                isBlack = false;
                moreDialog.setBlack(isBlack);
                moreDialog.dismiss();
            } else {
                ToastUtils.show(getApplicationContext(), "操作失败");
            }
        }
    };

    private HashMap<String, String> buildBlackParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("to_uid", toUid);
        return hashMap;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Frees the voice player and the animation and cancels the timer when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        releaseVoiceAnimation();
        timer.cancel();
    }

    /**
     * Clears the completion listener so stopVoice is no longer called for this player. It then
     * releases the player and sets the field to null, so any later startVoicePlayback would build
     * a new one.
     */
    private void releasePlayer() {
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.setOnCompletionListener(null);
            voicePlayer.release();
            voicePlayer = null;
        }
    }
}
