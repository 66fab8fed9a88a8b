/*
 * Tests the news list, its sync with the web service when online, its fallback to stored articles
 * when offline, and the article screen. Articles are inserted straight into DatabaseMpm through
 * the news helper, and both screens read from that database. The list tests wait for the
 * SwipeRefreshLayout to stop refreshing before any check.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.fragment.NewsDetailsFragment;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;
import com.dalsanex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The news list, its sync with the web service, and an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static News news(int id, String title, String publishUp) {
        News n = new News();
        n.setId(id);
        n.setTitle(title);
        n.setPublish_up(publishUp);
        // The fixed width of 600 in the stored HTML lets the article test check that it is
        // rewritten to 100% when shown.
        n.setText("<p width=\"600\" class=\"a\">texte</p>");
        return n;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles come from the adapter's items rather than the row views, so the order is
            // checked without any layout.
            titles.add(((News) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void listIsSyncedWithTheWebServiceNewestFirstAndOpensAnArticle() {
        DatabaseMpm db = DatabaseMpm.getInstance(app);
        // The server's answer does not include article 99, and it gives article 2 a new title.
        // After the sync the list holds only the server's three articles, newest first: 99 is gone
        // and article 2 carries its new title.
        db.insertNews(news(99, "Ancienne", "2020-01-01 10:00:00"));
        db.insertNews(news(2, "Titre perime", "2020-01-02 10:00:00"));

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.SwipeRefreshLayoutListViewNews);
        ListView list = activity.findViewById(R.id.listViewNews);
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(List.of("Nouvelles colonnes a verre", "Horaires d'hiver des decheteries", "Le compost, mode d'emploi"), titles(list));
        assertEquals(3, db.selectNews().size());

        list.performItemClick(null, 1, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // Row 1 is article 2, so the extra carries the article id, not the list position.
        assertEquals(2, article.getIntExtra(NewsDetailsFragment.ARG_NEWS_ID, 0));
        assertTrue(trackerLog().contains("actu-Horaires d'hiver des decheteries"));
    }

    @Test
    public void offlineShowsAToastAndTheStoredList() throws Exception {
        DatabaseMpm.getInstance(app).insertNews(news(7, "Gardee", "2026-01-01 10:00:00"));
        // No active network plus stopped servers together force the offline path. The servers are
        // restarted in finally for the tests that follow.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubServers.stop();
        try {
            NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
            SwipeRefreshLayout swipe = activity.findViewById(R.id.SwipeRefreshLayoutListViewNews);
            idleUntil(() -> !swipe.isRefreshing());
            // The toast shows the string resource toast_error_network_map. The list still shows
            // the article stored before the sync attempt.
            assertEquals(app.getString(R.string.toast_error_network_map), ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("Gardee"), titles(activity.findViewById(R.id.listViewNews)));
        } finally {
            StubServers.start();
        }
    }

    @Test
    public void articleShowsTitleDateAndTextAndOpensLinksOutside() {
        DatabaseMpm.getInstance(app).insertNews(news(5, "Collecte", "2026-11-30 08:15:00"));
        Intent intent = new Intent(app, NewsDetailsActivity.class).putExtra(NewsDetailsFragment.ARG_NEWS_ID, 5);
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The article is loaded as HTML data with a base URL. The checks search that page string
        // for the title in bold, the date as Utils.formatDate renders it, and the text with its
        // width rewritten to 100%.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<b>Collecte</b>"));
        assertTrue(page, page.contains(Utils.formatDate("2026-11-30 08:15:00")));
        assertTrue(page, page.contains("<p width=\"100%\" class=\"a\">texte</p>"));

        // Returning true means the WebView does not load the link itself. Instead an ACTION_VIEW
        // intent for the same URL is started, and an article hit is logged.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.sorting-guide.example/a"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.sorting-guide.example/a", link.getDataString());
        assertTrue(trackerLog().contains("actus-article"));
    }
}
