/*
 * Shows the details of one promotion: header fields, a date range and a ViewPager whose tabs
 * depend on the promotion's attributes. onCreate reads the CallingClass extra to choose the
 * source. CustPromoList and PromotionSummary use promotionPlanList; every other value uses
 * promoList. Then loadPromoPlanNumber picks the current plan number, findPromotionPosition turns
 * it into currentIndex, and setupViews fills the views, computes the tabs and builds the pager.
 * Most of this state is held in static fields, so one call leaves values for the next. The
 * previous and next menu items cycle through filteredPromotions and run the same chain again.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.PromotionDetailsPagerAdapter;
import app.util.AppUtils;
import app.util.FileLogger;
import app.data.PromotionQueries;
import app.data.PromotionQueries2;
import app.data.RouteSettings;
import app.data.PresoldOrderLine;
import app.reports.order.AssignmentFragment;
import app.reports.order.QualificationFragment;
import app.reports.order.PromotionMinMaxFragment;
import app.model.PromotionPlan;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Relies on XnappBaseFragmentActivity for headerToolbar, footerToolbar and configureToolbars, and
 * overrides its menu, status-bar and scroll hooks.
 */
public class PromotionDetailsMainV1 extends XnappBaseFragmentActivity {
	//<editor-fold desc="Variable Declaration">
	public static int assignmentTab, qualificationTab, minMaxTab, uomTab, defaultTab, lastTab, currentIndex,
			promoPlanNumber, promoTypeCode, promoQualification, customerId, flagF, flagG, flagH,
			flagI, flagJ;
	/**
	 * callingClass is compared with equals() and switched on, so a missing CallingClass extra
	 * throws NullPointerException in the try blocks, where it is logged.
	 */
	public static String quotaCode, callingClass;
	public boolean infoExpanded = true;
	/**
	 * onCreate points this at another class's list by assignment, so it is the same list object,
	 * not a copy.
	 */
	public static ArrayList<PresoldOrderLine> promoList = new ArrayList<>();
	public static ArrayList<PromotionPlan> promotionPlanList = new ArrayList<>();
	public TextView startDateView, endDateView, descriptionView, uomView;
	public SlidingTabLayout tabLayout;
	public ViewPager pager;
	/**
	 * Per-instance list, filled only in loadPromoPlanNumber; previous and next move through it by
	 * plan number.
	 */
	public ArrayList<PresoldOrderLine> filteredPromotions = new ArrayList<>();
	/**
	 * promoMode is read from the current entry in computeTabs; a value of 0 enables the min-max
	 * and qualification tabs, and any other value makes setupViews open defaultTab.
	 */
	public int qualificationCount = 0, tabCount = 0, promoMode = 0;
	//</editor-fold>

	@Override
	public void setupMenu(Menu menu) {
		// The ids 132 and 133 are the ones onHeaderMenuItemClicked handles and loadPromoPlanNumber
		// hides on the footer menu.
		menu.clear();
		menu.add(1, 132, 0, R.string.LblText_Previous);
		menu.findItem(132).setIcon(R.drawable.action_left_arrow);
		menu.add(1, 133, 0, R.string.LblText_Next);
		menu.findItem(133).setIcon(R.drawable.action_right_arrow);
	}

	@Override
	public boolean onHeaderMenuItemClicked(MenuItem item) {
		try {
			int id = item.getItemId();

			// Returns false for any other id; returns true after handling 132 or 133, and also
			// after a logged exception.
			switch (id) {
				case 132:
					showPreviousPromotion();
					break;
				case 133:
					showNextPromotion();
					break;
				default:
					return false;
			}

			return true;

		} catch (Exception e) {
			FileLogger.logException("onOptionsItemSelected2", e, PromotionDetailsMainV1.class.getSimpleName());
		}
		return true;
	}

