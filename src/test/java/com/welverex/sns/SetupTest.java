/*
 * Drives the app's onboarding, profile, phone binding, settings, about, customer service and
 * feedback screens under Robolectric against the backend the AppHarness holds, and checks each
 * outcome in the UI and in what the server reports afterwards. Each test signs up or logs in an
 * account, launches a screen, clicks its views and waits for started activities, toasts or backend
 * log lines, because replies arrive asynchronously. Server state is read back through info, which
 * posts getInfo with a uid and token pair. Local state is read through SpUtils, where the app
 * keeps the logged-in uid, token and flags.
 */
package com.welverex.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welverex.sns.activity.AboutUSActivity;
import com.welverex.sns.activity.BindTelephoneNumberActivity;
import com.welverex.sns.activity.BlackListActivity;
import com.welverex.sns.activity.CustomeChatActivity;
import com.welverex.sns.activity.FeedbackActivity;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.PerfectInformationActivity;
import com.welverex.sns.activity.SettingActivity;
import com.welverex.sns.activity.SettingPageActivity;
import com.welverex.sns.activity.SexSelectionActivity;
import com.welverex.sns.activity.VideoCoverActivity;
import com.welverex.sns.adapter.CustomerChatAdapter;
import com.welverex.sns.bean.CustomeChatBean;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Choosing sex, completing the profile (also on code 1007), binding a phone, settings and log
 * out, about, customer service and feedback, and the upload.
 */
@RunWith(AppRunner.class)
public class SetupTest {

