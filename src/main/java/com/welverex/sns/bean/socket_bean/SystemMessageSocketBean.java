/*
 * Wraps a system-message event: the sending user plus a detail payload of the
 * SystemMessageDetailBean type from the refoctbean package.
 */
package com.welverex.sns.bean.socket_bean;

import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.refoctbean.SystemMessageDetailBean;

/**
 * 系统消息 (system.msg)
 */
public class SystemMessageSocketBean {

    private UserBaseBean fromUser;
    private SystemMessageDetailBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public SystemMessageDetailBean getData() {
        return data;
    }
}
