/*
 * Holds a url nested under data; getData returns null when the payload is absent.
 */
package com.welverex.sns.bean.socket_bean;

/**
 * 抽奖活动 (activity.lottery)
 */
public class LotteryBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
