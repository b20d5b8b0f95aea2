/*
 * Shows the type-3 entries of the shared CollectionsV2.paymentEntries list as a read-only table of
 * serial number, reference and amount. onCreate sets the layout and toolbar, initializeViews
 * creates the empty row list, and loadMmtData fills it and attaches a SummaryAdapter that draws
 * each row map. Rows are built at creation, so later changes to the shared list appear only if
 * loadMmtData runs again.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MMTCollectionSummary extends XnappBaseActivity {
	//Widgets
	public ListView listView;
	
	//Data Members
	public String[] columnHeaders = {"Sr.", "Reference No", "Amount"};
	/**
	 * Each map is keyed by the columnHeaders strings; the adapter reads the same keys back.
	 */
	public ArrayList<HashMap<String, String>> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		try {
			//Check if Activity is already loaded.
			if (AppUtils.checkActivityLoaded(this)) {
				finish();
				return;
			}

			//Load User Interface
			setContentView(R.layout.mmt_collection_summary);

			setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_MMTCollectionSummary));

			//Initialize Views
			initializeViews();

			//Load MMT data.
			loadMmtData();
		}
		catch(Exception e) {
			FileLogger.logException("onCreate", e, MMTCollectionSummary.class.getSimpleName());
		}
	}			

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "MMTCollectionSummary - onDestroy");
		super.onDestroy();
	}
	
	//Initialize Views
	public final void initializeViews()
	{
		try {
			listView = (ListView) findViewById(R.id.listView_mmt);
			rows = new ArrayList<HashMap<String, String>>();
		} catch(Exception e) {
			FileLogger.logException("initialize", e, MMTCollectionSummary.class.getSimpleName());
		}	
	}
	
	/**
	 * Loads the MMT data.
	 */
	public final void loadMmtData() 
	{
		try {
			// Cleared first, so a repeated call does not duplicate rows.
			rows.clear();

			// Counts only matching entries, so serial numbers run 1, 2, 3 with no gaps where other
			// payment types are skipped.
			int index = 1;
			for(int counter = 0; counter < CollectionsV2.paymentEntries.size(); counter++) {
				CollectionsV2.PaymentEntry collectionItem = CollectionsV2.paymentEntries.get(counter);

				if (collectionItem.getPaymentType() == 3) {
					HashMap<String, String> item = new HashMap<String, String>();
					
					String srno = String.valueOf(index);
					String refno = String.valueOf(collectionItem.getReference());
					// Stored with String.valueOf (12.5 becomes "12.5") and parsed back to a double
					// in getView for display.
					String amount = String.valueOf(collectionItem.getPaidAmount());
					
					item.put(columnHeaders[0], srno);
					item.put(columnHeaders[1], refno);
					item.put(columnHeaders[2], amount);

					collectionItem.getPaidAmount();
					
					rows.add(item);

					index++;
				}
			}
			
			// Reuses a cheque row layout; getView hides its date and image views.
			listView.setAdapter(new SummaryAdapter(MMTCollectionSummary.this, R.layout.cheque_collection_main, rows));
		} catch(Exception e) {
			FileLogger.logException("loadMMTData", e, MMTCollectionSummary.class.getSimpleName());
		}		
	}	
	
	public class SummaryAdapter extends BaseAdapter {
		/**
		 * Holds the activity's own row list, so both see the same rows.
		 */
		public ArrayList<HashMap<String, String>> rows;
		
		public int layoutResID;
		
		public SummaryAdapter(Context context, 
						int layoutResourceID, 
						ArrayList<HashMap<String, String>> listOfRows) {
			try{
				rows = listOfRows;
				
				layoutResID = layoutResourceID;
			}
			catch(Exception e) {
				FileLogger.logException("CollectionsListViewAdapter", e, SummaryAdapter.class.getSimpleName());
			}
		}	
	
		@Override
		public int getCount() {
			return rows.size();
		}
	
		@Override
		public Object getItem(int arg0) {
			// Rows are not exposed through getItem or getItemId; code that needs the data reads
			// rows directly.
			return null;
		}
	
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try {
				RowHolder holder = null;
				
				// A new row view is inflated only when none is recycled; its child views are
				// cached in a RowHolder tag for reuse.
				if(convertView == null) {
					holder = new RowHolder();
					
					LayoutInflater inflater = LayoutInflater.from(MMTCollectionSummary.this);
					convertView = inflater.inflate(layoutResID, null, true);
					
					holder.srNoView = (TextView) convertView.findViewById(R.id.tvSrNo);
					holder.refNoView = (TextView) convertView.findViewById(R.id.tvChqNo);
					holder.dateView = (TextView) convertView.findViewById(R.id.tvChkDate);
					// The cheque layout's date and image are hidden because these rows have only a
					// reference and an amount.
					holder.dateView.setVisibility(View.GONE);
					convertView.findViewById(R.id.imageView3).setVisibility(View.GONE);

					holder.amountView = (TextView) convertView.findViewById(R.id.tvChqAmount);
					holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
					convertView.setTag(holder);
				}
				else {
					holder = (RowHolder) convertView.getTag();
				}
				
				if(holder != null) {			
					HashMap<String, String> rowData = rows.get(position);
	
					// The column weights 2, 4 and 3 add up to 9, which splits the row width 2:4:3.
					holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 9.0));
	
					holder.srNoView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 2.0));
					holder.refNoView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 4.0));
					holder.amountView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 3.0));
	
					holder.srNoView.setText(String.valueOf(rowData.get(columnHeaders[0])));
					holder.refNoView.setText(String.valueOf(rowData.get(columnHeaders[1])));
					// Parsed and formatted again, so amounts show in the app's decimal format
					// rather than raw double text.
					holder.amountView.setText(AppUtils.formatDecimal(AppUtils.parseDoubleSafe(rowData.get(columnHeaders[2]))));
				}							
			}
			catch(Exception e) {
				FileLogger.logException("getView", e, SummaryAdapter.class.getSimpleName());
			}	
			
			return convertView;
		}
	}
	
	/**
	 * Holder for each row.
	 */
	public class RowHolder {
		public TextView srNoView;
		public TextView refNoView;
		public TextView dateView;
		public TextView amountView;
		
		public LinearLayout rowLayout;
	}	
}
