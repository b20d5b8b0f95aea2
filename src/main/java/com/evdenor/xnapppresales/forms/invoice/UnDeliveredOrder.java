/*
 * Shows customers with undelivered pre-sold orders as expandable groups, lets the user tick orders
 * one at a time, per customer or for every visible customer, and sends the ticked orders, or a
 * single tapped order, to UnDeliveredReasons to pick a reason. initialize loads customers and
 * orders from OrderDeliveryRepository into allCustomers and allOrders; a group click then copies
 * that customer's orders into displayedOrders, which the adapter serves as children, and the
 * search box narrows filteredCustomers. The lists share the same item objects, and orders are
 * matched across them by pre-sold prefix, pre-sold number and customer id. When the reasons screen
 * returns, setOrderReason writes the reason text onto the ticked orders, or onto the tapped one
 * when nothing is ticked. The next menu item is visible only while selectedOrders is non-empty,
 * and the back key asks the repository whether undelivered orders remain before closing.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.data.DbCommon;
import app.data.OrderDeliveryRepository;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CenterToast;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.structures.UnDeliveredOrderData;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * footerToolbar, searchView and setupToolbars come from XnappBaseActivity, and its
 * onSearchQueryChanged and handleCustomMenuItem hooks are overridden below to drive filtering and
 * the next action.
 */
public class UnDeliveredOrder extends XnappBaseActivity {

    /**
     * Customer passed in the starting intent under "CustomerID", or 0 when the extra is absent. A
     * value of 0 makes loadUndeliveredOrders fetch the list without a customer filter and makes
     * confirmExit offer only an OK button.
     */
    public int customerId;
    /**
     * Most recent query text; filterCustomers matches it case-insensitively as a substring of each
     * customer name.
     */
    public String searchText = "";

    /**
     * Both cursors are read once into lists and closed right after, so they are not meant to be
     * used outside the two load methods.
     */
    public Cursor orderCursor;
    public Cursor customerCursor;

    public ExpandableListView listView;
    public UndeliveredOrderAdapter adapter;

    public OrderDeliveryRepository database;

    /**
     * Order opened by tapping its row while nothing is ticked; setOrderReason falls back to it
     * when selectedOrders is empty. Every checkbox click sets it back to null.
     */
    public UnDeliveredOrderData selectedOrder;
    /**
     * Orders ticked for a bulk reason update. Orders are identified by the triple of pre-sold
     * prefix, pre-sold number and customer id, and the add paths look for that triple first so the
     * same order is not listed twice. Its size decides whether the next menu item is shown.
     */
    public ArrayList<UnDeliveredOrderData> selectedOrders = new ArrayList<>();
    /**
     * Orders of the customer whose group was last opened; the adapter serves these as the children
     * of whichever group is expanded. It holds the same objects as allOrders, so a flag set
     * through one list shows in the other.
     */
    public ArrayList<UnDeliveredOrderData> displayedOrders;
    /**
     * Every undelivered order read from the repository, with its selection flag and reason text
     * kept up to date as the user works.
     */
    public ArrayList<UnDeliveredOrderData> allOrders;

    /**
     * filteredCustomers is the adapter's group list. With an empty query it is the very same list
     * object as allCustomers; after filtering it is a new list that still holds the same
     * CustomerItem objects.
     */
    public ArrayList<CustomerItem> allCustomers = new ArrayList<>();
    public ArrayList<CustomerItem> filteredCustomers = new ArrayList<>();

    /**
     * Position, within filteredCustomers, of the group opened by a click or by the single-customer
     * auto expand; -1 when none. Reset on every search change because positions shift when the
     * list is filtered.
     */
    public int expandedGroup = -1;
    /**
     * Kept by the expand and collapse listeners; the child row click uses it to look up the
     * customer of the open group.
     */
    public int lastExpandedGroup = -1;
    /**
     * Set true once the click listener has collapsed or opened a group; the click listener tests
     * it together with expandedGroup.
     */
    public boolean groupExpanded = false;

    /**
     * Select-all icon: lv_circle_1 is the selected look and lv_circle the unselected look, kept in
     * step with allSelected.
     */
    public ImageView selectAllCheckBox;
    public boolean allSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.writeTaggedLog("onCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");

            // When checkActivityLoaded reports true, the screen closes before any layout or data
            // is loaded.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.activity_un_delivered_order);
            // The footer toolbar carries the next item; it stays hidden until at least one order
            // is ticked.
            setupToolbars(true, true, true, false, true, new int[]{R.id.item_next}, new int[]{102}, getString(R.string.TitleText_UnDelivered_Order));
            footerToolbar.getMenu().findItem(R.id.item_next).setVisible(false);

            // Search starts hidden; initialize shows it unless exactly one customer is listed.
            searchView.setVisibility(View.GONE);
            initialize();

            AppLogger.writeTaggedLog("UnDeliveredOrder - onCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroyed(this, "UnDeliveredOrder - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Language is reapplied on every resume, not only on creation.
        AppUtils.setLanguage(UnDeliveredOrder.this);
    }

