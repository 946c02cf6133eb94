package com.welverex.sns.bean;

/**
 * 游戏消息 (game.send)
 */
public class SendGameSocketBean {
}
