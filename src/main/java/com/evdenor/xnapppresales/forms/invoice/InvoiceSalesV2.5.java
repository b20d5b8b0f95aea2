package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.core.model.OrderLines;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.forms.ConfigV1;
import com.evdenor.xnapppresales.forms.OrderTaking;

import java.util.ArrayList;

/**
 * Invoice entry screen. It handles its own menu items and the keypad's backspace, OK and
 * qty/weight/price toggle for the expanded line. The text on priceButton is the keypad mode, so
 * mode checks compare it with string resources.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {

    public String currentFilter = "";

    public InvoiceItemAdapter adapter;
    /**
     * Only counts when above zero. If a line's invoice qty equals this before a backspace, its
     * first and second qty stay tied to the invoice qty.
     */
    public double maxQty;

    /**
     * Its label is matched against unit option names to pick which slot of a multi-unit qty text
     * is shown.
     */
    public Button unitButton = null;
    public Button clearCopyButton, dotButton, priceButton;
    /**
     * Returns true when the item is handled here and false otherwise, so the caller can handle the
     * rest. The literal ids are matched before the switch.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == com.evdenor.xnappsales.ulca.R.id.item_filter) {
            // Swaps the filter bar for the search bar and collapses the open row.
            useAllItems = false;
            filterLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

            collapseAndReset();
            return true;
        }

        // Acts on the currently expanded row.
        if (id == 136) {
            onBatchSelectionItemClick(expandedPosition);
            return true;

        }
        if (id == R.id.item_next) {
            handleDone();
            return true;
        }
        if (id == R.id.item_promotions) {
            onPromotionItemClick(expandedPosition);
            return true;
        }
        // Both filter steps run, in this order.
        if (id == 301) {
            onBtnNextFilter();
            onBtnNextFilterSub();
            return true;
        }
        switch (id) {
            case 1: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 0",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                collapseAndReset();
                return true;
            }

            case 2: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 1",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                copySuggestedInvoices();
                return true;
            }

            case 3: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 2",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                showHistory();
                return true;
            }

            // Unlike the other cases, this one leaves useAllItems as it is.
            case 4: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 3",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                showSettings();
                return true;
            }

            case 5: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 4",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                Intent intent = new Intent(this, ConfigV1.class);
                intent.putExtra("CallingActivity", "invoiceSales");
                startActivity(intent);
                return true;
            }

            case 6: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 5",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                exitScreen();
                return true;
            }
            // Rejects without logging and without touching useAllItems.
            case 7:
                confirmRejectDelivery();
                return true;

        }


        // Unhandled ids fall back to the caller.
        return false;
    }
    /**
     * Removes the last typed character from the value the keypad is editing, then recalculates the
     * line. The mode is weight, price or qty; when isReloading, the stock slots are edited
     * instead. Any exception is logged and swallowed, and changes made before it stay in place.
     * Examples are substring on an empty text, or a qty text with more slots than unit options.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            // The keypad buffer resets even if the edit below fails.
            keypadValue = "0";
            resetCalculator();

            FileLogger.writeTaggedLog(
                    "btnKeyPadBackSpace",
                    getClass().getSimpleName(),
                    Log.VERBOSE,
                    "NAV"
            );

            OrderLines.OrderLine orderLine = itemList.get(expandedPosition);
            double altQty;
            String altQtyTxt, invoice_qtyTxt;
            double amount;
            // Taken before any edit, because recalculateLine below changes the invoice qty this
            // compares against.
            boolean isMaxQtyValue = (maxQty > 0 && maxQty == orderLine.getInvoiceQty());

            if (!isReloading) {

                // Weight mode applies only for order type 1, a line whose weight flag is "1", and
                // the price button showing the weight label.
                if (LocationConfig.getOrderType() == 1 && orderLine.getWeightFlag() != null && orderLine.getWeightFlag().equals("1")
                        && priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {

                    String orderQty = AppUtils.trimTrailingZeros(orderLine.getQty(), 2);

                    // Strip a trailing ".0" so the backspace removes a real digit, not that zero.
                    if (orderQty.endsWith(".0")) {
                        orderQty = orderQty.substring(0, orderQty.length() - 2);
                    }

                    // Drop the last character. Example: "12.5" gives "12.", and removing the dot
                    // gives "12". "7" gives "", which becomes "0".
                    String temp = orderQty.substring(0, orderQty.length() - 1);

                    if (temp.length() == 0) {
                        temp = "0";
                    } else if (temp.endsWith(".")) {
                        // Removing a trailing dot leaves a parseable whole number.
                        temp = temp.replace(".", " ").trim();
                    }

                    orderLine.setQty(AppUtils.parseDoubleSafe(temp));

                    displayValue(temp);

                    valueEdited = false;

                    // When the weight reaches zero, the line is reset, recalculated with zero and
                    // written back, and the button offers Copy again.
                    if (orderLine.getQty() == 0) {

                        orderLine.setDisplayText(null);
                        resetDisplayQty(orderLine);
                        recalculateLine(InvoiceSalesV2.this, 0, orderLine);

                        itemList.set(expandedPosition, orderLine);
                        updateMainOrderDetails(orderLine);

                        // For clearing qty
                        displayValue("0");

                        clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                } else if (!priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    // Price mode: backspace edits the entered amount, then the line is
                    // recalculated at its current invoice qty.
                    invoice_qtyTxt = orderLine.getQtyText();
                    invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount

                    if (invoice_qtyTxt.length() == 0) {
                        invoice_qtyTxt = "0";
                    } else if (invoice_qtyTxt.endsWith(".")) {
                        invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                    }

                    amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                    orderLine.setAmount(amount);

                    displayValue(invoice_qtyTxt);
                    orderLine.setQtyText(invoice_qtyTxt);

                    recalculateLine(InvoiceSalesV2.this, orderLine.getInvoiceQty(), orderLine);

                } else {

                    // Qty mode.
                    resetDisplayQty(orderLine);

                    // A multi-unit text "a/b/c" holds one slot per unit option, in the same order
                    // as getUnitOptions(). That list must have at least as many entries as there
                    // are slots.
                    if (orderLine.getQtyDisplayText().contains("/")) {

                        // With the dozen toggle active, the dozen text is the one edited.
                        if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !dozenDisabled) {
                            invoice_qtyTxt = orderLine.getDozenText();
                        } else {
                            invoice_qtyTxt = orderLine.getQtyDisplayText();
                        }

                        String qtyArray[] = invoice_qtyTxt.split("/");

                        // Only the slot at selectedItemIndex loses a character. An index past the
                        // last slot leaves the slots as they are.
                        if (selectedItemIndex <= (qtyArray.length - 1)) {

                            invoice_qtyTxt = qtyArray[selectedItemIndex];
                            //Fetch Entered Amount

                            invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1);

                            if (invoice_qtyTxt.length() == 0) {
                                invoice_qtyTxt = "0";
                            } else if (invoice_qtyTxt.endsWith(".")) {
                                invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                            }

                            qtyArray[selectedItemIndex] = invoice_qtyTxt;

                        } else {
                            invoice_qtyTxt = "0";
                        }

                        amount = 0;

                        ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                        // Rebuild the text and convert every slot to base units. Example: with
                        // units 12/1 and 1/1, "2/5" after backspace becomes "2/0", and the amount
                        // is 2*12 + 0*1 = 24.
                        for(int i = 0; i<qtyArray.length; i++) {

                            OrderLines.UnitOption unitOption = unitOptions.get(i);
                            amount += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                            if(i==0)
                                invoice_qtyTxt = qtyArray[i];
                            else
                                invoice_qtyTxt = invoice_qtyTxt + "/" + qtyArray[i];
                        }


                        qtyArray = invoice_qtyTxt.split("/");

                        ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                        // Show only the slot whose unit name matches unitButton.
                        for (int i = 0; i < qtyArray.length; i++) {

                            OrderLines.UnitOption byOption = units.get(i);

                            if (byOption.getUomName().equals(unitButton.getText().toString())) {
                                displayValue(qtyArray[i]);
                            }
                        }

                    } else {
                        // Unit types A and B keep a single-slot qty in the dozen text.
                        if (LocationConfig.getUnitType().equalsIgnoreCase(AppConstants.unitTypeA) ||
                                LocationConfig.getUnitType().equalsIgnoreCase(AppConstants.unitTypeB)) {
                            invoice_qtyTxt = orderLine.getDozenText() + "";
                        } else {
                            invoice_qtyTxt = orderLine.getQtyDisplayText();
                        }

                        invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount

                        if (invoice_qtyTxt.length() == 0) {
                            invoice_qtyTxt = "0";
                        } else if (invoice_qtyTxt.endsWith(".")) {
                            invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                        }

                        amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                        displayValue(AppUtils.trimTrailingZeros(amount, 2));

                        ArrayList<OrderLines.UnitOption> unitOption_s = orderLine.getUnitOptions();

                        // With exactly one unit option whose numerator / denominator exceeds 1,
                        // the entered count is scaled to base units. Example: 3 at 6/1 gives 18.
                        if (unitOption_s != null && unitOption_s.size() == 1) {

                            OrderLines.UnitOption unitOption = unitOption_s.get(0);

                            if (LocationConfig.getFlag531() != 1 && unitOption.getNumerator() / unitOption.getDenominator() > 1) {
                                amount = AppUtils.parseDoubleSafe(invoice_qtyTxt)
                                        * unitOption.getNumerator() / unitOption.getDenominator();
                            } else if (LocationConfig.getFlag531() == 1 && unitOption.getNumerator() / unitOption.getDenominator() > 1) {
                                amount = AppUtils.parseDoubleSafe(invoice_qtyTxt)
                                        * unitOption.getNumerator() / unitOption.getDenominator();
                            }
                        }
                    }

                    orderLine.setDisplayText(invoice_qtyTxt);
                    orderLine.setDisplayQty(invoice_qtyTxt);

                    // Recalculated with the base-unit amount, not the displayed text.
                    recalculateLine(InvoiceSalesV2.this, amount, orderLine);

                    // Gift flag: the alternate qty gets the same backspace, and then drives the
                    // first and second qty.
                    if (LocationConfig.getGiftFlag() == 1) {
                        if (orderLine.getAltQty() > 0) {

                            altQtyTxt = String.valueOf(orderLine.getAltQty());

                            // Same slot trimming and base-unit sum as the invoice qty above,
                            // applied to the alternate text.
                            if (orderLine.getAltQtyText().contains("/")) {

                                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !dozenDisabled) {
                                    altQtyTxt = orderLine.getAltDozenText();
                                } else {
                                    altQtyTxt = orderLine.getAltQtyText();

                                }
                                String qtyArray[] = altQtyTxt.split("/");

                                if (selectedItemIndex <= (qtyArray.length - 1)) {

                                    altQtyTxt = qtyArray[selectedItemIndex];
                                    //Fetch Entered Amount

                                    altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 1);

                                    if (altQtyTxt.length() == 0) {
                                        altQtyTxt = "0";
                                    } else if (altQtyTxt.endsWith(".")) {
                                        altQtyTxt = altQtyTxt.replace(".", " ").trim();
                                    }

                                    qtyArray[selectedItemIndex] = altQtyTxt;

                                } else {
                                    altQtyTxt = "0";
                                }

                                altQty = 0;

                                ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                                for(int i = 0; i<qtyArray.length; i++) {

                                    OrderLines.UnitOption unitOption = unitOptions.get(i);
                                    altQty += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                                    if(i==0)
                                        altQtyTxt = qtyArray[i];
                                    else
                                        altQtyTxt = altQtyTxt + "/" + qtyArray[i];
                                }


                                qtyArray = altQtyTxt.split("/");

                                ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                                for (int i = 0; i < qtyArray.length; i++) {

                                    OrderLines.UnitOption byOption = units.get(i);

                                    if (byOption.getUomName().equals(unitButton.getText().toString())) {
                                        displayValue(qtyArray[i]);
                                    }
                                }

                            } else {
                                // altQtyTxt here comes from String.valueOf on a double. Example:
                                // 12.0 gives "12.0", then "12", then "1". altQty stays 0 in this
                                // branch.
                                altQty = 0;
                                if (altQtyTxt.endsWith(".0")) {
                                    altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 2);
                                }

                                altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 1);

                                if (altQtyTxt.length() == 0) {
                                    altQtyTxt = "0";
                                } else if (altQtyTxt.endsWith(".")) {
                                    altQtyTxt = altQtyTxt.replace(".", " ").trim();
                                }
                            }

                            // A line that was at maxQty before the edit keeps first and second qty
                            // tied to the invoice qty. Otherwise the invoice qty is used only
                            // while the alternate qty is zero.
                            if (!isMaxQtyValue) {
                                if (orderLine.getInvoiceQty() > 0 && altQty == 0) {
                                    orderLine.setFirstQty(orderLine.getInvoiceQty());
                                    orderLine.setSecondQty(orderLine.getInvoiceQty());
                                    orderLine.setFirstQtyText(invoice_qtyTxt);
                                    orderLine.setSecondQtyText(invoice_qtyTxt);
                                } else {
                                    orderLine.setFirstQty(altQty);
                                    orderLine.setSecondQty(altQty);
                                    orderLine.setFirstQtyText(altQtyTxt);
                                    orderLine.setSecondQtyText(altQtyTxt);
                                }
                            } else {
                                orderLine.setFirstQty(orderLine.getInvoiceQty());
                                orderLine.setSecondQty(orderLine.getInvoiceQty());
                                orderLine.setFirstQtyText(invoice_qtyTxt);
                                orderLine.setSecondQtyText(invoice_qtyTxt);
                            }
                        }
                    }
                    // Write back before refreshing the order summary.
                    itemList.set(expandedPosition, orderLine);
                    updateMainOrderDetails(orderLine);

                    if (orderLine.getInvoiceQty() > 0) {
                        clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {

                        // In the invoice-taken view the filter is run again, since a line at zero
                        // may no longer belong there.
                        if (selectedTitle.equalsIgnoreCase(getString(R.string.LblText_InvoiceTaken))) {
                            onFilterChanged();
                        }
                        clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));
                    }
                }

            } else {
                // Stock-take editing: the slot named by activeSlot is edited, and the stock
                // keypad's unit button picks which slot is shown.
                Button stockUnitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);

                adapter.notifyDataSetChanged();

                // Lines with stock-take flag 1 cannot be edited. The error is shown and nothing
                // changes.
                if (orderLine.getStockTakeFlag() == 1) {
                    showStockEditError();
                    return;
                }

                resetDisplayQty(orderLine);
                invoice_qtyTxt = "";

                switch (activeSlot) {
                    case Shelf:
                        invoice_qtyTxt = orderLine.getShelfQtyText(); //Fetch Entered Amount
                        break;
                    case Back:
                        invoice_qtyTxt = orderLine.getBackQtyText(); //Fetch Entered Amount
                        break;
                    case Store:
                        invoice_qtyTxt = orderLine.getStoreQtyText(); //Fetch Entered Amount
                        break;
                    case EndCap:
                        invoice_qtyTxt = orderLine.getEndCapQtyText(); //Fetch Entered Amount
                        break;
                    default:
                        break;
                }
                if (invoice_qtyTxt.contains("/")) {

                    String qtyArray[] = invoice_qtyTxt.split("/");

                    int selectedIndex = 0;

                    switch (activeSlot) {
                        case Shelf:
                            selectedIndex = selectedItemIndex;
                            break;
                        case Back:
                            selectedIndex = shelfIndex;
                            break;
                        case Store:
                            selectedIndex = backIndex;
                            break;
                        case EndCap:
                            selectedIndex = storeIndex;
                            break;
                        default:
                            break;
                    }


                    // An index past the last slot leaves the slots untrimmed, but the base-unit
                    // amount is still recomputed.
                    if (selectedIndex <= (qtyArray.length - 1)) {

                        invoice_qtyTxt = qtyArray[selectedIndex];
                        //Fetch Entered Amount

                        invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1);
                        if (invoice_qtyTxt.length() == 0) {
                            invoice_qtyTxt = "0";
                        } else if (invoice_qtyTxt.endsWith(".")) {
                            invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                        }

                        qtyArray[selectedIndex] = invoice_qtyTxt;
                    }

                    amount = 0;

                    ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                    for(int i = 0; i<qtyArray.length; i++) {

                        OrderLines.UnitOption unitOption = unitOptions.get(i);
                        amount += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                        if(i==0)
                            invoice_qtyTxt = qtyArray[i];
                        else
                            invoice_qtyTxt = invoice_qtyTxt + "/" + qtyArray[i];
                    }

                    qtyArray = invoice_qtyTxt.split("/");

                    ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                    for (int i = 0; i < qtyArray.length; i++) {

                        OrderLines.UnitOption byOption = units.get(i);

                        if (byOption.getUomName().equals(stockUnitButton.getText().toString())) {
                            displayValue(qtyArray[i]);
                        }
                    }

                } else {
                    invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount
                    if (invoice_qtyTxt.length() == 0) {
                        invoice_qtyTxt = "0";
                    } else if (invoice_qtyTxt.endsWith(".")) {
                        invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                    }

                    amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                }

                // Qty, text and amount of the active slot are all set to the same values.
                switch (activeSlot) {
                    case Shelf:
                        orderLine.setShelfQty(amount);
                        orderLine.setShelfQtyText(invoice_qtyTxt);
                        orderLine.setShelfAmount(amount);
                        break;
                    case Back:
                        orderLine.setBackQty(amount);
                        orderLine.setBackQtyText(invoice_qtyTxt);
                        orderLine.setBackAmount(amount);
                        break;
                    case Store:
                        orderLine.setStoreQty(amount);
                        orderLine.setStoreQtyText(invoice_qtyTxt);
                        orderLine.setStoreAmount(amount);
                        break;
                    case EndCap:
                        orderLine.setEndCapQty(amount);
                        orderLine.setEndCapQtyText(invoice_qtyTxt);
                        orderLine.setEndCapAmount(amount);
                        break;
                    default:
                        break;
                }
                String total = "";

                // The total comes from the line's return, stock, damage and adjust quantities. A
                // positive total sets status 1, otherwise -1.
                double totalQty = orderLine.getReturnQty() + 0.0 +
                        orderLine.getStockQty() + orderLine.getDamageQty() + orderLine.getAdjustQty();

                orderLine.setTotal(totalQty);

                if (totalQty > 0) {
                    orderLine.setStatus(1);
                } else {
                    orderLine.setStatus(-1);
                }
                // For multi-unit text, a per-unit total is built only when all four slot texts
                // have the same number of slots; otherwise the total text is cleared. Example:
                // shelf "1/2", back "0/3", and store and end cap "0/0" give "1/5".
                if (invoice_qtyTxt.contains("/")) {

                    String shelf_qtyArray[] = orderLine.getShelfQtyText().split("/");
                    String back_qtyArray[] = orderLine.getBackQtyText().split("/");
                    String store_qtyArray[] = orderLine.getStoreQtyText().split("/");
                    String end_cap_qtyArray[] = orderLine.getEndCapQtyText().split("/");


                    if (shelf_qtyArray != null && back_qtyArray != null && store_qtyArray != null && end_cap_qtyArray != null && shelf_qtyArray.length == back_qtyArray.length
                            && back_qtyArray.length == store_qtyArray.length && store_qtyArray.length == end_cap_qtyArray.length) {


                        for(int i=0; i<shelf_qtyArray.length; i++){

                            total = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(shelf_qtyArray[i]) +  AppUtils.parseDoubleSafe(back_qtyArray[i]) +
                                    AppUtils.parseDoubleSafe(store_qtyArray[i]) +  AppUtils.parseDoubleSafe(end_cap_qtyArray[i]), AppStartup.getDecimalPlaces()));

                            // Whole totals lose their ".0".
                            if (total.endsWith(".0")) {
                                total = total.substring(0, total.length() - 2);
                            }

                            if(i==0)
                                invoice_qtyTxt = total;
                            else
                                invoice_qtyTxt = invoice_qtyTxt + "/" + total;
                        }

                    }else{
                        invoice_qtyTxt = "";
                    }

                }else {
                    total = String.valueOf(totalQty);
                    invoice_qtyTxt = total;
                }
                orderLine.setTotalText(invoice_qtyTxt);
                itemList.set(expandedPosition, orderLine);

                // Promotion lines share the available qty across their sales group.
                if(orderLine.isPromotionApplied()){
                    if(orderLine.getAvailableQty() > 0){

                        // Starts from this line's ordered qty and adds every other item in the
                        // same sales group in OrderTaking.orderLines. Lines without a sales group
                        // are skipped.
                        double totalSO = orderLine.getOrderedQty();

                        for (OrderLines.OrderLine ol : OrderTaking.orderLines) {

                            if (!ol.getItemCode().equals(orderLine.getItemCode())) {

                                if(ol.getSalesGroup() != null && orderLine.getSalesGroup() != null){
                                    if (ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                        totalSO = totalSO + ol.getOrderedQty();
                                    }
                                }
                            }
                        }

                        // Remaining qty is available minus totalSO, floored at 0, and is written
                        // to every line of the group in both lists. Example: available 100 with
                        // ordered 30 and 50 leaves 20; ordered 130 leaves 0.
                        for(int i=0; i<itemList.size();i++){

                            OrderLines.OrderLine ol = itemList.get(i);

                            if (ol.getSalesGroup() != null && orderLine.getSalesGroup() != null) {
                                if(ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                    double temp = orderLine.getAvailableQty() - totalSO;
                                    if(temp < 0){
                                        temp = 0;
                                    }
                                    ol.setRemainingQty(temp);
                                    ol.setAutoSoQty(UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getUomCode(), temp, true));
                                    itemList.set(i,ol);
                                }
                            }
                        }

                        for(int i=0; i<OrderTaking.orderLines.size();i++){

                            OrderLines.OrderLine ol = OrderTaking.orderLines.get(i);

                            if (ol.getSalesGroup() != null && orderLine.getSalesGroup() != null) {
                                if(ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                    double temp = orderLine.getAvailableQty() - totalSO;
                                    if(temp < 0){
                                        temp = 0;
                                    }
                                    ol.setRemainingQty(temp);
                                    ol.setAutoSoQty(UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getUomCode(), temp, true));
                                    OrderTaking.orderLines.set(i, ol);
                                }
                            }
                        }
                    }
                }
                else{

                    // Only non-promotion lines refresh the order summary here.
                    updateMainOrderDetails(orderLine);

                }
            }

            // Refresh the list for both branches.
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * The base handling runs first. When isReloading, the line status is then set from the ordered
     * qty: positive gives 1, zero with order status 0 or 3 gives 0, and anything else gives -1.
     */
    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);

            if (isReloading) {
                OrderLines.OrderLine orderLine = itemList.get(expandedPosition);

                if (orderLine.getOrderedQty() > 0) {
                    orderLine.setStatus(1);
                } else if ((orderLine.getOrderStatus() == 3 || orderLine.getOrderStatus() == 0) && orderLine.getOrderedQty() == 0) {
                    orderLine.setStatus(0);
                } else {
                    orderLine.setStatus(-1);
                }
            }
            // Collapse is skipped for a negative position.
            if (expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadOk", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * Cycles the keypad mode for the expanded line. Weight lines with parameter 118 at 1, 3 or 4
     * go Qty, Weight, Price, then back to Qty. Other weight lines toggle between Qty and Weight,
     * and all remaining lines toggle between Qty and Price. Qty mode takes no decimals and uses
     * the large OK button. Weight and price allow decimals and show the dot and the small OK
     * button.
     */
    public void btnKeyPadQtyWeight(View view) {

        try {
            prepareKeyPad();

            OrderLines.OrderLine orderLine = itemList.get(expandedPosition);

            // A null weight flag makes equals throw. The catch below logs it, and the mode label
            // stays unchanged.
            if (LocationConfig.getOrderType() == 1  && orderLine.getWeightFlag().equals("1") &&
                    (CustomerData.getParameter118Value() == 1 || CustomerData.getParameter118Value() == 3 || CustomerData.getParameter118Value() == 4)) {

                if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {

                    priceButton.setText(getString(R.string.LblText_Weight));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    // Qty and weight accept up to 5 characters, price up to 10.
                    setMaxLength(5);

                } else if (priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                    clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(10);

                } else if (priceButton.getText().toString().equals(getString(R.string.AdvList_Price))) {
                    // Leaving price mode validates the price first. The unit is then applied again
                    // so the qty keypad matches unitButton.
                    validatePriceChange(orderLine, expandedPosition, false);
                    priceButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);

                    applyUomSelection(orderLine, unitButton.getText().toString(), unitButton);
                } else {
                    // Any other label falls back to qty mode.
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);
                }
            } else if (LocationConfig.getOrderType() == 1 && orderLine.getWeightFlag().equals("1")) {

                if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {

                    priceButton.setText(getString(R.string.LblText_Weight));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                } else {
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                }
            } else {

                if (!priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    validatePriceChange(orderLine, expandedPosition, false);
                    priceButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);

                    applyUomSelection(orderLine, unitButton.getText().toString(), unitButton);
                } else {
                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                    clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(10);
                }
            }


            adapter.notifyDataSetChanged();
            // The display starts from zero in the new mode.
            displayValue("0");

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadAvailable", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }
}