    @Override
    public void onSearchQueryChanged(String newText) {

        try {
            searchText = newText;

            AppUtils.handleSearchText(UnDeliveredOrder.this, searchText);

            // A non-blank query collapses any open group and clears both group indexes before
            // filtering, since the old positions no longer point at the same customers.
            if (!searchText.trim().equals("")) {
                if (expandedGroup != -1) {
                    listView.collapseGroup(expandedGroup);
                }
                expandedGroup = -1;
                lastExpandedGroup = -1;
                filterCustomers();
            } else {
                // Blank query: filteredCustomers becomes the allCustomers list itself, not a copy,
                // so every customer shows again with its current selection state.
                expandedGroup = -1;
                lastExpandedGroup = -1;
                filteredCustomers = allCustomers;

                adapter.notifyDataSetChanged();
            }

            // Select-all stays lit only while every visible customer is selected. Example:
            // select-all was on, then a query reveals a customer whose item is not selected; the
            // loop finds it, the icon goes back to lv_circle and allSelected becomes false. An
            // empty visible list leaves the state unchanged.
            if (allSelected) {
                boolean isAllSelected = true;
                for (int i = 0; i < filteredCustomers.size(); i++) {
                    CustomerItem item = filteredCustomers.get(i);
                    if (!item.isSelected()) {
                        isAllSelected = false;
                        break;
                    }
                }
                if (!isAllSelected) {
                    selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle);
                    allSelected = false;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onBtnSearch", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Only the next item is handled here; false is returned for every other item.
        if (item.getItemId() == R.id.item_next) {
            goToReasons();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) is consumed and routed to confirmExit; auto-repeat
        // events and other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void initialize() {
        try {
            // Selection state is reset so each load starts with nothing ticked.
            selectedOrder = null;
            allSelected = false;
            database = new OrderDeliveryRepository(UnDeliveredOrder.this);
            // 0 when no "CustomerID" extra was sent; the load methods and confirmExit branch on
            // this value.
            customerId = getIntent().getIntExtra("CustomerID", 0);

            listView = findViewById(R.id.explistview_UnDeliveredOrder);
            // displayedOrders starts empty, so bindAdapter passes 0 as the child count and no
            // orders show until a group is opened.
            selectedOrders = new ArrayList<UnDeliveredOrderData>();
            allOrders = new ArrayList<UnDeliveredOrderData>();
            displayedOrders = new ArrayList<UnDeliveredOrderData>();
            selectAllCheckBox = findViewById(R.id.chkboxSelectAll);
            // allSelected was set false just above, so this draws lv_circle.
            if (allSelected) {
                selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle_1);
            } else {
                selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle);
            }

            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is flipped from the current allSelected before toggleAllCustomers
                    // runs, because that method inverts allSelected itself; calling it first would
                    // draw the opposite state.
                    selectedOrder = null;
                    if (!allSelected) {
                        selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle_1);
                    } else {
                        selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle);
                    }
                    toggleAllCustomers();
                }
            });

            //Listener to check group is expanded or collapsed
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Traced: with group 2 open, tapping 2 collapses it and sets expandedGroup to -1;
                // tapping 5 collapses 2, loads customer 5's orders into displayedOrders, expands 5
                // and records 5. Orders are loaded before expandGroup so the children drawn belong
                // to the tapped customer. Returning true stops the list from toggling the group on
                // its own.
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    try {
                        if (expandedGroup != -1) {
                            lastExpandedGroup = -1;
                            listView.collapseGroup(expandedGroup);
                            groupExpanded = true;
                        }
                        if (expandedGroup == groupPosition && groupExpanded == true) {
                            if (expandedGroup != groupPosition && groupExpanded == true) {
                                listView.collapseGroup(groupPosition);
                            } else {
                                expandedGroup = -1;
                            }
                        } else {
                            // An out-of-range position throws on this lookup and is logged by the
                            // catch below.
                            if (filteredCustomers != null) {
                                CustomerItem customerItem = filteredCustomers.get(groupPosition);
                                loadDisplayedOrders(customerItem.getCustomerId());
                                adapter.notifyDataSetChanged();
                            }
                            listView.expandGroup(groupPosition);
                            groupExpanded = true;
                            expandedGroup = groupPosition;
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("setOnGroupClickListener", ex, getClass().getSimpleName());
                    }
                    return true;
                }
            });
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Moves the list selection to the opened group's header and records the group
                    // for child row clicks.
                    listView.setSelectedGroup(groupPosition);
                    lastExpandedGroup = groupPosition;
                }
            });
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // Every collapse, including the one the click listener does before opening
                    // another group, clears this until the next expand.
                    lastExpandedGroup = -1;
                }
            });

            // Customers load first, then orders, then the adapter is bound; bindAdapter reads
            // filteredCustomers and displayedOrders, so it has to follow the loads.
            loadUndeliveredCustomers();
            loadUndeliveredOrders();
            bindAdapter();

            // With exactly one customer there is nothing to search, so the search field stays
            // hidden and that customer's orders are loaded and its group opened at position 0. Any
            // other count, zero included, shows the search field.
            if (filteredCustomers != null && filteredCustomers.size() == 1) {
                searchView.setVisibility(View.GONE);
                loadDisplayedOrders(filteredCustomers.get(0).getCustomerId());
                adapter.notifyDataSetChanged();
                listView.expandGroup(0);
                groupExpanded = true;
                expandedGroup = 0;
            } else {
                searchView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    public final void loadUndeliveredOrders() {
        try {
            // customerId 0 reads the order list without a customer filter; any other value reads
            // only that customer's orders.
            if (customerId == 0) {
                orderCursor = database.getUnDeliveredOrderListWithoutCustomerId();
            } else {
                orderCursor = database.getUnDeliveredOrderListForCustomer(customerId);
            }

            if (orderCursor != null) {
                // The list is cleared only when a cursor came back, so a null cursor leaves
                // earlier contents in place.
                allOrders.clear();

                if (orderCursor.moveToFirst()) {
                    do {
                        UnDeliveredOrderData item = new UnDeliveredOrderData();
                        // Columns are looked up by name, and every field, customer id included, is
                        // kept as a string and compared with equals elsewhere.
                        item.setCustomerId(orderCursor.getString(orderCursor.getColumnIndex("CustomerID")));
                        item.setOrderNumber(orderCursor.getString(orderCursor.getColumnIndex("OrderNumber")));
                        item.setPreSoldOrderPrefix(orderCursor.getString(orderCursor.getColumnIndex("PreSoldOrderPrefix")));
                        item.setPreSoldOrderNumber(orderCursor.getString(orderCursor.getColumnIndex("PreSoldOrderNumber")));
                        item.setReasonType(orderCursor.getString(orderCursor.getColumnIndex("ReasonType")));
                        item.setReasonCode(orderCursor.getString(orderCursor.getColumnIndex("ReasonCode")));
                        // Every order starts unticked.
                        item.setSelectionFlag(0);
                        allOrders.add(item);

                    } while (orderCursor.moveToNext());
                }

                // Rows added before a failure stay in allOrders, since the catch only logs.
                orderCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("setUnDeliveredOrder", ex, UnDeliveredOrder.class.getSimpleName());
        }

    }

    public final void loadUndeliveredCustomers() {
        try {
            // New lists on each call, so a reload drops earlier customer selection state.
            allCustomers = new ArrayList<UnDeliveredOrder.CustomerItem>();
            filteredCustomers = new ArrayList<UnDeliveredOrder.CustomerItem>();
            // The same customerId is passed as is, 0 included; what 0 selects is up to the
            // repository.
            customerCursor = database.getUnDeliveredCustomers(customerId);

            if (customerCursor != null) {
                if (customerCursor.moveToFirst()) {
                    do {
                        CustomerItem item = new CustomerItem();
                        item.setCustomerId(customerCursor.getString(customerCursor.getColumnIndex("CustomerID")));
                        item.setCustomerName(customerCursor.getString(customerCursor.getColumnIndex("CustomerName")));
                        item.setSelected(false);
                        // The same object goes into both lists, so a selection flag changed
                        // through either list is seen through the other.
                        allCustomers.add(item);
                        filteredCustomers.add(item);
                    } while (customerCursor.moveToNext());
                }

                customerCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadUndeliveredCustomers", ex, UnDeliveredOrder.class.getSimpleName());
        }

    }

    public final void toggleAllCustomers() {
        try {
            // Acts only on customers in filteredCustomers, so customers hidden by the current
            // search keep their state. Select path: each visible customer is marked, each of its
            // orders gets flag 1, is added to selectedOrders unless the same prefix, number and
            // customer id is already there, and is flagged in displayedOrders. Example: two
            // visible customers with 3 and 2 orders and nothing ticked give five entries in
            // selectedOrders.
            if (!allSelected) {
                for (int i = 0; i < filteredCustomers.size(); i++) {
                    CustomerItem customerItem = filteredCustomers.get(i);
                    customerItem.setSelected(true);
                    // The set calls put back the same object they read, so the lists keep their
                    // shared references.
                    filteredCustomers.set(i, customerItem);

                    for (int j = 0; j < allCustomers.size(); j++) {
                        CustomerItem customer = allCustomers.get(j);
                        if (customer.getCustomerId().equals(customerItem.getCustomerId())) {
                            allCustomers.set(j, customerItem);
                            break;
                        }
                    }

                    for (int j = 0; j < allOrders.size(); j++) {
                        UnDeliveredOrderData item = allOrders.get(j);
                        if (item.getCustomerId().equals(customerItem.getCustomerId())) {
                            item.setSelectionFlag(1);
                            allOrders.set(j, item);

                            // If a compared field is null, the inner catch logs it and found stays
                            // false, so the order is still added.
                            Boolean found = false;
                            try {
                                for (int k = 0; k < selectedOrders.size(); k++) {
                                    UnDeliveredOrderData data = selectedOrders.get(k);
                                    if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                                        found = true;
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e(ex.getMessage(), "Ex");
                            }

                            if (!found) {
                                selectedOrders.add(item);
                            }

                            for (int k = 0; k < displayedOrders.size(); k++) {
                                UnDeliveredOrderData data = displayedOrders.get(k);
                                if (item.getPreSoldOrderNumber().equals(data.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(data.getPreSoldOrderPrefix()) && item.getCustomerId().equals(data.getCustomerId())) {
                                    data.setSelectionFlag(1);
                                    displayedOrders.set(k, data);
                                    break;
                                }
                            }
                        }
                    }

                }
                allSelected = true;
            } else {
                // Deselect mirrors select: visible customers are cleared, their orders get flag 0,
                // and for each order the first matching entry is removed from selectedOrders.
                for (int i = 0; i < filteredCustomers.size(); i++) {
                    CustomerItem customerItem = filteredCustomers.get(i);
                    customerItem.setSelected(false);
                    filteredCustomers.set(i, customerItem);

                    for (int j = 0; j < allCustomers.size(); j++) {
                        CustomerItem customer = allCustomers.get(j);
                        if (customer.getCustomerId().equals(customerItem.getCustomerId())) {
                            allCustomers.set(j, customerItem);
                            break;
                        }
                    }

                    for (int j = 0; j < allOrders.size(); j++) {
                        UnDeliveredOrderData item = allOrders.get(j);
                        if (item.getCustomerId().equals(customerItem.getCustomerId())) {
                            item.setSelectionFlag(0);
                            allOrders.set(j, item);

                            if (displayedOrders != null) {
                                for (int k = 0; k < displayedOrders.size(); k++) {
                                    UnDeliveredOrderData data = displayedOrders.get(k);
                                    if (item.getPreSoldOrderNumber().equals(data.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(data.getPreSoldOrderPrefix()) && item.getCustomerId().equals(data.getCustomerId())) {
                                        data.setSelectionFlag(0);
                                        displayedOrders.set(k, data);
                                        break;
                                    }
                                }
                            }

                            for (int k = 0; k < selectedOrders.size(); k++) {
                                UnDeliveredOrderData data = selectedOrders.get(k);
                                if (item.getPreSoldOrderNumber().equals(data.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(data.getPreSoldOrderPrefix()) && item.getCustomerId().equals(data.getCustomerId())) {
                                    selectedOrders.remove(k);
                                    break;
                                }
                            }

                        }
                    }
                }
                allSelected = false;
            }

            // Next is shown only while some order is ticked; after deselecting all visible
            // customers it can still show if ticked orders belong to customers hidden by the
            // search.
            if (selectedOrders.size() == 0) {
                footerToolbar.getMenu().findItem(R.id.item_next).setVisible(false);
            } else {
                footerToolbar.getMenu().findItem(R.id.item_next).setVisible(true);
            }

            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            AppLogger.logException("selectAllCustomerPendingOrders", ex, UnDeliveredOrder.class.getSimpleName());
        }

    }

    public final void filterCustomers() {

        // Builds a new list of customers whose upper-cased name contains the upper-cased query;
        // for example "mar" matches "North Market" because "NORTH MARKET" contains "MAR".
        ArrayList<CustomerItem> list = new ArrayList<CustomerItem>();

        try {
            // When allCustomers is empty, filteredCustomers is left as it was.
            if (allCustomers.size() > 0) {
                for (int i = 0; i < allCustomers.size(); i++) {
                    CustomerItem item = allCustomers.get(i);
                    if (item.getCustomerName().toUpperCase().contains(searchText.toUpperCase())) {
                        list.add(item);
                    }
                }
                filteredCustomers = list;
            }

            // displayedOrders is not touched here; the only caller has already collapsed the open
            // group. A null customer name throws, is logged, and leaves the previous filter in
            // place.
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            AppLogger.logException("filterCustomers", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    public final void loadDisplayedOrders(String customerId) {
        try {
            // Cleared and refilled in place rather than replaced, so the adapter, which reads this
            // field, sees the new rows after notifyDataSetChanged. The rows added are the same
            // objects held in allOrders.
            displayedOrders.clear();
            for (int i = 0; i < allOrders.size(); i++) {
                // Customer ids are compared as strings, so the passed id must be written exactly
                // as in the order rows.
                if (allOrders.get(i).getCustomerId().equals(customerId)) {
                    UnDeliveredOrderData item = allOrders.get(i);
                    displayedOrders.add(item);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadShowingUndeliveredOrderList", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    public final void setOrderReason(String reasonType, Integer reasonCode) {
        try {
            // reasonCode is turned into display text first; that text, not the code, is what gets
            // stored in each order's reason-code field and shown in the child rows.
            String reason = DbCommon.getReasonForID(this, reasonCode);
            String reasonTypeString = "";

            // "1" picks the salesman-reason label, "2" the customer-reason label, and anything
            // else leaves an empty type. A null reasonType throws here before any order is
            // changed, and the exception is logged.
            if (reasonType.equals("1")) {
                reasonTypeString = getString(R.string.LblText_SalesmanReason);
            } else if (reasonType.equals("2")) {
                reasonTypeString = getString(R.string.LblText_CustomerReason);
            }

            // With ticked orders, each one and its match in allOrders and displayedOrders gets the
            // reason; selectedOrders is not cleared afterwards, so the ticks remain for another
            // update.
            if (selectedOrders.size() > 0) {
                for (int i = 0; i < selectedOrders.size(); i++) {
                    UnDeliveredOrderData item = selectedOrders.get(i);
                    item.setReasonCode(reason);
                    item.setReasonType(reasonTypeString);
                    selectedOrders.set(i, item);

                    for (int j = 0; j < allOrders.size(); j++) {
                        UnDeliveredOrderData data = allOrders.get(j);
                        if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                            data.setReasonCode(reason);
                            data.setReasonType(reasonTypeString);
                            allOrders.set(j, data);
                            break;
                        }
                    }

                    if (displayedOrders != null) {
                        for (int j = 0; j < displayedOrders.size(); j++) {
                            UnDeliveredOrderData data = displayedOrders.get(j);
                            if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                                data.setReasonCode(reason);
                                data.setReasonType(reasonTypeString);
                                displayedOrders.set(j, data);
                                break;
                            }
                        }
                    }
                }
            } else {
                // With nothing ticked, only the order opened by a row tap is updated; when
                // selectedOrder is null nothing changes.
                if (displayedOrders != null && selectedOrder != null) {
                    for (int i = 0; i < displayedOrders.size(); i++) {
                        UnDeliveredOrderData item = displayedOrders.get(i);
                        if (item.getPreSoldOrderNumber().equals(selectedOrder.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(selectedOrder.getPreSoldOrderPrefix()) && item.getCustomerId().equals(selectedOrder.getCustomerId())) {
                            item.setReasonCode(reason);
                            item.setReasonType(reasonTypeString);
                            displayedOrders.set(i, item);
                            break;
                        }
                    }

                    for (int i = 0; i < allOrders.size(); i++) {
                        UnDeliveredOrderData item = allOrders.get(i);
                        if (item.getPreSoldOrderNumber().equals(selectedOrder.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(selectedOrder.getPreSoldOrderPrefix()) && item.getCustomerId().equals(selectedOrder.getCustomerId())) {
                            item.setReasonCode(reason);
                            item.setReasonType(reasonTypeString);
                            allOrders.set(i, item);
                            break;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("setModifiedStatus", ex, UnDeliveredOrder.class.getSimpleName());
        }

    }

    public final void bindAdapter() {
        try {
            // The adapter's count overrides read filteredCustomers and displayedOrders at call
            // time, so later changes to those fields show after notifyDataSetChanged without
            // rebinding.
            adapter = new UndeliveredOrderAdapter(filteredCustomers.size(), filteredCustomers, displayedOrders.size());
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, UnDeliveredOrder.class.getSimpleName());
        }
    }

    public final void confirmExit() {
        // Asks the repository again whether undelivered orders remain for customerId, rather than
        // relying on the in-memory lists.
        OrderDeliveryRepository database = new OrderDeliveryRepository(UnDeliveredOrder.this);
        if (database.isUnDeliveredOrderExist(customerId)) {
            AlertDialog.Builder alertDialog;
            // With customerId 0 the dialog offers only OK, which has no listener, so tapping it
            // closes the dialog and keeps the screen open.
            if (customerId == 0) {
                alertDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_PreSoldOrderReasonUpdate))
                        .setNeutralButton(getString(R.string.Msg_Ok), null);
            } else {
                // For a specific customer, Yes only closes the dialog, while No finishes the
                // activity.
                alertDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_PreSoldOrderReasonUpdate))
                        .setPositiveButton(getString(R.string.Msg_Yes), null)
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
            alertDialog.show();
        } else {
            // Nothing left undelivered: the screen closes without asking.
            finish();
        }
    }

    public final void goToReasons() {
        if (selectedOrders.size() > 0) {
            Intent intent = new Intent(UnDeliveredOrder.this, UnDeliveredReasons.class);
            Bundle data = new Bundle();
            // selectedOrders is wrapped in a Bundle and the Bundle is put in the intent, both
            // under EXTRA_ORDER_DATA, so the reasons screen reads it in two steps. Request code 1
            // is what onActivityResult checks for.
            data.putParcelableArrayList(UnDeliveredReasons.EXTRA_ORDER_DATA, selectedOrders);
            intent.putExtra(UnDeliveredReasons.EXTRA_ORDER_DATA, data);
            startActivityForResult(intent, 1);
        } else {
            // Reached when next is triggered with nothing ticked.
            CenterToast.create(UnDeliveredOrder.this, getString(R.string.Msg_Select_Order), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // Reason_Type arrives as a string and Reason_Code as an int, 0 when absent; a null
                // result intent throws and is logged.
                setOrderReason(data.getStringExtra("Reason_Type"), data.getIntExtra("Reason_Code", 0));
                adapter.notifyDataSetChanged();
                // Re-expands the group that was open before the reasons screen so its updated
                // orders stay in view.
                if (expandedGroup != -1) {
                    listView.expandGroup(expandedGroup);
                }
            } catch (Exception ex) {
                AppLogger.logException("onActivityResult", ex, UnDeliveredOrder.class.getSimpleName());
            }
        }
    }

    /**
     * One group row: the customer id kept as text, the name, and a selected flag that drives the
     * group checkbox icon. Being an inner class, each instance is tied to this activity.
     */
    public class CustomerItem {

        public String customerId;
        public String customerName;
        public boolean selected;

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }
    }

    /**
     * View references for a group row, cached in the row's tag so recycled rows skip the lookups.
     */
    public class CustomerViewHolder {
        public ImageView checkBox;
        public TextView codeView;
        public TextView nameView;
        public TextView pendingCountView;
        public LinearLayout rowLayout;
    }

    /**
     * View references for an order row, cached the same way in the row's tag.
     */
    public class OrderViewHolder {
        public ImageView checkBoxView;
        public TextView orderNoView;
        public TextView reasonTypeView;
        public TextView reasonCodeView;
        public LinearLayout rowLayout;
    }

    /**
     * Groups come from filteredCustomers and children from displayedOrders; the children do not
     * depend on groupPosition, so only the group whose orders were last loaded shows its own rows,
     * and the click listener keeps one group open at a time.
     */
    public class UndeliveredOrderAdapter extends BaseExpandableAdapter {

        public UndeliveredOrderAdapter(int customerCount, ArrayList<UnDeliveredOrder.CustomerItem> customerData, int undeliveredOrderListCount) {
            // The counts go to BaseExpandableAdapter, while the overrides below report counts from
            // the fields at call time.
            super(customerCount, undeliveredOrderListCount);

            try {
                // Points the activity's filteredCustomers at the passed list; bindAdapter passes
                // that same list.
                filteredCustomers = customerData;
            } catch (Exception ex) {
                AppLogger.logException("UndeliveredOrderExpandableAdapter", ex, UndeliveredOrderAdapter.class.getSimpleName());
            }

        }

        //---------------------- CHILD VIEW -------------------------------------
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition indexes displayedOrders directly, whatever the group; null when no
            // orders are loaded.
            if (displayedOrders != null) {
                if (displayedOrders.size() > 0) {
                    return displayedOrders.get(childPosition);
                }
            }
            return null;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group reports the size of displayedOrders as its child count.
            if (displayedOrders != null) {
                if (displayedOrders.size() > 0) {
                    return displayedOrders.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // null when the visible list is empty.
            if (filteredCustomers != null) {
                if (filteredCustomers.size() > 0) {
                    return filteredCustomers.get(groupPosition);
                }
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            // 0 for a null or empty list.
            if (filteredCustomers != null) {
                if (filteredCustomers.size() > 0) {
                    return filteredCustomers.size();
                }
            }
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
            final CustomerItem customer;
            CustomerViewHolder holder;

            try {
                // A recycled row reuses the holder from its tag; a new row inflates the layout and
                // caches its views.
                if (view == null) {
                    holder = new CustomerViewHolder();
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.undeliveredorderlist, null);

                    holder.nameView = view.findViewById(R.id.tvCustomerName);
                    holder.codeView = view.findViewById(R.id.tvCustCode);
                    holder.pendingCountView = view.findViewById(R.id.tvPendingOrders);
                    holder.checkBox = view.findViewById(R.id.chkboxCustomer);
                    holder.rowLayout = view.findViewById(R.id.linMainLayout);

                    view.setTag(holder);
                } else {
                    holder = (CustomerViewHolder) view.getTag();
                }

                if (holder != null) {
                    if (filteredCustomers != null) {
                        customer = filteredCustomers.get(groupPosition);
                        holder.nameView.setText(customer.getCustomerName());
                        holder.codeView.setText(customer.getCustomerId());

                        // Two repository queries run per bind: the pending count and whether any
                        // undelivered order remains. Integer.valueOf on the text id throws on a
                        // non-numeric id, which the outer catch logs, returning the partly filled
                        // row.
                        OrderDeliveryRepository database = new OrderDeliveryRepository(UnDeliveredOrder.this);
                        int count = database.getUnDeliveredOrderCount(Integer.valueOf(customer.getCustomerId()));
                        holder.pendingCountView.setText(String.valueOf(count));

                        // Rows with no undelivered order left get lv_bg_sel_v2; rows with some get
                        // lv_bg_v2.
                        if (!database.isUnDeliveredOrderExist(Integer.valueOf(customer.getCustomerId()))) {
                            holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        } else {
                            holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                        }

                        // The icon is set from the customer's flag on every bind, since a recycled
                        // row may still carry another customer's look.
                        holder.checkBox.setTag(Integer.valueOf(groupPosition));
                        if (customer.isSelected()) {
                            holder.checkBox.setBackgroundResource(R.drawable.lv_circle_1);
                        } else {
                            holder.checkBox.setBackgroundResource(R.drawable.lv_circle);
                        }

                        // A new listener is set on each bind and captures this row's customer, so
                        // a recycled view acts on the customer it now shows.
                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    selectedOrder = null;

                                    // Select: the customer is marked in both lists, and each of
                                    // its orders gets flag 1 and replaces an entry in
                                    // selectedOrders with the same prefix, number and customer id,
                                    // or is added. Example: with 3 orders, one already ticked on
                                    // its own, that one is replaced and two are added, leaving
                                    // three entries for the customer. The select-all icon is left
                                    // as it is.
                                    if (!customer.isSelected()) {
                                        // Select the customer and all of its orders
                                        for (int i = 0; i < filteredCustomers.size(); i++) {
                                            CustomerItem item = filteredCustomers.get(i);
                                            if (item.getCustomerId().equals(customer.getCustomerId())) {
                                                item.setSelected(true);
                                                filteredCustomers.set(i, item);

                                                for (int j = 0; j < allCustomers.size(); j++) {
                                                    CustomerItem c = allCustomers.get(j);
                                                    if (c.getCustomerId().equals(item.getCustomerId())) {
                                                        allCustomers.set(j, item);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                        for (int i = 0; i < allOrders.size(); i++) {
                                            UnDeliveredOrderData item = allOrders.get(i);
                                            if (item.getCustomerId().equals(customer.getCustomerId())) {
                                                item.setSelectionFlag(1);
                                                allOrders.set(i, item);

                                                Boolean found = false;
                                                try {
                                                    for (int j = 0; j < selectedOrders.size(); j++) {
                                                        UnDeliveredOrderData data = selectedOrders.get(j);
                                                        if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                                                            found = true;
                                                            selectedOrders.set(j, item);
                                                            break;
                                                        }
                                                    }

                                                } catch (Exception ex) {
                                                    Log.e(ex.getMessage(), "Ex");
                                                }

                                                if (!found) {
                                                    selectedOrders.add(item);
                                                }

                                                if (displayedOrders != null) {
                                                    for (int j = 0; j < displayedOrders.size(); j++) {
                                                        UnDeliveredOrderData data = displayedOrders.get(j);
                                                        if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                                                            displayedOrders.set(j, item);
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    } else {
                                        // Deselect: the customer is cleared, select-all is turned
                                        // off because not every customer is selected any more, and
                                        // each of its orders is flagged 0 and its first match
                                        // removed from selectedOrders.
                                        for (int i = 0; i < filteredCustomers.size(); i++) {
                                            CustomerItem item = filteredCustomers.get(i);
                                            if (item.getCustomerId().equals(customer.getCustomerId())) {
                                                item.setSelected(false);
                                                filteredCustomers.set(i, item);

                                                if (allSelected) {
                                                    selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle);
                                                }
                                                allSelected = false;

                                                for (int j = 0; j < allCustomers.size(); j++) {
                                                    CustomerItem c = allCustomers.get(j);
                                                    if (c.getCustomerId().equals(item.getCustomerId())) {
                                                        allCustomers.set(j, item);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                        }

                                        for (int i = 0; i < allOrders.size(); i++) {
                                            UnDeliveredOrderData item = allOrders.get(i);
                                            if (item.getCustomerId().equals(customer.getCustomerId())) {
                                                item.setSelectionFlag(0);
                                                allOrders.set(i, item);

                                                if (displayedOrders != null) {
                                                    for (int j = 0; j < displayedOrders.size(); j++) {
                                                        UnDeliveredOrderData data = displayedOrders.get(j);
                                                        if (data.getPreSoldOrderNumber().equals(item.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(item.getPreSoldOrderPrefix()) && data.getCustomerId().equals(item.getCustomerId())) {
                                                            displayedOrders.set(j, item);
                                                        }
                                                    }
                                                }

                                                for (int j = 0; j < selectedOrders.size(); j++) {
                                                    UnDeliveredOrderData data = selectedOrders.get(j);
                                                    if (item.getPreSoldOrderNumber().equals(data.getPreSoldOrderNumber()) && item.getPreSoldOrderPrefix().equals(data.getPreSoldOrderPrefix()) && item.getCustomerId().equals(data.getCustomerId())) {
                                                        selectedOrders.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Next visibility follows selectedOrders after every change.
                                    if (selectedOrders.size() == 0) {
                                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(false);
                                    } else {
                                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(true);
                                    }
                                    adapter.notifyDataSetChanged();

                                } catch (Exception ex) {
                                    AppLogger.logException("chkboxImage.setOnClickListener - GroupView", ex, getClass().getSimpleName());
                                }
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                AppLogger.logException("getGroupView", ex, UndeliveredOrderAdapter.class.getSimpleName());
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            final UnDeliveredOrderData order;
            OrderViewHolder holder;

            try {
                if (view == null) {
                    holder = new OrderViewHolder();
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.activity_undelivered_order_listview, null);
                    holder.orderNoView = view.findViewById(R.id.tvOrderNo);
                    holder.reasonCodeView = view.findViewById(R.id.tvReasonCode);
                    holder.reasonTypeView = view.findViewById(R.id.tvReasonType);
                    holder.checkBoxView = view.findViewById(R.id.chkboxOrder);
                    holder.rowLayout = view.findViewById(R.id.linMain);

                    view.setTag(holder);
                } else {
                    holder = (OrderViewHolder) view.getTag();
                }

                if (holder != null) {
                    if (displayedOrders != null) {
                        // childPosition indexes displayedOrders, which holds the orders of the
                        // customer loaded by the last group click.
                        order = displayedOrders.get(childPosition);

                        // The reason columns show the text stored by setOrderReason, which is
                        // display text rather than codes.
                        holder.orderNoView.setText(order.getOrderNumber());
                        holder.reasonTypeView.setText(order.getReasonType());
                        holder.reasonCodeView.setText(order.getReasonCode());

                        // A row tap opens the reasons screen for this one order only when nothing
                        // is ticked; with ticks present the tap does nothing. selectedOrder is
                        // recorded first so setOrderReason can find the order when the result
                        // returns.
                        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (selectedOrders.size() == 0) {
                                        selectedOrder = order;
                                        Intent intent = new Intent(UnDeliveredOrder.this, UnDeliveredReasons.class);
                                        // The customer comes from lastExpandedGroup, the position
                                        // of the open group in filteredCustomers; when no group is
                                        // recorded as expanded the lookup throws and the catch
                                        // logs it.
                                        intent.putExtra("CustomerId", filteredCustomers.get(lastExpandedGroup).getCustomerId());
                                        intent.putExtra("CustomerName", filteredCustomers.get(lastExpandedGroup).getCustomerName());
                                        intent.putExtra("Order_Prefx", order.getPreSoldOrderPrefix());
                                        intent.putExtra("Order_No", order.getPreSoldOrderNumber());
                                        intent.putExtra("Reason_Type", order.getReasonType());
                                        // The order's current reason type and text are passed
                                        // along, and the result is handled under request code 1.
                                        intent.putExtra("Reason_Code", order.getReasonCode());
                                        startActivityForResult(intent, 1);
                                    }

                                } catch (Exception ex) {
                                    AppLogger.logException("linMain.setOnClickListener - childview", ex, getClass().getSimpleName());
                                }
                            }
                        });

                        // The icon reflects the order's selection flag: 1 draws lv_circle_1,
                        // anything else lv_circle.
                        holder.checkBoxView.setTag(Integer.valueOf(childPosition));
                        if (order.getSelectionFlag() == 1) {
                            holder.checkBoxView.setBackgroundResource(R.drawable.lv_circle_1);
                        } else {
                            holder.checkBoxView.setBackgroundResource(R.drawable.lv_circle);
                        }

                        // The checkbox toggles this one order. Select sets flag 1 and adds it to
                        // selectedOrders, or replaces an entry with the same prefix, number and
                        // customer id. Deselect removes the first such entry, sets flag 0 and
                        // turns off select-all. Both paths then write the order back into
                        // allOrders and displayedOrders at its matching position.
                        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    selectedOrder = null;

                                    if (order.getSelectionFlag() == 0) {
                                        // Select this order
                                        Boolean found = false;
                                        order.setSelectionFlag(1);
                                        try {
                                            for (int i = 0; i < selectedOrders.size(); i++) {
                                                UnDeliveredOrderData data = selectedOrders.get(i);
                                                if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                    found = true;
                                                    selectedOrders.set(i, order);
                                                    break;
                                                }
                                            }

                                        } catch (Exception ex) {
                                            Log.e(ex.getMessage(), "Ex");
                                        }

                                        if (!found) {
                                            selectedOrders.add(order);
                                        }

                                        for (int i = 0; i < allOrders.size(); i++) {
                                            UnDeliveredOrderData data = allOrders.get(i);
                                            if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                allOrders.set(i, order);
                                                break;
                                            }
                                        }

                                        if (displayedOrders != null) {
                                            for (int i = 0; i < displayedOrders.size(); i++) {
                                                UnDeliveredOrderData data = displayedOrders.get(i);
                                                if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                    displayedOrders.set(i, order);
                                                    break;
                                                }
                                            }
                                        }

                                    } else {
                                        // Deselect this order
                                        for (int i = 0; i < selectedOrders.size(); i++) {
                                            UnDeliveredOrderData data = selectedOrders.get(i);
                                            if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                selectedOrders.remove(i);
                                                break;
                                            }
                                        }

                                        // The flag is cleared after the removal loop; that loop
                                        // matches on ids, not on the flag, so this order of steps
                                        // does not change which entry is removed.
                                        order.setSelectionFlag(0);
                                        for (int i = 0; i < allOrders.size(); i++) {
                                            UnDeliveredOrderData data = allOrders.get(i);
                                            if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                allOrders.set(i, order);
                                                break;
                                            }
                                        }

                                        if (displayedOrders != null) {
                                            // Select-all is cleared whenever an order is unticked,
                                            // as long as displayedOrders exists.
                                            if (allSelected) {
                                                selectAllCheckBox.setBackgroundResource(R.drawable.lv_circle);
                                            }
                                            allSelected = false;

                                            for (int i = 0; i < displayedOrders.size(); i++) {
                                                UnDeliveredOrderData data = displayedOrders.get(i);
                                                if (data.getPreSoldOrderNumber().equals(order.getPreSoldOrderNumber()) && data.getPreSoldOrderPrefix().equals(order.getPreSoldOrderPrefix()) && data.getCustomerId().equals(order.getCustomerId())) {
                                                    displayedOrders.set(i, order);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // As with the group checkbox, next is hidden once the last
                                    // tick is removed.
                                    if (selectedOrders.size() == 0) {
                                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(false);
                                    } else {
                                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(true);
                                    }
                                    adapter.notifyDataSetChanged();

                                } catch (Exception ex) {
                                    AppLogger.logException("chkboxImage.setOnClickListener - childview", ex, getClass().getSimpleName());
                                }
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                AppLogger.logException("getChildView", ex, UndeliveredOrderAdapter.class.getSimpleName());
            }

            return view;
        }

    }

}
