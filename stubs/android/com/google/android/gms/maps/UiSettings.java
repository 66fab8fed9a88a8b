/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.maps;

/** Nothing is drawn here, so the map's controls have no effect. */
public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
