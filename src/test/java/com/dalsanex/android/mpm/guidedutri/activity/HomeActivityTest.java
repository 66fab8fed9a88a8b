/*
 * Drives the home screen: search with suggestions, the image carousel, the buttons to other
 * screens, and how the guide download behaves on failure and on later launches. homeAfterDownload
 * starts the activity and waits for the firstLaunch preference to turn false, the sign that the
 * guide is stored. Every test reads that flag and the timestamp through the prefs field.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestCase {

    /**
     * Default shared preferences of the test application. The timestamp stored here is in seconds,
     * as the later-launch test writes it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ActivityController<HomeActivity> homeAfterDownload() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> !prefs.getBoolean("firstLaunch", true));
        return home;
    }

    private static String nextActivity(HomeActivity home) {
        // Each call consumes the next started intent, so consecutive calls each see the screen
        // opened by the click just before.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchFindsWastesWithSpellingCorrectionAndOpensTheChosenOne() {
        HomeActivity home = homeAfterDownload().get();
        FloatingSearchView search = home.findViewById(R.id.floating_search_view);
        // Focus is set before typing so the suggestion list is in use. The looper is idled so the
        // focus change applies before the text arrives.
        search.setSearchFocused(true);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.search_bar_text);
        // The misspelled query still has to yield exactly one suggestion, the glass bottle, which
        // shows that the search tolerates the spelling error.
        input.setText("bouteile verre");
        RecyclerView suggestions = search.findViewById(R.id.suggestions_list);
        // Suggestions arrive asynchronously. The wait needs both adapter items and laid-out
        // children before the first row can be read.
        idleUntil(() -> suggestions.getAdapter().getItemCount() > 0 && suggestions.getChildCount() > 0);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertEquals("Bouteille en verre", ((TextView) suggestions.getChildAt(0).findViewById(R.id.body)).getText().toString());

        // Two more seconds of looper time pass before the tracker is checked, letting a delayed
        // log of the typed query run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(trackerLog().contains("recherche-bouteile verre"));

        suggestions.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(WasteDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra("waste_id", 0));
    }

    @Test
    public void carouselTurnsEveryFiveSecondsAndItsLastPageOpensTheServicesApp() {
        ActivityController<HomeActivity> controller = homeAfterDownload();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.pager);
        // Page 0 is set without animation so that the five-second turn is measured from a known
        // start.
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(0, false);
        // 5100 ms is just over one turn, so exactly one step is expected, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, pager.getCurrentItem());

        // Back from another screen, the carousel turns again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(2, pager.getCurrentItem());

        // Page 6 is the last. The pager also keeps neighbouring pages as children, so only the
        // child whose selector is visible is clicked.
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.selector).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).performClick();
            }
        }
        // The last page opens another app's store listing through a market URI and logs a carousel
        // hit.
        assertEquals("market://details?id=com.dalsanex.mpmservices", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(trackerLog().contains("caroussel-eaq"));
    }

    @Test
    public void buttonsOpenGuideNewsAndAbout() {
        HomeActivity home = homeAfterDownload().get();
        home.findViewById(R.id.gdt_button).performClick();
        assertEquals(RangeListActivity.class.getName(), nextActivity(home));
        home.findViewById(R.id.actu_button).performClick();
        assertEquals(NewsActivity.class.getName(), nextActivity(home));
        home.findViewById(R.id.about).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        // The about intent is started by hand, to check that the information screen loads the
        // bundled HTML asset.
        InfosActivity infos = Robolectric.buildActivity(InfosActivity.class, about).setup().get();
        assertEquals("file:///android_asset/informations.html",
                shadowOf((WebView) infos.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(trackerLog().contains("homepage"));
        assertTrue(trackerLog().contains("a-propos"));
    }

    @Test
    public void failedDownloadStoresNothing() throws Exception {
        // With the servers stopped the download fails. They are restarted in finally so that later
        // tests can reach them again.
        StubServers.stop();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
            // The progress dialog closing marks the end of the failed attempt. After it, the flag,
            // the timestamp and the update date must all still be at their unset values.
            idleUntil(() -> !dialog.isShowing());
        } finally {
            StubServers.start();
        }
        assertTrue(prefs.getBoolean("firstLaunch", true));
        assertEquals(0, prefs.getLong("timestamp", 0));
        assertNull(DatabaseMpm.getInstance(RuntimeEnvironment.getApplication()).selectUpdateDate());
    }

    @Test
    public void laterLaunchRefreshesOnlyAMonthOldGuide() {
        long now = System.currentTimeMillis() / 1000;
        // The timestamp is 1000 seconds old, which counts as recent: setup shows no progress
        // dialog, so no download starts.
        prefs.edit().putBoolean("firstLaunch", false).putLong("timestamp", now - 1000).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowProgressDialog.getLatestDialog());

        // This timestamp is old enough to make the guide stale. The refresh is detected by the
        // stored timestamp reaching the current second, and category 9 then has wastes.
        prefs.edit().putLong("timestamp", now - 2629801).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> prefs.getLong("timestamp", 0) >= now);
        assertFalse(DatabaseMpm.getInstance(RuntimeEnvironment.getApplication()).selectWasteFromParent(9).isEmpty());
    }
}
