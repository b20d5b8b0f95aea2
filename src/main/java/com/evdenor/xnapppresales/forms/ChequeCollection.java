/*
 * Captures one cheque payment (number, date, bank, branch, amount, remarks) and either appends it
 * to or rewrites it in the shared static list CollectionsV2.paymentEntries, where cheques are
 * entries with payment type 2. onCreate first marks the result as cancelled. initialize then reads
 * balance extras from the intent and fills the bank and branch spinners from
 * DbCommon.getReasonList, and in edit mode loadChequeDetails copies the matching entry back into
 * the fields. The toolbar next item and a left swipe both run btnAdd, which validates the input,
 * compares the amount with the balance (possibly asking for confirmation) and hands off to
 * saveCheque. saveCheque refuses a number already used for the same bank, writes the entry with
 * status 'P' or 'C' depending on how far ahead its date is, sets RESULT_OK and finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.PaymentCollector;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * To capture the Cheque Transaction details
 */
public class ChequeCollection extends XnappBaseActivity {

    private EditText remarksEdit, chequeNoEdit, amountEdit, bankText, branchText;
    private Button dateButton, bankButton, branchButton;
    /**
     * selectedIndex is the position in CollectionsV2.paymentEntries of the entry being edited, and
     * stays -1 until loadChequeDetails finds one. dateViewId is the id of the button that opened
     * the date picker, so onDateSet knows which button to relabel.
     */
    private int selectedIndex, dateViewId;
    /**
     * Original cheque number from the intent in edit mode. saveCheque skips the duplicate checks
     * when the typed number still equals it, so an entry does not collide with itself.
     */
    private long chequeNumber;
    private Spinner bankSpinner, branchSpinner;
    /**
     * chequeDate holds the date as yyyy-MM-dd, the same form as today, so the two can be passed to
     * getDateDifference. bankName keeps the bank chosen in btnAdd so the dialog callbacks can pass
     * it to saveCheque after btnAdd has returned.
     */
    private String chequeDate, bankName = "";
    /**
     * Each list is filled in the same loop as its spinner adapter, so index i in the list
     * describes the spinner item at position i.
     */
    private ArrayList<SpinnerItem> bankList = new ArrayList<>(), branchList = new ArrayList<>();
    /**
     * Rounded amount parsed in btnAdd, kept as a field because the over-payment dialog callback
     * reads it later to compute the adjustment.
     */
    private double amountEntered;
    /**
     * baseAmount is the rounded balance shown on screen. balanceAmount is the limit compared
     * against the entered amount, starting equal to baseAmount; checkedAmount is only loaded when
     * route flag J is 2.
     */
    private double balanceAmount, checkedAmount, baseAmount;
    // Day limit beyond which the cheque date counts as future-dated
    private int dateLimit, bankId, branchId;
    /**
     * 0 for a new cheque, 1 when an existing entry is being edited; it selects the branch taken in
     * saveCheque.
     */
    int editState;
    /**
     * Captured once when the activity is constructed, in the same yyyy-MM-dd form that onDateSet
     * writes into chequeDate.
     */
    String today = AppUtils.formatCurrentDate("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this check reports true, the activity closes before any layout is set or state is
        // read.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.cheque_collection);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_ChequeCollection));

        try {
            // The result defaults to cancelled, so leaving by back or right swipe, or failing to
            // save, reports RESULT_CANCELED. Only a completed save in saveCheque replaces it with
            // RESULT_OK.
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);

            // Must run before loadChequeDetails, which needs the views, the filled bank and branch
            // lists and baseAmount that initialize sets up.
            initialize();
            editState = getIntent().getIntExtra("ChequeEditState", 0);
            if (editState == 1) {
                // Defaults to 0 when the extra is absent, in which case no payment entry matches
                // unless one has reference 0.
                chequeNumber = getIntent().getLongExtra("ChequeNumber", 0);
                loadChequeDetails(chequeNumber);
            }
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ChequeCollection.class.getSimpleName());
        }
    }

    /**
     * Load cheque details for editing
     */
    private void loadChequeDetails(long num) {
        // Scans the shared list for a cheque entry whose reference parses to num; the first match
        // wins. A reference that is not a number throws, which stops the scan and leaves the
        // fields empty.
        try {
            for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {

                if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 2) {
                    long entryNumber = Long.valueOf(CollectionsV2.paymentEntries.get(i).getReference());
                    if (entryNumber == num) {
                        selectedIndex = i;

                        // Entry fields map as follows: method holds remarks, reference the number,
                        // description the bank, note the branch and name the date.
                        remarksEdit.setText(CollectionsV2.paymentEntries.get(i).getMethod());
                        chequeNoEdit.setText(String.valueOf(num));
                        amountEdit.setText(AppUtils.formatDecimal(CollectionsV2.paymentEntries.get(i).getPaidAmount()));

                        // Outside route flag J 2, the entry's own amount is added back to the
                        // limit so re-saving it is not flagged as too large. For example, a base
                        // of 300 and an entry of 200 gives a limit of 500.
                        if (RouteSettings.getRouteFlagJ() == 2)
                            balanceAmount = baseAmount;
                        else
                            balanceAmount = baseAmount + CollectionsV2.paymentEntries.get(i).getPaidAmount();

                        // Matches the stored bank name exactly against the loaded list; -1 means
                        // it is not there, so the name goes into the free-text field instead.
                        int posi = getBankNamePosition(CollectionsV2.paymentEntries.get(i).getDescription());
                        if (posi != -1)
                            bankSpinner.setSelection(posi);
                        else {
                            // Bank not in the list, show it in the text field
                            bankText.setText(CollectionsV2.paymentEntries.get(i).getDescription());
                        }

                        posi = getBranchNamePosition(CollectionsV2.paymentEntries.get(i).getNote());
                        if (posi != -1)
                            branchSpinner.setSelection(posi);
                        else {
                            // Branch not in the list, show it in the text field
                            branchText.setText(CollectionsV2.paymentEntries.get(i).getNote());
                        }


                        // The stored date is shown on the button as it is and becomes chequeDate
                        // again, so an unchanged edit keeps the same date for the status check.
                        String bdate = CollectionsV2.paymentEntries.get(i).getName();
                        dateButton.setText(bdate);
                        this.chequeDate = bdate;

                        editState = 1;

                        break;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadChequeDetails", ex, ChequeCollection.class.getSimpleName());
        }
    }

    /**
     * Initialize Bank details
     */
    private void loadBankData(Cursor bankCursor, Cursor branchCursor) {

        // Column 0 of each cursor must hold a numeric id and column 3 the display name. A
        // non-numeric id throws, and the catch leaves the remaining setup undone.
        try {
            bankSpinner = (Spinner) findViewById(R.id.spinnerBank);
            bankList = new ArrayList<>();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Adding the name to the adapter and the item to bankList in one step keeps both in
            // the same order, which the selection listener relies on.
            if (bankCursor.moveToFirst()) {

                do {
                    SpinnerItem item = new SpinnerItem();
                    item.setId(Integer.valueOf(bankCursor.getString(0)));
                    item.setName(bankCursor.getString(3));

                    adapter.add(bankCursor.getString(3));
                    bankList.add(item);

                } while (bankCursor.moveToNext());
                bankCursor.close();
            }

            // With no banks, the spinner button is hidden and the text field shown. Elsewhere, the
            // button's visibility decides whether the bank is read from the spinner or the text
            // field.
            if (bankList.size() == 0) {
                bankButton.setVisibility(Button.GONE);
                bankText.setVisibility(EditText.VISIBLE);
            } else {
                bankSpinner.setAdapter(adapter);
                bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {

                        // Translates the spinner position into the bank's database id through the
                        // parallel bankList.
                        bankId = bankList.get(bankSpinner.getSelectedItemPosition()).getId();

                        // The spinner itself is opened through this button, so the chosen name is
                        // copied onto the button to show the selection.
                        Button btn = (Button) findViewById(R.id.btnSpinnerBank);
                        btn.setText(bankSpinner.getItemAtPosition(pos).toString());
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }

            // Same procedure as for banks, using branchList and the branch button.
            branchSpinner = (Spinner) findViewById(R.id.spinnerBranch);
            branchList = new ArrayList<>();
            ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (branchCursor.moveToFirst()) {

                do {
                    SpinnerItem item = new SpinnerItem();
                    item.setId(Integer.valueOf(branchCursor.getString(0)));
                    item.setName(branchCursor.getString(3));

                    branchAdapter.add(branchCursor.getString(3));
                    branchList.add(item);

                } while (branchCursor.moveToNext());
                branchCursor.close();
            }

            // With no branches, the free-text field takes the place of the branch spinner button,
            // just as for banks.
            if (branchList.size() == 0) {
                branchButton.setVisibility(Button.GONE);
                branchText.setVisibility(EditText.VISIBLE);
            } else {
                branchSpinner.setAdapter(branchAdapter);
                branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {

                        // This lookup relies on branchList and branchAdapter sharing the same order.
                        branchId = branchList.get(branchSpinner.getSelectedItemPosition()).getId();

                        // Copies the chosen branch name onto the button that opens the spinner.
                        Button btn = (Button) findViewById(R.id.btnSpinnerBranch);

                        btn.setText(branchSpinner.getItemAtPosition(pos).toString());
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }
        } catch (Exception ex) {
            FileLogger.logException("loadBankData", ex, ChequeCollection.class.getSimpleName());
        } finally {
            // Also closes the cursors when the loop throws before its own close call; this runs
            // whether or not loading succeeded.
            if (bankCursor != null)
                bankCursor.close();
            if (branchCursor != null)
                branchCursor.close();
        }
    }

    /**
     * This function checks for the availability of cheque number
     */
    private boolean chequeNoExists(String number, String bank) {

        // A duplicate needs both the same numeric value and exactly the same bank name. The same
        // number at another bank is allowed, and "00123" matches "123" because both parse to 123.
        // A non-numeric number or reference throws, is logged, and the result is false.
        boolean exists = false;
        try {
            for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {

                if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 2) {
                    long num = Long.valueOf(CollectionsV2.paymentEntries.get(i).getReference());
                    // Check for Checque number & bankname
                    if (num == Long.valueOf(number) && CollectionsV2.paymentEntries.get(i).getDescription().equals(bank)) {
                        exists = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("chequeNoExists", ex, ChequeCollection.class.getSimpleName());
        }
        return exists;
    }

    /**
     * To perform operations on Action Bar Control items clicks
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // The next item triggers the same save path as a left swipe. Any other id returns false so
        // the base activity can handle it.
        try {
            int selectedId = item.getItemId();

            if (selectedId == R.id.item_next) {
                btnAdd(null);
                return true;
            }

            // By default all fall cases are considered false
            return false;
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, ChequeCollection.class.getSimpleName());
        }
        // Reached only after an exception, and reports the item as handled.
        return true;
    }

    /**
     * Save Cheque Details
     */
    public void btnAdd(View view) {

        // Nothing is saved unless validateData passes; all failures are reported with toasts.
        String enteredBankName = "";
        try {
            if (validateData()) {

                // A visible bank button means the spinner is in use; otherwise the typed bank name
                // is used.
                if (bankButton.getVisibility() == Button.VISIBLE)
                    enteredBankName = bankSpinner.getSelectedItem().toString();
                else
                    enteredBankName = bankText.getText().toString();

                bankName = enteredBankName;

                // On-account collections skip every amount-versus-balance comparison and go
                // straight to saveCheque, so no adjustment is set on that path.
                if (!CollectionsV2.isOnAccount) {
                    // Commas are stripped before parsing and the value is rounded to the
                    // configured decimal places. For example, "1,250.50" becomes 1250.5.
                    amountEntered = AppUtils.roundValue(AppUtils.parseDoubleSafe(amountEdit.getText().toString().replace(",", "")), AppStartup.getDecimalPlaces());

                    // validateData already requires a positive amount, but rounding can still
                    // yield zero. For example, 0.001 with two decimal places rounds to 0 and is
                    // refused here, with the rounded value written back to the field.
                    if (amountEntered == 0) {
                        amountEdit.setText(AppUtils.formatDecimal(amountEntered));
                        Toast.makeText(ChequeCollection.this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (amountEntered > balanceAmount) {
                        // With frameCount 1, the user may confirm an over-payment; otherwise the
                        // branch below resets the adjustment and, unless it allows the amount,
                        // refuses it with a toast.
                        if (AppConfig.frameCount == 1) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    ChequeCollection.this);

                            // Setting Dialog Title
                            alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                            // Setting Dialog Message
                            alertDialogBuilder.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Msg_Yes),
                                            new DebouncedDialogClickListener() {
                                                // On confirmation, the excess becomes the
                                                // adjustment. For example, a balance of 500 and an
                                                // entry of 650 gives 150; then the cheque is saved
                                                // from inside the callback.
                                                @Override
                                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                                    // Excess amount over the balance
                                                    InvoiceWriter.setAdjustment(amountEntered - balanceAmount);

                                                    dialog.dismiss();
                                                    saveCheque(bankName);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.Msg_No),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    return;
                                                }
                                            });

                            // Showing Alert Message
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            // Returns at once; the save only happens if the user presses Yes in
                            // the dialog.
                            return;

                        } else {
                            if (RouteSettings.getPaymentMode() == 1 && CollectionsV2.isOnAccount) {
                                InvoiceWriter.setAdjustment(0.0);
                                // No Validation here
                            } else {
                                InvoiceWriter.setAdjustment(0.0);
                                Toast.makeText(ChequeCollection.this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                    } else if ((amountEntered != balanceAmount) && (amountEdit.getText().toString().length() != 0)) {
                        // Here the amount is below the balance, so it is a partial payment, and
                        // the user must confirm before it is saved with no adjustment.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                ChequeCollection.this);

                        // Setting Dialog Title
                        alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));

                        // Setting Dialog Message
                        alertDialogBuilder.setMessage(getString(R.string.Msg_AmtLessBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.Msg_Yes),
                                        new DebouncedDialogClickListener() {
                                            @Override
                                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                                InvoiceWriter.setAdjustment(0.0);
                                                dialog.dismiss();

                                                saveCheque(bankName);
                                            }
                                        })
                                .setNegativeButton(getString(R.string.Msg_No),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                return;
                                            }
                                        });

                        // Showing Alert Message
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        // As with the over-payment dialog, saving is deferred to the Yes callback.
                        return;
                    } else {
                        // An amount equal to the balance needs no confirmation and no adjustment.
                        InvoiceWriter.setAdjustment(0.0);
                    }
                }

                // Reached directly for an exact amount or an on-account collection.
                saveCheque(bankName);
            }
        } catch (Exception ex) {
            FileLogger.logException("btnAdd", ex, ChequeCollection.class.getSimpleName());
        }
    }

    /**
     * This function will save Cheque data based on edit state
     */
    private void saveCheque(String bankName) {
        // An empty msg at the end means no toast is shown.
        String msg = "";
        // A result above dateLimit marks the cheque as dated beyond the allowed day limit.
        long datediff = AppUtils.getDateDifference(chequeDate, today);
        if (datediff > dateLimit) {
            // For a cheque beyond the limit, these configurations refuse the save entirely with
            // the current-date message and store nothing; otherwise it is handled exactly as a
            // cheque within the limit.
            if ((CustomerData.getParameter101Value() == 0 && AppConfig.configVersionCode == 0) || CustomerData.getSalesMode() == 0)
                msg = getString(R.string.Msg_CurrentDateChq);
            else {
                switch (editState) {
                    case 0:
                        // A new number must be unused both among stored payments checked by
                        // PaymentCollector and among entries still in memory. Because the
                        // conditions short-circuit, PaymentCollector is asked first.
                        if (new PaymentCollector(this).checkNumberExists(chequeNoEdit.getText().toString(), bankName) || chequeNoExists(chequeNoEdit.getText().toString(), bankName))
                            msg = getString(R.string.Msg_ChequeNoExists);
                        else {
                            addNewChequeData();
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                        break;
                    case 1:
                        // An unchanged number skips both duplicate checks so the edited entry does
                        // not match itself. The comparison is textual, so typing "0123" for an
                        // original 123 counts as a change, and the entry then finds itself as a
                        // duplicate.
                        if ((String.valueOf(chequeNumber).equals(chequeNoEdit.getText().toString()) || !chequeNoExists(chequeNoEdit.getText().toString(), bankName))
                                && (String.valueOf(chequeNumber).equals(chequeNoEdit.getText().toString()) || !(new PaymentCollector(this).checkNumberExists(chequeNoEdit.getText().toString(), bankName)))) {
                            // A failed update breaks out without a message or a result change,
                            // leaving the screen open.
                            if (!updateChequeData()) break;
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } else
                            msg = getString(R.string.Msg_ChequeNoExists);

                        break;
                }
            }

        } else {
            // Within the day limit, the same add and edit rules apply with no sales-mode
            // restriction.
            switch (editState) {
                case 0:
                    if (new PaymentCollector(this).checkNumberExists(chequeNoEdit.getText().toString(), bankName) || chequeNoExists(chequeNoEdit.getText().toString(), bankName))
                        msg = getString(R.string.Msg_ChequeNoExists);
                    else {
                        addNewChequeData();
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    break;
                case 1:
                    if ((String.valueOf(chequeNumber).equals(chequeNoEdit.getText().toString()) || !chequeNoExists(chequeNoEdit.getText().toString(), bankName))
                            && (String.valueOf(chequeNumber).equals(chequeNoEdit.getText().toString()) || !(new PaymentCollector(this).checkNumberExists(chequeNoEdit.getText().toString(), bankName)))) {
                        if (!updateChequeData()) break;
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else
                        msg = getString(R.string.Msg_ChequeNoExists);
                    break;
            }
        }
        // An empty message means the cheque was saved and the activity finished, or an edit
        // failed to update and the screen stays open.
        if (!msg.equals("")) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * To get the Position of Bank in Bank Registeration
     *
     * @param bankName - input parameter bank description
     * @return position in the bank list, or -1 if not found
     */
    private int getBankNamePosition(String bankName) {
        // Exact, case-sensitive comparison; the first match is returned. Its index equals the
        // spinner position because bankList and the adapter are filled together. A null name in
        // the list throws and yields -1.
        int pos = -1;
        try {
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).getName().equals(bankName)) {
                    pos = i;
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getBankNamePosition", ex, ChequeCollection.class.getSimpleName());
            pos = -1;
        }
        return pos;
    }

    /**
     * To get the Position of Branch
     *
     * @param branchName - input parameter Branch Name
     * @return position in the branch list, or -1 if not found
     */
    private int getBranchNamePosition(String branchName) {
        // Same lookup as getBankNamePosition, over branchList.
        int pos = -1;
        try {
            for (int i = 0; i < branchList.size(); i++) {
                if (branchList.get(i).getName().equals(branchName)) {
                    pos = i;
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getBranchNamePosition", ex, ChequeCollection.class.getSimpleName());
            pos = -1;
        }
        return pos;
    }

    /**
     * Calling on right swipe, will finish the activity
     */
    @Override
    public void onSwipeRight() {
        // Closing here keeps the cancelled result set in onCreate.
        finish();
    }

    /**
     * Calling on left swipe, will save the cheque
     */
    @Override
    public void onSwipeLeft() {
        // Same save path as the toolbar next item.
        btnAdd(null);
    }

    /**
     * The call back received when the user "sets" the date in the dialog.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // The month argument is zero-based, so values 0 to 8 (months 1 to 9) need a leading zero.
        // For example, day 5 and month 2 give "05/03/" plus the year on the button and the year
        // plus "-03-05" in chequeDate.
        public void onDateSet(DatePicker view, int year, int month, int day) {

            String monthOfYear = "", dayOfMonth = "";

            if (month < 9) {
                monthOfYear = "0" + (month + 1);
            } else
                monthOfYear = String.valueOf(month + 1);

            if (day <= 9)
                dayOfMonth = "0" + day;
            else
                dayOfMonth = String.valueOf(day);

            int weekno = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + 6;

            // Relabels whichever button opened the picker, as recorded in getDateDialog.
            Button button = (Button) findViewById(dateViewId);
            button.setText(dayOfMonth + "/" + monthOfYear + "/" + year);
            // Stored as yyyy-MM-dd so it can be compared with today by getDateDifference, while
            // the button shows day/month/year.
            chequeDate = year + "-" + monthOfYear + "-" + dayOfMonth;
        }
    };

    /**
     * To select the date
     */
    public void getDateDialog(View view) {
        // The id must be recorded before the dialog opens, because onDateSet uses it to find the
        // button to update.
        dateViewId = view.getId();

        // Android's managed dialogs call onCreateDialog only the first time an id is shown and
        // reuse that dialog afterwards.
        showDialog(view.getId());

    }

    private void initialize() {
        try {
            // Sets the day limit used to split cheques into status 'P' and 'C' and to restrict
            // future-dated ones in saveCheque.
            dateLimit = AppSettings.getMaxAmount();

            selectedIndex = -1;

            double totalBalance = 0, totalPaidAmount = 0;
            // With route flag J 2, the balance is replaced by the rounded TotalPaidAmount, and the
            // rounded TotalCheckedAmount later becomes the base.
            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            if (RouteSettings.getRouteFlagJ() == 2) {
                totalPaidAmount = getIntent().getDoubleExtra("TotalPaidAmount", 0);
                checkedAmount = getIntent().getDoubleExtra("TotalCheckedAmount", 0);
                totalBalance = AppUtils.roundDecimal(totalPaidAmount, AppStartup.getDecimalPlaces());
                checkedAmount =AppUtils.roundDecimal(checkedAmount, AppStartup.getDecimalPlaces());
            }

            remarksEdit = (EditText) findViewById(R.id.etRemarksData);
            chequeNoEdit = (EditText) findViewById(R.id.etChequeNoData);
            amountEdit = (EditText) findViewById(R.id.etAmountData);
            dateButton = (Button) findViewById(R.id.btnDate);
            bankText = (EditText) findViewById(R.id.etBank);
            branchText = (EditText) findViewById(R.id.etBranch);

            TextView textAmt = (TextView) findViewById(R.id.tvBalAmount);
            TextView textLabel = (TextView) findViewById(R.id.textView2);

            // On Account Hide Balance display
            if (CollectionsV2.isOnAccount) {
                textAmt.setVisibility(TextView.INVISIBLE);
                textLabel.setVisibility(TextView.INVISIBLE);
            }

            // In that route mode, outside on-account collection, the amount is fixed to the
            // computed total and cannot be typed or pasted.
            if (RouteSettings.getRouteFlagJ() == 2) {
                if (!CollectionsV2.isOnAccount) {

                    amountEdit.setFocusable(false);
                    amountEdit.setFocusableInTouchMode(false);
                    amountEdit.setLongClickable(false);

                    amountEdit.setText(AppUtils.formatDecimal(totalBalance));
                }
            }
            if (RouteSettings.getPaymentMode() == 0) {
                if (!CollectionsV2.isOnAccount)
                    amountEdit.setText(AppUtils.formatDecimal(totalBalance));
            }

            // Both buttons must be found before bank data loads, since loadBankData hides them
            // when their list is empty.
            bankButton = (Button) findViewById(R.id.btnSpinnerBank);
            branchButton = (Button) findViewById(R.id.btnSpinnerBranch);

            // Load Bank data
            loadBankData(DbCommon.getReasonList(this, 28), DbCommon.getReasonList(this, 29));

            // The base is the checked amount in route flag J 2 and the balance from the intent
            // otherwise. It is displayed before rounding, then rounded and copied into
            // balanceAmount, which edit mode may raise.
            if (RouteSettings.getRouteFlagJ() == 2)
                baseAmount = checkedAmount;
            else
                baseAmount = totalBalance;

            textAmt.setText(AppUtils.formatDecimal(baseAmount));
            baseAmount = AppUtils.roundDecimal(baseAmount, AppStartup.getDecimalPlaces());
            balanceAmount = baseAmount;

            if (AppConfig.groupCount == 1) {
                if (RouteSettings.getPaymentMode() == 0) {
                    if (!CollectionsV2.isOnAccount)
                        amountEdit.setText(AppUtils.formatDecimal(totalBalance));
                }
            }

            // Without a server tag, cheque numbers are capped at 13 characters. With one,
            // validateData instead demands the tag's exact length.
            if (AppSettings.getServerTag().length() == 0) {
                InputFilter inputFilter = new InputFilter.LengthFilter(13);
                chequeNoEdit.setFilters(new InputFilter[]{inputFilter});
            }
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, ChequeCollection.class.getSimpleName());
        }
    }

    /**
     * Update the edited cheque entry in the payment list
     */
    private boolean updateChequeData() {
        // Rewrites the entry at selectedIndex in place. If no entry was found (index -1), the
        // first access throws, nothing is changed, and false is returned.
        try {
            CollectionsV2.paymentEntries.get(selectedIndex).setReference(chequeNoEdit.getText().toString());
            CollectionsV2.paymentEntries.get(selectedIndex).setName(this.chequeDate);

            if (bankButton.getVisibility() == Button.VISIBLE)
                CollectionsV2.paymentEntries.get(selectedIndex).setDescription(bankSpinner.getSelectedItem().toString());
            else
                CollectionsV2.paymentEntries.get(selectedIndex).setDescription(bankText.getText().toString());

            if (branchButton.getVisibility() == Button.VISIBLE)
                CollectionsV2.paymentEntries.get(selectedIndex).setNote(branchSpinner.getSelectedItem().toString());
            else
                CollectionsV2.paymentEntries.get(selectedIndex).setNote(branchText.getText().toString());

            // Stores the field's value with commas stripped, not the rounded amountEntered, and a
            // non-numeric value makes the update fail.
            CollectionsV2.paymentEntries.get(selectedIndex).setPaidAmount(Double.valueOf(amountEdit.getText().toString().replace(",", "")));
            CollectionsV2.paymentEntries.get(selectedIndex).setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString()));

            // Status is recomputed from the current date, so moving the date past dateLimit turns
            // 'C' into 'P' and back.
            long datediff = AppUtils.getDateDifference(chequeDate, today);
            if (datediff > dateLimit) {
                CollectionsV2.paymentEntries.get(selectedIndex).setStatus('P');

            } else {
                CollectionsV2.paymentEntries.get(selectedIndex).setStatus('C');

            }

        } catch (Exception ex) {
            FileLogger.logException("setEditCustomerData", ex, ChequeCollection.class.getSimpleName());
            return false;
        }
        return true;
    }


    /**
     * Add a new cheque entry to the payment list
     */
    private void addNewChequeData() {
        try {
            // PaymentEntry is an inner class, so creating one needs an enclosing CollectionsV2
            // instance.
            CollectionsV2 collections = new CollectionsV2();
            CollectionsV2.PaymentEntry entry = collections.new PaymentEntry();
            // Type 2 is what loadChequeDetails and chequeNoExists look for to recognise cheque
            // entries.
            entry.setPaymentType(2);
            entry.setReference(chequeNoEdit.getText().toString());

            entry.setName(this.chequeDate);

            if (bankButton.getVisibility() == Button.VISIBLE)
                entry.setDescription(bankSpinner.getSelectedItem().toString());
            else
                entry.setDescription(bankText.getText().toString());

            if (branchButton.getVisibility() == Button.VISIBLE)
                entry.setNote(branchSpinner.getSelectedItem().toString());
            else
                entry.setNote(branchText.getText().toString());

            long datediff = AppUtils.getDateDifference(chequeDate, today);
            if (datediff > dateLimit)
                entry.setStatus('P');
            else
                entry.setStatus('C');

            entry.setSequence(0);
            entry.setPaidAmount(Double.valueOf(amountEdit.getText().toString().replace(",", "")));
            entry.setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString()));

            // With route flag J 2, the list is emptied so this cheque becomes the only payment
            // entry; otherwise it is appended.
            if (RouteSettings.getRouteFlagJ() == 2) {
                CollectionsV2.paymentEntries.clear();
                CollectionsV2.paymentEntries.add(entry);
            } else
                CollectionsV2.paymentEntries.add(entry);

        } catch (Exception ex) {
            // A failure here is only logged; saveCheque still sets RESULT_OK and finishes.
            FileLogger.logException("setNewRTCCDData", ex, ChequeCollection.class.getSimpleName());
        }
    }

    /**
     * To Validate the data before saving
     *
     * @return True or False
     */
    private boolean validateData() {
        double amt = 0;
        try {
            if (amountEdit.getText().toString().equals("") && !amountEdit.getText().toString().equals("0")) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            try {
                // Unparseable text counts as 0, so it is refused by the positive-amount check
                // below.
                amt = Double.valueOf(amountEdit.getText().toString().replace(",", ""));
            } catch (Exception e) {
                amt = 0;
            }

            if (amt <= 0) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            if (chequeNoEdit.getText().toString().equals("")) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_ChqNoNotEmpty), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            // The date check looks at the button's text rather than chequeDate.
            if (dateButton.getText().toString().equals("")) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_ChqDateNotEmpty), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            // This fails when no bank is chosen or typed; a branch alone is not enough.
            if (bankSpinner.getSelectedItem() == null && bankText.getText().toString().equals("")) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_BankNotEmpty), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            // Check for Previous date
            long datediff = AppUtils.getDateDifference(chequeDate, today);
            // Negative means the cheque is dated before today. A sub-total mode of 0 or less
            // forbids any earlier date; a positive value is how many days back are allowed. For
            // example, with 7 a cheque 10 days old is refused and one 7 days old passes.
            if (datediff < 0) {
                if (AppSettings.getSubTotalMode() <= 0) {
                    Toast toast = Toast.makeText(this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                } else {
                    // Check more dates difference
                    long datediff11 = AppUtils.getDateDifference(today, chequeDate);
                    if (datediff11 > AppSettings.getSubTotalMode()) {
                        Toast toast = Toast.makeText(this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                }
            }

            // If server tag is not empty, check whether user entered number matches with server tag length
            if (AppSettings.getServerTag().length() != 0) {
                // With a server tag, the trimmed number must have exactly the tag's length; a tag
                // of length 6 requires exactly 6 characters.
                if (chequeNoEdit.getText().toString().trim().length() != AppSettings.getServerTag().length()) {
                    Toast toast = Toast.makeText(this, getString(R.string.Msg_ChequeNoFormatNotMatch), Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logException("validateData", ex, ChequeCollection.class.getSimpleName());
            return true;
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not used: every request returns a date picker opened on the current day.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(this,
                dateSetListener, year, month, day);
    }

    @Override
    public void onDestroy() {
        // Runs the app's cleanup for this activity before the framework teardown.
        AppUtils.clearDestroyedActivity(this,"ChequeCollection - onDestroy");
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app language on every resume.
        AppUtils.setLanguage(this);
    }

    /**
     * Pairs a database id with its display name; positions match those of the spinner adapter
     * filled alongside.
     */
    public class SpinnerItem {
        private String name;
        private Integer id;

        public String getName() {
            return name;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getId() {
            return this.id;
        }
    }

    // Spinner button click functions
    public void spinnerBankClick(View view) {
        // The visible button opens the hidden spinner's dropdown, and the selection listener then
        // copies the chosen name back onto the button.
        bankSpinner.performClick();
    }

    public void spinnerBranchClick(View view) {
        branchSpinner.performClick();
    }
}
