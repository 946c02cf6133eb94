package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gifts in a call room: Room.Gift/lists (the service's gift catalogue, each gift with a picture the
 * service serves: a plain square of the gift's colour), send (the sender's coins go to the
 * receiver, who gets gift.send; one sent outside a room is a private chat's, and goes into the chat
 * as a message) and receive (the gifts a user received, newest first).
 */
class Gifts {

    static void register(final Backend backend) {
        final Store store = backend.store;
        String[] names = {"玫瑰", "棒棒糖", "香水", "钻戒", "跑车"};
        long[] coins = {10, 20, 50, 200, 500};
        int[] colors = {0xFFE53935, 0xFFF06292, 0xFF8E24AA, 0xFF29B6F6, 0xFFFFA000};
        synchronized (store) {
            for (int i = 0; i < names.length; i++) {
                Store.Gift gift = new Store.Gift();
                gift.id = store.nextId();
                gift.name = names[i];
                gift.coin = coins[i];
                gift.color = colors[i];
                gift.icon = backend.baseUrl() + "/gift/" + gift.id + ".png";
                store.gifts.add(gift);
            }
        }

        backend.on("api/Room.Gift/lists", request -> {
            request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Gift gift : store.gifts) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("_request_id", gift.id);
                    item.put("name", gift.name);
                    item.put("icon", gift.icon);
                    item.put("coin", String.valueOf(gift.coin));
                    list.add(item);
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/Room.Gift/send", request -> {
            Store.User me = request.user();
            Store.User to = store.users.get(request.param("to_uid"));
            if (to == null || to == me) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            Store.GiftSend send = new Store.GiftSend();
            send.num = Integer.parseInt(request.param("num", "1"));
            synchronized (store) {
                for (Store.Gift gift : store.gifts) {
                    if (gift.id.equals(request.param("gift_id"))) {
                        send.gift = gift;
                    }
                }
                if (send.gift == null || send.num < 1) {
                    throw new Backend.ApiError(1001, "礼物不存在");
                }
                long cost = send.gift.coin * send.num;
                if (Long.parseLong(me.coin) < cost) {
                    throw new Backend.ApiError(1004, "金币不足");
                }
                store.moveCoins(me, -cost, "送出礼物 " + send.gift.name);
                store.moveCoins(to, cost, "收到礼物 " + send.gift.name);
                send.id = store.nextId();
                send.from = me.uid;
                send.to = to.uid;
                send.roomId = request.param("room_id", "");
                send.time = System.currentTimeMillis() / 1000;
                store.giftSends.add(send);
            }
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("name", send.gift.name);
            gift.put("icon", send.gift.icon);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("fromUser", Store.brief(me));
            event.put("data", gift);
            backend.im.push(to.uid, "gift.send", event);
            if (send.roomId.isEmpty()) {
                Messages.add(backend, me, to, "gift", "[礼物]", gift);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("coin", me.coin);
            return data;
        });

        backend.on("api/Room.Gift/receive", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.GiftSend send : store.giftSends) {
                    if (me.uid.equals(send.to)) {
                        Map<String, Object> item = new LinkedHashMap<>(Store.brief(store.users.get(send.from)));
                        item.put("_request_id", send.id);
                        item.put("name", send.gift.name);
                        item.put("icon", send.gift.icon);
                        item.put("num", String.valueOf(send.num));
                        item.put("create_at", String.valueOf(send.time));
                        list.add(item);
                    }
                }
            }
            Collections.reverse(list);
            return Messages.page(list, request);
        });
    }

    /**
     * The picture at a path, if it is a gift's.
     */
    static byte[] icon(Store store, String path) throws IOException {
        synchronized (store) {
            for (Store.Gift gift : store.gifts) {
                if (path.equals("/gift/" + gift.id + ".png")) {
                    return Pages.square(gift.color);
                }
            }
        }
        return null;
    }
}
