/*
 * Drives the launch flow under a Robolectric runner, with a new AppHarness for each test that
 * tearDown closes. The first test empties the saved backup domain so Splash has to fetch one. It
 * checks the stored domain and port against the harness backend, then clicks the guide's start
 * button and expects the first-run flag cleared, the guide finishing and Login started next. The
 * second test marks the first run done and expects Splash to land on Login.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welverex.sns.activity.GuideActivity;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.activity.SplashActivity;
import com.welverex.sns.utils.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's Splash screen, the first-run guide, and the way to Login.
 */
@RunWith(AppRunner.class)
public class LaunchTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstRunFetchesDomainsAndOpensGuideWhoseStartOpensLogin() throws Exception {
        // Emptying the backup domain is what the wait below watches: any non-empty value
        // afterwards means Splash fetched and stored one.
        ConfigManager.getInstance().putString("webImBackUpDomain", "");
        app.launch(SplashActivity.class);
        AppHarness.waitUntil(() -> !ConfigManager.getInstance().getString("webImBackUpDomain", "").isEmpty());
        assertEquals(app.backend.baseUrl(), ConfigManager.getInstance().getString("webImBackUpDomain", ""));
        assertEquals(String.valueOf(app.backend.imPort()), ConfigManager.getInstance().getString("backUpPort", ""));

        // Advances 1500 ms of clock before taking the next screen, so Splash has had time to move
        // on.
        AppHarness.idleFor(1500);
        GuideActivity guide = app.follow();
        guide.findViewById(R.id.guide_ib_start).performClick();
        // The default of true makes this pass only if the click stored false explicitly.
        assertFalse(ConfigManager.getInstance().getBoolean("is_first", true));
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunWithoutSavedLoginOpensLogin() throws Exception {
        // With is_first already false and no saved login, Splash is expected to skip the guide.
        ConfigManager.getInstance().putBoolean("is_first", false);
        app.launch(SplashActivity.class);
        AppHarness.idleFor(1500);
        LoginActivity login = app.follow();
        assertTrue(AppHarness.visibleTexts(login).contains(login.getString(R.string.login_registration_protocol_text)));
    }
}
