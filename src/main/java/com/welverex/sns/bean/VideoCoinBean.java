/*
 * Holds only the video price string from the price-setting reply.
 */
package com.welverex.sns.bean;

/**
 * 视频报价 (User.Anchor/setPrice)
 */
public class VideoCoinBean {

    private String video_coin;

    public String getVideo_coin() {
        return video_coin;
    }
}
