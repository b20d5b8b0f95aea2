/*
 * Shows a product price list that can be narrowed by typed search terms and by two category
 * levels. On creation, product rows are read from the database on a worker thread, and building
 * the category lists and binding the list view are posted back to the UI thread. The filter menu
 * item and the two category labels open FilterHierarchy; the chosen level values come back in
 * onActivityResult, and applyFilters rebuilds the adapter from the cached productRows without
 * querying again. LocationConfig.getRoundMode() picks how items are matched: mode 0 compares
 * category codes exactly, and any other mode matches hierarchy-code prefixes. Filter values,
 * category lists and the displayed rows live in shared fields that these methods read and
 * overwrite.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductInfo extends XnappBaseActivity {

    //region Global Variables
    public TextView categorySpinner1, categorySpinner2;
    /**
     * Rebuilt by each category loader. loadSubCategorySpinner clears and refills whichever adapter
     * was created last, so a loader must have run before it.
     */
    public ArrayAdapter<String> categoryAdapter;
    public ListView listView;
    /**
     * Every product read by loadListView. It is the unfiltered source that applyFilters narrows,
     * and it is cleared at the start of each load so a reload doesn't duplicate rows.
     */
    public ArrayList<HashMap<String, String>> productRows = new ArrayList<>();
    /**
     * Row being built inside loadListView's cursor loop. Each iteration replaces it with a new map
     * before it is added to productRows.
     */
    public HashMap<String, String> currentRow;
    /**
     * Map keys bound by ProductInfoAdapter: entries 0 to 3 fill the four text views in order, and
     * entry 4 (HierarchyCode) is compared with the previous row to choose the separator color.
     */
    public String[] rowKeys = { "ItemCode", "ItemDescription", "UnitsOfMeasure", "DefaultDebitPrice", "HierarchyCode" };
    /**
     * "0" means no filter on that level. applyFilters also treats a value equal to the Msg_All
     * string as no filter.
     */
    public String level1Filter = "0", level2Filter = "0";
    /**
     * Empty means no text search. onSearchQueryChanged sets it, and closeScreen resets it when it
     * collapses the search view.
     */
    public CharSequence searchText = "";
    /**
     * Created during activity construction on the UI thread, so runnables posted to it run on that
     * thread and may touch views.
     */
    public Handler handler = new Handler();
    public int itemCount = 0;
    /**
     * Looked up only inside the runnable posted from loadViewInThread, so it stays null until the
     * first load finishes; every write checks for null.
     */
    public TextView itemCountView;
    /**
     * Non-cancelable loading dialog. It is dismissed at the end of the runnable posted from
     * loadViewInThread.
     */
    public ProgressDialog progressDialog;
    /**
     * In each list built here, index 0 is a blank "ALL" entry whose description is Msg_All.
     * openHierarchyFilter relies on that entry as the default selection.
     */
    public ArrayList<DbCategoryBase> level1Categories, level2Categories, allCategories;
    /**
     * Set on the worker thread from getProductList and closed by loadListView once it has been
     * read.
     */
    public Cursor cursor;
    public PromotionQueries2 database;
    /**
     * Written by the ProductInfoAdapter constructor, so the adapter constructed most recently
     * decides which rows getCount and getView read.
     */
    public ArrayList<HashMap<String, String>> displayedItems;

    //endregion Global Variables

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Ends early when AppUtils reports this activity as already loaded, before any layout or
        // database work is done.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.productinfo);

        setupToolbars(true, true, true, true, true, new int[]{ 103 }, new int[]{ 102 }, getString(R.string.TitleText_ProductInfo));

        try {

            // The query helper and the three views must exist before loadViewInThread, because the
            // worker thread uses the helper and the runnable it posts uses the views.
            database = new PromotionQueries2(this);

            listView = findViewById(R.id.listView_ProductInfo);
            categorySpinner1 = findViewById(R.id.tvSpnCategory1);
            categorySpinner2 = findViewById(R.id.tvSpnCategory2);

            loadViewInThread();

        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ProductInfo.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled; repeats from a held key fall through and
        // return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            closeScreen();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        String log = "ProductInfo - onDestroy";
        // Clears this activity's registration with AppUtils before the framework teardown runs.
        AppUtils.clearDestroyedActivity(this, log);
        super.onDestroy();
    }

    @Override
    public void prepareSubMenu(Menu subMenu) {
        subMenu.clear();
        // Group 1, item id 1; handleCustomMenuItem uses the same id to route the tap to
        // onFilterSelected.
        subMenu.add(1, 1, Menu.NONE, R.string.TitleText_Filter);
        subMenu.findItem(1).setIcon(R.drawable.action_filter);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                FileLogger.writeTaggedLog("Product Info - onOptionsItemSelected Case 0", ProductInfo.class.getSimpleName(), Log.DEBUG, "NAV");
                onFilterSelected();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // The new text is applied to the cached rows at once, and the query is then stored in the
        // search history.
        searchText = query;
        applyFilters();
        AppUtils.saveHistory(this, query);
    }

    @Override
    public void onSwipeRight() {
        closeScreen();
    }

    public void onFilterSelected() {
        // -1 tells FilterHierarchy that neither label was tapped; the label handlers pass 1 or 2
        // instead.
        openHierarchyFilter(-1);
    }

    //region Click Events

    public void ontvSpnCategoryClick(View view) {
        // Maps the first category label to filter code 1 and the second to code 2, both passed to
        // openHierarchyFilter.
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                openHierarchyFilter(1);
                break;
            case R.id.tvSpnCategory2:
                openHierarchyFilter(2);
                break;
        }
    }

    //endregion Click Events

    //region Normal Methods//
    public final boolean matchesSearch(HashMap<String, String> item) {
        // Returns true only when every space-separated term occurs, ignoring case, in the item
        // code, ItemDescription or ItemDescriptionA. An empty search gives one empty term, which
        // matches every item. Any exception is logged and returns false.
        boolean isMatch = false;
        try {
            // Splits on single spaces, so "abc 12" gives the terms "abc" and "12", and both must
            // be found (AND). Two spaces in a row produce an empty term, which matches anything.
            String[] searchTerms = String.valueOf(searchText).contains(" ") ? String.valueOf(searchText).split(" ") : new String[]{String.valueOf(searchText)};

            for (String term : searchTerms) {
                // The three map values are read without null checks; loadListView always stores
                // both description keys, but the item code comes straight from the cursor.
                if (!item.get("ItemDescription").toUpperCase().contains(term.toUpperCase()) && !item.get("ItemCode").toUpperCase().contains(term.toUpperCase()) && !item.get("ItemDescriptionA").toUpperCase().contains(term.toUpperCase())) {
                    return false;
                }
                isMatch = true;
            }
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, ProductInfo.class.getSimpleName());
        }
        return isMatch;
    }

    /**
     * Collects the current level selections as preset IDs, hands the category lists to
     * FilterHierarchy through its static fields, and starts it for a result. requestCode is not
     * the activity request code; it is sent as the selectedFilterKey extra. The activity itself
     * always starts with request code 5.
     */
    public void openHierarchyFilter(int requestCode) {
        try {
            ArrayList<String> selectedIDs = new ArrayList<>();
            String level1ID, level2ID;
            // A real level-1 selection is preset. Otherwise the first level1Categories entry is
            // used, which every loader fills with the blank "ALL" entry.
            if (!level1Filter.equals("0") && !level1Filter.equals(getString(R.string.Msg_All))) {
                level1ID = level1Filter;
                selectedIDs.add(level1ID);
            } else if (level1Categories != null) {
                level1ID = level1Categories.get(0).getCategoryNumber();
                selectedIDs.add(level1ID);
            }
            if (!level2Filter.equals("0") && !level2Filter.equals(getString(R.string.Msg_All))) {
                level2ID = level2Filter;
            } else {
                // level2Categories is still null when the level-2 list hasn't been built yet. The
                // level-1 filter is reset to the first level-1 entry, and in round mode 1 the
                // level-2 list is built from allCategories.
                if (level2Categories == null) {
                    level1Filter = level1Categories.get(0).getCategoryNumber();
                    if (LocationConfig.getRoundMode() == 1) {
                        loadSubCategorySpinner();
                    }
                }
                level2ID = level2Categories.get(0).getCategoryNumber();
            }
            selectedIDs.add(level2ID);
            Intent intent = new Intent(this, FilterHierarchy.class);
            // The lists go through static fields, not intent extras, so they must be assigned
            // before startActivityForResult. The order of hierarchyLevels is level 1, then level
            // 2.
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.productCategories = allCategories;
            FilterHierarchy.hierarchyLevels.add(level1Categories);
            FilterHierarchy.hierarchyLevels.add(level2Categories);
            // Tells FilterHierarchy how many levels to show; here that is always 2, the two lists
            // added just above.
            intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
            intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
            intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedIDs);
            intent.putExtra(FilterHierarchy.selectedFilterKey, requestCode);
            startActivityForResult(intent, 5);
        } catch (Exception ex) {
            FileLogger.logException("btnCollapseExpandInfo", ex, ProductInfo.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Request code 5 matches the code used in openHierarchyFilter. Cancelled results are
        // ignored and leave the current filters unchanged.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            ArrayList<FilterHierarchy.FilterResponse> responseData = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            for (FilterHierarchy.FilterResponse response : responseData) {
                // Key 0 carries the level-1 value and key 1 the level-2 value; any other key is
                // ignored.
                switch (response.getKey()) {
                    case 0: {
                        level1Filter = response.getValue();
                        for (DbCategoryBase category1 : level1Categories) {
                            if (category1.getCategoryNumber().equals(level1Filter)) {
                                // The label takes the description of the matching level-1 entry.
                                // If no entry matches, the label keeps its old text.
                                categorySpinner1.setText(category1.getCategoryDescription());
                                break;
                            }
                        }
                        // In hierarchy mode the level-2 list depends on the level-1 prefix, so it
                        // is rebuilt after each level-1 change.
                        if (LocationConfig.getRoundMode() == 1) {
                            loadSubCategorySpinner();
                        }
                    }
                    break;
                    case 1: {
                        level2Filter = response.getValue();
                        // The level-2 list is rebuilt using the current level-1 filter before the
                        // label lookup, so the lookup searches the rebuilt list.
                        if (LocationConfig.getRoundMode() == 1) {
                            loadSubCategorySpinner();
                        }
                        for (DbCategoryBase category2 : level2Categories) {
                            if (category2.getCategoryNumber().equals(level2Filter)) {
                                categorySpinner2.setText(category2.getCategoryDescription());
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            // Runs once after all responses are applied, so both levels change together before the
            // list is filtered again.
            applyFilters();
        }
    }

    /**
     * Rebuilds the list adapter from productRows using searchText and the two level filters, then
     * updates the count and the "All" labels. The selected values are turned into comparable IDs
     * per item, and one of five branches is chosen by which of the three criteria are set. All
     * criteria that are set must hold. With none set, the full productRows list is bound.
     */
    public final void applyFilters() {
        if (productRows != null) {
            ArrayList<HashMap<String, String>> filteredItems = new ArrayList<>();
            // A level whose value equals the Msg_All string is treated like "0", meaning no filter
            // on that level.
            String filterValue1 = level1Filter.equals(getString(R.string.Msg_All)) ? "0" : level1Filter;
            String filterValue2;
            String itemLevel1ID;
            String itemLevel2ID;
            String itemHierarchyID;
            try {
                filterValue2 = level2Filter.equals(getString(R.string.Msg_All)) ? "0" : level2Filter;
                for (int index = 0; index < productRows.size(); index++) {
                    HashMap<String, String> item = productRows.get(index);
                    itemLevel1ID = "0";
                    itemLevel2ID = "0";
                    itemHierarchyID = "0";
                    // In mode 0 only the two category codes are filled and itemHierarchyID stays
                    // "0". In other modes only itemHierarchyID is filled and both level IDs stay
                    // "0". Each branch rejects IDs of "0", so in each mode only one kind of
                    // comparison can match.
                    if (LocationConfig.getRoundMode() == 0) {
                        if (item != null && item.get("CategoryCode1") != null) {
                            // Codes were stored through AppUtils.sqlQuoteOrNull in loadListView;
                            // any apostrophes are removed here before the comparison.
                            itemLevel1ID = item.get("CategoryCode1").replace("'", "");
                        }
                        if (item != null && item.get("CategoryCode2") != null) {
                            itemLevel2ID = item.get("CategoryCode2").replace("'", "");
                        }
                    } else {
                        if (item != null && item.get("HierarchyCode") != null) {
                            itemHierarchyID = item.get("HierarchyCode").replace("'", "");
                        }
                    }
                    // With no search and no filters nothing is added here, and the full list is
                    // bound below instead.
                    if (!searchText.equals("") || !filterValue1.equals("0") || !filterValue2.equals("0")) {
                        if (!searchText.equals("") && !filterValue1.equals("0") && !filterValue2.equals("0")) {
                            // Search plus both levels. In mode 0 both codes must be equal to the
                            // filters. Otherwise the hierarchy code must start with both values;
                            // for example, filters "01" and "0103" match "010305".
                            if (matchesSearch(item) && (itemLevel1ID.equals(filterValue1) && !itemLevel1ID.equals("0") && itemLevel2ID.equals(filterValue2) && !itemLevel2ID.equals("0") || itemHierarchyID.startsWith(filterValue1) && itemHierarchyID.startsWith(filterValue2) && !itemHierarchyID.equals("0"))) {
                                filteredItems.add(item);
                            }
                        } else if (!searchText.equals("") && !filterValue1.equals("0")) {
                            if (matchesSearch(item) && (itemLevel1ID.equals(filterValue1) && !itemLevel1ID.equals("0") || itemHierarchyID.startsWith(filterValue1) && !itemHierarchyID.equals("0"))) {
                                filteredItems.add(item);
                            }
                        } else if (!searchText.equals("") && !filterValue2.equals("0")) {
                            if (matchesSearch(item) && (itemLevel2ID.equals(filterValue2) && !itemLevel2ID.equals("0") || itemHierarchyID.startsWith(filterValue2) && !itemHierarchyID.equals("0"))) {
                                filteredItems.add(item);
                            }
                        } else if (!filterValue1.equals("0") && !filterValue2.equals("0")) {
                            if (itemLevel1ID.equals(filterValue1) && !itemLevel1ID.equals("0") && itemLevel2ID.equals(filterValue2) && !itemLevel2ID.equals("0") || itemHierarchyID.startsWith(filterValue1) && !itemHierarchyID.equals("0") && itemHierarchyID.startsWith(filterValue2)) {
                                filteredItems.add(item);
                            }
                        } else if (matchesSearch(item) && !searchText.equals("") || !filterValue1.equals("0") && itemLevel1ID.equals(filterValue1) || !filterValue2.equals("0") && itemLevel2ID.equals(filterValue2) || !filterValue1.equals("0") && itemHierarchyID.startsWith(filterValue1) || !filterValue2.equals("0") && itemHierarchyID.startsWith(filterValue2)) {
                            filteredItems.add(item);
                        }
                    }
                }
                // A new adapter is bound on every call; its constructor also repoints
                // displayedItems to the list it receives.
                if (searchText.equals("") && filterValue1.equals("0") && filterValue2.equals("0")) {
                    listView.setAdapter(new ProductInfoAdapter(this, R.layout.productinfo_listview_readonly, productRows));
                    itemCount = productRows.size();
                    if (itemCountView != null) {
                        itemCountView.setText(": " + itemCount);
                    }
                } else {
                    listView.setAdapter(new ProductInfoAdapter(this, R.layout.productinfo_listview_readonly, filteredItems));
                    itemCount = filteredItems.size();
                    if (itemCountView != null) {
                        itemCountView.setText(": " + itemCount);
                    }
                }
                // When a label shows the Msg_All text, it is replaced by the product level name
                // followed by Msg_All in parentheses. With a level name N the label becomes "N ("
                // + Msg_All + ")". An empty or null name leaves the label unchanged.
                if (categorySpinner1.getText().toString().contains(getString(R.string.Msg_All))) {
                    String levelName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getPrintStyle());
                    if (levelName != null && levelName.length() > 0) {
                        categorySpinner1.setText(levelName + " " + "(" + getString(R.string.Msg_All) + ")");
                    }
                }
                if (categorySpinner2.getText().toString().contains(getString(R.string.Msg_All))) {
                    String levelName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
                    if (levelName != null && levelName.length() > 0) {
                        categorySpinner2.setText(levelName + " " + "(" + getString(R.string.Msg_All) + ")");
                    }
                }
            } catch (final Exception ex) {
                FileLogger.logException("filterdData", ex, ProductInfo.class.getSimpleName());
            }
        }
    }

    /**
     * Round mode 0 loads flat category lists for the print-style level and the Flag54 level. Any
     * other mode loads the whole product hierarchy.
     */
    public final void loadAdvanceSpinners() {
        try {
            if (LocationConfig.getRoundMode() == 0) {
                loadCategorySpinner(LocationConfig.getPrintStyle(), 0);
                loadCategorySpinner(LocationConfig.getFlag54(), 0);
            } else {
                loadAllCategorySpinners();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner", ex, ProductInfo.class.getSimpleName());
        }
    }

    /**
     * Replaces allCategories with a new list: the blank "ALL" entry first, then one entry per
     * cursor row. The list is then assigned to level 1 when categoryLevel equals the print-style
     * level, and to level 2 otherwise. Caller 0 reads flat category details. Caller 1 queries the
     * hierarchy, and only for the print-style level; for any other level the list holds just the
     * blank entry. Other caller values leave the list empty.
     */
    public final void loadCategorySpinner(final int categoryLevel, final int caller) {
        try {
            allCategories = new ArrayList<>();
            Cursor categories = null;
            // Caller 0 rows supply CategoryNumber and CategoryDescription. Caller 1 rows supply
            // Parent_Hierarchy and the hierarchy name columns.
            if (caller == 0) {
                categories = DbCommon.getProductCategoryDetails(this, categoryLevel);
            } else if (caller == 1) {
                if (categoryLevel == LocationConfig.getPrintStyle()) {
                    categories = DbCommon.getProductHierarchy(this, categoryLevel, null);
                }
            }
            categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (caller == 0 || caller == 1) {
                DbCategoryBase blank = new DbCategoryBase();
                blank.setCategoryNumber("ALL");
                blank.setCategoryDescription(getString(R.string.Msg_All));
                categoryAdapter.add(getString(R.string.Msg_All));
                allCategories.add(blank);
            }
            String nameColumn = "Hierarchy_Name";
            String altNameColumn = "Hierarchy_NameA";
            // When a language other than English is set, the alternate name column is read first
            // and the main column becomes the fallback; otherwise Hierarchy_Name is read first.
            if ((AppConfig.language != null) && (AppConfig.language.length() != 0) && !(AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                String temp = nameColumn;
                nameColumn = altNameColumn;
                altNameColumn = temp;
            }
            if (null != categories) {
                if (categories.moveToFirst()) {
                    do {
                        DbCategoryBase category = new DbCategoryBase();
                        if (caller == 0) {
                            category.setCategoryNumber(categories.getString(categories.getColumnIndex("CategoryNumber")));
                            category.setCategoryDescription(categories.getString(categories.getColumnIndex("CategoryDescription")));
                        } else {
                            if (caller == 1) {
                                category.setCategoryNumber(categories.getString(categories.getColumnIndex("Parent_Hierarchy")));
                                category.setCategoryDescription(categories.getString(categories.getColumnIndex(nameColumn)));
                                // An empty or null name in the preferred column falls back to the
                                // other language's column.
                                if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                                    category.setCategoryDescription(categories.getString(categories.getColumnIndex(altNameColumn)));
                                }
                            }
                        }
                        categoryAdapter.add(category.getCategoryDescription());
                        allCategories.add(category);
                    } while (categories.moveToNext());
                }
                categories.close();
            }
            // Each call replaces allCategories, so in mode 0 it holds the second list loaded, the
            // Flag54 level, after loadAdvanceSpinners.
            if (caller == 0) {
                if (categoryLevel == LocationConfig.getPrintStyle()) {
                    level1Categories = allCategories;
                    categorySpinner1.setText(level1Categories.get(0).getCategoryDescription());
                } else {
                    level2Categories = allCategories;
                    categorySpinner2.setText(level2Categories.get(0).getCategoryDescription());
                }
            } else if (caller == 1) {
                if (categoryLevel == LocationConfig.getPrintStyle()) {
                    level1Categories = allCategories;
                    categorySpinner2.setText(level1Categories.get(0).getCategoryDescription());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, ProductInfo.class.getSimpleName());
        }
    }

    /**
     * Rebuilds level2Categories from allCategories: the blank entry first, then every entry whose
     * Hierarchy_Level (stored as child count) equals Flag54. When a level-1 value is selected,
     * only entries whose number starts with it are kept; for example, level 1 "01" keeps "0103"
     * but drops "0201". It needs categoryAdapter and allCategories from an earlier loader, or the
     * exception is only logged.
     */
    public final void loadSubCategorySpinner() {

        try {

            categoryAdapter.clear();
            level2Categories = new ArrayList<>();
            DbCategoryBase blank = new DbCategoryBase();
            blank.setCategoryNumber("ALL");

            // Unlike the other loaders, the blank level-2 entry is given the level name plus
            // Msg_All, so the label reads that way as soon as it is shown.
            String levelName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());

            if (levelName != null && levelName.length() > 0) {

                blank.setCategoryDescription(levelName + " " + "(" + getString(R.string.Msg_All) + ")");

            } else {

                blank.setCategoryDescription(getString(R.string.Msg_All));
            }

            categoryAdapter.add(getString(R.string.Msg_All));
            level2Categories.add(blank);
            String level1CategorySelected = level1Filter;
            // "0" or the Msg_All text means no level-1 selection, so every entry at the Flag54
            // level is kept.
            if (level1Filter.equals("0") || level1Filter.equals(getString(R.string.Msg_All))) {
                level1CategorySelected = null;
            }
            for (int i = 0; i < allCategories.size(); i++) {
                DbCategoryBase category = allCategories.get(i);
                if (level1CategorySelected == null) {
                    if (category.getChildCount() == LocationConfig.getFlag54()) {
                        categoryAdapter.add(category.getCategoryDescription());
                        level2Categories.add(category);
                    }
                } else {
                    if (category.getChildCount() == LocationConfig.getFlag54() && category.getCategoryNumber().startsWith(level1CategorySelected)) {
                        categoryAdapter.add(category.getCategoryDescription());
                        level2Categories.add(category);
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, ProductInfo.class.getSimpleName());
        }
    }

    /**
     * Reads every hierarchy row and keeps only rows whose number is a prefix of at least one
     * product's hierarchy code, so levels with no products are dropped. Kept rows at the
     * print-style level also go to level1Categories. Both lists start with the blank "ALL" entry,
     * and both labels show that entry's description.
     */
    public final void loadAllCategorySpinners() {
        try {
            ArrayList<String> productHierarchyCodes = DbCommon.getProductHierarchyCodes(this);
            allCategories = new ArrayList<>();
            level1Categories = new ArrayList<>();
            Cursor categories = DbCommon.getProductHierarchyAll(this);
            categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            DbCategoryBase blank = new DbCategoryBase();
            blank.setCategoryNumber("ALL");
            blank.setCategoryDescription(getString(R.string.Msg_All));
            categoryAdapter.add(getString(R.string.Msg_All));
            level1Categories.add(blank);
            allCategories.add(blank);
            String defaultNameColumn = "Hierarchy_Name";
            String defaultNameColumnA = "Hierarchy_NameA";
            if ((AppConfig.language != null) && (AppConfig.language.length() != 0) && !(AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                String tmp = defaultNameColumn;
                defaultNameColumn = defaultNameColumnA;
                defaultNameColumnA = tmp;
            }
            if (null != categories) {
                if (categories.moveToFirst()) {
                    do {
                        DbCategoryBase category = new DbCategoryBase();
                        String baseLevel1Number = categories.getString(categories.getColumnIndex("Parent_Hierarchy"));
                        category.setCategoryNumber(baseLevel1Number);
                        category.setCategoryDescription(categories.getString(categories.getColumnIndex(defaultNameColumn)));
                        // Hierarchy_Level is stored as the child count; loadSubCategorySpinner
                        // later compares it with Flag54 to pick level-2 entries.
                        int chilCount = categories.getInt(categories.getColumnIndex("Hierarchy_Level"));
                        category.setChildCount(chilCount);
                        if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                            category.setCategoryDescription(categories.getString(categories.getColumnIndex(defaultNameColumnA)));
                        }
                        // The first product code with this prefix is enough: the entry is added
                        // once and the loop stops, so a row shared by many products is not
                        // duplicated.
                        for (String productHierarchyCode : productHierarchyCodes) {
                            if (!productHierarchyCode.startsWith(baseLevel1Number)) {
                                continue;
                            }
                            if (chilCount == LocationConfig.getPrintStyle()) {
                                categoryAdapter.add(category.getCategoryDescription());
                                level1Categories.add(category);
                            }
                            allCategories.add(category);
                            break;
                        }
                    } while (categories.moveToNext());
                }
                categories.close();
            }
            categorySpinner1.setText(level1Categories.get(0).getCategoryDescription());
            categorySpinner2.setText(level1Categories.get(0).getCategoryDescription());
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAllAdvanceSpinner", ex, ProductInfo.class.getSimpleName());
        }
    }

    /**
     * Converts the product cursor into productRows maps and closes the cursor. It runs on the
     * worker thread and touches no views. A null cursor leaves productRows untouched.
     */
    public final void loadListView() {
        if (cursor != null) {
            String displayedDescription = "ItemDescription";
            String defaultDescription = "ItemDescriptionA";
            productRows.clear();
            try {
                // The description keys swap by language. In English, or with no language set, the
                // "ItemDescriptionA" key takes the ItemDescriptionA column and the
                // "ItemDescription" key takes the ItemDescription column. In other languages the
                // columns are reversed. The key "ItemDescription", shown in the second text view,
                // falls back to the other value when its column is empty or null.
                if (AppConfig.language == null || (AppConfig.language.length() == 0) || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    displayedDescription = "ItemDescriptionA";
                    defaultDescription = "ItemDescription";
                }
                if (cursor.moveToFirst()) {
                    do {
                        currentRow = new HashMap<>();
                        if (cursor.getString(cursor.getColumnIndex(displayedDescription)) != null) {
                            currentRow.put("ItemDescriptionA", cursor.getString(cursor.getColumnIndex(displayedDescription)));
                        } else {
                            currentRow.put("ItemDescriptionA", "");
                        }
                        if (cursor.getString(cursor.getColumnIndex(defaultDescription)) != null && cursor.getString(cursor.getColumnIndex(defaultDescription)).length() != 0) {
                            currentRow.put("ItemDescription", cursor.getString(cursor.getColumnIndex(defaultDescription)));
                        } else {
                            currentRow.put("ItemDescription", currentRow.get("ItemDescriptionA"));
                        }
                        currentRow.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        // The category code columns are picked by level number, "CategoryCode"
                        // plus the print-style or Flag54 value, so mode-0 filtering compares codes
                        // at the configured levels.
                        currentRow.put("CategoryCode1", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle()))));
                        currentRow.put("CategoryCode2", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54()))));
                        currentRow.put("HierarchyID1", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyID1"))));
                        currentRow.put("HierarchyID2", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyID2"))));
                        currentRow.put("HierarchyCode", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyCode"))));
                        currentRow.put("UnitsOfMeasure", cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        // The price is rounded to the app's decimal places and then stored with
                        // String.valueOf, so no trailing zeros are added; 12.5 is shown as "12.5".
                        double price = AppUtils.roundDecimal(cursor.getDouble(cursor.getColumnIndex("DefaultDebitPrice")), AppStartup.getDecimalPlaces());
                        currentRow.put("DefaultDebitPrice", String.valueOf(price));
                        productRows.add(currentRow);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
                FileLogger.logException("loadListView", ex, ProductInfo.class.getSimpleName());
            }
        }
    }

    /**
     * Shows a non-cancelable loading dialog, then queries and converts the products off the UI
     * thread. Binding the list, building the category lists and dismissing the dialog are posted
     * through handler so they run on the UI thread.
     */
    public final void loadViewInThread() {
        try {
            progressDialog = ProgressDialog.show(ProductInfo.this, "", getString(R.string.Msg_Loading), true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //region Background Block//
                    cursor = database.getProductList();
                    loadListView();
                    //region Runnable Update View//
                    try {
                        // The category loaders run inside the posted runnable, on the UI thread,
                        // because they set label text.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAdvanceSpinners();
                                listView.setAdapter(new ProductInfoAdapter(ProductInfo.this, R.layout.productinfo_listview_readonly, productRows));
                                itemCount = productRows.size();
                                // The count view is looked up here rather than in onCreate, so
                                // applyFilters skips the count until this runnable has run.
                                itemCountView = findViewById(R.id.ItemCount);
                                if (itemCountView != null) {
                                    itemCountView.setText(": " + itemCount);
                                }
                                if (categorySpinner1.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String levelName = DbCommon.getHierarchyLevelName(ProductInfo.this, "PRODUCT", LocationConfig.getPrintStyle());
                                    if (levelName != null && levelName.length() > 0) {
                                        categorySpinner1.setText(levelName + " " + "(" + getString(R.string.Msg_All) + ")");
                                    }
                                }
                                if (categorySpinner2.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String levelName = DbCommon.getHierarchyLevelName(ProductInfo.this, "PRODUCT", LocationConfig.getFlag54());
                                    if (levelName != null && levelName.length() > 0) {
                                        categorySpinner2.setText(levelName + " " + "(" + getString(R.string.Msg_All) + ")");
                                    }
                                }
                                // The dialog is dismissed last, after the list and labels are
                                // ready; an exception earlier in this runnable leaves it showing.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, getClass().getSimpleName());
                    }
                    //endregion Runnable Update View//
                    //endregion Background Block//
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, ProductInfo.class.getSimpleName());
        }
    }

    /**
     * Collapses an expanded search view and clears searchText before finishing, then saves the
     * search history to file.
     */
    public final void closeScreen() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_header);
            if (toolbar != null && toolbar.hasExpandedActionView()) {
                toolbar.collapseActionView();
                searchText = "";
            }
            this.finish();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, ProductInfo.class.getSimpleName());
        }
    }

    //endregion Normal Methods//

    //region List Adapter//
    public class ProductInfoAdapter extends BaseAdapter {
        /**
         * Layout inflated for each new row view.
         */
        public int layoutResId = 0;

        /**
         * The context argument is not kept; rows are stored in the outer displayedItems field,
         * which every adapter instance reads.
         */
        public ProductInfoAdapter(Context context, int resId, ArrayList<HashMap<String, String>> rows) {
            layoutResId = resId;
            displayedItems = rows;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; callers that need the data read
            // displayedItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            try {
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResId, null);
                    holder.text1 = convertView.findViewById(R.id.tv1);
                    holder.text2 = convertView.findViewById(R.id.tv2);
                    holder.text3 = convertView.findViewById(R.id.tv3);
                    holder.text4 = convertView.findViewById(R.id.tv4);
                    holder.separator = convertView.findViewById(R.id.linBasePackSeparator);
                    convertView.setTag(holder);
                } else {
                    // A recycled view already carries its holder in the tag, so findViewById is
                    // only called for newly inflated rows.
                    holder = (ItemViewHolder) convertView.getTag();
                }
                if (null != holder) {
                    holder.text1.setText(displayedItems.get(position).get(rowKeys[0]));
                    holder.text2.setText(displayedItems.get(position).get(rowKeys[1]));
                    holder.text3.setText(displayedItems.get(position).get(rowKeys[2]));
                    holder.text4.setText(displayedItems.get(position).get(rowKeys[3]));
                    int prePosition = position > 0 ? position - 1 : 0;
                    if (null != displayedItems.get(prePosition).get(rowKeys[4]) && null != displayedItems.get(position).get(rowKeys[4])) {
                        if (displayedItems.get(position).get(rowKeys[4]).equals(displayedItems.get(prePosition).get(rowKeys[4]))) {
                            holder.separator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                        } else {
                            holder.separator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, ProductInfoAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }
    //endregion List Adapter//

    public class ItemViewHolder {
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public LinearLayout separator;
    }
}
