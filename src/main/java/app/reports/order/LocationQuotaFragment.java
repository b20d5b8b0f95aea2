package app.reports.order;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.PromotionQueries2;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The location quota tab of the promotion details: the distributor location's quota for the
 * promotion, the quantity achieved, what remains (quota minus achieved) and the cap quota.
 */
public class LocationQuotaFragment extends Fragment {

    public static final String[] COLUMN_KEYS = {"Type", "PromotionQuota", "PromotionAchieved", "Remain", "CapQuota"};

    public View rootView;
    public ArrayList<HashMap<String, String>> quotaRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_details_quota, container, false);
        loadQuotaData();
        return rootView;
    }

    public final void loadQuotaData() {
        ListView quotaList = (ListView) rootView.findViewById(R.id.listView_promotionQuota);
        try {
            quotaRows = new ArrayList<>();
            String[] quotaCode = new String[1];
            int[] plan = CustQuotaFragment.currentPlan(quotaCode);
            // Without a quota code the quota is read by plan number (2), otherwise by the code.
            boolean noCode = quotaCode[0] == null || quotaCode[0].length() == 0;
            Cursor cursor = new PromotionQueries2(getActivity()).getPromoLocationQuota(plan[0], quotaCode[0], noCode ? 2 : 1);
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
                        row.put(COLUMN_KEYS[4], AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("CapQuota"))));
                        quotaRows.add(row);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                quotaList.setAdapter(new ReadOnlyListAdapter(getActivity(), R.layout.common_listview, COLUMN_KEYS, quotaRows,
                        new float[]{8f, 2f, 2f, 2f, 2f}, 5, -1));
            }
        } catch (Exception e) {
            FileLogger.logException("loadQuotaData", e, LocationQuotaFragment.class.getSimpleName());
        }
    }
}
