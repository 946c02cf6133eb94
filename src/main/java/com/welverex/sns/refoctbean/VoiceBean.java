package com.welverex.sns.refoctbean;

/**
 * 语音消息, voice_time 为秒数
 */
public class VoiceBean {

    private String voice_time;
    private String voice_url;

    public String getVoice_url() {
        return voice_url;
    }

    public String getVoice_time() {
        return voice_time;
    }
}
