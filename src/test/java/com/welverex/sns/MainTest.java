/*
 * Exercises the main screen for an account that setUp signs up and logs in, with the first-run
 * flag off so Splash skips the guide. Tests open MainActivity, use shown to find the fragment on
 * screen, and act as other accounts through app.post so that messages, follows and calls arrive
 * over the IM socket. Many checks count lines in the backend log, taking a count before an action
 * and waiting for it to grow, so that lines from earlier steps are not mistaken for new ones.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.MessageActivity;
import com.welverex.sns.activity.SplashActivity;
import com.welverex.sns.adapter.TalkPeopleAdapter;
import com.welverex.sns.fragment.FindFragment;
import com.welverex.sns.fragment.GameFragment;
import com.welverex.sns.fragment.MatchFragment;
import com.welverex.sns.fragment.MessageListFragment;
import com.welverex.sns.refoctbean.TalkPeopleBean;
import com.welverex.sns.socket.SocketManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.JsInterface;
import com.welverex.sns.utils.SpUtils;

import master.flame.danmaku.ui.widget.DanmakuView;
import q.rorbin.badgeview.QBadgeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The main screen and its tabs, the find tab's welfare page, the message list
 * and the IM socket.
 */
@RunWith(AppRunner.class)
public class MainTest {

    private AppHarness app;
    /**
     * me[0] is the uid and me[1] the token, as the welfare URL check shows.
     */
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
        ConfigManager.getInstance().putBoolean("is_first", false);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void savedLoginFetchesConfigThenOpensMainWhoseTabsSwitchAndGameEventSelectsGameTab() throws Exception {
        app.launch(SplashActivity.class);
        AppHarness.idleFor(1500);
        // Launches Main from the intent Splash started, so it runs with the extras Splash gave it.
        MainActivity main = app.launch(AppHarness.waitForStarted(MainActivity.class));
        assertTrue(shown(main) instanceof MatchFragment);
        assertEquals("20金币/分钟", ((TextView) main.findViewById(R.id.match_price_tv)).getText().toString());

        main.findViewById(R.id.find_rb).performClick();
        AppHarness.idle();
        assertTrue(shown(main) instanceof FindFragment);

        // Posting this string on the default EventBus must switch to the game tab without any
        // click.
        EventBus.getDefault().post("show_game_fragment_tag");
        AppHarness.idle();
        assertTrue(shown(main) instanceof GameFragment);
    }

