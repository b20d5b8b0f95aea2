/*
 * Shows one of three van stock lists kept statically in VanStockBatch_MainV1, chosen by the tab
 * index given to newInstance. onCreate stores that index in tabType. onCreateView then calls
 * initViews, which copies it into currentTab and finds the views, and loadData, which binds a
 * StockBatchAdapter over the chosen list and shows its item count.
 */
package app.reports.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.StockBatchAdapter;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.VanStockBatch_MainV1;
import com.evdenor.xnappsales.ulca.R;

public class VanStockFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public Integer tabType;
	public ListView stockList;
	public View rootView;
	public TextView countText;
    /**
     * Copied from tabType in initViews. In loadData, 0, 1 and 2 select the stock, damage and spoil
     * lists.
     */
    public int currentTab = 0;

	public VanStockFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment VanStockFragment.
	 */
	public static VanStockFragment newInstance(Integer param1, String param2) {
		VanStockFragment fragment = new VanStockFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tabType = getArguments().getInt(ARG_PARAM1);
			String mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_vanstock_tab_layout, container, false);

		// initViews must run first, because loadData uses currentTab, stockList and countText,
		// which it sets.
		initViews();
		loadData();

		return rootView;
	}

	public final void initViews() {
		try {
            // Without arguments tabType is null, so this unboxing throws; the failure is logged,
            // and the views stay unset.
            currentTab = (int) tabType;
			stockList = (ListView) rootView.findViewById(R.id.listVanstock);
			countText = (TextView) rootView.findViewById(R.id.tvCount);

			TextView batchNo = (TextView) rootView.findViewById(R.id.tvItems3);
			// The third header column is relabelled with the batch number caption.
			batchNo.setText(getString(R.string.LblText_BatchNo));
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, VanStockFragment.class.getSimpleName());
		}
	}
	public final void loadData() {
		try {
            // Any tab value other than 0, 1 or 2 leaves the list without an adapter and the count
            // text unchanged.
            if (currentTab == 0) {
				StockBatchAdapter stockAdapter = new StockBatchAdapter(getActivity(), VanStockBatch_MainV1.stockItems,false,true);
				stockList.setAdapter(stockAdapter);
				// The count label is followed by " : " and the list size; for example, 12 items
				// give "<label> : 12".
				countText.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.stockItems.size());
			}
			else if (currentTab == 1) {
				StockBatchAdapter damageAdapter = new StockBatchAdapter(getActivity(), VanStockBatch_MainV1.damageItems,false,true);
				stockList.setAdapter(damageAdapter);
				countText.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.damageItems.size());
			}
			else if (currentTab == 2) {
				StockBatchAdapter spoilAdapter = new StockBatchAdapter(getActivity(), VanStockBatch_MainV1.spoilItems,false,true);
				stockList.setAdapter(spoilAdapter);
				countText.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.spoilItems.size());
			}
		} catch (Exception ex) {
			FileLogger.logException("setData", ex, VanStockFragment.class.getSimpleName());
		}
	}
}
