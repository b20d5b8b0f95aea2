/*
 * Builds and runs an inventory menu screen. Each onResume rebuilds a list of up to nine entries
 * from the session's application state, route type and settings flags, binds it to a ListView, and
 * a tap dispatches on the entry's action code to a screen or flow. Load-out downloads the load
 * sheet on a worker thread, then on the UI thread fills the static Load_PI_Check.allItems list
 * through buildLoadItems and then updateLoadItems, and starts a checker. onActivityResult chains
 * the steps by request code: load-out goes 8, 9, 4, load-in goes 1, 2, 3, and exit goes 6 then 7.
 * The shared item list and totalQty carry data between these steps.
 */
package com.evdenor.xnapppresales.forms.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.MenuItemAdapter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.background.LoadSheetDownloader;
import app.data.AppSettings;
import app.data.PricingSettings;
import app.data.RouteControlDao;
import app.data.SessionControlStore;
import app.sales.report.LoadInProcessor;
import app.sales.report.LoadOutManager;
import app.sales.report.LoadSheet2;
import app.sales.report.LoadSheetAdjustment;
import app.sales.report.ReportUtil;
import app.model.MenuItem2;
import app.model.StockItem;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.DynamicPassword;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnapppresales.forms.info.Quota;
import com.evdenor.xnapppresales.forms.inventory.Checker;
import com.evdenor.xnapppresales.forms.inventory.EndStock;
import com.evdenor.xnapppresales.forms.inventory.EndStockBatch;
import com.evdenor.xnapppresales.forms.inventory.InventoryCheck;
import com.evdenor.xnapppresales.forms.inventory.LRCarryLoad;
import com.evdenor.xnapppresales.forms.inventory.LoadOutFinal;
import com.evdenor.xnapppresales.forms.inventory.LoadSheetAdj;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;
import com.evdenor.xnapppresales.forms.inventory.TransferLocation;
import com.evdenor.xnapppresales.forms.inventory.VanSpoil;
import com.evdenor.xnapppresales.forms.inventory.VanSpoilBatch;
import com.evdenor.xnapppresales.forms.inventory.VanStockBatch_MainV1;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class InventoryMenu extends XnappBaseActivity {
	@Override
	public void onSwipeRight()
	{
		// Swiping right leaves the screen the same way the back key does, through handleExit and
		// its optional checker step.
		handleExit();
	}
	
	/**
	 * Request code for the sync screen; 10 keeps it apart from the literal codes 1 to 9 that
	 * onActivityResult also matches.
	 */
	public int syncRequestCode=10;
public Menu optionsMenu;
public ArrayList<MenuItem2> menuItems;
public ProgressDialog progressDialog;
/**
 * Created on the thread that constructs the activity, so runnables posted from the download thread
 * run on the UI thread, where the cursors are read and screens are started.
 */
public Handler handler = new Handler();
public final void initViews()
{
}
/**
 * When the in-load status is 0 and the in-load-done flag is 1, the load-in runs at once. When the
 * status is 0 and the flag isn't 1, the checker opens under request 1, which onActivityResult
 * continues to the odometer and then the PI check. Any other status only runs ReportUtil.init.
 */
public final void checkInLoad()
{
	try
	{
		if(PricingSettings.getInLoadStatus()==0)
		{
			LoadInProcessor loadInProcessor=new LoadInProcessor(InventoryMenu.this);
			if(PricingSettings.getInLoadDone()==1)
			{
				loadInProcessor.autoLoadIn();

				Toast.makeText(InventoryMenu.this,getString(R.string.Msg_Inload_Success),Toast.LENGTH_LONG).show();
				// Called directly so the menu entries are rebuilt from the settings after the
				// load-in.
				onResume();
			}
			else
			{
				new Checker().setUserType((byte) 1);
				startActivityForResult(new Intent(InventoryMenu.this,Checker.class), 1);

			}
		}
		else
		{
			ReportUtil.init();
		}
	}
	catch(Exception e)
	{
		FileLogger.logException("loadLipiCheck", e, InventoryMenu.class.getSimpleName());
	}
}
/**
 * Builds menuItems from scratch on each call. The action codes 0 to 8 set here are what
 * bindMenuList switches on, so a new entry needs a matching case there. Flags only disable
 * entries, except the out-load and in-load pair, which is added only when AppConfig.printCopies is
 * 0, and spoil, which is added only when AppConfig.appState is 1.
 */
public final void loadMenuItems()
{
	try
	{
		menuItems = new ArrayList<MenuItem2>();
		MenuItem2 menuOutload = new MenuItem2();
		menuOutload.iconRes = R.drawable.menu_icon_outload;
		menuOutload.text = getString(R.string.MenuBtnText_OutLoad);
		menuOutload.action = 0;
		
		MenuItem2 menuInload = new MenuItem2();
		menuInload.iconRes = R.drawable.menu_icon_inload;
		menuInload.text = getString(R.string.MenuBtnText_InLoad);
		menuInload.action = 1;
		
		MenuItem2 menuStkRequest = new MenuItem2();
		menuStkRequest.iconRes = R.drawable.menu_icon_stock_request;
		menuStkRequest.text = getString(R.string.MenuBtnText_StockRequest);
		menuStkRequest.action = 2;
		
		MenuItem2 menuTransfer = new MenuItem2();
		menuTransfer.iconRes = R.drawable.menu_icon_transfer;
		menuTransfer.text = getString(R.string.MenuBtnText_Transfer);
		menuTransfer.action = 3;
		
		// Current stock gets its label and icon only in the state switch: states 2 and 3 show
		// current stock, and 1 and 4 show end stock, matching the screens that case 4 of the tap
		// handler opens.
		MenuItem2 menuCurrentStk = new MenuItem2();
		menuCurrentStk.action = 4;
		
		MenuItem2 menuLoadSheet = new MenuItem2();
		menuLoadSheet.iconRes = R.drawable.menu_icon_load_sheet;
		menuLoadSheet.text = getString(R.string.MenuBtnText_LoadSheet);
		menuLoadSheet.action = 5;
		
		MenuItem2 menuDC = new MenuItem2();
		menuDC.iconRes = R.drawable.menu_icon_warehouse;
		menuDC.text = getString(R.string.MenuBtnText_DC);
		menuDC.action = 6;
		
		MenuItem2 menuPI = new MenuItem2();
		menuPI.iconRes = R.drawable.menu_icon_setting;
		menuPI.text = getString(R.string.MenuBtnText_PI);
		menuPI.action = 7;
		
		MenuItem2 menuSpoil = new MenuItem2();
		menuSpoil.iconRes = R.drawable.menu_icon_review;
		menuSpoil.text = getString(R.string.MenuBtnText_Spoil);
		menuSpoil.action = 8;
		
		// States 2 and 3 enable in-load and the in-route entries, while states 1 and 4 enable
		// out-load and disable transfer, PI and spoil. Any other state leaves the items' enabled
		// values as MenuItem2 sets them by default.
		switch(SessionControlStore.getApplicationState())
		{
			case 2:
			case 3:
				menuOutload.enabled = false;
				menuInload.enabled = true;
				menuCurrentStk.text = getString(R.string.MenuBtnText_CurrentStock);
				menuCurrentStk.iconRes = R.drawable.menu_icon_current_stock;
				
				// Stock request needs the flag to be nonzero and a route type other than 6; for
				// example, flag 1 with route type 6 leaves it disabled.
				if(PricingSettings.getStockRequestFlag() == 0)
				{
					menuStkRequest.enabled = false;
				}
				else
				{
					menuStkRequest.enabled = RouteControlDao.getRouteType() == 6 ? false : true;
				}
				menuTransfer.enabled = PricingSettings.getTransferFlag() == 1;
				menuPI.enabled = PricingSettings.getPiFlag() == 1;
				menuSpoil.enabled = true;
				break;
				
			case 1:
			case 4:
				menuOutload.enabled = true;
				menuInload.enabled = false;
				menuCurrentStk.text = getString(R.string.MenuBtnText_EndStock);
				menuCurrentStk.iconRes = R.drawable.menu_icon_end_stock;
				// Here the flag works the other way: stock request is enabled only when the
				// stock-request flag is 0.
				menuStkRequest.enabled = PricingSettings.getStockRequestFlag() == 0 ? true : false;
				menuTransfer.enabled = false;
				menuPI.enabled = false;
				menuSpoil.enabled = false;
				break;
		}
		
		// With the load-sheet flag at 1, the load-sheet entry takes in-load's value, so it is
		// enabled in states 2 and 3 and disabled in 1 and 4. It is read before the route-type
		// check below, so route type 1 does not change it.
		if(PricingSettings.getLoadSheetFlag() == 1)
		{
			menuLoadSheet.enabled = menuOutload.enabled ? false : true;
			menuLoadSheet.enabled = menuInload.enabled;
		}
		else
		{
			menuLoadSheet.enabled = false;
		}
		menuDC.enabled = PricingSettings.getWarehouseFlag() == 1;
		
		// Route type 1 disables out-load, in-load and the stock screen, whatever the state switch
		// set.
		if(RouteControlDao.getRouteType() == 1)
		{
			menuOutload.enabled = false;
			menuInload.enabled = false;
			menuCurrentStk.enabled = false;
		}
		
		menuItems.clear();
		
		// Because entries are added conditionally, positions in the list are not fixed; the tap
		// handler reads each item's action instead.
		if(AppConfig.printCopies == 0)
		{
			menuItems.add(menuOutload);
			menuItems.add(menuInload);
		}
		menuItems.add(menuStkRequest);
		menuItems.add(menuTransfer);
		menuItems.add(menuCurrentStk);
		menuItems.add(menuLoadSheet);
		menuItems.add(menuDC);
		menuItems.add(menuPI);
		if(AppConfig.appState==1)
		menuItems.add(menuSpoil);
	}
	catch(Exception e)
	{
		FileLogger.logException("loadMenuItems", e, InventoryMenu.class.getSimpleName());
	}
}

/**
 * Must run after loadMenuItems, since both the adapter and the listener read the menuItems list it
 * builds.
 */
public final void bindMenuList()
{
	ListView lv = (ListView)findViewById(R.id.lv_MainMenu);
	
	lv.setAdapter(new MenuItemAdapter(this, menuItems));
	
	lv.setOnItemClickListener( new AdapterView.OnItemClickListener(){
		@Override
		 public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) 
		{
			int action; 
			MenuItem2 menuItem = new MenuItem2();  
			
			// The action code, not the position, picks the branch, since the list's contents vary
			// with the settings.
			menuItem = menuItems.get(position); 
			action = menuItem.action; 
			
			// Disabled entries stay visible, but taps on them are ignored.
			if(menuItem.enabled == false) return; 
					 
			switch (action) 
			{
				case 0:					
					startOutLoad();
					break; 
				
				case 1:					
					checkInLoad();
					break;
					
				case 2:
					startActivity(new Intent(InventoryMenu.this, LRCarryLoad.class));					
					break;
					
				case 3:					
					startActivity(new Intent(InventoryMenu.this, TransferLocation.class));
					break;
					
				case 4:
						
						// State 1 or 4 opens the end-stock screen and state 2 or 3 opens the
						// van-stock screen, each in its batch form when the shift mode is above 0;
						// any other state opens nothing.
						if(SessionControlStore.getApplicationState() == 1 || SessionControlStore.getApplicationState() == 4){
							if(AppSettings.getShiftMode()>0)
							{
							startActivity(new Intent(InventoryMenu.this, EndStockBatch.class));
							}
							else
							{
							startActivity(new Intent(InventoryMenu.this, EndStock.class));
							}
						}else if(SessionControlStore.getApplicationState() == 2 || SessionControlStore.getApplicationState() == 3){
							if(AppSettings.getShiftMode()>0)
							{
							startActivity(new Intent(InventoryMenu.this, VanStockBatch_MainV1.class));
							}
							else
							{
							startActivity(new Intent(InventoryMenu.this, VanStock_MainV1.class));
							}
						}
					break;
					
				case 5:
					// While the timeout minutes are above 0, the load sheet is not opened from
					// here and only a message is shown.
					if(AppSettings.getTimeoutMinutes()>0)
					{
						Toast.makeText(InventoryMenu.this,getString(R.string.Msg_AutoLoadsheetEnabled),Toast.LENGTH_LONG).show();
					}
					else
					{
						openLoadSheet();
					}
					break;
					
				case 6:
					startActivity(new Intent(InventoryMenu.this, WarehouseStock.class));
					break;
					
				case 7:
					// PI check is gated by a dynamic password of type 6; a RESULT_OK under request
					// 5 opens the inventory check.
					Intent pass = new Intent(InventoryMenu.this, DynamicPassword.class);
					pass.putExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, 6);
					startActivityForResult(pass, 5);
					break;
				case 8:
					// A shift mode above 0 selects the batch form of the spoil screen, as it does
					// for the stock screens.
					if(AppSettings.getShiftMode()>0)
					{
					 startActivity(new Intent(InventoryMenu.this, VanSpoilBatch.class));
					}
					else
					{
					 startActivity(new Intent(InventoryMenu.this, VanSpoil.class));
					}
					break;
				 
			}		 
		} 
	});		
}

