/*
 * Shows the stock-check rows of one merchandising location for the current customer, either
 * grouped by category (brand or line) or listed per item, and lets the user narrow them by search
 * text, two category levels and a status. onCreate reads the location from the intent, picks the
 * grouping, fills the spinners and loads the static categoryStockList and itemStockList, which
 * every filter pass reads and every save maps. Each filter change calls filterCategoryData or
 * filterItemData, which bind a new StockListAdapter. Saving writes the selected rows and expiry
 * records through StockCheckRepository, then advanceLocation loads the next location or marks the
 * customer done.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.FieldReminderDb;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.StockCheckRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.GroupType;
import app.util.ItemLevel;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * keypadLayout, footerToolbar and setupToolbars are not declared here and come from the
 * CustomKeypad superclass chain, along with the search, swipe and menu hooks this class overrides.
 */
public class MerchandiseStockCheck extends CustomKeypad{

    public Spinner spinnerCategory1, spinnerCategory2, spinnerStatus;
    public TextView txtSpnCategory1, txtSpnCategory2, txtSpnStatus;
    public StockCheckRepository stockDataHelper;
    public ListView stockListView;
    public LinearLayout headerLayout, titleLayout;
    public ImageView stockImageView;

    /**
     * Filter codes, where "0" means no filter. The spinners and FilterHierarchy can instead set a
     * code to the "All" string; filterCategoryData and filterItemData map that string back to "0"
     * before testing, and showFilterHierarchy treats both values as unset.
     */
    public String selectedCategory1Code = "0", selectedCategory2Code = "0", selectedStatusCode = "0";
    /**
     * Static, so the rows outlive this instance; loadStockData and advanceLocation clear them
     * before refilling. Filtering copies references, never rows, so a row reached through a
     * filtered list is the same object that mapCategoryStock or mapItemStock later reads on save.
     */
    public static ArrayList<CategoryStock> categoryStockList = new ArrayList<>();
    public static ArrayList<ItemStock> itemStockList = new ArrayList<>();
    /**
     * One-byte placeholder until a photo is taken; onActivityResult replaces it with the JPEG
     * bytes, and advanceLocation resets it to one byte for the next location.
     */
    public static byte[] cameraImageBytes = new byte[1];

    /**
     * Each flag lets the first onItemSelected callback of its spinner pass without filtering;
     * after that every selection refilters. Nothing shown here resets them, so once the spinners
     * are reloaded by onBrandsButton or onItemsButton, their first callback already filters.
     */
    public boolean category1Selected = false;
    public boolean category2Selected = false;
    /**
     * locationId is copied from stockDetails and keys every repository call; locationIndex is that
     * location's position in MerchandiseLocation.locations and is what advanceLocation steps
     * forward.
     */
    public int locationId, locationIndex;
    public MerchandiseLocation.StockDetails stockDetails;
    /**
     * Extra keys: locationDetailKey carries the parcelable StockDetails into this screen and on to
     * MerchandiseLocationDetails; selectedLocationPositionKey carries the index into
     * MerchandiseLocation.locations.
     */
    public static String locationDetailKey = "LocationDetail";
    public static String selectedLocationPositionKey = "SelectedLocationPosition";
    /**
     * toggleLevel comes from the route setting and is only Brand or Line; levelMode is the current
     * view, Brand or Line when grouped and Item in item view. Most dispatch blocks in this class
     * test levelMode for Brand and Item only, so in Line mode they call neither filter.
     */
    public ItemLevel levelMode;
    public GroupType toggleLevel;
    /**
     * Current search query, where the empty string means no text filter. Matching upper-cases both
     * sides, so "co" matches a row described "Cola".
     */
    public CharSequence searchText = "";
    /**
     * Save payloads rebuilt by the map methods on each confirmed save: categoryMap is keyed by
     * category number, itemMap by item number, and expiryMap by a running index starting at 1.
     */
    public HashMap<Integer, HashMap<String, String>> categoryMap;
    public HashMap<Integer, HashMap<String, String>> itemMap;
    public HashMap<Integer, HashMap<String, String>> expiryMap;
    /**
     * Parallel to the spinner adapters: index 0 holds an "All" entry whose code is the "All"
     * string, and each later index holds the row behind the adapter entry at the same position, so
     * a spinner position can index the list directly.
     */
    public ArrayList<DbCategoryBase> categoryList1;
    public ArrayList<DbCategoryBase> categoryList2;
    public ArrayList<DbCategoryBase> statusList;
    /**
     * Display name of the chosen status. getStatusFilter matches it against the literal names "Inv
     * Check", "Others" and "Stock Taken", so the stock-taken filter applies only when the
     * Msg_StockTaken resource text equals that literal.
     */
    public String selectedStatusName = "";
    /**
     * Set from getStatusFilter when a status is picked, on the filter screen or the status
     * spinner, and null until then.
     */
    public String[] statusFilter = null;
    public ArrayAdapter<String> spinnerAdapter;

    /**
     * Extra key under which openPlanogram passes locationId to MerchandisePlanogram.
     */
    public static String locationIdKey = "LocationId";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finishes at once when checkActivityLoaded reports true, before any layout or data work,
        // so none of the later setup runs for that instance.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.merchandise_stock_chk);
        // The first id array lists menu items, among them the ids handleCustomMenuItem switches
        // on; 125 and 126 sit on the footer toolbar, where setHeaderForBrand and setHeaderForItem
        // show or hide them.
        setupToolbars(true, true, true, true, true,
                new int[]{125, 126, 130,
                        128, 103, R.id.item_done},
                new int[]{102}, getString(R.string.TxtTitle_MerchandizeStockCheck));

        // Order matters: initializeViews sets the repository and locationId; setToggleLevel sets
        // levelMode, which loadStatusSpinner and loadCategoryAdvanceSpinner read; loadStockData
        // needs both toggleLevel and locationId. Since levelMode starts as Brand or Line, the
        // status spinner gets only All and Stock Taken, and the category spinners get only All.
        initializeViews();

        setToggleLevel();

        hideHeaders();

        loadSpinners();

        loadStatusSpinner();

        loadStockData();

        setHeaderForBrand();

