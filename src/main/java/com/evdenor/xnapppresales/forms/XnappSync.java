/*
 * Drives the device's sync screen. It shows a menu of start-of-day download, end-of-day and midday
 * upload, load-sheet, media and on-the-go actions whose visibility follows the stored session
 * state, and it runs the chosen action on a background task. Each sync goes through processSync,
 * which checks connectivity, moves the saved session state from an initial value to a started
 * value, has prepareSync open a server transaction, polls that transaction in
 * waitForTransactionKeyStatus, and then runs an upload, download or load-sheet finish step. Worker
 * code never touches the UI directly: it writes shared fields such as errorMessage and
 * progressMessage, then posts an integer code to syncHandler, whose switch updates dialogs, shows
 * results and reloads the menu on the main thread. lockReentrant takes locks on the application
 * object before network work, unlockReentrant releases them under the same configuration checks,
 * and syncInProgress blocks a second menu click in the meantime.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MenuItemAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.adapter.DebouncedItemClickListener;
import app.util.AppConstants;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.AppLogger;
import app.util.Compressor;
import app.util.LogUploader;
import app.util.ZipExtractor;
import app.background.WarehouseUpdateThread;
import app.background.HttpConnections;
import app.data.DbCommon;
import app.data.DbHelper;
import app.data.AppStartup;
import app.data.QuotaDao;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SessionControlStore;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.OrderDeliveryRepository;
import app.data.SyncDatabase;
import app.data.TableSyncParser;
import app.zaldalix.OrderConfirmChecker;
import app.model.CodeRecord;
import app.model.MenuItem2;
import app.presales.sync.DataUploadBuilder;
import app.presales.sync.SyncManager;
import app.reader.TableSyncReader;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.LoadSheet;
import com.evdenor.xnapppresales.forms.inventory.LoadSheetBatch;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnapppresales.forms.orderrequest.OrderRequestStatus;
import com.evdenor.xnapppresales.xnappdevicecheck.DeviceCompatibilityActivity;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XnappSync extends XnappBaseActivity {

    /**
     * Preference key holding the server modification time of the last customer stock that was
     * imported. startStockUpdate compares the server's current time with it and downloads only
     * when they differ. The download-complete dialog also overwrites it with the new database's
     * modification time.
     */
    public static String customerStockModifiedKey = "LASTMODIFIEDTIME_CUSTOMERSTOCK";
    /**
     * Preference key that stages the server time read before a stock download. It is copied into
     * the committed key only after the import returns a value above -1, so a failed import leaves
     * the last good time in place.
     */
    public static String customerStockTempModifiedKey = "LASTMODIFIEDTIME_CUSTOMERSTOCKTEMP";
    /**
     * Static, so every instance of this screen shares it. processFullDownload and
     * downloadLoadSheet pass it as the progress listener for their file downloads, and handler
     * code 22 replaces it when a sync is restarted.
     */
    public static SyncTask syncTask;
    /**
     * Preference key recording when the last end-of-day upload completed. processFullUpload writes
     * it in day/month/year hour:minute:second form.
     */
    public static String eodUploadTimeKey = "EODUPLOADTIME_XNAPPSYNC";
    /**
     * Preference key recording when the last start-of-day download finished. It is written when
     * handler code 18 shows the download-complete dialog.
     */
    public static String sodDownloadTimeKey = "SODDOWNLOADTIME_XNAPPSYNC";
    /**
     * Value of the CallingClass extra that starts an end-of-day upload at once, with no
     * confirmation dialog. confirmExit also checks it to decide what leaving the screen does.
     */
    public static String eodUploadWithoutPromptKey = "EODUPLOAD_WITHOUTPROMPT";
    /**
     * Preference key recording when the last midday or smart upload completed; processMidDayUpload
     * writes it.
     */
    public static String middayUploadTimeKey = "MIDDAYUPLOADTIME_XNAPPSYNC";
    /**
     * Task for the media download in progress. downloadMediaFiles reports progress through this
     * field, so it must be assigned before the task executes, which confirmMediaDownload does.
     */
    public MediaDownloadTask mediaDownloadTask;
    /**
     * Cached multi-location route list. It is assigned only in onCreate when multi-location is
     * enabled, which is why every use checks AppConfig.enableMultiLocation first. While the file
     * exists, the screen sends the user to the location list before downloading.
     */
    public File multiLocationFile;
    /**
     * Client for the sync service. It is rebuilt after licence authentication and after
     * permissions are granted, so later requests use the newly stored service URL.
     */
    public SyncManager webService;
    /**
     * Current progress dialog. Several paths replace it with a new spinner or horizontal dialog,
     * so a dismiss or setMessage acts on whichever dialog was shown last.
     */
    public ProgressDialog progressDialog;
    public ListView menuListView;
    public ArrayList<MenuItem2> menuItems;
    /**
     * Download location returned by the status poll for full and on-the-go downloads, in the form
     * address:length. processFullDownload splits it at the last colon.
     */
    public String dbPath;
    /**
     * Text for the web-check dialog. The checking thread writes it before posting to
     * messageHandler.
     */
    public String statusMessage;
    public ProgressDialog checkingDialog;
    public XnappPreSalesMain app;
    /**
     * Message for the next alert. Worker code sets it before posting a result code. processSync
     * treats a non-empty value after prepareSync or a key lookup as the signal to stop.
     */
    public String errorMessage = "";
    /**
     * Countdown to the next status poll, formatted as two-digit minutes and seconds for the
     * progress text.
     */
    public String retryMinutes = "00", retrySeconds = "00";
    /**
     * Sync type of the run in progress, set by processSync. The handler and processFullDownload
     * read it to tell an on-the-go run (9) from a full download.
     */
    public int syncType = 0;
    /**
     * Text that handler codes 23 and 40 put on the progress dialog. It must be set before the code
     * is posted for the new text to appear.
     */
    public String progressMessage = "";
    /**
     * True when the media prompt follows a completed download. In that case declining the prompt,
     * or finishing the media download, closes the screen with RESULT_OK instead of reloading the
     * menu.
     */
    public boolean resultPending = false;
    /**
     * Load-sheet file location found by the status poll for sync type 6. downloadLoadSheet does
     * nothing while it is empty.
     */
    public String loadSheetUrl = "";
    /**
     * Name passed in the CallingClass extra. When it is InventoryMenu, several failures use
     * handler code 36, which closes the screen after the alert.
     */
    public String callingClass = "";
    /**
     * Set by lockReentrant and cleared when a result alert is acknowledged or a sync throws. The
     * menu ignores clicks while it is true.
     */
    public boolean syncInProgress = false;
    /**
     * Server flag read by checkAppUpdate. A value of 1 makes the update alert mandatory, with no
     * No button.
     */
    public int forceUpdateFlag = 0;
    /**
     * checkAppUpdate clears this when the installed version code is below the server minimum.
     * processFullDownload then skips posting the download-complete dialog and leaves that to the
     * update alert's buttons.
     */
    public boolean canContinue = true; /*to check whether to continue with download process in case of ForceUpdate is applicable*/

    /**
     * Handles the web-check dialog on the main thread. Code 0 updates its text from statusMessage,
     * 1 dismisses it, and 2 shows statusMessage as a toast. The checking thread posts 2 and then
     * 1, so the result appears before the dialog closes.
     */
    public final android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0)
                    checkingDialog.setMessage(statusMessage);
                else if (msg.what == 1) {
                    if (checkingDialog != null && checkingDialog.isShowing())
                        checkingDialog.dismiss();
                } else if (msg.what == 2)
                    Toast.makeText(XnappSync.this, statusMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                AppLogger.logException("handlerWebCheck", e, getClass().getSimpleName());
            }
        }
    };

    /**
     * Main-thread end of every sync flow. Background code writes shared fields such as
     * errorMessage and progressMessage, then posts one of these codes, and the switch builds or
     * updates dialogs and shows results. Any exception in a case is logged and swallowed, so a
     * failing case never reaches the thread that posted it.
     */
    public Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Code 0 swaps in an indeterminate spinner. Code 1, below, swaps in a
                    // horizontal bar with a maximum of 100 for file downloads.
                    case 0:
                        // The old dialog is dismissed first because the field is overwritten right
                        // after; without this, the old dialog would stay on screen with no
                        // reference left to close it.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        progressDialog = new ProgressDialog(XnappSync.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                        break;
                    case 1:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        progressDialog = new ProgressDialog(XnappSync.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                        // The maximum is set to 100, so the percentages that downloads report
                        // through publishProgress map directly onto the bar.
                        progressDialog.setMax(100);
                        break;
                    // Code 13 runs after a full, non-on-the-go download. It makes the new database
                    // live and then writes two repair copies of it.
                    case 13:
                        finishDownloadProcess();
                        AppUtils.createBackUpDB(XnappSync.this, AppConstants.basePath + "/Repair/", AppConstants.dbFolder, "XnappPresalesDB_Repair.s3db");
                        AppUtils.createBackUpDB(XnappSync.this, AppConstants.basePath + "/Repair/", AppConstants.dbFolder, "XnappPresalesDB_Repair_bk.s3db");
                        break;
                    // Code 18 means the download is complete. The cached route list is removed, so
                    // the next visit does not open the location list again, and the download time
                    // is stored.
                    case 18:
                        if (AppConfig.enableMultiLocation == 1 && multiLocationFile.exists())
                            multiLocationFile.delete();

                        AppUtils.saveStringPref(sodDownloadTimeKey, AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"), XnappSync.this);
                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Sync))
                                .setCancelable(false)
                                .setMessage(getString(R.string.Msg_DownloadCompleteSuccess))
                                .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        // An on-the-go run (sync type 9) only closes the progress
                                        // dialog. A full download also records modification times
                                        // and may go on to offer the media download.
                                        if (syncType != 9) {
                                            syncInProgress = false;
                                            // The button is disabled before the completion work,
                                            // so a second tap cannot run it twice.
                                            AppLogger.writeTaggedLog("Download completed successfully clicked", getClass().getSimpleName(), 3, "NAV");
                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            // The warehouse and customer stock timestamps are both
                                            // set to the new database's modification time, so the
                                            // next stock update asks only for changes made after
                                            // this download.
                                            AppUtils.saveStringPref(WarehouseUpdateThread.LAST_MODIFIED_KEY, DbCommon.getLastModifiedTime(XnappSync.this), XnappSync.this);
                                            AppUtils.saveStringPref(customerStockModifiedKey, DbCommon.getLastModifiedTime(XnappSync.this), XnappSync.this);
                                            DbCommon.updateMediaSyncTime(DbCommon.getDatabase(XnappSync.this), DbCommon.getCurrentDateTime());
                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();

                                            // getPendingCount returns 1 when both kinds of media
                                            // are pending, 2 for general media only and 3 for task
                                            // media only. That code is passed as text to
                                            // confirmMediaDownload, which later parses it back as
                                            // the media type. With 0, the screen closes at once
                                            // with RESULT_OK and clears the busy flag.
                                            final int riflResult = getPendingCount();
                                            if (riflResult > 0) {
                                                resultPending = true;
                                                confirmMediaDownload(String.valueOf(riflResult));
                                            } else {
                                                setResult(RESULT_OK);
                                                app.busy = false;
                                                finish();
                                            }
                                        } else if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                // The back key is consumed, so the button is the only way to close
                                // this dialog.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        }).show();
                        break;
                    // Code 19 is the general result alert. It rebuilds the menu and shows
                    // errorMessage, and it carries success texts such as the upload-complete
                    // message as well as failures. Its OK button clears syncInProgress.
                    case 19:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        loadMenu();
                        showAlert(XnappSync.this, getString(R.string.Msg_Sync), errorMessage, false);
                        break;
                    // Code 22 restarts a sync after a fresh authentication key arrives. The
                    // two-second sleep runs on the main thread; then the menu is rebuilt and a new
                    // SyncTask starts with the same sync type.
                    case 22:
                        Thread.sleep(2000);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        loadMenu();
                        syncTask = new SyncTask();
                        syncTask.execute(syncType);
                        break;
                    // Codes 23 to 27, 40, 44 and 48 only change the text of the current progress
                    // dialog. They assume that a dialog has already been shown.
                    case 23:
                        progressDialog.setMessage(progressMessage);
                        break;
                    case 24:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingPODProgress));
                        break;
                    // Code 28 means every pending media file downloaded. The pending flag and
                    // media sync time are reset. If the prompt followed a full download the screen
                    // closes; otherwise the menu is rebuilt so it reflects the new pending state.
                    case 25:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingDigitalPhotoProgress));
                        break;
                    case 26:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingAssetProgress));
                        break;
                    case 27:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingSurveyProgress));
                        break;
                    case 28:
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        AppUtils.saveIntPref("PENDINGMEDIADOWNLOAD", 0, XnappSync.this);
                        DbCommon.updateMediaSyncTime(DbCommon.getDatabase(XnappSync.this), DbCommon.getCurrentDateTime());
                        Toast.makeText(XnappSync.this, getString(R.string.Msg_Media_Download_success), Toast.LENGTH_LONG).show();
                        if (resultPending) {
                            setResult(RESULT_OK);
                            app.busy = false;
                            finish();
                        } else
                            loadMenu();
                        break;
                    // Code 29 means at least one media file failed. The pending flag is not
                    // cleared here, so the media item can stay on the rebuilt menu.
                    case 29:
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Toast.makeText(XnappSync.this, getString(R.string.Msg_Media_Download_Failed), Toast.LENGTH_LONG).show();
                        if (resultPending) {
                            setResult(RESULT_OK);
                            app.busy = false;
                            finish();
                        } else
                            loadMenu();
                        break;
                    // Code 30 shows the smart online sync result from errorMessage. Codes 31 and
                    // 32 report success or failure of the smart offline upload.
                    case 30:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        loadMenu();
                        showAlert(XnappSync.this, getString(R.string.Msg_Smart_Online_Sync), errorMessage, false);
                        break;
                    case 31:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Smart_Sync_Success), false);
                        break;
                    case 32:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Smart_Sync_Failed), false);
                        break;
                    // Code 33 reports that the server gave no response.
                    case 33:
                        progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_NoWebResponse), false);
                        break;
                    // Code 34 reports a failed load-sheet download; its OK button rebuilds the
                    // menu.
                    case 34:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.TitleText_Load_Sheet))
                                .setMessage(errorMessage)
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        loadMenu();
                                    }
                                }).show();
                        break;
                    // Code 35 means the load sheet was downloaded. OK closes this screen and opens
                    // the batch load-sheet screen when a shift mode is set, otherwise the plain
                    // one.
                    case 35:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.TitleText_Load_Sheet))
                                .setMessage(getString(R.string.Msg_Load_Sheet_Downloaded))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        AppLogger.writeTaggedLog("load sheet downloaded clicked", getClass().getSimpleName(), 3, "NAV");
                                        dialog.dismiss();
                                        finish();
                                        if (LocationConfig.getShiftMode() > 0)
                                            startActivity(new Intent(XnappSync.this, LoadSheetBatch.class));
                                        else
                                            startActivity(new Intent(XnappSync.this, LoadSheet.class));
                                    }
                                }).show();
                        break;
                    // Code 36 reports an error for a run started from the inventory menu. Passing
                    // true makes the alert close the screen when acknowledged.
                    case 36:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.TitleText_Load_Sheet), errorMessage, true);
                        break;
                    // Codes 37 to 39 end a customer stock update: imported, failed, or nothing to
                    // import.
                    case 37:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Stock_Sync_Success), false);
                        break;
                    case 38:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Stock_Sync_Failed), false);
                        break;
                    case 39:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        showAlert(XnappSync.this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Stock_Not_Available), false);
                        break;
                    case 40:
                        progressDialog.setMessage(progressMessage);
                        break;
                    // Code 41 means the multi-location route list was written. The location list
                    // opens for request code 2, and onActivityResult starts the download once a
                    // location is chosen.
                    case 41:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        syncInProgress = false;
                        startActivityForResult(new Intent(XnappSync.this, LocationList.class), 2);
                        break;
                    // Codes 42 and 43 end a multi-location route request that failed or returned
                    // no routes for this device. Both clear syncInProgress when acknowledged.
                    case 42:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_DownloadFailed))
                                .setMessage(errorMessage)
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        syncInProgress = false;
                                        loadMenu();
                                    }
                                }).show();
                        break;
                    case 43:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_DownloadFailed))
                                .setMessage(getString(R.string.Msg_DeviceNotAssigned))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        syncInProgress = false;
                                        loadMenu();
                                    }
                                }).show();
                        break;
                    case 44:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingTaskProgress));
                        break;
                    // Code 45 means licence authentication succeeded and the service settings are
                    // saved, so the start-of-day action is replayed.
                    case 45:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        handleStartOfDayClick();
                        break;
                    // Code 46 means licence authentication failed; the alert's button only closes
                    // it.
                    case 46:
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_Prompt))
                                .setMessage(getString(R.string.msg_Authenticate_failed))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {

                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        break;
                    // Code 47 means the installed version is below the minimum. A forced update
                    // (flag 1) shows only OK, an optional one (0) adds No, and any other flag
                    // value shows no dialog.
                    case 47:
                        switch (forceUpdateFlag) {
                            case 0: //not forced update
                                showUpdateAlert(getString(R.string.Msg_Title_Alert), getString(R.string.Msg_Update_app), 0);
                                break;
                            case 1: //forced
                                showUpdateAlert(getString(R.string.Msg_Title_Alert), getString(R.string.Msg_Forced_Update_app), 1);
                                break;
                        }
                        break;
                    case 48:
                        progressDialog.setMessage(getString(R.string.LblText_Location_QuotaUpdated));
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException("handler", e, getClass().getName());
            }
        }
    };

    /**
     * Attaches an adapter over menuItems and routes each click by the item's action code, not its
     * position. loadMenu can therefore add or remove items without breaking the mapping.
     */
    public final void setupMenuList() {
        try {

            menuListView = (ListView) findViewById(R.id.lv_MainMenu);
            MenuItemAdapter adapter = new MenuItemAdapter(this, menuItems);
            menuListView.setAdapter(adapter);

            menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Authentication comes first when the build is not locally configured and
                    // either no service is set up or the stored session is invalid. Every other
                    // action waits until that succeeds.
                    if (getString(R.string.localConfig).equals("0")
                            && ((AppConfig.sqlConnectionName.isEmpty() && AppConfig.webServiceUrl.isEmpty()) ||
                            !DbCommon.isSessionValid(XnappSync.this))) {
                        AppLogger.writeTaggedLog("XnappSync - Authenticate Device License Key ", getClass().getSimpleName(), 2, "NAV");
                        progressDialog = new ProgressDialog(XnappSync.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.msg_AuthenticateDeviceLicenseKey));

                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();

                        // The licence request runs off the main thread; its outcome is posted as
                        // code 45 or 46.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String resp = new SyncManager(XnappSync.this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, System.getProperty("licence.url", "https://sync.example/SyncService/SyncService.asmx")).authenticateDeviceLicense(); // a run points the setting at this machine

                                //If Reserved return notification..
                                if (AppUtils.lookupSyncErrorQuietly(resp).equals("")) {
                                    // An empty lookup result means the response is not an error
                                    // code. It is parsed as JSON, and the first LicenseKeyDetails
                                    // entry supplies the service URL, SQL connection name and
                                    // device id.
                                    try {
                                        JSONObject json = new JSONObject(resp);
                                        JSONArray licenseKeyDetails = json.getJSONArray("LicenseKeyDetails");
                                        JSONObject lk = licenseKeyDetails.getJSONObject(0);
                                        AppConfig.webServiceUrl = lk.getString("XnappSalesServiceURL");
                                        AppConfig.sqlConnectionName = lk.getString("XnappSalesSQLConnection");
                                        // The values go both into AppConfig and into the AppConfig
                                        // preferences, so later launches reuse them. apply writes
                                        // the preferences in the background.
                                        SharedPreferences.Editor sh = getSharedPreferences("AppConfig", 0).edit();
                                        sh.putString("WEBSERVICEURL", AppConfig.webServiceUrl);
                                        sh.putString("SQLCONNECTIONNAME", AppConfig.sqlConnectionName);
                                        sh.putString("DEVICEID", lk.getString("IMEINo"));
                                        sh.apply();
                                        // The client is rebuilt with the new URL before code 45
                                        // replays the click.
                                        webService = new SyncManager(XnappSync.this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
                                        syncHandler.sendEmptyMessage(45);
                                        return;
                                    } catch (Exception e) {
                                        AppLogger.logException("startEndOfDaySync", e, getClass().getSimpleName());
                                    }
                                }
                                // Reached when the response is an error code or the JSON lacks a
                                // field, so every failure ends in code 46.
                                syncHandler.sendEmptyMessage(46);
                            }
                        }).start();
                    } else {
                        //if auto upload running
                        if (SessionControlStore.getInitialDownload() == 9) {
                            // Initial-download state 9 blocks every menu action with an
                            // auto-upload notice.
                            AppLogger.writeTaggedLog("auto upload started - setOnItemClickListener clicked", getClass().getSimpleName(), 2, "NAV");
                            try {
                                new AlertDialog.Builder(XnappSync.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(getString(R.string.Msg_Prompt))
                                        .setMessage(getString(R.string.Msg_AutoUploadProgess))
                                        .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                                AppLogger.logException("startEndOfDaySync", e, getClass().getSimpleName());
                            }
                            return;
                        }

                        AppLogger.writeTaggedLog("XnappSync - setOnItemClickListener clicked", getClass().getSimpleName(), 2, "NAV");

                        //Prevent two click from user
                        if (syncInProgress) {
                            AppLogger.logWithTag("secound sync request not allowed", getClass().getSimpleName());
                            return;
                        }

                        // Items are looked up by position but dispatched by action. Disabled items
                        // are still shown, but clicks on them are ignored.
                        final MenuItem2 selectedItem = menuItems.get(position);
                        final int selectedPosition = selectedItem.action;
                        if (!selectedItem.enabled) return;

                        // Action 0 starts the start-of-day or end-of-day sync, depending on the
                        // session state. Action 7 maps to on-the-go sync type 9, and action 5
                        // offers the media download only when something is pending.
                        switch (selectedPosition) {
                            case 0: //start of day
                                handleStartOfDayClick();
                                break;

                            case 2: // midday upload
                                AppLogger.writeTaggedLog("XnappSync - setListViewData-setOnItemClickListener Case 2: SYNCTYPE_MIDDAY_UPLOAD ", getClass().getSimpleName(), 2, "NAV");
                                confirmAndStartSync(2);
                                break;

                            case 4: //transaction views - settlement
                                AppLogger.writeTaggedLog("XnappSync - setListViewData-setOnItemClickListener Case 4", getClass().getSimpleName(), 2, "NAV");
                                startEndDayMenu();
                                break;

                            case 5: // media sync
                                // Clearing resultPending means a media download started from the
                                // menu does not close the screen.
                                resultPending = false;
                                final int filesCount = getPendingCount();
                                if (filesCount > 0) {
                                    confirmMediaDownload(String.valueOf(filesCount));
                                }
                                break;
                            case 6: // load sheet
                                confirmAndStartSync(6);
                                break;
                            case 7: // on the go sync
                                confirmAndStartSync(9);
                                break;
                        }
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("setListViewData", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Fetches changed customer stock on a worker thread. The server's modification time is checked
     * first. The literal Null, a missing or very short value, or one equal to the stored time ends
     * the run with code 38 or 39 before any download.
     */
    public final void startStockUpdate() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.Msg_Stock_Downloading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every return path below pairs this call with unlockReentrant.
                    lockReentrant();
                    String lastModifiedTime = webService.getCustomerStockUpdateModifiedTime();
                    // A case-insensitive Null reply means the server has no stock, which is
                    // reported as code 39.
                    if (lastModifiedTime != null && lastModifiedTime.equalsIgnoreCase("Null")) {
                        syncHandler.sendEmptyMessage(39);
                        unlockReentrant();
                        return;
                    }

                    // A reply of ten characters or fewer is not taken as a time. A null reply, or
                    // a short reply without the empty-object marker, counts as a failure (38); a
                    // reply that contains the marker means no data (39). For example, an empty
                    // string gives 38, while a reply containing anyType{} gives 39.
                    if (lastModifiedTime == null || lastModifiedTime.length() == 0 || lastModifiedTime.contains("anyType{}") || lastModifiedTime.length() <= 10) {
                        if (lastModifiedTime == null || !lastModifiedTime.contains("anyType{}")) {
                            syncHandler.sendEmptyMessage(38);
                            unlockReentrant();
                        } else {
                            syncHandler.sendEmptyMessage(39);
                            unlockReentrant();
                        }
                        return;
                    }

                    // The server time is staged here and promoted to the committed key only after
                    // a successful import.
                    AppUtils.saveStringPref(customerStockTempModifiedKey, lastModifiedTime, XnappSync.this);
                    // Equal times mean nothing has changed since the last import, so nothing is
                    // downloaded.
                    if (lastModifiedTime.equalsIgnoreCase(AppUtils.getConfigValue(customerStockModifiedKey, XnappSync.this))) {
                        syncHandler.sendEmptyMessage(39);
                        unlockReentrant();
                        return;
                    }

                    try {
                        // The request asks for changes since the committed time, not the staged
                        // one.
                        String result = webService.getCustomerStockUpdate(AppUtils.getConfigValue(customerStockModifiedKey, XnappSync.this));
                        long resultValue = new TableSyncReader(XnappSync.this).importCustomerStock(result);
                        // An import result above -1 counts as success. A failed import of a
                        // non-empty reply is code 38; an empty reply, or one containing the
                        // marker, is code 39.
                        if (resultValue > -1) {
                            syncHandler.sendEmptyMessage(37);
                            AppUtils.saveStringPref(customerStockModifiedKey, AppUtils.getConfigValue(customerStockTempModifiedKey, XnappSync.this), XnappSync.this);
                        } else {
                            if (!result.isEmpty() && !result.contains("anyType{}"))
                                syncHandler.sendEmptyMessage(38);
                            else
                                syncHandler.sendEmptyMessage(39);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("startCustomerStockUpdate run = ", e, AppConstants.errorTag);
                        syncHandler.sendEmptyMessage(38);
                    }

                    unlockReentrant();

                }
            }).start();
        } catch (Exception e) {
            AppLogger.logException("startCustomerStockUpdate", e, AppConstants.errorTag);
        }
    }

    public final void startEndDayMenu() {
        try {
            final Intent endDayMenuIntent = new Intent(XnappSync.this, EndDayMenu.class);
            startActivity(endDayMenuIntent);
        } catch (Exception ex) {
            AppLogger.logException("startEndDayMenu", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Opens the undelivered-order screen for request code 4. onActivityResult checks again for
     * undelivered orders and offers the end-of-day upload when none remain.
     */
    public final void startUnDelivered() {
        try {
            Intent undeliveredIntent = new Intent(this, UnDeliveredOrder.class);
            startActivityForResult(undeliveredIntent, 4);
        } catch (Exception ex) {
            AppLogger.logException("startUnDelivered", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Releases the application's four locks under the same conditions lockReentrant used to take
     * them, so the two methods must change together. Any exception, such as one from unlocking a
     * lock that is not held, is logged and stops the remaining releases.
     */
    public final void unlockReentrant() {
        try {
            AppLogger.logWithTag("Enabled - " + AppUtils.getSyncTypeName(syncType), getClass().getSimpleName());
            if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0)
                if (app.printLock != null)
                    app.printLock.unlock();

            if (LocationConfig.getMinutesDelay() > 0)
                if (app.saveLock != null)
                    app.saveLock.unlock();

            if (LocationConfig.getTimeoutMinutes() > 0)
                if (app.syncLock != null)
                    app.syncLock.unlock();

            if (LocationConfig.getRetryCount() > 0)
                if (app.uploadLock != null)
                    app.uploadLock.unlock();
        } catch (Exception ex) {
            AppLogger.logException("unLockReentrant", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Downloads an update package. It returns 1 when the file was written, 0 when there is no
     * usable path or the download failed, 2 for server code 17 and 3 for code 18. checkAppUpdate
     * reads 3 as no package found and 2 as already up to date.
     */
    public final int downloadApp(String path, String fileName) {
        int returnValue = 0;

        // An empty path, a reserved error code or code 5 means there is nothing to download.
        if (path.equals("") || AppUtils.isReservedCode(path) || path.equals(String.valueOf(5)))
            return returnValue;

        if (path.equals(String.valueOf(17))) {
            returnValue = 2;
        } else if (path.equals(String.valueOf(18))) {
            returnValue = 3;
        } else {
            AppLogger.logWithTag("updating app from path " + path, "UpdateApp");
            returnValue = 1;
            // A horizontal dialog is shown during the download, and a spinner is restored
            // afterwards whether or not it succeeded.
            syncHandler.sendEmptyMessage(1);
            progressMessage = getString(R.string.TitleText_DownloadingData);
            syncHandler.sendEmptyMessage(23);
            long contentLength = AppUtils.downloadAndWriteToFile(path, fileName, "XnappSync");
            // downloadAndWriteToFile reports failure as -1 or -2 instead of a length.
            if (contentLength == -1 || contentLength == -2) {
                AppLogger.logWithTag("Process update app download failed " + path, "UpdateApp");
                returnValue = 0;
            }
            syncHandler.sendEmptyMessage(0);
        }
        return returnValue;
    }

    /**
     * Asks the server to open a transaction for the sync type and stores the key it returns.
     * processSync passes the session's initial state as eodState_Started and its started state as
     * eodState_Completed. A new transaction therefore moves the session to the started state, and
     * every failure restores the initial one. Returns the raw reply, or null when a pre-upload
     * step fails; callers check errorMessage rather than the return value.
     */
    public final String prepareSync(final int syncType, byte eodState_Started, byte eodState_Completed, boolean isNewTrans) {
        String retVal = "";
        try {
            AppConfig.deviceId = AppUtils.getDeviceId2();
            AppLogger.logWithTag("Prepare Sync with Sync Type " + AppUtils.getSyncTypeName(syncType), this.getClass().getSimpleName());

            // For a new transaction the state is reset before a fresh device-time key is made from
            // the current milliseconds. The reset also empties the stored device-time key, so in
            // the reverse order the new key would be cleared.
            if (isNewTrans) {
                resetEodStateKeepKeys(eodState_Completed);
                AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                AppUtils.setDeviceTimeSyncKey(AppConfig.deviceTimeSyncKey);
            } else
                AppLogger.logWithTag("Prepare Sync For Existing DeviceTimeSyncKey :" + AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());

            String result;
            switch (syncType) {
                // Download (3) uses the supervisor variant on multi-location devices and the plain
                // variant otherwise.
                case 3:
                    if (AppConfig.enableMultiLocation == 1)
                        result = webService.prepareDownloadDbPathBySupervisor(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    else
                        result = webService.prepareDownloadDbPath(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    break;
                case 9:
                    result = webService.realTimeDownloadSync(10);
                    break;
                // Full upload (1) first sends, in order, the location quota, POD, digital photo,
                // asset, survey and task uploads. The first three run only when their
                // configuration values enable them. The first failure restores the initial state,
                // posts code 19 with a matching message, and returns null without calling
                // fullUpload.
                case 1:
                    if (LocationConfig.getMaxRetries() == 1)
                        if (!checkLocationQuota()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_Location_Quota);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }

                    if (AppConfig.warningLevel != 0)
                        if (!uploadPod()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_UploadingPOD);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }
                    if (AppConfig.backupCount != 0)
                        if (!uploadDigitalPhoto()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_UploadingDigitalPhoto);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }

                    if (!uploadAsset()) {
                        resetEodStateKeepKeys(eodState_Started);

                        errorMessage = getString(R.string.Msg_SyncError_UploadingAsset);
                        syncHandler.sendEmptyMessage(19);
                        return null;
                    }
                    if (!uploadSurvey()) {
                        resetEodStateKeepKeys(eodState_Started);

                        errorMessage = getString(R.string.Msg_SyncError_UploadingSurvey);
                        syncHandler.sendEmptyMessage(19);
                        return null;
                    }
                    if (!uploadTask()) {
                        resetEodStateKeepKeys(eodState_Started);

                        errorMessage = getString(R.string.Msg_SyncError_UploadingTask);
                        syncHandler.sendEmptyMessage(19);
                        return null;
                    }
                    result = webService.fullUpload(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    break;
                // Midday upload (2) runs only the quota, POD and photo steps before the midday
                // upload call.
                case 2:
                    if (LocationConfig.getMaxRetries() == 1) {
                        if (!checkLocationQuota()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_Location_Quota);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }
                    }
                    if (AppConfig.warningLevel != 0)
                        if (!uploadPod()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_UploadingPOD);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }

                    if (AppConfig.backupCount != 0)
                        if (!uploadDigitalPhoto()) {
                            resetEodStateKeepKeys(eodState_Started);

                            errorMessage = getString(R.string.Msg_SyncError_UploadingDigitalPhoto);
                            syncHandler.sendEmptyMessage(19);
                            return null;
                        }

                    result = webService.middayUpload(AppConfig.sqlConnectionName, AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    break;
                // Load sheet (6) and smart sync (8) go straight to their own request. Any other
                // type sends nothing and continues with an empty reply.
                case 6:
                    result = webService.getLoadSheetDownload(AppConfig.sqlConnectionName, RouteControlDao.getRouteKey(), AppConfig.deviceId, AppConfig.deviceTimeSyncKey);
                    break;
                case 8:
                    result = webService.uploadSmartSyncData(LocationConfig.getTenantCode(), RouteSettings.getRouteCode(), AppConfig.deviceTimeSyncKey);
                    break;
                default:
                    result = "";
                    break;
            }

            // The attempt time is stored even when the reply is an error, and it feeds the
            // throttle in processSync. The early returns above skip this step.
            AppUtils.saveLongPref("LASTSYNCTIME", System.currentTimeMillis(), this);
            errorMessage = AppUtils.lookupSyncErrorQuietly(result);
            // Reserved codes are connection failures: code 19 is posted and the session state is
            // left unchanged.
            if (!AppUtils.isReservedCode(result)) {
                if (errorMessage.equals("")) {
                    AppLogger.logWithTag("Prepare Sync Success with transaction key: " + result, this.getClass().getSimpleName());

                    // Load-sheet keys are kept in their own field and preference; every other type
                    // overwrites the shared transaction key.
                    if (syncType == 6) {
                        AppConfig.loadSheetTransactionKey = result;
                        AppUtils.updateLoadSheetTransactionKey(result);
                    } else {
                        AppConfig.transactionKey = result;
                        AppUtils.setTransactionKey(result);
                    }
                } else {
                    AppLogger.logWithTag("Prepare Sync Server Error: " + AppUtils.lookupSyncError(result), this.getClass().getSimpleName());
                    String Result;
                    // Server code 12 is answered by requesting a new authentication key. On
                    // success the state is restored and code 22 restarts the sync after a pause;
                    // errorMessage is still set, so processSync ends this run. On failure,
                    // inventory-menu runs get code 36 and others code 19.
                    if (result.equals(String.valueOf(12))) {
                        progressMessage = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                        syncHandler.sendEmptyMessage(23);

                        //Get Authentication Key
                        AppLogger.logWithTag("Requesting for Authentication key", this.getClass().getSimpleName());

                        Result = webService.getAuthenticationKey();
                        if (AppUtils.isReservedCode(Result) || Result.equals("-1")) {
                            AppLogger.logWithTag("Authentication key Request returned error  " + AppUtils.lookupSyncError(Result), this.getClass().getSimpleName());

                            resetEodStateKeepKeys(eodState_Started);
                            if (callingClass.equals("InventoryMenu"))
                                syncHandler.sendEmptyMessage(36);
                            else
                                syncHandler.sendEmptyMessage(19);
                        } else {
                            AppLogger.logWithTag("Authentication key returned success", this.getClass().getSimpleName());

                            AppUtils.updateAuthenticationKey(Result);

                            resetEodStateKeepKeys(eodState_Started);
                            progressMessage = getString(R.string.Msg_Sync_Auth_Key_Received);
                            app.syncErrorCode = 1;
                            syncHandler.sendEmptyMessage(23);
                            syncHandler.sendEmptyMessage(22);
                        }
                    } else {
                        AppLogger.logWithTag("Prepare Sync Server Error  " + AppUtils.lookupSyncError(result), this.getClass().getSimpleName());
                        resetEodStateKeepKeys(eodState_Started);
                        // Only server code 19 on a run from the inventory menu uses code 36; every
                        // other server error shows the general alert.
                        if (callingClass.equals("InventoryMenu") && result.equals(String.valueOf(19)))
                            syncHandler.sendEmptyMessage(36);
                        else
                            syncHandler.sendEmptyMessage(19);
                    }
                }
            } else {
                AppLogger.logWithTag("Prepare Sync Connection Error  " + AppUtils.lookupSyncError(result), this.getClass().getSimpleName());
                syncHandler.sendEmptyMessage(19);
            }
            retVal = result;
        } catch (Exception e) {
            // An exception sets the upload-failed message, so processSync still sees a non-empty
            // errorMessage and stops. No alert code is posted here.
            this.errorMessage = getString(R.string.Msg_UploadFailed);
            AppLogger.logException("prepareFullUpload", e, XnappSync.class.getName());
        }
        return retVal;
    }

    /**
     * Resets the session state and clears both transaction keys; see resetEodState.
     */
    public final void resetEodStateKeepKeys(final byte state) {
        resetEodState(state, true);
    }

    /**
     * Saves the given initial-download state to the session store and always clears the stored
     * device-time key. With resetKeys true it also empties the shared and load-sheet transaction
     * keys. processFullDownload passes false on success so the keys are kept.
     */
    public final void resetEodState(final byte state, final boolean resetKeys) {
        SessionControlStore session = new SessionControlStore(this);
        SessionControlStore.setInitialDownload(state);
        session.saveSessionControl();
        AppLogger.logWithTag("EodState Reset to: " + AppUtils.getEodStateText(state) + " With ClearTransKey: " + resetKeys, XnappSync.class.getName());

        if (resetKeys) {
            AppConfig.transactionKey = "";
            AppUtils.setTransactionKey("");

            AppUtils.updateLoadSheetTransactionKey("");
        }

        AppUtils.setDeviceTimeSyncKey("");
    }

    /**
     * Starts a SyncTask for the type. When the flag is true the task starts at once; otherwise a
     * Yes/No dialog asks first, with load-sheet wording for type 6. Declining a load sheet
     * requested from the inventory menu closes the screen.
     */
    public final void startSyncWithPrompt(final int syncTypeToProcess, boolean isPromptRequired) {
        if (isPromptRequired == true) {
            syncTask = new SyncTask();
            syncTask.execute(syncTypeToProcess);
        } else {

            String title = getString(R.string.Msg_Prompt);
            String message = getString(R.string.Msg_DoUWantToContinue);

            if (syncTypeToProcess == 6) {
                title = getString(R.string.MenuBtnText_LoadSheet);
                message = getString(R.string.Msg_LoadSheet_Download);
            }
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            // The Yes button is disabled before the task starts, so a second tap
                            // cannot launch another task.
                            AppLogger.writeTaggedLog("Start Sync Clicked - " + AppUtils.getSyncTypeName(syncTypeToProcess), getClass().getName(), 2, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                            syncTask = new SyncTask();
                            syncTask.execute(syncTypeToProcess);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (syncTypeToProcess == 6) {
                                if (callingClass.equals("InventoryMenu"))
                                    XnappSync.this.finish();
                            }
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows a non-cancelable alert. Its OK button clears syncInProgress, which re-enables the
     * menu, and can also close the screen. The back key is swallowed, so OK is the only way out.
     */
    public final void showAlert(Context context,
                                final String title, final String message,
                                final boolean finishDialog) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(
                context.getString(R.string.Msg_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        AppLogger.writeTaggedLog("OK Clicked for " + message, getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                        syncInProgress = false;
                        if (dialog != null)
                            dialog.dismiss();

                        if (finishDialog)
                            XnappSync.this.finish();
                    }

                }
        );
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the overflow submenu on each resume. Item ids match the cases in
     * handleCustomMenuItem. Smart online sync (5), smart offline sync (6), stock sync (8) and sync
     * status (9) appear only when their session state or configuration allows.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 0, R.string.MenuBtnText_Config);
            menu.add(1, 3, 1, R.string.LblText_webCheck);
            menu.add(1, 2, 2, R.string.upload_log);
            menu.add(1, 4, 3, R.string.MenuBtnText_Reports);

            menu.findItem(1).setIcon(R.drawable.action_config);
            menu.findItem(3).setIcon(R.drawable.action_webcheck);
            menu.findItem(2).setIcon(R.drawable.action_uploadlog);
            menu.findItem(4).setIcon(R.drawable.action_reports);

            // Smart online sync needs state 5 or 12 and a non-empty print header; processSync uses
            // that header as the connection address for type 8.
            if ((SessionControlStore.getInitialDownload() == 5 || SessionControlStore.getInitialDownload() == 12) && LocationConfig.getPrintHeader().length() != 0) {
                menu.add(1, 5, 4, R.string.Msg_Smart_Online_Sync);
                menu.findItem(5).setIcon(R.drawable.action_smart_online_sync);
            }

            // Smart offline sync needs the special note, which handleCustomMenuItem uses as the
            // service address.
            if (LocationConfig.getSpecialNote() != null && LocationConfig.getSpecialNote().length() != 0) {
                menu.add(1, 6, 5, R.string.MenuBtnText_Smart_Sync);
                menu.findItem(6).setIcon(R.drawable.action_smart_offline_sync);
            }

            // Stock sync is hidden in states 0, 3 and 4, the states in which handleStartOfDayClick
            // starts a download.
            if (SessionControlStore.getInitialDownload() != 0 && SessionControlStore.getInitialDownload() != 3 && SessionControlStore.getInitialDownload() != 4 &&
                    AppConfig.updateCount == 1) {
                menu.add(1, 8, 6, R.string.LblText_StockSync);
                menu.findItem(8).setIcon(R.drawable.menu_icon_download);
            }

            //Add Menu "About" for entire Menu
            menu.add(1, 7, 7, R.string.MsgTitle_About);
            menu.findItem(7).setIcon(R.drawable.action_about);

            if (LocationConfig.getRoundingDigits() == 1) {
                menu.add(1, 9, 8, R.string.LblText_SyncStatus);
                menu.findItem(9).setIcon(R.drawable.action_syncstatus);
            }
            menu.add(1, 10, 5, R.string.MenuBtnText_Device_Compatibility);
            menu.findItem(10).setIcon(R.drawable.ic_launcher);
        } catch (Exception ex) {
            AppLogger.logException("onPrepareOptionsMenu", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Shows the update alert. OK, and No for optional updates, both set the error code to 1 and
     * post code 18, so the download-complete dialog still follows. OK also opens the app's store
     * page, and falls back to a web page when no app handles the market link.
     */
    public final void showUpdateAlert(String title, String message, int updateType) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.syncErrorCode = 1;
                            syncHandler.sendEmptyMessage(18);
                            String packageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            dialog.dismiss();
                        }
                    });
            if (updateType == 0) {
                builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.syncErrorCode = 1;
                        syncHandler.sendEmptyMessage(18);
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        } catch (Exception ex) {
            AppLogger.logException("Exception in ProcessUpdateApp- showAppUpdateAlert ", ex, "UpdateApp");
        }
    }

    /**
     * Downloads the pending media files.
     *
     * @return true when any file failed to download
     */
    public final boolean downloadMediaFiles(int mediaType) {
        boolean hasFailed = false;
        Cursor cursor;
        try {
            cursor = DbCommon.getMediaDownloadCursor(this, mediaType);
            // No cursor, or a cursor with no rows, means nothing to download, which counts as no
            // failure.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null)
                    cursor.close();
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException("Exception in downloadMediaFile ", e, "");
            return hasFailed;
        }
        int downloadedCount = 0;
        try {
            do {
                String downloadPath = cursor.getString(cursor.getColumnIndex("DownloadPath"));
                if (downloadPath != null && downloadPath.length() != 0) {
                    String extension = downloadPath.contains(".") ? downloadPath.substring(downloadPath.lastIndexOf(".")) : "";
                    String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
                    // Task media are named after the last path segment and skipped when that file
                    // already exists in the merchandising inbound folder. Other rows are named
                    // FileName plus the path's extension, so a path ending in photo.jpg with
                    // FileName A12 is saved as A12.jpg.
                    if (fileName.equalsIgnoreCase("Task")) {
                        String taskFileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
                        if (!new File(AppConstants.basePath + "/Images/Merchandising_Inbound/" + taskFileName).exists()) {
                            long result = AppUtils.downloadMediaFile(downloadPath, taskFileName, true);
                            if (result == -1L || result == -2L) {
                                hasFailed = true;
                            }
                        }
                    } else {
                        long result = AppUtils.downloadMediaFile(downloadPath, fileName + extension, false);
                        if (result == -1L || result == -2L) {
                            hasFailed = true;
                        }
                    }
                    // The percentage uses the cursor's full row count; the third counted row of
                    // four reports 75.
                    downloadedCount++;
                    int progress = (int) ((float) downloadedCount / cursor.getCount() * 100.0F);
                    mediaDownloadTask.reportProgress(progress);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // Any exception marks the batch as failed. The finally block closes the cursor on
            // every path that got past the first row.
            AppLogger.logException("Exception in downloadMediaFile ", e, "");
            hasFailed = true;
        } finally {
            cursor.close();
        }
        return hasFailed;
    }

    /**
     * Finishes a midday or smart upload after the server confirms it. Pending flags are reset,
     * local midday data is deleted, the time is stored and the session returns to state 5. The
     * success text travels in errorMessage: code 30 shows it for smart sync (8), and the general
     * alert shows it for other types.
     */
    public final void processMidDayUpload(int syncType) {
        try {
            DbHelper.resetPendingFlags(this);
            new DataUploadBuilder(this).deleteMidDayUploadData();
            errorMessage = getString(R.string.Msg_MiddayUploadSuccess);
            AppUtils.saveStringPref(middayUploadTimeKey, AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"), this);
            resetEodStateKeepKeys((byte) 5);
            AppLogger.logWithTag("processMidDayUpload Success", getClass().getName());
            if (syncType == 8) {
                syncHandler.sendEmptyMessage(30);
            } else {
                syncHandler.sendEmptyMessage(19);
            }
            app.syncErrorCode = 1;
        } catch (Exception e) {
            // On failure the locks are released and the menu is unblocked here; no alert is
            // posted.
            AppLogger.logException("processFullUpload2", e, XnappSync.class.getName());
            unlockReentrant();
            syncInProgress = false;
        }
    }

    /**
     * Dispatches overflow items by the ids set in prepareSubMenu, and returns false for any id it
     * does not handle.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 1:
                // Configuration returns with request code 1, and onActivityResult then reloads the
                // language and the menu.
                intent = new Intent(this, ConfigV1.class);
                intent.putExtra("CallingActivity", "Sync");
                startActivityForResult(intent, 1);
                return true;

            case 2:
                AppLogger.writeTaggedLog("XnappSync - onOptionsItemSelected Case 2", XnappSync.class.getSimpleName(), 2, "NAV");
                //Upload all logs
                startActivity(new Intent(this, UploadLogsActivity.class));
                return true;

            case 3:
                checkWebService();
                AppLogger.writeTaggedLog("XnappSync - onOptionsItemSelected Case 1", XnappSync.class.getSimpleName(), 2, "NAV");
                return true;

            case 4:
                AppLogger.writeTaggedLog("XnappSync - onOptionsItemSelected Case 3", XnappSync.class.getSimpleName(), 2, "NAV");
                startActivity(new Intent(this, ReportsMenu.class));
                return true;

            case 5:
                AppLogger.writeTaggedLog("XnappSync - onOptionsItemSelected Case 4", XnappSync.class.getSimpleName(), 2, "NAV");
                // Smart online sync runs as sync type 8 through the normal confirmation and
                // processSync path.
                confirmAndStartSync(8);
                return true;

            case 6:
                AppLogger.writeTaggedLog("XnappSync - onOptionsItemSelected Case 5", XnappSync.class.getSimpleName(), 2, "NAV");
                // Smart offline sync runs on its own thread: a connection check against the
                // special-note address, then a single upload call. The outcome is code 19 for no
                // connection, 31 for success or 32 for failure.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.Msg_UploadingTransactionData));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lockReentrant();
                        String response = HttpConnections.checkConnection(LocationConfig.getSpecialNote(), XnappSync.this);
                        if (!response.equals(getString(R.string.LblText_InternetPassed))) {
                            errorMessage = response;
                            syncHandler.sendEmptyMessage(19);
                        } else if (new SyncManager(XnappSync.this, AppConfig.smartSyncUrlBase, AppConfig.smartSyncUrlDefault, LocationConfig.getSpecialNote()).uploadSmartSync()) {
                            syncHandler.sendEmptyMessage(31);
                        } else {
                            syncHandler.sendEmptyMessage(32);
                        }
                        unlockReentrant();
                    }
                }).start();
                return true;

            case 7:
                intent = new Intent(this, About.class);
                startActivity(intent);
                return true;

            case 8:
                startStockUpdate();
                return true;
            case 9:
                intent = new Intent(this, SyncStatus.class);
                startActivity(intent);
                return true;
            case 10:
                intent = new Intent(this, DeviceCompatibilityActivity.class);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs one sync on the SyncTask worker thread. After a connection check it either fetches the
     * multi-location route list or walks the session states. Each type has an initial, started and
     * completed state: full upload 5, 2, 3; midday 5, 6, 5; download 3, 4, 5; load sheet 5, 11, 5;
     * smart 5, 12, 5; on-the-go 5, 13, 5. A run from the initial state opens a new transaction,
     * and a run from the started state resumes the existing one; both then wait for the server and
     * run the finish step.
     */
    public final void processSync(int syncType) {
        try {
            lockReentrant();
            this.syncType = syncType;
            AppLogger.logWithTag("Process Sync with " + AppUtils.getSyncTypeName(this.syncType) + " with Initial Download: " + AppUtils.getEodStateText(SessionControlStore.getInitialDownload()), getClass().getSimpleName());
            // Smart sync (8) checks the print-header address; every other type checks the sync web
            // service.
            String connectionResponse = HttpConnections.checkConnection(syncType == 8 ? LocationConfig.getPrintHeader() : AppConfig.webServiceUrl, XnappSync.this);
            AppLogger.writeTaggedLog("XnappSync - WebCheckResponse " + connectionResponse, this.getClass().getSimpleName(), 2, "TRACE");
            if (!connectionResponse.equals(getString(R.string.LblText_InternetPassed))) {
                errorMessage = connectionResponse;
                // With the session at 5 and the screen opened from the inventory menu, the failure
                // alert also closes the screen.
                if (SessionControlStore.getInitialDownload() == 5 && callingClass.equals("InventoryMenu")) {
                    syncHandler.sendEmptyMessage(36);
                } else {
                    syncHandler.sendEmptyMessage(19);
                }
                unlockReentrant();
                return;
            }
            AppLogger.logWithTag("Sync Type : " + this.syncType, this.getClass().getSimpleName());
            AppLogger.logWithTag("InitialDownload : " + (int) SessionControlStore.getInitialDownload(), this.getClass().getSimpleName());
            AppLogger.logWithTag("TransactionKey : " + AppConfig.transactionKey + " LoadsheetTransactionKey : " + AppConfig.loadSheetTransactionKey, this.getClass().getSimpleName());
            AppLogger.logWithTag("DeviceTimeSyncKey : " + AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());
            AppLogger.logWithTag("Last Sync Time : " + AppUtils.getConfigValue("LAST_SYNC_TIME", this), this.getClass().getSimpleName());

            //Is this Multi Location Enabled and MultiLocationFile is exists?..
            int EodState_Started;
            int EodState_Completed;
            int EodState_Initial;
            // A multi-location download with no cached route list fetches the routes, writes them
            // to the file and opens the location list (code 41). The download itself starts later,
            // from onActivityResult, once the file exists.
            if (AppConfig.enableMultiLocation == 1 && syncType == 3 && !multiLocationFile.exists()) {
                syncHandler.sendEmptyMessage(40);
                progressMessage = getString(R.string.Msg_MultiLocationDownloadProgress);
                String strMultiLocation = webService.getMultiLocationRoutes();
                // The empty-object marker means there are no routes for this device (code 43).
                if (strMultiLocation.equals("anyType{}")) {
                    syncHandler.sendEmptyMessage(43);
                    unlockReentrant();
                    return;
                }
                // The reply is Base64 text of compressed data. The decompressed text is checked
                // for an error code before it is written.
                byte[] dataBytes = Base64.decode(strMultiLocation, Base64.DEFAULT);
                String routes = new Compressor().decompress(dataBytes);
                errorMessage = AppUtils.lookupSyncErrorQuietly(routes);
                if (!errorMessage.equals("")) {
                    syncHandler.sendEmptyMessage(42);
                    unlockReentrant();
                    return;
                }

                //Write a RouteList file to show the Default location selection screen.
                try {
                    multiLocationFile.createNewFile();
                    if (multiLocationFile.exists()) {
                        FileWriter stream = new FileWriter(multiLocationFile);
                        stream.write(routes);
                        stream.close();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("processSync - MultiLocation file", ex, XnappSync.class.getName());
                    // A partly written file is removed, so the next run does not find the route
                    // list present and fetches it again.
                    multiLocationFile.delete();
                    errorMessage = AppUtils.getSyncErrorMessage(-1);
                    syncHandler.sendEmptyMessage(42);
                    unlockReentrant();
                    return;
                }

                syncHandler.sendEmptyMessage(41);
                unlockReentrant();
            } else {
                // State 0 refuses a download unless app.errorCount is non-zero. That count is
                // consumed here, and the state is set to 3 in memory only; the session is not
                // saved.
                if (SessionControlStore.getInitialDownload() == 0) {
                    if (app.errorCount == 0) {
                        AppLogger.logWithTag("EndofDayRun - blank db not allowed to download: RouteKey " + RouteControlDao.getRouteKey(), this.getClass().getName());
                        this.errorMessage = getString(R.string.Msg_Sync_EmptyDB);
                        syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    }
                    AppLogger.logWithTag("EndofDayRun - blank db Download enabled with flag: " + app.errorCount + " RouteKey: " + RouteControlDao.getRouteKey(), this.getClass().getName());
                    app.errorCount = 0;
                    SessionControlStore.setInitialDownload((byte) 3);
                }

                // Each case shows a spinner with its progress text and fixes the three states. The
                // default case uses the download states.
                switch (syncType) {
                    case 1:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_UploadProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 3;
                        EodState_Initial = 5;
                        EodState_Started = 2;
                        break;
                    case 2:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_Sync_MiddayUploadInProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 5;
                        EodState_Initial = 5;
                        EodState_Started = 6;
                        break;
                    case 3:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_DownloadProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 5;
                        EodState_Initial = 3;
                        EodState_Started = 4;
                        break;
                    case 6:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_DownloadProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 5;
                        EodState_Initial = 5;
                        EodState_Started = 11;
                        break;
                    case 8:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_Sync_MiddayUploadInProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 5;
                        EodState_Initial = 5;
                        EodState_Started = 12;
                        break;
                    case 9:
                        syncHandler.sendEmptyMessage(0);
                        progressMessage = getString(R.string.Msg_DownloadProgress);
                        syncHandler.sendEmptyMessage(23);

                        EodState_Completed = 5;
                        EodState_Initial = 5;
                        EodState_Started = 13;
                        break;
                    default:
                        EodState_Completed = 5;
                        EodState_Initial = 3;
                        EodState_Started = 4;
                        break;
                }
                AppLogger.logWithTag("Process Sync with EodState Started " + AppUtils.getEodStateText((byte) EodState_Started) + " " + EodState_Started + " EodState Completed " + AppUtils.getEodStateText((byte) EodState_Completed) + " " + EodState_Completed + " EodState Initial " + AppUtils.getEodStateText((byte) EodState_Initial) + " " + EodState_Initial, this.getClass().getSimpleName());

                //If table count is enabled and the authentication key is not received yet, request for it
                if ((LocationConfig.getTableCount() == 1 && app.deviceId.equals("")) || app.syncErrorCode == 12 || app.syncErrorCode == 32) {

                    progressMessage = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                    syncHandler.sendEmptyMessage(23);

                    AppLogger.logWithTag("Requesting for Authentication key  ", this.getClass().getSimpleName());

                    //Get Authentication Key
                    String resp = webService.getAuthenticationKey();
                    AppLogger.logWithTag("Authentication key Request returned", this.getClass().getSimpleName());

                    if (resp.equals("-1")) {
                        AppLogger.logWithTag("Authentication key Generate Key disabled ", this.getClass().getSimpleName());
                        resetEodStateKeepKeys((byte) EodState_Initial);

                        errorMessage = AppUtils.getSyncErrorMessage(32);
                        if (callingClass.equals("InventoryMenu"))
                            syncHandler.sendEmptyMessage(36);
                        else
                            syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    }

                    errorMessage = AppUtils.lookupSyncErrorQuietly(resp);
                    if (!errorMessage.equals("")) {
                        AppLogger.logWithTag("Authentication key returned Error  " + AppUtils.lookupSyncError(resp), this.getClass().getSimpleName());

                        resetEodStateKeepKeys((byte) EodState_Initial);
                        if (callingClass.equals("InventoryMenu"))
                            syncHandler.sendEmptyMessage(36);
                        else
                            syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    }
                    AppLogger.logWithTag("Authentication key returned success  ", this.getClass().getSimpleName());
                    AppUtils.updateAuthenticationKey(resp);
                    progressMessage = getString(R.string.Msg_Sync_Auth_Key_Received);
                    app.syncErrorCode = 1;
                    syncHandler.sendEmptyMessage(23);
                }

                // Starting fresh: the throttle below refuses a new transaction too soon after the
                // last attempt. Otherwise prepareSync opens a transaction and moves the session to
                // the started state.
                if (SessionControlStore.getInitialDownload() == EodState_Initial) {
                    AppLogger.logWithTag("DbSessionControl.getInitialDownload() = EodState_Initial", this.getClass().getSimpleName());
                    long now = System.currentTimeMillis();

                    long lastSync = AppUtils.getConfigLong("LASTSYNCTIME", this);
                    // With a request timeout of 600000 ms and the last attempt 120000 ms ago,
                    // 120000 falls inside the window, so the user is told to wait. A negative
                    // difference, as after the clock moves back, is not blocked. A difference of
                    // exactly zero is blocked and also clears the stored time.
                    if (lastSync != 0 && LocationConfig.getRequestTimeoutMs() != 0) {

                        long timediffslastsync = now - lastSync;

                        if ((timediffslastsync >= 0 && LocationConfig.getRequestTimeoutMs() >= timediffslastsync)) {
                            errorMessage = getString(R.string.Msg_Waitfor_NextSync) + AppUtils.waitingTimeForSync(timediffslastsync);
                            if (timediffslastsync <= 0) { // to reset time for sync
                                AppUtils.saveLongPref("LASTSYNCTIME", 0L, this);
                            }
                            syncHandler.sendEmptyMessage(19);
                            unlockReentrant();
                            return;
                        }

                        // Prepare Sync will reset Database State and keys
                        prepareSync(syncType, (byte) EodState_Initial, (byte) EodState_Started, true);

                        // A non-empty errorMessage means prepareSync failed; the run releases its
                        // locks and ends.
                        if (!errorMessage.equals("")) {
                            unlockReentrant();
                            syncInProgress = false;
                            return;
                        }
                    } else {
                        // Prepare Sync will reset Database State and keys
                        prepareSync(syncType, (byte) EodState_Initial, (byte) EodState_Started, true);
                        if (!errorMessage.equals("")) {
                            unlockReentrant();
                            syncInProgress = false;
                            return;
                        }
                    }
                }

                // Condition 1 - For Operations when Upload/Download was initiated and with No Transaction key
                if (SessionControlStore.getInitialDownload() == EodState_Started && AppConfig.deviceTimeSyncKey.equals("") &&
                        (syncType == 6 ?
                                (AppConfig.loadSheetTransactionKey != null && !AppConfig.loadSheetTransactionKey.equals("")) : (!AppConfig.transactionKey.equals("")))) {
                    // A started state that holds a transaction key but no device-time key ends
                    // with error 33. The state is reset to initial, which clears the keys.
                    AppLogger.logWithTag("EodState_Started, DeviceTimeSyncKey Empty, transaction key not empty", this.getClass().getSimpleName());

                    resetEodStateKeepKeys((byte) EodState_Initial);
                    errorMessage = AppUtils.getSyncErrorMessage(33);
                    syncHandler.sendEmptyMessage(19);
                    unlockReentrant();
                    return;
                }

                // In the started state with a device-time key but no transaction key, the key is
                // looked up on the server by device time. Server code 15 (no key found) opens a
                // new transaction that reuses the same device-time key. Any other error stops the
                // run; otherwise the returned key is kept in memory for this run.
                if (SessionControlStore.getInitialDownload() == EodState_Started && !AppConfig.deviceTimeSyncKey.equals("") &&
                        (syncType == 6 ?
                                (AppConfig.loadSheetTransactionKey == null || AppConfig.loadSheetTransactionKey.equals("")) : (AppConfig.transactionKey.equals("")))) {
                    progressMessage = getString(R.string.Msg_Sync_CheckingSyncKey);
                    syncHandler.sendEmptyMessage(23);

                    //Requesting DeviceTime SyncKey
                    AppLogger.logWithTag("Sync Started with no Transaction Key, requesting DeviceTime SyncKey " + AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());

                    String retVal;
                    if (syncType == 8)
                        retVal = webService.getSmartSyncKey(AppConfig.deviceTimeSyncKey);
                    else
                        retVal = webService.getSyncKey(AppConfig.deviceTimeSyncKey, AppConfig.sqlConnectionName, AppConfig.deviceId, syncType);

                    if (retVal.equals(String.valueOf(15))) { // No key found Error 15
                        AppLogger.logWithTag("Transaction Key Not Found " + AppUtils.lookupSyncError(retVal), this.getClass().getSimpleName());

                        prepareSync(syncType, (byte) EodState_Initial, (byte) EodState_Started, false);
                        if (!errorMessage.equals("")) {
                            unlockReentrant();
                            return;
                        }
                    } else {
                        errorMessage = AppUtils.lookupSyncErrorQuietly(retVal);
                        if (!errorMessage.equals("")) {
                            AppLogger.logWithTag("Transaction Key Error " + AppUtils.lookupSyncError(retVal), this.getClass().getSimpleName());
                            syncHandler.sendEmptyMessage(19);
                            unlockReentrant();
                            return;
                        }
                        AppLogger.logWithTag("Transaction Key Found " + retVal, this.getClass().getSimpleName());
                        if (syncType == 6)
                            AppConfig.loadSheetTransactionKey = retVal;
                        else
                            AppConfig.transactionKey = retVal;
                    }

                }

                // After the steps above, a run continues only in its started state with a key for
                // its type. With both keys empty the state is reset with error 33; any other
                // mismatch is refused as not allowed. For example, a full upload (initial 5,
                // started 2) with the session at 3 is refused.
                if (SessionControlStore.getInitialDownload() != EodState_Started || (syncType == 6 ?
                        (AppConfig.loadSheetTransactionKey == null || AppConfig.loadSheetTransactionKey.equals("")) : (AppConfig.transactionKey.equals("")))) {
                    if (SessionControlStore.getInitialDownload() == EodState_Started && AppConfig.deviceTimeSyncKey.equals("") &&
                            (syncType == 6 ?
                                    (AppConfig.loadSheetTransactionKey == null || AppConfig.loadSheetTransactionKey.equals("")) : (AppConfig.transactionKey.equals("")))) {
                        AppLogger.logWithTag("EodState_Started, DeviceTimeSyncKey Empty, transaction key empty", this.getClass().getSimpleName());

                        resetEodStateKeepKeys((byte) EodState_Initial);
                        errorMessage = AppUtils.getSyncErrorMessage(33);
                        syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    }
                    AppLogger.logWithTag("Operation Not Allowed", this.getClass().getSimpleName());
                    errorMessage = getString(R.string.Msg_SyncError_Operation_Not_Allowed);
                    syncHandler.sendEmptyMessage(19);
                    unlockReentrant();
                    return;
                }

                // Condition 2 - For Operations when Upload/Download was initiated and has valid transaction key. Check the status of the transaction from webservice
                AppLogger.logWithTag("Sync Started with transaction key " + AppConfig.transactionKey, this.getClass().getSimpleName());
                // Polls until the transaction finishes. For downloads this also sets dbPath, and
                // for load sheets loadSheetUrl.
                int statusResult = waitForTransactionKeyStatus(syncType);

                if (statusResult != 1) {
                    AppLogger.logWithTag("waitForTransactionKeyStatus Error " + AppUtils.syncErrorMessage(statusResult), this.getClass().getSimpleName());

                    // Code 30 is a timeout. It is shown without touching the session state, so the
                    // next run resumes through the started-state path. Code 12 requests a new
                    // authentication key and restarts through code 22. Any other code resets to
                    // the initial state.
                    if (statusResult == 30) {
                        AppLogger.logWithTag("Wait for trans status timeout  " + AppUtils.syncErrorMessage(statusResult), this.getClass().getSimpleName());

                        syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    } else if (statusResult == 12) {
                        progressMessage = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                        syncHandler.sendEmptyMessage(23);

                        //Get Authentication Key
                        AppLogger.logWithTag("Requesting for Authentication key  ", this.getClass().getSimpleName());

                        String resp = webService.getAuthenticationKey();
                        if (!AppUtils.isReservedCode(resp) && !resp.equals("-1")) {
                            AppLogger.logWithTag("Authentication key returned success", this.getClass().getSimpleName());

                            AppUtils.updateAuthenticationKey(resp);
                            progressMessage = getString(R.string.Msg_Sync_Auth_Key_Received);
                            app.syncErrorCode = 1;
                            syncHandler.sendEmptyMessage(23);
                            syncHandler.sendEmptyMessage(22);
                        } else {
                            AppLogger.logWithTag("Authentication key Request returned error  " + AppUtils.lookupSyncError(resp), this.getClass().getSimpleName());
                            syncHandler.sendEmptyMessage(19);
                        }
                        unlockReentrant();
                        return;
                    } else {
                        AppLogger.logWithTag("Prepare Sync Server Error  " + AppUtils.syncErrorMessage(statusResult), this.getClass().getSimpleName());
                        resetEodStateKeepKeys((byte) EodState_Initial);
                        if (callingClass.equals("InventoryMenu"))
                            syncHandler.sendEmptyMessage(36);
                        else
                            syncHandler.sendEmptyMessage(19);
                        unlockReentrant();
                        return;
                    }
                } else {
                    AppLogger.logWithTag("waitForTransactionKeyStatus Success ", this.getClass().getSimpleName());

                    // Finish steps: full upload, midday or smart upload, full or on-the-go
                    // download, or load-sheet download.
                    switch (syncType) {
                        case 1:
                            processFullUpload();
                            break;
                        case 2:
                            processMidDayUpload(syncType);
                            break;
                        case 3:
                            processFullDownload();
                            break;
                        case 6:
                            downloadLoadSheet();
                            break;
                        case 8:
                            processMidDayUpload(syncType);
                            break;
                        case 9:
                            processFullDownload();
                            break;
                    }
                }

                //Upload Device Usage Log,Error Log and use Log if the Counter is Greater than zero
                if (app.sequenceNo > 0 || app.queueSize > 0) {
                    try {
                        boolean[] blnLogs = {true, true, true};
                        int[] intLogs = {app.sequenceNo, app.queueSize, 0};
                        new LogUploader(this).uploadLogs(0, blnLogs, intLogs);
                        app.sequenceNo = 0;
                        app.queueSize = 0;
                    } catch (Exception e) {
                        AppLogger.logException("processSync - AutoUpload Log", e, this.getClass().getName());
                    }
                }
            }
            // Release on the success path; each early return above makes its own call.
            unlockReentrant();
        } catch (Exception e) {
            // On an exception, only locks held by this thread are released, because the failure
            // may have come before all of them were taken.
            if (app.printLock != null && app.printLock.isHeldByCurrentThread())
                app.printLock.unlock();

            if (app.saveLock != null && app.saveLock.isHeldByCurrentThread())
                app.saveLock.unlock();

            if (app.syncLock != null && app.syncLock.isHeldByCurrentThread())
                app.syncLock.unlock();

            if (app.uploadLock != null && app.uploadLock.isHeldByCurrentThread())
                app.uploadLock.unlock();
            syncInProgress = false;

            AppLogger.logException("processFullDownload", e, XnappSync.class.getName());
        }
    }

    /**
     * Opens the system installer for a package saved at the external storage root, with request
     * code 3 so onActivityResult can reopen it for a mandatory update. Above API 24 the file is
     * shared through the app's FileProvider with a read grant; older versions pass a plain file
     * URI.
     */
    public void installApp(String apkName) {
        try {
            String strFilePath = Environment.getExternalStorageDirectory().toString();
            File fileName = new File(strFilePath, apkName);
            AppLogger.writeTaggedLog("Installing app file path " + strFilePath + apkName, getClass().getSimpleName(), 2, "TRACE");
            if (fileName.exists()) {
                AppLogger.writeTaggedLog("Installing app started.", getClass().getSimpleName(), 2, "TRACE");
                Intent intent;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fileName);
                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(fileName), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivityForResult(intent, 3);
            } else {
                AppLogger.writeTaggedLog("installApp " + getString(R.string.Msg_NoNewApk), getClass().getSimpleName(), 2, "TRACE");
            }

        } catch (Exception ex) {
            AppLogger.logWithTag("installApp " + ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Sends a sync request through the confirmation dialog. The exception is a full upload when
     * dayOffset is 1, the idle timeout is positive and an unconfirmed order exists: a notice is
     * shown instead, and its button opens the order status screen.
     */
    public final void confirmAndStartSync(int syncType) {
        try {
            if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0 && syncType == 1
                    && new OrderConfirmChecker(this).hasUnconfirmedOrder()) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Sync))
                        .setMessage(getString(R.string.Msg_Unconfirmed_Order))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(XnappSync.this, OrderRequestStatus.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {
                startSyncWithPrompt(syncType, false);
            }
        } catch (Exception e) {
            AppLogger.logException("startEndOfDaySync", e, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Asks before downloading media. The argument carries the media type code from getPendingCount
     * and is handed to MediaDownloadTask. Declining closes the screen only when the prompt
     * followed a download.
     */
    public final void confirmMediaDownload(final String fileName) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_Continue_Media_Download))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        mediaDownloadTask = new MediaDownloadTask();
                        mediaDownloadTask.execute(fileName);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {

                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        if (resultPending) {
                            setResult(RESULT_OK);
                            app.busy = false;
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Polls the server for the status of the current transaction.
     *
     * @return 1 on success, 30 on timeout, 5 when there is no transaction key or on failure, otherwise the server's error code
     */
    public final int waitForTransactionKeyStatus(int syncType) {
        // Holds the last status reply, which the code mapping after the loop uses.
        String result = "";
        try {
            boolean isValid = false;
            // The poll runs only when the type's key is present: the load-sheet key for type 6,
            // the shared transaction key for every other type.
            if (syncType == 6) {
                if (AppConfig.loadSheetTransactionKey != null && !AppConfig.loadSheetTransactionKey.equals("")) {
                    isValid = true;
                }
            } else if (!AppConfig.transactionKey.equals("")) {
                isValid = true;
            }

            if (isValid) {
                // A full download (3) allows polls up to 180 s apart and 900 s in total; every
                // other type allows 60 s and 300 s.
                int minSyncWaitTimeout = syncType == 3 ? 180 : 60;
                int maxSyncTimeout = syncType == 3 ? 900 : 300;
                // The start is backdated by six seconds so the first pass already exceeds the
                // initial five-second wait, and the first status request goes out immediately.
                long currentTime, startTime = System.currentTimeMillis() - 6000L;
                long sync_wait_time = 5;
                long total_sync_wait_time = 0, checktime;
                int tries = 0;

                AppLogger.logWithTag("waitForTransactionKeyStatus with maxInterval " + minSyncWaitTimeout + " MaxWaitTime " + maxSyncTimeout, this.getClass().getName());
                // minSyncWaitTimeout -> maximum wait time for next check status (auto increment if status no update)
                // maxSyncTimeout -> sytem wait time for max sync. (app failed if exceeded)
                while (true) {
                    currentTime = System.currentTimeMillis();
                    // Whole seconds since the last poll. A poll happens once this exceeds
                    // sync_wait_time; until then the else branch refreshes the countdown.
                    checktime = (currentTime - startTime) / 1000; //in seconds
                    if (checktime > sync_wait_time) {
                        // total_sync_wait_time adds up the elapsed seconds at each poll and is
                        // compared with the overall limit after every pass.
                        total_sync_wait_time += checktime;
                        tries++;
                        if (syncType == 1 || syncType == 2 || syncType == 8)
                            progressMessage = getString(R.string.Msg_Sync_WaitingforUpload) + tries;
                        else if (syncType == 6)
                            progressMessage = getString(R.string.msg_server_retry) + tries;
                        else
                            progressMessage = getString(R.string.MSG_SERVERRETRY) + tries;
                        syncHandler.sendEmptyMessage(23);

                        //Get the status from server
                        if (syncType == 3 || syncType == 9) {
                            // Download status comes as JSON. When the sync timeout setting is 1,
                            // the real-time call is used and the sync times it returns are stored;
                            // otherwise the regular call supplies db_days and log_days for the log
                            // upload. Status 1 yields data_path, any other status yields its
                            // number, and unparseable text is used as it is.
                            if (LocationConfig.getSyncTimeoutSec() == 1) {
                                String response = webService.getRealTimeSyncStatus(AppConfig.transactionKey);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int status = jsonObject.optInt("status");
                                    if (status == 1) {
                                        AppUtils.saveStringPref("LAST_SYNC_TIME", jsonObject.optString("last_sync_time"), this);
                                        AppUtils.saveStringPref("LAST_PROMOTIONQUOTA_SYNC_TIME", jsonObject.optString("last_sync_time"), this);
                                        result = jsonObject.optString("data_path");
                                    } else {
                                        result = String.valueOf(status);
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logException("waitForTransactionKeyStatus - jsonObject", ex, this.getClass().getSimpleName());
                                    result = response;
                                }
                            } else {
                                String response = webService.getSyncStatusV1(AppConfig.transactionKey, AppConfig.sqlConnectionName, AppConfig.deviceId, syncType);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int status = jsonObject.optInt("status");
                                    if (status == 1) {
                                        app.sequenceNo = Integer.valueOf(jsonObject.optString("db_days"));
                                        app.queueSize = Integer.valueOf(jsonObject.optString("log_days"));
                                        result = jsonObject.optString("data_path");
                                    } else {
                                        result = String.valueOf(status);
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logException("waitForTransactionKeyStatus - jsonObject- Case 3 and 9. ", ex, this.getClass().getSimpleName());
                                    result = response;
                                }
                            }
                        } else if (syncType == 6) {
                            // Load-sheet and smart sync statuses are plain text. Other uploads
                            // parse JSON and reduce it to its status number, keeping the raw text
                            // if parsing fails.
                            result = webService.getSyncStatus(AppConfig.loadSheetTransactionKey, AppConfig.sqlConnectionName, AppConfig.deviceId, syncType);
                        } else if (syncType == 8) {
                            result = webService.getSmartSyncStatus(AppConfig.transactionKey);
                        } else {
                            result = webService.getSyncStatusV1(AppConfig.transactionKey, AppConfig.sqlConnectionName, AppConfig.deviceId, syncType);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.optInt("status");
                                if (status == 1) {
                                    app.sequenceNo = Integer.valueOf(jsonObject.optString("db_days"));
                                    app.queueSize = Integer.valueOf(jsonObject.optString("log_days"));
                                }
                                result = String.valueOf(status);
                            } catch (Exception ex) {
                                AppLogger.logException("waitForTransactionKeyStatus - jsonObject- Case default. ", ex, this.getClass().getSimpleName());
                            }
                        }

                        int waitTimeInSeconds = -1;
                        // A reply of 0 means the server is still working. P0 followed by a number
                        // asks for that many seconds before the next poll, so P045 gives 45.
                        if (!result.equals("0")) {
                            if (result.startsWith("P0")) { //P0--> retry in future seconds
                                String waitTime = result.replace("P0", "");
                                if (waitTime != null && !waitTime.equals("")) {
                                    try {
                                        waitTimeInSeconds = Integer.parseInt(waitTime);
                                    } catch (Exception ex) {
                                        waitTimeInSeconds = -1;
                                    }
                                }
                            } else if (syncType == 3 || syncType == 9) {
                                if (!result.trim().equals("")) {
                                    // A download reply containing a slash is the database location
                                    // and ends the wait with 1. A known error code is returned as
                                    // a number, or as 5 if it is not numeric. An empty reply keeps
                                    // polling.
                                    if (result.contains("/")) { //Trans completed
                                        dbPath = result;
                                        return 1;
                                    }
                                    errorMessage = AppUtils.syncErrorMessageFromCode(result);
                                    if (!errorMessage.equals("")) //Error occured
                                    {
                                        try {
                                            return Integer.parseInt(result);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return 5;
                                        }
                                    }
                                }
                            } else {
                                // For other types, a load-sheet reply containing http is the file
                                // location, and a reply of 1 means done. A known error ends a load
                                // sheet with 30; for other types it leaves the loop for the code
                                // mapping below. Unknown replies keep polling.
                                if (syncType == 6 && result.contains("http")) {   //results is success url..
                                    loadSheetUrl = result;
                                    return 1;
                                }
                                if (result.equals("1")) {
                                    return 1;
                                }
                                errorMessage = AppUtils.syncErrorMessageFromCode(result);
                                if (!errorMessage.equals("")) { //Error occured
                                    if (syncType == 6)
                                        return 30;
                                    else
                                        break;
                                }
                            }
                        }

                        // A fixed two-second pause follows each poll before the next interval is
                        // chosen.
                        Thread.sleep(2000);

                        // The next interval is a server-given wait capped at the maximum interval;
                        // otherwise it resets to 5 s once it has reached that maximum, or grows by
                        // 10 s. With a 60 s cap and no server waits, the intervals run 5, 15, 25,
                        // 35, 45, 55, 65 and then back to 5.
                        if (waitTimeInSeconds != -1 && waitTimeInSeconds != 0) {
                            //cap the waittime to  minSyncWaitTimeout seconds
                            if (waitTimeInSeconds > minSyncWaitTimeout)
                                sync_wait_time = minSyncWaitTimeout;
                            else
                                sync_wait_time = waitTimeInSeconds;
                        } else if (sync_wait_time >= minSyncWaitTimeout) {
                            sync_wait_time = 5;
                        } else {
                            // increase the wait by 10 seconds for every request up to minSyncWaitTimeout seconds
                            sync_wait_time += 10;
                        }
                        // The next interval is measured from the time read before this poll, so
                        // the request and the pause count toward it.
                        startTime = currentTime;
                    } else {
                        long remainingTime = sync_wait_time - checktime;
                        if (remainingTime < 0)
                            remainingTime = 0;
                        // The remaining seconds become mm:ss; for example, 75 gives 01:15.
                        retryMinutes = String.format("%02d", remainingTime / 60);
                        retrySeconds = String.format("%02d", remainingTime % 60);

                        if (syncType == 1 || syncType == 2) {
                            progressMessage = getString(R.string.Msg_Sync_RetryingforUpload) + retryMinutes + ":" + retrySeconds;
                            syncHandler.sendEmptyMessage(23);
                        } else if (syncType == 3 || syncType == 9) {
                            progressMessage = getString(R.string.LblText_RetrDownloadStatusFromServer) + retryMinutes + ":" + retrySeconds;
                        } else
                            progressMessage = getString(R.string.MSG_RETRYUPLOADSTATUSFROMSERVER) + retryMinutes + ":" + retrySeconds;
                        syncHandler.sendEmptyMessage(23);
                    }
                    // Passing the total limit sets the timeout message and returns 30.
                    if (total_sync_wait_time > maxSyncTimeout) {
                        AppLogger.logWithTag("waitForTransactionKeyStatus Max wait time " + total_sync_wait_time, this.getClass().getName());
                        errorMessage = AppUtils.getSyncErrorMessage(30);
                        return 30;
                    }
                }
            } else {
                return 5;
            }

            // Map the server error code
            try {
                // Reached only by leaving the loop on a known error for a type other than load
                // sheet. Codes 26, 27 and 31 become timeout code 30, other numbers are returned
                // unchanged, and non-numeric text gives 5.
                int resValue = Integer.parseInt(result);
                if (resValue != 26 && resValue != 27 && resValue != 31)
                    return resValue;
                return 30;
            } catch (Exception ex) {
            }
            return 5;
        } catch (Exception ex) {
            AppLogger.logException("waitForTransactionKeyStatus", ex, XnappSync.class.getSimpleName());
            ex.printStackTrace();
            return 5;
        }
    }

    @Override
    public void onSwipeRight() {
        confirmExit();
    }

    @Override
    public void onSwipeLeft() {
    }

    /**
     * Checks for an app update after a full download and always returns false. processFullDownload
     * relies on canContinue and the posted codes instead.
     */
    public final boolean checkAppUpdate() {
        try {
            String apkDownloadPath, resp = webService.getApplicationUpgradePath(); //Get Application Path
            JSONObject resJson = new JSONObject(resp);

            // A missing ApkDownloadPath or ForceApplicationUpdate field throws, and the check ends
            // with only a log entry.
            apkDownloadPath = resJson.getString("ApkDownloadPath");
            forceUpdateFlag = resJson.getInt("ForceApplicationUpdate");
            AppLogger.logWithTag("Get Application Path returned " + apkDownloadPath, "UpdateApp");
            // Device type 0 downloads and installs the package itself. Recording a forced update
            // first lets onActivityResult reopen the installer if the user cancels. Other device
            // types only compare the installed version code with the minimum; a lower one clears
            // canContinue and posts the update alert.
            if (RouteSettings.getDeviceType() == 0) {
                int val = downloadApp(apkDownloadPath, "xnapppresales.apk");
                AppLogger.logWithTag("ProcessAppDownload returned " + val, "UpdateApp");
                if (val == 0 || val == 3) {
                    AppLogger.logWithTag("Application Dwnld Error ", "UpdateApp");
                }
                syncHandler.sendEmptyMessage(0);
                if (val == 1) {
                    AppUtils.saveStringPref("PendingApplicationUpdate", forceUpdateFlag == 1 ? "1" : "0", this);
                    installApp("xnapppresales.apk");
                } else {
                    String msgText = "";
                    if (val == 3) {
                        AppLogger.logWithTag("App Not Found " + val, "UpdateApp");
                        msgText = getString(R.string.Msg_status_update_not_found);
                    } else if (val == 0) {
                        AppLogger.logWithTag("App Dwnld Error " + val, "UpdateApp");
                        msgText = getString(R.string.Msg_SyncError_Update_failed);
                    } else {
                        AppLogger.logWithTag("Application version up to date ", "UpdateApp");
                        msgText = getString(R.string.Msg_status_appversion_uptodate);
                    }
                    progressMessage = msgText;
                    syncHandler.sendEmptyMessage(23);
                    Thread.sleep(300);
                }
            } else {
                AppStartup appStartUp = new AppStartup(this);
                if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < appStartUp.getMinVersionCode()) {
                    canContinue = false;
                    syncHandler.sendEmptyMessage(47);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("Exception in ProcessUpdateApp ", ex, "UpdateApp");
        }
        return false;
    }

    /**
     * Loads an on-the-go download from RealTimeSync.json into the live database inside one
     * transaction. The first key must be TableColumnDetails, which gives column names, types and
     * keys per table. Each following key names a table: its rows are inserted when the table
     * exists locally, and passed to the skip parser otherwise. Returns true once the whole object
     * has been read and the reader closed.
     */
    public final boolean readRealTimeSyncData() {
        String tableName = "";
        TableSyncParser tableSyncParser = new TableSyncParser();
        JsonReader jsonReader = null;

        try {
            String jsonPath = AppConstants.basePath + "/Common/RealTimeSync.json";
            jsonReader = new JsonReader(new FileReader(new File(jsonPath)));
            jsonReader.beginObject();

            // Read Table Column ID Details
            if (jsonReader.hasNext()) {
                tableName = jsonReader.nextName();
                long aftParseTime = System.currentTimeMillis();
                AppLogger.logTrace("Download Started  with table:");
                if (tableName.equalsIgnoreCase("TableColumnDetails")) {
                    Map<String, CodeRecord> tableDetails = tableSyncParser.parseColumnDetails(jsonReader);
                    AppLogger.logWithTag("Download Completed with table:" + tableName + " in " + (System.currentTimeMillis() - aftParseTime) + " sec", AppConstants.logTag);

                    try {
                        app.database.beginTransaction();
                        while (jsonReader.hasNext()) {
                            // A failure in one table is logged, and the loop moves on to the next
                            // name.
                            try {
                                tableName = jsonReader.nextName();
                                AppLogger.logWithTag("Download Started with table:" + tableName, AppConstants.logTag);

                                if (tableDetails.get(tableName) != null) {
                                    if (DbCommon.tableExists(this, tableName)) {
                                        tableSyncParser.parseAndInsertInTable(this, jsonReader, tableName.toUpperCase(), tableDetails.get(tableName).getColumnNames(),
                                                tableDetails.get(tableName).getColumnTypes(), tableDetails.get(tableName).getKeyColumns());
                                    } else {
                                        tableSyncParser.parseAndSkipInTable(jsonReader, tableDetails.get(tableName).getColumnNames(), tableDetails.get(tableName).getColumnTypes());
                                    }
                                    AppLogger.logWithTag("Download Completed with table:" + tableName + " in " + (System.currentTimeMillis() - aftParseTime) + "sec", AppConstants.logTag);
                                }
                            } catch (Exception e) {
                                AppLogger.logException("ReadAndParseDownloadData -jsonReader ", e, this.getClass().getSimpleName());
                            }
                        }
                        // The transaction is marked successful only if the loop finishes;
                        // endTransaction in finally then commits, or otherwise rolls back.
                        app.database.setTransactionSuccessful();
                    } catch (Exception e) {
                        AppLogger.logException("ReadAndParseDownloadData -jsonReader ", e, this.getClass().getSimpleName());
                    } finally {
                        app.database.endTransaction();
                    }
                }
            }
            jsonReader.endObject();

            jsonReader.close();
            return true;
        } catch (Exception e) {
            AppLogger.logException("ReadAndParseDownloadData with TableName :" + tableName, e, XnappSync.class.getSimpleName());
            try {
                if (jsonReader != null)
                    jsonReader.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Start-of-day menu action. States 0, 3 and 4 start the download (type 3). States 5 and 2
     * start the full upload (type 1), but for route type 6 any undelivered order first opens the
     * undelivered-order screen. Other states do nothing.
     */
    public final void handleStartOfDayClick() {
        try {
            AppLogger.writeTaggedLog("XnappSync - setListViewData-setOnItemClickListener Case 0", this.getClass().getSimpleName(), 2, "NAV");
            if (SessionControlStore.getInitialDownload() == 3
                    || SessionControlStore.getInitialDownload() == 4 || SessionControlStore.getInitialDownload() == 0) {
                AppLogger.writeTaggedLog("XnappSync - SYNCTYPE_ENDOFDAY_DOWNLOAD ", this.getClass().getSimpleName(), 2, "NAV");
                confirmAndStartSync(3);
            } else if (SessionControlStore.getInitialDownload() == 5
                    || SessionControlStore.getInitialDownload() == 2) {
                if (RouteControlDao.getRouteType() == 6) {
                    OrderDeliveryRepository orderDeliveryRepository = new OrderDeliveryRepository(this);
                    boolean isUdnelivered = orderDeliveryRepository.isUnDeliveredOrderExist(0);
                    if (isUdnelivered) {
                        startUnDelivered();
                        return;
                    }
                    AppLogger.writeTaggedLog("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD ", this.getClass().getSimpleName(), 2, "NAV");
                } else {
                    AppLogger.writeTaggedLog("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD ", this.getClass().getSimpleName(), 2, "NAV");
                }
                confirmAndStartSync(1);
            }
        } catch (Exception ex) {
            AppLogger.logException("SODClick", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Makes the downloaded database live after a full download. The old handle is closed, the
     * database is reinitialised, the session is set to state 5 with application state 0 and saved,
     * and local app data and preferences are reset. It is called through handler code 13, so it
     * runs on the main thread.
     */
    public final void finishDownloadProcess() {
        try {
            if (app != null) {
                AppLogger.logWithTag("finishDownloadProcess ", "UpdateApp");
                app.database.closeDatabase();
                new SyncDatabase(this).initialize();
                SessionControlStore session = new SessionControlStore(this);
                SessionControlStore.setInitialDownload((byte) 5);
                SessionControlStore.setApplicationState((byte) 0);
                session.saveSessionControl();
                AppLogger.logWithTag("Download completed with session status - " + (int) SessionControlStore.getInitialDownload(), this.getClass().getName());

                //Update the local app DB after the full download
                AppStartup appStartup = new AppStartup(this);
                appStartup.updateLocalAppDb();
                AppUtils.saveLoadsheetDownloaded(false, this);

                //Reset the Preferences
                AppUtils.saveStringPref("LoadRequestCopyPrinted", String.valueOf(0), this);
                // When the sync timeout setting is 1, the promotion quota sync time restarts from
                // the current UTC time.
                if (LocationConfig.getSyncTimeoutSec() == 1) {
                    AppUtils.saveStringPref("LAST_PROMOTIONQUOTA_SYNC_TIME", AppUtils.formatUtcDate("yyyy-MM-dd HH:mm:ss"), this);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("finishSyncProcess", ex, AppConstants.errorTag);
        }
    }

    /**
     * Shows version and build taken from the package version name. The text before the first .B is
     * the version, and the text after the first B is the build. A name without .B throws before
     * either label is set.
     */
    public final void initializeVersionInfo() {
        try {
            findViewById(R.id.linOutletName).setVisibility(View.VISIBLE);
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String versionNo = versionName.substring(0, versionName.indexOf(".B"));
            String buildNo = versionName.substring(versionName.indexOf("B") + 1);
            ((TextView) findViewById(R.id.tvVersionNo)).setText(getString(R.string.LblText_Version) + " : " + versionNo);
            ((TextView) findViewById(R.id.tvBuildNo)).setText(getString(R.string.LblText_Build) + " : " + buildNo);
            if (SalesmanRepository.getSalesmanId() != null && SalesmanRepository.getLocalizedSalesmanName() != null) {
                ((TextView) findViewById(R.id.tvOutletName)).setText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName());
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Rebuilds menuItems in place and redraws the list. Which items appear depends on the route
     * key and type and the application state; the initial-download state then relabels, re-icons
     * or disables them. The adapter holds the same list and item objects, so changes made after an
     * item is added still show after invalidateViews.
     */
    public final void loadMenu() {
        try {

            menuItems.clear();
            final MenuItem2 menuDownload = new MenuItem2();
            menuDownload.iconRes = R.drawable.menu_icon_download;
            menuDownload.label = getString(R.string.MenuBtnText_StartOfDay);
            menuDownload.action = 0;

            final MenuItem2 menuMidDayUplaod = new MenuItem2();
            menuMidDayUplaod.iconRes = R.drawable.menu_icon_mid_day;
            menuMidDayUplaod.label = getString(R.string.MenuBtnText_Midday);
            menuMidDayUplaod.action = 2;


            final MenuItem2 transactionViews = new MenuItem2();
            transactionViews.iconRes = R.drawable.menu_icon_settlement;
            transactionViews.label = getString(R.string.MenuBtnText_Endday_Settlement);
            transactionViews.action = 4;

            final MenuItem2 mediaSync = new MenuItem2();
            mediaSync.iconRes = R.drawable.menu_icon_media_sync;
            mediaSync.label = getString(R.string.MenuBtnText_Media_Sync);
            mediaSync.action = 5;

            final MenuItem2 onTheGoOption = new MenuItem2();
            onTheGoOption.iconRes = R.drawable.menu_icon_download;
            onTheGoOption.label = getString(R.string.MenuBtnText_OnTheGo_Sync);
            onTheGoOption.action = 7;

            // Without a route key, only the start-of-day item is offered. Route types 3 and 4
            // always get start of day, plus midday upload when configured. Other routes choose by
            // application state, and initial-download state 11 adds the load-sheet item.
            if (RouteControlDao.getRouteKey() > 0) {
                if (RouteControlDao.getRouteType() != 4 && RouteControlDao.getRouteType() != 3) {
                    // Application state 5 or 0 offers start of day. Any other application state
                    // offers only midday upload, and only when it is configured.
                    if (SessionControlStore.getApplicationState() == 5) {
                        menuItems.add(menuDownload);
                    } else if (SessionControlStore.getApplicationState() != 0) {
                        if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0)
                            menuItems.add(menuMidDayUplaod);
                        else if (AppConfig.nodeCount == 1)
                            menuItems.add(menuMidDayUplaod);
                    } else {
                        menuItems.add(menuDownload);
                    }

                    if (SessionControlStore.getInitialDownload() == 11) {
                        final MenuItem2 loadSheetDownload = new MenuItem2();
                        loadSheetDownload.iconRes = R.drawable.menu_icon_load_sheet;
                        loadSheetDownload.label = getString(R.string.MenuBtnText_LoadSheet);
                        loadSheetDownload.action = 6;
                        menuItems.add(loadSheetDownload);
                    }
                } else {
                    menuItems.add(menuDownload);
                    if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0)
                        menuItems.add(menuMidDayUplaod);
                    else if (AppConfig.nodeCount == 1)
                        menuItems.add(menuMidDayUplaod);
                }
            } else {
                menuItems.add(menuDownload);
            }

            // Media sync appears while the pending flag is 1 or task media are pending. On-the-go
            // appears in state 5 when the sync timeout setting is 1.
            if (AppUtils.getConfigInt("PENDINGMEDIADOWNLOAD", this) == 1 || DbCommon.hasPendingTaskMedia(this))
                menuItems.add(mediaSync);

            if (SessionControlStore.getInitialDownload() == 5 && LocationConfig.getSyncTimeoutSec() == 1)
                menuItems.add(onTheGoOption);

            // State 9 disables both sync items. States 2, 5, 6 and 12 relabel the first item as
            // end of day. State 11 disables it together with midday and media. States 0, 3 and 4
            // keep start of day and disable midday. For example, state 2 shows an enabled
            // end-of-day item and a disabled midday item.
            switch (SessionControlStore.getInitialDownload()) {
                case 9:
                    menuDownload.iconRes = R.drawable.menu_icon_upload;
                    menuDownload.label = getString(R.string.MenuBtnText_EndOfDay);
                    menuDownload.enabled = false;
                    menuMidDayUplaod.enabled = false;
                    break;
                case 2:
                    menuDownload.iconRes = R.drawable.menu_icon_upload;
                    menuDownload.label = getString(R.string.MenuBtnText_EndOfDay);
                    menuMidDayUplaod.enabled = false;
                    break;
                case 5:
                    menuDownload.iconRes = R.drawable.menu_icon_upload;
                    menuDownload.label = getString(R.string.MenuBtnText_EndOfDay);
                    break;
                case 6:
                    menuDownload.iconRes = R.drawable.menu_icon_upload;
                    menuDownload.label = getString(R.string.MenuBtnText_EndOfDay);
                    menuDownload.enabled = false;
                    break;
                case 11:
                    menuDownload.enabled = false;
                    menuMidDayUplaod.enabled = false;
                    mediaSync.enabled = false;
                    break;
                case 12:
                    menuDownload.iconRes = R.drawable.menu_icon_upload;
                    menuDownload.label = getString(R.string.MenuBtnText_EndOfDay);
                    menuDownload.enabled = false;
                    menuMidDayUplaod.enabled = false;
                    break;
                case 4:
                    menuDownload.iconRes = R.drawable.menu_icon_download;
                    menuDownload.label = getString(R.string.MenuBtnText_StartOfDay);
                    menuMidDayUplaod.enabled = false;
                    break;
                case 0:
                case 3:
                    menuDownload.iconRes = R.drawable.menu_icon_download;
                    menuDownload.label = getString(R.string.MenuBtnText_StartOfDay);
                    menuMidDayUplaod.enabled = false;
                    mediaSync.enabled = false;
                    break;
            }

            AppLogger.logWithTag("Sync Screen Loaded with sync state: " + AppUtils.getEodStateText(SessionControlStore.getInitialDownload()) + " EOD: " + menuDownload.label + " MidDay Upload: " + menuMidDayUplaod.enabled, this.getClass().getSimpleName());
            menuListView.invalidateViews();
        } catch (Exception e) {
            AppLogger.logException("loadMenu", e, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Sends the pending location quota to the server before an upload. A result of 1 with no
     * mapped error clears the pending flags and passes. Any other code without an error message
     * also passes. An error message or an exception fails the upload.
     */
    public final boolean checkLocationQuota() {
        try {
            syncHandler.sendEmptyMessage(48);
            Message result = DbCommon.updateLocationQuota(this, QuotaDao.getPendingQuota());
            // This local variable shadows the field, which keeps its value; prepareSync sets its
            // own quota message on failure.
            String errorMessage = AppUtils.getSyncErrorMessage(result.what);
            if (errorMessage.isEmpty() && result.what == 1) {
                DbHelper.resetPendingFlags(this);
                return true;
            } else if (errorMessage.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("locationQuotaUpdate", e, XnappSync.class.getName());
        }
        return false;
    }

    /**
     * Marks a sync as running and takes up to four locks on the application object, each only when
     * its configuration check holds. unlockReentrant applies the same checks to release them.
     */
    public final void lockReentrant() {
        try {
            syncInProgress = true;
            AppLogger.logWithTag("Disabled - " + AppUtils.getSyncTypeName(syncType), this.getClass().getSimpleName());
            if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0)
                if (app.printLock != null)
                    app.printLock.lock();

            if (LocationConfig.getMinutesDelay() > 0)
                if (app.saveLock != null)
                    app.saveLock.lock();

            if (LocationConfig.getTimeoutMinutes() > 0)
                if (app.syncLock != null)
                    app.syncLock.lock();

            if (LocationConfig.getRetryCount() > 0)
                if (app.uploadLock != null)
                    app.uploadLock.lock();
        } catch (Exception ex) {
            AppLogger.logException("lockReentrant", ex, XnappSync.class.getSimpleName());
        }
    }

    /**
     * Handles returns from the installer (3), the location list (2), the undelivered-order screen
     * (4) and configuration (1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a mandatory update is pending, cancelling the installer shows a notice and opens
        // it again; any other result clears the pending flag.
        if (requestCode == 3 && AppUtils.getConfigValue("PendingApplicationUpdate", this).equals("1")) {
            if (resultCode == RESULT_CANCELED) {
                AppLogger.writeTaggedLog("XnappSync - User Cancelled : " + getString(R.string.msg_ForceUpdateMandatory), XnappSync.class.getSimpleName(), 2, "NAV");
                Toast.makeText(this, getString(R.string.msg_ForceUpdateMandatory), Toast.LENGTH_SHORT).show();
                installApp("xnapppresales.apk");
            } else
                AppUtils.saveStringPref("PendingApplicationUpdate", "0", this);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Once a location is chosen, the download is offered with a confirmation. Cancelling
            // the list closes the screen with result 1.
            if (AppConfig.enableMultiLocation == 1)
                ((TextView) findViewById(R.id.tvOutletName)).setText(RouteList.selectedRouteName);
            confirmAndStartSync(3);
        } else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            setResult(1);
            app.busy = false;
            finish();
        } else if (requestCode == 4) {
            // If undelivered orders remain, the user is told and the screen closes; otherwise the
            // end-of-day upload is offered.
            OrderDeliveryRepository orderDeliveryRepository = new OrderDeliveryRepository(this);
            boolean isUdnelivered = orderDeliveryRepository.isUnDeliveredOrderExist(0);
            if (isUdnelivered) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_UndeliveredOrderReasonUpdate))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XnappSync.this.finish();
                            }
                        }).show();

            } else {
                AppLogger.writeTaggedLog("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD (REQUEST_CODE_UNDELIVERY_REASON_UPDATE) ", XnappSync.class.getSimpleName(), 2, "NAV");
                startSyncWithPrompt(1, false);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Configuration may have changed the language. An empty or English setting selects
            // English, and the Thai setting selects Thai, before the toolbar title and menu are
            // reloaded. A missing LANGUAGE entry throws, and the exception is logged.
            try {
                AppUtils.setLanguage(this);
                Map<String, ?> pStrings = getSharedPreferences("AppConfig", 0).getAll();
                String language = pStrings.get("LANGUAGE").toString();
                if (language != null && (language.length() == 0 || language.equals(getString(R.string.LblText_English)))) {
                    Locale locale = new Locale("en", "EN");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                } else if (language.equals(getString(R.string.LblText_Thai))) {
                    Locale locale = new Locale("th", "TH");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }


                headerToolbar.setTitle(getString(R.string.MenuBtnText_Sync));
                loadMenu();
            } catch (Exception ex) {
                AppLogger.logException("REQUEST_CODE_CONFIG", ex, XnappSync.class.getSimpleName());
            }
        }
    }

    /**
     * Sets up the screen and can start work at once. A CallingClass of InventoryMenu asks to
     * download the load sheet, and the no-prompt upload key starts the full upload immediately. On
     * multi-location devices, an existing route list opens the location list first. Exceptions,
     * including one from a missing extras bundle, are logged and leave the rest of setup undone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String[] permissions = new String[]{
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.CAMERA"
            };
            // Requests the listed permissions with request code 1; onRequestPermissionsResult
            // closes the screen if any is denied.
            CommonMethodsV2.isPermissionGranted(this, permissions, 1);
        } catch (Exception e) {
            AppLogger.logException("onCreate - Permission check", e, XnappSync.class.getSimpleName());
        }

        try {
            // When checkActivityLoaded reports true, this instance closes before any setup.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.xnappsync);
            app = (XnappPreSalesMain) getApplicationContext();

            setupToolbars(true, true, true, false, false, new int[]{103}, null,
                    getString(R.string.MenuBtnText_Sync));
            if (LocationConfig.getReportDays() == 1)
                headerToolbar.getMenu().findItem(134).setVisible(false);

            initializeVersionInfo();
            AppLogger.writeTaggedLog("XnappSync - onCreate", this.getClass().getSimpleName(), 2, "NAV");

            webService = new SyncManager(this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
            menuItems = new ArrayList<>();
            setupMenuList();

            // The busy flag stays set until one of the exit paths that clear it closes the screen.
            app.busy = true;
            callingClass = getIntent().getExtras().getString("CallingClass");

            if (callingClass != null && callingClass.equals("InventoryMenu")) {
                confirmAndStartSync(6);
            } else if (callingClass != null && callingClass.equals(eodUploadWithoutPromptKey)) {
                startSyncWithPrompt(1, true);
            }

            //Check for the file exist for the Multi Location
            if (AppConfig.enableMultiLocation == 1) {
                String multiLocationFolderPath = AppConstants.basePath + "/MultiLocation/";
                File folder = new File(multiLocationFolderPath);
                if (!folder.exists())
                    folder.mkdir();

                multiLocationFile = new File(folder, "MultiLocation.json");
                if (multiLocationFile.exists()) {
                    startActivityForResult(new Intent(this, LocationList.class), 2);
                }
            }

            loadMenu();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, XnappSync.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "XnappSync - onDestroy");
        super.onDestroy();
    }

    /**
     * Acts only on the first back event of a press. With a cached route list the location list
     * opens; otherwise the exit prompt is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            //Check for the multi-Location from Menu Sync
            if (AppConfig.enableMultiLocation == 1 && multiLocationFile.exists()) {
                Intent routeListActivity = new Intent(this, LocationList.class);
                routeListActivity.putExtra("IsfromXnappSync", true);
                startActivityForResult(routeListActivity, 2);
            } else
                confirmExit();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Any denied permission closes the screen with result 1. The grant flag turns true as
            // soon as one permission is granted; on a local-configuration build the settings are
            // then loaded and the client is rebuilt.
            if (grantResults.length > 0 && requestCode == 1) {
                boolean isAllPermissionsGranted = false;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != 0) {
                        setResult(1);
                        finish();
                    } else {
                        isAllPermissionsGranted = true;
                    }
                }

                if (isAllPermissionsGranted && getString(R.string.localConfig).equals("1")) {
                    AppConfig.loadApplicationSettings(this);
                    webService = new SyncManager(this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, AppConstants.errorTag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The submenu is rebuilt on each resume so its items follow the current session state.
        prepareSubMenu(footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu());

    }

    /**
     * Encodes which media are pending as one number: 1 for both, 2 for general media only, 3 for
     * task media only, 0 for none. MediaDownloadTask passes it to downloadMediaFiles as the media
     * type.
     */
    public final int getPendingCount() {
        boolean isMediaPending = DbCommon.isMediaDownloadPending(DbCommon.getDatabase(this));
        boolean isTaskMediaPending = DbCommon.hasPendingTaskMedia(this);
        if (isMediaPending && isTaskMediaPending) {
            return 1;
        }
        if (isMediaPending) {
            return 2;
        }
        if (isTaskMediaPending) {
            return 3;
        }
        return 0;
    }

    /**
     * Checks the web service from the options menu. A blocking dialog stays up while a worker
     * thread tests the configured address and posts its results to messageHandler.
     */
    public final void checkWebService() {
        try {
            checkingDialog = ProgressDialog.show(this, getResources().getString(R.string.TitleText_AppName),
                    getString(R.string.LblText_CheckingInternet), true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String webServiceUrl = AppConfig.webServiceUrl;
                    if (webServiceUrl != null && webServiceUrl.length() > 0) {
                        statusMessage = getString(R.string.LblText_CheckingWebservice);
                        messageHandler.sendEmptyMessage(0);
                        String response = HttpConnections.checkConnection(webServiceUrl, XnappSync.this);
                        AppLogger.writeTaggedLog("XnappSync - WebCheckResponse " + response, getClass().getSimpleName(), 2, "TRACE");
                        if (response.equals(getString(R.string.LblText_InternetPassed))) {
                            statusMessage = "" + getString(R.string.LblText_WebservicePassed);
                        } else {
                            statusMessage = "" + getString(R.string.LblText_WebserviceFailed);
                        }
                        messageHandler.sendEmptyMessage(2);
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.logWithTag("Exception in menuWebCheck :" + e, XnappSync.class.getSimpleName());
        }
    }

    /**
     * The media upload helpers share one pattern: post the stage text, call fullMediaUpload with a
     * media code (1 POD, 2 digital photo, 3 survey, 4 asset, 5 and 6 task), and turn any exception
     * into false.
     */
    public final boolean uploadAsset() {
        boolean isUploaded;
        try {
            errorMessage = getString(R.string.Msg_SyncError_UploadingAsset);
            syncHandler.sendEmptyMessage(26);
            isUploaded = webService.fullMediaUpload(4);
        } catch (Exception e) {
            AppLogger.logException("processAssetUpload", e, XnappSync.class.getName());
            isUploaded = false;
        }
        return isUploaded;
    }

    public final boolean uploadDigitalPhoto() {
        boolean isUploaded;
        try {
            syncHandler.sendEmptyMessage(25);
            isUploaded = webService.fullMediaUpload(2);
        } catch (Exception e) {
            AppLogger.logException("processDIgitalPhotoUpload", e, XnappSync.class.getName());
            isUploaded = false;
        }
        return isUploaded;
    }

    /**
     * Downloads and installs the server's data after a successful poll. dbPath is split at its
     * last colon into address and expected length. The zip is downloaded with SyncTask progress,
     * its reported length is compared with the expected one, and either the database or, for
     * on-the-go runs, RealTimeSync.json is extracted. Every failure resets the session to 3, posts
     * code 19 and removes the zip.
     */
    public final void processFullDownload() {
        String commonPath = AppConstants.basePath + "/Common";
        String fileLength;
        String dbUrl;
        try {
            // For server/files/data.zip:52431, the address is server/files/data.zip and the
            // expected length is 52431. Without a colon, the address substring throws, and that is
            // handled as a general failure.
            int lastIndexOf = dbPath.lastIndexOf(":");
            fileLength = dbPath.substring(lastIndexOf + 1);
            dbUrl = dbPath.substring(0, lastIndexOf);
        } catch (Exception e) {
            AppLogger.logException("processFullDownload:Parsing DB Path String " + dbPath, e, XnappSync.class.getName());
            errorMessage = AppUtils.getSyncErrorMessage(-1);
            resetEodStateKeepKeys((byte) 3);
            syncHandler.sendEmptyMessage(19);
            return;
        }
        AppLogger.logWithTag("Process full download with DB Path  " + dbUrl + " File Length " + fileLength, XnappSync.class.getSimpleName());
        syncHandler.sendEmptyMessage(1);
        progressMessage = getString(R.string.TitleText_DownloadingData);
        syncHandler.sendEmptyMessage(23);
        String contentLength = AppUtils.downloadAndWriteToFile(dbUrl, "XnappPresales.zip", syncTask);
        syncHandler.sendEmptyMessage(0);
        // The download returns its length as text, or -1 or -2 on failure.
        if (contentLength.equals(String.valueOf(-1)) || contentLength.equals(String.valueOf(-2))) {
            AppLogger.logWithTag("ProcessFullDownload Download Zip File Error " + AppUtils.lookupSyncError(contentLength), XnappSync.class.getSimpleName());
            errorMessage = AppUtils.lookupSyncErrorQuietly(contentLength);
            resetEodStateKeepKeys((byte) 3);
            syncHandler.sendEmptyMessage(19);
            try {
                new File(commonPath + "/XnappPresales.zip").delete();
            } catch (Exception e) {
                AppLogger.logException("zip file delete ", e, XnappSync.class.getName());
            }
            return;
        }
        // The lengths are compared as text, so the server value must match the digits exactly; a
        // mismatch is error 29.
        if (!contentLength.equalsIgnoreCase(fileLength)) {
            AppLogger.logWithTag("ProcessFullDownload: file size mismatch : " + AppUtils.lookupSyncError(contentLength) + " server length : " + fileLength,
                    XnappSync.class.getName());
            errorMessage = AppUtils.getSyncErrorMessage(29);
            syncHandler.sendEmptyMessage(19);
            resetEodStateKeepKeys((byte) 3);
            try {
                new File(commonPath + "/XnappPresales.zip").delete();
            } catch (Exception e) {
                AppLogger.logException("zip file delete ", e, XnappSync.class.getName());
            }
            return;
        }
        AppLogger.logWithTag("ProcessFullDownload Download Success: contentLength: " + contentLength, XnappSync.class.getName());
        syncHandler.sendEmptyMessage(0);
        progressMessage = getString(R.string.TitleText_DecompressingData);
        syncHandler.sendEmptyMessage(23);
        int status;
        try {
            File file = new File(commonPath + "/XnappPresales.zip");
            // A zip that fails validation gives status 28. After an extraction attempt that does
            // not throw, the zip is deleted either way.
            if (AppUtils.isValidZipFile(this, file)) {
                (syncType == 9 ? new ZipExtractor(commonPath + "/XnappPresales.zip", "/RealTimeSync.json", commonPath + "/")
                        : new ZipExtractor(commonPath + "/XnappPresales.zip", "XnappPresalesDB.s3db", commonPath + "/")).extract();
                status = 1;
            } else {
                AppLogger.logWithTag("processFullDownload:Decompressing file invalid ", getClass().getName());
                status = 28;
            }
            file.delete();
        } catch (Exception e) {
            AppLogger.logException("processFullDownload:Decompressing file ", e, XnappSync.class.getName());
            status = 28;
        }
        if (status == 1) {
            // A full download replaces app.database with a new handle on the extracted file before
            // checking that session data is present.
            if (syncType != 9) {
                app.database = new SyncDatabase(this);
                app.database.openDatabase();
                ((SyncDatabase) app.database).initialize();
            }
            // Missing session details fail the download with the error text for an empty reply.
            if (!DbCommon.isSessionValid(this)) {
                AppLogger.logWithTag("ProcessFullDownload Session Control Details Missing Error " + AppUtils.lookupSyncError(""),
                        XnappSync.class.getSimpleName());
                errorMessage = AppUtils.lookupSyncErrorQuietly("");
                resetEodStateKeepKeys((byte) 3);
                syncHandler.sendEmptyMessage(19);
                return;
            }
            AppLogger.logWithTag("ProcessFullDownload Success", XnappSync.class.getName());
            // The session moves to 5 without clearing the transaction keys.
            resetEodState((byte) 5, false);
            if (syncType == 9) {
                if (readRealTimeSyncData()) {
                    File file = new File(AppConstants.basePath + "/Common/RealTimeSync.json");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else {
                // Code 13 switches the database on the main thread while this thread goes on to
                // the update check.
                syncHandler.sendEmptyMessage(13);
                progressMessage = getString(R.string.Msg_status_chking_updates);
                syncHandler.sendEmptyMessage(23);
                if (RouteSettings.getDeviceType() != 2) {
                    checkAppUpdate();
                }
            }
            // The completion dialog (code 18) is posted for device type 2, or when the update
            // check left canContinue set; otherwise the update alert's buttons post it.
            if (RouteSettings.getDeviceType() == 2 || canContinue) {
                app.syncErrorCode = 1;
                syncHandler.sendEmptyMessage(18);
            }
            // The support-app reset flag is raised in memory and in preferences after every
            // download that reaches this point.
            AppConfig.resetSupportAppDb = 1;
            SharedPreferences.Editor editor = getSharedPreferences("AppConfig", 0).edit();
            editor.putInt("RESETSUPPORTAPPDB", AppConfig.resetSupportAppDb);
            editor.apply();
            return;
        }
        AppLogger.logWithTag("ProcessFullDownload Decompress Error: " + AppUtils.syncErrorMessage(status), XnappSync.class.getName());
        errorMessage = AppUtils.getSyncErrorMessage(status);
        syncHandler.sendEmptyMessage(19);
        resetEodStateKeepKeys((byte) 3);
        try {
            new File(commonPath + "/XnappPresales.zip").delete();
        } catch (Exception e) {
            AppLogger.logException("zip file delete ", e, XnappSync.class.getName());
        }
    }

    /**
     * Downloads the load sheet from the address found by the poll and maps the numeric result to
     * an error text. An empty text means success (code 35); anything else is code 34.
     */
    public final void downloadLoadSheet() {
        if (!loadSheetUrl.equals("")) {
            AppLogger.logWithTag("Loadsheet download started with Url - " + loadSheetUrl, XnappSync.class.getName());
            errorMessage = AppUtils.getSyncErrorMessage((int) webService.downloadLoadSheet(RouteControlDao.getRouteKey(), loadSheetUrl, syncTask));
            if (errorMessage.equals("")) {
                syncHandler.sendEmptyMessage(35);
            } else {
                syncHandler.sendEmptyMessage(34);
            }
        }
    }

    /**
     * The task media upload has two parts. The second runs only after the first succeeds, and its
     * result does not change the return value.
     */
    public final boolean uploadTask() {
        boolean isUploaded = false;
        try {
            syncHandler.sendEmptyMessage(44);
            if (webService.fullMediaUpload(5)) {
                webService.fullMediaUpload(6);
                isUploaded = true;
            }
        } catch (Exception e) {
            AppLogger.logException("processFullTaskUpload", e, XnappSync.class.getName());
        }
        return isUploaded;
    }

    /**
     * Completes the end-of-day upload after the server confirms it. The session goes to 3, the
     * state handleStartOfDayClick treats as ready for a download. The customer limit is reset, the
     * time is stored, and a database backup named with the route key and a timestamp is written
     * before DataUploadBuilder's completion step runs.
     */
    public final void processFullUpload() {
        try {
            resetEodStateKeepKeys((byte) 3);
            AppConfig.existingCustomerLimit = 0;
            SharedPreferences.Editor editor = getSharedPreferences("AppConfig", 0).edit();
            editor.putInt("EXISTINGCUSTOMERLIMIT", AppConfig.existingCustomerLimit);
            editor.apply();
            errorMessage = getString(R.string.Msg_UploadCompleteSuccess);
            AppUtils.saveStringPref(eodUploadTimeKey, AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"), this);
            AppUtils.createBackUpDB(this, AppConstants.basePath + "/Backup/", AppConstants.dbFolder, "XnappPresalesDB_" + RouteControlDao.getRouteKey() + "_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss") + ".s3db");
            AppLogger.logWithTag("Db and Error log Backup created", getClass().getName());
            new DataUploadBuilder(this).onFullUploadCompleted();
            AppLogger.logWithTag("ProcessFullUpload Success: ", getClass().getName());
            // The success text in errorMessage is shown by the general alert.
            syncHandler.sendEmptyMessage(19);
            app.syncErrorCode = 1;
        } catch (Exception e) {
            AppLogger.logException("processFullUpload", e, XnappSync.class.getName());
            unlockReentrant();
            syncInProgress = false;
        }
    }

    public final boolean uploadPod() {
        boolean isUploaded;
        try {
            syncHandler.sendEmptyMessage(24);
            isUploaded = webService.fullMediaUpload(1);
        } catch (Exception e) {
            AppLogger.logException("processPODUpload", e, XnappSync.class.getName());
            isUploaded = false;
        }
        return isUploaded;
    }

    public final boolean uploadSurvey() {
        boolean isUploaded;
        try {
            errorMessage = getString(R.string.Msg_SyncError_UploadingSurvey);
            syncHandler.sendEmptyMessage(27);
            isUploaded = webService.fullMediaUpload(3);
        } catch (Exception e) {
            AppLogger.logException("processSurveyUpload", e, XnappSync.class.getName());
            isUploaded = false;
        }
        return isUploaded;
    }

    /**
     * Leaving the screen. It is ignored during a no-prompt upload when the end-of-day upload mode
     * is 2. State 5 closes at once with RESULT_CANCELED, state 9 shows the auto-upload notice, and
     * any other state asks with a Yes/No dialog.
     */
    public final void confirmExit() {
        BeatSelectionV2.refreshBeatList = false;
        if (RouteSettings.getEodUploadMode() == 2 && callingClass.equals(eodUploadWithoutPromptKey)) {
            return;
        }
        if (SessionControlStore.getInitialDownload() == 5) {
            setResult(RESULT_CANCELED);
            app.busy = false;
            finish();
        } else if (SessionControlStore.getInitialDownload() == 9) {
            try {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_AutoUploadProgess))
                        .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } catch (Exception e) {
                AppLogger.logException("startEndOfDaySync", e, XnappSync.class.getSimpleName());
            }
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_ExitQues))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            AppLogger.writeTaggedLog("Quit- Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            // A no-prompt launch marks the application's first run instead of
                            // returning a result and clearing the busy flag.
                            if (callingClass.equals(eodUploadWithoutPromptKey)) {
                                app.firstRun = true;
                            } else {
                                setResult(1);
                                app.busy = false;
                            }
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), null)
                    .show();
        }
    }

    /**
     * Runs downloadMediaFiles off the main thread with a horizontal dialog. The string argument is
     * parsed as the media type, and the result is posted as code 28 when no file failed and 29
     * otherwise.
     */
    public class MediaDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... fileName) {
            Message msg = Message.obtain();
            msg.what = downloadMediaFiles(Integer.valueOf(fileName[0])) ? 29 : 28;
            syncHandler.sendMessage(msg);
            return null;
        }

        /**
         * Lets downloadMediaFiles publish progress from the worker thread; onProgressUpdate then
         * sets the dialog on the main thread.
         */
        public void reportProgress(int value) {
            publishProgress(value);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    /** Told the percentage of a download as it goes. */
    public interface ProgressListener {
        void reportProgress(int value);
    }

    /**
     * Runs processSync on a worker thread. Because the task is the ProgressListener, file
     * downloads can report percentages, which onProgressUpdate applies to the current progress
     * dialog; processSync may already have replaced that dialog with a horizontal one.
     */
    public class SyncTask extends AsyncTask<Integer, Integer, String> implements ProgressListener {
        /**
         * The task's own copy of the sync type; processSync also stores it in the activity field
         * that the handler reads.
         */
        public int syncType;

        @Override
        public String doInBackground(Integer... params) {
            syncType = params[0];
            processSync(syncType);
            return null;
        }

        public void reportProgress(int value) {
            publishProgress(value);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses whatever dialog progressDialog refers to when processSync returns. Result
            // alerts posted earlier are separate dialogs and stay open.
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
