/*
 * public_notice reply whose message is a list of winners. Each winner has a nickname, an avatar
 * and a win_money, all as strings and filled only by Gson.
 */
package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

import java.util.List;

/**
 * 中奖公告 (public_notice)
 */
public class GameWinDanMuResult extends GameResultImpl<List<GameWinDanMuResult.MessageBean>> {

    public static class MessageBean {

        private String nickname;
        private String avatar;
        private String win_money;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getWin_money() {
            return win_money;
        }
    }
}
