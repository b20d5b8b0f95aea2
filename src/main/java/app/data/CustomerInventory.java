/*
 * Stores and reads a customer's stock-take counts for the current route visit in the local
 * database. The static methods delete the visit's unsent rows and then insert one row per item
 * from a map keyed by item number, recording success in a shared static flag. The instance methods
 * build one of six product queries, filling counts from this visit's saved rows, the customer's
 * history, or zeros. They also count products to decide whether a stock take or a mandatory count
 * applies. Route and visit keys are read from RouteSession and VisitSession at call time. prepare
 * clears unsent rows before saveInventory writes new ones.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instances reach the database through the application object; the two static flags are shared by
 * every instance and by the static methods.
 */
public class CustomerInventory {

	public Context context;
	/**
	 * Application-wide object cast from the context; its database field runs every query in this
	 * class.
	 */
	public XnappPreSalesMain app;
	/**
	 * While true, isMandatoryStockAvailable skips its count query and returns true; this class
	 * never assigns it, so only outside code can change it from false.
	 */
	public static boolean mandatoryStockChecked = false;
	/**
	 * Set true by addOrUpdateCustomerInventory once every item has been written, and settable
	 * through setCustomerInventorySaved; being static, it keeps its value across instances until
	 * reset.
	 */
	public static boolean customerInventorySaved = false;
	
	/**
	 * The cast throws ClassCastException if the application object is not an XnappPreSalesMain.
	 */
	public CustomerInventory(Context context) {		
		this.context = context;
		app = (XnappPreSalesMain) this.context.getApplicationContext();
	}
	
	/**
	 * Removes only rows with TransmitIndicator 0 for the current route and visit, so rows with any
	 * other indicator stay. Errors are logged and swallowed, so the caller cannot tell whether the
	 * delete ran.
	 */
	public static void deleteCustomerInventory(Context context) {		
		String sql = "";
		try {
			XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
			sql = "DELETE FROM RtCustomerInventory WHERE TransmitIndicator = 0" 
					+ " AND RouteKey = " + AppUtils.sqlQuoteOrNull(Integer.toString(RouteSession.getRouteKey()))
					+ " AND VisitKey = " + AppUtils.sqlQuoteOrNull(Integer.toString(VisitSession.getVisitKey()));
			app.database.execSql(sql);
		} catch (Exception e) {
			FileLogger.logException("deleteCustomerInventory", e, context.getClass().getSimpleName());
		}
	}
	
	/**
	 * Plain setter for the shared saved flag; addOrUpdateCustomerInventory also sets it directly.
	 */
	public static void setCustomerInventorySaved (boolean status) {
		customerInventorySaved = status;
	}
	
	public static boolean getCustomerInventorySaved() {
		return customerInventorySaved;
	}

