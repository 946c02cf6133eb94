package com.dhh.websocket;

import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Stand-in for dhh's RxWebSocket (not served): one event of a websocket, its opening (no message),
 * a text or bytes message, or a reconnect about to happen.
 */
public class WebSocketInfo {

    final WebSocket webSocket;
    final String string;
    final ByteString byteString;
    final boolean reconnect;

    WebSocketInfo(WebSocket webSocket, String string, ByteString byteString, boolean reconnect) {
        this.webSocket = webSocket;
        this.string = string;
        this.byteString = byteString;
        this.reconnect = reconnect;
    }
}
