package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Customer service and feedback: System.Custom/lists and send (the caller's conversation with the
 * service's own account, which answers each question on the IM socket as message_send_custom_faq),
 * and System.Feedback/add.
 */
class Service {

    private static final Timer agent = new Timer("customer service", true);

    static void register(final Backend backend) {
        final Store store = backend.store;
        final Store.User service = store.login("customer service");
        service.token = null;
        service.nickname = "客服";

        backend.on("api/System.Custom/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Message message : store.customMessages) {
                    if (me.uid.equals(message.from) || me.uid.equals(message.to)) {
                        list.add(item(store, message));
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return data;
        });

        backend.on("api/System.Custom/send", request -> {
            final Store.User me = request.user();
            final Store.Message question = add(store, store.customMessages, me.uid, service.uid, request.param("msg"));
            // The service answers a moment later, as an agent would, after the question's own reply.
            agent.schedule(new TimerTask() {
                @Override
                public void run() {
                    Store.Message answer = add(store, store.customMessages, service.uid, me.uid,
                            "您好，已收到您的问题「" + question.content + "」，客服会尽快为您处理。");
                    backend.im.push(me.uid, "message_send_custom_faq", item(store, answer));
                }
            }, 500);
            return item(store, question);
        });

        backend.on("api/System.Feedback/add", request -> {
            Store.User me = request.user();
            add(store, store.feedbacks, me.uid, null, request.param("content"));
            return null;
        });
    }

    private static Store.Message add(Store store, List<Store.Message> messages, String from, String to, String content) {
        Store.Message message = new Store.Message();
        message.id = store.nextId();
        message.from = from;
        message.to = to;
        message.type = "text";
        message.content = content;
        message.time = System.currentTimeMillis() / 1000;
        synchronized (store) {
            messages.add(message);
        }
        return message;
    }

    /**
     * A message as the customer service chat shows it (the app's CustomeChatBean).
     */
    private static Map<String, Object> item(Store store, Store.Message message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("create_at", String.valueOf(message.time));
        data.put("msg", message.content);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fromUser", Store.brief(store.users.get(message.from)));
        item.put("toUser", Store.brief(store.users.get(message.to)));
        item.put("data", data);
        return item;
    }
}
