package com.welverex.sns.bean;

/**
 * 未读消息数变化事件
 */
public class UnReadMsgUpdateEvent {
}
