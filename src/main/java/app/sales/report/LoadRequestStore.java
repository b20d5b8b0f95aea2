/*
 * Reads and writes load requests for the current route in the local database, which is reached
 * through the application object's database helper. Most reads fill named parameters of a stored
 * query with route, inventory and item numbers taken from static session state in RouteSession and
 * RtDocumentDb, then return a raw Cursor that the caller must close. Writes go through
 * updateLoadRequest. It first calls saveTransactionControl to create or update the header record
 * and get its key. It then deletes the detail rows under that key and rewrites them item by item,
 * updating or inserting route inventory rows according to checkItemExistInRouteInventory. Most
 * errors are logged and turned into a default result of 0 or null, so a caller cannot tell a
 * failure from an empty result.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.DbCommon;
import app.data.LoadSettings;
import app.data.RouteSession;
import app.data.RtDocumentDb;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LoadRequestStore {
	public Context context;
	/**
	 * Application object taken from the context's application context; its database field serves
	 * every query in this class.
	 */
	public XnappPreSalesMain app;

	public LoadRequestStore(Context context) {
		try {
			this.context = context;
			app = (XnappPreSalesMain) context.getApplicationContext();
			// Adds the DisplayQuantity column that the raw insert in updateLoadRequest and the
			// DetailKey query in getLoadRequestItems rely on. If the column already exists the
			// ALTER throws and the catch ignores it, so constructing the store more than once does
			// no harm.
			app.database.execSql("ALTER TABLE RtInventoryTransactionDetail ADD DisplayQuantity TEXT");

		} catch (Exception e) {
			// the column may already exist
		}

	}

	/**
	 * Returns the ItemQuantity column of the first row from the stored quantity query for this
	 * transaction type and item, with the item transaction type fixed at 1. Returns 0 when the
	 * template is empty, the query has no rows or anything throws.
	 */
	public double getItemQty(int _ItemNumber, int _loadMoveType) {
		LinkedHashMap<String, String> paramValues = new LinkedHashMap<String, String>();
		double _ItemQty = 0;
		try {
			paramValues.put("\\?TransactionType",
					String.valueOf(_loadMoveType));
			paramValues.put("\\?ItemTransactionType",
					String.valueOf(1));
			paramValues.put("\\?ItemNumber", String.valueOf(_ItemNumber));
			String storedQuery = app.database.getStoredQuery(
					"clsStockRequest_getItemQty", paramValues);
			if (storedQuery != null && !storedQuery.equals("")) {
				Cursor cur = app.database.rawQuery(storedQuery, null);
				if (cur != null) {
					if (cur.moveToFirst()) {
						_ItemQty = cur
								.getDouble(cur
										.getColumnIndex("ItemQuantity"));
					}
					cur.close();
				}

			}
		} catch (Exception e) {
			FileLogger.logException("getItemQty", e, getClass().getSimpleName());
		} finally {
			if (paramValues != null) {
				paramValues.clear();
			}
		}
		return _ItemQty;
	}

	/**
	 * Creates a header when the key is 0 and otherwise updates the existing one, both with
	 * transaction type 4. Returns the key from insertRecord or the key passed in. If an exception
	 * occurs before insertRecord returns, the result is still 0, and updateLoadRequest treats that
	 * as "nothing to write".
	 */
	public final int saveTransactionControl(byte bProfileToLoad,
			int nInventoryTransactionKey, int inventoryNumber) {

		InventoryTransactionRecord rec = new InventoryTransactionRecord(context);

		try {
			if (nInventoryTransactionKey == 0) {
				rec.setTransactionType((byte) 4);
				// The new document number is one past the stored counter: a stored value of 41
				// gives document 42.
				rec.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
				rec.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());

				rec.setInventoryKey(RtDocumentDb.getInventoryKey());
				rec.setLocationType(bProfileToLoad);
				rec.setTransferLocation(inventoryNumber);
				// The counter is advanced only after insertRecord returns, so a failed insert
				// leaves the stored number unchanged and the same number is tried next time.
				nInventoryTransactionKey = rec.insertRecord();

				RtDocumentDb.setInventoryNumber(RtDocumentDb
						.getInventoryNumber() + 1);
				RtDocumentDb.setRtDocumentDetails(context,
						"InventoryPrefix");
			} else {
				// On update only the type, transfer location and location type are set; the
				// document number, prefix and inventory key are left out.
				rec.setTransactionType((byte) 4);
				rec.setTransferLocation(inventoryNumber);
				rec.setLocationType(bProfileToLoad);
				rec.updateRecord(nInventoryTransactionKey);
			}
		} catch (Exception e) {
			FileLogger.logException("setTransactionControl", e,
					getClass().getSimpleName());
		}
		return nInventoryTransactionKey;
	}

	/**
	 * Returns an open cursor from the stored van stock query, with the session route key, the
	 * inventory key and _Lstr inserted as given. Returns null if the template is empty or an error
	 * occurs.
	 */
	public Cursor getLRVanStockList(String _Lstr) {
		Cursor cursor = null;
		LinkedHashMap<String, String> paramValues = new LinkedHashMap<String, String>();
		try {
			paramValues.put("\\?RouteKey",
					Integer.toString(RouteSession.getRouteKey()));
			paramValues.put("\\?InventoryKey",
					Integer.toString(RtDocumentDb.getInventoryKey()));
			paramValues.put("\\?Lstr", _Lstr);
			String storedQuery = app.database
					.getStoredQuery("clsStockRequest_getLRVanStockList", paramValues);
			if (storedQuery != null && !storedQuery.equals("")) {
				cursor = app.database.rawQuery(storedQuery, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getLRVanStockList", e, LoadRequestStore.class.getSimpleName());
		}
		return cursor;

	}

	/**
	 * Saves the header first, then replaces all type-8 detail rows under its key with rows built
	 * from _loadRequestList, and keeps route inventory quantities in step for each item it writes.
	 */
	public void updateLoadRequest(int inventoryNumber, byte bProfileToLoad,
			ArrayList<StockItem> _loadRequestList, int DetailKey) {
		int nInventoryTransactionKey = saveTransactionControl(bProfileToLoad,
				DetailKey, inventoryNumber);
		// A key of 0 means no header could be created, so the method returns before deleting or
		// writing anything.
		if (nInventoryTransactionKey == 0) {
			return;
		}
		LinkedHashMap<String, String> paramValues = new LinkedHashMap<String, String>();
		try {
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("RouteKey");
			whereClause.append(" = ");
			whereClause.append(RouteSession.getRouteKey());
			whereClause.append(" AND ");
			whereClause.append("DetailKey");
			whereClause.append(" = ");
			whereClause.append(nInventoryTransactionKey);
			whereClause.append(" AND ");
			whereClause
					.append("TransactionTypeCode");
			whereClause.append(" = ");
			whereClause
					.append(8);
			// Deleting every type-8 row for this route and header before the loop makes the list a
			// full replacement rather than a merge. An item that was in an earlier request but is
			// missing now, or has a quantity of zero, is left with no detail row.
			app.database.deleteRows(whereClause.toString(),
					"RtInventoryTransactionDetail");

			for (StockItem loadrequestitem : _loadRequestList) {
				// Items whose quantity is 0 or negative are skipped entirely: they get neither a
				// route inventory write nor a detail row.
				if (loadrequestitem.getQuantity() > 0) {
					paramValues.clear();
					// Existing route-inventory rows are updated and missing ones are inserted. If
					// the existence check fails, it throws and the remaining items are not written.
					if (checkItemExistInRouteInventory(loadrequestitem
							.getItemNumber())) {
						paramValues.put(
								"\\?Qty",
								String.valueOf(loadrequestitem.getQuantity()));
						paramValues.put("\\?RouteKey",
								Integer.toString(RouteSession.getRouteKey()));
						paramValues
								.put("\\?InventoryKey",
										Integer.toString(RtDocumentDb
												.getInventoryKey()));
						paramValues.put("\\?ItemNumber",
								Integer.toString(loadrequestitem
										.getItemNumber()));
						app.database
								.executeStoredQuery(
										"clsStockRequest_updateRouteInventory",
										paramValues);
					} else {
						paramValues.put("\\?RouteKey",
								Integer.toString(RouteSession.getRouteKey()));
						paramValues
								.put("\\?InventoryKey",
										Integer.toString(RtDocumentDb
												.getInventoryKey()));
						paramValues.put("\\?ItemNumber",
								Integer.toString(loadrequestitem
										.getItemNumber()));
						paramValues.put(
								"\\?Qty",
								String.valueOf(loadrequestitem.getQuantity()));
						paramValues.put("\\?ItemCode",
								loadrequestitem.getItemCode());
						// Only the insert template receives ItemCode; the update template gets the
						// quantity and keys only.
						app.database
								.executeStoredQuery(
										"clsStockRequest_insertRouteInventory",
										paramValues);
					}

					paramValues.clear();
					// When this setting is 1, UomConverter splits the item's display quantity into
					// per-UOM items and each one with a positive quantity gets its own raw detail
					// row. Any other value writes a single row through the stored query, using the
					// item's own quantity.
					if (LoadSettings.getSkipSecondaryUOMInLoad() == 1) {
						// one detail row per converted UOM item
						for (StockItem loadDetailItem : UomConverter
								.getDetailUOMForPromotion(
										context,
										loadrequestitem.getDisplayQuantity(),
										loadrequestitem)) {
							double qty = loadDetailItem.getQuantity();
							if (qty > 0) {
								StringBuilder InsertQuery = new StringBuilder();
								InsertQuery.append("INSERT INTO ");
								InsertQuery
										.append("RtInventoryTransactionDetail");
								InsertQuery.append(" ( ");
								InsertQuery
										.append("RouteKey");
								InsertQuery.append(", ");
								InsertQuery
										.append("DetailKey");
								InsertQuery.append(", ");
								InsertQuery
										.append("TransactionTypeCode");
								InsertQuery.append(", ");
								InsertQuery
										.append("ItemNumber");
								InsertQuery.append(", ");
								InsertQuery
										.append("ActualQuantity");
								InsertQuery.append(", ");
								InsertQuery
										.append("VanSpoilReason");

								InsertQuery.append(", ");
								InsertQuery
										.append("DisplayQuantity");

								InsertQuery.append(" ) VALUES (");
								InsertQuery.append(RouteSession.getRouteKey());
								InsertQuery.append(" ,");
								InsertQuery.append(nInventoryTransactionKey);
								InsertQuery.append(",");
								InsertQuery
										.append(8);
								InsertQuery.append(",");
								// Each converted item supplies its own item number and quantity,
								// but every split row carries the parent item's display quantity
								// string.
								InsertQuery.append(loadDetailItem
										.getItemNumber());
								InsertQuery.append(",");
								// The double is appended in Java's default text form, so a
								// quantity of 12 is written as 12.0.
								InsertQuery.append(qty);
								InsertQuery.append(",");
								// VanSpoilReason is always written as 0 for these rows.
								InsertQuery.append(0);
								InsertQuery.append(",");
								InsertQuery.append("'");
								// quotes are doubled to keep the SQL literal intact
								InsertQuery.append(String.valueOf(loadrequestitem
										.getDisplayQuantity()).replace("'", "''"));
								InsertQuery.append("'");
								InsertQuery.append(")");

								app.database
										.execSql(InsertQuery
												.toString());
							}
						}
					} else {
						// Single-row path: the stored insert gets the header key as DetailKey, the
						// same type code 8 that the delete uses, and the item's quantity and
						// display quantity.
						paramValues.put("\\?RouteKey",
								Integer.toString(RouteSession.getRouteKey()));
						paramValues.put(
								"\\?DetailKey",
								Integer.toString(nInventoryTransactionKey));
						paramValues.put("\\?TXNTYPE",
								Integer.toString(8));
						paramValues.put(
								"\\?ItemNumber",
								Integer.toString(loadrequestitem.getItemNumber()));
						
						paramValues.put(
								"\\?ActualQuantity",
								String.valueOf(loadrequestitem.getQuantity()));
						
						paramValues.put("\\?DisplayQty",
								String.valueOf(loadrequestitem.getDisplayQuantity()));
						
						app.database
								.executeStoredQuery(
										"clsStockRequest_insertRouteInventory_TransactionDetails",
										paramValues);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including the IllegalStateException rethrown by the existence check,
			// ends the loop here and is only logged. Rows deleted or written before the failure
			// stay as they are, and the caller is not told.
			FileLogger.logException("updateLoadRequest", e,
					LoadRequestStore.class.getSimpleName());
		}

	}

	/**
	 * True only when the count query returns a value greater than 0. An empty query gives false;
	 * an error is thrown.
	 */
	public final boolean checkItemExistInRouteInventory(int nItemNumber) {
		boolean iExist = false;
		int nCount = 0;
		LinkedHashMap<String, String> parmValues = new LinkedHashMap<String, String>();
		try {
			parmValues.put("\\?RouteKey",
					Integer.toString(RouteSession.getRouteKey()));
			parmValues.put("\\?InventoryKey",
					Integer.toString(RtDocumentDb.getInventoryKey()));
			parmValues.put("\\?ItemNumber",
					Integer.toString(nItemNumber));
			String qSelect = app.database
					.getStoredQuery(
							"clsLoadSheet_CheckItemExist_InRouteInventory",
							parmValues);
			// An empty or null template leaves the count at 0, so the result is false without
			// running any query.
			if (qSelect != null && !qSelect.equals("")) {
				// The scalar result is cast to int before the greater-than-zero test.
				nCount = (int) app.database.executeScalar(qSelect);
			}

			if (nCount > 0) {
				iExist = true;
			}
		} catch (Exception e) {
			FileLogger.logException("CheckItemExistInRouteInventory", e,
					LoadRequestStore.class.getSimpleName());
			// The error is rethrown instead of returning false. Otherwise updateLoadRequest would
			// read a failed check as "item missing" and take the insert branch.
			throw new IllegalStateException(e);
		}
		return iExist;
	}

	/**
	 * Parses the AvgSales text of the first row from getItemSalesHistory with
	 * AppUtils.parseDoubleSafe. Returns 0 when there is no cursor or no row.
	 */
	public double getLastMonthSales(String ItemNumber) {
		double dLastMonthSales = 0;
		Cursor cursor = null;
		try {
			cursor = getItemSalesHistory(ItemNumber);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					dLastMonthSales = AppUtils.parseDoubleSafe(cursor
							.getString(cursor
									.getColumnIndex("AvgSales")));

				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getLastMonthSales", e,
					getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dLastMonthSales;
	}

	/**
	 * Returns an open cursor over load request details: all of them when detailKey is 0, or only
	 * those for that key. Returns null on an empty template or an error.
	 */
	public Cursor getLoadRequestDetails(int detailKey) {
		Cursor cur = null;
		LinkedHashMap<String, String> paramValues = new LinkedHashMap<String, String>();
		try {
			// calculateWeekDay on today's date refreshes the static route week and day numbers
			// before they are read just below. Without this call the stale values from an earlier
			// session would be used.
			RouteSession calendar = new RouteSession(context);
			calendar.calculateWeekDay(AppUtils
					.formatCurrentDate("yyyy-MM-dd"));

			paramValues.put("\\?LoadRouteWeek",
					Integer.toString(RouteSession.getRouteWeekNumber()));
			// The load day is the current route day plus AppConfig.visibleRowCount; for example,
			// day 3 with a count of 1 gives load day 4. getLoadRequestItems uses the same sum.
			paramValues.put("\\?LoadRouteDay", Integer
					.toString(RouteSession.getRouteDayNumber()
							+ AppConfig.visibleRowCount));

			String query = "";
			if (detailKey == 0) {
				query = app.database
						.getStoredQuery("clsStockRequest_getAllLoadRequestDetails", paramValues);
			} else {
				paramValues.put("\\?DetailKey",
						Integer.toString(detailKey));
				query = app.database
						.getStoredQuery("clsStockRequest_getAllLoadRequestDetails_DetailKey", paramValues);
			}

			if (query != null && !query.equals("")) {
				cur = app.database.rawQuery(query, null);
			}

		} catch (Exception e) {
			FileLogger.logException("getLoadRequestDetails", e,
					getClass().getSimpleName());
		} finally {
			paramValues.clear();
		}
		return cur;

	}

	/**
	 * Appends a filter for untransmitted controls of the given type to the stored template, so the
	 * template must end where a WHERE clause can follow. The scalar result is cast to int, and the
	 * method returns 0 on any error.
	 */
	public int getDetailKey(int TxnType) {

		int DetailKey = 0;
		try {
			String sql = app.database
					.getStoredQuery("clsInventoryTransactionControl_GetDetailKey");

			sql = sql
					+ " WHERE TransmitIndicator = 0 AND TransactionType = "
					+ TxnType;

			DetailKey = (int) app.database.executeScalar(sql);
		} catch (Exception e) {
			FileLogger.logException("getDetailKey", e,
					LoadRequestStore.class.getSimpleName());
		}
		return DetailKey;
	}

	/**
	 * Runs two queries. The first counts the rows of the total-days query for the current route
	 * week and day; the second fills the sales query with that count and the item number and
	 * returns its open cursor. The static week and day are used as they stand, because this method
	 * does not call calculateWeekDay.
	 */
	public Cursor getItemSalesHistory(String itemNumber) {
		LinkedHashMap<String, String> paramValues = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		try {
			paramValues.put("\\?RouteWeekNumber",
					Integer.toString(RouteSession.getRouteWeekNumber()));
			paramValues.put("\\?RouteDayNumber",
					Integer.toString(RouteSession.getRouteDayNumber()));

			String query = app.database.getStoredQuery(
					"clsStockRequest_getTotalDays", paramValues);
			if (query != null && !query.equals("")) {
				cursor = app.database.rawQuery(query, null);
			}

			// A cursor with 20 rows gives 20, and one with no rows gives 1. If the first template
			// is empty no cursor exists and 0 is passed on unchanged.
			int totalDays = 0;
			if (cursor != null) {
				totalDays = cursor.getCount();
				if (totalDays == 0)
					totalDays = 1;
				cursor.close();
				// Nulling the variable after close means that if the second template is empty the
				// method returns null rather than the closed first cursor.
				cursor = null;
			}

			paramValues.put("\\?TotalDays", Integer.toString(totalDays));
			paramValues.put("\\?ItemNumber", itemNumber);

			query = app.database
					.getStoredQuery("clsStockRequest_getLastMonthSales",
							paramValues);
			if (query != null && !query.equals("")) {
				cursor = app.database.rawQuery(query, null);
			}
		} catch (Exception e) {
			FileLogger.logException("itemNumber", e,
					LoadRequestStore.class.getSimpleName());
		}
		return cursor;

	}

	/**
	 * Builds the item list for the load request screen from active base-UOM products of item type
	 * 1. Route week and load day are built into the SQL text, and the result is an open cursor or
	 * null on error.
	 */
	public Cursor getLoadRequestItems(int DetailKey) {
		Cursor cur = null;
		try {
			String query = "";
			if (DetailKey == 0) {
				// A DetailKey of 0 unions two parts: items not planned for the load day, with
				// LoadQty 0, and items planned for it, with their LoadQuantity. Every row has Qty
				// 0, and this branch returns no DisplayQuantity column.
				query = "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
						+ "UnitsOfMeasure, EANNumber, COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
						+ "COALESCE(Weight, 0) AS Weight, COALESCE(Volume, 0) AS Volume,"
						+ "CAST(0 AS Float) AS Qty, CAST(0 AS FLOAT) AS UnfulFilledTarget,"
						+ "CAST(0 AS FLOAT) AS BuildToQty, 0 AS Availability,"
						+ "COALESCE(CategoryCode1, 0) AS CategoryCode1, COALESCE(CategoryCode2, 0) AS CategoryCode2, "
						+ "COALESCE(CategoryCode3, 0) AS CategoryCode3, COALESCE(CategoryCode4, 0) AS CategoryCode4, "
						+ "COALESCE(CategoryCode5, 0) AS CategoryCode5, COALESCE(CategoryCode6, 0) AS CategoryCode6, "
						+ "COALESCE(CategoryCode7, 0) AS CategoryCode7, COALESCE(CategoryCode8, 0) AS CategoryCode8, "
						+ "COALESCE(CategoryCode9, 0) AS CategoryCode9, HierarchyCode, ItemTypeCode, "
						+ "0 AS LoadQty, SequenceNumber "
						+ " FROM RtProduct AS A "
						+ " WHERE A.IsBUOM = 1 AND  A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
						+ " A.ItemNumber NOT IN "
						+ "(SELECT DISTINCT ItemNumber FROM RtLoadItems WHERE LoadRouteWeek =  "
						+ RouteSession.getRouteWeekNumber()
						+ " AND LoadRouteDay = "
						+ (RouteSession.getRouteDayNumber()
						+ AppConfig.visibleRowCount)
						+ " ) "
						+ "UNION "
						+ "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
						+ "UnitsOfMeasure, EANNumber, COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
						+ "COALESCE(Weight, 0) AS Weight, COALESCE(Volume, 0) AS Volume,"
						+ "CAST(0 AS Float) AS Qty, CAST(0 AS FLOAT) AS UnfulFilledTarget,"
						+ "CAST(0 AS FLOAT) AS BuildToQty, 0 AS Availability,"
						+ "COALESCE(CategoryCode1, 0) AS CategoryCode1, COALESCE(CategoryCode2, 0) AS CategoryCode2, "
						+ "COALESCE(CategoryCode3, 0) AS CategoryCode3, COALESCE(CategoryCode4, 0) AS CategoryCode4, "
						+ "COALESCE(CategoryCode5, 0) AS CategoryCode5, COALESCE(CategoryCode6, 0) AS CategoryCode6, "
						+ "COALESCE(CategoryCode7, 0) AS CategoryCode7, COALESCE(CategoryCode8, 0) AS CategoryCode8, "
						+ "COALESCE(CategoryCode9, 0) AS CategoryCode9, HierarchyCode, ItemTypeCode, "
						+ "COALESCE(LoadQuantity, 0) AS LoadQty, SequenceNumber "
						+ " FROM RtProduct AS A "
						+ "INNER  JOIN RtLoadItems AS B ON B.ItemNumber =  A.ItemNumber"
						+ " WHERE A.IsBUOM = 1 AND  A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
						+ "( B.LoadRouteWeek =  "
						+ RouteSession.getRouteWeekNumber()
						+ " AND B.LoadRouteDay = "
						+ (RouteSession.getRouteDayNumber()
						+ AppConfig.visibleRowCount) + ") "
						+ DbCommon.getOrderBy(context);
			} else {
				// A non-zero DetailKey unions three parts. The first two are the same sets as
				// above minus items that already have detail rows under this key. The third holds
				// those detail items, with Qty from ActualQuantity and the saved DisplayQuantity,
				// so an item saved earlier appears once with its quantities instead of as an empty
				// row.
				query = "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
						+ "UnitsOfMeasure, EANNumber, COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
						+ "COALESCE(Weight, 0) AS Weight, COALESCE(Volume, 0) AS Volume,"
						+ "CAST(0 AS Float) AS Qty, CAST(0 AS FLOAT) AS UnfulFilledTarget,"
						+ "CAST(0 AS FLOAT) AS BuildToQty, 0 AS Availability,"
						+ "COALESCE(CategoryCode1, 0) AS CategoryCode1, COALESCE(CategoryCode2, 0) AS CategoryCode2, "
						+ "COALESCE(CategoryCode3, 0) AS CategoryCode3, COALESCE(CategoryCode4, 0) AS CategoryCode4, "
						+ "COALESCE(CategoryCode5, 0) AS CategoryCode5, COALESCE(CategoryCode6, 0) AS CategoryCode6, "
						+ "COALESCE(CategoryCode7, 0) AS CategoryCode7, COALESCE(CategoryCode8, 0) AS CategoryCode8, "
						+ "COALESCE(CategoryCode9, 0) AS CategoryCode9, HierarchyCode, ItemTypeCode, "
						+ "0 AS LoadQty, '' AS DisplayQuantity ,SequenceNumber"
						+ " FROM RtProduct AS A "
						+ " WHERE A.IsBUOM = 1 AND  A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
						+ " A.ItemNumber NOT IN "
						+ "(SELECT DISTINCT ItemNumber FROM RtLoadItems WHERE LoadRouteWeek =  "
						+ RouteSession.getRouteWeekNumber()
						+ " AND LoadRouteDay = "
						+ (RouteSession.getRouteDayNumber()
						+ AppConfig.visibleRowCount)
						+ " ) AND A.ItemNumber NOT IN "
						+ "(SELECT DISTINCT ItemNumber FROM RtInventoryTransactionDetail WHERE DetailKey = "
						+ DetailKey
						+ ") "
						+ "UNION "
						+ "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
						+ "UnitsOfMeasure, EANNumber, COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
						+ "COALESCE(Weight, 0) AS Weight, COALESCE(Volume, 0) AS Volume,"
						+ "CAST(0 AS Float) AS Qty, CAST(0 AS FLOAT) AS UnfulFilledTarget,"
						+ "CAST(0 AS FLOAT) AS BuildToQty, 0 AS Availability,"
						+ "COALESCE(CategoryCode1, 0) AS CategoryCode1, COALESCE(CategoryCode2, 0) AS CategoryCode2, "
						+ "COALESCE(CategoryCode3, 0) AS CategoryCode3, COALESCE(CategoryCode4, 0) AS CategoryCode4, "
						+ "COALESCE(CategoryCode5, 0) AS CategoryCode5, COALESCE(CategoryCode6, 0) AS CategoryCode6, "
						+ "COALESCE(CategoryCode7, 0) AS CategoryCode7, COALESCE(CategoryCode8, 0) AS CategoryCode8, "
						+ "COALESCE(CategoryCode9, 0) AS CategoryCode9, HierarchyCode, ItemTypeCode, "
						+ "COALESCE(LoadQuantity, 0) AS LoadQty, '' AS DisplayQuantity ,SequenceNumber"
						+ " FROM RtProduct AS A "
						+ "LEFT OUTER JOIN RtLoadItems AS B ON B.ItemNumber =  A.ItemNumber"
						+ " WHERE A.IsBUOM = 1 AND  A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
						+ "( B.LoadRouteWeek =  "
						+ RouteSession.getRouteWeekNumber()
						+ " AND B.LoadRouteDay = "
						+ (RouteSession.getRouteDayNumber()
						+ AppConfig.visibleRowCount)
						+ ") AND A.ItemNumber NOT IN "
						+ "(SELECT DISTINCT ItemNumber FROM RtInventoryTransactionDetail WHERE DetailKey = "
						+ DetailKey
						+ ") "
						+ "UNION "
						+ "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
						+ "UnitsOfMeasure, EANNumber, COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
						+ "COALESCE(C.Weight, 0) AS Weight, COALESCE(Volume, 0) AS Volume, "
						+ "COALESCE(C.ActualQuantity,0) AS Qty, CAST(0 AS FLOAT) AS UnfulFilledTarget,"
						+ "CAST(0 AS FLOAT) AS BuildToQty, 0 AS Availability,"
						+ "COALESCE(CategoryCode1, 0) AS CategoryCode1, COALESCE(CategoryCode2, 0) AS CategoryCode2, "
						+ "COALESCE(CategoryCode3, 0) AS CategoryCode3, COALESCE(CategoryCode4, 0) AS CategoryCode4, "
						+ "COALESCE(CategoryCode5, 0) AS CategoryCode5, COALESCE(CategoryCode6, 0) AS CategoryCode6, "
						+ "COALESCE(CategoryCode7, 0) AS CategoryCode7, COALESCE(CategoryCode8, 0) AS CategoryCode8, "
						+ "COALESCE(CategoryCode9, 0) AS CategoryCode9, HierarchyCode, ItemTypeCode, "
						+ "COALESCE(LoadQuantity, 0) AS LoadQty, C.DisplayQuantity AS DisplayQuantity, SequenceNumber"
						+ " FROM RtProduct AS A "
						+ "LEFT OUTER JOIN RtLoadItems AS B ON B.ItemNumber =  A.ItemNumber AND "
						+ "B.LoadRouteWeek =  "
						+ RouteSession.getRouteWeekNumber()
						+ " AND B.LoadRouteDay = "
						+ (RouteSession.getRouteDayNumber()
						+ AppConfig.visibleRowCount)
						+ "  INNER JOIN RtInventoryTransactionDetail AS C ON C.ItemNumber =  A.ItemNumber"
						+ " WHERE ItemTypeCode = 1 AND A.IsActive = 1 AND C.DetailKey = "
						+ DetailKey + " " + DbCommon.getOrderBy(context);
			}
			if (query != null && !query.equals("")) {
				cur = app.database.rawQuery(query, null);
			}

		} catch (Exception e) {
			FileLogger.logException("getLoadRequestDetails", e,
					LoadRequestStore.class.getSimpleName());
		}
		return cur;

	}
}
