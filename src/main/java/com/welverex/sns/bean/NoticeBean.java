/*
 * Holds a list of notices, each only a content string, plus the can_off flag; both are read-only
 * and stay null when their keys are absent.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 公告 (Home.notice/lists), can_off "1" 可关闭
 */
public class NoticeBean {

    private String can_off;
    private List<ItemBean> list;

    public String getCan_off() {
        return can_off;
    }

    public List<ItemBean> getList() {
        return list;
    }

    public static class ItemBean {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
