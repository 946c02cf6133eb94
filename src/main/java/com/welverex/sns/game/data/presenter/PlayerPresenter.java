/*
 * Fetches a room's game history and stores it locally. getGameHistoryDataFromServer posts room_id
 * and game_type to "game/Room/history" and parses the reply as a JsonObject through GoGson. When
 * the code is "0" and data is present, it copies each element of data.list as a string into
 * ConfigManager under "game_history_type". unsubscribeTasks sets a flag that makes later replies
 * be ignored. Nothing clears the flag, so an instance stays inert after unsubscribing. The
 * PlayUiInterface argument is not kept.
 */
package com.welverex.sns.game.data.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.game.data.base.GoGson;
import com.welverex.sns.game.data.listener.PlayUiInterface;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏直播间的数据: 牌局历史 (每局赢家 "1" "2" "3") 存入 ConfigManager "game_history_type"
 */
public class PlayerPresenter {

    private boolean unsubscribed;

    public PlayerPresenter(PlayUiInterface playUi) {
    }

    public void getGameHistoryDataFromServer(String roomId, String gameType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("game_type", gameType);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                JsonObject reply = GoGson.toClass((String) json, JsonObject.class);
                // The flag is checked first, so a reply arriving after unsubscribeTasks writes
                // nothing.
                if (unsubscribed || !"0".equals(reply.get("code").getAsString()) || !reply.has("data")) {
                    return;
                }
                List<String> history = new ArrayList<>();
                JsonArray list = reply.getAsJsonObject("data").getAsJsonArray("list");
                for (JsonElement winner : list) {
                    history.add(winner.getAsString());
                }
                ConfigManager.getInstance().putList("game_history_type", history);
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", params, "game/Room/history");
    }

    /**
     * 页面销毁后不再处理未返回的请求
     */
    public void unsubscribeTasks() {
        unsubscribed = true;
    }
}
