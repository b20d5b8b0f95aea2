/*
 * Shows a route dashboard: target-versus-achievement figures for the current route, an optional
 * sales quota, assortment counts and two expandable lists built from the same target rows.
 * onCreate may first prompt for an end-of-day sync when too much time has passed since the last
 * upload or download. It then binds the views and calls loadData, which reads the target cursor
 * into salesTargets (list groups) and detailTargets (children matched by group name). The invoice
 * row is then recomputed by updateSummaryRow. Both adapters read those lists through the static
 * accessors, so they must be created after loadData fills them. Menu, swipe and back actions leave
 * through setResult and finish, and onActivityResult forwards child results to this screen's
 * caller.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.LocationConfig;
import app.data.RouteReports;
import app.data.RouteSession;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.DashboardRow;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.charts.DashboardChart;
import com.evdenor.xnappsales.ulca.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dashboard entry screen
 */
public class DashBoard extends XnappBaseActivity {

	/**
	 * Static, so it outlives this instance and can be read elsewhere. Set true by the main-menu
	 * item (5) and false by every back-navigation exit.
	 */
	public static boolean exitRequested;
	/**
	 * Request code for the beat selection screen; an OK result from it is forwarded and also
	 * closes this screen.
	 */
	public static int beatSelectionRequestCode = 10;
    /**
     * Request code for the route B2B dashboard; an OK result from it runs goToNext.
     */
    public static int routeB2BRequestCode = 100;
	/**
	 * 0 while the profile body is shown, 1 while review details are shown; only toggleReviewPanel
	 * changes it.
	 */
	public int bodyToggleState = 0;
	
	/**
	 * Rows drawn as groups in both expandable lists: the invoice/value row, plain rows and rows
	 * whose group equals their own title. Index positions here are the adapters' group positions.
	 */
	public ArrayList<DashboardRow> salesTargets;
	/**
	 * Rows whose non-empty group differs from their title; each shows as a child under the
	 * salesTargets row whose resolved name matches that group.
	 */
	public ArrayList<DashboardRow> detailTargets;
	
	public ExpandableListView dashboardList;
	public ExpandableListView routeReviewList;
	
	public LinearLayout reviewDetailsLayout;
	public LinearLayout profileLayout;
	public LinearLayout quotaLayout;
	public TextView capQuotaView;
	public TextView availableCapQuotaView;
	/**
	 * Replaced by loadQuota and loadData; updateSummaryRow relies on the instance loadData set
	 * just before calling it.
	 */
	public RouteReports dataHelper;
		
