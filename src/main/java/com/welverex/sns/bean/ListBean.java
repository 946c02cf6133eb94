/*
 * Wraps a list of T. sys_msg_count is an int, so it reads 0 when a response leaves it out.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * 列表数据
 */
public class ListBean<T> {

    private List<T> list;
    private int sys_msg_count;

    public List<T> getList() {
        return list;
    }

    /**
     * 未读系统消息数 (会话列表 User.Message/lists 带回)
     */
    public int getSys_msg_count() {
        return sys_msg_count;
    }
}
