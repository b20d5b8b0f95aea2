/*
 * Adds or edits one customer record, in the mode given by the CustomerStatus extra: 0 inserts, 1
 * and 2 update. initialize binds the form, fills the lookup lists from the database and, when
 * editing, copies the matching entry of the shared CustomerSelectionBase.customerList into the
 * fields. Picker dialogs put a caption into a button, and saving maps each caption back to its
 * code by searching those lists before writing through CustomerEditor and refreshing the shared
 * list. GPS capture runs a one-second timer task that posts to gpsHandler on the main thread,
 * which stores the fix and then saves.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulca.R;

import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerEditor;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.GeocodeTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every picker, save and GPS method reads the views, lists and editor that initialize sets up from
 * onCreate, so none of them can run before it.
 */
public class CustomerAddEdit extends XnappBaseActivity {

	/**
	 * Form inputs bound in initialize; validateInput may strip characters from them, and
	 * saveCustomer, updateCustomerInList and saveNewCustomerData read their text after that.
	 */
	public EditText nameText, address1Text, ownerIdText, address2Text, cityText, stateText, zipText, contactText, phoneText, faxText, emailText, dobText, address4Text;
	/**
	 * Picker buttons whose text is the chosen caption, not a code; saving finds the code by
	 * comparing this text with the rows of the matching list, so a caption with no row calls no
	 * setter for that field.
	 */
	public Button districtButton, subTypeButton, olTypeButton, category1Button , category2Button, category3Button, category5Button, conditionalDiscountButton, areaTypeButton;
	public TextView titleText;
	/**
	 * In modes 1 and 2 this is the entry at customerPosition in the shared list; it stays null in
	 * mode 0, where it is not read.
	 */
	public CustomerDetails currentCustomer;
	/**
	 * mode is 0, 1 or 2 as read in onCreate. customerPosition stays -1 until loadCustomerPosition
	 * finds the id. year, month and day seed the date picker; month is zero-based as in Calendar,
	 * so July is 6.
	 */
	public int mode, customerPosition, year, month, day;
	public CustomerEditor editor = null;
	/**
	 * Id of the chosen district, saved as address 3; empty until DistrictSelection returns or a
	 * customer is loaded.
	 */
	public String districtId = "";
	/**
	 * Written by GpsPollTask on the timer thread and read by gpsHandler on the main thread; 0.0 in
	 * either means no fix yet.
	 */
	public double latitude, longitude;
	/**
	 * Lookup rows. subTypeList and olTypeList hold {caption, parent code, hierarchy code}; the
	 * category, conditional discount and area type lists hold {code, description}.
	 */
	public ArrayList<String[]> subTypeList, category1List, category2List, category3List, category5List, conditionalDiscountList, areaTypeList;
	public ArrayList<String[]> olTypeList;
	/**
	 * The geocodes stay the string "0" until a fix or a loaded customer sets them; X takes
	 * longitude and Y latitude. olTypeCode filters the sub type query, and dobIso is the date of
	 * birth as the picker builds it (year-month-day, e.g. 1990-07-05) or as loaded from the
	 * customer.
	 */
	public String geoCodeX = "0", geoCodeY = "0", olTypeCode="", dobIso;
	/**
	 * GeocodeTask, poll timer and progress dialog for one capture; startGpsCapture replaces them,
	 * and the handler and the dialog's cancel listener stop them.
	 */
	public GeocodeTask geocodeTask;
	public Timer gpsTimer;
	public ProgressDialog gpsProgressDialog;
	/**
	 * False until an outlet type is chosen, so btnSpinnerClick ignores taps; loading a customer
	 * does not set it.
	 */
	public boolean subTypeEnabled = false;
	/**
	 * Set to true right after a mode 0 insert and never cleared, so btnDone and gpsHandler cannot
	 * insert the same customer twice.
	 */
	public boolean customerSaved = false;

