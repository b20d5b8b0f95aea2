/*
 * Shows each route customer's outstanding balance for one route week and day, chosen from a
 * spinner. onCreate calls initViews, which builds the lists, the data loader and the overall debt
 * total; it then calls loadBeats, which fills three parallel lists (labels, row maps and week/day
 * pairs) from the route sequence cursor. The spinner starts on the row matching today's route week
 * and day. Each selection queries that week and day's customers and passes the cursor to
 * loadCustomers, which fills the shared customer list and its total and installs a
 * CustomerBalanceAdapter. In that adapter each customer is a group showing code and balance, and
 * its child row splits the balance into ageing and due columns.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.OutletBalanceLoader;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen state is kept in public fields that initViews and loadBeats must fill before the spinner
 * listener or the adapter reads them.
 */
public class OutletBalanceReport extends XnappBaseActivity {
    public ExpandableListView expandableList;
    /**
     * Spinner labels; index i here, in weekDayRows and in dayIndexes always describes the same
     * cursor row, because loadBeats appends to all three once per row.
     */
    public ArrayList<String> beatNames;
    public Spinner beatSpinner;
    public OutletBalanceLoader dbHelper;
    public ArrayList<HashMap<String, String>> weekDayRows;
    /**
     * Keys for each weekDayRows map; selectCurrentWeekDay and the spinner listener look up
     * "WeekNumber" and "DayNumber" (indexes 3 and 4) by literal text, so those two entries must
     * keep their spelling.
     */
    public String[] mapKeys = new String[] {"WeekName", "DayName", "BeatName",
            "WeekNumber", "DayNumber", "WorkingDay"};
    /**
     * Each entry is {SequenceWeek, SequenceDay} as ints, read back to query the customers for a
     * spinner position.
     */
    public ArrayList<int[]> dayIndexes;
    /**
     * Stays -1 until a row matching the current route week and day is found; populateBeatSpinner
     * uses it as the initial selection.
     */
    public int selectedIndex = -1;
    /**
     * Replaced by the adapter's constructor with the list it is given, so after loadCustomers it
     * refers to the same list object as customers.
     */
    public ArrayList<CustomerDetails> adapterCustomers = new ArrayList<>();
    public ArrayList<CustomerDetails> customers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper reports the activity as already loaded, this instance closes before any
        // layout or data work.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        // Order matters: initViews creates the lists, loader and views that loadBeats fills and
        // uses; any exception is only logged, leaving the screen partly set up.
        try {
            setContentView(R.layout.outlet_report);
            setupToolbars(false, false, true, false, false,
                    null, null, getString(R.string.TitleText_OutletBalanceReport));
            initViews();
            loadBeats();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The helper is called before super.onDestroy so it runs while the activity is still
        // alive.
        AppUtils.clearDestroyedActivity(this, "OutletBalanceReport - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Language is reapplied on every resume, not only on creation.
            AppUtils.setLanguage(OutletBalanceReport.this);
        } catch (final Exception ex) {
            AppLogger.logException("onResume", ex, getClass().getSimpleName());
        }
    }

