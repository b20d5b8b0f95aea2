/*
 * Runs a screen where the user picks one value per hierarchy level for products (screenType 0) or
 * customers (any other screenType) from an expandable list, with one group per level, and returns
 * the picks to the caller as key/value parcels. onCreate calls initialize, which reads the
 * caller's extras, seeds selectedValues from the passed ids and builds a FilterAdapter over the
 * static hierarchyLevels lists. Clicking a child row stores its id under the group's position.
 * When filterType is 1, the click also rebuilds the neighbouring level through loadParentSpinner
 * and loadAdvanceSpinner, which replace entries 0 and 1 of hierarchyLevels. On a product screen, a
 * pick in group 2 may add or drop a fourth level through buildLevelOptions, and btnReturnResponse
 * packs selectedValues into the result intent and finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Used for filtering Products,Customer by hierarchy.
 */

public class FilterHierarchy extends ExpandableListActivity {
    /**
     * Keys for the intent extras read in initialize and for the result list written in
     * btnReturnResponse; filterType is read as a byte, the others as an int or a string list.
     */
    public static String responseDataKey = "responseData", selectedIdKey = "selectedId", filterTypeKey = "filterType", filterSizeKey = "filterSize",screenTypeKey = "screenType", selectedFilterKey = "SelectedFilter";

    public ExpandableListView expandableList;
    /**
     * expandedGroup is the open group, or -1 for none. selectedFilter stays -1 unless the caller
     * passes a level; 1 to 3 then open group 0 to 2 at start, stop the cascade between levels and
     * return the result on the first pick. selectedIndex holds the child position of the last
     * click and is read by loadAdvanceSpinner to re-select an item after its list is rebuilt.
     */
    public int expandedGroup = -1,filterType = 0,screenType = 0,selectedFilter = -1,selectedIndex = -1;

    /**
     * One item list per group, indexed by group position. Static, so every instance shares it; the
     * code here edits its entries (set, add, remove) but never creates it, so it must be filled
     * before this activity starts.
     */
    public static ArrayList<ArrayList<DbCategoryBase>> hierarchyLevels;
    /**
     * Taken from the intent in initialize; caps how many ids applySelectedIds copies, and only a
     * value of 4 lets buildLevelOptions add a fourth level.
     */
    public static int filterSize;
    /**
     * Full category lists scanned by loadAdvanceSpinner, products on screenType 0 and customers
     * otherwise; like hierarchyLevels they are read here but never assigned.
     */
    public static ArrayList<DbCategoryBase> productCategories,customerCategories;

    public BaseExpandableAdapter adapter;
    public ArrayList<String> selectedIds;
    /**
     * Current pick per group position, as an item's type in string form when the type is above 0,
     * otherwise its category number, with "ALL" or "0" for the All entries. Insertion order is
     * kept, and btnReturnResponse returns the entries in that order.
     */
    public LinkedHashMap<Integer, String> selectedValues;
    /**
     * Last list built by loadParentSpinner or loadAdvanceSpinner, installed into hierarchyLevels
     * right after it is filled.
     */
    public ArrayList<DbCategoryBase> currentItems;

    /**
     * Cached as the tag of a group header so getGroupView can reuse the inflated title view.
     */
    public class GroupViewHolder {
        public TextView title;
    }

    /**
     * One level of a hierarchy code; only its size is kept, and getParentHierarchy sums these
     * sizes as character counts when cutting a code down to a prefix.
     */
    public class HierarchyLevel {
        public int size;

