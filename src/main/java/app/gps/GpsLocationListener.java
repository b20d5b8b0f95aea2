package app.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import app.data.AppSettings;
import app.data.OutgoingMsgDb;
import app.data.PricingSettings;
import app.data.RouteControlDao;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * This is the LocationListener class which listens to and receives the
 * location updates.
 * Fixes with a poor accuracy are ignored. The latest position is stored in the
 * application object and, depending on the capture mode, the elapsed time and
 * the distance travelled, a position message is queued for sending.
 */
public class GpsLocationListener implements LocationListener {
    public double latitude;
    public double longitude;
    /**
     * 0,0 means no segment start point has been taken yet.
     */
    public double lastLatitude = 0;
    public double lastLongitude = 0;
    public double distanceMeters = 0;
    public long segmentStartTime = 0;

    public Context ctx;
    public OutgoingMsgDb sender;

    /**
     * Starts at 0, so the first fix sees an elapsed time of seconds since the epoch and passes
     * every time check.
     */
    public long lastFixTime;

    public int gpsStatus;

    public GpsLocationListener(Context ctx) {
        this.ctx = ctx;
        sender = new OutgoingMsgDb(ctx);
    }

    /**
     * Called when a new fix is obtained
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                // Ignore if accuracy is greater than 100
                if (location.hasAccuracy() && location.getAccuracy() >= 100) {
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                String lat = null;
                String lon = null;
                String gpsTime = null;
                String bearing = null;
                String speed = null;
                String status = null;
                String latlng = null;
                XnappPreSalesMain pricingApp = (XnappPreSalesMain) ctx.getApplicationContext();
                // Stored before any throttling, so the application position follows every accepted
                // fix even when no message is queued. GpsCaptureSession polls these values.
                pricingApp.latitude = latitude;
                pricingApp.longitude = longitude;
                long now = SystemClock.elapsedRealtime();
                long currentTime = System.currentTimeMillis();
                // Whole seconds, truncated: 1999 ms gives 1.
                long timeElapsed = (currentTime - lastFixTime) / 1000;

                // only capture as many points as requested
                if (AppConfig.labelWidth == 1) {
                    // Mode 1 is time-based. It queues only after getPriceDecimals seconds, and
                    // then only after more than getPollMs seconds unless dirty is set.
                    if (timeElapsed < AppSettings.getPriceDecimals()) {
                        return;
                    }
                    // too soon unless a new fix was requested
                    if (timeElapsed <= AppSettings.getPollMs() && !pricingApp.dirty) {
                        return;
                    }
                    // remember the time of this fix
                    lastFixTime = currentTime;
                    // Cleared so that one request yields one message.
                    pricingApp.dirty = false;
                    lat = AppUtils.truncateToPrecision(location.getLatitude(), 6);
                    lon = AppUtils.truncateToPrecision(location.getLongitude(), 6);
                    Time gpstime = new Time();
                    gpstime.setToNow();

                    // The timestamp is the wall-clock time of this fix, not the time carried by
                    // the Location.
                    String timeMsecStr = AppUtils.formatDate("yyyyMMddHHmmss", lastFixTime, true);
                    gpsTime = timeMsecStr;
                    bearing = Float.toString(location.getBearing());
                    double spd = location.getSpeed();
                    // Floored km/h, for example 4.2 m/s * 3.6 = 15.12, giving "15.0".
                    speed = Double.toString(Math.floor(spd * 3.6)); // convert m/s
                    // to kmph
                    status = Integer.toString(gpsStatus);
                    // build GPS string to log
                    latlng = AppConfig.deviceId + "," + AppSettings.getTenantId() + "," + AppSettings.getLocationId() + "," + PricingSettings.getRouteNumber() + ","
                            + SalesmanRepository.getSalesmanCode() + "," + RouteControlDao.getRouteKey() + "," + gpsTime + "," + lon + "," + lat + "," + speed + "," + bearing + "," + status;
                    // Twelve comma-separated fields; longitude precedes latitude.
                    Log.i("gps", latlng);

                    sender.addOutgoingMsg(latlng, AppSettings.getPositionKey());
                } else if (AppConfig.labelWidth == 2) {
                    float[] result = new float[3];
                    // get last point if exists
                    if (lastLatitude == 0 && lastLongitude == 0) {
                        // On the first fix of a segment, the start point is the current position,
                        // so the distance added is 0.
                        segmentStartTime = System.currentTimeMillis();
                        lastLatitude = pricingApp.latitude;
                        lastLongitude = pricingApp.longitude;

                    }
                    // result[0] is in metres and is measured from the segment start, not from the
                    // previous fix. It is added even when the fix is skipped below, so three fixes
                    // each 10 m from the start add up to 30.
                    Location.distanceBetween(lastLatitude, lastLongitude, pricingApp.latitude, pricingApp.longitude, result);
                    double segmentDistance = result[0];
                    distanceMeters += segmentDistance;
                    // && binds tighter than ||. A fix is skipped when it comes too soon, or when
                    // the distance is below getTaxRate while the segment is younger than
                    // getSessionLimitMs. So mode 2 sends on distance or on segment age.
                    long totalTime = (System.currentTimeMillis() - segmentStartTime) / 1000;
                    // check if we should add it
                    // Note that this is based on the distance APART from the
                    // current point
                    // not for the total distance travelled from last stopped
                    // point
                    if (timeElapsed < AppSettings.getPriceDecimals() || !(distanceMeters >= AppSettings.getTaxRate()) && totalTime < AppSettings.getSessionLimitMs()) {
                        // too frequent, not interesting
                        return;
                    }
                    // remember the time of this fix
                    lastFixTime = currentTime;

                    String timeMsecStr = AppUtils.formatDate("yyyyMMddHHmmss", lastFixTime, true);
                    gpsTime = timeMsecStr;
                    bearing = Float.toString(location.getBearing());
                    double spd = location.getSpeed();
                    speed = Double.toString(Math.floor(spd * 3.6)); // convert
                    // m/s
                    // to
                    // kmph
                    status = Integer.toString(gpsStatus);
                    // format lat,long
                    lat = AppUtils.truncateToPrecision(pricingApp.latitude, 6);
                    lon = AppUtils.truncateToPrecision(pricingApp.longitude, 6);
                    // build GPS string to log
                    latlng = AppConfig.deviceId + "," + AppSettings.getTenantId() + "," + AppSettings.getLocationId() + "," + PricingSettings.getRouteNumber() + ","
                            + SalesmanRepository.getSalesmanCode() + "," + RouteControlDao.getRouteKey() + "," + gpsTime + "," + lon + "," + lat + "," + speed + "," + bearing + "," + status;
                    // reset tracker
                    distanceMeters = 0;
                    // The next segment starts at the position just queued.
                    segmentStartTime = System.currentTimeMillis();
                    lastLatitude = pricingApp.latitude;
                    lastLongitude = pricingApp.longitude;

                    sender.addOutgoingMsg(latlng, AppSettings.getPositionKey());
                } else if (AppConfig.labelWidth == 3) {
                    float[] result = new float[3];
                    // get last point if exists
                    if (lastLatitude == 0 && lastLongitude == 0) {
                        segmentStartTime = System.currentTimeMillis();
                        lastLatitude = pricingApp.latitude;
                        lastLongitude = pricingApp.longitude;

                    }
                    Location.distanceBetween(lastLatitude, lastLongitude, pricingApp.latitude, pricingApp.longitude, result);
                    // Mode 3 uses the same accumulation as mode 2 but has no age fallback. A fix
                    // is queued only after getPriceDecimals seconds and a distance of at least
                    // getTaxRate.
                    distanceMeters += result[0];
                    // check if we should add it
                    // Note that this is based on the distance APART from the
                    // current point
                    // not for the total distance travelled from last stopped
                    // point
                    if (timeElapsed < AppSettings.getPriceDecimals() || !(distanceMeters >= AppSettings.getTaxRate())) {
                        // too frequent for us, not interesting - will be discarded.
                        return;
                    }
                    // remember the time of this fix
                    lastFixTime = currentTime;

                    String timeMsecStr = AppUtils.formatDate("yyyyMMddHHmmss", lastFixTime, true);
                    gpsTime = timeMsecStr;
                    bearing = Float.toString(location.getBearing());
                    double spd = location.getSpeed();
                    speed = Double.toString(Math.floor(spd * 3.6)); // convert
                    // m/s
                    // to
                    // kmph
                    status = Integer.toString(gpsStatus);
                    // format lat,long
                    lat = AppUtils.truncateToPrecision(pricingApp.latitude, 6);
                    lon = AppUtils.truncateToPrecision(pricingApp.longitude, 6);
                    // build GPS string to log
                    latlng = AppConfig.deviceId + "," + AppSettings.getTenantId() + "," + AppSettings.getLocationId() + "," + PricingSettings.getRouteNumber() + ","
                            + SalesmanRepository.getSalesmanCode() + "," + RouteControlDao.getRouteKey() + "," + gpsTime + "," + lon + "," + lat + "," + speed + "," + bearing + "," + status;
                    // reset tracker
                    distanceMeters = 0;
                    segmentStartTime = System.currentTimeMillis();
                    lastLatitude = pricingApp.latitude;
                    lastLongitude = pricingApp.longitude;

                    sender.addOutgoingMsg(latlng, AppSettings.getPositionKey());
                }
            } catch (Exception ex) {
                FileLogger.logException("onLocationChanged", ex, GpsLocationListener.class.getSimpleName());
            }
        }
    }

    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
