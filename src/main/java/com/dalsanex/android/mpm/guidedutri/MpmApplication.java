package com.dalsanex.android.mpm.guidedutri;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseHelper;

/**
 * Application: met en place la base de données livrée avec l'application et porte le tracker
 * analytics.
 */
public class MpmApplication extends Application {

    private static final String TRACKING_ID = "UA-GUIDEDUTRI-1";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Copies the bundled mpm.sqlite to the "mpm" database on first launch.
        DatabaseHelper.getInstance(this);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    public void sendEvent(String category, String action, String label) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
