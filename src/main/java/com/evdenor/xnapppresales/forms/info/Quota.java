/*
 * Shows each item's quota goals and achieved quantities in an expandable list, and manages a
 * search panel and back-key behaviour around it. On creation, initViews finds the list and calls
 * loadQuotaData, which reads quota rows and issued quantities through RouteReports and passes the
 * filled items list to setupAdapter. The adapter reads the activity's items and
 * itemAchievedQuantities fields. Each group row shows the item code, description and unit, and its
 * child shows today's and monthly goal, achieved and percentage figures. expandableList must be
 * assigned before loadQuotaData runs, because setupAdapter uses it.
 */
package com.evdenor.xnapppresales.forms.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.util.AppConfig;
import app.util.FileLogger;
import app.data.RouteReports;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the quota goals and achieved quantities of items in an expandable list
 */
public class Quota extends CustomKeypad {

	// Adapter class for the quota list
	public class QuotaListAdapter extends BaseExpandableAdapter {
		/**
		 * Passes the list size and 1 to the base adapter and keeps the list so both view methods
		 * can look up the QuotaItem by group position.
		 */
		public QuotaListAdapter(ArrayList<QuotaItem> lstCustomer) {
			super(lstCustomer.size(), 1);
			items = lstCustomer;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			// The child view is inflated fresh on each call; convertView is not reused, unlike in
			// getGroupView.
			View vi = null;
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.quota_child, null);
				if (vi != null) {
					// Scrolls the list so the group whose child is being drawn comes into view.
					expandableList.smoothScrollToPosition(groupPosition);

					final QuotaItem s = items.get(groupPosition);

					final TextView lblTodayGoal = vi.findViewById(R.id.tvTodayGoalQty), lblMonthlyGoal = vi.findViewById(R.id.tvMonthGoalQty),
							lblTodaysAchieved = vi.findViewById(R.id.tvTodayActualQty), lblMonthlyAchieved = vi.findViewById(R.id.tvMonthActualQty),
							lblPctgGoal = vi.findViewById(R.id.tvPercentageGoal), lblMonthPctgGoal = vi.findViewById(R.id.tvMonthPercentageGoal);

					lblTodayGoal.setText(String.valueOf(s.getTodayGoal()));
					lblMonthlyGoal.setText(String.valueOf(s.getMonthlyGoal()));

					// Today's achieved value stays "0" when no issued quantity matches this item
					// number.
					lblTodaysAchieved.setText("0");

					lblMonthlyAchieved.setText(String.valueOf(s.getMonthlyAchieved()));

					// Each map holds one item number with its issued quantity, so the loop stops
					// at the first map holding this item. With 5 issued and a stored monthly
					// achieved of 20, today shows 5.0 and the month shows 25.0.
					if(itemAchievedQuantities != null) {
						for (int i = 0; i < itemAchievedQuantities.size(); i++) {
							HashMap<String, Double> achievedQtys = new HashMap<>();
							achievedQtys = itemAchievedQuantities.get(i);
							if (achievedQtys.get(s.getItemNumber()) != null) {
								lblTodaysAchieved.setText(String.valueOf(achievedQtys.get(s.getItemNumber())));
								lblMonthlyAchieved.setText(String.valueOf(achievedQtys.get(s.getItemNumber()) + s.getMonthlyAchieved()));
								break;
							}
						}
					}

					// Percentages are computed by parsing the label texts back into numbers, and a
					// goal of zero or less shows "__". For example, today achieved 5 against a
					// goal of 20 gives (5 / 20) * 100 = 25.0.
					lblPctgGoal.setText(Double.valueOf(lblTodayGoal.getText().toString()) <= 0 ? "__" : Double.valueOf((Double.valueOf(lblTodaysAchieved.getText().toString()) / Double.valueOf(lblTodayGoal.getText().toString())) * 100).toString());
					lblMonthPctgGoal.setText(Double.valueOf(lblMonthlyGoal.getText().toString()) <= 0 ? "__" : Double.valueOf((Double.valueOf(lblMonthlyAchieved.getText().toString()) / Double.valueOf(lblMonthlyGoal.getText().toString())) * 100).toString());
				}
			} catch (Exception e) {
				// Any failure is only logged, so the returned view may be null or only partly
				// filled.
				FileLogger.logException("getChildView", e, QuotaListAdapter.class.getSimpleName());
			}

