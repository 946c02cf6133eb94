/*
 * Builds the app's base URLs and API paths from the host returned by getHostName. The
 * host-dependent strings are computed once, at class initialisation, by joining a scheme prefix, a
 * subdomain such as api. or gapi., the host and a path. The path constants carry no host and are
 * joined to the matching base URL. The getAPI* methods instead look up the host on every call.
 */
package com.welverex.sns.game.data.constant;

/**
 * 功能:Http常量
 */
public class HttpConstant extends BasicConst {
    public static final String LOCAL_HTTP_HOST = "api.test.sample.example";

    /**
     * Static initialisers run in textual order, so this field must stay above every field that
     * concatenates HTTP_HOST.
     */
    public static String HTTP_HOST = getHostName();
    public static String HTTP_MAIN_HOST = "api." + HTTP_HOST;
    public static String HTTP_MAIN_IMG = MAIN_HOST_SCHEME_HTTPS + "img.sample.example";

    /**
     * Same value that getAPIHostBaseUrlABS() builds on demand, as long as getHostName keeps
     * returning the same host.
     */
    public static String HTTP_WEB_BASE_URL = MAIN_HOST_SCHEME_HTTPS + HTTP_MAIN_HOST + "/OpenAPI/v1/";
    public static String HTTP_GET_GIFT_TYPE = "APIgame/giveGift";//获取bet和房间
    public static String HTTP_SIGN_API_DAY = "APIgame/sign";//签到API
    public static String HTTP_SIGN_IN_API_DAY = "APIgame/sign_reward";//签到返回API
    public static String HTTP_API_GET_GAME_SKIN = "Api/gameUpload";//获取游戏皮肤
    public static String HTTP_API_GAME_BIG_WIN = "gift/gameWinFly";//大奖飞屏


    public static String HTTP_GAME_HOST = MAIN_HOST_SCHEME_HTTPS + "gapi." + HTTP_HOST;
    public static String HTTP_GAME_HISTORY = "/Home/Api/openCard";
    public static String HTTP_GAME_INFO = "/Home/api/game_info";
    public static String HTTP_GAME_USER_MOENY_URL = "user/profile";

    public static String HTTP_DAILY_TASK_ICON_URL = "http://img.sample.example/style/task/";


    public static String HTTP_TASK_HOST = MAIN_HOST_SCHEME_HTTPS + "gapi." + HTTP_HOST;
    public static String HTTP_TASK_LIST_API = "/Home/Api/game_task";//获取任务日常列表API
    public static String HTTP_TASK_INFORM_SERVER_ALREADY_GET_STAR = "/Home/Api/get_task";//告知服务器已领取
    public static String HTTP_TASK_THE_LEFT_TIME = "APIgame/getCoinTime";//获取金币时间
    public static String HTTP_TASK_THE_COIN = "APIgame/getCoin";//金币领取

    public static String HTTP_MAIL_HOST = MAIN_HOST_SCHEME_HTTPS + "gapi." + HTTP_HOST + "/Home/";
    public static String HTTP_MALL_USER_ADD_API = "api/useradd";//用户注册商城API
    public static String HTTP_MALL_API = "api/login_shop";//获取商城连接API

    public static final String UPLOAD_SNAP_LIVE = "upload_snap_live";               //主播申请 图片 示例图片
    public static final String UPLOAD_AVATAR_LIVE = "upload_avatar_live";                  //主播申请 头像 上传
    public static final String UPLOAD_GOOD_LIVE = "upload__live";                  //主播申请 所有图片上传

    public static String HTTP_CONTACT_URL = "/app/about_lianxi";
    public static String HTTP_FEEDBACK_URL = "/app/help_and_feedback";
    public static String HTTP_TROUBLESHOT_URL = "/public/help.html";
    public static String HTTP_PAY_URL = MAIN_HOST_SCHEME_HTTP + "www." + HTTP_HOST + "/charge/charge_channel.html";


    /**
     * Only reassigns HTTP_HOST. HTTP_MAIN_HOST, HTTP_WEB_BASE_URL and the other derived fields
     * keep the values they got at startup.
     */
    public static void HTTP_HOST() {
        HTTP_HOST = getHostName();//设置有效的HOST
    }

    public static String getAPIUrlAbs() {
        return "/OpenAPI/v1/";
    }

    public static String getAPiHostName() {
        return "api." + getHostName();
    }

    /**
     * Joins the https scheme, the api. prefix, the host fetched fresh and /OpenAPI/v1/, in that
     * order.
     */
    public static String getAPIHostBaseUrlABS() {
        return getAPIHostBaseUrl() + getAPIUrlAbs();
    }


    public static String getAPIHostBaseUrl() {
        return MAIN_HOST_SCHEME_HTTPS + getAPiHostName();
    }


}