	/**
	 * Sets up the screen: an optional sync prompt, then view binding, data loading and header
	 * labels. Any exception after the prompt is logged and leaves the screen partly filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppUtils.checkActivityLoaded reports true, the activity closes before any layout is
		// set.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		setContentView(R.layout.dashboard_layout);
		// 301 toggles the review panel, 103 is handled by the base activity
		setupToolbars(true, true, true, false, false,
				new int[] { 301, 103, R.id.item_next },
				null, getString(R.string.LblText_Dashboard));

		// Check EOD CONFIGURATION
		boolean skipEodCheck = getIntent().getBooleanExtra(AppConstants.EXTRA_SKIP_EOD_CHECK, false);

		// Uses the last end-of-day upload time, falling back to the start-of-day download time
		// when no upload is stored.
		String eod_value_sod = AppUtils.getConfigValue(XnappSync.eodUploadTimeKey, this);

		if (eod_value_sod.equals("")){
			eod_value_sod = AppUtils.getConfigValue(XnappSync.sodDownloadTimeKey, this);
		}
		String dateTime = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
		// The difference is compared with LocationConfig.getStartPage() below. Only its part
		// before the first '.' goes into the prompt text, so a truncated "5.25" shows as "5".
		double difference = AppUtils.calculateTimeDiff(eod_value_sod,dateTime);
		String value = AppUtils.truncateDecimals(difference);
		eod_value_sod = value.substring(0, value.indexOf("."));

		// Callers can pass EXTRA_SKIP_EOD_CHECK to suppress the prompt. It is considered only for
		// route types 3 and 4.
		if(!skipEodCheck){
			if(RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3) {
				if (RouteSettings.getEodSyncMode() == 1) {
					// Mode 1 offers OK and Cancel; Cancel just dismisses the dialog and leaves the
					// dashboard open.
					if (difference > LocationConfig.getStartPage()) {

						new AlertDialog.Builder(DashBoard.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.Msg_Prompt))
								.setMessage(getString(R.string.Msg_EOD_Sync) + " '" + eod_value_sod + "' " + getString(R.string.Msg_SyncNow))
								.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
										// The button is disabled first so a second tap cannot
										// repeat the step. The caller receives result code 100
										// when this activity finishes.
										setResult(100);
										DashBoard.this.finish();
									}
								}
								)
								.setNegativeButton(getString(R.string.Msg_Cancel), null)
								.show();
					}
				} else if (RouteSettings.getEodSyncMode() == 2) {
					// Mode 2 shows the same prompt with only an OK button.
					if (difference > LocationConfig.getStartPage()) {
						new AlertDialog.Builder(DashBoard.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.Msg_Prompt))
								.setMessage(getString(R.string.Msg_EOD_Sync) + " '" + eod_value_sod + "' " + getString(R.string.Msg_SyncNow))
								.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
										setResult(100);
										DashBoard.this.finish();
									}
								}
								)
								.show();
					}
				}
			}
		}
		try {
			dashboardList = (ExpandableListView) findViewById(R.id.expandablelistView_Dashboard);
			routeReviewList = (ExpandableListView) findViewById(R.id.expandablelistView_RouteReview);
			reviewDetailsLayout = (LinearLayout) findViewById(R.id.linBodyReviewDetails);
			profileLayout = (LinearLayout) findViewById(R.id.linBodyProfile);
			quotaLayout = (LinearLayout) findViewById(R.id.linInfoQuota);
			capQuotaView = (TextView) findViewById(R.id.tvCapQuota);
			availableCapQuotaView = (TextView) findViewById(R.id.tvAvailableCapQuota);

			// loadData must run before the header labels because it creates the adapters and fills
			// the target header fields.
			loadData();
			// A quota setting of 0 keeps the quota strip in its layout default state.
			if (RouteSettings.getQuotaEnabled() != 0)
				loadQuota();
			
			// A separate RouteReports instance, local to this method, supplies the customer and
			// assortment counts below.
			RouteReports dataHelper = new RouteReports(DashBoard.this);
			headerToolbar.setTitle(SalesmanRepository.getLocalizedSalesmanName());
			
			((TextView) findViewById(R.id.tvRoute)).setText(Html.fromHtml(getString(R.string.LblText_Route_col)+ "<b>" + RouteSettings.getRouteName() + "</b>"));
			((TextView) findViewById(R.id.tvDate)).setText(Html.fromHtml(getString(R.string.LblText_Date_col)+"<b>"+ AppUtils.formatCurrentDate("dd/MM/yyyy") + "</b>"));
			((TextView) findViewById(R.id.tvTotalPjp)).setText(Html.fromHtml(getString(R.string.LblText_Total_Pjp)+"<b>"+ dataHelper.getTotalCustomers() + "</b>"));

			// Assortment counts: for example, 6 achieved out of a target of 8 gives 75. A target
			// of 0 or less shows 0 instead of dividing.
			if (dataHelper.hasAssortmentKpi()) {
				findViewById(R.id.assortment_outlet_details).setVisibility(View.VISIBLE);
				int targetCount =  dataHelper.countPerfectStoreRows(false);
				int achievedCount =  dataHelper.countPerfectStoreRows(true);
				((TextView) findViewById(R.id.tgt_value)).setText(Html.fromHtml(getString(R.string.LblText_TGT) + " <b>" + targetCount + "</b>"));
				((TextView) findViewById(R.id.ach_value)).setText(Html.fromHtml(getString(R.string.LblText_ACH) + " <b>" + achievedCount + "</b>"));
				((TextView) findViewById(R.id.ach_percentage)).setText(AppUtils.formatDecimal(targetCount <= 0  ? 0 : ( achievedCount / (targetCount * 1.0) ) * 100  ));
			}
			
			// With the first default flag at '0', a screen opened with the "isBackKey" extra
			// passes straight on to the next step.
			if (AppConfig.defaultFlags.charAt(0) == '0' && getIntent().getBooleanExtra("isBackKey", false)) {
                goToNext();
            }
			
			AppLogger.writeTaggedLog("DashBoard - onCreate", getClass().getSimpleName(), 2, "NAV");
		} catch (Exception e) {
			AppLogger.logException("onCreate", e, DashBoard.class.getSimpleName());
		}
	}

	/**
	 * Reads the first row of the cap-quota cursor and shows the cap and what remains. For example,
	 * a limit of 5000 with 1200 used shows 5000 and 3800.
	 */
	public final void loadQuota() {
		try {
			
			double capQuota = 0;
			double usedQuota = 0;
			Cursor crsr_quota;
			dataHelper = new RouteReports(this);
			crsr_quota = dataHelper.getRouteDashboardCapQuota();
			// A null or empty cursor leaves both values at 0, which keeps the quota strip hidden.
			if (crsr_quota != null) {
				if (crsr_quota.moveToFirst()) {
			
					capQuota = crsr_quota.getDouble(crsr_quota.getColumnIndex("SalesQuotaLimit"));
					usedQuota = crsr_quota.getDouble(crsr_quota.getColumnIndex("SalesQuotaUsed"));
					
				}
				crsr_quota.close();
			}
			
			NumberFormat formatter = NumberFormat.getInstance();
			
			// Only a positive cap makes the strip visible; the remaining amount is not clamped and
			// can show as negative.
			if (capQuota > 0) {
				quotaLayout.setVisibility(View.VISIBLE);
				capQuotaView.setText(Html.fromHtml(getString(R.string.LblText_Cap_Quota) + "<b>" + formatter.format(capQuota) + "</b>"));
				availableCapQuotaView.setText(Html.fromHtml(getString(R.string.LblText_Available_Cap_Quota) + "<b>"+ formatter.format((capQuota - usedQuota)) + "</b>"));
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	/**
	 * Builds salesTargets and detailTargets from the route target cursor, fills the target, actual
	 * and achieved header fields, and attaches both adapters. Exceptions are logged, and the lists
	 * keep whatever rows were added before the failure.
	 */
	public final void loadData() {
		try {
			
			//calculate the day usage percentage
			
			int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			// Day 12 gives 1200 / 24 = 50. Day 30 gives 125, which is capped to 100 below. The
			// invoice row can later overwrite this value.
			int timeUsed = (dayOfMonth * 100) / 24;
			
			if (timeUsed > 100){
	 			timeUsed = 100;
			}
			
			// Keeps the shown value at least 1.
			if (timeUsed <= 0){
				timeUsed = 1;
			}
			
			// Picks the cursor columns for name and nameLocal. TargetNameA becomes the name only
			// for a non-empty, non-English language; English or no language uses TargetName.
			// Because titles below take nameLocal exactly in the non-English case, titles always
			// come from the TargetName column.
			String name = AppConfig.language != null && AppConfig.language.length() != 0 ? "TargetNameA" : "TargetName";
			String nameLocal = AppConfig.language != null && AppConfig.language.length() != 0 ? "TargetName" : "TargetNameA";
			
			if (AppConfig.language != null && AppConfig.language.length() != 0) {
				if (AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
					name = "TargetName";
					nameLocal = "TargetNameA";
				}
			}
			
			dataHelper = new RouteReports(DashBoard.this);
			
			salesTargets = new ArrayList<DashboardRow>();
			detailTargets = new ArrayList<DashboardRow>();
			
			long salesAchieved = 0;
			long salesOpenOrderAchieved = 0;
			double salesTarget = 0;
			double totalTarget = 0;
			
			DashboardRow row;
			
			// A null cursor and an empty cursor both set the three header fields to 0. The lists
			// then stay empty, so the adapters get zero groups.
			Cursor crsr = dataHelper.getRouteDashboardTarget();
			if (crsr == null) {
				
				((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>0</b>"));
				((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD)+ "<b>0</b>"));
				((TextView) findViewById(R.id.tvAchieved)).setText("0");	
			} else {
				
				// Each row is classified by its trimmed title, compared case-insensitively:
				// open-order rows only feed a total, invoice/value rows become the summary row,
				// grouped rows become children, and everything else is a group.
				if (crsr.moveToFirst()) {
					while (!crsr.isAfterLast()) {
						
						row = new DashboardRow();
						
						row.setName(crsr.getString(crsr.getColumnIndex(name)));						
						row.setNameLocal(crsr.getString(crsr.getColumnIndex(nameLocal)));
						row.setAchieved(crsr.getLong(crsr.getColumnIndex("TargetAchieved")));
						row.setPercentAchieved(Math.round(crsr.getDouble(crsr.getColumnIndex("PercentageAchieved"))));
						row.setPercentAchievedMonth(Math.round(crsr.getFloat(crsr.getColumnIndex("PercentageAchievedMonth"))));
						row.setDisplayIndicator((float)crsr.getInt(crsr.getColumnIndex("DisplayIndicator")));
						row.setGroup(crsr.getString(crsr.getColumnIndex("TargetGroup")));
						row.setThreshold1(Math.round(crsr.getDouble(crsr.getColumnIndex("Threshold1"))));
						row.setBalance(crsr.getDouble(crsr.getColumnIndex("Balance")));						
						row.setTarget(crsr.getDouble(crsr.getColumnIndex("Target")));
						row.setTillDateTarget(crsr.getDouble(crsr.getColumnIndex("TillDateTarget")));
						// Green when Threshold1 meets the row's pass threshold, red otherwise;
						// child rows keep this colour for their charts.
						row.setColor(row.getThreshold1() >= row.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
						row.setMonthTarget(crsr.getLong(crsr.getColumnIndex("MonthTarget")));
						row.setThresholdMonthTarget(crsr.getDouble(crsr.getColumnIndex("ThresholdMonthTarget")));
						row.setThresholdBalance(crsr.getDouble(crsr.getColumnIndex("ThresholdBalance")));
						
						// The same language test as above, so this title always holds the
						// TargetName column value.
						String title = row.getName();
						
						if (AppConfig.language != null && AppConfig.language.length() != 0) {
							if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
								title = row.getNameLocal();
						}
						
												
						// Open-order rows are not added to any list. Their rounded till-date value
						// only feeds receipt modes 2 to 4 in updateSummaryRow.
						if (title.trim().equalsIgnoreCase("SalesOpenOrder") ||
							title.trim().equalsIgnoreCase("Sales OpenOrder")) {	
							salesOpenOrderAchieved = Math.round(row.getTillDateTarget());		
						} else if (title.trim().equalsIgnoreCase("SalesInvoice") ||
								title.trim().equalsIgnoreCase("Sales Invoice") ||
								title.trim().equalsIgnoreCase("Value")) {	
							
							// The last matching invoice/value row supplies these totals.
							salesTarget = row.getTarget();
							salesAchieved = Math.round(row.getTillDateTarget());
							totalTarget = row.getTotalTarget();
							salesTargets.add(row);		
							// The time-used value is replaced with this row's ratio: for example,
							// a total target of 600 against a base target of 1000 gives 60.
							timeUsed = (int) Math.round((totalTarget / row.getBaseTarget()) * 100);
						} else if (row.getGroup() != null && !row.getGroup().equals("") && !row.getGroup().equalsIgnoreCase(title)) {
							// The group comparison is case-insensitive but untrimmed. These rows
							// are guaranteed a non-empty group, which filterByGroup relies on.
							detailTargets.add(row);
						} else {											
							
							if (title.trim().equalsIgnoreCase("TLS") ||
								title.trim().equalsIgnoreCase("TLSD")) {

								// For TLS rows, today's order count is added on top of the
								// till-date figure. For example, till-date 40, 5 orders and a
								// target of 90 give achieved 45 and a monthly percentage of 50.
								int orderCount = dataHelper.getTotalOrderCount();														
							
								double totalQty;
								
								totalQty = row.getTillDateTarget() + orderCount;
								row.setAchieved(totalQty);
								
								// Subtracts the order count but never goes below 0: a balance of
								// 20 with 5 orders gives 15, and a balance of 3 with 5 orders
								// gives 0.
								if (row.getBalance() > orderCount)
									row.setBalance(row.getBalance() - orderCount);
								else
									row.setBalance(0);
								
								// The monthly percentage is measured against Target and the
								// overall one against getTotalTarget. Negative results are raised
								// to 0.
								double percnt = ((row.getTillDateTarget() + orderCount) / row.getTarget()) * 100;
								if (percnt < 0) {
									percnt = 0;
								}
								
								row.setPercentAchievedMonth(((int) Math.round(percnt)));
								
								percnt = ((row.getTillDateTarget() + orderCount) / row.getTotalTarget()) * 100;
								if (percnt < 0) {
									percnt = 0;
								}
								
								row.setPercentAchieved(((int) Math.round(percnt)));
							}
							
							salesTargets.add(row);
						}
						
						// A row titled "Sales" fills the header whatever list it went to. Flag 526
						// switches the target shown to the unit target rounded up.
						if (title.trim().equalsIgnoreCase("Sales")) {
							
							if(LocationConfig.getFlag526() == 1){
								((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.roundDecimalUp(row.getUnitTarget(),0) + "</b>"));	
							}else{
								((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.roundToNearest(row.getTarget()) + "</b>"));	
							}

							((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.roundToNearest(row.getTillDateTarget())+ "</b>"));
							((TextView) findViewById(R.id.tvAchieved)).setText(String.valueOf(row.getFraction()));	
							
							// Display indicator 1 shows the till-date value and 2 shows pass/fail.
							// Any other value shows getFraction as a percentage.
							if (row.getDisplayIndicator() == 1) {
								((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.roundToNearest(row.getTillDateTarget()));
							} else if (row.getDisplayIndicator() == 2) {
								((TextView) findViewById(R.id.tvAchieved)).setText( row.getThreshold1() >= row.getPassThreshold() ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail) );
							} else {
								((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.roundToNearest(row.getFraction())+"%");
							}
							
							((TextView) findViewById(R.id.tvAchieved)).setTextColor(row.getColor());							
						}
						
						crsr.moveToNext();
					}
				} else {
					((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>0</b>"));
					((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD)+ "<b>0</b>"));
					((TextView) findViewById(R.id.tvAchieved)).setText("0");
				}
								
				// Closed only after the loop because every row is read straight from the cursor.
				crsr.close();
				
				// The first invoice/value row in salesTargets is recomputed from the totals
				// gathered above. The break keeps later matches unchanged.
				for (DashboardRow selRow : salesTargets) {
					String title = selRow.getName();
					
					if (AppConfig.language != null && AppConfig.language.length() != 0) {
						if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
							title = selRow.getNameLocal();
					}
					
					if (title.trim().equalsIgnoreCase("SalesInvoice") ||
						title.trim().equalsIgnoreCase("Sales Invoice") ||
						title.trim().equalsIgnoreCase("Value")) {
						
						updateSummaryRow(salesTargets.indexOf(selRow), salesAchieved, salesOpenOrderAchieved, salesTarget, totalTarget);
						break;
					}
				}
				
			}
			((TextView) findViewById(R.id.tvTimeUsed)).setText(Html.fromHtml(getString(R.string.LblText_Time_use) + "<b>" + timeUsed + "%</b>"));
			
			// Created only after both lists are filled, since each constructor reads the current
			// salesTargets size.
			SummaryListAdapter expListAdapter = new SummaryListAdapter();
			dashboardList.setAdapter(expListAdapter);
			
			DetailsListAdapter routeReviewListAdapter = new DetailsListAdapter();
			routeReviewList.setAdapter(routeReviewListAdapter);
			
		} catch (Exception e) {
			AppLogger.logException("loadData", e, DashBoard.class.getSimpleName());
		}
	}
	
	/**
	 * Recomputes the header and the summary row at position. Its achieved amount depends on
	 * LocationConfig.getReceiptFlag(), then it derives percentages, colour and balance and renames
	 * the row. It reads dataHelper, so loadData must have set it.
	 */
	public final void updateSummaryRow(int position, long salesInvoiceAchieved, long salesOpenOrderAchieved, double salesTargetAchieved, double totalTarget) {
		DashboardRow selRow = salesTargets.get(position);
		
		double currentMnthAch = 0;
		double percentAchievedMonth = 0;
		double percentAchieved = 0;
			
		if(LocationConfig.getFlag526() == 1){
			((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.roundDecimalUp(selRow.getUnitTarget(),0) + "</b>"));	
		}else{
			((TextView) findViewById(R.id.tvTarget)).setText(Html.fromHtml(getString(R.string.LblText_RouteTarget_col) + "<b>" + AppUtils.roundToNearest(selRow.getTarget()) + "</b>"));	
		}
		
		// Used only by receipt mode 3.
		double todayAchieved = dataHelper.getTotalOrderSales();
		
		// Mode 1 counts invoices only; mode 2 adds open orders; mode 3 also adds today's order
		// sales; mode 4 adds gross order sales minus returns. Any other mode leaves everything at
		// 0. For example, invoices 800 and open orders 200 give 1000 in mode 2. With a target of
		// 2000 and a total target of 4000, that is 50% for the month and 25% overall.
		if (LocationConfig.getReceiptFlag() == 1) {
			((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.roundToNearest((double) salesInvoiceAchieved) + "</b>"));
			currentMnthAch = salesInvoiceAchieved;
			
			if (salesTargetAchieved != 0) {
				percentAchievedMonth = ((currentMnthAch / salesTargetAchieved) * 100);
				percentAchieved = ((currentMnthAch / totalTarget) * 100);
			}
			
		} else if (LocationConfig.getReceiptFlag() == 2) {
			((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.roundToNearest((double) (salesInvoiceAchieved + salesOpenOrderAchieved)) + "</b>"));
			currentMnthAch = salesInvoiceAchieved + salesOpenOrderAchieved;
					
			if (salesTargetAchieved != 0) {
				percentAchievedMonth = ((currentMnthAch / salesTargetAchieved) * 100);
				percentAchieved = ((currentMnthAch / totalTarget) * 100);
			}

		} else if (LocationConfig.getReceiptFlag() == 3) {
			// For example, 800 + 200 + 150 today gives 1150.
			double currMonthAchieved = (salesInvoiceAchieved + salesOpenOrderAchieved) + todayAchieved;
			currentMnthAch = currMonthAchieved;
						
			((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.roundToNearest(currentMnthAch) + "</b>"));
			
			if (salesTargetAchieved != 0) {
				percentAchievedMonth = ((currentMnthAch / salesTargetAchieved) * 100);
				percentAchieved = ((currentMnthAch / totalTarget) * 100);
			}
			
		} else if (LocationConfig.getReceiptFlag() == 4) {

			// For example, 800 + 200 + 300 in sales - 50 in returns gives 1250.
			long orderSale = dataHelper.getTotalGrossOrderSales(false);
			long orderReturn = dataHelper.getTotalGrossOrderSales(true);

			((TextView) findViewById(R.id.tvActualMTD)).setText(Html.fromHtml(getString(R.string.LblText_Actual_MTD) + "<b>" + AppUtils.roundToNearest((double) (salesInvoiceAchieved + salesOpenOrderAchieved + orderSale - orderReturn)) + "</b>"));
			currentMnthAch = salesInvoiceAchieved + salesOpenOrderAchieved + orderSale - orderReturn;

			if (salesTargetAchieved != 0) {
				percentAchievedMonth = (currentMnthAch / salesTargetAchieved) * 100;
				percentAchieved = (currentMnthAch / totalTarget) * 100;
			}

		}

		((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.roundToNearest(currentMnthAch));	
		int achievedColor = 0;	
		
		// All three branches colour by the overall percentage against the pass threshold; only the
		// text differs.
		if (selRow.getDisplayIndicator() == 1) {
			((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.roundToNearest(currentMnthAch));
			achievedColor = percentAchieved >= selRow.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
		} else if (selRow.getDisplayIndicator() == 2) {
			
			if (percentAchieved >= selRow.getPassThreshold()) {
				((TextView) findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Pass));
				achievedColor = getResources().getColor(R.color.green);
			} else {
				((TextView) findViewById(R.id.tvAchieved)).setText(getString(R.string.LblText_Fail));
				achievedColor = getResources().getColor(R.color.red);
			}
			
		} else {
			((TextView) findViewById(R.id.tvAchieved)).setText(AppUtils.roundToNearest(Math.round(percentAchievedMonth))+"%");
			// The text shows the monthly percentage, but the colour still follows the overall
			// percentage.
			achievedColor = percentAchieved >= selRow.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
		}
		
		((TextView) findViewById(R.id.tvAchieved)).setTextColor(achievedColor);
		
		// The remainder against the monthly target, raised to 0 when overshot: 2000 - 1000 leaves
		// 1000.
		double balance = salesTargetAchieved - currentMnthAch;
		
		if (balance < 0)
			balance = 0;
		
		// Unless the row is the "Value" row, it is renamed so the app title ends up in the field
		// the adapters resolve: nameLocal for non-English languages, name otherwise. This changes
		// which detail rows match it as children.
		String title = AppConfig.language;
		if (title != null && title.length() != 0) {
			if (!title.equalsIgnoreCase(getString(R.string.LblText_English))) {
				if (!selRow.getNameLocal().trim().equalsIgnoreCase("Value")) {
					selRow.setName(getString(R.string.LblText_Sales));
					selRow.setNameLocal(LocationConfig.getAppTitle());
					
				}
			} else {
				if (!selRow.getName().trim().equalsIgnoreCase("Value")) {
					selRow.setName(LocationConfig.getAppTitle());
					selRow.setNameLocal(getString(R.string.LblText_Sales));
					
				}
			}
		} else {
			if (!selRow.getName().trim().equalsIgnoreCase("Value")) {
				selRow.setName(LocationConfig.getAppTitle());
				selRow.setNameLocal(getString(R.string.LblText_Sales));
				
			}
		}
		// Written back so both adapters, which read these fields, show the recomputed figures.
		selRow.setAchieved(currentMnthAch);
		selRow.setPercentAchieved((int) Math.round(percentAchieved));
		selRow.setPercentAchievedMonth((int) Math.round(percentAchievedMonth));
		selRow.setBalance(balance);
	}
		 
	/**
	 * Rebuilds the submenu from scratch with items 2 to 7, then removes them by configuration. The
	 * string flags in AppConfig.defaultFlags are read by character position.
	 */
	@Override
	public void prepareSubMenu(Menu menu) {

		int MENUID_DASHBOARDB2B = 7;
		try {

			// Cleared first so repeated preparation does not add duplicate items.
			menu.clear();

            menu.add(1, MENUID_DASHBOARDB2B, 0, R.string.MenuText_RouteB2BDashboard);
			menu.add(1, 2, 1, R.string.LblText_Collection);
			menu.add(1, 3, 2, R.string.LblText_MessagesNotes);
			menu.add(1, 4, 3, R.string.LblText_PJP);
			menu.add(1, 5, 4, R.string.TitleText_MainMenu);
			menu.add(1, 6, 5, R.string.TitleText_DailyReport);

            //Support for Route B2B
            menu.findItem(MENUID_DASHBOARDB2B).setIcon(R.drawable.action_dashboard);
			menu.findItem(2).setIcon(R.drawable.action_collection);
			menu.findItem(3).setIcon(R.drawable.action_message);
			menu.findItem(4).setIcon(R.drawable.action_journey_plan);
			menu.findItem(5).setIcon(R.drawable.action_main_menu);
			menu.findItem(6).setIcon(R.drawable.action_reports);

			// The third default flag removes the journey-plan item and the second removes the
			// main-menu item; both branches below set the same icon.
			if ((AppConfig.defaultFlags.charAt(2)) != '0') {
				menu.removeItem(4);
			}

			if ((AppConfig.defaultFlags.charAt(1)) != '0') {
				menu.removeItem(5);
			}
			else {
				if ((AppConfig.defaultFlags.charAt(2)) == '0') {
					menu.findItem(5).setIcon(R.drawable.action_main_menu);
				}
				else {
					menu.findItem(5).setIcon(R.drawable.action_main_menu);
				}

			}

			// Route type 3 has no collection entry.
			if (RouteSession.getRouteType() == 3)
				menu.removeItem(2);

            //For Hide and Show Route B2B Menu

            if (RouteSettings.getRouteB2BEnabled() != 1)
                menu.removeItem(MENUID_DASHBOARDB2B);


        } catch (Exception e) {
			AppLogger.logException("prepareToolbarFooterOptionsMenu", e, DashBoard.class.getSimpleName());
		}
	}

	/**
	 * Handles toolbar button 301, the next button and submenu items 2 to 7; it returns false only
	 * for items it does not know.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		int itemId = item.getItemId();
		// toolbar button 301 switches between profile and review details
		if (itemId == 301) {
			toggleReviewPanel();
			return true;
		}
		// The next button behaves like a left swipe.
		if (itemId == R.id.item_next) {
			goToNext();
			return true;
		}
		switch (itemId) {
			case 2:
				AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 1 ", DashBoard.class.getSimpleName(), 2, "NAV");
				Intent intent = new Intent(DashBoard.this, RouteReview.class);
				intent.putExtra("ROUTEREVIEW_TYPE", 1);
				// Collection and messages both open the route review screen, told apart by the
				// ROUTEREVIEW_TYPE extra. Their results come back through onActivityResult.
				startActivityForResult(intent, MainMenu.dashboardRequestCode);
				break;
			case 3:
				AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 2 ", DashBoard.class.getSimpleName(), 2, "NAV");
				Intent routeReviewIntent = new Intent(DashBoard.this, RouteReview.class);
				routeReviewIntent.putExtra("ROUTEREVIEW_TYPE", 2);
				startActivityForResult(routeReviewIntent, MainMenu.dashboardRequestCode);
				break;
			case 4:
				AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 3 ", DashBoard.class.getSimpleName(), 2, "NAV");
				Intent beatSelectionIntent;
				// Beat selection version 1 chooses the V2 screen. Either way the ShortCutButton
				// extra marks the shortcut entry.
				if(RouteSettings.getBeatSelectionVersion() == 1)
					beatSelectionIntent = new Intent(DashBoard.this, BeatSelectionV2.class);
				else
					beatSelectionIntent = new Intent(DashBoard.this, BeatSelection.class);

				beatSelectionIntent.putExtra("ShortCutButton",true);
				startActivityForResult(beatSelectionIntent,beatSelectionRequestCode);
				break;
			case 5:
				AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 4 ", DashBoard.class.getSimpleName(), 2, "NAV");
				// Unlike back navigation, this exit sets exitRequested to true before returning a
				// cancelled result.
				exitRequested = true;
				setResult(RESULT_CANCELED);
				finish();
				break;
			case 6:
				AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 5", DashBoard.class.getSimpleName(), 2, "NAV");
				Intent intentReport =  new Intent(DashBoard.this, ReportsMenu.class);
				startActivity(intentReport);
				break;

            //Support for Route B2B
            case 7:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 7 B2B_DASHBOARD", DashBoard.class.getSimpleName(), 2, "NAV");
                Intent intentB2B =  new Intent(DashBoard.this, RouteB2BDashboard.class);
                startActivityForResult(intentB2B,routeB2BRequestCode);

                break;


			// Returning false leaves unhandled items to other handlers.
			default:
				return false;
		}
		
		return true;
	}

	/**
	 * A right swipe behaves like the back key, including its confirmation prompt.
	 */
	@Override
	public void onSwipeRight() {
		handleBackNavigation();
	}

	@Override
	public void onSwipeLeft() {
		goToNext();
	}

	/**
	 * Flips the order header between gone and visible according to whether it is currently shown.
	 */
	@Override
	public void toggleStatusBar() {
		try {
			LinearLayout line_OrderHeader = (LinearLayout) findViewById(R.id.linOrderHeader);
			if (line_OrderHeader.isShown())
				line_OrderHeader.setVisibility(View.GONE);
			else
				line_OrderHeader.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			
			AppLogger.logException("onToggleStatusbar", ex, DashBoard.class.getSimpleName());
		}
	}

	/**
	 * Shows either the profile body or the review details body, never both, and records which one
	 * in bodyToggleState.
	 */
	public void toggleReviewPanel() {
		if (bodyToggleState == 0) {
			profileLayout.setVisibility(View.GONE);
			reviewDetailsLayout.setVisibility(View.VISIBLE);
			bodyToggleState = 1;
		} else {
			profileLayout.setVisibility(View.VISIBLE);
			reviewDetailsLayout.setVisibility(View.GONE);
			bodyToggleState = 0;
		}
	}

	/**
	 * Feeds the route review list: one group per salesTargets row, showing target, balance,
	 * till-date and status, with detail rows as children.
	 */
	public class DetailsListAdapter extends BaseExpandableAdapter {
		
		public DetailsListAdapter() {
			// The group count is fixed here from the current list size, so rows added later are
			// not counted.
			super(getSalesTargets(DashBoard.this).size(), 3);
		}
				
		/**
		 * Returns the detail rows whose group equals the given name, ignoring case. A null or
		 * empty name gives an empty list.
		 */
		public final ArrayList<DashboardRow> filterByGroup(String group) {
			ArrayList<DashboardRow> rows = new ArrayList<DashboardRow>();
			if (group != null && !group.equals("")) {
				for (DashboardRow row : getDetailTargets(DashBoard.this)) {
					if (row.getGroup().equalsIgnoreCase(group))
						rows.add(row);
				}				
			} else
				rows.clear();
		
			return rows;
		}
		
		/**
		 * Builds a fresh group view on each call without reusing convertView. A group with zero
		 * target and threshold but with children is forced to indicator 2 and judged by its
		 * children.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View groupView = null;					
			try {
				
				// With flag 534 set, every group expands as it is drawn.
				if (LocationConfig.getFlag534() == 1)
					routeReviewList.expandGroup(groupPosition);
					
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				groupView = inflater.inflate(R.layout.dashboard_details_group_layout, null);
	
				if (groupView != null) {
					
					TextView tv1 = (TextView) groupView.findViewById(R.id.tv1);
					TextView tv2 = (TextView) groupView.findViewById(R.id.tv2);
					TextView tv3 = (TextView) groupView.findViewById(R.id.tv3);
					TextView tv4 = (TextView) groupView.findViewById(R.id.tv4);
					TextView tv5 = (TextView) groupView.findViewById(R.id.tv5);
										
					// Group positions index salesTargets directly, so the order set in loadData is
					// the display order.
					DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
					
					String title = row.getName();				
					tv1.setText(title);
					
					// Flag 526 shows the unit target and base total rounded up instead of the
					// target and balance.
					if(LocationConfig.getFlag526() == 1){
						tv2.setText(AppUtils.roundDecimalUp(row.getUnitTarget(),0));
						tv3.setText(AppUtils.roundDecimalUp(row.getBaseTotal(),0));
					}else{
						tv2.setText(AppUtils.roundToNearest(row.getTarget())); 
						tv3.setText(AppUtils.roundToNearest(row.getBalance()));
					}

					tv5.setText(AppUtils.roundToNearest(row.getTillDateTarget()));
					
					// Resolved the same way as loadData titles; this name is matched against the
					// detail rows' group values.
					String name = row.getName();
					
					if (AppConfig.language != null && AppConfig.language.length() != 0) {
						if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
							name = row.getNameLocal();
					}
					
					ArrayList<DashboardRow> rows = filterByGroup(name);
					
					float skip = 0;
					// The indicator change is stored on the shared row, so the summary list sees
					// it as well.
					if (row.getTarget() == 0 && row.getThreshold1() == 0 && rows.size() > 0){
						row.setDisplayIndicator(2);
					
						for (DashboardRow selRow : rows) {
							if (selRow.getThreshold1() < selRow.getPassThreshold()) {
								skip++;
							}
						}
						
						// from here on skip is 1 only when every child row passed
						if(skip>0){
							skip = 0;
						}else{
							skip = 1;
						}
					}	
					
					// Besides setting the text, each branch stores a colour on the shared row.
					if (row.getDisplayIndicator() == 1) {
						tv4.setText(AppUtils.roundToNearest(row.getTillDateTarget()));
						
						row.setColor(row.getThreshold1() >= row.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
					} else if (row.getDisplayIndicator() == 2) {
						
						if (row.getTarget() == 0 && row.getThreshold1() == 0 && rows.size() > 0) {
							
							if (skip != 0) {
								tv4.setText(getString(R.string.LblText_Pass));
								row.setColor(getResources().getColor(R.color.green));
								
							} else {
								tv4.setText(getString(R.string.LblText_Fail));
								row.setColor(getResources().getColor(R.color.red));
							}
							
						} else {
							
							if (row.getThreshold1() >= row.getPassThreshold()) {
								tv4.setText(getString(R.string.LblText_Pass));
								row.setColor(getResources().getColor(R.color.green));								
							} else {
								tv4.setText(getString(R.string.LblText_Fail));
								row.setColor(getResources().getColor(R.color.red));
							}
						}
						
						// Pass/fail groups hide the target and balance columns.
						tv2.setText("");
						tv3.setText("");
						
					} else {
						tv4.setText(AppUtils.roundToNearest(row.getFraction())+"%");
						
						row.setColor(row.getThreshold1() >= row.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
					}
					
				}				
			} catch (Exception ex) {
				AppLogger.logException("getGroupView", ex, DetailsListAdapter.class.getSimpleName());
			}			
			
			return groupView;
		}

		/**
		 * Child count is the number of detail rows grouped under this row's resolved name; any
		 * exception counts as no children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			try {
				DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
				
				String name = row.getName();
				
				if (AppConfig.language != null && AppConfig.language.length() != 0) {
					if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
						name = row.getNameLocal();
				}
				
				return filterByGroup(name).size();
			} catch (Exception ex) {
				return 0;
			}			
		}

		/**
		 * Shows one detail row under the group; if the group has no matching rows, the view is
		 * returned with its layout text.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {			
			View childView = null;	
			try {
				DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				childView = inflater.inflate(R.layout.dashboard_details_child_layout, null);
	
				if (childView != null) {
					
					TextView tv1 = (TextView) childView.findViewById(R.id.tv1);
					TextView tv2 = (TextView) childView.findViewById(R.id.tv2);
					TextView tv3 = (TextView) childView.findViewById(R.id.tv3);
					TextView tv4 = (TextView) childView.findViewById(R.id.tv4);
					TextView tv5 = (TextView) childView.findViewById(R.id.tv5);
										
					String name = row.getName();
					
					if (AppConfig.language != null && AppConfig.language.length() != 0) {
						if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
							name = row.getNameLocal();
					}
					
					ArrayList<DashboardRow> rows = filterByGroup(name);
					
					// Child positions index the filtered list, which is rebuilt in the same order
					// on each call.
					if (rows.size() > 0) {
						DashboardRow rowItem = rows.get(childPosition);
						
						tv1.setText(rowItem.getName());					
						tv5.setText(AppUtils.roundToNearest(rowItem.getTillDateTarget()));
						
						tv2.setText(AppUtils.roundToNearest(rowItem.getTarget()));
						tv3.setText(AppUtils.roundToNearest(rowItem.getBalance()));
						if (rowItem.getDisplayIndicator() == 1) {
							tv4.setText(AppUtils.roundToNearest(rowItem.getTillDateTarget()));
						} else if (rowItem.getDisplayIndicator() == 2) {
							tv4.setText(rowItem.getThreshold1() >= rowItem.getPassThreshold() ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail));
							tv2.setText("");
							tv3.setText("");
						} else {
							tv4.setText(AppUtils.roundToNearest(rowItem.getFraction())+"%");
						}
												
					}
				}				
			} catch (Exception ex) {
				AppLogger.logException("getChildView", ex, DetailsListAdapter.class.getSimpleName());
			}							
			
			return childView;
		}					
	}
	
	/**
	 * Feeds the main dashboard list: each salesTargets row as a labelled value with a chart, and
	 * its detail rows as children.
	 */
	public class SummaryListAdapter extends BaseExpandableAdapter {
		
		public SummaryListAdapter() {
			super(getSalesTargets(DashBoard.this).size(), 3);
		}
		
		public final ArrayList<DashboardRow> filterByGroup(String group) {
			ArrayList<DashboardRow> rows = new ArrayList<DashboardRow>();
			if (group != null && !group.equals("")) {
				for (DashboardRow row : getDetailTargets(DashBoard.this)) {
					if (row.getGroup().equalsIgnoreCase(group))
						rows.add(row);
				}				
			} else
				rows.clear();
		
			return rows;
		}
		
		/**
		 * Like the details list, but groups scored by their children get three outcomes, and the
		 * chart gets the value, a fill amount and the row's colour.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View groupView = null;			
			try {
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				groupView = inflater.inflate(R.layout.dashboard_main, null);
	
				if (groupView != null) {
					
					// Expands through the activity's list reference when flag 534 is set.
					if (LocationConfig.getFlag534() == 1)
						getDashboardList(DashBoard.this).expandGroup(groupPosition);
					
					TextView tvLabel = (TextView) groupView.findViewById(R.id.tvLabel);
					TextView tvTarget = (TextView) groupView.findViewById(R.id.tvValue);
					TextView tvAchieved = (TextView) groupView.findViewById(R.id.tvTarget);
					DashboardChart bcDashboard = (DashboardChart) groupView.findViewById(R.id.bulletChart1);
					
					DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
										
					String title = row.getName();				
					tvLabel.setText(title);
					
					if(LocationConfig.getFlag526() == 1){
						tvAchieved.setText(AppUtils.roundDecimalUp(row.getUnitTarget(),0));
					}else{
						tvAchieved.setText(AppUtils.roundToNearest(row.getTarget())); 
					}
					
					float skip = 0;
					String name = row.getName();
					
					if (AppConfig.language != null && AppConfig.language.length() != 0) {
						if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
							name = row.getNameLocal();
					}
					
					ArrayList<DashboardRow> rows = filterByGroup(name);
					
					// Here skip ends as the number of failing children and is used without being
					// turned into a flag.
					if (row.getTarget() == 0 && row.getThreshold1() == 0 && rows.size() > 0){
						row.setDisplayIndicator(2);
					
						skip = 0;
						for (DashboardRow selRow : rows) {
							if (selRow.getThreshold1() < selRow.getPassThreshold()) {
								skip++;
							}
						}
					}
					
					if (row.getDisplayIndicator() == 1) {
						tvTarget.setText(AppUtils.roundToNearest(row.getTillDateTarget()));
						
						row.setColor(row.getThreshold1() >= row.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
						bcDashboard.setValueAndColor(tvTarget.getText().toString(), row.getFraction(), row.getColor());
					} else if (row.getDisplayIndicator() == 2) {
						float chartRange = 0;
						int color = 0;
						
						if (row.getTarget() == 0 && row.getThreshold1() == 0 && rows.size() > 0) {
							
							// skip counts the failing child rows
							if (skip == 0) {
								tvTarget.setText(getString(R.string.LblText_Pass));
								color = getResources().getColor(R.color.green);
								chartRange = 100;
							} else if (skip < rows.size() / 2f) {
								tvTarget.setText(getString(R.string.LblText_Fail));
								color = getResources().getColor(R.color.yellow);
								chartRange = 100;
							} else {
								tvTarget.setText(getString(R.string.LblText_Fail));
								color = getResources().getColor(R.color.red);
								chartRange = 100;
							}
							
							row.setColor(color);
							bcDashboard.setValueAndColor(tvTarget.getText().toString(), chartRange, row.getColor());							
						} else {
							
							// Groups without children are judged on their own threshold, and the
							// chart is filled from the row's fraction.
							if (row.getThreshold1() >= row.getPassThreshold()) {
								tvTarget.setText(getString(R.string.LblText_Pass));
								color = getResources().getColor(R.color.green);
								chartRange = row.getFraction();
							} else {
								tvTarget.setText(getString(R.string.LblText_Fail));
								color = getResources().getColor(R.color.red);
								chartRange = row.getFraction();
							}
							
							row.setColor(color);	
							bcDashboard.setValueAndColor(tvTarget.getText().toString(), chartRange, row.getColor());
						}
						
						tvAchieved.setText("");
						
					} else {
						tvTarget.setText(AppUtils.roundToNearest(row.getFraction())+"%");
						
						row.setColor(row.getThreshold1() >= row.getPassThreshold() ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
						bcDashboard.setValueAndColor(tvTarget.getText().toString(), row.getFraction(), row.getColor());
					}
				}				
			} catch (Exception ex) {
				AppLogger.logException("getGroupView", ex, SummaryListAdapter.class.getSimpleName());
			}			
			
			return groupView;
		}

		/**
		 * Counts children the same way as the details adapter, returning 0 on any exception.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			try {
				DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
				
				String name = row.getName();
				
				if (AppConfig.language != null && AppConfig.language.length() != 0) {
					if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
						name = row.getNameLocal();
				}
				
				return filterByGroup(name).size();
			} catch (Exception ex) {
				return 0;
			}			
		}

		/**
		 * Draws a detail row with its own value, target and chart. Pass/fail rows hide the target,
		 * as the group views do.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {			
			View childView = null;	
			try {
				DashboardRow row = getSalesTargets(DashBoard.this).get(groupPosition);
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				childView = inflater.inflate(R.layout.dashboard_child, null);
	
				if (childView != null) {
					
					TextView tvLabel = (TextView) childView.findViewById(R.id.tvLabel);
					TextView tvValue = (TextView) childView.findViewById(R.id.tvValue);
					TextView tvTarget = (TextView) childView.findViewById(R.id.tvTarget);
					DashboardChart bcDashboard = (DashboardChart) childView.findViewById(R.id.bulletChart1);
										
					String name = row.getName();
					
					if (AppConfig.language != null && AppConfig.language.length() != 0) {
						if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
							name = row.getNameLocal();
					}
					
					ArrayList<DashboardRow> rows = filterByGroup(name);
					
					if (rows.size() > 0) {
						DashboardRow rowItem = rows.get(childPosition);
						
						tvTarget.setText(AppUtils.roundToNearest(rowItem.getTarget()));
						tvLabel.setText(rowItem.getName());					
												
						if (rowItem.getDisplayIndicator() == 1) {
							tvValue.setText(AppUtils.roundToNearest(rowItem.getTillDateTarget()));
												
						} else if (rowItem.getDisplayIndicator() == 2) {
							tvValue.setText(rowItem.getThreshold1() >= rowItem.getPassThreshold() ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail));
							tvTarget.setText("");
						} else {
							tvValue.setText((AppUtils.roundToNearest(rowItem.getFraction())+"%"));
						}
						
						// The chart uses the colour set for this row in loadData.
						bcDashboard.setValueAndColor(tvValue.getText().toString(), rowItem.getFraction(), rowItem.getColor());
					}
				}				
			} catch (Exception ex) {
				AppLogger.logException("getChildView", ex, SummaryListAdapter.class.getSimpleName());
			}							
			
			return childView;
		}		
	}
	
	/**
	 * Closes the dashboard with RESULT_OK so the caller moves on; it is reached from the next
	 * button, a left swipe, the back-key entry path and an OK from the B2B dashboard.
	 */
	public void goToNext() {
		try {
			AppLogger.writeTaggedLog("DashBoard - btnNext", getClass()
					.getSimpleName(), 2, "NAV");
			// Cleared before leaving so the beat selection screen does not treat the next entry as
			// a shortcut.
			BeatSelection.fromShortcut = false;
			setResult(RESULT_OK);
			finish();
		} catch (Exception ex) {
			AppLogger.logException("onBtnNext", ex, DashBoard.class.getSimpleName());
		}
	}

	/**
	 * Passes child-screen outcomes on to this screen's own caller.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results from the review screens are forwarded unless they equal 1, and the dashboard
			// stays open either way.
			if (requestCode == MainMenu.dashboardRequestCode && resultCode != 1) {
				setResult(resultCode);
			} else if (requestCode == DashBoard.beatSelectionRequestCode && resultCode == RESULT_OK) {
				setResult(resultCode);
				this.finish();
			} else if (requestCode == routeB2BRequestCode && resultCode == RESULT_OK) {
                goToNext();
            }
		} catch (Exception ex) {
			AppLogger.logException("onActivityResult", ex, AppConstants.LOG_TAG);
		}
	}

	/**
	 * Leaves with RESULT_CANCELED and exitRequested false. A first default flag other than '0'
	 * asks for confirmation first; with '0', the screen closes at once.
	 */
	public final void handleBackNavigation() {
		try {
			AppLogger.writeTaggedLog("DashBoard - setBackView", getClass().getSimpleName(), 2, "NAV");
			if ((AppConfig.defaultFlags.charAt(0)) != '0') {
				new AlertDialog.Builder(DashBoard.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Msg_ExitQues))
						.setPositiveButton(getString(R.string.Msg_Yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										AppLogger.writeTaggedLog("go back - Yes clicked",
												getClass().getSimpleName(), 3, "NAV");
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
										// Disabling the button first keeps a second tap from
										// repeating the exit.
										DashBoard.exitRequested = false;
										setResult(RESULT_CANCELED);
					                	finish();
									}
								}
						)
						.setNegativeButton(getString(R.string.Msg_No), null).show();
			}
			else {
				exitRequested = false;
				setResult(RESULT_CANCELED);
				finish();
			}							
		} catch (Exception e) {
			AppLogger.logException("setBackView", e, DashBoard.class.getSimpleName());
		}
	}

	/**
	 * The app language is reapplied on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);

	}
	/**
	 * Clears the activity's registration before the framework teardown runs.
	 */
	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "DashBoard - onDestroy");
		super.onDestroy();
	}

	/**
	 * Only the first back-key event is consumed and routed to the exit logic; repeats and other
	 * keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackNavigation();
			return true;
		}
		return false;
	}
	
	/**
	 * Static accessors that let the inner adapters reach the activity's lists; they return the
	 * live lists, not copies.
	 */
	public static ArrayList<DashboardRow> getSalesTargets(DashBoard board) {
		return board.salesTargets;
	}
	
	public static ArrayList<DashboardRow> getDetailTargets(DashBoard board) {
		return board.detailTargets;
	}
	
	public static ExpandableListView getDashboardList(DashBoard board) {
		return board.dashboardList;
	}
}
