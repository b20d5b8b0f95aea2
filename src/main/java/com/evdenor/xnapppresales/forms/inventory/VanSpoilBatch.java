/*
 * Screen for recording spoiled van stock per item and batch, where the user picks a row and types
 * the spoiled quantity on a custom keypad. On load, van stock rows from VanStockRepository are
 * turned into SpoilItem objects in the static allItems list, and the adapter shows either that
 * list or a filtered copy as displayList. Selecting a row sets selectedIndex and unitIndex, and
 * those two indexes drive the keypad handlers. An item with several units keeps its typed quantity
 * as slash-separated segments such as "2/5", one per unit. Each segment is multiplied by its
 * unit's numerator/denominator and the results are summed into vsQty, which must not exceed the
 * stock quantity. On confirmation, every row with a positive quantity is collected into batchMap
 * and written with subUpdateVanSpoilsBatch.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;
import app.sales.report.VanStockRepository;
import app.core.model.OrderLines;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The keypad callbacks here (onValueChanged, btnKeyPadPlus, btnKeyPadMinus, btnKeyPadBackSpace)
 * override CustomKeypad hooks. The fields keypadLayout, footerToolbar, keypadFlags, freshInput and
 * currentValue are used here but not declared in this class.
 */
public class VanSpoilBatch extends CustomKeypad {
    /**
     * Master list of all loaded rows, static and so shared by every instance. loadVanSpoilData
     * clears and refills it, filterItems reads it, and mapRouteInventory builds the save batch
     * from it.
     */
    public static ArrayList<VanSpoil.SpoilItem> allItems = new ArrayList();
    /**
     * Replaced by a new adapter on every call to populateAdapter, including each search change.
     */
    public VanSpoilBatch.VanSpoilAdapter adapter;
    public ExpandableListView listView;
    /**
     * Row cursor moved by the keypad Up/Down buttons; selectGroup sets it and the back key resets
     * it to 0.
     */
    public int groupPosition = 0;
    /**
     * Index into displayList, not allItems, that every keypad handler edits; -1 until a row is
     * selected. getGroupView gives each row's quantity TextView this position as its view id, so
     * findViewById(selectedIndex) finds the selected row's text.
     */
    public int selectedIndex = -1;
    /**
     * Position of the row expanded by this screen's handlers, or -1 when none is.
     */
    public int expandedGroup = -1;
    /**
     * Set by the Up/Down buttons just before selectGroup, which clears both flags again.
     */
    public boolean movingDown = false;
    public boolean movingUp = false;
    /**
     * Which slash-separated segment of displayQty the keypad edits; it is also the index into the
     * item's getUomList().
     */
    public int unitIndex = 0;
    /**
     * While true, the next keypad entry replaces the current segment instead of being appended to
     * it.
     */
    public boolean replaceOnInput = false;
    /**
     * An empty value means no filter, so the full allItems list is shown.
     */
    public CharSequence filterText = "";
    /**
     * Rows to save, keyed "itemNumber/batch"; rebuilt by mapRouteInventory before each save
     * prompt.
     */
    public HashMap<String, HashMap<String, String>> batchMap;
    /**
     * Assigned by the VanSpoilAdapter constructor, so it is the very list passed to
     * populateAdapter; with no filter it is the same object as allItems.
     */
    public ArrayList<VanSpoil.SpoilItem> displayList = new ArrayList();

