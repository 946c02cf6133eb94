package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Private messages between users: User.Message/send, lists (the conversation list) and history.
 * A message sent is pushed to its receiver on the IM socket as message.send.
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
            Store.Message message = new Store.Message();
            message.id = store.nextId();
            message.from = from.uid;
            message.to = to.uid;
            message.type = request.param("type", "text");
            message.content = request.param("content");
            message.time = System.currentTimeMillis() / 1000;
            synchronized (store) {
                store.messages.add(message);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("type", message.type);
            data.put("msg", message.content);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("fromUser", Store.brief(from));
            event.put("data", data);
            backend.im.push(to.uid, "message.send", event);
            return null;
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
            return page(list, request);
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
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("create_at", String.valueOf(message.time));
                    data.put("msg", message.content);
                    data.put("type", message.type);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("fromUser", Store.brief(store.users.get(message.from)));
                    item.put("data", data);
                    item.put("_request_id", message.id);
                    list.add(item);
                }
            }
            return page(list, request);
        });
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
