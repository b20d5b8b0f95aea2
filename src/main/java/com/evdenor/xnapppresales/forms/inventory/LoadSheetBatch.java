/*
 * Shows the batch-level load sheet as a list and lets the user print it before leaving. onCreate
 * builds the toolbar, binds views, then loadItems fills the static loadSheetItems list from a
 * cursor and attaches the adapter. Printing turns that same list into text on a worker thread,
 * writes it to a file and sends it to the label printer, then posts back to report completion. The
 * printed flag set by the completion dialog gates finishOrPrompt, which the next menu item, a
 * right swipe and the back key all go through.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ItemListAdapter;
import app.printing.LabelPrinter;
import app.data.RouteSettings;
import app.sales.report.LoadSheet2;
import app.sales.report.LoadSheetBatchReport;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadSheetBatch extends XnappBaseActivity {
	public ListView listView;
	public ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every instance; loadItems clears and refills it and the print
	 * thread reads it, so a print reflects the last load.
	 */
	public static ArrayList<HashMap<String, String>> loadSheetItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Both quantities appear twice in each row map: once formatted by UomConverter for display and
	 * once as the truncated raw number.
	 */
	public String[] columnKeys = { "ItemDescription", "ItemCode","DisplayLoadQuantity", "DisplayAlternativeQty", "BatchNumber", "LoadQuantity", "AlternativeQty" };
	
	public float [] columnWeights = {4.2f, 1f, 1f, 1f, 1.2f };
	
	/**
	 * Set only when the user taps OK on the print-completed dialog, not when printing starts;
	 * finishOrPrompt reads it.
	 */
	public boolean printed = false;
	
	public Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_sheet_batch);
		try {
		setupToolbars(true, false, true, false, false, new int[]{107, R.id.item_next}, new int[]{}, getString(R.string.MenuBtnText_LoadSheetBatch));
		initViews();
		loadItems();
		
		
		}
		catch(Exception err){
			FileLogger.logException("onCreate", err, LoadSheetBatch.class.getSimpleName());
			
		}
		
	}
	
	@Override
	public boolean handleCustomMenuItem(MenuItem selectedItem) {
		// Returns true for the two handled ids and false for any other id; if a handler throws,
		// the error is logged and true is returned at the end.
		try {
			switch (selectedItem.getItemId()) {
			
			case 107:
				//print load sheet
				printLoadSheet();
				return true;
				
			case R.id.item_next:
				finishOrPrompt();
				return true;
				
			default:
				return false;
			}
		}
		catch(Exception err){
			FileLogger.logException("onOptionsItemSelected2", err, LoadSheetBatch.class.getSimpleName());
		}
		
		return true;
	}
	
	@Override
	public void onSwipeRight() {
		
		finishOrPrompt();
	}
	
	public void printLoadSheet(){
	
		try {
			
			progressDialog = ProgressDialog.show(this, getString(R.string.TitleText_Print), getString(R.string.LblText_Printing));
			
			// initialize the handler used by the print thread.
			handler = new Handler();
			
			// Report building, file writing and printing run off the UI thread; the catch below
			// covers only the work done before the thread starts.
			new Thread(new Runnable() {
				public void run() {
					
					String printData = new LoadSheetBatchReport().reportWithNewline(loadSheetItems);
					AppUtils.writeTextFile(printData,"LoadSheetBatch.txt" );
					
					LabelPrinter barcodePrinter = new LabelPrinter(LoadSheetBatch.this);
					barcodePrinter.printLabel(printData, "", "");
					

					handler.post(new Runnable() {

						public void run() {
								progressDialog.dismiss();
								
								AlertDialog.Builder alert = new AlertDialog.Builder(LoadSheetBatch.this);
								
								alert.setIcon(android.R.drawable.ic_dialog_alert);
								alert.setCancelable(false);
								alert.setTitle(getString(R.string.TitleText_Load_Sheet));
								alert.setMessage(getString(R.string.Msg_PrintCompleted));
								alert.setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
										// Recording the print here lets finishOrPrompt allow
										// leaving when printing is mandatory.
										printed = true;
									}
								});
								
								alert.show();
						}
					});

				}
			}).start();
			
			
			
		}
		catch(Exception err){
			try {
				FileLogger.logException("btnPrint", err, getClass().getSimpleName());
			}
			catch(Exception e){
				FileLogger.logException("btnPrint", e, LoadSheetBatch.class.getSimpleName());
			} 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed and routed through finishOrPrompt, so with mandatory printing the back
		// key cannot close the screen until printed is true; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finishOrPrompt();
			
			return true;
			
		}
		
		return false;

	}
	
	public final void finishOrPrompt(){
		
		// Only the setting value 1 enforces printing; with it and no confirmed print, a toast is
		// shown and the activity stays open.
		if(RouteSettings.getLoadSheetPrintMandatory() == 1 && !printed){
			
			Toast.makeText(this, getString(R.string.Msg_Print_Load_Sheet), Toast.LENGTH_SHORT).show();
		}
		else{
			finish();
		}
	}
	
	public void initViews(){
		
		try {
			
			TextView itemCountTextView= (TextView) findViewById(R.id.lstTitleText5);
			listView = (ListView) findViewById(R.id.listView_SaleableReturn);
			
			itemCountTextView.setText(getString(R.string.LblText_BatchNo));
			
		}
		catch(Exception err){
			FileLogger.logException("initalize", err, LoadSheetBatch.class.getSimpleName());
		}
	}
	
	public final void loadItems()
	{
		try
		{
			Cursor cur = new LoadSheet2(this).getNewLoadSheetBatch();
			String colItemDec = "ItemDescription";
			String colItemDecA = "ItemDescriptionA";
			
			// A non-empty language other than English makes ItemDescriptionA the primary
			// description and ItemDescription the fallback; a null or empty language keeps the
			// English defaults.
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
				
			// A null cursor leaves the previous list and adapter untouched; an empty cursor clears
			// the list but attaches no new adapter.
			if(cur != null){
				loadSheetItems.clear();
				
				if(cur.moveToFirst()){
					do {
						HashMap<String, String> hm = new HashMap<String, String>();
						
						hm.put("ItemNumber", cur.getString(cur.getColumnIndex("ItemNumber")));
						
						String itemCodeDef = cur.getString(cur.getColumnIndex("ItemCode"));
						
						hm.put("ItemCode", itemCodeDef);
						 
						// When the primary description is null or empty the fallback column is
						// used, so ItemDescription takes whichever language has text.
						if (!(cur.getString(cur.getColumnIndex(colItemDec))==null) && (!(cur.getString(cur.getColumnIndex(colItemDec)).length()==0))) {
							hm.put("ItemDescription", cur.getString(cur.getColumnIndex(colItemDec)));
						}
						else
						{
							hm.put("ItemDescription", cur.getString(cur.getColumnIndex(colItemDecA)));
						}
						hm.put("ItemDescriptionA", cur.getString(cur.getColumnIndex(colItemDecA)));
						hm.put("UnitsOfMeasure", cur.getString(cur.getColumnIndex("UnitsOfMeasure")));
						hm.put("BatchNumber", cur.getString(cur.getColumnIndex("BatchNumber")));
				
						hm.put("EANNumber", cur.getString(cur.getColumnIndex("EANNumber")));
						int itemTypeCode = 0;
						
						// A failed read leaves itemTypeCode at 0, which is still passed to
						// UomConverter.
						try {
							itemTypeCode = cur.getInt(cur.getColumnIndex("ItemTypeCode"));	
						}
						catch(Exception ex){
							
						}
						
						double qty = AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("LoadQuantity")));
						hm.put("LoadQuantity", AppUtils.truncateDecimals(qty));
						
						hm.put("DisplayLoadQuantity", UomConverter.getAutoUOMWithFlag(this, itemCodeDef, itemTypeCode, qty, false));
						qty = AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("AlternativeQty")));
						hm.put("AlternativeQty", AppUtils.truncateDecimals(qty));
						
						hm.put("DisplayAlternativeQty", UomConverter.getAutoUOMWithFlag(this, itemCodeDef, itemTypeCode, qty, false));
						
						loadSheetItems.add(hm);
						
					}
					while(cur.moveToNext());
					
					
					// Built only when the cursor had at least one row; the sixth argument is 7 - 3
					// = 4 for the seven column keys.
					ItemListAdapter adapter = new ItemListAdapter(this, R.layout.common_listview_extend, this.columnKeys, loadSheetItems, this.columnWeights, this.columnKeys.length - 3,
							-1, new int[]{2,3});
			
					listView.setAdapter(adapter);
				}
				
				cur.close();
			}
			
			
		}
		catch(Exception err){
			FileLogger.logException("loadSheetBatch", err, LoadSheetBatch.class.getSimpleName());
		}
	}

}
