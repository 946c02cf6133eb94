/*
 * Plays the video beans from the "urls" extra one after another in a VideoView. It starts at the
 * "position" extra and wraps to the first after the last, so the list loops until the screen
 * closes and playback stops.
 */
package com.welverex.sns.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.MyVideoItemBean;

import java.util.ArrayList;

/**
 * 视频播放: 从 position 开始播放 urls 里的视频, 播完接着播下一个
 */
public class VideoPlayActivity extends BaseActivity {

    @BindView(R.id.video_view)
    VideoView videoView;

    private ArrayList<MyVideoItemBean> videos;
    private int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initBeforeBind() {
        super.initBeforeBind();
        videos = (ArrayList<MyVideoItemBean>) getIntent().getSerializableExtra("urls");
        // Defaults to the first video when no position is given.
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initViews() {
        super.initViews();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The modulo wraps around: with 3 videos, finishing index 2 goes back to 0, and a
                // single video replays itself.
                position = (position + 1) % videos.size();
                play();
            }
        });
        play();
    }

    private void play() {
        // Each call replaces the view's source with the current item's URL before starting.
        videoView.setVideoURI(Uri.parse(videos.get(position).getVideoUrl()));
        videoView.start();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @Override
    public void onExtraDestroy() {
        videoView.stopPlayback();
    }
}
