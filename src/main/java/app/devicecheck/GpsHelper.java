/*
 * Starts a GPS listener, shows a cancelable spinner dialog and schedules a five-minute timeout.
 * Cancelling the dialog and the timeout both go through releaseInstance. That call cancels the
 * timer, stops location updates and dismisses the dialog if it is still showing.
 */
package app.devicecheck;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.gps.GpsLocationService;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class GpsHelper {
    public Context context;
    public Timer timer;
    public ProgressDialog progressDialog;

    /**
     * Stays null until startGps, so releaseResources skips it before then.
     */
    public GpsLocationService gpsListener = null;

    public GpsHelper(Context context) {
        this.context = context;
    }

    public static void releaseInstance(GpsHelper h) {
        h.releaseResources();
    }

    /**
     * Each resource is null-checked, so this may run before startGps. An exception part-way is
     * logged, and the remaining steps are skipped.
     */
    public final void releaseResources() {
        try {
            if (timer != null)
                timer.cancel();
            if (gpsListener != null)
                gpsListener.stopUpdates();
            if ((progressDialog != null) && (progressDialog.isShowing()))
                progressDialog.dismiss();
        } catch (Exception e) {
            FileLogger.logException("releaseResources", e,GpsHelper.class.getSimpleName());
        }
    }

    public void startGps() {
        try {
            gpsListener = new GpsLocationService(context, true);
            // The dialog is indeterminate and cancelable, and cancelling it releases everything at
            // once.
            progressDialog = ProgressDialog.show(context, context.getResources().getString(R.string.app_name), context.getString(R.string.LblText_AcquiringGps), true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    releaseInstance(GpsHelper.this);
                }
            });
            scheduleTimeout();
        } catch (Exception e) {
            FileLogger.logException("startGPS", e,GpsHelper.class.getSimpleName());
        }
    }

    /**
     * Fires five minutes after now. Any earlier timer is cancelled first, so only one timeout is
     * ever pending.
     */
    public final void scheduleTimeout() {
        Calendar calender = Calendar.getInstance();
        calender.add(Calendar.MINUTE, 5);
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new GpsTimeoutTask(), calender.getTime());
    }

    /**
     * Runs on the Timer's own background thread.
     */
    public class GpsTimeoutTask extends TimerTask {
        @Override
        public void run() {
            try {
                releaseInstance(GpsHelper.this);
            } catch (Exception e) {
                FileLogger.logException("Task", e,GpsTimeoutTask.class.getSimpleName());
            }
        }

    }
}
