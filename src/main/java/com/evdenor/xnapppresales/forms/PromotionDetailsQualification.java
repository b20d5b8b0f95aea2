/*
 * Shows the qualifying products of a promotion in a two-level expandable list: top rows are single
 * items or product hierarchies, and child rows are the items under a hierarchy. Each resume
 * rebuilds the list through loadPromotionState, which takes the chosen slab, quantities and range
 * type once from static fields of PromotionDetailsMain and then clears those fields. A range type
 * of "Range" loads slab rows through loadSlabData; any other value loads product-group rows
 * through loadHierarchyData, which calls loadHierarchyChildren on its own cursor. The inner
 * adapter reads the shared groups list to draw rows, and a click listener keeps at most one group
 * expanded, tracked in expandedGroup.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class PromotionDetailsQualification.
 */
public class PromotionDetailsQualification extends Activity {

    /** The groups. */
    public ArrayList<QualificationItem> groups;

    /** The list view. */
    public ExpandableListView listView;

    /** The expanded group. */
    public int expandedGroup = -1;

    /** The slab id. */
    public int slabId;

    /** The base quantity. */
    public int baseQuantity;

    /** The promo quantity. */
    public int promoQuantity;

    /** Whether the selection was already read from PromotionDetailsMain. */
    private boolean selectionRead;

    /** The range type read with the selection. */
    private String selectedRangeType;

    // NESTED CLASS TO CREATE ONE ROW FOR EXPANDABLE LVIEW
    /**
     * The Class QualificationItem.
     */
    public class QualificationItem {

        /** The code. */
        public String code;

        /** The description. */
        public String description;

        /** The quantity. */
        public String quantity;

        /** The unit of measure. */
        public String unitOfMeasure;

        /** The group number. */
        public int groupNumber;

        /** The logical operator. */
        public String logicalOperator;

        /** The children. */
        public ArrayList<QualificationItem> children;

        /**
         * Gets the children.
         *
         * @return the children
         */
        public ArrayList<QualificationItem> getChildren() {
            // Only hierarchy groups built in loadHierarchyData get a list here; item rows and slab
            // rows keep null, which getChildrenCount turns into a count of 0.
            return this.children;
        }

        /**
         * Sets the group number.
         *
         * @param v
         *            the new group number
         */
        public void setGroupNumber(int v) {
            // getGroupView compares this number with the previous row's number to pick the
            // separator colour.
            this.groupNumber = v;
        }

        /**
         * Sets the code.
         *
         * @param v
         *            the new code
         */
        public void setCode(String v) {
            // An empty code marks a hierarchy group, and getGroupView then hides the icon and code
            // columns; item rows carry their item code.
            this.code = v;
        }

        /**
         * Accepts the hierarchy code; the value is not stored.
         *
         * @param v
         *            the hierarchy code
         */
        public void setHierarchyCode(String v) {
        }
        /**
         * Sets the children.
         *
         * @param children
         *            the new children
         */
        public void setChildren(ArrayList<QualificationItem> children) {
            // Called once per hierarchy, after loadHierarchyChildren has collected that
            // hierarchy's rows from the cursor.
            this.children = children;
        }

        /**
         * Gets the code.
         *
         * @return the code
         */
        public String getCode() {
            return this.code;
        }

        /**
         * Sets the logical operator.
         *
         * @param v
         *            the new logical operator
         */
        public void setLogicalOperator(String v) {
            // The loaders set "OR" when the quantity parses to 0 and "AND" otherwise; getGroupView
            // compares this text exactly against "OR".
            this.logicalOperator = v;
        }

        /**
         * Gets the logical operator.
         *
         * @return the logical operator
         */
        public String getLogicalOperator() {
            return this.logicalOperator;
        }

        /**
         * Sets the description.
         *
         * @param v
         *            the new description
         */
        public void setDescription(String v) {
            this.description = v;
        }

        /**
         * Gets the description.
         *
         * @return the description
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Gets the group number.
         *
         * @return the group number
         */
        public int getGroupNumber() {
            return this.groupNumber;
        }

        /**
         * Sets the quantity.
         *
         * @param v
         *            the new quantity
         */
        public void setQuantity(String v) {
            // Kept as text; loadSlabData may already have scaled it, and hierarchy children get an
            // empty string so their quantity column shows blank.
            this.quantity = v;
        }

