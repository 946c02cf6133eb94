/*
 * Lets a user complete a profile (phone, avatar, nickname, age, gender and a verification video)
 * and submit it to the server before entering the main screen. initViews clears the stored
 * auto_login flag, fills the form from api/User.Info/getInfo and wires the click handlers. Each
 * row hands off to a helper: another activity for the phone, the image picker plus FileUploader
 * for the avatar and video, a DatePicker for age, and a PopupWindow for the nickname. Their
 * results land in shared fields and in the params map, which submitInfo checks and posts to
 * api/User.Info/update; only a response code of "0" saves the user, sets auto_login back to true
 * and opens MainActivity.
 */
package com.welverex.sns.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.MyVideoItemBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.picker.ImagePicker;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.UserInfoManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.DensityUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 描述:完善资料页面
 */

public class PerfectInformationActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ImagePickerCallback {

    @BindView(R.id.telephone)
    TextView tvTelephone;
    @BindView(R.id.head_portrait)
    TextView headPortrait;
    @BindView(R.id.iv_phone)
    ImageView ivPhone;
    @BindView(R.id.iv_video_frame)
    ImageView ivVideoFrame;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.ll_upload)
    LinearLayout llUpload;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.video_upload)
    Button videoUpload;
    @BindView(R.id.telephone_promat)
    TextView telephonePromat;
    @BindView(R.id.gender)
    TextView gender;
    @BindView(R.id.my_nickname)
    TextView myNickname;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.nickname_prompt)
    TextView nicknamePrompt;
    @BindView(R.id.rl_age)
    RelativeLayout rlAge;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;

    //视频时长s
    private int videoTime;
    /**
     * Bound phone number, set either by the server prefill or by the 1001 result from
     * BindTelephoneNumberActivity; submitInfo refuses to post while it is empty.
     */
    private String phone;
    /**
     * Local path of the picked video, kept between onPhotoSelected and the request-23 result so it
     * can be uploaded after the cover is chosen.
     */
    private String videoPath;
    Gson gson = new Gson();
    /**
     * Request body shared by showVideoUploaded (handheld_photo) and submitInfo (birthday, avatar,
     * nickname, sex); keys stay in the map across attempts, so a failed submit keeps them for the
     * next one.
     */
    HashMap<String, Object> params = new HashMap<>();

    /**
     * Null whenever no nickname popup is showing; the dismiss listener and the save and cancel
     * handlers reset it so the next tap builds a fresh window.
     */
    PopupWindow nicknamePopupWindow;
    PopupNickname nicknamePopup;

    /**
     * Cover image URL returned by VideoCoverActivity, shown in ivVideoFrame once the video upload
     * succeeds.
     */
    private String coverUrl;
    private FileUploader uploader;
    private MyVideoItemBean videoItem;
    /**
     * Remote URL of the uploaded video; submitInfo treats an empty value as "no verification
     * video".
     */
    String uploadedVideoUrl;
    /**
     * Remote avatar URL, taken from the server prefill or from a fresh crop upload; required by
     * submitInfo.
     */
    String avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uploader and permission checker are created here, so every click handler that uses
        // them relies on onCreate having run first.
        uploader = new FileUploader();
        permissionHelper = new PermissionChecker(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_information;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Marks the session as not auto-loggable until the profile is accepted; submitInfo sets
        // the flag back to true only after a successful update.
        SpUtils.getInstance().putBoolean("auto_login", false);
        // Starts the prefill request; the click listeners are attached right after, without
        // waiting for the response.
        loadUserInfo();
        initClickListeners();
    }

    private void initClickListeners() {
        submit.setOnClickListener(this);
        tvTelephone.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        videoUpload.setOnClickListener(this);
        ivVideoFrame.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
    }

    @Override
    public void onExtraStart() {
        super.onExtraStart();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the phone and video-cover branches end in onActivityResult with
        // request codes 1001 and 23.
        switch (v.getId()) {
            case R.id.submit:
                submitInfo();
                break;
            case R.id.telephone:
                //绑定手机号码
                Intent i = new Intent(this, BindTelephoneNumberActivity.class);
                // 1001 must match the case in onActivityResult that reads the "phone" extra.
                startActivityForResult(i, 1001);
                break;
            case R.id.head_portrait:
                //*上传头像
                pickHeadPortrait();
                break;

            case R.id.video_upload:
                //*上传视频
                chooseVideo();
                break;
            case R.id.iv_video_frame:
                //播放视频
                playVideo();
                break;
            case R.id.rl_age:
                //选择年龄
                showAgePicker();
                break;
            case R.id.rl_nickname:
                //选择昵称
                showNicknamePopup();
                break;
        }
    }

    private void playVideo() {
        try {
            // videoUrl is only filled in showVideoUploaded, so before an upload succeeds the tap
            // does nothing.
            if (!TextUtils.isEmpty(videoUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.show(getApplicationContext(), "启动播放器失败");
        }

    }

    private void pickHeadPortrait() {
        // Nothing happens when permission is denied; the onDenied body is empty.
        permissionHelper.requestPermissions(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                chooseHeadPortrait();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void chooseHeadPortrait() {
        // Uses the screen width for both crop dimensions, so the avatar is always cropped to a
        // square.
        float cropSize = ScreenUtils.getScreenWidth(this);
        ImagePicker.getInstance().selectCroppedImage(this, new ImagePicker.ImagePickerCallback() {
            @Override
            public void onPhotoSelected(ImageRadioResultEvent result) {

            }

            @Override
            public void onCropResult(Object result) {
                // The crop result is passed on as a string path and uploaded straight away.
                uploadHeadPortrait(result.toString());
            }
        }, cropSize, cropSize);
    }

    /**
     * Restores full window opacity after the nickname popup closes and clears the field so
     * showNicknamePopup creates a new window next time.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            nicknamePopupWindow = null;
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void showNicknamePopup() {
        // A new view is inflated on every call; the PopupNickname holder below is bound to this
        // view.
        View popupNickname = LayoutInflater.from(this).inflate(R.layout.popup_window_nick_name_input_box, null, false);
        if (nicknamePopupWindow == null) {
            // Sizes come from dp, 330 by 222, converted to pixels; the final true makes the window
            // focusable so the EditText can take keyboard input.
            nicknamePopupWindow = new PopupWindow(popupNickname,
                    DensityUtils.getInstance().dp2px(this, 330f),
                    DensityUtils.getInstance().dp2px(this, 222f), true);
        }
        // A background drawable is set so that outside touches can dismiss the window.
        nicknamePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击弹窗外隐藏自身
        nicknamePopupWindow.setOutsideTouchable(true);
        nicknamePopupWindow.setTouchable(true);
        // 显示窗口
        nicknamePopupWindow.showAtLocation(llParent, Gravity.CENTER, 0, 0);
        // Handlers are wired after showing; they read nicknamePopup and nicknamePopupWindow, so
        // both fields must be set while the popup is open.
        nicknamePopup = new PopupNickname(popupNickname);
        nicknamePopup.ivExit.setOnClickListener(exitListener);
        nicknamePopup.tvCancel.setOnClickListener(cancelListener);
        nicknamePopup.ivClear.setOnClickListener(clearListener);
        nicknamePopup.etNickname.addTextChangedListener(nicknameWatcher);
        nicknamePopup.tvSave.setOnClickListener(saveNicknameListener);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup to 30% opacity; dismissListener sets it back to 1.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        nicknamePopupWindow.setOnDismissListener(dismissListener);
    }

    @Override
    public void onPhotoSelected(ImageRadioResultEvent result) {
        //选择视频返回
        ImageCropBean image = result.getResult();
        if (image != null) {
            videoPath = image.getOriginalPath();
            //进入封面截图界面
            Intent intent = new Intent(this, VideoCoverActivity.class);
            intent.putExtra("url", videoPath);
            // 23 must match the cover-result case in onActivityResult.
            startActivityForResult(intent, 23);
        }
    }

    @Override
    public void onCropResult(Object result) {

    }

    private void chooseVideo() {
        permissionHelper.requestPermissions(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                // Passes this activity as the ImagePickerCallback, so the chosen video arrives in
                // onPhotoSelected.
                ImagePicker.getInstance().selectVideo(PerfectInformationActivity.this, PerfectInformationActivity.this);
            }

            @Override
            public void onDenied() {

            }
        });

    }

    //显示年龄选择器
    private void showAgePicker() {

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DatePicker picker = new DatePicker(this);

        picker.setCanceledOnTouchOutside(true);
        picker.setSubmitTextColor(getResources().getColor(R.color.cFF4636));
        picker.setCancelTextColor(getResources().getColor(R.color.cFF4636));
        picker.setTextColor(getResources().getColor(R.color.cFF4636), getResources().getColor(R.color.color_0XFFBBBBBB));

        picker.setUseWeight(true);
        picker.setTopPadding(cn.qqtheme.framework.util.ConvertUtils.toPx(this, 10f));

        // Range runs from 1900-01-31 to today, so a future birth date cannot be picked.
        picker.setRangeEnd(nowYear, nowMonth, nowDay);//当前日期
        picker.setRangeStart(1900, 1, 31);
        // Opens on the last picked date, which starts at the field defaults; a birthday loaded
        // from the server does not change these three fields.
        picker.setSelectedItem(birthYear, birthMonth, birthDay);//上次的日期 默认2000-5-18
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                birthYear = Integer.parseInt(year);
                birthMonth = Integer.parseInt(month);
                birthDay = Integer.parseInt(day);
                // Age is the plain year difference, ignoring month and day, so a birthday that has
                // not yet come this year still counts a full year.
                int age = nowYear - Integer.parseInt(year);
                tvAge.setText(age + "");
                // Built from the picker's own strings, so the format follows what DatePicker
                // returns; submitInfo sends it as the birthday.
                birthday = year + "-" + month + "-" + day;
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and data is read only on this branch.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 23://视频封面返回

                    coverUrl = data.getStringExtra("url");
                    // The "time" extra is divided by 1000 with integer division, so 15500 becomes
                    // 15 seconds.
                    videoTime = data.getIntExtra("time", 0) / 1000;
                    videoItem = new MyVideoItemBean();
                    videoItem.setImageUrl(coverUrl);
                    videoItem.setVideoUrl(videoPath);
                    videoItem.setVideoTime(String.valueOf(videoTime));

                    // Upload starts only after the cover step returns, so cancelling the cover
                    // screen skips the upload.
                    uploadVideo(videoPath);

                    break;
                case 1001://绑定手机号
                    phone = data.getStringExtra("phone");
                    // Only the text changes here; the colour and the prompt views stay as the
                    // prefill left them.
                    tvTelephone.setText(phone);
                    break;
            }
        }
    }

    //上传视频
    private void uploadVideo(String path) {
        showLoadingDialog();
        // On success the callback moves to the UI thread before touching views; on failure the
        // loading dialog is closed with no message and uploadedVideoUrl keeps its old value.
        uploader.upload(path, new UploadCallback() {
            @Override
            public void onSuccess(Object data, Object extra, String requestId) {
                //上传成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // The remote URL is resolved from the request id the uploader returns.
                        uploadedVideoUrl = uploader.getFileUrl(requestId);
                        showVideoUploaded();
                    }
                });
            }

            @Override
            public void onFailure(Object data, ClientException clientException, ServiceException serviceException) {
                dismissLoadingDialog();
            }
        });
    }

    private void showVideoUploaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the uploaded URL into videoUrl, which enables playback from ivVideoFrame.
                videoUrl = uploadedVideoUrl;
                rlVideo.setClickable(true);
                rlVideo.setVisibility(View.VISIBLE);
                // Hides the upload row and shows the video row, so the choose-video button cannot
                // be used again on this screen.
                llUpload.setClickable(false);
                llUpload.setVisibility(View.GONE);

                Glide.with(PerfectInformationActivity.this)
                        .load(coverUrl)
                        .into(ivVideoFrame);

                //添加到提交信息中
                params.put("handheld_photo", uploadedVideoUrl);
                ToastUtils.show(getApplicationContext(), "视频上传成功");

            }
        });
    }

    private void uploadHeadPortrait(String url) {
        showLoadingDialog();
        // Same flow as uploadVideo: success resolves the URL on the UI thread, failure only closes
        // the dialog and leaves avatarUrl unchanged.
        uploader.upload(url, new UploadCallback() {
            @Override
            public void onSuccess(Object extraData, Object data, String requestId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        avatarUrl = uploader.getFileUrl(requestId);
                        showHeadPortraitUploaded();
                    }
                });
            }

            @Override
            public void onFailure(Object extraData, ClientException clientException, ServiceException serviceException) {
                dismissLoadingDialog();
            }
        });
    }

    private void showHeadPortraitUploaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(getApplicationContext(), "头像上传成功");
                headPortrait.setText("已上传");
                headPortrait.setTextColor(getResources().getColor(R.color.c3C3C3C));
            }
        });
    }

    private void submitInfo() {
        // Fields are checked in a fixed order (phone, avatar, nickname, age, video) and only the
        // first missing one is reported.
        String nickname = myNickname.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "请绑定手机号");
        } else if (TextUtils.isEmpty(avatarUrl)) {
            ToastUtils.show(getApplicationContext(), "请选择头像");
        } else if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getApplicationContext(), "请填写昵称");
        } else if (TextUtils.isEmpty(tvAge.getText().toString().trim())) {
            ToastUtils.show(getApplicationContext(), "请选择年龄");
        } else if (TextUtils.isEmpty(uploadedVideoUrl)) {
            ToastUtils.show(getApplicationContext(), "请上传认证视频");
        } else {
            // Birthday is optional and is sent only when the picker or the server supplied one.
            if (!TextUtils.isEmpty(birthday)) {
                params.put("birthday", birthday);
            }
            params.put("avatar", avatarUrl);
            params.put("nickname", nickname);
            if (!"".equals(getTrimmedText(gender))) {
                String sex = getTrimmedText(gender);
                // Any text other than "男" is sent as 2; after a prefill gender is always "男" or
                // "女", so sex is included.
                params.put("sex", "男".equals(sex) ? 1 : 2);
            }

            showLoadingDialog();
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object errorMsg) {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    dismissLoadingDialog();
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> baseBean = gson.fromJson(result.toString(), type);
                    // Only code "0" counts as success; any other code shows the server message and
                    // keeps the user on this page.
                    if ("0".equals(baseBean.getCode())) {
                        UserInfoManager.getInstance().saveUserInfo(baseBean.getData());
                        //更新本地登录状态为登录
                        SpUtils.getInstance().putBoolean("auto_login", true);
                        //进入MainActivity
                        Intent intent = new Intent(PerfectInformationActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen so back navigation does not return to the
                        // form.
                        finish();
                    } else {
                        ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                    }

                }
            }, "post", params, "api/User.Info/update");
        }
    }

    //从服务器获取用户资料并回显
    private void loadUserInfo() {
        HashMap<String, Object> infoParams = new HashMap<>();
        // Without a stored uid the prefill is skipped and the form keeps its layout defaults.
        String uid = SpUtils.getInstance().getString("user_uid", "");
        if (!TextUtils.isEmpty(uid)) {

            infoParams.put("to_uid", uid);
            showLoadingDialog();
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object errorMsg) {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    dismissLoadingDialog();
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    // The result is cast to String here, while submitInfo uses toString.
                    BaseBean<UserInfoBean> baseBean = gson.fromJson((String) result, type);
                    if ("0".equals(baseBean.getCode())) {
                        //回显资料
                        UserInfoBean userMessageBean = baseBean.getData();
                        //电话号码
                        phone = userMessageBean.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            // A phone already bound on the server makes the row unclickable, so it
                            // cannot be rebound here.
                            tvTelephone.setClickable(false);
                            tvTelephone.setText(phone);
                            tvTelephone.setTextColor(getResources().getColor(R.color.c3C3C3C));
                            ivPhone.setVisibility(View.GONE);
                            telephonePromat.setVisibility(View.GONE);
                        } else {
                            tvTelephone.setText("未绑定");
                            tvTelephone.setTextColor(getResources().getColor(R.color.c9A9A9A));
                            ivPhone.setVisibility(View.VISIBLE);
                            telephonePromat.setVisibility(View.VISIBLE);
                        }
                        //头像
                        String avatar = userMessageBean.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            headPortrait.setText("已上传");
                            headPortrait.setTextColor(getResources().getColor(R.color.c3C3C3C));
                            // Reusing the server avatar lets submitInfo pass its avatar check
                            // without a new upload.
                            avatarUrl = avatar;
                        } else {
                            headPortrait.setText("未上传");
                            headPortrait.setTextColor(getResources().getColor(R.color.c9A9A9A));
                        }
                        //昵称
                        String nickname = userMessageBean.getNickname();
                        if (!TextUtils.isEmpty(nickname)) {
                            myNickname.setText(nickname);
                            myNickname.setTextColor(getResources().getColor(R.color.c3C3C3C));
                            nicknamePrompt.setVisibility(View.GONE);
                        } else {
                            myNickname.setHint("请输入你的昵称");
                            myNickname.setTextColor(getResources().getColor(R.color.c9A9A9A));
                            myNickname.setText(nickname);
                            nicknamePrompt.setVisibility(View.VISIBLE);
                        }
                        //性别
                        String sex = userMessageBean.getSex();
                        // Any value other than "1", including null or empty, displays as "女".
                        gender.setText("1".equals(sex) ? "男" : "女");
                        //年龄
                        String age = userMessageBean.getAge();
                        if (!TextUtils.isEmpty(age)) {
                            tvAge.setText(age);
                            tvAge.setTextColor(getResources().getColor(R.color.c3C3C3C));
                        } else {
                            tvAge.setHint("未填写");
                            tvAge.setTextColor(getResources().getColor(R.color.c9A9A9A));
                        }
                        //生日
                        String serverBirthday = userMessageBean.getBirthday();
                        if (!TextUtils.isEmpty(serverBirthday)) {
                            // Only a non-empty server birthday replaces the local one, so a blank
                            // response keeps any value already set.
                            birthday = serverBirthday;
                        }

                        //认证类型
                        SpUtils.getInstance().getString("userType", "");
                        //弹出认证失败原因
                        if (!TextUtils.isEmpty(userMessageBean.getAuth_remark())) {
                            showAlertDialog(PerfectInformationActivity.this, "认证失败", "认证失败原因:"+userMessageBean.getAuth_remark()+"请您重新提交认证申请!", "知道了");
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), baseBean.getMsg());
                    }
                }
            }, "post", infoParams, "api/User.Info/getInfo");
        }
    }

    //弹出提示窗
    public AlertDialog showAlertDialog(Context context, String title, String content, String btContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_cotain_title, null);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.dialog_cotain_title_title);
        TextView tvContent = (TextView) inflate.findViewById(R.id.dialog_cotain_title_message);
        TextView tvBt = (TextView) inflate.findViewById(R.id.dialog_cotain_title_btn);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvBt.setText(btContent);
        builder.setView(inflate);
        // Not cancelable, so back and outside taps do nothing; the custom button is the only way
        // to close it.
        builder.setCancelable(false);
        // The dialog is shown before the button listener is attached; that listener dismisses the
        // returned dialog.
        AlertDialog dialog = builder.show();
        tvBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.log("dev", "charSequence " + s);
            // Save looks enabled and is clickable only while the field holds at least one
            // character; spaces count here, but saving trims them.
            if (s.length() > 0) {
                nicknamePopup.tvSave.setTextColor(getResources().getColor(R.color.cFF4636));
                nicknamePopup.tvSave.setClickable(true);
            } else {
                nicknamePopup.tvSave.setTextColor(getResources().getColor(R.color.color_CBCBCB));
                nicknamePopup.tvSave.setClickable(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //popup窗的方法
    View.OnClickListener saveNicknameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //保存昵称
            String strNickname = nicknamePopup.etNickname.getText().toString().trim();
            LogUtils.log("dev", "strNickname " + strNickname);
            // The trimmed text replaces the displayed nickname, which submitInfo reads; an
            // all-space entry ends up empty and fails the nickname check.
            myNickname.setText(strNickname);
            nicknamePopupWindow.dismiss();
            nicknamePopupWindow = null;
        }
    };

    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the field to null is left to dismissListener, which runs on dismiss.
            nicknamePopupWindow.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            nicknamePopupWindow.dismiss();
            nicknamePopupWindow = null;

        }
    };

    View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Emptying the text fires nicknameWatcher, which greys out and disables the save
            // button.
            nicknamePopup.etNickname.setText("");
        }
    };

    /**
     * View holder for one inflated nickname popup; ButterKnife binds its fields to that view in
     * the constructor.
     */
    class PopupNickname {
        @BindView(R.id.et_nick_name)
        EditText etNickname;
        @BindView(R.id.tv_cancel)
        TextView tvCancel;
        @BindView(R.id.tv_save)
        TextView tvSave;
        @BindView(R.id.iv_exit)
        ImageView ivExit;
        @BindView(R.id.iv_clear)
        ImageView ivClear;

        public PopupNickname(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Date the age picker opens on; each pick overwrites it so the picker reopens on the last
     * choice.
     */
    int birthYear = 2000, birthMonth = 5, birthDay = 18;//日历上次选择的日期

    /**
     * Empty until the picker or the server sets it; submitInfo skips the key while it is empty.
     */
    String birthday = "";

    /**
     * Trims the shown text; submitInfo uses it to read the gender label.
     */
    public String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }

    private PermissionChecker permissionHelper;
    /**
     * Empty until a video upload succeeds, which keeps playVideo from doing anything.
     */
    String videoUrl = "";

}
