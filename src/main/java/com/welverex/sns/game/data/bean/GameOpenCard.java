/*
 * Gson target for card deal and open messages. It holds three groups of cards as nested string
 * lists, a list of Cows of which only the int type is read, and biggest_cards. All three fields
 * are read-only through getters.
 */
package com.welverex.sns.game.data.bean;

import java.util.List;

/**
 * 发牌/开牌 (requestCard, openCard): card 为三组牌, 每张牌 [花色, ..., ..., 点数]
 */
public class GameOpenCard {

    private List<List<List<String>>> card;
    private List<Cows> cows;
    private int biggest_cards;

    public List<List<List<String>>> getCard() {
        return card;
    }

    public List<Cows> getCows() {
        return cows;
    }

    public int getBiggest_cards() {
        return biggest_cards;
    }

    public static class Cows {

        private int type;

        public int getType() {
            return type;
        }
    }

    /**
     * 花色, type 为它在 52 张牌中的起点
     */
    public enum Poker {
        /**
         * Each suit's offset within a 0–51 card range; for example, the fifth heart would be 26 +
         * 4 = 30.
         */
        spade(0), club(13), heart(26), diamond(39);

        private int type;

        Poker(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
