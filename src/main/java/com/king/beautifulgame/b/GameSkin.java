/*
 * Declares no members; its only shown use is BeautifulGame's deprecated setGameSkin, whose body is
 * empty.
 */
package com.king.beautifulgame.b;

public class GameSkin {
}
