/*
 * Shared network constants: URL scheme prefixes, response status codes and the app's file
 * directory name. It also provides host lookups. getHostName asks BackUpHepler each time it is
 * called, while getLocalHostName returns a fixed test host.
 */
package com.welverex.sns.game.data.constant;

import com.welverex.sns.game.data.hepler.BackUpHepler;

/**
 * 功能:basic常量
 */
class BasicConst {

    //服务器访问方式
    public static String MAIN_HOST_SCHEME_HTTPS = "https://";
    public static String MAIN_HOST_SCHEME_HTTP = "http://";
    public static String MAIN_HOST_SCHEME_WS = "ws://";
    public static String MAIN_HOST_SCHEME_RTMP = "rtmp://";

    public final static String APP_FILE_DIR = "huYuLive";
    /**
     * 返回值状态码
     */
    public static final int HTTP_CODE_SUCCESS = 0;
    public static final int HTTP_CODE_FAIL = 1;
    public static final int HTTP_CODE_UNKONW = -1;

    /**
     * 获取当前的host
     */
    public  static String getHostName() {
        // Not cached, so each caller gets whatever BackUpHepler returns at that moment.
        return BackUpHepler.getHttLocalHost();
    }

     public static String getLocalHostName(){
        return "api.test.sample.example";
     }

}