	/**
	 * Flips the info section from the infoExpanded flag, while toggleStatusBar decides from the
	 * section's real visibility; both keep the flag and the view in step.
	 */
	public void btnCollapseExpand(View view) {
		LinearLayout linInfo = (LinearLayout) findViewById(R.id.linInfo);
		if (infoExpanded) {
			infoExpanded = false;
			linInfo.setVisibility(View.GONE);
		}
		else {
			infoExpanded = true;
			linInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void toggleStatusBar() {
		try {
			LinearLayout linInfo = (LinearLayout) findViewById(R.id.linInfo);
			// This decides from the layout's actual visibility, not from infoExpanded, and it
			// keeps that flag in step.
			if (linInfo.isShown()) {
				infoExpanded = false;
				linInfo.setVisibility(View.GONE);
			}
			else {
				infoExpanded = true;
				linInfo.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			FileLogger.logException("onToggleStatusbar", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Linear search for the first entry whose plan number equals promoPlanNumber. For plans [101,
	 * 205, 309] and promoPlanNumber 205, currentIndex becomes 1. If nothing matches, currentIndex
	 * keeps its earlier static value.
	 */
	public final void findPromotionPosition() {
		try {

			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				for (int i = 0; i < promotionPlanList.size(); i++) {
					if (promoPlanNumber == promotionPlanList.get(i).getPromoPlanNumber()) {
						currentIndex = i;
						break;
					}
				}
			}
			else {
				for (int i = 0; i < promoList.size(); i++) {
					if (promoPlanNumber == promoList.get(i).getPromoPlanNumber()) {
						currentIndex = i;
						break;
					}
				}
			}

		} catch (Exception e) {
			FileLogger.logException("getPromotionPosition", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Looks up the product group by the current entry's quota code, or by its item id when the
	 * quota code is null or empty. It returns the UnitsOfMeasure column of the first row, or ""
	 * when there is no row, and closes the cursor on both paths.
	 */
	public final String getUnitOfMeasure() {
		Cursor cursor = null;
		PromotionQueries2 promoQueries = new PromotionQueries2(this);

		if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
			if (promotionPlanList.get(currentIndex).getQuotaCode() == null
					|| promotionPlanList.get(currentIndex).getQuotaCode().length() == 0) {
				cursor = promoQueries.getPromoProductGroup(promotionPlanList.get(currentIndex).getItemId(), false);
			}
			else {
				cursor = promoQueries.getPromoProductGroup(promotionPlanList.get(currentIndex).getQuotaCode(), false);
			}

		}
		else {
			if (promoList.get(currentIndex).getQuotaCode() == null || promoList.get(currentIndex).getQuotaCode().length() == 0) {
				cursor = promoQueries.getPromoProductGroup(promoList.get(currentIndex).getItemId(), false);
			}
			else {
				cursor = promoQueries.getPromoProductGroup(promoList.get(currentIndex).getQuotaCode(), false);
			}
		}

		// moveToFirst() is false for an empty result, so an empty query also returns "".
		if (cursor != null && cursor.moveToFirst()) {
			String uom = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
			cursor.close();
			return uom;
		}
		else {
			if (cursor != null) cursor.close();
			return "";
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	public final void setupViews() {
		try {
			LinearLayout linViewPager = (LinearLayout) findViewById(R.id.linPromoViewPager);
			LinearLayout linParent = (LinearLayout) findViewById(R.id.linInfo);
			TextView txtBasicPrice = (TextView) findViewById(R.id.txtBasic);
			TextView txtPromoType = (TextView) findViewById(R.id.txt_PromoType);
			TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
			TextView txtQuota = (TextView) findViewById(R.id.txt_PromoQuota);
			startDateView = (TextView) findViewById(R.id.tvStartDate);
			endDateView = (TextView) findViewById(R.id.tvEndDate);
			descriptionView = (TextView) findViewById(R.id.tvDescription);
			TextView txtPromoMechanics = (TextView) findViewById(R.id.txt_Promo_MechanicsValue);
			uomView = (TextView) findViewById(R.id.tvUOM);
			TextView tvConditionType = (TextView) findViewById(R.id.tvConditionType);
			TextView txtMinSKU = (TextView) findViewById(R.id.txt_MinSKUValue);

			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				txtDesc.setText(promotionPlanList.get(currentIndex).getDescription());
				headerToolbar.setTitle(promotionPlanList.get(currentIndex).getTitle());
				txtBasicPrice.setText(String.valueOf(promotionPlanList.get(currentIndex).getBasic()));
				txtPromoType.setText(promotionPlanList.get(currentIndex).getPromoTypeName());

				if (promotionPlanList.get(currentIndex).getMinSku() != 0) {
					txtMinSKU.setText(String.valueOf(promotionPlanList.get(currentIndex).getMinSku()));
				}
				else txtMinSKU.setText("0");

				// A quota type from 0 to 3 picks a label. With any other value there is no default
				// case, so txtQuota keeps whatever text it already had.
				int quotaCode = Integer.valueOf(promotionPlanList.get(currentIndex).getQuotaType());
				String quotaType = "";

				// Each case picks one of two labels: the location variant when getLocationQuota()
				// is 1, the plain one otherwise. For example, quota type 2 with location quota 1
				// gives ByLocationANDCustomer, and quota type 2 with location quota 0 gives
				// ByCustomerQuota.
				switch (quotaCode) {
					case 0:
						quotaType = promotionPlanList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationQuota)
								: getString(R.string.LblText_NoQuota);
						txtQuota.setText(quotaType);
						break;
					case 1:
						quotaType = promotionPlanList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDRoute)
								: getString(R.string.LblText_ByRouteQuota);
						txtQuota.setText(quotaType);
						break;
					case 2:
						quotaType = promotionPlanList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDCustomer)
								: getString(R.string.LblText_ByCustomerQuota);
						txtQuota.setText(quotaType);
						break;
					case 3:
						quotaType = promotionPlanList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDRouteAndCustomer)
								: getString(R.string.LblText_ByRouteCustomer);
						txtQuota.setText(quotaType);
						break;
				}

				String conditionType = promotionPlanList.get(currentIndex).getConditionType();

				if (conditionType != null && conditionType.length() > 0) {
					tvConditionType.setText(conditionType);
				}
				else
					tvConditionType.setText("");

				if (promotionPlanList.get(currentIndex).getPromoMechanics() != null) {

					if (promotionPlanList.get(currentIndex).getPromoMechanics().isEmpty()
							|| promotionPlanList.get(currentIndex).getPromoMechanics().equals("0")) {
						findViewById(R.id.lin_PromoMechanics).setVisibility(View.GONE);
						findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
					}
					else {
						findViewById(R.id.lin_PromoMechanics).setVisibility(View.VISIBLE);
						String strPromoMechanics = promotionPlanList.get(currentIndex).getPromoMechanics();

						// Each digit is replaced by its label in turn, so a mechanics value of
						// "1,3" is shown as the Incremental Sales label, a comma, then the Growth
						// label.
						strPromoMechanics = strPromoMechanics.replace("1", getString(R.string.LblText_Incremental_Sales));
						strPromoMechanics = strPromoMechanics.replace("2", getString(R.string.LblText_Running_Rate));
						strPromoMechanics = strPromoMechanics.replace("3", getString(R.string.LblText_Growth));
						txtPromoMechanics.setText(strPromoMechanics);
					}
				}

			}
			else {
				txtDesc.setText(promoList.get(currentIndex).getDescription());
				headerToolbar.setTitle(promoList.get(currentIndex).getTitle());
				txtBasicPrice.setText(String.valueOf(promoList.get(currentIndex).getBasic()));
				txtPromoType.setText(promoList.get(currentIndex).getPromoTypeName());


				// Unlike the plan branch, which reads min SKU from the object, this branch queries
				// it by plan number and the line's product code and narrows it to int.
				int MinSKU = (int) PromotionQueries.getMinSku(this, promoPlanNumber, promoList.get(currentIndex).getProductCode());

				if (MinSKU != 0) {
					txtMinSKU.setText(String.valueOf(MinSKU));
				}
				else txtMinSKU.setText("0");

				int quotaCode = promoList.get(currentIndex).getQuotaType();
				String quotaType = "";

				switch (quotaCode) {
					case 0:
						quotaType = promoList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationQuota)
								: getString(R.string.LblText_NoQuota);
						txtQuota.setText(quotaType);
						break;
					case 1:
						quotaType = promoList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDRoute)
								: getString(R.string.LblText_ByRouteQuota);
						txtQuota.setText(quotaType);
						break;
					case 2:
						quotaType = promoList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDCustomer)
								: getString(R.string.LblText_ByCustomerQuota);
						txtQuota.setText(quotaType);
						break;
					case 3:
						quotaType = promoList.get(currentIndex).getLocationQuota() == 1
								? getString(R.string.LblText_ByLocationANDRouteAndCustomer)
								: getString(R.string.LblText_ByRouteCustomer);
						txtQuota.setText(quotaType);
						break;

				}

				String conditionType = promoList.get(currentIndex).getConditionType();

				if (conditionType != null && conditionType.length() > 0) {
					tvConditionType.setText(conditionType);
				}
				else
					tvConditionType.setText("");

				try {
					if (promoList.get(currentIndex).getPromoMechanics() == null
							|| promoList.get(currentIndex).getPromoMechanics().isEmpty()
							|| promoList.get(currentIndex).getPromoMechanics().equals("0")) {
						findViewById(R.id.lin_PromoMechanics).setVisibility(View.GONE);
						findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
					}
					else {
						findViewById(R.id.lin_PromoMechanics).setVisibility(View.VISIBLE);
						String strPromoMechanics = promoList.get(currentIndex).getPromoMechanics();
						strPromoMechanics = strPromoMechanics.replace("1", getString(R.string.LblText_Incremental_Sales));
						strPromoMechanics = strPromoMechanics.replace("2", getString(R.string.LblText_Running_Rate));
						strPromoMechanics = strPromoMechanics.replace("3", getString(R.string.LblText_Growth));
						txtPromoMechanics.setText(strPromoMechanics);
					}
				} catch (Exception e) {
					FileLogger.logException("marrPromoList", e, this.getClass().getSimpleName());
				}
			}

			// Must run before the adapter is built, because the adapter is given tabCount.
			computeTabs();

			pager = (ViewPager) findViewById(R.id.pager_promotion_details);
			tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_promotion_details);
			pager.setAdapter(new PromotionDetailsPagerAdapter(getSupportFragmentManager(),
					PromotionDetailsMainV1.this, tabCount));
			tabLayout.setViewPager(pager);

			// A non-zero promoMode opens defaultTab and reloads its fragment through selectTab;
			// otherwise selectDefaultTab moves to the first visible tab without reloading.
			if (promoMode != 0)
				selectTab(defaultTab);
			else
				selectDefaultTab();

			// The unit-of-measure row starts hidden; only the page listener below shows it, when
			// the uomTab page is selected.
			findViewById(R.id.llUOM).setVisibility(View.GONE);
			findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);

			tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// uomTab is -1 when that tab is hidden, and page positions start at 0, so this
					// branch then never runs.
					if (position == uomTab) {
						findViewById(R.id.llUOM).setVisibility(View.VISIBLE);
						findViewById(R.id.linBorderVertical2).setVisibility(View.VISIBLE);
						// Runs a database query each time the UOM page is selected, so the text
						// follows the current entry.
						uomView.setText(getUnitOfMeasure());
					}
					else {
						findViewById(R.id.llUOM).setVisibility(View.GONE);
						findViewById(R.id.linBorderVertical2).setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				@Override
				public void onPageScrollStateChanged(int arg0) { }
			});

			tabLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
					return false;
				}
			});

			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
					return false;
				}
			});

			tabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			loadPromoDetails();

			// Reads descriptionView after loadPromoDetails has filled it. The row is hidden only
			// when the remarks are empty and the mechanics text is empty or "0".
			if (descriptionView.getText().toString().length() == 0 && (txtPromoMechanics.getText().toString().equals("0")
					|| txtPromoMechanics.getText().toString().isEmpty())) {
				findViewById(R.id.linInn5).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			FileLogger.logException("initialize", e, PromotionDetailsMainV1.class.getSimpleName());
		}

	}

	/**
	 * Queries details by promoPlanNumber and customerId and uses only the first row. From it, it
	 * sets the remarks and the start and end dates, each formatted through AppUtils.formatDate
	 * with format code 1.
	 */
	public final void loadPromoDetails() {
		try {
			Cursor cursor;
			PromotionQueries2 promotionQueries = new PromotionQueries2(this);
			cursor = promotionQueries.getPromotionDetails(promoPlanNumber, customerId);

			if (cursor != null && cursor.moveToFirst()) {
				descriptionView.setText(cursor.getString(cursor.getColumnIndex("PromotionRemarks")));

				// Empty remarks hide the long-description row and its border.
				if (descriptionView.getText().toString().length() == 0) {
					findViewById(R.id.llLongDesc).setVisibility(View.GONE);
					findViewById(R.id.linBorderVertical5).setVisibility(View.GONE);
				}

				startDateView.setText(AppUtils.formatDate(cursor.getString(cursor.getColumnIndex
						("StartDate")), 1));
				endDateView.setText(AppUtils.formatDate(cursor.getString(cursor.getColumnIndex
						("EndDate")), 1));
			}
			cursor.close();

		} catch (Exception e) {
			FileLogger.logException("loadMorePromoDetails", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Sets promoPlanNumber, quotaCode, promoTypeCode and promoQualification, taking them from the
	 * first filtered line or from intent extras. It then computes qualificationCount and makes
	 * sure a customer quota row exists. It must run after onCreate chooses the list and before
	 * computeTabs reads these values.
	 */
	public final void loadPromoPlanNumber() {
		try {
			// Only OrderTaking and InvoiceSales fill filteredPromotions, with every line whose
			// item code matches the PromoItemNumber extra. Previous and next step through that
			// list. They are hidden when the list has no entries or only one.
			if (callingClass.equals("OrderTaking") || callingClass.equals("InvoiceSales")) {

				if (promoList == null || promoList.size() == 0) {
					footerToolbar.getMenu().findItem(132).setVisible(false);
					footerToolbar.getMenu().findItem(133).setVisible(false);
				}
				else {

					// The PromoItemNumber extra is compared with each line's item code, not its
					// plan number, so several plans can match one item.
					String planNumber = getIntent().getStringExtra("PromoItemNumber");

					if (planNumber != null) {
						for (int i = 0; i < promoList.size(); i++) {
							PresoldOrderLine presoldList = promoList.get(i);
							if (planNumber.equals(presoldList.getItemCode())) {
								filteredPromotions.add(presoldList);
							}
						}
					}
					// The first match becomes the current promotion. When nothing matched, get(0)
					// throws IndexOutOfBoundsException; it is logged, and the qualification count
					// and quota steps below do not run.
					promoPlanNumber = filteredPromotions.get(0).getPromoPlanNumber();
					quotaCode = filteredPromotions.get(0).getQuotaCode();
					filteredPromotions.get(0).getQuotaType();
					promoTypeCode = filteredPromotions.get(0).getPromoTypeCode();
					promoQualification = filteredPromotions.get(0).getPromoQualification();

					if (filteredPromotions.size() == 1) {
						footerToolbar.getMenu().findItem(132).setVisible(false);
						footerToolbar.getMenu().findItem(133).setVisible(false);
					}
				}

			}
			else {
				footerToolbar.getMenu().findItem(132).setVisible(false);
				footerToolbar.getMenu().findItem(133).setVisible(false);
				// Missing extras give plan number 0 and type code 0, while promoQualification
				// defaults to 1.
				promoPlanNumber = getIntent().getIntExtra("PromoPlanNumber", 0);
				quotaCode = getIntent().getStringExtra("QuotaCode");
				getIntent().getIntExtra("AllowQuota", 0);
				promoTypeCode = getIntent().getIntExtra("PromoTypeCode", 0);
				promoQualification = getIntent().getIntExtra("PromoQualification", 1);
			}

			PromotionQueries2 promotionQueries = new PromotionQueries2(this);

			// computeTabs uses this count: the qualification tab appears only when it is above 0.
			qualificationCount = (int) promotionQueries.getQualificationCount(promoPlanNumber, quotaCode);

			// A row is inserted only when none exists for this plan and quota code, so opening the
			// same promotion again adds no duplicate.
			if ((int) promotionQueries.getCustomerQuotaCount(promoPlanNumber, quotaCode) == 0)
				promotionQueries.insertCustomerQuota(promoPlanNumber, quotaCode, customerId);

		} catch (Exception e) {
			FileLogger.logException("loadPromoPlanNo", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Unlike selectDefaultTab, this also makes the fragment now on screen reload its data.
	 */
	public void selectTab(int index) {
		pager.setCurrentItem(index);
		refreshCurrentTab();
	}

	// Each shown tab takes the next index; -1 marks a hidden tab.
	public final void computeTabs() {
		try {
			// Resets the indices because setupViews can run several times; otherwise a tab hidden
			// for the new promotion would keep its old index.
			assignmentTab = -1;
			qualificationTab = -1;
			uomTab = -1;
			defaultTab = -1;
			minMaxTab = -1;
			lastTab = -1;
			tabCount = 0;

			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				// If the list is empty, promoMode keeps its earlier value.
				if (promotionPlanList.size() > 0)
					promoMode = promotionPlanList.get(currentIndex).getPromoMode();
			}
			else if (promoList.size() > 0)
				promoMode = promoList.get(currentIndex).getPromoMode();

			if (promoMode == 0) {
				minMaxTab = tabCount++;
			}

			if (promoQualification != 0 && qualificationCount > 0 && promoMode == 0) {
				qualificationTab = tabCount++;
			}

			if (promoTypeCode == 4 || promoTypeCode == 7) {
				assignmentTab = tabCount++;
			}

			if (callingClass.equals("CustPromoList") || callingClass.equals("PromotionSummary")) {
				if (promotionPlanList.get(currentIndex).getQuotaType() == 1
						|| promotionPlanList.get(currentIndex).getQuotaType() == 3)
					uomTab = tabCount++;

				// Quota type 3 adds both the uom and default tabs; otherwise promoMode 2 alone can
				// add the default tab.
				if (promotionPlanList.get(currentIndex).getQuotaType() == 2
						|| promotionPlanList.get(currentIndex).getQuotaType() == 3)
					defaultTab = tabCount++;
				else if (promoMode == 2) {
					defaultTab = tabCount++;
				}

				if (promotionPlanList.get(currentIndex).getLocationQuota() == 1) {
					lastTab = tabCount++;
				}
			}
			else {

				if (promoList.get(currentIndex).getQuotaType() == 1
						|| promoList.get(currentIndex).getQuotaType() == 3)
					uomTab = tabCount++;

				if (promoList.get(currentIndex).getQuotaType() == 2
						|| promoList.get(currentIndex).getQuotaType() == 3)
					defaultTab = tabCount++;
				else if (promoMode == 2) {
					defaultTab = tabCount++;
				}

				if (promoList.get(currentIndex).getLocationQuota() == 1) {
					lastTab = tabCount++;
				}
			}

		} catch (Exception e) {
			FileLogger.logException("loadTabs", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Finds the current plan in filteredPromotions and moves to the next one, wrapping around. For
	 * plans [10, 20, 30], 30 moves to 10. If the current plan is not in the list, promoPlanNumber
	 * stays unchanged.
	 */
	public final void showNextPromotion() {
		try {

			for (int i = 0; i < filteredPromotions.size(); i++) {
				if (filteredPromotions.get(i).getPromoPlanNumber() == promoPlanNumber) {
					if (i < filteredPromotions.size() - 1) {
						promoPlanNumber = filteredPromotions.get(i + 1).getPromoPlanNumber();
						filteredPromotions.get(i + 1).getQuotaType();
					}
					else {
						promoPlanNumber = filteredPromotions.get(0).getPromoPlanNumber();
						filteredPromotions.get(0).getQuotaType();
					}
					break;
				}
			}

			findPromotionPosition();
			// filteredPromotions is filled only when promoList is the source, so currentIndex here
			// indexes promoList. Type code, quota code, qualification flag and count are reloaded
			// before setupViews recomputes the tabs.
			promoTypeCode = promoList.get(currentIndex).getPromoTypeCode();
			quotaCode = promoList.get(currentIndex).getQuotaCode();
			promoQualification = promoList.get(currentIndex).getPromoQualification();
			qualificationCount = (int) new PromotionQueries2(this).getQualificationCount(promoPlanNumber, quotaCode);
			setupViews();

		} catch (Exception e) {
			FileLogger.logException("onBtnNextFilter", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	/**
	 * Same as showNextPromotion but backwards, wrapping from the first entry to the last. For
	 * plans [10, 20, 30], 10 moves to 30 and 20 moves to 10.
	 */
	public final void showPreviousPromotion() {
		try {

			for (int i = 0; i < filteredPromotions.size(); i++) {
				if (filteredPromotions.get(i).getPromoPlanNumber() == promoPlanNumber) {
					if (i == 0) {
						promoPlanNumber = filteredPromotions.get(filteredPromotions.size() - 1).getPromoPlanNumber();
						filteredPromotions.get(filteredPromotions.size() - 1).getQuotaType();
					}
					else {
						promoPlanNumber = filteredPromotions.get(i - 1).getPromoPlanNumber();
						filteredPromotions.get(i - 1).getQuotaType();
					}
					break;
				}
			}

			findPromotionPosition();
			promoTypeCode = promoList.get(currentIndex).getPromoTypeCode();
			quotaCode = promoList.get(currentIndex).getQuotaCode();
			promoQualification = promoList.get(currentIndex).getPromoQualification();
			qualificationCount = (int) new PromotionQueries2(this).getQualificationCount(promoPlanNumber, quotaCode);
			setupViews();

		} catch (Exception e) {
			FileLogger.logException("onBtnPrevFilter", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	public final void selectDefaultTab() {
		// Takes the first visible tab in tab order. lastTab is never chosen here, and when every
		// candidate is -1 the pager stays where it is.
		int index = minMaxTab != -1 ? minMaxTab
					: qualificationTab != -1 ? qualificationTab
					: assignmentTab != -1 ? assignmentTab
					: uomTab != -1 ? uomTab
					: defaultTab != -1 ? defaultTab : -1;

		if (index == -1) return;
		else pager.setCurrentItem(index);
	}

	public final void refreshCurrentTab() {
		// The tag follows the name FragmentPagerAdapter gives the fragments it adds. It is null
		// until the page's fragment has been created.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager_promotion_details + ":" + pager.getCurrentItem());

		if (fragment != null) {
			// Only the min-max, qualification and assignment pages reload. Each cast expects the
			// fragment at that index to be of the matching type.
			if (pager.getCurrentItem() == minMaxTab)
				((PromotionMinMaxFragment) fragment).reloadData();
			else if (pager.getCurrentItem() == qualificationTab)
				((QualificationFragment) fragment).reloadData();
			else if (pager.getCurrentItem() == assignmentTab)
				((AssignmentFragment) fragment).reloadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When AppUtils.checkActivityLoaded returns true, the activity finishes before any layout
		// or state is set up.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		FileLogger.writeTaggedLog("onCreate", PromotionDetailsMainV1.class.getSimpleName(), 4, "NAV");
		setContentView(R.layout.promotion_main_layout_v1);
		// Registers the same ids, 132 and 133, that setupMenu adds and the click handler handles.
		configureToolbars(true, false, true, false, false,
				new int[]{132, 133}, null,
				getString(R.string.LblText_Promotions));

		new PromotionQueries2(this);

		try {
			callingClass = getIntent().getStringExtra("CallingClass");
			Bundle bundle = getIntent().getExtras();
			customerId = bundle.getInt("CustomerID");

			// Any value not listed here leaves both static lists as they were from an earlier
			// opening.
			switch (callingClass) {
				case "PromotionInfo":
					if (getIntent().getIntExtra("FilterID", 0) == 0)
						promoList = PromotionInfo.promotionItems;
					else
						promoList = PromotionInfo.filteredItems;
					break;
				case "OrderTaking":
					// A version setting of 1 selects TransactionBaseV2.promotions; any other value
					// selects TransactionBase.presoldLines. InvoiceSales below uses the same rule.
					promoList = RouteSettings.getOrderTakingVersion() != 1
							? TransactionBase.presoldLines
							: TransactionBaseV2.promotions;
					break;
				case "InvoiceSales":
					promoList = RouteSettings.getInvoiceSalesVersion() != 1
							? TransactionBase.presoldLines
							: TransactionBaseV2.promotions;
					break;
				case "CustPromoList":
				case "PromotionSummary":
					// addMode chooses between the list being added and the existing customer
					// plans.
					promotionPlanList = CustPromotionList.addMode
							? CustPromotionList.addPromoList : CustPromotionList.promotionPlans;
					break;
				case "LoyaltyPromotion":
					promoList = CustomerLoyaltyPromotions.loyaltyPromotions;
					break;
			}

			// The order matters: the plan number must exist before its position is found, and
			// currentIndex must be set before setupViews reads the entry.
			loadPromoPlanNumber();
			findPromotionPosition();
			setupViews();

		} catch (Exception e) {
			FileLogger.logException("onCreate", e, PromotionDetailsMainV1.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		// Calls AppUtils.clearDestroyedActivity before the superclass teardown.
		AppUtils.clearDestroyedActivity(this, "PromotionDetailsMain - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press finishes the activity, with result code 6. Other
		// keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(6);
			finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		try {
			// For a drag of 150 horizontally and 40 vertically, the first test consumes it. For
			// 100 and 50, the second test does. For 300 and 300, both tests fail and the method
			// returns false.
			float distance = e2.getX() - e1.getX();
			float distanceY2 = e1.getY() - e2.getY();

			// Consume clearly horizontal or clearly vertical swipes
			if (Math.abs(distanceY2) < 250.0F && Math.abs(distance) >= 120.0F) {
				return true;
			}
			if (Math.abs(distance) < 250.0F && Math.abs(distanceY2) >= 30.0F) {
				return true;
			}

		} catch (Exception e) {
			FileLogger.logException("onFling", e, PromotionDetailsMainV1.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Runs a new unit-of-measure query on the given instance at every call.
	 */
	public static String getUomText(PromotionDetailsMainV1 promotionDetailsMain) {
		return promotionDetailsMain.getUnitOfMeasure();
	}

	/**
	 * Returns the instance's view field, which is null until setupViews has run.
	 */
	public static TextView getUomView(PromotionDetailsMainV1 promotionDetailsMain) {
		return promotionDetailsMain.uomView;
	}
}
