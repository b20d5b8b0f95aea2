/*
 * Loads a filtered list of customers from the local database and shows them in an expandable list,
 * one group row per customer with a single detail child. loadCustomers fills the inherited
 * customerList, and onListFiltered wraps it in a new CustomerListAdapter whose constructor
 * republishes the list through the static shownCustomers. The group and child views then read
 * customers by position from shownCustomers, so that field must be set before any row is drawn.
 * Opening a row calls loadCustomerDetails, which adds credit, order and category data to the same
 * object. Filter choices returned from another screen update the inherited filter state and
 * re-filter customerList.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries2;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.util.ArrayList;

public class CustomerInformation extends CustomerSelectionBase {

    /**
     * Holds the list the current adapter displays, so an index here matches an adapter group
     * position; the adapter constructor replaces it each time a list is bound.
     */
    public static ArrayList<CustomerDetails> shownCustomers = new ArrayList<>();
    /**
     * Index of the one expanded group, or -1 when all groups are collapsed; only the group click
     * listener changes it.
     */
    public int selectedGroupIndex = -1;
    public ExpandableListView expandableListView;

    /**
     * Returns the raw static list so code inside the adapter can look up a row by position;
     * callers cast each element back to CustomerDetails.
     */
    static ArrayList getCustomers() {
        return shownCustomers;
    }

    /**
     * Rebuilds customerList from the customer query and binds it to the list; any exception is
     * logged and the list keeps whatever rows were added before the failure.
     */
    public final void loadCustomers() {

        try {

            PromotionQueries2 objCustomers = new PromotionQueries2(this);
            Cursor result = objCustomers.getCustomerList();

            // The two column names swap by language so one name is shown and the other is kept as
            // the customer name.
            String displayNameField = "CustomerNameA";
            String primaryDisplayNameField = "CustomerName";

            customerList.clear();

            // A null, empty or English language setting shows CustomerName and keeps CustomerNameA
            // as the name; any other language reverses the two columns.
            if (AppConfig.language == null || AppConfig.language.isEmpty() ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                displayNameField = "CustomerName";
                primaryDisplayNameField = "CustomerNameA";

            }

            if (result != null) {

                try {
                if (result.moveToFirst()) {

                    do {

                        boolean add;
                        // When maxItemCount is nonzero every row is added; when it is zero only
                        // rows whose CustomerStatus column reads "1" are added.
                        add = (AppConfig.maxItemCount != 0);

                        if (!add && result.getString(result.getColumnIndex("CustomerStatus")).equals("1"))
                            add = true;

                        if (add) {

                            CustomerDetails objCustomer = new CustomerDetails();

                            FileLogger.writeTaggedLog("frmCustomerInfoLoad call for" + objCustomer.getCustomerName() + " and status to: " + result.getInt(result.getColumnIndex("ServiceStatus")), getClass().getSimpleName(), 3, "TRACE");

                            // Each column index is resolved by name, so the query must return
                            // these columns or the outer catch ends the load.
                            objCustomer.setServiceStatus(result.getInt(result.getColumnIndex("ServiceStatus")));
                            objCustomer.setCustomerId(result.getInt(result.getColumnIndex("CustomerID")));
                            objCustomer.setCustomerCode(result.getString(result.getColumnIndex("CustomerCode")));
                            objCustomer.setDisplayName(result.getString(result.getColumnIndex(displayNameField)));
                            objCustomer.setCustomerName(result.getString(result.getColumnIndex(primaryDisplayNameField)));
                            objCustomer.setAddress1(result.getString(result.getColumnIndex("Address1")));
                            objCustomer.setAddress3(result.getString(result.getColumnIndex("Address3")));
                            objCustomer.setCustomerStatus(result.getInt(result.getColumnIndex("CustomerStatus")));

                            // Category columns are read in their own try block, so if one is
                            // missing the later codes stay unset but the customer is still added.
                            try {
                                // The column name is built from a configured level; a level of 1
                                // reads "CategoryCode1", a level of 2 reads "CategoryCode2".
                                objCustomer.setCategoryCode1(result.getString(result.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
                                objCustomer.setCategoryCode2(result.getString(result.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
                                objCustomer.setHierarchyCode(result.getString(result.getColumnIndex("HierarchyCode")));
                                objCustomer.setCategoryCode3(result.getString(result.getColumnIndex("CategoryCode3")));
                                objCustomer.setCategoryCode4(result.getString(result.getColumnIndex("CategoryCode4")));
                                objCustomer.setCategoryCode5(result.getString(result.getColumnIndex("CategoryCode5")));
                                objCustomer.setCategoryCode6(result.getString(result.getColumnIndex("CategoryCode6")));
                                objCustomer.setCategoryCode7(result.getString(result.getColumnIndex("CategoryCode7")));
                                objCustomer.setCategoryCode8(result.getString(result.getColumnIndex("CategoryCode8")));
                                objCustomer.setCategoryCode9(result.getString(result.getColumnIndex("CategoryCode9")));
                            } catch (Exception ex) {
                            }

                            // Runs one balance lookup per added customer; element 0 is used as the
                            // balance and element 1 as the credit balance.
                            double[] customerBalanceAmounts = DbCommon.getTotalInvoiceBalanceAmt(this, objCustomer.getCustomerId());

                            objCustomer.setBalance(customerBalanceAmounts[0]);
                            objCustomer.setCreditBalance(customerBalanceAmounts[1]);

                            objCustomer.setOrderValue(result.getFloat(result.getColumnIndex("OrderValue")));
                            // A null fallback name sets the customer name to an empty string, and
                            // the check below copies the fallback name into an empty display name.
                            if (objCustomer.getFallbackName() == null) objCustomer.setCustomerName("");

                            if ((objCustomer.getDisplayName() == null) || (objCustomer.getDisplayName().length() == 0)) {
                                objCustomer.setDisplayName(objCustomer.getFallbackName());
                            }

                            customerList.add(objCustomer);

                            // customerCount and servicedCount only grow here, so the caller must
                            // reset them before a reload; onCreate sets customerCount to 0 first.
                            customerCount++;

                            // Visit status 1 or 5 counts as serviced, the same two values the row
                            // icons draw as sale statuses.
                            if ((objCustomer.getVisitStatus() == 1) || (objCustomer.getVisitStatus() == 5)) {
                                servicedCount++;

                            }

                        }

                    } while (result.moveToNext());

                }

                } finally {
                    // The cursor is closed in finally so a failure while reading rows still
                    // releases it before the outer catch logs the error.
                    result.close();
                }
            }

            // Binds the full list through the same callback the filters use, which also replaces
            // shownCustomers.
            onListFiltered(customerList);

        } catch (Exception ex) {
            FileLogger.logException("frmCustomerInfoLoad", ex , CustomerInformation.class.getSimpleName());
        }


    }

    /**
     * Rebuilds the submenu from empty each time so the filter item is never added twice; its item
     * id 1 is the one handleCustomMenuItem answers.
     */
    @Override
    public void prepareSubMenu(Menu sourceSubMenu) {
        try
        {
            sourceSubMenu.clear();

            sourceSubMenu.add(1,1,0,R.string.TitleText_Filter);
            sourceSubMenu.findItem(1).setIcon(R.drawable.action_filter);

        } catch (Exception ex) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", ex, CustomerInformation.class.getSimpleName());
        }
    }

     /**
      * Returns true only for the filter item or when an exception is logged; item 101 runs the add
      * action but still returns false, as does any other id.
      */
     @Override
     public boolean handleCustomMenuItem(MenuItem selectedItem) {

        try {


            switch(selectedItem.getItemId()) {

                case 1:
                    FileLogger.writeTaggedLog("CustomerSelction - onOptionsItemSelected Case 0", this.getClass().getSimpleName(), 3, "NAV");

                    openCategoryFilter();
                    return true;

                case 101:
                    onAddClicked();
                    break;
            }

            return false;

        } catch (Exception ex) {
            FileLogger.logException("onToolBarMenuItemSelected", ex, CustomerInformation.class.getSimpleName());
        }
        return true;
    }

    /**
     * Completes the customer at the given list position with credit, order and category data and
     * returns that same object, changed in place, so the list entry keeps the new values. The
     * position is read before the try blocks, so an index outside shownCustomers throws to the
     * caller.
     */
    public final CustomerDetails loadCustomerDetails(int position) {

        CustomerDetails objCustomerDetails;
        objCustomerDetails = shownCustomers.get(position);

        // Both division ids stay 0 when the division query returns no cursor or no rows.
        int divID = 0, plantDivID = 0;

        CustomerData objCustomer = new CustomerData(this);

        try
        {
            // Loads the selected customer into CustomerData, whose static getters below then
            // return that customer's id, status and sales mode.
            objCustomer.loadCustomerDetails(objCustomerDetails.getCustomerId());

            Cursor objDivisionCursor = DbCommon.getDivisionDetails(this);

            if (objDivisionCursor != null) {

                if (objDivisionCursor.moveToFirst()) {
                    divID = objDivisionCursor.getInt(objDivisionCursor.getColumnIndex("DivisionID"));
                }

                objDivisionCursor.close();
            }

            // The plant division defaults to the first division found and is looked up by code
            // only when the footer text is non-blank and the customer division mode is 1.
            plantDivID = divID;

            if (!LocationConfig.getFooterText().trim().equals("") && CustomerData.getCustomerDivisionMode() == 1)
                plantDivID = DbCommon.getDivisionIDByCode(this);

            CreditControl objCredit = new CreditControl(this);
            // Credit results are read back through CreditControl's static getters, so this load
            // must finish before the limit and days are copied.
            objCredit.loadCreditDetails(CustomerData.getCustomerId(), divID, plantDivID, CustomerData.getSalesMode());

            // Limit and days are stored as strings; getChildView parses them back to numbers
            // before rounding them for display.
            objCustomerDetails.setCreditLimit(String.valueOf(CreditControl.getCreditLimit()));
            objCustomerDetails.setCreditDays(String.valueOf(CreditControl.getAgedDays()));

            // A sequence number of zero or more replaces the order value from the query with one
            // looked up by customer name.
            if (objCustomerDetails.getSequenceNumber() >= 0) {
                objCustomerDetails.setOrderValue(Float.valueOf(customerDataHelper.getOrderValue(objCustomerDetails.getCustomerName())));
            }

        }
        catch (Exception ex) {
            FileLogger.logException("getCustomerRelatedDetails", ex , CustomerInformation.class.getSimpleName());
        }

        // Descriptions are in a separate try so a failed credit lookup above still leaves the
        // category text filled in.
        try {

            // Receipt mode 0 takes descriptions from the category tables by code; any other mode
            // takes them from the hierarchy by key and level.
            if (LocationConfig.getReceiptMode() == 0) {
                objCustomerDetails.setPrimaryDescription(DbCommon.getCategoryDescription(this, objCustomerDetails.getPrimaryCode(), LocationConfig.getIndentLevel()));
                objCustomerDetails.setSecondaryDescription(DbCommon.getCategoryDescription(this, objCustomerDetails.getSecondaryCode(), LocationConfig.getAlignMode()));
            } else {
                objCustomerDetails.setPrimaryDescription(DbCommon.getHierarchyDescription(this, objCustomerDetails.getHierarchyKey(), String.valueOf(LocationConfig.getIndentLevel())));
                objCustomerDetails.setSecondaryDescription(DbCommon.getHierarchyDescription(this, objCustomerDetails.getHierarchyKey(), String.valueOf(LocationConfig.getAlignMode())));
            }

            // The status of the customer just loaded is stored as the customer status.
            int customerStatus = CustomerData.getCustomerStatus();
            objCustomerDetails.setCustomerStatus(customerStatus);

        }catch (Exception ex) {
            FileLogger.logException("getCustomerRelatedDetails1", ex , CustomerInformation.class.getSimpleName());
        }

        return objCustomerDetails;
    }

    /**
     * A right swipe closes the screen.
     */
    @Override
    public void onSwipeRight() {
        this.finish();
    }

    /**
     * Builds a new adapter on every filter change; its group count is the list size, so an empty
     * list shows no rows.
     */
    @Override
    public void onListFiltered(ArrayList<CustomerDetails> filteredList) {
        CustomerListAdapter ciAdapter = new CustomerListAdapter(filteredList.size(), filteredList, 1);
        expandableListView.setAdapter(ciAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 5 with an OK result is handled; each filter response updates one
        // filter and re-filters the full customerList.
        if ((requestCode == 5) && (resultCode == RESULT_OK)) {

            ArrayList<FilterHierarchy.FilterResponse> resultResponse = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

            for (FilterHierarchy.FilterResponse filterResponse : resultResponse) {

                // Key 0 and key 1 set the two category filters, key 2 sets the status filter, and
                // any other key is skipped without filtering.
                switch (filterResponse.getKey()) {

                    case 0:
                        category1Code = filterResponse.getValue();

                        // In receipt mode 1 the hierarchy choices are reloaded after each category
                        // change.
                        if (LocationConfig.getReceiptMode() == 1) {
                            loadHierarchySpinner();
                        }

                        // The label shows the first category whose number matches the chosen code;
                        // with no match the label keeps its old text.
                        for (DbCategoryBase category1 : categoryList1) {

                            if (category1.getCategoryNumber().equals(category1Code)) {
                                categoryText1.setText(category1.getCategoryDescription());
                                break;
                            }
                        }

                        break;
                    case 1:
                        category2Code = filterResponse.getValue();

                        if (LocationConfig.getReceiptMode() == 1) {
                            loadHierarchySpinner();
                        }

                        for (DbCategoryBase category2 : categoryList2) {

                            if (category2.getCategoryNumber().equals(category2Code)) {
                                categoryText2.setText(category2.getCategoryDescription());
                                break;
                            }
                        }
                        break;

                    case 2:
                        // The status arrives as text and is parsed to an int, then turned into the
                        // filter arguments used by the simple filters.
                        statusCode = AppUtils.parseIntSafe(filterResponse.getValue());
                        statusFilterArgs = buildStatusFilter(statusCode);

                        for (DbCategoryBase serviceStatus : serviceStatusList) {

                            if (serviceStatus.getType() == statusCode) {
                                statusText.setText(serviceStatus.getCategoryDescription());
                                break;
                            }
                        }

                        break;

                    // continue skips the filtering below, so an unknown key leaves the list as it
                    // is.
                    default:
                        continue;
                }

                // Filtering runs once per recognised response; a result holding keys 0 and 2
                // filters the list twice, the second time with both new values.
                applySimpleFilters(customerList);
            }
        }
    }



    /**
     * Sets up the screen in a fixed order: layout, toolbars, inherited setup, list view and
     * spinners, then the click listener, the data and the footer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If this screen is already open, the new instance closes before any setup.
        if (AppUtils.checkActivityLoaded(this)) {
            this.finish();
            return;
        }

        // Set before setup so the inherited code uses the simple filters, which onActivityResult
        // relies on.
        useSimpleFilter = true;

        setContentView(R.layout.customer_information);
        setupToolbars(true, true, true, true, true, new int[] { 101,103 }, new int[]{ 102 }, getString(R.string.TitleText_Customer_Information));

        initialize();

        expandableListView = (ExpandableListView) findViewById(android.R.id.list);
        // The spinners are loaded before the customers so the filter choices exist when the list
        // is first bound.
        loadAdvanceSpinners();

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Keeps at most one group open: a click closes the open group and opens the clicked
            // one. For example, with group 2 open, clicking 5 closes 2 and opens 5; clicking 5
            // again closes it and sets the index to -1.
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, int
                    groupPosition, long id) {

                if (selectedGroupIndex != -1) {
                    expandableListView.collapseGroup(selectedGroupIndex);
                }
                if (selectedGroupIndex != groupPosition) {
                    expandableListView.expandGroup(groupPosition);
                    selectedGroupIndex = groupPosition;
                } else {
                    selectedGroupIndex = -1;
                }

                // Returning true stops the list's default expand handling, which would undo the
                // state set above.
                return true;
            }
        });

        customerCount = 0;

        loadCustomers();

        // Runs after setupToolbars, so footer item 101 exists when it is hidden.
        disableControls();

        updateFooter();
    }

    @Override
    public void onDestroy() {

        // Clears this screen from the app's open-screen tracking before the framework tears it
        // down.
        AppUtils.clearDestroyedActivity(this, "CustomerInformation - onDestroy");
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the language on every resume so text follows a language changed elsewhere.
        AppUtils.setLanguage(this);
    }

    /**
     * Hides footer item 101; if the footer or item is missing, the error is only logged.
     */
    public final void disableControls() {

        try {

            footerToolbar.getMenu().findItem(101).setVisible(false);
        }catch (Exception ex) {
            FileLogger.logException("disableControls", ex, CustomerInformation.class.getSimpleName());
        }
    }

    /**
     * Shows each customer as a group row with one detail child and reads its rows from
     * shownCustomers.
     */
    public class CustomerListAdapter extends BaseExpandableAdapter {

        public CustomerListAdapter(int totalGroupCount, ArrayList<CustomerDetails> customerList, int
                selectedItem) {

            super(totalGroupCount, selectedItem);

            try {

                // Publishes the given list as shownCustomers, the list that loadCustomerDetails
                // and getGroupView index by position.
                shownCustomers = customerList;

            } catch(Exception ex)
            {
                FileLogger.logException("CustomerSelectionExpandableAdapter", ex, CustomerListAdapter.class.getSimpleName());
            }

        }

        /**
         * Every customer has exactly one detail child.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            return 1;
        }

        /**
         * Builds the detail panel for an open customer. It inflates a new view each time, scrolls
         * the group into view and reloads the details from the database on each call.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView,
                                 ViewGroup parent)
        {

            View childView = null;

            try {

                LayoutInflater inflater = (LayoutInflater) CustomerInformation.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.customerlist_child, null);

                if (childView != null)
                {
                    expandableListView.smoothScrollToPosition(groupPosition);

                    CustomerDetails objCustomerDetails = loadCustomerDetails(groupPosition);

                     Button btnEdit = (Button) childView.findViewById(R.id.btnEdit);
                    // Edit, select and location buttons from the shared child layout are hidden
                    // here, so the panel only shows values.
                    btnEdit.setVisibility(View.GONE);

                     Button btnSelect = (Button) childView.findViewById(R.id.btnSelect);
                     btnSelect.setVisibility(View.GONE);

                     Button btnLocation = (Button) childView.findViewById(R.id.btnGeoCode);
                    btnLocation.setVisibility(View.GONE);

                    EditText tvCreditLimitValue = (EditText) childView.findViewById(R.id.tvCreditLimitValue);
                    EditText tvCreditDaysValue = (EditText) childView.findViewById(R.id.tvCreditDaysValue);
                    EditText tvClassificationValue = (EditText) childView.findViewById(R.id.tvClassificationValue);
                    EditText tvAvgSalValue = (EditText) childView.findViewById(R.id.tvAvgSalValue);
                    EditText tvOsValue = (EditText) childView.findViewById(R.id.tvOsValue);
                    EditText tvOSVal1 = (EditText) childView.findViewById(R.id.tvOSVal1);
                    EditText tvFrqValue = (EditText) childView.findViewById(R.id.tvFrqValue);
                    // Focus moves to the frequency field when the panel is built.
                    tvFrqValue.requestFocus();

                    // Each amount is parsed safely, rounded to 2 decimals and formatted; credit
                    // days are rounded but shown with String.valueOf instead of the decimal
                    // format.
                    tvCreditLimitValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(objCustomerDetails.getCreditLimit()) , 2)));
                    tvCreditDaysValue.setText(String.valueOf(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(objCustomerDetails.getCreditDays()) , 2)));
                    tvClassificationValue.setText(objCustomerDetails.getCategoryCode7());
                    tvAvgSalValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(objCustomerDetails.getBalance()), 2)));
                    tvOsValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(objCustomerDetails.getOutstandingAmount(),2)));
                    tvOSVal1.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(objCustomerDetails.getOverdueAmount(),2)));
                    tvFrqValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(objCustomerDetails.getFrequency()), 2)));
                }
            }
            catch(Exception ex)
            {
                FileLogger.logException("getChildView", ex, CustomerListAdapter.class.getSimpleName());
            }

            return childView;
        }

        /**
         * Draws the summary row for a customer and reuses a recycled row through the holder kept
         * in its tag.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            try
            {
                CustomerGroupHolder holder = null;

                // A new row inflates the layout once and caches its views in a holder; a recycled
                // row reads the holder back from its tag.
                if (convertView == null) {

                    holder = new CustomerGroupHolder();

                    LayoutInflater inflater = (LayoutInflater) CustomerInformation.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate( R.layout.customerlist_main, null);

                    holder.nameView = (TextView) convertView.findViewById(R.id.tvCustName);
                    holder.addressView = (TextView) convertView.findViewById(R.id.tvCustAddr);
                    holder.codeView = (TextView) convertView.findViewById(R.id.tvCustCode);

                    holder.indicatorView = (ImageView) convertView.findViewById(R.id.imgIndicator);

                    holder.row1Layout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    holder.row2Layout = (LinearLayout) convertView.findViewById(R.id.lstRow2);

                    convertView.setTag(holder);

                }
                else{
                    holder = (CustomerGroupHolder) convertView.getTag();
                }

                if (holder != null)
                {

                    CustomerDetails objCustomerDetails = (CustomerDetails) CustomerInformation.getCustomers().get(groupPosition);
                    // The first non-empty color code of the two returned is used for all three
                    // texts; if both are null or empty, the text is dark grey.
                    String[] customerCategoryColorCodes = CustomerData.getCustomerCategoryColorCodes(objCustomerDetails, CustomerInformation.this);

                    if ( !((customerCategoryColorCodes[0] == null) || (customerCategoryColorCodes[0].equals("")))) {
                        holder.codeView.setTextColor(Color.parseColor(customerCategoryColorCodes[0]));
                        holder.addressView.setTextColor(Color.parseColor(customerCategoryColorCodes[0]));
                        holder.nameView.setTextColor(Color.parseColor(customerCategoryColorCodes[0]));
                    }
                    else if ( !(customerCategoryColorCodes[1] == null || customerCategoryColorCodes[1].equals(""))) {
                        holder.codeView.setTextColor(Color.parseColor(customerCategoryColorCodes[1]));
                        holder.addressView.setTextColor(Color.parseColor(customerCategoryColorCodes[1]));
                        holder.nameView.setTextColor(Color.parseColor(customerCategoryColorCodes[1]));
                    }
                    else {
                        holder.codeView.setTextColor(Color.parseColor("#222222"));
                        holder.addressView.setTextColor(Color.parseColor("#222222"));
                        holder.nameView.setTextColor(Color.parseColor("#222222"));
                    }

                    holder.codeView.setText(objCustomerDetails.getDisplayName()) ;
                    // The address line joins two address fields as "second (first )".
                    holder.addressView.setText(objCustomerDetails.getAddress2() + " (" + objCustomerDetails.getAddress1() + " )");

                    // A null third address shows as empty text so a recycled row does not keep the
                    // previous customer's value.
                    if (objCustomerDetails.getAddress3() != null)
                        holder.nameView.setText(objCustomerDetails.getAddress3());
                    else
                        holder.nameView.setText("");

                    // Expanded and collapsed rows differ only in background; each uses a separate
                    // drawable on large screens.
                    if(isExpanded)
                    {
                        if(holder.row1Layout != null)
                        {
                            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            {
                                holder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                                holder.row2Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            }
                            else
                            {
                                holder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                                holder.row2Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            }
                        }

                        // The icon is set for visit statuses 1, 5, 0, 2 and 4; any other status
                        // sets no image here.
                        if(objCustomerDetails.getVisitStatus() == 1) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.sale_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 5) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.sale_not_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 0) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_unserviced));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 2) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.nosale_not_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 4) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.nosale_visited));
                        }

                    }
                    else
                    {
                        if(holder.row1Layout != null)
                        {
                            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            {
                                holder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1_large);
                                holder.row2Layout.setBackgroundResource(R.drawable.lstrow_row1_large);
                            }
                            else
                            {
                                holder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1);
                                holder.row2Layout.setBackgroundResource(R.drawable.lstrow_row1);
                            }
                        }

                        if(objCustomerDetails.getVisitStatus() == 1) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.sale_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 5) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.sale_not_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 0) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.lv_unserviced));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 2) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.nosale_not_visited));
                        }
                        else if(objCustomerDetails.getVisitStatus() == 4) {
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.nosale_visited));
                        }

                    }
                }
            }
            catch(Exception ex)
            {
                FileLogger.logException("getGroupView", ex, CustomerListAdapter.class.getSimpleName());
            }
            return convertView;
        }

    }

    /**
     * Caches one group row's views so a recycled row does not look them up again.
     */
    public class CustomerGroupHolder {

        public TextView nameView;
        public TextView addressView;
        public TextView codeView;

        public ImageView indicatorView;

        public LinearLayout row1Layout;
        public LinearLayout row2Layout;
    }

}