    @Test
    public void findTabLoadsWelfarePageWithJsBridge() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        main.findViewById(R.id.find_rb).performClick();
        AppHarness.idle();
        WebView webView = shown(main).getView().findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Checks the URL only up to the '&' after the token, leaving later query parameters free;
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith(app.backend.baseUrl() + "/welfare/taolu.html?uid=" + me[0] + "&token=" + me[1] + "&"));
        ((JsInterface) shadowOf(webView).getJavascriptInterface("welverex")).showToast("签到成功");
        // Lets the toast posted by the bridge call show before it is read.
        AppHarness.idle();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageFromAnotherAccountLightsRedDotAndAppearsInList() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        // Waits for the IM login first, so the message arrives live over the socket.
        AppHarness.waitUntil(() -> app.backend.log().contains("im connect.login"));
        String[] other = app.signUp();
        app.post(other, "api/User.Message/send", "to_uid=" + me[0] + "&type=text&content=你好");

        View redDot = main.findViewById(R.id.red_dot);
        AppHarness.waitUntil(() -> redDot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.message_rb).performClick();
        AppHarness.idle();
        RecyclerView list = shown(main).getView().findViewById(R.id.message_rv);
        AppHarness.waitUntil(() -> AppHarness.rows(list) == 1);
        // Opening the message tab turns the dot off.
        assertEquals(View.GONE, redDot.getVisibility());
        // Measuring and laying out at 720x1280 makes the RecyclerView bind its rows, so their
        // texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertTrue(AppHarness.visibleTexts(main).contains("你好"));
        assertTrue(AppHarness.visibleTexts(main).contains("用户" + other[0]));
        // A conversation whose unread count is missing shows without a badge.
        TalkPeopleBean uncounted = new Gson().fromJson("{\"uid\":\"1\",\"nickname\":\"无计数\",\"last_msg\":\"早\"}", TalkPeopleBean.class);
        // Gives the bean a QBadgeView; the JSON above has no unread count, which is the case under
        // test.
        uncounted.badge = new QBadgeView(main);
        ((TalkPeopleAdapter) list.getAdapter()).addData(Collections.singletonList(uncounted));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertTrue(AppHarness.visibleTexts(main).contains("无计数"));

        MessageActivity messages = app.launch(MessageActivity.class);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.back_img).getVisibility());
    }

    @Test
    public void openingSystemMessagesWithNothingUnreadLeavesRedDotOff() throws Exception {
        String[] other = app.signUp();
        // me writes to other, so the only message is outgoing and nothing is unread for me.
        app.post(me, "api/User.Message/send", "to_uid=" + other[0] + "&type=text&content=在吗");
        MainActivity main = app.launch(MainActivity.class);
        int lists = count("POST api/User.Message/lists -> 0");
        main.findViewById(R.id.tv_match_message_icon).performClick();
        app.follow();
        View redDot = main.findViewById(R.id.red_dot);
        // Stops on either outcome, a list reload or the dot coming on; the sleep and idle after it
        // let any late update land before the dot is checked.
        AppHarness.waitUntil(() -> count("POST api/User.Message/lists -> 0") > lists || redDot.getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        AppHarness.idle();
        assertEquals(View.GONE, redDot.getVisibility());
    }

    @Test
    public void reconnectKeepsOnePingEveryTenSeconds() throws Exception {
        int logins = count("im connect.login");
        app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> count("im connect.login") == logins + 1);
        // Dropping the backend's IM connections forces a reconnect, which shows as a second login.
        app.backend.dropImConnections();
        AppHarness.waitUntil(() -> count("im connect.login") == logins + 2);
        int pings = count("im connect.ping");
        // Ten seconds of clock should give one ping; after a short settle the count must rise by
        // exactly one, so the reconnect did not leave a second ping timer running.
        AppHarness.idleFor(10000);
        AppHarness.waitUntil(() -> count("im connect.ping") > pings);
        Thread.sleep(300);
        assertEquals(pings + 1, count("im connect.ping"));
    }

    @Test
    public void disconnectClosesTheImSocket() throws Exception {
        app.launch(MainActivity.class);
        // An online_status of "1" means the socket is connected; "0" after disconnect shows it
        // closed.
        AppHarness.waitUntil(() -> "1".equals(onlineStatus()));
        SocketManager.getInstance().disconnect();
        AppHarness.waitUntil(() -> "0".equals(onlineStatus()));
    }

    @Test
    public void answeredCallOfOthersShowsBroadcastOnOverlay() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> app.backend.log().contains("im connect.login"));
        String[] caller = app.signUp();
        String[] callee = app.signUp();
        // Only the caller is charged, since only the caller places the call.
        app.charge(caller);
        java.util.Map<?, ?> call = (java.util.Map<?, ?>) app.post(caller, "api/Room.Live/call", "to_uid=" + callee[0] + "&room_type=0").get("data");
        // The call id sits two levels deep in the reply, under data and then data again.
        app.post(callee, "api/Room.Live/agree", "call_id=" + ((java.util.Map<?, ?>) call.get("data")).get("callId"));

        // The danmaku view is looked up from the window's decor view rather than from the content
        // view.
        DanmakuView danmakuView = main.getWindow().getDecorView().findViewById(R.id.danmakuView);
        AppHarness.waitUntil(() -> !danmakuView.getCurrentVisibleDanmakus().isEmpty());
    }

    @Test
    public void staleTokenIsRefusedBySocketAndGoesBackToLogin() throws Exception {
        // With a token the backend refuses, the socket login fails and the app must return to
        // Login with the task cleared.
        SpUtils.getInstance().putString("user_token", "stale");
        app.launch(MainActivity.class);
        Intent login = AppHarness.waitForStarted(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private Object onlineStatus() throws Exception {
        return ((java.util.Map<?, ?>) app.post(me, "api/User.Info/getInfo", "").get("data")).get("online_status");
    }

    private int count(String line) {
        return java.util.Collections.frequency(app.backend.log(), line);
    }

    /**
     * Returns the first fragment in the manager's list that is added and not hidden, or null if
     * there is none.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
