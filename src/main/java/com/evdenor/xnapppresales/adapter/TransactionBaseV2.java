/*
 * Base activity for the order-taking and stock-take item screens, built on the custom keypad
 * activity it extends. It keeps three stages of the item list: allItems, baseItems (after
 * category, hierarchy, status and sales-mode filters) and visibleItems (after the text search).
 * Filter choices arrive as FilterResponse entries, either from the filter-changed broadcast or
 * from swipe navigation; processFilterResponse turns them into primaryFilters, secondaryFilters,
 * selectedCategoryId, selectedSubId and multiFilters and then calls refreshList. applyFilters
 * narrows a list through those settings and hands off to refreshSearch, which publishes
 * visibleItems through the onFilteredListReady and onVisibleItemsUpdated hooks. It also handles
 * unit-of-measure pricing, weekly sales splits, the shared promotions list, per-location stock
 * entry on the keypad, barcode lookup and back-key handling.
 */
package com.evdenor.xnapppresales.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.DbCommon;
import app.data.OrderTransaction;
import app.data.PresoldOrderLine;
import app.data.PromotionQuery;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesInfoDb;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.KeyPadLocation;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchyV3;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnapppresales.forms.StockTakeV2;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the screen state shared by the transaction screens as public fields; the hooks
 * onVisibleItemsUpdated, onFilteredListReady, refreshList and onGoBackConfirmed are empty here, so
 * behaviour after a list change comes from whatever class extends this one.
 */
public class TransactionBaseV2 extends CustomKeypadV2 {

    /**
     * Static, so every instance shares one list; loadPromotions clears and refills it, and
     * onPromotionItemClick looks up an item's promotion in it by item code.
     */
    public static ArrayList<PresoldOrderLine> promotions = new ArrayList<>();
    /**
     * When true, applyDozenConversion returns the keypad text unchanged even if the unit button
     * reads Dozen.
     */
    public static boolean dozenDisabled = false;
    /**
     * Set to true by filterScannedResult when a scanned item is found among visibleItems; nothing
     * in this class sets it back to false.
     */
    public static boolean scanMatched = false;

    /**
     * Current search text; empty means no search. matchesWildcard splits it on spaces and requires
     * every word to match.
     */
    public CharSequence searchText = "";
    /**
     * Read by applyDozenConversion; if it is still null there, the resulting exception is logged
     * and an empty string is returned.
     */
    public Button unitButton = null;
    public Handler handler = new Handler();

    /**
     * Source list that refreshSearch searches instead of baseItems while useAllItems is true.
     */
    public ArrayList<OrderLines.OrderLine> allItems = new ArrayList<>();
    /**
     * Starts null and is replaced, not modified, each time a filter or search publishes a result;
     * filterScannedResult searches it for a scanned item.
     */
    public ArrayList<OrderLines.OrderLine> visibleItems = null;
    /**
     * Result of the last applyFilters run; refreshSearch applies the text search to this list.
     */
    public ArrayList<OrderLines.OrderLine> baseItems = new ArrayList<>();
    /**
     * Rows indexed by expandedPosition in onBtnKeyPadLocation and by position in
     * onPromotionItemClick, so those indexes must stay within its size.
     */
    public ArrayList<OrderLines.OrderLine> itemList = new ArrayList<>();

    /**
     * Dismissed in onDestroy if still showing.
     */
    public ProgressDialog progressDialog;

    public LinearLayout filterContainer, panelTop, panelRight, panelLeft, panelBottom, panelMiddle;
    public ImageView headerIcon;
    public ExpandableListView groupList;

    public ArrayList<DbCategoryBase> allCategories;
    public ArrayList<DbCategoryBase> topCategories;
    public ArrayList<DbCategoryBase> secondaryCategories;
    public ArrayList<DbCategoryBase> subCategories;

    public OrderTakingV2.OrderListAdapter orderAdapter;
    public StockTakeV2.StockAdapter stockAdapter;
    public PromotionQuery promotionDao;
    public ArrayList<FilterResponse> filterResponses;

    /**
     * Passed to startActivityForResult when the filter screen opens; it has to be set to zero or
     * more before that, because Android returns no result for a negative request code.
     */
    public int filterRequestCode = -1;
    /**
     * Request code for the barcode capture screen; like filterRequestCode, it needs a non-negative
     * value for a result to come back.
     */
    public int scanRequestCode = -1;
    /**
     * Id of the chosen category; 0 means no category, which applyFilters treats as "do not narrow
     * by category norms".
     */
    public int selectedCategoryId = 0;
    /**
     * Id of the chosen sub-category; any non-zero value makes applyFilters call filterBySubNorms.
     * resetSubNormsFilter sets it back to 0.
     */
    public int selectedSubId = 0;
    /**
     * Group row currently expanded for entry, or -1 when none; collapseSelectedGroup and
     * processFilterResponse collapse it.
     */
    public int selectedGroup = -1;
    public int expandedPosition = 0;
    /**
     * Row whose keypad is open, or -1 when the keypad is closed; swipes and the back key collapse
     * this row before moving on.
     */
    public int activeFilterIndex = -1;
    /**
     * Index into the current item's UOM list of the unit shown on the keypad unit button.
     */
    public int selectedItemIndex = 0;
    /**
     * Per-location UOM indexes set together by onBtnKeyPadLocation and reset to 0 by the back key;
     * endCapIndex is not assigned in this class.
     */
    public int shelfIndex = 0, backIndex = 0, storeIndex = 0, endCapIndex = 0;

    /**
     * Read through isGroupLocked and written through setLocked.
     */
    public boolean isLocked = false;
    public boolean isBusy = false;
    public boolean isQuotaMode = false;
    public boolean isEditing = false;
    // When set, the search runs over allItems instead of the filtered base list
    public boolean useAllItems = false;

    public String selectedLabel = "";
    public String subLabel = "";
    /**
     * Compared with localized string resources (for example the order-taken or no-stock labels) to
     * choose a special view, so it must hold the resource text itself and not a code.
     */
    public String selectedTitle = "ALL";
    /**
     * Compared with fixed codes such as "PromoProducts", "StkTake" or "CapQuota" by
     * filterByStatus, applyFilters and filterBySubNorms; resetSubNormsFilter clears it to "".
     */
    public String selectedKind = "0";
    public String subTitle = "";
    /**
     * Sales-mode filters applied by filterBySalesMode; an empty or null list lets every item
     * through.
     */
    public ArrayList<MultiFilter> multiFilters = new ArrayList<>();
    /**
     * Id used for the "ALL" category entry that the filter-changed receiver adds back, and also
     * sent to the filter screen.
     */
    public String allNormId = "0";
    /**
     * Second part of the last EAN lookup result, set by filterScannedResult.
     */
    public String scannedSubCode = "";

    public boolean scrollHandled = false;
    public boolean isReloading = false;
    public boolean isFiltering = false;
    /**
     * When it holds at least four labels, entries 0 to 3 name the shelf, back, store and end-cap
     * locations on the location button; otherwise string resources are used.
     */
    public ArrayList<String> keypadLabels = new ArrayList<>();
    public boolean hasPendingCount = false;
    public boolean isPriceEdited = false;

    public boolean swipeConsumed = false;
    public boolean swipeEnabled = false;
    public boolean scrolled = false;

    public LinearLayout detailLayout = null;
    /**
     * Location whose stock the keypad is editing; onBtnKeyPadLocation moves it in the cycle Shelf,
     * Back, Store, EndCap, Shelf.
     */
    public KeyPadLocation keypadLocation = KeyPadLocation.Shelf;
    public LinearLayout summaryLayout = null;
    /**
     * Numerator divided by denominator of the selected UOM, for example 12 for a unit of 12/1;
     * prices are scaled by it when pricing by UOM is on.
     */
    public double unitFactor = 0.0;

    /**
     * Stock-take lines; onBtnKeyPadLocation copies an edited line back into it when stockAdapter
     * is set.
     */
    public ArrayList<OrderLines.OrderLine> locationItems = new ArrayList<>();
    /**
     * Chooses between the stock-take and the order wording in confirmGoBack.
     */
    public boolean isStockTake = false;

    /**
     * Keys of the type-0 filter response; compared with an item's brand code, or used as prefixes
     * of its group code, in applyFilters.
     */
    public ArrayList<MultiFilter> primaryFilters = new ArrayList<>();
    /**
     * Keys of the type-1 filter response; secondary keys start with the key of their primary,
     * which both applyFilters and the filter-changed receiver rely on.
     */
    public ArrayList<MultiFilter> secondaryFilters = new ArrayList<>();

    public String lastQuery = "";

