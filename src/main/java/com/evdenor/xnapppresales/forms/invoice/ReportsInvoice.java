/*
 * Shows a report of invoices as an expandable list. Each group row is one invoice from
 * SalesReportRepository.getInvoiceReport, and expanding it lists that invoice's item lines from
 * getInvoiceDetails. onCreate must call initViews before loadReportsData, because initViews reads
 * the CALLING_FROM_REPAIR extra and creates the rows list, the list view and the total label that
 * loading fills. loadReportsData builds one string map per invoice keyed by columnKeys, sums the
 * amounts into the total label and hands the rows list to OrderExpandableAdapter. The adapter
 * queries item lines again through loadOrderItems on each child count and each child view, using
 * the transaction key and customer id stored in the invoice's map.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.SalesReportRepository;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/********************************************************************************
Class: ReportsInvoice
Description : This acitivty is for displaying invoice report details
*********************************************************************************/
public class ReportsInvoice extends XnappBaseActivity {

    //region Fields

    public ExpandableListView expandableListView;

    /**
     * Footer label for the report total; when syncIntervalMinutes is 1 it also shows the summed
     * TLSD quantity and the invoice count.
     */
    public TextView totalText;

    /**
     * One map per invoice, appended by loadReportsData; the adapter's groups field refers to this
     * same list object.
     */
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Map keys by index: 0 customer name, 1 quantity column (filled from TLSD or TotalQty), 2
     * amount, 3 transaction key, 4 discount taken from NetOffAmount, 5 customer id. Slots 3 and 5
     * must hold integer strings, since the adapter parses them with Integer.valueOf.
     */
    public final String[] columnKeys = new String[] {"customerName", "TSLD", "amount", "transKey", "discount","CustomerID"};

    /**
     * Set from the CALLING_FROM_REPAIR extra in initViews and passed to both repository queries;
     * when true, each loader closes the repository's localDatabase after reading.
     */
    public boolean fromRepair = false;

    //endregion

    //region Nested Classes
    /*******************************************************************************
     Class: OrderItem
     Description : This class represents the structure of Item List For display
     *******************************************************************************/
    public class OrderItem
    {
        public String itemCode = "";
        public String description = "";
        public String descriptionAlt = "";
        /**
         * Quantity text as read from the cursor; unlike the other strings it stays null until
         * setQty is called.
         */
        public String qty;
        /**
         * Line value from TotalValue, with the customer's header tax already added when
         * LocationConfig.getFlag519() is 1.
         */
        public double amount;
        public String discount = "";
        /**
         * "1" marks a free-goods line, which getChildView labels with LblText_OrdSummaryF instead
         * of a price note.
         */
        public String freeGoodFlag = "";

        /**
         * "1" when the line's TransactionType is 5, shown as "(P)" after the amount; "0"
         * otherwise, or when that column can't be read.
         */
        public String typeFlag = "";

        public String getItemCode() { return itemCode; }
        public void setAmount(double Amount) { this.amount = Amount; }
        public void setItemCode(String ItemCode) { this.itemCode = ItemCode; }
        public String getDescription() { return description; }
        public void setDescription(String Description) { this.description = Description; }
        public String getDescriptionAlt() { return descriptionAlt; }
        public void setDescriptionAlt(String DescriptionAlt) { this.descriptionAlt = DescriptionAlt; }
        public String getDiscount() { return discount; }
        public void setDiscount(String Discount) { this.discount = Discount; }
        public String getFreeGoodFlag() { return freeGoodFlag; }
        public void setFreeGoodFlag(String FreeGoodFlag) { this.freeGoodFlag = FreeGoodFlag; }
        public String getTypeFlag () { return typeFlag; }
        public void setTypeFlag (String typeFlag) { this.typeFlag = typeFlag; }
        public double getAmount(){ return amount; }
        public void setQty(String qty) { this.qty = qty; }
        public String getQty() { return qty; }
    }

    /**
     * Caches the three text views of a group row, so getGroupView can refill a recycled row
     * without searching its layout again.
     */
    public class GroupViewHolder
    {
        public TextView customerNameView;
        public TextView tslView;
        public TextView amountView;
    }

