/*
 * Shows customers that are not yet in the route sequence for a given week and day, lets the user
 * tick some of them, and writes the ticked ones into that sequence. onCreate reads the week, day
 * and working-day extras and calls loadExistingCustomers. That method fills the static
 * existingCustomers list from a database cursor and passes it to onListFiltered, which wraps it in
 * a new ExistingCustomerAdapter. Tapping a row toggles the customer in selectedCustomers, keyed by
 * the customer id as a string. btnAdd runs from the done item or a left swipe; it checks the add
 * limit, saves the selection and finishes with RESULT_OK. A filter screen (request code 5) and a
 * broadcast receiver, registered in onResume and unregistered in onPause, change which customers
 * are listed.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSession;
import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CommonMethodsV2;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields such as existingMode, weekNumber, customerList, listView, filterBar and
 * customerDataHelper are not declared here, so they are inherited from CustomerSelectionBase.
 */
public class CustomerSelectionExistingV2 extends CustomerSelectionBase {
    /********************************* Form Variables *************************************/
    public static ArrayList<CustomerDetails> existingCustomers = new ArrayList<>();
    /**
     * Replaced by a fresh adapter on every onListFiltered call; the row click listener always
     * reaches the current one through getAdapter.
     */
    public ExistingCustomerAdapter adapter;
    /**
     * Keyed by String.valueOf(customerId), so a customer can appear at most once, and a second tap
     * removes it; the map stays separate from the adapter, so selections survive a change of
     * filter.
     */
    public HashMap<String, CustomerDetails> selectedCustomers = new HashMap<>();
    /**
     * Incremented once for each row kept by loadExistingCustomers, and shown by updateTotalText.
     */
    public int existingCustomerCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkActivityLoaded returns true, the activity finishes before any layout is set,
        // so none of the setup below runs.
        if (AppUtils.checkActivityLoaded(this))
        {
            finish();
            return;
        }
        // A static flag on the base class, so it applies to every CustomerSelectionBase instance,
        // not only this one.
        CustomerSelectionBase.useSimpleFilter = false;

        setContentView(R.layout.customer_selection);

