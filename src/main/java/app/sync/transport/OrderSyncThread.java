/*
 * Runs an endless loop that, under mainApp.printLock, downloads SOF data when records with request
 * status 2 exist and then reports status for records with request status 3. getInstance must be
 * called before start, since run and checkRequestStatusReceived read the static client, store and
 * application set there. Each pass takes the lock once and releases it before sleeping or looping
 * again.
 */
package app.sync.transport;

import android.content.Context;

import app.data.LocationConfig;
import app.data.RouteSession;
import app.zaldalix.OrderConfirmChecker;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Background thread that repeatedly downloads order (SOF) data and reports
 * its status to the server, holding the application's lock while it works.
 */
public final class OrderSyncThread extends Thread {

    public static String orderReceivedAction = "NEWORDERSYNCDATA_RECEIVED";

    public static OrderSyncThread thisInstance;

    public static Context appContext;

    public static XnappPreSalesMain mainApp;

    public static DeviceSyncClient syncClient;

    public static OrderConfirmChecker dataStore;

    /**
     * Only the first call constructs the thread, but every call replaces the static client, data
     * store, application and context, so the running thread uses whatever the latest call
     * supplied.
     */
    public static OrderSyncThread getInstance(Context context) {
        if (thisInstance == null) {
            thisInstance = new OrderSyncThread(context);
        }
        syncClient = new DeviceSyncClient(context, AppConfig.webServiceUrlBase,
                AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
        dataStore = new OrderConfirmChecker(context);
        mainApp = (XnappPreSalesMain) context.getApplicationContext();
        appContext = context;
        return thisInstance;
    }

    /**
     * Reports the SOF data status to the server when records with request status 3
     * exist; otherwise releases the lock and waits.
     */
    public final void checkRequestStatusReceived() {
        try {
            if (dataStore.countByRequestStatus(3) > 0) {
                if (syncClient.uploadSofData(AppConfig.sqlConnectionName,
                        AppConfig.deviceId, AppConfig.deviceTimeSyncKey)) {
                    // These status updates and the TRUE preference run only after uploadSofData
                    // returns true. This path does not sleep, so the loop starts its next pass at
                    // once.
                    dataStore.updateStatusColumn("TransactionType", FlagHolder.defaultMode, 1);
                    dataStore.updateStatusColumn("RequestStatus", 4, 2);
                    dataStore.completeStatusUpdate();
                    mainApp.uploading = true;
                    AppUtils.saveStringPref(orderReceivedAction, "TRUE", appContext);
                    mainApp.printLock.unlock();
                } else {
                    // The logged minutes use long division, so an idle timeout of 90000 ms reads
                    // as 1 Min.
                    AppLogger.logWithTag("SetSOFDataStatus Error Waiting " +
                            (LocationConfig.getIdleTimeoutMs() / 60000L) + " Min", getClass().getName());
                    mainApp.printLock.unlock();
                    Thread.sleep(LocationConfig.getIdleTimeoutMs());
                }
            } else {
                //Release Main Print lock
                mainApp.printLock.unlock();
                Thread.sleep(LocationConfig.getIdleTimeoutMs());
            }
        } catch (Exception e) {
            // Unlocks only if the lock is still held, so an exception thrown after an unlock
            // above, such as an interrupted sleep, does not unlock a second time.
            if (mainApp.printLock.isLocked()) {
                mainApp.printLock.unlock();
            }
            AppLogger.logException("checkRequestStatusReceived Service:", e,
                    OrderSyncThread.class.getSimpleName());
        }
    }

    /**
     * The context argument is not stored; the statics set by getInstance supply everything run
     * needs.
     */
    public OrderSyncThread(Context context) {
    }

    @Override
    public void run() {
        // The loop has no exit; exceptions, including an interrupt during sleep, are logged and
        // the next pass begins without waiting.
        while (true) {
            try {
                //Main Print Thread Lock
                mainApp.printLock.lock();
                if (dataStore.countByRequestStatus(2) > 0) {
                    AppLogger.logWithTag("Order Sync started with Route Number: " +
                            RouteSession.getRouteNumber(), getClass().getName());
                    if (!syncClient.downloadSofData(AppConfig.sqlConnectionName, RouteSession.getRouteNumber())) {
                        AppLogger.logWithTag("downloadSOFData Error Waiting " +
                                (LocationConfig.getIdleTimeoutMs() / 60000L) + " Min", getClass().getName());
                        mainApp.printLock.unlock();
                        Thread.sleep(LocationConfig.getIdleTimeoutMs());
                        // continue skips checkRequestStatusReceived, so a failed download delays
                        // the status report until a later pass.
                        continue;
                    }
                }
                checkRequestStatusReceived();
            } catch (Exception e) {
                if (mainApp.printLock.isLocked()) {
                    mainApp.printLock.unlock();
                }
                AppLogger.logException("OrderSyncThread:", e, OrderSyncThread.class.getSimpleName());
            }
        }
    }
}
