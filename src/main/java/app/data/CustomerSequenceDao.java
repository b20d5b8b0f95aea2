/*
 * Reads and writes a route's customer visit sequence in the app's local database, using the
 * database object held by the application instance. Three cursor queries build lists with largely
 * shared column aliases: customers already in the sequence for a day, existing customers outside
 * it (SequenceNumber -1), and newly added customers (SequenceNumber -2). addCustomersToSequence
 * appends chosen IDs to the end of that sequence. AppConfig.pageSize and RouteSession decide
 * whether a beat ID or a week/day pair scopes the sequence. The query methods log failures through
 * FileLogger and return null cursors, "0" strings, empty strings or false instead of throwing.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CustomerSequenceDao {
    /**
     * Application object whose database field runs every query in this class; set once in the
     * constructor.
     */
    public XnappPreSalesMain app;

    /**
     * Keeps the application context rather than the passed context itself; the cast throws
     * ClassCastException if the application object is of another class.
     */
    public CustomerSequenceDao(Context context) {
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns one row per record in RtCstAddChgDetail with TypeCode 1, tagged SequenceNumber -2
     * and ServiceStatus 3. Columns that table does not supply are filled with constants (0, '' or
     * NULL), and nullable text columns are coalesced to ''. CstID is exposed both as CustomerID
     * and under its own name. The caller owns the cursor and must close it; null means the query
     * threw and was logged.
     */
    public Cursor getNewCustomers() {
        Cursor cursor = null;
        try {
            String query = "SELECT -2 AS SequenceNumber, 3 AS ServiceStatus, CstID AS CustomerID, CustomerCode, " +
                    "NULL AS BillToCustomer, " +
                    "CustomerName, " +
                    "COALESCE(CategoryCode1,0) AS CategoryCode1," +
                    " COALESCE(CategoryCode2,0) AS CategoryCode2, " +
                    " COALESCE(CategoryCode3,0) AS CategoryCode3, " +
                    " COALESCE(CategoryCode4,0) AS CategoryCode4," +
                    "COALESCE(CategoryCode5,0) AS CategoryCode5, 0 AS CategoryCode6," +
                    " 0 AS CategoryCode7, 0 AS CategoryCode8, " +
                    " 0 AS CategoryCode9, " +
                    " 0 AS HierarchyID1, 0 AS HierarchyID2, " +
                    "CustomerName AS CustomerNameA, " +
                    "COALESCE(Address1,'') AS Address1, " +
                    "COALESCE(Address2,'') AS Address2, " +
                    "COALESCE(Address3,'') AS Address3, " +
                    "COALESCE(Address4,'') AS Address4," +
                    "COALESCE(City,'') AS City, " +
                    "COALESCE(State,'') AS State, " +
                    "0 AS SalesMode, " +
                    "COALESCE(Zip,'') AS Zip, " +
                    "COALESCE(Phone,'') AS Phone, " +
                    "COALESCE(Fax,'') AS Fax, " +
                    "COALESCE(Email,'') AS Email, " +
                    "COALESCE(ContactPerson,'') AS ContactPerson, " +
                    "COALESCE(GeoCodeX, 0) AS GeoCodeX, COALESCE(GeoCodeY, 0) AS GeoCodeY, CustomerStatus, '' AS CategoryCode, COALESCE(Notes,'') AS Notes, COALESCE(NoOfTills,0) AS NoOfTills, CAST(0 AS FLOAT) AS TotalOSBills, CAST(0 AS FLOAT) AS TotalOSValue, CAST(0 AS FLOAT) AS OrderValue, CAST(0 AS DATETIME) AS OldestDate, CAST(0 AS FLOAT) AS IsChecked, '' AS HierarchyCode , " +
                    "COALESCE(IDNumber,'') AS OwnerId, " +
                    "COALESCE(HierarchyCode,'') AS OutletSubType, " +
                    "COALESCE(DateOfBirth,'') AS DateOfBirth, " +
                    "COALESCE(ApplyConditionalDiscount,'') AS ApplyConditionalDiscount,COALESCE(AreaType,'') AS AreaType, CstID, NULL AS EANNumber " +
                    " FROM RtCstAddChgDetail WHERE TypeCode = 1";

            cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception e) {
            // The log tag differs from the method name, so search the log for
            // getNewCustomerInSequence.
            FileLogger.logException("getNewCustomerInSequence", e,
                    CustomerSequenceDao.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Lists RtCustomer rows that have no RtRouteSequence row in the current scope, tagged
     * SequenceNumber -1 and ServiceStatus 0. Left joins add business type, last invoice date (''
     * when absent) and RetailerCustomerID, which is 0 when no xoRetailerInfo row exists. Returns
     * an open cursor the caller must close, or null after a logged failure.
     */
    public Cursor getCustomersNotInSequence(int week, int day) {

        Cursor cursor = null;
        String query;
        try {

            // With pageSize 1 the exclusion is scoped by the session's beat and week and day are
            // ignored; any other value scopes it by day, e.g. week 2, day 3 gives SequenceWeek = 2
            // AND SequenceDay = 3.
            query = "SELECT -1 AS SequenceNumber, 0 AS ServiceStatus, B.CustomerID, B.CustomerCode, B.BillToCustomer, B.CustomerName, B.CategoryCode1, B.CategoryCode2, B.CategoryCode3, B.CategoryCode4, B.CategoryCode5, B.CategoryCode6, B.CategoryCode7, B.CategoryCode8,  B.CategoryCode9,  B.HierarchyID1, B.HierarchyID2, B.EANNumber, COALESCE(B.CustomerNameA,B.CustomerName) AS CustomerNameA, COALESCE(B.Address1,'') AS Address1, COALESCE(B.Address2,'') AS Address2, COALESCE(B.Address3,'') AS Address3, COALESCE(B.City,'') AS City, COALESCE(B.State,'') AS State, B.SalesMode, COALESCE(B.Zip,'') AS Zip, COALESCE(B.Phone,'') AS Phone, COALESCE(B.Fax,'') AS Fax, COALESCE(B.Email,'') AS Email, COALESCE(B.ContactPerson,'') AS ContactPerson, COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY, B.CustomerStatus, '' AS CategoryCode, '' AS Notes, 0 AS NoOfTills, CAST(0 AS FLOAT) AS TotalOSBills, CAST(0 AS FLOAT) AS TotalOSValue, CAST(0 AS FLOAT) AS OrderValue, CAST(0 AS DATETIME) AS OldestDate, CAST(0 AS FLOAT) AS IsChecked,B.HierarchyCode, D.BusinessType, COALESCE(C.LastInvoiceDate, '') AS LastInvoiceDate,COALESCE(RC.CustomerID, 0) As RetailerCustomerID"
                    + " FROM RtCustomer AS B "
                    + " LEFT OUTER JOIN RtCustomerInfo AS D ON D.CustomerID = B.CustomerID"
                    + " LEFT OUTER JOIN RptCustomerInformation AS C ON C.CustomerID = B.CustomerID "
                    + " LEFT OUTER JOIN xoRetailerInfo AS RC "
                    + " ON B.CustomerID = RC.CustomerID"
                    + " WHERE B.CustomerID NOT IN ( "
                    + "SELECT DISTINCT CustomerID FROM RtRouteSequence WHERE "
                    + ((AppConfig.pageSize == 1) ? " BeatID = " + RouteSession.getBeatId() // Multiple Beat yes
                    : " SequenceWeek = " + week + " AND SequenceDay = " + day) + " )";

            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
            }

        } catch (Exception e) {
            FileLogger.logException("getCustomerNotInSequence", e,
                    CustomerSequenceDao.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Fetches the query text stored as clsCustomerSequenceList_GetCustomerFrequency with the
     * customer ID substituted, runs it, and returns the single value as text. Returns "0" when no
     * query text is found or an exception is logged.
     */
    public String getCustomerFrequency(int CustomerID) {
        LinkedHashMap param = new LinkedHashMap();
        String frequency = "0";

        try {

            // The key spells the placeholder with a backslash-escaped question mark, the same form
            // used by every parameter key in this class.
            param.put("\\?CustomerID", Integer.toString(CustomerID));

            String query = app.database.getProcedureQuery(
                    "clsCustomerSequenceList_GetCustomerFrequency", param);

            if (query != null && !query.equals("")) {
                frequency = app.database.getStringValue(query);

            }
        } catch (Exception e) {
            FileLogger.logException("getCustomerFrequency", e,
                    this.getClass().getSimpleName());
        } finally {
            param.clear();
        }
        return frequency;
    }

    /**
     * Looks up a previous transaction value for the session's route key and the given DSD number
     * through the stored query clsCustomerSequenceList_PreviousTransValWithID. Returns "0" when
     * the query text is empty, when an exception is logged, or when the lookup yields null, so the
     * result is never null.
     */
    public String getOrderValue(String dsdNumber) {
        LinkedHashMap param = new LinkedHashMap();
        String returnValue = "0";

        try {
            param.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
            param.put("\\?DSDNumber", dsdNumber);

            String query = app.database.getProcedureQuery(
                    "clsCustomerSequenceList_PreviousTransValWithID", param);

            if (query != null && !query.equals("")) {
                returnValue = app.database.getStringValue(query);
            }
        } catch (Exception e) {
            FileLogger.logException("getOrderValue", e, this.getClass().getSimpleName());
            returnValue = "0";
        } finally {
            param.clear();
        }
        return returnValue != null ? returnValue : "0";
    }

    /**
     * Appends each ID in customerIds to the end of the sequence, in list order, with ServiceStatus
     * 0 and InRoutePlan -1. Returns false if any step threw. This method opens no transaction, so
     * inserts that ran before the failure stay in place. An empty list inserts nothing and returns
     * true.
     */
    public boolean addCustomersToSequence(int week, int day, int workingDay, int beatid, ArrayList<String> customerIds) {
        boolean successful = true;
        String query;
        int sequenceNumber = 0;
        StringBuilder condition = new StringBuilder();
        // pageSize 0 scopes numbering by week and day; every other value scopes it by beat. The
        // insert below uses the same split, so the number read and the row written belong to the
        // same scope.
        if (AppConfig.pageSize == 0) {
            condition.append(" SequenceWeek = ").append(week).append(" AND  SequenceDay = ").append(day);
        } else {
            condition.append(" BeatID = ").append(beatid);
        }

        // The next number is the highest in scope plus one; with no rows in scope MAX gives NULL,
        // COALESCE turns it into 0, and the first customer gets 1.
        query = "SELECT COALESCE(MAX(SequenceNumber),0) + 1 AS SequenceNumber FROM RtRouteSequence WHERE " + condition.toString();

        // A workingDay of 0 or less is handed to AppUtils.sqlQuoteOrNull as null; a positive value
        // goes in as its decimal text.
        String working_Day = null;
        if (workingDay > 0)
            working_Day = Integer.toString(workingDay);

        try {
            // Example: if the scope's highest SequenceNumber is 5 and two IDs are given, the first
            // gets 6 and, after its insert, the re-read gives the second 7.
            for (int i = 0; i < customerIds.size(); i++) {
                // next free sequence number, re-read after every insert
                sequenceNumber = (int) app.database.getNumericValue(query);
                String insertQuery;
                // Customer IDs are placed in the SQL unquoted, as given, so each string must be a
                // numeric ID. Both branches store week and day; only the beat branch also writes
                // BeatID.
                if (AppConfig.pageSize == 0) {
                    insertQuery = "INSERT INTO "
                            + "RtRouteSequence ( RouteKey, CustomerID, SequenceNumber, SequenceWeek, SequenceDay, ServiceStatus, WorkingDay, InRoutePlan ) VALUES ("
                            + RouteSession.getRouteKey() + " , "
                            + customerIds.get(i) + ","
                            + sequenceNumber + ","
                            + week + ","
                            + day
                            + ",0 ,"
                            + AppUtils.sqlQuoteOrNull(working_Day) + ",-1)";

                } else {

                    insertQuery = "INSERT INTO "
                            + "RtRouteSequence ( RouteKey, CustomerID, SequenceNumber, SequenceWeek, SequenceDay, ServiceStatus, WorkingDay, BeatID, InRoutePlan ) VALUES ("
                            + RouteSession.getRouteKey() + " , "
                            + customerIds.get(i) + ","
                            + sequenceNumber + ","
                            + week + ","
                            + day
                            + ",0 ,"
                            + AppUtils.sqlQuoteOrNull(working_Day) + ","
                            + beatid + ",-1)";
                }

                app.database.execute(insertQuery);
            }

        } catch (Exception e) {
            // Logged under addNewExistingCustomerInSequence, not this method's name.
            FileLogger.logException("addNewExistingCustomerInSequence", e,
                    CustomerSequenceDao.class.getSimpleName());
            successful = false;
        }
        return successful;
    }

    /**
     * Builds one customer's KPI target rows: RTCustomerTarget rows with
     * IncludeTargetForPerfectStore 1 and ScreenName 0, matched to RtKPICalculationLogic by
     * KPIIndicator, given the norm description (DescriptionA falls back to Description), ordered
     * by the target's SequenceNumber. Achievement is TargetAchieved plus DailyAchievement; Balance
     * is MonthTarget minus that, floored at 0, e.g. target 200 and achievement 150 give 50, while
     * 210 gives 0. ThresholdBalance applies the same floor against MonthTarget scaled by
     * Threshold1 percent. Returns an open cursor for the caller to close, or null after a logged
     * failure.
     */
    public Cursor getCustomerIqData(int customerId) {
        Cursor cursor = null;
        String query;
        try {

            query = " SELECT ND.Description, "
                    + " COALESCE(ND.DescriptionA,Description) AS DescriptionA, "
                    + "CT.MonthTarget AS MonthTarget, "
                    + "CT.MonthTarget AS Target, "
                    + "CT.TillDateTarget, "
                    + "(CT.MonthTarget*(CT.Threshold1/100)) AS ThresholdMonthTarget,"
                    + "(CT.TargetAchieved + CT.DailyAchievement) AS TargetAchieved,"
                    + "((CT.TargetAchieved + CT.DailyAchievement)/CT.MonthTarget) * 100 AS PercentageAchievedMonth,"
                    + "((CT.TargetAchieved + CT.DailyAchievement)/CT.TillDateTarget) * 100 AS PercentageAchieved,"
                    + "CASE WHEN (CT.TargetAchieved+CT.DailyAchievement) > CT.MonthTarget THEN " +
                    "0 ELSE CT.MonthTarget - (CT.TargetAchieved+CT.DailyAchievement) END AS Balance," +
                    "CASE WHEN (CT.TargetAchieved+CT.DailyAchievement) > (CT.MonthTarget*(CT.Threshold1/100))" +
                    " THEN 0 ELSE (CT.MonthTarget*(CT.Threshold1/100)) - (CT.TargetAchieved+CT.DailyAchievement) END AS ThresholdBalance," +
                    "CT.Threshold1, CT.Threshold2, CT.DisplayIndicator " +
                    "FROM RtKPICalculationLogic AS KL " +
                    "LEFT OUTER JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID " +
                    "INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator " +
                    "WHERE CT.IncludeTargetForPerfectStore = 1 AND CT.ScreenName = 0 AND CT.CustomerID =" + customerId + " " +
                    "ORDER BY CT.SequenceNumber";

            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception e) {
            FileLogger.logException("getCustomerIqData", e,
                    CustomerSequenceDao.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the sequenced customers, ordered by SequenceNumber then name, with customer info,
     * competitor, perfect-store and retailer columns joined in. RtRouteSequence is inner-joined to
     * RtCustomer, so sequence rows without a customer record are left out. The caller owns the
     * cursor; null means the query failed and was logged.
     */
    public Cursor getCustomerSequenceList(int week, int day) {
        Cursor cursor = null;
        String query = "";
        String condition = "";

        try {

            // With pageSize 1 the week/day filter is narrowed further to the session's beat.
            if (AppConfig.pageSize == 1) {
                condition = " AND A.BeatID = " + RouteSession.getBeatId();
            }

            String prevSoldQuery = "";
            String join = "";

            // Route type 6 adds order-control data. PreSoldOrder takes the customer's lowest
            // RtCstOrderControl Status, reports it as 1 when that minimum is above 2, and gives -1
            // when the customer has no such row; e.g. statuses {3,4} give 1 and {0,3} give 0.
            // Other route types always get -1.
            if (RouteSession.getRouteType() == 6) {
                // This inner join keeps only customers that have an order-control row, and its
                // text carries no WHERE clause, so week, day and beat do not restrict this branch.
                if (AppSettings.getMaxQty() == 1) {
                    join = " INNER JOIN RtCstOrderControl AS OC ON OC.CustomerID = B.CustomerID ";
                } else {
                    // The left join keeps customers without an order-control row and matches only
                    // rows with Status 0. The join text is appended after every other join, which
                    // is why the day filter travels inside it.
                    join = " LEFT OUTER JOIN RtCstOrderControl AS OC ON OC.CustomerID = B.CustomerID AND OC.Status = 0 " +
                            " WHERE A.SequenceWeek = " + week + " AND A.SequenceDay = " + day + condition;
                }

                prevSoldQuery = "COALESCE((SELECT CASE WHEN MIN(Status) > 2 THEN 1 " +
                        " ELSE Status END FROM RtCstOrderControl WHERE CustomerID = B.CustomerID " +
                        "GROUP BY CustomerID), -1) AS  PreSoldOrder";
            } else {
                // Without order-control data the join text is only the day filter, plus the beat
                // condition when pageSize is 1.
                join = " WHERE A.SequenceWeek = " + week + " AND A.SequenceDay = " + day + condition;
                prevSoldQuery = " -1 AS PreSoldOrder";
            }

            // DISTINCT collapses the duplicate rows that several joined order-control or lookup
            // rows per customer would produce, since none of their own columns are selected.
            // Competitor data comes from the first row of RtDivisions only.
            query = "SELECT DISTINCT " + "A.SequenceNumber, " +
                    "A.ServiceStatus, " +
                    "B.CustomerID, " +
                    "B.CustomerCode, " +
                    "B.BillToCustomer, " +
                    "B.CustomerName, " +
                    " B.CategoryCode1, " +
                    "B.CategoryCode2, " +
                    "B.CategoryCode3, " +
                    "B.CategoryCode4, " +
                    "B.CategoryCode5, " +
                    "B.CategoryCode6, " +
                    "B.CategoryCode7, " +
                    "B.CategoryCode8, " +
                    " B.CategoryCode9, " +
                    "B.HierarchyID1, " +
                    "B.HierarchyID2, " +
                    "COALESCE(B.CustomerNameA,'') AS CustomerNameA, " +
                    "COALESCE(B.Address1,'') AS Address1, " +
                    "COALESCE(B.Address2,'') AS Address2, " +
                    "COALESCE(B.Address3,'') AS Address3, " +
                    "COALESCE(B.Address4,'') AS Address4, " +
                    "COALESCE(B.City,'') AS City, " +
                    "COALESCE(B.State,'') AS State, "
                    + "B.SalesMode, "
                    + "COALESCE(B.Zip,'') AS Zip, "
                    + "COALESCE(B.Phone,'') AS Phone, "
                    + "COALESCE(B.Fax,'') AS Fax, "
                    + "COALESCE(B.Email,'') AS Email, "
                    + "COALESCE(B.ContactPerson,'') AS ContactPerson, "
                    + "COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY, B.CustomerStatus, '' AS CategoryCode, '' AS Notes, 0 AS NoOfTills, CAST(0 AS FLOAT) AS TotalOSBills, CAST(0 AS FLOAT) AS TotalOSValue, CAST(0 AS FLOAT) AS OrderValue, CAST(0 AS DATETIME) AS OldestDate, CAST(0 AS FLOAT) AS IsChecked,B.HierarchyCode, COALESCE(C.LastInvoiceDate, '') AS LastInvoiceDate, "
                    + "COALESCE(D.ProductSectorCode1, '') AS ProductSectorCode1,COALESCE(D.ProductSectorCode2, '') AS ProductSectorCode2, COALESCE(D.ProductSectorCode3, '') AS ProductSectorCode3,"
                    + "COALESCE(E.CompetitorID1, '') AS CompetitorID1, COALESCE(E.CompetitorID2, '') AS CompetitorID2,"
                    + "COALESCE(E.CompetitorID3, '') AS CompetitorID3, COALESCE(F.Description, '') AS AreaType,"
                    + "COALESCE(D.Citadel, '') AS Citadel, COALESCE(E.CompetitorID4, '') AS CompetitorID4,"
                    + "COALESCE(E.CompetitorID5, '') AS CompetitorID5, PSS.DisplayIndicator, "
                    + " C.LastInvoiceAmount, C.LastReceiptDate, C.LastReceiptAmount, C.LastVisitDate, C.AverageSales, C.MTDSales, "
                    + " C.PerfectStatus, C.PointsAccumulated, C.PointsExpiryDate, C.SchemeCode, D.PerfectStoreEnrollEligible, D.PerfectStoreEnrollStatus, "
                    + " D.SPWEnrollEligible, D.SPWEnrollStatus, D.CategoryCode1 AS InfoCategoryCode1, D.CategoryCode2 AS InfoCategoryCode2, D.CategoryCode3 AS InfoCategoryCode3, D.CategoryCode4 AS InfoCategoryCode4, D.CategoryCode5 AS InfoCategoryCode5, "
                    + " D.CategoryCode6 AS InfoCategoryCode6, D.CategoryCode7 AS InfoCategoryCode7, D.CategoryCode8 AS InfoCategoryCode8, D.CategoryCode9 AS InfoCategoryCode9, D.ScanAllCabinetFlag, D.ScanWaiveFlag, D.AssetOwnershipStatus, D.BusinessType, D.TINNumber,B.EANNumber,"
                    + "COALESCE(RC.CustomerID, 0) As RetailerCustomerID, "
                    + prevSoldQuery
                    + " FROM " + "RtRouteSequence AS A"
                    + " INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "
                    + " LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID"
                    + " LEFT OUTER JOIN RtPerfectStoreStatus AS PSS ON A.CustomerID = PSS.CustomerID"
                    + " LEFT OUTER JOIN RtCustomerInfo AS D ON A.CustomerID = D.CustomerID"
                    + " LEFT OUTER JOIN RtCompetitorMapping AS E ON A.CustomerID = E.CustomerID AND E.DivisionID  = (SELECT DivisionID FROM RtDivisions LIMIT 1)"
                    + " LEFT OUTER JOIN RtListSelection AS F ON F.ListIDCode = D.AreaType "
                    + " LEFT OUTER JOIN xoRetailerInfo AS RC "
                    + " ON B.CustomerID = RC.CustomerID "
                    + join + " ORDER BY A.SequenceNumber, B.CustomerName";

            cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("getCustomerSequenceList", e,
                    CustomerSequenceDao.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Returns the parent hierarchy code for the given hierarchy code at the level from
     * AppSettings.getAlignMode(), or "" when no row matches or the query fails. Only the first
     * matching row is read, and this method closes its own cursor. A null code is concatenated as
     * the text null inside the quotes.
     */
    public String getOutletType(String CustHierachyCode) {
        String strQ = "";
        String OutletType = "";
        Cursor cursor = null;
        try {
            // single quotes are doubled so the code stays inside its SQL literal
            strQ = "Select COALESCE(Parent_Hierarchy_Code,'') AS Parent_Hierarchy_Code" +
                    " from xdCustomerHierarchy where " +
                    "Hierarchy_Code='" + (CustHierachyCode == null ? null : CustHierachyCode.replace("'", "''")) + "'" +
                    " and Hierarchy_Level='" + AppSettings.getAlignMode() + "'";

            cursor = app.database.rawQuery(strQ, (String[]) null);

            if (cursor != null && cursor.moveToFirst()) {
                OutletType = cursor.getString(0);
            }
        } catch (Exception e) {
            FileLogger.logException("getOutletType", e, CustomerSequenceDao.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return OutletType;
    }

}
