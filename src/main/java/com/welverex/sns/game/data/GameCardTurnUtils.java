/*
 * Formats integer amounts for display, turning large values into a float with a letter suffix.
 */
package com.welverex.sns.game.data;

public class GameCardTurnUtils {
    private GameCardTurnUtils() {

    }

    /**
     * 在游戏中使用
     */
    public static String getTheValueString(int theValue) {
        // From 10000 up, divides by 1000.0: 12500 gives 12.5k and 10000 gives 10.0k, while 9999
        // stays 9999.
        return theValue >= 10000 ? theValue / 1000.0F + "k" : "" + theValue;
    }

    /**
     * 在我的界面使用
     */
    public static String getTheValueStringMine(int theValue) {
        return theValue >= 100000 ? theValue / 10000.0F + "w" : "" + theValue;
    }
}
