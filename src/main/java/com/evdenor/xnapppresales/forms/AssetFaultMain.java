package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.data.AssetFault;
import app.data.CustomerData;
import app.data.RouteSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The faults of one asset (AssetDetails passes its id under ASSET_ID_KEY): the faults recorded so
 * far, newest first, and a new fault logged for the visited customer.
 */
public class AssetFaultMain extends XnappBaseActivity {

    public static String ASSET_ID_KEY = "ASSETID";

    public int assetId;
    public EditText faultDescriptionInput;
    public ListView faultListView;
    public ArrayList<String> faultRows = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.asset_fault_main);
            // 101 adds the fault typed in, item_done closes the screen.
            setupToolbars(true, false, true, false, false, new int[]{101, R.id.item_done}, null, getString(R.string.TitleText_AssetFault));

            assetId = getIntent().getIntExtra(ASSET_ID_KEY, 0);
            faultDescriptionInput = findViewById(R.id.etFaultDescription);
            faultListView = findViewById(R.id.lvAssetFaults);
            loadFaults();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, AssetFaultMain.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                addFault();
                return true;
            case R.id.item_done:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Lists the asset's faults as "date - description".
     */
    public final void loadFaults() {
        try {
            faultRows.clear();
            Cursor cursor = new AssetFault(this).getFaultsByAssetId(assetId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        faultRows.add(AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("FaultDate")))
                                + " - " + AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("FaultDescription"))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            faultListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, faultRows));
        } catch (Exception ex) {
            FileLogger.logException("loadFaults", ex, AssetFaultMain.class.getSimpleName());
        }
    }

    /**
     * Saves the typed description as a new fault of the asset, dated now, and reloads the list.
     */
    public final void addFault() {
        try {
            String description = faultDescriptionInput.getText().toString().trim();
            if (description.length() == 0) {
                Toast.makeText(this, getString(R.string.Msg_EnterFaultDescription), Toast.LENGTH_SHORT).show();
                return;
            }
            AssetFault fault = new AssetFault(this);
            fault.setAssetId(assetId);
            fault.setFaultPrefix("");
            fault.setFaultDescription(description);
            fault.setActionRemarks("");
            fault.setFaultDate(AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
            fault.setRouteNumber(RouteSettings.getRouteNumber());
            fault.addNewFault(CustomerData.getCustomerId());

            faultDescriptionInput.setText("");
            loadFaults();
        } catch (Exception ex) {
            FileLogger.logException("addFault", ex, AssetFaultMain.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AssetFaultMain - onDestroy");
        super.onDestroy();
    }
}
