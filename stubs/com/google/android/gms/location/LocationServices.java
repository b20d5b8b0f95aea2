/*
 * Stand-in for Play services' location entry point (com.google.android.gms.location.LocationServices,
 * play-services-location). Google Play services is a program on the device and can't run here, so the
 * fused location client it gives is the plain stand-in next to this file. Only the members the app calls;
 * build/android-res.sh leaves the served AAR's class out so that this one is used.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
