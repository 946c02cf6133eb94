/*
 * Runs the app's call flows under Robolectric against a backend in the same JVM, through
 * AppHarness. Each test signs up two accounts and logs the app in as `me`. It drives `other` only
 * with HTTP posts, so the app receives real calls, answers, refusals, gifts and hang-ups. Setup
 * waits for a fresh IM login in the backend log before any test starts. Tests wait for the intent
 * of each activity the app starts, launch it through the harness, and check visible texts,
 * dialogs, toasts, backend log lines and API replies.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welverex.sns.activity.ChargeActivity;
import com.welverex.sns.activity.ComplainActivity;
import com.welverex.sns.activity.EvaluateActivity;
import com.welverex.sns.activity.FakeInviteActivity;
import com.welverex.sns.activity.InviteCallActivity;
import com.welverex.sns.activity.LiveBaseActivity;
import com.welverex.sns.activity.LiveCallAnswerActivity;
import com.welverex.sns.activity.LiveRevenueActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.activity.VideoLiveWithFaceUActivity;
import com.welverex.sns.activity.VoiceLiveActivity;
import com.welverex.sns.bean.LiveCallBean;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.utils.SpUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls out and in, the recommended-video invite, the call rooms, and rating,
 * reporting and the income of a finished call. The other side of each call is a second account
 * on the stand-in, driven over HTTP.
 */
@RunWith(AppRunner.class)
public class CallTest {

