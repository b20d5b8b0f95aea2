package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Takes a position fix for geocoding a customer or the start of the day: it listens to the GPS
 * and network providers from creation until stop(). getLatitude/getLongitude give the latest fix,
 * 0 while there is none (the callers poll them from a timer and treat 0 as no fix).
 */
public class GeocodeTask implements LocationListener {
    public Context context;
    public LocationManager locationManager;
    private volatile double latitude;
    private volatile double longitude;

    public GeocodeTask(Context context) {
        this.context = context;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (locationManager.getAllProviders().contains(provider)) {
                        locationManager.requestLocationUpdates(provider, 0, 0, this);
                    }
                }
            }
        } catch (SecurityException ex) {
            FileLogger.logException("GeocodeTask", ex, GeocodeTask.class.getSimpleName());
        } catch (Exception ex) {
            FileLogger.logException("GeocodeTask", ex, GeocodeTask.class.getSimpleName());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void stop() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager = null;
            }
        } catch (Exception ex) {
            FileLogger.logException("stop", ex, GeocodeTask.class.getSimpleName());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