    /**
     * Handles the removal of one filter chip: it drops the chosen key from its response, drops
     * dependent secondary keys when a primary key goes, restores default entries, re-applies the
     * filters and redraws the chips.
     */
    public BroadcastReceiver filterChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; any other intent reaching the receiver is ignored.
            if (intent.getAction().equals("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED")) {
                // A chip change always returns the search to the filtered baseItems list.
                useAllItems = false;
                FilterResponse removedResponse = intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER");
                FilterResponse firstResponse = null;
                int removedType;
                int childType;
                // A response with a list of keys is a multi-select chip, trimmed key by key; any
                // other response is a single-value chip removed whole in the else branch.
                if (removedResponse.getMultiFilters() != null) {
                    MultiFilter removedFilter = intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_MULTI_FILTER");
                    // ArrayList.remove uses equals, so the matching response leaves the list now
                    // and is added back further down with its trimmed key list.
                    filterResponses.remove(removedResponse);
                    String removedKey = "";
                    removedType = -1;
                    // Keys are compared ignoring case; removedType and removedKey change only when
                    // a key matches, so with no match they stay -1 and "".
                    for (int i = 0; i < removedResponse.getMultiFilters().size(); i++) {
                        if (removedResponse.getMultiFilters().get(i).getKey().equalsIgnoreCase(removedFilter.getKey())) {
                            removedResponse.getMultiFilters().remove(i);
                            removedType = removedResponse.getType();
                            removedKey = removedFilter.getKey();
                        }
                    }
                    // Stays -1 unless at least one secondary key is dropped because of the removed
                    // primary key.
                    childType = -1;
                    if (removedType == 0) {
                        // Removing a primary filter also drops the secondary filters below it
                        for (FilterResponse response : filterResponses) {
                            if (response.getType() == 1) {
                                firstResponse = response;
                                break;
                            }
                        }
                        // Secondary keys under a primary start with its key: removing primary "10"
                        // drops secondary "1020" and "1055" but keeps "3040". The iterator's
                        // remove is used so the list can shrink during the walk without a
                        // ConcurrentModificationException.
                        if (firstResponse != null && firstResponse.getMultiFilters() != null && firstResponse.getMultiFilters().size() > 0) {
                            Iterator<MultiFilter> iterator = firstResponse.getMultiFilters().iterator();
                            boolean firstMatch = true;
                            while (iterator.hasNext()) {
                                if (iterator.next().getKey().startsWith(removedKey)) {
                                    // The secondary response leaves filterResponses once, on the
                                    // first dropped key, and is added back below with what
                                    // remains.
                                    if (firstMatch) {
                                        filterResponses.remove(firstResponse);
                                        firstMatch = false;
                                    }
                                    iterator.remove();
                                    childType = firstResponse.getType();
                                }
                            }
                        }
                    }
                } else {
                    filterResponses.remove(removedResponse);
                    removedType = -1;
                    childType = -1;
                }
                // When no response equal to a type-2 "-1" entry is present, an "ALL" category
                // entry keyed by allNormId is added so processFilterResponse always sees a
                // category.
                if (!filterResponses.contains(new FilterResponse(2, "-1"))) {
                    filterResponses.add(new FilterResponse(2, allNormId, getString(R.string.Msg_All)));
                }
                // Same default for the sub-category level: an "ALL" type-3 entry, which
                // processFilterResponse treats as no sub-category.
                if (!filterResponses.contains(new FilterResponse(3, "-1"))) {
                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                }
                // Keys still left are re-added as a "Selected" entry of the same type; an emptied
                // list becomes an "ALL" entry. The secondary response is re-added the same way
                // only when keys were dropped from it.
                if (removedResponse.getMultiFilters() != null && removedResponse.getMultiFilters().size() > 0) {
                    filterResponses.add(new FilterResponse(removedType, "Selected",
                            getString(R.string.Msg_MultiSelected), removedResponse.getMultiFilters()));
                    if (firstResponse != null && childType != -1) {
                        filterResponses.add(new FilterResponse(childType, "Selected",
                                getString(R.string.Msg_MultiSelected), firstResponse.getMultiFilters()));
                    }
                } else if (removedResponse.getMultiFilters() != null && removedResponse.getMultiFilters().size() == 0) {
                    filterResponses.add(new FilterResponse(removedType, "ALL", getString(R.string.Msg_All)));
                    if (firstResponse != null && childType != -1) {
                        filterResponses.add(new FilterResponse(childType, "ALL", getString(R.string.Msg_All)));
                    }
                }
                // The new filter set is applied first and the chips are drawn after it; an open
                // keypad is hidden because the row it belonged to may no longer be shown.
                processFilterResponse();
                CommonMethodsV2.showFilterChips(TransactionBaseV2.this, filterContainer, filterResponses);
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // Splits a quantity into the largest and smallest unit of measure
    public static String[] splitQuantity(Context ctx, OrderLines.OrderLine item, double weekQty) {
        // Returns null if an exception occurs before an array is built; callers such as
        // setWeekSales must cope with that.
        String[] qtyBreakdown = null;
        try {
            // The UOM list is loaded once per item and cached on the item, so later calls reuse
            // it.
            if (item.getUomList() == null || item.getUomList().size() == 0) {
                item.setUomList(UomConverter.loadUomList(ctx, item.getItemCode(), true));
            }

            // With auto-UOM off, the quantity is cut to a whole number in a one-slot array, so 7.9
            // becomes "7".
            if (AppSettings.getAutoUomMode() != 0) {
                ArrayList<OrderLines.UnitOption> uomList = item.getUomList();
                qtyBreakdown = new String[2];
                for (int i = 0; i < uomList.size(); i++) {
                    // Only the first and the last unit are used; any middle units are skipped.
                    // With one unit, index 0 is both, so only slot 0 is filled and slot 1 stays
                    // null.
                    if (i == 0 || i == (uomList.size() - 1)) {
                        OrderLines.UnitOption uom = uomList.get(i);
                        if (weekQty == 0) {
                            qtyBreakdown[i == 0 ? i : 1] = "0";
                        } else if (weekQty >= uom.getNumerator() / uom.getDenominator()) {
                            qtyBreakdown[i == 0 ? i : 1] = String.valueOf((int) (weekQty / (uom.getNumerator() / uom.getDenominator())));
                            weekQty = weekQty % (uom.getNumerator() / uom.getDenominator());
                        } else {
                            qtyBreakdown[i == 0 ? i : 1] = "0";
                        }
                    }
                }
            } else {
                // Single-slot result; setWeekSales reads a missing second slot as "0".
                qtyBreakdown = new String[]{String.valueOf((int) weekQty)};
            }
        } catch (Exception ex) {
            FileLogger.logException("getAutoUOM", ex, ctx.getClass().getSimpleName());
        }
        return qtyBreakdown;
    }

    /**
     * Hook called after visibleItems is replaced; empty here, so it does nothing unless
     * overridden.
     */
    public void onVisibleItemsUpdated() {
    }

    /**
     * Selects the first category. If the category list is empty, getCategoryAt returns a blank
     * category and its values are copied instead.
     */
    public void setThirdFilter() {
        try {
            DbCategoryBase catData = getCategoryAt(0);
            selectedCategoryId = catData.getId();
            selectedKind = catData.getCode();
            selectedTitle = catData.getDescription();
            selectedLabel = catData.getLabel();
        } catch (Exception e) {
            FileLogger.logException("setThirdFilter", e, this.getClass().getSimpleName());
        }
    }

    // Returns -1 when no SOQ icon applies, 0 when the SOQ is not reached and 1 when it is
    public int getSoqIconState(OrderLines.OrderLine order, int flagIsOrder) {
        // Mode 0 checks this line alone: with the stock check off it is reached when the order
        // quantity is above 0 and at least a positive suggested quantity, for example 12 against
        // 10. With the check on it is also reached when required stock minus total stock is 0 or
        // less, for example required 8 and stock 9. Other modes need soqEnabled and may count the
        // whole group.
        int state = -1;
        try {
            if (AppConfig.soqMode == 0) {
                if (!(order.getOrderQty() > 0.0) || !(AppSettings.getSoqStockCheck() == 0
                        ? order.getSuggestedQty() > 0.0 && order.getOrderQty() >= order.getSuggestedQty()
                        : (order.getSuggestedQty() > 0.0 && order.getOrderQty() >= order.getSuggestedQty())
                        || (order.getRequiredStock() > 0.0 && order.getRequiredStock() - order.getTotalStock() <= 0.0))) {
                    return 0;
                }
            } else {
                if (!order.isSoqEnabled()) {
                    return state;
                }
                // The order screen and the invoice screen keep separate static lists, so the group
                // total is taken from the list of the transaction that asked.
                ArrayList<OrderLines.OrderLine> orderList = flagIsOrder == FlagHolder.TRANSACTION_ORDER
                        ? OrderTaking.orderLines : InvoiceSales.mainOrderList;
                double groupQty = 0.0;
                for (OrderLines.OrderLine line : orderList) {
                    if (line.getGroupCode() != null && order.getGroupCode() != null
                            && line.getGroupCode().equals(order.getGroupCode())) {
                        groupQty += line.getOrderQty();
                    }
                }
                if (!(AppSettings.getSoqStockCheck() == 0
                        ? order.getOrderQty() >= order.getSuggestedQty() || groupQty >= order.getSuggestedQty()
                        : order.getOrderQty() >= order.getSuggestedQty() || groupQty >= order.getSuggestedQty()
                        || order.getRequiredStock() - order.getTotalStock() <= 0.0)) {
                    return 0;
                }
            }
            // Reached only when no rule above returned 0; an exception leaves the -1 set at the
            // start.
            state = 1;
        } catch (Exception e) {
            FileLogger.logException("setSOQIcon", e, this.getClass().getSimpleName());
        }
        return state;
    }

    /**
     * Returns the line when it belongs in the current special view, or null when it does not.
     * Outside the special views every line is returned. Views chosen by title are checked before
     * those chosen by kind, and a line dropped by a view's rule falls through to the final null.
     */
    public OrderLines.OrderLine filterByStatus(OrderLines.OrderLine data) {
        try {
            if (selectedTitle.equals(getString(R.string.LblText_OrderTaken)) ||
                    selectedKind.equals("PromoProducts") || selectedKind.equals("SpecialItems") ||
                    selectedTitle.equals(getString(R.string.TitleText_Ret_Dam)) ||
                    selectedKind.equals("StkTake") ||
                    selectedTitle.equals(getString(R.string.Msg_StockHistory)) ||
                    selectedTitle.equals(getString(R.string.Lbl_StockMandatory)) ||
                    selectedTitle.equals(getString(R.string.LblText_InvoiceTaken)) ||
                    selectedTitle.equals(getString(R.string.LblText_NoStock)) ||
                    selectedTitle.equals(getString(R.string.LblText_MSTCK)) ||
                    selectedKind.equals("Regular") || selectedKind.equals("StkTakeOrder") ||
                    selectedKind.equals("PreOrderTaken") || selectedKind.equals("CapQuota")) {
                if (selectedTitle.equals(getString(R.string.LblText_OrderTaken)) ||
                        selectedTitle.equals(getString(R.string.TitleText_Ret_Dam)) ||
                        selectedTitle.equals(getString(R.string.LblText_InvoiceTaken))) {
                    // On the order-taken, returns and invoice-taken views a line needs a quantity
                    // above 0, except that on the invoice-taken view, with free invoice items
                    // shown, a line with only free quantity (for example 0 ordered and 3 free) is
                    // also kept.
                    if (data.getOrderQty() > 0) {
                        return data;
                    } else {
                        boolean isFree = false;
                        int isValDamg = AppSettings.getShowFreeInvoiceItems();
                        if (isValDamg == 1 && selectedTitle.equals(getString(R.string.LblText_InvoiceTaken))) {
                            isFree = data.getFreeQty() > 0;
                        }
                        if (isFree)
                            return data;
                    }
                } else if (selectedKind.equals("PromoProducts")) {
                    // The promotion view keeps lines flagged "1" whose promotion is not disabled.
                    if (data.getPromoFlag() != null && data.getPromoFlag().equals("1") &&
                            data.getPromoDisabled() == 0) {
                        return data;
                    }
                } else if (selectedKind.equals("SpecialItems")) {
                    return data;
                } else if (selectedKind.equals("StkTakeOrder")) {
                    // With stock-take order mode 1, only lines with a stock order quantity are
                    // kept; otherwise the stock-take availability rule below is used.
                    if (AppConfig.stockTakeOrderMode == 1) {
                        if (data.getStockOrderQty() > 0) {
                            return data;
                        }
                    } else {
                        int status = data.getAvailability();
                        // Keeps lines with non-negative stock whose availability is neither -1 nor
                        // 3; availability 3 is what the stock history view keeps instead.
                        if (data.getTotalStock() >= 0 && status != -1 && status != 3) {
                            return data;
                        }
                    }
                } else if (selectedKind.equals("StkTake")) {
                    int status = data.getAvailability();
                    if (data.getTotalStock() >= 0 && status != -1 && status != 3) {
                        return data;
                    }
                } else if (selectedTitle.equals(getString(R.string.Msg_StockHistory))) {
                    int status = data.getAvailability();
                    if (data.getTotalStock() >= 0 && status == 3) {
                        return data;
                    }
                } else if (selectedTitle.equals(getString(R.string.Lbl_StockMandatory))) {
                    if (data.getMandatoryType() == 2) {
                        return data;
                    }
                } else if (selectedTitle.equals(getString(R.string.LblText_NoStock))) {
                    if (data.getAvailableStock() == 0)
                        return data;
                } else if (selectedTitle.equals(getString(R.string.LblText_MSTCK))) {
                    if (data.getMustStockFlag() == 1)
                        return data;
                } else if (selectedKind.equals("PreOrderTaken")) {
                    if (data.getPreOrderQty() > 0)
                        return data;
                } else if (selectedKind.equals("Regular")) {
                    // The regular view is the opposite of the promotion flag test, so a null flag
                    // counts as regular.
                    if (!"1".equals(data.getPromoFlag()))
                        return data;
                } else if (selectedKind.equals("CapQuota")) {
                    if (data.getCapQuotaCode() != null && data.getCapQuotaCode().length() > 0)
                        return data;
                }
            } else {
                return data;
            }
        } catch (Exception e) {
            FileLogger.logException("filterStatusData", e, this.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Fills the eight week case and unit fields of a line from the customer's sales history. No
     * rows means every field becomes "0". Otherwise each week's quantity from the first row is
     * split into cases and units by splitQuantity. The cursor is closed in the finally block
     * whether or not a step fails.
     */
    public void setWeekSales(OrderLines.OrderLine orderData, String custId) {
        SalesInfoDb salesDb = new SalesInfoDb(this);
        Cursor weekSalesCursor = null;
        try {

            // The item id is parsed as an integer, so a non-numeric id throws here and the
            // exception is logged with no fields changed.
            weekSalesCursor = salesDb.getWeekSalesInfo(String.valueOf(CustomerData.getCustomerId()), custId, Integer.valueOf(orderData.getItemId()));

            if (weekSalesCursor != null) {
                // With zero rows moveToFirst below is false, so only these zero values are
                // written.
                if (weekSalesCursor.getCount() == 0) {
                    orderData.setWeek1Cases("0");
                    orderData.setWeek2Cases("0");
                    orderData.setWeek3Cases("0");
                    orderData.setWeek4Cases("0");
                    orderData.setWeek5Cases("0");
                    orderData.setWeek6Cases("0");
                    orderData.setWeek7Cases("0");
                    orderData.setWeek8Cases("0");
                    orderData.setWeek1Units("0");
                    orderData.setWeek2Units("0");
                    orderData.setWeek3Units("0");
                    orderData.setWeek4Units("0");
                    orderData.setWeek5Units("0");
                    orderData.setWeek6Units("0");
                    orderData.setWeek7Units("0");
                    orderData.setWeek8Units("0");

                }
                if (weekSalesCursor.moveToFirst()) {
                    double qWeek1 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity1"));
                    double qWeek2 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity2"));
                    double qWeek3 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity3"));
                    double qWeek4 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity4"));
                    double qWeek5 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity5"));
                    double qWeek6 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity6"));
                    double qWeek7 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity7"));
                    double qWeek8 = weekSalesCursor.getDouble(weekSalesCursor.getColumnIndex("SalesQuantity8"));
                    // Each split reuses the item's cached UOM list after the first call; if a
                    // split returns null, the next line throws, the exception is logged and fields
                    // already written stay.
                    String[] week1Split = splitQuantity(this, orderData, qWeek1);
                    String[] week2Split = splitQuantity(this, orderData, qWeek2);
                    String[] week3Split = splitQuantity(this, orderData, qWeek3);
                    String[] week4Split = splitQuantity(this, orderData, qWeek4);
                    String[] week5Split = splitQuantity(this, orderData, qWeek5);
                    String[] week6Split = splitQuantity(this, orderData, qWeek6);
                    String[] week7Split = splitQuantity(this, orderData, qWeek7);
                    String[] week8Split = splitQuantity(this, orderData, qWeek8);
                    orderData.setWeek1Cases(week1Split[0]);
                    orderData.setWeek2Cases(week2Split[0]);
                    orderData.setWeek3Cases(week3Split[0]);
                    orderData.setWeek4Cases(week4Split[0]);
                    orderData.setWeek5Cases(week5Split[0]);
                    orderData.setWeek6Cases(week6Split[0]);
                    orderData.setWeek7Cases(week7Split[0]);
                    orderData.setWeek8Cases(week8Split[0]);
                    // Slot 1 is null when the item has a single unit and absent without auto-UOM,
                    // hence the "0" fallback.
                    orderData.setWeek1Units(week1Split.length < 2 || week1Split[1]==null ? "0" :week1Split[1]);
                    // Same fallback as week 1: a one-slot or single-unit split leaves no unit
                    // count, so "0" is stored.
                    orderData.setWeek2Units(week2Split.length < 2 || week2Split[1]==null ? "0" :week2Split[1]);
                    orderData.setWeek3Units(week3Split.length < 2 || week3Split[1]==null ? "0" :week3Split[1]);
                    orderData.setWeek4Units(week4Split.length < 2 || week4Split[1]==null ? "0" :week4Split[1]);
                    orderData.setWeek5Units(week5Split.length < 2 || week5Split[1]==null ? "0" :week5Split[1]);
                    orderData.setWeek6Units(week6Split.length < 2 || week6Split[1]==null ? "0" :week6Split[1]);
                    orderData.setWeek7Units(week7Split.length < 2 || week7Split[1]==null ? "0" :week7Split[1]);
                    orderData.setWeek8Units(week8Split.length < 2 || week8Split[1]==null ?"0" :week8Split[1]);

                }
            }

        } catch (Exception e) {
            FileLogger.logException("setWeekData", e, this.getClass().getSimpleName());

        } finally {
            if (weekSalesCursor != null && !weekSalesCursor.isClosed()) {
                weekSalesCursor.close();
            }
        }
    }

    /**
     * Sets the unit button from the given text and, when pricing by UOM, scales the unit, consumer
     * and kg prices. The text must already be upper case, since it is compared with the
     * upper-cased name and code. When nothing matches, an item without units uses its own
     * numerator and denominator, and an item with units falls back to its last unit.
     */
    public void applyUomSelection(OrderLines.OrderLine orderItem, String text, Button bUnit) {
        boolean isBaseUnit = false;

        if (orderItem.getUomList() == null || orderItem.getUomList().size() == 0) {
            orderItem.setUomList(UomConverter.loadUomList(this, orderItem.getItemCode(), true));
        }

        ArrayList<OrderLines.UnitOption> unitList = orderItem.getUomList();
        for (int i = 0; i < unitList.size(); i++) {
            OrderLines.UnitOption uom = unitList.get(i);
            if (text.equals(uom.getName().toUpperCase()) ||
                    text.equals(uom.getCode().toUpperCase())) {
                selectedItemIndex = i;

                if (AppSettings.getPriceByUom() == 1) {
                    // Example: base price 2.50 with a unit of 12/1 gives a factor of 12 and a unit
                    // price of 30.00, rounded to the configured decimal places for display.
                    unitFactor = unitList.get(i).getNumerator() / unitList.get(i).getDenominator();

                    double prcMonet = orderItem.getBaseConsumerPrice() * unitFactor;
                    String prcMonetTxt = AppUtils.formatValue(prcMonet);

                    double val = orderItem.getBasePrice() * unitFactor;
                    orderItem.setUnitPrice(val);

                    double newPrice = AppUtils.round(orderItem.getUnitPrice()
                            , AppStartup.getDecimalPlaces());
                    orderItem.setUnitPriceText(AppUtils.formatValue(newPrice));
                    orderItem.setConsumerPriceText(prcMonetTxt);

                    double kgPrice = orderItem.getBaseKgPrice() * unitFactor;
                    orderItem.setKgPrice(kgPrice);
                }

                // The button shows the unit's name even when the match was on its code.
                bUnit.setText(unitList.get(i).getName());

                isBaseUnit = true;
                break;
            }
        }

        if (!isBaseUnit) {
            // Reached only when the UOM loader also found nothing; the item's own ratio and base
            // UOM name are used, and only this branch records the choice with setSelectedUom.
            if (orderItem.getUomList() == null || orderItem.getUomList().size() <= 0) {

                if (AppSettings.getPriceByUom() == 1) {

                    unitFactor = orderItem.getNumerator() /
                            orderItem.getDenominator();

                    double prcMonet = orderItem.getBaseConsumerPrice() * unitFactor;
                    String prcMonetTxt = AppUtils.formatValue(prcMonet);

                    double val = orderItem.getBasePrice() * unitFactor;
                    orderItem.setUnitPrice(val);

                    double newPrice = AppUtils.round(orderItem.getUnitPrice()
                            , AppStartup.getDecimalPlaces());
                    orderItem.setUnitPriceText(AppUtils.formatValue(newPrice));
                    orderItem.setConsumerPriceText(prcMonetTxt);

                    double kgPrice = orderItem.getBaseKgPrice() * unitFactor;
                    orderItem.setKgPrice(kgPrice);

                }

                bUnit.setText(orderItem.getBaseUomName());
                orderItem.setSelectedUom(bUnit.getText().toString());
            } else {

                if (AppSettings.getPriceByUom() == 1) {
                    // Fallback to the last unit in the list, whose ratio drives the prices and
                    // whose index becomes selectedItemIndex.
                    unitFactor =
                            orderItem.getUomList().get(orderItem.getUomList().size() - 1).getNumerator() / orderItem.getUomList().get(orderItem.getUomList().size() - 1).getDenominator();

                    double prcMonet = orderItem.getBaseConsumerPrice() * unitFactor;
                    String prcMonetTxt = AppUtils.formatValue(prcMonet);

                    double val = orderItem.getBasePrice() * unitFactor;
                    orderItem.setUnitPrice(val);

                    double nPrice = AppUtils.round(orderItem.getUnitPrice(), AppStartup.getDecimalPlaces());
                    orderItem.setUnitPriceText(AppUtils.formatValue(nPrice));
                    orderItem.setConsumerPriceText(prcMonetTxt);

                    double kgPrice = orderItem.getBaseKgPrice() * unitFactor;
                    orderItem.setKgPrice(kgPrice);
                }

                bUnit.setText(orderItem.getUomList().get(orderItem.getUomList().size() - 1).getName());
                selectedItemIndex = orderItem.getUomList().size() - 1;
            }
        }
    }

    /**
     * Copies promotion columns from the row the cursor is on, so the cursor must already be
     * positioned. If any column read throws, the copy stops there, later fields are left unset and
     * the exception is logged. Declared final so it cannot be overridden.
     */
    public final void populatePromotion(PresoldOrderLine promotion, Cursor promoCursor) {
        try {

            promotion.setPromotionCode(promoCursor.getString(promoCursor.getColumnIndex("PromotionCode")));
            promotion.setPromotionDescription(promoCursor.getString(promoCursor.getColumnIndex("PromotionDescription")));
            promotion.setPromotionType(promoCursor.getString(promoCursor.getColumnIndex("PromotionType")));

            promotion.setQualification(promoCursor.getString(promoCursor.getColumnIndex("Qualification")));
            promotion.setQualificationGroup(promoCursor.getInt(promoCursor.getColumnIndex("QualificationGroup")));
            promotion.setAssignmentGroup(promoCursor.getInt(promoCursor.getColumnIndex("AssignmentGroup")));
            promotion.setPerformCriteriaKey(promoCursor.getInt(promoCursor.getColumnIndex("PerformCriteriaKey")));
            promotion.setAmountBasis(promoCursor.getInt(promoCursor.getColumnIndex("AmountBasis")));

            promotion.setPromotionIndicator(promoCursor.getInt(promoCursor.getColumnIndex("PromotionIndicator")));
            promotion.setExclusionOption(promoCursor.getInt(promoCursor.getColumnIndex("ExclusionOption")));
            promotion.setActiveIndicator(promoCursor.getInt(promoCursor.getColumnIndex("ActiveIndicator")));
            promotion.setSequenceNumber(promoCursor.getInt(promoCursor.getColumnIndex("SequenceNumber")));
            promotion.setItemNumber(promoCursor.getString(promoCursor.getColumnIndex("ItemNumber")));
            promotion.setPromotionTypeCode(promoCursor.getInt(promoCursor.getColumnIndex("PromotionTypeCode")));
            promotion.setRangeBasis(promoCursor.getInt(promoCursor.getColumnIndex("RangeBasis")));
            promotion.setItemCode(promoCursor.getString(promoCursor.getColumnIndex("ItemCode")));
            promotion.setPromotionMechanics(promoCursor.getString(promoCursor.getColumnIndex("PromotionMechanics")));
        } catch (Exception e) {
            FileLogger.logException("setPromoDetails", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Restores the original price for the unit whose name or code matches orgUnit ignoring case,
     * clears the price override flags, sets the list price back and zeroes the keypad. When
     * pricing by UOM, the original price is scaled by the unit's ratio: 1.20 with a 6/1 unit gives
     * 7.20. When no unit matches, nothing changes.
     */
    public void resetOriginalPrice(String orgUnit, OrderLines.OrderLine orderItem) {
        try {
            String orginalPrice = "";

            ArrayList<OrderLines.UnitOption> uom = orderItem.getUomList();
            for (int i = 0; i < uom.size(); i++) {
                OrderLines.UnitOption uomResponse = uom.get(i);
                if (orgUnit.equalsIgnoreCase(uomResponse.getName()) ||
                        orgUnit.equalsIgnoreCase(uomResponse.getCode())) {
                    selectedItemIndex = i;
                    if (AppSettings.getPriceByUom() == 1) {
                        unitFactor = uom.get(i).getNumerator() / uom.get(i).getDenominator();
                        double val = orderItem.getOriginalPrice() *
                                unitFactor;
                        orderItem.setUnitPrice(val);
                        double newPrice = AppUtils.round(orderItem.getUnitPrice(), AppStartup.getDecimalPlaces());
                        orginalPrice = AppUtils.formatValue(newPrice);
                    } else {
                        double newPrice = AppUtils.round(orderItem.getOriginalPrice(), AppStartup.getDecimalPlaces());
                        orginalPrice = AppUtils.formatValue(newPrice);
                    }

                    orderItem.setUnitPriceText(orginalPrice);
                    orderItem.setPriceOverride(0);
                    orderItem.setPriceModified(false);
                    orderItem.setListPrice(orderItem.getOriginalPrice());
                    setKeypadValue("0");
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("resetOrginalPrice", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Looks up the item for a scanned EAN and opens its row if it is among visibleItems; items
     * hidden by the current filters or search count as no match and show a toast.
     */
    public void filterScannedResult(String eanCode, boolean eanCheck) {
        try {
            String scannedItemCode = DbCommon
                    .getItemCodeByEAN(this, eanCode, eanCheck);
            int groupIndex = -1;

            // The lookup returns "itemCode,subCode"; a non-empty result without a comma throws on
            // the next index, the exception is logged and no toast is shown.
            if (scannedItemCode.trim().length() > 0) {
                String[] itemCodes = scannedItemCode.split(",");// 0 - is ItemCode 1 -is SubCode
                scannedItemCode = itemCodes[0];
                scannedSubCode = itemCodes[1];// Update Global Variable

                if (visibleItems != null) {
                    for (int i = 0; i < visibleItems.size(); i++) {
                        OrderLines.OrderLine order = visibleItems.get(i);
                        if (order.getItemCode() != null &&
                                order.getItemCode().equals(scannedItemCode)) {
                            groupIndex = i;
                            break;
                        }
                    }
                }
            }

            if (groupIndex > -1) {
                scanMatched = true;
                // Selecting the group first lets getSelectedView return its header view, which
                // performItemClick then receives with the position also used as the id.
                groupList.setSelectedGroup(groupIndex);
                View selectedHeaderView = groupList.getSelectedView();

                groupList.performItemClick(
                        selectedHeaderView,
                        groupIndex,
                        groupIndex
                );
            } else {
                Toast.makeText(this
                        , getString(R.string.Msg_EanNoMatch)
                        , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FileLogger.logException("filterScannedResult", e, this.getClass().getSimpleName());
        }


    }

    /**
     * Builds baseItems from searchedData in four steps: narrow by sub-category or category norms,
     * match the hierarchy filters and filterByStatus, apply filterBySalesMode, then publish and
     * update the line count. It ends with refreshSearch, so the search is applied to the new
     * baseItems and the hooks run a second time. A null list changes nothing.
     */
    public void applyFilters(ArrayList<OrderLines.OrderLine> searchedData) {
        if (searchedData == null)
            return;

        try {
            ArrayList<OrderLines.OrderLine> selectedData = null;
            if (selectedSubId != 0) {

                selectedData = filterBySubNorms(searchedData);
            } else {
                // Category 0 or any special view keeps the whole list here, because filterByStatus
                // does the narrowing for special views later.
                selectedData = (selectedCategoryId == 0 ||
                        selectedTitle.equals(getString(R.string.LblText_OrderTaken)) ||
                        selectedKind.equals("PromoProducts") || selectedKind.equals("SpecialItems") ||
                        selectedTitle.equals(getString(R.string.TitleText_Ret_Dam)) ||
                        selectedKind.equals("StkTake") ||
                        selectedTitle.equals(getString(R.string.Msg_StockHistory)) ||
                        selectedTitle.equals(getString(R.string.Lbl_StockMandatory)) ||
                        selectedTitle.equals(getString(R.string.LblText_InvoiceTaken)) ||
                        selectedTitle.equals(getString(R.string.LblText_NoStock)) ||
                        selectedTitle.equals(getString(R.string.LblText_MSTCK)) ||
                        selectedKind.equals("Regular") || selectedKind.equals("StkTakeOrder") ||
                        selectedKind.equals("PreOrderTaken") || selectedKind.equals("CapQuota")) ?
                        searchedData :
                        TransactionBase.getNormsDataList(this
                                , selectedCategoryId, false, searchedData, true);
            }

            ArrayList<OrderLines.OrderLine> filteredData = new ArrayList<>();
            for (int i = 0; i < selectedData.size(); i++) {
                OrderLines.OrderLine item = selectedData.get(i);
                String brandCode = "", categoryCode = "", normsCode = "";
                // Hierarchy type 0 matches on brand and category codes; any other type matches key
                // prefixes against the group code. Single quotes are stripped before comparing.
                if(AppSettings.getHierarchyType() == 0) {
                    if (item.getBrandCode() != null) {
                        brandCode = item.getBrandCode().replace("'", "");
                    }
                    if (item.getCategoryCode() != null) {
                        categoryCode = item.getCategoryCode().replace("'", "");
                    }
                }else {

                    if (item.getGroupCode() != null) {
                        normsCode = item.getGroupCode().replace("'", "");
                    }
                }

                boolean isFound = false;

                // When no condition holds, for example hierarchy type 0 with no filters and no
                // category, isFound stays false; that is harmless because hasFilters is then false
                // and selectedData is used below.
                if ((primaryFilters != null && primaryFilters.size() > 0) ||
                        (secondaryFilters != null && secondaryFilters.size() > 0) || selectedCategoryId != 0 ||
                        selectedSubId != 0 || normsCode.length() > 0) {
                    if ((primaryFilters != null && primaryFilters.size() > 0) && (secondaryFilters != null && secondaryFilters.size() > 0)) {
                        boolean isBrandExists = false;
                        String parentCode = "";
                        // The first primary key that equals the brand code or starts the group
                        // code is kept as parentCode.
                        for (MultiFilter norms1 : primaryFilters) {
                            if (brandCode.equals(norms1.getKey()) ||
                                    normsCode.startsWith(norms1.getKey())) {
                                isBrandExists = true;
                                parentCode = norms1.getKey();
                                break;

                            }
                        }
                        if (isBrandExists) {
                            // The first secondary key that matches keeps the item. If none
                            // matches, the item is dropped when some secondary key belongs to
                            // parentCode. Example: primary ["10", "50"], secondary ["1020"]: group
                            // "1020xx" is kept, "1099" is dropped, "5011" is kept because no
                            // secondary key starts with "50".
                            for (MultiFilter categoryNorms : secondaryFilters) {
                                if (categoryNorms.getKey().startsWith(parentCode)) {
                                    isBrandExists = false;
                                }
                                if (categoryCode.equals(categoryNorms.getKey()) ||
                                        normsCode.startsWith(categoryNorms.getKey())) {
                                    isBrandExists = true;
                                    break;
                                }
                            }
                        }
                        isFound = isBrandExists;

                        if (!isFound){
                            continue;
                        }else {
                            // An item that passes the hierarchy test can still be removed by the
                            // current special view.
                            if((item = filterByStatus(item)) == null)
                                continue;
                        }

                    } else if ((primaryFilters != null && primaryFilters.size() > 0)) {
                        for (MultiFilter norms1 : primaryFilters) {
                            if (brandCode.equals(norms1.getKey()) || normsCode.startsWith(norms1.getKey())) {
                                isFound = true;

                                OrderLines.OrderLine matchedLine = filterByStatus(item);

                                if (matchedLine != null) {
                                    filteredData.add(matchedLine);
                                }
                            }
                        }
                        continue;
                    } else if ((secondaryFilters != null && secondaryFilters.size() > 0)) {
                        for (MultiFilter categoryNorms1 : secondaryFilters) {
                            if (categoryCode.equals(categoryNorms1.getKey()) ||
                                    normsCode.startsWith(categoryNorms1.getKey())) {
                                isFound = true;

                                OrderLines.OrderLine matchedLine = filterByStatus(item);

                                if (matchedLine != null) {
                                    filteredData.add(matchedLine);
                                }
                            }
                        }
                        continue;
                    } else {
                        // Without hierarchy keys, an item is kept when a category or sub-category
                        // is set, or when matchesWildcard accepts it; with an empty search text
                        // every item is accepted, because each string contains "".
                        isFound = (matchesWildcard(item) ||
                                selectedCategoryId != 0 || selectedSubId != 0);
                        if (isFound) {
                            if (selectedCategoryId != 0) {

                                OrderLines.OrderLine matchedLine = filterByStatus(item);

                                if (matchedLine == null) {
                                    continue;
                                }
                            } else if (selectedSubId != 0) {

                                OrderLines.OrderLine matchedLine = filterByStatus(item);

                                if (matchedLine == null) {
                                    continue;
                                }
                            }
                        }
                    }
                }

                if (isFound)
                    filteredData.add(item);
            }

            // Filtered items are used only when a hierarchy filter, category or sub-category is
            // set; otherwise the sales-mode filter runs on the unfiltered selection.
            boolean hasFilters = (primaryFilters != null && primaryFilters.size() > 0)
                    || (secondaryFilters != null && secondaryFilters.size() > 0)
                    || (selectedCategoryId != 0 || selectedSubId != 0);

            filteredData = filterBySalesMode(
                    hasFilters ? filteredData : selectedData
            );

            baseItems = filteredData;

            onFilteredListReady(filteredData);

            visibleItems = new ArrayList<>();
            visibleItems = filteredData;

            onVisibleItemsUpdated();


            // Line count mode 0 shows the number of lines; any other mode shows the number of
            // distinct non-null group codes, so lines in groups "A", "A", "B" count as 2.
            if(AppSettings.getLineCountMode() == 0) {
                try {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + visibleItems.size());
                } catch (Exception ignored) {
                }
            }else{
                ArrayList<String>groupCodes = new ArrayList<>();
                for (OrderLines.OrderLine order:filteredData){
                    if(order.getGroupCode() !=null){
                        if(!groupCodes.contains(order.getGroupCode())){
                            groupCodes.add(order.getGroupCode());
                        }
                    }
                }
                try
                {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + groupCodes.size());
                } catch (Exception ignored)
                {
                }
            }
            refreshSearch();
        } catch (Exception e) {
            FileLogger.logException("filterdData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Replaces the first line whose item id equals that of dataOrder; if none matches, the list is
     * unchanged.
     */
    public void replaceOrderDetail(ArrayList<OrderLines.OrderLine> orderList, OrderLines.OrderLine dataOrder) {
        try {
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).getItemId().equals(dataOrder.getItemId())) {
                    orderList.set(i, dataOrder);
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("updateMainOrderDetails", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Fills empty quantity texts with a zero per unit joined by "/": an item with three units gets
     * "0/0/0", one with none gets "0". Texts that are null, empty or exactly "0" are replaced; any
     * other value stays. The same object is returned.
     */
    public OrderLines.OrderLine resetDisplayQty(OrderLines.OrderLine dataOrder) {
        try {
            if (dataOrder.getUomList() == null || dataOrder.getUomList().size() == 0) {
                dataOrder.setUomList(UomConverter.loadUomList(this, dataOrder.getItemCode(), true));
            }
            String uomQty = "0";

            for (int i = 0; i < dataOrder.getUomList().size(); i++) {
                if (i > 0)
                    uomQty += "/0";
            }
            if (dataOrder.getDisplayQty() == null || dataOrder.getDisplayQty().length() == 0
                    || dataOrder.getDisplayQty().equals("0")) {
                dataOrder.setDisplayQty(uomQty);
                dataOrder.setBaseQtyText(uomQty);
            }
            if (dataOrder.getShelfQtyText() == null || dataOrder.getShelfQtyText().length() == 0
                    || dataOrder.getShelfQtyText().equals("0")) {
                dataOrder.setShelfQtyText(uomQty);
            }

            if (dataOrder.getBackQtyText() == null || dataOrder.getBackQtyText().length() == 0
                    || dataOrder.getBackQtyText().equals("0")) {
                dataOrder.setBackQtyText(uomQty);
            }
            if (dataOrder.getStoreQtyText() == null || dataOrder.getStoreQtyText().length() == 0
                    || dataOrder.getStoreQtyText().equals("0")) {
                dataOrder.setStoreQtyText(uomQty);
            }
            if (dataOrder.getEndCapQtyText() == null || dataOrder.getEndCapQtyText().length() == 0
                    || dataOrder.getEndCapQtyText().equals("0")) {
                dataOrder.setEndCapQtyText(uomQty);
            }
            if (dataOrder.getTotalQtyText() == null || dataOrder.getTotalQtyText().length() == 0
                    || dataOrder.getTotalQtyText().equals("0")) {
                dataOrder.setTotalQtyText(uomQty);
            }

        } catch (Exception ex) {
            FileLogger.logException("resetDisplayQty", ex, this.getClass().getSimpleName());
        }

        return dataOrder;
    }

    /**
     * Collapses the open row before refiltering so the expanded index does not point at a row that
     * moved, then hides the keypad and passes the query to AppUtils.handleSearch.
     */
    @Override
    public void onSearchQueryChanged(String query) {

        FileLogger.writeTaggedLog("OnBtnSearch:" + query, this.getClass().getSimpleName()
                , 4, "NAV");

        if (expandedPosition >= 0) {
            groupList.collapseGroup(expandedPosition);
        }
        searchText = query;

        refreshSearch();

        if (keypadLayout.getVisibility() == View.VISIBLE) {
            keypadLayout.setVisibility(View.GONE);
            activeFilterIndex = -1;
            footerToolbar.setVisibility(View.VISIBLE);
        }
        AppUtils.handleSearch(this,
                query);
    }

    /**
     * Like refreshSearch but on a given list; with an empty search text the given list itself, not
     * a copy, becomes visibleItems.
     */
    public void applySearchFilter(ArrayList<OrderLines.OrderLine> baseData) {
        try {
            ArrayList<OrderLines.OrderLine> filteredData = !(searchText == null || searchText.length() == 0) ? new ArrayList<>() : baseData;
            if (!(searchText == null || searchText.length() == 0)) {
                for (OrderLines.OrderLine order : baseData) {
                    if (matchesWildcard(order)) {
                        filteredData.add(order);
                    }
                }
            }
            onFilteredListReady(filteredData);
            visibleItems = new ArrayList<>();
            visibleItems = filteredData;
            onVisibleItemsUpdated();
            if (AppSettings.getLineCountMode() == 0) {
                try {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + filteredData.size());
                } catch (Exception ignored) {
                }
            } else {
                ArrayList<String> groupCodes = new ArrayList<>();
                for (OrderLines.OrderLine order : filteredData) {
                    if (order.getGroupCode() != null) {
                        if (!groupCodes.contains(order.getGroupCode())) {
                            groupCodes.add(order.getGroupCode());
                        }
                    }
                }
                try {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + groupCodes.size());
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            FileLogger.logException("filteredDataForSearch", e, this.getClass().getSimpleName());
        }

    }

    /**
     * With a sub-category title set, the promotion view keeps promotion-flag lines and marks them
     * editable when the promotion category is editable; any other view takes the norms list for
     * selectedSubId. Without a title the input list is returned; when the "All" category is
     * editable every line is first marked editable. An exception in the first part returns the
     * lines matched so far.
     */
    public ArrayList<OrderLines.OrderLine> filterBySubNorms(ArrayList<OrderLines.OrderLine> oData) {
        ArrayList<OrderLines.OrderLine> matchedLines = new ArrayList<>();
        try {
            if (subTitle != null &&
                    !subTitle.equals("")) {
                if (selectedKind.equals("PromoProducts")) {
                    int isEdited = 0;
                    for (DbCategoryBase dbCategories : TransactionBase.categories) {
                        if (dbCategories.getCode().equals("PromoProducts") && dbCategories.getEditable() == 1) {
                            isEdited = 1;
                            break;
                        }
                    }
                    for (OrderLines.OrderLine order : oData) {
                        if (order.getPromoFlag() != null && order.getPromoFlag().equals("1")) {
                            order.setNormEditable(isEdited);
                            matchedLines.add(order);
                        }
                    }
                    return matchedLines;
                }
                return TransactionBase.getNormsDataList(this, selectedSubId, true, oData, true);
            }
        } catch (Exception e) {
            FileLogger.logException("getFilteredSubNormsList", e, this.getClass().getSimpleName());
            return matchedLines;
        }

        try {
            for (DbCategoryBase dbCategories : TransactionBase.categories) {
                if (dbCategories.getDescription().equals(getString(R.string.Msg_All)) && dbCategories.getEditable() == 1) {
                    for (int i = 0; i < oData.size(); i++) {
                        oData.get(i).setNormEditable(dbCategories.getEditable());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getFilteredSubNormsList", e, this.getClass().getSimpleName());
        }

        return oData;
    }

    /**
     * Copies the category at the index into the selection fields and calls refreshList, which is
     * empty here.
     */
    public void onCategorySelected(int item) {
        try {
            DbCategoryBase data = getCategoryAt(item);
            selectedCategoryId = data.getId();
            selectedKind = data.getCode();
            selectedTitle = data.getDescription();
            selectedLabel = data.getLabel();

            refreshList();
        } catch (Exception e) {
            FileLogger.logException("ProcessRBCategoryItemSelected - onItemSelected", e, this.getClass().getSimpleName());
        }
    }


    /**
     * Each space-separated word must appear, ignoring case, in the item code (or alternate code
     * when that setting is on), the description or the second description. "cola 330" matches
     * "COLA CAN 330ML". Double spaces give empty words, which match anything. A null text throws;
     * the catch then returns true if earlier words had matched.
     */
    public boolean matchesWildcard(OrderLines.OrderLine line) {
        boolean result = false;
        boolean isFound = false;
        try {
            String[] parts = String.valueOf(searchText).contains(" ")
                    ? String.valueOf(searchText).split(" ")
                    : new String[]{String.valueOf(searchText)};


            for (String part : parts) {
                String stringToCompare, valueToCompare;
                if (AppSettings.getSearchByAltCode() == 1) {
                    stringToCompare = line.getAltItemCode().toUpperCase();
                    valueToCompare = part.toUpperCase();
                } else {
                    stringToCompare = line.getItemCode().toUpperCase();
                    valueToCompare = part.toUpperCase();
                }

                boolean idContains = stringToCompare.contains(valueToCompare);

                if (line.getDescription().toUpperCase().contains(part.toUpperCase())
                        || line.getSecondDescription().toUpperCase().contains(part.toUpperCase())
                        || idContains) {
                    isFound = true; // every search word must match the code or a description
                } else {
                    return false;
                }
            }
            result = isFound;

        } catch (Exception e) {
            result = isFound;
            FileLogger.logException("wildCardFilter", e, this.getClass().getSimpleName());
        }

        return result;
    }

    // An item is kept when at least one filter matches and no enabled filter rejects it
    public final ArrayList<OrderLines.OrderLine> filterBySalesMode(ArrayList<OrderLines.OrderLine> oData) {
        // Example: filters OrderTaken enabled and PromoProducts enabled; a non-promotion line with
        // quantity 5 is first marked valid and then rejected by the promotion check. The
        // unfulfilled filters can only mark an item valid, never reject it, and unknown keys are
        // ignored. An empty or null filter list returns the input list itself; an exception
        // returns the lines matched so far.
        ArrayList<OrderLines.OrderLine> matchedLines = new ArrayList<>();
        try {


            if (multiFilters == null || multiFilters.size() <= 0)
                return oData;
            int normId;
            for (OrderLines.OrderLine order : oData) {
                boolean isValid = false;
                filterLoop:
                for (MultiFilter share : multiFilters) {
                    switch (share.getKey()) {
                        case "OrderTaken":
                            if (share.isEnabled() && order.getOrderQty() > 0) {
                                isValid = true;
                            }
                            else if (!share.isEnabled() && order.getOrderQty() == 0) {
                                isValid = true;
                            }
                            else {
                                isValid = false;
                                break filterLoop;
                            }
                            break;

                        case "PreOrderTaken":
                            if (share.isEnabled() && order.getPreOrderQty() > 0) {
                                isValid = true;
                            }
                            else if (!share.isEnabled() && order.getPreOrderQty() == 0) {
                                isValid = true;
                            }
                            else {
                                isValid = false;
                                break filterLoop;
                            }
                            break;
                        case "StkTakeOrder":
                        case "StkTake":
                            normId = order.getAvailability();
                            if (share.isEnabled() && (normId != -1 && normId != 3))
                                isValid = true;
                            else if (!share.isEnabled() && normId == -1) {
                                isValid = true;
                            }
                            else {
                                isValid = false;
                                break filterLoop;
                            }
                            break;
                        case "PromoProducts":
                            if (share.isEnabled()) {
                                if (order.getPromoFlag() != null && order.getPromoFlag().equals("1")) {
                                    isValid = true;
                                } else {
                                    isValid = false;
                                    break filterLoop;
                                }
                            }
                            break;

                        case "Unfulfilled_SKU":
                            if ((order.getFulfilledQty() == 0) && order.getUnfulfilledQty() > 0) {
                                isValid = true;
                            }
                            break;

                        case "Unfulfilled_QTY":
                            if ((order.getFulfilledQty() > 0) && order.getUnfulfilledQty() > 0) {
                                isValid = true;
                            }
                            break;

                    }
                }
                if (isValid) {
                    matchedLines.add(order);
                }
            }

        } catch (Exception e) {
            FileLogger.logException("getSales5Filter", e, this.getClass().getSimpleName());
        }
        return matchedLines;
    }

    /**
     * Opens the filter screen with five selected ids and descriptions in the order primary,
     * secondary, category, sub-category and sales mode. The category lists go through static
     * fields of FilterHierarchyV3, so they are shared rather than sent in the intent.
     * Sub-categories are cloned so changes on that screen do not touch this screen's objects.
     */
    public void openFilterHierarchy(int requestCode) {
        try {

            ArrayList<String> filterId = new ArrayList<>();
            ArrayList<String> description = new ArrayList<>();
            if (primaryFilters != null && primaryFilters.size() > 0) {
                filterId.add("Selected");
                description.add(getString(R.string.Msg_MultiSelected));
            } else {
                filterId.add("ALL");
                description.add(getString(R.string.Msg_All));
            }
            if (secondaryFilters != null && secondaryFilters.size() > 0) {
                filterId.add("Selected");
                description.add(getString(R.string.Msg_MultiSelected));
            } else {
                filterId.add("ALL");
                description.add(getString(R.string.Msg_All));
            }
            // With no category chosen, the first category's id is sent, so an empty category list
            // throws here, the exception is logged and the screen is not opened.
            filterId.add(this.selectedCategoryId == 0 ? String.valueOf(TransactionBase.categories.get(0).getId()) : String.valueOf(this.selectedCategoryId));
            description.add(selectedTitle);


            if (selectedSubId == 0) {
                filterId.add("ALL");
            } else {
                filterId.add(String.valueOf(selectedSubId));
            }
            description.add(!subTitle.equals("") ?
                    subTitle : getString(R.string.Msg_IQAll));
            if (multiFilters != null && multiFilters.size() > 0) {
                filterId.add("Selected");
                description.add(getString(R.string.Msg_MultiSelected));

            } else {
                filterId.add("ALL");
                description.add(getString(R.string.Msg_All));
            }
            Intent i = new Intent(this, FilterHierarchyV3.class);
            FilterHierarchyV3.levelLists = new ArrayList<>();
            FilterHierarchyV3.productCategories = allCategories;
            FilterHierarchyV3.levelLists.add(topCategories);
            FilterHierarchyV3.levelLists.add(secondaryCategories);
            FilterHierarchyV3.levelLists.add(TransactionBase.categories);
            if (subCategories.size() > 0) {

                ArrayList<DbCategoryBase> newSubCategories = new ArrayList<>(subCategories.size());
                for (DbCategoryBase category : subCategories) {
                    newSubCategories.add(category.clone());
                }
                FilterHierarchyV3.levelLists.add(newSubCategories);
            }
            // The size sent is the number of level lists plus one; a fourth level is present only
            // when sub-categories exist.
            i.putExtra(FilterHierarchyV3.EXTRA_FILTER_SIZE, FilterHierarchyV3.levelLists.size() + 1);
            i.putExtra(FilterHierarchyV3.EXTRA_FILTER_TYPE, (byte) AppSettings.getHierarchyType());
            i.putStringArrayListExtra(FilterHierarchyV3.EXTRA_SELECTED_ID, filterId);

            i.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC, multiFilters);
            i.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL1, primaryFilters);
            i.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL2, secondaryFilters);

            // The requestCode argument travels as an extra; the result itself comes back under
            // filterRequestCode.
            i.putExtra(FilterHierarchyV3.EXTRA_SELECTED_FILTER, requestCode);
            i.putExtra(FilterHierarchyV3.EXTRA_SCREEN_TYPE, 0);
            i.putStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC", description);
            i.putExtra("com.evdenor.xnapppresales.INTENT_DATA_NORM_ALL_ID", this.allNormId);
            i.putExtra("isFromOrderTaking", false);
            startActivityForResult(i, filterRequestCode);
        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, this.getClass().getSimpleName());
        }


    }

    /**
     * Returns the largest category id, or 0 for an empty list or one whose ids are all 0 or less.
     */
    public int getMaxCategoryId(ArrayList<DbCategoryBase> catList) {
        int maxId = 0;

        try {
            for (DbCategoryBase myCategory : catList) {
                if (maxId < myCategory.getId()) {
                    maxId = myCategory.getId();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getmaxId", e, this.getClass().getSimpleName());
        }
        return maxId;
    }

    /**
     * An out-of-range index returns a new blank category and logs the error, so callers get an
     * object rather than an exception.
     */
    public DbCategoryBase getCategoryAt(int item) {
        DbCategoryBase catItem = new DbCategoryBase();
        try {
            catItem = TransactionBase.categories.get(item);
        } catch (Exception e) {
            FileLogger.logException("getNormsDetails", e, this.getClass().getSimpleName());
        }
        return catItem;
    }

    @Override
    public void onSwipeRight() {
        // Route type 6 disables swipe navigation. An open keypad entry is finished and its row
        // collapsed before the category changes, then the category chip is rebuilt.
        if (RouteControlDao.getRouteType() != 6) {
            if (activeFilterIndex != -1) {
                calculatorDone();
                groupList.collapseGroup(activeFilterIndex);
            }
            onBtnPrevFilter(null);
            onBtnNextFilterSub();
        }
    }

    @Override
    public void onSwipeLeft() {
        // Same as a right swipe but moves to the next category, wrapping to the first.
        if (RouteControlDao.getRouteType() != 6) {
            if (activeFilterIndex != -1) {
                calculatorDone();
                groupList.collapseGroup(activeFilterIndex);
            }
            onBtnNextFilter();
            onBtnNextFilterSub();
        }
    }

    /**
     * Hook that receives each filtered list before it becomes visibleItems; empty here.
     */
    public void onFilteredListReady(ArrayList<OrderLines.OrderLine> filteredData) {
    }

    public boolean onPromotionItemClick(int position)
    {
        try
        {
            // Returns true when the tapped line is an active promotion, even if no entry in
            // promotions has its item code and nothing opens; a null promotion flag throws, is
            // logged and gives false.
            OrderLines.OrderLine dataOrder = itemList.get(position);
            if(dataOrder.getPromoFlag().equals("1") && dataOrder.getPromoDisabled() == 0) {
                for (int i = 0; i < promotions.size(); i++) {
                    PresoldOrderLine promotion = promotions.get(i);
                    // Open the promotion details for the promotion of this item
                    if (dataOrder.getItemCode().equals(promotion.getItemCode())) {

                        // The details screen is started with request code 6 and told which screen
                        // called it from the route type: 4 means order taking, any other value
                        // invoice sales.
                        Intent promoDetails = new Intent(this, PromotionDetailsMainV1.class);
                        promoDetails.putExtra("PromoItemNumber", dataOrder.getItemCode());
                        promoDetails.putExtra("PromoTypeCode", promotion.getPromoTypeCode());
                        promoDetails.putExtra("PromoQualification", promotion.getQualification());
                        promoDetails.putExtra("CallingClass",
                                RouteControlDao.getRouteType() == 4 ? "OrderTaking" : "InvoiceSales");
                        promoDetails.putExtra("CustomerID", CustomerData.getCustomerId());

                        promoDetails.putExtra("AllowCapQuota"
                                , promotion.getAllowCapQuota()
                        );
                        startActivityForResult(promoDetails, 6);
                        break;
                    }
                }
                return true;
            }
        }
        catch (Exception e)
        {
            FileLogger.logException("onPromotionItemClick", e, this.getClass().getSimpleName());

        }
        return false;
    }

    /**
     * When the unit button shows Dozen (ignoring case) and dozens are not disabled, the whole
     * number in text is multiplied by 12, so "3" becomes "36". Text that is not a whole number is
     * logged and gives "".
     */
    public String applyDozenConversion(String text) {

        String unitCount = "";
        try {

            if (!unitButton.getText().toString().equalsIgnoreCase(
                    getResources().getString(R.string.LblText_Dozen)
            ) || dozenDisabled
            ) {
                return text;
            }
            unitCount = String.valueOf(Integer.parseInt(text) * 12);

        } catch (Exception ex) {
            FileLogger.logException("dozenCalculation", ex, this.getClass().getSimpleName());
        }

        return unitCount;
    }

    public void loadPromotions(int itemMode) {
        try {
            // Clears the shared list first so promotions of an earlier transaction do not remain.
            if (promotions != null) {
                promotions.clear();
            }

            String transactionNumber = null;

            // Order transactions are keyed by the transaction date text and mode 2 by the delivery
            // note; any other mode queries with a null key.
            if (itemMode == FlagHolder.TRANSACTION_ORDER) {
                transactionNumber = OrderTransaction.getTransactionDateText();
            } else if (itemMode == 2) {
                transactionNumber = InvoiceWriter.getDeliveryNote();
            }

            Cursor cursor = promotionDao.getItemWisePromotionList(1, transactionNumber);
            if (cursor != null) {
                String itemCode = "";
                int giftAllowed = 0;
                // Rows of the same item code that follow one another share the DisableGiftIcon of
                // the first of those rows; it is read again only when the code changes.
                if (cursor.moveToFirst()) {
                    itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
                    giftAllowed = cursor.getInt(cursor.getColumnIndex("DisableGiftIcon"));
                    do {
                        PresoldOrderLine promotion = new PresoldOrderLine();
                        try {
                            if (!itemCode.equals(cursor.getString(cursor.getColumnIndex("ItemCode")))) {
                                itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
                                giftAllowed = cursor.getInt(cursor.getColumnIndex("DisableGiftIcon"));
                            }

                            promotion.setDisableGiftIcon(giftAllowed);
                            promotion.setPromotionPlanNumber(cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber")));
                            promotion.setPromotionQuotaCode(cursor.getString(cursor.getColumnIndex("PromotionQuotaCode")));
                            promotion.setAllowPromotionQuota(cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota")));
                            promotion.setPromotionQuota(cursor.getDouble(cursor.getColumnIndex("PromotionQuota")));
                            promotion.setPromotionAchieved(cursor.getDouble(cursor.getColumnIndex("PromotionAchieved")));
                            promotion.setDisplayType(cursor.getInt(cursor.getColumnIndex("DisplayType")));

                            promotion.setAllowCapQuota(cursor.getInt(cursor.getColumnIndex("AllowCapQuota")));
                            promotion.setAllowLocationQuota(cursor.getInt(cursor.getColumnIndex("AllowLocationQuota")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        populatePromotion(promotion, cursor);
                        // Promotions with a location quota are kept only when DbCommon accepts
                        // their range basis, sequence, plan and indicator; all others are always
                        // kept.
                        if (promotion.getAllowLocationQuota() != 0) {
                            boolean isValid = DbCommon.isPromotionQuotaValid(this,
                                    promotion.getRangeBasis(),
                                    promotion.getSequenceNumber(),
                                    promotion.getPromotionPlanNumber(),
                                    promotion.getPromotionIndicator()
                            );
                            if (isValid) {
                                promotions.add(promotion);
                            }
                        } else {
                            promotions.add(promotion);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            FileLogger.logException("setPromotionData", e, this.getClass()
                    .getSimpleName());
        }
    }

    /**
     * Publishes a summary list, filtered by the search text when there is one. A null list changes
     * nothing.
     */
    public void setOrderSummaryData(ArrayList<OrderLines.OrderLine> oList)
    {
        if (oList != null) {
            try {
                ArrayList<OrderLines.OrderLine> filteredData = new ArrayList<>();
                for (int i = 0; i < oList.size(); i++) {
                    OrderLines.OrderLine item = oList.get(i);
                    if(!searchText.equals("")) {
                        if (matchesWildcard(item)) {
                            filteredData.add(item);
                        }
                    }
                }
                visibleItems = new ArrayList<>();
                if(!searchText.equals("")) {
                    onFilteredListReady(filteredData);
                    visibleItems = filteredData;
                }
                else {
                    onFilteredListReady(oList);
                    visibleItems = oList;
                }


                // The line count is always taken from the full oList, whether or not a search is
                // active.
                if(AppSettings.getLineCountMode() == 0) {
                    try {
                        TextView dlTotalLines = findViewById(R.id.tvLine);
                        dlTotalLines.setText("L: " + oList.size());
                    } catch (Exception ignored) {
                    }
                }else{
                    ArrayList<String>groupCodes = new ArrayList<>();
                    for (OrderLines.OrderLine order:oList){
                        if(order.getGroupCode() !=null){
                            if(!groupCodes.contains(order.getGroupCode())){
                                groupCodes.add(order.getGroupCode());
                            }
                        }
                    }
                    try
                    {
                        TextView dlTotalLines = findViewById(R.id.tvLine);
                        dlTotalLines.setText("L: " + groupCodes.size());
                    } catch (Exception ignored)
                    {
                    }
                }


                onVisibleItemsUpdated();

            } catch (Exception e) {
                FileLogger.logException("setDataOrderSummary", e, this.getClass().getSimpleName());
            }
        }

    }

    // Returns 1 when saved, 0 on failure and 2 when there was nothing to save
    public int updateCustomerInventory(ArrayList<OrderLines.OrderLine> oData) {
        // Example: a line with availability 1 and total stock 4 is saved; the same line with
        // availability 3, or locked, is skipped; availability 0 is saved even with no stock.
        int result = 0;
        try {
            HashMap<Integer, HashMap<String, String>> inventoryToUpdate = new HashMap<>();
            for (OrderLines.OrderLine order : oData) {
                int sMode = order.getAvailability();
                if (sMode != 3 && order.getInventoryLocked() == 0 && (order.getTotalStock() > 0 || sMode == 0)) {

                    HashMap<String, String> inventoryData = new HashMap<>();
                    inventoryData.put("QtyLoc1Case", String.valueOf(order.getBackStock()));
                    inventoryData.put("QtyLoc2Case", String.valueOf(order.getStoreStock()));
                    inventoryData.put("QtyLoc3Case", String.valueOf(order.getEndCapStock()));
                    inventoryData.put("ShelfStockCase", String.valueOf(order.getShelfStock()));
                    inventoryData.put("OldestCode", String.valueOf(order.getOldestCode()));
                    inventoryData.put("ExchangeQty", String.valueOf(order.getExchangeQty()));
                    inventoryData.put("PriceToConsumer", AppUtils.toDbValue(order.getConsumerPriceText()));
                    inventoryData.put("Available", String.valueOf(order.getAvailability()));
                    inventoryData.put("DisplayItemQuantity1", AppUtils.toDbValue(order.getShelfQtyText()));
                    inventoryData.put("DisplayItemQuantity2", AppUtils.toDbValue(order.getBackQtyText()));
                    inventoryData.put("DisplayItemQuantity3", AppUtils.toDbValue(order.getStoreQtyText()));
                    inventoryData.put("DisplayItemQuantity4", AppUtils.toDbValue(order.getEndCapQtyText()));
                    inventoryData.put("DisplayTotalQty", AppUtils.toDbValue(order.getTotalQtyText()));
                    // Keyed by the integer item id, so a later line with the same id replaces the
                    // earlier one in the batch.
                    inventoryToUpdate.put(AppUtils.toInteger(order.getItemId()), inventoryData);
                }
            }
            boolean isCreated;
            if (inventoryToUpdate.size() > 0) {

                // CustomerInventory.prepare runs in both branches, before saving when there is
                // data and alone when there is none.
                CustomerInventory.prepare(this);
                isCreated = CustomerInventory.saveInventory(this, inventoryToUpdate);
                result = isCreated ? 1 : 0;

            } else {

                result = 2;
                CustomerInventory.prepare(this);
            }
        } catch (Exception e) {
            // An exception returns 0, the same value as a failed save.
            FileLogger.logException("updateCustomerInventory", e, this.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Collapses the open row first, then opens the filter screen with -1 as the selected filter.
     */
    public void openFilterScreen() {
        if (expandedPosition >= 0) {
            groupList.collapseGroup(expandedPosition);
        }
        openFilterHierarchy(-1);
    }

    public void showStockCannotEditAlert() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                .setMessage(getString(R.string.Msg_StockCanNotEdit))
                .setNeutralButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The footer comes back only when the keypad is hidden, since the two take
                        // the same place on screen.
                        if (keypadLayout.getVisibility() != View.VISIBLE) {
                            footerToolbar.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();
    }

    /**
     * Called after a category or filter change; empty here, so the list is reloaded only if an
     * overriding class does it.
     */
    public void refreshList() {
    }

    /** While locked, a tap on an open row is not taken as a second tap. */
    public boolean isGroupLocked() {
        // Only returns the flag; setLocked is the only writer.
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /** Rebuilds the filter chips from filterResponses. */
    public void refreshFilters() {
        // Rebuilds the chip row from the current filterResponses.
        CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);
    }

    public void refreshSearch() {
        try {

            // With useAllItems on, the search runs over the full list and the filtered base list
            // is ignored.
            if(useAllItems){
                applySearchFilter(allItems);
                return;
            }

            ArrayList<OrderLines.OrderLine> filteredData = new ArrayList<>();
            int ss = baseItems != null ? baseItems.size() : 0;
            // An empty search publishes baseItems itself, so later changes to that list also
            // change visibleItems.
            if (searchText != null && searchText.length() != 0) {
                for (OrderLines.OrderLine order : baseItems) {
                    if (matchesWildcard(order)) {
                        filteredData.add(order);
                    }
                }
            } else {
                filteredData = baseItems;
            }
            onFilteredListReady(filteredData);
            visibleItems = new ArrayList<>();
            visibleItems = filteredData;


            onVisibleItemsUpdated();
            // Same two counting modes as applyFilters: lines, or distinct group codes.
            if(AppSettings.getLineCountMode() == 0) {
                try
                {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + filteredData.size());
                } catch (Exception ignored)
                {
                }
            }else{
                ArrayList<String>groupCodes = new ArrayList<>();
                for (OrderLines.OrderLine order:filteredData){
                    if(order.getGroupCode() !=null){
                        if(!groupCodes.contains(order.getGroupCode())){
                            groupCodes.add(order.getGroupCode());
                        }
                    }
                }
                try
                {
                    TextView dlTotalLines = findViewById(R.id.tvLine);
                    dlTotalLines.setText("L: " + groupCodes.size());
                } catch (Exception ignored)
                {
                }
            }

        } catch (Exception e) {
            FileLogger.logException("filteredDataForSearch", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Reads reasons of type 9 in the cursor's order; the check after each add means the list ends
     * with at most five entries.
     */
    public ArrayList<String> getTopDescriptions() {
        ArrayList<String> lastFourDescriptions = new ArrayList<>();
        Cursor cursorTopReason = DbCommon.getReasonList(this, 9);
        if (cursorTopReason != null) {
            if (cursorTopReason.moveToFirst()) {
                do {
                    String description = cursorTopReason.getString(cursorTopReason.getColumnIndex("Description"));
                    lastFourDescriptions.add(description);

                    // Stop once more than four descriptions are collected
                    if (lastFourDescriptions.size() > 4) {
                        break;
                    }

                } while (cursorTopReason.moveToNext());
            }
            // The cursor is closed whether or not rows were read.
            cursorTopReason.close();
        }
        return lastFourDescriptions;
    }

    /**
     * Saves the stock typed for the current location, moves the keypad to the next location,
     * recomputes the line's total stock and status, and loads the new location's quantity back
     * into the keypad. The edited line is then copied into whichever of locationItems and
     * OrderTaking.orderLines has a live adapter.
     */
    public void onBtnKeyPadLocation(View view)
    {
        try {
            // Finishes and clears the pending keypad entry before the location changes, so the
            // value typed is stored under the old location.
            calculatorDone();
            resetCalculator();
            if (value.equals(""))
                value = "0";

            displayValue("0");

            FileLogger.writeTaggedLog("onBtnKeyPadLocation", this.getClass().getSimpleName()
                    , 2, "NAV");
            boolean isFound = false;

            // The line edited is the expanded row, so expandedPosition must be a valid index into
            // itemList.
            OrderLines.OrderLine dataOrder = itemList.get(expandedPosition);

            Button bUnit = (Button) findViewById(R.id.btnStkKeyPadUnit);
            String orginalBaseUom = AppConfig.baseUom.toUpperCase();

            if (dataOrder.getUomList() == null || dataOrder.getUomList().size() == 0) {
                dataOrder.setUomList(UomConverter.loadUomList(this, dataOrder.getItemCode(), true));
            }

            ArrayList<OrderLines.UnitOption> unitOptions = dataOrder.getUomList();
            for (int i = 0; i < unitOptions.size(); i++) {
                OrderLines.UnitOption uomResponse = unitOptions.get(i);
                // The unit button is reset to the configured base unit for every location; without
                // a match it falls back to the last unit, or to the item's base UOM name when it
                // has no units.
                if (orginalBaseUom.equals(uomResponse.getName().toUpperCase()) ||
                        orginalBaseUom.equals(uomResponse.getCode().toUpperCase())) {
                    selectedItemIndex = i;
                    shelfIndex = i;
                    backIndex = i;
                    storeIndex = i;

                    bUnit.setText(unitOptions.get(i).getName());
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                if (dataOrder.getUomList() != null && dataOrder.getUomList().size() > 0) {
                    bUnit.setText(dataOrder.getUomList().get(dataOrder.getUomList().size() - 1).getName());
                    selectedItemIndex = dataOrder.getUomList().size() - 1;
                    shelfIndex = dataOrder.getUomList().size() - 1;
                    backIndex = dataOrder.getUomList().size() - 1;
                    storeIndex = dataOrder.getUomList().size() - 1;
                } else {
                    bUnit.setText(dataOrder.getBaseUomName());
                }
            }

            Button btnKeyPadLocation = (Button) findViewById(R.id.btnKeyPadLocation);

            // Negative stock for the location being left is set to 0 before its text is formatted;
            // each case then sets the next location and its label and colour.
            switch (keypadLocation) {
                case Shelf:
                    if (dataOrder.getShelfStock() < 0) {
                        dataOrder.setShelfStock(0);
                        dataOrder.setShelfStockUnits(0);
                    }
                    dataOrder.setShelfQtyText(UomConverter.formatQuantity(this,
                            dataOrder.getItemCode(),
                            dataOrder.getShelfStock(), true));
                    dataOrder.getShelfQtyText();
                    keypadLocation = KeyPadLocation.Back;
                    btnKeyPadLocation.setText(keypadLabels != null && keypadLabels.size() >= 4 ? keypadLabels.get(1) : getString(R.string.LblText_Display));
                    btnKeyPadLocation.setBackgroundResource(
                            R.drawable.keypad_keys_blue);
                    break;
                case Back:
                    if (dataOrder.getBackStock() < 0) {
                        dataOrder.setBackStock(0);
                        dataOrder.setBackStockUnits(0);
                    }
                    dataOrder.setBackQtyText(UomConverter.formatQuantity(this,
                            dataOrder.getItemCode(),
                            dataOrder.getBackStock(), true)    );
                    dataOrder.getBackQtyText();
                    keypadLocation = KeyPadLocation.Store;
                    btnKeyPadLocation.setText(keypadLabels != null && keypadLabels.size() >= 4 ? keypadLabels.get(2) : getString(R.string.LblText_Store));
                    btnKeyPadLocation.setBackgroundResource(
                            R.drawable.keypad_keys_red);
                    break;
                case Store:
                    if (dataOrder.getStoreStock() < 0) {
                        dataOrder.setStoreStock(0);
                        dataOrder.setStoreStockUnits(0);
                    }
                    dataOrder.setStoreQtyText(UomConverter.formatQuantity(this,
                            dataOrder.getItemCode(),
                            dataOrder.getStoreStock(), true));
                    dataOrder.getStoreQtyText();
                    keypadLocation = KeyPadLocation.EndCap;
                    btnKeyPadLocation.setText(keypadLabels != null && keypadLabels.size() >= 4 ? keypadLabels.get(3) : getString(R.string.LblText_EndCap));
                    btnKeyPadLocation.setBackgroundResource(R.drawable.keypad_keys_scheme);
                    break;
                case EndCap:
                    if (dataOrder.getEndCapStock() < 0) {
                        dataOrder.setEndCapStock(0);
                        dataOrder.setEndCapStockUnits(0);
                    }
                    dataOrder.setEndCapQtyText(UomConverter.formatQuantity(this,
                            dataOrder.getItemCode(),
                            dataOrder.getEndCapStock(), true));
                    dataOrder.getEndCapQtyText();
                    keypadLocation = KeyPadLocation.Shelf;
                    btnKeyPadLocation.setText(keypadLabels != null && keypadLabels.size() >= 4 ? keypadLabels.get(0) : getString(R.string.LblText_shelf));
                    btnKeyPadLocation.setBackgroundResource(
                            R.drawable.keypad_keys_green);
                    break;
                default:
                    break;
            }


            // Total stock is the sum of the four locations: shelf 2, back 3, store 0 and end cap 1
            // give 6.
            double total =
                    (0);
            total += dataOrder.getShelfStock();
            total += dataOrder.getBackStock();
            total += dataOrder.getStoreStock();
            total += dataOrder.getEndCapStock();
            dataOrder.setTotalStock(total);

            // With grouping, the walk stops at the line itself and marks it stocked only when the
            // total is above 0; in this mode the status is never set to -1.
            if (RouteSettings.getShelfStockGrouping() == 1) {
                for (int i = 0; i < itemList.size(); i++) {
                    OrderLines.OrderLine groupLine = itemList.get(i);
                    if (groupLine.getGroupCode() != null && dataOrder.getGroupCode() != null) {
                        if (groupLine.getGroupCode().equals(dataOrder.getGroupCode())) {
                            if (groupLine.getItemId() == dataOrder.getItemId()) {
                                if (total > 0) {
                                    groupLine.setStockStatus(1);
                                }
                                break;
                            } else {
                                itemList.set(i, groupLine);
                            }
                        }
                    }
                }
            } else {
                if (total > 0) {
                    dataOrder.setStockStatus(1);
                } else {
                    dataOrder.setStockStatus(-1);
                }
            }

            // Restore KeyPad Value
            dataOrder.setTotalQtyText(UomConverter.formatQuantity(this,
                    dataOrder.getItemCode(),
                    dataOrder.getTotalStock(), true));

            // The new location's text is split on "/" and the part at the index of the unit shown
            // on the button is loaded: text "2/5" with units [CASE, PC] and PC shown loads "5". A
            // text without "/" is loaded whole.
            switch (keypadLocation) {
                case Shelf:
                    if (dataOrder.getShelfQtyText().contains("/")) {
                        String[] qtyParts = dataOrder.getShelfQtyText().split("/");
                        ArrayList<OrderLines.UnitOption> uomResponses = dataOrder.getUomList();
                        for (int i = 0; i < qtyParts.length; i++) {
                            OrderLines.UnitOption uomResponse = uomResponses.get(i);
                            if (uomResponse.getName().equals(bUnit.getText().toString())) {
                                value =
                                        qtyParts[i];
                            }
                        }
                    } else {
                        value =
                                dataOrder.getShelfQtyText();
                    }
                    break;
                case Back:
                    if (dataOrder.getBackQtyText().contains("/")) {
                        String[] qtyParts = dataOrder.getBackQtyText().split("/");
                        ArrayList<OrderLines.UnitOption> uomResponses = dataOrder.getUomList();
                        for (int i = 0; i < qtyParts.length; i++) {
                            OrderLines.UnitOption uomResponse = uomResponses.get(i);
                            if (uomResponse.getName().equals(bUnit.getText().toString())) {
                                value =
                                        qtyParts[i];
                            }
                        }
                    } else {
                        value =
                                dataOrder.getBackQtyText();
                    }
                    break;
                case Store:
                    if (dataOrder.getStoreQtyText().contains("/")) {
                        String[] qtyParts = dataOrder.getStoreQtyText().split("/");
                        ArrayList<OrderLines.UnitOption> uomResponses = dataOrder.getUomList();
                        for (int i = 0; i < qtyParts.length; i++) {
                            OrderLines.UnitOption uomResponse = uomResponses.get(i);
                            if (uomResponse.getName().equals(bUnit.getText().toString())) {
                                value =
                                        qtyParts[i];
                            }
                        }
                    } else {
                        value =
                                dataOrder.getStoreQtyText();
                    }
                    break;
                case EndCap:
                    if (dataOrder.getEndCapQtyText().contains("/")) {
                        String[] qtyParts = dataOrder.getEndCapQtyText().split("/");
                        ArrayList<OrderLines.UnitOption> uomResponses = dataOrder.getUomList();
                        for (int i = 0; i < qtyParts.length; i++) {
                            OrderLines.UnitOption uomResponse = uomResponses.get(i);
                            if (uomResponse.getName().equals(bUnit.getText().toString())) {
                                value =
                                        qtyParts[i];
                            }
                        }
                    } else {
                        value =
                                dataOrder.getEndCapQtyText();
                    }
                    break;
                default:
                    break;
            }

            // The adapters are notified before the copy; the line object changed is the one the
            // adapter shows, so the view already has the new values.
            if (stockAdapter != null) {
                stockAdapter.notifyDataSetChanged();
                replaceOrderDetail(
                        locationItems,
                        dataOrder
                );
            }
            if (orderAdapter != null)
            {
                orderAdapter.notifyDataSetChanged();
                replaceOrderDetail(
                        OrderTaking.orderLines,
                        dataOrder
                );
            }

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadLocation", ex, this.getClass().getSimpleName());
        }
    }


    public void onBtnPrevFilter(View view)
    {
        try
        {

            FileLogger.writeTaggedLog("onBtnPrevFilter", this.getClass().getSimpleName()
                    , 4, "NAV");
            // Switching category turns off the all-items search and hides the keypad before
            // anything else.
            useAllItems = false;

            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);


            // Clears the sub-category and the kind; onCategorySelected below sets the kind again
            // from the new category.
            resetSubNormsFilter();



            int itemIndex = -1;
            int oCount =
                    TransactionBase.categories.size();
            // The last category with the selected id wins; with no match the index stays -1.
            for (int i = 0; i < oCount; i++) {
                if (TransactionBase.categories.get(i)
                        .getId() == selectedCategoryId) {
                    itemIndex = i;
                }
            }

            // Moves back one, wrapping: from index 0, or when the current id is not found, it goes
            // to the last category, index 4 of 5.
            if (itemIndex > 0) {
                onCategorySelected(itemIndex - 1);
            }
            else{
                onCategorySelected(TransactionBase.categories.size()-1);
            }
        }
        catch (Exception e)
        {
            FileLogger.logException("onBtnPrevFilter", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        try {

            // Dismissing a dialog that is still showing avoids it outliving its window when the
            // activity goes away.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            FileLogger.writeTaggedLog("TransactionBase-OnDestroy", this.getClass()
                    .getSimpleName()
                    , 4, "NAV");
        } catch (Exception e) {

            FileLogger.logException("onDestroy", e, this.getClass().getSimpleName());
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open keypad, committing its value through btnKeyPadOk and resetting
        // the unit indexes, then closes an open search view, and only then asks to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                FileLogger.writeTaggedLog("onKeyDown - keyPadLayout hide", this.getClass().getSimpleName()
                        , 4, "NAV");
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);

                if (activeFilterIndex != -1) {
                    groupList.collapseGroup(activeFilterIndex);
                    activeFilterIndex = -1;
                    expandedPosition = 0;
                }
                btnKeyPadOk(null);
                selectedItemIndex = 0;
                shelfIndex = 0;
                backIndex = 0;
                storeIndex = 0;

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else if (headerToolbar.hasExpandedActionView()) {
                // Close the SearchView if it is open
                headerToolbar.collapseActionView();
                // The search text is cleared without refreshSearch, so the shown list keeps its
                // last filtered state until the next refresh.
                searchText = "";
            } else {
                confirmGoBack();
            }
            return true;
        }
        // Home also asks to leave but returns false, so the key is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_HOME) {

            confirmGoBack();


        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys start the barcode scanner and are consumed, so they do not change
            // the volume on this screen.
            scanBarcode();
            return true;
        }


        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen settings are applied on every resume.
        AppUtils.applyScreenSettings(this);
    }

    // A horizontal drag of at least 30 px counts as a swipe
    @Override
    public boolean onScroll(MotionEvent downEv, MotionEvent moveEv,
                            float distOrDx, float dY) {
        // The distance is measured from the first down event, not from the step passed in, so a
        // slow drag still adds up; under 30 px the event is consumed and nothing else happens.
        float dx = moveEv.getX() - downEv.getX();
        float dy = moveEv.getY() - downEv.getY();
        if (Math.abs(dx) < 30f) return true;
        scrollHandled = true;

        // The swipe is handled only when touch interception is on; a consumed swipe clears the
        // calculator so its entry does not carry over.
        if (interceptTouch) {
            swipeConsumed = CommonMethodsV2.handleSwipe(this, panelTop, panelRight, isPriceEdited,
                    dx, swipeEnabled);
        }
        scrolled = true;
        if (swipeConsumed) {
            resetCalculator();
        }
        return true;
    }

    public void confirmGoBack() {
        FileLogger.writeTaggedLog("Alert:Go Back?", this.getClass().getSimpleName()
                , 4, "NAV");
        // The stock-take screens ask with their own message.
        String msg = isStockTake ? getString(R.string.Msg_Stock_Take_DoUWantGoBack)
                : getString(R.string.Msg_DoUWantGoBack);
        AlertDialog.Builder alertBackTransaction = new AlertDialog.Builder(this);

        alertBackTransaction.setTitle(getString(R.string.LblText_Exit));
        alertBackTransaction.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                        getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                // Inside the listener, this is the listener itself, so the log
                                // names the listener's class.
                                FileLogger.writeTaggedLog("Yes Pressed on Go Back", this.getClass().getSimpleName()
                                        , 4, "NAV");

                                // Hook for the confirmed exit, empty here; it runs before the
                                // dialog is dismissed.
                                onGoBackConfirmed();
                                dialog.dismiss();
                            }

                        }
                )
                .setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertBackTransaction.create();
        alert.show();
    }

    public void hideKeyboard() {

        // Without a focused view there is no window token, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void loadAdvanceSpinner() {
        try {
             // Hierarchy type 0 loads the top and secondary lists from their configured levels and
             // joins them in allCategories; any other type builds the lists from the full
             // hierarchy.
             if (AppSettings.getHierarchyType() == 0) {
                 allCategories = new ArrayList<>();
                topCategories = DbCategoryBase.loadCategories(this, AppSettings.getPrimaryHierarchyLevel());

                 secondaryCategories = DbCategoryBase.loadCategories(this, AppSettings.getSecondaryHierarchyLevel());

                 allCategories.addAll(topCategories);
                 allCategories.addAll(secondaryCategories);

            } else {
                loadCategoryAllAdvanceSpinner();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Builds topCategories and allCategories from the whole product hierarchy, each starting with
     * an "ALL" entry. A row is kept only when some configured hierarchy code starts with its
     * Parent_Hierarchy code: with codes ["1020", "3040"], code "10" is kept and "77" is not. Only
     * rows at the primary level also go into topCategories; secondaryCategories is not set here.
     */
    public void loadCategoryAllAdvanceSpinner()
    {
        try
        {
            ArrayList<String> allSettings = DbCommon.getProductHierarchyCodes(this);
             allCategories = new ArrayList<>();
            topCategories = new ArrayList<>();
            Cursor cursorCategory = DbCommon.getProductHierarchyAll(this);
            DbCategoryBase catData = new DbCategoryBase();

            catData.setCode("ALL");
            catData.setDescription(getString(R.string.Msg_All));
            topCategories.add(catData);
            allCategories.add(catData);
            String cultId = AppConfig.cultureId;
            String desCol = "Hierarchy_NameA", subDesCol = "Hierarchy_Name";
            // No culture, or English, reads Hierarchy_Name first and falls back to Hierarchy_NameA
            // when that is empty; any other culture uses the reverse order.
            if (cultId == null ||
                    cultId.length() ==
                            0 ||
                    cultId.equalsIgnoreCase(getString(R.string.LblText_English))
            ) {
                desCol = "Hierarchy_Name";
                subDesCol = "Hierarchy_NameA";
            }

            if (cursorCategory != null) {
                if (cursorCategory.moveToFirst()) {
                    do {
                        catData = new DbCategoryBase();
                        String code = cursorCategory.getString(cursorCategory.getColumnIndex("Parent_Hierarchy"));
                        catData.setCode(code);
                        catData.setDescription(cursorCategory.getString(cursorCategory.getColumnIndex(desCol)));
                        int level = cursorCategory.getInt(cursorCategory.getColumnIndex("Hierarchy_Level"));
                        catData.setLevel(level);
                        if (catData.getDescription() == null ||
                                catData.getDescription()
                                        .length() ==
                                        0) {
                            catData.setDescription(cursorCategory.getString(cursorCategory.getColumnIndex(subDesCol)));
                        }
                        for (int catItem = 0; catItem < allSettings.size(); catItem++)
                        {
                            if (allSettings.get(catItem).trim().startsWith(code.trim()))
                            {
                                if (level == AppSettings.getPrimaryHierarchyLevel())
                                {
                                    topCategories.add(catData);
                                }

                                allCategories.add(catData);
                                break;
                            }
                        }
                    } while (cursorCategory.moveToNext());
                }
                // The cursor is closed after the walk, whether or not it had rows.
                cursorCategory.close();
            }
        } catch (Exception e)
        {
            FileLogger.logException("loadCategoryAllAdvanceSpinner", e, this.getClass().getSimpleName());
        }

    }

    public void onBtnNextFilter()
    {
        try
        {

            FileLogger.writeTaggedLog("OnBtnNextFilter", this.getClass()
                    .getSimpleName(), 4, "NAV");
            useAllItems = false;

            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);


            resetSubNormsFilter();


            int itemIndex = -1;
            int oCount =
                    TransactionBase.categories.size();
            for (int i = 0; i < oCount; i++) {
                if (TransactionBase.categories.get(i)
                        .getId() == selectedCategoryId) {
                    itemIndex = i;
                }
            }

            // Moves forward one, wrapping from the last category to the first; when the current id
            // is not found, the index is -1 and the first category is chosen.
            if (itemIndex < oCount - 1) {
                onCategorySelected(itemIndex + 1);
            }
            else{
                onCategorySelected(0);
            }

        }
        catch (Exception e)
        {
            FileLogger.logException("onBtnNextFilter", e, this.getClass().getSimpleName());
        }

    }

    public void onBtnNextFilterSub() {
        try {

            // The first category chip is removed and the loop left at once, which avoids the
            // ConcurrentModificationException that removing during a for-each and carrying on
            // would throw.
            for (FilterResponse filterRes : filterResponses) {
                if (filterRes.getType() == 2) {
                    filterResponses.remove(filterRes);
                    break;
                }
            }
            // Also removes the first sub-category chip whose value is not "0", so the new category
            // starts without a sub-category chip.
            for (FilterResponse filterRes : filterResponses) {
                if (filterRes.getType() == 3) {
                    if (!filterRes.getValue()
                            .equalsIgnoreCase("0")) {

                        filterResponses.remove(filterRes);
                        break;
                    }
                }
            }

            // The new category chip is keyed by the category id as text, which
            // processFilterResponse parses back into selectedCategoryId.
            filterResponses.add(new FilterResponse(2,
                    Integer.toString(selectedCategoryId), selectedTitle));

            CommonMethodsV2.showFilterChips(this, filterContainer, filterResponses);

        }
        catch (Exception e)
        {
            FileLogger.logException("onBtnNextFilterSub", e, this.getClass().getSimpleName());
        }
    }

    public void processFilterResponse()
    {
        try
        {
            // An open row is finished and collapsed before the filters change, so its entry is
            // saved first.
            if (selectedGroup != -1) {
                calculatorDone();
                groupList.collapseGroup(selectedGroup);
            }
            resetSubNormsFilter();
            // Responses are read in list order, so a later response of the same type wins, and a
            // type-3 entry after a type-2 entry overrides the kind set by the category.
            for (FilterResponse filterRes : filterResponses) {
                switch (filterRes.getType()) {
                    case 0:
                        // The list may be null; applyFilters checks for null before using it.
                        primaryFilters = filterRes.getMultiFilters();
                        break;
                    case 1:
                        secondaryFilters = filterRes.getMultiFilters();
                        break;
                    case 2:
                        try {
                            // The category id is parsed from the name; a non-numeric name, such as
                            // an "ALL" entry, is caught and leaves the category unchanged.
                            selectedCategoryId = Integer.valueOf(filterRes.getName());
                            for (DbCategoryBase dbCategories : TransactionBase.categories) {
                                if (dbCategories.getId() == Integer.valueOf(filterRes.getName())) {
                                    selectedKind = dbCategories.getCode();
                                    selectedTitle = dbCategories.getDescription();
                                    selectedLabel = dbCategories.getLabel();
                                    break;
                                }
                            }
                        }
                        catch (Exception ignored)
                        {
                        }
                        break;
                    case 3:
                        // "ALL" leaves the sub-category cleared. Any other id must parse as an
                        // integer and is looked up by code.
                        if (!filterRes.getName().equals("ALL")) {
                            selectedSubId = Integer.valueOf(filterRes.getName());
                            DbCategoryBase data = TransactionBase.achievementStore.getNormDetails(filterRes.getName());

                            subTitle = data.getDescription();
                            selectedKind = data.getCode();
                            subLabel = data.getLabel();
                        }
                        break;

                    case 4:
                        if (filterRes.getMultiFilters() != null) {
                            filterRes.getMultiFilters().remove(selectedTitle);
                            multiFilters = filterRes.getMultiFilters();
                        } else {
                            if (multiFilters != null)
                                multiFilters.clear();
                        }
                        break;
                }

            }
            // Applies the new selection through refreshList, which is empty here.
            refreshList();

        }
        catch (Exception e)
        {
            FileLogger.logException("processFilterResponse", e, this.getClass().getSimpleName());
        }
    }

    public void collapseSelectedGroup() {
        // Does nothing when no group is selected; otherwise it also closes the keypad and clears
        // both indexes.
        if (selectedGroup != -1) {
            groupList.collapseGroup(selectedGroup);
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            activeFilterIndex = -1;

            selectedGroup = -1;
        }
    }

    public void resetSubNormsFilter()
    {
        try
        {
            // Also clears selectedKind, so special views chosen by kind are not recognised until a
            // category sets it again.
            selectedSubId = 0;
            subTitle = "";
            subLabel = "";
            selectedKind = "";
        }
        catch (Exception e)
        {

            FileLogger.logException("resetSubNormsFilter", e, this.getClass().getSimpleName());
        }
    }

    public void scanBarcode()
    {
        FileLogger.writeTaggedLog("ScanBarcode", this.getClass()
                .getSimpleName(), 4, "NAV");
        // Any open row is closed first so no entry stays open while the scanner runs.
        collapseSelectedGroup();
        Intent j = new Intent(this, ContinuousCaptureActivity.class);
        j.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE"
                , 0);

        // The result comes back under scanRequestCode, with a fade in place of the default
        // transition.
        startActivityForResult(j, scanRequestCode);
        TransactionBaseV2.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs when the user confirms leaving; empty here.
     */
    public void onGoBackConfirmed() {
    }
}
