/*
 * Describes one local video on top of the shared user fields: cover, video address, counters, and
 * like and follow flags, all as strings. The setters let callers overwrite the counters and flags
 * in place after the user acts.
 */
package com.welverex.sns.bean;

/**
 * 同城视频
 */
public class CityVideoBean extends UserBaseBean {

    private String id;
    private String image_url;
    private String video_url;
    private String comment_num;
    private String share_num;
    private String love_num;
    private String click_num;
    private String is_love;
    private String is_attention;

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getShare_num() {
        return share_num;
    }

    public String getLove_num() {
        return love_num;
    }

    public String getClick_num() {
        return click_num;
    }

    public String getIs_love() {
        return is_love;
    }

    public String getIs_attention() {
        return is_attention;
    }

    /**
     * Each setter only stores the string it is given. Working out a new count, for example turning
     * "5" into "6", is left to the caller.
     */
    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public void setLove_num(String love_num) {
        this.love_num = love_num;
    }

    public void setIs_love(String is_love) {
        this.is_love = is_love;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }
}
