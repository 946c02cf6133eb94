/*
 * Drives the screens where an account edits its own profile, plus the view of another account's
 * photos and videos, and checks each change both on screen and through api/User.Info/getInfo by
 * way of info(). Each test signs up and logs in a fresh account, saves its config and grants
 * camera, storage and microphone. Screens opened for a result are built with app.launch from the
 * intent the caller started, and their result is handed back with receiveResult, so the calling
 * screen sees what the opened one returned. Helpers make gallery pictures, force a layout before
 * tapping list rows and pick items in dialogs.
 */
package com.welverex.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welverex.sns.activity.EditPersonDataActivity;
import com.welverex.sns.activity.EditProfilePageActivity;
import com.welverex.sns.activity.MyPhotoActivity;
import com.welverex.sns.activity.MyQuoteActivity;
import com.welverex.sns.activity.MyVideoActivity;
import com.welverex.sns.activity.MyWeChatActivity;
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.PersonSignatureActivity;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.activity.PhotoViewActivity;
import com.welverex.sns.activity.SystemMessageActivity;
import com.welverex.sns.activity.VideoCoverActivity;
import com.welverex.sns.activity.VideoPlayActivity;
import com.welverex.sns.activity.VoiceSignatureActivity;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * My profile screens (my data, WeChat number, call prices, photos and videos, the
 * debug profile page), through the app's own screens against the backend stand-in.
 */
@RunWith(AppRunner.class)
public class ProfileEditTest {

