/*
 * Runs a screen for adding a new customer or editing one that was added on the device, driven by a
 * form whose fields are loaded from a layout definition. onCreate calls initializeForm, which
 * builds formFields, creates the repository and wires a click listener per field type, and then
 * loadAllData. loadAllData fills the picklists (two hierarchy levels, nine category levels,
 * streets, area types) from the database, attaches them to each field's ParsedResult tag and, in
 * edit mode, fills the fields from the stored row. Choosing a primary hierarchy entry sets
 * hierarchyCode, which filters the secondary list. Finishing runs validateData, may poll for a GPS
 * fix on a Timer thread that reports back through gpsHandler, and then saveCustomer writes the
 * record and updates the shared CustomerSelectionBase.customerList.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.FormCustomization;
import app.data.LocationConfig;
import app.data.NewCustomerRecord;
import app.data.ShipToAddress;
import app.model.CustomerDetails;
import app.model.FormField;
import app.model.ParsedResult;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DashboardLoader;
import app.util.FileLogger;
import app.util.GeocodeTask;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose fields share state between the click listeners, the GPS timer thread and the save
 * path, so the loaders in loadAllData must run before any listener reads the picklists.
 */
public class CustomerAddEditV1 extends XnappBaseActivity {
	/**
	 * Rows of {Parent_Hierarchy, Hierarchy_Code, name} for the hierarchy level given by
	 * LocationConfig.getIndentLevel(), unfiltered; served for field code 1.
	 */
	private ArrayList<String[]> subTypesPrimary;
	/**
	 * Rows of the same shape for the level given by LocationConfig.getAlignMode(), filtered by
	 * hierarchyCode when it is set; rebuilt as a new list on each loadSubTypeList(false) call and
	 * served for field code 2.
	 */
	private ArrayList<String[]> subTypesSecondary;
	/**
	 * Each categoryValuesN holds {CategoryNumber, CategoryDescription} rows for category level N;
	 * getChoiceList serves levels 1 to 9 for field codes 3 to 11.
	 */
	private ArrayList<String[]> categoryValues1;
	private ArrayList<String[]> categoryValues2;
	private ArrayList<String[]> categoryValues3;
	private ArrayList<String[]> categoryValues4;
	private ArrayList<String[]> categoryValues5;
	private ArrayList<String[]> categoryValues6;
	private ArrayList<String[]> categoryValues7;
	private ArrayList<String[]> categoryValues8;
	private ArrayList<String[]> categoryValues9;
	
	/**
	 * Street rows as maps keyed by streetKeys ("Id", "Desc"); served only for field code 12 and
	 * used by onActivityResult as the fallback when no filtered pick was made.
	 */
	private ArrayList<HashMap<String, String>> streetList;
	
	/**
	 * {ListIDCode, Description} rows read from DbCommon.getReasonList with argument 50; served for
	 * field code 22.
	 */
	private ArrayList<String[]> areaTypes;
	/**
	 * Created fresh on each startGpsCapture; polled by the timer task and stopped by gpsHandler.
	 */
	private GeocodeTask gpsHelper;

	String olType;
	String olSubType;
	/**
	 * Read from the "CustomerStatus" extra; saveCustomer treats 0 as add and 1 as edit, and 1 also
	 * switches the title and triggers loadCustomerData.
	 */
	int customerStatus;
	/**
	 * Created in initializeForm; both loadCustomerData and saveCustomer depend on it, so
	 * initializeForm must run first.
	 */
	private NewCustomerRecord customerRepository = null;
	/**
	 * Index into CustomerSelectionBase.customerList for the edited customer; onCreate sets it to
	 * -1 and only findCustomerPosition changes it.
	 */
	private int customerPosition;
	private CustomerDetails currentCustomer;
	private int customerId;
	/**
	 * Coordinates as strings; "0" means none captured. gpsHandler stores longitude in geoCodeX and
	 * latitude in geoCodeY, and validateData rejects "0" when AppConfig.maxFilterCount is 1.
	 */
	private String geoCodeX = "0";
	private String geoCodeY = "0";
	/**
	 * Shown while a GPS fix is awaited; dismissed by gpsHandler or by its own cancel listener.
	 */
	private ProgressDialog gpsProgressDialog;
	/**
	 * Replaced on every startGpsCapture; cancelled by the timer task after a fix, by gpsHandler
	 * and by the dialog's cancel listener.
	 */
	private Timer gpsTimer;
	/**
	 * Written by ScheduleTimerTask on the timer thread and read on the main thread by gpsHandler
	 * and handleDone; both stay 0 until a fix is read.
	 */
	double latitude, longitude;
	/**
	 * Code taken from the chosen primary hierarchy row (its element 0); an empty or null value
	 * makes the secondary list load without a parent filter.
	 */
	private String hierarchyCode = "";
	/**
	 * Map keys for street rows; set in loadStreetList before any street map is built.
	 */
	private String[] streetKeys;
	/**
	 * Gates subListListener; turned on by a primary choice, by an edited customer that has a
	 * parent hierarchy, or when the form has no field with code 1.
	 */
	private boolean subTypeEnabled = false;
	/**
	 * Set by initializeForm when a type 3 field with code 1 exists; if none does, the sub type
	 * chooser is enabled at once because nothing else could enable it.
	 */
	boolean hasCategory1Field = false;
	/**
	 * Set true only after an add in saveCustomer, so a second done press or a later GPS fix cannot
	 * add the same customer twice; edits leave it false.
	 */
	boolean saved = false;
	/**
	 * Built by DashboardLoader; each view's ParsedResult.getCount() is used as the index into this
	 * list, so the order must match the tags.
	 */
	ArrayList<FormField> formFields;

	private static final String XML_FILE = "ADD_EDIT_CUSTOMER";

	/**
	 * Turns a stored value into the text shown on a field's button, returning "" when nothing
	 * matches. For a type 3 field with code 1 it matches rows whose element 0 prefixes the value
	 * and returns element 2. For code 2 it matches element 1 exactly and returns element 2; for
	 * example, row {"P1","S7","Shop"} and value "S7" give "Shop". Other codes match element 0 and
	 * return element 1. For type 5 it matches the street Id and returns its Desc.
	 */
	private String findDisplayValue(FormField field, String value) {

		if (field.getFieldType() == 3) {
			// For field code 2, getChoiceList reloads the secondary list from the database on
			// every call, so this loop sees the rows for the current hierarchyCode.
			for (String[] item : getChoiceList(field)) {
				if (field.getFieldCode().equals(Integer.toString(1))) {
					if (value.startsWith(item[0])) {
						return item[2];
					}
				} else if(field.getFieldCode().equals(Integer.toString(2))){
					if(value != null && value.equals(item[1])){
						return item[2];
					}
				} else {
					if (value != null && value.equals(item[0])) {
						return item[1];
					}
				}
			}
		} else if (field.getFieldType() == 5) {
			// getStreetList returns the street list only for field code 12.
			for (HashMap<String, String> oItem : getStreetList(field)) {
				if (oItem.get(streetKeys[0]).equals(value)) {
					return oItem.get(streetKeys[1]);
				}
			}

		}
		return "";
	}

