/*
 * Activity for editing the app's advanced connection settings: web service host, SQL connection
 * name, report email, three switches and a forced screen size. onCreate calls bindViews before
 * loadSettings, which fills the views from the "AppConfig" shared preferences. saveAndFinish
 * validates the input, and saveSettings then turns it into one KeyValue batch for
 * AppConfig.saveSettingsFromEntries. The menu can also repair the database on a worker thread,
 * check the web service on a worker thread, and restore the repaired database and restart the app.
 * The workers pass results to the UI thread through shared fields (repairMessage, webCheckMessage,
 * repairStatus, repaired), which they set before posting to repairHandler or timerHandler.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.background.HttpConnections;
import app.data.RepairDbAdapter;
import app.data.SessionControlStore;
import app.model.KeyValue;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DatabaseRepair;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides the base activity's prepareSubMenu and handleCustomMenuItem to build and answer its
 * own menu.
 */
public class ConfigAdvancedSettingsV1 extends XnappBaseActivity {

    public EditText urlEditText;
    public EditText connNameEditText;
    public EditText reportEmailEditText;
    public Switch autoEmailSwitch;
    public Switch multiDistributorSwitch;
    public Switch blankDownloadSwitch;
    public Button screenSizeButton;
    /**
     * Three localized labels in the order default, normal, large; a label's index is the
     * FORCESCREENSIZE value stored and read back. The array stays null until bindViews runs.
     */
    public String[] screenSizeOptions;

    public ProgressDialog repairDialog;
    /**
     * Written by the repair thread through performRepair; startRepair treats 1 as success and any
     * other value as failure.
     */
    public int repairStatus;
    public ProgressDialog checkDialog;
    public String webCheckMessage;

    public String repairMessage;
    /**
     * Set only by the repair thread. It blocks a second repair, unlocks restore-and-restart and is
     * forwarded to the reports screen.
     */
    public boolean repaired = false;
    /**
     * Set by saveAndFinish before saving; returnToConfig reads it to decide whether to show the
     * cancel toast.
     */
    public boolean configSaved = false;

