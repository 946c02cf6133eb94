package com.rtc.model;

/**
 * Stand-in for the video/voice engine wrapper's event handler (Agora; not served).
 */
public class RtcListener {
}