	/**
	 * Maps a field's numeric code to its picklist: 1 primary hierarchy, 2 secondary hierarchy, 3
	 * to 11 category levels 1 to 9, 22 area types. A code that is not numeric falls to 0 and so to
	 * the default branch, which builds a fresh list from the field's default value.
	 */
	ArrayList<String[]> getChoiceList(FormField oField) {
		ArrayList<String[]> oKeyList = null;
		int nFieldCode = 0;
		try {
			// A parse failure leaves nFieldCode at 0, which the switch sends to the default
			// branch.
			nFieldCode = Integer.parseInt(oField.getFieldCode());
		} catch (Exception e) {
		}

		switch (nFieldCode) {
		case 1:
			oKeyList = subTypesPrimary;
			break;

		case 2:
			// Rebuilds subTypesSecondary before returning it, because loadSubTypeList assigns a
			// new list each time and the filter may have changed.
			loadSubTypeList(false);
			oKeyList = subTypesSecondary;
			break;

		case 22:
			oKeyList = areaTypes;
			break;

		case 3:
			oKeyList = categoryValues1;
			break;

		case 4:
			oKeyList = categoryValues2;
			break;

		case 5:
			oKeyList = categoryValues3;
			break;

		case 6:
			oKeyList = categoryValues4;
			break;

		case 7:
			oKeyList = categoryValues5;
			break;

		case 8:
			oKeyList = categoryValues6;
			break;

		case 9:
			oKeyList = categoryValues7;
			break;

		case 10:
			oKeyList = categoryValues8;
			break;

		case 11:
			oKeyList = categoryValues9;
			break;

		default:
			oKeyList = new ArrayList<String[]>();
			try {
				// The default value is read as comma-separated "code:label" entries; an entry
				// without a colon uses the same text for both. For example "R:Retail,W" gives
				// {"R","Retail"} and {"W","W"}; empty entries from split are skipped by the length
				// checks.
				String custRules = oField.getDefaultValue();
				String[] categoryValue = custRules.split(",");

				for (String cat : categoryValue) {
					String[] tagVal = cat.split(":");
					if (tagVal.length == 1)
						oKeyList.add(new String[] { tagVal[0], tagVal[0] });
					else if (tagVal.length > 1)
						oKeyList.add(new String[] { tagVal[0], tagVal[1] });
				}
			} catch (Exception e) {
				FileLogger.logException("getPickupListValues", e, CustomerAddEditV1.class.getSimpleName());
			}
			break;
		}

		return oKeyList;

	}

	/**
	 * Opens the ship-to address list with request code 2; onActivityResult finishes this screen
	 * with RESULT_OK when that request returns, whatever its result code.
	 */
	protected void openShipToAddressList(final int customerID) {

		Intent i = new Intent(CustomerAddEditV1.this, ShipToAddressList.class);
		i.putExtra("CustomerId", customerID);
		i.putExtra("OLTYPE", olType);
		i.putExtra("SUBTYPE", olSubType);
		startActivityForResult(i, 2);

	}

