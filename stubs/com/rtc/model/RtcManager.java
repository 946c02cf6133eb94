package com.rtc.model;

import android.content.Context;

import io.agora.rtc.RtcEngine;

/**
 * Stand-in for the video/voice engine wrapper (Agora, a device and a vendor's server; not served).
 */
public class RtcManager {

    private final Context context;
    private final RtcConfig rtcConfig = new RtcConfig();
    private final RtcListener rtcListener = new RtcListener();
    private RtcEngine rtcEngine;

    public RtcManager(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        rtcEngine = new RtcEngine(context);
        notifyAll();
    }

    public synchronized void waitForReady() {
        while (rtcEngine == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public RtcConfig getRtcConfig() {
        return rtcConfig;
    }

    public RtcListener getRtcListener() {
        return rtcListener;
    }
}
