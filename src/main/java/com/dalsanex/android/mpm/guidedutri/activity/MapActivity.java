/*
 * Shows Pavs records as markers on a Google map around a chosen centre, and opens a detail screen
 * when a marker is tapped. Once location permission is settled, configureMap checks the device
 * location settings. Depending on the result, setGoogleMapGpsActivated or
 * setGoogleMapGpsNotActivated picks the first centre from a saved position, a device fix or a
 * fixed default. Every search, whether from start-up, a map tap or the refresh button, is routed
 * by isWaste and type_action to GetPavs or GetPavsFromAction. On completion, MapTask reads pavs
 * from DatabaseMpm off the UI thread and adds markers into mVisibleMarkers, which is shared with
 * the activity and emptied before each new search. Centres are persisted in the default
 * SharedPreferences as long bit patterns.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalsanex.android.mpm.guidedutri.Model.Action;
import com.dalsanex.android.mpm.guidedutri.Model.Pavs;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;
import com.dalsanex.android.mpm.guidedutri.web.GetPavs;
import com.dalsanex.android.mpm.guidedutri.web.GetPavsFromAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Fields below carry state between the asynchronous map, settings and request callbacks, so each
 * callback reads the values current when it runs, not when it was registered.
 */
public class MapActivity extends AppCompatActivity {

    /**
     * Zoom used whenever the camera is centred on a chosen search position; the initial wide view
     * in configureMap uses 10 instead.
     */
    private static final float MAX_ZOOM = 16f;
    private static final String TAG = "MapActivity";
    /**
     * Request code for the runtime permission request in onCreate, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_LOCATION = 2;
    /**
     * Connected in onCreate and disconnected in onDestroy; the location settings check in
     * configureMap is made through it.
     */
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mMapFragment;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read from the last_latitude_1/last_longitude_1 preferences in configureMap before any
     * callback that uses them can run. A value of 0.0 in either coordinate means nothing saved,
     * and the map then falls back to the device fix or the default.
     */
    private Double last_lat, last_long;

    /**
     * Shared by setGoogleMapGps* and the getMapAsync callbacks they register; each branch assigns
     * it just before requesting the map.
     */
    CameraUpdate cameraUpdate;
    /**
     * Assigned in configureMap and used only in onActivityResult to see whether a GPS or network
     * provider is now on.
     */
    LocationManager locationManager;
    /**
     * Fallback centre used when neither a saved position nor a usable device fix is available.
     */
    final double DEFAULT_LAT = 43.296321;
    final double DEFAULT_LON = 5.369869;

    private ProgressBar progressBar;

    private Button buttonRefresh;

    private AlertDialog dialog;
    /**
     * Multiplied by a pav's list index to separate pavs sharing exact coordinates; see
     * coordinateForMarker.
     */
    final static float COORDINATE_OFFSET = 0.00002f;
    /**
     * True selects the waste search, which sends action ids built from the database to
     * GetPavsFromAction; false selects the plain GetPavs search. Set from the isWaste intent
     * extra.
     */
    boolean isWaste = false;
    /**
     * Holds only the task started by startTask, so startTask can cancel the previous one before
     * starting another.
     */
    private AsyncTask<Void, Object, Void> mMapTask;

    /**
     * Links each marker on the map to its pav so a marker tap can find its record.
     * MapTask.onProgressUpdate fills it, and it is emptied before every new search.
     */
    private HashMap<Marker, Pavs> mVisibleMarkers = new HashMap<>();

    /**
     * Utilisé pour récuperer les idPavs en fonction des action ou des déchets cochés
     */
    private int type_action = 0;
    /**
     * Intent extra id_waste, passed to every database query that builds action ids; 0 when the
     * extra is missing.
     */
    private int id_waste = 0;
    /**
     * Filled by actionWithoutIdAction with the actions linked to id_waste.
     */
    ArrayList<Action> actionArrayList;

    /**
     * Sets the title font and reads the mode extras. It then starts the location client and either
     * configures the map at once or asks for location permission. In the second case configureMap
     * follows from onRequestPermissionsResult, and requestPermissions on Activity is what needs
     * API 23.
     */
    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The title is rebuilt as a span covering its whole length so all of it uses the bundled
        // font.
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        spanned.append(getTitle());

