/*
 * Holds the room id of a call that has ended, readable but never set from Java.
 */
package com.welverex.sns.bean;

/**
 * 通话结束 (live.close)
 */
public class LiveCloseSocketBean {

    private String room_id;

    public String getRoom_id() {
        return room_id;
    }
}
