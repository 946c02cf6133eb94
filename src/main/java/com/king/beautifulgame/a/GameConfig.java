/*
 * Wraps a single time setting object; TimeConfig carries an end time and a bet time, which are set
 * once in its constructor and exposed only through getters.
 */
package com.king.beautifulgame.a;

/**
 * 游戏时间设置 (config)
 */
public class GameConfig {

    private TimeConfig data;

    public TimeConfig getData() {
        return data;
    }

    public static class TimeConfig {

        private int endTime;
        private int betTime;

        public TimeConfig(int endTime, int betTime) {
            this.endTime = endTime;
            this.betTime = betTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getBetTime() {
            return betTime;
        }
    }
}
