/*
 * Holds the full profile of a user: the session token, prices, balance, VIP flags, profile text
 * and pending audit copies. Every field is a String with only a getter, so values can arrive only
 * through reflective parsing. Numbers such as coin, age or the counts must be parsed before any
 * arithmetic, and any key missing from the reply leaves its field null.
 */
package com.welverex.sns.bean;

/**
 * 用户信息 (登录、User.Info/getInfo)
 */
public class UserInfoBean {

    private String uid;
    /**
     * Session token delivered together with the profile; it is readable through getToken like
     * every other field.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String sex;
    private String phone;
    private String user_type;
    private String anchor_type;
    private String is_vip;
    /**
     * Balance as a String; parse it before comparing it with wx_coin, video_coin or voice_coin.
     */
    private String coin;
    private String work_status;
    private String wx;
    private String wx_status;
    private String wx_coin;
    /**
     * The video and voice prices use the same key names as VideoCoinBean and VoiceCoinBean, which
     * hold just one of these values each.
     */
    private String video_coin;
    private String voice_coin;
    private String is_svip;
    private String level;
    private String age;
    private String city;
    private String constellation;
    private String profession;
    private String hobby;
    private String page_cover;
    private String text_signature;
    /**
     * The voice signature, its status and its time are all Strings, so using the time as a number
     * needs parsing first.
     */
    private String voice_signature;
    private String voice_signature_status;
    private String voice_signature_time;
    private String online_status;
    /**
     * Relation values are strings; like the other flags in this package they are compared as
     * quoted values, for example "1".equals(...).
     */
    private String relation_attention;
    private String relation_black;
    private String recharge_total;
    /**
     * Same key name as the wx_buy in MatchSuccessInfo.DataBean, and again kept as a String.
     */
    private String wx_buy;
    private String album_count;
    private String video_count;
    /**
     * The four audit_ strings match nickname, avatar, page_cover and text_signature by name; each
     * one is null when its key is absent.
     */
    private String audit_nickname;
    private String audit_avatar;
    private String audit_page_cover;
    private String audit_text_signature;
    private String birthday;
    private String auth_remark;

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

    public String getIs_svip() {
        return is_svip;
    }

    public String getLevel() {
        return level;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getProfession() {
        return profession;
    }

    public String getHobby() {
        return hobby;
    }

    public String getPage_cover() {
        return page_cover;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getVoice_signature() {
        return voice_signature;
    }

    public String getVoice_signature_status() {
        return voice_signature_status;
    }

    public String getVoice_signature_time() {
        return voice_signature_time;
    }

    public String getOnline_status() {
        return online_status;
    }

    public String getRelation_attention() {
        return relation_attention;
    }

    public String getRelation_black() {
        return relation_black;
    }

    public String getRecharge_total() {
        return recharge_total;
    }

    public String getWx_buy() {
        return wx_buy;
    }

    public String getAlbum_count() {
        return album_count;
    }

    public String getVideo_count() {
        return video_count;
    }

    public String getAudit_nickname() {
        return audit_nickname;
    }

    public String getAudit_avatar() {
        return audit_avatar;
    }

    public String getAudit_page_cover() {
        return audit_page_cover;
    }

    public String getAudit_text_signature() {
        return audit_text_signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAuth_remark() {
        return auth_remark;
    }
}