        try {
            /********************************* Toolbar Controls *************************************/
            int[] toolbarIcons = {103, R.id.item_done};
            int[] moreMenuItems = {R.id.item_filter, 102};

            setupToolbars(true, true, true, true, true,
                    toolbarIcons, moreMenuItems, getString(R.string.TitleText_CustomerSelection));

            Intent data = getIntent();

            /********************************* Initialize Variables *************************************/
            existingMode = true;
            // A missing extra yields -1 for week and day and 0 for the working day; these values
            // go unchanged to getCustomersNotInSequence and addCustomersToSequence.
            weekNumber = data.getIntExtra("WeekNumber", -1);
            dayNumber = data.getIntExtra("DayNumber", -1);
            workingDay = data.getIntExtra("WorkingDay", 0);

            /********************************* Loading Spinner Data *************************************/
            initialize();

            loadAdvanceSpinners();

            updateFooter();

            /********************************* Loading Customer Data *************************************/
            loadExistingCustomers();
            // Must run after loadExistingCustomers, because the total reads existingCustomerCount, which
            // that load fills.
            updateTotalText();

            // Hides the info, header and title sections of the shared customer_selection layout,
            // which this screen does not use.
            findViewById(R.id.linInfo).setVisibility(View.GONE);
            findViewById(R.id.linHeader).setVisibility(View.GONE);
            findViewById(R.id.linTitle).setVisibility(View.GONE);

            // Assigned last, so if any earlier step throws, filterBar keeps whatever value it had
            // before; onActivityResult later passes it to updateFilterLayout.
            filterBar = (LinearLayout) findViewById(R.id.linFilterLayout);

        }
        catch (Exception ex) {
            // Every setup exception is logged and swallowed, so the activity stays open with
            // whatever was set up before the failure.
            AppLogger.logException("onCreate", ex, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CustomerSelectionExisting - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(filterChangedReceiver);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            /* Register Broadcast Receiver for Dynamic Filter Change */
            IntentFilter filter = new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
            // The permission argument means only senders that hold that permission can deliver
            // this action to filterChangedReceiver.
            registerReceiver(filterChangedReceiver, filter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        }
        catch (Exception ex) {
            AppLogger.logException("onResume", ex, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK is acted on; a cancelled filter screen leaves
        // filterResponses unchanged.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
                // The responses are applied to the list first, and the filter bar is then redrawn
                // from the same list.
                applyFilterResponses();
                CommonMethodsV2.updateFilterLayout(CustomerSelectionExistingV2.this, filterBar, filterResponses);
            }
        }
    }

    @Override
    public void onListFiltered(ArrayList<CustomerDetails> updatedCustomers) {
        // The adapter keeps the passed list by reference, so for the initial load it displays the
        // static existingCustomers list itself.
        adapter = new ExistingCustomerAdapter(updatedCustomers);
        listView.setAdapter(adapter);
    }

    @Override
    public void onSwipeRight() {
        // A right swipe closes the screen without saving, and any ticked customers are discarded.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe saves exactly as the done item does.
        btnAdd(null);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_done:
                btnAdd(null);
                return true;

            case R.id.item_filter:
                openCategoryFilter();
                return true;

            // 101 is the id that prepareSubMenu gives its filter entry, so both filter entries
            // open the same screen.
            case 101:
                openCategoryFilter();
                return true;

            // Returning false lets the caller handle any other menu id.
            default:
                return false;
        }
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            // The menu is cleared first so repeated calls do not add a second item 101.
            menu.clear();

            menu.add(1, 101, 0, R.string.TitleText_Filter);
            menu.findItem(101).setIcon(R.drawable.action_filter);
        }
        catch (Exception ex) {
            AppLogger.logException("prepareToolbarFooterOptionsMenu", ex, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    /********************************* Utility Functions *************************************/
    public final void updateTotalText() {
        try {
            TextView totalText = (TextView) findViewById(R.id.tvTotal);
            // Produces text such as "<Total label> : 12", using the count collected by
            // loadExistingCustomers.
            totalText.setText(getString(R.string.AdvList_Total) + " : " + existingCustomerCount);

            findViewById(R.id.tvServiced).setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException("setControls", ex, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    public void btnAdd(View view) {
        try {
            // The remaining room is the route add limit minus the number already added
            // (AppConfig.existingCustomerLimit). For example, with a limit of 10 and 7 already
            // added, the room is 3: ticking 3 passes, while ticking 4 shows the limit toast and
            // keeps the screen open.
            if (RouteSettings.getCustomerAddLimit() - AppConfig.existingCustomerLimit >= selectedCustomers.size()) {
                ArrayList<CustomerDetails> customers = new ArrayList<>(selectedCustomers.values());

                //Add to Database
                ArrayList<String> customerIds = new ArrayList<>(selectedCustomers.keySet());
                // Writes all selected ids to the sequence for this week, day, working day and the
                // current beat id; the boolean result decides whether the in-memory list is
                // updated.
                boolean saved = customerDataHelper.addCustomersToSequence(weekNumber, dayNumber, workingDay, RouteSession.getBeatId(), customerIds);

                //Add to In-Memory List
                for (int i = 0; saved && i < customers.size(); i++) {
                    CustomerDetails cInfo = customers.get(i);
                    // The in-memory list and customerCount are updated only after the store call
                    // reports success.
                    customerList.add(cInfo);
                    customerCount++;
                }

                // An empty selection and a failed save both show the "none added" message.
                if (customerIds.size() > 0 && saved) {
                    Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_LONG).show();
                    // The running total grows by the number saved, which reduces the room in later
                    // limit checks; for example, 7 + 3 = 10 leaves no room under a limit of 10.
                    AppConfig.existingCustomerLimit += customerIds.size();
                } else {
                    Toast.makeText(this, getString(R.string.Msg_AddNone), Toast.LENGTH_LONG).show();
                }

                // The screen finishes with RESULT_OK even when nothing was saved.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                // The screen stays open so the user can untick customers and try again.
                Toast.makeText(this, getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            AppLogger.logException("btnAddExisting", ex, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    public final void loadExistingCustomers() {
        try {
            existingCustomers.clear();
            // For any non-empty language other than the English label, the two name columns swap
            // roles, so CustomerNameA becomes the displayed name and CustomerName becomes the
            // alternate name.
            String nameField = "CustomerName", caNameField = "CustomerNameA";
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameField = "CustomerNameA";
                caNameField = "CustomerName";
            }

            // A null cursor skips reading, but the cleared list is still passed to onListFiltered
            // below, so the screen shows an empty list.
            Cursor cCustomer = customerDataHelper.getCustomersNotInSequence(weekNumber, dayNumber);
            if (cCustomer != null) {
                try {
                // An empty cursor makes moveToFirst return false, so the loop body never runs.
                if (cCustomer.moveToFirst()) {
                    boolean skip = false;
                    do {
                        skip = false;

                        // When maxItemCount is 0, only rows whose CustomerStatus string equals "1"
                        // are kept; with any other maxItemCount, every row is kept.
                        if (AppConfig.maxItemCount == 0 && !cCustomer.getString(cCustomer.getColumnIndex("CustomerStatus")).equals("1")) {
                            skip = true;
                        }
                        if (!skip) {
                            CustomerDetails retailerDetails = new CustomerDetails();
                            retailerDetails.setSequenceNumber(cCustomer.getInt(cCustomer.getColumnIndex("SequenceNumber")));
                            retailerDetails.setServiceStatus(cCustomer.getInt(cCustomer.getColumnIndex("ServiceStatus")));
                            retailerDetails.setCustomerId(cCustomer.getInt(cCustomer.getColumnIndex("CustomerID")));
                            retailerDetails.setCustomerCode(cCustomer.getString(cCustomer.getColumnIndex("CustomerCode")));
                            retailerDetails.setBillToCustomer(cCustomer.getString(cCustomer.getColumnIndex("BillToCustomer")));
                            retailerDetails.setCustomerName(cCustomer.getString(cCustomer.getColumnIndex(nameField)));
                            // The column name is built from config values, so an indent level of
                            // 2, for example, reads the column "CategoryCode2".
                            retailerDetails.setCategoryLevel1Code(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel()))); //L1 Code
                            retailerDetails.setCategoryLevel2Code(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode()))); //L2 Code
                            retailerDetails.setAltCustomerName(cCustomer.getString(cCustomer.getColumnIndex(caNameField)));
                            retailerDetails.setAddress1(cCustomer.getString(cCustomer.getColumnIndex("Address1")));
                            retailerDetails.setAddress2(cCustomer.getString(cCustomer.getColumnIndex("Address2")));
                            retailerDetails.setAddress3(cCustomer.getString(cCustomer.getColumnIndex("Address3")));
                            retailerDetails.setCity(cCustomer.getString(cCustomer.getColumnIndex("City")));
                            retailerDetails.setState(cCustomer.getString(cCustomer.getColumnIndex("State")));
                            retailerDetails.setZip(cCustomer.getString(cCustomer.getColumnIndex("Zip")));
                            retailerDetails.setPhone(cCustomer.getString(cCustomer.getColumnIndex("Phone")));
                            retailerDetails.setFax(cCustomer.getString(cCustomer.getColumnIndex("Fax")));
                            retailerDetails.setEmail(cCustomer.getString(cCustomer.getColumnIndex("Email")));
                            retailerDetails.setContactPerson(cCustomer.getString(cCustomer.getColumnIndex("ContactPerson")));
                            retailerDetails.setCustomerStatus(cCustomer.getInt(cCustomer.getColumnIndex("CustomerStatus")));
                            retailerDetails.setCategoryCode(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode")));
                            retailerDetails.setNotes(cCustomer.getString(cCustomer.getColumnIndex("Notes")));
                            retailerDetails.setNoOfTills(cCustomer.getString(cCustomer.getColumnIndex("NoOfTills")));


                            // These columns are read in their own try block, so the first column
                            // that fails stops the remaining assignments in this block, while the
                            // customer is still added to the list.
                            try {
                                retailerDetails.setCategoryCode3(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode3"))); //L3 Code
                                retailerDetails.setCategoryCode4(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode4")));//L4
                                retailerDetails.setCategoryCode5(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode5")));//L5
                                retailerDetails.setCategoryCode6(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode6")));//L6
                                retailerDetails.setCategoryCode7(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode7")));//L7
                                retailerDetails.setCategoryCode8(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode8")));//L8
                                retailerDetails.setCategoryCode9(cCustomer.getString(cCustomer.getColumnIndex("CategoryCode9")));//L9
                                retailerDetails.setHierarchyCode(cCustomer.getString(cCustomer.getColumnIndex("HierarchyCode")));

                            } catch (Exception ex) {
                                // Optional columns may be missing from the result set
                            }


                            // Each customer needs a separate lookup for its coordinates; index 0
                            // of the result is the latitude and index 1 the longitude.
                            double[] latlog = DbCommon.getLatLong(this, retailerDetails.getCustomerId());
                            retailerDetails.setLatitude(latlog[0]);
                            retailerDetails.setLongitude(latlog[1]);

                            retailerDetails.setOrderValue(cCustomer.getFloat(cCustomer.getColumnIndex("OrderValue")));
                            retailerDetails.setOldestDate(cCustomer.getString(cCustomer.getColumnIndex("OldestDate")));
                            retailerDetails.setIsChecked(cCustomer.getFloat(cCustomer.getColumnIndex("IsChecked")));
                            retailerDetails.setEanNumber(cCustomer.getString(cCustomer.getColumnIndex("EANNumber")));
                            retailerDetails.setBusinessType(cCustomer.getInt(cCustomer.getColumnIndex("BusinessType")));
                            // Every loaded customer starts with the default flag "0".
                            retailerDetails.setDefaultFlag("0");
                            retailerDetails.setLastInvoiceDate(cCustomer.getString(cCustomer.getColumnIndex("LastInvoiceDate")));

                            // Achievements are loaded only when the route achievement flag equals
                            // 1; otherwise the row shows whatever the CustomerDetails object
                            // already holds.
                            if(RouteSettings.getAchievementFlag() == 1)
                            {
                                retailerDetails.setAchievements(this.loadAchievements(retailerDetails));
                            }

                            // A non-zero RetailerCustomerID marks the customer as indirect.
                            boolean isIndirect = cCustomer.getInt(cCustomer.getColumnIndex("RetailerCustomerID")) != 0;
                            retailerDetails.setIndirect(isIndirect);

                            existingCustomers.add(retailerDetails);
                            existingCustomerCount++;
                        }
                    }
                    while (cCustomer.moveToNext());
                }
                } finally {
                    // The finally block closes the cursor even when a row throws. That exception
                    // then reaches the outer catch, which skips onListFiltered, and
                    // existingCustomers keeps the rows read so far.
                    cCustomer.close();
                }
            }

            // Hands the static list to a new adapter; the adapter shares the list rather than
            // copying it.
            onListFiltered(existingCustomers);

        } catch (Exception exception) {
            AppLogger.logException("loadExisingCustomer", exception, CustomerSelectionExistingV2.class.getSimpleName());
        }
    }

    /******************************** Adapter *************************************/

    public static HashMap getSelectedCustomers(CustomerSelectionExistingV2 activity) {
        return activity.selectedCustomers;
    }

    public static ExistingCustomerAdapter getAdapter(CustomerSelectionExistingV2 activity) {
        return activity.adapter;
    }

    /**
     * Binds CustomerDetails objects to existing_customer_selection_v2 rows, reusing recycled views
     * through RowViewHolder.
     */
    public class ExistingCustomerAdapter extends BaseAdapter {

        public ArrayList<CustomerDetails> customers = new ArrayList<>();

        public ExistingCustomerAdapter(ArrayList<CustomerDetails> customers) {
            try {
                this.customers = customers;
            } catch (Exception ex) {
                AppLogger.logException("CustomerSelectionExpandableAdapter", ex, ExistingCustomerAdapter.class.getSimpleName());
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
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable after the list is filtered.
            return i;
        }

        @Override
        public View getView(int groupPosition, View convertView, ViewGroup parent) {
            // A recycled view already carries its holder in its tag; a new view is inflated only
            // when convertView is null.
            View v = convertView;
            RowViewHolder holder = null;
            final CustomerDetails customer = customers.get(groupPosition);
            try {
                if (v != null) {
                    holder = (RowViewHolder) v.getTag();
                } else {
                    holder = new RowViewHolder();
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.existing_customer_selection_v2, null);

                    holder.customerCodeView = (TextView) v.findViewById(R.id.tvCustomerCode);
                    holder.addressView = v.findViewById(R.id.tvAddress);
                    holder.customerNameView = v.findViewById(R.id.tvCustomerName);
                    holder.addStatusImage = v.findViewById(R.id.imgAddStatus);
                    holder.target1View = v.findViewById(R.id.tvTarget1);
                    holder.achieved1View = v.findViewById(R.id.tvAchieved1);
                    holder.target2View = v.findViewById(R.id.tvTarget2);
                    holder.achieved2View = v.findViewById(R.id.tvAchieved2);
                    holder.loyaltyStatusView = v.findViewById(R.id.tvLoyaltyStatus1);
                    holder.perfectStoreImage = v.findViewById(R.id.imgPerfectStore);
                    holder.achPercentage1View = v.findViewById(R.id.tvAchPercentage1);
                    holder.achPercentage2View = v.findViewById(R.id.tvAchPercentage2);
                    holder.avgSalesView = v.findViewById(R.id.tvAvgSales);
                    holder.iqData1View = v.findViewById(R.id.tvIqData1);
                    holder.iqData2View = v.findViewById(R.id.tvIqData2);
                    holder.psStatusView = v.findViewById(R.id.tvPSStatus1);
                    holder.mainLayout = v.findViewById(R.id.linMainLayout);
                    holder.row2Layout = v.findViewById(R.id.relRow2);
                    holder.border3Layout = v.findViewById(R.id.border3);

                    v.setTag(holder);
                }

                if (holder != null) {

                    // Both visibility states are set on every bind because a recycled row may
                    // still carry the state from its previous customer.
                    if(RouteSettings.getRow2DisplayFlag()!=1)
                    {
                        holder.row2Layout.setVisibility(View.GONE);
                        holder.border3Layout.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.row2Layout.setVisibility(View.VISIBLE);
                        holder.border3Layout.setVisibility(View.VISIBLE);
                    }

                    holder.customerNameView.setText(customer.getDisplayName());
                    holder.addressView.setText(customer.getAddress1());

                    // Address1 is followed by Address3 when that is non-blank, otherwise by
                    // Address2, and never by both. For example, "12 Main St" and "Suite 4" become
                    // "12 Main St,Suite 4".
                    if (customer.getAddress3() != null && customer.getAddress3().trim().length() > 0) {
                        holder.addressView.append("," + customer.getAddress3());
                    } else if (customer.getAddress2() != null && customer.getAddress2().trim().length() > 0) {
                        holder.addressView.append("," + customer.getAddress2());

                    }

                    holder.customerCodeView.setText(String.valueOf(customer.getCustomerCode()));
                    // Cleared before binding so a recycled row does not keep the previous
                    // customer's status text.
                    holder.loyaltyStatusView.setText("");
                    holder.psStatusView.setText("");

                    if (customer.getPerfectStoreCode() != null) {
                        holder.psStatusView.setText(DbCommon.getCategoryDescription(CustomerSelectionExistingV2.this, customer.getPerfectStoreCode(), 3));
                    }
                    if (customer.getLoyaltyCode() != null) {
                        holder.loyaltyStatusView.setText(DbCommon.getCategoryDescription(CustomerSelectionExistingV2.this, customer.getLoyaltyCode(), 4));
                    }

                    // All achievement fields are reset because a customer with fewer achievements
                    // would otherwise show the previous row's values.
                    holder.iqData1View.setText("");
                    holder.iqData2View.setText("");
                    holder.achPercentage1View.setText("");
                    holder.achPercentage2View.setText("");
                    holder.target1View.setText("");
                    holder.achieved1View.setText("");
                    holder.target2View.setText("");
                    holder.achieved2View.setText("");

                    // The first achievement fills slot 1, and every later achievement overwrites
                    // slot 2, so with three achievements slot 2 shows the third.
                    for (int ctr = 0; ctr < customer.getAchievements().size(); ctr++) {
                        AchievementInfo aInfo = customer.getAchievements().get(ctr);
                        if (ctr == 0) {
                            // perChange stays 0 in the pass/fail case, so that case always takes
                            // the color used for 70 and below.
                            int perChange = 0;

                            holder.iqData1View.setText(aInfo.getDescriptionValue());

                            // Indicator 1 shows the achieved target as a number, indicator 2 shows
                            // pass or fail against threshold1, and any other value shows the
                            // percentage with "%".
                            if (aInfo.getDisplayIndicator() == 1) { // For percentage achieved
                                perChange = aInfo.getTargetAchieved();
                                holder.achPercentage1View.setText(Integer.toString(perChange));
                            }
                            else if (aInfo.getDisplayIndicator() == 2) { // For pass/fail - achieved
                                if (aInfo.getPercentageAchieved() >= aInfo.getThreshold1()) {
                                    holder.achPercentage1View.setText(getString(R.string.LblText_Pass));
                                } else {
                                    holder.achPercentage1View.setText(getString(R.string.LblText_Fail));
                                }
                            } else {
                                perChange = aInfo.getPercentageAchieved();
                                holder.achPercentage1View.setText(perChange + "%");
                            }

                            // The threshold is strict: 71 gets the first color, while 70 gets the
                            // second.
                            if (perChange > 70) {
                                holder.achPercentage1View.setTextColor(Color.parseColor("#3CB371"));
                            } else {
                                holder.achPercentage1View.setTextColor(Color.parseColor("#FF7F50"));
                            }

                            // When Flag526 is 1, the month target and balance are rounded up to
                            // whole numbers; otherwise the raw target and balance are shown.
                            if (LocationConfig.getFlag526() == 1) {
                                holder.target1View.setText(AppUtils.roundDecimalUp(aInfo.getThresholdMonthTarget(), 0));
                                holder.achieved1View.setText(AppUtils.roundDecimalUp(aInfo.getThresholdBalance(), 0));
                            } else {
                                holder.target1View.setText(Integer.toString( aInfo.getTarget()));
                                holder.achieved1View.setText(Double.toString(aInfo.getBalance()));
                            }
                        } else {
                            int perChange = 0;
                            holder.iqData2View.setText(aInfo.getDescriptionValue());

                            if (aInfo.getDisplayIndicator() == 1) { // For percentage achieved
                                perChange = aInfo.getTargetAchieved();
                                // Double.toString turns an int such as 85 into "85.0", whereas
                                // slot 1 shows "85".
                                holder.achPercentage2View.setText(Double.toString(perChange));
                            }
                            else if (aInfo.getDisplayIndicator() == 2) { // For pass/fail
                                if (aInfo.getPercentageAchieved() >= aInfo.getThreshold1()) {
                                    holder.achPercentage2View.setText(getString(R.string.LblText_Pass));
                                } else {
                                    holder.achPercentage2View.setText(getString(R.string.LblText_Fail));
                                }
                            } else {
                                perChange = aInfo.getPercentageAchieved();
                                holder.achPercentage2View.setText(perChange + "%");
                            }

                            if (perChange > 70) {
                                holder.achPercentage2View.setTextColor(Color.parseColor("#3CB371"));
                            } else {
                                holder.achPercentage2View.setTextColor(Color.parseColor("#FF7F50"));
                            }

                            if (LocationConfig.getFlag526() == 1) {
                                holder.target2View.setText(AppUtils.roundDecimalUp(aInfo.getThresholdMonthTarget(), 0));
                                holder.achieved2View.setText(AppUtils.roundDecimalUp(aInfo.getThresholdBalance(), 0));
                            } else {
                                // This slot also uses Double.toString for the target, so a target
                                // of 5 appears as "5.0", while slot 1 shows "5".
                                holder.target2View.setText(Double.toString(aInfo.getTarget()));
                                holder.achieved2View.setText(Double.toString(aInfo.getBalance()));
                            }
                        }
                    }

                    holder.avgSalesView.setText(String.valueOf(customer.getAverageSales()));

                    int perfectStatus = customer.getPerfectStoreStatus();
                    // The image is made visible first because a recycled row may have been hidden.
                    // Status -1 hides it, 0, 1 and 2 pick a drawable, and any other value keeps
                    // the recycled row's background.
                    holder.perfectStoreImage.setVisibility(View.VISIBLE);
                    if (perfectStatus == -1) {
                        holder.perfectStoreImage.setVisibility(View.GONE);
                    } else if (perfectStatus == 0) {
                        holder.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_red);
                    } else if (perfectStatus == 1) {
                        holder.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_green);
                    } else if (perfectStatus == 2) {
                        holder.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_default);
                    }

                    // The selection is shown only through the circle and row background drawables,
                    // both looked up by the customer id string.
                    if (getSelectedCustomers(CustomerSelectionExistingV2.this).containsKey(String.valueOf(customer.getCustomerId()))) {
                        holder.addStatusImage.setBackgroundResource(R.drawable.lv_circle_1);
                        holder.mainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    } else {
                        holder.addStatusImage.setBackgroundResource(R.drawable.lv_circle);
                        holder.mainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                    }
                }

                // The listener is attached on every bind so it captures this row's customer, not
                // the customer previously shown in a recycled view. Each tap toggles the customer
                // in the map and redraws the list.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getSelectedCustomers(CustomerSelectionExistingV2.this).containsKey(String.valueOf(customer.getCustomerId()))) {
                            getSelectedCustomers(CustomerSelectionExistingV2.this).remove(String.valueOf(customer.getCustomerId()));
                        } else {
                            getSelectedCustomers(CustomerSelectionExistingV2.this).put(String.valueOf(customer.getCustomerId()), customer);
                        }

                        getAdapter(CustomerSelectionExistingV2.this).notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                AppLogger.logException("getGroupView", ex, ExistingCustomerAdapter.class.getSimpleName());
            }
            // The view is returned even after a caught exception, so a row may appear only partly
            // bound.
            return v;
        }

    }

    /**
     * Holds the row's child views, found once per inflated row and stored in the view's tag so
     * that getView does not repeat the findViewById lookups.
     */
    public class RowViewHolder {
        public TextView customerCodeView;
        public TextView addressView;
        public TextView customerNameView;
        public ImageView addStatusImage;
        public TextView target1View;
        public TextView achieved1View;
        public TextView target2View;
        public TextView achieved2View;
        public TextView loyaltyStatusView;
        public ImageView perfectStoreImage;
        public TextView achPercentage1View;
        public TextView achPercentage2View;
        public TextView avgSalesView;
        public TextView iqData1View;
        public TextView iqData2View;
        public TextView psStatusView;
        public LinearLayout mainLayout;
        public RelativeLayout row2Layout;
        public LinearLayout border3Layout;
    }
}
