/*
 * Lists return transactions in an expandable list. Each group is one transaction showing the
 * customer name, quantity and amount, with a positive discount added under the amount, and
 * expanding a group shows its returned items. onCreateView runs initView and then loadReportData,
 * which reads the return report into reportRows, sums the amounts into the total text and attaches
 * a ReturnExpandableAdapter. The adapter is an inner class, so it uses the fragment's getActivity
 * and getReturnItems. Every time it counts or draws children it queries the items again, using the
 * transaction key stored in the group's row. Child position 0 is a bold header, and positions 1 to
 * n show items 0 to n-1.
 */
package app.reports.order;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.SalesReportRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportsOrderFragment3 extends Fragment {

    public View rootView;
    public ExpandableListView expandableList;
    /**
     * One map per transaction, keyed by rowKeys. The entry named "TLSD" is filled from the
     * TotalQty column.
     */
    public ArrayList<HashMap<String, String>> reportRows;
    public ReturnExpandableAdapter adapter;
    public TextView totalCountView;
    /**
     * Keys for the row maps. Index 3 holds the transaction key, which the adapter parses as an int
     * to fetch the child items, and index 4 the discount shown under the amount.
     */
    public final String[] rowKeys = {"customerName", "TLSD", "amount", "transKey", "discount"};
    /**
     * True when the intent extra "CALLING_FROM_REPAIR" is set. It is passed to getReturnReport,
     * and when true the repository's database is closed after the report is loaded.
     */
    public boolean fromRepair = false;

    public ReportsOrderFragment3() {
        // Required empty public constructor
    }

    /**
     * No try block here, so a missing activity or view makes onCreateView throw.
     */
    public final void initView(){
        fromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListView_ReportsOrder);
        reportRows = new ArrayList<>();
        totalCountView = (TextView) rootView.findViewById(R.id.txt_TotalCount);
    }

    /**
     * Caches a group row's three text views in the view's tag, so a recycled group view skips the
     * findViewById calls.
     */
    public class GroupViewHolder {
        public TextView nameView;
        public TextView qtyView;
        public TextView amountView;
    }

    /**
     * Builds one ReturnItems per cursor row for the given transaction. It returns an empty list
     * when the cursor is null, and the items read so far if a row fails, because the list is
     * created outside the try block.
     */
    public final ArrayList<ReturnItems> getReturnItems(int transId){
        ArrayList<ReturnItems> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SalesReportRepository invData = new SalesReportRepository(getActivity());
            cursor = invData.getReturnItemsForTransaction(transId);
            String nameKey = "ItemDescriptionA";
            String nameAlt = "ItemDescription";
            // An unset or English language makes ItemDescription the primary name and
            // ItemDescriptionA the secondary; any other language swaps them.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))){
                nameKey = "ItemDescription";
                nameAlt = "ItemDescriptionA";
            }

            String code;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReturnItems info = new ReturnItems();
                        code = cursor.getString(cursor.getColumnIndex("ItemCode"));
                        info.setItemCode(code);
                        String desc = cursor.getString(cursor.getColumnIndex(nameKey));
                        info.setPrimaryName(desc);
                        desc = cursor.getString(cursor.getColumnIndex(nameAlt));
                        info.setSecondaryName(desc);
                        info.setQuantity(cursor.getString(cursor.getColumnIndex("Qty")));
                        // A null or non-numeric TotalValue throws here. The catch then keeps the
                        // items already added and drops this row and all later ones.
                        info.setTotalValue(Float.valueOf(cursor.getString(cursor.getColumnIndex("TotalValue"))));
                        info.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));

                        // Null is replaced before the fallback below, so an item with both names
                        // missing ends with an empty primary name, not null.
                        if (info.getSecondaryName() == null) {
                            info.setSecondaryName("");
                        }
                        if (info.getPrimaryName() == null || info.getPrimaryName().length() == 0)
                            info.setPrimaryName(info.getSecondaryName()); //In case primary name is empty
                        arrayList.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }catch (Exception ex){ FileLogger.logException("getReturnDesc", ex, ReportsOrderFragment3.class.getSimpleName()); }
        finally {
            // On the normal path the cursor was already closed inside the try block, so this only
            // closes it when an exception skipped that call.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Fills reportRows from getReturnReport and totals the Amount column. The adapter and the
     * total text are set only when the cursor is not null, so a null cursor leaves the list empty
     * and the total unchanged.
     */
    public final void loadReportData() {
        try {
            double totCount = 0;
            SalesReportRepository invData = new SalesReportRepository(getActivity());
            Cursor cursor = invData.getReturnReport(fromRepair);
            String nameKey = "CustomerNameA";
            String nameAlt = "CustomerName";
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))){
                nameKey = "CustomerName";
                nameAlt = "CustomerNameA";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<>();
                        String name = cursor.getString(cursor.getColumnIndex(nameKey));
                        if (name == null || name.length() == 0){
                            name = cursor.getString(cursor.getColumnIndex(nameAlt));
                        }
                        cursor.getString(cursor.getColumnIndex("TLSD"));
                        String qty = cursor.getString(cursor.getColumnIndex("TotalQty"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                        String transKey = cursor.getString(cursor.getColumnIndex("TransactionKey"));
                        // The raw amounts are summed and the total is rounded once at the end.
                        // With two decimal places, rows of 1.004 and 1.004 each display near 1.00,
                        // while the total is rounded from 2.008.
                        totCount = totCount + cursor.getDouble(cursor.getColumnIndex("Amount"));
                        row.put(rowKeys[0], name);
                        row.put(rowKeys[1], qty);
                        // Stored already formatted, so the adapter shows the amount text
                        // unchanged.
                        row.put(rowKeys[2], AppUtils.formatDoubleLocalized(amount,AppStartup.getDecimalPlaces()));
                        row.put(rowKeys[3], transKey);
                        // Kept as the raw column string; getGroupView parses it and shows it under
                        // the amount only when it is above zero.
                        row.put(rowKeys[4], cursor.getString(cursor.getColumnIndex("NetOffAmount")));
                        reportRows.add(row);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // The adapter shares reportRows rather than a copy, and its group count is the
                // number of rows read.
                adapter = new ReturnExpandableAdapter(reportRows.size(), reportRows, 1);
                expandableList.setAdapter(adapter);
                totalCountView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(totCount, AppStartup.getDecimalPlaces())));
            }
            // Only the repair path closes the repository's database after the report has been
            // read.
            if(fromRepair){
                invData.localDatabase.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadReportsReturnData", ex, ReportsOrderFragment3.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);
        initView();
        loadReportData();
        return rootView;
    }

    /**
     * One returned item line. The code and the two names start as empty strings, while quantity
     * and shortDescription start as null until they are set.
     */
    public class ReturnItems {
        public String itemCode = "", primaryName = "", secondaryName = "", quantity, shortDescription;
        public float totalValue;

        public String getItemCode() {
            return itemCode;
        }

        public void setTotalValue(float totalValue) {
            this.totalValue = totalValue;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getPrimaryName() {
            return primaryName;
        }

        public void setPrimaryName(String primaryName) {
            this.primaryName = primaryName;
        }

        public String getSecondaryName() {
            return secondaryName;
        }

        public void setSecondaryName(String secondaryName) {
            this.secondaryName = secondaryName;
        }

        public float getTotalValue() {
            return totalValue;
        }

        public void setQuantity(String qty) {
            this.quantity = qty;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setShortDescription(String desc) {
            this.shortDescription = desc;
        }

        public String getShortDescription() {
            return shortDescription;
        }
    }

    /**
     * Builds group rows from the shared row maps and child rows from a fresh getReturnItems query
     * for the group's transaction key.
     */
    public class ReturnExpandableAdapter extends BaseExpandableAdapter {

        public ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public ReturnExpandableAdapter(int groupSize, ArrayList<HashMap<String, String>> list, int primaryAdapter) {
            super(groupSize, primaryAdapter);
            try {
                this.rows = list;
            }catch (Exception ex){ FileLogger.logException("ReturnExpandableAdapter", ex, ReturnExpandableAdapter.class.getSimpleName()); }
        }

        /**
         * Inflates a new child view on every call instead of reusing convertView, and queries the
         * transaction's items again for each child position.
         */
        @Override
        public View getChildView(int parentPos, int childPos, final boolean b, final View convertView, ViewGroup parent) {
            View v = null;
            try {
               LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.reports_order_expandable_childview, null);
                if (v != null) {
                    ArrayList<ReturnItems> orderItems = new ArrayList<>();
                    TextView code = (TextView) v.findViewById(R.id.tvCode);
                    TextView name1 = (TextView) v.findViewById(R.id.tv1);
                    TextView name2 = (TextView) v.findViewById(R.id.tv2);
                    TextView value1 = (TextView) v.findViewById(R.id.tv3);
                    value1.requestFocus();
                    // A transaction key that does not parse as an int throws here, and the catch
                    // returns the inflated view without any text.
                    orderItems = getReturnItems(Integer.valueOf(rows.get(parentPos).get(rowKeys[3]))); //Transaction key
                    if(orderItems.size() > 0){
                        LinearLayout rowLayout1 = (LinearLayout)v.findViewById(R.id.lstRow1);
                        LinearLayout rowLayout2 = (LinearLayout)v.findViewById(R.id.lstRow2);
                        LinearLayout rowLayout3 = (LinearLayout)v.findViewById(R.id.lstRow3);
                        // With 3 items getChildrenCount returns 4: childPos 0 is the bold header,
                        // and childPos 1 to 3 show items 0 to 2.
                        if (childPos > 0) {
                            // Gross mode 1 puts the short description in the code column; any
                            // other mode shows the item code.
                            if (LocationConfig.getGrossMode() == 1) {
                                code.setText(orderItems.get(childPos - 1).getShortDescription());
                            } else {
                                code.setText(orderItems.get(childPos - 1).getItemCode());
                            }
                            name1.setText(orderItems.get(childPos - 1).getPrimaryName());
                            name2.setText(orderItems.get(childPos - 1).getQuantity());
                            // The float total is rounded to the configured decimal places before
                            // it is formatted.
                            value1.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(orderItems.get(childPos - 1).getTotalValue(), AppStartup.getDecimalPlaces())));
                        }else {
                            // The header row hides the third row and the name field and sets the
                            // remaining labels in bold.
                            rowLayout3.setVisibility(View.GONE);
                            name1.setVisibility(View.GONE);
                            code.setTypeface(null, Typeface.BOLD);
                            name2.setTypeface(null, Typeface.BOLD);
                            value1.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            }catch (Exception ex){
                FileLogger.logException("getChildView", ex, ReturnExpandableAdapter.class.getSimpleName());
            }
            return v;
        }
        /**
         * Returns one more than the item count so the header row fits, or 0 when there are no
         * items, so an empty transaction shows no header either. This method has no try block, so
         * a non-numeric key throws out of it.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<ReturnItems> orderItems = new ArrayList<>();
            orderItems = getReturnItems(Integer.valueOf(rows.get(groupPosition).get(rowKeys[3]))); //Transaction key
            if (orderItems.size() > 0)
                return (orderItems.size() + 1);
            else
                return 0;
        }

        /**
         * Reuses the holder stored in a recycled view. The amount is first set to the plain value
         * and then set again below, either with the discount added or plain.
         */
        @Override
        public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;

            try {
                if (convertView == null) {
                    viewHolder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv1);
                    viewHolder.qtyView = (TextView) convertView.findViewById(R.id.tv2);
                    viewHolder.amountView = (TextView) convertView.findViewById(R.id.tv3);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GroupViewHolder) convertView.getTag();
                }
                if (viewHolder != null) {
                    viewHolder.nameView.setText(rows.get(groupPosition).get(rowKeys[0]));
                    viewHolder.qtyView.setText(rows.get(groupPosition).get(rowKeys[1]));
                    viewHolder.amountView.setText(rows.get(groupPosition).get(rowKeys[2]));
                    String pcs = rows.get(groupPosition).get(rowKeys[4]);
                    // For an amount of "120.00" and a NetOffAmount of 5, the amount view shows
                    // "120.00" with the formatted 5 in parentheses on the next line.
                    if (AppUtils.parseFloatSafe(pcs) > 0) {
                        String freeQty = AppUtils.formatDecimal(AppUtils.parseDoubleSafe(pcs));
                        String totalValue = rows.get(groupPosition).get(rowKeys[2]);
                        totalValue += "\n(" + freeQty + ")";
                        viewHolder.amountView.setText(totalValue);
                    } else {
                        viewHolder.amountView.setText(rows.get(groupPosition).get(rowKeys[2]));
                    }
                }
            }catch (Exception ex){ FileLogger.logException("getGroupView", ex, ReturnExpandableAdapter.class.getSimpleName()); }
            return convertView;
        }
    } //End class adapter
}
