/*
 * Gathers the app's SQLite look-ups, updates and XML exports into static helpers, all going
 * through the database gateway held by the application object. A typical method casts the
 * context's application context and builds SQL, either by concatenation or from a named statement
 * via buildProcedureSql with escaped "\\?Name" placeholder keys. It then runs the SQL, reads the
 * first row or every row, and closes the cursor; methods returning a Cursor hand it over open for
 * the caller to close. Current route, visit, customer and division come from static session
 * classes such as RouteSession, VisitSession and CustomerSession. Most methods catch errors, log
 * them through FileLogger and return a default (0, "", false, null or an empty list) instead of
 * throwing. The tail of the class re-exposes the same queries under other names for the sync,
 * order, selection and stock screens.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Xml;

import app.background.HttpConnections;
import app.core.model.OrderLines.OrderLine;
import app.presales.finalise.InvoiceWriter;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static except getDeliveryDate(Context, String, int) and getHolidays, and no
 * field exists but the MEDIA_SYNC_TABLE constant. State therefore lives only in the database and
 * the session classes; the static getDeliveryDate wrapper creates a throwaway instance to reach
 * the two instance methods.
 */
public class DbCommon {

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. it's becomes
	 * it''s. null is passed through, and concatenating it then writes the four letters null into
	 * the statement.
	 */
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the current route's WarehouseID as text. It falls back to "0" both when the look-up
	 * yields an empty string and when anything throws, so callers receive text rather than null.
	 */
	public static String getWarehouseID(Context context) {
		try {
			XnappPreSalesMain globalContext = ((XnappPreSalesMain) context.getApplicationContext());
			String query = "SELECT WarehouseID FROM RtRouteDetails WHERE RouteNumber = "
					+ RouteSession.getRouteNumber();

			// A null result makes length() throw here, which also ends in "0" through the catch.
			String warehouseID = globalContext.database.queryString(query);
			if (warehouseID.length() > 0)
				return warehouseID;
			else
				return "0";

		} catch (Exception e) {
			FileLogger.logException("getWarehouseID", e, context.getClass().getSimpleName());
			return "0";
		}

	}

	/**
	 * Runs clsCommon_GetWarehouseList for the current route and hands back the open cursor for the
	 * caller to close; null when the statement cannot be built or run.
	 */
	public static Cursor getWarehouseList(Context context) {
		Cursor dbCursor = null;
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			// Like every placeholder key passed to buildProcedureSql in this class, this one is
			// spelled with an escaped question mark before the name.
			parameters.put("\\?RouteNumber", String.valueOf(RouteSession.getRouteNumber()));
			String sql = globalContext.database.buildProcedureSql("clsCommon_GetWarehouseList", parameters);
			dbCursor = globalContext.database.query(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getWarehouseList", e, DbCommon.class.getSimpleName());
		} finally {
			parameters.clear();
		}
		return dbCursor;
	}

