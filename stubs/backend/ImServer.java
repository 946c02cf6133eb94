package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The IM websocket of the backend stand-in: {type, data} JSON frames. It takes connect.login and
 * connect.ping, passes a game room's chat and danmaku on to the room (Game.relay), marks a user's
 * system messages read on message.systemMsgRead, and pushes to a logged-in user the events that
 * other users' actions raise.
 */
class ImServer extends WebSocketServer {

    private final Backend backend;
    private final Map<String, WebSocket> online = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);

    ImServer(Backend backend) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.backend = backend;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        backend.log("im error " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String type = frame.get("type").getAsString();
        if ("connect.login".equals(type)) {
            JsonObject data = frame.getAsJsonObject("data");
            Store.User user = backend.store.session(data.get("uid").getAsString(), data.get("token").getAsString());
            if (user == null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "400");
                error.addProperty("msg", "登录已失效");
                send(conn, "connect.login_error", error);
            } else {
                online.put(user.uid, conn);
            }
        } else {
            for (Map.Entry<String, WebSocket> entry : online.entrySet()) {
                if (entry.getValue() != conn) {
                    continue;
                }
                if ("livegame.message".equals(type) || "livegame.barrage".equals(type)) {
                    Game.relay(backend, entry.getKey(), type, frame.getAsJsonObject("data"));
                } else if ("message.systemMsgRead".equals(type)) {
                    SystemMessages.readAll(backend.store, entry.getKey());
                }
            }
        }
        backend.log("im " + type);
    }

    /**
     * Sends one event to a user if the user is connected.
     */
    void push(String uid, String type, Object data) {
        WebSocket conn = online.get(uid);
        if (conn != null) {
            send(conn, type, backend.gson.toJsonTree(data));
        }
    }

    boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /**
     * Sends one event to every connected user.
     */
    void pushAll(String type, Object data) {
        for (WebSocket conn : online.values()) {
            send(conn, type, backend.gson.toJsonTree(data));
        }
    }

    private void send(WebSocket conn, String type, Object data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", backend.gson.toJsonTree(data));
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }
}