	/**
	 * After an edit, copies the re-read row into the customer already held at customerPosition in
	 * the shared list. It relies on findCustomerPosition having run; if the position is still -1,
	 * the list lookup throws and the exception is only logged.
	 */
	private void populateExistingCustomer(Cursor oCursor) {
		try {

			currentCustomer = CustomerSelectionBase.customerList.get(customerPosition);

			if (oCursor != null) {
				if (oCursor.moveToFirst()) {

					currentCustomer.setCustomerName(oCursor.getString(oCursor.getColumnIndex("CustomerName")));
					currentCustomer.setAddress1(oCursor.getString(oCursor.getColumnIndex("Address1")));

					currentCustomer.setAddress2(oCursor.getString(oCursor.getColumnIndex("Address2")));
					
					currentCustomer.setAddress3(oCursor.getString(oCursor.getColumnIndex("Address3")));
					
					// The district description is looked up from Address3 rather than read from
					// the row.
					currentCustomer.setDistrictDescription(CustomerOperations.getDistrictDescription(currentCustomer.getAddress3()));
					
					currentCustomer.setCity(oCursor.getString(oCursor.getColumnIndex("City")));
					currentCustomer.setState(oCursor.getString(oCursor.getColumnIndex("State")));
					currentCustomer.setZip(oCursor.getString(oCursor.getColumnIndex("Zip")));
					currentCustomer.setEmail(oCursor.getString(oCursor.getColumnIndex("Email")));
					currentCustomer.setContactPerson(oCursor.getString(oCursor.getColumnIndex("ContactPerson")));
					currentCustomer.setPhone(oCursor.getString(oCursor.getColumnIndex("Phone")));
					currentCustomer.setFax(oCursor.getString(oCursor.getColumnIndex("Fax")));
					currentCustomer.setGeoCodeX(oCursor.getString(oCursor.getColumnIndex("GeoCodeX")));
					currentCustomer.setGeoCodeY(oCursor.getString(oCursor.getColumnIndex("GeoCodeY")));
					currentCustomer.setIdNumber(oCursor.getString(oCursor.getColumnIndex("IDNumber")));
					currentCustomer.setDateOfBirth(oCursor.getString(oCursor.getColumnIndex("DateofBirth")));
					currentCustomer.setHierarchyCode(oCursor.getString(oCursor.getColumnIndex("HierarchyCode")));
					// The parent hierarchy comes from this screen's hierarchyCode, not from the
					// database row.
					currentCustomer.setParentHierarchy(hierarchyCode);
					currentCustomer.setCustomerCode(oCursor.getString(oCursor.getColumnIndex("CustomerCode")));
					// Column names are built from "CategoryCode" plus the configured level
					// numbers, so the two level settings must name existing columns or
					// getColumnIndex returns -1.
					currentCustomer
							.setCategoryCodeB(oCursor.getString(oCursor.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
					currentCustomer.setCategoryCodeC(oCursor.getString(oCursor.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
					currentCustomer.setCategoryCode(oCursor.getString(oCursor.getColumnIndex("CategoryCode")));
					currentCustomer.setCategoryCode1(oCursor.getString(oCursor.getColumnIndex("CategoryCode1")));
					currentCustomer.setCategoryCode2(oCursor.getString(oCursor.getColumnIndex("CategoryCode2")));
					currentCustomer.setCategoryCode5(oCursor.getString(oCursor.getColumnIndex("CategoryCode5")));
					currentCustomer.setCategoryCode3(oCursor.getString(oCursor.getColumnIndex("CategoryCode3")));
					currentCustomer.setApplyConditionalDiscount(oCursor.getString(oCursor
							.getColumnIndex("ApplyConditionalDiscount")));

					// replace customerlist object with currentCustomer
					CustomerSelectionBase.customerList.set(customerPosition, currentCustomer);

				}
			}

		} catch (Exception e) {
			FileLogger.logException("setEditCustomerData", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Passes the rows to the search screen through the static PickupSearchList.allItems field
	 * rather than the intent, and starts it with request code 1; an empty list shows a toast and
	 * opens nothing.
	 */
	void openPickupSearch(final String sLabel, ArrayList<HashMap<String, String>> oList,
			final String fieldValueFormat) {
		if (oList.size() > 0) {
			// oList must not be null here, so it relies on getStreetList having returned a list
			// for this field.
			PickupSearchList.allItems = oList;
			Intent i = new Intent(CustomerAddEditV1.this, PickupSearchList.class);
			i.putExtra("TitleText", sLabel);
			i.putExtra("FieldValueFormat", fieldValueFormat);
			startActivityForResult(i, 1);

		} else {
			Toast.makeText(this, getString(R.string.Msg_DataNotAvailable), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reloads one hierarchy level: true reloads the primary list without a filter, false reloads
	 * the secondary list filtered by hierarchyCode when it is set. Each call assigns a new list,
	 * so any holder of the old list keeps the old rows until it asks getChoiceList again.
	 */
	private void loadSubTypeList(boolean isOLType) {
		String itemCode;
		String itemName;
		String itemParent;

		try {
			if (isOLType) {
				subTypesPrimary = new ArrayList<String[]>();
			} else {
				subTypesSecondary = new ArrayList<String[]>();
			}

			Cursor oCursor = null;

			if (isOLType) {
				oCursor = DbCommon.getCustomerHierarchy(this, LocationConfig.getIndentLevel(), null, false);
			} else {
				if (hierarchyCode != null && !hierarchyCode.equals("")) {
					oCursor = DbCommon.getCustomerHierarchy(this, LocationConfig.getAlignMode(), hierarchyCode, false);
				} else {
					oCursor = DbCommon.getCustomerHierarchy(this, LocationConfig.getAlignMode(), null, false);
				}

			}

			// With no language set or English selected, Hierarchy_Name is shown and
			// Hierarchy_NameA is used only when it is empty; any other language reverses the two.
			String nameColumn = "Hierarchy_NameA";
			String fallbackColumn = "Hierarchy_Name";
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				fallbackColumn = "Hierarchy_NameA";
				nameColumn = "Hierarchy_Name";
			}

			if (oCursor != null) {
				if (oCursor.moveToFirst()) {
					do {

						itemName = oCursor.getString(oCursor.getColumnIndex(nameColumn));
						if (itemName == null || itemName.length() == 0) {
							itemName = oCursor.getString(oCursor.getColumnIndex(fallbackColumn));
						}
						itemParent = oCursor.getString(oCursor.getColumnIndex("Parent_Hierarchy"));
						itemCode = oCursor.getString(oCursor.getColumnIndex("Hierarchy_Code"));

						if (isOLType) {
							// Rows are stored as {parent, code, name}, which findDisplayValue and
							// both hierarchy listeners index by position.
							subTypesPrimary.add(new String[] { itemParent, itemCode, itemName });
						} else {
							subTypesSecondary.add(new String[] { itemParent, itemCode, itemName });
						}

					} while (oCursor.moveToNext());
				}
				oCursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("loadSubTypeList", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Returns the street list for field code 12 and null for any other code, including a code that
	 * is not numeric.
	 */
	private ArrayList<HashMap<String, String>> getStreetList(FormField oField) {
		ArrayList<HashMap<String, String>> oValuesList = null;
		int nFieldCode = 0;
		try {
			nFieldCode = Integer.parseInt(oField.getFieldCode());
		} catch (Exception e) {
		}

		if (nFieldCode == 12)
			oValuesList = streetList;

		return oValuesList;

	}

	/**
	 * After an add, builds a CustomerDetails from the saved row, marks it type 1 and status -2
	 * with zero balance, credit, discount and score, and appends it to the shared customer list.
	 * If the cursor is null or empty, an otherwise blank object is still appended.
	 */
	private void populateNewCustomer(Cursor oCursor) {
		try {

			currentCustomer = new CustomerDetails();

			if (oCursor != null) {
				if (oCursor.moveToFirst()) {
					oCursor.getColumnNames();

					currentCustomer.setCustomerName(oCursor.getString(oCursor.getColumnIndex("CustomerName")));
					currentCustomer.setAddress1(oCursor.getString(oCursor.getColumnIndex("Address1")));

					currentCustomer.setAddress2(oCursor.getString(oCursor.getColumnIndex("Address2")));
					
					currentCustomer.setAddress3(oCursor.getString(oCursor.getColumnIndex("Address3")));
					
					currentCustomer.setDistrictDescription(CustomerOperations.getDistrictDescription(currentCustomer.getAddress3()));
					
					currentCustomer.setCity(oCursor.getString(oCursor.getColumnIndex("City")));
					currentCustomer.setState(oCursor.getString(oCursor.getColumnIndex("State")));
					currentCustomer.setZip(oCursor.getString(oCursor.getColumnIndex("Zip")));
					currentCustomer.setEmail(oCursor.getString(oCursor.getColumnIndex("Email")));
					currentCustomer.setContactPerson(oCursor.getString(oCursor.getColumnIndex("ContactPerson")));
					currentCustomer.setPhone(oCursor.getString(oCursor.getColumnIndex("Phone")));
					currentCustomer.setFax(oCursor.getString(oCursor.getColumnIndex("Fax")));
					currentCustomer.setType(1);
					currentCustomer.setDateOfBirth(oCursor.getString(oCursor.getColumnIndex("DateofBirth")));
					currentCustomer.setHierarchyCode(oCursor.getString(oCursor.getColumnIndex("HierarchyCode")));
					currentCustomer.setParentHierarchy(hierarchyCode);
					currentCustomer.setStatus(-2);
					currentCustomer.setCustomerId(oCursor.getInt(oCursor.getColumnIndex("CustomerID")));
					currentCustomer.setCustomerCode(oCursor.getString(oCursor.getColumnIndex("CustomerCode")));
					currentCustomer
							.setCategoryCodeB(oCursor.getString(oCursor.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
					currentCustomer.setCategoryCodeC(oCursor.getString(oCursor.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
					currentCustomer.setCategoryCode(oCursor.getString(oCursor.getColumnIndex("CategoryCode")));
					currentCustomer.setDisplayName(oCursor.getString(oCursor.getColumnIndex("CustomerName")));
					currentCustomer.setNotes(oCursor.getString(oCursor.getColumnIndex("Notes")));
					currentCustomer.setNoOfTills(oCursor.getString(oCursor.getColumnIndex("NoOfTills")));
					currentCustomer.setOutstandingBalance(0.0);
					currentCustomer.setCreditLimit(0.0);
					currentCustomer.setDiscount(0.0);
					currentCustomer.setPriceLevel("");
					currentCustomer.setScore(0.0F);
					currentCustomer.setGeoCodeX(oCursor.getString(oCursor.getColumnIndex("GeoCodeX")));
					currentCustomer.setGeoCodeY(oCursor.getString(oCursor.getColumnIndex("GeoCodeY")));
					currentCustomer.setIdNumber(oCursor.getString(oCursor.getColumnIndex("IDNumber")));
					currentCustomer.setCategoryCode1(oCursor.getString(oCursor.getColumnIndex("CategoryCode1")));
					currentCustomer.setCategoryCode2(oCursor.getString(oCursor.getColumnIndex("CategoryCode2")));
					currentCustomer.setCategoryCode5(oCursor.getString(oCursor.getColumnIndex("CategoryCode5")));
					currentCustomer.setCategoryCode3(oCursor.getString(oCursor.getColumnIndex("CategoryCode3")));
					currentCustomer.setCstId(oCursor.getInt(oCursor.getColumnIndex("CstID")));

				}
			}

			// add the new customer to the global customer list
			CustomerSelectionBase.customerList.add(currentCustomer);

			// Cleared so the added customer is reachable only through the shared list.
			currentCustomer = null;

		} catch (Exception e) {
			FileLogger.logException("setNewCustomerData", e, CustomerAddEditV1.class.getSimpleName());

		}
	}

	/**
	 * Handles the toolbar items set up in onCreate: 109 starts a GPS capture and item_next runs
	 * the done flow. Other items return false so they are handled elsewhere; the two handled ones
	 * return true even if an exception was logged.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {

			switch (item.getItemId()) {
			case 109:
				requestGpsCapture();
				break;

			case R.id.item_next:
				handleDone();
				break;

			default:
				return false;
			}

		} catch (Exception e) {
			FileLogger.logException("onOptionsItemSelected2", e, CustomerAddEditV1.class.getSimpleName());
		}

		return true;

	}

	/**
	 * Created during activity construction, so its messages are handled on the main thread; the
	 * timer thread and the dialog's cancel listener post to it. what 0 means a fix was read; any
	 * other value shows the timeout message.
	 */
	private final Handler gpsHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			try {
				if (message.what == 0)
				{
					Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_LONG)
							.show();
					// Longitude goes into X and latitude into Y, matching how validateData and
					// saveCustomer use them.
					geoCodeX = "" + longitude;
					geoCodeY = "" + latitude;

					if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
						gpsProgressDialog.dismiss();
					}

					// Once coordinates arrive, the done flow continues on its own: the form is
					// validated again, since the geocode check may now pass, and the customer is
					// saved unless an add already happened.
					if (validateData() && !saved) {
						gpsTimer.cancel();
						saveCustomer();
					}

				} else {
					showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));

					if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
						gpsProgressDialog.dismiss();
					}

				}
				// The location helper is stopped on success, on timeout and on failure, so it
				// stops only after a result has arrived.
				if (gpsHelper != null)
					gpsHelper.stop();

			} catch (Exception e) {
				showGpsFailedMessage(getString(R.string.LblText_GpsExceptionOccured));
				if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
					gpsProgressDialog.dismiss();
				}
				if (gpsHelper != null)
					gpsHelper.stop();

				FileLogger.logException("updateHandler", e, getClass().getSimpleName());
			}

		}
	};

	public boolean isValidEmail(String sEmail) {
		try {
			String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			Pattern p = Pattern.compile(emailPattern);
			Matcher m = p.matcher(sEmail);

			if (m.matches())
				return true;
			else
				return false;
		} catch (Exception e) {
			FileLogger.logException("emailValidator", e, CustomerAddEditV1.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Shows a one-button alert titled with the GPS error string; the alert only closes and starts
	 * no further action.
	 */
	private void showGpsFailedMessage(final String sMsg) {
		try {
			// show alert
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_GpsError)).setMessage(sMsg)
					.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}).show();
		} catch (Exception e) {
			FileLogger.logException("showGPSFailedMessage", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		// A right swipe leaves without saving and returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
		super.onSwipeRight();
	}

	@Override
	public void onSwipeLeft() {
		// A left swipe acts like the done menu item.
		handleDone();
		super.onSwipeLeft();
	}

	/**
	 * Finds the first entry in the shared customer list whose id equals customerId; if none
	 * matches, customerPosition keeps its earlier value.
	 */
	private void findCustomerPosition() {
		try {
			for (int i = 0; i < CustomerSelectionBase.customerList.size(); i++)// Gets Selected customer information
			{
				CustomerDetails customer = CustomerSelectionBase.customerList.get(i);
				if (customerId == customer.getCustomerId()) {
					customerPosition = i;
					break;
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerPosition", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Sets the title from the status, loads the form fields and attaches a listener per field
	 * type. Type 3 choosers get the primary, secondary or generic listener by field code, type 4
	 * gets the date picker and type 5 the street search; other types, such as the text fields of
	 * type 2 that validateData checks, get no listener here.
	 */
	public void initializeForm() {
		try {
			headerToolbar.setTitle(R.string.TitleText_AddNewCustomer);

			if (customerStatus == 1)
				headerToolbar.setTitle(R.string.TitleText_EditNewCustomer);

			customerRepository = new NewCustomerRecord(this);

			LinearLayout oLayout = (LinearLayout) findViewById(R.id.linLayoutBody);

			DashboardLoader oLoader = new DashboardLoader(this);
			// Fields come from the "ADD_EDIT_CUSTOMER_BODY" section of the definition named by
			// XML_FILE and are added to the body layout.
			formFields = oLoader.loadFields(this, oLayout, XML_FILE, "ADD_EDIT_CUSTOMER_BODY");

			for (FormField field : formFields) {
				if (field.getFieldType() == 3) {
					if (field.getFieldCode().equals(String.valueOf(1))) {
						hasCategory1Field = true;
						field.getView().setOnClickListener(primaryListListener);
					} else if (field.getFieldCode().equals(String.valueOf(2))) {
						field.getView().setOnClickListener(subListListener);
					} else
						field.getView().setOnClickListener(listListener);
				} else if (field.getFieldType() == 4) {
					field.getView().setOnClickListener(dateListener);
				}else if (field.getFieldType() == 5){
					field.getView().setOnClickListener(streetListener);
				}

			}

			if (!hasCategory1Field) {
				subTypeEnabled=true;
			}

		} catch (Exception e) {
			FileLogger.logException("initialize", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Loads all picklists before applyDerivedValues attaches them to the field tags, then, for an
	 * edit, locates the customer and fills the fields. It needs formFields from initializeForm and
	 * customerId from the intent to be set already.
	 */
	private void loadAllData() {
		loadSubTypeList(true);
		loadSubTypeList(false);
		loadCategoryData();
		loadStreetList();
		loadAreaTypes();
		applyDerivedValues();
		
		if (customerStatus == 1) {
			findCustomerPosition();
			loadCustomerData();
			
		}

	}

	/**
	 * Reuses one list, cleared on each call, so references held elsewhere see the reload.
	 */
	private void loadAreaTypes() {
		try {

			if (areaTypes == null)
				areaTypes = new ArrayList<String[]>();

			areaTypes.clear();

			Cursor oCursor = DbCommon.getReasonList(this, 50);
			String id;
			String desc;

			if (oCursor != null) {
				if (oCursor.moveToFirst()) {
					do {
						id = oCursor.getString(oCursor.getColumnIndex("ListIDCode"));
						desc = oCursor.getString(oCursor.getColumnIndex("Description"));

						areaTypes.add(new String[] { id, desc });
					} while (oCursor.moveToNext());
				}
				oCursor.close();
			}

		} catch (Exception e) {
			FileLogger.logException("loadAreaTypeDetails", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Clears the nine category lists and fills each with one database query per level; a null
	 * cursor for a level leaves that list empty.
	 */
	private void loadCategoryData() {
		try {

			Cursor oCursor;

			if (categoryValues1 == null)
				categoryValues1 = new ArrayList<String[]>();
			categoryValues1.clear();

			if (categoryValues2 == null)
				categoryValues2 = new ArrayList<String[]>();
			categoryValues2.clear();

			if (categoryValues3 == null)
				categoryValues3 = new ArrayList<String[]>();
			categoryValues3.clear();

			if (categoryValues4 == null)
				categoryValues4 = new ArrayList<String[]>();
			categoryValues4.clear();

			if (categoryValues5 == null)
				categoryValues5 = new ArrayList<String[]>();
			categoryValues5.clear();

			if (categoryValues6 == null)
				categoryValues6 = new ArrayList<String[]>();
			categoryValues6.clear();

			if (categoryValues7 == null)
				categoryValues7 = new ArrayList<String[]>();
			categoryValues7.clear();

			if (categoryValues8 == null)
				categoryValues8 = new ArrayList<String[]>();
			categoryValues8.clear();

			if (categoryValues9 == null)
				categoryValues9 = new ArrayList<String[]>();
			categoryValues9.clear();

			// Level N fills categoryValuesN; getChoiceList serves it to field code N+2.
			for (int level = 1; level <= 9; level++) {

				oCursor = DbCommon.getCustomerCategoryDetails(this, level);

				if (oCursor != null) {
					if (oCursor.moveToFirst()) {

						do {
							String categoryCode = oCursor.getString(oCursor.getColumnIndex("CategoryNumber"));
							String categoryName = oCursor.getString(oCursor.getColumnIndex("CategoryDescription"));

							switch (level) {
							case 1:
								categoryValues1.add(new String[] { categoryCode, categoryName });
								break;

							case 2:
								categoryValues2.add(new String[] { categoryCode, categoryName });
								break;

							case 3:
								categoryValues3.add(new String[] { categoryCode, categoryName });
								break;
							case 4:
								categoryValues4.add(new String[] { categoryCode, categoryName });
								break;

							case 5:
								categoryValues5.add(new String[] { categoryCode, categoryName });
								break;
							case 6:
								categoryValues6.add(new String[] { categoryCode, categoryName });
								break;
							case 7:
								categoryValues7.add(new String[] { categoryCode, categoryName });
								break;
							case 8:
								categoryValues8.add(new String[] { categoryCode, categoryName });
								break;
							case 9:
								categoryValues9.add(new String[] { categoryCode, categoryName });
								break;
							}

						} while (oCursor.moveToNext());
					}

					oCursor.close();
				}

			}

		} catch (Exception e) {
			FileLogger.logException("loadCategoryData", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Fills the form from the stored row of the edited customer. If that customer has a parent
	 * hierarchy, it is restored into hierarchyCode first so the secondary list and its display
	 * names match. A field reads its named column when it has one; otherwise code 1 takes
	 * hierarchyCode and any other field takes its default value. In every case the raw value goes
	 * into the tag title and the display text onto the view.
	 */
	private void loadCustomerData() {
		Cursor oCursor = null;
		try {

			CustomerDetails customer = CustomerSelectionBase.customerList.get(customerPosition);

			oCursor = customerRepository.getNewCustomerData(customerId);

			if (oCursor.moveToFirst()) {
				// The shared customer entry is read before the loop, so customerPosition must
				// point at the edited customer.
				if (customer != null && !customer.getParentHierarchy().equals("")) {
					hierarchyCode = customer.getParentHierarchy();
					subTypeEnabled = true;
					loadSubTypeList(false);
				}

				for (FormField field : formFields) {
					String columnValue;

					if (field.getColumnName() != null && !field.getColumnName().equals("")) {
						columnValue = oCursor.getString(oCursor.getColumnIndex(field.getColumnName()));
					} else if (field.getFieldCode().equals(Integer.toString(1))) {
						columnValue = hierarchyCode;
					} else {
						columnValue = field.getDefaultValue();
					}


					Object oFieldView = field.getView();

					switch (field.getFieldType()) {
						case 2:
							((EditText) oFieldView).setText(columnValue);
							break;

						case 3:
							((Button) oFieldView).setText(findDisplayValue(field, columnValue));
							((ParsedResult) field.getView().getTag()).setTitle(columnValue);

							// For the sub type field, olSubType gets the display name and the tag
							// rows are refreshed to the filtered list just loaded.
							if (field.getFieldCode().equals(Integer.toString(2))) {
								olSubType = findDisplayValue(field, columnValue);
								((ParsedResult) field.getView().getTag()).setRows(getChoiceList(field));
							}
							break;

						case 4:
							// Stored dates are yyyy-MM-dd; the button shows them in the field's
							// date format, or dd/MM/yyyy if none is set, while the title keeps the
							// stored text for saving.
							if (columnValue != null && !columnValue.equals("")) {
								String DateFormat = null;
								try {
									DateFormat = field.getDateFormat();
								} catch (Exception ex) {
								}
								if (DateFormat == null || DateFormat.equals(""))
									DateFormat = "dd/MM/yyyy";

								Calendar calendar = Calendar.getInstance();
								calendar.setTime(AppUtils.parseDate(columnValue, "yyyy-MM-dd"));

								((Button) oFieldView).setText(AppUtils.formatDateWithPattern(calendar.getTime(), DateFormat));
								((ParsedResult) field.getView().getTag()).setTitle(columnValue);
							}
							break;
						case 5:
							((Button) oFieldView).setText(findDisplayValue(field, columnValue));
							((ParsedResult) field.getView().getTag()).setTitle(columnValue);
							break;
						default:
							break;
					}
				}

			}

			// Keeps the stored coordinates, so an edit is saved with them unless a new fix is
			// captured. Reading them from an empty cursor throws, which is caught and logged.
			geoCodeX = oCursor.getString(oCursor.getColumnIndex("GeoCodeX"));
			geoCodeY = oCursor.getString(oCursor.getColumnIndex("GeoCodeY"));

		} catch (Exception e) {
			FileLogger.logException("loadCustomerData", e, CustomerAddEditV1.class.getSimpleName());
		} finally {
			if (oCursor != null)
				oCursor.close();
		}
	}

	/**
	 * Attaches each chooser's data to its view tag: rows for type 3 fields and street records for
	 * type 5 fields. Listeners read choices from these tags, so this must run after the lists are
	 * loaded.
	 */
	private void applyDerivedValues() {
		for (FormField field : formFields) {
			if (field.getFieldType() == 3) {
				((ParsedResult) field.getView().getTag()).setRows(getChoiceList(field));
			} else if (field.getFieldType() == 5) {
				((ParsedResult) field.getView().getTag()).setRecords(getStreetList(field));
			}

		}

	}

	/**
	 * Builds one map per street row keyed "Id" and "Desc"; onActivityResult reads these same
	 * literal keys, so they must stay in step with streetKeys.
	 */
	private void loadStreetList() {
		streetKeys = new String[] { "Id", "Desc" };
		if (streetList == null)
			streetList = new ArrayList<HashMap<String, String>>();

		streetList.clear();

		CustomerOperations custOps = new CustomerOperations(this);
		Cursor oCursor = custOps.getDistrictList();

		if (oCursor != null) {
			if (oCursor.moveToFirst()) {
				do {
					LinkedHashMap<String, String> mapObj = new LinkedHashMap<String, String>();

					mapObj.put(streetKeys[0], oCursor.getString(oCursor.getColumnIndex("StreetCode")));
					mapObj.put(streetKeys[1], oCursor.getString(oCursor.getColumnIndex("StreetDescription")));

					streetList.add(mapObj);

				} while (oCursor.moveToNext());
			}
			oCursor.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent oIntent) {
		super.onActivityResult(requestCode, resultCode, oIntent);
		// Request 1 is the street search. When the user picked from a filtered view, the returned
		// position indexes PickupSearchList.filteredItems; otherwise it indexes the full street
		// list.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			ArrayList<HashMap<String, String>> oList;

			if (PickupSearchList.itemPicked) {
				oList = PickupSearchList.filteredItems;
			} else {
				oList = streetList;
			}

			HashMap<String, String> indexObj = oList.get(oIntent.getIntExtra("PositionName", 0));

			// The picked street is written to every type 5 field: the Desc as text and the Id as
			// the tag title that is saved.
			for (FormField field : formFields) {
				if (field.getFieldType() == 5) {
					Button streetButton = (Button) field.getView();
					streetButton.setText(indexObj.get("Desc"));
					((ParsedResult) streetButton.getTag()).setTitle(indexObj.get("Id"));
				}

			}

		}
		// Request 2 is the ship-to address list; its return ends this screen with RESULT_OK after
		// the customer was saved.
		if (requestCode == 2) {
				setResult(RESULT_OK);
				finish();
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_add_edit_customized);
		try {

			// Toolbar items 109 and item_next are routed by handleCustomMenuItem.
			setupToolbars(true, false, true, false, false, new int[] {
					109, R.id.item_next }, null, getString(R.string.TitleText_AddNewCustomer));

			customerStatus = getIntent().getIntExtra("CustomerStatus", 0);
			customerPosition=-1;
			// RESULT_CANCELED is set by default, so leaving without saving reports a cancel; only
			// the save paths replace it with RESULT_OK.
			setResult(RESULT_CANCELED, new Intent());

			initializeForm();
			// customerId is read after initializeForm and before loadAllData, which uses it for
			// edits.
			customerId = getIntent().getIntExtra("CustomerId", 0);

			loadAllData();
			
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, CustomerAddEditV1.class.getSimpleName());
		}

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing; other keys return false without passing
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmDiscard();
			return true;
		}
		return false;
	}

	/**
	 * Opens a date picker set to the field's current value, or to today when it is empty. The tag
	 * title always holds yyyy-MM-dd, which validateData and the save path read, while the button
	 * shows the field's own format.
	 */
	private OnClickListener dateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			ParsedResult parsedData = (ParsedResult) v.getTag();
			// The tag's count is the field's index in formFields.
			FormField field = formFields.get(parsedData.getCount());
			
			if(field==null){
				return;
			}
			
			String sDate = parsedData.getTitle();
			Calendar cal = Calendar.getInstance();
			if (sDate != null && !sDate.equals("")) {
				// sDate format set to yyyy-MM-dd
				cal.setTime(AppUtils.parseDate(sDate, "yyyy-MM-dd"));
			}

			final Button button = (Button) v;

			new DatePickerDialog(CustomerAddEditV1.this, new OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					Calendar selectedDate = Calendar.getInstance();
					// Picker months are zero-based like Calendar.MONTH, so they can be set
					// directly.
					selectedDate.set(Calendar.YEAR, year);
					selectedDate.set(Calendar.MONTH, monthOfYear);
					selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					String dateFormat = "dd/MM/yyyy";
					try {
						dateFormat = field.getDateFormat();
					} catch (Exception ex) {
					}
					if (dateFormat == null || dateFormat.equals(""))
						dateFormat = "dd/MM/yyyy";

					ParsedResult buttonResult=(ParsedResult) button.getTag();
					
					buttonResult.setTitle(AppUtils.formatDateWithPattern(selectedDate.getTime(),"yyyy-MM-dd"));
					button.setTag(buttonResult);
					
					button.setText(AppUtils.formatDateWithPattern(selectedDate.getTime(), dateFormat));

				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	/**
	 * Validates, then saves. When LocationConfig.getCardFlag() is 1, saving needs positive
	 * latitude and longitude; without them a GPS capture starts, and gpsHandler saves once a fix
	 * arrives. The saved flag stops a second add.
	 */
	public void handleDone() {
		try {
			// validate if all mandatory fields fileld
			if (validateData()) {
				
				if(LocationConfig.getCardFlag()==1) {
					if (latitude > 0 && longitude > 0) {
						
						if(validateData() && !saved){
							saveCustomer();
						
						}
					} else {
						requestGpsCapture();
					}
				
				}
				else if (!saved) {
					// save customer
					saveCustomer();
				}
			}
		} catch (Exception e) {
			FileLogger.logException("btnDone", e, CustomerAddEditV1.class.getSimpleName());
		}
	}
	/**
	 * Menu and done paths both start a capture through this entry point.
	 */
	public void requestGpsCapture()
	{
		startGpsCapture();
	}

	/**
	 * Writes the form through the repository, re-reads the saved row to refresh the shared
	 * customer list, and then either asks about ship-to addresses or returns RESULT_OK. Geocodes
	 * are pushed to the repository first so both add and update store them.
	 */
	public void saveCustomer(){
		try {
			int customerID = -1;

			customerRepository.setGeoCodeX(geoCodeX);
			customerRepository.setGeoCodeY(geoCodeY);

			switch (customerStatus) {
			case 0:     
				// add
				customerRepository.setCustomerId(0);
				// An add uses id 0 and type and status 1; addOrUpdateCustomer returns the new id
				// used for the re-read and the ship-to step.
				customerRepository.setTypeCode((byte) 1);
				customerRepository.setCustomerStatus((byte) 1);

				// save form data
				customerID = customerRepository.addOrUpdateCustomer(formFields);
				// Set at once after the insert so no later path adds the same form again.
				saved = true;

				// get data from newcustomers table and set global customerList
				// object
				Cursor oCursor = customerRepository.getNewCustomerData(customerID);

				Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_SHORT).show();
				populateNewCustomer(oCursor);

				oCursor.close();

				break;

			case 1:
				// edit
				// call update query with formFields and get the updated

				customerID = customerId;
				// An edit keeps the incoming id; populateExistingCustomer updates the entry found
				// by findCustomerPosition.
				customerRepository.setCustomerId(customerId);
				customerRepository.updateNewCustomer(formFields);

				// get data from newcustomers table and set global customerList
				// object
				oCursor = customerRepository.getNewCustomerData(customerId);

				Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
				populateExistingCustomer(oCursor);

				oCursor.close();

				break;
			}

			// With LocationConfig.getLoyaltyFlag2() at 1, a new customer or one without a ship-to
			// address gets a yes/no prompt; an edited customer that already has one goes straight
			// to the list. customerID stays -1 only if the status was neither 0 nor 1.
			if (LocationConfig.getLoyaltyFlag2() == 1) {
				if (customerStatus == 0 || !ShipToAddress.hasShipToAddress(this, customerID)) {
					final int newOutlet = customerID;
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.TitleText_AppName))
							.setMessage(getString(R.string.Msg_Add_Shipping_Address))
							.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

								@Override
								public void onSafeDialogClick(DialogInterface dialog, int which) {
									openShipToAddressList(newOutlet);
								}
							}).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {

								@Override
								public void onSafeDialogClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									CustomerAddEditV1.this.finish();
								}
							}).show();
				} else {
					openShipToAddressList(customerID);
				}
			} else {
				setResult(RESULT_OK);
				finish();
			}

			
		} catch (Exception e) {
			FileLogger.logException("btnDone", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Yes closes with RESULT_CANCELED; No has no listener, so the dialog just closes and editing
	 * continues.
	 */
	private void confirmDiscard() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DoUWantGoBack))
				.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}).setNegativeButton(getString(R.string.Msg_No), null).show();
	}

	/**
	 * Chooser for the primary hierarchy. It shows row names, preselects the row whose name equals
	 * the button text (first row otherwise) and, on a pick, records the choice, makes that row's
	 * element 0 the new hierarchyCode, reloads the secondary list and clears the sub type field so
	 * no stale sub type survives.
	 */
	OnClickListener primaryListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				ParsedResult parsedData = (ParsedResult) v.getTag();
				FormField field = formFields.get(parsedData.getCount());
				final Button button = (Button) v;

				if (field == null) {
					return;
				}

				final ArrayList<String[]> choices = parsedData.getRows();
				int index = 0;
				int size = choices.size();
				final String[] choiceList = new String[size];

				for (int i = 0; i < size; i++) {
					choiceList[i] = choices.get(i)[2];
					if (choices.get(i)[2].equals(button.getText().toString())) {
						index = i;
					}
				}

				int nFieldCode = 0;
				try {
					nFieldCode = Integer.parseInt(field.getFieldCode());
				} catch (Exception e) {
				}

				// if task pickup list has values set sflag to reserved.
				if (choices.size() > 0) {
					// The tag's reserved flag records whether this chooser had any rows to offer.
					parsedData.setReserved(true);
				} else {
					parsedData.setReserved(false);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerAddEditV1.this);

				builder.setTitle(field.getLabel());

				builder.setSingleChoiceItems(choiceList, index, new DebouncedDialogClickListener() {

					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						button.setText(choices.get(which)[2]);
						ParsedResult buttonResult = (ParsedResult) button.getTag();
						// The title saved for the field is the code (element 1) when price mode is
						// 0, else the parent (element 0); the field value is always the code.
						buttonResult.setTitle(LocationConfig.getPriceMode() == 0 ? choices.get(which)[1]
								: choices.get(which)[0]);
						button.setTag(buttonResult);
						formFields.get(buttonResult.getCount()).setValue(choices.get(which)[1]);
						olType = choices.get(which)[2];
						hierarchyCode = choices.get(which)[0];
						subTypeEnabled = true;
						loadSubTypeList(false);

						// Reset sub type
						for (FormField subTypeField : formFields) {	// Reset subvalue
							if (subTypeField.getFieldCode().equals(Integer.toString(2))) {
								ParsedResult subTypeData = (ParsedResult) subTypeField.getView().getTag();
								subTypeData.setRows(getChoiceList(subTypeField));
								subTypeData.setTitle("");
								((Button) subTypeField.getView()).setText("");
								break;
							}
						}

						dialog.cancel();

					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			} catch (Exception e) {
				FileLogger.logException("btnCategory2", e, getClass().getSimpleName());

			}
		}
	};

	/**
	 * Chooser for the secondary hierarchy; it does nothing until subTypeEnabled is set, and it
	 * picks from the rows last stored in its tag.
	 */
	OnClickListener subListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				if (!subTypeEnabled) {
					return;
				}

				ParsedResult parsedData = (ParsedResult) v.getTag();
				FormField field = formFields.get(parsedData.getCount());
				final Button button = (Button) v;

				if (field == null) {
					return;
				}

				final ArrayList<String[]> choices = parsedData.getRows();
				int index = 0;
				int size = choices.size();
				final String[] choiceList = new String[size];

				for (int i = 0; i < size; i++) {
					choiceList[i] = choices.get(i)[2];
					if (choices.get(i)[2].equals(button.getText().toString())) {
						index = i;
					}
				}

				int nFieldCode = 0;
				try {
					nFieldCode = Integer.parseInt(field.getFieldCode());
				} catch (Exception e) {
				}

				// if task pickup list has values set sflag to reserved.
				if (choices.size() > 0) {
					parsedData.setReserved(true);
				} else {
					parsedData.setReserved(false);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerAddEditV1.this);

				builder.setTitle(field.getLabel());

				builder.setSingleChoiceItems(choiceList, index, new DebouncedDialogClickListener() {

					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						button.setText(choices.get(which)[2]);
						ParsedResult buttonResult = (ParsedResult) button.getTag();
						buttonResult.setTitle(LocationConfig.getPriceMode() == 0 ? choices.get(which)[1]
								: choices.get(which)[0]);

						button.setTag(buttonResult);

						formFields.get(buttonResult.getCount()).setValue(choices.get(which)[1]);
						// olSubType keeps the display name of the chosen sub type.
						olSubType = choices.get(which)[2];
						dialog.cancel();

					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			} catch (Exception e) {
				FileLogger.logException("onSpnOLSubButtonClick", e, getClass().getSimpleName());

			}
		}
	};

	/**
	 * Generic chooser for code/label rows such as categories, area types and lists built from
	 * default values. It shows element 1 and stores element 0 as both the tag title and the field
	 * value. For example, picking {"R","Retail"} shows "Retail" and saves "R".
	 */
	OnClickListener listListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ParsedResult parsedData = (ParsedResult) v.getTag();
				FormField field = formFields.get(parsedData.getCount());
				final Button button = (Button) v;

				if (field == null) {
					return;
				}

				final ArrayList<String[]> choices = parsedData.getRows();
				int index = 0;
				int size = choices.size();
				final String[] choiceList = new String[size];

				for (int i = 0; i < size; i++) {
					choiceList[i] = choices.get(i)[1];
					if (choices.get(i)[1].equals(button.getText().toString())) {
						index = i;
					}
				}

				int nFieldCode = 0;
				try {
					nFieldCode = Integer.parseInt(field.getFieldCode());
				} catch (Exception e) {
				}

				// if task pickup list has values set sflag to reserved.
				if (choices.size() > 0) {
					parsedData.setReserved(true);
				} else {
					parsedData.setReserved(false);
				}

				String sLabel = "";

				// When a non-English language is set, the localized label is used; otherwise the
				// plain label is used; an empty label leaves the title blank.
				if (AppConfig.language != null && AppConfig.language.length() != 0
						&& !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
					if (field.getLabelLocalized() != null && !field.getLabelLocalized().equals("")) {
						sLabel = field.getLabelLocalized();
					}
				} else {
					if (field.getLabel() != null && !field.getLabel().equals("")) {
						sLabel = field.getLabel();
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerAddEditV1.this);

				builder.setTitle(sLabel);

				builder.setSingleChoiceItems(choiceList, index, new DebouncedDialogClickListener() {

					@Override
					public void onSafeDialogClick(DialogInterface dialog, int which) {
						button.setText(choices.get(which)[1]);
						ParsedResult buttonResult = (ParsedResult) button.getTag();
						buttonResult.setTitle(choices.get(which)[0]);
						button.setTag(buttonResult);
						formFields.get(buttonResult.getCount()).setValue(choices.get(which)[0]);
						dialog.cancel();

					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			} catch (Exception e) {
				FileLogger.logException("btnCategory2", e, getClass().getSimpleName());

			}
		}
	};

	/**
	 * Opens the searchable street list with this field's tag records and label; the result returns
	 * through onActivityResult with request code 1.
	 */
	OnClickListener streetListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ParsedResult parsedData = (ParsedResult) v.getTag();
				FormField field = formFields.get(parsedData.getCount());

				if (field == null) {
					return;
				}

				final ArrayList<HashMap<String, String>> choices = parsedData.getRecords();

				// if task pickup list has values set sflag to reserved.
				if (choices.size() > 0) {
					parsedData.setReserved(true);
				} else {
					parsedData.setReserved(false);
				}

				String sLabel = "";

				if (AppConfig.language != null && AppConfig.language.length() != 0
						&& !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
					if (field.getLabelLocalized() != null && !field.getLabelLocalized().equals("")) {
						sLabel = field.getLabelLocalized();
					}
				} else {
					if (field.getLabel() != null && !field.getLabel().equals("")) {
						sLabel = field.getLabel();
					}
				}

				// The field's date format value is passed on as the search screen's value format.
				openPickupSearch(sLabel, choices, field.getDateFormat());

			} catch (Exception e) {
				FileLogger.logException("btnCategory2", e, getClass().getSimpleName());

			}
		}
	};

	/**
	 * Starts a GPS capture only when the battery check passes; otherwise it shows a low battery
	 * alert and never starts the timer. The progress dialog can be cancelled, which posts message
	 * 1 so gpsHandler shows the timeout alert, and then stops the timer.
	 */
	private void startGpsCapture() {

		try {

			if (AppUtils.checkBatteryThreshold()) {

				gpsHelper = new GeocodeTask(CustomerAddEditV1.this);
				gpsProgressDialog = ProgressDialog.show(CustomerAddEditV1.this,
						CustomerAddEditV1.this.getResources().getString(R.string.TitleText_AppName),
						getString(R.string.LblText_AcquiringGps), true, true, new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								gpsHandler.sendEmptyMessage(1);
								// gpsTimer is set right after the dialog is shown, by
								// startGpsTimer, so it exists by the time a cancel can be handled.
								gpsTimer.cancel();
								if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
									gpsProgressDialog.dismiss();
								}
							}
						});

				startGpsTimer();

			} else {
				// battery low skip the gps polling
				new AlertDialog.Builder(CustomerAddEditV1.this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.TitleText_AppName).setMessage(R.string.battery_low)
						.setNeutralButton(R.string.LblText_Ok, null).show();
			}

		} catch (Exception e) {
			FileLogger.logException("startGpsCapturing", e, CustomerAddEditV1.class.getSimpleName());
		}
	}

	/**
	 * Polls the location helper every 1000 ms after a 100 ms delay; polling stops only when a fix
	 * is read or the dialog is cancelled.
	 */
	private void startGpsTimer() {
		gpsTimer = new Timer();
		ScheduleTimerTask timerTask = new ScheduleTimerTask();
		gpsTimer.schedule(timerTask, 100, 1000);
	}

	/**
	 * Runs on the Timer's background thread, so it only copies coordinates into fields and posts
	 * to gpsHandler; all UI work happens in the handler.
	 */
	class ScheduleTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				latitude = gpsHelper.getLatitude();
				longitude = gpsHelper.getLongitude();
			} catch (Exception e) {
				FileLogger.logException("TimerTask", e, ScheduleTimerTask.class.getSimpleName());
			}

			try {
				// A reading counts as a fix only when both coordinates are non-zero; message 0
				// then hands control to the main thread.
				if (latitude != 0.0 && longitude != 0.0) {

					gpsHandler.sendEmptyMessage(0);
					gpsTimer.cancel();

				}
			} catch (Exception e) {
				FileLogger.logException("TimerTask1", e, ScheduleTimerTask.class.getSimpleName());
			}
		}
	}

	/**
	 * Checks every field in form order and stops at the first failure with a toast, returning
	 * false; exceptions also return false. A required but empty chooser fails only if it has rows
	 * to choose from. Text fields of validation type 2 must hold a valid email when not empty. A
	 * date may not be later than today. Finally, when AppConfig.maxFilterCount is 1, coordinates
	 * must already be captured.
	 */
	private boolean validateData() {
		try {
			for (FormField field : formFields) {

				String data = FormCustomization.getFieldValue(field);

				// custom validation
				if (field.isRequired() && data.equals("")) {
					if (field.getFieldType() == 3) {
						if (((ParsedResult) field.getView().getTag()).getRows().size() > 0) {
							Toast.makeText(CustomerAddEditV1.this, field.getErrorMessage(), Toast.LENGTH_SHORT).show();
							return false;
						}
					} else if (field.getValidationType() == 2) {
						if (data.equals("")) {
							Toast.makeText(CustomerAddEditV1.this, field.getErrorMessage(), Toast.LENGTH_SHORT).show();
							return false;
						}
					} else {
						Toast.makeText(CustomerAddEditV1.this, field.getErrorMessage(), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				// Validations
				if (field.getFieldType() == 2) {
					final EditText otmpField = (EditText) field.getView();
					// Invalid characters are stripped from the text view before the email check;
					// data was read before this call.
					AppUtils.removeInvalidChars(otmpField);
					if (field.getValidationType() == 2) {
						if (data.length() > 0 && !isValidEmail(data)) {
							Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_InvalidEmail),
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}

				if (field.getFieldType() == 4) {
					// Dates are compared as yyyy-MM-dd at day precision, so today's date passes
					// and tomorrow's fails.
					String sDOB = AppUtils.getFieldText(field);
					if (!sDOB.isEmpty()) {

						Calendar cal = Calendar.getInstance();
						String sCurrDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date today = dateFormat.parse(sCurrDate);
						Date birthDate = dateFormat.parse(sDOB);
						if (today.compareTo(birthDate) < 0) {
							Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_FutureDate),
									Toast.LENGTH_SHORT).show();

							return false;
						}

					}
				}
			}
			
			if(AppConfig.maxFilterCount==1){
				// "0" is the unset marker from the field defaults, so this blocks saving until a
				// capture or a stored row supplies coordinates.
				if ((geoCodeX.equals("0")) || (geoCodeY.equals("0"))) {
					Toast.makeText(CustomerAddEditV1.this, getString(R.string.Msg_newCustomerGeoCode), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			
			

			return true;
		} catch (Exception e) {
			FileLogger.logException("validateData", e, CustomerAddEditV1.class.getSimpleName());
		}

		return false;
	}

}
