/*
 * Two static helpers pass analytics from an activity to its application object. Events go through
 * MpmApplication.sendEvent, and page views are sent straight on the application's default Google
 * Analytics tracker.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalsanex.android.mpm.guidedutri.MpmApplication;

public class Analytics {
    public static void sendEvent(AppCompatActivity activity, String category, String action, String label) {
        if (activity != null) {
            // The cast requires the activity's application to be an MpmApplication; any other type
            // throws ClassCastException.
            MpmApplication application = (MpmApplication) activity.getApplication();
            application.sendEvent(category, action, label);
        }
    }

    public static void sendPage(AppCompatActivity activity, String name) {
        if (name != null && activity != null) {
            MpmApplication application = (MpmApplication) activity.getApplication();
            Tracker t = application.getDefaultTracker();
            // The screen name is set on the tracker first, so the screen-view hit built next
            // carries it.
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
