/*
 * Shows the details of one promotion plan: header fields, a long description with start and end
 * dates, and a tab host whose tabs depend on the plan. onCreate picks the source list from the
 * "CallingClass" extra, then runs a fixed chain: loadPromoPlan sets the plan number and flags,
 * findPromotionPosition turns that number into promoPosition, initViews fills the header and binds
 * the detail views, loadTabs rebuilds the tabs, and loadPromoDetails fills the dates. The order
 * matters, because each step reads what the step before it set. The prev/next buttons step through
 * the lines filtered for an order item and rerun the same chain. The selected plan is kept in
 * public static fields, so it outlives a single instance of the activity.
 */
package com.evdenor.xnapppresales.forms;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.data.PresoldOrderLine;
import app.data.PromotionQueries;
import app.data.PromotionQueries2;
import app.model.PromotionPlan;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PromotionDetailsMain extends TabActivity implements GestureDetector.OnGestureListener {
	/**
	 * Chooses which list is in use. "CustPromoList" and "PromotionSummary" read promoPlans, and
	 * every other value reads promoLines.
	 */
	public static String callingClass;

	/**
	 * Identifies the plan on screen. It is set by loadPromoPlan or by the prev/next buttons, then
	 * used both to find promoPosition and as the key for every query.
	 */
	public static int promoPlanNumber = 0;
	public static int promoTypeCode = 0;
	public static int allowQuota = 0;
	public static String quotaCode;
	public static String uomText = "";
	/**
	 * Zero hides the qualification tab. When no extra is passed, loadPromoPlan defaults it to 1.
	 */
	public static int promoQualification;
	public static int promoAmount = 0;

	/**
	 * Index into promoPlans or promoLines, depending on callingClass. Because it is static and
	 * findPromotionPosition never resets it, a plan number with no match leaves the previous value
	 * in place.
	 */
	public static int promoPosition = 0;
	public static int promoFlag = 0;
	public static int promoLineIndex = 0;
	/**
	 * Set only in loadTabs: 2 when a qualification tab exists, 0 when promoType is 2, and 1
	 * otherwise.
	 */
	public static int assignmentTabIndex = 0;
	public static int promoCount = 0;

	public static int promoStatus = 0;
	public static int customerId = 0;
	/**
	 * 1 when loadTabs adds the qualification tab after the range tab, otherwise 0.
	 */
	public static int qualificationTabIndex = 0;
	/**
	 * The range row chosen on the range tab for the qualification and assignment tabs: its type
	 * ("Range"), and the base quantity its promotion quantity (promoAmount) is scaled from. The
	 * customer quota tab sets the title and the tab to go back to.
	 */
	public static String rangeType = "", title = "";
	public static int slabBaseQuantity = 0, currentTab = 0;
	/**
	 * Lines for the order item in OrderTaking mode, cycled by prev/next. loadPromoPlan appends to
	 * this list without clearing it, so it must run only once per instance.
	 */
	public ArrayList<PresoldOrderLine> filteredLines = new ArrayList<PresoldOrderLine>();
	/**
	 * Row counts from PromotionQueries2. A qualification or quota tab is added only when its count
	 * is above zero.
	 */
	public int qualificationCount = 0;
	public int quotaCount = 0;

	/**
	 * Holds a reference to a list owned elsewhere, assigned in onCreate from PromotionInfo,
	 * TransactionBase or CustomerLoyaltyPromotions.
	 */
	public static ArrayList<PresoldOrderLine> promoLines = new ArrayList<PresoldOrderLine>();
	public static ArrayList<PromotionPlan> promoPlans = new ArrayList<PromotionPlan>();

	public boolean isInfoExpanded = true;
	public GestureDetector gestureDetector;

	/**
	 * Searches linearly and takes the first plan number that matches. For example, with numbers
	 * [12, 15, 15] and promoPlanNumber 15, promoPosition becomes 1. Exceptions, such as a null
	 * callingClass, are logged instead of thrown.
	 */
	public final void findPromotionPosition() {
		try {
			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				for (int i = 0; i < promoPlans.size(); i++) {
					if (promoPlanNumber == promoPlans.get(i).getPromoPlanNumber()) {
						promoPosition = i;
						break;
					}
				}
			} else {
				for (int i = 0; i < promoLines.size(); i++) {
					if (promoPlanNumber == promoLines.get(i).getPromoPlanNumber()) {
						promoPosition = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			final String error = "getPromotionPosition";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	public void selectTab(int tabIndex) {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(tabIndex);
	}

	/**
	 * Reads the product group for the plan at promoPosition. A plan with a null or empty quota
	 * code is looked up by its filter id, and any other plan by its quota code. The result is the
	 * UnitsOfMeasure column of the first row, or "" when there is no row. The cursor is closed in
	 * both cases.
	 */
	public final String getUom() {
		String uom = "";

		String filterCode = "";
		int filterId = 0;
		PromotionQueries2 promotionQuery = new PromotionQueries2(this);

		Cursor uomDetails = null;
		if (!callingClass.equals("CustPromoList") && !callingClass.equals("PromotionSummary")) {
			if (promoLines.get(promoPosition).getQuotaCode() == null
					|| promoLines.get(promoPosition).getQuotaCode().length() == 0) {
				filterId = promoLines.get(promoPosition).getFilterId();
				uomDetails = promotionQuery.getPromoProductGroup(filterId, false);
			} else {
				filterCode = promoLines.get(promoPosition).getQuotaCode();
				uomDetails = promotionQuery.getPromoProductGroup(filterCode, false);
			}
		} else {
			if (promoPlans.get(promoPosition).getQuotaCode() == null
					|| promoPlans.get(promoPosition).getQuotaCode().length() == 0) {
				filterId = promoPlans.get(promoPosition).getFilterId();
				uomDetails = promotionQuery.getPromoProductGroup(filterId, false);
			} else {
				filterCode = promoPlans.get(promoPosition).getQuotaCode();
				uomDetails = promotionQuery.getPromoProductGroup(filterCode, false);
			}
		}
		if (uomDetails != null && uomDetails.moveToFirst()) {
			uom = uomDetails.getString(uomDetails
					.getColumnIndex("UnitsOfMeasure"));
		}
		if (uomDetails != null) {
			uomDetails.close();
		}
		return uom;
	}

	/**
	 * Flips the info panel between gone and visible, and keeps isInfoExpanded in step with it.
	 */
	public void btnCollapseExpand(View v) {
		LinearLayout linInfo = (LinearLayout) findViewById(R.id.linInfo);

		if (isInfoExpanded) {
			isInfoExpanded = false;
			linInfo.setVisibility(View.GONE);
		} else {
			isInfoExpanded = true;
			linInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the header from the plan at promoPosition, so findPromotionPosition must run first. It
	 * also binds startDateView, endDateView, descView and uomView, which loadPromoDetails and the
	 * tab listener depend on.
	 */
	public final void initViews() {
		try {
			TextView txtCode = (TextView) findViewById(R.id.txtCode);
			TextView txtBasic = (TextView) findViewById(R.id.txtBasic);
			TextView txtPromoType = (TextView) findViewById(R.id.txt_PromoType);
			TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
			TextView txtPromoQuota = (TextView) findViewById(R.id.txt_PromoQuota);
			startDateView = (TextView) findViewById(R.id.tvStartDate);
			endDateView = (TextView) findViewById(R.id.tvEndDate);
			descView = (TextView) findViewById(R.id.tvDescription);
			uomView = (TextView) findViewById(R.id.tvUOM);
			TextView conditionTypeView = (TextView) findViewById(R.id.tvConditionType);

			TextView minSKUView = (TextView) findViewById(R.id.txt_MinSKUValue);
			String quotaType = "";

			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				txtDesc.setText(promoPlans.get(promoPosition).getDescription());
				txtCode.setText(promoPlans.get(promoPosition).getPromoCode());
				txtBasic.setText(String.valueOf(promoPlans.get(promoPosition).getBasic()));
				txtPromoType.setText(promoPlans.get(promoPosition).getPromoTypeName());

				// For promoPlans, the minimum SKU value comes from the plan itself. A value of 0
				// hides its row.
				if (promoPlans.get(promoPosition).getMinSkuValue() != 0) {
					minSKUView.setText(String.valueOf(promoPlans.get(promoPosition).getMinSkuValue()));
				} else {
					LinearLayout linMinSKU = (LinearLayout) findViewById(R.id.linMinSKU);
					linMinSKU.setVisibility(View.GONE);
				}

				// Quota labels: 0 is no quota, 1 is by route, 2 is by customer, and 3 is route and
				// customer. Any other value leaves the label text unchanged.
				switch (Integer.valueOf(promoPlans.get(promoPosition).getAllowQuota())) {
				case 0:
					quotaType = getString(R.string.LblText_NoQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 2:
					quotaType = getString(R.string.LblText_ByCustomerQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 1:
					quotaType = getString(R.string.LblText_ByRouteQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 3:
					quotaType = getString(R.string.LblText_ByRouteCustomer);
					txtPromoQuota.setText(quotaType);
					break;
				}

				String conditionType = promoPlans.get(promoPosition).getConditionType();
				if (conditionType == null || conditionType.length() <= 0) {
					View conditionTypeLayout = findViewById(R.id.llConditionType);
					conditionTypeLayout.setVisibility(View.GONE);
				} else {
					conditionTypeView.setText(conditionType);
				}
			} else {
				txtDesc.setText(promoLines.get(promoPosition).getDescription());
				txtCode.setText(promoLines.get(promoPosition).getPromoCode());
				txtBasic.setText(String.valueOf(promoLines.get(promoPosition).getBasic()));
				txtPromoType.setText(promoLines.get(promoPosition).getPromoTypeName());

				// For promoLines, the minimum SKU value is queried by plan number and the line's
				// SKU group code, not read from the line.
				int minSKUValue = (int) PromotionQueries
						.getMinSkuCount(this, promoPlanNumber,
								promoLines.get(promoPosition).getSkuGroupCode());
				if (minSKUValue != 0) {
					minSKUView.setText(String.valueOf(minSKUValue));
				} else {
					LinearLayout linMinSKU = (LinearLayout) findViewById(R.id.linMinSKU);
					linMinSKU.setVisibility(View.GONE);
				}
				switch (promoLines.get(promoPosition).getAllowQuota()) {
				case 0:
					quotaType = getString(R.string.LblText_NoQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 1:
					quotaType = getString(R.string.LblText_ByRouteQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 2:
					quotaType = getString(R.string.LblText_ByCustomerQuota);
					txtPromoQuota.setText(quotaType);
					break;
				case 3:
					quotaType = getString(R.string.LblText_ByRouteCustomer);
					txtPromoQuota.setText(quotaType);
					break;
				}
				String conditionType = promoLines.get(promoPosition).getConditionType();
				if (conditionType == null || conditionType.length() <= 0) {
					View conditionTypeLayout = findViewById(R.id.llConditionType);
					conditionTypeLayout.setVisibility(View.GONE);
				} else {
					conditionTypeView.setText(conditionType);
				}
			}

			// Starts full screen. onToggleStatusbar reverses these two flags for a while.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// A new detector is created on each call. dispatchTouchEvent and onTouchEvent use it,
			// so touches before this line has run would find it null.
			gestureDetector = new GestureDetector(this);
		} catch (Exception e) {
			final String error = "initialize";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}

	}

	public TextView startDateView;
	public TextView endDateView;
	public TextView descView;
	public TextView uomView;

	/**
	 * Queries the details by plan number and customer and reads only the first row. An empty
	 * PromotionRemarks hides the long description row. Dates are passed through
	 * AppUtils.formatDate with mode 1.
	 */
	public final void loadPromoDetails() {
		try {
			Cursor promoDetails = new PromotionQueries2(
					this).getPromotionDetails(promoPlanNumber, customerId);
			if (promoDetails != null && promoDetails.moveToFirst()) {
				descView.setText(promoDetails.getString(promoDetails
						.getColumnIndex("PromotionRemarks")));
				if (descView.getText().toString().length() == 0) {
					findViewById(R.id.llLongDesc).setVisibility(View.GONE);
				}

				startDateView
						.setText(AppUtils.formatDate(promoDetails.getString(
								promoDetails.getColumnIndex("StartDate")),
								1));
				endDateView
						.setText(AppUtils.formatDate(promoDetails.getString(
								promoDetails.getColumnIndex("EndDate")),
								1));
			}
			promoDetails.close();
		} catch (Exception e) {
			final String error = "loadMorePromoDetails";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	/**
	 * Runs normal dispatch first so child views and tabs still get the event. It then returns only
	 * the gesture detector's result, which lets swipes register anywhere on the screen.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	public final void loadPromoPlan() {
		try {
			// OrderTaking narrows promoLines to the lines for the passed item number; with no item
			// number or no match, all of promoLines are used. The first of those lines supplies
			// the plan fields, and prev/next only show when there is more than one.
			if (callingClass.equals("OrderTaking")) {
				if (promoLines != null && promoLines.size() != 0) {
					String promoItemNumber = getIntent().getStringExtra(
							"PromoItemNumber");
					if (promoItemNumber != null) {
						for (int fltr = 0; fltr < promoLines.size(); fltr++) {
							PresoldOrderLine line = promoLines.get(fltr);
							if (promoItemNumber.equals(line.getItemNumber())) {
								filteredLines.add(line);
							}
						}
					}
					if (filteredLines.isEmpty()) {
						filteredLines.addAll(promoLines);
					}
					promoPlanNumber = filteredLines.get(0).getPromoPlanNumber();
					quotaCode = filteredLines.get(0).getQuotaCode();
					allowQuota = filteredLines.get(0).getAllowQuota();
					promoTypeCode = filteredLines.get(0).getPromoTypeCode();
					promoQualification = filteredLines.get(0).getPromoQualification();
					if (filteredLines.size() == 1) {
						findViewById(R.id.btnPrevFilter).setVisibility(
								View.GONE);
						findViewById(R.id.btnNextFilter).setVisibility(
								View.GONE);
					}
				} else {
					findViewById(R.id.btnPrevFilter).setVisibility(View.GONE);
					findViewById(R.id.btnNextFilter).setVisibility(View.GONE);
				}
			} else {
				// For callers other than OrderTaking, the plan comes straight from intent extras.
				// These default to 0, except PromoQualification, which defaults to 1.
				findViewById(R.id.btnPrevFilter).setVisibility(View.GONE);
				findViewById(R.id.btnNextFilter).setVisibility(View.GONE);
				promoPlanNumber = getIntent().getIntExtra("PromoPlanNumber", 0);
				quotaCode = getIntent().getStringExtra("QuotaCode");
				allowQuota = getIntent().getIntExtra("AllowQuota", 0);
				promoTypeCode = getIntent().getIntExtra("PromoTypeCode", 0);
				promoQualification = getIntent().getIntExtra(
						"PromoQualification", 1);
			}
			PromotionQueries2 promoQueries = new PromotionQueries2(this);
			qualificationCount = (int) promoQueries.getQualificationCount(promoPlanNumber, quotaCode);
			quotaCount = (int) promoQueries
					.getQuotaCount(promoPlanNumber, quotaCode);
			// When the plan has no route quota rows, quotaCount falls back to the customer quota
			// rows for customerId. For example, route count 0 and customer count 3 give quotaCount
			// 3, so the quota tab can still appear.
			if (quotaCount == 0) {
				quotaCount = (int) promoQueries
						.getCustomerQuotaCount(promoPlanNumber, quotaCode, customerId);
			}
		} catch (Exception e) {
			final String error = "loadPromoPlanNo";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	public final void loadTabs() {
		try {
			// Both indexes are reset because this method runs again after every prev/next.
			assignmentTabIndex = 0;
			qualificationTabIndex = 0;
			Resources resources = getResources();

			TabHost tabHost = getTabHost();
			// The host is moved to the first tab and then emptied, so each call rebuilds the tabs
			// from scratch.
			if (tabHost.getCurrentTab() != 0) {
				tabHost.setCurrentTab(0);
			}
			tabHost.clearAllTabs();

			// promoPosition indexes promoPlans for CustPromoList and PromotionSummary, promoLines
			// otherwise. With an empty list, promoType stays 0 and the range layout applies.
			ArrayList<? extends PromotionPlan> plans = callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary") ? promoPlans : promoLines;
			int promoType = 0;
			if (plans.size() > 0) {
				promoType = plans.get(promoPosition).getPromoType();
			} else {
				promoType = 0;
			}

			// The range tab exists only for promoType 0. Qualification and quota also require
			// promoType 0, so those three tabs appear together or not at all.
			if (promoType == 0) {
				// RANGE
				Intent rangeIntent = new Intent(PromotionDetailsMain.this,
						PromotionMinMax.class);
				rangeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				rangeIntent.setClass(this, PromotionMinMax.class);
				TabHost.TabSpec rangeSpec = tabHost
						.newTabSpec(getString(R.string.LblText_Range));
				rangeSpec.setIndicator(getString(R.string.LblText_Range),
						resources.getDrawable(R.drawable.range_tab_drawable));
				rangeSpec.setContent(rangeIntent);
				tabHost.addTab(rangeSpec);
			}

			// QUALIFICATION
			if (promoQualification != 0 && qualificationCount > 0
					&& promoType == 0) {
				Intent qualIntent = new Intent(PromotionDetailsMain.this,
						PromotionDetailsQualification.class);
				qualIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				qualIntent.setClass(this,
						PromotionDetailsQualification.class);
				TabHost.TabSpec qualSpec = tabHost
						.newTabSpec(getString(R.string.LblText_Qualification));
				qualSpec.setIndicator(
						getString(R.string.LblText_Qualification),
						resources
								.getDrawable(R.drawable.qualification_tab_drawable));
				qualSpec.setContent(qualIntent);
				tabHost.addTab(qualSpec);
				qualificationTabIndex = 1;
			}

			// ASSIGNMENT
			if (promoTypeCode == 4 || promoTypeCode == 7) {
				Intent assignmentIntent = new Intent(PromotionDetailsMain.this,
						PromotionDetailsAssignment.class);
				assignmentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				assignmentIntent.setClass(this,
						PromotionDetailsAssignment.class);
				TabHost.TabSpec assignmentSpec = tabHost
						.newTabSpec(getString(R.string.LblText_Assignment));
				assignmentSpec.setIndicator(
						getString(R.string.LblText_Assignment),
						resources
								.getDrawable(R.drawable.assignment_tab_drawable));
				assignmentSpec.setContent(assignmentIntent);
				tabHost.addTab(assignmentSpec);
				if (qualificationTabIndex != 0) {
					assignmentTabIndex = 2;
				} else if (promoType == 2) {
					assignmentTabIndex = 0;
				} else {
					assignmentTabIndex = 1;
				}
			}

			// QUOTA
			if (allowQuota != 0 && quotaCount > 0 && promoType == 0) {
				Intent quotaIntent = new Intent(PromotionDetailsMain.this,
						PromotionQuota.class);
				quotaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				quotaIntent.setClass(this, PromotionQuota.class);
				TabHost.TabSpec quotaSpec = tabHost
						.newTabSpec((getString(R.string.LblText_Quota)));
				quotaSpec.setIndicator(getString(R.string.LblText_Quota),
						resources
								.getDrawable(R.drawable.qualification_tab_drawable));
				quotaSpec.setContent(quotaIntent);
				tabHost.addTab(quotaSpec);
			}

			// CUST_QUOTA
			if (promoType != 0 && plans.get(promoPosition).getAllowQuota() != 0) {
				Intent quotaIntent = new Intent(PromotionDetailsMain.this,
						PromotionCustQuota.class);
				quotaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				quotaIntent.setClass(this, PromotionCustQuota.class);
				TabHost.TabSpec quotaSpec = tabHost
						.newTabSpec((getString(R.string.LblText_Cust_Quota)));
				quotaSpec.setIndicator((getString(R.string.LblText_Cust_Quota)),
						resources
								.getDrawable(R.drawable.qualification_tab_drawable));
				quotaSpec.setContent(quotaIntent);
				tabHost.addTab(quotaSpec);
				tabHost.setCurrentTab(1);
			} else {
				tabHost.setCurrentTab(0);
			}
			// Tab ids are their label strings, so the quota tab is recognised by comparing against
			// the Quota label. The UOM row is looked up through getUom only while that tab is
			// selected.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if (tabId.equalsIgnoreCase(getString(R.string.LblText_Quota))) {
						findViewById(R.id.llUOM).setVisibility(View.VISIBLE);
						uomView.setText(getUom());
					} else {
						findViewById(R.id.llUOM).setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			final String error = "loadTabs";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());

		}
	}

	/**
	 * Copies the fields from the first filtered line whose plan number matches, then recounts
	 * exactly as loadPromoPlan does. If no line matches, the previous field values stay.
	 */
	private void loadFilteredPlan() {
		for (PresoldOrderLine line : filteredLines) {
			if (line.getPromoPlanNumber() == promoPlanNumber) {
				quotaCode = line.getQuotaCode();
				allowQuota = line.getAllowQuota();
				promoTypeCode = line.getPromoTypeCode();
				promoQualification = line.getPromoQualification();
				break;
			}
		}
		PromotionQueries2 promoQueries = new PromotionQueries2(this);
		qualificationCount = (int) promoQueries.getQualificationCount(promoPlanNumber, quotaCode);
		quotaCount = (int) promoQueries.getQuotaCount(promoPlanNumber, quotaCode);
		if (quotaCount == 0) {
			quotaCount = (int) promoQueries.getCustomerQuotaCount(promoPlanNumber, quotaCode, customerId);
		}
	}

	/**
	 * Moves to the next filtered plan and wraps around. For example, with plan numbers [5, 8, 9]
	 * and current 9, the next plan is 5. loadFilteredPlan takes the place of loadPromoPlan here
	 * because the latter would append to filteredLines again.
	 */
	public void onBtnNextFilter(View v) {
		try {
			for (int x = 0; x < filteredLines.size(); x++) {
				if (filteredLines.get(x).getPromoPlanNumber() == promoPlanNumber) {
					if (x < filteredLines.size() - 1) {
						promoPlanNumber = filteredLines.get(x + 1).getPromoPlanNumber();
					} else {
						promoPlanNumber = filteredLines.get(0).getPromoPlanNumber();
					}
					break;
				}
			}
			loadFilteredPlan();
			findPromotionPosition();
			initViews();
			loadTabs();
			loadPromoDetails();

		} catch (Exception e) {
			final String error = "onBtnNextFilter";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	/**
	 * Moves to the previous filtered plan. With [5, 8, 9] and current 5, the first index matches
	 * and wraps to the last, giving 9.
	 */
	public void onBtnPrevFilter(View v) {
		try {
			for (int x = 0; x < filteredLines.size(); x++) {
				if (filteredLines.get(x).getPromoPlanNumber() == promoPlanNumber) {
					if (x == 0) {
						promoPlanNumber = filteredLines.get(
								filteredLines.size() - 1).getPromoPlanNumber();
					} else {
						promoPlanNumber = filteredLines.get(x - 1).getPromoPlanNumber();
					}
					break;
				}
			}
			loadFilteredPlan();
			findPromotionPosition();
			initViews();
			loadTabs();
			loadPromoDetails();
		} catch (Exception e) {
			final String error = "onBtnPrevFilter";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the app language again after a configuration change.
		AppUtils.setLanguage(PromotionDetailsMain.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When AppUtils.checkActivityLoaded returns true, the activity finishes without building
		// any views.
		if (AppUtils.checkActivityLoaded(PromotionDetailsMain.this)) {
			finish();
		} else {
			setContentView(R.layout.promotion_main_layout);
			new PromotionQueries2(this);
			try {
				// A missing CallingClass makes the string switch throw a NullPointerException,
				// which the catch below logs, so no tabs are built.
				callingClass = getIntent().getStringExtra("CallingClass");
				customerId = getIntent().getExtras().getInt("CustomerID");
				switch (callingClass) {
				case "PromotionInfo":
					// A FilterID extra of 0 selects all promotion items, and any other value
					// selects the filtered items.
					promoLines = getIntent().getIntExtra("FilterID", 0) == 0 ? PromotionInfo.promotionItems : PromotionInfo.filteredItems;
					break;
				case "OrderTaking":
					promoLines = TransactionBase.presoldLines;
					break;
				case "CustPromoList":
					// In add mode, the add list is used instead of the customer's current list.
					// PromotionSummary uses the same rule.
					promoPlans = CustPromotionList.addMode ? CustPromotionList.addPromoList : CustPromotionList.promoList;
					break;
				case "PromotionSummary":
					promoPlans = CustPromotionList.addMode ? CustPromotionList.addPromoList : CustPromotionList.promoList;
					break;
				case "LoyaltyPromotion":
					promoLines = CustomerLoyaltyPromotions.loyaltyPromotions;
					break;
				}
				loadPromoPlan();
				findPromotionPosition();
				initViews();
				loadTabs();
				loadPromoDetails();
			} catch (Exception e) {
				final String error = "onCreate";
				FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clears the activity through AppUtils before the framework's own teardown.
		AppUtils.clearDestroyedActivity(this
				, "PromotionDetailsMain - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// xDiff is positive for a rightward swipe. yDiff is start minus end, but only its size
			// is tested.
			float xDiff = e2.getX() - e1.getX();
			float yDiff = e1.getY() - e2.getY();

			// A fling counts as horizontal when it drifts less than 250 pixels vertically, moves
			// at least 200 pixels per second horizontally and covers at least 120 pixels. For
			// example, x from 100 to 300 with a 40 pixel drift and velocityX 600 gives xDiff 200,
			// which closes the screen. A leftward swipe is consumed but does nothing.
			if (Math.abs(yDiff) < 250 && Math.abs(velocityX) >= 200
					&& Math.abs(xDiff) >= 120) {
				// a swipe to the right closes the screen
				if (xDiff > 0) {
					finish();
				}
				return true;
			} else if (Math.abs(xDiff) < 250 && Math.abs(velocityY) >= 200
					&& Math.abs(yDiff) >= 120) {
				return true;
			}
		} catch (Exception e) {
			final String error = "onFling";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity. Repeats and all other keys return false
		// without going to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Shows the status bar, then hides it again after AppConstants.STATUS_BAR_DELAY milliseconds.
	 * The timer fires on its own thread, so it cancels itself and sends the flag change to the UI
	 * thread, where window changes have to happen.
	 */
	public void onToggleStatusbar(View v) {
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});
				}
			}, AppConstants.STATUS_BAR_DELAY);
		} catch (Exception e) {
			final String error = "onToggleStatusbar";
			FileLogger.logException(error, e, PromotionDetailsMain.class.getSimpleName());
		}
	}

	/**
	 * Gives every touch that reaches the activity itself to the gesture detector and always
	 * reports it as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
