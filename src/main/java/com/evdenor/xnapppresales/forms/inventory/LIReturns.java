/*
 * Shows the items of the shared static list Load_PI_Check.allItems with code, unit, description,
 * total stock and unload quantity, and lets the keypad lower each unload quantity. initList takes
 * that list by reference and attaches ReturnAdapter. Tapping a row records its unload-quantity
 * view and position. onValueChanged then accepts a keypad value only when it does not exceed the
 * item's current unload quantity. The done menu item writes the list back to the static field.
 * Menu item 107 prints, through LoadInNoteReport or LoadInReportBuilder depending on the location
 * code.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.StockItem;
import app.data.LocationConfig;
import app.sales.report.LoadInNoteReport;
import app.sales.report.LoadInReportBuilder;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.QuantityFormatter;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LIReturns extends CustomKeypad {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_returns);
		try{
			// handleCustomMenuItem turns item_done into saveReturns and 107 into printReturns.
			setupToolbars(true, true, true, false, false,
					new int[]{R.id.item_done,107}, new int[]{}, getString(R.string.TitleText_Saleable_Return));
			initList();
		}catch (Exception ex) {
			AppLogger.logException("onCreate", ex, LIReturns.class.getSimpleName());
		}
	}
	
	public class ReturnViewHolder { 
		public TextView itemCodeView;
		public TextView totalStockView; 
		public TextView itemDescriptionView;
		public TextView uomView;
		public TextView unloadQtyView;
		public LinearLayout rowLayout;
	  }
		
	/**
	 * initList replaces this list with Load_PI_Check.allItems itself, so edits change the shared
	 * list directly.
	 */
	public ArrayList<StockItem> returnItems= new ArrayList<StockItem>();
	public int currentEditId=-1;
	public int currentPosition=-1;
	/**
	 * Unload-quantity view of the tapped row. onValueChanged writes the accepted keypad text into
	 * it.
	 */
	private TextView currentEditView;
	
	public class ReturnAdapter extends BaseAdapter {
		 
        @Override
        public int getCount() {
            return returnItems.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the StockItem.
            return position;
        }
        
        @Override
        public long getItemId(int rowPosition) {
            return rowPosition;
        }
        
        @Override
        public View getView(int rowPosition, View view, ViewGroup parent) {
            try {
                ReturnViewHolder holder = null;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.li_returns_main, null);
                    holder = new ReturnViewHolder();
                    holder.itemCodeView = (TextView)view.findViewById(R.id.tvItemCode);
                    holder.uomView = (TextView)view.findViewById(R.id.tvUom);
                    holder.itemDescriptionView = (TextView)view.findViewById(R.id.tvItemDesc);
                    holder.totalStockView = (TextView)view.findViewById(R.id.tvTotalStock);
                    holder.unloadQtyView = (TextView)view.findViewById(R.id.tvUnloadQty);
                    holder.rowLayout= (LinearLayout)view.findViewById(R.id.linLipiCheckList);
                    view.setTag(holder);
                }
                else {
                    holder = (ReturnViewHolder)view.getTag();
                }
                if(holder != null) {
                    final StockItem item = returnItems.get(rowPosition);
                    holder.itemCodeView.setText(item.getItemCode());
                    holder.uomView.setText(item.getUom());
                    holder.itemDescriptionView.setText(item.getItemDescription());
                    holder.totalStockView.setText(QuantityFormatter.setAutoSOWithFlag(LIReturns.this,item.getItemCode(),item.getTotalStock(),false));
                    holder.unloadQtyView.setText(QuantityFormatter.setAutoSOWithFlag(LIReturns.this,item.getItemCode(),item.getUnloadQty(),false));
					if (holder.rowLayout != null){
						// Rows whose loaded quantity is positive get lstrow_qty, and all others
						// get lstrow. The background is set on every bind, so recycled rows never
						// keep another item's color.
						if (item.getLoadedQty() > 0) {
							holder.rowLayout.setBackgroundResource(R.drawable.lstrow_qty);
						}else{
							holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
						}
					}
                }
            }
            catch(Exception ex){
                AppLogger.logException("getView", ex, ReturnAdapter.class.getSimpleName());
            }
            return view;
        }
}
	public final void initList(){
		try {
			// Shares the list reference rather than copying it.
			returnItems= Load_PI_Check.allItems;
			ListView reportList= (ListView)findViewById(R.id.listLiReturns);
			ReturnAdapter customizedAdapter = new ReturnAdapter();
			reportList.setAdapter(customizedAdapter);
			keypadLayout=(LinearLayout)findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);
			reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int row, long id) {
					// Remembers the tapped row's quantity view and index, which the next keypad
					// value uses.
					TextView tvQty = (TextView)v.findViewById(R.id.tvUnloadQty);
					currentEditId= tvQty.getId();
					currentEditView= tvQty;
					currentPosition= row;
				}
			});
		} catch (Exception ex) {
			AppLogger.logException("initialize", ex, LIReturns.class.getSimpleName());
		}
	}

	@Override
	public void onValueChanged(String value) {
		try {
			final TextView editView= currentEditView;
			// The keypad text is parsed as a double.
			double current= AppUtils.parseDoubleSafe(value);
			// The ceiling is the item's current unload quantity, so each accepted entry lowers it.
			// Example: with 10, entering 6 is accepted; a later 8 is then rejected with the toast.
			double max= returnItems.get(currentPosition).getUnloadQty();
			if(current>max) Toast.makeText(this, getString(R.string.Msg_Returns_Exceed_Quantity), Toast.LENGTH_LONG).show();
			else {
				// Shows the raw keypad text, not a formatted quantity.
				editView.setText(value);
				if(currentPosition!=-1) returnItems.get(currentPosition).setUnloadQty(current);
			}
		} catch (Exception ex) {
			AppLogger.logException("setValue", ex, LIReturns.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		// Finishes without calling saveReturns. Edits are still in the shared list, because
		// returnItems is that same object.
		finish();
	}
	
	public void saveReturns() {
		try {
			// Puts the working list back into the shared static field.
			Load_PI_Check.allItems= returnItems;
		} catch (Exception ex) {
			AppLogger.logException("btnDone", ex, LIReturns.class.getSimpleName());
		}
	}
	
	public void printReturns() {
		try {
			// These location codes print the StockItems directly. Every other code prints rows
			// built from maps of item code, description and unload quantity.
			if(LocationConfig.getLocationCode().equals("RSDN")|| LocationConfig.getLocationCode().equals("07")|| LocationConfig.getLocationCode().equals("14")|| LocationConfig.getLocationCode().equals("01")|| LocationConfig.getLocationCode().equals("19") || LocationConfig.getLocationCode().equals("17")){
				new LoadInNoteReport().printLoadIn(returnItems);
			}else{
				LoadInReportBuilder report= new LoadInReportBuilder();
				ArrayList<HashMap<String,String>> items= new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < returnItems.size(); i++) {
					HashMap<String,String> current= new HashMap<String,String>();
					current.put("ItemCode", returnItems.get(i).getItemCode());
					current.put("ItemDescription", returnItems.get(i).getItemDescription());
					// The quantity is written through String.valueOf on a double, so 5 becomes
					// "5.0".
					current.put("UnloadQty", String.valueOf(returnItems.get(i).getUnloadQty()));
					items.add(current);
				}
				report.printReport(items);
			}			

		} catch (Exception ex) {
			AppLogger.logException("btnPrint", ex, LIReturns.class.getSimpleName());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// The first back press only hides a visible keypad; otherwise it finishes without a
			// save prompt.
			if(keypadLayout.getVisibility()==View.VISIBLE) keypadLayout.setVisibility(View.GONE);
			else finish();
            return true;
        }
		return false;
	}
	
	@Override
	public boolean handleCustomMenuItem(MenuItem menuItem) {
		boolean isHandledCustom= false;
		switch (menuItem.getItemId()) {
		case 107 :
			printReturns();
			isHandledCustom= true;
			break;
		case R.id.item_done :
			saveReturns();
			isHandledCustom= true;
			break;
		}
		return isHandledCustom;
	}
}
