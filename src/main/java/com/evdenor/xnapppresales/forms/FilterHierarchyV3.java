/*
 * Runs a dialog-styled screen where the user narrows a product or customer list by choosing a
 * value for each of a stack of filter levels, then sends the choices back to the screen that
 * launched it. The static levelLists supplies one list of choices per level, and selectedMap
 * records the current choice per level index; the user's actions rewrite both. A tap on an
 * overview row opens that level's entries in filterList and sets editMode to a nonzero value. Taps
 * there either toggle entries in level1Filters, level2Filters or productFilters, or pick a single
 * value into selectedMap. Picks at levels 0 and 1 rebuild each other's choice lists from the
 * database, and a pick at level 2 can insert or remove an extra child level at index 3 through
 * prepareLevelLists. The toolbar's clear and done items reset or commit the open level; from the
 * overview they end the screen through btnReturnResponse, which packs selectedMap into
 * FilterResponse objects on the result intent.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.model.FilterSelection;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Activity hosting the filter dialog. initialize must run after setContentView, because bindViews
 * looks up the list and toolbar in that layout. Every later method assumes initialize has already
 * created selectedMap, the three MultiFilter lists and the adapter.
 */
public class FilterHierarchyV3 extends Activity {


    /**
     * Intent extra keys shared with the launching screen. initialize reads these names, and
     * btnReturnResponse writes the result under EXTRA_RESPONSE_DATA.
     */
    public static String EXTRA_FILTER_SIZE = "filterSize";
    public static String EXTRA_RESPONSE_DATA = "responseData";
    public static String EXTRA_FILTER_TYPE = "iFilterType";
    public static String EXTRA_MULTI_SELECTED_DESC = "multiSelectedDesc";
    public static String EXTRA_MULTI_SELECTED_DESC_LEVEL1 = "multiSelectedDescLevel1";
    public static String EXTRA_MULTI_SELECTED_DESC_LEVEL2 = "multiSelectedDescLevel2";
    public static String EXTRA_SELECTED_ID = "selectedId";
    public static String EXTRA_SCREEN_TYPE = "iScreenType";
    public static String EXTRA_SELECTED_FILTER = "SelectedFilter";
    /**
     * Static choice lists. levelLists holds one list per filter row, in row order, and the two
     * category lists feed loadAdvanceSpinner. This class rearranges them with set, add and remove
     * but never creates them, so they must already be non-null when initialize runs.
     */
    public static ArrayList<ArrayList<DbCategoryBase>> levelLists;
    public static ArrayList<DbCategoryBase> customerCategories;
    public static ArrayList<DbCategoryBase> productCategories;
    /**
     * Number of filter levels the caller reports. restoreSelectedIds stops at it, clearing from
     * the overview adds keys 4 to 6 only when it is above 4, and prepareLevelLists acts only when
     * it is at least 4.
     */
    public static int filterSize;
    public Toolbar toolbar;
    public FilterAdapter adapter;
    /**
     * Key that stands for every value at level 2; any reset of level 2 stores it in place of the
     * ALL key used by the other levels. initialize overwrites the default with the value from the
     * intent.
     */
    public String normAllId = "0";
    /**
     * Read from a byte extra. When it is 1, a change at level 0 or 1 rebuilds the other level's
     * choices, and getLevelLabel takes level names from the database instead of from
     * LocationConfig.
     */
    public int filterType = 0;
    /**
     * 0 selects the product hierarchy and 1 the customer hierarchy, as getLevelLabel and
     * readLevelDefinitions show; getLevelLabel returns no label for any other value.
     */
    public int screenType = 0;
    /**
     * -1 for normal use. Any other value makes every single-value tap return the result at once,
     * instead of going back to the overview.
     */
    public int selectedFilterIndex = -1;
    /**
     * Multi-select state per level, matched to entries by category number: productFilters for the
     * toggle level, level1Filters for level 0 and level2Filters for level 1. Each MultiFilter
     * keeps the key, the shown text and the on flag, so an entry's state outlives a rebuilt list.
     */
    public ArrayList<MultiFilter> productFilters;
    public ArrayList<MultiFilter> level1Filters;
    public ArrayList<MultiFilter> level2Filters;
    /**
     * filterList holds the entries shown while a level is open, without its ALL, Selected or
     * null-numbered entries. filterEntries is the list built by the most recent rebuild of level 0
     * or level 1.
     */
    public ArrayList<DbCategoryBase> filterList, filterEntries;
    /**
     * Per-level ids and labels sent by the caller, read by index in restoreSelectedIds; the
     * description list must be at least as long as the ids that are used.
     */
    public ArrayList<String> filterDescriptions, selectedIds;
    /**
     * Current choice per level index. btnReturnResponse reports entries in the LinkedHashMap's
     * insertion order, and removing a key before putting it again moves it to the end. In the
     * product hierarchy with sort order 1, key 3 holds the child-category choice and key 4 the
     * multi-select pick, even while no child row is shown.
     */
    public LinkedHashMap<Integer, FilterSelection> selectedMap;
    /**
     * selectedLevel is the row whose list is open. editMode 0 shows the overview rows and any
     * other value shows filterList. screenHeight is the display height in pixels that
     * adjustWindowSize compares against.
     */
    public int selectedLevel = 0, editMode = 0, screenHeight;
    public DisplayMetrics metrics;
    public ListView listView;
    /**
     * True when the level-2 choice has child categories. In that case an extra row sits at index
     * 3, and with sort order 1 the product toggle list moves from index 3 to index 4.
     */
    public boolean hierarchyFlag = false;

    /**
     * Gives the heading for overview row 0 or 1, used when that row shows an all-value. The
     * hierarchy level number comes from two LocationConfig calls for products and two others for
     * customers. With filterType other than 1 the label comes from LocationConfig for that number;
     * with filterType 1 it comes from DbCommon.getHierarchyLevelName. Rows 2 and up, and screen
     * types other than 0 and 1, get an empty string, which makes getView fall back to the entry's
     * own text.
     */
    public final String getLevelLabel(int level) {
        String mainCode;
        int intLevel;
        if (screenType == 0) {
            mainCode = "PRODUCT";

            switch (level) {
                case 0:
                    intLevel = LocationConfig.getPrintStyle();
                    break;

                case 1:
                    intLevel = LocationConfig.getFlag54();
                    break;

                default:
                    return "";
            }
            if (filterType != 1) {
                return LocationConfig.getCurrencyLabel(intLevel);
            }
        } else if (screenType == 1) {
            mainCode = "CUSTOMER";

            switch (level) {
                case 0:
                    intLevel = LocationConfig.getIndentLevel();
                    break;

                case 1:
                    intLevel = LocationConfig.getAlignMode();
                    break;

                default:
                    return "";
            }
            if (filterType != 1) {
                return LocationConfig.getDenominationLabel(intLevel);
            }
        } else {
            return "";
        }
        return DbCommon.getHierarchyLevelName(this, mainCode, intLevel);
    }

