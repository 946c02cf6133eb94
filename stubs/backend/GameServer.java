package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the card-game server of the game live room (a game's server is not rebuilt): a
 * websocket on 127.0.0.1 with the room's JSON frames, each named by its "type". A login seats a
 * user at the table of its room; the anchor's gameStart starts rounds there, and gameOver ends
 * them. A round is a timer of END seconds, each sent as serverTime: betting (gamePlay) is open
 * from second OPEN to BET, at BET three hands of five cards are dealt at random from a shuffled
 * deck (openCard), the hand with the best bull wins, and right after it the bets on the winning
 * area are paid twice their stake (result, and public_notice for the winners).
 */
class GameServer extends WebSocketServer {

    static final int END = 36;
    static final int BET = 26;
    static final int OPEN = 5;
    private static final String[] SUITS = {"spade", "club", "heart", "diamond"};
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    private final Backend backend;
    private final Map<WebSocket, Seat> seats = new HashMap<>();
    private final Map<String, Table> tables = new HashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom random = new SecureRandom();
    final CountDownLatch started = new CountDownLatch(1);

    GameServer(Backend backend) {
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
    public void onError(WebSocket conn, Exception ex) {
        backend.log("game error " + ex);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Seat seat = seats.remove(conn);
        if (seat == null) {
            return;
        }
        Table table = tables.get(seat.roomId);
        if (table.seats().isEmpty()) {
            table.stop();
        }
        for (Seat other : table.seats()) {
            if (other.user == seat.user) {
                return;
            }
        }
        Game.leave(backend, seat.user.uid, seat.roomId);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String type = text(frame, "type");
        backend.log("game " + type);
        if ("login".equals(type)) {
            Store.User user = backend.store.session(text(frame, "uid"), text(frame, "token"));
            String roomId = text(frame, "room_id");
            if (user == null || !backend.store.gameRooms.containsKey(roomId)) {
                conn.close();
                return;
            }
            Seat seat = new Seat(user, roomId);
            seats.put(conn, seat);
            Table table = tables.get(roomId);
            if (table == null) {
                table = new Table(roomId);
                tables.put(roomId, table);
            }
            Map<String, Object> fills = new LinkedHashMap<>();
            fills.put("peopleFill", table.people);
            fills.put("userFill", table.fills(user));
            send(conn, frame("login", fills));
            JsonObject config = new JsonObject();
            config.addProperty("type", "config");
            config.add("data", timeConfig());
            send(conn, config);
            return;
        }
        Seat seat = seats.get(conn);
        if (seat == null) {
            return;
        }
        Table table = tables.get(seat.roomId);
        boolean anchor = seat.user.uid.equals(backend.store.gameRooms.get(seat.roomId).anchor);
        if ("gameStart".equals(type) && anchor) {
            table.start();
        } else if ("gameOver".equals(type) && anchor) {
            table.stop();
        } else if ("gamePlay".equals(type)) {
            table.bet(conn, seat.user, Integer.parseInt(text(frame, "role")) - 1, Integer.parseInt(text(frame, "coin")));
        }
    }

    /**
     * The round's times as the room reads them (GameConfig.TimeConfig).
     */
    private static JsonObject timeConfig() {
        JsonObject data = new JsonObject();
        data.addProperty("endTime", END);
        data.addProperty("betTime", BET);
        return data;
    }

    private static String text(JsonObject frame, String name) {
        JsonElement value = frame.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject frame(String type, Object message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("message", backend.gson.toJsonTree(message));
        return frame;
    }

    private static void send(WebSocket conn, JsonObject frame) {
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    private static class Seat {
        final Store.User user;
        final String roomId;
        boolean timed;

        Seat(Store.User user, String roomId) {
            this.user = user;
            this.roomId = roomId;
        }
    }

    /**
     * The game of one room: the second of the round, the bets of the round per area, by all
     * (people) and per user (fills), and the hands dealt.
     */
    private class Table {
        final String roomId;
        int second;
        int[] people = new int[3];
        final Map<Store.User, int[]> fills = new HashMap<>();
        int winner;
        ScheduledFuture<?> timer;

        Table(String roomId) {
            this.roomId = roomId;
        }

        List<Seat> seats() {
            List<Seat> list = new ArrayList<>();
            for (Seat seat : seats.values()) {
                if (seat.roomId.equals(roomId)) {
                    list.add(seat);
                }
            }
            return list;
        }

        int[] fills(Store.User user) {
            int[] mine = fills.get(user);
            return mine == null ? new int[3] : mine;
        }

        void start() {
            if (timer == null) {
                second = 0;
                timer = clock.scheduleAtFixedRate(this::tick, 0, 1, TimeUnit.SECONDS);
            }
        }

        void stop() {
            if (timer != null) {
                timer.cancel(false);
                timer = null;
            }
        }

        void bet(WebSocket conn, Store.User user, int area, int coin) {
            if (second < OPEN || second >= BET || area < 0 || area > 2 || coin <= 0) {
                return;
            }
            Store store = backend.store;
            synchronized (store) {
                if (Long.parseLong(user.coin) < coin) {
                    send(conn, frame("no_money", null));
                    return;
                }
                store.moveCoins(user, -coin, "游戏下注");
            }
            int[] mine = fills.get(user);
            if (mine == null) {
                mine = new int[3];
                fills.put(user, mine);
            }
            mine[area] += coin;
            people[area] += coin;
            JsonObject userFill = frame("userFill", mine);
            userFill.addProperty("balance", Long.parseLong(user.coin));
            send(conn, userFill);
            String[] peopleFill = new String[3];
            for (int i = 0; i < 3; i++) {
                peopleFill[i] = String.valueOf(people[i]);
            }
            sendAll(frame("peopleFill", peopleFill));
        }

        void tick() {
            synchronized (GameServer.this) {
                second = second % END + 1;
                if (second == 1) {
                    fills.clear();
                    people = new int[3];
                }
                if (second == BET) {
                    sendAll(frame("openCard", deal()));
                }
                for (Map.Entry<WebSocket, Seat> entry : seats.entrySet()) {
                    if (entry.getValue().roomId.equals(roomId)) {
                        JsonObject serverTime = frame("serverTime", second);
                        // An empty status tells a newly seated user that the round is under way.
                        serverTime.addProperty("status", entry.getValue().timed ? "1" : "");
                        entry.getValue().timed = true;
                        send(entry.getKey(), serverTime);
                    }
                }
                if (second == BET + 1) {
                    settle();
                }
            }
        }

        /**
         * Deals three hands from a shuffled deck; a card is [suit, rank, points, number 1 to 13].
         */
        Map<String, Object> deal() {
            List<Integer> deck = new ArrayList<>();
            for (int i = 0; i < 52; i++) {
                deck.add(i);
            }
            Collections.shuffle(deck, random);
            List<List<List<String>>> cards = new ArrayList<>();
            List<Map<String, Integer>> cows = new ArrayList<>();
            long best = -1;
            for (int hand = 0; hand < 3; hand++) {
                int[] ranks = new int[5];
                long top = 0;
                List<List<String>> row = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    int card = deck.get(hand * 5 + i);
                    ranks[i] = card % 13;
                    top = Math.max(top, ranks[i] * 4 + 3 - card / 13);
                    row.add(Arrays.asList(SUITS[card / 13], RANKS[card % 13], String.valueOf(Math.min(10, card % 13 + 1)),
                            String.valueOf(card % 13 + 1)));
                }
                int bull = bull(ranks);
                cards.add(row);
                cows.add(Collections.singletonMap("type", bull));
                if (bull * 100 + top > best) {
                    best = bull * 100 + top;
                    winner = hand;
                }
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("card", cards);
            message.put("cows", cows);
            message.put("biggest_cards", winner + 1);
            return message;
        }

        /**
         * Pays the bets on the winning area twice their stake, tells each seated user what it won
         * and its balance, and notes the winning area in the room's history.
         */
        void settle() {
            Store store = backend.store;
            List<Map<String, Object>> winners = new ArrayList<>();
            synchronized (store) {
                store.gameRooms.get(roomId).winners.add(0, String.valueOf(winner + 1));
                for (Map.Entry<Store.User, int[]> entry : fills.entrySet()) {
                    int win = entry.getValue()[winner] * 2;
                    if (win > 0) {
                        store.moveCoins(entry.getKey(), win, "游戏赢得");
                        Map<String, Object> notice = new LinkedHashMap<>();
                        notice.put("nickname", entry.getKey().nickname);
                        notice.put("avatar", entry.getKey().avatar);
                        notice.put("win_money", String.valueOf(win));
                        winners.add(notice);
                    }
                }
            }
            for (Map.Entry<WebSocket, Seat> entry : seats.entrySet()) {
                if (entry.getValue().roomId.equals(roomId)) {
                    Store.User user = entry.getValue().user;
                    JsonObject result = frame("result", fills(user)[winner] * 2);
                    result.addProperty("balance", Long.parseLong(user.coin));
                    send(entry.getKey(), result);
                }
            }
            if (!winners.isEmpty()) {
                sendAll(frame("public_notice", winners));
            }
        }

        void sendAll(JsonObject frame) {
            for (Map.Entry<WebSocket, Seat> entry : seats.entrySet()) {
                if (entry.getValue().roomId.equals(roomId)) {
                    send(entry.getKey(), frame);
                }
            }
        }
    }

    /**
     * The bull of a hand by its ranks (0 ace to 12 king; J, Q, K count ten): when three cards
     * sum to a multiple of ten, the other two's sum modulo ten, ten for none left over (bull
     * bull); 0 when no three cards do.
     */
    static int bull(int[] ranks) {
        int[] points = new int[5];
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            points[i] = Math.min(10, ranks[i] + 1);
            sum += points[i];
        }
        int best = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                for (int k = j + 1; k < 5; k++) {
                    if ((points[i] + points[j] + points[k]) % 10 == 0) {
                        int rest = (sum - points[i] - points[j] - points[k]) % 10;
                        best = Math.max(best, rest == 0 ? 10 : rest);
                    }
                }
            }
        }
        return best;
    }
}
