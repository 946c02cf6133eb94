/*
 * Models a playing card as a suit, a rank and a color, built from a 0–51 index by fromIndex. It
 * also holds arrays of drawable ids for rank faces, suit pips and face-card art. Suit codes 0–3
 * and color codes 4–5 are separate number ranges held in plain int fields.
 */
package com.king.beautifulgame.b;

import android.util.Log;

import com.king.beautifulgame.R;

public class PokerCard {

    public static int spade = 0;
    public static int club = 1;
    public static int heart = 2;
    public static int diamond = 3;

    public static int black = 4;
    public static int red = 5;

    private int suit;
    private int rank;
    private int color;
    /**
     * Ordered ace to king, so a rank from fromIndex (0 for ace through 12 for king) indexes it
     * directly; blackRankImages uses the same order.
     */
    private int[] redRankImages = {
            R.drawable.poker_a_red, R.drawable.poker_2_red, R.drawable.poker_3_red,
            R.drawable.poker_4_red, R.drawable.poker_5_red, R.drawable.poker_6_red,
            R.drawable.poker_7_red, R.drawable.poker_8_red, R.drawable.poker_9_red,
            R.drawable.poker_10_red, R.drawable.poker_j_red,
            R.drawable.poker_q_red, R.drawable.poker_k_red
    };
    private int[] blackRankImages = {
            R.drawable.poker_a_black, R.drawable.poker_2_black, R.drawable.poker_3_black,
            R.drawable.poker_4_black, R.drawable.poker_5_black, R.drawable.poker_6_black,
            R.drawable.poker_7_black, R.drawable.poker_8_black, R.drawable.poker_9_black,
            R.drawable.poker_10_black, R.drawable.poker_j_black,
            R.drawable.poker_q_black, R.drawable.poker_k_black
    };
    /**
     * Indexed by suit code: spade 0, club 1, heart 2, diamond 3.
     */
    private int[] suitImages = {
            R.drawable.poker_spade, R.drawable.poker_club,
            R.drawable.poker_heart, R.drawable.poker_diamond
    };
    /**
     * Holds jack, queen and king in that order; the other suits' face arrays follow the same
     * order.
     */
    private int[] clubFaceImages = {
            R.drawable.poker_club_j, R.drawable.poker_club_q, R.drawable.poker_club_k
    };
    private int[] diamondFaceImages = {
            R.drawable.poker_diamond_j, R.drawable.poker_diamond_q, R.drawable.poker_diamond_k
    };
    private int[] heartFaceImages = {
            R.drawable.poker_heart_j, R.drawable.poker_heart_q, R.drawable.poker_heart_k
    };
    private int[] spadeFaceImages = {
            R.drawable.poker_spade_j, R.drawable.poker_spade_q, R.drawable.poker_spade_k
    };

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Suit is i / 13 and rank is i % 13; suits 0 and 1 are black, 2 and 3 red. Example: i = 27
     * gives suit 2 (heart), rank 1 (the two) and red, while i = 12 gives the spade king, black.
     */
    public static PokerCard fromIndex(int i) {
        PokerCard pokerCard = null;
        if (i > 51 && i < 0) {
            Log.e("--", "牌组异常：牌组的范围超限！！！！！");
        } else {
            pokerCard = new PokerCard();
            pokerCard.setSuit(i / 13);
            pokerCard.setRank(i % 13);
            pokerCard.setColor(i / 13 < 2 ? black : red);
        }
        return pokerCard;
    }
}
