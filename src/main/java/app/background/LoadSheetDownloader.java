/*
 * Runs a background thread that keeps trying to fetch the route's load sheet until one attempt
 * succeeds. run waits until the stored initial-download state is 5, takes the application's shared
 * syncLock and calls downloadLoadSheet. downloadLoadSheet checks connectivity, gets or reuses a
 * transaction key, asks SyncManager for the sync status and downloads from the returned value. The
 * state is set to 11 while a request is outstanding and reset to 5 on several failure paths. The
 * transaction key and the device time sync key are saved so a later attempt can pick the request
 * up again.
 */
package app.background;

import android.content.Context;

import app.data.AppSettings;
import app.data.RouteSession;
import app.data.SessionControlStore;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

public final class LoadSheetDownloader extends Thread{

    public Context context;
    public XnappPreSalesMain app;
    /**
     * Cleared by run after a successful download, which ends the loop.
     */
    public boolean running = true;
    /**
     * Shared instance from getInstance. run sets it back to null after success, so the next
     * getInstance call builds a new thread, since a finished Thread cannot be started again.
     */
    public static LoadSheetDownloader instance;

    public LoadSheetDownloader(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Creates the shared instance lazily; the context from the first call is kept, and contexts
     * passed while the instance exists are ignored.
     */
    public static LoadSheetDownloader getInstance(Context context) {
        if (instance == null)
            instance = new LoadSheetDownloader(context);
        return instance;
    }

    public boolean downloadLoadSheet() {
        String result = "";
        String strTransactionKey = null;
        String strErr;
        boolean loadsheetDownloaded = false;
        try {
            // Nothing else happens unless the check returns exactly the InternetPassed label text;
            // otherwise the method returns false and changes no state.
            result = HttpConnections.checkConnection(AppConfig.webServiceUrl, context);
            if (result.equals(context.getString(R.string.LblText_InternetPassed))) {
                AppLogger.logWithTag("Loadsheet download started with routekey - " + RouteSession.getRouteKey(),getClass().getName());

                SyncManager syncManager = new SyncManager(context, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);

                // In state 11 an earlier request may still be pending, so the stored transaction
                // key is reused. Only when it is empty is a key requested: a fresh load-sheet
                // request with a new time sync key, or, when a time sync key is already saved, a
                // getSyncKey lookup for that earlier request.
                if (SessionControlStore.getInitialDownload() == (byte) 11) {
                    //Check if a download was previously attempted by looking for a transaction key
                    strTransactionKey = AppConfig.loadSheetTransactionKey;

                    if (strTransactionKey == null || strTransactionKey.length() == 0) {
                        if (AppConfig.deviceTimeSyncKey.equals("")) {
                            // The current time in milliseconds becomes the time sync key and is
                            // saved before the request, so a later attempt can find this request
                            // through getSyncKey.
                            AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                            AppUtils.setDeviceTimeSyncKey(AppConfig.deviceTimeSyncKey);
                            strTransactionKey = syncManager.getLoadSheetDownload(AppConfig.sqlConnectionName, RouteSession.getRouteKey(), AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                        } else {
                            strTransactionKey = syncManager.getSyncKey(AppConfig.deviceTimeSyncKey, AppConfig.sqlConnectionName, AppConfig.deviceId, 6);
                        }
                    }
                }

                // Starts a new request when the state is not 11, or when the key equals "15". The
                // state test comes first, so strTransactionKey, still null when the state is not
                // 11, is only compared in state 11. The state is set to 11 and saved before the
                // request is sent.
                if (SessionControlStore.getInitialDownload() != (byte) 11 || strTransactionKey.equals(String.valueOf(15))) {
                    SessionControlStore sc = new SessionControlStore(context);
                    SessionControlStore.setInitialDownload((byte) 11);
                    sc.saveSessionControl();

                    strTransactionKey = AppConfig.loadSheetTransactionKey;
                    if (strTransactionKey == null || strTransactionKey.length() == 0) {
                        AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                        AppUtils.setDeviceTimeSyncKey(AppConfig.deviceTimeSyncKey);
                        strTransactionKey = syncManager.getLoadSheetDownload(AppConfig.sqlConnectionName, RouteSession.getRouteKey(), AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    }
                }
                // An empty or null key is treated as failure code 31, and the key itself becomes
                // "31" so the reserved-code check below sees it.
                if (strTransactionKey != null && !strTransactionKey.equals("")) {
                    strErr = AppUtils.lookupSyncErrorQuietly(strTransactionKey);
                } else {
                    strErr = AppUtils.getSyncErrorMessage(31);
                    strTransactionKey = String.valueOf(31);
                }

                // An empty error message means success: the key is saved for reuse and the time
                // sync key is cleared, because the key now identifies the request.
                if (strErr.equals("")) {
                    AppUtils.updateLoadSheetTransactionKey(strTransactionKey);
                    AppUtils.setDeviceTimeSyncKey("");
                    AppLogger.logWithTag("Loadsheet download started with TransactionKey - " + strTransactionKey, getClass().getName());
                    String syncStatus = syncManager.getSyncStatus(strTransactionKey, AppConfig.sqlConnectionName, AppConfig.deviceId, 6);
                    if (!syncStatus.equals("")) {
                        // A reply containing "anyType{}" is looked up as code 20 instead of as its
                        // own text.
                        strErr = AppUtils.lookupSyncErrorQuietly(syncStatus.contains("anyType{}") ? String.valueOf(20) : syncStatus);
                    } else {
                        strErr = AppUtils.getSyncErrorMessage(31);
                    }
                    if (strErr.equals("")) {
                        if (!syncStatus.equals("")) {
                            AppLogger.logWithTag("Loadsheet download started with Url - " + syncStatus,getClass().getName());
                            // The non-empty sync status is passed as the download source and
                            // logged as the Url. The returned value is cast to int and looked up
                            // as an error code, where an empty message marks success.
                            int loadStatus = (int) syncManager.downloadLoadSheet(RouteSession.getRouteKey(), syncStatus);
                            strErr = AppUtils.getSyncErrorMessage(loadStatus);
                            if (strErr.equals("")) {
                                loadsheetDownloaded = true;
                            }
                        }
                    } else {
                        //Failed to download: set the status back to DOWNLOAD COMPLETED
                        SessionControlStore sc = new SessionControlStore(context);
                        // The saved transaction key is not cleared on this path, unlike the
                        // key-failure path below.
                        SessionControlStore.setInitialDownload((byte) 5);
                        sc.saveSessionControl();
                        AppLogger.logWithTag("Loadsheet not downloaded, InitialDownload state reset to DOWNLOAD_COMPLETED ",getClass().getName());
                    }
                } else {
                    //Failed to download: set the status back to DOWNLOAD COMPLETED
                    if (!AppUtils.isReservedCode(strTransactionKey)) {
                        // Reached only for a key that is not a reserved code: the saved key and
                        // time sync key are cleared and the state is reset to 5, so the next
                        // attempt makes a fresh request. A reserved code skips this and leaves the
                        // state at 11, and run retries only once the state is 5 again.
                        try {
                            AppUtils.updateLoadSheetTransactionKey("");
                            AppUtils.setDeviceTimeSyncKey("");
                            SessionControlStore sc = new SessionControlStore(context);
                            SessionControlStore.setInitialDownload((byte) 5);
                            sc.saveSessionControl();
                            AppLogger.logWithTag("Loadsheet not downloaded, InitialDownload reset to DOWNLOAD_COMPLETED ",getClass().getName());
                        } catch (Exception ex) {
                            AppLogger.logException("downloadLoadSheet2", ex, getClass().getSimpleName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Releases the sync lock taken in run so an exception here does not leave other sync
            // work blocked; run checks isHeldByCurrentThread before unlocking again.
            if (app.syncLock != null && app.syncLock.isLocked()) {
                app.syncLock.unlock();
            }
            AppLogger.logException("startLoadSheetDownloadThread:", e, LoadSheetDownloader.class.getSimpleName());
        }
        return loadsheetDownloaded;
    }

    @Override
    public void run() {
        while (running) {
            try{
                // Work starts only in state 5. After a failed attempt, or in any other state, the
                // thread sleeps for the settings value, which LocationConfig already holds in milliseconds.
                if(SessionControlStore.getInitialDownload() == (byte) 5) {
                    AppLogger.logWithTag("LoadSheet download Started", getClass().getName());
                    // syncLock keeps this download from running at the same time as other work
                    // that takes the same lock.
                    app.syncLock.lock();
                    boolean loadsheetDownloaded = downloadLoadSheet();
                    if(!loadsheetDownloaded) {
                        // The catch block in downloadLoadSheet may already have released the lock,
                        // so it is unlocked only if still held.
                        if (app.syncLock.isHeldByCurrentThread()) {
                            app.syncLock.unlock();
                        }
                        Thread.sleep(AppSettings.getTimeoutMinutes());
                    } else {
                        app.syncLock.unlock();
                        // Ends the loop and clears the singleton, then records that the load sheet
                        // was downloaded.
                        running=false;
                        instance = null;
                        AppUtils.saveLoadsheetDownloaded(true,context );
                    }
                } else {
                    Thread.sleep(AppSettings.getTimeoutMinutes());
                }
            }catch(Exception e)
            {
                // After an exception the loop logs and tries again at once, without sleeping.
                if(app.syncLock.isLocked()){
                    app.syncLock.unlock();
                }
                AppLogger.logException("startLoadSheetDownloadThread:", e,LoadSheetDownloader.class.getSimpleName());
            }
        }
        // The thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
    }
}