    private AppHarness app;
    /**
     * Each account is the array returned by signUp. Element 0 is the user id, sent as to_uid and
     * put into intents; `me` is the account the app is logged in as.
     */
    private String[] me;
    private String[] other;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        other = app.signUp();
        AppHarness.logIn(me);
        // Seeds the app's locally cached coin count at zero, whatever the backend balance is, so
        // coin checks start from an empty purse.
        SpUtils.getInstance().putString("coinNum", "0");
        // Grants camera and microphone in advance because the call rooms use both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The backend log is shared by every test in the run, so only a login line added after
        // this count proves this launch has connected.
        long logins = count("im connect.login");
        app.launch(MainActivity.class);
        AppHarness.waitUntil(() -> count("im connect.login") > logins);
    }

    @After
    public void tearDown() {
        // Closes this test's harness; setUp builds a new one for the next test.
        app.close();
    }

    @Test
    public void profileVideoCallRingsThenOpensVideoRoomThatChargesByMinute() throws Exception {
        // The caller pays for the call, so `me` is charged first; otherwise the call button ends
        // in the not-enough-coins dialog, as the next test shows.
        app.charge(me);
        PersonalCenterActivity profile = app.launch(profileOf(other));
        profile.findViewById(R.id.video_call_btn).performClick();
        // waitForStarted returns the intent the app started, and app.launch builds that activity
        // so the test can inspect it.
        InviteCallActivity ringing = app.launch(AppHarness.waitForStarted(InviteCallActivity.class));
        assertTrue(AppHarness.visibleTexts(ringing).contains("用户" + other[0]));

        // Accepts as the other account, using the call id read from the ringing screen's extras.
        app.post(other, "api/Room.Live/agree", "call_id=" + callId(ringing));
        VideoLiveWithFaceUActivity room = app.launch(AppHarness.waitForStarted(VideoLiveWithFaceUActivity.class));
        // Moves the app's clock forward so the room's timers run and the low-coin tip can appear.
        AppHarness.idleFor(5000);
        AppHarness.waitUntil(() -> room.findViewById(R.id.tips_tv).isShown());
        assertTrue(AppHarness.visibleTexts(room).contains("您的金币不足，请及时充值"));
        // `other` was never charged, so its balance of 20 can only come from what the call charged
        // `me`.
        assertEquals("20", coins(other));

        room.findViewById(R.id.close_img).performClick();
        AppHarness.idle();
        // Closing the room asks for confirmation first; the click on the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        assertTrue(room.isFinishing());
        // Polls the backend's heart for the room, sent as the other account, until it returns code
        // 1011 instead of success.
        AppHarness.waitUntil(() -> "1011".equals(app.post(other, "api/Room.Live/heart", "room_id=" + roomId(room)).get("code")));
    }

    @Test
    public void callWithoutCoinsOffersChargeAndProfileInviteDeclinesOrCharges() throws Exception {
        // Nothing is charged here, so opening the profile alone leads the app to start the invite
        // screen checked next.
        PersonalCenterActivity profile = app.launch(profileOf(other));
        Intent invite = AppHarness.waitForStarted(FakeInviteActivity.class);
        assertEquals(other[0], invite.getStringExtra("fromuser_invite_form_touid"));
        // The same invite intent is launched twice, giving two separate screens: this one to
        // decline and the next one to accept.
        FakeInviteActivity declined = app.launch(invite);
        assertTrue(AppHarness.visibleTexts(declined).contains("用户" + other[0]));
        declined.findViewById(R.id.iv_fake_cancel).performClick();
        assertTrue(declined.isFinishing());
        AppHarness.waitUntil(() -> app.backend.log().contains("POST api/Room.Live/refuseRecommendVideo -> 0"));

        FakeInviteActivity accepted = app.launch(invite);
        // Accepting without coins opens the not-enough-coins dialog; confirming it leads to
        // ChargeActivity.
        accepted.findViewById(R.id.iv_fake_agree).performClick();
        Dialog goldLack = ShadowDialog.getLatestDialog();
        goldLack.findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(ChargeActivity.class);

        AppHarness.idle();
        profile.findViewById(R.id.video_call_btn).performClick();
        // Waits for a dialog other than goldLack that has a message view, because goldLack would
        // otherwise satisfy the check at once.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != goldLack
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的金币不足，请充值后再匹配", ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(ChargeActivity.class);
    }

    @Test
    public void ringingEndsOnTimeOutRefusalOrCancelAndIncomingCallIsRefused() throws Exception {
        app.charge(me);
        InviteCallActivity unanswered = call(other);
        // Moves the clock forward by 30 seconds with no answer, so the ringing times out by
        // itself.
        AppHarness.idleFor(30000);
        AppHarness.waitUntil(unanswered::isFinishing);
        assertTrue(AppHarness.visibleTexts(unanswered).contains("对方暂时无法接听，请稍后再拨"));

        InviteCallActivity refused = call(other);
        // The refusal comes from the called account over HTTP, and the app learns of it from the
        // backend.
        app.post(other, "api/Room.Live/refuse", "call_id=" + callId(refused));
        AppHarness.waitUntil(refused::isFinishing);
        assertTrue(AppHarness.visibleTexts(refused).contains("对方正忙，请稍后再拨"));

        // For the incoming call, the other account is the caller and pays, so it is charged first.
        app.charge(other);
        app.post(other, "api/Room.Live/call", "to_uid=" + me[0] + "&room_type=0");
        LiveCallAnswerActivity incoming = app.launch(AppHarness.waitForStarted(LiveCallAnswerActivity.class));
        // Counts earlier refusals in the shared log, so the wait below needs a new one produced by
        // this click.
        long refusals = count("POST api/Room.Live/refuse -> 0");
        incoming.findViewById(R.id.refuse_tv).performClick();
        assertTrue(incoming.isFinishing());
        AppHarness.waitUntil(() -> count("POST api/Room.Live/refuse -> 0") > refusals);

        InviteCallActivity cancelled = call(other);
        cancelled.findViewById(R.id.cancel_call_tv).performClick();
        assertTrue(cancelled.isFinishing());
        // Waits for the cancel request's success line, written exactly as the backend logs it.
        AppHarness.waitUntil(() -> app.backend.log().contains("POST api/Room.live/cancel -> 0"));
    }

    @Test
    public void incomingCallAnsweredAsItsWaitRunsOutOpensTheRoomUnrefused() throws Exception {
        app.charge(other);
        app.post(other, "api/Room.Live/call", "to_uid=" + me[0] + "&room_type=1");
        LiveCallAnswerActivity incoming = app.launch(AppHarness.waitForStarted(LiveCallAnswerActivity.class));
        incoming.findViewById(R.id.agree_tv).performClick();
        // Answers first and then lets 30 seconds pass, so the incoming screen's wait runs out
        // after the answer.
        AppHarness.idleFor(30000);
        app.launch(AppHarness.waitForStarted(VoiceLiveActivity.class));
        // Real-time pause: the backend runs outside the sandbox's clock, so a late refusal request
        // gets time to reach it before the count.
        Thread.sleep(1000);
        assertEquals(0, count("POST api/Room.Live/refuse -> 0"));
    }

    @Test
    public void answeredIncomingCallOpensVoiceRoomWithFollowGiftsAndHangUp() throws Exception {
        app.charge(other);
        // Room type "1" makes answer open the voice room.
        VoiceLiveActivity room = answer(other, "1");
        room.findViewById(R.id.follow_btn).performClick();
        AppHarness.waitUntil(() -> room.findViewById(R.id.follow_btn).getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.gift_img).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The gift list arrives asynchronously, so the grid is filled only after a wait.
        AppHarness.waitUntil(() -> ((GridView) panel.findViewById(R.id.gift_gv)).getCount() > 0);
        GridView gifts = panel.findViewById(R.id.gift_gv);
        // `me` was never charged, so sending the picked gift leads to ChargeActivity.
        gifts.performItemClick(null, gifts.getCount() - 1, 0);
        panel.findViewById(R.id.gift_send_tv).performClick();
        AppHarness.waitForStarted(ChargeActivity.class);

        // A gift sent by the other account over HTTP should make the room show the large gift
        // animation.
        app.post(other, "api/Room.Gift/send", "room_id=" + roomId(room) + "&to_uid=" + me[0] + "&gift_id=" + giftId("玫瑰") + "&num=1");
        AppHarness.waitUntil(() -> room.findViewById(R.id.large_gift_image_view).getVisibility() == View.VISIBLE);

        // The other side hangs up; the app closes the room and shows the call-ended toast.
        app.post(other, "api/Room.Live/close", "room_id=" + roomId(room));
        AppHarness.waitUntil(room::isFinishing);
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedCallOpensRatingForTheUserAndTheIncomeOfItForTheAnchor() throws Exception {
        app.charge(other);
        VoiceLiveActivity room = answer(other, "1");
        room.findViewById(R.id.close_img).performClick();
        AppHarness.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        Intent rating = AppHarness.waitForStarted(EvaluateActivity.class);
        // The rating screen is told which room it rates through the roomId extra.
        assertEquals(roomId(room), rating.getStringExtra("roomId"));

        // Switches the stored user type so the next ended call is handled as the anchor's, which
        // opens LiveRevenueActivity instead of the rating screen.
        SpUtils.getInstance().putString("userType", "2");
        VoiceLiveActivity anchorRoom = answer(other, "1");
        // The room's first heart charges the first minute, whether the app's or this one comes first.
        app.post(me, "api/Room.Live/heart", "room_id=" + roomId(anchorRoom));
        // The gift made to `me` during the call is part of the income the revenue screen shows.
        app.post(other, "api/Room.Gift/send", "room_id=" + roomId(anchorRoom) + "&to_uid=" + me[0] + "&gift_id=" + giftId("玫瑰") + "&num=1");
        app.post(other, "api/Room.Live/close", "room_id=" + roomId(anchorRoom));
        LiveRevenueActivity revenue = app.launch(AppHarness.waitForStarted(LiveRevenueActivity.class));
        TextView amount = revenue.findViewById(R.id.revenue_amount_tv);
        // The amount is filled in asynchronously, so the test waits until it reads 20.
        AppHarness.waitUntil(() -> "20".equals(amount.getText().toString()));

        // Launches the rating intent saved from the first call, after the anchor call has ended.
        EvaluateActivity evaluate = app.launch(rating);
        AppHarness.waitUntil(() -> evaluate.findViewById(R.id.time_tv).isShown());
        assertTrue(AppHarness.visibleTexts(evaluate).contains("用户" + other[0]));
        evaluate.findViewById(R.id.report_tv).performClick();
        ComplainActivity complain = app.launch(AppHarness.waitForStarted(ComplainActivity.class));
        RadioGroup reasons = complain.findViewById(R.id.reason_group);
        // Picks the first reason before submitting the report.
        reasons.check(reasons.getChildAt(0).getId());
        complain.findViewById(R.id.submit_btn).performClick();
        AppHarness.waitUntil(complain::isFinishing);

        evaluate.findViewById(R.id.submit_btn).performClick();
        // Submitting with no stars set is rejected with a toast, and the screen stays open until a
        // rating is given.
        AppHarness.waitUntil(() -> "请选择评分".equals(ShadowToast.getTextOfLatestToast()));
        ((RatingBar) evaluate.findViewById(R.id.evaluat_rating_bar)).setRating(4);
        evaluate.findViewById(R.id.submit_btn).performClick();
        AppHarness.waitUntil(evaluate::isFinishing);
    }

    private long count(String logLine) {
        // Counts only exact matches, so a line must match the backend's log text in full.
        return app.backend.log().stream().filter(logLine::equals).count();
    }

    private static Intent profileOf(String[] user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        // The profile screen reads the user id from the toUid extra.
        intent.putExtra("toUid", user[0]);
        return intent;
    }

    /**
     * Calls the user from this app, as the profile's call button does, and brings up the ringing.
     */
    private InviteCallActivity call(String[] user) throws Exception {
        // Room type 0 is the video call that the profile's video button places in the first test.
        app.post(me, "api/Room.Live/call", "to_uid=" + user[0] + "&room_type=0");
        return app.launch(AppHarness.waitForStarted(InviteCallActivity.class));
    }

    /**
     * Lets the caller call this app, answers it on the incoming-call screen and brings up the room.
     */
    @SuppressWarnings("unchecked")
    private <T extends LiveBaseActivity> T answer(String[] caller, String roomType) throws Exception {
        app.post(caller, "api/Room.Live/call", "to_uid=" + me[0] + "&room_type=" + roomType);
        LiveCallAnswerActivity incoming = app.launch(AppHarness.waitForStarted(LiveCallAnswerActivity.class));
        incoming.findViewById(R.id.agree_tv).performClick();
        // Room type "0" opens the video room and any other value opens the voice room. The
        // unchecked cast means the caller's T must match that choice.
        return (T) app.launch(AppHarness.waitForStarted("0".equals(roomType) ? VideoLiveWithFaceUActivity.class : VoiceLiveActivity.class));
    }

    /**
     * Buys the smallest coin package for an account and has it marked paid.
     */

    private String coins(String[] account) throws Exception {
        // Reads the account's coin balance as the string found in getInfo's data.coin.
        return (String) ((Map<?, ?>) app.post(account, "api/User.Info/getInfo", "").get("data")).get("coin");
    }

    private String giftId(String name) throws Exception {
        // Looks up gifts by display name in the gift list and returns the id the backend expects
        // as gift_id. Throws AssertionError if no gift has that name.
        for (Object gift : (Iterable<?>) ((Map<?, ?>) app.post(me, "api/Room.Gift/lists", "").get("data")).get("list")) {
            if (name.equals(((Map<?, ?>) gift).get("name"))) {
                return (String) ((Map<?, ?>) gift).get("_request_id");
            }
        }
        throw new AssertionError("no gift " + name);
    }

    private static String callId(InviteCallActivity ringing) {
        // The ringing screen gets its call details as a serializable liveCallBean extra; the call
        // id sits in its data.
        return ((LiveCallBean) ringing.getIntent().getSerializableExtra("liveCallBean")).getData().getCallId();
    }

    private static String roomId(Activity room) {
        // Works for any room activity started with a matchInfo extra, both the video and voice
        // rooms here.
        return ((MatchSuccessInfo) room.getIntent().getSerializableExtra("matchInfo")).getData().getRoomId();
    }
}