/**
 * In load-sheet mode 1, the adjusted load sheet is queried and its screen opens only if the cursor
 * has a row; in any other mode, the sync screen is started instead.
 */
public final void openLoadSheet()
{
	try
	{
		if(PricingSettings.getLoadSheetMode() == 1)
		{
			LoadSheetAdjustment loadSheetAdjustment = new LoadSheetAdjustment(InventoryMenu.this);
			
			Cursor cursor = loadSheetAdjustment.getNewLoadSheetWithAdjustment();
			
			if(cursor != null)
			{			
				if (cursor.moveToFirst())
				{
					// The cursor is closed before the screen starts; the isClosed check below
					// keeps this cursor from being closed a second time on this path.
					cursor.close();
					startActivity(new Intent(InventoryMenu.this, LoadSheetAdj.class));
				} 
				else 
				{
					Toast.makeText(InventoryMenu.this, getString(R.string.Msg_LoadSheet_Noload), Toast.LENGTH_LONG).show();
				}
				
				if(!cursor.isClosed())
				{
					cursor.close();
				}														
			}
			else
			{
				Toast.makeText(InventoryMenu.this, getString(R.string.Msg_LoadSheet_Noload), Toast.LENGTH_LONG).show();
			}		
		}
		else
		{
			startSync();
		}
	}
	catch(Exception e)
	{
		FileLogger.logException("getloadSheet", e, InventoryMenu.class.getSimpleName());
	}
}

