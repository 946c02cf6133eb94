package backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user's data: User.Info/getInfo (anyone's, by to_uid, with the caller's relation to it, and
 * whether it is online and busy in a call; a look at another's records a visit) and
 * User.Info/update (the caller's, answered with the data as updated; a birthday sets the age);
 * follows: User.Attention/add, del and lists; the black list: User.Black/add, del and lists;
 * finding accounts: User.Info/search, recommendList (anchors, the most followed first),
 * user.Visitor/meet (a batch of anchors at home or abroad, the newest first, which a non-VIP user
 * of type 1 may change for free once it has stood its time); User.Visitor/lists (who opened my page).
 */
class Users {

    /**
     * How long a non-VIP's encounter list stands before it may be changed for free, in seconds.
     */
    private static final long MEET_INTERVAL = 30 * 60;

    /**
     * The fields of the caller's data that update takes as they are sent.
     */
    private static final List<String> EDITABLE = Arrays.asList("nickname", "avatar", "sex", "birthday", "province",
            "city", "profession", "hobby", "page_cover", "text_signature", "voice_signature", "voice_signature_time",
            "handheld_photo");

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/User.Info/getInfo", request -> {
            Store.User me = request.user();
            Store.User user = store.users.get(request.param("to_uid", me.uid));
            if (user == null) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = backend.gson.fromJson(backend.gson.toJson(user), Map.class);
            data.put("relation_attention", store.follows(me.uid).contains(user.uid) ? "1" : "0");
            Profile.info(store, user, data);
            data.put("online_status", backend.im.isOnline(user.uid) ? "1" : "0");
            synchronized (store) {
                data.put("work_status", "0");
                for (Store.Call call : store.calls.values()) {
                    if ((user.uid.equals(call.from) || user.uid.equals(call.to)) && call.start != 0 && call.end == 0) {
                        data.put("work_status", "1");
                    }
                }
                data.put("relation_black", blacks(store, me.uid).contains(user.uid) ? "1" : "0");
                boolean bought = store.wxUnlocks.getOrDefault(me.uid, Collections.emptySet()).contains(user.uid);
                data.put("wx_buy", bought ? "1" : "0");
                if (user != me) {
                    if (!bought) {
                        data.put("wx", "");
                    }
                    Map<String, Long> visits = store.visitors.computeIfAbsent(user.uid, key -> new LinkedHashMap<>());
                    visits.remove(me.uid);
                    visits.put(me.uid, System.currentTimeMillis() / 1000);
                }
            }
            return data;
        });

        backend.on("api/User.Info/search", request -> {
            Store.User me = request.user();
            String keywords = request.param("keywords");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.User user : byUid(store)) {
                    if (user != me && (user.uid.equals(keywords) || user.nickname.contains(keywords))) {
                        list.add(row(user));
                    }
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Info/recommendList", request -> {
            Store.User me = request.user();
            final Map<String, Integer> fans = new HashMap<>();
            List<Store.User> anchors = new ArrayList<>();
            synchronized (store) {
                for (Set<String> followed : store.follows.values()) {
                    for (String uid : followed) {
                        fans.merge(uid, 1, Integer::sum);
                    }
                }
                for (Store.User user : byUid(store)) {
                    if (user != me && "2".equals(user.user_type)) {
                        anchors.add(user);
                    }
                }
            }
            anchors.sort(Comparator.comparing(user -> -fans.getOrDefault(user.uid, 0)));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.User anchor : anchors) {
                list.add(row(anchor));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return data;
        });

        backend.on("api/user.Visitor/meet", request -> {
            Store.User me = request.user();
            String region = request.param("overseas_anchors", "0");
            // Only a user of type 1 who is not a VIP waits for a change, as the app's button does.
            boolean free = "1".equals(me.is_vip) || !"1".equals(me.user_type);
            long now = System.currentTimeMillis() / 1000;
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (store) {
                Store.Meet meet = store.meets.get(me.uid + "/" + region);
                if (meet == null || free || now >= meet.until) {
                    List<String> anchors = new ArrayList<>();
                    for (Store.User user : byUid(store)) {
                        if (user != me && "2".equals(user.user_type) && region.equals(isOverseas(user) ? "1" : "0")) {
                            anchors.add(0, user.uid);
                        }
                    }
                    // The newest first; a change goes on after the last batch's end.
                    int start = meet == null || meet.uids.isEmpty() ? 0 : anchors.indexOf(meet.uids.get(meet.uids.size() - 1)) + 1;
                    meet = new Store.Meet();
                    meet.uids = new ArrayList<>();
                    for (int i = 0; i < Math.min(anchors.size(), Integer.parseInt(request.param("_rows", "10"))); i++) {
                        meet.uids.add(anchors.get((start + i) % anchors.size()));
                    }
                    meet.until = free ? now : now + MEET_INTERVAL;
                    store.meets.put(me.uid + "/" + region, meet);
                }
                for (String uid : meet.uids) {
                    list.add(row(store.users.get(uid)));
                }
                data.put("meetTime", String.valueOf(meet.until - now));
            }
            data.put("list", list);
            return data;
        });

        backend.on("api/User.Visitor/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (String uid : store.visitors.getOrDefault(me.uid, Collections.emptyMap()).keySet()) {
                    list.add(0, row(store.users.get(uid)));
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Attention/add", request -> {
            Store.User me = request.user();
            String to = request.param("to_uid");
            if (!store.users.containsKey(to) || to.equals(me.uid)) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            boolean added;
            synchronized (store) {
                added = store.follows(me.uid).add(to);
            }
            if (added) {
                store.systemMessage(to, me.nickname + " 关注了你", "查看TA的主页", "welverex://attention", me.uid, null);
            }
            return null;
        });

        backend.on("api/User.Attention/del", request -> {
            Store.User me = request.user();
            synchronized (store) {
                store.follows(me.uid).remove(request.param("to_uid"));
            }
            return null;
        });

        backend.on("api/User.Attention/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (String uid : store.follows(me.uid)) {
                    list.add(0, row(store.users.get(uid)));
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Black/add", request -> {
            Store.User me = request.user();
            String to = request.param("to_uid");
            if (!store.users.containsKey(to) || to.equals(me.uid)) {
                throw new Backend.ApiError(1003, "用户不存在");
            }
            synchronized (store) {
                blacks(store, me.uid).add(to);
            }
            return null;
        });

        backend.on("api/User.Black/del", request -> {
            Store.User me = request.user();
            synchronized (store) {
                blacks(store, me.uid).remove(request.param("to_uid"));
            }
            return null;
        });

        backend.on("api/User.Black/lists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (String uid : blacks(store, me.uid)) {
                    list.add(0, row(store.users.get(uid)));
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Info/update", request -> {
            Store.User me = request.user();
            synchronized (store) {
                for (String field : EDITABLE) {
                    String value = request.params.get(field);
                    if (value != null) {
                        try {
                            Store.User.class.getDeclaredField(field).set(me, value);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                if (request.params.get("birthday") != null) {
                    String[] ymd = me.birthday.split("-");
                    LocalDate born = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                    me.age = String.valueOf(Period.between(born, LocalDate.now()).getYears());
                }
                if ("2".equals(me.sex) && complete(me)) {
                    // Her verification passes at once: she is an anchor.
                    me.user_type = "2";
                }
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = backend.gson.fromJson(backend.gson.toJson(me), Map.class);
            Profile.info(store, me, data);
            return data;
        });
    }

    /**
     * An account in a list of accounts: its brief with its uid as the row's id and paging id, and
     * its city.
     */
    private static Map<String, Object> row(Store.User user) {
        Map<String, Object> row = Store.brief(user);
        row.put("id", user.uid);
        row.put("_request_id", user.uid);
        row.put("city", user.city);
        return row;
    }

    private static List<Store.User> byUid(Store store) {
        List<Store.User> users = new ArrayList<>(store.users.values());
        users.sort(Comparator.comparing(user -> Integer.valueOf(user.uid)));
        return users;
    }

    private static Set<String> blacks(Store store, String uid) {
        return store.blacks.computeIfAbsent(uid, key -> new LinkedHashSet<>());
    }

    /**
     * An account is abroad when its phone number is not a mainland China one (11 digits from 1,
     * with or without +86).
     */
    private static boolean isOverseas(Store.User user) {
        return !user.phone.isEmpty() && !user.phone.matches("(\\+?86)?1\\d{10}");
    }

    /**
     * A woman's account (the app's anchors) must complete its profile (PerfectInformation) before
     * it is let in: until then the match tab's notices, which the main screen asks for first,
     * answer 1007.
     */
    static void checkProfile(Store.User user) throws Backend.ApiError {
        if ("2".equals(user.sex) && !complete(user)) {
            throw new Backend.ApiError(1007, "请先完善资料");
        }
    }

    private static boolean complete(Store.User user) {
        return !(user.phone.isEmpty() || user.avatar.isEmpty() || user.birthday.isEmpty() || user.handheld_photo.isEmpty());
    }
}
