/*
 * Lets the user pick a warehouse or a van as the location for a stock transfer and then passes
 * that choice on. onCreate loads both lists from the database into memory once, then bindList
 * shows the one matching locationType; the radio buttons switch the type and clear the selection,
 * and tapping a row stores its ListIDCode and rebinds. The next menu item, through onDoneClicked,
 * requires a selection and opens the Checker screen with request code 1. When that screen returns
 * RESULT_OK, onActivityResult starts LoadTransferMainV1 with the location id and type and closes
 * this screen.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import app.adapter.ReadOnlyListAdapter;
import app.data.DbCommon;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TransferLocation activity allows user to Select the location of Van from where
 * Stock Transfer Operation will be carried forward.
 */
public class TransferLocation extends XnappBaseActivity {

    /**
     * Position of the selected row in the current list, or -1 when nothing is selected; passed to
     * the adapter on every bind.
     */
    public int selectedIndex;

    public ListView locationList;
    /**
     * Column weights passed to the list adapter on each bind.
     */
    public float[] columnWeights;
    //0 = warehouse, 1 = van
    public int locationType;
    /**
     * ListIDCode of the selected row; an empty string means no selection, which onDoneClicked
     * refuses.
     */
    public String selectedLocationId;
    /**
     * Whichever of warehouseList or vanList is on screen; row clicks index into it, so it must be
     * the same list the adapter was built from.
     */
    public ArrayList<HashMap<String, String>> currentList;
    public ArrayList<HashMap<String, String>> warehouseList;
    public ArrayList<HashMap<String, String>> vanList;

    public TransferLocation() {
        selectedIndex = -1;

        columnWeights = new float[]{7.0f, 2.5f, 4.5f};

        warehouseList = new ArrayList<>();
        vanList = new ArrayList<>();

        selectedLocationId = "";
    }

    @Override
    public boolean handleCustomMenuItem(final MenuItem item) {
        try {
            // Only the next item is handled here; other ids return false so the caller can handle
            // them. The next item reports true even if onDoneClicked threw.
            int i = item.getItemId();
            if (i != R.id.item_next) {
                return false;
            }
            onDoneClicked();
        } catch (Exception err) {
            AppLogger.logException("onOptionsItemSelected2", err, TransferLocation.class.getSimpleName());
        }
        return true;
    }

    @Override
    public void onSwipeRight() {
        //Go back to parent menu
        finish();
    }

    /**************************************************************************************
     * Function to perform operations on Done button click
     **************************************************************************************/
    public void onDoneClicked() {
        try {
            // Stops with a prompt when no row has been tapped since the last type switch.
            if (selectedLocationId.length() > 0) {
                //Open the checker screen for confirmation
                Intent intent = new Intent(this, Checker.class);
                // Request code 1 must match the check in onActivityResult, which continues only on
                // RESULT_OK.
                intent.putExtra(Checker.userTypeExtra, (byte) 2);
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, getString(R.string.Msg_SelectTransferLocation), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            AppLogger.logException("doneClick", ex, TransferLocation.class.getSimpleName());
        }
    }

    /**************************************************************************************
     * Initialize the activity layout and variables
     **************************************************************************************/
    public final void initViews() {
        try {

            //Set radio button
            final RadioButton btnWarehouse = (RadioButton)findViewById(R.id.rdBtnWareHouse);
            // Warehouse is the default type, so the radio button and locationType are set together
            // to keep the checked button and the bound list in step.
            btnWarehouse.setChecked(true);

            //Set location type to Warehouse & Initialize
            locationType = 0;
            locationList = findViewById(R.id.listView_TransferLocation);

        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, TransferLocation.class.getSimpleName());
        }
    }

