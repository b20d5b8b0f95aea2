/*
 * Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap), not served in its
 * pre-AndroidX shape. There are no map tiles here: the map keeps the markers, lines and camera it
 * is given and lists them as plain text in its fragment's view. The listeners are kept; nothing
 * here produces taps or location changes.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private TextView view;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    /** The view that shows this map (set by SupportMapFragment). */
    void setView(TextView view) {
        this.view = view;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder(camera == null ? "Camera not set" : camera.toString());
        for (Marker marker : markers) {
            text.append('\n').append(marker);
        }
        for (Polyline polyline : polylines) {
            text.append('\n').append(polyline);
        }
        view.setText(text);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(added[0]);
                show();
            }
        });
        markers.add(added[0]);
        show();
        return added[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        show();
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }
}
