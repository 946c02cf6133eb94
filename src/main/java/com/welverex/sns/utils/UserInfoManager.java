/*
 * Lazily created singleton that copies fields of a user bean into SpUtils under fixed string keys.
 * Each field is written with its own apply, and a null getter result removes that key instead of
 * storing a value.
 */
package com.welverex.sns.utils;

import com.welverex.sns.bean.UserInfoBean;

/**
 * 把登录用户的信息存入 SpUtils, 供各页面读取
 */
public class UserInfoManager {

    private static UserInfoManager instance;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void saveUserInfo(UserInfoBean userInfo) {
        SpUtils sp = SpUtils.getInstance();
        // Readers must use these exact keys. For example, the avatar is stored under "user_avator"
        // and the coin balance under "coinNum".
        sp.putString("user_uid", userInfo.getUid());
        sp.putString("nickName", userInfo.getNickname());
        sp.putString("user_avator", userInfo.getAvatar());
        sp.putString("gender", userInfo.getSex());
        sp.putString("user_telephone", userInfo.getPhone());
        sp.putString("userType", userInfo.getUser_type());
        sp.putString("anchorType", userInfo.getAnchor_type());
        sp.putString("isVip", userInfo.getIs_vip());
        sp.putString("coinNum", userInfo.getCoin());
        sp.putString("workStatus", userInfo.getWork_status());
        sp.putString("wechatNum", userInfo.getWx());
        sp.putString("wechatStatus", userInfo.getWx_status());
        sp.putString("wechatCoin", userInfo.getWx_coin());
        sp.putString("videoQuote", userInfo.getVideo_coin());
        sp.putString("voiceQuote", userInfo.getVoice_coin());
    }
}