/**
 * Passes this class's simple name as CallingClass and waits under syncRequestCode, so a result of
 * 1 from sync ends this screen too.
 */
public final void startSync()
{
	try
	{
		Intent i = new Intent(InventoryMenu.this, XnappSync.class);
	
		i.putExtra("CallingClass", InventoryMenu.class.getSimpleName());
	
		startActivityForResult(i, syncRequestCode);
	}
	catch(Exception e)
	{
		FileLogger.logException("downloadLoadSheet", e, InventoryMenu.class.getSimpleName());		
	}
}
/**
 * Leaving in state 2 with the exit-check flag at 1 first opens the checker as user type 2 under
 * request 6, and onActivityResult then chooses between the load-out final screen and finishing.
 * Otherwise the activity finishes at once.
 */
public final void handleExit()
{
	try
	{
		if(PricingSettings.getExitCheckFlag() == 1 && SessionControlStore.getApplicationState() == 2)
		{
			Intent intent = new Intent(this, Checker.class);
			
			intent.putExtra(Checker.userTypeExtra, (byte) 2);
			
			startActivityForResult(intent, 6);
		}
		else
		{
			finish();
		}
	}
	catch(Exception e)
	{
		FileLogger.logException("startExitFunction", e, InventoryMenu.class.getSimpleName());
	}
}
/**
 * Out-load status 1 means a load-out is waiting to be finished: it is finished, the shared item
 * list is emptied and the menu is rebuilt. Otherwise, when printCopies is 0 and either the status
 * is 0 or the load-sheet mode is 1, the load sheet is downloaded and the check flow starts; in any
 * other case nothing happens.
 */
