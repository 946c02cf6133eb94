/*
 * Holds the scrolling recharge notices, each a nickname, description and type string. The outer
 * class only wraps the list.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 充值滚动记录 (wallet.recharge/scrollRechargeRecord)
 */
public class ChargeNoticeBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * This nested class is not the generic ListBean<T> of the same package.
     */
    public static class ListBean {

        private String nickname;
        private String desc;
        private String type;

        public String getNickname() {
            return nickname;
        }

        public String getDesc() {
            return desc;
        }

        public String getType() {
            return type;
        }
    }
}
