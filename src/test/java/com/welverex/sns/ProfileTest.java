/*
 * Drives search, the encounter lists and profile pages, with other accounts made by sign-up and
 * set up over HTTP. Each test logs in a fresh account as me and stores gender "1", userType "1"
 * and isVip "0" in SpUtils before any screen launches; a test that needs other values changes them
 * itself. account() sets an account's sex and nickname, nicknames end in tag so text checks match
 * only this test's accounts, and list() and app.post read the backend's state back for assertions.
 * tearDown closes the harness after each test.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welverex.sns.activity.ComplainActivity;
import com.welverex.sns.activity.FriendChatActivity;
import com.welverex.sns.activity.EncounterListActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.NewEncounterListActivity;
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.activity.PhotoViewActivity;
import com.welverex.sns.activity.SearchActivity;
import com.welverex.sns.activity.VideoPlayActivity;
import com.welverex.sns.adapter.HotAnchorAdapter;
import com.welverex.sns.bean.HotRecommendBean;
import com.welverex.sns.bean.MyVideoItemBean;
import com.welverex.sns.fragment.EncounterFreignFrgment;
import com.welverex.sns.utils.SpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Search, the encounter lists and a user's profile page, with other accounts made on the
 * stand-in and driven over HTTP.
 */
@RunWith(AppRunner.class)
public class ProfileTest {

