package app.reports.order;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.PromotionQueries2;
import app.model.PromotionPlan;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The customer quota tab of the promotion details: for each customer with a quota on the
 * promotion, the quota, the quantity achieved and what remains (quota minus achieved, negative
 * when it was exceeded). Rows with no quota (0 or less) are left out. A long click passes the
 * row's plan number back to the details screen and refreshes the tab.
 */
public class CustQuotaFragment extends Fragment {

    public static final String[] COLUMN_KEYS = {"CustomerCodeQuota", "PromotionQuota", "PromotionAchieved", "Remain", "Desc", "promoPlanNumber"};

    public View rootView;
    public ArrayList<HashMap<String, String>> quotas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_customer_quota, container, false);
        loadQuotaList();
        return rootView;
    }

    /** The promotion shown by the details screen. */
    public static int[] currentPlan(String[] quotaCode) {
        int planNumber;
        int quotaType;
        if (PromotionDetailsMainV1.callingClass.equals("CustPromoList") || PromotionDetailsMainV1.callingClass.equals("PromotionSummary")) {
            PromotionPlan plan = PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex);
            planNumber = plan.getPromoPlanNumber();
            quotaCode[0] = plan.getQuotaCode();
            quotaType = plan.getQuotaType();
        } else {
            planNumber = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getPromoPlanNumber();
            quotaCode[0] = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode();
            quotaType = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaType();
        }
        return new int[]{planNumber, quotaType};
    }

    public final void loadQuotaList() {
        ListView quotaList = (ListView) rootView.findViewById(R.id.listView_promotionQuota);
        quotaList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = quotas.get(position);
                PromotionDetailsMainV1.promoPlanNumber = AppUtils.parseIntSafe(item.get(COLUMN_KEYS[5]));
                ((PromotionDetailsMainV1) getActivity()).selectTab(PromotionDetailsMainV1.defaultTab);
                return true;
            }
        });
        try {
            quotas = new ArrayList<>();
            String[] quotaCode = new String[1];
            int[] plan = currentPlan(quotaCode);
            Cursor cursor = new PromotionQueries2(getActivity()).getCustPromoQuota(plan[0], quotaCode[0], plan[1]);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double quota = cursor.getDouble(cursor.getColumnIndex("PromotionQuota"));
                        double achieved = cursor.getDouble(cursor.getColumnIndex("PromotionAchieved"));
                        HashMap<String, String> row = new HashMap<>();
                        row.put(COLUMN_KEYS[0], cursor.getString(cursor.getColumnIndex("Type")));
                        row.put(COLUMN_KEYS[1], AppUtils.formatDecimal(quota));
                        row.put(COLUMN_KEYS[2], AppUtils.formatDecimal(achieved));
                        row.put(COLUMN_KEYS[3], AppUtils.formatDecimal(quota - achieved));
                        row.put(COLUMN_KEYS[4], cursor.getString(cursor.getColumnIndex("CustomerName")));
                        row.put(COLUMN_KEYS[5], cursor.getString(cursor.getColumnIndex("PromotionPlanNumber")));
                        if (quota > 0) {
                            quotas.add(row);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                quotaList.setAdapter(new ReadOnlyListAdapter(getActivity(), R.layout.common_listview, COLUMN_KEYS, quotas,
                        new float[]{8f, 2f, 2f, 2f, 2f}, 4, -1));
            }
        } catch (Exception e) {
            FileLogger.logException("loadQuotaList", e, CustQuotaFragment.class.getSimpleName());
        }
    }
}
