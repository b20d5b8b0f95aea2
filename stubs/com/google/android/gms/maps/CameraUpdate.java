/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not served in its pre-AndroidX shape: a
 * move of the camera to a point and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "Camera " + target + " zoom " + zoom;
    }
}
