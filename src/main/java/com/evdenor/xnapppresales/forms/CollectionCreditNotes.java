/*
 * Shows a searchable, read-only list of pending credit-note invoices for collection. On creation
 * it queries PaymentCollector.getPendingCreditNotes with argument 0 and copies each cursor row
 * into a CreditNoteInvoice in the static invoices list. That list is bound to the ListView through
 * a fresh CreditNoteAdapter. A search query filters by invoice number, or by prefix plus number,
 * and rebinds either the filtered list or the full one. Denomination values and their default
 * counts and amounts are loaded into static arrays; the back key asks for confirmation, while a
 * right swipe closes the screen at once.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CollectionCreditNotes extends XnappBaseActivity {

    public ListView listView;
    public CharSequence searchText = "";
    /**
     * Opened in initViews and read once by loadInvoices, which closes it afterwards, so reloading
     * rows needs a fresh query first.
     */
    public Cursor cursor;


    /**
     * Static, so every instance of this activity shares it; initViews replaces it with a new empty
     * list, and applyFilter returns early while it is still null.
     */
    public static ArrayList<CreditNoteInvoice> invoices;

    /**
     * Reused for every query: applyFilter clears and refills this same list object, and the
     * adapter built from it keeps a reference to it.
     */
    public ArrayList<CreditNoteInvoice> filteredInvoices;

    /**
     * Static denomination tables filled by loadDenominations; the three arrays are index-aligned,
     * so slot i of the counts and amounts belongs to denomination value i.
     */
    public static double[] denominationValues, denominationAmounts;
    public static int[] denominationCounts;

    /**
     * Builds a new adapter around the given list on every call instead of updating the old one;
     * the adapter stores the list reference it is given, so later changes to that list show up in
     * its row count.
     */
    public final void showInvoices(ArrayList<CreditNoteInvoice> invoices) {
        try {
            CreditNoteAdapter adapter = new CreditNoteAdapter(this, R.layout.collection_main, invoices);
            listView.setAdapter(adapter);


        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Stored before filtering because applyFilter reads searchText instead of taking the query
        // as a parameter.
        searchText = query;
        applyFilter();
        // History is saved after the list has been refreshed, with no check on the query, so an
        // empty query is saved too.
        AppUtils.saveHistory(this, query);
    }

    @Override
    public void onSwipeRight() {
        // Unlike the back key, a right swipe closes the screen without the confirmation dialog.
        finishActivity();
    }

    @Override
    public void onSwipeLeft() {

    }

    /**
     * Rebuilds filteredInvoices for the current searchText and rebinds the list. An invoice
     * matches when its number as text equals the query exactly, or when prefix plus number, with
     * no separator, contains the query ignoring case. For prefix CN and number 1042 the key is
     * CN1042, so cn10 and 1042 both match, but CN-1042, the form shown on the row, does not. An
     * empty query matches nothing, and the full list is shown instead.
     */
    public final void applyFilter() {
        try {
            filteredInvoices.clear();
            // With no source list the filter list stays empty, and the list view keeps whatever
            // adapter it already had.
            if (invoices == null)
                return;
            try {
                for (int i = 0; i < invoices.size(); i++) {
                    CreditNoteInvoice item = invoices.get(i);
                    String invoiceNo = item.getInvoicePrefix() + item.getInvoiceNumber();
                    if (!searchText.equals("") && (String.valueOf(item.getInvoiceNumber()).equals(searchText) || invoiceNo.toUpperCase().contains(searchText.toString().toUpperCase()))) {
                        filteredInvoices.add(item);
                    }
                }
                // An empty query rebinds every invoice rather than the empty filtered list.
                showInvoices(!searchText.equals("") ? filteredInvoices : invoices);
            } catch (Exception ex) {
                FileLogger.logException("filterdData", ex, getClass().getSimpleName());
            }
        } catch (Exception ex) {
            FileLogger.logException("filteredData", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }

    /**
     * Has to run before loadInvoices, because it creates both lists and opens the cursor that
     * loadInvoices reads. An exception is logged and skips the steps that follow it, such as
     * loading denominations.
     */
    public final void initViews() {
        try {
            // Replacing the static list here drops any invoices left by an earlier instance.
            invoices = new ArrayList<>();
            filteredInvoices = new ArrayList<>();
            TextView tvBalance = (TextView) findViewById(R.id.tvBalance);
            TextView tvPaidFooter = (TextView) findViewById(R.id.tvPaidFooter);
            listView = (ListView) findViewById(R.id.list);
            PaymentCollector paymentCollector = new PaymentCollector(this);
            // This cursor stays open until loadInvoices has copied its rows.
            cursor = paymentCollector.getPendingCreditNotes(0);
            loadDenominations();
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }

    /**
     * Copies every cursor row into a new CreditNoteInvoice, each one starting unselected, then
     * binds the full list. A null cursor, or one with no rows, leaves invoices empty, and the
     * empty list is still bound.
     */
    public final void loadInvoices() {
        try {
            CreditNoteInvoice invoiceData;
            invoices.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        invoiceData = new CreditNoteInvoice();
                        invoiceData.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        invoiceData.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("InvoiceNumber")));
                        invoiceData.setInvoicePrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                        invoiceData.setInvoiceDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        invoiceData.setTotalInvoiceAmount(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));
                        invoiceData.setBalanceAmount(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoiceData.setPaidAmount(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoiceData.setAlreadyPaid(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                        invoiceData.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                        invoiceData.setSapNo(cursor.getString(cursor.getColumnIndex("SAPNo")));
                        invoiceData.setDivisionId(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        invoiceData.setLoyaltyPoints(cursor.getInt(cursor.getColumnIndex("LoyaltyPoints")));
                        invoiceData.setAmountBal(cursor.getFloat(cursor.getColumnIndex("AmountBal")));
                        invoiceData.setSelected(false);
                        invoices.add(invoiceData);
                    }
                    while (cursor.moveToNext());
                }
                // Closed straight after the rows are copied, so the cursor is read only once per
                // query.
                cursor.close();
            }
            showInvoices(invoices);
        } catch (Exception ex) {
            FileLogger.logException("loadInvoiceData", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }

    /**
     * Shows a modal exit prompt and returns true, so onKeyDown reports the back key as handled.
     * Because setCancelable is false, only the two buttons close the prompt: OK dismisses it and
     * finishes the activity, and Cancel only dismisses it. The OK button overrides
     * onSafeDialogClick of DebouncedDialogClickListener rather than onClick.
     */
    public final boolean confirmExit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivity();
            }
        }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return true;
    }

    public final void finishActivity() {
        finish();
    }

    /**
     * Sizes the count and amount arrays to the configured denominations and seeds each slot from
     * the default at the same index. With three denominations, slots 0 to 2 are copied from
     * AppConstants.defaultCounts and defaultAmounts. If either default array is shorter, the index
     * exception is logged and the slots not yet copied stay 0.
     */
    public final void loadDenominations() {
        try {
            denominationValues = LocationConfig.getDenominations();
            denominationCounts = new int[denominationValues.length];
            denominationAmounts = new double[denominationValues.length];

            for (int i = 0; i < denominationValues.length; i++) {
                denominationCounts[i] = AppConstants.defaultCounts[i];
                denominationAmounts[i] = AppConstants.defaultAmounts[i];

            }
        } catch (Exception ex) {
            FileLogger.logException("setDenomination", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }


    /**
     * Turns one list of CreditNoteInvoice into rows, and getCount follows the current size of that
     * list.
     */
    public class CreditNoteAdapter extends BaseAdapter {

        public ArrayList<CreditNoteInvoice> invoices;

        /**
         * The context and the layout id are not stored; only the list reference is kept.
         */
        public CreditNoteAdapter(Context context, int textViewResourceId, ArrayList<CreditNoteInvoice> invoices) {
            try {
                this.invoices = invoices;
            } catch (Exception ex) {
                FileLogger.logException("CollectionsListViewAdapter", ex, CreditNoteAdapter.class.getSimpleName());
            }
        }

        public int getCount() {
            return invoices.size();
        }

        /**
         * Returns null for every position, and getItemId returns 0 for every row, so the position
         * is the only link between a row and its invoice.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                CreditNoteRowHolder rowHolder;

                // A row is inflated only when no view is offered for reuse; its child views are
                // cached in a CreditNoteRowHolder set as the tag, so recycled rows skip
                // findViewById.
                if (convertView == null) {
                    rowHolder = new CreditNoteRowHolder();
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.collection_main, null);

                    rowHolder.invoiceNoView = (TextView) convertView.findViewById(R.id.tvInvNo);
                    rowHolder.amountView = (TextView) convertView.findViewById(R.id.tvAmountRow);
                    rowHolder.paidView = (TextView) convertView.findViewById(R.id.tvPaidRow);
                    rowHolder.balanceView = (TextView) convertView.findViewById(R.id.tvBalRow);
                    rowHolder.dateView = (TextView) convertView.findViewById(R.id.tvInvDate);
                    rowHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.ChkIcon);
                    // The row layout's checkbox and separator are hidden here, and this is the
                    // only place the code sets their visibility.
                    rowHolder.selectCheckBox.setVisibility(View.GONE);
                    rowHolder.separatorView = (ImageView)convertView.findViewById(R.id.imageViewseprator);
                    rowHolder.separatorView.setVisibility(View.GONE);
                    convertView.setTag(rowHolder);

                } else {
                    rowHolder = (CreditNoteRowHolder) convertView.getTag();
                }

                // A recycled view with no tag gives a null holder, and such a row is returned
                // without new text.
                if (rowHolder != null) {
                    CreditNoteInvoice invoiceData = invoices.get(position);
                    // Shown as prefix, hyphen, number, for example CN-1042, and each amount is
                    // formatted by AppUtils.formatDecimal.
                    rowHolder.invoiceNoView.setText(invoiceData.getInvoicePrefix() + "-" + invoiceData.getInvoiceNumber());
                    rowHolder.amountView.setText(AppUtils.formatDecimal(invoiceData.getTotalInvoiceAmount()));
                    rowHolder.paidView.setText(AppUtils.formatDecimal(invoiceData.getPaidAmount()));
                    rowHolder.balanceView.setText(AppUtils.formatDecimal(invoiceData.getBalanceAmount()));
                    // The date has its own try, so a bad date string only leaves the date text
                    // unchanged while the number and amounts are already set. Dates are formatted
                    // as dd/MM/yyyy with an English locale.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                        String formattedDate = AppUtils.formatDateWithYearFlag(invoiceData.getInvoiceDate(), sdf, true);
                        rowHolder.dateView.setText(formattedDate);
                    } catch (Exception ex) {
                        FileLogger.logException("getView: format date", ex, getClass().getSimpleName());

                    }

                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, CreditNoteAdapter.class.getSimpleName());
            }
            return convertView;
        }

    }

    /**
     * Caches the child views of one inflated row, so recycled rows are bound without lookups.
     */
    public class CreditNoteRowHolder {
        public TextView invoiceNoView;
        public TextView dateView;
        public TextView amountView;
        public TextView paidView;
        public TextView balanceView;
        public CheckBox selectCheckBox;
        public ImageView separatorView;
    }

    /**
     * Holds one pending credit-note row copied from the cursor. In this file only the prefix,
     * number, date and the three displayed amounts are read back, through getters; the other
     * fields are only set from the cursor.
     */
    public class CreditNoteInvoice {
        public int customerId, invoiceNumber, loyaltyPoints, divisionId;
        public String invoicePrefix, invoiceDate, sapNo;
        public double totalInvoiceAmount, balanceAmount, paidAmount, amountPaid, alreadyPaid;
        public float amountBal;
        public boolean isSelected;
        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public int getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(int invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public double getTotalInvoiceAmount() {
            return totalInvoiceAmount;
        }

        public void setTotalInvoiceAmount(double totalInvoiceAmount) {
            this.totalInvoiceAmount = totalInvoiceAmount;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public double getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(double balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public void setAmountPaid(double amountPaid) {
            this.amountPaid = amountPaid;
        }
        public void setCustomerId(int customerId) {
            this.customerId = customerId;
        }
        public void setSapNo(String sapNo) {
            this.sapNo = sapNo;
        }
        public void setDivisionId(int divisionId) {
            this.divisionId = divisionId;
        }
        public void setSelected(boolean selected) { isSelected = selected; }
        public void setLoyaltyPoints(int loyaltyPoints) {
            this.loyaltyPoints = loyaltyPoints;
        }
        public void setAmountBal(float amountBal) {
            this.amountBal = amountBal;
        }
        public void setAlreadyPaid(double alreadyPaid) { this.alreadyPaid = alreadyPaid; }
    }

    /**
     * Static helper that finishes the given instance directly, without the exit prompt.
     */
    public static void finishNotes(CollectionCreditNotes context) {
        context.finishActivity();
    }

    /**
     * If AppUtils.checkActivityLoaded reports true, this instance finishes before any layout is
     * set. Otherwise the layout and toolbar are set up first, because initViews looks up views in
     * that layout, and initViews then has to run before loadInvoices.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_collection_credit_notes);
        int actionArray[] = {102};
        setupToolbars(true,false,true,true,true,null,actionArray, getString(R.string.LblText_CreditNotes));

        try {
            initViews();
            loadInvoices();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CollectionCreditNotes.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // AppUtils clears this activity before the superclass teardown runs.
        AppUtils.clearDestroyedActivity(this, "CollectionCreditNotes - onDestroy");
        super.onDestroy();
    }

    /**
     * Back opens the confirmation dialog and consumes the key; every other key returns false
     * without reaching the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return confirmExit();
        }
        return false;
    }

}