    /**
     * Built anew for each test: it holds the backend, signs accounts up, launches activities and
     * posts API calls.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        // Points the webImBackUpDomain config key at the same backend, so requests the app builds
        // from that key reach it too.
        ConfigManager.getInstance().putString("webImBackUpDomain", app.backend.baseUrl());
    }

    @After
    public void tearDown() {
        // Runs after every test whether it passed or failed, so the harness is always closed.
        app.close();
    }

    @Test
    public void sexSelectionTipsOnFirstPickThenWomanCompletesProfileAndManGoesToMain() throws Exception {
        String[] woman = app.signUp();
        AppHarness.logIn(woman);
        SexSelectionActivity selection = app.launch(SexSelectionActivity.class);
        // Confirming with no sex picked must start nothing; idle runs queued work first so that
        // any start it made would be recorded.
        selection.findViewById(R.id.btn).performClick();
        AppHarness.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first pick of woman shows a tip dialog, which is dismissed through its title button
        // before confirming.
        selection.findViewById(R.id.rl_woman).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.dialog_cotain_title_btn).performClick();
        selection.findViewById(R.id.btn).performClick();
        // A woman goes on to complete her profile, and the server now records her sex as "2".
        assertNotNull(AppHarness.waitForStarted(PerfectInformationActivity.class));
        assertEquals("2", info(woman).get("sex"));

        String[] man = app.signUp();
        AppHarness.logIn(man);
        selection = app.launch(SexSelectionActivity.class);
        selection.findViewById(R.id.rl_man).performClick();
        // Picking man shows no tip, so the latest dialog, the one dismissed above, is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        selection.findViewById(R.id.btn).performClick();
        // A man goes straight to the main screen, with gender "1" and auto login saved locally.
        assertNotNull(AppHarness.waitForStarted(MainActivity.class));
        assertEquals("1", SpUtils.getInstance().getString("gender", ""));
        assertTrue(SpUtils.getInstance().getBoolean("auto_login", false));
    }

    @Test
    public void womanWithIncompleteProfileLoggingInOnANewDeviceIsSentByCode1007ToCompleteItWithUploads() throws Exception {
        String[] me = app.signUp();
        // Only sex is set on the server; nickname, age, avatar and video stay empty for the phone
        // login below.
        app.post(me, "api/User.Info/update", "sex=2");
        String phone = (String) info(me).get("phone");
        LoginActivity login = app.launch(LoginActivity.class);
        login.findViewById(R.id.telephone_icon).performClick();
        AppHarness.idle();
        // The login dialog is a DialogFragment, looked up by the tag string the activity uses.
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag(login.getString(R.string.login_tag_text));
        ((EditText) dialog.getDialog().findViewById(R.id.et_telephone)).setText(phone);
        // Counts the SMS lines already logged for this number, so the wait below needs a new send
        // and not an earlier one.
        long codes = app.backend.log().stream().filter(line -> line.startsWith("sms to " + phone)).count();
        dialog.getDialog().findViewById(R.id.tv_get_verification_code).performClick();
        AppHarness.waitUntil(() -> app.backend.log().stream().filter(line -> line.startsWith("sms to " + phone)).count() > codes);
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_content)).setText(app.smsCode(phone));
        dialog.getDialog().findViewById(R.id.btn_login).performClick();
        // Login starts the main screen, which then starts the profile screen; each is launched
        // from the intent it started.
        app.launch(AppHarness.waitForStarted(MainActivity.class));
        PerfectInformationActivity screen = app.launch(AppHarness.waitForStarted(PerfectInformationActivity.class));
        // Waits for the profile screen to show the account's phone before any field is used.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(screen).contains(phone));
        screen.findViewById(R.id.submit).performClick();
        // Submitting with no age picked is refused with a toast and starts nothing.
        assertEquals("请选择年龄", ShadowToast.getTextOfLatestToast());

        // Camera and storage permissions are granted up front, so the picker is not held up by a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 40 by 30 bitmap serves both as the avatar image and as the video's frame at time 0.
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        app.addToGallery(write("avatar.png", null, frame));
        screen.findViewById(R.id.head_portrait).performClick();
        // Clicks the first item of the picker dialog, then waits for the avatar upload toast.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHarness.waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.rl_nickname).performClick();
        // The nickname editor is a popup window, not a dialog, so it is read from the application
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_nick_name)).setText("小红");
        popup.getContentView().findViewById(R.id.tv_save).performClick();
        screen.findViewById(R.id.rl_age).performClick();
        // Accepts the age dialog as it opens, which gives the birthday 2000-05-18 asserted at the
        // end.
        AppHarness.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        // The four bytes are no real video; the retriever shadow is given a duration of 15000 ms
        // and the frame at time 0 for that path, which is what the app reads from it.
        File video = write("video.mp4", new byte[]{1, 2, 3, 4}, null);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, frame);
        app.addToGallery(video);
        screen.findViewById(R.id.video_upload).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The cover screen is started for result; the test launches it, confirms, and hands its
        // result code and intent back to the profile screen with receiveResult.
        ShadowActivity.IntentForResult coverRequest = shadowOf(screen).getNextStartedActivityForResult();
        VideoCoverActivity cover = app.launch(coverRequest.intent);
        cover.findViewById(R.id.confirm_tv).performClick();
        shadowOf(screen).receiveResult(coverRequest.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        AppHarness.waitUntil(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.submit).performClick();
        assertNotNull(AppHarness.waitForStarted(MainActivity.class));
        // Reads back with the uid and token the app stored at login, not those from signUp.
        Map<?, ?> info = info(account());
        assertEquals("小红", info.get("nickname"));
        assertEquals("2000-05-18", info.get("birthday"));
        assertFalse(((String) info.get("age")).isEmpty());
        // The avatar only has to be non-empty, but handheld_photo must hold exactly the four bytes
        // written as the video.
        assertTrue(AppHarness.read((String) info.get("avatar")).length > 0);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, AppHarness.read((String) info.get("handheld_photo")));
        // With the profile complete, an ordinary API call answers code "0".
        assertEquals("0", app.post(account(), "api/Home.notice/lists", "").get("code"));
    }

    @Test
    public void phoneBoundFromSettingIsShownAndStored() throws Exception {
        // The account comes from a third-party login, so it has no phone and the screen shows the
        // unbound label.
        AppHarness.logIn(weChatAccount());
        SettingActivity setting = app.launch(SettingActivity.class);
        assertTrue(AppHarness.visibleTexts(setting).contains("未绑定"));
        setting.findViewById(R.id.rl_bind_telephone_number).performClick();
        // Binding is started for result; after the bind screen finishes, its result is fed back to
        // the settings screen.
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        BindTelephoneNumberActivity bind = app.launch(request.intent);
        String phone = requestCode(bind);
        ((EditText) bind.findViewById(R.id.et_input_content)).setText(app.smsCode(phone));
        bind.findViewById(R.id.btn_bind).performClick();
        AppHarness.waitUntil(bind::isFinishing);
        shadowOf(setting).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());

        // The number must show on the open screen, on a freshly launched one, and in the server's
        // record.
        assertTrue(AppHarness.visibleTexts(setting).contains(phone));
        assertTrue(AppHarness.visibleTexts(app.launch(SettingActivity.class)).contains(phone));
        assertEquals(phone, info(account()).get("phone"));
    }

    @Test
    public void wrongBindCodeIsRefused() throws Exception {
        AppHarness.logIn(weChatAccount());
        BindTelephoneNumberActivity bind = app.launch(BindTelephoneNumberActivity.class);
        String phone = requestCode(bind);
        ((EditText) bind.findViewById(R.id.et_input_content)).setText(app.smsCode(phone).equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_bind).performClick();
        AppHarness.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // After the refusal the bind screen stays open and the server's phone is still empty.
        assertEquals("", info(account()).get("phone"));
    }

    @Test
    public void settingsShowVersionClearCacheOpenAboutAndBlackListAndLogOut() throws Exception {
        // A first account logs out from the settings page; once that reaches the server, its token
        // gets 401.
        String[] first = app.signUp();
        AppHarness.logIn(first);
        app.launch(SettingPageActivity.class).findViewById(R.id.log_out).performClick();
        AppHarness.waitUntil(() -> app.post(first, "api/User.Info/getInfo", "").get("code").equals("401"));

        String[] me = app.signUp();
        AppHarness.logIn(me);
        // A 3 × 1024 byte file in the cache dir, so the screen lists "3k" for the cache beside
        // "1".
        File cached = write("cached.bin", new byte[3 * 1024], null);
        SettingActivity setting = app.launch(SettingActivity.class);
        assertTrue(AppHarness.visibleTexts(setting).containsAll(Arrays.asList("1", "3k")));
        setting.findViewById(R.id.rl_clear_cache).performClick();
        // Clearing asks for confirmation in a popup; its tv_detail view confirms, after which the
        // size reads "0k" and the file is gone.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_detail).performClick();
        assertTrue(AppHarness.visibleTexts(setting).contains("0k"));
        assertFalse(cached.exists());
        setting.findViewById(R.id.rl_about_us).performClick();
        assertNotNull(AppHarness.waitForStarted(AboutUSActivity.class));
        setting.findViewById(R.id.rl_black_list).performClick();
        assertNotNull(AppHarness.waitForStarted(BlackListActivity.class));

        setting.findViewById(R.id.tv_log_out).performClick();
        Intent login = AppHarness.waitForStarted(LoginActivity.class);
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, which removes the signed-in
        // screens from the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The token is wiped locally and refused by the server.
        assertEquals("", SpUtils.getInstance().getString("user_token", ""));
        assertEquals("401", app.post(me, "api/User.Info/getInfo", "").get("code"));
    }

    @Test
    public void aboutShowsVersionProtocolCustomerServiceAnswerAndFeedback() throws Exception {
        AppHarness.logIn(app.signUp());
        app.launch(MainActivity.class);
        // Waits for the main screen's IM login to show in the backend log before the customer chat
        // is opened.
        AppHarness.waitUntil(() -> app.backend.log().contains("im connect.login"));
        AboutUSActivity about = app.launch(AboutUSActivity.class);
        assertTrue(AppHarness.visibleTexts(about).contains("当前版本：1.0"));
        // Calls the click handler directly with a null view; follow returns the activity it
        // started.
        about.openRegisterProtocal(null);
        WebView web = app.<Activity>follow().findViewById(R.id.web_view);
        // Checked with startsWith, so anything after the protocol page path does not fail the
        // test.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.backend.baseUrl() + "/protocol/android_register.php"));

        about.findViewById(R.id.contact_us_tv).performClick();
        CustomeChatActivity chat = app.follow();
        ((EditText) chat.findViewById(R.id.et_content)).setText("怎么充值？");
        chat.findViewById(R.id.tv_send).performClick();
        RecyclerView list = chat.findViewById(R.id.chat_rv);
        // Two rows are expected: the sent question and the reply.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Measures and lays the list out at 720 by 1280 so that view holders exist for lookups by
        // position.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The sent row has view type 1 and the reply row view type 3.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(3, list.getAdapter().getItemViewType(1));
        assertTrue(AppHarness.visibleTexts(chat).contains("怎么充值？"));
        // A short list of common questions: its entries, and only they, take the colour.
        CustomeChatBean faq = new Gson().fromJson("{\"fromUser\":{\"uid\":\"1\",\"avatar\":\"\"},\"data\":{\"create_at\":\"0\","
                + "\"info\":{\"title\":\"常见问题\",\"desc\":\"：\",\"lists\":[{\"num\":\"1\",\"title\":\"充值\"}]}}}", CustomeChatBean.class);
        // Sets the row's view type by hand, since the JSON does not carry it.
        faq.setItemType(5);
        ((CustomerChatAdapter) list.getAdapter()).addData(Collections.singletonList(faq));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The row's text is title + desc + newline, then each entry as num + "." + title +
        // newline, giving "常见问题：\n1.充值\n"; the colour span starts at the first entry.
        Spanned faqText = (Spanned) ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.content)).getText();
        ForegroundColorSpan colour = faqText.getSpans(0, faqText.length(), ForegroundColorSpan.class)[0];
        assertEquals("常见问题：\n1.充值\n", faqText.toString());
        assertEquals("1.充值\n", faqText.subSequence(faqText.getSpanStart(colour), faqText.getSpanEnd(colour)).toString());

        about.findViewById(R.id.feed_back_tv).performClick();
        FeedbackActivity feedback = app.follow();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.submit_btn).performClick();
        // A successful submit closes the screen and shows the thank-you toast.
        AppHarness.waitUntil(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefusedWithTip() throws Exception {
        AppHarness.logIn(app.signUp());
        FeedbackActivity feedback = app.launch(FeedbackActivity.class);
        feedback.findViewById(R.id.submit_btn).performClick();
        // Empty feedback gets a toast and the screen stays open.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    private String[] weChatAccount() throws Exception {
        // Third-party login of type 0 with an openid made unique by nanoTime, so each call creates
        // a fresh account.
        Map<?, ?> data = (Map<?, ?>) app.post(null, "api/User.Account/loginByThird", "type=0&openid=o" + System.nanoTime() + "&access_token=t").get("data");
        return new String[]{(String) data.get("uid"), (String) data.get("token")};
    }

    /**
     * The uid and token the app stored, each "" if none.
     */
    private static String[] account() {
        return new String[]{SpUtils.getInstance().getString("user_uid", ""), SpUtils.getInstance().getString("user_token", "")};
    }

    /**
     * The data map from getInfo for the given uid and token.
     */
    private Map<?, ?> info(String[] account) throws Exception {
        return (Map<?, ?>) app.post(account, "api/User.Info/getInfo", "").get("data");
    }

    /**
     * Types a new number and asks for its SMS code; returns the number.
     */
    private String requestCode(BindTelephoneNumberActivity bind) throws Exception {
        // A new number on each call: "135" then nanoTime mod 10^8, e.g. nanoTime 9123456789012
        // gives "13556789012".
        String phone = "135" + (System.nanoTime() % 100000000L);
        ((EditText) bind.findViewById(R.id.et_telephone)).setText(phone);
        bind.findViewById(R.id.tv_get_verification_code).performClick();
        // smsCode stays null until the backend has sent a code to this number.
        AppHarness.waitUntil(() -> app.smsCode(phone) != null);
        return phone;
    }

    /**
     * Writes into the app's cache dir: the bitmap as PNG at quality 100 when one is given,
     * otherwise the raw bytes.
     */
    private static File write(String name, byte[] bytes, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(bytes);
            }
        }
        return file;
    }
}
