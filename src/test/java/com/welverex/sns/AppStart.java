package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;

import com.welverex.sns.activity.GuideActivity;
import com.welverex.sns.activity.SplashActivity;
import com.welverex.sns.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start program (README): starts the service stand-ins, points the app at them, launches the
 * app from its launcher activity and follows the screens it opens, printing each screen's name
 * and visible texts and saving a picture of it under target/screens. On the first run's guide it
 * takes the guide's own start button, which ends the first run.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The counter numbers the pictures in the order the screens were shown.
     */
    private int count;

    @Test
    public void start() throws Exception {
        AppHarness app = new AppHarness();
        System.out.println("service: " + app.backend.baseUrl() + ", IM websocket port " + app.backend.imPort());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The launch is the launcher's MAIN/LAUNCHER intent, as a tap on the app icon sends it.
        Activity screen = app.launch(launcher);
        while (true) {
            show(screen);
            // Two seconds of app clock let timed screens such as the splash move on by themselves.
            AppHarness.idleFor(2000);
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.guide_ib_start).performClick();
            }
            // The walk stops at the first screen that stays up. A screen that finishes without
            // starting another makes follow() fail.
            if (!screen.isFinishing()) {
                break;
            }
            screen = app.follow();
        }
        System.out.println("apiBackUpDomain = " + ConfigManager.getInstance().getString("apiBackUpDomain", ""));
    }

    private void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        // The first screen is saved as 01-SplashActivity.png. At w360dp-h640dp-xhdpi each picture
        // is 720 × 1280 px.
        File file = AppHarness.screenshot(screen, new File("target/screens", String.format("%02d-%s.png", ++count, name)));
        System.out.println("== " + name + " " + AppHarness.visibleTexts(screen) + " -> " + file);
    }
}
