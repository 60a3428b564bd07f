/*
 * Runs the splash screen on a 540x960 mdpi screen and checks its progress images, layout scaling,
 * remote config, offline fallback, consent dialog and app-open ad hand-off. In every case the
 * start screen is opened in the end. Local HTTP servers and the online switch come from
 * TestSupport, and idleUntil waits for a condition. The statics reset before each test are written
 * by the splash and application code and would otherwise carry over.
 */
package com.fenvodor.mobilescreenrecorder;

import static com.fenvodor.mobilescreenrecorder.TestSupport.app;
import static com.fenvodor.mobilescreenrecorder.TestSupport.idleUntil;
import static com.fenvodor.mobilescreenrecorder.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.fenvodor.mobilescreenrecorder.Libclasses.Utilsa;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class SplashActivityTest {

    @Before
    public void reset() {
        // One test's served config changes this to 5, so it is reset so that later tests keep the
        // same timing.
        COM_IMPETUS_SplashActivity.appopenSplashtime = 30;
        MyApplication.needToShow = false;
        Utilsa.interstitialAd = null;
        // The tests read the last consent dialog through this static, where null means none was
        // shown.
        ConsentSDK.Builder.dialog = null;
    }

    private static COM_IMPETUS_SplashActivity launch() {
        return Robolectric.buildActivity(COM_IMPETUS_SplashActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null while nothing has started, which lets a test show that the splash has not moved
     * on yet.
     */
    private static String started(COM_IMPETUS_SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void progressImageCyclesOnceASecondAndLogoIsScaled() {
        setOnline(false);
        COM_IMPETUS_SplashActivity splash = launch();
        ImageView progress = splash.findViewById(R.id.pimg);
        // One image per second through the four frames, wrapping back to p1 on the fifth tick.
        int[] expected = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p1};
        for (int id : expected) {
            idleFor(1000);
            assertEquals(id, shadowOf(progress.getDrawable()).getCreatedFromResId());
        }
        // 1080x1920 design sizes on a 540x960 screen.
        assertEquals(105, progress.getLayoutParams().width);
        assertEquals(15, progress.getLayoutParams().height);
        assertEquals(475, splash.findViewById(R.id.logo1).getLayoutParams().height);
        assertEquals(60, splash.findViewById(R.id.txtlogo).getLayoutParams().height);
        View view = new View(splash);
        Utilsa.SetUIRelativeTopMargin(splash, view, 1080, 1920, 192);
        // Worked example: the screen is half the design size on both axes, so a design margin of
        // 192 becomes 96.
        assertEquals(96, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
    }

    @Test
    public void startsFromLauncherAndServedConfigOverridesStaticsAndIsCached() throws Exception {
        // Started as the launcher starts it, from the activity that the manifest names.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher entry is whatever activity the manifest names, so its class is loaded by
        // name rather than assumed to be the splash.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        HttpServer server = TestSupport.serveConfig();
        Activity splash;
        try {
            splash = Robolectric.buildActivity(first, launcher).setup().get();
            SharedPreferences prefs = app().getSharedPreferences("bdcPref", 0);
            // The cached key appearing shows the reply was parsed and stored; the finally block
            // stops the server either way.
            idleUntil(() -> prefs.contains("appopenSplash"));
        } finally {
            server.stop(0);
        }
        assertEquals("ca-app-pub-3940256099942544/9257395921", COM_IMPETUS_SplashActivity.appopenSplash);
        assertEquals("#C1377B", COM_IMPETUS_SplashActivity.native_button_color);
        // The served splash time reaches only the static; the next assert shows it is not written
        // to the preferences, while the other served keys are.
        assertEquals(5, COM_IMPETUS_SplashActivity.appopenSplashtime);
        SharedPreferences prefs = app().getSharedPreferences("bdcPref", 0);
        assertEquals("ca-app-pub-3940256099942544/1033173712", prefs.getString("fullscreen_Creation", null));
        assertEquals("#403259", prefs.getString("native_bg_color", null));
        assertFalse(prefs.contains("appopenSplashtime"));
        // Polls for up to 50 × 100 ms = 5 s of clock time for the start screen to open.
        for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idleFor(100);
        }
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configServerErrorOrEntryWithoutValueStillOpensStartScreen() throws Exception {
        // A cached pubid is seeded so the test can show that neither reply below overwrites it.
        app().getSharedPreferences("bdcPref", 0).edit().putString("pubid", "cached").commit();
        // The first reply is empty; in the second, pubid has nothing after its separator while
        // CreationAdFlagOnline has a value, which is still stored.
        for (String reply : new String[]{"", "pubid$#banner_Creation_id#CreationAdFlagOnline$0"}) {
            HttpServer server = TestSupport.serve(reply);
            try {
                COM_IMPETUS_SplashActivity splash = launch();
                // The clock advances inside the condition so the splash's timers can fire while
                // the test waits.
                idleUntil(() -> {
                    idleFor(100);
                    return shadowOf(splash).peekNextStartedActivity() != null;
                });
                assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(splash));
            } finally {
                server.stop(0);
            }
        }
        assertEquals("cached", COM_IMPETUS_SplashActivity.pubid);
        assertEquals("0", app().getSharedPreferences("bdcPref", 0).getString("CreationAdFlagOnline", null));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void offlineKeepsCachedValuesAsksNoConsentAndOpensStartScreenAfterThreeSeconds() {
        // Offline, the cached flag is loaded into the static in place of a served value.
        app().getSharedPreferences("bdcPref", 0).edit().putString("CreationAdFlagOnline", "0").commit();
        setOnline(false);
        COM_IMPETUS_SplashActivity splash = launch();
        assertEquals("0", COM_IMPETUS_SplashActivity.CreationAdFlagOnline);
        assertEquals("11", COM_IMPETUS_SplashActivity.appopenSplash);
        // Worked timing: nothing has started at 2900 ms, and the start screen opens at 3000 ms.
        idleFor(2900);
        assertNull(started(splash));
        idleFor(100);
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(splash));
        // The German locale would place the device in the EEA, yet offline no consent dialog is
        // shown.
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogInTheEeaRecordsTheAnswer() throws Exception {
        COM_IMPETUS_SplashActivity splash = launch();
        idleUntil(() -> ConsentSDK.Builder.dialog != null);
        AlertDialog dialog = ConsentSDK.Builder.dialog;
        assertTrue(dialog.isShowing());
        // Accepting stores isDone in consentpreff, which a later launch reads to skip the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app().getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
        assertFalse(dialog.isShowing());
        idleFor(3000);
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(splash));

        // Recorded: a second launch goes straight on.
        ConsentSDK.Builder.dialog = null;
        launch();
        idleFor(3000);
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void appOpenAdIsShownAndStartScreenOpensWhenItCloses() throws Exception {
        // A cached app-open unit makes the splash load an app-open ad at launch.
        app().getSharedPreferences("bdcPref", 0).edit().putString("appopenSplash", "open-unit").commit();
        COM_IMPETUS_SplashActivity splash = launch();
        MyApplication application = (MyApplication) splash.getApplication();
        idleUntil(() -> application.appOpenAdManager.isAdAvailable());
        // The countdown hands the ad over on its first tick below the full count.
        idleFor(1999);
        assertNull(started(splash));
        idleFor(1);
        assertFalse(MyApplication.needToShow);
        assertFalse(application.appOpenAdManager.isAdAvailable());
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(splash));
        assertNull(ConsentSDK.Builder.dialog);
        // After the hand-off, an interstitial ends up stored in Utilsa once the queued work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Utilsa.interstitialAd);
    }

    @Test
    public void failedAppOpenLoadOpensStartScreenEarly() {
        app().getSharedPreferences("bdcPref", 0).edit().putString("appopenSplash", "open-unit").commit();
        // Offline the ad load fails at once; back online, the start screen opens after 1 s instead
        // of the 3 s offline wait, and the failure flag is cleared.
        setOnline(false);
        COM_IMPETUS_SplashActivity splash = launch();
        MyApplication application = (MyApplication) splash.getApplication();
        assertTrue(application.appOpenAdManager.isFaildLoadingAd());
        setOnline(true);
        idleFor(1000);
        assertEquals(COM_IMPETUS_StartActivity.class.getName(), started(splash));
        assertFalse(application.appOpenAdManager.isFaildLoadingAd);
    }
}
