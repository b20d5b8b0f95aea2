/*
 * Gathers the current inventory prefix, inventory number and route description, then walks the
 * load-sheet items and reads each one's item code, description, load and adjusted quantities,
 * default debit price and reason. Nothing is returned. Any exception is logged rather than thrown.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.LoadSheetAdj;

import java.util.ArrayList;

public class AfiaLoadSheetPrinter {

	public AfiaLoadSheetPrinter(){

	}

	/**
	 * Walk through the load sheet items.
	 * @param  LoadSheet load sheet text
	 * @param  loadSheetItemList items in load sheet records.
	 */
	public final void printAfiaLoadSheetBody(String LoadSheet,ArrayList<LoadSheetAdj.LoadSheetItem> loadSheetItemList){
		// Any exception is caught below and logged with the method and class name, so the caller
		// gets no signal either way. A null list, for example, fails on size() and lands here.
		try{
	
			String line ="";
            line = AppUtils.repeatString( "-", 98 );
			line = AppUtils.repeatString( "-", 158 );
			
	        String itemCode = "";
	        String description = "";
	        double loadQty = 0, adjustedQty = 0;
	        String unitPrice = "";
	        String reason = "";
	        LoadSheetAdj.LoadSheetItem loadSheetItem;

	        String inventoryNumber = "";

	        String routeCode;
	        // These values come from the shared document and route settings, not from the
	        // parameters, so they hold whatever those settings hold when this method is called.
	        String transactionYear = RtDocumentDb.getInventoryPrefix();
            inventoryNumber = RtDocumentDb.getInventoryNumber() + "";
	        routeCode = RouteSettings.getRouteDescription();
	        
	        
	        // An empty list skips the loop entirely.
	        for (int i = 0; i < loadSheetItemList.size(); i++) {

	            loadSheetItem = loadSheetItemList.get(i);
	            itemCode = loadSheetItem.getItemCode() +"";
	            description = loadSheetItem.getDescription();
	            loadQty = loadSheetItem.getLoadQuantity();
	            adjustedQty = loadSheetItem.getAdjustedQty();
	            unitPrice = loadSheetItem.getDefaultDebitPrice() + "";
                int result = Double.compare(loadQty,adjustedQty);
                reason = loadSheetItem.getReasonDesc();
	         }
	        
			} catch (Exception ex) {
				FileLogger.logException("printAfiaLoadSheetBody", ex, AfiaLoadSheetPrinter.class.getSimpleName());
			}
	}

	/**
	 * Walk through the load sheet items.
	 * @param  LoadSheet load sheet text
	 * @param  loadSheetItemList items in load sheet records.
	 */
	public void printAfiaLoadSheet(String LoadSheet,ArrayList<LoadSheetAdj.LoadSheetItem> loadSheetItemList){
		
		// Only delegates to the body method, passing both arguments through.
		printAfiaLoadSheetBody(LoadSheet,loadSheetItemList);
	}

}
