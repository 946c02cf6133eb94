/*
 * Base user profile shared across this package: it appears as fromUser or toUser in socket
 * messages and is extended by LiveInfo and the visitor and online-user beans. Being Serializable
 * lets it sit inside Serializable parents such as MatchSuccessInfo. Only uid, avatar and the two
 * VIP flags have setters; nickname, level and user_type come only from parsed data.
 */
package com.welverex.sns.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserBaseBean implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private String is_vip;
    private String is_svip;
    private String user_type;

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

    public String getUser_type() {
        return user_type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setIs_svip(String is_svip) {
        this.is_svip = is_svip;
    }
}
