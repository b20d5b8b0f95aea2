package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.ReceiptBase;
import app.data.RouteSettings;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.util.ArrayList;

/**
 * Order-taking screen. It applies keypad quantities to order lines, tracks cap quotas and
 * max-stock quotas per group, and opens the related screens.
 */
public class OrderTakingV2 extends TransactionBaseV2 {
    /**
     * Static, so this value is shared by every instance of the screen.
     */
    public static boolean preOrder;
    /**
     * Static and shared. It must be set before any line with a positive cap quota is edited.
     */
    public static ArrayList<OrderLines.CapQuota> capQuotaList;
    /**
     * -1 means there is no previous transaction. startCapturePOD then falls back to the current
     * transaction key.
     */
    public int prevTransactionKey = -1;
    public Button btnUnitSO = null;
    public String selectedUnitOfStock = "";
    public String selectedCycle = "";
    public int selectedSetQtyButtonIndex = -1;
    public int totalBQty = 0;
    public Button btnAction;
    public String selectedSetQtyUOM = "";
    public ReceiptBase mDatabase;

    /**
     * Applies totalBQty to every line in itemList, in the unit whose name equals selectedCycle.
     * Each matched line keeps only that unit's slot; its other unit slots are set to zero. A line
     * that lacks the unit is cleared to zero in every slot. Any exception stops the loop, and
     * lines already processed keep their new values.
     */
    public final void setValueForPreOrderSetQty() {
        try {
            // The value always comes from an int, so each line gets a whole count in the selected
            // unit.
            String keyPadText = String.valueOf(totalBQty);

            if (keyPadText != null) {
                ArrayList<OrderLines.OrderLine> itemSOList = itemList;
                String singleQtyStr = "";
                String stockOutItems = "";
                for (int itemIndex = 0; itemIndex < itemSOList.size(); itemIndex++) {
                    OrderLines.OrderLine soTrans = itemSOList.get(itemIndex);
                    loadLineUom(soTrans);

                    int selectedUOMIndex = 0;

                    ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();

                    boolean isUOMMatched = false;

                    for (int i = 0; i < uomOptions.size(); i++) {

                        String name = "";

                        // Unit names are compared in the current language: the English name when
                        // the language is unset or English, the local name otherwise.
                        // selectedCycle must use the same language.
                        if (AppConfig.language == null || AppConfig.language.length() == 0
                                || AppConfig.language.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.LblText_English))) {
                            name = uomOptions.get(i).getUnitName();
                        } else {
                            name = uomOptions.get(i).getLocalUnitName();
                        }
                        // The first unit whose name matches wins.
                        if (name.equals(selectedCycle)) {
                            selectedUOMIndex = i;
                            isUOMMatched = true;
                            break;
                        }
                    }

                    if(isUOMMatched) {

                        double orderQtyDouble = 0;


                        if (soTrans.getOrderQtyText().contains("/")) {

                            String[] soDouble = soTrans.getOrderQtyText().split("/");
                            String[] qtyDouble = soTrans.getDozenQtyText().split("/");
                            // Every slot in both arrays is zeroed, so earlier entries in other
                            // units are discarded. The dozen text must split into at least as many
                            // parts as the order text.
                            for (int i = 0; i < soDouble.length; i++) {
                                soDouble[i] = "0";
                                qtyDouble[i] = "0";
                            }

                            if (selectedUOMIndex <= soDouble.length - 1) {
                                if (AppUtils.parseDoubleSafe(soDouble[selectedUOMIndex]) == 0  && keyPadText.equals(".")) {
                                    soDouble[selectedUOMIndex] = "0.";
                                } else {
                                    soDouble[selectedUOMIndex] = keyPadText;
                                    qtyDouble[selectedUOMIndex] = soDouble[selectedUOMIndex];
                                }
                            }

                            String multiQty = "";
                            for (int i = 0; i < soDouble.length; i++) {

                                OrderLines.UnitOption uom = uomOptions.get(i);
                                // Converts each unit slot to base quantity and sums them. For
                                // example, text "2/3" with units (conversion 12, base 1) and (1,
                                // 1) gives 2*12/1 + 3*1/1 = 27. uomOptions needs at least as many
                                // entries as there are slots.
                                orderQtyDouble += (AppUtils.parseDoubleSafe(qtyDouble[i]) * uom.getConversionQty()) / uom.getBaseQty();


                                if (i == 0) {
                                    multiQty += soDouble[i];
                                    String str = qtyDouble[i];
                                    singleQtyStr += str;
                                } else {
                                    multiQty += "/" + soDouble[i];
                                    singleQtyStr += "/" + qtyDouble[i];
                                }
                            }

                        } else {

                            orderQtyDouble = AppUtils.parseDoubleSafe(keyPadText);

                            if (uomOptions != null && uomOptions.size() == 1 && isUOMMatched) {
                                OrderLines.UnitOption uom = uomOptions.get(0);
                                //calculate order qty in from uom->ex:carton will return decimal value
                                if (LocationConfig.getFlag531() != 1) {
                                    // Only a unit larger than the base unit is scaled. For
                                    // example, keypad 5 with conversion 24 and base 1 gives 120.
                                    // Units with a ratio of 1 or less keep the keypad value
                                    // unchanged.
                                    if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                        orderQtyDouble = (AppUtils.parseDoubleSafe(keyPadText) * uom.getConversionQty()) / uom.getBaseQty();
                                    }
                                } else {
                                    if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                        orderQtyDouble = (AppUtils.parseDoubleSafe(keyPadText) * uom.getConversionQty()) / uom.getBaseQty();
                                    }
                                }
                            }
                        }

                        double currentCapItemQty = 0;

                        // Adds up the cap group's ordered quantity, putting the new value in this
                        // item's entry first. For example, another item at 4 plus this item at 6
                        // gives 10. Integer.valueOf throws on a non-numeric item key, which ends
                        // the whole method.
                        if (RouteSettings.getCapQuotaFlag() != 0) {
                            if (soTrans.getCapQuota() > 0) {
                                for (OrderLines.CapQuota list : capQuotaList) {
                                    if (list.getCapGroup() != null) {
                                        if (list.getCapGroup().equals(soTrans.getCapGroup())) {
                                            if (list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                                                list.setOrderQty(orderQtyDouble);
                                                currentCapItemQty += orderQtyDouble;
                                            } else {
                                                currentCapItemQty += list.getOrderQty();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // When the group total passes the remaining quota (cap minus used), this
                        // item's cap entry is set back to 0 and its product code is added to
                        // stockOutItems. The line's own quantity is still applied below. This test
                        // does not check the cap flag, so capQuotaList must be non-null whenever a
                        // line has a positive cap.
                        if (soTrans.getCapQuota() > 0 && currentCapItemQty > (soTrans.getCapQuota() - soTrans.getCapQuotaUsed())) {
                            //Reset
                            for (OrderLines.CapQuota list : capQuotaList) {
                                if (list.getCapGroup() != null) {
                                    if (list.getCapGroup().equals(soTrans.getCapGroup()) && list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                                        list.setOrderQty(0);
                                    }
                                }
                            }

                            if (stockOutItems.length() == 0) {
                                stockOutItems = soTrans.getProductCode() + "\n";
                            } else {
                                stockOutItems = stockOutItems + ", " + soTrans.getProductCode() + "\n";
                            }
                        }

                        applyOrderQty(this, orderQtyDouble, soTrans);


                        String qty = "";

                        // The display text is rebuilt from the stored numeric quantity, so this
                        // must run after applyOrderQty. The same text goes to both the order and
                        // entered fields.
                        qty = UomConverter.setAutoSOWithFlag(this, soTrans.getProductCode(), soTrans.getOrderQty(), true);

                        soTrans.setOrderQtyText(qty);

                        soTrans.setEnteredQtyText(qty);

                    } else {

                        // Builds one zero per unit, for example "0/0/0" for three units, or "0"
                        // when the list is empty.
                        String orderQty = "0";
                        for (int i = 0; i < uomOptions.size(); i++) {

                                if (i > 0) {
                                    orderQty += "/" + "0";
                                }
                        }

                        soTrans.setOrderQtyText(orderQty);

                        soTrans.setEnteredQtyText(orderQty);
                        applyOrderQty(this, 0.0, soTrans);
                    }

                    // itemSOList is the same list object as itemList, so this write is visible
                    // right away. The reassignment after the loop changes nothing.
                    itemSOList.set(itemIndex, soTrans);
                    singleQtyStr = "";

                }

                itemList = itemSOList;
            }
        } catch (Exception e) {
            FileLogger.logException("setValueForPreOrderSetQty", e, OrderTakingV2.class.getSimpleName());
        }
    }


    // Removes the last entered digit from the quantity being edited
    @Override
    public void btnKeyPadBackSpace(View view) {

        try {
            String value = "0";
            ArrayList<OrderLines.OrderLine> dupTransList = new ArrayList<>();


            // The keypad display is reset before the edited value is shown again through
            // showKeypadValue.
            keyPadDisplay = "0";
            refreshKeypad();

            // expandedPosition must be a valid index into itemList, or the catch below ends the
            // handler.
            OrderLines.OrderLine soTrans = itemList.get(expandedPosition);

            if (!isReloading) {

                // The keypad label decides whether order quantity or stock quantity is being
                // edited.
                if (lblKeyPadField.getText().toString().equals(getResources().getString(com.evdenor.xnappsales.ulca.R.string.AdvList_Qty))) {


                    loadLineUom(soTrans);
                    double orderQtyDouble;
                    if (soTrans.getOrderQtyText().contains("/")) {

                        String orderQtystr = soTrans.getOrderQtyText();

                        // When the unit label is Dozen and dozen entry is enabled, the dozen text
                        // is edited instead of the order text.
                        if (lblKeyPadUnit.getText().toString().equalsIgnoreCase(getResources().getString(com.evdenor.xnappsales.ulca.R.string.LblText_Dozen)) && !TransactionBaseV2.dozenEntryDisabled) {
                            orderQtystr = soTrans.getDozenQtyText();
                        }

                        String[] soDouble = orderQtystr.split("/");

                        // If the selected slot index is past the end, no slot is edited, but the
                        // total is still recomputed and written back.
                        if (selectedItemIndex <= soDouble.length - 1) {

                            String orderQty1 = soDouble[selectedItemIndex];

                            // Removes the last character. Empty text makes substring throw, and
                            // the catch below absorbs it. For example, "12.5" becomes "12.", then
                            // loses the dot to become "12". "7" becomes empty, so value stays "0".
                            orderQty1 = orderQty1.substring(0, orderQty1.length() - 1);

                            //if backspace results an empty string set as 0
                            if (orderQty1.length() != 0) {
                                //remove trailing "."
                                if (orderQty1.endsWith(".")) {
                                    orderQty1 = orderQty1.replace(".", " ").trim();
                                }

                                value = orderQty1;
                            }

                            soDouble[selectedItemIndex] = value;
                        }

                        //calculate order quantity

                        orderQtyDouble = 0;

                        ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();
                        for (int i = 0; i < soDouble.length; i++) {

                            OrderLines.UnitOption uom = uomOptions.get(i);
                            orderQtyDouble = orderQtyDouble + ((AppUtils.parseDoubleSafe(soDouble[i]) * uom.getConversionQty()) / uom.getBaseQty());

                            if (i == 0) {
                                value = soDouble[i];
                            } else {
                                value = value + "/" + soDouble[i];
                            }
                        }

                        String[] array = value.split("/");
                        ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                        for (int i = 0; i < array.length; i++) {
                            //Match selected unit with from unit
                            String fromValue = productUom.get(i).getUnitName();

                            // Only the English unit name is matched against the unit button. The
                            // set-quantity path can match local names instead.
                            if (fromValue.equals(btnUnitSO.getText().toString())) {

                                showKeypadValue(soDouble[i]);
                            }
                        }
                    } else {

                        String orderQty1 = "";
                        // In either dozen entry mode the dozen text is trimmed, but the result is
                        // stored as the order text below.
                        if (LocationConfig.getQtyEntryMode().equalsIgnoreCase(AppConstants.QTY_MODE_DOZEN)
                                || LocationConfig.getQtyEntryMode().equalsIgnoreCase(AppConstants.QTY_MODE_DOZEN_ALT)) {
                            orderQty1 = String.valueOf(soTrans.getDozenQtyText());
                        } else {
                            orderQty1 = soTrans.getOrderQtyText();
                        }

                        orderQty1 = orderQty1.substring(0, orderQty1.length() - 1);
                        //if backspace results an empty string set as 0
                        if (orderQty1.length() != 0) {
                            //remove trailing "."
                            if (orderQty1.endsWith(".")) {
                                orderQty1 = orderQty1.replace(".", " ").trim();
                            }

                            value = orderQty1;
                        }

                        orderQtyDouble = AppUtils.parseDoubleSafe(value);

                        showKeypadValue(AppUtils.trimTrailingZeros(orderQtyDouble, 2));

                        ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                        if (productUom != null && productUom.size() == 1) {
                            OrderLines.UnitOption uom = productUom.get(0);
                            //calculate order qty in from uom->ex:carton will return decimal value
                            if (LocationConfig.getFlag531()!= 1) {
                                if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                    orderQtyDouble = (AppUtils.parseDoubleSafe(value) * uom.getConversionQty()) / uom.getBaseQty();
                                }
                            } else {
                                if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                    orderQtyDouble = (AppUtils.parseDoubleSafe(value) * uom.getConversionQty()) / uom.getBaseQty();
                                }
                            }
                        }
                    }

                    // No quota check is needed here: removing a digit can only lower or keep a
                    // non-negative slot, so the group total cannot grow.
                    if (RouteSettings.getCapQuotaFlag() != 0) {
                        if (soTrans.getCapQuota() > 0) {
                            for (OrderLines.CapQuota list : capQuotaList) {
                                if (list.getCapGroup() != null) {
                                    if (list.getCapGroup().equals(soTrans.getCapGroup())
                                            && list.getItemKey() == Integer.valueOf(soTrans.getItemKey()))
                                        list.setOrderQty(orderQtyDouble);
                                }
                            }
                        }
                    }

                    soTrans.setOrderQtyText(value);
                    soTrans.setEnteredQtyText(value);
                    applyOrderQty(this, orderQtyDouble, soTrans);

                    itemList.set(expandedPosition, soTrans);

                    // Keeps the shared list in OrderTaking in step with this screen's copy of the
                    // line.
                    updateOrderLine(OrderTaking.orderLines, soTrans);

                    // The action button offers Clear while a quantity remains and Copy once it
                    // reaches zero.
                    if (soTrans.getOrderQty() > 0) {
                        btnAction.setText(this.getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear));
                    } else {

                        if (selectedTitle.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.LblText_OrderTaken))) {
                            reloadOrderTakenList();
                        }

                        btnAction.setText(this.getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Copy));
                    }
                } else {

                    // This edits stock quantity. applyOrderQty is called again with the unchanged
                    // order quantity so the values derived from the line are refreshed.
                    String qty1Str = "";
                    qty1Str = soTrans.getStockQtyText();

                    qty1Str = qty1Str.substring(0, qty1Str.length() - 1);

                    //if backspace results an empty string set as 0
                    if (qty1Str.length() != 0) {
                        //remove trailing "."
                        if (qty1Str.endsWith(".")) {
                            qty1Str = qty1Str.replace(".", " ").trim();
                        }

                        value = qty1Str;
                    }


                    soTrans.setStockQty(AppUtils.parseDoubleSafe(value));
                    showKeypadValue(value);

                    soTrans.setStockQtyText(value);

                    applyOrderQty(this, soTrans.getOrderQty(), soTrans);

                }
            } else {
                Button unitButton = (Button) findViewById(com.evdenor.xnappsales.ulca.R.id.btnStkKeyPadUnit);

                orderAdapter.notifyDataSetChanged();

                // Cycle lines are handed to showHideCycles and return before any quantity is
                // edited. The adapter has already been refreshed at this point.
                if (soTrans.getCycleFlag() == 1) {
                    showHideCycles();
                    return;
                }

                loadLineUom(soTrans);

                String totalQtyStr = "";
                String orderQty1;
                int cycleIndex;
                // Each location keeps its own text and its own selected slot. Shelf uses
                // selectedItemIndex. Any other location leaves the text empty, and the substring
                // below then throws.
                switch (selectedLocation) {

                    case Shelf:
                        orderQty1 = soTrans.getShelfQtyText();
                        cycleIndex = selectedItemIndex;
                        break;
                    case Back:
                        orderQty1 = soTrans.getBackQtyText();
                        cycleIndex = backItemIndex;
                        break;
                    case Store:
                        orderQty1 = soTrans.getStoreQtyText();
                        cycleIndex = storeItemIndex;
                        break;
                    case EndCap:
                        orderQty1 = soTrans.getEndCapQtyText();
                        cycleIndex = endCapItemIndex;
                        break;
                    default:
                        orderQty1 = "";
                        cycleIndex = 0;
                        break;
                }

                double orderQtyDouble = 0;

                if (orderQty1.contains("/")) {
                    String[] soDouble = orderQty1.split("/");

                    if (cycleIndex <= soDouble.length - 1) {
                        String cycleQty = soDouble[cycleIndex];

                        cycleQty = cycleQty.substring(0, cycleQty.length() - 1);

                        //if backspace results an empty string set as 0
                        if (cycleQty.length() != 0) {
                            //remove trailing "."
                            if (cycleQty.endsWith(".")) {
                                cycleQty = cycleQty.replace(".", " ").trim();
                            }
                            value = cycleQty;
                        }
                        soDouble[cycleIndex] = value;
                    }

                    //calculate order quantity
                    orderQtyDouble = 0;

                    ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();
                    for (int i = 0; i < soDouble.length; i++) {

                        OrderLines.UnitOption uom = uomOptions.get(i);
                        orderQtyDouble = orderQtyDouble + ((AppUtils.parseDoubleSafe(soDouble[i]) * uom.getConversionQty()) / uom.getBaseQty());

                        if (i == 0) {
                            value = soDouble[i];
                        } else {
                            value = value + "/" + soDouble[i];
                        }
                    }

                    String[] array = value.split("/");
                    ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                    for (int i = 0; i < array.length; i++) {

                        //Match selected unit with from unit
                        String fromValue = productUom.get(i).getUnitName();

                        if (fromValue.equals(unitButton.getText().toString())) {

                            showKeypadValue(array[i]);
                        }
                    }
                } else {
                    String orderQty = orderQty1.substring(0, orderQty1.length() - 1);

                    //if backspace results an empty string set as 0
                    if (orderQty.length() != 0) {
                        //remove trailing "."
                        if (orderQty.endsWith(".")) {
                            orderQty = orderQty.replace(".", " ").trim();
                        }
                        value = orderQty;
                    }
                    orderQtyDouble = AppUtils.parseDoubleSafe(value);
                    showKeypadValue(value);
                }

                switch (selectedLocation) {

                    case Shelf:
                        soTrans.setShelfQty(orderQtyDouble);
                        soTrans.setShelfQtyText(value);
                        soTrans.setShelfOrderQty(orderQtyDouble);
                        break;
                    case Back:
                        soTrans.setBackQty(orderQtyDouble);
                        soTrans.setBackQtyText(value);
                        soTrans.setBackOrderQty(orderQtyDouble);
                        break;
                    case Store:
                        soTrans.setStoreQty(orderQtyDouble);
                        soTrans.setStoreQtyText(value);
                        soTrans.setStoreOrderQty(orderQtyDouble);
                        break;
                    case EndCap:
                        soTrans.setEndCapQty(orderQtyDouble);
                        soTrans.setEndCapQtyText(value);
                        soTrans.setEndCapOrderQty(orderQtyDouble);
                        break;
                    default:
                        break;
                }

                // The line total is the sum of the four location order quantities. For example,
                // shelf 2, back 3, store 0 and end cap 1 give 6.
                orderQtyDouble = soTrans.getShelfOrderQty() + 0 + soTrans.getBackOrderQty() + soTrans.getStoreOrderQty() + soTrans.getEndCapOrderQty();
                soTrans.setTotalOrderQty(orderQtyDouble);

                if (orderQtyDouble > 0) {
                    soTrans.setOrderFlag(1);
                } else {
                    // With grouped orders, a zero total does not just unflag this line. Matching
                    // group lines in OrderTaking.orderLines are collected into dupTransList and
                    // re-flagged together further down.
                    if (RouteSettings.getGroupedOrderFlag() == 1) {
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine soTrans1 = itemList.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    double groupQty = soTrans1.getTotalOrderQty();
                                }
                            }
                        }

                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    if (soTrans.getItemKey().equals(soTrans1.getItemKey())) {
                                        // The same item in the shared list is unflagged when the
                                        // edited line has order mode 0, or when it has a positive
                                        // total and the shared line has mode 1.
                                        if (soTrans.getOrderMode() == 0 || (soTrans.getTotalOrderQty() > 0 && soTrans1.getOrderMode() == 1)) {
                                            soTrans1.setOrderFlag(-1);
                                        }
                                    }
                                    dupTransList.add(soTrans1);
                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }

                    } else {
                        soTrans.setOrderFlag(-1);
                    }
                }


                // Per-unit totals are built slot by slot across the four locations, but only when
                // all four texts have the same number of slots. Otherwise the total text stays
                // empty. For example, shelf "1/2", back "0/3", store "0/0" and end cap "1/0" give
                // "2/5".
                if (orderQty1.contains("/")) {

                    String[] soDoubleShelfQty = soTrans.getShelfQtyText().split("/");
                    String[] soDoubleBackQty = soTrans.getBackQtyText().split("/");
                    String[] soDoubleStoreQty = soTrans.getStoreQtyText().split("/");
                    String[] soDoubleEndCapQty = soTrans.getEndCapQtyText().split("/");

                    if (soDoubleShelfQty != null && soDoubleBackQty != null && soDoubleStoreQty != null && soDoubleEndCapQty != null) {

                        if (soDoubleShelfQty.length == soDoubleBackQty.length && soDoubleBackQty.length == soDoubleStoreQty.length && soDoubleStoreQty.length == soDoubleEndCapQty.length) {

                            double dValue = 0;
                            totalQtyStr = "";

                            for (int i = 0; i < soDoubleShelfQty.length; i++) {

                                dValue = (AppUtils.parseDoubleSafe(soDoubleShelfQty[i])) + (AppUtils.parseDoubleSafe(soDoubleBackQty[i])) + (AppUtils.parseDoubleSafe(soDoubleStoreQty[i]))
                                        + (AppUtils.parseDoubleSafe(soDoubleEndCapQty[i]));

                                // Rounds to the configured decimal places and drops a trailing
                                // ".0", so 2.0 is shown as "2".
                                String totalQtystr = String.valueOf(AppUtils.roundValue(dValue, AppStartup.getDecimalPlaces()));
                                if (totalQtystr.endsWith(".0")) {
                                    totalQtystr = totalQtystr.substring(0, totalQtystr.length() - 2);
                                }


                                if (i == 0) {
                                    totalQtyStr = totalQtystr;
                                } else {
                                    totalQtyStr += "/" + totalQtystr;
                                }
                            }
                        }
                    }
                } else {
                    // A single-unit total keeps Java's double form, for example "6.0".
                    totalQtyStr = String.valueOf(orderQtyDouble);
                }

                soTrans.setTotalQtyText(totalQtyStr);

                itemList.set(expandedPosition, soTrans);


                if (soTrans.isMaxStockApplied()) {
                    //check Max stock
                    if (soTrans.getMaxStock() > 0) {
                        // The group total counts this line plus other item keys in the same group
                        // in the shared list. Lines with the same item key are skipped there, so
                        // this line is counted once.
                        double totalQty = soTrans.getTotalOrderQty();
                        //check in current list
                        for (OrderLines.OrderLine soTrans1 : OrderTaking.orderLines) {

                            if (!soTrans1.getItemKey().equals(soTrans.getItemKey())) {
                                if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                    if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                        totalQty = totalQty + soTrans1.getTotalOrderQty();
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine soTrans1 = itemList.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    // The remaining allowance is the max stock minus the group
                                    // total, floored at 0. Every line in the group gets the same
                                    // base-unit quota.
                                    double maxQty = soTrans.getMaxStock() - totalQty;
                                    if (maxQty < 0) {
                                        maxQty = 0;
                                    }

                                    double quota = maxQty;

                                    soTrans1.setQuota(quota);

                                    if (soTrans1.getUomList() != null && soTrans1.getUomList().size() == 1) {
                                        OrderLines.UnitOption uom = soTrans1.getUomList().get(0);
                                        // For a single larger unit, the displayed quota is shown
                                        // in whole units of that unit. For example, 50 remaining
                                        // with conversion 12 and base 1 gives 4.16, truncated to
                                        // 4. setQuota keeps the base value.
                                        if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                            quota = quota / (uom.getConversionQty() / uom.getBaseQty());
                                            quota = (int) quota;
                                        }
                                    }

                                    soTrans1.setQuotaText(UomConverter.setAutoSOWithFlag(this, soTrans1.getProductCode(), quota, true));
                                    itemList.set(i, soTrans1);
                                }
                            }
                        }

                        //set in current list
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans2 = OrderTaking.orderLines.get(i);
                            if (soTrans2.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans2.getGroupKey().equals(soTrans.getGroupKey())) {
                                    double maxQty = soTrans.getMaxStock() - totalQty;
                                    if (maxQty < 0) {
                                        maxQty = 0;
                                    }

                                    double quota = maxQty;

                                    soTrans2.setQuota(quota);

                                    if (soTrans2.getUomList() != null && soTrans2.getUomList().size() == 1) {
                                        OrderLines.UnitOption uom = soTrans2.getUomList().get(0);
                                        if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                            quota = quota / (uom.getConversionQty() / uom.getBaseQty());
                                            quota = (int) quota;
                                        }
                                    }

                                    soTrans2.setQuotaText(UomConverter.setAutoSOWithFlag(this, soTrans2.getProductCode(), quota, true));

                                    OrderTaking.orderLines.set(i, soTrans2);
                                }
                            }
                        }
                    }

                } else {
                    // Only in this branch is the edited line copied into the shared list. The
                    // max-stock branch writes quota fields to the group lines instead.
                    updateOrderLine(OrderTaking.orderLines, soTrans);
                }

                // If any collected group line has order mode 0 or a positive total, every group
                // line with a non-zero mode is flagged 1. This can undo the -1 set above.
                // Otherwise the whole group is flagged -1.
                if (dupTransList.size() > 0) {
                    boolean isEnabled = false;
                    for (int i = 0; i < dupTransList.size(); i++) {
                        OrderLines.OrderLine soTrans1 = dupTransList.get(i);
                        double totalOrderQty = soTrans1.getShelfOrderQty() + soTrans1.getBackOrderQty() + soTrans1.getStoreOrderQty() + soTrans1.getEndCapOrderQty();

                        if (dupTransList.get(i).getOrderMode() == 0 || totalOrderQty > 0) {
                            isEnabled = true;
                        }
                    }

                    if (isEnabled) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {

                                    if (soTrans1.getOrderMode() != 0) {
                                        soTrans1.setOrderFlag(1);
                                    }

                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    soTrans1.setOrderFlag(-1);
                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }
                    }
                }
            }

            orderAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Runs the base keypad handling, then collapses the expanded row
    @Override
    public void btnKeyPadOk(View view) {

        try {
            super.btnKeyPadOk(view);

            // -1 means no row is expanded, so there is nothing to collapse.
            if (expandedPosition >= 0) {
                parentList.collapseGroup(expandedPosition);
            }

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadOk", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Navigation to past sales
    public final void showPastSales() {

        try {

            FileLogger.writeTaggedLog("showPastSales", this.getClass().getSimpleName(), Log.INFO, "NAV");

            Intent intent = new Intent(OrderTakingV2.this, PastSalesOrder.class);
            // The mode is narrowed to a byte, so values outside -128..127 wrap around.
            intent.putExtra("TransactionType",(byte)FlagHolder.defaultMode);
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            FileLogger.logException("showPastSales", ex,OrderTakingV2.class.getSimpleName());
        }
    }


    // Load capping quota for item
    public final void loadItemCapQuota(OrderLines.OrderLine soTrans) {

        try {
            for (int i = 0; i < capQuotaList.size(); i++) {
                OrderLines.CapQuota list = capQuotaList.get(i);
                if (list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                    soTrans.setCapGroup(list.getCapGroup());
                    soTrans.setCapLimit(list.getLimit());
                    soTrans.setCapConsumed(list.getConsumed());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadItemCapQuota", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Navigation to POD capture
    public final void startCapturePOD() {

        try {
            Intent intent = new Intent(this, CapturePOD.class);

            // mDatabase is only read when there is no previous transaction key.
            int transactionKey = prevTransactionKey != -1 ? prevTransactionKey : mDatabase.getTransactionKey();

            intent.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey", transactionKey);

            startActivityForResult(intent, 5);

        } catch (Exception ex) {
            FileLogger.logException("startCapturePOD", ex,OrderTakingV2.class.getSimpleName());
        }
    }


    // Navigation to order summary (different for preorder)
    public final void startOrderSummary() {

        try {

            FileLogger.writeTaggedLog("startOrderSummary", this.getClass().getSimpleName(), Log.INFO, "NAV");

            // The commit runs before the intent is built. If it throws, no screen is opened.
            mDatabase.commitTransaction();

            Intent intent;
            if (RouteSettings.getOrderSummaryV2Flag() != 0) {
                intent = new Intent(this, OrderSummaryV2.class);
                // Pre-order set-quantity extras are only passed to the V2 summary.
                if (preOrder) {
                    // Pass the selected set quantity button and UOM on for pre-orders
                    intent.putExtra("SELECTED_SET_QTY", selectedSetQtyButtonIndex);
                    intent.putExtra("SELECTED_SET_QTY_UOM", selectedSetQtyUOM);
                }
            } else {
                intent = new Intent(this, OrderSummary.class);
            }
            intent.putExtra("PrevTransactionKey", prevTransactionKey);
            intent.putExtra("PreOrder", preOrder);
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            FileLogger.logException("startOrderSummary", ex,OrderTakingV2.class.getSimpleName());
        }
    }

}
