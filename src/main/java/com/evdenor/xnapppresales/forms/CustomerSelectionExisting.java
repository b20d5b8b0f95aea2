/*
 * Lets the user pick customers that are not yet in the route sequence for a given week and day,
 * and adds the chosen ones to it within a limit. onCreate reads the week, day and working-day
 * extras. loadExistingCustomers then reads the unsequenced customers into the static
 * loadedCustomers list and shows them through ExistingCustomerAdapter, and setControls shows their
 * count. Checking a row puts that customer into checkedCustomers, keyed by its ID string. btnAdd
 * is reached from the done item or a left swipe; it writes those IDs to the sequence and returns
 * RESULT_OK. Filter choices that come back under request code 5 set category or status fields and
 * run the simple filter again over loadedCustomers.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerSelectionExisting extends CustomerSelectionBase {
    /**
     * Selected customers keyed by customer ID as a string, so checking the same customer twice
     * keeps one entry. The adapter's checkbox listeners write to it and btnAdd reads it.
     */
    public HashMap<String, CustomerDetails> checkedCustomers = new HashMap<>();
    /**
     * Number of rows that loadExistingCustomers accepted; setControls only displays it.
     */
    public int existingCustomerCount = 0;
    /**
     * Static, so every instance shares it. loadExistingCustomers clears and refills it, and each
     * filter pass in onActivityResult starts from it.
     */
    public static ArrayList<CustomerDetails> loadedCustomers = new ArrayList<>();


//region User Defined Functions
    public final void setControls() {
        try {
            TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
            // existingCustomerCount is only increased by loadExistingCustomers, which onCreate calls
            // first so the total shown is current.
            tvTotal.setText(getString(R.string.AdvList_Total) + " : " + existingCustomerCount);

            TextView tvServiced = (TextView) findViewById(R.id.tvServiced);
            tvServiced.setVisibility(View.GONE);
        } catch (Exception ex) {
            FileLogger.logException("setControls", ex, CustomerSelectionExisting.class.getSimpleName());
        }
    }
//endregion

//region Override Functions
//region Toolbar
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            // The menu is rebuilt from scratch each time, so the filter item is never added twice.
            menu.clear();
            int index = 0;

            // Item ID 101 is matched in handleCustomMenuItem, which opens the category filter.
            menu.add(1, 101, index++, R.string.TitleText_Filter);

            MenuItem item = menu.findItem(101);
            item.setIcon(R.drawable.action_filter);

        } catch (Exception ex) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", ex, CustomerSelectionExisting.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem menuItem) {

        int menuItemId = menuItem.getItemId();

        switch (menuItemId) {
            case R.id.item_done:
                btnAdd(null);
                return true;

            case 101:
                openCategoryFilter();
                return true;

            default:
                return false;
        }
    }
//endregion

