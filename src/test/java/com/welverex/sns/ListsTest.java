/*
 * Builds each list the user sees from the actions of other accounts created on the harness
 * backend, then checks the screens that read those lists. Before every test, setUp signs up and
 * logs in a fresh account, me. The tag suffix keeps the nicknames of one run apart from another's,
 * so text lookups match only this run's accounts. The named, followedAndBlocked and giftId helpers
 * post to the backend through app.post with an account's credentials. The screens load
 * asynchronously, so the tests wait on visible texts or adapter counts before asserting.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welverex.sns.activity.BlackListActivity;
import com.welverex.sns.activity.CallRecordsActivity;
import com.welverex.sns.activity.GiftsReceivedActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.MyAttentionActivity;
import com.welverex.sns.activity.MyVisitorsActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.activity.SettingActivity;
import com.welverex.sns.activity.SystemMessageActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * My visitors, follows, black list, gifts received, call records and system messages,
 * each made by what other accounts on the stand-in did over HTTP.
 */
@RunWith(AppRunner.class)
public class ListsTest {

    /**
     * At most six digits, from nanoTime modulo 1000000, appended to every nickname; for example
     * 123456789012 gives "789012".
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);
    private AppHarness app;
    /**
     * Index 0 is the account's uid, used in every to_uid parameter below.
     */
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void visitorsAreTheAccountsThatOpenedMyPageLastFirst() throws Exception {
        String[] first = named("访客甲" + tag);
        String[] second = named("访客乙" + tag);
        // first opens my page twice with second in between, so first's latest visit is the newest.
        app.post(first, "api/User.Info/getInfo", "to_uid=" + me[0] + "&message=1");
        app.post(second, "api/User.Info/getInfo", "to_uid=" + me[0] + "&message=1");
        app.post(first, "api/User.Info/getInfo", "to_uid=" + me[0] + "&message=1");
        MyVisitorsActivity visitors = app.launch(MyVisitorsActivity.class);
        // Waits until the list has loaded before its texts are read.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(visitors).contains("访客乙" + tag));
        List<String> texts = AppHarness.visibleTexts(visitors);
        // first's repeated visit counts once, so the total is 2 and not 3.
        assertTrue(texts.contains("共有2位访客"));
        assertTrue(texts.indexOf("访客甲" + tag) < texts.indexOf("访客乙" + tag));
    }

    @Test
    public void followsRefreshAndLoadMorePastAPageAndTheBlackListReadsAllAndRemoves() throws Exception {
        List<String[]> others = new ArrayList<>();
        // This follow exists before the screen opens, so the first load shows one row.
        others.add(followedAndBlocked("名单0_" + tag));
        MyAttentionActivity follows = app.launch(MyAttentionActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(follows).contains("名单0_" + tag));
        // Adds twenty more accounts after the screen is open, giving 21 in all; they appear only
        // after a refresh.
        for (int i = 1; i <= 20; i++) {
            others.add(followedAndBlocked("名单" + i + "_" + tag));
        }
        View layout = follows.findViewById(R.id.swipe_refresh_layout);
        RecyclerView followed = follows.findViewById(R.id.recycler_view);
        // A positive drag pulls the layout down to refresh; the refreshed first page holds 20 of
        // the 21, leaving the oldest, 名单0, for load-more.
        AppHarness.drag(layout, 400);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(follows).contains("名单20_" + tag));
        assertEquals(20, followed.getAdapter().getItemCount());
        followed.scrollToPosition(19);
        // The header closes a second after the refresh.
        AppHarness.idleFor(1000);
        // A negative drag at the bottom pulls up to load the next page, which brings the one
        // remaining row and a count of 21.
        AppHarness.drag(layout, -400);
        AppHarness.waitUntil(() -> followed.getAdapter().getItemCount() == 21);
        followed.scrollToPosition(0);
        AppHarness.idle();
        // Row 0 is the newest follow, others.get(20), so its click must open that account's page.
        followed.getChildAt(0).performClick();
        assertEquals(others.get(20)[0], AppHarness.waitForStarted(PersonalCenterActivity.class).getStringExtra("toUid"));

