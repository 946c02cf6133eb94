/*
 * Holds only whether the match request can be cancelled, as a raw string.
 */
package com.welverex.sns.bean;

/**
 * 申请匹配结果 (Room.Live/applyMatch)
 */
public class ApplyMatchResultBean {

    private String can_cancel;

    public String getCan_cancel() {
        return can_cancel;
    }
}
