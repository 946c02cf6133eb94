/*
 * Extends the shared user fields with one session's commission, note, cover and total time, each
 * kept as the raw string.
 */
package com.welverex.sns.bean;

/**
 * 单场直播收益 (Room.Live/getIncomeInfo)
 */
public class AnchorRevenueBean extends UserBaseBean {

    private String commission;
    private String note;
    private String page_cover;
    private String total_time;

    public String getCommission() {
        return commission;
    }

    public String getNote() {
        return note;
    }

    public String getPage_cover() {
        return page_cover;
    }

    public String getTotal_time() {
        return total_time;
    }
}