    /**************************************************************************************
     * Load list of warehouse & vans into memory
     **************************************************************************************/
    public final void loadLocations() {
        // Each list is read in its own try block, so a failing warehouse query still lets the vans
        // load. Rows are appended, so a second call would duplicate every entry.
        try {
            Cursor warehouseCursor;
            warehouseCursor = DbCommon.getWarehouseList(this);
            if (warehouseCursor != null) {
                if (warehouseCursor.moveToFirst()) {
                    do {
                        // Each row becomes a map keyed by column name; Code and Description are
                        // displayed, while ListIDCode is kept as the id passed on.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ListIDCode", warehouseCursor.getString(warehouseCursor.getColumnIndex("ListIDCode")));
                        map.put("Code", warehouseCursor.getString(warehouseCursor.getColumnIndex("Code")));
                        map.put("Description", warehouseCursor.getString(warehouseCursor.getColumnIndex("Description")));

                        warehouseList.add(map);
                    } while (warehouseCursor.moveToNext());
                }
                warehouseCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadData - Warehouse", ex, TransferLocation.class.getSimpleName());
        }

        try {
            //Read vans
            Cursor vanCursor;
            vanCursor = DbCommon.getVanList(this);
            if (vanCursor != null) {
                if (vanCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ListIDCode", vanCursor.getString(vanCursor.getColumnIndex("ListIDCode")));
                        map.put("Code", vanCursor.getString(vanCursor.getColumnIndex("Code")));
                        map.put("Description", vanCursor.getString(vanCursor.getColumnIndex("Description")));

                        vanList.add(map);
                    } while (vanCursor.moveToNext());
                }
                vanCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadData - Van", ex, TransferLocation.class.getSimpleName());
        }
    }

    /**************************************************************************************
     * Function to bind data to list view.
     **************************************************************************************/
    public final void bindList() {
        try {
            //Pick the list for the selected location type
            currentList = (locationType == 0) ? warehouseList : vanList;
            if (currentList != null) {
                String[] columns = new String[]{"Code", "Description"};

                //Initialize Adapter
                ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview_readonly,
                        columns, currentList, columnWeights, 2, selectedIndex);
                // The adapter is rebuilt on every bind so that it receives the current
                // selectedIndex.
                locationList.setAdapter(adapter);
                locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        //Get selected details
                        HashMap<String, String> item = currentList.get(position);
                        // A tap stores the row's id and index, then rebinds the whole list so the
                        // adapter is built with the new selection.
                        selectedLocationId = item.get("ListIDCode");

                        //Set selected index
                        selectedIndex = position;

                        //Refresh the display
                        bindList();
                    }
                });
            }
        } catch (Exception ex) {
            AppLogger.logException("loadPage", ex, TransferLocation.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //Check location id
                if (currentList != null && selectedLocationId == null || selectedLocationId.length() == 0) {
                    HashMap<String, String> details = currentList.get(0);
                    selectedLocationId = details.get("ListIDCode");
                }

                //Call transfer screen
                Intent intent = new Intent(this, LoadTransferMainV1.class);
                // The id is passed as an int through parseIntSafe, and the type as a byte, 0 for
                // warehouse and 1 for van.
                intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_ID", AppUtils.parseIntSafe(selectedLocationId));
                intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_TYPE", (byte) locationType);
                startActivity(intent);

                //Close this screen
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_location);

        try {
            // The next menu item registered here is the one handleCustomMenuItem listens for; the
            // loading and binding steps that follow depend on initViews having found the list
            // view.
            setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, new int[]{}, getString(R.string.TitleText_TransferLocation));

            //Initialize screen.
            initViews();

            //Load list of warehouse & van.
            loadLocations();

            //Bind list
            bindList();
        } catch (Exception err) {
            AppLogger.logException("onCreate", err, TransferLocation.class.getSimpleName());
        }
    }

    /**************************************************************************************
     * Radio Button Click. Handle Selection of Warehouse and Van Based on User Selection.
     **************************************************************************************/
    public void onRadioButtonClicked(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Only a button that has just become checked reaches the shared reset below through
            // break; an unchecked button or any other view returns without changing the selection.
            case R.id.rdBtnWareHouse:
                if (checked) {
                    //Uncheck Van Radio
                    ((RadioButton)findViewById(R.id.rdBtnVan)).setChecked(false);

                    //Set Location Type
                    locationType = 0;
                    break;
                }
                return;
            case R.id.rdBtnVan:
                if (checked) {
                    //Unchek Warehouse Radio
                    ((RadioButton)findViewById(R.id.rdBtnWareHouse)).setChecked(false);

                    //Set Location Type
                    locationType = 1;
                    break;
                }
                return;
            default:
                return;
        }

        //Refresh the list
        selectedIndex = -1;
        // Switching type clears the selection, because an index or id from the other list would
        // not match the rows now shown.
        selectedLocationId = "";
        bindList();
    }
}
