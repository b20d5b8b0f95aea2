package app.reports.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ageing tab of the collection summary: the customer's outstanding invoices counted and their
 * balances summed by age (0-10, 11-20, 21-30 and over 30 days), as the ageing summary screen shows
 * them.
 */
public class AgeingFragment extends Fragment {

    public static final String[] LABELS = {"Aging", "Nos", "Values"};

    public View rootView;
    public ListView listView;
    public ArrayList<HashMap<String, String>> agingRows = new ArrayList<>();
    public float[] columnWeights = new float[]{7, 3, 1, 3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.aging_collection_summary, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView_aging);
        loadAgingData();
        return rootView;
    }

    public final void loadAgingData() {
        try {
            String[] bucketNames = {"0-10", "11-20", "21-30", "30+"};
            int[] counts = new int[4];
            double[] values = new double[4];
            for (int i = 0; i < CollectionsV2.allInvoices.size(); i++) {
                CollectionsV2.Invoice invoice = CollectionsV2.allInvoices.get(i);
                if (invoice == null) {
                    continue;
                }
                int age = (int) Math.abs(AppUtils.getDateDifference(invoice.getInvoiceDate()));
                int bucket = age <= 10 ? 0 : age <= 20 ? 1 : age <= 30 ? 2 : 3;
                counts[bucket]++;
                values[bucket] += invoice.getBalanceAmount();
            }
            agingRows = new ArrayList<>();
            for (int b = 0; b < 4; b++) {
                HashMap<String, String> row = new HashMap<>();
                row.put(LABELS[0], bucketNames[b]);
                row.put(LABELS[1], AppUtils.formatDecimal(counts[b]));
                row.put(LABELS[2], AppUtils.formatDecimal(values[b]));
                agingRows.add(row);
            }
            listView.setAdapter(new ReadOnlyListAdapter(getActivity(), R.layout.common_listview_readonly, LABELS, agingRows,
                    columnWeights, LABELS.length, -1));
        } catch (Exception ex) {
            FileLogger.logException("loadAgingData", ex, AgeingFragment.class.getSimpleName());
        }
    }
}
