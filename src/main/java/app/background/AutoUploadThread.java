/*
 * Runs a background loop that, whenever the initial-download state is 5 or 9, takes the
 * application's upload lock, performs one auto-upload pass and then sleeps. A pass checks
 * connectivity, gets or reuses a transaction key from the sync server, sets the state to 9 while
 * an upload is outstanding, and polls that key's status once. Status 1, and any failure whose code
 * is not reserved, clear the stored keys and return the state to 5 through resetSyncKeyStatus. Day
 * counts from a status 1 response are kept on the application object and drive a log upload at the
 * end of the pass.
 */
package app.background;

import android.content.Context;

import app.data.LocationConfig;
import app.data.RouteSession;
import app.data.SessionControlStore;
import app.presales.sync.DataUploadBuilder;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.LogUploader;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import org.json.JSONObject;

public final class AutoUploadThread extends Thread {

    public Context context;
    public XnappPreSalesMain app;
    public static AutoUploadThread instance;

    public AutoUploadThread(Context context) {
        this.context = context;
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public static AutoUploadThread getInstance(Context context) {

        if (instance == null)
            instance = new AutoUploadThread(context);

        return instance;
    }

    /**
     * Moves the session back to state 5 and sends a ROLLBACK real-time upload; exceptions are only
     * logged, so callers continue regardless.
     */
    public final void resetSyncKeyStatus() {
        try {
            SessionControlStore sessionControlStore = new SessionControlStore(context);
            // 5: download completed
            SessionControlStore.setInitialDownload((byte) 5);
            sessionControlStore.saveSessionControl();
            DataUploadBuilder dataUploadBuilder = new DataUploadBuilder(context);
            dataUploadBuilder.uploadRealTimeData("ROLLBACK");
        }
        catch (Exception e)
        {
            FileLogger.logException("resetSyncKeyStatus", e, AutoUploadThread.class.getSimpleName());
        }
    }

    public final void processAutoUpload() {
        String transKey = null;
        String errorMessage;

        try {
            // The pass goes ahead only when checkConnection returns exactly the passed label; any
            // other string ends the pass without logging.
            if (HttpConnections.checkConnection(AppConfig.webServiceUrl, context).equals(context.getString(R.string.LblText_InternetPassed))) {

                FileLogger.logWithTag("autoUpload started with routekey - " + RouteSession.getRouteKey(), this.getClass().getName());

                SyncManager syncManager = new SyncManager(context, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);

                // In state 9, which this method sets before starting an upload, a stored
                // transaction key is reused. Otherwise an empty time sync key starts a new upload,
                // and an existing one is used to ask the server for its key.
                if (SessionControlStore.getInitialDownload() == 9) {
                    if (AppConfig.autoUploadTransactionKey != null && AppConfig.autoUploadTransactionKey.length() != 0) {
                        transKey = AppConfig.autoUploadTransactionKey;
                    }
                    else {
                        if (AppConfig.deviceTimeSyncKey.equals("")) {
                            // get timestamp
                            AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                            AppUtils.setDeviceTimeSyncKey(AppConfig.deviceTimeSyncKey);

                            transKey = syncManager.autoUpload(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                        } else {
                            transKey = syncManager.getSyncKey(AppConfig.deviceTimeSyncKey, AppConfig.sqlConnectionName, AppConfig.deviceId, 2);
                        }
                    }
                }

                // A new upload starts when the state is not 9 (5, when reached from run) or when
                // the returned key is "15". The state is set to 9 and saved first; then a stored
                // key is reused, or else a fresh timestamp is stored and sent to autoUpload.
                if (SessionControlStore.getInitialDownload() != 9 || String.valueOf(15).equals(transKey)) {
                    SessionControlStore sessionControlStore = new SessionControlStore(context);
                    SessionControlStore.setInitialDownload((byte) 9);
                    sessionControlStore.saveSessionControl();

                    if (AppConfig.autoUploadTransactionKey!=null && AppConfig.autoUploadTransactionKey.length() != 0) {
                        transKey = AppConfig.autoUploadTransactionKey;
                    }
                    else {
                        // get timestamp
                        AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                        AppUtils.setDeviceTimeSyncKey(AppConfig.deviceTimeSyncKey);

                        transKey = syncManager.autoUpload(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    }
                }

                // A missing key is mapped to code 31 and its message, so it takes the error branch
                // below.
                if (transKey == null || transKey.equals("")) {
                    errorMessage = AppUtils.getSyncErrorMessage(31);
                    transKey = String.valueOf(31);
                } else {
                    // A non-empty key is first looked up as an error code; an empty message means
                    // it is handled as a real transaction key.
                    errorMessage = AppUtils.lookupSyncErrorQuietly(transKey);
                }

                if (errorMessage.equals("")) {
                    // Store the transaction key and clear the time sync key
                    AppUtils.updateAutoUploadTransactionKey(transKey);
                    AppUtils.setDeviceTimeSyncKey("");
                    FileLogger.logWithTag("Auto upload started with TransactionKey - " + transKey, this.getClass().getName());
                    String jsonValue = syncManager.getSyncStatusV1(transKey, AppConfig.sqlConnectionName, AppConfig.deviceId, 2);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonValue);
                        // optInt yields 0 when status is absent or not numeric, which lands in
                        // case 0: nothing changes, and the next pass polls the same key.
                        int upLoadStatus =jsonObject.optInt("status");
                        if(upLoadStatus==1){
                            // If either field is absent, optString gives an empty string,
                            // Integer.valueOf throws, and the catch below skips the switch,
                            // leaving the stored key in place.
                            app.sequenceNo = Integer.valueOf(jsonObject.optString("db_days"));
                            app.queueSize = Integer.valueOf(jsonObject.optString("log_days"));
                        }

                        switch (String.valueOf(upLoadStatus)) {
                            case "0":
                                break;
                            case "1":
                                DataUploadBuilder dataUploadBuilder = new DataUploadBuilder(context);
                                dataUploadBuilder.uploadRealTimeData("DELETE");
                                AppUtils.updateAutoUploadTransactionKey("");
                                AppUtils.setDeviceTimeSyncKey("");
                                resetSyncKeyStatus();

                                FileLogger.logWithTag("Auto Upload Processed, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
                                break;
                            default:
                                // For statuses other than 0 and 1, a reserved code keeps the key
                                // for another poll. Any other code gets the same cleanup as status
                                // 1, without the DELETE upload.
                                if (AppUtils.isReservedCode(String.valueOf(upLoadStatus))) {
                                    // reserved code: keep the transaction key
                                } else {
                                    AppUtils.updateAutoUploadTransactionKey("");
                                    AppUtils.setDeviceTimeSyncKey("");
                                    resetSyncKeyStatus();

                                    FileLogger.logWithTag("Auto Upload not Processed, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
                                }
                                break;
                        }
                    } catch (Exception e) {
                        FileLogger.logException("waitForTransactionKeyStatus - jsonObject- Case 3 and 9. ", e, getClass().getSimpleName());
                    }

                } else {
                    // The key was an error code. Reserved codes leave the stored keys and state 9
                    // for the next pass, and any other code resets the state to 5.
                    if (AppUtils.isReservedCode(transKey)) {
                        // reserved code: keep the transaction key
                    } else {
                        AppUtils.updateAutoUploadTransactionKey("");
                        AppUtils.setDeviceTimeSyncKey("");
                        resetSyncKeyStatus();

                        FileLogger.logWithTag("Auto Upload not Processed, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
                    }
                }
                // Uses the day counts saved from a status 1 response as the backup and log age
                // limits, with POD files limited to 0 days. Zeroing them afterwards keeps the next
                // pass from repeating the upload.
                if(app.sequenceNo > 0 || app.queueSize > 0) {
                    try {
                        LogUploader logUploader = new LogUploader(context);
                        boolean[] booleans = {true, true, true};
                        int[] ints = {app.sequenceNo, app.queueSize, 0};
                        logUploader.uploadLogs(0, booleans, ints);
                        app.sequenceNo = 0;
                        app.queueSize = 0;
                    } catch (Exception e) {
                        FileLogger.logException("processSync - AutoUpload Log", e, this.getClass().getName());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Releases the lock that run took before calling this method, so a failure does not
            // leave it held and run's later check finds it released.
            if(app.uploadLock.isLocked())
                app.uploadLock.unlock();

            FileLogger.logException("startAutoUploadThread:", e, AutoUploadThread.class.getSimpleName());
        }
    }

    @Override
    public void run() {

        while (true) {
            try
            {
                if ((SessionControlStore.getInitialDownload() == 5)
                    || (SessionControlStore.getInitialDownload() == 9)) {

                    FileLogger.logWithTag("auto upload Started", getClass().getName());

                    app.uploadLock.lock();

                    processAutoUpload();

                    if (app.uploadLock.isHeldByCurrentThread())
                        app.uploadLock.unlock();
                }

                /* Wait half of the retry count, which is in minutes */

                int timeToWait = LocationConfig.getRetryCount() / 2;
                // Integer division: a retry count of 5 gives 2 minutes (120000 ms), and any count
                // below 2 gives 0, so the loop continues without pausing.
                Thread.sleep(timeToWait * 60 * 1000);
            }
            catch (Exception e) {

                // Any exception, including an interrupt during the sleep, is logged, and the next
                // iteration starts at once without sleeping.
                if(app.uploadLock.isLocked())
                    app.uploadLock.unlock();

                FileLogger.logException("startAutoUploadThread: run", e, AutoUploadThread.class.getSimpleName());
            }
        }
    }
}
