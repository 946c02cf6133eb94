/*
 * Records a short voice introduction to a fixed cache file and lets the user play it back. On
 * submit the file is uploaded, then its URL and length in seconds are posted to the user-info
 * update endpoint. The record button toggles: while a recorder exists, the next press stops it.
 * recorder and seconds gate everything, so playback and submit are refused while recording or when
 * no usable recording exists. Recorder and player are released on destroy.
 */
package com.welverex.sns.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 录制自我介绍: 录音、试听, 上传后以 voice_signature 和 voice_signature_time (秒) 提交
 */
public class VoiceSignatureActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.time_tv)
    TextView tvTime;
    @BindView(R.id.record_btn)
    Button btnRecord;

    private PermissionChecker permissionChecker;
    private FileUploader uploader = new FileUploader();
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * A fixed path, so each new recording overwrites the previous one.
     */
    private String voicePath;
    /**
     * Wall-clock start of the current recording, used only to compute its length.
     */
    private long startTime;
    /**
     * Length of the last finished recording in whole seconds; 0 means none, or too short to use.
     */
    private int seconds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_signature;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        permissionChecker = new PermissionChecker(this);
        voicePath = new File(getCacheDir(), "voice_signature.aac").getPath();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(R.string.voice_signature_text);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.record_btn)
    public void record() {
        // A non-null recorder means recording is in progress, so this press stops it instead of
        // starting anew.
        if (recorder != null) {
            stopRecord();
            return;
        }
        // Recording begins only once the microphone permission is granted; denial does nothing.
        permissionChecker.requestVoiceCallPermission(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                startRecord();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    private void startRecord() {
        // Stops playback first, since the file being played is about to be overwritten.
        releasePlayer();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            btnRecord.setText(R.string.stop_record_text);
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            ToastUtils.show(this, R.string.record_fail_text);
        }
    }

    private void stopRecord() {
        try {
            recorder.stop();
            // Integer division truncates, so 2.9 s of audio is stored as 2.
            seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        } catch (RuntimeException e) {
            // 录音太短时没有数据
            seconds = 0;
        }
        recorder.release();
        recorder = null;
        tvTime.setText(seconds + "s");
        btnRecord.setText(R.string.restart_record_text);
    }

    @OnClick(R.id.play_btn)
    public void play() {
        // Nothing to play while recording or when there is no usable recording.
        if (recorder != null || seconds == 0) {
            return;
        }
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(voicePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // Same gate as playback, so a recording under one second (stored as 0) is rejected too.
        if (recorder != null || seconds == 0) {
            ToastUtils.show(this, R.string.please_record_voice_text);
            return;
        }
        showLoadingDialog();
        // Two steps: the file is uploaded first, and only then is its URL sent to the profile
        // endpoint. The loading dialog spans both and is dismissed in the failure callbacks or
        // after the second request.
        uploader.upload(voicePath, new UploadCallback() {
            @Override
            public void onSuccess(Object request, Object result, String key) {
                // The uploader turns the returned key into the file URL that gets submitted.
                submitVoice(uploader.getFileUrl(key));
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                dismissLoadingDialog();
                ToastUtils.show(VoiceSignatureActivity.this, R.string.upload_fail);
            }
        });
    }

    private void submitVoice(String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("voice_signature", url);
        // Length goes as a whole-second string, e.g. "12".
        params.put("voice_signature_time", String.valueOf(seconds));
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
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), bean.getMsg());
                }
            }
        }, "post", params, "api/User.Info/update");
    }

    private void releasePlayer() {
        // The null check lets this run whether or not playback ever started.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onExtraDestroy() {
        // An unfinished recorder is released without stopping it, and no length is kept.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        releasePlayer();
    }
}
