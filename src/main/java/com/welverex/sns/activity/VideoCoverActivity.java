/*
 * Lets the user pick a cover frame for the video at the "url" extra. The seek bar spans the video
 * duration in milliseconds, and dragging it shows the nearest sync frame. Confirm writes the frame
 * on screen as a JPEG into the cache directory and returns its path as "url" plus the duration as
 * "time". The retriever is opened in initData and released in onExtraDestroy.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频封面截取: 拖动选一帧, 返回封面图片路径 url 和视频时长 time (毫秒)
 */
public class VideoCoverActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.cover_img)
    ImageView coverImg;
    @BindView(R.id.cover_seek_bar)
    SeekBar coverSeekBar;

    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private Bitmap cover;
    private int duration;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_cover;
    }

    @Override
    public void initData() {
        super.initData();
        try {
            retriever.setDataSource(getIntent().getStringExtra("url"));
            // Duration metadata is a millisecond string; if reading it or the first frame fails, a
            // toast is shown and duration stays 0, leaving the seek bar with no range.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            showFrame(0);
        } catch (Exception e) {
            ToastUtils.show(this, getString(R.string.video_cover_error_text));
        }
        // Max equals the duration in ms, so progress maps straight to a timestamp in showFrame.
        coverSeekBar.setMax(duration);
        coverSeekBar.setOnSeekBarChangeListener(this);
    }

    private void showFrame(int ms) {
        // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000; the long multiply keeps
        // long videos from overflowing int. OPTION_CLOSEST_SYNC returns the nearest key frame, not
        // the exact moment.
        cover = retriever.getFrameAtTime(ms * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        coverImg.setImageBitmap(cover);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags fetch a frame; programmatic progress changes are ignored.
        if (fromUser) {
            showFrame(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.confirm_tv)
    public void confirm() {
        // cover stays null when no frame could be extracted, so there is nothing to save.
        if (cover == null) {
            ToastUtils.show(this, getString(R.string.video_cover_error_text));
            return;
        }
        // A timestamped name keeps each confirm from overwriting an earlier cover file.
        File file = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream even when compression or
            // writing fails.
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            ToastUtils.show(this, getString(R.string.video_cover_error_text));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", file.getAbsolutePath());
        // The whole video duration in milliseconds, not the time of the chosen frame.
        intent.putExtra("time", duration);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onExtraDestroy() {
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
