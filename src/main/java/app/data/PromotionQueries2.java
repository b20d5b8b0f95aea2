/*
 * Builds SQL text for the promotion information screens, runs it against the application's
 * database, and returns counts, strings or open cursors. It also inserts one kind of row, a
 * customer quota row. Most statements are assembled inline by string concatenation; a few are
 * fetched by name through app.database.getQuery or getQueryWithParams after a map of placeholder
 * keys to values is filled. Customer-specific filters read the static getters of CustomerSession,
 * so that session has to describe the current customer before those methods run. When app.locked
 * is true, many product queries add a UNION branch that matches products by hierarchy-code prefix
 * as well as by item number. The query methods catch any exception, log it through FileLogger, and
 * return 0, null or an empty string, so callers must null-check the cursors they get and close
 * them.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.util.LinkedHashMap;

/**
 * Holds no state between calls apart from the two references set in the constructor, so one
 * instance can run any number of these queries in any order.
 */
public class PromotionQueries2
{
	/**
	 * Application object taken from the context; its database field runs the statements here, and
	 * its locked flag decides whether the hierarchy-prefix UNION branches are added.
	 */
	public XnappPreSalesMain app;
	/**
	 * Kept for the helpers that need a Context: UomConverter in getUOMCapQuota and
	 * DbCommon.getOrderBy in getProductList and getTPRPromoList.
	 */
	public Context context;

	/**
	 * The cast needs the context's application context to be the app's main application class; any
	 * other type makes the constructor throw ClassCastException before any query can run.
	 */
	public PromotionQueries2(Context _context) {
		context = _context;
		app = (XnappPreSalesMain)context.getApplicationContext();
	}
	
	/**
	 * Counts rows of the join, not distinct items: each item of type 4 in the group is counted
	 * once for every RtPromotionControl row of type 4 that names the group as its assignment
	 * group. For example, group 12 holding three such items and named by one type-4 promotion
	 * gives 3; if two such promotions name it, the result is 6. Returns 0 when nothing matches or
	 * the query fails.
	 */
	public long getFreeGiftCount(int _groupNumber) {
		long count = 0;
		
		try {
			// Type code 4 on the control row is the value getPromotionList labels 'Free goods
			// (Exclusive)'; the item filter uses the same number against RtProduct.ItemTypeCode.
			String sql = "SELECT COUNT(B.ItemCode) FROM RtProduct AS B "
					+ "INNER JOIN RtProductGroup AS A ON A.ItemNumber = B.ItemNumber "
					+ "INNER JOIN RtPromotionControl As C ON C.AssignmentGroup = A.GroupNumber AND C.PromotionTypeCode = 4 "
					+ "WHERE B.ItemTypeCode = 4 "
					+ "AND A.GroupNumber = " + _groupNumber;
			
			if (!sql.equals(""))
				count = app.database.queryForLong(sql);
		} catch (Exception e) {
			// On failure the exception is logged and count keeps its initial 0, which callers
			// cannot tell apart from an empty result.
			FileLogger.logException("getFreeGiftCount", e, PromotionQueries2.class.getSimpleName());
		}
		
		return count;
	}

	/**
	 * Counts joined rows where the control row matches the plan number or the quota code, one for
	 * each product-group row of its qualification group. A control row whose qualification group
	 * has four group rows adds 4, and a row matching both plan and code still adds them once,
	 * since the OR is tested per joined row.
	 */
	public long getQualificationCount(int _planNumber, String _quotaCode) {
		long count = 0;
		
		try {
			// SQLite matches column names without regard to case, so PromotionPlannumber names the
			// same column as PromotionPlanNumber here and in the count queries below.
			String sql = "SELECT COUNT(*) FROM RTPromotionControl A "
					+ "INNER JOIN RTProductGroup B on A.QualificationGroup = B.GroupNumber "
					+ "WHERE A.PromotionPlannumber = " + _planNumber + " OR A.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
			
			if (!sql.equals(""))
				count = app.database.queryForLong(sql);
		} catch (Exception e) {
			FileLogger.logException("getQualificationCount", e, PromotionQueries2.class.getSimpleName());
		}
		
		return count;
	}
	
