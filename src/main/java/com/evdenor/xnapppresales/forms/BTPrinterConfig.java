/*
 * Lists the paired Bluetooth devices and lets the user choose one as the printer or, for any other
 * "Mode" value, the scanner. onCreate binds the views, then initBluetooth either reports that
 * Bluetooth is unsupported, starts the system enable request, or fills the list; setupListeners
 * then attaches the row click handler. Each row is a map of device name and address, and the row
 * whose address matches the saved one for the mode is marked as selected. Picking a different row
 * asks for confirmation, stores the address in the application object and AppConfig, and finishes
 * with RESULT_OK.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BTPrinterConfig extends XnappBaseActivity {

    /**
     * Row maps keyed by columnKeys, in the same order as the list rows, so a clicked position
     * indexes it directly.
     */
    public ArrayList<HashMap<String, String>> devices;
    public BluetoothAdapter bluetoothAdapter;
    public ListView printerListView;
    public String[] columnKeys = {"PrinterName", "Address"};
    public float[] columnWeights = {2.0f,1.0f,1.0f};
    public TextView selectedPrinterText;
    /**
     * Row of the currently saved device, or -1 when no paired device matches.
     */
    public int selectedIndex = -1;
    /**
     * "Printer" selects printer handling; any other value is treated as the scanner.
     */
    public String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        Intent intent = getIntent();
        setContentView(R.layout.btprinterconfig);

        mode = intent.getStringExtra("Mode");

        // Exceptions from loading the list, such as a null mode, are caught and logged here.
        try {
            setupToolbars(false, false, true, true, true,
                    null, new int[] {102},
                    getString(R.string.TitleText_PrinterSelection));

            bindViews();
            initBluetooth();
            setupListeners();

        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, BTPrinterConfig.class.getSimpleName());
        }
    }

    public final void bindViews() {
        devices = new ArrayList<>();
        selectedPrinterText = (TextView) findViewById(R.id.txtSelectedPrinter);
        printerListView = (ListView) findViewById(R.id.listView_PrinterSelection);
    }

    public final void initBluetooth() {
        // Gets the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.MsgTitle_NoBluetooth)
                    .setMessage(R.string.Msg_BTNotSupported)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FileLogger.writeTaggedLog("No Bluetooth supporte - ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            finish();
                        }
                    })
                    .show();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // When Bluetooth is off, the system enable request is started with request code 1
            // instead of loading the list.
            startActivityForResult(enableIntent, 1);
        } else {
            loadPairedDevices();
        }
    }

    public final void loadPairedDevices() {
        // Get paired devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // The saved address to compare against depends on the mode.
        String savedAddress = mode.equals("Printer") ? AppConfig.btPrinterAddress : AppConfig.btScannerAddress;

        // Loop through paired devices
        if (pairedDevices.size() > 0) {
            int index = 0;

            for (BluetoothDevice pairedDevice : pairedDevices) {
                HashMap<String, String> map = new HashMap();
                map.put(columnKeys[0], pairedDevice.getName());
                map.put(columnKeys[1], pairedDevice.getAddress());
                devices.add(map);

                String bluetoothAddress = "";
                String address = pairedDevice.getAddress();

                // For this licence the address keeps its colons; otherwise they are removed before
                // comparing with the saved address.
                if(LocationConfig.getLicenseNote().equals(AppConstants.MODEL_U)){
                    bluetoothAddress = address;
                } else{
                    bluetoothAddress = address.replace(":", "");
                }

                // index follows the same iteration order used to fill devices, so selectedIndex is
                // the matching row's position.
                if(bluetoothAddress.equals(savedAddress)) {
                    selectedIndex = index;
                    selectedPrinterText.setText("Selected Printer: " + pairedDevice.getName());
                }
                index++;
            }

            // The adapter receives selectedIndex to mark the saved device, and setSelection
            // scrolls the list to it.
            printerListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview, columnKeys, devices, columnWeights, 2, selectedIndex));
            printerListView.setSelection(selectedIndex);

        } else {
            // Log and Display Message saying there are no paired devices
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // With no paired devices there is nothing to choose, so pressing OK closes the screen.
            builder.setTitle(R.string.MsgTitle_NoConnectedDevices)
                    .setMessage(R.string.Msg_NoConnectedDevices)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FileLogger.writeTaggedLog("No Connected Device - ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            finish();
                        }
                    })
                    .show();
        }
    }

    public final void setupListeners() {
        printerListView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, final int position, long id) {
                @SuppressWarnings("unchecked")
                final HashMap<String, String> map = devices.get(position);

                String bluetoothAddress = "";
                String address = map.get(columnKeys[1]);

                // These licence notes keep the address with colons: MODEL_W matches by contains,
                // I, J and GULF_INTERNATIONAL ignore case, and MODEL_Y qualifies only with printer
                // mode 24. Every other licence stores the address without colons.
                if(LocationConfig.getLicenseNote().equals(AppConstants.MODEL_U) || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_X) || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_D)
                        || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_E) || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_H) || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_L)
                        || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_C) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MODEL_I) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MODEL_J)
                        || LocationConfig.getLicenseNote().contains(AppConstants.MODEL_W) || LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL") || LocationConfig.getLicenseNote().equals(AppConstants.MODEL_A0)
                        || (LocationConfig.getLicenseNote().equals(AppConstants.MODEL_Y) && RouteSettings.getPrinterMode() == 24)){
                    bluetoothAddress = address;
                } else{
                    bluetoothAddress = address.replace(":", "");
                }

                final String selectedAddress = bluetoothAddress;

                // Tapping the row that is already selected does nothing.
                if (position != selectedIndex) {
                    new AlertDialog.Builder(BTPrinterConfig.this)
                        .setTitle(R.string.MsgTitle_SelectPrinter)
                        .setMessage(getString(R.string.MsgTitle_SelectPrinter) + " " + map.get(columnKeys[0]))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FileLogger.writeTaggedLog("SelectPrinter - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                // The application object's username carries the printer address
                                // and sessionToken the scanner address; each branch updates one
                                // and copies the other from AppConfig.
                                XnappPreSalesMain mApp = (XnappPreSalesMain) getApplicationContext();
                                SharedPreferences.Editor editor = getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit();

                                if (mode.equals("Printer")) {
                                    mApp.username = selectedAddress;
                                    mApp.sessionToken = AppConfig.btScannerAddress;
                                    // The boolean tells saveBluetoothAddress whether the address
                                    // belongs to the printer (true) or the scanner (false).
                                    AppConfig.saveBluetoothAddress(mApp.username, BTPrinterConfig.this, true);

                                    // Changing the printer resets this flag to 0 both in memory
                                    // and in the "AppConfig" preferences.
                                    AppConfig.registerLogoInPd24Printer = 0;
                                    editor.putInt("REGISTERLOGOINPD24PRINTER", 0);
                                } else {
                                    mApp.username = AppConfig.btPrinterAddress;
                                    mApp.sessionToken = selectedAddress;
                                    AppConfig.saveBluetoothAddress(mApp.sessionToken, BTPrinterConfig.this, false);
                                }

                                // apply writes asynchronously; in scanner mode the editor holds no
                                // changes.
                                editor.apply();

                                BTPrinterConfig.this.setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is applied again on every resume.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "BeatSelection - onDestroy");
        super.onDestroy();
    }

}
