/*
 * Shows the items from the load request store in an expandable list. The user can tick items,
 * narrow the list by search text and by two category levels, and then append the ticked items to
 * LoadRequest.orderDetails before the screen closes with RESULT_OK. onCreate runs initViews, which
 * builds the category level lists, and then loadItems, which fills allItems. Search changes and
 * FilterHierarchy results update searchText or selectedCategory1/2 and call applyFilter, which
 * rebuilds the adapter. Round mode 0 filters on each item's CategoryCode1/2, and any other mode
 * filters on prefixes of its HierarchyCode. Ticks live in checkedItems, so they survive
 * refiltering.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.sales.report.LoadRequestStore;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Toolbar setup, search callbacks, menu handling and swipe hooks come from the superclass chain,
 * and this class overrides them.
 */
public class LoadRequestAdd extends CustomKeypad {

    public ExpandableListView expandableList;
    /**
     * Full unfiltered item list. initViews creates it and loadItems refills it, so loadItems must
     * run after initViews; applyFilter only reads it.
     */
    public ArrayList<StockItem> allItems;
    /**
     * Current search query, where the empty string means no text filter. applyFilter compares it
     * with equals(""), which works while it holds a String, as both the initial value and
     * onSearchQueryChanged supply.
     */
    public CharSequence searchText = "";
    /**
     * Created in initViews; loadItems reads every item through it.
     */
    public LoadRequestStore itemDb;
    /**
     * Selected category numbers for the two levels. Both "0" and the localized Msg_All text mean
     * no selection, and applyFilter maps Msg_All to "0" before comparing.
     */
    public String selectedCategory1 = "0", selectedCategory2 = "0";
    /**
     * Ticked items keyed by item code, so two items sharing a code share one entry. The map lives
     * on the activity rather than the adapter, so ticks survive the adapter being rebuilt on every
     * filter.
     */
    public HashMap<String, StockItem> checkedItems = new HashMap<>();
    /**
     * Each loadCategorySpinner call replaces it, and loadHierarchySpinner clears and refills it,
     * so loadHierarchySpinner needs an earlier loadCategorySpinner call or it ends in a logged
     * exception.
     */
    public ArrayAdapter<String> categorySpinnerAdapter;
    /**
     * Option lists for the first and second level. When the methods here build them, entry 0 is
     * the All entry, whose number and description are both the Msg_All text. Both lists are handed
     * to FilterHierarchy.
     */
    public ArrayList<DbCategoryBase> categoryList1, categoryList2;

    /**
     * Used by the adapter's checkbox listener. It returns the live map, so changes made through it
     * change the activity's ticks.
     */
    public static HashMap getCheckedItems(LoadRequestAdd activity) {
        return activity.checkedItems;
    }

