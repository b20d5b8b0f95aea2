/*
 * Lets the user pick stock items to add to a load request, from a list that can be narrowed by a
 * text search and by three filter levels. onCreate builds the views, fills the category, hierarchy
 * and filter-type lists from the database, then loads the items on a worker thread and shows them
 * once done. The FilterHierarchy screen returns new filter choices to onActivityResult, which
 * stores them in the selected* fields and calls applyFilters to rebuild the list. Tapping a row
 * toggles it in selectedItems, and saveAndFinish appends every selected item to
 * LoadRequest.orderDetails before closing.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppDataHelper;
import app.data.DbCommon;
import app.sales.report.LoadRequestStore;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The screen keeps all of its state in instance fields that the filter, loader and adapter methods
 * read and write in turn, so the call order in onCreate matters.
 */
public class AddNewLoadRequest extends XnappBaseActivity {

	/**
	 * Intent extra keys read in initializeViews. When an extra is absent the defaults are 1 carry
	 * day, immediate load 0 and transfer location 0.
	 */
	public static String EXTRA_CARRY_DAYS = "carryDays";
	public static String EXTRA_IMMEDIATE_LOAD = "immediateLoad";
	public static String EXTRA_TRANSFER_LOCATION_ID = "transferLocationID";

	/**
	 * Created while the activity is built on the main thread, so loadInBackground can post the
	 * list refresh back to that thread through it.
	 */
	public Handler handler = new Handler();
	public TextView category1View;
	public TextView category2View;
	public ListView listView;
	public ArrayAdapter<String> spinnerAdapter;
	public ProgressDialog progressDialog;
	/**
	 * Made in initializeViews and used by loadItemData to run the item query.
	 */
	public LoadRequestStore itemQueryHelper;
	/**
	 * Every item the query returned, minus the excluded ones. The worker thread fills it and
	 * applyFilters only reads it.
	 */
	public ArrayList<StockItem> items;
	/**
	 * Written by the ItemAdapter constructor and read by every adapter method, so the newest
	 * adapter decides what all rows show.
	 */
	public ArrayList<StockItem> filteredItems;
	/**
	 * Keyed by item number, so toggling a row adds or removes it and an item can never be selected
	 * twice.
	 */
	public Map<Integer, StockItem> selectedItems;
	/**
	 * Item numbers already on the load request, which loadItemData skips.
	 */
	public ArrayList<Integer> excludedItemIds;

	/**
	 * Entry 0 of each list is the "All" choice, whose category number is the Msg_All text.
	 * openFilterDialog depends on that when it passes a default.
	 */
	public ArrayList<DbCategoryBase> category1List,
			hierarchyList, filterTypeList;

	/**
	 * Always holds a String in practice. applyFilters treats "" as no text search.
	 */
	public CharSequence searchText = "";
	/**
	 * Both "0" and the Msg_All text mean "no filter" for each level. applyFilters maps the text to
	 * "0" before it compares anything.
	 */
	public String selectedCategory1 = "0", selectedHierarchy = "0", selectedFilterType = "0";

	/**
	 * Request code used to match the FilterHierarchy result in onActivityResult.
	 */
	private static final int HIERARCHY_REQUEST = 1;

	public void setImmediateLoad(byte immediateLoad) {
	}

	public void setCarryDays(int carryDays) {
	}

	public void setTransferLocationId(int transferLocationId) {
	}

	@Override
	public void onSwipeRight() {
		// Closes without setting a result, so the selection is dropped, unlike a left swipe.
		finish();
	}

	@Override
	public void onSwipeLeft() {
		// A left swipe keeps the selection, just like the next button and the back key do.
		saveAndFinish();
	}

	// Override Abstract functions start

	@Override
	public void prepareSubMenu(Menu menu) {
		try {
			menu.clear();
			// Item id 1 is the id that handleCustomMenuItem maps to the filter dialog.
			menu.add(1, 1, 0, R.string.TitleText_Filter);

			// Set icons for each item
			menu.findItem(1).setIcon(R.drawable.menu_icon_filter);
		} catch (Exception e) {
			FileLogger.logException("onPrepareOptionsMenu", e,
					AddNewLoadRequest.class.getSimpleName());
		}

	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {
			// Id 1 is the filter entry added in prepareSubMenu. item_next comes from the id list
			// given to setupToolbars in onCreate.
			int menuItem = item.getItemId();

			switch (menuItem) {
				case 1:
					openFilterWithDefault();
					break;
				case R.id.item_next:
					saveAndFinish();
					break;
				default:
					return false;
			}
		} catch (Exception e) {
			FileLogger.logException("onOptionsItemSelected2", e,
					AddNewLoadRequest.class.getSimpleName());
		}

		// Also returned after an exception was logged, so the item counts as handled even then.
		return true;
	}

	// Override Abstract functions end