	/**
	 * Retrieves the route cap quota list.
	 */
	public Cursor getCapQuotaList() {
		// Returns every column of the route cap quota table with no filter; a null cursor means
		// the query threw.
		Cursor cursor = null;
		
		try {
			String sql = "SELECT * FROM RtRouteProductCapQuota";
			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getCapQuotaList", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Returns remarks, start and end dates and mechanics for one plan, drawn from both the
	 * customer mapping table and the customer promotion table. With customerId 0 neither part is
	 * filtered by customer; otherwise only the mapping part is narrowed to rows that fit the
	 * current customer. UNION then drops rows that are identical in all four columns.
	 */
	public Cursor getPromotionStartEndDate(int _promotionPlanNumber, int customerId) {
		Cursor cursor = null;
		
		try {
			String sql;
			if (customerId == 0) {
				// The join has no ON clause; SQLite accepts that, and the pairing of A and B comes
				// from the WHERE condition on PromotionPlanNumber instead. The second SELECT
				// returns '' as remarks, so its rows stay separate from mapping rows with the same
				// dates whenever the mapping's remarks are not empty.
				sql = "SELECT A.PromotionRemarks AS PromotionRemarks, B.StartDate AS StartDate, B.EndDate AS EndDate,A.PromotionMechanics AS PromotionMechanics "
						+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
						+ "WHERE B.PromotionPlanNumber = A.PromotionPlanNumber AND B.PromotionPlanNumber = " + _promotionPlanNumber + " "
						+ "UNION "
						+ " SELECT '' AS PromotionRemarks, B.StartDate AS StartDate, B.EndDate AS EndDate,A.PromotionMechanics AS PromotionMechanics from RtPromotionControl AS A INNER JOIN RtCustomerPromotion AS B "
						+ "WHERE B.PromotionPlanNumber = A.PromotionPlanNumber AND B.PromotionPlanNumber = " + _promotionPlanNumber;
			} else {
				// Each mapping column either matches the session customer's value or is NULL, and
				// a NULL acts as a wildcard for that criterion; a SegmentID of 0 does too. The
				// hierarchy test keeps rows whose code is a leading part of the session code: with
				// session code 'A1B2C3' and mapping code 'A1B2', SUBSTR('A1B2C3', 1, 4) gives
				// 'A1B2', which matches. The segment subquery reads
				// CustomerSession.getCustomerId() rather than the customerId argument.
				sql = "SELECT A.PromotionRemarks AS PromotionRemarks, B.StartDate AS StartDate, B.EndDate AS EndDate,A.PromotionMechanics AS PromotionMechanics "
						+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
						+ "WHERE B.PromotionPlanNumber = A.PromotionPlanNumber AND B.PromotionPlanNumber = " + _promotionPlanNumber
						+ " AND (B.CustomerID = " + customerId + " OR B.CustomerID IS NULL) "
						+ "AND (B.CustomerHierarchyCode LIKE SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getCustomerHierarchyCode()) + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
						+ "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
						+ "AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL) "
						+ "AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL) "
						+ "AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL) "
						+ "AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL) "
						+ "AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL) "
						+ "AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL) "
						+ "AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL) "
						+ "AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL) "
						+ "AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0) ";
						
                // The RtCustomerPromotion half carries no customer criteria, so its rows for the
                // plan are returned whichever customer is passed.
                sql+=" UNION "
						+ " SELECT '' AS PromotionRemarks, B.StartDate AS StartDate, B.EndDate AS EndDate, A.PromotionMechanics AS PromotionMechanics from RtPromotionControl AS A INNER JOIN RtCustomerPromotion AS B "
						+ "WHERE B.PromotionPlanNumber = A.PromotionPlanNumber AND B.PromotionPlanNumber = " + _promotionPlanNumber;
			}
			
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromotionStartEndDate", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}

	/**
	 * Lists per-customer quota rows, with the customer code in a column named Type. A non-empty
	 * quota code with _isQuotaBy 2 lists the customers mapped to any promotion carrying that code;
	 * their quota and achieved figures come from the route quota table through scalar subqueries,
	 * which in SQLite yield the first matching row or NULL. Any other _isQuotaBy with a code reads
	 * RtCustomerPromotionQuota by quota code. A null or empty code ignores _isQuotaBy and reads
	 * that table by plan number. Column order differs between branches, so read columns by name.
	 */
	public Cursor getCustPromoQuota(int _planNumber, String _quotaCode, int _isQuotaBy) {
		Cursor cursor = null;
		
		try {
			String sql;
			if(_quotaCode != null && _quotaCode.length() > 0)
			{
				if (_isQuotaBy == 2) {
					sql = "SELECT PC.PromotionPlanNumber, C.CustomerName AS CustomerName, C.CustomerCode AS Type, "
							+ "(SELECT PromotionQuota FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = PC.PromotionPlanNumber) AS PromotionQuota,"
							+ "(SELECT PromotionAchieved FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = PC.PromotionPlanNumber) AS PromotionAchieved "
							+ "FROM RtCustomer AS C "
							+ "INNER JOIN RtCustomerPromotionMapping AS CPM ON CPM.CustomerId = C.CustomerID "
							+ "INNER JOIN RtPromotionControl AS PC ON PC.PromotionPlanNumber = CPM.PromotionPlanNumber "
							+ "WHERE PC.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
				} else {
					sql = "SELECT B.CustomerName AS CustomerName, " + " B.CustomerCode AS Type, PromotionQuota, PromotionAchieved, PromotionPlanNumber "
							+ "FROM RtCustomerPromotionQuota AS A "
							+ "INNER  JOIN RtCustomer AS B ON A.CustomerId = B.CustomerID "
							+ "WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
				}
			}
			else
			{
				sql = "SELECT B.CustomerName AS CustomerName, " 
						+ "B.CustomerCode AS Type, PromotionQuota, PromotionAchieved, PromotionPlanNumber "
						+ "FROM RtCustomerPromotionQuota AS A "
						+ "INNER JOIN RtCustomer AS B ON A.CustomerId = B.CustomerID "
						+ "WHERE PromotionPlanNumber = " + _planNumber;
			}
			
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getCustPromoQuota", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Returns null without querying unless _recordExists is 1 or 3; 0, 2 and any other value leave
	 * recordExists false and sql empty. When a record exists, a null or empty quota code runs the
	 * stored query clsInformation_GetPromoQuotaRoute. A present code with _targetInfo 2 sums route
	 * quota and achieved over all plans carrying that code, and any other _targetInfo runs the
	 * stored query ending in _ByCode.
	 */
	public Cursor getPromoQuota(int _planNumber, String _quotaCode, int _isQuotaBy, int _recordExists, int _targetInfo) {
		String sql = "";
		Cursor cursor = null;
		boolean recordExists = false;
		
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		
		try {
			if (_recordExists != 0) {
				if (_recordExists == 1) {
					recordExists = true;
				} else if (_recordExists == 2) {
					recordExists = false;
				} else if (_recordExists == 3) {
					recordExists = true;
				}
			}
			
			// Both keys are filled before the branch so either stored query finds its values; the
			// quota code goes in already rendered by sqlQuoteOrNull, while the plan number goes in
			// as plain digits.
			fields.put("\\?PromotionPlanNumber", Integer.toString(_planNumber));
			fields.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(_quotaCode));
			
			if (recordExists) {
				if (_quotaCode == null || _quotaCode.equals("")) {
					sql = app.database.getQueryWithParams("clsInformation_GetPromoQuotaRoute", fields);
				} else {
					// The inline aggregate has no GROUP BY, so SQLite returns exactly one 'Route'
					// row; if no plan matches, its sums are NULL, unlike getRemQuota, which wraps
					// the same sums in COALESCE to get 0.
					if (_targetInfo == 2) {
						sql = "SELECT 'Route' AS Type, " 
								+ "SUM (RPQ.PromotionQuota) AS PromotionQuota, SUM(RPQ.PromotionAchieved) AS PromotionAchieved "
								+ "FROM RtRoutePromotionQuota AS RPQ "
								+ "INNER JOIN RtPromotionControl AS PC ON PC.PromotionPlanNumber = RPQ.PromotionPlanNumber "
								+ "WHERE PC.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
					} else {
						sql = app.database.getQueryWithParams("clsInformation_GetPromoQuotaRoute_ByCode", fields);
					}
				}
			}
			
			// Reached with sql still empty when no record exists, which is how the method returns
			// a null cursor without touching the database.
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromoQuota", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Lists the products of one product group. The target form returns ten columns, with NULL
	 * hierarchy fields for rows found by item number. When locked, it adds base-UOM products of
	 * item type 1 whose hierarchy code starts with the group's code, with names from
	 * xdProductHierarchy. The other form starts from the stored query
	 * clsInformation_GetPromoProductGroup and, when locked, adds base-UOM hierarchy matches of
	 * item types 1, 3 or 4.
	 */
	public Cursor getPromoProductGroup(int _groupNumber, boolean _isTarget) {
		String sql = "";
		Cursor cursor = null;
		
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		
		try {
			fields.put("\\?GroupNumber", Integer.toString(_groupNumber));
			
			if (_isTarget) {
				sql = "SELECT  A.GroupNumber AS GroupNumber, B.ItemNumber AS ItemNumber, "
						+ "B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription, "
						+ "B.ItemDescriptionA AS ItemDescriptionA, B.UnitsOfMeasure AS UnitsOfMeasure,"
						+ "A.Quantity AS Quantity, NULL AS ProductHierarchyCode, "
						+ "NULL AS HierarchyName, NULL AS HierarchyNameA "
						+ "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
						+ "WHERE A.GroupNumber = " + _groupNumber;
				// Prefix match example: a group row with hierarchy code '0102' (length 4) takes
				// SUBSTR of product code '01020305' from 1 for 4 characters, giving '0102', so the
				// product joins. xdProductHierarchy must also have a row whose parent hierarchy
				// equals that prefix, or the inner join drops the product. UNION removes rows that
				// repeat across the two halves.
				if(app.locked)
				{
					sql+= " UNION ";
					sql +="SELECT DISTINCT A.GroupNumber, B.ItemNumber AS ItemNumber, B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription,"
						+ "B.ItemDescriptionA AS ItemDescriptionA, B.UnitsOfMeasure, A.Quantity, A.ProductHierarchyCode AS ProductHierarchyCode, "
						+ "C.Hierarchy_Name AS HierarchyName, C.Hierarchy_NameA AS HierarchyNameA FROM RtProductGroup AS A  "
						+ "INNER JOIN RtProduct AS B  ON (A.ProductHierarchyCode  = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode = 1)  "
						+ "INNER JOIN xdProductHierarchy C ON C.ParenT_Hierarchy  = SUBSTR(B.HierarchyCode , 1, LENGTH(A.ProductHierarchyCode))  "
						+ "WHERE A.GroupNumber = " + _groupNumber;
				}
				
				// The ORDER BY follows the whole UNION and sorts by the result column; SQLite puts
				// NULLs first in ascending order, so rows found by item number come before
				// hierarchy rows.
				sql +=" Order by ProductHierarchyCode";
			} else {
				// The stored query has to yield the same seven columns that the locked branch
				// appends, since every part of a compound SELECT needs the same column count.
				sql = app.database.getQueryWithParams("clsInformation_GetPromoProductGroup", fields);
				if(app.locked)
				{
					sql+= " UNION ";
						sql+="SELECT  A.GroupNumber,B.ItemNumber,B.ItemCode,B.ItemDescription,B.ItemDescriptionA "
						+ ",B.UnitsOfMeasure,A.Quantity FROM RtProductGroup AS A "
						+ "INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
						+ " WHERE A.GroupNumber ="
						+ _groupNumber;
				}
			}
			
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromoProductGroup", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Lists the code and both descriptions of each product linked to one cap quota through
	 * RtProductGroupCap; the ID is compared as the text sqlQuoteOrNull makes of it.
	 */
	public Cursor getCapQuotaItemsList(String capQuotaID) {
		Cursor cursor = null;
		
		try {
			String sql = "SELECT P.ItemCode, P.ItemDescription, P.ItemDescriptionA "
					+ "FROM RtProductGroupCap AS CG "
					+ "INNER JOIN RtProduct AS P ON P.ItemNumber = CG.ItemNumber "
					+ "WHERE CG.RouteProductCapQuotaID = " + AppUtils.sqlQuoteOrNull(capQuotaID);
			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getCapQuotaItemsList", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Same shape as the group-number overload, keyed by quota code instead. The target form takes
	 * products of the qualification groups of every control row carrying the code, and the other
	 * form takes those of their assignment groups. Every half here keeps only products with
	 * isActive 1, a test the group-number overload does not make.
	 */
	public Cursor getPromoProductGroup(String _quotaCode, boolean _isTarget) {
		String sql;
		Cursor cursor = null;
		
		try {
			if (_isTarget) {
				sql = "SELECT  A.GroupNumber AS GroupNumber, B.ItemNumber AS ItemNumber, "
						+ "B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription, "
						+ "B.ItemDescriptionA AS ItemDescriptionA,B.UnitsOfMeasure AS UnitsOfMeasure,"
						+ "A.Quantity AS Quantity, NULL AS ProductHierarchyCode, "
						+ " NULL AS HierarchyName, NULL AS HierarchyNameA "
						+ "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
						+ "WHERE B.isActive = 1 AND A.GroupNumber IN "
						+ "(SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode) + ")";
				if(app.locked)
				{
					sql+=" UNION ";
					sql+="SELECT DISTINCT A.GroupNumber, B.ItemNumber AS ItemNumber, B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription,"
							+ "B.ItemDescriptionA AS ItemDescriptionA, B.UnitsOfMeasure,A.Quantity, A.ProductHierarchyCode AS ProductHierarchyCode, "
							+ "C.Hierarchy_Name AS HierarchyName, C.Hierarchy_NameA AS HierarchyNameA FROM RtProductGroup AS A "
							+ "INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode  = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode = 1) "
							+ "INNER JOIN xdProductHierarchy C ON C.ParenT_Hierarchy  = SUBSTR(B.HierarchyCode , 1, LENGTH(A.ProductHierarchyCode)) "
							+ "WHERE B.isActive = 1 AND A.GroupNumber IN (SELECT QualificationGroup "
							+ "FROM RtPromotionControl WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode) + ")";
				}
				
				sql +=" Order by ProductHierarchyCode";
			} else {
				sql = "SELECT  A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,"
						+ "B.ItemCode AS ItemCode,B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,"
						+ "B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity "
						+ "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
						+ "WHERE  B.isActive = 1 AND A.GroupNumber IN (SELECT AssignmentGroup "
						+ "FROM RtPromotionControl WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode) + ")";
				// Only the locked non-target query gets an ORDER BY, here by group number; the
				// unlocked one comes back in whatever order SQLite produces.
				if(app.locked)
				{
					sql+=" UNION ";
					sql+="SELECT  A.GroupNumber,B.ItemNumber,B.ItemCode,B.ItemDescription,B.ItemDescriptionA"
						+ ",B.UnitsOfMeasure,A.Quantity FROM RtProductGroup AS A "
						+ "INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
						+ " WHERE B.isActive = 1 AND A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
						+ "WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode) + ") ORDER BY A.GroupNumber";
				}	
			}
			
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromoProductGroup", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Turns a cap quota amount into display text. It looks up one item code linked to the cap
	 * quota, using LIMIT 1 and no ORDER BY, so with several linked items any one of them may be
	 * used. If an item is found, the amount goes through UomConverter.setAutoSOWithFlag with the
	 * toUOM flag. If none is found, AppUtils.trimTrailingZeros formats it with 0 as the second
	 * argument. On failure it returns an empty string.
	 */
	public String getUOMCapQuota(String capQuotaID, double capQuota, boolean toUOM) {
		Cursor itemCursor = null;
		String value = "";
		String itemCode = "";

		try {
			String sql = "SELECT P.ItemCode FROM RtProductGroupCap AS CG INNER JOIN RtProduct AS P ON P.ItemNumber = CG.ItemNumber "
					+ "WHERE CG.RouteProductCapQuotaID = " + AppUtils.sqlQuoteOrNull(capQuotaID) + " LIMIT 1";
			
			itemCursor = app.database.rawQuery(sql, null);
			if (itemCursor != null && itemCursor.moveToFirst()) {
				itemCode = itemCursor.getString(itemCursor.getColumnIndex("ItemCode"));
			}
			
			// Closed once the item code has been copied into a String and before the conversion,
			// since nothing past this point reads the cursor.
			if (itemCursor != null)
				itemCursor.close();
			
			// An empty code here means no linked item was found, not that the amount is zero.
			if (itemCode.length() == 0)
				value = AppUtils.trimTrailingZeros(capQuota, 0);
			else
				value = UomConverter.setAutoSOWithFlag(context, itemCode, capQuota, toUOM);
		} catch (Exception e) {
			FileLogger.logException("getUOMCapQuota", e, PromotionQueries2.class.getSimpleName());
		}

		return value;
	}
	
	/**
	 * Adds the route quota rows matching the plan or the code to the customer quota rows matching
	 * the same pair, for all customers; one route row and three customer rows give 4. If the route
	 * count throws, the customer count is skipped and 0 is returned. A failing customer count
	 * returns 0 on its own and leaves the route count as it is.
	 */
	public long getRoutePromotionQuotaCount(int _promotionPlanNumber, String _promotionQuotaCode) {
		long count = 0;
		
		try {
			String sql = "SELECT COUNT(*) FROM RtRoutePromotionQuota "
					+ " WHERE PromotionPlannumber = " + _promotionPlanNumber + " OR PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_promotionQuotaCode);
			
			if (!sql.equals("")) {
				count = app.database.queryForLong(sql);
				count += getCustomerPromotionQuotaCount(_promotionPlanNumber, _promotionQuotaCode, 0);
			}
		} catch (Exception e) {
			FileLogger.logException("getRoutePromotionQuotaCount", e, PromotionQueries2.class.getSimpleName());
		}
		
		return count;
	}
	
	/**
	 * Counts customer quota rows matching the plan number or the quota code; a customer ID of 0
	 * counts them for all customers, and any other value counts them only for that customer.
	 */
	public long getCustomerPromotionQuotaCount(int _promotionPlanNumber, String _promotionQuotaCode, int _customerID) {
		long count = 0;
		
		try {
			String sql;
			if (_customerID == 0) {
				sql = "SELECT COUNT(*) FROM RtCustomerPromotionQuota "
						+ " WHERE PromotionPlannumber = " + _promotionPlanNumber + " OR PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_promotionQuotaCode);
			} else {
				// The parentheses around the OR matter: AND binds tighter than OR in SQL, so
				// without them the customer filter would apply only to the quota-code test, and
				// rows of the plan belonging to other customers would still count.
				sql = "SELECT COUNT(*) FROM RtCustomerPromotionQuota "
						+ " WHERE (PromotionPlannumber = " + _promotionPlanNumber + " OR PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_promotionQuotaCode) + ") "
						+ " AND CustomerID = " + _customerID + "";
			}
			
			if (!sql.equals(""))
				count = app.database.queryForLong(sql);
		} catch (Exception e) {
			FileLogger.logException("getCustomerPromotionQuotaCount", e, PromotionQueries2.class.getSimpleName());
		}
		
		return count;
	}
	
	/**
	 * Runs the stored query named clsInformation_GetCustomerList_V1 unchanged, with no parameters
	 * or ordering added.
	 */
	public Cursor getCustomerList() {
		String sql = "";
		Cursor cursor = null;
		
		try {
			sql = app.database.getQuery("clsInformation_GetCustomerList_V1");
			
			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getCustomerList", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Returns at most one assignment range row of the plan: the one with the lowest qualification
	 * numerator, then the lowest RangeLow. Each row carries the unit of measure and numerator of
	 * the plan's qualification-group products from scalar subqueries; if there are several
	 * distinct values, SQLite uses the first one the subquery yields. Rows (numerator 1, RangeLow
	 * 10), (1, 5) and (12, 1) return (1, 5), and a NULL numerator sorts before any number.
	 */
	public Cursor getMinPromotions(int promotionPlanNumber) {
		String sql = "";
		String orderBy = "";
		
		Cursor cursor = null;
		
		try {
			sql = "SELECT PromotionPlanNumber,RangeLow,PromotionAmount "
					+ ",(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationUOM "
					+ ",(SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationNumerator "
					+ "FROM RtPromotionAssignment "
					+ "WHERE PromotionPlanNumber=" + promotionPlanNumber + " "
					+ " AND QualificationUOM IS NOT NULL";
			// The locked half repeats the query with subqueries that match products by hierarchy
			// prefix, base UOM and item type 1, 3 or 4; UNION merges identical rows from both
			// halves.
			if (app.locked) {
				sql +=" UNION ";
				sql +="SELECT PromotionPlanNumber,RangeLow,PromotionAmount "
					+ ",(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationUOM "
					+ ",(SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationNumerator "
					+ "FROM RtPromotionAssignment "
					+ "WHERE PromotionPlanNumber=" + promotionPlanNumber + " "
					+ " AND QualificationUOM IS NOT NULL ";
			}
			
			if (!sql.equals("")) {
				// Appended after the optional UNION so the ordering and LIMIT 1 apply to the
				// combined result rather than to the first SELECT alone.
				orderBy = " ORDER BY QualificationNumerator, RangeLow";
				sql += orderBy + " LIMIT 1";
				
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getMinPromotions", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}

	/**
	 * Lists promotions with readable type and qualification labels. A segmentID above 0 takes
	 * precedence and selects mapping rows of that segment, whatever customerID is. Otherwise,
	 * customerID 0 lists mapping and RtCustomerPromotion rows with no customer filter. Any other
	 * value filters them by the session customer's ID, hierarchy code and customer key, so
	 * customerID itself only chooses the branch.
	 */
	public Cursor getPromotionList(int customerID, int segmentID) {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		
		String sql = "";
		Cursor cursor = null;
		try {
			if (segmentID > 0 ) {
					// The CASE expressions turn PromotionTypeCode 1 to 8 and RangeBasis 0 to 2
					// into labels; any other code yields NULL for the label column, while the raw
					// code is still returned beside it.
					sql = "SELECT DISTINCT "
						+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
						+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
						+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
						+ "CASE A.PromotionTypeCode "
						+ "WHEN 1 THEN 'Amount off line item' "
						+ "WHEN 2 THEN 'Percent off line item' "
						+ "WHEN 3 THEN 'Net price line item' "
						+ "WHEN 4 THEN 'Free goods (Exclusive)' "
						+ "WHEN 5 THEN 'Amount off invoice' "
						+ "WHEN 6 THEN 'percent off invoice' "
						+ "WHEN 7 THEN 'Free goods (Inclusive)' "
						+ "WHEN 8 THEN 'Loyalty Promotion' "
						+ "END AS PromotionType, "
						+ "A.RangeBasis AS RangeBasis, "
						+ "CASE A.RangeBasis "
						+ "WHEN 0 THEN 'No qualification' "
						+ "WHEN 1 THEN 'On quantity' "
						+ "WHEN 2 THEN 'On amount' "
						+ "END AS Qualification, "
						+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
						+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
						+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
						+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
						+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
						+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
						+ "ON B.PromotionPlanNumber = A.PromotionPlanNumber "
						+ "WHERE A.PromotionQuotaCode IS NULL ";
					sql += " AND B.SegmentID = " + segmentID;

					sql += " UNION "
						+ "SELECT DISTINCT "
						+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
						+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
						+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
						+ "CASE A.PromotionTypeCode "
						+ "WHEN 1 THEN 'Amount off line item' "
						+ "WHEN 2 THEN 'Percent off line item' "
						+ "WHEN 3 THEN 'Net price line item' "
						+ "WHEN 4 THEN 'Free goods (Exclusive)' "
						+ "WHEN 5 THEN 'Amount off invoice' "
						+ "WHEN 6 THEN 'percent off invoice' "
						+ "WHEN 7 THEN 'Free goods (Inclusive)' "
						+ "WHEN 8 THEN 'Loyalty Promotion' "
						+ "END AS PromotionType, "
						+ "A.RangeBasis AS RangeBasis, "
						+ "CASE A.RangeBasis "
						+ "WHEN 0 THEN 'No qualification' "
						+ "WHEN 1 THEN 'On quantity' "
						+ "WHEN 2 THEN 'On amount' "
						+ "END AS Qualification, "
						+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
						+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
						+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
						+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
						+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
						+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
						+ "ON B.PromotionPlanNumber = A.PromotionPlanNumber "
						+ "WHERE A.PromotionQuotaCode IS NOT NULL";
						sql += " AND B.SegmentID = " + segmentID;

					// In a compound SELECT this GROUP BY belongs only to the SELECT it follows, so
					// the quota-code part yields one row per quota code and description pair.
					// SQLite fills the other bare columns, such as plan number and dates, from
					// some row of each group.
					sql +=" GROUP BY A.PromotionQuotaCode, A.PromotionDescription";
			} else {
				if (customerID == 0) {
						sql = "SELECT DISTINCT "
							+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
							+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
							+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
							+ "CASE A.PromotionTypeCode "
							+ "WHEN 1 THEN 'Amount off line item' "
							+ "WHEN 2 THEN 'Percent off line item' "
							+ "WHEN 3 THEN 'Net price line item' "
							+ "WHEN 4 THEN 'Free goods (Exclusive)' "
							+ "WHEN 5 THEN 'Amount off invoice' "
							+ "WHEN 6 THEN 'percent off invoice' "
							+ "WHEN 7 THEN 'Free goods (Inclusive)' "
							+ "WHEN 8 THEN 'Loyalty Promotion' "
							+ "END AS PromotionType, "
							+ "A.RangeBasis AS RangeBasis, "
							+ "CASE A.RangeBasis "
							+ "WHEN 0 THEN 'No qualification' "
							+ "WHEN 1 THEN 'On quantity' "
							+ "WHEN 2 THEN 'On amount' "
							+ "END AS Qualification, "
							+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
							+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
							+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
							+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
							+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
							+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
							+ "ON B.PromotionPlanNumber = A.PromotionPlanNumber "
							+ "WHERE A.PromotionQuotaCode IS NULL ";

						sql +="UNION ";
						sql += "SELECT DISTINCT "
							+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
							+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
							+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
							+ "CASE A.PromotionTypeCode "
							+ "WHEN 1 THEN 'Amount off line item' "
							+ "WHEN 2 THEN 'Percent off line item' "
							+ "WHEN 3 THEN 'Net price line item' "
							+ "WHEN 4 THEN 'Free goods (Exclusive)' "
							+ "WHEN 5 THEN 'Amount off invoice' "
							+ "WHEN 6 THEN 'percent off invoice' "
							+ "WHEN 7 THEN 'Free goods (Inclusive)' "
							+ "WHEN 8 THEN 'Loyalty Promotion' "
							+ "END AS PromotionType, "
							+ "A.RangeBasis AS RangeBasis, "
							+ "CASE A.RangeBasis "
							+ "WHEN 0 THEN 'No qualification' "
							+ "WHEN 1 THEN 'On quantity' "
							+ "WHEN 2 THEN 'On amount' "
							+ "END AS Qualification, "
							+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
							+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
							+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
							+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
							+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
							+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
							+ "ON B.PromotionPlanNumber = A.PromotionPlanNumber "
							+ "WHERE A.PromotionQuotaCode IS NOT NULL";

						// Placed before the next UNION keyword so it stays attached to the
						// quota-code part and folds those promotions by quota code and
						// description.
						sql +=" GROUP BY A.PromotionQuotaCode, A.PromotionDescription ";
						
						// The third part reads RtCustomerPromotion instead of the mapping table,
						// with no quota-code test, and is folded by promotion code and
						// description.
						sql += "UNION ";
						sql += "SELECT DISTINCT "
							+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
							+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
							+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
							+ "CASE A.PromotionTypeCode "
							+ "WHEN 1 THEN 'Amount off line item' "
							+ "WHEN 2 THEN 'Percent off line item' "
							+ "WHEN 3 THEN 'Net price line item' "
							+ "WHEN 4 THEN 'Free goods (Exclusive)' "
							+ "WHEN 5 THEN 'Amount off invoice' "
							+ "WHEN 6 THEN 'percent off invoice' "
							+ "WHEN 7 THEN 'Free goods (Inclusive)' "
							+ "WHEN 8 THEN 'Loyalty Promotion' "
							+ "END AS PromotionType, "
							+ "A.RangeBasis AS RangeBasis, "
							+ "CASE A.RangeBasis "
							+ "WHEN 0 THEN 'No qualification' "
							+ "WHEN 1 THEN 'On quantity' "
							+ "WHEN 2 THEN 'On amount' "
							+ "END AS Qualification, "
							+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
							+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
							+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
							+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
							+ "B.StartDate AS StartDate, B.EndDate AS EndDate,"
							+ "A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
							+ "FROM RtPromotionControl AS A "
							+ "INNER JOIN RtCustomerPromotion AS B ON B.PromotionPlanNumber = A.PromotionPlanNumber";
							sql +=" GROUP BY A.PromotionCode, A.PromotionDescription";
				} else {
						sql = "SELECT DISTINCT "
							+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
							+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
							+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
							+ "CASE A.PromotionTypeCode "
							+ "WHEN 1 THEN 'Amount off line item' "
							+ "WHEN 2 THEN 'Percent off line item' "
							+ "WHEN 3 THEN 'Net price line item' "
							+ "WHEN 4 THEN 'Free goods (Exclusive)' "
							+ "WHEN 5 THEN 'Amount off invoice' "
							+ "WHEN 6 THEN 'percent off invoice' "
							+ "WHEN 7 THEN 'Free goods (Inclusive)' "
							+ "WHEN 8 THEN 'Loyalty Promotion' "
							+ "END AS PromotionType, "
							+ "A.RangeBasis AS RangeBasis, "
							+ "CASE A.RangeBasis "
							+ "WHEN 0 THEN 'No qualification' "
							+ "WHEN 1 THEN 'On quantity' "
							+ "WHEN 2 THEN 'On amount' "
							+ "END AS Qualification, "
							+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
							+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
							+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
							+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
							+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
							+ "FROM RtPromotionControl AS A "
							+ "INNER JOIN RtCustomerPromotionMapping AS B ON B.PromotionPlanNumber = A.PromotionPlanNumber "
							+ "WHERE A.PromotionQuotaCode IS NULL ";

						 // Keeps mapping rows for the session customer's ID, or rows whose
						 // hierarchy code equals the leading characters of the session hierarchy
						 // code of the same length. Unlike getPromotionStartEndDate, this uses =
						 // and does not treat NULL as a wildcard, so a row whose CustomerID and
						 // hierarchy code are both NULL is not matched. Category codes and
						 // segments are not checked here.
						 sql +=" AND (B.CustomerID = " + CustomerSession.getCustomerId() + " OR B.CustomerHierarchyCode = SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getCustomerHierarchyCode()) + ", 1, LENGTH(B.CustomerHierarchyCode))) ";
					
					sql +="UNION ";
					sql += "SELECT DISTINCT "
						+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
						+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
						+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
						+ "CASE A.PromotionTypeCode "
						+ "WHEN 1 THEN 'Amount off line item' "
						+ "WHEN 2 THEN 'Percent off line item' "
						+ "WHEN 3 THEN 'Net price line item' "
						+ "WHEN 4 THEN 'Free goods (Exclusive)' "
						+ "WHEN 5 THEN 'Amount off invoice' "
						+ "WHEN 6 THEN 'percent off invoice' "
						+ "WHEN 7 THEN 'Free goods (Inclusive)' "
						+ "WHEN 8 THEN 'Loyalty Promotion' "
						+ "END AS PromotionType, "
						+ "A.RangeBasis AS RangeBasis, "
						+ "CASE A.RangeBasis "
						+ "WHEN 0 THEN 'No qualification' "
						+ "WHEN 1 THEN 'On quantity' "
						+ "WHEN 2 THEN 'On amount' "
						+ "END AS Qualification, "
						+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
						+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
						+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
						+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
						+ "B.StartDate AS StartDate, B.EndDate AS EndDate, A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
						+ "FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B "
						+ "ON B.PromotionPlanNumber = A.PromotionPlanNumber "
						+ "WHERE A.PromotionQuotaCode IS NOT NULL";

					 sql += " AND (B.CustomerID = " + CustomerSession.getCustomerId() + "  OR B.CustomerHierarchyCode = SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getCustomerHierarchyCode()) + ", 1, LENGTH(B.CustomerHierarchyCode)))";
				
				sql +=" GROUP BY A.PromotionQuotaCode, A.PromotionDescription  ";
				
				sql +="UNION ";
				sql += "SELECT DISTINCT "
					+ "A.PromotionPlanNumber AS PromotionPlanNumber, A.PromotionCode AS PromotionCode, "
					+ "A.PromotionDescription AS PromotionDescription, A.PromotionTypeCode AS PromotionTypeCode, "
					+ "A.PromotionQuotaCode AS PromotionQuotaCode, A.AllowPromotionQuota AS AllowPromotionQuota, "
					+ "CASE A.PromotionTypeCode "
					+ "WHEN 1 THEN 'Amount off line item' "
					+ "WHEN 2 THEN 'Percent off line item' "
					+ "WHEN 3 THEN 'Net price line item' "
					+ "WHEN 4 THEN 'Free goods (Exclusive)' "
					+ "WHEN 5 THEN 'Amount off invoice' "
					+ "WHEN 6 THEN 'percent off invoice' "
					+ "WHEN 7 THEN 'Free goods (Inclusive)' "
					+ "WHEN 8 THEN 'Loyalty Promotion' "
					+ "END AS PromotionType, "
					+ "A.RangeBasis AS RangeBasis, "
					+ "CASE A.RangeBasis "
					+ "WHEN 0 THEN 'No qualification' "
					+ "WHEN 1 THEN 'On quantity' "
					+ "WHEN 2 THEN 'On amount' "
					+ "END AS Qualification, "
					+ "COALESCE(A.QualificationGroup, 0) AS QualificationGroup, "
					+ "COALESCE(A.AssignmentGroup, 0) AS AssignmentGroup, "
					+ "COALESCE(A.PerformCriteriaKey, 0) AS PerformCriteriaKey, "
					+ "A.ExclusionOption AS ExclusionOption, A.PromotionRemarks AS PromotionRemarks, "
					+ "B.StartDate AS StartDate, B.EndDate AS EndDate,"
					+ "A.ConditionType AS ConditionType, A.DisplayType AS DisplayType, A.MinimumSKU AS MinimumSKU, A.PromotionMechanics AS PromotionMechanics, A.AllowCapQuota AS AllowCapQuota, A.AllowLocationQuota AS AllowLocationQuota "
					+ "FROM RtPromotionControl AS A "
					+ "INNER JOIN RtCustomerPromotion AS B ON B.PromotionPlanNumber = A.PromotionPlanNumber";
				
				// RtCustomerPromotion rows are matched by CustomerSession.getCustomerKey(), a
				// different session value from the customer ID used in the mapping parts.
				sql += " WHERE B.CustomerKey = " + CustomerSession.getCustomerKey();
				
				sql += " GROUP BY A.PromotionCode, A.PromotionDescription";
			}
			}

			if (!sql.equals(""))
				cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromotionList", e, this.getClass().getSimpleName());
		} finally {
			fields.clear();
		}
		
		return cursor;
	}

	/* Get Promo Range With QuotaCode */	
	public Cursor getPromoRangeWithQuotaCode(String quotaCode ) {
		// Returns the range rows of every plan whose control row carries the quota code. Each row
		// has the units of measure and numerators of its qualification- and assignment-group
		// products, plus the range basis and type code, ordered by qualification numerator and
		// then RangeLow. The locked form lets a product join either by item number or by hierarchy
		// prefix.
		String sql = "";
		String orderBy = "";
		
		Cursor cursor = null;
		try {
			if (app.locked) {
				// Because AND binds tighter than OR, the base-UOM and item-type tests constrain
				// only the hierarchy-prefix match; a product joined by item number needs to pass
				// none of them.
				sql = "SELECT A.PromotionPlanNumber,A.RangeLow,A.RangeHigh,A.RepeatingRange,A.PromotionAmount, B.ExclusionOption, "
					+ "(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS QualificationUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS QualificationNumerator"
					+ ", (SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS AssignmentUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS AssignmentNumerator, B.RangeBasis AS RangeBasis, B.PromotionTypeCode AS PromotionTypeCode "
					+ "FROM RtPromotionAssignment A JOIN RtPromotionControl B ON A.PromotionPlanNumber = B.PromotionPlanNumber "
					+ "WHERE B.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(quotaCode) + " ";
			} else {
				// The unlocked form joins the subquery products by item number only.
				sql = "SELECT "
					+ "A.PromotionPlanNumber AS PromotionPlanNumber,"
					+ "A.RangeLow AS RangeLow,"
					+ "A.RangeHigh AS RangeHigh,"
					+ "A.RepeatingRange AS RepeatingRange,"
					+ "A.PromotionAmount AS PromotionAmount, "
					+ "B.ExclusionOption AS ExclusionOption, "
					+ "(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS QualificationUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS QualificationNumerator"
					+ ", (SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS AssignmentUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B"
					+ " ON A.ItemNumber = B.ItemNumber "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = A.PromotionPlanNumber) ) AS AssignmentNumerator, B.RangeBasis AS RangeBasis, B.PromotionTypeCode AS PromotionTypeCode "
					+ "FROM RtPromotionAssignment A JOIN RtPromotionControl B ON A.PromotionPlanNumber = B.PromotionPlanNumber "
					+ "WHERE B.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(quotaCode) + " ";
			}
			
			if (!sql.equals("")) {
				// The two leading spaces keep ORDER BY apart from the trailing quota-code literal,
				// and it sorts the rows of all matching plans together.
				orderBy = "  ORDER BY QualificationNumerator, RangeLow ";
				sql += orderBy;
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getPromoRangeWithQuotaCode", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Lists the segment master rows linked to the session customer through RtCustomerSegment; the
	 * customer ID is appended unquoted.
	 */
	public Cursor getCustomerSegment() {
		String sql = "";
		Cursor cursor = null;

		try {
				sql = "SELECT SM.SegmentID, SM.SegmentCode, SM.SegmentDescription, SM.SegmentDescriptionA "
						+ "FROM RtSegmentMaster AS SM "
						+ "INNER JOIN RtCustomerSegment AS CS ON CS.SegmentID = SM.SegmentID "
						+ "WHERE CS.CustomerID = " + CustomerSession.getCustomerId();
			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getCustomerSegment", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * Same columns as getPromoRangeWithQuotaCode, but for one plan. The item-number-or-hierarchy
	 * join is used whatever app.locked is, and the subqueries compare against the literal plan
	 * number rather than a column of the outer row.
	 */
	public Cursor getPromoAssignment(int promotionPlanNumber) {
		String sql = "";
		String orderBy = "";
		
		Cursor cursor = null;
		try {
				// The same operator precedence holds here: base UOM and item type constrain only
				// the hierarchy-prefix match inside each subquery.
				sql = "SELECT "
					+ "A.PromotionPlanNumber AS PromotionPlanNumber,"
					+ "A.RangeLow AS RangeLow,"
					+ "A.RangeHigh AS RangeHigh,"
					+ "A.RepeatingRange AS RepeatingRange,"
					+ "A.PromotionAmount AS PromotionAmount, "
					+ "B.ExclusionOption AS ExclusionOption,"
					+ "(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS QualificationNumerator"
					+ ", (SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS AssignmentUOM"
					+ ", (SELECT DISTINCT B.Numerator AS Numerator "
					+ "FROM RtProductGroup AS A "
					+ "INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) "
					+ "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
					+ "WHERE PromotionPlanNumber = " + promotionPlanNumber + ") ) AS AssignmentNumerator, B.RangeBasis AS RangeBasis, B.PromotionTypeCode AS PromotionTypeCode "
					+ "FROM RtPromotionAssignment " 
					+ " A JOIN RtPromotionControl B ON A.PromotionPlanNumber = B.PromotionPlanNumber "
					+ "WHERE A.PromotionPlanNumber=" + promotionPlanNumber;
			
			if (!sql.equals("")) {
				orderBy = "  ORDER BY QualificationNumerator, RangeLow ";
				sql += orderBy;
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getPromoAssignment", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Returns location quota rows: _isQuotaBy 2 filters by plan number, and any other value
	 * filters by quota code. In getRemLocationQuota and getRemQuota the value 2 instead selects a
	 * sum over the quota code, so the same flag means different things across these methods.
	 */
	public Cursor getPromoLocationQuota(int _planNumber, String _quotaCode, int _isQuotaBy) {
		String sql = "";
		Cursor cursor = null;

		try {
			if (_isQuotaBy == 2)
				sql = "SELECT 'Location' AS Type, PromotionQuota, PromotionAchieved, CapQuota "
						+ "FROM xdLocationPromotionQuota "
						+ "WHERE PromotionPlanNumber = " + _planNumber;
			else
				sql = "SELECT 'Location' AS Type, PromotionQuota, PromotionAchieved, CapQuota "
						+ "FROM xdLocationPromotionQuota "
						+ "WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
			
			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getPromoLocationQuota", e, PromotionQueries2.class.getSimpleName());
		}
		
		return cursor;
	}
	
	/**
	 * Runs the stored product list query with DbCommon.getOrderBy(context) appended after one
	 * space.
	 */
	public Cursor getProductList() {
		String sql = "";
		Cursor cursor = null;

		try {
			sql = app.database.getQuery("clsInformation_GetProductList");

			// A missing or empty stored query returns null before anything is appended or run.
			if (sql == null || sql.equals("")) return cursor;

			sql += " " + DbCommon.getOrderBy(context);

			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getProductList", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * Lists the products of one plan's assignment group by item number. When locked, it adds
	 * base-UOM products of item types 1, 3 or 4 whose hierarchy code starts with the group's code.
	 * UNION removes rows that both halves return identically, and no ordering is applied.
	 */
	public Cursor getPromotionAssignmentForSlab(int promotionPlanNumber) {
		String sql = "";
		Cursor cursor = null;

		try {
				sql = "SELECT  A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,";
				sql += "B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,";
				sql += "B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity ";
				sql += "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber ";
				sql += "WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl ";
				sql += "WHERE PromotionPlanNumber = " + promotionPlanNumber + ")";
				if(app.locked)
				{
					sql+=" UNION ";
					sql += "SELECT  A.GroupNumber,B.ItemNumber,B.ItemCode,B.ItemDescription,B.ItemDescriptionA";
					sql += ",B.UnitsOfMeasure,A.Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4))  WHERE ";
					sql += "A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl "
                        + "WHERE PromotionPlanNumber = " + promotionPlanNumber + " )";					
				}

			if (!sql.equals("")) {
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getPromotionAssignmentForSlab", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * With _isQuotaBy 2, sums quota and achieved over the location rows of all plans carrying the
	 * quota code; COALESCE turns the NULL sum of no rows into 0, so one row of zeros comes back.
	 * Otherwise, a null or empty quota code reads location rows by plan number, and a present code
	 * reads them by quota code, each row labelled 'Location'.
	 */
	public Cursor getRemLocationQuota(int _planNumber, String _quotaCode, int _isQuotaBy) {
		String sql = "";
		Cursor cursor = null;

		try {
			if (_isQuotaBy == 2) {
				sql = "SELECT COALESCE(SUM(A.PromotionQuota), 0) AS PromotionQuota, "
						+ "COALESCE(SUM(A.PromotionAchieved), 0) AS PromotionAchieved "
						+ "FROM xdLocationPromotionQuota AS A INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber=  B.PromotionPlanNumber "
						+ "\tWHERE B.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
			} else {
				if (_quotaCode == null || _quotaCode.equals(""))
					sql = "SELECT 'Location' AS Type,PromotionQuota,PromotionAchieved FROM xdLocationPromotionQuota WHERE PromotionPlanNumber = "
							+ Integer.toString(_planNumber);
				else
					sql = "SELECT 'Location' AS Type,PromotionQuota,PromotionAchieved FROM xdLocationPromotionQuota WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
			}

			if (!sql.equals("")) {
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getRemLocationQuota", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * Same flow as getProductList, using the stored query clsInformation_GetTPRPromoList: a
	 * missing or empty query gives null, and otherwise DbCommon.getOrderBy(context) is appended.
	 */
	public Cursor getTPRPromoList() {
		String sql = "";
		Cursor cursor = null;

		try {
			sql = app.database.getQuery("clsInformation_GetTPRPromoList");

			if (sql == null || sql.equals("")) return cursor;

			sql += " " + DbCommon.getOrderBy(context);

			cursor = app.database.rawQuery(sql, null);
		} catch (Exception e) {
			FileLogger.logException("getTPRPromoList", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * Mirror of getPromotionAssignmentForSlab for the qualification group; its locked half accepts
	 * only item type 1, where the assignment version also takes types 3 and 4.
	 */
	public Cursor getPromotionQualificationForSlab(int promotionPlanNumber) {
		String sql = "";
		Cursor cursor = null;

		try {
			sql = "SELECT  A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,";
			sql += "B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,";
			sql += "B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity ";
			sql += "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber ";
			sql += "WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl ";
			sql += "WHERE PromotionPlanNumber = " + promotionPlanNumber + ")";
			if(app.locked)
			{
				sql+=" UNION ";
				sql += "SELECT  A.GroupNumber,B.ItemNumber,B.ItemCode,B.ItemDescription,B.ItemDescriptionA";
				sql += ",B.UnitsOfMeasure,A.Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode = 1)  WHERE ";
				sql += "A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl "
                    + "WHERE PromotionPlanNumber = " + promotionPlanNumber + " )";					
			}

			if (!sql.equals("")) {
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getPromotionQualificationForSlab", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}
	
	/**
	 * With _isQuotaBy 2, returns one row of route quota and achieved summed over all plans with
	 * the quota code, 0 when there are none. Otherwise it runs the same stored route quota queries
	 * with the same placeholder values as getPromoQuota does when a record exists, without its
	 * _targetInfo branch.
	 */
	public Cursor getRemQuota(int _planNumber, String _quotaCode, int _isQuotaBy) {
		String sql = "";
		Cursor cursor = null;
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

		try {
			if (_isQuotaBy == 2) {
				sql = "SELECT COALESCE(SUM(A.PromotionQuota), 0) AS PromotionQuota, "
						+ "COALESCE(SUM(A.PromotionAchieved), 0) AS PromotionAchieved "
						+ "FROM RtRoutePromotionQuota AS A INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber=  B.PromotionPlanNumber "
						+ "\tWHERE B.PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(_quotaCode);
			} else {
				fields.put("\\?PromotionPlanNumber", Integer.toString(_planNumber));
				fields.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(_quotaCode));
				
				if (_quotaCode == null || _quotaCode.equals("")) {
					sql = app.database.getQueryWithParams("clsInformation_GetPromoQuotaRoute", fields);
				} else {
					sql = app.database.getQueryWithParams("clsInformation_GetPromoQuotaRoute_ByCode", fields);
				}
			}

			if (!sql.equals("")) {
				cursor = app.database.rawQuery(sql, null);
			}
		} catch (Exception e) {
			FileLogger.logException("getRemQuota", e, PromotionQueries2.class.getSimpleName());
		}

		return cursor;
	}

	// The names the promotion detail screens use.
	public Cursor getPromotionDetails(int promotionPlanNumber, int customerId) {
		// Same cursor as getPromotionStartEndDate, so a customerId of 0 again drops the customer
		// filter on the mapping rows.
		return getPromotionStartEndDate(promotionPlanNumber, customerId);
	}

	/**
	 * Delegates to the route count, which already includes the customer quota rows of all
	 * customers.
	 */
	public long getQuotaCount(int promotionPlanNumber, String promotionQuotaCode) {
		return getRoutePromotionQuotaCount(promotionPlanNumber, promotionQuotaCode);
	}

	/**
	 * A customerId of 0 counts the rows of all customers rather than none.
	 */
	public long getCustomerQuotaCount(int promotionPlanNumber, String promotionQuotaCode, int customerId) {
		return getCustomerPromotionQuotaCount(promotionPlanNumber, promotionQuotaCode, customerId);
	}

	public long getCustomerQuotaCount(int promotionPlanNumber, String promotionQuotaCode) {
		// Uses the session customer's ID; if the session holds 0, this counts rows for all
		// customers.
		return getCustomerPromotionQuotaCount(promotionPlanNumber, promotionQuotaCode, CustomerSession.getCustomerId());
	}

	// Opens the customer's quota row for a plan and quota code: no quota given and nothing
	// achieved or applied yet.
	public void insertCustomerQuota(int promotionPlanNumber, String promotionQuotaCode, int customerId) {
		try {
			// The three values go in as bind arguments for the ? placeholders instead of being
			// spliced into the text, and quota, achieved and applied start at 0. Nothing here
			// checks for an existing row first, and any failure is only logged, so the caller gets
			// no sign that the row was not written.
			app.database.getDatabase().execSQL("INSERT INTO RtCustomerPromotionQuota (CustomerID, PromotionPlanNumber, PromotionQuotaCode, "
					+ "PromotionQuota, PromotionAchieved, PromotionApplied) VALUES (?, ?, ?, 0, 0, 0)",
					new Object[] { customerId, promotionPlanNumber, promotionQuotaCode });
		} catch (Exception e) {
			FileLogger.logException("insertCustomerQuota", e, PromotionQueries2.class.getSimpleName());
		}
	}
}