	/**
	 * True when RtDBTableUpdates holds at least one row, i.e. when executeDBStatements would find
	 * statements to run. Only the presence of a row is tested, not its Statements value; an empty
	 * table or an error gives false.
	 */
	public static boolean hasDbTableUpdates(Context context) {
		try {
			XnappPreSalesMain globalContext = ((XnappPreSalesMain) context.getApplicationContext());
			String query = "SELECT Statements FROM RtDBTableUpdates";
			Cursor cursor = globalContext.database.query(query, null);

			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					// The cursor is closed on both the found and the not-found path before the
					// method returns.
					cursor.close();
					return true;
				}
				cursor.close();
			}

		} catch (Exception e) {
			FileLogger.logException("isRtDBTableUpdates", e, context.getClass().getSimpleName());
		}
		return false;
	}

	/**
	 * Sets the application's locked flag when at least one RtProductGroup row carries a
	 * ProductHierarchyCode. With none it leaves the flag as it was rather than clearing it, so a
	 * true set earlier stays true.
	 */
	public static void setPromotionAtHierarchyLevelFlag(Context context) {
		long cnt = 0;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT COUNT(*) FROM RtProductGroup WHERE ProductHierarchyCode IS NOT NULL";

			// COUNT(*) yields a single row even for an empty table, so the no-group case arrives
			// as 0, not as an empty result.
			cnt = globalContext.database.queryLong(query);
			if (cnt > 0)
				globalContext.locked = true;

		} catch (Exception e) {
			FileLogger.logException("setPromotionAtHierarchyLevelFlag", e, DbCommon.class.getSimpleName());
		}
	}

	/**
	 * Raises the InventoryPrefix document counter to the last inventory document number from
	 * clsCommon_GetLastLastInventoryDocumentNumber. It then reloads the document details through
	 * RtDocumentDb, after the update, so the reload reads the new number.
	 */
	public static void updateLastInventoryDocuments(Context context) {
		try {
			String sql;
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			int lastDocNo = 0;
			sql = globalContext.database.buildProcedureSql("clsCommon_GetLastLastInventoryDocumentNumber");
			// When the statement is not defined the number stays 0 and is still handed to
			// updateMaxDocumentNumber.
			if (sql != null && !sql.equals("")) {
				lastDocNo = AppUtils.parseIntSafe(globalContext.database.queryString(sql));
			}

			RtDocumentDb.updateMaxDocumentNumber(context, "InventoryPrefix", lastDocNo);

			RtDocumentDb.loadRtDocumentDetails(context);

		} catch (Exception e) {
			FileLogger.logException("updateLastInventoryDocuments", e, DbCommon.class.getSimpleName());
		}
	}

	/**
	 * Re-aligns three document counters with the transactions already stored. The highest document
	 * number of types 1, 9 and 12 feeds clsCommon_UpdateRtDocuments, the last RT document number
	 * feeds InvoicePrefix and the highest type-8 number feeds LoyaltyPrefix. Returns 1 when every
	 * step ran and 0 when one threw; steps before the failure stay applied.
	 */
	public static int updateLastRtDocuments(Context context) {
		int maxDocNo = 4, maxReceiptNo = 4, maxLoyaltyNo = 4;
		String sql;
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			maxDocNo = DbCommon.getMaxDocumentNo(context);
			// A maximum of 0 means no such transaction exists, so the update statement is skipped.
			if (maxDocNo != 0) {
				parameters.put("\\?DocumentNumber", Integer.toString(maxDocNo));

				globalContext.database.executeProcedure("clsCommon_UpdateRtDocuments", parameters);
			}

			sql = globalContext.database.buildProcedureSql("clsCommon_GetLastRtDocument");
			if (sql != null && !sql.equals("")) {
				maxReceiptNo = AppUtils.parseIntSafe(globalContext.database.queryString(sql));

				// A zero result leaves the InvoicePrefix counter as it is.
				if (maxReceiptNo != 0)
					RtDocumentDb.updateMaxDocumentNumber(context, "InvoicePrefix", maxReceiptNo);
			}

			// When the first step ran, the map still holds \\?DocumentNumber, so this statement
			// receives both entries. The type is given as the text (8), brackets included.
			parameters.put("\\?TransactionType", "(8)");
			sql = globalContext.database.buildProcedureSql("clsCommon_GetMaxDocumentNo_Type", (Map<String, String>) parameters);
			if (sql != null && !sql.equals("")) {
				maxLoyaltyNo = AppUtils.parseIntSafe(globalContext.database.queryString(sql));

				if (maxLoyaltyNo != 0)
					RtDocumentDb.updateMaxDocumentNumber(context, "LoyaltyPrefix", maxLoyaltyNo);
			}

			// The reload runs last so the document details reflect all three counter updates.
			RtDocumentDb.loadRtDocumentDetails(context);
		} catch (Exception e) {
			FileLogger.logException("updateLastRtDocuments", e, DbCommon.class.getSimpleName());
			return 0;

		} finally {
			// Runs on both the return 1 and the return 0 paths.
			parameters.clear();
		}
		return 1;
	}

	/**
	 * Applies the item's first promotion row from clsCommon_getDiscountedItemPrice to price. Type
	 * 1 subtracts PromotionAmount as a fixed value, type 2 subtracts it as a percentage, and any
	 * other type, or no row at all, leaves price as given. The result is floored at 0, and 0 is
	 * also returned when anything throws.
	 */
	public static double getDiscountedItemPrice(Context context, String itemNumber, double price) {
		double discount = 0;
		int promotionTypeCode = 0;
		float promotionAmount = 0;

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			Map<String, String> parameters = new LinkedHashMap<String, String>();

			parameters.put("\\?ItemNumber", itemNumber);

			String query = globalContext.database.buildProcedureSql("clsCommon_getDiscountedItemPrice", parameters);

			Cursor dbCursor = null;
			if (query != null && !query.equals("")) {
				dbCursor = globalContext.database.query(query, null);
			}

			if (dbCursor != null) {
				// Only the first row is read; with no row the type stays 0 and the price passes
				// through unchanged.
				if (dbCursor.moveToFirst()) {
					promotionTypeCode = dbCursor.getInt(dbCursor.getColumnIndex("PromotionTypeCode"));
					promotionAmount = dbCursor.getFloat(dbCursor.getColumnIndex("PromotionAmount"));
				}
				dbCursor.close();
			}

			if (promotionTypeCode == 1) {
				price = price - promotionAmount;
			} else if (promotionTypeCode == 2) {
				// For price 50 and PromotionAmount 10 the discount is 10 * 50 / 100 = 5, giving
				// 45.
				discount = promotionAmount * price / 100;
				price = price - discount;
			}
			// Floor for fixed amounts above the price: price 5 with a type-1 amount of 8 gives -3,
			// which is returned as 0.
			if (price < 0)
				price = 0;

		} catch (Exception e) {
			FileLogger.logException("getDiscountedItemPrice", e, DbCommon.class.getSimpleName());
			return 0;
		}

		return price;
	}

	/**
	 * Values the current van stock through clsCommon_getVanStockValuation, choosing here the
	 * column handed to that statement. defaultPriceTier true keeps A.DefaultDebitPrice. Otherwise
	 * AppSettings.getTaxCalcMode() 0, 1 or 2 selects DefaultDebitPrice, Weight or Volume, and any
	 * other mode keeps DefaultDebitPrice.
	 */
	public static double getVanStockValuation(Context context, boolean defaultPriceTier) {
		double stockValuation = 0;
		String columnName = "A.DefaultDebitPrice";

		try {
			if (!defaultPriceTier) {
				switch (AppSettings.getTaxCalcMode()) {
				case 0:
					columnName = "A.DefaultDebitPrice";
					break;
				case 1:
					columnName = "A.Weight";
					break;
				case 2:
					columnName = "A.Volume";
					break;
				}
			}

			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			Map<String, String> parameters = new LinkedHashMap<String, String>();

			parameters.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
			parameters.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
			// The column goes in as a bare name, not as a quoted value; only the fixed names
			// chosen above reach it.
			parameters.put("\\?strColName", columnName);

			String query = globalContext.database.buildProcedureSql("clsCommon_getVanStockValuation", parameters);

			Cursor dbCursor = null;
			if (query != null && !query.equals("")) {
				dbCursor = globalContext.database.query(query, null);
			}

			if (dbCursor != null) {
				if (dbCursor.moveToFirst()) {
					// The first column is read as text and parsed. A NULL there makes
					// Double.valueOf throw, and the catch then leaves the valuation at 0.
					stockValuation = Double.valueOf(dbCursor.getString(0));
				}
				dbCursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getVanStockValuation", e, DbCommon.class.getSimpleName());
		}
		return stockValuation;
	}

	/**
	 * Counts the customers planned for the given week and day in RtRouteSequence.
	 * AppConfig.maxItemCount equal to 0 keeps only customers with CustomerStatus 1.
	 * AppConfig.pageSize equal to 0 ignores beatID, while any other pageSize also filters on
	 * A.BeatID. Returns 0 when no row comes back or on error.
	 */
	public static int getNumberOfOutlets(Context context, int routeSequenceWeek, int routeSequenceDay, String beatID) {
		int totalCustomer = 0;
		Cursor cursor = null;

		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			String query = null;
			String filterQuery = "";

			if (AppConfig.maxItemCount == 0)
				filterQuery = "" + " AND B.CustomerStatus = 1";

			if (AppConfig.pageSize == 0) {
				query = "" + "SELECT COUNT(A.CustomerID) AS NumberOfOutlet " + "FROM RtRouteSequence "
						+ " AS A INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "

						+ " WHERE A.SequenceWeek = " + routeSequenceWeek + " AND A.SequenceDay = " + routeSequenceDay
						+ filterQuery;

			} else {
				// beatID is appended without quotes, so only text that SQLite reads as a literal
				// value, such as 12, forms a valid condition.
				query = "" + "SELECT COUNT(A.CustomerID) AS NumberOfOutlet " + "FROM RtRouteSequence "
						+ " AS A INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "

						+ " WHERE A.BeatID = " + beatID + " AND A.SequenceWeek = " + routeSequenceWeek
						+ " AND A.SequenceDay = " + routeSequenceDay + filterQuery;
			}
			if (query != null && !query.equals("")) {
				cursor = globalContext.database.query(query, null);

				if (cursor != null && cursor.moveToFirst()) {
					totalCustomer = cursor.getInt(cursor.getColumnIndex("NumberOfOutlet"));

				}
			}
		}

		catch (Exception ex) {
			FileLogger.logException("getNumberOfQutlets", ex, DbCommon.class.getSimpleName());
		} finally {
			// Closes the cursor on success and on error alike.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return totalCustomer;

	}

	/**
	 * Lists customer-hierarchy entries at the given level and returns the cursor open. With
	 * flagOverall the query is built here and keeps only entries whose Parent_Hierarchy begins
	 * some customer's HierarchyCode; otherwise clsCommon_GetXDCustomerHierarchy supplies it. A
	 * non-null parentCode appends the clsCommon_ParentHierarchy fragment, and rows are sorted by
	 * the active language's name column.
	 */
	public static Cursor getCustomerHierarchy(Context context, int level, String parentCode, boolean flagOverall) {
		Cursor cursor = null;
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			parameters.put("\\?Hierarchy_Level", Integer.toString(level));

			String query;
			if (flagOverall == true) {
				// LIKE Parent_Hierarchy||'%' is a prefix test: parent 01 matches customer codes
				// 01, 0103 and 010305. DISTINCT folds the repeats that arise when several
				// customers share one prefix.
				query = "" + "SELECT DISTINCT A.Parent_Hierarchy,A.Hierarchy_Name,A.Hierarchy_NameA,A.Hierarchy_Code " + " FROM "
						+ "xdCustomerHierarchy AS A INNER JOIN RtCustomer AS B ON B.HierarchyCode LIKE A.Parent_Hierarchy||'%' "
						+ "WHERE Hierarchy_Level =" + level;
			} else {
				query = globalContext.database.buildProcedureSql("clsCommon_GetXDCustomerHierarchy", parameters);
			}

			if (parentCode != null) {
				// Clearing first means the fragment sees only \\?ParentCode, not the level key put
				// above.
				parameters.clear();
				parameters.put("\\?ParentCode", parentCode);
				String childQuery = globalContext.database.buildProcedureSql("clsCommon_ParentHierarchy", parameters);
				// The fragment is joined as raw text after a space, before ORDER BY is added.
				query += " " + childQuery;
			}

			if (query != null && !query.equals("")) {
				// A set language other than the English label sorts on Hierarchy_NameA; an empty
				// or null language, or English, sorts on Hierarchy_Name.
				if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language
						.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					query += " ORDER BY Hierarchy_NameA";
				} else {
					query += " ORDER BY Hierarchy_Name";
				}
				cursor = globalContext.database.query(query, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerHierarchy", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return cursor;
	}

	/**
	 * Returns every unit of measure of the item code, largest Numerator/Denominator ratio first,
	 * with ties ordered by IsBUOM. itemType 0 means item types 1 and 2 together, and a non-zero
	 * authorizedItemList keeps only items on that list. The first query keeps units whose RtUOM
	 * row is absent or has MobileVisible 1; if it yields nothing, it is rerun without that filter.
	 */
	public static Cursor getAllUOMByItemCode(Context context, String itemCode, int itemType, int customerType,
			int locationType, int authorizedItemList) {
		Cursor dbCursor = null;
		XnappPreSalesMain globalContext;
		try {
			String itemTypeStr = null;
			String authorizedItemTable = "";
			globalContext = (XnappPreSalesMain) context.getApplicationContext();

			if (itemType != 0) {
				itemTypeStr = Integer.toString(itemType);
			} else {
				itemTypeStr = "1,2";
			}
			if (authorizedItemList != 0) {
				authorizedItemTable = " INNER JOIN RtAuthorizedItemDetail AS AI ON AI.ItemNumber = A.ItemNumber AND AI.AuthorizedItemListKey = "
						+ authorizedItemList + "";
			}

			// CAST to Float keeps SQLite's integer division from truncating the ratio: 1/12 and
			// 1/6 would both be 0 as integers, while as floats 0.167 sorts before 0.083. The LEFT
			// OUTER JOIN keeps products with no RtUOM row; their B columns are NULL and pass every
			// IS NULL test.
			String query = "SELECT A.ItemNumber, A.IsBUOM, A.Numerator, A.Denominator, A.UnitsOfMeasure, B.MobileVisible, A.UnitCost FROM RtProduct AS A "
					+ authorizedItemTable + " LEFT OUTER JOIN RtUOM AS B ON UPPER(A.UnitsOfMeasure) = UPPER(B.UnitsOfMeasure) "
					+ "WHERE A.ItemTypeCode IN (" + itemTypeStr + ") AND A.ItemCode = '" + sqlEscape(itemCode) + "' "
					+ "AND (B.MobileVisible IS NULL OR B.MobileVisible = " + 1 + ") " + " AND (B.BusinessType IS NULL OR B.BusinessType = "
					+ customerType + ") AND (B.OutletOwnerType IS NULL OR B.OutletOwnerType = " + locationType + ") "
					+ "ORDER BY CAST(Numerator AS Float)/CAST(Denominator AS Float) DESC,IsBUOM";

			dbCursor = globalContext.database.query(query, null);

			// The fallback keeps the customer-type and owner-type filters and drops only the
			// MobileVisible test, so units not marked visible are offered only when no visible one
			// exists.
			if (dbCursor == null || dbCursor.getCount() == 0) {
				if (dbCursor != null)
					dbCursor.close();
				query = "SELECT A.ItemNumber, A.IsBUOM, A.Numerator, A.Denominator, A.UnitsOfMeasure, B.MobileVisible, A.UnitCost FROM RtProduct AS A "
						+ authorizedItemTable + " LEFT OUTER JOIN RtUOM AS B ON UPPER(A.UnitsOfMeasure) = UPPER(B.UnitsOfMeasure) "
						+ "WHERE A.ItemTypeCode IN (" + itemTypeStr + ") AND A.ItemCode = '" + sqlEscape(itemCode) + "' "
						+ "AND (B.BusinessType IS NULL OR B.BusinessType = " + customerType + ") AND (B.OutletOwnerType IS NULL OR B.OutletOwnerType = "
						+ locationType + ") "
						+ "ORDER BY CAST(Numerator AS Float)/CAST(Denominator AS Float) DESC,IsBUOM";
				dbCursor = globalContext.database.query(query, null);
			}

		} catch (Exception e) {
			FileLogger.logException("getAllUOMByItemCode", e, DbCommon.class.getSimpleName());
		}
		return dbCursor;
	}

	/**
	 * Creates and returns a XML String stream including all of the Invoice Line
	 * Item information and the Invoice Header Information
	 *
	 * @param transactionKey
	 *            Transaction key of the invoice
	 * @return The invoice stream data, or null if a set of tags could not be written
	 */
	public static StringWriter createInvoiceXml(int transactionKey, ArrayList<OrderLine> order, int flagForCallingActivity,
			Context context) {
		XmlSerializer xmlSerializer = null;
		StringWriter writer = new StringWriter();
		xmlSerializer = Xml.newSerializer();
		// Header tag names, paired by position with invoiceElements below, 40 each; adding or
		// moving a tag means changing both arrays at the same index.
		String[] invoiceTags = { "LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix",
				"DocumentNumber", "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber",
				"PresoldOrderPrefix", "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
				"TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns", "TotalTaxes",
				"BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged", "VoidIndicator", "TransmitIndicator",
				"NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID", "ProfitCenterID", "NetOffAmountWithTax", "Comments",
				"PONumber", "HeaderDiscountTaxOffset", "ONIPromotionAmount", "DTPromotionAmount", "HeaderLevelTax" };

		String[] invoiceElements;
		// Detail tag names, paired by position with the 32 values built for each line in
		// cstTrnDetailElements.
		String[] invoiceDetailTags = { "LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
				"ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit", "ItemTotalPromotion",
				"ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription", "NetAmount", "UnitsOfMeasure",
				"ItemWeight", "DisplayItemQuantity", "PromotionType", "PromotionPercent", "TaxPercentage", "ConversionFactor",
				"EANNumber", "SequenceNumber", "ItemTransactionType", "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID",
				"Category" };

		String[] cstTrnDetailElements;
		double grossTotal;
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		try {
			xmlSerializer.setOutput(writer);

			// The declaration is written as UTF-8 with standalone true, and the indent-output
			// feature asks the serializer to pretty-print the document.
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xmlSerializer.startTag(null, "InvoiceTransactionXml");

			xmlSerializer.startTag(null, "RtCstTrnHeader");

			// Both header totals start from gross amount plus basket promotion. grossTotal then
			// adds AppSettings.getScaleFactor() percent of it, e.g. 200 with factor 5 gives 200 +
			// 5 * 200 / 100 = 210.
			double totalPromotion = InvoiceWriter.getGrossAmount() + InvoiceWriter.getBasketPromotion();
			double scaleFactor = AppSettings.getScaleFactor();
			grossTotal = totalPromotion + (scaleFactor * totalPromotion) / 100;
			String deliveryDocPrefix = null, transactionType;
			int deliveryDocNo;

			// A caller flag of 10 writes transaction type 10 with the delivery-note prefix and
			// number. Any other flag writes type 2 with the invoice prefix and number.
			if (flagForCallingActivity == 10) {
				transactionType = String.valueOf(10);
				deliveryDocPrefix = RtDocumentDb.getDeliveryNotePrefix();
				deliveryDocNo = RtDocumentDb.getDeliveryNoteNumber();
			} else {
				transactionType = String.valueOf(2);
				deliveryDocPrefix = RtDocumentDb.getInvoicePrefix();
				deliveryDocNo = RtDocumentDb.getInvoiceNumber();
			}

			// Values in invoiceTags order; the empty strings fill tags that get no value here. The
			// delivery date is the device's current time formatted dd/MM/yyyy hh:mm:ss.
			invoiceElements = new String[] { Integer.toString(RouteSession.getLocationId()),
					Integer.toString(RouteSession.getRouteKey()), Integer.toString(VisitSession.getVisitKey()), transactionType,
					deliveryDocPrefix, String.valueOf(deliveryDocNo), Integer.toString(DivisionSession.getDivisionId()),
					Integer.toString(RouteSession.getRouteNumber()), Integer.toString(CustomerSession.getCustomerId()),
					RouteSession.getFiscalDate(), CustomerSession.getCustomerCode(), InvoiceWriter.getSalesOrderType(), "",
					AppUtils.formatCurrentDate("dd/MM/yyyy hh:mm:ss"), String.valueOf(RouteSession.getRouteSequence()), "",
					String.valueOf(InvoiceWriter.getInvoiceValueTotal()),
					String.valueOf(InvoiceWriter.getInvoiceValue()),
					String.valueOf(InvoiceWriter.getReturnValue()), String.valueOf(InvoiceWriter.getDiscountBase()),
					String.valueOf(InvoiceWriter.getDamagedValue()), String.valueOf(InvoiceWriter.getTotalTax()),
					String.valueOf(InvoiceWriter.getNetAmount()), String.valueOf(InvoiceWriter.getPriceLevel()),
					String.valueOf(InvoiceWriter.getFiscalStatus()), String.valueOf(InvoiceWriter.getDispatchStatus()), "", "",
					String.valueOf(InvoiceWriter.getGrossAmount() + InvoiceWriter.getBasketPromotion()), "", "",
					InvoiceWriter.getCostCenter(), InvoiceWriter.getInvoiceReference(), String.valueOf(grossTotal),
					InvoiceWriter.getLoyaltyCode(), InvoiceWriter.getSalesOrderType(),
					String.valueOf(InvoiceWriter.getPromotionAmount()), String.valueOf(globalContext.discount),
					String.valueOf(globalContext.taxRate), String.valueOf(TaxCalculator.lastTaxPercentage) };

			// writeXmlTags hands back the serializer to keep using, or null when a set of tags
			// failed; the null is checked before the next call is made on it.
			xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, invoiceTags, invoiceElements);

			if (xmlSerializer == null)
				return null;

			xmlSerializer.endTag(null, "RtCstTrnHeader");

			// Only lines with a positive quantity are written, so zero and negative lines are left
			// out. The header totals come from InvoiceWriter and are not recomputed from these
			// lines.
			for (OrderLine orderLine : order) {
				if (orderLine.getQuantity() > 0) {

					// Each detail's TransactionType is written as 1, while the line's own type
					// goes to ItemTransactionType. ItemPrice is picked by that type: 2 uses the
					// secondary price, 3 the tertiary, and anything else the default. Category
					// costs one getProductHierarchyName query per written line.
					cstTrnDetailElements = new String[] { String.valueOf(RouteSession.getLocationId()),
							String.valueOf(RouteSession.getRouteKey()), String.valueOf(VisitSession.getVisitKey()),
							String.valueOf(transactionKey), String.valueOf(1), orderLine.getItemNumber(), orderLine.getItemCode(),
							String.valueOf(orderLine.getQuantity()), String.valueOf(orderLine.getAlternativeQty()),
							String.valueOf(orderLine.getUnitCost()),
							String.valueOf(orderLine.getTransactionType().equals(String.valueOf(2)) ? orderLine.getSecondaryPrice()
									: orderLine.getTransactionType().equals(String.valueOf(3))
											? orderLine.getTertiaryPrice() : orderLine.getDefaultPrice()),
							String.valueOf(orderLine.getItemDeposit()), String.valueOf(orderLine.getItemTotalPromotion()),
							String.valueOf(orderLine.getItemExciseTax()), String.valueOf(orderLine.getPriceChangeIndicator()),
							String.valueOf(orderLine.getFreeGoodFlag()), orderLine.getItemDescription(),
							String.valueOf(orderLine.getNetAmount()), orderLine.getUnitsOfMeasure(), orderLine.getItemWeight(),
							orderLine.getDisplayQuantity(), orderLine.getPromotionType(), orderLine.getPromotionPercent(),
							String.valueOf(orderLine.getTaxPercentage()), String.valueOf(orderLine.getConversionFactor()),
							String.valueOf(orderLine.getEanNumber()), orderLine.getSequenceNumber(),
							String.valueOf(orderLine.getTransactionType()), String.valueOf(orderLine.getHeaderPromotionComponent()),
							String.valueOf(orderLine.getItemTaxAmount()),
							String.valueOf(orderLine.getTaxId()), getProductHierarchyName(globalContext, orderLine.getItemCode())
					};

					xmlSerializer.startTag(null, "RtCstTrnDetail");
					xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, invoiceDetailTags, cstTrnDetailElements);

					if (xmlSerializer == null)
						return null;

					xmlSerializer.endTag(null, "RtCstTrnDetail");
				}
			}

			// Closing order matters: the root tag closes, endDocument completes the output, and
			// flush pushes buffered text into the writer. Closing a StringWriter has no effect, so
			// its text stays readable by the caller.
			xmlSerializer.endTag(null, "InvoiceTransactionXml");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			writer.close();

		} catch (Exception e) {
			FileLogger.logException("createInvoiceXml", e, DbCommon.class.getSimpleName());
			return null;
		}

		return writer;
	}

	/**
	 * Creates and returns a XML String stream including all of the Order Line
	 * Item information and the Order Header Information
	 *
	 * @param transactionKey
	 *            Transaction key of the Order
	 * @return The XML stream data in string format, or null if a set of tags could not be written
	 */
	public static StringWriter createOrderXml(int transactionKey, ArrayList<OrderLine> order, String docPrefix, String docNumber,
			Context context) {
		XmlSerializer xmlSerializer = null;
		StringWriter writer = new StringWriter();
		xmlSerializer = Xml.newSerializer();
		// Same header layout as the invoice minus PONumber and HeaderDiscountTaxOffset: 38 tags,
		// paired by position with invoiceElements.
		String[] invoiceTags = { "LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix",
				"DocumentNumber", "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber",
				"PresoldOrderPrefix", "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
				"TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns", "TotalTaxes",
				"BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged", "VoidIndicator", "TransmitIndicator",
				"NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID", "ProfitCenterID", "NetOffAmountWithTax", "Comments",
				"ONIPromotionAmount", "DTPromotionAmount", "HeaderLevelTax" };

		String[] invoiceElements;
		// 28 detail tags, paired by position with cstTrnDetailElements. Unlike the invoice,
		// ExtendedAmount is included, and ItemWeight, ConversionFactor, SequenceNumber,
		// ItemTransactionType and HeaderPromotionComponent are not.
		String[] invoiceDetailTags = { "LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
				"ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit", "ItemTotalPromotion",
				"ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription", "NetAmount", "UnitsOfMeasure",
				"DisplayItemQuantity", "ExtendedAmount", "PromotionType", "PromotionPercent", "TaxPercentage", "ItemTaxAmount1",
				"TaxID", "EANNumber", "Category"};

		String[] cstTrnDetailElements;
		double grossTotal;

		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xmlSerializer.startTag(null, "OrderTransactionXml");

			xmlSerializer.startTag(null, "RtCstTrnHeader");

			// Totals come from ReceiptBase here, not InvoiceWriter. grossTotal adds the
			// scale-factor percentage as in createInvoiceXml, e.g. 80 with factor 10 gives 88.
			double totalPromotion = ReceiptBase.getCartTotal() + ReceiptBase.getPromoDiscountTotal();
			double scaleFactor = AppSettings.getScaleFactor();
			grossTotal = totalPromotion + (scaleFactor * totalPromotion) / 100;

			// The header type is FlagHolder.defaultMode, and the prefix and number come from the
			// caller. The delivery date is today's date as ddMMyyyy, without separators or time.
			invoiceElements = new String[] { Integer.toString(RouteSession.getLocationId()),
					Integer.toString(RouteSession.getRouteKey()), Integer.toString(VisitSession.getVisitKey()),
					String.valueOf(FlagHolder.defaultMode),
					docPrefix,
					docNumber,
					Integer.toString(DivisionSession.getDivisionId()),
					Integer.toString(RouteSession.getRouteNumber()), Integer.toString(CustomerSession.getCustomerId()),
					RouteSession.getFiscalDate(), CustomerSession.getCustomerCode(), ReceiptBase.getPresoldOrderPrefix(), "",
					AppUtils.formatCurrentDate("ddMMyyyy"), String.valueOf(RouteSession.getRouteSequence()), "",
					String.valueOf(ReceiptBase.getNetAmount()), String.valueOf(ReceiptBase.getOrderPriority()),
					String.valueOf(ReceiptBase.getReturnTotal()), String.valueOf(ReceiptBase.getExtraAmount()),
					String.valueOf(ReceiptBase.getReturnDiscount()), String.valueOf(ReceiptBase.getTaxTotal()), String.valueOf(ReceiptBase.getBalanceDue()),
					String.valueOf(ReceiptBase.getOrderTypeFlag()), String.valueOf(ReceiptBase.getCreditFlag()),
					String.valueOf(ReceiptBase.getPriceFlag()), "", "",
					String.valueOf(ReceiptBase.getCartTotal() + ReceiptBase.getPromoDiscountTotal()), "", "",
					ReceiptBase.getOrderNumberText(),
					ReceiptBase.getOrderComment(), String.valueOf(grossTotal), ReceiptBase.getTransactionDateTime(),
					String.valueOf(globalContext.discount), String.valueOf(globalContext.taxRate), String.valueOf(TaxCalculator.lastTaxPercentage) };

			xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, invoiceTags, invoiceElements);

			if (xmlSerializer == null)
				return null;

			xmlSerializer.endTag(null, "RtCstTrnHeader");

			for (OrderLine orderline : order) {

				if (orderline.getQuantity() > 0) {

					// Unlike the invoice, each detail carries the line's own TransactionType.
					// Category gets the product hierarchy name only when
					// AppSettings.getLicenseNote() equals AppConstants.primaryDeviceType, ignoring
					// case, and an empty string otherwise, so other devices skip that per-line
					// query.
					cstTrnDetailElements = new String[] { String.valueOf(RouteSession.getLocationId()),
							String.valueOf(RouteSession.getRouteKey()), String.valueOf(VisitSession.getVisitKey()),
							String.valueOf(transactionKey), String.valueOf(orderline.getTransactionType()),
							orderline.getItemNumber(), orderline.getItemCode(), String.valueOf(orderline.getQuantity()),
							String.valueOf(orderline.getAlternativeQty()), String.valueOf(orderline.getUnitCost()),
							String.valueOf(orderline.getTransactionType().equals(String.valueOf(2)) ? orderline.getSecondaryPrice()
									: orderline.getTransactionType().equals(String.valueOf(3))
											? orderline.getTertiaryPrice() : orderline.getDefaultPrice()),
							String.valueOf(orderline.getItemDeposit()), String.valueOf(orderline.getItemTotalPromotion()),
							String.valueOf(orderline.getItemExciseTax()), String.valueOf(orderline.getPriceChangeIndicator()),
							String.valueOf(orderline.getFreeGoodFlag()), orderline.getItemDescription(),
							String.valueOf(orderline.getNetAmount()), orderline.getUnitsOfMeasure(),
							orderline.getDisplayQuantity(), String.valueOf(orderline.getExtendedAmount()), orderline.getPromotionType(),
							orderline.getPromotionPercent(), String.valueOf(orderline.getTaxPercentage()),
							String.valueOf(orderline.getItemTaxAmount()), String.valueOf(orderline.getTaxId()),
							orderline.getEanNumber(), AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.primaryDeviceType) ? getProductHierarchyName(globalContext, orderline.getItemCode()) : "" };

					xmlSerializer.startTag(null, "RtCstTrnDetail");
					xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, invoiceDetailTags, cstTrnDetailElements);

					if (xmlSerializer == null)
						return null;

					xmlSerializer.endTag(null, "RtCstTrnDetail");
				}
			}

			xmlSerializer.endTag(null, "OrderTransactionXml");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			writer.close();

		} catch (Exception e) {
			FileLogger.logException("createOrderXml", e, DbCommon.class.getSimpleName());
			return null;
		}

		return writer;
	}

	/**
	 * Creates and returns the xml file with collection details
	 *
	 * @param arCustDetail
	 *            pending invoice rows
	 * @param trnArDetail2
	 *            AR detail rows
	 * @param arcknewDetail
	 *            payment rows, keyed by the invoice number written with each row
	 * @param docNumber
	 *            The document number
	 * @param docPrefix
	 *            The document number prefix
	 * @return The String output, or null if a set of tags could not be written
	 */
	public static StringWriter createCollectionsXml(HashMap<String, HashMap<String, String>> arCustDetail,
			HashMap<String, HashMap<String, String>> trnArDetail2, HashMap<Integer, HashMap<String, String>> arcknewDetail, int docNumber,
			String docPrefix) {
		XmlSerializer xmlSerializer;
		StringWriter writer = new StringWriter();
		xmlSerializer = Xml.newSerializer();
		try {

			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xmlSerializer.startTag(null, "CollectionsXml");

			// Tag lists for the four sections. Each value is fetched from a row map under the same
			// tag name, so the row maps need these exact keys; an absent key yields a null value.
			String[] RtArCustTags = { "DocumentPrefix", "DocumentNumber", "TransactionDateTime", "DivisionID" };
			String[] RtArCustDetail = { "AmountBal", "BalanceAmount", "PaidAmount", "InvoicePrefix", "AmountPaid", "LoyaltyPoints",
					"InvoiceNumber" };
			String[] RtArCustDetailOpenInvoices = { "AlreadyPaid", "BalanceAmount", "PaidAmount", "InvoicePrefix",
					"TotalInvoiceAmount", "InvoiceDate", "InvoiceNumber", "SAPNo" };
			// The last RTCCD tag, InvoiceNumber, is not read from the row map but filled with the
			// outer Integer key.
			String[] RtArCknewDetail = { "CCDID", "TypeCode", "CheckNumber", "CheckDate", "BankDetails", "BranchDetails", "Amount",
					"PaymentIndicator", "UpdateIndicator", "Comment", "InvoiceNumber" };

			// The header carries the caller's prefix and number, the device's current time as
			// yyyy-MM-dd HH:mm:ss, and the current division.
			xmlSerializer.startTag(null, "RtCstTrnHeader");
			xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, RtArCustTags,
					new String[] { docPrefix, String.valueOf(docNumber),
							AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"),
							String.valueOf(DivisionSession.getDivisionId()) });

			if (xmlSerializer == null)
				return null;

			xmlSerializer.endTag(null, "RtCstTrnHeader");

			// Sections are written in a fixed order: every PendingInvoice, then every ARDetails,
			// then every RTCCD. Within a section the order is HashMap iteration order, which
			// follows hashing rather than insertion, so elements can come out in a different order
			// from the one they were added in.
			for (String detailOpenInvoice : arCustDetail.keySet()) {
				HashMap<String, String> defaultInvoiceDetails = arCustDetail.get(detailOpenInvoice);
				xmlSerializer.startTag(null, "PendingInvoice");
				xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, RtArCustDetail,
						new String[] { defaultInvoiceDetails.get(RtArCustDetail[0]), defaultInvoiceDetails.get(RtArCustDetail[1]),
								defaultInvoiceDetails.get(RtArCustDetail[2]), defaultInvoiceDetails.get(RtArCustDetail[3]),
								defaultInvoiceDetails.get(RtArCustDetail[4]), defaultInvoiceDetails.get(RtArCustDetail[5]),
								defaultInvoiceDetails.get(RtArCustDetail[6]) });

				if (xmlSerializer == null)
					return null;

				xmlSerializer.endTag(null, "PendingInvoice");

			}
			// As with pending invoices, the outer key only selects the row and is not itself
			// written.
			for (String detailOpenInvoice : trnArDetail2.keySet()) {

				HashMap<String, String> invoiceDetails = trnArDetail2.get(detailOpenInvoice);
				xmlSerializer.startTag(null, "ARDetails");
				xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, RtArCustDetailOpenInvoices,
						new String[] { invoiceDetails.get(RtArCustDetailOpenInvoices[0]), invoiceDetails.get(RtArCustDetailOpenInvoices[1]),
								invoiceDetails.get(RtArCustDetailOpenInvoices[2]), invoiceDetails.get(RtArCustDetailOpenInvoices[3]),
								invoiceDetails.get(RtArCustDetailOpenInvoices[4]), invoiceDetails.get(RtArCustDetailOpenInvoices[5]),
								invoiceDetails.get(RtArCustDetailOpenInvoices[6]), invoiceDetails.get(RtArCustDetailOpenInvoices[7]) });

				if (xmlSerializer == null)
					return null;

				xmlSerializer.endTag(null, "ARDetails");

			}

			// Here the key is written: String.valueOf(count) becomes the payment row's
			// InvoiceNumber, e.g. key 1005 gives <InvoiceNumber>1005</InvoiceNumber>.
			for (Integer count : arcknewDetail.keySet()) {

				HashMap<String, String> defaultInvoiceDetails = arcknewDetail.get(count);
				xmlSerializer.startTag(null, "RTCCD");
				xmlSerializer = AppUtils.writeXmlTags(xmlSerializer, RtArCknewDetail,
						new String[] { defaultInvoiceDetails.get(RtArCknewDetail[0]), defaultInvoiceDetails.get(RtArCknewDetail[1]),
								defaultInvoiceDetails.get(RtArCknewDetail[2]), defaultInvoiceDetails.get(RtArCknewDetail[3]),
								defaultInvoiceDetails.get(RtArCknewDetail[4]), defaultInvoiceDetails.get(RtArCknewDetail[5]),
								defaultInvoiceDetails.get(RtArCknewDetail[6]), defaultInvoiceDetails.get(RtArCknewDetail[7]),
								defaultInvoiceDetails.get(RtArCknewDetail[8]), defaultInvoiceDetails.get(RtArCknewDetail[9]),
								String.valueOf(count) });

				if (xmlSerializer == null)
					return null;

				xmlSerializer.endTag(null, "RTCCD");

			}
			// Any failure above, including a null map passed in, ends in the catch and returns
			// null rather than a partial document.
			xmlSerializer.endTag(null, "CollectionsXml");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			writer.close();
		} catch (Exception e) {
			FileLogger.logException("createCollectionsXml", e, DbCommon.class.getSimpleName());
			return null;
		}
		return writer;
	}

	/**
	 * Finds the first type-1 product with MobileStatus 1 carrying the scanned EAN, sorted by
	 * description and then sequence. It returns the product's code and unit joined by a comma,
	 * e.g. A100,CS, and an empty string when nothing matches. isAllInclusive drops the IsActive =
	 * 1 condition, so inactive products match too.
	 */
	public static String getItemCodeByEAN(Context context, String scannedData, boolean isAllInclusive) {

		String scannedItemCode = "";
		String query = "";
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			// scanned text goes into a quoted SQL literal
			String safeScannedData = scannedData == null ? null : scannedData.replace("'", "''");

			if (isAllInclusive)
				query = "SELECT DISTINCT ItemCode,UnitsOfMeasure FROM RtProduct WHERE EANNumber = '" + safeScannedData
						+ "' AND ItemTypeCode = 1 AND MobileStatus = 1 ORDER BY ItemDescription,SequenceNumber";
			else
				query = "SELECT DISTINCT ItemCode,UnitsOfMeasure FROM RtProduct WHERE EANNumber = '" + safeScannedData
						+ "' AND ItemTypeCode = 1 AND IsActive = 1 AND MobileStatus = 1 ORDER BY ItemDescription,SequenceNumber";

			if (query != null && !query.equals("")) {

				Cursor cursor = globalContext.database.query(query, null);
				if (cursor != null) {

					if (cursor.moveToFirst()) {

						// Concatenation turns a NULL code or unit into the text null, e.g.
						// null,CS.
						scannedItemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
						scannedItemCode += "," + cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));

					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			FileLogger.logException("BarCodeScan", e, DbCommon.class.getSimpleName());
		}
		return scannedItemCode;
	}

	/**
	 * Returns the level-3 product-hierarchy name whose Parent_Hierarchy is a leading part of the
	 * item's HierarchyCode, or NA when there is none or the query fails. Both XML builders use it
	 * for the Category tag.
	 */
	public static String getProductHierarchyName(XnappPreSalesMain globalContext, String itemCode) {
		String hierarchyName = "NA";
		try {
			// substr(P.HierarchyCode, 1, length(PH.Parent_Hierarchy)) cuts the product code to the
			// parent's length before comparing, so parent 0102 matches product code 010203 but not
			// 010302. Only the first matching row is read.
			String sql = "SELECT DISTINCT Hierarchy_Name FROM xdProductHierarchy AS PH INNER JOIN rtProduct AS P "
					+ "WHERE PH.Hierarchy_Level = 3 AND PH.Parent_Hierarchy = substr(P.HierarchyCode, 1, length(PH.Parent_Hierarchy)) AND P.itemCode = '"
					+ sqlEscape(itemCode) + "'";
			Cursor cursor = globalContext.database.query(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// String.valueOf turns a NULL name into the text null rather than keeping NA.
					hierarchyName = String.valueOf(cursor.getString(cursor.getColumnIndex("Hierarchy_Name")));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("createInvoiceXml", ex, DbCommon.class.getSimpleName());
		}
		return hierarchyName;
	}

	/**
	 * Collects bare file names, without folders, from Product Profile, Product Images and Product
	 * Docs under AppConstants.basePath, creating any folder that does not exist. A name present in
	 * two folders is listed twice. An error stops the scan but keeps the names already gathered.
	 */
	public static ArrayList<String> getProductMediaFileNames() {
		ArrayList<String> productMediaFileNames = new ArrayList<String>();
		try {

			ArrayList<File> mediaFolderList = new ArrayList<File>();

			mediaFolderList.add(new File(AppConstants.basePath + "/Product Profile/"));
			mediaFolderList.add(new File(AppConstants.basePath + "/Product Images/"));
			mediaFolderList.add(new File(AppConstants.basePath + "/Product Docs/"));

			for (int j = 0; j < mediaFolderList.size(); j++) {
				// Check if the folder exists, if not create new folder
				if (!mediaFolderList.get(j).exists())
					mediaFolderList.get(j).mkdir();

				if (mediaFolderList.get(j) != null) {
					// listFiles returns null when the path is not a readable directory, e.g. if
					// mkdir above did not succeed; reading its length then throws and ends the
					// scan.
					File[] fileList = mediaFolderList.get(j).listFiles();
					for (int i = 0; i < fileList.length; i++) {
						productMediaFileNames.add(fileList[i].getName());
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getSdCardList", ex, "");
		}
		return productMediaFileNames;
	}

	/**
	 * Returns the distinct customer hierarchies that RtMediaMapping assigns to the named media
	 * version; empty when there are none or on error. The query text is also printed to standard
	 * output.
	 */
	public static ArrayList<String> getCustomerHierarchiesForMedia(Context context, String mediaName, String mediaVersion) {
		Cursor cursor = null;
		ArrayList<String> customerhierarchy = new ArrayList<String>();
		try {

			String query = "SELECT DISTINCT A.CustomerHierarchy FROM RtMediaMapping AS A "
					+ "INNER JOIN RtMediaMaster AS B on A.MediaID =B.MediaID " + "WHERE B.MediaName='" + sqlEscape(mediaName)
					+ "' AND B.VersionNo ='" + sqlEscape(mediaVersion) + "'";

			System.out.println("check for customerHierarchy: " + query);
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			cursor = globalContext.database.query(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					customerhierarchy.add(cursor.getString(cursor.getColumnIndex("CustomerHierarchy")));

				} while ((cursor.moveToNext()));

			}
		} catch (Exception e) {
			FileLogger.logException("displayMediaFiles", e, context.getClass().getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return customerhierarchy;
	}

	/**
	 * Lists the description and amount, both as text, of the type 5 and 6 promotions recorded for
	 * the route and visit on the transaction with the given document prefix and number. Each row
	 * becomes its own map, kept in query order; the list is empty when nothing matches.
	 */
	public static ArrayList<HashMap<String, String>> getPromotionDetails(Context context, String routeKey, String visitKey,
			String documentPrefix, int documentNumber) {
		String sql;
		HashMap<String, String> hmPromo = new HashMap<String, String>();
		Cursor cursor;
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			sql = "" + "SELECT A.PromotionAmount, B.PromotionDescription " + "FROM RtPromoDetail AS A "
					+ "INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber " + " where A.RouteKey = "
					+ routeKey + " and A.VisitKey = " + visitKey + "  and A.PromotionTypeCode in(5,6) "
					+ "and A.TransactionKey IN(SELECT TransactionKey from RtCstTrnHeader where DocumentPrefix = '" + sqlEscape(documentPrefix)
					+ "' and DocumentNumber = " + documentNumber + ")";

			if (sql != null && !sql.equals("")) {
				cursor = globalContext.database.query(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {

						do {
							hmPromo = new HashMap<String, String>();
							hmPromo.put("PromotionDescription", cursor.getString(cursor.getColumnIndex("PromotionDescription")));
							hmPromo.put("PromotionAmount", (cursor.getString(cursor.getColumnIndex("PromotionAmount"))));

							arrayList.add(hmPromo);

						} while (cursor.moveToNext());

					}

					cursor.close();
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getPromotionDetails", e, DbCommon.class.getSimpleName());
		}
		return arrayList;
	}

	/**
	 * Picks the customer's DivisionID and SalesMode and passes them, with a lookup division, to
	 * DivisionSession.loadCreditDetails. When the customer query returns nothing it falls back to
	 * the first RtDivisions row with SalesMode 0. Nothing is loaded when both queries come back
	 * empty.
	 */
	public static void updateDivisionID(int customerID, Context context) {
		try {

			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			// The join has no ON condition, so SQLite pairs the customer with each RtCreditDetail
			// row and LIMIT 1 keeps the first of those pairs.
			String query = "SELECT B.DivisionID, A.SalesMode FROM RtCustomer AS A "
					+ "INNER JOIN RtCreditDetail AS B WHERE A.CustomerID=" + customerID + " LIMIT 1";
			Cursor cursor = globalContext.database.query(query, null);
			int divisionID, divisionLookupID = 0, salesMode = 0;

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
					query = "SELECT DivisionID, 0 AS SalesMode FROM RtDivisions LIMIT 1";
					cursor = globalContext.database.query(query, null);
				}
				if (cursor != null && cursor.moveToFirst()) {

					divisionID = cursor.getInt(cursor.getColumnIndex("DivisionID"));
					// When AppSettings.getFooterText() is not blank and the customer's division
					// lookup flag is 1, the lookup division is the RtDivisions row whose code
					// equals that text, or 0 if none does. Otherwise it is the DivisionID just
					// read.
					if (!AppSettings.getFooterText().trim().equals("") && CustomerSession.getDivisionLookupFlag() == 1) {
						divisionLookupID = getDivisionIDByCode(context);
					} else {
						divisionLookupID = divisionID;
					}
					salesMode = cursor.getInt(cursor.getColumnIndex("SalesMode"));

					// The (byte) cast keeps only the low 8 bits, so SalesMode arrives unchanged
					// only within -128 to 127; 200 would arrive as -56.
					new DivisionSession(context).loadCreditDetails(customerID, divisionID, divisionLookupID, (byte) salesMode);

				}
				cursor.close();
			}
		}

		catch (Exception e) {
			FileLogger.logException("getDivisionID", e, context.getClass().getSimpleName());
		}
	}

	/**
	 * Overwrites one question's response in one survey for the given route and visit.
	 * AppSettings.getFlag528() equal to 1 targets xdSurveyResponse and any other value
	 * RtSurveyResponse. Nothing is inserted when no row matches.
	 */
	public static void updateSurvey(Context context, int routeKey, int visitKey, int questionID, int surveyID, String response) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			String query;
			// the response goes into a quoted SQL literal
			String safeResponse = response == null ? null : response.replace("'", "''");
			if (AppSettings.getFlag528() == 1) {
				query = "UPDATE xdSurveyResponse set SurveyResponse='" + safeResponse + "' WHERE RouteKey=" + routeKey + " AND VisitKey="
						+ visitKey + " AND QuestionID=" + questionID + " AND SurveyID =" + surveyID;
			}else {
				 query = "UPDATE RtSurveyResponse set SurveyResponse='" + safeResponse + "' WHERE RouteKey=" + routeKey + " AND VisitKey="
						+ visitKey + " AND QuestionID=" + questionID + " AND SurveyID =" + surveyID;
			}


			globalContext.database.execute(query);
		} catch (Exception ex) {
			FileLogger.logException("updateSurvey", ex, context.getClass().getSimpleName());
		}
	}

	/**
	 * Adds one RtOrderComments row with the signature path and upload status. Failures go only to
	 * printStackTrace, not to FileLogger as elsewhere in this class.
	 */
	public static void insertOrderComments(Context context, int routeKey, int visitKey, int transactionKey, String sigPath, int uploadStatus) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {

			String query = "INSERT INTO RtOrderComments ( RouteKey, VisitKey, TransactionKey, SignaturePath, SignatureUploadStatus) VALUES(" + routeKey
					+ "," + visitKey + "," + transactionKey + "," + AppUtils.sqlQuoteOrNull(sigPath) + "," + uploadStatus + ")";
			globalContext.database.execute(query);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Writes key into the column named by fieldname on the RtOrderComments rows of the route,
	 * visit and transaction. fieldname is inserted as a bare column name and has to name an
	 * existing column, while key is quoted. Unlike savePhotoPath, nothing is inserted when no row
	 * matches.
	 */
	public static void updateRtOrderComments(Context context, int routeKey, int visitKey, int transactionKey, String key, String fieldname) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			String query = "UPDATE RtOrderComments set " + fieldname + " = '" + sqlEscape(key) + "' WHERE RouteKey=" + routeKey + " AND VisitKey="
					+ visitKey + " AND TransactionKey=" + transactionKey;
			globalContext.database.execute(query);
		} catch (Exception e) {
			FileLogger.logException("updateRtOrderComments", e, context.getClass().getSimpleName());
		}
	}

	/**
	 * Recomputes daily KPI achievements from stored transactions and writes them into one target
	 * table. Case 1 uses RtRouteTarget for the route, 2 RtBeatTarget for the beat or the week and
	 * day, and 3 RtCustomerTarget for the current customer. All figures are gathered first, then
	 * each code in kpiArray picks one and writes it to DailyAchievement. A case outside 1 to 3
	 * leaves the conditions empty, so the first query fails and the catch logs it with nothing
	 * written.
	 */
	public static void nonNormsRealTimeUpdate(Context context, int nonNormCase, ArrayList<String> kpiArray) {

		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		String sql, tableName = "", condition = "", targetCondition = "", routeSequenceCondition = "";
		int kpiValue = 0, bpValue = 0, achieved = 0, totalCustomer = 0, lineSKUsPerCustomer = 0;
		int distinctLineSKUs = 0, distinctLineCustomer = 0, taskValue = 0, assortmentAchieved = 0, transactionType;


		// Route types 3, 4 and 8 take FlagHolder.defaultMode as the transaction type, type 6 takes
		// 10, and every other type takes 2.
		if (RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3
				|| RouteSession.getRouteType() == 8)
			transactionType = FlagHolder.defaultMode;
		else if (RouteSession.getRouteType() == 6)
			transactionType = 10;
		else
			transactionType = 2;

		try {
			switch (nonNormCase) {
			case 1:
				tableName = "RtRouteTarget";
				condition = "CTH.RouteKey = " + RouteSession.getRouteKey();
				targetCondition = "RouteNumber = " + RouteSession.getRouteNumber();
				break;
			case 2:
				tableName = "RtBeatTarget";
				condition = "CTH.BeatID = " + RouteSession.getBeatId();
				// With AppConfig.pageSize 1, beat targets are matched by beat. The exception is
				// when a target row exists with no BeatID and week and day 0; then those rows are
				// the ones updated. Any other pageSize matches week and day instead, for the
				// transactions, the targets and the route sequence alike.
				if (AppConfig.pageSize == 1) {
					sql = "SELECT COUNT(*) FROM RtBeatTarget WHERE BeatID IS NULL AND WeekNumber = 0 AND DayNumber = 0";
					boolean blnBeatTarget = (Integer.parseInt(globalContext.database.queryString(sql)) > 0);
					if (blnBeatTarget)
						targetCondition = " WeekNumber = 0 AND DayNumber = 0";
					else
						targetCondition = " BeatID = " + RouteSession.getBeatId();
				} else {
					condition = "CTH.WeekNumber = " + RouteSession.getRouteWeekNumber() + " AND CTH.DayNumber = " + RouteSession.getRouteDayNumber();
					targetCondition = "WeekNumber = " + RouteSession.getRouteWeekNumber() + " AND DayNumber = " + RouteSession.getRouteDayNumber();
					routeSequenceCondition = "WHERE RS.SequenceWeek = " + RouteSession.getRouteWeekNumber() + " AND RS.SequenceDay = "
							+ RouteSession.getRouteDayNumber();
				}
				break;
			case 3:
				tableName = "RtCustomerTarget";
				condition = "CTH.CustomerID = " + CustomerSession.getCustomerId();
				targetCondition = "CustomerID = " + CustomerSession.getCustomerId();
				routeSequenceCondition = "WHERE RS.CustomerID = " + CustomerSession.getCustomerId();
				break;
			}

			// SalesAch sums TotalDebitSales of non-void headers with positive quantity and value;
			// the long result is narrowed to int.
			sql = "SELECT COALESCE(SUM(TotalDebitSales),0) AS SalesAch FROM RtCstTrnHeader AS CTH WHERE "
					+ "TransactionType = " + transactionType + " AND TotalQuantity > 0 AND VoidIndicator = 0 AND TotalDebitSales > 0 AND "
					+ condition;
			achieved = (int) globalContext.database.queryLong(sql);

			// The number of such headers; it feeds the TSD code.
			sql = "SELECT COALESCE(COUNT(DocumentNumber),0) AS DocumentCount FROM RtCstTrnHeader AS CTH WHERE "
					+ "TransactionType = " + transactionType + " AND TotalQuantity > 0 AND VoidIndicator = 0 AND TotalDebitSales > 0 AND "
					+ condition;
			distinctLineCustomer = (int) globalContext.database.queryLong(sql);

			// Distinct customers with such a header, counted on transaction type 1 rather than the
			// type chosen above. It feeds ECO and the BP and LPPC figures.
			sql = "SELECT COALESCE(COUNT(TotalCustomer.CustomerID),0) AS PRODAch FROM (SELECT DISTINCT CustomerID FROM RtCstTrnHeader AS CTH "
					+ "WHERE TransactionType = 1 AND TotalQuantity > 0 AND VoidIndicator = 0 AND TotalDebitSales > 0 AND " + condition + " ) AS TotalCustomer";
			totalCustomer = (int) globalContext.database.queryLong(sql);

			// Detail lines with positive quantity whose own type is the chosen one, under non-void
			// type-1 headers; it feeds TLS.
			sql = "SELECT COALESCE(COUNT(CTD.ItemNumber), 0) AS TLSD " + "FROM RtCstTrnHeader AS CTH "
					+ "INNER JOIN RtCstTrnDetail AS CTD " + "ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey "
					+ "WHERE CTH.TransactionType = 1 AND CTD.TransactionType = " + transactionType + " AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0 AND "
					+ condition;
			distinctLineSKUs = (int) globalContext.database.queryLong(sql);

			// Integer division with a zero guard: 7 lines over 3 customers gives 2, and no
			// customers leaves 0.
			if (totalCustomer > 0)
				lineSKUsPerCustomer = distinctLineSKUs / totalCustomer;

			sql = "SELECT COALESCE(COUNT(TotalCustomer.CustomerID),0) AS CustCount " + "FROM "
					+ "(SELECT DISTINCT C.CustomerID "
					+ "FROM RtRouteSequence AS RS INNER JOIN RtCustomer AS C ON C.CustomerID = RS.CustomerID " + "WHERE C.CustomerStatus = 1 and "
					+ "RS.SequenceWeek = " + RouteSession.getRouteWeekNumber() + " AND RS.SequenceDay = " + RouteSession.getRouteDayNumber() + " ) "
					+ "AS TotalCustomer";
			bpValue = (int) globalContext.database.queryLong(sql);
			// BP is the share of planned active customers who bought, in whole percent: 6 buyers
			// out of 8 planned gives 6 * 100 / 8 = 75. With no planned customer the count itself,
			// 0, is kept.
			if (bpValue > 0)
				bpValue = totalCustomer * 100 / bpValue;

			// routeSequenceCondition is empty for the route case and for the pageSize 1 beat case.
			// In those cases every task response joined to any route-sequence row is counted.
			sql = "SELECT COALESCE(COUNT(TASKID),0) AS TaskCount " + "FROM RtTaskResponse AS TR "
					+ "INNER JOIN RtRouteSequence AS RS ON RS.CustomerID = TR.CustomerID " + routeSequenceCondition;
			taskValue = (int) globalContext.database.queryLong(sql);

			// ASSORTMENT sums the DailyAchievement already stored for KPIs marked
			// IncludeInAssortment. It is read before the loop below writes this call's values, so
			// it reflects the rows as they stood before this call.
			sql = "SELECT SUM(RT.DailyAchievement) AS DailyAchievement FROM " + tableName + " AS RT "
					+ "INNER JOIN RtKPICalculationLogic AS KCL "
					+ "ON UPPER(KCL.KPIIndicator) = UPPER(RT.KPIIndicator) "
					+ "WHERE KCL.IncludeInAssortment = 1 AND " + targetCondition ;
			assortmentAchieved = (int) globalContext.database.queryLong(sql);

			// Codes are matched ignoring case; a code not listed below keeps 0 and is therefore
			// not written.
			for (int i = 0; i < kpiArray.size(); i++) {
				String kpiCode = kpiArray.get(i);
				kpiValue = 0;

				// check for different kpi and assign achieved value accordingly
				if (kpiCode.equalsIgnoreCase("SALES"))
					kpiValue = achieved;
				else if (kpiCode.equalsIgnoreCase("TSD"))
					kpiValue = distinctLineCustomer;
				else if (kpiCode.equalsIgnoreCase("ECO"))
					kpiValue = totalCustomer;
				else if (kpiCode.equalsIgnoreCase("TLS"))
					kpiValue = distinctLineSKUs;
				else if (kpiCode.equalsIgnoreCase("LPPC"))
					kpiValue = lineSKUsPerCustomer;
				else if (kpiCode.equalsIgnoreCase("BP"))
					kpiValue = bpValue;
				else if (kpiCode.equalsIgnoreCase("TASK"))
					kpiValue = taskValue;
				else if (kpiCode.equalsIgnoreCase("ASSORTMENT"))
					kpiValue = assortmentAchieved;

				// only positive achievements are written
				if (kpiValue > 0) {
					// The new value replaces, not adds to, DailyAchievement on every target row of
					// that KPI that meets targetCondition.
					sql = "UPDATE " + tableName + " SET DailyAchievement = " + kpiValue + " WHERE KPIIndicator = '" + sqlEscape(kpiCode) + "' AND "
							+ targetCondition;
					globalContext.database.execute(sql);
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("nonNormsRealTimeUpdate", ex, context.getClass().getSimpleName());
		}
	}

	/**
	 * Deletes local media no longer listed: each name in allMediaFiles that matches no entry of
	 * prodMedia, ignoring case, is removed from the folder its extension selects. Video extensions
	 * map to Product Profile, document ones to Product Docs and image ones to Product Images.
	 * Names with another extension, or none, are left in place.
	 */
	public static void deleteMediaFiles(String[] prodMedia, ArrayList<String> allMediaFiles) {
		try {
			ArrayList<String> mediaFileToDelete = new ArrayList<String>();
			boolean skipDownload;
			// Nested scan, one pass over prodMedia per local name; the flag marks names that are
			// still wanted.
			for (int i = 0; i < allMediaFiles.size(); i++) {
				skipDownload = false;
				for (int j = 0; j < prodMedia.length; j++) {
					if (allMediaFiles.get(i).equalsIgnoreCase(prodMedia[j])) {
						skipDownload = true;
						break;
					}
				}
				if (!skipDownload) {
					mediaFileToDelete.add(allMediaFiles.get(i));
				}
			}
			for (int i = 0; i < mediaFileToDelete.size(); i++) {
				File myFile = null;
				String destPath = AppConstants.basePath;
				// The extension is taken from the last dot and compared ignoring case: clip.v2.MP4
				// gives .MP4 and is looked for in Product Profile.
				String extn = mediaFileToDelete.get(i).contains(".") ? mediaFileToDelete.get(i)
						.substring(mediaFileToDelete.get(i).lastIndexOf(".")) : "";
				if (extn.equalsIgnoreCase(".3gp")
						|| extn.equalsIgnoreCase(".mkv")
						|| extn.equalsIgnoreCase(".mp4")
						|| extn.equalsIgnoreCase(".avi")
						|| extn.equalsIgnoreCase(".flv")
						|| extn.equalsIgnoreCase(".webm")
						|| extn.equalsIgnoreCase(".ts")) {
					myFile = new File(destPath + "/Product Profile/" + mediaFileToDelete.get(i));
				} else if (extn.equalsIgnoreCase(".pdf")
						|| extn.equalsIgnoreCase(".doc")
						|| extn.equalsIgnoreCase(".docx")
						|| extn.equalsIgnoreCase(".xls")
						|| extn.equalsIgnoreCase(".xlsx")
						|| extn.equalsIgnoreCase(".txt")) {
					myFile = new File(destPath + "/Product Docs/" + mediaFileToDelete.get(i));
				} else if (extn.equalsIgnoreCase(".jpg")
						|| extn.equalsIgnoreCase(".jpeg")
						|| extn.equalsIgnoreCase(".png")
						|| extn.equalsIgnoreCase(".gif")) {
					myFile = new File(destPath + "/Product Images/" + mediaFileToDelete.get(i));
				}
				// Only files that exist are logged and deleted; the result of delete is not
				// checked.
				if (myFile != null && myFile.exists()) {
					FileLogger.writeLevelLog("deleteMediaFile:", mediaFileToDelete.get(i), 5);
					myFile.delete();
				}

			}
		} catch (Exception ex) {
			FileLogger.logException("deleteMediaFile", ex, "");
		}
	}

	/**
	 * True only when RtSessionControl has a first row whose ProgramName is non-empty;
	 * isSessionValid is looser and needs just a row.
	 */
	public static boolean checkSessionControlDetails(Context context) {
		boolean sessionControlRecordFound = false;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) (context.getApplicationContext());
			String query = "SELECT * FROM RtSessionControl";
			Cursor cursor = globalContext.database.query(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String programName = cursor.getString(cursor.getColumnIndex("ProgramName"));
					if (programName != null && programName.length() > 0)
						sessionControlRecordFound = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("checkSessionControlDetails", ex, context.getClass().getSimpleName());
		}
		return sessionControlRecordFound;
	}

	/**
	 * True when the customer has at least one non-void header of type 1, 2, 4, 9, 10 or 12; an
	 * error gives false.
	 */
	public static boolean checkTransactionExists(Context context, int customerID) {
		boolean flag = false;
		String sql;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			sql = "SELECT Count(*) as TotalCount FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 4, 9, 10, 12) AND "
					+ "VoidIndicator = 0 AND  CustomerID = " + customerID;
			if (globalContext.database.queryLong(sql) > 0)
				flag = true;

		} catch (Exception ex) {
			FileLogger.logException("checkTransactionExists", ex, DbCommon.class.getSimpleName());
		}
		return flag;
	}

	/**
	 * Uses AppSettings.getVoidFlag() to decide whether a promotion may still be given under its
	 * route quota. A quota of -1 passes the quota-present test in modes 1, 2 and 3, as any
	 * positive quota does. Mode 1 checks only that. Mode 2 also needs quota minus used to be
	 * positive and otherwise asks availablePromotionDetails. Mode 0 always passes, and modes
	 * outside 0 to 3 fail.
	 */
	public static boolean validRoutePromotionQuota(Context context, int promotionPlanNumber, double promotionQuota,
			double promotionQuotaUsed, String promotionQuotaCode) {

		boolean validRoutePromotionQuota = false;
		try {
			if (AppSettings.getVoidFlag() == 1) {
				if (promotionQuota > 0 || promotionQuota == -1) {
					validRoutePromotionQuota = true;
				}
			} else if (AppSettings.getVoidFlag() == 2) {
				if (promotionQuota > 0 || promotionQuota == -1) {
					// Remaining quota must be above zero: quota 10 with 10 used gives 0 and falls
					// to availablePromotionDetails. A quota of -1 falls there too, since -1 minus
					// any non-negative use is not positive.
					if (promotionQuota - promotionQuotaUsed > 0) {
						validRoutePromotionQuota = true;
					} else {
						validRoutePromotionQuota = availablePromotionDetails(context, promotionPlanNumber, promotionQuotaCode);
					}
				} else {
					validRoutePromotionQuota = availablePromotionDetails(context, promotionPlanNumber, promotionQuotaCode);
				}
			} else {
				// mode 0 always passes, mode 3 needs a remaining or unlimited quota
				if (AppSettings.getVoidFlag() == 0
						|| AppSettings.getVoidFlag() == 3 && (promotionQuota > 0 || promotionQuota == -1)) {
					// && binds tighter than ||, so the quota test applies to mode 3 only and mode
					// 0 reaches this line unconditionally.
					validRoutePromotionQuota = true;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("validRoutePromotionQuota", ex, context.getClass().getSimpleName());
		}
		return validRoutePromotionQuota;
	}

	/**
	 * Returns false only when a count that ran finds no RtPromoDetail row for the plan number or
	 * quota code on the transaction held in the application's selectedRow. It starts at true, so
	 * an error also yields true.
	 */
	public static boolean availablePromotionDetails(Context context, int promotionPlanNumber, String promotionQuotaCode) {

		Cursor cursor;
		boolean availablePromotion = true;
		String sql;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			// The OR sits inside brackets so the TransactionKey condition applies to both
			// alternatives.
			sql = "" + "SELECT COUNT(A.PromotionPlanNumber) AS Available FROM RtPromoDetail AS A "
					+ "INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber "
					+ "WHERE (B.PromotionPlanNumber = " + promotionPlanNumber + " OR B.PromotionQuotaCode = '" + sqlEscape(promotionQuotaCode)
					+ "') AND TransactionKey = " + globalContext.selectedRow;
			if (!sql.equals("")) {
				cursor = globalContext.database.query(sql, null);

				int available = 0;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						available = cursor.getInt(cursor.getColumnIndex("Available"));
					}
					cursor.close();
				}
				if (available == 0)
					availablePromotion = false;
			}
		} catch (Exception ex) {
			FileLogger.logException("availablePromotionDetails", ex, context.getClass().getSimpleName());
		}

		return availablePromotion;
	}

	/**
	 * True when at least one listed name with a known extension is absent from the folder that
	 * extension selects, using the same extension-to-folder map as deleteMediaFiles. Names with an
	 * unknown extension are never reported. The loop checks every name rather than stopping at the
	 * first hit.
	 */
	public static boolean hasMissingMediaFiles(String[] prodMedia) {
		boolean newUpdate = false;
		try {
			for (int i = 0; i < prodMedia.length; i++) {
				File myFile = null;
				String destPath = AppConstants.basePath;
				String extn = prodMedia[i].contains(".") ? prodMedia[i].substring(prodMedia[i].lastIndexOf(".")) : "";
				if (extn.equalsIgnoreCase(".3gp") || extn.equalsIgnoreCase(".mkv")
						|| extn.equalsIgnoreCase(".mp4") || extn.equalsIgnoreCase(".avi")
						|| extn.equalsIgnoreCase(".flv") || extn.equalsIgnoreCase(".webm")
						|| extn.equalsIgnoreCase(".ts")) {
					myFile = new File(destPath + "/Product Profile/" + prodMedia[i]);
				} else if (extn.equalsIgnoreCase(".pdf") || extn.equalsIgnoreCase(".doc")
						|| extn.equalsIgnoreCase(".docx") || extn.equalsIgnoreCase(".xls")
						|| extn.equalsIgnoreCase(".xlsx") || extn.equalsIgnoreCase(".txt")) {
					myFile = new File(destPath + "/Product Docs/" + prodMedia[i]);
				} else if (extn.equalsIgnoreCase(".jpg") || extn.equalsIgnoreCase(".jpeg")
						|| extn.equalsIgnoreCase(".png") || extn.equalsIgnoreCase(".gif")) {
					myFile = new File(destPath + "/Product Images/" + prodMedia[i]);
				}

				if (myFile != null && !myFile.exists()) {
					newUpdate = true;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("newMediaFile", ex, "");
		}
		return newUpdate;
	}

	/**
	 * Sums Volume times the stocked cases (three locations plus shelf) over the available
	 * inventory rows of the customer's visit taken from RtCstOpControl. A product of volume 2 with
	 * 3, 1, 0 and 2 cases contributes 2 * 6 = 12.
	 */
	public static double getOutletInventory(int customerID, Context context) {
		double totalVolume = 0;
		try {
			// The WHERE clause tests B's columns, so only products with a matching available
			// inventory row take part. If the sub-select finds several visits, SQLite uses the
			// first one it returns.
			String outletInventoryQuery = "" + "SELECT SUM(A.Volume * (B.QtyLoc1Case + B.QtyLoc2Case + B.QtyLoc3Case + B.ShelfStockCase)) "
					+ "AS TotalVolume FROM " + "rtproduct AS A LEFT OUTER JOIN RtCustomerInventory AS B " + "WHERE A.itemNumber = B.itemNumber "
					+ " AND B.Available = 1 " + " AND B.Visitkey = " + "(SELECT VisitKey FROM RtCstOpControl WHERE CustomerID = " + customerID + ")";

			Cursor dbCursor = null;
			if (outletInventoryQuery != null && !outletInventoryQuery.equals(""))
				dbCursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(outletInventoryQuery, null);

			if (dbCursor != null) {
				if (dbCursor.moveToFirst()) {
					totalVolume = dbCursor.getDouble(dbCursor.getColumnIndex("TotalVolume"));
				}
				dbCursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getOutletInventory", e, context.getClass().getSimpleName());
		}
		return totalVolume;
	}

	/**
	 * Runs clsCommon_GetCustomerCategoryDetails for the category type and returns the open cursor,
	 * or null.
	 */
	public static Cursor getCustomerCategoryDetails(Context context, int typeCode) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?CategoryType", Integer.toString(typeCode));
			String query = globalContext.database.buildProcedureSql("clsCommon_GetCustomerCategoryDetails", parameters);
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getCustomerCategoryDetails", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCursor;
	}

	/**
	 * Lists product-hierarchy entries at the level that begin the HierarchyCode of at least one
	 * base-unit, type-1 product. The list can be narrowed by the clsCommon_ParentHierarchy
	 * fragment and is sorted by the active language's name column. Returns the open cursor or
	 * null; the outer catch rethrows anything unchanged.
	 */
	public static Cursor getProductHierarchy(Context context, int level, String parentCode) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			Cursor cursor = null;
			try {
				XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
				
				parameters.put("\\?Hierarchy_Level", Integer.toString(level));
				// Same prefix test as getCustomerHierarchy: parent 05 matches product code 0512.
				String query = ""
						+ "SELECT DISTINCT A.Parent_Hierarchy, A.Hierarchy_Name, A.Hierarchy_NameA "
						+ "FROM xdProductHierarchy AS A INNER JOIN RtProduct "
						+ "AS B ON B.HierarchyCode LIKE A.Parent_Hierarchy||'%' "
						+ "WHERE B.IsBUOM = 1 and B.ItemTypeCode = 1 AND Hierarchy_Level =" + level;
				if (parentCode != null) {
					parameters.clear();
					parameters.put("\\?ParentCode", parentCode);
					String childQuery = globalContext.database.buildProcedureSql("clsCommon_ParentHierarchy", parameters);
					query += " " + childQuery;
				}

				if (query != null && !query.equals("")) {
					if (AppConfig.language != null && AppConfig.language.length() != 0
							&& !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
						query += " ORDER BY Hierarchy_NameA";
					} else {
						query += " ORDER BY Hierarchy_Name";
					}
					cursor = globalContext.database.query(query, null);
				}

			} catch (Exception e) {
				FileLogger.logException("getProductHierarchy", e, DbCommon.class.getSimpleName());
			}
			return cursor;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Looks up a category's description through clsCommon_GetCategoryDescription. A null or empty
	 * catNumber skips the query and gives an empty string, as does an error.
	 */
	public static String getCategoryDescription(Context context, String catNumber, int typeCode) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		String catDesc = "";
		String query;
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		try {
			if (catNumber != null && catNumber.length() > 0) {
				parameters.put("\\?CategoryNumber", catNumber);
				parameters.put("\\?CategoryType", Integer.toString(typeCode));
				query = globalContext.database.buildProcedureSql("clsCommon_GetCategoryDescription", parameters);
				catDesc = globalContext.database.queryString(query);
			}
		} catch (Exception ex) {
			FileLogger.logException("getCategoryDescription", ex, DbCommon.class.getSimpleName());
			return "";
		}
		return catDesc;
	}

	/**
	 * The code a bill-to customer uses for the item, read from RtCustomerProduct; empty when no
	 * row matches, null when the row holds NULL.
	 */
	public static String getCustomerItemCode(Context context, String billToCustomer, String itemNumber) {
		String customerItemCode = "";
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		try {
			String query = "SELECT CustomerItemCode from RtCustomerProduct "
					+ "WHERE BillToCustomer = '" + sqlEscape(billToCustomer) + "' AND ItemNumber = '" + sqlEscape(itemNumber) + "'";
			if (query != null && !query.equals("")) {
				Cursor cursor = globalContext.database.query(query, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						customerItemCode = cursor.getString(cursor.getColumnIndex("CustomerItemCode"));
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerItemCode", e, DbCommon.class.getSimpleName());
		}
		return customerItemCode;
	}

	/**
	 * Stores filePath in the column named by Score on the task's top-level response row, the one
	 * with SubTaskID NULL, leaving sub-task rows alone. Score is inserted as a bare column name
	 * and has to be one.
	 */
	public static void updateTaskURL(Context context, int routeKey, int visitKey, int taskID, String filePath, String Score) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		try {
			String sql = "UPDATE RtTaskResponse" + " SET " + Score + " = " + "'" + sqlEscape(filePath) + "'" + " WHERE RouteKey = " + routeKey
					+ " AND VisitKey = " + visitKey + " AND TaskID = " + taskID + " AND SubTaskID IS null";

			globalContext.database.execute(sql);
		} catch (Exception e) {
			FileLogger.logException("updateTaskURL", e, context.getClass().getSimpleName());
		}
	}

	/**
	 * Runs each Statements row of RtDBTableUpdates as SQL in cursor order and returns true once at
	 * least one has run. A failing statement stops the loop; the ones before it stay applied and
	 * the result still reports true. The rows are not deleted here, so hasDbTableUpdates keeps
	 * reporting them.
	 */
	public static boolean executeDBStatements(Context context) {
		boolean dbTableUpdated = false;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			String query = "SELECT Statements FROM RtDBTableUpdates";
			Cursor cursor = globalContext.database.query(query, null);

			if (cursor != null) {
				String statement;
				if (cursor != null && cursor.moveToFirst()) {
					do {
						statement = cursor.getString(cursor.getColumnIndex("Statements"));
						globalContext.database.execute(statement);
						dbTableUpdated = true;
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (Exception e) {
			FileLogger.logException("executeDBStatements", e, context.getClass().getSimpleName());
		}
		return dbTableUpdated;
	}

	/**
	 * Looks the name up in sqlite_master ignoring case, so rtproduct finds RtProduct. It has no
	 * catch, so a failing query reaches the caller.
	 */
	public static boolean tableExists(Context context, String tableName) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		String query = "SELECT DISTINCT tbl_name " + "FROM sqlite_master " + "WHERE tbl_name = '" + sqlEscape(tableName) + "' COLLATE NOCASE";
		Cursor cursor = globalContext.database.query(query, null);
		if (cursor != null) {
			int retValue = cursor.getCount();
			cursor.close();
			return (retValue > 0);
		}
		return false;
	}

	/**
	 * Customer stock of the item for the current visit, in cases: the three location quantities
	 * plus shelf stock, minus ExchangeQty, floored at 0, with each NULL read as 0. Quantities 4,
	 * 2, 0 and 3 with an exchange of 5 give 4; a quantity of 1 with an exchange of 3 gives 0.
	 */
	public static long getCurrentStockByItemNumber(Context context, String itemNumber) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		long qtyInCases = 0;
		try {

			String query = "SELECT "
					+ " CASE WHEN  ((COALESCE(CI.QtyLoc1Case,0) + COALESCE(CI.QtyLoc2Case,0) + COALESCE(CI.QtyLoc3Case,0) + COALESCE(CI.ShelfStockCase,0)) - (COALESCE(CI.ExchangeQty,0))) > 0  THEN ((COALESCE(CI.QtyLoc1Case,0) + COALESCE(CI.QtyLoc2Case,0) + COALESCE(CI.QtyLoc3Case,0) + COALESCE(CI.ShelfStockCase,0)) - (COALESCE(CI.ExchangeQty,0)))  ELSE  0  END AS CSQ "
					+ "FROM RtCustomerInventory AS CI " + "WHERE VisitKey = " + VisitSession.getVisitKey() + " AND ItemNumber = '" + sqlEscape(itemNumber) + "'";

			if (query != null && !query.equals("")) {
				Cursor cursor = globalContext.database.query(query, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						qtyInCases = cursor.getLong(cursor.getColumnIndex("CSQ"));
					}
					cursor.close();

				}
			}

		} catch (Exception e) {
			FileLogger.logException("getCurrentStockByItemNumber", e, DbCommon.class.getSimpleName());
		}

		return qtyInCases;
	}

	/**
	 * All units with their second-language name, which falls back to UnitsOfMeasure when
	 * UnitsOfMeasureA is NULL; returns the open cursor.
	 */
	public static Cursor getAllUOM(Context context) {
		Cursor dbCursor = null;
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT UnitsOfMeasure, COALESCE(UnitsOfMeasureA,UnitsOfMeasure) AS UnitsOfMeasureA from RtUOM";
			dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getAllUOM", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCursor;
	}

	/**
	 * Total Capacity of the customer's assets, as text. It is null when the customer has no
	 * assets, since SUM over no rows is NULL, and also on error.
	 */
	public static String getTotalVolume(int customerID, Context context) {
		String totalVolume = null;
		try {
			String query = "SELECT SUM(Capacity) AS TotalVolume FROM RtAssetDetails WHERE CustomerID = " + customerID;
			Cursor cursor = null;
			if (query != null && !query.equals(""))
				cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					totalVolume = cursor.getString(cursor.getColumnIndex("TotalVolume"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getTotalVolume", e, context.getClass().getSimpleName());
		}
		return totalVolume;
	}

	/**
	 * Reads the Level1_Name to Level9_Name column selected by hierarchyLevel from the first row of
	 * getHierarchyStructure. A level outside 1 to 9, no row or an error gives an empty string. The
	 * cursor from getHierarchyStructure is closed here.
	 */
	public static String getHierarchyLevelName(Context context, String hierarchyCode, int hierarchyLevel) {
		String levelName = "";
		try {
			Cursor cursor = DbCommon.getHierarchyStructure(context, hierarchyCode);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int indexValue;
					switch (hierarchyLevel) {
					case 1:
						indexValue = cursor.getColumnIndex("Level1_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 2:
						indexValue = cursor.getColumnIndex("Level2_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 3:
						indexValue = cursor.getColumnIndex("Level3_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 4:
						indexValue = cursor.getColumnIndex("Level4_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 5:
						indexValue = cursor.getColumnIndex("Level5_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 6:
						indexValue = cursor.getColumnIndex("Level6_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 7:
						indexValue = cursor.getColumnIndex("Level7_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 8:
						indexValue = cursor.getColumnIndex("Level8_Name");
						levelName = cursor.getString(indexValue);
						break;
					case 9:
						indexValue = cursor.getColumnIndex("Level9_Name");
						levelName = cursor.getString(indexValue);
						break;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getHierarchyLevelName", e, context.getClass().getSimpleName());
		}
		return levelName;

	}

	/**
	 * Describes a hierarchy code at a level through clsCommon_GetXDHierarchyDescription. It
	 * prefers Hierarchy_NameA for a non-English language and Hierarchy_Name otherwise, falling
	 * back to the other column when the preferred one is null or empty. Empty input, no row or an
	 * error gives an empty string.
	 */
	public static String getHierarchyDescription(Context context, String hiearchyCode, String hierarchyLevel) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		String hierarchyDesc = "";
		try {
			if (hiearchyCode != null && hiearchyCode.length() > 0) {
				// The code is passed already quoted by AppUtils.sqlQuoteOrNull, while the level
				// goes in as given.
				parameters.put("\\?Parent_Hierarchy", AppUtils.sqlQuoteOrNull(hiearchyCode));
				parameters.put("\\?Hierarchy_Level", hierarchyLevel);
				String query = globalContext.database.buildProcedureSql("clsCommon_GetXDHierarchyDescription", parameters);

				String hierarchyNameA = "Hierarchy_NameA";
				String hierarchyName = "Hierarchy_Name";

				// For English or no language the two names swap, so the first read below is
				// Hierarchy_Name and the fallback is Hierarchy_NameA.
				if (AppConfig.language == null || AppConfig.language.length() == 0
						|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					hierarchyNameA = "Hierarchy_Name";
					hierarchyName = "Hierarchy_NameA";
				}

				if (query != null && query.length() > 0) {
					cursor = globalContext.database.query(query, null);
					if (cursor != null && cursor.moveToFirst()) {
						hierarchyDesc = cursor.getString(cursor.getColumnIndex(hierarchyNameA));
						if (hierarchyDesc == null || hierarchyDesc.length() == 0)
							hierarchyDesc = cursor.getString(cursor.getColumnIndex(hierarchyName));
					}
				}
			}

		} catch (Exception e) {
			FileLogger.logException("getHierarchyDescription", e, DbCommon.class.getSimpleName());
			hierarchyDesc = "";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hierarchyDesc;
	}

	/**
	 * Sets AssetPhotoPath on every RtAssetVerification row of the asset, whatever its route or
	 * visit.
	 */
	public static void updateRtAssetVerification(Context context, int assetID, String photoName) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		try {
			String sql = "UPDATE RtAssetVerification set AssetPhotoPath='" + sqlEscape(photoName) + "' WHERE AssetID=" + assetID;
			globalContext.database.execute(sql);
		} catch (Exception ex) {
			FileLogger.logException("updateRtAssetVerification", ex, context.getClass().getSimpleName());
		}
	}

	/**
	 * Returns {MessageKey, MessageText} of the RtMessage row that the customer's MessageKey3
	 * points to; both entries stay null when there is none.
	 */
	public static String[] getCustomerType(Context context, int customerID) {
		String q;
		String[] customerType = new String[2];
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

		try {
			q = "Select MessageKey,MessageText FROM RtMessage AS A " + "INNER JOIN RtCustomer AS B ON B.MessageKey3 = A.MessageID "
					+ "where B.CustomerID = " + customerID;
			if (q != null && !q.equals("")) {
				Cursor cursor = globalContext.database.query(q, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						customerType[0] = cursor.getString(cursor.getColumnIndex("MessageKey"));
						customerType[1] = cursor.getString(cursor.getColumnIndex("MessageText"));
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerType", e, DbCommon.class.getSimpleName());
		}
		return customerType;
	}

	/**
	 * Customer categories whose CategoryCode equals catCode, sorted by description; catCode is
	 * placed between the quotes as given. Returns the open cursor or null.
	 */
	public static Cursor getCustomerCategoryByCode(Context context, String catCode) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor dbCplist = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT CategoryNumber,CategoryCode, CategoryType,CategoryDescription FROM RtCustomerCategory "
					+ "WHERE CategoryCode in ('" + catCode + "') Order By CategoryDescription";

			if (query != null && !query.equals(""))
				dbCplist = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getCustomerCategoryDetails", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCplist;
	}


	/**
	 * The transaction's detail rows for itemNo whose products are active, base-unit and of item
	 * type 3, 4 or 5, joined with their product data; returns the open cursor or null.
	 */
	public static Cursor getPremiumItems(Context context, String itemNo, int transactionKey) {
		Cursor cursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			String sql = "" + "SELECT "
					+ "CTD.ItemNumber,ItemCode, ItemDescription, ItemDescriptionA, ItemTypeCode, UnitsOfMeasure,Numerator, Denominator "
					+ " FROM RtProduct  AS P INNER JOIN RtCstTrnDetail AS CTD ON CTD.ItemNumber = P.ItemNumber "
					+ " WHERE  " + " IsActive = 1 AND " + " IsBUOM = 1 AND " + " ItemTypeCode IN (3,4,5) AND "
					+ "CTD.TransactionKey = " + transactionKey;

			if (!sql.equals("")) {
				sql += " AND CTD.ItemNumber='" + sqlEscape(itemNo) + "' ";
				cursor = globalContext.database.query(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getPremiumItems", e, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Description of the division from clsCommon_GetDivisionDescription; empty when the statement
	 * is not defined or fails.
	 */
	public static String getDivisionDescription(Context context, int divisionID) {
		String descriptionlist = "";
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?DivisionID", Integer.toString(divisionID));
			String query = globalContext.database.buildProcedureSql("clsCommon_GetDivisionDescription", parameters);
			if (query != null && !query.equals(""))
				descriptionlist = globalContext.database.queryString(query);
		} catch (Exception e) {
			FileLogger.logException("getDivisionDescription", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return descriptionlist;
	}

	/**
	 * Maps ItemNumber to StockValue for each row of clsCommon_GetAllVanStock, run with the current
	 * route and inventory keys. Rows with an empty or NULL item number are skipped, and a repeated
	 * item number keeps the value from its last row.
	 */
	public static Map<String, Double> getAllVanStock(Context context) {
		Map<String, String> parameters = new HashMap<String, String>();
		Map<String, Double> itemStockValueList = new HashMap<String, Double>();
		try {
			parameters.put("\\?RoutKey", String.valueOf(RouteSession.getRouteKey()));
			parameters.put("\\?InventryKey", String.valueOf(RtDocumentDb.getInventoryKey()));
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = globalContext.database.buildProcedureSql("clsCommon_GetAllVanStock", parameters);

			Cursor cursor = null;
			if (query != null && !query.equals(""))
				cursor = globalContext.database.query(query, null);

			String itemNumber;
			double itemStockValue;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
						itemStockValue = cursor.getDouble(cursor.getColumnIndex("StockValue"));

						if (itemNumber != null && itemNumber.length() > 0) {
							itemStockValueList.put(itemNumber, itemStockValue);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getAllVanStock", e, DbCommon.class.getSimpleName());
		}
		return itemStockValueList;
	}

	/**
	 * True when today falls between the media version's StartDate and EndDate, both days included,
	 * compared as yyyy-MM-dd. With no matching row the dates stay null, parsing throws and the
	 * result is false.
	 */
	public static boolean isMediaActive(Context context, String mediaName, String mediaVersion) {
		boolean isActive = false;
		String startDate = null, endDate = null;
		try {

			String query = "SELECT StartDate,EndDate FROM  RtMediaMaster  WHERE MediaName='" + sqlEscape(mediaName) + "' AND VersionNo ='"
					+ sqlEscape(mediaVersion) + "'";
			System.out.println("check for customerHierarchy: " + query);
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			Cursor cursor = globalContext.database.query(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				startDate = cursor.getString(cursor.getColumnIndex("StartDate"));
				endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
			}
			if (cursor != null)
				cursor.close();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date sd = sdf.parse(startDate);
			Date ed = sdf.parse(endDate);

			Date systemDate = new Date();
			String strSystemDate = sdf.format(systemDate);

			// The parsed dates are midnight, so on the start day the current time is already after
			// the start, but on the end day it is never before the end. The two string comparisons
			// add both end days, which makes the range inclusive.
			if ((systemDate.after(sd) && systemDate.before(ed)) || strSystemDate.equals(sdf.format(sd)) || strSystemDate.equals(sdf.format(ed))) {
				isActive = true;
			}
		} catch (Exception e) {
			FileLogger.logException("getMediaStartDate", e, context.getClass().getSimpleName());
		}

		return isActive;
	}

	/**
	 * Van stock of an item code and type for the current route and inventory, summed over all its
	 * rows. Each row counts load plus added minus cut, plus transfers in minus out, minus sales
	 * net of returns, plus end stock minus spoils. Load 10, added 2, cut 1, transfer out 3, sales
	 * 5 and returns 1 give 8 - 4 = 4.
	 */
	public static double getVanStockByItemCode(Context context, String itemCode, int itemType) {

		Map<String, String> parameters = new LinkedHashMap<String, String>();
		double vanStock = 0;
		try {

			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT COALESCE(SUM(((B.LoadQty + B.LoadAddQty - B.LoadCutQty + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty)) + (B.EndStockQty - B.VanSpoilsQty)),0) AS StockValue FROM RtProduct AS A "
					+ "INNER JOIN RtRouteInventory AS B ON A.ItemNumber = B.ItemNumber " + "WHERE B.RouteKey = " + RouteSession.getRouteKey()
					+ " AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() + " " + "AND A.ItemCode = '" + sqlEscape(itemCode)
					+ "' AND A.ItemTypeCode =" + itemType;

			if (query != null && !query.equals("")) {
				Cursor cursor = globalContext.database.query(query, null);

				if (cursor != null && cursor.moveToFirst()) {
					vanStock = cursor.getDouble(cursor.getColumnIndex("StockValue"));
				}
				if (cursor != null) {
					cursor.close();
					
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getVanStockByItemCode", e, DbCommon.class.getSimpleName());
		} finally {
			parameters.clear();
		}
		return vanStock;
	}

	/**
	 * Verification rows that have a photo path. The comparison is with the text null, and rows
	 * whose path is SQL NULL drop out as well, because <> against NULL is never true.
	 */
	public static Cursor getAssetFiles(Context context) {
		Cursor cursor = null;
		try {
			String sql = "" + "SELECT RouteKey, VisitKey, AssetID, AssetPhotoPath FROM RtAssetVerification WHERE AssetPhotoPath <> 'null'";
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(sql, null);
		} catch (Exception ex) {
			FileLogger.logException("getAssetFiles", ex, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Name and URL pairs to download: flag 2 for media only, 3 for task images only, any other
	 * value for both. Media are named MediaName_VersionNo and every task image is named Task. Only
	 * URLs starting with http are taken, which includes https, and UNION removes duplicate
	 * name-and-URL pairs.
	 */
	public static Cursor getDownloadFiles(Context context, int flag) {
		String sql = null;
		Cursor cursor = null;
		try {
			if (flag == 2) {
				sql = ""
						+ "SELECT MediaName ||'_'|| VersionNo AS FileName, DownloadPath FROM RTMediaMaster";
			} else if (flag == 3) {
				sql = ""
						+ "SELECT 'Task' AS FileName, ImageURL AS DownloadPath FROM XnTaskDefinition "
						+ "WHERE ImageURL LIKE 'http%' "

						+ "UNION SELECT 'Task' AS FileName, ImageURL AS DownloadPath FROM XnSubtaskDefinition "
						+ "WHERE ImageURL LIKE 'http%'";
			} else {
				sql = ""
						+ "SELECT MediaName ||'_'|| VersionNo AS FileName, DownloadPath FROM RTMediaMaster "

						+ "UNION SELECT 'Task' AS FileName, ImageURL AS DownloadPath FROM XnTaskDefinition "
						+ "WHERE ImageURL LIKE 'http%' "

						+ "UNION SELECT 'Task' AS FileName, ImageURL AS DownloadPath FROM XnSubtaskDefinition "
						+ "WHERE ImageURL LIKE 'http%'";
			}
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(sql, null);

		} catch (Exception ex) {
			FileLogger.logException("checkSessionControlDetails", ex, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Name of the first customer-hierarchy entry whose parent is the given code, with the same
	 * language preference and fallback as getHierarchyDescription. Empty input, no child or an
	 * error gives an empty string.
	 */
	public static String getChildHierarchyDescription(Context context, String hiearchyCode) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		Cursor cursor = null;
		String hierarchyDesc = "";
		try {
			if (hiearchyCode != null && hiearchyCode.length() > 0) {

				String query = "SELECT Hierarchy_Name, Hierarchy_NameA from "
						+ "xdcustomerhierarchy WHERE parent_hierarchy = '" + sqlEscape(hiearchyCode) + "'";

				String hierarchyNameA = "Hierarchy_NameA";
				String hierarchyName = "Hierarchy_Name";

				if (AppConfig.language == null || AppConfig.language.length() == 0
						|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					hierarchyNameA = "Hierarchy_Name";
					hierarchyName = "Hierarchy_NameA";
				}

				if (query != null && query.length() > 0) {
					cursor = globalContext.database.query(query, null);
					if (cursor != null && cursor.moveToFirst()) {
						hierarchyDesc = cursor.getString(cursor.getColumnIndex(hierarchyNameA));
						if (hierarchyDesc == null || hierarchyDesc.length() == 0)
							hierarchyDesc = cursor.getString(cursor.getColumnIndex(hierarchyName));
					}
				}
			}

		} catch (Exception e) {
			FileLogger.logException("getHierarchyDescription", e, DbCommon.class.getSimpleName());
			hierarchyDesc = "";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hierarchyDesc;
	}

	/**
	 * Runs clsCommon_GetCustomerGeoDetails without parameters and returns the open cursor, or
	 * null.
	 */
	public static Cursor getBeatLocationDetails(Context context) {
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = globalContext.database.buildProcedureSql("clsCommon_GetCustomerGeoDetails");
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);

		} catch (Exception ex) {
			FileLogger.logException("getBeatLocationDetails", ex, DbCommon.class.getSimpleName());
		}
		return dbCursor;
	}

	/**
	 * Active base-unit premium products with a stock quantity. Source 2 sums the van-stock formula
	 * over the route's inventory rows, giving 0 when there are none; other sources take
	 * RtWarehouseInventory's Quantity, 0 when absent. AppSettings.getPremiumItemTypeMode() 2 keeps
	 * type 5, 3 keeps types 3 and 5, and any other mode keeps 3, 4 and 5.
	 */
	public static Cursor getPremiumItemsWithStock(Context context, int stockSource) {
		Cursor cursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			String sql;
			// source 2 reads the van stock, anything else the warehouse stock
			if (stockSource == 2) {
				// The route and inventory keys sit in the join condition, not in WHERE, so the
				// LEFT JOIN still keeps products with no route stock.
				sql = "SELECT A.ItemNumber,ItemCode,A.SequenceNumber, ItemDescription, ItemDescriptionA, ItemTypeCode, UnitsOfMeasure,Numerator, Denominator, COALESCE(SUM(((B.LoadQty + B.LoadAddQty - B.LoadCutQty + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty)) + (B.EndStockQty - B.VanSpoilsQty)),0) AS Quantity FROM RtProduct AS A LEFT JOIN RtRouteInventory AS B ON B.ItemNumber = A.ItemNumber AND B.RouteKey = "
						+ RouteSession.getRouteKey() + " AND B.InventoryKey = " + RtDocumentDb.getInventoryKey()
						+ " WHERE A.IsActive = 1 AND  A.IsBUOM = 1";
			} else {
				sql = "SELECT A.ItemNumber,A.SequenceNumber,ItemCode, ItemDescription, ItemDescriptionA, ItemTypeCode, UnitsOfMeasure,Numerator, Denominator, COALESCE (B.Quantity, 0) AS Quantity FROM RtProduct AS A LEFT JOIN RtWarehouseInventory AS B ON A.ItemNumber = B.ItemNumber WHERE  A.IsActive = 1 AND  A.IsBUOM = 1";
			}

			if (AppSettings.getPremiumItemTypeMode() == 2) {
				sql += " AND  A.ItemTypeCode = 5";
			} else if (AppSettings.getPremiumItemTypeMode() == 3) {
				sql += " AND  A.ItemTypeCode IN (3,5)";
			} else {
				sql += " AND  A.ItemTypeCode IN (3,4, 5)";
			}

			// GROUP BY is appended last because it must follow every WHERE condition; only the van
			// query aggregates.
			if (stockSource == 2) {
				sql += " GROUP BY A.ItemNumber";
			}

			if (!sql.equals(""))
				cursor = globalContext.database.query(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPremiumItems", e, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Runs clsNormsDefinition_GetHierarchyStructure for a hierarchy name and returns the open
	 * cursor; getHierarchyLevelName reads and closes it.
	 */
	public static Cursor getHierarchyStructure(Context context, String hierarchyName) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			Cursor cursor = null;
			try {
				XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
				parameters.put("\\?HierarchyName", hierarchyName);
				String query = globalContext.database.buildProcedureSql("clsNormsDefinition_GetHierarchyStructure", parameters);
				if (!query.equals("") && query != null)
					cursor = globalContext.database.query(query, null);
			} catch (Exception e) {
				FileLogger.logException("getHierarchyStructure", e, context.getClass().getSimpleName());
			}
			return cursor;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Open cursor on CategoryCode4Filter of the current customer's RtCustomerInfo row.
	 */
	public static Cursor getCategoryCode4Filter(Context context) {
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "select CategoryCode4Filter from RtCustomerInfo where CustomerId=" + CustomerSession.getCustomerId();
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getCategoryCode4Filter", e, DbCommon.class.getSimpleName());
		}
		return dbCursor;
	}

	public static Cursor getProductCategoryDetails(Context context, int typeCode) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?CategoryType", Integer.toString(typeCode));
			String query = globalContext.database.buildProcedureSql("clsCommon_GetProductCategoryDetails", parameters);
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getProductCategoryDetails", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCursor;
	}

	/**
	 * Media names (MediaName_VersionNo, without extension) mapped to the hierarchy, plus media
	 * with no mapping at all, which the LEFT OUTER JOIN returns with a NULL CustomerHierarchy. The
	 * hierarchy is matched with LIKE, so % and _ inside it act as wildcards.
	 */
	public static ArrayList<String> getMediaFileNamesForHierarchy(Context context, String customerHierarchy) {
		Cursor cursor = null;
		ArrayList<String> fileNames = new ArrayList<String>();
		try {
			String query = "SELECT MediaName ||'_'|| VersionNo AS FileName FROM RtMediaMaster AS A "
					+ "LEFT OUTER JOIN RtMediaMapping AS B on A.MediaID = B.MediaID "
					+ "WHERE B.CustomerHierarchy like '" + sqlEscape(customerHierarchy) + "' OR B.CustomerHierarchy IS NULL";
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					fileNames.add(cursor.getString(cursor.getColumnIndex("FileName")));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			FileLogger.logException("getMediaFileName", e, context.getClass().getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return fileNames;
	}

	/**
	 * Scans getDivisionDetails in DivisionCode order and returns the DivisionID of the first code
	 * equal to AppSettings.getFooterText(), trimmed and ignoring case. It gives 0 when none
	 * matches, or when a NULL code is reached before a match, since that throws into the catch.
	 */
	public static int getDivisionIDByCode(Context context) {
		int divisionID = 0;
		try {
			Cursor cursor = DbCommon.getDivisionDetails(context);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						if (cursor.getString(cursor.getColumnIndex("DivisionCode")).trim()
								.equalsIgnoreCase(AppSettings.getFooterText().trim())) {
							divisionID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DivisionID")));
							break;
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getCreditControlIDForAcme", e, context.getClass().getSimpleName());
		}
		return divisionID;
	}

	/**
	 * Runs clsCommon_GetSalesHistory for the current customer and the item; returns the open
	 * cursor or null.
	 */
	public static Cursor getSalesHistory(Context context, String itemNumber) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
			parameters.put("\\?ItemNumber", itemNumber);
			String query = globalContext.database.buildProcedureSql("clsCommon_GetSalesHistory", parameters);
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getSalesHistory", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCursor;
	}

	/**
	 * Description of one type-4 promotion whose qualification group contains the item. LIMIT 1
	 * without ORDER BY leaves the choice to SQLite when several qualify. Empty when there is none.
	 */
	public static String getPromotionDesc(Context context, int itemNumber) {
		String promotionDesc = "";
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT PC.PromotionDescription FROM RtPromotionControl AS PC "
					+ "INNER JOIN RtProductGroup AS PG ON PG.GroupNumber = PC.QualificationGroup "
					+ "WHERE PC.PromotionTypeCode = 4 AND  PG.ItemNumber = " + itemNumber + " LIMIT 1";
			Cursor cursor = globalContext.database.query(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					promotionDesc = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("getPromotionDesc", ex, context.getClass().getSimpleName());
		}
		return promotionDesc;
	}

	/**
	 * Customer-hierarchy entries at the primary and secondary levels from AppSettings, sorted by
	 * the language's name column; when both settings are equal the IN list just repeats one level.
	 */
	public static Cursor getCustomerHierarchyByLevels(Context context) {
		Cursor cursor = null;
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT DISTINCT Parent_Hierarchy, Hierarchy_Level, Hierarchy_Name,Hierarchy_NameA, Hierarchy_Code "
					+ "FROM xdCustomerHierarchy WHERE Hierarchy_Level IN (" + AppSettings.getPrimaryCustomerHierarchyLevel() + ","
					+ AppSettings.getSecondaryCustomerHierarchyLevel() + ")";

			if (query != null && !query.equals("")) {
				if (AppConfig.language != null && AppConfig.language.length() != 0
						&& !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					query += " ORDER BY Hierarchy_NameA";
				} else {
					query += " ORDER BY Hierarchy_Name";
				}
				cursor = globalContext.database.query(query, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerHierarchy", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return cursor;
	}

	/**
	 * Runs clsCommon_GetRtListSelection for the list type and returns the open cursor, or null.
	 */
	public static Cursor getReasonList(Context context, int listTypeCode) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?ListTypeCode", Integer.toString(listTypeCode));
			String query = globalContext.database.buildProcedureSql("clsCommon_GetRtListSelection", parameters);
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
		} catch (Exception e) {
			FileLogger.logException("getReasonList", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		return dbCursor;
	}

	/**
	 * Name of the customer-hierarchy entry whose Hierarchy_Code is categoryNumber, with the
	 * language preference and fallback of getHierarchyDescription. Empty input, no row or an error
	 * gives an empty string.
	 */
	public static String getSubTypeDescription(Context context, String categoryNumber) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		String subTypeDesc = "";
		try {
			if (categoryNumber != null && categoryNumber.length() > 0) {
				parameters.put("\\?CategoryNumber", categoryNumber);
				String query = "select Hierarchy_Name, Hierarchy_NameA from xdCustomerHierarchy where Hierarchy_Code ="
						+ AppUtils.sqlQuoteOrNull(categoryNumber);

				String hierarchyNameA = "Hierarchy_NameA";
				String hierarchyName = "Hierarchy_Name";

				if (AppConfig.language == null || AppConfig.language.length() == 0
						|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					hierarchyNameA = "Hierarchy_Name";
					hierarchyName = "Hierarchy_NameA";
				}

				if (query != null && query.length() > 0) {
					cursor = globalContext.database.query(query, null);
					if (cursor != null && cursor.moveToFirst()) {
						subTypeDesc = cursor.getString(cursor.getColumnIndex(hierarchyNameA));
						if (subTypeDesc == null || subTypeDesc.length() == 0)
							subTypeDesc = cursor.getString(cursor.getColumnIndex(hierarchyName));
					}
				}
			}

		} catch (Exception e) {
			FileLogger.logException("getSubTypeDescription", e, DbCommon.class.getSimpleName());
			subTypeDesc = "";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return subTypeDesc;
	}

	/**
	 * Van stock of one item number from clsCommon_getVanStockByItemNumber with the current route
	 * and inventory keys; 0 when the statement is not defined or fails.
	 */
	public static long getVanStockByItemNumber(Context context, String itemNumber) {
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		long qtyInCases = 0;
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		try {

			parameters.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
			parameters.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
			parameters.put("\\?ItemNumber", itemNumber);

			String query = globalContext.database.buildProcedureSql("clsCommon_getVanStockByItemNumber", parameters);
			if (query != null && !query.equals(""))
				qtyInCases = globalContext.database.queryLong(query);
		} catch (Exception e) {
			FileLogger.logException("getVanStockByItemNumber", e, DbCommon.class.getSimpleName());
		}
		return qtyInCases;
	}

	/**
	 * Description of the list entry with that ListIDCode; empty when there is none or on error.
	 */
	public static String getReasonForID(Context context, int id) {
		String dbString = "";

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT Description FROM RtListSelection WHERE ListIDCode =" + id;
			if (query != null && !query.equals(""))
				dbString = globalContext.database.queryString(query);

		} catch (Exception ex) {
			FileLogger.logException("getReasonforID", ex, DbCommon.class.getSimpleName());
		}
		return dbString;
	}

	/**
	 * Distinct non-NULL HierarchyCode values across all customers.
	 */
	public static ArrayList<String> getCustomerHierarchyCodes(Context context) {
		Cursor cursor = null;
		ArrayList<String> hierarchyList = new ArrayList<String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			cursor = globalContext.database.query("SELECT DISTINCT HierarchyCode FROM RtCustomer WHERE HierarchyCode IS NOT NULL", null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					hierarchyList.add(cursor.getString(cursor.getColumnIndex("HierarchyCode")));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			FileLogger.logException("getCustomerHierarchyCode", e, DbCommon.class.getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hierarchyList;
	}

	/**
	 * Every division, ordered by DivisionCode, as an open cursor the caller closes, as
	 * getDivisionIDByCode does.
	 */
	public static Cursor getDivisionDetails(Context context) {

		Cursor cursor = null;
		try {

			String query = "SELECT DivisionID, DivisionCode,DivisionDescription FROM RtDivisions ORDER BY DivisionCode ASC";
			cursor = (((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null));
			

		} catch (Exception e) {
			FileLogger.logException("getDivisionDetails", e, DbCommon.class.getSimpleName());
		}
		return cursor;

	}

	/**
	 * Function to get total invoice balance amount of a customer
	 *
	 * @param context
	 *            the current context
	 * @param customerID
	 *            customerID of the selected customer
	 * @return total outstanding value and total outstanding bills
	 */
	public static double[] getTotalInvoiceBalanceAmt(Context context, int customerID) {
		XnappPreSalesMain globalContext;
		double totalBalanceAmt = 0;
		double totalAROSBills = 0;
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		try {
			globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?CustomerID", Integer.toString(customerID));
			parameters.put("\\?RouteNumber", Integer.toString(RouteSession.getRouteNumber()));

			String query;
			// Devices whose license note is the secondary or tertiary device type use the _V1
			// statement; all others use the base one.
			if (!AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.secondaryDeviceType) && !AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.tertiaryDeviceType))
				query = globalContext.database.buildProcedureSql("clsCommon_GetTotalInvoiceBalanceAmtForCustomer", parameters);
			else
				query = globalContext.database.buildProcedureSql("clsCommon_GetTotalInvoiceBalanceAmtForCustomer_V1", parameters);

			Cursor cursor = null;
			if (query != null && !query.equals(""))
				cursor = globalContext.database.query(query, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					totalBalanceAmt = cursor.getDouble(cursor.getColumnIndex("TotalOSValue"));
					totalAROSBills = cursor.getDouble(cursor.getColumnIndex("TotalOSBills"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getTotalInvoiceBalanceAmt", e, DbCommon.class.getSimpleName());
		}
		parameters.clear();
		// Index 0 is the outstanding value and index 1 the bill count; both stay 0 when no row
		// comes back or anything fails.
		return new double[] { totalBalanceAmt, totalAROSBills };
	}

	/**
	 * DownloadDateTime of the first RtRouteControl row; empty when there is none or on error, null
	 * when the column is NULL. getLastModifiedTime returns this same value.
	 */
	public static String getDownloadTime(Context context) {
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			Cursor cursor = globalContext.database.query("SELECT DownloadDateTime FROM RtRouteControl", null);
			if (cursor != null) {
				if (cursor != null && cursor.moveToFirst()) {
					String downloadTime = cursor.getString(cursor.getColumnIndex("DownloadDateTime"));
					cursor.close();
					return downloadTime;
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getDownloadTime", e, context.getClass().getSimpleName());
		}
		return "";
	}

	/**
	 * Warehouse quantity of the item, as text, from clsCommon_GetWarehouseStockByItem; empty when
	 * there is no row or on error.
	 */
	public static String getWarehouseStockByItem(Context context, int itemNumber) {
		String warehouseStockQty = "";
		XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		try {
			parameters.put("\\?ItemNumber", Integer.toString(itemNumber));
			String query = globalContext.database.buildProcedureSql("clsCommon_GetWarehouseStockByItem", parameters);
			Cursor cursor = globalContext.database.query(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				warehouseStockQty = cursor.getString(cursor.getColumnIndex("Qty"));
			}
			cursor.close();
		} catch (Exception e) {
			FileLogger.logException("getWarehouseStockByItem", e, DbCommon.class.getSimpleName());
		}
		return warehouseStockQty;
	}

	/**
	 * Rate from the first RtCurrencyConverter row; 0 when there is none or on error.
	 */
	public static double getExchangeRate(Context context) {
		double dbFloat = 0;
		Cursor cursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			cursor = globalContext.database.query("SELECT ExchangeRate FROM RtCurrencyConverter LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				dbFloat = cursor.getDouble(cursor.getColumnIndex("ExchangeRate"));
			}
		} catch (Exception ex) {
			FileLogger.logException("getExchangeRate", ex, context.getClass().getSimpleName());
			dbFloat = 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return dbFloat;

	}

	/**
	 * Function to check if a product Group with a product group number exists
	 * in the product group table
	 *
	 * @param context
	 *            the current context
	 * @param groupNumber
	 *            the product group number
	 * @return true if the group already exists
	 */
	public static boolean isProductGroupPresent(Context context, int groupNumber) {
		boolean isExist = false;
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = "SELECT Count(GroupNumber) AS Value FROM RtProductGroup WHERE GroupNumber = " + groupNumber;
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);
			

			// COUNT always returns one row, so the decision rests on its value.
			if (dbCursor != null && dbCursor.moveToFirst()) {
				if (dbCursor.getInt(dbCursor.getColumnIndex("Value")) > 0)
					isExist = true;
			}

		} catch (Exception ex) {
			FileLogger.logException("loadProductGroup", ex, context.getClass().getSimpleName());
			isExist = false;
		} finally {
			if (dbCursor != null) {

				dbCursor.close();
			}

		}
		return isExist;
	}

	/**
	 * Gets database cursor containing all the signature files
	 *
	 * @param context
	 *            the current context
	 * @return the database cursor
	 */
	public static Cursor getSignatureFiles(Context context) {
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM RtOrderComments";
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null);
		} catch (Exception ex) {
			FileLogger.logException("getSignatureFiles", ex, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Checks the web service connection, then asks SyncManager.updatePromotionQuota for the visit
	 * and returns its reply as the number in Message.what. A failed check gives what 31. A reply
	 * that is not a number, or any other error, leaves what as Message.obtain supplied it. The
	 * message is only built here, not sent.
	 */
	public static Message resetPreviousLocationQuota(Context context, int visitKey) {

		String retValue;
		Message message = Message.obtain();
		try {
			FileLogger.writeTaggedLog("resetPreviousLocationQuota , customerId : " + visitKey, DbCommon.class.getSimpleName(), 5, "TRACE");
			retValue = HttpConnections.checkConnection(AppConfig.webServiceUrl, context);

			if (!retValue.equals(context.getString(R.string.LblText_InternetPassed))) {
				message.what = 31;
			} else {
				retValue = new SyncManager(context, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl)
						.updatePromotionQuota(visitKey);
				message.what = Integer.parseInt(retValue);
				FileLogger.writeTaggedLog("resetPreviousLocationQuota , response : " + message.what, DbCommon.class.getSimpleName(), 5, "TRACE");
			}

		} catch (Exception ex) {
			FileLogger.logException("resetPreviousLocationQuota", ex, context.getClass().getSimpleName());
		}
		return message;
	}

	/**
	 * KPI codes flagged RealTimeUpate = 1, with the column name spelled that way, and no NormID,
	 * returned in cursor order.
	 */
	public static ArrayList<String> getKPIIndicators(Context context) {
		ArrayList<String> kpiList = new ArrayList<String>();
		try {
			Cursor cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(
					"SELECT KPIIndicator FROM RtKPICalculationLogic WHERE RealTimeUpate = 1 AND NormID is NULL", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						kpiList.add(cursor.getString(cursor.getColumnIndex("KPIIndicator")));
					} while ((cursor.moveToNext()));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("getKPIIndicators", ex, context.getClass().getSimpleName());
		}
		return kpiList;
	}

	/**
	 * Highest DocumentNumber among transaction types 1, 9 and 12. COALESCE turns an empty table
	 * into 0, which updateLastRtDocuments takes as none.
	 */
	public static int getMaxDocumentNo(Context context) {
		int docNumber = 0;
		String query;

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			query = "" + "SELECT COALESCE(MAX(DocumentNumber), 0) FROM RtCstTrnHeader WHERE TransactionType  IN (1,9,12)";
			docNumber = AppUtils.parseIntSafe(globalContext.database.queryString(query));

		} catch (Exception e) {
			FileLogger.logException("getMaxDocumentNo", e, DbCommon.class.getSimpleName());
			docNumber = 0;
		}
		return docNumber;
	}

	/**
	 * Local file names of the media: MediaName_VersionNo plus the extension after the last dot of
	 * DownloadPath, e.g. promo_3.mp4 for a path ending promo.mp4. Rows with an empty path are
	 * skipped and the array is trimmed to the names written. Returns null when the query fails.
	 */
	public static String[] getMediaFiles(Context context) {
		Cursor cursor;
		String[] mediaList = null;
		String fullPath = "";
		try {
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(
					"SELECT MediaName ||'_'|| VersionNo AS FileName, DownloadPath FROM RTMediaMaster", null);
			if (cursor != null)

			{
				// Sized for every row first; Arrays.copyOf below cuts off the slots that skipped
				// rows left empty.
				mediaList = new String[cursor.getCount()];
				if (cursor.moveToFirst()) {
					int i = 0;
					do {
						fullPath = cursor.getString(cursor.getColumnIndex("DownloadPath"));
						String filePath = "";
						if (fullPath.length() != 0) {
							filePath = fullPath.contains(".") ? fullPath.substring(fullPath.lastIndexOf(".")) : "";
							mediaList[i++] = cursor.getString(cursor.getColumnIndex("FileName")) + filePath;
						}
					} while ((cursor.moveToNext()));
					mediaList = Arrays.copyOf(mediaList, i);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("getMediaFiles", ex, DbCommon.class.getSimpleName());
		}
		return mediaList;
	}

	/**
	 * Message text for the customer's second message key, with the two-character marker /n
	 * inserted. Texts over 160 characters get it after characters 80 and 160, texts of 81 to 160
	 * after 80, and shorter ones at the end. A 100-character text becomes its first 80 characters,
	 * /n, then the remaining 20.
	 */
	public static String getMessageText(Context context) {
		String message = "";
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			Map<String, String> parameters = new LinkedHashMap<String, String>();

			parameters.put("\\?MessageKey", String.valueOf(CustomerSession.getMessageKey2()));
			String query = globalContext.database.buildProcedureSql("clsCommon_fnGetMessage", parameters);
			Cursor cursor = null;
			if (query != null && !query.equals(""))
				cursor = globalContext.database.query(query, null);
			

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					message = cursor.getString(cursor.getColumnIndex("MessageText"));
					if (message != null && message.length() > 0) {
						// add a "/n" marker after the first 80 characters
						if (message.length() > 160) {
							message = message.substring(0, 80) + "/" + "n" + message.substring(80, 160) + "/" + "n" + message.substring(160);
						} else if (message.length() > 80) {
							message = message.substring(0, 80) + "/" + "n" + message.substring(80);
						} else {
							message = message + "/" + "n";
						}
					}
				}
				cursor.close();
			}

		} catch (Exception ex) {
			FileLogger.logException("createOrderXml", ex, DbCommon.class.getSimpleName());
		}
		return message;
	}

	/**
	 * ORDER BY clause returned with a leading space so it can be appended directly. It sorts by
	 * code then description when the license note contains AppConstants.deviceFamily, and by
	 * sequence, hierarchy and description otherwise.
	 */
	public static String getOrderBy(Context context) {
		String orderBy = "";
		try {
			if (AppSettings.getLicenseNote().contains(AppConstants.deviceFamily)) {
				orderBy = " ORDER BY ItemCode, ItemDescription";
			} else {
				orderBy = " ORDER BY SequenceNumber,HierarchyCode,ItemDescription";
			}
		} catch (Exception ex) {
			FileLogger.logException("getOrderBy", ex, DbCommon.class.getSimpleName());
			orderBy = "";
		}
		return orderBy;
	}

	/**
	 * Distinct non-NULL HierarchyCode values of base-unit, type-1 products.
	 */
	public static ArrayList<String> getProductHierarchyCodes(Context context) {
		Cursor cursor = null;
		ArrayList<String> hierarchyList = new ArrayList<String>();
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();

			cursor = globalContext.database
					.query("SELECT DISTINCT HierarchyCode FROM RtProduct WHERE IsBUOM = 1 AND ItemTypeCode = 1 AND HierarchyCode IS NOT NULL", null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					hierarchyList.add(cursor.getString(cursor.getColumnIndex("HierarchyCode")));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			FileLogger.logException("getProductHierarchyAll", e, DbCommon.class.getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hierarchyList;
	}

	/**
	 * Product-hierarchy entries at the two levels given by AppSettings.getSortOrder() and
	 * AppSettings.getFlag54(), sorted by the language's name column. The outer catch rethrows
	 * anything unchanged.
	 */
	public static Cursor getProductHierarchyAll(Context context) {
		try {
			Cursor cursor = null;
			try {
				XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
				String query = "" + "SELECT DISTINCT Hierarchy_Level, Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA "
						+ "FROM xdProductHierarchy WHERE  Hierarchy_Level " + "IN (" + AppSettings.getSortOrder() + ", " + AppSettings.getFlag54()
						+ ")";
				if (query != null && !query.equals("")) {
					if (AppConfig.language != null && AppConfig.language.length() != 0
							&& !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
						query += " ORDER BY Hierarchy_NameA";
					} else {
						query += " ORDER BY Hierarchy_Name";
					}
					cursor = globalContext.database.query(query, null);
				}
			} catch (Exception e) {
				FileLogger.logException("getProductHierarchyAll", e, DbCommon.class.getSimpleName());
			}
			return cursor;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Runs clsCommon_GetRouteSequenceDetails without parameters and returns the open cursor, or
	 * null.
	 */
	public static Cursor getRouteSequenceDetails(Context context) {
		Cursor dbCursor = null;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			String query = globalContext.database.buildProcedureSql("clsCommon_GetRouteSequenceDetails");
			if (query != null && !query.equals(""))
				dbCursor = globalContext.database.query(query, null);

		} catch (Exception ex) {
			FileLogger.logException("getRouteSequenceDetails", ex, DbCommon.class.getSimpleName());
		}
		return dbCursor;
	}

	/**
	 * Responses to questions of QuestionType 8. They come from the xd tables when
	 * AppSettings.getFlag528() is 1 and from the Rt tables otherwise, the same choice updateSurvey
	 * makes.
	 */
	public static Cursor getSurveyFiles(Context context) {
		Cursor cursor = null;
		try {
			String query = "";
			if (AppSettings.getFlag528() == 1) {
				query = "SELECT A.RouteKey, A.VisitKey, A.QuestionID, A.SurveyID, A.SurveyResponse FROM " +
						"xdSurveyResponse A INNER JOIN XnSurveyDefinition B ON A.QuestionID = B.QuestionID AND A.SurveyID = B.SurveyID WHERE B.QuestionType = 8";
			}else {
				query = "SELECT A.RouteKey, A.VisitKey, A.QuestionID, A.SurveyID, A.SurveyResponse FROM " +
						"RtSurveyResponse A INNER JOIN RtSurveyDefinition B ON A.QuestionID = B.QuestionID AND A.SurveyID = B.SurveyID WHERE B.QuestionType = 8";
			}
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null);
		} catch (Exception ex) {
			FileLogger.logException("getSurveyFiles", ex, context.getClass().getSimpleName());
		}
		return cursor;
	}

	/**
	 * Task responses that have a non-NULL TaskURL, as an open cursor.
	 */
	public static Cursor getTaskResponseFiles(Context context) {
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM RtTaskResponse WHERE TaskURL IS NOT null";
			cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(query, null);
		} catch (Exception ex) {
			FileLogger.logException("getSurveyFiles", ex, context.getClass().getSimpleName());
		}
		return cursor;

	}

	/**
	 * True when either task table holds an ImageURL starting with http. UNION merges equal counts
	 * into one row, so the sum can fall below the true total, e.g. 3 and 3 sum to 3. It is still
	 * positive exactly when either count is, which is all the test needs.
	 */
	public static boolean hasTaskImages(Context context) {
		boolean isAvailable = false;
		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			int cnt = 0;
			cnt = (int) globalContext.database
					.queryLong(""
							+ " SELECT SUM(CNTTable.CNT) AS CNT FROM ("

							+ " SELECT COUNT(ImageURL) AS CNT FROM xnTaskDefinition "
							+ " WHERE ImageURL LIKE 'http%' "

							+ " UNION SELECT COUNT(ImageURL) AS CNT FROM XnSubtaskDefinition "
							+ "WHERE ImageURL LIKE 'http%') AS CNTTable");

			if (cnt > 0)
				isAvailable = true;

		} catch (Exception e) {
			FileLogger.logException("getTaskImageCount", e, DbCommon.class.getSimpleName());
		}
		return isAvailable;
	}

	/**
	 * Runs clsCommon_GetVanList for the route's vehicle. The cursor is returned from inside the
	 * try, so null comes back only after an error.
	 */
	public static Cursor getVanList(Context context) {
		Cursor dbCursor;
		Map<String, String> parameters = new LinkedHashMap<String, String>();

		try {
			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			parameters.put("\\?VehicleID", String.valueOf(RouteSession.getVehicleId()));
			String sql = globalContext.database.buildProcedureSql("clsCommon_GetVanList", parameters);
			dbCursor = globalContext.database.query(sql, null);
			return dbCursor;
		} catch (Exception e) {
			FileLogger.logException("getVanList", e, DbCommon.class.getSimpleName());
		} finally {
			parameters.clear();
		}
		return null;
	}

	/**
	 * Works out a delivery date from the customer's OutletLeadTime, skipping holidays. It stores
	 * the date as yyyy-MM-dd through ReceiptBase.setPriceTierText and returns it in the
	 * CategoryLimits format. transactionDate arrives as dd/MM/yy. With a lead time of 0 or less,
	 * both dates come from ReceiptBase's transaction date text instead of the argument.
	 */
	public String getDeliveryDate(Context context, String transactionDate, int toCustomerID) {

		ArrayList<String> listcheckHoliday = null;
		int noOfDays = 0;
		try {
			transactionDate = AppUtils.convertDateString(transactionDate, "dd/MM/yy", "yyyy-MM-dd");
			String sqlQuery = "SELECT OutletLeadTime FROM RtCustomerInfo WHERE CustomerID=" + toCustomerID;
			Cursor dbCursor = ((XnappPreSalesMain) context.getApplicationContext()).database.query(sqlQuery, null);

			if (dbCursor != null) {
				if (dbCursor.moveToFirst()) {
					noOfDays = dbCursor.getInt(dbCursor.getColumnIndex("OutletLeadTime"));
				}
				dbCursor.close();
			}

			String deliveryDate;
			if (noOfDays > 0) {

				// Holidays are fetched only for the month after the transaction date, so days
				// beyond that window are never skipped.
				listcheckHoliday = getHolidays(context, transactionDate);

				// A holiday falling on the transaction day itself adds one day.
				for (int i = 0; i < listcheckHoliday.size(); i++) {
					if (transactionDate.equals(listcheckHoliday.get(i)))
					noOfDays++;
				}

				String nextDate = transactionDate;
				// The loop bound grows as holidays are found. With lead time 2 and day D+2 a
				// holiday, it checks D+1 and D+2, raises the count to 3, checks D+3 and ends at
				// D+3.
				for (int i = 0; i < noOfDays; i++) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c = Calendar.getInstance();
					c.setTime(sdf.parse(nextDate));
					c.add(Calendar.DATE, 1);
					nextDate = sdf.format(c.getTime());

					// every holiday inside the lead time pushes the delivery out by one more day
					for (int j = 0; j < listcheckHoliday.size(); j++) {

						// contains rather than equals, so a stored CalendarDate holding more than
						// the day text still matches.
						if (listcheckHoliday.get(j).contains(nextDate)) {
							noOfDays++;
							break;
						}
					}
				}
				// The final count is added in one step to the yyyy-MM-dd date. The year flag is
				// true for the stored delivery date and false for the returned one.
				transactionDate = AppUtils.addDaysToDate(transactionDate, noOfDays);
				deliveryDate = AppUtils.formatDateWithYearFlag(transactionDate, CategoryLimits.getDateFormat(), true);

				transactionDate = AppUtils.formatDateWithYearFlag(transactionDate, CategoryLimits.getDateFormat(), false);
			}else  {
				transactionDate = AppUtils.formatDateWithYearFlag(ReceiptBase.getTransactionDateText(),
						CategoryLimits.getDateFormat(), false);
				deliveryDate = AppUtils.formatDateWithYearFlag(ReceiptBase.getTransactionDateText(),
						CategoryLimits.getDateFormat(), true);
			}

			// The delivery date is converted back from the CategoryLimits pattern to yyyy-MM-dd
			// before it is stored.
			ReceiptBase.setPriceTierText(AppUtils.convertDateString(deliveryDate, CategoryLimits.getDateFormat().toPattern(), "yyyy-MM-dd"));
		} catch (Exception ex) {
			FileLogger.logException("getDeliveryDate", ex, context.getClass().getSimpleName());
		}
		return transactionDate;
	}

	// A line's delivery date: the current customer's lead-time date counted from today, worked
	// out as for the order summary. No table holds a lead time per item, so the item and the
	// quantity leave it unchanged.
	public static String getDeliveryDate(Context context, String itemId, double qty) {
		// dd/MM/yy matches the format the instance getDeliveryDate converts from at its start.
		String today = new SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().getTime());
		return new DbCommon().getDeliveryDate(context, today, app.data.CustomerData.getCustomerId());
	}

	/**
	 * Holiday dates from the transaction date to one month later, both ends included by BETWEEN.
	 * Comparing yyyy-MM-dd text follows date order, which this range depends on. An unparsable
	 * date gives an empty list.
	 */
	public final ArrayList<String> getHolidays(Context context, String transactionDate) {

		String query;
		Cursor cursor;
		ArrayList<String> publicHolidays = new ArrayList<String>();

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(transactionDate));
			// Calendar.MONTH moves by one calendar month, clamped to the month's last day where
			// needed, so a 31st becomes the 30th of a 30-day month.
			c.add(Calendar.MONTH, 1);
			String endDate = sdf.format(c.getTime());

			XnappPreSalesMain globalContext = (XnappPreSalesMain) context.getApplicationContext();
			query = "SELECT CalendarDate FROM RtHolidayCalendar" + "  WHERE CalendarDate BETWEEN '" + sqlEscape(transactionDate) + "' AND '" + sqlEscape(endDate) + "'";

			cursor = globalContext.database.query(query, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						publicHolidays.add(cursor.getString(cursor.getColumnIndex("CalendarDate")));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (Exception ex) {
			FileLogger.logException("getHolidays", ex, context.getClass().getSimpleName());
		}

		return publicHolidays;
	}

	// ---- Sync look-ups under the names the sync screen uses.

	/** The application's database gateway. */
	public static AppDataGateway getDatabase(Context context) {
		// Returns the same gateway field that every other helper here reads from the application
		// object.
		return ((XnappPreSalesMain) context.getApplicationContext()).database;
	}

	/** The device's date and time (yyyy-MM-dd HH:mm:ss). */
	public static String getCurrentDateTime() {
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the text compares
		// reliably with other yyyy-MM-dd HH:mm:ss strings.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(new Date());
	}

	/** A downloaded database is usable when it holds the session control row. */
	public static boolean isSessionValid(Context context) {
		try {
			// Any row counts, unlike checkSessionControlDetails, which also needs a non-empty
			// ProgramName.
			return ((XnappPreSalesMain) context.getApplicationContext()).database
					.queryLong("SELECT COUNT(*) FROM RtSessionControl") > 0;
		} catch (Exception e) {
			FileLogger.logException("checkSessionControlDetails", e, DbCommon.class.getSimpleName());
			return false;
		}
	}

	/** The time the warehouse and customer stock of the downloaded database are as of: its download time. */
	public static String getLastModifiedTime(Context context) {
		return getDownloadTime(context);
	}

	/** The media (2), task images (3) or both (any other type) to download. */
	public static Cursor getMediaDownloadCursor(Context context, int mediaType) {
		return getDownloadFiles(context, mediaType);
	}

	/**
	 * Run before every read or write of RtMediaSyncTime, so the table is created on the device the
	 * first time it is needed.
	 */
	private static final String MEDIA_SYNC_TABLE = "CREATE TABLE IF NOT EXISTS RtMediaSyncTime (SyncTime NVARCHAR(24))";

	/** Records when the media were last downloaded (table RtMediaSyncTime, kept on the device). */
	public static void updateMediaSyncTime(AppDataGateway database, String syncTime) {
		try {
			// Delete then insert keeps a single row. If the insert fails afterwards the table is
			// left empty, and mediaSyncOutdated then reports true.
			database.execSql(MEDIA_SYNC_TABLE);
			database.execSql("DELETE FROM RtMediaSyncTime");
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("SyncTime", syncTime);
			database.insert(values, "RtMediaSyncTime", null);
		} catch (Exception e) {
			FileLogger.logException("updateMediaSyncTime", e, DbCommon.class.getSimpleName());
		}
	}

	/** Whether the media were not downloaded since the database was (RtMediaSyncTime against the download time). */
	private static boolean mediaSyncOutdated(AppDataGateway database) {
		// Media count as outdated when no sync time is stored or the stored one sorts before the
		// latest DownloadDateTime; with no download time the result is false. The string
		// comparison holds only while both values use the zero-padded yyyy-MM-dd HH:mm:ss layout
		// of getCurrentDateTime.
		database.execSql(MEDIA_SYNC_TABLE);
		String synced = database.queryString("SELECT MAX(SyncTime) FROM RtMediaSyncTime");
		if (synced == null || synced.isEmpty())
			return true;
		String downloaded = database.queryString("SELECT MAX(DownloadDateTime) FROM RtRouteControl");
		return downloaded != null && synced.compareTo(downloaded) < 0;
	}

	/** Media of RTMediaMaster to download that were not downloaded since the database came. */
	public static boolean isMediaDownloadPending(AppDataGateway database) {
		try {
			// && short-circuits, so the sync-time table is only consulted when at least one media
			// row has a download path.
			return database.queryLong("SELECT COUNT(*) FROM RTMediaMaster WHERE DownloadPath IS NOT NULL AND DownloadPath <> ''") > 0
					&& mediaSyncOutdated(database);
		} catch (Exception e) {
			FileLogger.logException("isMediaDownloadPending", e, DbCommon.class.getSimpleName());
			return false;
		}
	}

	/** Task images to download that were not downloaded since the database came. */
	public static boolean hasPendingTaskMedia(Context context) {
		try {
			// As with media, the sync time is only checked when hasTaskImages finds an http image
			// URL.
			return hasTaskImages(context) && mediaSyncOutdated(getDatabase(context));
		} catch (Exception e) {
			FileLogger.logException("hasPendingTaskMedia", e, DbCommon.class.getSimpleName());
			return false;
		}
	}

	/** Sends the location and customer promotion quota to the server (see resetPreviousLocationQuota). */
	public static Message updateLocationQuota(Context context, int customerId) {
		return resetPreviousLocationQuota(context, customerId);
	}

	// ---- Order screen look-ups under the names the second order screen and the promotion list use.

	/** The customer's price of the item; the given price when it has none (see PromotionCalculator.calculatePrice). */
	public static double getPriceInfo(Context context, String itemNumber, double price) {
		return PromotionCalculator.calculatePrice(context, itemNumber, price);
	}

	public static String getWarehouseStock(Context context, int itemNumber) {
		return getWarehouseStockByItem(context, itemNumber);
	}

	public static boolean isPromotionValidForQuota(Context context, int promotionPlanNumber, int promotionQuota,
			int promotionQuotaUsed, String promotionQuotaCode) {
		// The int arguments widen to double, so a quota of -1 still reaches the unlimited test as
		// -1.
		return validRoutePromotionQuota(context, promotionPlanNumber, promotionQuota, promotionQuotaUsed, promotionQuotaCode);
	}

	/** Stores the photo's path in the column of the RtOrderComments row of the given keys (the row is made if missing). */
	public static void savePhotoPath(Context context, int routeKey, int visitKey, int transactionKey, String path, String column) {
		try {
			AppDataGateway database = getDatabase(context);
			android.content.ContentValues values = new android.content.ContentValues();
			values.put(column, path);
			String[] keys = {String.valueOf(routeKey), String.valueOf(visitKey), String.valueOf(transactionKey)};
			// The update binds its key values as arguments instead of splicing them into SQL. An
			// update count of 0 leads to an insert of the keys together with the path.
			if (database.update(values, "RtOrderComments", "RouteKey = ? AND VisitKey = ? AND TransactionKey = ?", keys) == 0) {
				values.put("RouteKey", routeKey);
				values.put("VisitKey", visitKey);
				values.put("TransactionKey", transactionKey);
				database.insert(values, "RtOrderComments", null);
			}
		} catch (Exception e) {
			FileLogger.logException("savePhotoPath", e, DbCommon.class.getSimpleName());
		}
	}

	public static boolean isPromotionQuotaValid(Context context, int promotionPlanNumber, int promotionQuota,
			int promotionQuotaUsed, String promotionQuotaCode) {
		return validRoutePromotionQuota(context, promotionPlanNumber, promotionQuota, promotionQuotaUsed, promotionQuotaCode);
	}

	// ---- Hierarchy, media and location look-ups under the names the selection and stock screens use.
	public static Cursor getCustomerHierarchies(Context context) { return getCustomerHierarchyByLevels(context); }
	public static ArrayList<String> getItemHierarchyCodes(Context context) { return getProductHierarchyCodes(context); }
	public static Cursor getHierarchies(Context context) { return getProductHierarchyAll(context); }
	public static Cursor getHierarchiesByLevel(Context context, int level, String parentCode) { return getProductHierarchy(context, level, parentCode); }
	public static Cursor getCategoriesByLevel(Context context, int typeCode) { return getProductCategoryDetails(context, typeCode); }
	public static ArrayList<String> getMediaFileNames(Context context, String customerHierarchy) { return getMediaFileNamesForHierarchy(context, customerHierarchy); }

	/**
	 * The customer's latitude and longitude: the position captured on the device (RtCstGeoCode) or else the one the
	 * customer came with (RtCustomer); GeoCodeY is the latitude and GeoCodeX the longitude. {0, 0} when there is none.
	 */
	public static double[] getGeoCodeArray(Context context, int customerId) {
		double[] latLong = {0, 0};
		Cursor cursor = null;
		try {
			// COALESCE prefers the device-captured position, then the customer's own, then 0, for
			// each coordinate separately, so the two coordinates can come from different tables
			// when one is NULL. The LEFT JOIN keeps customers with no captured row, and if several
			// exist only the first row is read.
			cursor = getDatabase(context).rawQuery("SELECT COALESCE(G.GeoCodeY, C.GeoCodeY, 0), COALESCE(G.GeoCodeX, C.GeoCodeX, 0) "
					+ "FROM RtCustomer AS C LEFT JOIN RtCstGeoCode AS G ON G.CustomerID = C.CustomerID WHERE C.CustomerID = ?",
					new String[]{String.valueOf(customerId)});
			if (cursor != null && cursor.moveToFirst()) {
				latLong[0] = cursor.getDouble(0);
				latLong[1] = cursor.getDouble(1);
			}
		} catch (Exception e) {
			FileLogger.logException("getGeoCodeArray", e, DbCommon.class.getSimpleName());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return latLong;
	}

	public static double[] getLatLong(Context context, int customerId) {
		return getGeoCodeArray(context, customerId);
	}
}
