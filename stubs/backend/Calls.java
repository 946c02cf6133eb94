package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Calls between two users: Room.Live/call, agree, refuse and cancel. Both sides get live.call;
 * an answered call opens a room (live.create_by_call to both) and is broadcast to everyone online
 * (channel.broadcast). In a room the side that is not an anchor pays the other's price by the
 * started minute (Room.Live/heart, which answers live.heart and closes the room when the coins
 * run out), and either side may close it (Room.Live/close, live.close to the other). After it:
 * Room.Live/getInfo, score, getIncomeInfo and the call records (Room.Live/lists). Also the
 * recommended-video invite (recommendVideo, refuseRecommendVideo), WeChat (Room.Live/recommendWx,
 * User.Wx/unlock) and reports (User.Complain/add).
 */
class Calls {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/Room.Live/call", request -> {
            Store.User from = request.user();
            Store.User to = store.users.get(request.param("to_uid"));
            if (to == null) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            Store.Call call = new Store.Call();
            call.id = store.nextId();
            call.from = from.uid;
            call.to = to.uid;
            call.roomType = request.param("room_type", "0");
            call.time = System.currentTimeMillis() / 1000;
            Store.User payer = payer(from, to);
            Store.User earner = payer == from ? to : from;
            long price = price(earner, call.roomType);
            if (Long.parseLong(payer.coin) < price) {
                throw new Backend.ApiError(1004, "金币不足");
            }
            synchronized (store) {
                store.calls.put(call.id, call);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("roomType", call.roomType);
            data.put("callId", call.id);
            data.put("applyWait", "30");
            data.put("coin", String.valueOf(price));
            data.put("anchor_uid", earner.uid);
            data.put("user_uid", payer.uid);
            Map<String, Object> event = pair(from, to, data);
            backend.im.push(from.uid, "live.call", event);
            backend.im.push(to.uid, "live.call", event);
            return event;
        });

        backend.on("api/Room.Live/agree", request -> {
            Store.Call call = call(store, request);
            Store.User from = store.users.get(call.from);
            Store.User to = store.users.get(call.to);
            synchronized (store) {
                call.roomId = store.nextId();
                open(store, call);
            }
            backend.im.push(from.uid, "live.create_by_call", pair(from, to, roomData(store, call, from, to)));
            backend.im.push(to.uid, "live.create_by_call", pair(to, from, roomData(store, call, to, from)));
            Map<String, Object> note = new LinkedHashMap<>();
            note.put("broadcast_type", "1");
            note.put("note", "正在视频连线");
            backend.im.pushAll("channel.broadcast", pair(from, to, note));
            return null;
        });

        backend.on("api/Room.Live/refuse", request -> {
            Store.Call call = call(store, request);
            backend.im.push(call.from, "live.refuse", new LinkedHashMap<>());
            return null;
        });

        backend.on("api/Room.live/cancel", request -> {
            Store.Call call = call(store, request);
            backend.im.push(call.to, "live.cancel", new LinkedHashMap<>());
            backend.im.push(call.from, "live.cancel", new LinkedHashMap<>());
            return null;
        });

        backend.on("api/Room.Live/heart", request -> {
            Store.User me = request.user();
            Store.Call room = room(store, request);
            if (room.end != 0) {
                throw new Backend.ApiError(1011, "通话已结束");
            }
            Store.User payer = store.users.get(room.payer);
            long now = System.currentTimeMillis() / 1000;
            int time = (int) (now - room.start);
            int remain;
            synchronized (store) {
                while (room.minutes <= time / 60 && Long.parseLong(payer.coin) >= room.price) {
                    store.moveCoins(payer, -room.price, "通话消费");
                    store.moveCoins(other(store, room, payer), room.price, "通话收入");
                    room.minutes++;
                }
                remain = (int) (room.minutes * 60 - time + Long.parseLong(payer.coin) / room.price * 60);
            }
            Map<String, Object> heart = new LinkedHashMap<>();
            heart.put("room_id", room.roomId);
            heart.put("time", time);
            heart.put("remain_time", Math.max(remain, 0));
            backend.im.push(me.uid, "live.heart", heart);
            if (remain <= 0) {
                close(backend, room, null);
            }
            return heart;
        });

        backend.on("api/Room.Live/close", request -> {
            Store.User me = request.user();
            close(backend, room(store, request), me.uid);
            return null;
        });

        backend.on("api/Room.Live/getInfo", request -> {
            Store.Call room = room(store, request);
            Store.User other = other(store, room, request.user());
            Map<String, Object> info = new LinkedHashMap<>(Store.brief(other));
            info.put("page_cover", other.page_cover);
            int seconds = duration(room);
            info.put("time", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
            return info;
        });

        backend.on("api/Room.Live/score", request -> {
            Store.User me = request.user();
            Store.Call room = room(store, request);
            Store.Score score = new Store.Score();
            score.score = Integer.parseInt(request.param("score", "0"));
            if (score.score < 1 || score.score > 5) {
                throw new Backend.ApiError(1001, "请选择评分");
            }
            score.roomId = room.roomId;
            score.from = me.uid;
            score.to = other(store, room, me).uid;
            score.content = request.param("content", "");
            synchronized (store) {
                store.scores.add(score);
            }
            return null;
        });

        backend.on("api/Room.Live/getIncomeInfo", request -> {
            Store.User me = request.user();
            Store.Call room = room(store, request);
            Store.User other = other(store, room, me);
            long income = me.uid.equals(room.payer) ? 0 : room.minutes * room.price;
            synchronized (store) {
                for (Store.GiftSend send : store.giftSends) {
                    if (room.roomId.equals(send.roomId) && me.uid.equals(send.to)) {
                        income += send.gift.coin * send.num;
                    }
                }
            }
            Map<String, Object> info = new LinkedHashMap<>(Store.brief(other));
            info.put("page_cover", other.page_cover);
            info.put("total_time", String.valueOf(duration(room)));
            info.put("commission", String.valueOf(income));
            info.put("note", income == 0 ? "本场通话没有收益" : "");
            return info;
        });

        backend.on("api/Room.Live/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            synchronized (store) {
                for (Store.Call call : store.calls.values()) {
                    if (me.uid.equals(call.from) || me.uid.equals(call.to)) {
                        String type = call.time == 0 ? "2" : me.uid.equals(call.from) ? "0" : "1";
                        long time = call.time == 0 ? call.start : call.time;
                        list.add(record(backend, me, me.uid.equals(call.from) ? call.to : call.from, type, call.id,
                                format.format(new Date(time * 1000))));
                    }
                }
            }
            Collections.sort(list, (a, b) -> Integer.compare(Integer.parseInt((String) b.get("_request_id")),
                    Integer.parseInt((String) a.get("_request_id"))));
            return Messages.page(list, request);
        });

        backend.on("api/Room.Live/recommendVideo", request -> {
            Store.User me = request.user();
            Store.User to = store.users.get(request.param("to_uid"));
            if (to == null) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("video_url", "");
            data.put("image_url", to.page_cover);
            synchronized (store) {
                if (store.refusedRecommends.computeIfAbsent(me.uid, key -> new HashSet<>()).contains(to.uid)) {
                    return null;
                }
                for (Store.Video video : store.videos) {
                    if (to.uid.equals(video.uid) && "1".equals(video.check_status)) {
                        data.put("video_url", video.video_url);
                        data.put("image_url", video.image_url);
                    }
                }
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("fromUser", Store.brief(to));
            event.put("data", data);
            backend.im.push(me.uid, "recommend.video", event);
            return null;
        });

        backend.on("api/Room.Live/refuseRecommendVideo", request -> {
            Store.User me = request.user();
            synchronized (store) {
                store.refusedRecommends.computeIfAbsent(me.uid, key -> new HashSet<>()).add(request.param("to_uid"));
            }
            return null;
        });

        backend.on("api/Room.Live/recommendWx", request -> {
            Store.User me = request.user();
            Store.Call room = room(store, request);
            if (!"2".equals(me.wx_status)) {
                throw new Backend.ApiError(1006, "请先设置微信号");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("room_id", room.roomId);
            data.put("fromUser", Store.brief(me));
            backend.im.push(other(store, room, me).uid, "recommend.wx", data);
            return null;
        });

        backend.on("api/User.Wx/unlock", request -> {
            Store.User me = request.user();
            Store.User to = store.users.get(request.param("to_uid"));
            if (to == null || !"2".equals(to.wx_status)) {
                throw new Backend.ApiError(1003, "对方没有公开微信号");
            }
            synchronized (store) {
                Set<String> unlocked = store.wxUnlocks.computeIfAbsent(me.uid, key -> new HashSet<>());
                if (!unlocked.contains(to.uid)) {
                    long coin = Long.parseLong(to.wx_coin);
                    if (Long.parseLong(me.coin) < coin) {
                        throw new Backend.ApiError(1004, "金币不足");
                    }
                    store.moveCoins(me, -coin, "解锁微信");
                    store.moveCoins(to, coin, "微信被解锁");
                    unlocked.add(to.uid);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("wx", to.wx);
            return data;
        });

        backend.on("api/User.Complain/add", request -> {
            Store.Complaint complaint = new Store.Complaint();
            complaint.from = request.user().uid;
            complaint.to = request.param("to_uid");
            if (!store.users.containsKey(complaint.to)) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            complaint.roomId = request.param("room_id", "");
            complaint.reason = request.param("reason");
            complaint.content = request.param("content", "");
            synchronized (store) {
                store.complaints.add(complaint);
            }
            return null;
        });
    }

    /**
     * The call named by call_id in which the caller takes part.
     */
    private static Store.Call call(Store store, Backend.Request request) throws Backend.ApiError {
        Store.User user = request.user();
        Store.Call call;
        synchronized (store) {
            call = store.calls.get(request.param("call_id"));
        }
        if (call == null || (!user.uid.equals(call.from) && !user.uid.equals(call.to))) {
            throw new Backend.ApiError(1005, "通话不存在");
        }
        return call;
    }

    /**
     * The room named by room_id in which the caller takes part (a matched room is opened on its
     * first look-up).
     */
    private static Store.Call room(Store store, Backend.Request request) throws Backend.ApiError {
        Store.User user = request.user();
        String roomId = request.param("room_id");
        synchronized (store) {
            for (Store.Call call : store.calls.values()) {
                if (roomId.equals(call.roomId) && (user.uid.equals(call.from) || user.uid.equals(call.to))) {
                    if (call.start == 0) {
                        open(store, call);
                    }
                    return call;
                }
            }
        }
        throw new Backend.ApiError(1005, "通话不存在");
    }

    /**
     * Starts the room of a call: who pays, at what price, from now.
     */
    private static void open(Store store, Store.Call call) {
        Store.User from = store.users.get(call.from);
        Store.User to = store.users.get(call.to);
        Store.User payer = payer(from, to);
        call.payer = payer.uid;
        call.price = price(payer == from ? to : from, call.roomType);
        call.start = System.currentTimeMillis() / 1000;
    }

    private static Store.User other(Store store, Store.Call room, Store.User me) {
        return store.users.get(me.uid.equals(room.from) ? room.to : room.from);
    }

    /**
     * Ends a room once and tells its sides (but the one who closed it) with live.close.
     */
    private static void close(Backend backend, Store.Call room, String closer) {
        synchronized (backend.store) {
            if (room.end != 0) {
                return;
            }
            room.end = System.currentTimeMillis() / 1000;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("room_id", room.roomId);
        for (String uid : new String[]{room.from, room.to}) {
            if (!uid.equals(closer)) {
                backend.im.push(uid, "live.close", data);
            }
        }
    }

    private static int duration(Store.Call room) {
        return (int) ((room.end != 0 ? room.end : System.currentTimeMillis() / 1000) - room.start);
    }

    /**
     * The side that pays in a room: the caller, unless the caller is an anchor and the callee
     * is not.
     */
    private static Store.User payer(Store.User from, Store.User to) {
        return "2".equals(from.user_type) && !"2".equals(to.user_type) ? to : from;
    }

    /**
     * The earner's price a minute for the room type ("0" video, else voice); the system's when
     * the earner has set none.
     */
    private static long price(Store.User earner, String roomType) {
        boolean video = "0".equals(roomType);
        long own = Long.parseLong(video ? earner.video_coin : earner.voice_coin);
        return own > 0 ? own : Long.parseLong((String) Accounts.config().get(video ? "video_coin" : "voice_coin"));
    }

    /**
     * The data of live.create_by_call as one side (me) sees it.
     */
    private static Map<String, Object> roomData(Store store, Store.Call room, Store.User me, Store.User other) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roomId", room.roomId);
        data.put("roomType", room.roomType);
        synchronized (store) {
            data.put("relationAttention", store.follows(me.uid).contains(other.uid) ? "1" : "0");
            data.put("wx_buy", store.wxUnlocks.computeIfAbsent(me.uid, key -> new HashSet<>()).contains(other.uid) ? "1" : "0");
        }
        return data;
    }

    private static Map<String, Object> record(Backend backend, Store.User me, String otherUid, String type, String id, String time) {
        Map<String, Object> record = new LinkedHashMap<>(Store.brief(backend.store.users.get(otherUid)));
        record.put("_request_id", id);
        record.put("call_type", type);
        record.put("createTime", time);
        record.put("onlineStatus", backend.im.isOnline(otherUid) ? "1" : "0");
        int intimacy = 0;
        for (Store.Call call : backend.store.calls.values()) {
            if (call.roomId != null && (me.uid.equals(call.from) ? otherUid.equals(call.to) : me.uid.equals(call.to) && otherUid.equals(call.from))) {
                intimacy++;
            }
        }
        record.put("intimacy", String.valueOf(intimacy));
        return record;
    }

    private static Map<String, Object> pair(Store.User from, Store.User to, Map<String, Object> data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("fromUser", Store.brief(from));
        event.put("toUser", Store.brief(to));
        event.put("data", data);
        return event;
    }
}
