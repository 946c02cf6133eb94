/*
 * Mutable holder for one win danmaku: nickname and win_money as text, plus a Bitmap for the head
 * image. It is filled through setters, and DanmakuGameWinStyle reads it when binding.
 */
package com.welverex.sns.game.data.bean;

import android.graphics.Bitmap;

/**
 * 中奖弹幕
 */
public class GameWinBean {

    private String nickname;
    private String win_money;
    private Bitmap bitmap;

    public String getNickname() {
        return nickname;
    }

    public String getWin_money() {
        return win_money;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setWin_money(String win_money) {
        this.win_money = win_money;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
