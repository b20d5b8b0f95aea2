/*
 * Lets the user pick a failure reason for an asset and returns it to the calling screen as the
 * ReasonCode result. initViews first looks up the remark already saved in RtAssetVerification for
 * this asset, the current route, visit and customer, and the process identifier. It then loads the
 * reason list and preselects the entry whose description equals that remark. Tapping an entry
 * returns its description with RESULT_OK, while back, home and a right swipe close the screen with
 * RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ReadOnlyListAdapter;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.RouteControlDao;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetFailureReason extends XnappBaseActivity {

    public ArrayList<HashMap<String, String>> reasons;
    public ListView listView;
    /**
     * Holds the saved remark at first and, after a tap, the chosen description.
     */
    public String selectedReason = "";

    /**
     * Desc holds the text on screen and Id the row's first cursor column; only Desc is returned to
     * the caller.
     */
    public String[] columnKeys = new String[]{"Desc", "Id"};
    public float[] columnWeights = new float[]{3, 3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FileLogger.writeTaggedLog("onCreate", AssetFailureReason.this.getClass().getSimpleName(), 2, "NAV");

            setContentView(R.layout.no_sales);
            setupToolbars(false, false, true, false,false, new int[]{}, new int[]{}, getString(R.string.Lbl_Reason_Code));

            this.initViews();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, AssetFailureReason.class.getSimpleName());
        }

    }

    @Override
    public void onSwipeRight() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Handles the back and home keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FileLogger.writeTaggedLog("onKeyDown", AssetFailureReason.class.getSimpleName(), 2, "NAV");
        // Back is consumed, and home finishes the screen but still returns false. Any other key
        // returns false without reaching the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return false;
        }
        return false;
    }

    public final void initViews() {
        try {

            // Both extras fall back to 0 when absent.
            int assetId = getIntent().getIntExtra("AssetId", 0);
            int processIdentifier = getIntent().getIntExtra("ProcessIdentifier", 0);

            // Must run before populateReasons, which compares each description against this value.
            this.selectedReason = this.queryFailureReason(assetId, processIdentifier);

            this.reasons = new ArrayList<>();
            this.listView = findViewById(R.id.listView_NoSales);

            TextView textView = findViewById(R.id.txtCustomerName);
            textView.setText(CustomerData.getCustomerName());

            Cursor cursor = DbCommon.getReasonList(this, 46);
            this.populateReasons(cursor);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, AssetFailureReason.class.getSimpleName());
        }
    }

    /**
     * Filters on the asset, the current route key, visit key and customer id, and the process
     * identifier, then returns the first row's RouteRemark. No row, a null remark or any failure
     * all give an empty string.
     */
    public final String queryFailureReason(int assetId, int processIdentifier) {
        String returnValue = "";

        try {
            XnappPreSalesMain application = (XnappPreSalesMain) this.getApplicationContext();

            String query = "SELECT RouteRemark FROM RtAssetVerification WHERE " +
                    "AssetID=" + assetId + " AND RouteKey = " + RouteControlDao.getRouteKey() + " AND " +
                    " VisitKey = " + DbCstOpControl.getVisitKey() + " AND " +
                    "CustomerID = " + CustomerData.getCustomerId() + " AND " +
                    "ProcessIdentifier = " + processIdentifier;

            Cursor cursor = application.database.rawQuery(query, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String value = cursor.getString(cursor.getColumnIndex("RouteRemark"));

                        returnValue = value == null ? "" : value;
                    }
                } finally {
                    // Closed in finally, so a failure while reading still releases the cursor.
                    cursor.close();
                }
            }
        } catch (Exception exception) {
            FileLogger.logException("getFailureReason", exception, AssetFailureReason.class.getSimpleName());
        }

        return returnValue;
    }

    public final void populateReasons(Cursor cursor) {
        try {
            // Columns are read by position, column 3 for the description and 0 for the Id, so the
            // column order of the reason query must stay the same.
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> item = new HashMap<>();
                    String label = cursor.getString(3);
                    String value = cursor.getString(0);
                    item.put(this.columnKeys[0], label);
                    item.put(this.columnKeys[1], value);
                    this.reasons.add(item);
                } while (cursor.moveToNext());
            }

            // If several descriptions equal the saved remark the last one wins; if none does, the
            // index stays -1.
            int selectedIndex = -1;
            for (int i = 0; i < this.reasons.size(); i++) {
                String desc = this.reasons.get(i).get("Desc");
                if (desc.equals(this.selectedReason))
                    selectedIndex = i;
            }

            ListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview, this.columnKeys, this.reasons, this.columnWeights, this.columnKeys.length - 1, selectedIndex);
            this.listView.setAdapter(adapter);
            // Scrolls the list so that the saved reason is in view.
            this.listView.setSelection(selectedIndex);

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the description rather than the Id, so the caller receives the text on
                    // screen as ReasonCode.
                    selectedReason = reasons.get(position).get(columnKeys[0]);
                    returnResult(selectedReason);
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadReasonSpinnerData", ex, AssetFailureReason.class.getSimpleName());
        } finally {
            // The cursor is closed here even when reading or binding fails.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Description:
     * Returns the selected reason code to the calling screen and closes this one.
     *
     * @param value Selected Reason Code
     */
    public final void returnResult(String value) {
        FileLogger.writeTaggedLog("btnDone", AssetFailureReason.class.getSimpleName(), 2, "NAV");
        try {
            Intent intent = new Intent();
            intent.putExtra("ReasonCode", value);
            this.setResult(RESULT_OK, intent);
            // The toast appears as the screen finishes; the caller gets the value through its
            // activity result.
            Toast.makeText(this, this.getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
            this.finish();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, AssetFailureReason.class.getSimpleName());
        }
    }
}