	// Override predefined functions start

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Back saves the selection rather than dropping it.
				saveAndFinish();
			} catch (Exception e) {
				FileLogger.logException("onKeyDown", e,
						AddNewLoadRequest.class.getSimpleName());
			}

			break;
		}
		// Returns false for every key, so the event is never reported as consumed here.
		return false;
	}

	// Override predefined functions end

	@Override
	public void onSearchQueryChanged(String searchQuery) {
		// Stores the raw query for both matchesSearch and applyFilters, so the list updates as the
		// text changes.
		searchText = searchQuery;
		applyFilters();
		AppUtils.saveHistory(this, searchQuery);
	}

	public void ontvSpnCategoryClick(View view) {
		// Maps the tapped label to the level the dialog should open on: 1 for category, 2 for
		// hierarchy, 3 for filter type. Any other view does nothing.
		int selectedFilter = 0;
		switch( view.getId()) {
			case R.id.tvSpnCategory1:
				selectedFilter = 1;
				break;
			case R.id.tvSpnCategory2:
				selectedFilter = 2;
				break;
			case R.id.tvSpnCategoryRB:
				selectedFilter = 3;
				break;
			default:
				return;
		}
		openFilterDialog(selectedFilter);
	}

	public void openFilterWithDefault() {
		// -1 means no level was tapped, as when the menu entry starts the dialog.
		openFilterDialog(-1);
	}

	public void openFilterDialog(int selectedFilter) {
		try {
			// Holds one current value per level, in the same order as hierarchyLevels. An unset
			// level sends its list's first entry, which is the "All" choice.
			ArrayList<String> selectedFilters = new ArrayList<>();
			selectedFilters.add(selectedCategory1.equals("0") || selectedCategory1.equals(getString(R.string.Msg_All)) ?
					category1List.get(0).getCategoryNumber() : selectedCategory1);
			String hierarchy;
			if (!selectedHierarchy.equals("0") && !selectedHierarchy.equals(getString(R.string.Msg_All))) {
				hierarchy = selectedHierarchy;
			} else {
				// Hierarchy values are not loaded yet, load them for the first category
				if (hierarchyList == null) {
					// category1List entry 0 is the "All" row, so this sets the category to the
					// Msg_All text. loadHierarchySpinner then queries with no parent and loads the
					// whole hierarchy.
					selectedCategory1 = category1List.get(0).getCategoryNumber();
					if (AppDataHelper.getRoundMode() == 1) {
						loadHierarchySpinner();
					}
				}
				// Uses entry 0, the "All" row, of the hierarchy list when no hierarchy is chosen.
				hierarchy = hierarchyList.get(0).getCategoryNumber();
			}
			selectedFilters.add(hierarchy);
			// Entry 0 of filterTypeList has type 1, so the default sent is "1" (all items) and not
			// "0".
			selectedFilters.add(selectedFilterType.equals("0") || selectedFilterType.equals(getString(R.string.Msg_All)) ?
                    String.valueOf(filterTypeList.get(0).getType()) : selectedFilterType);
			Intent intent = new Intent(this, FilterHierarchy.class);
			// The levels are handed over through a static field rather than the intent. Their
			// order (category, hierarchy, filter type) must match the response keys 0 to 2 read
			// in onActivityResult.
			FilterHierarchy.hierarchyLevels = new ArrayList<>();
			FilterHierarchy.hierarchyLevels.add(category1List);
			FilterHierarchy.hierarchyLevels.add(hierarchyList);
			FilterHierarchy.hierarchyLevels.add(filterTypeList);

			intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
			// The round mode tells the dialog which kind of filter the levels hold. applyFilters
			// uses the same flag to pick which item codes to compare.
			intent.putExtra(FilterHierarchy.filterTypeKey, AppDataHelper.getRoundMode());
			intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedFilters);
			intent.putExtra(FilterHierarchy.selectedFilterKey, selectedFilter);
			startActivityForResult(intent, HIERARCHY_REQUEST);
		} catch (Exception e) {
			FileLogger.logException("btnCollapseExpandInfo", e,
					AddNewLoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Method call to filter data according to selected two category filter in
	 * the option menu and also save selected values
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog or any other request code leaves the filters and list as they were.
		if (requestCode == HIERARCHY_REQUEST && resultCode == RESULT_OK) {
			// Keys 0 to 2 set the category, the hierarchy and the filter type.
			ArrayList<FilterHierarchy.FilterResponse> responseLst = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

			for(FilterHierarchy.FilterResponse response : responseLst) {
				switch(response.getKey()) {
					case 0: // First category
						// The value is a category number. The label shows the matching
						// description, and a number with no match leaves the label as it was.
						selectedCategory1 = response.getValue();
						for (DbCategoryBase categoryBase : category1List) {
							if (categoryBase.getCategoryNumber().equals(selectedCategory1)) {
								category1View.setText(categoryBase.getCategoryDescription());
								break;
							}
						}
						if (AppDataHelper.getRoundMode() == 1) {
							// In round mode 1 the hierarchy list depends on the chosen category,
							// so it is rebuilt for the new parent.
							loadHierarchySpinner();
						}
						break;
					case 1: // Second category
						selectedHierarchy = response.getValue();
						if (AppDataHelper.getRoundMode() == 1) {
							// The list is rebuilt first so that the description lookup below
							// searches the hierarchy entries for the current category.
							loadHierarchySpinner();
						}
						for (DbCategoryBase categoryBase : hierarchyList) {
							if (categoryBase.getCategoryNumber().equals(selectedHierarchy)) {
								category2View.setText(categoryBase.getCategoryDescription());
								break;
							}
						}
						break;
					case 2: // Filter type
						// No label is updated for the filter type. Only the list reflects it.
						selectedFilterType = response.getValue();
						break;
				}
			}
			// Runs once after all responses are stored, so the list is rebuilt a single time.
			applyFilters();
		}
	}

	public void saveAndFinish() {
		try {
			// Selected items are appended, in HashMap order, to the static list LoadRequest owns.
			// Without that list the result is cancelled and the selection is lost.
			if(LoadRequest.orderDetails != null) {
				for (StockItem stockItem : selectedItems.values())
					LoadRequest.orderDetails.add(stockItem);

				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}

			finish();
		} catch(Exception e) {
			FileLogger.logException("btnDone", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	public final void initializeViews() {
		try {
			excludedItemIds = new ArrayList<>();
			Intent intent = getIntent();
			// The three setters have empty bodies, so these values are read from the intent and
			// then dropped.
			setCarryDays(intent.getIntExtra(EXTRA_CARRY_DAYS, 1));
			setImmediateLoad((byte)intent.getIntExtra(EXTRA_IMMEDIATE_LOAD, 0));
			setTransferLocationId(intent.getIntExtra(EXTRA_TRANSFER_LOCATION_ID, 0));
			// This replaces the empty list created above. The caller must pass
			// LoadRequest.LOAD_ITEM_NUMBER_KEY, or the list becomes null and loadItemData's contains
			// check fails.
			excludedItemIds = intent.getIntegerArrayListExtra(LoadRequest.LOAD_ITEM_NUMBER_KEY);

			// items and itemQueryHelper must exist before loadInBackground runs, which is why
			// onCreate calls this method first.
			listView = findViewById(R.id.listViewAddNewLoadRequest);
			items = new ArrayList<>();
			itemQueryHelper = new LoadRequestStore(this);
			category1View = findViewById(R.id.tvSpnCategory1);
			category2View = findViewById(R.id.tvSpnCategory2);
			TextView categoryRbView = findViewById(R.id.tvSpnCategoryRB);
			// All three labels start at "All". applyFilters later adds the level names to the
			// first two.
			category1View.setText(getString(R.string.Msg_All));
			category2View.setText(getString(R.string.Msg_All));
			categoryRbView.setText(getString(R.string.Msg_All));

			// Made here, so the selection starts empty each time the activity is created.
			selectedItems = new HashMap<>();
		} catch (Exception e) {
			FileLogger.logException("initialize", e,
					AddNewLoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Method to load initial data to drop down
	 */
	public final void loadSpinners() {

		try {
			// Load Category and Hierarchy Spinner values
			if (AppDataHelper.getRoundMode() == 0) {
				// Round mode 0 loads the two category styles 1 and 2 from the category table.
				// loadCategorySpinner decides which of them becomes the category list and which
				// becomes the hierarchy list.
				loadCategorySpinner(1, 0);
				loadCategorySpinner(2, 0);
			} else {
				// Other modes load the top level of the product hierarchy for the print style into
				// category1List. The second level is loaded on demand by loadHierarchySpinner.
				loadCategorySpinner(AppDataHelper.getPrintStyle(), 1);
			}

			// Called last, so spinnerAdapter ends up holding the filter-type names whatever the
			// branch above built.
			loadFilterSpinner();
		} catch (Exception e) {
			FileLogger.logException("loadAdvanceSpinner", e,
					AddNewLoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds hierarchyList as an "All" row followed by the hierarchy children of the selected
	 * category, or the whole hierarchy when no category is set.
	 */
	public final void loadHierarchySpinner() {
		try {
			Cursor hierarchyCursor = null;
			String selectedParent = null;
			ArrayList<DbCategoryBase> categoryBasesList = new ArrayList<DbCategoryBase>();
			DbCategoryBase categoryBase;
			// These defaults are for a non-English language: the "A" name column is read first,
			// with the plain one as fallback. The English check below swaps them.
			String hierarchyNameColumn = "Hierarchy_NameA", hierarchyNameAColumn = "Hierarchy_Name";

			// Relies on spinnerAdapter having been built by loadSpinners. Before that this call
			// throws, and the catch only logs it.
			spinnerAdapter.clear();
			categoryBase = new DbCategoryBase();
			categoryBase.setCategoryNumber(getString(R.string.Msg_All));

			// Example: a level name "Brand" gives the description "Brand (All)". With no level
			// name the row reads just "All".
			String isliceSubtitle = DbCommon.getHierarchyLevelName(this,
					"PRODUCT", AppDataHelper.getFlag54());

			if (isliceSubtitle != null && isliceSubtitle.length() > 0) {
				categoryBase.setCategoryDescription(isliceSubtitle + " ("
						+ getString(R.string.Msg_All) + ")");
			} else {
				categoryBase.setCategoryDescription(getString(R.string.Msg_All));
			}
			spinnerAdapter.add(getString(R.string.Msg_All));
			categoryBasesList.add(categoryBase);

			// "0" or "All" means no parent, so the database query returns the hierarchy for every
			// category.
			if (!(selectedCategory1.equals("0") || selectedCategory1
					.equals(getString(R.string.Msg_All))))
				selectedParent = selectedCategory1 + "";
			else
				selectedParent = null;

			// Load hierarchy values from database
			hierarchyCursor = DbCommon.getProductHierarchy(this,
					AppDataHelper.getFlag54(), selectedParent);

			// If in english copy english value
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				hierarchyNameColumn = "Hierarchy_Name";
				hierarchyNameAColumn = "Hierarchy_NameA";
			}

			// Load hierarchy values from database and add it to corresponding control
			if(hierarchyCursor != null) {
				if (hierarchyCursor.moveToFirst()) {
					do {
						categoryBase = new DbCategoryBase();
						categoryBase
								.setCategoryNumber(hierarchyCursor.getString(hierarchyCursor.getColumnIndex("Parent_Hierarchy")));
						categoryBase
								.setCategoryDescription(hierarchyCursor.getString(hierarchyCursor.getColumnIndex(hierarchyNameColumn)));

						// Falls back to the other language column when the preferred name is null
						// or empty.
						if (categoryBase.getCategoryDescription() == null
								|| categoryBase.getCategoryDescription().length() == 0)
							categoryBase
									.setCategoryDescription(hierarchyCursor.getString(hierarchyCursor.getColumnIndex(hierarchyNameAColumn)));
						spinnerAdapter.add(categoryBase.getCategoryDescription());
						categoryBasesList.add(categoryBase);
					} while (hierarchyCursor.moveToNext());
				}

				hierarchyCursor.close();
			}
			// Assigned only at the end. If an exception is thrown first, the old list stays in
			// place.
			hierarchyList = categoryBasesList;
		} catch (Exception e) {
			FileLogger.logException("loadAdvanceSpinnerForHierarchy", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	public void loadFilterSpinner() {
		try {
			DbCategoryBase categoryBase;

			// Type 1 stands for "All" and type 2 for the stock request filter. applyFilters
			// accepts every item for "1", and only items with BuildToQty above zero for "2".
			filterTypeList = new ArrayList<DbCategoryBase>();
			categoryBase = new DbCategoryBase();
			categoryBase.setType(1);
			categoryBase.setCategoryNumber(getString(R.string.Msg_All));
			categoryBase.setCategoryDescription(getString(R.string.Msg_All));
			filterTypeList.add(categoryBase);

			categoryBase = new DbCategoryBase();
			categoryBase.setType(2);
			categoryBase
					.setCategoryNumber(getString(R.string.MenuBtnText_StockRequest));
			categoryBase
					.setCategoryDescription(getString(R.string.MenuBtnText_StockRequest));
			filterTypeList.add(categoryBase);

			// This replaces whatever adapter an earlier spinner load left behind.
			spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			for (DbCategoryBase c : filterTypeList)
				spinnerAdapter.add(c.getCategoryNumber());

		} catch (Exception e) {
			FileLogger.logException("loadThirdFilter", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	/**
	 * spnFilterId 0 reads categoryStyle from the category table. spnFilterId 1 reads the top level
	 * of the hierarchy, but only when categoryStyle is the print style; otherwise no query runs
	 * and the list holds just the "All" row.
	 */
	public final void loadCategorySpinner(int categoryStyle, int spnFilterId) {
		try {
			Cursor categoryCursor = null;
			ArrayList<DbCategoryBase> categoryBasesList = new ArrayList<DbCategoryBase>();
			DbCategoryBase categoryBase;
			String hierarchyNameColumn = "Hierarchy_NameA", hierarchyNameAColumn = "Hierarchy_Name";

			if (spnFilterId == 0)
				categoryCursor = DbCommon.getProductCategoryDetails(this,
						categoryStyle);
			else if (spnFilterId == 1
					&& categoryStyle == AppDataHelper.getPrintStyle())
				categoryCursor = DbCommon.getProductHierarchy(this,
						categoryStyle, null);

			// Each call starts a fresh adapter and list, so only the last call's strings stay in
			// spinnerAdapter.
			spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if (spnFilterId == 0 || spnFilterId == 1) {
				categoryBase = new DbCategoryBase();
				categoryBase.setCategoryNumber(getString(R.string.Msg_All));
				categoryBase.setCategoryDescription(getString(R.string.Msg_All));
				spinnerAdapter.add(getString(R.string.Msg_All));
				categoryBasesList.add(categoryBase);
			}

			// If in English copy English value
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				hierarchyNameColumn = "Hierarchy_Name";
				hierarchyNameAColumn = "Hierarchy_NameA";
			}

			if(categoryCursor != null) {
				if (categoryCursor.moveToFirst()) {
					do {
						categoryBase = new DbCategoryBase();
						// The category table gives the number and description directly. Hierarchy
						// rows use the same language preference and fallback as
						// loadHierarchySpinner.
						if (spnFilterId == 0) {
							categoryBase
									.setCategoryNumber(categoryCursor.getString(categoryCursor
											.getColumnIndex("CategoryNumber")));
							categoryBase
									.setCategoryDescription(categoryCursor.getString(categoryCursor
											.getColumnIndex("CategoryDescription")));
						} else if (spnFilterId == 1) {
							categoryBase
									.setCategoryNumber(categoryCursor.getString(categoryCursor
											.getColumnIndex("Parent_Hierarchy")));
							categoryBase
									.setCategoryDescription(categoryCursor.getString(categoryCursor
											.getColumnIndex(hierarchyNameColumn)));

							if (categoryBase.getCategoryDescription() == null
									|| categoryBase.getCategoryDescription().length() == 0)
								categoryBase
										.setCategoryDescription(categoryCursor.getString(categoryCursor
												.getColumnIndex(hierarchyNameAColumn)));
						}
						spinnerAdapter.add(categoryBase.getCategoryDescription());
						categoryBasesList.add(categoryBase);
					} while (categoryCursor.moveToNext());
				}

				categoryCursor.close();
			}

			// Example with print style 1 in round mode 0: the style 1 call fills category1List and
			// the style 2 call fills hierarchyList. With print style 2 the roles are reversed.
			if (spnFilterId == 0 && categoryStyle != AppDataHelper.getPrintStyle()) {
				hierarchyList = categoryBasesList;
			} else if (spnFilterId == 0
					|| (spnFilterId == 1 && categoryStyle == AppDataHelper.getPrintStyle())) {
				category1List = categoryBasesList;
			}
		} catch (Exception e) {
			FileLogger.logException("loadCategoryAdvanceSpinner", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	public final void applyFilters() {
		// A local list that hides the field of the same name. It reaches the field through the
		// ItemAdapter constructor in showFilteredItems.
		ArrayList<StockItem> filteredItems = new ArrayList<>();
		try {
			if (items == null) {
				return;
			}
			String tempSelectedCategory1;
			String tempSelectedH;
			String tempSelectedFilterType;
			// Converts the "All" text to "0", so the rest of the method only has to test for "0".
			if (selectedCategory1.equals(getString(R.string.Msg_All))) {
				tempSelectedCategory1 = "0";
			} else {
				tempSelectedCategory1 = selectedCategory1;
			}
			if (selectedHierarchy.equals(getString(R.string.Msg_All))) {
				tempSelectedH = "0";
			} else {
				tempSelectedH = selectedHierarchy;
			}
			if (selectedFilterType.equals(getString(R.string.Msg_All))) {
				tempSelectedFilterType = "0";
			} else {
				tempSelectedFilterType = selectedFilterType;
			}

			for (int i = 0; i < items.size(); i++) {
				StockItem item = items.get(i);
				String itemEANNumber = "0";
				String itemHierrachyCode = "0";
				String itemTypeCode = "0";

				// Mode 0 compares the EAN number with the category and the hierarchy code with the
				// hierarchy, both exactly. Other modes compare ItemTypeCode by prefix. The codes a
				// mode does not use stay "0", so their checks always fail.
				if (AppDataHelper.getRoundMode() == 0) {
					if (item != null && String.valueOf(item.getEanNumber()) != null) {
						itemEANNumber = String.valueOf(item.getEanNumber()).replace("'", "");
					}
					if (item != null && String.valueOf(item.getHierarchyCode()) != null) {
						itemHierrachyCode = String.valueOf(item.getHierarchyCode()).replace("'", "");
					}
				} else {
					if (item != null && String.valueOf(item.getItemTypeCode()) != null) {
						itemTypeCode = String.valueOf(item.getItemTypeCode()).replace("'", "");
					}
				}

				// Items are only collected when at least one filter is applied
				if (!searchText.equals("") || !tempSelectedCategory1.equals("0") || !tempSelectedH.equals("0")
						|| !tempSelectedFilterType.equals("0")) {
					// Each branch below covers one set of active filters, from all four down to
					// one, and the first branch that matches decides. The filter type then keeps
					// all items for "1", keeps only items with BuildToQty above zero for "2", and
					// skips the item for any other value.
					if (!searchText.equals("") && !tempSelectedCategory1.equals("0") && !tempSelectedH.equals("0") && !tempSelectedFilterType.equals("0")) {
						// Example in mode 1 with category "12" and hierarchy "1203": type code
						// "120305" passes both prefix checks, and "1299" fails the hierarchy
						// prefix.
						if ((matchesSearch(item) && itemEANNumber.equals(tempSelectedCategory1)
								&& !itemEANNumber.equals("0") && itemHierrachyCode.equals(tempSelectedH) && !itemHierrachyCode.equals("0"))
								|| (matchesSearch(item) && itemTypeCode.startsWith(tempSelectedCategory1)
								&& itemTypeCode.startsWith(tempSelectedH) && !itemTypeCode.equals("0"))) {

							if (tempSelectedFilterType.equals("1"))
							{
							} else if (tempSelectedFilterType.equals("2")) {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedCategory1.equals("0") && !tempSelectedH.equals("0")) {
						if ((matchesSearch(item) && itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0")
								&& itemHierrachyCode.equals(tempSelectedH) && !itemHierrachyCode.equals("0"))
								|| (matchesSearch(item) && itemTypeCode.startsWith(tempSelectedCategory1)
								&& itemTypeCode.startsWith(tempSelectedH) && !itemTypeCode.equals("0"))) {
							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedCategory1.equals("0") && !tempSelectedFilterType.equals("0")) {
						if ((matchesSearch(item) && ((itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0")) || (itemTypeCode
								.startsWith(tempSelectedCategory1) && !itemTypeCode.equals("0"))))) {

							if (tempSelectedFilterType.equals("1"))  {
							} else if (tempSelectedFilterType.equals("2"))  {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedH.equals("0") && !tempSelectedFilterType.equals("0")) {
						if ((matchesSearch(item) && ((itemHierrachyCode.equals(tempSelectedH) && !itemHierrachyCode.equals("0")) || (itemTypeCode
								.startsWith(tempSelectedH) && !itemTypeCode.equals("0"))))) {

							if (tempSelectedFilterType.equals("1"))  {
							} else if (tempSelectedFilterType.equals("2")) {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if (!tempSelectedCategory1.equals("0") && !tempSelectedH.equals("0") && !tempSelectedFilterType.equals("0")) {
						if ((itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0") && itemHierrachyCode
								.equals(tempSelectedH) && !itemHierrachyCode.equals("0"))
								|| (itemTypeCode.startsWith(tempSelectedCategory1) && !itemTypeCode.equals("0") && itemTypeCode
								.startsWith(tempSelectedH))) {

							if (tempSelectedFilterType.equals("1"))  {
							} else if (tempSelectedFilterType.equals("2")) {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedCategory1.equals("0")) {
						if ((matchesSearch(item) && ((itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0")) || (itemTypeCode
								.startsWith(tempSelectedCategory1) && !itemTypeCode.equals("0"))))) {
							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedH.equals("0")) {
						if ((matchesSearch(item) && ((itemHierrachyCode.equals(tempSelectedH) && !itemHierrachyCode.equals("0")) || (itemTypeCode
								.startsWith(tempSelectedH) && !itemTypeCode.equals("0"))))) {
							filteredItems.add(item);
						}
					} else if (!searchText.equals("") && !tempSelectedFilterType.equals("0")) {
						// Search plus filter type only: a text match is needed first, then the
						// usual type rule applies.
						if ((matchesSearch(item))) {
							if (tempSelectedFilterType.equals("1"))  {
								filteredItems.add(item);
							} else if (tempSelectedFilterType.equals("2")) {
								if (item.getBuildToQty() > 0.0d) {
									filteredItems.add(item);
								} else
									continue;

							} else {
								continue;
							}

						} else
							continue;
					} else if (!tempSelectedCategory1.equals("0") && !tempSelectedH.equals("0")) {
						if ((itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0") && itemHierrachyCode
								.equals(tempSelectedH) && !itemHierrachyCode.equals("0"))
								|| (itemTypeCode.startsWith(tempSelectedCategory1) && !itemTypeCode.equals("0") && itemTypeCode
								.startsWith(tempSelectedH))) {
							filteredItems.add(item);
						}
					} else if (!tempSelectedCategory1.equals("0") && !tempSelectedFilterType.equals("0")) {
						if ((itemEANNumber.equals(tempSelectedCategory1) && !itemEANNumber.equals("0")) || (itemTypeCode
								.startsWith(tempSelectedCategory1) && !itemTypeCode.equals("0"))) {

							if (tempSelectedFilterType.equals("1")) {
							} else if (tempSelectedFilterType.equals("2")) {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if (!tempSelectedH.equals("0") && !tempSelectedFilterType.equals("0")) {
						if ((((itemHierrachyCode.equals(tempSelectedH) && !itemHierrachyCode.equals("0")) || (!itemTypeCode.equals("0") && itemTypeCode
								.startsWith(tempSelectedH))))) {

							if (tempSelectedFilterType.equals("1"))  {
							} else if (tempSelectedFilterType.equals("2"))  {
								if (item.getBuildToQty() > 0.0d) {
								} else
									continue;

							} else
								continue;

							filteredItems.add(item);
						}
					} else if ((matchesSearch(item) && !searchText.equals(""))
							|| (itemEANNumber.equals(String
							.valueOf(tempSelectedCategory1)) && !itemEANNumber.equals("0")) || (!tempSelectedCategory1.equals("0") && itemTypeCode.startsWith(String
							.valueOf(tempSelectedCategory1)) && !itemTypeCode.equals("0"))
							|| (itemHierrachyCode.equals(String.valueOf(tempSelectedH)) && !itemHierrachyCode.equals("0"))
							|| (!tempSelectedH.equals("0") && itemTypeCode.startsWith(String.valueOf(tempSelectedH)) && !itemTypeCode.equals("0"))
							|| tempSelectedFilterType.equals("1")
							|| (tempSelectedFilterType.equals("2") && item.getBuildToQty() > 0.0d)) {
						filteredItems.add(item);
					}
				}
			}

			// No filter at all shows the full shared items list itself, not a copy.
			if(searchText.equals("") && tempSelectedCategory1.equals("0") && tempSelectedH.equals("0")
					&& tempSelectedFilterType.equals("0"))
				filteredItems = items;
			showFilteredItems(filteredItems);

			// Reset filter button text if filter applied

			if(category1View.getText().toString().contains(getString(R.string.Msg_All))) {
				String categoryName = DbCommon.getHierarchyLevelName(this,
						"PRODUCT", AppDataHelper.getPrintStyle());

				if(categoryName != null && categoryName.length() > 0) {
					category1View.setText(categoryName + " (" + getString(R.string.Msg_All) + ")");
				}
			}

			if(category2View.getText().toString().contains(getString(R.string.Msg_All))) {
				String categoryName = DbCommon.getHierarchyLevelName(this,
						"PRODUCT", AppDataHelper.getFlag54());

				if(categoryName != null && categoryName.length() > 0) {
					category2View.setText(categoryName + " (" + getString(R.string.Msg_All) + ")");
				}
			}
		} catch (Exception e) {
			FileLogger.logException("filterdData", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	public final boolean matchesSearch(StockItem item) {
		boolean result = false;
		try {
			// A query without spaces is one term. With spaces it is split on each single space,
			// and every term must appear, case-insensitively, in at least one of the three
			// descriptions.
			String[] stringTerms = {String.valueOf(searchText)};
			if(String.valueOf(searchText).contains(" ")) {
				// A query of only spaces splits into no terms, so result stays false and no item
				// matches. A double space yields an empty term, which every description contains.
				stringTerms = String.valueOf(searchText).split(" ");
			}

			// Every term has to be found in one of the descriptions
			for (String term : stringTerms) {
				String descriptionA = "";
				try {
					// A null description throws here, and the catch logs it so the field is
					// searched as "".
					descriptionA = item.getDescriptionA().toUpperCase(Locale.US);
				} catch (Exception e) {
					FileLogger.logException("wildCardFilter Str1", e, getClass().getSimpleName());
				}
				String displayName = "";
				try {
					displayName = item.getDisplayName().toUpperCase(Locale.US);
				} catch (Exception e) {
					FileLogger.logException("wildCardFilter Str2", e, getClass().getSimpleName());
				}
				String itemDescription = "";
				try {
					itemDescription = item.getItemDescription().toUpperCase(Locale.US);
				} catch (Exception e) {
					FileLogger.logException("wildCardFilter Str3", e, getClass().getSimpleName());
				}

				if (!descriptionA.contains(term.toUpperCase(Locale.US)) && !displayName.contains(term.toUpperCase(Locale.US)) &&
						!itemDescription.contains(term.toUpperCase(Locale.US))) {
					// One missing term rejects the item at once. Example: "cola 1l" matches "COCA
					// COLA 1L" but not "COCA COLA 2L".
					return false;
				}
				result = true;
			}
		}catch(Exception ex) {
			FileLogger.logException("wildCardFilter", ex,
					AddNewLoadRequest.class.getSimpleName());
		}

		return result;
	}

	public final void showFilteredItems(ArrayList<StockItem> items) {
		// Each call makes a new adapter, which replaces filteredItems and leaves the selection map
		// as it is.
		ItemAdapter lvAdapter = new ItemAdapter(items);
		listView.setAdapter(lvAdapter);
	}

	/**
	 * Method to load item details from database load details
	 */
	public final void loadItemData() {
		try {
			// Runs on the worker thread from loadInBackground and writes into the shared items
			// list. The UI thread only shows that list after the posted refresh.
			Cursor loadRequestDetails = itemQueryHelper
					.getLoadRequestDetails(itemQueryHelper
							.getDetailKey(4));

			String itemDescColumnAliasName = "ItemDescriptionA";
			String itemDescColumnName = "ItemDescription";

			// For English, the display name reads ItemDescription first with ItemDescriptionA as
			// fallback, and itemDescription holds ItemDescriptionA. Other languages use the
			// reverse.
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				itemDescColumnAliasName = "ItemDescription";
				itemDescColumnName = "ItemDescriptionA";
			}

			// Cleared so that a second load does not duplicate rows.
			items.clear();
			if(loadRequestDetails != null && loadRequestDetails.moveToFirst()) {
				do {
					StockItem item = new StockItem();

					Integer itemNumber = loadRequestDetails.getInt(
							loadRequestDetails.getColumnIndex("ItemNumber"));

					// If already added items then remove from list
					if(excludedItemIds.contains(itemNumber)) {
						continue;
					}

					item.setItemNumber(itemNumber);
					item.setItemCode(loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex("ItemCode")));

					item.setDisplayName((loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex(itemDescColumnAliasName)) != null)
							&& (loadRequestDetails.getString(loadRequestDetails
							.getColumnIndex(itemDescColumnAliasName)).length() != 0) ? loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex(itemDescColumnAliasName))
							: loadRequestDetails.getString(loadRequestDetails
							.getColumnIndex(itemDescColumnName)));

					item.setItemDescription(loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex(itemDescColumnName)));

					item.setUnitOfMeasure(loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex("UnitsOfMeasure")));
					item.setEanNumber(loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex("EANNumber")));
					item.setDefaultDebitPrice(loadRequestDetails
							.getDouble(loadRequestDetails
									.getColumnIndex("DefaultDebitPrice")));
					item.setWeight(loadRequestDetails
							.getDouble(loadRequestDetails
									.getColumnIndex("Weight")));
					item.setVolume(loadRequestDetails
							.getDouble(loadRequestDetails
									.getColumnIndex("Volume")));
					item.setQty(loadRequestDetails.getDouble(
							loadRequestDetails
							.getColumnIndex("Qty")));

					item.setUnfulfilledTarget(loadRequestDetails
							.getString(loadRequestDetails
									.getColumnIndex("UnfulFilledTarget")));
					item.setBuildToQty(loadRequestDetails.getDouble(loadRequestDetails
							.getColumnIndex("BuildToQty")));
					item.setCategoryCode1(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode1")));
					item.setCategoryCode2(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode2")));
					item.setCategoryCode3(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode3")));
					item.setCategoryCode4(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode4")));
					item.setCategoryCode5(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode5")));
					item.setCategoryCode6(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode6")));
					item.setCategoryCode7(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode7")));
					item.setCategoryCode8(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode8")));
					item.setCategoryCode9(loadRequestDetails.getInt(loadRequestDetails
							.getColumnIndex("CategoryCode9")));
					item.setHierarchyCode(loadRequestDetails.getString(loadRequestDetails
							.getColumnIndex("HierarchyCode")));
					item.setItemTypeCode(loadRequestDetails.getString(loadRequestDetails
							.getColumnIndex("ItemTypeCode")));
					item.setLoadQty(loadRequestDetails.getDouble(
							loadRequestDetails.getColumnIndex("LoadQty")));
					item.setStatusFlag("0");
					if (item.getItemDescription() == null)
						item.setItemDescription(""); //$NON-NLS-1$
					item.setReservedQty(0.0);
					// Runs a separate van stock query for every item row.
					item.setVanStockQty(String.valueOf(DbCommon
							.getVanStockByItemNumber(this, String.valueOf(item.getItemNumber()))));
					item.setMinQty(-1.0);
					item.setMaxQty(-1.0);
					items.add(item);
				} while (loadRequestDetails.moveToNext());
			}

			if(loadRequestDetails != null)
				loadRequestDetails.close();
		} catch (Exception e) {
			FileLogger.logException("getLoadRequestData", e,
					AddNewLoadRequest.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_load_request_layout);
		setupToolbars(true, true, true, true, true,
				new int[] { 103, R.id.item_next },
				new int[] { 102 }, "");

		// The order matters: views and lists first, then the spinner data that openFilterDialog
		// needs, then the item load.
		initializeViews();
		loadSpinners();
		loadInBackground();
	}

	/**
	 * Load data in separate thread
	 */
	public final void loadInBackground() {
		try {
			// The dialog cannot be cancelled by the user. It closes only in the posted refresh
			// after loading.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.Msg_Loading), true, false);
			Thread loadTask = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						loadItemData();
						// Views must be changed on the main thread, so the list refresh and the
						// dialog dismissal are posted to the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showFilteredItems(items);
								progressDialog.dismiss();
							}
						});
					} catch (Exception e) {
						// If loading throws, nothing is posted, so the list is not shown and the
						// progress dialog stays open.
						FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
					}
				}
			});

			loadTask.start();
		} catch (Exception e) {
			FileLogger.logException("loadViewInThread", e, AddNewLoadRequest.class.getSimpleName());
		}
	}

	// Item List view adapter class
	public class ItemAdapter extends BaseAdapter {
		public ItemAdapter(ArrayList<StockItem> items) {
			// Writes the activity field, not an adapter field, so all adapter methods and row
			// clicks work on that shared list.
			filteredItems = items;
		}

		@Override
		public int getCount() {
			return filteredItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The item number is used as the row id.
			return filteredItems.get(position).getItemNumber();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder = null;
			View view = convertView;

			try {
				// A recycled row already carries its holder as a tag, so the view lookups run only
				// when a row is first inflated.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.add_load_request_lisview,
							null);

					// Initialize holder variables
					viewHolder = new ItemViewHolder();
					viewHolder.container = view.findViewById(R.id.llBase);
					viewHolder.icon = view.findViewById(R.id.iv1);
					viewHolder.title = view.findViewById(R.id.tv1);
					viewHolder.subtitle = view.findViewById(R.id.tv2);

					view.setTag(viewHolder);
				} else {
					viewHolder = (ItemViewHolder) convertView.getTag();
				}

				if(viewHolder != null) {
					StockItem item = filteredItems.get(position);

					viewHolder.title.setText(item.getDisplayName());
					viewHolder.subtitle.setText(item.getDescriptionA());

					final ImageView icon = viewHolder.icon;
					// The icon is set from selectedItems on every bind, so a ticked item stays
					// ticked after the list is filtered again.
					if (selectedItems.containsKey(item.getItemNumber())) {
						icon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
					} else {
						icon.setImageDrawable(getResources().getDrawable(R.drawable.un_tick));
					}

					viewHolder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles the selection and updates the icon in place, with no adapter
							// refresh. The captured item is the one bound at this position.
							if(selectedItems.containsKey(item.getItemNumber())) {
								selectedItems.remove(item.getItemNumber());
								icon.setImageDrawable(getResources().getDrawable(R.drawable.un_tick));
							}
							else {
								selectedItems.put(item.getItemNumber(), item);
								icon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
							}
						}
					});
				}
			} catch (Exception e) {
				FileLogger.logException("getView", e, ItemAdapter.class.getSimpleName());
			}

			return view;
		}
	}

	// Holds the views of an item row
	public class ItemViewHolder {
		/**
		 * The whole row is the tap target, so it owns the click listener that toggles selection.
		 */
		public LinearLayout container;
		public ImageView icon;
		public TextView title, subtitle;
	}
}
