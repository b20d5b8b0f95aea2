/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), not served in its pre-AndroidX
 * shape: the image of a marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
