package com.welverex.sns.bean;

/**
 * 用户基本信息
 */
public class UserBaseBean {

    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private String is_vip;
    private String is_svip;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getIs_svip() {
        return is_svip;
    }
}