        /**
         * Gets the quantity.
         *
         * @return the quantity
         */
        public String getQuantity() {
            return this.quantity;
        }

        /**
         * Sets the unit of measure.
         *
         * @param v
         *            the new unit of measure
         */
        public void setUnitOfMeasure(String v) {
            this.unitOfMeasure = v;
        }

        /**
         * Gets the unit of measure.
         *
         * @return the unit of measure
         */
        public String getUnitOfMeasure() {
            return this.unitOfMeasure;
        }
    }

    /**
     * The Class ItemViewHolder.
     */
    public class ItemViewHolder {

        /** The icon view. */
        public ImageView iconView;

        /** The code view. */
        public TextView codeView;

        /** The description view. */
        public TextView descriptionView;

        /** The quantity view. */
        public TextView quantityView;

        /** The uom view. */
        public TextView uomView;

        /** The row layout. */
        public LinearLayout rowLayout;

        /** The separator layout. */
        public LinearLayout separatorLayout;

    }

    /**
     * The Class QualificationListAdapter.
     */
    public class QualificationListAdapter extends BaseExpandableAdapter {

        /**
         * Instantiates a new qualification list adapter.
         *
         * @param groupCount
         *            the group count
         * @param childCount
         *            the child count
         */
        public QualificationListAdapter(int groupCount, int childCount) {
            // The childCount argument is not forwarded and the base class gets 0; the number of
            // children per group comes from the getChildrenCount override below.
            super(groupCount, 0);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
         * android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            try {
                ItemViewHolder holder;
                // Only reached for groups whose getChildrenCount is above 0, so this list is
                // non-null here.
                ArrayList<QualificationItem> childArray = groups.get(groupPosition)
                        .getChildren();

                // View-holder pattern: a new row is inflated once and its views are cached in the
                // tag, and a recycled row reuses them without calling findViewById again.
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) PromotionDetailsQualification.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Children use the same row layout as groups, but only the code, description,
                    // quantity and row views are looked up, so child rows never touch the icon or
                    // unit column.
                    convertView = inflater.inflate(R.layout.qualification_listview, null);
                    holder.codeView = (TextView) convertView.findViewById(R.id.tvCode);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tvDesc);
                    holder.quantityView = (TextView) convertView.findViewById(R.id.tvQty);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);

                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }

                if (holder != null) {

                    // Children are HierarchyChild items from loadHierarchyChildren, so the
                    // quantity written here is the empty string set there.
                    holder.codeView.setText(childArray.get(childPosition).getCode());
                    holder.descriptionView.setText(childArray.get(childPosition).getDescription());
                    holder.quantityView.setText(childArray.get(childPosition).getQuantity());

                    if (holder.rowLayout != null) {
                        // The size bits are masked out of screenLayout and compared with LARGE;
                        // large screens get the larger drawable and 25 px top and bottom padding,
                        // others 15 px.
                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            holder.rowLayout
                                    .setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            holder.rowLayout.setPadding(0, 25, 0, 25);
                        } else {
                            holder.rowLayout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            holder.rowLayout.setPadding(0, 15, 0, 15);
                        }
                    }
                }

            } catch (Exception grvEx) {
                // Any failure is logged and the row is still returned, holding whatever
                // convertView had reached, so one bad row does not stop the list.
                FileLogger.logException("getChildView", grvEx, QualificationListAdapter.class.getSimpleName());
            }

            return convertView;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Starts at 0 so that any failure below, such as a null children list on an item or
            // slab row, reports no children.
            int retVal = 0;

            try {

                ArrayList<QualificationItem> childArray = groups.get(groupPosition)
                        .getChildren();
                // For a hierarchy group this is the number of rows of that hierarchy found by
                // loadHierarchyChildren.
                retVal = childArray.size();
            } catch (Exception ex) {
                // Do nothing
            }

            return retVal;

        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
         * android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            try {
                ItemViewHolder holder;

                // Read before the view is prepared; every group row comes from the groups list
                // built by the last load.
                QualificationItem group = groups.get(groupPosition);
                if (convertView == null) {
                    // Create various styles of views based on position
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) PromotionDetailsQualification.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.qualification_listview, null);

                    holder.codeView = (TextView) convertView.findViewById(R.id.tvCode);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tvDesc);
                    holder.quantityView = (TextView) convertView.findViewById(R.id.tvQty);
                    holder.uomView = (TextView) convertView.findViewById(R.id.tvUOM);
                    // The layout's own params for the description are kept in its tag, so a
                    // recycled row that switches from a hierarchy group back to an item row can
                    // get its original width back.
                    holder.descriptionView.setTag(holder.descriptionView.getLayoutParams());
                    holder.iconView = (ImageView) convertView.findViewById(R.id.imageView1);

                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    holder.separatorLayout = (LinearLayout) convertView
                            .findViewById(R.id.linPromoSeparator);

                    convertView.setTag(holder);

                } else {

                    holder = (ItemViewHolder) convertView.getTag();

                }
                if (holder != null) {

                    // Hierarchy groups have an empty code, so the icon and code are hidden and the
                    // description takes weight 5.8.
                    if (group.getCode().length() > 0) {
                        holder.descriptionView.setLayoutParams((ViewGroup.LayoutParams) holder.descriptionView.getTag());
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.codeView.setVisibility(View.VISIBLE);
                    } else {
                        // Width 0 with a weight lets the description take the space left by the
                        // hidden icon and code, matching the header set up in loadHierarchyData.
                        android.widget.LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.8f);
                        holder.descriptionView.setLayoutParams(descParams);
                        holder.iconView.setVisibility(View.GONE);
                        holder.codeView.setVisibility(View.GONE);
                    }
                    // The text is set on every bind, so a recycled row never shows values left
                    // from an earlier group.
                    holder.codeView.setText(group.getCode());
                    holder.descriptionView.setText(group.getDescription());
                    holder.quantityView.setText(group.getQuantity());
                    holder.uomView.setText(group.getUnitOfMeasure());
                }

                if (groupPosition == -1) {
                    if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            && AppConfig.forceScreenSize != 34)
                        holder.rowLayout
                        .setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                    else
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
                } else {
                    if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            && AppConfig.forceScreenSize != 34) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                    }
                }

                // Every group row shows the separator; only its colour changes below.
                holder.separatorLayout.setVisibility(View.VISIBLE);
                // Check logical operator
                if (groupPosition > 0) {

                    if (group.getLogicalOperator().equals("OR")) {
                        holder.separatorLayout.setBackgroundColor(Color.BLUE);
                    } else {
                        holder.separatorLayout.setBackgroundColor(Color.RED);
                    }

                    // Adjacent rows are compared by list position, so the colour depends on the
                    // order in which the loader added the groups.
                    int groupNumber = groups.get(groupPosition - 1).getGroupNumber();
                    if (group.getGroupNumber() != groupNumber) {
                        holder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));
                    }
                } else {
                    // The first row has no previous row to compare with and takes the plain
                    // separator colour from resources.
                    holder.separatorLayout.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                }

                // Applied last, so this background and padding are the ones the group row keeps:
                // 25 px top and bottom on large screens, 15 px otherwise.
                if (holder.rowLayout != null) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1_large);
                        holder.rowLayout.setPadding(0, 25, 0, 25);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1);
                        holder.rowLayout.setPadding(0, 15, 0, 15);
                    }
                }

            } catch (Exception grvEx) {
                // Logged under the adapter's class name; the row is returned in whatever state it
                // reached.
                FileLogger.logException("getGroupView", grvEx, QualificationListAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the app language again after the system configuration changes.
        AppUtils.setLanguage(PromotionDetailsQualification.this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // before the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Finish if the activity is already loaded
        if (AppUtils.checkActivityLoaded(this)) {
            // When AppUtils reports this screen as already loaded, the activity ends before any
            // layout is set; onResume may still run, and its exceptions are caught and logged.
            finish();
            return;
        }

        setContentView(R.layout.promotion_qualification_layout);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the activity is taken off AppUtils' record while it is
        // still set up.
        AppUtils.clearDestroyedActivity(this, "PromotionDetailsQualification - onDestroy");
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.setLanguage(PromotionDetailsQualification.this);
            // The list is rebuilt on every resume, not only on create, using the selection saved
            // the first time.
            loadPromotionState();
        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, PromotionDetailsQualification.class.getSimpleName());
        }
    }

    /**
     * Load promotion state.
     */
    /** The qualification tab lists the qualifying products; the assignment tab overrides these. */
    public boolean isQualification() {
        // Passed to getPromoProductGroup so the query returns this screen's kind of product rows;
        // the method is not final, so a subclass can return false.
        return true;
    }

    public Cursor getSlabRows(PromotionQueries2 queries, int slab) {
        // Not final, so a subclass can pick other rows for the slab; loadSlabData calls it with
        // slabId.
        return queries.getPromotionQualificationForSlab(slab);
    }

    public final void loadPromotionState() {
        try {

            // A new list on each load keeps repeated resumes from adding the same rows twice; any
            // expanded group is forgotten with the old adapter.
            groups = new ArrayList<QualificationItem>();
            expandedGroup = -1;
            String promoType;

            // Puts the window back into full screen on every load, undoing what onToggleStatusbar
            // does.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // selectionRead is an instance field, so a newly created instance of this activity
            // reads the fields again and finds the cleared values 0 and "".
            if (!selectionRead) {
                slabId = PromotionDetailsMain.promoPlanNumber;
                promoQuantity = PromotionDetailsMain.promoAmount;
                selectedRangeType = PromotionDetailsMain.rangeType;
                baseQuantity = PromotionDetailsMain.slabBaseQuantity;
                // The selection is read once and then cleared. A later onResume of this screen
                // keeps the values read here.
                PromotionDetailsMain.promoPlanNumber = 0;
                PromotionDetailsMain.promoAmount = 0;
                PromotionDetailsMain.rangeType = "";
                PromotionDetailsMain.slabBaseQuantity = 0;
                selectionRead = true;
            }
            // The range type comes from this instance's saved copy, not from PromotionDetailsMain,
            // which was cleared above.
            promoType = selectedRangeType;


            // The match is exact and case-sensitive: "Range" loads slabs, while null, "" or
            // "range" load the hierarchy view.
            if (promoType == null || !promoType.equals("Range")) {
                loadHierarchyData();
            } else {
                loadSlabData();
            }

        } catch (Exception genEx) {
            // Failures are logged under the name "initialize"; the list keeps whatever adapter it
            // had before.
            FileLogger.logException("initialize", genEx, PromotionDetailsQualification.class.getSimpleName());
        }

    }

    /**
     * Load hierarchy data.
     */
    public final void loadHierarchyData() {

        // Looked up again on each load; this and loadSlabData both set the field that the click
        // listener uses.
        listView = (ExpandableListView) findViewById(R.id.listView_promotionQualification);

        try {

            android.widget.ExpandableListView.OnGroupClickListener expListener = new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                        long id) {

                    // Accordion behaviour: the group that is open is collapsed before anything
                    // else happens.
                    if (expandedGroup != -1) {
                        listView.collapseGroup(expandedGroup);
                    }

                    // Example: group 2 is open and group 4 is clicked, so 2 collapses, 4 expands
                    // and expandedGroup becomes 4; clicking 4 again only collapses it and resets
                    // the field to -1.
                    if (expandedGroup != groupPosition) {
                        listView.expandGroup(groupPosition);
                        expandedGroup = groupPosition;
                    } else {
                        expandedGroup = -1;
                    }

                    // Returning true marks the click as handled, so the list does not also apply
                    // its own expand or collapse toggle.
                    return true;
                }
            };

            // Set expand listener
            listView.setOnGroupClickListener(expListener);

            // Get the promotion's product groups
            PromotionQueries2 qPromo2 = new PromotionQueries2(
                    PromotionDetailsQualification.this);
            Cursor mainCursor;

            // Calls from these two screens take the promotion from promoPlans; every other caller
            // uses promoLines, both indexed by promoPosition.
            if (PromotionDetailsMain.callingClass.equals("CustPromoList")
                    || PromotionDetailsMain.callingClass.equals("PromotionSummary")) {

                // A quota code, when present and non-empty, selects the product groups; otherwise
                // the filter id does.
                if ((PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getQuotaCode() == null)
                        || PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition)
                        .getQuotaCode().length() == 0) {

                    mainCursor = qPromo2.getPromoProductGroup(
                            PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getFilterId(), isQualification());

                } else {

                    mainCursor = qPromo2.getPromoProductGroup(
                            PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getQuotaCode(), isQualification());

                }

            } else {

                if ((PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaCode() == null)
                        || PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaCode()
                        .length() == 0) {

                    mainCursor = qPromo2.getPromoProductGroup(
                            PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getFilterId(), isQualification());

                } else {

                    mainCursor = qPromo2.getPromoProductGroup(
                            PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaCode(), isQualification());

                }

            }

            // Read the English columns first when the language is English or not set;
            // the other column is the fallback for empty values
            String colDesc = "ItemDescriptionA";
            String colHDesc = "HierarchyNameA";
            String colDescReal = "ItemDescription";
            String colHDescReal = "HierarchyName";
            // The language is compared without regard to case with the localized English label, so
            // null, empty or that label all count as English.
            if ((AppConfig.language == null)
                    || (AppConfig.language.length() == 0) || AppConfig.language
                    .equalsIgnoreCase(PromotionDetailsQualification.this
                            .getString(R.string.LblText_English))) {

                colDesc = colDescReal;
                colHDesc = colHDescReal;
                colDescReal = "ItemDescriptionA";
                colHDescReal = "HierarchyNameA";

            }
            // Holds each hierarchy code that already has a group, so each hierarchy shows once and
            // loadHierarchyChildren skips rows of finished hierarchies.
            ArrayList<String> processedHierarchies = new ArrayList<String>();
            if (mainCursor != null) {

                // Add all hierarchy records to array
                if (mainCursor.moveToFirst()) {
                    do {
                        QualificationItem item = new QualificationItem();

                        String hierCode = mainCursor.getString(mainCursor
                                .getColumnIndex("ProductHierarchyCode"));
                        String quantity = mainCursor.getString(mainCursor
                                .getColumnIndex("Quantity"));
                        String unitOfMeasure = mainCursor.getString(mainCursor
                                .getColumnIndex("UnitsOfMeasure"));
                        int groupNumber = mainCursor.getInt(mainCursor
                                .getColumnIndex("GroupNumber"));

                        item.setUnitOfMeasure(unitOfMeasure);
                        item.setGroupNumber(groupNumber);
                        item.setQuantity(quantity);

                        // The operator follows the quantity only: a quantity that parses to 0
                        // gives "OR" and any other gives "AND"; loadSlabData uses the same rule.
                        if (AppUtils.parseIntSafe(quantity) == 0) {
                            item.setLogicalOperator("OR");
                        } else {
                            item.setLogicalOperator("AND");
                        }

                        // A row with a hierarchy code becomes a hierarchy group labelled with the
                        // hierarchy name; a row without one becomes a single item row.
                        if (hierCode != null && hierCode.length() > 0) {
                            String prodDesc = mainCursor.getString(mainCursor
                                    .getColumnIndex(colHDesc));

                            if (prodDesc == null || prodDesc.length() == 0)
                                prodDesc = mainCursor.getString(mainCursor
                                        .getColumnIndex(colHDescReal));

                            // The empty code is what getGroupView reads to draw this row as a
                            // hierarchy group.
                            item.setCode("");
                            item.setDescription(prodDesc);
                            item.setHierarchyCode(hierCode);

                            // Example rows H1/A, no-hierarchy X, H1/B, H2/C give the groups H1
                            // with children A and B, then X, then H2 with child C; when row H1/B
                            // is reached, H1 is already listed, so that row adds nothing.
                            if (!processedHierarchies.contains(hierCode)) {
                                // Define child array list based on hierarchy
                                // code
                                int rowPosition = mainCursor.getPosition();
                                ArrayList<QualificationItem> childArray = loadHierarchyChildren(
                                        hierCode, mainCursor, processedHierarchies);
                                mainCursor.moveToPosition(rowPosition);
                                item.setChildren(childArray);
                                // Added only after the children are read, because
                                // loadHierarchyChildren skips every hierarchy already in this list
                                // and would return nothing for this one.
                                processedHierarchies.add(hierCode);
                                groups.add(item);
                            }
                        } else {

                            // Item rows get their item description and code and no children, so
                            // they show as rows that do not expand.
                            String prodDesc = mainCursor.getString(mainCursor
                                    .getColumnIndex(colDesc));
                            if (prodDesc == null || prodDesc.length() == 0)
                                prodDesc = mainCursor.getString(mainCursor
                                        .getColumnIndex(colDescReal));

                            item.setCode(mainCursor.getString(mainCursor.getColumnIndex("ItemCode")));
                            item.setDescription(prodDesc);
                            item.setHierarchyCode("");

                            groups.add(item);
                        }
                    } while (mainCursor.moveToNext());
                } // End of move first check

                // CLOSE THE CURSOR
                mainCursor.close();

                // When any hierarchy group exists, the list header is changed to match those rows:
                // the title becomes the hierarchy label with the same 5.8 weight, and the icon and
                // code header columns are hidden.
                if (processedHierarchies.size() > 0) {
                    TextView tvCodeTitle = (TextView) findViewById(R.id.lstTitleText2);
                    tvCodeTitle.setText(PromotionDetailsQualification.this
                            .getString(R.string.LblText_HierarchyName));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 5.8f);
                    findViewById(R.id.lstTitleText2).setLayoutParams(layoutParams);
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                    findViewById(R.id.lstTitleText1).setVisibility(View.GONE);

                }

                // Load Adapter
                QualificationListAdapter adapter = new QualificationListAdapter(groups.size(),
                        0);
                listView.setAdapter(adapter);

            }

        } catch (Exception gEx) {
            // Logged as "loadPromotionQualificationData"; rows added before the failure are not
            // shown, since the adapter is set only at the end.
            FileLogger.logException("loadPromotionQualificationData", gEx, PromotionDetailsQualification.class.getSimpleName());
        }

    }

    /**
     * Load hierarchy children.
     *
     * @param code
     *            the code
     * @param mainCursor
     *            the main cursor
     * @param hierarchyList
     *            the hierarchy list
     * @return the array list
     */
    public final ArrayList<QualificationItem> loadHierarchyChildren(String code, Cursor mainCursor,
            ArrayList<String> hierarchyList) {

        // Define return value
        ArrayList<QualificationItem> retVal = new ArrayList<QualificationItem>();

        // Returns an empty list when the cursor is null or has no rows.
        try {

            // Read the English column first when the language is English or not set;
            // the other column is the fallback for empty values
            String colDesc = "ItemDescriptionA";
            String colDescReal = "ItemDescription";
            if ((AppConfig.language == null)
                    || (AppConfig.language.length() == 0) || AppConfig.language
                    .equalsIgnoreCase(PromotionDetailsQualification.this
                            .getString(R.string.LblText_English))) {

                // Children are items, so only the item description columns are needed here,
                // swapped the same way as in loadHierarchyData.
                colDesc = colDescReal;
                colDescReal = "ItemDescriptionA";

            }

            // Add all hierarchy records to array
            if ((mainCursor != null) && (mainCursor.moveToFirst())) {
                // This rewinds and walks the caller's own cursor, so the caller restores its
                // position after the method returns.
                do {
                    // A new item is created for every row, but it is added to the result only when
                    // the row belongs to the requested hierarchy.
                    QualificationItem item = new QualificationItem();

                    String hierCode = mainCursor.getString(mainCursor
                            .getColumnIndex("ProductHierarchyCode"));

                    // Rows without a hierarchy code or of an already processed hierarchy are skipped
                    if (hierCode != null && hierCode.length() > 0 && !hierarchyList.contains(hierCode)) {

                        // Rows of this hierarchy are collected; rows of other hierarchies are
                        // skipped.
                        if (code.equals(hierCode)) {
                            // Child rows show the item description and item code, while the group
                            // row shows the hierarchy name.
                            String prodDesc = mainCursor.getString(mainCursor
                                    .getColumnIndex(colDesc));

                            if (prodDesc == null || prodDesc.length() == 0)
                                prodDesc = mainCursor.getString(mainCursor
                                        .getColumnIndex(colDescReal));

                            item.setCode(mainCursor.getString(mainCursor.getColumnIndex("ItemCode")));
                            item.setDescription(prodDesc);
                            // An empty quantity makes the child row's quantity column show blank.
                            item.setQuantity("");
                            item.setHierarchyCode(hierCode);

                            retVal.add(item);

                        } else {
                            // Row of another hierarchy
                            continue;
                        }

                    }

                } while (mainCursor.moveToNext());
            }

        } catch (Exception eCh) {
            // On failure the children collected so far are returned, and the caller still restores
            // its cursor position.
            FileLogger.logException("loadPromotionQualificationItems", eCh, PromotionDetailsQualification.class.getSimpleName());

        }

        return retVal;
    }

    // Read slabs data
    /**
     * Load slab data.
     */
    public final void loadSlabData() {

        listView = (ExpandableListView) findViewById(R.id.listView_promotionQualification);

        try {
            // Get the qualification rows of the slab
            PromotionQueries2 qPromo2 = new PromotionQueries2(
                    PromotionDetailsQualification.this);
            // Rows come through the overridable getSlabRows for the slab id saved in
            // loadPromotionState.
            Cursor mainCursor = getSlabRows(qPromo2, slabId);

            String colDesc = "ItemDescriptionA";
            String colDescReal = "ItemDescription";
            if ((AppConfig.language == null)
                    || (AppConfig.language.length() == 0) || AppConfig.language
                    .equalsIgnoreCase(PromotionDetailsQualification.this
                            .getString(R.string.LblText_English))) {

                colDesc = colDescReal;
                colDescReal = "ItemDescriptionA";

            }

            if (mainCursor != null) {
                // Add all qualification records to array
                if (mainCursor.moveToFirst()) {

                    // Declared once and overwritten on every row, so a value never carries over
                    // from one row to the next.
                    String hierCode = "";
                    String quantity = "";
                    String unitOfMeasure = "";
                    do {
                        QualificationItem item = new QualificationItem();

                        // The description column is chosen by the language rule above, with the
                        // other column used when the first is empty.
                        String category = mainCursor.getString(mainCursor
                                .getColumnIndex(colDesc));
                        if (category == null || category.length() == 0)
                            category = mainCursor.getString(mainCursor
                                    .getColumnIndex(colDescReal));

                        // These three values are read by column position, not by name, so the slab
                        // query has to keep its columns in this order.
                        hierCode = mainCursor.getString(2);
                        quantity = mainCursor.getString(6);
                        unitOfMeasure = mainCursor.getString(5);

                        // Rows whose quantity parses to 0 are "OR" rows and are shown with their
                        // quantity unchanged.
                        if (AppUtils.parseIntSafe(quantity) == 0) {
                            item.setLogicalOperator("OR");
                        } else {
                            item.setLogicalOperator("AND");
                            // When the promotion amount is above the slab base quantity, "AND"
                            // quantities are scaled by promo divided by base and cut to an int:
                            // base 10, promo 25, quantity 4 gives 10, and quantity 3 gives 7.5,
                            // shown as 7.
                            if (promoQuantity > baseQuantity) {
                                double multiplierPre = AppUtils.parseDoubleSafe(quantity);
                                double multiplierPromo = promoQuantity;
                                double multiplierBase = baseQuantity;

                                // The ratio uses doubles, so a base of 0 with a positive promo
                                // amount gives Infinity, and casting a positive Infinity to int
                                // gives Integer.MAX_VALUE.
                                int multiplierFinal = (int) ((multiplierPromo / multiplierBase) * multiplierPre);
                                quantity = String.valueOf(multiplierFinal);
                            }
                        }

                        // The value read from the third column is shown in the code column; slab
                        // items never get children, so none of these rows expand.
                        item.setCode(hierCode);
                        item.setDescription(category);
                        item.setQuantity(quantity);
                        item.setUnitOfMeasure(unitOfMeasure);

                        int groupNumber = mainCursor.getInt(mainCursor
                                .getColumnIndex("GroupNumber"));
                        // The group number feeds the separator colour rule in getGroupView, just
                        // as in the hierarchy view.
                        item.setGroupNumber(groupNumber);

                        groups.add(item);

                    } while (mainCursor.moveToNext());
                }

                // CLOSE THE CURSOR
                mainCursor.close();

                // Load Adapter
                QualificationListAdapter adapter = new QualificationListAdapter(groups.size(), 0);
                // Set only when the query returned a cursor; the listener from loadHierarchyData
                // is not set on this path.
                listView.setAdapter(adapter);

            }

        } catch (Exception e) {
            // Logged as "loadQualificationForSlab"; the list keeps whatever adapter it had before.
            FileLogger.logException("loadQualificationForSlab", e, PromotionDetailsQualification.class.getSimpleName());
        }

    }

    /**
     * On toggle statusbar.
     *
     * @param view
     *            the view
     */
    public void onToggleStatusbar(View view) {
        try {
            // Brings the status bar back by switching the window out of full screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Each call makes its own single-use Timer, and its task cancels it when it runs, so
            // the timer thread ends after that one run.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    // TimerTask runs on the timer's background thread, so the window flags are
                    // changed through runOnUiThread.
                    PromotionDetailsQualification.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });

                }
            };
            // After AppConstants.statusBarHideDelay milliseconds the window goes back to full
            // screen, the same state loadPromotionState sets.
            timer.schedule(task, AppConstants.statusBarHideDelay);
        } catch (Exception err) {
            FileLogger.logException("onToggleStatusbar", err, PromotionDetailsQualification.class.getSimpleName());
        }

    }

}