    public final void initViews() {
        try {
            beatNames = new ArrayList<>();
            weekDayRows = new ArrayList<>();
            dayIndexes = new ArrayList<>();
            dbHelper = new OutletBalanceLoader(this);
            beatSpinner = (Spinner) findViewById(R.id.spnbeat);
            expandableList = (ExpandableListView) findViewById(R.id.expandableList);
            // Keep only one group expanded at a time
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Last expanded group position, kept inside the listener; -1 before any group has
                // been expanded.
                int lastExpanded = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Expanding the group that is already recorded does not collapse it; any other
                    // group collapses the previous one, so at most one customer's details stay
                    // open.
                    if (groupPosition != lastExpanded) {
                        expandableList.collapseGroup(lastExpanded);
                    }
                    lastExpanded = groupPosition;
                }
            });
            // The overall debt from the loader is rounded to the app's decimal places before
            // formatting; this total does not depend on the chosen week and day.
            double totalValue = dbHelper.getTotalDebtAmount();
            double total = AppUtils.roundDecimal(totalValue, AppStartup.getDecimalPlaces());
            TextView tvTotalSalesAmt = (TextView) findViewById(R.id.tvOrdersTaken);
            tvTotalSalesAmt.setText(getString(R.string.LblText_To_tal) + " " + AppUtils.formatDecimal(total));
        } catch (final Exception ex) {
            AppLogger.logException("initialize", ex, this.getClass().getSimpleName());
        }
    }

    public final void loadBeats() {
        try {
            Cursor cursor = DbCommon.getRouteSequenceDetails(this);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // The week label is the localized prefix followed directly by the
                        // SequenceWeek text, for example prefix plus "2".
                        String weekName = getString(R.string.AdvList_Week)
                                + cursor.getString(cursor.getColumnIndex("SequenceWeek"));
                        String dayName = AppUtils.getDayName(cursor.getInt(cursor.getColumnIndex("SequenceDay")));
                        int workingDay = AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("WorkingDay")));
                        // With pageSize 0 the label is built from week and day, for example week
                        // 2, day 3, WorkingDay 4 gives the week text, a space, the day name and
                        // "(4)"; otherwise the BeatName column is used with the same "(n)" suffix.
                        if (AppConfig.pageSize == 0) {
                            hashMap.put(mapKeys[0], weekName);
                            hashMap.put(mapKeys[1], dayName);
                            String weekAndDay;
                            if (workingDay > 0) {
                                weekAndDay = weekName + " " + dayName + "(" + workingDay + ")";
                            } else {
                                weekAndDay = weekName + " " + dayName;
                            }
                            beatNames.add(weekAndDay);
                            hashMap.put(mapKeys[2], weekAndDay);
                            hashMap.put(mapKeys[3], cursor.getString(cursor.getColumnIndex("SequenceWeek")));
                            hashMap.put(mapKeys[4], cursor.getString(cursor.getColumnIndex("SequenceDay")));
                        } else {
                            hashMap.put(mapKeys[0], weekName);
                            hashMap.put(mapKeys[1], dayName);
                            String _beatName = cursor.getString(cursor.getColumnIndex("BeatName"));
                            // A null beat name becomes the literal text "null" so the suffix
                            // concatenation and the spinner label still work.
                            if (_beatName == null) _beatName = "null";
                            if (workingDay > 0) _beatName += "(" + workingDay + ")";
                            beatNames.add(_beatName);
                            hashMap.put(mapKeys[2], _beatName);
                            hashMap.put(mapKeys[3], cursor.getString(cursor.getColumnIndex("SequenceWeek")));
                            hashMap.put(mapKeys[4], cursor.getString(cursor.getColumnIndex("SequenceDay")));
                        }
                        // Stores the parsed integer, so whatever text parseIntSafe turns into a
                        // number is kept in that normalized form.
                        hashMap.put(mapKeys[5], String.valueOf(workingDay));
                        weekDayRows.add(hashMap);
                        // The same columns are also read as ints so the listener can query without
                        // parsing the map strings again.
                        int weekDay[] = new int[2];
                        weekDay[0] = cursor.getInt(cursor.getColumnIndex("SequenceWeek"));
                        weekDay[1] = cursor.getInt(cursor.getColumnIndex("SequenceDay"));
                        dayIndexes.add(weekDay);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed only after every row is copied out; the steps after depend
                // on the filled lists.
                cursor.close();
                // The current week/day index must be found before the adapter is set so
                // populateBeatSpinner can preselect it; the listener is attached last, after the
                // adapter.
                selectCurrentWeekDay();
                populateBeatSpinner();
                beatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg) {
                        try {
                            Button btnSpinner = (Button)findViewById(R.id.btnSpinner);
                            String spinnerText = beatSpinner.getItemAtPosition(position).toString();
                            // Mirrors the chosen label on the button that opens the spinner.
                            btnSpinner.setText(spinnerText);
                            Cursor cursor;
                            if (dayIndexes != null) {
                                int[] beatcomponents = dayIndexes.get(position);
                                // Week and day are narrowed to byte, so they must lie within -128
                                // to 127 to reach the query unchanged.
                                cursor = dbHelper.getCustomerDetails((byte) beatcomponents[0], (byte) beatcomponents[1]);
                                // Customers are reloaded on every selection, including the initial
                                // one made by the preselected index.
                                loadCustomers(cursor);
                                // When the chosen position is the current route day there is
                                // nothing more to do; otherwise selectedIndex is recomputed from
                                // the route numbers that selectCurrentWeekDay computed, without
                                // changing the spinner's selection.
                                if (position == selectedIndex) return;
                                for (int i = 0; i < weekDayRows.size(); i++) {
                                    HashMap<String, String> hashMap = weekDayRows.get(i);
                                    if (hashMap.get("WeekNumber").equals(String.valueOf(RouteControlDao.getRouteWeekNumber()))
                                            && hashMap.get("DayNumber").equals(String.valueOf(RouteControlDao.getRouteDayNumber()))) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppLogger.logException("onItemSelected", ex, getClass().getSimpleName());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        } catch (final Exception ex) {
            AppLogger.logException("loadBeatSelectionData", ex, this.getClass().getSimpleName());
        }
    }

    public void loadCustomers(Cursor cursor) {
        try {
            double totalDebt = 0;
            customers.clear();
            // Column names for the two name fields; by default the display name comes from
            // CustomerNameA and the customer name from CustomerName.
            String deflangProduct = "CustomerName";
            String _langProduct = "CustomerNameA";
            // With no language set, or English, the columns swap: the display name comes from
            // CustomerName and the customer name from CustomerNameA.
            if (AppConfig.language == null || AppConfig.language.length() == 0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                deflangProduct = "CustomerNameA";
                _langProduct = "CustomerName";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CustomerDetails customer = new CustomerDetails();
                        customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        customer.setCustomerCode(cursor.getString(cursor.getColumnIndex("CustomerCode")));
                        customer.setDisplayName(cursor.getString(cursor.getColumnIndex(_langProduct)));
                        customer.setCustomerName(cursor.getString(cursor.getColumnIndex(deflangProduct)));
                        customer.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                        customer.setBalanceAmount(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        customer.setInvoiceDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        // When getAlternateName returns null the customer name is reset to an
                        // empty string, which the B2B checks in getGroupView later pass as the
                        // lookup name.
                        if (customer.getAlternateName() == null) {
                            customer.setCustomerName("");
                        }
                        // When getCustomerAddress is null or empty the display name shown in the
                        // group header is replaced by getAlternateName.
                        if (customer.getCustomerAddress() == null || customer.getCustomerAddress().length() == 0) {
                            customer.setDisplayName(customer.getAlternateName());
                        }
                        customers.add(customer);
                        // Sums unrounded balances; rounding is done once on the total below, for
                        // example 10.005 and 20.004 sum to 30.009 before rounding.
                        totalDebt += customer.getBalanceAmount();
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // A null or empty cursor still installs an adapter over the cleared list and shows a
            // total of 0, so the previous day's customers disappear.
            CustomerBalanceAdapter adapter = new CustomerBalanceAdapter(customers.size(), 1, customers);
            expandableList.setAdapter(adapter);
            double _totalDebt = AppUtils.roundDecimal(totalDebt, AppStartup.getDecimalPlaces());
            TextView tvTotalAmt = (TextView) findViewById(R.id.tvTotalValue);
            tvTotalAmt.setText(getString(R.string.LblText_SalesmanTotalDebt) + " " + AppUtils.formatDecimal(_totalDebt));
        } catch (Exception e) {
            AppLogger.logException("loadCustomerDetails", e, OutletBalanceReport.class.getSimpleName());
        }

    }

    public final void populateBeatSpinner() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, beatNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beatSpinner.setAdapter(adapter);
        // selectedIndex must already hold the result of selectCurrentWeekDay when this runs.
        beatSpinner.setSelection(selectedIndex);
    }

    public final void selectCurrentWeekDay() {
        try {
            RouteControlDao routeControlDao = new RouteControlDao(this);
            // Today's date in yyyy-MM-dd form sets the route week and day numbers that the static
            // getters below return; the spinner listener reads those same values later.
            String currentDate = AppUtils.formatCurrentDate("yyyy-MM-dd");
            routeControlDao.calculateWeekDay(currentDate);
            for (int i = 0; i < weekDayRows.size(); i++) {
                HashMap<String, String> hashMap = weekDayRows.get(i);
                // The comparison is on text, so a stored value such as "02" would not match a
                // route number of 2; the first matching row wins.
                if (hashMap.get("WeekNumber").equals(String.valueOf(RouteControlDao.getRouteWeekNumber()))
                        && hashMap.get("DayNumber").equals(String.valueOf(RouteControlDao.getRouteDayNumber()))) {
                    selectedIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setWeekAndDay", e, OutletBalanceReport.class.getSimpleName());
        }
    }

    public class CustomerBalanceAdapter extends BaseExpandableAdapter {

        public CustomerBalanceAdapter(int groupCol, int childCol, ArrayList<CustomerDetails> customers) {
            super(groupCol, childCol);
            try {
                // Stores the caller's list in the activity field read by both view methods, so the
                // adapter sees later changes made to that same list.
                adapterCustomers = customers;
            } catch (final Exception ex) {
                AppLogger.logException("CustomerSelectionExpandableAdapter", ex, getClass().getSimpleName());
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View row = null;
            try {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new child row is inflated on every call; convertView is not reused here.
                row = infalInflater.inflate(R.layout.outlet_report_child, null);
                if (row != null) {
                    // Scrolls the list so the group whose child is being shown comes into view.
                    expandableList.smoothScrollToPosition(groupPosition);
                    TextView addressTV = (TextView) row.findViewById(R.id.tvAddress);
                    TextView inDueAmountTv = (TextView) row.findViewById(R.id.tvInDue);
                    TextView onDueAmountTv = (TextView) row.findViewById(R.id.tvOnDue);
                    TextView overDueAmountTv = (TextView) row.findViewById(R.id.tvOverDue);
                    TextView days7Amount = (TextView) row.findViewById(R.id.days7);
                    TextView days14Amount = (TextView) row.findViewById(R.id.days14);
                    TextView days21Amount = (TextView) row.findViewById(R.id.days21);
                    TextView days28Amount = (TextView) row.findViewById(R.id.days28);
                    TextView days7Title = (TextView) row.findViewById(R.id.days7Title);
                    TextView days14Title = (TextView) row.findViewById(R.id.days14Title);
                    TextView days21Title = (TextView) row.findViewById(R.id.days21Title);
                    TextView days28Title = (TextView) row.findViewById(R.id.days28Title);
                    CustomerDetails customerDetails = adapterCustomers.get(groupPosition);
                    addressTV.setText(customerDetails.getAddress1());
                    String invoicedate = customerDetails.getInvoiceDate();
                    double balanceAmount = customerDetails.getBalanceAmount();
                    // Invoice age in whole days, taken as an absolute value, so dates before or
                    // after today both give a positive age.
                    int invoiceDays = (int) Math.abs(AppUtils.getDateDifference(invoicedate));
                    // interval sets the bucket width and the due threshold; maxInterval bounds the
                    // loop and getPrintDensity gives the starting day.
                    int interval = LocationConfig.getMaxBatch();
                    int maxInterval = LocationConfig.getBatchSize();
                    ArrayList<String> daysAmount = new ArrayList<>();
                    ArrayList<String> daysTitle = new ArrayList<>();
                    int incrementor = 1;
                    double inDueAmount = 0, onDueAmount = 0, overDueAmount = 0;

                    // Ageing buckets: the balance goes into the bucket covering the invoice age;
                    // the fourth bucket takes anything older if no earlier bucket got it
                    for (int i = LocationConfig.getPrintDensity(); i < maxInterval; i = i + interval) {
                        // With start 0, interval 7 and maxInterval 28, i runs 0, 7, 14 and 21;
                        // buckets one to three hold ages in (7,14], (14,21] and (21,28], and the
                        // titles read >7, >14, >21 and >28 Days.
                        String amount;
                        // On the fourth pass, if none of the first three buckets holds the
                        // formatted balance, the balance goes here when age exceeds i; for example
                        // an age of 30 gives 30 > 21, so the fourth bucket gets the balance.
                        if (daysAmount.size() == 3 && !daysAmount.contains(AppUtils.formatDecimal(balanceAmount))) {
                            if (invoiceDays > i) {
                                amount = AppUtils.formatDecimal(balanceAmount);
                            } else amount = "0";
                        } else if (invoiceDays > (interval * incrementor) + LocationConfig.getPrintDensity()
                                && invoiceDays <= (interval * (incrementor + 1)) + LocationConfig.getPrintDensity()) {
                            amount = AppUtils.formatDecimal(balanceAmount);
                        } else {
                            amount = "0";
                        }
                        daysAmount.add(amount);
                        // A bucket's title is its lower bound, interval times the pass number plus
                        // the start day.
                        daysTitle.add(">" + ((interval * incrementor) + LocationConfig.getPrintDensity()) + " Days");
                        incrementor++;
                    }
                    // At least four loop passes are needed; with fewer, get(3) throws, the
                    // exception is logged and the partly filled row is returned.
                    days7Title.setText(daysTitle.get(0));
                    days14Title.setText(daysTitle.get(1));
                    days21Title.setText(daysTitle.get(2));
                    days28Title.setText(daysTitle.get(3));
                    days7Amount.setText(daysAmount.get(0));
                    days14Amount.setText(daysAmount.get(1));
                    days21Amount.setText(daysAmount.get(2));
                    days28Amount.setText(daysAmount.get(3));

                    // Splits the whole balance into exactly one of three columns; with interval 7,
                    // an age of 5 is in due, 7 is on due and 8 is overdue.
                    if (invoiceDays < interval) {
                        inDueAmount = balanceAmount;
                        onDueAmount =  0;
                        overDueAmount = 0;
                    } else if (invoiceDays == interval) {
                        inDueAmount = 0;
                        onDueAmount = balanceAmount;
                        overDueAmount = 0;
                    } else if (invoiceDays > interval) {
                        inDueAmount =  0;
                        onDueAmount = 0;
                        overDueAmount = balanceAmount;
                    }
                    inDueAmountTv.setText(AppUtils.formatDecimal(inDueAmount));
                    onDueAmountTv.setText(AppUtils.formatDecimal(onDueAmount));
                    overDueAmountTv.setText(AppUtils.formatDecimal(overDueAmount));
                }
            } catch (Exception ex) {
                AppLogger.logException("getChildView", ex, getClass().getSimpleName());
            }
            return row;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            try {
                GroupViewHolder holder;
                // Recycled group views keep their holder in the tag, so the lookups by id run only
                // when a row is first inflated.
                if (convertView == null) {
                    holder = new GroupViewHolder();
                    LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.outlet_report_group, null);
                    holder.code = (TextView) convertView.findViewById(R.id.tvCustCode);
                    holder.name = (TextView) convertView.findViewById(R.id.tvCustName);
                    holder.address = (TextView) convertView.findViewById(R.id.tvCustAddr);
                    holder.b2bIcon = (ImageView) convertView.findViewById(R.id.imgB2BCustomer);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                CustomerDetails customerDetails = adapterCustomers.get(groupPosition);
                // The code field shows the display name and the name field shows the rounded
                // balance.
                holder.code.setText(customerDetails.getDisplayName());
                double amount = AppUtils.roundDecimal(customerDetails.getBalanceAmount(), AppStartup.getDecimalPlaces());
                holder.name.setText(AppUtils.formatDecimal(amount));
                // The address line combines getCustomerAddress with Address1 in parentheses.
                holder.address.setText(customerDetails.getCustomerAddress() + " ("+customerDetails.getAddress1()+" )");
                // The icon shows only when the B2B flag equals 1 and the customer name is found as
                // a B2B customer; approval then chooses the green or red background.
                if (RouteSettings.getB2bFlag() == 1
                        && CustomerData.isB2bCustomer(OutletBalanceReport.this, customerDetails.getCustomerName())) {
                    holder.b2bIcon.setVisibility(View.VISIBLE);
                    if (CustomerData.isB2bApproved(OutletBalanceReport.this, customerDetails.getCustomerName())) {
                        holder.b2bIcon.setBackgroundResource(R.drawable.icon_b2b_green);
                    } else {
                        holder.b2bIcon.setBackgroundResource(R.drawable.icon_b2b_red);

                    }
                } else {
                    // Each branch sets visibility, so a recycled view never keeps the icon from a
                    // previous customer; INVISIBLE keeps the icon's space in the layout.
                    holder.b2bIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                AppLogger.logException("getGroupView", ex, getClass().getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Caches the group row's views; getGroupView stores it as the view's tag.
     */
    public class GroupViewHolder {
        public TextView code;
        public TextView name;
        public TextView address;
        public ImageView b2bIcon;
    }


    /**
     * Forwards a click to beatSpinner so its dropdown opens; the View argument is not used.
     */
    public void spinnerLanguageClick(View view) {
        beatSpinner.performClick();

    }
}
