/*
 * Holds only the voice price string from the price-setting reply.
 */
package com.welverex.sns.bean;

/**
 * 语音报价 (User.Anchor/setPrice)
 */
public class VoiceCoinBean {

    private String voice_coin;

    public String getVoice_coin() {
        return voice_coin;
    }
}
