package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.RouteSettings;
import app.zaldalix.OrderConfirmChecker;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.core.base.util.AppLogger;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.KeyPadLocation;
import app.util.UomConverter;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {

    public static int orderType;
    public static boolean preOrder = false;

    public OrderTransaction database;
    public boolean contextFlag = false;

    public String currentFilter = "";
    public Button unitButton = null;

    public BI300Service bi300Service = null;

    public String selectedUnit = "";

    public int itemCount = 0;


    /**
     * Reloads a stored transaction into OrderTaking.orderLines. Rows whose item number matches an
     * existing line update that line's price, quantity, display text and flags. Rows of
     * TransactionType 5 also append a line built from DbCommon.getPremiumItems. Failures are
     * logged, not thrown.
     */
    public final void loadPreviousData(
            final int categoryCode,
            final boolean excludeCategory,
            final boolean product) {
        try {
                // prepareCategoryData runs only when preload mode is nonzero; resetCategoryState
                // runs in every case.
                if (RouteSettings.getPreloadMode() != 0) {
                    prepareCategoryData(categoryCode);
                }

                resetCategoryState();

                Cursor r = null;

                String il = "ItemDescriptionA";
                String tl = "ItemDescription";

                // Description and name columns are swapped for the default language
                if (AppConfig.language == null || (AppConfig.language.isEmpty() || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                    il = "ItemDescription";
                    tl = "ItemDescriptionA";
                }

                // A null cursor returns here, so refreshCategoryData at the end is not run either.
                r = this.database.getPreviousTrnDetail(this.contextFlag, excludeCategory, product, categoryCode);
                if (r == null)
                    return;
                if (r.moveToFirst()) {
                    do {
                        String itemNumber = r.getString(r.getColumnIndex("ItemNumber"));
                        AppUtils.parseIntSafe(r.getString(r.getColumnIndex("TransactionKey")));
                        double itemqty = r.getDouble(r.getColumnIndex("ItemQuantity"));
                        double itemPrice = r.getDouble(r.getColumnIndex("ItemPrice"));
                        String displayItemQty = r.getString(r.getColumnIndex("DisplayItemQuantity"));
                        int fulfillQty = 0;
                        String docNo = "";
                        // FulfillQuantity and InternalDocumentNo are read only with
                        // excludeCategory. Otherwise fulfillQty stays 0 and docNo stays non-null,
                        // so the check below depends on quantity alone.
                        if (excludeCategory) {
                            fulfillQty = AppUtils.parseIntSafe(r.getString(r.getColumnIndex("FulfillQuantity")));
                            docNo = r.getString(r.getColumnIndex("InternalDocumentNo"));
                        }

                        // Only the first line with the same item number is updated, because of the
                        // break below. A row that matches no line changes nothing here.
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getItemNumber().equals(itemNumber)) {
                                // Values 1, 3 and 4 keep the stored price of the previous
                                // transaction. Any other value recalculates the price from
                                // DbCommon.getDiscountedItemPrice with the line's base quantity.
                                int parameterValue = CustomerData.getParameter118Value();
                                if (parameterValue != 1 && parameterValue != 3 && parameterValue != 4) {
                                    item.setPrice(
                                            DbCommon.getDiscountedItemPrice(
                                                    this,
                                                    item.getItemNumber(),
                                                    item.getBaseQty()));
                                } else {
                                    item.setPrice(itemPrice);
                                    item.setSellingPrice(
                                            AppUtils.formatDecimal(
                                                    AppUtils.roundDecimal(
                                                            item.getBaseQty(),
                                                            AppStartup.getDecimalPlaces())));
                                }
                                item.setSellingPrice(
                                        AppUtils.formatDecimal(
                                                AppUtils.roundDecimal(
                                                        item.getBaseQty(),
                                                        AppStartup.getDecimalPlaces())));
                                item.setSelected(true);
                                applyQuantityToLine(this, itemqty, item);
                                item.setDisplayQty(displayItemQty);
                                item.setDisplayText(displayItemQty);
                                item.setFulfillQty(fulfillQty);
                                double itemAmount = item.getQuantity();
                                // A positive quantity marks the line discounted. The free-goods
                                // flag is set only with excludeCategory and a confirmed
                                // document/item pair; isConfirmed is not called otherwise. Lines
                                // with no positive quantity have both flags cleared.
                                if (itemAmount > 0 && docNo != null) {
                                    item.setDiscounted(true);
                                    OrderConfirmChecker confirmChecker = new OrderConfirmChecker(this);
                                    if (excludeCategory && confirmChecker.isConfirmed(docNo, item.getItemNumber())) {
                                        item.setZaldaLixFlag(true);
                                    } else {
                                        item.setZaldaLixFlag(false);
                                    }
                                } else {
                                    item.setZaldaLixFlag(false);
                                    item.setDiscounted(false);
                                }
                                item.setAmountText(
                                        UomConverter.setAutoSOWithFlag(
                                                this,
                                                item.getItemCode(),
                                                item.getDecimals(),
                                                true));
                                OrderTaking.orderLines.set(i, item);
                                break;
                            }
                        }
                        // Premium-item errors are caught per row, so one failing row does not stop
                        // the outer loop or skip the final refresh.
                        try {
                            int transType = AppUtils.parseIntSafe(r.getString(r.getColumnIndex("TransactionType")));
                            if (transType == 5) {
                                Cursor otherItem = DbCommon.getPremiumItems(
                                        this,
                                        itemNumber,
                                        categoryCode);
                                // Inside a do-while, continue jumps to the moveToNext() condition,
                                // so a null premium cursor skips only this row's extra line and
                                // the loop goes on.
                                if (otherItem == null)
                                    continue;
                                if (otherItem.moveToFirst()) {
                                    // OrderLine is an inner class, so it needs an enclosing
                                    // OrderLines instance; a new one is created for each appended
                                    // line.
                                    OrderLines mOrderLines = new OrderLines();
                                    OrderLines.OrderLine line = mOrderLines.new OrderLine();
                                    line.setItemCode(otherItem.getString(otherItem.getColumnIndex("ItemCode")));
                                    // il and tl were swapped above by language, so description and
                                    // name come from opposite columns for the default language.
                                    line.setItemDesc(otherItem.getString(otherItem.getColumnIndex(il)));
                                    line.setItemName(otherItem.getString(otherItem.getColumnIndex(tl)));
                                    line.setLineStatus(0);
                                    line.setItemNumber(otherItem.getString(otherItem.getColumnIndex("ItemNumber")));
                                    line.setWidth("");
                                    line.setTransactionType(String.valueOf(5));
                                    line.setItemTypeCode(otherItem.getInt(otherItem.getColumnIndex("ItemTypeCode")));
                                    line.setDefaultUom(String.valueOf(0));
                                    line.setCost(0);
                                    line.setPromoLevel(0);
                                    line.setUnitCode(otherItem.getString(otherItem.getColumnIndex("UnitsOfMeasure")));
                                    line.setCostPrice(0);
                                    // Numerator and denominator are read in their own try, so a
                                    // failure there still lets the line be added.
                                    try {
                                        line.setNumerator(otherItem.getDouble(otherItem.getColumnIndex("Numerator")));
                                        line.setDenominator(otherItem.getDouble(otherItem.getColumnIndex("Denominator")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With no unit code the name is blanked, and an empty
                                    // description falls back to the unit code.
                                    if (line.getUnitCode() == null) {
                                        line.setItemName("");
                                    }
                                    if (line.getItemDesc() == null || line.getItemDesc().length() == 0) {
                                        line.setItemDesc(line.getUnitCode());
                                    }
                                    line.setInitialQty(itemqty);
                                    line.setDisplayQty(displayItemQty);
                                    line.setDisplayText(displayItemQty);
                                    line.setActive(true);
                                    String textLabl = UomConverter.setAutoSOWithFlag(this,
                                            line.getItemCode(),
                                            line.getQuantity(),
                                            true);
                                    line.setDisplayQty(textLabl);
                                    line.setDisplayText(textLabl);
                                    line.setDefaultFlag(String.valueOf(0));
                                    line.setBarcodeFlag(-1);
                                    // Appended lines join the list that the matching scan of later
                                    // rows walks through.
                                    OrderTaking.orderLines.add(line);
                                }
                                otherItem.close();
                            }
                        } catch (Exception e) {
                            AppLogger.logException("loadPreviousData-otheritems", e, this.getClass().getSimpleName());
                        }
                    } while (r.moveToNext());
                }
                r.close();
                refreshCategoryData(categoryCode);
        } catch (Exception e) {
            AppLogger.logException("loadPreviousData", e, OrderTakingV2.class.getSimpleName());

        }
    }

    /**
     * Rebuilds allItems for the summary from TransactionBase.getNormsDataList. "ASSORTMENT",
     * compared without case, passes false as the third argument; any other text passes true.
     * Errors are logged, leaving allItems as far as it got.
     */
    public final void setOrderSummaryCategoryData(
            final int categoryNo,
            final String assortments) {

        try {
            allItems.clear();
            ArrayList<OrderLines.OrderLine> dbList;
            if (assortments.equalsIgnoreCase("ASSORTMENT")) {
                dbList = TransactionBase.getNormsDataList(this,
                                categoryNo,
                                false,
                                OrderTaking.orderLines,
                                true);

            } else {
                dbList = TransactionBase.getNormsDataList(this,
                                categoryNo,
                                true,
                                OrderTaking.orderLines,
                                true);

            }

            // With flag 55 at 0, only lines whose quantity is exactly 0.0 are listed.
            if (LocationConfig.getFlag55() == 0) {
                for (OrderLines.OrderLine item : dbList) {

                    if (item.getQuantity() == 0.0)
                        allItems.add(item);
                }
            } else {
                // The first pass collects sub-group codes whose total quantity across
                // OrderTaking.orderLines reaches a line's minimum. For example, lines of group G
                // with quantities 2 and 3 total 5, so a line of G with minimum 5 excludes G. Once
                // a group is in the comma-joined list, later lines of it are not checked again.
                String excluded = "";
                for (OrderLines.OrderLine orderline_fl : dbList) {

                    double minqty = 0.0;
                    for (OrderLines.OrderLine orderlines_ol : OrderTaking.orderLines) {

                        if (orderline_fl.getSubGroupCode() != null && orderlines_ol.getSubGroupCode() != null) {
                            if (orderline_fl.getSubGroupCode().equals(orderlines_ol.getSubGroupCode())) {
                                minqty = minqty + orderlines_ol.getQuantity();
                            }
                        }

                    }

                    if (orderline_fl.getSubGroupCode() != null && !excluded.contains(orderline_fl.getSubGroupCode())) {
                        if (minqty >= orderline_fl.getMinimumQuantity()) {
                            excluded = excluded + "," + orderline_fl.getSubGroupCode();
                        }
                    }
                }


                // The second pass lists lines only from groups not excluded and only when the
                // group total is 0 or below that line's minimum. For example, a total of 5 against
                // a minimum of 6 is listed. Lines without a sub-group code are never listed when
                // flag 55 is set.
                for (OrderLines.OrderLine orderline_temp : dbList) {

                    double minqty = 0.0;

                    for (OrderLines.OrderLine orderlines_ol : OrderTaking.orderLines) {

                        if (orderline_temp.getSubGroupCode() != null && orderlines_ol.getSubGroupCode() != null) {
                            if (orderline_temp.getSubGroupCode().equals(orderlines_ol.getSubGroupCode())) {
                                minqty = minqty + orderlines_ol.getQuantity();
                            }
                        }

                    }

                    if (orderline_temp.getSubGroupCode() != null && !excluded.contains(orderline_temp.getSubGroupCode())) {

                        if (minqty == 0 || minqty < orderline_temp.getMinimumQuantity()) {
                            allItems.add(orderline_temp);
                        }
                    }
                }
            }


            refreshSummaryList();


        } catch (Exception e) {
            try {

                AppLogger.logException("setOrderSummaryCategoryData", e, getClass().getSimpleName());

            } catch (Exception ep) {
                AppLogger.logException("setOrderSummaryCategoryData", ep, OrderTakingV2.class.getSimpleName());
            }
        }
    }


    /**
     * Validates a price typed for a line. Nothing happens unless the price edit flag is 1. An
     * accepted price is stored with the level "1" unit name as sort index and the line is marked
     * edited. A refused price restores the original price for the unit shown on unitButton.
     */
    public void validatePriceChange(OrderLines.OrderLine orderLine, final int position, boolean isAddition) {
        double priceLimitSetting = AppUtils.roundDecimal(orderLine.getPriceLimit(),
                AppStartup.getDecimalPlaces());
        if (orderLine.getPriceEditFlag() == 1) {
            String curUnit = orderLine.getSelectedUnitName();

            double unitPrice = 0d;
            double initialUnitPrice = 0d;
            String unitCode = "";
            for (OrderLines.UnitOption packing : orderLine.getUnitOptions()) {
                if (packing.getUnitLevel().equals("1")) {
                    unitCode = packing.getUnitName();
                }
                if (curUnit.equalsIgnoreCase(packing.getUnitName()) ||
                        curUnit.equalsIgnoreCase(packing.getUnitAltName())) {
                    // Converts the entered base value to the selected unit. For example, base 2.50
                    // with numerator 12 and denominator 1 gives 30.00. If no option matches
                    // curUnit, unitPrice stays 0. A zero denominator gives an infinite or NaN
                    // value under double arithmetic.
                    initialUnitPrice = orderLine.getBaseQty() * (packing.getNumerator() / packing.getDenominator());
                    unitPrice = initialUnitPrice;
                }

            }

            // A negative entered value restores the original price and quantity without any limit
            // check.
            if (orderLine.getBaseQty() < 0) {
                resetOriginalPrice(unitButton.getText().toString(), orderLine);
                applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                return;
            }

            // Values 0 and 2 leave the price untouched.
            switch (CustomerData.getParameter118Value()) {
                case 0:
                case 2:
                    break;
                case 1:
                case 4:
                    // Parameter values 1 and 4 accept only prices within list price plus or minus
                    // the limit, compared after rounding. For example, list 10.00 and limit 1.00
                    // accept 9.00 to 11.00, so 11.50 is refused. A limit of 0 or less skips the
                    // check and any price is accepted.
                    if (priceLimitSetting > 0 &&
                            (AppUtils.roundDecimal(orderLine.getListPrice(),
                                    AppStartup.getDecimalPlaces()) + priceLimitSetting <
                                    AppUtils.roundDecimal(unitPrice,
                                            AppStartup.getDecimalPlaces()) ||
                                    AppUtils.roundDecimal(orderLine.getListPrice(),
                                            AppStartup.getDecimalPlaces()) - priceLimitSetting >
                                            AppUtils.roundDecimal(unitPrice,
                                                    AppStartup.getDecimalPlaces()))) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        // When not adding, a refusal only refreshes the adapter. When adding, the
                        // row at position is reselected by a simulated click and the price label
                        // reset.
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                        groupList.setSelectedGroup(position);
                        View selectedView = groupList.getSelectedView();
                        groupList.performItemClick(selectedView, position, position);
                        priceLabel.setText(getResources().getString(
                                R.string.AdvList_Price));
                        // This break keeps a refused price from reaching the accept steps below.
                        break;
                    }
                    orderLine.setSortIndex(unitCode);
                    orderLine.setPrice(unitPrice);
                    orderLine.setEdited(true);
                    applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                    break;

                case 3:
                    // Parameter value 3 refuses prices above list price plus the limit with the
                    // limit message, and any price below list price with the cannot-lower message.
                    // For example, list 10.00 and limit 1.00 accept 10.00 to 11.00. With a limit
                    // of 0 only the lower bound applies.
                    if (priceLimitSetting > 0 &&
                            (AppUtils.roundDecimal(orderLine.getListPrice(),
                                    AppStartup.getDecimalPlaces()) + priceLimitSetting <
                                    AppUtils.roundDecimal(unitPrice,
                                            AppStartup.getDecimalPlaces()))
                    ) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else if (AppUtils.roundDecimal(orderLine.getListPrice(),
                            AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(unitPrice,
                            AppStartup.getDecimalPlaces())) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        orderLine.setSortIndex(unitCode);
                        orderLine.setPrice(unitPrice);
                        orderLine.setEdited(true);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        // An accepted price breaks here, so the reselect block below runs only
                        // after a refusal while adding.
                        break;
                    }
                    groupList.setSelectedGroup(position);
                    View v = groupList.getSelectedView();
                    groupList.performItemClick(v, position, position);
                    priceLabel.setText(getResources().getString(
                            R.string.AdvList_Price));

                    break;
            }
        }
    }


    /**
     * Ends a swipe on the expanded row. The row lookup runs first, so a position out of range
     * throws, is logged, and the touch is not consumed. With both panels set, a release is
     * consumed and other actions go to gestureDetector.
     */
    @Override
    public boolean handleDispatchTouch(MotionEvent event) {
        try {
            OrderLines.OrderLine data = expandedPositionItems.get(expandedPosition);

            if (panelRight != null && panelFront != null) {

                if (event.getAction() == MotionEvent.ACTION_UP) { //Release
                    if (scrolled) {
                        hideKeyboard();

                        groupList.setSelectionFromTop(expandedPosition, -1);

                        // swipeConsumed decides which branch runs: price/shelf entry or the normal
                        // keypad.
                        isPriceEdited = swipeConsumed;
                        if (interceptTouch)
                            CommonMethodsV2.resetVerticalSwipe(
                                    panelRight,
                                    panelFront,
                                    isPriceEdited,
                                    panelTop,
                                    hasPendingCount,
                                    keypadPanel,
                                    panelBottom,
                                    panelMiddle,
                                    preOrder, false, data.getStockMode());
                        if (isPriceEdited) {
                            isReloading = true;
                            if (!preOrder)
                                footerToolbar.setVisibility(View.GONE);
                            else
                                footerToolbar.setVisibility(View.VISIBLE);
                            // The price branch uses the shelf keypad and the last selected unit,
                            // falling back to the upper-cased default unit. An empty quantityText
                            // becomes "0".
                            keyPadLocation = KeyPadLocation.Shelf;
                            Button selected = findViewById(R.id.btnStkKeyPadUnit);
                            applyUomSelection(data,
                                    !lastSelectedUnit.equals("") ? lastSelectedUnit : AppConfig.defaultUom.toUpperCase(),
                                    selected);
                            if (quantityText.trim().equals(""))
                                quantityText = "0";


                            displayValue("0");
                            // The item code text holds one code per unit option, in the same
                            // order, split on "/". For example, "100/101" with options [U1, U2]
                            // and button text U2 sets selectedUnitCode to "101".
                            if (data.getItemCodeText().contains("/")) {
                                String[] seperateCodes = data.getItemCodeText().split("/");
                                ArrayList<OrderLines.UnitOption> options = data.getUnitOptions();
                                for (int i = 0; i < seperateCodes.length; i++) {
                                    if (options.get(i).getUnitName().equals(selected.getText().toString()))
                                        selectedUnitCode = seperateCodes[i];
                                }
                            }
                            selectCategory(-1);
                        } else {
                            Button selected = findViewById(R.id.btnKeyPadUnit);
                            applyUomSelection(data, AppConfig.defaultUom.toUpperCase(),
                                    selected);
                            panelMiddle.setVisibility(View.GONE);
                            keypadPanel.setVisibility(View.VISIBLE);
                            panelBottom.setVisibility(View.VISIBLE);
                            isReloading = false;
                            clearFilters();

                            displayValue("0");

                        }
                        // Clearing the panels and scrolled keeps the next release from repeating
                        // this reset.
                        panelFront = null;
                        panelRight = null;
                        scrolled = false;

                    }

                    // Every release with both panels set clears filtering. Outside pre-order, an
                    // item with stock mode 1 also shows the stock edit error.
                    isFiltering = false;
                    if (!preOrder)
                        if (data.getStockMode() == 1)
                            showStockEditError();
                    return true;
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
            if (panelFront != null && panelRight != null && scrolled) {
                isPriceEdited = swipeConsumed;
                if (interceptTouch)
                    CommonMethodsV2.resetVerticalSwipe(
                            panelRight,
                            panelFront,
                            isPriceEdited,
                            panelTop,
                            hasPendingCount,
                            keypadPanel, panelBottom,
                            panelMiddle,
                            preOrder, false, data.getStockMode());
                panelFront = null;
                panelRight = null;
                scrolled = false;
            }
            return false;
        } catch (Exception e) {
            AppLogger.logException("onDispatchTouchEvent", e, OrderTakingV2.class.getSimpleName());
            return false;
        }
    }

    /**
     * Numeric ids 1 to 8 match the entries added in prepareMenu. 102 is consumed with no action.
     */
    @Override
    public boolean handleMenuItem(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_promotions:
                onPromotionItemClick(expandedPosition);
                return true;
            case R.id.item_filter:
                useAllItems = false;
                keypadPanel.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                collapseAndReset();
                return true;

            // Id 301 runs both next-filter steps in this order.
            case 301:
                onBtnNextFilter();
                onBtnNextFilterSub();
                return true;
            case 1:
                useAllItems = false;
                collapseAndReset();
                return true;
            case 2:
                useAllItems = false;

                copyAllSuggestedOrder();
                return true;
            case 3:
                useAllItems = false;
                showPastSales();
                return true;
            case R.id.item_next:
                btnDone();
                return true;
            case 4:

                scanBarcode();
                return true;
            case 5:
                Intent Ccfg = new Intent(this, ConfigV1.class);
                Ccfg.putExtra("CallingActivity", "orderTaking");
                startActivity(Ccfg);
                return true;
            case 102:
                return true;
            case 135:
                openCapQuotaInfo(expandedPosition);
                return true;
            case 6:
                confirmCancelOrder();
                return true;
            case 7:
                showDeletePreOrderDialog();
                return true;
            case 8:
                setQtyForPreOrder();
                return true;
            default:
                return false;
        }

    }


    /**
     * The menu is rebuilt from empty on each call. An exception is logged and leaves the entries
     * added so far.
     */
    @Override
    public void prepareMenu(Menu menu) {
        try {

            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.add(1, 2, 1, R.string.TitleText_Copy_SO);
            menu.add(1, 3, 2, R.string.TitleText_Past_Sales);
            menu.add(1, 4, 3, R.string.scan_barcode);
            menu.add(1, 5, 4, R.string.MenuBtnText_Config);
            menu.add(1, 7, 6, R.string.MenuBtnText_PreOrderDelet);
            menu.add(1, 8, 7, R.string.MenuBtnText_PreOrderSetQty);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            menu.findItem(7).setIcon(R.drawable.action_config);
            menu.findItem(8).setIcon(R.drawable.action_copy);

            if (orderType == 2 && (RouteSettings.getStockMode() == 1 ||
                    RouteSettings.getStockMode() == 2)) {
                // Entry 6 takes order slot 5, between config and pre-order delete, only for order
                // type 2 with stock mode 1 or 2.
                menu.add(1, 6, 5, R.string.LblText_VOID_Transaction);
                menu.findItem(6).setIcon(R.drawable.action_order_void);
            }
            // Entry 7 stays only with preOrder, order type 4 and a nonzero sales flag.
            if (!preOrder || orderType != 4 || RouteSettings.getSalesFlag() == 0) {
                menu.removeItem(7);
            }
            // Entry 8 stays only with preOrder and at least one counted item.
            if (!preOrder || (preOrder && itemCount == 0)) {
                menu.removeItem(8);
            }
        } catch (Exception e) {
            AppLogger.logException("onPrepareOptionsMenu", e, OrderTakingV2.class.getSimpleName());
        }
    }


    /**
     * Asks before setting pre-order quantities. The dialog cannot be cancelled by back; only Yes
     * or No closes it.
     */
    public final void confirmPreOrderQtySet() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.MenuBtnText_PreOrderSetQty))
                .setMessage(getString(R.string.Msg_ConfirmPreOrdQtySet))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        //Dismiss Once逻辑
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        dialog.dismiss();
                        setProgressDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.Msg_SettingQty), true, false));
                        // runUpdate runs on a worker thread. List, adapter and label updates are
                        // posted through getHandler rather than made from the worker.
                        final Thread thread1 = new Thread(new Runnable() {

                            @Override
                            public void run() {

                                runUpdate(OrderTakingV2.this);
                                getHandler(OrderTakingV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFilteredListReady(expandedPositionItems);

                                        applyItems(OrderTakingV2.this, expandedPositionItems);
                                        orderAdapter.notifyDataSetChanged();
                                        onListRefreshed();
                                        setOrderSummaryItems(OrderTakingV2.this, getOrderItems(OrderTakingV2.this));
                                        setSelectionText(OrderTakingV2.this, getSelectionText(OrderTakingV2.this));
                                        if (getBusyDialog(OrderTakingV2.this) != null &&
                                                getLoadingDialog(OrderTakingV2.this).isShowing()) {
                                            getSavingDialog(OrderTakingV2.this).dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        thread1.start();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Goes to beat review only when uploadBatchSize is 2 and isBeatReview is set. Otherwise it
     * flags the operation menu for reload and returns RESULT_OK.
     */
    public final void exitToNavigation(boolean isBeatReview) {
        if (AppConfig.uploadBatchSize == 2 && isBeatReview) {
            // finish() only schedules closing, so the startActivity call below still runs.
            finish();
            AppLogger.writeTaggedLog("start BeatReview OrderTaking - Finish OK",
                    OrderTakingV2.class.getSimpleName(), Log.INFO, "NAV");
            Intent intent = new Intent(this, BeatReview.class);

            startActivity(intent);
        } else {
            AppLogger.writeTaggedLog("startOperationMenu OrderTaking - Finish OK",
                    OrderTakingV2.class.getSimpleName(), Log.INFO, "NAV");
            OperationMenu.reloadRequired = true;
            setResult(Activity.RESULT_OK);

            finish();
        }
    }


}
