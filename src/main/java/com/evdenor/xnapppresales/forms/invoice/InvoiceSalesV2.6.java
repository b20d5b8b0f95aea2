package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.core.common.data.PricingSettings;
import app.core.common.data.RouteSession;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.core.common.util.QuantityFormatter;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.forms.OrderTaking;

import java.util.ArrayList;

/**
 * Keypad-driven order entry over an expandable list. Edits apply to the row at expandedPosition
 * and are mirrored into the shared InvoiceSales.orderLines.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {

    public RowAdapter adapter;
    public double maxQty;
    public Button priceButton;
    public Button copyLabel;
    public Button dotButton;
    public Button unitButton = null;

    /**
     * Replaces the first line in InvoiceSales.orderLines with the same item number, then stops.
     * Later duplicates are untouched, and with no match nothing changes. Errors are only logged.
     */
    public final void updateMainOrderDetails(OrderLine d) {
        try {

            for (int id = 0; id < InvoiceSales.orderLines.size(); id++) {
                if (InvoiceSales.orderLines.get(id).getItemNumber().equals(d.getItemNumber())) {
                    InvoiceSales.orderLines.set(id, d);
                    return;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderDetails", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    @Override
    public void onValueChanged(String value) {
        try {
            String ptQ = value;
            String mtQ = "1";
            OrderLine item = itemList.get(expandedPosition);
            String joined = "";

            if (!isReloading) {
                FileLogger.writeTaggedLog("setValue - " + value, getClass().getSimpleName(), Log.VERBOSE, "NAV");
                // "0." is treated as "." so that the per-unit branch can turn it back into "0." on
                // an empty slot.
                if (value.equals("0.")) {
                    ptQ = ".";
                }
                String mt2 = item.getQtyStr();
                if (ptQ != null) {
                    double mtNew = 1.0;
                    double totQty;
                    if (LocationConfig.getWeightEnabled() == 1 && item.getWeightFlag() != null
                            && item.getWeightFlag().equals("1")
                            && priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                        double q = AppUtils.toDouble(ptQ);
                        item.setWeight(q);
                        setDisplayValue(ptQ);
                        isNewEntry = false;
                        // With both quantity and weight nonzero, the existing quantity is kept and
                        // only re-checked. Here the max-qty toast warns but does not stop the
                        // update.
                        if (item.getItemQty() != 0 && q != 0) {
                            mtNew = item.getItemQty();
                            ptQ = item.getDisplayQty();
                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                Toast.makeText(this, getString(R.string.Msg_ShouldNtBeGrtThan)
                                        + " " + maxQty, Toast.LENGTH_SHORT).show();
                            }
                            if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                                Toast.makeText(this,
                                        getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                                + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                                setDisplayValue("0");
                                return;
                            }
                        } else {

                            // A weight that is zero, negative or NaN sets this unit's slot to "0"
                            // and the total to 0. Any positive weight leaves the slot at "1" and
                            // the total at 1.0.
                            if (!(q > 0)) {
                                mtQ = "0";
                                mtNew = 0;
                            }

                            // Only the slot at unitPosition is replaced. For example, "2/3/0" with
                            // unitPosition 1 and weight 0 becomes "2/0/0". An out-of-range
                            // position rebuilds the string unchanged.
                            if (item.getDisplayQty().contains("/")) {
                                String[] arr = item.getDisplayQty().split("/");

                                if (unitPosition <= arr.length - 1)
                                    arr[unitPosition] = mtQ;

                                for (int k = 0; k < arr.length; k++) {
                                    joined = (k == 0) ? arr[k] : joined + "/" + arr[k];
                                }
                                mtQ = joined;
                            }

                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                Toast.makeText(this, getString(R.string.Msg_ShouldNtBeGrtThan)
                                        + " " + maxQty, Toast.LENGTH_SHORT).show();
                            }
                            if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                                Toast.makeText(this,
                                        getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                                + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                                setDisplayValue("0");
                                return;
                            }
                            item.setDisplayQty(mtQ);
                            item.setQtyStr(mtQ);
                            ptQ = mtQ;
                        }
                        updateOrderQuantities(this, mtNew, item);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        totQty = 0;
                    } else if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                        String mt;
                        if (item.getDisplayQty().contains("/")) {
                            String[] arr;
                            String[] array;
                            // When the line already sits exactly at a positive maxQty in cap mode
                            // 1, editing continues from the capped strings rather than the raw
                            // ones.
                            if (LocationConfig.getQtyCapMode() == 1 && maxQty > 0
                                    && maxQty == item.getItemQty()) {
                                array = item.getCappedQtyStr().split("/");
                                arr = item.getCappedDisplayQty().split("/");
                            } else {
                                arr = item.getDisplayQty().split("/");
                                array = item.getQtyStr().split("/");

                            }


                            // set entered quantity to particular position
                            if (unitPosition <= arr.length - 1) {

                                // Typing "." on a zero slot only shows "0." on screen. The
                                // matching quantity slot in array keeps its old value until a
                                // digit follows.
                                if (AppUtils.toDouble(arr[unitPosition]) == 0 && ptQ.equals(".")) {
                                    arr[unitPosition] = "0.";
                                } else if (AppUtils.toDouble(arr[unitPosition]) == 0) {
                                    arr[unitPosition] = ptQ;
                                    array[unitPosition] = formatQtyInput(ptQ);
                                } else if (zeroDecimalPointAppended) {
                                    arr[unitPosition] = ptQ;
                                    array[unitPosition] = formatQtyInput(ptQ);
                                } else {
                                    arr[unitPosition] = ptQ;
                                    array[unitPosition] = formatQtyInput(arr[unitPosition]);
                                }
                                zeroDecimalPointAppended = false;
                            }
                            ArrayList<UnitOption> unit = item.getUnits();
                            mt = "";
                            mtNew = 0;
                            totQty = 0;

                            // Converts the per-unit slots into one base-unit total: each slot
                            // times factor, divided by divisor. For example, units with factors 12
                            // and 1 (divisor 1) and entry "2/5" give 2*12 + 5 = 29. The unit list
                            // must have at least as many entries as there are slots. Otherwise
                            // unit.get throws, the exception is only logged and the line is not
                            // updated. totQty ends as the value of the last slot.
                            for (int i = 0; i < arr.length; i++) {
                                UnitOption u = unit.get(i);

                                totQty = AppUtils.toDouble(arr[i]);
                                mtNew += (AppUtils.toDouble(array[i]) * u.getFactor() / u.getDivisor());
                                if (i == 0) {
                                    mt2 = arr[i];
                                    mt = array[i];
                                } else {
                                    mt2 += "/" + arr[i];
                                    mt += "/" + array[i];
                                }
                            }

                            if (LocationConfig.getQtyCapMode() == 1 && maxQty > 0
                                    && maxQty < mtNew) {
                                String str = String.valueOf(maxQty);
                                if (str.endsWith(".0")) {
                                    str = str.substring(0, str.length() - 2);
                                }
                                for (int i = 0; i < arr.length; i++) {
                                    if (i == 0 && arr.length == 1) {
                                        joined = str;
                                    } else if (i == 0) {
                                        joined = "0";
                                    } else if (i == arr.length - 1) {
                                        joined += "/" + str;
                                    } else {
                                        joined += "/0";
                                    }

                                }

                                mt2 = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true);
                                mt = mt2;
                            }
                        } else {
                            mt = formatQtyInput(ptQ);
                            ArrayList<UnitOption> UnitOptions1 = item.getUnits();

                            mtNew = AppUtils.toDouble(mt);
                            setDisplayValue(AppUtils.formatDecimal(AppUtils.toDouble(ptQ), 2));

                            /**
                             * This function is used to divide the qty if multi
                             * UOM in a single position
                             */
                            if (UnitOptions1 != null) {
                                // A single unit with factor/divisor above 1 means the entry is in
                                // that unit and is converted to base units. For example, 2 with
                                // factor 24 and divisor 1 gives 48. The split mode setting does
                                // not change the result.
                                if (UnitOptions1.size() == 1) {
                                    UnitOption u = UnitOptions1.get(0);
                                    if (LocationConfig.getUomSplitMode() != 1
                                            && (u.getFactor() / u.getDivisor()) > 1) {
                                        mtNew = AppUtils.toDouble(mt) * u.getFactor() / u.getDivisor();
                                    } else if (LocationConfig.getUomSplitMode() == 1
                                            && (u.getFactor() / u.getDivisor()) > 1) {
                                        mtNew = AppUtils.toDouble(mt) * u.getFactor() / u.getDivisor();
                                    }
                                }
                            }

                            if (LocationConfig.getQtyCapMode() == 1
                                    && maxQty > 0 && maxQty < mtNew) {
                                ptQ = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true);
                                mt = ptQ;
                            }
                            isNewEntry = false;
                            mt2 = ptQ;
                            totQty = 0;

                        }

                        // With cap mode 0, a total above maxQty (as judged by isQtyExceeded) is
                        // rejected: a toast is shown, the display is reset to 0 and nothing is
                        // stored. In other cap modes the toast is only a warning, because capping
                        // is applied further down.
                        if (LocationConfig.getQtyCapMode() == 0) {
                            if (PricingSettings.getMaxQtyCheck() == 1
                                    && maxQty < mtNew) {
                                if (isQtyExceeded(maxQty, mtNew, item.getItemCode())) {
                                    Toast.makeText(this,
                                            getString(R.string.Msg_ShouldNtBeGrtThan) + " "
                                                    + QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true),
                                            Toast.LENGTH_SHORT).show();

                                    setDisplayValue("0");
                                    return;
                                }
                            }
                        } else {
                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                if (isQtyExceeded(maxQty, mtNew,
                                        item.getItemCode())) {
                                    Toast.makeText(this,
                                            getString(R.string.Msg_ShouldNtBeGrtThan) + " "
                                                    + QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // In order mode 6 the line's PO quantity is an upper bound. Any higher
                        // total is rejected in every branch, before anything is stored.
                        if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                            Toast.makeText(this,
                                    getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                            + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                            setDisplayValue("0");
                            return;
                        }

                        updateOrderQuantities(this, mtNew, item);
                        item.setDisplayQty(mt2);
                        item.setQtyStr(mt);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        ptQ = mt;

                    } else {
                        // Price entry stores the price, the unit on the unit button and the edited
                        // flag, then returns before any quantity or totals update. Double.valueOf
                        // throws on a non-numeric entry; the exception is logged and nothing is
                        // stored.
                        if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {

                            item.setPrice(Double.valueOf(ptQ));
                            item.setPriceStr(ptQ);
                            item.setPriceUom(unitButton.getText().toString());
                            item.setPriceEdited(1);
                            adapter.notifyDataSetChanged();
                            groupList.setSelection(expandedPosition);

                            return;
                        }
                        // With a label that is neither weight, quantity nor price, both totals are
                        // zeroed for the commit blocks below.
                        totQty = 0;
                        mtNew = 0;
                    }
                    // Cap mode 1 always commits the entry. If the total is over maxQty, the
                    // quantity string is reformatted from mtNew and the keypad shows the slot for
                    // the unit on the unit button. The order quantity is clamped to maxQty only
                    // when the max check is on. When the max check is off, the block below also
                    // runs and rewrites the strings with the unclamped total.
                    if (LocationConfig.getQtyCapMode() == 1) {
                        item.setQtyStr(ptQ);
                        item.setDisplayQty(mt2);
                        item.setUnitQty(totQty);
                        item.setTotalQty(mtNew);

                        if (maxQty > 0 && maxQty < mtNew) {
                            ptQ = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), mtNew, true);
                            String[] arr = ptQ.split("/");
                            ArrayList<UnitOption> UnitOptions = item.getUnits();
                            for (int l = 0; l < arr.length; l++) {
                                UnitOption u = UnitOptions.get(l);
                                if (u.getUomCode().equals(unitButton.getText().toString())) {
                                    setDisplayValue(arr[l]);
                                }
                            }
                            mt2 = ptQ;
                        }

                        item.setCappedDisplayQty(mt2);
                        item.setCappedQtyStr(ptQ);

                        if (maxQty < mtNew && PricingSettings.getMaxQtyCheck() == 1) {
                            updateOrderQuantities(this, maxQty, item);
                        } else {
                            updateOrderQuantities(this, mtNew, item);
                        }
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        if (item.getItemQty() > 0) {
                            copyLabel.setText(getString(R.string.MenuBtnText_Clear));
                        } else
                            copyLabel.setText(getString(R.string.MenuBtnText_Copy));

                    }
                    // Commits the entry when cap mode is 0 and the total is within maxQty, or
                    // whenever the max check is off.
                    if ((LocationConfig.getQtyCapMode() == 0 && maxQty >= mtNew)
                            || PricingSettings.getMaxQtyCheck() == 0) {
                        item.setDisplayQty(mt2);
                        item.setQtyStr(ptQ);

                        updateOrderQuantities(this, mtNew, item);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        FileLogger.writeTaggedLog("DisplayQty - " + item.getDisplayQty() + ":" + item.getItemNumber(),
                                getClass().getSimpleName(), Log.VERBOSE, "NAV");
                        FileLogger.writeTaggedLog("ItemQty - " + item.getItemQty(), getClass().getSimpleName(),
                                Log.VERBOSE, "NAV");

                        if (item.getItemQty() > 0) {
                            copyLabel.setText(getString(R.string.MenuBtnText_Clear));
                        } else
                            copyLabel.setText(getString(R.string.MenuBtnText_Copy));

                    }
                }

                // With the dozen reset setting, dozen entry is re-enabled after every keystroke.
                if (LocationConfig.getDozenSetting().equalsIgnoreCase(AppConstants.DOZEN_RESET)) {
                    dozenDisabled = false;
                }

                updateTotals();
            } else {
                // Reload mode edits stock counts instead of order quantities. Locked lines are
                // refused before anything changes.
                if (item.getLockFlag() == 1) {
                    onLockedItem();
                    return;
                }

                String itemQuantityArr = "";
                int pos = 0;
                boolean zeroDecimalPointAppend = false;

                // Each stock location keeps its own slot position and decimal flag. The local
                // copies are written back only for multi-slot strings.
                switch (selectedType) {
                    case Shelf:
                        itemQuantityArr = item.getShelfQtyStr();
                        pos = unitPosition;
                        zeroDecimalPointAppend = zeroDecimalPointAppended;
                        break;
                    case Back:
                        itemQuantityArr = item.getBackQtyStr();
                        pos = backUnitPosition;
                        zeroDecimalPointAppend = backZeroDecimalPointAppended;
                        break;
                    case Store:
                        itemQuantityArr = item.getStoreQtyStr();
                        pos = storeUnitPosition;
                        zeroDecimalPointAppend = storeZeroDecimalPointAppended;
                        break;
                    case EndCap:
                        itemQuantityArr = item.getEndCapQtyStr();
                        pos = endCapUnitPosition;
                        zeroDecimalPointAppend = endCapZeroDecimalPointAppended;
                        break;
                }
                double tQty = 0;
                if (itemQuantityArr.contains("/")) {
                    String[] arr = itemQuantityArr.split("/");

                    if (pos <= arr.length - 1) {
                        if (AppUtils.toDouble(arr[pos]) == 0 && value.equals(".")) {
                            arr[pos] = "0.";
                        } else if (AppUtils.toDouble(arr[pos]) == 0) {
                            arr[pos] = value;
                        } else if (zeroDecimalPointAppend) {
                            arr[pos] = value;
                        } else {
                            arr[pos] = value;
                        }
                        zeroDecimalPointAppend = false;
                    }

                    ArrayList<UnitOption> unit = item.getUnits();
                    for (int i = 0; i < arr.length; i++) {
                        UnitOption u = unit.get(i);
                        tQty += (AppUtils.toDouble(arr[i]) * u.getFactor() / u.getDivisor());
                        if (i == 0) {
                            joined = arr[i];
                        } else
                            joined += "/" + arr[i];

                    }
                    ptQ = joined;
                } else {
                    // Single-slot stock entry stores the raw keypad value as the string. The
                    // display is formatted to 2 decimals.
                    tQty = AppUtils.toDouble(value);
                    setDisplayValue(AppUtils.formatDecimal(tQty, 2));
                    isNewEntry = false;

                }

                double OrdQty = 0.0;

                switch (selectedType) {
                    case Shelf:
                        item.setShelfQty(tQty);
                        item.setShelfQtyStr(ptQ);
                        item.setShelfStock(tQty);
                        if (itemQuantityArr.contains("/"))
                            zeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case Back:
                        item.setBackQty(tQty);
                        item.setBackQtyStr(ptQ);
                        item.setBackStock(tQty);
                        if (itemQuantityArr.contains("/"))
                            backZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case Store:
                        item.setStoreQty(tQty);
                        item.setStoreQtyStr(ptQ);
                        item.setStoreStock(tQty);
                        if (itemQuantityArr.contains("/"))
                            storeZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case EndCap:
                        item.setEndCapQty(tQty);
                        item.setEndCapQtyStr(ptQ);
                        item.setEndCapStock(tQty);
                        if (itemQuantityArr.contains("/"))
                            endCapZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                }

                // Total stock is the sum of the four locations. A positive total marks the line
                // available. A zero total marks it out of stock, unless availability is -1, which
                // is left as it is.
                OrdQty = 0.0 + item.getShelfStock() + item.getBackStock() + item.getStoreStock() + item.getEndCapStock();
                item.setTotalStock(OrdQty);
                if (OrdQty > 0) {
                    iconView.setBackgroundResource(R.drawable.lv_available);
                    item.setAvailability(1);
                } else {
                    if (item.getAvailability() != -1) {
                        item.setAvailability(0);
                        iconView.setBackgroundResource(R.drawable.lv_oos);
                    }
                }

                itemList.set(expandedPosition, item);

                // Remaining shared limit = group limit − this item's ordered qty − ordered qty of
                // the other group members in OrderTaking.orderLines, floored at 0. For example,
                // limit 100, this item 30 and others 50 leave 20. The result is written to every
                // group member in both itemList and OrderTaking.orderLines. A limit of 0 or less
                // changes nothing. Lines with a shared limit are not copied into
                // InvoiceSales.orderLines here.
                if (item.hasSharedLimit()) {
                    if (item.getSharedLimit() > 0) {
                        // Remaining limit of the shared group, after what all items of the group have ordered
                        double totordQty = item.getOrderedQty();

                        // The current item is skipped by item number because its own ordered
                        // quantity is already in the starting total.
                        for (OrderLine o : OrderTaking.orderLines) {
                            if (!o.getItemNumber().equals(item.getItemNumber())) {
                                if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                        && o.getSharedGroup().equals(item.getSharedGroup()))
                                    totordQty += o.getOrderedQty();
                            }
                        }

                        for (int j = 0; j < itemList.size(); j++) {

                            OrderLine o = itemList.get(j);
                            if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                    && o.getSharedGroup().equals(item.getSharedGroup())) {
                                double qty = item.getSharedLimit() - totordQty;
                                if (qty < 0)
                                    qty = 0;
                                o.setRemainingLimit(qty);
                                o.setRemainingLimitStr(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), qty, true));

                                itemList.set(j, o);
                            }
                        }

                        for (int j = 0; j < OrderTaking.orderLines.size(); j++) {

                            OrderLine o = OrderTaking.orderLines.get(j);
                            if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                    && o.getSharedGroup().equals(item.getSharedGroup())) {
                                double qty = item.getSharedLimit() - totordQty;
                                if (qty < 0)
                                    qty = 0;
                                o.setRemainingLimit(qty);
                                o.setRemainingLimitStr(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), qty, true));

                                OrderTaking.orderLines.set(j, o);
                            }
                        }
                    }
                } else {
                    updateMainOrderDetails(item);
                }
            }
            adapter.notifyDataSetChanged();
            groupList.setSelection(expandedPosition);

        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }

    @Override
    public void onFilteredListReady(ArrayList<OrderLine> result) {
        try {
            // A new adapter replaces the field on every call, so older references to it go stale.
            adapter = new RowAdapter(result);
            groupList.setAdapter(adapter);
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Rebuilds the adapter and sets expandedPosition even for an out-of-range position. Per-line
     * setup runs only when the position is inside itemList.
     */
    public void processGroupExpand(int position) {

        try {

            interceptTouch = true;
            unitFactor = 0;
            onFilteredListReady(itemList);

            groupList.setSelectionFromTop(position, 0);
            expandedPosition = position;
            if (position < itemList.size()) {
                OrderLine c = itemList.get(position);

                // maxQty is refreshed only when the max check is on. Otherwise it keeps the value
                // from the previously expanded row.
                if (PricingSettings.getMaxQtyCheck() == 1) {
                    c.getItemCode();
                    maxQty = c.getMaxQty();
                }

                resetDisplayQty(c);

                if (c.getUnits().size() == 0) {
                    unitPanel.setVisibility(View.GONE);
                    noUnitView.setVisibility(View.VISIBLE);
                    Toast.makeText(InvoiceSalesV2.this, "UOM is disable", Toast.LENGTH_SHORT).show();
                } else {
                    unitPanel.setVisibility(View.VISIBLE);
                    noUnitView.setVisibility(View.GONE);
                }

                unitPanel.bringToFront();
                zeroDecimalPointAppended = true;
                // An empty selectedUomCode falls back to the upper-cased AppConfig.defaultUom.
                String uomId = selectedUomCode.equals("") ? AppConfig.defaultUom.toUpperCase()
                        : selectedUomCode;
                applyUomSelection(c, uomId, unitButton);

                if (enteredValue.equals("")) {
                    enteredValue = "0";
                }

                setDisplayValue("0");

                // selectedUnitQty takes the slot whose unit code matches the unit button. With no
                // match it keeps its previous value.
                if (c.getDisplayQty().contains("/")) {
                    String[] quantityArr = c.getDisplayQty().split("/");
                    ArrayList<UnitOption> UnitOptions = c.getUnits();
                    for (int i = 0; i < quantityArr.length; i++) {
                        UnitOption o = UnitOptions.get(i);
                        if (o.getUomCode().equals(unitButton.getText().toString())) {
                            selectedUnitQty = quantityArr[i];
                        }
                    }
                }

                c.setOriginalQty(c.getItemQty());
                // The price is looked up once per line. Quantities are then recalculated so the
                // totals use the loaded price.
                if (!c.isPriceLoaded()) {
                    c.setPrice(DbCommon
                            .getCustomerHierarchiesForMedia(this, c.getItemNumber(), c.getBasePrice()));
                    c.setPriceStr(AppUtils.lookupSyncError(AppUtils.wrapLines(c.getBasePrice(), AppStartup.getDecimalPlaces())));
                    c.setPriceLoaded(true);
                    updateOrderQuantities(this, c.getItemQty(), c);
                }
                // The label set here selects the weight or quantity branch in onValueChanged.
                if (LocationConfig.getWeightEnabled() == 1 && c.getWeightFlag() != null && c.getWeightFlag().equals("1")) {
                    priceButton.setText(getString(R.string.LblText_Weight));
                    setWeightMode(true);
                } else {
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setWeightMode(false);
                }

                if (c.getPromoFlag().equals("1") && c.getPromoApplied() == 0) {
                    headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
                } else {
                    headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                }

                // Batch mode hides the unit panel even when the line has units.
                if (LocationConfig.getBatchMode() > 0) {
                    headerToolbar.getMenu().findItem(136).setVisible(true);
                    unitPanel.setVisibility(View.GONE);
                    noUnitView.setVisibility(View.VISIBLE);
                }
            }

            // The quantity label shows the large OK key and hides the dot key. Any other label
            // shows the dot key with the small OK key.
            if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                dotButton.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                dotButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            FileLogger.logException("ProcessGroupExpand", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }


    /**
     * Started for a result with request code 6. The extras carry the line's identity and its
     * current quantity.
     */
    public void onBatchSelectionItemClick(int position) {
        try {
            OrderLine li = itemList.get(position);

            Intent batchSelectionIntent = new Intent(this, BatchSelection.class);
            batchSelectionIntent.putExtra("ItemNumber", li.getItemNumber());
            batchSelectionIntent.putExtra("ItemCode", li.getItemCode());
            batchSelectionIntent.putExtra("ItemDesc", li.getItemDesc());
            batchSelectionIntent.putExtra("ItemDisplayQty", li.getDisplayQty());
            batchSelectionIntent.putExtra("ItemQty", li.getItemQty());
            startActivityForResult(batchSelectionIntent, 6);
        } catch (Exception ex) {
            FileLogger.logException("onBatchSelectionItemClick", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }


    /**
     * Every matching entry in itemLines overwrites the stored line, so with duplicate item numbers
     * the last one in itemLines wins. The cost is the product of both list sizes.
     */
    public final void updateMainOrderArray(ArrayList<OrderLine> itemLines) {
        try {
            for (int id = 0; id < InvoiceSales.orderLines.size(); id++) {

                for (OrderLine orderLineEntity : itemLines) {
                    if (InvoiceSales.orderLines.get(id).getItemNumber()
                            .equals(orderLineEntity.getItemNumber())) {
                        InvoiceSales.orderLines.set(id, orderLineEntity);

                    }
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderArray", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }

}
