/*
 * Carries the invite-earnings summary: the number of invitees, today's commission, the invite
 * commission, and a list of records with nickname, amount and time. Every value is kept as a
 * String, so amounts must be parsed before any arithmetic, and a missing list stays null.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 邀请收益 (wallet.withdraw/shareIncomeRecord)
 */
public class ShareIncomeBean {

    private String invite_num;
    private String today_commission;
    private String invite_commission;
    private List<IncomeBean> list;

    public String getInvite_num() {
        return invite_num;
    }

    public String getToday_commission() {
        return today_commission;
    }

    public String getInvite_commission() {
        return invite_commission;
    }

    public List<IncomeBean> getList() {
        return list;
    }

    public static class IncomeBean {

        private String nickname;
        private String commission;
        private String create_time;

        public String getNickname() {
            return nickname;
        }

        public String getCommission() {
            return commission;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