        // Every followed account was also blocked, so the black list holds the same 21.
        SettingActivity setting = app.launch(SettingActivity.class);
        setting.findViewById(R.id.rl_black_list).performClick();
        BlackListActivity blackList = app.follow();
        RecyclerView blocked = blackList.findViewById(R.id.black_list_rv);
        AppHarness.waitUntil(() -> blocked.getAdapter().getItemCount() == 21);
        AppHarness.idle();
        // Removing a row needs the confirm button of the dialog it opens, taken from the latest
        // shown dialog.
        blocked.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_determine).performClick();
        AppHarness.waitUntil(() -> blocked.getAdapter().getItemCount() == 20);
        // Row 0 was the newest block, 名单20, so its name must be gone from the screen.
        assertFalse(AppHarness.visibleTexts(blackList).contains("名单20_" + tag));
        // Asks the backend directly, passing others.get(1)'s uid as _request_id with 20 rows; the
        // only entry expected is the older block, others.get(0).
        Map<?, ?> data = (Map<?, ?>) app.post(me, "api/User.Black/lists", "_request_id=" + others.get(1)[0] + "&_rows=20").get("data");
        assertEquals(Collections.singletonList(others.get(0)[0]), uids((List<?>) data.get("list")));
    }

    @Test
    public void giftsReceivedAndCallRecordsComeFromOtherAccounts() throws Exception {
        String[] giver = named("送礼" + tag);
        String[] caller = named("来电" + tag);
        String[] callee = named("去电" + tag);
        // giver is charged four times because it sends 22 roses over 21 requests; caller and me
        // are charged once each for their calls.
        for (int i = 0; i < 4; i++) {
            app.charge(giver);
        }
        app.charge(caller);
        app.charge(me);
        // The num=2 send comes first, so it is the oldest and falls on the second page.
        app.post(giver, "api/Room.Gift/send", "to_uid=" + me[0] + "&gift_id=" + giftId("玫瑰") + "&num=2");
        for (int i = 0; i < 20; i++) {
            app.post(giver, "api/Room.Gift/send", "to_uid=" + me[0] + "&gift_id=" + giftId("玫瑰") + "&num=1");
        }
        GiftsReceivedActivity gifts = app.launch(GiftsReceivedActivity.class);
        RecyclerView received = gifts.findViewById(R.id.gifts_rv);
        // 21 sends make 21 rows, of which the first page shows 20.
        AppHarness.waitUntil(() -> AppHarness.rows(received) == 20);
        received.scrollToPosition(19);
        AppHarness.idle();
        // Pulling up from the last row loads row 21, the oldest send, which is the one shown as
        // x2.
        AppHarness.drag(gifts.findViewById(R.id.swipeLayout), -400);
        AppHarness.waitUntil(() -> AppHarness.rows(received) == 21);
        received.scrollToPosition(20);
        AppHarness.idle();
        assertTrue(AppHarness.visibleTexts(gifts).contains("送礼" + tag));
        assertTrue(AppHarness.visibleTexts(gifts).contains("玫瑰 x2"));

        // One call into me and one out of me, so the records hold one row of each type.
        app.post(caller, "api/Room.Live/call", "to_uid=" + me[0] + "&room_type=0");
        app.post(me, "api/Room.Live/call", "to_uid=" + callee[0] + "&room_type=0");
        CallRecordsActivity calls = app.launch(CallRecordsActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(calls).contains("来电" + tag));
        RecyclerView records = calls.findViewById(R.id.call_records_rv);
        assertEquals("拨打", callType(records, "去电" + tag));
        assertEquals("接听", callType(records, "来电" + tag));
        // Row 0 is the later call, the one me placed to callee, so its click opens callee's page.
        records.getChildAt(0).performClick();
        assertEquals(callee[0], AppHarness.waitForStarted(PersonalCenterActivity.class).getStringExtra("toUid"));
    }

    /**
     * Native graphics mode lets badged read real drawn pixels from the icon.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void systemMessagesListArriveLiveAndOpenTheirLinks() throws Exception {
        named("我" + tag);
        String[] fan = named("粉丝" + tag);
        String[] later = named("新粉" + tag);
        // Counts the logins already logged, so the wait below needs a new login from this
        // MainActivity.
        int logins = Collections.frequency(app.backend.log(), "im connect.login");
        MainActivity main = app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> Collections.frequency(app.backend.log(), "im connect.login") > logins);
        View icon = main.findViewById(R.id.tv_match_message_icon);
        // Before anyone follows me, the icon must show no badge.
        assertFalse(badged(icon));
        app.post(fan, "api/User.Attention/add", "to_uid=" + me[0]);
        AppHarness.waitUntil(() -> badged(icon));
        icon.performClick();
        SystemMessageActivity messages = app.follow();
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(messages).contains("粉丝" + tag + " 关注了你"));
        // Opening the messages screen has to clear the badge.
        AppHarness.waitUntil(() -> !badged(icon));

        // A follow made while the list is open must appear without reopening it, and ahead of the
        // older one.
        app.post(later, "api/User.Attention/add", "to_uid=" + me[0]);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(messages).contains("新粉" + tag + " 关注了你"));
        List<String> texts = AppHarness.visibleTexts(messages);
        assertTrue(texts.indexOf("新粉" + tag + " 关注了你") < texts.indexOf("粉丝" + tag + " 关注了你"));
        ((RecyclerView) messages.findViewById(R.id.system_rv)).getChildAt(1).findViewById(R.id.rl_jump).performClick();
        // Row 1 is the older message, the one from fan, so its link opens fan's page.
        assertEquals(fan[0], AppHarness.waitForStarted(PersonalCenterActivity.class).getStringExtra("toUid"));
    }

    /**
     * Whether the view shows the badge: the red the match tab gives it, drawn over the view.
     */
    private static boolean badged(View view) {
        // The bitmap takes the view's own size, so a view with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // One pixel of exactly this colour is enough; a blended edge with a different value does
        // not count.
        for (int pixel : pixels) {
            if (pixel == Color.parseColor("#FF3523")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs up a new account and sets its nickname, URL-encoded as UTF-8 so the Chinese text
     * survives the form body; returns the array from signUp.
     */
    private String[] named(String nickname) throws Exception {
        String[] account = app.signUp();
        app.post(account, "api/User.Info/update", "nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        return account;
    }

    /**
     * Creates a named account that me both follows and blocks, so the follow list and the black
     * list gain the same entries in the same order.
     */
    private String[] followedAndBlocked(String nickname) throws Exception {
        String[] other = named(nickname);
        app.post(me, "api/User.Attention/add", "to_uid=" + other[0]);
        app.post(me, "api/User.Black/add", "to_uid=" + other[0]);
        return other;
    }


    /**
     * Returns the _request_id of the first gift in the list, read as me, whose name matches
     * exactly; throws AssertionError, failing the test, if none does.
     */
    private String giftId(String name) throws Exception {
        for (Object gift : (List<?>) ((Map<?, ?>) app.post(me, "api/Room.Gift/lists", "").get("data")).get("list")) {
            if (name.equals(((Map<?, ?>) gift).get("name"))) {
                return (String) ((Map<?, ?>) gift).get("_request_id");
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, so a row scrolled out of view
     * is not found.
     */
    private static String callType(RecyclerView records, String nickname) {
        for (int i = 0; i < records.getChildCount(); i++) {
            View row = records.getChildAt(i);
            if (nickname.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.record_type_tv)).getText().toString();
            }
        }
        throw new AssertionError("no call with " + nickname);
    }

    /**
     * Collects each row's uid field in order, cast to String.
     */
    private static List<String> uids(List<?> rows) {
        List<String> uids = new ArrayList<>();
        for (Object row : rows) {
            uids.add((String) ((Map<?, ?>) row).get("uid"));
        }
        return uids;
    }
}
