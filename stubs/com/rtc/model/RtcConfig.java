package com.rtc.model;

/**
 * Stand-in for the video/voice engine wrapper's settings (Agora; not served).
 */
public class RtcConfig {
}
