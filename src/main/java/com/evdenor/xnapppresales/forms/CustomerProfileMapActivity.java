package com.evdenor.xnapppresales.forms;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import app.util.FileLogger;

import com.evdenor.xnapppresales.map.StoreDataOverlay;
import com.evdenor.xnappsales.ulca.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Full-screen map of the current customer, opened from the customer profile's map. The extras give
 * the point to centre on and the customer's service status, which picks the marker icon; the
 * marker itself is the session customer's (StoreDataOverlay's single-customer mode).
 */
public class CustomerProfileMapActivity extends FragmentActivity implements OnMapReadyCallback {

    public static final String EXTRA_LATITUDE = "com.evdenor.xnapppresales.EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.evdenor.xnapppresales.EXTRA_LONGITUDE";
    public static final String EXTRA_MARKER_TYPE = "com.evdenor.xnapppresales.EXTRA_MARKER_TYPE";
    public static final String EXTRA_SERVICE_STATUS = "com.evdenor.xnapppresales.EXTRA_SERVICE_STATUS";

    public double latitude;
    public double longitude;
    public int markerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
            longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
            // The overlay passes the marker type, the profile its service status; both pick the icon.
            markerType = getIntent().getIntExtra(EXTRA_MARKER_TYPE,
                    getIntent().getIntExtra(EXTRA_SERVICE_STATUS, 0));

            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(container.getId(), mapFragment).commit();
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            Drawable defaultMarker = getResources().getDrawable(R.drawable.map_store);
            StoreDataOverlay overlay = new StoreDataOverlay(defaultMarker,
                    R.drawable.map_sales_visited, R.drawable.map_store_unserviced, R.drawable.map_nosales_visited,
                    markerType, false, this, R.drawable.map_sales_notvisited,
                    R.drawable.map_nosales_notvisited);
            overlay.addAllMarkers(googleMap);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));
        } catch (Exception e) {
            FileLogger.logException("onMapReady", e, getClass().getSimpleName());
        }
    }
}
