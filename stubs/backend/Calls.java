package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls between two users: Room.Live/call, agree, refuse and cancel. Both sides get live.call;
 * an answered call opens a room (live.create_by_call to both) and is broadcast to everyone online
 * (channel.broadcast).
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
            synchronized (store) {
                store.calls.put(call.id, call);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("roomType", call.roomType);
            data.put("callId", call.id);
            data.put("applyWait", "30");
            data.put("coin", "0".equals(call.roomType) ? to.video_coin : to.voice_coin);
            data.put("anchor_uid", to.uid);
            data.put("user_uid", from.uid);
            Map<String, Object> event = pair(from, to, data);
            backend.im.push(from.uid, "live.call", event);
            backend.im.push(to.uid, "live.call", event);
            return event;
        });

        backend.on("api/Room.Live/agree", request -> {
            Store.Call call = call(store, request);
            call.roomId = store.nextId();
            Store.User from = store.users.get(call.from);
            Store.User to = store.users.get(call.to);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("roomId", call.roomId);
            data.put("relationAttention", "0");
            backend.im.push(from.uid, "live.create_by_call", pair(from, to, data));
            backend.im.push(to.uid, "live.create_by_call", pair(to, from, data));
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

    private static Map<String, Object> pair(Store.User from, Store.User to, Map<String, Object> data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("fromUser", Store.brief(from));
        event.put("toUser", Store.brief(to));
        event.put("data", data);
        return event;
    }
}
