/*
 * Shows details for one item taken from OrderTaking.orderLines: a list of related order lines and
 * eight weeks of sales history. onCreate finds the selected line by the item number in the intent
 * and collects related lines into DetailsAdapter, then calls setWeekData. setWeekData reads eight
 * weekly quantities for the current customer, splits each one into per-unit counts with
 * splitIntoUoms, and shows the first two counts for each week. splitIntoUoms loads the item's unit
 * options when they are missing and stores them on the OrderLine it is given, so it changes that
 * object.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.data.CustomerSession;
import app.data.LocationConfig;
import app.data.SalesInfoDb;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SalesDetails extends XnappBaseActivity {

	public ListView listView;
	public DetailsAdapter adapter;
	/**
	 * Set in onCreate to the line whose item number matches the intent extra. setWeekData splits
	 * every weekly quantity with this line's unit options.
	 */
	public OrderLine selectedItem;
	public ArrayList<OrderLine> detailsList;
	public SalesInfoDb dataSource;	
	
	// Splits a base quantity into counts per unit of measure of the item
	public static String[] splitIntoUoms(Context context, OrderLine closingStockItem, double itemQty) {
		
		// If an exception is thrown before the array is created, null is returned.
		String[] piecesArray = null;
		
		try {
			
			// Fills the unit options only when they are absent and writes them back to the item,
			// so later calls reuse the loaded list.
			if(closingStockItem.getUnitOptions() == null || closingStockItem.getUnitOptions().size() == 0){
	    		closingStockItem.setUnitOptions(UomConverter.getBUOMListByItemCode(context, closingStockItem.getItemCode(), true));
	    	}
			
	    	// With a till flag of 0 the result has one entry holding the whole part of the
	    	// quantity. For example, 30.7 gives ["30"].
	    	if (LocationConfig.getTillFlag() != 0) {
	    		
	    		ArrayList<UnitOption> uomUnits;
	    		
	    		uomUnits = closingStockItem.getUnitOptions();
	    		
	    		// One entry per unit option, in list order. Each unit's size is numerator /
	    		// denominator, and larger units must come first for the remainder to carry
	    		// down. For example, with sizes 12 and 1, a quantity of 30 gives 30/12 = 2
	    		// remainder 6, then 6, so ["2","6"].
	    		piecesArray = new String[uomUnits.size()];
	    			
	    		for (int i = 0; i < uomUnits.size(); i++) {
	    			
	    		    UnitOption unitOption = uomUnits.get(i);
	    		    
	    		    // A quantity of 0, whether from the start or left over after larger units,
	    		    // gives "0" for each remaining unit.
	    		    if (itemQty == 0)
	    			   piecesArray[i] = String.valueOf("0");
	    		    else {
	    		    	
	    		    	
	    		    	// A unit larger than the remaining quantity gets "0", and the quantity is
	    		    	// carried unchanged to the next unit.
	    		    	if (itemQty >= (unitOption.getNumerator()/unitOption.getDenominator())) {
	    		    	    
	    		    	    piecesArray[i] = String.valueOf((int)(itemQty / (unitOption.getNumerator()/unitOption.getDenominator())));
	    		    	    // The remainder keeps any fraction because itemQty is a double. For
	    		    	    // example, with sizes 12 and 1, a quantity of 30.5 leaves 6.5, which
	    		    	    // gives "6" for the last unit, and the 0.5 is dropped by the int cast.
	    		    	    itemQty = itemQty % (unitOption.getNumerator()/unitOption.getDenominator());
	    		    		    
	    		    	} else piecesArray[i] = String.valueOf("0");
	    		    }
	    		}
	    		
	    	} else {
	    		
	    		piecesArray = new String[1];
	    		piecesArray[0] = String.valueOf((int) itemQty);
	    	}
	    	
		} catch (Exception ex) {
			
			// Logs under the caller's class name and returns the array in whatever state it
			// reached.
			FileLogger.logException("getAutoUOM", ex, context.getClass().getSimpleName());
		}
		
    	return piecesArray;
	}
	
	public final void setWeekData(String hierarchyCode, final int itemCode) {
		
		Cursor cursor = null;
		// A new data source is created on each call and kept in the field.
		dataSource = new SalesInfoDb(this);
		
		try {
			
			// Queries by the current customer id as a string, the hierarchy code and the item
			// number parsed in onCreate.
			cursor = dataSource.getWeekSalesInfo(String.valueOf(CustomerSession.getCustomerId()), hierarchyCode, itemCode);
			
			// When no row is found, the week views keep their layout values.
			if(cursor != null && cursor.moveToFirst()){
				
				int columnIndex = 0;
				
				double weekData1 = 0;
				double weekData2 = 0;
				double weekData3 = 0;
				double weekData4 = 0;
				double weekData5 = 0;
				double weekData6 = 0;
				double weekData7 = 0;
				double weekData8 = 0;
				
				// Weeks 1 to 8 come from the columns SalesQuantity1 to SalesQuantity8 of the first
				// row only.
				columnIndex = cursor.getColumnIndex("SalesQuantity1");
				weekData1 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity2");
				weekData2 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity3");
				weekData3 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity4");
				weekData4 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity5");
				weekData5 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity6");
				weekData6 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity7");
				weekData7 = cursor.getDouble(columnIndex);
				columnIndex = cursor.getColumnIndex("SalesQuantity8");
				weekData8 = cursor.getDouble(columnIndex);
				
				// Every week is split with the selected item's units, so all eight weeks line up
				// in the same unit order.
				String[] week1 = splitIntoUoms(this, selectedItem, weekData1);
				String[] week2 = splitIntoUoms(this, selectedItem, weekData2);
				String[] week3 = splitIntoUoms(this, selectedItem, weekData3);
				String[] week4 = splitIntoUoms(this, selectedItem, weekData4);
				String[] week5 = splitIntoUoms(this, selectedItem, weekData5);
				String[] week6 = splitIntoUoms(this, selectedItem, weekData6);
				String[] week7 = splitIntoUoms(this, selectedItem, weekData7);
				String[] week8 = splitIntoUoms(this, selectedItem, weekData8);
				
				((TextView)findViewById(R.id.tvWeek1)).setText(week1[0]);
				
				// The second field shows "0" when the split has a single entry. For example, a
				// till flag of 0 and a quantity of 30 give "30" and "0". Counts beyond the second
				// unit are not shown.
				if(week1.length == 1) ((TextView)findViewById(R.id.tvWeek11)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek11)).setText(week1[1]);
				
				((TextView)findViewById(R.id.tvWeek2)).setText(week2[0]);
				
				if(week2.length == 1) ((TextView)findViewById(R.id.tvWeek22)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek22)).setText(week2[1]);
				
				((TextView)findViewById(R.id.tvWeek3)).setText(week3[0]);
				
				if(week3.length == 1) ((TextView)findViewById(R.id.tvWeek33)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek33)).setText(week3[1]);
				
				((TextView)findViewById(R.id.tvWeek4)).setText(week4[0]);
				
				if(week4.length == 1) ((TextView)findViewById(R.id.tvWeek44)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek44)).setText(week4[1]);
				
				((TextView)findViewById(R.id.tvWeek5)).setText(week5[0]);
				
				if(week5.length == 1) ((TextView)findViewById(R.id.tvWeek55)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek55)).setText(week5[1]);
				
				((TextView)findViewById(R.id.tvWeek6)).setText(week6[0]);
				
				if(week6.length == 1) ((TextView)findViewById(R.id.tvWeek66)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek66)).setText(week6[1]);
				
				((TextView)findViewById(R.id.tvWeek7)).setText(week7[0]);
				
				if(week7.length == 1) ((TextView)findViewById(R.id.tvWeek77)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek77)).setText(week7[1]);
				
				((TextView)findViewById(R.id.tvWeek8)).setText(week8[0]);
				
				if(week8.length == 1) ((TextView)findViewById(R.id.tvWeek88)).setText("0");
				else ((TextView)findViewById(R.id.tvWeek88)).setText(week8[1]);
			}
			
		} catch (Exception ex) {
			
			FileLogger.logException("setWeekData", ex, SalesDetails.class.getSimpleName());
		} finally {
			
			// Closes the cursor on every path, including when an exception was thrown.
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_details);
		
		
		try {
			
			setupToolbars(false, false, true, true, false, new int[]{}, new int[]{}, 
					getString(R.string.LblText_SalesDetails));
			
			listView = (ListView) findViewById(R.id.Listiew1);
			// Both values come from the launching intent; itemNumber must parse as an integer for
			// setWeekData.
			String hierarchyCode = getIntent().getStringExtra("HierarchyCode");
			String itemNumber = getIntent().getStringExtra("ItemNumber");
			detailsList = new ArrayList<OrderLine>();
			
			// One pass over the shared order lines picks the selected line and the related lines
			// at the same time.
			for (int index = 0; index < OrderTaking.orderLines.size(); index++) {
				
				OrderLine currentItem = OrderTaking.orderLines.get(index);
				
				// If several lines have the same item number, the last one wins.
				if(currentItem.getItemNumber().equals(itemNumber))
					selectedItem = currentItem;
				
				// When both hierarchy codes are present, only lines in the same hierarchy are
				// listed, including the selected line.
				if(currentItem.getHierarchyCode() != null && hierarchyCode != null){
					
					if(currentItem.getHierarchyCode().equals(hierarchyCode)){
						detailsList.add(currentItem);
					}
					
				} else{
					
					// Without hierarchy codes, lines are added from the selected line onward;
					// contains keeps a line from being added twice.
					if(selectedItem != null && !detailsList.contains(currentItem)){
						detailsList.add(currentItem);
					}
				}
			}
			
			adapter = new DetailsAdapter(detailsList);
			listView.setAdapter(adapter);
			
			// setWeekData runs after the list is bound; it relies on selectedItem found in the
			// loop above.
			setWeekData(hierarchyCode, Integer.valueOf(itemNumber));
			
		} catch (Exception ex) {
			
			FileLogger.logException("onCreate", ex, SalesDetails.class.getSimpleName());
		}
	}
	
	public class DetailsAdapter extends BaseAdapter {

		public ArrayList<OrderLine> items = new ArrayList<OrderLine>();
		
		public DetailsAdapter(ArrayList<OrderLine> closingStockItems){
			
			// Keeps the passed list itself, so the adapter shows exactly detailsList.
			items = closingStockItems;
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
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			SalesDetailsHolder holder = null;
			
			try {
				
				// Inflates and caches the row's views only for a new row; recycled rows reuse the
				// holder from their tag.
				if (row == null) {
					
					holder = new SalesDetailsHolder();
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					row = inflater.inflate(R.layout.sales_details_list_main, null);
					holder.trendIndicator = (ImageView) row.findViewById(R.id.imageIndicator);
					holder.itemCode = (TextView) row.findViewById(R.id.tvItemCode);
					holder.avgValue = (TextView) row.findViewById(R.id.tvAvg);
					holder.stockValue = (TextView) row.findViewById(R.id.tvStock);
					holder.itemDesc = (TextView) row.findViewById(R.id.tvItemDesc);
					LinearLayout linSeparator = (LinearLayout)row.findViewById(R.id.linSeparator);
					LinearLayout linBasePackSeparator = (LinearLayout)row.findViewById(R.id.linBasePackSeparator);
 					
					row.setTag(holder);
				} else {
					
					holder = (SalesDetailsHolder) row.getTag();
				}

				if (holder != null) {
					
					OrderLine currentItem = items.get(position);
					holder.itemCode.setText(currentItem.getItemCode());
					holder.itemDesc.setText(currentItem.getItemDescription());
					
					// The ordered quantity and the stock quantity are both converted to unit text
					// through UomConverter with the flag set to true.
					String qty = UomConverter.setAutoSOWithFlag(SalesDetails.this, currentItem.getItemCode(), currentItem.getQuantity(), true);
					String stockQty = UomConverter.setAutoSOWithFlag(SalesDetails.this, currentItem.getItemCode(), currentItem.getStockQty(), true);
					
					holder.avgValue.setText(qty);
					
					// The colour is set both ways because a recycled row may still carry the red
					// colour from an earlier item.
					if(currentItem.getStockAlertFlag() == 1)
						holder.stockValue.setTextColor(Color.RED);
					else holder.stockValue.setTextColor(Color.BLACK);
					
					holder.stockValue.setText(stockQty);
					Drawable trendIcon = null;
					
					// Trend values 1 to 4 map to up, down, neutral and unstable icons. Any other
					// value sets a null drawable, which clears an icon left on a recycled row.
					if (currentItem.getTrendIndicator() == 1) {
						trendIcon = getResources().getDrawable(R.drawable.trend_up);
						holder.trendIndicator.setImageDrawable(trendIcon);
					} else if (currentItem.getTrendIndicator() == 2) {
						trendIcon = getResources().getDrawable(R.drawable.trend_down);
						holder.trendIndicator.setImageDrawable(trendIcon);
					} else if (currentItem.getTrendIndicator() == 3) {
						trendIcon = getResources().getDrawable(R.drawable.trend_neutral);
						holder.trendIndicator.setImageDrawable(trendIcon);
					} else if (currentItem.getTrendIndicator() == 4) {
						trendIcon = getResources().getDrawable(R.drawable.trend_unstable);
						holder.trendIndicator.setImageDrawable(trendIcon);
					} else {
						holder.trendIndicator.setImageDrawable(trendIcon);
					}
					
				}

			} catch (Exception ex) {

				FileLogger.logException("getGroupView", ex, DetailsAdapter.class.getSimpleName());
			}
			
			return row;
		}
	}
	
	/**
	 * Caches the row's views so a recycled row does not have to look them up again.
	 */
	public class SalesDetailsHolder {
		public ImageView trendIndicator;
		public TextView itemCode;
		public TextView avgValue;
		public TextView stockValue;
		public TextView itemDesc;
	}
}
