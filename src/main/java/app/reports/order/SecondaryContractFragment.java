/*
 * Shows the secondary display contracts of one customer, whose code comes from the hosting
 * activity's intent extra Contracts.CUSTOMER_CODE_EXTRA. onCreateView finds the list view and
 * calls loadContractDetails, which turns each ContractDb cursor row into a SecondaryContractItem
 * in items and then binds a new SecondaryContractListAdapter. Each item holds display type,
 * quantity, start and end dates, a WxHxD dimension string and remarks, all as strings. The adapter
 * reads the fragment's items list directly and numbers rows from 1 by position.
 */
package app.reports.order;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.ContractDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.Contracts;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SecondaryContractFragment extends Fragment {

	public ListView contractList;
	public SecondaryContractListAdapter contractAdapter;
	public ArrayList<SecondaryContractItem> items = new ArrayList<>();

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public SecondaryContractFragment() {
		// Required empty public constructor
	}

	/**
	 * Returns the live items list itself, so a caller's changes show up in the adapter.
	 */
	public static ArrayList getItems(SecondaryContractFragment object) {
		return object.items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString(ARG_PARAM1);
			getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_contract_details_secondary_layout, container, false);
		// The list view must be found before loadContractDetails runs, because that method sets
		// its adapter.
		contractList = (ListView)rootView.findViewById(R.id.listViewSecondaryContract);
		String customerCode =this.getActivity().getIntent().getStringExtra(Contracts.CUSTOMER_CODE_EXTRA);
        loadContractDetails(customerCode);
		return rootView;
	}

	public final void loadContractDetails(String customerCode)
	{
		try
		{
			// Cleared so a repeated load replaces the rows rather than appending to them.
			items.clear();
			ContractDb contractDB = new ContractDb(getActivity());
			Cursor contractDetails = contractDB.getSecondaryContractDetails(customerCode);
			// A null cursor leaves items empty, but the adapter is still bound, so the list shows
			// no rows.
			if(contractDetails != null)
			{
				if(contractDetails.moveToFirst()) {
					do
					{
						SecondaryContractItem item = new SecondaryContractItem();
						item.displayType = contractDetails.getString(contractDetails.getColumnIndex("DisplayType"));
						item.quantity = contractDetails.getString(contractDetails.getColumnIndex("Quantity"));
						String startDate = contractDetails.getString(contractDetails.getColumnIndex("StartDate"));
						// Start and end dates are passed through formatDateWithYearFlag with an
						// English-locale dd/MM/yyyy pattern and flag true before they are stored.
						// getView later passes the stored strings through formatSimpleDate with
						// the same pattern.
						item.startDate = AppUtils.formatDateWithYearFlag(startDate,new SimpleDateFormat("dd/MM/yyyy",new Locale("en")),true);
						String endDate = contractDetails.getString(contractDetails.getColumnIndex("EndDate"));
						item.endDate = AppUtils.formatDateWithYearFlag(endDate,new SimpleDateFormat("dd/MM/yyyy",new Locale("en")),true);

                        String width = contractDetails.getString(contractDetails.getColumnIndex("Width"));
                        String height = contractDetails.getString(contractDetails.getColumnIndex("Height"));
                        String depth = contractDetails.getString(contractDetails.getColumnIndex("Depth"));
						// Joins the three size columns with x; for example, 120, 80 and 40 give
						// 120x80x40. A null column appears as the text null.
						item.dimension = width + "x" + height + "x" + depth;
						item.remarks = contractDetails.getString(contractDetails.getColumnIndex("Remarks"));

						items.add(item);

                    } while(contractDetails.moveToNext());
				}
				// For an empty result no items are added and the cursor is just closed.
				contractDetails.close();;
			}

			contractAdapter = new SecondaryContractListAdapter(getActivity());
			contractList.setAdapter(contractAdapter);
		}
		catch (Exception ex) {
			// Logged under the hosting activity's class name, whereas the adapter logs under its
			// own class name.
			FileLogger.logException("getContractDetails", ex, getActivity().getClass().getSimpleName());
		}
	}

	/**
	 * getCount and getView read the enclosing fragment's items, and getItem and getItemId both
	 * return the position.
	 */
	public class SecondaryContractListAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public SecondaryContractListAdapter(Context context) {
			try {
				inflater = LayoutInflater.from(context);
			} catch (Exception ex) {
				FileLogger.logException("ListViewAdapter", ex, SecondaryContractListAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				SecondaryContractRowHolder holder;

				if (convertView == null) {
					holder = new SecondaryContractRowHolder();
					convertView = inflater.inflate(R.layout.contracts_secondary_child, null, true);

					holder.srNo = (TextView) convertView.findViewById(R.id.tvSr);
					holder.type = (TextView) convertView.findViewById(R.id.tvType);
					holder.quantity = (TextView) convertView.findViewById(R.id.tvQty);
					holder.startDate = (TextView) convertView.findViewById(R.id.tvSd);
					holder.endDate = (TextView) convertView.findViewById(R.id.tvEd);
					holder.dimension = (TextView) convertView.findViewById(R.id.tvDimension);
					holder.remarks = (TextView) convertView.findViewById(R.id.tvRemarks);
					convertView.setTag(holder);
				} else {
					holder = (SecondaryContractRowHolder) convertView.getTag();
				}

				if (holder != null) {
					SecondaryContractItem contractItem = new SecondaryContractItem();
					contractItem = items.get(position);

					// Serial numbers are the position plus one, so they follow list order.
					holder.srNo.setText(String.valueOf(position + 1));
					holder.type.setText(contractItem.displayType);
					holder.quantity.setText(contractItem.quantity);
					// Both dates are formatted a second time at display, with the same
					// English-locale dd/MM/yyyy pattern used when loading.
					holder.startDate.setText(AppUtils.formatSimpleDate(contractItem.startDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
					holder.endDate.setText(AppUtils.formatSimpleDate(contractItem.endDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
					holder.dimension.setText(contractItem.dimension);
					holder.remarks.setText(contractItem.remarks);
				}
			} catch (Exception ex) {
				FileLogger.logException("getView", ex, SecondaryContractListAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	public class SecondaryContractItem {
		public String
				displayType,
				quantity,
				startDate,
				endDate,
				dimension,
				remarks;

		/**
		 * Every field starts as an empty string, so a field the loader never sets displays blank.
		 */
		public SecondaryContractItem()
		{
			displayType = "";
			quantity = "";
			startDate = "";
			endDate = "";
			dimension = "";
			remarks = "";
		}
	}
	public class SecondaryContractRowHolder {
		public TextView
				srNo,
				type,
				quantity,
				startDate,
				endDate,
				dimension,
				remarks;
	}
}
