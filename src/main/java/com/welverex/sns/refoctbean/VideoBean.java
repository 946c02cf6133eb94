package com.welverex.sns.refoctbean;

/**
 * 视频通话消息
 */
public class VideoBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
