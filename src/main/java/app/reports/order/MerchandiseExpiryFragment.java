/*
 * Records expiry entries (batch number, expiry date, quantity, reason) for the stock row picked in
 * MerchandiseStockDetailsMain and shows them as a list under the input fields. onCreateView
 * inflates the layout, and initViews loads the reasons into reasonSpinner and then fills the
 * static expiryItems list from StockCheckRepository, unless the list already holds entries. The
 * add button calls saveExpiryEntry, which appends a new entry or overwrites the one picked in the
 * list, then clears the inputs and rebuilds the adapter. Clicking a list row sets addingMode and
 * editIndex, which the next save reads. When MerchandiseStockDetails.screenType is 2 the inputs
 * are read-only.
 */
package app.reports.order;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.DbCommon;
import app.data.StockCheckRepository;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.MerchandiseReplenish;
import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetails;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class MerchandiseExpiryFragment extends Fragment implements View.OnClickListener{

	public View rootView;
	public Spinner reasonSpinner;
	public ExpiryListAdapter listAdapter;
	public ArrayList<ReasonItem> reasonItems = new ArrayList<ReasonItem>();
	/**
	 * Static, so the entries outlive this fragment instance and are shared by every instance;
	 * initViews reloads them from the database only when the list is empty.
	 */
	public static ArrayList<ExpiryItem> expiryItems = new ArrayList<ExpiryItem>();
	public EditText batchEdit, qtyEdit, dateEdit;
	public ListView expiryList;
	public ImageButton addButton;
	public String itemNumber="";
	/**
	 * Static; initViews copies the host's selected position here, and loadExpiryItems uses it to
	 * index the host's stock list.
	 */
	public static int stockRowIndex=-1;
	/**
	 * True means the next save appends a new entry; false means it overwrites expiryItems at
	 * editIndex. reasonId holds the id of the reason currently chosen.
	 */
	public boolean addingMode=true;
	public int reasonId,editIndex=-1;
	public Button reasonButton;
	/**
	 * Id of the date field whose click opened the dialog; the date listener reads it to find which
	 * EditText to fill.
	 */
	public int pickedDateViewId;
	public StockCheckRepository stockDb;
	
	public MerchandiseExpiryFragment() {
		// the date listener is built here but never registered
		new DatePickerDialog.OnDateSetListener() {		
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String zeroPaddedMonth, zeroPaddedDay;
				if (month < 9){
				  zeroPaddedMonth = "0" + (month+1);
				} else {
				  zeroPaddedMonth = String.valueOf(month + 1);
				}
				if (day <= 9){
					zeroPaddedDay = "0" + day;
				}else {
					zeroPaddedDay = String.valueOf(day);
				}
				EditText dateEditText=(EditText)rootView.findViewById(pickedDateViewId);
				dateEditText.setText(zeroPaddedDay+"/"+zeroPaddedMonth+"/"+year);
			}
		};
	}
	
	/**
	 * Scans reasonItems for the first entry whose id matches by Integer.equals, so the index it
	 * returns is also the spinner position. It returns -1 when nothing matches, or when a null id
	 * makes the comparison throw, which is logged.
	 */
	public final int getReasonNamePosition(Integer reasonId){
		
		try{
			for (int i=0; i < reasonItems.size(); i++) {
				if (reasonItems.get(i).getReasonId().equals(reasonId)) {
					return i;
				}
			}
		}catch(Exception e){
			AppLogger.logException("getReasonNamePosition", e, MerchandiseExpiryFragment.class.getSimpleName());
		}
		return -1;
	}
	
	/**
	 * Does nothing unless the batch, date and quantity fields are all non-empty. The slots are
	 * filled the same way the loader fills them: setQty takes the batch number, setBatchNo the
	 * expiry date and setExpiryDate the quantity. A row click therefore puts each value back into
	 * its own field.
	 */
	public void saveExpiryEntry(){
		if(!batchEdit.getText().toString().equals("") && !dateEdit.getText().toString().equals("") && !qtyEdit.getText().toString().equals(""))
		{
			if(addingMode){  //Adding Mode
					ExpiryItem listItem = new ExpiryItem();
					listItem.setItemNumber(itemNumber);
					listItem.setQty(batchEdit.getText().toString());
					listItem.setBatchNo(dateEdit.getText().toString());
					listItem.setExpiryDate(qtyEdit.getText().toString());
					listItem.setReasonId(String.valueOf(reasonId));
					expiryItems.add(listItem);
			}
			else { //Modifying Mode
				// Overwrites, in place, the entry chosen by the last row click, then returns to
				// adding mode so the next save appends.
				expiryItems.get(editIndex).setQty(batchEdit.getText().toString());
				expiryItems.get(editIndex).setBatchNo(dateEdit.getText().toString());
				expiryItems.get(editIndex).setExpiryDate(qtyEdit.getText().toString());
				expiryItems.get(editIndex).setReasonId(String.valueOf(reasonId));
				addingMode=true;
			}
			// The inputs are cleared before the adapter is rebuilt over the same static list, so
			// the list shows the change.
			resetInputs();	
			setAdapter(expiryItems);
		}
	}
	
	/**
	 * Each getter returns what its same-named setter stored, although the backing field names
	 * differ from the accessor names, so read and write only through the accessors. Every value,
	 * reasonId included, is kept as text.
	 */
	public class ExpiryItem {
			
			public String qty, batchNo, expiryDate, reasonId;

			public String getQty() {
				return batchNo;
			}

			public void setQty(String qty) {
				this.batchNo = qty;
			}

			public String getBatchNo() {
				return expiryDate;
			}

			public void setBatchNo(String batchNo) {
				this.expiryDate = batchNo;
			}

			public String getExpiryDate() {
				return qty;
			}

			public void setExpiryDate(String expiryDate) {
				this.qty = expiryDate;
			}

			public String getReasonId() {
				return reasonId;
			}

			public void setReasonId(String reasonId) {
				this.reasonId = reasonId;
			}

			public void setItemNumber(String itemNumber) {
			}

		}
	
	/**
	 * Rebuilds reasonItems and the spinner labels in one pass, so label i and reasonItems entry i
	 * always describe the same reason, which position lookups rely on. Column 0 is parsed as the
	 * id and column 3 is the shown name. A non-numeric id throws and is logged, and the spinner is
	 * left without this adapter. The cursor is closed in every case.
	 */
	public final void loadReasonSpinnerData(Cursor cursor) {
		try {
			reasonSpinner = (Spinner) rootView.findViewById(R.id.spinnerReason);
			reasonItems = new ArrayList<ReasonItem>();
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
			dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
			if (cursor.moveToFirst()) {
				do {
					ReasonItem reasonItem = new ReasonItem();
					reasonItem.setReasonId(Integer.valueOf(cursor.getString(0)));
					reasonItem.setReasonName(cursor.getString(3));
					dataAdapter.add(cursor.getString(3));
					reasonItems.add(reasonItem);
				} while (cursor.moveToNext());
			}
			reasonSpinner.setAdapter(dataAdapter);
			reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View itemSelectedView,
						int position, long id) {
					// A selection copies the chosen reason id into reasonId, which the next save
					// stores, and shows its label on the reason button.
					reasonId = reasonItems.get(reasonSpinner.getSelectedItemPosition()).getReasonId();
					((Button)rootView.findViewById(R.id.btnSpinnerReason)).setText(reasonSpinner.getItemAtPosition(position).toString());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		} catch (Exception e) {
            AppLogger.logException("loadReasonSpinnerData", e, MerchandiseExpiryFragment.class.getSimpleName());		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Each call makes a new adapter that keeps the passed list itself, not a copy, so later
	 * changes to expiryItems appear when the list redraws.
	 */
	public final void setAdapter(ArrayList<ExpiryItem> expiryItems) {
		try {
			listAdapter = new ExpiryListAdapter(getActivity(),R.layout.merchandise_stock_expiry_list,expiryItems);
			expiryList.setAdapter(listAdapter);
		} catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, MerchandiseExpiryFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Sets reasonId and the button label directly rather than waiting on setSelection(0), which
	 * may not call onItemSelected when position 0 is already selected. At least one reason must be
	 * loaded, or get(0) throws.
	 */
	public final void resetInputs() {
		batchEdit.setText("");
		qtyEdit.setText("");
		dateEdit.setText("");
		reasonSpinner.setSelection(0);
		reasonId =reasonItems.get(0).getReasonId(); 
		Button btnSpinReason=((Button)rootView.findViewById(R.id.btnSpinnerReason));
		btnSpinReason.setText(reasonSpinner.getItemAtPosition(0).toString());
		
	}
	
	/**
	 * Read-only mode: the three fields and the spinner are disabled and given the read-only
	 * background, and the add button is hidden so no entry can be saved from it.
	 */
	public final void disableInputs() {
		batchEdit.setEnabled(false);
		batchEdit.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edit_readonly_bg));
		qtyEdit.setEnabled(false);
		qtyEdit.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edit_readonly_bg));
		dateEdit.setEnabled(false);
		dateEdit.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edit_readonly_bg));
		reasonSpinner.setEnabled(false);	
		addButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Order matters here: stockRowIndex must be set before loadExpiryItems reads it, and addButton
	 * must be found before disableInputs hides it.
	 */
	public final void initViews() {
		stockDb = new StockCheckRepository(getActivity());

		stockRowIndex=MerchandiseStockDetailsMain.itemPosition;	
		batchEdit = (EditText) rootView.findViewById(R.id.etBatchNo);
		qtyEdit = (EditText) rootView.findViewById(R.id.etExpiryQty);
		dateEdit = (EditText) rootView.findViewById(R.id.etExpiryDate);

		expiryList = (ListView) rootView.findViewById(R.id.lvStockExpiry);
		// Reasons are loaded first, so reasonItems and the spinner exist before any row click or
		// save uses them.
		loadReasonSpinnerData(DbCommon.getReasonList(getActivity(), 8));

		// A non-empty static list is kept as it is, which preserves unsaved entries when the view
		// is recreated; an empty list is reloaded from the database.
		if(expiryItems.size()<=0)
			loadExpiryItems();
		else
			setAdapter(expiryItems);

		addButton = (ImageButton) rootView.findViewById(R.id.imageButtonAdd);

		if(MerchandiseStockDetails.screenType==2)
			disableInputs();

		reasonButton = ((Button) rootView.findViewById(R.id.btnSpinnerReason));
		
		addButton.setOnClickListener(this);
		
		reasonButton.setOnClickListener(this);
		dateEdit.setOnClickListener(this);
	}
	
	/**
	 * Takes the item number from the host's list for the current screen type: 1 reads
	 * MerchandiseStockCheck.itemStockList, 2 reads MerchandiseReplenish.itemStockRows, and any
	 * other value keeps modelId at 0. A non-numeric item number makes Integer.valueOf throw out of
	 * this method.
	 */
	public final void loadExpiryItems() {
		int locId=MerchandiseStockDetailsMain.merchLocationId;
		int modelId=0;
		if(MerchandiseStockDetails.screenType==1){
			modelId=Integer.valueOf(MerchandiseStockCheck.itemStockList.get(stockRowIndex).getItemNumber());
		} else if(MerchandiseStockDetails.screenType==2) {
			modelId=Integer.valueOf(MerchandiseReplenish.itemStockRows.get(stockRowIndex).getItemNumber());
		}
		itemNumber = String.valueOf(modelId);
		Cursor stkExpiryCursor=stockDb.getStockExpiryDtlsByItemNumber(locId, modelId);
		// The static list is cleared before it is refilled, so entries from an earlier item do not
		// remain; a null cursor leaves the list empty.
		expiryItems.clear();
		if (stkExpiryCursor != null) {
			if (stkExpiryCursor.moveToFirst()) {
				do {
					ExpiryItem stkExpiryDtoItem = new ExpiryItem();
					stkExpiryDtoItem.setItemNumber(stkExpiryCursor
							.getString(stkExpiryCursor.getColumnIndex("ItemNumber")));
					// Uses the same slot mapping as saveExpiryEntry: BatchNo goes through setQty,
					// ExpiryDate through setBatchNo and ExpiryQty through setExpiryDate.
					stkExpiryDtoItem.setQty(stkExpiryCursor.getString(stkExpiryCursor.getColumnIndex("BatchNo")));
					stkExpiryDtoItem.setBatchNo(stkExpiryCursor.getString(stkExpiryCursor
							.getColumnIndex("ExpiryDate")));
					stkExpiryDtoItem.setExpiryDate(stkExpiryCursor.getString(stkExpiryCursor
							.getColumnIndex("ExpiryQty")));
					stkExpiryDtoItem.setReasonId(stkExpiryCursor.getString(stkExpiryCursor
							.getColumnIndex("ExpiryReason")));
					expiryItems.add(stkExpiryDtoItem);
				} while (stkExpiryCursor.moveToNext());
			}
			stkExpiryCursor.close();
		}
		setAdapter(expiryItems);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// rootView must be assigned before initViews, because every view lookup goes through it.
		rootView = inflater.inflate(R.layout.fragment_merchandise_stockdetails_expiry,container, false);
		initViews();
		return rootView;
	}

	public class ExpiryViewHolder {
		public TextView batchText, qtyText;
		public LinearLayout rowLayout;
	}

	public class ExpiryListAdapter extends BaseAdapter {
		
		public ArrayList<ExpiryItem> items = new ArrayList<ExpiryItem>();
		public int layoutId;

		/**
		 * Stores the caller's list itself, so the adapter and expiryItems share one list.
		 */
		public ExpiryListAdapter(Context context, int layoutId,ArrayList<ExpiryItem> items) {
			try {
				this.items = items;
				this.layoutId = layoutId;
			} catch (Exception ex) {
			    AppLogger.logException("MerchStokExpiryListViewAdapter", ex, ExpiryListAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				ExpiryViewHolder myViewHolderItem = null;
				// A row is inflated once, and on reuse its ExpiryViewHolder is read back from the
				// view tag instead of being looked up again.
				if (convertView == null) {
					myViewHolderItem = new ExpiryViewHolder();

					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(layoutId, null);

					myViewHolderItem.batchText = ((TextView) convertView
							.findViewById(R.id.tvBatchNo));
					myViewHolderItem.qtyText = ((TextView) convertView
							.findViewById(R.id.tvExpiryQty));
					myViewHolderItem.rowLayout=((LinearLayout)convertView.findViewById(R.id.lstRow1));
					convertView.setTag(myViewHolderItem);
				} else {
					myViewHolderItem = (ExpiryViewHolder) convertView.getTag();
				}
				if (convertView != null) {
					// batchText shows the getQty slot, which holds the batch number, and qtyText
					// shows the getExpiryDate slot, which holds the quantity.
					myViewHolderItem.batchText.setText(String.valueOf(items.get(position).getQty()));
					myViewHolderItem.qtyText.setText(String.valueOf(items.get(position).getExpiryDate()));
					// A new listener is attached on each bind so it captures the current position.
					// A click loads that entry into the inputs and turns on modifying mode. If the
					// entry's reason id is not in reasonItems, the spinner stays where it is and
					// reasonId keeps its previous value.
					myViewHolderItem.rowLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addingMode=false;
							editIndex=position;
							batchEdit.setText(items.get(position).getQty());
							dateEdit.setText(items.get(position).getBatchNo());
							int reasonIdPosition = getReasonNamePosition(Integer.valueOf(items.get(position).getReasonId()));
							if (reasonIdPosition != -1){
								reasonSpinner.setSelection(reasonIdPosition);
							}
							qtyEdit.setText(items.get(position).getExpiryDate());
						}
					});
					
				}
			} catch (Exception e) {
			    AppLogger.logException("getView", e, ExpiryListAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}
	
	
	//Reason Details 
		public class ReasonItem {
			/**
			 * Only the id is stored; the spinner adapter holds the reason names.
			 */
			public Integer reasonId;

			public Integer getReasonId() {
				return reasonId;
			}

			public void setReasonId(Integer reasonId) {
				this.reasonId = reasonId;
			}

			public void setReasonName(String reasonName) {

			}
		}
		
		/**Events**/
		@Override
		public void onClick(View view) {
			// The date field records which field asked and then asks the host activity to show the
			// dialog registered under that id. The reason button forwards the click to
			// reasonSpinner so its dropdown opens. The add button saves.
			switch(view.getId()){
				case R.id.etExpiryDate:
					   pickedDateViewId=view.getId();
                       getActivity().showDialog(view.getId());
	            break;
				case R.id.btnSpinnerReason:
					reasonSpinner.performClick();
				break;
				case R.id.imageButtonAdd:
					saveExpiryEntry();
				break;				
			}
			
		}
}
