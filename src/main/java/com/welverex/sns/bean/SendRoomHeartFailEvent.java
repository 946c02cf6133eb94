package com.welverex.sns.bean;

/**
 * 房间心跳失败事件
 */
public class SendRoomHeartFailEvent {
}