public final void startOutLoad()
{
	try
	{
		if(PricingSettings.getOutLoadStatus() == 1)
		{
			new LoadOutManager(this).finishLoadOut();
			
			Toast.makeText(InventoryMenu.this, getString(R.string.Msg_OutLoad_Successfull), Toast.LENGTH_SHORT).show();
			
			Load_PI_Check.allItems.clear();
			
			onResume();
		}
		else
		{
			if(AppConfig.printCopies == 0 && ( PricingSettings.getOutLoadStatus() == 0 || PricingSettings.getLoadSheetMode() == 1))
			{
				// A spinner that can't be cancelled covers the download; it is dismissed at the
				// end of the posted UI runnable.
				progressDialog = new ProgressDialog(InventoryMenu.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.Msg_DownloadProgress));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(false);
				progressDialog.show();
				
				// download runs in the background; the results are handled on the UI thread
				Thread thread = new Thread(new Runnable() 
				{	            
		            public void run() 
		            {
		            	// Runs on the worker thread; everything that touches cursors, the shared
		            	// list or screens is posted to handler instead.
		            	LoadSheetDownloader.getInstance(InventoryMenu.this).downloadLoadSheet();
		                
		                handler.post(new Runnable()
		                {							
		                	public void run()
		                	{
		                		// Order matters: buildLoadItems clears and refills allItems from
		                		// the load-out query, then updateLoadItems merges the new load
		                		// sheet into it. totalQty is the LOPICount sum of the first cursor
		                		// only, and rows added by the merge carry a LOPI count of 0.
		                		Cursor c = new LoadOutManager(InventoryMenu.this).queryLoadOutWithLoadSheet();
		        				
		        				totalQty = buildLoadItems(c, true);
		        				
		        				c = new LoadSheet2(InventoryMenu.this).getNewLoadSheet();
		        				
		        				updateLoadItems(c);
		                		
		                		// An empty list after both steps means there is nothing to load.
		                		// Otherwise the checker opens as user type 1 under request 8, the
		                		// first step of the 8, 9, 4 chain.
		                		if(Load_PI_Check.allItems.size() == 0){
		        					Toast.makeText(InventoryMenu.this, getString(R.string.Msg_NoLoad_Available), Toast.LENGTH_SHORT).show();
		        				}
		        				else{
		        					Intent intent = new Intent(InventoryMenu.this, Checker.class);
									
									intent.putExtra(Checker.userTypeExtra, (byte) 1);
		        					
		        					startActivityForResult(intent, 8);
		        				}
		                		
		                		if(progressDialog!=null && progressDialog.isShowing()){
									progressDialog.dismiss();	
								}
		                	}			 
		                });	            				           
		            }
		        }); 
		        
		        thread.start();
			}
		}
	}
	catch(Exception e)
	{
		FileLogger.logException("startOutLoadActivity", e, InventoryMenu.class.getSimpleName());
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	// Only the first key-down event of a back press is handled, so holding the key does not run
	// handleExit again; other keys return false.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		handleExit(); 
		return true;
	} 
		
	return false;
	
}
/**
 * Set by the load-out download runnable and sent as the TotalQty extra under request 9; it stays
 * null until that runnable has run once.
 */
