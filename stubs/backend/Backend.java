package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend, which cannot be had: a small HTTP service on 127.0.0.1 doing
 * the work on in-memory data. It answers the app's POST endpoints ("api/Module.Controller/action",
 * matched without regard to case) with the {code, msg, data} envelope, serves the web pages the
 * app opens, and runs the IM websocket. Who calls is read from the Cookie the app sends (uid,
 * token). It also stands in for the SMS gateway: codes are printed to its log, and it starts the
 * card-game server's stand-in (GameServer).
 */
public class Backend {

    private static Backend instance;

    final Gson gson = new Gson();
    final Store store = new Store();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final List<String> log = new ArrayList<>();
    private final HttpServer http;
    final ImServer im;
    final GameServer game;

    private Backend() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.createContext("/" + Uploads.BUCKET + "/", exchange -> Uploads.serve(this, exchange));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        store.avatarUrl = baseUrl() + Pages.AVATAR;
        im = new ImServer(this);
        im.start();
        try {
            im.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        game = new GameServer(this);
        game.start();
        try {
            game.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Accounts.register(this);
        Messages.register(this);
        Calls.register(this);
        Gifts.register(this);
        Users.register(this);
        Wallet.register(this);
        Match.register(this);
        Service.register(this);
        Game.register(this);
        Videos.register(this);
        SystemMessages.register(this);
        Profile.register(this);
    }

    /**
     * Starts the service once per process and returns it.
     */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * For tests only: marks paid the order behind a pay address that the service handed out, as
     * a completed payment would, and credits what was bought.
     */
    public void markPaid(String payUrl) {
        Wallet.markPaid(this, parse(java.net.URI.create(payUrl).getRawQuery()).get("order_id"));
    }

    /**
     * For tests only, as the service's staff would: reviews the WeChat number a user submitted.
     * A price passes it, to be unlocked for that many coins; null refuses it.
     */
    public void reviewWx(String uid, String wxCoin) {
        Profile.reviewWx(store, store.users.get(uid), wxCoin);
    }

    public int imPort() {
        return im.getPort();
    }

    /**
     * Breaks every IM connection without a closing handshake, as a lost network would; for tests.
     */
    public void dropImConnections() {
        for (org.java_websocket.WebSocket conn : im.getConnections()) {
            conn.closeConnection(1006, "dropped");
        }
    }

    /**
     * Lines the service wrote to its log, oldest first.
     */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(), endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api/") || path.startsWith("/game/")) {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, Object> envelope = call(path.substring(1), params, cookies(exchange));
            reply(exchange, 200, "application/json", gson.toJson(envelope));
        } else if (Pages.AVATAR.equals(path)) {
            reply(exchange, 200, "image/png", Pages.avatar());
        } else if (Gifts.icon(store, path) != null) {
            reply(exchange, 200, "image/png", Gifts.icon(store, path));
        } else {
            String page = Pages.page(this, path);
            if (page == null) {
                page = Wallet.page(this, path, parse(exchange.getRequestURI().getRawQuery()));
            }
            if (page == null) {
                reply(exchange, 404, "text/html", "<html><head><title>404</title></head><body>404</body></html>");
            } else {
                reply(exchange, 200, "text/html", page);
            }
        }
    }

    Map<String, Object> call(String path, Map<String, String> params, Map<String, String> cookies) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        Endpoint endpoint = endpoints.get(path.toLowerCase());
        try {
            if (endpoint == null) {
                throw new ApiError(404, "接口不存在");
            }
            Request request = new Request(params, store.session(cookies.get("uid"), cookies.get("token")));
            if (request.user != null && cookies.containsKey("device_id")) {
                synchronized (store) {
                    store.deviceSigns.put(request.user.uid, new String[]{cookies.get("device_id"), cookies.get("timestamp")});
                }
            }
            Object data = endpoint.handle(request);
            envelope.put("code", "0");
            envelope.put("msg", "success");
            envelope.put("data", data);
        } catch (ApiError e) {
            envelope.put("code", String.valueOf(e.code));
            envelope.put("msg", e.getMessage());
            envelope.put("data", null);
        }
        log("POST " + path + " -> " + envelope.get("code"));
        return envelope;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    interface Endpoint {
        Object handle(Request request) throws ApiError;
    }

    static class Request {
        final Map<String, String> params;
        final Store.User user;

        Request(Map<String, String> params, Store.User user) {
            this.params = params;
            this.user = user;
        }

        String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(1001, "缺少参数 " + name);
            }
            return value;
        }

        String param(String name, String defValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defValue : value;
        }

        /**
         * The calling user; a missing or stale token answers 401, which makes the app log out.
         */
        Store.User user() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "请重新登录");
            }
            return user;
        }
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
