package com.evdenor.xnapppresales.forms;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.RouteSettings;
import app.core.model.OrderLines;
import app.core.model.PreOrderManager;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Order-taking screen built on TransactionBaseV2. It has keypad handlers for copying a quantity,
 * toggling dozen and price entry, cycling units and marking items out of stock, plus lifecycle
 * wiring for the filter receiver and the Bluetooth scanner.
 */
public class OrderTakingV2 extends TransactionBaseV2
 {

    /**
     * Static: set from the OrderType extra on each launch and shared by every instance.
     */
    public static int orderType;

    public static boolean flag;
    public PreOrderManager currentOrder;
    public String currentFilter = "";

    public Button unitButton = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;
    public String selectedUnit = "";
    public int bufferSize = 0;

    public Button actionButton;
    public Button btnPriceOkSmall;
    public final ArrayList<String> orderTypes = new ArrayList<>();
    public int selectedPosition = -1;
    /**
     * Static and shared. It must be filled before the copy key is used while cap quota is active.
     */
    public static ArrayList<OrderLines.CapQuotaEntry> capQuotaList = null;

    /**
     * Request code for the Bluetooth enable request started in onStart.
     */
    static final int BT_REQUEST_ENABLE = 8;


    public void onBtnKeyPadCopy(View v) {

        try {

            OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
            double historyQty = 0;
            // Any label other than Qty means the keypad is in price entry. The copy then only
            // re-applies price and qty, and skips both the quota check and the Copy/Clear toggle.
            if (!quantityText.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                resetOriginalPrice(unitButton.getText().toString(), orderItem);
                applyQtyToLine(this, orderItem.getQtyValue(), orderItem);
                orderAdapter.notifyDataSetChanged();
                return;
            }
            resetDisplayQty(orderItem);

            // capQuotaList must be non-null whenever this mode is on and the item has a cap.
            // Otherwise the loop throws and the whole copy ends in the catch below.
            if (RouteSettings.getCapQuotaMode() != 0) {
                if (orderItem.getCapQuota() > 0) {

                    int seqNo = Integer.valueOf(orderItem.getLineNumber());
                    // The requested qty is truncated to an int for quota accounting, so 2.7 counts
                    // as 2.
                    int qty = (int) orderItem.getRequestedQty();
                    // total quota claimed by all lines of this item, the current line counted with its new qty
                    for (OrderLines.CapQuotaEntry cque : capQuotaList) {
                        if (cque.getItemCode() != null) {
                            if (cque.getItemCode().equals(orderItem.getItemCode())) {
                                if (cque.getLineNumber() == seqNo) {
                                    cque.setQty(qty);
                                    historyQty += qty;
                                } else {
                                    historyQty += cque.getQty();
                                }
                            }
                        }
                    }
                }
            }


            if (orderItem.getCapQuota() > 0) {
                // Remaining quota is the cap minus used quota, and historyQty sums every entry for
                // this item. Example: cap 10, used 4, other lines hold 3 and this line asks for 4,
                // so 7 > 6 and the quantity is rejected. When cap quota mode is 0, historyQty
                // stays 0, so this rejects only when used quota already exceeds the cap.
                if (historyQty > orderItem.getCapQuota() - orderItem.getUsedQuota()) {
                    Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                    int seqNo = Integer.valueOf(orderItem.getLineNumber());


                    for (OrderLines.CapQuotaEntry cque : capQuotaList) {
                        if (cque.getItemCode() != null) {
                            if (cque.getItemCode().equals(orderItem.getItemCode())) {
                                if (cque.getLineNumber() == seqNo) {
                                    // Only the current line's entry is zeroed, so the rejected
                                    // amount no longer counts toward later checks for the same
                                    // item. The line's own qty stays unchanged because the method
                                    // returns before setQty.
                                    cque.setQty(0);

                                }
                            }
                        }
                    }
                    return;
                }
            }

            orderItem.setQty(orderItem.getRequestedQty());
            int qtyVal = (int) orderItem.getRequestedQty();

            boolean ignoreRefresh = false;
            // The action button serves as both Copy and Clear. When it reads Clear, pressing it
            // zeroes the line and switches the label back to Copy.
            if (actionButton != null && actionButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                displayValue("0");

                ArrayList<OrderLines.UnitOption> unitOptionList2 = orderItem.getUnitOptions();
                String zeroText = "0";
                // One "0" per unit option, joined by "/": three options give "0/0/0", and an empty
                // option list still yields "0".
                for (int i = 0; i < unitOptionList2.size(); i++)
                {
                    if (i > 0) zeroText += "/0";
                }
                orderItem.setUnitCodes(zeroText);
                orderItem.setUnitValues(zeroText);


                // Despite its name, true makes onFilterChanged run after the zeroed line is
                // written back into itemList.
                ignoreRefresh = true;
                refreshFilters();
                itemList.set(expandedPosition, orderItem);
                replaceOrderDetail(OrderTaking.orderLines, orderItem);
                qtyVal = 0;
                actionButton.setText(getString(R.string.MenuBtnText_Copy));
            } else
            {

                // With no action button, the unit codes and values are left as they were.
                if (actionButton != null)
                {
                    if (qtyVal > 0)
                    {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    }
                    // Codes containing "/" hold one quantity per unit. applyQtyRule spreads qtyVal
                    // across them, and the line's resulting qty replaces qtyVal. Single-unit lines
                    // store the plain number as both code and value.
                    if (orderItem.getBaseUnitCodes().contains("/"))
                    {
                        TransactionBase.applyQtyRule(orderItem, qtyVal, this);
                        qtyVal = (int) orderItem.getQtyValue();
                        displayValue("0");

                    } else
                    {
                        orderItem.setUnitCodes(String.valueOf(qtyVal));
                        orderItem.setUnitValues(String.valueOf(qtyVal));
                    }
                }
                ignoreRefresh = false;
            }

            applyQtyToLine(this, qtyVal, orderItem);

            itemList.set(expandedPosition, orderItem);

            if (ignoreRefresh) onFilterChanged();

            replaceOrderDetail(OrderTaking.orderLines, orderItem);
            // refreshFilters may have shrunk itemList. The same group is kept if it still exists;
            // otherwise selection falls back one position, and if the list is empty the empty view
            // is shown. Example: with five items and selectedGroup 5, group 4 is selected.
            if (itemList.size() > selectedGroup) {
                selectItem(selectedGroup);
                groupList.expandGroup(selectedGroup);
            } else if (itemList.size() > 0) {
                selectItem(selectedGroup - 1);
                groupList.expandGroup(selectedGroup - 1);
            } else {
                keypadLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            FileLogger.logException("btnCopy - onClick", ex, OrderTakingV2.class.getSimpleName());
        }

    }

    public void onBtnKeyPadDozen(View v)
    {
        try {
            // Only the label changes here; no quantity is converted.
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))) {
                dozenButton.setText(getResources().getString(R.string.LblText_Unit));
            } else {
                dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
            }

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadDozen", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public void onBtnKeyPadOOS(View view)
    {

        try {
            FileLogger.writeTaggedLog("onBtnKeyPadOOS", this.getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
            // Locked lines cannot be marked out of stock.
            if (orderItem.getLockStatus() == 1) {
                showStockEditError();
                return;
            }
            orderItem.setStatus(0); // (Out Of Stock)
            // Every price, cost and tax field is zeroed, so the line carries no value.
            orderItem.setPriceA(0.0);
            orderItem.setPriceB(0.0);
            orderItem.setPriceC(0.0);
            orderItem.setPriceD(0.0);
            orderItem.setTaxAmount(0.0);

            orderItem.setCostA(0.0);
            orderItem.setCostB(0.0);
            orderItem.setCostC(0.0);
            orderItem.setPriceE(0.0);

            orderItem.setPriceText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setQtyText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setAmountText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setTotalText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setCodeText("0");
            iconView.setBackgroundResource(R.drawable.lv_oos);
            itemList.set(expandedPosition, orderItem);
            if (orderItem.isDetailsSet() == false) {
                replaceOrderDetail(OrderTaking.orderLines, orderItem);
            } else if (orderItem.getStockQty() > 0) {
                // Only lines whose details are set and that have stock trigger the group
                // recalculation. Lines without details are just written back.
                double totalQty = 0;
                for (OrderLines.OrderLine order : itemList) {
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            totalQty += order.getSoldQty();
                        }
                    }
                }


                for (int i = 0; i < itemList.size(); i++) {
                    OrderLines.OrderLine order = itemList.get(i);
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            // Remaining stock is the item's stock minus the sold qty of every line
                            // in the group, floored at 0. It is recomputed on each pass from the
                            // same totals, so every line in the group gets the same figure.
                            double curStockQty = orderItem.getStockQty() - totalQty;
                            if (curStockQty < 0) curStockQty = 0;
                            order.setAdjustedQty(curStockQty);
                            if (order.getUnitOptions() != null && order.getUnitOptions().size() == 1) {
                                OrderLines.UnitOption unitOption = order.getUnitOptions().get(0);
                                // A lone unit option whose factor ratio is above 1 shows the
                                // remainder in that larger unit, truncated: 50 left at a ratio of
                                // 12 shows 4.
                                if (unitOption.getUnitFactor() / unitOption.getBaseFactor() > 1) {
                                    curStockQty = (int) (curStockQty / (unitOption.getUnitFactor() / unitOption.getBaseFactor()));
                                }
                            }
                            // The text is always formatted with the out-of-stock item's UOM code,
                            // not with each group line's own code.
                            order.setDisplayText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), curStockQty, true));
                            itemList.set(i, order);
                            replaceOrderDetail(OrderTaking.orderLines, orderItem);
                        }
                    }
                }
            }
            // In OOS mode 1, other lines of the same item group in status -1, 2 or 3 move to
            // status 1. The line with the same number moves only when it is -1. Status is read
            // through getOrderStatus but written through setStatus.
            if (RouteSettings.getOosMode() == 1) {
                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                    OrderLines.OrderLine order = OrderTaking.orderLines.get(i);
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            if (order.getLineNumber() == orderItem.getLineNumber()) {
                                if (order.getOrderStatus() == -1) {
                                    order.setStatus(1);
                                }
                            } else {
                                if (order.getOrderStatus() == -1 || order.getOrderStatus() == 3 || order.getOrderStatus() == 2) {
                                    order.setStatus(1);
                                }
                            }
                            OrderTaking.orderLines.set(i, order);
                        }
                    }
                }
            }
            keypadLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            panelMiddle.setVisibility(View.GONE);
            panelBottom.setVisibility(View.GONE);
            if (expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadOOS", ex, OrderTakingV2.class.getSimpleName());
        }

    }

    public void onBtnKeyPadPrice(View v) {
        try {
            hideKeyboard();

            // The same key toggles between quantity and price entry. Price entry allows decimals,
            // takes up to 10 characters and uses the small OK buttons. Leaving it applies the
            // price and restores qty entry with 5 characters and no decimals.
            if (quantityText.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                quantityText.setText(this.getResources().getString(R.string.AdvList_Price));
                actionButton.setText(getString(R.string.MenuBtnText_Clear));
                setDecimalAllowed(true);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                btnPriceOkSmall.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                setMaxLength(10);
            } else {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                applyPriceChange(orderItem, expandedPosition, false);
                quantityText.setText(this.getResources().getString(R.string.AdvList_Qty));
                setDecimalAllowed(false);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                btnPriceOkSmall.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                setMaxLength(5);

                applyUomSelection(orderItem, unitButton.getText().toString(), unitButton);
                orderAdapter.notifyDataSetChanged();
            }

            displayValue("0");
        } catch (Exception ex) {
            FileLogger.logException("btnPrice - onClick", ex, OrderTakingV2.class.getSimpleName());
        }
    }


    public void onBtnKeyPadUnit(View v) {

        try {

            hideKeyboard();

            // When isReloading is false, this is the order keypad driven by unitButton. When it is
            // true, this is the stock keypad, whose unit button is looked up inside the clicked
            // view.
            if (!isReloading) {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                // Unit options are loaded on first use and stored on the line.
                if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                    orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, orderItem.getUomCode(), true));
                }

                final ArrayList<OrderLines.UnitOption> unitOptionList = orderItem.getUnitOptions();
                int index = 0;
                // With fewer than two units there is nothing to cycle to.
                if (unitOptionList.size() <= 1) return;
                unitFactor = 0;
                // origUnit is captured before the loop, so the label changed inside it is not
                // matched again. If two options shared a code, the switch and the price scaling
                // would run once per match.
                String origUnit = unitButton.getText().toString();

                for (int i = 0; i < unitOptionList.size(); i++) {
                    OrderLines.UnitOption unit = unitOptionList.get(i);
                    if (origUnit.equals(unit.getUnitCode())) {
                        String nextUnit;
                        // The last unit wraps around to the first, since index stays 0.
                        if (i == unitOptionList.size() - 1) {
                            nextUnit = unitOptionList.get(index).getUnitCode();
                            selectedItemIndex = index;
                            // unitFactor is computed only when Flag531 is 1. Otherwise it stays 0,
                            // and the else branch below does not use it.
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderItem.getPricingMode() == 1) {
                                    if (unit.getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unit.getUnitCode()))
                                        unitFactor = unitOptionList.get(index).getUnitFactor() / unitOptionList.get(index).getBaseFactor();
                                    else if (unitOptionList.get(index).getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(index).getUnitCode()))
                                        unitFactor = unitOptionList.get(index).getBaseFactor() / unitOptionList.get(index).getUnitFactor();
                                    else
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                } else {
                                    // This is the next unit's factor over its base factor, e.g. 12
                                    // / 1 = 12 when moving to a unit of 12 base units.
                                    unitFactor = unitOptionList.get(index).getUnitFactor() / unitOptionList.get(index).getBaseFactor();
                                }
                            }
                        } else {
                            nextUnit = unitOptionList.get(i + 1).getUnitCode();
                            selectedItemIndex = i + 1;
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderItem.getPricingMode() == 1) {
                                    if (unit.getConvertFlag().equals("1") && orderItem.getSelectedUnit().equals(unit.getUnitCode()))
                                        unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                    else if (unitOptionList.get(i + 1).getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode()))
                                        unitFactor = unitOptionList.get(i + 1).getBaseFactor() / unitOptionList.get(i + 1).getUnitFactor();
                                    else if (unitOptionList.get(i + 1).getConvertFlag().equals("1") && !orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode()))
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                    else if (!orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode())) {
                                        if (orderItem.isBaseUnitOnly()) {
                                            unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                        } else {
                                            unitFactor = (unit.getBaseFactor() / unit.getUnitFactor()) / (unitOptionList.get(i + 1).getBaseFactor() / unitOptionList.get(i + 1).getUnitFactor());
                                        }
                                    } else
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                } else {
                                    unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                }
                            }
                        }

                        unitButton.setText(nextUnit);

                        // One factor scales base price, price value and displayed amount together.
                        // Moving to a unit with ratio 12 turns a base price of 2.00 into 24.00.
                        if (LocationConfig.getFlag531() == 1) {
                            String amount = AppUtils.formatDecimal(orderItem.getBaseQty() * unitFactor);
                            orderItem.setBasePrice(orderItem.getBasePrice() * unitFactor);
                            orderItem.setDisplayPrice(AppUtils.formatDecimal(AppUtils.roundDecimal(orderItem.getQty(), AppStartup.getDecimalPlaces())));
                            orderItem.setDisplayAmount(amount);
                            orderItem.setPriceValue(orderItem.getPriceValue() * unitFactor);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orderItem.setDisplayPrice(AppUtils.formatDecimal(AppUtils.roundDecimal(orderItem.getBasePrice(), AppStartup.getDecimalPlaces())));
                            orderAdapter.notifyDataSetChanged();
                        }

                        if (currentValue.trim().equals("")) currentValue = "0";
                        displayValue("0");
                        isLocked = true;
                    }
                }

                // This picks the quantity segment whose position matches the new unit. It assumes
                // the unit options are in the same order as the "/"-separated segments and are at
                // least as many. A shorter list throws and is logged below.
                if (orderItem.getBaseUnitCodes().contains("/")) {
                    String[] units = orderItem.getBaseUnitCodes().split("/");
                    ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                    for (int j = 0; j < units.length; j++) {
                        if (uomList.get(j).getUnitCode().equals(unitButton.getText().toString())) {
                            selectedValue = units[j];
                        }
                    }
                }
                // In price entry, the selected value is the raw value instead of a unit quantity.
                if (quantityText.getText().toString().equals(this.getResources().getString(R.string.AdvList_Price))) {
                    selectedValue = orderItem.getRawValue();
                }
                applyPriceChange(orderItem, expandedPosition, false);
            } else {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                    orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, orderItem.getUomCode(), true));
                }

                ArrayList<OrderLines.UnitOption> unitOptionList = orderItem.getUnitOptions();
                int index = 0;
                if (unitOptionList.size() <= 1) return;
                // v must be the view that contains btnStkKeyPadUnit.
                Button btnUnit = (Button) v.findViewById(R.id.btnStkKeyPadUnit);
                String origUnit = btnUnit.getText().toString();
                for (int i = 0; i < unitOptionList.size(); i++) {
                    OrderLines.UnitOption unit = unitOptionList.get(i);
                    if (origUnit.equals(unit.getUnitCode())) {
                        String nextUnit;
                        if (i == unitOptionList.size() - 1) {
                            nextUnit = unitOptionList.get(0).getUnitCode();
                            index = 0;
                        } else {
                            nextUnit = unitOptionList.get(i + 1).getUnitCode();
                            index = i + 1;
                        }

                        btnUnit.setText(nextUnit);
                        if (currentValue.trim().equals("")) currentValue = "0";
                        displayValue("0");
                        switch (stockKind) {
                            case Back:
                                shelfIndex = index;
                                isBusy = true;
                                break;
                            case Shelf:
                                selectedItemIndex = index;
                                isLocked = true;
                                break;
                            case Store:
                                backIndex = index;
                                isQuotaMode = true;
                                break;
                            case EndCap:
                                storeIndex = index;
                                isEditing = true;
                                break;
                        }
                    }
                }

                // This is the same segment lookup as the order keypad, using the codes of the
                // current stock kind.
                switch (stockKind) {
                    case Back:
                        if (orderItem.getBackCodes().contains("/")) {
                            String[] units = orderItem.getBackCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    selectedValue = units[j];
                                }
                            }
                        }
                        break;
                    case Shelf:
                        if (orderItem.getShelfCodes().contains("/")) {
                            String[] units = orderItem.getShelfCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    selectedValue = units[j];
                                }
                            }
                        }
                        break;
                    case Store:
                        if (orderItem.getStoreCodes().contains("/")) {
                            String[] units = orderItem.getStoreCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    selectedValue = units[j];
                                }
                            }
                        }
                        break;
                    case EndCap:
                        if (orderItem.getEndCapCodes().contains("/")) {
                            String[] units = orderItem.getEndCapCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    selectedValue = units[j];
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setUnit", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When this check returns true, the activity finishes before its layout or the static
            // order fields are set.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            Intent intent = getIntent();
            // orderType and flag are static, so they hold the values of the most recent launch
            // across all instances.
            orderType = intent.getIntExtra("OrderType", 0);
            flag = getIntent().getBooleanExtra("PreOrder", false);
            currentOrder = new PreOrderManager(this);
            // LOAD PRE ORDER
            if (orderType == 4) {
                currentOrder.loadPreOrder(CustomerData.getCustomerId());
            }
            setContentView(R.layout.order_taking_v2);
            String header = getString(R.string.TitleText_Order_Taking);
            if (flag) {
                header = getString(R.string.TitleText_PreOrder_Taking);
            }
            // Pre-order launches also take the default locale and buffer size from LocationConfig.
            if (flag) {
                selectedUnit = LocationConfig.getDefaultLocale();
                bufferSize = LocationConfig.getBufferSize();
            }
            setupToolbars(true, true, true, true, true,
                    new int[]{301, 103, R.id.item_next},
                    new int[]{135, R.id.item_promotions, R.id.item_filter, 102},
                    header);

            headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            headerToolbar.getMenu().findItem(135).setVisible(false);

            keypadEnabled = true;
            panelBottom = (LinearLayout) findViewById(R.id.linOrderKeyPadMain);
            panelMiddle = (LinearLayout) findViewById(R.id.linStockKeypadMain);

            // 0 is RESULT_CANCELED, so the caller sees a cancel unless a later step sets another
            // result.
            setResult(0);
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");

            applyOrderMode(FlagHolder.defaultMode);

            initializeScreen();
            setupViews();

            if (LocationConfig.getSortOrder() == 1) {
                loadAdvanceSpinner();
            }
            loadViewInThread();
            initData();
            // onStart dereferences this adapter. getDefaultAdapter returns null on devices without
            // Bluetooth, and the resulting failure in onStart is only logged.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (LocationConfig.getCashFlag() == 1) applyReceiptFooter(OrderTransaction.getDiscountRate());
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, OrderTakingV2.class.getSimpleName());
        }


    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "OrderTaking - onDestroy");
        super.onDestroy();

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        // The field is cleared after the call, so a second pass skips it.
        if (bi300Service != null) {
            bi300Service.c();
            bi300Service = null;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. The two must stay symmetric, because
        // unregistering a receiver that is not registered throws.
        unregisterReceiver(filterReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Only request code 2 leads to takePicture. An empty result array, as from a cancelled
            // request, is ignored.
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, OrderTakingV2.class.getName());
        }
    }

    @Override
    public void onResume() {
        AppUtils.setLanguage(this);
        IntentFilter filter = new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
        // Only broadcasts from senders holding this permission reach filterReceiver.
        registerReceiver(filterReceiver, filter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The scanner is used only when an address is configured and Bluetooth mode is 1. If
            // Bluetooth is off, the user is asked to enable it under BT_REQUEST_ENABLE, and the
            // service is not started here.
            if (AppConfig.btScannerAddress.length() > 0 && RouteSettings.getBluetoothMode() == 1) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, BT_REQUEST_ENABLE);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onStart", ex, OrderTakingV2.class.getSimpleName());
        }
    }

 }
