/*
 * Carries one flag telling receivers whether the user is now followed. The flag is false until
 * set.
 */
package com.welverex.sns.bean;

/**
 * 关注状态改变事件
 */
public class AddAttentionEvent {

    private boolean hasAttention;

    public boolean isHasAttention() {
        return hasAttention;
    }

    public void setHasAttention(boolean hasAttention) {
        this.hasAttention = hasAttention;
    }
}
