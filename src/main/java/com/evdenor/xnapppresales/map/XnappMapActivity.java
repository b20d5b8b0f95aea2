/*
 * Shows a map of the device's position and, for mode 1, first loads beat customers, then draws
 * store markers and visit routes and returns a chosen outlet to the caller. Position comes from
 * three sources: a platform LocationManager listener filtered by isBetterLocation, the fused
 * client's last-location task and periodic callback, and the map's my-location listener. Each
 * source that accepts a fix writes the shared currentLocation field and calls showCurrentLocation.
 * onCreate starts the platform listener. onMapReady runs only after getMapAsync completes, and
 * there it stores map, wires the fused callbacks and draws markers. An outlet-selected broadcast
 * stores the outlet id on the application object, sets RESULT_OK and finishes.
 */
package com.evdenor.xnapppresales.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.widget.Toast;

import app.data.DbCommon;
import app.data.VisitSession;
import app.model.CustomerDetails;
import app.util.AppUtils;
import app.util.FileLogger;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class XnappMapActivity extends FragmentActivity implements OnMapReadyCallback {

	public GoogleMap map;
	/**
	 * Intent extra key read into mode in onCreate; a missing extra gives 0.
	 */
	public static String MAP_ACTIVITY_EXTRA = "MAP_ACTIVITY";
	/**
	 * A value of 1 makes onCreate call loadCustomers; the value is also passed to
	 * StoreDataOverlay.
	 */
	public int mode;
	public SupportMapFragment mapFragment;
	public LocationManager locationManager;
	public String provider;
	/**
	 * Static, so the list outlives this activity instance; each loadCustomers call replaces it
	 * with a new list.
	 */
	public static ArrayList<CustomerDetails> customers;
	public Criteria criteria;
	/**
	 * The latest accepted fix, written by every location callback and read by isBetterLocation and
	 * showCurrentLocation; null until the first fix arrives.
	 */
	public Location currentLocation = null;
	public FusedLocationProviderClient fusedLocationClient;
	public LocationCallback mLocationCallback;
	/**
	 * The one user-position marker; showCurrentLocation removes it before adding a replacement, so
	 * at most one is on the map.
	 */
	public Marker currentMarker;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.setLanguage(this);

	}

	/**
	 * Registered with the platform LocationManager in onCreate and onResume and removed in
	 * onPause.
	 */
	public LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			try {
				// A fix that isBetterLocation rejects is dropped without moving the camera or the
				// marker.
				if(isBetterLocation(location,currentLocation)){
					FileLogger.writeTaggedLog("locationListener : location changed " + location.getLatitude(), getClass().getSimpleName(),2,"NAV");
					// Runs before currentLocation is assigned, so if map is still null because
					// onMapReady has not run, the throw is logged and the fix is not stored.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
					currentLocation = location;
					showCurrentLocation();
				}
			} catch (Exception ex) {

				FileLogger.logException("onLocationChanged", ex, this.getClass().getSimpleName());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			try {

				Toast.makeText(XnappMapActivity.this, "GPS/network Turned off", Toast.LENGTH_SHORT).show();

			} catch (Exception ex) {

				FileLogger.logException("onProviderDisabled", ex, this.getClass().getSimpleName());
			}

		}

		@Override
		public void onProviderEnabled(String provider) {

			try {
                // Re-queries the best enabled provider and re-registers only when it differs from
                // the current one. The new registration uses a 30000 ms minimum interval and a 20
                // m minimum distance.
                String onEnabledProvider = locationManager.getBestProvider(criteria, true);
                if(!onEnabledProvider.equals(XnappMapActivity.this.provider)){
                    XnappMapActivity.this.provider = onEnabledProvider;
                    locationManager.requestLocationUpdates(XnappMapActivity.this.provider, 30000, 20, locationListener);
                    showProvider(XnappMapActivity.this.provider);
                }

			} catch (Exception ex) {

				FileLogger.logException("onProviderEnabled", ex, this.getClass().getSimpleName());
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};


	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.mapviewlayout);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mymap);
			// onMapReady is called later, so map stays null for the rest of onCreate.
			mapFragment.getMapAsync(this);

			mode = getIntent().getIntExtra(MAP_ACTIVITY_EXTRA, 0);

			if (mode == 1)
				loadCustomers();

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// Passing true limits the choice to enabled providers. With none enabled the result is
			// null, and the next call then throws, skipping the remaining steps through the catch.
			provider = locationManager.getBestProvider(criteria, true);
            showProvider(provider);
			// Zero minimum time with 20 m minimum distance: updates come as often as the provider
			// delivers them, but only after the device moves 20 m.
			locationManager.requestLocationUpdates(provider, 0, 20, locationListener);
			// Only senders holding the named permission can deliver this broadcast; it is
			// unregistered in onDestroy.
			registerReceiver(outletReceiver,new IntentFilter("com.evdenor.xnapppresales.OUTLET_SELECTED_IN_MAP"),"com.evdenor.xnappsales.BROADCAST_PERMISSION", null); // add outlet selection

		} catch (Exception ex) {

			FileLogger.logException("onCreate", ex, XnappMapActivity.class.getSimpleName());
		}
	}


	/**
	 * Reverse-geocodes one result and joins all its address lines, each followed by a newline; for
	 * lines "A" and "B" it returns "A\nB\n". Returns "" when there is no result or the lookup
	 * fails.
	 */
	public String getAddress(Location fromLocation){

		String address = "";
		try{
			Geocoder geocoder;

			geocoder = new Geocoder(XnappMapActivity.this, Locale.getDefault());
			List<Address> addresses = null;

			try {
				addresses = geocoder.getFromLocation(fromLocation.getLatitude(), fromLocation.getLongitude(), 1);
				if(addresses.size()>0){
					// Uses <= because getMaxAddressLineIndex is the index of the last line, not a
					// count; it is -1 when there are no lines, so the loop is skipped.
					for(int i=0;i<=addresses.get(0).getMaxAddressLineIndex();i++){
						address+=addresses.get(0).getAddressLine(i)+"\n";
					}
				}

			} catch (IOException e) {
				FileLogger.logException("getAddress", e, this.getClass().getSimpleName());		
			}

		}
		catch (Exception e) {
			FileLogger.logException("getAddress", e, XnappMapActivity.class.getSimpleName());		
		}
		return address;
	}


	/**
	 * Accepts any fix when there is no current one. A fix more than 120000 ms newer always wins,
	 * and one more than 120000 ms older always loses. Otherwise a fix wins if it is more accurate,
	 * newer and not less accurate, or newer from the same provider and at most 200 m less
	 * accurate. Example: 30 s newer, accuracy 50 against 40, same provider gives a delta of 10, so
	 * the third branch returns true. Exceptions return false.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {

		if (currentBestLocation == null) {

			return true;
		}
		try{
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 120000;
			boolean isSignificantlyOlder = timeDelta < -120000;

			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {

				return true;

			} else if (isSignificantlyOlder) {

				return false;
			}
			// The int cast truncates toward zero, so a 0.5 m difference becomes 0 and counts as
			// neither more nor less accurate.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			boolean isFromSameProvider = areProvidersEqual(location.getProvider(), currentBestLocation.getProvider());

			if (isMoreAccurate) {

				return true;
			} else if (isNewer && !isLessAccurate) {

				return true;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {

				return true;
			}
		}
		catch (Exception ex) {
			FileLogger.logException("isBetterLocation", ex, XnappMapActivity.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Equality that tolerates null; two null providers count as equal.
	 */
	public final boolean areProvidersEqual(String provider1, String provider2) {

		if (provider1 == null) {

			return provider2 == null;
		}
		return provider1.equals(provider2);
	}


	/**
	 * The toast text is built from the provider field; both callers pass that same field.
	 */
	public void showProvider(String providerName){

		try{
			Toast.makeText(this, "Using "+provider+" for location", Toast.LENGTH_SHORT).show();		
		}
		catch (Exception ex) {
			FileLogger.logException("showProvider", ex, XnappMapActivity.class.getSimpleName());	
		}

	}

	/**
	 * Builds one CustomerDetails per cursor row. Coordinates are stored as strings through
	 * Double.toString, and SQL NULL coordinates read as 0.0. If an exception is thrown mid-loop,
	 * the list keeps only the rows read so far.
	 */
	public final void loadCustomers(){

		customers = new ArrayList<CustomerDetails>();
		customers.clear();		
		try{
			Cursor rs = DbCommon.getBeatLocationDetails(this);
			if(rs!=null){

				if(rs.moveToFirst()){

					do{

						CustomerDetails customerDetails=new CustomerDetails();

						customerDetails.setCustomerName(rs.getString(rs.getColumnIndex("CustomerName")));
						customerDetails.setCustomerNameA(rs.getString(rs.getColumnIndex("CustomerNameA")));
						customerDetails.setAddress1(rs.getString(rs.getColumnIndex("Address1")));
						customerDetails.setAddress2(rs.getString(rs.getColumnIndex("Address2")));
						customerDetails.setAddress3(rs.getString(rs.getColumnIndex("Address3")));
						customerDetails.setCity(rs.getString(rs.getColumnIndex("City")));
						customerDetails.setState(rs.getString(rs.getColumnIndex("State")));
						customerDetails.setZip(rs.getString(rs.getColumnIndex("Zip")));
						customerDetails.setGeoCodeX(Double.toString(rs.getDouble(rs.getColumnIndex("GeoCodeX"))));
						customerDetails.setGeoCodeY(Double.toString(rs.getDouble(rs.getColumnIndex("GeoCodeY"))));
						customerDetails.setServiceStatus(rs.getInt(rs.getColumnIndex("ServiceStatus")));
						customers.add(customerDetails);
					}while(rs.moveToNext());

				}
				rs.close();
			}
		}
		catch (Exception ex) {
			FileLogger.logException("getAllCustomerDetails", ex, XnappMapActivity.class.getSimpleName());
		}
	}

	/**
	 * Does nothing while map is null; it is called from onMapReady after map is set.
	 */
	public final void addStoreMarkers() {
		try {

			if (map != null) {

				Drawable nullDrawable = getResources().getDrawable(R.drawable.map_user);
				Drawable overlayImage = getResources().getDrawable(R.drawable.map_store);

				final StoreDataOverlay overlay = new StoreDataOverlay(overlayImage, R.drawable.map_sales_visited, R.drawable.map_store_unserviced,
						R.drawable.map_nosales_visited, mode, this,R.drawable.map_sales_notvisited, R.drawable.map_nosales_notvisited);

				// Add all markers
				overlay.addAllMarkers(map);
                LatLng previousLatLng = null;
	            boolean firstTime = true;
				Cursor rs = VisitSession.getVisitDetails(this);
                // Markers tagged with an Integer send their index to the overlay; the user marker
                // has a null tag and opens a dialog with its title and snippet instead. Returning
                // true consumes the click, so the default info window and camera move do not
                // happen.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            if (marker.getTag() != null && !marker.getTag().toString().isEmpty()) {
                                int index = ((Integer) marker.getTag()).intValue();
                                overlay.onMarkerClick(index);
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(XnappMapActivity.this);
                                dialog.setTitle(marker.getTitle());
                                dialog.setMessage(marker.getSnippet());
                                dialog.show();
                            }
                        } catch (NumberFormatException e) {
                            FileLogger.logException("onMarkerClick", e, getClass().getSimpleName());
                        }
                        return true;
                    }
                });
				// index counts every row, including skipped ones, so it stays aligned with the
				// cursor position passed to addMarkerAt.
				if (rs != null && rs.getCount() > 0) {
					rs.moveToFirst();
					int index = 0;
					do {

						// GEOCODEX is read as longitude and GEOCODEY as latitude, matching the
						// (latitude, longitude) order LatLng expects.
						double eLongitude = rs.getDouble(rs.getColumnIndex("GEOCODEX"));
						double eLatitude = rs.getDouble(rs.getColumnIndex("GEOCODEY"));
						// A zero in either coordinate means no position, so that visit gets no
						// marker and no route segment.
						if (eLatitude != 0 && eLongitude != 0) {
							overlay.addMarkerAt(this.map, index);
                            // Connect consecutive visits with a route line
                            LatLng visitLatLng = new LatLng(eLatitude, eLongitude);
                            // The first plotted visit draws a zero-length segment to itself; each
                            // later one joins the previous plotted visit. Visits A, (0,0), B give
                            // A–A and A–B.
                            if (firstTime) {
                                previousLatLng = visitLatLng;
                                firstTime = false;
                            }
                            map.addPolyline(new PolylineOptions()
                                    .clickable(false).width(2).color(Color.BLUE).add(previousLatLng, visitLatLng));
                            previousLatLng = visitLatLng;
						}
						index++;
					} while (rs.moveToNext());
				}

				// Drawn after the store markers, so the user marker is added last.
				showCurrentLocation();
			}

		}
		catch (Exception e) {

			FileLogger.logException("getLocationDetails", e, XnappMapActivity.class.getSimpleName());
		}

	}

	/**
	 * Uses currentLocation, falling back to the provider's last known fix. The marker title is the
	 * fix time and the snippet is the address. Only Resources.NotFoundException is caught here;
	 * other exceptions reach the caller's catch.
	 */
	public final void showCurrentLocation() {

		Location lastKnownLocation;
		try {
            if (currentLocation != null){
                lastKnownLocation = currentLocation;
            }
            else{
                lastKnownLocation = locationManager.getLastKnownLocation(provider);
            }

			if (lastKnownLocation != null) {
				Drawable overlayImage = getResources().getDrawable(R.drawable.map_user);

				String address = getAddress(lastKnownLocation);
				if (lastKnownLocation.hasAccuracy())
					address += "Accuracy :" + lastKnownLocation.getAccuracy() + "m";
				Time time = new Time();
				time.set(lastKnownLocation.getTime());
				String timeDetails = time.format("%d/%m/%Y %H:%M:%S");
				BitmapDrawable overlayDrawable = (BitmapDrawable) (overlayImage);
				Bitmap icon = overlayDrawable.getBitmap();
				if(map!=null){
                    if(currentMarker!=null)
                        currentMarker.remove();
                    currentMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromBitmap(icon)).title(timeDetails).snippet(address));
                    // The null tag routes clicks on this marker to the dialog branch of the click
                    // listener.
                    currentMarker.setTag(null);
                    FileLogger.writeTaggedLog("setCurrentLocation : my Location set " +lastKnownLocation.getLatitude(), XnappMapActivity.this.getClass().getSimpleName(),2,"NAV");
                }
			}

		} catch (Resources.NotFoundException e) {
			FileLogger.logException("setCurrentLocation", e, XnappMapActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first back press finishes the activity; key repeats leave the switch
				// and return false, so the system handles them.
				if (event.getRepeatCount() == 0) {

					finish();
					return true;
				}
			}

		} catch (Exception e) {
			FileLogger.logException("onKeyDown", e, XnappMapActivity.class.getSimpleName());
		}
		return false;
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Stores map first because the callbacks and addStoreMarkers below read the field.
		try {
			map = googleMap;
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			LocationRequest mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(30*1000); // Update location every 30 seconds

			mLocationCallback = new LocationCallback() {
				@Override
				public void onLocationResult (LocationResult locationResult){
					if (locationResult == null) {
						return;
					}
					try{
						for (Location location : locationResult.getLocations()) {
							if (location != null) {
								currentLocation = location;
								FileLogger.writeTaggedLog("locationCallback : location changed " + currentLocation.getLatitude(), getClass().getSimpleName(),2,"NAV");
								showCurrentLocation();
							}
						}
					}
					catch(Exception e){
						FileLogger.logException("locationCallback:onLocationResult", e, getClass().getSimpleName());
					}
				}
			};


			// The task result can be null when no fix is cached; showCurrentLocation then falls
			// back to the platform provider, and the camera is not moved.
			fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
				@Override
				public void onComplete (Task task) {
					try {
						if (task.isSuccessful()) {
							currentLocation = (Location) task.getResult();
							showCurrentLocation();
							if(currentLocation!=null){
								map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),12));
							}
						}
					}catch(Exception e){
						FileLogger.logException("addOnCompleteListener:onComplete", e, getClass().getSimpleName());
					}
				}
			});


			if(map!=null){
				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location lastKnownLocation) {
						try{

							// Only latitude and longitude are copied, so the new Location has time
							// 0 and no accuracy; the marker title then shows time zero and no
							// accuracy text is added.
							Location location = new Location("");
							location.setLatitude(lastKnownLocation.getLatitude());
							location.setLongitude(lastKnownLocation.getLongitude());
							currentLocation = location;
							FileLogger.writeTaggedLog("OnMyLocationChangeListener : location changed " + currentLocation.getLatitude(), getClass().getSimpleName(),2,"NAV");
							showCurrentLocation();
						} catch (Exception ex) {
							FileLogger.logException("setOnMyLocationChangeListener:onMyLocationChange", ex, getClass().getSimpleName());
						}
					}
				});
			}
			addStoreMarkers();
			// Started after the markers are drawn; results arrive on the main looper, the same
			// thread as the map calls.
			fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
		}
		catch (Exception e){
			FileLogger.logException("onMapReady", e, XnappMapActivity.class.getSimpleName());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {

			// Stops only the platform listener; fused updates keep running until onDestroy.
			locationManager.removeUpdates(locationListener);

		} catch (Exception ex) {

			FileLogger.logException("onPause", ex, XnappMapActivity.class.getSimpleName());

		}

	}
	@Override
	public void onDestroy() {
		try {
			// mLocationCallback is still null if onMapReady never ran, so nothing is removed then.
			if (mLocationCallback != null) fusedLocationClient.removeLocationUpdates(mLocationCallback);
			// onCreate may have failed before registering it, e.g. with no location provider.
			unregisterReceiver(outletReceiver);
		} catch (Exception ex) {
			FileLogger.logException("onDestroy", ex, XnappMapActivity.class.getSimpleName());
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		try {
			super.onResume();
			AppUtils.setLanguage(this);

			// Re-picks the provider and re-registers the listener removed in onPause. Any
			// exception, including one from a null provider, shows the turned-off toast instead of
			// being logged.
			provider = locationManager.getBestProvider(criteria, true);
			locationManager.requestLocationUpdates(provider, 0, 20, locationListener);
            showProvider(provider);
			fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener() {
				@Override
				public void onComplete (Task task) {
					if (task.isSuccessful()) {
						currentLocation = (Location) task.getResult();
						showCurrentLocation();
					}
				}
			});

		} catch (Exception e) {

            Toast.makeText(this, "GPS/network Turned off", Toast.LENGTH_SHORT).show();
		}
	}

    public BroadcastReceiver outletReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is matched case-insensitively. The outlet id defaults to 0 when there
                // are no extras or no such key.
                if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.OUTLET_SELECTED_IN_MAP")) {
                    int outletId = 0;
                    if(intent.getExtras()!=null)
                        outletId = intent.getExtras().getInt("INTENT_DATA_OUTLET_ID",0);
                    ((XnappPreSalesMain)getApplicationContext()).retryCount = outletId;
                    XnappMapActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } 
            } catch (Exception e) {
                FileLogger.logException("receiver", e, this.getClass().getSimpleName());
            }
        }
    };
}
