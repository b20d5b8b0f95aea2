/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not served in its pre-AndroidX shape:
 * told when the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