        // Resets both codes to no filter after setup. When the spinner listeners first fire they
        // set them to the "All" string, which the filters also read as no filter.
        selectedCategory1Code = "0";
        selectedCategory2Code = "0";
    }

    /**
     * Reports the destruction to AppUtils before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "MerchandiseStockCheck - onDestroy");
        super.onDestroy();
    }

    /**
     * Back with no repeat is consumed: it hides the keypad if it is shown, otherwise it collapses
     * an expanded search action view and clears searchText. Back therefore does not leave the
     * screen; onSwipeRight finishes it and confirmSave moves on. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                }
                else {
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
                        return false;
                    }
                    // Collapse an expanded search view instead of leaving the screen
                    Toolbar headerToolbar = (Toolbar) findViewById(R.id.toolbar_header);
                    if (headerToolbar != null && headerToolbar.hasExpandedActionView()) {
                        headerToolbar.collapseActionView();
                        searchText = "";
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            FileLogger.logException("onKeyDown", ex, MerchandiseStockCheck.class.getSimpleName());
        }
        return false;
    }

    /**
     * Hides the linInfo block; a missing view throws inside the try and is only logged.
     */
    public final void hideHeaders() {
        try {
            (findViewById(R.id.linInfo)).setVisibility(View.GONE);
        } catch (Exception ex) {
            FileLogger.logException("hideHeaders", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Swiping right leaves without saving; swiping left runs the same save confirmation as the
     * done item.
     */
    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
        confirmSave();
    }

    /**
     * Stores the query and refilters in Brand or Item mode. In Line mode the query is kept and
     * takes effect on the next filter pass that runs.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        if (levelMode == ItemLevel.Brand) {
            filterCategoryData();
        }
        else if (levelMode == ItemLevel.Item) {
            filterItemData();
        }
    }

    /**
     * Rebuilds the submenu from scratch each time; ids 1 to 4 are the filter, planogram, camera
     * and checklist cases of handleCustomMenuItem.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        menu.clear();
        menu.add(1, 1, 1, R.string.TitleText_Filter);
        menu.add(1, 2, 1, R.string.TitleText_Pog);
        menu.add(1, 3, 1, R.string.LblText_Cam);
        menu.add(1, 4, 1, R.string.TitleText_CheckList);
        menu.findItem(1).setIcon(R.drawable.action_filter);
        menu.findItem(2).setIcon(R.drawable.action_plannogram);
        menu.findItem(3).setIcon(R.drawable.action_camera);
        menu.findItem(4).setIcon(R.drawable.action_checklist);
    }

    /**
     * A level flag of 0 means Brand and any other value means Line; levelMode copies the same
     * level, so it is never Item here. If getLevelFlag throws, both fields stay null and the catch
     * logs it.
     */
    public final void setToggleLevel() {
        try {
            toggleLevel = RouteSettings.getLevelFlag() == 0 ? GroupType.Brand : GroupType.Line;

            if (toggleLevel == GroupType.Brand) {
                levelMode = ItemLevel.Brand;
            }
            else if (toggleLevel == GroupType.Line) {
                levelMode = ItemLevel.Line;
            }
        } catch (Exception ex) {
            FileLogger.logException("setToggleLevel", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one. The adapter keeps only
     * the list matching levelMode at that moment, so callers pass both lists and the other one is
     * ignored.
     */
    @SuppressWarnings("unchecked")
    public final void setStockAdapter(ArrayList<CategoryStock> categoryStockList, ArrayList<ItemStock> itemStockList) {

        try
        {
            stockListView.setAdapter(new StockListAdapter(this, R.layout.merchandise_stock_chk_list, categoryStockList, itemStockList));
        }
        catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Must run first: it looks up every view the other methods use and reads the location to work
     * on from the intent.
     */
    public final void initializeViews()
    {
        try {
            // One repository instance serves every read and write here: both row queries, the
            // stored image, the photo commit and both saves.
            stockDataHelper = new StockCheckRepository(this);
            stockListView = (ListView) findViewById(R.id.lvStockCheck);
            headerLayout = (LinearLayout) findViewById(R.id.linHeader);
            titleLayout = (LinearLayout) findViewById(R.id.linTitle);
            stockImageView = (ImageView) findViewById(R.id.ivStockCheckImage);
            spinnerCategory1 = (Spinner) findViewById(R.id.spinner1);
            spinnerCategory2 = (Spinner) findViewById(R.id.spinner2);
            spinnerStatus = (Spinner) findViewById(R.id.spinner3);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            // The keypad starts hidden; onKeyDown uses its visibility to decide whether back
            // closes it.
            keypadLayout.setVisibility(View.GONE);
            txtSpnCategory1 = (TextView) findViewById(R.id.tvSpnCategory1);
            txtSpnCategory2 = (TextView) findViewById(R.id.tvSpnCategory2);
            txtSpnStatus = (TextView) findViewById(R.id.tvSpnStatus);
            Button btnSpinner1 = (Button) findViewById(R.id.btnSpinner1);
            Button btnSpinner2 = (Button) findViewById(R.id.btnSpinner2);
            Button btnSpinner3 = (Button) findViewById(R.id.btnSpinner3);

            statusList = new ArrayList<>();

            categoryMap = new HashMap<>();
            itemMap = new HashMap<>();
            expiryMap = new HashMap<>();

            // Without a StockDetails parcelable under locationDetailKey the dereference throws
            // after the views are set, leaving stockDetails null and locationId 0, and the catch
            // only logs it. locationIndex defaults to 0 when its extra is missing.
            stockDetails = (MerchandiseLocation.StockDetails) getIntent().getExtras().getParcelable(locationDetailKey);
            locationId = stockDetails.getLocationId();
            locationIndex = getIntent().getIntExtra(selectedLocationPositionKey, 0);
        }
        catch (Exception ex) {
            FileLogger.logException("initialize", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Round mode 0 loads two flat category levels, 1 and 2, and loadCategoryAdvanceSpinner files
     * each under category 1 or 2 by comparing it with getPrintStyle: with print style 2, level 2
     * becomes categoryList1 and level 1 becomes categoryList2. Any other round mode loads only the
     * print-style level from the hierarchy; category 2 is filled later by loadHierarchySpinner
     * from the chosen category 1.
     */
    public final void loadSpinners() {
        try {
            if (LocationConfig.getRoundMode() == 0) {
                loadCategoryAdvanceSpinner(1, 0);
                loadCategoryAdvanceSpinner(2, 0);
            }
            else {
                loadCategoryAdvanceSpinner(LocationConfig.getPrintStyle(), 1);
            }
        }
        catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Builds statusList and the adapter in the same order, so a spinner position indexes
     * statusList: All, then Inv Check (code "2") and Others ("3") in Item mode only, then Stock
     * Taken ("1"). The filters test only whether the code is "0" or All; which rows pass is
     * decided by statusFilter, which getStatusFilter derives from the name.
     */
    public final void loadStatusSpinner()
    {
        try {
            statusList = new ArrayList<>();
            ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            DbCategoryBase statusObj = new DbCategoryBase();
            statusObj.setCode(getString(R.string.Msg_All));
            statusObj.setDescription(getString(R.string.Msg_All));
            statusList.add(statusObj);
            if (levelMode == ItemLevel.Item) {
                DbCategoryBase invCheckObj = new DbCategoryBase();
                invCheckObj.setCode("2");
                invCheckObj.setDescription("Inv Check");
                statusList.add(invCheckObj);

                DbCategoryBase otherObj = new DbCategoryBase();
                otherObj.setCode("3");
                otherObj.setDescription("Others");
                statusList.add(otherObj);
            }
            DbCategoryBase stockTakenObj = new DbCategoryBase();
            stockTakenObj.setCode("1");
            stockTakenObj.setDescription(getString(R.string.Msg_StockTaken));
            statusList.add(stockTakenObj);
            statusAdapter.add(getString(R.string.Msg_All));

            if (levelMode == ItemLevel.Item) {
                statusAdapter.add("Inv Check");
                statusAdapter.add("Others");
            }
            statusAdapter.add(getString(R.string.Msg_StockTaken));
            setStatusSpinner(statusAdapter);
        }
        catch (Exception ex) {
            FileLogger.logException("loadStatus", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Reloads both static lists for the current customer and locationId, then rebinds through the
     * filter for the current mode. Rows start unselected, so only rows selected afterwards reach
     * the save maps.
     */
    public final void loadStockData()
    {

        try
        {
            itemStockList.clear();

            categoryStockList.clear();

            String languageColumnName;
            String englishColumnName;

            // With no language or English set, the localized description comes from
            // ItemDescription and falls back to ItemDescriptionA; any other language swaps the two
            // columns. The fallback column also fills ItemDescriptionPlain, which the search
            // checks as well.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
            {
                languageColumnName = "ItemDescription";
                englishColumnName = "ItemDescriptionA";
            }
            else
            {
                languageColumnName = "ItemDescriptionA";
                englishColumnName = "ItemDescription";
            }

            // Brand passes 1 and Line passes 2 to the category query; 0 is passed only if
            // toggleLevel was left unset.
            int levelFlag = toggleLevel == GroupType.Brand ? 1 : toggleLevel == GroupType.Line ? 2 : 0;

            Cursor stockCursor = stockDataHelper.getStockCheckByCategory(levelFlag, CustomerData.getCustomerId(), locationId);

            // The item query runs in every mode, so both lists are ready when the user switches
            // between grouped and item view.
            Cursor itemStockCursor = stockDataHelper.getStockCheckByItems(CustomerData.getCustomerId(), locationId);

            if (stockCursor != null)
            {
                if (stockCursor.moveToFirst())
                {
                    do
                    {
                        CategoryStock categoryStock = new CategoryStock();
                        categoryStock.setCategoryNumber(stockCursor.getString(stockCursor.getColumnIndex("CategoryNumber")));
                        categoryStock.setCategoryCode(stockCursor.getString(stockCursor.getColumnIndex("CategoryCode")));
                        categoryStock.setCategoryDescription(stockCursor.getString(stockCursor.getColumnIndex("CategoryDescription")));
                        categoryStock.setMerchLocationId(stockCursor.getString(stockCursor.getColumnIndex("MerchLocationID")));
                        // Category quantities arrive as strings and go through
                        // AppUtils.parseDoubleSafe, while the item loop below reads the same
                        // columns with getDouble.
                        categoryStock.setTotalQtyBefore(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("TotalQtyBefore"))));
                        categoryStock.setTotalFacingBefore(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("TotalFacingBefore"))));
                        categoryStock.setMrp(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("MRP"))));
                        categoryStock.setTotalExpiryQty(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("TotalExpiryQty"))));
                        categoryStock.setCmp1Name(stockCursor.getString(stockCursor.getColumnIndex("Cmp1Name")));
                        categoryStock.setCmp1TotalFacing(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("Cmp1TotalFacing"))));
                        categoryStock.setCmp1Mrp(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("Cmp1MRP"))));
                        categoryStock.setCmp2Name(stockCursor.getString(stockCursor.getColumnIndex("Cmp2Name")));
                        categoryStock.setCmp2TotalFacing(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("Cmp2TotalFacing"))));
                        categoryStock.setCmp2Mrp(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("Cmp2MRP"))));
                        categoryStock.setCmpOther(stockCursor.getString(stockCursor.getColumnIndex("CmpOther")));
                        categoryStock.setCmpOtherTotalFacing(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("CmpOtherTotalFacing"))));
                        categoryStock.setCmpOtherMrp(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("CmpOtherMRP"))));
                        categoryStock.setCmpPromotion(stockCursor.getString(stockCursor.getColumnIndex("CmpPromotion")));
                        categoryStock.setPickQty(AppUtils.parseDoubleSafe(stockCursor.getString(stockCursor.getColumnIndex("PickQty"))));
                        categoryStock.setInvCheckFlag(stockCursor.getString(stockCursor.getColumnIndex("InvCheckFlag")));
                        categoryStock.setStockChkOtherItems(stockCursor.getString(stockCursor.getColumnIndex("StockChkOtherItems")));
                        categoryStock.setSelected(false);

                        categoryStockList.add(categoryStock);
                    } while (stockCursor.moveToNext());
                }
                stockCursor.close();
            }

            if (itemStockCursor != null)
            {
                if (itemStockCursor.moveToFirst())
                {
                    do
                    {
                        ItemStock itemStock = new ItemStock();
                        itemStock.setItemNumber(itemStockCursor.getString(itemStockCursor.getColumnIndex("ItemNumber")));
                        itemStock.setItemCode(itemStockCursor.getString(itemStockCursor.getColumnIndex("ItemCode")));
                        if (!(itemStockCursor.getString(itemStockCursor.getColumnIndex(languageColumnName)) == null) && !(itemStockCursor.getString(itemStockCursor.getColumnIndex(languageColumnName)).length() == 0))
                        {
                            itemStock.setItemDescription(itemStockCursor.getString(itemStockCursor.getColumnIndex(languageColumnName)));
                        }
                        else
                        {
                            itemStock.setItemDescription(itemStockCursor.getString(itemStockCursor.getColumnIndex(englishColumnName)));
                        }
                        itemStock.setItemDescriptionPlain(itemStockCursor.getString(itemStockCursor.getColumnIndex(englishColumnName)));
                        // The category columns are chosen by name from settings: a print style of
                        // 1 reads CategoryCode1 into categoryCode1, and getFlag54 picks the column
                        // for categoryCode2. filterItemData compares these, with quotes stripped,
                        // to the selected codes in round mode 0.
                        itemStock.setCategoryCode1(itemStockCursor.getString(itemStockCursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                        itemStock.setCategoryCode2(itemStockCursor.getString(itemStockCursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                        // ItemStock's setHierarchyId1, setHierarchyId2 and setCmpPromotion store
                        // nothing, so the values read for them here are not kept on the row.
                        itemStock.setHierarchyId1(itemStockCursor.getString(itemStockCursor.getColumnIndex("HierarchyID1")));
                        itemStock.setHierarchyId2(itemStockCursor.getString(itemStockCursor.getColumnIndex("HierarchyID2")));
                        itemStock.setHierarchyCode(itemStockCursor.getString(itemStockCursor.getColumnIndex("HierarchyCode")));
                        itemStock.setMerchLocationId(itemStockCursor.getString(itemStockCursor.getColumnIndex("MerchLocationID")));
                        itemStock.setTotalQtyBefore(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("TotalQtyBefore")));
                        itemStock.setTotalFacingBefore(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("TotalFacingBefore")));
                        itemStock.setUnitsOfMeasure(itemStockCursor.getString(itemStockCursor.getColumnIndex("UnitsOfMeasure")));
                        itemStock.setMrp(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("MRP")));
                        itemStock.setTotalExpiryQty(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("TotalExpiryQty")));
                        itemStock.setCmp1Name(itemStockCursor.getString(itemStockCursor.getColumnIndex("Cmp1Name")));
                        itemStock.setCmp1TotalFacing(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("Cmp1TotalFacing")));
                        itemStock.setCmp1Mrp(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("Cmp1MRP")));
                        itemStock.setCmp2Name(itemStockCursor.getString(itemStockCursor.getColumnIndex("Cmp2Name")));
                        itemStock.setCmp2TotalFacing(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("Cmp2TotalFacing")));
                        itemStock.setCmp2Mrp(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("Cmp2MRP")));
                        itemStock.setCmpOtherName(itemStockCursor.getString(itemStockCursor.getColumnIndex("CmpOther")));
                        itemStock.setCmpOtherTotalFacing(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("CmpOtherTotalFacing")));
                        itemStock.setCmpOtherMrp(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("CmpOtherMRP")));
                        itemStock.setCmpPromotion(itemStockCursor.getString(itemStockCursor.getColumnIndex("CmpPromotion")));
                        itemStock.setPickQty(itemStockCursor.getDouble(itemStockCursor.getColumnIndex("PickQty")));
                        itemStock.setInvCheckFlag(itemStockCursor.getString(itemStockCursor.getColumnIndex("InvCheckFlag")));
                        itemStock.setStockChkOtherItems(itemStockCursor.getString(itemStockCursor.getColumnIndex("StockChkOtherItems")));
                        itemStock.setSelected(false);

                        itemStockList.add(itemStock);
                    } while (itemStockCursor.moveToNext());
                }
                itemStockCursor.close();
            }

            // In Line mode neither branch runs, so the list is not rebound here.
            if (levelMode == ItemLevel.Brand) {
                filterCategoryData();
            }
            else if (levelMode == ItemLevel.Item) {
                filterItemData();
            }
        }
        catch (Exception ex) {
            FileLogger.logException("loadStockCheckData", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Filters category rows by search text and status and binds the result. With neither set, the
     * built list is discarded and the full categoryStockList is bound. With text only, a row
     * passes when its description or code contains the text; with status only, when
     * filterCategoryByStatus returns it; with both, it needs both. The status code only decides
     * whether the status test runs; what the test checks comes from statusFilter.
     */
    public final void filterCategoryData() {
        if (categoryStockList == null) return;
        ArrayList<CategoryStock> stockItems = new ArrayList<>();
        try {
            ArrayList<CategoryStock> tempList = new ArrayList<>();
            ArrayList<CategoryStock> list = categoryStockList;
            String statusCode = selectedStatusCode;
            // The All entry's code is the All string, which counts as no status.
            if (statusCode.equals(getString(R.string.Msg_All))) {
                statusCode = "0";
            }
            for (int i = 0; i < list.size(); i++) {
                CategoryStock tempStock = list.get(i);
                if ((!searchText.equals("")) || (!statusCode.equals("0"))) {
                    if ((!searchText.equals("")) && (!statusCode.equals("0"))) {
                        // Case-insensitive containment: search "co" passes a row described "Cola"
                        // or coded "CO5", since both sides are upper-cased. A null description or
                        // code throws here, and the catch leaves the previous adapter bound.
                        if ((!tempStock.getCategoryDescription().toUpperCase().contains(searchText.toString().toUpperCase())) &&
                                (!tempStock.getCategoryCode().toUpperCase().contains(searchText.toString().toUpperCase()))) continue;
                        tempStock = filterCategoryByStatus(tempStock);
                        if (tempStock == null) continue;
                    }
                    else if ((((tempStock.getCategoryDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                            (tempStock.getCategoryCode().toUpperCase().contains(searchText.toString().toUpperCase()))) && !searchText.equals("")) ||
                            (!statusCode.equals("0"))) {

                        if (!statusCode.equals("0")) {
                            tempStock = filterCategoryByStatus(tempStock);
                            if (tempStock == null) continue;
                        }
                    }
                    else continue;
                    tempList.add(tempStock);
                }
            }

            if ((searchText.equals("")) && (statusCode.equals("0"))) {
                tempList = categoryStockList;
            }

            setStockAdapter(tempList, itemStockList);
        }
        catch (Exception ex) {
            FileLogger.logException("filteredDataCategory", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Applies up to four filters to item rows: search text, category 1, category 2 and status,
     * each off when its code is "0" or the All string. The else-if chain tests combinations from
     * four active filters down to two, and the first branch whose filters are all active decides;
     * rows that pass fall through to the shared add. With no filter active, the full itemStockList
     * is bound instead of the built list.
     */
    public final void filterItemData() {
        if (itemStockList == null) return;
        ArrayList<ItemStock> stockItems = new ArrayList<>();
        try {
            ArrayList<ItemStock> tempList = new ArrayList<>();
            ArrayList<ItemStock> filterList = itemStockList;
            String category1Code = selectedCategory1Code;
            if (category1Code.equals(getString(R.string.Msg_All))) {
                category1Code = "0";
            }
            String category2Code = selectedCategory2Code;
            if (category2Code.equals(getString(R.string.Msg_All))) {
                category2Code = "0";
            }
            String statusCode = selectedStatusCode;
            if (statusCode.equals(getString(R.string.Msg_All))) {
                // Unlike the category codes, the normalized status is also written back to
                // selectedStatusCode, which the one-filter branch below reads.
                statusCode = selectedStatusCode = "0";
            }

            for (int i = 0; i < filterList.size(); i++) {
                ItemStock tempStock = filterList.get(i);
                String itemCategory1 = "";
                String itemCategory2 = "";
                String categoryHierarchyCode = "";
                // Round mode 0 matches the item's two category codes exactly, with single quotes
                // removed, so a stored "'5'" equals a selected "5". Other modes match by prefix of
                // the hierarchy code: hierarchy "0102" starts with "01" and passes a category 1 of
                // "01". The side not used stays empty, and an empty string starts with no
                // non-empty code.
                if (LocationConfig.getRoundMode() == 0) {
                    if (tempStock.getCategoryCode1() != null)
                        itemCategory1 = tempStock.getCategoryCode1().replace("'", "");
                    if (tempStock.getCategoryCode2() != null)
                        itemCategory2 = tempStock.getCategoryCode2().replace("'", "");
                }
                else {
                    if (tempStock.getHierarchyCode() != null) {
                        categoryHierarchyCode = tempStock.getHierarchyCode().replace("'", "");
                        itemCategory1 = "";
                    }
                }
                if (!(searchText.equals("")) ||
                        !(category1Code.equals("0")) ||
                        !(category2Code.equals("0")) ||
                        !(statusCode.equals("0"))) {

                    // All four filters active. The if bodies in this chain are empty: a row that
                    // matches stays in the loop and reaches the add below, and one that does not
                    // hits continue. The status test assigns its result to tempStock, so a null
                    // result fails the condition.
                    if ((!searchText.equals("")) &&
                            !(category1Code.equals("0")) &&
                            !(category2Code.equals("0")) &&
                            !(statusCode.equals("0"))) {

                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory1.equals(category1Code)) && (itemCategory2.equals(category2Code)))
                                || ((categoryHierarchyCode.startsWith(category1Code)) && (categoryHierarchyCode.startsWith(category2Code)))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if ((!searchText.equals("")) &&
                            !(category2Code.equals("0")) &&
                            !(category1Code.equals("0"))) {
                        // Text and both categories; reached only with status off, because the
                        // branch above takes the case where status is also on.
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory2.equals(category2Code)) && (itemCategory1.equals(category1Code)))
                                || ((categoryHierarchyCode.startsWith(category1Code)) && (categoryHierarchyCode.startsWith(category2Code)))));
                        else continue;
                    }
                    else if ((!searchText.equals("")) && (!category1Code.equals("0")) &&
                            (!statusCode.equals("0"))) {

                        // Text, category 1 and status; reached only with category 2 off. Category
                        // 1 matches by exact code or by hierarchy prefix.
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory1.equals(category1Code)) || (categoryHierarchyCode.startsWith(category1Code)))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if ((!searchText.equals("")) && (!category2Code.equals("0")) &&
                            (!statusCode.equals("0"))) {

                        // Text, category 2 and status; reached only with category 1 off.
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory2.equals(category2Code)) || (categoryHierarchyCode.startsWith(category2Code)))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if ((!category1Code.equals("0")) && (!category2Code.equals("0")) &&
                            (!statusCode.equals("0"))) {
                        // Both categories and status; reached only when there is no search text.
                        if (((itemCategory1.equals(category1Code)) || (categoryHierarchyCode.startsWith(category1Code)))
                                && ((itemCategory2.equals(category2Code)) || (categoryHierarchyCode.startsWith(category2Code))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if (!(searchText.equals("")) && (!category1Code.equals("0"))) {
                        // From here on exactly two filters are active. Example: text "milk" with
                        // category 1 "5" and the rest off skips every branch above and lands here;
                        // an item described "MILK 1L" with categoryCode1 "'5'" passes, as the
                        // quotes are stripped.
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory1.equals(category1Code)) || (categoryHierarchyCode.startsWith(category1Code)))));
                        else continue;
                    }
                    else if ((!searchText.equals("")) && (!category2Code.equals("0"))) {
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (((itemCategory2.equals(category2Code)) || (categoryHierarchyCode.startsWith(category2Code)))));
                        else continue;
                    }
                    else if ((!searchText.equals("")) && (!statusCode.equals("0"))) {
                        if (((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase()))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if ((!category1Code.equals("0")) && (!category2Code.equals("0"))) {
                        // Both categories without text or status: in round mode 0 both codes must
                        // match exactly, otherwise the hierarchy code must start with both.
                        if (((itemCategory1.equals(category1Code)) && (itemCategory2.equals(category2Code)))
                                || ((categoryHierarchyCode.startsWith(category1Code)) && (categoryHierarchyCode.startsWith(category2Code))));
                        else continue;
                    }
                    else if ((!category1Code.equals("0")) && (!statusCode.equals("0"))) {
                        // Category and status pairs: the category matches by exact code or
                        // hierarchy prefix, then filterItemByStatus must keep the row.
                        if ((((itemCategory1.equals(category1Code)) || (categoryHierarchyCode.startsWith(category1Code)))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else if ((!category2Code.equals("0")) && (!statusCode.equals("0"))) {
                        if ((((itemCategory2.equals(category2Code)) || (categoryHierarchyCode.startsWith(category2Code)))) &&
                                ((tempStock = filterItemByStatus(tempStock)) != null));
                        else continue;
                    }
                    else
                    {
                        // Reached when exactly one of the four filters is active. The OR list
                        // compares only the category values that are set, and the status test is
                        // applied only when a status is chosen. This branch adds the item itself,
                        // so it skips the shared add further down.
                        if (((((tempStock.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase())) ||
                                tempStock.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) ||
                                (tempStock.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())))
                                && (!searchText.equals("")))
                                || !category1Code.equals("0") && (itemCategory1.equals(category1Code) || (categoryHierarchyCode.startsWith(category1Code)))
                                || !category2Code.equals("0") && ((itemCategory2.equals(category2Code)) || (categoryHierarchyCode.startsWith(category2Code)))
                                || !selectedStatusCode.equals("0"))
                                && (statusCode.equals("0") || ((tempStock = filterItemByStatus(tempStock)) != null)))
                            tempList.add(tempStock);
                        continue;
                    }
                    tempList.add(tempStock);
                }
            }

            // No filter active: bind the full list rather than tempList, which stayed empty.
            // categoryStockList is passed along and ignored by the adapter in Item mode.
            if (searchText.equals("") && category1Code.equals("0") && category2Code.equals("0") && statusCode.equals("0")) {
                setStockAdapter(categoryStockList, filterList);
            }
            else {
                setStockAdapter(categoryStockList, tempList);
            }

        }
        catch (Exception ex) {
            FileLogger.logException("filteredDataItem", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Binds the adapter, shows the description at the spinner's current position on the label, and
     * attaches the selection listener. categoryList1 must already hold the list behind this
     * adapter, which loadCategoryAdvanceSpinner assigns before calling here.
     */
    public final void setCategory1Spinner(ArrayAdapter<String> adapter) {
        try {
            spinnerCategory1.setAdapter(adapter);
            if (categoryList1.get(spinnerCategory1.getSelectedItemPosition()) != null) {
                txtSpnCategory1.setText(categoryList1.get(spinnerCategory1.getSelectedItemPosition()).getDescription());
            }
            spinnerCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the chosen text to the dropdown button and the chosen code to
                    // selectedCategory1Code. In round mode 1, the category 2 list is rebuilt under
                    // the new category 1 before any filtering.
                    try {
                        ((Button)findViewById(R.id.btnSpinner1)).setText(spinnerCategory1.getItemAtPosition(position).toString());
                        selectedCategory1Code = categoryList1.get(position).getCode();
                        if (LocationConfig.getRoundMode() == 1) {
                            loadHierarchySpinner();
                        }
                        if (category1Selected == true) {
                            if (levelMode == ItemLevel.Brand) {
                                filterCategoryData();
                            }
                            else if (levelMode == ItemLevel.Item) {
                                filterItemData();
                            }
                        }
                        category1Selected = true;
                    }
                    catch (Exception ex) {
                        FileLogger.logException("setAdvanceSpinner1 - onItemSelected", ex, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        catch (Exception ex) {
            FileLogger.logException("setAdvanceSpinner1", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Same as setCategory1Spinner for category 2. Only the round-mode-0 path of
     * loadCategoryAdvanceSpinner calls it; in round mode 1, loadHierarchySpinner sets
     * spinnerCategory2's adapter directly without attaching a listener.
     */
    public final void setCategory2Spinner(ArrayAdapter<String> adapter) {
        try {
            spinnerCategory2.setAdapter(adapter);
            if (categoryList2.get(spinnerCategory2.getSelectedItemPosition()) != null) {
                txtSpnCategory2.setText(categoryList2.get(spinnerCategory2.getSelectedItemPosition()).getDescription());
            }
            spinnerCategory2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ((Button)findViewById(R.id.btnSpinner2)).setText(spinnerCategory2.getItemAtPosition(position).toString());
                        selectedCategory2Code = categoryList2.get(position).getCode();

                        if (category2Selected == true) {
                            if (levelMode == ItemLevel.Brand) {
                                filterCategoryData();
                            }
                            else if (levelMode == ItemLevel.Item) {
                                filterItemData();
                            }
                        }
                        category2Selected = true;
                    } catch (Exception ex) {
                        FileLogger.logException("setAdvanceSpinner2 - onItemSelected", ex, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        catch (Exception ex) {
            FileLogger.logException("setAdvanceSpinner2", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Status spinner binding. There is no first-callback flag here, so any initial callback also
     * runs onStatusSelected; at position 0 that stores the All code, leaves statusFilter as an
     * array of two nulls, and the filters treat the All code as no status.
     */
    public final void setStatusSpinner(ArrayAdapter<String> adapter) {
        try {
            spinnerStatus.setAdapter(adapter);
            if (statusList.get(spinnerStatus.getSelectedItemPosition()) != null) {
                txtSpnStatus.setText(statusList.get(spinnerStatus.getSelectedItemPosition()).getDescription());
            }
            spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        onStatusSelected(position);
                    } catch (Exception ex) {
                        FileLogger.logException("setAdvanceSpinner3 - onItemSelected", ex, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        catch (Exception ex) {
            FileLogger.logException("setAdvanceSpinner3", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * The position indexes statusList, which loadStatusSpinner builds in the same order as the
     * adapter. The code, the name and statusFilter change here.
     */
    public void onStatusSelected(int position) {
        try {
            selectedStatusCode = statusList.get(position).getCode();
            selectedStatusName = statusList.get(position).getDescription();
            statusList.get(position).getCode();
            // getStatusFilter reads selectedStatusName, so the name must be stored first.
            statusFilter = getStatusFilter();
            txtSpnStatus.setText(selectedStatusName);

            if (levelMode == ItemLevel.Brand) {
                filterCategoryData();
            }
            else if (levelMode == ItemLevel.Item) {
                filterItemData();
            }
        } catch (Exception ex) {
            FileLogger.logException("ProcessStatusItemSelected - onItemSelected", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }


    /**
     * Dispatches menu ids. While the stored image is shown, every action except the image toggle
     * (128) and done is ignored, either by the checks here or inside the called method. Returns
     * false for ids it does not handle.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 125:
                onBrandsButton();
                return true;
            case 126:
                onItemsButton();
                return true;
            case 130:
                openLocationDetails();
                return true;
            case 128:
                toggleImageView();
                return true;
            case 1:
                if (stockImageView.getVisibility() == View.GONE) onFilterClicked();
                return true;
            case R.id.item_done:
                confirmSave();
                return true;
            case 4:
                if (stockImageView.getVisibility() == View.GONE) {
                    startActivity(new Intent(this, CheckListMainV1.class));
                }
                return true;
            case 3:
                if (stockImageView.getVisibility() == View.GONE) {
                    onCameraButton();
                }
                return true;
            case 2:
                openPlanogram();
                return true;

        }
        return false;
    }

    /**
     * Opens XnappCamera with the file name that onActivityResult later reads from getFilesDir,
     * under request code 100. The 2 passed to isPermissionGranted is the request code
     * onRequestPermissionsResult checks before opening the same camera intent.
     */
    private void onCameraButton() {
        if (CommonMethodsV2.isPermissionGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
            Intent cameraActivity = new Intent(this, XnappCamera.class);
            cameraActivity.putExtra(XnappCamera.imagePathExtra, "cameraScren.png");
            startActivityForResult(cameraActivity, 100);
        }
    }

    /**
     * The planogram screen receives only the location id, under locationIdKey, and is not opened
     * while the image is shown.
     */
    private void openPlanogram() {
        try {
            if (stockImageView.getVisibility() == View.GONE) {
                Intent intent = new Intent(this, MerchandisePlanogram.class);
                intent.putExtra(locationIdKey, locationId);
                startActivity(intent);
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Switches to grouped view. setHeaderForBrand runs first so levelMode is back to Brand or Line
     * before loadStatusSpinner, which then leaves out Inv Check and Others, and before
     * loadSpinners, which then loads no category rows. Codes and lists are reset so no earlier
     * selection survives, and filterCategoryData is called directly, so unlike the mode-based
     * dispatch it also runs in Line mode.
     */
    public void onBrandsButton() {
        try {
            if (stockImageView.getVisibility() == View.GONE) {
                setHeaderForBrand();

                loadStatusSpinner();

                selectedCategory1Code = "0";
                selectedCategory2Code = "0";
                selectedStatusCode = "0";
                categoryList1 = null;
                categoryList2 = null;
                loadSpinners();
                filterCategoryData();
            }
        }
        catch (Exception ex) {
            FileLogger.logException("onBtnBrands", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Switches to item view. setHeaderForItem sets levelMode to Item first, so loadStatusSpinner
     * adds Inv Check and Others and loadCategoryAdvanceSpinner reads category rows, which it does
     * only in Item mode. Filter codes reset to "0" before the list is filtered again.
     */
    public void onItemsButton() {
        try {
            if (stockImageView.getVisibility() == View.GONE) {
                setHeaderForItem();

                loadStatusSpinner();

                selectedCategory1Code = "0";
                selectedCategory2Code = "0";
                selectedStatusCode = "0";

                categoryList1 = null;
                categoryList2 = null;

                loadSpinners();
                filterItemData();
            }
        }
        catch (Exception ex) {
            FileLogger.logException("onBtnItems", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Opens the dropdown of the spinner behind the pressed button by performing a click on it; any
     * other view id is ignored.
     */
    public void btnSpinnerDropDown(View view) {
        try {
            Spinner spinnerLocal = null;
            if (view.getId() == R.id.btnSpinner1) {
                spinnerLocal = spinnerCategory1;
            }
            else if (view.getId() == R.id.btnSpinner2) {
                spinnerLocal = spinnerCategory2;
            }
            else if (view.getId() == R.id.btnSpinner3){
                spinnerLocal = spinnerStatus;
            }
            else {
                return;
            }
            spinnerLocal.performClick();
        }
        catch (Exception ex) {
            FileLogger.logException("btnSpinnerDropDown", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Maps the pressed label to the filter index sent to FilterHierarchy: 1 and 2 for the category
     * labels, 3 for status. onFilterClicked sends -1 instead.
     */
    public void ontvSpnCategoryClick(View view) {
        int categoryNumber = 1;
        switch (view.getId()){
            case R.id.tvSpnCategory1:
                categoryNumber = 1; break;
            case R.id.tvSpnCategory2:
                categoryNumber = 2; break;
            case R.id.tvSpnStatus:
                categoryNumber = 3; break;
            default: return;
        }
        showFilterHierarchy(categoryNumber);
    }

    /**
     * Hands the three lists to FilterHierarchy through its static hierarchyLevels rather than the
     * intent, together with the current code for each level, or the list's first entry (the All
     * entry) when none is chosen. position marks the level to open. The answer returns to
     * onActivityResult under request code 2, where response keys 0, 1 and 2 follow the order the
     * lists are added here.
     */
    public final void showFilterHierarchy(int position) {
        try {
            ArrayList<String> selectedIds = new ArrayList<>();

            String categoryCode;
            if ((!selectedCategory1Code.equals("0")) && (!selectedCategory1Code.equals(getString(R.string.Msg_All)))) {
                categoryCode = selectedCategory1Code;
            }
            else {
                categoryCode = categoryList1.get(0).getCode();
            }

            selectedIds.add(categoryCode);
            if ((!selectedCategory2Code.equals("0")) && (!selectedCategory2Code.equals(getString(R.string.Msg_All)))) {
                categoryCode = selectedCategory2Code;
            }
            else {
                // categoryList2 stays null in round mode 1 until loadHierarchySpinner runs.
                // Setting selectedCategory1Code to the first categoryList1 code, which is not "0",
                // lets loadHierarchySpinner build it in that mode before the next line reads it.
                if (categoryList2 == null) {
                    selectedCategory1Code = categoryList1.get(0).getCode();
                    if (LocationConfig.getRoundMode() == 1) {
                        loadHierarchySpinner();
                    }
                }
                categoryCode = categoryList2.get(0).getCode();
            }
            selectedIds.add(categoryCode);
            if ((!selectedStatusCode.equals("0")) && (!selectedStatusCode.equals(getString(R.string.Msg_All)))) {
                categoryCode = selectedStatusCode;
            }
            else {
                categoryCode = statusList.get(0).getCode();
            }
            selectedIds.add(categoryCode);

            Intent intent = new Intent(this, FilterHierarchy.class);
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.hierarchyLevels.add(categoryList1);
            FilterHierarchy.hierarchyLevels.add(categoryList2);
            FilterHierarchy.hierarchyLevels.add(statusList);
            intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
            intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
            intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedIds);
            intent.putExtra(FilterHierarchy.selectedFilterKey, position);
            startActivityForResult(intent, 2);
        }
        catch (Exception ex) {
            FileLogger.logException("btnCollapseExpandInfo", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    public void onFilterClicked() {
        showFilterHierarchy(-1);
    }

    /**
     * With both static lists empty there is nothing to save, so it advances at once without
     * asking. Otherwise a dialog names the location; No only closes it.
     */
    public void confirmSave() {
        try {

            if ((categoryStockList.size() <= 0) && (itemStockList.size() <= 0)) {
                advanceLocation();
            }
            else {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Changes))
                        .setMessage(getString(R.string.Msg_UpdateStock) + " - "
                                + stockDetails.getLocationName())
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog(
                                                "Update stock - Yes clicked",
                                                getClass().getSimpleName(),
                                                3,
                                                "NAV");

                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                                .setEnabled(false);

                                        // The positive button is disabled just before this, so a
                                        // second tap cannot save twice. The three maps must be
                                        // rebuilt before the writes that read them; category and
                                        // item rows are written together, expiry rows after, and
                                        // only then does the screen move on.
                                        mapCategoryStock();
                                        mapItemStock();
                                        mapExpiryStock();

                                        stockDataHelper.addOrUpdateStockCheck(MerchandiseStockCheck.this, categoryMap, itemMap, locationId);
                                        stockDataHelper.commitStockExpiryDtls(MerchandiseStockCheck.this, expiryMap, locationId);

                                        advanceLocation();
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), null).show();
            }
        }
        catch (Exception ex) {
            FileLogger.logException("btnDone", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Collects rows to save into categoryMap, keyed by category number. A row qualifies when it is
     * selected and is flagged for other items or inventory check, or has a location id other than
     * "-1" with a pick quantity above 0. Example: flags "0", location "7", pick 2.0, selected:
     * kept, with PickQty stored as "2.0".
     */
    public final void mapCategoryStock() {
        try {
            categoryMap.clear();
            HashMap<String, String> stockValues;

            for (CategoryStock categoryStock : categoryStockList) {
                // getSelected returns a Boolean that the if unboxes; loadStockData sets every row
                // to false, not null. A null flag string or location id throws here and ends the
                // loop, leaving categoryMap partly filled, and the catch only logs it.
                if (categoryStock.getStockChkOtherItems().equals("1")
                        || (categoryStock.getInvCheckFlag().equals("1"))
                        || (!categoryStock.getMerchLocationId().equals("-1") && categoryStock.getPickQty() > 0)) {
                    if (categoryStock.getSelected()) {
                        stockValues = new HashMap<>();
                        stockValues.put("TotalQtyBefore", String.valueOf(categoryStock.getTotalQtyBefore()));
                        stockValues.put("TotalFacingBefore", String.valueOf(categoryStock.getTotalFacingBefore()));
                        stockValues.put("MRP", String.valueOf(categoryStock.getMrp()));
                        stockValues.put("TotalExpiryQty", String.valueOf(categoryStock.getTotalExpiryQty()));

                        // String.valueOf turns a null name into the text "null".
                        stockValues.put("Cmp1Name", String.valueOf(categoryStock.getCmp1Name()));
                        stockValues.put("Cmp1TotalFacing", String.valueOf(categoryStock.getCmp1TotalFacing()));
                        stockValues.put("Cmp1MRP", String.valueOf(categoryStock.getCmp1Mrp()));

                        stockValues.put("Cmp2Name", String.valueOf(categoryStock.getCmp2Name()));
                        stockValues.put("Cmp2TotalFacing", String.valueOf(categoryStock.getCmp2TotalFacing()));
                        stockValues.put("Cmp2MRP", String.valueOf(categoryStock.getCmp2Mrp()));
                        stockValues.put("CmpOtherName", String.valueOf(categoryStock.getCmpOther()));
                        stockValues.put("CmpOtherTotalFacing", String.valueOf(categoryStock.getCmpOtherTotalFacing()));
                        stockValues.put("CmpOtherMRP", String.valueOf(categoryStock.getCmpOtherMrp()));

                        stockValues.put("CmpPromotion", String.valueOf(categoryStock.getCmpPromotion()));

                        stockValues.put("PickQty", String.valueOf(categoryStock.getPickQty()));
                        stockValues.put("StockChkOtherItems", categoryStock.getStockChkOtherItems());
                        stockValues.put("InvCheckFlag", categoryStock.getInvCheckFlag());

                        stockValues.put("MerchLocationID", categoryStock.getMerchLocationId());

                        // Integer.valueOf throws on a non-numeric number, ending the loop the same
                        // way; a repeated number overwrites the row stored earlier.
                        int categoryId = Integer.valueOf(categoryStock.getCategoryNumber());
                        categoryMap.put(categoryId, stockValues);
                    }
                }
            }
        }
        catch (Exception ex) {
            FileLogger.logException("mapStockCheckCategory", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Same selection rule as mapCategoryStock, keyed by item number, and it also stores
     * UnitsOfMeasure. ItemStock keeps no promotion, so no CmpPromotion entry is written.
     */
    public final void mapItemStock() {
        try {
            itemMap.clear();
            HashMap<String, String> stockValues;

            for (ItemStock itemStock : itemStockList) {
                if (itemStock.getStockChkOtherItems().equals("1")
                        || itemStock.getInvCheckFlag().equals("1")
                        || (!(itemStock.getMerchLocationId().equals("-1"))
                        && (itemStock.getPickQty() > 0))) {
                    if (itemStock.getSelected()) {
                        stockValues = new HashMap<>();
                        stockValues.put("TotalQtyBefore", String.valueOf(itemStock.getTotalQtyBefore()));
                        stockValues.put("TotalFacingBefore", String.valueOf(itemStock.getTotalFacingBefore()));
                        stockValues.put("UnitsOfMeasure", String.valueOf(itemStock.getUnitsOfMeasure()));
                        stockValues.put("MRP", String.valueOf(itemStock.getMrp()));
                        stockValues.put("TotalExpiryQty", String.valueOf(itemStock.getTotalExpiryQty()));

                        stockValues.put("Cmp1Name", String.valueOf(itemStock.getCmp1Name()));
                        stockValues.put("Cmp1TotalFacing", String.valueOf(itemStock.getCmp1TotalFacing()));
                        stockValues.put("Cmp1MRP", String.valueOf(itemStock.getCmp1Mrp()));
                        stockValues.put("Cmp2Name", String.valueOf(itemStock.getCmp2Name()));
                        stockValues.put("Cmp2TotalFacing", String.valueOf(itemStock.getCmp2TotalFacing()));
                        stockValues.put("Cmp2MRP", String.valueOf(itemStock.getCmp2Mrp()));
                        stockValues.put("CmpOtherName", String.valueOf(itemStock.getCmpOtherName()));
                        stockValues.put("CmpOtherTotalFacing", String.valueOf(itemStock.getCmpOtherTotalFacing()));
                        stockValues.put("CmpOtherMRP", String.valueOf(itemStock.getCmpOtherMrp()));
                        stockValues.put("PickQty", String.valueOf(itemStock.getPickQty()));
                        stockValues.put("StockChkOtherItems", itemStock.getStockChkOtherItems());
                        stockValues.put("InvCheckFlag", itemStock.getInvCheckFlag());

                        stockValues.put("MerchLocationID", itemStock.getMerchLocationId());
                        int itemId = Integer.valueOf(itemStock.getItemNumber());
                        itemMap.put(itemId, stockValues);
                    }
                }
            }
        }
        catch (Exception ex) {
            FileLogger.logException("mapStockCheckItem", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Turns the expiry records held statically by MerchandiseStockDetailsExpiry into expiryMap,
     * keyed 1, 2, 3 in list order. Every record is tagged with the current locationId; the reason
     * goes through AppUtils.nullToEmpty while the other fields use String.valueOf, which writes
     * "null" for a null object.
     */
    public final void mapExpiryStock() {
        try {
            expiryMap.clear();

            int index = 1;
            for (MerchandiseStockDetailsExpiry.ExpiryRecord dtl : MerchandiseStockDetailsExpiry.expiryRecords) {
                HashMap<String, String> values = new HashMap<>();
                values.put("ItemNumber", String.valueOf(dtl.getItemNumber()));
                values.put("ExpiryQty", String.valueOf(dtl.getExpiryQty()));
                values.put("ExpiryDate", String.valueOf(dtl.getExpiryDate()));
                values.put("BatchNo", String.valueOf(dtl.getBatchNo()));
                values.put("ExpiryReason", AppUtils.nullToEmpty(dtl.getReason()));
                values.put("MerchLocationID", String.valueOf(locationId));

                expiryMap.put(index, values);
                index++;
            }
        }
        catch (Exception ex) {
            FileLogger.logException("mapStockExpiry", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Passes the same StockDetails parcelable on to MerchandiseLocationDetails; ignored while the
     * image is shown.
     */
    public void openLocationDetails() {
        try {
            if (stockImageView.getVisibility() == View.GONE) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, MerchandiseLocationDetails.class);
                bundle.putParcelable(locationDetailKey, stockDetails);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        catch (Exception ex) {
            FileLogger.logException("btnLocationDetails", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }


    /**
     * titleLayout's visibility is the toggle state. Showing hides the header, title and list and
     * loads the stored image for locationId; if none is stored the image view stays hidden as
     * well, leaving the area blank, and other menu actions stay enabled because they test the
     * image view. The next toggle restores the list either way.
     */
    public void toggleImageView() {
        try {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                headerLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                stockListView.setVisibility(View.GONE);
                byte[] image = stockDataHelper.getStockCheckImage(locationId);
                if (image != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                    stockImageView.setImageBitmap(bmp);
                    stockImageView.setVisibility(View.VISIBLE);
                }
            }
            else {
                stockImageView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
            FileLogger.logException("loadImage", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Leaves item view: levelMode returns to the route level, the title takes weight sum 11 with
     * the quantity column hidden and the facing heading, and the footer hides item 125 and shows
     * 126. The list is then refiltered, which in Line mode calls neither filter.
     */
    public final void setHeaderForBrand() {
        try {
            if (levelMode == ItemLevel.Item) {
                if (toggleLevel == GroupType.Brand) {
                    levelMode = ItemLevel.Brand;
                }
                else if (toggleLevel == GroupType.Line) {
                    levelMode = ItemLevel.Line;
                }
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.linTitle);
            layout.setWeightSum(11);

            TextView txtTitleQty = (TextView) findViewById(R.id.txtQty);
            txtTitleQty.setVisibility(View.GONE);

            TextView txtTitleBrand = (TextView) findViewById(R.id.txtBrand);
            if (levelMode == ItemLevel.Brand) {
                txtTitleBrand.setText(getString(R.string.LblText_Brand));
            }
            else if (levelMode == ItemLevel.Line) {
                txtTitleBrand.setText(getString(R.string.LblText_Line));
            }

            TextView txtTitleFacing = (TextView) findViewById(R.id.txtFacingOrMrp);
            txtTitleFacing.setText(getString(R.string.AdvList_Facing));

            ImageView listView = (ImageView) findViewById(R.id.imageView2);
            listView.setVisibility(View.GONE);

            footerToolbar.getMenu().findItem(125).setVisible(false);
            footerToolbar.getMenu().findItem(126).setVisible(true);

            if (levelMode == ItemLevel.Brand) {
                filterCategoryData();
            }
            else if (levelMode == ItemLevel.Item) {
                filterItemData();
            }
        } catch (Exception ex) {
            FileLogger.logException(
                    "setHeaderTextForBrand",
                    ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Enters item view: weight sum 14 with the quantity column and item icon shown, the RSP
     * heading instead of facing, and footer item 125 shown with 126 hidden, so each mode offers
     * the switch to the other.
     */
    public final void setHeaderForItem()
    {
        try {

            if (levelMode == ItemLevel.Brand || levelMode == ItemLevel.Line)
                levelMode = ItemLevel.Item;

            LinearLayout layout = (LinearLayout) findViewById(R.id.linTitle);
            layout.setWeightSum(14);
            TextView txtTitleQty = (TextView) findViewById(R.id.txtQty);
            txtTitleQty.setVisibility(View.VISIBLE);

            TextView txtTitleBrand = (TextView) findViewById(R.id.txtBrand);
            txtTitleBrand.setText(getString(R.string.LblText_Items));

            TextView txtTitleFacing = (TextView) findViewById(R.id.txtFacingOrMrp);
            txtTitleFacing.setText(getString(R.string.LblText_RSP));

            ImageView listView = (ImageView) findViewById(R.id.imageView2);
            listView.setVisibility(View.VISIBLE);

            footerToolbar.getMenu().findItem(125).setVisible(true);
            footerToolbar.getMenu().findItem(126).setVisible(false);

            if (levelMode == ItemLevel.Brand) {
                filterCategoryData();
            }
            else if (levelMode == ItemLevel.Item) {
                filterItemData();
            }
        }
        catch (Exception ex) {
            FileLogger.logException("setHeaderTextForItem", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Moves to the next location in MerchandiseLocation.locations or ends the visit. Example with
     * three locations: at index 0 or 1 it steps forward, clears the rows, expiry records and
     * photo, and reloads for the new location while filters and spinners stay as they were; at
     * index 2 the customer is marked done in FieldReminderDb, the pick list opens and this screen
     * finishes. An empty list also takes the second path, since 0 is not below -1.
     */
    public final void advanceLocation() {
        if (locationIndex < MerchandiseLocation.locations.size() - 1) {
            locationIndex++;
            stockDetails = MerchandiseLocation.locations.get(locationIndex);
            locationId = stockDetails.getLocationId();
            categoryStockList.clear();
            itemStockList.clear();
            MerchandiseStockDetailsExpiry.expiryRecords.clear();
            cameraImageBytes = new byte[1];
            loadStockData();
        }
        else {
            new FieldReminderDb(this).markCustomerDone(CustomerData.getCustomerId());
            startActivity(new Intent(this, MerchandisePickList.class));
            this.finish();
        }
    }

    /**
     * Handles three request codes: 100 from the camera, 1 from the row details screen and 2 from
     * FilterHierarchy. Other codes and cancelled results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                File directory = getFilesDir();
                File mypath = new File(directory, "cameraScren.png");
                if (mypath.exists()) {
                    // The photo is read back from the file the camera wrote and re-encoded as JPEG
                    // at quality 60. decodeFile returns null for a file it cannot decode, and
                    // compress then throws into the catch.
                    Bitmap imgBitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                    cameraImageBytes = stream.toByteArray();
                    // Store the captured image only when it holds more than the placeholder byte
                    if (cameraImageBytes.length > 1) {
                        stockDataHelper.commitCapturedImage(cameraImageBytes, locationId);
                    }
                }
            }
            else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                // Rebinds the list after the details screen returns, so it shows the static rows
                // as they are now.
                if (levelMode == ItemLevel.Brand) {
                    filterCategoryData();
                }
                else if (levelMode == ItemLevel.Item) {
                    filterItemData();
                }
            }
            else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // Each response carries a level key and the chosen code, and the key order matches
                // the order showFilterHierarchy added the lists. A label changes only when a code
                // matches an entry; in round mode 1 a new category 1 also rebuilds the category 2
                // list.
                ArrayList<FilterHierarchy.FilterResponse> filterSelections = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
                for (FilterHierarchy.FilterResponse filterResponse : filterSelections) {
                    switch (filterResponse.getKey()) {
                        case 0 :
                            selectedCategory1Code = filterResponse.getValue();

                            for (DbCategoryBase category : categoryList1) {
                                if (category.getCode().equals(selectedCategory1Code)) {
                                    txtSpnCategory1.setText(category.getDescription());
                                    break;
                                }
                            }
                            if (LocationConfig.getRoundMode() == 1) {
                                loadHierarchySpinner();
                            }
                            break;
                        case 1 :
                            selectedCategory2Code = filterResponse.getValue();

                            for (DbCategoryBase category : categoryList2) {
                                if (category.getCode().equals(selectedCategory2Code)) {
                                    txtSpnCategory2.setText(category.getDescription());
                                    break;
                                }
                            }
                            break;
                        case 2 :
                            selectedStatusCode = filterResponse.getValue();
                            for (DbCategoryBase status : statusList) {
                                if (status.getCode().equals(selectedStatusCode)) {
                                    txtSpnStatus.setText(status.getDescription());
                                    selectedStatusName = status.getDescription();
                                    status.getCode();
                                    break;
                                }
                            }
                            // statusFilter is refreshed here, from the status name found just
                            // above.
                            statusFilter = getStatusFilter();
                    }
                }
                if (levelMode == ItemLevel.Brand) {
                    filterCategoryData();
                }
                else if (levelMode == ItemLevel.Item) {
                    filterItemData();
                }
            }
        }
        catch (Exception ex) {
            FileLogger.logException("onActivityResult", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Builds one category list with its adapter, All first. Rows are read from the cursor only in
     * Item mode, so in grouped mode the spinner holds just All. Round mode 0 takes codes from
     * CategoryNumber; round mode 1 takes Parent_Hierarchy with the localized name, falling back to
     * the other language column when that is empty. For any other round mode no cursor is opened
     * and nothing is added.
     */
    public final void loadCategoryAdvanceSpinner(int categoryLevel, int roundMode) {
        try {
            ArrayList<DbCategoryBase> categoryList = new ArrayList<>();

            Cursor cursor = null;
            if (roundMode == 0) {
                cursor = DbCommon.getProductCategoryDetails(this, categoryLevel);
            }
            else if (roundMode == 1) {
                cursor = DbCommon.getProductHierarchy(this, categoryLevel, null);
            }
            // spinnerAdapter is a field; loadHierarchySpinner later replaces it with category 2's
            // adapter.
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (roundMode == 0 || roundMode == 1) {
                DbCategoryBase allObj = new DbCategoryBase();
                allObj.setCode(getString(R.string.Msg_All));
                allObj.setDescription(getString(R.string.Msg_All));
                spinnerAdapter.add(getString(R.string.Msg_All));
                categoryList.add(allObj);
            }

            if (levelMode == ItemLevel.Item) {

                String languageColumnName;
                String englishColumnName;

                if ((AppConfig.language == null) || (AppConfig.language.length() == 0) || (AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                    languageColumnName = "Hierarchy_Name";
                    englishColumnName = "Hierarchy_NameA";
                } else {
                    languageColumnName = "Hierarchy_NameA";
                    englishColumnName = "Hierarchy_Name";
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            DbCategoryBase allObj = new DbCategoryBase();
                            if (roundMode == 0) {
                                allObj.setCode(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                                String categoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                                allObj.setDescription(categoryDescription);
                            }
                            else if (roundMode == 1) {
                                allObj.setCode(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                                allObj.setDescription(cursor.getString(cursor.getColumnIndex(languageColumnName)));
                                if ((allObj.getDescription() == null) || (allObj.getDescription().length() == 0)) {
                                    allObj.setDescription(cursor.getString(cursor.getColumnIndex(englishColumnName)));
                                }
                            }
                            spinnerAdapter.add(allObj.getDescription());
                            categoryList.add(allObj);
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            // Round mode 0 files the list by level: the print-style level goes to category 1 and
            // any other level to category 2. Round mode 1 keeps only the print-style level and
            // also shows the current category 1 description on the category 2 label.
            if (roundMode == 0) {
                if (categoryLevel == LocationConfig.getPrintStyle()) {
                    categoryList1 = categoryList;
                    setCategory1Spinner(spinnerAdapter);
                }
                else {
                    categoryList2 = categoryList;
                    setCategory2Spinner(spinnerAdapter);
                }
            }
            else if (roundMode == 1) {
                if (categoryLevel == LocationConfig.getPrintStyle()) {
                    categoryList1 = categoryList;
                    setCategory1Spinner(spinnerAdapter);
                    txtSpnCategory2.setText(categoryList1.get(spinnerCategory1.getSelectedItemPosition()).getDescription());
                }
            }
        }
        catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Rebuilds category 2 as the children, at level getFlag54, of selectedCategory1Code, with the
     * same language fallback as above. With code "0" only All is offered. The adapter is set
     * straight on spinnerCategory2 and categoryList2 is replaced after it, so both keep the same
     * order.
     */
    public final void loadHierarchySpinner() {
        try {
            ArrayList<DbCategoryBase> categoryList = new ArrayList<>();
            // A new adapter for category 2, so category 1 keeps the adapter and entries that
            // loadCategoryAdvanceSpinner gave it.
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase allObj = new DbCategoryBase();
            allObj.setCode(getString(R.string.Msg_All));
            allObj.setDescription(getString(R.string.Msg_All));
            spinnerAdapter.add(getString(R.string.Msg_All));
            categoryList.add(allObj);

            String languageColumnName;
            String englishColumnName;

            if ((AppConfig.language == null) || (AppConfig.language.length() == 0) || (AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                languageColumnName = "Hierarchy_Name";
                englishColumnName = "Hierarchy_NameA";
            } else {
                languageColumnName = "Hierarchy_NameA";
                englishColumnName = "Hierarchy_Name";
            }

            if (!selectedCategory1Code.equals("0")) {
                Cursor cursor = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(), selectedCategory1Code);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            DbCategoryBase category = new DbCategoryBase();
                            category.setCode(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                            category.setDescription(cursor.getString(cursor.getColumnIndex(languageColumnName)));
                            if ((category.getDescription() == null) || (category.getDescription().length() == 0)) {
                                category.setDescription(cursor.getString(cursor.getColumnIndex(englishColumnName)));
                            }
                            spinnerAdapter.add(category.getDescription());
                            categoryList.add(category);
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            spinnerCategory2.setAdapter(spinnerAdapter);

            categoryList2 = categoryList;
        }
        catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * Once the camera permission for request code 2 is granted, opens the same camera intent as
     * onCameraButton; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if((grantResults.length > 0) && (requestCode == 2) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Show camera
                Intent cameraActivity = new Intent(this , XnappCamera.class);
                cameraActivity.putExtra(XnappCamera.imagePathExtra, "cameraScren.png");
                startActivityForResult(cameraActivity, 100);
            }
        }
        catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, MerchandiseStockCheck.class.getName());
        }
    }

    /**
     * Maps selectedStatusName to a column and value pair, for example "Others" to InvCheckFlag and
     * "0". Any other name, such as All, leaves both entries null. The array is new on each call,
     * and the callers keep it in statusFilter.
     */
    public final String[] getStatusFilter() {
        String[] arr = new String[2];
        try {
            switch (selectedStatusName) {
                case "Inv Check" :
                    arr[0] = "InvCheckFlag";
                    arr[1] = "1";
                    break;
                case "Others" :
                    arr[0] = "InvCheckFlag";
                    arr[1] = "0";
                    break;
                case "Stock Taken" :
                    arr[0] = "MerchLocationID";
                    arr[1] = "-1";
                    break;
            }
        } catch (Exception ex) {
            FileLogger.logException("filterStatus", ex, MerchandiseStockCheck.class.getSimpleName());
        }
        return arr;
    }

    /**
     * Returns the row when it passes the current statusFilter, otherwise null. statusFilter is
     * assigned when a status is picked. While it is null the lookup throws, and the catch below
     * logs it and returns null.
     */
    public final CategoryStock filterCategoryByStatus(CategoryStock tempStock) {
        try {
            // Inventory-check filters compare the row's flag with the wanted value; a mismatch
            // falls through to the null return at the end.
            if (statusFilter[0].equals("InvCheckFlag")) {
                if (statusFilter[1].equals("1")) {
                    if (tempStock.getInvCheckFlag().equals("1")) {
                        return tempStock;
                    }
                }
                else if (statusFilter[1].equals("0")) {
                    if (tempStock.getInvCheckFlag().equals("0")) {
                        return tempStock;
                    }
                }
            }
            else if (statusFilter[0].equals("MerchLocationID")) {
                // Stock taken: a row with location id "-1" fails, and so does one whose ten
                // quantity and price values are all 0. Example: location "4" with every value 0
                // except Cmp1TotalFacing 3 passes. Pick quantity is not part of the test.
                if (!tempStock.getMerchLocationId().equals("-1")) {
                    if ((tempStock.getTotalQtyBefore() == 0) && (tempStock.getTotalFacingBefore() == 0) && (tempStock.getMrp() == 0)
                            && (tempStock.getCmp1TotalFacing() == 0) && (tempStock.getCmp1Mrp() == 0) && (tempStock.getCmp2TotalFacing() == 0)
                            && (tempStock.getCmp2Mrp() == 0) && (tempStock.getCmpOtherTotalFacing() == 0) && (tempStock.getCmpOtherMrp() == 0)
                            && (tempStock.getTotalExpiryQty() == 0)) {
                        return null;
                    }
                    return tempStock;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("filterStatusDataCategory", ex, MerchandiseStockCheck.class.getSimpleName());
        }
        return null;
    }

    /**
     * Item version of filterCategoryByStatus with the same rules: returns the row or null, and a
     * null statusFilter, or one holding nulls when no named status is chosen, throws into the
     * catch and yields null.
     */
    public final ItemStock filterItemByStatus(ItemStock tempStock) {
        try {
            if (statusFilter[0].equals("InvCheckFlag")) {
                if (statusFilter[1].equals("1")) {
                    if (tempStock.getInvCheckFlag().equals("1")) {
                        return tempStock;
                    }
                }
                else if (statusFilter[1].equals("0")) {
                    if (tempStock.getInvCheckFlag().equals("0")) {
                        return tempStock;
                    }
                }
            }
            else if (statusFilter[0].equals("MerchLocationID")) {
                if (!tempStock.getMerchLocationId().equals("-1")) {
                    if ((tempStock.getTotalQtyBefore() == 0) && (tempStock.getTotalFacingBefore() == 0) && (tempStock.getMrp() == 0)
                            && (tempStock.getCmp1TotalFacing() == 0) && (tempStock.getCmp1Mrp() == 0) && (tempStock.getCmp2TotalFacing() == 0)
                            && (tempStock.getCmp2Mrp() == 0) && (tempStock.getCmpOtherTotalFacing() == 0) && (tempStock.getCmpOtherMrp() == 0)
                            && (tempStock.getTotalExpiryQty() == 0)) {
                        return null;
                    }

                    return tempStock;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("filterStatusDataItem", ex, MerchandiseStockCheck.class.getSimpleName());
        }
        return null;
    }

    /**
     * Shows the status bar at once and restores full screen after
     * AppConstants.statusBarRestoreDelayMs. The TimerTask runs on the Timer's own thread, cancels
     * the timer so it ends after one run, and posts the window change back with runOnUiThread.
     * Each tap starts a separate timer.
     */
    public void onToggleStatusbar(View view) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final Timer statusBarTimer = new Timer();
            statusBarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    statusBarTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarRestoreDelayMs);
        }
        catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, MerchandiseStockCheck.class.getSimpleName());
        }
    }

    /**
     * One grouped stock-check row as loaded by loadStockData: identity, own quantities, facings
     * and price, three competitor slots, pick quantity, flags, and the selection that
     * mapCategoryStock requires. selected is a Boolean, so it must be set before getSelected is
     * unboxed; loadStockData sets it to false.
     */
    public class CategoryStock {
        public String categoryNumber;
        public String categoryCode;
        public String categoryDescription;
        public double totalQtyBefore;
        public double totalFacingBefore;
        public double mrp;
        public double totalExpiryQty;
        public String cmp1Name;
        public double cmp1TotalFacing;
        public double cmp1Mrp;
        public String cmp2Name;
        public double cmp2TotalFacing;
        public double cmp2Mrp;
        public String cmpOther;
        public double cmpOtherTotalFacing;
        public double cmpOtherMrp;
        public String cmpPromotion;
        public double pickQty;
        public String invCheckFlag;
        public String merchLocationId;
        public String stockChkOtherItems;
        public Boolean selected;
        public double extraQtyA;
        public double extraQtyB;

        public double getExtraQtyB() {
            return extraQtyB;
        }

        public void setExtraQtyB(double extraQtyB) {
            this.extraQtyB = extraQtyB;
        }

        public double getExtraQtyA() {
            return extraQtyA;
        }

        public void setExtraQtyA(double extraQtyA) {
            this.extraQtyA = extraQtyA;
        }

        public String getCmpPromotion() {
            return cmpPromotion;
        }

        public String getCmpOther() {
            return cmpOther;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public void setCategoryCode(String categoryCode) {
            this.categoryCode = categoryCode;
        }

        public String getCategoryNumber() {
            return categoryNumber;
        }

        public void setCategoryNumber(String categoryNumber ) {
            this.categoryNumber = categoryNumber;
        }

        public String getCategoryDescription() {
            return categoryDescription;
        }

        public void setCategoryDescription(String categoryDescription) {
            this.categoryDescription = categoryDescription;
        }

        public double getMrp() { return mrp; }

        public void setMrp(double mrp) { this.mrp = mrp; }

        public double getTotalQtyBefore() { return totalQtyBefore; }

        public void setTotalQtyBefore(double totalQtyBefore1) {
            totalQtyBefore = totalQtyBefore1;
        }

        public void setTotalFacingBefore(double totalFacingBefore1) {
            totalFacingBefore = totalFacingBefore1;
        }

        public double getTotalFacingBefore() { return totalFacingBefore; }

        public double getTotalExpiryQty() { return totalExpiryQty; }

        public void setTotalExpiryQty(double totalExpiryQty1) {
            totalExpiryQty = totalExpiryQty1;
        }

        public String getCmp1Name() { return cmp1Name; }

        public void setCmp1Name(String cmp1Name) {
            this.cmp1Name = cmp1Name;
        }

        public double getCmp1TotalFacing() { return cmp1TotalFacing; }

        public void setCmp1TotalFacing(double cmp1TotalFacing) {
            this.cmp1TotalFacing = cmp1TotalFacing;
        }

        public double getCmp1Mrp() { return cmp1Mrp; }

        public void setCmp1Mrp(double cmp1Mrp) { this.cmp1Mrp = cmp1Mrp; }

        public String getCmp2Name() { return cmp2Name; }

        public void setCmp2Name(String cmp2Name) {
            this.cmp2Name = cmp2Name;
        }

        public double getCmp2TotalFacing() { return cmp2TotalFacing; }

        public void setCmp2TotalFacing(double cmp2TotalFacing) {
            this.cmp2TotalFacing = cmp2TotalFacing;
        }

        public double getCmp2Mrp() { return cmp2Mrp; }

        public void setCmp2Mrp(double cmp2Mrp) { this.cmp2Mrp = cmp2Mrp; }

        public void setCmpPromotion(String cmpPromotion) {
            this.cmpPromotion = cmpPromotion;
        }

        public void setCmpOther(String cmpOther) {
            this.cmpOther = cmpOther;
        }

        public double getCmpOtherTotalFacing() { return cmpOtherTotalFacing; }

        public void setCmpOtherTotalFacing(double cmpOtherTotalFacing) {
            this.cmpOtherTotalFacing = cmpOtherTotalFacing;
        }

        public double getCmpOtherMrp() { return cmpOtherMrp; }

        public void setCmpOtherMrp(double cmpOtherMrp) {
            this.cmpOtherMrp = cmpOtherMrp;
        }

        public double getPickQty() { return pickQty; }

        public void setPickQty(double pickQty) { this.pickQty = pickQty; }

        public String getInvCheckFlag() { return invCheckFlag; }

        public void setInvCheckFlag(String invCheckFlag) {
            this.invCheckFlag = invCheckFlag;
        }

        public String getMerchLocationId() { return merchLocationId; }

        public void setMerchLocationId(String merchLocationId) {
            this.merchLocationId = merchLocationId;
        }

        public String getStockChkOtherItems() { return stockChkOtherItems; }

        public void setStockChkOtherItems(String stockChkOtherItems1) {
            stockChkOtherItems = stockChkOtherItems1;
        }

        public Boolean getSelected() { return selected; }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
        public CategoryStock() {

        }
    }

    /**
     * One item row. Unlike CategoryStock it keeps two category codes and a hierarchy code for
     * filterItemData and two descriptions for the search; the expiry total lives in
     * totalExpiryQtyValue behind getTotalExpiryQty.
     */
    public class ItemStock {
        public String itemNumber;
        public String itemCode;
        public String itemDescription; // With language
        public String itemDescriptionPlain; // Without language
        public String categoryCode1;
        public String categoryCode2;
        public String hierarchyCode;
        public double totalQtyBefore;
        public double totalFacingBefore;
        public String unitsOfMeasure;
        public double mrp;
        public double totalExpiryQtyValue;
        public String cmp1Name;
        public double cmp1TotalFacing;
        public double cmp1Mrp;
        public String cmp2Name;
        public double cmp2TotalFacing;
        public double cmp2Mrp;
        public String cmpOtherName;
        public double cmpOtherTotalFacing;
        public double cmpOtherMrp;
        public double pickQty;
        public String invCheckFlag;
        public String stockChkOtherItems;
        public String merchLocationId;
        public Boolean selected;
        public double extraQtyA;
        public double extraQtyB;

        public String getItemNumber() { return itemNumber; }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getItemDescription() { return itemDescription; }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public String getItemDescriptionPlain() { return itemDescriptionPlain; }

        public void setItemDescriptionPlain(String itemDescriptionPlain) { this.itemDescriptionPlain = itemDescriptionPlain; }

        public String getCategoryCode1() { return categoryCode1; }

        public void setCategoryCode1(String categoryCode1) {
            this.categoryCode1 = categoryCode1;
        }

        public String getCategoryCode2() { return categoryCode2; }

        public void setCategoryCode2(String categoryCode2) {
            this.categoryCode2 = categoryCode2;
        }

        public String getHierarchyCode() { return hierarchyCode; }

        public void setHierarchyCode(String hierarchyCode) {
            this.hierarchyCode = hierarchyCode;
        }

        public double getTotalQtyBefore() {
            return totalQtyBefore;
        }

        public void setTotalQtyBefore(double totalQtyBefore1) {
            totalQtyBefore = totalQtyBefore1;
        }

        public double getTotalFacingBefore() { return totalFacingBefore; }

        public void setTotalFacingBefore(double totalFacingBefore1) {
            totalFacingBefore = totalFacingBefore1;
        }

        public String getUnitsOfMeasure() { return unitsOfMeasure; }

        public void setUnitsOfMeasure(String unitsOfMeasure) { this.unitsOfMeasure = unitsOfMeasure; }

        public double getMrp() { return mrp; }

        public void setMrp(double mrp) { this.mrp = mrp; }

        public double getTotalExpiryQty() { return totalExpiryQtyValue; }

        public void setTotalExpiryQty(double totalExpiryQtyValue) { this.totalExpiryQtyValue = totalExpiryQtyValue; }

        public String getCmp1Name() { return cmp1Name; }

        public void setCmp1Name(String cmp1Name) {
            this.cmp1Name = cmp1Name;
        }

        public double getCmp1TotalFacing() { return cmp1TotalFacing; }

        public void setCmp1TotalFacing(double cmp1TotalFacing) {
            this.cmp1TotalFacing = cmp1TotalFacing;
        }

        public double getCmp1Mrp() { return cmp1Mrp; }

        public void setCmp1Mrp(double cmp1Mrp) {
            this.cmp1Mrp = cmp1Mrp;
        }

        public String getCmp2Name() { return cmp2Name; }

        public void setCmp2Name(String cmp2Name) {
            this.cmp2Name = cmp2Name;
        }

        public double getCmp2TotalFacing() { return cmp2TotalFacing; }

        public void setCmp2TotalFacing(double cmp2TotalFacing) {
            this.cmp2TotalFacing = cmp2TotalFacing;
        }

        public double getCmp2Mrp() { return cmp2Mrp; }

        public void setCmp2Mrp(double cmp2Mrp) {
            this.cmp2Mrp = cmp2Mrp;
        }

        public String getCmpOtherName() { return cmpOtherName; }

        public void setCmpOtherName(String cmpOtherName) {
            this.cmpOtherName = cmpOtherName;
        }

        public double getCmpOtherTotalFacing() { return cmpOtherTotalFacing; }

        public void setCmpOtherTotalFacing(double cmpOtherTotalFacing) {
            this.cmpOtherTotalFacing = cmpOtherTotalFacing;
        }

        public double getCmpOtherMrp() { return cmpOtherMrp; }

        public void setCmpOtherMrp(double cmpOtherMrp) {
            this.cmpOtherMrp = cmpOtherMrp;
        }

        /**
         * Accepts and discards the promotion; ItemStock has no field for it.
         */
        public void setCmpPromotion(String cmpPromotion) { }

        public double getPickQty() { return pickQty; }

        public void setPickQty(double pickQty) { this.pickQty = pickQty; }

        public String getInvCheckFlag() { return invCheckFlag; }

        public void setInvCheckFlag(String invCheckFlag) {
            this.invCheckFlag = invCheckFlag;
        }

        public String getStockChkOtherItems() { return stockChkOtherItems; }

        public void setStockChkOtherItems(String stockChkOtherItems1) {
            stockChkOtherItems = stockChkOtherItems1;
        }

        public String getMerchLocationId() {
            return merchLocationId;
        }

        public void setMerchLocationId(String merchLocationId) {
            this.merchLocationId = merchLocationId;
        }

        public Boolean getSelected() { return selected; }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public double getExtraQtyA() { return extraQtyA; }

        public double getExtraQtyB() { return extraQtyB; }

        public void setExtraQtyA(double i) { extraQtyA = i; }

        public void setExtraQtyB(double i) { extraQtyB = i; }

        // "1" once the details screen saved an entered quantity of zero for this item.
        public String outOfStock;

        public void setOutOfStock(String outOfStock) { this.outOfStock = outOfStock; }

        /**
         * Like setCmpPromotion, these two accept a value and store nothing.
         */
        public void setHierarchyId1(String valueOf) { }

        public void setHierarchyId2(String valueOf) { }
        public ItemStock() {

        }
    }

    /**
     * Row views found once per inflated row and kept as the view's tag, so recycled rows skip
     * findViewById.
     */
    public class RowHolder {

        public TextView descriptionView;
        public TextView qtyView;
        public TextView facingOrMrpView;
        public TextView pickView;
        public ImageView imageView;
        public LinearLayout rowLayout;
    }

    /**
     * Binds either category rows or item rows, chosen by levelMode at construction. The other list
     * stays the empty list it starts as, and getCount reads levelMode live, so after a switch
     * between grouped and item mode the old adapter shows no rows until setStockAdapter binds a
     * new one.
     */
    @SuppressWarnings("ALL")
    public class StockListAdapter
            extends BaseAdapter
    {
        public ArrayList<CategoryStock> categoryStocks = new ArrayList<>();
        public ArrayList<ItemStock> itemStocks = new ArrayList<>();
        public int layoutResId;

        public StockListAdapter(Context context, int layoutResourceId, ArrayList<CategoryStock> data, ArrayList<ItemStock> data2)
        {
            try {
                layoutResId = layoutResourceId;

                if (levelMode == ItemLevel.Brand || levelMode == ItemLevel.Line) {
                    categoryStocks = data;
                }
                else if (levelMode == ItemLevel.Item) {
                    itemStocks = data2;
                }
            } catch (Exception ex) {
                FileLogger.logException("MerchStokcheckListViewAdapter", ex, StockListAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount()
        {
            if (levelMode == ItemLevel.Brand || levelMode == ItemLevel.Line) {
                return categoryStocks.size();
            }
            else if (levelMode == ItemLevel.Item) {
                return itemStocks.size();
            }
            return 0;
        }

        /**
         * getItem and getItemId return fixed values; getView and the click handler index the lists
         * by position directly.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            try {
                RowHolder holder = null;
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, and the holder is stored as the tag for reuse.
                    convertView = inflater.inflate(layoutResId, null);
                    holder.descriptionView = (TextView)convertView.findViewById(R.id.tvDesc);
                    holder.qtyView = (TextView)convertView.findViewById(R.id.tvQty);
                    holder.facingOrMrpView = (TextView)convertView.findViewById(R.id.tvFacingOrMrp);
                    holder.pickView = (TextView)convertView.findViewById(R.id.tvPick);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imageView2);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);
                }
                else {
                    holder = (RowHolder)convertView.getTag();
                }

                if (holder != null) {
                    // Grouped rows hide the quantity column and show facings; item rows show
                    // quantity and price. Values go through String.valueOf, so a double 12 appears
                    // as "12.0".
                    if ((levelMode == ItemLevel.Brand) || (levelMode == ItemLevel.Line)) {

                        holder.imageView.setVisibility(View.GONE);
                        holder.qtyView.setVisibility(View.GONE);
                        holder.descriptionView.setText(String.valueOf(categoryStocks.get(position).getCategoryDescription()));
                        holder.facingOrMrpView.setText(String.valueOf(categoryStocks.get(position).getTotalFacingBefore()));
                        holder.pickView.setText(String.valueOf(categoryStocks.get(position).getPickQty()));
                        holder.imageView.setVisibility(View.GONE);
                    }
                    else if (levelMode == ItemLevel.Item) {

                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.qtyView.setVisibility(View.VISIBLE);
                        holder.descriptionView.setText(String.valueOf(itemStocks.get(position).getItemDescription()));
                        holder.qtyView.setText(String.valueOf(itemStocks.get(position).getTotalQtyBefore()));
                        holder.facingOrMrpView.setText(String.valueOf(itemStocks.get(position).getMrp()));
                        holder.pickView.setText(String.valueOf(itemStocks.get(position).getPickQty()));
                    }

                    // A new click listener is attached on every bind so it captures this row's
                    // position. It opens the details screen with BRAND_OR_ITEM true for grouped
                    // rows, CATEGORY_TYPE 1 for Brand, 2 for Line and 0 otherwise, the row's
                    // number as ID_NUMBER and the location, under request code 1 so
                    // onActivityResult refilters on return.
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean brandOrItem = (levelMode != ItemLevel.Item);
                            Intent intent = new Intent(MerchandiseStockCheck.this, MerchandiseStockDetailsMainV1.class);
                            intent.putExtra("BRAND_OR_ITEM", brandOrItem);

                            int categoryType = 0;
                            if (MerchandiseStockCheck.this.toggleLevel == GroupType.Brand) categoryType = 1;
                            else if (MerchandiseStockCheck.this.toggleLevel == GroupType.Line) categoryType = 2;
                            intent.putExtra("CATEGORY_TYPE", categoryType);
                            String checkId = null;
                            if ((levelMode == ItemLevel.Brand) || (levelMode == ItemLevel.Line)) {
                                checkId = categoryStocks.get(position).getCategoryNumber();
                                intent.putExtra("ID_NUMBER", Integer.valueOf(checkId).intValue());
                            }
                            else if (levelMode == ItemLevel.Item) {
                                checkId = itemStocks.get(position).getItemNumber();
                                intent.putExtra("ID_NUMBER", Integer.valueOf(checkId).intValue());
                            }
                            intent.putExtra("MERCH_LOCATION_ID", locationId);
                            MerchandiseStockCheck.this.startActivityForResult(intent, 1);
                        }
                    });
                }
            }
            catch (Exception ex) {
                FileLogger.logException("getView", ex, StockListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

}
