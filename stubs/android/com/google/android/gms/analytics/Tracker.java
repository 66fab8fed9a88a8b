/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Logs each hit under the tag "Tracker" instead of sending it. */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("screen", screenName);
        }
        Log.i("Tracker", trackingId + " " + params);
    }
}
