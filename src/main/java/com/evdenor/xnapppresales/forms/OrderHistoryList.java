/*
 * Shows the current customer's order history as a list that can be narrowed to one order status.
 * onCreate first loads the status table into the static orderStatuses, then loads the customer's
 * orders into orders and a copy into filteredOrders, and binds an OrderHistoryAdapter. If the
 * status query returns no cursor, seven built-in statuses are used instead. The filter menu opens
 * FilterOrderHistory for a result, and onActivityResult stores the chosen status id in
 * statusFilter. applyStatusFilter then rebuilds the adapter over every order (-2) or the matching
 * subset, and tapping a row passes that row's OrderRecord to OrderHistorySummary.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.OrderHistoryQuery;
import app.model.OrderRecord;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderHistoryList extends XnappBaseActivity {

    /**
     * orders holds every row read from the database; filteredOrders holds the subset for the
     * current filter. The click handler chooses between them by statusFilter, so the chosen list
     * must be the one the adapter is showing.
     */
    public ArrayList<OrderRecord> orders;
    public ArrayList<OrderRecord> filteredOrders;

    /**
     * -2 means no filter. Before any filter is chosen this field is 0, so the click handler reads
     * filteredOrders; loadOrders fills that list with a full copy of orders, so row positions
     * still match.
     */
    public int statusFilter;
    public OrderHistoryAdapter adapter;
    public ListView listView;
    public OrderHistoryQuery orderHistoryQuery;
    /**
     * Identifies the filter screen's reply in onActivityResult.
     */
    public int filterRequestCode = 1;

    /**
     * Static, so it is shared by every instance of this screen; loadOrderStatuses replaces it on
     * each call and getView reads it for each row.
     */
    public static ArrayList<OrderStatus> orderStatuses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            FileLogger.writeTaggedLog("onCreate : start", "OrderHistoryList", Log.VERBOSE, "TRACE");

            setContentView(R.layout.activity_orderhistory_list);

            // R.id.item_filter in the id array is the menu entry that handleCustomMenuItem reacts
            // to.
            setupToolbars(false, false, true, true, false, null, new int[]{ R.id.item_filter }, getString(R.string.LblText_OrderHistory));

            orderHistoryQuery = new OrderHistoryQuery();

            orders = new ArrayList<>();
            filteredOrders = new ArrayList<>();

            listView = findViewById(R.id.listViewOrderHistory);

            // Statuses load before orders so orderStatuses is filled by the time the adapter bound
            // in loadOrders draws rows.
            loadOrderStatuses();
            loadOrders();

            // position indexes the list the adapter currently shows: orders when statusFilter is
            // -2 and filteredOrders otherwise, which mirrors the choice made in applyStatusFilter.
            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent= new Intent(OrderHistoryList.this, OrderHistorySummary.class);
                    if (statusFilter == -2)
                        intent.putExtra(OrderHistorySummary.orderDataExtraKey, orders.get(position));
                    else
                        intent.putExtra(OrderHistorySummary.orderDataExtraKey, filteredOrders.get(position));

                    startActivity(intent);
                }
            });
        }
        catch (Exception e) {
            // Any failure during setup is only logged, so the screen stays open with whatever had
            // loaded before the failure.
            FileLogger.logException("onCreate", e, OrderHistoryList.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem menuItem) {
        // Returns true only for the filter item and false for any other menu item.
        if (menuItem.getItemId() == R.id.item_filter) {
            final Intent statusFilterIntent = new Intent(OrderHistoryList.this, FilterOrderHistory.class);
            startActivityForResult(statusFilterIntent, filterRequestCode);
            return true;
        }
        return false;
    }

    public void loadOrderStatuses() {
        Cursor cursorOrderStatuses = null;

        try {
            FileLogger.writeTaggedLog("getOrderStatus : start", "OrderHistoryList", Log.VERBOSE, "TRACE");

            // A fresh list on each call, so loading again never duplicates entries.
            orderStatuses = new ArrayList<>();
            cursorOrderStatuses = orderHistoryQuery.getOrderStatuses(this);
            // A null cursor leads to the built-in fallback below. A non-null but empty cursor
            // leaves orderStatuses empty, and getView then maps status ids with its own built-in
            // strings.
            if (cursorOrderStatuses != null) {
                if (cursorOrderStatuses.moveToFirst()) {
                    do {
                        OrderStatus orderStatus = new OrderStatus();
                        // Columns are looked up by name. A missing column makes the read throw,
                        // which is caught below, leaving only the statuses read before that row.
                        orderStatus.setStatusId(cursorOrderStatuses.getInt(cursorOrderStatuses.getColumnIndex("StatusID")));
                        orderStatus.setDescription((cursorOrderStatuses.getString(cursorOrderStatuses.getColumnIndex("Description"))));
                        orderStatus.setDescriptionA((cursorOrderStatuses.getString(cursorOrderStatuses.getColumnIndex("DescriptionA"))));
                        orderStatus.setColorCode((cursorOrderStatuses.getString(cursorOrderStatuses.getColumnIndex("ColorCode"))));
                        orderStatus.setStatusImageUrl((cursorOrderStatuses.getString(cursorOrderStatuses.getColumnIndex("StatusImageURL"))));
                        orderStatus.setModifiedDateTime((cursorOrderStatuses.getString(cursorOrderStatuses.getColumnIndex("ModifiedDateTime"))));
                        orderStatuses.add(orderStatus);

                    }
                    while (cursorOrderStatuses.moveToNext());
                }
            }
            else {
                // The fallback walks ids -1 through 6, one per pass of the seven-pass loop: i = 0
                // gives -1 (pending) and i = 6 gives 6 (unsuccessful delivery). Both descriptions
                // get the same string, so the language choice in getView shows the same text
                // either way.
                int orderStatusId = -1;
                for (int i = 0; i < 7; i++) {
                    OrderStatus orderStatus = new OrderStatus();
                    orderStatus.setStatusId(orderStatusId);
                    if (orderStatusId == -1) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_pending));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_pending));
                    }
                    else if (orderStatusId == 0) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_acknowledged));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_acknowledged));
                    }
                    else if (orderStatusId == 1) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_delivered));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_delivered));
                    }
                    else if (orderStatusId == 2) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_cancelled));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_cancelled));
                    }
                    else if (orderStatusId == 3) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_invoiced));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_invoiced));
                    }
                    else if (orderStatusId == 4) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_blocked));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_blocked));
                    }
                    else if (orderStatusId == 5) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_acknowledged_with_changes));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_acknowledged_with_changes));
                    }
                    else if (orderStatusId == 6) {
                        orderStatus.setDescription(getResources().getString(R.string.order_status_unsussessful_delivery));
                        orderStatus.setDescriptionA(getResources().getString(R.string.order_status_unsussessful_delivery));
                    }
                    orderStatuses.add(orderStatus);
                    orderStatusId++;
                }
            }
        }
        catch (Exception e) {
            FileLogger.logException("getOrderStatus", e, getClass().getSimpleName());
        }
        finally {
            // Closed in finally, so the cursor is released even when reading throws partway.
            if (cursorOrderStatuses != null) {
                cursorOrderStatuses.close();
            }
        }
    }
    public void loadOrders() {
        Cursor cursorOrders = null;

        try {
            FileLogger.writeTaggedLog("getOrderListData : start", "OrderHistoryList", Log.VERBOSE, "TRACE");

            // Orders are fetched for the customer returned by CustomerData.getCustomerId().
            cursorOrders = orderHistoryQuery.getOrderHistoryList(this, CustomerData.getCustomerId());
            if (cursorOrders != null) {
                if (cursorOrders.moveToFirst()) {
                    do {
                        OrderRecord orderDetail = new OrderRecord();
                        // Each column is stored through a setter whose name differs from the
                        // column, and getView reads it back with the matching getter. OrderNo goes
                        // to documentNo, InvoiceNo to routeNumber, the formatted date to
                        // customerId, TotalAmount to quantity, OrderStatus to visitCount and
                        // SalesType to lineCount. Keep these pairings in sync with getView and the
                        // filter.
                        orderDetail.setDocumentNo(cursorOrders.getString(cursorOrders.getColumnIndex("OrderNo")));
                        orderDetail.setRouteNumber(cursorOrders.getString(cursorOrders.getColumnIndex("InvoiceNo")));
                        // The date is reformatted through a dd/MM/yyyy pattern built with an
                        // English locale, so the output does not follow the device's locale.
                        orderDetail.setCustomerId((AppUtils.formatDateWithYearFlag(
                                cursorOrders.getString(cursorOrders.getColumnIndex("OrderDate")),
                                new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true)));
                        orderDetail.setQuantity(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalAmount")));
                        orderDetail.setVisitCount(cursorOrders.getInt(cursorOrders.getColumnIndex("OrderStatus")));
                        orderDetail.setLineCount(cursorOrders.getInt(cursorOrders.getColumnIndex("SalesType")));
                        orderDetail.setRemarks(cursorOrders.getString(cursorOrders.getColumnIndex("InternalDocumentNo")));
                        orderDetail.setLatitude(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalTax")));
                        orderDetail.setDiscount(cursorOrders.getDouble(cursorOrders.getColumnIndex("DiscountAmt")));
                        // Runs a separate query per order to count its detail lines, so load time
                        // grows with the number of orders.
                        orderDetail.setItemCount(orderHistoryQuery.countOrderHistoryDetailLines(this, orderDetail));
                        orders.add(orderDetail);
                    }
                    while (cursorOrders.moveToNext());
                }

                // An adapter is bound only when at least one order was read; with none, the list
                // has no adapter until a filter is applied.
                if (orders.size() > 0) {
                    filteredOrders.addAll(orders);

                    // The adapter is given orders itself, not the copy in filteredOrders.
                    adapter = new OrderHistoryAdapter(orders);
                    listView.setAdapter(adapter);
                }
            }
        }
        catch (Exception e) {
            FileLogger.logException("getOrderListData", e, getClass().getSimpleName());
        }
        finally {
            if (cursorOrders != null) {
                cursorOrders.close();
            }
        }
    }
    /**
     * Rebuilds filteredOrders from orders by matching each record's status (stored in visitCount).
     * For example, with statusFilter 3 and order statuses [1, 3, 3], filteredOrders gets the last
     * two orders, and list positions 0 and 1 map to them.
     */
    public void applyStatusFilter() {
        try {
            FileLogger.writeTaggedLog("filterOrderHistory : start", "OrderHistoryList", Log.VERBOSE, "TRACE");
            // Cleared first so repeated filtering never accumulates rows. In the -2 case the list
            // stays empty, which is consistent because clicks then read orders.
            filteredOrders.clear();
            if (statusFilter == -2) {
                adapter = new OrderHistoryAdapter(orders);
                listView.setAdapter(adapter);
            }
            else {
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getVisitCount() == statusFilter)
                        filteredOrders.add(orders.get(i));
                }
                adapter = new OrderHistoryAdapter(filteredOrders);
                listView.setAdapter(adapter);
            }
        }
        catch (Exception e) {
            FileLogger.logException("filterOrderHistory", e, OrderHistoryList.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null intent are checked; resultCode is not examined. A
        // missing SELECTEDID extra gives -2, which shows every order.
        if (requestCode == filterRequestCode && data != null) {
            statusFilter = data.getIntExtra("SELECTEDID", -2);
            applyStatusFilter();
        }
    }

    public class OrderHistoryAdapter extends BaseAdapter {
        /**
         * The empty default list is replaced by the constructor's argument.
         */
        public ArrayList<OrderRecord> items = new ArrayList<>();

        public OrderHistoryAdapter(ArrayList<OrderRecord> items) {
            try {
                // Stores the caller's list reference rather than a copy, so this adapter reads
                // orders or filteredOrders directly.
                this.items = items;
            }
            catch (Exception e) {
                FileLogger.logException("OrderHistoryDetailsAdapter", e, OrderHistoryAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OrderRowHolder orderRowHolder = null;

            try{
                // Holder pattern: a new row is inflated and its child views are looked up once,
                // then the holder is kept in the view's tag so recycled rows skip the lookups.
                if (view == null) {
                    orderRowHolder = new OrderRowHolder();
                    // Inflated without a parent view group.
                    view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.orderhistory_row, null);
                    orderRowHolder.salesTypeIcon = (ImageView)view.findViewById(R.id.imgSalesType);
                    orderRowHolder.orderNoView = (TextView)view.findViewById(R.id.tvOrderNo);
                    orderRowHolder.orderDateView = (TextView)view.findViewById(R.id.tvOrderDate);
                    orderRowHolder.totalAmountView = (TextView)view.findViewById(R.id.tvTotalAmt);
                    orderRowHolder.statusView = (TextView)view.findViewById(R.id.tvStatus);
                    orderRowHolder.invoiceNoView = (TextView)view.findViewById(R.id.tvInvoiceNo);
                    orderRowHolder.itemCountView = (TextView)view.findViewById(R.id.tvItemCount);
                    view.setTag(orderRowHolder);
                }
                else
                    orderRowHolder = (OrderRowHolder)view.getTag();

                if (orderRowHolder != null) {
                    FileLogger.writeTaggedLog("getView : start", "OrderHistoryList", Log.VERBOSE, "TRACE");
                    OrderRecord orderDetail = items.get(i);
                    // A SalesType of 2 shows the presales icon; any other value shows the appsales
                    // icon.
                    if (orderDetail.getLineCount() == 2 ) {
                        orderRowHolder.salesTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_presales));
                    }
                    else {
                        orderRowHolder.salesTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_appsales));
                    }

                    orderRowHolder.orderNoView.setText(AppUtils.trimNonNull(orderDetail.getDocumentNo()));
                    orderRowHolder.orderDateView.setText(AppUtils.trimNonNull(orderDetail.getCustomerId()));

                    // The amount is rounded to the decimal places from AppStartup before being
                    // formatted for display.
                    double totalAmount = AppUtils.roundDecimal(orderDetail.getQuantity(), AppStartup.getDecimalPlaces());
                    orderRowHolder.totalAmountView.setText(AppUtils.formatDecimal(totalAmount));
                    // With 4 detail lines this reads "(4 " followed by the localized Text_Items
                    // label and ")".
                    orderRowHolder.itemCountView.setText("("+ orderDetail.getItemCount()+ " "+ getResources().getString(R.string.Text_Items)+")");

                    String orderStatus = null;
                    // The status id is matched against the loaded table and the first match wins.
                    // If no id matches, orderStatus stays null and the status view is left blank.
                    if (orderStatuses.size() > 0) {
                        for (OrderStatus status: orderStatuses) {
                            if (orderDetail.getVisitCount() == status.getStatusId()) {
                                //  use the alternate description when a language other than English is selected
                                if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                                    orderStatus = status.getDescriptionA();
                                }
                                else {
                                    orderStatus = status.getDescription();
                                }
                                break;
                            }
                        }
                    }
                    else {
                        // Used only when the status table is empty; it repeats the fallback
                        // mapping of ids -1 through 6. Any other id leaves the text null.
                        if (orderDetail.getVisitCount() == -1) {
                            orderStatus = getResources().getString(R.string.order_status_pending);
                        }
                        else if (orderDetail.getVisitCount() == 0) {
                            orderStatus = getResources().getString(R.string.order_status_acknowledged);
                        }
                        else if (orderDetail.getVisitCount() == 1) {
                            orderStatus = getResources().getString(R.string.order_status_delivered);
                        }
                        else if (orderDetail.getVisitCount() == 2) {
                            orderStatus = getResources().getString(R.string.order_status_cancelled);
                        }
                        else if (orderDetail.getVisitCount() == 3) {
                            orderStatus = getResources().getString(R.string.order_status_invoiced);
                        }
                        else if (orderDetail.getVisitCount() == 4) {
                            orderStatus = getResources().getString(R.string.order_status_blocked);
                        }
                        else if (orderDetail.getVisitCount() == 5) {
                            orderStatus = getResources().getString(R.string.order_status_acknowledged_with_changes);
                        }
                        else if (orderDetail.getVisitCount() == 6) {
                            orderStatus = getResources().getString(R.string.order_status_unsussessful_delivery);
                        }
                    }
                    orderRowHolder.statusView.setText(orderStatus);
                    orderRowHolder.invoiceNoView.setText(AppUtils.trimNonNull(orderDetail.getRouteNumber()));
                }
            }
            catch (Exception e) {
                // A failure is logged and the view is returned as it stands, possibly only partly
                // filled, or null if inflation failed.
                FileLogger.logException("getView", e, OrderHistoryAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * References to one row's child views, filled once when the row is inflated and reused while
     * the row is recycled.
     */
    public class OrderRowHolder {
        public ImageView salesTypeIcon;
        public TextView orderNoView;
        public TextView orderDateView;
        public TextView totalAmountView;
        public TextView statusView;
        public TextView invoiceNoView;
        public TextView itemCountView;
    }

    /**
     * One order status: its id plus two descriptions. getView shows descriptionA when
     * AppConfig.language is set to something other than English, and description otherwise.
     */
    public static class OrderStatus  {
        public int statusId;
        public String description;
        public String descriptionA;

        public OrderStatus () {

        }
        /*
            get and set variables
         */
        public String getDescription() {
            return description;
        }

        public void setStatusId(int statusId) {
            this.statusId = statusId;
        }

        public void setColorCode(String colorCode) {
        }

        public String getDescriptionA() {
            return descriptionA;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getStatusId() {
            return statusId;
        }

        public void setDescriptionA(String descriptionA) {
            this.descriptionA = descriptionA;
        }

        public void setStatusImageUrl(String statusImageUrl) {
        }

        public void setModifiedDateTime(String modifiedDateTime) {
        }
    }
}
