/*
 * Acts as the app's launcher hub: it sets up app-wide state (locks, database, receivers, file
 * paths), then chains the sync screen, login, an optional update check and the dashboard or beat
 * selection through request codes that onActivityResult routes. On every resume it rebuilds either
 * a pre-sales or a van-sales menu, chosen by route type, and starts singleton background threads
 * gated by configuration values. A GPS broadcast receiver records start and end geocodes for the
 * currently selected customer under one of three policies chosen by AppConfig.tickCount.
 * exitApplication tears everything down and ends the process.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.adapter.MenuItemAdapter;
import app.background.AutoUploadThread;
import app.background.DbUpdateThread;
import app.background.LoadSheetDownloader;
import app.background.OutgoingMessageThread;
import app.background.WarehouseUpdateThread;
import app.background.WebServiceCaller;
import app.chat.ChatState;
import app.data.AppStartup;
import app.data.BeatTargetDao;
import app.data.CallSummaryDao;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.DbHelper;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.SessionControlStore;
import app.data.StartDayManager;
import app.data.TaskDataAccess;
import app.gps.GpsLocationService;
import app.messaging.MessageConsumer;
import app.messaging.RoutedPublisher;
import app.model.MenuItem2;
import app.model.MenuItem3;
import app.sync.transport.OrderSyncThread;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CryptoUtils;
import app.util.FileLogger;
import app.util.UncaughtExceptionHandler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.orderrequest.NotificationMenu;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnapppresales.forms.startendday.StartRound;
import com.evdenor.xnapppresales.print.PrintBroadcastReciever;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Implements OnMapReadyCallback only so a map fragment can be preloaded in onCreate; the callback
 * itself does nothing.
 */
public class MainMenu extends XnappBaseActivity implements OnMapReadyCallback {

	/**
	 * Shared by UpdateCheckTask and progressHandler; each of them replaces it with a new dialog,
	 * so whichever was created last is the one later dismissed or updated.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Holds the salesman code captured in preLoadActivity. After a sync-and-login round trip it is
	 * compared with the current code to detect a device change. While it is empty, that comparison
	 * is skipped.
	 */
	public String deviceId = "";
	/**
	 * Request codes that onActivityResult uses to route results. The codes 8, 9, 99 and 100 are
	 * also used as literals elsewhere in this class.
	 */
	public int syncRequestCode = 1;
	public int loginRequestCode = 2;
	public int loginActivityRequestCode = 3;
	/**
	 * When this boolean extra is true, onCreate skips preLoadActivity, so the sync and login chain
	 * is not started again.
	 */
	public static String OPERATION_MENU_EXTRA = "From_oprration_Menu";
	public ListView menuList;
	public static int dashboardRequestCode = 4;
	public int startRoundRequestCode = 6;
	public int endDayRequestCode = 7;

	public ArrayList<MenuItem3> preSalesMenuItems;
	public ArrayList<MenuItem2> vanSalesMenuItems;

	/**
	 * Written by the worker thread in checkAppVersion and read on the main handler, so it keeps
	 * its previous value if the web call throws.
	 */
	public String updateResult = "";
	/**
	 * Built in onResume as the location code and the route code joined by an underscore, then
	 * passed to the MessageConsumer.
	 */
	public static String sessionId;
	public static UpdateCheckTask updateCheckTask;

	public OrderSyncThread downloadThread = null;
	public WarehouseUpdateThread uploadThread = null;
	public DbUpdateThread syncThread = null;

	public boolean skipResume = false;
	/**
	 * Read from the APK download details after login. A value of 1 forces the update, and
	 * progressHandler message 1 picks the alert text from it.
	 */
	public int forceUpdateFlag = 0;
	/**
	 * Besides a real download path, processAppDownload treats "", reserved codes, "5", "17" and
	 * "18" as markers that do not start a download.
	 */
	public String downloadPath = "";

	public PrintBroadcastReciever printReceiver;

	public RoutedPublisher directService;
	public MessageConsumer syncService;

	public String appVersion = "";

	/**
	 * Used to post results from worker threads, such as the version check in checkAppVersion, back
	 * to the UI.
	 */
	public static Handler mainHandler = new Handler();

	public XnappPreSalesMain app;
	public GpsLocationService gpsCapture;

	/**
	 * Handles GPS capture broadcasts, but only for the customer who is currently selected. It
	 * stores a start or end geocode according to the tickCount policy and then updates the
	 * geocode-match and no-sales state.
	 */
	public BroadcastReceiver gpsReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action, and the action is checked again
			// here before the extras are read.
			if (intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE")) {
				boolean isEndGps = intent.getExtras().getBoolean("com.evdenor.xnapppresales.INTENT_DATA_END_GPS");
				int customerId = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_ID");
				boolean isSales = intent.getExtras().getBoolean("com.evdenor.xnapppresales.INTENT_DATA_IS_SALES");

				// A task taken for the customer counts as a sale
				if((RouteControlDao.getRouteType() == 3)) {
					TaskDataAccess taskObj = new TaskDataAccess(MainMenu.this);
					isSales = taskObj.checkTaskTakenForCustomer(customerId) || isSales;
				}

				// Broadcasts for any customer other than the current one are ignored entirely.
				if (CustomerData.getCustomerId() == customerId) {
					Cursor cursor = null;
					// Only a start capture reloads the saved geocodes. An end capture reuses
					// whatever the last start capture loaded into DbCstOpControl.
					if (!isEndGps) {
						cursor = DbCstOpControl.getStartGeoCodeXY(MainMenu.this, customerId);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								// If the cursor has several rows, each one overwrites the values,
								// so the last row wins. The end geocode columns are loaded into
								// the accuracy and speed fields, which the end-capture branch
								// later reads back as the saved end point.
								do {
									DbCstOpControl.setLastLatitude(cursor.getDouble(cursor.getColumnIndex("StartGeoCodeX")));// Latitude
									DbCstOpControl.setLastLongitude(cursor.getDouble(cursor.getColumnIndex("StartGeoCodeY")));// Longitude
									DbCstOpControl.setLastAccuracy(cursor.getDouble(cursor.getColumnIndex("EndGeoCodeX")));// Accuracy
									DbCstOpControl.setLastSpeed(cursor.getDouble(cursor.getColumnIndex("EndGeoCodeY")));//Speed
									DbCstOpControl.setVisitType(cursor.getInt(cursor.getColumnIndex("TotalVisitTime")));
								} while (cursor.moveToNext());
							}
							cursor.close();
						}
					}

					// The customer latitude comes from GeoCodeY and the longitude from GeoCodeX.
					double custLat = CustomerData.getGeoCodeY();
					double custLon = CustomerData.getGeoCodeX();
					// Location.distanceBetween writes the distance in metres into index 0 and may
					// write bearings into indexes 1 and 2, so each array needs three slots.
					float[] result1 = new float[3];
					float[] result = new float[3];
					float[] result2 = new float[3];

