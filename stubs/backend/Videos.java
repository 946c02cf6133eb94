package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users' videos: User.Video/add (the caller's), the same-city list User.Video/cityLists (other
 * users' videos whose owner's city is the caller's, newest first; each time one is listed it is
 * played, and counted), and love (a second love takes it back), comment and share, which answer
 * the video's counts as they now stand.
 */
class Videos {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/User.Video/add", request -> {
            Store.User me = request.user();
            Store.Video video = new Store.Video();
            video.id = store.nextId();
            video.uid = me.uid;
            video.image_url = request.param("image_url");
            video.video_url = request.param("video_url");
            video.video_time = request.param("video_time", "0");
            video.time = System.currentTimeMillis() / 1000;
            synchronized (store) {
                store.videos.add(video);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", video.id);
            return data;
        });

        backend.on("api/User.Video/cityLists", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Video video : store.videos) {
                    Store.User owner = store.users.get(video.uid);
                    if (owner != me && owner.city.equals(me.city) && "1".equals(video.check_status)) {
                        video.clicks++;
                        Map<String, Object> item = new LinkedHashMap<>(Store.brief(owner));
                        item.put("id", video.id);
                        item.put("image_url", video.image_url);
                        item.put("video_url", video.video_url);
                        item.put("is_attention", store.follows(me.uid).contains(owner.uid) ? "1" : "0");
                        item.putAll(counts(video, me));
                        item.put("_request_id", video.id);
                        list.add(0, item);
                    }
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/User.Video/love", request -> {
            Store.User me = request.user();
            synchronized (store) {
                Store.Video video = video(store, request);
                if (!video.lovers.remove(me.uid)) {
                    video.lovers.add(me.uid);
                }
                return counts(video, me);
            }
        });

        backend.on("api/User.Video/comment", request -> {
            Store.User me = request.user();
            Store.Message comment = new Store.Message();
            comment.id = store.nextId();
            comment.from = me.uid;
            comment.content = request.param("content");
            comment.time = System.currentTimeMillis() / 1000;
            synchronized (store) {
                Store.Video video = video(store, request);
                comment.to = video.uid;
                video.comments.add(comment);
                return counts(video, me);
            }
        });

        backend.on("api/User.Video/share", request -> {
            Store.User me = request.user();
            synchronized (store) {
                Store.Video video = video(store, request);
                video.shares++;
                return counts(video, me);
            }
        });
    }

    private static Store.Video video(Store store, Backend.Request request) throws Backend.ApiError {
        String id = request.param("video_id");
        for (Store.Video video : store.videos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        throw new Backend.ApiError(1005, "视频不存在");
    }

    private static Map<String, Object> counts(Store.Video video, Store.User me) {
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("love_num", String.valueOf(video.lovers.size()));
        counts.put("is_love", video.lovers.contains(me.uid) ? "1" : "0");
        counts.put("comment_num", String.valueOf(video.comments.size()));
        counts.put("share_num", String.valueOf(video.shares));
        counts.put("click_num", String.valueOf(video.clicks));
        return counts;
    }
}
