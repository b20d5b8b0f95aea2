package app.gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import app.data.CustomerData;
import app.data.PricingSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Runs a GPS capture and reports the result either through Handler messages
 * or through a broadcast
 */
public class GpsCaptureSession {
    public ProgressDialog pd;
    public Timer timer;
    public GpsLocationService locationService = null;
    public Calendar endTime = null; // capture end time
    public Context ctx;
    /* The application object */
    public XnappPreSalesMain app;
    public Handler handler;
    public boolean networkEnabled = false;
    public int customerId = 0;
    public boolean endGps = false;
    public boolean isSales = false;

    /**
     * Results go through the handler: message 0 when a position is known, message 1 on cancel or
     * deadline. With networkSatisfied true, a broadcast is sent instead and the handler is not
     * used. endGps and isSales stay false.
     */
    public GpsCaptureSession(Context context, Handler handler, boolean networkSatisfied, int cId) {
        ctx = context;
        this.handler = handler;
        app = (XnappPreSalesMain) ctx.getApplicationContext();
        networkEnabled = networkSatisfied;
        customerId = cId;
    }

    /**
     * No handler is stored here, so this form relies on networkSatisfied being true. The handler
     * paths would otherwise throw, and the exception would be caught and logged.
     */
    public GpsCaptureSession(Context context, boolean networkSatisfied, int cId, boolean endGps, boolean isSales) {
        ctx = context;
        app = (XnappPreSalesMain) ctx.getApplicationContext();
        networkEnabled = networkSatisfied;
        customerId = cId;
        this.endGps = endGps;
        this.isSales = isSales;
    }

    /*
     * Releases the resources used for the capture: stops the timer task,
     * unregisters the location listener and dismisses the dialog
     */
    public final void releaseResources() {
        // Callable from the timer thread and from the dialog's cancel callback, and callable
        // repeatedly. Each step is guarded, so a second call does nothing more.
        try {
            if (timer != null) {
                // Stops further runs of CaptureTask; a run already in progress still finishes.
                timer.cancel();
            }
            if (locationService != null) {
                locationService.stopUpdates();
            }
            // Dismiss the dialog
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("releaseResources", e, GpsCaptureSession.class.getSimpleName());
        }
    }

    public void startGps() {
        try {
            // Register for GPS updates
            locationService = new GpsLocationService(ctx, networkEnabled);
            // show a cancellable progress dialog unless this is the end capture
            // or network location is used
            if (!endGps && !networkEnabled) {
                // The dialog is indeterminate and cancellable. Cancelling reports message 1, the
                // same as a missed deadline.
                pd = ProgressDialog.show(ctx, ctx.getResources().getString(R.string.TitleText_AppName),
                        ctx.getString(R.string.LblText_AcquiringGps), true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GpsCaptureSession.this.handler.sendEmptyMessage(1);
                                releaseResources();
                            }
                        });
            } else if (!endGps && networkEnabled) {
                AppUtils.showCustomToast(ctx, ctx.getString(R.string.LblText_AcquiringGps));
            }
            // The deadline applies in every mode, including the end capture.
            startDeadlineTimer();
        } catch (Exception e) {
            FileLogger.logException("startGPS", e, GpsCaptureSession.class.getSimpleName());
        }
    }

    /** Start a deadline timer to 'end' - sends the message back to the handler */
    public final void startDeadlineTimer() {

        // set end time and start timer to capture
        endTime = Calendar.getInstance();
        // Pricing mode 2 allows 30 seconds; every other mode allows 5 minutes.
        if (PricingSettings.getPricingMode() == 2) {
            endTime.add(Calendar.SECOND, 30);
        } else {
            endTime.add(Calendar.MINUTE, 5);
        }
        // start timer
        timer = new Timer();
        // The first check runs after 100 ms, then once per second until released.
        timer.schedule(new CaptureTask(), 100, 1000);
    }

    public class CaptureTask extends TimerTask {

        @Override
        public void run() {
            Calendar currentTime = Calendar.getInstance();
            try {
                // A coordinate of exactly 0 counts as no position. This class never clears these
                // values, so a position stored by an earlier capture is reported on the first run.
                if (app.latitude != 0 && app.longitude != 0) {
                    // a position is known: report it
                    if (networkEnabled) {
                        Intent i = new Intent("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE");
                        i.putExtra("com.evdenor.xnapppresales.INTENT_DATA_END_GPS", endGps);
                        i.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_ID", customerId);
                        i.putExtra("com.evdenor.xnapppresales.INTENT_DATA_IS_SALES", isSales);
                        // Only receivers holding this permission get the broadcast.
                        ctx.sendBroadcast(i, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                        releaseResources();
                    } else {
                        handler.sendEmptyMessage(0);
                        releaseResources();
                    }
                } else {
                    // endTime is null only before startDeadlineTimer has run.
                    if (endTime != null && currentTime.after(endTime)) {
                        // deadline passed without a position
                        if (!networkEnabled) {
                            handler.sendEmptyMessage(1);
                        }
                        releaseResources();
                    } else if (networkEnabled) {
                        // stop when the current customer has changed
                        if (CustomerData.getCustomerId() != customerId) {
                            releaseResources();
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("TimerTask1", ex, CaptureTask.class.getSimpleName());
            }
        }
    }
}
