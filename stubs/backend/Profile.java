package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My profile: the photo album (User.Album/lists, add, del), my WeChat number (User.Wx/add, kept
 * pending review, which a system message tells; Backend.reviewWx passes or refuses it), my call prices (User.Anchor/setPrice) and what
 * getInfo tells of a user's photos, videos, voice signature and reviews.
 */
class Profile {

    /**
     * The fields a change of which would go to review; the stand-in has no reviewer and passes
     * each change at once.
     */
    private static final List<String> AUDITED = Arrays.asList("nickname", "avatar", "page_cover", "text_signature");

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/User.Album/lists", request -> {
            Store.User me = request.user();
            String uid = request.param("to_uid", me.uid);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Photo photo : store.photos) {
                    if (photo.uid.equals(uid)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("_request_id", photo.id);
                        item.put("id", photo.id);
                        item.put("image_url", photo.image_url);
                        item.put("album_status", viewable(me, uid));
                        list.add(item);
                    }
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Album/add", request -> {
            Store.Photo photo = new Store.Photo();
            photo.uid = request.user().uid;
            photo.image_url = request.param("image_url");
            photo.time = System.currentTimeMillis() / 1000;
            photo.id = store.nextId();
            synchronized (store) {
                store.photos.add(photo);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", photo.id);
            return data;
        });

        backend.on("api/User.Album/del", request -> {
            Store.User me = request.user();
            List<String> ids = Arrays.asList(request.param("id").split(","));
            synchronized (store) {
                store.photos.removeIf(photo -> photo.uid.equals(me.uid) && ids.contains(photo.id));
            }
            return null;
        });

        backend.on("api/User.Wx/add", request -> {
            Store.User me = request.user();
            synchronized (store) {
                me.wx = request.param("wx");
                me.wx_status = "1";
            }
            store.systemMessage(me.uid, "你提交的微信号 " + me.wx + " 正在审核", "", "", null, null);
            return null;
        });

        backend.on("api/User.Anchor/setPrice", request -> {
            Store.User me = request.user();
            boolean video = "0".equals(request.param("type", "0"));
            String[] range = ((String) Accounts.config().get(video ? "call_video_range" : "call_voice_range")).split("-");
            long coin = Long.parseLong(request.param("coin"));
            if (coin < Long.parseLong(range[0]) || coin > Long.parseLong(range[1])) {
                throw new Backend.ApiError(1001, "报价超出范围");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            synchronized (store) {
                if (video) {
                    me.video_coin = String.valueOf(coin);
                    data.put("video_coin", me.video_coin);
                } else {
                    me.voice_coin = String.valueOf(coin);
                    data.put("voice_coin", me.voice_coin);
                }
            }
            return data;
        });
    }

    /**
     * "1" when the caller may open a photo or video of uid's: it is the caller's own, or the
     * caller is a VIP.
     */
    static String viewable(Store.User me, String uid) {
        return me.uid.equals(uid) || "1".equals(me.is_vip) ? "1" : "0";
    }

    /**
     * Adds to a user's data the counts of its photos and videos, whether it has a voice signature
     * ("2", passed) or not ("0"), and the review of each audited field ("0" passed, "" not set).
     */
    static void info(Store store, Store.User user, Map<String, Object> data) {
        int photos = 0;
        int videos = 0;
        synchronized (store) {
            for (Store.Photo photo : store.photos) {
                photos += photo.uid.equals(user.uid) ? 1 : 0;
            }
            for (Store.Video video : store.videos) {
                videos += video.uid.equals(user.uid) ? 1 : 0;
            }
        }
        data.put("album_count", String.valueOf(photos));
        data.put("video_count", String.valueOf(videos));
        data.put("voice_signature_status", user.voice_signature.isEmpty() ? "0" : "2");
        for (String field : AUDITED) {
            data.put("audit_" + field, ((String) data.get(field)).isEmpty() ? "" : "0");
        }
    }

    /**
     * The review of a submitted WeChat number: passed at a price, or refused with a link to submit
     * it again.
     */
    static void reviewWx(Store store, Store.User user, String wxCoin) {
        synchronized (store) {
            user.wx_status = wxCoin == null ? "3" : "2";
            user.wx_coin = wxCoin == null ? user.wx_coin : wxCoin;
        }
        if (wxCoin == null) {
            store.systemMessage(user.uid, "你提交的微信号 " + user.wx + " 未通过审核", "重新提交", "welverex://auth/wx/fail", null, null);
        } else {
            store.systemMessage(user.uid, "你提交的微信号 " + user.wx + " 已通过审核", "", "", null, null);
        }
    }
}
