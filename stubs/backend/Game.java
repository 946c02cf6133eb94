package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Card-game live rooms: game/Room/lists, start, join, heart, close, forbidden, onlineLists,
 * history, info and sendGift. Every user has one room, made the first time it is needed. What
 * happens in a live room reaches its anchor and viewers on the IM socket as livegame.* events;
 * viewers' chat and danmaku come in on the IM socket and are passed on to the room (relay).
 */
class Game {

    private static final long BIG_GIFT = 200;
    private static final String TIPS = "直播间已开播，请文明直播，禁止发布违规内容";

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("game/Room/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            // The app opens only the anchor's own room screen, so the list holds the user's own room.
            synchronized (store) {
                Store.GameRoom room = ownRoom(store, me);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("room_id", room.id);
                item.put("uid", me.uid);
                item.put("nickname", me.nickname);
                item.put("page_cover", me.page_cover.isEmpty() ? me.avatar : me.page_cover);
                item.put("room_type", "0");
                item.put("push_url", backend.baseUrl().replace("http://", "rtmp://") + "/live/" + room.id);
                item.put("_request_id", room.id);
                list.add(item);
            }
            return Messages.page(list, request);
        });

        backend.on("game/Room/start", request -> {
            Store.User me = request.user();
            synchronized (store) {
                Store.GameRoom room = room(store, request);
                if (!me.uid.equals(room.anchor)) {
                    throw new Backend.ApiError(1006, "只有房主可以开播");
                }
                if (!room.live) {
                    room.live = true;
                    room.start = System.currentTimeMillis();
                    room.viewers = 0;
                    room.popularity = 0;
                    room.clients.clear();
                }
                return info(store, room);
            }
        });

        backend.on("game/Room/join", request -> {
            Store.User me = request.user();
            synchronized (store) {
                Store.GameRoom room = liveRoom(store, request);
                if (!me.uid.equals(room.anchor) && room.clients.add(me.uid)) {
                    room.viewers++;
                    room.popularity++;
                    Map<String, Object> event = new LinkedHashMap<>(Store.brief(me));
                    event.put("client_count", String.valueOf(room.clients.size()));
                    push(backend, room, "livegame.join", event);
                    pushPopularity(backend, room);
                }
                return info(store, room);
            }
        });

        backend.on("game/Room/heart", request -> {
            request.user();
            synchronized (store) {
                liveRoom(store, request);
            }
            return null;
        });

        backend.on("game/Room/close", request -> {
            Store.User me = request.user();
            synchronized (store) {
                Store.GameRoom room = liveRoom(store, request);
                if (!me.uid.equals(room.anchor)) {
                    throw new Backend.ApiError(1006, "只有房主可以关播");
                }
                room.live = false;
                room.end = System.currentTimeMillis();
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("room_id", room.id);
                push(backend, room, "livegame.close", event);
                room.clients.clear();
            }
            return null;
        });

        // The app names no room here: the caller's own room is meant; time is in seconds.
        backend.on("game/Room/forbidden", request -> {
            Store.User me = request.user();
            String to = request.param("to_uid");
            long seconds = Long.parseLong(request.param("time"));
            synchronized (store) {
                ownRoom(store, me).mutedUntil.put(to, System.currentTimeMillis() + seconds * 1000);
            }
            return null;
        });

        backend.on("game/Room/onlineLists", request -> {
            request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (String uid : room(store, request).clients) {
                    Map<String, Object> item = new LinkedHashMap<>(Store.brief(store.users.get(uid)));
                    item.put("_request_id", uid);
                    list.add(item);
                }
            }
            return Messages.page(list, request);
        });

        backend.on("game/Room/history", request -> {
            request.user();
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (store) {
                List<String> winners = room(store, request).winners;
                data.put("list", new ArrayList<>(winners.subList(0, Math.min(20, winners.size()))));
            }
            return data;
        });

        // Sent as Room.Gift/send sends it, then shown to the room: a gift of BIG_GIFT coins or more
        // plays its effect (gift_type 1), and gift_times counts the sender's run of this gift.
        backend.on("game/Room/sendGift", request -> {
            synchronized (store) {
                Store.GameRoom room = liveRoom(store, request);
                Object data = backend.endpoints.get("api/room.gift/send").handle(request);
                Store.GiftSend send = store.giftSends.get(store.giftSends.size() - 1);
                int times = 0;
                for (int i = store.giftSends.size() - 1; i >= 0; i--) {
                    Store.GiftSend earlier = store.giftSends.get(i);
                    if (!room.id.equals(earlier.roomId) || !send.from.equals(earlier.from)) {
                        continue;
                    }
                    if (earlier.gift != send.gift) {
                        break;
                    }
                    times += earlier.num;
                }
                long cost = send.gift.coin * send.num;
                room.popularity += cost;
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("gift_type", cost >= BIG_GIFT ? "1" : "0");
                event.put("gift_id", send.gift.id);
                event.put("gift_times", String.valueOf(times));
                event.put("nickname", store.users.get(send.from).nickname);
                push(backend, room, "livegame.gift", event);
                pushPopularity(backend, room);
                return data;
            }
        });

        backend.on("game/Room/info", request -> {
            request.user();
            synchronized (store) {
                Store.GameRoom room = room(store, request);
                Store.User anchor = store.users.get(room.anchor);
                long seconds = ((room.live ? System.currentTimeMillis() : room.end) - room.start) / 1000;
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("domain", backend.baseUrl());
                share.put("title", anchor.nickname + "的直播");
                share.put("sub_title", TIPS);
                share.put("logo", anchor.avatar);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("anchor_uid", anchor.uid);
                data.put("avatar", anchor.avatar);
                data.put("nickname", anchor.nickname);
                data.put("client_count", String.valueOf(room.viewers));
                data.put("time", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                data.put("share", share);
                return data;
            }
        });
    }

    /**
     * A chat line (livegame.message) or danmaku (livegame.barrage) sent on the IM socket by a
     * user in a live room, passed on to everyone in it unless the anchor has muted the sender.
     */
    static void relay(Backend backend, String uid, String type, JsonObject data) {
        Store store = backend.store;
        synchronized (store) {
            Store.GameRoom room = store.gameRooms.get(data.get("room_id").getAsString());
            if (room == null || !room.live || !(room.clients.contains(uid) || uid.equals(room.anchor))) {
                return;
            }
            Long mutedUntil = room.mutedUntil.get(uid);
            if (mutedUntil != null && mutedUntil > System.currentTimeMillis()) {
                return;
            }
            Map<String, Object> event = new LinkedHashMap<>(Store.brief(store.users.get(uid)));
            event.put("msg", data.get("msg").getAsString());
            push(backend, room, type, event);
        }
    }

    /**
     * A viewer has left the room's game table.
     */
    static void leave(Backend backend, String uid, String roomId) {
        Store store = backend.store;
        synchronized (store) {
            Store.GameRoom room = store.gameRooms.get(roomId);
            if (room != null && room.clients.remove(uid)) {
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("uid", uid);
                event.put("client_count", String.valueOf(room.clients.size()));
                push(backend, room, "livegame.leave", event);
            }
        }
    }

    private static Store.GameRoom ownRoom(Store store, Store.User user) {
        for (Store.GameRoom room : store.gameRooms.values()) {
            if (room.anchor.equals(user.uid)) {
                return room;
            }
        }
        Store.GameRoom room = new Store.GameRoom();
        room.id = store.nextId();
        room.anchor = user.uid;
        store.gameRooms.put(room.id, room);
        return room;
    }

    private static Store.GameRoom room(Store store, Backend.Request request) throws Backend.ApiError {
        Store.GameRoom room = store.gameRooms.get(request.param("room_id"));
        if (room == null) {
            throw new Backend.ApiError(1005, "房间不存在");
        }
        return room;
    }

    private static Store.GameRoom liveRoom(Store store, Backend.Request request) throws Backend.ApiError {
        Store.GameRoom room = room(store, request);
        if (!room.live) {
            throw new Backend.ApiError(1011, "直播已结束");
        }
        return room;
    }

    private static Map<String, Object> info(Store store, Store.GameRoom room) {
        Store.User anchor = store.users.get(room.anchor);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tips", TIPS);
        data.put("client_count", String.valueOf(room.clients.size()));
        data.put("popularity", String.valueOf(room.popularity));
        data.put("avatar", anchor.avatar);
        data.put("level", anchor.level);
        return data;
    }

    private static void pushPopularity(Backend backend, Store.GameRoom room) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("room_id", room.id);
        event.put("popularity", String.valueOf(room.popularity));
        push(backend, room, "livegame.popularity", event);
    }

    /**
     * Sends an event to the room's anchor and viewers.
     */
    private static void push(Backend backend, Store.GameRoom room, String type, Object data) {
        backend.im.push(room.anchor, type, data);
        for (String uid : room.clients) {
            backend.im.push(uid, type, data);
        }
    }
}