			return vi;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			try {
				GroupHolder holder = null;
				// A recycled row already carries its GroupHolder as a tag, so the lookups are done
				// only when a new row is inflated.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.quota_main, null);

					holder = new GroupHolder();
					holder.itemCodeText = convertView.findViewById(R.id.tvItemCode);
					holder.uomText = convertView.findViewById(R.id.tvUOM);
					holder.descriptionText = convertView
							.findViewById(R.id.tvItemDesc);

					convertView.setTag(holder);
				} else {
					holder = (GroupHolder) convertView.getTag();
				}

				if (holder != null) {
					final QuotaItem s = items.get(groupPosition);
					holder.descriptionText.setText(s.getDescription());
					holder.itemCodeText.setText(s.getItemCode());
					holder.uomText.setText(s.getUnitOfMeasure());
				}
			} catch (Exception e) {
				FileLogger.logException("getGroupView", e, QuotaListAdapter.class.getSimpleName());
			}

			return convertView;
		}
	}

	/**
	 * Caches the group row's text views so findViewById is not repeated for recycled rows.
	 */
	public class GroupHolder {
		public TextView itemCodeText, descriptionText, uomText;
	}

	private static ArrayList<QuotaItem> lstInventoryItems = new ArrayList<QuotaItem>();

	// Collection of quota items
	public ArrayList<QuotaItem> items = new ArrayList<QuotaItem>();
	/**
	 * Gets one single-entry map per row from getIssuedQuantities, mapping an item number to its
	 * issued quantity. getChildView searches these maps in order.
	 */
	public ArrayList<HashMap<String,Double>> itemAchievedQuantities = new ArrayList<>();

	// The ExpandableListView
	public ExpandableListView expandableList;
	/**
	 * -1 means no group was opened through the click listener.
	 */
	public int selectedGroup = -1;
	public int expandedGroup;

	/**
	 * Sets adapter for displaying the quota item collection in the expandable list
	 *
	 * @param invItems - the ArrayList of quota items to display
	 */
	public final void setupAdapter(ArrayList<QuotaItem> invItems) {
		try {
			// A new adapter is built on each call and replaces whatever adapter the list had
			// before.
			QuotaListAdapter adapter = new QuotaListAdapter(invItems);
			expandableList.setAdapter(adapter);
		} catch (Exception e) {
			FileLogger.logException("setAdapter", e, Quota.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quota);
		setupToolbars(true, false, true, true, true, new int[0],
				new int[]{102},
				getString(R.string.TitleText_RouteReview));

		// initViews has to run after setContentView, since it looks up views from the quota
		// layout.
		initViews();
	}


	/**
	 * Opens the search panel if it is hidden and closes it if it is shown. Opening focuses the
	 * search field. Closing restores the header, title and footer, returns to fullscreen and
	 * clears the search text.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void btnCollapseExpandSearch(View v) {
		try {
			final LinearLayout linSearch = findViewById(R.id.linSearch);
			if (linSearch.getVisibility() == View.GONE) {
				linSearch.setVisibility(View.VISIBLE);
				linSearch.bringToFront();

				final EditTextBackEvent etSearchText = findViewById(R.id.etSearchText);

				etSearchText.requestFocus();

				// After 200 ms, a synthetic down and up touch at (0, 0) is sent to the search
				// field, as if the user had tapped it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						etSearchText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						etSearchText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, 200);

				// The listener is set again on each opening and replaces the earlier one. It
				// returns false so the field still handles the touch itself.
				etSearchText.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						findViewById(R.id.linHeader).setVisibility(View.GONE);
						findViewById(R.id.linTitle).setVisibility(View.GONE);
						findViewById(R.id.linFooter).setVisibility(View.GONE);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						return false;
					}
				});
			} else {
				linSearch.setVisibility(View.GONE);
				findViewById(R.id.linHeader).setVisibility(View.VISIBLE);
				findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.linFooter).setVisibility(View.VISIBLE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				final EditTextBackEvent etSearchText = findViewById(R.id.etSearchText);
				etSearchText.setText("");
			}
		} catch (Exception e) {
			FileLogger.logException("btnCollapseExpandSearch", e, Quota.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	/**
	 * Back closes the keypad first, then the search panel, and finishes the screen only when
	 * neither is showing. A repeat count of zero keeps a held key from acting more than once. Back
	 * is consumed, and other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (keypadLayout.getVisibility() == View.VISIBLE) keypadLayout.setVisibility(View.GONE);
			else {
				final LinearLayout linSearch = findViewById(R.id.linSearch);
				if (linSearch.getVisibility() == View.VISIBLE) {
					linSearch.setVisibility(View.GONE);
					findViewById(R.id.linHeader).setVisibility(View.VISIBLE);
					findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
					findViewById(R.id.linFooter).setVisibility(View.VISIBLE);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					final EditTextBackEvent etSearchText = findViewById(R.id.etSearchText);
					etSearchText.setText("");
				} else finish();
			}

			return true;
		}

		return false;
	}

	public final void initViews() {
		try {
			// Initialize UI
			expandableList = findViewById(R.id.expandableListQuota);

			// keypadLayout is inherited from CustomKeypad and starts hidden.
			keypadLayout = findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);
			// Load quota data
			loadQuotaData();

			attachTouchListeners();

			// ItemClick Listener for list item
			expandableList
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						// Tracing with group 2 open: clicking 5 collapses 2, expands 5 and sets
						// selectedGroup to 5, and clicking 5 again collapses it and resets
						// selectedGroup to -1. Returning true stops the list's own expand and
						// collapse handling.
						@Override
						public boolean onGroupClick(ExpandableListView parent,
													View v, int groupPosition, long id) {
							// Close previous group if the same or another group is selected before current is closed
							if (selectedGroup != -1)
								expandableList.collapseGroup(selectedGroup);

							// Expand the selected group
							if (selectedGroup != groupPosition) {
								expandableList.expandGroup(groupPosition);
								selectedGroup = groupPosition;
							} else {
								// Reset when group is collapsed
								selectedGroup = -1;
							}

							return true;
						}
					});

			// On group expand listener for expandable list view
			expandableList
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

						@Override
						public void onGroupExpand(int groupPosition) {
							try {
								// Records the last expanded group position each time any group
								// opens.
								expandedGroup = groupPosition;
							} catch (Exception e) {
								FileLogger.logException(
										"onGroupExpand",
										e, getClass().getSimpleName());
							}
						}
					});
		} catch (Exception e) {
			FileLogger.logException("initialize", e, Quota.class.getSimpleName());
		}
	}

	/**
	 * Loads the quota goals and the achieved quantities of the items
	 */
	public final void loadQuotaData() {
		Cursor CQuota = null;
		try {
			// With no language or English, description is read from ItemDescription and the
			// alternate description from ItemDescriptionA. Any other language reverses the two
			// columns.
			String colItemDescription = "ItemDescription",
					colItemDescriptionA = "ItemDescriptionA";
			// With no language or English, the description and alternate description columns swap
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0) {
				colItemDescription = "ItemDescriptionA";
				colItemDescriptionA = "ItemDescription";
			} else if (AppConfig.language
					.equalsIgnoreCase(getString(R.string.LblText_English))) {
				colItemDescription = "ItemDescriptionA";
				colItemDescriptionA = "ItemDescription";
			}

			// Clears the list before refilling so rows from an earlier load are not shown twice.
			items.clear();

			//Get quota
			RouteReports dbObj = new RouteReports(this);
			CQuota = dbObj.getQuotaItems();

			//Get all achieved quotas
			Cursor qtyIssued = dbObj.getIssuedQuantities();
			// Each issued row goes into its own map, which matches the per-map search in
			// getChildView.
			if(qtyIssued != null && qtyIssued.moveToFirst()){
				do{
					HashMap<String,Double> itemAchievedQty = new HashMap<>();
					itemAchievedQty.put(qtyIssued.getString(qtyIssued.getColumnIndex("ItemNumber")), qtyIssued.getDouble(qtyIssued.getColumnIndex("ItemQuantity")));
					itemAchievedQuantities.add(itemAchievedQty);
				}while(qtyIssued.moveToNext());
			}
			if (qtyIssued != null) qtyIssued.close();
			/*
			 * Loop through the quota rows and store them in the ArrayList
			 * displayed by the custom adapter view
			 */
			if (CQuota != null) {
				if (CQuota.moveToFirst()) {
					do {
						QuotaItem info = new QuotaItem();
						info.setItemNumber(CQuota.getString(CQuota.getColumnIndex("ItemNumber")));
						info.setItemCode(CQuota.getString(CQuota.getColumnIndex("ItemCode")));
						info.setDescription(CQuota.getString(CQuota.getColumnIndex(colItemDescriptionA)));
						info.setAlternateDescription(CQuota.getString(CQuota.getColumnIndex(colItemDescription)));
						info.setUnitOfMeasure(CQuota.getString(CQuota.getColumnIndex("UnitsOfMeasure")));
						info.setTodayGoal(CQuota.getDouble(CQuota.getColumnIndex("QuotaGoalToday")));
						info.setMonthlyGoal(CQuota.getDouble(CQuota.getColumnIndex("QuotaGoalMonthly")));
						info.setMonthlyAchieved(CQuota.getDouble(CQuota.getColumnIndex("QuotaAchievedMonthly")));

						// A null alternate description becomes an empty string, and an empty or
						// null description falls back to the alternate one.
						if (info.getAlternateDescription() == null)
							info.setAlternateDescription("");
						if (info.getDescription() == null || info.getDescription().length() == 0)
							info.setDescription(info.getAlternateDescription());

						items.add(info);
					} while (CQuota.moveToNext());
				}

				CQuota.close();
			}
		} catch (Exception e) {
			FileLogger.logException("loadQuotaData", e, Quota.class.getSimpleName());
		} finally {
			// Closes the quota cursor if an exception skipped the close inside the try block. The
			// isClosed check avoids closing it twice.
			if (CQuota != null && !CQuota.isClosed()) CQuota.close();
		}

		// The adapter is set even after a logged failure, so any rows loaded before the error are
		// still shown.
		setupAdapter(items);
	}

	/**
	 * Plain holder for one quota row. The goal and achieved figures are boxed Doubles that
	 * getChildView unboxes for display and arithmetic.
	 */
	public class QuotaItem{
		public String itemNumber;
		public String itemCode;
		public String description;
		public String alternateDescription;
		public String unitOfMeasure;
		public Double todayGoal, monthlyGoal, monthlyAchieved;

		public String getAlternateDescription() {
			return alternateDescription;
		}

		public void setAlternateDescription(String alternateDescription) {
			this.alternateDescription = alternateDescription;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getItemCode() {
			return itemCode;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public String getItemNumber() {
			return itemNumber;
		}

		public void setItemNumber(String itemNumber) {
			this.itemNumber = itemNumber;
		}

		public Double getMonthlyAchieved() {
			return monthlyAchieved;
		}

		public void setMonthlyAchieved(Double monthlyAchieved) {
			this.monthlyAchieved = monthlyAchieved;
		}

		public Double getMonthlyGoal() {
			return monthlyGoal;
		}

		public void setMonthlyGoal(Double monthlyGoal) {
			this.monthlyGoal = monthlyGoal;
		}

		public Double getTodayGoal() {
			return todayGoal;
		}

		public void setTodayGoal(Double todayGoal) {
			this.todayGoal = todayGoal;
		}

		public String getUnitOfMeasure() {
			return unitOfMeasure;
		}

		public void setUnitOfMeasure(String unitOfMeasure) {
			this.unitOfMeasure = unitOfMeasure;
		}
	}
}
