/*
 * Adds a cover image and a time string to the inherited user fields, so one object supplies both
 * the profile and the call details.
 */
package com.welverex.sns.bean.socket_bean;

import com.welverex.sns.bean.UserBaseBean;

/**
 * 通话信息 (Room.Live/getInfo)
 */
public class LiveInfo extends UserBaseBean {

    private String page_cover;
    private String time;

    public String getPage_cover() {
        return page_cover;
    }

    public String getTime() {
        return time;
    }
}
