package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The match tab and matching: Room.Live/applyMatch, matchRank, cancelMatch and matchCount, and
 * what the tab shows: Home.Avatar/lists (the avatar walls), Home.avatar/tips and Home.notice/lists.
 * Applicants wait in a queue per room type and region (overseas_anchors); women match free, men
 * need one minute's worth of coins at the config's price (the VIP price for VIPs). A moment after
 * an apply, a man and a woman waiting in the same queue are paired: the pair gets a room, both get
 * live.create and everyone online gets match.count.
 */
class Match {

    private static final ScheduledExecutorService matcher = Executors.newSingleThreadScheduledExecutor();

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/Room.Live/applyMatch", request -> {
            Store.User me = request.user();
            String region = request.param("overseas_anchors", "0");
            if (!isWoman(me)) {
                Map<String, Object> config = Accounts.config();
                String key = "1".equals(region) ? "overseas_video_coin" : "video_coin";
                long price = Long.parseLong((String) config.get(key));
                long vipPrice = Long.parseLong((String) config.get(key + "_vip"));
                long coins = Long.parseLong(me.coin);
                boolean vip = "1".equals(me.is_vip);
                if (!vip && coins < price && coins >= vipPrice) {
                    throw new Backend.ApiError(1010, "开通会员后匹配只需" + vipPrice + "金币/分钟");
                }
                if (coins < (vip ? vipPrice : price)) {
                    throw new Backend.ApiError(1004, "金币不足");
                }
            }
            synchronized (store) {
                Store.Apply apply = apply(store, me.uid);
                if (apply == null) {
                    apply = new Store.Apply();
                    apply.uid = me.uid;
                    store.applies.add(apply);
                }
                apply.roomType = request.param("room_type", "0");
                apply.region = region;
            }
            matcher.schedule(() -> pair(backend), 1, TimeUnit.SECONDS);
            pushCount(backend);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("can_cancel", isWoman(me) ? "0" : "1");
            return data;
        });

        backend.on("api/room.Live/cancelMatch", request -> {
            Store.User me = request.user();
            synchronized (store) {
                store.applies.remove(apply(store, me.uid));
            }
            pushCount(backend);
            return null;
        });

        backend.on("api/Room.Live/matchRank", request -> {
            Store.User me = request.user();
            int rank = -1;
            synchronized (store) {
                Store.Apply mine = apply(store, me.uid);
                if (mine != null) {
                    rank = 0;
                    for (Store.Apply apply : store.applies.subList(0, store.applies.indexOf(mine) + 1)) {
                        if (sameQueue(mine, apply) && isWoman(store.users.get(apply.uid)) == isWoman(me)) {
                            rank++;
                        }
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("match_rank", String.valueOf(rank));
            return data;
        });

        backend.on("api/Room.Live/matchCount", request -> {
            request.user();
            return count(store, request.param("room_type", "0"));
        });

        backend.on("api/Home.Avatar/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.User user : waitingOthers(store, me, request.param("type", "0"))) {
                Map<String, Object> item = Store.brief(user);
                item.put("_request_id", user.uid);
                list.add(item);
            }
            return Messages.page(list, request);
        });

        backend.on("api/Home.avatar/tips", request -> {
            List<String> tips = new ArrayList<>();
            for (Store.User user : waitingOthers(store, request.user(), null)) {
                if (!user.text_signature.isEmpty()) {
                    tips.add(user.text_signature);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("tips", tips);
            return data;
        });

        backend.on("api/Home.notice/lists", request -> {
            Users.checkProfile(request.user());
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Call call : store.calls.values()) {
                    if (call.roomId != null && "0".equals(request.param("cate", "0"))) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("content", store.users.get(call.from).nickname + " 与 " + store.users.get(call.to).nickname
                                + ("1".equals(call.roomType) ? " 语音" : " 视频") + "连线成功");
                        item.put("_request_id", call.id);
                        list.add(item);
                    }
                }
            }
            Collections.reverse(list);
            Map<String, Object> data = Messages.page(list, request);
            data.put("can_off", "1");
            return data;
        });
    }

    /**
     * Pairs the waiting men and women of each queue, first come first, makes each pair a room and
     * tells both.
     */
    private static void pair(Backend backend) {
        Store store = backend.store;
        List<Store.Call> made = new ArrayList<>();
        synchronized (store) {
            List<Store.Apply> waiting = new ArrayList<>(store.applies);
            for (Store.Apply man : waiting) {
                for (Store.Apply woman : waiting) {
                    if (isWoman(store.users.get(man.uid)) || !isWoman(store.users.get(woman.uid)) || !sameQueue(man, woman)
                            || !store.applies.contains(man) || !store.applies.contains(woman)) {
                        continue;
                    }
                    Store.Call call = new Store.Call();
                    call.id = store.nextId();
                    call.from = man.uid;
                    call.to = woman.uid;
                    call.roomType = man.roomType;
                    call.roomId = store.nextId();
                    store.calls.put(call.id, call);
                    store.applies.remove(man);
                    store.applies.remove(woman);
                    made.add(call);
                }
            }
        }
        for (Store.Call call : made) {
            Store.User from = store.users.get(call.from);
            Store.User to = store.users.get(call.to);
            backend.im.push(from.uid, "live.create", created(store, call, from, to, from));
            backend.im.push(to.uid, "live.create", created(store, call, from, to, to));
        }
        if (!made.isEmpty()) {
            pushCount(backend);
        }
    }

    /**
     * The live.create event of a matched room as one side gets it: the man is fromUser, the woman
     * toUser, and relationAttention tells whether this side follows the other.
     */
    private static Map<String, Object> created(Store store, Store.Call call, Store.User from, Store.User to, Store.User me) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roomId", call.roomId);
        data.put("roomType", call.roomType);
        data.put("relationAttention", store.follows(me.uid).contains((me == from ? to : from).uid) ? "1" : "0");
        data.put("wx_buy", "0");
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("fromUser", Store.brief(from));
        event.put("toUser", Store.brief(to));
        event.put("data", data);
        return event;
    }

    private static void pushCount(Backend backend) {
        backend.im.pushAll("match.count", count(backend.store, "0"));
    }

    private static Map<String, Object> count(Store store, String roomType) {
        int count = 0;
        synchronized (store) {
            for (Store.Apply apply : store.applies) {
                if (roomType.equals(apply.roomType)) {
                    count++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("match_num", String.valueOf(count));
        return data;
    }

    /**
     * The applicants of the other sex than the given user waiting in a region (or any), first
     * come first.
     */
    private static List<Store.User> waitingOthers(Store store, Store.User me, String region) {
        List<Store.User> users = new ArrayList<>();
        synchronized (store) {
            for (Store.Apply apply : store.applies) {
                Store.User user = store.users.get(apply.uid);
                if (isWoman(user) != isWoman(me) && (region == null || region.equals(apply.region))) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    private static Store.Apply apply(Store store, String uid) {
        synchronized (store) {
            for (Store.Apply apply : store.applies) {
                if (apply.uid.equals(uid)) {
                    return apply;
                }
            }
            return null;
        }
    }

    private static boolean sameQueue(Store.Apply a, Store.Apply b) {
        return a.roomType.equals(b.roomType) && a.region.equals(b.region);
    }

    private static boolean isWoman(Store.User user) {
        return "2".equals(user.sex);
    }
}
