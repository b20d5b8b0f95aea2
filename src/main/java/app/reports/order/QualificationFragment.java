package app.reports.order;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The qualification tab of the promotion details: the products a customer must buy for the
 * promotion. Without a chosen slab it lists the promotion's qualifying product group, one group per
 * product hierarchy with its items as children (single items stand alone). After a long click on
 * a range row (PromotionMinMaxFragment) it lists the qualification of that slab, with each AND
 * quantity scaled from the smallest slab to the chosen one. Rows with quantity 0 are OR
 * alternatives, others AND requirements.
 */
public class QualificationFragment extends Fragment {

    public View rootView;
    public ExpandableListView listView;
    public ArrayList<ProductRow> groups = new ArrayList<>();

    /** One row of the list: an item, or a product hierarchy with its items as children. */
    public static class ProductRow {
        public String code = "";
        public String description = "";
        public String quantity = "";
        public String unitOfMeasure = "";
        public int groupNumber;
        public String logicalOperator = "AND";
        public ArrayList<ProductRow> children = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_qualification_layout, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView_promotionQualification);
        loadData();
        return rootView;
    }

    public void reloadData() {
        loadData();
    }

    /** True for the qualifying product group, false for the assigned (free) products. */
    public boolean isQualification() {
        return true;
    }

    /** The quantity of the chosen slab; 0 when no slab was chosen. */
    public int getSelectedValue() {
        return PromotionDetailsMainV1.flagI;
    }

    /** The quantity of the smallest slab. */
    public int getMinValue() {
        return PromotionDetailsMainV1.flagJ;
    }

    /** The chosen slab is read once: later loads show the whole product group again. */
    public void clearSelection() {
        PromotionDetailsMainV1.flagI = 0;
        PromotionDetailsMainV1.flagJ = 0;
    }

    public Cursor getSlabRows(PromotionQueries2 queries, int planNumber) {
        return queries.getPromotionQualificationForSlab(planNumber);
    }

    public final void loadData() {
        groups = new ArrayList<>();
        try {
            PromotionQueries2 queries = new PromotionQueries2(getActivity());
            int selected = getSelectedValue();
            if (selected != 0 && PromotionDetailsMainV1.flagF != 0) {
                loadSlabRows(getSlabRows(queries, PromotionDetailsMainV1.flagF), selected, getMinValue());
                clearSelection();
            } else {
                loadGroupRows(queries);
            }
            listView.setAdapter(new RowAdapter());
        } catch (Exception e) {
            FileLogger.logException("loadData", e, getClass().getSimpleName());
        }
    }

    /** The description in the app's language, the other language when that one is empty. */
    public final String readDescription(Cursor cursor, String column) {
        boolean english = AppConfig.language == null || AppConfig.language.length() == 0
                || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English));
        String first = english ? column : column + "A";
        String second = english ? column + "A" : column;
        String text = cursor.getColumnIndex(first) >= 0 ? cursor.getString(cursor.getColumnIndex(first)) : null;
        if (text == null || text.length() == 0) {
            text = cursor.getColumnIndex(second) >= 0 ? cursor.getString(cursor.getColumnIndex(second)) : "";
        }
        return text == null ? "" : text;
    }

    public final void loadGroupRows(PromotionQueries2 queries) {
        String quotaCode;
        int groupId;
        if (PromotionDetailsMainV1.callingClass.equals("CustPromoList") || PromotionDetailsMainV1.callingClass.equals("PromotionSummary")) {
            quotaCode = PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode();
            groupId = isQualification() ? PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getItemId()
                    : PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getAssignmentGroup();
        } else {
            quotaCode = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode();
            groupId = isQualification() ? PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getItemId()
                    : PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getAssignmentGroup();
        }
        Cursor cursor = quotaCode == null || quotaCode.length() == 0
                ? queries.getPromoProductGroup(groupId, isQualification())
                : queries.getPromoProductGroup(quotaCode, isQualification());
        if (cursor == null) {
            return;
        }
        LinkedHashMap<String, ProductRow> hierarchies = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                String quantity = cursor.getString(cursor.getColumnIndex("Quantity"));
                String hierarchyCode = cursor.getColumnIndex("ProductHierarchyCode") >= 0
                        ? cursor.getString(cursor.getColumnIndex("ProductHierarchyCode")) : null;
                ProductRow item = new ProductRow();
                item.code = cursor.getString(cursor.getColumnIndex("ItemCode"));
                item.description = readDescription(cursor, "ItemDescription");
                item.groupNumber = cursor.getInt(cursor.getColumnIndex("GroupNumber"));
                if (hierarchyCode != null && hierarchyCode.length() > 0) {
                    ProductRow hierarchy = hierarchies.get(hierarchyCode);
                    if (hierarchy == null) {
                        hierarchy = new ProductRow();
                        hierarchy.description = readDescription(cursor, "HierarchyName");
                        hierarchy.quantity = quantity;
                        hierarchy.unitOfMeasure = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                        hierarchy.groupNumber = item.groupNumber;
                        hierarchy.logicalOperator = AppUtils.parseIntSafe(quantity) == 0 ? "OR" : "AND";
                        hierarchies.put(hierarchyCode, hierarchy);
                        groups.add(hierarchy);
                    }
                    hierarchy.children.add(item);
                } else {
                    item.quantity = quantity;
                    item.unitOfMeasure = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                    item.logicalOperator = AppUtils.parseIntSafe(quantity) == 0 ? "OR" : "AND";
                    groups.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public final void loadSlabRows(Cursor cursor, int selectedValue, int minValue) {
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            do {
                ProductRow row = new ProductRow();
                row.code = cursor.getString(cursor.getColumnIndex("ItemCode"));
                row.description = readDescription(cursor, "ItemDescription");
                row.unitOfMeasure = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                row.groupNumber = cursor.getInt(cursor.getColumnIndex("GroupNumber"));
                String quantity = cursor.getString(cursor.getColumnIndex("Quantity"));
                if (AppUtils.parseIntSafe(quantity) == 0) {
                    row.logicalOperator = "OR";
                } else {
                    row.logicalOperator = "AND";
                    // Quantities are kept for the smallest slab: a bigger slab needs them in
                    // proportion (slab 10 over smallest 3 turns 2 into 6).
                    if (minValue > 0 && selectedValue > minValue) {
                        quantity = String.valueOf((int) ((double) selectedValue / minValue * AppUtils.parseDoubleSafe(quantity)));
                    }
                }
                row.quantity = quantity;
                groups.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public class RowAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private View bind(ProductRow row, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qualification_listview, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvCode)).setText(row.code);
            ((TextView) convertView.findViewById(R.id.tvDesc)).setText(row.description);
            ((TextView) convertView.findViewById(R.id.tvQty)).setText(row.quantity);
            TextView uom = (TextView) convertView.findViewById(R.id.tvUOM);
            if (uom != null) {
                uom.setText(row.unitOfMeasure);
            }
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ProductRow row = groups.get(groupPosition);
            View view = bind(row, convertView, parent);
            View separator = view.findViewById(R.id.linPromoSeparator);
            if (separator != null) {
                // Blue before an OR alternative, red before an AND requirement, grey where a new
                // group number starts.
                int color = "OR".equals(row.logicalOperator) ? Color.BLUE : Color.RED;
                if (groupPosition == 0 || groups.get(groupPosition - 1).groupNumber != row.groupNumber) {
                    color = Color.parseColor("#696969");
                }
                separator.setBackgroundColor(color);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return bind(groups.get(groupPosition).children.get(childPosition), convertView, parent);
        }
    }
}
