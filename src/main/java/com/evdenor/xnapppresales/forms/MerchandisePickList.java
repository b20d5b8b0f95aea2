/*
 * Shows a customer's merchandise pick list in one list view, either as grouped rows (brand or
 * line) or as single items, and lets the user mark each row done and reordered before moving on to
 * replenishment. Rows are read from PickListRepository cursors into lists of string maps keyed by
 * pickColumns. The adapter edits those same maps, and proceedNext writes both lists back before
 * opening MerchandiseReplenish. The search text and three filter picks (category 1, category 2,
 * merch location) are kept in fields and reapplied by filterCategories or filterItems, whichever
 * matches hierarchyLevel. Filter picks are made in FilterHierarchy, which gets the option lists
 * through a static field and sends its picks back to onActivityResult.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.LocationRepository;
import app.data.PickListRepository;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.GroupType;
import app.util.ItemLevel;

import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchandisePickList extends XnappBaseActivity
{
	/**
	 * One list view shows both categoryRows and items; only the adapter changes when the user
	 * switches between them.
	 */
	public ListView listView;
	/**
	 * Grouped rows filled by loadCategories. Each map holds only the keys pickColumns[0] to [5],
	 * so code that reads these rows must not ask for the item-only keys.
	 */
	public ArrayList<HashMap<String, String>> categoryRows;
	/**
	 * Item rows filled by loadItems, each with all twelve pickColumns keys.
	 */
	public ArrayList<HashMap<String, String>> items;
	/**
	 * Map keys for each row. Index 0 is the code, 1 the shown description, 2 the pick quantity, 3
	 * the done flag ("0" means not done), 4 the reorder flag and 5 the merch location that the
	 * third filter matches. Indexes 6, 7 and 11 carry the category codes used by filterItems.
	 */
	public static String[] pickColumns = {"Cat/item code", "Items", "Qty", "Status", "IsReordered", "MerchLocationID", "CategoryCode1", "CategoryCode2", "HierarchyID1", "HierarchyID2", "ItemDescriptionA", "HierarchyCode"};

	public TextView category1View,category2View,statusView;

	/**
	 * Set once from the route setting in setToggleLevel and never changed afterwards; it decides
	 * which grouped level the brand view shows.
	 */
	public GroupType toggleLevel;
	/**
	 * Switches between the toggleLevel's level and Item as the user changes view. The filter
	 * methods and the adapter's listeners read it to know which list is on screen.
	 */
	public ItemLevel hierarchyLevel;
	public CharSequence searchText = "";

	public ArrayList<DbCategoryBase> category1List;
	public ArrayList<DbCategoryBase> category2List;
	public ArrayList<DbCategoryBase> statusList;

	/**
	 * "0" means no pick. The Msg_All string from a filter entry is also treated as no pick, and
	 * the filter methods turn it into "0" before testing.
	 */
	public String selectedCategory1 = "0";
	public String selectedCategory2 = "0";
	/**
	 * Holds a MerchLocationID rather than a done flag: statusList is built from the customer's
	 * locations and is matched against pickColumns[5].
	 */
	public String selectedStatus = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second copy of this screen closes at once, so nothing below runs for it.
		if(AppUtils.checkActivityLoaded(this)){
			finish();
			return;
		}
		setContentView(R.layout.merchandise_picklist);
		// footer menu ids: 125 brands view, 126 items view
		setupToolbars(true, true, true, true, true, new int[]{125, 126, 103, R.id.item_done}, new int[]{102}, getString(R.string.LblText_Merchandise));
		// Must run first, because it creates the two row lists and finds the views that every
		// later step writes to.
		bindViews();
		setToggleLevel();
		hideHeaders();
		setBrandHeader();
		// Both lists are loaded here, but only the grouped rows are shown at first, since
		// hierarchyLevel starts at Brand or Line.
		loadCategories();
		loadItems();
		showCategoryList();
		// This fills category1List, which the label setup below reads. Its first entry is the
		// "All" entry added in loadCategoryFilter, so all three labels start out showing that
		// text.
		loadAdvanceFilter();
		loadStatusSpinner();

		category1View.setText(category1List.get(0).getCategoryDescription());
		category2View.setText(category1List.get(0).getCategoryDescription());
		statusView.setText(category1List.get(0).getCategoryDescription());
	}

	@Override
	public void prepareSubMenu(Menu subMenu) {
		subMenu.clear();
		// Item id 1 is the one handleCustomMenuItem sends to onFilterClicked.
		subMenu.add(1, 1, 1, R.string.TitleText_Filter);
		subMenu.findItem(1).setIcon(R.drawable.menu_icon_filter);
	}

	@Override
	public void onSearchQueryChanged(String query) {
		// The text is stored first because both filter methods read the field rather than the
		// argument.
		searchText=query;
		if (hierarchyLevel== ItemLevel.Brand || hierarchyLevel==ItemLevel.Line)
			filterCategories();
		else if(hierarchyLevel==ItemLevel.Item)
			filterItems();
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem toolbarItem) {
		// Returns true only for ids handled here, so any other id is left for the caller to
		// handle.
		switch (toolbarItem.getItemId()) {
			case 126:
				onItemsClicked();
				break;
			case 125:
				onBrandsClicked();
				break;
			case R.id.item_done:proceedNext();
				break;
			case 1:onFilterClicked();
				break;
			default:return false;
		}
		return true;
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	public void onSwipeLeft() {
		// Swiping left saves and goes forward, just like the done button, while swiping right
		// closes the screen without saving.
		proceedNext();
	}

	public void onFilterClicked(){
		// -1 means no single filter level was tapped, as opposed to the 1, 2 and 3 sent by
		// ontvSpnCategoryClick.
		openFilter(-1);
	}
	/**
	 * Saves the done and reorder flags, which the adapter wrote straight into the row maps, for
	 * both lists and then opens replenishment. The boolean tells the repository which kind of rows
	 * it is getting. If either write throws, the error is logged and the screen stays open.
	 */
	public void proceedNext()
	{
		try {
			PickListRepository dbPickList = new PickListRepository(this);
			dbPickList.updatePickItemStatus(true,categoryRows);
			dbPickList.updatePickItemStatus(false,items);
			openReplenish();
		} catch (Exception e) {
			FileLogger.logException("btnNext", e, MerchandisePickList.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds the item adapter from the search text and the three filter picks. With none of them
	 * active, the full list is shown.
	 */
	public final void filterItems() {
		if (items != null) {
			ArrayList<HashMap<String,String>> arrFilter = new ArrayList<HashMap<String, String>>();
			try {
				ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String,String>>();
				String flag1, flag2, data1, data2,status;
				flag1 = selectedCategory1;
				flag2 = selectedCategory2;
				data1 = flag1;
				// A filter entry holding the Msg_All string counts as no filter, just as "0" does.
				if (flag1.equals(getString(R.string.Msg_All))) {
					data1 = "0";
				}

				data2 = flag2;
				if (flag2.equals(getString(R.string.Msg_All))) {
					data2 = "0";
				}

				status = selectedStatus;
				if (status.equals(getString(R.string.Msg_All))) {
					// The field is reset too, so a later openFilter sees "0" rather than the
					// Msg_All string.
					selectedStatus = "0";
					status = "0";
				}

				for (int i=0; i<items.size(); i++) {
					HashMap <String, String> data = items.get(i);
					String categoryCode1 = "";
					String categoryCode2 = "";
					String categoryCode = "";
					// In round mode 0 a row matches a category when its CategoryCode value is
					// equal to the pick. In any other mode it matches when its HierarchyCode
					// starts with the pick, so a pick of "12" would accept a code such as "1203".
					// Quote marks are removed before comparing.
					if(LocationConfig.getRoundMode()==0) {
						if (data.get(pickColumns[6]) != null)
							categoryCode1 = data.get(pickColumns[6]).replace("'", "");
						if (data.get(pickColumns[7]) != null)
							categoryCode2 = data.get(pickColumns[7]).replace("'", "");
					}
					else
					{
						if (data.get(pickColumns[11]) != null)
							categoryCode =  data.get(pickColumns[11]).replace("'","");
					}

					// A row is kept only if at least one filter is active. The chain then tests
					// the combinations from the most filters to the fewest, with one branch for
					// each mix of two or more. A search match means the description, the code or
					// ItemDescriptionA contains the text, ignoring case. The last branch is
					// reached only when exactly one filter is active, and the single term for that
					// filter decides the result.
					if ((!searchText.equals("") || !data1.equals("0") || !data2.equals("0") || !status.equals("0")) &&
							(!searchText.equals("") && !data1.equals("0") && !data2.equals("0") && !status.equals("0") ?
							(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
									data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
									(categoryCode1.equals(data1) || categoryCode.startsWith(data1)) && (categoryCode2.equals(data2) || categoryCode.startsWith(data2)) && data.get(pickColumns[5]).equals(status)
									:
							!searchText.equals("") && !data2.equals("0") && !data1.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											(categoryCode2.equals(data2) || categoryCode.startsWith(data2)) && (categoryCode1.equals(data1) || categoryCode.startsWith(data1))
											:
							!searchText.equals("") && !data1.equals("0") && !status.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											(categoryCode1.equals(data1) || categoryCode.startsWith(data1)) && data.get(pickColumns[5]).equals(status)
											:
							!searchText.equals("") && !data2.equals("0") && !status.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											(categoryCode2.equals(data2) || categoryCode.startsWith(data2)) && data.get(pickColumns[5]).equals(status)
											:
							!data1.equals("0") && !data2.equals("0") && !status.equals("0") ?
									(categoryCode1.equals(data1) || categoryCode.startsWith(data1)) && (categoryCode2.equals(data2) || categoryCode.startsWith(data2)) && data.get(pickColumns[5]).equals(selectedStatus)
									:
							!data1.equals("0") && !data2.equals("0") ?
									(categoryCode1.equals(data1) || categoryCode.startsWith(data1)) && (categoryCode2.equals(data2) || categoryCode.startsWith(data2))
									:
							!data1.equals("0") && !status.equals("0") ?
									(categoryCode1.equals(data1) || categoryCode.startsWith(data1)) && data.get(pickColumns[5]).equals(status)
									:
							!data2.equals("0") && !status.equals("0") ?
									(categoryCode2.equals(data2) || categoryCode.startsWith(data2)) && data.get(pickColumns[5]).equals(status)
									:
							!searchText.equals("") && !data1.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											(categoryCode1.equals(data1) || categoryCode.startsWith(data1))
											:
							!searchText.equals("") && !data2.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											(categoryCode2.equals(data2) || categoryCode.startsWith(data2))
											:
							!searchText.equals("") && !status.equals("0") ?
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											data.get(pickColumns[5]).equals(status)
											:
									(data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase()) ||
											data.get(pickColumns[10]).toUpperCase().contains(searchText.toString().toUpperCase())) &&
											!searchText.equals("") || !data1.equals("0") && (categoryCode1.equals(data1) || categoryCode.startsWith(data1)) || !data2.equals("0") && (categoryCode2.equals(data2) || categoryCode.startsWith(data2))
											|| !status.equals("0") && data.get(pickColumns[5]).equals(status)))
					{
						arrList.add(data);
					}
				}

				// With no active filter, arrList is empty, so the full list is shown instead of an
				// empty one.
				if (searchText.equals("") && data1.equals("0") && data2.equals("0") && status.equals("0"))
				{
					listView.setAdapter(new PickListAdapter(items));
				}
				else{
					listView.setAdapter(new PickListAdapter(arrList));
				}
			}
			catch (Exception e) {
				FileLogger.logException("filteredDataItem", e, MerchandisePickList.class.getSimpleName());
			}
		}
	}

	/**
	 * Same scheme as filterItems for the grouped rows, but with only two filters: search on the
	 * description or code, and merch location. Category picks are not applied to these rows.
	 */
	public final void filterCategories() {
		if (categoryRows != null) {
			ArrayList<HashMap<String,String>> arrFilter = new ArrayList<HashMap<String, String>>();
			try {
				ArrayList<HashMap<String,String>> arrList = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> arr = categoryRows;
				String status = "0";
				status = selectedStatus;

				if (status.equals(getString(R.string.Msg_All))) {
					selectedStatus = "0";
					status = "0";
				}

				for (int i=0; i<arr.size(); i++) {
					HashMap<String, String> data = arr.get(i);
					// With neither filter active, no row is added, and the test below shows the
					// full list.
					if (!searchText.equals("") || !status.equals("0"))
					{
						// Both filters active means both must match. With only one active, only
						// that one is tested, because the search term also needs a non-empty
						// search text.
						if ((!searchText.equals("") && !status.equals("0") ?
								((data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase())) && data.get(pickColumns[5]).equals(selectedStatus))
								:
								((data.get(pickColumns[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || data.get(pickColumns[0]).toUpperCase().contains(searchText.toString().toUpperCase())) && !searchText.equals(""))
										|| !status.equals("0") && data.get(pickColumns[5]).equals(status)))
						{
							arrList.add(data);
						}
					}
				}

				if (searchText.equals("") && status.equals("0"))
				{
					listView.setAdapter(new PickListAdapter(categoryRows));
				}
				else{
					listView.setAdapter(new PickListAdapter(arrList));
				}
			}
			catch (Exception e) {
				FileLogger.logException("filteredDataCategory", e, MerchandisePickList.class.getSimpleName());
			}
		}
	}

	/**
	 * Reads the customer's pick items into the shared items list. The list is cleared first, so
	 * calling this again replaces the rows rather than adding to them.
	 */
	public final void loadItems() {
		try {
			items.clear();
			PickListRepository dbPickList = new PickListRepository(this);
			Cursor cursor = dbPickList.getPickListByItems(CustomerData.getCustomerId());
					String columnItem = "ItemDescription";
					String langColumnItem = "ItemDescriptionA";
					// For any language other than English, the ItemDescriptionA column comes
					// first. For each row, the other column is used when the first one is null or
					// empty.
					if (AppConfig.language != null && AppConfig.language.length() != 0
							&& !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
					{
						columnItem = "ItemDescriptionA";
						langColumnItem = "ItemDescription";
					}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(pickColumns[0], cursor.getString(cursor.getColumnIndex("ItemNumber")));
						if (cursor.getString(cursor.getColumnIndex(columnItem)) != null
								&& cursor.getString(cursor.getColumnIndex(columnItem)).length() != 0) {
							data.put(pickColumns[1], cursor.getString(cursor.getColumnIndex(columnItem)));
						} else {
							data.put(pickColumns[1], cursor.getString(cursor.getColumnIndex(langColumnItem)));
						}
						data.put(pickColumns[2], cursor.getString(cursor.getColumnIndex("PickQty")));
						data.put(pickColumns[3],cursor.getString(cursor.getColumnIndex("Status")));
						data.put(pickColumns[4],cursor.getString(cursor.getColumnIndex("IsReordered")));
						data.put(pickColumns[5],cursor.getString(cursor.getColumnIndex("MerchLocationID")));
						// The column name is built from a setting; for example, if getPrintStyle
						// returns 1, this reads "CategoryCode1". The next line builds its column
						// the same way from getFlag54.
						data.put(pickColumns[6],cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
						data.put(pickColumns[7],cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
						data.put(pickColumns[8],cursor.getString(cursor.getColumnIndex("HierarchyID1")));
						data.put(pickColumns[9],cursor.getString(cursor.getColumnIndex("HierarchyID2")));
						data.put(pickColumns[10],cursor.getString(cursor.getColumnIndex("ItemDescriptionA")));
						data.put(pickColumns[11],cursor.getString(cursor.getColumnIndex("HierarchyCode")));

						items.add(data);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getPickListDataByItems", e, MerchandisePickList.class.getSimpleName());
		}
	}

	/**
	 * Reads the grouped rows for the customer at level 1 for Brand or level 2 for Line. The list
	 * is cleared first, so the adapter already shown over it sees only the new rows.
	 */
	public final void loadCategories() {
		try {
			categoryRows.clear();
			int level = 0;
			if (toggleLevel== GroupType.Brand)
				level = 1;
			else if (toggleLevel==GroupType.Line)
				level = 2;
			PickListRepository dbPickList = new PickListRepository(this);
			Cursor cursor = dbPickList.getPickListByCategory(level, CustomerData.getCustomerId());
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(pickColumns[0], cursor.getString(cursor.getColumnIndex("CategoryNumber")));
						data.put(pickColumns[1], cursor.getString(cursor.getColumnIndex("CategoryDescription")));
						data.put(pickColumns[2], cursor.getString(cursor.getColumnIndex("PickQty")));
						data.put(pickColumns[3],cursor.getString(cursor.getColumnIndex("Status")));
						data.put(pickColumns[4],cursor.getString(cursor.getColumnIndex("IsReordered")));
						data.put(pickColumns[5],cursor.getString(cursor.getColumnIndex("MerchLocationID")));

						categoryRows.add(data);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getPicklistDataByCategory", e, MerchandisePickList.class.getSimpleName());
		}
	}

	public final void openReplenish() {
		// The pick list is closed after starting replenishment, so going back does not return to
		// it.
		startActivity(new Intent(this, MerchandiseReplenish.class));
		finish();
	}

	public final void hideHeaders() {
		try {
			LinearLayout linTitle = ((LinearLayout) findViewById(R.id.linInfo));
			linTitle.setVisibility(View.GONE);
		} catch (Exception e) {
			FileLogger.logException("hideHeaders", e, MerchandisePickList.class.getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the one openFilter passes to startActivityForResult.
		if(requestCode==2 && resultCode==Activity.RESULT_OK)
		{
			ArrayList<FilterHierarchy.FilterResponse> response=data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
			for(FilterHierarchy.FilterResponse filterResponse:response)
			{
				// Keys 0, 1 and 2 match the order in which openFilter adds category1List,
				// category2List and statusList to FilterHierarchy.hierarchyLevels.
				switch (filterResponse.getKey())
				{
					case 0:
						selectedCategory1=filterResponse.getValue();
						for(DbCategoryBase categoryBase:category1List)
						{
							// The label changes only when the returned number is found in the
							// option list; otherwise it keeps its old text.
							if(categoryBase.getCategoryNumber().equals(selectedCategory1)){
								category1View.setText(categoryBase.getCategoryDescription());
								break;
							}
						}
						// In round mode 1 the second level depends on the first, so its options
						// are reloaded for the new category 1.
						if(LocationConfig.getRoundMode()==1){ loadHierarchySpinner();}
						break;
					case 1:
						selectedCategory2=filterResponse.getValue();
						for(DbCategoryBase categoryBase:category2List)
						{
							if(categoryBase.getCategoryNumber().equals(selectedCategory2)){
								category2View.setText(categoryBase.getCategoryDescription());
								break;
							}
						}
						break;
					case 2:
						selectedStatus=filterResponse.getValue();
						for(DbCategoryBase categoryBase:statusList)
						{
							if(categoryBase.getCategoryNumber().equals(selectedStatus)){
								statusView.setText(categoryBase.getCategoryDescription());
								break;
							}
						}
						break;
				}
			}
			// The new picks are applied to whichever list is on screen.
			if (hierarchyLevel== ItemLevel.Brand || hierarchyLevel==ItemLevel.Line)
				filterCategories();
			else if(hierarchyLevel==ItemLevel.Item)
				filterItems();
		}
	}

	@Override
	public void onDestroy() {
		// Runs before the base teardown, while the activity is still whole.
		AppUtils.clearDestroyedActivity(this,"MerchandisePickList - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back key restores the title bar and clears the search text
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

				findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
				((EditTextBackEvent) findViewById(R.id.etSearchText)).setText("");
				searchText = "";
				return true;
			}

		} catch (Exception exp) {
			FileLogger.logException("onKeyDown", exp, MerchandisePickList.class.getSimpleName());
		}

		return false;
	}

	/**
	 * Starts FilterHierarchy with the option lists and the current pick for each level. A level
	 * with no pick sends its first entry, the "All" entry. The requestCode argument is passed
	 * along as the tapped level and is separate from the result code 2.
	 */
	public final void openFilter(int requestCode){
		try {
			ArrayList<String> selectedKeys=new ArrayList<>();

			// Filter level 1

			String category1Key="";
			if(selectedCategory1.equals("0")||selectedCategory1.equals(getString(R.string.Msg_All))){
				category1Key=category1List.get(0).getCategoryNumber();
			}
			else
				category1Key=selectedCategory1;
			selectedKeys.add(category1Key);

			// Filter level 2

			String category2Key="";
			if(selectedCategory2.equals("0")||selectedCategory2.equals(getString(R.string.Msg_All))){

				// category2List is null after a switch of view, or before any category 1 is picked
				// in round mode 1. This resets category 1 to its first entry and, in round mode 1,
				// rebuilds the second level.
				if(category2List==null)
				{
					selectedCategory1 = category1List.get(0).getCategoryNumber();
					if(LocationConfig.getRoundMode()==1){
						loadHierarchySpinner();
					}
				}
				category2Key=category2List.get(0).getCategoryNumber();
			}
			else
				category2Key=selectedCategory2;
			selectedKeys.add(category2Key);

			// Filter level 3

			String statusKey="";
			if(selectedStatus.equals("0")||selectedStatus.equals(getString(R.string.Msg_All))){
				statusKey=statusList.get(0).getCategoryNumber();
			}
			else
				statusKey=selectedStatus;
			selectedKeys.add(statusKey);

			Intent intent=new Intent(this, FilterHierarchy.class);
			// The option lists go through a static field instead of the intent, so they must be
			// set here just before the launch.
			FilterHierarchy.hierarchyLevels=new ArrayList<>();
			FilterHierarchy.hierarchyLevels.add(category1List);
			FilterHierarchy.hierarchyLevels.add(category2List);
			FilterHierarchy.hierarchyLevels.add(statusList);
			intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
			// The round mode tells the filter screen whether the levels are flat categories (0) or
			// a hierarchy (1).
			intent.putExtra(FilterHierarchy.filterTypeKey,LocationConfig.getRoundMode());
			intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey,selectedKeys);
			intent.putExtra(FilterHierarchy.selectedFilterKey,requestCode);
			startActivityForResult(intent,2);
		} catch (Exception e) {
			FileLogger.logException("btnCollapseExpandInfo",e,MerchandisePickList.class.getSimpleName());
		}
	}

	/**
	 * Builds one list of filter options. Type 0 reads product categories for the given sequence,
	 * and type 1 reads the top of the product hierarchy. The list always starts with an "All"
	 * entry. Cursor rows are added only while the item view is active; in the brand or line view
	 * the list holds just "All", and the cursor is closed unread.
	 */
	public final void loadCategoryFilter(int sequence, int type) {
		try {
			ArrayList<DbCategoryBase> layer = new ArrayList<>();
			Cursor cursor = null;
			if (type == 0) {
				cursor = DbCommon.getProductCategoryDetails(this, sequence);

			} else if (type == 1) {
				cursor = DbCommon.getProductHierarchy(this, sequence, null);
			}
			if (type == 0 || type==1) {
				DbCategoryBase all = new DbCategoryBase();
				all.setCategoryNumber(getString(R.string.Msg_All));
				all.setCategoryDescription(getString(R.string.Msg_All));
				layer.add(all);
			}

			if (hierarchyLevel == ItemLevel.Item) {
				String column = "Hierarchy_NameA";
				String langColumn = "Hierarchy_Name";

				// English, or no language set, reads Hierarchy_Name first. Any other language
				// reads Hierarchy_NameA first, and the other column is used when the first is
				// empty.
				if (AppConfig.language == null || AppConfig.language.length() == 0
						|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
					column = "Hierarchy_Name";
					langColumn = "Hierarchy_NameA";
				}

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							DbCategoryBase categoryDetails = new DbCategoryBase();
							if (type == 0) {
								categoryDetails.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
								categoryDetails.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
							} else if (type == 1) {
								// A hierarchy option uses Parent_Hierarchy as its number, and the
								// filters later compare that number with each item's HierarchyCode
								// prefix.
								categoryDetails.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
								categoryDetails.setCategoryDescription(cursor.getString(cursor.getColumnIndex(column)));
								if (categoryDetails.getCategoryDescription() == null
										|| categoryDetails.getCategoryDescription().length() == 0) {
									categoryDetails.setCategoryDescription(cursor.getString(cursor.getColumnIndex(langColumn)));
								}
							}
							layer.add(categoryDetails);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
			if (type == 0) {
				// The sequence that equals getPrintStyle fills the first level; any other sequence
				// fills the second. For example, with print style 2, sequence 1 goes to
				// category2List.
				if (sequence == LocationConfig.getPrintStyle()) {
					category1List = layer;
				} else {
					category2List = layer;

				}
			} else if (type == 1) {
				if (sequence == LocationConfig.getPrintStyle()) {
					category1List = layer;
					// In hierarchy mode only the first level is built here, and the second label
					// is set to the first label's text.
					category2View.setText(category1View.getText().toString());
				}
			}

		} catch (Exception e) {
			FileLogger.logException("loadCategoryAdvanceFilter", e, MerchandisePickList.class.getSimpleName());
		}
	}

	public final void bindViews() {
		listView = (ListView) findViewById(R.id.lv_picklist);
		// The row lists are created here, once. The load methods only clear and refill them, so
		// the adapters keep pointing at the same lists.
		items = new ArrayList<HashMap<String,String>>();
		categoryRows = new ArrayList<HashMap<String, String>>();
		category1View=(TextView)findViewById(R.id.tvSpnCategory1);
		category2View=(TextView)findViewById(R.id.tvSpnCategory2);
		statusView=(TextView)findViewById(R.id.tvSpnStatus);
	}

	public final void loadAdvanceFilter() {
		try {
			// Round mode 0 loads two flat category levels. Any other mode loads only the first
			// hierarchy level and leaves category2List for loadHierarchySpinner to build.
			if(LocationConfig.getRoundMode()==0)
			{
				loadCategoryFilter(1, 0);
				loadCategoryFilter(2, 0);
			}
			else
			{
				loadCategoryFilter(LocationConfig.getPrintStyle(), 1);
			}
		} catch (Exception e) {FileLogger.logException("loadAdvanceFilter", e, MerchandisePickList.class.getSimpleName()); }
	}

	/**
	 * Rebuilds category2List as "All" plus the children, at level getFlag54, of the picked
	 * category 1. When category 1 is "0", the list holds only "All".
	 */
	public final void loadHierarchySpinner() {
		try {
			ArrayList<DbCategoryBase> layer = new ArrayList<>();
			DbCategoryBase all = new DbCategoryBase();
			all.setCategoryNumber(getString(R.string.Msg_All));
			all.setCategoryDescription(getString(R.string.Msg_All));
			layer.add(all);

			String column = "Hierarchy_NameA";
			String langColumn = "Hierarchy_Name";

			if(AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				column = "Hierarchy_Name";
				langColumn = "Hierarchy_NameA";
			}

			Cursor cursor;
			if(!selectedCategory1.equals("0")){

				cursor = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(),selectedCategory1);
				if(cursor!=null){
					if(cursor.moveToFirst())
					{
						do {
							DbCategoryBase categoryDetails = new DbCategoryBase();
							categoryDetails.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
							categoryDetails.setCategoryDescription(cursor.getString(cursor.getColumnIndex(column)));
							if (categoryDetails.getCategoryDescription() == null
									|| categoryDetails.getCategoryDescription().length() == 0) {
								categoryDetails.setCategoryDescription(cursor.getString(cursor.getColumnIndex(langColumn)));
							}
							layer.add(categoryDetails);
						}while (cursor.moveToNext());
					}
					cursor.close();

				}
			}

			category2List = layer;

		} catch (Exception e) {
			FileLogger.logException("loadAdvanceSpinnerForHierarchy", e, MerchandisePickList.class.getSimpleName());
		}
	}

	/**
	 * The third filter lists the customer's merch locations after an "All" entry. Each entry's
	 * number is a MerchLocationID, which the filters compare with pickColumns[5].
	 */
	public final void loadStatusSpinner() {
		statusList = new ArrayList<>();
		DbCategoryBase all = new DbCategoryBase();
		all.setCategoryNumber(getString(R.string.Msg_All));
		all.setCategoryDescription(getString(R.string.Msg_All));
		statusList.add(all);

		LocationRepository dbLocation = new LocationRepository(this);
		Cursor rs = dbLocation.getLocationsByCustID(CustomerData.getCustomerId());

		if (rs != null)
		{
			if (rs.moveToFirst())
			{
				do {
					DbCategoryBase categorySelect = new DbCategoryBase();
					categorySelect.setCategoryNumber(rs.getString(rs.getColumnIndex("MerchLocationID")));
					categorySelect.setCategoryDescription(rs.getString(rs.getColumnIndex("MerchLocationName")));
					statusList.add(categorySelect);
				} while (rs.moveToNext());
			}
			rs.close();
		}
	}

	public void ontvSpnCategoryClick(View view) {
		// Each filter label sends its level number (1 to 3) to the filter screen; a click from any
		// other view is ignored.
		int requestCode=-1;
		switch (view.getId())
		{
			case R.id.tvSpnCategory1:
				requestCode=1;
				break;
			case R.id.tvSpnCategory2:
				requestCode=2;
				break;
			case R.id.tvSpnStatus:
				requestCode=3;
		}
		if(requestCode!=-1)
			openFilter(requestCode);
	}

	/**
	 * Switches to the grouped view and clears all filter picks. The labels are set from
	 * category1List before it is set to null, because that line would throw if the order were
	 * reversed. The full grouped list is then shown even if a search text remains, and the options
	 * are rebuilt for the new level.
	 */
	public void onBrandsClicked() {
		try {
			setBrandHeader();
			selectedCategory1="0";
			selectedCategory2="0";
			selectedStatus="0";
			category1View.setText(category1List.get(0).getCategoryDescription());
			category2View.setText(category1List.get(0).getCategoryDescription());
			statusView.setText(category1List.get(0).getCategoryDescription());
			category1List=null;
			category2List=null;
			showCategoryList();
			loadAdvanceFilter();
		} catch (Exception e) {
			FileLogger.logException("onBtnBrands", e, MerchandisePickList.class.getSimpleName());
		}
	}


	/**
	 * Same reset as onBrandsClicked, but for the item view. Setting hierarchyLevel to Item first
	 * means loadAdvanceFilter now fills the option lists from the database.
	 */
	public void onItemsClicked() {

		try {
			TextView txtH = ((TextView) findViewById(R.id.txtItems));
			setItemHeader();
			selectedCategory1="0";
			selectedCategory2="0";
			selectedStatus="0";
			category1View.setText(category1List.get(0).getCategoryDescription());
			category2View.setText(category1List.get(0).getCategoryDescription());
			statusView.setText(category1List.get(0).getCategoryDescription());
			category1List=null;
			category2List=null;
			showItemList();

			txtH.setText(getText(R.string.LblText_Items));
			loadAdvanceFilter();
		} catch (Exception e) {
			FileLogger.logException("onBtnItems", e, MerchandisePickList.class.getSimpleName());
		}
	}

	public final void setBrandHeader() {
		try {
			// Only a move back from Item changes the level; at Brand or Line it is already right.
			if (hierarchyLevel == ItemLevel.Item) {
				if (toggleLevel == GroupType.Brand) {
					hierarchyLevel = ItemLevel.Brand;
				} else if (toggleLevel == GroupType.Line) {
					hierarchyLevel = ItemLevel.Line;
				}
			}
			TextView txtH = ((TextView) findViewById(R.id.txtItems));
			if (hierarchyLevel == ItemLevel.Brand)
				txtH.setText("Brand");
			else if (hierarchyLevel == ItemLevel.Line)
				txtH.setText("Line");
			((Toolbar)findViewById(R.id.toolbar_footer)).getMenu().findItem(126).setVisible(true);
			((Toolbar)findViewById(R.id.toolbar_footer)).getMenu().findItem(125).setVisible(false);
		} catch (Exception e) {
			FileLogger.logException("setHeaderTextForBrand", e, MerchandisePickList.class.getSimpleName());
		}
	}

	public final void setItemHeader() {
		try {
			if (hierarchyLevel == ItemLevel.Brand || hierarchyLevel == ItemLevel.Line) {
				hierarchyLevel = ItemLevel.Item;
			}
			((TextView) findViewById(R.id.txtItems)).setText("Item");
			((Toolbar)findViewById(R.id.toolbar_footer)).getMenu().findItem(126).setVisible(false);
			((Toolbar)findViewById(R.id.toolbar_footer)).getMenu().findItem(125).setVisible(true);
		} catch (Exception e) {
			FileLogger.logException("setHeaderTextForItem", e, MerchandisePickList.class.getSimpleName());
		}
	}

	public final void showCategoryList() {
		listView.setAdapter(new PickListAdapter(categoryRows));
	}

	public final void showItemList() {
		listView.setAdapter(new PickListAdapter(items));
	}

	public final void setToggleLevel() {
		try {
			// A route setting of 0 groups by brand; any other value groups by line.
			toggleLevel = RouteSettings.getPickListGroupLevel()==0?GroupType.Brand:GroupType.Line;
			if (toggleLevel == GroupType.Brand) {
				hierarchyLevel = ItemLevel.Brand;
			} else if (toggleLevel == GroupType.Line) {
				hierarchyLevel = ItemLevel.Line;
			}
		} catch (Exception e) {
			FileLogger.logException("setToggleLevel", e, MerchandisePickList.class.getSimpleName());
		}
	}

	/**
	 * Holds the given list itself, not a copy. Status and reorder taps write to the tapped row's
	 * map, which is shared with the activity's items or categoryRows.
	 */
	public class PickListAdapter extends BaseAdapter {
		/**
		 * Each position indexes straight into this list, so a click writes into the same map the
		 * filters and proceedNext read.
		 */
		public ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		public LayoutInflater inflater;

		public PickListAdapter(ArrayList<HashMap<String, String>> data) {
			rows = data;
			inflater = LayoutInflater.from(MerchandisePickList.this);
		}

		@Override
		public int getCount() {
			try
			{
				// A null list reads as no rows instead of throwing.
				return rows.size();
			}
			catch (Exception ex) {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			try {
				if (convertView == null) {
					holder = new ViewHolder();
					// Views are inflated only for a new row. A recycled row reuses the views
					// cached in its tag.
					convertView = inflater.inflate(R.layout.merchandise_picklist_child, null, true);
					holder.itemText = (TextView) convertView.findViewById(R.id.tvItems);
					holder.qtyText = (TextView) convertView.findViewById(R.id.tvQty);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.ivStatus);
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.ChkIcon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder != null) {
					holder.itemText.setText(rows.get(position).get(pickColumns[1]));
					holder.qtyText.setText(rows.get(position).get(pickColumns[2]));

					// A done flag of "0" shows the not-done icon; any other value shows the done
					// icon.
					if (rows.get(position).get(pickColumns[3]).equals("0")) {
						holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
					} else {
						holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
					}

					if(rows.get(position).get(pickColumns[4]).equals("0"))
					{
						// The old listener is removed before setChecked, because a recycled view
						// still holds the listener for its previous position, which would
						// otherwise write this row's flag into that row.
						holder.checkBox.setOnCheckedChangeListener(null);
						holder.checkBox.setChecked(false);
					}
					else
					{
						holder.checkBox.setOnCheckedChangeListener(null);
						holder.checkBox.setChecked(true);
					}

					final ViewHolder viewHolder = holder;
					viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								HashMap<String,String> data;
								// The done state is read back from the icon itself: if it shows
								// gi_done, the tap flips the row to "0", and otherwise to "1". The
								// icon and the map flag therefore change together.
								if (viewHolder.statusIcon.getDrawable().getConstantState().equals(getResources().
										getDrawable(R.drawable.gi_done).getConstantState())) {
									viewHolder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
									data = new HashMap<String, String>();

									if (getLevel(MerchandisePickList.this) == ItemLevel.Item) {
										data = rows.get(position);
										data.put(pickColumns[3], "0");
										rows.set(position, data);
									} else {
										data = rows.get(position);
										data.put(pickColumns[3], "0");
										rows.set(position, data);
									}
								} else {
									viewHolder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
									data = new HashMap<String, String>();

									if (getLevel(MerchandisePickList.this) == ItemLevel.Item) {
										data = rows.get(position);
										data.put(pickColumns[3], "1");
										rows.set(position, data);
									} else {
										data = rows.get(position);
										data.put(pickColumns[3], "1");
										rows.set(position, data);
									}
								}
							} catch (Resources.NotFoundException e) {
								FileLogger.logException("getView,setOnClickListener", e, getClass().getSimpleName());
							}
						}
					});

					// Stores the check state as the reorder flag, "1" or "0", in the row's map.
					// Since the listener is set after setChecked above, it runs only on user taps.
					viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							HashMap<String,String> data;
							if(viewHolder.checkBox.isChecked())
							{
								data = new HashMap<String, String>();
								if (getLevel(MerchandisePickList.this) == ItemLevel.Item) {
									data = rows.get(position);
									data.put(pickColumns[4], "1");
									rows.set(position, data);
								} else {
									data = rows.get(position);
									data.put(pickColumns[4], "1");
									rows.set(position, data);
								}
							}
							else
							{
								data = new HashMap<String, String>();
								if (getLevel(MerchandisePickList.this) == ItemLevel.Item) {
									data = rows.get(position);
									data.put(pickColumns[4], "0");
									rows.set(position, data);
								} else {
									data = rows.get(position);
									data.put(pickColumns[4], "0");
									rows.set(position, data);
								}
							}
						}
					});
				}
			} catch (Exception e) {
				FileLogger.logException("getView", e, PickListAdapter.class.getSimpleName());
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's four views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView itemText;
		public TextView qtyText;
		public ImageView statusIcon;
		public CheckBox checkBox;
	}


	/**
	 * The static accessors let the adapter's listeners read the level at click time, not at bind
	 * time.
	 */
	public static ItemLevel getLevel(MerchandisePickList merchandisePickList)
	{
		return merchandisePickList.hierarchyLevel;
	}


	/**
	 * Returns the live item list, not a copy, so changes made through it show up in the adapter.
	 */
	public static ArrayList getItems(MerchandisePickList merchandisePickList)
	{
		return merchandisePickList.items;
	}

	/**
	 * Returns the live grouped list; like getItems, changes made through it are seen by this
	 * screen.
	 */
	public static ArrayList getCategoryRows(MerchandisePickList merchandisePickList)
	{
		return merchandisePickList.categoryRows;
	}
}
