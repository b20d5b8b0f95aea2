/*
 * Shows the route's customers as an expandable list, where each group row summarises one customer
 * and its single child row shows credit and sales details loaded on demand. onCreate binds the
 * views and calls loadCustomers, which reads the customer cursor into customerList and hands it to
 * onListFiltered. That builds a CustomerSelectionExpandableAdapter, whose constructor points the
 * static shownCustomers at the same list. The group and child views, loadCustomerDetails and the
 * static helpers all index into shownCustomers, so they share that one list. At most one group is
 * open at a time, tracked in selectedGroup, and filter selections come back through
 * onActivityResult.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.data.RouteControlDao;
import app.data.PromotionQueries2;
import app.data.RouteSettings;
import app.data.LocationConfig;
import app.data.DbCommon;
import app.data.CreditControl;
import app.data.CustomerData;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * A Form Class for showing the Customer Information in an expandable list
 */
public class CustomerInformationv2 extends CustomerSelectionBase {
  // list of customers
  public static ArrayList<CustomerDetails> shownCustomers = new ArrayList<>();
  /**
   * Bound in onCreate before loadCustomers runs, since onListFiltered sets the adapter on it.
   */
  public ExpandableListView expandableListView;
  /**
   * Position of the open group, or -1 when none is open; the group click listener keeps at most
   * one group expanded.
   */
  public int selectedGroup = -1;

  /**
   * Returns the shared list reference itself, so callers see whichever list the latest adapter or
   * setCustomerList installed.
   */
  public static ArrayList getCustomerList() {
    return shownCustomers;
  }

  @Override
  public void onSwipeRight() {
    // A right swipe closes the screen.
    finish();
  }

