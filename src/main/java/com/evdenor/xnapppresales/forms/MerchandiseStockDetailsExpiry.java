/*
 * Lets the user list, add and edit expiry entries (batch, date, quantity, reason) for the item
 * selected in MerchandiseStockDetailsMain. initialise loads the reasons into the spinner first. It
 * then fills the static expiryRecords from StockCheckRepository if that list is empty, or reuses
 * the list as it stands, and shows it through ExpiryListAdapter. Tapping a row copies it into the
 * inputs and switches btnAdd from appending to overwriting that row. expiryRecords and
 * stockPosition are static, so the parent's static call to updateStockQty can total the quantities
 * after this screen is gone. When screenType is 2, every input is disabled.
 */
package com.evdenor.xnapppresales.forms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.DbCommon;
import app.data.StockCheckRepository;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MerchandiseStockDetailsExpiry extends XnappBaseActivity {
    /**
     * Static, so the records outlive each instance of this screen and are visible to
     * updateStockQty; they are refilled from the database only when the list is empty.
     */
    public static ArrayList<ExpiryRecord> expiryRecords = new ArrayList<ExpiryRecord>();
    public EditText batchNoEdit, expiryDateEdit, expiryQtyEdit;
    public Spinner reasonSpinner;
    public ArrayList<ReasonItem> reasons = new ArrayList<ReasonItem>();
    public ListView expiryList;
    public String itemNumber = "";
    /**
     * Index into the selected stock list, copied from MerchandiseStockDetailsMain.itemPosition;
     * updateStockQty skips its write while this is -1.
     */
    public static int stockPosition = -1;
    /**
     * dateFieldId is the id of the view that opened the date picker; reasonId is the selected
     * reason's id, kept current by the spinner listener and by clearInputs.
     */
    public int dateFieldId, reasonId;
    public StockCheckRepository dbHelper;
    /**
     * When adding is true, btnAdd appends a new record; when false, it overwrites expiryRecords at
     * editIndex. A row click sets it false and btnAdd sets it back.
     */
    public boolean adding = true;
    public int editIndex = -1;

    // <editor-fold defaultstate="collapsed" desc="OverRideSection">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.merchandise_stockdetails_expiry);
        setupToolbars(false, false, true, false, false, new int[]{}, new int[]{},
                getString(R.string.TxtTitle_MerchandizeStockDetailsExp));
        initialise();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The picker always opens on today's date, whatever the field already holds.
        Calendar calendar = Calendar.getInstance();
        // showDialog passes the button id, which is the dateFieldId
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this, dateListener, year, month, day);
    }

    /* Writes the picked date as dd/MM/yyyy into the field that opened the dialog */
    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month, day;
            // monthOfYear is zero based, so values 0 to 8 become 1 to 9 and get a leading zero: 8
            // gives "09", while 11 gives "12".
            if (monthOfYear < 9) {
                month = "0" + (monthOfYear + 1);
            } else {
                month = String.valueOf(monthOfYear + 1);
            }

            if (dayOfMonth <= 9) {
                day = "0" + dayOfMonth;
            } else {
                day = String.valueOf(dayOfMonth);
            }

            // The text goes to the view that called getDateDialog, which must be an EditText for
            // this cast to hold.
            EditText edit = (EditText) findViewById(dateFieldId);
            edit.setText(day + "/" + month + "/" + year);
        }
    };

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "MerchandiseStockDetailsExpiry - onDestroy");
        super.onDestroy();
    }
    // </editor-fold>

    public void getDateDialog(View view) {
        // Stored so that the date listener knows which field to fill when the picked date comes
        // back.
        dateFieldId = view.getId();
        showDialog(view.getId());
    }

    public void spinnerReasonClick(View view) {
        // Opens the spinner's list from the separate reason button; the selection listener keeps
        // that button's label in step.
        reasonSpinner.performClick();
    }

    public final void initialise() {
        dbHelper = new StockCheckRepository(this);
        stockPosition = MerchandiseStockDetailsMain.itemPosition;
        batchNoEdit = (EditText) findViewById(R.id.etBatchNo);
        expiryQtyEdit = (EditText) findViewById(R.id.etExpiryQty);
        expiryDateEdit = (EditText) findViewById(R.id.etExpiryDate);
        expiryList = (ListView) findViewById(R.id.lvStockExpiry);
        // expiry reasons
        loadReasonSpinner(DbCommon.getReasonList(this, 8));
        // A non-empty list is reused as it is, so only itemNumber has to be set here;
        // loadExpiryData sets itemNumber itself.
        if (expiryRecords.size() <= 0)
            loadExpiryData();
        else {
            // Uses the replenish list when screenType is 2 and the stock-check list otherwise.
            itemNumber = (MerchandiseStockDetails.screenType == 2 ? MerchandiseReplenish.itemStockRows : MerchandiseStockCheck.itemStockList).get(stockPosition).getItemNumber();
            showExpiryList(expiryRecords);
        }
        if (MerchandiseStockDetails.screenType == 2) {
            disableInputs();
        }
    }

    public final void loadExpiryData() {
        int merchLocationId = MerchandiseStockDetailsMain.merchLocationId;
        int itemNo = 0;

        // itemNo stays 0 when screenType is neither 1 nor 2, and the query then runs for item 0.
        if (MerchandiseStockDetails.screenType == 1) {
            itemNo = Integer.valueOf(MerchandiseStockCheck.itemStockList.get(stockPosition).getItemNumber());
        } else if (MerchandiseStockDetails.screenType == 2) {
            itemNo = Integer.valueOf(MerchandiseReplenish.itemStockRows.get(stockPosition).getItemNumber());
        }
        // Passing through int normalises the number, so "007" is stored on new records as "7".
        itemNumber = String.valueOf(itemNo);

        Cursor cursor = dbHelper.getStockExpiryDtlsByItemNumber(merchLocationId, itemNo);
        // Cleared before filling, so the list holds only this item's rows, and ends up empty if
        // the cursor is null.
        expiryRecords.clear();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ExpiryRecord expiryRecord = new ExpiryRecord();
                    // Columns are looked up by name, so the query must return ItemNumber, BatchNo,
                    // ExpiryDate, ExpiryQty and ExpiryReason.
                    expiryRecord.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                    expiryRecord.setBatchNo(cursor.getString(cursor.getColumnIndex("BatchNo")));
                    expiryRecord.setExpiryDate(cursor.getString(cursor
                            .getColumnIndex("ExpiryDate")));
                    expiryRecord.setExpiryQty(cursor.getString(cursor.getColumnIndex("ExpiryQty")));
                    expiryRecord.setReason(cursor
                            .getString(cursor.getColumnIndex("ExpiryReason")));
                    expiryRecords.add(expiryRecord);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        showExpiryList(expiryRecords);
    }

    public final void showExpiryList(ArrayList<ExpiryRecord> records) {
        try {
            // A fresh adapter over the same list object redraws the whole list after every load,
            // add or edit.
            ExpiryListAdapter expiryListAdapter = new ExpiryListAdapter(this, R.layout.merchandise_stock_expiry_list,
                    records);
            expiryList.setAdapter(expiryListAdapter);
        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, MerchandiseStockDetailsExpiry.class.getSimpleName());
        }
    }

    /**
     * Column 0 is taken as the reason id and column 3 as its label. Both go into reasons and the
     * adapter in the same order, so a spinner position is also an index into reasons. The cursor
     * is closed once the list has been built.
     */
    public final void loadReasonSpinner(Cursor cursor) {
        try {
            reasonSpinner = (Spinner) findViewById(R.id.spinnerReason);

            reasons = new ArrayList<ReasonItem>();
            ArrayAdapter<String> reasonSpinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
            reasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ReasonItem items;
            // With an empty cursor the spinner gets no entries and reasons stays empty, which
            // clearInputs relies on not happening.
            if (cursor.moveToFirst()) {
                do {
                    items = new ReasonItem();
                    items.setReasonId(Integer.valueOf(cursor.getString(0)));
                    items.setLabel(cursor.getString(3));
                    reasonSpinnerAdapter.add(cursor.getString(3));
                    reasons.add(items);
                } while (cursor.moveToNext());
            }
            reasonSpinner.setAdapter(reasonSpinnerAdapter);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Keeps reasonId and the reason button's label in step with the spinner,
                    // whether the change came from the user, a row click or clearInputs.
                    reasonId = reasons.get(reasonSpinner.getSelectedItemPosition()).getReasonId();
                    Button btnSpinner = (Button) findViewById(R.id.btnSpinnerReason);
                    btnSpinner.setText(reasonSpinner.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadReasonSpinnerData", ex, MerchandiseStockDetailsExpiry.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Sums ExpiryQty over every record and stores the total on the stock-check item at
     * stockPosition; records of 3 and 5 store 8.0. MerchandiseStockDetailsMain.btnDone calls this
     * only when screenType is 1.
     */
    public static void updateStockQty() {
        double expiryQty = 0;

        for (int i = 0; i < expiryRecords.size(); i++) {
            // Each quantity must parse as a whole number; otherwise Integer.valueOf throws before
            // anything is stored.
            expiryQty += Integer.valueOf(expiryRecords.get(i).getExpiryQty());
        }
        if (stockPosition != -1)
            MerchandiseStockCheck.itemStockList.get(stockPosition).setTotalExpiryQty(expiryQty);
    }

    /**
     * Keeps the list it is given rather than a copy, so edits made in btnAdd show up on the next
     * redraw.
     */
    public class ExpiryListAdapter extends BaseAdapter {
        public ArrayList<ExpiryRecord> records = new ArrayList<ExpiryRecord>();
        public int layoutId;

        public ExpiryListAdapter(Context context, int resId, ArrayList<ExpiryRecord> records) {
            try {
                this.records = records;
                layoutId = resId;
            } catch (Exception ex) {
                AppLogger.logException("MerchStokExpiryListViewAdapter", ex,
                        ExpiryListAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final ItemViewHolder holder;
                ExpiryRecord record;
                // On first use, the row layout is inflated and its views are cached in a holder
                // kept in the tag; recycled rows take the holder back from the tag.
                if (convertView == null) {
                    holder = new ItemViewHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutId, null);
                    holder.batchText = (TextView) convertView.findViewById(R.id.tvBatchNo);
                    holder.qtyText = (TextView) convertView.findViewById(R.id.tvExpiryQty);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);

                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }

                if (convertView != null) {
                    record = records.get(position);
                    holder.batchText.setText(String.valueOf(record.getBatchNo()));
                    holder.qtyText.setText(String.valueOf(record.getExpiryQty()));

                    // A new listener is set on every bind, so a recycled row edits the position it
                    // now shows.
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Puts the form into edit mode for this row, so the next btnAdd
                            // overwrites it instead of appending.
                            adding = false;
                            editIndex = position;
                            batchNoEdit.setText(records.get(position).getBatchNo());
                            expiryDateEdit.setText(records.get(position).getExpiryDate());

                            // The stored reason is a numeric string. If no loaded reason has that
                            // id, the spinner keeps its current choice and reasonId does not
                            // change.
                            int reasonPos = findReasonPosition(Integer.valueOf(records.get(position).getReason()));
                            if (reasonPos != -1)
                                reasonSpinner.setSelection(reasonPos);

                            expiryQtyEdit.setText(records.get(position).getExpiryQty());

                        }
                    });
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, ExpiryListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Returns the index of the first reason whose id equals the given one, or -1; equals compares
     * the Integer values rather than object identity.
     */
    public final int findReasonPosition(Integer reasonId) {
        int position = -1;
        try {
            for (int i = 0; i < reasons.size(); i++) {
                if (reasons.get(i).getReasonId().equals(reasonId)) {
                    position = i;
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getReasonNamePosition", ex, MerchandiseStockDetailsExpiry.class.getSimpleName());
        }
        return position;
    }

    public void btnAdd(View view) {
        // If the batch, the date or the quantity is blank, the tap does nothing.
        if (batchNoEdit.getText().toString().equals("") || expiryDateEdit.getText().toString().equals("")
                || expiryQtyEdit.getText().toString().equals(""))
            return;
        ExpiryRecord record;
        if (adding) {
            record = new ExpiryRecord();
            record.setItemNumber(itemNumber);
            record.setBatchNo(batchNoEdit.getText().toString());
            record.setExpiryDate(expiryDateEdit.getText().toString());
            record.setExpiryQty(expiryQtyEdit.getText().toString());
            // reasonId is stored as a decimal string, which a row click parses back with
            // Integer.valueOf.
            record.setReason(String.valueOf(reasonId));
            expiryRecords.add(record);
        } else {
            expiryRecords.get(editIndex).setBatchNo(batchNoEdit.getText().toString());
            expiryRecords.get(editIndex).setExpiryDate(expiryDateEdit.getText().toString());
            expiryRecords.get(editIndex).setExpiryQty(expiryQtyEdit.getText().toString());
            expiryRecords.get(editIndex).setReason(String.valueOf(reasonId));
            // Returns to append mode for the next entry.
            adding = true;
        }
        clearInputs();
        showExpiryList(expiryRecords);
    }

    /**
     * Every field is a string, exactly as read from the cursor or typed; only updateStockQty
     * parses the quantity.
     */
    public class ExpiryRecord {
        public String expiryDate, batchNo, expiryQty, reason, itemNumber;

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getExpiryQty() {
            return expiryQty;
        }

        public void setExpiryQty(String expiryQty) {
            this.expiryQty = expiryQty;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }
    }

    public final void clearInputs() {
        batchNoEdit.setText("");
        expiryQtyEdit.setText("");
        expiryDateEdit.setText("");
        // The reason list must not be empty, or the get calls here throw. The spinner selection,
        // reasonId and the button label all go back to the first entry.
        reasonSpinner.setSelection(0);
        reasonId = reasons.get(0).getReasonId();
        Button btnSpinner = (Button) findViewById(R.id.btnSpinnerReason);
        btnSpinner.setText(reasonSpinner.getItemAtPosition(0).toString());
    }

    public class ItemViewHolder {
        public TextView batchText, qtyText;
        public LinearLayout rowLayout;
    }

    /**
     * Makes the form read-only: the fields and the spinner are disabled and the add button is
     * hidden. Rows can still be tapped and still copy their values into the disabled fields.
     */
    public final void disableInputs() {
        batchNoEdit.setEnabled(false);
        batchNoEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
        expiryQtyEdit.setEnabled(false);
        expiryQtyEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
        expiryDateEdit.setEnabled(false);
        expiryDateEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
        reasonSpinner.setEnabled(false);
        ImageButton btnDel = (ImageButton) findViewById(R.id.imageButtonAdd);
        btnDel.setVisibility(View.INVISIBLE);

    }

    /**
     * setLabel discards its argument, so only the id is kept; the labels live only in the spinner
     * adapter.
     */
    public class ReasonItem {
        public Integer reasonId;

        public Integer getReasonId() {
            return reasonId;
        }

        public void setReasonId(Integer reasonId) {
            this.reasonId = reasonId;
        }

        public void setLabel(String description) {

        }
    }
}
