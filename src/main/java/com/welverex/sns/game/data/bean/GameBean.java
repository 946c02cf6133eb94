/*
 * Holds the game timing settings in ConfigEntity, an immutable pair of end_time and bet_save_time
 * that can only be set through its constructor.
 */
package com.welverex.sns.game.data.bean;

/**
 * 游戏设置
 */
public class GameBean {

    public static class ConfigEntity {

        private int end_time;
        private int bet_save_time;

        public ConfigEntity(int end_time, int bet_save_time) {
            this.end_time = end_time;
            this.bet_save_time = bet_save_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public int getBet_save_time() {
            return bet_save_time;
        }
    }
}