    /**
     * Names stay apart from those of other tests on the same stand-in.
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);
    private AppHarness app;
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
        // Stored before the screens launch; anAnchorChangesHerEncounterBatchAtOnce switches
        // userType to "2" for its own account.
        SpUtils.getInstance().putString("gender", "1");
        SpUtils.getInstance().putString("userType", "1");
        SpUtils.getInstance().putString("isVip", "0");
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void searchFindsTheAccountByNameOrIdAndShowsHotAnchors() throws Exception {
        // A woman and a man; only the woman's uid may appear among the hot anchors.
        String[] anna = account(app.signUp(), "2", "安娜" + tag);
        String[] andy = account(app.signUp(), "1", "安迪" + tag);
        MainActivity main = app.launch(MainActivity.class);
        main.findViewById(R.id.search_img).performClick();
        SearchActivity search = app.follow();
        // Waits on the adapter's data, filled once the hot list arrives.
        AppHarness.waitUntil(() -> !hotAnchors(search).isEmpty());
        assertTrue(hotAnchors(search).contains(anna[0]));
        assertFalse(hotAnchors(search).contains(andy[0]));

        EditText keywords = search.findViewById(R.id.search_edt);
        keywords.setText("安娜" + tag);
        // The search action runs the query, first by nickname and then by uid.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(search).contains("安娜" + tag));
        assertFalse(AppHarness.visibleTexts(search).contains("安迪" + tag));
        keywords.setText(andy[0]);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(search).contains("安迪" + tag));
        assertFalse(AppHarness.visibleTexts(search).contains("安娜" + tag));

        RecyclerView results = search.findViewById(R.id.recycler_view);
        results.getChildAt(0).performClick();
        // The single result opens the profile with andy's uid as toUid.
        assertEquals(andy[0], AppHarness.waitForStarted(PersonalCenterActivity.class).getStringExtra("toUid"));
        search.findViewById(R.id.iv_encounter_list).performClick();
        AppHarness.waitForStarted(NewEncounterListActivity.class);
    }

    @Test
    public void searchLoadsMorePastAPageAndANewKeywordStartsItsOwnResults() throws Exception {
        // The loop runs 0 to 50, so 51 accounts share the keyword: a first page of 50 and one more
        // to load.
        for (int i = 0; i <= 50; i++) {
            account(app.signUp(), "1", "页" + tag + "_" + i);
        }
        account(app.signUp(), "1", "另" + tag);
        SearchActivity search = app.launch(SearchActivity.class);
        EditText keywords = search.findViewById(R.id.search_edt);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        keywords.setText("页" + tag);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitUntil(() -> AppHarness.rows(results) == 50);
        // Scrolls to the last row so the drag below reaches the loading end of the list.
        results.scrollToPosition(49);
        // The header closes a second after the search.
        AppHarness.idleFor(1000);
        // A negative distance drags upward, which asks for the next page.
        AppHarness.drag(search.findViewById(R.id.swipeLayout), -400);
        AppHarness.waitUntil(() -> AppHarness.rows(results) == 51);

        keywords.setText("另" + tag);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the count to leave 51 and then requires exactly 1, so the new search replaces
        // the old rows rather than adding to them.
        AppHarness.waitUntil(() -> AppHarness.rows(results) != 51);
        assertEquals(1, AppHarness.rows(results));
        assertTrue(AppHarness.visibleTexts(search).contains("另" + tag));
    }

    @Test
    public void encounterTabsListAnchorsAtHomeAndAbroadAndANonVipMayNotChangeThemYet() throws Exception {
        account(app.signUp(), "2", "国内" + tag);
        // The accounts made on these two given phone numbers are the ones the foreign tab lists
        // and the home tab does not.
        account(signUp("004477" + tag), "2", "国外" + tag);
        String[] newest = account(signUp("004478" + tag), "2", "海外" + tag);
        NewEncounterListActivity encounter = app.launch(NewEncounterListActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(encounter).contains("国内" + tag));
        assertFalse(AppHarness.visibleTexts(encounter).contains("国外" + tag));
        // Some text of the form digits:digits, such as a clock, is shown on the home tab.
        assertTrue(AppHarness.visibleTexts(encounter).stream().anyMatch(text -> text.matches("\\d+:\\d+")));

        encounter.findViewById(R.id.rb_foreign).performClick();
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(encounter).contains("国外" + tag));
        assertFalse(AppHarness.visibleTexts(encounter).contains("国内" + tag));
        RecyclerView grid = encounter.findViewById(R.id.encounter_freign_rv);
        AppHarness.idle();
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Same top and the second starting at or past the first's right edge: the foreign list
        // sets two items side by side.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());

        // Meet requests are counted before the refresh tap; the count must not change, as a
        // non-VIP gets the VIP dialog instead of a new batch.
        long meets = app.backend.log().stream().filter(line -> line.startsWith("POST api/user.Visitor/meet")).count();
        View refresh = ((View) grid.getParent()).findViewById(R.id.unvip_refresh_tv);
        refresh.performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        vip.findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(OpenVipActivity.class);
        assertEquals(meets, app.backend.log().stream().filter(line -> line.startsWith("POST api/user.Visitor/meet")).count());
        // Asked directly, the foreign batch has a meetTime other than "0" and lists the newest
        // foreign account first.
        Map<?, ?> again = (Map<?, ?>) app.post(me, "api/user.Visitor/meet", "overseas_anchors=1&_request_id=0&_rows=10").get("data");
        assertFalse("0".equals(again.get("meetTime")));
        assertEquals(newest[0], ((Map<?, ?>) ((List<?>) again.get("list")).get(0)).get("uid"));
    }

    @Test
    public void encounterTabsShowOneListAtATimeAfterTheScreenIsRecreated() throws Exception {
        account(app.signUp(), "2", "国内" + tag);
        account(signUp("004479" + tag), "2", "国外" + tag);
        NewEncounterListActivity before = app.launch(NewEncounterListActivity.class);
        before.findViewById(R.id.rb_foreign).performClick();
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(before).contains("国外" + tag));
        // As after a rotation: the screen comes back from the state it saved.
        Bundle saved = new Bundle();
        // Saves the screen's state into a Bundle, then a new screen is built and set up from it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, saved);
        ActivityController<NewEncounterListActivity> controller = Robolectric.buildActivity(NewEncounterListActivity.class).setup(saved);
        try {
            NewEncounterListActivity encounter = controller.get();
            AppHarness.idle();
            List<Fragment> fragments = encounter.getSupportFragmentManager().getFragments();
            // Exactly two fragments, one per tab, means restoring did not add fresh copies beside
            // the restored ones.
            assertEquals(2, fragments.stream().filter(fragment -> fragment instanceof EncounterFreignFrgment).count());
            encounter.findViewById(R.id.rb_china).performClick();
            AppHarness.waitUntil(() -> AppHarness.visibleTexts(encounter).contains("国内" + tag));
            assertFalse(AppHarness.visibleTexts(encounter).contains("国外" + tag));
        } finally {
            // The rebuilt screen has its own controller, so it is taken down here even when an
            // assertion fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anAnchorChangesHerEncounterBatchAtOnce() throws Exception {
        // This account becomes a woman, and userType "2" is stored to match.
        account(me, "2", "主播" + tag);
        SpUtils.getInstance().putString("userType", "2");
        // Eleven accounts, 0 to 10; the first batch shows 遇见10_ but not 遇见0_, and the refresh tap
        // must bring 遇见0_ in.
        for (int i = 0; i <= 10; i++) {
            account(app.signUp(), "2", "遇见" + i + "_" + tag);
        }
        EncounterListActivity encounter = app.launch(EncounterListActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(encounter).contains("遇见10_" + tag));
        assertFalse(AppHarness.visibleTexts(encounter).contains("遇见0_" + tag));
        encounter.findViewById(R.id.vip_refresh_tv).performClick();
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(encounter).contains("遇见0_" + tag));
    }

    @Test
    public void profileOfAnotherFollowsBlocksAndLeadsToChatAndComplaint() throws Exception {
        account(me, "1", "访客" + tag);
        String[] anna = account(app.signUp(), "2", "安娜" + tag);
        app.post(anna, "api/User.Wx/add", "wx=anna_" + tag);
        app.backend.reviewWx(anna[0], "30");
        PersonalCenterActivity profile = app.launch(profileOf(anna));
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(profile).contains("ID：" + anna[0]));
        TextView weChat = profile.findViewById(R.id.wechat_num_tv);
        // Empty until paid for: the first tap fails for lack of coins, and after charging the
        // number shows and the balance reads "30".
        assertEquals("", weChat.getText().toString());
        profile.findViewById(R.id.check_wechat_tv).performClick();
        AppHarness.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        app.charge(me);
        profile.findViewById(R.id.check_wechat_tv).performClick();
        AppHarness.waitUntil(() -> ("anna_" + tag).equals(weChat.getText().toString()));
        assertEquals("30", ((Map<?, ?>) app.post(me, "api/User.Info/getInfo", "").get("data")).get("coin"));
        assertTrue(AppHarness.visibleTexts(profile).contains("安娜" + tag));
        // Opening her profile records this account as her latest visitor.
        assertEquals(me[0], ((Map<?, ?>) list(anna, "api/User.Visitor/lists").get(0)).get("uid"));

        TextView follow = profile.findViewById(R.id.follow_btn);
        follow.performClick();
        AppHarness.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        // Following sends her a system message naming this account; unfollowing empties this
        // account's attention list.
        assertEquals("访客" + tag + " 关注了你", ((Map<?, ?>) list(anna, "api/System.Msg/lists").get(0)).get("content"));
        follow.performClick();
        AppHarness.waitUntil(() -> "关注".equals(follow.getText().toString()));
        assertTrue(list(me, "api/User.Attention/lists").isEmpty());

        profile.findViewById(R.id.more_img).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.more_black_tv).performClick();
        AppHarness.waitUntil(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));
        // The block list keys its entries by "id", not "uid".
        assertEquals(anna[0], ((Map<?, ?>) list(me, "api/User.Black/lists").get(0)).get("id"));
        PersonalCenterActivity again = app.launch(profileOf(anna));
        // A fresh profile screen; the follow button showing marks it as loaded.
        AppHarness.waitUntil(() -> again.findViewById(R.id.follow_btn).isShown());
        again.findViewById(R.id.more_img).performClick();
        Dialog unblock = ShadowDialog.getLatestDialog();
        // Once blocked, the same menu item reads as unblock.
        assertEquals("取消拉黑", ((TextView) unblock.findViewById(R.id.more_black_tv)).getText().toString());
        unblock.findViewById(R.id.more_black_tv).performClick();
        AppHarness.waitUntil(() -> "解除拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(list(me, "api/User.Black/lists").isEmpty());

        again.findViewById(R.id.more_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_complain_tv).performClick();
        assertEquals(anna[0], AppHarness.waitForStarted(ComplainActivity.class).getStringExtra("toUid"));
        // Idles so the complaint launch is processed before the chat button is tapped.
        AppHarness.idle();
        again.findViewById(R.id.send_message_layout).performClick();
        Intent chat = AppHarness.waitForStarted(FriendChatActivity.class);
        assertEquals(anna[0], chat.getStringExtra("toUid"));
        assertEquals("安娜" + tag, chat.getStringExtra("to_nickname"));
    }

    @Test
    public void anchorsPhotosAndVideosOpenForAVipAndHerVoiceSignaturePlays() throws Exception {
        String[] anna = account(app.signUp(), "2", "安娜" + tag);
        String media = app.backend.baseUrl() + "/avatar.png";
        app.post(anna, "api/User.Info/update", "voice_signature=" + URLEncoder.encode(media, "UTF-8") + "&voice_signature_time=3");
        app.post(anna, "api/User.Album/add", "image_url=" + media);
        app.post(anna, "api/User.Album/add", "image_url=" + media);
        app.post(anna, "api/User.Video/add", "image_url=" + media + "&video_url=" + media + "&video_time=3");
        PersonalCenterActivity locked = app.launch(profileOf(anna));
        RecyclerView lockedPhotos = locked.findViewById(R.id.photo_rv);
        // Without VIP both album items show, but tapping one brings the VIP dialog.
        AppHarness.waitUntil(() -> lockedPhotos.getChildCount() == 2);
        lockedPhotos.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(OpenVipActivity.class);

        Map<?, ?> order = (Map<?, ?>) app.post(me, "api/Wallet.Recharge/rechargeVip", "package_id=1&pay_type=2").get("data");
        // Paying the order makes this account a VIP; a new profile screen is launched for the same
        // account.
        app.backend.markPaid((String) order.get("url"));
        PersonalCenterActivity profile = app.launch(profileOf(anna));
        RecyclerView photos = profile.findViewById(R.id.photo_rv);
        RecyclerView videos = profile.findViewById(R.id.video_rv);
        // Waits for both lists: two photo rows and one video row, present in the adapter and laid
        // out as views.
        AppHarness.waitUntil(() -> photos.getChildCount() == 2 && AppHarness.rows(videos) == 1 && videos.getChildCount() == 1);
        photos.getChildAt(1).performClick();
        Intent photo = AppHarness.waitForStarted(PhotoViewActivity.class);
        // The second photo opens the viewer at position 1 with both URLs.
        assertEquals(1, photo.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) photo.getSerializableExtra("urls")).size());
        videos.getChildAt(0).performClick();
        List<?> played = (List<?>) AppHarness.waitForStarted(VideoPlayActivity.class).getSerializableExtra("urls");
        assertEquals(media, ((MyVideoItemBean) played.get(0)).getVideoUrl());

        assertTrue(AppHarness.visibleTexts(profile).contains("3s"));
        // A 3000 ms length is registered for the voice URL so ShadowMediaPlayer can play it; the
        // "3s" shown above comes from voice_signature_time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHarness.idle();
        profile.findViewById(R.id.voice_signature_img).performClick();
        View playing = profile.findViewById(R.id.voice_signature_play_img);
        // While playing, the play image's background is a running AnimationDrawable; 3.5 seconds,
        // past the 3-second length, must replace it.
        assertTrue(((AnimationDrawable) playing.getBackground()).isRunning());
        AppHarness.idleFor(3500);
        assertFalse(playing.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void ownProfileShowsMyDataWithoutTheActionsOnOthers() throws Exception {
        account(me, "1", "自己" + tag);
        PersonalCenterActivity profile = app.launch(PersonalCenterActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(profile).contains("ID：" + me[0]));
        assertTrue(AppHarness.visibleTexts(profile).contains("自己" + tag));
        assertFalse(profile.findViewById(R.id.follow_btn).isShown());
        assertFalse(profile.findViewById(R.id.more_img).isShown());
        assertFalse(profile.findViewById(R.id.chat_layout).isShown());
        // Viewing one's own profile adds no visitor entry.
        assertTrue(list(me, "api/User.Visitor/lists").isEmpty());
    }

    /**
     * Names an account; a woman's gets a complete profile, which makes her an anchor.
     */
    private String[] account(String[] account, String sex, String nickname) throws Exception {
        // A woman also gets a birthday and a handheld photo; a man gets only sex and nickname.
        String anchor = "2".equals(sex) ? "&birthday=1996-05-01&handheld_photo=verify.mp4" : "";
        app.post(account, "api/User.Info/update", "sex=" + sex + anchor + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        return account;
    }

    /**
     * Makes an account on a given phone number, as a device there would.
     */
    private String[] signUp(String phone) throws Exception {
        String form = "phone=" + phone;
        // Asks for a code without a session, then logs in with the code app.smsCode gives for that
        // number, returning uid and token in the order app.signUp's arrays use.
        app.post(null, "api/User.Account/getphonecode", form);
        Map<?, ?> data = (Map<?, ?>) app.post(null, "api/User.Account/phoneLogin", form + "&code=" + app.smsCode(phone)).get("data");
        return new String[]{(String) data.get("uid"), (String) data.get("token")};
    }

    private List<?> list(String[] account, String path) throws Exception {
        // Asks for the first 20 rows of the list.
        return (List<?>) ((Map<?, ?>) app.post(account, path, "_request_id=0&_rows=20").get("data")).get("list");
    }

    private static List<String> hotAnchors(SearchActivity search) {
        RecyclerView grid = search.findViewById(R.id.rycler_referrer_contain);
        List<String> uids = new ArrayList<>();
        // Reads uids from the adapter's data rather than its views, so rows off screen count too.
        for (HotRecommendBean.DataBean.ListBean anchor : ((HotAnchorAdapter) grid.getAdapter()).getData()) {
            uids.add(anchor.getUid());
        }
        return uids;
    }

    private static Intent profileOf(String[] user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        intent.putExtra("toUid", user[0]);
        return intent;
    }
}
