/*
 * Lets a user enter a VSQty for each van stock item and save the entries. loadItems reads rows
 * from VanStockRepository into the static masterItems. filterItems narrows them by search text or
 * scanned code into displayItems, and SpoilAdapter shows each row as a collapsible group whose
 * child holds the quantity view. Choosing a row, by tap or with the Up/Down keys, runs
 * selectGroup, which points selectedPosition, unitIndex and keypadFlags at that row; the keypad
 * handlers then edit its displayQty string and recompute vsQty, capped by the row's qty. On
 * confirmation buildInventoryMap collects rows with vsQty above zero and subUpdateVanSpoils stores
 * them before the screen closes.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.core.model.OrderLines;
import app.sales.report.VanStockRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses keypadLayout, footerToolbar, keypadFlags, freshInput, currentValue and setKeypadText from
 * CustomKeypad. Every keypad callback below acts on displayItems.get(selectedPosition), so a row
 * must be selected first.
 */
public class VanSpoil extends CustomKeypad {
    /**
     * Full list of rows read by loadItems. Being static, it outlives the activity and is shared by
     * every instance, which is why loadItems clears it before refilling.
     */
    public static ArrayList<SpoilItem> masterItems = new ArrayList<>();
    public SpoilAdapter adapter;
    public ExpandableListView listView;
    /**
     * Row the Up/Down keys move from; kept in step by selectGroup and reset to 0 when Back closes
     * the keypad.
     */
    public int groupIndex = 0;
    /**
     * selectedPosition is the displayItems index that every keypad handler edits; it stays -1
     * until a row is selected, so a key pressed before that throws inside the handler and is
     * logged. expandedGroup is the open row, or -1 for none.
     */
    public int selectedPosition = -1, expandedGroup = -1;
    /**
     * Set by the Down and Up handlers and cleared on every selectGroup call.
     */
    public boolean movedDown = false, movedUp = false;
    /**
     * Index of the slot in displayQty, and of the entry in the row's uomList, that the keypad
     * edits.
     */
    public int unitIndex = 0;
    /**
     * When true, the next key in onValueChanged overwrites the current slot instead of appending
     * to it; set on row selection, unit switch and plus/minus, and cleared after one key.
     */
    public boolean replaceValue = false;
    /**
     * Filters used by filterItems; scanCode is cleared when a scan starts and filled from the scan
     * result.
     */
    public CharSequence searchText = "";
    public String scanCode="";
    /**
     * Filled at save time: item number mapped to ItemNumber, VSQty and ReasonCode strings; created
     * in initViews.
     */
    public HashMap<String, HashMap<String, String>> inventoryMap;

    /**
     * One van stock row. qty is the ceiling checked in onValueChanged and vsQty is the value
     * edited here and saved. displayQty holds the entry text, either one number or slots joined by
     * "/" in uomList order, e.g. "2/5" for two units.
     */
    public static class SpoilItem {
        public String itemDescription, itemNumber, itemCode;
        public Double vsQty,qty;
        public int reasonCode, itemTypeCode;
        public String eanNumber, label, unitOfMeasure, displayQty;
        public ArrayList<OrderLines.UnitOption> uomList;

        public ArrayList<OrderLines.UnitOption> getUomList() {
            return uomList;
        }

        public void setAvailability(int availability) {
        }

