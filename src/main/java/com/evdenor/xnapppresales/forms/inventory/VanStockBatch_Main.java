/*
 * Shows batch-level van stock, damage and spoil lists as three tabs and can print the open tab's
 * list. onCreate picks which description column comes first for the configured language, then
 * calls loadViewInThread. That method fills the three public static lists through loadTab on a
 * worker thread. It then posts back to the main thread to build the tabs, each hosting
 * VanStockBatch with a TabType extra of 0, 1 or 2. Switching tabs updates currentTab and the count
 * label, and btnPrint uses currentTab to choose which list to format and send to the label
 * printer. A rightward swipe or the Back key closes the screen.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.sales.report.VanStockBatchReport;
import app.sales.report.VanStockRepository;
import app.model.StockItem;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class VanStockBatch_Main extends TabActivity implements OnGestureListener {
	
	/**
	 * The index of each list matches its tab type: 0 is stock, 1 is damages and 2 is spoils.
	 * loadTab replaces each list with a new one rather than changing it in place. The lists are
	 * public static, so any class can reach them by name.
	 */
	public static ArrayList<StockItem> stockItems = new ArrayList<StockItem>();
	public static ArrayList<StockItem> damageItems = new ArrayList<StockItem>();
	public static ArrayList<StockItem> spoilItems = new ArrayList<StockItem>();
	public ProgressDialog progressDialog;
	public Menu menu;	
	/**
	 * Holds the same value as the TabType extra of the selected tab. It is set by the tab-change
	 * listener and read by btnPrint.
	 */
	public int currentTab = 0;
	public GestureDetector gestureDetector;
	public TextView countView;
	/**
	 * A Handler built with no Looper argument binds to the thread that creates it. Because it is a
	 * field initialiser, it binds to the thread that constructs the activity, and worker threads
	 * post UI work through it.
	 */
	public Handler handler = new Handler();
	/**
	 * This column is read first, and descriptionAltColumn is the fallback. onCreate swaps the two
	 * for languages other than English.
	 */
	public String descriptionColumn = "ItemDescription";
	public String descriptionAltColumn = "ItemDescriptionA"; 
	
	public final void loadViewInThread()
	{		
		try
		{			
			// The dialog is indeterminate and cannot be cancelled. It is dismissed only at the end
			// of the posted runnable, after the tabs exist.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);				
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() 
				{
					try
					{
						//Load stock list
						loadTab(0);
						//Load damage list
						loadTab(1);
						//Load spoil list
						loadTab(2);
						// Tab host changes must happen on the UI thread, so the tab setup is
						// posted to the main-thread handler.
						handler.post(new Runnable() {
							@Override
							public void run() {								
								Resources ressources = getResources(); 
							    TabHost tabHost = getTabHost(); 							  								    
								// STOCK TAB							 
							    Intent orderIntent = new Intent(VanStockBatch_Main.this, VanStockBatch.class);
							    orderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
							    // The hosted activity receives its tab type through this extra,
							    // using the same 0/1/2 codes as loadTab and currentTab.
							    orderIntent.putExtra("TabType", 0);
								tabHost.addTab(tabHost.newTabSpec(getString(R.string.TitleText_VanStock))				    
							    .setIndicator(getString(R.string.TitleText_VanStock), ressources.getDrawable(R.drawable.tab_icon_order))
							    .setContent(orderIntent));
							    
							    // DAMAGES TAB		         
							    Intent collectionIntent = new Intent(VanStockBatch_Main.this, VanStockBatch.class);
							    collectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
							    collectionIntent.putExtra("TabType", 1);
							    tabHost.addTab(tabHost.newTabSpec(getString(R.string.TitleText_VanDamages))				    
							    .setIndicator(getString(R.string.TitleText_VanDamages), ressources.getDrawable(R.drawable.tab_icon_collections))
							    .setContent(collectionIntent));
							    
							    // SPOILS TAB		  				    
							    Intent productIntent = new Intent(VanStockBatch_Main.this, VanStockBatch.class);
							    productIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    productIntent.putExtra("TabType", 2);
							    tabHost.addTab(tabHost.newTabSpec(getString(R.string.TitleText_VanSpoils))				    
							    .setIndicator(getString(R.string.TitleText_VanSpoils), ressources.getDrawable(R.drawable.tab_icon_returns))
							    .setContent(productIntent));				    
							    tabHost.setCurrentTab(0);
							    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {						
									@Override
									public void onTabChanged(String tabTitle) {
										// Tabs are matched by their tag, which is the localised
										// title passed to newTabSpec. The tag and these
										// comparisons must use the same string resources, or
										// currentTab and the count stop updating.
										if(tabTitle.equals(getString(R.string.TitleText_VanStock)))
										{
											currentTab = 0;
											countView.setText(getString(R.string.LblText_Count) + " : " +  stockItems.size());
										}
										else if(tabTitle.equals(getString(R.string.TitleText_VanDamages)))
										{
											currentTab = 1;
											countView.setText(getString(R.string.LblText_Count) + " : " +  damageItems.size());
										}
										else if(tabTitle.equals(getString(R.string.TitleText_VanSpoils)))
										{
											currentTab = 2;
											countView.setText(getString(R.string.LblText_Count) + " : " +  spoilItems.size());
										}
									} 						    				  
								});
								// Sets the stock count by hand because the listener was not
								// attached when tab 0 became current.
								countView.setText(getString(R.string.LblText_Count) + " : " +  stockItems.size());
								if(progressDialog != null)
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
							}
						});	
					}
					catch(Exception ex)
					{
						FileLogger.logException("onCreate - run",ex, getClass().getSimpleName());
					}
				}
			});	
			thread.start();
		}
		catch(Exception ex)
		{
			FileLogger.logException("loadViewInThread",ex, VanStockBatch_Main.class.getSimpleName());
		}
	}
	
	/**
	 * Runs the repository query for the given tab type and turns each row into a StockItem. It
	 * then swaps the finished list into the matching static field. A tabType other than 0, 1 or 2
	 * leaves the cursor null and assigns nothing. An exception is logged and leaves the earlier
	 * list in place.
	 */
	public final void loadTab(int tabType)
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
						// Uses the primary description unless it is null or empty, and otherwise
						// uses the alternate column. For example, a primary value of "" with an
						// alternate of "Cola" gives "Cola".
						item.setItemDescription(cursor.getString(cursor.getColumnIndex(descriptionColumn)) != null
								&& cursor.getString(cursor.getColumnIndex(descriptionColumn)).length() != 0?cursor.getString(cursor.getColumnIndex(descriptionColumn)):cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setAltDescription(cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
						double qty = cursor.getDouble(cursor.getColumnIndex("Qty"));
						item.setQty(qty);
						int itemTypeCode = 0;
						// If the ItemTypeCode value cannot be read, the exception is swallowed and
						// the type code stays 0. The row still loads.
						try{itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));}catch(Exception ex){}						
						// The automatic unit of measure is derived from the item code, type code
						// and quantity read for this row.
						item.setAutoUom(UomConverter.getAutoUOMWithFlag(this, itemCode, itemTypeCode, qty, false));
						item.setBatchNumber(cursor.getString(cursor.getColumnIndex("BatchNumber")));
						items.add(item);
					}
					while(cursor.moveToNext());
				}
				cursor.close();
			}
			
			// Assigning a whole new list means readers see either the old list or the fully built
			// one, never a half-filled list.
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
			FileLogger.logException("loadData", ex, VanStockBatch_Main.class.getSimpleName());
		}
	}
	
	public void btnPrint(View view)
	{
		progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Printing), true, false);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Gives this worker its own Looper, so the Handler created near the end can be
				// built on it and Looper.loop can run.
				Looper.prepare();
				VanStockBatchReport vanStockBatchReport = new VanStockBatchReport();
				String data = "";
				// Chooses the list by currentTab. Any other value leaves data as "", which is what
				// gets printed.
				if(currentTab == 0)
					data = vanStockBatchReport.saveReport(currentTab, stockItems);
				else if(currentTab == 1)
					data = vanStockBatchReport.saveReport(currentTab, damageItems);
				else if(currentTab == 2)
					data = vanStockBatchReport.saveReport(currentTab, spoilItems);
				LabelPrinter labelPrinter = new LabelPrinter(VanStockBatch_Main.this);
				labelPrinter.printLabel(data,"","");
				// The toast must be shown from the main thread, so it is posted through the
				// activity's handler.
				handler.post(new Runnable(){
					public void run(){
						Toast.makeText(VanStockBatch_Main.this, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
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
				// Blocks until the quit runnable posted just above runs. run then returns and the
				// worker thread ends.
				Looper.loop();
			}			
		});
		thread.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The view hierarchy still gets the event. The value returned to the caller comes only
	    // from the gesture detector.
	    super.dispatchTouchEvent(ev);
	    return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float valueX, float valueY) {
		try
		{
			// dX is positive for a rightward movement. dY is positive for an upward one, because
			// screen y grows downward.
			float dX = e2.getX() - e1.getX();
			float dY = e1.getY() - e2.getY();
			
			// A horizontal fling needs vertical drift under 250 px, horizontal speed of at least
			// 200 px/s and horizontal travel of at least 120 px. For example, dX=150, dY=30 and
			// valueX=300 closes the screen. dX=-150 with the same values is consumed without
			// closing.
			if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(valueX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE) 
			{
				// swipe to the right closes the screen
				if (dX > 0)
					finish();
		    	return true;
			}
			else if (Math.abs(dX) < SWIPE_MAX_OFF_PATH && Math.abs(valueY) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dY) >= SWIPE_MIN_DISTANCE) 
			{
		        return true;
		    }
		}
		catch(Exception ex)
		{
			FileLogger.logException("onFling", ex, VanStockBatch_Main.class.getSimpleName());
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
	    // Returns true whatever the detector decides, so every touch reaching the activity counts
	    // as consumed.
	    gestureDetector.onTouchEvent(ev);
	    return true;
	}

	/**
	 * Distances are in pixels and the velocity is in pixels per second, as GestureDetector reports
	 * them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies the app language after a configuration change. Any open menu is closed and
		// cleared so it is rebuilt with the new strings.
		AppUtils.setLanguage(this);
		if(menu != null)
		{
			menu.close();
			menu.clear();			
		}
	}
	
	 @Override
	   public void onCreate(Bundle savedInstanceState) 
	   {
	     super.onCreate(savedInstanceState);
	     try
	     {	    	 	    	 
	    	    requestWindowFeature(Window.FEATURE_NO_TITLE);	    	    
		    	setContentView(R.layout.vanstock_main_layout);	

		    	TextView heading = (TextView)findViewById(R.id.textView1);
				heading.append(" " + getString(R.string.LblText_Batch));
		    	countView = (TextView) findViewById(R.id.tvCount);
		    	
		    	// A non-empty language other than English makes ItemDescriptionA the primary
		    	// column. An empty or null language counts as English.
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
		    	// Returns at once after starting the worker, so the rest of onCreate runs while
		    	// the lists load.
		    	loadViewInThread();
		    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		    	// Passing the activity makes it the listener, so onFling and the other callbacks
		    	// receive the detected gestures.
		    	gestureDetector = new GestureDetector(this);		    	
	     }
	     catch(Exception ex)
	     { 
	    	FileLogger.logException("onCreate",ex, VanStockBatch_Main.class.getSimpleName());
	     }
			
	   }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
			switch(keyCode)
		        {
		        	case KeyEvent.KEYCODE_BACK:
		        		// Finishes only on the first key event, not on auto-repeats from a held
		        		// key. Other keys return false and are left unhandled.
		        		if(event.getRepeatCount() == 0)
		        		{		            			
	            			finish();
	            			return true;
		        		}
		        		break;
		        }
	        return false;
	    }
	 
	 public void onToggleStatusbar(View v)
		{
			// Shows the status bar, then posts a runnable that restores fullscreen after
			// AppConstants.STATUS_BAR_HIDE_DELAY_MS.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new Handler().postDelayed(new Runnable(){
				public void run(){
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
			}, AppConstants.STATUS_BAR_HIDE_DELAY_MS);			
		}
}