public Double totalQty;
/**
 * Rebuilds the shared Load_PI_Check.allItems list from the cursor and always closes the cursor.
 * With isFullLoad the result is the sum of LOPICount (the count screen's total). Otherwise it is the number of rows whose
 * EndStockQty differs from LoadQty. For example, rows (end 5, load 5) and (end 3, load 4) give 1.0
 * otherwise.
 */
public final Double buildLoadItems(Cursor c, boolean isFullLoad)
{
	Double retValue=0.0;
	try
	{
		String descriptionColumnName = "ItemDescriptionA", 
		altDescriptionColumnName = "ItemDescription";
		
		// with no language or English, the primary description is ItemDescription
		if(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
		{
			descriptionColumnName = "ItemDescription";
			altDescriptionColumnName = "ItemDescriptionA";
		}				
			// The list is emptied before reading, so a null or empty cursor leaves it empty and
			// returns 0.0.
			Load_PI_Check.allItems.clear();
		
		if(c != null && c.moveToFirst())
		{
			StockItem stockItem;
				
			do 
			{
				stockItem = new StockItem();
					
				stockItem.setItemNumber(c.getInt(c.getColumnIndex("ItemNumber")));
				
				stockItem.setDescription(c.getString(c.getColumnIndex(descriptionColumnName)));
				stockItem.setDescriptionAlt(c.getString(c.getColumnIndex(altDescriptionColumnName)));
				stockItem.setUom(c.getString(c.getColumnIndex("UnitsOfMeasure")));
				stockItem.setLoadQty(c.getDouble(c.getColumnIndex("LoadQty")));
				stockItem.setEndStockQty(c.getDouble(c.getColumnIndex("EndStockQty")));
				stockItem.setPrevStockQty(c.getDouble(c.getColumnIndex("PrevStockQty")));
				stockItem.setLoadWeight(c.getDouble(c.getColumnIndex("LoadWeight")));
				stockItem.setItemCode(c.getString(c.getColumnIndex("ItemCodeINV")));
				stockItem.setLopiCount(c.getDouble(c.getColumnIndex("LOPICount")));
				// The converted quantity is derived from the end-stock quantity, not the load
				// quantity.
				stockItem.setConvertedQty(UomConverter.setAutoSOWithFlag(InventoryMenu.this, stockItem.getItemCode(), stockItem.getEndStockQty(),false));
				
				if(isFullLoad)
				{
					retValue = retValue + stockItem.getLopiCount();
				}
				else
				{
					if(stockItem.getEndStockQty()!=stockItem.getLoadQty())
					{
						retValue = retValue + 1;
					}
				}
				
				// A missing alternative description becomes empty, and an empty primary
				// description falls back to it; when both are missing, the item shows an empty
				// string rather than null.
				if(stockItem.getDescriptionAlt()==null)
				{
					stockItem.setDescriptionAlt("");
				}
				
				if(stockItem.getDescription()==null || stockItem.getDescription().length()==0)
				{
					stockItem.setDescription(stockItem.getDescriptionAlt());
				}
				
				Load_PI_Check.allItems.add(stockItem);				
					
			}while(c.moveToNext());				
		}
	}
	catch(Exception e)
	{
		// On an exception, the items read so far stay in the list and the partial sum is returned.
		FileLogger.logException("setRouteInventoryArrayList",e, getClass().getSimpleName());
	}
	finally
	{
		if(c!=null)
		{
			c.close();
		}
	}
	
	return retValue;
}
/**
 * Merges load-sheet rows into allItems by ItemNumber. A match adds the row's LoadQuantity to
 * LoadQty and its AlternativeQty to LoadWeight; an unmatched row is appended with zero end stock,
 * previous stock and LOPI count. For example, an item with LoadQty 4 and a row with LoadQuantity 2
 * ends with 6. Each row scans the list, so a second row for the same item merges into the entry
 * the first row added.
 */
public final void updateLoadItems(Cursor c)
{
	try
	{		
		if(c != null && c.moveToFirst())
		{
			boolean isItemFound = false;
			 
			 int itemNumber;
			
			do
			{
				isItemFound = false;
				
				itemNumber = c.getInt(c.getColumnIndex("ItemNumber"));			
				
				for(int i = 0; i < Load_PI_Check.allItems.size(); i++)
				{
					StockItem s = Load_PI_Check.allItems.get(i);
					
					if(s.getItemNumber() == itemNumber)
					{
						isItemFound = true;
						
						Double loadqty = s.getLoadQty();
						Double loadquantity = c.getDouble(c.getColumnIndex("LoadQuantity"));
						
						Double LoadWeight = s.getLoadWeight();
						Double AlternativeQty = c.getDouble(c.getColumnIndex("AlternativeQty"));

						
						s.setLoadQty(loadqty + loadquantity);
						
						s.setLoadWeight(LoadWeight + AlternativeQty);
						break;
					}
				}
					
				if(!isItemFound)
				{
					StockItem s = new StockItem();
					
					s.setItemNumber(itemNumber);
					// Description columns are fixed here, without the language swap that
					// buildLoadItems applies, and the item code comes from ItemCode rather than
					// ItemCodeINV.
					s.setDescription(c.getString(c.getColumnIndex("ItemDescription")));
					s.setDescriptionAlt(c.getString(c.getColumnIndex("ItemDescriptionA")));
					s.setUom(c.getString(c.getColumnIndex("UnitsOfMeasure")));
					s.setLoadQty(c.getDouble(c.getColumnIndex("LoadQuantity")));
					s.setEndStockQty(0);
					s.setPrevStockQty(0);
					s.setLoadWeight(c.getDouble(c.getColumnIndex("AlternativeQty")));
					s.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
					s.setConvertedQty(UomConverter.setAutoSOWithFlag(InventoryMenu.this, s.getItemCode(), s.getEndStockQty(),false));
					s.setLopiCount(0);
					
					Load_PI_Check.allItems.add(s);					
				}
			}while(c.moveToNext());
		}
	}
	catch(Exception e)
	{
		FileLogger.logException("updateRouteInventoryWithLoadSheet", e, getClass().getSimpleName());
	}
	finally
	{
		if(c!=null)
		{
			c.close();
		}
	}		
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    // The language is applied again after a configuration change, and any open options menu is
    // closed and emptied.
    AppUtils.setLanguage(this);
	
	if(optionsMenu!=null)
	{
		optionsMenu.close();
		optionsMenu.clear();
	}
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.main);
	
	initViews();
}