    public VanSpoilBatch() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the Done item is listed; handleCustomMenuItem turns it into the save prompt.
        int[] menuIdsToShow = new int[]{R.id.item_done};
        this.setContentView(R.layout.van_spoil);
        this.setupToolbars(true, true, true, true, true, menuIdsToShow, new int[]{102}, this.getString(R.string.TitleText_VanSpoilBatch));
        // Must follow setContentView, because initialize looks up the layout's views by id.
        this.initialize();
    }

    /**
     * Building the adapter also replaces displayList. selectedIndex and expandedGroup are not
     * reset here, so afterwards they index into the new list.
     */
    public final void populateAdapter(ArrayList<VanSpoil.SpoilItem> items) {
        try {
            this.adapter = new VanSpoilBatch.VanSpoilAdapter(items);
            this.listView.setAdapter(this.adapter);
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Makes a row current: it scrolls the row to the top, loads the keypad with its quantity,
     * shows or hides the keypad, and picks the starting unit. The group-click handler and the
     * Up/Down buttons call it before expanding the row.
     */
    public void selectGroup(int position) {
        int current_fvp = this.listView.getFirstVisiblePosition();
        if (this.movingUp && current_fvp != 0) {
            --current_fvp;
        }

        if (this.movingDown) {
            this.adapter.getGroupCount();
        }

        this.movingDown = false;
        this.movingUp = false;
        this.listView.setSelectionFromTop(position, 0);
        this.selectedIndex = position;
        this.groupPosition = position;
        // Positions past the end of displayList only scroll and update the indexes.
        if (position < this.displayList.size()) {
            VanSpoil.SpoilItem item = this.displayList.get(position);
            // The keypad starts from the stored base quantity, shown with at most 2 decimals and
            // no trailing zeros.
            this.setKeypadText(AppUtils.trimTrailingZeros(item.getVsQty(), 2));
            // Also loads the item's unit list when it is missing, so the size check below sees the
            // loaded list.
            this.resetDisplayQty(item);
            // An item with no units cannot be edited: the keypad is hidden, the footer toolbar is
            // shown and a toast is raised.
            if (item.getUomList().size() == 0) {
                this.keypadLayout.setVisibility(View.GONE);
                this.footerToolbar.setVisibility(View.VISIBLE);
                Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
            } else {
                this.keypadLayout.setVisibility(View.VISIBLE);
                this.footerToolbar.setVisibility(View.GONE);
            }

            this.keypadLayout.bringToFront();
            // The first key pressed after selecting a row replaces the shown value instead of
            // being appended to it.
            this.replaceOnInput = true;
            Button btnUnit = (Button)this.findViewById(R.id.btnKeyPadUnit);
            // The default unit is matched case-insensitively, by upper-casing both sides, against
            // each unit's name or its alternate name.
            String defUnitName = AppConfig.defaultUom.toUpperCase();
            if (item.getUomList() == null || item.getUomList().size() == 0) {
                item.setUomList(UomConverter.getUnitOptionList(this, item.getItemCode(), item.getItemTypeCode(), false));
            }

            ArrayList<OrderLines.UnitOption> uol = item.getUomList();
            boolean bDone = false;

            int i;
            OrderLines.UnitOption uo;
            // The first matching unit wins. For example, with defaultUom "pcs" and units [CTN,
            // PCS], unitIndex becomes 1 and the button shows PCS.
            for(i = 0; i < uol.size(); ++i) {
                uo = uol.get(i);
                if (defUnitName.equals(uo.getUnitName().toUpperCase()) || uo.getAltUnitName() != null && defUnitName.equals(uo.getAltUnitName().toUpperCase())) {
                    this.unitIndex = i;
                    btnUnit.setText(uol.get(i).getUnitName());
                    bDone = true;
                    break;
                }
            }

            // With no match the last unit is used. With an empty list the button shows the item's
            // UnitOfMeasure and unitIndex keeps its previous value.
            if (!bDone) {
                if (item.getUomList() != null && item.getUomList().size() > 0) {
                    i = item.getUomList().size() - 1;
                    uo = item.getUomList().get(i);
                    btnUnit.setText(uo.getUnitName());
                    this.unitIndex = item.getUomList().size() - 1;
                } else {
                    btnUnit.setText(item.getUnitOfMeasure());
                }
            }
        }

    }

    /**
     * Returns the same item object it was given; a failure while loading units is logged and the
     * item is returned unchanged.
     */
    public VanSpoil.SpoilItem resetDisplayQty(VanSpoil.SpoilItem item) {
        try {
            // one "0" per unit of measure, joined with '/'
            String dispText = "0";
            if (item.getUomList() == null || item.getUomList().size() == 0) {
                item.setUomList(UomConverter.getUnitOptionList(this, item.getItemCode(), item.getItemTypeCode(), false));
            }

            for(int u = 0; u < item.getUomList().size(); ++u) {
                if (u > 0) {
                    dispText = dispText + "/0";
                }
            }

            // Only a null or plain "0" value is replaced, so an entered value such as "2/0/1" or
            // "5" survives. With three units the placeholder becomes "0/0/0"; with one unit or
            // none it stays "0".
            if (item.getDisplayQty() == null || item.getDisplayQty().equals("0")) {
                item.setDisplayQty(dispText);
            }
        } catch (Exception e) {
            AppLogger.logException("resetDisplayQty", e, VanSpoilBatch.class.getSimpleName());
        }

        return item;
    }

    /**
     * Writes an edited row back into allItems at the first index whose getItemNumber() is == to
     * the row's, then returns at once. When displayList is allItems itself, this stores the same
     * object again.
     */
    public final void updateMainOrderDetails(VanSpoil.SpoilItem oitem) {
        try {
            for(int i = 0; i < allItems.size(); ++i) {
                VanSpoil.SpoilItem vsItem = allItems.get(i);
                if (vsItem.getItemNumber() == oitem.getItemNumber()) {
                    allItems.set(i, oitem);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("updateMainOrderDetails", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    @Override
    public void onSearchQueryChanged(String query) {
        // The filter runs first; the query is then added to the search history.
        this.filterText = query;
        this.filterItems();
        AppUtils.saveHistory(this, query);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Any other menu id returns false.
        if (item.getItemId() == R.id.item_done) {
            this.confirmSave();
            return true;
        }
        return false;
    }

    /**
     * Inner class, so it reads and writes the activity's displayList, selectedIndex and
     * keypadFlags directly.
     */
    public class VanSpoilAdapter extends BaseExpandableAdapter {
        public VanSpoilAdapter(ArrayList<VanSpoil.SpoilItem> displayOdrl) {
            super(displayOdrl.size(), 1);
            // Shares the list object with the activity instead of copying it, so edits made
            // through displayList show up in the rows.
            VanSpoilBatch.this.displayList = displayOdrl;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View rowView = convertView;

            try {
                VanSpoilBatch.ItemViewHolder holder;
                // Recycled rows reuse the holder stored in their tag; new rows inflate
                // van_spoil_main and cache its four TextViews.
                if (convertView == null) {
                    holder = VanSpoilBatch.this.new ItemViewHolder();
                    // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name.
                    LayoutInflater inflater = (LayoutInflater)VanSpoilBatch.this.getSystemService("layout_inflater");
                    rowView = inflater.inflate(R.layout.van_spoil_main, (ViewGroup)null);
                    holder.nameView = (TextView)rowView.findViewById(R.id.tvItemCode);
                    holder.unitView = (TextView)rowView.findViewById(R.id.tvUOM);
                    holder.descriptionView = (TextView)rowView.findViewById(R.id.tvItemDesc);
                    holder.quantityView = (TextView)rowView.findViewById(R.id.tvVSQty);
                    rowView.setTag(holder);
                } else {
                    holder = (VanSpoilBatch.ItemViewHolder)convertView.getTag();
                }

                if (holder != null) {
                    VanSpoil.SpoilItem item = VanSpoilBatch.this.displayList.get(groupPosition);
                    holder.descriptionView.setText(item.getItemDescription());
                    holder.nameView.setText(item.getItemCode());
                    holder.unitView.setText(item.getUnitOfMeasure());
                    holder.unitView.setVisibility(View.GONE);
                    // The row text is built from the stored base quantity vsQty, not from the
                    // typed displayQty.
                    holder.quantityView.setText(UomConverter.getDisplayQtyForValue(VanSpoilBatch.this, item.getItemCode(), item.getItemTypeCode(), item.getVsQty(), false));
                    // the group position doubles as the view id of its quantity field
                    holder.quantityView.setId(groupPosition);
                }
            } catch (Exception e) {
                AppLogger.logException("getGroupView", e, VanSpoilBatch.VanSpoilAdapter.class.getSimpleName());
            }

            return rowView;
        }

        /**
         * A fresh child row is inflated on every call. Building it also makes its group the
         * selected one and scrolls to it.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View rowView = null;

            try {
                LayoutInflater inflater = (LayoutInflater)VanSpoilBatch.this.getSystemService("layout_inflater");
                rowView = inflater.inflate(R.layout.van_spoil_child, (ViewGroup)null);
                if (rowView != null) {
                    VanSpoilBatch.this.selectedIndex = groupPosition;
                    VanSpoilBatch.this.listView.smoothScrollToPosition(groupPosition);
                    // The child row shows two values: the entered spoil quantity, and the stock
                    // quantity from getQty() that limits it.
                    VanSpoil.SpoilItem details = VanSpoilBatch.this.displayList.get(groupPosition);
                    TextView quantityView = (TextView)rowView.findViewById(R.id.tvQty);
                    TextView stockView = (TextView)rowView.findViewById(R.id.tvStock);
                    quantityView.setText(UomConverter.getDisplayQtyForValue(VanSpoilBatch.this, details.getItemCode(), details.getItemTypeCode(), details.getVsQty(), false));
                    stockView.setText(UomConverter.getDisplayQtyForValue(VanSpoilBatch.this, details.getItemCode(), details.getItemTypeCode(), details.getQty(), false));
                    // Records the child quantity view's id so the keypad handlers can update it
                    // with findViewById(keypadFlags).
                    VanSpoilBatch.this.keypadFlags = quantityView.getId();
                }
            } catch (Exception e) {
                AppLogger.logException("getChildView", e, VanSpoilBatch.VanSpoilAdapter.class.getSimpleName());
            }

            return rowView;
        }
    }

    /**
     * Holds a group row's views so a recycled row does not look them up again.
     */
    public class ItemViewHolder {
        public TextView nameView;
        public TextView unitView;
        public TextView descriptionView;
        public TextView quantityView;
    }

    /**
     * Swiping right closes the screen without saving; swiping left opens the save prompt.
     */
    @Override
    public void onSwipeRight() {
        this.finish();
    }

    @Override
    public void onSwipeLeft() {
        this.confirmSave();
    }

    /**
     * Applies a keypad entry to the selected row. With several units the entry edits only the
     * segment at unitIndex, and the total is recomputed from all segments. With one unit the text
     * becomes the whole value. Either way, a total above the stock quantity resets the row to
     * zero.
     */
    @Override
    public void onValueChanged(String text) {
        try {
            String displayQty = "";
            double qty = 0.0D;
            // "0." is treated as a bare ".", so the decimal-point rule below applies to it.
            if (text.equals("0.")) {
                text = ".";
            }

            // With no row selected (selectedIndex -1), get throws and the exception is only
            // logged.
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            if (text != null) {
                String[] currentQty;
                // Multi-unit case: the zero-segment rules and replaceOnInput decide between
                // replacing and appending. For example, with segments "2/0" and unitIndex 1,
                // typing "5" gives "2/5"; typing "3" after that, with replaceOnInput false, gives
                // "2/53".
                if (item.getDisplayQty().contains("/")) {
                    currentQty = item.getDisplayQty().split("/");
                    if (this.unitIndex <= currentQty.length - 1) {
                        if (AppUtils.parseDoubleSafe(currentQty[this.unitIndex]) == 0.0D && text.equals(".")) {
                            currentQty[this.unitIndex] = "0.";
                        } else if (AppUtils.parseDoubleSafe(currentQty[this.unitIndex]) == 0.0D) {
                            currentQty[this.unitIndex] = text;
                        } else if (this.replaceOnInput) {
                            currentQty[this.unitIndex] = text;
                        } else {
                            currentQty[this.unitIndex] = currentQty[this.unitIndex] + text;
                        }

                        // replaceOnInput is cleared only when unitIndex pointed at an existing
                        // segment.
                        this.replaceOnInput = false;
                    }

                    displayQty = "";
                    ArrayList<OrderLines.UnitOption> unitList = item.getUomList();

                    for(int u = 0; u < currentQty.length; ++u) {
                        OrderLines.UnitOption unitOption = unitList.get(u);
                        // Each segment is converted to base units and summed. For example, "2/5"
                        // with numerator/denominator 12/1 and 1/1 gives qty = 2*12 + 5*1 = 29.
                        qty += AppUtils.parseDoubleSafe(currentQty[u]) * unitOption.getNumerator() / unitOption.getDenominator();
                        if (u == 0) {
                            displayQty = currentQty[u];
                        } else {
                            displayQty = displayQty + "/" + currentQty[u];
                        }
                    }

                    // In multi-unit mode the keypad goes back to "0"; the full segmented value is
                    // shown in the row's text instead.
                    this.setKeypadText("0");
                } else {
                    ArrayList<OrderLines.UnitOption> unitList = item.getUomList();
                    qty = AppUtils.parseDoubleSafe(text);
                    displayQty = text;
                    // The raw typed value is compared with stock before any unit conversion. For
                    // example, with stock 10 and text "15", the display shows "10" but qty stays
                    // 15, so the check further down still resets the row.
                    if (item.getQty() < qty) {
                        String qto = String.valueOf(item.getQty());
                        if (qto.endsWith(".0")) {
                            qto = qto.substring(0, qto.length() - 2);
                        }

                        displayQty = qto;
                    }

                    this.setKeypadText(AppUtils.trimTrailingZeros(qty, 2));
                    // A single unit with a factor above 1 turns the displayed count into base
                    // units. For example, "4" with 6/1 gives qty 24.
                    if (unitList != null && unitList.size() == 1) {
                        OrderLines.UnitOption unitOption = unitList.get(0);
                        if (unitOption.getNumerator() / unitOption.getDenominator() > 1.0D) {
                            qty = AppUtils.parseDoubleSafe(displayQty) * unitOption.getNumerator() / unitOption.getDenominator();
                        }
                    }

                    // Clears freshInput after a single-unit entry; the branches that reset the row
                    // to zero set it again.
                    this.freshInput = false;
                }

                // Both the expanded child's text (keypadFlags) and the group row's text (view id
                // selectedIndex) are updated together.
                item.setDisplayQty(displayQty);
                item.setVsQty(qty);
                ((TextView)this.findViewById(this.keypadFlags)).setText(displayQty);
                ((TextView)this.findViewById(this.selectedIndex)).setText(displayQty);
            }

            // The list already holds this object, so this store and the write-back mainly keep
            // allItems in step when a filter is active.
            this.displayList.set(this.selectedIndex, item);
            this.updateMainOrderDetails(item);
            // The converted total is checked against stock. The row is then zeroed on the same
            // object that displayList and allItems hold, so the reset shows everywhere.
            if (item.getQty() < qty) {
                Toast.makeText(this, this.getString(R.string.Msg_ShouldNtBeGrtThan) + " " + item.getQty(), Toast.LENGTH_SHORT).show();
                this.freshInput = true;
                item.setVsQty(0.0D);
                item.setDisplayQty(UomConverter.getDisplayQtyForValue(this, item.getItemCode(), item.getItemTypeCode(), item.getVsQty(), false));
                ((TextView)this.findViewById(this.selectedIndex)).setText(item.getDisplayQty());
                ((TextView)this.findViewById(this.keypadFlags)).setText(item.getDisplayQty());
                this.setKeypadText("0");
            }
        } catch (Exception e) {
            AppLogger.logException("setValue", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Without any row above zero, nothing happens: no dialog and no message. Choosing No closes
     * the dialog and keeps the screen open.
     */
    public void confirmSave() {
        this.mapRouteInventory();
        // batchMap was just rebuilt from allItems, so rows hidden by the current filter are still
        // saved.
        if (this.batchMap.size() > 0) {
            final VanStockRepository mDb = new VanStockRepository(this);
            (new AlertDialog.Builder(this)).setIcon(17301543).setTitle(this.getString(R.string.LblText_Van)).setMessage(this.getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(this.getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button (id -1) is disabled before the write, so a second tap
                    // cannot start another save while the screen is closing.
                    AppLogger.writeTaggedLog("Done - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                    ((AlertDialog)dialog).getButton(-1).setEnabled(false);
                    mDb.subUpdateVanSpoilsBatch(VanSpoilBatch.this.batchMap);
                    Toast.makeText(VanSpoilBatch.this, VanSpoilBatch.this.getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
                    VanSpoilBatch.this.finish();
                }
            }).setNegativeButton(this.getString(R.string.Msg_No), (DialogInterface.OnClickListener) null).show();
        }

    }

    /**
     * Matching is a case-insensitive substring test on either the description or the code. For
     * example, "ab" matches the code "XAB1".
     */
    public final void filterItems() {
        if (allItems != null) {
            ArrayList<VanSpoil.SpoilItem> filterdData = new ArrayList();

            try {
                for(int itemCount = 0; itemCount < allItems.size(); ++itemCount) {
                    VanSpoil.SpoilItem item = allItems.get(itemCount);
                    if (!this.filterText.equals("") && (item.getItemDescription().toUpperCase().contains(this.filterText.toString().toUpperCase()) || item.getItemCode().toUpperCase().contains(this.filterText.toString().toUpperCase()))) {
                        if (!this.filterText.equals("")) {
                            filterdData.add(item);
                        }
                    }
                }

                // An empty filter passes allItems itself, so displayList becomes the master list
                // again.
                if (this.filterText.equals("")) {
                    this.populateAdapter(allItems);
                } else {
                    this.populateAdapter(filterdData);
                }
            } catch (Exception e) {
                AppLogger.logException("filterdData", e, VanSpoilBatch.class.getSimpleName());
            }
        }

    }

    /**
     * "input_method" is the Context.INPUT_METHOD_SERVICE name; the keyboard is hidden only when
     * some view has focus.
     */
    public final void hideSoftKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Order matters here: batchMap and the views must exist before loadVanSpoilData builds the
     * adapter and before the listeners use them. The Copy key is relabelled Clear, and its
     * handler, onBtnKeyPadCopy, zeros the row.
     */
    public final void initialize() {
        try {
            ((Button)this.findViewById(R.id.btnKeyPadCopy)).setText(this.getString(R.string.MenuBtnText_Clear));
            this.batchMap = new HashMap();
            this.listView = (ExpandableListView)this.findViewById(R.id.expandableListVanSpoil);
            this.keypadLayout = (LinearLayout)this.findViewById(R.id.linKeypad);
            this.keypadLayout.setVisibility(View.GONE);
            this.loadVanSpoilData();
            this.attachTouchListeners();
            // Returning true means the listener has consumed the click, so the list's own expand
            // and collapse are skipped and this code decides both.
            this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    VanSpoilBatch.this.hideSoftKeyboard();
                    // Clicking the expanded row closes it and the keypad. Clicking another row
                    // selects and expands it; the previous row is not collapsed here, so
                    // expandedGroup tracks only the latest row.
                    if (VanSpoilBatch.this.expandedGroup == groupPosition) {
                        VanSpoilBatch.this.listView.collapseGroup(groupPosition);
                        VanSpoilBatch.this.expandedGroup = -1;
                        VanSpoilBatch.this.keypadLayout.setVisibility(View.GONE);
                        VanSpoilBatch.this.footerToolbar.setVisibility(View.VISIBLE);
                    } else {
                        VanSpoilBatch.this.selectGroup(groupPosition);
                        if (VanSpoilBatch.this.expandedGroup != groupPosition) {
                            VanSpoilBatch.this.listView.expandGroup(groupPosition);
                            VanSpoilBatch.this.expandedGroup = groupPosition;
                        } else {
                            VanSpoilBatch.this.expandedGroup = -1;
                            VanSpoilBatch.this.keypadLayout.setVisibility(View.GONE);
                            VanSpoilBatch.this.footerToolbar.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                }
            });
            // On collapse the row's segmented text is rebuilt from the stored vsQty, so the next
            // edit starts from the saved quantity.
            this.listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    VanSpoil.SpoilItem item = VanSpoilBatch.this.displayList.get(groupPosition);
                    item.setDisplayQty(UomConverter.setAutoSOWithFlag(VanSpoilBatch.this, item.getItemCode(), item.vsQty.doubleValue(), false));
                }
            });
        } catch (Exception e) {
            AppLogger.logException("initialize", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Loads every van stock row into allItems and then shows them all, even if reading failed part
     * way through.
     */
    public final void loadVanSpoilData() {
        try {
            String descFld = "ItemDescription";
            String altDescFld = "ItemDescriptionA";
            // For any language other than English, ItemDescriptionA is used first; an empty or
            // null value falls back to the other column.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                descFld = "ItemDescriptionA";
                altDescFld = "ItemDescription";
            }

            // allItems is static, so clearing it also drops rows that an earlier instance of this
            // screen had loaded.
            allItems.clear();
            VanStockRepository mDb = new VanStockRepository(this);
            Cursor cursor = mDb.getVanStockListForVanSpoilBatch();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        VanSpoil.SpoilItem item = new VanSpoil.SpoilItem();
                        item.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescription(cursor.getString(cursor.getColumnIndex(descFld)) != null && cursor.getString(cursor.getColumnIndex(descFld)).length() != 0 ? cursor.getString(cursor.getColumnIndex(descFld)) : cursor.getString(cursor.getColumnIndex(altDescFld)));
                        item.setAltDescription(cursor.getString(cursor.getColumnIndex(altDescFld)));
                        item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.setQty(cursor.getDouble(cursor.getColumnIndex("Qty")));
                        item.setVsQty(cursor.getDouble(cursor.getColumnIndex("VSQty")));
                        item.setReasonCode(cursor.getInt(cursor.getColumnIndex("ReasonCode")));
                        item.setAvailability(cursor.getInt(cursor.getColumnIndex("Availability")));
                        // The batch number is stored as the item's label; mapRouteInventory sends
                        // it back as BatchNumber.
                        item.setLabel(cursor.getString(cursor.getColumnIndex("BatchNumber")));

                        // Read in its own try, so a bad ItemTypeCode column only leaves the type
                        // code at its default and the row still loads.
                        try {
                            item.setItemTypeCode(cursor.getInt(cursor.getColumnIndex("ItemTypeCode")));
                        } catch (Exception e) {
                            AppLogger.logException("ItemTypeCode:", e, this.getClass().getSimpleName());
                        }

                        String dispQty = UomConverter.getDisplayQtyForValue(this, item.getItemCode(), item.getItemTypeCode(), (double)item.getVsQty(), false);
                        // An empty or null converter result falls back to "0", which
                        // resetDisplayQty later expands to one zero per unit.
                        if (dispQty == null || dispQty.length() <= 0) {
                            dispQty = "0";
                        }

                        item.setDisplayQty(dispQty);
                        allItems.add(item);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("loadVanSpoilData", e, VanSpoilBatch.class.getSimpleName());
        }

        this.populateAdapter(allItems);
    }

    /**
     * Builds the save batch keyed by item number and batch, one entry per row. Values are stored
     * as strings.
     */
    public final void mapRouteInventory() {
        try {
            // Cleared first, so rows zeroed since the last save prompt are dropped.
            this.batchMap.clear();
            for (VanSpoil.SpoilItem item : allItems) {
                // Rows with zero quantity are left out entirely.
                if (item.getVsQty() > 0.0D) {
                    HashMap<String, String> batch = new HashMap();
                    batch.put("ItemNumber", item.getItemNumber());
                    // VSQty is the base-unit total as a decimal string, for example "29.0".
                    batch.put("VSQty", String.valueOf(item.getVsQty()));
                    batch.put("ReasonCode", String.valueOf(item.getReasonCode()));
                    batch.put("BatchNumber", String.valueOf(item.getLabel()));
                    // Example key "1001/B7". A second row with the same item number and batch
                    // replaces the first one's entry.
                    this.batchMap.put(item.getItemNumber() + "/" + item.getLabel(), batch);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("mapRouteInventory", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Cycles the selected row to its next unit, wrapping from the last to the first. For example,
     * with units [CTN, BOX, PCS] and the button showing PCS, the button becomes CTN and unitIndex
     * becomes 0.
     */
    public void onBtnKeyPadUnit(View view) {
        try {
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            if (item.getUomList() == null || item.getUomList().size() == 0) {
                item.setUomList(UomConverter.getUnitOptionList(this, item.getItemCode(), item.getItemTypeCode(), false));
            }

            ArrayList<OrderLines.UnitOption> unitList = item.getUomList();
            // With one unit or none there is nothing to cycle through, so the button is left as it
            // is.
            if (unitList.size() <= 1) {
                return;
            }

            Button uomButton = (Button)view.findViewById(R.id.btnKeyPadUnit);
            String currentUnit = uomButton.getText().toString();

            // The current unit is found by its exact name on the button. A button label that
            // matches no unit changes nothing.
            for(int u = 0; u < unitList.size(); ++u) {
                if (currentUnit.equals(unitList.get(u).getUnitName())) {
                    String nextUnit;
                    if (u == unitList.size() - 1) {
                        nextUnit = unitList.get(0).getUnitName();
                        this.unitIndex = 0;
                    } else {
                        nextUnit = unitList.get(u + 1).getUnitName();
                        this.unitIndex = u + 1;
                    }

                    uomButton.setText(nextUnit);
                    if (this.currentValue == "") {
                        this.currentValue = "0";
                    }

                    // After a unit switch the keypad shows "0", and the next key replaces the new
                    // segment instead of appending to it.
                    this.setKeypadText("0");
                    this.replaceOnInput = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setUnit", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Bound to the key relabelled Clear: it zeros the selected row's quantity and redraws both of
     * its quantity views.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            this.freshInput = true;
            item.setVsQty(0.0D);
            item.setDisplayQty(UomConverter.getDisplayQtyForValue(this, item.getItemCode(), item.getItemTypeCode(), item.getVsQty(), false));
            ((TextView)this.findViewById(this.selectedIndex)).setText(item.getDisplayQty());
            ((TextView)this.findViewById(this.keypadFlags)).setText(item.getDisplayQty());
            this.setKeypadText("0");
        } catch (Exception e) {
            AppLogger.logException("btnCopy - onClick", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    @Override
    public void btnKeyPadPlus(View view) {
        try {
            double qty = 0.0D;
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            // Makes sure displayQty has one segment per unit before it is split by unitIndex.
            this.resetDisplayQty(item);
            String text;
            if (item.getDisplayQty().contains("/")) {
                text = item.getDisplayQty();
                String[] currentQty = text.split("/");
                // Multi-unit case: only the current segment goes up by 1. For example, "2/3" with
                // unitIndex 1 gives "4", which onValueChanged turns into "2/4".
                qty = AppUtils.parseDoubleSafe(currentQty[this.unitIndex]) + 1.0D;
            } else {
                EditText edtValue = (EditText)this.findViewById(R.id.edtKeypadValue);
                if (edtValue != null) {
                    this.freshInput = true;
                    // Single-unit case: the whole displayed value is parsed as a float and goes up
                    // by 1. For example, "5" gives "6".
                    qty = AppUtils.parseFloatSafe(item.getDisplayQty()) + 1.0F;
                }
            }

            // Forces onValueChanged to replace the segment with the new count instead of appending
            // it, so "3" plus one gives "4" and not "34".
            this.replaceOnInput = true;
            text = String.valueOf(qty);
            if (text.endsWith(".0")) {
                text = text.substring(0, text.length() - 2);
            }

            // Going through onValueChanged applies the same unit conversion and stock limit as
            // typed input.
            this.onValueChanged(text);
        } catch (Exception e) {
            AppLogger.logException("btnKeyPadPlus", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Mirrors btnKeyPadPlus, but subtracts 1 from the current segment or the whole value.
     */
    @Override
    public void btnKeyPadMinus(View view) {
        try {
            double qty = 0.0D;
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            this.resetDisplayQty(item);
            String text;
            if (item.getDisplayQty().contains("/")) {
                text = item.getDisplayQty();
                String[] currentQty = text.split("/");
                qty = AppUtils.parseDoubleSafe(currentQty[this.unitIndex]) - 1.0D;
            } else {
                EditText edtValue = (EditText)this.findViewById(R.id.edtKeypadValue);
                if (edtValue != null) {
                    this.freshInput = true;
                    qty = AppUtils.parseFloatSafe(item.getDisplayQty()) - 1.0F;
                }
            }

            // The result never goes below zero. For example, "0" minus one gives "0", not "-1".
            if (qty < 0.0D) {
                qty = 0.0D;
            }

            this.replaceOnInput = true;
            text = String.valueOf(qty);
            if (text.endsWith(".0")) {
                text = text.substring(0, text.length() - 2);
            }

            this.onValueChanged(text);
        } catch (Exception e) {
            AppLogger.logException("btnKeyPadMinus", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    /**
     * Moves the keypad to the previous row: the open row is collapsed, the new one is selected and
     * expanded. At row 0 the position stays 0. If row 0 was the expanded row, the else branch
     * leaves it collapsed and hides the keypad.
     */
    public void onBtnKeyPadUp(View view) {
        if (this.groupPosition > 0) {
            --this.groupPosition;
        }

        this.movingUp = true;
        if (this.expandedGroup != -1) {
            this.listView.collapseGroup(this.expandedGroup);
        }

        this.selectGroup(this.groupPosition);
        if (this.expandedGroup != this.groupPosition) {
            this.listView.expandGroup(this.groupPosition);
            this.expandedGroup = this.groupPosition;
        } else {
            this.expandedGroup = -1;
            this.keypadLayout.setVisibility(View.GONE);
            this.footerToolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirrors onBtnKeyPadUp downwards, stopping at the adapter's last group.
     */
    public void onBtnKeyPadDown(View view) {
        if (this.groupPosition < this.adapter.getGroupCount() - 1) {
            ++this.groupPosition;
        }

        this.movingDown = true;
        if (this.expandedGroup != -1) {
            this.listView.collapseGroup(this.expandedGroup);
        }

        this.selectGroup(this.groupPosition);
        if (this.expandedGroup != this.groupPosition) {
            this.listView.expandGroup(this.groupPosition);
            this.expandedGroup = this.groupPosition;
        } else {
            this.expandedGroup = -1;
            this.keypadLayout.setVisibility(View.GONE);
            this.footerToolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes the last character of the current segment, or of the whole value in single-unit
     * mode, and recomputes the base quantity the same way onValueChanged does.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            VanSpoil.SpoilItem item = this.displayList.get(this.selectedIndex);
            this.resetDisplayQty(item);
            String text;
            double qty;
            if (item.getDisplayQty().contains("/")) {
                text = "0";
                String[] currentQty = item.getDisplayQty().split("/");
                qty = 0.0D;
                String qtyText = "0";
                if (this.unitIndex <= currentQty.length - 1) {
                    qtyText = currentQty[this.unitIndex];
                    // For example, "35" becomes "3", "7" becomes "" and then "0", and "1.5"
                    // becomes "1." and then "1".
                    qtyText = qtyText.substring(0, qtyText.length() - 1);
                    if (qtyText.length() == 0) {
                        qtyText = "0";
                    } else if (qtyText.endsWith(".")) {
                        qtyText = qtyText.replace(".", " ").trim();
                    }

                    currentQty[this.unitIndex] = qtyText;
                }

                ArrayList<OrderLines.UnitOption> unitList = item.getUomList();

                // The totals are recomputed from all segments. For example, "12/3" with factors
                // 12/1 and 1/1 gives 147.
                for(int u = 0; u < currentQty.length; ++u) {
                    OrderLines.UnitOption unitOption = unitList.get(u);
                    qty += AppUtils.parseDoubleSafe(currentQty[u]) * unitOption.getNumerator() / unitOption.getDenominator();
                    if (u == 0) {
                        text = currentQty[u];
                    } else {
                        text = text + "/" + currentQty[u];
                    }
                }

                this.setKeypadText("0");
            } else {
                // Single-unit case: the whole displayed value loses its last character. For
                // example, "25" becomes "2".
                text = item.getDisplayQty();
                String qtyText = "0";
                qtyText = text.substring(0, text.length() - 1);
                if (qtyText.length() == 0) {
                    qtyText = "0";
                } else if (qtyText.endsWith(".")) {
                    qtyText = qtyText.replace(".", " ").trim();
                }

                qty = AppUtils.parseDoubleSafe(qtyText);
                this.setKeypadText(AppUtils.trimTrailingZeros(qty, 2));
                text = qtyText;
                ArrayList<OrderLines.UnitOption> unitList = item.getUomList();
                // The same single-unit conversion as in onValueChanged turns the displayed count
                // into base units.
                if (unitList != null && unitList.size() == 1) {
                    OrderLines.UnitOption unitOption = unitList.get(0);
                    if (unitOption.getNumerator() / unitOption.getDenominator() > 1.0D) {
                        qty = AppUtils.parseDoubleSafe(text) * unitOption.getNumerator() / unitOption.getDenominator();
                    }
                }
            }

            // Only the expanded child's text is set here; the group row shows the new value when
            // getGroupView next draws it from vsQty.
            item.setDisplayQty(text);
            item.setVsQty(qty);
            ((TextView)this.findViewById(this.keypadFlags)).setText(text);
            this.displayList.set(this.selectedIndex, item);
            this.updateMainOrderDetails(item);
        } catch (Exception e) {
            AppLogger.logException("btnKeyPadBackSpace", e, VanSpoilBatch.class.getSimpleName());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press hides an open keypad and resets the row cursor to 0;
        // a press with the keypad hidden closes the screen. Search history is saved in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.keypadLayout.getVisibility() == View.VISIBLE) {
                this.keypadLayout.setVisibility(View.GONE);
                this.footerToolbar.setVisibility(View.VISIBLE);
                // Collapsing also fires onGroupCollapse, which rebuilds the row's displayQty from
                // vsQty.
                if (this.expandedGroup != -1) {
                    this.listView.collapseGroup(this.expandedGroup);
                    this.expandedGroup = -1;
                }
                // The next Up/Down press starts from the first row.
                this.groupPosition = 0;
            } else {
                this.finish();
            }

            AppUtils.saveHistoryToFile(this);
            return true;
        } else {
            return false;
        }
    }
}
