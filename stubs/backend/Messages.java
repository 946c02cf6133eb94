package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Private messages between users: User.Message/send (text, picture, picture to burn after reading,
 * voice), lists (the conversation list, with the count of unread system messages), history (newest
 * first) and burn. A message sent goes to its receiver as message.send; a burned picture's sender
 * gets message.burn.
 */
class Messages {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/User.Message/send", request -> {
            Store.User from = request.user();
            Store.User to = store.users.get(request.param("to_uid"));
            if (to == null) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            String type = request.param("type", "text");
            String content = request.param("content");
            Map<String, Object> info = null;
            if ("image".equals(type) || "burn_image".equals(type)) {
                info = new LinkedHashMap<>();
                info.put("image_url", content);
                info.put("image_width", request.param("image_width", "0"));
                info.put("image_height", request.param("image_height", "0"));
                content = "image".equals(type) ? "[图片]" : "[阅后即焚图片]";
            } else if ("voice".equals(type)) {
                info = new LinkedHashMap<>();
                info.put("voice_url", content);
                info.put("voice_time", request.param("voice_time", "0"));
                content = "[语音]";
            }
            return add(backend, from, to, type, content, info);
        });

        backend.on("api/User.Message/burn", request -> {
            Store.User me = request.user();
            Store.Message message = null;
            synchronized (store) {
                for (Store.Message stored : store.messages) {
                    if (stored.id.equals(request.param("msg_id")) && me.uid.equals(stored.to) && "burn_image".equals(stored.type)) {
                        message = stored;
                    }
                }
                if (message == null || message.burned) {
                    throw new Backend.ApiError(1001, "图片已焚毁");
                }
                message.burned = true;
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("msg_id", message.id);
            backend.im.push(message.from, "message.burn", event);
            Map<String, Object> item = item(store, message);
            Map<String, Object> info = new LinkedHashMap<>(message.info);
            info.put("status", "1");
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) item.get("data");
            data.put("info", info);
            return item;
        });

        backend.on("api/User.Message/lists", request -> {
            Store.User me = request.user();
            Map<String, Map<String, Object>> talks = new LinkedHashMap<>();
            synchronized (store) {
                for (Store.Message message : store.messages) {
                    if (!me.uid.equals(message.from) && !me.uid.equals(message.to)) {
                        continue;
                    }
                    Store.User other = store.users.get(me.uid.equals(message.from) ? message.to : message.from);
                    Map<String, Object> talk = talks.remove(other.uid);
                    if (talk == null) {
                        talk = new LinkedHashMap<>(Store.brief(other));
                        talk.put("msg_count", "0");
                    }
                    talk.put("last_msg", message.content);
                    talk.put("update_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.time * 1000)));
                    talk.put("_request_id", message.id);
                    if (me.uid.equals(message.to) && !message.read) {
                        talk.put("msg_count", String.valueOf(Integer.parseInt((String) talk.get("msg_count")) + 1));
                    }
                    talks.put(other.uid, talk);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>(talks.values());
            java.util.Collections.reverse(list);
            Map<String, Object> data = page(list, request);
            data.put("sys_msg_count", SystemMessages.unread(store, me.uid));
            return data;
        });

        backend.on("api/User.Message/history", request -> {
            Store.User me = request.user();
            String other = request.param("to_uid");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Message message : store.messages) {
                    boolean mine = me.uid.equals(message.from) && other.equals(message.to);
                    if (!mine && !(other.equals(message.from) && me.uid.equals(message.to))) {
                        continue;
                    }
                    if (!mine) {
                        message.read = true;
                    }
                    list.add(0, item(store, message));
                }
            }
            return page(list, request);
        });
    }

    /**
     * Stores a message and hands it to its receiver as message.send: over the IM socket, or as a
     * push when the receiver is not on it. Returns the message as the chat shows it.
     */
    static Map<String, Object> add(Backend backend, Store.User from, Store.User to, String type, String content, Map<String, Object> info) {
        Store.Message message = new Store.Message();
        message.id = backend.store.nextId();
        message.from = from.uid;
        message.to = to.uid;
        message.type = type;
        message.content = content;
        message.info = info;
        message.time = System.currentTimeMillis() / 1000;
        synchronized (backend.store) {
            backend.store.messages.add(message);
        }
        Map<String, Object> item = item(backend.store, message);
        if (backend.im.isOnline(to.uid)) {
            backend.im.push(to.uid, "message.send", item);
        } else {
            Push.send(backend, to, from.nickname, content, "message.send", item);
        }
        return item;
    }

    /**
     * A message as the chat shows it (the app's MyCustomeChatBean). A picture to burn after
     * reading shows only whether it is burned: its receiver sees it once, in the burn reply.
     */
    static Map<String, Object> item(Store store, Store.Message message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", message.type);
        data.put("create_at", String.valueOf(message.time));
        data.put("msg", message.content);
        if ("burn_image".equals(message.type)) {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", message.burned ? "1" : "0");
            data.put("info", status);
        } else if (message.info != null) {
            data.put("info", message.info);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_request_id", message.id);
        item.put("fromUser", Store.brief(store.users.get(message.from)));
        item.put("data", data);
        return item;
    }

    /**
     * One page of a list by the app's paging: rows after the one whose _request_id is given
     * ("0" for the first page), at most _rows of them.
     */
    static Map<String, Object> page(List<Map<String, Object>> all, Backend.Request request) {
        String after = request.param("_request_id", "0");
        int rows = Integer.parseInt(request.param("_rows", "20"));
        int start = 0;
        if (!"0".equals(after)) {
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(all.get(i).get("_request_id"))) {
                    start = i + 1;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(all.subList(start, Math.min(all.size(), start + rows))));
        return data;
    }
}
