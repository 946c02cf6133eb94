/*
 * Wraps a gift-send socket event. The gift's name and icon sit one level down, under the data
 * object.
 */
package com.welverex.sns.bean;

/**
 * 送礼 (gift.send)
 */
public class GiftSocketBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
