/*
 * Backs a sales-achievement report screen that narrows a list of ReportRow items by two levels of
 * category keys and then by free-text search. loadAdvanceSpinner reads category lists from the
 * database, and openFilterHierarchy hands them to FilterHierarchyV3 through its static fields. The
 * chosen keys come back as FilterResponse entries, which processFilterResponses copies into
 * selectedFilters (level 1) and selectedMultiFilters (level 2). filterData narrows a full row list
 * by those keys into reportRows, applySearch narrows reportRows by searchText, and both pass their
 * result to the onDataFiltered hook. filterReceiver removes one filter key on a broadcast, drops
 * level-2 keys under a removed level-1 key and redraws the filter buttons.
 */
package com.evdenor.xnapppresales.forms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypadV2;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * onFilterChanged and onDataFiltered do nothing here, so a subclass overrides them to react to new
 * selections and to show rows; the class must be a Context, since it passes this to DbCommon,
 * ArrayAdapter and Intent.
 */
public class SaleAchievementReportBase extends CustomKeypadV2 {

    /**
     * Request code for the FilterHierarchyV3 launch; Android returns a result to onActivityResult
     * only for a code of zero or more, so at -1 the screen opens without a result coming back.
     */
    public int requestCode = -1;
    public LinearLayout filterContainer;
    /**
     * Current query; null or empty makes applySearch pass reportRows through unchanged, otherwise
     * it is split on spaces into terms that must all match.
     */
    public CharSequence searchText = "";
    /**
     * Rows left after the category filter and before the search; applySearch always reads from
     * here, so a new query never re-runs the category filter.
     */
    public ArrayList<ReportRow> reportRows = new ArrayList<>();
    /**
     * One FilterResponse per filter level, code 0 for level 1 and code 1 for level 2; it must be
     * set before filterReceiver gets a broadcast, since it is read there without a null check.
     */
    public ArrayList<FilterResponse> filterResponses;
    /**
     * Level-1 keys, compared with a row's parent in round mode 0 or as a prefix of its local name
     * otherwise.
     */
    public ArrayList<MultiFilter> selectedFilters = new ArrayList<>();
    /**
     * Level-2 keys, compared with a row's description in round mode 0 or as a prefix of its local
     * name otherwise; a level-2 key that starts with a matched level-1 key counts as lying under
     * it.
     */
    public ArrayList<MultiFilter> selectedMultiFilters = new ArrayList<>();

    /**
     * Labels in the same order as the list built with them: categories in loadCategorySpinner,
     * topCategories in loadAllAdvanceSpinner, with the All label first whenever it is added.
     */
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Last list built by a loader; openFilterHierarchy passes it as
     * FilterHierarchyV3.productCategories.
     */
    public ArrayList<DbCategoryBase> categories;
    /**
     * Categories at the LocationConfig.getPrintStyle() level, sent as the first level list.
     */
    public ArrayList<DbCategoryBase> topCategories;
    /**
     * Categories at the LocationConfig.getFlag54() level in round mode 0, sent as the second level
     * list; loadAllAdvanceSpinner does not assign it.
     */
    public ArrayList<DbCategoryBase> subCategories;

    /**
     * Called by processFilterResponses once selectedFilters and selectedMultiFilters hold the new
     * keys.
     */
    public void onFilterChanged() {
    }


    /**
     * One report line. The search reads code, shortName and name or alias; filterData reads parent
     * and description in round mode 0 and localName otherwise. As an inner class it needs an
     * enclosing instance, so it is created as report.new ReportRow().
     */
    public class ReportRow {
        public String alias;
        public String name;
        public String code;
        public double amount;
        public int count;

        public void setExtraText(String extraText){}
        public void setAliasText(String aliasText){}
        public void setShortName(String shortName){
            this.shortName = shortName;
        }
        public void setHeaderText(String headerText){}
        public void setCountText(String countText){}
        public void setIdText(String idText){}
        public void setDisplayText(String displayText){}
        public void setGroupText(String groupText){}
        public void setFooterText(String footerText){}
        public String shortName;

        public String parent;
        public String description;
        public int order;
        public int level;

        public String getParent() {
            return parent;
        }

        public String getLocalName() {
            return localName;
        }

        public void setLocalName(String localName) {
            this.localName = localName;
        }

