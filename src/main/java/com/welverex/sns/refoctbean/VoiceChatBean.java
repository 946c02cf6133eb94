package com.welverex.sns.refoctbean;

/**
 * 语音通话消息
 */
public class VoiceChatBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