	/**
	 * A second instance is rejected: when checkActivityLoaded reports true the activity finishes
	 * before any layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if (AppUtils.checkActivityLoaded(this)){
			finish();
			return;
		}
		setContentView(R.layout.customer_add_edit);

		try{
			// Toolbar item 109 and R.id.item_next are dispatched in handleCustomMenuItem to GPS
			// capture and Done.
			setupToolbars(true, false, true, false, false, new int[]{109, R.id.item_next}, null, getString(R.string.TitleText_AddNewCustomer));

			// mode must be read before initialize, which loads the customer according to it; a
			// missing extra gives 0, the add mode.
			mode = getIntent().getIntExtra("CustomerStatus", 0);
			customerPosition = -1;
			Intent intent = new Intent();
			// Canceled is the default result, so leaving by back, swipe or an error reports no
			// change; only the save paths replace it with RESULT_OK.
			setResult(RESULT_CANCELED, intent);
			initialize();
		}
		catch (Exception ex){
			FileLogger.logException("onCreate",ex,CustomerAddEdit.class.getSimpleName());
		}
	}


	/**
	 * Shows the status bar for AppConstants.statusBarToggleDelay milliseconds, then restores full
	 * screen.
	 */
	public void onToggleStatusbar(View v) {
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final Timer wtimer = new Timer();
			// Timer callbacks run on a background thread, so the window flags are restored through
			// runOnUiThread; the timer cancels itself after its single run to free its thread.
			wtimer.schedule(new TimerTask() {
								@Override
								public void run() {
									wtimer.cancel();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
											getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
										}
									});
								}
							}, AppConstants.statusBarToggleDelay
			);
		}
		catch (Exception ex){
			FileLogger.logException("onToggleStatusbar", ex, CustomerAddEdit.class.getSimpleName());
		}
	}


	/**
	 * Reapplies the configured app language each time the screen comes back to the front.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.setLanguage(this);
	}

	/**
	 * Cancels the poll timer so GpsPollTask stops posting to gpsHandler once the screen is gone;
	 * gpsTimer is null if no capture was started.
	 */
	@Override
	public void onDestroy(){
		if (gpsTimer != null) {
			gpsTimer.cancel();
		}
		AppUtils.clearDestroyedActivity(CustomerAddEdit.this, "CustomerAddEdit - onDestroy");
		super.onDestroy();
	}

	/**
	 * Only the first back-key event asks for confirmation and is consumed; auto-repeated back
	 * events and every other key return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitConfirmation();
			return true;
		}
		return false;
	}

	/**
	 * Returns false for items it does not own so the base class can handle them; an exception is
	 * logged and the item is still reported as handled.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item){

		boolean retval = true;

		try
		{
			switch (item.getItemId())
			{
				case 109:
					btnGPSCapture(null);
					break;

				case R.id.item_next:
					btnDone(null);
					break;

				default:
					retval = false;
			}
		}
		catch (Exception ex){
			FileLogger.logException("onOptionsItemSelected2", ex, CustomerAddEdit.class.getSimpleName());
		}
		return retval;
	}


	/**
	 * Request 1 is the district picker. The returned position indexes whichever static list
	 * DistrictSelection showed, filtered or full, so the same flag must choose the list here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == RESULT_OK) && (requestCode ==  1)){
			//from district selection

			ArrayList<HashMap<String, String>> selectedList = DistrictSelection.fromFilteredList ? DistrictSelection.filteredDistricts : DistrictSelection.districtList;

			// Position 0 is used if the extra is missing.
			int position = data.getIntExtra("DistrictName", 0);

			HashMap<String, String> selectedDistrict = selectedList.get(position);

			// Only the id is kept for saving; the description is shown on the button.
			districtId = selectedDistrict.get("Id");
			districtButton.setText(selectedDistrict.get("Desc"));
		}

		// Request 2 is the ship-to address list opened after a save; whatever its result, the
		// customer is already stored, so this screen reports OK and closes.
		if (requestCode ==  2){
			setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Shared by the Done button, the toolbar item and a left swipe. Nothing happens unless
	 * validateInput passes, which also strips invalid characters from the text fields.
	 */
	public void btnDone(View view){

		try
		{
			if (validateInput()){

				// When card flag is 1 and no non-zero geocode has been captured or loaded, GPS
				// capture is started instead of saving. gpsHandler then saves once a fix arrives.
				if (LocationConfig.getCardFlag()==1){
					if (AppUtils.parseDoubleSafe(geoCodeX) == 0.0 || AppUtils.parseDoubleSafe(geoCodeY) == 0.0) {
						this.btnGPSCapture(null);
					} else if (validateInput() && !customerSaved) {
						saveCustomer();
					}
				} else {
					// Without the card flag the save runs at once; customerSaved blocks a second
					// insert if Done is pressed again.
					if (!customerSaved) {
						saveCustomer();
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Copies the form into the editor, writes it in the way the mode requires, updates the shared
	 * customer list, then closes or opens the ship-to list. Callers run validateInput first, so
	 * the text read here is already stripped.
	 */
	public void saveCustomer(){
		try {
			editor.setCustomerName(nameText.getText().toString());
			editor.setAddress1(address1Text.getText().toString());
			editor.setAddress2(address2Text.getText().toString());
			editor.setCity(cityText.getText().toString());
			editor.setState(stateText.getText().toString());
			editor.setZip(zipText.getText().toString());
			editor.setEmail(emailText.getText().toString());
			editor.setContactPerson(contactText.getText().toString());
			editor.setPhone(phoneText.getText().toString());
			editor.setFax(faxText.getText().toString());
			editor.setGeoCodeX(geoCodeX);
			editor.setGeoCodeY(geoCodeY);
			// Address 3 carries the district id, not free text.
			editor.setAddress3(districtId);
			editor.setIdNumber(ownerIdText.getText().toString());
			editor.setAddress4(address4Text.getText().toString());
			// Sub types are matched by caption (element 0) and stored by hierarchy code (element
			// 2); the first matching caption wins and no match calls no setter.
			for (int i = 0 ; i < subTypeList.size() ; i++) {
				if (subTypeButton.getText().toString().equals(subTypeList.get(i)[0])) {
					editor.setHierarchyCode(subTypeList.get(i)[2]);
					break;
				}
			}
			editor.setDateOfBirth(dobIso);

			// Category rows match on description (element 1) and save the code (element 0): with a
			// row {"3", "Retail"} and button text Retail, category code 1 becomes 3.
			for (int i = 0 ; i < category1List.size() ; i++){
				if (category1List.get(i)[1].equals(category1Button.getText().toString())){
					editor.setCategoryCode1(category1List.get(i)[0]);
					break;
				}
			}

			for (int i = 0 ; i < category2List.size() ; i++){
				if (category2List.get(i)[1].equals(category2Button.getText().toString())){
					editor.setCategoryCode2(category2List.get(i)[0]);
					break;
				}
			}

			for (int i = 0 ; i < category3List.size() ; i++){
				if (category3List.get(i)[1].equals(category3Button.getText().toString())){
					editor.setCategoryCode3(category3List.get(i)[0]);
					break;
				}
			}

			if (category5List != null) {
				for (int i = 0; i < category5List.size(); i++) {
					if (category5List.get(i)[1].equals(category5Button.getText().toString())) {
						editor.setCategoryCode5(category5List.get(i)[0]);
						break;
					}
				}
			}

			// Stores code 1 for Yes or 0 for No, from the fixed rows built in
			// loadConditionalDiscountOptions.
			if (conditionalDiscountList != null) {
				for (int i = 0; i < conditionalDiscountList.size(); i++) {
					if (conditionalDiscountList.get(i)[1].equals(conditionalDiscountButton.getText().toString())) {
						editor.setApplyConditionalDiscount(conditionalDiscountList.get(i)[0]);
						break;
					}
				}
			}

			if (areaTypeList != null) {
				for (int i = 0; i < areaTypeList.size(); i++) {
					if (areaTypeList.get(i)[1].equals(areaTypeButton.getText().toString())) {
						editor.setAreaType(areaTypeList.get(i)[0]);
						break;
					}
				}
			}

			// -1 remains only if the mode is not 0, 1 or 2, in which case nothing is written but
			// the steps after the switch still run.
			int nCustomerId = -1;
			Cursor addedCustomerData;
			switch (mode)
			{
				case 0:
					// A new record is written with id 0, type code 1 and status 1; saveNewCustomer
					// returns the id that is then used to read the stored row back.
					editor.setCustomerId(0);
					editor.setTypeCode((byte) 1);
					editor.setCustomerStatus((byte) 1);
					nCustomerId = editor.saveNewCustomer(true);
					// The flag is set straight after the insert, before anything else can fail, so
					// a retry cannot insert again.
					customerSaved = true;
					addedCustomerData = editor.getNewCustomerData(nCustomerId);
					Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_SHORT).show();
					// saveNewCustomerData catches its own exceptions, so an error there does not
					// skip closing the cursor.
					saveNewCustomerData(addedCustomerData);
					addedCustomerData.close();
					break;
				case 1:
					// Mode 1 sets only the id before updateNewCustomer; mode 2 also sets type code
					// 2 and keeps the customer's stored status before updateExistingCustomer. Both
					// then rewrite the shared list entry from the form.
					nCustomerId = currentCustomer.getCustomerId();
					editor.setCustomerId(nCustomerId);
					editor.updateNewCustomer();
					Toast.makeText(this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
					updateCustomerInList();
					break;
				case 2:
					nCustomerId = currentCustomer.getCustomerId();
					editor.setCustomerId(nCustomerId);
					editor.setTypeCode((byte) 2);
					editor.setCustomerStatus((byte)currentCustomer.getCustomerStatus());
					editor.updateExistingCustomer();
					Toast.makeText(this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
					updateCustomerInList();
					break;
			}

			// With loyalty flag 2 set to 1, the ship-to address list follows the save: offered by
			// a question for a new customer, opened at once for an edit. Its result returns as
			// request 2, which finishes this screen.
			if (LocationConfig.getLoyaltyFlag2() == 1){
				if (mode == 0){
					//new customer
					final int customerId = nCustomerId;

					new AlertDialog.Builder(CustomerAddEdit.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.TitleText_AppName))
							.setMessage(getString(R.string.Msg_Add_Shipping_Address))
							.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// The Yes button is disabled on the first tap so a second tap
									// cannot open the list twice.
									FileLogger.writeTaggedLog("Add shipping address - Yes clicked", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

									startShipToAddressList(customerId);
								}
							})
							.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
								// No ends the flow with RESULT_OK, since the customer is already
								// saved.
								@Override
								public void onSafeDialogClick(DialogInterface dialog, int which) {
									FileLogger.writeTaggedLog("Add shipping address - No clicked", getClass().getSimpleName(), 3, "NAV");
									((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

									setResult(RESULT_OK);
									CustomerAddEdit.this.finish();
								}
							})
					.show();

				} else {
					startShipToAddressList(nCustomerId);
				}
			} else {
				// Without the loyalty flag the screen closes with OK straight after the save.
				setResult(RESULT_OK);
				CustomerAddEdit.this.finish();
			}
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Passes the customer id and the outlet type and sub type captions as shown on the buttons,
	 * not their codes; request code 2 is handled in onActivityResult.
	 */
	public final void startShipToAddressList(int customerId){
		Intent intent = new Intent(this, ShipToAddressList.class);
		intent.putExtra("CustomerId", customerId);
		intent.putExtra("OLTYPE", olTypeButton.getText().toString());
		intent.putExtra("SUBTYPE", subTypeButton.getText().toString());
		startActivityForResult(intent, 2);
	}

	/**
	 * Copies the edited form into the shared list entry so the list shows the change without a
	 * reload. If loadCustomerPosition found no match, customerPosition is -1, the first get throws
	 * and the exception is logged with the entry untouched.
	 */
	public final void updateCustomerInList() {

		try {
			CustomerSelectionBase.customerList.get(customerPosition).setCustomerName(nameText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setAddress1(address1Text.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setAddress2(address2Text.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setCity(cityText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setState(stateText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setZip(zipText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setEmail(emailText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setContactPerson(contactText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setPhone(phoneText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setFax(faxText.getText().toString());
			CustomerSelectionBase.customerList.get(customerPosition).setGeoCodeX(geoCodeX);
			CustomerSelectionBase.customerList.get(customerPosition).setGeoCodeY(geoCodeY);
			CustomerSelectionBase.customerList.get(customerPosition).setDistrictId(districtId);
			// The entry holds the district name as well as the id, so the description is looked up
			// from districtId.
			CustomerSelectionBase.customerList.get(customerPosition).setDistrictName(CustomerOperations.getDistrictDescription(districtId));
			CustomerSelectionBase.customerList.get(customerPosition).setOwnerId(ownerIdText.getText().toString());

			// The outlet type code written here is element 2 of the matching row, the hierarchy
			// code.
			for (int i = 0 ; i < olTypeList.size() ; i++) {
				if (olTypeButton.getText().toString().equals(olTypeList.get(i)[0])) {
					CustomerSelectionBase.customerList.get(customerPosition).setOlTypeCode(olTypeList.get(i)[2]);
					break;
				}
			}

			for (int i = 0 ; i < subTypeList.size() ; i++) {
				if (subTypeButton.getText().toString().equals(subTypeList.get(i)[0])) {
					CustomerSelectionBase.customerList.get(customerPosition).setOutletSubType(subTypeList.get(i)[2]);
					break;
				}
			}

			// The date of birth is kept as dobIso, as the list reads it from the database.
			CustomerSelectionBase.customerList.get(customerPosition).setDateOfBirth(dobIso);
			CustomerSelectionBase.customerList.get(customerPosition).setAddress4(address4Text.getText().toString());
			// currentCustomer now points at the updated entry.
			currentCustomer = CustomerSelectionBase.customerList.get(customerPosition);

			for (int i = 0 ; i < category1List.size() ; i++){
				if (category1List.get(i)[1].equals(category1Button.getText().toString())){
					CustomerSelectionBase.customerList.get(customerPosition).setCategory1Code(category1List.get(i)[0]);
					break;
				}
			}

			for (int i = 0 ; i < category2List.size() ; i++){
				if (category2List.get(i)[1].equals(category2Button.getText().toString())){
					CustomerSelectionBase.customerList.get(customerPosition).setCategory2Code(category2List.get(i)[0]);
					break;
				}
			}

			for (int i = 0 ; i < category3List.size() ; i++){
				if (category3List.get(i)[1].equals(category3Button.getText().toString())){
					CustomerSelectionBase.customerList.get(customerPosition).setCategory3Code(category3List.get(i)[0]);
					break;
				}
			}

			if (category5List != null) {
				for (int i = 0; i < category5List.size(); i++) {
					if (category5List.get(i)[1].equals(category5Button.getText().toString())) {
						CustomerSelectionBase.customerList.get(customerPosition).setCategory5Code(category5List.get(i)[0]);
						break;
					}
				}
			}

			if (conditionalDiscountList != null) {
				for (int i = 0; i < conditionalDiscountList.size(); i++) {
					if (conditionalDiscountList.get(i)[1].equals(conditionalDiscountButton.getText().toString())) {
						CustomerSelectionBase.customerList.get(customerPosition).setApplyConditionalDiscount(conditionalDiscountList.get(i)[0]);
						break;
					}
				}
			}

			if (areaTypeList != null) {
				for (int i = 0; i < areaTypeList.size(); i++) {
					if (areaTypeList.get(i)[1].equals(areaTypeButton.getText().toString())) {
						CustomerSelectionBase.customerList.get(customerPosition).setAreaType(areaTypeList.get(i)[0]);
						break;
					}
				}
			}
        }
        catch (Exception ex){
        	FileLogger.logException("setEditCustomerData",ex,CustomerAddEdit.class.getSimpleName());
        }

	}

	/**
	 * Builds a list entry for a customer just inserted and appends it to the end of the shared
	 * list. Form values are set first; the stored row then overwrites ids, codes, categories,
	 * geocodes and the other columns it holds. With a null or empty cursor the entry keeps only
	 * the form values.
	 */
	public final void saveNewCustomerData(Cursor addedCustomerData) {

		try{
			CustomerDetails customer = new CustomerDetails();

			customer.setCustomerName(nameText.getText().toString());
			customer.setAddress1(address1Text.getText().toString());
			customer.setAddress2(address2Text.getText().toString());

			customer.setDistrictId(districtId);
			customer.setDistrictName(CustomerOperations.getDistrictDescription(districtId));

			customer.setCity(cityText.getText().toString());
			customer.setState(stateText.getText().toString());
			customer.setZip(zipText.getText().toString());
			customer.setEmail(emailText.getText().toString());
			customer.setContactPerson(contactText.getText().toString());
			customer.setPhone(phoneText.getText().toString());
			customer.setFax(faxText.getText().toString());
			customer.setCustomerType(1);
			// Here the date of birth is the displayed day-month-year text, not dobIso.
			customer.setDateOfBirth(dobText.getText().toString());
			customer.setAddress4(address4Text.getText().toString());

			if (conditionalDiscountList != null) {
				for (int i = 0; i < conditionalDiscountList.size(); i++) {
					if (conditionalDiscountList.get(i)[1].equals(conditionalDiscountButton.getText().toString())) {
						customer.setApplyConditionalDiscount(conditionalDiscountList.get(i)[0]);
						break;
					}
				}
			}

			// The outlet type code here is element 1 of the matching row.
			if (olTypeList != null) {
				for (int i = 0; i < olTypeList.size(); i++) {
					if (olTypeList.get(i)[0].equals(olTypeButton.getText().toString())) {
						customer.setOlTypeCode(olTypeList.get(i)[1]);
						break;
					}
				}
			}

			if (addedCustomerData != null && addedCustomerData.moveToFirst()){

				customer.setSequenceNumber(addedCustomerData.getInt(addedCustomerData.getColumnIndex("SequenceNumber")));
				customer.setCustomerId(addedCustomerData.getInt(addedCustomerData.getColumnIndex("CustomerID")));
				customer.setCustomerCode(addedCustomerData.getString(addedCustomerData.getColumnIndex("CustomerCode")));
				// Category columns 1 and 2 are chosen by config: with an indent level of 1 and an
				// align mode of 2, CategoryCode1 and CategoryCode2 are read. These are the same
				// values loadSubTypeList uses as hierarchy levels.
				customer.setCategoryCode1(addedCustomerData.getString(addedCustomerData.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
				customer.setCategoryCode2(addedCustomerData.getString(addedCustomerData.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
				customer.setCategoryCode3(addedCustomerData.getString(addedCustomerData.getColumnIndex("CategoryCode3")));
				customer.setCategoryCode5(addedCustomerData.getString(addedCustomerData.getColumnIndex("CategoryCode5")));
				customer.setGenericCategoryCode(addedCustomerData.getString(addedCustomerData.getColumnIndex("CategoryCode")));
				customer.setCustomerNameA(addedCustomerData.getString(addedCustomerData.getColumnIndex("CustomerNameA")));
				// The stored Address3 column overwrites the district id set from the form above.
				customer.setDistrictId(addedCustomerData.getString(addedCustomerData.getColumnIndex("Address3")));
				customer.setAddress4(addedCustomerData.getString(addedCustomerData.getColumnIndex("Address4")));
				customer.setNotes(addedCustomerData.getString(addedCustomerData.getColumnIndex("Notes")));
				customer.setNoOfTills(addedCustomerData.getString(addedCustomerData.getColumnIndex("NoOfTills")));
				customer.setTotalOsBills(addedCustomerData.getDouble(addedCustomerData.getColumnIndex("TotalOSBills")));
				customer.setTotalOsValue(addedCustomerData.getDouble(addedCustomerData.getColumnIndex("TotalOSValue")));
				customer.setOrderValue(addedCustomerData.getDouble(addedCustomerData.getColumnIndex("OrderValue")));
				customer.setOldestDate(addedCustomerData.getString(addedCustomerData.getColumnIndex("OldestDate")));
				customer.setChecked(addedCustomerData.getFloat(addedCustomerData.getColumnIndex("IsChecked")));
				customer.setGeoCodeX(addedCustomerData.getString(addedCustomerData.getColumnIndex("GeoCodeX")));
				customer.setGeoCodeY(addedCustomerData.getString(addedCustomerData.getColumnIndex("GeoCodeY")));
				customer.setOwnerId(addedCustomerData.getString(addedCustomerData.getColumnIndex("OwnerId")));
				customer.setOutletSubType(addedCustomerData.getString(addedCustomerData.getColumnIndex("OutletSubType")));
				customer.setAreaType(addedCustomerData.getString(addedCustomerData.getColumnIndex("AreaType")));

			}

			CustomerSelectionBase.customerList.add(customer);
		}
		catch (Exception ex){
			FileLogger.logException("setNewCustomerData",ex,CustomerAddEdit.class.getSimpleName());
		}
	}


	/**
	 * A right swipe leaves with RESULT_CANCELED at once, without the confirmation the back key
	 * asks for.
	 */
	@Override
	public void onSwipeRight() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * A left swipe acts like Done.
	 */
	@Override
	public void onSwipeLeft() {
		btnDone(null);
	}


	/**
	 * Seeds the picker from the date text read as year-month-day: characters 0 to 3 are the year,
	 * 5 to 6 the month and 8 onward the day, so 1990-07-05 gives 1990, 6 (zero-based) and 5. Empty
	 * text keeps the current values; a parse error is logged and leaves the fields not yet parsed
	 * as they were.
	 */
	public void showDatePicker(View view){

		String dateStr = null;

		try{
			dateStr = dobText.getText().toString();

			if (!dateStr.equals("")){
				year = Integer.valueOf(dateStr.substring(0,4));
				month = Integer.valueOf(dateStr.substring(5, 7)) - 1;
				day = Integer.valueOf(dateStr.substring(8));
			}
		}
		catch (Exception ex){
			FileLogger.logException("showDatePicker",ex,CustomerAddEdit.class.getSimpleName());
		}

		// Dialog 0 is built by onCreateDialog from year, month and day.
		showDialog(0);
	}

	/**
	 * Only id 0, the date picker, is known; any other id returns null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				return new DatePickerDialog(this, dateSetListener, year,
						month, day);
		}
		return null;
	}

	/**
	 * Pads month and day to two digits: monthOfYear 6 and day 5 in 1990 show 05-07-1990 and set
	 * dobIso to 1990-07-05. The fields year, month and day are not updated here.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {

			String monthStr, dayStr;

			if ((monthOfYear + 1) < 10){
				monthStr = "0" + String.valueOf(monthOfYear+1);
			}
			else{
				monthStr = String.valueOf(monthOfYear +1);
			}

			if (dayOfMonth <= 9){
				dayStr = "0" + String.valueOf(dayOfMonth);
			}
			else{
				dayStr = String.valueOf(dayOfMonth);
			}

			String selDate = dayStr + "-" + monthStr + "-" +  String.valueOf(year);

			dobIso = String.valueOf(year) + "-" + monthStr + "-" + dayStr;
			dobText.setText(selDate);
		}
	};

	/**
	 * Yes leaves with RESULT_CANCELED; No has no listener and only closes the dialog.
	 */
	public final void showExitConfirmation()
	{
		new AlertDialog.Builder(CustomerAddEdit.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt))
				.setMessage(getString(R.string.Msg_DoUWantGoBack))
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {

						FileLogger.writeTaggedLog("go back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
						((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						setResult(RESULT_CANCELED);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.Msg_No), null)
				.show();

	}

	/**
	 * Request code 1 routes the chosen district back through onActivityResult.
	 */
	public void showDestrictList(View view) {
		Intent destrictList = new Intent(this, DistrictSelection.class);
		startActivityForResult(destrictList, 1);
	}

	/**
	 * Does nothing until subTypeEnabled is set by choosing an outlet type. The current caption is
	 * preselected; if none matches, row 0 is highlighted.
	 */
	public void btnSpinnerClick(View view) {
		if(subTypeEnabled) {
			if (subTypeList != null) {
				final CharSequence[] items = new CharSequence[subTypeList.size()];

				int nSelected = 0;

				for (int i = 0; i < subTypeList.size(); i++) {
					items[i] = subTypeList.get(i)[0];

					if (subTypeList.get(i)[0].equals(subTypeButton.getText().toString())) {
						nSelected = i;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Sub Type");
				builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						FileLogger.writeTaggedLog("sub type - ok clicked", getClass().getSimpleName(), 3, "NAV");

						((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

						subTypeButton.setText(items[which]);
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(CustomerAddEdit.this, "O/L Sub Type data not found", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Choosing an outlet type stores element 1 of its row in olTypeCode, enables the sub type
	 * picker, reloads subTypeList filtered by that code and clears the sub type text, so
	 * validateInput demands a new sub type.
	 */
	public void btnSpinnerOLClick(View view) {
        if(olTypeList!=null) {
            final CharSequence[] items = new CharSequence[olTypeList.size()];

            int nSelected = 0;

            for (int i = 0; i < olTypeList.size(); i++) {
                items[i] = olTypeList.get(i)[0];

                if (olTypeList.get(i)[0].equals(olTypeButton.getText().toString())) {
                    nSelected = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LblText_OutletType));
            builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    olTypeButton.setText(items[which]);
                    olTypeCode = olTypeList.get(which)[1];
					subTypeEnabled = true;
					loadSubTypeList(false);
					subTypeButton.setText("");
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            Toast.makeText(CustomerAddEdit.this, "O/L Type data not found", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Shows category 1 descriptions with the current one preselected, or row 0 if none matches;
	 * the title comes from LocationConfig.getLabel1.
	 */
	public void showCategory1(View view) {
		try {
			final CharSequence[] items = new CharSequence[category1List.size()];

			int nSelected = 0;

			for (int i = 0 ; i < category1List.size(); i++){
				items[i] = category1List.get(i)[1];

				if (category1List.get(i)[1].equals(category1Button.getText().toString())){
					nSelected = i;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LocationConfig.getLabel1());
			builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
				@Override
				public void onSafeDialogClick(DialogInterface dialog, int which) {
					FileLogger.writeTaggedLog("category name - Ok clicked", getClass().getSimpleName(), 3, "NAV");
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

					category1Button.setText(items[which]);

                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception ex){
			FileLogger.logException("btnCategory1", ex, CustomerAddEdit.class.getSimpleName());
		}
    }

    /**
     * Same picker flow for area types, showing descriptions; saveCustomer later maps the chosen
     * description back to its code.
     */
    public void btnAreaTypeClick(View view)
    {

        if(areaTypeList!=null)
        {
            final CharSequence[] items = new CharSequence[areaTypeList.size()];
            int nSelected = 0;
            for (int i = 0 ; i < areaTypeList.size() ; i++) {
                items[i] = areaTypeList.get(i)[1];
                if (areaTypeList.get(i)[1].equals(areaTypeButton.getText().toString())){
                    nSelected = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LblText_AreaType));
            builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    areaTypeButton.setText(items[which]);
                    dialog.cancel();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        else {
            Toast.makeText(CustomerAddEdit.this, "O/L Sub Type data not found", Toast.LENGTH_SHORT).show();

        }
    }

	/**
	 * Category 2 picker, the same flow as showCategory1 with getLabel2 as title.
	 */
	public void showCategory2(View view) {

        try
        {
	        final CharSequence[] items = new CharSequence[category2List.size()];

	        int nSelected = 0;

	        for (int i = 0 ; i < category2List.size(); i++){
		        items[i] = category2List.get(i)[1];

		        if (category2List.get(i)[1].equals(category2Button.getText().toString())){
			        nSelected = i;
		        }
	        }

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(LocationConfig.getLabel2());
	        builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
		        public void onSafeDialogClick(DialogInterface dialog, int nItem) {
			        FileLogger.writeTaggedLog("Ctaegory Name2 - Ok clicked", getClass().getSimpleName(), 3, "NAV");
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

			        category2Button.setText(items[nItem]);
			        dialog.cancel();
		        }
	        });

			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception ex){
        	FileLogger.logException("btnCategory2",ex,CustomerAddEdit.class.getSimpleName());
        }
	}


	/**
	 * Category 3 picker, the same flow as showCategory1 with getLabel3 as title.
	 */
	public void showCategory3(View view) {

		try
		{
			final CharSequence[] items = new CharSequence[category3List.size()];

			int nSelected = 0;

			for (int i = 0 ; i < category3List.size(); i++){
				items[i] = category3List.get(i)[1];

				if (category3List.get(i)[1].equals(category3Button.getText().toString())){
					nSelected = i;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LocationConfig.getLabel3());
			builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
				public void onSafeDialogClick(DialogInterface dialog, int nItem) {
					FileLogger.writeTaggedLog("Category Name3 - Ok clicked", getClass().getSimpleName(), 3, "NAV");
					((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

					category3Button.setText(items[nItem]);
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception ex){
        	FileLogger.logException("btnCategory3",ex,CustomerAddEdit.class.getSimpleName());
        }
	}

    /**
     * Returns silently if the list is null; otherwise the same flow as the other category pickers.
     */
    public void showCategory5(View view) {

        try
        {
            if (category5List == null) {
                return;
            }

            final CharSequence[] items = new CharSequence[category5List.size()];

            int nSelected = 0;

            for (int i = 0; i < category5List.size(); i++) {
                items[i] = category5List.get(i)[1];

                if (category5List.get(i)[1].equals(category5Button.getText().toString())) {
                    nSelected = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LocationConfig.getLabel5());
            builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int nItem) {
                    FileLogger.writeTaggedLog("Category Name5 - Ok clicked", getClass().getSimpleName(), 3, "NAV");

                    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                    category5Button.setText(items[nItem]);
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception ex){
            FileLogger.logException("btnCategory5",ex,CustomerAddEdit.class.getSimpleName());
        }
    }

    /**
     * Offers the two fixed rows, Yes and No; the button shows the label and saveCustomer stores 1
     * or 0.
     */
    public void showConditionalDiscount(View view) {

        try
        {
            if (conditionalDiscountList == null) {
                return;
            }

            final CharSequence[] items = new CharSequence[conditionalDiscountList.size()];

            int nSelected = 0;

            for (int i = 0; i < conditionalDiscountList.size(); i++) {
                items[i] = conditionalDiscountList.get(i)[1];

                if (conditionalDiscountList.get(i)[1].equals(conditionalDiscountButton.getText().toString())) {
                    nSelected = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setSingleChoiceItems(items, nSelected, new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int nItem) {
                    conditionalDiscountButton.setText(items[nItem]);
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception ex){
            FileLogger.logException("showYesNo",ex,CustomerAddEdit.class.getSimpleName());
        }
    }

    /**
     * Called with null from the toolbar and from btnDone; it only starts capture.
     */
    public void btnGPSCapture(View view){
		startGpsCapture();
	}

	/**
	 * Shows the given GPS message with an OK button that disables itself and closes the dialog.
	 */
	public final void showGpsErrorDialog(String strMessage) {

		try {
			new AlertDialog.Builder(CustomerAddEdit.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_GpsError))
					.setMessage(strMessage)
					.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FileLogger.writeTaggedLog("Gps error - Ok clicked", getClass().getSimpleName(), 3, "NAV");
							((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

							if (dialog != null){
								dialog.dismiss();
							}
						}
					})
					.show();

		}
		catch (Exception ex){
			FileLogger.logException("showGPSFailedMessage",ex, CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: name, outlet type,
	 * sub type, address 1, address 4, district, geocode, email, contact, phone, category 5. Only
	 * when all pass are invalid characters stripped from the text fields, so true also means the
	 * fields may have changed. Any exception returns false.
	 */
	public final boolean validateInput(){

		try{
			if (nameText.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.Msg_CustomerNameNotBeEmpty), Toast.LENGTH_SHORT).show();
				return false;
			}

			else if (olTypeButton.getText().toString().trim().equals("")) {
                Toast.makeText(this, getString(R.string.Msg_CustomerOLTypeNotBeEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }

			else if(subTypeButton.getText().toString().trim().equals("")){
				Toast.makeText(this, getString(R.string.Msg_CustomerSubTypeNotBeEmpty), Toast.LENGTH_SHORT).show();
				return false;
			}

			else if (address1Text.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.Msg_CustomerAddressNotBeEmpty), Toast.LENGTH_SHORT).show();
				return false;
			}

			else if (address4Text.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.Msg_CustomerAddress4NotBeEmpty), Toast.LENGTH_SHORT).show();
				return false;
			}
			else {
				CustomerOperations custOp = new CustomerOperations(CustomerAddEdit.this);
				// A district is required only when the district table has rows.
				if (custOp.getDistrictCount() > 0) {
					if (districtButton.getText().toString().length() == 0) {
						Toast.makeText(this, getString(R.string.Msg_ShipAddressNotBeEmpty3), Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				// With the card flag set, a geocode still at the string "0" fails.
				if (LocationConfig.getCardFlag() == 1) {
					if (geoCodeX.equals("0") || geoCodeY.equals("0")) {
						Toast.makeText(this, getString(R.string.Msg_newCustomerGeoCode), Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				// Email is optional; a non-empty value must pass isValidEmail.
				if (emailText.getText().toString()!=null && emailText.getText().toString().length() > 0)
				{
					if (!isValidEmail(emailText.getText().toString()))
					{
						Toast.makeText(this, getString(R.string.Msg_InvalidEmail), Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				if (contactText.getText().toString().trim().equals("")) {
					Toast.makeText(this, getString(R.string.Msg_ContactNameNotBeEmpty), Toast.LENGTH_SHORT).show();
					return false;
				}

				if (phoneText.getText().toString().trim().equals("")) {
					Toast.makeText(this, getString(R.string.Msg_CustomerPhoneNotBeEmpty), Toast.LENGTH_SHORT).show();
					return false;
				}

				// Category 5 is required only when it has options.
				if (category5List.size() > 0) {
					if (category5Button.getText().toString().length() == 0) {
						Toast.makeText(this, getString(R.string.Msg_InvalidClassification), Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				// Runs only after every check passed, so a rejected form keeps its text exactly as
				// typed.
				AppUtils.removeInvalidChars(nameText);
				AppUtils.removeInvalidChars(address1Text);
				AppUtils.removeInvalidChars(address2Text);
				AppUtils.removeInvalidChars(address4Text);
				AppUtils.removeInvalidChars(cityText);
				AppUtils.removeInvalidChars(stateText);
				AppUtils.removeInvalidChars(stateText);
				AppUtils.removeInvalidChars(zipText);
				AppUtils.removeInvalidChars(emailText);
				AppUtils.removeInvalidChars(contactText);
				AppUtils.removeInvalidChars(phoneText);
				AppUtils.removeInvalidChars(faxText);
				AppUtils.removeInvalidChars(dobText);

				return true;
			}
		}
		catch (Exception ex){
			FileLogger.logException("validateData", ex, CustomerAddEdit.class.getSimpleName());
		}

		return false;
	}

	/**
	 * Returns true only for a full match of the pattern below; an exception, such as from a null
	 * address, is logged and returns false.
	 */
	public boolean isValidEmail(String email)  {
		boolean isEmailIdValid = false;
		try {
			// The local part is letters, digits, underscore or hyphen, in dot-separated groups.
			// Domain labels allow letters, digits and hyphens. The last label must be two or more
			// letters.
			String emailReg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(emailReg);
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches())
			{
				isEmailIdValid = true;
			}
			return isEmailIdValid;
		}
		catch (Exception ex){
			FileLogger.logException("emailValidator",ex,CustomerAddEdit.class.getSimpleName());
			return false;
		}
	}

	/**
	 * Runs once from onCreate after the layout is set. An exception stops the rest of setup and is
	 * only logged.
	 */
	public final void initialize(){

		try
		{
			editor = new CustomerEditor(CustomerAddEdit.this);

			// Modes 0, 1 and 2 all hide this row, so capture starts from the toolbar or from
			// btnDone.
			if (mode == 0 || mode == 1 || mode ==2){
				TableRow gpsRow = (TableRow) findViewById(R.id.tableRow1);
				gpsRow.setVisibility(View.GONE);
			}

			//get current date
			Calendar calendar = Calendar.getInstance();
			// Today's date seeds the date picker until showDatePicker parses an existing value.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			nameText = (EditText) findViewById(R.id.etNameTxtData);
			ownerIdText = (EditText) findViewById(R.id.etOwnerIdTxtData);
			subTypeButton = (Button) findViewById(R.id.btnSubtypeTxtData);
			olTypeButton = (Button) findViewById(R.id.btnOLtypeTxtData);
			address1Text = (EditText) findViewById(R.id.etAddressTxtData);
			address2Text = (EditText) findViewById(R.id.etAddressTxtData2);
			districtButton = (Button) findViewById(R.id.btnAddressTxtData3);

			category1Button = (Button) findViewById(R.id.btnCategory1);
			category2Button = (Button) findViewById(R.id.btnCategory2);
			category3Button = (Button) findViewById(R.id.btnCategory3);
			category5Button = (Button) findViewById(R.id.btnCategory5);
			conditionalDiscountButton = (Button) findViewById(R.id.btnConditionalDiscount);
			areaTypeButton = (Button) findViewById(R.id.btnAreaTypeTxtData);

			cityText = (EditText) findViewById(R.id.etCityTxtData);
			stateText = (EditText) findViewById(R.id.etStateTxtData);
			zipText = (EditText) findViewById(R.id.etZipTxtData);
			emailText = (EditText) findViewById(R.id.etEmailTxtData);
			contactText = (EditText) findViewById(R.id.etContactNameTxtData);
			phoneText = (EditText) findViewById(R.id.etPhTxtData);
			faxText = (EditText) findViewById(R.id.etFaxTxtData);
			dobText = (EditText) findViewById(R.id.etDOBTxtData);
			address4Text = (EditText) findViewById(R.id.etAddress4TxtData);

			TextView category1TextView = (TextView) findViewById(R.id.textCategory1);
			TextView category2TextView = (TextView) findViewById(R.id.textCategory2);
			TextView category3TextView = (TextView) findViewById(R.id.textCategory3);
			TextView category5TextView 	= (TextView) findViewById(R.id.textCategory5);
			// Category labels come from LocationConfig, the same source as the picker titles.
			category1TextView.setText(LocationConfig.getLabel1());
			category2TextView.setText(LocationConfig.getLabel2());
			category3TextView.setText(LocationConfig.getLabel3());
			category5TextView.setText(LocationConfig.getLabel5());

			nameText.requestFocus();
			//end init

			//load data
			loadSubTypeList(true);
			// Outlet types load first; sub types then load unfiltered because olTypeCode is still
			// empty.
			loadSubTypeList(false);
			loadAreaTypes();
			editor.getHierarchyTypeSize(1);
			loadCategories();

			// Edit modes find the entry first, because loadCustomerData reads customerPosition,
			// and run after the lists load, because it maps stored codes to captions through them.
			if (mode == 1 || mode == 2){
				loadCustomerPosition();
				loadCustomerData();

				if (mode == 1){
					headerToolbar.setTitle(getString(R.string.TitleText_EditNewCustomer));
				}
				else if (mode == 2){
					headerToolbar.setTitle(getString(R.string.TitleText_EditExistingCustomer));
				}
			}
			//end load data
		}
		catch (Exception ex){
			FileLogger.logException("initialize",ex,CustomerAddEdit.class.getSimpleName());
		}
	}



	/**
	 * Rebuilds areaTypeList as {ListIDCode, Description} rows from DbCommon.getReasonList; a null
	 * or empty cursor leaves it empty.
	 */
	public final void loadAreaTypes() {
		try{
			areaTypeList = new ArrayList<>();
			Cursor cursor = DbCommon.getReasonList(this, 50);

			if (cursor != null && cursor.moveToFirst()){
				do{
					String nCode = cursor.getString(cursor.getColumnIndex("ListIDCode"));
					String strDescrip = cursor.getString(cursor.getColumnIndex("Description"));

					String[] item = {nCode, strDescrip};
					areaTypeList.add(item);

				}while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		catch (Exception ex){
			FileLogger.logException("loadAreaTypeDetails",ex, CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Reuses and clears each list so a repeated call does not duplicate rows, then runs one
	 * DbCommon.getCustomerCategoryDetails query per category number 1 to 5 and fills lists 1, 2, 3
	 * and 5.
	 */
	public final void loadCategories(){
		try{

			if (category1List == null){
				category1List = new ArrayList<>();
			}

			category1List.clear();

			if (category2List == null){
				category2List = new ArrayList<>();
			}

			category2List.clear();

			if (category3List == null){
				category3List = new ArrayList<>();
			}

			category3List.clear();

			if (category5List == null){
				category5List = new ArrayList<>();
			}

			category5List.clear();
			// The conditional discount rows are rebuilt in the same pass.
			loadConditionalDiscountOptions();

			for (int i = 1; i <= 5 ; i++) {
				Cursor cursor = DbCommon.getCustomerCategoryDetails(this, i);

				if (cursor!=null){
					if (cursor.moveToFirst()){
						do{
							String strCode = cursor.getString(cursor.getColumnIndex("CategoryNumber"));
							String strDescrip = cursor.getString(cursor.getColumnIndex("CategoryDescription"));

							String[] item = {strCode, strDescrip};

							if (i == 1){
								category1List.add(item);
							}
							else if (i == 2){
								category2List.add(item);
							}
							else if (i == 3){
								category3List.add(item);
							}
							else if (i == 5){
								category5List.add(item);
							}

						} while (cursor.moveToNext());
					}

					cursor.close();
				}
			}
		}
		catch (Exception ex){
			FileLogger.logException("loadCategoryData",ex,CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Fixed rows: code 1 shows Yes and code 0 shows No. Clearing first keeps exactly two rows
	 * however often it runs.
	 */
	public final void loadConditionalDiscountOptions()
	{
		if (conditionalDiscountList == null){
			conditionalDiscountList = new ArrayList<>();
		}

		conditionalDiscountList.clear();

		String[] yesItem = {"1", "Yes"};
		conditionalDiscountList.add(yesItem);

		String[] noItem = {"0", "No"};
		conditionalDiscountList.add(noItem);

	}

	/**
	 * Fills the form from the shared entry. Coded fields become captions through the lookup lists:
	 * sub types by element 2, outlet types by element 1, categories and the discount by element 0;
	 * a code with no matching row leaves its button unchanged. olTypeCode and subTypeEnabled are
	 * not set, so the sub type picker stays off until an outlet type is chosen.
	 */
	public final void loadCustomerData()
	{
		try
		{
			currentCustomer = CustomerSelectionBase.customerList.get(customerPosition);

			nameText.setText(currentCustomer.getCustomerName());
			address1Text.setText(currentCustomer.getAddress1());
			address2Text.setText(currentCustomer.getAddress2());
			cityText.setText(currentCustomer.getCity());
			address4Text.setText(currentCustomer.getAddress4());

			for (int i=0; i<subTypeList.size(); i++){
				String[] strAry = subTypeList.get(i);

				if (strAry[2].equals(currentCustomer.getOutletSubType())){
					subTypeButton.setText(strAry[0]);
					break;
				}
			}
			for (int i=0; i<olTypeList.size(); i++) {
				String[] strAry = olTypeList.get(i);

				if (strAry[1].equals(currentCustomer.getOlTypeCode())) {
					olTypeButton.setText(strAry[0]);
					break;
				}
			}

			CustomerOperations custOp 		= new CustomerOperations(CustomerAddEdit.this);
			String strDesc					= custOp.getDistrictDescription(currentCustomer.getDistrictId());

			districtId 						= currentCustomer.getDistrictId();

			districtButton.setText(strDesc);
			ownerIdText.setText(currentCustomer.getOwnerId());
			dobText.setText(currentCustomer.getDateOfBirth());
			// dobIso takes the stored value as is, so saving without opening the picker writes it
			// back unchanged.
			dobIso = currentCustomer.getDateOfBirth();
			stateText.setText(currentCustomer.getState());
			zipText.setText(currentCustomer.getZip());
			emailText.setText(currentCustomer.getEmail());
			contactText.setText(currentCustomer.getContactPerson());
			phoneText.setText(currentCustomer.getPhone());
			faxText.setText(currentCustomer.getFax());
			// Keeping the stored geocodes lets an edited customer pass the card-flag check without
			// a new capture, as long as they are not "0".
			geoCodeX = currentCustomer.getGeoCodeX();
			geoCodeY = currentCustomer.getGeoCodeY();

			//load category
			for (int i=0; i<category1List.size(); i++){
				String[] strAry = category1List.get(i);

				if (strAry[0].equals(currentCustomer.getCategory1Code())){
					category1Button.setText(strAry[1]);
					break;
				}
			}

			for (int i=0; i<category2List.size(); i++){
				String[] strAry = category2List.get(i);

				if (strAry[0].equals(currentCustomer.getCategory2Code())){
					category2Button.setText(strAry[1]);
					break;
				}
			}

			if (category3List != null) {
				for (int i = 0; i < category3List.size(); i++) {
					String[] strAry = category3List.get(i);

					if (strAry[0].equals(currentCustomer.getCategory3Code())) {
						category3Button.setText(strAry[1]);
						break;
					}
				}
			}

			if (category5List != null) {
				for (int i = 0; i < category5List.size(); i++) {
					String[] strAry = category5List.get(i);

					if (strAry[0].equals(currentCustomer.getCategory5Code())) {
						category5Button.setText(strAry[1]);
						break;
					}
				}
			}


			if (conditionalDiscountList != null) {
				for (int i = 0; i < conditionalDiscountList.size(); i++) {
					String[] strAry = conditionalDiscountList.get(i);

					if (strAry[0].equals(currentCustomer.getApplyConditionalDiscount())) {
						conditionalDiscountButton.setText(strAry[1]);
						break;
					}
				}
			}

		} catch (Exception ex) {
			FileLogger.logException("loadCustomerData", ex, CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Finds the first entry whose id equals the CustomerId extra (0 if missing); with no match
	 * customerPosition stays -1.
	 */
	public final void loadCustomerPosition(){
		try{
			int customerId = getIntent().getIntExtra("CustomerId", 0);

			for (int i = 0 ; i < CustomerSelectionBase.customerList.size(); i++){

				if (customerId == CustomerSelectionBase.customerList.get(i).getCustomerId()){
					customerPosition = i;
					break;
				}
			}
		}
		catch (Exception ex){
			FileLogger.logException("getCustomerPosition",ex,CustomerAddEdit.class.getSimpleName());
		}
	}


	/**
	 * Rebuilds olTypeList when isOutletType is true, at hierarchy level getIndentLevel with no
	 * parent filter; otherwise rebuilds subTypeList at level getAlignMode, filtered by olTypeCode
	 * when it is not empty. The list is replaced before the query, so a failure leaves it empty.
	 */
	public final void loadSubTypeList(boolean isOutletType){

    	try
		{
    		if(isOutletType){
				olTypeList = new ArrayList<>();
			}
			else{
				subTypeList = new ArrayList<>();
			}

			int hierarchyLevel;
			Cursor cursor;
			if (isOutletType){
				hierarchyLevel = LocationConfig.getIndentLevel();
				cursor = DbCommon.getCustomerHierarchy(this, hierarchyLevel, null ,false);
			}
			else{
				if (olTypeCode !=null && !olTypeCode.equals("")){

					hierarchyLevel = LocationConfig.getAlignMode();
					cursor = DbCommon.getCustomerHierarchy(this, hierarchyLevel, olTypeCode ,false);
				}
				else {
					hierarchyLevel = LocationConfig.getAlignMode();
					cursor = DbCommon.getCustomerHierarchy(this, hierarchyLevel, null ,false);
				}
			}

			String hierarchyName = "Hierarchy_NameA";
			String hierarchyNameX = "Hierarchy_Name";
			// The caption column is Hierarchy_Name when no language is set or it equals the
			// English label, and Hierarchy_NameA otherwise; an empty caption falls back to the
			// other column.
			if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))){
				hierarchyName = "Hierarchy_Name";
				hierarchyNameX = "Hierarchy_NameA";
			}

			if (cursor != null){

				if (cursor.moveToFirst()){
					do{
						String hierarchyCaption = cursor.getString(cursor.getColumnIndex(hierarchyName));
						if (hierarchyCaption == null || hierarchyCaption.length() == 0){
							hierarchyCaption = cursor.getString(cursor.getColumnIndex(hierarchyNameX));
						}
						String hierarchyParent = cursor.getString(cursor.getColumnIndex("Parent_Hierarchy"));
						String hierarchyCode = cursor.getString(cursor.getColumnIndex("Hierarchy_Code"));

						String[] subItem = {hierarchyCaption,hierarchyParent,hierarchyCode};
						if (isOutletType){
							olTypeList.add(subItem);
						}
						else{
							subTypeList.add(subItem);
						}
					} while (cursor.moveToNext());
				}

				cursor.close();
			}
		}
		catch (Exception ex)
		{
			FileLogger.logException("loadSubTypeList",ex,CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Needs enough battery; otherwise only a warning is shown. The progress dialog is cancelable:
	 * cancelling posts message 1, so the handler shows the timeout error, and stops the poll
	 * timer.
	 */
	public final void startGpsCapture(){

		try{
			if (AppUtils.checkBatteryThreshold()) {

				geocodeTask = new GeocodeTask(this);

				gpsProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.TitleText_AppName), getString(R.string.LblText_AcquiringGps), true, true,
						new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface arg0) {
								gpsHandler.sendEmptyMessage(1);

								gpsTimer.cancel();

								if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
									gpsProgressDialog.dismiss();
								}
							}
						});

				startGpsTimer();
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.TitleText_AppName)
						.setMessage(R.string.battery_low)
						.setNeutralButton(R.string.LblText_Ok, null)
						.show();
			}
		}
		catch (Exception ex){
			FileLogger.logException("startGpsCapturing",ex,CustomerAddEdit.class.getSimpleName());
		}
	}

	/**
	 * The first poll runs after 100 ms and then every second until the timer is cancelled.
	 */
	public final void startGpsTimer() {
		gpsTimer = new Timer();
		gpsTimer.schedule(new GpsPollTask(), 100, 1000);
	}


	/**************  GPS Handler Methods  *****************/
	public final Handler gpsHandler = new Handler() {
		// Runs on the main thread, which created the handler. Message 0 is a fix from GpsPollTask;
		// any other value, such as 1 from a cancelled progress dialog, shows the timeout error.
		// Both paths stop geocodeTask.
		public void handleMessage(Message msg) {

			try{
				if (msg.what == 0){

					//succeeded GPS
					Toast.makeText(CustomerAddEdit.this, getString(R.string.Msg_GeoCodeSuccessfull),
							Toast.LENGTH_LONG).show();

					// X stores longitude and Y latitude, as strings.
					geoCodeX = String.valueOf(longitude);
					geoCodeY = String.valueOf(latitude);

					if (gpsProgressDialog!=null && gpsProgressDialog.isShowing()){
						gpsProgressDialog.dismiss();
					}

					// The success branch can run more than once, because the poll task posts a
					// message on every tick that has a fix. The customerSaved flag keeps
					// saveCustomer to a single call. The timer is cancelled once a fix arrives.
					gpsTimer.cancel();
					if (validateInput() && !customerSaved){
						saveCustomer();
					}
				}
				else{
					showGpsErrorDialog(getString(R.string.LblText_GpsTimeOut));

					if (gpsProgressDialog!=null && gpsProgressDialog.isShowing()){
						gpsProgressDialog.dismiss();
					}
				}

				if (geocodeTask != null) {
					geocodeTask.stop();
				}
			}
			catch (Exception ex){

				// An exception shows a separate GPS error, closes the progress dialog and stops
				// the task, so the screen is not left waiting.
				showGpsErrorDialog(getString(R.string.LblText_GpsExceptionOccured));

				if (gpsProgressDialog!=null && gpsProgressDialog.isShowing()){
					gpsProgressDialog.dismiss();
				}

				if (geocodeTask != null) {
					geocodeTask.stop();
				}

				FileLogger.logException("updateHandler", ex, getClass().getSimpleName());
			}
		}
	};

	/**
	 * Runs on the Timer thread once a second: copies the latest coordinates and posts message 0
	 * when both are non-zero. A read failure is logged on its own, so the check still runs on the
	 * previous values.
	 */
	public class GpsPollTask extends TimerTask {
		@Override
		public void run() {
			try {

				latitude = geocodeTask.getLatitude();
				longitude = geocodeTask.getLongitude();
			} catch (Exception ex) {
				FileLogger.logException("TimerTask", ex, GpsPollTask.class.getSimpleName());
			}

			try {
				// 0.0 in either coordinate counts as no fix; the check repeats on the next tick.
				if (latitude != 0.0 && longitude != 0.0) {
					gpsHandler.sendEmptyMessage(0);
				}
			} catch (Exception ex) {
				FileLogger.logException("TimerTask1", ex, GpsPollTask.class.getSimpleName());
			}
		}
	}
}