  // Load the customer list from the database
  public final void loadCustomers() {
    boolean minMaxAchievedCustomer = false;
    try {

      // Rows come from PromotionQueries2.getCustomerList; customerList is cleared first so a
      // reload does not append to rows from an earlier load.
      PromotionQueries2 promotionQueries = new PromotionQueries2(this);
      Cursor cursorCustomers = promotionQueries.getCustomerList();
      customerList.clear();
      String language = AppConfig.language;
      String nameStringA = "CustomerNameA";
      String nameString = "CustomerName";
      // When the language is unset, empty or matches the English label, NameA is read from the
      // CustomerName column and Name from CustomerNameA; for any other language the pairing is
      // reversed.
      if (language == null || AppConfig.language.length() == 0
              || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
        nameStringA = "CustomerName";
        nameString = "CustomerNameA";
      }
      if (cursorCustomers != null) {
        try {
        if (cursorCustomers.moveToFirst()) {
          do {
            minMaxAchievedCustomer = false;
            // A row is kept when maxItemCount is non-zero, or otherwise only when its
            // CustomerStatus column reads "1". Example: maxItemCount 0 and status "2" skips the
            // row.
            if (AppConfig.maxItemCount != 0
                    || cursorCustomers.getString(cursorCustomers.getColumnIndex("CustomerStatus")).equals("1")) {
              minMaxAchievedCustomer = true;
            }
            if (minMaxAchievedCustomer) {
              CustomerDetails customerDetails = new CustomerDetails();
              FileLogger.writeTaggedLog("frmCustomerInfoLoad call for" + customerDetails.getName() + " and status to: "
                      + cursorCustomers.getInt(cursorCustomers.getColumnIndex("ServiceStatus")),
                      this.getClass().getSimpleName(), Log.DEBUG, "TRACE");
              customerDetails.setServiceStatus(
                      cursorCustomers.getInt(cursorCustomers.getColumnIndex("ServiceStatus")));
              customerDetails.setCustomerId(
                      cursorCustomers.getInt(cursorCustomers.getColumnIndex("CustomerID")));
              customerDetails.setCustomerCode(cursorCustomers.getString(cursorCustomers.getColumnIndex("CustomerCode")));
              customerDetails.setNameA(cursorCustomers.getString(cursorCustomers.getColumnIndex(nameStringA)));
              customerDetails.setName(
                      cursorCustomers.getString(cursorCustomers.getColumnIndex(nameString)));
              customerDetails.setAddress1(cursorCustomers.getString(cursorCustomers.getColumnIndex("Address1")));
              customerDetails.setAddress3(cursorCustomers.getString(cursorCustomers.getColumnIndex("Address3")));
              customerDetails.setCustomerStatus(
                      cursorCustomers.getInt(cursorCustomers.getColumnIndex("CustomerStatus")));

              try {
                // Category and hierarchy columns are read in one guarded block, so a failure on
                // any of them leaves that field and the ones after it unset while the row is still
                // added. The first two category columns are chosen by number: indent level N reads
                // CategoryCodeN, align mode M reads CategoryCodeM.
                customerDetails.setCategoryCode1(cursorCustomers.getString(
                        cursorCustomers.getColumnIndex("CategoryCode" + LocationConfig.getIndentLevel())));
                customerDetails.setCategoryCode2(cursorCustomers.getString(
                        cursorCustomers.getColumnIndex("CategoryCode" + LocationConfig.getAlignMode())));
                customerDetails.setHierarchyCode(cursorCustomers.getString(
                        cursorCustomers.getColumnIndex("HierarchyCode")));
                customerDetails
                        .setCategoryCode3(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode3")));
                customerDetails
                        .setCategoryCode4(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode4")));
                customerDetails
                        .setCategoryCode5(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode5")));
                customerDetails
                        .setCategoryCode6(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode6")));
                customerDetails
                        .setCategoryCode7(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode7")));
                customerDetails
                        .setCategoryCode8(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode8")));
                customerDetails
                        .setCategoryCode9(cursorCustomers.getString(cursorCustomers.getColumnIndex("CategoryCode9")));

              } catch (Exception ignored) {
              }
              // Index 0 of the geo code array is taken as latitude and index 1 as longitude.
              double[] geoCodes = DbCommon.getGeoCodeArray(this, customerDetails.getCustomerId());
              customerDetails.setLatitude(geoCodes[0]);
              customerDetails.setLongitude(geoCodes[1]);
              // The order value, looked up by NameA, is parsed as a float amount; text that does
              // not parse throws and ends the whole load through the outer catch.
              String colorCode = customerDataHelper.getOrderValue(customerDetails.getNameA());
              float amt = Float.valueOf(colorCode);
              customerDetails.setAmount(amt);
              // A null fallback name becomes an empty name, and a null or empty display name is
              // replaced by the fallback through NameA.
              if (customerDetails.getNameFallback() == null)
                customerDetails.setName("");
              if (customerDetails.getDisplayName() == null || customerDetails.getDisplayName().length() == 0)
                customerDetails.setNameA(customerDetails.getNameFallback());
              // customerCount grows by one for every kept row; servicedCount only for rows whose
              // visit status is 1 or 5.
              customerList.add(customerDetails);
              customerCount += 1;
              if (customerDetails.getVisitStatus() == 1
                      || customerDetails.getVisitStatus() == 5) {
                servicedCount += 1;
              }
            }
          } while (cursorCustomers.moveToNext());
        }
        } finally {
          // Closing in finally releases the cursor even when reading a row throws.
          cursorCustomers.close();
        }
      }
      // Building the adapter here also points shownCustomers at the loaded list. If an exception
      // occurs above, this is skipped and no adapter is set.
      onListFiltered(customerList);
    } catch (Exception e) {
      // On any failure the error is logged and the list keeps its previous adapter, if it had one.
      FileLogger.logException("frmCustomerInfoLoad", e, CustomerInformationv2.class.getSimpleName());
    }
  }

  @Override
  public void prepareSubMenu(Menu menu) {
    try {
      // The menu is rebuilt on each call with one filter entry, item id 1, and the filter icon.
      menu.clear();
      menu.add(android.view.Menu.FIRST, 1, 0, R.string.TitleText_Filter);
      menu.findItem(1).setIcon(R.drawable.action_filter);
    } catch (Exception e) {
      FileLogger.logException("prepareToolbarFooterOptionsMenu", e, CustomerInformationv2.class.getSimpleName());
    }

  }

  @Override
  public boolean handleCustomMenuItem(MenuItem item) {
    try {
      // Item 101 runs onAddClicked, leaves the switch and returns false; the filter item opens the
      // category filter and returns true. Other ids return false, and an exception is logged and
      // reported as handled by returning true.
      switch (item.getItemId()) {
        case 101:
          onAddClicked();
          break;
        case R.id.item_filter:
          FileLogger.writeTaggedLog("CustomerSelction - onOptionsItemSelected Case 0",
                  this.getClass().getSimpleName(), Log.DEBUG, "NAV");
          openCategoryFilter();
          return true;
      }
      return false;
    } catch (Exception e) {
      FileLogger.logException("onToolBarMenuItemSelected", e, CustomerInformationv2.class.getSimpleName());
    }
    return true;
  }

  /*
   * Loads the credit and category details of the customer at the given position
   */

  public final CustomerDetails loadCustomerDetails(int groupPosition) {
    // groupPosition must be a valid index into shownCustomers. This read sits outside the try
    // blocks, so an out-of-range position throws to the caller.
    CustomerDetails customerDetailsBackup = shownCustomers.get(groupPosition);
    // CustomerData loads the full record for this customer's id before the credit lookup, which
    // takes its customer id and sales mode from CustomerData's static getters.
    CustomerData customerData = new CustomerData(this);
    try {
      customerData.loadCustomerDetails(customerDetailsBackup.getCustomerId());
      // The division id is the DivisionID of the first row of the division details cursor, or 0
      // when the cursor is null or empty.
      Cursor cursor = DbCommon.getDivisionDetails(this);
      int divisionId = 0;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          divisionId = cursor.getInt(cursor.getColumnIndex("DivisionID"));
        }
        cursor.close();
      }

      // fromDivisionId starts equal to divisionId and is replaced by the id from
      // getDivisionIDByCode only when the trimmed footer text is non-empty and the division mode
      // is 1.
      int fromDivisionId = divisionId;
      if (!!(!LocationConfig.getFooterText().trim().equals("") && CustomerData.getDivisionMode() == 1)) {
        fromDivisionId = DbCommon.getDivisionIDByCode(this);
      }

      // Load the Credit Details for the Selected Customer
      CreditControl creditControl = new CreditControl(this);
      creditControl.loadCreditDetails(CustomerData.getCustomerId(), divisionId, fromDivisionId,
              CustomerData.getSalesMode());
      // Credit limit and aged days are read back from CreditControl's statics after the lookup and
      // stored on the entry as their String.valueOf text.
      customerDetailsBackup.setCreditLimit(String.valueOf(CreditControl.getCreditLimit()));
      customerDetailsBackup.setCreditDays(String.valueOf(CreditControl.getAgedDays()));
      // The colour code is refreshed from the order value only when the geocode status is zero or
      // above; a status such as -2 keeps the current colour code.
      if (customerDetailsBackup.getGeocodeStatus() >= 0) {
        customerDetailsBackup.setColorCode(customerDataHelper.getOrderValue(customerDetailsBackup.getName()));
      }
    } catch (Exception e) {
      FileLogger.logException("getCustomerRelatedDetails", e, CustomerInformationv2.class.getSimpleName());
    }
    // Descriptions run in their own try, so they are still filled when the credit lookup above
    // fails.
    try {
      // Receipt mode 0 describes the two category codes at the indent-level and align-mode levels;
      // any other mode describes the single hierarchy code at those same two levels, passed as
      // strings.
      if (LocationConfig.getReceiptMode() == 0) {
        customerDetailsBackup.setCategoryDescription1(DbCommon.getCategoryDescription(this,
                customerDetailsBackup.getCategoryCode1(), LocationConfig.getIndentLevel()));
        customerDetailsBackup.setCategoryDescription2(DbCommon.getCategoryDescription(this,
                customerDetailsBackup.getCategoryCode2(), LocationConfig.getAlignMode()));
      } else {
        customerDetailsBackup.setCategoryDescription1(DbCommon.getHierarchyDescription(this,
                customerDetailsBackup.getHierarchyCode(), String.valueOf(LocationConfig.getIndentLevel())));
        customerDetailsBackup.setCategoryDescription2(DbCommon.getHierarchyDescription(this,
                customerDetailsBackup.getHierarchyCode(), String.valueOf(LocationConfig.getAlignMode())));
      }

      // Customer status is overwritten with the value CustomerData holds after its
      // loadCustomerDetails call.
      customerDetailsBackup.setCustomerStatus(CustomerData.getCustomerStatus());

    } catch (Exception e) {
      FileLogger.logException("getCustomerRelatedDetails1", e, CustomerInformationv2.class.getSimpleName());
    }

    // Returns the same object held in shownCustomers, so the credit and category fields set above
    // stay on the list entry.
    return customerDetailsBackup;
  }

  /**
   * The group count passed in is the list size at this moment, with language mode 1; the adapter
   * constructor also makes filteredList the shared shownCustomers.
   */
  @Override
  public void onListFiltered(ArrayList<CustomerDetails> filteredList) {
    // Set the filtered data as the list adapter for the expandablelistview
    expandableListView.setAdapter(
            new CustomerSelectionExpandableAdapter(filteredList.size(), filteredList, 1));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 5 with RESULT_OK is handled; a cancelled filter leaves filterResponses and
    // the list as they were.
    if (requestCode == 5) {
      if (resultCode == Activity.RESULT_OK) {
        // filterResponses is replaced before applyFilterResponses runs, so the filter uses the new
        // selections, and the filter bar buttons are rebuilt from that same list.
        filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
        // Apply filter responses to the data
        applyFilterResponses();
        // Build header buttons view
        CommonMethodsV2.buildFilterButtons(CustomerInformationv2.this, filterBar, filterResponses);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When checkActivityLoaded reports true the screen finishes at once and returns, skipping all
    // setup below.
    if (AppUtils.checkActivityLoaded(this)) {
      finish();
      return;
    }
    useSimpleFilter = false;
    existingMode = false;

    setContentView(R.layout.customer_information);
    // Item 101 passed here is later hidden again by disableControls.
    setupToolbars(true, true, true, true, true, new int[]{101, 103},
            new int[]{R.id.item_filter, 102},
            getString(R.string.TitleText_Customer_Information));

    initialize();
    // The info, header and title sections of the layout are hidden on this screen.
    findViewById(R.id.linInfo).setVisibility(View.GONE);
    findViewById(R.id.linHeader).setVisibility(View.GONE);
    findViewById(R.id.linTitle).setVisibility(View.GONE);
    expandableListView = (ExpandableListView) findViewById(android.R.id.list);
    loadAdvanceSpinners();
    // Instantiate/clear the response list
    filterResponses = new ArrayList<>();
    // Example: with nothing open (-1), tapping group 2 expands it and stores 2; tapping 4 next
    // collapses 2, expands 4 and stores 4; tapping 4 again collapses it and resets to -1.
    // Returning true stops the list's own expand handling.
    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        if (selectedGroup != -1) {
          expandableListView.collapseGroup(selectedGroup);
        }
        if (selectedGroup != groupPosition) {
          expandableListView.expandGroup(groupPosition);
          selectedGroup = groupPosition;
        } else {
          selectedGroup = -1;
        }
        return true;
      }
    });
    // A transparent selector removes the default highlight; the open group is marked by the row
    // background set in getGroupView instead.
    expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    filterBar = (LinearLayout) findViewById(R.id.linFilterLayout);
    // Reset to 0 before loadCustomers, which adds one per kept row, so the count reflects only
    // this load.
    CustomerSelectionBase.customerCount = 0;
    // loadCustomers needs expandableListView bound above because it ends by setting the adapter;
    // disableControls and updateFooter then run on the loaded state.
    loadCustomers();
    disableControls();
    updateFooter();

  }

  /**
   * Replaces the shared static shownCustomers with the list this adapter is built for. getGroupView
   * and loadCustomerDetails both index into shownCustomers, so the two stay the same list only
   * until something else reassigns it. The group count is fixed at construction, so the list must
   * not shrink while this adapter is attached.
   */
  public class CustomerSelectionExpandableAdapter extends BaseExpandableAdapter {
    /**
     * noOfGroup goes to the base adapter as the group count; lstBackup becomes shownCustomers, the
     * list every row lookup reads.
     */
    public CustomerSelectionExpandableAdapter(int noOfGroup, ArrayList<CustomerDetails> lstBackup, int languageMode) {
      super(noOfGroup, languageMode);
      try {
        shownCustomers = lstBackup;
      } catch (Exception e) {
        FileLogger.logException("CustomerSelectionExpandableAdapter", e,
                CustomerSelectionExpandableAdapter.class.getSimpleName());
      }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      // Each customer has exactly one child, the detail row built by getChildView.
      return 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // Rows are recycled: a convertView carries its ListItemHolder in its tag, and only when none
      // is given is a new row inflated and its views looked up once.
      View rowView = convertView;
      ListItemHolder groupView = null;
      try {

        if (rowView != null) {
          groupView = (ListItemHolder) rowView.getTag();
        } else {
          groupView = new ListItemHolder();
          rowView = ((LayoutInflater) (CustomerInformationv2.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.customer_selection_v2, null);
          groupView.codeText = (TextView) rowView.findViewById(R.id.tvCustomerCode);
          groupView.addressText = (TextView) rowView.findViewById(R.id.tvAddress);
          groupView.nameText = (TextView) rowView.findViewById(R.id.tvCustomerName);
          groupView.geocodeStatusImage = (ImageView) rowView.findViewById(R.id.imgGeocodeStatus);
          groupView.target1Text = (TextView) rowView.findViewById(R.id.tvTarget1);
          groupView.achieved1Text = (TextView) rowView.findViewById(R.id.tvAchieved1);
          groupView.target2Text = (TextView) rowView.findViewById(R.id.tvTarget2);
          groupView.achieved2Text = (TextView) rowView.findViewById(R.id.tvAchieved2);
          groupView.loyaltyStatusText = (TextView) rowView.findViewById(R.id.tvLoyaltyStatus1);
          groupView.psStatusText = (TextView) rowView.findViewById(R.id.tvPSStatus1);
          groupView.perfectStoreImage = (ImageView) rowView.findViewById(R.id.imgPerfectStore);
          groupView.noSalesAlertImage = (ImageView) rowView.findViewById(R.id.imgNoSalesAlert);
          groupView.visitStatusImage = (ImageView) rowView.findViewById(R.id.imgVisitStatus);
          groupView.achPercentage1Text = (TextView) rowView.findViewById(R.id.tvAchPercentage1);
          groupView.achPercentage2Text = (TextView) rowView.findViewById(R.id.tvAchPercentage2);
          groupView.avgSalesText = (TextView) rowView.findViewById(R.id.tvAvgSales);
          groupView.iqData1Text = (TextView) rowView.findViewById(R.id.tvIqData1);
          groupView.iqData2Text = (TextView) rowView.findViewById(R.id.tvIqData2);
          groupView.mainLayout = (LinearLayout) rowView.findViewById(R.id.linMainLayout);
          groupView.row2Layout = (RelativeLayout) rowView.findViewById(R.id.relRow2);
          rowView.setTag(groupView);

        }

        // A recycled row with no holder in its tag is returned as it is, unfilled.
        if (groupView == null) {
          return rowView;
        }
        // The second row of the layout is shown only in layout mode 1.
        if (RouteSettings.getLayoutMode() != 1) {
          groupView.row2Layout.setVisibility(View.GONE);
        } else {
          groupView.row2Layout.setVisibility(View.VISIBLE);
        }
        CustomerDetails customer = shownCustomers.get(groupPosition);
        // Text colour for code, name and address: the customer's own text colour when it has a
        // colour code, else category colour codes[0], else codes[1], else dark grey #222222; null
        // and empty strings count as missing.
        String[] codes = CustomerData.getCustomerCategoryColorCodes(customer, CustomerInformationv2.this);

        if (customer.getColorCode() != null) {
          groupView.codeText.setTextColor(customer.getTextColor());
          groupView.nameText.setTextColor(customer.getTextColor());
          groupView.addressText.setTextColor(customer.getTextColor());
        } else if (codes[0] != null && !codes[0].equals("")) {
          groupView.codeText.setTextColor(Color.parseColor(codes[0]));
          groupView.nameText.setTextColor(Color.parseColor(codes[0]));
          groupView.addressText.setTextColor(Color.parseColor(codes[0]));
        } else if (codes[1] != null && !codes[1].equals("")) {
          groupView.codeText.setTextColor(Color.parseColor(codes[1]));
          groupView.nameText.setTextColor(Color.parseColor(codes[1]));
          groupView.addressText.setTextColor(Color.parseColor(codes[1]));
        } else {
          groupView.codeText.setTextColor(Color.parseColor("#222222"));
          groupView.nameText.setTextColor(Color.parseColor("#222222"));
          groupView.addressText.setTextColor(Color.parseColor("#222222"));
        }

        groupView.nameText.setText(customer.getDisplayName());
        groupView.codeText.setText(customer.getCustomerCode());

        // Print-copies value 0 shows the address and 1 shows the formatted distance. Address1 is
        // followed by at most one of Address2 or Address3, Address2 first, with a comma only when
        // Address1 has text. Example: "Main St", blank Address2 and "Block 4" give "Main St,Block
        // 4".
        if (LocationConfig.getPrintCopies() == 0) {
          groupView.addressText.setText(customer.getAddress1());

          if (customer.getAddress2() != null && customer.getAddress2().trim().length() > 0) {
            if (customer.getAddress1() != null && customer.getAddress1().trim().length() > 0) {
              groupView.addressText.append("," + customer.getAddress2());
            } else {
              groupView.addressText.append(customer.getAddress2());
            }
          } else if (customer.getAddress3() != null && customer.getAddress3().trim().length() > 0) {
            if (customer.getAddress1() != null && customer.getAddress1().trim().length() > 0) {
              groupView.addressText.append("," + customer.getAddress3());
            } else {
              groupView.addressText.append(customer.getAddress3());
            }
          }

        } else if (LocationConfig.getPrintCopies() == 1) {
          groupView.addressText.setText(AppUtils.formatDecimal(customer.getDistance()));
        }
        // Status texts are blanked first because a recycled row may still show another customer's
        // values; category codes 3 and 4 fill them only when present.
        groupView.loyaltyStatusText.setText("");
        groupView.psStatusText.setText("");
        if (customer.getCategoryCode3() != null) {
          groupView.psStatusText.setText(DbCommon.getCategoryDescription(CustomerInformationv2.this,
                  customer.getCategoryCode3(), 3));
        }
        if (customer.getCategoryCode4() != null) {
          groupView.loyaltyStatusText.setText(DbCommon.getCategoryDescription(CustomerInformationv2.this,
                  customer.getCategoryCode4(), 4));
        }
        // All target fields are blanked before the achievements loop for the same reason, so a
        // customer with fewer achievements leaves the unused fields empty.
        groupView.iqData1Text.setText("");
        groupView.iqData2Text.setText("");
        groupView.achPercentage1Text.setText("");
        groupView.achPercentage2Text.setText("");
        groupView.target1Text.setText("");
        groupView.achieved1Text.setText("");
        groupView.target2Text.setText("");
        groupView.achieved2Text.setText("");
        groupView.avgSalesText.setText("");
        // The first achievement fills the first set of fields and every later one writes the
        // second set, so with three entries the third overwrites the second.
        if (customer.getAchievements() != null) {
          for (int i = 0; i < customer.getAchievements().size(); i++) {
            CustomerSelectionBase.AchievementInfo salesTarget =
                    customer.getAchievements().get(i);
            if (i == 0) {

              groupView.iqData1Text.setText(salesTarget.getDescriptionValue());
              // Display indicator 1 shows the raw target-achieved number, 2 shows Pass or Fail by
              // comparing percentage achieved with threshold1, and any other value shows the
              // percentage with a percent sign. Under indicator 2 percentage stays 0, so the
              // colour chosen below is the coral one.
              int percentage = 0;
              if (salesTarget.getDisplayIndicator() == 1) {
                percentage = salesTarget.getTargetAchieved();
                groupView.achPercentage1Text.setText(Integer.toString(percentage));
              } else if (salesTarget.getDisplayIndicator() == 2) {
                percentage = 0;
                if (salesTarget.getPercentageAchieved() >= salesTarget.getThreshold1()) {
                  groupView.achPercentage1Text.setText(getString(R.string.LblText_Pass));
                } else {
                  groupView.achPercentage1Text.setText(getString(R.string.LblText_Fail));
                }
              } else {
                percentage = salesTarget.getPercentageAchieved();
                groupView.achPercentage1Text.setText(percentage + "%");
              }
              // Above 70 is green, 70 or below coral: 85 gives green, exactly 70 gives coral.
              if (percentage > 70) {
                groupView.achPercentage1Text.setTextColor(Color.parseColor("#3CB371"));
              } else {
                groupView.achPercentage1Text.setTextColor(Color.parseColor("#FF7F50"));
              }
              // Flag 526 at 1 shows the threshold month target and balance rounded up to whole
              // numbers; otherwise the integer target and balance are shown.
              if (LocationConfig.getFlag526() == 1) {
                groupView.target1Text.setText(AppUtils.roundDecimalUp(salesTarget.getThresholdMonthTarget(), 0));
                groupView.achieved1Text.setText(AppUtils.roundDecimalUp(salesTarget.getThresholdBalance(), 0));
              } else {
                groupView.target1Text.setText(Integer.toString(salesTarget.getTarget()));
                groupView.achieved1Text.setText(Integer.toString(salesTarget.getBalance()));
              }
            } else {

              groupView.iqData2Text.setText(salesTarget.getDescriptionValue());
              // Same rules as the first achievement, applied to the second set of fields.
              int percent = 0;
              if (salesTarget.getDisplayIndicator() == 1) {
                percent = salesTarget.getTargetAchieved();
                groupView.achPercentage2Text.setText(Integer.toString(percent));
              } else if (salesTarget.getDisplayIndicator() == 2) {
                percent = 0;
                if (salesTarget.getPercentageAchieved() >= salesTarget.getThreshold1()) {
                  groupView.achPercentage2Text.setText(getString(R.string.LblText_Pass));
                } else {
                  groupView.achPercentage2Text.setText(getString(R.string.LblText_Fail));
                }
              } else {
                percent = salesTarget.getPercentageAchieved();
                groupView.achPercentage2Text.setText(percent + "%");
              }
              if (percent > 70) {
                groupView.achPercentage2Text.setTextColor(Color.parseColor("#3CB371"));
              } else {
                groupView.achPercentage2Text.setTextColor(Color.parseColor("#FF7F50"));
              }
              if (LocationConfig.getFlag526() == 1) {
                groupView.target2Text.setText(AppUtils.roundDecimalUp(salesTarget.getThresholdMonthTarget(), 0));
                groupView.achieved2Text.setText(AppUtils.roundDecimalUp(salesTarget.getThresholdBalance(), 0));
              } else {
                groupView.target2Text.setText(Integer.toString(salesTarget.getTarget()));
                groupView.achieved2Text.setText(Integer.toString(salesTarget.getBalance()));
              }
            }
          }

          // Average sales of zero or below show as "0".
          if (customer.getAvgSales() > 0) {
            groupView.avgSalesText.setText(String.valueOf(customer.getAvgSales()));
          } else {
            groupView.avgSalesText.setText("0");
          }

          // Perfect store icon: hidden for status -1 or route type 8, red for 0, green for 1,
          // default for 2. This block and the average sales text run only when the customer has an
          // achievements list.
          int pStore = customer.getPerfectStoreStatus();
          groupView.perfectStoreImage.setVisibility(View.VISIBLE);
          if (pStore == -1 || RouteControlDao.getRouteType() == 8) {
            groupView.perfectStoreImage.setVisibility(View.GONE);
          } else if (pStore == 0) {
            groupView.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_red);
          } else if (pStore == 1) {
            groupView.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_green);
          } else if (pStore == 2) {
            groupView.perfectStoreImage.setBackgroundResource(R.drawable.icon_perfect_default);
          }
        }
        // Geocode status -2 hides the alert and perfect store icons; the sequence check that
        // follows may still make the alert visible again.
        if (customer.getGeocodeStatus() == -2) {
          groupView.noSalesAlertImage.setVisibility(View.GONE);
          groupView.perfectStoreImage.setVisibility(View.GONE);
        }
        // With a positive sequence flag and a route type other than 8, the alert shows when the
        // absolute day difference to the last visit exceeds the flag. Example: flag 7 with a last
        // visit 10 days away shows it, 7 days away does not.
        if (LocationConfig.getSequenceFlag() > 0 && RouteControlDao.getRouteType() != 8) {
          if (Math.abs(AppUtils.getDateDifference(customer.getLastVisitDate())) > LocationConfig.getSequenceFlag()) {
            groupView.noSalesAlertImage.setVisibility(View.VISIBLE);
            groupView.noSalesAlertImage.setBackgroundResource(R.drawable.alert);
          } else {
            groupView.noSalesAlertImage.setVisibility(View.GONE);
          }
        }
        // Geocode status -2 clears both status images. Otherwise visit status picks them: 1 sales
        // with GPS match, 5 sales with mismatch, 2 no sales with mismatch, 4 no sales with match,
        // 0 and any other value unserviced with no GPS image.
        if (customer.getGeocodeStatus() == -2) {

          groupView.geocodeStatusImage.setImageDrawable(null);
          groupView.visitStatusImage.setImageDrawable(null);
        } else {
          if (customer.getVisitStatus() == 1) {
            groupView.visitStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_sales));
            groupView.geocodeStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
          } else if (customer.getVisitStatus() == 5) {
            groupView.visitStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_sales));
            groupView.geocodeStatusImage
                    .setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
          } else if (customer.getVisitStatus() == 0) {
            groupView.visitStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_unserviced));
            groupView.geocodeStatusImage.setImageDrawable(null);
          } else if (customer.getVisitStatus() == 2) {
            groupView.visitStatusImage
                    .setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_no_sales));
            groupView.geocodeStatusImage
                    .setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
          } else if (customer.getVisitStatus() == 4) {
            groupView.geocodeStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
            groupView.visitStatusImage
                    .setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_no_sales));
          } else {
            groupView.visitStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_visit_status_unserviced));
            groupView.geocodeStatusImage.setImageDrawable(null);
          }
        }

        // Route type 8 runs last and overrides the images above: the visit image is hidden but
        // keeps its space, and the GPS image shows mismatch when either coordinate text is "0.0",
        // otherwise match.
        if (RouteControlDao.getRouteType() == 8) {
          groupView.visitStatusImage.setVisibility(View.INVISIBLE);
          if (customer.getLatitudeText().equals("0.0") || customer.getLongitudeText().equals("0.0")) {
            groupView.geocodeStatusImage
                    .setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_not_match));
          } else {
            groupView.geocodeStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.lv_icon_gps_match));
          }
        }
        // The expanded group gets the selected background, since the list's own selector is
        // transparent.
        if (isExpanded) {
          groupView.mainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
        } else {
          groupView.mainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
        }
      } catch (Exception e) {
        FileLogger.logException("getGroupView", e, CustomerSelectionExpandableAdapter.class.getSimpleName());
      }
      return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
      View rowView = null;

      try {
        // A new child row is inflated on every call without using convertView, and the customer's
        // credit and category details are loaded again each time the row is built.
        rowView = ((LayoutInflater) CustomerInformationv2.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.customerlist_mainv2, null);
        if (rowView != null) {
          // Scrolls the list to the given group position so the opened group is in view.
          expandableListView.smoothScrollToPosition(groupPosition);
          // loadCustomerDetails updates and returns the shownCustomers entry itself.
          CustomerDetails customer = loadCustomerDetails(groupPosition);
          TextView creditLimitValue = (TextView) rowView.findViewById(R.id.tvCreditLimitValue);
          TextView creditDaysValue = (TextView) rowView.findViewById(R.id.tvCreditDaysValue);
          TextView classificationValue = (TextView) rowView.findViewById(R.id.tvClassificationValue);
          TextView avgSalValue = (TextView) rowView.findViewById(R.id.tvAvgSalValue);
          TextView osValue = (TextView) rowView.findViewById(R.id.tvOsValue);
          TextView osVal1Value = (TextView) rowView.findViewById(R.id.tvOSVal1);
          TextView frqValue = (TextView) rowView.findViewById(R.id.tvFrqValue);
          frqValue.requestFocus();
          // Text values go through parseDoubleSafe and are rounded to two decimals; credit days
          // skip formatDecimal and show the String.valueOf of the rounded number.
          creditLimitValue
                  .setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(customer.getCreditLimit()), 2)));
          creditDaysValue
                  .setText(String.valueOf(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(customer.getCreditDays()), 2)));
          classificationValue.setText(customer.getClassification());
          avgSalValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(customer.getAvgSalesText()), 2)));
          osValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(customer.getOutstandingValue(), 2)));
          osVal1Value.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(customer.getOutstandingValue2(), 2)));
          frqValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(customer.getVisitFrequency()), 2)));
        }
      } catch (Exception e) {
        FileLogger.logException("getChildView", e, CustomerSelectionExpandableAdapter.class.getSimpleName());
      }
      // rowView is null only if inflation threw; otherwise it is returned even when filling it
      // failed part way.
      return rowView;

    }

  }

  /*
   * View Holder class for an Items of the List View
   */
  public class ListItemHolder {

    /**
     * Views of one group row, looked up once at inflation and kept in the row's tag so recycled
     * rows skip findViewById.
     */
    public TextView nameText, codeText, addressText, target1Text, achieved1Text, target2Text, achieved2Text, avgSalesText;
    public TextView achPercentage1Text, achPercentage2Text, psStatusText, loyaltyStatusText, iqData1Text, iqData2Text;
    public ImageView geocodeStatusImage, perfectStoreImage, noSalesAlertImage, visitStatusImage;
    public LinearLayout mainLayout;
    public RelativeLayout row2Layout;

  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Undoes the registration made in onResume; an exception here, such as when no receiver is
      // registered, is ignored.
      unregisterReceiver(filterChangedReceiver);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The app language is applied on each resume, and the filter-change receiver is then
    // registered with a broadcast permission, so only senders holding that permission reach it;
    // onPause unregisters it.
    AppUtils.setLanguage(this);
    // Register to receive order filter change broadcasts
    registerReceiver(filterChangedReceiver,
            new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
            "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

  }

  @Override
  public void onDestroy() {
    AppUtils.clearDestroyedActivity(this, "CustomerInformation - onDestroy");
    super.onDestroy();
  }

  /**
   * Hides footer item 101, the id handleCustomMenuItem routes to onAddClicked; a missing toolbar
   * or item is logged rather than thrown.
   */
  public final void disableControls() {

    try {
      footerToolbar.getMenu().findItem(101).setVisible(false);
    } catch (Exception e) {
      FileLogger.logException("disableControls", e, CustomerInformationv2.class.getSimpleName());
    }

  }

  /**
   * Static accessors for a given instance's open group index and list view; setSelectedGroup
   * returns the value it stored.
   */
  public static int getSelectedGroup(CustomerInformationv2 param) {
    return param.selectedGroup;
  }

  public static int setSelectedGroup(CustomerInformationv2 param, int selectedGroup) {
    param.selectedGroup = selectedGroup;
    return selectedGroup;
  }

  public static ExpandableListView getListView(CustomerInformationv2 param) {
    return param.expandableListView;
  }

  /**
   * Loads credit and category details as it returns the entry, so each call queries the database.
   */
  public static CustomerDetails getCustomerAt(CustomerInformationv2 param, int groupPosition) {
    return param.loadCustomerDetails(groupPosition);
  }

  /**
   * Replaces the shared list without touching the attached adapter, whose group count stays fixed
   * at construction, and returns the same list.
   */
  public static ArrayList setCustomerList(ArrayList param) {
    shownCustomers = param;
    return param;
  }
}
