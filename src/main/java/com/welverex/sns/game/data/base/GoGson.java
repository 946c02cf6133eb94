/*
 * Keeps one Gson instance with StringAdapterFactory registered, and routes both toClass and toJson
 * through it. toClass takes a Type, so it accepts a plain Class or a generic type from a
 * TypeToken.
 */
package com.welverex.sns.game.data.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welverex.sns.game.data.adapter.StringAdapterFactory;

import java.lang.reflect.Type;

/**
 * 游戏数据的 Gson: 字符串字段的 JSON null 读成空串
 */
public class GoGson {

    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

    public static <T> T toClass(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