//region Listeners / Events
    public void btnAdd(View viewButton) {
        try {
            boolean isAdded = false;
            // Remaining room. For example, a maximum of 10 with 7 already added gives 3: up to 3
            // checked customers pass, and 4 show the limit message. If more than the maximum were
            // already added, the result is negative and even an empty selection is refused.
            int addLimit = (RouteSettings.getMaxExistingCustomers() - AppConfig.existingCustomerLimit);
            ArrayList<CustomerDetails> shortlist = new ArrayList<CustomerDetails>(checkedCustomers.values());

            if (addLimit >= shortlist.size()) {
                ArrayList<String> customerKeys = new ArrayList<String>(checkedCustomers.keySet());
                // One store call covers all selected IDs; its boolean result decides whether the
                // local list and count are updated below.
                isAdded = customerDataHelper.addCustomersToSequence(weekNumber, dayNumber, workingDay,
                        RouteControlDao.getBeatId(), customerKeys);
                for (int i = 0; isAdded && i < shortlist.size(); i++) {
                    CustomerDetails details = shortlist.get(i);
                    // The local list and count grow only after the store call reports success.
                    customerList.add(details);
                    customerCount++;
                }

                // With nothing checked, or when the store call failed, the "none added" message
                // shows instead and AppConfig.existingCustomerLimit stays unchanged.
                if ((customerKeys.size() > 0) && isAdded) {
                    Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_LONG).show();
                    // Raising this shared counter lowers addLimit on later visits. For example,
                    // adding 3 with a maximum of 10 and 7 already used leaves room for 0.
                    AppConfig.existingCustomerLimit += customerKeys.size();
                } else {
                    Toast.makeText(this, getString(R.string.Msg_AddNone), Toast.LENGTH_LONG).show();
                }

                // The screen returns RESULT_OK and closes after either message, even when nothing
                // was added; only the over-limit branch keeps it open.
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            FileLogger.logException("btnAddExisting", ex, CustomerSelectionExisting.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {

        // A right swipe drops the selection and returns RESULT_CANCELED without touching the
        // sequence.
        setResult(RESULT_CANCELED);

        finish();

    }

    @Override
    public void onSwipeLeft() {

        // Process Submit
        btnAdd(null);

    }

    @Override
    public void onListFiltered(ArrayList<CustomerDetails> customers) {
        // A new adapter is created for each filtered list. Checked state survives because rows
        // read it from checkedCustomers, not from the adapter.
        listView.setAdapter(new ExistingCustomerAdapter(customers));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only results with request code 5 and RESULT_OK are handled; anything else is ignored.
        if (requestCode == 5 && resultCode == this.RESULT_OK) {
            ArrayList<FilterHierarchy.FilterResponse> responses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            for (FilterHierarchy.FilterResponse response : responses) {
                switch (response.getKey()){
                // Key 0 sets the first category code and shows the description of the matching
                // entry in categoryList1. In receipt mode 1, the hierarchy spinner is reloaded
                // first.
                case 0:
                    category1Code = response.getValue();
                    if(LocationConfig.getReceiptMode() == 1){
                        loadHierarchySpinner();
                    }
                    for (DbCategoryBase category : categoryList1) {
                        if (category.getCategoryNumber().equals(category1Code)) {
                            categoryText1.setText(category.getCategoryDescription());
                            break;
                        }
                    }
                    break;
                // Key 1 does the same for the second category code, matching against
                // categoryList2.
                case 1:
                    category2Code = response.getValue();
                    if(LocationConfig.getReceiptMode() == 1){
                        loadHierarchySpinner();
                    }
                    for (DbCategoryBase category : categoryList2) {
                        if (category.getCategoryNumber().equals(category2Code)) {
                            categoryText2.setText(category.getCategoryDescription());
                            break;
                        }
                    }
                    break;
                case 2:
                    // Key 2 carries a numeric status type. The filter arguments are rebuilt from
                    // it, and the label comes from the serviceStatusList entry whose type matches.
                    statusCode = AppUtils.parseIntSafe(response.getValue());
                    statusFilterArgs = buildStatusFilter(statusCode);
                    for (DbCategoryBase category : serviceStatusList) {
                        if (category.getType() == statusCode) {
                            statusText.setText(category.getCategoryDescription());
                            break;
                        }
                    }
                    break;
                default:
                    // An unknown key skips the filter call below for that response.
                    continue;
                }
                // The filter runs once per handled response, each time over the full loaded list
                // with the fields set so far, so the last pass reflects every response.
                applySimpleFilters(loadedCustomers);
            }
        }
    }
//endregion

//region Base Activity Functions
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        useSimpleFilter = true;
        setContentView(R.layout.customer_selection);

        try {
            existingMode = true;
            setupToolbars(true, true, true, true, true,
                    new int[]{ 103, R.id.item_done },
                    new int[]{ 102 },
                    getString(R.string.TitleText_CustomerSelection));

            Intent intent = getIntent();
            // Missing week and day extras default to -1, and a missing working day defaults to 0.
            // These values go to the customer query and to the add call.
            weekNumber = intent.getIntExtra("WeekNumber", -1);
            dayNumber = intent.getIntExtra("DayNumber", -1);
            workingDay = intent.getIntExtra("WorkingDay", 0);

            initialize();

            // Set spinner data
            loadAdvanceSpinners();

            updateFooter();

            loadExistingCustomers();

            setControls();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CustomerSelectionExisting.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CustomerSelectionExisting - onDestroy");
        super.onDestroy();
    }
//endregion
//endregion

    //region Prepare Data

    public final void loadExistingCustomers() {
        try {

            // Clearing the shared list keeps rows from an earlier load from appearing twice.
            loadedCustomers.clear();


            Cursor cursor = customerDataHelper.getCustomersNotInSequence(weekNumber, dayNumber);
            String customerName;
            String alternateCustomerName = "CustomerName";

            // The primary and alternate name columns swap with the language. A null, empty or
            // English setting reads CustomerName as the name and CustomerNameA as the alternate.
            // Any other language reads CustomerNameA as the name and CustomerName as the
            // alternate.
            if(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                customerName = "CustomerName";
                alternateCustomerName = "CustomerNameA";
            } else {
                customerName = "CustomerNameA";
            }

            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        boolean isIncluded = false;

                        // A non-zero maxItemCount includes every returned row; only when it is
                        // zero does the status check below apply.
                        if (AppConfig.maxItemCount != 0) {

                            isIncluded = true;

                        } else {

                            // Only active customers are listed
                            if (cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("1")) {

                                isIncluded = true;
                            }
                        }

                        if (isIncluded) {

                            CustomerDetails customer = new CustomerDetails();
                            customer.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
                            customer.setServiceStatus(cursor.getInt(cursor.getColumnIndex("ServiceStatus")));
                            customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                            customer.setCustomerCode(cursor.getString(cursor.getColumnIndex("CustomerCode")));
                            customer.setBillToCustomer(cursor.getString(cursor.getColumnIndex("BillToCustomer")));

                            customer.setCustomerName(cursor.getString(cursor.getColumnIndex(customerName)));
                            // The two category columns are chosen by configuration. For example,
                            // an indent level of 3 reads CategoryCode3 into the first category
                            // code.
                            customer.setCategoryCode1(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
                            customer.setCategoryCode2(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
                            customer.setCustomerNameAlt(cursor.getString(cursor.getColumnIndex(alternateCustomerName)));
                            customer.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                            customer.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                            customer.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                            customer.setCity(cursor.getString(cursor.getColumnIndex("City")));
                            customer.setState(cursor.getString(cursor.getColumnIndex("State")));
                            customer.setZip(cursor.getString(cursor.getColumnIndex("Zip")));
                            customer.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                            customer.setFax(cursor.getString(cursor.getColumnIndex("Fax")));
                            customer.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                            customer.setContactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                            customer.setCustomerStatus(cursor.getInt(cursor.getColumnIndex("CustomerStatus")));
                            customer.setCategoryCode(cursor.getString(cursor.getColumnIndex("CategoryCode")));
                            customer.setNotes(cursor.getString(cursor.getColumnIndex("Notes")));

                            customer.setNoOfTills(cursor.getString(cursor.getColumnIndex("NoOfTills")));
                            // These columns are read in one guarded block. If one fails, the rest
                            // of the block is skipped, but the customer is still added with the
                            // fields read so far.
                            try {
                                customer.setCategoryCode3(cursor.getString(cursor.getColumnIndex("CategoryCode3")));
                                customer.setCategoryCode4(cursor.getString(cursor.getColumnIndex("CategoryCode4")));
                                customer.setCategoryCode5(cursor.getString(cursor.getColumnIndex("CategoryCode5")));
                                customer.setCategoryCode6(cursor.getString(cursor.getColumnIndex("CategoryCode6")));
                                customer.setCategoryCode7(cursor.getString(cursor.getColumnIndex("CategoryCode7")));
                                customer.setCategoryCode8(cursor.getString(cursor.getColumnIndex("CategoryCode8")));
                                customer.setCategoryCode9(cursor.getString(cursor.getColumnIndex("CategoryCode9")));
                                customer.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception ex) {
                            }

                            // One extra store call is made per included customer; the first two
                            // entries of the returned array are stored as the X and Y geo codes.
                            double[] results = DbCommon.getTotalInvoiceBalanceAmt(this, customer.getCustomerId());
                            customer.setGeoCodeX(results[0]);
                            customer.setGeoCodeY(results[1]);

                            customer.setOrderValue(cursor.getFloat(cursor.getColumnIndex("OrderValue")));
                            customer.setOldestDate(cursor.getString(cursor.getColumnIndex("OldestDate")));
                            customer.setChecked(cursor.getFloat(cursor.getColumnIndex("IsChecked")));

                            customer.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                            customer.setBusinessType(cursor.getInt(cursor.getColumnIndex("BusinessType")));

                            customer.setDefaultValue("0");

                            loadedCustomers.add(customer);

                            existingCustomerCount++;
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    // Closes the cursor whether the loop finished or threw. After a throw, the
                    // outer catch logs the error and onListFiltered is skipped, so no new adapter
                    // is set.
                    cursor.close();
                }
            }

            // Also runs when the cursor is null, which then shows an empty list.
            onListFiltered(loadedCustomers);
        } catch (Exception ex) {
            FileLogger.logException("loadExisingCustomer", ex, CustomerSelectionExisting.class.getSimpleName());
        }
    }
    //endregion

    //region Inner Classes
    public class ExistingCustomerAdapter extends BaseAdapter {

        /**
         * Holds by reference whatever list onListFiltered was given, which is either
         * loadedCustomers or a filtered list.
         */
        public ArrayList<CustomerDetails> customers = new ArrayList<>();

        public ExistingCustomerAdapter(ArrayList<CustomerDetails> _customers) {
            try {
                customers = _customers;
            } catch (Exception ex) {
                FileLogger.logException("CustomerSelectionExpandableAdapter", ex, ExistingCustomerAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup _parent) {
            View rowView = convertView;
            try {
                final CustomerViewHolder holder;

                // A row is inflated and its holder stored as the tag only when the list view
                // offers no recycled view; otherwise the stored holder is reused.
                if (convertView == null) {
                    // Row is being created (cached) for the first time
                    holder = new CustomerViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.customerlist_main_existing, null);

                    holder.nameText = (TextView) rowView.findViewById(R.id.tvCustName);
                    holder.codeText = (TextView) rowView.findViewById(R.id.tvCustCode);
                    holder.checkBox = (CheckBox) rowView.findViewById(R.id.chkbox);
                    holder.addressText = (TextView) rowView.findViewById(R.id.tvCustAddr);
                    LinearLayout firstRow = (LinearLayout) rowView.findViewById(R.id.lstRow2);

                    rowView.setTag(holder);
                } else {
                    holder = (CustomerViewHolder) convertView.getTag();
                }
                if (holder != null) {
                    final CustomerDetails customer = customers.get(position);

                    // The listener is replaced before setChecked below. On a recycled row,
                    // setChecked then fires this row's own listener, which only puts or removes
                    // the same customer again and so leaves the map unchanged. In the other order,
                    // it would fire the previous customer's listener and change that customer's
                    // selection.
                    holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            HashMap<String, CustomerDetails> collection = getCheckedCustomers(CustomerSelectionExisting.this);
                            if (isChecked) {
                                collection.put(String.valueOf(customer.getCustomerId()), customer);
                            } else {
                                collection.remove(String.valueOf(customer.getCustomerId()));
                            }
                        }
                    });

                    // The checkbox state is taken from checkedCustomers on every bind, so
                    // selections survive scrolling and row reuse.
                    if(getCheckedCustomers(CustomerSelectionExisting.this).containsKey(String.valueOf(customer.getCustomerId())) ) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    // The address is shown as the first address line followed by the city in
                    // brackets.
                    holder.addressText.setText(customer.getAddress1() + " (" + customer.getCity() + " )");
                    holder.codeText.setText(String.valueOf(customer.getCustomerCode()));

                    if (customer.getCustomerName() != null) {
                        holder.nameText.setText(customer.getCustomerName());
                    }

                }

            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, ExistingCustomerAdapter.class.getSimpleName());
            }

            return rowView;
        }
    }

    /**
     * Cached child views of one customer row, stored as the row view's tag.
     */
    public class CustomerViewHolder {
        public TextView nameText;
        public TextView codeText;
        public TextView addressText;
        public CheckBox checkBox;
    }
    //endregion

    public static HashMap<String, CustomerDetails> getCheckedCustomers(CustomerSelectionExisting activity) {
        return activity.checkedCustomers;
    }
}
