/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not served in its pre-AndroidX shape:
 * the map's controls.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