    /**
     * Feeds the invoice maps to the expandable list; item lines are not cached, so each child
     * count and each child view runs a fresh database query through loadOrderItems.
     */
    public class OrderExpandableAdapter extends BaseExpandableAdapter
    {
        public ArrayList<HashMap<String, String>> groups = new ArrayList<>();

        public OrderExpandableAdapter(int noOfColumn,
                                      ArrayList<HashMap<String, String>> groups,
                                      int columnType)
        {
            // noOfColumn receives rows.size() from loadReportsData; columnType is passed on to
            // BaseExpandableAdapter unchanged.
            super(noOfColumn,columnType);
            try
            {
                this.groups=groups;

            }catch (Exception ex)
            {
                AppLogger.logException("OrderExpandableAdapter", ex, OrderExpandableAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Transaction key and customer id come from map slots 3 and 5; a non-numeric value
            // throws here before any query runs.
            ArrayList<OrderItem> orderItems = loadOrderItems(Integer.valueOf(groups.get(
                    groupPosition).get(columnKeys[3])),
                    Integer.valueOf(groups.get(groupPosition).get(columnKeys[5])));

            // One extra child is kept at position 0 for the column header row, and an invoice with
            // no item lines gets no children at all, header included. Example: 3 item lines give 4
            // children.
            return  (orderItems.size() > 0 ? orderItems.size() + 1 : 0);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Stays null if inflation throws; convertView is ignored, so every child row is
            // inflated anew.
            View coldView = null;
            try
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                coldView = inflater.inflate(R.layout.reports_order_expandable_childview,	null);

                if (coldView != null) {

                    ArrayList<OrderItem> orderItems = new ArrayList<>();
                    TextView tvCode = coldView.findViewById(R.id.tvCode);
                    TextView tvDesc = coldView.findViewById(R.id.tv1);
                    TextView tvQty = coldView.findViewById(R.id.tv2);
                    TextView tvAmount = coldView.findViewById(R.id.tv3);
                    tvAmount.requestFocus();

                    int transactionKey = Integer.valueOf(groups.get(
                            groupPosition).get(columnKeys[3]));
                    int customerId = Integer.valueOf(groups.get(groupPosition).get(columnKeys[5]));

                    // Reloads the whole item list of this invoice just to show this one row.
                    orderItems = loadOrderItems(transactionKey, customerId);

                    if (orderItems.size() > 0) {
                        LinearLayout lstRow1 = coldView.findViewById(R.id.lstRow1);
                        LinearLayout lstRow2 = coldView.findViewById(R.id.lstRow2);
                        LinearLayout lstRow3 = coldView.findViewById(R.id.lstRow3);

                        // Child 0 is the header; child n shows item n - 1, so child 1 is the first
                        // item line.
                        if (childPosition > 0) {

                            tvCode.setText(orderItems.get(childPosition - 1).getItemCode());
                            tvDesc.setText(orderItems.get(childPosition - 1).getDescription());
                            tvQty.setText(orderItems.get(childPosition - 1).getQty());

                            String amountVal = AppUtils.formatDecimal(orderItems.get(childPosition - 1).getAmount());

                            // Precedence: free goods first, then TransactionType 5 lines marked
                            // "(P)", and only otherwise a positive discount in parentheses. A free
                            // or type-5 line therefore never shows its discount.
                            if(orderItems.get(childPosition - 1).getFreeGoodFlag().equals("1"))
                            {
                                tvAmount.setText(amountVal + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                            }
                            else
                            {
                                if(orderItems.get(childPosition - 1).getTypeFlag().equals("1"))
                                {
                                    tvAmount.setText(amountVal + "(P)");
                                }
                                else
                                {
                                    // The raw discount is parsed and formatted, then parsed again
                                    // below, so the test checks the same value that is displayed.
                                    String orderItemDiscount = AppUtils.formatDecimal(AppUtils.parseFloatSafe(orderItems.get(childPosition - 1).getDiscount()));

                                    if (AppUtils.parseFloatSafe(orderItemDiscount) > 0) {
                                        tvAmount.setText(amountVal + "(" + orderItemDiscount + ")");
                                    } else {
                                        tvAmount.setText(amountVal);
                                    }
                                }
                            }
                        }
                        else
                        {
                            //To Remove Divider
                            lstRow3.setVisibility(View.GONE);

                            //To hide the middle row
                            tvDesc.setVisibility(View.GONE);

                            //To make 1st and last column text BOLD
                            tvCode.setTypeface(null, Typeface.BOLD);
                            tvQty.setTypeface(null, Typeface.BOLD);
                            tvAmount.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }

            }catch (Exception ex)
            {
                AppLogger.logException("getChildView", ex, OrderExpandableAdapter.class.getSimpleName());
            }

            return coldView;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            try {

                GroupViewHolder groupHolder;

                // Inflates and tags a new row only when the list has none to recycle; otherwise
                // the holder stored in the view's tag is reused.
                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(
                            R.layout.reports_order_expandablelist_layout,
                            null);

                    groupHolder = new GroupViewHolder();
                    groupHolder.customerNameView = convertView.findViewById(R.id.tv1);
                    groupHolder.tslView = convertView.findViewById(R.id.tv2);
                    groupHolder.amountView = convertView.findViewById(R.id.tv3);

                    convertView.setTag(groupHolder);
                }
                else {
                    groupHolder = (GroupViewHolder)convertView.getTag();
                }

                if(groupHolder != null)
                {
                    groupHolder.customerNameView.setText(
                            groups.get(groupPosition)
                                    .get(columnKeys[0]));

                    groupHolder.tslView.setText(
                            groups.get(groupPosition)
                                    .get(columnKeys[1]));

                    // The amount in slot 2 was already cut to the configured decimal places in
                    // loadReportsData; here it is parsed and formatted for display.
                    String amount = AppUtils.formatDecimal(AppUtils.parseFloatSafe(
                            groups.get(groupPosition)
                                    .get(columnKeys[2])));

                    groupHolder.amountView.setText(amount);

                    String orderDiscount = AppUtils.formatDecimal(AppUtils.parseFloatSafe(
                            groups.get(groupPosition)
                                    .get(columnKeys[4])));

                    // A positive discount goes on a second line under the amount, so amount text A
                    // and discount text D show as "A\n(D)"; otherwise the plain amount set above
                    // stays.
                    if (AppUtils.parseFloatSafe(orderDiscount) > 0) {
                        groupHolder.amountView.setText(amount + "\n" + "(" + orderDiscount + ")");
                    }
                    else
                    {
                        groupHolder.amountView.setText(amount);
                    }
                }
            }catch (Exception ex)
            {
                AppLogger.logException("getGroupView", ex, OrderExpandableAdapter.class.getSimpleName());
            }

            // Returns whatever row was built or recycled, even if binding stopped partway in the
            // catch.
            return convertView;
        }

    }

    //endregion

    //region Methods

    //region Private Methods

    public final int dpToPx(float dp)
    {
        // Converts density-independent pixels to pixels, rounding to the nearest whole pixel by
        // adding 0.5 before the cast: 20 dp at density 1.5 gives 30.5, cast to 30.
        final float scale = getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }


    /********************************************************************
     MethodName: loadOrderItems
     Input Parameters: int ,int
     Output Parameters: ArrayList<OrderItem>
     Description: This Method Gets the item lines of one invoice
     *********************************************************************/

    public final ArrayList<OrderItem> loadOrderItems(final int transKey, final int customerId)
    {
        // One OrderItem per cursor row; on any exception the items read so far are still returned,
        // and with no cursor or no rows the list is empty.
        ArrayList<OrderItem> orderData = new ArrayList<>();
        OrderItem object;

        try
        {
            SalesReportRepository salesReportRepository = new SalesReportRepository(this);
            Cursor cursor;

            // fromRepair is passed through so the line query matches the source used for the
            // invoice list.
            cursor = salesReportRepository.getInvoiceDetails(transKey, fromRepair);

            String code, description,descriptionA,qty,amount,discount,freeGoodFlag;
            String descColumn = "ItemDescriptionA"; //ALTERNATE LANGUAGE
            String descAColumn = "ItemDescription";

            // An unset, empty or English language setting shows ItemDescription with
            // ItemDescriptionA as the alternate; any other language swaps the two columns.
            if (AppConfig.language == null || AppConfig.language.length() == 0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumn = "ItemDescription";
                descAColumn = "ItemDescriptionA";
            }

            if(cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        object = new OrderItem();

                        code = cursor.getString(cursor.getColumnIndex("ItemCode"));
                        object.setItemCode(code);

                        description = cursor.getString(cursor.getColumnIndex(descColumn));
                        object.setDescription(description);

                        descriptionA = cursor.getString(cursor.getColumnIndex(descAColumn));
                        object.setDescriptionAlt(descriptionA);

                        qty = cursor.getString(cursor.getColumnIndex("Qty"));
                        object.setQty(qty);

                        amount = cursor.getString(cursor.getColumnIndex("TotalValue"));
                        // Double.valueOf throws on a null or non-numeric TotalValue; that ends the
                        // loop in the outer catch, keeping the items gathered so far.
                        double amountV = Double.valueOf(amount);

                        // When the flag is 1, the customer's header tax percentage is added to the
                        // line value: 100 with a tax of 15 becomes 100 + 100 * 15 / 100 = 115. A
                        // new TaxCalculator looks up the tax again for every line.
                        if( LocationConfig.getFlag519() == 1){
                            TaxCalculator taxCalculator = new TaxCalculator(this);
                            double totalTax = taxCalculator.getHeaderTax(customerId);

                            amountV = (amountV + (amountV * totalTax) / 100);
                            object.setAmount(amountV);
                        }else{
                            object.setAmount(amountV);
                        }

                        discount = cursor.getString(cursor.getColumnIndex("Discount"));
                        object.setDiscount(discount);

                        freeGoodFlag = cursor.getString(cursor.getColumnIndex("IsFreeGood"));
                        object.setFreeGoodFlag(freeGoodFlag);

                        try {
                            // If the TransactionType column is missing, getColumnIndex returns -1
                            // and the read throws; the catch then treats the line as type 0.
                            int transType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                            if(transType == 5){
                                object.setTypeFlag("1");
                            }else {
                                object.setTypeFlag("0");
                            }
                        }catch (Exception e){
                            object.setTypeFlag("0");
                        }

                        // A null alternate text becomes empty, so the fallback below never copies
                        // a null into the description.
                        if (object.getDescriptionAlt() == null) {
                            object.setDescriptionAlt("");
                        }

                        // A line with no text in the chosen language falls back to the other
                        // language's description.
                        if (object.getDescription() == null ||
                                object.getDescription().length() == 0) {

                            object.setDescription(object.getDescriptionAlt());
                        }

                        orderData.add(object);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();

                // The repository's database is closed only for the repair source; otherwise it is
                // left open.
                if(fromRepair){
                    salesReportRepository.localDatabase.close();
                }
            }
        }
        catch(Exception ex)
        {
            AppLogger.logException("getOrderDesc", ex, ReportsInvoice.class.getSimpleName());
        }

        return orderData;
    }

    public final void initViews()
    {
        // Must run before loadReportsData and before any adapter query, since both loaders read
        // fromRepair.
        fromRepair = getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);

        expandableListView = findViewById(R.id.expandableListView_ReportsOrder);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Puts the expand indicator in the last 20 dp of the screen width, ending 2 dp from the
        // right edge; a screen 1080 px wide at density 3 gives bounds 1020 to 1074.
        expandableListView.setIndicatorBounds(metrics.widthPixels - dpToPx(20), metrics.widthPixels - dpToPx(2));

        // Created empty here; loadReportsData only appends to it, so loading again without
        // re-running this would duplicate rows.
        rows = new ArrayList<HashMap<String, String>>();
        totalText = findViewById(R.id.txt_TotalCount);
    }

    /********************************************************************
     MethodName: loadReportsData
     Input Parameters: --
     Output Parameters: none
     Description: This Method loads the invoices into the list and shows the totals
     *********************************************************************/
    public final void loadReportsData()
    {
        try
        {
            SalesReportRepository salesReportRepository = new SalesReportRepository(this);

            Cursor cursor = salesReportRepository.getInvoiceReport(fromRepair);

            HashMap<String, String> mapDistance = null;
            String customerName,TLSD,transKey, TotalQty, CustomerId;
            String amount_S,discountAmount;
            Double amount_D;
            // Running sum of each invoice amount after it has been cut to the configured decimal
            // places, so the footer adds up the same values the rows show.
            double totalAmount = 0;

            String custColumn = "CustomerNameA"; //ALTERNATE LANGUAGE
            String custColumnA = "CustomerName";
            int actQty = 0;

            // Same language rule as for item descriptions: English or unset reads CustomerName
            // first, any other language reads CustomerNameA first.
            if (AppConfig.language == null || AppConfig.language.length() == 0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                custColumn = "CustomerName";
                custColumnA = "CustomerNameA";
            }

            if(cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        mapDistance = new HashMap<String, String>();

                        customerName = cursor.getString(cursor.getColumnIndex(custColumn));

                        // An empty name in the chosen language falls back to the other column.
                        if (customerName == null || customerName.length() == 0) {
                            customerName = cursor.getString(cursor.getColumnIndex(custColumnA));
                        }

                        TLSD = cursor.getString(cursor.getColumnIndex("TLSD"));
                        TotalQty = cursor.getString(cursor.getColumnIndex("TotalQty"));

                        // The amount is cut to AppStartup.getDecimalPlaces() places as a string;
                        // that string is stored for display and parsed back below for the total.
                        amount_S = AppUtils.truncateToPrecision(cursor.getDouble(cursor.getColumnIndex("Amount")),AppStartup.getDecimalPlaces());

                        transKey = cursor.getString(cursor.getColumnIndex("TransactionKey"));

                        // NetOffAmount is stored under the discount key, and getGroupView shows it
                        // when it is positive.
                        discountAmount = AppUtils.truncateToPrecision(cursor.getDouble(cursor.getColumnIndex("NetOffAmount")),AppStartup.getDecimalPlaces());

                        CustomerId = cursor.getString(cursor.getColumnIndex("CustomerID"));

                        amount_D = Double.valueOf(amount_S);

                        totalAmount = totalAmount + amount_D ;

                        mapDistance.put(columnKeys[0], customerName);
                        // When syncIntervalMinutes is 1, the quantity column shows TLSD, and those
                        // values are summed into actQty for the footer, so TLSD must parse as an
                        // integer. Otherwise TotalQty is shown and nothing is summed.
                        if(AppConfig.syncIntervalMinutes == 1)
                        {   mapDistance.put(columnKeys[1], TLSD); actQty = actQty +Integer.parseInt(TLSD);
                        }else {mapDistance.put(columnKeys[1], TotalQty);
                        }
                        mapDistance.put(columnKeys[2], amount_S);
                        mapDistance.put(columnKeys[3], transKey);
                        mapDistance.put(columnKeys[4], discountAmount);
                        mapDistance.put(columnKeys[5], CustomerId);

                        rows.add(mapDistance);
                    }
                    while (cursor.moveToNext());

                }

                cursor.close();

                // rows.size() goes in as the column count and rows itself as the group list, so
                // the adapter reads the same maps.
                OrderExpandableAdapter orderExpandableAdapter = new OrderExpandableAdapter(
                        rows.size(),
                        rows,
                        1);

                expandableListView.setAdapter(orderExpandableAdapter);
                // In that mode the quantity header becomes "#" and the footer lists the total, the
                // summed TLSD and the invoice count. Example: two invoices of 10 and 5.5 with TLSD
                // 3 and 4 show the formatted 15.5, then 7, then 2.
                if(AppConfig.syncIntervalMinutes == 1)
                {((TextView) findViewById(R.id.lstTitleTextQty)).setText("#");
                    totalText.setText(AppUtils.formatDecimal(totalAmount) + "     " + getString(R.string.LblText_sku) + actQty +"     "+getString(R.string.LblText_Size) +rows.size()  );

                }else {
                    totalText.setText(AppUtils.formatDecimal(totalAmount));
                }

                // As in loadOrderItems, only the repair source closes the repository's database.
                if(fromRepair){
                    salesReportRepository.localDatabase.close();
                }
            }
        }
        catch(Exception ex)
        {
            AppLogger.logException("loadReportsOrderData", ex, ReportsInvoice.class.getSimpleName());
        }
    }

    //endregion

    //region Events

    /********************************************************************
     MethodName: onResume
     Input Parameters: none
     Output Parameters: none
     Description: This Event Changes the Language of the Activity
     *********************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app's language setting each time the activity returns to the foreground.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must finish
        // before loadReportsData fills them.
        setContentView(R.layout.reports_order_layout);

        setupToolbars(true, false, true, false, false,  new int[0], new int[0], getString(R.string.TitleText_Reports_Invoice));

        initViews();
        loadReportsData();
    }

    //endregion

    //endregion
}
