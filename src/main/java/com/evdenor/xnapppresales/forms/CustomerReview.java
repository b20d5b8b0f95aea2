/*
 * Shows one customer's review screens. These are sales performance targets in an expandable list
 * with a line chart, invoice ageing buckets in a list with a pie chart, sales history, sales
 * history by period, and promotions. For menu ids 0 to 4, onCreate reads the starting id from the
 * intent and calls the matching show*Mode method. Each show method sets toolbar items and
 * visibility, lays out header columns through loadHeader, then runs its load method, which reads a
 * CustomerReviewData cursor into the shared rows list or into groupItems/childItems and binds an
 * adapter. currentMode and secondaryToggle record the shown view for the chart toggle and the back
 * item. Leaving finishes the activity and either sets a result or updates static flags on
 * CustomerDashboard, depending on character 5 of AppConfig.paramADVSFA.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.adapter.ReadOnlyListAdapter;
import app.chart.LineChartBuilder;
import app.chart.PieChartBuilder;
import app.data.AppSettings;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerReviewData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.model.DashboardRow;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import org.achartengine.GraphicalView;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity whose views are found once in initViews and then reused by every mode; the load methods
 * replace list contents and adapters but not the views themselves.
 */
public class CustomerReview extends XnappBaseActivity {

	public TextView iqPerfectView;
    public TextView headerText1;
    public TextView headerText2;
    public TextView headerText3;
    public LinearLayout headerLayout;
    public LinearLayout bodyLayout;
    public LinearLayout salesChartLayout;
    public LinearLayout invoiceChartLayout;
    public LinearLayout subHeader1Layout;
    public LinearLayout subHeader2Layout;
    public LinearLayout outletLayout;
    public LinearLayout avgSalesLayout;

    public ListView listView;
    public ExpandableListView expandableListView;
	/**
	 * Row maps for the plain ListView, keyed by each mode's column keys; every list loader clears
	 * it first, so it only ever holds the current mode's rows, and loadInvoiceAging also hands it
	 * to the pie chart.
	 */
	public ArrayList<HashMap<String, String>> rows;
	public CustomerReviewData dataAccess;

	/**
	 * Top-level and nested sales performance rows, rebuilt by each loadSalesPerformance call and
	 * read directly by PerformanceAdapter, so the adapter must be created after they are filled.
	 */
	public ArrayList<DashboardRow> groupItems;
    public ArrayList<DashboardRow> childItems;

	/**
	 * Starting mode from the "MenuId" intent extra; values 0 to 4 match the show methods in the
	 * switch in onCreate, and any other value shows no mode.
	 */
	public int menuId;
	/**
	 * Current customer view mode: 0=Sales Performance, 1=Invoice Ageing, 2=Sales
	 * History, 3=Promotions, 4=Sales History Period.
	 */
	public int currentMode = 0;
	
	/**
	 * Toggle between the sales history and sales history period views on back navigation.
	 */
	public int secondaryToggle = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the utility reports this activity as already loaded, the new instance finishes
		// before any layout or data work is done.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		setContentView(R.layout.customer_review_layout);

		setupToolbars(true, true, true, false, false,
                new int[]{301, 113,
                        103, R.id.item_next},
                new int[]{},
                getString(R.string.LblText_SalesHistoryPeriod));

