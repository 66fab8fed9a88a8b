/*
 * Tests the update check the splash screen runs against a remote-config stub whose properties file
 * is named by the system property "stubs.remoteconfig". Each test writes a temporary file with
 * mandatory and available versions, builds SplashscreenActivity, advances the main looper, then
 * looks at the latest dialog and the next started intent. The tests treat 30058 as the installed
 * version: a mandatory 30059 blocks the app, while 30058 lets it go on. The @After hook puts the
 * property back after each test.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** SynchroneUpdateActivity.verifyVersion, through the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestCase {

    /**
     * Read when each test instance is built, so it holds the value the run started with, before
     * any test rewrites the property.
     */
    private final String defaultConfig = System.getProperty("stubs.remoteconfig");

    @After
    public void restoreConfig() {
        // System properties outlive a test, so without this the next test would read the previous
        // test's temporary file.
        System.setProperty("stubs.remoteconfig", defaultConfig);
    }

    /**
     * Writes all four keys the check reads; the mandatory message carries HTML markup.
     */
    private static void useConfig(String mandatory, String available) throws Exception {
        File config = File.createTempFile("remote-config", ".properties");
        Files.writeString(config.toPath(), "mandatory_version=" + mandatory + "\navailable_version=" + available
                + "\nmandatory_message=<b>Obligatoire</b>\navailable_message=Disponible\n");
        System.setProperty("stubs.remoteconfig", config.getPath());
    }

    /**
     * The 300 ms idle lets the check run and show its dialog before the test looks; homeStarted
     * advances the clock further.
     */
    private SplashscreenActivity splashWithConfig(String mandatory, String available) throws Exception {
        useConfig(mandatory, available);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return splash;
    }

    /**
     * Idles 4 s so the splash can move on, then takes the next queued intent.
     * getNextStartedActivity removes it, so an intent taken earlier, such as the market one, is
     * not seen here.
     */
    private static boolean homeStarted(SplashscreenActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateBlocksAndOpensTheStore() throws Exception {
        // A mandatory version of 30059 is above the installed 30058, so the app is blocked.
        SplashscreenActivity splash = splashWithConfig("30059", "0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so back cannot dismiss it and skip the update.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.dalsanex.android.mpm.guidedutri",
                shadowOf(splash).getNextStartedActivity().getDataString());
        // With the blocking dialog up, the home screen is never started even after 4 s.
        assertFalse(homeStarted(splash));
    }

    @Test
    public void leavingBeforeTheCheckShowsNoDialog() throws Exception {
        useConfig("30059", "0");
        // The activity is paused and stopped before the looper runs the check, which must then
        // show nothing on a screen that has been left.
        Robolectric.buildActivity(SplashscreenActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionalUpdateIsShownOncePerVersion() throws Exception {
        // The mandatory version equals the installed one, while 30100 is newer, so only the
        // optional dialog appears.
        SplashscreenActivity splash = splashWithConfig("30058", "30100");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The shown version is recorded as soon as the dialog appears, before the user answers it.
        assertEquals(30100, PreferenceManager.getDefaultSharedPreferences(splash).getInt("LastUpdatePopupVersion", 0));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button dismisses the dialog and lets the splash go on to the home screen.
        assertTrue(homeStarted(splash));

        // Clears the recorded dialogs so the assertNull below sees only what the second splash
        // did.
        ShadowDialog.reset();
        SplashscreenActivity second = splashWithConfig("30058", "30100");
        // 30100 is already stored as shown, so the same available version gives no second dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(homeStarted(second));
    }

    @Test
    public void currentVersionGoesOn() throws Exception {
        SplashscreenActivity splash = splashWithConfig("30058", "30058");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(homeStarted(splash));
        // Without any dialog, the splash sends its "splashscreen" hit to the tracker.
        assertTrue(trackerLog().contains("splashscreen"));
    }

    @Test
    public void missingConfigReadsAsNoUpdate() {
        // Points at a file in the cache dir that is never created; a missing config must read as
        // no update, and the splash goes home.
        System.setProperty("stubs.remoteconfig", new File(RuntimeEnvironment.getApplication().getCacheDir(), "none").getPath());
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        assertTrue(homeStarted(splash));
    }
}
