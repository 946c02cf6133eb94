/*
 * Holds one call heartbeat: the room id plus two counts in seconds, kept as ints and readable only
 * through getters.
 */
package com.welverex.sns.bean;

/**
 * 通话心跳 (live.heart): 已通话秒数, 付费方余额还能通话的秒数
 */
public class LiveHeartBean {

    private String room_id;
    private int time;
    private int remain_time;

    public String getRoom_id() {
        return room_id;
    }

    public int getTime() {
        return time;
    }

    public int getRemain_time() {
        return remain_time;
    }
}
