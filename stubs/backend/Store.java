package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory data.
 */
class Store {

    final Map<String, User> users = new HashMap<>();
    final Map<String, String> uidByLogin = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private int nextUid = 10001;

    synchronized User session(String uid, String token) {
        User user = uid == null ? null : users.get(uid);
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    /**
     * The account behind a login name (a phone number, or a platform and its openid); a new one
     * is made the first time. Either way it gets a fresh token.
     */
    synchronized User login(String loginName) {
        String uid = uidByLogin.get(loginName);
        User user;
        if (uid == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.nickname = "用户" + user.uid;
            users.put(user.uid, user);
            uidByLogin.put(loginName, user.uid);
        } else {
            user = users.get(uid);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user;
    }

    static class User {
        String uid;
        transient String token;
        String nickname;
        String avatar = "";
        String sex = "0";
        String phone = "";
        String user_type = "1";
        String anchor_type = "";
        String is_vip = "0";
        String coin = "0";
        String work_status = "1";
        String wx = "";
        String wx_status = "0";
        String wx_coin = "0";
        String video_coin = "0";
        String voice_coin = "0";
    }
}
