/*
 * Shows the primary display contracts of one customer, whose code comes from the hosting
 * activity's intent extra Contracts.CUSTOMER_CODE_EXTRA. onCreateView finds the list view and
 * calls loadContractDetails, which rebuilds items from the ContractDb cursor and binds a new
 * PrimaryContractListAdapter. The adapter has no data of its own: it reads the fragment's items
 * list directly, numbering rows from 1 and showing type, percent of display and dimension.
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
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.Contracts;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class PrimaryContractFragment extends Fragment {

	public ListView contractList;
	public PrimaryContractListAdapter contractAdapter;
	public ArrayList<PrimaryContractItem> items = new ArrayList<>();

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public PrimaryContractFragment() {
		// Required empty public constructor
	}

	/**
	 * Returns the live items list itself, so a caller's changes show up in the adapter.
	 */
	public static ArrayList getItems(PrimaryContractFragment object) {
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
		View rootView = inflater.inflate(R.layout.fragment_contract_details_primary_layout, container, false);
		// The list view must be found before loadContractDetails runs, because that method sets
		// its adapter.
		contractList = (ListView)rootView.findViewById(R.id.listViewPrimaryContract);
        String customerCode = this.getActivity().getIntent().getStringExtra(Contracts.CUSTOMER_CODE_EXTRA);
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
			Cursor contractDetails = contractDB.getPrimaryContractDetails(customerCode);
			// A null cursor leaves items empty, but the adapter is still bound, so the list shows
			// no rows.
			if(contractDetails != null)
			{
				// moveToFirst is false for an empty result, so no items are added and the cursor
				// is just closed.
				if(contractDetails.moveToFirst()) {
					do
					{
						PrimaryContractItem item = new PrimaryContractItem();
						item.displayType = contractDetails.getString(contractDetails.getColumnIndex("DisplayType"));
						item.percentOfDisplay = contractDetails.getString(contractDetails.getColumnIndex("PercentOfDisplay"));;

                        String width = contractDetails.getString(contractDetails.getColumnIndex("Width"));
                        String height = contractDetails.getString(contractDetails.getColumnIndex("Height"));
                        String depth = contractDetails.getString(contractDetails.getColumnIndex("Depth"));
                        // Joins the three size columns with x; for example, 120, 80 and 40 give
                        // 120x80x40. A null column appears as the text null.
                        item.dimension = width + "x" + height + "x" + depth;
						items.add(item);

                    } while(contractDetails.moveToNext());
				}
				contractDetails.close();;
			}

			contractAdapter = new PrimaryContractListAdapter(getActivity());
			contractList.setAdapter(contractAdapter);
		}
		catch (Exception ex) {
			FileLogger.logException("getContractDetails", ex, PrimaryContractFragment.class.getSimpleName());
		}
	}

	/**
	 * getCount and getView read the enclosing fragment's items, and getItem and getItemId both
	 * return the position.
	 */
	public class PrimaryContractListAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public PrimaryContractListAdapter(Context context) {
			try {
				inflater = LayoutInflater.from(context);
			} catch (Exception ex) {
				FileLogger.logException("ListViewAdapter", ex, PrimaryContractListAdapter.class.getSimpleName());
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
				PrimaryContractRowHolder holder;

				if (convertView == null) {
					holder = new PrimaryContractRowHolder();
					convertView = inflater.inflate(R.layout.contracts_primary_child, null, true);

					holder.srNo = (TextView) convertView.findViewById(R.id.tvSr);
					holder.type = (TextView) convertView.findViewById(R.id.tvType);
					holder.quantity = (TextView) convertView.findViewById(R.id.tvQty);
					holder.dimension = (TextView) convertView.findViewById(R.id.tvDimension);
					convertView.setTag(holder);
				} else {
					holder = (PrimaryContractRowHolder) convertView.getTag();
				}

				if (holder != null) {
					PrimaryContractItem contractItem = new PrimaryContractItem();
					contractItem = items.get(position);

					// Serial numbers are the position plus one, so they follow list order rather
					// than any stored value.
					holder.srNo.setText(String.valueOf(position + 1));
					holder.type.setText(contractItem.displayType);
					holder.quantity.setText(contractItem.percentOfDisplay);
					holder.dimension.setText(contractItem.dimension);
				}
			} catch (Exception ex) {
				FileLogger.logException("getView", ex, PrimaryContractListAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	public class PrimaryContractItem {
		public String
				displayType;
		public String percentOfDisplay;
		public String dimension;

		/**
		 * percentOfDisplay is not set here and stays null until loadContractDetails fills it from
		 * the cursor.
		 */
		public PrimaryContractItem() {
			displayType = "";
			dimension = "";
		}
	}
	public class PrimaryContractRowHolder {
		public TextView
				srNo,
				type,
				quantity,
				dimension;
	}
}
