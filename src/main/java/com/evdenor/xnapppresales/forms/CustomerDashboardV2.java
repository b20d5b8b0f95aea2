/*
 * Shows a customer dashboard screen and routes the user onward from it. onCreate reads a
 * CustomerDetails extra and fills cabinet data, percent growth and a list of sales targets through
 * CustomerDashboardDao. Then either configurable header fields or a fixed header is shown. While
 * loading the targets, the code sets iqPerfect and allZeroPerfectStore, which the header, the
 * dashboard fields and the CustomerReview intents all read. Characters 5 and 6 of
 * AppConfig.defaultFlags decide whether the screen opens the review at once, skips straight on, or
 * waits for the user. Results from child screens flow back through onActivityResult to decide when
 * this screen finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.DashboardExpandableAdapter;
import app.model.CustomerDetails;
import app.model.DashboardRow;
import app.model.FormField;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DashboardLoader;
import app.util.FileLogger;
import app.data.CustomerDashboardDao;
import app.data.FormCustomization;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.CustomerSalesInfo;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class CustomerDashboardV2 extends XnappBaseActivity {

	/**
	 * Becomes true once any target row is below its goal with a nonzero threshold balance, subject
	 * to flag 525. The code never resets it to false.
	 */
	public boolean iqPerfect = false;
	/**
	 * Becomes true only when flag 525 is 1 and at least one target row has
	 * IncludeTargetForPerfectStore equal to 1.
	 */
	public boolean allZeroPerfectStore = false;
	public float percentGrowth;
	public String totalVolume;

	public CustomerDashboardDao dataAccess;

	public CustomerDetails customerDetails;

	/**
	 * Holds the CabinetNo column of the first cabinet row. It stays null when there is no row.
	 */
	public String customerCode;
	public String channel;
	public int customerId;
	public Cursor cabinetCursor;
	public Cursor growthCursor;

	public TextView channelSubtypeView;
	public TextView iqPerfectView;
	public TextView cabinetView;
	public TextView percentGrowthView;
	public TextView cabinetCapacityView;
	public ExpandableListView dashboardList;
	public ArrayList<FormField> dashboardFields;
	public DashboardLoader fieldFormatter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns early without building views when the helper reports this activity as already
		// loaded.
		if(AppUtils.checkActivityLoaded(this))
		{
			finish(); return;
		}

		setContentView(R.layout.xv2_customer_dashboard);

		try
		{
			fieldFormatter = new DashboardLoader(CustomerDashboardV2.this);

			setupToolbars(true, true, true, false, false,
					new int[] { 103, R.id.item_next }, new int[] {},
					getString(R.string.TitleText_CustomerDashboard));

			bindViews();
			dataAccess = new CustomerDashboardDao(this);
			customerDetails = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
			channel = customerDetails.getChannel();
			customerId = customerDetails.getCustomerId();
			
			// Refers to the same view as llCustomHeader below. It is only used to hide the custom
			// header in the else branch.
			LinearLayout tvCustomHeader = (LinearLayout) findViewById(R.id.llCustomHeader);

			// These loads must run before either header path, because the header reads
			// customerCode, totalVolume, percentGrowth and the two flags they set.
			loadCabinetDetails(customerId);
			loadPercentGrowth(customerId);
			loadTargetData();

			FormCustomization customHeader=new FormCustomization(this);
			if(customHeader.hasCustomizationDetails("CUST_DASHBOARD","CUST_DASHBOARD_HEADER")>0)
			{
				LinearLayout llCustomHeader = (LinearLayout) findViewById(R.id.llCustomHeader);
				llCustomHeader.setVisibility(View.VISIBLE);

				dashboardFields = fieldFormatter.loadDashboardFields(this, llCustomHeader, "CUST_DASHBOARD", "CUST_DASHBOARD_HEADER", 1);

				findViewById(R.id.llHeader).setVisibility(View.GONE);

				populateDashboardFields();
			}
			else
			{
				tvCustomHeader.setVisibility(View.GONE);
				populateHeader();
			}
			// When flag character 6 is '0', the dashboard is skipped right after being built, so
			// the user never interacts with it.
			if (AppConfig.defaultFlags.charAt(6) == '0') {
				navigateNext();
			}
			// When flag character 5 is '1', the review screen opens on menu id 4 through the
			// static CustomerDashboard.nextMenuId.
			if (AppConfig.defaultFlags.charAt(5) == '1') {
				CustomerDashboard.nextMenuId = 4;
				openCustomerReview();
			}
			FileLogger.writeTaggedLog("CustomerDashboard - OnCreate", getClass().getSimpleName(), 2, "NAV");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a language change made in another screen applies when returning
		// here.
		AppUtils.setLanguage(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When flag character 5 is '1', Back reopens the review on menu 4 instead of leaving
			// this screen.
			if (AppConfig.defaultFlags.charAt(5) == '1') {
				CustomerDashboard.nextMenuId = 4;
				openCustomerReview();
			} else {
				FileLogger
						.writeTaggedLog("KEYCODE_BACK", CustomerDashboardV2.class.getSimpleName(),
								2, "NAV");
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this,"CustomerDashboard - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the B2B dashboard started by navigateNext. When it succeeds, the OK result
		// is passed back to this screen's caller.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		} else if (AppConfig.defaultFlags.charAt(5) == '1') {
			// In review mode a returning child only closes this screen if
			// CustomerDashboard.reviewReturned is set. No result is set in that case.
			if (!CustomerDashboard.reviewReturned) {
				return;
			}
		} else {
			// Otherwise only an OK result closes this screen and is passed on. Any other result
			// leaves the dashboard open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				return;
			}
		}
		finish();
	}

	public final void bindViews() {
		channelSubtypeView = (TextView) findViewById(R.id.tvChannelSubtype);
		iqPerfectView = (TextView) findViewById(R.id.tvIQPerfect);
		cabinetView = (TextView) findViewById(R.id.tvCabinet);
		percentGrowthView = (TextView) findViewById(R.id.tvPercentGrowth);
		cabinetCapacityView = (TextView) findViewById(R.id.tvCabinetCapacity);
		dashboardList = (ExpandableListView) findViewById(R.id.lvCustomerDashboard);
	}

	/**
	 * Reads every target row for the customer into DashboardRow objects and gives them to the
	 * expandable list. Along the way it raises iqPerfect and allZeroPerfectStore. The month list
	 * handed to the adapter stays empty.
	 */
	public final void loadTargetData() {

		try {
			DashboardRow targetSelect = null;
			ArrayList<DashboardRow> lstTarget = new ArrayList<DashboardRow>();
			ArrayList<DashboardRow> lstMonthTarget = new ArrayList<DashboardRow>();
			String langaugeName = "TargetNameA";
			String targetName = "TargetName";

			Cursor cTarget = dataAccess.getTargets(customerId);
			// For a null, empty or English language, the two column names swap. The target name is
			// then read from TargetName and the local name from TargetNameA. Any other language
			// uses the reverse.
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				targetName = "TargetNameA";
				langaugeName = "TargetName";
			}

			if (cTarget != null) {
				if (cTarget.moveToFirst()) {
					do {

						targetSelect = new DashboardRow();
						targetSelect.setTargetName(cTarget.getString(cTarget
								.getColumnIndex(langaugeName)));
						targetSelect.setTargetNameLocal(cTarget
								.getString(cTarget.getColumnIndex(targetName)));
						// Math.round on a double gives a long, and on a float gives an int, so
						// values like 79.5 become 80.
						targetSelect
								.setAchieved(Math.round(cTarget.getDouble(cTarget
										.getColumnIndex("TargetAchieved"))));
						targetSelect.setPercentageAchieved(Math.round(cTarget
								.getDouble(cTarget
										.getColumnIndex("PercentageAchieved"))));
						targetSelect
								.setPercentageAchievedMonth(Math
										.round(cTarget.getFloat(cTarget
												.getColumnIndex("PercentageAchievedMonth"))));
						targetSelect.setDisplayIndicator(cTarget.getInt(cTarget
								.getColumnIndex("DisplayIndicator")));
						targetSelect
								.setTargetGroup(cTarget.getString(cTarget
										.getColumnIndex("TargetGroup")));
						targetSelect
								.setThreshold1(Math.round(cTarget.getDouble(cTarget
										.getColumnIndex("Threshold1"))));
						targetSelect
								.setTarget(Math.round(cTarget.getDouble(cTarget
										.getColumnIndex("Target"))));
						targetSelect
								.setTillDateTarget(Math.round(cTarget.getDouble(cTarget
										.getColumnIndex("TillDateTarget"))));
						targetSelect
								.setTillDateTargetAmount(Math.round(cTarget.getFloat(cTarget
										.getColumnIndex("TillDateTarget"))));
						targetSelect.setIncludeTarget(cTarget.getInt(cTarget
								.getColumnIndex("IncludeTargetForPerfectStore")));
						targetSelect
								.setMonthTarget(Math.round(cTarget.getDouble(cTarget
										.getColumnIndex("MonthTarget"))));
						targetSelect
								.setThresholdMonthTarget(cTarget.getDouble(cTarget
										.getColumnIndex("ThresholdMonthTarget")));
						targetSelect
								.setThresholdBalance(cTarget.getDouble(cTarget
										.getColumnIndex("ThresholdBalance")));
						targetSelect.setBalance(cTarget.getDouble(cTarget
								.getColumnIndex("Balance")));


						// Example: achieved 80 against target 100 colours the row red. With flag
						// 525 at 0 and a threshold balance of 5, iqPerfect becomes true.
						if (targetSelect.getAchieved() >= targetSelect
								.getTarget()) {
							targetSelect.setColor(getResources().getColor(
									R.color.green));
						} else {
							targetSelect.setColor(getResources().getColor(
									R.color.red));
							if (LocationConfig.getFlag525() == 0) {
								if (targetSelect.getThresholdBalance() != 0) {
									iqPerfect = true;
								}
							}
						}
						// With flag 525 at 1, only rows marked for the perfect store count. Any
						// such row sets allZeroPerfectStore, and an unmet one with a nonzero
						// threshold balance sets iqPerfect.
						if (LocationConfig.getFlag525() == 1) {
							if (targetSelect.getIncludeTarget() == 1) {
								allZeroPerfectStore = true;
								if (targetSelect.getAchieved() < targetSelect.getTarget()) {
									if (targetSelect.getThresholdBalance() != 0) {
										iqPerfect = true;
									}
								}
							}
						}

						lstTarget.add(targetSelect);
					} while (cTarget.moveToNext());

				}
				cTarget.close();
			}
			// The adapter is set even when the cursor was null or empty, so the list then shows no
			// groups.
			DashboardExpandableAdapter listAdapter = new DashboardExpandableAdapter(
					this, lstTarget, lstMonthTarget,dashboardList);
			dashboardList.setAdapter(listAdapter);
		} catch (Exception e) {
			FileLogger.logException("loadCustomerDashboardData", e,
					CustomerDashboardV2.class.getSimpleName());
		}

	}

	public final void populateHeader() {
		try {

			// append keeps any text already in the layout's views and adds the value after it.
			channelSubtypeView.append(String.valueOf(channel));

			cabinetView.append(String.valueOf(customerCode));
			percentGrowthView.setText(String.valueOf(percentGrowth));

			// A null totalVolume, meaning no cabinet row was found, is shown as "0".
			if (totalVolume != null) {
				cabinetCapacityView.setVisibility(View.VISIBLE);
				cabinetCapacityView.append(String.valueOf(totalVolume));
			} else {
				cabinetCapacityView.setText("0");
				cabinetCapacityView.setVisibility(View.VISIBLE);
			}
			iqPerfectView
					.setText(dataAccess.indicatorLabel(customerId, getResources().getString(R.string.LblText_IQ_Perfect)));
			if (iqPerfect) {
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_red, 0);
			} else {
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_green, 0);
			}
			// With flag 525 at 1 and no included target, the neutral icon replaces the red or
			// green one chosen above.
			if (LocationConfig.getFlag525() == 1) {
				if(!allZeroPerfectStore){
					iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_perfect_default, 0);
				}
			}
		} catch (Exception e) {
			FileLogger.logException("loadCustomerDashboardHeader", e, CustomerDashboardV2.class.getSimpleName());
		}
	}

	/**
	 * Copies CabinetNo and TotalVolume from the first row only. The cursor is closed in finally,
	 * even if reading fails.
	 */
	public final void loadCabinetDetails(int customerID) {
		try {

			cabinetCursor = dataAccess.getCabinetDetails(customerID);

			if (cabinetCursor != null && cabinetCursor.moveToFirst()) {
				customerCode = cabinetCursor.getString(cabinetCursor.getColumnIndex("CabinetNo"));
				totalVolume = cabinetCursor.getString(cabinetCursor.getColumnIndex("TotalVolume"));
			}

		} catch (Exception e) {

			FileLogger.logException("getCabinetsDetails", e, this.getClass().getSimpleName());
		} finally {
			if (cabinetCursor != null && !cabinetCursor.isClosed()) {
				cabinetCursor.close();
			}
		}
	}

	/**
	 * Reads PercentGrowth from the first row. If there is no row, percentGrowth keeps its float
	 * default of 0.
	 */
	public final void loadPercentGrowth(int customerID) {
		try {

			growthCursor = dataAccess.getPercentGrowth(customerID);

			if (growthCursor != null && growthCursor.moveToFirst()) {
				percentGrowth = growthCursor.getFloat(growthCursor.getColumnIndex("PercentGrowth"));
			}

		} catch (Exception e) {

			FileLogger.logException("getPercentGrowth", e, this.getClass().getSimpleName());
		} finally {
			if (growthCursor != null && !growthCursor.isClosed()) {
				growthCursor.close();
			}
		}
	}

	/**
	 * Fills each configured header field from its parameter, then hides it or sets its text or
	 * icon. Both cursors are queried again and held open for the whole loop, then closed in
	 * finally. An exception stops the remaining fields.
	 */
	public final void populateDashboardFields()
	{
		String parameter = "";
		try
		{
			boolean custInfo_Found = false;
			boolean assetInfo_Found = false;

			growthCursor = dataAccess.getPercentGrowth(customerId);
			cabinetCursor = dataAccess.getCabinetDetails(customerId);

			if (growthCursor != null && growthCursor.moveToFirst())
				custInfo_Found = true;

			if (cabinetCursor != null && cabinetCursor.moveToFirst())
				assetInfo_Found = true;

			for(FormField field : dashboardFields)
			{
				parameter = field.getParameter();

				if (parameter != null && ! parameter.equals(""))
				{
					// field has parameter to format data or salesflow types
					String resultValue = "";
					// The parameter is split on ':' into tokens. A token that parses as an integer
					// is a sales-flow type. Otherwise sfType is 0 and the token is used as a column
					// name in the field's data source.
					String[] parameters = parameter.split(":");
					int sfType = 0;

					for(int i = 0; i < parameters.length; i++)
					{
						parameter = parameters[i];
						sfType = 0;

						try
						{
							// A non-numeric token throws here, and the error is only printed. The
							// token "0" also stays a column name, because 0 means "no sales-flow
							// type".
							sfType = Integer.parseInt(parameter);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						String value = "";

						if (sfType == 0)
						{
							// Column values come from the first row of the matching cursor. They
							// are empty when that cursor had no row, and an unknown data source
							// falls back to the field's default text.
							if (field.getDataSource().equalsIgnoreCase("CUSTOMERINFORMATION"))
								value = (custInfo_Found)?growthCursor.getString(growthCursor.getColumnIndex(parameter)):"";
							else if (field.getDataSource().equalsIgnoreCase("ASSETDETAILS"))
								value = (assetInfo_Found)?cabinetCursor.getString(cabinetCursor.getColumnIndex(parameter)):"";
							else {
								value = field.getDefaultText();
							}

							if (value == null || value.equalsIgnoreCase(""))
								value = field.getDefaultText();
						}
						else
						{
							// Types 23 to 26 give fixed or computed values. Any other number
							// leaves the value empty, so it adds nothing to the result.
							switch(sfType)
							{
							case 23:
								value = "IQ";
								break;

							case 24:
								value = channel;
								break;

							case 25:
								double mtd = CustomerSalesInfo.getMtdSales();
								value = String.valueOf(mtd);
								break;

							case 26:
								double avgBill = CustomerSalesInfo.getAverageSales();
								value = String.valueOf(avgBill);
								break;

							default:
								break;
							}
						}

						// treat a missing value as empty
						if (value == null)
							value = "";
						// values of format type 5 are kept unformatted
						if (!value.equals("") && field.getFormatType() != 5) {
							value = fieldFormatter.formatFieldValue(field, value);
						}

						// Separators only go between two non-empty parts. Example:
						// "PercentGrowth:24" with values "12.5" and "Retail" gives the formatted
						// growth, the resolved separator, then the channel.
						if (!resultValue.equals("") && !value.equals(""))
							resultValue += fieldFormatter.resolveSeparator(field.getSeparator());

						resultValue += value;
					}

					parameter = resultValue;
				}
				else
				{
					// field has no parameter to format data, so just set the label text with default(label's) text
					parameter = field.getDefaultText();
				}

				// A field whose combined text is empty is hidden. Field types other than 6 and 0
				// stay visible and untouched.
				if (parameter.equals(""))
					field.getView().setVisibility(View.GONE);
				else
				{
					switch (field.getFieldType())
					{
					// Type 6 shows the perfect-store icon as a background, using the same red,
					// green and neutral rules as populateHeader.
					case 6:
						if (iqPerfect)
							field.getView().setBackgroundResource(R.drawable.icon_perfect_red);
						else
							field.getView().setBackgroundResource(R.drawable.icon_perfect_green);

						if (LocationConfig.getFlag525() == 1 && !allZeroPerfectStore) {
							field.getView().setBackgroundResource(R.drawable.icon_perfect_default);
						}
						break;
					case 0:
						// Any text containing "IQ", such as the value from type 23, is replaced by
						// a Yes or No answer. Unlike the type 6 case, the NA override does not
						// check flag 525.
						if(parameter.contains("IQ"))
						{
							if (iqPerfect)
								((TextView) field.getView()).setText("No");
							else
								((TextView) field.getView()).setText("Yes");

							if (!allZeroPerfectStore) {
								((TextView) field.getView()).setText("NA");
							}
						}
						else
							((TextView) field.getView()).setText(parameter);

						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (growthCursor != null && !growthCursor.isClosed()) {
				growthCursor.close();
			}
			if (cabinetCursor != null && !cabinetCursor.isClosed()) {
				cabinetCursor.close();
			}
		}
	}

	/**
	 * With the B2B flag at 1, the B2B dashboard opens under request 1, and onActivityResult later
	 * decides whether to finish. Otherwise the screen finishes at once with OK.
	 */
	public void navigateNext() {

		if (RouteSettings.getB2bFlag() == 1) {
			Intent iCustB2BDashboard = new Intent(CustomerDashboardV2.this, CustB2BDashboard.class);
			iCustB2BDashboard.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customerDetails);
			startActivityForResult(iCustB2BDashboard, 1);
		} else {
			FileLogger.writeTaggedLog("btnNext", CustomerDashboardV2.class.getSimpleName(), 2, "NAV");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		// These extras are only used for submenu items 1 to 3. The filter item builds its own
		// intent in openCustomerReview.
		Intent i = new Intent(this, CustomerReview.class);

		i.putExtra("Channel", channel);
		i.putExtra("CustId", customerCode);
		i.putExtra("iqPerfect", iqPerfect);
		i.putExtra("PercentGrowth", percentGrowth);
		i.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);

		switch (item.getItemId()) {

		case R.id.item_filter:
			openCustomerReview();
			return true;

		case R.id.item_next:
			navigateNext();
			return true;

		// Ids 1, 2 and 3 are the submenu items added in prepareSubMenu. They open the review on
		// menu ids 0, 1 and 2 under request 0.
		case 1:
			i.putExtra("MenuId", 0);
			startActivityForResult(i, 0);
			return true;

		case 2:
			i.putExtra("MenuId", 1);
			startActivityForResult(i, 0);
			return true;

		case 3:
			i.putExtra("MenuId", 2);
			startActivityForResult(i, 0);
			return true;

		default:
			break;
		}
		return false;

	}

	@Override
	public void onSwipeRight() {
		// A right swipe leaves like Back does without review mode, but it ignores flag character
		// 5.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onSwipeLeft() {
		navigateNext();
	}

	public void openCustomerReview() {
		Intent i = new Intent(this, CustomerReview.class);

		i.putExtra("Channel", channel);
		i.putExtra("CustId", customerCode);
		i.putExtra("iqPerfect", iqPerfect);
		i.putExtra("PercentGrowth", percentGrowth);
		i.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);

		// The menu id comes from the static CustomerDashboard.nextMenuId, so it reflects whatever
		// value was last set there.
		i.putExtra("MenuId", CustomerDashboard.nextMenuId);
		startActivityForResult(i, 0);
	}

	@Override
	public void prepareSubMenu(Menu menu) {

		try
		{
			// Clearing first keeps the three items from piling up if the menu is prepared more
			// than once. Their ids must match the cases in handleCustomMenuItem.
			menu.clear();
			menu.add(1, 1, 0, R.string.LblText_SalesPerformance);
			menu.add(1, 2, 1, R.string.LblText_InvoiceAgeing);
			menu.add(1, 3, 2, R.string.LblText_SalesHistory);

			menu.findItem(1).setIcon(R.drawable.action_sales_performance);
			menu.findItem(2).setIcon(R.drawable.action_aging_invoice);
			menu.findItem(3).setIcon(R.drawable.action_sales_history);
		}
		catch (Exception e)
		{
			FileLogger.logException("onPrepareOptionsMenu", e, CustomerDashboardV2.class.getSimpleName());
		}
	}
}
