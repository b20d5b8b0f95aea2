package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.lib.core.util.AppConstants;
import app.lib.core.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;
import app.data.VoidTransaction;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.LocationConfig;
import app.data.DbCstOpControl;
import app.data.CustomerInventory;
import app.data.OrderTransaction;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.core.model.OrderLines.CapQuotaEntry;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;

import java.io.File;
import java.util.ArrayList;

/**
 * Order Taking V2 - keypad quantity entry and stock count entry.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    // ===========================================
    // Fields specific to OrderTakingV2
    // ===========================================

    public OrderTransaction database;

    public Button unitButton = null;
    public Button actionButton;
    public Button keyPadSmallPrep;

    /**
     * -1 means there is no previous transaction, and takePicture then falls back to the database.
     */
    public int prevTransactionKey = -1;

    public VoidTransaction voidTransaction = null;

    public String photoFileName = "";
    public int customerId;

    public String currentCycleValue = "";
    public final ArrayList<String> cycleValues = new ArrayList<>();
    public int cycleIndex = 0;

    /**
     * This is static and shared by all instances. onValueChanged updates the quantities of its
     * entries in place.
     */
    public static ArrayList<CapQuotaEntry> capQuotaList;
    public int lastSelectedPosition = -1;

    // ===========================================
    // onValueChanged - KEY PAD INTERACTIONS
    // ===========================================

    @Override
    public void onValueChanged(String value) {
        // Applies one keypad value to the expanded line. This is either an order quantity, with
        // cap quota checks, or a stock count for the current display mode. Any exception is logged
        // and the entry is dropped.
        try {
            ArrayList<OrderLine> tempStockList = new ArrayList<>();
            groupList.setSelection(expandedPosition);
            OrderLine line = itemList.get(expandedPosition);

            if (!isReloading) {
                if (qtyLabel.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    FileLogger.writeTaggedLog("setValue - " + value, this.getClass().getSimpleName(), 2, "NAV");

                    // "0." is reduced to "." so the slot logic can tell a bare decimal point from
                    // a number. On a zero slot it is rebuilt as "0.".
                    if (value.equals("0.")) {
                        value = ".";
                    }
                    double centralQty = 0;
                    // Quantities as entered, one per unit, joined with "/"
                    String baseQty;
                    if (value != null) {
                        FileLogger.writeTaggedLog("DisplayQty - " + line.getDisplayQty() + " ItemNumber:" + line.getItemNumber() + ", ItemCode:" + line.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
                        // A "/" in the display quantity means one slot per unit option, in the
                        // order of getUnitOptions(). The unit option list must have at least as
                        // many entries as there are slots.
                        if (line.getDisplayQty().contains("/")) {
                            String[] qtyList = line.getDisplayQty().split("/");
                            String[] baseQtyList = line.getBaseQty().split("/");
                            baseQty = "0";
                            String displayQty = "";

                            // If the selected index is past the last slot, no slot changes, but
                            // the totals are still rebuilt.
                            if (selectedItemIndex <= qtyList.length - 1) {
                                // A bare "." on a zero slot only changes the entered text. The
                                // converted list keeps its old value for that slot.
                                if (AppUtils.parseDoubleSafe(qtyList[selectedItemIndex]) == 0 && value.equals(".")) {
                                    qtyList[selectedItemIndex] = "0" + value;
                                } else if (AppUtils.parseDoubleSafe(qtyList[selectedItemIndex]) == 0) {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(value);
                                } else if (isLocked) {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(value);
                                } else {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(qtyList[selectedItemIndex]);
                                }
                                // This is cleared once a slot has been written. selectItem sets it
                                // again for every newly selected line.
                                isLocked = false;
                            }

                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            for (int i = 0; i < qtyList.length; i++) {
                                UnitOption option = unitOptions.get(i);
                                FileLogger.writeTaggedLog("ItemNumber:" + option.getItemNumber() + ", Numerator:" + option.getNumerator() + ", Denominator " + option.getDenominator(), this.getClass().getSimpleName(), 2, "NAV");
                                // The central quantity sums each slot's converted value times
                                // numerator over denominator. For example, slots "2/5" with
                                // options 12/1 and 1/1 give 2*12 + 5*1 = 29.
                                double convertedQty = AppUtils.parseDoubleSafe(baseQtyList[i]) * option.getNumerator() / option.getDenominator();
                                centralQty += convertedQty;
                                // baseQty collects the slots as entered, and displayQty collects
                                // the converted slots. value takes the converted string, which is
                                // later stored as the line's display quantity.
                                if (i == 0) {
                                    baseQty = qtyList[i];
                                    displayQty = baseQtyList[i];
                                    continue;
                                }
                                baseQty += "/" + qtyList[i];
                                displayQty += "/" + baseQtyList[i];
                            }
                            value = displayQty;
                        } else {
                            String convertedQty = applyDozenConversion(value);
                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            centralQty = AppUtils.parseDoubleSafe(convertedQty);
                            setQuantityText(AppUtils.trimTrailingZeros(AppUtils.parseDoubleSafe(value), 2));

                            if (unitOptions != null) {
                                if (unitOptions.size() == 1) {
                                    UnitOption option = unitOptions.get(0);
                                    boolean multiplyFlag = LocationConfig.getFlag531() != 1 && (option.getNumerator() / option.getDenominator()) > 1
                                            || LocationConfig.getFlag531() == 1 && (option.getNumerator() / option.getDenominator()) > 1;
                                    // With a single unit whose factor is above 1, the quantity is
                                    // scaled by that factor. For example, 3 with 24/1 gives 72.
                                    if (multiplyFlag) {
                                        centralQty = AppUtils.parseDoubleSafe(convertedQty) * option.getNumerator() / option.getDenominator();
                                    }
                                }
                            }
                            manualEntry = false;
                            // The entered text is kept as the base text, and value becomes the
                            // converted text.
                            baseQty = value;
                            value = convertedQty;
                        }
                        FileLogger.writeTaggedLog("DisplayQty - " + value + " ItemNumber:" + line.getItemNumber() + " ItemCode:" + line.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
                        FileLogger.writeTaggedLog("ItemQty - " + centralQty, this.getClass().getSimpleName(), 2, "NAV");
                    } else {
                        centralQty = 0;
                        baseQty = "0";
                    }

                    double totalQty = 0;
                    // Every cap entry in the same cap group adds to the total. This line's own
                    // entry is overwritten with the new central quantity before it is added, so
                    // the total reflects the edit.
                    if (RouteSettings.getCapQuotaMode() != 0) {
                        if (line.getCapLimit() > 0) {
                            for (CapQuotaEntry capLine : capQuotaList) {
                                if (capLine.getGroupKey() != null && capLine.getGroupKey().equals(line.getCapGroupKey())) {
                                    if (capLine.getLineNumber() == Integer.valueOf(line.getItemNumber())) {
                                        capLine.setQty(centralQty);
                                        totalQty += centralQty;
                                    } else {
                                        totalQty += capLine.getQty();
                                    }
                                }
                            }
                        }
                    }

                    // With cap mode off, totalQty stays 0. In that case this check trips only when
                    // the used amount already exceeds the limit.
                    if (line.getCapLimit() > 0) {
                        // For example, a limit of 100 with 80 used allows 20. A group total of 25
                        // is rejected.
                        if (totalQty > (line.getCapLimit() - line.getCapUsed())) {
                            Toast.makeText(this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();

                            // On rejection, the last typed character is dropped from the slot of
                            // the unit shown on the unit button. That slot is shown again and the
                            // rolled-back total is written to this line's cap entry. The line's
                            // own quantities are not touched.
                            double totalQtyCal = 0;
                            String[] qtyList = value.split("/");
                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            for (int i = 0; i < qtyList.length; i++) {
                                UnitOption option = unitOptions.get(i);
                                if (option.getUomName().equals(unitButton.getText().toString())) {
                                    qtyList[i] = qtyList[i].substring(0, qtyList[i].length() - 1);
                                    // An emptied slot, or one in the listed license modes while
                                    // dozen entry is enabled, is reset to "0".
                                    if (qtyList[i].length() == 0
                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeA)
                                            || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeB))
                                            && !TransactionBaseV2.dozenDisabled) {
                                        qtyList[i] = "0";
                                    } else if (qtyList[i].endsWith(".")) {
                                        // A trailing decimal point is removed so the slot parses
                                        // as a plain number, for example "12." becomes "12".
                                        qtyList[i] = qtyList[i].replace(".", " ").trim();
                                    }
                                    totalQtyCal += AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                                    setQuantityText(qtyList[i]);
                                } else {
                                    totalQtyCal += AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                                }
                            }

                            for (CapQuotaEntry capLine : capQuotaList) {
                                if (capLine.getGroupKey() != null && capLine.getGroupKey().equals(line.getCapGroupKey())) {
                                    if (capLine.getLineNumber() == Integer.valueOf(line.getItemNumber())) {
                                        capLine.setQty(totalQtyCal);
                                    }
                                }
                            }
                            // Returning here skips applyQty, the list refresh and the dozen flag
                            // reset, so the line keeps its previous quantity.
                            return;
                        }
                    }

                    // The updated line is written back to both itemList and the shared
                    // OrderTaking.orderLines so that both lists hold the new quantity.
                    applyQty(this, centralQty, line);
                    itemList.set(expandedPosition, line);
                    replaceOrderDetail(OrderTaking.orderLines, line);

                    if (line.getCartQty() > 0) {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                    onListRefreshed();

                    // The static dozen flag is re-enabled after every accepted entry in these
                    // modes. The rollback rule above depends on this flag.
                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeA)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeB)) {
                        TransactionBaseV2.dozenDisabled = false;
                    }
                    // The converted string is stored as the display quantity and the entered
                    // string as the base text.
                    line.setDisplayQty(value);
                    line.setBaseQtyText(baseQty);

                } else {
                    // Under any other label, the value is stored as an entered quantity. A value
                    // that is not a number throws here and is logged by the outer catch, after the
                    // unit name has already been set.
                    line.setUnitName(unitButton.getText().toString());
                    line.setEnteredQty(Double.valueOf(value));
                    line.setEnteredText(value);
                    line.setUnitIndex(1);
                }

            } else {
                // Stock count entry (shelf / back / store / end cap)
                String displayQty = "";

                // Mandatory items are handed off at once. No count is stored and the adapter is
                // not refreshed.
                if (line.getMandatoryFlag() == 1) {
                    handleMandatoryItem();
                    return;
                }

                switch (displayMode) {
                    case Shelf:
                        displayQty = line.getShelfText();
                        break;
                    case Back:
                        displayQty = line.getBackText();
                        break;
                    case Store:
                        displayQty = line.getStoreText();
                        break;
                    case EndCap:
                        displayQty = line.getEndCapText();
                        break;
                }

                double totalQty = 0;
                String baseQty = value;
                int selectedIndex = 0;
                boolean selectedFlag = false;
                // Each count mode reads its own slot index and flag. The flag is written back
                // below to the same field it came from.
                switch (displayMode) {
                    case Shelf:
                        selectedIndex = selectedItemIndex;
                        selectedFlag = isLocked;
                        break;
                    case Back:
                        selectedIndex = shelfIndex;
                        selectedFlag = isBusy;
                        break;
                    case Store:
                        selectedIndex = backIndex;
                        selectedFlag = isQuotaMode;
                        break;
                    case EndCap:
                        selectedIndex = storeIndex;
                        selectedFlag = isEditing;
                        break;
                }

                // Slots here are stored as entered, with no dozen conversion. For example, "1/6"
                // with 12/1 and 1/1 counts 18.
                if (displayQty.contains("/")) {
                    baseQty = "";
                    String[] qtyList = displayQty.split("/");
                    if (selectedIndex <= qtyList.length - 1) {
                        if (AppUtils.parseDoubleSafe(qtyList[selectedIndex]) == 0 && value.equals(".")) {
                            qtyList[selectedIndex] = "0" + value;
                        } else if (AppUtils.parseDoubleSafe(qtyList[selectedIndex]) == 0) {
                            qtyList[selectedIndex] = value;
                        } else if (selectedFlag) {
                            qtyList[selectedIndex] = value;
                        } else {
                            qtyList[selectedIndex] = value;
                        }
                        selectedFlag = false;
                    }

                    ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                    for (int i = 0; i < qtyList.length; i++) {
                        UnitOption option = unitOptions.get(i);
                        double convertedQty = AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                        totalQty += convertedQty;
                        if (i == 0) {
                            baseQty = qtyList[i];
                            continue;
                        }
                        baseQty += "/" + qtyList[i];
                    }
                } else {
                    // A single value uses the first unit option, which must exist. For example, 4
                    // with 6/1 counts 24.
                    ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                    double convertedQty = AppUtils.parseDoubleSafe(value) * unitOptions.get(0).getNumerator() / unitOptions.get(0).getDenominator();
                    totalQty += convertedQty;
                    setQuantityText(value);
                    manualEntry = false;
                }

                switch (displayMode) {
                    case Shelf:
                        // The quantity and the amount both take the converted total, while the
                        // text keeps the slots as entered.
                        line.setShelfQty(totalQty);
                        line.setShelfText(baseQty);
                        line.setShelfAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isLocked = selectedFlag;
                        }
                        break;
                    case Back:
                        line.setBackQty(totalQty);
                        line.setBackText(baseQty);
                        line.setBackAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isBusy = selectedFlag;
                        }
                        break;
                    case Store:
                        line.setStoreQty(totalQty);
                        line.setStoreText(baseQty);
                        line.setStoreAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isQuotaMode = selectedFlag;
                        }
                        break;
                    case EndCap:
                        line.setEndCapQty(totalQty);
                        line.setEndCapText(baseQty);
                        line.setEndCapAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isEditing = selectedFlag;
                        }
                        break;
                }

                // This ends up positive exactly when at least one of the four counts is positive.
                // It takes the first positive count, and if none is positive it ends on the end
                // cap value.
                double qty = line.getShelfQty();
                if (qty <= 0) {
                    qty = line.getBackQty();
                }
                if (qty <= 0) {
                    qty = line.getStoreQty();
                }
                if (qty <= 0) {
                    qty = line.getEndCapQty();
                }

                if (qty > 0) {
                    // For a positive count with linked items, the line's own entry is marked
                    // taken. Other members of the sub group move to 1 only from -1, 3 or 2, and a
                    // status of 0 on them is never changed.
                    if (RouteSettings.getLinkedItemMode() == 1) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double stockQty = line.getShelfQty() + line.getBackQty()
                                            + line.getStoreQty() + line.getEndCapQty();
                                    if (item.getItemNumber() == line.getItemNumber()) {
                                        if (stockQty > 0 || item.getStockStatus() == 0) {
                                            item.setStockStatus(1);
                                        }
                                    } else if (item.getStockStatus() == -1
                                            || item.getStockStatus() == 3
                                            || item.getStockStatus() == 2) {
                                        if (item.getStockStatus() != 0) {
                                            item.setStockStatus(1);
                                        }
                                    }
                                    OrderTaking.orderLines.set(i, item);
                                } else {
                                    // Any order line outside the sub group, or one with a missing
                                    // group key, marks the edited line itself as taken.
                                    line.setStockStatus(1);
                                }
                            } else {
                                line.setStockStatus(1);
                            }
                        }
                    } else {
                        line.setStockStatus(1);
                    }
                } else {
                    // A zero count with linked items decides the status for the whole sub group.
                    // The edited line's own entry drops to -1 first, and only then is the group
                    // checked. A former status of 0 on that line therefore no longer keeps the
                    // group marked as taken.
                    if (RouteSettings.getLinkedItemMode() == 1) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    if (line.getItemNumber() == item.getItemNumber()) {
                                        if (line.getStockStatus() == 0
                                                || (line.getRemainingQty() > 0
                                                        && line.getStockStatus() == 1)) {
                                            item.setStockStatus(-1);
                                        }
                                    }
                                    tempStockList.add(item);
                                    OrderTaking.orderLines.set(i, item);
                                }
                            }
                        }

                        // If any member of the group still has status 0 or a positive stock sum,
                        // every member not at 0 becomes 1. Otherwise every member becomes -1.
                        if (tempStockList.size() > 0) {
                            boolean zeroStockFlag = false;
                            for (int ti = 0; ti < tempStockList.size(); ti++) {
                                OrderLine item = tempStockList.get(ti);
                                double stockQty = item.getShelfQty() + item.getBackQty()
                                        + item.getStoreQty() + item.getEndCapQty();
                                if (tempStockList.get(ti).getStockStatus() == 0 || stockQty > 0) {
                                    zeroStockFlag = true;
                                }
                            }
                            if (zeroStockFlag) {
                                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                                    OrderLine item = OrderTaking.orderLines.get(i);
                                    if (item.getSubGroupKey() != null
                                            && line.getSubGroupKey() != null) {
                                        if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                            if (item.getStockStatus() != 0) {
                                                item.setStockStatus(1);
                                            }
                                            OrderTaking.orderLines.set(i, item);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                                    OrderLine item = OrderTaking.orderLines.get(i);
                                    if (item.getSubGroupKey() != null
                                            && line.getSubGroupKey() != null) {
                                        if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                            item.setStockStatus(-1);
                                            OrderTaking.orderLines.set(i, item);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without linked items, a zero count marks only this line as not taken.
                        iconView.setBackgroundResource(R.drawable.lv_stocknottaken);
                        line.setStockStatus(-1);
                    }
                }

                itemList.set(expandedPosition, line);

                // The remaining quantity is the line total minus this line's four stock values,
                // minus the remaining quantity of the other group members. It is floored at 0. For
                // example, 100 - (30 + 50) = 20.
                if (line.isMultiSlot()) {
                    if (line.getTotalQty() > 0) {
                        double totalStock = line.getShelfStock() + line.getBackStock()
                                + line.getStoreStock() + line.getEndCapStock();
                        // totalStock is computed once, before any member is updated, so the values
                        // written below do not feed back into it.
                        for (OrderLine item : OrderTaking.orderLines) {
                            if (!item.getItemNumber().equals(line.getItemNumber())) {
                                if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                    if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                        totalStock += item.getRemainingQty();
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLine item = itemList.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double remainingQty = line.getTotalQty() - totalStock;
                                    if (remainingQty < 0) {
                                        remainingQty = 0;
                                    }
                                    item.setRemainingQty(remainingQty);
                                    if (item.getUnitOptions() != null) {
                                        if (item.getUnitOptions().size() == 1) {
                                            UnitOption option = item.getUnitOptions().get(0);
                                            double factor = option.getNumerator() / option.getDenominator();
                                            if (factor > 1) {
                                                // Only the display text uses whole large units,
                                                // truncated. For example, 50 with 12/1 shows 4,
                                                // while the stored remaining quantity stays 50.
                                                remainingQty = (int) (remainingQty / factor);
                                            }
                                        }
                                    }
                                    String displayText = UomConverter.setAutoSOWithFlag(this,
                                            item.getItemCode(), remainingQty, true);
                                    item.setDisplayText(displayText);
                                    itemList.set(i, item);
                                }
                            }
                        }

                        // The same update is repeated on the shared OrderTaking.orderLines so that
                        // both lists carry the same remaining quantities.
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double remainingQty = line.getTotalQty() - totalStock;
                                    if (remainingQty < 0) {
                                        remainingQty = 0;
                                    }
                                    item.setRemainingQty(remainingQty);
                                    if (item.getUnitOptions() != null) {
                                        if (item.getUnitOptions().size() == 1) {
                                            UnitOption option = item.getUnitOptions().get(0);
                                            double factor = option.getNumerator() / option.getDenominator();
                                            if (factor > 1) {
                                                remainingQty = (int) (remainingQty / factor);
                                            }
                                        }
                                    }
                                    String displayText = UomConverter.setAutoSOWithFlag(this,
                                            item.getItemCode(), remainingQty, true);
                                    item.setDisplayText(displayText);
                                    OrderTaking.orderLines.set(i, item);
                                }
                            }
                        }
                    }
                } else {
                    // Lines that are not multi-slot are only copied into the shared list.
                    replaceOrderDetail(OrderTaking.orderLines, line);
                }
            }

            // The selection is restored after the refresh so the edited row stays in view.
            orderAdapter.notifyDataSetChanged();
            groupList.setSelection(expandedPosition);

        } catch (Exception e) {
            FileLogger.logException("setValue", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // LIST ADAPTER
    // ===========================================

    @Override
    public void onFilteredListReady(ArrayList<OrderLine> filteredList) {
        try {
            // A new adapter is built on every call, and selectItem relies on this to show the full
            // itemList.
            orderAdapter = new OrderListAdapter(filteredList);
            groupList.setAdapter(orderAdapter);
        } catch (Exception e) {
            FileLogger.logException("setAdapter", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // TAKE PICTURE
    // ===========================================

    public final void takePicture() {
        try {
            File mediaStorageDir = getExternalFilesDir("/DigitalPhoto/");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }

            // prevTransactionKey of -1 means no previous transaction, so the database's last
            // transaction key is used instead.
            if (prevTransactionKey == -1) {
                customerId = database.getLastTransactionKey();
            } else {
                customerId = prevTransactionKey;
            }

            // For example, route 7, visit 3 and key 42 give "digitalPhoto_7_3_42.jpg".
            photoFileName = "digitalPhoto_"
                    + RouteControlDao.getRouteKey() + "_"
                    + DbCstOpControl.getVisitKey() + "_"
                    + customerId + ".jpg";

            FileLogger.writeTaggedLog("CaptureImage " + photoFileName, this.getClass().getSimpleName(), 4, "NAV");

            File file = new File(mediaStorageDir.getPath() + photoFileName);
            // Any earlier photo with the same name is deleted so that the camera writes a fresh
            // file.
            if (file.exists()) {
                file.delete();
                FileLogger.logWithTag("Already existing File Deleted " + file.getName(), getClass().getName());
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above SDK 21, the output Uri comes from the helper and read access is granted to the
            // camera. Older versions get a file Uri.
            if (Build.VERSION.SDK_INT > 21) {
                Uri outputFileUri = CommonMethodsV2.getCaptureImageOutputUri(this, mediaStorageDir.getPath(), photoFileName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(file));
            }
            // Request code 100 identifies this capture when the activity result comes back.
            startActivityForResult(cameraIntent, 100);
        } catch (Exception e) {
            FileLogger.logException("takePicture", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // ADVANCE CYCLE
    // ===========================================

    public final void advanceCycle() {
        // Moves currentCycleValue to the next entry that differs from it, starting at cycleIndex.
        // cycleIndex then points past that entry and wraps to 0 after the last one. For example,
        // [A,B,C] with current A and index 0 gives current B and index 2. An empty list changes
        // nothing.
        boolean flag;
        int size = cycleValues.size();
        for (int i = cycleIndex; i < size; ) {
            flag = false;
            if (currentCycleValue.equals(cycleValues.get(i))) {
                int position = i;
                // When the match is the last entry, scanning resumes at index 1.
                if (position == size - 1) {
                    position = 0;
                }
                i = position + 1;
            } else {
                flag = true;
                currentCycleValue = cycleValues.get(i);
                if (i == size - 1) {
                    cycleIndex = 0;
                } else {
                    cycleIndex = i + 1;
                }
            }
            if (flag) {
                return;
            }
        }
    }

    // ===========================================
    // SELECT ITEM
    // ===========================================

    public void selectItem(int position) {
        // The adapter is rebuilt from the full itemList before scrolling, so the position refers
        // to itemList.
        interceptTouch = true;
        unitFactor = 0;

        onFilteredListReady(itemList);
        groupList.setSelectionFromTop(position, -1);

        expandedPosition = position;

        // A position past the end only updates the key pad buttons below.
        if (position < itemList.size()) {
            OrderLine line = itemList.get(position);
            // Set so that the key pad treats the next value as the start of a fresh entry.
            isLocked = true;

            line.setQtyValue(line.getCartQty());
            resetDisplayQty(line);

            // An empty unit list hides the detail panel. A null unit list still shows it.
            if (line.getUnitOptions() != null && line.getUnitOptions().size() == 0) {
                detailPanel.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
            } else {
                detailPanel.setVisibility(View.VISIBLE);
                footerToolbar.setVisibility(View.GONE);
            }

            detailPanel.bringToFront();
            // The UOM filter wins over the configured default, which is uppercased.
            if (!uomFilterText.equals("")) {
                applyUomSelection(line, uomFilterText, unitButton);
            } else {
                applyUomSelection(line, AppConfig.defaultUom.toUpperCase(), unitButton);
            }

            if (quantityText != null && quantityText.trim().equals("")) {
                quantityText = "0";
            }

            setQuantityText("0");

            // selectedSubText takes the slot whose unit matches the unit button. This relies on
            // slots and unit options being in the same order.
            if (line.getDisplayQty().contains("/")) {
                String[] qtyList = line.getDisplayQty().split("/");
                ArrayList<UnitOption> unitList = line.getUnitOptions();
                for (int i = 0; i < qtyList.length; i++) {
                    if (unitList.get(i).getUomName().equals(unitButton.getText().toString())) {
                        selectedSubText = qtyList[i];
                    }
                }
            }

            if (line.getPromoStatus().equals("1") &&
                    line.getPromoFlag() == 0) {
                headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
            } else {
                headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            }

            // With cap mode off, the cap menu item is left as it was.
            if (RouteSettings.getCapQuotaMode() != 0) {
                if (line.getCapLimit() > 0) {
                    headerToolbar.getMenu().findItem(135).setVisible(true);
                } else {
                    headerToolbar.getMenu().findItem(135).setVisible(false);
                }
            }
        }

        qtyLabel.setText(getResources().getString(R.string.AdvList_Qty));

        if (qtyLabel.getText().toString().equals(getString(R.string.AdvList_Qty))
                ) {
            int btnOkId=R.id.btnKeyPadOk;
            findViewById(btnOkId).setVisibility(View.VISIBLE);
            keyPadSmallPrep.setVisibility(View.GONE);
            findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
        } else {
            int btnOkId=R.id.btnKeyPadOk;
            findViewById(btnOkId).setVisibility(View.GONE);
            keyPadSmallPrep.setVisibility(View.VISIBLE);
            findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
        }
    }

    // ===========================================
    // SHOW TOAST ON UI THREAD
    // ===========================================

    public final void showToastOnUiThread(final String message) {
        // Can be called from any thread. The message is prefixed with the screen title.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(OrderTakingV2.this, getScreenTitle(OrderTakingV2.this) + " - " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ===========================================
    // UPDATE CUSTOMER INVENTORY ALERT
    // ===========================================

    public final void updateCustomerInventoryAlert() {
        try {
            // A result of 1 continues straight away with no dialog. A result of 0 or 2 shows a
            // prompt. Any other result shows the dialog with an empty message.
            final int result = updateCustomerInventory(OrderTaking.orderLines);
            String alertMsg = "";
            if (result == 1) {
                proceedOrderTracking();
                return;
            }

            if (result == 0) {
                alertMsg = getString(R.string.Msg_StockTakenFailed);
            } else if (result == 2 && CustomerInventory.mandatoryStockChecked) {
                alertMsg = getString(R.string.Msg_StockNotTakenProceed);
            } else if (result == 2) {
                alertMsg = getString(R.string.Msg_StockNotTaken);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt));

            // The dialog cannot be dismissed with Back, so only its buttons close it.
            builder.setCancelable(false)
                    .setMessage(alertMsg);

            builder.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int id) {
                    FileLogger.writeTaggedLog("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                    AlertDialog ad = (AlertDialog) dialog;
                    Button neutralButton = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
                    // The OK button is disabled on the first tap so the follow-up runs once. It
                    // runs only for result 2.
                    neutralButton.setEnabled(false);
                    if ((result == 2 && CustomerInventory.mandatoryStockChecked) || result == 2) {
                        proceedAfterStockCheck(OrderTakingV2.this);
                    }
                }
            });

            // Cancel is offered only when the stock was not taken and mandatory stock was checked.
            if (result == 2 && CustomerInventory.mandatoryStockChecked) {
                builder.setNegativeButton(getString(R.string.LblText_cancel), null);
            }
            builder.show();

        } catch (Exception e) {
            FileLogger.logException("updateCustomerInventoryAlert", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // GET SIGNATURE PATH
    // ===========================================

    public final String getSignaturePath(int customerKey) {
        try {
            // Returns SignaturePath from the first row, or "" when there is no row or the lookup
            // fails.
            Cursor cursor = database.getPreOrderComment(customerKey);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("SignaturePath"));
            }
        } catch (Exception e) {
            FileLogger.logException("getSignaturePath", e, OrderTakingV2.class.getSimpleName());
        }
        return "";
    }

}
