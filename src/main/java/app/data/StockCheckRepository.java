/*
 * Reads and writes the stock-check data for one visit: per-category and per-item stock counts,
 * pick quantities, expiry batches and one captured image per location. Every query and write is
 * scoped by the route and visit keys from RouteSession and VisitSession, and by a customer that is
 * either passed in or read from CustomerSession, so those sessions must be set before any call.
 * Each write first calls a check method that counts matching rows through a named query, then runs
 * the named update statement or the named insert statement. Reads return open cursors from named
 * queries. Methods catch any exception, log it through FileLogger and return null, false or
 * nothing.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class StockCheckRepository {

	public Context 			context;
	/**
	 * Static, so all instances share it and each construction replaces it. The read and check
	 * methods reach the database only through this field.
	 */
	public static XnappPreSalesMain app;
	
	/**
	 * Casts the application context to XnappPreSalesMain, so the context must belong to that
	 * application or the constructor throws ClassCastException.
	 */
	public StockCheckRepository(Context context) {
		this.context = context;
		app = (XnappPreSalesMain) context.getApplicationContext();
	}
	
	/**
	 * Fills the named query with the category type, customer and location plus the current route
	 * and visit, and returns its cursor. Returns null when the query text is null or empty, or
	 * when any step throws. The caller owns the cursor and must close it.
	 */
	public Cursor getStockCheckByCategory(int stockCheckType, int customerId, int locationId) {
		
		Cursor retCursor = null;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			// Placeholder keys in this file all use the escaped \?Name spelling; a new parameter
			// should be added in the same form.
			args.put("\\?RouteKey",	Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",	Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?CustomerID",		Integer.toString(customerId));
			args.put("\\?MerchLocationID",	Integer.toString(locationId));
			
			args.put("\\?CategoryType", Integer.toString(stockCheckType));
			
			String stmnt = app.database.getQuery("clsStockCheck_GetStockCheckByCategory", args);
			
			// The query runs only when getQuery produced non-empty text; otherwise the null cursor
			// falls through to the caller.
			if (stmnt != null && !stmnt.equals(""))
				retCursor = app.database.rawQuery(stmnt, null);
		} 
		catch (Exception e) 
		{
			FileLogger.logException("getStockCheckByCategory", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retCursor;
		
	}
	
	/**
	 * Works like getStockCheckByCategory but reads item rows and has no category-type filter. It
	 * returns null on empty query text or failure, and the caller closes the cursor.
	 */
	public Cursor getStockCheckByItems(int customerId, int locationId) {
		
		Cursor retCursor = null;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?RouteKey",	Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",	Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?CustomerID",		Integer.toString(customerId));
			args.put("\\?MerchLocationID",	Integer.toString(locationId));
			
			String stmnt = app.database.getQuery("clsStockCheck_GetStockCheckByItems", args);
			
			if (stmnt != null && !stmnt.equals(""))
				retCursor = app.database.rawQuery(stmnt, null);
		} 
		catch (Exception e) 
		{
			FileLogger.logException("getStockCheckByItems", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retCursor;
		
	}
	
	/**
	 * Returns the ImageBefore blob for a location under the session customer, route and visit.
	 * Only the first matching row is read. Returns null when no row matches, the query text is
	 * empty, or anything throws.
	 */
	public byte[] getStockCheckImage(int locationId) {
		
		byte[] image 	= null;
		Cursor retCursor= null;
		LinkedHashMap<String, String> args 		= new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID", 		Integer.toString(CustomerSession.getCustomerId()));
			args.put("\\?MerchLocationID",	Integer.toString(locationId));
			args.put("\\?RouteKey", 		Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey", 		Integer.toString(VisitSession.getVisitKey()));
			
			String stmnt = app.database.getQuery("clsStockCheck_GetStockCheckImage", args);
			
			if (stmnt != null && !stmnt.equals(""))
				retCursor = app.database.rawQuery(stmnt, null);
			
			if (retCursor != null)
			{
				if (retCursor.moveToFirst()) 
				{
					image = retCursor.getBlob(retCursor.getColumnIndex("ImageBefore"));
				}
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("getStockCheckImage", e, 
					StockCheckRepository.class.getSimpleName());
		}
		finally
		{
			// The cursor never leaves this method, so it is closed here on both success and
			// failure; callers receive only the byte array.
			if (retCursor != null)
				retCursor.close();
		}
		
		return image;
	}

	/**
	 * Saves all category entries first, then all item entries. Each inner map is keyed by column
	 * name and must hold StockChkOtherItems, InvCheckFlag, MerchLocationID and PickQty, because
	 * these are compared or parsed without null checks. A missing key or a non-numeric PickQty
	 * throws; the catch logs it and skips the remaining entries, while rows already written stay.
	 * The context parameter supplies the database for the writes and the class name for the log.
	 */
	public void addOrUpdateStockCheck(Context context, HashMap<Integer, HashMap<String, String>> stockCheckByCatList, 
			HashMap<Integer, HashMap<String, String>> stockCheckByItemsList, int locationId)
	{	
		LinkedHashMap<String, String> args 		= new LinkedHashMap<String, String>();
		
		try 
		{
			// Shadows the static field: writes in this method go to the passed context's database,
			// while the check methods it calls use the static app.
			XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
			
			for (Integer category : stockCheckByCatList.keySet())
			{
				HashMap<String, String> stringStockCheckMap = stockCheckByCatList.get(category);
				
				// A stock row is written only when either flag is exactly "1". Any other value,
				// such as "0" or "", skips the stock row, but the pick step below still runs for
				// the entry.
				if (stringStockCheckMap.get("StockChkOtherItems").equals("1") || 
						stringStockCheckMap.get("InvCheckFlag").equals("1"))
				{
					// check if customer location and product category already exists in stock check
					if (checkCategoryExistsInStock(CustomerSession.getCustomerId(), locationId, category))
					{
						// update
						args.put("\\?TotalQtyBefore", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalQtyBefore")));
						args.put("\\?TotalFacingBefore", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalFacingBefore")));
						
						args.put("\\?MRP", 						AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("MRP")));
						args.put("\\?TotalExpiryQty", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalExpiryQty")));
						
						args.put("\\?Cmp1Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1Name")));
						args.put("\\?Cmp1TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1TotalFacing")));
						args.put("\\?Cmp1MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1MRP")));
						
						args.put("\\?Cmp2Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2Name")));
						args.put("\\?Cmp2TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2TotalFacing")));
						args.put("\\?Cmp2MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2MRP")));
						
						args.put("\\?CmpOtherName", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherName")));
						args.put("\\?CmpOtherTotalFacing", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherTotalFacing")));
						args.put("\\?CmpOtherMRP", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherMRP")));
						
						args.put("\\?CmpPromotion", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpPromotion")));
						
						// Ids go in as bare numbers from String.valueOf, while values from the map
						// pass through AppUtils.sqlQuoteOrNull. These key values are the ones
						// checkCategoryExistsInStock matched, so the update targets the row it
						// counted.
						args.put("\\?CustomerID", 				String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 			String.valueOf(locationId));
						
						args.put("\\?RouteKey", 				String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 				String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?ProductCategoryCode", 		String.valueOf(category));
						
						app.database.runStatements("clsStockCheck_AddOrUpdateStockCheck_UpdateByCategory", args);
					}
					else
					{
						// insert
						args.put("\\?RouteKey",					String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 				String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?CustomerID",				String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID",			String.valueOf(locationId));
						
						// The insert binds the same placeholders as the update, so both named
						// statements must accept this one set of keys.
						args.put("\\?ProductCategoryCode",		String.valueOf(category));
						
						args.put("\\?TotalQtyBefore", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalQtyBefore")));
						args.put("\\?TotalFacingBefore", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalFacingBefore")));
						
						args.put("\\?MRP", 						AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("MRP")));
						args.put("\\?TotalExpiryQty", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalExpiryQty")));
						
						args.put("\\?Cmp1Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1Name")));
						args.put("\\?Cmp1TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1TotalFacing")));
						args.put("\\?Cmp1MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1MRP")));
						
						args.put("\\?Cmp2Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2Name")));
						args.put("\\?Cmp2TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2TotalFacing")));
						args.put("\\?Cmp2MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2MRP")));
						
						args.put("\\?CmpOtherName", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherName")));
						args.put("\\?CmpOtherTotalFacing", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherTotalFacing")));
						args.put("\\?CmpOtherMRP", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherMRP")));
						
						args.put("\\?CmpPromotion", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpPromotion")));
						
						app.database.runStatements("clsStockCheck_AddOrUpdateStockCheck_InsertByCategory", args);
					}
					
					// Clears the map so the stock-row placeholders do not carry into the pick
					// statements, which reuse the same map.
					args.clear();
				}
				
				// check if category exists in pick
				if (!stringStockCheckMap.get("MerchLocationID").equals("-1") && 
						Double.valueOf(stringStockCheckMap.get("PickQty")) > 0)
				{
					// A pick row is written only when the entry's MerchLocationID is not the text
					// -1 and PickQty parses to a positive number. For example, "3" or "0.5"
					// writes, "0" or "-2" skips, and "abc" throws NumberFormatException and ends
					// the loop. The row is keyed by the locationId argument, not by the map's
					// MerchLocationID.
					if (checkCategoryExistsInPick(CustomerSession.getCustomerId(),	locationId, category))
					{
						// update
						args.put("\\?CustomerID",			String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 		String.valueOf(locationId));
						
						args.put("\\?RouteKey", 			String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?ProductCategoryCode", 	String.valueOf(category));
						// The original PickQty string is bound here, not the Double parsed for the
						// check above.
						args.put("\\?PickQty", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("PickQty")));
						
						app.database.runStatements("clsStockCheck_AddOrUpdatePickItems_UpdateByCategory", args);
					}
					else
					{
						// insert
						args.put("\\?RouteKey", 			String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?CustomerID",			String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 		String.valueOf(locationId));
						
						args.put("\\?ProductCategoryCode", 	String.valueOf(category));
						args.put("\\?PickQty", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("PickQty")));
						
						// New pick rows start with Status and IsReordered set to 0; the update
						// branch binds neither placeholder.
						args.put("\\?Status",				"0");
						args.put("\\?IsReordered",			"0");
						
						app.database.runStatements("clsStockCheck_AddOrUpdatePickItems_InsertByCategory", args);
					}
					
					// Cleared before the next category so its keys start from an empty map.
					args.clear();
				}
			}
			
			// The items pass follows the category pass, keyed by item number. It adds
			// UnitsOfMeasure and binds ItemNumber where the category pass binds
			// ProductCategoryCode.
			for (Integer itemNumber : stockCheckByItemsList.keySet())
			{
				HashMap<String, String> stringStockCheckMap = stockCheckByItemsList.get(itemNumber);
				
				// Same flag rule as the category pass: exactly "1" in either flag writes a stock
				// row.
				if (stringStockCheckMap.get("StockChkOtherItems").equals("1") || 
						stringStockCheckMap.get("InvCheckFlag").equals("1"))
				{
					// check if customer location and item already exists in stock check
					if (checkItemExistsInStock(CustomerSession.getCustomerId(), locationId, itemNumber))
					{
						// update
						args.put("\\?TotalQtyBefore", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalQtyBefore")));
						args.put("\\?TotalFacingBefore", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalFacingBefore")));
						
						args.put("\\?UnitsOfMeasure", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("UnitsOfMeasure")));
						args.put("\\?MRP", 						AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("MRP")));
						args.put("\\?TotalExpiryQty", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalExpiryQty")));
						
						args.put("\\?Cmp1Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1Name")));
						args.put("\\?Cmp1TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1TotalFacing")));
						args.put("\\?Cmp1MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1MRP")));
						
						args.put("\\?Cmp2Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2Name")));
						args.put("\\?Cmp2TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2TotalFacing")));
						args.put("\\?Cmp2MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2MRP")));
						
						args.put("\\?CmpOtherName", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherName")));
						args.put("\\?CmpOtherTotalFacing", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherTotalFacing")));
						args.put("\\?CmpOtherMRP", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherMRP")));
						
						args.put("\\?CustomerID", 				String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 			String.valueOf(locationId));
						
						args.put("\\?RouteKey", 				String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 				String.valueOf(VisitSession.getVisitKey()));
						
						// ItemNumber comes from the outer map key, the same value
						// checkItemExistsInStock matched.
						args.put("\\?ItemNumber", 				String.valueOf(itemNumber));
						
						app.database.runStatements("clsStockCheck_AddOrUpdateStockCheck_UpdateByItems", args);
					}
					else
					{
						// insert
						args.put("\\?RouteKey",					String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 				String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?CustomerID",				String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID",			String.valueOf(locationId));
						
						args.put("\\?ItemNumber", 				String.valueOf(itemNumber));
						
						args.put("\\?TotalQtyBefore", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalQtyBefore")));
						args.put("\\?TotalFacingBefore", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalFacingBefore")));
						
						args.put("\\?UnitsOfMeasure", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("UnitsOfMeasure")));
						args.put("\\?MRP", 						AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("MRP")));
						args.put("\\?TotalExpiryQty", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("TotalExpiryQty")));
						
						args.put("\\?Cmp1Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1Name")));
						args.put("\\?Cmp1TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1TotalFacing")));
						args.put("\\?Cmp1MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp1MRP")));
						
						args.put("\\?Cmp2Name", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2Name")));
						args.put("\\?Cmp2TotalFacing", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2TotalFacing")));
						args.put("\\?Cmp2MRP", 					AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("Cmp2MRP")));
						
						args.put("\\?CmpOtherName", 			AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherName")));
						args.put("\\?CmpOtherTotalFacing", 		AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherTotalFacing")));
						args.put("\\?CmpOtherMRP", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("CmpOtherMRP")));
						
						app.database.runStatements("clsStockCheck_AddOrUpdateStockCheck_InsertByItems", args);
					}
				}
				
				// Same pick rule as the category pass: MerchLocationID not "-1" and PickQty above
				// zero, with a non-numeric PickQty ending the loop through the catch.
				if (!stringStockCheckMap.get("MerchLocationID").equals("-1") && 
					Double.valueOf(stringStockCheckMap.get("PickQty")) > 0)
				{
					
					if (checkItemExistsInPick(CustomerSession.getCustomerId(), locationId, itemNumber))
					{
						// update
						args.put("\\?CustomerID", 			String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 		String.valueOf(locationId));
						
						args.put("\\?RouteKey", 			String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?ItemNumber", 			String.valueOf(itemNumber));
						args.put("\\?PickQty", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("PickQty")));
						
						app.database.runStatements("clsStockCheck_AddOrUpdatePickItems_UpdateByItems", args);
					}
					else
					{
						// insert
						args.put("\\?RouteKey", 			String.valueOf(RouteSession.getRouteKey()));
						args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
						
						args.put("\\?CustomerID", 			String.valueOf(CustomerSession.getCustomerId()));
						args.put("\\?MerchLocationID", 		String.valueOf(locationId));
						
						args.put("\\?ItemNumber", 			String.valueOf(itemNumber));
						args.put("\\?PickQty", 				AppUtils.sqlQuoteOrNull(stringStockCheckMap.get("PickQty")));
						
						// As with categories, new pick rows start with Status and IsReordered at
						// 0.
						args.put("\\?Status", 				"0");
						args.put("\\?IsReordered", 			"0");
						
						app.database.runStatements("clsStockCheck_AddOrUpdatePickItems_InsertByItems", args);
					}
					
					args.clear();
				}
			}
		} 
		catch (Exception e) 
		{
			// Logs under the passed context's class name rather than this class's name.
			FileLogger.logException("addOrUpdateStockCheck", e, 
					context.getClass().getSimpleName());
		}
		finally
		{
			args.clear();
		}
	}
	
	/**
	 * Stores one image per customer, location, route and visit in RtCstStockCheckImage. It updates
	 * the row when checkLocationImageExists reports one and inserts otherwise. If the check fails,
	 * it reports false, so the method attempts an insert. Any exception is logged and the image is
	 * not stored.
	 */
	public void commitCapturedImage(byte[] image, int locationId)
	{
		try 
		{
			// The update also writes the four key columns, with the same values the where clause
			// matches, so those columns stay unchanged.
			ContentValues args = new ContentValues();
			
			args.put("RouteKey",			RouteSession.getRouteKey());
			args.put("VisitKey",			VisitSession.getVisitKey());
			args.put("CustomerID", 			CustomerSession.getCustomerId());
			args.put("MerchLocationID",		locationId);
			args.put("ImageBefore", 		image);
			
			// check if location image exists
			if (checkLocationImageExists(locationId)) 
			{
				// Builds the where clause from the same four key values as bare integers, so no
				// where arguments are needed. For route 5, visit 12, customer 40 and location 3 it
				// reads "RouteKey =5 AND VisitKey =12 AND CustomerID =40 AND MerchLocationID =3".
				String whereClause  = "RouteKey =" + RouteSession.getRouteKey() + " AND " + 
				  					  "VisitKey =" + VisitSession.getVisitKey();
				
				whereClause += " AND " + "CustomerID =" + CustomerSession.getCustomerId() + " AND " + 
						               "MerchLocationID =" + locationId;
				
				app.database.update(args, "RtCstStockCheckImage", whereClause, null);
			}
			else 
			{
				app.database.insert(args, "RtCstStockCheckImage", null);
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("commitCapturedImage", e, 
					StockCheckRepository.class.getSimpleName());
		}
	}
	
	/**
	 * Returns true when the named count query finds at least one image row for the location under
	 * the session customer, route and visit. Empty query text or any exception gives false.
	 */
	public final boolean checkLocationImageExists(int locationId)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",		Integer.toString(CustomerSession.getCustomerId()));
			args.put("\\?MerchLocationID",	Integer.toString(locationId));
			
			args.put("\\?RouteKey",			Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",			Integer.toString(VisitSession.getVisitKey()));
			
			String stmnt = app.database.getQuery("clsStockCheck_CheckLocationImageExists", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				// The count from queryLong is narrowed to int; only its comparison with zero
				// matters.
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkLocationImageExists", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
			
	}
	
	/**
	 * Decides between update and insert of a category stock row. It counts rows for the customer,
	 * location, category, route and visit, and returns true when the count is above zero. It
	 * returns false on empty query text or failure, which leads addOrUpdateStockCheck to insert.
	 */
	public final boolean checkCategoryExistsInStock(int customerId, int locationId, int category)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",			Integer.toString(customerId));
			args.put("\\?MerchLocationID",		Integer.toString(locationId));
			
			args.put("\\?RouteKey",				Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",				Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?ProductCategoryCode",	Integer.toString(category));
				
			String stmnt = app.database.getQuery("clsStockCheck_CheckCategoryExistsInStock", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkCategoryExistsInStock", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
			
	}
	
	/**
	 * Same count-and-compare pattern as checkCategoryExistsInStock, run against the pick query. It
	 * decides whether a category pick row is updated or inserted, and returns false on failure.
	 */
	public final boolean checkCategoryExistsInPick(int customerId, int locationId, int category)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",			Integer.toString(customerId));
			args.put("\\?MerchLocationID",		Integer.toString(locationId));
			
			args.put("\\?RouteKey",				Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",				Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?ProductCategoryCode",	Integer.toString(category));
				
			String stmnt = app.database.getQuery("clsStockCheck_CheckCategoryExistsInPick", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkCategoryExistsInPick", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
			
	}
	
	/**
	 * Counts stock rows for one item number under the customer, location, route and visit. It
	 * returns true above zero and false on empty query text or any exception.
	 */
	public final boolean checkItemExistsInStock(int customerId, int locationId, int itemNumber)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",			Integer.toString(customerId));
			args.put("\\?MerchLocationID",		Integer.toString(locationId));
			
			args.put("\\?RouteKey",				Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",				Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?ItemNumber",			Integer.toString(itemNumber));
				
			String stmnt = app.database.getQuery("clsStockCheck_CheckItemExistsInStock", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkItemExistsInStock", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
			
	}
	
	/**
	 * Counts pick rows for one item number under the same keys. Its result chooses the pick update
	 * or the pick insert statement for items.
	 */
	public final boolean checkItemExistsInPick(int customerId, int locationId, int itemNumber)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",			Integer.toString(customerId));
			args.put("\\?MerchLocationID",		Integer.toString(locationId));
			
			args.put("\\?RouteKey",				Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",				Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?ItemNumber",			Integer.toString(itemNumber));
				
			String stmnt = app.database.getQuery("clsStockCheck_CheckItemExistsInPick", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkItemExistsInPick", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
			
	}
	
	/**
	 * Upserts one expiry row per entry of list. The outer key only fetches the entry; the row's
	 * identity comes from the entry's own ItemNumber and BatchNo strings, which must parse as
	 * integers. For example, "12" works, while "12A" or a missing key throws; the catch logs it
	 * and skips the remaining entries.
	 */
	public void commitStockExpiryDtls(Context context, HashMap<Integer, HashMap<String, String>> list, int locationId)
	{
		LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			// Shadows the static field, so the expiry writes use the passed context's database
			// while checkExpiryExistsInStock uses the static one.
			XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
			
			for (Integer itemNumber : list.keySet())
			{
				HashMap<String, String> stringExpiryMap = list.get(itemNumber);
				
				// Parsed to int only for the existence check; the statements below bind the
				// unparsed strings through sqlQuoteOrNull.
				if (checkExpiryExistsInStock(locationId, Integer.valueOf(stringExpiryMap.get("ItemNumber")), 
						Integer.valueOf(stringExpiryMap.get("BatchNo"))))
				{
					// update
					args.put("\\?ExpiryQty",		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryQty")));
					args.put("\\?ExpiryDate",		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryDate")));
					
					args.put("\\?BatchNo", 			AppUtils.sqlQuoteOrNull(stringExpiryMap.get("BatchNo")));
					args.put("\\?ExpiryReason", 		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryReason")));
					args.put("\\?CustomerID", 		String.valueOf(CustomerSession.getCustomerId()));
					
					args.put("\\?MerchLocationID", 	String.valueOf(locationId));
					args.put("\\?RouteKey", 			String.valueOf(RouteSession.getRouteKey()));
					args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
					
					args.put("\\?ItemNumber", 		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ItemNumber")));
					
					// The update binds the checked ItemNumber and BatchNo along with the session
					// and location keys. If list holds two entries with the same ItemNumber and
					// BatchNo, the later one updates the row written for the earlier one.
					app.database.runStatements("clsStockCheck_CommitStockExpiryDtls_Update", args);
				}
				else
				{
					// insert
					args.put("\\?RouteKey",			String.valueOf(RouteSession.getRouteKey()));
					args.put("\\?VisitKey", 			String.valueOf(VisitSession.getVisitKey()));
					
					args.put("\\?CustomerID",		String.valueOf(CustomerSession.getCustomerId()));
					args.put("\\?MerchLocationID",	String.valueOf(locationId));
					args.put("\\?ItemNumber", 		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ItemNumber")));
					
					args.put("\\?ExpiryQty",			AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryQty")));
					args.put("\\?ExpiryDate",		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryDate")));
					
					args.put("\\?BatchNo",			AppUtils.sqlQuoteOrNull(stringExpiryMap.get("BatchNo")));
					args.put("\\?ExpiryReason",		AppUtils.sqlQuoteOrNull(stringExpiryMap.get("ExpiryReason")));
					
					app.database.runStatements("clsStockCheck_CommitStockExpiryDtls_Insert", args);
				}
				
				// Cleared per entry so placeholders from one entry never reach the next entry's
				// statement.
				args.clear();
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("commitStockExpiryDtls", e, 
					context.getClass().getSimpleName());
		}
		finally
		{
			args.clear();
		}
	}
	
	/**
	 * Returns true when the count query finds an expiry row for the session customer, the
	 * location, the route, the visit, the item and the batch. Any failure gives false, which sends
	 * commitStockExpiryDtls to its insert branch.
	 */
	public final boolean checkExpiryExistsInStock(int locationId, int itemNumber, int batchNo)
	{
		boolean retVal = false;
		
		int numRows;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?CustomerID",			Integer.toString(CustomerSession.getCustomerId()));
			args.put("\\?MerchLocationID",		Integer.toString(locationId));
			
			args.put("\\?RouteKey",				Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",				Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?ItemNumber",			Integer.toString(itemNumber));
			args.put("\\?BatchNo",				Integer.toString(batchNo));
				
			String stmnt = app.database.getQuery("clsStockCheck_CheckExpiryExists", args);
			
			if (stmnt != null && !stmnt.equals(""))
			{
				numRows = (int) app.database.queryLong(stmnt);
				
				if (numRows > 0)
					retVal = true;	
			}
		} 
		catch (Exception e) 
		{
			FileLogger.logException("checkExpiryExistsInStock", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retVal;
		
	}
	
	/**
	 * Returns a cursor over the expiry rows for one item at a location under the session customer,
	 * route and visit. It is null on empty query text or failure, and the caller must close it.
	 */
	public Cursor getStockExpiryDtlsByItemNumber(int locationId, int itemNumber) {
		
		Cursor retCursor = null;
		LinkedHashMap<String,String> args = new LinkedHashMap<String, String>();
		
		try 
		{
			args.put("\\?RouteKey",	Integer.toString(RouteSession.getRouteKey()));
			args.put("\\?VisitKey",	Integer.toString(VisitSession.getVisitKey()));
			
			args.put("\\?CustomerID",		Integer.toString(CustomerSession.getCustomerId()));
			args.put("\\?MerchLocationID",	Integer.toString(locationId));
			args.put("\\?ItemNumber", 		Integer.toString(itemNumber));
			
			String stmnt = app.database.getQuery("clsStockCheck_GetStockExpiryDtlsByItem", args);
			
			if (stmnt != null && !stmnt.equals(""))
				retCursor = app.database.rawQuery(stmnt, null);
		} 
		catch (Exception e) 
		{
			FileLogger.logException("getStockExpiryDtlsByItemNumber", e, 
					StockCheckRepository.class.getSimpleName());
		}
			
		return retCursor;
		
	}
}
