package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import backend.Push;

/**
 * Stand-in for the JPush client SDK (not served by a registry; the real one needs the vendor's
 * push server). init registers the device with the backend stand-in's push service (backend.Push)
 * under the device's hash, md5 of its Android id, and raises the REGISTRATION broadcast with it as
 * the registration id. A push to the device raises NOTIFICATION_RECEIVED and shows a notification;
 * tapping it raises NOTIFICATION_OPENED. Each broadcast goes to the app's own receivers and carries
 * the push's extras (EXTRA, NOTIFICATION_ID).
 */
public class JPushInterface {

    private static int notificationId;

    /**
     * Does nothing in this stub; the real JPush SDK turns its debug logging on or off.
     */
    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        String registrationId = md5(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        Push.register(registrationId, (title, alert, extra) -> main.post(() -> notify(app, title, alert, extra)));
        app.sendBroadcast(broadcast(app, "cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
    }

    private static void notify(Context app, String title, String alert, String extra) {
        int id = ++notificationId;
        Intent opened = broadcast(app, "cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", extra)
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("jpush", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(app, "jpush")
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(app, id, opened, PendingIntent.FLAG_IMMUTABLE))
                .build());
        app.sendBroadcast(broadcast(app, "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.EXTRA", extra)
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id));
    }

    private static Intent broadcast(Context app, String action) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
