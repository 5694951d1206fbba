/*
 * A Robolectric test of the app-open ad held by MyApplication's appOpenAdManager. It sends
 * MainActivity to the background and back so that ProcessLifecycleOwner reports whole-app
 * foregrounds to the application, which observes it. The test moves through full PRO, timed PRO
 * and no PRO by writing the shared "CropImage" preferences. It reads lastShownTime and isShowing
 * to see whether an ad was shown.
 */
package com.seltaza.cropimage;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.seltaza.cropimage.Activities.MainActivity;
import com.seltaza.cropimage.Activities.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import constants.Keys;

import static com.seltaza.cropimage.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    private MyApplication app;
    private ActivityController<MainActivity> main;

    /**
     * Leaves ProcessLifecycleOwner, which outlives a test, in the background and without this
     * test's application.
     */
    @After
    public void tearDown() {
        main.pause().stop().destroy();
        // ProcessLifecycleOwner reports the stop only after a short delay, so the looper is idled
        // before the observer is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without removal, the next test's foregrounds would also reach this test's application.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
    }

    /**
     * The whole app goes to the background and comes back, with its ads loaded in between.
     */
    private void foreground() {
        main.pause().stop();
        // One second covers ProcessLifecycleOwner's delay before it reports the app stopped, and
        // lets work queued while in the background run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.restart().resume();
    }

    @Test
    public void nextForegroundShowsTheAdLoadedOnTheFirstButNotForProUsers() {
        // Android creates the manifest's providers before any activity; Robolectric leaves that out.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.seltaza.cropimage.androidx-startup");
        app = (MyApplication) app();
        // A full PRO user from the start, so the first foreground must not show an ad.
        prefs().edit().putBoolean("ProUser", true).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        foreground();
        // Timed PRO that is still valid for a minute must also keep ads away.
        prefs().edit().putBoolean("ProUser", false).putLong(Keys.TIMED_PRO_EXPIRY, System.currentTimeMillis() + 60_000).apply();
        foreground();
        foreground();
        // lastShownTime still 0 means no ad was shown in any of the three foregrounds.
        assertEquals(0, app.appOpenAdManager.lastShownTime);

        // With no PRO of either kind, the first foreground only loads an ad and the next one shows
        // it.
        prefs().edit().remove(Keys.TIMED_PRO_EXPIRY).apply();
        foreground();
        assertFalse(app.appOpenAdManager.isShowing);
        foreground();
        assertTrue(app.appOpenAdManager.isShowing);
        // Draining the looper ends the showing ad, as isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.appOpenAdManager.isShowing);
        // The next foreground shows an ad again right away.
        foreground();
        assertTrue(app.appOpenAdManager.isShowing);
    }
}
