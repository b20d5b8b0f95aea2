/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), not served in its pre-AndroidX
 * shape: a line drawn on the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by the map stand-in (GoogleMap.addPolyline). */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    @Override
    public String toString() {
        return "Line " + points + " width " + width + " colour #" + Integer.toHexString(color);
    }
}
