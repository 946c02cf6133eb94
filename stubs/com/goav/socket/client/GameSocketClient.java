package com.goav.socket.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.welverex.sns.game.data.websocket.impl.WsResponseListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for the game socket client of com.goav.socket (not served): a websocket to
 * ws://host:port through OkHttp. The login frame goes out on every (re)connect, frames are sent as
 * JSON, and each JSON frame received goes to the listener added under its "type". A lost
 * connection is opened again two seconds later until close.
 */
public class GameSocketClient {

    private static final long RECONNECT_DELAY = 2000;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, WsResponseListener> listeners = new ConcurrentHashMap<>();
    private String url;
    private String login;
    private WebSocket webSocket;
    private volatile boolean closed;

    public void connect(String host, int port, Object login) {
        url = "ws://" + host + ":" + port;
        this.login = gson.toJson(login);
    }

    public void start() {
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(login);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JsonObject frame = gson.fromJson(text, JsonObject.class);
                    WsResponseListener listener = frame.has("type") ? listeners.get(frame.get("type").getAsString()) : null;
                    if (listener != null) {
                        listener.onResponse(text);
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    // A frame that is not a JSON object is skipped.
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                reconnect();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                reconnect();
            }
        });
    }

    private void reconnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    start();
                }
            }
        }, RECONNECT_DELAY);
    }

    public void send(Object frame) {
        if (webSocket != null) {
            webSocket.send(gson.toJson(frame));
        }
    }

    public void addListener(String type, WsResponseListener listener) {
        listeners.put(type, listener);
    }

    public void removeListener(String type) {
        listeners.remove(type);
    }

    public void close() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
