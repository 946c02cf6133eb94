/*
 * Gson target for the login reply. Its message holds two int arrays, peopleFill and userFill, with
 * one entry per bet area, exposed through getters only.
 */
package com.welverex.sns.game.data.bean;

import com.welverex.sns.game.data.websocket.impl.GameResultImpl;

/**
 * 登录结果 (login): 各区域下注总额
 */
public class GameRespLogin extends GameResultImpl<GameRespLogin.MessageBean> {

    public static class MessageBean {

        private int[] peopleFill;
        private int[] userFill;

        public int[] getPeopleFill() {
            return peopleFill;
        }

        public int[] getUserFill() {
            return userFill;
        }
    }
}
