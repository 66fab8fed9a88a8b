/*
 * Launches the app the way a notification tap would and checks the first-run path end to end. The
 * splash screen loads its background image, and after a few seconds of looper time it starts the
 * home screen and passes on the launch extra. The home screen then downloads the guide. The test
 * checks the flag, timestamp, update date and rows that the download leaves behind.
 */
package com.dalsanex.android.mpm.guidedutri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.dalsanex.android.mpm.guidedutri.activity.HomeActivity;
import com.dalsanex.android.mpm.guidedutri.activity.SplashscreenActivity;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void splashOpensHomeWhichDownloadsTheGuide() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalsanex.android.mpm.guidedutri");
        launch.putExtra("from", "push");
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
        ImageView background = splash.findViewById(R.id.background_imageView);
        // The background is set asynchronously, so the looper runs until the drawable exists. Only
        // then do the four seconds of looper time let a delayed start of the home screen run.
        idleUntil(() -> background.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("push", home.getStringExtra("from"));

        Robolectric.buildActivity(HomeActivity.class, home).setup();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The download finishes asynchronously, and the firstLaunch preference turning false is
        // the sign it is done. The timestamp, update date and rows for category 12 and waste 101
        // are checked only after that.
        idleUntil(() -> !prefs.getBoolean("firstLaunch", true));
        assertFalse(prefs.getLong("timestamp", 0) == 0);
        DatabaseMpm db = DatabaseMpm.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(db.selectUpdateDate());
        assertEquals(2, db.selectWasteFromParent(12).size());
        assertEquals(2, db.selectActionsFromWaste(101).size());
    }
}