    /**
     * Builds one option list, with the All entry first. viewId 0 reads category details for key;
     * viewId 1 reads the product hierarchy, and only when key equals
     * LocationConfig.getPrintStyle(). The list becomes categoryList1 when key equals
     * getPrintStyle(), or categoryList2 for viewId 0 with any other key. For example, if
     * getPrintStyle() returns 1, the calls (1, 0) and (2, 0) fill levels one and two. Any other
     * viewId, or viewId 1 with a different key, stores nothing. Exceptions are logged and
     * swallowed.
     */
    public final void loadCategorySpinner(int key, int viewId) {

        try {
            Cursor categoryCursor = null;
            ArrayList<DbCategoryBase> categoryList = new ArrayList<>();
            if (viewId == 0 || viewId == 1) {

                if (viewId == 0) {
                    categoryCursor = DbCommon.getProductCategoryDetails(this, key);
                } else if (viewId == 1) {
                    if (key == LocationConfig.getPrintStyle()) {
                        categoryCursor = DbCommon.getProductHierarchy(this, key, null);
                    }
                }
            }

            //fillspinner
            categorySpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            // Set and Add Default values
            if (viewId == 0 || viewId == 1) {
                // Putting All first makes index 0 of each list the no-filter choice, and
                // openFilterHierarchy reads entry 0 as the default selection.
                DbCategoryBase categoryBaseAll_Hierarcy = new DbCategoryBase();
                categoryBaseAll_Hierarcy.setCategoryNumber(getString(R.string.Msg_All));
                categoryBaseAll_Hierarcy.setCategoryDescription(getString(R.string.Msg_All));
                categorySpinnerAdapter.add(getString(R.string.Msg_All));
                categoryList.add(categoryBaseAll_Hierarcy);
            }


            // The description column follows the app language. An English, null or empty language
            // reads Hierarchy_Name first and falls back to Hierarchy_NameA when that is null or
            // empty; any other language reads them the other way round.
            String descColumn = "Hierarchy_NameA";
            String descColumnSub = "Hierarchy_Name";

            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumn = "Hierarchy_Name";
                descColumnSub = "Hierarchy_NameA";
            }

            if (categoryCursor != null) {
                if (categoryCursor.moveToFirst()) {
                    do {
                        DbCategoryBase categoryBase = new DbCategoryBase();
                        if (viewId == 0) {
                            // Category details supply number and description directly, and no
                            // fallback column is tried for them.
                            categoryBase.setCategoryNumber(categoryCursor.getString(categoryCursor.getColumnIndex("CategoryNumber")));
                            categoryBase.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex("CategoryDescription")));
                        } else if (viewId == 1) {
                            // Hierarchy rows use Parent_Hierarchy as the number, which applyFilter
                            // later matches as a prefix of each item's HierarchyCode.
                            categoryBase.setCategoryNumber(categoryCursor.getString(categoryCursor.getColumnIndex("Parent_Hierarchy")));
                            categoryBase.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumn)));
                            if (categoryBase.getCategoryDescription() == null || categoryBase.getCategoryDescription().length() == 0) {
                                categoryBase.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumnSub)));
                            }
                        }

                        categorySpinnerAdapter.add(categoryBase.getCategoryDescription());
                        categoryList.add(categoryBase);
                    } while (categoryCursor.moveToNext());
                }
                // The close sits outside the moveToFirst check, so an empty cursor is closed too.
                categoryCursor.close();
            }

            if ((viewId == 0 && key != LocationConfig.getPrintStyle()))
                categoryList2 = categoryList;
            else if ((viewId == 0 || viewId == 1) && key == LocationConfig.getPrintStyle())
                categoryList1 = categoryList;

        } catch (Exception e) {
            FileLogger.logException("loadCategoryAdvanceSpinner", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the options menu with a single item, id 1, which handleCustomMenuItem maps to
     * openFilter. Clearing first drops whatever the menu held before.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.findItem(1).setIcon(R.drawable.action_filter);

        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Builds a fresh adapter on every call. The adapter keeps the given list by reference, so
     * passing allItems shows that very list.
     */
    public final void setItemAdapter(ArrayList<StockItem> items) {
        ItemListAdapter ela = new ItemListAdapter(items);
        expandableList.setAdapter(ela);
    }

    /**
     * Splits searchText on single spaces and requires every piece to occur, upper-cased with
     * Locale.US, in the description, the code or the alternate description. One missing piece
     * returns false at once. For example, "cola 1l" keeps an item described "COLA 1L PET" but
     * drops "COLA 2L". A null field counts as empty text, and empty search text gives true because
     * every string contains "".
     */
    public final boolean matchesSearchText(StockItem item) {
        boolean value = false;
        try {
            String[] arr = null;
            if (String.valueOf(searchText).contains(" ")) {
                arr = String.valueOf(searchText).split(" ");
            } else {
                arr = new String[1];
                arr[0] = String.valueOf(searchText);
            }

            // Each field is read and upper-cased again for every piece. Each read has its own
            // guard, so a null field only drops that field from the match.
            for (String string : arr) {
                String description = "";
                try {
                    description = item.getItemDescription().toUpperCase(Locale.US);
                } catch (Exception e1) {
                    FileLogger.logException("wildCardFilter Str1", e1, getClass().getSimpleName());
                    description = "";
                }
                String itemCode = "";
                try {
                    itemCode = item.getItemCode().toUpperCase(Locale.US);
                } catch (Exception e1) {
                    FileLogger.logException("wildCardFilter Str2", e1, getClass().getSimpleName());
                    itemCode = "";
                }
                String alternateDescription = "";
                try {
                    alternateDescription = item.getAlternateDescription().toUpperCase(Locale.US);
                } catch (Exception e1) {
                    FileLogger.logException("wildCardFilter Str3", e1, getClass().getSimpleName());
                    alternateDescription = "";
                }
                if (description.contains(string.toUpperCase(Locale.US)) || itemCode.contains(string.toUpperCase(Locale.US)) ||
                        alternateDescription.contains(string.toUpperCase(Locale.US))) {
                    value = true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            FileLogger.logException("wildCardFilter", e, LoadRequestAdd.class.getSimpleName());
        }
        return value;
    }

    /**
     * Round mode 0 loads two flat category lists with keys 1 and 2. Any other mode loads only the
     * hierarchy list for getPrintStyle(), which becomes categoryList1; in round mode 1 the second
     * list later comes from loadHierarchySpinner.
     */
    public final void loadCategorySpinners() {
        try {

            if (LocationConfig.getRoundMode() == 0) {
                loadCategorySpinner(1, 0);
                loadCategorySpinner(2, 0);
            } else {
                loadCategorySpinner(LocationConfig.getPrintStyle(), 1);
            }

        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinner", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the second level from the rows DbCommon.getProductHierarchy returns for
     * LocationConfig.getFlag54(), using selectedCategory1 as the parent argument, or null when it
     * is "0" or All. The result replaces categoryList2 and the items of the shared adapter, with
     * the All entry first.
     */
    public final void loadHierarchySpinner() {
        try {

            Cursor categoryCursor = null;
            ArrayList<DbCategoryBase> categoryList = new ArrayList<>();

            categorySpinnerAdapter.clear();

            DbCategoryBase categoryBaseAll_Hierarcy = new DbCategoryBase();
            categoryBaseAll_Hierarcy.setCategoryNumber(getString(R.string.Msg_All));
            categoryBaseAll_Hierarcy.setCategoryDescription(getString(R.string.Msg_All));
            categorySpinnerAdapter.add(getString(R.string.Msg_All));
            categoryList.add(categoryBaseAll_Hierarcy);

            String strParentOrder = null;
            if (!selectedCategory1.equals("0") && !selectedCategory1.equals(getString(R.string.Msg_All))) {
                strParentOrder = selectedCategory1;
            }

            categoryCursor = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(), strParentOrder);


            // Same language rule and fallback as in loadCategorySpinner.
            String descColumn = "Hierarchy_NameA";
            String descColumnSub = "Hierarchy_Name";

            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumn = "Hierarchy_Name";
                descColumnSub = "Hierarchy_NameA";
            }

            if (categoryCursor != null) {
                if (categoryCursor.moveToFirst()) {
                    do {
                        DbCategoryBase categoryBase = new DbCategoryBase();
                        categoryBase.setCategoryNumber(categoryCursor.getString(categoryCursor.getColumnIndex("Parent_Hierarchy")));
                        categoryBase.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumn)));
                        if (categoryBase.getCategoryDescription() == null || categoryBase.getCategoryDescription().length() == 0) {
                            categoryBase.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descColumnSub)));
                        }
                        categorySpinnerAdapter.add(categoryBase.getCategoryDescription());
                        categoryList.add(categoryBase);
                    } while (categoryCursor.moveToNext());
                }
                categoryCursor.close();
            }

            categoryList2 = categoryList;
        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Collects the current selections and opens FilterHierarchy with request code 1, which
     * onActivityResult checks. An unset selection falls back to entry 0 of its level list, the All
     * entry. The level lists travel through the static FilterHierarchy.hierarchyLevels field, so
     * they are set before startActivityForResult. The intent carries the level count, the round
     * mode, both selected ids and filterType: -1 from the menu, 1 to 3 from the label clicks. On
     * an exception it is logged and nothing opens.
     */
    public void openFilterHierarchy(int filterType) {
        try {
            ArrayList<String> selectedIdList = new ArrayList<>();
            selectedIdList.add(selectedCategory1.equals("0") || selectedCategory1.equals(getString(R.string.Msg_All)) ? categoryList1.get(0).getCategoryNumber() : selectedCategory1);
            String secondSelectedId;
            if (!selectedCategory2.equals("0") && !selectedCategory2.equals(getString(R.string.Msg_All))) {
                secondSelectedId = selectedCategory2;
            } else {
                // Second level not loaded yet: reset the first level and load the hierarchy
                if (categoryList2 == null) {
                    // Setting selectedCategory1 to the All number makes loadHierarchySpinner,
                    // which reads it, pass a null parent.
                    selectedCategory1 = categoryList1.get(0).getCategoryNumber();
                    if (LocationConfig.getRoundMode() == 1) {
                        loadHierarchySpinner();
                    }
                }
                // categoryList2 must be non-null by this point; otherwise the exception is logged
                // and FilterHierarchy is not opened.
                secondSelectedId = categoryList2.get(0).getCategoryNumber();
            }
            selectedIdList.add(secondSelectedId);

            Intent intent = new Intent(this, FilterHierarchy.class);
            // A new outer list is made on each call, while the two level lists inside it are the
            // activity's own objects.
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.hierarchyLevels.add(categoryList1);
            FilterHierarchy.hierarchyLevels.add(categoryList2);
            intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
            intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
            intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedIdList);
            intent.putExtra(FilterHierarchy.selectedFilterKey, filterType);
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Response key 0 sets the first level and key 1 the second, each shown on its label; in round
     * mode 1 the second level is rebuilt under the new first level. The list is then refiltered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results leave all selections unchanged, and the data
        // intent is read only on RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<FilterHierarchy.FilterResponse> responses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            // Responses are handled in order. In round mode 1, a key 1 response that follows a key
            // 0 response is looked up in the categoryList2 just rebuilt for the new first level.
            for (FilterHierarchy.FilterResponse response : responses) {
                switch (response.getKey()) {
                    case 0:
                        selectedCategory1 = response.getValue();
                        // If no entry has the returned number, the label keeps its old text.
                        for (DbCategoryBase category : categoryList1) {
                            if (category.getCategoryNumber().equals(selectedCategory1)) {
                                ((TextView) findViewById(R.id.tvSpnCategory1)).setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        if (LocationConfig.getRoundMode() == 1) {
                            loadHierarchySpinner();
                        }
                        break;
                    case 1:
                        selectedCategory2 = response.getValue();
                        for (DbCategoryBase category : categoryList2) {
                            if (category.getCategoryNumber().equals(selectedCategory2)) {
                                ((TextView) findViewById(R.id.tvSpnCategory2)).setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        break;
                }
            }
            applyFilter();
        }
    }

    /**
     * Every query change refilters at once and records the query in the search history. An empty
     * query with no category selected brings back the full list.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        try {
            searchText = query;
            applyFilter();
            AppUtils.saveHistory(this, query);
        } catch (Exception e) {
            FileLogger.logException("onBtnSearch", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Id 1 comes from prepareSubMenu, and 101 is one of the ids passed to setupToolbars in
     * onCreate. item_done is consumed with no action. Unknown ids return false; an exception
     * thrown while handling still reports the item as handled.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 1: {
                    openFilter();
                }
                break;

                case 101: {
                    addSelectedItems();
                }
                break;

                case R.id.item_done:
                    break;

                default:
                    return false;

            }
        } catch (Exception e) {
            FileLogger.logException("onOptionsItemSelected2", e, LoadRequestAdd.class.getSimpleName());
        }
        return true;
    }

    /**
     * A swipe in either direction closes the screen without adding ticked items or setting a
     * result.
     */
    @Override
    public void onSwipeRight() {
        this.finish();
    }

    @Override
    public void onSwipeLeft() {
        this.finish();
    }

    /**
     * Appends each ticked item to the static LoadRequest.orderDetails in HashMap iteration order,
     * which is unspecified. It then shows a toast and returns RESULT_OK with an empty intent. With
     * nothing ticked it still shows the success toast and finishes.
     */
    public void addSelectedItems() {
        try {

            ArrayList<StockItem> allSelectedItems = new ArrayList<>(checkedItems.values());

            for (int i = 0; i < allSelectedItems.size(); i++) {
                StockItem stockItem = allSelectedItems.get(i);
                LoadRequest.orderDetails.add(stockItem);
            }

            Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

        } catch (Exception e) {
            FileLogger.logException("btnAddExisting", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Passes -1 as filterType, which differs from the 1 to 3 that ontvSpnCategoryClick sends.
     */
    public void openFilter() {
        openFilterHierarchy(-1);
    }

    /**
     * Rebuilds the shown list from allItems using searchText and both selections, counting Msg_All
     * as "0". Round mode 0 compares CategoryCode1 and CategoryCode2 as whole strings; other modes
     * compare the start of HierarchyCode. The side a mode does not use stays "0", and every clause
     * that reads it also requires it to differ from "0". Nothing happens while allItems is null.
     */
    public final void applyFilter() {
        if (allItems != null) {
            ArrayList<StockItem> filterData = new ArrayList<>();
            String spinnerCategory1 = selectedCategory1.equals(getString(R.string.Msg_All)) ? "0" : selectedCategory1;
            String spinnerCategory2 = selectedCategory2.equals(getString(R.string.Msg_All)) ? "0" : selectedCategory2;

            try {

                StockItem item;
                for (int i = 0; i < allItems.size(); i++) {
                    item = allItems.get(i);

                    // "0" means the item has no code on that side. For example, in round mode 0 an
                    // item with CategoryCode1 5 and CategoryCode2 12 gives "5" and "12", while
                    // categoryNumList stays "0", so the hierarchy clauses below cannot pass.
                    String categoryNum1 = "0";
                    String categoryNum2 = "0";
                    String categoryNumList = "0";
                    if (LocationConfig.getRoundMode() == 0) {
                        if (item != null && String.valueOf(item.getCategoryCode1()) != null) {
                            // Apostrophes are stripped from the codes before they are compared.
                            categoryNum1 = String.valueOf(item.getCategoryCode1()).replace("'", "");
                        }
                        if (item != null && String.valueOf(item.getCategoryCode2()) != null) {
                            categoryNum2 = String.valueOf(item.getCategoryCode2()).replace("'", "");
                        }
                    } else {

                        if (item != null && String.valueOf(item.getHierarchyCode()) != null) {
                            categoryNumList = String.valueOf(item.getHierarchyCode()).replace("'", "");
                        }
                    }

                    // The first guard drops every item when no filter is active; the chain then
                    // takes the first case that fits. Text with both levels requires the text and
                    // both levels. Text with one level requires the text and that level. Both
                    // levels without text require both levels. Any single filter requires just
                    // that one. A hierarchy code passes a level when it starts with that level's
                    // number, so "010205" passes first level "01" and second level "0102".
                    if ((!searchText.equals("") || !spinnerCategory1.equals("0") || !spinnerCategory2.equals("0")) &&
                            ((!searchText.equals("") && !spinnerCategory1.equals("0") && !spinnerCategory2.equals("0")) ?
                            matchesSearchText(item) && (categoryNum1.equals(spinnerCategory1) && !categoryNum1.equals("0") && categoryNum2.equals(spinnerCategory2)
                                    && !categoryNum2.equals("0") || categoryNumList.startsWith(spinnerCategory1) && categoryNumList.startsWith(spinnerCategory2) && !categoryNumList.equals("0"))
                            : (!searchText.equals("") && (!spinnerCategory1.equals("0"))) ?
                            matchesSearchText(item) && (categoryNum1.equals(spinnerCategory1) && !categoryNum1.equals("0") ||
                                    categoryNumList.startsWith(spinnerCategory1) && !categoryNumList.equals("0"))
                            : (!searchText.equals("") && (!spinnerCategory2.equals("0"))) ?
                            matchesSearchText(item) && (categoryNum2.equals(spinnerCategory2) && !categoryNum2.equals("0") ||
                                    categoryNumList.startsWith(spinnerCategory2) && !categoryNumList.equals("0"))
                            : (!spinnerCategory1.equals("0") && !spinnerCategory2.equals("0")) ?
                            categoryNum1.equals(spinnerCategory1) && !categoryNum1.equals("0") && categoryNum2.equals(spinnerCategory2) && !categoryNum2.equals("0") ||
                                    categoryNumList.startsWith(spinnerCategory1) && !categoryNumList.equals("0") && categoryNumList.startsWith(spinnerCategory2)
                            :
                            matchesSearchText(item) && !searchText.equals("") ||
                                    categoryNum1.equals(spinnerCategory1) && !categoryNum1.equals("0") ||
                                    !spinnerCategory1.equals("0") && categoryNumList.startsWith(spinnerCategory1) && !categoryNumList.equals("0") ||
                                    categoryNum2.equals(String.valueOf(spinnerCategory2)) && !categoryNum2.equals("0") ||
                                    !spinnerCategory2.equals("0") && categoryNumList.startsWith(String.valueOf(spinnerCategory2)) && !categoryNumList.equals("0"))) {

                        filterData.add(item);
                    }

                }

                // With no filter active the loop kept nothing, so the full list is shown instead
                // of the empty filterData.
                if (searchText.equals("") && spinnerCategory1.equals("0") && spinnerCategory2.equals("0"))
                    setItemAdapter(allItems);
                else
                    setItemAdapter(filterData);

            } catch (Exception e) {
                FileLogger.logException("filterdData", e, LoadRequestAdd.class.getSimpleName());
            }
        }
    }

    /**
     * Reads every load request item from itemDb.getLoadRequestItems(0) into allItems, replacing
     * its contents, and shows them all. It needs initViews to have run, since allItems and itemDb
     * are created there. The description follows the app language; the alternate description is
     * always the other language's column, set to empty when null.
     */
    public final void loadItems() {
        try {

            StockItem item;

            String descColumn = "ItemDescriptionA";
            String descColumnSub = "ItemDescription";

            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumn = "ItemDescription";
                descColumnSub = "ItemDescriptionA";
            }

            Cursor c = itemDb.getLoadRequestItems(0);
            allItems.clear();

            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        item = new StockItem();
                        item.setItemNumber(c.getInt(c.getColumnIndex("ItemNumber")));
                        item.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
                        // Falls back to the other column when the preferred one is null or empty.
                        // For English, an item with an empty ItemDescription shows its
                        // ItemDescriptionA.
                        item.setItemDescription(c.getString(c.getColumnIndex(descColumn)) != null && c.getString(c.getColumnIndex(descColumn)).length() != 0 ? c.getString(c.getColumnIndex(descColumn)) : c.getString(c.getColumnIndex(descColumnSub)));
                        item.setAlternateDescription(c.getString(c.getColumnIndex(descColumnSub)));
                        item.setUnitsOfMeasure(c.getString(c.getColumnIndex("UnitsOfMeasure")));
                        item.setEanNumber(c.getString(c.getColumnIndex("EANNumber")));
                        item.setDefaultDebitPrice(c.getDouble(c.getColumnIndex("DefaultDebitPrice")));
                        item.setWeight(c.getDouble(c.getColumnIndex("Weight")));
                        item.setVolume(c.getDouble(c.getColumnIndex("Volume")));

                        item.setQty(c.getDouble(c.getColumnIndex("Qty")));
                        item.setUnfulfilledTarget(c.getString(c.getColumnIndex("UnfulFilledTarget")));
                        item.setBuildToQty(c.getDouble(c.getColumnIndex("BuildToQty")));
                        // Category codes are read as ints; applyFilter turns them into strings and
                        // treats "0" as no code.
                        item.setCategoryCode1(c.getInt(c.getColumnIndex("CategoryCode1")));
                        item.setCategoryCode2(c.getInt(c.getColumnIndex("CategoryCode2")));
                        item.setCategoryCode3(c.getInt(c.getColumnIndex("CategoryCode3")));
                        item.setCategoryCode4(c.getInt(c.getColumnIndex("CategoryCode4")));
                        item.setCategoryCode5(c.getInt(c.getColumnIndex("CategoryCode5")));
                        item.setCategoryCode6(c.getInt(c.getColumnIndex("CategoryCode6")));
                        item.setCategoryCode7(c.getInt(c.getColumnIndex("CategoryCode7")));
                        item.setCategoryCode8(c.getInt(c.getColumnIndex("CategoryCode8")));
                        item.setCategoryCode9(c.getInt(c.getColumnIndex("CategoryCode9")));
                        // HierarchyCode is kept as text so applyFilter can match it by prefix.
                        item.setHierarchyCode(c.getString(c.getColumnIndex("HierarchyCode")));
                        if (item.getAlternateDescription() == null) {
                            item.setAlternateDescription("");
                        }

                        allItems.add(item);
                    } while (c.moveToNext());
                }
                c.close();
            }
            setItemAdapter(allItems);
        } catch (Exception e) {
            FileLogger.logException("getLoadRequestData", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * Finds the list view, creates the item list and the store, sets both level labels to ALL and
     * builds the level lists. It must run before loadItems.
     */
    public final void initViews() {
        try {
            expandableList = (ExpandableListView) this.findViewById(R.id.expandableList_LoadRequest);
            allItems = new ArrayList<>();
            LinearLayout linFooter = (LinearLayout) findViewById(R.id.linSearch);
            itemDb = new LoadRequestStore(this);
            TextView tvSpnCategory1 = (TextView) findViewById(R.id.tvSpnCategory1);
            TextView tvSpnCategory2 = (TextView) findViewById(R.id.tvSpnCategory2);
            tvSpnCategory1.setText("ALL");
            tvSpnCategory2.setText("ALL");
            loadCategorySpinners();
        } catch (Exception e) {
            FileLogger.logException("initialize", e, LoadRequestAdd.class.getSimpleName());
        }
    }

    /**
     * The layout must be set before initViews looks up its views. The first id array includes 101,
     * which handleCustomMenuItem maps to addSelectedItems.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_request);
        setupToolbars(true, true, true, true, true, new int[]{101,
                103, R.id.item_done}, new int[]{102}, getString(R.string.LblText_LoadRequest));
        initViews();
        loadItems();
    }

    /**
     * Back, on its first press event only, collapses an open search view and clears searchText. It
     * then closes the screen without a result and writes the search history to file. Other keys
     * and repeated back events return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            try {
                Toolbar searchActionBar = (Toolbar) findViewById(R.id.toolbar_header);
                if (searchActionBar != null && searchActionBar.hasExpandedActionView()) {
                    searchActionBar.collapseActionView();
                    searchText = "";
                }
                finish();
                AppUtils.saveHistoryToFile(this);
                return true;
            } catch (Exception e) {
                FileLogger.logException("onKeyDown", e, LoadRequestAdd.class.getSimpleName());
            }
        }
        return false;
    }

    /**
     * Maps the tapped label to filterType 1, 2 or 3 for FilterHierarchy and ignores any other
     * view.
     */
    public void ontvSpnCategoryClick(View view) {
        int type;
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                type = 1;
                break;
            case R.id.tvSpnCategory2:
                type = 2;
                break;
            case R.id.tvSpnCategoryRB:
                type = 3;
                break;
            default:
                return;
        }
        openFilterHierarchy(type);
    }

    /**
     * Renders one group row per item and keeps the given list by reference.
     */
    public class ItemListAdapter extends BaseExpandableAdapter {
        public ArrayList<StockItem> items = new ArrayList<>();

        public ItemListAdapter(ArrayList<StockItem> stockItemList) {
            super(stockItemList.size(), 0);
            items = stockItemList;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Inflates a row once and caches its labels and checkbox in the view tag, so recycled rows
         * only need rebinding. The listener is replaced before setChecked runs, so the state sync
         * fires the listener for this row's item, not for the item the recycled row showed before.
         * A change made here leaves checkedItems as it was, but it still hides linSearch and shows
         * linFooter.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder = null;
            try {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.loadrequestadd_groupview, null);
                    holder = new GroupViewHolder();
                    holder.firstLabel = (TextView) convertView.findViewById(R.id.tv1);
                    holder.secondLabel = (TextView) convertView.findViewById(R.id.tv2);
                    holder.thirdLabel = (TextView) convertView.findViewById(R.id.tv3);
                    holder.countLabel = (TextView) convertView.findViewById(R.id.tv4);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkbox);

                    convertView.setTag(holder);

                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                if (holder != null) {
                    final StockItem item = items.get(groupPosition);
                    holder.firstLabel.setText(item.getItemCode());
                    holder.secondLabel.setText(item.getItemDescription());
                    holder.thirdLabel.setText(item.getDetailText());
                    holder.countLabel.setText(String.valueOf(item.getCount()));
                    holder.countLabel.setId(groupPosition);

                    holder.checkBox.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    // Any tick or untick swaps the search bar for the footer.
                                    LinearLayout linFooter = (LinearLayout) findViewById(R.id.linSearch);
                                    linFooter.setVisibility(View.GONE);
                                    findViewById(R.id.linFooter).setVisibility(View.VISIBLE);

                                    HashMap checkItems = getCheckedItems(LoadRequestAdd.this);
                                    if (isChecked) {
                                        checkItems.put(item.getItemCode(), item);
                                    } else {
                                        checkItems.remove(item.getItemCode());
                                    }

                                }
                            });
                    if (getCheckedItems(LoadRequestAdd.this).containsKey(item.getItemCode())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, LoadRequestAdd.ItemListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views so getGroupView skips findViewById on recycled rows.
     */
    public class GroupViewHolder {
        public TextView firstLabel;
        public TextView secondLabel;
        public TextView thirdLabel;
        public TextView countLabel;
        public CheckBox checkBox;
    }

}
