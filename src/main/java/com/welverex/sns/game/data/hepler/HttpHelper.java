/*
 * Builds request data for the API client. schema and schemaImage add a host prefix to relative
 * paths and leave absolute http or https URLs alone. loadCookies builds the Cookie header from
 * device, app version, language, channel and stored token. Builder collects request parameters in
 * a map that starts with the token and can be turned into JSON through GoGson.
 */
package com.welverex.sns.game.data.hepler;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.welverex.sns.MyApplication;
import com.welverex.sns.game.data.base.GoGson;
import com.welverex.sns.game.data.constant.HttpConstant;
import com.welverex.sns.utils.AppVersionHelper;
import com.welverex.sns.utils.SpUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HttpHelper {

    /**
     * Computed once when the class loads, so MyApplication's context must be ready before
     * HttpHelper is first used.
     */
    public static final String version = AppVersionHelper.getInstance().getVersionName(MyApplication.getContext());
    public static final String device = Build.MODEL;
    /**
     * Language code only, fixed at class load, so later locale changes are not seen.
     */
    public static final String lang = Locale.getDefault().getLanguage();



    /**
     * For "user/info" the result is the HTTPS scheme constant, then "api.", then getHostName(),
     * then the path, with no slash added between them.
     */
    public static String schema(String uri) {
        return schema(
                uri,
                HttpConstant.MAIN_HOST_SCHEME_HTTPS + "api" + "." + HttpConstant.getHostName());
    }

    public static String schemaImage(String uri) {

        return schema(
                uri,

                HttpConstant.HTTP_MAIN_IMG);
    }

    public static String schema(String uri,
                                String schme) {
        if (!TextHelper.isEnEmpty(uri)) {
            if (!uri.startsWith("https://")
                    && !uri.startsWith("http://")) {
                uri = schme + uri;
            }
        } else {
            uri = "";
        }
        return uri;
    }


    public static String loadCookies() {
        // Fallback channel for when the package lookup throws NameNotFoundException.
        String channel = "huawei_qinqinyuSns5";
        try {
            ApplicationInfo ai = MyApplication.getContext().getPackageManager().getApplicationInfo(MyApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the UMENG_CHANNEL key is absent this is null, and the cookie then carries
            // "mchannel=null".
            channel = bundle.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each pair ends with ";", the last one included.
        StringBuffer cookie = new StringBuffer();
        cookie.append("device=" + device);
        cookie.append(";");
        cookie.append("version=" + version);
        cookie.append(";");
        cookie.append("lang=" + lang);
        cookie.append(";");
        // Dots are stripped: "com.welverex.sns5" becomes "commeiliaosns5".
        cookie.append("application=" + "com.welverex.sns5".replaceAll("\\.", ""));
        cookie.append(";");
        // The fixed value "1" goes in channel, and the store channel read above goes in mchannel.
        cookie.append("channel=" + "1");
        cookie.append(";");
        cookie.append("mchannel=" + channel);
        cookie.append(";");
        cookie.append("platform=android;token=" + TextHelper.isUnEmpty(getToken()));
        cookie.append(";");
        return cookie.toString();
    }

    private static String getToken() {
        return TextHelper.isUnEmpty(SpUtils.getInstance().getString("user_token", ""));
    }


    /**
     * add on an existing key overwrites it, and remove("token") drops the seeded token. buildMap
     * returns the live map, so later add calls also change a map already handed out.
     */
    public static class Builder {
        private Map<String, Object> map;

        public Builder() {
            this.map = new HashMap<>();
            this.add("token", TextHelper.isUnEmpty(SpUtils.getInstance().getString("user_token", "")));
        }

        public Builder add(String key, Object value) {
            this.map.put(key, value);
            return this;
        }

        public Builder remove(String key) {
            this.map.remove(key);
            return this;
        }

        public Map<String, Object> buildMap() {
            return this.map;
        }

        public String buildJson() {
            return GoGson.toJson(this.map);
        }

    }
}
