/*
 * Runs the stock take screen: a background thread loads the customer's inventory lines into
 * stockItems, then the UI thread builds the category list, picks a default category and filters
 * the lines into an expandable list whose rows open into four location counts (shelf, back, store,
 * end cap). Building a StockListAdapter makes its list the shared visibleItems, and
 * keyPadGroupIndex, locationType and the per-location unit indexes inherited from TransactionBase
 * decide which row, location and unit part the keypad buttons edit. Each edit rewrites that
 * location's case quantity and display text, sums the four into the line total and copies the line
 * back into stockItems through updateStockItem. Done runs the mandatory-stock check, then replaces
 * the stored customer inventory with the counted lines and shows the outcome before finishing.
 * Barcodes arrive from a Bluetooth scanner handler or a scan activity result and go to
 * filterScannedResult.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.RouteSettings;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.KeyPadLocation;
import app.util.UomConverter;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The keypad, filter and list state used here (keyPadGroupIndex, collapsedGroupIndex,
 * expandedGroupIndex, the qty unit indexes and their changed flags, categories, handler) is
 * inherited from TransactionBase. scannedHit, selectedGroupIndex and selectedChildIndex are
 * reached through the class name, so they are static there and shared by every instance.
 */
public class StockTake extends TransactionBase {
    /**
     * Holds every line loaded by loadStockItems regardless of the filter; the mandatory check,
     * submission and the footer counts all read this list, while edits made through visibleItems
     * reach it by item number in updateStockItem.
     */
    public ArrayList<OrderLines.OrderLine> stockItems = new ArrayList<>();
    /**
     * Rows shown by the current adapter; the StockListAdapter constructor replaces it with the
     * list it is given, so it can be stockItems itself or a filtered list. Group positions and
     * keyPadGroupIndex index this list, not stockItems.
     */
    public ArrayList<OrderLines.OrderLine> visibleItems = new ArrayList<>();
    /**
     * Rebuilt on every onDataChanged; its group count bounds the move-down step in onBtnKeyPadDown
     * and the scroll adjustment in onKeyPadSelect.
     */
    public StockListAdapter stArrAdapter;
    /**
     * Created in initializeViews, which therefore has to run before loadStockItems queries it.
     */
    public CustomerInventory stockQuery;
    /**
     * Holds the views of a group row.
     */
    public class GroupViewHolder {
        public TextView itemCodeView;
        public TextView itemValueView;
        public TextView uomValueView;
        /**
         * Shows the availability icon chosen in updateStockIndicator, and again for expanded rows
         * in getGroupView.
         */
        public ImageView indicatorImage;
        /**
         * rowLayout and rowLayout2 receive the same background resource at every place that sets
         * one.
         */
        public LinearLayout rowLayout;
        public LinearLayout rowLayout2;
        /**
         * Coloured in getGroupView by comparing this row's hierarchy code with the previous row's.
         */
        public LinearLayout separatorLayout;
        /**
         * Its id is replaced with the group position on every bind so the keypad handlers can
         * reach the row total through findViewById(expandedGroupIndex).
         */
        public TextView quantityValueView;
    }
    /**
     * The location the keypad edits; onKeyPadSelect resets it to Shelf each time a row opens and
     * onBtnKeyPadLocation cycles it Shelf, Back, Store, EndCap and back to Shelf.
     */
    public KeyPadLocation locationType = KeyPadLocation.Shelf;
    /**
     * These view ids are taken from the child panel by getChildView and stay -1 until a row has
     * been expanded once. Every panel is inflated from the same layout, so findViewById with them
     * returns the first such view in the window, which is the open row's while only one row is
     * expanded.
     */
    public int shelfViewId = -1;
    public int backViewId = -1;
    public int storeViewId = -1;
    public int endCapViewId = -1;
    /**
     * Set together with the current location; getChildView loads the keypad from the row only
     * while this is still -1, so only the first panel shown does that.
     */
    public int activeViewId = -1;
    /**
     * True when the visit already has its own stored inventory; loadStockItems then reads the
     * saved display strings and loadViewsInBackground preselects the last category.
     */
    public boolean displayQtyEnabled = false;

