/*
 * Collects a cash amount against an outstanding balance, either as one typed amount or as note
 * counts per denomination, both entered through the inherited custom keypad. onCreate reads and
 * rounds the "TotalBalanceAmount" extra, then initialize wires the views, loads denominations,
 * finds any existing cash entry, takes the starting amount and derives balanceAmount. Keypad input
 * arrives in onValueChanged, which uses keypadFlags (the id of the view being edited) to choose
 * the amount or denomination path and recompute collectedAmount. confirmCollection compares that
 * amount with balanceAmount, sets the InvoiceWriter adjustment, adds or edits a payment-type-1
 * entry in the static CollectionsV2.paymentEntries list and returns RESULT_OK.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnappsales.ulca.R;

public class CashCollectionInvoice extends CustomKeypad {

    /**
     * totalBalance is the rounded intent extra; collectedAmount is what this screen currently
     * counts as collected and is what gets written to the payment entry.
     */
    public double totalBalance = 0, collectedAmount = 0;
    public EditText amountInput, remarksInput;
    /**
     * rtccdId is matched against entry codes in loadRtccdData; selectedIndex is the matching list
     * position, or -1 (set in initialize) when nothing matches.
     */
    public int rtccdId, selectedIndex;
    public TextView paidCashView, totalCashView;
    /**
     * denominations is the same array as denominationAmounts, assigned by the adapter constructor;
     * denominationTotals[i] is denominations[i] times denominationCounts[i].
     */
    public double[] denominations, denominationAmounts, denominationTotals;
    public int[] denominationCounts;
    /**
     * Despite its name, this holds the id of the selected row's amount view (position + 30000),
     * which onValueChanged fills with the row total.
     */
    public int countViewId;
    public boolean isNewEntry = true;
    /**
     * -1 means no denomination row has been touched, so count entries are ignored.
     */
    public int selectedDenomination = -1;
    /**
     * Makes the first setTotalAmount call read the stored paid amount instead of the inputs.
     */
    public boolean isInitialLoad = true;
    /**
     * Set in loadRtccdData in on-account mode and subtracted from the stored amount on first load.
     */
    public double priorCollected = 0;
    /**
     * Rounded totalBalance plus the starting collectedAmount, computed once in initialize;
     * confirmCollection measures the entry against it.
     */
    public double balanceAmount;

    /**
     * Recomputes collectedAmount from zero in one of three ways. First call: stored paid amount
     * minus priorCollected, e.g. 500 paid and 200 prior gives 300. Manual: parses amountInput.
     * Otherwise: sums every row total, e.g. 100 and 50 give 150. Because of the reset at the top,
     * a parse failure is logged and leaves collectedAmount at 0.
     */
    public void setTotalAmount(boolean manual) {
        try {
            collectedAmount = 0;

            if (isInitialLoad) {
                isInitialLoad = false;

                // With an empty list the amount stays 0 and priorCollected is not subtracted.
                if (CollectionsV2.paymentEntries.size() > 0) {
                    // selectedIndex is -1 when loadRtccdData found no matching entry, so the
                    // lookup is skipped.
                    if (selectedIndex >= 0) {
                        if (CollectionsV2.paymentEntries.get(selectedIndex).getPaidAmount() > 0) {
                            collectedAmount = CollectionsV2.paymentEntries.get(selectedIndex).getPaidAmount();
                        }
                    }

                    collectedAmount -= priorCollected;
                }
            } else {
                if (manual)
                    collectedAmount = Double.valueOf(amountInput.getText().toString());
                else {
                    for (int rowNo = 0; rowNo < denominations.length; rowNo++)
                        collectedAmount += denominationTotals[rowNo];
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setTotalAmount", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * The done item confirms; any other item returns false so it is not consumed here.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_done) {
            confirmCollection();
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
        confirmCollection();
    }

    /**
     * Receives the keypad's current text. keypadFlags says which view it targets: amountInput, or
     * a row count view whose id is position + 100.
     */
    @Override
    public void onValueChanged(String value) {
        double d;

        try {
            // If no view carries the target id, the value is dropped.
            TextView v = findViewById(keypadFlags);

            if (v == null)
                return;

            v.setText(value);

            // Amount path. An empty string counts as 0; any positive amount clears all
            // denomination counts first so the two modes never add together.
            if (keypadFlags == amountInput.getId()) {
                if (!value.equals(""))
                    d = Double.valueOf(value);
                else
                    d = 0;

                if (d > 0) {
                    resetDenomination();
                    setTotalAmount(true);

                    // paidCashView text, when present, is added to the displayed total only, not
                    // to collectedAmount; e.g. 300 collected and "50" shown displays 350.
                    if (paidCashView.getText().toString().equals("")) {
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount));
                    } else {
                        d = Float.valueOf(paidCashView.getText().toString());
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount + d));
                    }
                } else {
                    // Zero or negative input clears the collected amount and the displayed total.
                    collectedAmount = 0;
                    totalCashView.setText("0");
                }
            } else {
                // Count path. Integer.valueOf throws on an empty or decimal string; the outer
                // catch logs it and only the text already set on the count view changes.
                int count;
                count = Integer.valueOf(value);

                if (count > 0 && selectedDenomination != -1) {
                    // Switching to counts zeroes the typed amount, so the total now comes only
                    // from row totals; e.g. denomination 50 with count 3 gives a row total of
                    // 150.0.
                    amountInput.setText("0");
                    denominationCounts[selectedDenomination] = count;
                    denominationTotals[selectedDenomination] = denominations[selectedDenomination] * denominationCounts[selectedDenomination];
                    ((TextView) findViewById(countViewId)).setText(String.valueOf(denominationTotals[selectedDenomination]));
                    setTotalAmount(false);

                    if (paidCashView.getText().toString().equals("")) {
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount));
                    } else {
                        d = Float.valueOf(paidCashView.getText().toString());
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount + d));
                    }
                } else if (count == 0 && selectedDenomination != -1) {
                    denominationCounts[selectedDenomination] = count;
                    denominationTotals[selectedDenomination] = denominations[selectedDenomination] * denominationCounts[selectedDenomination];
                    ((TextView) findViewById(countViewId)).setText(String.valueOf(denominationTotals[selectedDenomination]));
                    setTotalAmount(false);

                    if (paidCashView.getText().toString().equals("")) {
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount));
                    } else {
                        d = Float.valueOf(paidCashView.getText().toString());
                        totalCashView.setText(AppUtils.formatDecimal(collectedAmount + d));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setValue", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * Three outcomes. Above balance: if AppConfig.frameCount is not 1 the amount is refused with a
     * toast and adjustment 0; otherwise a dialog asks, and Yes records the excess, e.g. 1200
     * against 1000 sets adjustment 200. Equal, or an empty amount field: saved at once with
     * adjustment 0. Below: a dialog asks, and Yes saves with adjustment 0.
     */
    public void confirmCollection() {
        AlertDialog alert;

        try {
            if (collectedAmount > balanceAmount) {
                if (AppConfig.frameCount != 1) {
                    InvoiceWriter.setAdjustment(0);
                    Toast.makeText(this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                    return;
                }

                // No only closes the dialog; the screen stays open for correction.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                InvoiceWriter.setAdjustment(collectedAmount - balanceAmount);
                                dialog.dismiss();
                                // The payment list is updated before RESULT_OK is set and the
                                // screen finishes, so the caller sees the new amount.
                                updateRtccd();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alert = builder.create();

            } else if (collectedAmount == balanceAmount || amountInput.getText().toString().length() == 0) {
                InvoiceWriter.setAdjustment(0);
                updateRtccd();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                return;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_AmtLessBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                InvoiceWriter.setAdjustment(0);
                                dialog.dismiss();
                                updateRtccd();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alert = builder.create();
            }
            // Reached only from the two dialog branches; the direct save returns before this.
            alert.show();
        } catch (Exception e) {
            AppLogger.logException("btnAdd", e, CashCollectionInvoice.class.getSimpleName());
        }

    }

    /**
     * Scans for cash entries, meaning payment type 1, the type setNewRtccdData writes. Any cash
     * entry whose code equals rtccdId turns this into an edit and sets selectedIndex, and the last
     * match wins. On account, priorCollected takes the total of the last
     * cash entry.
     */
    public final void loadRtccdData() {
        try {
            for (int rowno = 0; rowno < CollectionsV2.paymentEntries.size(); rowno++) {
                CollectionsV2.PaymentEntry dt = CollectionsV2.paymentEntries.get(rowno);

                if (dt.getPaymentType() == 1) {
                    if (CollectionsV2.isOnAccount) {
                        priorCollected = dt.getTotalAmount();
                    }

                    if (rtccdId == dt.getCode()) {
                        selectedIndex = rowno;
                        isNewEntry = false;
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException("getRTCCDData", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initialize() {
        double d;
        LinearLayout linAmount;
        TextView amountCash;

        try {
            setMaxLength(14);

            keypadLayout = findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);

            // Reset before loadRtccdData so that when no entry matches the index stays -1.
            selectedIndex = -1;
            collectedAmount = 0;

            totalCashView = findViewById(R.id.tvTotalAmountCash);
            amountCash = findViewById(R.id.tvAmountCash);
            paidCashView = findViewById(R.id.tvPaidCash);
            linAmount = findViewById(R.id.linAmount);
            amountInput = findViewById(R.id.etAmount);
            amountInput.requestFocus();
            remarksInput = findViewById(R.id.etRemarksData);
            // The keypad starts out targeting the amount field and is shown.
            keypadFlags = amountInput.getId();
            keypadLayout.setVisibility(View.VISIBLE);

            // Touching the amount field resets the keypad text to "0", points the keypad at this
            // field and hides the system keyboard; returning true consumes the touch so the field
            // does not open its own keyboard.
            amountInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    EditText value = findViewById(R.id.edtKeypadValue);
                    value.setText("0");

                    keypadFlags = amountInput.getId();
                    keypadLayout.setVisibility(View.VISIBLE);
                    footerToolbar.setVisibility(View.GONE);
                    amountInput.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return true;
                }
            });

            // Touching remarks swaps the keypad for the system keyboard; returning false lets the
            // EditText still handle the touch normally.
            remarksInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                    remarksInput.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(remarksInput, InputMethodManager.SHOW_IMPLICIT);
                    return false;
                }
            });

            // With a header height of 0 the title and second body sections are hidden.
            if (AppConfig.headerHeight == 0) {
                findViewById(R.id.linTitle).setVisibility(View.GONE);
                findViewById(R.id.linBody2).setVisibility(View.GONE);
            }

            setDenomination();

            amountCash.setText(AppUtils.formatDecimal(totalBalance));
            ListView listDenominationView = findViewById(R.id.list);
            DenominationAdapter adapter = new DenominationAdapter(this, R.layout.cash_main_collection, denominationAmounts);
            listDenominationView.setAdapter(adapter);

            loadRtccdData();
            // This is the first call, so the isInitialLoad branch runs whatever the flag argument
            // says.
            setTotalAmount(false);
            paidCashView.setVisibility(View.GONE);
            findViewById(R.id.tvPaidTxt).setVisibility(View.GONE);


            // The final state is INVISIBLE, which, unlike the GONE set just above, keeps the
            // views' layout space.
            paidCashView.setVisibility(View.INVISIBLE);
            findViewById(R.id.tvPaidTxt).setVisibility(View.INVISIBLE);

            amountCash.setText(AppUtils.formatDecimal(totalBalance + collectedAmount));
            balanceAmount = AppUtils.roundDecimal((totalBalance + collectedAmount), AppStartup.getDecimalPlaces());

            if (paidCashView.getText().toString().equals("")) {
                totalCashView.setText(AppUtils.formatDecimal(collectedAmount));
            } else {
                d = Float.valueOf(paidCashView.getText().toString());
                totalCashView.setText(AppUtils.formatDecimal(collectedAmount + d));
            }

            // The keypad was made visible above, so the footer toolbar is hidden to make room for
            // it.
            if (keypadLayout.getVisibility() == View.VISIBLE)
                footerToolbar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException("initialize", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_collection);

        int[] menuItems = {R.id.item_done};
        setupToolbars(true, true, true, false, false, menuItems, new int[]{}, getString(R.string.TitleText_CashCollection));

        try {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);

            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            totalBalance = AppUtils.roundDecimal(totalBalance, AppStartup.getDecimalPlaces());

            initialize();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                } else finish();
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, CashCollectionInvoice.class.getSimpleName());
        }
        return Boolean.TRUE;
    }

    @Override
    public void onResume() {
        try {
            if (AppConfig.groupCount == 1) {
                amountInput.setText(AppUtils.formatDecimal(getIntent().getDoubleExtra("TotalBalanceAmount", 0)).replace(",", ""));
                totalCashView.setText(AppUtils.formatDecimal(getIntent().getDoubleExtra("TotalBalanceAmount", 0)));
                collectedAmount = totalBalance;
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * Clears counts and row totals only. The row totals are what setTotalAmount(false) sums.
     */
    public final void resetDenomination() {
        try {
            // Loops over denominations, which the adapter constructor sets, so this must only run
            // after initialize has built the adapter.
            for (int rowno = 0; rowno < denominations.length; rowno++) {
                denominationCounts[rowno] = 0;
                denominationTotals[rowno] = 0;
            }

        } catch (Exception e) {
            AppLogger.logException("resetDenomination", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * Sizes the count and total arrays from the location's denominations and seeds them by index
     * from the AppConstants defaults. If the defaults are shorter, the index exception is logged
     * and the remaining slots stay 0.
     */
    public final void setDenomination() {
        try {
            denominationAmounts = LocationConfig.getDenominations();
            denominationCounts = new int[denominationAmounts.length];
            denominationTotals = new double[denominationAmounts.length];

            for (int index = 0; index < denominationAmounts.length; index++) {
                denominationCounts[index] = AppConstants.defaultCounts[index];
                denominationTotals[index] = AppConstants.defaultAmounts[index];
            }
        } catch (Exception e) {
            AppLogger.logException("setDenomination", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * isNewEntry is false only when loadRtccdData found a cash entry with a matching code, so that
     * entry is edited in place instead of adding another.
     */
    public final void updateRtccd() {
        try {
            if (isNewEntry)
                setNewRtccdData();
            else
                setEditRtccdData();

        } catch (Exception e) {
            AppLogger.logException("updateRTCCD", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * Overwrites the paid amount and the method at selectedIndex; the remarks text, with
     * delimiters removed, is what goes into the method field.
     */
    public final void setEditRtccdData() {
        try {
            CollectionsV2.paymentEntries.get(selectedIndex).setPaidAmount(collectedAmount);
            CollectionsV2.paymentEntries.get(selectedIndex).setMethod(AppUtils.removeDelimiters(remarksInput.getText().toString()));
        } catch (Exception e) {
            AppLogger.logException("setEditRTCCDData", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * Builds a new cash entry. Payment type 1 is what loadRtccdData scans for, so a later visit
     * can find it. PaymentEntry is an inner class, so a throwaway CollectionsV2 instance is needed
     * to construct it, while the list itself is static.
     */
    public final void setNewRtccdData() {
        try {
            CollectionsV2 collectionsV2 = new CollectionsV2();
            CollectionsV2.PaymentEntry paymentEntry = collectionsV2.new PaymentEntry();

            paymentEntry.setPaymentType(1);
            paymentEntry.setReference("");
            paymentEntry.setName("");
            paymentEntry.setDescription("");
            paymentEntry.setNote("");
            paymentEntry.setStatus('D');
            paymentEntry.setSequence(0);
            paymentEntry.setPaidAmount(collectedAmount);
            paymentEntry.setMethod(AppUtils.removeDelimiters(remarksInput.getText().toString()));

            CollectionsV2.paymentEntries.add(paymentEntry);
        } catch (Exception e) {
            AppLogger.logException("setNewRTCCDData", e, CashCollectionInvoice.class.getSimpleName());
        }
    }

    /**
     * Feeds one row per denomination to the ListView. The constructor stores the items in the
     * outer denominations field, which the outer class then loops over. getItem returns null and
     * getItemId returns 0.
     */
    public class DenominationAdapter extends BaseAdapter {
        public boolean isFirstRow = true;
        public int layoutResourceId;

        public DenominationAdapter(Context c, int rid, double[] items) {
            try {
                denominations = items;
                layoutResourceId = rid;
            } catch (Exception e) {
                AppLogger.logException("CashCollectionsListViewAdapter", e, DenominationAdapter.class.getSimpleName());
            }
        }

        public int getCount() {
            return denominations.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DenominationHolder holder;

            try {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResourceId, null);
                    holder = new DenominationHolder();

                    holder.denominationView = convertView.findViewById(R.id.tvDenominationRow);
                    holder.countView = convertView.findViewById(R.id.tvCount);
                    holder.amountView = convertView.findViewById(R.id.tvAmountRow);

                    convertView.setTag(holder);

                } else {
                    holder = (DenominationHolder) convertView.getTag();
                }

                if (holder != null) {
                    // Row-specific ids let the keypad find the count and amount views of this row
                    holder.countView.setId(position + 100);
                    holder.amountView.setId(position + 30000);

                    holder.countView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            EditText value = findViewById(R.id.edtKeypadValue);
                            value.setText("0");

                            // Touching a count sets the keypad target, the selected row and the
                            // amount view that onValueChanged will fill with the row total.
                            keypadFlags = holder.countView.getId();
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                            holder.countView.requestFocus();

                            keypadFlags = holder.countView.getId();
                            selectedDenomination = position;
                            countViewId = holder.amountView.getId();
                            return true;
                        }
                    });

                    // Rows show the current counts and totals, so after resetDenomination they
                    // show zeros once they are rebound.
                    holder.denominationView.setText(String.valueOf(denominations[position]));
                    holder.countView.setText(String.valueOf(denominationCounts[position]));
                    holder.amountView.setText(String.valueOf(denominationTotals[position]));

                    if (position == 0 && isFirstRow) {
                        isFirstRow = false;
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("getView", e, DenominationAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Holds one row's three views so getView does not have to look them up again when a row view
     * is reused.
     */
    public class DenominationHolder {
        public TextView denominationView, amountView;
        public TextView countView;
    }
}
