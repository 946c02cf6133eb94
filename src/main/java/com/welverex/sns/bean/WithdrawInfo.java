/*
 * Holds the withdrawal account, commission, minimum amount and note, all as strings; compare
 * amounts only after parsing them into numbers.
 */
package com.welverex.sns.bean;

/**
 * 提现信息 (Wallet.Withdraw/getInfo), ap 为支付宝账号
 */
public class WithdrawInfo {

    private String ap;
    private String commission;
    private String minWithdraw;
    private String note;

    public String getAp() {
        return ap;
    }

    public String getCommission() {
        return commission;
    }

    public String getMinWithdraw() {
        return minWithdraw;
    }

    public String getNote() {
        return note;
    }
}