    /**
     * Filled on the worker thread; every reader checks for at least four entries and otherwise
     * falls back to string resources, with positions 0 to 3 replacing the labels of the Shelf,
     * Back, Store and EndCap locations in that order.
     */
    public ArrayList<String> locationLabels = new ArrayList<>();
    /**
     * Reads the Description column of the reason rows DbCommon returns for list 9 and closes the
     * cursor, so an empty cursor gives an empty list and a null cursor is skipped.
     */
    public final ArrayList<String> loadLocationLabels() {
        ArrayList<String> labels = new ArrayList<>();
        android.database.Cursor cursor = DbCommon.getReasonList(this, 9);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(cursor.getColumnIndex("Description")));
            } while (labels.size() <= 4 && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return labels;
    }

    /**
     * Loads the keypad text from the current row's stored case quantity for locationType and marks
     * that location's value view as active; keyPadGroupIndex must point into visibleItems.
     */
    public void refreshCurrentLocation() {
        OrderLines.OrderLine line = visibleItems.get(keyPadGroupIndex);
        switch (locationType) {
            case Shelf:
                setKeypadText(AppUtils.trimTrailingZeros(line.getShelfStockCase(), 2));
                activeViewId = shelfViewId;
                break;
            case Back:
                setKeypadText(AppUtils.trimTrailingZeros(line.getQtyLoc1Case(), 2));
                activeViewId = backViewId;
                break;
            case Store:
                setKeypadText(AppUtils.trimTrailingZeros(line.getQtyLoc2Case(), 2));
                activeViewId = storeViewId;
                break;
            case EndCap:
                locationType = KeyPadLocation.EndCap;
                setKeypadText(AppUtils.trimTrailingZeros(line.getQtyLoc3Case(), 2));
                activeViewId = endCapViewId;
                break;
        }
    }
    /**
     * Sets request codes, creates the data helpers and wires the list listeners; it must run after
     * setContentView because it looks views up, and before loading because loadStockItems uses
     * stockQuery. Any failure is logged and leaves the rest unset.
     */
    public final void initializeViews() {
        try {
            achievementStore = new NormRepository(this);
            resetSubNormsFilter();
            // onActivityResult compares the filter screen's result with requestCode and camera
            // scans with scanRequestCode; the Bluetooth enable request uses the fixed code 8.
            requestCode = 1;
            scanRequestCode = 7;
            searchActive = false;
            stockQuery = new CustomerInventory(this);
            normsTitle = getString(R.string.Msg_All);
            listView = findViewById(R.id.expandableList);
            keypadLayout = findViewById(R.id.linKeypad);
            // The keypad starts hidden and is shown by onKeyPadSelect.
            keypadLayout.setVisibility(View.GONE);
            primaryFilterText = findViewById(R.id.tvSpnCategory1);
            secondaryFilterText = findViewById(R.id.tvSpnCategory2);
            filterTitle = findViewById(R.id.tvSpnCategoryRB);

            // Decides the row's expand state itself and returns true on every path, so the list
            // never toggles a group on its own. Lines whose status is 1 cannot be opened and show
            // the locked dialog instead.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    if (visibleItems.get(groupPosition).getLineStatus() == 1) {
                        showCannotEditDialog();
                    } else {
                        // A tap opens the keypad when it is on a row other than the tracked open
                        // one, or when a scan just matched; a plain repeat tap on the open row
                        // falls to the else branch, which collapses it, hides the keypad and
                        // brings the footer toolbar back.
                        if (TransactionBase.scannedHit || collapsedGroupIndex != groupPosition) {
                            hideKeyboard();
                            // Read before onKeyPadSelect because that call makes the keypad
                            // visible.
                            int state = keypadLayout.getVisibility();
                            onKeyPadSelect(groupPosition);
                            // Checked after onKeyPadSelect, whose onDataChanged call may already
                            // have collapsed the open row and set collapsedGroupIndex to -1.
                            // Example: row 3 open and scanned again with neither keypad flag set:
                            // the index becomes -1, so row 3 is expanded again here.
                            if (collapsedGroupIndex != groupPosition) {
                                listView.expandGroup(groupPosition);
                                collapsedGroupIndex = groupPosition;
                            } else {
                                // Reached when the same row is selected by a scan and its index
                                // survived: a keypad that was hidden reopens the row, a visible
                                // one is closed.
                                if (state == View.GONE) {
                                    listView.expandGroup(groupPosition);
                                    collapsedGroupIndex = groupPosition;
                                } else {
                                    collapsedGroupIndex = -1;
                                    keypadLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            listView.collapseGroup(groupPosition);
                            collapsedGroupIndex = -1;
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    // Cleared so the next ordinary tap on the same row closes it instead of
                    // reopening it.
                    TransactionBase.scannedHit = false;
                    return true;
                }
            });

            // When a row closes, its four location strings and total are rebuilt in unit form from
            // the stored case quantities and the footer totals are refreshed; a failure is logged
            // and leaves the old strings.
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        OrderLines.OrderLine list = visibleItems.get(groupPosition);

                        list.setDisplayQty1(UomConverter.setAutoSOWithFlag(StockTake.this, list.getItemCode(), list.getShelfStockCase(), true));
                        list.setDisplayQty2(UomConverter.setAutoSOWithFlag(StockTake.this, list.getItemCode(), list.getQtyLoc1Case(), true));
                        list.setDisplayQty3(UomConverter.setAutoSOWithFlag(StockTake.this, list.getItemCode(), list.getQtyLoc2Case(), true));
                        list.setDisplayQty4(UomConverter.setAutoSOWithFlag(StockTake.this, list.getItemCode(), list.getQtyLoc3Case(), true));
                        list.setDisplayTotal(UomConverter.setAutoSOWithFlag(StockTake.this, list.getItemCode(), list.getQty(), true));
                        onListUpdated();
                    } catch (Exception e) {
                        FileLogger.logException("initialize-enableAutoUom", e, getClass().getSimpleName());
                    }
                }
            });

            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Remembered so a cancelled or empty scan can reopen this row, and so the
                    // keypad handlers can find the row's total view, whose id getGroupView sets to
                    // the group position.
                    expandedGroupIndex = groupPosition;
                }
            });

        } catch (Exception e) {
            FileLogger.logException("initialize", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Returns true when a mandatory line (type 2) is still uncounted; any exception is logged and
     * yields false. When RouteSettings.getHierarchyCheckMode() is 0 each line is judged alone;
     * otherwise type-2 lines are grouped by hierarchy code and each group is judged on its summed
     * quantity.
     */
    public final boolean hasMissingMandatoryStock() {
        try {
            if(RouteSettings.getHierarchyCheckMode() == 0) {
                for (OrderLines.OrderLine item : stockItems) {
                    if (item.getLineType() == 2) {
                        // A line counts as missing when it has no quantity and is not marked out
                        // of stock, the available value 0 that onBtnKeyPadOOS and btnKeyPadOk set.
                        if (item.getAvailable() != 0 && item.getQty() == 0) {
                            return true;
                        }
                    }
                }
            }else{
                // Each group is a string map with the keys Hierarchycode, StockQty and OOS; the
                // sum is stored as text and parsed back on every addition.
                HashMap<String, String> map;
                ArrayList<HashMap<String, String>> listArray = new ArrayList<>();

                for (int i = 0; i < stockItems.size(); i++) {
                    OrderLines.OrderLine item = stockItems.get(i);
                    // In this mode type-2 lines without a hierarchy code are ignored.
                    if (item.getLineType() == 2 && item.getHierarchyCode() != null){
                        if(listArray.size() != 0){
                            boolean flag = false;

                            for (int j = 0; j < listArray.size(); j++) {
                                if (listArray.get(j).get("Hierarchycode") != null && listArray.get(j).get("Hierarchycode").equals(item.getHierarchyCode())) {
                                    listArray.get(j).put("StockQty", String.valueOf(Double.valueOf(listArray.get(j).get("StockQty")) + item.getQty()));

                                    // The group keeps the first stock-take value other than -1 met
                                    // in list order. Example: two H1 lines with stockTake -1 then
                                    // 2 and quantities 0 and 0 give OOS 2 and StockQty 0.
                                    if (Integer.parseInt(listArray.get(j).get("OOS")) == -1 && item.getStockTake() != -1) {
                                        listArray.get(j).put("OOS", String.valueOf(item.getStockTake()));
                                    }
                                    flag = true;
                                    break;
                                }
                            }

                            // No existing group matched, so this line starts a new one with its
                            // own quantity and stock-take value.
                            if (!flag) {
                                map = new HashMap<>();
                                map.put("Hierarchycode", item.getHierarchyCode());
                                map.put("StockQty", String.valueOf(item.getQty()));
                                map.put("OOS", String.valueOf(item.getStockTake()));
                                listArray.add(map);
                            }
                        }else {
                            map = new HashMap<>();
                            map.put("Hierarchycode", item.getHierarchyCode());
                            map.put("StockQty", String.valueOf(item.getQty()));
                            map.put("OOS", String.valueOf(item.getStockTake()));
                            listArray.add(map);
                        }
                    }
                }

                for (int i = 0; i < listArray.size(); i++) {
                    // A group is missing when its stock-take value is neither 0 nor 3 and its
                    // summed quantity is 0, so a group whose lines all carry -1 counts as missing.
                    // In the example above, OOS 2 with StockQty 0 returns true; had one line held
                    // quantity 4 it would not.
                    if (Integer.parseInt(listArray.get(i).get("OOS")) != 0 && Double.valueOf(listArray.get(i).get("StockQty")) == 0 && Integer.parseInt(listArray.get(i).get("OOS")) != 3) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("isStockMadatoryCheck", e, StockTake.class.getSimpleName());
        }
        return false;
    }
    /**
     * Rebuilds categories from the STOCKTAKE norms and appends entries for the stock-taken filter
     * and, depending on settings, for the cash-flag stock entry and the history and mandatory
     * filters. The stock-taken entry, numbered StkTake, is appended last in both branches, which
     * loadViewsInBackground relies on when it selects the last index.
     */
    public final void loadStockCategories() {
        try {
            if (categories != null) {
                categories.clear();
            }
            categories = achievementStore.getNormsCategory("STOCKTAKE");
            achievementStore.getAllNormsSubCategoryItems();

            // With norm categories present, each appended entry's type is getMaxId over the list
            // as it stands at that moment plus an offset, so it depends on the entries appended
            // before it.
            if (categories != null && categories.size() != 0) {
                if (LocationConfig.getCashFlag() == 1 && achievementStore.hasStockTakeItems()) {
                    DbCategoryBase category = new DbCategoryBase();
                    category.setType(getMaxId(categories) + 4);
                    category.setCategoryNumber(getString(R.string.LblText_MSTCK));
                    category.setCategoryDescription(getString(R.string.LblText_MSTCK));
                    categories.add(category);
                }

                // When the location sequence setting is 1, history and mandatory go just before
                // stock-taken, so the mandatory entry ends up second to last; confirmDone's No
                // button selects that position.
                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase datum2 = new DbCategoryBase();
                    datum2.setType(getMaxId(categories) + 2);
                    datum2.setCategoryNumber(getString(R.string.Msg_StockHistory));
                    datum2.setCategoryDescription(getString(R.string.Msg_StockHistory));
                    categories.add(datum2);

                    DbCategoryBase datum3 = new DbCategoryBase();
                    datum3.setType(getMaxId(categories) + 3);
                    datum3.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
                    datum3.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
                    categories.add(datum3);
                }

                DbCategoryBase datum4 = new DbCategoryBase();
                datum4.setType(getMaxId(categories) + 1);
                datum4.setCategoryNumber("StkTake");
                datum4.setCategoryDescription(getString(R.string.Msg_StockTaken));
                categories.add(datum4);
            } else {
                // Without norm categories the appended entries use fixed types: 3 for the
                // cash-flag stock entry, 2 for All, 4 and 5 for history and mandatory, and 1 for
                // stock-taken. Example with cash flag 0 and sequence 0: All, then Stock Taken.
                if (LocationConfig.getCashFlag() == 1) {
                    if (achievementStore.hasStockTakeItems()) {
                        DbCategoryBase category = new DbCategoryBase();
                        category.setType(3);
                        category.setCategoryNumber(getString(R.string.LblText_MSTCK));
                        category.setCategoryDescription(getString(R.string.LblText_MSTCK));
                        categories.add(category);
                    }
                } else {
                    DbCategoryBase category = new DbCategoryBase();
                    category.setType(2);
                    category.setCategoryNumber(getString(R.string.Msg_All));
                    category.setCategoryDescription(getString(R.string.Msg_All));
                    categories.add(category);
                }
                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase datum2 = new DbCategoryBase();
                    datum2.setType(4);
                    datum2.setCategoryNumber(getString(R.string.Msg_StockHistory));
                    datum2.setCategoryDescription(getString(R.string.Msg_StockHistory));
                    categories.add(datum2);

                    DbCategoryBase datum3 = new DbCategoryBase();
                    datum3.setType(5);
                    datum3.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
                    datum3.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
                    categories.add(datum3);
                }

                DbCategoryBase datum4 = new DbCategoryBase();
                datum4.setType(1);
                datum4.setCategoryNumber("StkTake");
                datum4.setCategoryDescription(getString(R.string.Msg_StockTaken));
                categories.add(datum4);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(StockTake.this, android.R.layout.simple_spinner_item);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (DbCategoryBase str : categories) {
                arrayAdapter.add(str.getCategoryNumber());
            }
            setAdvanceSpinnerDefault();
        } catch (Exception e) {
            FileLogger.logException("loadNormsCategory", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Reloads stockItems from CustomerInventory, one OrderLine per cursor row, then sets
     * CustomerInventory.mandatoryStockChecked to whether no loaded line has type 2. A failure is
     * logged and keeps the lines added before it.
     */
    public final void loadStockItems() {
        try {
            stockItems.clear();
            int mandatoryItemsCount = 0;
            Cursor cursor = null;

            // A visit with saved inventory is read by its visit key; otherwise key 0 is passed
            // with the customer id.
            displayQtyEnabled = stockQuery.hasCustomerInventory(DbCstOpControl.getVisitKey());
            if (displayQtyEnabled) {
                cursor = stockQuery.getCustomerInventoryItems(DbCstOpControl.getVisitKey(), CustomerData.getCustomerId());
            } else {
                cursor = stockQuery.getCustomerInventoryItems(0, CustomerData.getCustomerId());
            }

            String loc1Desc = "", loc2Desc = "";
            // A null, empty or English language setting shows ItemDescription with
            // ItemDescriptionA as the alternate; any other language swaps the two columns.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                loc1Desc = "ItemDescription";
                loc2Desc = "ItemDescriptionA";
            } else {
                loc1Desc = "ItemDescriptionA";
                loc2Desc = "ItemDescription";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderLines orderLines = new OrderLines();
                        OrderLines.OrderLine item = orderLines.new OrderLine();
                        item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescription(cursor.getString(cursor.getColumnIndex(loc1Desc)));
                        item.setBuomFlag(cursor.getString(cursor.getColumnIndex("IsBUOM")));
                        item.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                        item.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));

                        // These columns are read in their own try block, so a failure here is only
                        // printed and the row is still added with the fields set up to that point;
                        // the category column names are built by appending LocationConfig values
                        // to CategoryCode.
                        try {
                            item.setCategoryCodeA(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                            item.setCategoryCodeB(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                            item.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        item.setAltDescription(cursor.getString(cursor.getColumnIndex(loc2Desc)));
                        item.setUom(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        item.setShelfLife(cursor.getString(cursor.getColumnIndex("ItemShelfLife")));
                        item.setDateFormat(cursor.getString(cursor.getColumnIndex("CodeDateFormat")));
                        item.setQtyLoc1Case(cursor.getDouble(cursor.getColumnIndex("QtyLoc1Case")));
                        item.setQtyLoc2Case(cursor.getDouble(cursor.getColumnIndex("QtyLoc2Case")));
                        item.setQtyLoc3Case(cursor.getDouble(cursor.getColumnIndex("QtyLoc3Case")));
                        item.setShelfStockCase(cursor.getDouble(cursor.getColumnIndex("ShelfStockCase")));
                        item.setOldestCode(cursor.getString(cursor.getColumnIndex("OldestCode")));
                        item.setQty(cursor.getDouble(cursor.getColumnIndex("Qty")));
                        item.setExchangeQty(cursor.getDouble(cursor.getColumnIndex("ExchangeQty")));
                        // Availability values -1, 0, 1 and 2 are kept and anything else is stored
                        // as 3, which submission skips and the list shows with the downloaded
                        // icons. Example: 5 becomes 3.
                        int avail = cursor.getInt(cursor.getColumnIndex("Available"));
                        if (avail == -1 || avail == 0 || avail == 1 || avail == 2) {
                            item.setAvailable(avail);
                        } else {
                            item.setAvailable(3);
                        }

                        item.setInvCheckFlag(cursor.getInt(cursor.getColumnIndex("InvCheckFlag")));
                        item.setStockTake(cursor.getInt(cursor.getColumnIndex("StockTake")));
                        item.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
                        item.setTransmitIndicator(cursor.getInt(cursor.getColumnIndex("TransmitIndicator")));
                        item.setStockTakeFlag(cursor.getInt(cursor.getColumnIndex("StockTakeFlag")));
                        item.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));

                        // A missing unit of measure blanks the alternate description, and an empty
                        // description falls back to the unit text just below.
                        if (item.getUom() == null) {
                            item.setAltDescription("");
                        }

                        if (item.getItemDescription() == null || item.getItemDescription().length() == 0) {
                            item.setItemDescription(item.getUom());
                        }

                        // Saved display strings are read only for a visit with its own inventory;
                        // any display field still null or empty afterwards is set to "0", since
                        // the keypad handlers call contains and split on these strings.
                        if (displayQtyEnabled) {
                            item.setDisplayQty1(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity1")));
                            item.setDisplayQty2(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity2")));
                            item.setDisplayQty3(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity3")));
                            item.setDisplayQty4(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity4")));
                            item.setDisplayTotal(cursor.getString(cursor.getColumnIndex("DisplayTotalQty")));
                        }

                        if (item.getDisplayQty1() == null || item.getDisplayQty1().length() == 0) {
                            item.setDisplayQty1("0");
                        }

                        if (item.getDisplayQty2() == null || item.getDisplayQty2().length() == 0) {
                            item.setDisplayQty2("0");
                        }

                        if (item.getDisplayQty3() == null || item.getDisplayQty3().length() == 0) {
                            item.setDisplayQty3("0");
                        }

                        if (item.getDisplayQty4() == null || item.getDisplayQty4().length() == 0) {
                            item.setDisplayQty4("0");
                        }

                        if (item.getDisplayTotal() == null || item.getDisplayTotal().length() == 0) {
                            item.setDisplayTotal("0");
                        }

                        item.setQtyPattern("0,0,0");
                        stockItems.add(item);
                        // Counts type-2 lines; none at all means the mandatory check is treated as
                        // already satisfied.
                        if (item.getLineType() == 2) {
                            mandatoryItemsCount++;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            if (mandatoryItemsCount > 0) {
                CustomerInventory.mandatoryStockChecked = false;
            } else {
                CustomerInventory.mandatoryStockChecked = true;
            }
        } catch (Exception e) {
            FileLogger.logException("loadStockTake", e, StockTake.class.getSimpleName());
        }
    }


    /**
     * Shows a modal, non-cancellable progress dialog, loads labels and items on a new thread, then
     * posts the adapter, footer, category list, default category and filtering to handler, where
     * the dialog is dismissed.
     */
    public final void loadViewsInBackground() {
        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
            final Thread loadThread = new Thread(new Runnable() {

                public void run() {

                    try {
                        // Database reads run on the worker thread. Everything that touches views
                        // is posted to handler.
                        locationLabels = loadLocationLabels();
                        loadStockItems();
                        handler.post(new Runnable() {
                            public void run() {
                                // The adapter is first built from the full stockItems, so
                                // visibleItems briefly holds every line until onFilterChanged
                                // applies the chosen category below.
                                onDataChanged(stockItems);
                                onListUpdated();
                                loadStockCategories();
                                int selectedIndex;
                                DbCategoryBase selectedCategory;

                                // The default category is the last entry, which
                                // loadStockCategories makes the stock-taken entry, when the visit
                                // has saved inventory; otherwise it is the second to last when the
                                // cash flag is 1 and the first one else. Example with no norm
                                // categories and cash flag 0: index 0 is All.
                                if (displayQtyEnabled) {
                                    selectedIndex = categories.size() - 1;
                                    selectedCategory = getNormsDetails(selectedIndex);
                                    normsLevel = selectedCategory.getType();
                                    normsTitle = selectedCategory.getCategoryDescription();
                                    normsType = selectedCategory.getCategoryNumber();
                                    normsDescription = selectedCategory.getParentName();
                                    filterTitle.setText(normsTitle);
                                } else {
                                    selectedIndex = (LocationConfig.getCashFlag() == 1) ? (categories.size() - 2) : 0;
                                    selectedCategory = getNormsDetails(selectedIndex);
                                    normsLevel = selectedCategory.getType();
                                    normsTitle = selectedCategory.getCategoryDescription();
                                    normsType = selectedCategory.getCategoryNumber();
                                    normsDescription = selectedCategory.getParentName();
                                    filterTitle.setText(normsTitle);
                                }

                                onFilterChanged();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            });
            loadThread.start();

        } catch (Exception e) {
            FileLogger.logException("loadViewInThread", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Btn done.
     */
    public void handleDone() {
        // Hides the keypad, then starts the mandatory check and submission through confirmDone.
        FileLogger.writeTaggedLog("btnDone", StockTake.class.getSimpleName(), 2, "NAV");
        keypadLayout.setVisibility(View.GONE);
        confirmDone();
    }

    /**
     * Clears the sub-norm filter before closing the screen; it runs both after a submission and on
     * back navigation, where nothing is saved.
     */
    public final void finishStockTake() {
        resetSubNormsFilter();
        finish();
    }

    /**
     * Replaces the stored customer inventory with the counted lines and returns 1 when the save
     * succeeds, 0 when it fails or an exception occurs, and 2 when no line qualified, in which
     * case the stored inventory is only deleted.
     */
    public final int submitCustomerInventory() {
        int result = 0;
        try {
            HashMap<Integer, HashMap<String, String>> items = new HashMap<Integer, HashMap<String, String>>();

            for (int j = 0; j < stockItems.size(); j++) {
                OrderLines.OrderLine stockDetail = stockItems.get(j);
                // A line qualifies when its availability is not 3, its status is 0, and it has a
                // positive quantity or is marked out of stock. Example: quantity 0 with available
                // 0 is saved, quantity 0 with available -1 is not, and quantity 6 with available 3
                // is not.
                if (stockDetail.getAvailable() != 3 && stockDetail.getLineStatus() == 0 && (stockDetail.getQty() > 0 || stockDetail.getAvailable() == 0)) {
                    HashMap<String, String> stockItem = new HashMap<String, String>();

                    stockItem.put("QtyLoc1Case", String.valueOf(stockDetail.getQtyLoc1Case()));
                    stockItem.put("QtyLoc2Case", String.valueOf(stockDetail.getQtyLoc2Case()));
                    stockItem.put("QtyLoc3Case", String.valueOf(stockDetail.getQtyLoc3Case()));
                    stockItem.put("ShelfStockCase", String.valueOf(stockDetail.getShelfStockCase()));
                    // String.valueOf turns a null oldest code into the four-letter text null,
                    // while the display fields go through AppUtils.nullToEmpty.
                    stockItem.put("OldestCode", String.valueOf(stockDetail.getOldestCode()));
                    stockItem.put("ExchangeQty", String.valueOf(stockDetail.getExchangeQty()));
                    stockItem.put("PriceToConsumer", AppUtils.nullToEmpty(stockDetail.getPriceToConsumer()));
                    stockItem.put("Available", String.valueOf(stockDetail.getAvailable()));
                    stockItem.put("DisplayItemQuantity1", AppUtils.nullToEmpty(stockDetail.getDisplayQty1()));
                    stockItem.put("DisplayItemQuantity2", AppUtils.nullToEmpty(stockDetail.getDisplayQty2()));
                    stockItem.put("DisplayItemQuantity3", AppUtils.nullToEmpty(stockDetail.getDisplayQty3()));
                    stockItem.put("DisplayItemQuantity4", AppUtils.nullToEmpty(stockDetail.getDisplayQty4()));
                    stockItem.put("DisplayTotalQty", AppUtils.nullToEmpty(stockDetail.getDisplayTotal()));

                    // Entries are keyed by the item number parsed as an int. Two lines whose keys
                    // parse to the same number keep only the last one.
                    int itemDetailom = AppUtils.parseIntSafe(stockDetail.getItemNumber());
                    items.put(itemDetailom, stockItem);
                }
            }

            if (items.size() > 0) {
                // Deleting first makes the save a full replacement, so lines stored earlier that
                // no longer qualify disappear from the stored inventory.
                CustomerInventory.deleteCustomerInventory(this);
                if (CustomerInventory.addOrUpdateCustomerInventory(this, items))
                    result = 1;
                else
                    result = 0;
            } else {
                // The stored inventory is cleared here too, so an earlier saved count does not
                // survive an empty one.
                result = 2;
                CustomerInventory.deleteCustomerInventory(this);
            }
        } catch (Exception e) {
            FileLogger.logException("updateCustomerInventory", e, StockTake.class.getSimpleName());
        }
        return result;
    }

    /**
     * Saves immediately through submitCustomerInventory and then shows a non-cancellable message
     * about the result; the save has already happened whichever button is pressed.
     */
    public final void showSubmitResultDialog() {
        try {
            final int result = submitCustomerInventory();

            String msg = "";
            // Result 2 picks its text from CustomerInventory.mandatoryStockChecked: true after a
            // clean mandatory check, false after the user chose Yes in confirmDone's warning.
            if (result == 1)
                msg = getString(R.string.Msg_StockTakenSuccess);
            else if (result == 0)
                msg = getString(R.string.Msg_StockTakenFailed);
            else if (result == 2 && CustomerInventory.mandatoryStockChecked)
                msg = getString(R.string.Msg_StockNotTakenProceed);
            else if (result == 2)
                msg = getString(R.string.Msg_StockNotTaken);


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StockTake.this);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt));
            alertDialog.setCancelable(false).setMessage(msg);

            alertDialog.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    FileLogger.writeTaggedLog("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

                    // The button disables itself first so a second tap does nothing more. The
                    // condition reduces to result 1 or 2, so the screen closes after a save or an
                    // empty count; after a failed save (0) only the dialog closes and the counts
                    // stay on screen for another try.
                    if (result == 1 || (result == 2 && CustomerInventory.mandatoryStockChecked) || result == 2) {
                        finishStockTake();
                    }
                }
            });
            // Only an empty count that passed the mandatory check offers Cancel, whose null
            // listener just dismisses the dialog and keeps the screen open.
            if (result == 2 && CustomerInventory.mandatoryStockChecked) {
                alertDialog.setNegativeButton(getString(R.string.LblText_cancel), null);
            }
            alertDialog.show();
        } catch (Exception e) {
            FileLogger.logException("updateCustomerInventoryAlert", e, StockTake.class.getSimpleName());
        }
    }
    /**
     * Prepare custom menu items.
     *
     * @param menu the menu
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        // Replaces the submenu with filter (id 1) and scan (id 2), which handleCustomMenuItem maps
        // to refreshFilters and scanBarcode.
        try {
            menu.clear();

            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.add(1, 2, 1, R.string.scan_barcode);

            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_barcode);
        } catch (Exception e) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Sets key pad position.
     *
     * @param position the position
     */
    @Override
    public void onKeyPadSelect(int position) {
        // Opens the keypad on row position: saves the scroll position into the shared selected
        // indexes, rebuilds the adapter, scrolls the row to the top, resets the location to Shelf
        // with its case quantity in the keypad, and chooses one unit for all four locations.
        TransactionBase.selectedGroupIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // The pixel offset of the first visible child, or 0 when no child is laid out.
        TransactionBase.selectedChildIndex = (v == null) ? 0 : (v.getTop());
        if (keyPadOpened) {
            // After a keypad reopen the saved row moves up one, but not below 0.
            if (TransactionBase.selectedGroupIndex != 0) {
                TransactionBase.selectedGroupIndex = (TransactionBase.selectedGroupIndex - 1);
            }
        }
        if (keyPadReset) {
            // On a move down it moves down one, but not past the last row.
            if (TransactionBase.selectedGroupIndex < stArrAdapter.getGroupCount() - 1) {
                TransactionBase.selectedGroupIndex = (TransactionBase.selectedGroupIndex + 1);
            }
        }
        // This must run before keyPadReset and keyPadOpened are cleared, so that onDataChanged sees them
        // and leaves the current group expanded.
        onDataChanged(visibleItems);
        keyPadReset = false;
        keyPadOpened = false;
        listView.setSelectionFromTop(position, 0);
        keyPadGroupIndex = position;
        OrderLines.OrderLine item = visibleItems.get(position);
        setKeypadText(AppUtils.trimTrailingZeros(getStockQtyForLocation(item), 2));

        Button btnLocation = findViewById(R.id.btnKeyPadLocation);
        // Every newly opened row starts on the shelf location, replacing the keypad text set just
        // above from the previous location.
        locationType = KeyPadLocation.Shelf;
        setKeypadText(AppUtils.trimTrailingZeros(item.getShelfStockCase(), 2));
        activeViewId = shelfViewId;
        // With fewer than four loaded labels the button falls back to the shelf string resource.
        btnLocation.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
        btnLocation.setBackgroundResource(R.drawable.keypad_keys_green);

        keypadLayout.setVisibility(View.VISIBLE);
        keypadLayout.bringToFront();
        ImageButton imgshoes = findViewById(R.id.btnKeyPadAvailable);

        // The available button is shown only for lines of type 3.
        if (item.getLineType() == 3) {
            imgshoes.setVisibility(View.VISIBLE);
        } else {
            imgshoes.setVisibility(View.GONE);
        }

        resetDisplayQty(item);
        // Setting all four changed flags makes the next keypad value replace the selected unit
        // part rather than append to it in onValueChanged.
        qtyOneChanged = true;
        qtyTwoChanged = true;
        qtyThreeChanged = true;
        qtyFourChanged = true;

        Button btnUnit = findViewById(R.id.btnKeyPadUnit);
        boolean flag = false;
        String uom = "";

        // A non-empty scannedCode is preferred as the unit to match, else the default unit
        // upper-cased; each option's code and name are upper-cased before comparing. Example:
        // options CS and EA with default "ea" select index 1; default PK matches nothing and the
        // last option, EA, is used.
        if (!scannedCode.equals("")) {
            uom = scannedCode;
        } else {
            uom = AppConfig.defaultUom.toUpperCase();
        }
        // Unit options are loaded once per line and cached on it; the other handlers reuse the
        // cached list.
        if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
            item.setUnitOptions(UomConverter.getBUOMListByItemCode(this, item.getItemCode(), true));
        }
        ArrayList<OrderLines.UnitOption> list = item.getUnitOptions();
        for (int i = 0; i < list.size(); i++) {
            OrderLines.UnitOption option = list.get(i);
            if (uom.equals(option.getUomCode().toUpperCase()) || uom.equals(option.getUomName().toUpperCase())) {
                qtyOne = i;
                qtyTwo = i;
                qtyThree = i;
                qtyFour = i;
                btnUnit.setText(list.get(i).getUomCode());
                flag = true;
                break;
            }
        }
        // With no unit options at all the button shows the line's display unit and the unit
        // indexes keep their earlier values.
        if (!flag) {
            if (item.getUnitOptions() != null && item.getUnitOptions().size() > 0) {
                btnUnit.setText(item.getUnitOptions().get(item.getUnitOptions().size() - 1).getUomCode());
                qtyOne = item.getUnitOptions().size() - 1;
                qtyTwo = item.getUnitOptions().size() - 1;
                qtyThree = item.getUnitOptions().size() - 1;
                qtyFour = item.getUnitOptions().size() - 1;
            } else {
                btnUnit.setText(item.getDisplayUom());
            }
        }

        switch (locationType) {
            case Shelf:
                item.setShelfQty(item.getShelfStockCase());
                break;
            case Back:
                item.setBackQty(item.getQtyLoc1Case());
                break;
            case Store:
                item.setStoreQty(item.getQtyLoc2Case());
                break;
            case EndCap:
                item.setEndCapQty(item.getQtyLoc3Case());
                break;
        }

        // Counted lines get their location and total strings rebuilt in unit form from the stored
        // case quantities; uncounted lines keep the strings they have.
        if (item.getQty() > 0) {
            item.setDisplayQty1(UomConverter.setAutoSOWithFlag(this, item.getItemCode(), item.getShelfStockCase(), true));
            item.setDisplayQty2(UomConverter.setAutoSOWithFlag(this, item.getItemCode(), item.getQtyLoc1Case(), true));
            item.setDisplayQty3(UomConverter.setAutoSOWithFlag(this, item.getItemCode(), item.getQtyLoc2Case(), true));
            item.setDisplayQty4(UomConverter.setAutoSOWithFlag(this, item.getItemCode(), item.getQtyLoc3Case(), true));
            item.setDisplayTotal(UomConverter.setAutoSOWithFlag(this, item.getItemCode(), item.getQty(), true));
        }
    }

    /**
     * Ids 1 and 2 come from prepareSubMenu, 301 and item_next from the toolbar set up in onCreate;
     * any other id returns false so the caller can handle it.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
            FileLogger.writeTaggedLog("onOptionsItemSelected Case 0:", StockTake.class.getSimpleName(), 2, "NAV");
            refreshFilters();
            break;

            case 2:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1:", StockTake.class.getSimpleName(), 2, "NAV");
                scanBarcode();
                break;

            case 301:
                showNextFilter();
              break;

            case R.id.item_next:
                handleDone();
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Deletes the last typed character of the current location's value and recomputes that
     * location, the line total and availability. Lines with status 1 show the locked dialog and
     * change nothing.
     */
    @Override
    public void btnKeyPadBackSpace(View vw) {
        try {
            FileLogger.writeTaggedLog("btnKeyPadBackSpace", getClass().getSimpleName(), 2, "NAV");
            String currentStr = "";
            String str = "0";
            int qtyPos = 0;

            TextView btnShelf = (TextView) findViewById(shelfViewId);
            TextView btnBack = (TextView) findViewById(backViewId);
            TextView btnStore = (TextView) findViewById(storeViewId);
            TextView btnEndCapView = (TextView) findViewById(endCapViewId);

            OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);

            if (item.getLineStatus() == 1) {
                showCannotEditDialog();
                return;
            }
            resetDisplayQty(item);

            switch (locationType) {
                case Shelf:
                    currentStr = item.getDisplayQty1();
                    qtyPos = qtyOne;
                    break;
                case Back:
                    currentStr = item.getDisplayQty2();
                    qtyPos = qtyTwo;
                    break;
                case Store:
                    currentStr = item.getDisplayQty3();
                    qtyPos = qtyThree;
                    break;
                case EndCap:
                    currentStr = item.getDisplayQty4();
                    qtyPos = qtyFour;
                    break;
            }

            double allocatedQty = 0;

            String newStr = "";
            // In unit form only the selected part loses a character; a part left empty becomes 0
            // and a trailing decimal point is dropped. Example: "3/12" with unit index 1 becomes
            // "3/1", and with units 24/1 and 1/1 the case quantity is 3*24 + 1*1 = 73. A part
            // "2.5" becomes "2." and then "2".
            if (currentStr.contains("/")) {
                String[] qtyParts = currentStr.split("/");
                if (qtyPos <= qtyParts.length - 1) {
                    String valOnQty1 = qtyParts[qtyPos];
                    newStr = valOnQty1.substring(0, valOnQty1.length() - 1);
                    if (newStr.length() == 0) {
                        newStr = "0";
                    } else {
                        if (newStr.endsWith(".")) {
                            newStr = newStr.replace(".", " ").trim();
                        }
                    }
                    qtyParts[qtyPos] = newStr;
                } else {
                    // An index beyond the parts leaves them unchanged, but str and the case
                    // quantity are still rebuilt from them.
                    newStr = "0";
                }
                ArrayList<OrderLines.UnitOption> unitOptions = item.getUnitOptions();
                for (int i = 0; i < qtyParts.length; i++) {
                    // Each part needs a unit option at the same position; more parts than options
                    // throws before anything is written, and the exception is logged.
                    OrderLines.UnitOption option = unitOptions.get(i);
                    allocatedQty = allocatedQty + AppUtils.parseDoubleSafe(qtyParts[i]) * option.getNumerator() / option.getDenominator();
                    if (i == 0) {
                        str = qtyParts[i];
                    } else {
                        str = str + "/" + qtyParts[i];
                    }
                }

            } else {
                // a single-unit quantity is cleared to zero
                allocatedQty = AppUtils.parseDoubleSafe(str);
            }

            // The keypad field shows 0 after the edit in both forms.
            setKeypadText("0");

            switch (locationType) {
                case Shelf:
                    btnShelf.setText(str);
                    item.setShelfQty(allocatedQty);
                    item.setDisplayQty1(str);
                    item.setShelfStockCase(allocatedQty);
                    break;

                case Back:
                    btnBack.setText(str);
                    item.setBackQty(allocatedQty);
                    item.setDisplayQty2(str);
                    item.setQtyLoc1Case(allocatedQty);
                    break;

                case Store:
                    btnStore.setText(str);
                    item.setStoreQty(allocatedQty);
                    item.setDisplayQty3(str);
                    item.setQtyLoc2Case(allocatedQty);
                    break;

                case EndCap:
                    btnEndCapView.setText(str);
                    item.setEndCapQty(allocatedQty);
                    item.setDisplayQty4(str);
                    item.setQtyLoc3Case(allocatedQty);
                    break;
            }

            double totalQty;


            // The line total is the plain sum of the four case quantities.
            totalQty = 0 + item.getShelfStockCase() + item.getQtyLoc1Case() + item.getQtyLoc2Case() + item.getQtyLoc3Case();
            item.setQty(totalQty);

            // Unlike onValueChanged, a backspace that leaves nothing counted sets availability
            // back to -1.
            if (item.getQty() <= 0) {
                item.setAvailable(-1);
            } else {
                item.setAvailable(1);
            }
            String totalUom = "";

            // The display total sums each unit position across the four locations, rounded to
            // AppStartup.getDecimalPlaces() with a trailing .0 removed. Example: "3/1", "0/5",
            // "0/0" and "1/0" give "4/6". If the four strings split into different numbers of
            // parts, the total text stays empty.
            if (currentStr.contains("/")) {
                String shelfPart = "", backPart = "", storePart = "", endCapPart = "";
                String[] shelfParts, backParts, storeParts, endCapParts;
                shelfParts = item.getDisplayQty1().split("/");
                backParts = item.getDisplayQty2().split("/");
                storeParts = item.getDisplayQty3().split("/");
                endCapParts = item.getDisplayQty4().split("/");
                double numAux = 0.0;

                if (shelfParts != null && backParts != null && storeParts != null && endCapParts != null && (shelfParts.length == backParts.length) && (backParts.length == storeParts.length) && (storeParts.length == endCapParts.length)) {
                    for (int i = 0; i < shelfParts.length; i++) {
                        numAux = 0.0;
                        shelfPart = shelfParts[i];
                        backPart = backParts[i];
                        storePart = storeParts[i];
                        endCapPart = endCapParts[i];
                        numAux = AppUtils.parseDoubleSafe(shelfPart) + AppUtils.parseDoubleSafe(backPart) + AppUtils.parseDoubleSafe(storePart) + AppUtils.parseDoubleSafe(endCapPart);
                        numAux = AppUtils.roundValue(numAux, AppStartup.getDecimalPlaces());
                        str = String.valueOf(numAux);
                        if (str.endsWith(".0")) {
                            str = str.substring(0, str.length() - 2);
                        }
                        if (i == 0) {
                            totalUom = str;
                        } else {
                            totalUom = totalUom + "/" + str;
                        }
                    }
                }
            } else {
                // In single-unit form the total is Double text, so 5 cases show as "5.0".
                totalUom = String.valueOf(totalQty);
            }
            // The row's total view is then found by the id getGroupView gave it, the expanded
            // group's position, before the line is written back to both lists.
            item.setDisplayTotal(totalUom);
            ((TextView) findViewById(expandedGroupIndex)).setText(totalUom);
            visibleItems.set(keyPadGroupIndex, item);
            updateStockItem(item);
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadBackSpace", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Lowers the current location by one and sends the result through onValueChanged: in unit form
     * the selected part is decremented, otherwise the number in the keypad field. Results below 0
     * become 0 and a trailing .0 is stripped. Example: "2/5" at index 0 sends "1", which with the
     * changed flag set gives "1/5".
     */
    @Override
    public void btnKeyPadMinus(View vw) {
        try {
            FileLogger.writeTaggedLog("btnKeyPadMinus", getClass().getSimpleName(), 2, "NAV");
            float selValue = 0;
            double accValue = 0.0;
            OrderLines.OrderLine okItem = visibleItems.get(keyPadGroupIndex);
            resetDisplayQty(okItem);
            int qtyPos = 0;

            String currentStr = "";

            switch (locationType) {
                case Shelf:
                    currentStr = okItem.getDisplayQty1();
                    // Setting the changed flag makes onValueChanged replace the part with the new
                    // number instead of appending its digits.
                    qtyOneChanged = true;
                    qtyPos = qtyOne;
                    break;

                case Back:
                    currentStr = okItem.getDisplayQty2();
                    qtyTwoChanged = true;
                    qtyPos = qtyTwo;
                    break;

                case Store:
                    currentStr = okItem.getDisplayQty3();
                    qtyThreeChanged = true;
                    qtyPos = qtyThree;
                    break;

                case EndCap:
                    currentStr = okItem.getDisplayQty4();
                    qtyFourChanged = true;
                    qtyPos = qtyFour;
                    break;
            }

            if (currentStr.contains("/")) {
                String[] qtyParts = currentStr.split("/");

                currentStr = qtyParts[qtyPos];
                accValue = AppUtils.parseDoubleSafe(currentStr);
                accValue = accValue - 1;

            } else {
                EditText txtNumber = findViewById(R.id.edtKeypadValue);
                if (txtNumber != null) {
                    // freshInput is set only on this path; when the keypad field is missing the
                    // value sent is 0.
                    freshInput = true;
                    selValue = AppUtils.parseFloatSafe(txtNumber.getText().toString());
                    selValue = selValue - 1;
                    accValue = (double) selValue;
                }

            }

            if (((accValue < 0) ? true : false)) {
                accValue = 0;
            }

            String value = String.valueOf(accValue);
            if (value.endsWith(".0")) {
                value = value.substring(0, value.length() - 2);
            }
            onValueChanged(value);

        } catch (Exception e) {
            FileLogger.logException("btnKeyPadMinus", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * After TransactionBase's own OK handling, sets availability from the total: a positive total
     * gives 1; a zero total on a line whose availability was 3 or 0 gives 0; anything else gives
     * -1. Example: availability 3 with quantity 0 becomes 0. Collapsing the row then fires the
     * collapse listener, which rebuilds the strings and footer.
     */
    @Override
    public void btnKeyPadOk(View vw) {
        try {
            super.btnKeyPadOk(vw);
            OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);
            if (item.getQty() > 0) {
                item.setAvailable(1);
            } else if ((item.getAvailable() == 3 || item.getAvailable() == 0) && item.getQty() == 0) {
                item.setAvailable(0);
            } else {
                item.setAvailable(-1);
            }
            if (keyPadGroupIndex >= 0) {
                listView.collapseGroup(keyPadGroupIndex);
            }
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadOk", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Raises the current location by one through onValueChanged in the same way btnKeyPadMinus
     * lowers it, with no upper bound. Example: single-unit keypad text "3" sends "4" and "1.5"
     * sends "2.5".
     */
    @Override
    public void btnKeyPadPlus(View vw) {
        try {
            FileLogger.writeTaggedLog("btnKeyPadPlus", getClass().getSimpleName(), 2, "NAV");
            float selValue = 0;
            double accValue = 0.0;
            OrderLines.OrderLine okItem = visibleItems.get(keyPadGroupIndex);
            resetDisplayQty(okItem);

            String currentStr = "";
            int qtyPos = 0;

            switch (locationType) {
                case Shelf:
                    currentStr = okItem.getDisplayQty1();
                    qtyOneChanged = true;
                    qtyPos = qtyOne;
                    break;

                case Back:
                    currentStr = okItem.getDisplayQty2();
                    qtyTwoChanged = true;
                    qtyPos = qtyTwo;
                    break;

                case Store:
                    currentStr = okItem.getDisplayQty3();
                    qtyThreeChanged = true;
                    qtyPos = qtyThree;
                    break;

                case EndCap:
                    currentStr = okItem.getDisplayQty4();
                    qtyFourChanged = true;
                    qtyPos = qtyFour;
                    break;
            }

            if (currentStr.contains("/")) {
                String[] qtyParts = currentStr.split("/");

                currentStr = qtyParts[qtyPos];
                accValue = AppUtils.parseDoubleSafe(currentStr);
                accValue = accValue + 1;
            } else {
                EditText txtNumber = findViewById(R.id.edtKeypadValue);
                if (txtNumber != null) {
                    freshInput = true;
                    selValue = AppUtils.parseFloatSafe(txtNumber.getText().toString());
                    selValue = selValue + 1;
                }
                // When the keypad field is missing the value sent is 0, not 1.
                accValue = (double) selValue;
            }
            String value = String.valueOf(accValue);
            if (value.endsWith(".0")) {
                value = value.substring(0, value.length() - 2);
            }
            onValueChanged(value);
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadPlus", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Returns the given line's stored case quantity for the current locationType without changing
     * the line.
     */
    public double getStockQtyForLocation(OrderLines.OrderLine item) {
        double qty = 0.0;
        switch (locationType) {
            case Shelf:
                qty = item.getShelfStockCase();
                break;
            case Back:
                qty = item.getQtyLoc1Case();
                break;
            case Store:
                qty = item.getQtyLoc2Case();
                break;
            case EndCap:
                qty = item.getQtyLoc3Case();
                break;
        }
        return qty;
    }

    /**
     * Keeps stockItems in step with edits made through visibleItems. When visibleItems is
     * stockItems itself this sets a slot to the object already in it; a null item number on a
     * stock line throws and is logged.
     */
    public final void updateStockItem(OrderLines.OrderLine item) {
        try {
            for (int i = 0; i < stockItems.size(); i++) {
                OrderLines.OrderLine oItem = stockItems.get(i);
                // Replaces the first stock line with the same item number by the edited object.
                // Lines missing from stockItems are left out.
                if (oItem.getItemNumber().equals(item.getItemNumber())) {
                    stockItems.set(i, item);
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("updateMainStockDetails", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the adapter on list, which also makes list the new visibleItems, so every keypad
     * index refers to it from then on.
     */
    @Override
    public void onDataChanged(ArrayList<OrderLines.OrderLine> list) {
        try {
            // The open row is collapsed only when neither a keypad reopen nor a move down is in
            // progress. onKeyPadSelect clears keyPadOpened and keyPadReset only after calling this, so
            // the row it is about to open is not shut here.
            if (collapsedGroupIndex != -1 && !keyPadOpened && !keyPadReset) {
                listView.collapseGroup(collapsedGroupIndex);
                collapsedGroupIndex = -1;
                // Shutting the open row also resets the keypad row to 0 and swaps the keypad back
                // for the footer toolbar.
                keyPadGroupIndex = 0;
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
            }

            stArrAdapter = new StockListAdapter(list);
            listView.setAdapter(stArrAdapter);
        } catch (Exception e) {
            FileLogger.logException("setAdapter", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Applies a keypad value to the current location of the open row, recomputes the line total
     * and display total, and copies the line back to stockItems. Single-unit locations take the
     * value whole; unit-form locations edit only the selected part.
     */
    @Override
    public void onValueChanged(String value) {
        try {
            String splitQty = "";
            String okStr = value;
            double accValue = 0;
            OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);
            if (item.getLineStatus() == 1) {
                showCannotEditDialog();
                return;
            }
            if (okStr != null) {
                String str = okStr;
                String currentStr = "";
                int qtyPos = 0;

                TextView btnShelf = (TextView) findViewById(shelfViewId);
                TextView btnBack = (TextView) findViewById(backViewId);
                TextView btnStore = (TextView) findViewById(storeViewId);
                TextView btnEndCapView = (TextView) findViewById(endCapViewId);

                boolean flag = false;
                switch (locationType) {
                    case Shelf:
                        currentStr = item.getDisplayQty1();
                        flag = qtyOneChanged;
                        qtyPos = qtyOne;
                        break;

                    case Back:
                        currentStr = item.getDisplayQty2();
                        flag = qtyTwoChanged;
                        qtyPos = qtyTwo;
                        break;

                    case Store:
                        currentStr = item.getDisplayQty3();
                        flag = qtyThreeChanged;
                        qtyPos = qtyThree;
                        break;

                    case EndCap:
                        currentStr = item.getDisplayQty4();
                        flag = qtyFourChanged;
                        qtyPos = qtyFour;
                        break;
                }

                if (currentStr.contains("/")) {
                    String[] qtyParts = currentStr.split("/");
                    if (qtyPos <= qtyParts.length - 1) {
                        // For the selected part: a zero part given "." becomes "0." so a decimal
                        // can start; a zero part is replaced; a non-zero part is replaced when its
                        // changed flag is set and otherwise gets the digits appended. Example:
                        // shelf "2/0", unit index 1, flag set: "5" gives "2/5", then "3" gives
                        // "2/53".
                        if ((AppUtils.parseDoubleSafe(qtyParts[qtyPos]) == 0) && okStr.equals(".")) {
                            qtyParts[qtyPos] = "0.";
                        } else if (AppUtils.parseDoubleSafe(qtyParts[qtyPos]) == 0) {
                            qtyParts[qtyPos] = okStr;
                        } else {
                            if (!flag)
                                qtyParts[qtyPos] = qtyParts[qtyPos] + okStr;
                            else
                                qtyParts[qtyPos] = okStr;
                        }

                        // This cleared flag is stored back into the location's changed flag below,
                        // so only the first value after a row or unit change replaces the part.
                        flag = false;
                    }
                    ArrayList<OrderLines.UnitOption> unitOptions = item.getUnitOptions();
                    // The case quantity is the sum of each part times its unit's numerator over
                    // denominator. For example, "3/12" with units 24/1 and 1/1 gives 3*24 + 12*1 =
                    // 84. qtyParts must not have more parts than the item has unit options.
                    for (int i = 0; i < qtyParts.length; i++) {
                        OrderLines.UnitOption option = unitOptions.get(i);
                        accValue = accValue + AppUtils.parseDoubleSafe(qtyParts[i]) * option.getNumerator() / option.getDenominator();
                        if (i == 0) {
                            splitQty = qtyParts[i];
                        } else {
                            splitQty = splitQty + "/" + qtyParts[i];
                        }
                    }
                    str = splitQty;
                    setKeypadText("0");
                } else {
                    // The single-unit value is parsed whole, so each call sets the location's
                    // quantity rather than adding to it, and the keypad field is refreshed from
                    // it.
                    accValue = AppUtils.parseDoubleSafe(okStr);
                    setKeypadText(AppUtils.trimTrailingZeros(accValue, 2));
                    freshInput = false;
                }

                switch (locationType) {
                    case Shelf:
                        btnShelf.setText(str);
                        item.setShelfQty(accValue);
                        item.setDisplayQty1(str);
                        item.setShelfStockCase(accValue);
                        if (currentStr.contains("/"))
                            qtyOneChanged = flag;
                        break;

                    case Back:
                        btnBack.setText(str);
                        item.setBackQty(accValue);
                        item.setDisplayQty2(str);
                        item.setQtyLoc1Case(accValue);
                        if (currentStr.contains("/"))
                            qtyTwoChanged = flag;
                        break;

                    case Store:
                        btnStore.setText(str);
                        item.setStoreQty(accValue);
                        item.setDisplayQty3(str);
                        item.setQtyLoc2Case(accValue);
                        if (currentStr.contains("/"))
                            qtyThreeChanged = flag;
                        break;

                    case EndCap:
                        btnEndCapView.setText(str);
                        item.setEndCapQty(accValue);
                        item.setDisplayQty4(str);
                        item.setQtyLoc3Case(accValue);
                        if (currentStr.contains("/"))
                            qtyFourChanged = flag;
                        break;
                }

                double totalQty;
                totalQty = 0;
                totalQty = 0 + item.getShelfStockCase() + item.getQtyLoc1Case() + item.getQtyLoc2Case() + item.getQtyLoc3Case();
                item.setQty(totalQty);

                // Availability is raised to 1 for a positive total but never lowered here;
                // btnKeyPadOk and the backspace handler set it for zero totals.
                if (item.getQty() > 0) {
                    item.setAvailable(1);
                }
                String totalUom = "";

                // The display total is built per unit position exactly as in btnKeyPadBackSpace.
                if (currentStr.contains("/")) {
                    String shelfPart = "", backPart = "", storePart = "", endCapPart = "";
                    String[] shelfParts, backParts, storeParts, endCapParts;
                    shelfParts = item.getDisplayQty1().split("/");
                    backParts = item.getDisplayQty2().split("/");
                    storeParts = item.getDisplayQty3().split("/");
                    endCapParts = item.getDisplayQty4().split("/");
                    double numAux = 0.0;

                    if (shelfParts != null && backParts != null && storeParts != null && endCapParts != null && (shelfParts.length == backParts.length) && (backParts.length == storeParts.length) && (storeParts.length == endCapParts.length)) {
                        for (int i = 0; i < shelfParts.length; i++) {
                            numAux = 0.0;
                            shelfPart = shelfParts[i];
                            backPart = backParts[i];
                            storePart = storeParts[i];
                            endCapPart = endCapParts[i];
                            numAux = AppUtils.parseDoubleSafe(shelfPart) + AppUtils.parseDoubleSafe(backPart) + AppUtils.parseDoubleSafe(storePart) + AppUtils.parseDoubleSafe(endCapPart);
                            numAux = AppUtils.roundValue(numAux, AppStartup.getDecimalPlaces());
                            str = String.valueOf(numAux);
                            if (str.endsWith(".0")) {
                                str = str.substring(0, str.length() - 2);
                            }
                            if (i == 0) {
                                totalUom = str;
                            } else {
                                totalUom = totalUom + "/" + str;
                            }
                        }
                    }
                } else {
                    totalUom = String.valueOf(totalQty);
                }
                // The row's total view is reached through the id getGroupView assigned, the
                // expanded group's position.
                item.setDisplayTotal(totalUom);
                ((TextView) findViewById(expandedGroupIndex)).setText(totalUom);
                visibleItems.set(keyPadGroupIndex, item);
                updateStockItem(item);
            }
        } catch (Exception e) {
            FileLogger.logException("setValue", e, StockTake.class.getSimpleName());
        }
    }


//region Scanner

    public final void connectBarcodeScanner() {
        // Creates the scanner service once, with scannerHandler as the handler it is given, and
        // passes it the remote device for the formatted configured address; later calls do nothing
        // while barcodeScanner is set. bluetoothAdapter must already be assigned, which onCreate
        // does before onStart runs; failures are logged.
        try {
            if (barcodeScanner == null) {
                barcodeScanner = new BI300Service(this, scannerHandler);
                String address = AppUtils.formatBluetoothAddress(AppConfig.btScannerAddress);
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                barcodeScanner.a(device);
            }
        } catch (Exception e) {
            FileLogger.logException("enableBI300Service", e, StockTake.class.getSimpleName());
        }
    }

   /**
    * Assigned in onCreate and cleared in onDestroy.
    */
   public BluetoothAdapter bluetoothAdapter = null;
   public BI300Service barcodeScanner = null;
    /**
     * Replaced by the name carried in message 4 and used as the prefix of every scanner toast.
     */
    public String scannerDeviceName = "Barcode Scanner";
    // message 1: connection state, 2: scanned data, 4: device name
    public final Handler scannerHandler = new Handler() {
        @Override
        @TargetApi(19)
        public void handleMessage(Message msg) {
            // The Handler is built while the activity is constructed, so these messages are
            // handled on the main thread's looper and may touch views directly.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        // Connection-state values 3, 2, 4 and 0 or 1 map to the toasts below; any
                        // other value shows nothing.
                        case 3:
                            showToast("CONNECTED");
                            break;
                        case 2:
                            showToast("CONNECTING...");
                            break;
                        case 4:
                            showToast("ERROR OCCURRED");
                            break;
                        case 0:
                        case 1:
                            showToast("NOT CONNECTED");
                            break;
                    }
                    break;
                case 4:
                    scannerDeviceName = msg.getData().getString("device_name");
                    break;
                case 2:
                    // Any open row is collapsed before the scanned text is handled.
                    collapseExpandedGroup();
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are decoded, as UTF-8.
                    String result = new String(readBuf, 0, msg.arg1, StandardCharsets.UTF_8);
                    // The two-character text backslash-n becomes a real newline, and everything
                    // from the first carriage return on is dropped. Example: ABC, backslash-n,
                    // 123, a carriage return and more data yield ABC, a newline and 123.
                    if (result.contains("\\n")) {
                        result = result.replace("\\n", "\n");
                    }
                    if (result.contains("\r")) {
                        result = result.substring(0, result.indexOf("\r"));
                    }
                    // Blank text reopens the last expanded row with its keypad, as a cancelled
                    // camera scan does in onActivityResult.
                    if (!result.trim().equals("")) {
                        filterScannedResult(result, false);
                    } else {
                        if (expandedGroupIndex != -1) {
                            listView.expandGroup(expandedGroupIndex);
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                        }
                    }
                    barcodeScanner.a("OK");
                    break;
            }
        }
    };

    /**
     * Posts the toast to the UI thread so it can be called from any thread.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(
                        StockTake.this, scannerDeviceName + " - " + message, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    //endregion

    @Override
    public void onFilterChanged() {
        // Filtering always starts from the full stockItems list, not from the current
        // visibleItems.
        applyFilters(stockItems);
    }

    /**
     * Handles three results: filter selections (requestCode), camera scans (scanRequestCode) and
     * the Bluetooth enable request (8). The app language is reapplied first.
     */
    @Override
    public void onActivityResult(int requestCodeValue, int resultCode, Intent data) {
        AppUtils.setLanguage(this);
        if (requestCodeValue == requestCode && resultCode == RESULT_OK) {
            // Each response carries a key naming the filter level; responses are applied in the
            // order received after the sub-norm filter is reset.
            ArrayList<FilterHierarchy.FilterResponse> response = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            resetSubNormsFilter();
            for (FilterHierarchy.FilterResponse item : response) {
                int key = item.getKey();
                Log.i("TAG", "respose:" + item.getValue());
                switch (key) {
                    case 0:
                        primarySelection = item.getValue();
                        for (DbCategoryBase col : primaryCategories) {
                            if (col.getCategoryNumber().equals(primarySelection)) {
                                primaryFilterText.setText(col.getCategoryDescription());
                                break;
                            }
                        }
                        // searchActive starts false in initializeViews, so the first primary
                        // choice only sets its label and marks the search active, and later ones
                        // filter at once; the secondary choice behaves the same way through
                        // filterActive.
                        if (searchActive) {
                            onFilterChanged();
                        }
                        searchActive = true;
                        break;

                    case 1:
                        secondarySelection = item.getValue();
                        for (DbCategoryBase col : secondaryCategories) {
                            if (col.getCategoryNumber().equals(secondarySelection)) {
                                secondaryFilterText.setText(col.getCategoryDescription());
                                break;
                            }
                        }
                        if (filterActive) {
                            onFilterChanged();
                        }
                        filterActive = true;
                        break;

                    case 2:
                        // A category choice sets the level and takes title, number and parent name
                        // from the first category of that type; with no match the previous title
                        // remains.
                        normsLevel = Integer.valueOf(item.getValue());
                        for (DbCategoryBase col : categories) {
                            if (col.getType() == Integer.valueOf(item.getValue())) {
                                normsTitle = col.getCategoryDescription();
                                normsType = col.getCategoryNumber();
                                normsDescription = col.getParentName();
                                break;
                            }
                        }
                        filterTitle.setText(normsTitle);
                        onFilterChanged();
                        break;

                    case 3:
                        // A sub-category value of "0" leaves the sub-norm filter unset.
                        if (item.getValue().equals("0")) {
                            break;
                        }
                        subNormsLevel = Integer.valueOf(item.getValue());
                        DbCategoryBase category = achievementStore.getNormsSubCategoryData(item.getValue());
                        subNormsCode = category.getCategoryDescription();
                        category.getParentName();
                        filterTitle.setText(subNormsCode);
                        onFilterChanged();
                        break;
                }
            }
        } else if (requestCodeValue == scanRequestCode) {
            if (resultCode == RESULT_OK) {
                // A scanned code is matched through filterScannedResult; a cancelled scan reopens
                // the last expanded row with its keypad and shows a failure toast.
                String barcode = data.getStringExtra("SCAN_RESULT");
                filterScannedResult(barcode, false);
            } else if (resultCode == RESULT_CANCELED) {
                if (expandedGroupIndex != -1) {
                    listView.expandGroup(expandedGroupIndex);
                    keypadLayout.setVisibility(View.VISIBLE);
                    footerToolbar.setVisibility(View.GONE);
                }
                Toast toast = Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (requestCodeValue == 8) {
            if (resultCode == RESULT_OK) {
                // Once the user enables Bluetooth, the scanner connects.
                connectBarcodeScanner();
            }
        }
    }

    /**
     * Sets key pad Down.
     *
     * @param vw the view
     */
    public void onBtnKeyPadDown(View vw) {
        // Moves the keypad to the next row and opens it. Example: with ten rows, row 9 stays on
        // row 9 and is reopened.
        try {
            FileLogger.writeTaggedLog("onBtnKeyPadDown", getClass().getSimpleName(), 2, "NAV");
            // Moving down stops at the last row. keyPadReset keeps onDataChanged from collapsing the row
            // being opened.
            if (keyPadGroupIndex < stArrAdapter.getGroupCount() - 1) {
                keyPadGroupIndex = (keyPadGroupIndex + 1);
            }
            keyPadReset = true;
            // When a row is tracked as open it is collapsed and tracking moves to the new row
            // before onKeyPadSelect, which with keyPadReset set shifts the saved scroll row down
            // one and then clears the flag.
            if (collapsedGroupIndex != -1) {
                listView.collapseGroup(collapsedGroupIndex);
                collapsedGroupIndex = keyPadGroupIndex;
            }
            onKeyPadSelect(keyPadGroupIndex);
            listView.expandGroup(keyPadGroupIndex);
        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadDown", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Sets ket pad available Quantity.
     *
     * @param vw the vw void
     */
    public void onBtnKeyPadAvailable(View vw) {
    }

    /**
     * Sets kp location.
     *
     * @param vw the vw
     */
    public void onBtnKeyPadLocation(View vw) {
        // Moves the keypad to the next location in the order Shelf, Back, Store, EndCap and back
        // to Shelf, loading its stored case quantity into the keypad and setting its label and
        // colour. Before that the unit is reset to the default unit for all four locations;
        // scannedCode is not consulted here.
        FileLogger.writeTaggedLog("onBtnKeyPadLocation", StockTake.class.getSimpleName(), 2, "NAV");
        OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);
        Button btnUnit = findViewById(R.id.btnKeyPadUnit);
        boolean flag = false;
        String uom = "";

        // Matching and the last-option fallback work as in onKeyPadSelect.
        uom = AppConfig.defaultUom.toUpperCase();

        if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
            item.setUnitOptions(UomConverter.getBUOMListByItemCode(this, item.getItemCode(), true));
        }
        ArrayList<OrderLines.UnitOption> list = item.getUnitOptions();
        for (int i = 0; i < list.size(); i++) {
            OrderLines.UnitOption option = list.get(i);
            if (uom.equals(option.getUomCode().toUpperCase()) || uom.equals(option.getUomName().toUpperCase())) {
                qtyOne = i;
                qtyTwo = i;
                qtyThree = i;
                qtyFour = i;
                btnUnit.setText(list.get(i).getUomCode());
                flag = true;
                break;
            }
        }
        if (!flag) {
            if (item.getUnitOptions() != null && item.getUnitOptions().size() > 0) {
                btnUnit.setText(item.getUnitOptions().get(item.getUnitOptions().size() - 1).getUomCode());
                qtyOne = item.getUnitOptions().size() - 1;
                qtyTwo = item.getUnitOptions().size() - 1;
                qtyThree = item.getUnitOptions().size() - 1;
                qtyFour = item.getUnitOptions().size() - 1;
            } else {
                btnUnit.setText(item.getDisplayUom());
            }
        }

        Button btnKeyPadLocation = findViewById(R.id.btnKeyPadLocation);
        switch (locationType) {
            case Shelf:
                locationType = KeyPadLocation.Back;
                setKeypadText(AppUtils.trimTrailingZeros(item.getQtyLoc1Case(), 2));
                activeViewId = backViewId;
                // The Back location falls back to the Display string resource when fewer than four
                // labels were loaded.
                btnKeyPadLocation.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(1) : getString(R.string.LblText_Display));
                btnKeyPadLocation.setBackgroundResource(R.drawable.keypad_keys_blue);
                break;
            case Back:
                locationType = KeyPadLocation.Store;
                setKeypadText(AppUtils.trimTrailingZeros(item.getQtyLoc2Case(), 2));
                activeViewId = storeViewId;
                btnKeyPadLocation.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(2) : getString(R.string.LblText_Store));
                btnKeyPadLocation.setBackgroundResource(R.drawable.keypad_keys_red);
                break;
            case Store:
                locationType = KeyPadLocation.EndCap;
                setKeypadText(AppUtils.trimTrailingZeros(item.getQtyLoc3Case(), 2));
                activeViewId = endCapViewId;
                btnKeyPadLocation.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(3) : getString(R.string.LblText_EndCap));
                btnKeyPadLocation.setBackgroundResource(R.drawable.keypad_keys_scheme);
                break;
            case EndCap:
                locationType = KeyPadLocation.Shelf;
                setKeypadText(AppUtils.trimTrailingZeros(item.getShelfStockCase(), 2));
                activeViewId = shelfViewId;
                btnKeyPadLocation.setText(locationLabels != null && locationLabels.size() >= 4 ? locationLabels.get(0) : getString(R.string.LblText_shelf));
                btnKeyPadLocation.setBackgroundResource(R.drawable.keypad_keys_green);
                break;
        }

    }

    /**
     * Sets kp out of stock.
     *
     * @param vw the vw void
     */
    public void onBtnKeyPadOOS(View vw) {
        // Marks the open line out of stock: availability 0, all four case quantities and the total
        // 0, and every display string "0". The line is written back, the filter reapplied and the
        // scroll position restored; submitCustomerInventory saves such a line even though its
        // quantity is 0.
        try {
            FileLogger.writeTaggedLog("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);
            if (item.getLineStatus() == 1) {
                showCannotEditDialog();
                return;
            }
            item.setAvailable(0);
            item.setShelfStockCase(0);
            item.setQtyLoc1Case(0);
            item.setQtyLoc2Case(0);
            item.setQtyLoc3Case(0);

            item.setQty(0);

            item.setDisplayQty1("0");
            item.setDisplayQty2("0");
            item.setDisplayQty3("0");
            item.setDisplayQty4("0");
            item.setDisplayTotal("0");

            visibleItems.set(keyPadGroupIndex, item);
            updateStockItem(item);

            TransactionBase.selectedGroupIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            TransactionBase.selectedChildIndex = (v == null) ? 0 : (v.getTop());
            onFilterChanged();
            if (TransactionBase.selectedGroupIndex != -1)
                listView.setSelectionFromTop(TransactionBase.selectedGroupIndex, TransactionBase.selectedChildIndex);

        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadOOS", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Sets kp unit.
     *
     * @param vw the vw
     */
    public void onBtnKeyPadUnit(View vw) {
        // Cycles the current location's unit to the next option, wrapping to the first after the
        // last; with one option or none nothing changes. The keypad is cleared and the changed
        // flag set so the next value replaces the new unit's part. Example: options CS, PK and EA
        // with the button showing EA switch to CS and index 0.
        try {
            FileLogger.writeTaggedLog("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine item = visibleItems.get(keyPadGroupIndex);

            if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
                item.setUnitOptions(UomConverter.getBUOMListByItemCode(this, item.getItemCode(), true));
            }
            ArrayList<OrderLines.UnitOption> list = item.getUnitOptions();
            if (list.size() <= 1) {
                return;
            }
            // View.findViewById also matches the view itself, so this finds the button when vw is
            // the unit button.
            Button btnUnit = vw.findViewById(R.id.btnKeyPadUnit);
            String str = btnUnit.getText().toString();

            for (int i = 0; i < list.size(); i++) {
                if (str.equals(list.get(i).getUomCode())) {
                    String nextUom;
                    int nextPos;
                    if (i == list.size() - 1) {
                        nextUom = list.get(0).getUomCode();
                        nextPos = 0;
                    } else {
                        nextPos = i + 1;
                        nextUom = list.get(nextPos).getUomCode();
                    }
                    btnUnit.setText(nextUom);

                    // currentValue is inherited; blank text becomes "0".
                    if (currentValue.trim().equals("")) {
                        currentValue = "0";
                    }

                    setKeypadText("0");

                    switch (locationType) {
                        case Shelf:
                            qtyOne = nextPos;
                            qtyOneChanged = true;
                            break;

                        case Back:
                            qtyTwo = nextPos;
                            qtyTwoChanged = true;
                            break;

                        case Store:
                            qtyThree = nextPos;
                            qtyThreeChanged = true;
                            break;

                        case EndCap:
                            qtyFour = nextPos;
                            qtyFourChanged = true;
                            break;

                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadUnit", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Closes at once when AppUtils reports the activity already loaded. Otherwise the order
     * matters: the layout must be set before initializeViews looks views up, and initializeViews
     * must create stockQuery before loadViewsInBackground starts the thread that uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded((Context) this)) {
                finish();
                return;
            }

            setContentView(R.layout.stock_take);
            // The toolbar gets ids 301, 103 and item_next plus 102; handleCustomMenuItem here
            // handles 301 and item_next.
            setupToolbars(true, true, true, true, true, new int[]{301, 103, R.id.item_next}, new int[]{102}, getString(R.string.MenuBtnText_StockTake));

            initializeViews();
            hideHeaders();
            loadAdvanceSpinner();

            loadViewsInBackground();

            attachTouchListeners();
            // Fetched before onStart, which needs it to check whether Bluetooth is enabled; on a
            // device without Bluetooth getDefaultAdapter returns null, and onStart then logs the
            // resulting exception when a scanner is configured.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            FileLogger.writeTaggedLog("StockTake - onCreate", getClass().getSimpleName(), 2, "NAV");

            stockTakeMode = true;
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Drops the Bluetooth adapter and scanner references; the scanner service is only touched when
     * connectBarcodeScanner created one.
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "StockTake - onDestroy");
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        if (barcodeScanner != null) {
            barcodeScanner.c();
            barcodeScanner = null;
        }
    }

    /**
     * Connects the scanner only when an address is configured and the scanner mode setting is 1. A
     * disabled adapter first triggers the system enable request with code 8, and onActivityResult
     * connects once that returns OK.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (AppConfig.btScannerAddress.length() > 0 && RouteSettings.getScannerMode() == 1) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 8);
                } else {
                    connectBarcodeScanner();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onStart", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Leaves without submitting, so counts not saved through Done are not stored, then AppUtils
     * saves the history file.
     */
    @Override
    public void onGoBack() {
        try {
            FileLogger.writeTaggedLog("setBackView", getClass().getSimpleName(), 2, "NAV");

            finishStockTake();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception e) {
            FileLogger.logException("setBackView", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Refreshes the footer. Total lines counts the shown visibleItems, while counted lines and
     * volume come from all stockItems: a line counts when its quantity is positive or it is out of
     * stock, and volume adds volume times quantity for positive lines. Example: quantity 2 at
     * volume 0.5, quantity 0 out of stock, and quantity 0 at -1 give 2 counted and volume 1.0.
     */
    @Override
    public void onListUpdated() {
        try {
            int noOfItemsStockTaken = 0;
            double totalVolume = 0;
            for (OrderLines.OrderLine item : stockItems) {
                double qty = item.getQty();
                if (qty > 0) {
                    double volume = item.getVolume();
                    totalVolume = totalVolume + (volume * qty);
                }
                if (qty > 0 || item.getAvailable() == 0) {
                    noOfItemsStockTaken += 1;
                }
            }

            ((TextView) findViewById(R.id.tvTotalItems)).setText(getString(R.string.FooterText_TotalLines) + visibleItems.size());
            ((TextView) findViewById(R.id.tvTotalStockTaken)).setText(getString(R.string.LblText_Stk_Tkn_Title) + noOfItemsStockTaken);
            // The volume is shown only when the cash flag is 1; otherwise its view is hidden.
            if (LocationConfig.getCashFlag() == 1) {
                ((TextView) findViewById(R.id.tvTotalVol)).setText(getString(R.string.LblText_Vol_Title) + AppUtils.formatDecimal(totalVolume));
            } else {
                ((TextView) findViewById(R.id.tvTotalVol)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.logException("setFooter", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Missing mandatory lines bring a non-cancellable warning: Yes submits anyway with
     * mandatoryStockChecked false, No switches the list to the second-to-last category and submits
     * nothing. With nothing missing the flag is set true and submission runs at once.
     */
    public final void confirmDone() {
        try {
            if (hasMissingMandatoryStock()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt));
                alertDialog.setCancelable(false).setMessage(getString(R.string.Msg_MandatoryItems));

                alertDialog.setNeutralButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        CustomerInventory.mandatoryStockChecked = false;
                        showSubmitResultDialog();
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        // With the location sequence setting 1, loadStockCategories puts the
                        // mandatory entry second to last, so this shows the mandatory lines;
                        // otherwise another category sits at that position.
                        int selectedIndex = categories.size() - 2;
                        DbCategoryBase selectedCategory = getNormsDetails(selectedIndex);
                        normsLevel = selectedCategory.getType();
                        normsTitle = selectedCategory.getCategoryDescription();
                        normsType = selectedCategory.getCategoryNumber();
                        normsDescription = selectedCategory.getParentName();
                        filterTitle.setText(normsTitle);
                        onFilterChanged();
                    }
                });
                alertDialog.show();
            } else {
                CustomerInventory.mandatoryStockChecked = true;
                showSubmitResultDialog();
            }

        } catch (Exception e) {
            FileLogger.logException("btnDone", e, StockTake.class.getSimpleName());
        }
    }

    /**
     * Shown whenever a line with status 1 is tapped or edited; OK just closes it.
     */
    public final void showCannotEditDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt));
        alertDialog.setCancelable(false).setMessage(getString(R.string.Msg_StockCanNotEdit));
        alertDialog.setNeutralButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * The type Stock list adapter.
     */
    public class StockListAdapter extends BaseExpandableAdapter {

        /**
         * Instantiates a new Stock list adapter.
         *
         * @param arr the arr
         */
        public StockListAdapter(ArrayList<OrderLines.OrderLine> arr) {
            // Passes the row count taken now and 1 to the base adapter; getChildView ignores
            // childPosition and builds the same location panel for each row.
            super(arr.size(), 1);
            // Building the adapter repoints the activity's visibleItems, which every keypad
            // handler indexes.
            visibleItems = arr;
        }

        /**
         * Sets stock indicator.
         *
         * @param holder the holder
         * @param item   the item
         */
        public final void updateStockIndicator(GroupViewHolder holder, OrderLines.OrderLine item) {
            // Sets the row icon and background from availability and quantity. A negative quantity
            // or availability -1 shows the not-taken icon on the plain background; otherwise the
            // counted background is used, with the out-of-stock icon for 0, the downloaded icons
            // on a plain background for 3 (the empty variant at quantity 0) and the available icon
            // for any other value. Example: quantity 0 with availability 1 shows the available
            // icon.
            try {
                int availability = item.getAvailable();
                double qty = item.getQty();

                // !(qty >= 0) is also true for NaN, which is treated like a negative quantity.
                if (!(qty >= 0) || availability == -1) {
                    //show not set irrespective of qty value
                    ImageView iv = holder.indicatorImage;
                    if (iv != null) {
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.lv_stocknottaken));
                    }
                    // Large screens use the large drawables unless AppConfig.forceScreenSize is
                    // 34.
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                        holder.rowLayout2.setBackgroundResource(R.drawable.lstrow_row1_large);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1);
                        holder.rowLayout2.setBackgroundResource(R.drawable.lstrow_row1);
                    }
                } else {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                        holder.rowLayout2.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                        holder.rowLayout2.setBackgroundResource(R.drawable.lstrow_qty_row1);
                    }
                    //check for OOS
                    if (holder.indicatorImage != null) {
                        if (availability == 0) {
                            holder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_oos));
                        } else if (availability == 3) {
                            holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1);
                            holder.rowLayout2.setBackgroundResource(R.drawable.lstrow_row1);
                            if (qty == 0.0) {
                                    holder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.oos_download));
                            } else {
                                    holder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.downloaded));
                                }
                        } else
                            {
                            holder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("setStockTakenIndicator", e, StockListAdapter.class.getSimpleName());
            }
        }

        /* (non-Javadoc)
         * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
         */

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Builds the location panel for an expanded row: a new view is inflated on each call,
            // the four titles and values are filled from the line, and the value views' ids are
            // recorded for the keypad handlers. Rendering also sets keyPadGroupIndex to this row
            // and scrolls the list to it.
            View vwChild = null;
            try {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vwChild = vi.inflate(R.layout.stocktake_list_child, null);
                if (vwChild != null) {
                    keyPadGroupIndex = groupPosition;
                    listView.smoothScrollToPosition(groupPosition);
                    OrderLines.OrderLine item = visibleItems.get(groupPosition);
                    TextView tvShelfTitle, tvBackTitle, tvStoreTitle, tvEndCapTitle;
                    TextView tvShelfVal, tvBackVal, tvStoreVal, tvEndCapVal;

                    tvShelfTitle = vwChild.findViewById(R.id.tvShelf);
                    tvBackTitle = vwChild.findViewById(R.id.tvBack);
                    tvStoreTitle = vwChild.findViewById(R.id.tvStore);
                    tvEndCapTitle = vwChild.findViewById(R.id.tvEndCap);
                    tvShelfVal = vwChild.findViewById(R.id.tvShelfValue);
                    tvBackVal = vwChild.findViewById(R.id.tvBackValue);
                    tvStoreVal = vwChild.findViewById(R.id.tvStoreValue);
                    tvEndCapVal = vwChild.findViewById(R.id.tvEndCapValue);

                    // Loaded labels replace the layout's titles only when there are at least four
                    // of them.
                    if (locationLabels != null && locationLabels.size() >= 4) {
                        tvShelfTitle.setText(locationLabels.get(0));
                        tvBackTitle.setText(locationLabels.get(1));
                        tvStoreTitle.setText(locationLabels.get(2));
                        tvEndCapTitle.setText(locationLabels.get(3));
                    }

                    tvShelfVal.setText(item.getDisplayQty1());
                    tvBackVal.setText(item.getDisplayQty2());
                    tvStoreVal.setText(item.getDisplayQty3());
                    tvEndCapVal.setText(item.getDisplayQty4());

                    shelfViewId = tvShelfVal.getId();
                    backViewId = tvBackVal.getId();
                    storeViewId = tvStoreVal.getId();
                  endCapViewId = tvEndCapVal.getId();

                    visibleItems.set(keyPadGroupIndex, item);
                    updateStockItem(item);
                    // Only the first panel shown loads the keypad text this way, while
                    // activeViewId is still -1; later rows get it from onKeyPadSelect.
                    if (activeViewId == -1) {
                        refreshCurrentLocation();
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getChildView", e, StockListAdapter.class.getSimpleName());
            }
            return vwChild;
        }

        /* (non-Javadoc)
         * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Binds a row, reusing convertView and its GroupViewHolder when one is given. The code
            // column shows the item number when the gross mode setting is 1 and the item code
            // otherwise.
            GroupViewHolder viewHolder;
            View vwParent = convertView;
            try {
                if (vwParent == null) {
                    viewHolder = new GroupViewHolder();
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vwParent = vi.inflate(R.layout.stocktake_list_main, null);

                    viewHolder.itemValueView = vwParent.findViewById(R.id.tvItemVal);
                    viewHolder.uomValueView = vwParent.findViewById(R.id.tvUomVal);
                    viewHolder.quantityValueView = vwParent.findViewById(R.id.tvQtyVal);
                    viewHolder.itemCodeView = vwParent.findViewById(R.id.tvItemCode);
                    viewHolder.indicatorImage = vwParent.findViewById(R.id.imgIndicator);
                    viewHolder.rowLayout = vwParent.findViewById(R.id.linStockTakeList);
                    viewHolder.rowLayout2 = vwParent.findViewById(R.id.linStockTakeList2);
                    viewHolder.separatorLayout = vwParent.findViewById(R.id.linBasePackSeparator);
                    vwParent.setTag(viewHolder);
                } else {
                    viewHolder = (GroupViewHolder) vwParent.getTag();
                }

                if (viewHolder != null) {
                    OrderLines.OrderLine item = visibleItems.get(groupPosition);

                    if (LocationConfig.getGrossMode() == 1) {
                        viewHolder.itemCodeView.setText(item.getItemNumber());
                    } else {
                        viewHolder.itemCodeView.setText(item.getItemCode());
                    }
                    viewHolder.itemValueView.setText(item.getItemDescription());
                    viewHolder.uomValueView.setText(item.getDisplayUom());
                    // The quantity view's id is set to the group position on every bind, recycled
                    // views included, which is how the keypad handlers find the total with
                    // findViewById(expandedGroupIndex).
                    viewHolder.quantityValueView.setId(groupPosition);

                    // Counted lines have their total rebuilt in unit form on each bind, loading
                    // unit options first when the line has none.
                    if (item.getQty() > 0) {
                        if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
                            item.setUnitOptions(UomConverter.getBUOMListByItemCode(StockTake.this, item.getItemCode(), true));
                        }
                        item.setDisplayTotal(UomConverter.setAutoSOWithFlag(StockTake.this, item.getItemCode(), item.getQty(), true));
                    }

                    viewHolder.quantityValueView.setText(item.getDisplayTotal());
                    updateStockIndicator(viewHolder, item);

                    // An expanded row overrides the background and picks its icon from
                    // availability alone: 0 out of stock, 1 and 2 available, -1 not taken, 3
                    // downloaded or, at quantity 0, the empty downloaded icon.
                    if (isExpanded) {
                        if (viewHolder.rowLayout != null) {
                            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                                viewHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                                viewHolder.rowLayout2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            } else {
                                viewHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                                viewHolder.rowLayout2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            }
                        }

                        int availability = item.getAvailable();
                        if (viewHolder.indicatorImage != null) {
                            if (availability == 0) {
                                viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_oos));
                            } else if (availability == 2) {
                                viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
                            } else if (availability == -1) {
                                viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_stocknottaken));
                            } else if (availability == 1) {
                                viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_available));
                            } else if (availability == 3) {
                                if (item.getQty() == 0.0) {
                                    viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.oos_download));
                                } else
                                    viewHolder.indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.downloaded));
                            }

                        }
                    }

                    // Text turns red when the selected category title is "red lines" in any letter
                    // case and ignoring surrounding spaces; otherwise the colour comes from the
                    // line's comma-separated colour codes or, failing those, from
                    // normsDescription.
                    if (normsTitle.toLowerCase().trim().equals("red lines") || normsTitle.toLowerCase().trim().equals("red lines")) {
                        viewHolder.itemCodeView.setTextColor(Color.RED);
                        viewHolder.itemValueView.setTextColor(Color.RED);
                        viewHolder.uomValueView.setTextColor(Color.RED);
                        viewHolder.quantityValueView.setTextColor(Color.RED);
                    } else {
                        String[] splittedString = null;
                        int colorCode = 0;
                        if (item.getColorCodes() != null && item.getColorCodes().length() > 0 && item.getColorCodes().contains(",")) {
                            splittedString = item.getColorCodes().split(",");
                            colorCode = AppUtils.getColorId(splittedString);
                        } else {
                            splittedString = new String[]{normsDescription};
                            colorCode = AppUtils.getColorId(splittedString);
                        }

                        // A colour id of 0 leaves the text colour as it was.
                        if (colorCode != 0) {
                            viewHolder.itemCodeView.setTextColor(colorCode);
                            viewHolder.itemValueView.setTextColor(colorCode);
                            viewHolder.uomValueView.setTextColor(colorCode);
                            viewHolder.quantityValueView.setTextColor(colorCode);
                        }
                    }

                    int preRow = 0;
                    // Row 0 compares with itself, so it takes the same-hierarchy separator colour.
                    // Example: row 5 with H1 after row 4 with H2 takes the base-pack separator
                    // colour.
                    if (groupPosition > 0) {
                        preRow = groupPosition - 1;
                    }

                    // When either hierarchy code is null the separator colour is left unchanged.
                    if (visibleItems.get(preRow).getHierarchyCode() != null && (item.getHierarchyCode() != null)) {
                        int colorId = 0;
                        if (item.getHierarchyCode().equals(visibleItems.get(preRow).getHierarchyCode())) {
                            colorId = getResources().getColor(R.color.color_lin_seperator);
                        } else {
                            colorId = getResources().getColor(R.color.color_lin_basepack_seperator);
                        }

                        viewHolder.separatorLayout.setBackgroundColor(colorId);
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, StockListAdapter.class.getSimpleName());
            }
            return vwParent;
        }
    }
}
