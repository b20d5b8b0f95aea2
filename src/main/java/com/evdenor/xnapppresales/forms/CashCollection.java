/*
 * Records a cash payment against an outstanding balance, where the user either keys in one amount
 * or enters note counts per denomination through the custom keypad. onCreate reads the balance
 * from the intent and calls initialize, which finds any existing cash entry through loadRtccdData
 * and derives the starting total with setTotalAmount; onResume may then overwrite that prefill.
 * Each keypad entry arrives in onValueChanged, which writes to whichever view keypadFlags names
 * and recomputes collectedAmount. State is shared through static members of CollectionsV2: the
 * payment entry list, the denomination counts and values, and the isOnAccount flag. btnAdd checks
 * the amount against balanceAmount, writes the entry through updateRtccd, sets the invoice
 * adjustment outside on-account mode and returns RESULT_OK.
 */
package com.evdenor.xnapppresales.forms;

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

import app.adapter.DebouncedDialogClickListener;
import app.data.CategoryLimits;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.text.DecimalFormat;

public class CashCollection extends CustomKeypad {
    /**
     * Balance still owed, read from the TotalBalanceAmount extra and rounded; when route flag J is
     * 2 it is replaced by the rounded TotalCheckedAmount extra.
     */
    public double totalBalance = 0;
    public TextView totalView;
    public EditText amountEdit, remarksEdit;
    public TextView paidCashView;
    /**
     * Amount this screen will record; recomputed by setTotalAmount and rounded again in btnAdd
     * before it is compared and stored as a float.
     */
    public double collectedAmount = 0;
    /**
     * Face values of the denomination rows, assigned by the adapter constructor from
     * CollectionsV2.denominations; its length bounds every loop over the shared count and value
     * arrays, so those arrays must be at least this long.
     */
    public double[] denominations;
    /**
     * Position in CollectionsV2.paymentEntries of the cash entry being edited; initialize sets it
     * to -1 and loadRtccdData replaces it only on a code match, which also clears isNewRtccd.
     */
    public int rtccdIndex;
    public boolean isNewRtccd = true;
    /**
     * Row index and amount-view id of the denomination row last touched; -1 means no row is
     * selected, so count input is ignored.
     */
    public int selectedDenomIndex = -1, selectedAmountId;
    /**
     * True until the first setTotalAmount call, which reads the total from the stored entry
     * instead of from the inputs.
     */
    public boolean firstLoad = true;
    public DecimalFormat amountFormat = new DecimalFormat("0.00");
    public int collectFlag;
    /**
     * Limit used by btnAdd: totalBalance alone when route flag J is 2, otherwise totalBalance plus
     * the amount the edited entry already holds.
     */
    public double balanceAmount;
    /**
     * When on account, the total of the last cash entry seen by loadRtccdData; subtracted on first
     * load and added back on later calls when collectFlag is non-zero.
     */
    public double previousAmount = 0d;

    /**
     * Recomputes collectedAmount from zero. The first call uses the stored entry: a matching entry
     * paid 50 with previousAmount 0 gives 50. Later calls take either the typed amount
     * (isEditValue) or the sum of all denomination values, e.g. 3 x 20 plus 2 x 5 gives 70. A
     * failed parse of the typed amount is logged and leaves the value at zero.
     */
    public void setTotalAmount(boolean isEditValue) {
        try {
            collectedAmount = 0d;

            if (firstLoad) {
                firstLoad = false;

                // With entries present but no matching cash entry, rtccdIndex stays -1 and the
                // result is minus previousAmount, which is zero when not on account.
                if (CollectionsV2.paymentEntries.size() > 0) {
                    if (rtccdIndex >= 0 && CollectionsV2.paymentEntries.get(rtccdIndex).getPaidAmount() > 0) {
                        collectedAmount = CollectionsV2.paymentEntries.get(rtccdIndex).getPaidAmount();
                    }

                    // Subtract the previous payment collected from the current payment collection
                    collectedAmount -= previousAmount;
                }
            } else {
                // The typed path parses the amount field text; the denomination path sums
                // CollectionsV2.denominationValues over denominations.length.
                if (isEditValue)
                    collectedAmount = Double.valueOf(amountEdit.getText().toString());
                else
                    for (int i = 0; i < denominations.length; i++)
                        collectedAmount += CollectionsV2.denominationValues[i];

                // On account with a non-zero collectFlag, the amount subtracted on first load is
                // added back.
                if (CollectionsV2.isOnAccount && collectFlag != 0)
                    collectedAmount += previousAmount;
            }
        } catch (Exception ex) {
            AppLogger.logException("setTotalAmount", ex, CashCollection.class.getSimpleName());
        }
    }

