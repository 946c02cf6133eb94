/*
 * Drives matching on the main screen's match tab and on MatchingActivity, while extra accounts act
 * on the backend through app.post. Each test starts from a fresh account in me, with "is_first"
 * stored as false and camera and microphone granted. logInAndOpenMain saves the config and user
 * info fetched for the account, launches MainActivity and returns only after the backend log gains
 * a new "im connect.login" line. openMatching builds on it for a woman's account and waits for the
 * radar's cancel button. tearDown closes the harness after each test.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.google.gson.Gson;
import com.welverex.sns.activity.ChargeActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.MatchingActivity;
import com.welverex.sns.activity.VideoLiveWithFaceUActivity;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.refoctbean.SystemConfigurationBean;
import com.welverex.sns.utils.AppConfigManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.UserInfoManager;
import com.welverex.sns.view.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * The match tab and matching, through the app's own screens against the backend stand-in.
 */
@RunWith(AppRunner.class)
public class MatchTest {

    private AppHarness app;
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        ConfigManager.getInstance().putBoolean("is_first", false);
        // Granted on the application before any screen launches, so screens that check for camera
        // and microphone find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void matchTabShowsTheWaitingWomanAndTheRoomOfTwoOtherAccounts() throws Exception {
        String[] woman = app.signUp();
        String[] man = app.signUp();
        // The signature is URL-encoded because it travels in a form body; it is the text later
        // looked for on the match tab.
        app.post(woman, "api/User.Info/update", "sex=2&text_signature=" + URLEncoder.encode("周末一起看电影", "UTF-8"));
        app.charge(man);
        // The response's "data" holds a second "data" map, and the callId inside that one is what
        // the woman's agree call takes.
        Map<?, ?> call = (Map<?, ?>) app.post(man, "api/Room.Live/call", "to_uid=" + woman[0] + "&room_type=0").get("data");
        app.post(woman, "api/Room.Live/agree", "call_id=" + ((Map<?, ?>) call.get("data")).get("callId"));
        // Applying as well leaves her waiting to be matched, which is how the tab comes to list
        // her with her signature.
        app.post(woman, "api/Room.Live/applyMatch", "room_type=0&overseas_anchors=0");
        // The finally block withdraws her match application even when an assertion fails, so it
        // does not stay on the backend.
        try {
            MainActivity main = logInAndOpenMain(me);
            String notice = "用户" + man[0] + " 与 用户" + woman[0] + " 视频连线成功";
            AppHarness.waitUntil(() -> AppHarness.visibleTexts(main).contains(notice));
            AppHarness.waitUntil(() -> AppHarness.visibleTexts(main).contains("周末一起看电影"));

            // She applied with overseas_anchors=0, so after switching to the foreign tab and
            // idling 3 seconds her signature must no longer be shown.
            main.findViewById(R.id.rb_foreign).performClick();
            AppHarness.idleFor(3000);
            assertFalse(AppHarness.visibleTexts(main).contains("周末一起看电影"));
        } finally {
            app.post(woman, "api/room.Live/cancelMatch", "");
        }
    }

    @Test
    public void womanContinuesAfterTheTimeOutAndIsMatchedIntoTheCallRoom() throws Exception {
        app.post(me, "api/User.Info/update", "sex=2&birthday=1996-05-01&handheld_photo=verify.mp4");
        openMatching();
        // Sixty seconds of idle time let the matching run out, which leaves the continue prompt as
        // the latest dialog.
        AppHarness.idleFor(60000);
        ConfirmDialog continueDialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        continueDialog.findViewById(R.id.dialog_confirm_tv).performClick();
        // The man applies only once the prompt has closed, so the match is made while she is still
        // matching.
        AppHarness.waitUntil(() -> !continueDialog.isShowing());

        String[] man = app.signUp();
        app.charge(man);
        app.post(man, "api/Room.Live/applyMatch", "room_type=0&overseas_anchors=0");
        // The MatchSuccessInfo extra on the call screen's intent names the man as the from user
        // and this account as the to user, with a room id set.
        MatchSuccessInfo match = (MatchSuccessInfo) AppHarness.waitForStarted(VideoLiveWithFaceUActivity.class).getSerializableExtra("matchInfo");
        assertEquals(man[0], match.getFromUser().getUid());
        assertEquals(me[0], match.getToUser().getUid());
        assertFalse(match.getData().getRoomId().isEmpty());
    }

    @Test
    public void applyWithoutCoinsOffersTheChargeScreen() throws Exception {
        // This account is never charged, so tapping match brings up a ConfirmDialog whose confirm
        // button opens ChargeActivity.
        MainActivity main = logInAndOpenMain(me);
        main.findViewById(R.id.match_ll).performClick();
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(ChargeActivity.class);
    }

    @Test
    public void womanCancelsMatchingOnceTheLockEnds() throws Exception {
        app.post(me, "api/User.Info/update", "sex=2&birthday=1996-05-01&handheld_photo=verify.mp4");
        MatchingActivity matching = openMatching();
        View cancel = matching.findViewById(R.id.cancel_img);
        // Cancel starts disabled; five seconds of idle time end the lock before it is tapped.
        assertFalse(cancel.isEnabled());
        AppHarness.idleFor(5000);
        cancel.performClick();
        AppHarness.waitUntil(matching::isFinishing);
        // Once the screen has cancelled, the backend reports "-1" as her match rank.
        assertEquals("-1", ((Map<?, ?>) app.post(me, "api/Room.Live/matchRank", "room_type=0").get("data")).get("match_rank"));
    }

    /**
     * As a woman (who matches free), taps match on the match tab and brings up the radar.
     */
    private MatchingActivity openMatching() throws Exception {
        MainActivity main = logInAndOpenMain(me);
        main.findViewById(R.id.match_ll).performClick();
        // The started intent is built into a running activity.
        MatchingActivity matching = app.launch(AppHarness.waitForStarted(MatchingActivity.class));
        // Forty idle passes let the radar screen run its opening steps before the cancel button's
        // visibility is checked.
        for (int frame = 0; frame < 40; frame++) {
            AppHarness.idle();
        }
        assertEquals(View.VISIBLE, matching.findViewById(R.id.cancel_img).getVisibility());
        return matching;
    }

    /**
     * Leaves the app as a finished login does (session, config and the user's info saved) and
     * opens the main screen on the match tab.
     */
    private MainActivity logInAndOpenMain(String[] account) throws Exception {
        AppHarness.logIn(account);
        Gson gson = new Gson();
        Object config = app.post(account, "api/User.Info/getConfig", "").get("data");
        // The config map is turned back into JSON and parsed as SystemConfigurationBean, the type
        // AppConfigManager saves.
        AppConfigManager.getInstance().saveConfig(gson.fromJson(gson.toJson(config), SystemConfigurationBean.class));
        Object info = app.post(account, "api/User.Info/getInfo", "").get("data");
        UserInfoManager.getInstance().saveUserInfo(gson.fromJson(gson.toJson(info), UserInfoBean.class));
        // Counted before the launch, so the wait below needs a login made by this launch and not
        // one left from an earlier screen in the same test.
        int logins = Collections.frequency(app.backend.log(), "im connect.login");
        MainActivity main = app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> Collections.frequency(app.backend.log(), "im connect.login") > logins);
        return main;
    }
}
