package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for Agora's RtcEngine (native code and a vendor's server; not served): no channel is
 * joined and no media is sent, so joining, video and muting have nothing to do; the speakerphone
 * setting goes to the device's audio manager.
 */
public class RtcEngine {

    private final AudioManager audioManager;

    public RtcEngine(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }
}
