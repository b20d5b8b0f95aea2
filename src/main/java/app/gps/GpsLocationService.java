package app.gps;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.Toast;

/**Class responsible for controlling updates to the device GPS*/
public class GpsLocationService {

    public LocationManager locationManager;
    public LocationListener listener;

    /**
     * Both providers feed one listener with 0 ms and 0 m, so every fix reaches it and the listener
     * does the throttling. On failure only a toast is shown.
     */
    public GpsLocationService(Context ctx, boolean networkEnabled) {
        try {
            listener = new GpsLocationListener(ctx);

            if (locationManager == null) {
                locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            }
            // register for network updates if requested, and always for GPS updates
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        } catch (Exception ex) {
            Toast toast = Toast.makeText(ctx, "GPS Services not available", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void stopUpdates() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
            // Cleared so that later calls do nothing.
            locationManager = null;
        }
    }
}
