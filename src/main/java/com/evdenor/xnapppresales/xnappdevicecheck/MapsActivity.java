package com.evdenor.xnapppresales.xnappdevicecheck;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import app.util.AppLogger;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.evdenor.xnappsales.ulca.R;

/**
 * An activity that displays a map showing the place at the device's current location.
 */
public class MapsActivity extends FragmentActivity implements
        OnMapReadyCallback  {

    public GoogleMap map;
    public Location lastLocation = null;

    public String provider;
    public LocationManager locationManager;
    public Criteria criteria;

    /**
     * Starts true and is only ever cleared. Any failure to get a location or build the map leaves
     * it false in the result sent back on Back.
     */
    public boolean mapLoaded=true;

    public FusedLocationProviderClient fusedLocationClient;

    private LocationCallback locationCallback;


    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Any exception, such as a null location against an existing fix, yields false.
        boolean isBetterLocation = false;
        try {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                isBetterLocation = true;
            } else {
                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                // 1000 * 60 * 2 = 120000 ms. Fixes more than two minutes apart in either direction
                // are decided by age alone.
                boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
                boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
                boolean isNewer = timeDelta > 0;

                // If it's been more than two minutes since the current location, use the new location
                if (isSignificantlyNewer) {
                    isBetterLocation = true;
                    // If the new location is more than two minutes older, it must be worse
                } else if (isSignificantlyOlder) {
                    isBetterLocation = false;
                } else { // If the new location is between two minutes older and newer
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    // Accuracy is the reported radius in meters, truncated to int. A positive
                    // delta means the new fix is less precise: 50 m against 20 m gives 30.
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    // A fix up to 200 m worse is still accepted, but only if it is newer and from
                    // the same provider.
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = isSameProvider(location.getProvider(),
                            currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        isBetterLocation = true;
                    } else if (isNewer && !isLessAccurate) {
                        isBetterLocation = true;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        isBetterLocation = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("isBetterLocation", e, MapsActivity.class.getSimpleName());
        }
        return isBetterLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    public final boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null against a non-null does not.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public final void setCurrentLocation() {
        try {
            // Add a marker at the current location and move the camera
            if (lastLocation == null) {
                // Falls back to the chosen provider's cached fix only when no callback has
                // supplied one yet.
                lastLocation = locationManager.getLastKnownLocation(provider);
            }
            if (lastLocation != null) {
                // Every call replaces the marker and zooms to level 12. map must already be set by
                // onMapReady, or the exception is only logged.
                map.clear();
                map.addMarker(new MarkerOptions().position(
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).title("Current Location"));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));
            } else {
                  Toast.makeText(this, getResources().getString(R.string.MsgTest_Toast_LocationAlert),  Toast.LENGTH_SHORT).show();
                // With no fix from any source, the caller is told through MAP_LOADED that the map
                // did not load.
                mapLoaded=false;
            }
        } catch (Exception e) {
            AppLogger.logException("setCurrentLocation", e, MapsActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_maps);
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady runs later on the main thread, and map stays null until then.
            mapFragment.getMapAsync(this);



            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Get the location manager
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Define the criteria used to select the location provider
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // With enabledOnly true this returns null when no provider is enabled.
            // requestLocationUpdates then throws, and the catch clears mapLoaded.
            provider = locationManager.getBestProvider(criteria, true);

            // Delivers updates as often as the provider sends them (0 ms), but only after a move
            // of at least 20 m.
            locationManager.requestLocationUpdates(provider,0, 20, locationListener);

            lastLocation = locationManager.getLastKnownLocation(provider);

        } catch (Exception e) {
            mapLoaded=false;
            AppLogger.logException("onCreate", e, MapsActivity.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Intent intent = new Intent();
                // The caller reads MAP_LOADED from the result. The result must be set before
                // finish() to be delivered.
                intent.putExtra("MAP_LOADED", mapLoaded);
                System.out.println("map passed:"+mapLoaded);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                AppLogger.logException("onKeyDown", e, MapsActivity.class.getSimpleName());
            }
        }

        // Back still reaches the default handling after finish(); other keys go straight to it.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            if (locationCallback != null && fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, MapsActivity.class.getSimpleName());
        }
        super.onDestroy();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            map.getUiSettings().setMyLocationButtonEnabled(false);

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Fused updates arrive every 30 s (1000 * 30 ms) at high accuracy.
            locationRequest.setInterval(1000 * 30);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    try {
                        // Batched results are applied in order, so the last location in the batch
                        // becomes lastLocation.
                        for (Location location : locationResult.getLocations()) {
                            if (location != null) {
                                lastLocation = location;
                                AppLogger.writeTaggedLog("locationCallback : location changed " + lastLocation.getLatitude(), getClass().getSimpleName(), Log.VERBOSE, "NAV");
                                setCurrentLocation();
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("locationCallback:onLocationResult", ex, getClass().getSimpleName());
                    }
                }
            };

            fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    try {
                        if (task.isSuccessful()) {
                            // A successful task may still yield null when no fix is cached.
                            // setCurrentLocation then falls back to LocationManager.
                            lastLocation = (Location) task.getResult();
                            setCurrentLocation();
                            if (lastLocation != null) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("addOnCompleteListener:onComplete", e, getClass().getSimpleName());
                    }
                }
            });

            if (map != null) {
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        try {
                            // Only latitude and longitude are copied, so time and accuracy stay
                            // zero. The next fix checked by isBetterLocation then counts as
                            // significantly newer.
                            Location newLocation = new Location("");
                            newLocation.setLatitude(location.getLatitude());
                            newLocation.setLongitude(location.getLongitude());
                            lastLocation = newLocation;
                            AppLogger.writeTaggedLog("OnMyLocationChangeListener : location changed " + lastLocation.getLatitude(), getClass().getSimpleName(), Log.VERBOSE, "NAV");
                            setCurrentLocation();
                        } catch (Exception e) {
                            AppLogger.logException("setOnMyLocationChangeListener:onMyLocationChange", e, getClass().getSimpleName());
                        }
                    }
                });
            }
            // Callbacks are delivered on the main looper, where map calls must be made.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

        } catch (Exception e) {
            mapLoaded=false;
            AppLogger.logException("onMapReady", e, MapsActivity.class.getSimpleName());
        }
    }

    public LocationListener locationListener = new LocationListener() {
        // Called when the device location changes
        public void onLocationChanged(Location location) {
            try {
                // Unlike the fused and map callbacks, this listener filters fixes through
                // isBetterLocation before replacing lastLocation.
                if (isBetterLocation(location, lastLocation)) {
                    lastLocation = location;
                    if (map != null) {
                        // Move the camera to the new location
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
                        setCurrentLocation();
                    }
                }
            } catch (Exception e) {
                mapLoaded=false;
                AppLogger.logException("onLocationChanged", e, getClass().getSimpleName());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                // Disabling any provider clears mapLoaded for the result.
                Toast.makeText(MapsActivity.this, "GPS/network Turned off", Toast.LENGTH_SHORT).show();
                mapLoaded=false;
            } catch (Exception e) {
                AppLogger.logException("onProviderDisabled", e, getClass().getSimpleName());
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                // getBestProvider may return null. That throws at equals, and the exception is
                // only logged.
                String newProvider = locationManager.getBestProvider(criteria, true);
                // Check if the new provider is different than the current one, in that case
                // requests location updates to the new provider
                if (!newProvider.equals(MapsActivity.this.provider)) {
                    MapsActivity.this.provider = newProvider;
                    // Re-registers with a 30000 ms (30 s) minimum interval, unlike the 0 ms used
                    // in onCreate.
                    locationManager.requestLocationUpdates(MapsActivity.this.provider, 30000, 20, locationListener);
                }
            } catch (Exception e) {
                AppLogger.logException("onProviderEnabled", e, getClass().getSimpleName());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
}
