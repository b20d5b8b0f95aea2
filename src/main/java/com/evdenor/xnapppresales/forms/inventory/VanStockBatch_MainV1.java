/*
 * Shows batch-level van stock, damage and spoil lists in a ViewPager with sliding tabs and prints
 * from a toolbar menu item. onCreate chooses the description column order by language, then
 * initTabIndexes loads all three static lists on the UI thread and assigns tab indexes and
 * tabCount. The pager adapter is built from tabCount, and selectInitialTab opens the first present
 * tab. Printing runs on a worker thread with its own Looper. The license note and printer mode
 * decide between a full van stock report and a batch report, and between the label printer and the
 * Bluetooth printer created in onCreate. The Bluetooth printer is disconnected in onDestroy.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.adapter.VanStockBatchPagerAdapter;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.sales.report.VanStockBatchReport;
import app.sales.report.VanStockReport;
import app.sales.report.VanStockRepository;
import app.model.StockItem;
import app.printing.BluetoothPrinter;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class VanStockBatch_MainV1 extends XnappBaseFragmentActivity{
	public SlidingTabLayout tabs;
	public ViewPager pager;
	public static ArrayList<StockItem> stockItems = new ArrayList<StockItem>();
	public static ArrayList<StockItem> damageItems = new ArrayList<StockItem>();
	public static ArrayList<StockItem> spoilItems = new ArrayList<StockItem>();
	public ProgressDialog progressDialog;
	public int tabCount = 0;
	public int currentTab = 0;
	/**
	 * Each tab's position in the pager, or -1 when that tab is absent. They are public static, so
	 * they are readable by class name.
	 */
	public static int stockTabIndex;
	public static int damageTabIndex;
	public static int spoilTabIndex;
	public Handler handler = new Handler();
	public String descriptionColumn = "ItemDescription";
	public String descriptionAltColumn = "ItemDescriptionA";
	
	/**
	 * Created in onCreate and disconnected in onDestroy. It is also disconnected before a print
	 * when the license note is the standard one.
	 */
	public BluetoothPrinter printer;
	


	/**
	 * Follows the same row-to-StockItem mapping as the tab loader in VanStockBatch_Main. It
	 * replaces the static list for tab type 0, 1 or 2, and logs any exception, keeping the old
	 * list.
	 */
	public final void loadData(int tabType)
	{
		try
		{
			ArrayList<StockItem> items = new ArrayList<StockItem>();
			VanStockRepository rep = new VanStockRepository(this);
			Cursor cursor = null;
			
			if(tabType == 0)
			{
				cursor = rep.getVanStockListBatch();
			}
			else if(tabType == 1)
			{
				cursor = rep.getVanStockListBatchCurrentDamages(); 
			}
			else if(tabType == 2)
			{
				cursor = rep.getVanStockListBatchCurrentVanSpoils(); 
			}
			
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						StockItem item = new StockItem();
						
						item.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
						String itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
						item.setItemCode(itemCode); 
						// Falls back to the alternate description when the primary one is null or
						// empty, so "" with an alternate of "Cola" yields "Cola".
						item.setItemDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)) != null
								&& cursor.getString(cursor.getColumnIndex(descriptionColumn)).length() != 0?cursor.getString(cursor.getColumnIndex(descriptionColumn)):cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setAltDescription(cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
						double qty = cursor.getDouble(cursor.getColumnIndex("Qty"));
						item.setQty(qty);
						int itemTypeCode = 0;
						// If the type code cannot be read, it stays 0 and the row is still added.
						try{itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));}catch(Exception ex){}						
						item.setAutoUom(UomConverter.getAutoUOMWithFlag(this, itemCode, itemTypeCode, qty, false));
						item.setBatchNumber(cursor.getString(cursor.getColumnIndex("BatchNumber")));
						items.add(item);
					}
					while(cursor.moveToNext());
				}
				cursor.close();
			}
			
			if(tabType == 0)
			{
				stockItems = items;
			}
			else if(tabType == 1)
			{
				damageItems = items;
			}
			else if(tabType == 2)
			{
				spoilItems = items;
			}			
		}
		catch(Exception ex)
		{
			FileLogger.logException("loadData", ex, VanStockBatch_MainV1.class.getSimpleName());
		}
	}
	
	@Override
	public void setupMenu(Menu menu) {
		try
		{
			// Clears first so repeated calls do not add the print item twice. Its id of 1 is what
			// onHeaderMenuItemClicked matches.
			menu.clear();
	    	
	    	menu.add(Menu.FIRST, 1, 0, com.evdenor.xnappsales.ulca.R.string.TitleText_Print); //Printer
			MenuItem item = menu.findItem(1);
			item.setIcon(com.evdenor.xnappsales.ulca.R.drawable.action_print);						
		}
		catch(Exception ex)
		{
			FileLogger.logException("prepareToolbarFooterOptionsMenu",ex, VanStockBatch_MainV1.class.getSimpleName());
		}

	}
	
	@Override
	public boolean onHeaderMenuItemClicked(MenuItem item) {
		try 
		{					
			// Item id 1 starts printing with a null view, which btnPrint does not read. Other ids
			// return false. An exception is logged and the method still returns true.
			switch(item.getItemId()){
				case 1: 	
					btnPrint(null);
					break;				
				default: return false;
			}
		}
		catch(Exception ex)
		{
			FileLogger.logException("onOptionsItemSelected2",ex, VanStockBatch_MainV1.class.getSimpleName());
		}
		
		return true;
	}
	
	public void btnPrint(View view)
	{
		try{
			// Under the standard license note, a connected Bluetooth printer is disconnected
			// before the print job starts.
			if(printer != null && printer.connected && LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_STANDARD))
				printer.disconnect();
			
			progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Printing), true, false);
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					Looper.prepare();
					String data = "";
					
					// When the license note contains the report token, the full van stock report
					// is built from stockItems whatever tab is selected.
					if(LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_NOTE_REPORT))	
					{	
						VanStockReport rep = new VanStockReport();
						data = rep.writeVanStockReport(VanStockBatch_MainV1.this, stockItems);	
					}
					else
					{
						VanStockBatchReport vanStockBatchReport = new VanStockBatchReport();
						// The batch report's list is chosen by currentTab. Any other value leaves
						// data as "".
						if(currentTab == 0)
							data = vanStockBatchReport.saveReport(currentTab, stockItems);
						else if(currentTab == 1)
							data = vanStockBatchReport.saveReport(currentTab, damageItems);
						else if(currentTab == 2)
							data = vanStockBatchReport.saveReport(currentTab, spoilItems);
					}
						
					// A license note other than the standard and alternate ones always uses the
					// label printer. Under either of those two, the Bluetooth printer is used
					// unless the printer mode is 15, which also uses the label printer.
					if(!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_STANDARD) &&
							!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_ALT))
					{
						LabelPrinter labelPrinter = new LabelPrinter(VanStockBatch_MainV1.this);
						labelPrinter.printLabel(data,"","");
					}
					else
					{
						if(RouteSettings.getPrinterMode() != 15)
							printer.print("",data,"");
						else
						{
							LabelPrinter labelPrinter = new LabelPrinter(VanStockBatch_MainV1.this);
							labelPrinter.printLabel(data,"","");
						}
					}
					
					// The toast is posted to the main-thread handler, because UI work cannot run
					// on this worker.
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(VanStockBatch_MainV1.this, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
						}
					});
					if(progressDialog != null)
						if(progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					// quit once the work posted so far has run, so the thread ends
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					// Runs until the quit runnable posted above executes, so the worker thread
					// then ends.
					Looper.loop();
				}			
			});
			thread.start();
		} catch (Exception e) {
			FileLogger.logException("btnPrint",e, VanStockBatch_MainV1.class.getSimpleName());
		}
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float valueX, float valueY) {
		try
		{
			// Uses the same thresholds as VanStockBatch_Main. Both horizontal and vertical flings
			// are reported as handled, and nothing else happens.
			float dX = e2.getX() - e1.getX();
			float dY = e1.getY() - e2.getY();
			
			if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(valueX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE) 
			{
		    	return true;
			}
			else if (Math.abs(dX) < SWIPE_MAX_OFF_PATH && Math.abs(valueY) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dY) >= SWIPE_MIN_DISTANCE) 
			{
		        return true;
		    }
		}
		catch(Exception ex)
		{
			FileLogger.logException("onFling", ex, VanStockBatch_MainV1.class.getSimpleName());
		}
		return false;
	}
	
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Loads all three lists on the calling thread, then gives each tab the next index. Trace: each
	 * step raises tabIndex by one, so stock gets 0, damages 1 and spoils 2, leaving tabCount at 3.
	 * The indexes are reset to -1 first so an absent tab reads as -1.
	 */
	public final void initTabIndexes()
	{
		loadData(0);
		loadData(1);
		loadData(2);
		
		int tabIndex = 0;
		
		stockTabIndex = -1;
		damageTabIndex = -1;
		spoilTabIndex = -1;
		tabCount = tabIndex;
		
		tabIndex++;
		tabCount = tabIndex;
		stockTabIndex = tabIndex - 1;
		
		tabIndex++;
		tabCount = tabIndex;
		damageTabIndex = tabIndex - 1;
		
		tabIndex++;
		tabCount = tabIndex;
		spoilTabIndex = tabIndex - 1;
	}
	
	/**
	 * Uses a local variable that shadows the currentTab field, so the field is not changed. If
	 * every index is -1, the pager is left as it is.
	 */
	public final void selectInitialTab()
	{
		// first tab that is present, if any
		int currentTab = stockTabIndex;
		if(currentTab == -1)
		{
			currentTab = damageTabIndex;
			if(currentTab == -1)
			{
				currentTab = spoilTabIndex;
				 if(currentTab == -1)
					 return;
			}
		}
		pager.setCurrentItem(currentTab);
	}
	
	 @Override
	   public void onCreate(Bundle savedInstanceState) 
	   {
	     super.onCreate(savedInstanceState);
	     try
	     {	    	 	    	 
		    	setContentView(R.layout.vanstock_main_layout_v1);	
		    	
		    	printer = new BluetoothPrinter(this);
		    	
		    	// Handling Toolbar
				configureToolbars(false,false,true,true,true,new int[]{103},null,getString(R.string.TitleText_VanStock) + " " + getString(R.string.LblText_Batch));
		    	
		    	// Any non-empty language other than English makes ItemDescriptionA the primary
		    	// description column.
		    	if(AppConfig.language != null && 
		    			AppConfig.language.length() != 0 && 
		    			!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
		    	{
		    		descriptionColumn = "ItemDescriptionA";
		    		descriptionAltColumn = "ItemDescription";
		    	}
		    	else
		    	{
		    		descriptionColumn = "ItemDescription";
		    		descriptionAltColumn = "ItemDescriptionA";
		    	}
		    	
		    	
		    	currentTab = 0;
		    	// Must run before the adapter is built, because the adapter receives tabCount. The
		    	// three list loads happen here on the UI thread before the pager is shown.
		    	initTabIndexes();
		    	pager = (ViewPager)findViewById(R.id.pager_vanstock);				
		    	tabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs_vanstock);	
		    	VanStockBatchPagerAdapter stateAdapter = new VanStockBatchPagerAdapter(getSupportFragmentManager(),this, tabCount);
		    	pager.setAdapter(stateAdapter);
		    	// Binds the tab strip after the adapter is set, so the tabs reflect the adapter's
		    	// page count.
		    	tabs.setViewPager(pager);
		    	// Runs after the adapter is attached, so setCurrentItem has pages to move to.
		    	selectInitialTab();
	     }
	     catch(Exception ex)
	     { 
	    	FileLogger.logException("onCreate",ex, VanStockBatch_MainV1.class.getSimpleName());
	     }
			
	   }

	 @Override
		public void onDestroy() {
			try {
				// An exception from disconnect is printed and does not stop super.onDestroy from
				// running.
				if(printer != null)
					printer.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
				super.onDestroy();
		}
	 
	
}
