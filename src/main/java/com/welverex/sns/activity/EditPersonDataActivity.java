/*
 * Shows the signed-in user's profile and lets them edit it: avatar, cover, nickname, signature,
 * birthday and age, profession and hobby, plus links to the photo, video and voice screens. Each
 * onStart fetches the profile and fills the views and the fields that later clicks read, such as
 * the image URLs and the audit flags. Some edits go through child activities started for a result,
 * whose returned URLs or text update the views in onActivityResult. Others post straight to the
 * update endpoint from the nickname popup, the birthday picker and the two text fields. The stored
 * userType, read in initData, chooses which section shows and whether rows under audit can be
 * opened.
 */
package com.welverex.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.UserInfoManager;
import com.welverex.sns.view.RoundedCornerTransform;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Handles clicks itself: one onClick dispatches on view id for every row that initData registers.
 */
public class EditPersonDataActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_title_name)
    TextView tvTitleName;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.ll_parent)
    LinearLayout llParent;

    @BindView(R.id.rl_cover_background)
    RelativeLayout rlCoverBackground;

    @BindView(R.id.iv_cover_bj)
    ImageView ivCoverBj;

    @BindView(R.id.tv_cover_bj_status)
    TextView tvCoverBjStatus;

    @BindView(R.id.iv_portrait)
    ImageView ivPortrait;

    @BindView(R.id.rl_person_image)
    RelativeLayout rlPersonImage;

    @BindView(R.id.tv_head_portrait_status)
    TextView tvHeadPortraitStatus;

    // 个人签名
    @BindView(R.id.rl_signature)
    RelativeLayout rlSignature;

    @BindView(R.id.tv_signature)
    TextView tvPersonSignatureStatus;

    @BindView(R.id.tv_signature_status)
    TextView tvSignatureStatus;

    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;

    @BindView(R.id.tv_nickname)
    TextView tvNickname;

    @BindView(R.id.tv_nickname_status)
    TextView tvNicknameStatus;

    @BindView(R.id.tv_sex)
    TextView tvSex;

    @BindView(R.id.rl_age)
    RelativeLayout rlAge;

    @BindView(R.id.tv_age)
    TextView tvAge;

    @BindView(R.id.rl_location)
    RelativeLayout rlLocation;

    @BindView(R.id.tv_location)
    TextView tvLocation;

    // 我的照片
    @BindView(R.id.rl_my_photo)
    RelativeLayout rlMyPhoto;

    @BindView(R.id.tv_photo_number)
    TextView tvPhotoNumber;

    @BindView(R.id.video_status_tv)
    TextView tvVideoStatus;

    @BindView(R.id.rl_my_video)
    RelativeLayout rlMyVideo;

    @BindView(R.id.et_professional)
    EditText etProfessional;

    @BindView(R.id.et_hobby)
    EditText etInterest;

    @BindView(R.id.rl_hobby)
    RelativeLayout rlInterest;

    // 自我描述录制状态
    @BindView(R.id.rl_voice_signature)
    RelativeLayout rlVoiceSignature;

    @BindView(R.id.voice_signature_status)
    TextView tvVoiceSignatureStatus;

    // 我的相册数
    @BindView(R.id.my_picture_num)
    TextView tvPictureNum;

    // 女性个人中心部分
    @BindView(R.id.ll_woman)
    LinearLayout llWoman;

    @BindView(R.id.rl_man)
    RelativeLayout rlMan;

    /**
     * Built in initData with a radius argument of 4 and used only when a new cover comes back in
     * onActivityResult; the cover drawn in loadUserInfo gets its own transform instance.
     */
    RoundedCornerTransform roundCornersTransform;

    /**
     * Shared by loadUserInfo and updateNickname; the other callbacks build their own Gson.
     */
    Gson gson = new Gson();

    // 职业和兴趣
    private String profession = "";
    private String interest = "";

    // 签名
    private String signature = "";

    /**
     * Audit flags copied from the profile response. For user type "2" a value of "1" makes the
     * matching row ignore clicks, while the signature flag gates every user type. They start
     * empty, so nothing is blocked before the first response arrives.
     */
    private String auditNickname = "";
    private String auditAvatar = "";
    private String auditCover = "";
    private String auditSignature = "";

    /**
     * Avatar URL from the last profile load, passed to PersonImageActivity under the "user_avator"
     * extra.
     */
    String avatarUrl = "";
    String spareText = "";
    String spareText2 = "";

    // 常用的属性
    String nickname = "";          //用户昵称, 默认空字符串
    /**
     * Stays empty until a date is picked on this screen, so updateBaseInfo leaves birthday out of
     * any request sent before that.
     */
    String birthday = "";          //生日
    /**
     * Initial wheel position for the picker; each pick overwrites them, so reopening the picker
     * shows the last choice.
     */
    int birthYear = 2000, birthMonth = 5, birthDay = 18;
    /**
     * Cover URL from the last profile load; null until then, and passed as the "user_cover" extra.
     */
    String coverUrl;

    /**
     * Read from SpUtils in initData; onClick and updateNickname call equals on it, so initData
     * must have run before any click or nickname response.
     */
    private String userType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_person_data;
    }

    @Override
    public void initData() {
        tvTitleName.setText(R.string.edit_profile_text);
        roundCornersTransform = new RoundedCornerTransform(this, 4);
        //根据用户的类型显示不同的界面状态
        userType = SpUtils.getInstance().getString("userType", "");
        // userType is read once per initData. Only "1" and "2" get a section; any other value,
        // including the "" default, hides both.
        if ("1".equals(userType)) {
            //出现男士的个人中心
            rlMan.setClickable(true);
            rlMan.setVisibility(View.VISIBLE);
            llWoman.setClickable(false);
            llWoman.setVisibility(View.GONE);
        } else if ("2".equals(userType)) {
            //出现女士的个人中心
            rlMan.setClickable(false);
            rlMan.setVisibility(View.GONE);
            llWoman.setClickable(true);
            llWoman.setVisibility(View.VISIBLE);
            // The signature and hobby rows are made visible only here; for other types they keep
            // whatever visibility the layout gives them.
            rlSignature.setVisibility(View.VISIBLE);
            rlInterest.setVisibility(View.VISIBLE);
        } else {
            rlMan.setVisibility(View.GONE);
            llWoman.setVisibility(View.GONE);
        }
        super.initData();

        // Only these rows get the click listener; llWoman gets none, and the two edit texts are
        // driven by editor actions instead.
        rlAge.setOnClickListener(this);
        rlCoverBackground.setOnClickListener(this);
        rlPersonImage.setOnClickListener(this);
        rlMyPhoto.setOnClickListener(this);
        rlMyVideo.setOnClickListener(this);
        rlVoiceSignature.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlSignature.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlMan.setOnClickListener(this);         //男性个人中心

        // Profession is saved through updateBaseInfo, which also resends nickname and birthday. An
        // empty entry triggers no request.
        etProfessional.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                profession = etProfessional.getText().toString().trim();
                if (!TextUtils.isEmpty(profession) && profession != null) {
                    updateBaseInfo();
                }
                // Returning false leaves the action unconsumed, so the text view's default
                // handling for that IME action still runs.
                return false;
            }
        });

        etInterest.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                interest = etInterest.getText().toString().trim();
                // Hobby goes to the same update endpoint as updateBaseInfo but alone, under the
                // "hobby" key, so saving it does not resend nickname, birthday or profession. An
                // empty entry sends nothing.
                if (!TextUtils.isEmpty(interest)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("hobby", interest);

                    RequestManager.getInstance().request(new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                            // A code other than "0" shows the server's message; success and onFail
                            // leave the screen as it is.
                            if (!"0".equals(baseBean.getCode())) {
                                ToastUtils.show(EditPersonDataActivity.this, baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(Object fail) {

                        }
                    }, "post", params, "api/User.Info/update");
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs again each time the screen comes back from a child activity or the
        // background, so the profile is fetched anew and its response refreshes the views,
        // including any that onActivityResult has just set.
        super.onStart();
        //加载用户信息
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //返回
                finish();
                break;
            //年龄设置
            case R.id.rl_age:
                showBirthdayPicker();
                break;

            // For user type "2" the cover row opens only while auditCover is not "1"; other types
            // always open it. The result returns under request code 200.
            case R.id.rl_cover_background:
                //封面设置
                if (userType.equals("2")) {     //女性用户
                    if (!auditCover.equals("1")) {
                        Intent intent = new Intent(EditPersonDataActivity.this, CoverBackgroundActivity.class);
                        intent.putExtra("user_cover", coverUrl);
                        startActivityForResult(intent, 200);
                    }
                } else {                    //男性用户
                    Intent intent = new Intent(EditPersonDataActivity.this, CoverBackgroundActivity.class);
                    intent.putExtra("user_cover", coverUrl);
                    startActivityForResult(intent, 200);
                }
                break;
            //设置头像
            case R.id.rl_person_image:
                // Same rule for the avatar using auditAvatar; the result returns under request
                // code 100.
                if (userType.equals("2")) {     //女性用户
                    if (!auditAvatar.equals("1")) {
                        Intent intent = new Intent(EditPersonDataActivity.this, PersonImageActivity.class);
                        intent.putExtra("user_avator", avatarUrl);
                        startActivityForResult(intent, 100);
                    }
                } else {                    //男性用户
                    Intent intent = new Intent(EditPersonDataActivity.this, PersonImageActivity.class);
                    intent.putExtra("user_avator", avatarUrl);
                    startActivityForResult(intent, 100);
                }
                break;

            // The male-section row and the photo row lead to the same screen.
            case R.id.rl_man:
            case R.id.rl_my_photo:
                //跳转到我的照片
                startActivity(new Intent(EditPersonDataActivity.this, MyPhotoActivity.class));
                break;

            case R.id.rl_my_video:
                //我的视频
                startActivity(new Intent(EditPersonDataActivity.this, MyVideoActivity.class));
                break;

            case R.id.rl_voice_signature:
                //录制自我介绍
                startActivity(new Intent(EditPersonDataActivity.this, VoiceSignatureActivity.class));
                break;

            //个性签名
            case R.id.rl_signature:
                // Unlike the other audit checks, this one applies to every user type; the result
                // returns under 1000 with a "signature" extra.
                if (!auditSignature.equals("1")) {
                    Intent intent = new Intent(EditPersonDataActivity.this, PersonSignatureActivity.class);
                    intent.putExtra("signature", signature);
                    startActivityForResult(intent, 1000);
                }
                break;

            //修改昵称
            case R.id.rl_nickname:
                // Female users cannot open the nickname popup while auditNickname is "1"; other
                // types always can.
                if (userType.equals("2")) {         //女性
                    if (!auditNickname.equals("1")) {
                        showNicknameInputPopup();
                    }
                } else {
                    showNicknameInputPopup();
                }
                break;
        }
    }


    /**
     * Builds a partial update from whichever of nickname, birthday and profession are non-empty,
     * so each call resends the latest of all three, not just the one that changed. For example,
     * after nickname "x" is saved and a birthday picked, saving profession "teacher" posts all
     * three keys. Both callers, the profession editor action and the birthday picker, set their
     * own field first, so the map is not empty when they call.
     */
    private void updateBaseInfo() {

        HashMap<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(profession)) {
            params.put("profession", profession);
        }

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                // Code "0" needs no action; any other code shows the server's message, and onFail
                // is empty, so a network failure shows nothing.
                if ("0".equals(baseBean.getCode())) {
                } else {
                    ToastUtils.show(EditPersonDataActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {

            }
        }, "post", params, "api/User.Info/update");
    }


    /**
     * Fetches the profile of the uid stored in SpUtils under "user_uid", sent as "to_uid". On code
     * "0" it fills the views and sets avatarUrl, coverUrl, signature, nickname and the four audit
     * flags that onClick, the popup and updateBaseInfo read, then hands the bean to
     * UserInfoManager. Any other code shows the server's message instead.
     */
    private void loadUserInfo() {
        String userId = SpUtils.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", userId);

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The TypeToken keeps the generic argument, so Gson builds a UserInfoBean for data
                // rather than a generic map.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();

                // The raw result is cast to String here, while the update callbacks call
                // toString(); both expect JSON text.
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) result, type);
                if ("0".equals(baseBean.getCode())) {
                    UserInfoBean userInfoBean = baseBean.getData();

                    avatarUrl = userInfoBean.getAvatar();
                    coverUrl = userInfoBean.getPage_cover();

                    // The avatar URL gets a resize query asking for height 150, the same suffix
                    // onActivityResult adds to a new avatar.
                    Glide.with(EditPersonDataActivity.this)
                            .load(userInfoBean.getAvatar() + "?x-oss-process=image/resize,h_150")
                            .into(ivPortrait);

                    // The cover is center-cropped before its corners are rounded, and Glide caches
                    // both the source and the transformed result on disk; crossFade fades the
                    // image in.
                    Glide.with(EditPersonDataActivity.this)
                            .load(userInfoBean.getPage_cover())
                            .transform(
                                    new CenterCrop(EditPersonDataActivity.this),
                                    new RoundedCornerTransform(EditPersonDataActivity.this))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(ivCoverBj);

                    //个性签名
                    signature = userInfoBean.getText_signature();
                    // TextUtils.isEmpty covers both null and "", so either shows the un_fill_in
                    // text.
                    if (TextUtils.isEmpty(signature)) {
                        tvPersonSignatureStatus.setText(getString(R.string.un_fill_in));
                    } else {
                        tvPersonSignatureStatus.setText(signature);
                    }

                    //昵称
                    nickname = userInfoBean.getNickname();
                    // The nickname is also kept in the field above, so the popup can pre-fill it
                    // and updateBaseInfo can resend it.
                    tvNickname.setText(userInfoBean.getNickname());

                    //性别
                    tvSex.setText("1".equals(userInfoBean.getSex()) ? getString(R.string.man_text) : getString(R.string.woman_text));

                    //需要审核的属性
                    auditNickname = userInfoBean.getAudit_nickname();
                    auditAvatar = userInfoBean.getAudit_avatar();
                    auditCover = userInfoBean.getAudit_page_cover();
                    auditSignature = userInfoBean.getAudit_text_signature();

                    //设置审核状态
                    setAuditStatus(tvNicknameStatus, auditNickname);
                    setAuditStatus(tvHeadPortraitStatus, auditAvatar);
                    setAuditStatus(tvCoverBjStatus, auditCover);
                    setAuditStatus(tvSignatureStatus, auditSignature);

                    tvAge.setText(userInfoBean.getAge());
                    etProfessional.setText(userInfoBean.getProfession());

                    // A non-empty hobby is shown in colour c3C3C3C. Otherwise only the colour
                    // changes, to c9A9A9A, and the field's text is left as it is.
                    if (!TextUtils.isEmpty(userInfoBean.getHobby())) {
                        etInterest.setText(userInfoBean.getHobby());
                        etInterest.setTextColor(getResources().getColor(R.color.c3C3C3C));
                    } else {
                        etInterest.setTextColor(getResources().getColor(R.color.c9A9A9A));
                    }

                    //用户照片相册数
                    tvPhotoNumber.setText(userInfoBean.getAlbum_count());
                    // Gets the same album count as the label above.
                    tvPictureNum.setText(userInfoBean.getAlbum_count());

                    //用户视频的状态
                    if (TextUtils.isEmpty(userInfoBean.getVideo_count()) || "0".equals(userInfoBean.getVideo_count())) {
                        // This branch is reached when the video count is null, empty or "0"; any
                        // other string, even a non-numeric one, counts as uploaded.
                        tvVideoStatus.setText(getString(R.string.upload_text));
                    } else {
                        tvVideoStatus.setText(getString(R.string.already_upload_text));
                    }

                    //录制自我介绍
                    String voice_signature_status = userInfoBean.getVoice_signature_status();
                    // "2" and "1" pick the two audit labels; anything else, including null, shows
                    // the not-recorded text.
                    if ("2".equals(voice_signature_status)) {
                        tvVoiceSignatureStatus.setText(getString(R.string.pass_the_audit_text));
                    } else if ("1".equals(voice_signature_status)) {
                        tvVoiceSignatureStatus.setText(getString(R.string.the_auditing_text));
                    } else {
                        tvVoiceSignatureStatus.setText(getString(R.string.un_record_text));
                    }

                    // The bean is stored only on success, so a failing response leaves the stored
                    // profile as it was.
                    UserInfoManager.getInstance().saveUserInfo(userInfoBean);

                } else {
                    ToastUtils.show(EditPersonDataActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {

            }
        }, "post", params, "api/User.Info/getInfo");
    }


    //设置审核状态
    private void setAuditStatus(TextView textView, String status) {
        // Only "0" and "1" show the label: "0" gives the audit_pass text in c9A9A9A, and "1" gives
        // the auditing text in color_FFFF4636. Null or any other value hides the label, so a
        // missing flag shows no status.
        if ("0".equals(status)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.audit_pass_status_text));
            textView.setTextColor(getResources().getColor(R.color.c9A9A9A));
        } else if ("1".equals(status)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.auditing_pass_status_text));
            textView.setTextColor(getResources().getColor(R.color.color_FFFF4636));
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    private void showNicknameInputPopup() {
        // The popup is 330 by 222 dp, converted to pixels for the screen's density.
        int width = DensityUtils.getInstance().dp2px(this, 330.0f);
        int height = DensityUtils.getInstance().dp2px(this, 222.0f);

        View rootView = LayoutInflater.from(this).inflate(R.layout.popup_window_nick_name_input_box, null, false);

        // The last argument makes the popup focusable, which the nickname EditText needs in order
        // to take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(rootView, width, height, true);

        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //是否允许在外点击使其消失，true为允许，false则相反
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        //显示PopupWindow
        popupWindow.showAtLocation(llParent, Gravity.CENTER, 0, 0);
        //退出按钮
        ImageView ivExit = (ImageView) rootView.findViewById(R.id.iv_exit);
        //昵称输入框
        final EditText etNickName = (EditText) rootView.findViewById(R.id.et_nick_name);
        //设置昵称的时候回显
        if (!TextUtils.isEmpty(nickname)) {
            // The pre-fill runs before the TextWatcher is added, so it does not make the save
            // button active.
            etNickName.setText(nickname);
        }
        //清除按钮
        ImageView ivClear = (ImageView) rootView.findViewById(R.id.iv_clear);
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        final TextView tvSave = (TextView) rootView.findViewById(R.id.tv_save);

        //退出
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        //清除操作
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNickName.setText("");
            }
        });

        //检测输入框变化
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including clearing the field, makes the save button active; before the
                // first edit its state is whatever the layout sets.
                tvSave.setTextColor(getResources().getColor(R.color.cFF4636));
                tvSave.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //保存按钮
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field takes the trimmed input before the request is sent, so later
                // updateBaseInfo calls resend this nickname whatever the server answers.
                nickname = etNickName.getText().toString().trim();
                // An empty name keeps the popup open and shows a toast; a non-empty one is sent,
                // and the popup closes without waiting for the response.
                if (!TextUtils.isEmpty(nickname)) {
                    updateNickname();
                    popupWindow.dismiss();
                } else {
                    ToastUtils.show(EditPersonDataActivity.this, getString(R.string.please_enter_your_nickname));
                }
            }
        });

        // The window is dimmed to alpha 0.3 while the popup shows. Every dismissal, whether by
        // exit, cancel, save or an outside touch, runs the listener below, which restores 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);

        //关闭时恢复窗口透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Posts only the nickname key, and the response carries updated user info. For user type "2"
     * only the nickname audit label is refreshed, so the shown name stays until the next load;
     * other types display the returned nickname at once. Unlike the other requests, a network
     * failure here shows the network_error toast.
     */
    private void updateNickname() {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickname);

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();

                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) result, type);
                if ("0".equals(baseBean.getCode())) {
                    UserInfoBean userInfoBean = baseBean.getData();
                    auditNickname = userInfoBean.getAudit_nickname();
                    if (userType.equals("2")) {
                        setAuditStatus(tvNicknameStatus, auditNickname);
                    } else {
                        tvNickname.setText(userInfoBean.getNickname());
                    }
                } else {
                    ToastUtils.show(EditPersonDataActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
                ToastUtils.show(EditPersonDataActivity.this, R.string.network_error);
            }
        }, "post", params, "api/User.Info/update");
    }

    //处理回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used, and each child must finish with an intent carrying the
        // extra read below.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    //个人形象照片
                    String imageUrl = data.getStringExtra("imageUrl");
                    // A new avatar gets the same height-150 resize suffix as in loadUserInfo;
                    // avatarUrl itself is refreshed by the next loadUserInfo.
                    Glide.with(this)
                            .load(imageUrl + "?x-oss-process=image/resize,h_150")
                            .into(ivPortrait);
                    break;
                case 200:
                    //封面背景
                    String backgroundUrl = data.getStringExtra("backgroundUrl");
                    // Uses the radius-4 transform from initData, without the CenterCrop that
                    // loadUserInfo applies.
                    Glide.with(EditPersonDataActivity.this)
                            .load(backgroundUrl)
                            .bitmapTransform(new Transformation[]{roundCornersTransform})
                            .into(ivCoverBj);
                    break;

                case 1000:
                    // This local hides the signature field, so only the label changes here; the
                    // field, which the next click forwards, is refreshed by loadUserInfo.
                    String signature = data.getStringExtra("signature");
                    if (TextUtils.isEmpty(signature)) {
                        tvPersonSignatureStatus.setText(getString(R.string.un_fill_in));
                    } else {
                        tvPersonSignatureStatus.setText(signature);
                    }
                    break;
            }
        }
    }

    /**
     * Opens a date wheel ranging from 1900 to today, preselected at the last picked date or the
     * default. Picking stores the date, shows the derived age and submits the birthday through
     * updateBaseInfo.
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);        //调取当前的年份
        // Calendar.MONTH counts from 0, so 1 is added to get the 1-based month that the picker
        // range uses.
        int month = calendar.get(Calendar.MONTH) + 1;     //当前的月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);        //获取日
        int hour = calendar.get(Calendar.HOUR_OF_DAY);    //获得HOUR_OF_DAY
        int minute = calendar.get(Calendar.MINUTE);        //获得分钟

        LogUtils.log("dev", "year " + year);
        LogUtils.log("dev", "month " + month);
        LogUtils.log("dev", "day " + day);
        LogUtils.log("dev", "hour " + hour);
        LogUtils.log("dev", "minute " + minute);

        cn.qqtheme.framework.picker.DatePicker dtp = new cn.qqtheme.framework.picker.DatePicker(this);
        dtp.setCanceledOnTouchOutside(true);
        dtp.setUseWeight(true);
        dtp.setSubmitTextColor(getResources().getColor(R.color.cFF4636));
        dtp.setCancelTextColor(getResources().getColor(R.color.cFF4636));
        dtp.setTextColor(getResources().getColor(R.color.cFF4636), getResources().getColor(R.color.color_0XFFBBBBBB));
        dtp.setTopPadding(cn.qqtheme.framework.util.ConvertUtils.toPx(this, 10.0F));
        // Ending the range at today keeps future birthdays out.
        dtp.setRangeEnd(year, month, day);
        dtp.setRangeStart(1900, 1, 31);
        dtp.setSelectedItem(birthYear, birthMonth, birthDay);
        dtp.setResetWhileWheel(false);
        dtp.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picker hands back strings, and parseInt expects them to be plain digits.
                birthYear = Integer.parseInt(year);
                birthMonth = Integer.parseInt(month);
                birthDay = Integer.parseInt(day);
                // The birthday string joins the picker's strings with dashes exactly as given, so
                // any padding they carry is kept in the request.
                birthday = year + "-" + month + "-" + day;
                int selectedYear = Integer.parseInt(year);
                // Age is the year difference, less one while the birthday has not yet come this
                // year. The calendar is the one captured when the picker opened.
                int ageResult = calendar.get(Calendar.YEAR) - selectedYear;
                // Month and day are packed as month*100+day so two dates compare in one step. Born
                // on 5-18 with today at 3-10 gives 518 > 310, so a year difference of 30 becomes
                // 29; on the birthday itself 518 equals 518 and no year is taken off.
                if (birthMonth * 100 + birthDay > (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
                    ageResult--;
                }
                tvAge.setText(ageResult + "");
                //提交用户的生日信息
                updateBaseInfo();
            }
        });
        dtp.show();
    }

    @Override
    public void finish() {
        // Every exit through finish, including the back arrow and the default back-key path,
        // reports RESULT_OK to a caller that started this screen for a result.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