        spanned.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Merriweather-Regular.ttf")),
                0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (null != getSupportActionBar())
            getSupportActionBar().setTitle(spanned);

        // The mode extras must be read before configureMap, because its callbacks branch on them.
        isWaste = getIntent().getBooleanExtra("isWaste", false);
        type_action = getIntent().getIntExtra("id_action", 0);
        id_waste = getIntent().getIntExtra("id_waste", 0);

        // The client is built once per activity instance and connected here so the settings check
        // in configureMap can use it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
        }

        // Being offline only shows a warning; the map, listeners and requests are still set up.
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.toast_error_network_map), Toast.LENGTH_LONG).show();
        }


        buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Must run after buttonRefresh is looked up; if the layout has no such button, no listener
        // is set.
        actionButtonRefresh();

        // configureMap and every listener reach the map through this fragment, so it must be found
        // before configureMap runs below.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // Both fine and coarse location must already be granted to skip the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            configureMap();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_LOCATION);
        }
    }

    /**
     * Makes the refresh button search again around the current camera centre, using the same
     * isWaste / type_action dispatch as a map tap.
     */
    private void actionButtonRefresh() {
        if (buttonRefresh != null) {
            buttonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendEvent(MapActivity.this, "Basic-event", "clic", "map-relance-recherche");

                    if (mMapFragment != null) {
                        mMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {


                                // Waste mode saves the centre under the _2 keys before the request
                                // is sent. The plain mode below saves under the _1 keys and
                                // latitude/longitude only after GetPavs succeeds.
                                if (isWaste) {
                                    // Markers are first removed from the map, then the map is
                                    // emptied, so a marker from an earlier search can no longer
                                    // resolve to a pav.
                                    configureMarkerVisibility();
                                    if (mVisibleMarkers != null) {
                                        mVisibleMarkers.clear();
                                    }
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    editor = preferences.edit();
                                    // SharedPreferences has no double type, so each coordinate is
                                    // stored as its IEEE bit pattern and decoded later with
                                    // Double.longBitsToDouble.
                                    editor.putLong("last_latitude_2", Double.doubleToLongBits(googleMap.getCameraPosition().target.latitude));
                                    editor.putLong("last_longitude_2", Double.doubleToLongBits(googleMap.getCameraPosition().target.longitude));
                                    editor.apply();

                                    progressBar.setVisibility(View.VISIBLE);

                                    if (type_action != 0) {
                                        actionWithIdAction(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);

                                    } else {
                                        actionWithoutIdAction(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                                    }
                                } else {

                                    configureMarkerVisibility();
                                    if (mVisibleMarkers != null) {
                                        mVisibleMarkers.clear();
                                    }

                                    progressBar.setVisibility(View.VISIBLE);

                                    // The completion callback reads the camera target again when
                                    // it runs, so if the map was moved before the reply, the saved
                                    // position is the new centre rather than the searched one.
                                    new GetPavs(MapActivity.this, googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, new RequestListener() {
                                        @Override
                                        public void onRequestCompleted(ResponseObject data) {
                                            preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
                                            editor = preferences.edit();
                                            editor.putLong("last_latitude_1", Double.doubleToLongBits(googleMap.getCameraPosition().target.latitude));
                                            editor.putLong("last_longitude_1", Double.doubleToLongBits(googleMap.getCameraPosition().target.longitude));
                                            editor.putLong("latitude", Double.doubleToLongBits(googleMap.getCameraPosition().target.latitude));
                                            editor.putLong("longitude", Double.doubleToLongBits(googleMap.getCameraPosition().target.longitude));
                                            editor.apply();
                                            // This MapTask is started directly and not stored in
                                            // mMapTask, so startTask does not cancel it.
                                            new MapTask(googleMap, getApplicationContext(), progressBar, mVisibleMarkers).execute();
                                        }

                                        @Override
                                        public void onRequestFailed(ResponseObject data) {
                                            // Only logs and hides the progress bar; the markers
                                            // cleared above stay cleared.
                                            Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Prepares the map asynchronously. If both location permissions are held, it enables the
     * my-location layer and checks the device location settings, and that result decides how the
     * first centre is chosen. In every case it sets the default camera, reads the saved position
     * and installs the tap and marker listeners.
     */
    public void configureMap() {

        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap mMap) {

                // Permissions are checked again because onRequestPermissionsResult calls this even
                // after a refusal. Without them no settings check and no initial search happen;
                // searches then come only from taps or the refresh button.
                if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                    mMap.setMyLocationEnabled(true);
                    // This request is not used to receive updates here; it only describes the
                    // accuracy wanted, so the settings check can tell whether the device can meet
                    // it.
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(30 * 1000);
                    locationRequest.setFastestInterval(5 * 1000);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    // Marks location as required, which affects how the resolution dialog in the
                    // RESOLUTION_REQUIRED case is presented.
                    builder.setAlwaysShow(true);

                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull LocationSettingsResult result) {
                            final com.google.android.gms.common.api.Status status = result.getStatus();
                            final int code = status.getStatusCode();
                            // Only these three outcomes are handled; any other status code starts
                            // no search from this path.
                            switch (code) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // Settings already suitable: the centre comes from the saved
                                    // position, a device fix or the default.
                                    setGoogleMapGpsActivated(mMap);
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                        status.startResolutionForResult(
                                                MapActivity.this, 1000);
                                    } catch (IntentSender.SendIntentException e) {
                                        // If the resolution dialog cannot be started, no search
                                        // follows from this path.
                                        e.printStackTrace();
                                    }
                                    break;
                                // Settings cannot be fixed from a system dialog. The positive
                                // button opens the system location screen, and nothing in this
                                // class resumes a search on return. The negative button searches
                                // without a device fix.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    dialog = new AlertDialog.Builder(MapActivity.this).setTitle("Utilisation du GPS")
                                            .setMessage("Pour profiter des fonctionnalités de la carte et trouver la colonne de tri la plus proche de chez vous, veuillez activer le GPS de votre téléphone")
                                            .setPositiveButton("Activer", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    setGoogleMapGpsNotActivated(mMap);
                                                }
                                            })
                                            .create();
                                    // Kept in the field so onPause can cancel it.
                                    dialog.show();
                                    break;
                            }
                        }
                    });
                }
                // The camera starts on a wide view (zoom 10) of the default centre until a search
                // centre is chosen.
                mMap.getUiSettings().setZoomControlsEnabled(true);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LAT, DEFAULT_LON), 10));

                // Shown here and hidden by MapTask.onPostExecute or by a request failure.
                progressBar.setVisibility(View.VISIBLE);
                preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
                editor = preferences.edit();
                // The default, doubleToLongBits(0), decodes to 0.0, which the later branches read
                // as no saved position.
                last_lat = Double.longBitsToDouble(preferences.getLong("last_latitude_1", Double.doubleToLongBits(0)));
                last_long = Double.longBitsToDouble(preferences.getLong("last_longitude_1", Double.doubleToLongBits(0)));
                Log.i(TAG, "lat = " + String.valueOf(last_lat));
                Log.i(TAG, "long = " + String.valueOf(last_long));
                // Used only by onActivityResult after the settings resolution dialog.
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Tapping anywhere starts a new search centred on the tapped point and replaces
                // all current markers.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(final LatLng latLng) {
                        Log.e(TAG, "click on location lat : " + latLng.latitude + " long : " + latLng.longitude);
                        configureMarkerVisibility();
                        if (mVisibleMarkers != null) {
                            mVisibleMarkers.clear();
                        }
                        // In waste mode a tap saves nothing. In the plain mode the tapped point is
                        // saved only when GetPavs succeeds, so a failed search leaves the stored
                        // position unchanged.
                        preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);

                        progressBar.setVisibility(View.VISIBLE);
                        if (isWaste) {
                            if (type_action != 0) {
                                actionWithIdAction(latLng.latitude, latLng.longitude);
                            } else {
                                actionWithoutIdAction(latLng.latitude, latLng.longitude);

                            }
                        } else {
                            new GetPavs(MapActivity.this, latLng.latitude, latLng.longitude, new RequestListener() {
                                @Override
                                public void onRequestCompleted(ResponseObject data) {
                                    editor = preferences.edit();
                                    editor.putLong("last_latitude_1", Double.doubleToLongBits(latLng.latitude));
                                    editor.putLong("last_longitude_1", Double.doubleToLongBits(latLng.longitude));
                                    editor.putLong("latitude", Double.doubleToLongBits(latLng.latitude));
                                    editor.putLong("longitude", Double.doubleToLongBits(latLng.longitude));
                                    editor.apply();
                                    // startTask cancels the earlier task it started before adding
                                    // this search's markers.
                                    startTask();
                                }

                                @Override
                                public void onRequestFailed(ResponseObject data) {
                                    progressBar.setVisibility(View.GONE);
                                    Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                                }
                            });
                        }
                    }
                });

                // Marker taps go to handleMarkerClick, which consumes them.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return handleMarkerClick(marker);
                    }
                });
            }
        });
    }

    /**
     * Removes every tracked marker from the map; the entries stay in mVisibleMarkers until the
     * caller clears it, which each caller does right after.
     */
    private void configureMarkerVisibility() {
        for (Marker m : mVisibleMarkers.keySet()) {
            m.setVisible(false);
            m.remove();
        }
    }

    /**
     * Waste search with a known action type. It asks DatabaseMpm for the action id string matching
     * type_action and id_waste and sends it with the centre to GetPavsFromAction. On success a
     * fresh MapTask draws the pavs. If the database instance is null, no request is sent.
     */
    private void actionWithIdAction(double latitude, double longitude) {
        Log.e(TAG, "actionWithIdAction");
        Log.e(TAG, "idWaste = " + id_waste);
        DatabaseMpm mDatabaseMpm = DatabaseMpm.getInstance(getApplicationContext());
        if (mDatabaseMpm != null) {
            String action_ids = mDatabaseMpm.selectActionIds(type_action, id_waste);
            new GetPavsFromAction(MapActivity.this, latitude, longitude, action_ids, new RequestListener() {
                @Override
                public void onRequestCompleted(ResponseObject data) {

                    // The map is fetched again through the fragment because this callback holds no
                    // map reference.
                    if (mMapFragment != null) {

                        mMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {

                                new MapTask(googleMap, getApplicationContext(), progressBar, mVisibleMarkers).execute();
                            }
                        });
                    }
                }

                @Override
                public void onRequestFailed(ResponseObject data) {
                    Log.e(TAG, "onRequestFailed 1");
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Waste search without an action type. It joins the action ids of every action linked to
     * id_waste with underscores; for example, two actions whose groups yield "3" and "7" give
     * "3_7". Unlike actionWithIdAction, the request is sent even when the database is unavailable
     * or returns no actions, carrying whatever was joined.
     */
    private void actionWithoutIdAction(double latitude, double longitude) {
        Log.e(TAG, "actionWithoutIdAction");
        StringBuilder actionIds = new StringBuilder();
        DatabaseMpm mDatabaseMpm = DatabaseMpm.getInstance(getApplicationContext());
        if (mDatabaseMpm != null) {
            actionArrayList = new ArrayList<Action>();
            actionArrayList = mDatabaseMpm.selectActionsFromWaste(id_waste);
            if (actionArrayList != null) {
                for (int i = 0; i < actionArrayList.size(); i++) {
                    // The separator goes before every element except the first, so there is no
                    // leading or trailing underscore.
                    if (i != 0) actionIds.append("_");
                    // Each action's id group is queried together with id_waste.
                    actionIds.append(mDatabaseMpm.selectActionIds(actionArrayList.get(i).getIdGroup(), id_waste));
                }

            }
        }
        new GetPavsFromAction(MapActivity.this, latitude, longitude, actionIds.toString(), new RequestListener() {
            @Override
            public void onRequestCompleted(ResponseObject data) {

                if (mMapFragment != null) {
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {

                            new MapTask(googleMap, getApplicationContext(), progressBar, mVisibleMarkers).execute();
                        }
                    });
                }
            }

            @Override
            public void onRequestFailed(ResponseObject data) {
                Log.e(TAG, "onRequestFailed 2");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs when device location settings are satisfied, and installs a location listener for the
     * first fix. On that fix it picks the centre in this order: the saved position, then the fix,
     * then the default, each used only when both coordinates are non-zero. It saves the centre,
     * brings the camera to MAX_ZOOM and starts the search for the current mode.
     */
    private void setGoogleMapGpsActivated(final GoogleMap mMap) {

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(final Location location) {
                preferences = PreferenceManager.getDefaultSharedPreferences(MapActivity.this);
                editor = preferences.edit();

                // Both saved coordinates must be non-zero; for example, a saved latitude of 0.0
                // with any longitude falls through to the live fix.
                if (last_lat != 0 && last_long != 0) {
                    editor.putLong("last_latitude_1", Double.doubleToLongBits(last_lat));
                    editor.putLong("last_longitude_1", Double.doubleToLongBits(last_long));
                    editor.putLong("latitude", Double.doubleToLongBits(last_lat));
                    editor.putLong("longitude", Double.doubleToLongBits(last_long));
                    editor.apply();
                    // moveCamera jumps straight to the saved position, while the other two
                    // branches animate.
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(last_lat, last_long), MAX_ZOOM);
                    // cameraUpdate is a field read when the map callback runs, so it is assigned
                    // just before each getMapAsync.
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            googleMap.moveCamera(cameraUpdate);
                            if (isWaste) {
                                if (type_action != 0) {
                                    actionWithIdAction(last_lat, last_long);
                                } else {
                                    actionWithoutIdAction(last_lat, last_long);
                                }
                            } else {
                                new GetPavs(MapActivity.this, last_lat, last_long, new RequestListener() {
                                    @Override
                                    public void onRequestCompleted(ResponseObject data) {
                                        startTask();
                                    }

                                    @Override
                                    public void onRequestFailed(ResponseObject data) {
                                        progressBar.setVisibility(View.GONE);
                                        Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                                    }
                                });
                            }
                        }
                    });
                } else if ((location.getLongitude() != 0) && (location.getLatitude() != 0)) {
                    // A fix is used only when both its coordinates are non-zero. It is then saved
                    // under both the current-position keys and the _1 last-position keys.
                    editor.putLong("latitude", Double.doubleToLongBits(location.getLatitude()));
                    editor.putLong("longitude", Double.doubleToLongBits(location.getLongitude()));
                    editor.putLong("last_latitude_1", Double.doubleToLongBits(location.getLatitude()));
                    editor.putLong("last_longitude_1", Double.doubleToLongBits(location.getLongitude()));
                    editor.apply();
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAX_ZOOM);
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            googleMap.animateCamera(cameraUpdate);
                            if (isWaste) {
                                if (type_action != 0) {
                                    actionWithIdAction(location.getLatitude(), location.getLongitude());
                                } else {
                                    actionWithoutIdAction(location.getLatitude(), location.getLongitude());
                                }
                            } else {
                                new GetPavs(MapActivity.this, location.getLatitude(), location.getLongitude(), new RequestListener() {
                                    @Override
                                    public void onRequestCompleted(ResponseObject data) {
                                        startTask();
                                    }

                                    @Override
                                    public void onRequestFailed(ResponseObject data) {
                                        progressBar.setVisibility(View.GONE);
                                        Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // No saved position and no usable fix: fall back to the default centre. In
                    // this branch the preferences are written inside the map callback, after the
                    // camera starts moving.
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LAT, DEFAULT_LON), MAX_ZOOM);

                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            googleMap.animateCamera(cameraUpdate);

                            editor.putLong("latitude", Double.doubleToLongBits(DEFAULT_LAT));
                            editor.putLong("longitude", Double.doubleToLongBits(DEFAULT_LON));
                            editor.putLong("last_latitude_1", Double.doubleToLongBits(DEFAULT_LAT));
                            editor.putLong("last_longitude_1", Double.doubleToLongBits(DEFAULT_LON));
                            editor.apply();
                            if (isWaste) {
                                if (type_action != 0) {
                                    actionWithIdAction(DEFAULT_LAT, DEFAULT_LON);
                                } else {
                                    actionWithoutIdAction(DEFAULT_LAT, DEFAULT_LON);
                                }
                            } else {
                                new GetPavs(MapActivity.this, DEFAULT_LAT, DEFAULT_LON, new RequestListener() {
                                    @Override
                                    public void onRequestCompleted(ResponseObject data) {
                                        startTask();
                                    }

                                    @Override
                                    public void onRequestFailed(ResponseObject data) {
                                        progressBar.setVisibility(View.GONE);
                                        Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                                    }
                                });
                            }
                        }
                    });
                }
                // Clears the listener after the first callback, so centring and searching happen
                // once and later location changes do not move the camera.
                mMap.setOnMyLocationChangeListener(null);
            }
        });
    }

    /**
     * Runs when location settings stay off. It makes the same choice as setGoogleMapGpsActivated
     * without a live fix: the saved position if both coordinates are non-zero, otherwise the
     * default. It then saves that centre and starts the search for the current mode. It acts
     * directly on the map it is given, without getMapAsync.
     */
    private void setGoogleMapGpsNotActivated(GoogleMap mMap) {

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();


        if (last_lat != 0 && last_long != 0) {
            Log.i(TAG, "save lat and long ;)");
            Log.i(TAG, "lat = " + last_lat);
            Log.i(TAG, "long = " + last_long);
            editor.putLong("last_latitude_1", Double.doubleToLongBits(last_lat));
            editor.putLong("last_longitude_1", Double.doubleToLongBits(last_long));
            editor.putLong("latitude", Double.doubleToLongBits(last_lat));
            editor.putLong("longitude", Double.doubleToLongBits(last_long));
            editor.apply();
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(last_lat, last_long), MAX_ZOOM);

            mMap.moveCamera(cameraUpdate);
            if (isWaste) {
                if (type_action != 0) {
                    actionWithIdAction(last_lat, last_long);
                } else {
                    actionWithoutIdAction(last_lat, last_long);
                }
            } else {
                new GetPavs(MapActivity.this, last_lat, last_long, new RequestListener() {
                    @Override
                    public void onRequestCompleted(ResponseObject data) {
                        startTask();
                    }

                    @Override
                    public void onRequestFailed(ResponseObject data) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                    }
                });
            }
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LAT, DEFAULT_LON), MAX_ZOOM);
            mMap.animateCamera(cameraUpdate);
            editor.putLong("latitude", Double.doubleToLongBits(DEFAULT_LAT));
            editor.putLong("longitude", Double.doubleToLongBits(DEFAULT_LON));
            editor.putLong("last_latitude_1", Double.doubleToLongBits(DEFAULT_LAT));
            editor.putLong("last_longitude_1", Double.doubleToLongBits(DEFAULT_LON));
            editor.apply();
            if (isWaste) {
                if (type_action != 0) {
                    actionWithIdAction(DEFAULT_LAT, DEFAULT_LON);
                } else {
                    actionWithoutIdAction(DEFAULT_LAT, DEFAULT_LON);
                }
            } else {
                new GetPavs(MapActivity.this, DEFAULT_LAT, DEFAULT_LON, new RequestListener() {
                    @Override
                    public void onRequestCompleted(ResponseObject data) {
                        startTask();
                    }

                    @Override
                    public void onRequestFailed(ResponseObject data) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "RequestFailed : " + data.exception.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Cancels the tracked MapTask, then starts and tracks a new one once the map is available.
     * After cancel(true), publishProgress no longer reaches onProgressUpdate and onPostExecute
     * does not run for the old task. Markers it already added stay on the map.
     */
    private void startTask() {
        if (mMapTask != null) {
            mMapTask.cancel(true);
        }

        if (mMapFragment != null) {
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    mMapTask = new MapTask(googleMap, getApplicationContext(), progressBar, mVisibleMarkers).execute();
                }
            });
        }
    }


    /**
     * Returning true consumes the tap, so the map's default marker behaviour, such as the info
     * window and camera centring, does not happen.
     */
    private boolean handleMarkerClick(Marker marker) {
        onPavSelected(mVisibleMarkers.get(marker));
        return true;
    }

    /**
     * Opens PavDetailsActivity for the pav's id with request code 5. A null pav, for example from
     * a marker missing in mVisibleMarkers, is ignored.
     */
    public void onPavSelected(Pavs mPav) {
        if (mPav != null) {
            Analytics.sendEvent(MapActivity.this, "Basic-event", "clic",
                    String.format("pav-carte-%s-%s", "" + mPav.getType(), mPav.getId()));

            Intent intent = new Intent(MapActivity.this, PavDetailsActivity.class);
            Log.d("DEBUG", "idpav " + mPav.getId() + " name " + mPav.getName());
            intent.putExtra("id_pav", mPav.getId());
            startActivityForResult(intent, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        // 1000 is the request code passed to startResolutionForResult in configureMap. The
        // providers are checked instead of the result code, so the branch follows the device's
        // actual state.
        if (requestCode == 1000) {
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        setGoogleMapGpsActivated(googleMap);
                    } else {
                        setGoogleMapGpsNotActivated(googleMap);
                    }
                }
            });
        }

        Log.i(TAG, "requestCode = " + requestCode);
        Log.i(TAG, "result = " + result);
    }

    /**
     * Cancels the settings dialog so it is not left showing over a paused activity; the next
     * settings check creates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendPage(MapActivity.this, "gdt-carte");
    }

    /**
     * Pairs with the connect call in onCreate.
     */
    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Both outcomes call configureMap. It checks permissions itself and, when they are missing,
     * sets up the map without the location layer or an initial search.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                configureMap();
            } else {
                configureMap();
            }
        }
    }

    /**
     * Loads pavs on a background thread and adds their markers on the UI thread one at a time
     * through publishProgress, writing each into the activity's shared mVisibleMarkers. When it
     * finishes, it hides the progress bar and fits the camera to the markers it added. Being
     * static, it keeps no implicit reference to the activity.
     */
    public static class MapTask extends AsyncTask<Void, Object, Void> {
        private GoogleMap mMap;
        DatabaseMpm databaseMpm;
        /**
         * Held weakly; once cleared, the visibility changes in onPreExecute and onPostExecute are
         * skipped.
         */
        WeakReference<View> progressBar;
        Resources mResources;
        String packageName;
        /**
         * Pavs read by generateMarkers; coordinateForMarker may shift their coordinates in place.
         */
        ArrayList<Pavs> mMarkers = new ArrayList<>();
        /**
         * Only this task's markers, which setProperZoomLevel fits the camera to.
         */
        ArrayList<Marker> mListMarkers = new ArrayList<>();
        HashMap<Marker, Pavs> mVisibleMarkers;

        /**
         * Keeps the database instance, resources and package name taken from the context, not the
         * context itself.
         */
        private MapTask(GoogleMap map, Context context, View progressBar, HashMap<Marker, Pavs> hashMap) {
            mMap = map;
            databaseMpm = DatabaseMpm.getInstance(context);
            this.progressBar = new WeakReference<>(progressBar);
            mResources = context.getResources();
            packageName = context.getPackageName();
            mVisibleMarkers = hashMap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; marker creation is handed to onProgressUpdate because
            // GoogleMap must be used from the UI thread.
            generateMarkers(databaseMpm);
            return null;
        }

        @Override
        protected void onPreExecute() {
            View v = progressBar.get();
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Not called for a cancelled task, so in that case neither the progress bar is hidden nor
         * the camera zoomed here.
         */
        @Override
        protected void onPostExecute(Void result) {
            View v = progressBar.get();
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            setProperZoomLevel();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            try {
                // values holds two items in order, MarkerOptions then its Pavs, as published by
                // generateMarkers; any failure skips only that marker.
                MarkerOptions m = (MarkerOptions) values[0];
                Pavs p = (Pavs) values[1];
                Marker marker = mMap.addMarker(m);
                mVisibleMarkers.put(marker, p);
                mListMarkers.add(marker);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // move camera to proper zoom level to display nearby markers
        void setProperZoomLevel() {
            try {
                if (mListMarkers != null && mListMarkers.size() > 0) {
                    LatLngBounds.Builder bc = new LatLngBounds.Builder();
                    for (Marker marker : mListMarkers) {
                        bc.include(marker.getPosition());
                    }
                    LatLngBounds boundsOfAllMarkers = bc.build();
                    // Bounds are widened by 0.01 degree on each side; for example, markers
                    // spanning latitudes 43.20 to 43.30 give 43.19 to 43.31.
                    double latitudeNE = boundsOfAllMarkers.northeast.latitude + 0.01;
                    double longitudeNE = boundsOfAllMarkers.northeast.longitude + 0.01;
                    double latitudeSW = boundsOfAllMarkers.southwest.latitude - 0.01;
                    double longitudeSW = boundsOfAllMarkers.southwest.longitude - 0.01;

                    // If the padded southwest lies above the padded northeast, padding is dropped
                    // on the southwest side, and if that is still so, on the northeast side too.
                    if (latitudeSW > latitudeNE) {
                        latitudeSW = boundsOfAllMarkers.southwest.latitude;

                        if (latitudeSW > latitudeNE)
                            latitudeNE = boundsOfAllMarkers.northeast.latitude;
                    }

                    // Longitude can have southwest above northeast when bounds cross the 180°
                    // meridian. For example, 179.995 to -179.995 pads to 179.985 > -179.985. The
                    // southwest reverts to 179.995, which is still greater, so the northeast
                    // reverts to -179.995, leaving the unpadded bounds.
                    if (longitudeSW > longitudeNE) {
                        longitudeSW = boundsOfAllMarkers.southwest.longitude;

                        if (longitudeSW > longitudeNE)
                            longitudeNE = boundsOfAllMarkers.northeast.longitude;
                    }

                    // 10 is the padding in pixels between the bounds and the map edge.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                            new LatLng(latitudeSW, longitudeSW),
                            new LatLng(latitudeNE, longitudeNE)), 10);
                    mMap.animateCamera(cu);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Reads every pav via selectPavs, separates exact duplicates, then publishes one
         * MarkerOptions/Pavs pair per pav. A null database or result publishes nothing. An
         * exception stops publishing at that point, and markers already added stay.
         */
        private void generateMarkers(DatabaseMpm databaseMpm) {
            int identifier = 0;
            if (databaseMpm != null) {
                try {
                    mMarkers = databaseMpm.selectPavs();
                    if (mMarkers != null) {
                        coordinateForMarker();
                        for (int i = 0; i < mMarkers.size(); i++) {
                            // The icon name comes from the pav's action id; for example, action id
                            // 4 gives "pav4_30".
                            String action_drawable = "pav" + mMarkers.get(i).getIdAction() + "_30";
                            identifier = mResources.getIdentifier(action_drawable,
                                    "drawable", packageName);
                            // getIdentifier returns 0 for an unknown name, so a pav whose action
                            // has no drawable gets the pav1_30 icon.
                            if (identifier == 0) {
                                identifier = mResources.getIdentifier("pav1_30",
                                        "drawable", packageName);
                            }
                            LatLng position = new LatLng(mMarkers.get(i).getLat(), mMarkers.get(i).getLng());
                            publishProgress(new MarkerOptions().position(position)
                                    .visible(true)
                                    .icon(BitmapDescriptorFactory.fromResource(identifier)), mMarkers.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shifts each pav after the first that shares exact coordinates with a pav of another id
         * by i × COORDINATE_OFFSET on both axes. Checks use the already shifted values: twins at
         * indices 2 and 5 move index 2 by about 0.00004, after which index 5 no longer matches and
         * stays put. Index 0 is never moved.
         */
        private void coordinateForMarker() {
            for (int i = 0; i < mMarkers.size(); i++) {
                if (mapAlreadyHasMarkerForLocation(new LatLng(mMarkers.get(i).getLat(), mMarkers.get(i).getLng()), mMarkers.get(i).getId()) && i != 0) {
                    mMarkers.get(i).setLat(mMarkers.get(i).getLat() + (i * COORDINATE_OFFSET));
                    mMarkers.get(i).setLng(mMarkers.get(i).getLng() + (i * COORDINATE_OFFSET));
                }
            }
        }

        /**
         * Uses exact double equality and skips entries with the same id, so two records sharing
         * one id at one spot do not count as overlapping.
         */
        private boolean mapAlreadyHasMarkerForLocation(LatLng latLng, String idItem) {
            if (mMarkers != null) {
                for (Pavs temp : mMarkers) {
                    if (temp.getLat() == latLng.latitude && temp.getLng() == latLng.longitude && !idItem.equals(temp.getId()))
                        return true;
                }
            }
            return false;
        }
    }


    /**
     * Wraps the base context so Calligraphy can apply its fonts to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
