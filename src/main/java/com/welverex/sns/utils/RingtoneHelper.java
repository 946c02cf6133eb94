/*
 * Lazily created singleton that owns at most one MediaPlayer. Every play releases the previous
 * player, then builds a new one on the default ringtone or notification sound. startRing loops the
 * ringtone until stopRing or release is called. finishRing replaces it with one non-looping
 * notification sound and reports completion.
 */
package com.welverex.sns.utils;

import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.welverex.sns.MyApplication;

/**
 * 通话铃声: 呼叫中循环响铃, 结束时播一声挂断提示音
 */
public class RingtoneHelper {

    private static RingtoneHelper instance;

    private MediaPlayer player;

    public static synchronized RingtoneHelper getInstance() {
        if (instance == null) {
            instance = new RingtoneHelper();
        }
        return instance;
    }

    public void startRing() {
        play(RingtoneManager.TYPE_RINGTONE, true, null);
    }

    public void stopRing() {
        release();
    }

    /**
     * 停止响铃并播放挂断提示音, 播完 (或无法播放) 时回调
     */
    public void finishRing(MediaPlayer.OnCompletionListener listener) {
        play(RingtoneManager.TYPE_NOTIFICATION, false, listener);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Releasing first means a looping ringtone stops before the hang-up tone starts.
     */
    private void play(int type, boolean looping, MediaPlayer.OnCompletionListener listener) {
        release();
        try {
            player = new MediaPlayer();
            player.setDataSource(MyApplication.getContext(), RingtoneManager.getDefaultUri(type));
            player.setLooping(looping);
            player.setOnCompletionListener(listener);
            player.prepare();
            player.start();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onCompletion(null);
            }
        }
    }
}
