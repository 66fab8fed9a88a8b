/*
 * Walks through the app in fixed order as a single Robolectric test: start the stub servers, then
 * the splash screen, home, the category grid and the screen opened by its third cell. Each screen
 * is built by launch from the intent the previous one started, so a screen that starts nothing
 * makes the next step fail. The main looper is advanced by hand, because Robolectric runs queued
 * and delayed work only when asked, and print dumps the visible view tree to standard output.
 */
package com.dalsanex.android.mpm.guidedutri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host of the app here (mvn -q test -Pstart): starts the stand-in servers, then the app's launcher
 * activity as a phone would, runs the main looper and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        StubServers.start();
        // The stub servers are stopped in finally, so a failure at any step still frees them.
        try {
            // Uses the launcher intent from the merged manifest, the same entry point the home
            // screen would use.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = launch(launch);
            // Glide hands the background to the main looper after a short real-time wait.
            ImageView background = splash.findViewById(R.id.background_imageView);
            idleUntil(() -> background.getDrawable() != null);
            print(splash);
            // Advances looper time by four seconds so that work posted with a delay of up to that
            // length runs; only then is the started activity read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

            Activity home = launch(shadowOf(splash).getNextStartedActivity());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
            // Waits until the home screen has stored firstLaunch as false; a missing key counts as
            // true.
            idleUntil(() -> !prefs.getBoolean("firstLaunch", true));
            print(home);
            System.out.println("  (database) wastes:");
            for (com.dalsanex.android.mpm.guidedutri.Model.Waste waste
                    : com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm.getInstance(home).selectWasteByName(new String[]{""})) {
                System.out.println("  - " + waste.getName());
            }

            home.findViewById(R.id.gdt_button).performClick();
            Activity categories = launch(shadowOf(home).getNextStartedActivity());
            print(categories);
            AdapterView<?> grid = categories.findViewById(R.id.gridView);
            // Clicks position 2, the third cell, with a null view and id 0.
            grid.performItemClick(null, 2, 0);
            print(launch(shadowOf(categories).getNextStartedActivity()));
        } finally {
            StubServers.stop();
        }
    }

    /**
     * Runs queued main-looper work every 20 ms of real time, so background threads can post
     * results between passes. It gives up silently after 30,000 ms, leaving the next print to show
     * whatever state was reached.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The intent must name a component; an implicit intent gives a null component and a
     * NullPointerException here. setup runs the activity through create, start, resume and
     * visible, then 500 ms of looper time lets posted work settle.
     */
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " : " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Skips invisible or gone views together with their whole subtree. Only non-empty text, and
     * images that have both an id and a drawable, are printed. An AdapterView's items are built
     * fresh through its adapter and printed with "- " added to the indent (for example "  - - "
     * for a list inside a list), and its current children are not walked as well, so no item is
     * printed twice.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
