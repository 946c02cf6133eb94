/*
 * Adds the blacklist entry's own id to the shared user fields.
 */
package com.welverex.sns.bean;

/**
 * 黑名单 (User.Black/lists)
 */
public class BlackListBean extends UserBaseBean {

    private String id;

    public String getId() {
        return id;
    }
}
