/*
 * Covers the login screen against the harness backend. The cases are phone login with an SMS code
 * read back from the backend, a wrong code, WeChat sign-in and the registration protocol page.
 * They also cover what RequestManager does with a 401, a 404 and a reply that is not JSON. setUp
 * points ConfigManager's backup domain at the backend before any screen starts. openPhoneDialog
 * and requestCode drive the phone dialog in the order it needs: open it, enter a number, ask for a
 * code, then wait until the backend holds one.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonSyntaxException;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.WebViewActivity;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logging in by phone and SMS code or by WeChat, the config step, the protocol page,
 * and the 401 path back to Login.
 */
@RunWith(AppRunner.class)
public class LoginTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        ConfigManager.getInstance().putString("webImBackUpDomain", app.backend.baseUrl());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void phoneLoginWithSmsCodeRunsConfigStepAndOpensMain() throws Exception {
        LoginActivity login = app.launch(LoginActivity.class);
        DialogFragment dialog = openPhoneDialog(login);
        // The 138 prefix plus up to eight digits of nanoTime gives a new number each run; for
        // example 5123456789 yields 13823456789, and leading zeros in the remainder make it
        // shorter.
        String phone = "138" + (System.nanoTime() % 100000000L);
        requestCode(dialog, phone);
        String code = app.smsCode(phone);
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_content)).setText(code);
        dialog.getDialog().findViewById(R.id.btn_login).performClick();

        Intent main = AppHarness.waitForStarted(MainActivity.class);
        assertNotNull(main);
        assertTrue(SpUtils.getInstance().getBoolean("auto_login", false));
        assertFalse(SpUtils.getInstance().getString("user_token", "").isEmpty());
        assertEquals(phone, SpUtils.getInstance().getString("user_telephone", ""));
        // A coinRatio value in ConfigManager shows the config step ran as part of login.
        assertEquals("10", ConfigManager.getInstance().getString("coinRatio", ""));
        // Waits rather than asserting at once, since the login screen finishes after Main is
        // started.
        AppHarness.waitUntil(login::isFinishing);
    }

    @Test
    public void wrongSmsCodeIsRejectedAndToasted() throws Exception {
        LoginActivity login = app.launch(LoginActivity.class);
        DialogFragment dialog = openPhoneDialog(login);
        String phone = "139" + (System.nanoTime() % 100000000L);
        requestCode(dialog, phone);
        // Picks whichever of two fixed codes differs from the real one, so the entered code is
        // always wrong.
        String wrong = app.smsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_content)).setText(wrong);
        dialog.getDialog().findViewById(R.id.btn_login).performClick();

        AppHarness.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SpUtils.getInstance().getString("user_token", "").isEmpty());
        // No activity was started, so login did not go on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatSignInLogsInByThirdAndOpensMain() throws Exception {
        LoginActivity login = app.launch(LoginActivity.class);
        login.findViewById(R.id.weChat).performClick();
        assertNotNull(AppHarness.waitForStarted(MainActivity.class));
        String uid = SpUtils.getInstance().getString("user_uid", "");
        assertFalse(uid.isEmpty());
        // The backend log shows the sign-in went through loginByThird.
        assertTrue(app.backend.log().contains("POST api/User.Account/loginByThird -> 0"));

        // A second sign-in before the screen is gone runs the login's last step again.
        login.findViewById(R.id.weChat).performClick();
        assertNotNull(AppHarness.waitForStarted(MainActivity.class));
    }

    @Test
    public void registrationProtocolOpensServicePageInWebView() throws Exception {
        LoginActivity login = app.launch(LoginActivity.class);
        // Called directly with a null view instead of through a click.
        login.openRegisterProtocal(null);
        WebViewActivity web = app.follow();
        WebView webView = web.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(app.backend.baseUrl() + "/protocol/android_register.php?appName=Welverex", url);
        assertNotNull(shadowOf(webView).getJavascriptInterface("welverex"));
        // Fetches the page over a plain connection to check that the backend serves the protocol
        // text; the \A delimiter makes Scanner return the whole body as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户注册协议"));
        }

        // The agreement row must open the same URL.
        login.findViewById(R.id.ll_user_agreement).performClick();
        assertEquals(url, AppHarness.waitForStarted(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void staleTokenAnswers401AndGoesBackToLogin() throws Exception {
        // A token the backend rejects, so the request answers 401.
        SpUtils.getInstance().putString("user_uid", "10001");
        SpUtils.getInstance().putString("user_token", "stale");
        // A one-element array lets the anonymous callback set it; false at the end shows that a
        // 401 reaches neither onSuccess nor onFail.
        final boolean[] delivered = new boolean[1];
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                delivered[0] = true;
            }

            @Override
            public void onFail(Object data) {
                delivered[0] = true;
            }
        }, "post", new HashMap<>(), "api/User.Info/getConfig");
        Intent intent = AppHarness.waitForStarted(LoginActivity.class);
        // CLEAR_TASK means Login replaces the whole task instead of stacking on it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(SpUtils.getInstance().getString("user_token", "").isEmpty());
        assertFalse(delivered[0]);
    }

    @Test
    public void errorStatusOrReplyWithoutEnvelopeReachesOnFail() throws Exception {
        String base = app.backend.baseUrl();
        // Keyed by method and URL, so each of the three requests has its own entry; the wait below
        // reads the map's size.
        Map<String, Object> results = new ConcurrentHashMap<>();
        // Two requests to a path the backend lacks, and one to an HTML page that is not the JSON
        // reply the client expects.
        for (String[] request : new String[][]{{"get", base + "/missing"}, {"post", base + "/missing"},
                {"get", base + "/protocol/android_register.php"}}) {
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    results.put(request[0] + " " + request[1], data);
                }

                @Override
                public void onFail(Object data) {
                    results.put(request[0] + " " + request[1], data);
                }
            }, request[0], new HashMap<>(), request[1]);
        }
        AppHarness.waitUntil(() -> results.size() == 3);
        // A 404 reaches onFail as Retrofit's HttpException, which carries the status code.
        assertEquals(404, ((HttpException) results.get("get " + base + "/missing")).code());
        assertEquals(404, ((HttpException) results.get("post " + base + "/missing")).code());
        // Parsing the HTML page as JSON fails with Gson's JsonSyntaxException.
        assertTrue(results.get("get " + base + "/protocol/android_register.php") instanceof JsonSyntaxException);
    }

    private static DialogFragment openPhoneDialog(LoginActivity login) {
        login.findViewById(R.id.telephone_icon).performClick();
        AppHarness.idle();
        // The dialog is looked up by the tag string resource; the idle above lets the fragment
        // transaction run first, so the lookup finds it.
        return (DialogFragment) login.getFragmentManager().findFragmentByTag(login.getString(R.string.login_tag_text));
    }

    private void requestCode(DialogFragment dialog, String phone) throws Exception {
        ((EditText) dialog.getDialog().findViewById(R.id.et_telephone)).setText(phone);
        dialog.getDialog().findViewById(R.id.tv_get_verification_code).performClick();
        // Waits until the backend holds a code for this number, so smsCode can be read right
        // after.
        AppHarness.waitUntil(() -> app.smsCode(phone) != null);
    }
}