        public String localName;

        public void setAmount(double amount) {
            this.amount = amount;
        }


        public void setOrder(int order) {
            this.order = order;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public String getDescription() {
            return description;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getAlias() {
            return alias;
        }

        public String getShortName() {
            return shortName;
        }

        public int getOrder() {
            return order;
        }

        public double getAmount() {
            return amount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCount(int count) {
            this.count = count;
        }


    }

    /**
     * Builds categories and spinnerAdapter for level lvl from product categories (hieridx 0) or
     * from the product hierarchy (hieridx 1), then files the list as topCategories or
     * subCategories. A hieridx other than 0 or 1 gives an empty list and assigns neither field.
     * Exceptions are logged, leaving whatever was built so far in categories.
     */
    public void loadCategorySpinner(int lvl, int hieridx) {
        String nameColumn = "";
        String fallbackNameColumn = "";
        try {
            Cursor cur = null;
            // A new list on each call, so after two calls categories points at the second list and
            // the first survives only through topCategories or subCategories.
            categories = new ArrayList<>();
            DbCategoryBase category = null;
            if (hieridx == 0)
                cur = DbCommon.getProductCategoryDetails(this, lvl);
            else if (hieridx == 1) {
                // The hierarchy is queried only for the print-style level; any other level leaves
                // cur null, so the list holds just the All entry.
                if (lvl == LocationConfig.getPrintStyle())
                    cur = DbCommon.getProductHierarchy(this, lvl, null);
            }
            spinnerAdapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // All goes first in both the adapter and categories, keeping the two index-aligned.
            if (hieridx == 0 || hieridx == 1) {
                category = new DbCategoryBase();
                category.setCategoryNumber("ALL");
                category.setCategoryDescription(getString(R.string.Msg_All));
                spinnerAdapter.add(getString(R.string.Msg_All));
                categories.add(category);
            }
            // region set language
            String lang = AppConfig.language;
            // English or an unset language reads Hierarchy_Name first and falls back to
            // Hierarchy_NameA; any other language reverses the order. Only the hierarchy branch
            // below reads these columns.
            if (lang == null || lang.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameColumn = "Hierarchy_Name";
                fallbackNameColumn = "Hierarchy_NameA";

            } else {
                nameColumn = "Hierarchy_NameA";
                fallbackNameColumn = "Hierarchy_Name";
            }
//endregion

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        category = new DbCategoryBase();
                        if (hieridx == 0) {
                            category.setCategoryNumber(cur.getString(cur.getColumnIndex("CategoryNumber")));
                            String value = cur.getString(cur.getColumnIndex("CategoryDescription"));
                            category.setCategoryDescription(value);
                            // The level number is stored through setChildCount; the hierarchy
                            // branch leaves it unset.
                            category.setChildCount(lvl);
                        } else if (hieridx == 1) {
                            // Parent_Hierarchy becomes the category number, and when the
                            // preferred-language name is null or empty the other name column fills
                            // in.
                            category.setCategoryNumber(cur.getString(cur.getColumnIndex("Parent_Hierarchy")));
                            category.setCategoryDescription(cur.getString(cur.getColumnIndex(nameColumn)));
                            if (category.getCategoryDescription() == null
                                    || category.getCategoryDescription().length() == 0)
                                category.setCategoryDescription(cur.getString(cur.getColumnIndex(fallbackNameColumn)));
                        }
                        spinnerAdapter.add(category.getCategoryDescription());
                        categories.add(category);

                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // Example: with print style 1 and flag54 2, the level-1 call fills topCategories and
            // the level-2 call fills subCategories; if both levels are equal, the second call
            // replaces topCategories. A hieridx 1 list for another level is filed nowhere.
            if (hieridx == 0) {
                if (lvl == LocationConfig.getPrintStyle()) {
                    topCategories = categories;
                } else {
                    subCategories = categories;
                }
            } else if (hieridx == 1) {
                if (lvl == LocationConfig.getPrintStyle()) {
                    topCategories = categories;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadCategoryAdvanceSpinner", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Keeps the rows of rowList that pass the selected level-1 and level-2 keys, stores them in
     * reportRows, reports them through onDataFiltered and then re-applies the search. With no keys
     * at either level reportRows becomes rowList itself. A null rowList does nothing and leaves
     * reportRows as it was.
     */
    public void filterData(ArrayList<ReportRow> rowList) {
        try {
            if(rowList != null) {
                ArrayList<ReportRow> filterList = new ArrayList<>();
                for (int i = 0; i < rowList.size(); i++) {
                    ReportRow row = rowList.get(i);
                    String desc1 = "";
                    String desc2 = "";
                    String localName = "";
                    // Round mode 0 compares exact parent and description text; any other mode
                    // compares keys as prefixes of localName. Apostrophes are removed from the row
                    // text before any comparison.
                    if (LocationConfig.getRoundMode() == 0) {
                        desc2 = row.getParent() != null ? row.getParent().replace("'", "") : "";
                        desc1 = row.getDescription() != null ? row.getDescription().replace("'", "") : "";
                    } else {
                        localName = row.getLocalName() != null ? row.getLocalName().replace("'", "") : "";
                    }
                    if ((selectedFilters != null && selectedFilters.size() > 0)
                            || (selectedMultiFilters != null && selectedMultiFilters.size() > 0)) {

                        // With both levels selected, a row must first match a level-1 key; the
                        // first one it matches becomes regionKey.
                        if (selectedFilters != null && selectedFilters.size() > 0
                                && selectedMultiFilters != null && selectedMultiFilters.size() > 0) {
                            boolean isLevel1Match = false;
                            boolean isLevel2Match = false;
                            String regionKey = "";
                            for (MultiFilter regionFilter : selectedFilters) {
                                if (desc2.equals(regionFilter.getKey()) || localName.startsWith(regionFilter.getKey())) {
                                    regionKey = regionFilter.getKey();
                                    isLevel1Match = true;
                                    break;
                                }
                            }
                            if (isLevel1Match) {
                                // Any level-2 key that begins with regionKey clears the level-1
                                // match, so the row must then match a level-2 key itself. Example
                                // in prefix mode, level 1 [01] and level 2 [0101]: local name
                                // 0101A passes through 0101, 0102A fails, 0201A never matches
                                // level 1. With level 2 [0201] instead, 0105A passes on its
                                // level-1 match alone.
                                for (MultiFilter countryFilter : selectedMultiFilters) {
                                    if (countryFilter.getKey().startsWith(regionKey)) {
                                        isLevel1Match = false;
                                    }
                                    if ((desc1.equals(countryFilter.getKey()) || localName.startsWith(countryFilter.getKey()))) {
                                        isLevel2Match = true;
                                        break;
                                    }

                                }
                            }
                            // a level-1 match also passes when no level-2 filter lies under its key
                            if (isLevel1Match || isLevel2Match) {
                                filterList.add(row);
                            }
                        } else {
                            // With only one level selected, a row is added once, on the first key
                            // it matches.
                            if (selectedFilters != null && selectedFilters.size() > 0) {
                                for (MultiFilter region : selectedFilters) {
                                    if (desc2.equals(region.getKey()) || localName.startsWith(region.getKey())) {
                                        filterList.add(row);
                                        break;
                                    }
                                }
                            } else if (selectedMultiFilters != null && selectedMultiFilters.size() > 0) {
                                for (MultiFilter country : selectedMultiFilters) {
                                    if (desc1.equals(country.getKey()) || localName.startsWith(country.getKey())) {
                                        filterList.add(row);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // filterList is used only when some level has keys; otherwise the full input
                // stands.
                if ((selectedFilters != null && selectedFilters.size() > 0)
                        || (selectedMultiFilters != null && selectedMultiFilters.size() > 0)) {
                    reportRows = filterList;
                } else {
                    reportRows = rowList;
                }

                // onDataFiltered first gets the category-filtered rows, then applySearch calls it
                // again with the searched subset, so the second call reflects both.
                onDataFiltered(reportRows);
                applySearch();
            }
        } catch (Exception e) {
            FileLogger.logException("filterdData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Splits searchText on spaces and requires every term to appear, ignoring case, in the row's
     * code, short name, or its alias (gross mode 1) or name (any other gross mode); the loop stops
     * at the first term that fails. Example: code AB7, short name S1, name X12; query "ab 12"
     * matches through the code and the name, while "ab 99" fails on 99. A null field throws inside
     * the try, which is logged, and result is returned as it stood then.
     */
    public boolean matchesSearchText(ReportRow row) {
        boolean result = false;
        try {

            String[] strCard;
            if (String.valueOf(searchText).contains(" ")) {
                strCard = String.valueOf(searchText).split(" ");
            } else {
                strCard = new String[]{String.valueOf(searchText)};
            }

            for (String s : strCard) {
                boolean matchesName = false;
                if (LocationConfig.getGrossMode() == 1) {
                    //region GROSS_MODE - ALIAS
                    String strAlias = row.getAlias();
                    strAlias = strAlias.toUpperCase();
                    matchesName = strAlias.contains(s.toUpperCase());
                    //** endregion
                } else {
                    //region GROSS_MODE - NAME
                    String strName = row.getName();
                        strName = strName.toUpperCase();
                        matchesName = strName.contains(s.toUpperCase());
                    //**endregion
                }
                result = row.getCode().toUpperCase().contains(s.toUpperCase())
                        || row.getShortName().toUpperCase().contains(s.toUpperCase())
                        || matchesName;
                if(!result){
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, this.getClass().getSimpleName());
        }
        return result;
    }

    public void onDataFiltered(ArrayList<ReportRow> rows) {
    }

    /**
     * Stores the query, searches the current reportRows without re-running the category filter,
     * and records the query through AppUtils.saveHistory.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        FileLogger.writeTaggedLog("OnBtnSearch:" + query, this.getClass().getSimpleName(), Log.INFO, "NAV");
        searchText = query;
        applySearch();
        AppUtils.saveHistory(this, query);
    }

    /**
     * Opens FilterHierarchyV3 with both level lists and the current selections. Each level gets
     * one status entry, level 1 first: Selected with the multi-selected label when it has keys,
     * ALL with the All label otherwise. The category lists are set on FilterHierarchyV3's static
     * fields before the launch; the intent carries only their count, always 2, while selectedIdx
     * goes in EXTRA_SELECTED_FILTER.
     */
    public void openFilterHierarchy(int selectedIdx) {
        try {
            ArrayList<String> filterResponse = new ArrayList<>();
            ArrayList<String> filterDescription = new ArrayList<>();
            if (selectedFilters != null && selectedFilters.size() > 0) {
                filterResponse.add("Selected");
                filterDescription.add(getString(R.string.Msg_MultiSelected));
            } else {
                filterResponse.add("ALL");
                filterDescription.add(getString(R.string.Msg_All));
            }
            if (selectedMultiFilters != null && selectedMultiFilters.size() > 0) {
                filterResponse.add("Selected");
                filterDescription.add(getString(R.string.Msg_MultiSelected));
            } else {
                filterResponse.add("ALL");
                filterDescription.add(getString(R.string.Msg_All));
            }
            Intent intent = new Intent(this, FilterHierarchyV3.class);
            FilterHierarchyV3.levelLists = new ArrayList<ArrayList<DbCategoryBase>>();
            FilterHierarchyV3.productCategories = categories;
            FilterHierarchyV3.levelLists.add(topCategories);
            FilterHierarchyV3.levelLists.add(subCategories);
            intent.putExtra(FilterHierarchyV3.EXTRA_FILTER_SIZE, FilterHierarchyV3.levelLists.size());
            // The filter type sent is the round mode, the same switch filterData uses to choose
            // exact or prefix matching.
            intent.putExtra(FilterHierarchyV3.EXTRA_FILTER_TYPE, LocationConfig.getRoundMode());
            intent.putStringArrayListExtra(FilterHierarchyV3.EXTRA_SELECTED_ID, filterResponse);
            intent.putExtra(FilterHierarchyV3.EXTRA_SELECTED_FILTER, selectedIdx);
            intent.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL1, selectedFilters);
            intent.putParcelableArrayListExtra(FilterHierarchyV3.EXTRA_MULTI_SELECTED_DESC_LEVEL2, selectedMultiFilters);
            intent.putStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC", filterDescription);
            intent.putExtra("isFromOrderTaking", false);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Handles removal of one filter. For a response with a key list it removes the key equal,
     * ignoring case, to the removed filter's key; when that response has code 0, every key
     * starting with the removed key is also dropped from the first remaining entry of
     * filterResponses. Each changed response is added back as Selected if keys remain or ALL if
     * none do. A response with no key list is simply removed.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED")) {
                FilterResponse filterResponse = intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER");
                int code = -1;
                int respCode = -1;
                FilterResponse multiselect = null;
                if (filterResponse.getFilters() != null) {
                    MultiFilter removedFilter = intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_MULTI_FILTER");
                    // The response is taken out here and added back below in its new form, so it
                    // does not appear twice.
                    filterResponses.remove(filterResponse);
                    String key = "";
                    for (int i = 0; i < filterResponse.getFilters().size(); i++) {
                        if (filterResponse.getFilters().get(i).getKey().equalsIgnoreCase(removedFilter.getKey())) {
                            filterResponse.getFilters().remove(i);
                            code = filterResponse.getCode();
                            key = removedFilter.getKey();
                        }
                    }
                    // Example: level 1 [01, 02] and level 2 [0101, 0203]; removing 01 leaves level
                    // 1 [02], drops 0101 because it starts with 01, and both responses are added
                    // back as Selected, level 2 with [0203].
                    if (code == 0) {
                        multiselect = filterResponses.get(0);
                        if (multiselect.getFilters() != null && multiselect.getFilters().size() > 0) {
                            boolean firstMulti = true;
                            Iterator<MultiFilter> itMulti = multiselect.getFilters().iterator();
                            while (itMulti.hasNext()) {
                                String countryKey = itMulti.next().getKey();
                                if (countryKey.startsWith(key)) {
                                    if (firstMulti) {
                                        // The level-2 response is taken out once, on its first
                                        // matching key, and setting respCode is what lets it be
                                        // added back below.
                                        filterResponses.remove(multiselect);
                                        firstMulti = false;
                                    }
                                    itMulti.remove();
                                    respCode = multiselect.getCode();
                                }
                            }
                        }
                    }
                } else {
                    filterResponses.remove(filterResponse);
                }
                if (filterResponse.getFilters() != null && filterResponse.getFilters().size() > 0) {
                    filterResponses.add(new FilterResponse(code, "Selected", getString(R.string.Msg_MultiSelected), filterResponse.getFilters()));
                    if (multiselect != null && respCode != -1) {
                        filterResponses.add(new FilterResponse(respCode, "Selected", getString(R.string.Msg_MultiSelected), multiselect.getFilters()));
                    }
                } else {
                    // Reached with an emptied key list: this level falls back to ALL, and a
                    // changed level-2 response returns as Selected or ALL by what it still holds.
                    // A null key list adds nothing back.
                    if (filterResponse.getFilters() != null && filterResponse.getFilters().size() == 0) {
                        filterResponses.add(new FilterResponse(code, "ALL", getString(R.string.Msg_All)));
                        if (multiselect != null && respCode != -1) {
                            filterResponses.add(multiselect.getFilters().size() > 0
                                    ? new FilterResponse(respCode, "Selected", getString(R.string.Msg_MultiSelected), multiselect.getFilters())
                                    : new FilterResponse(respCode, "ALL", getString(R.string.Msg_All)));
                        }
                    }
                }
                // Re-reads the selections from the updated responses, which also fires
                // onFilterChanged, then redraws the filter buttons into filterContainer from the
                // same list.
                processFilterResponses();
                CommonMethodsV2.buildFilterButtons(SaleAchievementReportBase.this, filterContainer, filterResponses);
            }
        }
    };

    /**
     * Produces the search subset of reportRows and passes it to onDataFiltered. With a null or
     * empty query the list passed is reportRows itself; otherwise it is a new list, in the same
     * order, of the rows for which matchesSearchText is true.
     */
    public void applySearch() {
        try {
            ArrayList<ReportRow> result = new ArrayList<ReportRow>();
            if (searchText == null || searchText.length() == 0) {
                result = reportRows;
            } else {
                for (ReportRow row : reportRows) {
                    boolean found = matchesSearchText(row);
                    if(found){
                        result.add(row);
                    }
                }
            }
            onDataFiltered(result);
        } catch (Exception e) {
            FileLogger.logException("filteredDataForSearch", e, getClass().getSimpleName());
        }
    }

    /**
     * Same as openFilterHierarchy with -1 as the selected filter.
     */
    public void openFilterHierarchyAll() {
        openFilterHierarchy(-1);
    }

    /**
     * Copies each response's key list into selectedFilters (code 0) or selectedMultiFilters (code
     * 1) and ignores other codes, then calls onFilterChanged. A level with no response keeps its
     * previous selection, and when two responses share a code the later one wins.
     */
    public void processFilterResponses() {
        try {
            for (FilterResponse resp : filterResponses) {
                switch (resp.getCode()) {
                    case 0:
                        selectedFilters = resp.getFilters();
                        break;
                    case 1:
                        selectedMultiFilters = resp.getFilters();
                        break;
                }
            }
            onFilterChanged();
        } catch (Exception e) {
            FileLogger.logException("processFilterResponse", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Fills the category lists for the filter screen. Round mode 0 loads product categories at the
     * print-style level and then at the flag54 level, so the first list becomes topCategories, the
     * second becomes subCategories when the levels differ, and categories ends as the second list;
     * any other mode loads the whole hierarchy instead.
     */
    public void loadAdvanceSpinner() {
        try {
            categories = new ArrayList<DbCategoryBase>();
            topCategories = new ArrayList<DbCategoryBase>();
            if (LocationConfig.getRoundMode() == 0) {
                loadCategorySpinner(LocationConfig.getPrintStyle(), 0);
                loadCategorySpinner(LocationConfig.getFlag54(), 0);
            } else {
                loadAllAdvanceSpinner();
            }
        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinner", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Loads every hierarchy row and keeps those whose Parent_Hierarchy is a prefix of at least one
     * code from DbCommon.getProductHierarchyCodes. Kept rows go into categories; those whose
     * Hierarchy_Level equals the print-style level also go into topCategories and the adapter,
     * which stay aligned and both start with All. Example: codes 0102 and 0305 keep parent 01 and
     * drop 04.
     */
    public void loadAllAdvanceSpinner() {
        String nameColumn = "", fallbackNameColumn = "";
        try {
            ArrayList<String> hiearchyCodes = DbCommon.getProductHierarchyCodes(this);
            categories = new ArrayList<DbCategoryBase>();
            topCategories = new ArrayList<DbCategoryBase>();
            Cursor cur = null;
            DbCategoryBase category = null;
            cur = DbCommon.getProductHierarchyAll(this);
            spinnerAdapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            category = new DbCategoryBase();
            category.setCategoryNumber("ALL");
            category.setCategoryDescription(getString(R.string.Msg_All));
            spinnerAdapter.add(getString(R.string.Msg_All));
            topCategories.add(category);
            categories.add(category);

            // region set language
            String lang = AppConfig.language;
            if (lang==null || lang.length() == 0 || lang.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameColumn = "Hierarchy_Name";
                fallbackNameColumn = "Hierarchy_NameA";
            } else {
                nameColumn = "Hierarchy_NameA";
                fallbackNameColumn = "Hierarchy_Name";
            }
            //endregion

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        category = new DbCategoryBase();
                        String parentHierarchyCode = cur.getString(cur.getColumnIndex("Parent_Hierarchy"));
                        category.setCategoryNumber(parentHierarchyCode);
                        category.setCategoryDescription(cur.getString(cur.getColumnIndex(nameColumn)));
                        int level = cur.getInt(cur.getColumnIndex("Hierarchy_Level"));
                        // The hierarchy level is stored through setChildCount, as
                        // loadCategorySpinner does for its level.
                        category.setChildCount(level);
                        if (category.getCategoryDescription() == null
                                || category.getCategoryDescription().length() == 0)
                            category.setCategoryDescription(cur.getString(cur.getColumnIndex(fallbackNameColumn)));
                        // break ends the scan at the first matching code, so a row is added once
                        // however many codes share its prefix.
                        for (int i = 0; i < hiearchyCodes.size(); i++) {
                            if (hiearchyCodes.get(i).startsWith(parentHierarchyCode)) {
                                if (level == LocationConfig.getPrintStyle()) {
                                    spinnerAdapter.add(category.getCategoryDescription());
                                    topCategories.add(category);
                                }
                                categories.add(category);
                                break;
                            }
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAllAdvanceSpinner", ex, this.getClass().getSimpleName());
        }
    }

}
