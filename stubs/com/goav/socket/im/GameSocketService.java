package com.goav.socket.im;

/**
 * Stand-in for the game socket service of com.goav.socket (not served): the socket service that
 * the game room binds.
 */
public class GameSocketService extends IMSocketService {
}
