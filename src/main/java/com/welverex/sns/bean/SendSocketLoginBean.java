/*
 * Outgoing login frame built only through its constructors; with no getters, its fields can be
 * read only by reflection, as when serialized to JSON.
 */
package com.welverex.sns.bean;

/**
 * 长连接登录 (connect.login)
 */
public class SendSocketLoginBean {

    private String type;
    private DataBean data;

    public SendSocketLoginBean(String type, DataBean data) {
        this.type = type;
        this.data = data;
    }

    public static class DataBean {

        private String uid;
        private String token;

        public DataBean(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }
}
