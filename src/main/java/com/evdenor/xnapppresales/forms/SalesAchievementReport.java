/*
 * Shows a per-item sales achievement report. Each resume reloads every row from
 * SalesReportRepository into the static reportRows2, then lists the rows with a footer that gives
 * the line count and the total value. onFilterChanged hands the full list to the base class's
 * filterData, and onDataFiltered takes whatever row list it is given and rebuilds the adapter and
 * footer. Filter choices come back from FilterHierarchy through onActivityResult. A broadcast
 * receiver is registered in onResume and removed in onPause. Printing builds a text report, saves
 * it to a file and sends it to a label printer, but only when the print feature is licensed.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.LocationConfig;
import app.data.AppStartup;
import app.data.SalesReportRepository;
import app.report.ItemwiseSummaryReport;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SalesAchievementReport extends SaleAchievementReportBase {

	public ListView listView;
	/**
	 * Holds every row of the latest load, before any filter is applied. It is static, so it
	 * outlives this activity instance and is replaced on each loadReportData.
	 */
	public static ArrayList<SaleAchievementReportBase.ReportRow> reportRows2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_salesachievement_report);
			
			// Menu id 107 is print and 102 is a second custom item; both are handled in
			// handleCustomMenuItem, and 107 is hidden below unless printing is licensed.
			setupToolbars(true, false,true, true, true, new int[]{ 107 }, new int[]{R.id.item_filter, 102}, getString(R.string.TitleText_SalesAchievement_Report));
			
			// The print item is only shown when the print feature is licensed
			if (LocationConfig.getLicenseNote().contains(AppConstants.FEATURE_PRINT))
				this.footerToolbar.getMenu().findItem(107).setVisible(true);
        	else 
        		this.footerToolbar.getMenu().findItem(107).setVisible(false);
			
			// Sets listView, filterContainer and requestCode. onResume runs after onCreate and
			// calls loadReportData, which needs listView through onDataFiltered.
			initViews();
			loadAdvanceSpinner();
			
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, SalesAchievementReport.class.getSimpleName());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// screen is in the foreground.
		unregisterReceiver(this.filterReceiver);
	}
	
	@Override
	public void onResume(){
		
		// The report is rebuilt on every resume, so it is refreshed each time the user comes back
		// from another screen, including the filter screen.
		loadReportData();
		
		AppUtils.setLanguage(this);
		
		// Only senders holding the named permission can deliver this action to filterReceiver.
		registerReceiver(filterReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"), 
				"com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
		
		super.onResume();
	}
	
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		
		boolean retVal = false;
		int id = item.getItemId();
		
    	switch (id) {
	    	// Item 102 is consumed with no action; returning true marks it as handled.
	    	case 102:
	    		retVal = true;
	    		break;
	        case R.id.item_filter:
	        	retVal = true;
	        	openFilterHierarchyAll();
	        	break;
	        case 107:
	        	retVal = true;
	        	printReport();
	        	break;
    	}
		
		return retVal;
	}
	
 	@Override
	public void onDataFiltered(ArrayList<SaleAchievementReportBase.ReportRow> tempReportRows2) {

		// Sums the amounts of the rows being shown, not of all rows. For example, two rows of 10.5
		// and 4.5 give a footer of 2 lines and a total of 15.
		double totalAmt = 0.00;
		ReportAdapter adapter2;
		try {
			for (SaleAchievementReportBase.ReportRow row : tempReportRows2){
				totalAmt = totalAmt + row.getAmount();
			}
			// A new adapter is built for each call, so the list always shows exactly the rows
			// passed in.
			adapter2 = new ReportAdapter(tempReportRows2);

			listView.setAdapter(adapter2);
			((TextView)findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLine) + tempReportRows2.size());
			((TextView)findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatDecimal(totalAmt));

		} catch (Exception ex) {
			FileLogger.logException("setAdapter", ex, SalesAchievementReport.class.getSimpleName());
		}
	}
	
	@Override
	public void onFilterChanged() {
 		filterData(reportRows2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
			// Reacts only to the filter request code set in initViews (6) with an OK result; a
			// cancel leaves the current filters as they are.
			if (requestCode == this.requestCode && resultCode == RESULT_OK) {
				
				footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
				
				// Replaces the stored filter responses with those returned under FilterHierarchy's
				// key. They are then processed and drawn as buttons in filterContainer.
				filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

	        	processFilterResponses();
	        	
	        	CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);
			}
		} catch (Exception ex) {
			FileLogger.logException("onActivityResult", ex, SalesAchievementReport.class.getSimpleName());
		}
	}
	
	public final void printReport(){
		
		try {
			// The licence is checked again here, so no report is built or printed without the
			// print feature even if this method is called directly.
			if (LocationConfig.getLicenseNote().contains(AppConstants.FEATURE_PRINT)) { 
				String printData = new ItemwiseSummaryReport().buildReport(this);
				
				// The text is written to a file before printing, so the file still holds the
				// report if the printer call throws.
				AppUtils.writeTextFile(printData, "SalesAchievementReport.txt");
				
				LabelPrinter labelPrinter = new LabelPrinter(this);
				
				labelPrinter.printLabel(printData, "", "");
			}
		} catch (Exception ex) {
			FileLogger.logException("btnPrint", ex, SalesAchievementReport.class.getSimpleName());
		}
	}


	public void initViews() {
		
		try {
			
			// Starts with no filters; requestCode 6 is the value that onActivityResult matches.
			filterResponses = new ArrayList<>();
			requestCode = 6;
			
			filterContainer = (LinearLayout) findViewById(R.id.linFilterLayout);
			listView = (ListView) findViewById(R.id.listViewSalesReport);
			
		} catch (Exception ex) {
			FileLogger.logException("initialise", ex, SalesAchievementReport.class.getSimpleName());
		}
	}
	
	public void loadReportData() {
		
		Cursor cursor;
    	
    	// These defaults are used for any non-English language; the two description columns are
    	// swapped for English.
    	String strColumnCode = "ItemDescriptionA", strColumnName = "ItemDescription";
    	
    	try {
    		
    		// Description columns are swapped when the app runs in English
    		if (AppConfig.language == null || AppConfig.language.length() == 0
    				|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
    			
    			strColumnCode = "ItemDescription";
    			strColumnName = "ItemDescriptionA";
    		}
    		
    		SalesReportRepository salesReportRepository;
    		// A fresh list on each load keeps rows from the previous load from piling up.
    		reportRows2 =  new ArrayList<SaleAchievementReportBase.ReportRow>();
    		
    		SaleAchievementReportBase.ReportRow eachRow;
    		String alias;
    		String column;
    		salesReportRepository = new SalesReportRepository(this);
    		cursor = salesReportRepository.getSalesAchievementData();
    		
    		// A null or empty cursor leaves the list empty, so the footer shows 0 lines and a
    		// total of 0.
    		if (cursor != null && cursor.moveToFirst()) {
    			
    			do {
    				eachRow = new SaleAchievementReportBase.ReportRow();
    				
    				alias = cursor.getString(cursor.getColumnIndex("ItemCode"));
    				eachRow.setAlias(alias);
    				// ItemTypeCode becomes the level and ItemQuantity the order quantity. getView
    				// uses both to format the quantity column.
    				eachRow.setLevel(cursor.getInt(cursor.getColumnIndex("ItemTypeCode")));
    				eachRow.setOrder(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
    				eachRow.setCode(cursor.getString(cursor.getColumnIndex(strColumnCode)));
    				eachRow.setShortName(cursor.getString(cursor.getColumnIndex(strColumnName)));
    				column = "OutletCount";
    				eachRow.setCount(cursor.getInt(cursor.getColumnIndex(column)));
    				
    				column = "TotalValue";
    				eachRow.setAmount(cursor.getDouble(cursor.getColumnIndex(column)));
    				// Any exception while reading the category and hierarchy columns is printed
    				// and ignored. The row is still added with whatever fields were set before the
    				// failure.
    				try {
    					eachRow.setParent(cursor.getString(cursor.getColumnIndex("CategoryCode1")));
    				    eachRow.setDescription(cursor.getString(cursor.getColumnIndex("CategoryCode2")));
    				    eachRow.setCountText(cursor.getString(cursor.getColumnIndex("CategoryCode3")));
    				    
    				    eachRow.setDisplayText(cursor.getString(cursor.getColumnIndex("CategoryCode4")));
    				    eachRow.setExtraText(cursor.getString(cursor.getColumnIndex("CategoryCode5")));
    				    
    				    eachRow.setFooterText(cursor.getString(cursor.getColumnIndex("CategoryCode6")));
    				    eachRow.setGroupText(cursor.getString(cursor.getColumnIndex("CategoryCode7")));
    				    eachRow.setHeaderText(cursor.getString(cursor.getColumnIndex("CategoryCode8")));
    				    eachRow.setIdText(cursor.getString(cursor.getColumnIndex("CategoryCode9")));
    				    eachRow.setLocalName(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
    				} catch (Exception e) {
    					e.printStackTrace();  					
    				}
    				
    				eachRow.setAliasText(cursor.getString(cursor.getColumnIndex("ShortDescription")));
    				
    				reportRows2.add(eachRow);

    			} while (cursor.moveToNext());
    		}
    		
    		if (cursor != null) {
    			cursor.close();
    		}
    		
    		// Shows all rows first, then reloads the spinner, then reapplies the current filter to
    		// reportRows2 through onFilterChanged.
    		onDataFiltered(reportRows2);
     		loadAdvanceSpinner();

     		onFilterChanged();
     		
		} catch (Exception ex) {
			FileLogger.logException("loadReportData", ex, SalesAchievementReport.class.getSimpleName());
		}
    	
	}
	
	public class ReportAdapter extends BaseAdapter {

		public ArrayList<SaleAchievementReportBase.ReportRow> reportRows = new ArrayList<SaleAchievementReportBase.ReportRow>();
		
		public ReportAdapter(ArrayList<SaleAchievementReportBase.ReportRow> tempReportRows){
			
			try {
				
				// Keeps the caller's list itself, so the adapter shows that exact list.
				reportRows = tempReportRows;
					
			} catch (Exception ex) {
				FileLogger.logException("CustomerSelectionAdapter", ex, ReportAdapter.class.getSimpleName());
			}
		}
		
		@Override
		public int getCount() {
			return reportRows.size();
		}

		@Override
		public Object getItem(int pos) {
			return reportRows.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			SalesAchievementHolder holder = null;

			try {
				
				// Inflates and caches the row's views only for a new row; a recycled row reuses
				// the holder stored in its tag.
				if (row == null) {
					
					holder = new SalesAchievementHolder();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.sales_achievement_main, null);
					holder.itemCode = (TextView) row.findViewById(R.id.tvItemCode);
					holder.outletCount = (TextView) row.findViewById(R.id.tvOutletCount);
					holder.quantity = (TextView) row.findViewById(R.id.tvQuantity);
					holder.value = (TextView) row.findViewById(R.id.tvValue);
					holder.itemDesc = (TextView) row.findViewById(R.id.tvItemDesc);
					row.setTag(holder);
				}
				else{
					
					holder = (SalesAchievementHolder) row.getTag();
				}

				if (holder != null) {

					SaleAchievementReportBase.ReportRow rowData = reportRows.get(position);
					
					// When gross mode is 1 the item code (alias) is shown; in every other mode the
					// row's name is shown.
					if (LocationConfig.getGrossMode() == 1) {
						holder.itemCode.setText(rowData.getAlias());
					} else {
						holder.itemCode.setText(rowData.getName());
					}
					
					holder.outletCount.setText(String.valueOf(rowData.getCount()));
					
					// When the secondary limit is 0 the quantity is formatted through UomConverter
					// using the item's level and order; otherwise the raw order quantity is shown.
					if(LocationConfig.getSecondaryLimit() == 0)
						holder.quantity.setText(UomConverter.formatUnitDisplay(SalesAchievementReport.this, rowData.getName(), rowData.getLevel(), rowData.getOrder(), false));
					else holder.quantity.setText(String.valueOf(rowData.getOrder()));
					
					// Rounds the amount to the configured number of decimal places before
					// formatting it.
					holder.value.setText(AppUtils.formatDecimal2(AppUtils.roundValue(rowData.getAmount(), AppStartup.getDecimalPlaces())));
					// The code field holds the description column chosen by language in
					// loadReportData.
					holder.itemDesc.setText(rowData.getCode());
					 

				}

			} catch (Exception ex) {

				FileLogger.logException("getView", ex, ReportAdapter.class.getSimpleName());
			}

			
			return row;
		}
	}
	
	/**
	 * Caches the row's text views so a recycled row does not have to look them up again.
	 */
	public class SalesAchievementHolder {
		
		public TextView itemCode;
		public TextView outletCount;
		public TextView quantity;
		public TextView value;
		public TextView itemDesc;
	}
}
