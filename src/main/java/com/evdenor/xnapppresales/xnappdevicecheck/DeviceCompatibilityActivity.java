/*
 * Runs a fixed list of device checks and shows each one as a row in a list: RAM, free internal
 * memory, GPS, Wi-Fi, mobile data, a server round trip, barcode scanning, a maps screen and the
 * Android version. Each row is a ConnectionSettings. Its timeout picks the check, its retries hold
 * the state (-1 pending, 0 failed, 1 passed), and its enabled flag feeds the final summary. The
 * Start button calls autoCheck, which walks the rows in list order and stops at the first check
 * that fails or must wait for another screen, a dialog or a worker thread. onActivityResult and
 * the posted server callback record those outcomes and call autoCheck again. Once no row is
 * pending the button reads Done, and pressing it shows a success or failure toast and starts a
 * DeviceInfoPdfTask over the rows.
 */
package com.evdenor.xnapppresales.xnappdevicecheck;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.background.WebServiceCaller;
import app.devicecheck.ConnectionSettings;
import app.devicecheck.DeviceInfoPdfTask;
import app.devicecheck.DeviceListAdapter;
import app.devicecheck.GpsHelper;
import app.util.AppUtils;
import app.util.FileLogger;

import org.ksoap2.serialization.PropertyInfo;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class DeviceCompatibilityActivity extends XnappBaseActivity {

    /**
     * Request code for the location permission request in loadMap; permission answers come back
     * through the permission callback, not through onActivityResult.
     */
    public int REQUESTCODE_GPS = 1;
    /**
     * Camera permission request code used by loadBarCode; it has the same value, 0, as the other
     * permission requests made in this class.
     */
    public int REQUEST_CAMERA = 0;
    /**
     * Activity result codes matched by cases 2, 3, 4 and 6 of onActivityResult; case 1 is the
     * location settings screen, which both dialogs start with a literal 1.
     */
    private static final int REQUESTCODE_WIFI = 2;
    private static final int REQUESTCODE_MOBILEDATA = 3;
    private static final int REQUESTCODE_BARCODE = 4;
    private static final int REQUEST_MAP = 6;

    public ListView listView;
    /**
     * addMenuItems sets a fixed order that other code relies on by index: 0 RAM, 1 flash, 2 GPS, 3
     * Wi-Fi, 4 mobile data, 5 server, 6 barcode, 7 maps, 8 Android version.
     */
    public ArrayList<ConnectionSettings> menuItems = new ArrayList();
    public DeviceListAdapter menuAdapter;
    public WifiManager wifiManager;
    /**
     * Together with connectivityManager, telephonyManager and wifiManager, this is overwritten on
     * every isWifiConnected or isMobileDataConnected call and holds only the last lookup.
     */
    public NetworkInfo activeNetwork;
    public Button doneButton;
    public ProgressDialog progressDialog;
    public ConnectivityManager connectivityManager;
    public TelephonyManager telephonyManager;
    /**
     * Raw reply of the last ValidateDeviceTime call. fetchServerTime writes it on the worker
     * thread and the runnable posted by loadServerConnection reads it afterwards; it is empty
     * after a failed call.
     */
    public String serverTime = "";
    /**
     * Static handler shared by every instance; loadServerConnection posts the server result
     * through it, so the row update, toast and next autoCheck run on the handler's thread rather
     * than on the worker.
     */
    public static Handler mainHandler = new Handler();
    /**
     * Holds the task started from the Done button.
     */
    public DeviceInfoPdfTask checkTask;

    /**
     * Returns true only when nothing has to be asked for. Below Android M it returns true without
     * checking anything; from M on it returns true only if every listed permission is already
     * granted. Otherwise it requests just the missing ones and returns false at once, before the
     * user answers, so callers skip their work this time. Example: fine location is granted and
     * coarse is not, so only coarse is requested and the result is false. Any exception also gives
     * false.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String permissions[], int requestCode) {
        boolean hasAllPermissionsGranted = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> neededPermissions = new ArrayList<String>();
                for (int i = 0; i < permissions.length; i++) {
                    int permissionCheck = activity.checkCallingOrSelfPermission(permissions[i]);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        neededPermissions.add(permissions[i]);
                    }
                }
                if (neededPermissions.size() > 0) {
                    ActivityCompat.requestPermissions(activity,
                            neededPermissions.toArray(new String[neededPermissions.size()]),
                            requestCode);
                    hasAllPermissionsGranted = false;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("checkForConnectionStatus", e, DeviceCompatibilityActivity.class.getSimpleName());
            hasAllPermissionsGranted = false;
        }
        return hasAllPermissionsGranted;
    }

    /**
     * True if the device reports any camera; loadBarCode uses this to fail the barcode row without
     * asking for the camera permission.
     */
    public static boolean hasCameraFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }


    /**
     * Shows the given layout as a long toast near the bottom of the screen, offset 10 horizontally
     * and 70 vertically; the Done button uses it for the congrats or oops summary.
     */
    public final void showToast(int layout) {
        FileLogger.writeTaggedLog("showToast", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        View toastView = getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.lint));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 10, 70);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Passes when more than 500 MB of internal storage are free: 501 passes and exactly 500 fails.
     * The outcome goes into the row as retries 1 or 0, the enabled flag and the message in
     * address. If anything throws, the row is left as it was, so a pending row stays at -1 and
     * autoCheck stops on it.
     */
    public final void checkFlashMemory(ConnectionSettings connectionSettings) {
        String msg;

        try {
            FileLogger.writeTaggedLog("checkFlashMemory", getClass().getSimpleName(), 1, "NAV");
            if (AppUtils.getAvailableInternalMemoryMb() > 500) {
                connectionSettings.setRetries(1);
                connectionSettings.setEnabled(true);
                msg = getResources().getString(R.string.LblText_Flash_Memory_check_passed);
            } else {
                connectionSettings.setRetries(0);
                connectionSettings.setEnabled(false);
                msg = getResources().getString(R.string.LblText_Flash_Memory_check_failed);
            }
            connectionSettings.setAddress(msg);


        } catch (Exception ex) {
            FileLogger.logException("checkFlashMemory", ex, DeviceCompatibilityActivity.class.getSimpleName());
        }
    }

    /**
     * Sends the device clock as DeviceGMTTime to the ValidateDeviceTime SOAP operation and keeps
     * the raw reply in serverTime. The endpoint comes from the devicecheck.url system property
     * when that is set. The call does blocking network I/O, which is why loadServerConnection runs
     * it on a worker thread; the row passed in is not touched here.
     */
    public final void fetchServerTime(ConnectionSettings connectionSettings) {
        String serverMethodNamespace = "http://sync.example/", serverMethodName = "http://sync.example/", serverMethodUrl = System.getProperty("devicecheck.url", "https://devsync.example/SyncService/SyncService.asmx"); // a run points the setting at this machine

        try {
            String operationName = "ValidateDeviceTime";
            FileLogger.writeTaggedLog("checkForConnectionStatus", getClass().getSimpleName(), 1, "NAV");

            // The time is formatted as year-month-day and 24-hour hours:minutes:seconds in GMT, so
            // the sent value does not depend on the device's own time zone setting.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            String formattedDate = df.format(calendar.getTime());
            PropertyInfo[] parameterArray = {new PropertyInfo()};
            parameterArray[0].setName("DeviceGMTTime");
            parameterArray[0].setValue(formattedDate);

            WebServiceCaller webService = new WebServiceCaller(serverMethodNamespace, serverMethodName, serverMethodUrl);
            serverTime = webService.callWebService(operationName, parameterArray);
        } catch (Exception ex) {
            serverTime = "";
            FileLogger.logException("checkForConnectionStatus", ex, DeviceCompatibilityActivity.class.getSimpleName());
        }
    }


    /**
     * Passes when AppUtils.getTotalRamGb reports more than 1.5 GB: 2.0 passes and exactly 1.5
     * fails. Row updates and the exception behaviour are the same as in checkFlashMemory.
     */
    public final void checkRamSize(ConnectionSettings connectionSettings) {
        String msg;

        try
        {
            FileLogger.writeTaggedLog("checkRamSize", getClass().getSimpleName(), 1, "NAV");
            if (AppUtils.getTotalRamGb(this) > 1.5) {
                connectionSettings.setRetries(1);
                connectionSettings.setEnabled(true);
                msg = getResources().getString(R.string.LblText_Ram_Memory_check_passed);
            } else {
                connectionSettings.setRetries(0);
                connectionSettings.setEnabled(false);
                msg = getResources().getString(R.string.LblText_Ram_Memory_check_failed);
            }
            connectionSettings.setAddress(msg);
        } catch (Exception ex) {
            FileLogger.logException("checkRamSize", ex, DeviceCompatibilityActivity.class.getSimpleName());
        }
    }

    /**
     * Requires the maps package named below and GPS hardware, then opens MapsActivity; in that
     * path the row is settled only when case 6 of onActivityResult receives the result. Missing
     * GPS hardware fails the row at once.
     */
    public final void loadMap(ConnectionSettings connectionSettings) {

        try {
            FileLogger.writeTaggedLog("loadMap", getClass().getSimpleName(), 1, "NAV");

            // getApplicationInfo throws NameNotFoundException when the package is not installed;
            // the catch below then fails the row with the map-not-supported message.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);

            if (getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {


                // If a location permission is still missing it is requested and nothing else
                // happens here; the row keeps its state, and autoCheck moves on past the maps row
                // anyway.
                if (requestPermissionsIfNeeded(DeviceCompatibilityActivity.this, new String[]{ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUESTCODE_GPS)) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // With the GPS provider off, the row is failed first and a dialog then offers
                    // to open the location settings.
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Intent intent = new Intent(DeviceCompatibilityActivity.this, MapsActivity.class);
                        startActivityForResult(intent, REQUEST_MAP);
                    } else {
                        connectionSettings.setAddress(getString(R.string.Msg_Location_Disabled));
                        connectionSettings.setRetries(0);
                        connectionSettings.setEnabled(false);
                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                                .setMessage(getString(R.string.Msg_Gpsturnon))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        // Opens location settings with request code 1 and sets the
                                        // row back to pending with an empty message, so a later
                                        // autoCheck pass runs it again. The settings result itself
                                        // goes to case 1, which updates the GPS row at index 2.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                        connectionSettings.setAddress("");
                                        connectionSettings.setRetries(-1);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        // Choosing No keeps the row failed. The adapter is
                                        // notified here because this answer arrives after loadMap
                                        // has already returned.
                                        connectionSettings.setAddress(getString(R.string.Msg_Location_Disabled));
                                        connectionSettings.setRetries(0);
                                        connectionSettings.setEnabled(false);
                                        menuAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                }).show();
                    }


                }
            } else {

                FileLogger.writeTaggedLog("loadMap-gps is not supported", getClass().getSimpleName(), 1, "NAV");
                connectionSettings.setAddress(getString(R.string.Msg_Gpsnotsupport));
                connectionSettings.setRetries(0);
                connectionSettings.setEnabled(false);
            }
            // Refreshes the list so the row changes above appear; after a MapsActivity launch the
            // row has not changed yet.
            menuAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            FileLogger.logException("checkForConnectionStatus", ex, DeviceCompatibilityActivity.class.getSimpleName());
            // Any exception, including the missing package, fails the row.
            connectionSettings.setRetries(0);
            connectionSettings.setEnabled(false);
            connectionSettings.setAddress(getString(R.string.Msg_MapNotSupport));
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes at once when mobile data is the active connection, and also enables the Wi-Fi row
     * (timeout 2) so a device that is online through mobile data is not marked down for Wi-Fi in
     * the Done summary. Otherwise it opens the wireless settings; the row stays pending and case 3
     * of onActivityResult records the result.
     */
    public final void loadMobileData(ConnectionSettings connectionSettings) {

        try {
            FileLogger.writeTaggedLog("loadMobileData", getClass().getSimpleName(), 1, "NAV");
            if (isMobileDataConnected()) {
                connectionSettings.setRetries(1);
                connectionSettings.setEnabled(true);
                connectionSettings.setAddress(getResources().getString(R.string.Msg_MobileDataConnected));
                for (ConnectionSettings row : menuItems) {

                    // The Wi-Fi row is found by its timeout value rather than by index, and only
                    // the first match is changed.
                    if (row.getTimeout() == 2) {
                        row.setEnabled(true);
                        break;
                    }
                }

            } else {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivityForResult(intent, REQUESTCODE_MOBILEDATA);
            }
        } catch (Exception e) {
            FileLogger.logException("loadMobileData", e, DeviceCompatibilityActivity.class.getSimpleName());
        }

    }

    /**
     * Shows a non-cancelable spinner, runs fetchServerTime on a new thread and posts the result
     * handling back through mainHandler. With neither Wi-Fi nor mobile data connected, the spinner
     * is dismissed, a no-internet toast appears and the row stays pending, so the next Start press
     * tries again. autoCheck always stops after calling this method, and the posted runnable calls
     * autoCheck to continue with the next pending row.
     */
    public final void loadServerConnection(final ConnectionSettings connectionSettings) {
        FileLogger.writeTaggedLog("loadServerConnection", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.MsgText_Dialog_Server_Connection));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        // Either connection is enough; the check does not record which one was used.
        if (isWifiConnected() || isMobileDataConnected()) {
            Thread checkAppVersion = new Thread(new Runnable() {
                public void run() {

                    fetchServerTime(connectionSettings);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Toast toast = null;
                                // Only a reply of "1" or "99" passes. serverTime is cleared
                                // when the call throws, so an exception counts as a failure.
                                if (serverTime.equals("1") || serverTime.equals("99")) {

                                    connectionSettings.setRetries(1);
                                    connectionSettings.setEnabled(true);

                                    connectionSettings.setAddress(getResources().getString(R.string.LblText_Server_Connection_Passed));
                                    toast = Toast.makeText(DeviceCompatibilityActivity.this, getResources().getString(R.string.LblText_WebservicePassed), Toast.LENGTH_LONG);

                                } else {
                                    connectionSettings.setRetries(0);
                                    connectionSettings.setEnabled(false);
                                    connectionSettings.setAddress(getResources().getString(R.string.LblText_Server_Connection_failed));
                                    toast = Toast.makeText(DeviceCompatibilityActivity.this, getResources().getString(R.string.LblText_WebserviceFailed), Toast.LENGTH_LONG);
                                }

                                toast.show();
                                progressDialog.dismiss();
                                // Resumes the automatic sequence now that the server row is no
                                // longer pending.
                                autoCheck();

                                menuAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // An exception inside the posted runnable is printed to standard
                                // output only, not written to the file log.
                                System.out.println("checkAppVersionThread-> Handler Exception" + e + getClass().getSimpleName());

                            }
                        }

                    });
                }
            });
            checkAppVersion.start();
        } else {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(DeviceCompatibilityActivity.this, getResources().getString(R.string.LblText_No_Internet), Toast.LENGTH_LONG);
            toast.show();

        }
    }

    /**
     * Passes when Wi-Fi is the connected active network. Otherwise it opens the Wi-Fi settings
     * with REQUESTCODE_WIFI and leaves the row pending for case 2 of onActivityResult.
     */
    public final void loadWifi(ConnectionSettings connectionSettings) {
        FileLogger.writeTaggedLog("loadWifi", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        if (isWifiConnected()) {
            connectionSettings.setRetries(1);
            connectionSettings.setEnabled(true);
            connectionSettings.setAddress(getResources().getString(R.string.Msg_WifiConnected));
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUESTCODE_WIFI);
        }

    }


    // The timeout value of each item identifies its check type for autoCheck.
    public final void addMenuItems() {

        // Rebuilds all nine rows, each pending (-1), disabled and showing a not-tested message.
        // The timeout picks the check in autoCheck and the channel (a drawable id) picks it on a
        // row tap, so each value must stay unique across rows. The insertion order fixes the
        // indices used in loadBarCode and onActivityResult.
        menuItems.clear();

        ConnectionSettings ramRow = new ConnectionSettings();
        ramRow.setLabel(getResources().getString(R.string.LblText_Ram));
        ramRow.setChannel(R.drawable.ram);
        ramRow.setAddress(getString(R.string.Msg_MapRam));
        ramRow.setRetries(-1);
        ramRow.setEnabled(false);
        // RAM has timeout 7 but is added first, so autoCheck runs it first; the sequence follows
        // list order, not timeout values.
        ramRow.setTimeout(7);
        menuItems.add(ramRow);


        ConnectionSettings flashMemoryRow = new ConnectionSettings();
        flashMemoryRow.setLabel(getResources().getString(R.string.LblText_FlashMemory));
        flashMemoryRow.setChannel(R.drawable.flash);
        flashMemoryRow.setAddress(getString(R.string.Msg_MapMemory));
        flashMemoryRow.setRetries(-1);
        flashMemoryRow.setEnabled(false);
        flashMemoryRow.setTimeout(8);
        menuItems.add(flashMemoryRow);

        ConnectionSettings gpsRow = new ConnectionSettings();
        gpsRow.setLabel(getResources().getString(R.string.LblText_GPS));
        gpsRow.setChannel(R.drawable.gps);
        gpsRow.setAddress(getString(R.string.Msg_Gps_NotTested));
        gpsRow.setRetries(-1);
        gpsRow.setEnabled(false);
        gpsRow.setTimeout(1);
        menuItems.add(gpsRow);


        ConnectionSettings wifiRow = new ConnectionSettings();
        wifiRow.setLabel(getResources().getString(R.string.LblText_WIFI));
        wifiRow.setChannel(R.drawable.wifi);
        wifiRow.setAddress(getString(R.string.Msg_wifi_NotTested));
        wifiRow.setRetries(-1);
        wifiRow.setEnabled(false);
        wifiRow.setTimeout(2);
        menuItems.add(wifiRow);


        ConnectionSettings mobileDataRow = new ConnectionSettings();
        mobileDataRow.setLabel(getResources().getString(R.string.LblText_MobileData));
        mobileDataRow.setChannel(R.drawable.mobile_data);
        mobileDataRow.setAddress(getString(R.string.Msg_mobile_NotTested));
        mobileDataRow.setRetries(-1);
        mobileDataRow.setEnabled(false);
        mobileDataRow.setTimeout(3);

        menuItems.add(mobileDataRow);


        ConnectionSettings serverConnectionRow = new ConnectionSettings();
        serverConnectionRow.setLabel(getResources().getString(R.string.LblText_Server_Connection));
        serverConnectionRow.setChannel(R.drawable.server_connection);
        serverConnectionRow.setAddress(getString(R.string.Msg_server_NotTested));
        serverConnectionRow.setRetries(-1);
        serverConnectionRow.setEnabled(false);
        serverConnectionRow.setTimeout(4);
        menuItems.add(serverConnectionRow);


        ConnectionSettings barcodeRow = new ConnectionSettings();
        // The label is upper-cased here; the replacement barcode rows built in case 4 of
        // onActivityResult use the name unchanged.
        barcodeRow.setLabel((getResources().getString(R.string.barCodeModuleName)).toUpperCase());
        barcodeRow.setChannel(R.drawable.ic_barcode);
        barcodeRow.setAddress(getString(R.string.Msg_barcode_NotTested));
        barcodeRow.setRetries(-1);
        barcodeRow.setEnabled(false);
        barcodeRow.setTimeout(5);
        menuItems.add(barcodeRow);


        ConnectionSettings mapsRow = new ConnectionSettings();
        mapsRow.setLabel(getResources().getString(R.string.LblText_Maps));
        mapsRow.setChannel(R.drawable.map);
        mapsRow.setAddress(getString(R.string.Msg_map_NotTested));
        mapsRow.setRetries(-1);
        mapsRow.setEnabled(false);
        mapsRow.setTimeout(6);
        menuItems.add(mapsRow);


        ConnectionSettings androidVersionRow = new ConnectionSettings();
        androidVersionRow.setLabel(getResources().getString(R.string.LblText_Android_version));
        androidVersionRow.setChannel(R.drawable.ic_android_os);
        androidVersionRow.setAddress(getString(R.string.Msg_AndroidosVersion));
        androidVersionRow.setRetries(-1);
        androidVersionRow.setEnabled(false);
        androidVersionRow.setTimeout(9);
        menuItems.add(androidVersionRow);

        FileLogger.writeTaggedLog("addMenuList ", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
    }


    /**
     * Passes the row once GpsHelper.startGps returns, provided GPS hardware exists, fine location
     * is granted and the GPS provider is on. With the provider off, the row fails and a dialog
     * offers the location settings, whose result arrives in case 1. Without hardware the row
     * fails. If the permission is missing it is requested and the row is left unchanged.
     * Exceptions go to Logcat only, not to FileLogger.
     */
    public final void startGpsCapturing(ConnectionSettings connectionSettings) {

        LocationManager manager;

        try {
            FileLogger.writeTaggedLog("startGpsCapturing", getClass().getSimpleName(), 1, "NAV");
            manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {

                // Uses request code 0, unlike loadMap, which asks with REQUESTCODE_GPS.
                if (requestPermissionsIfNeeded(DeviceCompatibilityActivity.this, new String[]{ACCESS_FINE_LOCATION}, 0)) {
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                        GpsHelper gpsHelper = new GpsHelper(this);
                        gpsHelper.startGps();
                        connectionSettings.setAddress(getString(R.string.Msg_GpsConnected));
                        connectionSettings.setRetries(1);
                        connectionSettings.setEnabled(true);
                    } else {
                        connectionSettings.setAddress(getString(R.string.Msg_Location_Disabled));
                        connectionSettings.setRetries(0);
                        connectionSettings.setEnabled(false);

                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                                .setMessage(getString(R.string.Msg_Gpsturnon))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        // On return, case 1 of onActivityResult reads the provider
                                        // state again and may replace the GPS row with a passed
                                        // one.
                                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(callGPSSettingIntent, 1);
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {

                                connectionSettings.setAddress(getString(R.string.Msg_Location_Disabled));
                                connectionSettings.setRetries(0);
                                connectionSettings.setEnabled(false);
                                menuAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).show();


                    }
                }

                // Logged on every device with GPS hardware, whichever branch above ran.
                FileLogger.writeTaggedLog("bhasGps - true", getClass().getSimpleName(), 1, "NAV");
            } else {
                FileLogger.writeTaggedLog("gps not supported", getClass().getSimpleName(), 1, "NAV");

                connectionSettings.setAddress(getString(R.string.Msg_Gpsnotsupport));
                connectionSettings.setRetries(0);
                connectionSettings.setEnabled(false);
            }

        } catch (Exception ex) {

            Log.e("startGpsCapturing", "" + ex);
        }
    }


    // Runs the pending checks in list order until one fails or waits for the user.
    public final void autoCheck() {

        // Acts only while the button text equals Start, ignoring case. RAM, flash, GPS, Wi-Fi,
        // mobile data and Android version continue the loop when they pass and break when they
        // fail or stay pending. Server and barcode always break, because their outcome arrives
        // later and that callback calls autoCheck again. Maps always continues. Example: RAM and
        // flash pass and the GPS provider is off, so the GPS row becomes 0 and the loop stops; the
        // next Start press skips those three rows and begins with Wi-Fi.
        FileLogger.writeTaggedLog("autoCheck", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        if (doneButton.getText().toString().equalsIgnoreCase(getString(R.string.Msg_start))) {

            boolean isAllChecked = true;
            for (ConnectionSettings connectionSettings : menuItems) {


                // Rows already settled (0 or 1) are skipped, so autoCheck never retries a failed
                // check; only tapping the row runs it again.
                if (connectionSettings.getRetries() == -1) {

                    if (connectionSettings.getTimeout() == 1) {

                        startGpsCapturing(connectionSettings);

                        if (connectionSettings.getRetries() > 0)
                            continue;
                        else
                            break;

                    } else if (connectionSettings.getTimeout() == 2) {


                        loadWifi(connectionSettings);

                        if (connectionSettings.getRetries() > 0)
                            continue;
                        else
                            break;


                    } else if (connectionSettings.getTimeout() == 3) {

                        loadMobileData(connectionSettings);

                        if (connectionSettings.getRetries() > 0)
                            continue;
                        else
                            break;

                    } else if (connectionSettings.getTimeout() == 4) {


                        // Always stops here, because the server reply arrives on another thread
                        // and its posted runnable calls autoCheck again.
                        loadServerConnection(connectionSettings);

                        break;

                    } else if (connectionSettings.getTimeout() == 5) {


                        // loadBarCode finds the barcode row by index 6 on its own, so it takes no
                        // row argument.
                        loadBarCode();


                        break;

                    } else if (connectionSettings.getTimeout() == 6) {


                        // Continues even while MapsActivity is still open, so the Android version
                        // row is checked in the same pass; the maps row stays pending until case 6
                        // of onActivityResult.
                        loadMap(connectionSettings);
                        continue;

                    } else if (connectionSettings.getTimeout() == 7) {

                        checkRamSize(connectionSettings);
                        if (connectionSettings.getRetries() > 0)
                            continue;
                        else
                            break;

                    } else if (connectionSettings.getTimeout() == 8) {

                        checkFlashMemory(connectionSettings);
                        if (connectionSettings.getRetries() > 0)
                            continue;
                        else
                            break;

                    } else if (connectionSettings.getTimeout() == 9) {
                        // A task instance is built here only to call setAndroidVersion, which
                        // settles the row; the task is not executed.
                        DeviceInfoPdfTask fileUploadTask = new DeviceInfoPdfTask(this, menuItems);

                        fileUploadTask.setAndroidVersion(Build.VERSION.SDK_INT, connectionSettings);
                        if (connectionSettings.getRetries() > 0){
                            continue;}
                        else
                            break;

                    }

                }
            }

            // Second pass: the button turns to Done only when no row is pending, whatever the mix
            // of passes and failures. Example: eight rows are settled and maps is still -1, so the
            // button keeps reading Start.
            for (ConnectionSettings connectionSettings : menuItems) {

                if (connectionSettings.getRetries() == -1) {
                    isAllChecked = false;
                    break;
                }

            }
            menuAdapter.notifyDataSetChanged();
            if (isAllChecked) {
                doneButton.setText(getString(R.string.Msg_done));
            }
        }

    }


    /**
     * True only when the SIM is ready and the active network is connected and of mobile type. When
     * Wi-Fi is the active network the result is false even if mobile data is switched on, and a
     * missing or locked SIM gives false before the network is looked at.
     */
    public final boolean isMobileDataConnected() {
        FileLogger.writeTaggedLog("checkMobileDataAvailability", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        boolean status = false;
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork != null) {


                if (activeNetwork.isConnected()) {
                    status = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

                } else {
                    status = false;

                }
            } else {
                status = false;

            }
        } else
            status = false;

        return status;
    }


    /**
     * True only when Wi-Fi is enabled and the active network is connected and of Wi-Fi type; Wi-Fi
     * switched on but not connected gives false.
     */
    public final boolean isWifiConnected() {
        FileLogger.writeTaggedLog("checkMobileDataAvailability", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean status = false;
        if (wifiManager.isWifiEnabled()) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork != null) {

                if (activeNetwork.isConnected()) {
                    status = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                } else {
                    status = false;

                }
            } else {
                status = false;

            }
        } else {
            status = false;

        }
        return status;
    }

    /**
     * Reports whether the GPS provider is on, but only on devices with GPS hardware and with fine
     * location already granted. If the permission is missing it is requested with code 0 and the
     * result is false.
     */
    public final boolean isGpsEnabled() {

        boolean bIsEnabled = false;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {

            if (requestPermissionsIfNeeded(DeviceCompatibilityActivity.this, new String[]{ACCESS_FINE_LOCATION}, 0)) {
                bIsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return bIsEnabled;
    }

    /**
     * With a camera and the camera permission granted, this opens ContinuousCaptureActivity in
     * scan mode 0 under REQUESTCODE_BARCODE, and case 4 of onActivityResult settles the row. If
     * the permission is missing it is only requested and the row stays pending, so the next Start
     * press tries again. Without a camera, row 6 fails and a toast is shown.
     */
    public final void loadBarCode() {
        try {
            FileLogger.writeTaggedLog("loadBarCode", getClass().getSimpleName(), 1, "NAV");


            if (hasCameraFeature(this)) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);

                } else {
                    Intent intent = new Intent(this, ContinuousCaptureActivity.class);
                    intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
                    startActivityForResult(intent, REQUESTCODE_BARCODE);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }


            } else {
                Toast.makeText(this, "Device has no camera", Toast.LENGTH_LONG).show();
                // Index 6 is the barcode row in addMenuItems order.
                menuItems.get(6).setAddress("Device has no camera");
                menuItems.get(6).setRetries(0);
                menuItems.get(6).setEnabled(false);

            }

        } catch (Exception ex) {
            FileLogger.logException("loadBarCode", ex, DeviceCompatibilityActivity.class.getSimpleName());
        }
    }

    /**
     * Records the outcome from the settings screens, the scanner or the map screen in the matching
     * row by fixed index, then calls autoCheck to resume the sequence. autoCheck does nothing once
     * the button reads Done. Request codes not listed here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        FileLogger.writeTaggedLog("onActivityResult ", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");

        switch (requestCode) {
            // Case 1 handles the return from the location settings, opened by either the GPS or
            // the maps dialog. On RESULT_OK, or when GPS turns out to be on, the GPS row at index
            // 2 is replaced by a new passed row; otherwise only autoCheck runs.
            case 1:


                if (resultCode != RESULT_OK) {

                    if (!isGpsEnabled()) {
                        autoCheck();
                    } else {
                        // The replacement row gets no timeout, but it is passed (retries 1), so
                        // autoCheck never reads its timeout; its channel keeps row taps working.
                        ConnectionSettings connectionSettings = new ConnectionSettings();
                        connectionSettings.setAddress(getString(R.string.Msg_GpsConnected));
                        connectionSettings.setLabel(getResources().getString(R.string.LblText_GPS));
                        connectionSettings.setChannel(R.drawable.gps);
                        connectionSettings.setRetries(1);
                        connectionSettings.setEnabled(true);
                        menuItems.set(2, connectionSettings);
                        autoCheck();
                        menuAdapter.notifyDataSetChanged();
                    }

                } else {
                    ConnectionSettings connectionSettings = new ConnectionSettings();
                    connectionSettings.setAddress(getString(R.string.Msg_GpsConnected));
                    connectionSettings.setLabel(getResources().getString(R.string.LblText_GPS));
                    connectionSettings.setChannel(R.drawable.gps);
                    connectionSettings.setRetries(1);
                    connectionSettings.setEnabled(true);
                    menuItems.set(2, connectionSettings);
                    autoCheck();

                    menuAdapter.notifyDataSetChanged();

                    FileLogger.writeTaggedLog("onActivityResult-GPSREQUESTCODED", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                }

                break;
            case 2:

                FileLogger.writeTaggedLog("onActivityResult-REQUESTCODE_WIFI", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                // Case 2 handles the return from the Wi-Fi settings. If Wi-Fi is connected, the
                // Wi-Fi row passes and the mobile data row is enabled for the summary, while its
                // retries are left untouched.
                if (isWifiConnected()) {
                    menuItems.get(3).setRetries(1);
                    menuItems.get(3).setEnabled(true);
                    menuItems.get(4).setEnabled(true);
                    menuItems.get(3).setAddress(getString(R.string.Msg_WifiConnected));
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    FileLogger.writeTaggedLog("onActivityResult-REQUESTCODE_WIFI-checkWifiAvailability-true", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                } else {
                    // If Wi-Fi is still off, the row fails but is set enabled when the mobile data
                    // row is already enabled, so one working connection satisfies the summary for
                    // both. autoCheck then skips this row and goes on to mobile data.
                    menuItems.get(3).setRetries(0);


                    if (menuItems.get(4).isEnabled()) {
                        menuItems.get(3).setEnabled(true);


                    }
                    menuItems.get(3).setAddress(getString(R.string.Msg_WifiNotConnected));
                    Toast.makeText(this, getResources().getString(R.string.Msg_WifiNotConnected), Toast.LENGTH_SHORT).show();
                    autoCheck();


                    menuAdapter.notifyDataSetChanged();

                    FileLogger.writeTaggedLog("onActivityResult-REQUESTCODE_WIFI-checkWifiAvailability-false", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");

                }

                break;

            case 3:
                FileLogger.writeTaggedLog("onActivityResult-REQUESTCODE_MOBILEDATA", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                // Case 3 mirrors case 2 for the mobile data row at index 4, enabling the Wi-Fi row
                // at index 3 when mobile data is connected.
                if (isMobileDataConnected()) {
                    menuItems.get(3).setEnabled(true);
                    menuItems.get(4).setEnabled(true);
                    menuItems.get(4).setRetries(1);
                    menuItems.get(4).setAddress(getString(R.string.Msg_MobileDataConnected));
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    FileLogger.writeTaggedLog("onActivityResult-checkMobileDataAvailability - true", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");

                } else {
                    menuItems.get(4).setRetries(0);

                    if (menuItems.get(3).isEnabled()) {
                        menuItems.get(4).setEnabled(true);


                    }


                    menuItems.get(4).setAddress(getString(R.string.Msg_MobileDataNotConnected));
                    Toast.makeText(this, getResources().getString(R.string.Msg_MobileDataNotConnected), Toast.LENGTH_SHORT).show();

                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    FileLogger.writeTaggedLog("onActivityResult-checkMobileDataAvailability - false", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");

                }
                break;
            case 4:
                // Case 4 handles the scanner result. On RESULT_OK the scanned text is shown in a
                // dialog and the user's Yes or No decides pass or fail, so autoCheck resumes only
                // after that answer.
                if (resultCode == RESULT_OK) {

                    String message = data
                            .getStringExtra("SCAN_RESULT");


                    new AlertDialog.Builder(DeviceCompatibilityActivity.this)
                            .setCancelable(false)

                            .setTitle(getString(R.string.titlt_capturebarcode) + message)
                            .setMessage(getString(R.string.titltBarcodeCorrect))
                            .setPositiveButton(getResources().getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {


                                    ConnectionSettings connectionSettings = new ConnectionSettings();
                                    connectionSettings.setLabel(getString(R.string.barCodeModuleName));
                                    connectionSettings.setChannel(R.drawable.ic_barcode);
                                    connectionSettings.setAddress(getResources().getString(R.string.LblText_Barcode_is_correct));

                                    connectionSettings.setRetries(1);
                                    connectionSettings.setEnabled(true);
                                    menuItems.set(6, connectionSettings);
                                    autoCheck();
                                    menuAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    ConnectionSettings connectionSettings = new ConnectionSettings();
                                    connectionSettings.setLabel(getString(R.string.barCodeModuleName));
                                    connectionSettings.setChannel(R.drawable.ic_barcode);
                                    connectionSettings.setAddress(getString(R.string.barCodeIncorrect));

                                    connectionSettings.setRetries(0);
                                    connectionSettings.setEnabled(false);
                                    menuItems.set(6, connectionSettings);
                                    autoCheck();

                                    menuAdapter.notifyDataSetChanged();
                                }
                            }).show();
                    FileLogger.writeTaggedLog("onActivityResult - REQUESTCODE_BARCODE", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");


                } else if (resultCode == RESULT_CANCELED) {


                    // A cancelled scan counts as a failure and is marked with the timed-out
                    // message.
                    ConnectionSettings connectionSettings = new ConnectionSettings();
                    connectionSettings.setLabel(getString(R.string.barCodeModuleName));
                    connectionSettings.setChannel(R.drawable.ic_barcode);
                    connectionSettings.setAddress(getString(R.string.barCodeTimedOut));

                    connectionSettings.setRetries(0);
                    connectionSettings.setEnabled(false);
                    menuItems.set(6, connectionSettings);
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();

                    Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                    FileLogger.writeTaggedLog("onActivityResult -BARCODE-RESULT_CANCELED", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");

                }

                break;

            case 6:

                // Case 6 reads MAP_LOADED from MapsActivity; a missing extra reads as false and
                // fails the row. The maps row at index 7 is changed in place, so the set below
                // stores the same object again.
                boolean bMapLoaded = data.getBooleanExtra("MAP_LOADED", false);
                ConnectionSettings connectionSettings = menuItems.get(7);
                FileLogger.writeTaggedLog("onActivityResult-cREQUEST_MAP", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                if (bMapLoaded) {
                    connectionSettings.setAddress(getString(R.string.Msg_MapWorking));
                    connectionSettings.setRetries(1);
                    connectionSettings.setEnabled(true);
                    FileLogger.writeTaggedLog("onActivityResult-bMapLoaded - true", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                } else {
                    connectionSettings.setAddress(getString(R.string.Msg_MapNotWorking));
                    connectionSettings.setRetries(0);
                    connectionSettings.setEnabled(false);
                    FileLogger.writeTaggedLog("onActivityResult-bMapLoaded - false", DeviceCompatibilityActivity.class.getSimpleName(), 1, "NAV");
                }
                menuItems.set(7, connectionSettings);

                autoCheck();
                menuAdapter.notifyDataSetChanged();

                break;

        }


    }

    /**
     * Builds the rows, binds them to the list and sets the button to Start. It then asks up front
     * for location, camera and storage permissions. The button and row listeners are attached
     * after the try block.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            FileLogger.writeTaggedLog("onCreate ", getClass().getSimpleName(), 1, "NAV");
            setContentView(R.layout.activity_main);

            setupToolbars(false, false, true, false, false, null, null, getResources().getString(R.string.MenuBtnText_Device_Compatibility));

            addMenuItems();
            listView = (ListView) findViewById(R.id.lv_MainMenu);
            doneButton = (Button) findViewById(R.id.btnDone);
            doneButton.setText(getString(R.string.Msg_start));

            menuAdapter = new DeviceListAdapter(this, menuItems);


            listView.setAdapter(menuAdapter);

            // The result is ignored; each check looks the permissions up again when it runs.
            requestPermissionsIfNeeded(DeviceCompatibilityActivity.this, new String[]{ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, DeviceCompatibilityActivity.class.getSimpleName());
        }
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In the Done state the congrats toast appears only if every row is enabled,
                // otherwise the oops toast; either way a DeviceInfoPdfTask then runs over all
                // rows. Example: Wi-Fi failed but mobile data passed, so the Wi-Fi row is still
                // enabled and congrats is possible.
                if (doneButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.Msg_done))) {
                    boolean isAllChecked = true;
                    for (ConnectionSettings ConnectionSettings : menuItems) {


                        if (!ConnectionSettings.isEnabled())
                            isAllChecked = false;

                    }

                    if (isAllChecked) {
                        showToast(R.layout.congrats_dialog);

                    } else {
                        showToast(R.layout.oops_dialog);
                    }
                    checkTask = new DeviceInfoPdfTask(DeviceCompatibilityActivity.this, menuItems);
                    checkTask.execute();

                    FileLogger.writeTaggedLog("btnDone-onclick ", getClass().getSimpleName(), 1, "NAV");


                } else {
                    // Any other button text means Start, which runs or resumes the automatic
                    // sequence.
                    FileLogger.writeTaggedLog("btnDone-onclick-autoCheck ", getClass().getSimpleName(), 1, "NAV");
                    autoCheck();
                }
            }


        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Row taps choose the check by channel (the row's icon id), not by timeout, and
                // run it whatever the row's state, so a settled row can be rechecked. A tap does
                // not call autoCheck, although callbacks it triggers may.
                ConnectionSettings connectionSettings = menuItems.get(position);

                switch (connectionSettings.getChannel()) {
                    case R.drawable.flash:
                        FileLogger.writeTaggedLog("falsh ", getClass().getSimpleName(), 1, "NAV");
                        checkFlashMemory(connectionSettings);
                        break;
                    case R.drawable.gps:
                        FileLogger.writeTaggedLog("gps ", getClass().getSimpleName(), 1, "NAV");
                        startGpsCapturing(connectionSettings);
                        break;
                    case R.drawable.ic_android_os:
                        FileLogger.writeTaggedLog("Android OD ", getClass().getSimpleName(), 1, "NAV");
                        DeviceInfoPdfTask fileUploadTask = new DeviceInfoPdfTask(DeviceCompatibilityActivity.this, menuItems);
                        fileUploadTask.setAndroidVersion(Build.VERSION.SDK_INT, connectionSettings);
                        break;
                    case R.drawable.ic_barcode:
                        FileLogger.writeTaggedLog("ic_barcode ", getClass().getSimpleName(), 1, "NAV");
                        loadBarCode();
                        break;
                    case R.drawable.map:
                        FileLogger.writeTaggedLog("map ", getClass().getSimpleName(), 1, "NAV");
                        loadMap(connectionSettings);
                        break;
                    case R.drawable.mobile_data:
                        FileLogger.writeTaggedLog("mobile_data ", getClass().getSimpleName(), 1, "NAV");
                        loadMobileData(connectionSettings);
                        break;
                    case R.drawable.ram:
                        FileLogger.writeTaggedLog("ram ", getClass().getSimpleName(), 1, "NAV");
                        checkRamSize(connectionSettings);
                        break;

                    case R.drawable.server_connection:
                        FileLogger.writeTaggedLog("server_connection ", getClass().getSimpleName(), 1, "NAV");
                        loadServerConnection(connectionSettings);
                        break;
                    case R.drawable.wifi:
                        FileLogger.writeTaggedLog("wifi ", getClass().getSimpleName(), 1, "NAV");
                        loadWifi(connectionSettings);
                        break;
                }
                // Refreshes the list for checks that finished during the tap; checks that open
                // another screen update it again from onActivityResult.
                menuAdapter.notifyDataSetChanged();
            }
        });

    }

}