					// Policy 1 keeps whichever point is closer to the customer. Policy 2 keeps
					// only the first capture of a visit. Any other value always overwrites.
					switch (AppConfig.tickCount) {
						case 1:
							// result variable contains the distance between the customer and current device location
							// result1/result2 contain the distance between the customer and the last saved location
							Location.distanceBetween(getApp(MainMenu.this).latitude, getApp(MainMenu.this).longitude,
									custLat, custLon, result);

							if (!isEndGps) {
								Location.distanceBetween(custLat, custLon, DbCstOpControl.getLastLongitude(), DbCstOpControl.getLastLatitude(), result1);
								// For example, if the device is 40 m from the customer and the
								// saved start is 120 m away, the start is overwritten. A saved
								// point of 0,0 counts as "none yet" and is always replaced.
								if ((result[0] < result1[0]) || (DbCstOpControl.getLastLongitude() == 0 && DbCstOpControl.getLastLatitude() == 0)) {
									DbCstOpControl.updateStartGeoCodes(
											context,
											getApp(MainMenu.this).longitude,
											getApp(MainMenu.this).latitude, customerId);
									AppUtils.showCustomToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
								} else {
									// Returning here also skips setGeoCodeMatchAndAutoNoSales at
									// the end of the receiver.
									return;
								}
							} else {
								// Same closer-point rule for the end capture. It uses the end
								// point that was loaded into the speed and accuracy fields.
								Location.distanceBetween(custLat, custLon, DbCstOpControl.getLastSpeed(), DbCstOpControl.getLastAccuracy(), result2);
								if ((result[0] < result2[0]) || (DbCstOpControl.getLastSpeed() == 0 && DbCstOpControl.getLastAccuracy() == 0)) {
									DbCstOpControl.updateEndGeoCodes(context,getApp(MainMenu.this).longitude, getApp(MainMenu.this).latitude, customerId);
								} else {
									return;
								}
							}
							break;
						case 2:
							if (!isEndGps) {
								// The visit type comes from the TotalVisitTime column. Once it is
								// above 1, the existing start point is kept.
								if (DbCstOpControl.getVisitType() > 1) {
									return;
								} else {
									DbCstOpControl.updateStartGeoCodes(context,getApp(MainMenu.this).longitude, getApp(MainMenu.this).latitude, customerId);
									AppUtils.showCustomToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
								}
							} else {
								// The end point is overwritten unless the visit type is above 1
								// and an end point has already been saved (non-zero).
								if (DbCstOpControl.getVisitType() > 1
										&& (DbCstOpControl.getLastAccuracy() != 0
										|| DbCstOpControl.getLastSpeed() != 0)) {
									return;
								} else {
									DbCstOpControl.updateEndGeoCodes(context,getApp(MainMenu.this).longitude, getApp(MainMenu.this).latitude, customerId);
								}
							}
							break;
						default:
							if (!isEndGps) {
								DbCstOpControl.updateStartGeoCodes(context,getApp(MainMenu.this).longitude, getApp(MainMenu.this).latitude, customerId);
								AppUtils.showCustomToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
							} else {
								DbCstOpControl.updateEndGeoCodes(context,getApp(MainMenu.this).longitude, getApp(MainMenu.this).latitude, customerId);
							}
					}
					// Reached only when a start or end geocode was stored; the early returns above
					// bypass it.
					DbCstOpControl.setGeoCodeMatchAndAutoNoSales(MainMenu.this,isSales);
				}
			}

		}
	};


	/**
	 * Message 0 replaces any showing dialog with a determinate horizontal bar from 0 to 100.
	 * Message 1 shows the update alert, forced or optional according to forceUpdateFlag. Any other
	 * flag value shows nothing. processAppDownload and processAppUpdate send these messages from
	 * the background thread.
	 */
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						progressDialog = new ProgressDialog(MainMenu.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(false);
						progressDialog.setMax(100);
						progressDialog.show();
						break;
					case 1:
						switch (forceUpdateFlag) {
							case 0:
								showAppUpdateAlert(MainMenu.this,
										MainMenu.this.getString(R.string.Msg_Title_Alert),
										getString(R.string.Msg_Update_app), 0);
								break;
							case 1:
								showAppUpdateAlert(MainMenu.this,
										MainMenu.this.getString(R.string.Msg_Title_Alert),
										getString(R.string.Msg_Forced_Update_app), 1);
								break;
						}
						break;

				}
			} catch (Exception e) {
				FileLogger.logException("handler", e, getClass().getName());
			}
		}
	};

	/**
	 * The checks are mostly independent ifs rather than one else chain, so every block whose
	 * request and result codes match will run. The normal chain is sync (1), then Login (3), then
	 * the update check or proceedAfterLogin, then the dashboard (4).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Code 9 is the installer launched by installApp. While a forced update is pending,
			// cancelling relaunches the installer, so the user cannot dismiss it. Any other result
			// clears the pending flag.
			if(requestCode == 9 && AppUtils.getConfigValue("PendingApplicationUpdate",this).equals("1")){
				if(resultCode == Activity.RESULT_CANCELED){

					FileLogger.writeTaggedLog("XnappSync - User Cancelled : "+getString(R.string.msg_ForceUpdateMandatory),this.getClass().getSimpleName(),2,"NAV");
					Toast.makeText(this, getString(R.string.msg_ForceUpdateMandatory), Toast.LENGTH_SHORT).show();
					installApp("xnapppresales.apk");
				}else{
					AppUtils.saveStringPref("PendingApplicationUpdate","0",this);
				}
			} else if (requestCode == syncRequestCode && resultCode == RESULT_OK) {
				// These are the same conditions onCreate uses. Each getInstance result is started
				// only if it is not already running.
				if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0) {
					// Start order sync service
					downloadThread = OrderSyncThread.getInstance(this);
					if (!downloadThread.isAlive()) {
						downloadThread.start();
					}
				}

				if (LocationConfig.getMinutesDelay() > 0) {
					uploadThread = WarehouseUpdateThread.getInstance(this);
					if (!uploadThread.isAlive()) {
						uploadThread.start();
					}
					syncThread = DbUpdateThread.getInstance(this);
					if (!syncThread.isAlive()) {
						syncThread.start();
					}
				}

				// After a successful sync, login is always shown next, and its result arrives as
				// loginActivityRequestCode.
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, loginActivityRequestCode);
			} else if (requestCode == syncRequestCode && resultCode == RESULT_CANCELED) {
				this.exitApplication();
			}else if (requestCode == syncRequestCode && resultCode == 1) {
				this.exitApplication();
			}

			// loginRequestCode is also used for syncs started from the menus and for the
			// end-of-day upload. A successful return restarts the gated threads and shows Login
			// again.
			if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
				if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0) {
					downloadThread = OrderSyncThread.getInstance(this);
					if (!downloadThread.isAlive()) {
						downloadThread.start();
					}
				}

				if (LocationConfig.getMinutesDelay() > 0) {
					uploadThread = WarehouseUpdateThread.getInstance(this);
					if (!uploadThread.isAlive()) {
						uploadThread.start();
					}

					syncThread = DbUpdateThread.getInstance(this);
					if (!syncThread.isAlive()) {
						syncThread.start();
					}
				}

				// Start login
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, loginActivityRequestCode);

				// If the salesman code changed across the sync, an alert is shown once. deviceId
				// is then updated so the same change does not raise the alert again.
				if (!deviceId.equals("") && !deviceId.equals(SalesmanRepository.getSalesmanCode())) {
					AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt),
							getString(R.string.Msg_DeviceChangeContactAdmin));
					deviceId = SalesmanRepository.getSalesmanCode();
				}
			} else if (requestCode == loginRequestCode && resultCode == 1) {
				this.exitApplication();
			}

			// After login, the version is reported first. Then only the first row of the APK
			// download details is read, for the force flag, the download path and the target
			// version.
			if (requestCode == loginActivityRequestCode && resultCode == RESULT_OK) {
				checkVersionDiff();

				Cursor cursor = RouteControlDao.queryApkDownloadDetails(this);

				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						forceUpdateFlag = cursor.getInt(cursor.getColumnIndex("ForceApplicationUpdate"));
						downloadPath = cursor.getString(cursor.getColumnIndex("DownloadPath"));
						appVersion = cursor.getString(cursor.getColumnIndex("AppVersion"));
					}
				}
				if (cursor != null)
					cursor.close();


				String currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// For example, with the flag set to 1, the installed version "2.1" and the target
				// "2.2", the update task runs. With matching versions, or a flag of 0, it goes
				// straight to proceedAfterLogin.
				if (forceUpdateFlag == 1 && !currentAppVersion.equalsIgnoreCase(appVersion)) {
					updateCheckTask = new UpdateCheckTask();
					updateCheckTask.execute();
				} else {
					proceedAfterLogin();
				}
			}

			// This repeats proceedAfterLogin's beat-selection branch when the dashboard closes
			// normally, unless it was opened from a shortcut.
			if (requestCode == dashboardRequestCode && resultCode == RESULT_OK && !BeatSelection.fromShortcut) {
				if (AppConfig.defaultFlags.charAt(1) == '0') {
					if (RouteControlDao.getRouteType() == 4) {
						if (RouteSettings.getBeatSelectionMode() == 1)
							startActivity(new Intent(this, BeatSelectionV2.class));
						else
							startActivity(new Intent(this, BeatSelection.class));
					}
				}
			}

			if (requestCode == loginActivityRequestCode && resultCode == RESULT_CANCELED) {
				this.exitApplication();
			}

			// Cancelling the dashboard exits the app unless DashBoard.exitRequested is set.
			if (requestCode == dashboardRequestCode && resultCode == RESULT_CANCELED && !DashBoard.exitRequested) {
				this.exitApplication();
			}

			if (requestCode == startRoundRequestCode && resultCode == RESULT_OK) {
				startActivity(new Intent(this, StartRound.class));
			}

			if (requestCode == endDayRequestCode && resultCode == RESULT_OK) {
				startActivity(new Intent(this, EndDayMenu.class));
			}

			// This is a second installer-result path. Cancelling re-prompts only while the update
			// is still pending; any other result clears the flag.
			if(requestCode == 99){
				if(resultCode == RESULT_CANCELED){
					if(AppUtils.getConfigValue("PendingApplicationUpdate",this).equals("1")){
						Toast.makeText(this, getString(R.string.msg_ForceUpdateMandatory), Toast.LENGTH_SHORT).show();
						installApp("xnapppresales.apk");
					}
				}else{
					AppUtils.saveStringPref("PendingApplicationUpdate","0",this);
				}
			}

			// Schedule a restart of the main menu and close this one
			if(requestCode == 8 && resultCode == 99) {
				// Settings (request 8) returning 99 schedules a fresh MainMenu through an alarm
				// 100 ms later and finishes this one. FLAG_CANCEL_CURRENT replaces any earlier
				// pending intent that has the same request id.
				Intent mStartActivity = new Intent(this, MainMenu.class);
				int mPendingIntentId = 334455;
				PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				this.finish();
			}

			// Result 100 from the dashboard starts an end-of-day upload without a prompt. Its
			// result comes back under loginRequestCode.
			if(requestCode == dashboardRequestCode && resultCode == 100){
				Intent i = new Intent(this, XnappSync.class);
				i.putExtra("CallingClass", XnappSync.eodUploadWithoutPromptKey);
				startActivityForResult(i, loginRequestCode);
			}

			FileLogger.writeTaggedLog("MainMenu - ActivityResult",this.getClass().getSimpleName(),4,"NAV");

		} catch (Exception e) {
			FileLogger.logException("onActivityResult", e, AppConstants.logTag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.appTheme = 0;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);

		try {
			// An encryption key is generated only when none has been stored yet. If generation
			// fails, the preference stays empty and the next launch tries again.
			String sKey = AppUtils.getConfigValue("ENCRYPTIONKEY",this);
			if (sKey == null || sKey.equals(""))
				FetchEncryptionKey();

			// The static file paths are set before the rest of onCreate runs.
			initPaths();

			// If the launcher starts this activity while the app already has a task, this copy
			// finishes so that a second menu is not stacked on top.
			if (!isTaskRoot()
					&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
					&& getIntent().getAction() != null
					&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
				this.finish();
				return;
			}
		}catch (Exception e) {
			FileLogger.logException("onCreate - TaskRoot", e, AppConstants.logTag);
		}

		try {
			if(AppUtils.checkActivityLoaded((Context) this)){
				this.finish();
				return;
			}

			boolean isFromOprationMenu = getIntent().getBooleanExtra(OPERATION_MENU_EXTRA,false);
			// initialize sets up app-wide objects and receivers. preLoadActivity then launches the
			// sync or login screen.
			initialize();

			// Log the current version of application running
			String xnappVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			FileLogger.writeTaggedLog("Application Startup with version: "+xnappVersion, AppConstants.logTag, 1, "NAV");
			FileLogger.writeTaggedLog(AppUtils.getDeviceRamDetails(this), AppConstants.logTag, 1, "NAV");
			// check authentication keys
			if (LocationConfig.getTableCount() == 1) {
				if (!AppUtils.checkAuthenticationKey(this)) {
					FileLogger.writeTaggedLog("Authentication Key Not found ", AppConstants.logTag, 1, "NAV");
				}
			}

			// Load preloading parameters and perform initial load
			if(!isFromOprationMenu)
				preLoadActivity();

			setupToolbars(false,false,true,false,false,null,null,"");

			// When labelWidth is 0, gpsCapture and directService stay null. directService is still
			// passed to OutgoingMessageThread in onResume.
			if (AppConfig.labelWidth > 0) {
				gpsCapture = new GpsLocationService(this,true);

				directService = new RoutedPublisher(
						LocationConfig.getLicenseKey(),
						LocationConfig.getDeviceId(),
						LocationConfig.getBackupPath(),
						"direct",
						LocationConfig.getRouteName(),
						LocationConfig.getReceiptFooter2(),
						LocationConfig.getApiEndpoint()
				);
			}

			// With route type 3, the flag string puts '1' at index 0, so proceedAfterLogin and
			// navigateBack open the dashboard, and '0' at index 1.
			if(RouteControlDao.getRouteType() == 3)
				AppConfig.defaultFlags = "10001000";
			// The sender permission limits delivery to broadcasters that hold it.
			registerReceiver(gpsReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE"),
					"com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

			FileLogger.writeTaggedLog("MainMenu - onCreate :AppConfigParams :" + AppConfig.appConfigVersion + ","
					+ AppConfig.sqlConnectionName + "," + AppConfig.webServiceUrl + ",,,"
					+ LocationConfig.getMapDataUrl() + "," + AppConfig.labelWidth, this.getClass().getSimpleName(), 1, "APP");

			FileLogger.writeTaggedLog("MainMenu - onCreate :BasicDetails :"
							+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+", Model :"
							+ android.os.Build.MODEL
							+ ", Brand :" + android.os.Build.BRAND
							+ ", OS Version :" + android.os.Build.VERSION.RELEASE,
					this.getClass().getSimpleName(),1,"APP");

			if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0) {
				downloadThread = OrderSyncThread.getInstance(this);
				if (!downloadThread.isAlive()) {
					downloadThread.start();
				}
			}

			if (LocationConfig.getMinutesDelay() > 0) {
				uploadThread = WarehouseUpdateThread.getInstance(this);
				if (!uploadThread.isAlive()) {
					uploadThread.start();
				}

				syncThread = DbUpdateThread.getInstance(this);
				if (!syncThread.isAlive()) {
					syncThread.start();
				}
			}

			// The print result receiver is protected by the broadcast permission
			printReceiver = new PrintBroadcastReciever();
			registerReceiver(printReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"),
					"com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

			// Preload the map fragment
			SupportMapFragment smf = SupportMapFragment.newInstance();
			smf.getMapAsync (this);
			getSupportFragmentManager().beginTransaction().add (R.id.mapPreload, smf).commit();
		}catch (Exception e) {
			FileLogger.logException("onCreate", e, AppConstants.logTag);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled. Key repeats and all other keys return false
		// without calling the base implementation.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			navigateBack();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// While skipResume is true, only the base onResume runs; no menu or thread work is done.
		if(!skipResume) {
			try {
				// If the app object is still marked as first run, the process exits. initialize
				// clears this flag.
				if (app != null && app.firstRun) {
					exitApplication();
				}

				AppUtils.setLanguage(this);

				// OutgoingMessageThread is a singleton that gets directService, which may be null
				// when labelWidth is 0.
				Thread dbUpdateThread = OutgoingMessageThread.getInstance(directService,this);
				if (!dbUpdateThread.isAlive())
					dbUpdateThread.start();

				// The PENDINGMEDIADOWNLOAD preference is set to 1 when any media file is missing,
				// otherwise to 0.
				if(!DbCommon.hasMissingMediaFiles(DbCommon.getMediaFiles(this)))
					AppUtils.saveIntPref("PENDINGMEDIADOWNLOAD", 0,this);
				else
					AppUtils.saveIntPref("PENDINGMEDIADOWNLOAD", 1,this);

			}catch (Exception e) {
				FileLogger.logException("onResume", e, AppConstants.logTag);
			}


			try {
				// The layout is set again on every resume so the menu list and toolbars are
				// rebuilt from current state.
				this.setContentView(R.layout.main);
				this.setupToolbars(false, false, true, false, false, null, null, "");
				// Route types 4, 3 and 8, and types 0 or 5 when the force-GPS-off flag is 0, get
				// the pre-sales menu. For example, type 5 with the flag at 1 gets the van-sales
				// menu.
				if (RouteControlDao.getRouteType() == 4
						|| RouteControlDao.getRouteType() == 3
						|| RouteControlDao.getRouteType() == 8
						|| ((RouteControlDao.getRouteType() == 0 || RouteControlDao.getRouteType() == 5) &&
						RouteSettings.getForceGpsOffFlagValue() == 0)
					) {
					loadPreSalesMenu();
					setPreSalesMenuList();
				} else {
					loadVanSalesMenu();
					setVanSalesMenuList();

					// Auto downloadLoadSheet
					try {

						// The load sheet is downloaded automatically only when it is not yet
						// downloaded, the timeout is positive and the initial-download state is 5.
						// A new syncLock is created before each attempt.
						if (!AppUtils.isLoadSheetDownloaded(this)) {
							if (LocationConfig.getTimeoutMinutes() > 0) {
								app.syncLock = new ReentrantLock();
								if (SessionControlStore.getInitialDownload() == 5) {
									Thread loadSheetThread = LoadSheetDownloader.getInstance(this);
									if (!loadSheetThread.isAlive()) {
										loadSheetThread.start();
									}
								}
							}
						}
					} catch (Exception e) {
						FileLogger.logException("Thread - AutoloadSheetDownload", e,getClass().getName());
					}
				}

				// The message consumer is recreated on a worker thread on each resume. The
				// previous one is disconnected first, so only one stays connected.
				if (LocationConfig.getReportDays() == 1) {
					sessionId = LocationConfig.getLocationCode() + "_" + RouteSettings.getRouteCode();

					new Thread(new Runnable() {

						@Override
						public void run() {
							if (syncService != null)
								syncService.disconnect();
							syncService = new MessageConsumer(
									LocationConfig.getHelpUrl(),
									LocationConfig.getSyncCount(),
									LocationConfig.getLogoUrl(),
									ChatState.getInstance().mode,
									LocationConfig.getApiKey(),
									LocationConfig.getApiSecret(),
									LocationConfig.getSupportUrl(),
									sessionId,
									MainMenu.this
							);
							syncService.connect();
						}
					}).start();
				}

				try {
					// Auto upload runs for initial-download states 5 or 9, a positive retry count
					// and xCoordinate 1. It gets a new uploadLock each time.
					if ((SessionControlStore.getInitialDownload() == 5 ||SessionControlStore.getInitialDownload() == 9 )
							&& LocationConfig.getRetryCount() > 0 && AppConfig.xCoordinate == 1) {

								app.uploadLock = new ReentrantLock();
								Thread uploadThread = AutoUploadThread.getInstance(this);
								if (!uploadThread.isAlive()) {
									uploadThread.start();
								}

					}
				}catch (Exception e) {
					FileLogger.logException("AutoUploadThread ", e,getClass().getName());
				}

			} catch (Exception e) {
				FileLogger.logException("onResume1", e, AppConstants.logTag);
			}
		}

	}

	@Override
	public void onDestroy() {
		// The consumer is copied to a final local so the disconnect thread acts on this instance
		// even if syncService is reassigned later.
		final MessageConsumer consumer = syncService;
		if (consumer != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					consumer.disconnect();
				}
			}).start();
		}
		super.onDestroy();
	}

	/**
	 * onPreExecute shows a spinner. processAppUpdate runs in the background, and
	 * processAppDownload may swap in the horizontal dialog through progressHandler.
	 * onProgressUpdate and onPostExecute then act on whichever dialog is current.
	 */
	public class UpdateCheckTask extends AsyncTask<Integer, Integer, String> {
		@Override
		public String doInBackground(Integer... progress) {
			AppUtils.hideKeyboard(MainMenu.this);

			MainMenu.this.processAppUpdate();
			return null;
		}

		/**
		 * Public so download code can push a percentage, which onProgressUpdate applies to the
		 * dialog.
		 */
		public void reportProgress(int percentComplete) {
			publishProgress(percentComplete);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainMenu.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(MainMenu.this.getString(R.string.Msg_status_chking_updates));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();

		}
	}

	/**
	 * If index 0 of defaultFlags is not '0', the dashboard opens (V2 when the dashboard version is
	 * non-zero) and its result returns as dashboardRequestCode. Otherwise beat selection opens
	 * only for route type 4 with '0' at index 1. In any other case nothing opens.
	 */
	public final void proceedAfterLogin() {
		try {
			if (AppConfig.defaultFlags.charAt(0) != '0') {
				Intent intent = (RouteSettings.getDashboardVersion() != 0) ? new Intent(this, DashBoardV2.class)
						: new Intent(this, DashBoard.class);
				intent.putExtra("isBackKey", true);
				startActivityForResult(intent, dashboardRequestCode);
			} else {
				if (AppConfig.defaultFlags.charAt(1) == '0') {
					if (RouteControlDao.getRouteType() == 4) {
						if (RouteSettings.getBeatSelectionMode() == 1)
							startActivity(new Intent(this, BeatSelectionV2.class));
						else
							startActivity(new Intent(this, BeatSelection.class));
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("loginSuccessfullProceed ", e, AppConstants.logTag);
		}
	}

	/**
	 * Returns 0 when nothing was attempted or the download failed, 1 when the file was written, 2
	 * for the marker "17" and 3 for "18". For example, "5" returns 0 immediately.
	 */
	public final int processAppDownload(String downloadPath, String updateAppName) {
		int result = 0;
		if (downloadPath.equals("") || AppUtils.isReservedCode(downloadPath)|| downloadPath.equals(String.valueOf(5)))
			return result;

		if (downloadPath.equals(String.valueOf(17))) {
			result = 2;
		} else if (downloadPath.equals(String.valueOf(18))) {
			result = 3;
		} else {
			FileLogger.logWithTag("updating app from path " + downloadPath, "UpdateApp");

			// The progress dialog is created through the handler because this method runs on the
			// task's background thread.
			progressHandler.sendEmptyMessage(0);
			long downloadedBytes = AppUtils.downloadAndWriteToFile(downloadPath, updateAppName ,"MainMenu");

			// The download helper returns -1 or -2 on failure; any other byte count is treated as
			// success.
			if (downloadedBytes == -1 || downloadedBytes == -2) {
				FileLogger.logWithTag("Process update app download failed " + downloadPath, "UpdateApp");
			} else {
				result = 1;
			}
		}
		return result;
	}


	/**
	 * Static accessors let other classes read or write this instance's fields. Each setter returns
	 * the value it assigned.
	 */
	public static ProgressDialog setProgressDialog(MainMenu app, ProgressDialog progressDialog) {
		return app.progressDialog = progressDialog;
	}

	public static String setUpdateResult(MainMenu app, String updateResult) {
		return app.updateResult = updateResult;
	}

	public static int getForceUpdateFlag(MainMenu app) {
		return app.forceUpdateFlag;
	}

	public static int getLoginRequestCode(MainMenu app) {
		return app.loginRequestCode;
	}

	public static ArrayList getVanSalesMenuItems(MainMenu app) {
		return app.vanSalesMenuItems;
	}

	public static void triggerAppUpdate(MainMenu app) {
		app.processAppUpdate();
	}

	public static void triggerStartDayActivity(MainMenu app) {
		app.startDayActivity();
	}

	public static void triggerEndDayActivity(MainMenu app) {
		app.endDayActivity();
	}

	public static void triggerExitApplication(MainMenu app) {
		app.exitApplication();
	}

	/**
	 * Runs on UpdateCheckTask's background thread. With no pending-update flag, it downloads and
	 * installs the APK. Otherwise it compares version codes and may post the update alert. In both
	 * cases it then posts a step that continues to proceedAfterLogin.
	 */
	public final void processAppUpdate() {
		try {
			FileLogger.logWithTag("Get Application Path returned " + downloadPath, "UpdateApp");

			if (RouteSettings.getPendingUpdateFlag() == 0)  {
				Thread.sleep(2000);
				int result = MainMenu.this.processAppDownload(downloadPath, "xnapppresales.apk");
				FileLogger.logWithTag("ProcessAppDownload returned " + result, "UpdateApp");
				if (result == 0 || result == 3) {
					FileLogger.logWithTag("Application Dwnld Error ", "UpdateApp");
				}

				if (result == 1) {
					// The pending flag is stored as "1" only for a forced update. A cancelled
					// install then relaunches the installer through request code 9 or 99.
					AppUtils.saveStringPref("PendingApplicationUpdate",
						(forceUpdateFlag == 1 ) ? "1" : "0"
						,this);
					MainMenu.this.installApp("xnapppresales.apk");
				} else {
					Thread.sleep(300);
				}
			} else {
				AppStartup appdt = new  AppStartup(this);
				int currentVersionCode = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionCode;
				// The update alert is posted only when the installed version code is below the
				// latest known APK version.
				if (currentVersionCode < appdt.getLatestApkVersion()) {
					progressHandler.sendEmptyMessage(1);
				}
			}

			try {
					// This runs on the main thread. Login proceeds only when no forced update is
					// pending, so a forced install holds navigation until it completes.
					progressHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (AppUtils.getConfigValue("PendingApplicationUpdate",MainMenu.this).equals("0")) {
									triggerProceedAfterLogin(MainMenu.this);
								}
							} catch (Exception e) {
								FileLogger.logException("checkAppVersionThread-> Handler Exception", e, getClass().getSimpleName());
							}
						}
					});
			} catch (Exception e) {
				FileLogger.logException("checkAppVersionThread->RunMethod Exception", e, MainMenu.this.getClass().getSimpleName());
			}

		} catch (Exception e) {
			FileLogger.logException(
					"Exception in ProcessUpdateApp ", e, "UpdateApp");
		}
	}

	public static void triggerProceedAfterLogin(MainMenu app) {
		app.proceedAfterLogin();
	}

	/**
	 * Compares the installed version name and the config version with the stored values. If either
	 * differs, checkAppVersion reports them, using AppConfig.downloadUrl as the transaction key.
	 * Either way, downloadUrl and the transaction key are cleared afterwards.
	 */
	public final void checkVersionDiff() {
		try {
			String currAppVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			String prevVersion	  = RouteSettings.getCurrentHhtVersion();
			String prevConfigVersion = RouteSettings.getCurrentConfigVersion();
			String currConfigVersion = AppConfig.appConfigVersion;
			FileLogger.logTrace("checkVersionDiff currAppVersion : " + currAppVersion  +  " prevVersion : " + prevVersion + " prevConfigVersion : " + prevConfigVersion + " currentConfigVersion : " + currConfigVersion);
			// For example, stored "2.0" against installed "2.1" triggers the report; identical app
			// and config versions skip it.
			if (currAppVersion.equalsIgnoreCase(prevVersion) && currConfigVersion.equalsIgnoreCase(prevConfigVersion)) {
				AppConfig.downloadUrl = "";
			} else {
				checkAppVersion(AppConfig.downloadUrl, currAppVersion, AppConfig.appConfigVersion, this);
				AppConfig.downloadUrl = "";
			}
			AppUtils.setTransactionKey("");
		} catch (Exception e) {
			FileLogger.logException("checkVersionDiff", e, MainMenu.class.getSimpleName());
		}
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static XnappPreSalesMain getApp(MainMenu app) {
		return app.app;
	}

	public static String getUpdateResult(MainMenu app) {
			return app.updateResult;
	}

	/**
	 * A worker thread sends five named SOAP parameters to the version web method and stores the
	 * reply in updateResult. It then posts a toast to the main handler. The posted step reads the
	 * field, not a local copy.
	 */
	public void checkAppVersion(final String transactionKey, final String currAppVersion, final String currConfigVersion, final Context context) {
		try {
		FileLogger.logTrace("checkAppVersionThread currAppVersion : " + currAppVersion  + " currConfigVersion : " + currConfigVersion);

		new Thread(new Runnable() {
			@Override
			public void run() {

				final String currentAppVersion = currAppVersion;
				final String currentConfigVersion = currConfigVersion;
				final String inTrans = transactionKey;

				String sqlConnectionName = AppConfig.sqlConnectionName;
				String deviceID = AppConfig.deviceId;


					PropertyInfo[] parameters = new PropertyInfo[5];
					parameters[0] = new PropertyInfo();
					parameters[0].setName("SQLConnectionName");
					parameters[0].setValue(sqlConnectionName);

					parameters[1] = new PropertyInfo();
					parameters[1].setName("DeviceID");
					parameters[1].setValue(deviceID);

					parameters[2] = new PropertyInfo();
					parameters[2].setName("CurrentAppVersion");
					parameters[2].setValue(currentAppVersion);

					parameters[3] = new PropertyInfo();
					parameters[3].setName("CurrentConfigVersion");
					parameters[3].setValue(currentConfigVersion);

					parameters[4] = new PropertyInfo();
					parameters[4].setName("TransactionID");
					parameters[4].setValue(inTrans);

				try {
					WebServiceCaller serviceCaller = new WebServiceCaller(
							AppConfig.webServiceUrlBase,
							AppConfig.webServiceUrlDefault,
							AppConfig.webServiceUrl);

					String result =serviceCaller.callWebService("XnappUpdateHHTAppAndConfigVersion",
							parameters);

					MainMenu.this.updateResult = result;
				} catch (Exception e) {
					FileLogger.logException("checkAppVersionThread->serviceCall", e, getClass().getSimpleName());
				}

				try {
					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								if (updateResult.equalsIgnoreCase("SUCCESS")) {
									String hhtVer = RouteSettings.getCurrentHhtVersion();
									// The upgrade toast appears only when the reply is "SUCCESS"
									// and the stored HHT version is non-empty and differs from the
									// current version.
									if (!hhtVer.equals("") && hhtVer.length() > 0 && !currentAppVersion.equals(hhtVer)) {
										Toast.makeText(
												context,
												getString(R.string.MsgTxt_ApplicationUpgarade) + " " + currentAppVersion,
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								FileLogger.logException("checkAppVersionThread-> Handler Exception", e, getClass().getSimpleName());
							}
						}
					});
				} catch (Exception e) {
					FileLogger.logException("checkAppVersionThread->RunMethod Exception", e, getClass().getSimpleName());
				}
			}
		}).start();
		}catch (Exception e) {
			FileLogger.logException("checkAppVersionThread", e,"MainMenu.java");
		}
	}

	public static void showAppUpdateAlert(MainMenu app, String title, String title1, int forceUpdateFlag) {
		app.showUpdateDialog(title, title1, forceUpdateFlag);
	}

	/**
	 * The dialog cannot be cancelled. OK opens the store page through a market URI and falls back
	 * to an https URL when no activity handles that URI. The No button is added only when
	 * forceUpdateFlag is 0, so a forced update offers OK alone. Both buttons set
	 * updatePromptResult to 1.
	 */
	public final void showUpdateDialog(String title, String string, int forceUpdateFlag) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(string);
			 builder.setCancelable(false)
	           .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
						app.updatePromptResult = 1;

						final String appPackageName = getPackageName();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
							dialog.dismiss();
	               }
	           });
			 if (forceUpdateFlag == 0) {
				 builder.setNegativeButton (getString (R.string.Msg_No), new DialogInterface.OnClickListener () {
					 @Override
					 public void onClick (DialogInterface dialog, int id) {
						 app.updatePromptResult = 1;
						 dialog.dismiss();
					 }
				 });
			 }
			 AlertDialog alert = builder.create();
			 alert.show();
		} catch (Exception e) {
			FileLogger.logException(
					"Exception in ProcessUpdateApp- showAppUpdateAlert ",
					e, "UpdateApp");
		}
	}

	/**
	 * Installs the APK from the root of external storage. On API 24 and later, a file URI cannot
	 * be shared with another app, so a FileProvider content URI with a read grant is used. The
	 * installer's result returns as request code 9, and a missing file is only logged.
	 */
	public void installApp(String updateAppName) {
		try {
			String extStorage = Environment.getExternalStorageDirectory().toString();
			File fileApk = new File(extStorage, updateAppName);
			FileLogger.writeTaggedLog("Installing app file path " + extStorage + updateAppName, this.getClass().getSimpleName(), 2, "TRACE");
			if (fileApk.exists()) {
				FileLogger.writeTaggedLog("Installing app started.", this.getClass().getSimpleName(), 2, "TRACE");
				Intent intentApkBasedLaunch;
				if (Build.VERSION.SDK_INT >= 24) {
					Uri uriForFile = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider", fileApk);
					intentApkBasedLaunch = new Intent(Intent.ACTION_VIEW).setDataAndType(uriForFile, "application/vnd.android.package-archive");
					intentApkBasedLaunch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intentApkBasedLaunch = new Intent(Intent.ACTION_VIEW);
					intentApkBasedLaunch.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
				}
				startActivityForResult(intentApkBasedLaunch, 9);
			} else {
				FileLogger.writeTaggedLog("installApp " + getString(R.string.Msg_NoNewApk), this.getClass().getSimpleName(), 2, "TRACE");
			}
		} catch (Exception e) {
			FileLogger.logWithTag("installApp " + e, MainMenu.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		navigateBack();
	}

	public final void initPaths() {
		AppConstants.appDataDir = this.getFilesDir().getAbsolutePath();
		AppConstants.databasePath = AppConstants.appDataDir + "/XnappPresalesDB.s3db";
		AppConstants.backupConfigPath = AppConstants.appDataDir + "/xnapppresales_appconfig_bk.xml";
		AppConstants.backupDbPath = AppConstants.appDataDir + "/XnappPresalesDB.s3db.back";
	}

	/**
	 * AppStartup is initialized first. An initial-download state of 1 is promoted to 3 before
	 * branching. State 5 goes straight to Login and then reports versions; any other state starts
	 * the sync screen first. Both branches clear the pending-update flag.
	 */
	public final void preLoadActivity() {
		try {
			AppStartup appdt = new AppStartup(this);
			appdt.initialize();
			if ( SessionControlStore.getInitialDownload() == 1 ) {
				FileLogger.writeTaggedLog("InitialDownload updated from EOD_PLANNED to UPLOAD_COMPLETED : " + SessionControlStore.getInitialDownload(),AppConstants.logTag, 1, "NAV");
				SessionControlStore.setInitialDownload((byte) 3);
			}

			FileLogger.writeLevelLog("Pre load Activity With InitDownload " + SessionControlStore.getInitialDownload(),AppConstants.logTag, 1);
			if (SessionControlStore.getInitialDownload() == 5) {

				AppUtils.saveStringPref("PendingApplicationUpdate","0",this);
				FileLogger.writeLevelLog("Starting login screen with routekey - " + RouteControlDao.getRouteKey(), AppConstants.logTag, 1);
				deviceId = SalesmanRepository.getSalesmanCode();
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, loginActivityRequestCode);

				checkVersionDiff();

			} else {

				AppUtils.saveStringPref("PendingApplicationUpdate","0",this);

				FileLogger.writeLevelLog("Starting Xnapp Sync Screen with routekey - " + RouteControlDao.getRouteKey(), AppConstants.logTag, 1);

				Intent intent = new Intent(MainMenu.this, XnappSync.class);
				intent.putExtra("CallingClass", "MainMenu");
				startActivityForResult(intent, syncRequestCode);
			}
		} catch (Exception e) {
			FileLogger.logException("preLoadActivity", e, AppConstants.logTag);
		}
	}

	public final void initialize() {
		try {
			// Every MainMenu creation replaces the app-wide locks, lists and database helper on
			// the shared application object.
			app = (XnappPreSalesMain) getApplicationContext();

			app.cacheLock = new ReentrantLock();
			app.sessionLock = new ReentrantLock();
			app.printLock = new ReentrantLock();
			app.saveLock = new ReentrantLock();

			// Initialize app variables
			app.historyList = new ArrayList<>();

			app.firstRun = false;

			// Set variables in AppUtils
			AppUtils.setAppContext(this);

			// Set variables in FileLogger
			FileLogger.setContext(this);
			// The current date is resolved on a worker thread, from network time when connected or
			// the device clock otherwise. Until that finishes, AppConstants.currentDate keeps its
			// previous value.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (AppUtils.isNetworkConnected()) {
							AppConstants.currentDate = AppUtils.formatNtpTime("ddMMyyyy");
						} else {
							AppConstants.currentDate = AppUtils.formatCurrentDate("ddMMyyyy");
						}
					} catch (Exception e) {
						FileLogger.logException("initialize CURRENTDATE ",e, AppConstants.logTag);
					}
				}
			}).start();

			// Set default exception handler
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

			// This receiver is unregistered in exitApplication and before opening settings, which
			// leads to a restart that calls initialize again.
			registerReceiver(AppUtils.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

			app.itemBatches = new ArrayList<>();

			AppConfig.loadApplicationSettings(this);

			// Initiate database object
			app.database = new DbHelper(this);
			app.database.open();

			AppConstants.pendingItems = new ArrayList<>();
			AppUtils.loadHistoryFromFile(this);
			registerTimeChangedReceiver();
		} catch (Exception e) {
			FileLogger.logException("initialize", e, AppConstants.logTag);
		}
	}

	/**
	 * Clicks dispatch on itemId rather than on list position, because the notification and end-day
	 * items are optional. For example, without notifications, position 4 is Sync with itemId 5.
	 */
	public final void setPreSalesMenuList() {
		menuList = (ListView) this.findViewById(R.id.lv_MainMenu);
		MenuAdapter menus = new MenuAdapter(this, preSalesMenuItems);
		menuList.setAdapter(menus);

		menuList.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void onSafeItemClick(AdapterView<?> arg0, View arg1, int item, long id) {
				Intent intent = null;
				switch (preSalesMenuItems.get(item).itemId) {
				case 0:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 0:",
							getClass().getSimpleName(), 2, "NAV");
					// Update for Low Memory Device
					long availableSpace = AppUtils.getAvailableInternalMemoryMb();
					// Storage is compared against LocationConfig.getSyncInterval. When the
					// reported available space is 0 or below, the check is skipped.
					if ((availableSpace > 0)
							&& LocationConfig.getSyncInterval() > availableSpace) {
						FileLogger.writeTaggedLog("DeviceMinimumStorage: "
								+ LocationConfig.getSyncInterval()
								+ ":: Available Storage : "
								+ availableSpace,
								getClass().getSimpleName(), 2, "NAV");
						AppUtils.showAlertDialog(MainMenu.this,
								getString(R.string.Msg_LowMemory),
								getString(R.string.Msg_Disp_AlertLowMemory));
					} else {
						if (RouteSettings.getBeatSelectionMode() == 1) {
							intent = new Intent(MainMenu.this, BeatSelectionV2.class);
						} else
							intent = new Intent(MainMenu.this, BeatSelection.class);
					}
					break;

				case 1:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 1:",
							getClass().getSimpleName(), 2, "NAV");
						intent = new Intent(MainMenu.this, InfoMenu.class);
						MainMenu.this.startActivity(intent);
						return;
				case 2:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 2:",
							getClass().getSimpleName(), 2, "NAV");
						// Settings returns under request 8. A result of 99 restarts MainMenu,
						// whose initialize re-registers the receivers dropped here.
						MainMenu.this.startActivityForResult(new Intent(MainMenu.this, ConfigV1.class), 8);
						try {
							unregisterReceiver(AppUtils.batteryReceiver);
							unregisterReceiver(AppUtils.dateChangeReceiver);
						} catch (Exception e) {
							FileLogger.logException("setListViewData unregisterReceiver", e, AppConstants.logTag);
						}
						return;
				case 3:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 3:",
							getClass().getSimpleName(), 2, "NAV");
						intent = new Intent(MainMenu.this, ReportsMenu.class);
						MainMenu.this.startActivity(intent);
						return;
				case 4:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 4:",
							getClass().getSimpleName(), 2, "NAV");
						intent = new Intent(MainMenu.this, NotificationMenu.class);
						MainMenu.this.startActivity(intent);
						return;
				case 5:
					FileLogger.writeTaggedLog(
							"MainMenu setPreSalseMenuList Case 5:",
							getClass().getSimpleName(), 2, "NAV");
						intent = new Intent(MainMenu.this, XnappSync.class);
						intent.putExtra("CallingClass", "MainMenu");
						startActivityForResult(intent,loginRequestCode);
						return;
				case 6:
					// End day is handled only when the lock timeout is 1, matching the condition
					// under which loadPreSalesMenu adds the item.
					if( LocationConfig.getLockTimeout() == 1) {
						FileLogger.writeTaggedLog(
								"MainMenu setPreSalseMenuList Case 6:",
								getClass().getSimpleName(), 2, "NAV");
						intent = new Intent(MainMenu.this, EndDayMenu.class);
					}else{
						return;
					}
					break;
				default:
					return;
				}
				// Only cases 0 and 6 reach this point; case 0 leaves the intent null when storage
				// is low.
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Items are added in a fixed order. Notification (id 4) appears only when order sync is
	 * enabled, and End day (id 6) only when the lock timeout is 1.
	 */
	public final void loadPreSalesMenu() {
		try {

			preSalesMenuItems = new ArrayList<MenuItem3>();

			MenuItem3 menuItem0 = new MenuItem3();
			menuItem0.icon = R.drawable.menu_icon_round;
			menuItem0.itemId = 0;
			menuItem0.title = getString(R.string.MenuBtnText_Round);
			preSalesMenuItems.add(menuItem0);

			MenuItem3 menuItem6 = new MenuItem3();
			menuItem6.icon = R.drawable.menu_icon_info;
			menuItem6.itemId = 1;
			menuItem6.title = getString(R.string.MenuBtnText_Info);
			preSalesMenuItems.add(menuItem6);

			MenuItem3 menuItem1 = new MenuItem3();
			menuItem1.icon = R.drawable.menu_icon_setting;
			menuItem1.itemId = 2;
			menuItem1.title = getString(R.string.MenuBtnText_Settings);
			preSalesMenuItems.add(menuItem1);

			MenuItem3 menuItem2 = new MenuItem3();
			menuItem2.icon = R.drawable.menu_icon_reports;
			menuItem2.itemId = 3;
			menuItem2.title = getString(R.string.MenuBtnText_Reports);
			preSalesMenuItems.add(menuItem2);

			if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0) {
				MenuItem3 menuItem5 = new MenuItem3();
				menuItem5.icon = R.drawable.menu_icon_notification;
				menuItem5.itemId = 4;
				menuItem5.title = getString(R.string.MenuBtnText_Notification);
				preSalesMenuItems.add(menuItem5);
			}

			MenuItem3 menuItem3 = new MenuItem3();
			menuItem3.icon = R.drawable.menu_icon_sync;
			menuItem3.itemId = 5;
			menuItem3.title = getString(R.string.MenuBtnText_Sync);
			preSalesMenuItems.add(menuItem3);

				if( LocationConfig.getLockTimeout() == 1) {
					MenuItem3 menuItem8 = new MenuItem3();
					menuItem8.icon = R.drawable.menu_icon_settlement;
					menuItem8.itemId = 6;
					menuItem8.title = getString(R.string.MenuBtnText_Endday);
					preSalesMenuItems.add(menuItem8);
				}

		} catch (Exception e) {
			FileLogger.logException("LoadMenuItems", e, AppConstants.logTag);
		}

	}

	public static ArrayList getPreSalesMenuItems(MainMenu app) {
		return app.preSalesMenuItems;
	}

	/**
	 * Stops GPS, then unregisters receivers in a single try block, so an exception from one
	 * unregister call skips the ones after it. It then closes the database and the shared
	 * beat-target cursor and finally ends the process outright.
	 */
	public final void exitApplication() {
		FileLogger.writeTaggedLog("MainMenu - exitApplication",MainMenu.class.getSimpleName(),2,"NAV");
		try {

			// Stop the GPS updates
			if (gpsCapture != null) {
				gpsCapture.stopUpdates();
				gpsCapture = null;
			}
			// Unregister battery & date change broadcast receivers
			unregisterReceiver(AppUtils.batteryReceiver);
			unregisterReceiver(AppUtils.dateChangeReceiver);

			unregisterReceiver(printReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Close Database connection
			if (app != null && app.database != null) {
				app.database.close();
			}
		} catch (Exception e) {
			FileLogger.logException("exitApplication2", e, AppConstants.logTag);
		}

		try {
			if (BeatTargetDao.beatTargetCursor != null && !BeatTargetDao.beatTargetCursor.isClosed()) {
				BeatTargetDao.beatTargetCursor.close();
				BeatTargetDao.beatTargetCursor = null;
			}

			// After finishing, System.exit and killProcess make sure no static state survives into
			// the next launch.
			moveTaskToBack(true);
			finish();
			System.runFinalization();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			FileLogger.logException("exitApplication", e, AppConstants.logTag);
		}
	}

	public final void registerTimeChangedReceiver() {
		try {
			IntentFilter timeChangeFilter = new IntentFilter();
			timeChangeFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
			timeChangeFilter.addAction("android.intent.action.TIME_SET");

			// Timezone and clock changes are delivered only from senders holding the app's
			// broadcast permission.
			registerReceiver(AppUtils.dateChangeReceiver, timeChangeFilter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
		} catch (Exception e) {
			FileLogger.logException("timeChangedReceiver", e,
					AppConstants.logTag);
		}
	}

	/**
	 * Generates a new key and stores only its encrypted form in preferences. Failures are logged.
	 */
	public final void FetchEncryptionKey() {
		try {

			byte[] keyvalue = CryptoUtils.generateKey();
			AppUtils.saveStringPref("ENCRYPTIONKEY",CryptoUtils.encrypt(keyvalue),this);


		} catch (Exception e) {
			FileLogger.logException("getEncryptionKey ", e, AppConstants.logTag);
		}

	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
	}

	public static ProgressDialog getProgressDialog(MainMenu app) {
		return app.progressDialog;
	}

	/**
	 * Disabled items are ignored on click. Because all eight items are always added in itemId
	 * order, the position always equals the itemId.
	 */
	public final void setVanSalesMenuList() {

		menuList = (ListView) this.findViewById(R.id.lv_MainMenu);
		MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this, vanSalesMenuItems);
		menuList.setAdapter(menuItemAdapter);

		menuList.setOnItemClickListener(new DebouncedItemClickListener() {
		@Override
		public void onSafeItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
			MenuItem2 selectedMenuItem = vanSalesMenuItems.get(itemPosition);
			int itemId = selectedMenuItem.itemId;

			// Return if menu is disabled
			if (!selectedMenuItem.enabled) {
				return;
			}

			Intent intent = null;
			switch (itemId) {
			case 0:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 0:", getClass().getSimpleName(), 2, "NAV");

				startDayActivity();
				break;
			case 1:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 1:", getClass().getSimpleName(), 2, "NAV");

				intent = new Intent(MainMenu.this, InventoryMenu.class);
				startActivityForResult(intent,loginRequestCode);
				break;
			case 2:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 2:", getClass().getSimpleName(), 2, "NAV");


				// Update for Low Memory Device
				long availableSpace = AppUtils.getAvailableInternalMemoryMb();
				if ((availableSpace > 0)
						&& LocationConfig.getSyncInterval() > availableSpace) {
					FileLogger.writeTaggedLog(
							"DeviceMinimumStorage: "
									+ LocationConfig.getSyncInterval()
									+ ":: Available Storage : "
									+ availableSpace,
							getClass().getSimpleName(),2,"NAV");
					AppUtils.showAlertDialog(MainMenu.this,
							getString(R.string.Msg_LowMemory),
							getString(R.string.Msg_Disp_AlertLowMemory));
				} else if (RouteControlDao.getRouteType() == 6
						&& LocationConfig.getMaxQty() == 1) {
					if(RouteSettings.getBeatSelectionMode()==1){
						startActivity(new Intent(MainMenu.this, CustomerSelectionV2.class));
					}else
					startActivity(new Intent(MainMenu.this, CustomerSelection.class));
				} else {
					if (RouteSettings.getBeatSelectionMode() == 1)
						startActivity(new Intent(MainMenu.this, BeatSelectionV2.class));
					else
						startActivity(new Intent(MainMenu.this, BeatSelection.class));
				}
				break;
			case 3:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 3:", getClass().getSimpleName(), 2, "NAV");

				endDayActivity();
				break;
			case 4:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 4:", getClass().getSimpleName(), 2, "NAV");

				startActivity(new Intent(MainMenu.this, InfoMenu.class));
				break;
			case 5:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 5:", getClass().getSimpleName(), 2, "NAV");


				// Settings is opened with a Sync calling-activity extra, under the same request 8
				// restart flow as the pre-sales menu.
				Intent intentt = new Intent(MainMenu.this, ConfigV1.class);
				intentt.putExtra("CallingActivity", "Sync");
				MainMenu.this.startActivityForResult(intentt, 8);
				try {
					unregisterReceiver(AppUtils.batteryReceiver);
					unregisterReceiver(AppUtils.dateChangeReceiver);
				} catch (Exception e) {
					FileLogger.logException("setListViewData unregisterReceiver", e, AppConstants.logTag);
				}
				break;
			case 6:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 6:", getClass().getSimpleName(), 2, "NAV");

				startActivity(new Intent(MainMenu.this, ReportsMenu.class));
				break;
			case 7:
				FileLogger.writeTaggedLog("MainMenu setVanSalesMenuList Case 7:", getClass().getSimpleName(), 2, "NAV");

				intent = new Intent(MainMenu.this, XnappSync.class);
				intent.putExtra("CallingClass", "MainMenu");
				startActivityForResult(intent,loginRequestCode);
				break;
			}
		}
	});

	}

	/**
	 * Enables or disables each item by the stored application state. Info and Reports are never
	 * changed here, and a state above 5 leaves every item at its default.
	 */
	public final void loadVanSalesMenu() {
		try {

			vanSalesMenuItems = new ArrayList<MenuItem2>();

			MenuItem2 menuItem0 = new MenuItem2();
			menuItem0.icon = R.drawable.menu_icon_start_round;
			menuItem0.title = getString(R.string.MenuBtnText_StartRound);
			menuItem0.itemId = 0;

			MenuItem2 menuItem1 = new MenuItem2();
			menuItem1.icon = R.drawable.menu_icon_inventory;
			menuItem1.title = getString(R.string.MenuBtnText_Inventory);
			menuItem1.itemId = 1;

			MenuItem2 menuItem2 = new MenuItem2();
			menuItem2.icon = R.drawable.menu_icon_round;
			menuItem2.title = getString(R.string.MenuBtnText_Round);
			menuItem2.itemId = 2;

			MenuItem2 menuItem3 = new MenuItem2();
			menuItem3.icon = R.drawable.menu_icon_end_round;
			menuItem3.title = getString(R.string.MenuBtnText_End_Round);
			menuItem3.itemId = 3;

			MenuItem2 menuItem6 = new MenuItem2();
			menuItem6.icon = R.drawable.menu_icon_info;
			menuItem6.title = getString(R.string.MenuBtnText_Info);
			menuItem6.itemId = 4;

			MenuItem2 menuItem1a = new MenuItem2();
			menuItem1a.icon = R.drawable.menu_icon_setting;
			menuItem1a.title = getString(R.string.MenuBtnText_Settings);
			menuItem1a.itemId = 5;

			MenuItem2 menuItem2a = new MenuItem2();
			menuItem2a.icon = R.drawable.menu_icon_reports;
			menuItem2a.title = getString(R.string.MenuBtnText_Reports);
			menuItem2a.itemId = 6;

			MenuItem2 menuItem3a = new MenuItem2();
			menuItem3a.icon = R.drawable.menu_icon_sync;
			menuItem3a.title = getString(R.string.MenuBtnText_Sync);
			menuItem3a.itemId = 7;

			byte applicationState = SessionControlStore.getApplicationState();
			switch (applicationState) {
			// State 0 enables only Start round among the items this switch sets.
			case 0:
				menuItem0.enabled = true;
				menuItem1.enabled = false;
				menuItem2.enabled = false;
				menuItem3.enabled = false;
				menuItem1a.enabled = false;
				menuItem3a.enabled = false;
				break;
			case 1:
				menuItem0.enabled = false;

				// For route types 0, 1, 2, 5, 6 and 7, Inventory is enabled only when the
				// force-GPS-off flag is non-zero. Types 3 and 4 always disable it.
				switch (RouteControlDao.getRouteType()) {
				case 3:
				case 4:
					menuItem1.enabled = false;
					break;
				case 0:
				case 1:
				case 2:
				case 5:
				case 6:
				case 7:
					if (RouteSettings.getForceGpsOffFlagValue() != 0) {
						menuItem1.enabled = true;
					} else {
						menuItem1.enabled = false;
					}
					break;
				default:
					break;
				}

				// A force-GPS-off value of exactly 1 disables both End round and Round; other
				// non-zero values leave them enabled.
				if (RouteSettings.getForceGpsOffFlagValue() == 1) {
					menuItem3.enabled = false;
				} else {
					menuItem3.enabled = true;
				}

				if (RouteSettings.getForceGpsOffFlagValue() == 1) {
					menuItem2.enabled = false;
				} else {
					menuItem2.enabled = true;
				}
				menuItem3a.enabled = true;
				menuItem1a.enabled = true;

				break;
			case 2:
				menuItem0.enabled = false;
				menuItem1.enabled = false;
				if (RouteSettings.getSalesFlag() != 1) {
					menuItem2.enabled = true;
				} else {
					menuItem2.enabled = false;
				}
				menuItem3a.enabled = true;
				menuItem1a.enabled = true;

				break;
			case 3:
				menuItem0.enabled = false;
				menuItem1.enabled = true;
				menuItem2.enabled = true;
				if (AppConfig.printCopies == 1) {
					menuItem3.enabled = true;
				} else {
					menuItem3.enabled = false;
				}

				menuItem3a.enabled = true;
				menuItem1a.enabled = true;
				break;
			case 4:
				menuItem0.enabled = false;
				menuItem1.enabled = true;
				menuItem2.enabled = false;
				menuItem3.enabled = true;
				// The net result is that End round is enabled only when printCopies is not 1, the
				// reverse of state 3.
				if (AppConfig.printCopies != 1) {
					menuItem3.enabled = true;
				} else {
					menuItem3.enabled = false;
				}

				menuItem3a.enabled = true;
				menuItem1a.enabled = true;
				break;
			case 5:
				menuItem0.enabled = false;
				menuItem1.enabled = false;
				menuItem2.enabled = false;
				menuItem3.enabled = false;
				menuItem1a.enabled = false;
				menuItem3a.enabled = true;
				break;
			}

			// The order here must match itemIds 0 to 7, because the click handler indexes this
			// list by position.
			vanSalesMenuItems.clear();
			vanSalesMenuItems.add(menuItem0);
			vanSalesMenuItems.add(menuItem1);
			vanSalesMenuItems.add(menuItem2);
			vanSalesMenuItems.add(menuItem3);
			vanSalesMenuItems.add(menuItem6);
			vanSalesMenuItems.add(menuItem1a);
			vanSalesMenuItems.add(menuItem2a);
			vanSalesMenuItems.add(menuItem3a);

		} catch (Exception e) {
			FileLogger.logException("LoadMenuItems", e, AppConstants.logTag);
		}

	}

	/**
	 * With '1' at index 0 of defaultFlags, back opens the dashboard. Otherwise it asks for
	 * confirmation before exiting.
	 */
	public final void navigateBack() {
		FileLogger.writeTaggedLog("MainMenu - setBackView",MainMenu.class.getSimpleName(),2,"NAV");
		if (AppConfig.defaultFlags.charAt(0) != '0') {
			Intent intent = (RouteSettings.getDashboardVersion()!=0) ? new Intent(this, DashBoardV2.class): new Intent(this, DashBoard.class);
			intent.putExtra(AppConstants.backKeyExtra, true);
			startActivityForResult(intent, dashboardRequestCode);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(
					getString(R.string.Msg_ExitQues));

			builder.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					FileLogger.writeTaggedLog("Exit  - Yes clicked",getClass().getSimpleName(),3,"NAV");
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					MainMenu.this.exitApplication();
				}
			});
			builder.setNegativeButton(getString(R.string.Msg_No), null).show();
		}
	}

	public static MessageConsumer getSyncService(MainMenu app) {
		return app.syncService;
	}
	public static MessageConsumer setSyncService(MainMenu 	app, MessageConsumer syncService) {
		return app.syncService = syncService;
	}

	public final void startDayActivity() {
		try {
			OdometerActivity.setMode((byte) 0); // the reading starts the round (a visit may have left another mode)
			// When odometer capture is on, the reading screen returns under startRoundRequestCode,
			// which then opens StartRound. Without it, the start day is saved with an odometer of
			// 0 and call summaries are prepared before StartRound opens.
			if (RouteSettings.getOdometerFlag() > 0)
				startActivityForResult(new Intent(MainMenu.this, OdometerActivity.class), startRoundRequestCode);
			else {
				StartDayManager dayMgr = new StartDayManager(this);
				dayMgr.setRouteStartOdometer(0);
				dayMgr.saveStartDay();
				new CallSummaryDao(this).setCallSummaryDetails();
				startActivity(new Intent(MainMenu.this, StartRound.class));
			}
		} catch (Exception e) {
			FileLogger.logException("startDayActivity", e, AppConstants.logTag);
		}

	}

	public final void endDayActivity() {
		try {

			OdometerActivity.setMode((byte) 1); // the reading ends the round
			// When odometer capture is on, the reading returns under endDayRequestCode and then
			// opens EndDayMenu. Otherwise EndDayMenu opens directly.
			if (RouteSettings.getOdometerFlag() > 0)
				startActivityForResult(new Intent(MainMenu.this, OdometerActivity.class), endDayRequestCode);
			else
				startActivity(new Intent(MainMenu.this, EndDayMenu.class));

		} catch (Exception e) {
			FileLogger.logException("endDayActivity", e, AppConstants.logTag);
		}

	}
}
