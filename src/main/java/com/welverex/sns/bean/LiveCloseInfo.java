/*
 * Holds the summary of a finished live stream: host uid, avatar, nickname, client count and time.
 * A nested ShareBean carries the domain, title, subtitle and logo for sharing it.
 */
package com.welverex.sns.bean;

/**
 * 直播结束信息 (game/Room/info)
 */
public class LiveCloseInfo {

    private String anchor_uid;
    private String avatar;
    private String nickname;
    private String client_count;
    private String time;
    /**
     * This is null when the response has no share object, so a caller reading
     * getShare().getTitle() must check it first.
     */
    private ShareBean share;

    public String getAnchor_uid() {
        return anchor_uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getClient_count() {
        return client_count;
    }

    public String getTime() {
        return time;
    }

    public ShareBean getShare() {
        return share;
    }

    public static class ShareBean {

        private String domain;
        private String title;
        private String sub_title;
        private String logo;

        public String getDomain() {
            return domain;
        }

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getLogo() {
            return logo;
        }
    }
}
