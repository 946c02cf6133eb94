package com.tencent.rtmp;

/**
 * Stand-in for Tencent LiteAV's constants (not served).
 */
public class TXLiveConstants {

    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_WARNING_NET_BUSY = 1101;
    public static final int PUSH_ERR_NET_DISCONNECT = -1307;
    public static final String EVT_MSG = "EVT_MSG";
    public static final int PAUSE_FLAG_PAUSE_VIDEO = 1;
    public static final int PAUSE_FLAG_PAUSE_AUDIO = 2;
}
