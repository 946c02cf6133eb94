package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for JPush's push server. The JPush stand-in (stubs/cn/jpush) registers its device here
 * under the device's hash (md5 of its Android id), the one the app signs its requests with:
 * device_id = md5(uid + hash + timestamp). What the backend pushes to an account goes, as a
 * notification, to the device whose hash signs that account's last request. Like the rest of the
 * backend it stays outside Robolectric's sandbox (AppRunner), so the device meets it in this class.
 */
public class Push {

    private static final Map<String, Device> devices = new ConcurrentHashMap<>();

    public interface Device {
        void notify(String title, String alert, String extra);
    }

    public static void register(String deviceHash, Device device) {
        devices.put(deviceHash, device);
    }

    /**
     * Pushes an event ({type, data}, as the IM socket would send it) to the account's device.
     */
    static void send(Backend backend, Store.User to, String title, String alert, String type, Object data) {
        String[] sign;
        synchronized (backend.store) {
            sign = backend.store.deviceSigns.get(to.uid);
        }
        if (sign == null) {
            return;
        }
        Map<String, Object> pushData = new LinkedHashMap<>();
        pushData.put("type", type);
        pushData.put("data", data);
        String extra = backend.gson.toJson(Collections.singletonMap("pushData", pushData));
        // A push that finds no registered device is dropped, unlike JPush, which keeps offline
        // messages and delivers them within their time to live.
        for (Map.Entry<String, Device> device : devices.entrySet()) {
            if (md5(to.uid + device.getKey() + sign[1]).equals(sign[0])) {
                backend.log("push to " + to.uid + ": " + type);
                device.getValue().notify(title, alert, extra);
            }
        }
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
