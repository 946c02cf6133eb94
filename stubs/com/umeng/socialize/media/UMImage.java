package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for UMeng's shared image: nothing is sent.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }

    public void setThumb(UMImage thumb) {
    }
}
