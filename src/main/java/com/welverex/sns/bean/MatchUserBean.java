/*
 * Holds one avatar string for a single entry of the avatar wall.
 */
package com.welverex.sns.bean;

/**
 * 头像墙 (Home.Avatar/lists)
 */
public class MatchUserBean {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
