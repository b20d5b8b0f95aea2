/*
 * Shows before-and-after stock quantities and facings for the current customer as a list. The list
 * switches between grouped rows (by brand or by line, chosen from the route group level) and
 * individual item rows. onCreate loads both row sets once from StockReviewRepo into the brands and
 * items lists, then builds the brand, line and status choice lists that the filter screen needs.
 * Search text, footer switches and results from FilterHierarchy all feed the shared fields
 * searchText, selectedBrand, selectedCategory and viewLevel. Each change re-runs filterBrands or
 * filterItems, which put a fresh adapter over a filtered copy or over the full list.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.StockReviewRepo;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.GroupType;
import app.util.ItemLevel;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StockReview extends XnappBaseActivity {
    public TextView headerText, category1Text, category2Text;
    /**
     * Item rows keyed by columnKeys, filled by loadItems and never narrowed in place, so the
     * filters build separate lists and the full set can always be shown again.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * Grouped rows that carry only keys 0 to 5 of columnKeys; loadBrands fills the list and
     * filterBrands reads it without changing it.
     */
    public ArrayList<HashMap<String, String>> brands;
    public ListView stockListView;
    /**
     * Choice lists for the filter screen: brandCategories and lineCategories come from
     * loadCategories (lineCategories also from loadHierarchySpinner), statusCategories from
     * loadStatusSpinner, and each starts with an All entry whose number and description are both
     * the Msg_All text. categories is scratch that each load replaces.
     */
    public ArrayList<DbCategoryBase> categories, brandCategories, lineCategories, statusCategories;
    /**
     * viewLevel says which list is on screen: Brand or Line means brands, Item means items.
     * toggleLevel is the grouping from route settings and decides which of Brand or Line the
     * grouped view uses.
     */
    public ItemLevel viewLevel;
    public GroupType toggleLevel;
    /**
     * Column weights handed to ReadOnlyListAdapter together with columnKeys: seven values against
     * eleven keys.
     */
    public float[] columnWeights = new float[]{14, 0, 6, 2, 2, 2, 2};
    /**
     * Row map keys: 0 code, 1 description, 2 to 5 the formatted TotalQtyBefore, TotalQtyAfter,
     * TotalFacingBefore and TotalFacingAfter values, 6 and 7 the item's category codes, 8 and 9
     * its hierarchy ids, 10 ItemDescriptionA. Keys 6 to 10 are filled only for item rows and are
     * what filterItems matches on.
     */
    public String[] columnKeys = {"Cat/item code", "Brand/Items", "TQB", "TQA", "TFB", "TFA", "CategoryCode1", "CategoryCode2", "HierarchyID1", "HierarchyID2", "ItemDescriptionA"};
    /**
     * Empty means no text filter; the filters compare it with equals(""), so it must stay
     * non-null.
     */
    public CharSequence searchText = "";
    /**
     * "0" means nothing chosen; filterItems also turns the Msg_All text, the number of each list's
     * All entry, back into "0".
     */
    public String selectedBrand = "0", selectedCategory = "0", selectedStatus = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // When AppUtils.checkActivityLoaded reports true the activity closes at once and none
            // of the setup below runs.
            if (AppUtils.checkActivityLoaded(StockReview.this)) {
                finish();
                return;
            }

            setContentView(R.layout.stock_review);
            // Ids 125 and 126 are the brand and item view switches handled in
            // handleCustomMenuItem and toggled by the header methods.
            int[] customItems = {125, 126, 103, R.id.item_done};
            int[] backItems = {102};
            setupToolbars(true, true, true, true, true, customItems, backItems, getString(R.string.TitleText_StockReview));

            headerText = (TextView) findViewById(R.id.txtWeekName);
            category1Text = (TextView) findViewById(R.id.tvSpnCategory1);
            category2Text = (TextView) findViewById(R.id.tvSpnCategory2);
            TextView statusText = (TextView) findViewById(R.id.tvSpnStatus);
            // Order matters: initViews creates the brands and items lists that loadBrands and
            // loadItems clear, and initToggleLevel sets toggleLevel, which picks the grouping
            // passed to the brand query.
            initViews();
            initToggleLevel();

            // Both row sets are read once here; later view switches and filters only reuse them.
            // The grouped view is shown first, matching the viewLevel set by initToggleLevel.
            loadBrands();
            loadItems();
            showBrandAdapter();
            setHeaderForBrand();
            loadAdvanceSpinners();
            loadStatusSpinner();
            setListListener();

            // get(0) is the All entry added by loadCategories and loadStatusSpinner, so each
            // picker label starts as All; a null list throws and ends setup through the catch.
            category1Text.setText(brandCategories.get(0).getCategoryDescription());
            category2Text.setText(lineCategories.get(0).getCategoryDescription());
            statusText.setText(statusCategories.get(0).getCategoryDescription());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(StockReview.this, "StockReview - onDestroy");
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, an expanded search view is collapsed and the search text reset to empty; the
        // activity finishes itself here only when there is no header toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (headerToolbar != null) {
                    if (headerToolbar.hasExpandedActionView()) {
                        headerToolbar.collapseActionView();
                        searchText = "";
                    }
                } else {
                    this.finish();
                }
            } catch (Exception ex) {
                FileLogger.logException("onKeyDown", ex, StockReview.class.getSimpleName());
            }
        }
        // Returns false for every key, back included, so the event is reported as not consumed.
        return false;
    }

    public void onToolbarBackClick() {
        finish();
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        // Rebuilt from scratch each time, the menu holds a single Filter entry with id 1, the id
        // handleCustomMenuItem sends to onFilterClick.
        menu.clear();
        menu.add(1, 1, 1, R.string.TitleText_Filter);
        menu.findItem(1).setIcon(R.drawable.menu_icon_filter);
    }

    @Override
    public void onSearchQueryChanged(String text) {
        // Search runs against whichever list is on screen; each change rebuilds the adapter from
        // the full list, so deleting text widens the results again.
        searchText = text;

        if (viewLevel == ItemLevel.Brand || viewLevel == ItemLevel.Line)
            filterBrands();
        else if (viewLevel == ItemLevel.Item)
            filterItems();
    }

    // 1: filter, 125: switch to brand view, 126: switch to item view
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Returns true only for the four ids it handles.
        int itemId = item.getItemId();

        if (itemId == 1) {
            onFilterClick();
        } else if (itemId == R.id.item_done) {
            onDoneClick();
        } else if (itemId == 125) {
            onBtnBrands();
        } else if (itemId == 126) {
            onBtnItems();
        } else {
            return false;
        }
        return true;
    }

    public void onFilterClick() {
        // Passes -1 as the selected filter, unlike the 1 to 3 that ontvSpnCategoryClick sends.
        openFilterHierarchy(-1);
    }

    public void onDoneClick() {
        finish();
    }

    public void ontvSpnCategoryClick(View view) {

        int filterConstant;

        // Tapped label to filter number: 1 for the brand label, 2 for the line label, 3 for the
        // status label; any other view does nothing.
        switch (view.getId()) {

            case R.id.tvSpnCategory1:
                filterConstant = 1;
                break;

            case R.id.tvSpnCategory2:
                filterConstant = 2;
                break;
            case R.id.tvSpnStatus:
                filterConstant = 3;
                break;

            default:
                return;
        }

        openFilterHierarchy(filterConstant);
    }

    public final void openFilterHierarchy(int selectedType) {
        try {
            ArrayList<String> selectedIds = new ArrayList<>();
            // For each level an unset choice ("0") is sent as that list's first entry, the All
            // entry, so the filter screen always receives three ids in brand, line, status order.
            selectedIds.add(selectedBrand.equals("0") ? brandCategories.get(0).getCategoryNumber() : selectedBrand);
            selectedIds.add(selectedCategory.equals("0") ? lineCategories.get(0).getCategoryNumber() : selectedCategory);
            selectedIds.add(selectedStatus.equals("0") ? statusCategories.get(0).getCategoryNumber() : selectedStatus);
            Intent intent = new Intent(this, FilterHierarchy.class);
            // The three choice lists go over through the static FilterHierarchy.hierarchyLevels,
            // set before the screen starts, in the same brand, line, status order; its size goes
            // in the intent too.
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.hierarchyLevels.add(brandCategories);
            FilterHierarchy.hierarchyLevels.add(lineCategories);
            FilterHierarchy.hierarchyLevels.add(statusCategories);
            intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
            // The round mode, which also decides between category codes and hierarchy ids when
            // items are filtered, is passed as the filter type.
            intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
            intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedIds);
            intent.putExtra(FilterHierarchy.selectedFilterKey, selectedType);
            // Request code 2 is the one onActivityResult matches.
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            FileLogger.logException("btnCollapseExpandInfo", ex, StockReview.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {

                    // Only a RESULT_OK reply is read. Key 0 carries the chosen brand number and
                    // key 1 the chosen line number; any other key passes through the switch with
                    // no effect.
                    ArrayList<FilterHierarchy.FilterResponse> responseList = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

                    for (FilterHierarchy.FilterResponse response : responseList) {

                        switch (response.getKey()) {

                            case 0:
                                selectedBrand = response.getValue();
                                // The label takes the description of the first entry with that
                                // number; if none matches, the old text stays.
                                for (DbCategoryBase category : brandCategories)
                                    if (category.getCategoryNumber().equals(selectedBrand)) {
                                        category1Text.setText(category.getCategoryDescription());
                                        break;
                                    }
                                // In receipt mode 1 the line list is rebuilt from children of the
                                // chosen brand, so the next filter screen offers only lines under
                                // it.
                                if (LocationConfig.getReceiptMode() == 1)
                                    loadHierarchySpinner();
                                break;

                            case 1:
                                selectedCategory = response.getValue();
                                for (DbCategoryBase category : lineCategories)
                                    if (category.getCategoryNumber().equals(selectedCategory)) {
                                        category2Text.setText(category.getCategoryDescription());
                                        break;
                                    }
                                break;

                        }
                    }

                    // The current view's filter is re-applied at once with the new choices and the
                    // existing search text.
                    if (viewLevel == ItemLevel.Brand || viewLevel == ItemLevel.Line)
                        filterBrands();
                    else if (viewLevel == ItemLevel.Item)
                        filterItems();
                }
                break;

            default:
                break;
        }
    }

    public final void initViews() {
        try {
            stockListView = (ListView) findViewById(R.id.lvStockReview);
            // Fresh empty lists, which loadBrands and loadItems need because they start with
            // clear().
            items = new ArrayList<>();
            brands = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onBtnBrands() {
        // Switches to the grouped view and drops every filter choice, then reloads the choice
        // lists so a brand-limited line list from loadHierarchySpinner is replaced by the full
        // one. No rows are re-read; showBrandAdapter puts the cached full list back on screen.
        try {
            setHeaderForBrand();
            selectedBrand = "0";
            selectedCategory = "0";
            selectedStatus = "0";
            showBrandAdapter();
            loadAdvanceSpinners();
            category1Text.setText(brandCategories.get(0).getCategoryDescription());
            category2Text.setText(lineCategories.get(0).getCategoryDescription());
        } catch (Exception ex) {
            FileLogger.logException("onBtnBrands", ex, StockReview.class.getSimpleName());
        }
    }

    public void onBtnItems() {
        // Same reset as onBtnBrands, ending with the full item list on screen.
        try {
            setHeaderForItem();
            selectedBrand = "0";
            selectedCategory = "0";
            selectedStatus = "0";
            showItemAdapter();
            loadAdvanceSpinners();
            category1Text.setText(brandCategories.get(0).getCategoryDescription());
            category2Text.setText(lineCategories.get(0).getCategoryDescription());
        } catch (Exception ex) {
            FileLogger.logException("onBtnItems", ex, StockReview.class.getSimpleName());
        }
    }

    public final void loadAdvanceSpinners() {
        try {
            // Round mode 0 reads levels 1 and 2 from category details; any other mode reads them
            // from the product hierarchy. The last call, type 2, runs no query and assigns no
            // choice list, leaving categories as a new empty list.
            if (LocationConfig.getRoundMode() == 0) {
                loadCategories(1, 0);
                loadCategories(2, 0);
            } else {
                loadCategories(1, 1);
                loadCategories(2, 1);
            }
            loadCategories(0, 2);
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner", ex, StockReview.class.getSimpleName());
        }
    }

    public final void loadCategories(int hierarchyLevel, int type) {

        try {

            // A new list on each call, so a list already stored in brandCategories or
            // lineCategories is not touched.
            categories = new ArrayList<>();
            Cursor catCursor = null;

            switch (type) {

                case 0:
                    catCursor = DbCommon.getProductCategoryDetails(StockReview.this, hierarchyLevel);
                    break;

                case 1:
                    catCursor = DbCommon.getProductHierarchy(StockReview.this, hierarchyLevel, null);
                    break;
            }

            // Type 0 and 1 lists start with an All entry whose number is the Msg_All text;
            // openFilterHierarchy relies on index 0 being this entry.
            if (type == 0 || type == 1) {
                DbCategoryBase categoryBase = new DbCategoryBase();
                categoryBase.setCategoryNumber(getString(R.string.Msg_All));
                categoryBase.setCategoryDescription(getString(R.string.Msg_All));
                categories.add(categoryBase);
            }

            String hierarchyNameColumn = "Hierarchy_NameA";
            String hierarchyNameAColumn = "Hierarchy_Name";

            // With no language set, or English, Hierarchy_Name is read first and Hierarchy_NameA
            // is the fallback; any other language swaps the two. A null or empty first name falls
            // back to the other column.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                hierarchyNameColumn = "Hierarchy_Name";
                hierarchyNameAColumn = "Hierarchy_NameA";
            }

            if (catCursor != null) {

                // An empty cursor leaves only the All entry; the cursor is closed either way.
                if (catCursor.moveToFirst()) {

                    do {
                        String categoryDescription = "";
                        DbCategoryBase categoryBase = new DbCategoryBase();

                        switch (type) {

                            case 0:
                                // Type 0 rows take CategoryNumber and CategoryDescription; type 1
                                // rows use Parent_Hierarchy as the number and the language-chosen
                                // name.
                                categoryBase.setCategoryNumber(catCursor.getString(catCursor.getColumnIndex("CategoryNumber")));
                                categoryDescription = catCursor.getString(catCursor.getColumnIndex("CategoryDescription"));
                                categoryBase.setCategoryDescription(categoryDescription);
                                break;

                            case 1:
                                categoryBase.setCategoryNumber(catCursor.getString(catCursor.getColumnIndex("Parent_Hierarchy")));
                                categoryBase.setCategoryDescription(catCursor.getString(catCursor.getColumnIndex(hierarchyNameColumn)));
                                if (categoryBase.getCategoryDescription() == null || categoryBase.getCategoryDescription().length() == 0)
                                    categoryBase.setCategoryDescription(catCursor.getString(catCursor.getColumnIndex(hierarchyNameAColumn)));
                                break;
                        }

                        categories.add(categoryBase);
                    } while (catCursor.moveToNext());
                }

                catCursor.close();
            }

            // The level equal to LocationConfig.getPrintStyle becomes the brand list and any other
            // level the line list; with print style 1, level 1 fills brandCategories and level 2
            // fills lineCategories.
            if (type == 0 || type == 1) {
                if (hierarchyLevel == LocationConfig.getPrintStyle())
                    brandCategories = categories;
                else
                    lineCategories = categories;
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, StockReview.class.getSimpleName());
        }
    }

    public final void loadStatusSpinner() {
        try {
            // The status list holds just the All entry.
            statusCategories = new ArrayList<>();
            DbCategoryBase categoryBase = new DbCategoryBase();
            categoryBase.setCategoryNumber(getString(R.string.Msg_All));
            categoryBase.setCategoryDescription(getString(R.string.Msg_All));
            statusCategories.add(categoryBase);
        } catch (Exception ex) {
            FileLogger.logException("loadStatus", ex, StockReview.class.getSimpleName());
        }
    }

    public final void loadHierarchySpinner() {
        try {
            // Clears and refills whatever list categories points at; in the shown call order that
            // is never brandCategories, because loadAdvanceSpinners ends with the type 2 call that
            // replaces categories.
            categories.clear();
            DbCategoryBase categoryBase = new DbCategoryBase();
            categoryBase.setCategoryNumber(getString(R.string.Msg_All));
            categoryBase.setCategoryDescription(getString(R.string.Msg_All));
            categories.add(categoryBase);

            String hierarchyNameColumn = "Hierarchy_NameA";
            String hierarchyNameAColumn = "Hierarchy_Name";

            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                hierarchyNameColumn = "Hierarchy_Name";
                hierarchyNameAColumn = "Hierarchy_NameA";
            }

            // With no brand chosen the line list shrinks to the All entry alone. Otherwise the
            // hierarchy at level LocationConfig.getFlag54 is read for the chosen brand, and only
            // rows whose ParentID equals it are kept, named by the same language rule as
            // loadCategories.
            if (!selectedBrand.equals("0")) {

                Cursor cursor = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(), selectedBrand);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        do {

                            if (cursor.getString(cursor.getColumnIndex("ParentID")).equals(selectedBrand)) {

                                DbCategoryBase categoryBaseList = new DbCategoryBase();
                                categoryBaseList.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                                categoryBaseList.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hierarchyNameColumn)));
                                if (categoryBaseList.getCategoryDescription() == null || categoryBaseList.getCategoryDescription().length() == 0)
                                    categoryBaseList.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hierarchyNameAColumn)));

                                categories.add(categoryBaseList);
                            }
                        }

                        while (cursor.moveToNext());

                    }

                    cursor.close();
                }
            }
            // lineCategories now shares the categories list, so a later loadHierarchySpinner
            // clears and refills it in place.
            lineCategories = categories;

        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, StockReview.class.getSimpleName());
        }
    }

    public final void setHeaderForBrand() {
        try {
            // Leaving the item view restores the grouped level from toggleLevel; a Brand or Line
            // level stays as it is.
            if (viewLevel == ItemLevel.Item)
                if (toggleLevel == GroupType.Brand)
                    viewLevel = ItemLevel.Brand;
                else if (toggleLevel == GroupType.Line)
                    viewLevel = ItemLevel.Line;

            headerText.setText(getString(R.string.LblText_Brand));
            // Only the switch to the other view is shown: 125 hidden and 126 visible here, the
            // reverse in setHeaderForItem. A missing footer toolbar or menu item throws and is
            // logged.
            footerToolbar.getMenu().findItem(125).setVisible(false);
            footerToolbar.getMenu().findItem(126).setVisible(true);

        } catch (Exception ex) {
            FileLogger.logException("setHeaderTextForBrand", ex, StockReview.class.getSimpleName());
        }
    }

    public final void setHeaderForItem() {
        try {
            // Brand or Line becomes Item; an Item level is left alone.
            if (viewLevel == ItemLevel.Brand || viewLevel == ItemLevel.Line)
                viewLevel = ItemLevel.Item;

            headerText.setText(getString(R.string.LblText_Items));
            footerToolbar.getMenu().findItem(125).setVisible(true);
            footerToolbar.getMenu().findItem(126).setVisible(false);

        } catch (Exception ex) {
            FileLogger.logException("setHeaderTextForItem", ex, StockReview.class.getSimpleName());
        }
    }

    public final void setListListener() {

        stockListView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The tapped position indexes brands for a grouped view or items for the item
                    // view, and the row's code is read from key 0; a position outside the list
                    // throws and is logged.
                    HashMap<String, String> selectedItem = new HashMap<String, String>();
                    if (viewLevel == ItemLevel.Brand || viewLevel == ItemLevel.Line) {
                        selectedItem = brands.get(position);
                    } else if (viewLevel == ItemLevel.Item) {
                        selectedItem = items.get(position);
                    }

                    String key = selectedItem.get(columnKeys[0]);

                } catch (Exception ex) {
                    FileLogger.logException("setListViewListener", ex, getClass().getSimpleName());
                }
            }
        });
    }

    public final void showBrandAdapter() {
        // Builds a new adapter over the whole brands list each time, replacing any filtered
        // adapter on the list view.
        ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(StockReview.this, R.layout.common_listview, columnKeys, brands, columnWeights, 6, -1);
        adapter.notifyDataSetChanged();
        stockListView.setAdapter(adapter);
    }

    public final void showItemAdapter() {
        ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(StockReview.this, R.layout.common_listview, columnKeys, items, columnWeights, 6, -1);
        adapter.notifyDataSetChanged();
        stockListView.setAdapter(adapter);
    }

    public final void initToggleLevel() {
        try {
            // Route group level 0 groups by brand and any other value groups by line; the view
            // starts at that grouped level.
            toggleLevel = RouteSettings.getGroupLevel() == 0 ? GroupType.Brand : GroupType.Line;

            if (toggleLevel == GroupType.Brand)
                viewLevel = ItemLevel.Brand;
            else if (toggleLevel == GroupType.Line)
                viewLevel = ItemLevel.Line;
            else
                return;
        } catch (Exception ex) {
            FileLogger.logException("setToggleLevel", ex, StockReview.class.getSimpleName());
        }
    }

    public final void filterBrands() {

        // With empty text the full list returns; otherwise a row is kept when its description or
        // code contains the text, ignoring case. For example, text "ab" keeps a row coded "XAB1".
        // Key 10 is checked only when present, and brand rows never carry it. Brand and line
        // choices do not apply in this view.
        if (brands != null) {

            ArrayList<HashMap<String, String>> filteredData = new ArrayList<HashMap<String, String>>();

            try {
                filteredData.clear();

                ArrayList<HashMap<String, String>> dataList = brands;

                for (int i = 0; i < dataList.size(); i++) {
                    HashMap<String, String> listData = dataList.get(i);

                    if (!searchText.equals("")) {
                        if (listData.get(columnKeys[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[0]).toUpperCase().contains(searchText.toString().toUpperCase()) || (listData.get(columnKeys[10]) != null && listData.get(columnKeys[10]).toUpperCase().contains(searchText.toString().toUpperCase()))) {

                            filteredData.add(listData);
                        }
                    }
                }

                if (!searchText.equals("")) {
                    ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(StockReview.this, R.layout.common_listview, columnKeys, filteredData, columnWeights, 6, -1);
                    adapter.notifyDataSetChanged();
                    stockListView.setAdapter(adapter);
                } else {
                    showBrandAdapter();
                }
            } catch (Exception ex) {
                FileLogger.logException("filteredDataCategory", ex, StockReview.class.getSimpleName());
            }
        }
    }

    public final void filterItems() {

        if (items != null) {

            ArrayList<HashMap<String, String>> filteredData = new ArrayList<HashMap<String, String>>();

            try {
                filteredData.clear();

                ArrayList<HashMap<String, String>> dataList = items;

                // The All entry's number is the Msg_All text, so a choice of All is turned back
                // into "0" before comparing.
                if (selectedBrand.equals(getString(R.string.Msg_All)))
                    selectedBrand = "0";

                if (selectedCategory.equals(getString(R.string.Msg_All)))
                    selectedCategory = "0";

                for (int i = 0; i < dataList.size(); i++) {
                    HashMap<String, String> listData = dataList.get(i);

                    String brand_id = "";
                    String category_id = "";

                    // Round mode 0 compares the category code keys and any other mode the
                    // hierarchy id keys. Single quotes are stripped, so a stored 'B12' matches a
                    // choice of B12; missing values compare as empty.
                    if (LocationConfig.getRoundMode() == 0) {
                        if (listData.get(columnKeys[6]) != null)
                            brand_id = listData.get(columnKeys[6]).replace("'", "");

                        if (listData.get(columnKeys[7]) == null)
                            category_id = "";
                        else
                            category_id = listData.get(columnKeys[7]).replace("'", "");

                    } else {
                        if (listData.get(columnKeys[8]) != null)
                            brand_id = listData.get(columnKeys[8]).replace("'", "");

                        if (listData.get(columnKeys[9]) == null)
                            category_id = "";
                        else
                            category_id = listData.get(columnKeys[9]).replace("'", "");
                    }

                    // Rows are collected only when at least one filter is set, and text matching
                    // checks description, code and ItemDescriptionA, ignoring case. With text and
                    // both choices all three must hold; with text and one choice, the text and
                    // that choice must hold; with both choices and no text, both ids must match.
                    if (!searchText.equals("") || !selectedBrand.equals("0") || !selectedCategory.equals("0")) {

                        if (!searchText.equals("") && !selectedBrand.equals("0") && !selectedCategory.equals("0")) {
                            if ((listData.get(columnKeys[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[0]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[10]).toUpperCase().contains(searchText.toString().toUpperCase())) && brand_id.equals(String.valueOf(selectedBrand)) && category_id.equals(String.valueOf(selectedCategory)))
                                filteredData.add(listData);
                        } else if (!searchText.equals("") && !selectedCategory.equals("0")) {
                            if ((listData.get(columnKeys[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[0]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[10]).toUpperCase().contains(searchText.toString().toUpperCase())) && category_id.equals(String.valueOf(selectedCategory)))
                                filteredData.add(listData);
                        } else if (!searchText.equals("") && !selectedBrand.equals("0")) {
                            if ((listData.get(columnKeys[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[0]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[10]).toUpperCase().contains(searchText.toString().toUpperCase())) && brand_id.equals(String.valueOf(selectedBrand)))
                                filteredData.add(listData);
                        } else if (!selectedBrand.equals("0") && !selectedCategory.equals("0")) {
                            if (brand_id.equals(selectedBrand) && category_id.equals(selectedCategory))
                                filteredData.add(listData);
                        } else if ((listData.get(columnKeys[1]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[0]).toUpperCase().contains(searchText.toString().toUpperCase()) || listData.get(columnKeys[10]).toUpperCase().contains(searchText.toString().toUpperCase())) && !searchText.equals("") || brand_id.equals(String.valueOf(selectedBrand)) || category_id.equals(String.valueOf(selectedCategory))) {
                            filteredData.add(listData);
                        }
                    }

                }

                // With nothing set the full item list returns; otherwise the filtered copy,
                // possibly empty, is shown.
                if (searchText.equals("") && selectedBrand.equals("0") && selectedCategory.equals("0")) {
                    showItemAdapter();
                } else {
                    ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(StockReview.this, R.layout.common_listview, columnKeys, filteredData, columnWeights, 6, -1);
                    adapter.notifyDataSetChanged();
                    stockListView.setAdapter(adapter);
                }

            } catch (Exception ex) {
                FileLogger.logException("filteredDataItem", ex, StockReview.class.getSimpleName());
            }
        }
    }

    public final void loadBrands() {

        // Clears and refills brands from a single query whose grouping depends on toggleLevel, so
        // initToggleLevel must run first.
        brands.clear();
        StockReviewRepo stockReviewRepo = new StockReviewRepo(this);

        Cursor brandCursor = null;

        // An item view is moved back to the grouped level, as in setHeaderForBrand.
        if (viewLevel == ItemLevel.Item) {
            if (toggleLevel == GroupType.Brand)
                viewLevel = ItemLevel.Brand;
            else if (toggleLevel == GroupType.Line)
                viewLevel = ItemLevel.Line;
        }

        // Brand grouping passes 1, Line passes 2 and anything else 0, together with the current
        // customer id.
        brandCursor = stockReviewRepo.getStockReviewByCategory((toggleLevel == GroupType.Brand ? 1 : (toggleLevel == GroupType.Line ? 2 : 0)), CustomerData.getCustomerId());

        if (brandCursor != null) {

            if (brandCursor.moveToFirst()) {

                do {

                    HashMap<String, String> itemData = new HashMap<String, String>();
                    itemData.put(columnKeys[0], brandCursor.getString(brandCursor.getColumnIndex("CategoryCode")));
                    itemData.put(columnKeys[1], brandCursor.getString(brandCursor.getColumnIndex("CategoryDescription")));
                    // Each total is read as text, parsed with AppUtils.parseDoubleSafe and stored
                    // formatted by AppUtils.formatDecimal, so the filters and the adapter see
                    // strings.
                    itemData.put(columnKeys[2], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(brandCursor.getString(brandCursor.getColumnIndex("TotalQtyBefore")))));
                    itemData.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(brandCursor.getString(brandCursor.getColumnIndex("TotalQtyAfter")))));
                    itemData.put(columnKeys[4], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(brandCursor.getString(brandCursor.getColumnIndex("TotalFacingBefore")))));
                    itemData.put(columnKeys[5], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(brandCursor.getString(brandCursor.getColumnIndex("TotalFacingAfter")))));

                    brands.add(itemData);

                } while (brandCursor.moveToNext());
            }
            // An empty result leaves brands empty; the cursor is closed either way.
            brandCursor.close();
        }
    }

    public final void loadItems() {

        // Same level reset as loadBrands; the item query takes only the customer id.
        items.clear();
        StockReviewRepo stockReviewRepo = new StockReviewRepo(this);

        Cursor itemCursor = null;

        if (viewLevel == ItemLevel.Item) {
            if (toggleLevel == GroupType.Brand)
                viewLevel = ItemLevel.Brand;
            else if (toggleLevel == GroupType.Line)
                viewLevel = ItemLevel.Line;
        }

        itemCursor = stockReviewRepo.getStockReviewByItems(CustomerData.getCustomerId());

        if (itemCursor != null) {

            if (itemCursor.moveToFirst()) {

                do {

                    HashMap<String, String> itemData = new HashMap<String, String>();
                    itemData.put(columnKeys[0], itemCursor.getString(itemCursor.getColumnIndex("ItemCode")));
                    itemData.put(columnKeys[1], itemCursor.getString(itemCursor.getColumnIndex("ItemDescription")));
                    itemData.put(columnKeys[2], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(itemCursor.getString(itemCursor.getColumnIndex("TotalQtyBefore")))));
                    itemData.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(itemCursor.getString(itemCursor.getColumnIndex("TotalQtyAfter")))));
                    itemData.put(columnKeys[4], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(itemCursor.getString(itemCursor.getColumnIndex("TotalFacingBefore")))));
                    itemData.put(columnKeys[5], AppUtils.formatDecimal(AppUtils.parseDoubleSafe(itemCursor.getString(itemCursor.getColumnIndex("TotalFacingAfter")))));
                    // The category code columns are picked by config: print style 1 reads
                    // CategoryCode1 into key 6, and getFlag54 names the column for key 7 the same
                    // way. These are the brand and category ids filterItems compares in round mode
                    // 0.
                    itemData.put(columnKeys[6], itemCursor.getString(itemCursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                    itemData.put(columnKeys[7], itemCursor.getString(itemCursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                    // HierarchyID1 and HierarchyID2 fill keys 8 and 9, the ids filterItems
                    // compares in other round modes.
                    itemData.put(columnKeys[8], itemCursor.getString(itemCursor.getColumnIndex("HierarchyID1")));
                    itemData.put(columnKeys[9], itemCursor.getString(itemCursor.getColumnIndex("HierarchyID2")));
                    itemData.put(columnKeys[10], itemCursor.getString(itemCursor.getColumnIndex("ItemDescriptionA")));

                    items.add(itemData);

                } while (itemCursor.moveToNext());
            }
            // An empty result leaves items empty; the cursor is closed either way.
            itemCursor.close();
        }
    }
}
