package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Domains, accounts and the system config: Home.Domain, User.Account and User.Info/getConfig.
 */
class Accounts {

    private static final SecureRandom random = new SecureRandom();

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/Home.Domain/lists", request -> {
            Map<String, Object> domains = new HashMap<>();
            domains.put("api_domain", backend.baseUrl());
            domains.put("web_domain", backend.baseUrl());
            domains.put("im_domain", "127.0.0.1");
            domains.put("im_port", String.valueOf(backend.imPort()));
            domains.put("cow_domain", "127.0.0.1");
            domains.put("cow_port", backend.game.getPort());
            return domains;
        });

        backend.on("api/User.Account/getphonecode", request -> {
            String phone = request.param("phone");
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (store) {
                store.smsCodes.put(phone, code);
            }
            // The code is only written to this service's log and standard output, whereas an SMS
            // gateway would send it to the phone as a text message.
            backend.log("sms to " + phone + ": code " + code);
            return null;
        });

        backend.on("api/User.Account/phoneLogin", request -> {
            String phone = request.param("phone");
            String code = request.param("code");
            synchronized (store) {
                if (!code.equals(store.smsCodes.get(phone))) {
                    throw new Backend.ApiError(1002, "验证码错误");
                }
                store.smsCodes.remove(phone);
                Store.User user = store.login("phone:" + phone);
                user.phone = phone;
                return withToken(backend, user);
            }
        });

        backend.on("api/User.Account/bindPhone", request -> {
            Store.User me = request.user();
            String phone = request.param("phone");
            String code = request.param("code");
            synchronized (store) {
                if (!code.equals(store.smsCodes.get(phone))) {
                    throw new Backend.ApiError(1002, "验证码错误");
                }
                String owner = store.uidByLogin.get("phone:" + phone);
                if (owner != null && !owner.equals(me.uid)) {
                    throw new Backend.ApiError(1004, "该手机号已绑定其他账号");
                }
                store.smsCodes.remove(phone);
                store.uidByLogin.put("phone:" + phone, me.uid);
                me.phone = phone;
            }
            return null;
        });

        backend.on("api/User.Account/loginByThird", request -> {
            String type = request.param("type");
            String openid = request.param("openid");
            request.param("access_token");
            return withToken(backend, store.login("third" + type + ":" + openid));
        });

        backend.on("api/User.Account/logout", request -> {
            request.user().token = null;
            return null;
        });

        backend.on("api/User.Info/getConfig", request -> {
            request.user();
            return Uploads.config(backend, config());
        });
    }

    /**
     * A user as the login answers it: with the session token, which other answers leave out.
     */
    private static Object withToken(Backend backend, Store.User user) {
        Map<String, Object> data = backend.gson.fromJson(backend.gson.toJson(user), Map.class);
        data.put("token", user.token);
        return data;
    }

    static Map<String, Object> config() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("android_state", "1");
        config.put("pay_type", "1");
        config.put("coin_ratio", "10");
        config.put("video_coin", "20");
        config.put("video_coin_vip", "15");
        config.put("voice_coin", "10");
        config.put("overseas_video_coin", "40");
        config.put("overseas_video_coin_vip", "30");
        config.put("match_timeout", "60");
        config.put("match_cancel_time", "5");
        config.put("live_close_time", "30");
        config.put("call_video_range", "10-100");
        config.put("call_voice_range", "5-50");
        config.put("vip_message_coin", "0");
        config.put("default_message_coin", "2");
        config.put("room_tip", "请文明聊天，禁止发布违规内容");
        config.put("text_check_wx", "微信号审核通过后将展示在资料页");
        config.put("custom_anchor_wx", "");
        config.put("skip_guide", "0");
        Map<String, Object> upgrade = new LinkedHashMap<>();
        upgrade.put("version", "1");
        upgrade.put("version_name", "1.0");
        upgrade.put("desc", "");
        upgrade.put("force", "0");
        upgrade.put("url", "");
        config.put("upgrade", upgrade);
        return config;
    }
}
