package com.welverex.sns.game.data.bean;

/**
 * 余额不足, 下注失败 (no_money)
 */
public class GameBetResult {
}
