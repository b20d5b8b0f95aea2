/*
 * Reads and updates norm, KPI target, assortment and stock data in the app's local SQLite
 * database, through the database helper held by the application object. Queries come either from
 * named templates filled through a parameter map or from inline SQL that splices in customer,
 * route, inventory and visit keys read from static holders such as CustomerData, RouteControlDao,
 * RtDocumentDb, DbCstOpControl and LocationConfig. Every query method catches its own exceptions,
 * logs them through FileLogger and returns a default or partial result instead of throwing. The
 * display language in AppConfig decides whether Description or DescriptionA text is read first.
 * Some methods call each other: compliance norms count items through getTotalItemsByNorms, parent
 * norms load their children through getNormsSubCategoryData, and the route achievement update can
 * route through updatePerfectStoreOutletCount.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.core.model.ReportData;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NormRepository {
	/**
	 * Kept so the English language label can be read from string resources when choosing which
	 * description column to show.
	 */
	public Context context;
	/**
	 * Application object whose database helper runs every query in this class; it is resolved
	 * once, in the constructor.
	 */
	public XnappPreSalesMain app;

	/**
	 * The application context is cast to the app's Application subclass, so the constructor needs
	 * a context whose application is that class, or the cast throws ClassCastException.
	 */
	public NormRepository(Context c) {
		this.context = c;
		app = ((XnappPreSalesMain) context.getApplicationContext());
	}

	/**
	 * Counts the products that a customer's route book links to one norm. It picks one of four
	 * query shapes: norm count level 0 counts item numbers, and any other level counts distinct
	 * hierarchy codes; flag defaultMode is the presales form, and flag 2 is the invoice form,
	 * which also joins route inventory. Any other flag leaves the query empty, so no database call
	 * is made and 0 is returned.
	 */
	public int getTotalItemsByNorms(int customerID, int normsId, int flag) {
		int totalItems = 0;
		String query = "";

		// A LinkedHashMap keeps insertion order, so the placeholders reach getQuery in the order
		// they were put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		try {

			params.put("\\?CustomerID", Integer.toString(customerID));
			params.put("\\?NormID", String.valueOf(normsId));

			if (LocationConfig.getNormCountLevel() == 0) {


				if (flag == FlagHolder.defaultMode) { //Presales

					// When the authorized item list key is 0 the stored template is used; any
					// other key switches to inline SQL that also joins RtAuthorizedItemDetail and
					// filters on that key.
					if (CustomerData.getAuthorizedItemListKey() == 0) {
						query = app.database.getQuery("clsNormsDefinition_GetTotalItemsByNormsCode", params);
					} else {
						// A route book row matches a norm when the character at BinaryPosition in
						// NormBinaryValues is '1'. SQLite SUBSTR is 1-based, hence the +1.
						// Example: NormBinaryValues '0100' with BinaryPosition 1 reads SUBSTR(...,
						// 2, 1) = '1', so the row counts for that norm. Products match the route
						// book row by item number or by hierarchy code.
						query = "SELECT COALESCE(Count(C.ItemNumber), 0) AS TotalCount " +
								"FROM RtRouteBook AS A INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ItemNumber = C.ItemNumber OR A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								"WHERE AI.AuthorizedItemListKey = " +CustomerData.getAuthorizedItemListKey()+
								" AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								"  AND A.CustomerID = "+ customerID+" AND B.NormID = "+ normsId;
					}
				} else if (flag == 2) {  //Invoice

					// Invoice counts also need the current route and inventory keys, which are
					// added before the template branch so the template can use them.
					params.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
					params.put("\\?InventoryKey", String.valueOf(RtDocumentDb.getInventoryKey()));

					if (CustomerData.getAuthorizedItemListKey() == 0) {
						query = app.database.getQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Invoice", params);
					} else {
						// The inner join to RtRouteInventory keeps only products that have an
						// inventory row for the current route and inventory key; this item-level
						// invoice query does not test the stock quantity.
						query = "SELECT COALESCE(Count(C.ItemNumber), 0) AS TotalCount " +
								"FROM RtRouteBook AS A INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ItemNumber = C.ItemNumber OR A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtRouteInventory AS D ON C.ItemNumber = D.ItemNumber " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								"WHERE AI.AuthorizedItemListKey = "+ CustomerData.getAuthorizedItemListKey()+
								"  AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								" AND A.CustomerID = "+ customerID +" AND B.NormID = "+ normsId +
								" AND D.RouteKey = "+ RouteControlDao.getRouteKey()+" AND D.InventoryKey = "+ RtDocumentDb.getInventoryKey();
					}
				}
			} else {

				if (flag == FlagHolder.defaultMode) { //Presales

					if (CustomerData.getAuthorizedItemListKey() == 0) {
						query = app.database.getQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Hierarchy", params);
					} else {
						// The hierarchy level counts distinct hierarchy codes and joins products
						// only through ProductHierarchyCode, so route book rows keyed by item
						// number alone add nothing here.
						query = "SELECT COALESCE(Count(DISTINCT C.HierarchyCode), 0) AS TotalCount " +
								"FROM RtRouteBook AS A INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								" WHERE  AI.AuthorizedItemListKey = "+ CustomerData.getAuthorizedItemListKey()+
								" AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								" AND A.CustomerID = "+customerID+" AND B.NormID = "+normsId;
					}
				} else if (flag == 2) {  //Invoice

					params.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
					params.put("\\?InventoryKey", String.valueOf(RtDocumentDb.getInventoryKey()));

					if (CustomerData.getAuthorizedItemListKey() == 0) {
						query = app.database.getQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Hierarchy_Invoice", params);
					} else {
						// The last condition keeps inventory rows with positive net stock: load
						// plus added minus cut, plus transfers in minus out, minus sales net of
						// returns, plus end stock minus van spoils. Example: LoadQty 10,
						// LoadAddQty 2, LoadCutQty 1, TransferIn 0, TransferOut 3, SaleQty 8,
						// ReturnQty 1, EndStockQty 0 and VanSpoilsQty 0 give 10 + 1 - 3 - 7 + 0 =
						// 1, which passes.
						query = "SELECT COALESCE(Count(DISTINCT C.HierarchyCode), 0) AS TotalCount " +
								"FROM RtRouteBook AS A INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtRouteInventory AS D ON C.ItemNumber = D.ItemNumber " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								" WHERE AI.AuthorizedItemListKey = " + CustomerData.getAuthorizedItemListKey() + " AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								"  AND A.CustomerID = "+customerID+" AND B.NormID = "+normsId +" AND D.RouteKey = "+RouteControlDao.getRouteKey()+" AND D.InventoryKey = "+ RtDocumentDb.getInventoryKey()
								 +
								"  AND  D.LoadQty + (D.LoadAddQty - D.LoadCutQty) + (D.TransferIn - D.TransferOut) - (D.SaleQty - D.ReturnQty) + (D.EndStockQty - D.VanSpoilsQty) >  0";
					}
				}
			}



			// getSingleValue returns the result as text, and that text is parsed into the count.
			if (query != null && !query.equals("")) {
				totalItems = AppUtils.parseIntSafe(app.database.getSingleValue(query));

			}
		} catch (Exception e) {

			FileLogger.logException(
					"getTotalItemsByNorms",
					e, NormRepository.class.getSimpleName());
		}
		// Stays 0 when the flag matched no branch or when any step threw.
		return totalItems;
	}

	/**
	 * Rebuilds the shared static list TransactionBase.normEntries with one ReportDetail per active
	 * base-unit product tied to the current customer. Each entry carries the suggested order, case
	 * quantities from this visit's inventory or else the stored history, sales figures, and
	 * availability. The list is the real result of the method.
	 */
	public Cursor getAllNormsSubCategoryItems() {
		String theQuery = "";
		Cursor c = null;
		try {
			// Clearing first means the list holds only this call's rows. If the query then throws,
			// the list is left empty or partly filled.
			TransactionBase.normEntries.clear();

			// Each case quantity takes the current visit's RtCustomerInventory value, then the
			// HstCustomerInventory history value, then 0. INVSuggestedOrder is subquery M's
			// per-hierarchy SOQ when present; otherwise it is BuildToQty minus the four case
			// quantities, floored at 0. Example: BuildToQty 20 with 5, 3, 0 and 4 cases gives 20 -
			// 12 = 8, while 25 cases in total give 0. SuggestedOrder is the route book
			// SuggestedOrder minus TargetAchieved, also floored at 0.
			theQuery = "SELECT DISTINCT COALESCE(A.ItemNumber, B.ItemNumber) AS ItemNumber, A.NormBinaryValues, COALESCE(M.SuggestedOrder," +
					"CASE WHEN (A.BuildToQty - ((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) +  COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) " +
					"+ COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) +  COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0))))) < 0 THEN 0 " +
					"ELSE (A.BuildToQty - ((COALESCE(CI.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) " +
					"+ COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase, COALESCE(HCI.ShelfStockCase,0))))) END) AS INVSuggestedOrder, " +

					" CASE WHEN (A.SuggestedOrder - A.TargetAchieved) < 0 THEN 0 ELSE (A.SuggestedOrder - A.TargetAchieved) END AS SuggestedOrder, " +
					"COALESCE(A.InvCheckFlag,COALESCE(B.StockTake,0)) AS InvCheckFlag, " +
					"CPS.AverageSales, CP.TrendIndicator,  " +
					"(COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + " +
					"COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + " +
					"COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + " +
					"COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)))  AS CSQ," +

					"CASE WHEN CI.Available = 0 OR HCI.TotalQuantity = 0 THEN 1 ELSE 0 END AS OOS, " +
					"COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) AS QtyLoc1Case,  " +
					"COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) AS QtyLoc2Case, " +
					"COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) AS QtyLoc3Case, " +
					"COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)) AS ShelfStockCase,  " +
					"CI.DisplayItemQuantity1, CI.DisplayItemQuantity2, CI.DisplayItemQuantity3, CI.DisplayItemQuantity4, CI.DisplayTotalQty, " +
					"COALESCE(CI.Available, COALESCE(HCI.ItemNumber, -1)) AS Available, " +
					"CPS.LastSalesQuantity AS LastSalesQuantity, A.BuildToQty, CI.TransmitIndicator, CPS.UnservicedQty " +

					" FROM RTProduct AS B  " +
					"LEFT JOIN RtRouteBook AS A ON A.CustomerID = " +CustomerData.getCustomerId()+ " AND (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = B.HierarchyCode)  " +
					"LEFT JOIN RptCustomerPurchasesSKU AS CPS ON CPS.ItemNumber = B.ItemNumber AND CPS.CustomerID = " +CustomerData.getCustomerId()+ " " +
					"LEFT JOIN RptCustomerPurchases AS CP ON CP.CustomerID = " +CustomerData.getCustomerId()+ " AND CP.ProductHierarchyCode = B.HierarchyCode  " +
					"LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = B.ItemNumber AND CI.VisitKey = " + DbCstOpControl.getVisitKey() +" " +
					" LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = "+CustomerData.getCustomerId()+ " AND HCI.ItemNumber = B.ItemNumber " +

					" LEFT JOIN (SELECT DISTINCT COALESCE(A.ItemNumber, B.ItemNumber) AS ItemNumber," +
					"SOR.SOQ AS SuggestedOrder" +
					" FROM RtRouteBook AS A  INNER JOIN RTProduct AS B ON A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = B.HierarchyCode  " +

					"INNER JOIN (SELECT DISTINCT B.HierarchyCode, COALESCE(CASE WHEN (A.BuildToQty - SUM(((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) " +
					"+ COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) " +
					"+ COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)))))) < 0 THEN 0 " +

					" ELSE (A.BuildToQty - SUM(((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) " +
					"+ COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)))))) END, A.SuggestedOrder) AS SOQ  " +

					"FROM RtRouteBook AS A  INNER JOIN RTProduct AS B ON A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = HierarchyCode  " +
					"LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = B.ItemNumber AND CI.VisitKey = "+ DbCstOpControl.getVisitKey() +"  " +
					"LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = A.CustomerID AND HCI.ItemNumber = B.ItemNumber " +

					" WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 " +
					"AND ( A.CustomerID = "+CustomerData.getCustomerId()+" OR (A.CustomerHierarchyCode LIKE SUBSTR("+AppUtils.sqlQuoteOrNull(CustomerData.getCustomerHierarchyCode())+", 1, length(A.CustomerHierarchyCode)))) " +
					"GROUP BY B.HierarchyCode) AS SOR ON SOR.HierarchyCode = B.HierarchyCode  WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 " +
					"AND ( A.CustomerID = "+CustomerData.getCustomerId()+" OR (A.CustomerHierarchyCode LIKE SUBSTR("+AppUtils.sqlQuoteOrNull(CustomerData.getCustomerHierarchyCode())+", 1, length(A.CustomerHierarchyCode)))) ) AS M ON M.ItemNumber = B.ItemNumber " +

					" WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 " +
					"AND ( A.CustomerID = "+CustomerData.getCustomerId()+" OR CP.CustomerID = "+CustomerData.getCustomerId()+" OR CPS.CustomerID = "+CustomerData.getCustomerId()+" " +
					"OR B.StockTake = 1 OR (A.CustomerHierarchyCode LIKE SUBSTR("+AppUtils.sqlQuoteOrNull(CustomerData.getCustomerHierarchyCode())+", 1, length(A.CustomerHierarchyCode)))) " ;

			// The SQL already carries every value spliced in, so no selection arguments are
			// passed.
			if (!theQuery.equals("") && theQuery != null) {
				c = app.database.rawQuery(theQuery, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							// set the values to ENTITY
							ReportData r = new ReportData();
							ReportData.ReportDetail reportDetail = r.new ReportDetail();
							reportDetail.setItemNumber(c.getString(c.getColumnIndex("ItemNumber")));
							reportDetail.setNormBinaryValues(c.getString(c.getColumnIndex("NormBinaryValues")));
							// Source 0 uses the route book suggestion net of the achieved target;
							// any other source uses the inventory-based value computed in the
							// query.
							if(LocationConfig.getSuggestedOrderSource() == 0) {
								reportDetail.setSuggestedOrder(c.getDouble(c.getColumnIndex("SuggestedOrder")));
							} else {
								reportDetail.setSuggestedOrder(c.getDouble(c.getColumnIndex("INVSuggestedOrder")));
							}
							reportDetail.setCsq(c.getDouble(c.getColumnIndex("CSQ")));
							reportDetail.setAverageSales(c.getDouble(c.getColumnIndex("AverageSales")));
							reportDetail.setTrendIndicator(c.getInt(c.getColumnIndex("TrendIndicator")));
							reportDetail.setOos(c.getInt(c.getColumnIndex("OOS")));
							reportDetail.setQtyLoc1Case(c.getInt(c.getColumnIndex("QtyLoc1Case")));
							reportDetail.setQtyLoc2Case(c.getInt(c.getColumnIndex("QtyLoc2Case")));
							reportDetail.setQtyLoc3Case(c.getInt(c.getColumnIndex("QtyLoc3Case")));
							reportDetail.setShelfStockCase(c.getInt(c.getColumnIndex("ShelfStockCase")));
							reportDetail.setInvCheckFlag(c.getInt(c.getColumnIndex("InvCheckFlag")));
							reportDetail.setLastSalesQuantity(c.getDouble(c.getColumnIndex("LastSalesQuantity")));
							reportDetail.setBuildToQty(c.getDouble(c.getColumnIndex("BuildToQty")));
							reportDetail.setTransmitIndicator(c.getInt(c.getColumnIndex("TransmitIndicator")));

							// In the query, COALESCE falls back from the visit's Available value
							// to the history row's ItemNumber, and then to -1 when neither row
							// exists.
							int available = c.getInt(c.getColumnIndex("Available"));

							// Values from -1 to 2 pass through unchanged. A product that has only
							// a history row falls back to its item number, so it is stored as 3
							// unless that number is 0, 1 or 2.
							if (available == -1 || available == 0 || available == 1 || available == 2) {
								reportDetail.setAvailable(available);
							} else {
								reportDetail.setAvailable(3); // any other value is stored as 3
							}

							//UQTY
							reportDetail.setDisplayItemQuantity1(c.getString(c.getColumnIndex("DisplayItemQuantity1")));
							reportDetail.setDisplayItemQuantity2(c.getString(c.getColumnIndex("DisplayItemQuantity2")));
							reportDetail.setDisplayItemQuantity3(c.getString(c.getColumnIndex("DisplayItemQuantity3")));
							reportDetail.setDisplayItemQuantity4(c.getString(c.getColumnIndex("DisplayItemQuantity4")));
							reportDetail.setDisplayTotalQty(c.getString(c.getColumnIndex("DisplayTotalQty")));
							//Unserviced Qty
							reportDetail.setUnservicedQty(c.getDouble(c.getColumnIndex("UnservicedQty")));

							// Rows are appended in cursor order, so the list follows the query's
							// row order.
							TransactionBase.normEntries.add(reportDetail);

						} while (c.moveToNext());
					}
					c.close();
				}

			}

		} catch (Exception e) {

			FileLogger.logException(
					"getAllNormsSubCategoryItems",
					e, NormRepository.class.getSimpleName());
		}

		return c;
	}

	/**
	 * Builds one summary per KPI target of the customer whose logic row is flagged
	 * IncludeInSummary and whose target has ScreenName 0, ordered by the target's SequenceNumber.
	 * Code and description fall back from the norm definition to the KPI indicator and target
	 * name, which is why the norm definition is a LEFT JOIN: a KPI with no norm still appears.
	 */
	public ArrayList<ReportData.ReportSummary> getNormDatas(int customerID) {
		ArrayList<ReportData.ReportSummary> tempReportSummary = new ArrayList<>();

		try {

			String query = "";
			String theQuery;
			ReportData rReport;
			ReportData.ReportSummary reportSummary;
			Cursor normDatas = null;
			// Threshold mode 1 multiplies MonthTarget by Threshold1/100 to get the target; any
			// other mode uses MonthTarget as it is.
			if (LocationConfig.getTargetThresholdMode() == 1) {
				theQuery = "SELECT ND.NormID, COALESCE(ND.Code, KL.KPIIndicator) AS Code, COALESCE(ND.Description, CT.TargetName) AS Description, " +
						" COALESCE(COALESCE( ND.DescriptionA, CT.TargetNameA), COALESCE(ND.Description, CT.TargetName)) AS DescriptionA, " +
						" (CT.MonthTarget * (CT.Threshold1/100)) AS Target, CT.TillDateTarget, CT.TargetAchieved FROM RtKPICalculationLogic AS KL " +
						" INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator " +
						" LEFT JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID " +
						" WHERE KL.IncludeInSummary = 1 AND " +
						" CT.ScreenName = 0 AND CT.CustomerID = "+customerID+" ORDER BY CT.SequenceNumber";
			} else {
				theQuery = "SELECT ND.NormID, COALESCE(ND.Code, KL.KPIIndicator) AS Code, COALESCE(ND.Description, CT.TargetName) AS Description, " +
						" COALESCE(COALESCE( ND.DescriptionA, CT.TargetNameA), COALESCE(ND.Description, CT.TargetName)) AS DescriptionA, " +
						" CT.MonthTarget AS Target, CT.TillDateTarget, CT.TargetAchieved  FROM RtKPICalculationLogic AS KL " +
						" INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator  LEFT JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID " +
						" WHERE KL.IncludeInSummary = 1 AND CT.ScreenName = 0 AND CT.CustomerID = "+customerID+" ORDER BY CT.SequenceNumber";
			}

			query = theQuery;
			if (query != null && !query.equals("")) {
				normDatas = app.database.rawQuery(query, null);
			}

			// Description is used unless a non-empty language other than the English label is set;
			// this method has no fallback to the other column.
			String newName = "Description";

			if (AppConfig.language != null && AppConfig.language.length() != 0
					&& !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
				newName = "DescriptionA";
			}

			if (normDatas != null) {
				if (normDatas.moveToFirst()) {
					do {
						// set the values to entity
						rReport = new ReportData();
						reportSummary = rReport.new ReportSummary();

						reportSummary.setDescription(normDatas.getString(normDatas.getColumnIndex(newName))+":");
						reportSummary.setCode(normDatas.getString(normDatas.getColumnIndex("Code")));
						// Count takes the achieved value and Total takes the mode-dependent
						// target, so the pair reads as progress, Count out of Total.
						reportSummary.setCount(normDatas.getInt(normDatas.getColumnIndex("TargetAchieved")));
						reportSummary.setTotal(normDatas.getDouble(normDatas.getColumnIndex("Target")));
						reportSummary.setIndex(normDatas.getInt(normDatas.getColumnIndex("NormID")));
						tempReportSummary.add(reportSummary);
					} while (normDatas.moveToNext());
				}

				normDatas.close();
				normDatas = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getNormDatas",
							e, NormRepository.class.getSimpleName());
		}

		return tempReportSummary;
	}

	/**
	 * Loads the parent norms of one module flow in step order, each with up to nine child norms
	 * named by the NormID2 through NormID10 columns. screenKey is compared with the trimmed,
	 * upper-cased ModuleName and is spliced between quotes as it is, so it must already be in
	 * upper case to match.
	 */
	public ArrayList<DbCategoryBase> getNormsCategory(String screenKey) {
		String theQuery = "";
		ArrayList<DbCategoryBase> tempNorms = new ArrayList<>();

		try {

			theQuery = "SELECT MF.NormID1 AS ParentID, ND.Code AS ParentNormCode, ND.Description, ND.DescriptionA, "
					+ "ND.ColorCode AS ParentColorCode, ND.FontStyle AS ParentFontStyle,"
					+ "MF.NormID2 AS ChildID2, MF.NormID3 AS ChildID3, MF.NormID4 AS ChildID4, MF.NormID5 AS ChildID5, "
					+ "MF.NormID6 AS ChildID6,MF.NormID7 AS ChildID7, MF.NormID8 AS ChildID8, MF.NormID9 AS ChildID9, MF.NormID10 AS ChildID10, "
					+ "ND.BinaryPosition AS BinaryPosition, ND.ComplianceDisplay AS ComplianceDisplay "
					+ "FROM RtNormDefinition AS ND INNER JOIN RtModuleFlow AS MF ON ND.NormID = MF.NormID1 "
					+ "WHERE UPPER(TRIM (MF.ModuleName)) = '" + screenKey + "' "
					+ "ORDER BY MF.StepNumber";

			Cursor cNorms = app.database.rawQuery(theQuery, null);
			String newName = "DescriptionA";
			String secondName = "Description";

			// English, or no language set, reads Description first and falls back to DescriptionA;
			// any other language reverses that order.
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
				newName = "Description";
				secondName = "DescriptionA";
			}

			if(cNorms != null){
				if (cNorms.moveToFirst()) {
					do {
						// set the values to ENTITY
						DbCategoryBase rNorms = new DbCategoryBase();

						// ParentID is read as text and parsed by Integer.valueOf. A non-numeric
						// value throws, and the catch ends the load, keeping only the parents
						// already added.
						rNorms.setNormId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("ParentID"))));	//Parent NormsID
						rNorms.setCode(cNorms.getString(cNorms.getColumnIndex("ParentNormCode")));			//Parent Norm Code
						rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(newName)));	//Parent NormsDescription
						rNorms.setColorCode(cNorms.getString(cNorms.getColumnIndex("ParentColorCode")));		//Parent ColorCode
						rNorms.setBinaryPosition(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));	//Parent BinaryPosition
						rNorms.setComplianceDisplay(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));	//Parent ComplianceDisplay
						rNorms.setFontStyle(cNorms.getInt(cNorms.getColumnIndex("ParentFontStyle")));		//Parent FontStyle

						// An empty or null description in the preferred language is replaced by
						// the other language's text.
						if(rNorms.getDescription() == null || rNorms.getDescription().length() == 0) {
							rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(secondName))); //Parent NormsDescription
						}

						ArrayList<DbCategoryBase> normsSubCat = new ArrayList<>();

						// Each child column is checked on its own. A null slot is skipped, and a
						// slot naming a norm with no definition row comes back null from
						// getNormsSubCategoryData and is also skipped, so the list keeps only the
						// children found, in column order.
						String nID = cNorms.getString(cNorms.getColumnIndex("ChildID2"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID3"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID4"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID5"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID6"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID7"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID8"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID9"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						nID = cNorms.getString(cNorms.getColumnIndex("ChildID10"));
						if(nID != null) {
							DbCategoryBase subNorm = getNormsSubCategoryData(nID);
							if(subNorm != null) {
								normsSubCat.add(subNorm);
							}
						}

						// Each parent gets its own list, which is empty when all nine child slots
						// are null or unmatched.
						rNorms.setSubCategories(normsSubCat);
						tempNorms.add(rNorms);
					} while (cNorms.moveToNext());
				}

				cNorms.close();
				cNorms = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getNormsCategory",
							e, NormRepository.class.getSimpleName());
		}
		return tempNorms;
	}

	/**
	 * Adjusts the route-level DailyAchievement of the KPI tied to a norm whose logic row has
	 * RealTimeUpate = 1; isDecrement chooses subtraction. Mode 0 moves the value by the caller's
	 * achieved amount. Any other mode ignores that amount and moves the value by the result of
	 * updatePerfectStoreOutletCount instead.
	 */
	public void updateIQDailyAchievement(int normID, int achieved, boolean isDecrement) {
		try {
			String theSQLQuery = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = " + normID + " AND RealTimeUpate = 1";
			String theKPIIndicator = app.database.getSingleValue(theSQLQuery);

			// Only a non-empty KPI indicator leads to an update; otherwise the method does
			// nothing.
			if(theKPIIndicator.length() > 0) {
				if(LocationConfig.getDailyAchievementMode() == 0) {
					if(!isDecrement) {
						// The indicator is quoted through sqlQuoteOrNull, while achieved is an int
						// and is concatenated as a number.
						theSQLQuery = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator);
					} else {
						theSQLQuery = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator);
					}
				} else {
					// Example: the current customer crosses its threshold, the OutletAchieved flag
					// goes from 0 to 1 and achieved becomes 1, so the route total rises by 1. A
					// later call with no flag change gives 0 and leaves the total as it is.
					achieved = updatePerfectStoreOutletCount(theKPIIndicator);
					if(!isDecrement) {
						theSQLQuery = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator);
					} else {
						theSQLQuery = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator);
					}
				}

				if(theSQLQuery != null && !theSQLQuery.equals("")){
					app.database.execute(theSQLQuery);
				}
			}
		} catch (Exception e) {
			FileLogger
					.logException(
							"updateIQDailyAchievement",
							e, NormRepository.class.getSimpleName());
		}
	}

	/**
	 * Uses the same KPI lookup as the route version, but moves the customer's own RtCustomerTarget
	 * DailyAchievement by exactly the given amount, and only on the row for customerID.
	 */
	public void updateCustomerDailyAchievement(int normID, int achieved, boolean isDecrement, int customerID) {
		try {
			String theSQLQuery = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = " + normID + " AND RealTimeUpate = 1";
			String theKPIIndicator = app.database.getSingleValue(theSQLQuery);

			if(theKPIIndicator.length() > 0) {
				if(!isDecrement) {
					theSQLQuery = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement + " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator) + " AND CustomerID = " + customerID;
				} else {
					theSQLQuery = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement - " + achieved + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator) + " AND CustomerID = " + customerID;
				}

				if(theSQLQuery != null && !theSQLQuery.equals("")){
					app.database.execute(theSQLQuery);
				}
			}
		} catch (Exception e) {
			FileLogger
					.logException(
							"updateIQDailyAchievement",
							e, NormRepository.class.getSimpleName());
		}
	}

	/**
	 * Fills the stored min-lines template with the customer ID and returns the open cursor, which
	 * the caller owns and must close. It returns null when building or running the query threw.
	 */
	public Cursor getNormsCategoryMinLines(int customerID) {
		String theQuery = "";
		Cursor cNorms = null;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		try {
			params.put("\\?CustomerID", Integer.toString(customerID));

			theQuery = app.database.getQuery("clsNormsDefinition_GetNormCategoryMinLines", params);

			if (!theQuery.equals("") && theQuery != null) {
				cNorms = app.database.rawQuery(theQuery, null);
			}

		} catch (Exception e) {
			FileLogger.logException("getNormsCategoryMinLines", e, getClass()
					.getSimpleName());
		}

		return cNorms;
	}

	/**
	 * Loads one norm definition by ID, which is spliced into the SQL unquoted, so it must be
	 * numeric text. Returns null when the query ran but found no row. If a step throws, the object
	 * returned holds whatever was set before the failure.
	 */
	public DbCategoryBase getNormsSubCategoryData(String normID) {
		String theQuery = "";
		DbCategoryBase normsData = new DbCategoryBase();

		try {

			theQuery = "SELECT NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, FontStyle " +
					"FROM RtNormDefinition WHERE NormID =" + normID;

			Cursor cNorms = app.database.rawQuery(theQuery, null);
			String newName = "DescriptionA";
			String secondName = "Description";

			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
				newName = "Description";
				secondName = "DescriptionA";
			}

			if(cNorms != null) {
				if (cNorms.moveToFirst()) {
					// set the values to ENTITY
					normsData.setNormId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("NormID"))));	//Parent NormID
					normsData.setCode(cNorms.getString(cNorms.getColumnIndex("Code")));				//Parent Norm Code
					// The preferred-language column is read first, and the other column is used
					// only when that text is null or empty.
					normsData.setDescription(cNorms.getString(cNorms.getColumnIndex(newName)));				//Parent NormDescription
					normsData.setColorCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));					//Parent ColorCode
					normsData.setBinaryPosition(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));				//Parent BinaryPosition
					normsData.setComplianceDisplay(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));  	//Parent ComplianceDisplay

					if(normsData.getDescription() == null || normsData.getDescription().length() == 0) {
						normsData.setDescription(cNorms.getString(cNorms.getColumnIndex(secondName)));			//Parent NormDescription
					}
				} else {
					normsData = null;
				}

				cNorms.close();
				cNorms = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getNormsSubCategoryData",
							e, NormRepository.class.getSimpleName());
		}
		return normsData;
	}

	/**
	 * Collects the NormIDs flagged IncludeInAssortment. The finally block closes the cursor
	 * whether reading succeeded or failed.
	 */
	public ArrayList<Integer> getAssortmentNormID() {
		String theQuery = "";
		ArrayList<Integer> normsID = new ArrayList<>();
		Cursor cursor = null;
		try {
			theQuery = "SELECT NormID FROM RtKPICalculationLogic WHERE IncludeInAssortment = 1";

			cursor = app.database.rawQuery(theQuery, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						normsID.add(cursor.getInt(cursor.getColumnIndex("NormID")));
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			FileLogger.logException("getAssortmentNormID", e, getClass()
					.getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			cursor = null;
		}

		return normsID;
	}


	// Returns 1 when the outlet's achieved flag was changed, 0 otherwise
	public int updatePerfectStoreOutletCount(String theKPIIndicator) {

		int status = -1; // new OutletAchieved flag value, -1 = leave unchanged

		boolean ret = false;
		try {
			// TotalAchieved adds today's DailyAchievement to the stored TargetAchieved, and the
			// threshold target is MonthTarget times Threshold1/100, for the current customer only.
			String theQuery = "SELECT TargetAchieved + DailyAchievement AS TotalAchieved, " +
					"(MonthTarget*(Threshold1/100)) AS ThresholdMonthTarget, OutletAchieved" +
					"\tFROM RtCustomerTarget WHERE KPIIndicator = '"+ theKPIIndicator +"' AND CustomerID = "+ CustomerData.getCustomerId();

			Cursor cursor = app.database.rawQuery(theQuery, null);
			// A missing row or a target of 0 leaves status at -1, so nothing is written and 0 is
			// returned.
			if(cursor != null && cursor.moveToFirst()) {
				long achieved = cursor.getLong(cursor.getColumnIndex("TotalAchieved"));
				long target = cursor.getLong(cursor.getColumnIndex("ThresholdMonthTarget"));
				int outletAchieved = cursor.getInt(cursor.getColumnIndex("OutletAchieved"));
				if (target != 0) {
					//updating by 1 = true and 0 = false
					if (achieved >= target && outletAchieved == 0) {
						status = 1;
					} else if (achieved < target && outletAchieved == 1) {
						status = 0;
					} else if (achieved >= target && outletAchieved == 1) {
						status = -1;
					} else {
						int comparison = achieved < target ? -1 : (achieved == target ? 0 : 1);
						status = -1;
					}
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			if (status == -1) {
				return 0;
			}

			ret = true;
			// The flag is written only when status is 0 or 1, and it becomes exactly that value.
			String updateQuery = "UPDATE RtCustomerTarget SET OutletAchieved = " + status + " WHERE KPIIndicator = " + AppUtils.sqlQuoteOrNull(theKPIIndicator) + " AND CustomerID = " + CustomerData.getCustomerId();
			app.database.execute(updateQuery);
			return 1;
		} catch (Exception ex){
			FileLogger.logException("getPerfectStoreThresholdCount", ex, NormRepository.class.getSimpleName());
		}
		// Reached only after an exception: 1 if the failure came after the update was prepared,
		// and 0 if it came before.
		return ret ? 1 : 0;
	}

	/**
	 * Loads full assortment norm definitions by selecting every column of RtNormDefinition for
	 * norms flagged IncludeInAssortment. The query has no ORDER BY, so rows come in no set order.
	 * It uses the same language-first description fallback as the other loaders.
	 */
	public ArrayList<DbCategoryBase> getAssortmentNorms() {
		String theQuery = "";
		ArrayList<DbCategoryBase> tempNorms = new ArrayList<DbCategoryBase>();

		try {

			theQuery = "SELECT * FROM RtNormDefinition WHERE NormID IN (SELECT NormID FROM RtKPICalculationLogic WHERE IncludeInAssortment = 1)";

			Cursor cNorms = app.database.rawQuery(theQuery, null);
			if(cNorms != null) {
				String newName = "DescriptionA";
				String secondName = "Description";

				if (AppConfig.language == null || AppConfig.language.length() == 0
						|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
					newName = "Description";
					secondName = "DescriptionA";
				}

				if (cNorms.moveToFirst()) {
					do {
						// set the values to ENTITY
						DbCategoryBase rNorms = new DbCategoryBase();

						// Unlike the other loaders, NormID is read directly as an int rather than
						// parsed from text.
						rNorms.setNormId(cNorms.getInt(cNorms.getColumnIndex("NormID")));				//Parent NormsID
						rNorms.setCode(cNorms.getString(cNorms.getColumnIndex("Code")));								//Parent Norm Code
						rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(newName)));	//Parent NormsDescription
						rNorms.setColorCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));							//Parent ColorCode
						rNorms.setBinaryPosition(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));					//Parent BinaryPosition
						rNorms.setComplianceDisplay(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));					//Parent ComplianceDisplay
						rNorms.setFontStyle(cNorms.getInt(cNorms.getColumnIndex("FontStyle")));					//Parent FontStyle

						if(rNorms.getDescription() == null || rNorms.getDescription().length() == 0) {
							rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(secondName)));			//Parent NormsDescription
						}

						tempNorms.add(rNorms);
					} while (cNorms.moveToNext());
				}

				cNorms.close();
				cNorms = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getAssortmentNorms",
							e, NormRepository.class.getSimpleName());
		}
		return tempNorms;
	}

	/**
	 * Lists norms flagged ComplianceDisplay = 1, each with its localized description and an item
	 * count for the current customer from getTotalItemsByNorms, where flag picks the presales or
	 * invoice count. One count query runs per norm while this cursor is still open.
	 */
	public ArrayList<DbCategoryBase> getComplianceDisplayNorms(int flag) {
		String theQuery = "";
		ArrayList<DbCategoryBase> normdatas = new ArrayList<DbCategoryBase>();

		try {

			theQuery = "SELECT NormID,  Description, DescriptionA FROM RtNormDefinition WHERE ComplianceDisplay = 1";

			Cursor cursor = app.database.rawQuery(theQuery, null);
			if(cursor != null) {

				// Only one description column is read here, with no fallback to the other
				// language.
				String newName = "Description";

				if (AppConfig.language != null && AppConfig.language.length() != 0
						&& !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)) ) {
					newName = "DescriptionA";
				}

				if (cursor.moveToFirst()) {
					do {
						// set the values to ENTITY
						DbCategoryBase rNorms = new DbCategoryBase();
						rNorms.setNormId(cursor.getInt(cursor.getColumnIndex("NormID")));
						rNorms.setDescription(cursor.getString(cursor.getColumnIndex(newName)));
						rNorms.setTotalItems(getTotalItemsByNorms(CustomerData.getCustomerId(), rNorms.getNormId(), flag));
						normdatas.add(rNorms);
					} while (cursor.moveToNext());
				}

				cursor.close();
				cursor = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getNormsComplianceDisplay",
							e, NormRepository.class.getSimpleName());
		}
		return normdatas;
	}

	/**
	 * Sums ThresholdCount over the customer's RtPerfectStoreStatus rows. The inner finally closes
	 * the cursor even when the value is returned from inside the try, and the method returns 0 on
	 * error or when there is no row.
	 */
	public int getPerfectStoreThresholdCount(int customerID) {

		try {
			String cmd = "SELECT Sum(ThresholdCount) AS ThresholdCount FROM RtPerfectStoreStatus where CustomerID =" + customerID;

			if (!cmd.equals("")) {
				Cursor c = app.database.rawQuery(cmd, null);
				try {
					if (c != null && c.moveToFirst()) {
						return  c.getInt(c.getColumnIndex("ThresholdCount"));
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}

			}
		} catch (Exception e) {
			FileLogger.logException("getPerfectStoreThresholdCount", e, NormRepository.class.getSimpleName());
		}

		return 0;
	}

	/**
	 * True when at least one product has StockTake = 1; false when none do or when the query
	 * fails.
	 */
	public boolean hasStockTakeItems() {

		boolean isStockTake = false;

		try {
			String query = "SELECT COUNT(ItemNumber) AS value FROM RtProduct WHERE StockTake = 1";

			Cursor c = app.database.rawQuery(query, null);
			if (c != null) {
				if (c.moveToFirst()) {
					if(c.getInt(c.getColumnIndex("value")) > 0) {
						isStockTake = true;
					}
				}

				c.close();
				c = null;
			}
		} catch (Exception e) {
			FileLogger.logException("getCountStockTake", e, NormRepository.class.getSimpleName());
		}

		return isStockTake;
	}

	/**
	 * Loads norms with a positive ColorPrioritySequence, ordered by that sequence, with the same
	 * language-first description fallback as the other loaders.
	 */
	public ArrayList<DbCategoryBase> getColorPriorityNorms() {
		String theQuery = "";
		ArrayList<DbCategoryBase> tempNorms = new ArrayList<>();

		try {

			theQuery = "SELECT NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, FontStyle" +
					" FROM RtNormDefinition WHERE ColorPrioritySequence > 0 " +
					" ORDER BY ColorPrioritySequence";

			Cursor cNorms = app.database.rawQuery(theQuery, null);
			String newName = "DescriptionA";
			String secondName = "Description";

			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
				newName = "Description";
				secondName = "DescriptionA";
			}

			if(cNorms != null){
				if (cNorms.moveToFirst()) {
					do {
						// set the values to ENTITY
						DbCategoryBase rNorms = new DbCategoryBase();
						rNorms.setNormId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("NormID"))));		//Parent NormsID
						rNorms.setCode(cNorms.getString(cNorms.getColumnIndex("Code")));				//Parent Norm Code
						rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(newName)));		//Parent NormsDescription
						rNorms.setColorCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));					//Parent ColorCode
						rNorms.setBinaryPosition(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));			//Parent BinaryPosition
						rNorms.setComplianceDisplay(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));	//Parent ComplianceDisplay
						rNorms.setFontStyle(cNorms.getInt(cNorms.getColumnIndex("FontStyle")));	//Parent FontStyle

						if(rNorms.getDescription() == null || rNorms.getDescription().length() == 0) {
							rNorms.setDescription(cNorms.getString(cNorms.getColumnIndex(secondName)));	//Parent NormsDescription
						}

						tempNorms.add(rNorms);
					} while (cNorms.moveToNext());
				}

				cNorms.close();
				cNorms = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getNormsCategory",
							e, NormRepository.class.getSimpleName());
		}
		return tempNorms;
	}

	/**
	 * Returns the IDs of norms whose KPI logic row has RealTimeUpate = 1, the same flag the daily
	 * achievement updates look up. A norm with several such logic rows appears once per row,
	 * because of the inner join.
	 */
	public ArrayList<Integer> getRealTimeTargetNorms() {
		String theQuery = "";
		ArrayList<Integer> tempNorms = new ArrayList<>();

		try {

			theQuery = "SELECT A.NormID FROM RtNormDefinition AS A INNER JOIN RtKPICalculationLogic AS B ON A.NormID = B.NormID " +
					"WHERE B.RealTimeUpate = 1";

			Cursor cNorms = app.database.rawQuery(theQuery, null);

			if(cNorms != null) {
				if (cNorms.moveToFirst()) {
					do {
						tempNorms.add(cNorms.getInt(cNorms.getColumnIndex("NormID")));
					} while (cNorms.moveToNext());
				}

				cNorms.close();
				cNorms = null;
			}

		} catch (Exception e) {
			FileLogger
					.logException(
							"getRealTimeTargetNorms",
							e, NormRepository.class.getSimpleName());
		}

		return tempNorms;
	}

	// ---- The names the first order screen and the summaries use for the queries above.
	public ArrayList<DbCategoryBase> getNorms(String screenKey) { return getNormsCategory(screenKey); }
	public ArrayList<DbCategoryBase> getColorCodes() { return getColorPriorityNorms(); }
	public ArrayList<DbCategoryBase> getAssortments() { return getAssortmentNorms(); }
	public ArrayList<Integer> getAssortmentNormIds() { return getAssortmentNormID(); }
	/**
	 * Both names run the same single-norm lookup, so either can return null when the ID has no
	 * definition row.
	 */
	public DbCategoryBase getNormDetails(String normId) { return getNormsSubCategoryData(normId); }
	public DbCategoryBase getNorm(String normId) { return getNormsSubCategoryData(normId); }
	/**
	 * Both names return the open min-lines cursor, which the caller must close.
	 */
	public Cursor getMinLineNorms(int customerId) { return getNormsCategoryMinLines(customerId); }
	public Cursor getCustomerNorms(int customerId) { return getNormsCategoryMinLines(customerId); }
	/**
	 * Returns the per-KPI summaries of getNormDatas for the given customer.
	 */
	public ArrayList<ReportData.ReportSummary> getCustomNorms(int customerId) { return getNormDatas(customerId); }
	/**
	 * Returns the customer's summed perfect-store ThresholdCount, or 0.
	 */
	public int getNormAlertThreshold(int customerId) { return getPerfectStoreThresholdCount(customerId); }
	// Each query closes its own cursor, so nothing stays open for close to release.
	public void close() { }
}
