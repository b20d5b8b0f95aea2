/*
 * Activity that captures one cheque payment (number, date, bank, branch, amount, remarks) and
 * stores it in the shared static list CollectionsV2.paymentEntries, either as a new entry or by
 * overwriting an existing one. onCreate calls initialize, which reads the balance due from the
 * intent and fills the bank and branch pickers from the database. In edit mode, loadCheque then
 * finds the entry by cheque number and copies it into the form. Saving goes through addCheque,
 * which validates the form, confirms an under- or over-payment in a dialog, and passes to
 * validateAndSave, which rejects duplicate or disallowed post-dated cheques before calling
 * insertCheque or updateCheque. Each cheque entry has payment type 2, with the number in
 * reference, the date in name, the bank in description, the branch in note and the remarks in
 * method.
 */
package com.evdenor.xnapppresales.forms.invoice;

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

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.ChequeCollection;
import com.evdenor.xnapppresales.forms.ChequeCollection.SpinnerItem;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * ChequeCollectionInvoice screen is used to collect the cheque entered by the user. It contains following fields: <p>
 * <ul>
 * <li> Cheque Number
 * <li> Cheque Date
 * <li> Bank Name
 * <li> Branch Name
 * <li> Amount
 * <li> Remarks
 * </ul>
 */

public class ChequeCollectionInvoice extends XnappBaseActivity {