        public void setQty(Double qty) {
            this.qty=qty;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setUomList(ArrayList<OrderLines.UnitOption> uomList) {
            this.uomList = uomList;
        }

        public String getLabel() {
            return label;
        }

        public void setItemTypeCode(int itemTypeCode) {
            this.itemTypeCode = itemTypeCode;
        }

        public void setVsQty(Double vsQty) {
            this.vsQty = vsQty;
        }

        public void setDisplayQty(String displayQty) {
            this.displayQty = displayQty;
        }

        public String getDisplayQty() {
            return displayQty;
        }

        public void setReasonCode(int reasonCode) {
            this.reasonCode = reasonCode;
        }

        public void setEanNumber(String eanNumber) {
            this.eanNumber = eanNumber;
        }

        public String getEanNumber() {
            return eanNumber;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public void setAltDescription(String altDescription) {
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public int getItemTypeCode() {
            return itemTypeCode;
        }

        public void setUnitOfMeasure(String unitOfMeasure) {
            this.unitOfMeasure = unitOfMeasure;
        }
        public Double getQty() {
            return qty;
        }

        public int getReasonCode() {
            return reasonCode;
        }

        public String getUnitOfMeasure() {
            return unitOfMeasure;
        }

        public Double getVsQty() {
            return vsQty;
        }
    }

    /**
     * Rows currently bound to the list, assigned by SpoilAdapter's constructor. Unfiltered it is
     * the masterItems list object itself, and filtered it holds the same SpoilItem objects, so
     * edits made through it reach the rows that are saved.
     */
    public ArrayList<SpoilItem> displayItems = new ArrayList<>();

    /**
     * Makes sure the item has a unit list and a displayQty with one slot per unit; the list is
     * fetched only when missing or empty. The zero template is "0" plus "/0" for each further
     * unit, so three units give "0/0/0" and one or none give "0". An existing displayQty is kept
     * unless it is null or exactly "0", so typed values survive reselection. A null list from the
     * converter throws at size(), which is logged, and the item is returned with its displayQty
     * unchanged.
     */
    public SpoilItem resetDisplayQty(SpoilItem item) {
        try {
            ArrayList<OrderLines.UnitOption> items = new ArrayList<>();
            if (item.getUomList() == null || item.getUomList().size() == 0) {
                items = UomConverter.getBUOMListByItemCode(VanSpoil.this, item.getItemCode(), false);
                item.setUomList(items);
            }
            String displayQty = "0";
            for (int t = 0; t < item.getUomList().size(); t++) {
                if (t > 0)
                    displayQty = displayQty + "/0";
            }

            if (item.getDisplayQty() == null || item.getDisplayQty().equals("0"))
                item.setDisplayQty(displayQty);
        } catch (Exception e) {
            FileLogger.logException("resetDisplayQty", e, VanSpoil.class.getSimpleName());
        }
        return item;
    }

    /**
     * Creates a fresh SpoilAdapter for each data set, which also repoints displayItems at that
     * data.
     */
    public final void bindAdapter(ArrayList<SpoilItem> data) {
        try {
            adapter = new SpoilAdapter(data);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            FileLogger.logException("setAdapter", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Caches a group row's TextViews on its view through the tag so recycled views skip the
     * lookups.
     */
    public class GroupViewHolder {
        public TextView itemCodeView, descView, uomView, vsQtyView;
    }

    /**
     * Each group is one SpoilItem from displayItems; its child shows the edited quantity and the
     * stock quantity.
     */
    public class SpoilAdapter extends BaseExpandableAdapter {

        public SpoilAdapter(ArrayList<SpoilItem> data) {
            super(data.size(), 1);
            displayItems = data;
        }

        /**
         * Inflates a new child on every call. Binding a child also makes its row the selected one,
         * scrolls to it, and stores the quantity TextView's id in keypadFlags; the keypad handlers
         * later find that view by this id to show each edit.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {
            View childView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) VanSpoil.this
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.van_spoil_child, null);

                if (childView != null) {
                    selectedPosition = groupPosition;
                    listView.smoothScrollToPosition(groupPosition);
                    SpoilItem item = displayItems.get(groupPosition);

                    TextView tvQty = ((TextView) childView.findViewById(R.id.tvQty));
                    TextView tvStockQty = ((TextView) childView.findViewById(R.id.tvStock));

                    // Both texts are formatted by UomConverter from the item code and type: the
                    // first from vsQty, the second from qty, the stock limit.
                    tvQty.setText(UomConverter.getAutoUOMWithFlag(VanSpoil.this, item.getItemCode(),
                            item.getItemTypeCode(), item.getVsQty(), false));

                    tvStockQty.setText(UomConverter.getAutoUOMWithFlag(VanSpoil.this, item.getItemCode(),
                            item.getItemTypeCode(), item.getQty(), false));

                    keypadFlags = tvQty.getId();
                }
            } catch (Exception e) {
                FileLogger.logException("getChildView", e,
                        SpoilAdapter.class.getSimpleName());
            }
            return childView;
        }

        /**
         * Reuses a passed-in view through its GroupViewHolder tag and inflates only when none is
         * given.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            try {
                GroupViewHolder holder;

                if (view == null) {
                    holder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) VanSpoil.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.van_spoil_main, null);
                    holder.itemCodeView = (TextView) view.findViewById(R.id.tvItemCode);
                    holder.uomView = (TextView) view.findViewById(R.id.tvUOM);
                    holder.descView = (TextView) view.findViewById(R.id.tvItemDesc);
                    holder.vsQtyView = (TextView) view.findViewById(R.id.tvVSQty);
                    view.setTag(holder);

                } else {
                    holder = (GroupViewHolder) view.getTag();
                }
                if (holder != null) {
                    // Get the current item.
                    SpoilItem item = displayItems.get(groupPosition);
                    holder.descView.setText(item.getItemDescription());
                    holder.itemCodeView.setText(item.getItemCode());
                    holder.uomView.setText(item.getUnitOfMeasure());
                    // The unit label is filled but always hidden.
                    holder.uomView.setVisibility(View.GONE);
                    holder.vsQtyView.setText(UomConverter.getAutoUOMWithFlag(VanSpoil.this, item.getItemCode(),
                            item.getItemTypeCode(), item.getVsQty(), false));
                    // Gives the VSQty view an id equal to its group position, so onValueChanged
                    // and onBtnKeyPadCopy can find the selected row's view with
                    // findViewById(selectedPosition). A recycled view takes the id of the row it
                    // is rebound to.
                    holder.vsQtyView.setId(groupPosition);
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, SpoilAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * Makes selectedId the edited row: scrolls it to the top, loads its vsQty into the keypad,
     * shows the keypad only when the row has units, and picks the starting unit. That unit is the
     * first whose name or code equals AppConfig.defaultUom after upper-casing; otherwise the last
     * unit; with no units the button shows the row's unitOfMeasure. For example units [PCS, BOX]
     * with default "box" give unitIndex 1. An id at or past displayItems.size() only moves the
     * list selection.
     */
    public void selectGroup(final int selectedId) {
        int currentPos = listView.getFirstVisiblePosition();

        if (movedUp) {
            if (currentPos != 0) {
                currentPos -= 1;
            }
        }
        if (movedDown) {
            currentPos = adapter.getGroupCount() - 1;
        }
        movedUp = movedDown = false;
        listView.setSelectionFromTop(selectedId, 0);
        selectedPosition = selectedId;
        groupIndex = selectedId;
        if (selectedId < displayItems.size()) {
            SpoilItem item = displayItems.get(selectedId);
            setKeypadText(AppUtils.trimTrailingZeros(item.getVsQty(), 2));
            // Runs before the unit checks below so that the row's uomList is loaded.
            resetDisplayQty(item);
            if (item.getUomList().size() == 0) {
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                Toast.makeText(VanSpoil.this, "UOM is disable", Toast.LENGTH_SHORT).show();
            } else {
                keypadLayout.setVisibility(View.VISIBLE);
                footerToolbar.setVisibility(View.GONE);
            }
            keypadLayout.bringToFront();

            // Set so the first key after selection replaces the slot rather than appending to its
            // old value.
            replaceValue = true;
            boolean defaultUomFound = false;
            Button btnUnit = findViewById(R.id.btnKeyPadUnit);
            String defaultUom = AppConfig.defaultUom.toUpperCase();

            if (item.getUomList() == null || item.getUomList().size() == 0) {
                ArrayList<OrderLines.UnitOption> items = UomConverter.getBUOMListByItemCode(VanSpoil.this, item.getItemCode(), false);
                item.setUomList(items);
            }

            ArrayList<OrderLines.UnitOption> items = item.getUomList();
            for (int i = 0; i < items.size(); i++) {
                OrderLines.UnitOption comboItem = items.get(i);
                if (defaultUom.equals(comboItem.getUnitName().toUpperCase())) {
                    defaultUomFound = true;
                } else if (comboItem.getUnitCode() != null && defaultUom.equals(
                        comboItem.getUnitCode().toUpperCase())) {
                    defaultUomFound = true;
                }
                if (defaultUomFound) {
                    unitIndex = i;
                    btnUnit.setText(items.get(i).getUnitName());
                    break;
                }
            }
            if (!defaultUomFound) {
                if (item.getUomList() != null && item.getUomList().size() > 0) {
                    btnUnit.setText(item.getUomList().get(item.getUomList().size() - 1).getUnitName());
                    unitIndex = item.getUomList().size() - 1;
                } else {
                    btnUnit.setText(item.getUnitOfMeasure());
                }
            }
        }
    }

    /**
     * Writes the edited row back into masterItems at the first index whose item number compares
     * equal with ==, stopping there; with no match masterItems is left as it is.
     */
    public final void updateMasterItem(SpoilItem selectedItem) {
        try {
            for (int i = 0; i < masterItems.size(); i++) {
                if (masterItems.get(i).getItemNumber() == selectedItem.getItemNumber()) {
                    masterItems.set(i, selectedItem);
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("updateMainOrderDetails", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Each change reruns filterItems with the new text, which rebinds the list, and records the
     * query in the search history.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        filterItems();
        AppUtils.saveHistory(this, query);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_next) {
            showConfirmDialog();
            return true;
        }
        return false;
    }

    /**
     * Drops the last character of the value being edited and recomputes vsQty. With slots only the
     * one at unitIndex is shortened, then totalBuom sums every slot as value × numerator ÷
     * denominator of the unit at the same index. For example "2/15" at unitIndex 1 becomes "2/1";
     * with unit factors 12/1 and 1/1 the total is 2×12 + 1×1 = 25.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            String value = "0";
            double totalBuom = 0;
            SpoilItem selectedItem = displayItems.get(selectedPosition);
            resetDisplayQty(selectedItem);
            if (selectedItem.getDisplayQty().contains("/")) {
                String[] qtyValues = selectedItem.getDisplayQty().split("/");
                // A unitIndex beyond the slots leaves them as they are, but the total is still
                // recomputed.
                if (unitIndex <= qtyValues.length - 1) {
                    value = qtyValues[unitIndex];
                    value = value.substring(0, value.length() - 1);
                    // An emptied slot becomes "0", and a trailing dot is removed, so "1." becomes
                    // "1".
                    if (value.length() == 0) {
                        value = "0";
                    } else if (value.endsWith(".")) {
                        value = value.replace(".", " ").trim();
                    }
                    qtyValues[unitIndex] = value;
                }

                ArrayList<OrderLines.UnitOption> items = selectedItem.getUomList();
                // The string is rebuilt in the same loop to keep slot order. uomList needs at
                // least as many entries as there are slots, or get(i) throws and the whole edit is
                // logged and dropped.
                for (int i = 0; i < qtyValues.length; i++) {
                    OrderLines.UnitOption uom = items.get(i);
                    double iQty = (AppUtils.parseDoubleSafe(qtyValues[i]) * uom.getNumerator()) / uom.getDenominator();
                    totalBuom = totalBuom + iQty;
                    if (i == 0)
                        value = qtyValues[i];
                    else
                        value = value + "/" + qtyValues[i];
                }
                // In slot mode the quantity lives in displayQty, so the keypad field is set back
                // to "0".
                setKeypadText("0");
            } else {

                // Single-value mode: the whole displayQty is shortened, e.g. "12" to "1".
                value = selectedItem.getDisplayQty();
                value = value.substring(0, value.length() - 1);
                if (value.length() == 0) {
                    value = "0";
                } else if (value.endsWith(".")) {
                    value = value.replace(".", " ").trim();
                }
                totalBuom = AppUtils.parseDoubleSafe(value);
                setKeypadText(AppUtils.trimTrailingZeros(totalBuom, 2));
                ArrayList<OrderLines.UnitOption> uoms = selectedItem.getUomList();
                // With exactly one unit whose numerator ÷ denominator exceeds 1, the entered
                // number is scaled by it: "1" with 6/1 gives vsQty 6, while the keypad shows the
                // unscaled 1.
                if (uoms != null && uoms.size() == 1) {
                    OrderLines.UnitOption uom = uoms.get(0);
                    if (((uom.getNumerator()) / uom.getDenominator()) > 1) {
                        totalBuom = (AppUtils.parseDoubleSafe(value) * uom.getNumerator()) / uom.getDenominator();
                    }
                }
            }
            // Results go to the item, to the child view found through keypadFlags, and back to
            // both lists.
            selectedItem.setDisplayQty(value);
            selectedItem.setVsQty(totalBuom);
            ((TextView) findViewById(keypadFlags)).setText(value);
            displayItems.set(selectedPosition, selectedItem);
            updateMasterItem(selectedItem);
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadBackSpace", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Lowers the edited value by one, never below zero, and passes it to onValueChanged with
     * replaceValue set so it overwrites the slot. String.valueOf gives "1.0" for 1, so a trailing
     * ".0" is cut first; "3/2" at unitIndex 1 becomes "3/1". Without slots the whole displayQty is
     * read only when the keypad edit field exists; otherwise 0 is sent.
     */
    @Override
    public void btnKeyPadMinus(View view) {
        try {
            double minusValue = 0;
            SpoilItem selectedItem = displayItems.get(selectedPosition);
            resetDisplayQty(selectedItem);
            if (selectedItem.getDisplayQty().contains("/")) {
                String[] qtyValues = selectedItem.getDisplayQty().split("/");
                minusValue = AppUtils.parseDoubleSafe(qtyValues[unitIndex]) - 1;
            } else if ((EditText) findViewById(R.id.edtKeypadValue) != null) {
                freshInput = true;
                minusValue = AppUtils.parseFloatSafe(selectedItem.getDisplayQty()) - 1;
            }
            minusValue = minusValue < 0 ? 0 : minusValue;
            replaceValue = true;
            String minus = String.valueOf(minusValue);
            if (minus.endsWith(".0"))
                onValueChanged(minus.substring(0, minus.length() - 2));
            else
                onValueChanged(minus);
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadMinus", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Same steps as btnKeyPadMinus but adding one, with no upper clamp here; onValueChanged
     * applies the qty limit and zeroes the row when the new total exceeds it.
     */
    @Override
    public void btnKeyPadPlus(View view) {
        try {
            double plusValue = 0;
            SpoilItem selectedItem = displayItems.get(selectedPosition);
            resetDisplayQty(selectedItem);
            if (selectedItem.getDisplayQty().contains("/")) {
                String[] qtyValues = selectedItem.getDisplayQty().split("/");
                plusValue = AppUtils.parseDoubleSafe(qtyValues[unitIndex]) + 1;
            } else if ((EditText) findViewById(R.id.edtKeypadValue) != null) {
                freshInput = true;
                plusValue = AppUtils.parseFloatSafe(selectedItem.getDisplayQty()) + 1;
            }
            replaceValue = true;
            String plus = String.valueOf(plusValue);
            if (plus.endsWith(".0"))
                onValueChanged(plus.substring(0, plus.length() - 2));
            else
                onValueChanged(plus);
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadPlus", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Swiping right leaves without saving; swiping left asks to save, as the next menu item does.
     */
    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
        showConfirmDialog();
    }

    /**
     * Applies one keypad input to the selected row. In slot mode value is a key fragment: it
     * replaces the current slot when that slot is zero or replaceValue is set, and is appended
     * otherwise; "." on a zero slot becomes "0.". Without slots value is taken as the whole new
     * quantity. Either way vsQty is recomputed, shown in the child and group views, and stored in
     * both lists. For example slot "0", keys 5 then 3 give "5" then "53".
     */
    @Override
    public void onValueChanged(String value) {
        try {
            double totalBuom = 0;
            // Turning "0." into "." lets the zero-slot rule below rebuild it as "0." on an empty
            // slot.
            if (value.equals("0.")) {
                value = ".";
            }
            SpoilItem selectedItem = displayItems.get(selectedPosition);
            if (value != null) {
                if (selectedItem.getDisplayQty().contains("/")) {
                    String[] qtyValues = selectedItem.getDisplayQty().split("/");
                    if (unitIndex <= qtyValues.length - 1) {
                        if (AppUtils.parseDoubleSafe(qtyValues[unitIndex]) == 0 && value.equals(".")) {
                            qtyValues[unitIndex] = "0" + value;
                        } else if (AppUtils.parseDoubleSafe(qtyValues[unitIndex]) == 0) {
                            qtyValues[unitIndex] = value;
                        } else if (replaceValue) {
                            qtyValues[unitIndex] = value;
                        } else {
                            qtyValues[unitIndex] = qtyValues[unitIndex] + value;
                        }
                        // Only the first key after a selection, unit switch or plus/minus
                        // replaces; later keys append.
                        replaceValue = false;
                    }
                    value = "";
                    ArrayList<OrderLines.UnitOption> items = selectedItem.getUomList();
                    for (int i = 0; i < qtyValues.length; i++) {
                        OrderLines.UnitOption uom = items.get(i);
                        double iQty = (AppUtils.parseDoubleSafe(qtyValues[i]) * uom.getNumerator()) / uom.getDenominator();
                        totalBuom = totalBuom + iQty;
                        if (i == 0)
                            value = qtyValues[i];
                        else
                            value = value + "/" + qtyValues[i];
                    }
                    setKeypadText("0");
                } else {
                    ArrayList<OrderLines.UnitOption> uoms = selectedItem.getUomList();
                    // Here value replaces the stored quantity outright, and a single unit's factor
                    // is applied as in btnKeyPadBackSpace.
                    totalBuom = AppUtils.parseDoubleSafe(value);
                    setKeypadText(AppUtils.trimTrailingZeros(totalBuom, 2));
                    if (uoms != null && uoms.size() == 1) {
                        OrderLines.UnitOption uom = uoms.get(0);
                        if (((uom.getNumerator()) / uom.getDenominator()) > 1) {
                            totalBuom = (AppUtils.parseDoubleSafe(value) * uom.getNumerator()) / uom.getDenominator();
                        }
                    }
                    freshInput = false;
                }
                selectedItem.setDisplayQty(value);
                selectedItem.setVsQty(totalBuom);
                ((TextView) findViewById(keypadFlags)).setText(value);
                ((TextView) findViewById(selectedPosition)).setText(value);
            }
            displayItems.set(selectedPosition, selectedItem);
            updateMasterItem(selectedItem);
            // Stock limit: when the total exceeds qty the user is warned and the row is reset to
            // zero in both views. For example qty 10 and total 12 shows the message with 10.0 and
            // stores 0. The reset changes the object already placed in the lists, so no second
            // write-back is needed.
            if (selectedItem.getQty() < totalBuom) {
                Toast.makeText(this, getString(R.string.Msg_ShouldNtBeGrtThan) + " "
                        + selectedItem.getQty(), Toast.LENGTH_SHORT).show();

                freshInput = true;
                selectedItem.setVsQty((double) 0);
                selectedItem.setDisplayQty(UomConverter.getAutoUOMWithFlag(this, selectedItem.getItemCode(),
                        selectedItem.getItemTypeCode(), selectedItem.getVsQty(), false));
                ((TextView) findViewById(selectedPosition)).setText(selectedItem.getDisplayQty());
                ((TextView) findViewById(keypadFlags)).setText(selectedItem.getDisplayQty());
                setKeypadText("0");
            }
        } catch (Exception e) {
            FileLogger.logException("setValue", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Asks before saving; Yes runs SaveClickListener with a repository created here, and No just
     * closes the dialog.
     */
    public void showConfirmDialog() {
        VanStockRepository repository = new VanStockRepository(VanSpoil.this);
        new android.app.AlertDialog.Builder(VanSpoil.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.LblText_Van))
                .setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setPositiveButton(getString(R.string.Msg_Yes), new SaveClickListener(repository))
                .setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    /**
     * Builds the save map, stores it through the repository and closes the screen.
     */
    private class SaveClickListener implements DialogInterface.OnClickListener {
        private final VanStockRepository repo;

        SaveClickListener(VanStockRepository repo) {
            this.repo = repo;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            FileLogger.writeTaggedLog("Done - Yes clicked"
                    , SaveClickListener.class.getSimpleName(), 3, "NAV");
            AlertDialog dialog = (AlertDialog) dialogInterface;
            // The Yes button is disabled before the save work starts so a second tap cannot run it
            // again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            buildInventoryMap();
            // Nothing is written when no row has vsQty above zero, but the screen closes either
            // way.
            if (inventoryMap.size() > 0) {
                repo.subUpdateVanSpoils(inventoryMap);
                Toast.makeText(VanSpoil.this, getString(R.string.Msg_SavedSuccessfully),
                        Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Rebinds the list to the masterItems rows that match. A row is kept when the search text is
     * set and contained in its description or code, or when the scan code is set and contained in
     * its EAN number, all compared upper-cased; either match is enough. With both filters empty
     * the master list itself is bound. For example search "milk" keeps a row described "Fresh Milk
     * 1L". Unless both filters are empty, a null description or code throws, which is logged, and
     * the list keeps its earlier binding.
     */
    public final void filterItems() {
        if (masterItems != null) {
            ArrayList<SpoilItem> filtered = new ArrayList<>();
            try {
                for (int i = 0; i < masterItems.size(); i++) {
                    SpoilItem items = masterItems.get(i);
                    // With no filters nothing is collected here; the whole list is used after the
                    // loop.
                    if (searchText.equals("") && scanCode.equals("")) {
                    } else if (((items.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()))
                            || (items.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())))
                            && !searchText.equals("")
                            || (items.getEanNumber() != null && items.getEanNumber().toUpperCase().contains(scanCode.toUpperCase()))
                            && !scanCode.equals("")
                            || ((items.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()))
                            || (items.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase())))
                            && !searchText.equals("")
                            && (items.getEanNumber() != null && items.getEanNumber().toUpperCase().contains(scanCode.toUpperCase()))
                            && !scanCode.equals("")) {
                        filtered.add(items);
                    }
                }
                if (searchText.equals("") && scanCode.equals("")) {
                    filtered = masterItems;
                }
                bindAdapter(filtered);
            } catch (Exception e) {
                FileLogger.logException("filterdData", e, VanSpoil.class.getSimpleName());
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view and does nothing when no view has focus.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Relabels the copy key as Clear, since onBtnKeyPadCopy zeroes the row, creates inventoryMap,
     * hides the keypad until a row is chosen, then loads and binds the rows before the listeners
     * are attached.
     */
    public final void initViews() {
        try {
            Button btnClear = findViewById(R.id.btnKeyPadCopy);
            btnClear.setText(getString(R.string.MenuBtnText_Clear));
            inventoryMap = new HashMap<>();
            listView = (ExpandableListView) findViewById(R.id.expandableListVanSpoil);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
            keypadLayout.setVisibility(View.GONE);
            loadItems();

            attachTouchListeners();

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent,
                                            View v, int position, long id) {
                    hideKeyboard();
                    // Tapping the open row closes it and the keypad. Returning true stops the
                    // list's own expand/collapse, so only this code decides what opens.
                    if (expandedGroup == position) {
                        listView.collapseGroup(position);
                        expandedGroup = -1;
                        keypadLayout.setVisibility(View.GONE);
                        footerToolbar.setVisibility(View.VISIBLE);
                        return true;
                    }

                    selectGroup(position);

                    if (expandedGroup != position) {
                        listView.expandGroup(position);
                        expandedGroup = position;
                    } else {
                        expandedGroup = -1;
                        keypadLayout.setVisibility(View.GONE);
                        footerToolbar.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });

            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // On collapse displayQty is rebuilt from vsQty by
                    // UomConverter.setAutoSOWithFlag; since resetDisplayQty keeps any value other
                    // than null or "0", this rebuilt text is what the next selection edits.
                    SpoilItem item = displayItems.get(groupPosition);
                    item.setDisplayQty(UomConverter.setAutoSOWithFlag(VanSpoil.this,
                            item.getItemCode(), item.vsQty, false));
                }
            });
        } catch (Exception e) {
            FileLogger.logException("initialize", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Fills masterItems from getVanStockListForVanSpoil and binds it. An unset or empty
     * AppConfig.language, or the English label, prefers the ItemDescription column and any other
     * language prefers ItemDescriptionA; a null or empty preferred value falls back to the other
     * column. Each row's displayQty starts as the converter's text for VSQty, or "0" when that is
     * empty.
     */
    public final void loadItems() {
        try {
            String desc, altDesc;
            desc = "ItemDescriptionA";
            altDesc = "ItemDescription";

            if (AppConfig.language == null || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                desc = "ItemDescription";
                altDesc = "ItemDescriptionA";
            }
            // Cleared first because masterItems is static and would otherwise keep rows from an
            // earlier load.
            masterItems.clear();
            Cursor cursor =
                    (new VanStockRepository(VanSpoil.this)).
                            getVanStockListForVanSpoil();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SpoilItem item = new SpoilItem();
                        item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescription(
                                (cursor.getString(cursor.getColumnIndex(desc)) == null ||
                                        cursor.getString(cursor.getColumnIndex(desc)).length() == 0)
                                        ? cursor.getString(cursor.getColumnIndex(altDesc))
                                        : cursor.getString(cursor.getColumnIndex(desc)));
                        item.setAltDescription(cursor.getString(cursor.getColumnIndex(altDesc)));
                        item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.setQty(cursor.getDouble(cursor.getColumnIndex("Qty")));
                        item.setVsQty(cursor.getDouble(cursor.getColumnIndex("VSQty")));
                        item.setReasonCode(cursor.getInt(cursor.getColumnIndex("ReasonCode")));
                        item.setAvailability(cursor.getInt(cursor.getColumnIndex("Availability")));
                        // Read in its own try so a failure leaves the type code at 0 and the row
                        // still loads.
                        try {
                            int icode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));
                            item.setItemTypeCode(icode);
                        } catch (Exception e) {
                            FileLogger.logException("ItemTypeCode:", e, this.getClass().getSimpleName());
                        }

                        String displayQty = UomConverter.getAutoUOMWithFlag(this, item.getItemCode(), item.getItemTypeCode(), item.getVsQty(), false);
                        if (displayQty == null || displayQty.length() <= 0)
                            displayQty = "0";

                        item.setDisplayQty(displayQty);
                        masterItems.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadVanSpoilData", e, VanSpoil.class.getSimpleName());
        }
        // Binding runs even after a load error, showing whatever rows were read.
        bindAdapter(masterItems);
    }

    /**
     * Adds one entry per row in masterItems with vsQty above zero, keyed by item number. A
     * repeated item number overwrites the earlier entry. Values are stored as strings, e.g. 53.0
     * as "53.0".
     */
    public final void buildInventoryMap() {
        try {
            for (SpoilItem item : masterItems) {
                if (item.getVsQty() > 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ItemNumber", item.getItemNumber());
                    map.put("VSQty", String.valueOf(item.getVsQty()));
                    // ReasonCode is the value read in loadItems; nothing on this screen changes
                    // it.
                    map.put("ReasonCode", String.valueOf(item.getReasonCode()));
                    String key = item.getItemNumber();
                    inventoryMap.put(key, map);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("mapRouteInventory", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Clears the previous scan code and opens the capture screen with request code 7, which
     * onActivityResult checks.
     */
    public void startScan() {
        scanCode = "";
        Intent i = new Intent(this, ContinuousCaptureActivity.class);
        // open the continuous capture activity to scan a code
        i.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(i, 7);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reapplies the app language first, then on a successful scan filters by the returned code;
     * the search text stays in force and either match keeps a row. A cancelled scan only shows a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppUtils.setLanguage(this);
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 7) {
                if (resultCode == RESULT_OK) {
                    scanCode = data.getStringExtra("SCAN_RESULT");
                    filterItems();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this,
                            getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onActivityResult", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Acts as the Clear key: sets the selected row's vsQty to 0, shows the converter's text for
     * zero in the group and child views, and resets the keypad field.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            SpoilItem item = displayItems.get(selectedPosition);
            freshInput = true;

            item.setVsQty((double) 0);
            item.setDisplayQty(UomConverter.getAutoUOMWithFlag(this, item.getItemCode(),
                    item.getItemTypeCode(), item.getVsQty(), false));
            ((TextView) findViewById(selectedPosition)).setText(item.getDisplayQty());
            ((TextView) findViewById(keypadFlags)).setText(item.getDisplayQty());
            setKeypadText("0");
        } catch (Exception e) {
            FileLogger.logException("btnCopy - onClick", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Moves to the next row, staying at the last, collapses the open row and opens the new one. At
     * the last row already open, expandedGroup still equals groupIndex after the collapse, so the
     * else branch closes the keypad instead; e.g. five rows with row 4 open, Down closes row 4.
     */
    public void onBtnKeyPadDown(View view) {
        if (groupIndex < adapter.getGroupCount() - 1) {
            groupIndex = groupIndex + 1;
        }
        movedDown = true;
        if (expandedGroup != -1) {
            listView.collapseGroup(expandedGroup);
        }
        selectGroup(groupIndex);
        if (expandedGroup != groupIndex) {
            listView.expandGroup(groupIndex);
            expandedGroup = groupIndex;
        } else {
            expandedGroup = -1;
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cycles the unit button to the next entry in the row's uomList, wrapping to the first, and
     * sets unitIndex to match, so [PCS, BOX, CTN] showing CTN moves to PCS with unitIndex 0. With
     * one unit or none nothing changes. The keypad field is reset and replaceValue set so the next
     * key replaces the new slot.
     */
    public void onBtnKeyPadUnit(View view) {
        try {
            Button btnUnit;
            SpoilItem selectedItem = displayItems.get(selectedPosition);
            if (selectedItem.getUomList() == null || selectedItem.getUomList().size() == 0) {
                ArrayList<OrderLines.UnitOption> items =
                        UomConverter.getAllBUOMByItemCodeWithFlag(this, selectedItem.getItemCode(), selectedItem.getItemTypeCode(),
                                false);
                selectedItem.setUomList(items);
            }
            ArrayList<OrderLines.UnitOption> items = selectedItem.getUomList();

            if ((items.size() <= 1)) {

            } else {
                // The clicked view is the unit button itself; findViewById on a view returns that
                // view when its id matches.
                btnUnit = (Button) view.findViewById(R.id.btnKeyPadUnit);
                String unit = btnUnit.getText().toString();
                for (int i = 0; i < items.size(); i++) {

                    OrderLines.UnitOption item = items.get(i);
                    if (unit.equals(item.getUnitName())) {
                        int index;
                        if (i == items.size() - 1) {
                            index = 0;
                            unitIndex = 0;
                        } else {
                            index = i + 1;
                            unitIndex = index;
                        }
                        btnUnit.setText(items.get(index).getUnitName());
                        currentValue = currentValue == "" ? "0" : currentValue;
                        setKeypadText("0");
                        replaceValue = true;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setUnit", e, VanSpoil.class.getSimpleName());
        }
    }

    /**
     * Mirror of onBtnKeyPadDown moving toward row 0; at row 0 already open, the keypad closes.
     */
    public void onBtnKeyPadUp(View view) {
        if (groupIndex > 0) {
            groupIndex = groupIndex - 1;
        }
        movedUp = true;
        if (expandedGroup != -1) {
            listView.collapseGroup(expandedGroup);
        }
        selectGroup(groupIndex);
        if (expandedGroup != groupIndex) {
            listView.expandGroup(groupIndex);
            expandedGroup = groupIndex;
        } else {
            expandedGroup = -1;
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar gets the next menu item that handleCustomMenuItem answers; initViews then loads
     * the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.van_spoil);
        setupToolbars(true, true, true, true, true, new int[]{R.id.item_next},
                new int[]{102},
                getString(R.string.TitleText_VanSpoil));
        initViews();
    }

    /**
     * Back with a repeat count of zero first closes the keypad and the open row and resets
     * groupIndex; only Back with the keypad hidden closes the screen, without saving. Search
     * history is written in both cases. Either volume key starts a barcode scan, and other keys
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                if (expandedGroup != -1) {
                    listView.collapseGroup(expandedGroup);
                    expandedGroup = -1;
                }
                groupIndex = 0;
            } else {
                finish();
            }
            AppUtils.saveHistoryToFile(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startScan();
            return true;
        }
        return false;
    }
}
