package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for Tencent LiteAV's push settings (native code; not served): the stand-in pusher
 * encodes nothing, so the settings are not kept.
 */
public class TXLivePushConfig {

    public void setVideoEncodeGop(int gop) {
    }

    public void setCustomModeType(int type) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseFlag(int flag) {
    }

    public void setFrontCamera(boolean front) {
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel, int ruddyLevel) {
    }
}
