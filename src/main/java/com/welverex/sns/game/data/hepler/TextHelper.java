/*
 * Null-tolerant string checks: isEnEmpty is true for null or a zero-length string, and isUnEmpty
 * returns the text, or "" for null.
 */
package com.welverex.sns.game.data.hepler;

/**
 * 字符串判空
 */
public class TextHelper {

    public static boolean isEnEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * null 转为空串
     */
    public static String isUnEmpty(String text) {
        return text == null ? "" : text;
    }
}
