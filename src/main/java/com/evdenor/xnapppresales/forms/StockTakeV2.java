/*
 * Runs a stock-take screen: each inventory line of the visit is shown as a row, and a keypad
 * records counted quantities in four locations, shelf, back, store and end cap. A background
 * thread fills locationItems and stockTakeItems from a cursor, then posted main-thread work builds
 * categories and filter buttons and calls refreshList; onFilteredListReady installs a new
 * StockAdapter, which makes its list the shared itemList. Keypad handlers edit the row at
 * expandedPosition and update status flags of lines sharing its hierarchy code, and collapsing a
 * row totals its locations. Camera or Bluetooth barcodes go to filterScannedResult, and
 * confirmDone checks mandatory lines before saving.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.RouteSettings;
import app.data.VisitSession;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.KeyPadLocation;
import app.util.QuantityFormatter;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class StockTakeV2 extends TransactionBaseV2 {

    /**
     * Created in initializeViews. loadStockTakeItems asks it whether the visit already has saved
     * inventory and gets the item cursor from it, so it must exist before loadItemsInThread
     * starts.
     */
    public CustomerInventory stockTakeHelper;
    /**
     * Its text is the unit name the keypad is working in. Backspace, onBtnKeyPadUnit and
     * selectGroup compare unit names against it to find which slash-separated part of a location
     * text is being edited.
     */
    public Button unitButton;
    /**
     * Hierarchy codes gathered while loading, from lines with a positive net quantity or with a
     * stock-take status of 0 or 3, each code added once. loadStockTakeAtHierarchyLevel uses them
     * to mark the other lines of those groups.
     */
    public ArrayList<String> stockHierarchyCodes;
    /**
     * Set by loadStockTakeItems when the visit already has saved inventory. It picks the cursor
     * query and whether the saved display texts are read, and it makes loadItemsInThread preselect
     * the last category once loading ends.
     */
    public boolean hasDisplayQuantities = false;
    public boolean keypadEnabled = false;

    /**
     * Taken from BluetoothAdapter.getDefaultAdapter in onCreate, which gives null on a device
     * without Bluetooth. onStart and enableBI300Service read it.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created at most once by enableBI300Service and released in onDestroy. The service posts its
     * messages to scannerHandler.
     */
    public BI300Service bi300Scanner = null;
    /**
     * Prefix of every showToast message. It starts as a fixed label and becomes the device name
     * carried by scanner message 4.
     */
    public String scannerTitle = "Barcode Scanner";

    /**
     * Filled once after loading by addAll from locationItems, so both lists hold the same line
     * objects as loaded. The keypad handlers walk this list to set status flags on every line of a
     * hierarchy group, including lines that the current filter hides.
     */
    public ArrayList<OrderLines.OrderLine> stockTakeItems = new ArrayList<>();


    /**
     * Refreshes the three footer labels from the whole of locationItems rather than from the
     * filtered rows, so hidden lines still count. A line counts as taken when its net quantity is
     * above 0 or its stock-take status is 0. Volume adds per-unit quantity times net quantity for
     * positive lines only. Example: lines (net 2, per-unit 0.5), (net 0, status 0) and (net 0,
     * status -1) give taken 2 and volume 1.0.
     */
    @Override
    public void onVisibleItemsUpdated() {
        try {
            int taken = 0;
            double totalVolume = 0.0;
            for (OrderLines.OrderLine item : locationItems) {
                double qty = item.getNetQty();
                if (qty > 0) {
                    totalVolume += (item.getPerUnitQty() * qty);
                }
                if ((qty > 0.0) || (item.getStockTakeStatus() == 0)) {
                    taken = taken + 1;
                }
            }

            ((TextView) findViewById(R.id.tvTotalItems)).setText(getString(R.string.FooterText_TotalLines) + itemList.size());
            ((TextView) findViewById(R.id.tvTotalStockTaken)).setText(getString(R.string.LblText_Stk_Tkn_Title) + taken);
            // Volume is shown only when the cash flag is 1; otherwise its label is hidden rather
            // than cleared.
            if (LocationConfig.getCashFlag() == 1) {
                ((TextView) findViewById(R.id.tvTotalVol)).setText(getString(R.string.LblText_Vol_Title) + (AppUtils.formatDecimal(totalVolume)));
            } else {
                findViewById(R.id.tvTotalVol).setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            // Any failure, such as a missing footer view, is only logged and leaves the labels as
            // they were.
            FileLogger.logException("setFooter", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Receives the scanner service's messages. The no-argument Handler binds to the looper of the
     * thread that constructs the activity, so these cases run on the main thread and may touch
     * views. A what of 1 carries a connection state in arg1, 2 carries raw bytes in obj with the
     * valid length in arg1, and 4 carries the device name in its data bundle; other values are
     * ignored.
     */
    public final Handler scannerHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            String mConnectedDeviceName;
            String readMessage;
            switch (msg.what) {
                case 1:
                    // States 0 and 1 share one message. An arg1 outside 0 to 4 shows nothing.
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            mConnectedDeviceName = "NOT CONNECTED";
                            showToast(mConnectedDeviceName);
                            break;
                        case 2:
                            mConnectedDeviceName = "CONNECTING...";
                            showToast(mConnectedDeviceName);
                            break;
                        case 3:
                            mConnectedDeviceName = "CONNECTED";
                            showToast(mConnectedDeviceName);
                            break;
                        case 4:
                            mConnectedDeviceName = "ERROR OCCURRED";
                            showToast(mConnectedDeviceName);
                            break;
                    }
                    break;
                case 2:
                    // Runs before the payload is read, so it also happens for empty reads.
                    collapseSelectedGroup();
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    readMessage = new String(readBuf, 0, msg.arg1, StandardCharsets.UTF_8);
                    // Turns the two-character text made of a backslash and an n into a real
                    // newline, before the carriage-return cut below.
                    if (readMessage.contains("\\n")) {
                        readMessage = readMessage.replace("\\n", "\n");
                    }
                    // Keeps only the text before the first carriage return. Example: a read of
                    // 12345 followed by CR LF becomes 12345.
                    if (readMessage.contains("\r")) {
                        readMessage = readMessage.substring(0, readMessage.indexOf("\r"));
                    }
                    // Check if the string is empty to determine which case to run
                    if (!readMessage.trim().equals("")) {
                        // A non-blank code is matched against the lines by filterScannedResult.
                        // The text is passed untrimmed.
                        filterScannedResult(readMessage, false);
                    } else {
                        // An empty or blank read reopens the last expanded row with the keypad
                        // showing, as a cancelled camera scan does in onActivityResult. With
                        // selectedGroup at -1 nothing changes.
                        if (selectedGroup != -1) {
                            groupList.expandGroup(selectedGroup);
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                        }
                    }
                    // Reached after both branches, so the service gets this call for every data
                    // message.
                    bi300Scanner.a("OK");
                    break;
                case 4:
                    // The name replaces scannerTitle, so later connection toasts are prefixed with
                    // it.
                    scannerTitle = msg.getData().getString("device_name");
                    break;
            }
        }
    };


    /**
     * Reached from the next menu item through handleCustomMenuItem. The keypad is hidden and the
     * footer shown before confirmDone, so any dialog it opens appears over the plain list.
     */
    public void onNextClicked() {
        FileLogger.writeTaggedLog("btnDone", StockTakeV2.class.getSimpleName(), 2, "NAV");
        keypadLayout.setVisibility(View.GONE);
        footerToolbar.setVisibility(View.VISIBLE);
        confirmDone();
    }

    /**
     * Gate before saving. When hasMandatoryStockMissing finds a gap, a non-cancelable dialog is
     * shown whose form depends on the mandatory stock mode. When nothing is missing,
     * mandatoryStockChecked is set true and showStockTakenAlert saves at once. The mode-1 dialog
     * offers only OK, which moves the filter to a category and refreshes, so saving waits until
     * the user presses next again.
     */
    public final void confirmDone() {
        try {
            if (hasMandatoryStockMissing()) {
                AlertDialog.Builder builder;
                // Mode 1 has a single button. Every other mode asks yes or no, and only yes saves.
                if (RouteSettings.getMandatoryStockMode() == 1) {
                    builder = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setCancelable(false)
                            .setMessage(getString(R.string.Msg_StockMandatory))
                            .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    // loadCategories appends the StkTake entry last and, when
                                    // flag54 is 1, the Lbl_StockMandatory entry just before it. In
                                    // that setup size minus 2 names the mandatory entry, and the
                                    // four selected fields then describe it.
                                    int category = TransactionBase.categories.size() - 2;
                                    DbCategoryBase item = getCategoryAt(category);
                                    selectedCategoryId = item.getType();
                                    selectedTitle = item.getCategoryDescription();
                                    selectedKind = item.getCategoryNumber();
                                    selectedLabel = item.getParentName();

                                    // The filter bar is rebuilt from scratch in the slot order 0,
                                    // 1, 3, 2, 4. The first three slots reset to ALL and slot 2 is
                                    // set to the category just chosen, so earlier filter choices
                                    // are dropped.
                                    filterResponses.clear();
                                    FilterResponse response = new FilterResponse(0, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(1, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(3, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle);
                                    filterResponses.add(response);
                                    // With sort order 1, slot 4 carries one unselected StkTake
                                    // multi-filter built from a cleared multiFilters. Otherwise
                                    // slot 4 is plain ALL.
                                    if (LocationConfig.getSortOrder() == 1) {
                                        multiFilters.clear();
                                        MultiFilter multiFilter = new MultiFilter();
                                        multiFilter.setFilterCode("StkTake");
                                        multiFilter.setFilterName(getString(R.string.Msg_StockNotTaken));
                                        multiFilter.setFilterId(1);
                                        multiFilter.setSelected(false);
                                        multiFilters.add(multiFilter);
                                        response = new FilterResponse(4, "StkTake", getString(R.string.Msg_MultiSelected), multiFilters);
                                        filterResponses.add(response);
                                    } else {
                                        response = new FilterResponse(4, "ALL", getString(R.string.Msg_MultiSelected));
                                        filterResponses.add(response);
                                    }
                                    // Buttons are drawn from the responses just built, before
                                    // refreshList filters locationItems again.
                                    CommonMethodsV2.buildFilterButtons(StockTakeV2.this,
                                            filterContainer,
                                            filterResponses);
                                    // allNormId takes the type of the first category whose number
                                    // is ALL. It keeps its previous value when no category has
                                    // that number, as when the cash flag is 1 and the store
                                    // returned no categories.
                                    for (DbCategoryBase category1 : TransactionBase.categories) {
                                        if (category1.getCategoryNumber().equals("ALL")) {
                                            allNormId = Integer.toString(category1.getType());
                                            break;
                                        }
                                    }
                                    refreshList();
                                }
                            });
                } else {
                    builder = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setCancelable(false)
                            .setMessage(getString(R.string.Msg_MandatoryItems))
                            .setNeutralButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    // Yes saves with mandatoryStockChecked false. A save result of
                                    // 2 then shows Msg_StockNotTaken with only the OK button.
                                    CustomerInventory.mandatoryStockChecked = false;
                                    showStockTakenAlert();
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    // No takes the same route as the mode-1 OK, except that slot 4
                                    // is always the Selected entry.
                                    int category = TransactionBase.categories.size() - 2;
                                    DbCategoryBase item = getCategoryAt(category);
                                    selectedCategoryId = item.getType();
                                    selectedTitle = item.getCategoryDescription();
                                    selectedKind = item.getCategoryNumber();
                                    selectedLabel = item.getParentName();

                                    filterResponses.clear();
                                    FilterResponse response = new FilterResponse(0, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(1, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(3, "ALL", getString(R.string.Msg_All));
                                    filterResponses.add(response);

                                    response = new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle);
                                    filterResponses.add(response);

                                    response = new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected));
                                    filterResponses.add(response);

                                    CommonMethodsV2.buildFilterButtons(StockTakeV2.this,
                                            filterContainer,
                                            filterResponses);
                                    for (DbCategoryBase category1 : TransactionBase.categories) {
                                        if (category1.getCategoryNumber().equals("ALL")) {
                                            allNormId = Integer.toString(category1.getType());
                                            break;
                                        }
                                    }
                                    refreshList();
                                }
                            });
                }
                // Both builders are non-cancelable, so the dialog closes only through its buttons.
                builder.show();
            } else {
                // With the flag true, a save result of 2 shows Msg_StockNotTakenProceed and adds a
                // Cancel button.
                CustomerInventory.mandatoryStockChecked = true;
                showStockTakenAlert();
            }
        } catch (Exception exp) {
            // An exception here is only logged; neither a dialog nor a save follows.
            FileLogger.logException("btnDone", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Connects the Bluetooth scanner the first time it is called and does nothing afterwards while
     * bi300Scanner is set. The service is given scannerHandler so that its reads arrive there.
     * getRemoteDevice accepts only colon-separated addresses and throws IllegalArgumentException
     * otherwise, which is why the stored address goes through insertColons. Such a failure is
     * logged and leaves bi300Scanner set, so later calls do not try again.
     */
    public final void enableBI300Service() {
        try {
            if (bi300Scanner == null) {
                bi300Scanner = new BI300Service(this, scannerHandler);
                String scannerMAC = AppUtils.insertColons(AppConfig.btScannerAddress);
                BluetoothDevice scanner = bluetoothAdapter.getRemoteDevice(scannerMAC);
                bi300Scanner.a(scanner);
            }
        } catch (Exception ex) {
            FileLogger.logException("enableBI300Service", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Creates the lists, helpers and view references that every later step uses, so onCreate calls
     * it before the keypad setup and loadItemsInThread. The request codes set here are the ones
     * onActivityResult compares: 1 for the filter screen and 7 for a camera scan. The Bluetooth
     * enable request uses 8 directly.
     */
    public final void initializeViews() {
        try {
            filterResponses = new ArrayList<>();
            subCategories = new ArrayList<>();

            // achievementStore is a static of TransactionBase. It is replaced by a new store bound
            // to this activity, and loadCategories reads the categories through it.
            TransactionBase.achievementStore = new NormRepository(this);
            resetSubNormsFilter();

            filterRequestCode = 1;
            scanRequestCode = 7;
            setLocked(false);
            stockTakeHelper = new CustomerInventory(this);
            selectedTitle = getString(R.string.Msg_All);

            groupList = (ExpandableListView) findViewById(R.id.lvStockTake);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
            keypadLayout.setVisibility(View.GONE);
            // footerToolbar is not looked up here; onCreate has already called setupToolbars by
            // the time this runs.
            footerToolbar.setVisibility(View.VISIBLE);
            filterContainer = (LinearLayout) findViewById(R.id.linFilterLayout);
            unitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);
            stockHierarchyCodes = new ArrayList<>();

            // Handles every row tap and returns true, so the list never expands or collapses a row
            // by itself; all toggling happens here. Rows of type 1 only show the cannot-edit
            // alert. Otherwise, unless a scan has just matched, a tap on the active row closes it
            // and commits through btnKeyPadOk, and a tap on another row first collapses the old
            // one. The tapped row is then selected and expanded.
            groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                    if (itemList.get(groupPosition).getRowType() == 1) {
                        showStockCannotEditAlert();
                    } else {
                        // When scanMatched is set, the toggle logic is skipped, so a scan that
                        // lands on the row already open keeps that row open instead of closing it.
                        if (!scanMatched) {
                            if (activeFilterIndex == groupPosition) {
                                groupList.collapseGroup(groupPosition);
                                activeFilterIndex = -1;
                                keypadLayout.setVisibility(View.GONE);
                                footerToolbar.setVisibility(View.VISIBLE);
                                // btnKeyPadOk gets a null view. Its override here collapses
                                // expandedPosition, which runs the collapse listener and totals
                                // the row.
                                btnKeyPadOk(null);
                                return true;
                            } else if (activeFilterIndex != -1) {
                                resetCalculator();
                                groupList.collapseGroup(activeFilterIndex);
                                activeFilterIndex = -1;
                            }
                        }
                        hideKeyboard();
                        // Read before selectGroup, which always makes the keypad visible, so state
                        // tells whether the keypad was open before this tap.
                        int state = keypadLayout.getVisibility();
                        selectGroup(groupPosition);
                        resetCalculator();
                        // Outside a scan match, activeFilterIndex is -1 by this point, so this
                        // branch always expands. The next two branches are reached only after a
                        // scan match on the row that is already active.
                        if (activeFilterIndex != groupPosition) {
                            groupList.expandGroup(groupPosition);
                            activeFilterIndex = groupPosition;

                        } else if (state == View.GONE) {
                            // The keypad was hidden while the row was marked active, so the row is
                            // expanded again.
                            groupList.expandGroup(groupPosition);
                            activeFilterIndex = groupPosition;
                        } else {
                            // The keypad was already showing on this row. Nothing is left active
                            // and the keypad is hidden, while the row stays expanded.
                            activeFilterIndex = -1;
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                        }
                    }
                    // Cleared at the end of every tap handled here.
                    scanMatched = false;
                    return true;
                }
            });

            // Runs whenever a row closes, whether by a second tap, keypad OK, the OOS key or a
            // collapse from elsewhere. For each location whose quantity reads negative, that
            // location's stock case value is set to 0. The four quantities, as read after that,
            // are summed into the line's quantity, and the location and total texts are
            // re-formatted by QuantityFormatter. Example: shelf 2, back 0, store 1.5 and end cap 0
            // give quantity 3.5.
            groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        activeFilterIndex = -1;
                        OrderLines.OrderLine item = itemList.get(groupPosition);
                        keypadLayout.setVisibility(View.GONE);
                        footerToolbar.setVisibility(View.VISIBLE);
                        double mtdItemQuantity = 0.00;

                        //set qty/total/strings
                        if (item.getShelfQty() < 0) {
                            item.setShelfStockCase(0);
                        }

                        //shelf quantity
                        mtdItemQuantity += item.getShelfQty();

                        if (item.getBackQty() < 0) {
                            item.setBackStockCase(0);
                        }
                        //back quantity
                        mtdItemQuantity += item.getBackQty();

                        if (item.getStoreQty() < 0) {
                            item.setStoreStockCase(0);
                        }
                        //store quantity
                        mtdItemQuantity += item.getStoreQty();

                        if (item.getEndCapQty() < 0) {
                            item.setEndCapStockCase(0);
                        }
                        //end cap quantity
                        mtdItemQuantity += item.getEndCapQty();

                        item.setQty(mtdItemQuantity);
                        //set strings
                        item.setShelfText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getShelfQty(), true));
                        item.setBackText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getBackQty(), true));
                        item.setStoreText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getStoreQty(), true));
                        item.setEndCapText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getEndCapQty(), true));
                        item.setTotalText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getNetQty(), true));

                        // The line goes back into locationItems before onVisibleItemsUpdated,
                        // because the footer counts are read from that list.
                        replaceOrderDetail(locationItems, item);
                        onVisibleItemsUpdated();
                        // Cleared so the next selectGroup picks its unit from AppConfig.defaultUom
                        // instead of an old scanned code.
                        scannedSubCode = "";
                    } catch (Exception ex) {
                        FileLogger.logException("initialize-enableAutoUom", ex, StockTakeV2.class.getSimpleName());
                    }
                }
            });

            // selectedGroup keeps the last expanded row even after it collapses. An empty scanner
            // read or a cancelled camera scan reopens that row.
            groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    selectedGroup = groupPosition;
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Decides whether any mandatory stock is still missing; only lines whose stock status is 2
     * take part. With stock check mode 0 each such line is judged alone. Otherwise lines are
     * pooled by hierarchy code, lines without a code are left out, and each group is judged. The
     * flag turns true only at a match, so an exception thrown before any match returns false.
     */
    public final boolean hasMandatoryStockMissing() {
        boolean isMandatoryMissing = false;
        try {
            if (RouteSettings.getStockCheckMode() == 0) {
                for (OrderLines.OrderLine item : locationItems) {
                    if (item.getStockStatus() == 2) {
                        // A line is missing when its stock-take status is not 0, its net quantity
                        // is exactly 0 and its available code is not 3. Example: status -1, net 0
                        // and code 1 is missing; the same line with status 0 or with net 0.5 is
                        // not.
                        if ((item.getStockTakeStatus() != 0) && (item.getNetQty() == 0.0) && (item.getAvailableCode() != 3)) {
                            isMandatoryMissing = true;
                            break;
                        }
                    }
                }
            } else {
                // One map per hierarchy code, with its values kept as strings: the summed net
                // quantity, and an OOS value that starts from the first line's stock-take status.
                ArrayList<HashMap<String, String>> arrHierarchyMap = new ArrayList<>();
                for (int i = 0; i < locationItems.size(); i++) {
                    OrderLines.OrderLine orderLineItem = locationItems.get(i);
                    if (orderLineItem.getStockStatus() == 2) {
                        if (orderLineItem.getHierarchyCode() != null) {
                            if (arrHierarchyMap.size() != 0) {
                                boolean isUpdateReq = false;
                                for (int j = 0; j < arrHierarchyMap.size(); j++) {
                                    if ((arrHierarchyMap.get(j).get("Hierarchycode") != null) && (arrHierarchyMap.get(j).get("Hierarchycode").equals(orderLineItem.getHierarchyCode()))) {
                                        // The running sum is stored with String.valueOf and parsed
                                        // back for each new line of the group.
                                        arrHierarchyMap.get(j).put("StockQty", String.valueOf(Double.valueOf(arrHierarchyMap.get(j).get("StockQty")) + orderLineItem.getNetQty()));
                                        // OOS is replaced only while it is -1, and only by a
                                        // status other than -1. It ends as the first status other
                                        // than -1 met in the group, or as -1 when every line has
                                        // -1. Example: statuses -1, 0 and 1 leave OOS at 0.
                                        if ((Integer.parseInt(arrHierarchyMap.get(j).get("OOS")) == -1) && (orderLineItem.getStockTakeStatus() != -1)) {
                                            arrHierarchyMap.get(j).put("OOS", String.valueOf(orderLineItem.getStockTakeStatus()));
                                        }
                                        isUpdateReq = true;
                                        break;
                                    }
                                }
                                // No map holds this code yet, so a new group starts with this
                                // line's values, exactly as for the very first group below.
                                if (!isUpdateReq) {
                                    HashMap<String, String> hierarchyMap = new HashMap<>();
                                    hierarchyMap.put("Hierarchycode", orderLineItem.getHierarchyCode());
                                    hierarchyMap.put("StockQty", String.valueOf(orderLineItem.getNetQty()));
                                    hierarchyMap.put("OOS", String.valueOf(orderLineItem.getStockTakeStatus()));
                                    arrHierarchyMap.add(hierarchyMap);
                                }
                            } else {
                                HashMap<String, String> hierarchyMap = new HashMap<>();
                                hierarchyMap.put("Hierarchycode", orderLineItem.getHierarchyCode());
                                hierarchyMap.put("StockQty", String.valueOf(orderLineItem.getNetQty()));
                                hierarchyMap.put("OOS", String.valueOf(orderLineItem.getStockTakeStatus()));
                                arrHierarchyMap.add(hierarchyMap);
                            }
                        }
                    }
                }
                // A group counts as missing only when its summed quantity is exactly 0. In OOS
                // check mode 1 that also needs OOS to be -1; in other modes OOS must be neither 0
                // nor 3. Example: a group with OOS 1 and sum 0 is not missing in mode 1 but is
                // missing in the other modes.
                for (int i = 0; i < arrHierarchyMap.size(); i++) {
                    if (RouteSettings.getOosCheckMode() == 1) {
                        if ((Integer.parseInt(arrHierarchyMap.get(i).get("OOS")) == -1) && (Double.valueOf(arrHierarchyMap.get(i).get("StockQty")) == 0.0) && (Integer.parseInt(arrHierarchyMap.get(i).get("OOS")) != 3)) {
                            isMandatoryMissing = true;
                            break;
                        }
                    } else {
                        if ((Integer.parseInt(arrHierarchyMap.get(i).get("OOS")) != 0) && (Double.valueOf(arrHierarchyMap.get(i).get("StockQty")) == 0.0) && (Integer.parseInt(arrHierarchyMap.get(i).get("OOS")) != 3)) {
                            isMandatoryMissing = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exp) {
            // Parse or lookup failures are logged, and the value reached so far is returned.
            FileLogger.logException("isStockMadatoryCheck", exp, StockTakeV2.class.getSimpleName());
        }
        return isMandatoryMissing;
    }

    /**
     * Rebuilds subCategories as two fixed entries: ALL with type 0 and StkTake with type 1.
     * Clearing first keeps repeat calls from adding duplicates. onCreate calls it only with sort
     * order 1.
     */
    public void loadFilterSpinner() {
        try {
            subCategories.clear();
            DbCategoryBase defaultAllItem = new DbCategoryBase();
            defaultAllItem.setCategoryNumber("ALL");
            defaultAllItem.setType(0);
            defaultAllItem.setCategoryDescription(getString(R.string.Msg_All));
            subCategories.add(defaultAllItem);

            DbCategoryBase defaultNotTakenItem = new DbCategoryBase();
            defaultNotTakenItem.setType(1);
            defaultNotTakenItem.setCategoryNumber("StkTake");
            defaultNotTakenItem.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
            subCategories.add(defaultNotTakenItem);
        } catch (Exception exp) {
            FileLogger.logException("loadAdvanceSpinner5", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Replaces the shared category list with the store's STOCKTAKE categories and appends fixed
     * entries after them. confirmDone and loadItemsInThread pick entries by their position from
     * the end, so the append order matters. The StkTake entry is always appended last, right after
     * the history and mandatory entries when flag54 is 1. The method then sets the five filter
     * slots, draws the filter buttons and finds allNormId.
     */
    public final void loadCategories() {
        try {
            if (TransactionBase.categories != null) {
                // The old list is cleared in place before the field is reassigned, so anything
                // still holding that list sees it empty.
                TransactionBase.categories.clear();
            }
            TransactionBase.categories = TransactionBase.achievementStore.getNormsCategory("STOCKTAKE");
            TransactionBase.achievementStore.getAllNormsSubCategoryItems();

            // With no store categories, the extra entries get fixed types: 3 for master stock, 2
            // for ALL, 4 and 5 for history and mandatory, and 1 for StkTake.
            if (TransactionBase.categories == null || TransactionBase.categories.size() == 0) {
                // With the cash flag at 1, only a master stock entry can be added here, and only
                // when the store has stock-take items. With any other flag an ALL entry is added.
                if (LocationConfig.getCashFlag() == 1) {
                    if (TransactionBase.achievementStore.hasStockTakeItems()) {
                        DbCategoryBase masterStock = new DbCategoryBase();
                        masterStock.setType(3);
                        masterStock.setCategoryNumber(getString(R.string.LblText_MSTCK));
                        masterStock.setCategoryDescription(getString(R.string.LblText_MSTCK));
                        TransactionBase.categories.add(masterStock);
                    }
                } else {
                    DbCategoryBase item = new DbCategoryBase();
                    item.setType(2);
                    item.setCategoryNumber("ALL");
                    item.setCategoryDescription(getString(R.string.Msg_All));
                    TransactionBase.categories.add(item);
                }

                if (LocationConfig.getFlag54() == 1) {
                    DbCategoryBase historyItem = new DbCategoryBase();
                    historyItem.setType(4);
                    historyItem.setCategoryNumber(getString(R.string.Msg_StockHistory));
                    historyItem.setCategoryDescription(getString(R.string.Msg_StockHistory));
                    TransactionBase.categories.add(historyItem);


                    DbCategoryBase histItem = new DbCategoryBase();
                    histItem.setType(5);
                    histItem.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
                    histItem.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
                    TransactionBase.categories.add(histItem);
                }


                DbCategoryBase item = new DbCategoryBase();
                item.setType(1);
                item.setCategoryNumber("StkTake");
                item.setCategoryDescription(getString(R.string.Msg_StockTaken));
                TransactionBase.categories.add(item);
            } else {

                // With store categories present, each new type is an offset from getMaxCategoryId
                // of the list as it stands, which already includes the entries appended just
                // before. If that call returns the largest type, an existing maximum of 10 with
                // both flags set gives master stock 14, history 16, mandatory 19 and StkTake 20.
                if (LocationConfig.getCashFlag() == 1) {
                    if (TransactionBase.achievementStore.hasStockTakeItems()) {
                        DbCategoryBase masterStock = new DbCategoryBase();
                        masterStock.setType(getMaxCategoryId(TransactionBase.categories) + 4);
                        masterStock.setCategoryNumber(getString(R.string.LblText_MSTCK));
                        masterStock.setCategoryDescription(getString(R.string.LblText_MSTCK));
                        TransactionBase.categories.add(masterStock);
                    }
                }

                if (LocationConfig.getFlag54() == 1) {
                    DbCategoryBase historyItem = new DbCategoryBase();
                    historyItem.setType(getMaxCategoryId(TransactionBase.categories) + 2);
                    historyItem.setCategoryNumber(getString(R.string.Msg_StockHistory));
                    historyItem.setCategoryDescription(getString(R.string.Msg_StockHistory));
                    TransactionBase.categories.add(historyItem);


                    DbCategoryBase histItem = new DbCategoryBase();
                    histItem.setType(getMaxCategoryId(TransactionBase.categories) + 3);
                    histItem.setCategoryNumber(getString(R.string.Lbl_StockMandatory));
                    histItem.setCategoryDescription(getString(R.string.Lbl_StockMandatory));
                    TransactionBase.categories.add(histItem);

                }

                DbCategoryBase item = new DbCategoryBase();
                item.setType(getMaxCategoryId(TransactionBase.categories) + 1);
                item.setCategoryNumber("StkTake");
                item.setCategoryDescription(getString(R.string.Msg_StockTaken));
                TransactionBase.categories.add(item);
            }
            setThirdFilter();

            filterResponses.clear();

            FilterResponse response = new FilterResponse(0, "ALL", getString(R.string.Msg_All));
            filterResponses.add(response);

            response = new FilterResponse(1, "ALL", getString(R.string.Msg_All));
            filterResponses.add(response);

            response = new FilterResponse(3, "ALL", getString(R.string.Msg_All));
            filterResponses.add(response);

            // Slot 2 uses selectedCategoryId and selectedTitle as they are at this moment.
            // loadItemsInThread chooses a category right after this call and rebuilds all five
            // slots.
            response = new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle);
            filterResponses.add(response);

            response = new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected));
            filterResponses.add(response);


            CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);

            // The first ALL entry wins; with none, allNormId keeps its previous value.
            for (DbCategoryBase category : TransactionBase.categories) {
                if (category.getCategoryNumber().equals("ALL")) {
                    allNormId = Integer.toString(category.getType());
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadNormsCategory", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Runs on the loading thread and reads the visit's lines into locationItems, which is cleared
     * first. With saved inventory the cursor is queried with the visit key, otherwise with 0. Each
     * row becomes a line with its quantities, codes and status values. Empty location texts are
     * then filled, hierarchy codes are gathered, and stock-status-2 lines are counted to set
     * CustomerInventory.mandatoryStockChecked. At the end every loaded line is appended to
     * stockTakeItems.
     */
    public final void loadStockTakeItems() {
        try {
            locationItems.clear();
            int missingStockCount = 0;

            hasDisplayQuantities = stockTakeHelper.hasCustomerInventory(VisitSession.getVisitKey());
            Cursor cursor;
            if (hasDisplayQuantities) {
                cursor = stockTakeHelper.getCustomerInventoryItems(VisitSession.getVisitKey(), CustomerData.getCustomerId());
            } else {
                cursor = stockTakeHelper.getCustomerInventoryItems(0, CustomerData.getCustomerId());
            }

            String columnItemDescription = "ItemDescription";
            String columnItemDescriptionA = "ItemDescriptionA";

            // With no language set, or with English, the two description columns are swapped:
            // ItemDescription is read from the ItemDescriptionA column, and ItemDescriptionA from
            // the ItemDescription column.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnItemDescription = "ItemDescriptionA";
                columnItemDescriptionA = "ItemDescription";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderLines object = new OrderLines();
                        OrderLines.OrderLine item = object.new OrderLine();
                        item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescriptionA(cursor.getString(cursor.getColumnIndex(columnItemDescriptionA)));
                        item.setIsBuom(cursor.getString(cursor.getColumnIndex("IsBUOM")));
                        item.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                        item.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
                        // These columns are looked up in their own try because their names depend
                        // on configuration; for example, print style 2 reads CategoryCode2.
                        // getColumnIndex returns -1 for a missing column. A failure leaves the
                        // fields after it, including the hierarchy code, unset, while the row is
                        // still loaded.
                        try {
                            item.setCategoryCode1(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                            item.setCategoryCode2(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                            item.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        item.setItemDescription(cursor.getString(cursor.getColumnIndex(columnItemDescription)));
                        item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        item.setShelfLife(cursor.getString(cursor.getColumnIndex("ItemShelfLife")));
                        item.setCodeDateFormat(cursor.getString(cursor.getColumnIndex("CodeDateFormat")));
                        item.setBackStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc1Case")));
                        item.setStoreStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc2Case")));
                        item.setEndCapStockCase(cursor.getDouble(cursor.getColumnIndex("QtyLoc3Case")));
                        item.setShelfStockCase(cursor.getDouble(cursor.getColumnIndex("ShelfStockCase")));
                        item.setOldestCode(cursor.getString(cursor.getColumnIndex("OldestCode")));
                        item.setQty(cursor.getDouble(cursor.getColumnIndex("Qty")));
                        item.setExchangeQty(cursor.getDouble(cursor.getColumnIndex("ExchangeQty")));
                        int itemAvailableCode = cursor.getInt(cursor.getColumnIndex("Available"));
                        // Available codes -1, 0, 1 and 2 are copied into both the available code
                        // and the status flag. Any other value, for example 5, becomes 3, and the
                        // item's unit options are loaded at once when it has none.
                        if (itemAvailableCode == -1 || itemAvailableCode == 0 || itemAvailableCode == 1 || itemAvailableCode == 2) {
                            item.setAvailable(itemAvailableCode);
                            item.setStatusFlag(itemAvailableCode);
                        } else {
                            item.setAvailable(3);
                            item.setStatusFlag(3);
                            if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
                                item.setUnitOptions(QuantityFormatter.getBUOMListByItemCode(this, item.getItemCodeKey(), true));
                            }
                        }
                        item.setInvCheckFlag(cursor.getInt(cursor.getColumnIndex("InvCheckFlag")));
                        item.setStockTakeStatus(cursor.getInt(cursor.getColumnIndex("StockTake")));
                        item.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
                        item.setTransmitIndicator(cursor.getInt(cursor.getColumnIndex("TransmitIndicator")));
                        item.setStockTakeFlag(cursor.getInt(cursor.getColumnIndex("StockTakeFlag")));
                        item.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));

                        // A null description becomes empty, so later string use of it cannot fail
                        // on null.
                        if (item.getItemDescription() == null) {
                            item.setItemDescription("");
                        }

                        // If Foreign item description is not available, set the local item description.
                        if (item.getShortDescription() == null || item.getShortDescription().length() == 0) {
                            item.setItemDescriptionA(item.getItemDescription());
                        }

                        // Load the already entered quantities
                        if (hasDisplayQuantities) {
                            item.setShelfText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity1")));
                            item.setBackText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity2")));
                            item.setStoreText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity3")));
                            item.setEndCapText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity4")));
                            item.setTotalText(cursor.getString(cursor.getColumnIndex("DisplayTotalQty")));

                        }

                        // Default texts: for available codes 1 and 3 the quantity is formatted by
                        // QuantityFormatter; for every other code the text is 0. Example: a line
                        // with code 2 and no saved text shows 0 in every location.
                        if (item.getShelfText() == null || item.getShelfText().length() == 0) {
                            if ((item.getAvailableCode() == 3) || (item.getAvailableCode() == 1)) {
                                item.setShelfText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), item.getShelfQty(), true));
                            } else {
                                item.setShelfText("0");
                            }
                        }

                        if (item.getBackText() == null || item.getBackText().length() == 0) {
                            if ((item.getAvailableCode() == 3) || (item.getAvailableCode() == 1)) {
                                item.setBackText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), item.getBackQty(), true));
                            } else {
                                item.setBackText("0");
                            }
                        }

                        if (item.getStoreText() == null || item.getStoreText().length() == 0) {
                            if ((item.getAvailableCode() == 3) || (item.getAvailableCode() == 1)) {
                                item.setStoreText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), item.getStoreQty(), true));
                            } else {
                                item.setStoreText("0");
                            }
                        }

                        if (item.getEndCapText() == null || item.getEndCapText().length() == 0) {
                            if ((item.getAvailableCode() == 3) || (item.getAvailableCode() == 1)) {
                                item.setEndCapText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), item.getEndCapQty(), true));
                            } else {
                                item.setEndCapText("0");
                            }
                        }

                        if (item.getTotalText() == null || item.getTotalText().length() == 0) {
                            if ((item.getAvailableCode() == 3) || (item.getAvailableCode() == 1)) {
                                item.setTotalText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), item.getNetQty(), true));
                            } else {
                                item.setTotalText("0");
                            }
                        }
                        // The value 0,0,0 contains a comma, so getGroupView colours these rows
                        // from colorCodes rather than from the selected label.
                        item.setColorCodes("0,0,0");
                        // A code is gathered when the line's net quantity is positive, or, at zero
                        // or below, when its stock-take status is 0 or 3.
                        if (item.getNetQty() > 0) {
                            if (!stockHierarchyCodes.contains(item.getHierarchyCode())) {
                                stockHierarchyCodes.add(item.getHierarchyCode());
                            }
                        } else {
                            if (item.getStockTakeStatus() == 0 || item.getStockTakeStatus() == 3) {
                                if (!stockHierarchyCodes.contains(item.getHierarchyCode())) {
                                    stockHierarchyCodes.add(item.getHierarchyCode());
                                }
                            }
                        }
                        locationItems.add(item);

                        // A single stock-status-2 line is enough to make mandatoryStockChecked
                        // false below.
                        if (item.getStockStatus() == 2) {
                            missingStockCount++;
                        }
                    } while (cursor.moveToNext());

                }
                // The cursor is closed after the last row. When it was null nothing is read and
                // locationItems stays empty.
                cursor.close();
            }
            // The lines are appended, not replaced, so stockTakeItems gains the loaded lines each
            // time this method runs.
            stockTakeItems.addAll(locationItems);
            CustomerInventory.mandatoryStockChecked = missingStockCount > 0 ? false : true;
        } catch (Exception exp) {
            FileLogger.logException("loadStockTake", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Only in OOS check mode 1: every line with stock-take status -1 whose hierarchy code was
     * gathered while loading gets status flag 2. So a status -1 line in a group that holds a line
     * with stock, or with status 0 or 3, is set apart. Example: group H with line A at net 5 and
     * line B at status -1 gives B flag 2. It runs on the loading thread right after
     * loadStockTakeItems, which fills the codes.
     */
    public final void loadStockTakeAtHierarchyLevel() {
        try {
            if (RouteSettings.getOosCheckMode() == 1) {
                for (int i = 0; i < stockHierarchyCodes.size(); i++) {
                    for (OrderLines.OrderLine item : locationItems) {
                        if (item.getHierarchyCode() != null) {
                            if ((stockHierarchyCodes.get(i).equals(item.getHierarchyCode())) && (item.getStockTakeStatus() == -1)) {
                                item.setStatusFlag(2);
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            FileLogger.logException("loadStockTakeAtHeirarchyLevel", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Loads the screen without blocking the main thread. A non-cancelable progress dialog is
     * shown, then a new thread reads the keypad labels, the lines and the hierarchy flags. It
     * posts the rest through handler: the footer, the categories, the preselected category, the
     * filter buttons, allNormId and refreshList. The dialog is dismissed only at the end of that
     * posted block.
     */
    public final void loadItemsInThread() {
        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
            Runnable loadRunnable = new Runnable() {
                public void run() {
                    try {
                        // Labels are read before the list is built, so getGroupView and
                        // selectGroup can use them on the first rows shown.
                        keypadLabels = getTopDescriptions();
                        loadStockTakeItems();
                        loadStockTakeAtHierarchyLevel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onVisibleItemsUpdated();
                                loadCategories();
                                int category;
                                // With saved quantities the last category, the StkTake entry, is
                                // preselected. Otherwise a cash flag of 1 picks size minus 2 and
                                // any other flag picks the first entry. Example: cash flag 1,
                                // flag54 1, no store categories and stock-take items present give
                                // master stock, history, mandatory and StkTake, so index 2, the
                                // mandatory entry, is chosen.
                                if (hasDisplayQuantities) {
                                    category = TransactionBase.categories.size() - 1;
                                    DbCategoryBase categoryItem = getCategoryAt(category);
                                    selectedCategoryId = categoryItem.getType();
                                    selectedTitle = categoryItem.getCategoryDescription();
                                    selectedKind = categoryItem.getCategoryNumber();
                                    selectedLabel = categoryItem.getParentName();
                                } else {
                                    if (LocationConfig.getCashFlag() == 1) {
                                        category = TransactionBase.categories.size() - 2;
                                    } else {
                                        category = 0;
                                    }
                                    DbCategoryBase categoryItem = getCategoryAt(category);
                                    selectedCategoryId = categoryItem.getType();
                                    selectedTitle = categoryItem.getCategoryDescription();
                                    selectedKind = categoryItem.getCategoryNumber();
                                    selectedLabel = categoryItem.getParentName();
                                }

                                FilterResponse response;
                                // All five slots are rebuilt after the category is chosen, so that
                                // slot 2 names it.
                                filterResponses.clear();

                                response = new FilterResponse(0, "ALL", getString(R.string.Msg_All));
                                filterResponses.add(response);

                                response = new FilterResponse(1, "ALL", getString(R.string.Msg_All));
                                filterResponses.add(response);

                                response = new FilterResponse(3, "ALL", getString(R.string.Msg_All));
                                filterResponses.add(response);

                                response = new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle);
                                filterResponses.add(response);

                                response = new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected));
                                filterResponses.add(response);
                                CommonMethodsV2.buildFilterButtons(StockTakeV2.this, filterContainer, filterResponses);

                                for (DbCategoryBase category1 : TransactionBase.categories) {
                                    if (category1.getCategoryNumber().equals("ALL")) {
                                        allNormId = Integer.toString(category1.getType());
                                        break;
                                    }
                                }
                                refreshList();
                                // The dialog is dismissed only if it exists and is still showing.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception exp) {
                        FileLogger.logException("onCreate - run", exp, StockTakeV2.class.getSimpleName());
                    }
                }
            };

            Thread lodingThread = new Thread(loadRunnable);
            lodingThread.start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * resetSubNormsFilter runs before finish, both after a save and when going back.
     */
    public final void closeScreen() {
        resetSubNormsFilter();
        finish();
    }

    /**
     * Saves the counts and tells the user the outcome. Each line's total text is first copied into
     * its total quantity text, so updateCustomerInventory works from what the row shows. A result
     * of 1 reports success, 0 reports failure, and 2 shows one of two not-taken messages chosen by
     * mandatoryStockChecked; any other result shows an empty message. The dialog cannot be
     * dismissed by back or by an outside touch.
     */
    public final void showStockTakenAlert() {
        try {
            String title = "";
            // The row's total text is the line's DisplayTotalQty.
            for (OrderLines.OrderLine item : locationItems) {
                item.setTotalQtyText(item.getTotalText());
            }
            int result = updateCustomerInventory(locationItems);
            if (result == 1) {
                title = getString(R.string.Msg_StockTakenSuccess);
            } else if (result == 0) {
                title = getString(R.string.Msg_StockTakenFailed);
            } else if (result == 2) {
                if (CustomerInventory.mandatoryStockChecked) {
                    title = getString(R.string.Msg_StockNotTakenProceed);
                } else {
                    title = getString(R.string.Msg_StockNotTaken);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt));
            builder.setCancelable(false);
            builder.setMessage(title);

            // OK disables itself on the first press, then closes the screen for results 1 and 2.
            // With result 0 the dialog just goes away and the user stays on the list.
            builder.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialogInterface, int which) {
                    FileLogger.writeTaggedLog("Process Done " + " - Ok clicked", StockTakeV2.class.getSimpleName(), 3, "NAV");
                    Button btnNeutral = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEUTRAL);
                    btnNeutral.setEnabled(false);
                    // The test holds exactly when result is 1 or 2.
                    if ((result == 1) || ((result == 2) && CustomerInventory.mandatoryStockChecked) || (result == 2)) {
                        closeScreen();
                    }
                }
            });

            // Only a result of 2 after a passed mandatory check gets Cancel, which closes the
            // dialog and keeps the screen open.
            if ((result == 2) && CustomerInventory.mandatoryStockChecked) {
                builder.setNegativeButton(getString(R.string.LblText_cancel), null);
            }

            builder.show();
        } catch (Exception exp) {
            FileLogger.logException("updateCustomerInventoryAlert", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Replaces the sub-menu with two items, id 1 for the filter and id 2 for barcode scanning,
     * which handleCustomMenuItem matches by those ids.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, Menu.NONE, R.string.TitleText_Filter);
            menu.add(1, 2, 1, R.string.scan_barcode);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_barcode);
        } catch (Exception exp) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Dispatches toolbar and sub-menu ids. Next runs the save flow, 2 scans, the filter item or 1
     * opens the filter screen, and 301 steps the filter forward. Any other id returns false, so
     * the caller can handle it.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_next: {
                onNextClicked();
                return true;
            }
            case 2: {
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1:", StockTakeV2.class.getSimpleName(), 2, "NAV");
                scanBarcode();
                return true;
            }
            case R.id.item_filter:
            case 1: {
                // The keypad is hidden and the selected row collapsed before leaving for the
                // filter screen.
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 0:", StockTakeV2.class.getSimpleName(), 2, "NAV");
                collapseSelectedGroup();
                openFilterScreen();
                return true;
            }
            case 301: {
                // 301 is one of the ids passed to setupToolbars in onCreate; it runs both
                // next-filter steps in order.
                onBtnNextFilter();
                onBtnNextFilterSub();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last typed character from the active location of the expanded row, then
     * recomputes its quantity and status. A slash-separated text holds one part per unit option,
     * in option order. The location's index field chooses the edited part, and the quantity is the
     * sum of each part times numerator over denominator. A single-part text is parsed directly as
     * the quantity.
     */
    @Override
    public void btnKeyPadBackSpace(View v) {
        try {
            ArrayList<OrderLines.OrderLine> logLineArray = new ArrayList<OrderLines.OrderLine>();
            String backValue = "0";
            savedValue = "0";
            double qty = 0.0;
            resetCalculator();
            OrderLines.OrderLine item = itemList.get(expandedPosition);
            if (item.getRowType() == 1) {
                showStockCannotEditAlert();
                return;
            } else {
                resetDisplayQty(item);
                String strExisting = "";
                int index = 0;
                // The index fields pair with locations as written: Shelf uses selectedItemIndex,
                // Back shelfIndex, Store backIndex and EndCap storeIndex. selectGroup and
                // onBtnKeyPadUnit fill them the same way.
                switch (keypadLocation) {
                    case Shelf:
                        strExisting = item.getShelfText();
                        index = selectedItemIndex;
                        break;
                    case Back:
                        strExisting = item.getBackText();
                        index = shelfIndex;
                        break;
                    case Store:
                        strExisting = item.getStoreText();
                        index = backIndex;
                        break;
                    case EndCap:
                        strExisting = item.getEndCapText();
                        index = storeIndex;
                        break;
                }
                if (strExisting.contains("/")) {
                    String[] currentAmountArray = strExisting.split("/");
                    // An index past the last part leaves the text unchanged, but the quantity is
                    // still recomputed.
                    if (index <= (currentAmountArray.length - 1)) {
                        String fullValue = currentAmountArray[index];
                        // Dropping the last character can leave a trailing point, which is then
                        // removed, or nothing, which becomes 0. Example: 1.5 becomes 1. and then
                        // 1, and 5 becomes 0.
                        fullValue = fullValue.substring(0, fullValue.length() - 1);
                        if (fullValue.length() != 0) {
                            if (fullValue.endsWith(".")) {
                                fullValue = fullValue.replace(".", " ");
                                fullValue = fullValue.trim();
                            }
                        } else
                            fullValue = "0";
                        currentAmountArray[index] = fullValue;
                    }

                    // Example: text 2/5 with options case 12/1 and each 1/1, editing index 1. The
                    // 5 becomes 0, the text 2/0 and the quantity 24.
                    ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                    for (int i = 0; i < currentAmountArray.length; i++) {
                        OrderLines.UnitOption units = unitList.get(i);
                        qty = qty + ((AppUtils.parseDoubleSafe(currentAmountArray[i]) * units.getNumerator()) / units.getDenominator());
                        if (i == 0)
                            backValue = currentAmountArray[i];
                        else backValue = backValue + "/" + currentAmountArray[i];
                    }
                    // The rebuilt text is split again to show the part whose unit name matches the
                    // unit button.
                    currentAmountArray = backValue.split("/");
                    unitList = item.getUnitOptions();
                    for (int i = 0; i < currentAmountArray.length; i++) {
                        OrderLines.UnitOption units = unitList.get(i);
                        if (units.getUnitName().equals(unitButton.getText().toString()))
                            displayValue(currentAmountArray[i]);
                    }
                } else {
                    // Single-part example: 12 becomes 1 with quantity 1, and 7 becomes 0. With an
                    // empty text, substring throws and the handler only logs it.
                    backValue = strExisting.substring(0, strExisting.length() - 1);
                    if (backValue.length() != 0) {
                        if (backValue.endsWith(".")) {
                            StringBuilder sb = new StringBuilder(backValue);
                            backValue = sb.toString().replace(".", " ");
                            backValue = backValue.trim();
                        }
                    } else
                        backValue = "0";
                    qty = AppUtils.parseDoubleSafe(backValue);
                    displayValue(backValue);
                }
                // Quantity, text and stock case of the active location are all set to the new
                // values.
                switch (keypadLocation) {
                    case Shelf:
                        item.setShelfQty(qty);
                        item.setShelfText(backValue);
                        item.setShelfStockCase(qty);
                        break;
                    case Back:
                        item.setBackQty(qty);
                        item.setBackText(backValue);
                        item.setBackStockCase(qty);
                        break;
                    case Store:
                        item.setStoreQty(qty);
                        item.setStoreText(backValue);
                        item.setStoreStockCase(qty);
                        break;
                    case EndCap:
                        item.setEndCapQty(qty);
                        item.setEndCapText(backValue);
                        item.setEndCapStockCase(qty);
                        break;
                }
                // Any positive location gives status flag 1. At zero or below, OOS check mode 1
                // works across the hierarchy group, while other modes set flag -1 on this line
                // alone.
                double tot = 0.0;
                tot = tot + item.getShelfQty();
                tot = tot + item.getBackQty();
                tot = tot + item.getStoreQty();
                tot = tot + item.getEndCapQty();

                if (tot > 0) {
                    item.setStatusFlag(1);
                } else {
                    if (RouteSettings.getOosCheckMode() == 1) {
                        double qtySum = 0;
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine groupItem = itemList.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    qtySum += groupItem.getShelfQty() + groupItem.getBackQty() + groupItem.getStoreQty() + groupItem.getEndCapQty();
                                    if (qtySum > 0) {
                                        // Do Nothing
                                    } else if (qtySum == 0) {
                                        // Do Nothing
                                    }
                                }
                            }
                        }

                        // For every line in stockTakeItems that shares the edited line's hierarchy
                        // code, the entry whose item key compares == with the edited line's gets
                        // flag -1. That happens when the edited line has stock-take status 0, or
                        // status 1 with a positive net quantity. Every group entry is collected in
                        // logLineArray.
                        for (int i = 0; i < stockTakeItems.size(); i++) {
                            OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    if (item.getItemKey() == groupItem.getItemKey()) {
                                        if (item.getStockTakeStatus() == 0 || (item.getNetQty() > 0 && item.getStockTakeStatus() == 1)) {
                                            groupItem.setStatusFlag(-1);
                                        }
                                    }
                                    logLineArray.add(groupItem);
                                    stockTakeItems.set(i, groupItem);
                                }
                            }
                        }
                    } else {
                        item.setStatusFlag(-1);
                    }
                }
                // The edited line is stored back at expandedPosition before the multi-take step,
                // which reads itemList.
                itemList.set(expandedPosition, item);
                if (item.isMultiTakeEnabled()) {
                    if (item.getTargetQty() > 0) {
                        double mySockQty = item.getNetQty();
                        double totalQty = mySockQty;
                        for (OrderLines.OrderLine cItem : locationItems) {
                            if (!cItem.getItemKey().equals(item.getItemKey())) {
                                if ((cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) && (cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    totalQty += cItem.getNetQty();
                                }
                            }
                        }
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine cItem = itemList.get(i);
                            if (cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double reminingQty = item.getTargetQty() - totalQty;
                                    if (reminingQty >= 0) {
                                        // Do Nothing
                                    } else {
                                        // Negative remainders are shown as 0
                                        reminingQty = 0;
                                    }
                                    cItem.setAdjustedQty(reminingQty);
                                    cItem.setAdjustedText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), reminingQty, true));
                                    itemList.set(i, cItem);
                                }
                            }
                        }
                        // The same remainder is written to the group's entries in locationItems,
                        // so both lists carry it.
                        for (int i = 0; i < locationItems.size(); i++) {
                            OrderLines.OrderLine cItem = locationItems.get(i);
                            if (cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double reminingQty = item.getTargetQty() - totalQty;
                                    if (reminingQty >= 0) {
                                        // Do Nothing
                                    } else {
                                        // Negative remainders are shown as 0
                                        reminingQty = 0;
                                    }
                                    cItem.setAdjustedQty(reminingQty);
                                    cItem.setAdjustedText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), reminingQty, true));
                                    locationItems.set(i, cItem);
                                }
                            }
                        }
                    }
                } else {
                    replaceOrderDetail(locationItems, item);
                }

                // Non-empty only in OOS check mode 1 with a zero total. If any collected entry has
                // stock-take status 0 or a positive sum over its four locations, every group entry
                // without status 0 gets flag 1. Otherwise every group entry gets -1, which
                // overrides the per-item step above.
                if (logLineArray.size() > 0) {
                    boolean isAtleastOneItemTaken = false;
                    for (int i = 0; i < logLineArray.size(); i++) {
                        OrderLines.OrderLine groupItem = logLineArray.get(i);
                        double totalQty = groupItem.getShelfQty() + groupItem.getBackQty() + groupItem.getStoreQty() + groupItem.getEndCapQty();
                        if ((logLineArray.get(i).getStockTakeStatus() == 0) || (totalQty > 0)) {
                            isAtleastOneItemTaken = true;
                        }
                    }

                    if (isAtleastOneItemTaken) {
                        for (int i = 0; i < stockTakeItems.size(); i++) {
                            OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    if (groupItem.getStockTakeStatus() != 0) {
                                        groupItem.setStatusFlag(1);
                                    }
                                    stockTakeItems.set(i, groupItem);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < stockTakeItems.size(); i++) {
                            OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    groupItem.setStatusFlag(-1);
                                    stockTakeItems.set(i, groupItem);
                                }
                            }
                        }
                    }
                }
            }
            // The adapter redraws all rows, since flags on other rows of the group may have
            // changed.
            stockAdapter.notifyDataSetChanged();
        } catch (Exception exp) {
            FileLogger.logException("btnKeyPadBackSpace", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Lets the base class handle OK first, then collapses the expanded row; the collapse listener
     * totals it, hides the keypad and refreshes the footer. A negative expandedPosition skips the
     * collapse.
     */
    @Override
    public void btnKeyPadOk(View v) {
        try {
            super.btnKeyPadOk(v);
            if(expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }
        } catch (Exception exp) {
            FileLogger.logException("btnKeyPadOk", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Applies a keypad value, cValue, to the active location of the expanded row. In a
     * slash-separated text the part at the location's index is replaced, and a point typed on a
     * zero part gives 0.; when the index is in range, the lock field ends false. A single-part
     * text takes the value converted by the first unit option. Status flags and the multi-take
     * remainder follow as in backspace, except that any positive location sets flag 1 here.
     */
    @Override
    public void onValueChanged(String cValue) {
        // This local shadows the inherited value field that selectGroup and onBtnKeyPadUnit set,
        // so assignments here do not reach that field.
        String value = cValue;
        String strExisting = "";
        try {
            boolean isKeypadLock = false;
            double qty = 0.0;
            ArrayList<OrderLines.OrderLine> logLineArray = new ArrayList<OrderLines.OrderLine>();
            int index = 0;
            // Scrolls the list to the expanded row before editing.
            groupList.setSelection(expandedPosition);
            OrderLines.OrderLine item = itemList.get(expandedPosition);
            if (item.getRowType() == 1) {
                showStockCannotEditAlert();
                return;
            } else {
                // Each location has its own lock field: Shelf isLocked, Back isBusy, Store
                // isQuotaMode and EndCap isEditing. selectGroup and onBtnKeyPadUnit set them true.
                switch (keypadLocation) {
                    case Shelf:
                        strExisting = item.getShelfText();
                        index = selectedItemIndex;
                        isKeypadLock = isLocked;
                        break;
                    case Back:
                        strExisting = item.getBackText();
                        index = shelfIndex;
                        isKeypadLock = isBusy;
                        break;
                    case Store:
                        strExisting = item.getStoreText();
                        index = backIndex;
                        isKeypadLock = isQuotaMode;
                        break;
                    case EndCap:
                        strExisting = item.getEndCapText();
                        index = storeIndex;
                        isKeypadLock = isEditing;
                        break;
                }

                if (strExisting.contains("/")) {
                    String[] currentAmountArray = strExisting.split("/");
                    if (index <= (currentAmountArray.length - 1)) {
                        // Example: a part of 0 with a value made of a single point becomes 0.; a
                        // part of 0 with 4 becomes 4; a part of 12 with 123 becomes 123. The
                        // remaining branches store the value the same way.
                        if ((AppUtils.parseDoubleSafe(currentAmountArray[index]) == 0.00) && value.equals(".")) {
                            currentAmountArray[index] = "0.";
                            isKeypadLock = false;
                        } else if (AppUtils.parseDoubleSafe(currentAmountArray[index]) == 0.00) {
                            isKeypadLock = false;
                            currentAmountArray[index] = value;
                        } else if (isKeypadLock) {
                            currentAmountArray[index] = value;
                        } else {
                            currentAmountArray[index] = value;
                        }
                        isKeypadLock = false;
                    }

                    // The quantity is rebuilt from every part. Example: options 12/1 and 1/1 with
                    // parts 2/3 give 27, and the text is joined back as 2/3.
                    ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                    value = "";
                    for (int i = 0; i < currentAmountArray.length; i++) {
                        OrderLines.UnitOption units = unitList.get(i);
                        qty = qty + ((AppUtils.parseDoubleSafe(currentAmountArray[i]) * units.getNumerator()) / units.getDenominator());
                        if (i == 0)
                            value = currentAmountArray[i];
                        else value = value + "/" + currentAmountArray[i];
                    }
                } else {
                    // The first unit option converts the value: 3 with 6/1 gives a quantity of 18.
                    // The display shows cValue as typed.
                    double tempValue = AppUtils.parseDoubleSafe(cValue);
                    OrderLines.UnitOption units = item.getUnitOptions().get(0);
                    qty = (tempValue * units.getNumerator()) / units.getDenominator();
                    value = cValue;
                    displayValue(cValue);
                    replaceValue = false;
                }

                switch (keypadLocation) {
                    case Shelf:
                        item.setShelfQty(qty);
                        item.setShelfText(value);
                        item.setShelfStockCase(qty);
                        // The lock field is written back only for slash-separated texts; a
                        // single-part entry leaves it as it was.
                        if (strExisting.contains("/"))
                            isLocked = isKeypadLock;
                        break;
                    case Back:
                        item.setBackQty(qty);
                        item.setBackText(value);
                        item.setBackStockCase(qty);
                        if (strExisting.contains("/"))
                            isBusy = isKeypadLock;
                        break;
                    case Store:
                        item.setStoreQty(qty);
                        item.setStoreText(value);
                        item.setStoreStockCase(qty);
                        if (strExisting.contains("/"))
                            isQuotaMode = isKeypadLock;
                        break;
                    case EndCap:
                        item.setEndCapQty(qty);
                        item.setEndCapText(value);
                        item.setEndCapStockCase(qty);
                        if (strExisting.contains("/"))
                            isEditing = isKeypadLock;
                        break;
                }
                // tot ends positive exactly when some location is positive: it takes the first
                // positive of shelf, back and store, or else end cap. Example: shelf 0 and back 2
                // give 2.
                double tot = item.getShelfQty();
                if (tot <= 0)
                    tot = item.getBackQty();
                if (tot <= 0)
                    tot = item.getStoreQty();
                if (tot <= 0)
                    tot = item.getEndCapQty();

                // In OOS check mode 1 with stock, for each stockTakeItems line of the same
                // hierarchy code, the entry whose key compares == with this line's gets flag 1.
                // Other entries with stock-take status -1, 3 or 2 also get flag 1. Any line of
                // another code, or with a missing code, sets flag 1 on the edited line itself.
                if (tot > 0) {
                    if (RouteSettings.getOosCheckMode() == 1) {
                        for (int i = 0; i < stockTakeItems.size(); i++) {
                            OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double totalQty = item.getShelfQty() + item.getBackQty() + item.getStoreQty() + item.getEndCapQty();
                                    if (item.getItemKey() == groupItem.getItemKey()) {
                                        if (totalQty > 0) {
                                            groupItem.setStatusFlag(1);
                                        } else if (groupItem.getStockTakeStatus() == 0) {
                                            groupItem.setStatusFlag(1);
                                        }
                                    } else {
                                        if ((groupItem.getStockTakeStatus() == -1) ||
                                                (groupItem.getStockTakeStatus() == 3) ||
                                                (groupItem.getStockTakeStatus() == 2)) {
                                            groupItem.setStatusFlag(1);
                                        }
                                    }
                                    stockTakeItems.set(i, groupItem);
                                } else {
                                    item.setStatusFlag(1);
                                }
                            } else {
                                item.setStatusFlag(1);
                            }
                        }
                    } else {
                        item.setStatusFlag(1);
                    }
                } else {
                    // No location is positive: the group rules are those of btnKeyPadBackSpace. A
                    // group keeps flag 1 while any of its lines has status 0 or a positive
                    // location sum.
                    if (RouteSettings.getOosCheckMode() == 1) {
                        for (int i = 0; i < stockTakeItems.size(); i++) {
                            OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                            if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    if (item.getItemKey() == groupItem.getItemKey()) {
                                        if (item.getStockTakeStatus() == 0 || (item.getNetQty() > 0 && item.getStockTakeStatus() == 1)) {
                                            groupItem.setStatusFlag(-1);
                                        }
                                    }
                                    logLineArray.add(groupItem);
                                    stockTakeItems.set(i, groupItem);
                                }
                            }
                        }

                        if (logLineArray.size() > 0) {
                            boolean isAtleastOneItemTaken = false;
                            for (int i = 0; i < logLineArray.size(); i++) {
                                OrderLines.OrderLine groupItem = logLineArray.get(i);
                                double totalQty = groupItem.getShelfQty() + groupItem.getBackQty() + groupItem.getStoreQty() + groupItem.getEndCapQty();
                                if ((logLineArray.get(i).getStockTakeStatus() == 0) || (totalQty > 0)) {
                                    isAtleastOneItemTaken = true;
                                }
                            }

                            if (isAtleastOneItemTaken) {
                                for (int i = 0; i < stockTakeItems.size(); i++) {
                                    OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                                    if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                        if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                            if (groupItem.getStockTakeStatus() != 0) {
                                                groupItem.setStatusFlag(1);
                                            }
                                            stockTakeItems.set(i, groupItem);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < stockTakeItems.size(); i++) {
                                    OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                                    if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                        if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                            groupItem.setStatusFlag(-1);
                                            stockTakeItems.set(i, groupItem);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        item.setStatusFlag(-1);
                    }
                }

                itemList.set(expandedPosition, item);
                // Same remainder as in backspace: the target minus this line's net and the net of
                // every other same-code line in locationItems, floored at 0.
                if (item.isMultiTakeEnabled()) {
                    if (item.getTargetQty() > 0) {
                        double totalQty = item.getNetQty();
                        for (OrderLines.OrderLine cItem : locationItems) {
                            if (!cItem.getItemKey().equals(item.getItemKey())) {
                                if ((cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) && (cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    totalQty = totalQty + cItem.getNetQty();
                                }
                            }
                        }
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine cItem = itemList.get(i);
                            if (cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double reminingQty = item.getTargetQty() - totalQty;
                                    if (reminingQty >= 0) {
                                        // Do Nothing
                                    } else {
                                        // Negative remainders are shown as 0
                                        reminingQty = 0;
                                    }
                                    cItem.setAdjustedQty(reminingQty);
                                    cItem.setAdjustedText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), reminingQty, true));
                                    itemList.set(i, cItem);
                                }
                            }
                        }
                        for (int i = 0; i < locationItems.size(); i++) {
                            OrderLines.OrderLine cItem = locationItems.get(i);
                            if (cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double reminingQty = item.getTargetQty() - totalQty;
                                    if (reminingQty >= 0) {
                                        // Do Nothing
                                    } else {
                                        // Negative remainders are shown as 0
                                        reminingQty = 0;
                                    }
                                    cItem.setAdjustedQty(reminingQty);
                                    cItem.setAdjustedText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), reminingQty, true));
                                    locationItems.set(i, cItem);
                                }
                            }
                        }
                    }
                } else {
                    replaceOrderDetail(locationItems, item);
                }
            }
            stockAdapter.notifyDataSetChanged();
        } catch (Exception exp) {
            FileLogger.logException("setValue", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Each call builds a new StockAdapter whose constructor makes the given list the shared
     * itemList. Row positions, expandedPosition and itemList indexes therefore all refer to that
     * list. selectGroup passes itemList itself, which redraws the same rows.
     */
    @Override
    public void onFilteredListReady(ArrayList<OrderLines.OrderLine> filteredList) {
        try {
            stockAdapter = new StockAdapter(filteredList);
            groupList.setAdapter(stockAdapter);
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Records the expanded line as 0 in every location with status flag 0, then updates its
     * hierarchy group and closes the row. Rows of type 1 only get the cannot-edit alert. The total
     * text is set to 0 here and is formatted again by the collapse listener when the row closes.
     */
    public void onBtnKeyPadOOS(View v) {
        try {
            FileLogger.writeTaggedLog("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine item = itemList.get(expandedPosition);
            if (item.getRowType() == 1) {
                showStockCannotEditAlert();
            } else {
                item.setStatusFlag(0);
                item.setShelfStockCase(0);
                item.setBackStockCase(0);
                item.setStoreStockCase(0);
                item.setEndCapStockCase(0);
                item.setQty(0);
                item.setShelfQty(0);
                item.setBackQty(0);
                item.setStoreQty(0);
                item.setEndCapQty(0);
                item.setShelfText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), 0, true));
                item.setBackText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), 0, true));
                item.setStoreText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), 0, true));
                item.setEndCapText(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCodeKey(), 0, true));
                item.setTotalText("0");
                itemList.set(expandedPosition, item);

                // Remainder for a multi-take group: the target minus the net quantities of every
                // same-code row in itemList, this now-zero line included, floored at 0. Example:
                // target 10 with one other row at 3 gives 7. replaceOrderDetail runs once per
                // matching row, each time with the edited line.
                if (item.isMultiTakeEnabled()) {
                    if (item.getTargetQty() > 0) {
                        double totalQty = 0;
                        for (OrderLines.OrderLine cItem : itemList) {
                            if ((cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) && (cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                totalQty = totalQty + cItem.getNetQty();
                            }
                        }
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine cItem = itemList.get(i);
                            if (cItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                                if ((cItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                    double reminingQty = item.getTargetQty() - totalQty;
                                    if (reminingQty >= 0) {
                                        // Do Nothing
                                    } else {
                                        // Negative remainders are shown as 0
                                        reminingQty = 0;
                                    }
                                    cItem.setAdjustedQty(reminingQty);
                                    cItem.setAdjustedText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), reminingQty, true));
                                    itemList.set(i, cItem);
                                    replaceOrderDetail(locationItems, item);
                                }
                            }
                        }
                    }
                } else {
                    replaceOrderDetail(locationItems, item);
                }

                // In OOS check mode 1 the entry whose key compares == with this line's goes from
                // status -1 to flag 1. Other group entries with status -1, 3 or 2 also get flag 1.
                if (RouteSettings.getOosCheckMode() == 1) {
                    for (int i = 0; i < stockTakeItems.size(); i++) {
                        OrderLines.OrderLine groupItem = stockTakeItems.get(i);
                        if (groupItem.getHierarchyCode() != null && item.getHierarchyCode() != null) {
                            if ((groupItem.getHierarchyCode().equals(item.getHierarchyCode()))) {
                                if (item.getItemKey() == groupItem.getItemKey()) {
                                    if (groupItem.getStockTakeStatus() == -1) {
                                        groupItem.setStatusFlag(1);
                                    }
                                } else if ((groupItem.getStockTakeStatus() == -1) ||
                                        (groupItem.getStockTakeStatus() == 3) ||
                                        (groupItem.getStockTakeStatus() == 2)) {
                                    groupItem.setStatusFlag(1);
                                }
                                stockTakeItems.set(i, groupItem);
                            }
                        }
                    }
                }
                // The keypad is hidden and the row collapsed, which runs the collapse listener and
                // totals the line.
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                if (expandedPosition >= 0) {
                    groupList.collapseGroup(expandedPosition);
                }
            }
        } catch (Exception exp) {
            FileLogger.logException("onBtnKeyPadOOS", exp, StockTakeV2.class.getSimpleName());
        }
    }

    public void onBtnKeyPadAvailable(View v) {

    }

    /**
     * Switches the keypad to another unit of the expanded line. Unit options are loaded when
     * missing, and a line with one option or none returns unchanged. Each unit name equal to the
     * button text moves the button to the following name, or to the first after the last. It
     * records that position in the active location's index field, sets that location's lock field
     * true and shows 0. Then savedValue takes the text part whose unit name matches the new button
     * text.
     */
    public void onBtnKeyPadUnit(View v) {
        try {
            resetCalculator();
            FileLogger.writeTaggedLog("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
            int selectedIndex = 0;
            OrderLines.OrderLine item = itemList.get(expandedPosition);
            if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
                item.setUnitOptions(QuantityFormatter.getBUOMListByItemCode(this, item.getItemCodeKey(), true));
            }
            ArrayList<OrderLines.UnitOption> unitOptions = item.getUnitOptions();
            if (unitOptions.size() <= 1) {
                return;
            }
            String selectedUnitName = unitButton.getText().toString();
            for (int i = 0; i < unitOptions.size(); i++) {
                OrderLines.UnitOption units = unitOptions.get(i);
                if (selectedUnitName.equals(units.getUnitName())) {
                    if (i == unitOptions.size() - 1) {
                        unitButton.setText(unitOptions.get(0).getUnitName());
                        selectedIndex = 0;
                    } else {
                        unitButton.setText(unitOptions.get(i + 1).getUnitName());
                        selectedIndex = i + 1;
                    }

                    // The inherited value field is set to 0 when it is blank.
                    if (value.trim().equals("")) {
                        value = "0";
                    }
                    displayValue("0");

                    switch (keypadLocation) {
                        case Shelf:
                            selectedItemIndex = selectedIndex;
                            isLocked = true;
                            break;
                        case Back:
                            shelfIndex = selectedIndex;
                            isBusy = true;
                            break;
                        case Store:
                            backIndex = selectedIndex;
                            isQuotaMode = true;
                            break;
                        case EndCap:
                            storeIndex = selectedIndex;
                            isEditing = true;
                            break;
                    }
                }
            }
            // Only slash-separated texts update savedValue; a single-part text leaves it as it
            // was.
            switch (keypadLocation) {
                case Shelf:
                    if (item.getShelfText().contains("/")) {
                        String[] currentAmountArray = item.getShelfText().split("/");
                        ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                        for (int i = 0; i < currentAmountArray.length; i++) {
                            OrderLines.UnitOption units = unitList.get(i);
                            if (units.getUnitName().equals(unitButton.getText().toString()))
                                savedValue = currentAmountArray[i];
                        }
                    }
                    break;
                case Back:
                    if (item.getBackText().contains("/")) {
                        String[] currentAmountArray = item.getBackText().split("/");
                        ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                        for (int i = 0; i < currentAmountArray.length; i++) {
                            OrderLines.UnitOption units = unitList.get(i);
                            if (units.getUnitName().equals(unitButton.getText().toString()))
                                savedValue = currentAmountArray[i];
                        }
                    }
                    break;
                case Store:
                    if (item.getStoreText().contains("/")) {
                        String[] currentAmountArray = item.getStoreText().split("/");
                        ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                        for (int i = 0; i < currentAmountArray.length; i++) {
                            OrderLines.UnitOption units = unitList.get(i);
                            if (units.getUnitName().equals(unitButton.getText().toString()))
                                savedValue = currentAmountArray[i];
                        }
                    }
                    break;
                case EndCap:
                    if (item.getEndCapText().contains("/")) {
                        String[] currentAmountArray = item.getEndCapText().split("/");
                        ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
                        for (int i = 0; i < currentAmountArray.length; i++) {
                            OrderLines.UnitOption units = unitList.get(i);
                            if (units.getUnitName().equals(unitButton.getText().toString()))
                                savedValue = currentAmountArray[i];
                        }
                    }
                    break;
            }
            stockAdapter.notifyDataSetChanged();
        } catch (Exception exp) {
            FileLogger.logException("onBtnKeyPadUnit", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Prepares the keypad for a row: rebuilds the adapter on itemList, scrolls the row to the top
     * and makes it expandedPosition. The keypad starts at the Shelf location with all four lock
     * fields true. The unit comes from scannedSubCode, or else from the upper-cased default UOM,
     * compared with upper-cased unit names and codes. A match sets all four location indexes to
     * that unit; otherwise the last unit option is used, or the line's default unit when it has no
     * options.
     */
    public void selectGroup(int groupPosition) {
        onFilteredListReady(itemList);
        groupList.setSelectionFromTop(groupPosition, 0);
        expandedPosition = groupPosition;
        // Stays -1 until a unit matches below.
        selectedItemIndex = -1;
        OrderLines.OrderLine item = itemList.get(groupPosition);

        if ("".equals(value)) {
            value = "0";
        }
        displayValue("0");

        Button locationButton = (Button) findViewById(R.id.btnKeyPadLocation);
        keypadLocation = KeyPadLocation.Shelf;
        // The Shelf label comes from keypadLabels only when all four labels are present; otherwise
        // a fixed string is used.
        if (keypadLabels == null || keypadLabels.size() < 4) {
            locationButton.setText(getString(R.string.LblText_shelf));
        } else {
            locationButton.setText(keypadLabels.get(0));
        }
        locationButton.setBackgroundResource(R.drawable.keypad_keys_green);

        keypadLayout.setVisibility(View.VISIBLE);
        footerToolbar.setVisibility(View.GONE);
        keypadLayout.bringToFront();
        resetDisplayQty(item);
        isLocked = true;
        isBusy = true;
        isQuotaMode = true;
        isEditing = true;
        boolean ismatched = false;
        String selectedBuom = "";
        // scannedSubCode is compared as it stands, without upper-casing, while
        // AppConfig.defaultUom is upper-cased first.
        if (!scannedSubCode.equals("")) {
            selectedBuom = scannedSubCode;
        } else {
            selectedBuom = AppConfig.defaultUom.toUpperCase();
        }
        if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
            item.setUnitOptions(QuantityFormatter.getBUOMListByItemCode(StockTakeV2.this, item.getItemCodeKey(), true));
        }

        ArrayList<OrderLines.UnitOption> unitList = item.getUnitOptions();
        for (int i = 0; i < unitList.size(); i++) {
            OrderLines.UnitOption units = unitList.get(i);
            if (selectedBuom.equals(units.getUnitName().toUpperCase()) || selectedBuom.equals(units.getUnitCode().toUpperCase())) {
                ismatched = true;
                selectedItemIndex = i;
                shelfIndex = i;
                backIndex = i;
                storeIndex = i;
                unitButton.setText(unitList.get(i).getUnitName());
                break;
            }
        }

        if (!ismatched) {
            if (item.getUnitOptions() != null && item.getUnitOptions().size() > 0) {
                unitButton.setText(item.getUnitOptions().get(item.getUnitOptions().size() - 1).getUnitName());
                selectedItemIndex = item.getUnitOptions().size() - 1;
                shelfIndex = item.getUnitOptions().size() - 1;
                backIndex = item.getUnitOptions().size() - 1;
                storeIndex = item.getUnitOptions().size() - 1;
            } else {
                unitButton.setText(item.getDefaultUnit());
            }
        }

        // keypadLocation was set to Shelf above, so only the Shelf case runs here.
        switch (keypadLocation) {
            case Shelf:
                item.setShelfQty(item.getShelfQty());
                break;
            case Back:
                item.setBackQty(item.getBackQty());
                break;
            case Store:
                item.setStoreQty(item.getStoreQty());
                break;
            case EndCap:
                item.setEndCapQty(item.getEndCapQty());
                break;
        }

        // With a positive net quantity, the line's total and texts are re-formatted as the
        // collapse listener does, and savedValue takes the shelf part for the chosen unit.
        // Example: shelf 2, back 1, store 0 and end cap 0 set the quantity to 3.
        if (item.getNetQty() > 0) {
            double mtdItemQuantity = 0.00;
            //set qty/total/strings
            //shelf quantity
            mtdItemQuantity += item.getShelfQty();

            //back quantity
            mtdItemQuantity += item.getBackQty();

            //store quantity
            mtdItemQuantity += item.getStoreQty();

            //end cap quantity
            mtdItemQuantity += item.getEndCapQty();

            item.setQty(mtdItemQuantity);
            //set strings
            item.setShelfText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getShelfQty(), true));
            item.setBackText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getBackQty(), true));
            item.setStoreText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getStoreQty(), true));
            item.setEndCapText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getEndCapQty(), true));
            item.setTotalText(QuantityFormatter.setAutoSOWithFlag(StockTakeV2.this, item.getItemCodeKey(), item.getNetQty(), true));

            if (item.getShelfText().contains("/")) {
                String[] currentAmountArray = item.getShelfText().split("/");
                ArrayList<OrderLines.UnitOption> unitsList = item.getUnitOptions();
                for (int i = 0; i < currentAmountArray.length; i++) {
                    OrderLines.UnitOption units = unitsList.get(i);
                    if (units.getUnitName().equals(unitButton.getText().toString()))
                        savedValue = currentAmountArray[i];

                }
            }
        }
    }

    /**
     * Shows each filtered line as a single row. getChildrenCount is always 0 and getChildView
     * returns the view it is given, so expanding a row adds nothing under it, and the keypad is a
     * separate layout.
     */
    public class StockAdapter extends BaseExpandableAdapter {

        public StockAdapter(ArrayList<OrderLines.OrderLine> lstItems) {
            // The given list becomes the outer itemList, so the keypad handlers index the same
            // list the rows are drawn from.
            super(lstItems.size(), 1);
            itemList = lstItems;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        /**
         * Binds one row, reusing the view and its ItemViewHolder tag when the list passes one
         * back. It shows the display code when flag534 is 1 and the item code otherwise, plus the
         * short description, the total text, a status image and the four location texts. It also
         * sets the background by expanded state, a description colour, and a top margin that joins
         * rows of the same hierarchy code. Any failure is logged, and the view is returned as
         * filled so far.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View vi, ViewGroup parent) {
            try {
                final ItemViewHolder holder;
                if (vi == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vi = inflater.inflate(R.layout.stock_taking_main_v2, null);
                    holder = new ItemViewHolder();

                    holder.itemDescription = (TextView) vi.findViewById(R.id.tvItemDesc);
                    holder.quantity = (TextView) vi.findViewById(R.id.tvQty);
                    holder.itemCode = (TextView) vi.findViewById(R.id.tvItemCode);
                    holder.stockStatusImage = (ImageView) vi.findViewById(R.id.imgStockStatus);
                    holder.topRow1 = (LinearLayout) vi.findViewById(R.id.linTopRow1);
                    holder.topRow2 = (LinearLayout) vi.findViewById(R.id.linTopRow2);
                    holder.mainLayout = (LinearLayout) vi.findViewById(R.id.linMainLayout);

                    holder.shelfTitle = (TextView) vi.findViewById(R.id.tvShelfLocationTitle);
                    holder.backTitle = (TextView) vi.findViewById(R.id.tvDisplayLocationTitle);
                    holder.storeTitle = (TextView) vi.findViewById(R.id.tvStoreLocationTitle);
                    holder.endCapTitle = (TextView) vi.findViewById(R.id.tvEndCapLocationTitle);

                    holder.shelfQty = (TextView) vi.findViewById(R.id.tvShelfLocation);
                    holder.backQty = (TextView) vi.findViewById(R.id.tvDisplayLocation);
                    holder.storeQty = (TextView) vi.findViewById(R.id.tvStoreLocation);
                    holder.endCapQty = (TextView) vi.findViewById(R.id.tvEndCapLocation);

                    vi.setTag(holder);
                } else {
                    holder = (ItemViewHolder) vi.getTag();
                }
                // A recycled view without a holder tag is returned as it is.
                if (holder == null) {
                    return vi;
                }
                OrderLines.OrderLine item = itemList.get(groupPosition);
                //display code takes precedence over item code
                if (LocationConfig.getFlag534() == 1) {
                    holder.itemCode.setText(item.getDisplayCode());
                } else {
                    holder.itemCode.setText(item.getItemCodeKey());
                }
                holder.itemDescription.setText(item.getShortDescription());

                // The quantity view's id becomes the row position.
                holder.quantity.setId(groupPosition);
                holder.quantity.setText(item.getTotalText());
                // setStockIndicator runs first. The backgrounds set after it, and the image set
                // after it for statuses 0, 2, -1, 1 and 3, replace what it chose.
                setStockIndicator(holder, item);
                if (isExpanded) {
                    holder.topRow1.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                    holder.topRow2.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                } else {
                    holder.topRow1.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                    holder.topRow2.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                }

                int stockTakenStatus = item.getStockTakeStatus();
                Drawable drawable = null;
                if (holder.stockStatusImage != null) {
                    if (stockTakenStatus == 0) {
                        drawable = getResources().getDrawable(R.drawable.lv_oos);
                        holder.stockStatusImage.setImageDrawable(drawable);
                    } else if (stockTakenStatus == 2) {
                        drawable = getResources().getDrawable(R.drawable.lv_available);
                        holder.stockStatusImage.setImageDrawable(drawable);
                    } else if (stockTakenStatus == -1) {
                        drawable = getResources().getDrawable(R.drawable.lv_stocknottaken);
                        holder.stockStatusImage.setImageDrawable(drawable);
                    } else if (stockTakenStatus == 1) {
                        drawable = getResources().getDrawable(R.drawable.lv_available);
                        holder.stockStatusImage.setImageDrawable(drawable);
                    } else if (stockTakenStatus == 3) {
                        // Status 3 picks its image by whether the net quantity is exactly 0.
                        if (item.getNetQty() == 0) {
                            drawable = getResources().getDrawable(R.drawable.oos_download);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.downloaded);
                        }
                        holder.stockStatusImage.setImageDrawable(drawable);
                    }
                }
                // A selected title of red lines, ignoring case and surrounding spaces, colours the
                // description red. Otherwise the colour comes from colorCodes when they contain a
                // comma, or else from selectedLabel or subLabel depending on selectedSubId. A
                // colour of 0 leaves the text colour unchanged.
                if (selectedTitle.toLowerCase().trim().equals("red lines") ||
                        selectedTitle.toLowerCase().trim().equals("red lines")) {
                    holder.itemDescription.setTextColor(Color.RED);
                } else {
                    int color = 0;
                    if (item.getColorCodes() != null && item.getColorCodes().length() > 0 && item.getColorCodes().contains(",")) {
                        String[] colorCodes = item.getColorCodes().split(",");
                        color = AppUtils.getColorId(colorCodes);
                    } else {
                        if (selectedSubId == 0) {
                            String[] bgCol = new String[1];
                            bgCol[0] = selectedLabel;
                            color = AppUtils.getColorId(bgCol);
                        } else {
                            String[] bgCol = new String[1];
                            bgCol[0] = subLabel;
                            color = AppUtils.getColorId(bgCol);
                        }
                    }
                    if (color != 0) {
                        holder.itemDescription.setTextColor(color);
                    }
                }

                // Row 0 has no previous row, so it is compared with itself; with a hierarchy code
                // it takes the negative top margin.
                int prevGroup = groupPosition > 0 ? groupPosition - 1 : 0;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();
                int margin = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                int height = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);

                // A row with the same hierarchy code as the row above gets a top margin of minus
                // the divider height, so it sits against that row. Any other row, or one with a
                // missing code, gets the normal margin.
                if (itemList.get(prevGroup).getHierarchyCode() != null && item.getHierarchyCode() != null) {
                    if (item.getHierarchyCode().equals(itemList.get(prevGroup).getHierarchyCode())) {
                        layoutParams.setMargins(margin, -height, margin, 0);
                    } else {
                        layoutParams.setMargins(margin, margin, margin, 0);
                    }
                } else {
                    layoutParams.setMargins(margin, margin, margin, 0);
                }
                holder.mainLayout.setLayoutParams(layoutParams);

                // keypad location labels: shelf, display, store, cap
                if (keypadLabels != null && keypadLabels.size() >= 4) {
                    holder.shelfTitle.setText(keypadLabels.get(0));
                    holder.backTitle.setText(keypadLabels.get(1));
                    holder.storeTitle.setText(keypadLabels.get(2));
                    holder.endCapTitle.setText(keypadLabels.get(3));
                }

                holder.shelfQty.setText(item.getShelfText());
                holder.backQty.setText(item.getBackText());
                holder.storeQty.setText(item.getStoreText());
                holder.endCapQty.setText(item.getEndCapText());

            } catch (Exception exp) {
                FileLogger.logException("getGroupView", exp, StockAdapter.class.getSimpleName());
            }
            return vi;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        /**
         * Picks the status image and row backgrounds. A negative net quantity or status -1 shows
         * the lv_stocknottaken image and keeps the backgrounds. Otherwise the backgrounds take the
         * quantity style. Then status 0 shows lv_oos, status 3 switches to the plain row style
         * with an image chosen by zero or non-zero quantity, and any other status shows
         * lv_available. A row layout without the image view returns before any image is set.
         */
        public final void setStockIndicator(ItemViewHolder holder, OrderLines.OrderLine item) {
            try {
                Drawable drawable = null;
                int stockTakenStatus = item.getStockTakeStatus();
                double totalQty = item.getNetQty();
                if ((totalQty < 0) || (stockTakenStatus == -1)) {
                    if (holder.stockStatusImage == null) {
                        return;
                    }
                    drawable = getResources().getDrawable(R.drawable.lv_stocknottaken);
                    holder.stockStatusImage.setImageDrawable(drawable);
                } else {
                    holder.topRow1.setBackgroundResource(R.drawable.lstrow_qty_row1);
                    holder.topRow2.setBackgroundResource(R.drawable.lstrow_qty_row1);
                    if (holder.stockStatusImage == null) {
                        return;
                    }
                    if (stockTakenStatus == 0) {
                        drawable = getResources().getDrawable(R.drawable.lv_oos);
                    } else if (stockTakenStatus == 3) {
                        holder.topRow1.setBackgroundResource(R.drawable.lstrow_row1);
                        holder.topRow2.setBackgroundResource(R.drawable.lstrow_row1);
                        if (totalQty == 0) {
                            drawable = getResources().getDrawable(R.drawable.oos_download);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.downloaded);
                        }
                    } else {
                        drawable = getResources().getDrawable(R.drawable.lv_available);
                    }
                    holder.stockStatusImage.setImageDrawable(drawable);
                }
            } catch (Exception exp) {
                FileLogger.logException("setStockTakenIndicator", exp, StockAdapter.class.getSimpleName());
            }
        }
    }

    /**
     * Holds the views of one row, so getGroupView looks them up once per inflated view; it is
     * stored as the view's tag.
     */
    public class ItemViewHolder {

        public TextView itemDescription;
        public TextView shelfTitle;
        public TextView shelfQty;
        public TextView backTitle;
        public TextView backQty;
        public TextView storeTitle;
        public TextView storeQty;
        public TextView endCapTitle;
        public TextView endCapQty;
        public TextView quantity;
        public TextView itemCode;
        public ImageView stockStatusImage;
        public LinearLayout topRow1;
        public LinearLayout topRow2;
        public LinearLayout mainLayout;
    }


    /**
     * Builds the screen in a fixed order: the close check, the layout and toolbars,
     * initializeViews, the keypad, the advance spinner, and then the background load. The load's
     * results are posted to the main thread, so they apply only after onCreate returns; its
     * selectedTitle and category choice then replace the All title set here. The Bluetooth adapter
     * is fetched here, before onStart needs it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // An activity flagged for closing finishes before any layout is set.
            if (AppUtils.shouldCloseActivity((Context) this)) {
                finish();
                return;
            }
            setContentView(R.layout.stock_take_v2);
            // The first array names 301, 103 and item_next, and the second names item_filter and
            // 102. handleCustomMenuItem acts on 301, item_next and item_filter, and returns false
            // for 102 and 103.
            setupToolbars(true, true, true, true, true, new int[]{301, 103, R.id.item_next},
                    new int[]{R.id.item_filter, 102},
                    getString(R.string.MenuBtnText_StockTake));
            initializeViews();
            keypadEnabled = true;
            initializeScreen();
            // the Filter's product levels (TransactionBaseV2's topCategories and secondaryCategories)
            loadAdvanceSpinner();
            loadItemsInThread();
            // subCategories gets its two fixed entries only with sort order 1.
            if (LocationConfig.getSortOrder() == 1) {
                loadFilterSpinner();
            }
            AppUtils.applyScreenSettings(this);
            selectedTitle = getString(R.string.Msg_All);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            FileLogger.writeTaggedLog("StockTake - onCreate", getClass().getSimpleName(), 2, "NAV");
            isStockTake = true;
        } catch (Exception exp) {
            FileLogger.logException("onCreate", exp, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Drops the adapter reference. If a scanner service was created, its c method is called before
     * the field is cleared, so a later enableBI300Service would create a new one.
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "StockTake - onDestroy");
        super.onDestroy();

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }

        if (bi300Scanner != null) {
            bi300Scanner.c();
            bi300Scanner = null;
        }
    }

    /**
     * Unregisters the filter receiver that onResume registered. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that exception is
     * swallowed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(filterChangedReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Reapplies the language and registers filterChangedReceiver for the order-filter-changed
     * action. It passes a broadcast permission, so only senders holding it reach the receiver;
     * onPause undoes the registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.setLanguage(this);
            registerReceiver(filterChangedReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the Bluetooth scanner on each start when a scanner address is set and the bt scan
     * mode is 1. If Bluetooth is off, the system enable prompt opens with request code 8, and
     * onActivityResult starts the service once that prompt returns OK.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (AppConfig.btScannerAddress.length() > 0 && RouteSettings.getBtScanMode() == 1) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, 8);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onStart", ex, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * Handles the three requests this screen starts. A filter result enables the next item,
     * replaces filterResponses with the returned list, applies it and redraws the buttons. A
     * camera scan passes SCAN_RESULT to filterScannedResult, while a cancelled scan reopens the
     * last expanded row and shows a toast. Request 8 with OK starts the Bluetooth service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.setLanguage(this);
        if ((requestCode == filterRequestCode) && (resultCode == RESULT_OK)) {
            MenuItem searchItem = footerToolbar.getMenu().findItem(R.id.item_next);
            searchItem.setEnabled(true);
            filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            processFilterResponse();
            CommonMethodsV2.buildFilterButtons(StockTakeV2.this, filterContainer, filterResponses);
        } else if (requestCode == scanRequestCode) {
            // Result codes other than OK and cancelled do nothing for a scan.
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                filterScannedResult(contents, false);
            } else if (resultCode == RESULT_CANCELED) {
                if (selectedGroup != -1) {
                    groupList.expandGroup(selectedGroup);
                    keypadLayout.setVisibility(View.VISIBLE);
                    footerToolbar.setVisibility(View.GONE);
                }
                Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 8 && resultCode == RESULT_OK) {
            enableBI300Service();
        }
    }

    /**
     * Back confirmed: closeScreen calls finish, which does not end this method, so the history is
     * still saved afterwards.
     */
    @Override
    public void onGoBackConfirmed() {
        try {
            FileLogger.writeTaggedLog("setBackView", getClass().getSimpleName(), 2, "NAV");
            closeScreen();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception con) {
            FileLogger.logException("setBackView", con, StockTakeV2.class.getSimpleName());
        }
    }

    /**
     * The stock-take keypad, as the other V2 screens set theirs up in onCreate: the keys of the
     * stock keypad (its own multiply key), then the key listeners.
     */
    public final void initializeScreen() {
        // Called from onCreate after initializeViews, and before the advance spinner and the
        // background load.
        initKeypad(3);
        attachKeyListeners();
    }

    /**
     * Shows a toast from any thread by running it on the UI thread; scannerHandler uses it for
     * connection states. The text is scannerTitle, a dash and the given string.
     */
    public final void showToast(final String displayString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StockTakeV2.this, scannerTitle + " - " + displayString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Filters start from locationItems, the full loaded list, not from the rows currently shown.
     */
    @Override
    public void refreshList() {
        applyFilters(locationItems);
    }
}
