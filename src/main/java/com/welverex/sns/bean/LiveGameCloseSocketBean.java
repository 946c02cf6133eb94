package com.welverex.sns.bean;

/**
 * 游戏直播结束 (livegame.close)
 */
public class LiveGameCloseSocketBean {
}
