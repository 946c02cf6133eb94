/*
 * Declares the callback that BeautifulGame's timer fires each time its countdown wraps back to
 * zero.
 */
package com.king.beautifulgame;

/**
 * 倒计时完成的接口
 */
public interface CountdownListener {
    void onCountdownEnd();
}
