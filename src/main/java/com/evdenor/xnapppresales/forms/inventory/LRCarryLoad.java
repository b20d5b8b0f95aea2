/*
 * Collects the settings for a carry-load stock request and passes them to the LoadRequest screen
 * as intent extras. The settings are a number of days, an immediate-load switch and a transfer
 * location picked from the warehouse list. onCreate runs initViews before loadWarehouseList,
 * because the second uses the spinner and button the first looks up. The next toolbar item goes
 * through onDoneClicked, which blocks day counts above 30 and otherwise calls startLoadRequest.
 * When LoadRequest returns OK or canceled, this screen closes as well. Back asks before leaving.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import app.data.DbCommon;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

public class LRCarryLoad extends XnappBaseActivity {
    public Switch immediateLoadSwitch;
    public EditText noOfDaysEdit;
    /**
     * The two adapters are parallel lists: the same index holds a warehouse's ListIDCode in
     * itemCodeAdapter and its Description in descriptionAdapter, so a spinner position can be
     * turned into a code.
     */
    public ArrayAdapter<String> itemCodeAdapter, descriptionAdapter;
    public Spinner requestSpinner;
    /**
     * Shows the chosen description and, when tapped, opens requestSpinner.
     */
    public Button spinnerButton;

    @Override
    public boolean handleCustomMenuItem(MenuItem _item) {
        try {
            int itemId = _item.getItemId();
            // Only the next item is handled; any other item returns false. An exception from
            // onDoneClicked is logged and the item still counts as handled.
            if (itemId == R.id.item_next) {
                onDoneClicked();
            } else {
                return false;
            }
        } catch (Exception e) {
            FileLogger.logException("onToolBarMenuItemSelected", e, this.getClass().getSimpleName());
        }
        return true;
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    /**
     * Warns when more than 30 days are entered, otherwise starts the load request.
     */
    public void onDoneClicked() {
        try {
            // 31 or more days opens the warning, while exactly 30 goes straight to
            // startLoadRequest. The OK button only closes the dialog, so no request starts from
            // here; the user must lower the number and press next again.
            if (AppUtils.parseIntSafe(noOfDaysEdit.getText().toString()) > 30) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.TitleText_StockRequest));
                builder.setMessage(getString(R.string.Msg_Load_Carry_days_30))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Stock request - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                startLoadRequest();
            }
        } catch (Exception e) {
            FileLogger.logException("btnDone", e, this.getClass().getSimpleName());
        }
    }

    public final void initViews() {
        try {

            immediateLoadSwitch = (Switch) findViewById(R.id.chkImmediateLoadRequest);
            noOfDaysEdit = (EditText) findViewById(R.id.etNoOfDays);
            requestSpinner = (Spinner) findViewById(R.id.spinnerRequest);
            spinnerButton = (Button) findViewById(R.id.btnSpinnerRequest);
            spinnerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestSpinner.performClick();
                }
            });

            // Appends rather than sets, so any text the layout already put in the field stays in
            // front of the 1.
            noOfDaysEdit.append("1");
        } catch (Exception e) {
            FileLogger.logException("initialize", e, this.getClass().getSimpleName());
        }
    }

    public final void loadWarehouseList() {
        try {
            Cursor warehouseCursor = DbCommon.getWarehouseList(this);

            // Index 0 of both adapters is a placeholder: code "0" with an empty description. It
            // keeps the lists aligned, so that a first cursor row of code 5, "Main" sits at
            // position 1 in both.
            descriptionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
            descriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            itemCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
            itemCodeAdapter.add("0");

            descriptionAdapter.add("");
            if (warehouseCursor != null) {
                // The cursor starts before its first row, so the first moveToNext lands on row
                // one.
                if (warehouseCursor.moveToNext())
                    do {
                        itemCodeAdapter.add(warehouseCursor.getString(warehouseCursor.getColumnIndex("ListIDCode")));
                        descriptionAdapter.add(warehouseCursor.getString(warehouseCursor.getColumnIndex("Description")));
                    } while (warehouseCursor.moveToNext());
                warehouseCursor.close();
            }


            // With no warehouse rows the spinner gets no adapter and has no selected position. The
            // position check in startLoadRequest then keeps the transfer location at 0.
            if (descriptionAdapter.getCount() > 1) {
                requestSpinner.setAdapter(descriptionAdapter);
            }

            requestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spinnerButton.setText(descriptionAdapter.getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    spinnerButton.setText(descriptionAdapter.getItem(0));
                }
            });

            // Starts on the placeholder, so the button text begins empty.
            requestSpinner.setSelection(0);
        } catch (Exception e) {
            FileLogger.logException("loadWareHouseList", e, this.getClass().getSimpleName());
        }
    }

    /**
     * OK closes the screen with RESULT_CANCELED and passes no extras back. Cancel only closes the
     * dialog.
     */
    public final void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.LblText_Exit));
        builder.setMessage(getString(R.string.Msg_DoUWantGoBack))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(which).setEnabled(false);
                        LRCarryLoad.this.setResult(RESULT_CANCELED);
                        LRCarryLoad.this.finish();
                    }
                }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog("Quit - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public final void startLoadRequest() {
        try {
            // Runs before the extras are read, so the inventory documents are updated even if
            // building the intent later fails.
            DbCommon.updateLastInventoryDocuments(this);
            // Despite its name, this holds the day count. A value of 0 or less is sent as 1 day.
            int totalWeek = AppUtils.parseIntSafe(noOfDaysEdit.getText().toString());
            if (totalWeek <= 0) totalWeek = 1;
            int immediateLoad = immediateLoadSwitch.isChecked() ? 1 : 0;
            int loadRequestType = 0;
            // Position 0 is the placeholder and keeps type 0. For position 2, the ListIDCode at
            // index 2 of itemCodeAdapter is parsed.
            if (this.requestSpinner.getSelectedItemPosition() > 0)
                loadRequestType = AppUtils.parseIntSafe(this.itemCodeAdapter.getItem(requestSpinner.getSelectedItemPosition()));
            Intent intent = new Intent(this, LoadRequest.class);
            intent.putExtra(LoadRequest.CARRY_DAYS_KEY, totalWeek);
            intent.putExtra(LoadRequest.IMMEDIATE_LOAD_KEY, immediateLoad);
            intent.putExtra(LoadRequest.TRANSFER_LOCATION_KEY, loadRequestType);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            FileLogger.logException("startLoadRequest", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and canceled results for request 1 close this screen. Any other result code
        // leaves it open.
        if (((requestCode == 1) && (resultCode == Activity.RESULT_OK))
                || ((requestCode == 1) && (resultCode == Activity.RESULT_CANCELED)))
            finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_carryload);
        this.initViews();
        this.loadWarehouseList();
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_StockRequest));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed=false;
        // Only the first press of Back opens the exit dialog and is consumed. Key repeats and
        // other keys return false.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.confirmExit();
                    consumed = true;
                    break;

            }
        }
        return consumed;
    }
}
