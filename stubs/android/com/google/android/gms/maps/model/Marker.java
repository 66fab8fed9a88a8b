/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker drawn on a GoogleMap; remove() takes it off the map's list. */
public final class Marker {
    private final LatLng position;
    private final int iconResourceId;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.position = options.position;
        this.iconResourceId = options.icon == null ? 0 : options.icon.resourceId;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The drawable the marker is drawn with. */
    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        map.remove(this);
    }
}
