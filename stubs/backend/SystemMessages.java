package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * System messages: System.Msg/lists (the caller's, newest first). Each one the service writes
 * (Store.systemMessage) also goes to its user live on the IM socket as system.msg, or as a push when
 * the user is not on it. Each stays unread until the user's message.systemMsgRead.
 */
class SystemMessages {

    static void register(final Backend backend) {
        final Store store = backend.store;
        store.systemMessageSent = message -> {
            Store.User from = message.from_uid == null ? null : store.users.get(message.from_uid);
            Map<String, Object> fromUser = new LinkedHashMap<>();
            fromUser.put("uid", "0");
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("fromUser", from == null ? fromUser : Store.brief(from));
            event.put("data", item(message));
            if (backend.im.isOnline(message.uid)) {
                backend.im.push(message.uid, "system.msg", event);
            } else {
                Push.send(backend, store.users.get(message.uid), "系统消息", message.content, "system.msg", event);
            }
        };

        backend.on("api/System.Msg/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.SystemMessage message : store.systemMessages) {
                    if (me.uid.equals(message.uid)) {
                        list.add(0, item(message));
                    }
                }
            }
            return Messages.page(list, request);
        });
    }

    /**
     * Marks read every system message of the user (the IM socket's message.systemMsgRead).
     */
    static void readAll(Store store, String uid) {
        synchronized (store) {
            for (Store.SystemMessage message : store.systemMessages) {
                if (uid.equals(message.uid)) {
                    message.read = true;
                }
            }
        }
    }

    /**
     * How many of the user's system messages are unread; User.Message/lists tells it.
     */
    static int unread(Store store, String uid) {
        int count = 0;
        synchronized (store) {
            for (Store.SystemMessage message : store.systemMessages) {
                if (uid.equals(message.uid) && !message.read) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A message as the app reads it (SystemMessageDetailBean).
     */
    private static Map<String, Object> item(Store.SystemMessage message) {
        Map<String, Object> uriData = new LinkedHashMap<>();
        uriData.put("from_uid", message.from_uid);
        uriData.put("to_uid", message.to_uid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_request_id", message.id);
        item.put("id", message.id);
        item.put("content", message.content);
        item.put("uri_text", message.uri_text);
        item.put("uri", message.uri);
        item.put("uri_data", uriData);
        item.put("create_at", String.valueOf(message.time));
        return item;
    }
}
