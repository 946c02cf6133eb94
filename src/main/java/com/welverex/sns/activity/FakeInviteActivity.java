/*
 * Presents a full-screen invite with the sender's name, avatar and image from intent extras, and
 * loops the sender's video over a SurfaceView when a video URL is given. Declining posts to_uid to
 * api/Room.Live/refuseRecommendVideo and closes the screen at once. Accepting shows a dialog whose
 * buttons lead to ChargeActivity or EarnCoinLauncher and then close this screen. The MediaPlayer
 * is created in initData and prepared asynchronously, then started and looped in onPrepared. After
 * preparation it is paused and restarted with the activity, and it is released in onDestroy.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.EarnCoinLauncher;
import com.welverex.sns.view.ConfirmDialog;

import java.io.IOException;
import java.util.HashMap;

public class FakeInviteActivity extends BaseActivity implements SurfaceHolder.Callback {

    @BindView(R.id.rl_invite_contain)
    RelativeLayout rlInvite;

    @BindView(R.id.iv_fake_agree)
    ImageView ivAgree;

    @BindView(R.id.iv_fake_cancel)
    ImageView ivCancel;

    @BindView(R.id.surface_view)
    SurfaceView surfaceView;

    @BindView(R.id.ivinvite_bg)
    ImageView ivinviteBg;

    @BindView(R.id.iv_fake_icon)
    ImageView ivFakeIcon;

    @BindView(R.id.tv_fake_name)
    TextView tvFakeName;

    private ConfirmDialog goldLackDialog;

    private MediaPlayer mediaPlayer;

    private String videoUrl, toUid;

    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the window a translucent pixel format for the SurfaceView's video layer.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fake_invite;
    }

    @Override
    public void initData() {
        super.initData();
        ConfigManager.getInstance().putBoolean("is_pslcenter", false);

        // The player must exist before the surface callback is added, since surfaceCreated calls
        // setDisplay on it. It must also exist before parseIntentAndPlay sets its data source.
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().addCallback(this);
        parseIntentAndPlay();
    }

    @OnClick(R.id.iv_fake_cancel)
    protected void setCancelInvite() {
        Logger.d("setCancelInvite() ====== ");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object bean) {
                BaseBean baseBean = new Gson().fromJson((String) bean, BaseBean.class);
                Logger.d("setCancelInvite() baseBean.getCode()= " + baseBean.getCode());
            }

            @Override
            public void onFail(Object bean) {
                dismissLoadingDialog();
            }
        }, "post", buildParams(), "api/Room.Live/refuseRecommendVideo");
        // finish runs right after the request is queued, without waiting. The callbacks fire
        // later, and onSuccess only logs the reply code.
        finish();
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        // toUid was set from the fromuser_invite_form_touid extra in parseIntentAndPlay, so it is
        // null here if that extra is absent.
        params.put("to_uid", toUid);
        return params;
    }

    @OnClick(R.id.iv_fake_agree)
    protected void setAgreeInvite() {
        // Accepting only shows this dialog, and nothing here starts a call.
        showGoldLackDialog();
    }

    private void showGoldLackDialog() {
        // Built once. Each button dismisses the dialog and closes this activity, after starting
        // ChargeActivity or launching EarnCoinLauncher respectively.
        if (goldLackDialog == null) {
            String message = getString(R.string.charge_tips_by_gold_lack);
            goldLackDialog = new ConfirmDialog(this, message, true);
            goldLackDialog.setConfirmText(getString(R.string.to_charge));
            goldLackDialog.setCancelText(getString(R.string.to_get_money));
            goldLackDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FakeInviteActivity.this, ChargeActivity.class);
                    startActivity(intent);
                    goldLackDialog.dismiss();
                    finish();
                }
            });
            goldLackDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EarnCoinLauncher launcher = new EarnCoinLauncher(FakeInviteActivity.this);
                    launcher.launch();
                    goldLackDialog.dismiss();
                    finish();
                }
            });
        }
        goldLackDialog.show();
    }


    private void parseIntentAndPlay() {
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("fromuser_nickname");
        String avatar = intent.getStringExtra("fromuser_avatar");
        videoUrl = intent.getStringExtra("fromuser_video_url");
        toUid = intent.getStringExtra("fromuser_invite_form_touid");
        String imageUrl = intent.getStringExtra("fromuser_image_url");

        // Each view is filled only when its extra is non-empty, so missing extras leave the layout
        // defaults.
        if (!TextUtils.isEmpty(nickName)) tvFakeName.setText(nickName);
        if (!TextUtils.isEmpty(avatar))
            Glide
                    .with(this)
                    .load(avatar)
                    .placeholder(R.mipmap.default_head)
                    .into(ivFakeIcon);
        if (!TextUtils.isEmpty(imageUrl)) {
            // The background is made visible here and hidden again below if a video URL follows.
            ivinviteBg.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(imageUrl)
                    .into(ivinviteBg);
        }

        // Without a video URL no data source is set and prepared stays false, so onPause and
        // onResume leave the player alone.
        if (TextUtils.isEmpty(videoUrl)) return;
        Uri uri = Uri.parse(videoUrl);
        if (uri != null) {
            ivinviteBg.setVisibility(View.GONE);

            try {
                // The parsed URI is turned back into text for setDataSource.
                mediaPlayer.setDataSource(String.valueOf(uri));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // prepared gates the pause and start in onPause and onResume. Looping
                        // keeps the clip repeating until the player is released.
                        prepared = true;
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // No video will play, so the background comes back.
                ivinviteBg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output to the surface once the surface exists. The other two
        // callbacks do nothing.
        mediaPlayer.setDisplay(holder); //设置显示
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onPause() {
        // Paired with start in onResume, so playback follows the activity's visibility. An
        // unprepared player must not be paused either.
        if (prepared) mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The first start comes from onPrepared; an unprepared player must not be started.
        if (prepared) mediaPlayer.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // release frees the player's resources, and clearing the field drops the released
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A dialog that is still showing is dismissed so its window does not outlive the activity.
        if (goldLackDialog != null && goldLackDialog.isShowing()) {
            goldLackDialog.dismiss();
        }
    }
}
