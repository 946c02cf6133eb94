/*
 * Holds the commission left after a withdrawal, as a raw string.
 */
package com.welverex.sns.bean;

/**
 * 提现后的佣金 (Wallet.Withdraw/withdraw)
 */
public class CommissionBean {

    private String commission;

    public String getCommission() {
        return commission;
    }
}