	public EditText chequeNoEdit, remarksEdit, amountEdit, bankEdit, branchEdit;
	public Button dateButton;
	/**
	 * Id of the button that opened the date picker; dateSetListener writes the chosen date back
	 * into that button.
	 */
	public int dateButtonId;
	/**
	 * Chosen cheque date as yyyy-MM-dd, the same format as today, so the two can be passed to
	 * AppUtils.getDateDifference.
	 */
	public String chequeDate;
	/**
	 * 0 means add a new cheque and 1 means edit an existing one; validateAndSave does nothing for
	 * any other value.
	 */
	public int editState;
	/**
	 * Cheque number the screen was opened with in edit mode; keeping the same number skips the
	 * duplicate checks on save.
	 */
	public long originalChequeNo;
	public ArrayList<SpinnerItem> bankList = new ArrayList<SpinnerItem>();
	public ArrayList<SpinnerItem> branchList = new ArrayList<SpinnerItem>();
	public int bankId, branchId;
	public String today = AppUtils.formatCurrentDate("yyyy-MM-dd");
	public double totalBalanceAmount;
	/**
	 * Index into CollectionsV2.paymentEntries of the cheque being edited; it stays -1 until
	 * loadCheque finds a match.
	 */
	public int editIndex;
	public double amountEntered = 0;
	public String selectedBankName = "";
	/**
	 * Amount the cheque is compared against in addCheque: the balance due, plus the cheque's own
	 * amount when editing.
	 */
	public double remainingBalance;
	/**
	 * Days a cheque date may lie past today before the entry is marked 'P' instead of 'C'.
	 */
	public int maxPostDays;
	public Spinner bankSpinner, branchSpinner;
	public Button bankSpinnerButton, branchSpinnerButton;
	/**
	 * Set by updateCheque so validateAndSave only finishes with RESULT_OK when the update did not
	 * throw.
	 */
	private boolean updateFailed;
	/**
	 * Scans the shared payment list for the first cheque entry whose numeric reference equals
	 * chequeNo and copies its fields into the form, switching the screen to edit mode. If nothing
	 * matches, editIndex stays -1 and the form keeps the values from initialize.
	 */
	public final void loadCheque(long chequeNo) {
		try	{
			for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++){
				CollectionsV2.PaymentEntry cheque = CollectionsV2.paymentEntries.get(i);
				if(cheque.getPaymentType() == 2){ // if cheque
					// The stored reference is parsed as a long. A non-numeric reference throws,
					// ending the search, and the failure is logged.
					if (Long.valueOf(cheque.getReference()) == chequeNo){
						editIndex = i;
						remarksEdit.setText(cheque.getMethod()); // set remarks
						chequeNoEdit.setText(String.valueOf(chequeNo)); // set cheque no
						amountEdit.setText(String.valueOf(cheque.getPaidAmount())); // set amount
						// The cheque's own amount is added back because it already counts against
						// the balance; with a balance of 40 and a stored cheque of 60, the amount
						// may go up to 100 without a prompt.
						remainingBalance = totalBalanceAmount + cheque.getPaidAmount();
						// A bank or branch that is not in the picker list goes into the free-text
						// field instead, so names typed in earlier are kept.
						int bankPosition = getBankPosition(cheque.getDescription());
						if(bankPosition != -1 ){ // if bank in list, select bank
							bankSpinner.setSelection(bankPosition);
						}else{// if bank not in list, set bank name to edit field
							bankEdit.setText(cheque.getDescription());
						}
						int branchPosition = getBranchPosition(cheque.getNote());
						if(branchPosition != -1 ){ // if branch in list, select branch
							branchSpinner.setSelection(branchPosition);
						}else{// if branch not in list, set branch name to edit field
							branchEdit.setText(cheque.getNote());
						}	
						dateButton.setText(AppUtils.formatSimpleDate(cheque.getName(), AppStartup.getDateFormat())); // set date
						// chequeDate keeps the stored yyyy-MM-dd value, while the button shows it
						// in the app's display format.
						chequeDate = cheque.getName();
						editState = 1;
						break;
					}
				}

			}
		}catch(Exception ex){
			FileLogger.logException("loadChequeDetails", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
	}

	/**
	 * Fills the bank and branch pickers from two cursors. Column 0 is parsed as the item id and
	 * column 3 is used as both the list name and the adapter text, so list index and spinner
	 * position always refer to the same row. Both cursors are closed in finally, even when a row
	 * fails to parse.
	 */
	public final void loadBankData(Cursor bankCursor, Cursor branchCursor) {
		try {
			// bank spinner data
			bankSpinner = findViewById(R.id.spinnerBank);
			bankList = new ArrayList<>();
			ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (bankCursor.moveToFirst()) {
				do {
					// SpinnerItem is an inner class of ChequeCollection, so an outer instance is
					// needed to create each item.
					ChequeCollection customer = new ChequeCollection();
					SpinnerItem bank = customer.new SpinnerItem();
					bank.setId(Integer.valueOf(bankCursor.getString(0)));
					bank.setName(bankCursor.getString(3));
					bankAdapter.add(bankCursor.getString(3));
					bankList.add(bank);
				} while (bankCursor.moveToNext());
			}

			// With no banks, the picker button is hidden and free text is used. bankSpinner then
			// has no adapter, so its selected item is null, which is the case validateData checks.
			if (bankList.size() == 0) {// if bankList.size == 0, edit text will be shown
				bankSpinnerButton.setVisibility(View.GONE);
				bankEdit.setVisibility(View.VISIBLE);
			} else {
				bankSpinner.setAdapter(bankAdapter);
				bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Keeps bankId in step with the selection and copies the selected name
						// onto the visible button that stands in for the spinner.
						bankId = bankList.get(bankSpinner.getSelectedItemPosition()).getId();
						Button spinnerButton = findViewById(R.id.btnSpinnerBank);
						spinnerButton.setText(bankSpinner.getItemAtPosition(position).toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			// branch spinner data
			branchSpinner = findViewById(R.id.spinnerBranch);
			branchList = new ArrayList<>();
			ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (branchCursor.moveToFirst()) {
				do {
					ChequeCollection customer = new ChequeCollection();
					SpinnerItem branch = customer.new SpinnerItem();
					branch.setId(Integer.valueOf(branchCursor.getString(0)));
					branch.setName(branchCursor.getString(3));
					branchAdapter.add(branchCursor.getString(3));
					branchList.add(branch);
				} while (branchCursor.moveToNext());
			}

			if (branchList.size() == 0) { // if branchList.size == 0, edit text will be shown
				branchSpinnerButton.setVisibility(View.GONE);
				branchEdit.setVisibility(View.VISIBLE);
			} else {
				branchSpinner.setAdapter(branchAdapter);
				branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						branchId = branchList.get(branchSpinner.getSelectedItemPosition()).getId();
						Button spinnerButton = findViewById(R.id.btnSpinnerBranch);
						spinnerButton.setText(branchSpinner.getItemAtPosition(position).toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		} catch (Exception ex) {
			FileLogger.logException("loadBankData", ex, ChequeCollectionInvoice.class.getSimpleName());
		} finally {
			if (bankCursor != null) bankCursor.close();
			if (branchCursor != null) branchCursor.close();
		}
	}
	/**
	 * check number and bank name exists in Arraylist and returns true if exists
	 * @param checkNo 	cheque number
	 * @param bankName 	name of bank
	 * @return	return true if exists
	 */
	public final boolean chequeExists(String checkNo, String bankName) {
		// Returns true when a cheque entry in the shared list has the same number and exactly the
		// same bank name. Both numbers are compared as Long, so a reference of "0012" matches an
		// input of "12". A number that cannot be parsed throws, is logged, and the result is
		// false.
		boolean chequeExists = false; 
		try	{	
			for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++){
				CollectionsV2.PaymentEntry cheque = CollectionsV2.paymentEntries.get(i);
				if(cheque.getPaymentType() == 2){ // if cheque
					if(Long.valueOf(cheque.getReference()).equals(Long.valueOf(checkNo)) && cheque.getDescription().equals(bankName)){
						chequeExists = true; break;
					}
				}
			}
		}catch(Exception ex){
			FileLogger.logException("chequeNoExists", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
		return chequeExists;
	}

	/**
	 * Only the done item is handled here, by saving the cheque; any other item returns false.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		if(item.getItemId() == R.id.item_done) {
			addCheque();
			return true;
		}
		return false;
	}

	@Override
	public void onSwipeRight() {
		// Closing by swipe leaves the RESULT_CANCELED result set in onCreate.
		finish();
	}

	@Override
	public void onSwipeLeft() {
		addCheque();
	}
	/**
	 * adds the cheque details entered by the user to the arrayList. Before adding the data, the following validations
	 * are performed. 
	 * <p>
	 * <li>further messages to user(Yes/No) when cheque amount is greater or lesser than due amount</li>
	 */
	public void addCheque() {	
		// Parses the amount, compares it with remainingBalance and then saves, either at once or
		// after the user confirms in a dialog. Nothing is saved when validation fails.
		try	{
			if(validateData()) {				
				// A visible picker button means the bank list was loaded, so the selection is
				// used; otherwise the typed bank name is used.
				if(bankSpinnerButton.getVisibility() == View.VISIBLE)				
					selectedBankName = bankSpinner.getSelectedItem().toString();
				else
					selectedBankName = bankEdit.getText().toString();
				
				AlertDialog amountPromptDialog = null;
				// Thousands separators are stripped before parsing, so "1,250.50" parses as
				// 1250.5.
				amountEntered = Double.valueOf(amountEdit.getText().toString().replace(",",""));
				if(amountEntered > remainingBalance) {

					// Over-payment is only allowed when AppConfig.groupCount is 1; in every other
					// case the amount is rejected with a toast.
					if(AppConfig.groupCount != 1) {
						Toast.makeText(ChequeCollectionInvoice.this, getString(R.string.Msg_AmtGreaterBalAmt),
								Toast.LENGTH_SHORT).show();
						return;
					}

					AlertDialog.Builder amountDialogBuilder = new AlertDialog.Builder(this);
					amountDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
					amountDialogBuilder.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
					.setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The excess becomes the invoice adjustment; with a balance of 100 and
							// an entered amount of 120 the adjustment is 20.
							InvoiceWriter.setAdjustment(amountEntered - remainingBalance);
							validateAndSave(selectedBankName);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					amountPromptDialog = amountDialogBuilder.create();
				} else if(amountEntered == remainingBalance || amountEdit.getText().toString().length() == 0) {
					InvoiceWriter.setAdjustment(0);
					validateAndSave(selectedBankName);
					return;
				} else{
					AlertDialog.Builder amountDialogueBuilder = new AlertDialog.Builder(this);
					amountDialogueBuilder.setTitle(getString(R.string.Msg_Prompt));
					amountDialogueBuilder.setMessage(getString(R.string.Msg_AmtLessBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
					.setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// An under-payment is accepted with no adjustment; the rest of the
							// balance stays open.
							InvoiceWriter.setAdjustment(0);
							validateAndSave(selectedBankName);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					amountPromptDialog = amountDialogueBuilder.create();
				}			
				// Only the over- and under-payment branches reach this point, and each has
				// assigned a dialog.
				amountPromptDialog.show();
			}		
		}catch(Exception ex){			
			FileLogger.logException("btnAdd", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
	}
	
	// Initializing required variables when class is instantiated for first time
	/**
	 * Initializing all the variables. The amount which is due is displayed.
	 */
	public final void initialize() {	
		try	{
			// Reads the post-dated day limit from LocationConfig.getMaxAmount; the form is treated
			// as a new cheque until loadCheque sets editIndex.
			maxPostDays = LocationConfig.getMaxAmount();  // retriving maximum number of post dated check days
			editIndex = -1; // don't edit(add new data) when index = -1
			// get the total balance amount from the intent
			Intent intent = getIntent();
			// The balance due arrives as the intent extra TotalBalanceAmount and defaults to 0.0
			// when absent.
			double balAmount = intent.getDoubleExtra("TotalBalanceAmount", 0.0);
			
			// get edit texts and buttons from xml
			remarksEdit = findViewById(R.id.etRemarksData);
			chequeNoEdit = findViewById(R.id.etChequeNoData);
			amountEdit = findViewById(R.id.etAmountData);
			dateButton = findViewById(R.id.btnDate);
			bankEdit = findViewById(R.id.etBank);
			branchEdit = findViewById(R.id.etBranch);
			TextView balAmountField = findViewById(R.id.tvBalAmount);		
			TextView remarksLabel = findViewById(R.id.textView2);	
			bankSpinnerButton = findViewById(R.id.btnSpinnerBank);
			branchSpinnerButton = findViewById(R.id.btnSpinnerBranch);
			
			// Bank and branch rows come from the same reason-list query with different type
			// arguments; loadBankData closes both cursors.
			Cursor bankCursor = DbCommon.getReasonList(this, 28); // get bank list from database
			Cursor branchCursor = DbCommon.getReasonList(this, 29); // get branch list from database
			loadBankData(bankCursor, branchCursor); // fill spinner 
			totalBalanceAmount = balAmount; // set the invoice to local variable field			
			// When receipt entry mode is 1, the amount field is pre-filled with the full balance,
			// with separators removed so it parses later.
			if(AppConfig.receiptEntryMode == 1){
                amountEdit.setText(AppUtils.formatDecimal(balAmount).replace(",",""));
			}			
			balAmountField.setText(AppUtils.formatDecimal(totalBalanceAmount)); // set total due amount to field											
			// The balance is rounded to the configured decimal places so an amount typed to that
			// precision compares as equal in addCheque.
			remainingBalance = AppUtils.roundDecimal(totalBalanceAmount, AppStartup.getDecimalPlaces()); // rounding the amount								
		}catch(Exception ex){
			FileLogger.logException("initialize", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
	}
	
	/**
	 * Updates the record if data is modifed for already available record 
	 */
	public final void updateCheque() {
		// Overwrites every field of the entry at editIndex with the current form values. If
		// loadCheque found no match, editIndex is -1, the first get throws, and updateFailed stays
		// true.
		updateFailed = false;
		try	{
			// update all the fiields
			CollectionsV2.paymentEntries.get(editIndex).setReference(chequeNoEdit.getText().toString());
			CollectionsV2.paymentEntries.get(editIndex).setName(chequeDate);
			if(bankSpinnerButton.getVisibility() == View.VISIBLE)
			CollectionsV2.paymentEntries.get(editIndex).setDescription(bankSpinner.getSelectedItem().toString());
			else
				CollectionsV2.paymentEntries.get(editIndex).setDescription(bankEdit.getText().toString());
			if(branchSpinnerButton.getVisibility() == View.VISIBLE)
			CollectionsV2.paymentEntries.get(editIndex).setNote(branchSpinner.getSelectedItem().toString());
			else
				CollectionsV2.paymentEntries.get(editIndex).setNote(branchEdit.getText().toString());
			CollectionsV2.paymentEntries.get(editIndex).setPaidAmount(Double.valueOf(amountEdit.getText().toString().replace(",","")));
			CollectionsV2.paymentEntries.get(editIndex).setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString()));
			// A cheque dated more than maxPostDays past today is marked 'P'; any other date is
			// marked 'C'.
			if(AppUtils.getDateDifference(this.chequeDate, this.today) > this.maxPostDays)
				CollectionsV2.paymentEntries.get(editIndex).setStatus('P');
			else
				CollectionsV2.paymentEntries.get(editIndex).setStatus('C');
		}catch(Exception ex){
			updateFailed = true;
			FileLogger.logException("setEditCustomerData", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
	}
	
	/**
	 * Adds a new record to ArrayList
	 */
	public final void insertCheque() {
		try	{
			// PaymentEntry is an inner class of CollectionsV2, so a CollectionsV2 instance is
			// created only to build the entry.
			CollectionsV2 collectionobject = new CollectionsV2(); // create new object
			CollectionsV2.PaymentEntry chequeObjedt = collectionobject.new PaymentEntry();
			chequeObjedt.setPaymentType(2); // cheque
			// fill the data entered by user to the object
			chequeObjedt.setReference(chequeNoEdit.getText().toString()); // set cheque no
			chequeObjedt.setName(chequeDate); // set cheque date	
			if(bankSpinnerButton.getVisibility() == View.VISIBLE)
			chequeObjedt.setDescription(bankSpinner.getSelectedItem().toString()); // set bank
			else 
				chequeObjedt.setDescription(bankEdit.getText().toString());
			if(branchSpinnerButton.getVisibility() == View.VISIBLE)
			chequeObjedt.setNote(branchSpinner.getSelectedItem().toString()); // set branch
			else
				chequeObjedt.setNote(branchEdit.getText().toString());
			// Uses the same 'P'/'C' status rule as updateCheque.
			if(AppUtils.getDateDifference(this.chequeDate, this.today) > this.maxPostDays)
				chequeObjedt.setStatus('P');
			else chequeObjedt.setStatus('C');
			chequeObjedt.setSequence(0);
			chequeObjedt.setPaidAmount(Double.valueOf(amountEdit.getText().toString().replace(",",""))); // set amount
			chequeObjedt.setMethod(AppUtils.removeDelimiters(remarksEdit.getText().toString())); // set remarks
			// Appended to the shared list, where chequeExists will find it on later saves.
			CollectionsV2.paymentEntries.add(chequeObjedt);
		}catch(Exception ex){
			FileLogger.logException("setNewRTCCDData", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
		
	}
	/**
	 * validates the entry 
	 * @return true if all the user entries are according to validation rules 
	 */
	public final boolean validateData() {
		// Checks, in order, that the amount is present and positive, the cheque number and date
		// are filled in, a bank is chosen or typed, the date is within the allowed range, and the
		// number has the required length. The first failure shows a toast and returns false; an
		// unexpected exception is logged and returns true, since validInput is already true by
		// then.
		boolean validInput = false;			
		try	{
			validInput = true;
			if(amountEdit.getText().toString().equals("")  && !amountEdit.getText().toString().equals("0")){
				Toast.makeText(this, getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT).show();
				validInput = false; return false;
			}
			
			double receiptAmount = 0;
			try	{
				// Text that does not parse counts as 0, so it is rejected by the next check rather
				// than throwing.
				receiptAmount = Double.valueOf(amountEdit.getText().toString().replace(",",""));				
			}catch(Exception e){
				receiptAmount = 0;
			}
			
			if(receiptAmount <= 0){
				Toast.makeText(this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
				validInput = false; return false;
			}
			
			if(chequeNoEdit.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.Msg_ChqNoNotEmpty), Toast.LENGTH_SHORT).show(); 
				validInput = false; return false;
			}
			if(dateButton.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.Msg_ChqDateNotEmpty), Toast.LENGTH_SHORT).show();
				validInput = false; return false;
			}
		
		
			// check for the condition bank name shouldnt be empty
			if(bankSpinner.getSelectedItem() == null){
				if(bankEdit.getText().toString().equals("")){
					Toast.makeText(this, getString(R.string.Msg_BankNotEmpty), Toast.LENGTH_SHORT).show();
					validInput = false; return false;
				}
			}
			
			// A negative difference is the back-dated branch. A positive
			// LocationConfig.getSubTotalMode value is the limit for the reverse difference; zero
			// or less rejects any such date.
			if (AppUtils
					.getDateDifference(this.chequeDate, this.today) < 0){
				if(LocationConfig.getSubTotalMode() > 0){
					if(AppUtils
							.getDateDifference(this.today, this.chequeDate) > LocationConfig.getSubTotalMode()){
						Toast.makeText(this, getString(R.string.Msg_NotAllowPreviousDate),
								Toast.LENGTH_SHORT).show();
						validInput = false;
						return false;
					}
				}else{
					Toast.makeText(this, getString(R.string.Msg_NotAllowPreviousDate),
							Toast.LENGTH_SHORT).show();
					validInput = false;
					return false;
				}
			}
			
			// When the server tag is not empty, the trimmed cheque number must have exactly the
			// same length as the tag; when it is empty, onCreate limits the number to 13
			// characters instead.
			if(LocationConfig.getServerTag().length() != 0 && chequeNoEdit.getText().toString().trim().length() != LocationConfig.getServerTag().length()) {
				Toast.makeText(this, getString(R.string.Msg_ChequeNoFormatNotMatch), Toast.LENGTH_SHORT).show();
				validInput = false;
				return false;
			}
		}catch(Exception ex){			
			FileLogger.logException("validateData", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
		return validInput;
	}
	
	/**
	 * checks whether the edit data or new data is entered and sets the corresponding data to ArrayList
	 */
	public final void validateAndSave(String bankName) {
		// Checks that the cheque may be stored and then inserts or updates it. On success the
		// activity returns RESULT_OK and closes; otherwise a toast explains why it was refused.
		boolean saveCheque = false;
		String messageString = "";
		
		// A cheque dated more than maxPostDays ahead is refused when any of these holds: sales
		// mode 0 together with configVersionCode 0, parameter 101 equal to 0, or location decimal
		// places equal to 0.
		if ((AppUtils.getDateDifference(this.chequeDate, this.today) > this.maxPostDays) && ((CustomerData.getSalesMode() == 0 && AppConfig.configVersionCode == 0) || CustomerData.getParameter101Value() == 0 || LocationConfig.getDecimalPlaces() == 0)) {
			messageString = getString(R.string.Msg_CurrentDateChq);
		} else {
			PaymentCollector paymentCollector = new PaymentCollector(ChequeCollectionInvoice.this);
			switch (editState) {			
			case 0: // add mode
				// A new cheque must be unique both in PaymentCollector's stored records and in the
				// in-memory list for this number and bank.
				if (!paymentCollector.checkNumberExists(chequeNoEdit.getText().toString(), bankName)) {
					if (!chequeExists(chequeNoEdit.getText().toString(),
							bankName)) {
						saveCheque = true;
					}
				}
				if (saveCheque)	{
					insertCheque();					
				} else {
					messageString = getString(R.string.Msg_ChequeNoExists);
				}
				break;
			case 1: // edit mode
				// Keeping the original number passes both checks, even if the bank changed. A
				// changed number must be unique in both the in-memory list and the stored records.
				if (String.valueOf(originalChequeNo).equals(chequeNoEdit.getText().toString())
						|| (!chequeExists(chequeNoEdit.getText().toString(),
								bankName))) {
					if (String.valueOf(originalChequeNo).equals(chequeNoEdit.getText().toString())
							|| (!paymentCollector.checkNumberExists(chequeNoEdit.getText().toString(), bankName))) {
						saveCheque = true;
					}
				}
				if (saveCheque) {					
					updateCheque();
					// updateCheque swallows its exceptions, so its result is read from
					// updateFailed to avoid finishing after a failed update.
					saveCheque = !updateFailed;
				} else {
					messageString = getString(R.string.Msg_ChequeNoExists);
				}
				break;
			default:
				return;
			}
		}
			
		if (saveCheque) {
			Intent result = new Intent();			
			setResult(RESULT_OK, result);
			finish();
		} else if (messageString.length() > 0) {
			Toast.makeText(this, messageString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Formats the picked date twice: as dd/MM/yyyy on the button that opened the picker, and as
	 * yyyy-MM-dd in chequeDate.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {

			String monthString = "";
			String dayString = "";
			// DatePicker months are zero-based, so month index 2 becomes "03" and index 11 becomes
			// "12". Day 5 becomes "05".
			if (month < 9) {
				monthString = "0" + String.valueOf(month + 1) + "";
			} else {
				monthString = String.valueOf(month + 1);
			}
			if (day <= 9) {
				dayString = "0" + day + "";
			} else {
				dayString = String.valueOf(day);
			}
			Calendar cal = Calendar.getInstance();
			int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
			int addWeekDays = weekOfYear + 6;
			Button goButton = findViewById(dateButtonId);
			goButton.setText(dayString + "/" + monthString + "/" + year);
			chequeDate = year + "-" + monthString + "-" + dayString;
		}
	};

	/**
	 * Linear search by exact name; returns the index, which is also the spinner position, or -1
	 * when the name is not in bankList.
	 */
	public final int getBankPosition(String bankName) {
		int position = -1;
		try {
			// The first match wins if two banks share a name.
			for (int i = 0; i < bankList.size(); i++) {
				if (bankList.get(i).getName().equals(bankName)) {
					position = i;
					break;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getBankNamePosition", ex, ChequeCollectionInvoice.class.getSimpleName());
		}
		return position;
	}

	/**
	 * Same exact-name search as getBankPosition, over branchList.
	 */
	public final int getBranchPosition(String branchName) {
		int position = -1;
		try {
			for (int i = 0; i < branchList.size(); i++) {
				if (branchList.get(i).getName().equals(branchName)) {
					position = i;
					break;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getBranchNamePosition", ex,	ChequeCollectionInvoice.class.getSimpleName());
		}
		return position;
	}

	/**
	 * Records which button opened the picker before showing it, so dateSetListener knows which
	 * button to label.
	 */
	public void getDateDialog(View view) {
		this.dateButtonId = view.getId();
		// With the Activity's managed dialogs, onCreateDialog runs only the first time for a given
		// id, and that dialog is reused afterwards.
		showDialog(view.getId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheque_collection);
		setupToolbars(true, true, true, false, false, new int[] {R.id.item_done}, new int[] {}, getString(R.string.TitleText_ChequeCollection));
		try {
			
			// Set first so that any exit that does not save, such as a swipe right or back,
			// reports RESULT_CANCELED.
			setResult(RESULT_CANCELED,	new Intent());
			
			// initialize runs before editState is read, so loadCheque can add the edited amount to
			// a balance that is already set.
			initialize();// initialize all the variables
			Intent getState = getIntent();
			editState = getState.getIntExtra("ChequeEditState", 0); // retrive the state
			if (editState == 1) { // edit mode
				this.originalChequeNo = getState.getLongExtra("ChequeNumber", 0);
				loadCheque(originalChequeNo); // load corresponding cheque based on cheque number
			}
			// The 13-character limit only applies when no server tag fixes the cheque number
			// length.
			if(LocationConfig.getServerTag().length() == 0) {
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(13);
				chequeNoEdit.setFilters(filterArray);
			}
		}catch(Exception e){
			FileLogger.logException("onCreate", e, ChequeCollectionInvoice.class.getSimpleName());
		}
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(int id) {
		// Each picker starts at the current date.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, dateSetListener, year, month, day);
	}

	/**
	 * Tapping the visible button opens the underlying spinner's drop-down.
	 */
	public void spinnerBankClick(View view) {
		bankSpinner.performClick();
	}

	public void spinnerBranchClick(View view) {
		branchSpinner.performClick();
	}
}
