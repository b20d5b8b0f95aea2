/*
 * Lets the user edit the web service address, connection name, report email and two option flags,
 * and also runs a database repair, a web service check, and a restore-and-restart. Saved settings
 * are read back into the form when the screen is created, and written on save, which then reloads
 * the application settings. The repair and the web check each run on a worker thread. Each worker
 * writes a message field and posts numbered messages to its own Handler, which updates the
 * progress dialog, shows a toast and dismisses the dialog on the UI thread. A successful repair
 * sets repairDone, which adds the Reports menu entry and blocks a second repair.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DatabaseRepair;
import app.util.FileLogger;
import app.background.HttpConnections;
import app.data.RepairDbAdapter;
import app.model.KeyValue;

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

public class ConfigAdvancedSettings extends XnappBaseActivity
{
	/**
	 * Bound once in bindViews; every other method assumes these views are non-null, so bindViews
	 * must run before loadPreferences or any save.
	 */
	public TextView deviceIdView;
	public EditText urlInput;
	public EditText connNameInput;
	public EditText reportEmailInput;

	/**
	 * Created by startRepair and checkWebService on the UI thread, then updated and dismissed only
	 * through the matching Handler.
	 */
	public ProgressDialog repairDialog;
	public ProgressDialog webCheckDialog;

	/**
	 * Set by the repair worker from repairResult; it decides whether menu item 2 (Reports) is kept
	 * and whether item 1 runs a repair again.
	 */
	public boolean repairDone = false;

	/**
	 * Each is written by a worker thread just before it posts a message, and read by the Handler
	 * when that message arrives.
	 */
	public String repairMessage;
	public String webCheckMessage;
	public CheckBox multiDistributorCheck, autoEmailCheck, blankDownloadCheck;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back does the same as a right swipe: reopen Config and close this screen; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelAndReturn();
		}
		return false;
	}

	@Override
	public void prepareSubMenu(Menu menu)
	{
		try{
			menu.clear();
			menu.add(1, 1, 0, R.string.MenuBtnText_Repair);
			menu.findItem(1).setIcon(R.drawable.action_repair);
			menu.add(1, 2, 0, R.string.MenuBtnText_Reports);
			menu.findItem(2).setIcon(R.drawable.action_reports);
			menu.add(1, 3, 0, R.string.MenuBtnText_RestoreAndRestart);
			menu.findItem(3).setIcon(R.drawable.action_restore_restart);
			menu.add(1, 4, 0, R.string.TitleText_MoreSettings);
			menu.findItem(4).setIcon(R.drawable.action_repair);
			// Item 2 is added first and then removed, so Reports only appears once repairDone is
			// true.
			if(!repairDone){
				menu.removeItem(2);
			}
		}catch (Exception ex){
			FileLogger.logException("onPrepareOptionsMenu", ex, ConfigAdvancedSettings.class.getSimpleName());
		}
	}
	@Override
	public boolean handleCustomMenuItem(MenuItem item)
	{
		try{
			switch (item.getItemId()) {
				case 1:
					// Before repairing, the repair database is copied into the Repair folder under
					// the app data directory; startRepair then works on a background thread, so
					// this case returns at once.
					if (!repairDone) {
						String repairDir = AppConstants.appDataDir + "/Repair/";
						String dest = repairDir + "XnappPresalesDB_Repair_bk.s3db";
						String source = "XnappPresalesDB_Repair.s3db";
						copyDatabase(this, repairDir, dest, source); //repair sales db
						startRepair();
					} else {
						Toast.makeText(this, "Already Repaired", Toast.LENGTH_LONG).show();
					}
					return true;
				case 2:
					Intent intent = new Intent(this, ReportsMainV1.class);
					intent.putExtra("CALLING_FROM_REPAIR",true);
					startActivity(intent);
					return true;
				case 3:
					showRestoreDialog();
					return true;
				case 4:
					Intent moreSettingsIntent = new Intent(this, MoreSettings.class);
					startActivity(moreSettingsIntent);
					return true;
				// Id 121 is one of the toolbar items registered in onCreate, not one of the
				// submenu items above.
				case 121:
					checkWebService();
					return true;
				case R.id.item_next:
					saveConfig();
					// Returns false even after saving, unlike the other handled items; an
					// exception in any case falls through to return true.
					return false;
				default:
					return false;
			}
		}catch (Exception ex){
			FileLogger.logException("onToolBarMenuItemSelected", ex, ConfigAdvancedSettings.class.getSimpleName());
		}
		return true;
	}

	@Override
	public void onSwipeRight() {
		cancelAndReturn();
	}

	@Override
	public void onSwipeLeft() {
		saveConfig();
	}

	/*
	 * Schedules a relaunch of the app and exits the current process
	 */
	public final void doRestart(Context context)
	{
		try {
			if (context != null) {

				PackageManager pm = context.getPackageManager();
				if (pm != null) {

					// The app's own launcher intent; if the context, package manager or intent is
					// null, nothing is scheduled and the process keeps running.
					Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
					if (mStartActivity != null) {

						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Request code for the pending intent; FLAG_CANCEL_CURRENT replaces any
						// earlier pending intent with the same code and intent.
						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// The alarm fires 100 ms after the process is killed by System.exit, so
						// the launcher activity starts in a fresh process.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						System.exit(0);

					}

				}

			}
		} catch (Exception ex) {
			FileLogger.logException("doRestart:", ex, ConfigAdvancedSettings.class.getSimpleName());
		}

	}

	@Override
	public void onDestroy()
	{
		AppUtils.clearDestroyedActivity(this, "ConfigAdvancedSettings - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If this activity is already loaded, the new instance closes before inflating its layout.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		setContentView(R.layout.config_advanced_settings);

		// Ids shown on the main toolbar; 121 leads to checkWebService and item_next leads to
		// saveConfig via handleCustomMenuItem.
		int[] mainMenuItems = {103, 121, R.id.item_next};

		setupToolbars(true,true,true, false, false, mainMenuItems, new int[] {},getString(R.string.TitleText_AdvancedSettings));

		try {
			bindViews();
			loadPreferences();
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, ConfigAdvancedSettings.class.getSimpleName());
		}

	}

	/*
	 * Load the manually saved preferences
	 */
	public final void loadPreferences()
	{
		try{
			SharedPreferences prefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
			Map<String, ?> appPreferences = prefs.getAll();
			// With no saved preferences the form is cleared and only the device id is filled in.
			if (appPreferences == null || appPreferences.size() == 0)
			{
				urlInput.setText("");
				connNameInput.setText("");
				deviceIdView.setText(AppUtils.getDeviceId2());
				reportEmailInput.setText("");
				autoEmailCheck.setChecked(false);
				blankDownloadCheck.setChecked(false);
				multiDistributorCheck.setChecked(false);
			} else {
				String appPackageName = "";
				String strUrl = appPreferences.get("WEBSERVICEURL").toString();
				Log.d("strUrl", strUrl);
				for (int count = 0, i = 0; i < strUrl.length() && count != 3; i++)
				{
					appPackageName += strUrl.charAt(i);
					if (appPackageName.endsWith("/")) {
						count++;
					}
				}
				if (appPackageName.endsWith("/")) {
					appPackageName = appPackageName.substring(0, appPackageName.length() - 1);
				}
				urlInput.setText(appPackageName);
				connNameInput.setText(appPreferences.get("SQLCONNECTIONNAME").toString());
				deviceIdView.setText(AppUtils.getDeviceId2());
				reportEmailInput.setText(appPreferences.get("REPORTEMAILID").toString());
				// Flags are stored as the strings "1" or "0"; any value other than 1 unchecks the
				// box, and a missing key throws and is logged.
				if (Integer.valueOf(appPreferences.get("AUTOEMAIL").toString()) == 1) {
					autoEmailCheck.setChecked(true);
				} else {
					autoEmailCheck.setChecked(false);
				}
				if (Integer.valueOf(appPreferences.get("ISMULTIDISTRIBUTOR").toString()) == 1) {
					multiDistributorCheck.setChecked(true);
				} else {
					multiDistributorCheck.setChecked(false);
				}
			}
		}catch (Exception ex){
			FileLogger.logWithTag("Exception in readSharedPreferences :" + ex.getMessage(), "AppConfig");
		}
	}

	/*
	 * Check Webservice
	 */
	public void checkWebService()
	{
		try{
			// The dialog is shown on the UI thread before the worker starts, so the worker's
			// messages always find a dialog.
			webCheckDialog = ProgressDialog.show(ConfigAdvancedSettings.this, getResources().getString(R.string.TitleText_AppName), getString(R.string.LblText_CheckingInternet), true, false);
			new Thread(new Runnable()
			{
				public void run()
				{
					String appPackageName = urlInput.getText().toString();
					if (appPackageName.endsWith("/")) {
						appPackageName = appPackageName.substring(0, appPackageName.length() - 1);
					}
					String appUrl = appPackageName + AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//") + 2).substring(AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//") + 2).indexOf("/"));

					if (appUrl != null && appUrl.length() > 0)
					{
						webCheckMessage = getString(R.string.LblText_CheckingWebservice);
						// Message 0 changes the dialog text, 2 shows the result as a toast, and 1
						// dismisses the dialog; the toast is posted before the dismiss.
						webCheckHandler.sendEmptyMessage(0);
						// The check passes only when checkConnection returns exactly the
						// internet-passed label text.
						if (HttpConnections.checkConnection(appUrl, ConfigAdvancedSettings.this).equals(getString(R.string.LblText_InternetPassed)))
							webCheckMessage = "" + getString(R.string.LblText_WebservicePassed);
						else
							webCheckMessage = "" + getString(R.string.LblText_WebserviceFailed);
						webCheckHandler.sendEmptyMessage(2);
						webCheckHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}catch (Exception ex){
			FileLogger.logWithTag("Exception in btnWebCheck :" + ex.getMessage(), "AppConfig");
		}
	}

	/*
	 * Save the data into Manually Saved Preference
	 */
	public void saveConfig()
	{
		try
		{
			if (validateInputs())
			{
				// Settings are written first and then reloaded into AppConfig, so the rest of the
				// app sees the new values as soon as this screen closes.
				saveSettings();

				//Load settings into the application level
				AppConfig.loadApplicationSettings(this);
				Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();

				// Only when opened from SettingsMenu is that screen started again; in every case
				// this activity then finishes.
				if (getIntent().getStringExtra("CallingActivity").equals("SettingsMenu")) {
					Intent intent = new Intent(this, SettingsMenu.class);
					startActivity(intent);
				}
				finish();

			}
			else
			{
				Toast.makeText(this, getString(R.string.LblText_EnterDetails), Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception ex)
		{
			FileLogger.logWithTag("Exception in btnDone :" + ex.getMessage(), "AppConfig");
		}
	}

	/*
	 * Validate inputs
	 */
	public final boolean validateInputs()
	{
		try
		{

			// Only the URL and connection name are required; the report email and checkboxes may
			// be left as they are.
			if (urlInput.getText().toString().equals("")){
				return false;
			}
			if (connNameInput.getText().toString().equals("")){
				return false;
			}
		}
		catch (Exception ex)
		{
			FileLogger.logWithTag("Exception in checkValidation :" + ex.getMessage(), "AppConfig");
		}
		return true;
	}

	public final void bindViews(){
		try{
			deviceIdView = (TextView) findViewById(R.id.tvDeviceId);
			urlInput = (EditText) findViewById(R.id.etUrl);
			connNameInput = (EditText) findViewById(R.id.etConnName);
			reportEmailInput = (EditText) findViewById(R.id.etReportEmailId);
			multiDistributorCheck = (CheckBox) findViewById(R.id.chkIsMulti);
			autoEmailCheck = (CheckBox) findViewById(R.id.chkAutoEmail);
			blankDownloadCheck = (CheckBox) findViewById(R.id.chkBlankDownload);

			LinearLayout linAutoSyncTime = (LinearLayout) findViewById(R.id.linAutoSyncTime);
			TextView tvAutoSyncTime = (TextView) findViewById(R.id.tvAutoSyncTime);

			// The auto-sync row stays at its layout visibility unless the application-level
			// language value is non-empty, in which case the row is shown with that value as its
			// text.
			if(!((XnappPreSalesMain)getApplicationContext()).language.equals("")){
				linAutoSyncTime.setVisibility(View.VISIBLE);
				tvAutoSyncTime.setText(((XnappPreSalesMain)getApplicationContext()).language);
			}

		}catch (Exception ex){
			FileLogger.logException("initialize", ex, ConfigAdvancedSettings.class.getSimpleName());
		}
	}

	/*
	 * Build the config entries from the entered data and save them
	 */
	public final void saveSettings()
	{
		try
		{
			// Checkbox states are stored as "1" or "0", matching what loadPreferences compares
			// against.
			String autoEmailStatus = autoEmailCheck.isChecked() ? "1" : "0";

			// The blank-download option is not persisted here; when checked it is logged and the
			// application errorCount is set to 1.
			if(blankDownloadCheck.isChecked()){
				String log1 = "Config chkBlankDownload - checked";
				FileLogger.logWithTag(log1, this.getClass().getName());
				((XnappPreSalesMain)getApplicationContext()).errorCount = 1;
			}

			String multiDistributor = !multiDistributorCheck.isChecked() ? "0" : "1";
			String appPackageName = urlInput.getText().toString();
			if (appPackageName.endsWith("/")) {
				appPackageName = appPackageName.substring(0, appPackageName.length() - 1);
			}
			// Builds the full service URL the same way checkWebService does: entered host without
			// a trailing slash plus the path of AppConfig.webServiceUrl.
			String appUrl = appPackageName + AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//") + 2).substring(AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//") + 2).indexOf("/"));
			String[] newConfigKeys = {"WEBSERVICEURL", "SQLCONNECTIONNAME", "REPORTEMAILID", "AUTOUPLOAD", "ISMULTIDISTRIBUTOR", "AUTOEMAIL"};
			String other = String.valueOf(0);
			String[] newConfigvalues = {appUrl, connNameInput.getText().toString(), reportEmailInput.getText().toString(), other, multiDistributor, autoEmailStatus, String.valueOf(AppConfig.defaultFlags.charAt(2))};
			KeyValue[] keyValues = new KeyValue[newConfigKeys.length];
			// Keys and values are paired by index, running over the number of keys.
			for (int i = 0; i < keyValues.length; i++)
			{
				keyValues[i] = new KeyValue();
				keyValues[i].key = newConfigKeys[i];
				keyValues[i].value = newConfigvalues[i];
			}
			XnappPreSalesMain appState = (XnappPreSalesMain)getApplicationContext();
			// The shared itemBatches list is cleared so that entry 0 is always this set of entries
			// when it is passed on to be saved.
			appState.itemBatches.clear();
			appState.itemBatches.add(keyValues);
			if (appState.itemBatches != null && appState.itemBatches.size() != 0)
				AppConfig.saveSettingsFromEntries(appState.itemBatches.get(0), this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * cancel and return
	 */
	public final void cancelAndReturn()
	{
		Intent intent = new Intent(this, Config.class);
		// Passes the original CallingActivity extra on, so Config still knows which screen opened
		// the settings flow.
		intent.putExtra("CallingActivity", getIntent().getStringExtra("CallingActivity"));
		startActivity(intent);
		Toast.makeText(this, getString(R.string.LblText_Advanced_Settings_Cancel), Toast.LENGTH_LONG).show();
		finish();
	}

	/*
	 * Runs the database repair on a background thread
	 */
	public void startRepair()
	{
		try
		{
			repairDialog = ProgressDialog.show(ConfigAdvancedSettings.this, "Repair", "In Progress...", true, false);
			new Thread(new Runnable()
			{
				public void run()
				{
					repairMessage = "In Progress...";
					repairHandler.sendEmptyMessage(0);

					repairDatabase();

					// repairResult is set by repairDatabase on this same worker thread just
					// before; only 1 counts as success.
					if (repairResult == 1)
					{
						repairDone = true;
						repairMessage = "" + getString(R.string.Msg_Repair_Completed);
					}
					else
					{
						repairDone = false;
						repairMessage = "" + getString(R.string.Msg_Repair_Failed);
					}

					// The toast is posted before the dismiss, so the result is shown even after
					// the dialog closes.
					repairHandler.sendEmptyMessage(2);
					repairHandler.sendEmptyMessage(1);
				}
			}).start();
		}
		catch (Exception ex)
		{
			FileLogger.logWithTag("Exception in launchRingDialogForRepair " + ex.getMessage(), ConfigAdvancedSettings.class.getSimpleName());
		}
	}

	public final void repairDatabase()
	{
		DatabaseRepair dbRepair = new DatabaseRepair(this);
		// Reset first, so a success from an earlier run does not remain if this repair throws.
		repairResult = -1;
		repairResult = dbRepair.repairDatabase();
	}

	public int repairResult;
	/*
	 * The Handler that gets information back from the other thread
	 */
	public final Handler repairHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == 0)
				{
					repairDialog.setMessage(repairMessage);
				}
				else if (msg.what == 1)
				{
					// Guarded so a dialog that is already gone, or was never shown, is not
					// dismissed again.
					if (repairDialog != null && repairDialog.isShowing())
					{
						repairDialog.dismiss();
					}
				}
				else if (msg.what == 2)
				{
					Toast.makeText(ConfigAdvancedSettings.this, repairMessage, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception ex)
			{
				FileLogger.logException("handlerRepair", ex, getClass().getSimpleName());
			}
		}
	};

	/**
	 * Uses the same message codes as repairHandler, but for the web check dialog and message.
	 */
	public final Handler webCheckHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == 0)
				{
					webCheckDialog.setMessage(webCheckMessage);
				}
				else if (msg.what == 1)
				{
					webCheckDialog.dismiss();
				}
				else if (msg.what == 2)
				{
					Toast.makeText(ConfigAdvancedSettings.this, webCheckMessage, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception ex)
			{
				FileLogger.logException("timerHandler", ex, getClass().getSimpleName());
			}
		}
	};

	//----------------------------------------------------------------RestoreAndRestart----------------------------------------------------------------
	public final void showRestoreDialog(){

		AlertDialog myAlertExit = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
				.setMessage(getString(R.string.Msg_RestoreAndRestart))
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						XnappPreSalesMain appState = (XnappPreSalesMain) getApplicationContext();
						RepairDbAdapter repairDbAdapter = new RepairDbAdapter(ConfigAdvancedSettings.this);
						// Both databases are closed before the repair copy under Repair/ is used
						// to create the main database file, and the app is then restarted so it
						// reopens the database in a new process.
						appState.database.closeDatabase();
						repairDbAdapter.closeDatabase();
						AppUtils.createBackUpDB(ConfigAdvancedSettings.this, AppConstants.appDataDir + "/",
								AppConstants.appDataDir + "/Repair/XnappPresalesDB_Repair.s3db", "XnappPresalesDB.s3db");
						doRestart(ConfigAdvancedSettings.this);
					}
				})
				.setNegativeButton(getString(R.string.Msg_No), null)
				.create();
		myAlertExit.show();
	}

	public static void copyDatabase(Context context, String dest, String source, String dbName) {
		try {

			File sourceFile = new File(source);

			File destDir = new File(dest);

			// Creates the destination folder, with any missing parents, before the file is
			// written.
			if(!destDir.isDirectory()||!destDir.exists()){
				destDir.mkdirs();
			}

			File destFile = new File(dest + dbName);
			File journalFile = new File(dest + dbName + "-journal");
			// A leftover SQLite rollback journal next to the destination is deleted, so it cannot
			// be applied to the copied file.
			if (journalFile.exists()) {
				journalFile.delete();
			}

			// If the source file does not exist, nothing is copied and the destination is left as
			// it was.
			if(sourceFile.exists()) {

				if(!destFile.exists()) {
					destFile.createNewFile();
				}

				InputStream in = new FileInputStream(sourceFile);
				OutputStream out = new FileOutputStream(destFile);

				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns -1 at end of file; any I/O failure is
				// caught and logged with the caller's class name.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("copyBackUpDBToOriginal", ex, context.getClass().getSimpleName());
		}
	}

	public void onToggleStatusbar(View v) {
		try {
			// Shows the status bar right away; the timer task below restores fullscreen after
			// AppConstants.statusBarHideDelay.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside the task ends the timer's thread after its single run; the
					// window flags are changed on the UI thread.
					timer.cancel();
					runOnUiThread(new Runnable () {
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});

				}
			};

			timer.schedule(task, AppConstants.statusBarHideDelay);
		} catch (Exception ex) {
			FileLogger.logException("onToggleStatusbar", ex, ConfigAdvancedSettings.class.getSimpleName());
		}

	}
}