    /**
     * The toolbar Next item confirms through btnAdd; any other item returns false so it is left to
     * other handling. An exception is logged and the item is still reported as handled.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    btnAdd(null);
                    break;

                default:
                    return false;
            }
        } catch (Exception ex) {
            AppLogger.logException("onToolBarMenuItemSelected", ex, CashCollection.class.getSimpleName());
        }

        return true;
    }

    /**
     * Checks and saves the collection. Every path that saves sets RESULT_OK and closes the screen,
     * either through the finish at the end or from a dialog's Yes button; paths that return early
     * keep the screen open with the default cancelled result.
     */
    public void btnAdd(View v) {
        try {
            // Rounds to the configured decimal places before any comparison, so the compared and
            // stored amounts agree.
            collectedAmount = AppUtils.roundValue(collectedAmount, CategoryLimits.getDecimalPlaces());
            if (collectedAmount > 0 && collectedAmount != 0) {
                // On-account collections skip the balance checks and go to the save in the else
                // branch below.
                if (!CollectionsV2.isOnAccount) {
                    // Over-collection: if the user confirms, the excess becomes the invoice
                    // adjustment, e.g. collecting 120 against a balance of 100 sets an adjustment
                    // of 20.
                    if (collectedAmount > balanceAmount) {
                        // The confirmation dialog is offered only when AppConfig.frameCount is 1;
                        // otherwise the amount is refused unless the condition below holds.
                        if (AppConfig.frameCount == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.Msg_Prompt));
                            builder.setMessage(this.getString(R.string.Msg_AmtGreaterBalAmt) + "." + this.getString(R.string.Msg_DoUWantToContinue))
                                    .setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    InvoiceWriter.setAdjustment(collectedAmount - balanceAmount);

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

                            final AlertDialog alert = builder.create();
                            alert.show();

                            // Returns so the finish at the end does not close the screen while the
                            // dialog waits for an answer.
                            return;
                        } else {
                            if (RouteSettings.getPricingMode() == 1 && CollectionsV2.isOnAccount) {
                                InvoiceWriter.setAdjustment(0);

                                updateRtccd();

                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            } else {
                                // Refuses the excess and keeps the screen open for correction.
                                Toast.makeText(this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();

                                return;
                            }
                        }
                    } else if (collectedAmount == balanceAmount || amountEdit.getText().toString().length() == 0) {
                        // An exact match, or an empty amount field, saves with a zero adjustment
                        // and then falls through to the finish at the end.
                        InvoiceWriter.setAdjustment(0);

                        updateRtccd();

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    } else {
                        // Under-collection: the user must confirm a partial payment, which is
                        // saved with a zero adjustment and the denomination counts cleared.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.Msg_Prompt));
                        builder.setMessage(this.getString(R.string.Msg_AmtLessBalAmt) + "." + this.getString(R.string.Msg_DoUWantToContinue))
                                .setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                InvoiceWriter.setAdjustment(0);

                                dialog.dismiss();

                                updateRtccd();

                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);

                                resetDenomination();
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        final AlertDialog alert = builder.create();
                        alert.show();

                        return;
                    }
                } else {
                    // On account the entry is saved and the counts cleared without comparing
                    // against balanceAmount.
                    updateRtccd();

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    resetDenomination();
                }
            } else {
                // A zero or negative total is written back into the amount field so the user sees
                // what was rejected.
                amountEdit.setText(AppUtils.formatDecimal(collectedAmount));

                Toast.makeText(this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                return;
            }

            finish();
        } catch (Exception ex) {
            AppLogger.logException("btnAdd", ex, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Closes without saving; the result stays cancelled and the shared denomination counts are
     * kept, unlike with the back key.
     */
    @Override
    public void onSwipeRight() {
        finish();
    }

    /**
     * A left swipe confirms, the same as the Next toolbar item.
     */
    @Override
    public void onSwipeLeft() {
        btnAdd(null);
    }

    /**
     * Receives each keypad value and routes it by keypadFlags, the id of the view the keypad
     * currently feeds: the amount field or a denomination row's count view.
     */
    @Override
    public void onValueChanged(String value) {
        try {
            TextView edtKeypadValue = (TextView) findViewById(keypadFlags);

            // No view carries that id, so the value is dropped.
            if (edtKeypadValue == null)
                return;

            int intValue;
            double doubleValue = 0;

            edtKeypadValue.setText(value);

            // Amount path: a positive typed amount discards the denomination breakdown, so the two
            // input styles never add together.
            if (keypadFlags == amountEdit.getId()) {
                if (!value.equals(""))
                    doubleValue = Double.valueOf(value);
                if (doubleValue > 0) {
                    resetDenomination();

                    setTotalAmount(true);

                    // paidCashView is hidden by initialize; when its text is non-empty it is added
                    // to the shown total only, not to collectedAmount.
                    if (paidCashView.getText().toString().equals("")) {
                        totalView.setText(amountFormat.format(collectedAmount));
                    } else {
                        float paidAmount = Float.valueOf(paidCashView.getText().toString());

                        totalView.setText(amountFormat.format((double) paidAmount + collectedAmount));
                    }
                } else {
                    // Zero or empty input clears the amount.
                    collectedAmount = 0d;
                    totalView.setText("0");
                }
            } else {
                // Count path: the value must be a whole number; an empty or non-numeric value
                // throws and is logged after the text has already been shown.
                intValue = Integer.valueOf(value);
                if (intValue > 0 && selectedDenomIndex != -1) {
                    // Zeroes the typed amount so only the denominations count toward the total.
                    amountEdit.setText("0");
                    CollectionsV2.denominationCounts[selectedDenomIndex] = intValue;
                    // Row value is face value times count, e.g. denomination 50 with count 4 gives
                    // 200, which is written to the row's amount view found through
                    // selectedAmountId.
                    CollectionsV2.denominationValues[selectedDenomIndex] = denominations[selectedDenomIndex] * CollectionsV2.denominationCounts[selectedDenomIndex];
                    ((TextView) findViewById(selectedAmountId)).setText(AppUtils.formatDecimal(CollectionsV2.denominationValues[selectedDenomIndex]));

                    // Sums every row, not only the one just changed.
                    setTotalAmount(false);

                    if (paidCashView.getText().toString().equals("")) {
                        totalView.setText(amountFormat.format(collectedAmount));
                    } else {
                        float paidAmount = Float.valueOf(paidCashView.getText().toString());
                        totalView.setText(amountFormat.format(collectedAmount + (double) paidAmount));
                    }
                } else if (intValue == 0 && selectedDenomIndex != -1) {
                    // A count of zero clears the row's value without touching the typed amount.
                    CollectionsV2.denominationCounts[selectedDenomIndex] = intValue;
                    CollectionsV2.denominationValues[selectedDenomIndex] = denominations[selectedDenomIndex] * CollectionsV2.denominationCounts[selectedDenomIndex];
                    ((TextView) findViewById(selectedAmountId)).setText(AppUtils.formatDecimal(CollectionsV2.denominationValues[selectedDenomIndex]));

                    setTotalAmount(false);

                    if (paidCashView.getText().toString().equals("")) {
                        totalView.setText(AppUtils.formatDecimal(collectedAmount));

                    } else {
                        float paidAmount = Float.valueOf(paidCashView.getText().toString());
                        totalView.setText(AppUtils.formatDecimal(collectedAmount + (double) paidAmount));

                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setValue", e, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Finds the cash entry this screen should edit by the CCDId extra, 0 if absent. If several
     * cash entries match, the last one wins; without a match isNewRtccd stays true and the save
     * adds a new entry.
     */
    public final void loadRtccdData() {
        try {
            int code = getIntent().getIntExtra("CCDId", 0);

            for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {
                CollectionsV2.PaymentEntry paymentEntry = CollectionsV2.paymentEntries.get(i);
                // Payment type 1 marks a cash entry, the same type addNewRtccd writes. Only the
                // entry whose code matches switches this screen to editing mode.
                if (paymentEntry.getPaymentType() == 1) {
                    // On account, previousAmount ends as the total of the last cash entry in the
                    // list, whether or not its code matches.
                    if (CollectionsV2.isOnAccount)
                        previousAmount = paymentEntry.getTotalAmount();

                    if (code == paymentEntry.getCode()) {
                        rtccdIndex = i;
                        isNewRtccd = false;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getRTCCDData", e, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Binds views, installs touch handling and the denomination list, then sets collectedAmount
     * and balanceAmount by route mode. It relies on onCreate having read the intent extras, since
     * both modes use totalBalance and mode J = 2 uses the preloaded collectedAmount.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initialize() {
        try {
            // Set max entry value
            setMaxLength(14);

            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            // -1 marks no entry found; setTotalAmount checks it before reading the list.
            rtccdIndex = -1;
            totalView = (TextView) findViewById(R.id.tvTotalAmountCash);

            TextView cashBalanceView = (TextView) findViewById(R.id.tvAmountCash);
            paidCashView = (TextView) findViewById(R.id.tvPaidCash);
            LinearLayout linAmount = (LinearLayout) findViewById(R.id.linAmount);

            if (CollectionsV2.isOnAccount)
                linAmount.setVisibility(View.GONE);

            amountEdit = (EditText) findViewById(R.id.etAmount);
            amountEdit.requestFocus();

            remarksEdit = (EditText) findViewById(R.id.etRemarksData);

            // The keypad starts out feeding the amount field.
            keypadFlags = amountEdit.getId();
            keypadLayout.setVisibility(View.VISIBLE);

            amountEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In route mode J = 2, outside on-account collections, the touch is consumed
                    // with no effect, so the prefilled amount cannot be changed.
                    if (RouteSettings.getRouteFlagJ() != 2 || CollectionsV2.isOnAccount) {
                        ((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
                        keypadFlags = amountEdit.getId();
                        keypadLayout.setVisibility(View.VISIBLE);
                        footerToolbar.setVisibility(View.GONE);

                        amountEdit.requestFocus();

                        // The system keyboard is hidden because input comes from the custom
                        // keypad.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    // Returning true consumes the touch so the field itself never opens the system
                    // keyboard.
                    return true;
                }
            });

            remarksEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Remarks need free text, so the custom keypad gives way to the system
                    // keyboard.
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);

                    remarksEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(remarksEdit, InputMethodManager.SHOW_IMPLICIT);

                    // Returning false lets the EditText still handle the touch, for example to
                    // place the cursor.
                    return false;
                }
            });

            float paidAmount;

            // Show the pending cash balance
            cashBalanceView.setText(amountFormat.format(totalBalance));

            ListView list = (ListView) findViewById(R.id.list);

            // The adapter constructor stores the denomination array on this activity, which
            // resetDenomination and setTotalAmount loop over.
            CollectionAdapter adapter = new CollectionAdapter(this, R.layout.cash_main_collection,
                    CollectionsV2.denominations);
            list.setAdapter(adapter);

            // The paid-cash view is hidden, though its text is still added to the total below when
            // non-empty.
            paidCashView.setVisibility(View.GONE);
            findViewById(R.id.tvPaidTxt).setVisibility(View.GONE);

            // Route mode J = 2: the amount comes from the TotalPaidAmount extra, the keypad and
            // headers are hidden, and no existing-entry lookup runs, so the save always adds a new
            // entry.
            if (RouteSettings.getRouteFlagJ() == 2) {
                if (!CollectionsV2.isOnAccount) {
                    amountEdit.setFocusable(false);
                    amountEdit.setFocusableInTouchMode(false);
                }

                amountEdit.setText(AppUtils.formatDecimal(collectedAmount));
                totalView.setText(AppUtils.formatDecimal(collectedAmount));

                cashBalanceView.setText(amountFormat.format(totalBalance));
                keypadLayout.setVisibility(View.GONE);
                findViewById(R.id.linTitle).setVisibility(View.GONE);
                findViewById(R.id.linBody2).setVisibility(View.GONE);

                // The limit is the checked amount alone.
                balanceAmount = totalBalance;
            } else {
                if (AppConfig.headerHeight == 0) {
                    findViewById(R.id.linTitle).setVisibility(View.GONE);
                    findViewById(R.id.linBody2).setVisibility(View.GONE);
                }

                // The lookup must come before setTotalAmount, whose first call reads the matched
                // entry.
                loadRtccdData();

                setTotalAmount(false);

                // The edited entry's own amount is added back, e.g. a balance of 150 with an
                // existing cash entry of 50 shows and allows 200.
                cashBalanceView.setText(AppUtils.formatDecimal(totalBalance + collectedAmount));
                balanceAmount = totalBalance + collectedAmount;
            }

            if (paidCashView.getText().toString().equals(""))
                totalView.setText(amountFormat.format(collectedAmount));
            else {
                paidAmount = Float.valueOf(paidCashView.getText().toString());
                totalView.setText(amountFormat.format(collectedAmount + (double) paidAmount));
            }

            // The footer toolbar is hidden whenever the keypad shows, as in the touch handlers.
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                footerToolbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("initialize", e, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Zeroes the shared count and value for each denomination row; the row views keep their old
     * text until the list binds them again.
     */
    public final void resetDenomination() {
        try {
            for (int i = 0; i < denominations.length; i++) {
                CollectionsV2.denominationCounts[i] = 0;
                CollectionsV2.denominationValues[i] = 0.0;
            }
        } catch (Exception e) {
            AppLogger.logException("resetDenomination", e, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Overwrites the paid amount, stored as a float, and the remarks, passed through
     * AppUtils.removeDelimiters, on the entry at rtccdIndex.
     */
    public final void updateExistingRtccd() {
        try {
            CollectionsV2.paymentEntries.get(rtccdIndex).setPaidAmount((float) collectedAmount);
            CollectionsV2.paymentEntries.get(rtccdIndex).setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString()));
        } catch (Exception ex) {
            AppLogger.logException("setEditRTCCDData", ex, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Builds a cash entry (type 1, status 'D', sequence 0, empty text fields) that holds
     * collectedAmount and the remarks.
     */
    public final void addNewRtccd() {
        try {
            // The CollectionsV2 instance is needed because PaymentEntry is an inner class that
            // requires an enclosing instance.
            CollectionsV2 collectionsEntry =new CollectionsV2();

            CollectionsV2.PaymentEntry paymentEntry = collectionsEntry.new PaymentEntry();
            paymentEntry.setPaymentType(1);
            paymentEntry.setReference("");
            paymentEntry.setName("");
            paymentEntry.setDescription("");
            paymentEntry.setNote("");
            paymentEntry.setStatus('D');
            paymentEntry.setSequence(0);
            paymentEntry.setPaidAmount((float) collectedAmount);
            paymentEntry.setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString()));

            // In route mode J = 2 the list is cleared first, so it then holds just this cash
            // entry.
            if (RouteSettings.getRouteFlagJ() == 2) {
                CollectionsV2.paymentEntries.clear();
                CollectionsV2.paymentEntries.add(paymentEntry);
            } else
                CollectionsV2.paymentEntries.add(paymentEntry);
        } catch (Exception ex) {
            AppLogger.logException("setNewRTCCDData", ex, CashCollection.class.getSimpleName());
        }
    }

    /**
     * Called from every saving path in btnAdd.
     */
    public final void updateRtccd() {
        try {
            // isNewRtccd is true only when loadRtccdData found no matching cash entry.
            if (isNewRtccd)
                addNewRtccd();
            else
                updateExistingRtccd();
        } catch (Exception ex) {
            AppLogger.logException("updateRTCCD", ex, CashCollection.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If AppUtils.checkActivityLoaded returns true, the screen closes before any layout is
        // set.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();

            return;
        }

        setContentView(R.layout.cash_collection);

        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_CashCollection));

        try {
            // Set the default result as cancelled
            setResult(RESULT_CANCELED, new Intent());

            // A missing extra defaults to 0.
            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            totalBalance = AppUtils.roundDecimal(totalBalance, CategoryLimits.getDecimalPlaces());

            // Route mode J = 2 preloads the amount and replaces the balance before initialize
            // reads them.
            if (RouteSettings.getRouteFlagJ() == 2) {
                double totalPaidAmount = getIntent().getDoubleExtra("TotalPaidAmount", 0);
                double totalCheckedAmount = getIntent().getDoubleExtra("TotalCheckedAmount", 0);

                collectedAmount = AppUtils.roundDecimal(totalPaidAmount, CategoryLimits.getDecimalPlaces());
                totalBalance = AppUtils.roundDecimal(totalCheckedAmount, CategoryLimits.getDecimalPlaces());
            }

            initialize();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, CashCollection.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "BeatSelection - onDestroy");
        super.onDestroy();
    }

    /**
     * The first back press closes the keypad; a back press with the keypad hidden clears the
     * denomination counts and closes with the current result. It returns true for every key, so no
     * key event reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                } else {
                    resetDenomination();
                    finish();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, CashCollection.class.getSimpleName());
        }

        return true;
    }

    /**
     * Refreshes the prefilled amount when the screen resumes, overriding what initialize computed,
     * but only with a single group or in route mode J = 2.
     */
    @Override
    public void onResume() {
        try {
            // With a single group outside mode J = 2, pricing mode 0 prefills the full balance for
            // non-account collections; any other pricing mode or an on-account collection starts
            // empty.
            if (AppConfig.groupCount == 1) {
                if (RouteSettings.getRouteFlagJ() != 2) {
                    if (RouteSettings.getPricingMode() == 0 && !CollectionsV2.isOnAccount) {
                        amountEdit.setText(AppUtils.formatDecimal(totalBalance));
                        totalView.setText(AppUtils.formatDecimal(totalBalance));
                        collectedAmount = totalBalance;
                    } else {
                        amountEdit.setText("");
                        totalView.setText("");
                        collectedAmount = 0d;
                    }
                } else {
                    amountEdit.setText(AppUtils.formatDecimal(collectedAmount));
                    totalView.setText(AppUtils.formatDecimal(collectedAmount));
                    keypadLayout.setVisibility(View.GONE);
                }
            } else {
                // Other group counts change nothing except in route mode J = 2.
                if (RouteSettings.getRouteFlagJ() == 2) {
                    amountEdit.setText(AppUtils.formatDecimal(collectedAmount));
                    totalView.setText(AppUtils.formatDecimal(collectedAmount));
                    keypadLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onResume", ex, CashCollection.class.getSimpleName());
        }

        super.onResume();
    }

    /**
     * Caches one denomination row's three text views on the row's tag so recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        public TextView denominationView;
        public TextView countView;
        public TextView amountView;
    }

    /**
     * Lists one row per denomination; touching a row's count view points the keypad at that row.
     * Rows read their count and value from the shared CollectionsV2 arrays.
     */
    public class CollectionAdapter extends BaseAdapter {
        public int layoutResId;
        public boolean firstRowPending = true;

        public CollectionAdapter(Context context, int rowResourceId, double[] denominations) {
            try {
                CashCollection.this.denominations = denominations;
                layoutResId = rowResourceId;
            } catch (Exception ex) {
                AppLogger.logException("CashCollectionsListViewAdapter", ex, CollectionAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return denominations.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                final ViewHolder row;

                if (convertView == null) {
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResId, null);

                    holder.denominationView = (TextView) convertView.findViewById(R.id.tvDenominationRow);
                    holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
                    holder.amountView = (TextView) convertView.findViewById(R.id.tvAmountRow);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();

                if (holder != null) {
                    row = holder;
                    // Ids are reassigned on every bind, so a recycled view takes the id of its
                    // current position: row 2 gets count id 102 and amount id 30002.
                    // onValueChanged finds these views again through those ids.
                    row.countView.setId(position + 100);
                    row.amountView.setId(position + 30000);

                    // The listener is replaced on each bind, so it always captures the current
                    // position.
                    row.countView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
                            // Targets this row's count view and records the row so onValueChanged
                            // knows which denomination to update.
                            keypadFlags = row.countView.getId();
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);

                            row.countView.requestFocus();
                            keypadFlags = row.countView.getId();
                            selectedDenomIndex = position;
                            selectedAmountId = row.amountView.getId();

                            // Consuming the touch keeps the system keyboard from opening.
                            return true;
                        }
                    });

                    row.denominationView.setText(AppUtils.formatDecimal(denominations[position]));
                    // Counts and values come from the shared arrays, so rows show counts kept from
                    // earlier input until resetDenomination clears them.
                    row.countView.setText(AppUtils.formatDecimal(CollectionsV2.denominationCounts[position]));
                    row.amountView.setText(AppUtils.formatDecimal(CollectionsV2.denominationValues[position]));

                    if (position == 0 && firstRowPending) {
                        firstRowPending = false;
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, CollectionAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }
}
