/*
 * Splits one item's load-transfer quantity across its batch codes. The item's records in
 * LoadTransferMainV1.batchRecords are copied into batchRows, and sourceRows keeps the originals at
 * the same indices. Each row is shown as a group in an expandable list with a batch-code spinner
 * and a quantity. Tapping a group shows the keypad, and onValueChanged writes typed values into
 * the row at currentGroup. The done item asks for confirmation. saveData passes only when the
 * quantities add up to the amount received in the intent; it then copies the rows back into the
 * shared list. Back closes the screen without saving.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.sales.report.LoadTransferRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class LTItemBatchCodes extends CustomKeypad {
    /**
     * Working copies edited on screen; the index of each row is its group position in the list.
     */
    public ArrayList<HashMap<String, String>> batchRows = new ArrayList<HashMap<String, String>>();
    // The records of LoadTransferMainV1.batchRecords that batchRows were copied from, by index.
    private ArrayList<HashMap<String, String>> sourceRows = new ArrayList<HashMap<String, String>>();
    public static String transactionKeyExtra = "transactionKey", itemNumberExtra = "itemNumber",
            selectedQtyExtra = "selectedQty";
    public ExpandableListView batchList;
    public BatchGroupAdapter expandableAdapter;
    /**
     * currentGroup is the row the keypad edits. previousGroup is the group left expanded by the
     * last tap, or -1 when there is none. transactionType comes from the intent and is stamped
     * into each row the keypad edits.
     */
    public int currentGroup = -1, previousGroup = -1, transactionType, itemNumber;
    /**
     * The total that the batch quantities must equal before saveData accepts them.
     */
    public double enteredQty;
    /**
     * One-shot flags read and then cleared by processGroupExpand.
     */
    public boolean scrollToEnd = false, scrollToTop = false;
    /**
     * Rows and batch codes are matched on this string. The int itemNumber, read from a separate
     * extra, is used only for the totals.
     */
    public String itemNumberText = "";

    public ArrayAdapter<String> batchCodeAdapter = null;

    /**
     * Sums the entered quantities of the rows with the given transaction type and item
     */
    public final double getTotalAdjustQty(int transactionType, int itemNumber) {
        // BigDecimal keeps the sum exact, so 0.1 plus 0.2 gives 0.3 and not 0.30000000000000004.
        // That matters because saveData compares the total with ==. A row counts only if both its
        // TransactionTypeCode and its ItemNumber match. If an exception occurs, the partial sum is
        // logged and returned.
        BigDecimal totalQty = BigDecimal.ZERO;
        try {

            for (int i = 0; i < batchRows.size(); i++) {
                HashMap<String, String> map = batchRows.get(i);
                if (AppUtils.parseIntSafe(map.get("TransactionTypeCode")) ==
                        transactionType && AppUtils.parseIntSafe(map.get("ItemNumber")) ==
                        itemNumber) {
                    totalQty = totalQty.add(BigDecimal.valueOf(AppUtils.parseDoubleSafe(map.get("EnteredQty"))));
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getTotalAdjustQty", e, this.getClass().getSimpleName());
        }
        return totalQty.doubleValue();
    }

    /**
     * Expands a group and moves it to the top of the list for editing.
     */
    public void processGroupExpand(int groupPosition) {
        try {

            int topSpacing = 0, positionTop = batchList.getFirstVisiblePosition();
            View locView = batchList.getChildAt(0);
            int locTop = (locView == null ? 0 : locView.getTop());
            if (scrollToTop && positionTop != 0) positionTop--;
            if (scrollToEnd) positionTop = expandableAdapter.getGroupCount() - 1;
            scrollToEnd = false;
            scrollToTop = false;
            // Moves the tapped group to the top of the visible list with no offset.
            batchList.setSelectionFromTop(groupPosition, topSpacing);
            currentGroup = groupPosition;
            // The keypad starts from the row's stored quantity, trimmed to at most 2 decimals.
            setKeypadText(AppUtils.trimTrailingZeros(AppUtils.parseDoubleSafe(batchRows.get(groupPosition).get("EnteredQty")), 2));
            keypadLayout.setVisibility(View.VISIBLE);
            keypadLayout.bringToFront();
        } catch (Exception e) {
            FileLogger.logException("ProcessGroupExpand", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem _item) {
        int itemId = _item.getItemId();
        if (itemId == R.id.item_done) {
            confirmSave();
            return true;
        }
        return false;
    }

    @Override
    public void onValueChanged(String value) {
        try {

            // Only the working copy changes here; the shared list sees the value only after
            // saveData passes.
            batchRows.get(currentGroup).put("EnteredQty", value);
            batchRows.get(currentGroup).put("TransactionTypeCode", String.valueOf(transactionType));
            // This lookup works because getGroupView sets each quantity TextView's id to its group
            // position.
            TextView qtyText = (TextView) findViewById(currentGroup);
            qtyText.setText(value);
        } catch (Exception e) {
            FileLogger.logException("setValue", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Confirms from the user whether or not the changes to be saved
     */
    public void confirmSave() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setTitle(getString(R.string.TitleText_AddItem))
                .setMessage(getString(R.string.Msg_SaveChangesConfirmation))
                .setPositiveButton(getString(R.string.Msg_Yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FileLogger.writeTaggedLog("Save changes confirmation - Yes clicked",
                                        getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(whichButton).setEnabled(false);
                                // If the totals do not match, saveData shows a toast and returns
                                // false, and the screen stays open for correction.
                                if (saveData()) {
                                    finish();  //finalize the activity
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.Msg_No), null)
                .show();
    }

    /**
     * Fills the batch codes from the database
     */
    public final void loadBatchCodeAdapter() {
        batchCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        batchCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        try {
            Cursor warehouseCursor;
            // Every warehouse stock batch code is read, and only those whose ItemNumber matches
            // itemNumberText, ignoring case, are kept. Every group's spinner uses this one shared
            // adapter.
            warehouseCursor = new LoadTransferRepository(this).loadWarehouseStockBatchCodes();
            if (warehouseCursor != null) {
                if (warehouseCursor.moveToFirst())
                    do {
                        if (warehouseCursor.getString(warehouseCursor.getColumnIndex("ItemNumber"))
                                .equalsIgnoreCase(itemNumberText)) {
                            batchCodeAdapter.add(warehouseCursor.getString(warehouseCursor
                                    .getColumnIndex("BatchCode")));
                        }
                    } while (warehouseCursor.moveToNext());
                warehouseCursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadItemBatchDetails", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Initializes the views on the activity
     */
    public final void initializeViews() {
        try {

            batchList = (ExpandableListView) findViewById(R.id.expandableList);
            batchRows = new ArrayList<HashMap<String, String>>();
            Intent intent = getIntent();
            transactionType = intent.getIntExtra(transactionKeyExtra, 0);
            itemNumberText = intent.getStringExtra(itemNumberExtra);
            String selectedQty = intent.getStringExtra(this.selectedQtyExtra);
            final String itemCode = intent.getStringExtra("ItemCode");
            final String itemDesc = intent.getStringExtra("ItemDescription");
            itemNumber = intent.getIntExtra("ItemNumber", 0);
            // With no EnteredQty extra the target is 0, so only an all-zero split can be saved.
            enteredQty = intent.getDoubleExtra("EnteredQty", 0);

            TextView tvItemCode = (TextView) findViewById(R.id.tvItemCode),
                    tvItemDesc = (TextView) findViewById(R.id.tvDesc),
                    tvStockQty = (TextView) findViewById(R.id.tvQty);
            batchRows.clear();
            sourceRows.clear();
            // Must run before the adapter is created on the line after the listener, because
            // BatchGroupAdapter takes its group count from batchRows.size() when it is built.
            loadBatchRows();
            tvItemCode.setText(itemCode);
            tvStockQty.setText(selectedQty);
            tvItemDesc.setText(itemDesc);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            // Kept hidden until a group is tapped.
            keypadLayout.setVisibility(View.GONE);

            // Expanding by any means also retargets the keypad to that group.
            batchList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    currentGroup = groupPosition;
                }
            });
            batchList.setAdapter(new BatchGroupAdapter());
            this.loadBatchCodeAdapter();

        } catch (Exception e) {
            FileLogger.logException("initialize", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Collects the rows of the current item from the load transfer list
     */
    public final void loadBatchRows() {
        try {
            HashMap<String, String> row;
            for (int i = 0; i < LoadTransferMainV1.batchRecords.size(); i++) {
                row = LoadTransferMainV1.batchRecords.get(i);
                // String equality, so "7" and "07" do not match. A record without an ItemNumber
                // throws here; the exception is logged and the records after it are skipped.
                if (row.get("ItemNumber").equals(itemNumberText)) {
                    // Copies of the maps in LoadTransferMainV1.batchRecords are added. Edits made
                    // on this screen reach that list only when saveData passes.
                    batchRows.add(new HashMap<String, String>(row));
                    sourceRows.add(row);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadBatchArrayList", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Checks the entered total and copies the batch quantities back to the load transfer list
     */
    public final boolean saveData() {
        try {
            // Exact double equality. With a target of 10, rows of 4 and 6 pass, while 4 and 5 show
            // the message with 10 appended.
            if (!(getTotalAdjustQty(transactionType, itemNumber) == enteredQty)) {
                Toast.makeText(this, getString(R.string.Msg_LoadTransfer_Total_Qty) + " " + enteredQty, Toast.LENGTH_LONG).show();
                return false;
            }

            HashMap<String, String> map;
            String batchCodeValue = "", batchCodeText = "";

            // Every edited row is written back to the record it was copied from.
            for (int r = 0; r < batchRows.size(); r++) {
                // sourceRows and batchRows were filled together in loadBatchRows, so index r pairs
                // each copy with its original. putAll carries every key, including BatchCode and
                // EnteredQty, back into LoadTransferMainV1.batchRecords.
                sourceRows.get(r).putAll(batchRows.get(r));
            }

            for (int r = 0; r < batchRows.size(); r++) {
                HashMap<String, String> row = batchRows.get(r);
                // Only rows with a positive quantity are stamped below. The record this row was
                // copied from takes the values, and the search stops there.
                if (AppUtils.parseIntSafe(row.get("EnteredQty")) > 0) {
                    for (int i = 0; i < LoadTransferMainV1.batchRecords.size(); i++) {
                        map = LoadTransferMainV1.batchRecords.get(i);

                        batchCodeValue = map.get("ItemNumber");

                        // Compares by reference: only the very map this row came from is updated,
                        // not an equal map for the same item.
                        if (map == sourceRows.get(r)) {
                            batchCodeText = map.get("BatchCode");

                            if (batchCodeText.equals(row.get("BatchCode"))) {
                                map.put("EnteredQty", row.get("EnteredQty"));
                                map.put("BatchCode", row.get("BatchCode"));
                                map.put("TransactionTypeCode", String.valueOf(transactionType));
                                break;
                            }
                        }
                    }
                }
            }

            return true;
        } catch (Exception e) {
            FileLogger.logException("saveData", e, this.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_item_batch_codes);

        try {
            // Any exception from toolbar setup or view initialisation is logged, and the screen
            // stays open.
            setupToolbars(true, true, true, false, false, new int[]{R.id.item_done}, new int[]{}, getString(R.string.TitleTxt_LTItemBatchCodes));
            initializeViews();
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, this.getClass().getSimpleName());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Closes without calling saveData, so edits stay in batchRows and
                    // LoadTransferMainV1.batchRecords is left as it was.
                    finish();
                    consumed = true;
                    break;

            }
        }
        return consumed;
    }

    /**
     * Class representing each group view displayed within the expandable list adapter
     */
    public class GroupViewHolder {
        public CheckBox availabilityCheck;
        public TextView qtyText;
        public LinearLayout listLayout;
        public Button batchButton;
        public Spinner batchSpinner;
    }

    /**
     * Custom adapter for the expandable list
     */
    public class BatchGroupAdapter extends BaseExpandableAdapter {
        public BatchGroupAdapter() {
            // The group count is passed once, at construction, from the rows loaded so far.
            super(batchRows.size(), 0);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                GroupViewHolder holder;
                if (convertView == null) {
                    holder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.lt_item_batch_codes_main, null);
                    holder.availabilityCheck = (CheckBox) convertView.findViewById(R.id.chkAvailability);

                    holder.batchButton = (Button) convertView.findViewById(R.id.btnSpinnerBatchCode);
                    holder.batchSpinner = (Spinner) convertView.findViewById(R.id.spinnerBatchCode);

                    holder.qtyText = (TextView) convertView.findViewById(R.id.tvQty);

                    holder.listLayout = (LinearLayout) convertView.findViewById(R.id.linList);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                if (holder != null) {
                    HashMap<String, String> row = batchRows.get(groupPosition);
                    double qty = AppUtils.parseDoubleSafe(row.get("EnteredQty"));

                    holder.qtyText.setText(row.get("EnteredQty"));
                    // The id doubles as the group position, which onValueChanged uses to find the
                    // TextView to refresh.
                    holder.qtyText.setId(groupPosition);

                    holder.batchSpinner.setAdapter(batchCodeAdapter);

                    // The listeners need a final reference, and a recycled view gets new listeners
                    // on each bind for its current position.
                    final GroupViewHolder capturedHolder = holder;

                    holder.batchButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            capturedHolder.batchSpinner.performClick();
                        }
                    });

                    holder.batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // The chosen batch code is written into the row map, which is copied
                            // back on save.
                            batchRows.get(groupPosition).put("BatchCode", batchCodeAdapter.getItem(position));
                            capturedHolder.batchButton.setText(batchCodeAdapter.getItem(position));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                            batchRows.get(groupPosition).put("BatchCode", batchCodeAdapter.getItem(0));
                            capturedHolder.batchButton.setText(batchCodeAdapter.getItem(0));
                        }
                    });

                    // An Availability of 0 unchecks the box; any other parsed value checks it.
                    int availability = AppUtils.parseIntSafe(row.get("Availability"));
                    if (availability == 0) {
                        holder.availabilityCheck.setChecked(false);
                    } else {
                        holder.availabilityCheck.setChecked(true);
                    }

                    // Set spinner selected item if available in the list of batch codes
                    String selectedBatchCode = batchRows.get(groupPosition).get("BatchCode");
                    // The selection only moves when it differs from the row's code, and codes
                    // match ignoring case. A code missing from the list leaves the spinner on its
                    // current item.
                    if (holder.batchSpinner.getSelectedItem() == null
                            || !holder.batchSpinner.getSelectedItem().equals(selectedBatchCode)) {
                        for (int spinnerIndex = 0; spinnerIndex < batchCodeAdapter.getCount(); spinnerIndex++) {
                            if (batchCodeAdapter.getItem(spinnerIndex).equalsIgnoreCase(selectedBatchCode)) {
                                holder.batchSpinner.setSelection(spinnerIndex);
                                break;
                            }
                        }
                    }

                    if (isExpanded) {
                        if (holder.listLayout != null) {
                            holder.listLayout.setBackgroundResource(R.drawable.lstrow_main_expanded);
                        }
                    } else {
                        holder.listLayout.setBackgroundResource(R.drawable.lstrow);
                    }

                    // Tapping group 2 when nothing is open expands it and sets previousGroup to 2.
                    // Tapping 2 again collapses it, resets previousGroup to -1 and hides the
                    // keypad. Tapping 3 while 2 is open collapses 2, then expands 3.
                    holder.listLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (previousGroup != -1) batchList.collapseGroup(previousGroup);
                            processGroupExpand(groupPosition);
                            if (previousGroup != groupPosition) {
                                batchList.expandGroup(groupPosition);
                                previousGroup = groupPosition;
                            } else {
                                previousGroup = -1;
                                keypadLayout.setVisibility(View.GONE);
                            }
                        }

                    });
                }
            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, this.getClass().getSimpleName());
            }
            return convertView;
        }
    }
}
