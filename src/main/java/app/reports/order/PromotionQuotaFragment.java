/*
 * Shows a promotion's quota figures in a read-only list. onCreateView inflates the layout first,
 * because loadPromotionQuotaData looks up views on rootView, and then calls loadData. The selected
 * promotion comes from PromotionDetailsMainV1's static state: callingClass chooses between
 * promoList and promotionPlanList, and currentIndex picks the entry. PromotionQueries2 returns
 * cursors whose rows become string maps in promotionRows. A ReadOnlyListAdapter then shows those
 * maps, with an extra capping column when the promotion allows a cap and one is stored.
 */
package app.reports.order;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.CustomerData;
import app.data.PresoldOrderLine;
import app.data.PromotionQueries;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionQuotaFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public View rootView;
    /**
     * Quota rows as column-name to formatted-value maps. loadData resets it, and
     * loadPromotionQuotaData only appends to it.
     */
    public ArrayList<HashMap<String, String>> promotionRows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two argument strings are read but not kept, so they have no effect on what is shown.
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to container, and it must exist before loadData
        // runs, since the quota loader calls findViewById on it.
        rootView = inflater.inflate(R.layout.fragment_promotion_details_quota, container, false);
        loadData();
        return rootView;
    }

    public final void loadData(){
        // A new list is made on each load, so calling loadData again does not duplicate rows.
        // Calling loadPromotionQuotaData alone would append to the rows already there.
        promotionRows = new ArrayList<>();
        loadPromotionAssignmentData();
        loadPromotionQuotaData();

    }
    public final void loadPromotionAssignmentData() {
        try {
            ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
            // Keys for each assignment row map, in order: code, description, quantity.
            String[] columnNames = {"code", "items", "qty"};
            // The key comes from promoList when callingClass is neither "CustPromoList" nor
            // "PromotionSummary", and from promotionPlanList otherwise, both at currentIndex.
            Cursor aCursor = new PromotionQueries2(getActivity()).getPromoProductGroup(!PromotionDetailsMainV1.callingClass.equals("CustPromoList") &&  !PromotionDetailsMainV1.callingClass.equals("PromotionSummary") ? PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getPromotionCode() : PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getPromotionCode(), false);
            // Description column read first, with the other one as fallback
            String itemDscA = "ItemDescriptionA";
            String itemDsc = "ItemDescription";
            // When the language is empty or English, ItemDescription is read first with
            // ItemDescriptionA as fallback. For any other language it is the reverse.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                itemDsc = "ItemDescriptionA";
                itemDscA = "ItemDescription";
            }
            if (aCursor != null) {
                if (aCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<String, String>();
                        String itemDescriptionA = aCursor.getString(aCursor.getColumnIndex(itemDscA));
                        // A null or empty primary description falls back to the other description
                        // column.
                        if(itemDescriptionA == null || itemDescriptionA.length() == 0){
                            itemDescriptionA = aCursor.getString(aCursor.getColumnIndex(itemDsc));
                        }
                        // Item code and assigned quantity are read by position, so they rely on
                        // the column order of the product group cursor.
                        String itemCode = aCursor.getString(2);
                        String assignedQty = aCursor.getString(6);

                        row.put(columnNames[0], itemCode);
                        row.put(columnNames[1], itemDescriptionA);
                        row.put(columnNames[2], assignedQty);
                        listData.add(row);
                    }
                    while (aCursor.moveToNext());
                }
                // The cursor is closed only after every row has been read. An exception in the
                // loop skips this close and goes to the log handler.
                aCursor.close();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the quota list still loads afterwards.
            FileLogger.logException("loadPromotionAssignmentData", e, PromotionQuotaFragment.class.getSimpleName());
        }
    }
    public final void loadPromotionQuotaData() {
        // The list view is looked up before the try, so a missing rootView fails here and not
        // inside the logged block.
        ListView lvQuota = (ListView)rootView.findViewById(R.id.listView_promotionQuota);
        try {
            // Column keys shared by the row maps and the adapter. This array is swapped for a
            // five-key one when a capping value is found.
            String[] columnNames = {"Type", "PromotionQuota", "PromotionAchieved", "Remain"};
            PromotionQueries2 promotionQueries2 = new PromotionQueries2(getActivity());
            Cursor aCursor;
            // Only the non-OrderTaking path reading from promoList can set this, so the capping column
            // never appears in the other paths.
            int needCap = 0;
            if (!PromotionDetailsMainV1.callingClass.equals("CustPromoList") && !PromotionDetailsMainV1.callingClass.equals("PromotionSummary")) {
                if (!PromotionDetailsMainV1.callingClass.equals("OrderTaking")) {
                    // A capping column is considered only when getAllowCapQuota returns exactly 1.
                    needCap = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getAllowCapQuota();
                    // Outside OrderTaking the third argument is 0 instead of CustomerData.getCustomerId().
                    aCursor = promotionQueries2.getPromoQuota(PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getPromoPlanNumber(), PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode(), 0, PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaType(), PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getDisplayType());
                } else {
                    aCursor = promotionQueries2.getPromoQuota(PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getPromoPlanNumber(), PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode(), CustomerData.getCustomerId(), PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaType(), PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getDisplayType());
                }
            } else
                aCursor = promotionQueries2.getPromoQuota(PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getPromoPlanNumber(), PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode(), CustomerData.getCustomerId(), Integer.valueOf(PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getQuotaType()), PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getDisplayType());
            // Column weights handed to the adapter. They are replaced with a wider first column
            // when a capping value is shown.
            float[] colWeights = {8,2,2,2,2};
            if (aCursor != null) {
                if (aCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<String, String>();
                        // Columns are found by name here, so this part does not depend on cursor
                        // order.
                        String type = aCursor.getString(aCursor.getColumnIndex("Type"));
                        double promotionQuota = aCursor.getDouble(aCursor.getColumnIndex("PromotionQuota"));
                        double promotionAcheieved = aCursor.getDouble(aCursor.getColumnIndex("PromotionAchieved"));

                        row.put(columnNames[0], type);
                        row.put(columnNames[1], AppUtils.formatDecimal(promotionQuota));
                        row.put(columnNames[2], AppUtils.formatDecimal(promotionAcheieved));
                        // Remain is quota minus achieved. For example, quota 100 and achieved 30
                        // give 70, and achieved 120 gives -20, since nothing clamps it.
                        row.put(columnNames[3], AppUtils.formatDecimal(promotionQuota - promotionAcheieved));

                        if(needCap == 1) {
                            //Add Capping Value
                            PresoldOrderLine PLine = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex);
                            // The lookup uses the same promoList entry on every row, so each row
                            // gets the same capping value.
                            double dblCappingVal = PromotionQueries.getCapQuotaValue(getContext(), PLine.getPromoPlanNumber(), PLine.getQuotaCode(), PLine.getDisplayType());
                            // A value of zero or less hides the capping header and separator. The
                            // column keys and weights then stay as they were, unless an earlier
                            // row already widened them.
                            if(dblCappingVal>0){
                                columnNames = new String[]{"Type", "PromotionQuota", "PromotionAchieved", "Remain", "Capping Value"};
                                row.put(columnNames[4], AppUtils.formatDecimal(dblCappingVal));
                                colWeights = new float[]{10,2,2,2,2,2};
                                rootView.findViewById(R.id.imgcapSep).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.tvCappingValue).setVisibility(View.VISIBLE);
                            }else {
                                rootView.findViewById(R.id.imgcapSep).setVisibility(View.GONE);
                                rootView.findViewById(R.id.tvCappingValue).setVisibility(View.GONE);
                            }
                        }

                        // Each row is added whether or not the capping column was filled.
                        promotionRows.add(row);
                    }
                    while (aCursor.moveToNext());
                }
                aCursor.close();

                // The adapter gets the final columnNames, with its length as the column count. It
                // is set only when a cursor was returned, so a null cursor leaves the list without
                // an adapter.
                lvQuota.setAdapter(new ReadOnlyListAdapter(getActivity(), R.layout.common_listview, columnNames, promotionRows, colWeights, columnNames.length, -1));
            }
        } catch (Exception e) {
            // Any exception ends the load here, leaving whatever rows were added so far and
            // possibly no adapter.
            FileLogger.logException("loadPromotionQuotaData", e, PromotionQuotaFragment.class.getSimpleName());
        }
    }

}
