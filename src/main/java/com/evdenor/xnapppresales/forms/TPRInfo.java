/*
 * Shows a searchable, filterable list of promotion items read through
 * PromotionQueries2.getTPRPromoList(). Loading runs on a worker thread that copies cursor rows
 * into allItems, then posts back through the main-thread handler to build the category spinners,
 * attach an ItemAdapter and show the count. Two category levels, held in categories1 and
 * categories2, narrow the list, together with the toolbar search text. The codes can be chosen
 * from the spinners or from the FilterHierarchy screen, whose results come back in
 * onActivityResult. Every change to a selection or to the search text ends in filterItems, which
 * rebuilds the visible list from allItems. When LocationConfig.getRoundMode() returns 1, the
 * second list is rebuilt under the first selection and items are matched by HierarchyCode prefix.
 * Otherwise the two lists are independent and items are matched on exact CategoryCode values.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries2;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen built on XnappBaseActivity; the toolbar menu, search, swipe and submenu behaviour come
 * through the overridden hooks further down.
 */
public class TPRInfo extends XnappBaseActivity {

    public ListView productListView;
    /**
     * Non-cancelable loading dialog; it is shown before the worker thread starts and dismissed in
     * the posted UI block once the list is attached.
     */
    public ProgressDialog progressDialog;
    /**
     * Row-map keys read by ItemAdapter.getView by index: 0 to 3 fill the four text views, and 4
     * (HierarchyCode) picks the separator color, so the order must not change.
     */
    public String[] displayColumns = new String[]{"ItemCode", "ItemDescription", "PromotionDescription", "PromotionAmount", "HierarchyCode"};

    public Spinner categorySpinner1, categorySpinner2;
    public TextView categoryLabel1, categoryLabel2;
    public ArrayAdapter<String> categoryAdapter;
    /**
     * Spinner position i always maps to entry i of these lists, and entry 0 is the "All"
     * placeholder added by the loaders.
     */
    public ArrayList<DbCategoryBase> categories1, categories2;
    /**
     * "0" means nothing chosen yet; the Msg_All placeholder code is treated the same way by
     * openFilter, loadHierarchySpinner and filterItems.
     */
    public String selectedCategory1Code = "0";
    public String selectedCategory2Code = "0";
    /**
     * Current toolbar query; the empty string means no text filter, and goBack resets it when it
     * collapses the search view.
     */
    public CharSequence searchText = "";
    /**
     * Created during field initialization of the activity, so it posts to the main thread; the
     * loader thread uses it to touch views.
     */
    public Handler handler = new Handler();
    /**
     * Written by the loader thread and consumed and closed by loadItemList on that same thread.
     */
    public Cursor cursor;
    public int itemCount = 0;
    public TextView itemCountView;
    public PromotionQueries2 dbHelper;
    /**
     * Scratch map reused by loadItemList; a new map is created for each row, so the entries
     * already stored in allItems are not shared.
     */
    public HashMap<String, String> currentRow;
    /**
     * Assigned by each ItemAdapter constructor, so every adapter reads the list given to the most
     * recently created one.
     */
    public ArrayList<HashMap<String,String>> displayedItems;
    /**
     * Master copy of every loaded row; filterItems only reads it and builds a separate list for
     * narrowed results.
     */
    public ArrayList<HashMap<String,String>> allItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded reports true, the activity finishes before any layout
        // or data work is done.
        if(AppUtils.checkActivityLoaded(this)){
            finish();
            return;
        }

        setContentView(R.layout.tprinfo);

        // The data load starts after the views are found, because the posted UI block writes to
        // the spinners and labels.
        setupToolbars(true, true, true, true, true, new int[]{103}, new int[]{102}, this.getString(R.string.TitleText_TPRInfo));

