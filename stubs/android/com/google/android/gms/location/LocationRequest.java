/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.location;

/** The settings check only looks at the device's providers, so the request's values are not kept. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
