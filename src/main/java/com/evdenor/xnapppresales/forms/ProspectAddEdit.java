/*
 * Runs a form for entering a new prospect customer or viewing a listed one, then takes a new
 * record through GPS capture, up to two surveys and a database write. onCreate calls initialize,
 * which binds the views, fills the subtype, area type and category lists from DbCommon cursors,
 * and in editable mode copies a listed prospect into the fields and locks them. For a new
 * prospect, handleDone validates and starts a GpsCaptureSession whose result reaches gpsHandler,
 * which opens the prospect survey; onActivityResult then chains request codes 2 and 3 to the
 * competitor survey and saveProspect. Choice buttons show descriptions, and saveProspect maps each
 * back to its code by matching the button text.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.ProspectDetails;
import app.data.SurveyDao;
import app.gps.GpsCaptureSession;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.GeocodeTask;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.ProspectScreen;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProspectAddEdit extends XnappBaseActivity {
	public ProgressDialog progressDialog;
	public XnappPreSalesMain app;
	/**
	 * Key for a new prospect, generated in startProspectSurvey and reused for the competitor
	 * survey and insertProspect, so every record written for one prospect shares it.
	 */
	public String prospectId;
	/**
	 * Created in initialize; saveProspect copies the field values into it before inserting or
	 * updating.
	 */
	public ProspectDetails prospectDetails = null;
	/**
	 * Date of birth in yyyy-MM-dd form, set only by the date picker; while null, saveProspect
	 * keeps the listed prospect's stored date.
	 */
	public String selectedDob;
	/**
	 * Id of the district picked in DistrictSelection; while null, saveProspect keeps the listed
	 * prospect's address3 value.
	 */
	public String districtId = null;
	/**
	 * Longitude and latitude as strings; "0" means no fix has been stored, which validateData
	 * rejects when LocationConfig.getCardFlag() is 1.
	 */
	public String geoCodeX = "0";
	public String geoCodeY = "0";
	// GPS
	public GeocodeTask geocodeTask;
	/**
	 * Passed to each new GpsCaptureSession, so a change made in saveProspect only affects captures
	 * started after it.
	 */
	public boolean geoRequired = false;
	/**
	 * Each subTypes entry is {name, code}, while the area type and category entries are {code,
	 * description}; lookups must index them the other way round.
	 */
	public ArrayList<String[]> subTypes, areaTypes, category1List,
			category2List, category3List, category5List;
	/**
	 * "ProspectScreenEditable" (compared ignoring case) selects view mode for a listed prospect;
	 * any other value, or none, means a new prospect.
	 */
	public String screenId;
	/**
	 * Index into one of ProspectScreen's static prospect lists; -1 when the intent carries no
	 * position.
	 */
	public int positionId = -1;
	/**
	 * 0 or 1 selects ProspectScreen.filteredProspects in populateFields; any other value selects
	 * allProspects.
	 */
	public int filterId = -1;
	public ProspectScreen.Prospect prospect = new ProspectScreen().new Prospect();
	/**
	 * Set by setReadOnlyMode; showDatePicker checks it so the date picker stays closed for a
	 * listed prospect.
	 */
	public boolean readOnly = false;
	public String existingProspectId;
	// EditText

	public EditText nameInput;
	public EditText address1Input;
	public EditText address2Input;
	public EditText cityInput;
	public EditText stateInput;
	public EditText zipInput;
	public EditText emailInput;
	public EditText contactInput;
	public EditText phoneInput;
	public EditText faxInput;
	public EditText address4Input;
	public EditText dobInput;
	public EditText ownerIdInput;

	// Button
	public Button subTypeButton;
	public Button districtButton;
	public Button category1Button;
	public Button category2Button;
	public Button category3Button;
	public Button category5Button;
	public Button areaTypeButton;
	/**
	 * Initial values for the date picker: today from initialize, replaced by the date in dobInput
	 * when showDatePicker can parse it.
	 */
	public int pickerYear;
	public int pickerMonth;
	public int pickerDay;

	/**
	 * Receives the GpsCaptureSession result; created as an activity field, so it handles messages
	 * on the thread that built the activity.
	 */
	public final Handler gpsHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// 0: location captured, 2: capture ended, anything else: time-out
				switch (msg.what) {
				case 0:
					Toast.makeText(
							ProspectAddEdit.this,
							getString(R.string.Msg_ProspectGeoCodeSuccessfull),
							Toast.LENGTH_LONG).show();
					// Longitude goes to X and latitude to Y, copied from the shared application
					// object where the GPS code left them.
					geoCodeX = String.valueOf(app.longitude);
					geoCodeY = String.valueOf(app.latitude);

					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					// View mode just closes with RESULT_OK; only a new prospect goes on to the
					// survey chain.
					if ((screenId != null)
							&& screenId.equalsIgnoreCase("ProspectScreenEditable")) {
						setResult(RESULT_OK);
						finish();
					} else {
						startProspectSurvey();
					}
					break;
				case 2:
					// Both coordinates still being zero means no fix; the user is warned, but the
					// flow still continues below.
					if ((app.latitude == 0) && (app.longitude == 0))
						AppUtils.showCustomToast(
								getApplicationContext(),
								getString(R.string.LblText_Location_Not_Geocoded));

					if ((screenId != null)
							&& screenId.equalsIgnoreCase("ProspectScreenEditable")) {
						setResult(RESULT_OK);
						finish();
					} else {
						startProspectSurvey();
					}
					break;
				default:
					// A time-out shows an error dialog and stops the flow here; the user must tap
					// Done again to retry.
					showGpsError(getString(R.string.LblText_GpsTimeOut));
					break;
				}

				// Reached after every handled code, so any running geocode task is stopped once a
				// result is in.
				if (null != geocodeTask)
					geocodeTask.stop();
			} catch (Exception ex) {
				showGpsError(getString(R.string.LblText_GpsExceptionOccured));
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (null != geocodeTask)
					geocodeTask.stop();
				FileLogger.logException("updateHandler", ex,
						getClass().getSimpleName());
			}
		}
	};

	/**
	 * Shows an alert whose Ok button only dismisses it; a failure while building the dialog is
	 * logged instead of thrown.
	 */
	public final void showGpsError(String msg) {
		try {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_GpsError)).setMessage(msg)
					.setPositiveButton(getString(R.string.LblText_Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (dialog != null)
										dialog.dismiss();

								}
							}).show();
		} catch (Exception ex) {
			FileLogger.logException("showGPSFailedMessage", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeLeft() {
		// A left swipe acts like the Next toolbar item.
		handleDone();
	}

	@Override
	public void onSwipeRight() {
		// A right swipe leaves with RESULT_CANCELED straight away, without the confirmation the
		// back key asks for.
		setResult(RESULT_CANCELED);
		finish();
	}

	public boolean isValidEmail(String email) {
		try {
			String emailValidation = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

			// The pattern is compiled again on every call.
			Pattern pattern = Pattern.compile(emailValidation);

			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		} catch (Exception ex) {
			FileLogger.logException("emailValidator", ex,
					ProspectAddEdit.class.getSimpleName());
			return false;
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.item_next:
				handleDone();
				break;
			default:
				return false;
			}

		} catch (Exception ex) {
			FileLogger.logException("onToolBarMenuItemSelected", ex,
					ProspectAddEdit.class.getSimpleName());
		}
		return true;
	}

	/**
	 * Fills the form from a prospect held in ProspectScreen's static lists, chosen by positionId
	 * and filterId, then locks it. The lists loaded in initialize must already exist, since codes
	 * are turned back into descriptions by searching them.
	 */
	public final void populateFields(String prospectId) {
		try {

			if (filterId == 0 || filterId == 1) {
				prospect = ProspectScreen.filteredProspects.get(positionId);
			} else {
				prospect = ProspectScreen.allProspects.get(positionId);
			}

			nameInput.setText(prospect.getCustomerName());
			ownerIdInput.setText(prospect.getIdNumber());

			// The subtype list holds {name, code}, so the code is compared at index 1 and the name
			// shown from index 0; a code with no match leaves the button text unchanged.
			for (int i = 0; i < subTypes.size(); i++) {
				if (subTypes.get(i)[1].equals(prospect.getHierarchyCode())) {
					subTypeButton.setText(subTypes.get(i)[0]);
					break;
				}
			}

			// Category and area type lists hold {code, description}, so these loops compare index
			// 0 and show index 1.
			for (int i = 0; i < category1List.size(); i++) {
				if (category1List.get(i)[0].equals(prospect.getCategoryCode1())) {
					category1Button.setText(category1List.get(i)[1]);
					break;
				}
			}

			for (int i = 0; i < category2List.size(); i++) {
				if (category2List.get(i)[0].equals(prospect.getCategoryCode2())) {
					category2Button.setText(category2List.get(i)[1]);
					break;
				}
			}

			for (int i = 0; i < category3List.size(); i++) {
				if (category3List.get(i)[0].equals(prospect.getCategoryCode3())) {
					category3Button.setText(category3List.get(i)[1]);
					break;
				}
			}

			for (int i = 0; i < category5List.size(); i++) {
				if (category5List.get(i)[0].equals(prospect.getCategoryCode5())) {
					category5Button.setText(category5List.get(i)[1]);
					break;
				}
			}

			for (int i = 0; i < areaTypes.size(); i++) {
				if (areaTypes.get(i)[0].equals(prospect.getAreaType())) {
					areaTypeButton.setText(areaTypes.get(i)[1]);
					break;
				}
			}

			address1Input.setText(prospect.getAddress1());
			address2Input.setText(prospect.getAddress2());
			// address3 holds a district id, which is turned into its description for display.
			String districtDescription = CustomerOperations.getDistrictDescription(prospect.getAddress3());
			districtButton.setText(districtDescription);
			
			dobInput.setText(AppUtils.formatDateDdMmYyyy(prospect.getDateOfBirth()));

			cityInput.setText(prospect.getCity());
			address4Input.setText(prospect.getAddress4());
			stateInput.setText(prospect.getState());
			zipInput.setText(prospect.getZip());

			emailInput.setText(prospect.getEmail());
			contactInput.setText(prospect.getContactPerson());
			phoneInput.setText(prospect.getPhone());
			faxInput.setText(prospect.getFax());

			// Locking comes last so that the setText calls above are not affected.
			setReadOnlyMode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets readOnly and makes every input and choice button neither focusable nor clickable;
	 * nothing in this class reverses it.
	 */
	public final void setReadOnlyMode() {
		readOnly = true;

		nameInput.setFocusable(false);
		nameInput.setFocusableInTouchMode(false);
		nameInput.setClickable(false);

		ownerIdInput.setFocusable(false);
		ownerIdInput.setFocusableInTouchMode(false);
		ownerIdInput.setClickable(false);

		subTypeButton.setFocusable(false);
		subTypeButton.setFocusableInTouchMode(false);
		subTypeButton.setClickable(false);

		address1Input.setFocusable(false);
		address1Input.setFocusableInTouchMode(false);
		address1Input.setClickable(false);

		address2Input.setFocusable(false);
		address2Input.setFocusableInTouchMode(false);
		address2Input.setClickable(false);

		districtButton.setFocusable(false);
		districtButton.setFocusableInTouchMode(false);
		districtButton.setClickable(false);

		category1Button.setFocusable(false);
		category1Button.setFocusableInTouchMode(false);
		category1Button.setClickable(false);

		category2Button.setFocusable(false);
		category2Button.setFocusableInTouchMode(false);
		category2Button.setClickable(false);

		category3Button.setFocusable(false);
		category3Button.setFocusableInTouchMode(false);
		category3Button.setClickable(false);

		category5Button.setFocusable(false);
		category5Button.setFocusableInTouchMode(false);
		category5Button.setClickable(false);

		
		areaTypeButton.setFocusable(false);
		areaTypeButton.setFocusableInTouchMode(false);
		areaTypeButton.setClickable(false);

		cityInput.setFocusable(false);
		cityInput.setFocusableInTouchMode(false);
		cityInput.setClickable(false);

		address4Input.setFocusable(false);
		address4Input.setFocusableInTouchMode(false);
		address4Input.setClickable(false);

		stateInput.setFocusable(false);
		stateInput.setFocusableInTouchMode(false);
		stateInput.setClickable(false);

		zipInput.setFocusable(false);
		zipInput.setFocusableInTouchMode(false);
		zipInput.setClickable(false);

		emailInput.setFocusable(false);
		emailInput.setFocusableInTouchMode(false);
		emailInput.setClickable(false);

		contactInput.setFocusable(false);
		contactInput.setFocusableInTouchMode(false);
		contactInput.setClickable(false);

		phoneInput.setFocusable(false);
		phoneInput.setFocusableInTouchMode(false);
		phoneInput.setClickable(false);

		faxInput.setFocusable(false);
		faxInput.setFocusableInTouchMode(false);
		faxInput.setClickable(false);

		dobInput.setFocusable(false);
		dobInput.setFocusableInTouchMode(false);
		dobInput.setClickable(false);

	}

	/**
	 * Must run after setContentView, because it binds the views by id. The lists are loaded before
	 * populateFields, which searches them to translate stored codes.
	 */
	public final void initialize() {
		try {

			// Intent extras: ScreenId and ProspectId are kept only when present, and PositionId
			// and FilterId fall back to -1.
			if (getIntent().getStringExtra("ScreenId") != null)
				screenId = getIntent().getStringExtra("ScreenId");

			positionId = getIntent().getIntExtra("PositionId", -1);
			filterId = getIntent().getIntExtra("FilterId", -1);

			if (getIntent().getStringExtra("ProspectId") != null)
				existingProspectId = getIntent().getStringExtra("ProspectId");

			prospectDetails = new ProspectDetails(this);

			// This table row is hidden on every open of this form.
			TableRow tr = (TableRow) findViewById(R.id.tableRow1);
			tr.setVisibility(View.GONE);

			// Seeds the date picker with today's date, used when the birth date field is empty.
			Calendar pCalendar = Calendar.getInstance();
			pickerYear = pCalendar.get(Calendar.YEAR);
			pickerMonth = pCalendar.get(Calendar.MONTH);
			pickerDay = pCalendar.get(Calendar.DAY_OF_MONTH);

			nameInput = (EditText) findViewById(R.id.etNameTxtData);
			ownerIdInput = (EditText) findViewById(R.id.etOwnerIdTxtData);
			subTypeButton = (Button) findViewById(R.id.btnSubtypeTxtData);
			address1Input = (EditText) findViewById(R.id.etAddressTxtData);
			address2Input = (EditText) findViewById(R.id.etAddressTxtData2);
			districtButton = (Button) findViewById(R.id.btnAddressTxtData3);
			category1Button = (Button) findViewById(R.id.btnCategory1);
			category2Button = (Button) findViewById(R.id.btnCategory2);
			category3Button = (Button) findViewById(R.id.btnCategory3);
			category5Button = (Button) findViewById(R.id.btnCategory5);
			areaTypeButton = (Button) findViewById(R.id.btnAreaTypeTxtData);
			cityInput = (EditText) findViewById(R.id.etCityTxtData);

			address4Input = (EditText) findViewById(R.id.etAddress4TxtData);
			stateInput = (EditText) findViewById(R.id.etStateTxtData);
			zipInput = (EditText) findViewById(R.id.etZipTxtData);

			emailInput = (EditText) findViewById(R.id.etEmailTxtData);
			contactInput = (EditText) findViewById(R.id.etContactNameTxtData);
			phoneInput = (EditText) findViewById(R.id.etPhTxtData);
			faxInput = (EditText) findViewById(R.id.etFaxTxtData);
			dobInput = (EditText) findViewById(R.id.etDOBTxtData);

			TextView categoryLabel1 = (TextView) findViewById(R.id.textCategory1);
			// Category captions come from LocationConfig, and the same labels become the choice
			// dialog titles.
			categoryLabel1.setText(LocationConfig.getLabel1());

			TextView categoryLabel2 = (TextView) findViewById(R.id.textCategory2);
			categoryLabel2.setText(LocationConfig.getLabel2());

			TextView categoryLabel3 = (TextView) findViewById(R.id.textCategory3);
			categoryLabel3.setText(LocationConfig.getLabel3());

			TextView categoryLabel5 = (TextView) findViewById(R.id.textCategory5);
			categoryLabel5.setText(LocationConfig.getLabel5());

			nameInput.requestFocus();

			loadSubTypes();

			loadAreaTypes();

			loadCategories();

			// Existing data is loaded only in view mode, and only when a ProspectId was supplied.
			if ((screenId != null)
					&& screenId.equalsIgnoreCase("ProspectScreenEditable")
					&& existingProspectId != null)
				populateFields(existingProspectId);
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex,
					ProspectAddEdit.class.getSimpleName());

		}
	}

	/**
	 * Rebuilds areaTypes from reason list 50, one {ListIDCode, Description} pair per row; a null
	 * or empty cursor leaves the list empty.
	 */
	public final void loadAreaTypes() {
		try {
			areaTypes = new ArrayList<>();
			Cursor cursor = DbCommon.getReasonList(this, 50);

			if (null != cursor && cursor.moveToFirst()) {
				do {
					String ListIDCode = cursor.getString(cursor.getColumnIndex("ListIDCode"));
					String description = cursor.getString(cursor
							.getColumnIndex("Description"));
					areaTypes.add(new String[] { ListIDCode,
							description });
				} while (cursor.moveToNext());
			}
			// The cursor is closed after the loop, but an exception thrown in the loop skips this
			// close.
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
			FileLogger.logException("loadAreaTypeDetails", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Reuses existing lists by clearing them, so repeated calls do not pile up entries.
	 */
	public final void loadCategories() {
		try {
			if (category1List == null)
				category1List = new ArrayList<>();
			category1List.clear();

			if (category2List == null)
				category2List = new ArrayList<>();
			category2List.clear();

			if (category3List == null)
				category3List = new ArrayList<>();
			category3List.clear();

			if (category5List == null)
				category5List = new ArrayList<>();
			category5List.clear();

			// Category 4 is read but not shown on this screen
			String[] categoryList;
			// Categories 1 to 5 are queried in turn, each row becoming a {CategoryNumber,
			// CategoryDescription} pair filed by i.
			for (int i = 1; i <= 5; i++) {
				Cursor cursor = DbCommon.getCustomerCategoryDetails(this, i);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						do {
							categoryList = new String[2];
							String categoryNumber = cursor.getString(cursor
									.getColumnIndex("CategoryNumber"));
							String categoryDescription = cursor
									.getString(cursor
											.getColumnIndex("CategoryDescription"));

							categoryList[0] = categoryNumber;
							categoryList[1] = categoryDescription;

							if (i == 1)
								category1List.add(categoryList);
							else if (i == 2)
								category2List.add(categoryList);
							else if (i == 3)
								category3List.add(categoryList);
							else if (i == 5)
								category5List.add(categoryList);

						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("loadCategoryData", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds subTypes from the customer hierarchy for the configured align mode, storing
	 * {display name, Hierarchy_Code} per row.
	 */
	public final void loadSubTypes() {
		try {
			subTypes = new ArrayList<>();

			Cursor cursor = DbCommon.getCustomerHierarchy(this,
					LocationConfig.getAlignMode() , null, false);

			String languageField = "Hierarchy_NameA";
			String englishField = "Hierarchy_Name";

			// A set, non-English language reads Hierarchy_NameA first; otherwise Hierarchy_Name is
			// read first, and the other column is the fallback.
			if (AppConfig.language != null && AppConfig.language.length() != 0
					&& !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				languageField = "Hierarchy_NameA";
				englishField = "Hierarchy_Name";
			} else {
				languageField = "Hierarchy_Name";
				englishField = "Hierarchy_NameA";
			}

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						String nodeName = cursor.getString(cursor
								.getColumnIndex(languageField));

						// A null or empty name in the preferred column is replaced by the other
						// column's value.
						if (nodeName == null || nodeName.length() == 0) {
							nodeName = cursor.getString(cursor
									.getColumnIndex(englishField));
						}
						String nodeCode = cursor.getString(cursor
								.getColumnIndex("Hierarchy_Code"));
						subTypes.add(new String[] { nodeName, nodeCode });
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("loadSubTypeList", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Opens a single-choice dialog of category 1 descriptions, with the current button text
	 * pre-selected (the first item when none matches). Choosing writes the description to the
	 * button; saveProspect later maps it back to a code.
	 */
	public void showCategory1(View v) {
		try {
			String[] items = new String[category1List.size()];
			// Shares the array so the click listener can read the chosen text.
			final CharSequence[] sitems = items;
			int checkedItem = 0;
			for (int i = 0; i < category1List.size(); i++) {
				items[i] = category1List.get(i)[1];

				if (category1List.get(i)[1].equals(category1Button.getText()
						.toString()))
					checkedItem = i;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LocationConfig.getLabel1());

			builder.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							category1Button.setText(sitems[which]);
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			FileLogger.logException("btnCategory1", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Same as showCategory1, for category 2 and its label.
	 */
	public void showCategory2(View v) {
		try {
			String[] items = new String[category2List.size()];
			final CharSequence[] sitems = items;
			int checkedItem = 0;
			for (int i = 0; i < category2List.size(); i++) {
				items[i] = category2List.get(i)[1];
				if (category2List.get(i)[1].equals(category2Button.getText()
						.toString()))
					checkedItem = i;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LocationConfig.getLabel2());

			builder.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							category2Button.setText(sitems[which]);
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			FileLogger.logException("btnCategory2", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Same as showCategory1, for category 3 and its label.
	 */
	public void showCategory3(View v) {
		try {
			String[] items = new String[category3List.size()];
			final CharSequence[] sitems = items;
			int checkedItem = 0;
			for (int i = 0; i < category3List.size(); i++) {
				items[i] = category3List.get(i)[1];
				if (category3List.get(i)[1].equals(category3Button.getText()
						.toString()))
					checkedItem = i;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LocationConfig.getLabel3());

			builder.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							category3Button.setText(sitems[which]);
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			FileLogger.logException("btnCategory3", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Same as showCategory1, for category 5, with a null check on its list first.
	 */
	public void showCategory5(View v) {
		try {
			if (category5List != null) {
				String[] items = new String[category5List.size()];
				final CharSequence[] sitems = items;
				int checkedItem = 0;
				for (int i = 0; i < category5List.size(); i++) {
					items[i] = category5List.get(i)[1];
					if (category5List.get(i)[1].equals(category5Button.getText()
							.toString()))
						checkedItem = i;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LocationConfig.getLabel5());

				builder.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								category5Button.setText(sitems[which]);
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception ex) {
			FileLogger.logException("btnCategory5", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Subtype dialog built from the names at index 0, pre-selecting the entry whose name equals
	 * the button text. Unlike the category dialogs, its exceptions are not caught here.
	 */
	public void btnSpinnerClick(View v) {
		String[] items = new String[subTypes.size()];
		final CharSequence[] sitems = items;
		int checkedItem = 0;
		for (int i = 0; i < subTypes.size(); i++) {
			items[i] = subTypes.get(i)[0];
			if (subTypes.get(i)[0].equals(subTypeButton.getText().toString()))
				checkedItem = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sub Type");

		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						subTypeButton.setText(sitems[which]);
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Area type dialog built from descriptions at index 1, pre-selecting the entry matching the
	 * button text.
	 */
	public void btnAreaTypeClick(View v) {
		String[] items = new String[areaTypes.size()];
		final CharSequence[] sitems = items;
		int checkedItem = 0;
		for (int i = 0; i < areaTypes.size(); i++) {
			items[i] = areaTypes.get(i)[1];
			if (areaTypes.get(i)[1].equals(areaTypeButton.getText().toString()))
				checkedItem = i;
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(getString(R.string.LblText_AreaType));

		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						areaTypeButton.setText(sitems[which]);
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts a fresh capture directly, without the validation and coordinate reset done in
	 * handleDone.
	 */
	public void btnGPSCapture(View v) {
		startGpsCapturing();
	}

	/**
	 * Does nothing in read-only mode. Otherwise it reads dobInput as dd-MM-yyyy, so "07-09-..."
	 * gives day 7 and month index 8; text that cannot be parsed is logged and the previous picker
	 * values stay.
	 */
	public void showDatePicker(View v) {
		if (!readOnly) {
			try {
				String dob = dobInput.getText().toString();
				if (!dob.equals("")) {
					pickerDay = Integer.valueOf(dob.substring(0, 2));
					pickerMonth = Integer.valueOf(dob.substring(3, 5)) - 1;
					pickerYear = Integer.valueOf(dob.substring(6, 10));
				}
			} catch (Exception ex) {
				FileLogger.logException("showDatePicker", ex,
						ProspectAddEdit.class.getSimpleName());
			}

			// Dialog id 0 is built by onCreateDialog.
			showDialog(0);
		}
	}

	/**
	 * Opens the district list with request code 1; the choice returns through onActivityResult.
	 */
	public void showDestrictList(View v) {
		Intent intent = new Intent(this, DistrictSelection.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					dateSetListener, pickerYear, pickerMonth, pickerDay);
			return dateDialog;

		default:
			return null;
		}
	}

	/**
	 * Pads month and day to two digits and writes two forms: dd-MM-yyyy into dobInput and
	 * yyyy-MM-dd into selectedDob. monthOfYear is zero-based, so 8 becomes "09" and 9 becomes
	 * "10"; day 7 becomes "07".
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String month = "", sday = "";

			if (monthOfYear < 9)
				month = "0" + (monthOfYear + 1);
			else
				month = String.valueOf(monthOfYear + 1);

			if (dayOfMonth <= 9)
				sday = ("0" + dayOfMonth);
			else
				sday = String.valueOf(dayOfMonth);

			String date = sday + "-" + (month) + "-" + year;
			String dateForDb = year + "-" + (month) + "-" + sday;
			selectedDob = dateForDb;
			dobInput.setText(date);
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The extra holds a position in DistrictSelection's static lists, not a name;
				// fromFilteredList says which list that position refers to.
				int districtIndex = data.getIntExtra("DistrictName", 0);
				HashMap<String, String> selectedDistrict;
				if (DistrictSelection.fromFilteredList) {
					selectedDistrict = DistrictSelection.filteredDistricts
							.get(districtIndex);
				} else {
					selectedDistrict = DistrictSelection.districtList
							.get(districtIndex);
				}

				districtId = selectedDistrict.get("Id");
				districtButton.setText(selectedDistrict.get("Desc"));
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Prospect survey done, so the competitor survey runs next, or saveProspect directly
			// when there is none.
			startCompetitorSurvey();
		}

		if (requestCode == 3 && resultCode == RESULT_OK) {
			saveProspect();
		}
	}

	/**
	 * Inserts a DbCstOpControl record with customer id 0; failures are logged and do not stop the
	 * survey launch.
	 */
	public final void generateVisitKey() {
		try {
			DbCstOpControl cstOpControl;
			cstOpControl = new DbCstOpControl(this);
			cstOpControl.setCustomerId(0);
			cstOpControl.insertRecord();
		} catch (Exception ex) {
			FileLogger.logException("visitKeyGeneration", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Entry point for Next and left swipe. Nothing happens unless validateData passes; view mode
	 * then closes with RESULT_OK.
	 */
	public void handleDone() {
		try {
			if (validateData()) {
				if ((screenId != null)
						&& screenId.equalsIgnoreCase("ProspectScreenEditable")) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Zeroing the shared coordinates lets gpsHandler's case 2 tell that no new fix
					// arrived.
					app.longitude = 0.0;
					app.latitude = 0.0;
					startGpsCapturing();
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Looks up the survey of type 5, creates the UUID used as prospectId, records it with
	 * prospectDetails and a visit key, then opens Survey with request code 2.
	 */
	public final void startProspectSurvey() {
		try {
			SurveyDao surveyDao = new SurveyDao(this);
			int surveyId = surveyDao.findSurveyIdByType(5);

			prospectId = AppUtils.generateUuid();
			prospectDetails.ignoreSurveyKey(prospectId);
			generateVisitKey();

			
	        Intent intent = new Intent(this,Survey.class);                       
	        intent.putExtra(Survey.surveyIdExtra, surveyId);
	        intent.putExtra(Survey.surveyTypeExtra, 5);
	        intent.putExtra(Survey.callingClassExtra, "Prospect");
	        intent.putExtra(Survey.prospectIdExtra, prospectId);
	        
	        
	        // Asks Survey to prefill when stored responses already exist for this survey id.
	        if (surveyDao.hasSurveyResponses(surveyId)) {
	        	intent.putExtra(Survey.prefillExtra, true);
	        } else {
	        	intent.putExtra(Survey.prefillExtra, false);
	        }
	        startActivityForResult(intent, 2);
		} catch (Exception ex) {
			FileLogger.logException("startProspectSurvey", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Opens the type 2 survey with request code 3 under the same prospectId when a competitor
	 * survey exists; otherwise it saves at once.
	 */
	public final void startCompetitorSurvey() {
		try {
			SurveyDao surveyDao = new SurveyDao(this);

			if (surveyDao.isCompetitorSurveyPresent()) {
				int surveyId = surveyDao.findSurveyIdByType(2);

				Intent intent = new Intent(this,Survey.class);                       
		        intent.putExtra(Survey.surveyIdExtra, surveyId);
		        intent.putExtra(Survey.callingClassExtra, "Prospect");
		        intent.putExtra(Survey.prospectIdExtra, prospectId);
		        if (surveyDao.hasSurveyResponses(surveyId)) {
					intent.putExtra(Survey.prefillExtra, true);
				}else {
					intent.putExtra(Survey.prefillExtra, false);
				}
		        startActivityForResult(intent, 3);
			} else {
				saveProspect();
			}
		} catch (Exception ex) {
			FileLogger.logException("startCompetitorSurvey", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	public final void startGpsCapturing() {
		try {
			// The last argument is passed as 0; the outcome comes back as a message to gpsHandler.
			GpsCaptureSession gpsSession = new GpsCaptureSession(this,
					this.gpsHandler, geoRequired, 0);
			gpsSession.startGps();
		} catch (Exception ex) {
			FileLogger.logException("startGpsCapturing", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Final step of the chain, reached from onActivityResult with code 3 or from
	 * startCompetitorSurvey. It copies each field into prospectDetails, turns button texts back
	 * into codes, writes the row, and finishes.
	 */
	public void saveProspect() {
		try {
			prospectDetails.setCustomerName(nameInput.getText().toString());
			prospectDetails.setAddress1(address1Input.getText().toString());
			prospectDetails.setAddress2(address2Input.getText().toString());
			prospectDetails.setCity(cityInput.getText().toString());
			prospectDetails.setAddress4(address4Input.getText().toString());
			prospectDetails.setState(stateInput.getText().toString());
			prospectDetails.setZip(zipInput.getText().toString());

			prospectDetails.setEmail(emailInput.getText().toString());
			prospectDetails.setContactPerson(contactInput.getText().toString());
			prospectDetails.setPhone(phoneInput.getText().toString());
			prospectDetails.setFax(faxInput.getText().toString());
			prospectDetails.setGeoCodeX(geoCodeX);
			prospectDetails.setIdNumber(ownerIdInput.getText().toString());

			// Button text is matched against names, so the first of any duplicate names wins; with
			// no match, no hierarchy code is set.
			for (int i = 0; i < subTypes.size(); i++) {
				if (subTypes.get(i)[0].equals(subTypeButton.getText()
						.toString())) {
					prospectDetails.setHierarchyCode(subTypes.get(i)[1]);
					break;
				}
			}

			prospectDetails.setGeoCodeY(geoCodeY);

			if (districtId != null)
				prospectDetails.setAddress3(districtId);
			else
				prospectDetails.setAddress3(prospect.getAddress3());

			if (selectedDob != null) {
				prospectDetails.setDateOfBirth(selectedDob);
			} else {
				prospectDetails.setDateOfBirth(prospect.getDateOfBirth());
			}

			// Descriptions are matched at index 1 and the code at index 0 is stored; when nothing
			// matches, no code is set for that category.
			for (int i = 0; i < category1List.size(); i++) {
				if (category1List.get(i)[1].equals(category1Button.getText()
						.toString())) {
					prospectDetails.setCategoryCode1((category1List.get(i)[0]));
					break;
				}
			}

			for (int i = 0; i < category2List.size(); i++) {
				if (category2List.get(i)[1].equals(category2Button.getText()
						.toString())) {
					prospectDetails.setCategoryCode2((category2List.get(i)[0]));
					break;
				}
			}

			for (int i = 0; i < category3List.size(); i++) {
				if (category3List.get(i)[1].equals(category3Button.getText()
						.toString())) {
					prospectDetails.setCategoryCode3((category3List.get(i)[0]));
					break;
				}
			}

			if(category5List!=null){
				for (int i = 0; i < category5List.size(); i++) {
					if (category5List.get(i)[1].equals(category5Button.getText()
							.toString())) {
						prospectDetails.setCategoryCode5((category5List.get(i)[0]));
						break;
					}
				}
			}

			if (areaTypes != null) {
				for (int i = 0; i < areaTypes.size(); i++) {
					if (areaTypes.get(i)[1].equals((areaTypeButton.getText()
							.toString()))) {
						prospectDetails.setAreaType((areaTypes.get(i)[0]));
						break;
					}
				}
			}

			if (AppConfig.numberOfRows == 1) {
				geoRequired = true;
			}

			// View mode updates the row keyed by existingProspectId and opens ProspectScreen; a
			// new prospect is inserted under prospectId with status 1 and returns RESULT_OK.
			if ((screenId != null)
					&& screenId.equalsIgnoreCase("ProspectScreenEditable")) {
				prospectDetails.updateProspect(existingProspectId);
				Toast.makeText(this, getString(R.string.Msg_UpdateSuccess),
						Toast.LENGTH_SHORT).show();

				startActivity(new Intent(this, ProspectScreen.class));
			} else {
				prospectDetails.ignoreBeatIndex(0);
				prospectDetails.ignoreFlag((byte) 1);
				prospectDetails.setCustomerStatus((byte) 1);
				prospectDetails.insertProspect(prospectId);
				Toast.makeText(this, getString(R.string.Msg_AddSuccess),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);

			}

			// Reached in both modes once the write has not thrown; on an exception the activity
			// stays open.
			finish();
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmGoBack();
			return true;
		}

		return false;
	}

	/**
	 * Yes leaves with RESULT_CANCELED; No only closes the prompt.
	 */
	public final void confirmGoBack() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt))
				.setMessage(getString(R.string.Msg_DoUWantGoBack))
				.setPositiveButton(getString(R.string.Msg_Yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						}).setNegativeButton(getString(R.string.Msg_No), null).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on each resume so the screen follows the configured language.
		AppUtils.setLanguage(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If AppUtils reports this activity as already loaded, this copy closes before a layout is
		// set.
		if (AppUtils.checkActivityLoaded((Context) this)) {
			finish();
			return;
		}
		setContentView(R.layout.prospect_add_edit);

		app = (XnappPreSalesMain) getApplicationContext();

		try {

			setupToolbars(true, true, true, false, false,
					new int []{R.id.item_next}, null, getString(R.string.TitleText_AddCustomerProspect));
			// Cancelled is the default result, so leaving without a save reports RESULT_CANCELED.
			setResult(RESULT_CANCELED, new Intent());
			initialize();

		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex,
					ProspectAddEdit.class.getSimpleName());
		}
	}

	/**
	 * Checks the fields in a fixed order and reports only the first failure as a toast. Required
	 * are name, subtype, area type, address 1 and address 4; coordinates when the card flag is 1;
	 * and a well-formed email when one is typed.
	 */
	public final boolean validateData() {
		try {
			if (nameInput.getText().toString().trim().equals("")) {
				Toast.makeText(
						this,
						getString(R.string.Msg_CustomerNameNotBeEmpty),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (subTypeButton.getText().toString().trim().equals("")) {
				Toast.makeText(
						this,
						getString(R.string.Msg_OutletSubTypNotBeEmpty),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (areaTypeButton.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.Msg_AreaTypeNotBeEmpty),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (address1Input.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getString(R.string.Msg_CustomerAddressNotBeEmpty),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (address4Input.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getString(R.string.Msg_CustomerAddress4NotBeEmpty),
						Toast.LENGTH_SHORT).show();
				return false;
			} else if ((LocationConfig.getCardFlag() == 1)
					&& ((geoCodeX.equals("0") || geoCodeY.equals("0")))) {
				Toast.makeText(this,
						getString(R.string.Msg_newCustomerGeoCode),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			else if ((emailInput.getText().toString() != null)
					&& (emailInput.getText().toString().length() > 0)
					&& !isValidEmail(emailInput.getText().toString())) {
				Toast.makeText(this, getString(R.string.Msg_InvalidEmail),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// Only after every check passes are the text fields passed through removeInvalidChars,
			// so saveProspect reads the processed text.
			AppUtils.removeInvalidChars(this.nameInput);
			AppUtils.removeInvalidChars(this.address1Input);
			AppUtils.removeInvalidChars(this.address2Input);
			AppUtils.removeInvalidChars(this.cityInput);
			AppUtils.removeInvalidChars(this.address4Input);
			AppUtils.removeInvalidChars(this.stateInput);
			AppUtils.removeInvalidChars(this.stateInput);
			AppUtils.removeInvalidChars(this.zipInput);
			AppUtils.removeInvalidChars(this.emailInput);
			AppUtils.removeInvalidChars(this.contactInput);
			AppUtils.removeInvalidChars(this.phoneInput);
			AppUtils.removeInvalidChars(this.faxInput);
			AppUtils.removeInvalidChars(this.dobInput);

			return true;
		} catch (Exception ex) {
			FileLogger.logException("validateData", ex,
					ProspectAddEdit.class.getSimpleName());
		}
		// Reached only when a check threw; the exception is logged and the form counts as invalid.
		return false;
	}

	@Override
	public void onDestroy() {
		// Tells AppUtils this activity is being destroyed before the platform teardown runs.
		AppUtils.clearDestroyedActivity(this, "ProspectAddEdit - onDestroy");
		super.onDestroy();
	}

}
