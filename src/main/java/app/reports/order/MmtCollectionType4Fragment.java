/*
 * Shows, as a three-column list, the entries of the static CollectionsV2.paymentEntries list whose
 * payment type is 4. onCreateView calls initViews, which finds the ListView and creates the rows
 * list, then loadMmtData, which builds one map per matching entry keyed by columnNames and binds
 * CollectionRowAdapter. getView parses each stored amount back to a number and formats it for
 * display. The rows are built only in loadMmtData, which this class calls from onCreateView.
 */
package app.reports.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MmtCollectionType4Fragment extends Fragment {
    /**
     * Row map keys by position: 0 serial number, 1 reference, 2 amount.
     */
    private String[] columnNames = {"Sr.", "Reference No", "Amount"};
    private View rootView;
    CollectionRowAdapter adapter;
    ListView listView;
    /**
     * Created in initViews, which must run before loadMmtData clears and fills it.
     */
    private ArrayList<HashMap<String, String>> rows;

    private void initViews() {
        try {
            listView = rootView.findViewById(R.id.listView_mmt);
            rows = new ArrayList<>();
        } catch (Exception e) {
            FileLogger.logException("initialize", e, MmtCollectionType4Fragment.class.getSimpleName());
        }
    }

    private void loadMmtData() {
        try {
            // Clearing first keeps only the current matches, so a second load does not duplicate
            // rows.
            rows.clear();
            // iMode counts only type 4 entries: for types 4, 3, 4 the serials are "1" and "2"; i
            // steps through the column keys of one row.
            int i = 0, iMode = 1;
            for (int j = 0; j < CollectionsV2.paymentEntries.size(); j++) {
                CollectionsV2.PaymentEntry entry = CollectionsV2.paymentEntries.get(j);

                // Entries of any type other than 4 are skipped.
                if (entry.getPaymentType() == 4) {
                    final HashMap<String, String> map = new HashMap<>();

                    final String sSrNo = String.valueOf(iMode),
                            sRefNo = String.valueOf(entry.getReference()),
                            sAmount = String.valueOf(entry.getPaidAmount());


                    // i selects each key in turn and goes back to 0 after the row, so every row
                    // uses the same three keys.
                    map.put(columnNames[i], sSrNo);
                    i++;
                    map.put(columnNames[i], sRefNo);
                    i++;
                    map.put(columnNames[i], sAmount);
                    i = 0;

                    double dAmount = entry.getPaidAmount();

                    // The amount is kept as the text of a double and parsed again when the row is
                    // bound.
                    rows.add(map);
                    iMode++;
                }
            }
            // Each load binds a fresh adapter that shares the rows list.
            adapter = new CollectionRowAdapter(getActivity(), R.layout.mmt_collection_main, rows);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            FileLogger.logException("loadMMTData", e, MmtCollectionType4Fragment.class.getSimpleName());

        }
    }

    /**
     * Holds a reference to the rows list and inflates one row layout per entry.
     */
    private class CollectionRowAdapter extends BaseAdapter {
        int layoutId;
        ArrayList<HashMap<String, String>> rows;

        CollectionRowAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> result) {
            try {
                this.rows = result;
                this.layoutId = layoutId;
            } catch (Exception e) {
                FileLogger.logException("CollectionsListViewAdapter", e, CollectionRowAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Every row reports a null item and id 0; no code in this class asks for either.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollectionRowHolder holder = null;

            try {

                // Inflates only when no recycled view is given; otherwise the holder kept in the
                // view tag is reused.
                if (convertView == null) {


                    holder = new CollectionRowHolder();

                    convertView = LayoutInflater.from(getActivity()).inflate(layoutId, null, true);

                    holder.srNoView = convertView.findViewById(R.id.tvSrNo);
                    holder.refNoView = convertView.findViewById(R.id.tvRefNo);
                    holder.amountView = convertView.findViewById(R.id.tvAmt);
                    LinearLayout ll = convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);
                } else {
                    holder = (CollectionRowHolder) convertView.getTag();
                }

                if (holder != null) {
                    HashMap<String, String> map = rows.get(position);

                    // A missing key is shown as the text "null" rather than raising an error.
                    holder.srNoView.setText(String.valueOf(map.get(columnNames[0])));
                    holder.refNoView.setText(String.valueOf(map.get(columnNames[1])));
                    // Parsing with AppUtils.parseDoubleSafe and formatting with
                    // AppUtils.formatDecimal gives the displayed amount the helper's decimal
                    // format.
                    holder.amountView.setText(AppUtils.formatDecimal(AppUtils.parseDoubleSafe(map.get(columnNames[2]))));
                }
            } catch (Exception e) {
                FileLogger.logException("getView", e, CollectionRowAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    private class CollectionRowHolder {
        TextView srNoView;
        TextView refNoView;
        TextView amountView;
    }

    public MmtCollectionType4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         rootView = inflater.inflate(R.layout.fragment_mmt_collection_summary, container, false);

        initViews();

        loadMmtData();

        return rootView;
    }
}