        public void setName(String name) {
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest. Example: at density 2.0,
     * 140dp gives 280 + 0.5 = 280.5, cast to 280.
     */
    public final int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Adds or removes the fourth level under the item picked in groupPosition, only when
     * filterSize is 4; for other sizes it changes nothing and returns true. It returns true when
     * the picked item has children and false when the fourth level was dropped. A missing or
     * non-numeric pick makes parseInt throw NumberFormatException, which is caught and also yields
     * true with no change.
     */
    public final boolean buildLevelOptions(int groupPosition) {
        try {
            if(filterSize == 4) {
                ArrayList<DbCategoryBase> parentItems = new ArrayList<>();
                // Finds the item whose type equals the stored pick; if several match, the last one
                // wins. With no match parentItems stays empty and the else branch runs.
                for (int index = 0; index < hierarchyLevels.get(groupPosition).size(); index++) {
                    DbCategoryBase category = hierarchyLevels.get(groupPosition).get(index);
                    if (category.getType() == Integer.parseInt(selectedValues.get(groupPosition))) {
                        parentItems = category.getChildren();
                    }
                }

                ArrayList<DbCategoryBase> levelItems = new ArrayList<>();
                if (parentItems != null && parentItems.size() > 0) {
                    // The All entry of the fourth level has type 0 and number "0", so picking it
                    // stores "0", the same value the reset below writes.
                    DbCategoryBase category = new DbCategoryBase();
                    category.setType(0);
                    category.setCategoryNumber("0");
                    category.setCategoryDescription(getString(R.string.Msg_All));
                    levelItems.add(category);

                    for (DbCategoryBase questionItem : parentItems) {
                        levelItems.add(questionItem);
                    }

                    // Appended only when exactly three levels exist; with four levels already
                    // present the existing fourth list is kept as it is.
                    if (hierarchyLevels.size() == 3)
                        hierarchyLevels.add(levelItems);

                    // The adapter is rebuilt with the current level count.
                    adapter = new FilterHierarchy.FilterAdapter(hierarchyLevels.size(), 1);
                    setListAdapter(adapter);

                    return true;
                }else{
                    // No children: the fourth level is removed, and its pick, if one was stored,
                    // is reset to "0".
                    if(hierarchyLevels.size() == 4)
                        hierarchyLevels.remove(3);

                    adapter = new FilterHierarchy.FilterAdapter(hierarchyLevels.size(), 1);
                    setListAdapter(adapter);
                    if( selectedValues.containsKey(3))
                        selectedValues.put(3, "0");
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds the list of group 1 from the static category list for the screen type. It keeps
     * categories whose getChildCount equals the configured level value (getFlag54 for products,
     * getAlignMode for customers) and, when a parent is given, whose category number starts with
     * it. The group-1 pick becomes "ALL" on a click, or otherwise the item at selectedIndex in the
     * list shown before. Does nothing with a single level; a null parentId or a bad selectedIndex
     * throws and is logged.
     */
    public final void loadAdvanceSpinner(String parentId,boolean isClicked){
        try {
            // With one level there is no entry 1 to replace.
            if(hierarchyLevels.size() == 1)
                return;

            currentItems = new ArrayList<>();
            currentItems.clear();

            DbCategoryBase all = new DbCategoryBase();
            all.setType(0);
            all.setCategoryNumber("ALL");
            all.setCategoryDescription(getString(R.string.Msg_All));
            currentItems.add(all);

            // "ALL" means no prefix filter; from here on a null parentId marks the unfiltered
            // case.
            if(parentId.equals("ALL"))
                parentId = null;

            if(screenType == 0) {
                for (int index = 0; index < productCategories.size(); index++) {
                    DbCategoryBase questionItem = productCategories.get(index);
                    if (parentId == null) {
                        if (questionItem.getChildCount() == LocationConfig.getFlag54())
                            currentItems.add(questionItem);
                    } else {
                        // Example: with parentId "01", a category "0105" with the right child
                        // count is kept and "0201" is skipped.
                        if (questionItem.getChildCount() == LocationConfig.getFlag54() && questionItem.getCategoryNumber().startsWith(parentId))
                            currentItems.add(questionItem);
                    }
                }
            }else{
                for (int index = 0; index < customerCategories.size(); index++) {
                    DbCategoryBase questionItem = customerCategories.get(index);
                    if (parentId == null) {
                        if (questionItem.getChildCount() == LocationConfig.getAlignMode())
                            currentItems.add(questionItem);
                    } else {
                        if (questionItem.getChildCount() == LocationConfig.getAlignMode() && questionItem.getCategoryNumber().startsWith(parentId))
                            currentItems.add(questionItem);
                    }
                }
            }
            // set returns the list being replaced, which is still the list the user clicked in, so
            // selectedIndex indexes into it and not into the new list.
            ArrayList<DbCategoryBase> previousItems = hierarchyLevels.set(1, currentItems);

            // On the non-click path, a selectedIndex of -1 or outside previousItems makes the get
            // throw, and the group-1 pick is left unchanged.
            if( isClicked)
                selectedValues.put(1, "ALL");
            else
                selectedValues.put(1, previousItems.get(selectedIndex).getCategoryNumber());
        }catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", e, FilterHierarchy.class.getSimpleName());
        }
    }

    /**
     * Cuts parentHierarchy down to the prefix covering the first categoryId levels by summing
     * their sizes. Example: sizes 2, 3 and 4 with categoryId 2 give substring(0, 5), so
     * "010023456" becomes "01002". A null input returns null. A categoryId outside 1 to 9 returns
     * the empty string; too few levels or a string shorter than the sum also leave it empty, after
     * logging.
     */
    public final String getParentHierarchy(ArrayList<HierarchyLevel> levels, String parentHierarchy,int categoryId) {
        if (parentHierarchy == null)
            return null;

        String parentId = "";
        try {
            switch (categoryId - 1) {
                case 0:
                    parentId = parentHierarchy.substring(0, levels.get(0).getSize());
                    break;
                case 1:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize()));
                    break;
                case 2:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize()));
                    break;
                case 3:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize()));
                    break;
                case 4:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize() + levels.get(4).getSize()));
                    break;
                case 5:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize() + levels.get(4).getSize() + levels.get(5).getSize()));
                    break;
                case 6:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize() + levels.get(4).getSize() + levels.get(5).getSize() + levels.get(6).getSize()));
                    break;
                case 7:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize() + levels.get(4).getSize() + levels.get(5).getSize() + levels.get(6).getSize() + levels.get(7).getSize()));
                    break;
                case 8:
                    parentId = parentHierarchy.substring(0, (levels.get(0).getSize() + levels.get(1).getSize() + levels.get(2).getSize() + levels.get(3).getSize() + levels.get(4).getSize() + levels.get(5).getSize() + levels.get(6).getSize() + levels.get(7).getSize() + levels.get(8).getSize()));
                    break;
            }
        } catch (Exception e) {
            FileLogger.logException("getLevel1ParentHierarchy", e, FilterHierarchy.class.getSimpleName());
        }
        return parentId;
    }

    /**
     * Reads the level layout for type from the first row of the structure cursor: No_Of_Levels
     * says how many LevelN_Size columns to read, up to nine, each becoming one HierarchyLevel in
     * order. A null cursor, no rows or a count of 0 give an empty list; a count above nine still
     * gives nine levels.
     */
    public final ArrayList<HierarchyLevel> loadHierarchyLevels(String type) {
        ArrayList<HierarchyLevel> levels = new ArrayList<>();

        Cursor hierarchyStructure = null;
        HierarchyLevel hierarchyLevel;
        hierarchyStructure = DbCommon.getHierarchyStructure(this, type);
        if (hierarchyStructure != null) {
            if (hierarchyStructure.moveToFirst()) {
                hierarchyLevel = new HierarchyLevel();
                int count = hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("No_Of_Levels"));
                if (count > 0) {
                    hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level1_Name")));
                    hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level1_Size")));
                    levels.add(hierarchyLevel);

                    if (count > 1) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level2_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level2_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 2) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level3_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level3_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 3) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level4_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level4_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 4) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level5_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level5_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 5) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level6_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level6_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 6) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level7_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level7_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 7) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level8_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level8_Size")));
                        levels.add(hierarchyLevel);
                    }

                    if (count > 8) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(hierarchyStructure.getString(hierarchyStructure.getColumnIndex("Level9_Name")));
                        hierarchyLevel.setSize(hierarchyStructure.getInt(hierarchyStructure.getColumnIndex("Level9_Size")));
                        levels.add(hierarchyLevel);
                    }
                }
            }
            // Closed whether or not a row was read; a null cursor is skipped.
            hierarchyStructure.close();
        }

        return levels;
    }

    /**
     * Rebuilds the list of group 0 from the database and, unless a single level was requested,
     * cascades into loadAdvanceSpinner for group 1. With "ALL" the query gets a null prefix and
     * the All entry is picked. With a code, the prefix getParentHierarchy cuts from it, at depth
     * getPrintStyle for products or getIndentLevel for customers, is passed to the query, and the
     * first row returned is picked. That row's number is passed on, so group 1 then lists only
     * codes starting with it.
     */
    public final void loadParentSpinner(String parentId,boolean isClicked){
        try {
            currentItems = new ArrayList<>();
            currentItems.clear();

            if(parentId.equals("ALL"))
                parentId = null;

            // Chooses the name column by language: Hierarchy_Name first when no language is set or
            // it matches the English label, Hierarchy_NameA first otherwise; the other column is
            // the fallback for empty names.
            String outLanguage = AppConfig.language;
            String col = "Hierarchy_NameA";
            String def = "Hierarchy_Name";
            if (outLanguage == null || outLanguage.length() == 0 || outLanguage.equalsIgnoreCase(getString(R.string.LblText_English))) {
                col = "Hierarchy_Name";
                def = "Hierarchy_NameA";
            }
            ArrayList<HierarchyLevel> productLevel1Parents = new ArrayList<>();
            Cursor hierarchy = null;
            // screenType 0 uses the product hierarchy; any other value uses the customer one.
            if(screenType == 0){
                String parentHierarchy = getParentHierarchy(loadHierarchyLevels("PRODUCT"),parentId,LocationConfig.getPrintStyle());
                hierarchy = DbCommon.getProductHierarchy(this, LocationConfig.getPrintStyle(),parentHierarchy);
            }else{
                String parentHierarchy = getParentHierarchy(loadHierarchyLevels("CUSTOMER"),parentId,LocationConfig.getIndentLevel());
                hierarchy = DbCommon.getCustomerHierarchy(this, LocationConfig.getIndentLevel(),parentHierarchy,true);
            }
            DbCategoryBase all = new DbCategoryBase();
            all.setCategoryNumber("ALL");
            all.setCategoryDescription(getString(R.string.Msg_All));
            currentItems.add(all);

            if (hierarchy != null) {
                if (hierarchy.moveToFirst()) {
                    do {
                        DbCategoryBase questionItem = new DbCategoryBase();
                        // Each row's Parent_Hierarchy becomes the item's category number, and so
                        // the value stored when it is picked.
                        questionItem.setCategoryNumber(hierarchy.getString(hierarchy.getColumnIndex("Parent_Hierarchy")));

                        questionItem.setCategoryDescription(hierarchy.getString(hierarchy.getColumnIndex(col)));
                        if (questionItem.getCategoryDescription() == null || questionItem.getCategoryDescription().length() == 0)
                            questionItem.setCategoryDescription(hierarchy.getString(hierarchy.getColumnIndex(def)));

                        currentItems.add(questionItem);
                    } while (hierarchy.moveToNext());
                }
                hierarchy.close();
            }
            // Example: a click on group-1 item "0105" calls this with "0105". Group 0 becomes All
            // plus the returned rows, index 1 is picked, and loadAdvanceSpinner(that number,
            // false) rebuilds group 1 and re-selects "0105" through selectedIndex.
            if( parentId == null) {
                hierarchyLevels.set(0, currentItems);
                selectedValues.put(0, String.valueOf(currentItems.get(0).getCategoryNumber()));

                // A single-level filter stops here, leaving group 1 as it was.
                if(selectedFilter != -1)
                    return;
                loadAdvanceSpinner(currentItems.get(0).getCategoryNumber(),isClicked);
            }else{
                hierarchyLevels.set(0, currentItems);
                // Index 1 is the first row after the All entry; with no rows the get throws and is
                // logged, and group 1 is not rebuilt.
                selectedValues.put(0, String.valueOf(currentItems.get(1).getCategoryNumber()));

                if(selectedFilter != -1)
                    return;
                loadAdvanceSpinner(currentItems.get(1).getCategoryNumber(),isClicked);
            }
        }catch (Exception e) {
            FileLogger.logException("loadParentSpinnerForHierarchy", e, FilterHierarchy.class.getSimpleName());
        }
    }

    /**
     * Reads the caller's extras, seeds the picks, sets up the list view and adapter, and opens the
     * group named by selectedFilter. An exception is logged and leaves the screen only partly set
     * up.
     */
    public final void initialize() {
        try {
            selectedIds = new ArrayList<>();
            selectedValues = new LinkedHashMap<>();

            // Replaces the empty list made above; a missing extra leaves selectedIds null, so
            // applySelectedIds throws and logs before any pick is stored.
            selectedIds = getIntent().getStringArrayListExtra(selectedIdKey);
            filterType = getIntent().getByteExtra(filterTypeKey, (byte) 0);

            screenType = getIntent().getIntExtra(screenTypeKey,0);
            filterSize = getIntent().getIntExtra(filterSizeKey,0);
            selectedFilter = getIntent().getIntExtra(selectedFilterKey,-1);

            // Must run after filterType, filterSize and selectedIds are set, since it reads all
            // three.
            applySelectedIds();

            expandableList = getExpandableListView();
            expandableList.setChildDivider(getResources().getDrawable(R.color.sbc_list_item));
            expandableList.setDividerHeight(2);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            // Places the expand indicator near the right edge, from 140dp to 5dp inside the screen
            // width.
            expandableList.setIndicatorBounds(width - dpToPx(140), width - dpToPx(5));

            // Adds the fourth level now if the incoming group-2 pick has children; either way the
            // adapter is then built over the current number of levels.
            boolean isRead = buildLevelOptions(2);
            if(isRead)
                adapter = new FilterHierarchy.FilterAdapter(hierarchyLevels.size(), 1);
            else
                adapter = new FilterHierarchy.FilterAdapter(hierarchyLevels.size(), 1);

            setListAdapter(adapter);
            // Keeps at most one group open by collapsing the previous one on each expand.
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                    if (expandedGroup != -1 && groupPosition != expandedGroup) {
                        expandableList.collapseGroup(expandedGroup);
                    }
                    expandedGroup = groupPosition;
                }
            });

            // selectedFilter 1, 2 or 3 opens group 0, 1 or 2; any other value opens none.
            switch (selectedFilter){
                case 1:
                    expandableList.expandGroup(0);
                    break;
                case 2:
                    expandableList.expandGroup(1);
                    break;
                case 3:
                    expandableList.expandGroup(2);
                    break;
            }


        } catch (Exception e) {
            FileLogger.logException("intialize", e, FilterHierarchy.class.getSimpleName());
        }
    }

    /**
     * When the first id is "ALL" and filterType is 1, group 1 is first rebuilt unfiltered. The
     * clear that follows drops the "ALL" pick that call stores, and picks are then copied from
     * selectedIds by position, at most filterSize of them. Example: filterSize 3 with ids A, B, C,
     * D stores keys 0, 1 and 2 holding A, B and C.
     */
    public final void applySelectedIds() {
        try {
            if (selectedIds.get(0).equals("ALL") && filterType == 1) {
                    loadAdvanceSpinner("ALL",true);
            }
            selectedValues.clear();
            for (int index = 0; index < filterSize && index < selectedIds.size(); index++) {
                selectedValues.put(index, String.valueOf(selectedIds.get(index)));
            }
        } catch (Exception e) {
            FileLogger.logException("selectedIdsChange", e, FilterHierarchy.class.getSimpleName());
        }
    }

    /**
     * Gives the header label for group 0 or 1: for filterType 1 the level name from the hierarchy
     * table for that level number, otherwise the LocationConfig label. The level numbers match
     * those the spinners use, getPrintStyle and getFlag54 for products and getIndentLevel and
     * getAlignMode for customers. Other groups, or a screenType other than 0 or 1, give "", and
     * callers then show the item description instead.
     */
    public final String resolveLabel(int groupPosition) {
        if (screenType != 0) {
            if (screenType != 1) {
                return "";
            }
            if (groupPosition == 0) {
                if (filterType != 1) {
                    return LocationConfig.getCurrencyLabel(LocationConfig.getIndentLevel());
                }
                return DbCommon.getHierarchyLevelName(this,"CUSTOMER", LocationConfig.getIndentLevel());
            } else if (groupPosition == 1){
                if (filterType != 1) {
                    return LocationConfig.getCurrencyLabel(LocationConfig.getAlignMode());
                }
                return DbCommon.getHierarchyLevelName(this, "CUSTOMER", LocationConfig.getAlignMode());
            } else{
                return "";
            }
        } else {
            if (groupPosition == 0) {
                if (filterType != 1) {
                    return LocationConfig.getProductLevelLabel(LocationConfig.getPrintStyle());
                }
                return DbCommon.getHierarchyLevelName(this,"PRODUCT", LocationConfig.getPrintStyle());
            } else if (groupPosition == 1){
                if (filterType != 1) {
                    return LocationConfig.getProductLevelLabel(LocationConfig.getFlag54());
                }
                return DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
            }else{
                return "";
            }

        }
    }

    /**
     * Copies every pick into a FilterResponse in selectedValues' insertion order, puts the list
     * into the intent that started this screen under responseDataKey, and finishes with RESULT_OK.
     * The view parameter is not read, so the click handler can pass null.
     */
    public void btnReturnResponse(View view) {
        try {
            ArrayList<FilterResponse> results = new ArrayList<>();
            for (Integer key : selectedValues.keySet()) {
                FilterResponse response = new FilterResponse();
                response.setKey(key);
                response.setValue(selectedValues.get(key));
                results.add(response);
            }

            Intent i = getIntent();
            i.putParcelableArrayListExtra(responseDataKey, results);
            setResult(RESULT_OK, i);

            finish();
        } catch (Exception e) {
            FileLogger.logException("btnReturnResponse", e, FilterHierarchy.class.getSimpleName());
        }
    }

    /**
     * Adapter over hierarchyLevels with one child per item in the group's list; it reads the lists
     * on every call, so later edits to hierarchyLevels are seen by the next view request.
     */
    public class FilterAdapter extends BaseExpandableAdapter {
        public FilterAdapter(int maxLevel, int filterType) {
            super(maxLevel, filterType);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return hierarchyLevels.get(groupPosition).size();
        }

        /**
         * Shows the current pick in the header. The pick matches the first item whose type, when
         * above 0, equals it as a string, or whose non-empty category number equals it. An All
         * item shows as label plus "(All)", any other item as its description. An unmatched
         * group-2 pick other than "0" is looked up as a sub-category: the header shows it, key 2
         * gets its type, key 3 the original id, and buildLevelOptions adds the fourth level.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
            FilterHierarchy.GroupViewHolder holder;
            try {
                if (view == null) {
                    holder = new FilterHierarchy.GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.filter_groupview_layout, null);
                    holder.title = (TextView) view.findViewById(R.id.txt_Question);
                    view.setTag(holder);
                } else {
                    holder = (FilterHierarchy.GroupViewHolder) view.getTag();
                }

                // With no picks at all the header is returned without setting its text.
                if (holder == null || selectedValues.size() <= 0) {
                    return view;
                }

                if (selectedValues.containsKey(groupPosition)) {
                    String id = selectedValues.get(groupPosition);
                    ArrayList<DbCategoryBase> items = hierarchyLevels.get(groupPosition);

                    DbCategoryBase selectedWithIndex = null;
                    // Local counter that shadows the field; after the loop it is the matched
                    // item's position.
                    int selectedIndex = -1;
                    for (DbCategoryBase selected : items) {
                        selectedIndex++;
                        if (selected.getType() > 0 && String.valueOf(selected.getType()).equals(id)) {
                            selectedWithIndex = selected;
                            break;
                        }

                        if (selected.getCategoryNumber() != null && selected.getCategoryNumber().length() > 0 && selected.getCategoryNumber().equals(id)) {
                            selectedWithIndex = selected;
                            break;
                        }
                    }

                    if (selectedWithIndex != null) {
                        if (items.get(selectedIndex).getCategoryDescription().contains(getString(R.string.Msg_All))) {
                            String field = resolveLabel( groupPosition);
                            if (field != null && field.length() > 0) {
                                holder.title.setText(field + " (" + getString(R.string.Msg_All) + ")");
                            } else {
                                holder.title.setText(items.get(selectedIndex).getCategoryDescription());
                            }
                        } else {
                            holder.title.setText(items.get(selectedIndex).getCategoryDescription());
                        }
                    } else {
                        if( groupPosition == 2) {
                            if( !selectedValues.get(2).equals("0")) {
                                DbCategoryBase normItem = new NormRepository(FilterHierarchy.this).getNormsSubCategoryData(id);
                                holder.title.setText(normItem.getCategoryDescription());

                                selectedValues.put(2, String.valueOf(normItem.getType()));
                                selectedValues.put(3, id);
                                buildLevelOptions(groupPosition);
                            }
                        }
                    }
                    return view;
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, FilterHierarchy.FilterAdapter.class.getSimpleName());
                return view;
            }

            try {
                // Used when the group has no pick: the first item is shown by the same All rule.
                // Errors here are ignored and the header keeps whatever text it had.
                ArrayList<DbCategoryBase> items = hierarchyLevels.get(groupPosition);
                if (items.get(0).getCategoryDescription().contains(getString(R.string.Msg_All))) {
                    String field = resolveLabel( groupPosition);
                    if (field != null && field.length() > 0) {
                        holder.title.setText(field + " (" + getString(R.string.Msg_All) + ")");
                    } else {
                        holder.title.setText(items.get(0).getCategoryDescription());
                    }
                } else {
                    holder.title.setText(items.get(0).getCategoryDescription());
                }
            } catch (Exception e) {
            }
            return view;
        }

        /**
         * Inflates a new row for each child, showing the item's description and highlighting it
         * when it is the group's pick. The item's type becomes the title view's id so the click
         * handler can read it back.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            View childView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.radiobutton_layout, null);

                ArrayList<DbCategoryBase> items = hierarchyLevels.get(groupPosition);

                if (childView != null) {
                    final LinearLayout row = (LinearLayout) childView.findViewById(R.id.lstTitle);
                    final TextView title = (TextView) childView.findViewById(R.id.txt_Title);
                    title.setId((items.get(childPosition).getType()));
                    title.setText(items.get(childPosition).getCategoryDescription());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saved first so loadAdvanceSpinner, reached through the cascade
                            // below, can re-select this item in the list that is about to be
                            // replaced.
                            selectedIndex = childPosition;

                            DbCategoryBase item = items.get(childPosition);

                            // Items with a type above 0 store the type read back from the view id;
                            // others store the category number, or nothing if it is empty.
                            if (item.getType() > 0) {
                                selectedValues.put(groupPosition, String.valueOf(title.getId()));
                            }else{
                                if( item.getCategoryNumber() != null && item.getCategoryNumber().length() > 0)
                                    selectedValues.put(groupPosition,items.get(childPosition).getCategoryNumber());
                            }

                            row.setBackgroundColor(getResources().getColor(R.color.dull_green));
                            // Cascade for filterType 1. In group 0, All with no single-level
                            // request reloads group 0 and resets group 1 to All; any other item
                            // limits group 1 to codes starting with it and picks its All. In group
                            // 1, group 0 is narrowed to the item's parent, which is picked, and
                            // group 1 is rebuilt under it.
                            if (filterType == 1 && groupPosition == 0) {
                                if( selectedFilter == -1 && items.get(childPosition).getCategoryNumber().equals("ALL")){
                                    loadParentSpinner(items.get(childPosition).getCategoryNumber(),true);
                                }else {
                                    loadAdvanceSpinner(items.get(childPosition).getCategoryNumber(),true);
                                }
                            } else if (filterType == 1 && groupPosition == 1) {
                                loadParentSpinner(items.get(childPosition).getCategoryNumber(),false);
                            }

                            // On non-customer screens a group-2 pick adds or drops the fourth
                            // level, and any stored fourth-level pick resets to "0" since that
                            // list now follows the new group-2 item.
                            if( groupPosition == 2 && screenType != 1) {
                                buildLevelOptions(groupPosition);
                                if( selectedValues.containsKey(3))
                                    selectedValues.put(3,"0");
                            }

                            expandableList.collapseGroup(groupPosition);

                            // Single-level mode returns the result right after one pick.
                            if(selectedFilter != -1)
                                btnReturnResponse(null);
                        }
                    });

                    DbCategoryBase shown = items.get(childPosition);
                    String selectedId = selectedValues.get(groupPosition);
                    // Highlights the row that matches the group's pick, by the same rules as
                    // getGroupView.
                    if ((shown.getType() > 0 && String.valueOf(shown.getType()).equals(selectedId)) || (shown.getCategoryNumber() != null && shown.getCategoryNumber().length() > 0 && shown.getCategoryNumber().equals(selectedId))) {
                        try {
                            title.requestFocus();
                            row.setBackgroundColor(getResources().getColor(R.color.dull_green));
                        } catch (Exception e) {
                            FileLogger.logException("getChildView,containsKey", e, getClass().getSimpleName());
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getChildView", e, FilterHierarchy.FilterAdapter.class.getSimpleName());
            }

            return childView;
        }
    }

    /**
     * Reapplies the app language after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    /**
     * The title feature must be requested before setContentView. If AppUtils reports the activity
     * as already loaded, this instance finishes before any setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.filter_layout);
        initialize();
    }

    /**
     * One returned pick, with the group position as key and the stored id as value. Fields are
     * written and read in the same order, int then string; key is unboxed on write, so it must not
     * be null.
     */
    public static class FilterResponse implements Parcelable {
        public Integer key;
        public String value;

        public FilterResponse() {
        }

        public FilterResponse(Parcel in) {
            this.key = in.readInt();
            this.value = in.readString();
        }

        public static final Creator<FilterHierarchy.FilterResponse> CREATOR = new Creator<FilterHierarchy.FilterResponse>() {
            @Override
            public FilterHierarchy.FilterResponse createFromParcel(Parcel in) {
                return new FilterHierarchy.FilterResponse(in);
            }

            @Override
            public FilterHierarchy.FilterResponse[] newArray(int size) {
                return new FilterHierarchy.FilterResponse[size];
            }
        };

        public Integer getKey() {
            return key;
        }

        public void setKey(Integer key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.key);
            dest.writeString(this.value);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this,"FilterHierarchy - onDestroy");
        super.onDestroy();
    }
}
