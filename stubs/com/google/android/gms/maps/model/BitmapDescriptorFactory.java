/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), not served in its pre-AndroidX
 * shape: makes marker images.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
