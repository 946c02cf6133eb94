/*
 * Describes one line in the live room's chat. Unlike the socket beans, every field has a setter,
 * so a message can be built in code as well as parsed. Only type, uid, message and name can be
 * read back; user_type, is_svip, is_vip and level have setters but no getters.
 */
package com.welverex.sns.bean;

/**
 * 直播间消息, type: "1" 聊天, "2" 话题, "3" 系统, "4" 进场, "5" 中奖
 */
public class LiveIMMsg {

    /**
     * Stored as a String, so compare it with equals on the quoted code; an int comparison will not
     * compile.
     */
    private String type;
    private String name;
    private String message;
    private String user_type;
    private String is_svip;
    private String is_vip;
    private String level;
    private String uid;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setIs_svip(String is_svip) {
        this.is_svip = is_svip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
