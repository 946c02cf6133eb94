package com.welverex.sns.bean;

/**
 * 用户信息 (登录、User.Info/getInfo)
 */
public class UserInfoBean {

    private String uid;
    private String token;
    private String nickname;
    private String avatar;
    private String sex;
    private String phone;
    private String user_type;
    private String anchor_type;
    private String is_vip;
    private String coin;
    private String work_status;
    private String wx;
    private String wx_status;
    private String wx_coin;
    private String video_coin;
    private String voice_coin;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getAnchor_type() {
        return anchor_type;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getCoin() {
        return coin;
    }

    public String getWork_status() {
        return work_status;
    }

    public String getWx() {
        return wx;
    }

    public String getWx_status() {
        return wx_status;
    }

    public String getWx_coin() {
        return wx_coin;
    }

    public String getVideo_coin() {
        return video_coin;
    }

    public String getVoice_coin() {
        return voice_coin;
    }
}