    private AppHarness app;
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
        app.saveConfig(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void myDataChangesAreStoredAndShownAgainAndOnMyProfile() throws Exception {
        // The woman's fields are set before saveMyData, so the edit screen opens on stored info
        // that already includes them.
        app.post(me, "api/User.Info/update", "sex=2&birthday=1995-01-01&handheld_photo=v.mp4");
        saveMyData();
        // This picture becomes the gallery's first item, picked by changeImage for both the avatar
        // and the cover.
        app.addToGallery(picture("picture.png"));
        EditPersonDataActivity edit = app.launch(EditPersonDataActivity.class);
        // Waits until the screen has filled its rows; the voice row reads "未录制" while nothing has
        // been recorded.
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(edit).contains("未录制"));
        changeImage(edit, R.id.rl_person_image);
        changeImage(edit, R.id.rl_cover_background);

        edit.findViewById(R.id.rl_signature).performClick();
        // The signature screen is built from the intent the edit screen started, and its result is
        // passed back once it finishes.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        PersonSignatureActivity signature = app.launch(request.intent);
        ((EditText) signature.findViewById(R.id.signature_edit)).setText("喜欢旅行");
        signature.findViewById(R.id.submit_btn).performClick();
        AppHarness.waitUntil(signature::isFinishing);
        shadowOf(edit).receiveResult(request.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());

        edit.findViewById(R.id.rl_nickname).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_nick_name)).setText("小美");
        popup.getContentView().findViewById(R.id.tv_save).performClick();
        edit.findViewById(R.id.rl_age).performClick();
        // The date picker is confirmed as it opens; the birthday asserted below is what that
        // leaves stored, not the 1995-01-01 set earlier.
        AppHarness.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Profession and hobby are each committed through the done action that enter sends.
        enter(edit.findViewById(R.id.et_professional), "设计师");
        enter(edit.findViewById(R.id.et_hobby), "游泳");

        edit.findViewById(R.id.rl_voice_signature).performClick();
        VoiceSignatureActivity voice = app.follow();
        voice.findViewById(R.id.record_btn).performClick();
        AppHarness.idle();
        // What the microphone recorded: the recorder stand-in writes nothing.
        File recorded = new File(voice.getCacheDir(), "voice_signature.aac");
        // Three known bytes, so the uploaded file can be compared byte for byte after the submit.
        Files.write(recorded.toPath(), new byte[]{7, 7, 7});
        // Real time passes between the start and stop taps, so the length comes to the 1 second
        // asserted as voice_signature_time.
        Thread.sleep(1100);
        voice.findViewById(R.id.record_btn).performClick();
        AppHarness.idle();
        // ShadowMediaPlayer needs media info registered for a data source before that source can
        // be played; 1000 ms matches the recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.play_btn).performClick();
        AppHarness.idle();
        voice.findViewById(R.id.submit_btn).performClick();
        AppHarness.waitUntil(voice::isFinishing);

        Map<?, ?> info = info(me);
        assertEquals("小美", info.get("nickname"));
        assertEquals("2000-05-18", info.get("birthday"));
        assertEquals("设计师", info.get("profession"));
        assertEquals("游泳", info.get("hobby"));
        assertEquals("喜欢旅行", info.get("text_signature"));
        assertEquals("1", info.get("voice_signature_time"));
        // AppHarness.read fetches the bytes behind each stored URL, so the avatar and cover only
        // need to be non-empty.
        assertArrayEquals(new byte[]{7, 7, 7}, AppHarness.read((String) info.get("voice_signature")));
        assertTrue(AppHarness.read((String) info.get("avatar")).length > 0);
        assertTrue(AppHarness.read((String) info.get("page_cover")).length > 0);
        // A fresh edit screen and the profile page must both show the saved values read back, the
        // profile also the "1s" length.
        EditPersonDataActivity again = app.launch(EditPersonDataActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(again).containsAll(Arrays.asList("小美", "设计师", "游泳", "喜欢旅行")));
        PersonalCenterActivity profile = app.launch(PersonalCenterActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(profile).containsAll(Arrays.asList("小美", "设计师", "游泳", "喜欢旅行", "1s")));
    }

    @Test
    public void weChatNumberIsKeptPendingReviewAndAnEmptyOneGetsTheTipAndARefusedOneLinksBack() throws Exception {
        MyWeChatActivity weChat = app.launch(MyWeChatActivity.class);
        // An empty number is refused on the spot with the toast checked next, before any request.
        weChat.findViewById(R.id.submit_btn).performClick();
        AppHarness.idle();
        assertEquals("请输入你的微信号", ShadowToast.getTextOfLatestToast());
        ((EditText) weChat.findViewById(R.id.input_edit)).setText("meimei_88");
        weChat.findViewById(R.id.submit_btn).performClick();
        AppHarness.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // The stored user info is refreshed so the reopened screen shows the number and its review
        // status.
        saveMyData();
        MyWeChatActivity again = app.launch(MyWeChatActivity.class);
        assertTrue(AppHarness.visibleTexts(again).containsAll(Arrays.asList("meimei_88", "审核中")));
        assertFalse(again.findViewById(R.id.submit_btn).isEnabled());
        // wx_status stays "1" while the number awaits review, and the submit button stays
        // disabled.
        assertEquals("1", info(me).get("wx_status"));

        // Reviewing with null leaves a refusal notice in the system messages; its row's jump link
        // must open MyWeChatActivity again.
        app.backend.reviewWx(me[0], null);
        SystemMessageActivity messages = app.launch(SystemMessageActivity.class);
        AppHarness.waitUntil(() -> AppHarness.visibleTexts(messages).contains("你提交的微信号 meimei_88 未通过审核"));
        ((RecyclerView) messages.findViewById(R.id.system_rv)).getChildAt(0).findViewById(R.id.rl_jump).performClick();
        AppHarness.waitForStarted(MyWeChatActivity.class);
    }

    @Test
    public void eachPriceDialogSavesItsOwnPick() throws Exception {
        MyQuoteActivity quote = app.launch(MyQuoteActivity.class);
        quote.findViewById(R.id.video_quote_layout).performClick();
        ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(R.id.quote_picker);
        // Five taps on the picker's first child set the pick the video dialog saves, the 15
        // asserted below.
        for (int i = 0; i < 5; i++) {
            picker.getChildAt(0).performClick();
        }
        confirmPrice();
        // The voice dialog is confirmed untouched and keeps 5; reopening the video dialog and
        // confirming at once must still give 15, so each dialog keeps its own pick.
        quote.findViewById(R.id.voice_quote_layout).performClick();
        confirmPrice();
        quote.findViewById(R.id.video_quote_layout).performClick();
        confirmPrice();

        assertEquals("15", ((TextView) quote.findViewById(R.id.video_price_tv)).getText().toString());
        assertEquals("5", ((TextView) quote.findViewById(R.id.voice_price_tv)).getText().toString());
        Map<?, ?> info = info(me);
        assertEquals("15", info.get("video_coin"));
        assertEquals("5", info.get("voice_coin"));
    }

    @Test
    public void photosAreAddedViewedAndDeleted() throws Exception {
        app.addToGallery(picture("photo.png"));
        MyPhotoActivity photos = app.launch(MyPhotoActivity.class);
        photos.findViewById(R.id.upload_tv).performClick();
        // The upload tap shows a list of gallery items; item 0 is checked and the positive button
        // confirms it.
        AlertDialog gallery = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(gallery.getListView()).performItemClick(0);
        gallery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = photos.findViewById(R.id.photo_rv);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // album_count on the account follows each add and delete.
        assertEquals("1", info(me).get("album_count"));

        tapItem(list, 0);
        // Item 0 of the photo's menu opens the viewer, which shows "1/1"; item 1, after tapping
        // the photo again, deletes it.
        menuItem(0);
        assertTrue(AppHarness.visibleTexts(app.<Activity>follow()).contains("1/1"));
        tapItem(list, 0);
        menuItem(1);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("0", info(me).get("album_count"));
    }

    @Test
    public void videosAreUploadedWithTheirCoverPlayedAndDeleted() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        // The 15000 ms duration is stored as video_time "15"; the frame at time 0 gives a bitmap
        // for the cover screen.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        app.addToGallery(video);
        MyVideoActivity videos = app.launch(MyVideoActivity.class);
        RecyclerView list = videos.findViewById(R.id.video_rv);
        // One row exists before any upload, the one tapped to add; after the upload there are two,
        // with the video at row 0.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        tapItem(list, 0);
        AlertDialog gallery = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(gallery.getListView()).performItemClick(0);
        gallery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        ShadowActivity.IntentForResult coverRequest = shadowOf(videos).getNextStartedActivityForResult();
        VideoCoverActivity cover = app.launch(coverRequest.intent);
        cover.findViewById(R.id.confirm_tv).performClick();
        // Passing the cover result back is what starts the upload awaited next.
        shadowOf(videos).receiveResult(coverRequest.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        Map<?, ?> stored = (Map<?, ?>) ((List<?>) ((Map<?, ?>) app.post(me, "api/User.Video/lists", "").get("data")).get("list")).get(0);
        assertEquals("15", stored.get("video_time"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, AppHarness.read((String) stored.get("video_url")));
        assertTrue(AppHarness.read((String) stored.get("image_url")).length > 0);

        tapItem(list, 0);
        // Tapping the video starts the player with one URL in its "urls" extra.
        assertEquals(1, ((List<?>) AppHarness.waitForStarted(VideoPlayActivity.class).getSerializableExtra("urls")).size());
        // Delete is tapped once before the row is selected and once after; the wait ends when
        // tv_cancel hides, leaving the one row there was before the upload.
        videos.findViewById(R.id.tv_delete).performClick();
        AppHarness.idle();
        tapItem(list, 0);
        videos.findViewById(R.id.tv_delete).performClick();
        AppHarness.waitUntil(() -> !videos.findViewById(R.id.tv_cancel).isShown());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0", info(me).get("video_count"));
    }

    @Test
    public void anotherUsersPhotosAndVideosOpenOnlyForAVip() throws Exception {
        String[] other = app.signUp();
        // The backend's avatar.png serves as the image and video URL alike.
        String picture = app.backend.baseUrl() + "/avatar.png";
        app.post(other, "api/User.Album/add", "image_url=" + picture);
        app.post(other, "api/User.Video/add", "image_url=" + picture + "&video_url=" + picture + "&video_time=3");
        // Without VIP, tapping another account's first photo or video brings a dialog whose
        // confirm opens OpenVipActivity.
        tapFirstOf(MyPhotoActivity.class, R.id.photo_rv, other[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(OpenVipActivity.class);
        tapFirstOf(MyVideoActivity.class, R.id.video_rv, other[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        AppHarness.waitForStarted(OpenVipActivity.class);

        Map<?, ?> order = (Map<?, ?>) app.post(me, "api/Wallet.Recharge/rechargeVip", "package_id=1&pay_type=2").get("data");
        // Marking the order's URL paid makes this account a VIP, after which the same taps open
        // the photo viewer and the player.
        app.backend.markPaid((String) order.get("url"));
        tapFirstOf(MyPhotoActivity.class, R.id.photo_rv, other[0]);
        AppHarness.waitForStarted(PhotoViewActivity.class);
        tapFirstOf(MyVideoActivity.class, R.id.video_rv, other[0]);
        AppHarness.waitForStarted(VideoPlayActivity.class);
    }

    @Test
    public void debugProfilePageGetsAndUpdates() throws Exception {
        // The page's get button asks for a user the backend does not have, logged with code 1003.
        String noSuchUser = "POST api/User.Info/getInfo -> 1003";
        // Counted before the launch so the wait needs a new such line, not one from an earlier
        // test.
        int before = Collections.frequency(app.backend.log(), noSuchUser);
        EditProfilePageActivity page = app.launch(EditProfilePageActivity.class);
        page.findViewById(R.id.btn_update).performClick();
        page.findViewById(R.id.btn_get).performClick();
        // The wait also needs the nickname written by the update button; the other updated fields
        // are checked after it.
        AppHarness.waitUntil(() -> Collections.frequency(app.backend.log(), noSuchUser) > before
                && "哈哈".equals(info(me).get("nickname")));
        Map<?, ?> info = info(me);
        assertEquals("1990-01-01", info.get("birthday"));
        assertEquals("医生", info.get("profession"));
        assertEquals("深圳", info.get("city"));
    }

    /**
     * Saves my data from the service, as the login does.
     */
    private void saveMyData() throws Exception {
        // Round-trips the getInfo map through Gson JSON into UserInfoBean, the type
        // UserInfoManager stores.
        UserInfoManager.getInstance().saveUserInfo(new Gson().fromJson(new Gson().toJson(info(me)), UserInfoBean.class));
    }

    /**
     * Opens the avatar or cover screen from a row of the edit screen, picks the gallery's picture
     * and hands the result back.
     */
    private void changeImage(Activity edit, int row) throws Exception {
        edit.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        Activity screen = app.launch(request.intent);
        // Cleared so the wait below sees this upload's toast, not one left by the previous
        // changeImage call.
        ShadowToast.reset();
        screen.findViewById(R.id.change_btn).performClick();
        // Picks the chooser's first item; the "上传成功" toast marks the upload as done.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHarness.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(edit).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Sets the text, then fires IME_ACTION_DONE as the keyboard would on confirming.
     */
    private static void enter(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void confirmPrice() throws Exception {
        // Cleared first so the wait matches this confirm's toast and not the previous dialog's.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.quote_confirm_tv).performClick();
        AppHarness.waitUntil(() -> "设置报价成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens another user's photos or videos and taps the first.
     */
    private void tapFirstOf(Class<? extends Activity> screen, int listId, String uid) throws Exception {
        // The toUid extra makes the screen list that account's items; the wait expects the one
        // item added to it.
        RecyclerView list = app.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("toUid", uid)).findViewById(listId);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        tapItem(list, 0);
    }

    private static void tapItem(RecyclerView list, int position) {
        // Measuring and laying out at 720x1280 makes the RecyclerView create its child views;
        // without a layout getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(position).performClick();
        AppHarness.idle();
    }

    private static void menuItem(int which) {
        // This dialog is the support-library AlertDialog; the row is clicked with position and id
        // both set to which.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, which, which);
        AppHarness.idle();
    }

    private Map<?, ?> info(String[] account) throws Exception {
        // Returns the "data" map of getInfo for the account.
        return (Map<?, ?>) app.post(account, "api/User.Info/getInfo", "").get("data");
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 60x40 PNG, so image decoding and upload get valid bytes.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