@Override
public void onResume()
{
	super.onResume();
	
	try
	{
		// The language is set before the items are built because every item label comes from
		// getString; with the two calls below, each return to the screen re-evaluates the enabled
		// flags.
		AppUtils.setLanguage(this);
		
		loadMenuItems();
	
		bindMenuList();
	}
	catch(Exception e)
	{
		FileLogger.logException("onResume", e, InventoryMenu.class.getSimpleName());
	}	
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data){

	// Load-in chain: a RESULT_OK from the checker (1) opens the odometer (2), and its RESULT_OK
	// opens the PI check in load-in mode (3).
	if(requestCode == 1)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			Intent i = new Intent(InventoryMenu.this, OdometerActivity.class);
			
			// The odometer mode is set statically before the screen starts, so it is set again on
			// each launch.
			OdometerActivity.setMode((byte) 3);
			
			startActivityForResult(i, 2);
		}
	}else if(requestCode == 2){
		if(resultCode == Activity.RESULT_OK){ 
			Intent intent = new Intent(InventoryMenu.this, Load_PI_Check.class);
			intent.putExtra("PI_CHECK", Load_PI_Check.LOAD_IN_MODE);
			startActivityForResult(intent, 3);
		}
	}
	else if(requestCode == 4)
	{
		// After the load-out PI check, whatever its result, the exit path runs and the shared list
		// is emptied.
		handleExit();
		
		Load_PI_Check.allItems.clear();
	}
	else if(requestCode == 5)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			startActivity(new Intent(InventoryMenu.this, InventoryCheck.class));				
		}
	}
	else if(requestCode == 6)
	{
		// Once the exit check passes with out-load status 0, a nonzero count of items whose end
		// stock differs from their load quantity opens the load-out final screen under request 7.
		// No such item, or another status, finishes the screen, and a result other than OK keeps
		// it open.
		if(resultCode == Activity.RESULT_OK)
		{
			if(PricingSettings.getOutLoadStatus() == 0)
			{
				if(buildLoadItems(new LoadOutManager(InventoryMenu.this).queryLoadOutInfo(), false) > 0)
				{
					startActivityForResult(new Intent(InventoryMenu.this, LoadOutFinal.class), 7);
				}
				else
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
	}
	else if(requestCode == 7)
	{
		// Whatever the final screen returns, the application state becomes 3, is saved, and the
		// quota screen opens.
		SessionControlStore.setApplicationState((byte) 3);
		
		new SessionControlStore(InventoryMenu.this).updateApplicationState();
		
		startActivity(new Intent(InventoryMenu.this, Quota.class));
	}
	else if(requestCode == 8)
	{
		// Load-out checker: RESULT_OK opens the odometer under request 9; otherwise the exit path
		// runs and the list is emptied.
		if(resultCode == Activity.RESULT_OK)
		{
			Intent i = new Intent(InventoryMenu.this, OdometerActivity.class);
		
			OdometerActivity.setMode((byte) 3);
			
			startActivityForResult(i, 9);
		}
		else
		{
			handleExit();
			
			Load_PI_Check.allItems.clear();
		}
	}
	else if(requestCode == 9)
	{
		// Odometer RESULT_OK launches the load-out PI check with totalQty under request 4;
		// otherwise the exit path runs and the list is emptied.
		if(resultCode == Activity.RESULT_OK)
		{
			Intent intent = new Intent(InventoryMenu.this, Load_PI_Check.class);
			intent.putExtra("PI_CHECK", Load_PI_Check.LOAD_OUT_MODE);
			intent.putExtra("TotalQty", totalQty);
			startActivityForResult(intent, 4);
		}
		else
		{
			handleExit();
			
			Load_PI_Check.allItems.clear();
		}
	}
	else if(requestCode == syncRequestCode)
	{
		// A result code of 1 from sync is passed back with setResult, the application's busy flag
		// is cleared and the screen finishes; other codes leave it open.
		if(resultCode == 1)
		{
			this.setResult(1);
			
			((XnappPreSalesMain)getApplicationContext()).busy = false;
			
			finish();
		}
	}
}
}