    /**
     * Created while the activity is built, so it runs on the UI thread's looper. Code 0 copies
     * repairMessage into the dialog, 1 dismisses the dialog and 2 toasts repairMessage. The repair
     * thread sends 0, then 2, then 1, and they are handled in that order.
     */
    public final Handler repairHandler = new Handler() {
        @Override
        public void handleMessage (Message msg){

            try {
                if (msg.what == 0) {
                    repairDialog.setMessage(repairMessage);
                } else if (msg.what == 1) {
                    if (repairDialog != null && repairDialog.isShowing())
                        repairDialog.dismiss();
                } else if (msg.what == 2) {
                    Toast.makeText(ConfigAdvancedSettingsV1.this, repairMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                FileLogger.logException("handlerRepair", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * Same message codes as repairHandler, applied to checkDialog and webCheckMessage. Dismissing
     * without a null check relies on checkWebService assigning checkDialog before its thread
     * starts.
     */
    public final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage (Message msg){

            try {
                if (msg.what == 0) {
                    checkDialog.setMessage(webCheckMessage);
                } else if (msg.what == 1) {
                    checkDialog.dismiss();
                } else if (msg.what == 2) {
                    Toast.makeText(ConfigAdvancedSettingsV1.this, webCheckMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                FileLogger.logException("timerHandler", ex, getClass().getSimpleName());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded reports true, this instance finishes and returns
        // before any layout is inflated or bound.
        if(AppUtils.checkActivityLoaded(this)){
            this.finish();
            return;
        }
        setContentView(R.layout.config_advanced_settings_v1);

        FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - onCreate ",ConfigAdvancedSettingsV1.class.getSimpleName(), Log.DEBUG, "NAV");
        // Of the ids passed here, handleCustomMenuItem runs the web check for 121 and saves for
        // R.id.item_next; any other id falls to its default branch.
        setupToolbars(true,true,true,false,false
                ,new int[]{103, 121,R.id.item_next}
                ,new int[]{},getString(R.string.TitleText_AdvancedSettings));
        try{

            // The order matters, because loadSettings writes to the bound views and reads
            // screenSizeOptions. Run the other way round, it would fail and only log.
            bindViews();
            loadSettings();
        }catch(Exception ex){
            FileLogger.logException("onCreate", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }
    }

    @Override
    public void prepareSubMenu(Menu menu){

        try{
            // The ids 1 to 4 added below are the same ids switched on in handleCustomMenuItem.
            menu.clear();

            menu.add(1, 1, 0, R.string.MenuBtnText_Repair);
            menu.findItem(1).setIcon(R.drawable.action_repair);

            menu.add(2, 2, 0, R.string.MenuBtnText_Reports);
            menu.findItem(2).setIcon(R.drawable.action_reports);

            menu.add(3, 3, 0, R.string.MenuBtnText_RestoreAndRestart);
            menu.findItem(3).setIcon(R.drawable.action_restore_restart);

            menu.add(4,4,0,R.string.TitleText_MoreSettings);
            menu.findItem(4).setIcon(R.drawable.action_repair);

            // Once the initial download value is nonzero, Repair (1) and Restore and Restart (3)
            // are removed, leaving only Reports and More Settings.
            if(SessionControlStore.getInitialDownload()!=0){
                menu.removeItem(1);
                menu.removeItem(3);
            }

        }catch(Exception ex){
            FileLogger.logException("onPrepareOptionsMenu", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }

    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item){

        try {

            switch (item.getItemId()) {
                case 1:

                    // Repair runs at most once per activity instance; a second tap only shows a
                    // toast.
                    if (!repaired) {
                        FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPAIR", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        // Overwrites XnappPresalesDB_Repair.s3db in the Repair folder with
                        // XnappPresalesDB_Repair_bk.s3db, when that backup exists, before the
                        // repair thread starts.
                        String repairPath = AppConstants.dataDirPath + "/Repair/";
                        copyDatabase(this, repairPath, repairPath + "XnappPresalesDB_Repair_bk.s3db", "XnappPresalesDB_Repair.s3db");
                        startRepair();
                        break;
                    } else {
                        FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPAIR - Toast", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        Toast.makeText(this, "Already Repaired", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 121:
                    checkWebService();
                    break;
                case 2:
                    FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPORTS", getClass().getSimpleName(), Log.DEBUG, "NAV");
                    Intent intent = new Intent(this, ReportsMainV1.class);
                    intent.putExtra("CALLING_FROM_REPAIR", repaired);
                    startActivity(intent);
                    break;
                case 3:
                    // Restore and restart is only offered after a repair in this same instance has
                    // reported status 1.
                    if (repaired) {
                        FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_RESTORE_RESTART", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        confirmRestoreAndRestart();
                        break;
                    } else {
                        Toast.makeText(this, "Perform repair first", Toast.LENGTH_SHORT).show();
                        break;
                    }
                case 4:
                    FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - MENU_OPTIONS_MORE_SETTINGS", getClass().getSimpleName(), Log.DEBUG, "NAV");
                    Intent i = new Intent(this, MoreSettings.class);
                    startActivity(i);
                    break;
                // Saves, and finishes only when validation passes, then returns false like the
                // unhandled ids.
                case R.id.item_next:
                    saveAndFinish();
                    return false;
                default:
                    return false;
            }

        }catch(Exception ex){
            FileLogger.logException("onToolBarMenuItemSelected", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }
        // True for every handled id, including when the branch threw and the exception was logged.
        return true;
    }

    /**
     * Copies sSource to destPath + destDB, creating destPath first when needed. Failures are
     * logged and not rethrown, so callers cannot tell whether the copy happened.
     */
    public static void copyDatabase(Context context, String destPath, String sSource, String destDB)
    {

        try {
            FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - copyBackUpDBToOriginal Start:", context.getClass().getSimpleName(), Log.DEBUG, "NAV");
            File source = new File(sSource);
            File destDir = new File(destPath);

            if(!destDir.isDirectory() || !destDir.exists())
                destDir.mkdirs();

            File dest = new File(destPath+destDB);
            // Any SQLite rollback journal left next to the destination is deleted, even when no
            // copy follows, so it cannot be applied to the newly copied file.
            File dbJounalFile = new File(destPath+destDB+"-journal");
            if(dbJounalFile.exists())
                dbJounalFile.delete();
            if (source.exists())
            {
                if (!dest.exists())
                    dest.createNewFile();
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(dest);

                // Copies in 1 KB chunks until read returns -1 at end of file; for example, a
                // 2500-byte file is written as 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

            }
            FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - copyBackUpDBToOriginal End:", context.getClass().getSimpleName(), Log.DEBUG, "NAV");
        }
        catch(Exception ex)
        {
            FileLogger.logException("copyBackUpDBToOriginal",ex,context.getClass().getSimpleName());
        }
    }



    /**
     * Relaunches the app by scheduling its own launch intent and then killing the process. A null
     * context, or a package with no launch intent, makes it return without restarting.
     */
    public final void restartApp(Context c) {

        if (c == null) return;
        try {
            PackageManager pm = c.getPackageManager();
            if (pm != null) {

                Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());

                if (mStartActivity != null) {

                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    int mPendingIntentId = 223344;

                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code, so only the latest restart is scheduled.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

                    // The alarm fires 100 ms after the call; System.exit then ends this process,
                    // and the alarm starts a fresh one.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                    System.exit(0);
                }
            }

        } catch (Exception e) {
            FileLogger.logException("doRestart:", e  , ConfigAdvancedSettingsV1.class.getSimpleName());
        }
    }

    /**
     * Only the URL and connection name are required; the report email may be empty. If reading the
     * fields throws, the exception is logged and the input counts as valid.
     */
    public final boolean validateInput() {

        boolean result = true;
        try {
            //region Validate
            if(urlEditText.getText().toString().equals(""))
                return false;
            if(connNameEditText.getText().toString().equals(""))
                return false;
            //endregion
        }catch(Exception ex){
            FileLogger.logWithTag("Exception in checkValidation :" + ex.getMessage(), "AppConfig");
        }
        return result;
    }

    public final void saveSettings() {

        try {
            //region Read
            boolean isAutoEmail = autoEmailSwitch.isChecked();
            // Switch states are stored as the strings "1" and "0".
            String strautoEmail = "0";
            String strmultiDistributor = "0";

            if(isAutoEmail)
                strautoEmail = "1";
            //endregion

            if(blankDownloadSwitch.isChecked()){
                // Checking blank download sets the application's errorCount to 1; leaving it
                // unchecked keeps whatever value errorCount had.
                FileLogger.logWithTag("Config chkBlankDownload - checked",getClass().getName());
                XnappPreSalesMain xnappTGTAApp = ((XnappPreSalesMain) getApplicationContext());
                xnappTGTAApp.errorCount = 1;
            }
            if (multiDistributorSwitch.isChecked())
                strmultiDistributor = "1";

            String sSize = screenSizeButton.getText().toString();

            // Maps the button's label back to its index, for example "large" to 2; a label that
            // matches nothing saves 0.
            int screenSize = 0;
            for(int i=0;i<screenSizeOptions.length;i++){
                if(sSize.equals(screenSizeOptions[i]))
                    screenSize = i;
            }

            String webServiceUrl = urlEditText.getText().toString();

            if(webServiceUrl.endsWith("/"))
                webServiceUrl = webServiceUrl.substring(0, webServiceUrl.length()-1);

            // Keep the path part of the default service URL and put the entered host in front of it
            String defaultWebServiceUrl = AppConfig.webServiceUrl;
            String subStr = defaultWebServiceUrl.substring(defaultWebServiceUrl.indexOf("//")+2);
            subStr = subStr.substring(subStr.indexOf("/"));
            webServiceUrl = webServiceUrl + subStr;

            // Keys and values are paired by index, so both arrays must keep the same order.
            String[] keys = new String[] {"WEBSERVICEURL","SQLCONNECTIONNAME","REPORTEMAILID","ISMULTIDISTRIBUTOR","AUTOEMAIL","FORCESCREENSIZE"};
            String[] values = new String[] {webServiceUrl,connNameEditText.getText().toString(),reportEmailEditText.getText().toString()
                    ,strmultiDistributor,strautoEmail,String.valueOf(screenSize)};

            KeyValue[] itemBatch = new KeyValue[keys.length];
            for(int i=0;i<itemBatch.length;i++){
                itemBatch[i] = new KeyValue();
                itemBatch[i].key = keys[i];
                itemBatch[i].value = values[i];
            }
            XnappPreSalesMain xnappPreSalesMain = ((XnappPreSalesMain) getApplicationContext());
            // Clearing first leaves this batch at index 0, which is the one passed to
            // AppConfig.saveSettingsFromEntries.
            xnappPreSalesMain.itemBatches.clear();
            xnappPreSalesMain.itemBatches.add(itemBatch);

            if (xnappPreSalesMain.itemBatches != null && xnappPreSalesMain.itemBatches.size() != 0) {
                AppConfig.saveSettingsFromEntries(xnappPreSalesMain.itemBatches.get(0),this);
            }

            // Logs the URL as typed, not the composed URL that was saved.
            FileLogger.writeTaggedLog("Web ServiceURL -> " + urlEditText.getText().toString()
                    + ", SQL Connection -> " + connNameEditText.getText().toString()
                    + ", Report Email ID -> " + reportEmailEditText.getText().toString()
                    + ", Is Multi Distributor -> " + strmultiDistributor
                    + ", Auto Email -> " + strautoEmail
                    + ", Allow Black Download -> " + xnappPreSalesMain.errorCount,getClass().getSimpleName(), Log.VERBOSE, "TRACE");

        }catch(Exception e){
            e.printStackTrace();
            // Rethrows so saveAndFinish sees the failure. There it is logged, configSaved stays
            // true and the activity does not finish.
            throw new RuntimeException(e);
        }
    }

    public final void bindViews(){

        try{

            urlEditText = (EditText)findViewById(R.id.etUrl);
            connNameEditText = (EditText)findViewById(R.id.etConnName);
            reportEmailEditText = (EditText)findViewById(R.id.etReportEmailId);
            autoEmailSwitch = (Switch) findViewById(R.id.swAutoEmail);
            multiDistributorSwitch = (Switch) findViewById(R.id.swIsMulti);
            blankDownloadSwitch = (Switch) findViewById(R.id.swBlankDownload);
            screenSizeButton = (Button) findViewById(R.id.btnScreenSize);

            LinearLayout autosynctime = (LinearLayout) findViewById(R.id.linAutoSyncTime);
            TextView tvautoSyncTime = (TextView)findViewById(R.id.tvAutoSyncTime);

            XnappPreSalesMain appState = ( XnappPreSalesMain) this.getApplicationContext();

            // The auto sync time row is shown only when the application's language string is
            // non-empty, and it displays that string.
            if(!appState.language.equals("")){
                autosynctime.setVisibility(View.VISIBLE);

                tvautoSyncTime.setText(appState.language);
            }
            screenSizeOptions = new String[] {getString(R.string.LblText_DefaultScreen), getString(R.string.LblText_NormalScreen), getString(R.string.LblText_LargeScreen)};

        }catch(Exception ex){
            FileLogger.logException("initialize", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }
    }

    public void saveAndFinish() {
        try{
            if(validateInput()){

                // The flag is set before saving, so a save that throws still counts as saved when
                // returnToConfig checks it.
                configSaved = true;
                saveSettings();

                Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();

                finish();
            } else{
                Toast.makeText(this, getString(R.string.LblText_EnterDetails), Toast.LENGTH_LONG).show();
            }
        }catch(Exception ex){
            FileLogger.logWithTag("Exception in btnDone :" + ex.getMessage(), "AppConfig");
        }
    }

    public void startRepair(){

        try
        {

            // An indeterminate, non-cancelable dialog stays up until the thread sends message 1.
            repairDialog = ProgressDialog.show(this, "Repair", "In Progress...", true,false);
            new Thread(new Runnable() {

                public void run() {

                    repairMessage ="In Progress...";
                    repairHandler.sendEmptyMessage(0);
                    // Runs synchronously on this worker thread; repairStatus is read only after it
                    // returns.
                    performRepair();

                    if(repairStatus==1){
                        repaired = true;
                        repairMessage = "" + getString(R.string.Msg_Repair_Completed);
                    }
                    else{
                        repaired = false;
                        repairMessage = "" + getString(R.string.Msg_Repair_Failed);
                    }
                    // The toast (2) is sent before the dismiss (1); because the handler keeps that
                    // order, the result is shown as the dialog closes.
                    repairHandler.sendEmptyMessage(2);

                    repairHandler.sendEmptyMessage(1);

                }
            }).start();

        }
        catch (Exception ex)
        {
            FileLogger.logWithTag("Exception in launchRingDialogForRepair " + ex.getMessage(),ConfigAdvancedSettingsV1.class.getSimpleName());
        }

    }

    public void checkWebService(){

        try
        {
            checkDialog = ProgressDialog.show(this, getResources().getString(R.string.TitleText_AppName), getString(R.string.LblText_CheckingInternet), true,false);
            new Thread(new Runnable() {
                public void run() {

                    // Builds the URL the same way saveSettings does, from the typed host plus the
                    // default URL's path. The result is only tested, not stored.
                    String webServiceUrl = urlEditText.getText().toString();

                    if(webServiceUrl.endsWith("/"))
                        webServiceUrl = webServiceUrl.substring(0, webServiceUrl.length()-1);

                    String defaultWebServiceUrl = AppConfig.webServiceUrl;
                    String subStr = defaultWebServiceUrl.substring(defaultWebServiceUrl.indexOf("//")+2);
                    subStr = subStr.substring(subStr.indexOf("/"));
                    webServiceUrl = webServiceUrl + subStr;

                    if(webServiceUrl!=null && webServiceUrl.length()>0) {

                        webCheckMessage = getString(R.string.LblText_CheckingWebservice);
                        timerHandler.sendEmptyMessage(0);

                        // The check passes only when HttpConnections.checkConnection returns
                        // exactly the LblText_InternetPassed string.
                        if (HttpConnections.checkConnection(webServiceUrl, ConfigAdvancedSettingsV1.this)
                                .equals(getString(R.string.LblText_InternetPassed))) {
                            webCheckMessage = ""+ getString(R.string.LblText_WebservicePassed);
                        } else {
                            webCheckMessage = ""+ getString(R.string.LblText_WebserviceFailed);
                        }

                        timerHandler.sendEmptyMessage(2);
                        timerHandler.sendEmptyMessage(1);
                    }

                }
            }).start();

        }
        catch (Exception ex)
        {
            FileLogger.logWithTag("Exception in btnWebCheck :" + ex.getMessage(), "AppConfig");
        }
    }

    public final void loadSettings() {

        try {
            String strWebServiceUrl = "";
            String strSQLConnectionName = "";
            String strReportEmailId = "";
            String strisMultiDistributor = "";

            SharedPreferences xnappPreferences = getSharedPreferences("AppConfig", MODE_PRIVATE);

            Map<String, ?> items = xnappPreferences.getAll();

            // With no stored preferences, the text fields and switches are reset and the function
            // returns; the screen size button keeps its layout text.
            if (items == null || items.size()==0) {
                urlEditText.setText(strWebServiceUrl);
                connNameEditText.setText(strSQLConnectionName);
                reportEmailEditText.setText(strReportEmailId);
                autoEmailSwitch.setChecked(false);
                blankDownloadSwitch.setChecked(false);
                multiDistributorSwitch.setChecked(false);
                return;
            }

            int numbOfSlash=0;

            // A missing key makes toString throw; the catch logs it, and views not yet set keep
            // their layout values.
            String orgWebServiceUrl = items.get("WEBSERVICEURL").toString();

            // Keep only the scheme and host part (up to the third slash)
            for(int i=0;i<orgWebServiceUrl.length();i++){

                if(numbOfSlash==3)
                    break;

                strWebServiceUrl = strWebServiceUrl + orgWebServiceUrl.charAt(i);

                if(strWebServiceUrl.endsWith("/"))
                    numbOfSlash++;
            }

            if(strWebServiceUrl.endsWith("/"))
                strWebServiceUrl = strWebServiceUrl.substring(0, strWebServiceUrl.length()-1);

            urlEditText.setText(strWebServiceUrl);

            strSQLConnectionName = items.get("SQLCONNECTIONNAME").toString();
            connNameEditText.setText(strSQLConnectionName);

            // The report email comes from AppConfig.reportEmailId, not from the preference map.
            strReportEmailId = AppConfig.reportEmailId;
            reportEmailEditText.setText(strReportEmailId);

            String autoIsChecked = items.get("AUTOEMAIL").toString();
            // A value that is not a number throws NumberFormatException here, which ends loading
            // at this point through the catch.
            if (Integer.valueOf(autoIsChecked) == 1)
                autoEmailSwitch.setChecked(true);
            else
                autoEmailSwitch.setChecked(false);

            strisMultiDistributor = items.get("ISMULTIDISTRIBUTOR").toString();
            if(Integer.valueOf(strisMultiDistributor)==1)
                multiDistributorSwitch.setChecked(true);
            else
                multiDistributorSwitch.setChecked(false);

            // A forceScreenSize outside 0 to 2 leaves the button text unchanged.
            for(int i=0;i<screenSizeOptions.length;i++){
                if(AppConfig.forceScreenSize==i)
                    screenSizeButton.setText(screenSizeOptions[i]);
            }

        }catch(Exception ex){
            FileLogger.logWithTag("Exception in readSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
    }

    /**
     * Yes closes the application database and the repair database, copies the repaired file from
     * the Repair folder over XnappPresalesDB.s3db, and restarts the app. No passes a null
     * listener, so it only closes the dialog.
     */
    public final void confirmRestoreAndRestart(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_RestoreAndRestart))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {

                        XnappPreSalesMain appState=(XnappPreSalesMain)getApplicationContext();
                        RepairDbAdapter repairDB = new RepairDbAdapter(ConfigAdvancedSettingsV1.this);
                        // Both databases are closed before the copy, so no open connection holds
                        // the file that is being replaced.
                        appState.database.close();
                        repairDB.closeDatabase();
                        AppUtils.createBackUpDB(ConfigAdvancedSettingsV1.this,AppConstants.dataDirPath + "/", AppConstants.dataDirPath + "/Repair/XnappPresalesDB_Repair.s3db", "XnappPresalesDB.s3db");
                        restartApp(ConfigAdvancedSettingsV1.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    public final void performRepair(){

        DatabaseRepair databaseRepair = new DatabaseRepair(this);
        // repairStatus reads as the failure value -1 until repairDatabase returns its own result.
        repairStatus = -1;
        repairStatus = databaseRepair.repairDatabase();
    }

    @Override
    public void onDestroy(){
        AppUtils.clearDestroyedActivity(this,"ConfigAdvancedSettingsV1 - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the config screen instead of the default back action; false is returned for
        // every key, back included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnToConfig();
                break;

        }

        return false;
    }

    /**
     * Returns to ConfigV1 and forwards the CallingActivity extra this screen received. Unlike
     * saveAndFinish, it always starts ConfigV1 before finishing.
     */
    public final void returnToConfig(){

        Intent intent = new Intent(this,ConfigV1.class);
        intent.putExtra("CallingActivity", getIntent().getStringExtra("CallingActivity"));

        startActivity(intent);

        if(!configSaved)
            Toast.makeText(this,getString(R.string.LblText_Advanced_Settings_Cancel), Toast.LENGTH_LONG).show();

        finish();
    }

    /**
     * Shows a single-choice list with the button's current label preselected, or index 0 when none
     * matches. The pick only changes the button; saveSettings reads it later.
     */
    public void onBtnSpnScreenSizeClick(View v){

        try{

            if(screenSizeOptions==null)
                return;


            int chk = 0;
            for(int i=0;i<screenSizeOptions.length;i++){
                if(screenSizeOptions[i].equals(screenSizeButton.getText().toString()))
                    chk = i;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select ScreenSize");

            builder.setSingleChoiceItems(screenSizeOptions, chk, new DebouncedDialogClickListener() {

                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {

                    screenSizeButton.setText(screenSizeOptions[which]);
                    screenSizeButton.setTag(screenSizeOptions[which]);
                    FileLogger.writeTaggedLog("Screen Size change " + screenSizeOptions[which],getClass().getSimpleName(),Log.VERBOSE,"TRACE");
                    // Cancelling closes the list as soon as an item is picked, with no separate OK
                    // button.
                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }catch(Exception ex){
            FileLogger.logException("onBtnSpnScreenSizeClick", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }

    }
    /**
     * Shows the status bar for AppConstants.statusBarToggleDelay milliseconds and then goes back
     * to fullscreen.
     */
    public void onToggleStatusbar(View view) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs once and cancels itself, then posts the flag change to the UI
                    // thread, because window flags are changed from there and not from the Timer
                    // thread.
                    timer.cancel();
                    ConfigAdvancedSettingsV1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarToggleDelay);
        }catch(Exception ex){
            FileLogger.logException("onToggleStatusbar", ex, ConfigAdvancedSettingsV1.class.getSimpleName());
        }
    }

}
