package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.goav.socket.im.GameSocketService;
import com.king.beautifulgame.b.PokerCard;
import com.king.beautifulgame.games.BeautifulGame;
import com.welverex.sns.activity.ComplainActivity;
import com.welverex.sns.activity.LiveCloseActivity;
import com.welverex.sns.activity.LivePublisherActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.bean.LiveIMMsg;
import com.welverex.sns.fragment.EntertainmentFragment;
import com.welverex.sns.fragment.GameFragment;
import com.welverex.sns.game.data.bean.GameBean;
import com.welverex.sns.game.data.bean.GameTimeConfig;
import com.welverex.sns.game.data.hepler.BackUpHepler;
import com.welverex.sns.game.data.hepler.HttpHelper;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.view.ChargeDialog;
import com.welverex.sns.view.LiveGameDollDialog;

import master.flame.danmaku.ui.widget.DanmakuView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The entertainment tab (game rooms, same-city videos), the card-game live
 * room with its game server, the live-ended summary and the game-side helpers.
 */
@RunWith(AppRunner.class)
public class GameTest {

    /**
     * Harness built anew for every test and closed after it; post, charge, launch and the backend
     * log all go through it.
     */
    private AppHarness app;
    /**
     * Account from signUp; index 0 is used as the uid and index 1 as the token in login frames and
     * the cookie check.
     */
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
        // Set to false after login and before any activity is launched, so every screen in these
        // tests reads it as false.
        ConfigManager.getInstance().putBoolean("is_first", false);
    }

    @After
    public void tearDown() {
        // Runs after failing tests too, so one test's backend and sockets never leak into the
        // next.
        app.close();
    }

    @Test
    public void gameTabListsAndOpensOnlyTheUsersOwnRoom() throws Exception {
        String[] other = app.signUp();
        LivePublisherActivity room = openOwnRoom();

        // Only one room is listed for this account, and its room_id is the one the opened activity
        // received as its "roomId" extra.
        List<?> rooms = rooms(me);
        assertEquals(1, rooms.size());
        assertEquals(((Map<?, ?>) rooms.get(0)).get("room_id"), room.getIntent().getStringExtra("roomId"));
        // The other account's list starts with a room carrying its own uid, so the list depends on
        // who asks.
        assertEquals(other[0], ((Map<?, ?>) rooms(other).get(0)).get("uid"));
        // The stream address handed to the room points at the local host.
        assertTrue(room.getIntent().getStringExtra("urls").startsWith("rtmp://127.0.0.1:"));
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("新一局即将开始"));
    }

    @Test
    public void sameCityVideoIsLovedCommentedSharedFollowedAndCalled() throws Exception {
        // Granted before the screen opens, so the permission checks for camera and audio pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String[] owner = app.signUp();
        // The owner uploads exactly one video whose image and video files are served by the
        // backend.
        app.post(owner, "api/User.Video/add", "image_url=" + app.backend.baseUrl() + "/v.png&video_url=" + app.backend.baseUrl() + "/v.mp4&video_time=8");
        app.charge(me);
        MainActivity main = app.launch(MainActivity.class);
        main.findViewById(R.id.entertainment_rb).performClick();
        AppHarness.idle();
        main.findViewById(R.id.rb_video).performClick();
        AppHarness.idle();
        RecyclerView list = main.findViewById(R.id.city_video_rv);
        // Exactly one item is expected; layOut then gives the list a size, without which
        // getChildAt(0) has no row to return.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);

        // Each counter is re-read through text(), which lays the list out again so the rebound row
        // is seen; each goes from its start to "1".
        row(list).findViewById(R.id.tv_love).performClick();
        AppHarness.waitUntil(() -> "1".equals(text(list, R.id.tv_love)));
        row(list).findViewById(R.id.tv_comments).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("拍得真好");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> "1".equals(text(list, R.id.tv_comments)));
        row(list).findViewById(R.id.tv_share).performClick();
        AppHarness.waitUntil(() -> "1".equals(text(list, R.id.tv_share)));
        // Taken before the taps because the log keeps every request of the test; the wait below
        // only needs the counts to grow.
        int follows = count("POST api/User.Attention/add -> 0");
        int calls = count("POST api/Room.Live/call -> 0");
        row(list).findViewById(R.id.iv_attention).performClick();
        row(list).findViewById(R.id.tv_call_video).performClick();
        AppHarness.waitUntil(() -> count("POST api/User.Attention/add -> 0") > follows && count("POST api/Room.Live/call -> 0") > calls);

        // Read back as the viewer, the first city video must now be marked loved and followed.
        Map<?, ?> video = (Map<?, ?>) ((List<?>) ((Map<?, ?>) app.post(me, "api/User.Video/cityLists", "").get("data")).get("list")).get(0);
        assertEquals("1", video.get("is_love"));
        assertEquals("1", video.get("is_attention"));
        // The owner's own love makes the count 2, which shows the viewer's love was stored by the
        // backend.
        assertEquals("2", ((Map<?, ?>) app.post(owner, "api/User.Video/love", "video_id=" + video.get("id")).get("data")).get("love_num"));
    }

    @Test
    public void viewerJoinsChatsSendsAGiftAndIsMutedAndBetWithoutCoinsIsRefused() throws Exception {
        LivePublisherActivity room = openOwnRoom();
        String roomId = room.getIntent().getStringExtra("roomId");
        String[] viewer = app.signUp();
        // The IM socket logs in first, then the HTTP join; the game-table socket below logs in on
        // the port stored under "backUpCowPort".
        WebSocket im = imSocket(viewer);
        app.post(viewer, "game/Room/join", "room_id=" + roomId);
        WebSocket table = socket("ws://127.0.0.1:" + ConfigManager.getInstance().getInt("backUpCowPort", 0));
        table.send("{\"type\":\"login\",\"room_id\":\"" + roomId + "\",\"uid\":\"" + viewer[0] + "\",\"token\":\"" + viewer[1] + "\"}");
        // One viewer gives both the viewer count and the popularity figure of 1, and the join
        // shows as the newest chat line.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("观看人数：1"));
        assertTrue(AppHarness.visibleTexts(room).contains("人气：1"));
        assertEquals("进入直播间", lastMessage(room).getMessage());

        im.send(roomFrame("livegame.message", roomId, "主播好"));
        AppHarness.waitUntil(() -> "主播好".equals(lastMessage(room).getMessage()));
        // A barrage frame is not added to the chat list; it must show in the danmaku view instead.
        im.send(roomFrame("livegame.barrage", roomId, "666"));
        DanmakuView danmaku = room.findViewById(R.id.danmakuView);
        AppHarness.waitUntil(() -> !danmaku.getCurrentVisibleDanmakus().isEmpty());

        app.charge(viewer);
        // The first gift in the list is sent once, its id taken from the "_request_id" key.
        Map<?, ?> rose = (Map<?, ?>) ((List<?>) ((Map<?, ?>) app.post(viewer, "api/Room.Gift/lists", "").get("data")).get("list")).get(0);
        app.post(viewer, "game/Room/sendGift", "room_id=" + roomId + "&to_uid=" + me[0] + "&gift_id=" + rose.get("_request_id") + "&num=1");
        // Popularity goes from 1 to 11 after this single gift, and the gift line names the sender,
        // the gift and the count.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("人气：11"));
        assertTrue(AppHarness.visibleTexts(room).contains("用户" + viewer[0] + " 送出 " + rose.get("name") + " x1"));

        // Another viewer's line is tapped first and its mute cancelled: the viewer tapped last is muted.
        String[] fan = app.signUp();
        WebSocket fanIm = imSocket(fan);
        app.post(fan, "game/Room/join", "room_id=" + roomId);
        WebSocket fanTable = socket("ws://127.0.0.1:" + ConfigManager.getInstance().getInt("backUpCowPort", 0));
        fanTable.send("{\"type\":\"login\",\"room_id\":\"" + roomId + "\",\"uid\":\"" + fan[0] + "\",\"token\":\"" + fan[1] + "\"}");
        fanIm.send(roomFrame("livegame.message", roomId, "你好"));
        AppHarness.waitUntil(() -> "你好".equals(lastMessage(room).getMessage()));
        ListView chat = room.findViewById(R.id.im_msg_lv);
        // The fan's message is the newest line; tapping it opens a dialog that is dismissed with
        // cancel.
        chat.performItemClick(null, room.imMsgList.size() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        // Every line whose text is the viewer's greeting is tapped, so the latest dialog belongs
        // to the viewer.
        for (int i = 0; i < room.imMsgList.size(); i++) {
            if ("主播好".equals(room.imMsgList.get(i).getMessage())) {
                chat.performItemClick(null, i, 0);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitUntil(() -> count("POST game/Room/forbidden -> 0") > 0);
        // After the mute the viewer's next message must not arrive: a second of waiting plus
        // idling gives it time, and the newest line is still the fan's.
        im.send(roomFrame("livegame.message", roomId, "还在吗"));
        Thread.sleep(1000);
        AppHarness.idle();
        assertEquals("你好", lastMessage(room).getMessage());
        // With all four sockets closed, the room's viewer count must fall back to 0.
        im.close(1000, null);
        table.close(1000, null);
        fanIm.close(1000, null);
        fanTable.close(1000, null);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("观看人数：0"));

        AppHarness.waitUntil(() -> room.findViewById(R.id.time_lr).isShown());
        // The owner has not been charged in this test, so a bet on position 1 is refused with the
        // top-up toast.
        room.findViewById(R.id.pk_poker_press_1).performClick();
        AppHarness.waitUntil(() -> ShadowToast.getLatestToast() != null
                && "金币不足，请充值".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    @Test
    public void coinsChargedInTheRoomAreBetAndSettledByTheRoundsResult() throws Exception {
        LivePublisherActivity room = openOwnRoom();
        // Top-up path: balance area, charge dialog, first package, pay, then the payment choice in
        // the next dialog.
        room.findViewById(R.id.pk_balance_lr).performClick();
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChargeDialog);
        Dialog charge = ShadowDialog.getLatestDialog();
        ((GridView) charge.findViewById(R.id.charge_package_gv)).performItemClick(null, 0, 0);
        charge.findViewById(R.id.charge_pay_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_wechat_tv).performClick();
        // A one-slot array, because the lambda cannot assign a local variable; the started
        // intent's data string is what markPaid receives.
        Intent[] pay = new Intent[1];
        AppHarness.waitUntil(() -> (pay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        app.backend.markPaid(pay[0].getDataString());

        AppHarness.waitUntil(() -> room.findViewById(R.id.time_lr).isShown());
        // Two bets, on positions 1 and 2, leave the balance shown as 20.
        room.findViewById(R.id.pk_poker_press_1).performClick();
        room.findViewById(R.id.pk_poker_press_2).performClick();
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("20金币"));
        TextView balance = room.findViewById(R.id.pk_gold_balance_txt);
        // The round ends with either the prize dialog or the no-win text, which may take several
        // wait periods.
        awaitRound(() -> ShadowDialog.getLatestDialog() instanceof LiveGameDollDialog
                || AppHarness.visibleTexts(room).contains("很遗憾，本局未中奖"));
        // The backend's history lists the winning position first, as a string.
        String winner = (String) ((List<?>) ((Map<?, ?>) app.post(me, "game/Room/history", "room_id=" + room.getIntent().getStringExtra("roomId")).get("data")).get("list")).get(0);
        // If position 3 wins, neither bet pays and the balance stays at 20; any other winner must
        // give 60.
        assertEquals("3".equals(winner) ? "20金币" : "60金币", balance.getText().toString());
        // The app's stored history under "game_history_type" must hold just that one winner.
        AppHarness.waitUntil(() -> Collections.singletonList(winner).equals(ConfigManager.getInstance().getList("game_history_type")));
        room.findViewById(R.id.pk_game_history).performClick();
        RecyclerView history = ShadowDialog.getLatestDialog().findViewById(R.id.game_history_rv);
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void closedRoomShowsItsSummaryWhereViewersReportAndShare() throws Exception {
        LivePublisherActivity room = openOwnRoom();
        String roomId = room.getIntent().getStringExtra("roomId");
        String[] viewer = app.signUp();
        app.post(viewer, "game/Room/join", "room_id=" + roomId);
        // Closing asks for confirmation; confirming finishes the room and starts the summary.
        room.findViewById(R.id.close_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();

        LiveCloseActivity summary = app.launch(AppHarness.waitForStarted(LiveCloseActivity.class));
        assertTrue(room.isFinishing());
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(summary).contains("观看人数：1"));
        assertTrue(AppHarness.visibleTexts(summary).contains("当前直播已结束"));
        // The owner sees no report button on the summary.
        assertFalse(summary.findViewById(R.id.report_tv).isShown());
        // A heartbeat for the closed room must be answered with code "1011".
        assertEquals("1011", app.post(me, "game/Room/heart", "room_id=" + roomId).get("code"));

        // Logged in as the viewer with "userType" set to "1", the summary is opened straight from
        // a roomId extra.
        AppHarness.logIn(viewer);
        SpUtils.getInstance().putString("userType", "1");
        LiveCloseActivity seen = app.launch(new Intent(RuntimeEnvironment.getApplication(), LiveCloseActivity.class).putExtra("roomId", roomId));
        AppHarness.waitUntil(() -> seen.findViewById(R.id.report_tv).isShown());
        seen.findViewById(R.id.report_tv).performClick();
        // The complaint screen is started with the room owner as its "toUid".
        Intent report = AppHarness.waitForStarted(ComplainActivity.class);
        assertEquals(me[0], report.getStringExtra("toUid"));
        // Storage permission is granted before the share tap; the share must end in the success
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHarness.idle();
        seen.findViewById(R.id.share_wechat).performClick();
        AppHarness.waitUntil(() -> "WEIXIN 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gameHelpersKeepTheDeviceIdNotifyTimeConfigAndCountDown() throws Exception {
        // Looked up by class and method name and made accessible; two calls with the same context
        // must give equal ids.
        Method deviceId = Class.forName("com.welverex.sns.game.data.hepler.DeviceIdHelper").getMethod("getUniqeDevicedId", Context.class);
        deviceId.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(deviceId.invoke(null, context), deviceId.invoke(null, context));

        String cookie = HttpHelper.loadCookies();
        // The cookie must end with the channel, the platform and the logged-in token, in that
        // order.
        assertTrue(cookie, cookie.endsWith(";mchannel=welverex_official;platform=android;token=" + me[1] + ";"));
        assertEquals(me[1], new HttpHelper.Builder().buildMap().get("token"));

        List<Object> heard = new ArrayList<>();
        GameTimeConfig.addOnChangeListener((observable, config) -> heard.add(config));
        // Two sets, but the listener is expected to hear only once; get() afterwards returns the
        // second config's end time of 40.
        GameTimeConfig.set(new GameBean.ConfigEntity(30, 30));
        GameTimeConfig.set(new GameBean.ConfigEntity(40, 30));
        assertEquals(1, heard.size());
        assertEquals(40, GameTimeConfig.get().getEnd_time());

        // Static and shared by every BeautifulGame, so it is set before the canvas is made; a
        // limit of 1 keeps the countdown short.
        BeautifulGame.countdownLimit = 1;
        CountDownLatch ended = new CountDownLatch(1);
        BeautifulGame game = new CountdownCanvas(context);
        game.setListener(ended::countDown);
        // Measured at exactly 740 wide with no height limit, the canvas picks a height of 400
        // itself.
        game.measure(View.MeasureSpec.makeMeasureSpec(740, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(740, game.getMeasuredWidth());
        assertEquals(400, game.getMeasuredHeight());
        // The countdown's end listener must fire within five seconds, without the canvas being
        // attached or drawn.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void backupHostCheckAnsweredWithErrorStatusStillNotifies() throws Exception {
        // The singleton held in the nested Helper class is read by reflection, then its
        // okHttpClient field is swapped.
        Field instance = Class.forName("com.welverex.sns.game.data.hepler.BackUpHepler$Helper").getDeclaredField("BACKUP_HELPER");
        instance.setAccessible(true);
        Object helper = instance.get(null);
        Field client = BackUpHepler.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        // The real client is kept and put back in the finally block, so later tests do not inherit
        // the rewritten one.
        Object original = client.get(helper);
        // The check goes to the stand-in, which has no such address and answers 404.
        client.set(helper, new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(app.backend.baseUrl() + chain.request().url().encodedPath()).build())).build());
        // The interceptor keeps only the path of each request and sends it to the backend base
        // URL, so a request for /x on any host goes to baseUrl + "/x".
        try {
            CountDownLatch notified = new CountDownLatch(1);
            // startBackUp must still call its callback within ten seconds when the check is
            // answered with an error status.
            BackUpHepler.startBackUp(notified::countDown);
            assertTrue(notified.await(10, TimeUnit.SECONDS));
        } finally {
            client.set(helper, original);
        }
    }

    @Test
    public void entertainmentTabKeepsOneGameListWhenRestoredFromSavedState() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.entertainment_rb).performClick();
        AppHarness.idle();
        Bundle state = new Bundle();
        // The first activity is stopped and destroyed after its state is saved, so the second one
        // is rebuilt from that bundle alone.
        first.pause().stop().saveInstanceState(state).destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        try {
            AppHarness.idle();
            int tabs = 0;
            // Each restored entertainment tab must hold exactly one game list among its children,
            // and at least one such tab must exist.
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EntertainmentFragment) {
                    tabs++;
                    int lists = 0;
                    for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                        lists += child instanceof GameFragment ? 1 : 0;
                    }
                    assertEquals(1, lists);
                }
            }
            assertTrue(tabs > 0);
        } finally {
            // Destroyed even when an assertion fails, so the restored activity does not outlive
            // the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void chipPutBackTo20OnResumeBets20AndADroppedGameServiceLeavesTheScreenFree() throws Exception {
        // Two charges, shown as 120 coins once the room loads.
        app.charge(me);
        app.charge(me);
        LivePublisherActivity room = openOwnRoom();
        TextView balance = room.findViewById(R.id.pk_gold_balance_txt);
        ImageView chip20 = room.findViewById(R.id.pk_bet_20_image);
        AppHarness.waitUntil(() -> "120金币".equals(balance.getText().toString()));
        AppHarness.waitUntil(() -> room.findViewById(R.id.time_lr).isShown());
        // After the 100 chip is chosen, the 20 chip shows its plain image.
        room.findViewById(R.id.pk_bet_100_image).performClick();
        assertEquals(R.mipmap.bet_x20, shadowOf(chip20.getDrawable()).getCreatedFromResId());
        // A pause and resume must put the 20 chip back, shown by its dark image.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        AppHarness.waitUntil(() -> shadowOf(chip20.getDrawable()).getCreatedFromResId() == R.mipmap.bet_x20_dark);
        // A bet with the 20 chip takes the balance from 120 to 100.
        room.findViewById(R.id.pk_poker_press_1).performClick();
        AppHarness.waitUntil(() -> !"120金币".equals(balance.getText().toString()));
        assertEquals("100金币", balance.getText().toString());

        int logins = count("game login");
        // The first bound service connection is taken to be the game service; its disconnect must
        // return within a second.
        ServiceConnection game = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        long before = SystemClock.uptimeMillis();
        game.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), GameSocketService.class));
        assertTrue(SystemClock.uptimeMillis() - before < 1000);
        // After the drop, the app must send a fresh game login, seen as a new log line.
        AppHarness.waitUntil(() -> count("game login") > logins);
    }

    @Test
    public void cardsTakeTheirSuitsColourAndARemovedGameCanvasStopsCounting() throws Exception {
        // Indices 0 through 25 give black cards and 26 through 51 give red; the ends of both
        // ranges are checked.
        assertEquals(PokerCard.black, PokerCard.fromIndex(0).getColor());
        assertEquals(PokerCard.black, PokerCard.fromIndex(25).getColor());
        assertEquals(PokerCard.red, PokerCard.fromIndex(26).getColor());
        assertEquals(PokerCard.red, PokerCard.fromIndex(51).getColor());

        BeautifulGame.countdownLimit = 1;
        AtomicInteger ends = new AtomicInteger();
        BeautifulGame game = new CountdownCanvas(RuntimeEnvironment.getApplication());
        game.setListener(ends::incrementAndGet);
        // Before it is attached, the canvas counts down and ends at least once.
        AppHarness.waitUntil(() -> ends.get() > 0);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Attaching and then removing the canvas stops the countdown: after 100 ms to settle, no
        // further end may come in three seconds.
        windows.addView(game, new WindowManager.LayoutParams());
        AppHarness.idle();
        windows.removeView(game);
        AppHarness.idle();
        Thread.sleep(100);
        int counted = ends.get();
        Thread.sleep(3000);
        assertEquals(counted, ends.get());
        // Attaching it again restarts the countdown; the canvas is removed once more at the end.
        windows.addView(game, new WindowManager.LayoutParams());
        AppHarness.idle();
        AppHarness.waitUntil(() -> ends.get() > counted);
        windows.removeView(game);
    }

    private List<?> rooms(String[] account) throws Exception {
        // The "list" inside "data" of the room-list answer for the given account.
        return (List<?>) ((Map<?, ?>) app.post(account, "game/Room/lists", "").get("data")).get("list");
    }

    /**
     * Main, the entertainment tab, the own room's tile (the newest room, so the first), and the
     * room it opens, gone live.
     */
    private LivePublisherActivity openOwnRoom() throws Exception {
        // Main is launched and the test waits until its IM login reaches the backend, before the
        // tab is opened.
        int logins = count("im connect.login");
        MainActivity main = app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> count("im connect.login") > logins);
        main.findViewById(R.id.entertainment_rb).performClick();
        AppHarness.idle();
        RecyclerView list = main.findViewById(R.id.game_rv);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        row(list).performClick();
        LivePublisherActivity room = app.launch(AppHarness.waitForStarted(LivePublisherActivity.class));
        // The room counts as open only once the system notice that the room is live appears.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(room).contains("系统提示：直播间已开播，请文明直播，禁止发布违规内容"));
        return room;
    }

    /**
     * Waits as waitUntil does, for up to a round of the game.
     */
    private static void awaitRound(Callable<Boolean> condition) throws Exception {
        // Up to four waits in a row; the first three failures are swallowed and the fourth is
        // rethrown.
        for (int tries = 1; ; tries++) {
            try {
                AppHarness.waitUntil(condition);
                return;
            } catch (AssertionError e) {
                if (tries == 4) {
                    throw e;
                }
            }
        }
    }

    private WebSocket imSocket(String[] account) throws Exception {
        // Logs in on the IM port and returns only once the backend has logged one more IM login.
        int logins = count("im connect.login");
        WebSocket socket = socket("ws://127.0.0.1:" + app.backend.imPort());
        socket.send("{\"type\":\"connect.login\",\"data\":{\"uid\":\"" + account[0] + "\",\"token\":\"" + account[1] + "\"}}");
        AppHarness.waitUntil(() -> count("im connect.login") > logins);
        return socket;
    }

    private static WebSocket socket(String url) {
        // The listener overrides nothing, so incoming frames are ignored; the socket is only used
        // to send.
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
        });
    }

    /**
     * Counts log lines equal to the given text in full; partial matches are not counted.
     */
    private int count(String line) {
        int n = 0;
        for (String logged : app.backend.log()) {
            n += logged.equals(line) ? 1 : 0;
        }
        return n;
    }

    private static String roomFrame(String type, String roomId, String msg) {
        // The message is put into the JSON as it is, so callers pass text without quotes or
        // backslashes.
        return "{\"type\":\"" + type + "\",\"data\":{\"room_id\":\"" + roomId + "\",\"msg\":\"" + msg + "\"}}";
    }

    private static LiveIMMsg lastMessage(LivePublisherActivity room) {
        // The newest chat line; fails if the list is empty.
        return room.imMsgList.get(room.imMsgList.size() - 1);
    }

    private static void layOut(RecyclerView list) {
        // A fixed 720 by 1280 layout, so the first row exists and can be clicked or read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        AppHarness.idle();
    }

    private static View row(RecyclerView list) {
        // The first laid-out child; null if the list has not been laid out or holds no items.
        return list.getChildAt(0);
    }

    private static String text(RecyclerView list, int id) {
        // Laid out on every read, so counters changed by a rebind are seen.
        layOut(list);
        return ((TextView) row(list).findViewById(id)).getText().toString();
    }

    /**
     * A game canvas as a game would make one: BeautifulGame with nothing drawn.
     */
    private static class CountdownCanvas extends BeautifulGame {

        /**
         * Every hook below is empty, so ended countdowns seen by the tests come from
         * BeautifulGame's own code, not from drawing.
         */
        CountdownCanvas(Context context) {
            super(context);
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void setMoneyContains(Rect rect) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        public void update(Observable o, Object arg) {
        }

        @Override
        public void run() {
        }
    }
}
