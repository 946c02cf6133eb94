/*
 * Holds mutable static values shared across the app: the user's token and type, two tag strings,
 * and the current chat and live room ids.
 */
package com.welverex.sns.config;

/**
 * 用户缓存数值配置类
 */
public class AppConfig {

    public static String userToken = "";
    public static int userType;

    public static String videoTag = "video_tag";
    public static String gameTag = "game_tag";

    public static String chatRoomId = "";
    public static String liveRoomId = "";
}
