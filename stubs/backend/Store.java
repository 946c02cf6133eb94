package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The backend stand-in's in-memory data.
 */
class Store {

    final Map<String, User> users = new HashMap<>();
    final Map<String, String> uidByLogin = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Call> calls = new LinkedHashMap<>();
    final List<Gift> gifts = new ArrayList<>();
    final List<GiftSend> giftSends = new ArrayList<>();
    final List<Score> scores = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final Map<String, Set<String>> wxUnlocks = new HashMap<>();
    final Map<String, Set<String>> refusedRecommends = new HashMap<>();
    final List<CoinMove> coinMoves = new ArrayList<>();
    final Map<String, Set<String>> follows = new HashMap<>();
    final List<Video> videos = new ArrayList<>();
    final List<Photo> photos = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<ShareIncome> shareIncomes = new ArrayList<>();
    /** The address of the placeholder head the stand-in serves; every new account's avatar. */
    String avatarUrl = "";
    /**
     * Uploaded files by their path in the bucket.
     */
    final Map<String, byte[]> files = new HashMap<>();
    final List<Apply> applies = new ArrayList<>();
    /**
     * Customer service chats: questions to the service's account and its answers.
     */
    final List<Message> customMessages = new ArrayList<>();
    /**
     * Feedback, each from its user.
     */
    final List<Message> feedbacks = new ArrayList<>();
    final Map<String, GameRoom> gameRooms = new LinkedHashMap<>();
    /**
     * System messages, each to its user, and what sends a new one live (set by SystemMessages).
     */
    final List<SystemMessage> systemMessages = new ArrayList<>();
    java.util.function.Consumer<SystemMessage> systemMessageSent = message -> { };
    /**
     * The uids each user blocked, in the order blocked.
     */
    final Map<String, Set<String>> blacks = new HashMap<>();
    /**
     * Who opened each user's profile page: the time of each visitor's last visit, oldest first.
     */
    final Map<String, Map<String, Long>> visitors = new HashMap<>();
    /**
     * Each user's encounter list by user and region: its anchors, and until when it stands.
     */
    final Map<String, Meet> meets = new HashMap<>();
    /**
     * The device signature (device_id) and timestamp of each account's last request, by uid.
     */
    final Map<String, String[]> deviceSigns = new HashMap<>();
    private int nextUid = 10001;
    private int nextId = 1;

