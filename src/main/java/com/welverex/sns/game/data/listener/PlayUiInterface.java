package com.welverex.sns.game.data.listener;

/**
 * 游戏直播间页面, PlayerPresenter 为它加载数据
 */
public interface PlayUiInterface {
}
