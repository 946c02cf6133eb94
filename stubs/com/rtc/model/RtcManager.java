package com.rtc.model;

import android.content.Context;

/**
 * Stand-in for the video/voice engine wrapper (Agora, a device and a vendor's server; not served).
 */
public class RtcManager {

    private final Context context;
    private boolean ready;

    public RtcManager(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        ready = true;
        notifyAll();
    }

    public synchronized void waitForReady() {
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
