/*
 * Checks where the map screen searches for points and what it draws. The centre is a saved point,
 * else the device location, else a default point; the test also covers map taps, the refresh
 * button and a waste action's filter. open builds the activity and captures the GoogleMap through
 * getMapAsync. searched waits until the progress bar is gone and markers exist. Points are saved
 * in shared preferences as raw double bits, and saved decodes them.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MapActivity activity;
    /**
     * Set by the getMapAsync callback in open. searched reads it in its wait, so open must run
     * before searched.
     */
    private GoogleMap map;

    @Before
    public void grantLocation() {
        // Fine and coarse location are granted before each test so that the device position can be
        // read. The permission test revokes them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void deviceAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Enabling GPS and setting its last known location gives the activity a device position
        // without any real fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private List<Marker> open(Intent intent) {
        activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> map = m);
        return searched();
    }

    /** Waits for the search and the markers it draws. */
    private List<Marker> searched() {
        View progress = activity.findViewById(R.id.progressBar);
        // Markers appear after the search ends, so the wait needs both the hidden progress bar and
        // at least one marker. A search that finds nothing would hit the 20-second timeout.
        idleUntil(() -> progress.getVisibility() == View.GONE && !map.getMarkers().isEmpty());
        return map.getMarkers();
    }

    private double saved(String key) {
        // Doubles are stored as their long bit patterns. A missing key falls back to 0, which
        // decodes to 0.0.
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    @Test
    public void firstLaunchAsksForBothLocationPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Both permissions must be asked for in a single request, fine location first.
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void savedPointWinsOverTheDeviceLocation() {
        // The plain map intent uses the key suffix _1. The waste-action map saves under _2, so
        // each kind of search keeps its own last point.
        prefs.edit().putLong("last_latitude_1", Double.doubleToLongBits(43.3050))
                .putLong("last_longitude_1", Double.doubleToLongBits(5.3700)).commit();
        deviceAt(43.2800, 5.3500);
        assertEquals(10, open(new Intent(app, MapActivity.class)).size());
        // The saved point, not the device's 43.28, becomes the current latitude.
        assertEquals(43.3050, saved("latitude"), 0);
        assertTrue(trackerLog().contains("gdt-carte"));
    }

    @Test
    public void deviceLocationIsUsedWhenNothingIsSaved() {
        deviceAt(43.5200, 5.4400);
        // Around the device position one point is found. That position is written both as the
        // current point and as the last point for this kind of search.
        assertEquals(1, open(new Intent(app, MapActivity.class)).size());
        assertEquals(43.5200, saved("latitude"), 0);
        assertEquals(43.5200, saved("last_latitude_1"), 0);
    }

    @Test
    public void locationOffSearchesAroundTheDefaultPointAndSpreadsSamePlaceMarkers() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List<Marker> markers = open(new Intent(app, MapActivity.class));
        // With both providers off, the search falls back to the default point, latitude 43.296321.
        assertEquals(43.296321, saved("latitude"), 0);
        assertEquals(10, markers.size());
        Set<String> positions = new HashSet<>();
        Set<Integer> icons = new HashSet<>();
        for (Marker marker : markers) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            icons.add(marker.getIconResourceId());
        }
        // Ten markers at ten distinct positions show that points at the same place are moved apart
        // rather than stacked.
        assertEquals(10, positions.size());
        assertEquals(Set.of(R.drawable.pav1_30, R.drawable.pav2_30, R.drawable.pav3_30, R.drawable.pav5_30), icons);
        // the camera is fitted around the markers
        LatLng target = map.getCameraPosition().target;
        // The camera target lies within 0.01 degree of 43.295, because the camera is fitted around
        // the spread markers.
        assertEquals(43.295, target.latitude, 0.01);
    }

    @Test
    public void tapOnTheMapSearchesThereAndMarkerOpensItsDetails() {
        deviceAt(43.2960, 5.3700);
        open(new Intent(app, MapActivity.class));
        // A tap searches around the tapped spot and replaces the markers. The wait is for the
        // single marker found there.
        map.click(new LatLng(43.5263, 5.4454));
        idleUntil(() -> map.getMarkers().size() == 1);
        assertEquals(43.5263, saved("last_latitude_1"), 0);

        map.clickMarker(map.getMarkers().get(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PavDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The marker's point id travels as the id_pav extra, and the tracker hit includes the same
        // id.
        assertEquals("P10", details.getStringExtra("id_pav"));
        assertTrue(trackerLog().contains("pav-carte-1-P10"));
    }

    @Test
    public void wasteActionShowsOnlyItsPointsAndRefreshSearchesAtTheCamera() {
        downloadGuide();
        deviceAt(43.2960, 5.3700);
        // Action 2 of waste 101 is the action the details test opens the map with.
        Intent intent = new Intent(app, MapActivity.class).putExtra("id_action", 2).putExtra("isWaste", true).putExtra("id_waste", 101);
        List<Marker> markers = open(intent);
        // Only that action's three points are drawn, all with the same icon.
        assertEquals(3, markers.size());
        for (Marker marker : markers) {
            assertEquals(R.drawable.pav1_30, marker.getIconResourceId());
        }

        activity.findViewById(R.id.buttonRefresh).performClick();
        // Refresh saves the current camera target under the _2 key before searching again, and the
        // same three points come back.
        assertEquals(map.getCameraPosition().target.latitude, saved("last_latitude_2"), 0);
        assertEquals(3, searched().size());
        assertTrue(trackerLog().contains("map-relance-recherche"));
    }
}
