/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.location;

/** The settings check only looks at the device's providers, so the request's values are not kept. */
public final class LocationSettingsRequest {

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
