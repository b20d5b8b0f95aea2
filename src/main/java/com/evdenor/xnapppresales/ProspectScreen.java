/*
 * Shows prospects loaded from the local database and lets the user narrow them by distance to
 * reference points, search them by name, and open one for editing. onCreate wires the views, then
 * loads the day's beat points, the route points and every prospect. Loading all prospects ends by
 * applying the mode 0 distance filter, which needs the beat points already loaded and the list
 * view already found. The filter screen returns a mode through onActivityResult, and each search
 * query re-runs the distance filter before matching names. The static lists allProspects,
 * filteredProspects and displayedProspects, together with searchResults, decide which list a
 * tapped row position is read from.
 */
package com.evdenor.xnapppresales;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerSequenceDao;
import app.data.FormCustomization;
import app.data.LocationConfig;
import app.data.ProspectDetails;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterProspect;
import com.evdenor.xnapppresales.forms.ProspectAddEdit;
import com.evdenor.xnapppresales.forms.ProspectAddEditV1;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class ProspectScreen extends XnappBaseActivity {

    /**
     * Name matches from the last search. It is emptied whenever no search text is set and after
     * every distance filter run, which is how openEditScreen tells whether the visible rows come
     * from a search.
     */
    public ArrayList<Prospect> searchResults;
    /**
     * Reference points for distance filtering. daysBeatProspects holds only beat coordinates for
     * the current week and day, and routeProspects holds only map coordinates for the route;
     * neither holds names or ids.
     */
    public ArrayList<Prospect> daysBeatProspects = new ArrayList<>(), routeProspects = new ArrayList<>();
    public ListView listView;
    /**
     * Current search query. The empty string means no search is active, and searchProspects then
     * leaves the shown list untouched.
     */
    public CharSequence searchText = "";
    /**
     * Every prospect row from the database. Being static, it is shared by all instances of this
     * screen and keeps its contents for the life of the process; loadAllProspects clears and
     * refills it.
     */
    public static ArrayList<Prospect> allProspects = new ArrayList<>();
    /**
     * Result of the last filterByDistance call. It is replaced with a new list on every call, so
     * it is empty after mode 2 or an unknown mode.
     */
    public static ArrayList<Prospect> filteredProspects;
    /**
     * Read from the launching intent's WeekNumber and DayNumber extras in initViews, and -1 when
     * absent; they select which day's beat points are loaded.
     */
    public int weekNumber = -1, dayNumber = -1;
    /**
     * The list the current adapter draws from; every ProspectListAdapter constructor repoints it.
     */
    public static ArrayList<Prospect> displayedProspects = new ArrayList<>();

    /**
     * 0 filters by today's beat, 1 by route, and 2 shows everything. It is set from the filter
     * screen's reply and read by searches and by openEditScreen to locate the tapped item.
     */
    public int filterMode = 0;

    public TextView filterLabel;
    /**
     * Each list holds one category entry whose number and description are the filter's title text.
     * openFilterScreen sends all three lists to the filter screen and uses each first entry's
     * number as that filter's label.
     */
    public ArrayList<DbCategoryBase> routeFilters, daysBeatFilters, allFilters;

    /**
     * One prospect row. The same type also carries bare coordinate pairs for the beat and route
     * reference points, and on those objects every other field stays unset.
     */
    public class Prospect {

        /**
         * Only idNumber, hierarchyCode, dateOfBirth and the four category codes start as empty
         * strings. loadAllProspects overwrites them with whatever the cursor returns, so those
         * defaults only hold for the coordinate-only objects.
         */
        public String prospectId, customerName, address3, beatGeoY, beatGeoX, mapGeoX, mapGeoY, city, state, contactPerson, idNumber = "",
                areaType, hierarchyCode = "", dateOfBirth = "", geoCodeX, geoCodeY, categoryCode1 = "", categoryCode2 = "", categoryCode3 = "", categoryCode5 = "", address1, address2, addressLine3Alt, zip,
                phone, fax, email, address4;
        /**
         * Filled from the IsNew column as an int.
         */
        public int isNew;
        /**
         * Filled from CustomerSequenceDao.getOutletType for the prospect's hierarchy code; starts
         * empty.
         */
        public String visitStatus = "";

        public String getState() {
            return state;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public String getZip() {
            return zip;
        }

        public String getAddress1() {
            return address1;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public String getAddressLine3Alt() {
            return addressLine3Alt;
        }

        public void setAddressLine3Alt(String addressLine3Alt) {
            this.addressLine3Alt = addressLine3Alt;
        }

        public String getAddress4() {
            return address4;
        }

        public void setAddress4(String address4) {
            this.address4 = address4;
        }

        public String getAreaType() {
            return areaType;
        }

        public void setAreaType(String areaType) {
            this.areaType = areaType;
        }

        public String getCategoryCode1() {
            return categoryCode1;
        }

        public void setCategoryCode1(String categoryCode1) {
            this.categoryCode1 = categoryCode1;
        }

        public String getCategoryCode2() {
            return categoryCode2;
        }

        public void setCategoryCode2(String categoryCode2) {
            this.categoryCode2 = categoryCode2;
        }

        public String getCategoryCode3() {
            return categoryCode3;
        }

        public void setCategoryCode3(String categoryCode3) {
            this.categoryCode3 = categoryCode3;
        }

        public String getCategoryCode5() {
            return categoryCode5;
        }

        public void setCategoryCode5(String categoryCode5) {
            this.categoryCode5 = categoryCode5;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getContactPerson() {
            return contactPerson;
        }

        public void setContactPerson(String contactPerson) {
            this.contactPerson = contactPerson;
        }

        public String getGeoCodeY() {
            return geoCodeY;
        }

        public void setGeoCodeY(String geoCodeY) {
            this.geoCodeY = geoCodeY;
        }

        public String getGeoCodeX() {
            return geoCodeX;
        }

        public void setGeoCodeX(String geoCodeX) {
            this.geoCodeX = geoCodeX;
        }

        public String getAddress3() {
            return address3;
        }

        public void setAddress3(String address3) {
            this.address3 = address3;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public void setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        public String getBeatGeoX() {
            return beatGeoX;
        }

        public void setBeatGeoX(String geoX) {
            this.beatGeoX = geoX;
        }

        public String getBeatGeoY() {
            return beatGeoY;
        }

        public void setBeatGeoY(String geoY) {
            this.beatGeoY = geoY;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFax() {
            return fax;
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public int getIsNew() {
            return isNew;
        }

        public void setVisitStatus(String visitStatus) {
            this.visitStatus = visitStatus;
        }

        public String getVisitStatus() {
            return this.visitStatus;
        }

        public void setHierarchyCode(String hierarchyCode) {
            this.hierarchyCode = hierarchyCode;
        }

        public String getHierarchyCode() {
            return hierarchyCode;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public String getIdNumber() {
            return this.idNumber;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return this.phone;
        }

        public void setProspectId(String prospectId) {
            this.prospectId = prospectId;
        }

        public String getProspectId() {
            return prospectId;
        }

        public void setMapGeoX(String mapGeoX) {
            this.mapGeoX = mapGeoX;
        }

        public String getMapGeoX() {
            return mapGeoX;
        }

        public void setMapGeoY(String mapGeoY) {
            this.mapGeoY = mapGeoY;
        }

        public String getMapGeoY() {
            return mapGeoY;
        }

        /**
         * Despite its name, this stores into state, which getState returns; loadAllProspects
         * passes it the State column.
         */
        public void setAreaType2(String areaType2) {
            this.state = areaType2;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the reply from the filter screen started in openFilterScreen. Request
        // code 10 is accepted but triggers nothing.
        if (requestCode == 10 && resultCode == RESULT_OK) {

        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            // The returned mode is stored even when the extra is missing (-1) or outside 0 to 2;
            // in that case the switch leaves both the label and the list as they were.
            int rm = data.getIntExtra(FilterProspect.responseDataKey, -1);
            this.filterMode = rm;
            // Each known mode sets the title text and refilters the full prospect list, which also
            // discards any search matches and installs a new adapter.
            switch (rm) {
                case 0:
                    filterLabel.setText(
                            getString(R.string.TitleText_Prospect_Filter_DaysBeat));
                    filterByDistance(allProspects, 0);
                    break;
                case 1:
                    filterLabel.setText(
                            getString(R.string.TitleText_Prospect_Filter_Route));
                    filterByDistance(allProspects, 1);
                    break;
                case 2:
                    filterLabel.setText(
                            getString(R.string.TitleText_Prospect_Filter_All));
                    filterByDistance(allProspects, 2);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the filter screen with request code 5 and passes the three filter lists, the current
     * receipt mode and btnId as the preselected filter.
     */
    public final void openFilterScreen(int btnId) {
        try {

            ArrayList<String> labels = new ArrayList<>();
            // Relies on all three load methods having run. If any filter list is null or empty,
            // the exception is logged and the filter screen is not opened.
            labels.add(daysBeatFilters.get(0).getCategoryNumber());
            labels.add(routeFilters.get(0).getCategoryNumber());
            labels.add(allFilters.get(0).getCategoryNumber());

            Intent intent = new Intent(this, FilterProspect.class);

            Bundle b = new Bundle();
            // The keys end in 1, 2 and 3 for days beat, route and all, which is the same order as
            // the labels list.
            b.putParcelableArrayList(FilterProspect.dataKey + "1", daysBeatFilters);
            b.putParcelableArrayList(FilterProspect.dataKey + "2", routeFilters);
            b.putParcelableArrayList(FilterProspect.dataKey + "3", allFilters);
            intent.putExtra(FilterProspect.filterCategoryKey, b);
            intent.putExtra(FilterProspect.filterTypeKey, LocationConfig.getReceiptMode());
            intent.putExtra(FilterProspect.screenTypeKey, 1);
            intent.putExtra(FilterProspect.selectedFilterKey, btnId);
            intent.putStringArrayListExtra(FilterProspect.selectedIdKey, labels);
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, ProspectScreen.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prospect_screen);
        setupToolbars(true, true, true, true, true,
                new int[]{R.id.item_filter, 103}, new int[]{102},
                getString(R.string.TitleText_ProspectsScreen));


        // Order matters here. initViews sets weekNumber, dayNumber and listView, and
        // loadDaysBeatProspects reads the first two. The beat points must exist before
        // loadAllProspects filters against them, and that filter writes to listView. Any exception
        // in this block is dropped without logging.
        try {
            initViews();
            loadDaysBeatProspects();
            loadRouteProspects();
            loadAllProspects();
            // Call our method to fill the list with all the Prospects
        } catch (Exception e) {
        }
    }

    /**
     * Maps a tapped row position back to a prospect by choosing the list the visible adapter was
     * built from: search matches when there are any, the distance-filtered list in modes 0 and 1,
     * and otherwise every prospect. For example, after a route filter with no search, tapping row
     * 2 opens filteredProspects.get(2). searchResults must be non-null, which initViews ensures.
     */
    public void openEditScreen(int p) {
        try {
            Prospect item = new Prospect();
            if (searchResults.size() > 0) {
                item = searchResults.get(p);
            } else if (filterMode == 0 | filterMode == 1) {
                item = filteredProspects.get(p);
            } else item = allProspects.get(p);
            Intent intent;
            // The customizable form is used when FormCustomization reports at least one detail for
            // the add/edit prospect form body; otherwise the fixed form is used.
            if (new FormCustomization(this).hasCustomizationDetails("ADD_EDIT_PROSPECT", "ADD_EDIT_PROSPECT_BODY") > 0)
                intent = new Intent(this, ProspectAddEditV1.class);
            else
                intent = new Intent(this, ProspectAddEdit.class);
            intent.putExtra("ProspectId", item.getProspectId());
            intent.putExtra("ScreenId", "ProspectScreenEditable");
            intent.putExtra("PositionId", p);
            intent.putExtra("FilterId", filterMode);
            startActivity(intent);
            // Finishes after starting the editor. A new instance of this screen reloads every list
            // in onCreate.
            searchResults.clear();
            finish();
        } catch (Exception e) {
            FileLogger.logException("editScreen", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Builds the days-beat filter entry and loads that day's beat coordinates into
     * daysBeatProspects, storing GeoCodeX and GeoCodeY as beat coordinates because that is what
     * filterByDistance mode 0 reads. A null or empty cursor leaves the list empty, and mode 0 then
     * shows no prospects at all.
     */
    public final void loadDaysBeatProspects() {
        daysBeatFilters = new ArrayList<>();
        DbCategoryBase cat = new DbCategoryBase();
        cat.setType(0);
        cat.setCategoryNumber(getString(R.string.TitleText_Prospect_Filter_DaysBeat));
        cat.setCategoryDescription(getString(R.string.TitleText_Prospect_Filter_DaysBeat));
        daysBeatFilters.add(cat);
        Cursor mCurCustomers = null;
        try {
            daysBeatProspects.clear();
            ProspectDetails prospects = new ProspectDetails(this);
            mCurCustomers = prospects.getBeatCustomersForDay(weekNumber, dayNumber);
            if (mCurCustomers != null && mCurCustomers.moveToFirst()) {
                Prospect p;
                do {
                    p = new Prospect();
                    p.setBeatGeoX(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeX")));
                    p.setBeatGeoY(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeY")));
                    daysBeatProspects.add(p);
                } while (mCurCustomers.moveToNext());
            }
        } catch (Exception e) {
            FileLogger.logException("loadCurrentDaysBeatData", e, ProspectScreen.class.getSimpleName());
        } finally {
            // Runs on every path, including after an exception, so the cursor is always released.
            if (mCurCustomers != null) mCurCustomers.close();
        }
    }

    /**
     * Same pattern for the route. Every beat customer's GeoCodeX and GeoCodeY go into mapGeoX and
     * mapGeoY, which filterByDistance mode 1 reads. The week and day numbers play no part in this
     * query.
     */
    public final void loadRouteProspects() {
        routeFilters = new ArrayList<>();
        DbCategoryBase cat = new DbCategoryBase();
        cat.setType(0);
        cat.setCategoryNumber(getString(R.string.TitleText_Prospect_Filter_Route));
        cat.setCategoryDescription(getString(R.string.TitleText_Prospect_Filter_Route));
        routeFilters.add(cat);
        Cursor mCurCustomers = null;
        try {
            routeProspects.clear();
            ProspectDetails prospects = new ProspectDetails(this);
            mCurCustomers = prospects.getBeatCustomers();
            if (mCurCustomers != null && mCurCustomers.moveToFirst()) {
                Prospect p;
                do {
                    p = new Prospect();
                    p.setMapGeoX(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeX")));
                    p.setMapGeoY(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeY")));
                    routeProspects.add(p);
                } while (mCurCustomers.moveToNext());
            }
        } catch (Exception e) {
            FileLogger.logException("loadCurrentDaysBeatData", e, ProspectScreen.class.getSimpleName());
        } finally {
            if (mCurCustomers != null) mCurCustomers.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every return to the foreground, not only on creation; any failure is logged
            // and the screen carries on.
            AppUtils.setLanguage(this);
        } catch (Exception e) {
            FileLogger.logException("onResume", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Replaces all options with a single item of id 1, which handleCustomMenuItem turns into
     * opening the map.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 1, R.string.show_map);
            menu.findItem(1).setIcon(R.drawable.menu_icon_map);
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Reads the week and day extras, finds the list view and filter label, and routes row taps to
     * openEditScreen. The closing searchProspects call runs while searchText is still empty, so it
     * only sets searchResults to an empty list, which openEditScreen needs to be non-null.
     */
    public final void initViews() {
        try {
            Context mContext = this;
            XnappPreSalesMain xnappMain = (XnappPreSalesMain) mContext.getApplicationContext();
            Intent intent = getIntent();
            weekNumber = intent.getIntExtra("WeekNumber", -1);
            dayNumber = intent.getIntExtra("DayNumber", -1);
            listView = (ListView) findViewById(android.R.id.list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openEditScreen(position);
                }
            });
            filterLabel = (TextView) findViewById(R.id.tvFilter);
            searchProspects(allProspects);

        } catch (Exception e) {
            FileLogger.logException("initialize", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Loads every prospect into the static allProspects, one Prospect per cursor row with all
     * address, contact and category columns, plus a visit status looked up by hierarchy code. Once
     * rows exist, it shows them filtered by today's beat. With no rows, the list view gets no
     * adapter from this method.
     */
    public final void loadAllProspects() {
        allFilters = new ArrayList<>();
        DbCategoryBase cat = new DbCategoryBase();
        cat.setType(0);
        cat.setCategoryNumber(getString(R.string.TitleText_Prospect_Filter_All));
        cat.setCategoryDescription(getString(R.string.TitleText_Prospect_Filter_All));
        allFilters.add(cat);
        Cursor mCurCustomers = null;
        try {
            allProspects.clear();
            ProspectDetails prospects = new ProspectDetails(this);
            mCurCustomers = prospects.getProspectDetails();
            if (mCurCustomers != null && mCurCustomers.moveToFirst()) {
                Prospect p;
                do {
                    p = new Prospect();
                    p.setProspectId(mCurCustomers.getString(mCurCustomers.getColumnIndex("ProspectID")));
                    p.setCustomerName(mCurCustomers.getString(mCurCustomers.getColumnIndex("CustomerName")));
                    p.setAddress3(mCurCustomers.getString(mCurCustomers.getColumnIndex("Address3")));
                    p.setGeoCodeY(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeY")));
                    p.setGeoCodeX(mCurCustomers.getString(mCurCustomers.getColumnIndex("GeoCodeX")));
                    p.setIdNumber(mCurCustomers.getString(mCurCustomers.getColumnIndex("IDNumber")));
                    p.setHierarchyCode(mCurCustomers.getString(mCurCustomers.getColumnIndex("HierarchyCode")));
                    p.setAddress1(mCurCustomers.getString(mCurCustomers.getColumnIndex("Address1")));
                    p.setAddress2(mCurCustomers.getString(mCurCustomers.getColumnIndex("Address2")));
                    // The Address3 column fills both address3 and addressLine3Alt.
                    p.setAddressLine3Alt(mCurCustomers.getString(mCurCustomers.getColumnIndex("Address3")));
                    p.setDateOfBirth(mCurCustomers.getString(mCurCustomers.getColumnIndex("DateofBirth")));
                    p.setCity(mCurCustomers.getString(mCurCustomers.getColumnIndex("City")));
                    // The State column reaches the state field through setAreaType2.
                    p.setAreaType2(mCurCustomers.getString(mCurCustomers.getColumnIndex("State")));
                    p.setZip(mCurCustomers.getString(mCurCustomers.getColumnIndex("Zip")));
                    p.setCategoryCode1(mCurCustomers.getString(mCurCustomers.getColumnIndex("CategoryCode1")));
                    p.setCategoryCode2(mCurCustomers.getString(mCurCustomers.getColumnIndex("CategoryCode2")));
                    p.setCategoryCode3(mCurCustomers.getString(mCurCustomers.getColumnIndex("CategoryCode3")));
                    p.setCategoryCode5(mCurCustomers.getString(mCurCustomers.getColumnIndex("CategoryCode5")));
                    p.setEmail(mCurCustomers.getString(mCurCustomers.getColumnIndex("Email")));
                    p.setContactPerson(mCurCustomers.getString(mCurCustomers.getColumnIndex("ContactPerson")));
                    p.setPhone(mCurCustomers.getString(mCurCustomers.getColumnIndex("Phone")));
                    p.setFax(mCurCustomers.getString(mCurCustomers.getColumnIndex("Fax")));
                    p.setAreaType(mCurCustomers.getString(mCurCustomers.getColumnIndex("AreaType")));
                    p.setAddress4(mCurCustomers.getString(mCurCustomers.getColumnIndex("Address4")));
                    p.setIsNew(mCurCustomers.getInt(mCurCustomers.getColumnIndex("IsNew")));
                    // A new CustomerSequenceDao is built for each row.
                    CustomerSequenceDao dao = new CustomerSequenceDao(this);
                    p.setVisitStatus(dao.getOutletType(p.getHierarchyCode()));
                    allProspects.add(p);
                } while (mCurCustomers.moveToNext());

                // Runs only when at least one row was read, and always with mode 0, which matches
                // the starting filterMode.
                filterByDistance(allProspects, 0);
            }
        } catch (Exception e) {
            FileLogger.logException("loadAllData", e, ProspectScreen.class.getSimpleName());
        } finally {
            if (mCurCustomers != null) mCurCustomers.close();
        }
    }

    /**
     * Rebuilds searchResults from the given list with a case-sensitive substring match on customer
     * name; for example, the query "Mar" keeps "Maria Store" but not "mart". The list view
     * switches to the matches only when a query is set, even if nothing matched. An empty query
     * leaves whatever list is showing. A prospect with a null name throws, which is logged and
     * leaves the shown list unchanged.
     */
    public final void searchProspects(ArrayList<Prospect> prospects) {
        try {
            searchResults = new ArrayList<>();
            if (!searchText.equals("")) {
                for (int i = 0; i < prospects.size(); i++) {
                    if (prospects.get(i).getCustomerName().contains(searchText)) {
                        searchResults.add(prospects.get(i));
                    }
                }
                // Setup the adapter
                setListItems(searchResults);
            }
        } catch (Exception e) {
            FileLogger.logException("searchText", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Each query change first re-runs the distance filter for the current mode, which resets the
     * list to the filtered view. It then searches within that same set: allProspects in mode 2 and
     * filteredProspects otherwise. Clearing the query therefore shows the filtered list again. The
     * query is also saved to search history.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        filterByDistance(allProspects, filterMode);
        if (filterMode == 2) {
            searchProspects(allProspects);
        } else searchProspects(filteredProspects);
        AppUtils.saveHistory(this, query);
    }

    /**
     * Keeps the prospects lying within LocationConfig.getBarcodeType() of at least one reference
     * point. Mode 0 measures against today's beat points, mode 1 against the route points, and
     * mode 2 shows prospects unchanged. Any other mode returns without touching the list. A null prospects leaves
     * filteredProspects empty and the list as it was.
     */
    public final void filterByDistance(ArrayList<Prospect> prospects, int filterMode) {
        try {
            // prospects can be null
            filteredProspects = new ArrayList<>();
            if (prospects == null) return;
            switch (filterMode) {
                case 0:
                    filteredProspects.clear();
                    // For each prospect, the reference points are scanned in order, and the
                    // prospect is kept at the first one within range and the scan then stops. Kept
                    // prospects stay in their original order.
                    for (int i = 0; i < prospects.size(); i++) {
                        for (int j = 0; j < daysBeatProspects.size(); j++) {
                            // A null or non-numeric coordinate on either side throws here. That
                            // pair is then skipped, so this reference point does not count for
                            // this prospect.
                            double dist;
                            try {
                                dist = AppUtils.distanceMiles(Double.parseDouble(prospects.get(i).getGeoCodeY()),
                                        Double.parseDouble(prospects.get(i).getGeoCodeX()),
                                        Double.parseDouble(daysBeatProspects.get(j).getBeatGeoY()),
                                        Double.parseDouble(daysBeatProspects.get(j).getBeatGeoX()));
                            } catch (Exception e) {
                                continue;
                            }
                            // The value from AppUtils.distanceMiles is scaled by 1.608 before the
                            // comparison, and the comparison is inclusive. With a threshold of 3,
                            // a raw 2.0 becomes 3.216 and is dropped, while a raw 1.5 becomes
                            // 2.412 and is kept.
                            dist *= 1.608;
                            if (dist <= LocationConfig.getBarcodeType()) {
                                // This only matters if prospects holds the same Prospect object twice,
                                // because the inner loop adds a prospect at most once.
                                if (!filteredProspects.contains(prospects.get(i))) {
                                    filteredProspects.add(prospects.get(i));
                                }
                                break;
                            }
                        }
                    }
                    // The filtered list is what gets shown. In mode 2, prospects stays as passed
                    // in, so the full list is shown and filteredProspects stays empty.
                    prospects = filteredProspects;
                    break;
                case 1:
                    // Same scan as mode 0, but against routeProspects and their map coordinates.
                    // It uses the same skip on unparseable coordinates, the same scaling and the
                    // same inclusive threshold.
                    filteredProspects.clear();
                    for (int i = 0; i < prospects.size(); i++) {
                        for (int j = 0; j < routeProspects.size(); j++) {
                            double dist;
                            try {
                                dist = AppUtils.distanceMiles(Double.parseDouble(prospects.get(i).getGeoCodeY()),
                                        Double.parseDouble(prospects.get(i).getGeoCodeX()),
                                        Double.parseDouble(routeProspects.get(j).getMapGeoY()),
                                        Double.parseDouble(routeProspects.get(j).getMapGeoX()));
                            } catch (Exception e) {
                                continue;
                            }
                            dist *= 1.608;
                            if (dist <= LocationConfig.getBarcodeType()) {
                                if (!filteredProspects.contains(prospects.get(i))) {
                                    filteredProspects.add(prospects.get(i));
                                }
                                break;
                            }
                        }
                    }
                    prospects = filteredProspects;
                    break;
                case 2:
                    break;
                default:
                    // An unknown mode leaves the list view and searchResults as they were.
                    return;
            }
            // A shown distance filter discards earlier search matches, so openEditScreen then
            // falls back to filteredProspects or allProspects.
            searchResults = new ArrayList<>();
            setListItems(prospects);
        } catch (Exception e) {
            FileLogger.logException("filteredData", e, ProspectScreen.class.getSimpleName());
        }
    }

    /**
     * Setup the list view with the new collection of items, refreshing the
     * display.
     */
    public void setListItems(ArrayList<Prospect> prospects) {
        // Each call builds a fresh adapter instead of updating the old one, and that constructor
        // repoints the static displayedProspects at prospects.
        ProspectListAdapter adapter = new ProspectListAdapter(prospects);
        listView.setAdapter(adapter);
    }

    /**
     * Row ids equal positions, so a tap position alone is enough for openEditScreen to find the
     * prospect in the matching list.
     */
    public class ProspectListAdapter extends BaseAdapter {

        public ProspectListAdapter(ArrayList<Prospect> prospects) {
            try {
                // Keeps a reference to prospects, not a copy, in the shared static field. getCount and
                // getView read that field, so later changes to the list show up here.
                displayedProspects = prospects;
            } catch (Exception e) {
                FileLogger.logException("CustomerSelectionAdapter", e, ProspectListAdapter.class.getSimpleName());
            }
        }

        public int getCount() {
            return displayedProspects.size();
        }

        public Object getItem(int position) {
            return displayedProspects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through a ProspectViewHolder stored as the view tag. Each row shows the
         * customer name and the address3 field. Any failure is logged, and the view is returned as
         * it stands.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ProspectViewHolder holder;
                if (convertView == null) {
                    holder = new ProspectViewHolder();
                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent view group.
                    convertView = mInflater.inflate(R.layout.prospect_list_main, null);
                    TextView custCode = (TextView) convertView.findViewById(R.id.tvCustCode);
                    holder.customerNameView = (TextView) convertView.findViewById(R.id.tvCustName);
                    LinearLayout linIcon = (LinearLayout) convertView.findViewById(R.id.linCustList);
                    holder.addressView = (TextView) convertView.findViewById(R.id.tvCustAddr);
                    convertView.setTag(holder);

                } else {
                    holder = (ProspectViewHolder) convertView.getTag();
                }

                // A recycled view without a holder tag is returned without being filled.
                if (holder != null) {
                    Prospect content = displayedProspects.get(position);
                    holder.customerNameView.setText(content.getCustomerName());
                    holder.addressView.setText(content.getAddress3());
                }

            } catch (Exception e) {
                FileLogger.logException("getView", e, ProspectListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's name and address views so that recycled rows skip findViewById.
     */
    public class ProspectViewHolder {
        public TextView customerNameView;
        public TextView addressView;
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            // Id 1 opens the map screen with XnappMapActivity.MAP_ACTIVITY_EXTRA set to 3, and the
            // filter toolbar item opens the filter screen. Unknown ids return false. Handled ids,
            // even when their own action failed and was logged, return whatever the base
            // onOptionsItemSelected gives.
            switch (item.getItemId()) {
                case 1:
                    try {
                        Intent intent = new Intent(this, XnappMapActivity.class);
                        intent.putExtra(XnappMapActivity.MAP_ACTIVITY_EXTRA, 3);
                        startActivity(intent);

                        FileLogger.writeTaggedLog("ProspectScreen - onOptionsItemSelected Case 0", getClass().getSimpleName(), 3, "NAV");
                    } catch (Exception e) {
                        FileLogger.logException("onOptionsItemSelected", e, getClass().getSimpleName());
                    }
                    break;
                case R.id.item_filter:
                    onBtnFilter(null);
                    break;
                default:
                    return false;
            }

        } catch (Exception e) {
            FileLogger.logException("onOptionsItemSelected", e, ProspectScreen.class.getSimpleName());
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the filter screen, passing -1 as the selected filter.
     */
    public void onBtnFilter(View v) {
        openFilterScreen(-1);
    }
}
