package com.welverex.sns.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时长 (秒) 显示为 时:分:秒, 消息时间戳 (秒) 显示为日期时间
 */
public class ElapsedTimeFormatter {

    private static ElapsedTimeFormatter instance;

    public static synchronized ElapsedTimeFormatter getInstance() {
        if (instance == null) {
            instance = new ElapsedTimeFormatter();
        }
        return instance;
    }

    public String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public String formatTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timestamp * 1000));
    }
}