	/**
	 * ciData maps item number to a map of column name to value, and one template query runs per
	 * item. Returns true after the loop, including for an empty map, where no rows are written but
	 * the flag is still set. On any exception it logs and returns false, leaving the flag
	 * unchanged. Rows written before the failure are not undone here.
	 */
	public static boolean addOrUpdateCustomerInventory(Context context, HashMap<Integer, HashMap<String, String>> ciData) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String,String>();
		try {
			XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
			// Each key names a placeholder in the template; a field missing from the inner map is
			// passed on as null through sqlQuoteOrNull.
			for (Integer key : ciData.keySet()) {
				HashMap<String,String> ciItem = ciData.get(key);
				params.put("\\?QtyLoc1Case", AppUtils.sqlQuoteOrNull(ciItem.get("QtyLoc1Case")));
           		params.put("\\?QtyLoc2Case", AppUtils.sqlQuoteOrNull(ciItem.get("QtyLoc2Case")));
           		params.put("\\?QtyLoc3Case", AppUtils.sqlQuoteOrNull(ciItem.get("QtyLoc3Case")));
           		params.put("\\?ShelfStockCase", AppUtils.sqlQuoteOrNull(ciItem.get("ShelfStockCase")));
           		params.put("\\?OldestCode", AppUtils.sqlQuoteOrNull(ciItem.get("OldestCode")));
           		params.put("\\?ExchangeQty", AppUtils.sqlQuoteOrNull(ciItem.get("ExchangeQty")));
           		params.put("\\?PriceToConsumer", AppUtils.sqlQuoteOrNull(ciItem.get("PriceToConsumer")));
           		params.put("\\?Available", AppUtils.sqlQuoteOrNull(ciItem.get("Available")));
           		// Visit and route keys come from the sessions, not from ciData, so every row in
           		// one call gets the same pair. The item number is the outer map key, for example
           		// 1234 becomes "1234".
           		params.put("\\?VisitKey", AppUtils.sqlQuoteOrNull(Integer.toString(VisitSession.getVisitKey())));
           		params.put("\\?ItemNumber", AppUtils.sqlQuoteOrNull(Integer.toString(key)));
           		params.put("\\?RouteKey", AppUtils.sqlQuoteOrNull(Integer.toString(RouteSession.getRouteKey())));
           		params.put("\\?DisplayItemQuantity1", AppUtils.sqlQuoteOrNull(ciItem.get("DisplayItemQuantity1")));
           		params.put("\\?DisplayItemQuantity2", AppUtils.sqlQuoteOrNull(ciItem.get("DisplayItemQuantity2")));
           		params.put("\\?DisplayItemQuantity3", AppUtils.sqlQuoteOrNull(ciItem.get("DisplayItemQuantity3")));
           		params.put("\\?DisplayItemQuantity4", AppUtils.sqlQuoteOrNull(ciItem.get("DisplayItemQuantity4")));
           		params.put("\\?DisplayTotalQty", AppUtils.sqlQuoteOrNull(ciItem.get("DisplayTotalQty")));
           		app.database.runQueryTemplate("clsCustomerInventory_InsertCustomerInventory", params);
	            // Resets the placeholders before the next item; the finally block clears them
	            // again when the loop exits early.
	            params.clear();
			}
			customerInventorySaved = true;
			return true;
		} catch (Exception e) {
			FileLogger.logException("addOrUpdateCustomerInventory", e, context.getClass().getSimpleName());
			return false;
		} finally {
			params.clear();
		}
	}

	/**
	 * Loads the stock-take items for the given visit and customer.
	 * @return cursor object OR null
	 */

	public Cursor getCustomerInventoryItems(int visitKey, int customerKey) {
		String sql = "";
		Cursor cursor = null;
		// Picks one of six SELECTs: visitKey zero or not, times LocationSeq zero, or nonzero with
		// route-book mode zero or not. All of them keep only active products with ISBUOM 1 and
		// ItemTypeCode 1. The int keys are concatenated straight into the SQL. Returns null if the
		// query throws; otherwise the caller owns the cursor and must close it.
		try {
			// With no visit there are no saved rows to read, so counts come from zeros or the
			// customer's history.
			if (visitKey == 0) {
				
				// Lists every qualifying product with zero counts and Available '-1'. InvCheckFlag
				// comes from RtCurrentRouteBookInf for this customer or a row with no customer,
				// else -1.
				if (AppSettings.getLocationSeq() == 0)
				{
				sql = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription,"
						+ " A.IsBUOM, A.Numerator, A.Denominator,"
						+ " A.CategoryCode1, A.CategoryCode2, A.CategoryCode3,"
						+ " A.CategoryCode4, A.CategoryCode5,"
						+ " A.CategoryCode6, A.CategoryCode7,"
						+ " A.CategoryCode8,  A.CategoryCode9,"
						+ "  A.HierarchyID1, A.HierarchyID2,"
						+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, A.UnitsOfMeasure,"
						+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife,"
						+ " A.CodeDateFormat,"
						+ " CAST(0 AS FLOAT) AS QtyLoc1Case,"
						+ " CAST(0 AS FLOAT) AS QtyLoc2Case,"
						+ " CAST(0 AS FLOAT) AS QtyLoc3Case,"
						+ " CAST(0 AS FLOAT) AS ShelfStockCase,"
						+ " '' AS OldestCode, CAST(0 AS FLOAT) AS Qty, CAST(0 AS FLOAT) AS ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer,"
						+ " '-1' AS Available,"
						+ " COALESCE(B.InvCheckFlag,-1) AS InvCheckFlag"
						+ ", A.SequenceNumber AS SequenceNumber " 
						+ ", A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator,0 AS StockTakeFlag "
						+ ", COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription"
						+ " FROM RtProduct AS A"
						+ " LEFT OUTER JOIN RtCurrentRouteBookInf AS B ON B.ItemNumber = A.ItemNumber AND (B.CustomerID = "+ customerKey + " OR B.CustomerID IS NULL)"
						+ " WHERE A.IsActive = 1"
						+ " AND A.ISBUOM = 1"
						+ " AND A.ItemTypeCode = 1";
				}
				else 
				{
					// Route-book mode 0 keeps products with StockTake 1 or 2 and pre-fills counts
					// and Qty from HstCustomerInventory. Available is the history row's item
					// number, or -1 when none exists, and InvCheckFlag is the product's StockTake.
					if (PricingSettings.getRouteBookMode() == 0)
					{
					sql = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription,"
							+ " A.IsBUOM, A.Numerator, A.Denominator,"
							+ " A.CategoryCode1, A.CategoryCode2, A.CategoryCode3,"
							+ " A.CategoryCode4, A.CategoryCode5,"
							+ " A.CategoryCode6, A.CategoryCode7,"
							+ " A.CategoryCode8,  A.CategoryCode9,"
							+ "  A.HierarchyID1, A.HierarchyID2,"
							+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, A.UnitsOfMeasure,"
							+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife,"
							+ " A.CodeDateFormat,"
                                                        
							+ " COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case,"
							+ " COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, "
							+ " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case,"
							+ " COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase,"
							+ " '' AS OldestCode, COALESCE(HCI.TotalQuantity,0) AS Qty, CAST(0 AS FLOAT) AS "
							+ " ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer,"
							+ " COALESCE(HCI.ItemNumber, -1) AS Available,"
							+ " A.StockTake AS InvCheckFlag"
							+ ",  A.SequenceNumber AS SequenceNumber " 
							+ ", A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator, 0 AS StockTakeFlag" 
							+ ",  COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription " 
							+ " FROM RtProduct AS A " 
							+ " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber AND (HCI.CustomerID = "+ customerKey + " )" 
							+ "  WHERE (A.StockTake = 1 OR A.StockTake = 2)"
							+ " AND A.IsActive = 1" 
							+ " AND A.ISBUOM = 1"
							+ " AND A.ItemTypeCode = 1";
					}
					else {
						// Route-book rows match by item number or by hierarchy code, so a product
						// can join several of them; DISTINCT merges only the rows that come out
						// identical. With no route-book row, RB.InvCheckFlag is NULL and the
						// product passes only when StockTake is 1.
						sql = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription,"
								+ " A.IsBUOM, A.Numerator, A.Denominator,"
								+ " A.CategoryCode1, A.CategoryCode2, A.CategoryCode3,"
								+ " A.CategoryCode4, A.CategoryCode5,"
								+ " A.CategoryCode6, A.CategoryCode7,"
								+ " A.CategoryCode8,  A.CategoryCode9,"
								+ "  A.HierarchyID1, A.HierarchyID2,"
								+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, A.UnitsOfMeasure,"
								+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife,"
								+ " A.CodeDateFormat,"
	                                                       
								+ " COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case,"
								+ " COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, "
								+ " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case,"
								+ " COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase,"
								+ " '' AS OldestCode, COALESCE(HCI.TotalQuantity,0) AS Qty, CAST(0 AS FLOAT) AS "
								+ " ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer,"
								+ " COALESCE(HCI.ItemNumber, -1) AS Available,"
								+ " COALESCE(RB.InvCheckFlag,COALESCE(A.StockTake,0)) AS InvCheckFlag"
								+ ",  A.SequenceNumber AS SequenceNumber " 
								+ ", A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator, 0 AS StockTakeFlag " 
								+ ",  COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription " 
								+ " FROM RtProduct AS A " 
								+ " LEFT OUTER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = "+  customerKey + " ) " 
								+ " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber AND (HCI.CustomerID = "+  customerKey + " ) " 
								+ " WHERE (RB.InvCheckFlag <> 0 OR A.StockTake = 1)"
								+ " AND A.IsActive = 1" 
								+ " AND A.ISBUOM = 1"
								+ " AND A.ItemTypeCode = 1" ;
					}
					
				}
			} else {
				
				// Reads this visit's saved row, or one with a NULL VisitKey. Qty is the sum of the
				// four counts, for example 2+0+1+3 = 6. StockTakeFlag carries B.VisitKey, so it is
				// NULL when no saved row joined.
				if (AppSettings.getLocationSeq() == 0)
				{
				sql = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription,"
						+ " A.IsBUOM, A.Numerator, A.Denominator,"
						+ " A.CategoryCode1, A.CategoryCode2,"
						+ "  A.CategoryCode3, A.CategoryCode4, A.CategoryCode5,"
						+ " A.CategoryCode6, A.CategoryCode7, A.CategoryCode8,"
						+ "  A.CategoryCode9, A.HierarchyID1, A.HierarchyID2,"
						+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA,"
						+ " A.UnitsOfMeasure,"
						+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, A.CodeDateFormat,"
						+ " COALESCE(B.QtyLoc1Case,0) AS QtyLoc1Case,"
						+ " COALESCE(B.QtyLoc2Case,0) AS QtyLoc2Case,"
						+ " COALESCE(B.QtyLoc3Case,0) AS QtyLoc3Case,"
						+ " COALESCE(B.ShelfStockCase,0) AS ShelfStockCase,"
						+ " B.OldestCode,"
						+ " (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0)"
						+ " + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) AS Qty,"
						+ " COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer,"
						+ " COALESCE(B.Available, -1) AS Available,"
						+ " COALESCE(C.InvCheckFlag,-1) AS InvCheckFlag ,A.SequenceNumber AS SequenceNumber " 
						+ ", A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag  "
						+ ",  COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription" 
						+ " FROM RtProduct AS A"
						+ " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber "
						+ " AND (B.VisitKey = " + visitKey + " OR B.VisitKey IS NULL )"
						+ " LEFT OUTER JOIN RtCurrentRouteBookInf AS C ON C.ItemNumber = A.ItemNumber AND (C.CustomerID = "+ customerKey + " OR C.CustomerID IS NULL )"
						+ " WHERE A.IsActive = 1 AND A.ISBUOM = 1"
						+ " AND A.ItemTypeCode = 1" ;
				}

				else {
					// Each count falls back from the visit row to history to 0. Qty is the visit
					// sum when above 0; otherwise it is 0 if Available resolves to 0, else the
					// history total. Example: visit sum 0, B.Available NULL, history item 55 with
					// total 12 gives Available 55 and Qty 12; B.Available 0 gives Qty 0.
					if (PricingSettings.getRouteBookMode() == 0)
					{
					sql = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription,"
							+ " A.IsBUOM, A.Numerator, A.Denominator,"
							+ " A.CategoryCode1, A.CategoryCode2,"
							+ "  A.CategoryCode3, A.CategoryCode4, A.CategoryCode5,"
							+ " A.CategoryCode6, A.CategoryCode7, A.CategoryCode8,"
							+ "  A.CategoryCode9, A.HierarchyID1, A.HierarchyID2,"
							+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA,"
							+ " A.UnitsOfMeasure,"
							+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, A.CodeDateFormat," 
							+ " COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case," 
							+ " COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case,"
							+ " COALESCE(B.QtyLoc3Case, COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case,"
							+ " COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase,"
							+ " B.OldestCode,"
							+ " (CASE WHEN"
							+ " ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0)"
							+ " + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)"
							+ " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0)"
							+ " + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0))"
							+ " ELSE"
							+ " (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0)"
							+ " ELSE"
							+ "  (COALESCE(HCI.TotalQuantity, 0)) END)"
							+ " END) as Qty,"
							+ " COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer,"
							+ " COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS Available,"
							+ " A.StockTake AS InvCheckFlag "
							+ ",A.SequenceNumber AS SequenceNumber " 
							+ ", A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag " 
							+ ",  COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription "
							+ " FROM RtProduct AS A"
							+ " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber AND "
									+ "(B.VisitKey = " + visitKey + " OR B.VisitKey IS NULL )"  
							+ " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber AND"
									+ " (HCI.CustomerID = "+  customerKey + ")" 
							+ " WHERE (A.StockTake = 1 OR A.StockTake = 2)" 
							+ " AND A.IsActive = 1"
							+ " AND A.ISBUOM = 1"
							+ " AND A.ItemTypeCode = 1" ;
					}
					else {
						// Same fallbacks as the mode-0 visit query, with the route-book join and
						// filter from the no-visit variant. InvCheckFlag prefers the route-book
						// flag, then StockTake, then 0.
						sql = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription,"
								+ " A.IsBUOM, A.Numerator, A.Denominator,"
								+ " A.CategoryCode1, A.CategoryCode2,"
								+ "  A.CategoryCode3, A.CategoryCode4, A.CategoryCode5,"
								+ " A.CategoryCode6, A.CategoryCode7, A.CategoryCode8,"
								+ "  A.CategoryCode9, A.HierarchyID1, A.HierarchyID2,"
								+ " COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA,"
								+ " A.UnitsOfMeasure,"
								+ " COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, A.CodeDateFormat," 
								+ " COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case," 
								+ " COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case,"
								+ " COALESCE(B.QtyLoc3Case, COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case,"
								+ " COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase,"
								+ " B.OldestCode,"
								+ " (CASE WHEN"
								+ " ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0)"
								+ " + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)"
								+ " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0)"
								+ " + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0))"
								+ " ELSE"
								+ " (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0)"
								+ " ELSE"
								+ "  (COALESCE(HCI.TotalQuantity, 0)) END)"
								+ " END) as Qty,"
								+ " COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer,"
								+ " COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS Available,"
								+ " COALESCE(RB.InvCheckFlag,COALESCE(A.StockTake,0)) AS InvCheckFlag "
								+ ",A.SequenceNumber AS SequenceNumber " 
								+ ", A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag " 
								+ ", COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription"
								+ " FROM RtProduct AS A" 
								+ " LEFT OUTER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = "+  customerKey + ")"
								+ "LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber AND (B.VisitKey = "+ visitKey + " OR B.VisitKey IS NULL)"
								+ " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber AND"
								+ " (HCI.CustomerID = "+  customerKey + ")" 
								+ " WHERE (RB.InvCheckFlag <> 0 OR A.StockTake = 1)"
								+ " AND A.IsActive = 1"
								+ " AND A.ISBUOM = 1" 
								+ " AND A.ItemTypeCode = 1 " ;
					}
				}
				} 
			// The ordering clause is appended last, after any WHERE text.
			if (sql != null && !sql.equals("")) {
				sql += " " + DbCommon.getOrderBy(context);
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerInventoryItems", e, CustomerInventory.class.getSimpleName());						
		}
		return cursor;
	}
	
	/**
	 * Checks the current visit, whatever customerId is passed. The template result is used as the
	 * SQL for getScalar, and an empty result leaves the answer false. A count above 0 gives true.
	 * A non-numeric scalar throws NumberFormatException, which is logged and gives false.
	 */
	public boolean hasCustomerInventory(int customerId) {
		String sql = "";
		boolean inventory = false;
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		try {
			// Unlike the insert, the visit key here is not passed through sqlQuoteOrNull.
			params.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
			sql = app.database.runQueryTemplate("clsCustomerInventory_GetCustomerInventoryStatus", params);
			if (!sql.equals("")) {
				if (Integer.parseInt(app.database.getScalar(sql)) > 0) {
					inventory = true;				
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerInventoryStatus", e, getClass().getSimpleName());
		} finally {
			params.clear();
		}
		return inventory;
	}
	
	/**
	 * Returns true when no mandatory (flag value 2) items apply, and false when at least one does
	 * or when the query fails. Example: a count of 3 gives false.
	 */
	public boolean isMandatoryStockAvailable(int customerId) {
		String sql = "";
		try {
			// Once mandatoryStockChecked is true, the query is skipped and the result is true.
			if (!mandatoryStockChecked) {
				
			
			if (PricingSettings.getRouteBookMode() == 0)
			{

				sql = "SELECT COUNT(A.ItemNumber) AS Count" 
						+ " FROM RtProduct AS A" 
						+ " WHERE A.StockTake = 2"
						+ " AND A.IsActive = 1"
						+ " AND A.ISBUOM = 1"
						+ " AND A.ItemTypeCode = 1";
			}
			else {
				// The inner join on item or hierarchy can count a product more than once, which is
				// harmless because only a count above 0 is tested.
				sql = "SELECT COUNT(A.ItemNumber) AS Count" 
						+ " FROM RtProduct AS A"
						+ " INNER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = "+  customerId + ")"
						+ "WHERE RB.InvCheckFlag = 2"
						+ " AND A.IsActive = 1"
						+ " AND A.ISBUOM = 1"
						+ " AND A.ItemTypeCode = 1";
			}
			if (sql.equals("")) {
				return false;
			}
			if (Integer.parseInt(app.database.getScalar(sql)) > 0) {
				return false;
			}
			}
			return true;
		} catch (Exception e) {
			FileLogger.logException("isMandatoryStockAvailable", e, CustomerInventory.class.getSimpleName());
		}
		return false;
	}
	
	/**
	 * Without the stock-take licence note, returns true without querying. With it, the answer is
	 * true only when some product or route-book row for the customer has a nonzero flag. A null
	 * licence note throws, and the method logs it and returns false.
	 */
	public boolean isStockTakeAvailable(int customerId) {
		String sql = "";
		try {
					if(AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.STOCK_TAKE_LICENSE_NOTE))
					{
						if (PricingSettings.getRouteBookMode() == 0)
						{
		
							sql = "SELECT COUNT(A.ItemNumber) AS Count" 
									+ " FROM RtProduct AS A" 
									+ " WHERE A.StockTake != 0"
									+ " AND A.IsActive = 1"
									+ " AND A.ISBUOM = 1"
									+ " AND A.ItemTypeCode = 1";
						}
						else {
							sql = "SELECT COUNT(A.ItemNumber) AS Count" 
									+ " FROM RtProduct AS A"
									+ " INNER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = "+  customerId + ")"
									+ "WHERE RB.InvCheckFlag != 0"
									+ " AND A.IsActive = 1"
									+ " AND A.ISBUOM = 1"
									+ " AND A.ItemTypeCode = 1";
						}
						if (sql.equals("")) {
							return false;
						}
						// A count of zero means nothing is set up for stock take, so the option is
						// reported unavailable.
						if (Integer.parseInt(app.database.getScalar(sql)) <= 0) {
							return false;
						}
					}
					return true;
		} catch (Exception e) {
			FileLogger.logException("isStockTakeAvailable", e, CustomerInventory.class.getSimpleName());
		}
		return false;
	}

	/** Clears the visit's unsent inventory rows before the screen writes its own (see deleteCustomerInventory). */
	public static void prepare(Context context) {
		// Uses whatever route and visit keys the sessions hold when this is called.
		deleteCustomerInventory(context);
	}

	/**
	 * Returns false only when an insert throws; an empty map still returns true and sets the saved
	 * flag.
	 */
	public static boolean saveInventory(Context context, HashMap<Integer, HashMap<String, String>> inventory) {
		return addOrUpdateCustomerInventory(context, inventory);
	}
}
