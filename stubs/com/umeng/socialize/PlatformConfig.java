package com.umeng.socialize;

/**
 * Stand-in for UMeng's platform keys: no platform is contacted.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
