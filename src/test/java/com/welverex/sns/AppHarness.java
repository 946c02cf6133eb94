package com.welverex.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.goav.socket.im.GameSocketService;
import com.google.gson.Gson;
import com.welverex.sns.bean.DomainBean;
import com.welverex.sns.refoctbean.SystemConfigurationBean;
import com.welverex.sns.utils.AppConfigManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in, as a device would: the app's
 * apiBackUpDomain setting points at the service, started activities are brought up in turn, and
 * the one on top is what the activity manager reports as the running task.
 */
public class AppHarness {

    public final Backend backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public AppHarness() throws IOException {
        // Animation frames wait for the test to move the clock: the match tab's pulse restarts
        // itself forever, and idling the looper would never end.
        ShadowChoreographer.setPaused(true);
        backend = Backend.start();
        ConfigManager.getInstance().putString("apiBackUpDomain", backend.baseUrl());
        // The system binds the game room's socket service, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GameSocketService.class),
                Robolectric.setupService(GameSocketService.class).onBind(null));
    }

    /**
     * Makes an account on the service by phone and SMS code, as another device would, and
     * returns its uid and token.
     */
    public String[] signUp() throws Exception {
        // The phone is 13 followed by 100000000 plus the clock's remainder, so a remainder of 5
        // gives 13100000005. Two sign-ups in one test get different phones as long as the clock
        // has moved between them.
        String phone = "13" + (100000000 + (System.nanoTime() % 900000000L));
        post(null, "api/User.Account/getphonecode", "phone=" + phone);
        // This logs in with the code just sent. The uid and token are cast to String, so the
        // service must send them as JSON strings.
        Map<?, ?> data = (Map<?, ?>) post(null, "api/User.Account/phoneLogin", "phone=" + phone + "&code=" + smsCode(phone)).get("data");
        return new String[]{(String) data.get("uid"), (String) data.get("token")};
    }

    /**
     * Stores the addresses the service hands out, as the Splash screen of an earlier run did.
     */
    public void configureDomains() throws IOException {
        Map<?, ?> data = (Map<?, ?>) post(null, "api/Home.Domain/lists", "").get("data");
        // post returns plain maps, so the data is written back to JSON and read again to fill the
        // bean's fields.
        AppConfigManager.getInstance().setDomainBean(new Gson().fromJson(new Gson().toJson(data), DomainBean.class));
    }

    /**
     * Stores the system config the service hands out to this account (the OSS upload settings
     * among it), as the login's config step did.
     */
    public void saveConfig(String[] account) throws IOException {
        // The config is fetched as the account, because the reply is per account.
        Map<?, ?> data = (Map<?, ?>) post(account, "api/User.Info/getConfig", "").get("data");
        AppConfigManager.getInstance().saveConfig(new Gson().fromJson(new Gson().toJson(data), SystemConfigurationBean.class));
    }

    /**
     * Gives an account 60 coins: it orders the coin package and the test marks the order paid.
     */
    public void charge(String[] account) throws IOException {
        Map<?, ?> order = (Map<?, ?>) post(account, "api/Wallet.Recharge/recharge", "package_id=11&pay_type=2").get("data");
        backend.markPaid((String) order.get("url"));
    }

    /**
     * Leaves the app with a saved login, as a finished login does.
     */
    public static void logIn(String[] account) {
        SpUtils.getInstance().putString("user_uid", account[0]);
        SpUtils.getInstance().putString("user_token", account[1]);
        SpUtils.getInstance().putBoolean("auto_login", true);
    }

    /**
     * Calls the service over HTTP as the given account (or none) and returns the reply.
     */
    public Map<?, ?> post(String[] account, String path, String form) throws IOException {
        // Every call opens a new connection. setDoOutput together with the body write makes it a
        // POST, even when the form is empty.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
        connection.setDoOutput(true);
        if (account != null) {
            // The service reads the account from the uid and token cookies. With no account, no
            // cookie is sent.
            connection.setRequestProperty("Cookie", "uid=" + account[0] + ";token=" + account[1] + ";");
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a failed call fails the
        // test rather than returning a reply.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Gson reads untyped JSON into maps, with numbers as Double. Callers cast fields to
            // String, which holds only for values sent as JSON strings.
            return new Gson().fromJson(in, Map.class);
        }
    }

    /**
     * The code the SMS stand-in printed to the service's log for this phone, or null.
     */
    public String smsCode(String phone) {
        List<String> log = backend.log();
        Pattern pattern = Pattern.compile("sms to " + phone + ": code (\\d+)");
        // The log is scanned from its newest line back, so a code sent again to the same phone
        // wins over an older one.
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher matcher = pattern.matcher(log.get(i));
            // matches() needs the whole line to fit the pattern, not just a part of it.
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * The next started activity of the given class, waiting for it; others started before it
     * are passed over.
     */
    public static Intent waitForStarted(Class<?> type) throws Exception {
        // This is a one-element holder, because the lambda cannot assign a local.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // This drains the queue of started intents. Ones of other classes are dropped for
            // good, but it stops at the match, so later intents stay queued for follow().
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Every started intent must name its component, else this throws.
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Brings up an activity as the system would and makes it the top of the task.
     */
    public <T extends Activity> T launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type;
        try {
            // The class comes from the intent's component, so an intent without one fails here.
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() creates, starts and resumes the activity and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        T activity = controller.get();
        // setTasks replaces the whole list, so only the newest launched activity reports as top.
        // The earlier ones stay alive in controllers until close().
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // This runs what the activity posted while it came up.
        idle();
        return activity;
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * The next activity the app started, brought up; fails when there is none.
     */
    public <T extends Activity> T follow() {
        // This takes whatever intent is next in the queue. It can be an older start that
        // waitForStarted did not drain.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(intent);
    }

    /**
     * Destroys the activities brought up, so nothing of one test reaches the next.
     */
    public void close() {
        // A tapped ButterKnife-bound view takes no more taps, in any later test either, until
        // the main looper has run what the tap posted.
        idle();
        // Activities are destroyed in the order they were launched.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Clearing keeps a second close() from destroying them twice.
        controllers.clear();
    }

    /**
     * Runs the main looper over one display frame: a pending layout pass holds back the
     * messages behind it until its frame comes.
     */
    public static void idle() {
        // 16 ms is about one frame at 60 frames a second.
        idleFor(16);
    }

    public static void idleFor(long millis) {
        // This moves the main looper's clock forward and runs everything that falls due on the
        // way.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, giving network replies time to arrive.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall-clock time. At 20 ms of sleep per round that allows at most
        // about 500 rounds, so the app's clock moves at most about 8 s (500 × 16 ms).
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep is real time, so the service's threads, which run outside the sandbox, can
            // answer.
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The rows of data a list holds: the empty view that a list shows in place of none is not one.
     */
    public static int rows(RecyclerView list) {
        // The list's adapter must be a BaseQuickAdapter, else this cast throws.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /**
     * The texts of the shown TextViews (buttons and fields included) of a screen.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. The texts come in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen into a PNG file.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The view under this one that shows this text, or null.
     */
    public static View withText(View view, String text) {
        // Unlike visibleTexts, hidden views match here too. The first match in depth-first order
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Drags a finger over a refresh layout (down from its top when dy is positive, else up from its
     * bottom), as a pull to refresh or for more does.
     */
    public static void drag(View layout, float dy) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger starts 10 px inside the top or bottom edge. A dy of 0 counts as a drag from
        // the bottom that never moves.
        float y = dy > 0 ? 10f : layout.getHeight() - 10f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dy = 300 on a layout 1000 px high, the finger goes down at 10, moves through 40,
        // 70, … 310 and lifts at 310. With dy = -300 it runs from 990 to 690.
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The bytes at an address, as a download would give them.
     */
    public static byte[] read(String url) throws IOException {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Puts a file into the device's gallery (MediaStore), newest first, as a photo taken or a
     * video recorded on the device would be; an .mp4 is a video.
     */
    public void addToGallery(File file) {
        // The provider is registered under MediaStore.AUTHORITY on the first add. Later adds go to
        // the same instance.
        if (gallery == null) {
            gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        // Adding at index 0 keeps the newest file first in every query.
        gallery.files.add(0, file);
    }

    private Gallery gallery;

    public static class Gallery extends ContentProvider {

        final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column is returned. Projection, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (File file : files) {
                if (file.getName().endsWith(".mp4") == uri.getPathSegments().contains("video")) {
                    cursor.addRow(new Object[]{file.getPath()});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