    /**
     * Turns each selectedMap entry into a FilterResponse whose code is the level index, stores the
     * list on the launching intent under EXTRA_RESPONSE_DATA, sets RESULT_OK and closes. An
     * exception inside the loop is logged, and the activity then stays open with no result set.
     * The view argument is never read, which is why the toolbar handlers pass null.
     */
    public void btnReturnResponse(View v) {
        try {
            ArrayList<FilterResponse> result = new ArrayList<>();

            FilterResponse resObj;
            // Keys are visited in insertion order, so the response list follows the order in which
            // levels were last stored.
            for (Integer key : selectedMap.keySet()) {
                resObj = new FilterResponse();
                resObj.setCode(key);
                // The product hierarchy with sort order 1 treats two keys specially. Without the
                // child level, key 3 is always reported as ALL with the all-wording, whatever is
                // stored there, and key 4 carries the multi-select list with an empty value. With
                // the child level, key 4 carries the list and no value is set.
                if (screenType == 0 && (LocationConfig.getSortOrder() == 1)) {
                    if (!hierarchyFlag) {
                        String name, value = "";
                        if (resObj.getCode() == 3) {
                            name = "ALL";
                            value = getString(R.string.Msg_All);
                        } else if (key == 4) {
                            name = selectedMap.get(key).getKey();
                            resObj.setFilters(selectedMap.get(key).getItems());
                        } else {
                            name = selectedMap.get(key).getKey();
                            value = selectedMap.get(key).getLabel();
                        }
                        resObj.setName(name);
                        resObj.setValue(value);
                    } else {
                        if (key == 4) {
                            resObj.setName(selectedMap.get(key).getKey());
                            resObj.setFilters(selectedMap.get(key).getItems());
                        } else {
                            resObj.setName(selectedMap.get(key).getKey());
                            resObj.setValue(selectedMap.get(key).getLabel());
                        }
                    }
                } else {
                    resObj.setName(selectedMap.get(key).getKey());
                    resObj.setValue(selectedMap.get(key).getLabel());
                }

                // Levels 0 and 1 always carry their items, which are null when the level was
                // stored without a list, for example after a reset to ALL.
                if (key == 0) {
                    resObj.setFilters(selectedMap.get(key).getItems());
                }
                if (key == 1) {
                    resObj.setFilters(selectedMap.get(key).getItems());
                }
                result.add(resObj);
            }

            // The result goes on the intent that started the activity, so the extras the caller
            // sent travel back with the response.
            Intent i = getIntent();
            i.putParcelableArrayListExtra(EXTRA_RESPONSE_DATA, result);
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception ex) {
            FileLogger.logException("btnReturnResponse", ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    /**
     * Looks up the list and toolbar, inflates the filter menu and wires its two items. Both
     * handlers below change selectedMap and editMode, then redraw the list and resize the window
     * to the new row count.
     */
    public final void bindViews() {
        listView = (ListView) findViewById(R.id.expandablelistView_Dashboard);
        toolbar = (Toolbar) findViewById(R.id.toolbar_header);
        toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_clear) {
                    // From the overview, clear resets every level to its all-value and returns the
                    // result immediately. Level 2 uses normAllId, level 3 uses the Msg_IQAll
                    // label, and keys 4 to 6 are added only when filterSize is above 4.
                    if (editMode == 0) {
                        selectedMap.clear();
                        selectedMap.put(0
                                , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        selectedMap.put(1
                                , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        selectedMap.put(2
                                , new FilterSelection(normAllId, getString(R.string.Msg_All), null));
                        selectedMap.put(3
                                , new FilterSelection("ALL", getString(R.string.Msg_IQAll), null));
                        if (filterSize > 4) {
                            selectedMap.put(4
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            selectedMap.put(5
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            selectedMap.put(6
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        }
                        btnReturnResponse(null);
                    } else {
                        // With a level open, clear resets only that level and does not return the
                        // result. Setting editMode to 0 at the end brings the overview back.
                        if (selectedLevel == 0) {
                            // Clearing level 0 also empties the level-1 picks, so no level-1 pick
                            // remains from a list that the old level-0 keys had filtered.
                            if (level1Filters != null && level1Filters.size() > 0) {
                                level1Filters.clear();
                            }
                            if (level2Filters != null && level2Filters.size() > 0) {
                                level2Filters.clear();
                            }
                            // Removing the key before putting it again moves it to the end of
                            // selectedMap's iteration order, and so to the end of the response
                            // list.
                            selectedMap.remove(0);
                            selectedMap.put(0
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            // Rebuilds level 1's choices from the full category list, then level
                            // 0's from the database. With level2Filters now empty,
                            // loadParentSpinner lists all parents and leaves level 0 at its first
                            // entry, ALL.
                            if (filterType == 1) {
                                loadAdvanceSpinner();
                                loadParentSpinner();
                            }
                        } else if (selectedLevel == 1) {
                            if (level2Filters != null && level2Filters.size() > 0) {
                                level2Filters.clear();
                            }
                            selectedMap.remove(1);
                            selectedMap.put(1
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            if (filterType == 1) {
                                loadParentSpinner();
                            }
                        } else if (selectedLevel == 2) {
                            // Resetting level 2 also resets level 3, because the child row depends
                            // on level 2's choice. prepareLevelLists then recomputes the child row
                            // for the reset choice.
                            selectedMap.remove(2);
                            selectedMap.put(2, new FilterSelection(normAllId,
                                    getString(R.string.Msg_All), null));
                            selectedMap.put(3, new FilterSelection("ALL",
                                    getString(R.string.Msg_IQAll), null));
                            prepareLevelLists(selectedLevel);
                        } else if (selectedLevel == 3) {
                            // The toggles may have switched the stock, order and pre-order texts
                            // to their taken wording. Clearing the list turns every entry back to
                            // its not-taken text, but only when there were saved picks.
                            if (productFilters != null && productFilters.size() > 0) {
                                productFilters.clear();
                                for (DbCategoryBase listObj : levelLists.get(selectedLevel)) {
                                    switch (listObj.getCategoryNumber()) {
                                        case "StkTakeOrder":
                                        case "StkTake":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.Msg_StockNotTaken));
                                            break;


                                        case "OrderTaken":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.LblText_OrderNotTaken));
                                            break;

                                        case "PreOrderTaken":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.LblText_PreOrderNotTaken));
                                            break;
                                    }
                                }
                            }
                            selectedMap.remove(3);
                            selectedMap.put(3, new FilterSelection("ALL",
                                    getString(R.string.Msg_IQAll), null));
                        } else if (selectedLevel >= 3) {
                            // Levels above 3 get the same reset, but store the Msg_All label
                            // instead of Msg_IQAll.
                            selectedMap.remove(selectedLevel);

                            if (productFilters != null && productFilters.size() > 0) {
                                productFilters.clear();
                                for (DbCategoryBase listObj : levelLists.get(selectedLevel)) {
                                    switch (listObj.getCategoryNumber()) {
                                        case "StkTakeOrder":
                                        case "StkTake":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.Msg_StockNotTaken));
                                            break;


                                        case "OrderTaken":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.LblText_OrderNotTaken));
                                            break;

                                        case "PreOrderTaken":
                                            listObj.setCategoryDescription(
                                                    getString(R.string.LblText_PreOrderNotTaken));
                                            break;
                                    }
                                }
                            }

                            selectedMap.put(selectedLevel
                                    , new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        }
                        editMode = 0;
                    }
                    adapter.notifyDataSetChanged();
                    adjustWindowSize();
                } else if (item.getItemId() == R.id.item_done) {
                    if (editMode != 0) {
                        if (LocationConfig.getSortOrder() == 1 && screenType == 0) {
                            // The product toggle list is stored under key 4 in both layouts: under
                            // selectedLevel + 1 when it is row 3, and under selectedLevel when it
                            // is row 4.
                            if (!hierarchyFlag && selectedLevel == 3) {
                                selectedMap.put(selectedLevel + 1
                                        , new FilterSelection("Selected"
                                                , getString(R.string.Msg_MultiSelected), productFilters));
                            } else if (hierarchyFlag && selectedLevel == 4) {
                                selectedMap.put(selectedLevel
                                        , new FilterSelection("Selected"
                                                , getString(R.string.Msg_MultiSelected), productFilters));
                            } else {
                                // Levels 0 and 1 store their lists under the ALL key; any other
                                // level gets ALL with no items. A single-value level is still open
                                // here only when no new value was picked, since a pick sets
                                // editMode to 0, so done leaves that level at ALL.
                                if (selectedLevel == 0) {
                                    selectedMap.put(selectedLevel
                                            , new FilterSelection("ALL"
                                                    , getString(R.string.Msg_MultiSelected), level1Filters));
                                } else if (selectedLevel == 1) {
                                    selectedMap.put(selectedLevel
                                            , new FilterSelection("ALL"
                                                    , getString(R.string.Msg_MultiSelected), level2Filters));
                                } else {
                                    selectedMap.put(selectedLevel, new FilterSelection("ALL"
                                            , getString(R.string.Msg_All), null));
                                }
                            }
                        } else {
                            if (selectedLevel == 0) {
                                selectedMap.put(selectedLevel
                                        , new FilterSelection("ALL"
                                                , getString(R.string.Msg_MultiSelected), level1Filters));
                            } else if (selectedLevel == 1) {
                                selectedMap.put(selectedLevel
                                        , new FilterSelection("ALL"
                                                , getString(R.string.Msg_MultiSelected), level2Filters));
                            } else {
                                selectedMap.put(selectedLevel, new FilterSelection("ALL"
                                        , getString(R.string.Msg_All), null));
                            }
                        }
                        editMode = 0;
                        adapter.notifyDataSetChanged();
                        toolbar.setTitle(getString(R.string.LblText_Select));
                        adjustWindowSize();
                        return true;
                    }
                    btnReturnResponse(null);
                }
                // Returns false for clear and for done from the overview; only done that commits
                // an open level returns true.
                return false;
            }
        });
    }

    /**
     * Reads the caller's extras, rebuilds selectedMap, measures the screen, sets up the adapter
     * and handles row taps. The order matters: restoreSelectedIds needs filterType, filterSize,
     * the ids and the descriptions read first. The three MultiFilter lists default to empty
     * afterwards, so later code never meets null. Any exception is logged under the method's name
     * and leaves the screen only partly set up.
     */
    public final void initialize() {
        try {
            bindViews();
            selectedIds = new ArrayList<>();
            selectedMap = new LinkedHashMap<>();
            selectedIds = getIntent().getStringArrayListExtra(EXTRA_SELECTED_ID);
            productFilters = getIntent()
                    .getParcelableArrayListExtra(EXTRA_MULTI_SELECTED_DESC);
            level1Filters = getIntent()
                    .getParcelableArrayListExtra(EXTRA_MULTI_SELECTED_DESC_LEVEL1);
            level2Filters = getIntent()
                    .getParcelableArrayListExtra(EXTRA_MULTI_SELECTED_DESC_LEVEL2);
            // The filter type is read as a byte extra. The caller must put a byte, because a value
            // of another type yields the default 0.
            filterType = getIntent().getByteExtra(EXTRA_FILTER_TYPE, (byte) 0);
            screenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, 0);
            filterSize = getIntent().getIntExtra(EXTRA_FILTER_SIZE, 0);
            filterDescriptions = getIntent().getStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC");
            normAllId = getIntent().getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_NORM_ALL_ID");
            filterList = new ArrayList<>();
            selectedFilterIndex = getIntent().getIntExtra(EXTRA_SELECTED_FILTER, -1);
            restoreSelectedIds();

            if (productFilters == null) {
                productFilters = new ArrayList<>();
            }
            if (level1Filters == null) {
                level1Filters = new ArrayList<>();
            }
            if (level2Filters == null) {
                level2Filters = new ArrayList<>();
            }
            // Screen height is taken once here; adjustWindowSize compares the summed row heights
            // against it on every redraw.
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            // The level-2 choice that restoreSelectedIds just stored decides whether the
            // child-category row is inserted before the first draw.
            prepareLevelLists(2);
            adapter = new FilterAdapter();
            listView.setAdapter(adapter);

            adjustWindowSize();

            // What a row tap does depends on editMode. In the overview, a tap opens that level's
            // list; with a list open, a tap toggles or picks an entry. Every path ends by
            // redrawing and resizing, and exceptions are only printed.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (editMode != 0) {
                            // Product toggle level: a tap removes a saved entry, resetting its
                            // text and its selected flag, or adds the entry with its current
                            // selected flag. The on and off state itself changes only through the
                            // row's switch.
                            if (LocationConfig.getSortOrder() == 1 && screenType == 0
                                    && ((!hierarchyFlag && selectedLevel == 3)
                                    || (hierarchyFlag && selectedLevel == 4))) {
                                boolean preExists = false;
                                MultiFilter filterObj = new MultiFilter();

                                DbCategoryBase listObj;
                                listObj = filterList.get(position);
                                filterObj.setEnabled(listObj.isSelected());
                                filterObj.setValue(listObj.getCategoryDescription());
                                filterObj.setKey(listObj.getCategoryNumber());
                                filterObj.setSelectedIndex(listObj.getType());

                                // Matching is by category number, ignoring case, and only the
                                // first match is removed.
                                for (int i = 0; i < productFilters.size(); i++) {
                                    if (productFilters.get(i).getKey()
                                            .equalsIgnoreCase(listObj.getCategoryNumber())) {
                                        preExists = true;
                                        productFilters.remove(i);

                                        switch (listObj.getCategoryNumber()) {
                                            case "StkTakeOrder":
                                            case "StkTake":
                                                listObj.setCategoryDescription(
                                                        getString(R.string.Msg_StockNotTaken));
                                                break;

                                            case "OrderTaken":
                                                listObj.setCategoryDescription(
                                                        getString(R.string.LblText_OrderNotTaken));
                                                break;


                                            case "PreOrderTaken":
                                                listObj.setCategoryDescription(
                                                        getString(R.string.LblText_PreOrderNotTaken));
                                                break;
                                        }
                                        listObj.setSelected(false);
                                        break;
                                    }
                                }

                                if (!preExists) {
                                    productFilters.add(filterObj);
                                }
                            } else if (selectedLevel == 0) {
                                // Level 0 tap: toggles the key in level1Filters and stores a new
                                // pick as on. loadAdvanceSpinner then rebuilds level 1's choices,
                                // keeping only categories that start with a picked key.
                                boolean preExists = false;
                                MultiFilter filterObj = new MultiFilter();

                                DbCategoryBase listObj;
                                listObj = filterList.get(position);
                                filterObj.setEnabled(listObj.isSelected());
                                filterObj.setValue(listObj.getCategoryDescription());
                                filterObj.setKey(listObj.getCategoryNumber());
                                filterObj.setSelectedIndex(listObj.getType());

                                for (int i = 0; i < level1Filters.size(); i++) {
                                    if (level1Filters.get(i).getKey()
                                            .equalsIgnoreCase(listObj.getCategoryNumber())) {
                                        preExists = true;
                                        level1Filters.remove(i);
                                        listObj.setSelected(false);
                                        break;
                                    }
                                }

                                if (!preExists) {
                                    filterObj.setEnabled(true);
                                    level1Filters.add(filterObj);
                                }
                                loadAdvanceSpinner();
                            } else if (selectedLevel == 1) {
                                // Level 1 tap: toggles the key in level2Filters. loadParentSpinner
                                // then makes level 0 list and pick the parents of the chosen
                                // level-1 keys.
                                boolean preExists = false;
                                MultiFilter filterObj = new MultiFilter();

                                DbCategoryBase listObj;
                                listObj = filterList.get(position);
                                filterObj.setEnabled(listObj.isSelected());
                                filterObj.setValue(listObj.getCategoryDescription());
                                filterObj.setKey(listObj.getCategoryNumber());
                                filterObj.setSelectedIndex(listObj.getType());

                                for (int i = 0; i < level2Filters.size(); i++) {
                                    if (level2Filters.get(i).getKey()
                                            .equalsIgnoreCase(listObj.getCategoryNumber())) {
                                        preExists = true;
                                        level2Filters.remove(i);
                                        listObj.setSelected(false);
                                        break;
                                    }
                                }

                                if (!preExists) {
                                    filterObj.setEnabled(true);
                                    level2Filters.add(filterObj);
                                }
                                loadParentSpinner();
                            } else {
                                // Single-value levels. filterList leaves out the ALL and Selected
                                // entries, so the tapped position is mapped back, by category
                                // number, to its index in the full level list. For example, with
                                // the level list [ALL, A, B] shown as [A, B], tapping B at
                                // position 1 becomes index 2.
                                ArrayList<DbCategoryBase> levelList = levelLists.get(selectedLevel);
                                DbCategoryBase listObj;
                                listObj = levelList.get(position);
                                for (int i = 0; i < levelList.size(); i++) {
                                    DbCategoryBase levelItem = levelList.get(i);
                                    if (levelItem.getCategoryNumber()
                                            .equals(filterList.get(position).getCategoryNumber())) {
                                        listObj = levelItem;
                                        position = i;
                                        break;
                                    }
                                }

                                FilterSelection filterObj = selectedMap.get(selectedLevel);
                                // An entry with a type above 0 is identified by that type, which
                                // getView put on the name view's tag. Tapping the current choice
                                // again resets the level to ALL (normAllId at level 2) and keeps
                                // the list open; a new choice is stored and closes the list.
                                if (listObj.getType() > 0) {
                                    if (!filterObj.getKey()
                                            .equals(view.findViewById(R.id.tvFilterName).getTag()
                                                    .toString())) {
                                        if (LocationConfig.getSortOrder() == 1 && screenType == 0) {
                                            if (!hierarchyFlag && selectedLevel == 3) {
                                                selectedMap.put(selectedLevel + 1
                                                        , new FilterSelection(view.findViewById(R.id.tvFilterName).getTag()
                                                                .toString(), ((TextView) view.findViewById(R.id.tvFilterName)).getText()
                                                                .toString(), productFilters));
                                            } else {
                                                selectedMap.put(selectedLevel
                                                        , new FilterSelection(
                                                                view.findViewById(R.id.tvFilterName).getTag().toString()
                                                                , ((TextView) view.findViewById(R.id.tvFilterName)).getText().toString()
                                                                , null));
                                            }
                                        } else {
                                            selectedMap.put(selectedLevel
                                                    , new FilterSelection(
                                                            view.findViewById(R.id.tvFilterName).getTag().toString()
                                                            , ((TextView) view.findViewById(R.id.tvFilterName)).getText().toString()
                                                            , null));
                                        }
                                        editMode = 0;
                                    } else {
                                        if (selectedLevel == 2) {
                                            selectedMap.put(selectedLevel, new FilterSelection(
                                                    normAllId,
                                                    getString(R.string.Msg_All),
                                                    null));
                                        } else {
                                            selectedMap.put(selectedLevel,
                                                    new FilterSelection("ALL",
                                                            getString(R.string.Msg_All),
                                                            null));
                                        }
                                    }
                                } else {
                                    // An entry without a type is identified by its category
                                    // number, and a null or empty number is ignored. The same
                                    // rules apply: the current choice resets to ALL, and a new one
                                    // is stored and closes the list.
                                    if (listObj.getCategoryNumber() != null && listObj.getCategoryNumber().length() > 0) {
                                        if (!filterObj.getKey().equals(levelList.get(position).getCategoryNumber())) {
                                            selectedMap.put(selectedLevel, new FilterSelection(
                                                    levelList.get(position).getCategoryNumber()
                                                    , levelList.get(position).getCategoryDescription()
                                                    , null));
                                            editMode = 0;
                                        } else {
                                            selectedMap.put(selectedLevel,
                                                    new FilterSelection("ALL",
                                                            getString(R.string.Msg_All),
                                                            null));
                                        }
                                    }
                                }

                                // A new level-2 choice can add or drop the child row. An existing
                                // level-3 choice is reset to ALL because it belonged to the
                                // previous level-2 value.
                                if (selectedLevel == 2) {
                                    prepareLevelLists(selectedLevel);

                                    if (selectedMap.containsKey(3)) {
                                        selectedMap.put(3, new FilterSelection("ALL",
                                                getString(R.string.Msg_All),
                                                null));
                                    }
                                }

                                // When the screen was launched for one filter, any single-value
                                // tap, including a reset, ends the screen with the result.
                                if (selectedFilterIndex != -1) {
                                    btnReturnResponse(null);
                                }
                            }
                        } else {
                            // Overview tap: opens the tapped level. Each entry is marked off first
                            // and then restored from the matching saved list, so the open list
                            // shows the last saved state. Levels 0 and 1 use their own lists, and
                            // every other level uses productFilters.
                            editMode = 1;
                            selectedLevel = position;
                            filterList.clear();
                            for (DbCategoryBase listObj : levelLists.get(selectedLevel)) {
                                if (listObj.getCategoryNumber() != null
                                        && !listObj.getCategoryNumber().equals("ALL")
                                        && !listObj.getCategoryNumber().equals("Selected")) {

                                    listObj.setSelected(false);
                                    if (selectedLevel == 0) {
                                        restoreFilterState(level1Filters, listObj);
                                    } else if (selectedLevel == 1) {
                                        restoreFilterState(level2Filters, listObj);
                                    } else {
                                        restoreFilterState(productFilters, listObj);
                                    }
                                    filterList.add(listObj);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        adjustWindowSize();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("intialize", ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    /**
     * Rebuilds level 1's choices. The list starts with an ALL entry, then takes each product or
     * customer category whose child count equals the number from LocationConfig.getFlag54, or
     * getAlignMode for customers; getLevelLabel uses the same numbers for row 1. When level-0 keys
     * are picked, only categories whose number starts with one of those keys are kept: with key 01
     * picked, 0103 stays and 0201 is dropped. The result replaces levelLists index 1, and level 1
     * is reset to ALL. Nothing happens when there is only one level.
     */
    public final void loadAdvanceSpinner() {
        try {
            if (levelLists.size() == 1) {
                return;
            }
            filterEntries = new ArrayList<>();
            filterEntries.clear();
            DbCategoryBase catObj = new DbCategoryBase();
            catObj.setType(0);
            catObj.setCategoryNumber("ALL");
            catObj.setCategoryDescription(getString(R.string.Msg_All));
            filterEntries.add(catObj);
            if (screenType == 0) {
                for (int i = 0; i < productCategories.size(); i++) {
                    DbCategoryBase listObj = productCategories.get(i);
                    if (level1Filters != null && level1Filters.size() != 0) {
                        for (MultiFilter filterObj : level1Filters) {
                            if (listObj.getChildCount() == LocationConfig.getFlag54() &&
                                    listObj.getCategoryNumber().startsWith(filterObj.getKey())) {
                                filterEntries.add(listObj);
                            }
                        }
                    } else {
                        if (listObj.getChildCount() == LocationConfig.getFlag54()) {
                            filterEntries.add(listObj);
                        }
                    }
                }
            } else {
                for (int i = 0; i < customerCategories.size(); i++) {
                    DbCategoryBase listObj = customerCategories.get(i);
                    if (level1Filters != null && level1Filters.size() != 0) {
                        for (MultiFilter filterObj : level1Filters) {
                            if (listObj.getChildCount() == LocationConfig.getAlignMode() &&
                                    listObj.getCategoryNumber().startsWith(filterObj.getKey())) {
                                filterEntries.add(listObj);
                            }
                        }
                    } else {
                        if (listObj.getChildCount() == LocationConfig.getAlignMode()) {
                            filterEntries.add(listObj);
                        }
                    }
                }
            }

            // Replacing index 1 needs at least two entries in levelLists; an exception is logged
            // and leaves the old list in place.
            levelLists.set(1, filterEntries);
            selectedMap.put(1, new FilterSelection("ALL", getString(R.string.Msg_All), null));

        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy"
                    , ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    /**
     * Rebuilds level 0's choices from the database. With level-1 keys picked, it queries the
     * parents under each key's prefix, picks every new parent into level1Filters and keeps earlier
     * level-0 picks after them. With nothing picked at level 1, it lists every parent and drops
     * all level-0 picks. Level 0's selection then becomes the multi-selected entry when picks
     * remain, and otherwise the first entry, ALL.
     */
    public final void loadParentSpinner() {
        try {
            filterEntries = new ArrayList<>();
            // Earlier level-0 picks are copied before clearing, so they can be added back after
            // the parents found below.
            ArrayList<MultiFilter> cachedFilter = new ArrayList<>(level1Filters);
            level1Filters.clear();
            DbCategoryBase catObj;
            MultiFilter filterObj;
            Cursor resultSet;
            // For any set language other than English, names come from Hierarchy_NameA first; the
            // other column is used when the first gives null or an empty string.
            String primaryField = "Hierarchy_Name", altField = "Hierarchy_NameA";
            if (AppConfig.language != null && AppConfig.language.length() > 0 &&
                    !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                primaryField = "Hierarchy_NameA";
                altField = "Hierarchy_Name";
            }
            catObj = new DbCategoryBase();
            catObj.setCategoryNumber("ALL");
            catObj.setCategoryDescription(getString(R.string.Msg_All));
            filterEntries.add(catObj);
            // Level sizes are needed to cut each level-1 key down to its parent prefix.
            ArrayList<HierarchyLevel> levelStructure = readLevelDefinitions();
            if (level2Filters != null && level2Filters.size() > 0) {
                for (MultiFilter filter : level2Filters) {
                    // The prefix is the key's first characters up to the depth that
                    // getParentHierarchy takes from LocationConfig, the same depth passed to the
                    // query below.
                    String tokenPrefix = getParentHierarchy(levelStructure, filter.getKey());
                    if (screenType == 0) {
                        resultSet = DbCommon.getProductHierarchy(this,
                                LocationConfig.getPrintStyle(), tokenPrefix);
                    } else {
                        resultSet = DbCommon.getCustomerHierarchy(this,
                                LocationConfig.getIndentLevel(), tokenPrefix, true);
                    }

                    if (resultSet != null) {
                        if (resultSet.moveToFirst()) {
                            do {
                                filterObj = new MultiFilter();
                                catObj = new DbCategoryBase();
                                catObj.setCategoryNumber(resultSet.getString(
                                        resultSet.getColumnIndex("Parent_Hierarchy")));
                                catObj.setCategoryDescription(resultSet.getString(
                                        resultSet.getColumnIndex(primaryField)));
                                if (catObj.getCategoryDescription() == null ||
                                        catObj.getCategoryDescription().length() == 0) {
                                    catObj.setCategoryDescription(resultSet.getString(
                                            resultSet.getColumnIndex(altField)));
                                }
                                filterObj.setEnabled(true);
                                filterObj.setValue(catObj.getCategoryDescription());
                                filterObj.setKey(catObj.getCategoryNumber());
                                filterObj.setSelectedIndex(catObj.getType());
                                // A parent returned for several level-1 keys is added only once,
                                // both to the picks and to the list.
                                if (!containsFilter(level1Filters
                                        , catObj.getCategoryNumber())) {
                                    level1Filters.add(filterObj);
                                    filterEntries.add(catObj);
                                }

                            } while (resultSet.moveToNext());
                        }
                        resultSet.close();
                    }
                }

                // Earlier level-0 picks that no query returned are kept, and their saved key and
                // text become list entries.
                for (int i = 0; i < cachedFilter.size(); i++) {
                    filterObj = cachedFilter.get(i);
                    if (!containsFilter(level1Filters
                            , filterObj.getKey())) {
                        level1Filters.add(filterObj);
                        catObj = new DbCategoryBase();
                        catObj.setCategoryNumber(filterObj.getKey());
                        catObj.setCategoryDescription(filterObj.getValue());
                        filterEntries.add(catObj);
                    }
                }
            } else {
                String tokenPrefix = getParentHierarchy(levelStructure, null);
                if (screenType == 0) {
                    resultSet = DbCommon.getProductHierarchy(
                            this, LocationConfig.getPrintStyle(), tokenPrefix);
                } else {
                    resultSet = DbCommon.getCustomerHierarchy(
                            this, LocationConfig.getIndentLevel(), tokenPrefix, true);
                }

                if (resultSet != null) {
                    if (resultSet.moveToFirst()) {
                        do {
                            catObj = new DbCategoryBase();
                            catObj.setCategoryNumber(resultSet.getString(
                                    resultSet.getColumnIndex("Parent_Hierarchy")));
                            catObj.setCategoryDescription(resultSet.getString(
                                    resultSet.getColumnIndex(primaryField)));

                            if (catObj.getCategoryDescription() == null ||
                                    catObj.getCategoryDescription().length() == 0) {
                                catObj.setCategoryDescription(resultSet.getString(
                                        resultSet.getColumnIndex(altField)));
                            }
                            filterEntries.add(catObj);
                        } while (resultSet.moveToNext());
                    }
                    resultSet.close();
                }
            }
            // filterEntries always starts with the ALL entry, so index 0 exists here even when no
            // rows were found.
            if (level1Filters == null || level1Filters.size() == 0) {
                levelLists.set(0, filterEntries);
                selectedMap.put(0, new FilterSelection(String.valueOf(
                        filterEntries.get(0).getCategoryNumber())
                        , filterEntries.get(0).getCategoryDescription()
                        , null));
            } else {
                levelLists.set(0, filterEntries);
                selectedMap.put(0, new FilterSelection("ALL",
                        getString(R.string.Msg_MultiSelected)
                        , level1Filters));
            }
        } catch (Exception ex) {
            FileLogger.logException("loadParentSpinnerForHierarchy"
                    , ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    /**
     * Sizes the dialog window. Content taller than the screen caps the window at 80% of the
     * display height; otherwise the window wraps its content. For example, on a 1920-pixel display
     * with rows summing to 2100 pixels, the height becomes 1536.
     */
    public final void adjustWindowSize() {
        int height = measureContentHeight();
        if (height > screenHeight) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    (int) (metrics.heightPixels * 0.8));
        } else {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Rebuilds selectedMap from the ids and descriptions the caller passed, one entry per index
     * below both filterSize and the id count. filterDescriptions needs at least as many entries; a
     * shorter list throws, the exception is logged, and later indices stay unset. An id of "Selected"
     * (as the callers send for a level with picks) reattaches the matching choice list.
     */
    public final void restoreSelectedIds() {
        try {
            // Level 1's choice list is rebuilt before the ids are applied, because
            // loadAdvanceSpinner resets key 1 to ALL and the loop below must overwrite that.
            if (filterType == 1) {
                loadAdvanceSpinner();
            }

            for (int i = 0; i < filterSize && i < selectedIds.size(); i++) {
                ArrayList<MultiFilter> multiFilters = null;
                if (selectedIds.get(i).equals("Selected")) {
                    if (i == 0) {
                        multiFilters = level1Filters;
                    } else if (i == 1) {
                        multiFilters = level2Filters;
                    } else if (screenType == 0 && i == 4) {
                        multiFilters = productFilters;
                    }
                }
                selectedMap.put(i, new FilterSelection(
                        String.valueOf(selectedIds.get(i))
                        , filterDescriptions.get(i)
                        , multiFilters));
            }
        } catch (Exception ex) {
            FileLogger.logException("selectedIdsChange"
                    , ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    /**
     * Reads the first row of the product or customer hierarchy structure and returns one
     * HierarchyLevel per level, in order. Only the sizes are kept. A null cursor, an empty result
     * or a level count of 0 or less gives an empty list, and counts above nine stop at nine
     * levels.
     */
    public final ArrayList<HierarchyLevel> readLevelDefinitions() {
        String mainCode = "PRODUCT";
        if (screenType != 0) {
            mainCode = "CUSTOMER";
        }
        ArrayList<HierarchyLevel> levelStructure = new ArrayList<>();
        Cursor resultSet = DbCommon.getHierarchyStructure(this, mainCode);
        HierarchyLevel hierarchy;
        int noOfLevels;
        if (resultSet != null) {
            if (resultSet.moveToFirst()) {
                hierarchy = new HierarchyLevel();
                noOfLevels = resultSet.getInt(resultSet.getColumnIndex("No_Of_Levels"));
                if (noOfLevels > 0) {
                    hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level1_Name")));
                    hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level1_Size")));
                    levelStructure.add(hierarchy);
                    if (noOfLevels > 1) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level2_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level2_Size")));
                        levelStructure.add(hierarchy);
                    }
                    if (noOfLevels > 2) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level3_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level3_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 3) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level4_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level4_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 4) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level5_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level5_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 5) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level6_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level6_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 6) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level7_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level7_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 7) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level8_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level8_Size")));
                        levelStructure.add(hierarchy);
                    }

                    if (noOfLevels > 8) {
                        hierarchy = new HierarchyLevel();
                        hierarchy.setName(resultSet.getString(resultSet.getColumnIndex("Level9_Name")));
                        hierarchy.setSize(resultSet.getInt(resultSet.getColumnIndex("Level9_Size")));
                        levelStructure.add(hierarchy);
                    }
                }
            }
            // The cursor is closed whether or not it had a row.
            resultSet.close();
        }
        return levelStructure;
    }

    /**
     * Get parent hierarchy based on filter criteria
     *
     * @param levelStructure Sizes of the hierarchy levels
     * @param key            Full hierarchy
     * @return Parent hierarchy
     */
    public final String getParentHierarchy(ArrayList<HierarchyLevel> levelStructure, String key) {
        String parentHierarchy = "";
        try {
            // The cut depth is the LocationConfig level number for the current screen. A depth of
            // n keeps as many leading characters as the first n level sizes add up to. For
            // example, with sizes 2, 2 and 3 and depth 2, key 0103005 becomes 0103.
            int filterByLevel = (screenType == 0) ? LocationConfig.getPrintStyle()
                    : LocationConfig.getIndentLevel();
            // A null key gives null, which loadParentSpinner passes on to the hierarchy query as
            // its prefix.
            if (key == null) {
                return null;
            }
            // Depths outside 1 to 9 match no case and return the empty string. A key shorter than
            // the cut, or too few levels, throws; the exception is logged and the empty string is
            // also returned.
            switch (filterByLevel - 1) {
                case 0:
                    parentHierarchy = key.substring(0, levelStructure.get(0).getSize());
                    break;

                case 1:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize());
                    break;

                case 2:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize());
                    break;

                case 3:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize());
                    break;

                case 4:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize()
                                    + levelStructure.get(4).getSize());
                    break;

                case 5:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize()
                                    + levelStructure.get(4).getSize() + levelStructure.get(5).getSize());
                    break;

                case 6:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize()
                                    + levelStructure.get(4).getSize() + levelStructure.get(5).getSize()
                                    + levelStructure.get(6).getSize());
                    break;

                case 7:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize()
                                    + levelStructure.get(4).getSize() + levelStructure.get(5).getSize()
                                    + levelStructure.get(6).getSize() + levelStructure.get(7).getSize());
                    break;

                case 8:
                    parentHierarchy = key.substring(0,
                            levelStructure.get(0).getSize() + levelStructure.get(1).getSize()
                                    + levelStructure.get(2).getSize() + levelStructure.get(3).getSize()
                                    + levelStructure.get(4).getSize() + levelStructure.get(5).getSize()
                                    + levelStructure.get(6).getSize() + levelStructure.get(7).getSize()
                                    + levelStructure.get(8).getSize());
                    break;
            }
        } catch (Exception ex) {
            FileLogger.logException("getLevel1ParentHierarchy", ex,
                    FilterHierarchyV3.class.getSimpleName());
        }
        return parentHierarchy;
    }

    /**
     * Inserts, replaces or removes the child-category row at index 3, depending on whether the
     * chosen entry at the given level has children. Only the product screen with at least four
     * filters is affected. The entry is found by comparing types with the level's selected key
     * parsed as an integer, so that key must be numeric. Returns false only when no children were
     * found on the product screen.
     */
    public final boolean prepareLevelLists(int position) {
        if (screenType == 0 && filterSize >= 4) {
            ArrayList<DbCategoryBase> hierarchyCategories = new ArrayList<>();
            for (int i = 0; i < levelLists.get(position).size(); i++) {
                DbCategoryBase details = levelLists.get(position).get(i);
                // When several entries share the type, the last one's children are used.
                if (details.getType() == Integer.parseInt(selectedMap.get(position).getKey())) {
                    hierarchyCategories = details.getChildren();
                }
            }

            ArrayList<DbCategoryBase> filterCategories = new ArrayList<>();
            if (hierarchyCategories != null && hierarchyCategories.size() > 0) {
                hierarchyFlag = true;
                DbCategoryBase hierarchyCategory;
                hierarchyCategory = new DbCategoryBase();
                hierarchyCategory.setType(0);
                hierarchyCategory.setCategoryNumber("ALL");

                hierarchyCategory.setCategoryDescription(getString(R.string.Msg_IQAll));
                filterCategories.add(hierarchyCategory);
                for (DbCategoryBase category : hierarchyCategories) {
                    filterCategories.add(category);
                }

                // Sort order 0 has no toggle row, so the child row is appended as index 3 or
                // replaces the row already there.
                if (LocationConfig.getSortOrder() == 0) {
                    if (levelLists.size() == 3) {
                        levelLists.add(filterCategories);
                    } else if (levelLists.size() == 4) {
                        levelLists.remove(3);
                        levelLists.add(filterCategories);
                    }
                } else {
                    // Other sort orders keep the toggle list last. It moves from index 3 to index
                    // 4, or stays at 4, with the child row placed in front of it. Any other list
                    // size is left unchanged and true is returned.
                    ArrayList<DbCategoryBase> levelList = null;
                    if (levelLists.size() == 4) {
                        levelList = levelLists.get(3);
                    } else if (levelLists.size() == 5) {
                        levelList = levelLists.get(4);
                        levelLists.remove(4);
                    } else {
                        return true;
                    }
                    levelLists.remove(3);
                    levelLists.add(filterCategories);
                    levelLists.add(levelList);
                }
            } else {
                hierarchyFlag = false;

                // Dropping the child row moves the toggle list, when there is one, back to index
                // 3.
                if (LocationConfig.getSortOrder() == 0) {
                    if (levelLists.size() == 4) {
                        levelLists.remove(3);
                    }
                } else {
                    if (levelLists.size() == 5) {
                        ArrayList<DbCategoryBase> levelList = levelLists.get(4);
                        levelLists.remove(4);
                        levelLists.remove(3);
                        levelLists.add(levelList);
                    }
                }
                return false;
            }
        }
        return true;
    }

    // Copies the saved selection state of a matching filter onto the category
    public final void restoreFilterState(ArrayList<MultiFilter> targetList, DbCategoryBase filter) {
        // Matching ignores case. When several entries match, the last one decides the state and
        // the text; an empty list leaves the category untouched.
        if (targetList.size() > 0) {
            for (int i = 0; i < targetList.size(); i++) {
                MultiFilter filterObj = targetList.get(i);
                if (filterObj.getKey().equalsIgnoreCase(filter.getCategoryNumber())) {
                    filter.setSelected(filterObj.isEnabled());
                    filter.setCategoryDescription(filterObj.getValue());
                }
            }
        }
    }

    /**
     * Replaces the saved entry for this category with the new one. The PromoProducts key is kept
     * only while switched on and is dropped when off. Every other key is stored in either state
     * together with its on flag, so the off state is remembered too.
     */
    public final void updateFilterList(ArrayList<MultiFilter> targetList,
                                       DbCategoryBase filter, MultiFilter multiFilter) {
        for (int i = 0; i < targetList.size(); i++) {
            if (targetList.get(i).getKey()
                    .equalsIgnoreCase(filter.getCategoryNumber())) {
                targetList.remove(i);
            }
        }

        if ((filter.getCategoryNumber().equalsIgnoreCase("PromoProducts") && filter.isSelected())
                || !filter.getCategoryNumber().equalsIgnoreCase("PromoProducts")) {
            targetList.add(multiFilter);
        }
    }

    /**
     * Colors a row beige when its category number appears, ignoring case, in the list, and white
     * otherwise. Both branches set a color because rows are reused and would otherwise keep an old
     * color.
     */
    public final void highlightListRow(ArrayList<MultiFilter> targetList,
                                       DbCategoryBase listObj, FilterRowHolder holder) {
        boolean isPresent = false;
        for (MultiFilter filterObj : targetList) {
            if (filterObj.getKey().equalsIgnoreCase(listObj.getCategoryNumber())) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                isPresent = true;
                break;
            }
        }

        if (!isPresent) {
            holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white_v2));
        }
    }

    /**
     * Exact, case-sensitive key match, used by loadParentSpinner to avoid adding the same parent
     * twice.
     */
    public final boolean containsFilter(ArrayList<MultiFilter> filterList, String key) {
        boolean retVal = false;
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).getKey().equals(key)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Sums the unconstrained measured heights of every row the adapter would show, building each
     * row without a recycled view. Because this runs the adapter's full getView, anything getView
     * changes for a row, such as the row-2 lookup, also happens here.
     */
    public final int measureContentHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listItem.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Applies the app language again after a configuration change that the activity handles
     * itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    /**
     * The title feature and the dialog theme are set before super.onCreate and setContentView,
     * because Android applies them when the window is created. When AppUtils.checkActivityLoaded
     * returns true, the activity finishes without building any views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(AppUtils.getDialogThemeResId(AppConfig.appTheme));
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            setContentView(R.layout.activity_filter_v2);
            initialize();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, FilterHierarchyV3.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Reports the destruction to AppUtils, with a tag naming this screen, before the framework
        // tears the activity down.
        AppUtils.clearDestroyedActivity(this, "FilterHierarchy - onDestroy");
        super.onDestroy();
    }

    /**
     * Per-row view holder stored as the row's tag, so a recycled row skips the view lookups.
     */
    public class FilterRowHolder {
        public TextView nameView;
        public ImageView arrowView;
        public LinearLayout rowLayout;
        public Switch toggle;
    }

    /**
     * Draws either the overview, with one row per levelLists entry, or the open level's
     * filterList. It provides no items or ids; click handling works from positions and the row's
     * tag.
     */
    public class FilterAdapter extends BaseAdapter {
        /**
         * Holder of the row being drawn, reassigned on every getView call.
         */
        public FilterRowHolder holder = null;

        @Override
        public int getCount() {
            // The row count follows the mode, so editMode must change before notifyDataSetChanged
            // is called.
            return (editMode == 0) ? levelLists.size() : filterList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Takes a recycled row's holder from its tag, or inflates a new row. An exception
            // while drawing is logged, and the row is returned in whatever state it reached.
            View rowView = convertView;
            try {
                if (rowView != null) {
                    holder = (FilterRowHolder) rowView.getTag();
                } else {
                    holder = new FilterRowHolder();
                    LayoutInflater inflater = (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.filter_main_v2, null);
                    holder.nameView = rowView.findViewById(R.id.tvFilterName);
                    holder.arrowView = rowView.findViewById(R.id.imgRightArrow);
                    holder.rowLayout = rowView.findViewById(R.id.linFilterMain);
                    holder.toggle = rowView.findViewById(R.id.sOnOff);
                    rowView.setTag(holder);
                }

                if (holder == null) {
                    return rowView;
                }
                // Open level: the arrow and switch are hidden, the name is tagged with the entry's
                // type for the click handler, and the background marks the chosen entries.
                if (editMode != 0) {
                    holder.toggle.setVisibility(View.GONE);
                    final DbCategoryBase listObj;

                    holder.arrowView.setVisibility(View.GONE);
                    final int pos = position;
                    listObj = filterList.get(pos);
                    holder.nameView.setTag(listObj.getType());
                    holder.nameView.setText(listObj.getCategoryDescription());

                    if (selectedLevel == 0) {
                        highlightListRow(level1Filters, listObj, holder);
                    } else if (selectedLevel == 1) {
                        highlightListRow(level2Filters, listObj, holder);
                    } else if (selectedLevel == 2) {
                        // Single-value levels highlight the row whose type, when above 0, or else
                        // whose category number equals the stored key.
                        FilterSelection levelSelection = selectedMap.get(selectedLevel);
                        if (listObj.getType() > 0) {
                            if (levelSelection.getKey().equals(Integer.toString(listObj.getType()))) {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.white_v2));
                            }
                        } else {
                            if (levelSelection.getKey().equals(listObj.getCategoryNumber())) {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.white_v2));
                            }
                        }
                    } else if (LocationConfig.getSortOrder() == 1 && screenType == 0) {
                        // The product toggle level shows the switch unless
                        // LocationConfig.getMaxDiscountPct returns 1. The old listener is removed
                        // before setChecked, so a recycled row does not fire the previous row's
                        // handler.
                        if ((!hierarchyFlag && selectedLevel == 3)
                                || (hierarchyFlag && selectedLevel == 4)) {
                            if (LocationConfig.getMaxDiscountPct() == 1) {
                                holder.toggle.setVisibility(View.GONE);
                            } else {
                                holder.toggle.setVisibility(View.VISIBLE);
                                holder.toggle.setOnCheckedChangeListener(null);
                                holder.toggle.setChecked(listObj.isSelected());
                            }
                            highlightListRow(productFilters, listObj, holder);
                        }
                    } else {
                        holder.toggle.setVisibility(View.GONE);
                        FilterSelection levelSelection = selectedMap.get(selectedLevel);
                        if (listObj.getType() > 0) {
                            if (levelSelection.getKey().equals(Integer.toString(listObj.getType()))) {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.white_v2));
                            }
                        } else {
                            if (levelSelection.getKey().equals(listObj.getCategoryNumber())) {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.rowLayout.setBackgroundColor(
                                        getResources().getColor(R.color.white_v2));
                            }
                        }
                    }

                    // The handler flips the entry's own selected flag instead of using isChecked.
                    // It swaps the stock, order and pre-order texts between their taken and
                    // not-taken wording and saves the result into the open level's list.
                    holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            MultiFilter filterObj = new MultiFilter();
                            filterObj.setKey(listObj.getCategoryNumber());
                            filterObj.setSelectedIndex(listObj.getType());
                            if (!listObj.isSelected()) {
                                listObj.setSelected(true);
                                filterObj.setEnabled(listObj.isSelected());
                                switch (listObj.getCategoryNumber()) {
                                    case "StkTakeOrder":
                                    case "StkTake":
                                        listObj.setCategoryDescription(
                                                getString(R.string.Msg_StockTaken));
                                        break;


                                    case "OrderTaken":
                                        listObj.setCategoryDescription(
                                                getString(R.string.LblText_OrderTaken));
                                        break;

                                    case "PreOrderTaken":
                                        listObj.setCategoryDescription(
                                                getString(R.string.LblText_PreOrderTaken));
                                        break;
                                }
                            } else {
                                listObj.setSelected(false);
                                filterObj.setEnabled(listObj.isSelected());
                                switch (listObj.getCategoryNumber()) {
                                    case "StkTakeOrder":
                                    case "StkTake":
                                        listObj.setCategoryDescription(
                                                getString(R.string.Msg_StockNotTaken));
                                        break;


                                    case "OrderTaken":
                                        listObj.setCategoryDescription(
                                                getString(R.string.LblText_OrderNotTaken));
                                        break;

                                    case "PreOrderTaken":
                                        listObj.setCategoryDescription(
                                                getString(R.string.LblText_PreOrderNotTaken));
                                        break;
                                }
                            }

                            filterObj.setValue(listObj.getCategoryDescription());
                            if (selectedLevel == 0) {
                                updateFilterList(level1Filters, listObj, filterObj);
                            } else if (selectedLevel == 1) {
                                updateFilterList(level2Filters, listObj, filterObj);
                            } else {
                                updateFilterList(productFilters, listObj, filterObj);
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // Overview row: shows the current choice's text for the level, found by
                    // matching the stored key against the level's entries by type or by category
                    // number.
                    boolean isEmpty = true;
                    holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white_v2));
                    holder.arrowView.setVisibility(View.VISIBLE);
                    holder.toggle.setVisibility(View.GONE);
                    if (selectedMap.size() > 0) {
                        if (selectedMap.containsKey(position)) {
                            String key;
                            // Without the child row, row 3 shows the multi-select pick, which is
                            // stored under key 4.
                            if (screenType == 0 && (LocationConfig.getSortOrder() == 1)
                                    && !hierarchyFlag && position == 3) {
                                FilterSelection toggleObj = selectedMap.get(position + 1);
                                key = (toggleObj != null) ? toggleObj.getKey() : null;
                            } else {
                                key = selectedMap.get(position).getKey();
                            }
                            ArrayList<DbCategoryBase> levelList = levelLists.get(position);
                            int index = -1;
                            for (DbCategoryBase catObj : levelList) {
                                index++;
                                if (catObj.getType() > 0
                                        && String.valueOf(catObj.getType()).equals(key)) {
                                    isEmpty = false;
                                    break;
                                } else if (catObj.getCategoryNumber() != null
                                        && catObj.getCategoryNumber().length() > 0
                                        && catObj.getCategoryNumber().equals(key)) {
                                    isEmpty = false;
                                    break;
                                }
                            }
                            // A found entry shows its own text, unless that text contains the
                            // all-wording; then the level label is shown with the all-wording in
                            // parentheses. Levels 0 and 1 with picks show the multi-selected
                            // wording instead.
                            if (!isEmpty) {
                                if (position == 0 && level1Filters.size() > 0) {
                                    holder.nameView.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if (position == 1 && level2Filters.size() > 0) {
                                    holder.nameView.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if (!levelList.get(index).getCategoryDescription()
                                        .contains(getString(R.string.Msg_All))) {
                                    holder.nameView.setText(levelList.get(index).getCategoryDescription());
                                } else {
                                    String levelNamePrefix = getLevelLabel(position);
                                    if (levelNamePrefix != null && levelNamePrefix.length() > 0) {
                                        holder.nameView.setText(levelNamePrefix + " (" + getString(R.string.Msg_All) + ")");
                                    } else {
                                        holder.nameView.setText(levelList.get(0).getCategoryDescription());
                                    }
                                }
                            } else {
                                if (position == 0 && level1Filters.size() > 0) {
                                    holder.nameView.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if (position == 1 && level2Filters.size() > 0) {
                                    holder.nameView.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else {
                                    // A level-2 key not found among the level's entries is taken
                                    // as a subcategory id. Its record is looked up, level 2 is set
                                    // to its type, level 3 to the id, and the child row is
                                    // rebuilt. For example, a stored id whose record has type 5
                                    // becomes key 2 = 5 and key 3 = that id.
                                    if (position == 2) {
                                        if (!selectedMap.get(position).getKey().equals(normAllId)) {
                                            NormRepository norm = new NormRepository(FilterHierarchyV3.this);
                                            DbCategoryBase category = norm.getNormsSubCategoryData(key);
                                            holder.nameView.setText(category.getCategoryDescription());

                                            selectedMap.put(2, new FilterSelection(String.valueOf(category.getType()),
                                                    category.getCategoryDescription(), null));
                                            selectedMap.put(3, new FilterSelection(key,
                                                    category.getCategoryDescription(), null));

                                            prepareLevelLists(position);
                                        }
                                    }
                                }

                                // Toggle rows show the stored pick's label when it carries items,
                                // and the all-wording otherwise. Without the child row, the pick
                                // is read from key 4.
                                if (screenType == 0 && (LocationConfig.getSortOrder() == 1)) {
                                    if (!hierarchyFlag && position == 3) {
                                        if (selectedMap.get(position + 1) != null
                                                && selectedMap.get(position + 1).getItems() != null
                                                && selectedMap.get(position + 1).getItems().size() > 0) {
                                            holder.nameView.setText(selectedMap.get(position + 1).getLabel());
                                        } else {
                                            holder.nameView.setText(getString(R.string.Msg_All));
                                        }
                                    } else if (hierarchyFlag && position == 4) {
                                        if (selectedMap.get(position).getItems() != null &&
                                                selectedMap.get(position).getItems().size() > 0) {
                                            holder.nameView.setText(selectedMap.get(position).getLabel());
                                        } else {
                                            holder.nameView.setText(getString(R.string.Msg_All));
                                        }
                                    }
                                }
                            }
                        } else {
                            // A level with no stored choice shows its first entry's text. When
                            // that text contains the all-wording, the row shows the level label
                            // with the all-wording in parentheses.
                            try {
                                ArrayList<DbCategoryBase> levelList = levelLists.get(position);
                                if (!levelList.get(0).getCategoryDescription()
                                        .contains(getString(R.string.Msg_All))) {
                                    holder.nameView.setText(levelList.get(0).getCategoryDescription());
                                } else {
                                    String levelNamePrefix = getLevelLabel(position);
                                    if (levelNamePrefix != null && levelNamePrefix.length() > 0) {
                                        holder.nameView.setText(levelNamePrefix
                                                + " (" + getString(R.string.Msg_All) + ")");
                                    } else {
                                        holder.nameView.setText(levelList.get(0).getCategoryDescription());
                                    }
                                }
                            } catch (Exception ex) {
                                // the row keeps its previous text
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, FilterAdapter.class.getSimpleName());
            }
            return rowView;
        }

    }

    /**
     * Holds the length in characters of one hierarchy level's code; getParentHierarchy sums these
     * lengths to cut keys.
     */
    public class HierarchyLevel {
        private int size;

        public void setName(String name) {
            // the level name is not kept
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