    synchronized String nextId() {
        return String.valueOf(nextId++);
    }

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
            user.avatar = avatarUrl;
            users.put(user.uid, user);
            uidByLogin.put(loginName, user.uid);
        } else {
            user = users.get(uid);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user;
    }

    /**
     * The uids a user follows, in the order followed.
     */
    synchronized Set<String> follows(String uid) {
        return follows.computeIfAbsent(uid, key -> new LinkedHashSet<>());
    }

    /**
     * Adds delta coins to a user's balance (a negative delta takes them) and writes the move to
     * the user's coin ledger.
     */
    synchronized void moveCoins(User user, long delta, String desc) {
        user.coin = String.valueOf(Long.parseLong(user.coin) + delta);
        CoinMove move = new CoinMove();
        move.id = nextId();
        move.uid = user.uid;
        move.coin = delta;
        move.desc = desc;
        move.time = System.currentTimeMillis() / 1000;
        coinMoves.add(move);
    }

    /**
     * Writes a system message to a user and sends it live: its text, the link's text and uri (one
     * of the app's welverex:// links, or "" for none) and the accounts the link is about (or null).
     */
    SystemMessage systemMessage(String uid, String content, String uriText, String uri, String fromUid, String toUid) {
        SystemMessage message = new SystemMessage();
        message.uid = uid;
        message.content = content;
        message.uri_text = uriText;
        message.uri = uri;
        message.from_uid = fromUid;
        message.to_uid = toUid;
        message.time = System.currentTimeMillis() / 1000;
        synchronized (this) {
            message.id = nextId();
            systemMessages.add(message);
        }
        systemMessageSent.accept(message);
        return message;
    }

    /**
     * A user as other users see it (the app's UserBaseBean).
     */
    static Map<String, Object> brief(User user) {
        Map<String, Object> brief = new LinkedHashMap<>();
        brief.put("uid", user.uid);
        brief.put("nickname", user.nickname);
        brief.put("avatar", user.avatar);
        brief.put("level", user.level);
        brief.put("is_vip", user.is_vip);
        brief.put("is_svip", user.is_svip);
        brief.put("user_type", user.user_type);
        return brief;
    }

    static class Message {
        String id;
        String from;
        String to;
        String type;
        String content;
        long time;
        boolean read;
        /**
         * What a picture or voice message carries (its file's address and size or length).
         */
        Map<String, Object> info;
        boolean burned;
    }

    static class SystemMessage {
        String id;
        String uid;
        String content;
        String uri_text;
        String uri;
        String from_uid;
        String to_uid;
        long time;
        boolean read;
    }

    static class Meet {
        List<String> uids;
        long until;
    }

    static class Video {
        String id;
        String uid;
        String image_url;
        String video_url;
        String video_time;
        String check_status = "1";
        long time;
        transient final Set<String> lovers = new LinkedHashSet<>();
        transient final List<Message> comments = new ArrayList<>();
        transient int shares;
        transient int clicks;
    }

    static class Photo {
        String id;
        String uid;
        String image_url;
        long time;
    }

    /**
     * A user's card-game live room: live between game/Room/start and close; clients are the
     * viewers in it now, winners the winning area ("1" to "3") of each round played, newest first.
     */
    static class GameRoom {
        String id;
        String anchor;
        boolean live;
        long start;
        long end;
        int viewers;
        int popularity;
        final Set<String> clients = new LinkedHashSet<>();
        final Map<String, Long> mutedUntil = new HashMap<>();
        final List<String> winners = new ArrayList<>();
    }

    static class CoinMove {
        String id;
        String uid;
        long coin;
        String desc;
        long time;
    }

    /**
     * A VIP or coin purchase; it stays unpaid unless a test marks it paid.
     */
    static class Order {
        String id;
        String uid;
        boolean vip;
        String packageId;
        boolean paid;
    }

    /**
     * What a user earned (in yuan) from a user they invited. Invites are made outside the app; the
     * stand-in makes none of its own.
     */
    static class ShareIncome {
        String id;
        String uid;
        String from;
        String commission;
        long time;
    }

    /**
     * A user waiting to be matched, in the queue of a room type and a region.
     */
    static class Apply {
        String uid;
        String roomType;
        String region;
    }

    static class Call {
        String id;
        String from;
        String to;
        String roomType;
        String roomId;
        /**
         * When it was dialled; 0 for a matched room.
         */
        long time;
        /**
         * Its room, from the first heart or the answer on: the payer's coins go to the other side
         * by the started minute at the other's price.
         */
        String payer;
        long price;
        long start;
        long end;
        int minutes;
    }

    static class Gift {
        String id;
        String name;
        String icon;
        int color;
        long coin;
    }

    static class GiftSend {
        String id;
        String from;
        String to;
        String roomId;
        Gift gift;
        int num;
        long time;
    }

    static class Score {
        String roomId;
        String from;
        String to;
        int score;
        String content;
    }

    static class Complaint {
        String from;
        String to;
        String roomId;
        String reason;
        String content;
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
        String is_svip = "0";
        String level = "1";
        String coin = "0";
        String work_status = "1";
        String wx = "";
        String wx_status = "0";
        String wx_coin = "0";
        String video_coin = "0";
        String voice_coin = "0";
        String age = "";
        String birthday = "";
        String constellation = "";
        String province = "";
        String city = "";
        String profession = "";
        String hobby = "";
        String page_cover = "";
        String text_signature = "";
        String voice_signature = "";
        String voice_signature_time = "0";
        String handheld_photo = "";
        String recharge_total = "0.00";
        transient long vip_expire;
        transient String ap = "";
    }
}
