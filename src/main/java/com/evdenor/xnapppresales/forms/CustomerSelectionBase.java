/*
 * Base activity for the customer list screens. It reads customer rows from a cursor into the
 * shared customerList, then narrows a customer list by search text, two category levels, a status
 * choice and four further codes. The result goes to the onListFiltered hook and to the footer
 * counts. Filter state sits in fields written by three spinners, by onSearchQueryChanged and by
 * applyFilterResponses, which the filterChangedReceiver calls after a filter is removed; each
 * writer then reruns a filter pass. initialize must run first, and loadCategorySpinner1 must run
 * before loadCategorySpinner2.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.CustomerSequenceDao;
import app.data.DbCommon;
import app.data.FormCustomization;
import app.data.ProspectDetails;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CommonMethodsV2;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomerSelectionBase extends XnappBaseActivity {

    /**
     * Static, so every screen built on this class shares one list. loadCustomers only appends to
     * it and never clears it, so a caller that reloads customers has to empty it first. The filter
     * passes never add to it or remove from it.
     */
    public static ArrayList<CustomerDetails> customerList = new ArrayList<>();
    public static ArrayList<CustomerDetails> customerCache = new ArrayList<>();
    /**
     * Shown as the footer total. loadCustomers adds one per accepted row. applyFilters and
     * applySimpleFilters overwrite it with the size of the list they hand to onListFiltered.
     */
    public static int customerCount = 0;
    /**
     * Picks the filter pass used for searches and spinner changes: true runs applySimpleFilters
     * with the single spinner codes, false runs applyFilters with the multi-select lists.
     * applyFilterResponses ignores it and always runs applyFilters.
     */
    public static boolean useSimpleFilter = false;
    /**
     * The application object, cast in initialize. While its printing flag is set, searches,
     * spinner buttons, Back and Add show the database update dialog instead of acting.
     */
    public XnappPreSalesMain appState;
    public ListView listView;
    public LinearLayout infoLayout, filterBar;
    public ArrayAdapter<String> categoryAdapter;
    public ProgressDialog progressDialog;
    public Spinner categorySpinner1, categorySpinner2, statusSpinner;
    /**
     * Rows behind spinners 1 and 2 and the status spinner, kept in adapter order, each with an
     * "ALL" row at index 0. In the status list the type of each row is the key passed to
     * buildStatusFilter.
     */
    public ArrayList<DbCategoryBase> categoryList1, categoryList2, serviceStatusList;
    /**
     * Lists for filter levels three to six (customer categories, active status, product sector,
     * competitor), each filled with an "ALL" row first. No spinner shows them here; they reach the
     * filter hierarchy screens only through showFilterHierarchy.
     */
    public ArrayList<DbCategoryBase> categoryList3, categoryList4, categoryList5, categoryList6;
    /**
     * Every hierarchy row that loadCategorySpinner1 keeps in hierarchy mode, at any level, with
     * its level stored in childCount. loadCategorySpinner2 and loadHierarchySpinner pick the
     * level-2 rows from this list.
     */
    public ArrayList<DbCategoryBase> hierarchyList;
    public TextView categoryText1, categoryText2, statusText;
    public Button categoryButton3;
    public FormCustomization configHelper;
    public CustomerSequenceDao customerDataHelper;
    public CustomerOperations countDataHelper;
    public ArrayList<FilterResponse> filterResponses;
    /**
     * Descriptions of the current status choice and the level 3 to 6 choices, sent to
     * FilterHierarchyV3. An empty string is sent as the localized All text instead.
     */
    public String statusLabel = "", categoryLabel3 = "", categoryLabel4 = "", categoryLabel5 = "", categoryLabel6 = "";
    /**
     * Code placed in the type 2 default response and in the NORM_ALL_ID extra for the all choice.
     */
    public String allValue = "ALL";
    /**
     * Passed unchanged to the existing-customer screen by startAddExistingCustomerIntent; nothing
     * in this class assigns them.
     */
    public int weekNumber = -1, dayNumber = -1, workingDay = 0;
    /**
     * Each spinner flag stays false until its spinner's first onItemSelected, which the initial
     * selection fires. That first callback records the code without refiltering. existingMode
     * makes searches and spinner changes filter the existing-customer lists instead of
     * customerList.
     */
    public boolean spinner1Ready = false, spinner2Ready = false, spinner3Ready = false, existingMode = false;
    /**
     * Customers in the current result whose service status is 1 or 5. For non-null data, both
     * filter passes reset it to 0 before counting. loadCustomers adds to it only for rows that are
     * not updated items.
     */
    public int servicedCount = 0;
    /**
     * Code of the current single selection for each level; "ALL" turns that level off.
     * category1Code and category2Code steer applySimpleFilters, the level-2 lists and the older
     * hierarchy screen. The other four are applied by both filter passes through the filterBy
     * helpers.
     */
    public String category1Code = "ALL",
            category2Code = "ALL",
            category3Code = "ALL",
            category4Code = "ALL",
            productSectorCode = "ALL",
            competitorCode = "ALL";
    /**
     * Status type chosen through a filter response. 0 means none, and showFilterHierarchy then
     * sends the first status row's number instead.
     */
    public int statusCode = 0;

    /**
     * Field and value pair built by buildStatusFilter. null, or a null first entry, means no
     * status filter. filterByStatus switches on the first entry and compares the second only for
     * ServiceStatus.
     */
    public String[] statusFilterArgs = null;

    /**
     * Current search query; the empty string means no search. onKeyDown resets it when the search
     * view collapses.
     */
    public CharSequence searchText = "";
    public Handler uiHandler = new Handler();

    public int pendingRequestCode = -1;

    /**
     * Codes chosen for the first category level. null or empty means every first-level category
     * passes. applyFilterResponses replaces the list as a whole, so it can become null.
     */
    public ArrayList<MultiFilter> selectedMultiFilters1 = new ArrayList<>();

    /**
     * Second-level codes, with the same rules. A second-level code only narrows the first-level
     * code it starts with; applyFilters shows a worked case.
     */
    public ArrayList<MultiFilter> selectedMultiFilters2 = new ArrayList<>();

    /**
     * Removes one filter button's choice and rebuilds filterResponses. For a multi-select level
     * only the tapped code is dropped, and when it is a first-level code the second-level codes
     * starting with it go too. Default entries are then added for any of types 2 to 6 the list
     * lacks, the trimmed responses are added back, and the filters and button bar are rebuilt.
     */
    public BroadcastReceiver filterChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent receiveIntent) {

            // index gets the type of the second-level response that lost codes, filterType the
            // type of the multi-select response the tap came from; -1 means not found.
            int index = -1, filterType = -1;

            String removedCategoryCode = "";

            FilterResponse removedResponse = null;

            // Only the order filter changed action is handled; other actions fall through without
            // effect.
            if(receiveIntent.getAction().equals("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED")) {

                FilterResponse removeResponse = receiveIntent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER");

                // A non-null multi-filter list marks a multi-select level; the second extra then
                // names the single code to drop.
                if(removeResponse.getMultiFilters() != null) {

                    MultiFilter singleFilter = receiveIntent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_MULTI_FILTER");

                    // The whole response is taken out here and added back below with whatever
                    // codes it still holds.
                    filterResponses.remove(removeResponse);

                    // Drops each entry whose code equals the tapped code, ignoring case, and
                    // records the level type and the code for the cascade below.
                    for(int i = 0; i < removeResponse.getMultiFilters().size(); i++) {

                        if(removeResponse.getMultiFilters().get(i).getCode().equalsIgnoreCase(singleFilter.getCode())) {

                            removeResponse.getMultiFilters().remove(i);

                            filterType = removeResponse.getType();

                            removedCategoryCode = singleFilter.getCode();
                        }
                    }

                    // Type 0 is the first category level. Its second-level codes are taken from
                    // whichever response now stands first in filterResponses.
                    if(filterType == 0) {

                        removedResponse = filterResponses.get(0);

                        if(removedResponse.getMultiFilters() != null && removedResponse.getMultiFilters().size() > 0) {

                            boolean firstMatched = false;

                            Iterator<MultiFilter> iterator = removedResponse.getMultiFilters().iterator();

                            while(iterator.hasNext()) {

                                MultiFilter record = iterator.next();

                                // A second-level code belongs to the removed first-level code when
                                // it starts with it. E.g. removing "A" drops "A1" and "A2" but
                                // keeps "B1".
                                if(record.getCode().startsWith(removedCategoryCode)) {

                                    iterator.remove();

                                    // The response leaves filterResponses once, on the first
                                    // match, however many codes it loses. index records its type
                                    // so it can be added back.
                                    if(!firstMatched) {

                                        filterResponses.remove(removedResponse);

                                        firstMatched = true;
                                    }

                                    index = removedResponse.getType();
                                }
                            }
                        }
                    }
                }
                else {

                    // A single-choice response has no multi list and is simply removed; the
                    // defaults below bring its level back to All.
                    filterResponses.remove(removeResponse);
                }

                /*Rebuilding Response*/

                if(!filterResponses.contains(new FilterResponse(2, "-1"))) {

                    // A default all entry is added when the contains probe, which uses
                    // FilterResponse's equality, finds no type 2 match. Types 3 to 6 repeat this
                    // below with the literal "ALL" code; type 2 uses allValue.
                    filterResponses.add(new FilterResponse(2, allValue, getString(R.string.Msg_All)));
                }

                if(!filterResponses.contains(new FilterResponse(3, "-1"))) {

                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                }

                if(!filterResponses.contains(new FilterResponse(4, "-1"))) {

                    filterResponses.add(new FilterResponse(4, "ALL", getString(R.string.Msg_All)));
                }

                if(!filterResponses.contains(new FilterResponse(5, "-1"))) {

                    filterResponses.add(new FilterResponse(5, "ALL", getString(R.string.Msg_All)));
                }

                if(!filterResponses.contains(new FilterResponse(6, "-1"))) {

                    filterResponses.add(new FilterResponse(6, "ALL", getString(R.string.Msg_All)));
                }

                // Codes remain on the removed response, so it returns as Selected with them. The
                // trimmed second-level response returns beside it when one was found.
                if(removeResponse.getMultiFilters() != null && removeResponse.getMultiFilters().size() > 0) {

                    filterResponses.add(new FilterResponse(filterType, "Selected", getString(R.string.Msg_MultiSelected), removeResponse.getMultiFilters()));

                    if(removedResponse != null && index != -1) {

                        filterResponses.add(new FilterResponse(index, "Selected", getString(R.string.Msg_MultiSelected), removedResponse.getMultiFilters()));
                    }
                }
                else if(removeResponse.getMultiFilters() != null && removeResponse.getMultiFilters().size() == 0) {

                    // No codes remain. The level returns with the All text and a null list, which
                    // applyFilterResponses turns into a null selection, and a trimmed second level
                    // returns as a plain ALL entry.
                    filterResponses.add(new FilterResponse(filterType, "Selected", getString(R.string.Msg_All), null));

                    if(removedResponse != null && index != -1) {

                        filterResponses.add(new FilterResponse(index, "ALL", getString(R.string.Msg_All)));
                    }
                }

                // Copies every response into the filter fields and refilters, then redraws the
                // buttons from the same list.
                applyFilterResponses();

                CommonMethodsV2.buildFilterButtons(CustomerSelectionBase.this, filterBar, filterResponses);
            }
        }
    };

    /**
     * These four static helpers only forward to the matching instance method of the given screen;
     * the listener in showAddChoiceDialog calls them.
     */
    public static void startAddNewCustomer(CustomerSelectionBase customerSelectionBase) {
        customerSelectionBase.startAddNewCustomerIntent();
    }

    public static void showPromptMessage(CustomerSelectionBase customerSelectionBase, String message) {
        customerSelectionBase.showPromptDialog(message);
    }

    public static void startAddExistingCustomer(CustomerSelectionBase customerSelectionBase) {
        customerSelectionBase.startAddExistingCustomerIntent();
    }

    public static void startAddProspectCustomer(CustomerSelectionBase customerSelectionBase) {
        customerSelectionBase.startAddProspectIntent();
    }

    /**
     * While printing, the query is ignored. Otherwise it is stored in searchText and in the
     * history, and the list for the current mode is refiltered. In existing mode that is the
     * existing-customer list of CustomerSelectionExistingV2 for UI version 1 or of
     * CustomerSelectionExisting otherwise; in any other mode it is customerList.
     */
    @Override
    public void onSearchQueryChanged(String query) {

        if (appState.printing) {

            AppUtils.showDatabaseUpdateDialog();
        } else {

            searchText = query;

            AppUtils.saveHistory(this, query);

            if(existingMode) {

                if(RouteSettings.getUiVersion() == 1) {

                    if(useSimpleFilter) {

                        applySimpleFilters(CustomerSelectionExistingV2.existingCustomers);

                    }
                    else {

                        applyFilters(CustomerSelectionExistingV2.existingCustomers);
                    }
                }
                else {

                    if(useSimpleFilter) {

                        applySimpleFilters(CustomerSelectionExisting.loadedCustomers);

                    }
                    else {

                        applyFilters(CustomerSelectionExisting.loadedCustomers);
                    }
                }
            }
            else {

                if(useSimpleFilter) {

                    applySimpleFilters(customerList);
                }
                else {

                    applyFilters(customerList);
                }
            }
        }
    }

    /**
     * Maps a status row type to the field and value that filterByStatus checks. E.g. 2 gives
     * ServiceStatus 0 and 7 gives ServiceStatus 5. Types 0, 8 and any unlisted type leave both
     * entries null, which every filter path reads as no status filter. For types 4, 5 and 9 to 13
     * filterByStatus reads only the field name.
     */
    public String[] buildStatusFilter(int i) {

        String[] filterArgs = new String[2];

        switch (i) {

            case 1:

                filterArgs[0] = "ServiceStatus";
                filterArgs[1] = String.valueOf(1);

                break;

            case 2:

                filterArgs[0] = "ServiceStatus";
                filterArgs[1] = String.valueOf(0);

                break;

            case 3:

                filterArgs[0] = "ServiceStatus";
                filterArgs[1] = String.valueOf(4);

                break;

            case 4:

                filterArgs[0] = "TotalOSBills";
                filterArgs[1] = "0";

                break;

            case 5:

                filterArgs[0] = "SequenceNumber";
                filterArgs[1] = "-2";

                break;

            case 6:

                filterArgs[0] = "ServiceStatus";
                filterArgs[1] = String.valueOf(2);

                break;

            case 7:

                filterArgs[0] = "ServiceStatus";
                filterArgs[1] = String.valueOf(5);

                break;

            case 9:

                filterArgs[0] = "NeverBuyOutlets";
                filterArgs[1] = String.valueOf(8);

                break;

            case 10:

                filterArgs[0] = "NonGeoCodedOutlets";
                filterArgs[1] = String.valueOf(9);

                break;

            case 11:

                filterArgs[0] = "GeoCodedOutlets";
                filterArgs[1] = String.valueOf(10);

                break;
            case 12:

                filterArgs[0] = "Delivered";
                filterArgs[1] = "1";

                break;
            case 13:

                filterArgs[0] = "Undelivered";
                filterArgs[1] = "2";

                break;
        }

        return filterArgs;
    }

    /**
     * Each spinner button opens its spinner's dropdown as if the spinner itself were tapped; other
     * view ids do nothing.
     */
    public void btnSpinnerDropDown(View view) {

        if(appState.printing) {

            AppUtils.showDatabaseUpdateDialog();
        }
        else {

            switch (view.getId()) {

                case R.id.btnSpinner1:

                    categorySpinner1.performClick();

                    break;

                case R.id.btnSpinner2:

                    categorySpinner2.performClick();

                    break;

                case R.id.btnSpinner3:

                    statusSpinner.performClick();

                    break;
            }
        }
    }

    /**
     * Splits the query on spaces and requires every term to appear, ignoring case, in the display
     * indicator, the name or the EAN number. E.g. "abc 12" matches a customer named "ABC STORE"
     * only if "12" also occurs in one of the three. An empty query, or an empty term from doubled
     * spaces, matches any customer, since contains("") is true.
     */
    public boolean matchesSearch(CustomerDetails customer) {

        boolean isSearchMatched = false;

        String[] searchTexts;
        try {

            if (String.valueOf(searchText).contains(" ")) {
                searchTexts = String.valueOf(searchText).split(" ");
            } else
                searchTexts = new String[]{String.valueOf(searchText)};

            // The loop stops at the first term that no field contains and returns false. The name
            // is read without a null check, so a null name throws; the catch logs it and returns
            // the flag as it stood.
            for (String searchTerm : searchTexts) {

                if ((customer.getDisplayIndicator() != null && customer.getDisplayIndicator().toUpperCase().contains(searchTerm.toUpperCase())) ||
                        customer.getCustomerName().toUpperCase().contains(searchTerm.toUpperCase()) ||
                        (customer.getEanNumber() != null && customer.getEanNumber().toUpperCase().contains(searchTerm.toUpperCase()))) {

                    isSearchMatched = true;

                    continue;
                }

                isSearchMatched = false;

                break;
            }

            return isSearchMatched;
        } catch (Exception ex) {
            AppLogger.logException("wildCardFilter", ex, getClass().getSimpleName());
        }

        return isSearchMatched;
    }

    /**
     * Returns the customer when it passes the current status filter and null when it does not, so
     * callers add only non-null results. With no status filter every customer passes unchanged.
     * Any exception also yields null, which drops the customer.
     */
    public CustomerDetails filterByStatus(CustomerDetails customer) {
        try {

            if (statusFilterArgs == null || statusFilterArgs[0] == null)
                return customer;

            switch (statusFilterArgs[0]) {

                case "ServiceStatus":

                    // Only the values 0, 1, 2, 4 and 5 are tested; any other ServiceStatus value
                    // in the filter matches no customer.
                    if (statusFilterArgs[1].equals(String.valueOf(1))) {

                        if (customer.getServiceStatus() == 1)
                            return customer;
                    } else if (statusFilterArgs[1].equals(String.valueOf(0))) {

                        if (customer.getServiceStatus() == 0)
                            return customer;
                    } else if (statusFilterArgs[1].equals(String.valueOf(2))) {

                        if (customer.getServiceStatus() == 2)
                            return customer;
                    } else if (statusFilterArgs[1].equals(String.valueOf(4))) {

                        if (customer.getServiceStatus() == 4)
                            return customer;
                    } else if (statusFilterArgs[1].equals(String.valueOf(5))) {

                        if (customer.getServiceStatus() == 5)
                            return customer;
                    }

                    break;

                case "TotalOSBills":

                    if (customer.getOutstandingBills() > 0.0)
                        return customer;

                    break;

                case "SequenceNumber":

                    if (customer.getSequenceNumber() == -2)
                        return customer;

                    break;

                case "NeverBuyOutlets":

                    // Keeps customers for which AppUtils.getDateDifference on the last invoice
                    // date, taken as an absolute value, exceeds AppSettings.getSequenceFlag().
                    if (Math.abs(AppUtils.getDateDifference(customer.getLastInvoiceDate())) > AppSettings.getSequenceFlag())
                        return customer;

                    break;

                case "NonGeoCodedOutlets":

                    // The geo codes are the Double.toString strings set in loadCustomers, so a
                    // stored zero reads "0.0". This case needs both codes to be zero and the next
                    // case needs both to be non-zero, so a customer with exactly one zero
                    // coordinate matches neither.
                    if (customer.getGeoCodeX().equals("0.0") && customer.getGeoCodeY().equals("0.0"))
                        return customer;

                    break;

                case "GeoCodedOutlets":

                    if (!customer.getGeoCodeX().equals("0.0") && !customer.getGeoCodeY().equals("0.0"))
                        return customer;

                    break;

                case "Delivered":

                    // Delivered means a positive delivered count; Undelivered means exactly zero.
                    if (customer.getDeliveredCount() > 0)
                        return customer;

                    break;

                case "Undelivered":

                    if (customer.getDeliveredCount() == 0)
                        return customer;

                    break;
            }

            return null;
        } catch (Exception ex) {

            AppLogger.logException("filterStatusData", ex, getClass().getSimpleName());
        }

        return null;
    }

    // keeps the customers having the selected competitor code in any of their five competitor slots
    public ArrayList<CustomerDetails> filterByProductSector1(ArrayList<CustomerDetails> data) {

        // Builds a new list and leaves the input untouched. Each slot is compared as
        // String.valueOf of an int, so "ALL" never matches; callers only call this when
        // competitorCode is not "ALL". An exception part-way returns the customers matched so far.
        ArrayList<CustomerDetails> records = new ArrayList<>();

        try
        {
            for(CustomerDetails detail : data) {
                // check IDs one-by-one
                if(competitorCode.equals(String.valueOf(detail.getCompetitorCode1())) ||
                    competitorCode.equals(String.valueOf(detail.getCompetitorCode2())) ||
                    competitorCode.equals(String.valueOf(detail.getCompetitorCode3())) ||
                    competitorCode.equals(String.valueOf(detail.getCompetitorCode4())) ||
                    competitorCode.equals(String.valueOf(detail.getCompetitorCode5()))) records.add(detail);
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("filterProductSectorCode", ex, getClass().getSimpleName());
        }

        return records;
    }

    /**
     * Opens the filter hierarchy screen for a result with request code 5: FilterHierarchyV3 for UI
     * version 1, FilterHierarchy otherwise. The level lists travel through static fields, not
     * extras, so they must be assigned before startActivityForResult. i is the level to open: -1
     * from openCategoryFilter, 1 to 3 from ontvSpnCategoryClick.
     */
    public void showFilterHierarchy(int i) {
        try {

            Intent intent = null;

            if (RouteSettings.getUiVersion() == 1) {

                intent = new Intent(this, FilterHierarchyV3.class);

                ArrayList<String> selectedCodes = new ArrayList<>();
                ArrayList<String> selectedDescriptions = new ArrayList<>();

                // A multi-select level sends only a marker: "Selected" with the multi-selected
                // text when codes are chosen, else "ALL" with the All text. The codes themselves
                // go in the two parcelable lists.
                if (selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0) {

                    selectedCodes.add("Selected");

                    selectedDescriptions.add(getString(R.string.Msg_MultiSelected));
                } else {

                    selectedCodes.add("ALL");

                    selectedDescriptions.add(getString(R.string.Msg_All));
                }

                if (selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0) {

                    selectedCodes.add("Selected");

                    selectedDescriptions.add(getString(R.string.Msg_MultiSelected));
                } else {

                    selectedCodes.add("ALL");

                    selectedDescriptions.add(getString(R.string.Msg_All));
                }

                // With no status chosen (0), the first status row's number is sent, which
                // loadStatusSpinner sets to "ALL"; otherwise the chosen type is sent as text.
                selectedCodes.add(statusCode == 0 ? String.valueOf(serviceStatusList.get(0).getCategoryNumber()) : String.valueOf(statusCode));

                selectedDescriptions.add(!statusLabel.equals("") ? statusLabel : getString(R.string.Msg_All));

                // Levels 3 to 6 add a code only when their list has rows, while a description is
                // added for each of them regardless. An "ALL" code is replaced by the first row's
                // number, which is "ALL" as well.
                if (categoryList3.size() > 0)
                    selectedCodes.add(category3Code.equals("ALL") ? categoryList3.get(0).getCategoryNumber() : category3Code);

                selectedDescriptions.add(!categoryLabel3.equals("") ? categoryLabel3 : getString(R.string.Msg_All));

                if (categoryList4.size() > 0)
                    selectedCodes.add(category4Code.equals("ALL") ? categoryList4.get(0).getCategoryNumber() : category4Code);

                selectedDescriptions.add(!categoryLabel4.equals("") ? categoryLabel4 : getString(R.string.Msg_All));

                if (categoryList5.size() > 0)
                    selectedCodes.add(productSectorCode.equals("ALL") ? categoryList5.get(0).getCategoryNumber() : productSectorCode);

                selectedDescriptions.add(!categoryLabel5.equals("") ? categoryLabel5 : getString(R.string.Msg_All));

                if (categoryList6.size() > 0)
                    selectedCodes.add(competitorCode.equals("ALL") ? categoryList6.get(0).getCategoryNumber() : competitorCode);

                selectedDescriptions.add(!categoryLabel6.equals("") ? categoryLabel6 : getString(R.string.Msg_All));

                FilterHierarchyV3.customerCategories = hierarchyList;

                // Rebuilt on every call, so it holds only the non-empty lists, in level order.
                // EXTRA_FILTER_SIZE carries its size.
                FilterHierarchyV3.levelLists = new ArrayList<>();

                if (categoryList1.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList1);

                if (categoryList2.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList2);

                if (serviceStatusList.size() > 0)
                    FilterHierarchyV3.levelLists.add(serviceStatusList);

                if (categoryList3.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList3);

                if (categoryList4.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList4);

                if (categoryList5.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList5);

                if (categoryList6.size() > 0)
                    FilterHierarchyV3.levelLists.add(categoryList6);

                // The receipt mode is sent as the filter type, with the screen type fixed at 1.
                intent.putExtra(FilterHierarchyV3.EXTRA_FILTER_SIZE, FilterHierarchyV3.levelLists.size());
                intent.putExtra(FilterHierarchyV3.EXTRA_FILTER_TYPE, AppSettings.getReceiptMode());
                intent.putExtra(FilterHierarchyV3.EXTRA_SCREEN_TYPE, 1);
                intent.putExtra(FilterHierarchyV3.EXTRA_SELECTED_FILTER, i);
                // Both multi-select lists are always sent, even when empty.
                intent.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL1, selectedMultiFilters1);
                intent.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL2, selectedMultiFilters2);
                intent.putStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC", selectedDescriptions);
                intent.putStringArrayListExtra(FilterHierarchyV3.EXTRA_SELECTED_ID, selectedCodes);
                intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_NORM_ALL_ID", allValue);
                startActivityForResult(intent, 5);
            } else {

                // The older screen gets one code per level: levels 1 and 2 and status always,
                // levels 3 to 6 when their lists have rows. categoryList1 and categoryList2 must
                // hold their "ALL" row, or get(0) throws and the catch only logs it.
                ArrayList<String> selectedItems = new ArrayList<>();

                selectedItems.add(category1Code.equals("ALL") ? categoryList1.get(0).getCategoryNumber() : category1Code);

                selectedItems.add(category2Code.equals("ALL") ? categoryList2.get(0).getCategoryNumber() : category2Code);

                selectedItems.add(statusCode == 0 ? String.valueOf(serviceStatusList.get(0).getCategoryNumber()) : String.valueOf(statusCode));

                if (categoryList3.size() > 0)
                    selectedItems.add(category3Code.equals("ALL") ? categoryList3.get(0).getCategoryNumber() : category3Code);

                if (categoryList4.size() > 0)
                    selectedItems.add(category4Code.equals("ALL") ? categoryList4.get(0).getCategoryNumber() : category4Code);

                if (categoryList5.size() > 0)
                    selectedItems.add(productSectorCode.equals("ALL") ? categoryList5.get(0).getCategoryNumber() : productSectorCode);

                if (categoryList6.size() > 0)
                    selectedItems.add(competitorCode.equals("ALL") ? categoryList6.get(0).getCategoryNumber() : competitorCode);

                intent = new Intent(this, FilterHierarchy.class);

                FilterHierarchy.customerCategories = hierarchyList;

                FilterHierarchy.hierarchyLevels = new ArrayList<>();

                if (categoryList1.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList1);

                if (categoryList2.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList2);

                if (serviceStatusList.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(serviceStatusList);

                if (categoryList3.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList3);

                if (categoryList4.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList4);

                if (categoryList5.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList5);

                if (categoryList6.size() > 0)
                    FilterHierarchy.hierarchyLevels.add(categoryList6);

                intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
                intent.putExtra(FilterHierarchy.filterTypeKey, AppSettings.getReceiptMode());
                intent.putExtra(FilterHierarchy.screenTypeKey, 1);
                intent.putExtra(FilterHierarchy.selectedFilterKey, i);
                intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedItems);
                startActivityForResult(intent, 5);
            }
        } catch (Exception e) {

            AppLogger.logException("btnCollapseExpandInfo", e, getClass().getSimpleName());
        }
    }

    /**
     * Turns each accepted cursor row into a CustomerDetails, appends it to the static customerList
     * and counts it in customerCount. isUpdatedItems chooses between the change-table fields and
     * the sales-history fields. It must not be null, since it is unboxed. The cursor is closed in
     * the finally block, even when a row throws.
     */
    public void loadCustomers(Cursor c, Boolean isUpdatedItems) {

        String customerNameColumnName = "CustomerNameA";

        String customerNameAColumnName = "CustomerName";

        String language = AppConfig.language;

        // English or no language reads CustomerName as the name and CustomerNameA as the alternate
        // name; any other language swaps the two columns.
        if (language == null || language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

            customerNameColumnName = "CustomerName";
            customerNameAColumnName = "CustomerNameA";
        }

        if (c != null) {

            try {
            if (c.moveToFirst()) {

                boolean isCustomerActive = false;

                do {
                    // A row is accepted when AppConfig.maxItemCount is non-zero or CustomerStatus
                    // is "1" or "2". The flag is only set here and cleared after the row is added,
                    // so a rejected row never inherits acceptance from the row before it.
                    if (AppConfig.maxItemCount != 0 || c.getString(c.getColumnIndex("CustomerStatus")).equals("1")
                            || c.getString(c.getColumnIndex("CustomerStatus")).equals("2"))

                        isCustomerActive = true;

                    if (isCustomerActive) {

                        CustomerDetails customer = new CustomerDetails();

                        // filterByStatus keeps customers with sequence number -2 for status type
                        // 5, the New Customer row.
                        customer.setSequenceNumber(c.getInt(c.getColumnIndex("SequenceNumber")));

                        // Service status 1 or 5 counts as serviced in every count of this class.
                        customer.setServiceStatus(c.getInt(c.getColumnIndex("ServiceStatus")));

                        customer.setCustomerId(c.getInt(c.getColumnIndex("CustomerID")));

                        customer.setCustomerCode(c.getString(c.getColumnIndex("CustomerCode")));

                        customer.setBillToCustomer(c.getString(c.getColumnIndex("BillToCustomer")));

                        customer.setCustomerName(c.getString(c.getColumnIndex(customerNameColumnName)));

                        // Levels 1 and 2 come from the columns numbered by the configured levels.
                        // E.g. indent level 3 and align mode 4 read CategoryCode3 and
                        // CategoryCode4 into category codes 1 and 2.
                        customer.setCategoryCode1(c.getString(c.getColumnIndex("CategoryCode" + AppSettings.getIndentLevel())));

                        customer.setCategoryCode2(c.getString(c.getColumnIndex("CategoryCode" + AppSettings.getAlignMode())));

                        customer.setCategoryCode3(c.getString(c.getColumnIndex("CategoryCode3")));

                        customer.setCategoryCode4(c.getString(c.getColumnIndex("CategoryCode4")));

                        customer.setCategoryCode5(c.getString(c.getColumnIndex("CategoryCode5")));

                        customer.setCategoryCode6(c.getString(c.getColumnIndex("CategoryCode6")));

                        customer.setCategoryCode7(c.getString(c.getColumnIndex("CategoryCode7")));

                        customer.setCategoryCode8(c.getString(c.getColumnIndex("CategoryCode8")));

                        customer.setCategoryCode9(c.getString(c.getColumnIndex("CategoryCode9")));

                        customer.setCustomerNameAlt(c.getString(c.getColumnIndex(customerNameAColumnName)));

                        customer.setAddress1(c.getString(c.getColumnIndex("Address1")));

                        customer.setAddress2(c.getString(c.getColumnIndex("Address2")));

                        customer.setAddress3(c.getString(c.getColumnIndex("Address3")));

                        customer.setCity(c.getString(c.getColumnIndex("City")));

                        customer.setState(c.getString(c.getColumnIndex("State")));

                        customer.setZip(c.getString(c.getColumnIndex("Zip")));

                        customer.setPhone(c.getString(c.getColumnIndex("Phone")));

                        customer.setFax(c.getString(c.getColumnIndex("Fax")));

                        customer.setEmail(c.getString(c.getColumnIndex("Email")));

                        customer.setContactPerson(c.getString(c.getColumnIndex("ContactPerson")));

                        // Read again as an int; the acceptance test above compared its text.
                        customer.setCustomerStatus(c.getInt(c.getColumnIndex("CustomerStatus")));

                        customer.setCategoryCode(c.getString(c.getColumnIndex("CategoryCode")));

                        customer.setNotes(c.getString(c.getColumnIndex("Notes")));

                        customer.setNoOfTills(c.getString(c.getColumnIndex("NoOfTills")));

                        customer.setAreaType(c.getString(c.getColumnIndex("AreaType")));

                        customer.setAddress4(c.getString(c.getColumnIndex("Address4")));

                        customer.setEanNumber(c.getString(c.getColumnIndex("EANNumber")));

                        // Hierarchy code, display indicator and colour are optional. A missing
                        // column or a value that fails to parse skips the rest of this block, and
                        // the row still loads. A parsed value of 1 gives green, any other value
                        // black.
                        try {

                            customer.setHierarchyCode(c.getString(c.getColumnIndex("HierarchyCode")));
                            String displayIndicator = c.getString(c.getColumnIndex("DisplayIndicator"));
                            customer.setDisplayIndicator(displayIndicator);

                            if (displayIndicator != null) {
                                customer.setDisplayColor(Integer.parseInt(customer.getDisplayIndicatorText()) == 1 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.black));
                            }
                        } catch (Exception e) {
                        }

                        // Latitude and longitude come from a separate geo lookup by customer id,
                        // at index 0 and 1. The GeoCodeX and GeoCodeY strings below come from the
                        // cursor row, and the status filters read only those strings.
                        double[] geoCodes = DbCommon.getGeoCodeArray(this, customer.getCustomerId());

                        customer.setLatitude(geoCodes[0]);

                        customer.setLongitude(geoCodes[1]);

                        // The order value is fetched per customer by name and parsed as a float. A
                        // value that does not parse throws out of this method; the cursor is still
                        // closed, and the rows added before it stay in customerList.
                        String orderValue = customerDataHelper.getOrderValue(customer.getCustomerName());

                        customer.setOrderValue(Float.valueOf(orderValue).floatValue());

                        customer.setOldestDate(c.getString(c.getColumnIndex("OldestDate")));

                        customer.setCheckedFlag(c.getFloat(c.getColumnIndex("IsChecked")));

                        customer.setDisplayIndicatorText("0");

                        // Stored as text through Double.toString, so a zero coordinate becomes
                        // "0.0", the form that filterByStatus compares against.
                        customer.setGeoCodeX(Double.toString(c.getDouble(c.getColumnIndex("GeoCodeX"))));

                        customer.setGeoCodeY(Double.toString(c.getDouble(c.getColumnIndex("GeoCodeY"))));

                        // Under the edit form's names: the district is kept in Address3, category 5 as is, the outlet
                        // sub type is the hierarchy code and the outlet type that code's parent.
                        customer.setDistrictId(customer.getAddress3());
                        customer.setCategory5Code(customer.getCategoryCode5());
                        customer.setOutletSubType(customer.getHierarchyCode());
                        customer.setOlTypeCode(customerDataHelper.getOutletType(customer.getHierarchyCode()));
                        // Owner and the change table's outlet fields are read only for updated items; sales history
                        // and the serviced count apply only to the others.
                        if (isUpdatedItems) {

                            customer.setOwnerId(c.getString(c.getColumnIndex("OwnerId")));

                            customer.setDateOfBirth(c.getString(c.getColumnIndex("DateOfBirth")));

                            String outletType = c.getString(c.getColumnIndex("OutletSubType"));

                            customer.setOutletSubType(outletType);

                            customer.setApplyConditionalDiscount(c.getString(c.getColumnIndex("ApplyConditionalDiscount")));

                            // Replaces the outlet type derived from the hierarchy code above with
                            // the one for this row's OutletSubType column.
                            customer.setOlTypeCode(customerDataHelper.getOutletType(outletType));

                            customer.setDistrictDescription(CustomerOperations.getDistrictDescription(customer.getDistrictCode()));

                            customer.setAreaTypeDescription(CustomerOperations.getAreaTypeDescription(customer.getAreaType()));

                            customer.setCstId(c.getInt(c.getColumnIndex("CstID")));

                            // Updated items get -1, a value that loadAchievements never sets; it
                            // sets only 0, 1 or 2.
                            customer.setAchievementStatus(-1);
                        }

                        // Order matters: a null EAN first clears the alternate name, then an empty
                        // display indicator replaces it with the EAN. E.g. a null EAN with an
                        // empty indicator leaves the alternate name null.
                        if (customer.getEanNumber() == null)
                            customer.setCustomerNameAlt("");

                        if (customer.getDisplayIndicator() == null || customer.getDisplayIndicator().length() == 0)
                            customer.setCustomerNameAlt(customer.getEanNumber());

                        // Sales history, enrolment and category id fields. A missing column ends
                        // this block silently, so the fields after it keep their defaults, but the
                        // customer is still added.
                        if (!isUpdatedItems) {
                            try {
                                customer.setCitadel(c.getString(c.getColumnIndex("Citadel")));

                                customer.setLastInvoiceDate(c.getString(c.getColumnIndex("LastInvoiceDate")));

                                customer.setProductSectorCode1(c.getInt(c.getColumnIndex("ProductSectorCode1")));

                                customer.setProductSectorCode2(c.getInt(c.getColumnIndex("ProductSectorCode2")));

                                customer.setProductSectorCode3(c.getInt(c.getColumnIndex("ProductSectorCode3")));

                                customer.setCompetitorId1(c.getInt(c.getColumnIndex("CompetitorID1")));

                                customer.setCompetitorId2(c.getInt(c.getColumnIndex("CompetitorID2")));

                                customer.setCompetitorId3(c.getInt(c.getColumnIndex("CompetitorID3")));

                                customer.setCompetitorId4(c.getInt(c.getColumnIndex("CompetitorID4")));

                                customer.setCompetitorId5(c.getInt(c.getColumnIndex("CompetitorID5")));

                                customer.setLastInvoiceDateText(c.getString(c.getColumnIndex("LastInvoiceDate")));

                                customer.setLastInvoiceAmount(c.getDouble(c.getColumnIndex("LastInvoiceAmount")));

                                customer.setLastReceiptDate(c.getString(c.getColumnIndex("LastReceiptDate")));

                                customer.setLastReceiptAmount(c.getDouble(c.getColumnIndex("LastReceiptAmount")));

                                customer.setLastVisitDate(c.getString(c.getColumnIndex("LastVisitDate")));

                                customer.setAverageSales(c.getDouble(c.getColumnIndex("AverageSales")));

                                customer.setMtdSales(c.getDouble(c.getColumnIndex("MTDSales")));

                                customer.setPerfectStatus(c.getString(c.getColumnIndex("PerfectStatus")));

                                customer.setPointsAccumulated(c.getInt(c.getColumnIndex("PointsAccumulated")));

                                customer.setPointsExpiryDate(c.getString(c.getColumnIndex("PointsExpiryDate")));

                                customer.setSchemeCode(c.getString(c.getColumnIndex("SchemeCode")));

                                customer.setPerfectStoreEnrollEligible(c.getInt(c.getColumnIndex("PerfectStoreEnrollEligible")));

                                customer.setPerfectStoreEnrollStatus(c.getInt(c.getColumnIndex("PerfectStoreEnrollStatus")));

                                customer.setSpwEnrollEligible(c.getInt(c.getColumnIndex("SPWEnrollEligible")));

                                customer.setSpwEnrollStatus(c.getInt(c.getColumnIndex("SPWEnrollStatus")));

                                customer.setCategoryId1(c.getInt(c.getColumnIndex("CategoryCode1")));

                                customer.setCategoryId2(c.getInt(c.getColumnIndex("CategoryCode2")));

                                customer.setCategoryId3(c.getInt(c.getColumnIndex("CategoryCode3")));

                                customer.setCategoryId4(c.getInt(c.getColumnIndex("CategoryCode4")));

                                customer.setCategoryId5(c.getInt(c.getColumnIndex("CategoryCode5")));

                                customer.setCategoryId6(c.getInt(c.getColumnIndex("CategoryCode6")));

                                customer.setCategoryId7(c.getInt(c.getColumnIndex("CategoryCode7")));

                                customer.setCategoryId8(c.getInt(c.getColumnIndex("CategoryCode8")));

                                customer.setCategoryId9(c.getInt(c.getColumnIndex("CategoryCode9")));

                                customer.setScanAllCabinetFlag(c.getInt(c.getColumnIndex("ScanAllCabinetFlag")));

                                customer.setScanWaiveFlag(c.getInt(c.getColumnIndex("ScanWaiveFlag")));

                                customer.setAssetOwnershipStatus(c.getString(c.getColumnIndex("AssetOwnershipStatus")));

                                customer.setBusinessType(c.getInt(c.getColumnIndex("BusinessType")));

                                customer.setTinNumber(c.getString(c.getColumnIndex("TINNumber")));

                                // Achievement rows are queried per customer only for UI version 1;
                                // that query also sets the customer's achievement status.
                                if (RouteSettings.getUiVersion() == 1) {

                                    customer.setAchievements(loadAchievements(customer));
                                }

                                customer.setPreSoldOrder(c.getInt(c.getColumnIndex("PreSoldOrder")));

                                // Any non-zero RetailerCustomerID marks a retailer customer.
                                customer.setRetailerCustomer(c.getInt(c.getColumnIndex("RetailerCustomerID")) != 0);

                            } catch (Exception ex) {

                            }
                        }

                        customerList.add(customer);

                        customerCount++;

                        // Updated rows count toward the total but never toward servicedCount.
                        if (!isUpdatedItems) {

                            if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)
                                servicedCount++;
                        }

                        isCustomerActive = false;
                    }
                } while (c.moveToNext());
            }

            } finally {
                c.close();
            }
        }
    }

    /**
     * Shows the add choices as a list. The tapped item is matched by its text against the New,
     * Existing and Prospect strings, so items must come from those same resources. Prospect opens
     * only when ProspectDetails counts at least one new-customer survey; otherwise a prompt
     * explains. The dialog is cancelled after any tap.
     */
    public final void showAddChoiceDialog(CharSequence[] items) {

        AlertDialog.Builder addDialog = new AlertDialog.Builder(this);

        addDialog.setTitle(getString(R.string.Msg_AddCustomer));

        addDialog.setItems(items, new DebouncedDialogClickListener() {

            @Override
            public void onSafeDialogClick(DialogInterface dialogInterface, int i) {
                if (items[i].equals(CustomerSelectionBase.this.getString(R.string.Msg_New))) {

                    startAddNewCustomer(CustomerSelectionBase.this);

                } else if (items[i].equals(CustomerSelectionBase.this.getString(R.string.Msg_Existing))) {

                    startAddExistingCustomer(CustomerSelectionBase.this);

                } else if (items[i].equals(CustomerSelectionBase.this.getString(R.string.Msg_Prospect))) {

                    ProspectDetails prospects = new ProspectDetails(CustomerSelectionBase.this);

                    if (prospects.countNewCustomerSurveys() > 0) {

                        startAddProspectCustomer(CustomerSelectionBase.this);
                    } else {

                        showPromptMessage(CustomerSelectionBase.this, CustomerSelectionBase.this.getString(R.string.Msg_No_Survey));
                    }
                }

                dialogInterface.cancel();
            }
        });

        addDialog.create().show();
    }

    /**
     * Reads the customer's achievement rows and derives its status: 0 when a row with a non-zero
     * target has a percentage below its first threshold, else 1. It then becomes 2 whenever the
     * achievement flag is not 1 or there are no rows, because the balance flag is raised only
     * inside the loop. E.g. flag 1 and one row at 40 percent with threshold 50 and target 100
     * gives 0. An exception is printed, and the rows read so far are returned without any status
     * set.
     */
    public ArrayList<AchievementInfo> loadAchievements(CustomerDetails customer) {

        ArrayList<AchievementInfo> achievements = new ArrayList<>();

        Cursor c = null;

        try {

            boolean hasThresholdCrossed = false;
            boolean hasAnyBalance = false;

            c = customerDataHelper.getCustomerIqData(customer.getCustomerId());

            String name = "DescriptionA";

            String nameA = "Description";

            String language = AppConfig.language;

            // Same language rule as loadCustomers: English or unset reads Description, any other
            // language reads DescriptionA.
            if (language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                name = "Description";

                nameA = "DescriptionA";
            }

            if (c != null && c.moveToFirst()) {

                do {

                    AchievementInfo info = new AchievementInfo();

                    info.setDescription(c.getString(c.getColumnIndex(name)));

                    info.setDescriptionA(c.getString(c.getColumnIndex(nameA)));

                    info.setTargetAchieved(c.getInt(c.getColumnIndex("TargetAchieved")));

                    info.setPercentageAchieved(c.getInt(c.getColumnIndex("PercentageAchieved")));

                    info.setPercentageAchievedMonth(c.getInt(c.getColumnIndex("PercentageAchievedMonth")));

                    info.setDisplayIndicator(c.getInt(c.getColumnIndex("DisplayIndicator")));

                    // Threshold1 is read as an int and widened to float, then compared with the
                    // int percentage below.
                    info.setThreshold1((float) c.getInt(c.getColumnIndex("Threshold1")));

                    info.setTarget(c.getInt(c.getColumnIndex("Target")));

                    // The TillDateTarget column feeds both setBalanceUnused and setTillDateTarget.
                    info.setBalanceUnused(c.getInt(c.getColumnIndex("TillDateTarget")));

                    info.setTillDateTarget(c.getInt(c.getColumnIndex("TillDateTarget")));

                    info.setMonthTarget(c.getInt(c.getColumnIndex("MonthTarget")));

                    info.setThresholdMonthTarget((double) c.getInt(c.getColumnIndex("ThresholdMonthTarget")));

                    info.setBalance(c.getInt(c.getColumnIndex("Balance")));

                    info.setThresholdBalance((double) c.getInt(c.getColumnIndex("ThresholdBalance")));

                    if (info.getPercentageAchieved() < info.getThreshold1() && info.getTarget() != 0)
                        hasThresholdCrossed = true;

                    if (AppSettings.getAchievementFlag() == 1)
                        hasAnyBalance = true;

                    achievements.add(info);

                } while (c.moveToNext());
            }

            if (hasThresholdCrossed)
                customer.setAchievementStatus(0);
            else
                customer.setAchievementStatus(1);

            if (!hasAnyBalance)
                customer.setAchievementStatus(2);

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {

            // Closes the cursor on every path, including when an exception stopped the loop.
            if (c != null && !c.isClosed())

                c.close();
        }

        return achievements;
    }

    /**
     * Keeps customers whose category 4 id, as text, equals category4Code; loadActiveStatusSpinner
     * gives that level the codes "1", "0" and "2". Returns a new list, holding the matches found
     * so far if an exception is thrown.
     */
    public ArrayList<CustomerDetails> filterByCategoryStatus(ArrayList<CustomerDetails> data) {

        ArrayList<CustomerDetails> customerList = new ArrayList<>();

        try {

            for (CustomerDetails customer : data)
                if (category4Code.equals(String.valueOf(customer.getCategoryCode4Id())))
                    customerList.add(customer);

        } catch (Exception e) {

            AppLogger.logException("filterCustomerCategoryStatus", e, getClass().getSimpleName());
        }

        return customerList;
    }

    /**
     * Keeps customers whose category 3 text equals category3Code exactly; loadCategorySpinner4
     * stores the level 3 numbers as the text of an int. Returns a new list.
     */
    public ArrayList<CustomerDetails> filterByCategory3(ArrayList<CustomerDetails> arrayList) {

        ArrayList<CustomerDetails> customerList = new ArrayList<>();

        try {

            for (CustomerDetails customer : arrayList)
                if (category3Code.equals(customer.getCategoryCode3Text()))
                    customerList.add(customer);
        } catch (Exception e) {

            AppLogger.logException("filterCustomerCategoryThree", e, getClass().getSimpleName());
        }

        return customerList;
    }

    /**
     * Modal prompt whose single OK button only dismisses it. It is not cancelable, so Back and
     * outside taps do not close it.
     */
    public final void showPromptDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setTitle(getString(R.string.Msg_Prompt));

        alertBuilder.setMessage(message).setCancelable(false).setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog ad = alertBuilder.create();

        ad.show();
    }

    // keeps the customers having the selected product sector in any of their three sector slots
    public ArrayList<CustomerDetails> filterByProductSector2(ArrayList<CustomerDetails> data) {

        // Same rules as filterByProductSector1, reading productSectorCode and the three product
        // sector slots instead.
        ArrayList<CustomerDetails> records = new ArrayList<>();

        try
        {
            for(CustomerDetails detail : data)
                // check IDs one-by-one
                if(productSectorCode.equals(String.valueOf(detail.getProductSectorCode1())) ||
                    productSectorCode.equals(String.valueOf(detail.getProductSectorCode2())) ||
                    productSectorCode.equals(String.valueOf(detail.getProductSectorCode3()))) records.add(detail);
        }
        catch (Exception ex)
        {
            AppLogger.logException("filterProductSectorCode", ex, getClass().getSimpleName());
        }

        return records;
    }

    /**
     * Full filter pass over data. Each customer goes to one branch, chosen by which of search,
     * first-level codes, second-level codes and status filter are active, most combined case
     * first. It is kept when it meets all of them. The result is then narrowed by the four extra
     * codes and passed to onListFiltered, and counts, footer and All labels are refreshed. A null
     * data list changes nothing.
     */
    public void applyFilters(ArrayList<CustomerDetails> data) {

        if (data != null) {

            ArrayList<CustomerDetails> customerList = new ArrayList<>();

            servicedCount = 0;

            try {

                for (int i = 0; i < data.size(); i++) {

                    CustomerDetails customer = data.get(i);

                    String category1 = "", category2 = "", category = "";

                    // Receipt mode 0 compares the two stored category codes exactly; other modes
                    // compare the hierarchy text by prefix. The other form stays empty, and ""
                    // equals or starts with a selected code only when that code is itself empty,
                    // so in practice one rule applies per mode.
                    if (AppSettings.getReceiptMode() == 0) {

                        if (customer.getCategoryCode1() != null)

                            category1 = customer.getCategoryCode1().replace("'", "");

                        if (customer.getCategoryCode2() != null)

                            category2 = customer.getCategoryCode2().replace("'", "");
                    } else {

                        if (customer.getCategoryCodeText() != null)

                            category = customer.getCategoryCodeText().replace("'", "");
                    }

                    // Nothing is selected, so no customer is collected here; after the loop the
                    // whole input list is used instead.
                    if (searchText.equals("") && (selectedMultiFilters1 == null || selectedMultiFilters1.size() <= 0)
                            && (selectedMultiFilters2 == null || selectedMultiFilters2.size() <= 0)
                            && (statusFilterArgs == null || statusFilterArgs[0] == null))

                        continue;

                    else if (!searchText.equals("") && selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0
                            && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0
                            && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        boolean firstFlag = false, secondFlag = false;

                        String code = "";

                        // Picks the first selected first-level code the customer belongs to, and
                        // only if the search matches. code remembers it for the second-level
                        // check.
                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (matchesSearch(customer) && (category1.equals(code1.getCode()) || category.startsWith(code1.getCode()))) {

                                firstFlag = true;

                                code = code1.getCode();

                                break;
                            }
                        }

                        // a second-level selection only restricts customers whose first-level code has children selected
                        if (firstFlag) {

                            // Worked case: first level {A, B}, second level {A1}. For a customer
                            // in A with second level A2, the flag starts true, drops because A1
                            // starts with A, and stays false because A2 is not A1, so the customer
                            // is left out. A customer in B stays true, since A1 does not start
                            // with B.
                            secondFlag = true;

                            for (MultiFilter code2 : selectedMultiFilters2) {

                                if (code2.getCode().startsWith(code))

                                    secondFlag = false;

                                if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                    secondFlag = true;

                                    break;
                                }
                            }
                        }

                        // Status is checked last; filterByStatus returns null for a miss.
                        if (secondFlag) {

                            customer = filterByStatus(customer);

                            if (customer != null)

                                customerList.add(customer);
                        }
                    } else if (!searchText.equals("") && selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0
                            && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0) {

                        // Same two-level test as the branch above, without the status check.
                        boolean firstFlag = false, secondFlag = false;

                        String code = "";

                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (matchesSearch(customer) && (category1.equals(code1.getCode()) || category.startsWith(code1.getCode()))) {

                                firstFlag = true;

                                code = code1.getCode();

                                break;
                            }
                        }

                        if (firstFlag) {

                            secondFlag = true;

                            for (MultiFilter code2 : selectedMultiFilters2) {

                                if (code2.getCode().startsWith(code))

                                    secondFlag = false;

                                if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                    secondFlag = true;

                                    break;
                                }
                            }
                        }

                        if (secondFlag)

                            customerList.add(customer);
                    } else if (!searchText.equals("") && selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0
                            && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        // Each selected code is tested on its own, so a customer matching two of
                        // them is added once per match, e.g. prefix codes A and AB in hierarchy
                        // mode.
                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (matchesSearch(customer) && (category1.equals(code1.getCode()) || category.startsWith(code1.getCode()))) {

                                CustomerDetails filtered = filterByStatus(customer);

                                if (filtered != null)

                                    customerList.add(filtered);
                            }
                        }
                    } else if (!searchText.equals("") && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0
                            && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        // Second level alone with search and status; each selected code is tested
                        // as in the first-level case above.
                        for (MultiFilter code2 : selectedMultiFilters2) {

                            if (matchesSearch(customer) && (category2.equals(code2.getCode()) || category.startsWith(code2.getCode()))) {

                                CustomerDetails filtered = filterByStatus(customer);

                                if (filtered != null)

                                    customerList.add(filtered);
                            }
                        }
                    } else if (selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0
                            && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0
                            && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        // Both levels and status without search: the parent and child rule of the
                        // worked case, then filterByStatus.
                        boolean firstFlag = false, secondFlag = false;

                        String code = "";

                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (category1.equals(code1.getCode()) || category.startsWith(code1.getCode())) {

                                firstFlag = true;

                                code = code1.getCode();

                                break;
                            }
                        }

                        if (firstFlag) {

                            secondFlag = true;

                            for (MultiFilter code2 : selectedMultiFilters2) {

                                if (code2.getCode().startsWith(code))

                                    secondFlag = false;

                                if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                    secondFlag = true;

                                    break;
                                }
                            }
                        }

                        if (secondFlag) {

                            customer = filterByStatus(customer);

                            if (customer != null)

                                customerList.add(customer);
                        }
                    } else if (!searchText.equals("") && selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0) {

                        // No status check here; the customer is added once for each matching
                        // first-level code.
                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (matchesSearch(customer) && (category1.equals(code1.getCode()) || category.startsWith(code1.getCode())))

                                customerList.add(customer);
                        }
                    } else if (!searchText.equals("") && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0) {

                        for (MultiFilter code2 : selectedMultiFilters2) {

                            if (matchesSearch(customer) && (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())))

                                customerList.add(customer);
                        }
                    } else if (!searchText.equals("") && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        // Search and status only; both must pass.
                        if (matchesSearch(customer)) {

                            customer = filterByStatus(customer);

                            if (customer != null)

                                customerList.add(customer);
                        }
                    } else if (selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0 && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (category1.equals(code1.getCode()) || category.startsWith(code1.getCode())) {

                                CustomerDetails filtered = filterByStatus(customer);

                                if (filtered != null)

                                    customerList.add(filtered);
                            }
                        }
                    } else if (selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0 && statusFilterArgs != null && statusFilterArgs[0] != null) {

                        for (MultiFilter code2 : selectedMultiFilters2) {

                            if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                CustomerDetails filtered = filterByStatus(customer);

                                if (filtered != null)

                                    customerList.add(filtered);
                            }
                        }
                    } else if (selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0 && selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0) {

                        // Both levels without search or status, using the same parent and child
                        // rule.
                        boolean firstFlag = false, secondFlag = false;

                        String code = "";

                        for (MultiFilter code1 : selectedMultiFilters1) {

                            if (category1.equals(code1.getCode()) || category.startsWith(code1.getCode())) {

                                firstFlag = true;

                                code = code1.getCode();

                                break;
                            }
                        }

                        if (firstFlag) {

                            secondFlag = true;

                            for (MultiFilter code2 : selectedMultiFilters2) {

                                if (code2.getCode().startsWith(code))

                                    secondFlag = false;

                                if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                    secondFlag = true;

                                    break;
                                }
                            }
                        }

                        if (secondFlag)

                            customerList.add(customer);
                    } else if (matchesSearch(customer) && !searchText.equals("") ||
                            selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0 || selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0 ||
                            statusFilterArgs != null && statusFilterArgs[0] != null) {

                        // Reached only when a single criterion is active: search alone (the &&
                        // binds before the ||, so a non-matching customer is skipped), one code
                        // list alone, or the status filter alone. With a status filter every
                        // customer goes through filterByStatus. Otherwise the one code list is
                        // matched, or for search alone the customer is kept.
                        if (statusFilterArgs != null && statusFilterArgs[0] != null) {

                            customer = filterByStatus(customer);

                            if (customer != null)

                                customerList.add(customer);
                        } else {

                            if (selectedMultiFilters1 != null && selectedMultiFilters1.size() > 0) {

                                for (MultiFilter code1 : selectedMultiFilters1) {

                                    if (category1.equals(code1.getCode()) || category.startsWith(code1.getCode())) {

                                        CustomerDetails filtered = filterByStatus(customer);

                                        if (filtered != null)

                                            customerList.add(filtered);
                                    }
                                }
                            }

                            if (selectedMultiFilters2 != null && selectedMultiFilters2.size() > 0) {

                                for (MultiFilter code2 : selectedMultiFilters2) {

                                    if (category2.equals(code2.getCode()) || category.startsWith(code2.getCode())) {

                                        CustomerDetails filtered = filterByStatus(customer);

                                        if (filtered != null)

                                            customerList.add(filtered);
                                    }
                                }
                            }

                            // Search alone: neither code list is set, so the customer that passed
                            // the search is kept.
                            if ((selectedMultiFilters1 == null || selectedMultiFilters1.size() == 0) && (selectedMultiFilters2 == null || selectedMultiFilters2.size() == 0))

                                customerList.add(customer);
                        }
                    }
                }

                // Same test as the first branch. With nothing selected the input list itself is
                // narrowed; otherwise the collected matches are.
                if (searchText.equals("") && (selectedMultiFilters1 == null || selectedMultiFilters1.size() <= 0)
                        && (selectedMultiFilters2 == null || selectedMultiFilters2.size() <= 0)
                        && (statusFilterArgs == null || statusFilterArgs[0] == null)) {

                    if (!category3Code.equals("ALL"))

                        data = filterByCategory3(data);

                    if (!category4Code.equals("ALL"))

                        data = filterByCategoryStatus(data);

                    if (!productSectorCode.equals("ALL"))

                        data = filterByProductSector2(data);

                    if (!competitorCode.equals("ALL"))

                        data = filterByProductSector1(data);

                    // When none of the four codes applies, this is the caller's own list, e.g. the
                    // static customerList, not a copy.
                    onListFiltered(data);

                    customerCount = data.size();

                    for (int i = 0; i < data.size(); i++) {

                        CustomerDetails customer = data.get(i);

                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)

                            servicedCount++;
                    }
                } else {

                    // The four extra codes narrow the matches in the order category 3, category 4,
                    // product sector, competitor; each step returns a new list.
                    if (!category3Code.equals("ALL"))

                        customerList = filterByCategory3(customerList);

                    if (!category4Code.equals("ALL"))

                        customerList = filterByCategoryStatus(customerList);

                    if (!productSectorCode.equals("ALL"))

                        customerList = filterByProductSector2(customerList);

                    if (!competitorCode.equals("ALL"))

                        customerList = filterByProductSector1(customerList);

                    onListFiltered(customerList);

                    // The footer total follows the list shown, not the number of customers loaded.
                    customerCount = customerList.size();

                    for (int i = 0; i < customerList.size(); i++) {

                        CustomerDetails customer = customerList.get(i);

                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)

                            servicedCount++;
                    }
                }

                updateFooter();

                // A level label showing only the All text gets the level's name in front, e.g.
                // "Region (All)". Mode 0 takes the name from the denomination labels; other modes
                // take it from the CUSTOMER hierarchy level names.
                if (categoryText1.getText().toString().equals(getString(R.string.Msg_All))) {

                    String hierarchyLabel1 = "";

                    if (AppSettings.getReceiptMode() == 0)
                        hierarchyLabel1 = AppSettings.getDenominationLabel(AppSettings.getIndentLevel());
                    else
                        hierarchyLabel1 = DbCommon.getHierarchyLevelName(this, "CUSTOMER", AppSettings.getIndentLevel());

                    if (hierarchyLabel1 != null && hierarchyLabel1.length() > 0)

                        categoryText1.setText(hierarchyLabel1 + " (" + getString(R.string.Msg_All) + ")");
                }

                if (categoryText2.getText().toString().equals(getString(R.string.Msg_All))) {

                    String hierarchyLabel2 = "";

                    if (AppSettings.getReceiptMode() == 0)

                        hierarchyLabel2 = AppSettings.getDenominationLabel(AppSettings.getAlignMode());
                    else
                        hierarchyLabel2 = DbCommon.getHierarchyLevelName(this, "CUSTOMER", AppSettings.getAlignMode());

                    if (hierarchyLabel2 != null && hierarchyLabel2.length() > 0)

                        categoryText2.setText(hierarchyLabel2 + " (" + getString(R.string.Msg_All) + ")");
                }
            } catch (Exception ex) {

                AppLogger.logException("filterdData", ex, getClass().getSimpleName());
            }
        }
    }

    /**
     * Filter pass for the single spinner codes instead of the multi-select lists: category1Code
     * and category2Code together with search and status. Otherwise it follows applyFilters, with
     * the same branch order, the same level 3 to 6 narrowing and the same counts and labels.
     */
    public void applySimpleFilters(ArrayList<CustomerDetails> data) {

        if (data != null) {

            ArrayList<CustomerDetails> records = new ArrayList<>();

            servicedCount = 0;

            try {

                // Declared outside the loop so that the test after it can read them; with empty
                // data they stay "0", which selects the nothing-selected path. "ALL" becomes "0",
                // so a real category code of "0" also reads as no selection.
                String spinCategory1 = "0", spinCategory2 = "0";

                for (int i = 0; i < data.size(); i++) {

                    CustomerDetails customer = data.get(i);

                    String category1 = "", category2 = "", category = "";

                    if (AppSettings.getReceiptMode() == 0) {

                        if (customer.getCategoryCode1() != null)

                            category1 = customer.getCategoryCode1().replace("'", "");

                        if (customer.getCategoryCode2() != null)

                            category2 = customer.getCategoryCode2().replace("'", "");

                        if (category1Code.equals("ALL"))

                            spinCategory1 = "0";

                        else
                            spinCategory1 = category1Code;

                        if (category2Code.equals("ALL"))

                            spinCategory2 = "0";

                        else
                            spinCategory2 = category2Code;
                    } else {

                        if (customer.getCategoryCodeText() != null)

                            category = customer.getCategoryCodeText().replace("'", "");

                        if (category1Code.equals("ALL"))

                            spinCategory1 = "0";

                        else
                            spinCategory1 = category1Code;

                        if (category2Code.equals("ALL"))

                            spinCategory2 = "0";
                        else
                            spinCategory2 = category2Code;
                    }

                    // Customers are only collected when something is selected; with nothing
                    // selected the loop adds nothing and the whole list is used after it.
                    if (!searchText.equals("") || !spinCategory1.equals("0") || !spinCategory2.equals("0") || (statusFilterArgs != null && statusFilterArgs[0] != null)) {

                        if (!searchText.equals("") && !spinCategory1.equals("0") && !spinCategory2.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null)) {

                            // In hierarchy mode both codes are tested as prefixes of the one
                            // hierarchy text; in mode 0 each code is compared with its own level.
                            if (matchesSearch(customer) && (category1.equals(spinCategory1) && category2.equals(spinCategory2)
                                    || category.startsWith(spinCategory1) && category.startsWith(spinCategory2))) {

                                customer = filterByStatus(customer);

                                if (customer != null)

                                    records.add(customer);
                            }
                        } else if (!searchText.equals("") && !spinCategory1.equals("0") && !spinCategory2.equals("0")) {

                            if (matchesSearch(customer) && (category1.equals(spinCategory1) && category2.equals(spinCategory2)
                                    || category.startsWith(spinCategory1) && category.startsWith(spinCategory2)))

                                records.add(customer);

                        } else if (!searchText.equals("") && !spinCategory1.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null)) {

                            // Level 1 with search and status; level 2 is not selected here.
                            if (matchesSearch(customer) && (category1.equals(spinCategory1) || category.startsWith(spinCategory1))) {

                                customer = filterByStatus(customer);

                                if (customer != null)

                                    records.add(customer);
                            }

                        } else if (!searchText.equals("") && !spinCategory2.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null)) {

                            if (matchesSearch(customer) && (category2.equals(spinCategory2) || category.startsWith(spinCategory2))) {

                                customer = filterByStatus(customer);

                                if (customer != null)

                                    records.add(customer);
                            }

                        } else if (!spinCategory1.equals("0") && !spinCategory2.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null)) {

                            // Both levels and status, without search.
                            if (category1.equals(spinCategory1) && category2.equals(spinCategory2)
                                    || category.startsWith(spinCategory1) && category.startsWith(spinCategory2))
                            {
                                customer = filterByStatus(customer);

                                if (customer != null)

                                    records.add(customer);
                            }
                        }
                        else if (!searchText.equals("") && !spinCategory1.equals("0"))
                        {
                            // Search with level 1 only.
                            if (matchesSearch(customer) && (category1.equals(spinCategory1) || category.startsWith(spinCategory1)))
                                records.add(customer);
                        }
                        else if (!searchText.equals("") && !spinCategory2.equals("0"))
                        {
                            if (matchesSearch(customer) && (category2.equals(spinCategory2) || category.startsWith(spinCategory2)))
                                records.add(customer);
                        }
                        else if (!searchText.equals("") && (statusFilterArgs != null && statusFilterArgs[0] != null))
                        {
                            // Search with status only; both must pass.
                            if (matchesSearch(customer))
                            {
                                customer = filterByStatus(customer);

                                if (customer != null)
                                    records.add(customer);
                            }
                        }
                        else if (!spinCategory1.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null))
                        {
                            if (category1.equals(spinCategory1) || category.startsWith(spinCategory1))
                            {
                                customer = filterByStatus(customer);

                                if (customer != null)
                                    records.add(customer);
                            }
                        }
                        else if (!spinCategory2.equals("0") && (statusFilterArgs != null && statusFilterArgs[0] != null))
                        {
                            if (category2.equals(spinCategory2) || category.startsWith(spinCategory2))
                            {
                                customer = filterByStatus(customer);

                                if (customer != null)
                                    records.add(customer);
                            }
                        }
                        else if (!spinCategory1.equals("0") && !spinCategory2.equals("0"))
                        {
                            // Both levels without search or status.
                            if ((category1.equals(spinCategory1) && category2.equals(spinCategory2)) ||
                                    (category.startsWith(spinCategory1) && category.startsWith(spinCategory2)))
                                records.add(customer);
                        }
                        else
                        {
                            // Reached when exactly one of search, level 1, level 2 or status is
                            // active. Each test carries its own guard, so only the active one can
                            // match. E.g. with only category2Code "X", customers whose level-2
                            // code is "X", or whose hierarchy text starts with "X", are kept.
                            if ((matchesSearch(customer) && !searchText.equals("")) || (!spinCategory1.equals("0") && category1.equals(spinCategory1)) ||
                                    (!spinCategory2.equals("0") && category2.equals(spinCategory2)) || (!spinCategory1.equals("0") && category.startsWith(spinCategory1)) ||
                                    (!spinCategory2.equals("0") && category.startsWith(spinCategory2)) || (statusFilterArgs != null && statusFilterArgs[0] != null))
                            {
                                if (statusFilterArgs != null && statusFilterArgs[0] != null)
                                {
                                    customer = filterByStatus(customer);

                                    if (customer != null)
                                        records.add(customer);
                                }
                                else
                                    records.add(customer);
                            }
                        }
                    }
                }

                if (searchText.equals("") && spinCategory1.equals("0") && spinCategory2.equals("0") && (statusFilterArgs == null || statusFilterArgs[0] == null))
                {
                    if (!category3Code.equals("ALL"))
                        data = filterByCategory3(data);

                    if (!category4Code.equals("ALL"))
                        data = filterByCategoryStatus(data);

                    if (!productSectorCode.equals("ALL"))
                        data = filterByProductSector2(data);

                    if (!competitorCode.equals("ALL"))
                        data = filterByProductSector1(data);

                    onListFiltered(data);

                    customerCount = data.size();

                    for(int i = 0; i < data.size(); i++)
                    {
                        CustomerDetails customer = data.get(i);

                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)
                            servicedCount++;
                    }
                }
                else
                {
                    // Same narrowing order as applyFilters.
                    if (!category3Code.equals("ALL"))
                        records = filterByCategory3(records);

                    if (!category4Code.equals("ALL"))
                        records = filterByCategoryStatus(records);

                    if (!productSectorCode.equals("ALL"))
                        records = filterByProductSector2(records);

                    if (!competitorCode.equals("ALL"))
                        records = filterByProductSector1(records);

                    onListFiltered(records);

                    customerCount = records.size();

                    for (int i = 0; i < records.size(); i++)
                    {
                        CustomerDetails customer = records.get(i);

                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)
                            servicedCount++;
                    }
                }

                updateFooter();

                if (categoryText1.getText().toString().equals(getString(R.string.Msg_All)))
                {
                    String hierarchyLabel1 = "";

                    if (AppSettings.getReceiptMode() == 0)
                        hierarchyLabel1 = AppSettings.getDenominationLabel(AppSettings.getIndentLevel());
                    else
                        hierarchyLabel1 = DbCommon.getHierarchyLevelName(this, "CUSTOMER", AppSettings.getIndentLevel());

                    if (hierarchyLabel1 != null && hierarchyLabel1.length() > 0)
                        categoryText1.setText(hierarchyLabel1 + " (" + getString(R.string.Msg_All) + ")");
                }

                if (categoryText2.getText().toString().equals(getString(R.string.Msg_All)))
                {
                    String hierarchyLabel2 = "";

                    if (AppSettings.getReceiptMode() == 0)
                        hierarchyLabel2 = AppSettings.getDenominationLabel(AppSettings.getAlignMode());
                    else
                        hierarchyLabel2 = DbCommon.getHierarchyLevelName(this, "CUSTOMER", AppSettings.getAlignMode());

                    if (hierarchyLabel2 != null && hierarchyLabel2.length() > 0)
                        categoryText2.setText(hierarchyLabel2 + " (" + getString(R.string.Msg_All) + ")");
                }
            } catch (Exception ex) {

                AppLogger.logException("filterdData", ex, getClass().getSimpleName());
            }
        }
    }

    /**
     * Hook called by both filter passes with the final list; it does nothing here, so a subclass
     * can override it to show the list. The list can be the caller's own list, so changing it
     * changes the source.
     */
    public void onListFiltered(ArrayList<CustomerDetails> customerList) {
    }

    /**
     * Opens the existing-customer picker for a result with request code 3 while
     * AppConfig.existingCustomerLimit is below the route's limit; otherwise shows the limit toast.
     * UI version 1 uses CustomerSelectionExistingV2. The week, day and working-day fields go along
     * as extras.
     */
    public final void startAddExistingCustomerIntent() {
        try {
            if (AppConfig.existingCustomerLimit < RouteSettings.getExistingCustomerLimit()) {

                Intent intent = null;
                if (RouteSettings.getUiVersion() == 1) {
                    intent = new Intent(this, CustomerSelectionExistingV2.class);
                } else {
                    intent = new Intent(this, CustomerSelectionExisting.class);
                }

                intent.putExtra("CustomerStatus", 0);

                intent.putExtra("WeekNumber", weekNumber);

                intent.putExtra("DayNumber", dayNumber);

                intent.putExtra("WorkingDay", workingDay);

                startActivityForResult(intent, 3);

            } else
                Toast.makeText(this, getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            AppLogger.logException("addExistingCustomer", e, getClass().getSimpleName());
        }
    }

    /**
     * Opens the new-customer form for a result with request code 1 while the route deviation count
     * from CustomerOperations is below the route's new-customer limit; otherwise shows the same
     * limit toast. Any ADD_EDIT_CUSTOMER body customization selects CustomerAddEditV1 over
     * CustomerAddEdit; both get CustomerStatus 0.
     */
    public final void startAddNewCustomerIntent() {
        try {

            if (countDataHelper.getTotalRouteDeviates(Boolean.valueOf(true)) < RouteSettings.getNewCustomerLimit()) {

                Intent intent;
                if (configHelper.getCustomizationCount("ADD_EDIT_CUSTOMER", "ADD_EDIT_CUSTOMER_BODY") > 0L) {
                    intent = new Intent(this, CustomerAddEditV1.class);
                    intent.putExtra("CustomerStatus", 0);
                } else {
                    intent = new Intent(this, CustomerAddEdit.class);
                    intent.putExtra("CustomerStatus", 0);
                }

                startActivityForResult(intent, 1);
            } else
                Toast.makeText(this, getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            AppLogger.logException("addNewCustomer", e, getClass().getSimpleName());
        }
    }

    /**
     * Started without a result, unlike the add-customer screens. A prospect is no customer: the
     * current customer (and its survey key) is cleared, so the prospect's surveys are not limited
     * to the plan of a customer whose profile was opened before.
     */
    public final void startAddProspectIntent() {
        try {
            new CustomerData(this);

            Intent intent;
            // Any ADD_EDIT_PROSPECT body customization selects ProspectAddEditV1 over
            // ProspectAddEdit.
            if (configHelper.getCustomizationCount("ADD_EDIT_PROSPECT", "ADD_EDIT_PROSPECT_BODY") > 0L) {
                intent = new Intent(this, ProspectAddEditV1.class);
            } else {
                intent = new Intent(this, ProspectAddEdit.class);
            }

            startActivity(intent);

        } catch (Exception e) {

            AppLogger.logException("addProspectCustomer", e, getClass().getSimpleName());
        }
    }

    /**
     * -1 opens the hierarchy screen with no level preselected.
     */
    public void openCategoryFilter() {
       showFilterHierarchy(-1);
    }

    /**
     * Binds views and helpers and creates the status list and the level 3 to 6 lists. It must run
     * after the layout is set, since findViewById returns null before that, and before the spinner
     * loaders, which add to these lists. A failure is logged, and the fields after it stay null.
     */
    public void initialize() {

        try {

            getString(R.string.Msg_All);

            getString(R.string.Msg_All);

            appState = ((XnappPreSalesMain)getApplicationContext());

            configHelper = new FormCustomization(this);

            customerDataHelper = new CustomerSequenceDao(this);

            countDataHelper = new CustomerOperations(this);

            listView = (ListView) findViewById(android.R.id.list);

            // Only these five lists are created here; categoryList1, categoryList2 and
            // hierarchyList are created by the spinner loaders.
            serviceStatusList = new ArrayList<>();
            categoryList3 = new ArrayList<>();
            categoryList4 = new ArrayList<>();
            categoryList5 = new ArrayList<>();
            categoryList6 = new ArrayList<>();

            categorySpinner1 = (Spinner) findViewById(R.id.spinner1);

            categorySpinner2 = (Spinner) findViewById(R.id.spinner2);

            statusSpinner = (Spinner) findViewById(R.id.spinner3);


            Button button1 = (Button) findViewById(R.id.btnSpinner1);

            Button button2 = (Button) findViewById(R.id.btnSpinner2);

            categoryButton3 = (Button) findViewById(R.id.btnSpinner3);

            categoryText1 = (TextView) findViewById(R.id.tvSpnCategory1);

            categoryText2 = (TextView) findViewById(R.id.tvSpnCategory2);

            statusText = (TextView) findViewById(R.id.tvSpnCategoryRB);

            infoLayout = (LinearLayout) findViewById(R.id.linInfo);

            infoLayout.setVisibility(View.GONE);
        } catch (Exception e) {

            AppLogger.logException("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Order matters: spinner 1 builds hierarchyList, which spinner 2 reads in hierarchy mode. Each
     * loader catches and logs its own failures, so the next one still runs.
     */
    public void loadAdvanceSpinners() {
        try {

            loadCategorySpinner1();

            loadCategorySpinner2();

            loadStatusSpinner();
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner", e, getClass().getSimpleName());
        }
    }

    /**
     * Fills spinner 1 and categoryList1 in step, with "ALL" first. Receipt mode 0 lists the
     * categories of the indent level. Other modes read every hierarchy row and filter it below:
     * kept rows of any level go into hierarchyList, and rows at the indent level also go into the
     * spinner.
     */
    public void loadCategorySpinner1() {

        try {

            ArrayList<String> hierarchyCodes = DbCommon.getCustomerHierarchyCodes(this);

            categoryList1 = new ArrayList<>();

            hierarchyList = new ArrayList<>();

            Cursor c;

            if (AppSettings.getReceiptMode() == 0)

                c = DbCommon.getCustomerCategoryDetails(this, AppSettings.getIndentLevel());
            else
                c = DbCommon.getCustomerHierarchies(this);

            // A local adapter; spinner 2 instead keeps its adapter in the categoryAdapter field.
            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase categoryObject1 = new DbCategoryBase();

            categoryObject1.setType(0);

            categoryObject1.setCategoryNumber("ALL");

            categoryObject1.setCategoryDescription(getString(R.string.Msg_All));

            categoryAdapter.add(getString(R.string.Msg_All));

            categoryList1.add(categoryObject1);

            String hierarchyNameColumn = "Hierarchy_NameA";

            String hierarchyNameAltColumn = "Hierarchy_Name";

            String language = AppConfig.language;

            if (language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                hierarchyNameColumn = "Hierarchy_Name";

                hierarchyNameAltColumn = "Hierarchy_NameA";
            }

            if (c != null) {

                if (c.moveToFirst()) {

                    do {

                        DbCategoryBase categoryObject = new DbCategoryBase();

                        if (AppSettings.getReceiptMode() == 0) {

                            categoryObject.setCategoryNumber(c.getString(c.getColumnIndex("CategoryNumber")));

                            categoryObject.setCategoryDescription(c.getString(c.getColumnIndex("CategoryDescription")));

                            categoryAdapter.add(c.getString(c.getColumnIndex("CategoryDescription")));

                            categoryList1.add(categoryObject);
                        } else {

                            // The hierarchy level is kept in childCount, which
                            // loadCategorySpinner2 and loadHierarchySpinner compare with the align
                            // level.
                            int hierarchyLevel = c.getInt(c.getColumnIndex("Hierarchy_Level"));

                            categoryObject.setChildCount(hierarchyLevel);

                            String categoryCode = c.getString(c.getColumnIndex("Parent_Hierarchy"));

                            categoryObject.setCategoryNumber(categoryCode);

                            categoryObject.setCategoryDescription(c.getString(c.getColumnIndex(hierarchyNameColumn)));

                            // Falls back to the other language's name when the preferred one is
                            // null or empty.
                            if (categoryObject.getCategoryDescription() == null || categoryObject.getCategoryDescription().length() == 0)

                                categoryObject.setCategoryDescription(c.getString(c.getColumnIndex(hierarchyNameAltColumn)));

                            // only hierarchies that prefix one of the customer hierarchy codes are kept
                            for (int i = 0; i < hierarchyCodes.size(); i++) {

                                // E.g. with customer codes 0102 and 0301, a row 01 is kept and a
                                // row 02 is dropped. The break stops at the first match, so each
                                // row is added once.
                                if (hierarchyCodes.get(i).startsWith(categoryCode)) {

                                    if (hierarchyLevel == AppSettings.getIndentLevel()) {

                                        categoryAdapter.add(categoryObject.getCategoryDescription());

                                        categoryList1.add(categoryObject);
                                    }

                                    hierarchyList.add(categoryObject);

                                    break;
                                }
                            }
                        }
                    } while (c.moveToNext());
                }

                c.close();
            }

            categorySpinner1.setAdapter(categoryAdapter);

            // A fresh adapter selects position 0, so this shows the All description.
            if (categoryList1.get(categorySpinner1.getSelectedItemPosition()) != null)

                categoryText1.setText(categoryList1.get(categorySpinner1.getSelectedItemPosition()).getCategoryDescription());

            categorySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The spinner position indexes categoryList1 because the two were filled in
                    // the same order.
                    category1Code = categoryList1.get(categorySpinner1.getSelectedItemPosition()).getCategoryNumber();

                    // In hierarchy mode the level-2 choices depend on the level-1 code, so spinner
                    // 2 is rebuilt for it.
                    if (AppSettings.getReceiptMode() == 1)
                        loadHierarchySpinner();

                    if (spinner1Ready) {

                        // In existing mode this always filters
                        // CustomerSelectionExisting.loadedCustomers, whatever the UI version.
                        if (existingMode) {

                            if (!useSimpleFilter)
                                applyFilters(CustomerSelectionExisting.loadedCustomers);
                            else
                                applySimpleFilters(CustomerSelectionExisting.loadedCustomers);
                        } else {

                            if (!useSimpleFilter)
                                applyFilters(customerList);

                            else
                                applySimpleFilters(customerList);
                        }
                    }

                    spinner1Ready = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner1", e, getClass().getSimpleName());
        }
    }

    /**
     * Fills spinner 2 and categoryList2, with "ALL" first. Receipt mode 0 lists the categories of
     * the align level. Other modes take hierarchyList rows at the align level whose code starts
     * with category1Code. The adapter is kept in the categoryAdapter field, which
     * loadHierarchySpinner later clears and refills.
     */
    public void loadCategorySpinner2() {
        try {

            categoryList2 = new ArrayList<>();

            Cursor c = null;

            if (AppSettings.getReceiptMode() == 0) {

                c = DbCommon.getCustomerCategoryDetails(this, AppSettings.getAlignMode());
            }

            categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase categoryObject2 = new DbCategoryBase();

            categoryObject2.setType(0);

            categoryObject2.setCategoryNumber("ALL");

            categoryObject2.setCategoryDescription(getString(R.string.Msg_All));

            categoryAdapter.add(getString(R.string.Msg_All));

            categoryList2.add(categoryObject2);

            if (AppSettings.getReceiptMode() == 0) {

                String hierarchyNameColumn = "Hierarchy_NameA";

                String hierarchyNameAltColumn = "Hierarchy_Name";

                String language = AppConfig.language;

                if (language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                    hierarchyNameColumn = "Hierarchy_Name";

                    hierarchyNameAltColumn = "Hierarchy_NameA";
                }

                if (c != null) {

                    if (c.moveToFirst()) {

                        do {

                            DbCategoryBase categoryObject = new DbCategoryBase();

                            if (AppSettings.getReceiptMode() == 0) {

                                categoryObject.setCategoryNumber(c.getString(c.getColumnIndex("CategoryNumber")));

                                categoryObject.setCategoryDescription(c.getString(c.getColumnIndex("CategoryDescription")));

                                categoryAdapter.add(c.getString(c.getColumnIndex("CategoryDescription")));
                            } else {

                                categoryObject.setCategoryNumber(c.getString(c.getColumnIndex("Parent_Hierarchy")));

                                categoryObject.setCategoryDescription(c.getString(c.getColumnIndex(hierarchyNameColumn)));

                                if (categoryObject.getCategoryDescription() == null || categoryObject.getCategoryDescription().length() == 0)

                                    categoryObject.setCategoryDescription(c.getString(c.getColumnIndex(hierarchyNameAltColumn)));

                                categoryAdapter.add(categoryObject.getCategoryDescription());
                            }

                            categoryList2.add(categoryObject);

                        } while (c.moveToNext());
                    }

                    c.close();
                }
            } else {

                // Hierarchy mode runs no query here; rows come from hierarchyList, so
                // loadCategorySpinner1 must have run first.
                for (int i = 0; i < hierarchyList.size(); i++) {

                    DbCategoryBase object = hierarchyList.get(i);

                    if (object.getChildCount() == AppSettings.getAlignMode() && object.getCategoryNumber().startsWith(category1Code)) {

                        categoryAdapter.add(object.getCategoryDescription());

                        categoryList2.add(object);
                    }
                }
            }

            categorySpinner2.setAdapter(categoryAdapter);

            // A fresh adapter selects position 0, so this shows the All description.
            if (categoryList2.get(categorySpinner2.getSelectedItemPosition()) != null)

                categoryText2.setText(categoryList2.get(categorySpinner2.getSelectedItemPosition()).getCategoryDescription());

            categorySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    category2Code = categoryList2.get(categorySpinner2.getSelectedItemPosition()).getCategoryNumber();

                    // The else below belongs to the existingMode test, so both paths wait until
                    // the first selection has passed.
                    if (spinner2Ready)

                        if (existingMode) {

                            if (!useSimpleFilter) {

                                applyFilters(CustomerSelectionExisting.loadedCustomers);
                            } else {

                                applySimpleFilters(CustomerSelectionExisting.loadedCustomers);
                            }
                        } else {

                            if (!useSimpleFilter) {

                                applyFilters(customerList);

                            } else {

                                applySimpleFilters(customerList);
                            }
                        }

                    spinner2Ready = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner2", e, getClass().getSimpleName());
        }
    }

    /**
     * A dialog still showing when its activity is destroyed leaks its window, so it is dismissed
     * before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing())

                progressDialog.dismiss();
        } catch (Exception e) {

            AppLogger.logException("onDestroy", e, getClass().getSimpleName());
        }

        super.onDestroy();
    }

    /**
     * A first Back press (repeats ignored) flags BeatSelectionV2 for a refresh. Unless printing,
     * it then collapses an open search view, clearing the query and saving the history, or
     * finishes the screen, and the event is consumed; with no toolbar found it is consumed without
     * either. While printing the dialog shows and false is returned. Volume keys open the scanner.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            BeatSelectionV2.refreshRequired = true;

            if (!appState.printing) {

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);

                if (toolbar != null) {
                    if (toolbar.hasExpandedActionView()) {
                        // Collapse the action view
                        toolbar.collapseActionView();
                        searchText = "";
                        AppUtils.saveHistoryToFile(this);

                    } else {
                        // Otherwise finish the activity
                        finish();

                    }
                }

                return true;
            } else
                AppUtils.showDatabaseUpdateDialog();

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            openScanner();

            return true;
        }

        return false;
    }

    /**
     * Request code 2 is the one openScanner passes when checking the camera permission. Once it is
     * granted, the scanner opens with request code 7 and the same fade as openScanner. A denial or
     * an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Intent i = null;

        try {
            if (grantResults.length > 0) {

                if (requestCode == 2) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        i = new Intent(this, ContinuousCaptureActivity.class);

                        i.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
                    }
                }
            }

            if (i != null) {

                startActivityForResult(i, 7);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {

            AppLogger.logException("onRequestPermissionsResult", e, getClass().getName());
        }
    }

    /**
     * Maps the three label views to hierarchy levels 1 to 3; any other view opens nothing.
     */
    public void ontvSpnCategoryClick(View view) {

        int rbIndex = -1;

        switch (view.getId()) {

            case R.id.tvSpnCategory1:
                rbIndex = 1;

                break;

            case R.id.tvSpnCategory2:
                rbIndex = 2;

                break;

            case R.id.tvSpnCategoryRB:
                rbIndex = 3;

                break;
        }

        if (rbIndex != -1)

            showFilterHierarchy(rbIndex);
    }

    /**
     * Builds serviceStatusList and the adapter rows in the same order, with "ALL" first, because
     * the listener indexes the list by spinner position. Route type 8 gets the geocode and
     * new-customer rows; other routes get the visit, invoice, new-customer and never-buy rows.
     * Route type 6 adds delivered and undelivered. Rows are appended without clearing, so a second
     * call without a fresh initialize lists every row twice.
     */
    public void loadStatusSpinner() {
        try {
            ArrayAdapter<String> xnappAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

            xnappAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase categoryObject7 = new DbCategoryBase();

            categoryObject7.setCategoryNumber("ALL");

            categoryObject7.setType(0);

            categoryObject7.setCategoryDescription(getString(R.string.Msg_All));

            serviceStatusList.add(categoryObject7);

            if(RouteControlDao.getRouteType() == 8)
            {
                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("10");

                categoryObject7.setType(10);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_NonGeocodeOutlets));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("11");

                categoryObject7.setType(11);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_GeocodeOutlets));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("5");

                categoryObject7.setType(5);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_New_Customer));

                serviceStatusList.add(categoryObject7);
            }
            else
            {
                // E.g. choosing Unserviced (type 2) makes buildStatusFilter return ServiceStatus
                // 0, and New Customer (type 5) keeps customers with sequence number -2.
                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("1");

                categoryObject7.setType(1);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_SalesVisited));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("7");

                categoryObject7.setType(7);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_SalesNotVisited));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("3");

                categoryObject7.setType(3);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_No_SaleVisited));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("6");

                categoryObject7.setType(6);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_No_SaleNotVisited));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("2");

                categoryObject7.setType(2);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_Unserviced));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("4");

                categoryObject7.setType(4);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_OS_Invoices));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("5");

                categoryObject7.setType(5);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_New_Customer));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("9");

                categoryObject7.setType(9);

                categoryObject7.setCategoryDescription(getString(R.string.Msg_NeverBuyOutlets));

                serviceStatusList.add(categoryObject7);
            }

            if(RouteControlDao.getRouteType() == 6)
            {

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("12");

                categoryObject7.setType(12);

                categoryObject7.setCategoryDescription(getString(R.string.Fltr_Delivered));

                serviceStatusList.add(categoryObject7);

                categoryObject7 = new DbCategoryBase();

                categoryObject7.setCategoryNumber("13");

                categoryObject7.setType(13);

                categoryObject7.setCategoryDescription(getString(R.string.Fltr_Undelivered));

                serviceStatusList.add(categoryObject7);

            }

            // Labels must follow the same order as the rows above, including the route type
            // branches, or a tap filters by the wrong row.
            xnappAdapter.add(getString(R.string.Msg_All));

            if(RouteControlDao.getRouteType() == 8) {

                xnappAdapter.add(getString(R.string.Msg_NonGeocodeOutlets));
                xnappAdapter.add(getString(R.string.Msg_GeocodeOutlets));
                xnappAdapter.add(getString(R.string.Msg_New_Customer));
            }
            else
            {
                xnappAdapter.add(getString(R.string.Msg_SalesVisited));
                xnappAdapter.add(getString(R.string.Msg_SalesNotVisited));
                xnappAdapter.add(getString(R.string.Msg_No_SaleVisited));
                xnappAdapter.add(getString(R.string.Msg_No_SaleNotVisited));
                xnappAdapter.add(getString(R.string.Msg_Unserviced));
                xnappAdapter.add(getString(R.string.Msg_OS_Invoices));
                xnappAdapter.add(getString(R.string.Msg_New_Customer));
                xnappAdapter.add(getString(R.string.Msg_NeverBuyOutlets));
            }

            if(RouteControlDao.getRouteType() == 6) {
                xnappAdapter.add(getString(R.string.Fltr_Delivered));
                xnappAdapter.add(getString(R.string.Fltr_Undelivered));
            }

            xnappAdapter.notifyDataSetChanged();

            statusSpinner.setAdapter(xnappAdapter);

            // Position 0 after setAdapter, so this shows the All description.
            if (serviceStatusList.get(statusSpinner.getSelectedItemPosition()) != null)

                statusText.setText(serviceStatusList.get(statusSpinner.getSelectedItemPosition()).getCategoryDescription());

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter rows follow serviceStatusList, whose type is the buildStatusFilter
                    // key of each row.
                    statusFilterArgs = buildStatusFilter(serviceStatusList.get(position).getType());

                    if (statusSpinner.getSelectedItem() != null)

                        statusText.setText(statusSpinner.getSelectedItem().toString());

                    if (spinner3Ready) {

                        if (existingMode) {

                            if (!useSimpleFilter)
                                applyFilters(CustomerSelectionExisting.loadedCustomers);

                            else
                                applySimpleFilters(CustomerSelectionExisting.loadedCustomers);

                        } else {

                            if (!useSimpleFilter)

                                applyFilters(customerList);

                            else

                                applySimpleFilters(customerList);
                        }
                    }

                    spinner3Ready = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner3", e, getClass().getSimpleName());
        }
    }

    /**
     * Reloads categoryList3 from the level 3 customer categories, with "ALL" first and the level 3
     * label. Each number is stored as text and as the type. It feeds only the filter hierarchy
     * screens; no spinner here shows it.
     */
    public void loadCategorySpinner4() {
        try {

            categoryList3.clear();

            Cursor categoryCursor = CustomerData.getCustomerCategories(this, 3, -1);

            DbCategoryBase categoryObject3 = new DbCategoryBase();

            categoryObject3.setCategoryNumber("ALL");

            categoryObject3.setType(0);

            categoryObject3.setCategoryDescription(AppSettings.getLabel3() + "(" + getString(R.string.Msg_All) + ")");

            categoryList3.add(categoryObject3);

            if (categoryCursor != null) {

                if (categoryCursor.moveToFirst()) {

                    do {

                        DbCategoryBase categoryObject = new DbCategoryBase();

                        categoryObject.setCategoryNumber(String.valueOf(categoryCursor.getInt(categoryCursor.getColumnIndex("CategoryNumber"))));

                        categoryObject.setType(categoryCursor.getInt(categoryCursor.getColumnIndex("CategoryNumber")));

                        categoryObject.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex("CategoryDescription")));

                        categoryList3.add(categoryObject);

                    } while (categoryCursor.moveToNext());
                }

                categoryCursor.close();
            }
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner4", e, getClass().getSimpleName());
        }
    }

    /**
     * Fixed rows for level 4: ALL, then active 1, inactive 0 and closed 2. filterByCategoryStatus
     * matches the chosen number against each customer's category 4 id.
     */
    public void loadActiveStatusSpinner() {
        try {
            categoryList4.clear();

            DbCategoryBase categoryObject5 = new DbCategoryBase();

            categoryObject5.setCategoryNumber("ALL");

            categoryObject5.setType(0);

            categoryObject5.setCategoryDescription(getString(R.string.AdvList_Status) + "(" + getString(R.string.Msg_All) + ")");

            categoryList4.add(categoryObject5);

            DbCategoryBase activeStatus = new DbCategoryBase();

            activeStatus.setCategoryNumber(String.valueOf(1));

            activeStatus.setType(1);

            activeStatus.setCategoryDescription(getString(R.string.Msg_Active));

            categoryList4.add(activeStatus);

            DbCategoryBase inactiveStatus = new DbCategoryBase();

            inactiveStatus.setCategoryNumber(String.valueOf(0));

            inactiveStatus.setType(0);

            inactiveStatus.setCategoryDescription(getString(R.string.Msg_Inactive));

            categoryList4.add(inactiveStatus);

            DbCategoryBase closedStatus = new DbCategoryBase();

            closedStatus.setCategoryNumber(String.valueOf(2));

            closedStatus.setType(2);

            closedStatus.setCategoryDescription(getString(R.string.Msg_Closed));

            categoryList4.add(closedStatus);
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner5", e, getClass().getSimpleName());
        }
    }

    /**
     * Reloads categoryList5 from the product sector descriptions, with "ALL" first. Each list id
     * becomes both number and type, so a chosen number matches the text form of the sector slots
     * that filterByProductSector2 compares.
     */
    public void loadProductSectorSpinner() {
        try {

            categoryList5.clear();

            ArrayList<ListItem> listItems = new ArrayList<ListItem>();

            Cursor c = CustomerData.getProductSectorDescriptions(this);

            if (c != null) {

                if (c.moveToFirst()) {

                    do {

                        ListItem productList = new ListItem();

                        productList.setListId(c.getInt(c.getColumnIndex("ListIDCode")));

                        productList.setDescription(c.getString(c.getColumnIndex("Description")));

                        listItems.add(productList);

                    } while (c.moveToNext());
                }

                c.close();
            }

            DbCategoryBase categoryObject1 = new DbCategoryBase();

            categoryObject1.setCategoryNumber("ALL");

            categoryObject1.setType(0);

            categoryObject1.setCategoryDescription(getString(R.string.Msg_Product_Sector) + "(" + getString(R.string.Msg_All) + ")");

            categoryList5.add(categoryObject1);

            for (ListItem items : listItems) {

                DbCategoryBase itemCategory = new DbCategoryBase();

                itemCategory.setCategoryNumber(String.valueOf(items.getListId()));

                itemCategory.setType(items.getListId());

                itemCategory.setCategoryDescription(items.getDescription());

                categoryList5.add(itemCategory);
            }
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner6", e, getClass().getSimpleName());
        }
    }

    /**
     * Reloads categoryList6 from the competitor descriptions in the same way; a chosen number
     * becomes competitorCode for filterByProductSector1.
     */
    public void loadCompetitorSpinner() {
        try {

            categoryList6.clear();

            ArrayList<ListItem> listItems = new ArrayList<ListItem>();

            Cursor c = CustomerData.getCompetitorDescriptions(this);

            if (c != null) {

                if (c.moveToFirst()) {

                    do {

                        ListItem productList = new ListItem();

                        productList.setListId(c.getInt(c.getColumnIndex("ListIDCode")));

                        productList.setDescription(c.getString(c.getColumnIndex("Description")));

                        listItems.add(productList);

                    } while (c.moveToNext());
                }

                c.close();
            }

            DbCategoryBase categoryObject1 = new DbCategoryBase();

            categoryObject1.setCategoryNumber("ALL");

            categoryObject1.setType(0);

            categoryObject1.setCategoryDescription(getString(R.string.Msg_Competeter_Survey) + "(" + getString(R.string.Msg_All) + ")");

            categoryList6.add(categoryObject1);

            for (ListItem items : listItems) {

                DbCategoryBase itemCategory = new DbCategoryBase();

                itemCategory.setCategoryNumber(String.valueOf(items.getListId()));

                itemCategory.setType(items.getListId());

                itemCategory.setCategoryDescription(items.getDescription());

                categoryList6.add(itemCategory);
            }
        } catch (Exception e) {

            AppLogger.logException("loadAdvanceSpinner6", e, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds spinner 2 in hierarchy mode for the level-1 code: every align-level row of
     * hierarchyList when the code is "ALL", else the rows whose code starts with it. E.g. 01 keeps
     * 0105 but not 0205. The categoryAdapter field must already exist, as loadCategorySpinner2
     * creates it; if it is null the call throws and is only logged.
     */
    public void loadHierarchySpinner() {

        try {

            categoryList2.clear();

            categoryAdapter.clear();

            DbCategoryBase categoryObject1 = new DbCategoryBase();

            categoryObject1.setType(0);

            categoryObject1.setCategoryNumber("ALL");

            String hierarchyLabel = DbCommon.getHierarchyLevelName(this, "CUSTOMER", AppSettings.getAlignMode());

            if (hierarchyLabel != null && hierarchyLabel.length() > 0)

                categoryObject1.setCategoryDescription(hierarchyLabel + " (" + getString(R.string.Msg_All) + ")");
            else
                categoryObject1.setCategoryDescription(getString(R.string.Msg_All));

            // The adapter shows the literal ALL while the list row carries the level label; the
            // two still line up by position.
            categoryAdapter.add("ALL");

            categoryList2.add(categoryObject1);

            boolean loadAll = false;

            String lastHierarchy = category1Code;

            if (category1Code.equals("ALL"))
                loadAll = true;

            for (int i = 0; i < hierarchyList.size(); i++) {

                DbCategoryBase object = hierarchyList.get(i);

                if (loadAll) {

                    if (object.getChildCount() == AppSettings.getAlignMode()) {

                        categoryAdapter.add(object.getCategoryDescription());

                        categoryList2.add(object);
                    }
                } else {

                    if (object.getChildCount() == AppSettings.getAlignMode() && object.getCategoryNumber().startsWith(lastHierarchy)) {

                        categoryAdapter.add(object.getCategoryDescription());

                        categoryList2.add(object);
                    }
                }
            }

            categorySpinner2.setAdapter(categoryAdapter);

        } catch (Exception ex) {

            AppLogger.logException("loadAdvanceSpinnerForHierarchy", ex, getClass().getSimpleName());
        }
    }

    /**
     * Adds customers only in transaction mode 1 with at least one non-zero route limit; otherwise
     * shows the no route deviation alert. With one limit set, AppConfig.cacheCount 1 offers that
     * form plus Prospect, and any other count opens that form directly. With both set, the dialog
     * offers New and Existing, plus Prospect for count 1. E.g. existing limit 0, new limit 5 and
     * count 2 open the new-customer form at once.
     */
    public void onAddClicked() {

        try {

            if (appState.printing)

                AppUtils.showDatabaseUpdateDialog();
            else {

                if (RouteSettings.getTransactionMode() == 1) {

                    if (RouteSettings.getExistingCustomerLimit() != 0 || RouteSettings.getNewCustomerLimit() != 0) {

                        if (RouteSettings.getExistingCustomerLimit() == 0 && RouteSettings.getNewCustomerLimit() != 0) {

                            if (AppConfig.cacheCount == 1) {

                                CharSequence items[] = new CharSequence[2];

                                items[0] = getString(R.string.Msg_New);

                                items[1] = getString(R.string.Msg_Prospect);

                                showAddChoiceDialog(items);

                            } else
                                startAddNewCustomerIntent();
                        } else if (RouteSettings.getExistingCustomerLimit() != 0 && RouteSettings.getNewCustomerLimit() == 0) {

                            if (AppConfig.cacheCount == 1) {

                                CharSequence items[] = new CharSequence[2];

                                items[0] = getString(R.string.Msg_Existing);

                                items[1] = getString(R.string.Msg_Prospect);

                                showAddChoiceDialog(items);

                            } else
                                startAddExistingCustomerIntent();
                        } else {

                            if (AppConfig.cacheCount == 1) {

                                CharSequence items[] = new CharSequence[3];

                                items[0] = getString(R.string.Msg_New);

                                items[1] = getString(R.string.Msg_Existing);

                                items[2] = getString(R.string.Msg_Prospect);

                                showAddChoiceDialog(items);

                            } else {

                                CharSequence items[] = new CharSequence[2];

                                items[0] = getString(R.string.Msg_New);

                                items[1] = getString(R.string.Msg_Existing);

                                showAddChoiceDialog(items);
                            }
                        }
                    } else

                        AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_NoRouteDeviation));
                } else

                    AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_NoRouteDeviation));
            }
        } catch (Exception e) {

            AppLogger.logException("btnAdd", e, getClass().getSimpleName());
        }
    }

    /**
     * Copies each response into the filter fields by its type: 0 and 1 set the multi-select lists,
     * 2 the status code with its label and arguments, 3 to 6 the code and label of those levels.
     * Later entries of a type override earlier ones. It then always runs applyFilters, on
     * CustomerSelectionExistingV2.existingCustomers in existing mode or on customerList otherwise.
     */
    public void applyFilterResponses() {

        for (FilterResponse filterResponse : filterResponses) {

            switch (filterResponse.getType()) {

                case 0:
                    // Taken as is, so a null list from a response means no first-level filter.
                    selectedMultiFilters1 = filterResponse.getMultiFilters();
                    break;

                case 1:
                    selectedMultiFilters2 = filterResponse.getMultiFilters();
                    break;

                case 2:
                    // The name holds the status type as text. serviceStatusList must already be
                    // loaded for the label lookup; if no row has that type, statusLabel keeps its
                    // previous text. E.g. name "2" gives ServiceStatus 0 as filter arguments.
                    statusCode = AppUtils.parseIntSafe(filterResponse.getName());

                    for (DbCategoryBase serviceStatus : serviceStatusList) {

                        if(serviceStatus.getType() == statusCode) {

                            statusLabel = serviceStatus.getCategoryDescription();

                            break;
                        }
                    }

                    statusFilterArgs = buildStatusFilter(statusCode);

                    break;

                case 3:
                    category3Code = filterResponse.getName();
                    categoryLabel3 = filterResponse.getValue();

                    break;

                case 4:
                    category4Code = filterResponse.getName();
                    categoryLabel4 = filterResponse.getValue();

                    break;

                case 5:
                    productSectorCode = filterResponse.getName();
                    categoryLabel5 = filterResponse.getValue();

                    break;

                case 6:
                    competitorCode = filterResponse.getName();
                    categoryLabel6 = filterResponse.getValue();

                    break;

                default:

                    break;
            }
        }

        applyFilters(existingMode ? CustomerSelectionExistingV2.existingCustomers : customerList);
    }

    /**
     * Opens the scanner for a result with request code 7 only when CommonMethodsV2 reports the
     * camera permission granted. The code 2 passed with the check is the one
     * onRequestPermissionsResult answers.
     */
    public void openScanner() {

        if (CommonMethodsV2.isPermissionGranted(this, new String[]{"android.permission.CAMERA"}, 2)) {

            Intent i = new Intent(this, ContinuousCaptureActivity.class);

            i.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);

            startActivityForResult(i, 7);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Writes customerCount and servicedCount into the footer, so callers must set both first. A
     * missing footer view throws and is logged.
     */
    public void updateFooter() {
        try {

            TextView txtInTransit = (TextView) findViewById(R.id.tvTotal);
            txtInTransit.setText(getString(R.string.LblText_Total_Title) + String.valueOf(customerCount));

            TextView txtEditMode = (TextView) findViewById(R.id.tvServiced);
            txtEditMode.setText(getString(R.string.LblText_Serviced_Title) + String.valueOf(servicedCount));

        } catch (Exception e) {

            AppLogger.logException("setFooter", e, getClass().getSimpleName());
        }
    }

    /**
     * One achievement row for a customer, filled by loadAchievements. Static, so a customer holding
     * its rows can be serialized into the intent that opens the customer profile.
     */
    public static class AchievementInfo implements Serializable {

        public String description;

        public int balance;

        public int displayIndicator;

        public int targetAchieved;

        public int percentageAchieved;

        public int target;

        public double thresholdMonthTarget;

        public double thresholdBalance;

        public float threshold1;

        public int getBalance() {

            return balance;
        }

        public void setThresholdMonthTarget(double thresholdMonthTarget) {
            this.thresholdMonthTarget = thresholdMonthTarget;
        }

        public void setThreshold1(float threshold1) {

            this.threshold1 = threshold1;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getDisplayIndicator() {
            return displayIndicator;
        }

        public void setDescriptionA(String descriptionA) {
        }

        public void setThresholdBalance(double thresholdBalance) {
            this.thresholdBalance = thresholdBalance;
        }

        public void setTillDateTarget(int tillDateTarget) {
        }

        public int getPercentageAchieved() {
            return percentageAchieved;
        }

        public void setDisplayIndicator(int displayIndicator) {

            this.displayIndicator = displayIndicator;
        }

        public int getTarget() {
            return target;
        }

        public void setMonthTarget(int monthTarget) {
        }

        public int getTargetAchieved() {
            return targetAchieved;
        }

        public void setPercentageAchieved(int percentageAchieved) {

            this.percentageAchieved = percentageAchieved;
        }

        public String getDescriptionValue() {
            return description;
        }

        public void setPercentageAchievedMonth(int percentageAchievedMonth) {
        }

        public float getThreshold1() {
            return threshold1;
        }

        public void setTarget(int target) {

            this.target = target;
        }

        public double getThresholdMonthTarget() {
            return thresholdMonthTarget;
        }

        public void setTargetAchieved(int targetAchieved) {

            this.targetAchieved = targetAchieved;
        }

        public double getThresholdBalance() {
            return thresholdBalance;
        }

        public void setBalanceUnused(int balance) {

        }
    }

    /**
     * Inner holder for one list id and description row. The product sector and competitor loaders
     * use it before they build their category rows.
     */
    public class ListItem {

        public int listId = 0;

        public String description = "";

        public String getDescription() {

            return description;
        }

        public void setListId(int listId) {

            this.listId = listId;
        }

        public void setDescription(String description) {

            this.description = description;
        }

        public int getListId() {

            return listId;
        }
    }
}
