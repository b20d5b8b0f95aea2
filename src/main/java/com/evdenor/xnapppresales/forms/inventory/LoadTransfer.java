/*
 * One tab of a load-transfer screen hosted by LoadTransferMain, listing items for one transaction
 * type and letting the user key a quantity per row. The type comes from the intent (2, 3, 4 or 12)
 * and selects one of LoadTransferMain's static lists; loadData fills that list from the repository
 * only when it is empty, so entered quantities persist while the host keeps the list. Tapping a
 * row highlights it, publishes the selection to the host and opens the inherited keypad; keypad
 * values pass validateQty against StockQty before being written back into the shared list.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.sales.report.LoadTransferRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadTransfer extends CustomKeypad {

	/**
	 * After loadData this is the same list object as the host list for the current type, so writes
	 * through either are seen by both and by the adapter.
	 */
	public ArrayList<HashMap<String, String>> items = null;
	public ListView listView ;
	
	public ImageView imageView;
	
	public TextView itemsCountView;
	
	/**
	 * Id of the selected row's entered-quantity view, position + 1, matching the id getView
	 * assigns.
	 */
	public  int enteredQtyViewId = -1;
	
	/**
	 * Row last highlighted, used by highlightRow to reset its background and by getView to colour
	 * recycled rows; -1 means none.
	 */
	public int selectedRow = -1;
	
	public int transactionType;
	/**
	 * Row the keypad edits; validateQty and onValueChanged index the shared list with it.
	 */
	public int position = -1;
	/**
	 * Row layouts get id idOffset + position + 2, e.g. row 3 gets 10005, keeping them apart from
	 * the position + 1 ids of the quantity views.
	 */
	public int idOffset = 10000;
	
	/**
	 * Set by a row tap and cleared by hideKeypad; expandRow shows the keypad only while it is
	 * true, so up/down navigation after the keypad was hidden does not reopen it.
	 */
	public boolean keypadRequested = false;
	
	public String selectedItemCode = "";
	@Override
	public void onBackPressed() {
		
		// Back is handled by the hosting activity.
		getParent().onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loadtranfer_tabchild_layout);
		
		try {
			
			setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, getString(R.string.TitleText_Load_Transfer));
			initialize();
			loadData();
		}
		catch(Exception err){
			FileLogger.logException("onCreate", err, LoadTransfer.class.getSimpleName());					
		}
	}

	
	public final void initialize(){
		
		try {
			items = new  ArrayList<HashMap<String, String>>();
			
			imageView = (ImageView) findViewById(R.id.imageView2);
			itemsCountView = (TextView) findViewById(R.id.tvItems3);
			
			// Defaults to 2, the offLoadList type, when the extra is missing.
			transactionType = getIntent().getIntExtra("TransactionType", 2);
			
			listView = (ListView) findViewById(R.id.listLoadTransfer);
			
			
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);
			
			// Clears any selection left in the host's static fields.
			LoadTransferMain.selectedItemNumber = "";
			LoadTransferMain.selectedBatchCode = "";
			
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
		}
		catch(Exception err){
			FileLogger.logException("initialize", err, LoadTransfer.class.getSimpleName());					
		}
		
	
	}
	
	/**
	 * Returns true only if the keypad was visible and is now hidden.
	 */
	public boolean hideKeypad() {
		
		if(keypadLayout.getVisibility() == View.VISIBLE ){
			keypadLayout.setVisibility(View.GONE);				
			
			listView.invalidate();
			keypadRequested = false;
			return true;
		}
		
		return false;
	}

	@Override
	public void btnKeyPadOk(View view) {
		
		try {
			
			hideKeypad();
			
			((LoadTransferMain)getParent()).showFooter();
			
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		catch(Exception err){
			
			FileLogger.logException("btnKeyPadOk", err, LoadTransfer.class.getSimpleName());
		}
	}
	@Override
	public void onValueChanged(String val) {
		try {
			
			float qty = AppUtils.parseFloatSafe(val);
			
			// validateQty indexes by position, so with no row selected its list access throws and
			// the catch below logs it.
			if(validateQty(qty)){					
			
				TextView textView = (TextView) findViewById(enteredQtyViewId);
								
				if (textView != null) {
					// The visible quantity is set here directly because the adapter is not told
					// the data changed.
					textView.setText(UomConverter.setAutoSOWithFlag(this, selectedItemCode, AppUtils.parseDoubleSafe(val), false));
				}
							
				// The host's selectedBatchCode receives the typed value string; highlightRow seeds
				// it with the row's EnteredQty.
				LoadTransferMain.selectedBatchCode = val;
				if(position >-1){
					if(transactionType == 2){
						// This is the same map the adapter shows, so a later redraw shows the new
						// EnteredQty.
						LoadTransferMain.offLoadList.get(position).put("EnteredQty",String.valueOf(qty));	
					}					
					else if(transactionType == 3){
						LoadTransferMain.addOnList.get(position).put("EnteredQty", String.valueOf(qty));
					}
					else if(transactionType == 4){
						LoadTransferMain.damagesList.get(position).put("EnteredQty", String.valueOf(qty));
					}
					else if(transactionType == 12){							
						LoadTransferMain.vanSpoilsList.get(position).put("EnteredQty", String.valueOf(qty));
					}
				}
			}
		}
		catch(Exception err){
			FileLogger.logException("setValue", err, LoadTransfer.class.getSimpleName());				
		}
		
	}
	
	/**
	 * Rejects a quantity above the row's StockQty with a toast; equal is allowed. With StockQty
	 * 10, 12 fails and 10 passes.
	 */
	public final boolean validateQty(float qty){
		
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String,String>>();  
		// Any other type checks against the new empty list, so the get below throws.
		if(transactionType == 2){
			array = LoadTransferMain.offLoadList; 
		}
		else if(transactionType == 3){
			array = LoadTransferMain.addOnList;
		}
		else if(transactionType == 4){
			array = LoadTransferMain.damagesList;
		}
		else if(transactionType == 12){							
			array = LoadTransferMain.vanSpoilsList;
		}
		
		if(qty > AppUtils.parseFloatSafe(array.get(position).get("StockQty"))){
			Toast.makeText(this, getString(R.string.Msg_LoadTransfer_Valid), Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	public void expandRow(int index) {
	         
		try
		{
			// Sets the row the keypad edits before loading its current EnteredQty into the keypad
			// text.
			position = index;
			
			listView.smoothScrollToPosition(index);
			
			String val = "";
			
			val = items.get(index).get("EnteredQty");
				            
			setKeypadText(val);
			
			// The host footer is hidden while the keypad is shown and restored by btnKeyPadOk.
			if(keypadRequested){
				keypadLayout.setVisibility(View.VISIBLE);
				keypadLayout.bringToFront();
				((LoadTransferMain)getParent()).hideFooter();
			}
		}
		catch(Exception ex)
		{
			FileLogger.logException("ProcessGroupExpand", ex, LoadTransfer.class.getSimpleName());
		}
	}

	/**
	 * With 5 rows: position 3 becomes 2 and row 2 is highlighted; position 0 stays 0 and row 0 is
	 * highlighted again. With one row, 0 < 0 fails and nothing happens.
	 */
	public void onBtnKeyPadUp(View view) {
		
		try {
			
			if (position > 0) {
				position -= 1;
			}
			
			if (position < items.size() - 1) {
				
				if (position > -1){
					listView.setSelectionFromTop(position, 0);
					listView.smoothScrollToPosition(position);
				}
				
				highlightRow(position);
			}
		} catch (Exception err) {
			FileLogger.logException("onBtnKeyPadUp", err, LoadTransfer.class.getSimpleName());
		}
				
	}

	/**
	 * With 5 rows: from -1 position becomes 0 but nothing is highlighted since 0 > 0 fails; from 4
	 * it stays 4 and row 4 is highlighted again.
	 */
	public void onBtnKeyPadDown(View view) {
		
		try {
			
			if (position < items.size() - 1) {
				position = position + 1;
			}
			
			if (position > 0) {
				
				listView.setSelectionFromTop(position, 0);
				listView.smoothScrollToPosition(position);
				
				highlightRow(position);
			}
		} catch (Exception err) {
			FileLogger.logException("onBtnKeyPadDown", err,
					LoadTransfer.class.getSimpleName());
		}
		
	}

	public final void highlightRow(int position){
		
		try
		{	
			// findViewById finds only rows currently in the list view; an off-screen row gives
			// null, the exception is swallowed, and getView recolours that row from selectedRow
			// when it is bound again.
			if(selectedRow != -1){
			
				try {
				
					View prevView = findViewById(selectedRow+idOffset+2);
				
					prevView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lstrow_readonly)); 
				}
				catch(Exception ex){
			}
	    
		   }
			
			try {
				View currentView = findViewById(position+idOffset+2);
				currentView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lstrow_dullgreen));
			}
			catch(Exception ex){
				
		   }	        	      
		
			selectedRow = position;
			
			
			// Matches the id given to this row's quantity view in getView, so onValueChanged can
			// update that view.
			enteredQtyViewId = position + 1;
            selectedItemCode = items.get(position).get("ItemCode");
			
			
            LoadTransferMain.selectedItemNumber = items.get(position).get("ItemNumber");
            LoadTransferMain.selectedBatchCode = items.get(position).get("EnteredQty");
            LoadTransferMain.selectedItemCode = items.get(position).get("ItemCode");
            LoadTransferMain.selectedItemDescription = items.get(position).get("ItemDescription");
        	
			// expandRow sets position and opens the keypad when a tap requested it; keypad up/down
			// also reach here.
			expandRow(position);
		}
		catch(Exception ex){
			
		}
	}
	public final void loadData(){
		
		try
		{
			// When called from onCreate, items is the fresh list from initialize, so clearing it
			// does not touch a host list.
			items.clear();
			
			
			String colItemDec = "ItemDescription";
			String colItemDecA = "ItemDescriptionA";
			
			// A non-empty, non-English language makes ItemDescriptionA the primary description,
			// with ItemDescription as fallback.
			if (!(AppConfig.language == null) && !(AppConfig.language.length() == 0))  {
				if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
				{
					colItemDec = "ItemDescriptionA";
					colItemDecA = "ItemDescription";
					
				}
				else
				{
					colItemDec = "ItemDescription";
					colItemDecA = "ItemDescriptionA";
				}
			}
				
			
			Cursor cur = null;
			LoadTransferRepository repository = new LoadTransferRepository(this);
			
			// The repository is queried only when the host list for this type is empty; otherwise
			// cur stays null and the existing list is reused.
			if(transactionType == 2 && LoadTransferMain.offLoadList.size()==0){
				cur = repository.loadOffLoadAddItems();
			}
			else if(transactionType == 3 && LoadTransferMain.addOnList.size()==0){
				cur = repository.loadAddOnItems();			
			}
			else if(transactionType == 4 && LoadTransferMain.damagesList.size()==0){
				cur = repository.loadDamageAddItems();
			}
			else if(transactionType == 12 && LoadTransferMain.vanSpoilsList.size()==0){
				cur = repository.loadSpoilsAddItems();
			}
			
			if(cur != null){
				if(cur.moveToFirst()){
						do {
												
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("ItemNumber", cur.getString(cur.getColumnIndex("ItemNumber")));
							hm.put("ItemCode", cur.getString(cur.getColumnIndex("ItemCode")));
							
							
							
							if (!(cur.getString(cur.getColumnIndex(colItemDec))==null) && (!(cur.getString(cur.getColumnIndex(colItemDec)).length()==0))) {
								hm.put("ItemDescription", cur.getString(cur.getColumnIndex(colItemDec)));
							}
							else
							{
								hm.put("ItemDescription", cur.getString(cur.getColumnIndex(colItemDecA)));
							}
							
							hm.put("ItemDescriptionA", cur.getString(cur.getColumnIndex(colItemDecA)));
							hm.put("UnitsOfMeasure", cur.getString(cur.getColumnIndex("UnitsOfMeasure")));
							hm.put("EANNumber", cur.getString(cur.getColumnIndex("EANNumber")));
							
							hm.put("DefaultDebitPrice", cur.getString(cur.getColumnIndex("DefaultDebitPrice")));
							hm.put("Weight", cur.getString(cur.getColumnIndex("Weight")));
							hm.put("Volume", cur.getString(cur.getColumnIndex("Volume")));
							
							hm.put("StockQty", cur.getString(cur.getColumnIndex("StockQty")));
							
							hm.put("EnteredQty", cur.getString(cur.getColumnIndex("EnteredQty")));
							
							
							items.add(hm);
							
						}while (cur.moveToNext());
					
				}		
				
				cur.close();
			}
			// The first load hands the new list to the host; afterwards items is pointed at the
			// host list, so rows and earlier edits come from there.
			if(transactionType == 2){
				if(LoadTransferMain.offLoadList.size()==0){
					LoadTransferMain.offLoadList = items;					
				}
				
				items = LoadTransferMain.offLoadList;
			}
			else if(transactionType == 3){
				
				if(LoadTransferMain.addOnList.size()==0){
					LoadTransferMain.addOnList = items;
				}
				
				items = LoadTransferMain.addOnList;
			}
			else if(transactionType == 4){
				
				if(LoadTransferMain.damagesList.size()==0){
					LoadTransferMain.damagesList = items;
				}
			
				items = LoadTransferMain.damagesList;
			}
			else if(transactionType == 12){
				
				if(LoadTransferMain.vanSpoilsList.size()==0){
					LoadTransferMain.vanSpoilsList = items;
					
				}
				
				items = LoadTransferMain.vanSpoilsList;
			}
			
			// A type other than 2, 3, 4 or 12 reaches here with an empty list.
			listView.setAdapter(new TransferAdapter(items));
		}
		catch(Exception err){
			FileLogger.logException("loadData", err, LoadTransfer.class.getSimpleName());			
		}
	}
	
	public class TransferAdapter extends BaseAdapter{
		
		public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String,String>>();
		
		/**
		 * Keeps the given list by reference, so changes to the host list appear at the next
		 * redraw.
		 */
		public TransferAdapter(ArrayList<HashMap<String, String>> items){
			
			this.items = items ;
		}
		

		@Override
		public int getCount() {
		
			return items.size();
		}

		
		@Override
		public Object getItem(int position) {
		
			return items.get(position);
		}

	
		@Override
		public long getItemId(int id) {
			
			return id;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			try
			{
				RowViewHolder viewHolder = null;
					
			    // Views are looked up once per inflated row and reused through the tag.
			    if (view == null)
			    {
			       viewHolder = new RowViewHolder();
			       LayoutInflater inflater = LoadTransfer.this.getLayoutInflater();
			       view = inflater.inflate(R.layout.load_transfer_child, null, true);
			           
			       viewHolder.itemCodeView = (TextView) view.findViewById(R.id.tv1);
			    	viewHolder.descriptionView = (TextView) view.findViewById(R.id.tv2);
			    	viewHolder.enteredQtyView = (TextView) view.findViewById(R.id.tv3);
			    	viewHolder.stockQtyView = (TextView) view.findViewById(R.id.tv4);
			    	viewHolder.image = (ImageView) view.findViewById(R.id.Image4);
			    	viewHolder.rowLayout = (LinearLayout) view.findViewById(R.id.llBase);
			         
			       view.setTag(viewHolder);
			    }
			    else
			    	viewHolder = (RowViewHolder) view.getTag();
			        
			    if (viewHolder == null)
			    	return view;
			        
			    HashMap<String, String> item = items.get(position);
				        
			    viewHolder.itemCodeView.setText(item.get("ItemCode"));
			    viewHolder.descriptionView.setText(item.get("ItemDescription"));
			    viewHolder.enteredQtyView.setText(UomConverter.setAutoSOWithFlag(LoadTransfer.this, item.get("ItemCode"), AppUtils.parseDoubleSafe(item.get("EnteredQty")), false));
			    viewHolder.stockQtyView.setText(UomConverter.setAutoSOWithFlag(LoadTransfer.this, item.get("ItemCode"), AppUtils.parseDoubleSafe(item.get("StockQty")), false));
			    
			    // Type 3 hides the stock column in each row and the screen-level count view and
			    // image.
			    if (LoadTransfer.this.transactionType==3){
					   viewHolder.stockQtyView.setVisibility(View.GONE);
					   itemsCountView.setVisibility(View.GONE);
					   viewHolder.image.setVisibility(View.GONE);
					   imageView.setVisibility(View.GONE);
				}
			    
			    // Ids are reassigned on every bind, so a recycled view carries the ids of the
			    // position it now shows; highlightRow and onValueChanged find rows by them.
			    viewHolder.enteredQtyView.setId(position + 1);
			    viewHolder.rowLayout.setId(idOffset + position + 2);
				 
				viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v)
	                    {
	                    	// Marks the highlight as tap-driven so expandRow shows the keypad.
	                    	keypadRequested = true;
	                        LoadTransfer.this.highlightRow(position);
	                    }
	                });	
				
				// Background is set from selectedRow on each bind so recycled views do not keep
				// another row's highlight.
				if (selectedRow == position){
					viewHolder.rowLayout.setBackgroundDrawable(LoadTransfer.this.getResources().getDrawable(R.drawable.lstrow_dullgreen));
				}
				else {
					viewHolder.rowLayout.setBackgroundDrawable(LoadTransfer.this.getResources().getDrawable(R.drawable.lstrow_readonly));
				}
					        		        
			}
			catch(Exception err)
			{
			    FileLogger.logException("getGroupView", err, TransferAdapter.class.getSimpleName());
			    
			}   
			        
			return view;

			
		}
	}
	
	
	public class RowViewHolder {
		
		public TextView itemCodeView;
		public TextView descriptionView;
		public TextView enteredQtyView;
		public TextView stockQtyView;
		public ImageView image;
		public LinearLayout rowLayout;
	}

 
}