        try {
            dbHelper = new PromotionQueries2(this);
            productListView = (ListView) findViewById(R.id.listView_ProductInfo);
            categoryLabel1 = (TextView) findViewById(R.id.tvSpnCategory1);
            categoryLabel2 = (TextView) findViewById(R.id.tvSpnCategory2);
            categorySpinner1 = (Spinner) findViewById(R.id.spinnerCategory1);
            categorySpinner2 = (Spinner) findViewById(R.id.spinnerCategory2);
            loadItemsInThread();//populate dropdown and listview

        } catch (Exception err) {
            FileLogger.logException("onCreate", err, TPRInfo.class.getSimpleName());
        }

    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "TPRInfo - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the texts follow the current language setting.
        AppUtils.setLanguage(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event acts, so holding the key does not repeat goBack; other
        // keys return false as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	goBack();

            return true;
        }
        return false;
    }


    /**
     * Opens the first spinner's drop-down programmatically, for a click handler bound in the
     * layout.
     */
    public void spinnerCategory1Click(View view) {
        categorySpinner1.performClick();
    }

    public void spinnerCategory2Click(View view) {
        categorySpinner2.performClick();
    }

    /**
     * Maps the tapped label to the level number passed on to FilterHierarchy: 1, 2 or 3. A view
     * with any other id does nothing.
     */
    public void ontvSpnCategoryClick(View view) {
        int categoryId;
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                categoryId = 1;
                break;

            case R.id.tvSpnCategory2:
                categoryId = 2;
                break;

            case R.id.tvSpnCategoryRB:
                categoryId = 3;
                break;

            default:
                return;
        }
            openFilter(categoryId);

    }

    /**
     * -1 tells FilterHierarchy that the dialog was opened from the toolbar menu and not from one
     * label.
     */
    public void openFilterDialog() {
        openFilter(-1);
    }

    /**
     * Collects the current code of each level, falling back to the list's first entry, and starts
     * FilterHierarchy with request code 5 for onActivityResult.
     */
    public void openFilter(int counterkey){
                try {

                    ArrayList<String> previousSelectedId = new ArrayList<>();

                    // A real selection is passed on as is; with "0" or "All", entry 0 of
                    // categories1 is used instead, which is the placeholder whose code is the
                    // Msg_All text.
                    if (!selectedCategory1Code.equals("0") && !selectedCategory1Code.equals(getString(R.string.Msg_All))) {
                        previousSelectedId.add(selectedCategory1Code);
                    } else {
                        if (categories1 != null) {
                            previousSelectedId.add(categories1.get(0).getCategoryNumber());
                        }
                    }

                    if (!selectedCategory2Code.equals("0") && !selectedCategory2Code.equals(getString(R.string.Msg_All))) {
                        previousSelectedId.add(selectedCategory2Code);
                    } else {

                        // When the second list has not been built yet, the first code is set to
                        // that list's first entry and, in hierarchy mode, the second list is built
                        // before entry 0 is read from it.
                        if (categories2 == null) {
                            selectedCategory1Code = categories1.get(0).getCategoryNumber();
                            if (LocationConfig.getRoundMode() == 1) {
                                loadHierarchySpinner();
                            }
                        }

                        previousSelectedId.add(categories2.get(0).getCategoryNumber());

                    }

                    Intent intent = new Intent(this, FilterHierarchy.class);
                    // The level lists are handed over through a static field on FilterHierarchy
                    // and not through the Intent, so that screen reads the same list objects.
                    FilterHierarchy.hierarchyLevels = new ArrayList<>();
                    FilterHierarchy.hierarchyLevels.add(categories1);
                    FilterHierarchy.hierarchyLevels.add(categories2);

                    intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
                    intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
                    intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, previousSelectedId);
                    // counterkey is -1 from the menu, or 1, 2 or 3 from ontvSpnCategoryClick.
                    intent.putExtra(FilterHierarchy.selectedFilterKey, counterkey);

                    startActivityForResult(intent, 5);

                } catch (Exception e) {
                    // Any failure while building the Intent is logged and no filter screen opens.
                    FileLogger.logException("btnCollapseExpandInfo", e, TPRInfo.class.getSimpleName());
                }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 5 matches the request code used in openFilter; a cancelled result leaves the selections
        // unchanged.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

            ArrayList<FilterHierarchy.FilterResponse> responseList = intent.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

            for (FilterHierarchy.FilterResponse data : responseList) {
                // Key 0 carries the first level's code and key 1 the second's; any other key is
                // ignored.
                switch (data.getKey()) {
                    case 0: {

                        selectedCategory1Code = data.getValue();
                        // The label shows the matching entry's description; if no entry matches
                        // the returned code, the old label text remains.
                        for (DbCategoryBase category : categories1) {

                            if (category.getCategoryNumber().equals(selectedCategory1Code)) {
                                categoryLabel1.setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        // In hierarchy mode, the second list is rebuilt under the newly chosen
                        // parent.
                        if (LocationConfig.getRoundMode() == 1) {
                            loadHierarchySpinner();
                        }
                        break;
                    }
                    case 1: {

                        selectedCategory2Code = data.getValue();
                        if (LocationConfig.getRoundMode() == 1) {
                            loadHierarchySpinner();
                        }
                        for (DbCategoryBase category : categories2) {

                            if (category.getCategoryNumber().equals(selectedCategory2Code)) {
                                categoryLabel2.setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        break;
                    }

                }
            }
            // Runs once, after all responses are applied, so both levels are filtered together.
            filterItems();
        }
    }

    /**
     * Shows the loading dialog, reads and converts the rows off the main thread, then finishes the
     * UI setup in a block posted to handler.
     */
    public final void loadItemsInThread() {

        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Query and row conversion both run on the worker thread; only the posted
                    // block below touches views.
                    cursor = dbHelper.getTPRPromoList();
                    loadItemList();

                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Spinners are built here, on the main thread, after the rows are
                                // loaded.
                                loadAdvanceSpinner();
                                productListView.setAdapter(new ItemAdapter(TPRInfo.this, R.layout.tprinfo_listview_readonly, allItems));
                                // The count is shown as ": N"; for 42 rows the view reads ": 42".
                                itemCount = allItems.size();
                                itemCountView = (TextView) findViewById(R.id.ItemCount);
                                if (itemCountView != null) {
                                    itemCountView.setText(": " + itemCount);
                                }

                                // A label still showing the placeholder becomes "<level name>
                                // (All)", using the name of the PRODUCT hierarchy level for that
                                // spinner's type; if the name is null or empty, the label is left
                                // as it is.
                                if (categoryLabel1.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String hierarchyName;
                                    hierarchyName = DbCommon.getHierarchyLevelName(TPRInfo.this, "PRODUCT", LocationConfig.getPrintStyle());
                                    if (hierarchyName != null && hierarchyName.length() > 0) {
                                        categoryLabel1.setText(hierarchyName + " (" + getString(R.string.Msg_All) + ")");
                                    }
                                }
                                if (categoryLabel2.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String hierarchyName;
                                    hierarchyName = DbCommon.getHierarchyLevelName(TPRInfo.this, "PRODUCT", LocationConfig.getFlag54());
                                    if (hierarchyName != null && hierarchyName.length() > 0) {
                                        categoryLabel2.setText(hierarchyName + " (" + getString(R.string.Msg_All) + ")");
                                    }
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                    } catch (Exception error) {
                        FileLogger.logException("onCreate - run", error, getClass().getSimpleName());
                    }
                }
            });
            thread.start();
        } catch (Exception error) {
            FileLogger.logException("loadViewInThread", error, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Copies every cursor row into allItems as a string map, then closes the cursor; with a null
     * cursor the previous list is kept.
     */
    public final void loadItemList() {
        if (cursor == null) {
        	return;
        }

        allItems.clear();

        try {
            	String itemDescriptionKey;
            	String itemDescriptionKey2;

            	// With no language set, or English, the "ItemDescription" key takes the
            	// ItemDescription column and the "ItemDescriptionA" key takes the ItemDescriptionA
            	// column; for any other language the two columns are swapped.
            	if (AppConstants.language== null || AppConstants.language.length() == 0 || AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
            		itemDescriptionKey2 = "ItemDescription";
            		itemDescriptionKey = "ItemDescriptionA";
            	} else {
            		itemDescriptionKey = "ItemDescription";
            		itemDescriptionKey2 = "ItemDescriptionA";
            	}

            if (cursor.moveToFirst()) {
                do {
                	currentRow = new HashMap<>();

                	// A null first description becomes "", and an empty or null second description
                	// falls back to the first, so the displayed description is never null.
                	currentRow.put("ItemDescriptionA", cursor.getString(cursor.getColumnIndex(itemDescriptionKey)) != null ? cursor.getString(cursor.getColumnIndex(itemDescriptionKey)) : "");
                	currentRow.put("ItemDescription", cursor.getString(cursor.getColumnIndex(itemDescriptionKey2)) != null && cursor.getString(cursor.getColumnIndex(itemDescriptionKey2)).length() != 0 ? cursor.getString(cursor.getColumnIndex(itemDescriptionKey2)) : currentRow.get("ItemDescriptionA") );
                    currentRow.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                    // The column name is built from the hierarchy type; for example, if
                    // getPrintStyle() returns 2, the value is read from "CategoryCode2".
                    currentRow.put("CategoryCode1", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle()))));
                    currentRow.put("CategoryCode2", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54()))));
                    currentRow.put("HierarchyID1", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyID1"))));
                    currentRow.put("HierarchyID2", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyID2"))));
                    currentRow.put("HierarchyCode", AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("HierarchyCode"))));
                    currentRow.put("PromotionDescription", cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                    // Rounded to AppStartup.getDecimalPlaces() and then formatted; for example,
                    // 1.256 rounded to 2 places gives 1.26 before formatting.
                    currentRow.put("PromotionAmount", AppUtils.formatDecimal(AppUtils.roundDecimal(cursor.getDouble(cursor.getColumnIndex("PromotionAmount")), AppStartup.getDecimalPlaces())));

                    allItems.add(currentRow);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception err) {
            FileLogger.logException("loadListView", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * In mode 0, both spinners are filled from category details for the two hierarchy types; in
     * hierarchy mode only the first is filled here, and the second is built by
     * loadHierarchySpinner.
     */
    public final void loadAdvanceSpinner() {

        try {

            if (LocationConfig.getRoundMode() == 0) {
                loadCategorySpinner(LocationConfig.getPrintStyle(), 0);
                loadCategorySpinner(LocationConfig.getFlag54(), 0);
            } else {
                loadCategorySpinner(LocationConfig.getPrintStyle(), 1);
            }
        } catch (Exception err) {
            FileLogger.logException("loadAdvanceSpinner", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Builds an "All"-first list and a matching string adapter for one spinner. category 0 reads
     * category details; category 1 reads the top hierarchy level, and only for the print-style
     * type.
     */
    public final void loadCategorySpinner(int hierarchyType, int category) {

        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<DbCategoryBase>();
            Cursor cursor = null;
            String itemDescriptionKey;
            String itemDescriptionKey2;

            // In mode 1 with any other hierarchy type the cursor stays null, so only the
            // placeholder is listed.
            if (category == 0) {
                cursor = DbCommon.getProductCategoryDetails(this, hierarchyType);
            } else if (category == 1) {
                if (hierarchyType == LocationConfig.getPrintStyle()) {
                    cursor = DbCommon.getProductHierarchy(this, hierarchyType, null);
                }
            }

            categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (category == 0 || category == 1) {
                // The placeholder uses the Msg_All text as both code and description, and that is
                // how later checks recognise "no selection".
                DbCategoryBase tempCategory = new DbCategoryBase();
                tempCategory.setCategoryNumber(getString(R.string.Msg_All));
                tempCategory.setCategoryDescription(getString(R.string.Msg_All));
                categoryAdapter.add(getString(R.string.Msg_All));
                categories.add(tempCategory);
            }

            // Hierarchy names use the language's preferred column first and fall back to the other
            // when it is null or empty.
            if (AppConstants.language== null || AppConstants.language.length() == 0 || AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                itemDescriptionKey = "Hierarchy_Name";
                itemDescriptionKey2 = "Hierarchy_NameA";
            } else {
                itemDescriptionKey = "Hierarchy_NameA";
                itemDescriptionKey2 = "Hierarchy_Name";
            }

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        DbCategoryBase category1;

                        category1 = new DbCategoryBase();

                        if (category == 0) {
                            category1.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                            category1.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                        } else if (category == 1) {
                            category1.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                            category1.setCategoryDescription(cursor.getString(cursor.getColumnIndex(itemDescriptionKey)));
                            if (category1.getCategoryDescription() == null || category1.getCategoryDescription().length() == 0) {
                                category1.setCategoryDescription(cursor.getString(cursor.getColumnIndex(itemDescriptionKey2)));
                            }
                        }
                        // Adapter strings are added in the same order as list entries, so spinner
                        // positions line up with the list.
                        categoryAdapter.add(category1.getCategoryDescription());
                        categories.add(category1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The list produced for the print-style type feeds the first spinner, and any other
            // type feeds the second.
            if (category == 0) {
                if (hierarchyType == LocationConfig.getPrintStyle()) {
                    categories1 = categories;
                    setupCategorySpinner1(categoryAdapter);
                } else {
                    categories2 = categories;
                    setupCategorySpinner2(categoryAdapter);
                }
            } else if (category == 1) {
                if (hierarchyType == LocationConfig.getPrintStyle()) {
                    categories1 = categories;
                    setupCategorySpinner1(categoryAdapter);

                    categoryLabel2.setText(categories1.get(categorySpinner1.getSelectedItemPosition()).getCategoryDescription());
                }
            }
        } catch (Exception err) {
            FileLogger.logException("loadCategoryAdvanceSpinner", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the second list from the hierarchy level given by getFlag54(), using the first
     * selection as parent when one is set.
     */
    public final void loadHierarchySpinner() {
        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<>();
            categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase tempCategory = new DbCategoryBase();
            tempCategory.setCategoryNumber(getString(R.string.Msg_All));
            String hierarchyName = "";
            hierarchyName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
            if (hierarchyName != null && hierarchyName.length() > 0) {
                // The placeholder's description becomes "<level name> (All)" when a level name
                // exists, while its spinner text stays just the Msg_All string.
                tempCategory.setCategoryDescription(hierarchyName + " (" + getString(R.string.Msg_All) + ")");
            } else {
                tempCategory.setCategoryDescription(getString(R.string.Msg_All));
            }

            categoryAdapter.add(getString(R.string.Msg_All));
            categories.add(tempCategory);


            String parentCode = null;
            // A first-level code of "0" or "All" passes a null parent to
            // DbCommon.getProductHierarchy.
            if (!selectedCategory1Code.equals("0") && !selectedCategory1Code.equals(getString(R.string.Msg_All))) {
                parentCode = selectedCategory1Code;
            }

            Cursor cursor = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(), parentCode);

            String itemDescriptionKey;
            String itemDescriptionKey2;
            if (AppConstants.language== null || AppConstants.language.length() == 0 || AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                itemDescriptionKey = "Hierarchy_Name";
                itemDescriptionKey2 = "Hierarchy_NameA";
            } else {
                itemDescriptionKey = "Hierarchy_NameA";
                itemDescriptionKey2 = "Hierarchy_Name";
            }

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        DbCategoryBase category;

                        category = new DbCategoryBase();

                        category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                        category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(itemDescriptionKey)));
                        if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                            category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(itemDescriptionKey2)));
                        }

                        categoryAdapter.add(category.getCategoryDescription());
                        categories.add(category);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // categories2 is replaced before the spinner is set up, so the listener and
            // setupCategorySpinner2 index into the new list.
            categories2 = categories;
            categorySpinner2.setAdapter(categoryAdapter);
            setupCategorySpinner2(categoryAdapter);

        } catch (Exception err) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the visible list from allItems using searchText and the two selected codes, then
     * refreshes the count and the placeholder labels.
     */
    public final void filterItems() {

        if (allItems == null) {
            return;
        }

        ArrayList<HashMap<String,String>> templist = new ArrayList<>();
        String catprod1 = selectedCategory1Code;

        HashMap<String,String> curProductCodeMap;

        // "All" is turned into "0", so both "no selection" forms mean no category filter below.
        if (selectedCategory1Code.equals(getString(R.string.Msg_All))) {
            catprod1 = "0";
        }


        String catprod2 = selectedCategory2Code;

        if (selectedCategory2Code.equals(getString(R.string.Msg_All))) {
            catprod2 = "0";
        }

        try {

            for (int i = 0; i < allItems.size(); i++) {
                curProductCodeMap = allItems.get(i);

                String tempCat1 = "0";
                String tempCat2 = "0";
                String tempHierarchy = "0";

                // Only one kind of key is filled for each item: HierarchyCode in hierarchy mode,
                // or both CategoryCodes otherwise, with single quotes removed. The unused keys
                // stay "0", and the != "0" guards below make their alternatives false.
                if (LocationConfig.getRoundMode() != 0) {
                    tempHierarchy = curProductCodeMap != null && curProductCodeMap.get("HierarchyCode") != null ? curProductCodeMap.get("HierarchyCode").replace("'", "") : "0";
                } else {
                    tempCat1 = curProductCodeMap != null && curProductCodeMap.get("CategoryCode1") != null ? curProductCodeMap.get("CategoryCode1").replace("'", "") : "0";
                    tempCat2 = curProductCodeMap != null && curProductCodeMap.get("CategoryCode2") != null ? curProductCodeMap.get("CategoryCode2").replace("'", "") : "0";
                }

                // With no filter at all, items are not copied here; the full allItems list is
                // shown further down.
                if (searchText.equals("") && catprod1.equals("0") && catprod2.equals("0")) {
                    continue;
                }

                if (!searchText.equals("") && !catprod1.equals("0") && !catprod2.equals("0")) {
                    if (!(matchesWildcard(curProductCodeMap) && tempCat1.equals(catprod1) && !tempCat1.equals("0") && tempCat2.equals(catprod2) && !tempCat2.equals("0")
                            || tempHierarchy.startsWith(catprod1) && tempHierarchy.startsWith(catprod2) && !tempHierarchy.equals("0"))) {
                        continue;
                    }
                } else if (!searchText.equals("") && !catprod1.equals("0")) {
                    // Example: with catprod1 "12" in hierarchy mode, an item with HierarchyCode
                    // "1205" passes when its text also matches the search words.
                    if (!(matchesWildcard(curProductCodeMap) && (tempCat1.equals(catprod1) && !tempCat1.equals("0") || tempHierarchy.startsWith(catprod1) && !tempHierarchy.equals("0")))) {
                        continue;
                    }
                } else if (!searchText.equals("") && !catprod2.equals("0")) {
                    if (!(matchesWildcard(curProductCodeMap) && (tempCat2.equals(catprod2) && !tempCat2.equals("0") || tempHierarchy.startsWith(catprod2) && !tempHierarchy.equals("0")))) {
                        continue;
                    }
                } else if (!catprod1.equals("0") && !catprod2.equals("0")) {
                    if (!(tempCat1.equals(catprod1) && !tempCat1.equals("0") && tempCat2.equals(catprod2) && !tempCat2.equals("0") || tempHierarchy.startsWith(catprod1) && !tempHierarchy.equals("0") && tempHierarchy.startsWith(catprod2))) {
                        continue;
                    }
                } else if (!(matchesWildcard(curProductCodeMap) && !searchText.equals("") || tempCat1.equals(String.valueOf(catprod1)) && !tempCat1.equals("0") || tempHierarchy.startsWith(String.valueOf(catprod1)) && !tempHierarchy.equals("0")
                        || tempCat2.equals(String.valueOf(catprod2)) && !tempCat2.equals("0") || tempHierarchy.startsWith(String.valueOf(catprod2)) && !tempHierarchy.equals("0"))) {
                    continue;
                }

                templist.add(curProductCodeMap);
            }

            // Without any filter the master list is attached directly; otherwise the filtered copy
            // is attached.
            if (searchText.equals("") && catprod1.equals("0") && catprod2.equals("0")) {
                productListView.setAdapter(new ItemAdapter(this, R.layout.tprinfo_listview_readonly, allItems));
                itemCount = allItems.size();
                if (itemCountView != null) {
                    itemCountView.setText(": " + itemCount);
                }
            } else {
                productListView.setAdapter(new ItemAdapter(this, R.layout.tprinfo_listview_readonly, templist));
                itemCount = templist.size();
                if (itemCountView != null) {
                    itemCountView.setText(": " + itemCount);
                }
            }

            // Labels still showing the placeholder are renamed to "<level name> (All)", as in the
            // loader.
            if (categoryLabel1.getText().toString().contains(getString(R.string.Msg_All))) {
                String hierarchyName = "";
                hierarchyName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getPrintStyle());
                if (hierarchyName != null && hierarchyName.length() > 0) {
                    categoryLabel1.setText(hierarchyName + " (" + getString(R.string.Msg_All) + ")");
                }
            }
            if (categoryLabel2.getText().toString().contains(getString(R.string.Msg_All))) {
                String hierarchyName = "";
                hierarchyName = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
                if (hierarchyName != null && hierarchyName.length() > 0) {
                    categoryLabel2.setText(hierarchyName + " (" + getString(R.string.Msg_All) + ")");
                }
            }


        } catch (Exception err) {
            FileLogger.logException("filterdData", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Splits the search text on spaces; each word must appear, ignoring case, in the item code or
     * in either description. One failing word returns false.
     */
    public final boolean matchesWildcard(HashMap<String,String> productMap) {
        boolean bRet = false;
        try {
            String[] words;

            // Example: "milk 1l" gives ["milk", "1l"], and both words must be found somewhere in
            // the three fields.
            if (String.valueOf(searchText).contains(" ")) {
                words = String.valueOf(searchText).split(" ");
            } else {
                words = new String[]{String.valueOf(searchText)};
            }

            for (String word : words) {

                if (!productMap.get("ItemDescription").toUpperCase().contains(word.toUpperCase()) &&
                        !productMap.get("ItemCode").toUpperCase().contains(word.toUpperCase()) &&
                        !productMap.get("ItemDescriptionA").toUpperCase().contains(word.toUpperCase())) {
                    return false;
                }

                // Set only after a word passes, so the result is true only when every word
                // matched.
                bRet = true;
            }
            return bRet;
        } catch (Exception err) {
            FileLogger.logException("wildCardFilter", err, TPRInfo.class.getSimpleName());
            // If a field is null, the exception is logged and whatever result had built up is
            // returned: false if the first word failed this way, true if earlier words had passed.
            return bRet;
        }
    }

    /**
     * Caches one row's text views and separator so getView looks them up only when a row is
     * inflated.
     */
    public class ItemHolder {
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public LinearLayout separator;
    }

    /**
     * Attaches the adapter, shows the description of the selected entry, and installs the listener
     * that updates the first code and refilters.
     */
    public void setupCategorySpinner1(ArrayAdapter<String> categoryAdapter) {

        try {


            categorySpinner1.setAdapter(categoryAdapter);

            // Position indexes categories1 directly, which relies on the adapter and the list
            // having been built together.
            if (categories1.get(categorySpinner1.getSelectedItemPosition()) != null) {

                categoryLabel1.setText(categories1.get(categorySpinner1.getSelectedItemPosition()).getCategoryDescription());
            }
            categorySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        //important for filters
                        selectedCategory1Code = categories1.get(position).getCategoryNumber();
                        categoryLabel1.setText(categories1.get(position).getCategoryDescription());

                        // In hierarchy mode, a new first choice rebuilds the second list under it
                        // before filtering.
                        if (LocationConfig.getRoundMode() == 1) {
                            loadHierarchySpinner();
                        }
                        filterItems();
                    } catch (Exception err) {
                        FileLogger.logException("setAdvanceSpinner1 - onItemSelected", err, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception err) {
            FileLogger.logException("setAdvanceSpinner1", err, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Same as for the first spinner, but a selection here only updates the second code and label
     * and then refilters.
     */
    public void setupCategorySpinner2(ArrayAdapter<String> categoryAdapter) {
        try {


            categorySpinner2.setAdapter(categoryAdapter);
            if (categories2.get(categorySpinner2.getSelectedItemPosition()) != null) {
                categoryLabel2.setText(categories2.get(categorySpinner2.getSelectedItemPosition()).getCategoryDescription());
            }

            categorySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedCategory2Code = categories2.get(position).getCategoryNumber();
                        categoryLabel2.setText(categories2.get(position).getCategoryDescription());
                        filterItems();
                    } catch (Exception err) {
                        FileLogger.logException("setAdvanceSpinner2 - onItemSelected", err, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception err) {
            FileLogger.logException("setAdvanceSpinner2", err, TPRInfo.class.getSimpleName());
        }
    }

    @Override
    public void prepareSubMenu(Menu menu) {

        menu.clear();
        menu.add(1, 1, 0, R.string.TitleText_Filter);
        menu.findItem(1).setIcon(R.drawable.action_filter);

    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case 1:

                    FileLogger.writeTaggedLog("CustomerSelction - onOptionsItemSelected Case 0", getClass().getSimpleName(), 3 , "NAV");
                    openFilterDialog();
                    break;
                default:
                    return false;
            }
        } catch (Exception err) {
            FileLogger.logException("onToolBarMenuItemSelected", err, TPRInfo.class.getSimpleName());
        }
        return true;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        filterItems();
        AppUtils.saveHistory(this, query);
    }

    @Override
    public void onSwipeRight() {
        goBack();
    }

    /**
     * An expanded search view is collapsed and searchText cleared before finish();
     * saveHistoryToFile runs afterwards in the same call.
     */
    public final void goBack() {
        try {
            //collapse the search view before finishing the activity
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);

            if ((toolbar != null) && toolbar.hasExpandedActionView()) {
                toolbar.collapseActionView();
                searchText = "";
            }

            finish();

            AppUtils.saveHistoryToFile(this);
        } catch (Exception error) {
            FileLogger.logException("setBackView", error, TPRInfo.class.getSimpleName());
        }
    }

    /**
     * Shows rows from displayedItems, with a separator colored by whether a row's HierarchyCode
     * equals the one on the row above.
     */
    public class ItemAdapter extends BaseAdapter {
        public int layoutId = 0;

        public ItemAdapter(Context context, int textViewResourceId,
                           ArrayList<HashMap<String,String>> items) {

            displayedItems = items;
            layoutId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position and not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {


                ItemHolder viewHolder;

                // New views are inflated and their holder is stored as the tag; recycled views
                // reuse that holder.
                if (convertView == null) {
                    viewHolder = new ItemHolder();
                    LayoutInflater vi = (LayoutInflater) TPRInfo.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(layoutId, null);

                    viewHolder.text1 = (TextView) convertView.findViewById(R.id.tv1);
                    viewHolder.text2 = (TextView) convertView.findViewById(R.id.tv2);
                    viewHolder.text3 = (TextView) convertView.findViewById(R.id.tv3);
                    viewHolder.text4 = (TextView) convertView.findViewById(R.id.tv4);
                    viewHolder.separator = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ItemHolder) convertView.getTag();
                }
                if (viewHolder != null) {
                    viewHolder.text1.setText(displayedItems.get(position).get(displayColumns[0]));
                    viewHolder.text2.setText(displayedItems.get(position).get(displayColumns[1]));
                    viewHolder.text3.setText(displayedItems.get(position).get(displayColumns[2]));
                    viewHolder.text4.setText(displayedItems.get(position).get(displayColumns[3]));
                    // Row 0 is compared with itself, so when its HierarchyCode is non-null it gets
                    // the same-group color. Example: codes A, A, B give rows 0 and 1
                    // color_lin_seperator and row 2 color_lin_basepack_seperator.
                    int upperPosition = position > 0 ? position - 1 : 0;
                    // If either code is null, the separator color is not changed.
                    if (displayedItems.get(upperPosition).get(displayColumns[4]) != null && displayedItems.get(position).get(displayColumns[4]) != null) {
                        if (displayedItems.get(position).get(displayColumns[4]).equals(displayedItems.get(upperPosition).get(displayColumns[4]))) {
                            viewHolder.separator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                        } else {
                            viewHolder.separator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                        }
                    }
                }
            } catch (Exception err) {
                FileLogger.logException("getView", err, ItemAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }
}
