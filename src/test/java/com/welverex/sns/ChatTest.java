/*
 * Tests the app's private chat against a second account on the same backend, which the test drives
 * with HTTP posts. It also covers the push that opens a chat and the upgrade-download, unzip and
 * bitmap-grid helpers. Setup signs up two accounts and logs the app in as the first. Tests that
 * need the IM socket call goOnline before chatting. Checks read the chat's visible texts with
 * timestamps removed, its adapter row count, the backend log and the server's message history.
 * Unzip results arrive over the default EventBus and are collected by onUnzipped into `posted`;
 * only the zip test registers for them.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.welverex.sns.activity.ChargeActivity;
import com.welverex.sns.activity.FriendChatActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.activity.SystemMessageActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.utils.ApkDownloader;
import com.welverex.sns.utils.BitmapGridUtils;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.ZipExtractorTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The private chat between this app and a second account on the stand-in (driven
 * over HTTP), the push that opens it, and the upgrade download, unzip and bitmap grid helpers.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    private AppHarness app;
    private String[] me;
    private String[] other;
    /**
     * Filled by onUnzipped; only the zip test registers this instance, so the list stays empty
     * elsewhere.
     */
    private final List<BaseBean> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        other = app.signUp();
        AppHarness.logIn(me);
    }

    @After
    public void tearDown() {
        app.close();
        // The default EventBus is shared by the whole process. A registration left behind would
        // receive later tests' posts, and unregistering an instance that is not registered would
        // fail, so the check guards it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void textGoesBothWaysAfterHistoryOldestFirstAndEmptyTextIsNotSent() throws Exception {
        goOnline();
        // Both messages are sent before the chat opens, so they must come back as history.
        send(other, me, "第一条");
        send(other, me, "第二条");
        PersonalCenterActivity profile = app.launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)
                .putExtra("toUid", other[0]));
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(profile).contains("用户" + other[0]));
        profile.findViewById(R.id.send_message_layout).performClick();
        FriendChatActivity chat = app.launch(AppHarness.waitForStarted(FriendChatActivity.class));
        AppHarness.waitUntil(() -> texts(chat).contains("第二条"));
        // Row 0 of the shown texts is the other user's name, followed by the history oldest first.
        assertEquals(Arrays.asList("用户" + other[0], "第一条", "第二条"), texts(chat).subList(0, 3));

        // Counts successful sends before typing, so the check below proves exactly one new send.
        int sent = Collections.frequency(app.backend.log(), "POST api/User.Message/send -> 0");
        ((EditText) chat.findViewById(R.id.input_edit)).setText("  ");
        chat.findViewById(R.id.send_tv).performClick();
        AppHarness.idle();
        ((EditText) chat.findViewById(R.id.input_edit)).setText("你好");
        chat.findViewById(R.id.send_tv).performClick();
        // Three rows: the two history messages plus the one just sent.
        AppHarness.waitUntil(() -> rows(chat) == 3);
        assertEquals(sent + 1, Collections.frequency(app.backend.log(), "POST api/User.Message/send -> 0"));
        send(other, me, "在的");
        AppHarness.waitUntil(() -> texts(chat).contains("在的"));
        assertEquals(Arrays.asList("第一条", "第二条", "你好", "在的"), texts(chat).subList(1, 5));
        // History is newest first, so after the reply at index 0, index 1 holds the app's message.
        assertEquals("你好", msg(history(other).get(1)));
    }

    @Test
    public void burnedPictureIsSeenOnceThenGoneOnBothSides() throws Exception {
        goOnline();
        app.saveConfig(me);
        FriendChatActivity chat = app.launch(chatWith(other));
        // A 60 by 40 picture, so the width stored for the burned image can be checked as 60.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Puts the file in the gallery so the picker dialog lists it as item 0.
        app.addToGallery(file);
        chat.findViewById(R.id.burn_tv).performClick();
        AlertDialog gallery = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(gallery).clickOnItem(0);
        gallery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> texts(chat).contains("阅后即焚图片，点击查看"));
        Map<?, ?> sent = history(other).get(0);
        // Before burning, the receiver's history entry carries no image url.
        assertNull(info(sent).get("image_url"));
        // Burning as the receiver returns the image info. The served file's length must equal the
        // PNG written above.
        Map<?, ?> burned = (Map<?, ?>) app.post(other, "api/User.Message/burn", "msg_id=" + sent.get("_request_id")).get("data");
        assertEquals("60", info(burned).get("image_width"));
        assertEquals(file.length(), read((String) info(burned).get("image_url")).length);
        AppHarness.waitUntil(() -> texts(chat).contains("图片已焚毁"));

        // The other account's avatar url is reused as the picture of an incoming burn image, sized
        // 8 by 8.
        String avatar = (String) ((Map<?, ?>) app.post(other, "api/User.Info/getInfo", "").get("data")).get("avatar");
        app.post(other, "api/User.Message/send", "to_uid=" + me[0] + "&type=burn_image&image_width=8&image_height=8&content=" + avatar);
        AppHarness.waitUntil(() -> texts(chat).contains("阅后即焚图片，点击查看"));
        RecyclerView list = chat.findViewById(R.id.chat_rv);
        // Remembers the current dialog so the wait below can tell when a new one (the picture
        // viewer) appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Adapter position 1 is the incoming burn message; position 0 is the one the app sent.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content).performClick();
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != loading);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both burn messages now show as burned.
        AppHarness.waitUntil(() -> Collections.frequency(texts(chat), "图片已焚毁") == 2);
        assertEquals("1", info(history(other).get(0)).get("status"));
        assertNull(info(history(other).get(0)).get("image_url"));
        // A message that is already burned cannot be burned again; the backend answers 1001.
        assertEquals("1001", app.post(me, "api/User.Message/burn", "msg_id=" + history(other).get(0).get("_request_id")).get("code"));
    }

    @Test
    public void giftInChatAsksForCoinsThenMovesThemAndShowsInBothChats() throws Exception {
        goOnline();
        FriendChatActivity chat = app.launch(chatWith(other));
        chat.findViewById(R.id.gift_tv).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        GridView gifts = panel.findViewById(R.id.gift_gv);
        AppHarness.waitUntil(() -> gifts.getCount() > 0);
        // Item 0 is the gift whose name appears in the chat after sending.
        gifts.performItemClick(null, 0, 0);
        panel.findViewById(R.id.gift_send_tv).performClick();
        // With no coins, sending opens ChargeActivity, and the panel stays open for a retry.
        AppHarness.waitForStarted(ChargeActivity.class);

        app.charge(me);
        panel.findViewById(R.id.gift_send_tv).performClick();
        // After charging, the same panel sends again; the receiver ends with 10 coins and the
        // sender with 50.
        AppHarness.waitUntil(() -> "10".equals(coins(other)));
        assertEquals("50", coins(me));
        panel.dismiss();
        AppHarness.waitUntil(() -> texts(chat).contains("送出礼物【玫瑰】"));
        // Newest first, so index 0 is the gift message just sent.
        assertEquals("gift", ((Map<?, ?>) history(other).get(0).get("data")).get("type"));
    }

    @Test
    public void messagesToAccountOffTheSocketArePushedAndTheirNotificationsOpenChatOrSystemMessages() throws Exception {
        // goOnline is never called here, so the app has no IM socket open while it chats.
        FriendChatActivity chat = app.launch(chatWith(other));
        ((EditText) chat.findViewById(R.id.input_edit)).setText("在吗");
        chat.findViewById(R.id.send_tv).performClick();
        AppHarness.waitUntil(() -> rows(chat) == 1);
        // Closes the harness and empties the task list, so messages that arrive now have to come
        // through notifications.
        app.close();
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setTasks(Collections.emptyList());

        send(other, me, "在的");
        // Following the app's account produces a system message, the second notification.
        app.post(other, "api/User.Attention/add", "to_uid=" + me[0]);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.waitUntil(() -> shadowOf(notifications).size() == 2);
        Notification message = notification(notifications, "用户" + other[0]);
        assertEquals("在的", shadowOf(message).getContentText().toString());
        // The system-message notification's content intent opens SystemMessageActivity.
        notification(notifications, "系统消息").contentIntent.send();
        AppHarness.waitForStarted(SystemMessageActivity.class);
        message.contentIntent.send();
        Intent opened = AppHarness.waitForStarted(FriendChatActivity.class);
        // The chat notification opens the chat with the sender's id in toUid.
        assertEquals(other[0], opened.getStringExtra("toUid"));
        FriendChatActivity pushed = app.launch(opened);
        AppHarness.waitUntil(() -> texts(pushed).contains("在的"));
        // Index 0 is the name row, so both messages follow oldest first.
        assertEquals(Arrays.asList("在吗", "在的"), texts(pushed).subList(1, 3));
        pushed.findViewById(R.id.back_img).performClick();
        // Going back from a chat opened by a push leads to MainActivity.
        AppHarness.waitForStarted(MainActivity.class);
    }

    @Test
    public void upgradeIsDownloadedThenOffersInstall() throws Exception {
        // The avatar url serves as a file the download can fetch.
        String url = (String) ((Map<?, ?>) app.post(me, "api/User.Info/getInfo", "").get("data")).get("avatar");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports mounted external storage with free space, for the downloader's storage checks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The constructor queues the download and stores its id in ConfigManager as apkDownloadId.
        new ApkDownloader(RuntimeEnvironment.getApplication(), url, "升级", "新版本");
        long id = ConfigManager.getInstance().getLong("apkDownloadId", -1L);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "welverex/APK/welverex.apk"), apk);

        // The download service fetches the file and reports it done.
        apk.getParentFile().mkdirs();
        // Writes the file the download service would have saved, then marks the request
        // successful.
        Files.write(apk.toPath(), read(url));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Lets the app request package installs, so the completed download leads straight to the
        // install intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHarness.idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.welverex.sns.fileprovider/apk/welverex.apk", install.getData().toString());
        // The install intent shares the APK through the file provider and must grant read access
        // to its URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void zipIsExtractedIntoItsFolderAndTheResultPosted() throws Exception {
        EventBus.getDefault().register(this);
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "skin1.zip")))) {
            // A directory entry, a file inside it and a top-level file. Each file's content is its
            // own name, so extraction can be checked by reading the files back.
            for (String name : new String[]{"img/", "img/a.txt", "b.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // skin2.zip holds text that is not a zip, so its extraction must fail.
        Files.write(new File(folder, "skin2.zip").toPath(), "no zip".getBytes(StandardCharsets.UTF_8));
        new ZipExtractorTask(RuntimeEnvironment.getApplication(), folder.getPath(), "skin1").execute();
        new ZipExtractorTask(RuntimeEnvironment.getApplication(), folder.getPath(), "skin2").execute();
        // Both tasks run asynchronously and each posts one BaseBean result.
        AppHarness.waitUntil(() -> posted.size() == 2);
        assertEquals("img/a.txt", new String(Files.readAllBytes(new File(folder, "skin1/img/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("b.txt", new String(Files.readAllBytes(new File(folder, "skin1/b.txt").toPath()), StandardCharsets.UTF_8));
        for (BaseBean result : posted) {
            // No order is assumed: each result must have code "0" exactly when its msg is skin1.
            assertEquals("skin1".equals(result.getMsg()), "0".equals(result.getCode()));
        }
    }

    @Subscribe
    public void onUnzipped(BaseBean result) {
        // Receives each BaseBean posted on the default bus while this test instance is registered.
        posted.add(result);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridBitmapPutsThreePicturesIntoHalfAndQuarters() {
        List<Bitmap> pictures = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            pictures.add(picture);
        }
        // Three 50 by 50 pictures in a 100 by 100 grid.
        Bitmap grid = BitmapGridUtils.createGridBitmap(pictures, 100, 100);
        // Red fills the left half, green the top-right quarter and blue the bottom-right quarter;
        // the pixel at x = 50 stays transparent.
        assertEquals(Color.RED, grid.getPixel(20, 80));
        assertEquals(Color.GREEN, grid.getPixel(80, 20));
        assertEquals(Color.BLUE, grid.getPixel(80, 80));
        assertEquals(Color.TRANSPARENT, grid.getPixel(50, 20));
    }

    private static Notification notification(NotificationManager notifications, String title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(shadowOf(notification).getContentTitle().toString())) {
                return notification;
            }
        }
        // Fails the test if no posted notification has this title.
        throw new AssertionError("no notification " + title);
    }

    private void goOnline() throws Exception {
        app.launch(MainActivity.class);
        // Searches the whole shared log for the login line, not just lines added by this test.
        AppHarness.waitUntil(() -> app.backend.log().contains("im connect.login"));
    }

    private void send(String[] from, String[] to, String text) throws Exception {
        // Posts a text message from one account to the other through the backend.
        app.post(from, "api/User.Message/send", "to_uid=" + to[0] + "&type=text&content=" + text);
    }

    private static Intent chatWith(String[] user) {
        return new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("toUid", user[0]).putExtra("to_nickname", "用户" + user[0]);
    }

    private static int rows(FriendChatActivity chat) {
        // Uses the adapter's count, so rows scrolled off screen are counted too.
        return ((RecyclerView) chat.findViewById(R.id.chat_rv)).getAdapter().getItemCount();
    }

    /**
     * The chat's shown texts without the times.
     */
    private static List<String> texts(FriendChatActivity chat) {
        List<String> texts = new ArrayList<>(AppHarness.visibleTexts(chat));
        // Drops the timestamp rows: four digits, dash, two digits, dash, two digits, a space, then
        // two digits, a colon and two digits.
        texts.removeIf(text -> text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        return texts;
    }

    /**
     * An account's chat with this app's account, newest first.
     */
    @SuppressWarnings("unchecked")
    private List<Map<?, ?>> history(String[] account) throws Exception {
        // Fetched as the given account about its messages with `me`, so either side can read the
        // same conversation.
        return (List<Map<?, ?>>) ((Map<?, ?>) app.post(account, "api/User.Message/history", "to_uid=" + me[0]).get("data")).get("list");
    }

    private static String msg(Map<?, ?> item) {
        // The message text sits in the entry's data map under msg.
        return (String) ((Map<?, ?>) item.get("data")).get("msg");
    }

    private static Map<?, ?> info(Map<?, ?> item) {
        // Picture details such as image_url, image_width and status sit in the entry's data map
        // under info.
        return (Map<?, ?>) ((Map<?, ?>) item.get("data")).get("info");
    }

    private String coins(String[] account) throws Exception {
        return (String) ((Map<?, ?>) app.post(account, "api/User.Info/getInfo", "").get("data")).get("coin");
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body at the url into memory; the stream is closed even if reading
            // fails.
            return in.readAllBytes();
        }
    }
}
