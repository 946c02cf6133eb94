/*
 * Nests a full socket envelope whose data is parsed as a MessageSocketBean.
 */
package com.welverex.sns.bean;

/**
 * 推送附加数据, pushData 与长连接消息同结构
 */
public class PushMessage {

    private SocketBaseBean<MessageSocketBean> pushData;

    public SocketBaseBean<MessageSocketBean> getPushData() {
        return pushData;
    }
}
