/*
 * Shows a read-only table of cash denominations, each with its count and amount, read from static
 * arrays in CollectionsV2, and works out a cash difference from the cash payment entry.
 * onCreateView runs initView, which reads the repair flag from the activity intent and creates the
 * row list, and then loadCashDenominations, which fills and binds the rows and sets cashDifference
 * to the cash entry's total. After that, when not in repair mode and CollectionsV2.deductCash is
 * set, the paid cash amount is subtracted from the difference.
 */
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

import com.evdenor.xnapppresales.forms.CollectionSummary;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CashCollectionSummaryFragment extends Fragment {

    public View rootView;
    public ListView listView;
    public ArrayList<HashMap<String, String>> cashRows;
    public ReadOnlyListAdapter adapter;
    public boolean fromRepair = false;

    public CashCollectionSummaryFragment() {
        // Required empty public constructor
    }

    public final void initView(){
        try {
            // Read from the hosting activity's intent under CollectionSummary.invoiceExtraKey,
            // defaulting to false when the extra is absent.
            fromRepair = getActivity().getIntent().getBooleanExtra(CollectionSummary.invoiceExtraKey, false);
            listView = (ListView) rootView.findViewById(R.id.listView_cash);
            cashRows = new ArrayList<>();
        }catch (Exception ex){
            FileLogger.logException("initialize", ex, CashCollectionSummaryFragment.class.getSimpleName());}
    }

    public float[] colWidth = {7f, 2f, 2f, 3f};
    public double cashDifference = 0;

    public final void loadCashDenominations(){
        try {
            HashMap<String, String> row;
            String[] columns = {"Denomination", "Count", "Amount"};
            // Exactly nine denominations are read. The three static arrays must each hold at least
            // nine entries, or the catch leaves a partial row list and no adapter.
            for (int i = 0; i < 9; i++) {
                row = new HashMap<>();
                String den = AppUtils.formatDecimal(CollectionsV2.denominations[i]);
                String count = AppUtils.formatDecimal((double) CollectionsV2.denominationCounts[i]);
                String amt = AppUtils.formatDecimal(CollectionsV2.denominationValues[i]);
                row.put(columns[0], den);
                row.put(columns[1], count);
                row.put(columns[2], amt);
                cashRows.add(row);
            }
            // Set before the adapter is built, so onCreateView can adjust the value right after
            // this method returns.
            cashDifference = getCashBalance();
            adapter = new ReadOnlyListAdapter(getActivity(), R.layout.common_listview_readonly, columns, cashRows, colWidth, 3, -1);
            listView.setAdapter(adapter);
        }catch (Exception ex){
            FileLogger.logException("loadCashDenominationData", ex, CashCollectionSummaryFragment.class.getSimpleName());}
    }

    /**
     * Scans for the first payment entry of type 1 and returns its paid amount, or 0 when there is
     * none; entries of type 2 then type 1 paid 50 give 50.
     */
    public final double getCashAmount(){
        for (int i=0; i < CollectionsV2.paymentEntries.size(); i++){
            if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 1) {
                return CollectionsV2.paymentEntries.get(i).getPaidAmount();
            }
        }
        return 0;
    }

    /**
     * Same scan as getCashAmount but returns the entry's total amount, so the two methods together
     * describe one cash payment.
     */
    public final double getCashBalance(){
        for (int i=0; i < CollectionsV2.paymentEntries.size(); i++){
            if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 1) {
                return CollectionsV2.paymentEntries.get(i).getTotalAmount();
            }
        }
        return 0;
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
        rootView =  inflater.inflate(R.layout.fragment_cash_collection_summary, container, false);
        initView();
        loadCashDenominations();

        // For a cash total of 200 and 150 paid, cashDifference ends at 50. If
        // loadCashDenominations failed before setting it, the subtraction starts from 0.
        if (! fromRepair && CollectionsV2.deductCash){
            cashDifference -= getCashAmount();
        }
        return rootView;
    }

}// End Fragment