		initViews();
		dataAccess = new CustomerReviewData(this);
		// getExtras() is dereferenced directly, so the starting intent is expected to carry
		// MenuId, Channel, iqPerfect and isAllZeroPerfectStore.
		menuId = getIntent().getExtras().getInt("MenuId");
		String channel = getIntent().getExtras().getString("Channel");
		boolean iqPerfect = getIntent().getExtras().getBoolean("iqPerfect");
		boolean isAllZeroPerfectStore = getIntent().getExtras().getBoolean("isAllZeroPerfectStore");
		TextView textView = (TextView) findViewById(R.id.tvChannelSubtype);
		textView.setText(getString(R.string.LblText_Channel_sub_type));
		textView.append(Html.fromHtml("<b>" + channel + "</b>"));
		// The indicator label and icon are set here even when initViews hides the view because the
		// license note lacks "UL".
		iqPerfectView.setText(dataAccess.indicatorLabel(CustomerData.getCustomerId(), getResources().getString(R.string.LblText_IQ_Perfect)));
		// The iqPerfect extra picks between two drawables; the check below can then replace either
		// with the default drawable when flag 525 is 1 and isAllZeroPerfectStore is false.
		iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iqPerfect ? R.drawable.perfectoff : R.drawable.perfecton, 0);
		if (AppSettings.getFlag525() == 1 && !isAllZeroPerfectStore){
			iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfect_default, 0);
		}
        // showSalesPerformanceMode does not set currentMode, so menu id 0 relies on the field's
        // initial value of 0.
        switch (menuId) {
		case 0:
			showSalesPerformanceMode();
			break;
		case 1:
			showInvoiceAgeingMode();
			break;
		case 2:
			showSalesHistoryMode();
			break;
		case 3:
			showPromotionsMode();
			break;
		case 4:
			showSalesHistoryPeriodMode();
			break;
		}

		// When character 6 of the feature string is '0', goNext runs right after the first mode is
		// built, so the activity finishes during onCreate.
		if(AppConfig.paramADVSFA.charAt(6) == '0') {
			goNext();
		}
		
		AppLogger.writeTaggedLog("onCreate",CustomerReview.class.getSimpleName()
				, 2, "NAV");
	}
	
	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "CustomerReview - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key handling: when the switch in character 5 is on and the dashboard has a pending
		// next menu, reviewReturned tells CustomerDashboard this screen was left with back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLogger.writeTaggedLog("KEYCODE_BACK",CustomerReview.class.getSimpleName()
					, 2, "NAV");
			
			if(AppConfig.paramADVSFA.charAt(5) == '1' && CustomerDashboard.nextMenuId!=0){
				CustomerDashboard.reviewReturned = true;
			}
			
			finish();
			return true;
		}
		// Keys other than back return false here without calling the superclass handler.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}

	public void btnCustReview(View v) {
		finish();
	}
	
	@Override
	public void onSwipeRight() {
		// Swiping right leaves with RESULT_CANCELED, while goNext (swipe left or the next item)
		// either sets RESULT_OK or uses the dashboard flags.
		setResult(RESULT_CANCELED);
		finish();
	}


	@Override
	public void onSwipeLeft() {
		goNext();

	}
	
	/**
	 * Proceeds to next screen based on feature switch.
	 */
	public void goNext(){
		// With character 5 of the feature string set to '1', the dashboard's static navigation
		// state is reset and no result is set; otherwise RESULT_OK is returned to the caller.
		if (AppConfig.paramADVSFA.charAt(5) == '1') {
			CustomerDashboard.reviewReturned = false;
			CustomerDashboard.nextMenuId = 0;
			finish();
			return;
		}
		AppLogger.writeTaggedLog("btnNext",CustomerReview.class.getSimpleName()
				, 2, "NAV");
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Toggles chart display mode.
	 */
	public void toggleChart() {
		// Only modes 0 (sales performance) and 1 (invoice ageing) have a chart; in other modes the
		// chart item does nothing. Showing one chart hides the other, and hiding a chart makes
		// bodyLayout visible again and restores the mode title.
		switch (currentMode) {
		case 0:
			if (salesChartLayout.getVisibility() == View.GONE) {
				headerToolbar.setTitle(getString(R.string.LblText_SalesChart));
				salesChartLayout.setVisibility(View.VISIBLE);
				invoiceChartLayout.setVisibility(View.GONE);
			} else {
				salesChartLayout.setVisibility(View.GONE);
				bodyLayout.setVisibility(View.VISIBLE);
				headerToolbar.setTitle(getString(R.string.LblText_Sales));
			}
			break;
		case 1:
			if (invoiceChartLayout.getVisibility() == View.GONE) {
				headerToolbar.setTitle(getString(R.string.LblText_InvoiceAgeing) + " " +
						getString(R.string.LblText_Chart));
				invoiceChartLayout.setVisibility(View.VISIBLE);
				salesChartLayout.setVisibility(View.GONE);
			} else {
				invoiceChartLayout.setVisibility(View.GONE);
				bodyLayout.setVisibility(View.VISIBLE);
				headerToolbar.setTitle(getString(R.string.LblText_InvoiceAgeing));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Initializes ui references.
	 */
	public final void initViews() {
		// Exceptions from the lookups are logged and swallowed, so a view missing from the layout
		// leaves the fields after it null.
		try {
			iqPerfectView = (TextView) findViewById(R.id.tvIQPerfect);
            headerText1 = (TextView) findViewById(R.id.lstTitleText1);
            headerText2 = (TextView) findViewById(R.id.lstTitleText2);
            headerText3 = (TextView) findViewById(R.id.lstTitleText3);
            headerLayout = (LinearLayout) findViewById(R.id.lstTitle);

            listView = (ListView) findViewById(R.id.listView_CustomerReview);
            expandableListView = (ExpandableListView) findViewById(R.id.listView_CustomerReviewExpandable);
            bodyLayout = (LinearLayout) findViewById(R.id.linBodyReview);
            salesChartLayout = (LinearLayout) findViewById(R.id.liSalesPerfChart);
            invoiceChartLayout = (LinearLayout) findViewById(R.id.liInvoiceAgeingChart);
            subHeader1Layout = (LinearLayout) findViewById(R.id.linSubHeader1);
            subHeader2Layout = (LinearLayout) findViewById(R.id.linSubHeader2);
            outletLayout = (LinearLayout) findViewById(R.id.linsubOutlet);
            avgSalesLayout = (LinearLayout) findViewById(R.id.linsubAvgSales);

			rows = new ArrayList<>();
			
			headerToolbar.setTitle(getString(R.string.LblText_Profile));
			
			// An exact match with LICENSE_HIDE_INFO hides the linInfo3 block, while any license
			// note not containing "UL" hides the IQ perfect indicator and its separator line.
			if (AppSettings.getLicenseNote().equals(AppConstants.LICENSE_HIDE_INFO))
				findViewById(R.id.linInfo3).setVisibility(View.GONE);
			if (!AppSettings.getLicenseNote().contains("UL")) {
				iqPerfectView.setVisibility(View.GONE);
				findViewById(R.id.llLine).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			AppLogger.logException("initialize", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Loads header labels.
	 * @param weightsValue Weight values.
	 * @param valueCaptions Captions.
	 */
	public final void loadHeader(float[] weightsValue, String[] valueCaptions) {
		// weightsValue[0] is the header row's weight sum and weightsValue[1..4] are the column
		// weights, so the array is one longer than the number of weighted columns. For example,
		// {11, 5, 2, 2, 2} splits 11 across four columns as 5+2+2+2.
		try {
			TextView tva=(TextView)findViewById(R.id.lstTitleText4);
			ImageView iva=(ImageView)findViewById(R.id.imageView3);

			bodyLayout.setVisibility(View.VISIBLE);
			headerLayout.setWeightSum(weightsValue[0]);
			headerText1.setText(valueCaptions[0]);
			headerText1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[1]));
			headerText2.setText(valueCaptions[1]);
			headerText2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[2]));

			// Two captions hide the third column and its icon. Otherwise captions[2] fills column
			// three, which needs weightsValue[3].
			if(valueCaptions.length==2){
				headerText3.setVisibility(View.GONE);
				this.findViewById(R.id.imageView2).setVisibility(View.GONE);
			}else{
				headerText3.setVisibility(View.VISIBLE);
				this.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
				headerText3.setText(valueCaptions[2]);
				headerText3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[3]));
			}
			// The fourth column is shown only when five weights are given, and then captions[3]
			// must exist; the invoice ageing header {8, 3, 2, 3} with three captions leaves it
			// hidden.
			if(weightsValue.length==5){
				tva.setText(valueCaptions[3]);
				tva.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[4]));
				iva.setVisibility(View.VISIBLE);
				tva.setVisibility(View.VISIBLE);
			}else{
				iva.setVisibility(View.GONE);
				tva.setVisibility(View.GONE);
			}


		} catch (Exception ex) {
			AppLogger.logException("loadHeader", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Loads sales performance.
	 */
	public final void loadSalesPerformance() {

		try {
            rows.clear();
            groupItems = new ArrayList<>();
            childItems = new ArrayList<>();

            // Rows are split into groups and children below, and a null cursor leaves both lists
            // empty so the adapter shows nothing.
            Cursor cursor = dataAccess.getCustomerDashboardData(CustomerData.getCustomerId());

            String col1 = "TargetNameA";
            String col2 = "TargetName";

            // For a non-English language the two name columns swap roles. TargetName on the row
            // then comes from TargetNameA and TargetNameAlt from TargetName, so the displayed name
            // follows the language.
            if (AppConfig.language != null && AppConfig.language.length() != 0 &&
                    !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                col1 = "TargetName";
                col2 = "TargetNameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DashboardRow dr = new DashboardRow();

                        dr.setTargetName(cursor.getString(cursor.getColumnIndex(col2 ) ));
                        dr.setTargetNameAlt(cursor.getString(cursor.getColumnIndex(col1)));
                        dr.setTargetAchieved(Math.round(cursor.getFloat(
                                cursor.getColumnIndex("TargetAchieved"))));
                        dr.setPercentAchieved(Math.round(cursor.getFloat(
                                cursor.getColumnIndex("PercentageAchievedMonth"))));
                        dr.setDisplayIndicator(cursor.getInt(
                                cursor.getColumnIndex("DisplayIndicator")));
                        dr.setTargetGroup(cursor.getString(
                                cursor.getColumnIndex("TargetGroup")));
                        dr.setThreshold1(Math.round(cursor.getFloat(
                                cursor.getColumnIndex("Threshold1"))));
                        dr.setBalance(Math.round(cursor.getFloat(
                                cursor.getColumnIndex("Balance"))));
                        dr.setTarget(Math.round(cursor.getFloat(
                                cursor.getColumnIndex("Target"))));

                        // Because of the swap above, this resolves to the TargetName column in
                        // both languages, so grouping always compares TargetGroup against that
                        // column.
                        String name = dr.getTargetName();
                        if (AppConfig.language != null && AppConfig.language.length() != 0 &&
                                !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                            name = dr.getTargetNameAlt();
                        }

                        // A row is a child when its TargetGroup is non-empty and differs, ignoring
                        // case, from its own name. Rows with no group, or whose group names
                        // themselves, are top-level groups.
                        if (dr.getTargetGroup() != null &&
                                !dr.getTargetGroup().equals("") &&
                                !dr.getTargetGroup().equalsIgnoreCase(name)) {
                            childItems.add(dr);
                        } else {
                            groupItems.add(dr);
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            // The adapter takes groupItems.size() at construction, so it is built only after both
            // lists are complete; the chart is drawn from groups only.
            PerformanceAdapter adapter = new PerformanceAdapter();
            expandableListView.setAdapter(adapter);
            loadSalesPerformanceChart(groupItems);
		} catch (Exception ex) {
			AppLogger.logException("loadSalesPerformance", ex, CustomerReview.class.getSimpleName());
		}
	}

    /**
     * Handles the back menu item.
     */
    public void navigateBack() {
        // With the character-5 switch on and no pending dashboard menu, back simply closes the
        // screen.
        if (AppConfig.paramADVSFA.charAt(5) == '1') {
            if (CustomerDashboard.nextMenuId == 0) {
                finish();
                return;
            }
        }

        // From sales performance, back closes the screen and clears the dashboard's pending menu
        // when the switch is on.
        if (currentMode == 0) {
            finish();
            if (AppConfig.paramADVSFA.charAt(5) == '1') {
                CustomerDashboard.nextMenuId = 0;
            }
            return;
        }

        // From any other mode, back alternates between sales history and sales history period, and
        // secondaryToggle remembers which comes next. With the switch on, the first press shows
        // history and hides the outlet target block for the outlet target license. With it off,
        // the first press shows the period view.
        if (AppConfig.paramADVSFA.charAt(5) == '1') {
            if (secondaryToggle == 0) {
                showSalesHistoryMode();
                if(AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_OUTLET_TARGET))
                    outletLayout.setVisibility(View.GONE);
                secondaryToggle = 1;
            } else {
                showSalesHistoryPeriodMode();
                secondaryToggle = 0;
            }
        } else {
            if (secondaryToggle == 0) {
                showSalesHistoryPeriodMode();
                secondaryToggle = 1;
            } else {
                showSalesHistoryMode();
                secondaryToggle = 0;
            }
        }
    }

	/**
	 * Loads invoice aging.
	 */
	public final void loadInvoiceAging() {
		try {
			rows.clear();

			// weightsValue gives a sum of 8 and column weights 3, 2 and 3, and keys name the
			// label, document count and amount columns read by the list adapter.
			float[] weightsValue = {8f, 3f, 2f, 3f};
			String[] keys = { "type", "count", "value" };

            // These three settings define the ageing buckets: printDensity is the first bucket
            // start, maxBatch the bucket width and batchSize the limit beyond which invoices go to
            // the final "+" bucket.
            int printDensity = AppSettings.getPrintDensity();
            int maxBatch = AppSettings.getMaxBatch();
            int batchSize = AppSettings.getBatchSize();
			Cursor cursor = dataAccess.getPendingInvoices(CustomerData.getCustomerId());

			// listCount and listValue each hold single-entry maps from a bucket start (as a
			// string) to that bucket's invoice count or summed balance; entries are looked up by
			// key, not by position.
			ArrayList<HashMap<String, String>> listCount = new ArrayList<>();
			ArrayList<HashMap<String, String>> listValue = new ArrayList<>();
			listValue.clear();

			HashMap<String, String> invoiceAgeingCount, invoiceAgeingAmount;
			String invoiceKey;
			int count = 0;
			// Running count and balance of invoices older than batchSize days, stored later under
			// the key batchSize + maxBatch.
			double totalBalance = 0;

			invoiceAgeingCount = new HashMap<>();
			invoiceAgeingAmount = new HashMap<>();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String invoiceDate = cursor.getString(cursor
								.getColumnIndex("InvoiceDate"));
						double balanceAmount = cursor.getDouble(cursor
								.getColumnIndex("BalanceAmount"));

						// Bucket counter starting at 1. The upper edge of bucket n is n *
						// maxBatch; its lower edge is k, and k + 1 after the first (1 / i is 0).
						int i = 1;
						int diffDate = (int) Math.abs(AppUtils
								.getDateDifference(invoiceDate));

						// One pass per bucket start k. For example, with printDensity 0, maxBatch
						// 10 and batchSize 30, the passes test 0..10, 11..20 and 21..30 days. New
						// maps are created on every pass, so after the loop the two variables hold
						// the last pass's maps.
						for (int k = printDensity; k < batchSize; k = k + maxBatch){
							invoiceAgeingCount = new HashMap<>();
							invoiceAgeingAmount = new HashMap<>();
							// Because of integer division, 1 / i is 1 on the first pass and 0
							// after it, so only the first bucket also includes day k itself. With
							// 0, 10, 30: the passes accept 0..10, 11..20 and 21..30.
							if (diffDate <= (i * maxBatch) && diffDate > (k) - 1 / i) {
								try {
									// The first matching invoice seeds an entry of "0", which the
									// scan below then finds and raises to "1" in the same map.
									if (listCount.size() == 0){
										invoiceAgeingCount.put(
												String.valueOf(k), "0");
										listCount.add(invoiceAgeingCount);
									}
									if (listValue.size() == 0) {
										invoiceAgeingAmount.put(String.valueOf(k),
												"0");
										listValue.add(invoiceAgeingAmount);
									}
									int a = 0;
									boolean flag = false;
									// A match replaces that entry with a fresh map holding the
									// count plus one. flag ends true only if no entry had this
									// key, which makes the block below append a new entry with
									// count 1. For example, a 15-day invoice after one 5-day
									// invoice adds {10: "1"} next to {0: "1"}.
									for (a = 0; a < listCount.size(); a++){
										if (listCount.get(a).containsKey(String.valueOf(k))){
											flag = false;
											invoiceAgeingCount.put(String.valueOf(k),
													String.valueOf(Integer.valueOf(listCount.get(a).get(String.valueOf(k))) + 1));
											listCount.set(a, invoiceAgeingCount);
											break;
										}
										else {
											flag = true;
										}
									}

									a = 0;
									boolean isNewKey = false;
									// Same lookup for amounts: a match stores the previous sum
									// plus this balance, parsed from and written back as a string,
									// and a miss leaves isNewKey set so the balance starts a new
									// entry.
									for (a = 0; a < listValue.size(); a++) {
										if (listValue.get(a).containsKey(String.valueOf(k))) {
											isNewKey = false;
											invoiceAgeingAmount.put(
													String.valueOf(k), String.valueOf(Double.valueOf(listValue.get(a).get(String.valueOf(k)))
															+ balanceAmount));
											listValue.set(a, invoiceAgeingAmount);
											break;
										} else {
											isNewKey = true;
										}
									}

									if (flag) {
										invoiceAgeingCount.put(String.valueOf(k),
												String.valueOf(1));
										listCount.add(invoiceAgeingCount);
									}

									if (isNewKey){
										invoiceAgeingAmount.put(
												String.valueOf(k), String.valueOf(
														 balanceAmount));
										listValue.add(invoiceAgeingAmount);
									}



								} catch (Exception ex) {
									AppLogger.logException("loadCollectionData",
											ex, getClass().getSimpleName());
									// A failure in one bucket is logged and the loop moves on to
									// the next bucket start for the same invoice.
									continue;
								}
							}
							++i;
						}

						// Invoices strictly older than batchSize days feed the "+" bucket instead.
						if (diffDate>batchSize) {
							totalBalance += balanceAmount;
							++count;
						}

					} while (cursor.moveToNext());

					// the maps of the last bucket pass also take the totals beyond the ageing limit
					invoiceAgeingCount.put(String.valueOf(batchSize + maxBatch),
							String.valueOf(count));
					invoiceAgeingAmount.put(String.valueOf(batchSize + maxBatch),
							String.valueOf(totalBalance));
					listCount.add(invoiceAgeingCount);
					listValue.add(invoiceAgeingAmount);

				}

				cursor.close();

			}


				invoiceAgeingCount = new HashMap<>();
				invoiceAgeingAmount = new HashMap<>();

			// Builds one display row per bucket in the same order as the passes above, defaulting
			// the count to "0" when no invoice fell in that bucket.
			for(int i = printDensity; i<batchSize; i+= maxBatch ){
				int startOffset = 0;
				if (i != printDensity)
				{
					startOffset = 1;
				}
				HashMap<String, String> data = new HashMap<>();
				// startOffset + i is evaluated as a number before concatenation, giving labels
				// such as "0 - 10", "11 - 20" and "21 - 30" for 0, 10, 30.
				invoiceKey = startOffset + i + " - " + (i + maxBatch);
				data.put(keys[0], invoiceKey);

				int b = 0;
				String value = "0";
				for (b = 0; b < listCount.size() ; b++){
					if (listCount.get(b).containsKey(String.valueOf(i))){
						value = String.valueOf(listCount.get(b).get(String.valueOf(i)));
						data.put(keys[1], value);
						invoiceAgeingCount.put(String.valueOf(b), invoiceKey);
						break;
					}else{
						data.put(keys[1], "0");
					}

				}

				for (b = 0; b < listValue.size(); b++){
					if (listValue.get(b).containsKey(String.valueOf(i))){
						value = String.valueOf(listValue.get(b).get(String.valueOf(i)));
						// Amounts are rounded to two decimals and formatted before display.
						data.put(keys[2], AppUtils.formatDecimal(AppUtils.roundValue(Double.parseDouble(value),2)));
						invoiceAgeingAmount.put(String.valueOf(b),
								AppUtils.formatDecimal(AppUtils.roundValue(Double.parseDouble(value),2)));
						break;
					}else{
						data.put(keys[2], value);
					}

				}

				rows.add(data);

			}
			
			HashMap<String, String> data = new HashMap<>();
			// The final row is labelled, for example, "30+" and reads its values from the key
			// batchSize + maxBatch ("40" in that example).
			invoiceKey = batchSize + "+";
			data.put(keys[0], invoiceKey);

			int b = 0;
			String value = "0";
			for (b = 0; b < listCount.size() ; b++){
				if (listCount.get(b).containsKey(String.valueOf(batchSize + maxBatch))){
					value = String.valueOf(listCount.get(b).get(String.valueOf(batchSize + maxBatch)));
					data.put(keys[1], value);
					invoiceAgeingCount.put(String.valueOf(b), invoiceKey);
					break;
				}else{
					data.put(keys[1], "0");
				}

			}

			for (b = 0; b < listValue.size(); b++){
				if (listValue.get(b).containsKey(String.valueOf(batchSize + maxBatch))){
					value = String.valueOf(listValue.get(b).get(String.valueOf(batchSize + maxBatch)));
					data.put(keys[2], AppUtils.formatDecimal(AppUtils.roundValue(Double.parseDouble(value),2)));
					invoiceAgeingAmount.put(String.valueOf(b),
							AppUtils.formatDecimal(AppUtils.roundValue(Double.parseDouble(value),2)));
					break;
				}else{
					data.put(keys[2], value);
				}

			}

			rows.add(data);

			// The same rows list is passed to the pie chart next, so the chart always reflects the
			// list just shown.
			ReadOnlyListAdapter readOnlyListAdapter = new ReadOnlyListAdapter(
					this, R.layout.common_listview_readonly, keys, rows, weightsValue,3, -1);
			listView.setAdapter(readOnlyListAdapter);

			loadInvoiceAgeingChart(rows);

		} catch (Exception ex) {
			AppLogger.logException("loadInvoiceAgeing", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Loads sales history period summary.
	 */
	public final void loadSalesHistoryPeriod() {
		try {
			rows.clear();

			float[] weightsValue;
			String[] keys;

			// Date mode 1 adds bill count and average per bill columns. The keys here are the map
			// keys and must stay in step with the captions built in showSalesHistoryPeriodMode.
			if(AppSettings.getDateMode()==1){
				weightsValue = new float[]{8f, 2f, 2f, 2f, 2f};
				keys = new String[]{"Period", "Sales", "NoOfBills", "AvgPerBill"};
			}else{
				weightsValue = new float[]{2f, 1f, 1f};
				keys = new String[]{"Period", "Sales"};
			}

			Cursor cursor = dataAccess.getCustomerTargetSummary();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> data = new HashMap<>();

						// The period label comes from TargetName, or from TargetNameA when the
						// language is not English.
						int cindex = cursor.getColumnIndex("TargetName");
						if (AppConfig.language != null &&
								AppConfig.language.length() != 0 &&
								!AppConfig.language.equalsIgnoreCase(
										getString(R.string.LblText_English)
								)) {
							cindex = cursor.getColumnIndex("TargetNameA");
						}

						String date = cursor.getString(cindex);
                        double achieved = cursor.getDouble(
                                cursor.getColumnIndex("TargetAchieved"));

						data.put(keys[0], date);
						data.put(keys[1], AppUtils.formatDoubleLocalized(achieved,
								AppStartup.getDecimalPlaces()));

						if(AppSettings.getDateMode()==1){
                            double target = cursor.getDouble(
                                    cursor.getColumnIndex("SalesTarget"));
                            double threshold = cursor.getDouble(
                                    cursor.getColumnIndex("Threshold"));
							int noOfBills = cursor.getInt(
                                    cursor.getColumnIndex("NoOfDocuments"));
							// Average per bill is the achieved sales divided by the document count
							// as a double, for example 900 over 3 bills giving 300.
							double avg = achieved / (noOfBills * 1.0);
							String avgValue= "false";
							// AvgValue is "true" only when a nonzero target was met at the
							// threshold percentage. For example, achieved 450 against target 500
							// is 90%, which passes a threshold of 85; with a zero target it stays
							// "false".
							if (target!=0) {
								double PercentAchieved = (achieved / target) * 100;
								if (PercentAchieved >= threshold) {
									avgValue = "true";
								}
							}
							data.put(keys[2], String.valueOf(noOfBills));
							data.put(keys[3], AppUtils.formatDoubleLocalized(avg,
									AppStartup.getDecimalPlaces()));
							data.put("AvgValue",avgValue);
						}

						rows.add(data);

					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			ReadOnlyListAdapter readOnlyListAdapter = new ReadOnlyListAdapter(
					this, R.layout.common_listview_readonly, keys, rows, weightsValue,keys.length, -1);
			listView.setAdapter(readOnlyListAdapter);

		} catch (Exception ex) {
			AppLogger.logException("loadSalesHistory", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Loads customer sales history.
	 */
	public final void loadSalesHistory() {
		try {
			rows.clear();

			float[] weightsValue = { 2f, 1f, 1f };
			String[] keys = { "visitingDate", "orderValue" };

			Cursor cursor = dataAccess.getCustomerSalesHistory();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> data = new HashMap<>();

						String visitingDate = cursor.getString(cursor
								.getColumnIndex("SalesDate"));
						String orderValue = cursor.getString(cursor
								.getColumnIndex("TotalOrderValue"));

						// The sales date is reformatted with the app's date format, while the
						// order value is shown exactly as stored.
						data.put(keys[0],
								AppUtils.formatSimpleDate(visitingDate,
										AppStartup.getDateFormat()));
						data.put(keys[1], orderValue);

						rows.add(data);

					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			ReadOnlyListAdapter readOnlyListAdapter = new ReadOnlyListAdapter(
					this, R.layout.common_listview_readonly, keys, rows, weightsValue,2, -1);
			listView.setAdapter(readOnlyListAdapter);

		} catch (Exception ex) {
			AppLogger.logException("loadSalesHistory", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Loads sales promotions.
	 */
	public final void loadSalesPromotions() {
		try {
			rows.clear();

			float[] weightsValue = { 2f, 1f, 1f };
			String[] keys = { "code", "desc" };

			Cursor cursor = dataAccess.getCustomerPromotionList((byte)1);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> data = new HashMap<>();

						String promotionCode = cursor
								.getString(cursor
										.getColumnIndex("PromotionCode"));
						String desc = cursor.getString(cursor
								.getColumnIndex("PromotionDescription"));

						int allowPromotionQuota = cursor.getInt(cursor
								.getColumnIndex("AllowPromotionQuota"));
						int promotionPlanNumber = cursor.getInt(cursor
								.getColumnIndex("PromotionPlanNumber"));
						double promotionQuota = cursor.getDouble(cursor
								.getColumnIndex("PromotionQuota"));
						String promotionQuotaCode = cursor.getString(cursor
								.getColumnIndex("PromotionQuotaCode"));
						double promotionAchieved = cursor.getDouble(cursor
								.getColumnIndex("PromotionAchieved"));

						data.put(keys[0], promotionCode);
						data.put(keys[1], desc);

						// Promotions with a quota are listed only when
						// DbCommon.validRoutePromotionQuota accepts their plan, quota, achieved
						// amount and quota code; promotions without a quota are always listed.
						if (allowPromotionQuota != 0) {
							if (!DbCommon.validRoutePromotionQuota(this,
									promotionPlanNumber, promotionQuota,
									promotionAchieved, promotionQuotaCode)) {
								// In a do-while, continue jumps to the moveToNext condition, so a
								// rejected promotion is skipped without ending the loop.
								continue;
							} else {
								rows.add(data);
							}
						} else {
							rows.add(data);
						}

					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			ReadOnlyListAdapter readOnlyListAdapter = new ReadOnlyListAdapter(
					this, R.layout.common_listview_readonly, keys, rows, weightsValue,2, -1);
			listView.setAdapter(readOnlyListAdapter);

		} catch (Exception ex) {
			AppLogger.logException("loadSalesPromotions", ex, CustomerReview.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {
			// Ids 1 to 4 are the submenu items added in prepareSubMenu, 301 and 113 are the footer
			// back and chart items, and item_next leaves through goNext.
			switch (item.getItemId()) {
			case 301: // back
				navigateBack();
				break;
			case R.id.item_next:
				goNext();
				break;
			case 1: // sales performance
				AppLogger.writeTaggedLog(
						"onOptionsItemSelected Case 0", getClass().getSimpleName(), 2, "NAV");
				showSalesPerformanceMode();
				// currentMode is set here because showSalesPerformanceMode leaves it unchanged;
				// the other show methods set it themselves.
				currentMode = 0;
				break;
			case 2: // invoice ageing
				showInvoiceAgeingMode();
				break;
			case 3: // sales history
				showSalesHistoryMode();
				break;
			case 4: // promotions
				showPromotionsMode();
				break;
			case 113: // chart
				AppLogger.writeTaggedLog("btnChart",
						getClass().getSimpleName(), 2, "NAV");
				toggleChart();
				break;
			default:
				// Unhandled ids return false, while handled ids return true even if the handler
				// threw and was logged.
				return false;
			}
		} catch (Exception ex) {
			AppLogger.logException("onOptionsItemSelected2", ex, CustomerReview.class.getSimpleName());
		}

		return true;
	}

	/**
	 * Sales performance submenu is shown.
	 */
	public final void showSalesPerformanceMode() {
		// Sales performance uses the expandable list and shows both the chart and back items; the
		// five weights give four header columns.
		footerToolbar.getMenu().findItem(113).setVisible(true);
		footerToolbar.getMenu().findItem(301).setVisible(true);
		subHeader1Layout.setVisibility(View.GONE);
		subHeader2Layout.setVisibility(View.GONE);
		salesChartLayout.setVisibility(View.GONE);
		invoiceChartLayout.setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		headerToolbar.setTitle(getString(R.string.LblText_SalesPerformance));
		loadHeader(new float[] { 11, 5, 2, 2, 2 }, new String[] {
				getString(R.string.LblText_Type),
				getString(R.string.LblText_Target),
                getString(R.string.LblText_Bal),
				getString(R.string.LblText_AchPerc) });
		loadSalesPerformance();
	}

	/**
	 * Sales invoice ageing submenu is shown.
	 */
	public final void showInvoiceAgeingMode() {
		// Invoice ageing uses the plain list with three columns and hides the back item, so
		// navigateBack is not reachable from this mode.
		footerToolbar.getMenu().findItem(113).setVisible(true);
		footerToolbar.getMenu().findItem(301).setVisible(false);
		subHeader1Layout.setVisibility(View.GONE);
		subHeader2Layout.setVisibility(View.GONE);
		salesChartLayout.setVisibility(View.GONE);
		invoiceChartLayout.setVisibility(View.GONE);
		AppLogger.writeTaggedLog(
				"onOptionsItemSelected Case 1", CustomerReview.class.getSimpleName(), 2, "NAV");
		expandableListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		headerToolbar.setTitle(getString(R.string.LblText_InvoiceAgeing));
		loadHeader(new float[] { 8, 3, 2, 3 }, new String[] {
                getString(R.string.LblText_Ageing),
				getString(R.string.LblText_Docs),
				getString(R.string.LblText_Values) });
		loadInvoiceAging();
		currentMode = 1;
	}

	/**
	 * Sales promotions submenu is shown.
	 */
	public final void showPromotionsMode() {
		// Promotions has neither a chart nor a back item.
		footerToolbar.getMenu().findItem(113).setVisible(false);
		footerToolbar.getMenu().findItem(301).setVisible(false);
		subHeader1Layout.setVisibility(View.GONE);
		subHeader2Layout.setVisibility(View.GONE);
		salesChartLayout.setVisibility(View.GONE);
		invoiceChartLayout.setVisibility(View.GONE);
		AppLogger.writeTaggedLog(
				"onOptionsItemSelected Case 3", CustomerReview.class.getSimpleName(), 2, "NAV");
		expandableListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		headerToolbar.setTitle(getString(R.string.LblText_Promotions));
		loadHeader(new float[] { 2, 1, 1 }, new String[] {
                getString(R.string.LblText_PromoCode),
				getString(R.string.LblText_PromoDesc) });
		loadSalesPromotions();
		currentMode = 3;
	}

	/**
	 * Sales history submenu is shown.
	 */
	public final void showSalesHistoryMode() {
		// Sales history shows the sub-header blocks and fills the average and month-to-date sales
		// values from CustomerSalesInfo after the list is loaded.
		footerToolbar.getMenu().findItem(113).setVisible(false);
		footerToolbar.getMenu().findItem(301).setVisible(true);
		salesChartLayout.setVisibility(View.GONE);
		invoiceChartLayout.setVisibility(View.GONE);
		AppLogger.writeTaggedLog(
				"onOptionsItemSelected Case 2", CustomerReview.class.getSimpleName(), 2, "NAV");
		expandableListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		subHeader1Layout.setVisibility(View.VISIBLE);
		subHeader2Layout.setVisibility(View.VISIBLE);
		headerToolbar.setTitle(getString(R.string.LblText_SalesHistory));
		loadHeader(new float[] { 2, 1, 1 }, new String[] {
                getString(R.string.LblText_VisitingDate),
				getString(R.string.LblText_OrderValue) });
		loadSalesHistory();
		currentMode = 2;
		TextView tv=(TextView) findViewById(R.id.txtAvgSales);
		tv.setText(" : "+AppUtils.formatDecimal(CustomerSalesInfo.getAverageSales()));
		TextView tv2 =(TextView) findViewById(R.id.txtMTDSalesVal);
		tv2.setText(" : "+AppUtils.formatDecimal(CustomerSalesInfo.getMtdSales()));
	}

	/**
	 * Sales history period submenu is shown.
	 */
	public final void showSalesHistoryPeriodMode() {
		// Unlike the other modes, this leaves item 301 as the previous mode set it, and it shows
		// the average sales block and, for the outlet target license, the outlet target block.
		footerToolbar.getMenu().findItem(113).setVisible(false);
		salesChartLayout.setVisibility(View.GONE);
		invoiceChartLayout.setVisibility(View.GONE);
		subHeader1Layout.setVisibility(View.VISIBLE);
		subHeader2Layout.setVisibility(View.VISIBLE);
		avgSalesLayout.setVisibility(View.VISIBLE);
		if(AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_OUTLET_TARGET)) outletLayout.setVisibility(View.VISIBLE);
		headerToolbar.setTitle(getString(R.string.LblText_SalesHistoryPeriod));
		float[] weightsValue;
		String[] keys;
		// The captions must line up with the keys chosen in loadSalesHistoryPeriod for the same
		// date mode: five weights with four captions, or three weights with two.
		if(AppSettings.getDateMode()==1){
			weightsValue = new float[]{8f, 2f, 2f, 2f, 2f};
			keys = new String[]{
					getString(R.string.LblText_Period),
					getString(R.string.LblText_Sales),
					getString(R.string.LblText_NoOfBills),
					getString(R.string.LblText_AvgPerBill)};
		}else{
			weightsValue = new float[]{2f, 1f, 1f};
			keys = new String[]{
					getString(R.string.LblText_Period),
					getString(R.string.LblText_Sales)
			};
		}
		loadHeader(weightsValue,keys);
		loadSalesHistoryPeriod();
		currentMode = 4;
		TextView tv=(TextView) findViewById(R.id.txtAvgSales);

		tv.setText(" : "+AppUtils.formatDecimal(CustomerSalesInfo.getAverageSales()));
		if(AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_OUTLET_TARGET)){
		TextView tv3=(TextView) findViewById(R.id.txtOutletTarget);
		tv3.setText(" : "+AppUtils.formatDecimal(dataAccess.getCustomerSalesTarget(CustomerData.getCustomerId())));
		}
		TextView tv2 =(TextView) findViewById(R.id.txtMTDSalesVal);
		tv2.setText(" : "+AppUtils.formatDecimal(CustomerSalesInfo.getMtdSales()));
	}

	@Override
	public void prepareSubMenu(Menu menu) {
		// The submenu is rebuilt from scratch with items 1 to 4 in group 1, ordered 0 to 3; their
		// ids are the ones handled in handleCustomMenuItem.
		menu.clear();
		menu.add(1, 1,
				0, R.string.LblText_SalesPerformance);
		menu.add(1, 2, 1,
                R.string.LblText_InvoiceAgeing);
		menu.add(1, 3, 2,
				R.string.LblText_SalesHistory);
		menu.add(1, 4, 3,
				R.string.LblText_Promotions);

		menu.findItem(1).setIcon(
				R.drawable.action_sales_performance);
		menu.findItem(2).setIcon(
				R.drawable.action_aging_invoice);
		menu.findItem(3).setIcon(
				R.drawable.action_sales_history);
		menu.findItem(4).setIcon(
				R.drawable.action_promotion);
	}

	public final void loadSalesPerformanceChart(ArrayList<DashboardRow> rows){
		try {
			// Draws achieved and target values of the top-level rows as two lines, labelled by
			// target name; nothing is drawn when there are no group rows.
			int count = rows.size();

			double[] values1 = new double[count];
			double[] values2 = new double[count];
			String[] labels = new String[count];
			// The x range is fixed at 0.5 to 7.5. The y range starts at 1, and its upper bound is
			// replaced below by the larger of the two series maxima, for example 120000 when the
			// highest target is 120000 and the highest achieved is 95000.
			double seriesXRangeInterval[] = { 0.5, 7.5 };
			double seriesSpanYRange[] = { 1, 600000 };

			ArrayList <Double> r1 = new ArrayList<Double>();
			ArrayList <Double> r2 = new ArrayList<Double>();

			if (count > 0) {
				// a failing row stops reading; the rows read so far are charted
				try {
					for (int i = 0; i < count; i++) {
						labels[i] = rows.get(i).getTargetName();

						values1[i] = rows.get(i).getTargetAchieved();
						r1.add(values1[i]);

						values2[i] = rows.get(i).getTarget();
						r2.add(values2[i]);
					}
				} catch (Exception ignored){

				}

				double a = java.util.Collections.max(r1);
				double b = java.util.Collections.max(r2);

				if (a > b)
					seriesSpanYRange[1] = a;
				else
					seriesSpanYRange[1] = b;


				GraphicalView chartView = new LineChartBuilder(values1, values2, Color.RED, Color.BLUE, "", "",
						  "", seriesXRangeInterval, seriesSpanYRange,
						 getString(R.string.LblText_Target),getString(R.string.LblText_Achieved), labels)
				.buildChart(this);

				// Each call adds a new chart view to salesChartLayout, filling the layout.
				salesChartLayout.addView(chartView, new ViewGroup.LayoutParams(
			            ViewGroup.LayoutParams.MATCH_PARENT,
			            ViewGroup.LayoutParams.MATCH_PARENT));

			}
		} catch (Exception ex) {
			AppLogger.logException("loadSalesPerformanceChart", ex, CustomerReview.class.getSimpleName());
		}
	}

	public final void loadInvoiceAgeingChart(ArrayList<HashMap<String, String>> rows){
		try {
			String keys[] = {"value" };
			// The last row built by loadInvoiceAging is the "+" bucket, so subtracting one leaves
			// it out of the pie values; labels and colors are four fixed entries.
			int count = rows.size() - 1;
			double[] values1 = new double[count];
			int colors[] = {Color.CYAN,Color.GRAY,Color.MAGENTA,Color.GREEN};
			String labels[] = {getString(R.string.LblText_0_10),
					getString(R.string.LblText_11_20),
					getString(R.string.LblText_21_30),
					getString(R.string.LblText_30plus)};


			if (count > 0) {
				for (int i = 0; i < count; i++) {
					// Amounts are read from the formatted "value" strings with parseDoubleSafe.
					values1[i] = AppUtils.parseDoubleSafe(rows.get(i).get(keys[0]));

				}

				GraphicalView chartView = new PieChartBuilder(values1,colors,labels).buildChart(this);

				invoiceChartLayout.addView(chartView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				chartView.repaint();

			}
		} catch (Exception ex) {
			AppLogger.logException("loadInvoiceAgeingChart", ex, CustomerReview.class.getSimpleName());
		}
	}

	/**
	 * Holds the group row's text views so getGroupView can find them through the view tag when the
	 * view is reused.
	 */
	public class GroupViewHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView achievedText;
        public TextView balanceText;
        public LinearLayout rowLayout;
    }

    /**
     * Exposes groupItems as groups and, for each group, the childItems whose TargetGroup matches
     * the group's name.
     */
    public class PerformanceAdapter extends BaseExpandableAdapter {
        public PerformanceAdapter() {
            // The group count is taken once here, so the adapter must be recreated when groupItems
            // is rebuilt, as loadSalesPerformance does.
            super(groupItems.size(), 3);
        }

        /**
         * Returns a new list on each call by scanning childItems with a case-insensitive match on
         * TargetGroup; a null or empty group name yields an empty list.
         */
        public final ArrayList<DashboardRow> getChildrenOf(String groupName) {
            ArrayList<DashboardRow> children = new ArrayList<>();

            if (groupName != null && !groupName.equals("")) {
                for (DashboardRow dr : childItems) {
                    if (dr.getTargetGroup().equalsIgnoreCase(groupName)) {
                        children.add(dr);
                    }
                }
            } else {
                children.clear();
            }

            return children;
        }

        @Override
        public int getChildrenCount(int parentIndex) {
            try {
				DashboardRow dr = groupItems.get(parentIndex);
				String name = dr.getTargetName();
				// Resolves to the TargetName column in either language, matching how
				// loadSalesPerformance split children from groups; any exception reports zero
				// children.
				if (AppConfig.language != null &&
						AppConfig.language.length() != 0 &&
						!AppConfig.language.equalsIgnoreCase(
								getString(R.string.LblText_English)
						)) {
					name = dr.getTargetNameAlt();
				}
                return getChildrenOf(name).size();
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			try {
				GroupViewHolder holder;

				// Views are inflated and sized only when no recycled view is given; a recycled
				// view brings its holder back through the tag.
				if (convertView == null) {
                    holder = new GroupViewHolder();

					LayoutInflater inflater = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE
					);
					convertView = inflater.inflate(
							R.layout.dashboard_details_group_layout, null
					);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv1);
                    holder.achievedText = (TextView) convertView.findViewById(R.id.tv2);
                    holder.balanceText = (TextView) convertView.findViewById(R.id.tv3);
                    holder.statusText = (TextView) convertView.findViewById(R.id.tv4);
					holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);

					convertView.findViewById(R.id.tv5).setVisibility(View.GONE);
					convertView.findViewById(R.id.imageView2).setVisibility(View.GONE);

					// The weights match the sales performance header: a sum of 11 with 5 for the
					// name and 2 for the next columns.
					float[] weightsValue = {11, 5, 2, 2, 2};
					holder.rowLayout.setWeightSum(weightsValue[0]);


					holder.nameText.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[1]));
					holder.achievedText.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[2]));
					holder.balanceText.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[3]));
                    holder.statusText.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, weightsValue[3]));

					convertView.setTag(holder);

				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}

				if (holder != null) {
					DashboardRow dr = groupItems.get(groupPosition);

                    holder.nameText.setText(dr.getTargetName());

					String name = dr.getTargetName();
					if (AppConfig.language != null &&
							AppConfig.language.length() != 0 &&
							!AppConfig.language.equalsIgnoreCase(
									getString(R.string.LblText_English)
							)) {
						name = dr.getTargetNameAlt();
					}

					// A group with zero achieved, zero percent and at least one child is treated
					// as pass/fail. Its indicator is changed to 2 on the row itself, and it passes
					// only if every child reaches its own threshold. For example, children at 80%
					// and 95% with threshold 90 give Fail in red.
					ArrayList<DashboardRow> childRows = getChildrenOf(name);
					boolean allPass = true;
					if (dr.getTargetAchieved() == 0 && dr.getPercentAchieved() == 0 && childRows.size() > 0) {
						dr.setDisplayIndicator(2);
						for (DashboardRow child : childRows) {
							if (child.getPercentAchieved() < child.getThreshold1()) {
								allPass = false;
							}
						}
					}

                    int color;
                    // Indicator 1 shows the target, 2 shows Pass or Fail, and any other value
                    // shows the rounded percentage. In each case the color is green when the
                    // percentage reaches threshold1, except for the child-based pass/fail above.
                    if (dr.getDisplayIndicator() == 1) {
                        holder.statusText.setText(String.valueOf(
                                Math.round(dr.getTarget())));
						if (dr.getPercentAchieved() >= dr.getThreshold1()){
							color = getResources().getColor(R.color.green);
						}else {
                            color = getResources().getColor(R.color.red);
                        }
                    } else if (dr.getDisplayIndicator() == 2) {
                        if (dr.getTargetAchieved() == 0 && dr.getPercentAchieved() == 0 && childRows.size()>0) {
                            if (allPass) {
                                holder.statusText.setText(getString(R.string.LblText_Pass));
                                color = getResources().getColor(R.color.green);
                            } else {
                                holder.statusText.setText(getString(R.string.LblText_Fail));
                                color = getResources().getColor(R.color.red);
                            }
                        } else if (dr.getPercentAchieved() >= dr.getThreshold1()){
                            holder.statusText.setText(getString(R.string.LblText_Pass));
                            color = getResources().getColor(R.color.green);
                        } else {
                            holder.statusText.setText(getString(R.string.LblText_Fail));
                            color = getResources().getColor(R.color.red);
                        }
                    } else {
                        holder.statusText.setText(Math.round(dr.getPercentAchieved()) + "%");
						if (dr.getPercentAchieved() >= dr.getThreshold1()){
							color = getResources().getColor(R.color.green);
						}else {
                            color = getResources().getColor(R.color.red);
                        }
                    }

                    // The chosen color is stored on the row itself, though this method does not
                    // apply it to any view.
                    dr.setColor(color);
                    holder.achievedText.setText(String.valueOf(Math.round(dr.getTargetAchieved())));
                    holder.balanceText.setText(String.valueOf(Math.round(dr.getBalance())));
				}
            } catch (Exception ex) {
                AppLogger.logException("getGroupView", ex, PerformanceAdapter.class.getSimpleName());
            }

            return convertView;
        }

        @Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A fresh child view is inflated on every call and convertView is not reused; if
			// inflation throws, null is returned.
			View view = null;

			try {
				DashboardRow grp = groupItems.get(groupPosition);
				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.dashboard_details_child_layout, null);
				
				if (view != null) {
					TextView tvName = (TextView) view.findViewById(R.id.tv1);
                    TextView tvAchieved = (TextView) view.findViewById(R.id.tv2);
                    TextView tvBal = (TextView) view.findViewById(R.id.tv3);
					TextView tvPerAch = (TextView) view.findViewById(R.id.tv4);

					String parentName = grp.getTargetName();

					if (AppConfig.language != null &&
							AppConfig.language.length() != 0 &&
							!AppConfig.language.equalsIgnoreCase(
									getString(R.string.LblText_English)
							)) {
						parentName = grp.getTargetNameAlt();
					}

					// The parent name is resolved the same way as in getChildrenCount, so
					// childPosition indexes the same list the child count was taken from.
					ArrayList<DashboardRow> rows = getChildrenOf(parentName);
					
					if (rows.size() > 0) {
						DashboardRow dr = rows.get(childPosition);

						tvName.setText(dr.getTargetName());

						if (dr.getDisplayIndicator() == 1) {
							tvPerAch.setText(String.valueOf(
                                    Math.round(dr.getTarget())));
						} else if (dr.getDisplayIndicator() == 2) {
                            if (dr.getPercentAchieved() >= dr.getThreshold1())
								tvPerAch.setText(getString(R.string.LblText_Pass));
							else
								tvPerAch.setText(getString(R.string.LblText_Fail));
						} else {
							tvPerAch.setText(String.valueOf(
									Math.round(dr.getPercentAchieved())) + "%");
						}

                        tvAchieved.setText(String.valueOf(Math.round(dr.getTargetAchieved())));
                        tvBal.setText(String.valueOf(Math.round(dr.getBalance())));
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("getChildView", ex, PerformanceAdapter.class.getSimpleName());
            }

            return view;
        }
    }
}
