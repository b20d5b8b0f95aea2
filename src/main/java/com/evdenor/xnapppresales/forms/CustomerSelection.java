package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.util.ArrayList;

/**
 * The day's customer list, started by the beat screens and the menus: the beat's sequenced
 * customers and the customers added today, with search, filter, scan and add (all from
 * CustomerSelectionBase). Picking a customer opens its profile, from which the visit starts.
 */
public class CustomerSelection extends CustomerSelectionBase {

    /**
     * Set when the customer was opened from a barcode scan; the profile marks the visit as scanned
     * and clears it.
     */
    public static boolean scannedByProduct = false;

    public int profileRequestCode = 10;

    /** The list the adapter shows, the last one onListFiltered received. */
    public ArrayList<CustomerDetails> shownCustomers = new ArrayList<>();

    public BaseAdapter adapter;

    /** The profile this list opens; CustomerSelectionV2 opens the V1 profile. */
    public Class<?> profileClass() {
        return CustomerProfile.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        // The spinner filters go with the first filter screen, the multi-select ones with V3.
        useSimpleFilter = RouteSettings.getUiVersion() != 1;
        existingMode = false;

        setContentView(R.layout.customer_selection);

        try {
            setupToolbars(true, true, true, true, true,
                    new int[]{101, 103}, new int[]{R.id.item_filter, 102},
                    getString(R.string.TitleText_CustomerSelection));

            // The menus start this list without extras; it then shows today's route week and day.
            Intent intent = getIntent();
            weekNumber = intent.getIntExtra("WeekNumber", RouteControlDao.getRouteWeekNumber());
            dayNumber = intent.getIntExtra("DayNumber", RouteControlDao.getRouteDayNumber());
            workingDay = intent.getIntExtra("WorkingDay", RouteControlDao.getRouteTotal());

            initialize();

            loadAdvanceSpinners();

            filterBar = findViewById(R.id.linFilterLayout);
            filterResponses = new ArrayList<>();

            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openCustomerProfile(shownCustomers.get(position));
                }
            });

            loadCustomerList();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, getClass().getSimpleName());
        }
    }

    /**
     * Reads the beat's customers and today's new customers into the shared customerList and shows
     * them through the current filters.
     */
    public final void loadCustomerList() {
        try {
            customerList.clear();
            customerCount = 0;
            servicedCount = 0;

            loadCustomers(customerDataHelper.getCustomerSequenceList(weekNumber, dayNumber), false);
            loadCustomers(customerDataHelper.getNewCustomers(), true);

            refreshList();
        } catch (Exception ex) {
            FileLogger.logException("loadCustomerList", ex, getClass().getSimpleName());
        }
    }

    public final void refreshList() {
        if (useSimpleFilter) {
            applySimpleFilters(customerList);
        } else {
            applyFilters(customerList);
        }
        updateFooter();
    }

    /**
     * Opens the customer's profile with the customer and its service status (which picks the map
     * marker). Blocked while a database update runs.
     */
    public final void openCustomerProfile(CustomerDetails customer) {
        try {
            if (appState.printing) {
                AppUtils.showDatabaseUpdateDialog();
                return;
            }
            new CustomerData(this).loadCustomerDetails(customer.getCustomerId()); // the profile reads the current customer first
            appState.debugMode = customer.getSequenceNumber() == -2; // a new customer (no RtCustomer row): the profile and visit take the picked customer
            Intent intent = new Intent(this, profileClass());
            intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customer);
            intent.putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, customer.getServiceStatus());
            startActivityForResult(intent, profileRequestCode);
        } catch (Exception ex) {
            FileLogger.logException("openCustomerProfile", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onListFiltered(ArrayList<CustomerDetails> filteredList) {
        shownCustomers = filteredList;
        adapter = new CustomerListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                onAddClicked();
                return true;
            case 1:
            case R.id.item_filter:
                openCategoryFilter();
                return true;
            case 2:
                openScanner();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.add(1, 2, 1, R.string.LblText_ScanCustomer);
        } catch (Exception ex) {
            FileLogger.logException("prepareSubMenu", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 5) {
                if (resultCode == RESULT_OK && data != null) {
                    if (RouteSettings.getUiVersion() == 1) {
                        filterResponses = data.getParcelableArrayListExtra(FilterHierarchyV3.EXTRA_RESPONSE_DATA);
                        applyFilterResponses();
                        CommonMethodsV2.buildFilterButtons(this, filterBar, filterResponses);
                    } else {
                        applyHierarchyResponses(data.<FilterHierarchy.FilterResponse>getParcelableArrayListExtra(FilterHierarchy.responseDataKey));
                    }
                    updateFooter();
                }
            } else if (requestCode == 7) {
                if (resultCode == RESULT_OK && data != null) {
                    onCustomerScanned(data.getStringExtra("SCAN_RESULT"));
                }
            } else if (requestCode == 1 || requestCode == 3 || requestCode == profileRequestCode) {
                // A customer was added, or a visit changed a service status.
                loadCustomerList();
            }
        } catch (Exception ex) {
            FileLogger.logException("onActivityResult", ex, getClass().getSimpleName());
        }
    }

    /**
     * The first filter screen's answer: key 0 and 1 are the two category levels, key 2 the
     * service status.
     */
    public final void applyHierarchyResponses(ArrayList<FilterHierarchy.FilterResponse> responses) {
        if (responses == null) return;
        for (FilterHierarchy.FilterResponse response : responses) {
            switch (response.getKey()) {
                case 0:
                    category1Code = response.getValue();
                    if (LocationConfig.getReceiptMode() == 1) {
                        loadHierarchySpinner();
                    }
                    for (DbCategoryBase category : categoryList1) {
                        if (category.getCategoryNumber().equals(category1Code)) {
                            categoryText1.setText(category.getCategoryDescription());
                            break;
                        }
                    }
                    break;
                case 1:
                    category2Code = response.getValue();
                    for (DbCategoryBase category : categoryList2) {
                        if (category.getCategoryNumber().equals(category2Code)) {
                            categoryText2.setText(category.getCategoryDescription());
                            break;
                        }
                    }
                    break;
                case 2:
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
                    break;
            }
        }
        refreshList();
    }

    /**
     * A scanned code is searched like typed text (it matches the customer's EAN number); a single
     * match opens that customer's profile as a scanned visit, and the list shows every customer
     * again when it comes back. Several matches stay listed for the user to pick.
     */
    public final void onCustomerScanned(String code) {
        if (code == null || code.length() == 0) return;
        searchText = code;
        refreshList();
        if (shownCustomers.size() == 1) {
            CustomerDetails customer = shownCustomers.get(0);
            searchText = "";
            scannedByProduct = true;
            openCustomerProfile(customer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
        try {
            registerReceiver(filterChangedReceiver,
                    new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
                    "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(filterChangedReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, getClass().getSimpleName() + " - onDestroy");
        super.onDestroy();
    }

    /** Visit icon by service status: 1 sale, 5 sale out of place, 2/4 no sale, 0 and others not visited. */
    public final int visitStatusIcon(int serviceStatus) {
        switch (serviceStatus) {
            case 1:
                return R.drawable.sale_visited;
            case 5:
                return R.drawable.sale_not_visited;
            case 2:
                return R.drawable.nosale_not_visited;
            case 4:
                return R.drawable.nosale_visited;
            default:
                return R.drawable.lv_unserviced;
        }
    }

    /** One row per customer: name, address, code and the visit status icon. */
    public class CustomerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomerRowHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.customerlist_main, null);
                holder = new CustomerRowHolder();
                holder.nameView = convertView.findViewById(R.id.tvCustName);
                holder.addressView = convertView.findViewById(R.id.tvCustAddr);
                holder.codeView = convertView.findViewById(R.id.tvCustCode);
                holder.indicatorView = convertView.findViewById(R.id.imgIndicator);
                convertView.setTag(holder);
            } else {
                holder = (CustomerRowHolder) convertView.getTag();
            }
            try {
                CustomerDetails customer = shownCustomers.get(position);
                holder.nameView.setText(customer.getCustomerName());
                String address = customer.getAddress1();
                if (customer.getAddress2() != null && customer.getAddress2().trim().length() > 0) {
                    address = (address == null || address.trim().length() == 0)
                            ? customer.getAddress2() : address + "," + customer.getAddress2();
                }
                holder.addressView.setText(address);
                holder.codeView.setText(customer.getCustomerCode());
                holder.indicatorView.setImageResource(visitStatusIcon(customer.getServiceStatus()));
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, getClass().getSimpleName());
            }
            return convertView;
        }
    }

    public class CustomerRowHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView codeView;
        public ImageView indicatorView;
    }
}
