package backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A user's data: User.Info/getInfo (anyone's, by to_uid, with the caller's relation to it) and
 * User.Info/update (the caller's, answered with the data as updated; a birthday sets the age);
 * follows: User.Attention/add and del.
 */
class Users {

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
            return data;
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
            }
            return backend.gson.fromJson(backend.gson.toJson(me), Map.class);
        });
    }

    /**
     * A woman's account (the app's anchors) must complete its profile (PerfectInformation) before
     * it is let in: until then this answers 1007.
     */
    static void checkProfile(Store.User user) throws Backend.ApiError {
        if ("2".equals(user.sex) && (user.phone.isEmpty() || user.avatar.isEmpty() || user.birthday.isEmpty()
                || user.handheld_photo.isEmpty())) {
            throw new Backend.ApiError(1007, "请先完善资料");
        }
    }
}
