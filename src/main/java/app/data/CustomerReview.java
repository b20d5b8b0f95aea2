/*
 * Reads customer-level review data from the app's local SQLite database, for the session customer
 * or a given one: sales history, applicable promotions, cabinet capacity, targets, dashboard
 * figures, growth, sales target and pending invoices. Each method either builds its SQL inline or
 * asks app.database.getProcedureQuery to fill a named query template from a map of placeholders to
 * values, then runs it with rawQuery. Methods that return a Cursor leave it open, so the caller
 * owns it and must close it. Methods that return a plain value close their cursor in a finally
 * block. Exceptions are logged through FileLogger and become a null cursor or a fallback value
 * instead of propagating.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.LinkedHashMap;

public class CustomerReview {

    /**
     * Used only to resolve string resources in indicatorLabel; every query goes through app
     * instead.
     */
    public Context context;
    public XnappPreSalesMain app;

    public CustomerReview(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the application object is not XnappPreSalesMain,
        // and app.database is the handle every method below queries.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * This method is used to get the date wise sales history of the current customer
     *
     *
     * @return cursor object
     */
    public Cursor getCustomerSalesHistory() {
        // Maps each placeholder in the stored template to its value; it is filled per call and
        // discarded.
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            String procedureName = "clsCustomerReview_GetCustDateWiseSalesHistoryFrmHstCstTrnHeader", query;
            // The customer comes from CustomerSession, not a parameter, so the history is for
            // whichever customer the session holds when this runs.
            lhmDic.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));

            // An empty string from getProcedureQuery means no query is available, so nothing runs
            // and null is returned.
            query = app.database.getProcedureQuery(procedureName, lhmDic);

            if (!query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            // A failure from the session, the template lookup or rawQuery ends here and the method
            // returns null, so callers must null-check before reading the cursor.
            FileLogger.logException("getCustDateWiseSalesHistoryFrmHstCstTrnHeader", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method gets promotions for selected customer based on customer key
     *
     * @param promotionType Promotion Type (1 = sales promotion, 2 = returns promotion)
     * @return cursor object containing customer promotions
     */
    public Cursor getCustomerPromotionList(byte promotionType) {
        String query = null;
        // Stays 0 when promotionType is neither 1 nor 2, so the first SELECT then filters on
        // CustomerKey = 0.
        int customerKey = 0;
        Cursor cursor = null;

        try {
            if (promotionType == 1) customerKey = CustomerSession.getSalesPromotionKey();
            else if (promotionType == 2) customerKey = CustomerSession.getReturnPromotionKey();

            // First branch: promotions assigned through RtCustomerPromotion to the chosen key that
            // are active today, meaning StartDate <= today <= EndDate, compared as yyyy-MM-dd
            // strings. COALESCE reports a missing PromotionQuota as -1. The LEFT OUTER JOIN
            // matches a route quota row by plan number or by quota code, and keeps promotions
            // without one, leaving PromotionAchieved null.
            query =
                    "SELECT " +
                            "DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber, " +
                            "PromotionCode, " +
                            "PromotionDescription, " +
                            "PromotionTypeCode, " +
                            "QualificationGroup, " +
                            "AssignmentGroup, " +
                            "PerformCriteriaKey, " +
                            "RangeBasis, " +
                            "AmountBasis," +
                            "PromotionIndicator, " +
                            "ExclusionOption," +
                            "ActiveIndicator, " +
                            "SequenceNumber, " +
                            "A.AllowPromotionQuota AS AllowPromotionQuota, " +
                            "COALESCE(A.PromotionQuota, -1) AS PromotionQuota, " +
                            "A.PromotionQuotaCode AS PromotionQuotaCode, " +
                            "A.DisplayType AS DisplayType, " +
                            "RPQ.PromotionAchieved AS PromotionAchieved " +
                            "FROM RtPromotionControl AS A " +
                            "INNER JOIN RtCustomerPromotion AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber " +
                            "LEFT OUTER JOIN RtRoutePromotionQuota AS RPQ ON (A.PromotionPlanNumber = RPQ.PromotionPlanNumber " +
                            "OR A.PromotionQuotaCode = RPQ.PromotionQuotaCode) " +
                            "WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', '" + AppUtils.formatCurrentDate("yyyy-MM-dd") + "') " +
                            "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', '" + AppUtils.formatCurrentDate("yyyy-MM-dd") + "') " +
                            "AND B.CustomerKey = " + customerKey;

            // The condition always holds here, as query was just set non-empty, so UNION is always
            // added. The next two SELECTs read RtCustomerPromotionMapping. A row applies when it
            // names this customer ID, when its hierarchy code is a prefix of the customer's
            // (customer 010203 and mapping 0102: SUBSTR gives 0102, which matches), when a
            // category code equals the customer's, or when all those fields are null. Its
            // SegmentID must also be one of the customer's RtCustomerSegment segments, null or 0.
            // The first of the two keeps promotions without a quota code; the second keeps those
            // with one.
            query +=
                    (query != null && !query.equals("") ? " UNION " : "") +

                            "SELECT " +
                            "DISTINCT A.PromotionPlanNumber, " +
                            "A.PromotionCode, " +
                            "A.PromotionDescription, " +
                            "A.PromotionTypeCode, " +
                            "A.QualificationGroup, " +
                            "A.AssignmentGroup, " +
                            "A.PerformCriteriaKey, " +
                            "A.RangeBasis, " +
                            "A.AmountBasis, " +
                            "A.PromotionIndicator, " +
                            "A.ExclusionOption, " +
                            "B.ActiveIndicator, " +
                            "B.SequenceNumber, " +
                            "A.AllowPromotionQuota AS AllowPromotionQuota, " +
                            "COALESCE(A.PromotionQuota, -1) AS PromotionQuota, " +
                            "A.PromotionQuotaCode AS PromotionQuotaCode, " +
                            "A.DisplayType AS DisplayType, " +
                            "RPQ.PromotionAchieved AS PromotionAchieved " +
                            "FROM RtPromotionControl AS A " +
                            "INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber " +
                            "LEFT OUTER JOIN RtRoutePromotionQuota AS RPQ ON (A.PromotionPlanNumber = RPQ.PromotionPlanNumber " +
                            "OR A.PromotionQuotaCode = RPQ.PromotionQuotaCode) " +
                            "WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', '" +
                            AppUtils.formatCurrentDate("yyyy-MM-dd") +
                            "') " +
                            "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', '" +
                            AppUtils.formatCurrentDate("yyyy-MM-dd") +
                            "') " +
                            "AND (B.CustomerID = " +
                            CustomerSession.getCustomerId() +
                            " " +
                            "OR B.CustomerHierarchyCode LIKE SUBSTR(" +
                            AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) +
                            ", 1, length(B.CustomerHierarchyCode)) " +
                            "OR B.CategoryCode1 = " +
                            CustomerSession.getCategoryCode1() +
                            " " +
                            "OR B.CategoryCode2 = " +
                            CustomerSession.getCategoryCode2() +
                            " " +
                            "OR B.CategoryCode3 = " +
                            CustomerSession.getCategoryCode3() +
                            " " +
                            "OR B.CategoryCode4 = " +
                            CustomerSession.getCategoryCode4() +
                            " " +
                            "OR B.CategoryCode5 = " +
                            CustomerSession.getCategoryCode5() +
                            " " +
                            "OR B.CategoryCode6 = " +
                            CustomerSession.getCategoryCode6() +
                            " " +
                            "OR B.CategoryCode7 = " +
                            CustomerSession.getCategoryCode7() +
                            " " +
                            "OR B.CategoryCode8 = " +
                            CustomerSession.getCategoryCode8() +
                            " " +
                            "OR B.CategoryCode9 = " +
                            CustomerSession.getCategoryCode9() +
                            " " +
                            "OR (B.CustomerID IS NULL " +
                            "AND B.CustomerHierarchyCode IS NULL  " +
                            "AND B.CategoryCode1 IS NULL " +
                            "AND B.CategoryCode2 IS NULL " +
                            "AND B.CategoryCode3 IS NULL " +
                            "AND B.CategoryCode4 IS NULL " +
                            "AND B.CategoryCode5 IS NULL " +
                            "AND B.CategoryCode6 IS NULL " +
                            "AND B.CategoryCode7 IS NULL " +
                            "AND B.CategoryCode8 IS NULL " +
                            "AND B.CategoryCode9 IS NULL)) " +
                            "AND A.PromotionQuotaCode IS NULL " +
                            "AND (B.SegmentID IN " +
                            "(SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " +
                            CustomerSession.getCustomerId() +
                            ") " +
                            "OR B.SegmentID IS NULL " +
                            "OR B.SegmentID = 0) " +
                            "UNION " +
                            "SELECT " +
                            "DISTINCT A.PromotionPlanNumber, " +
                            "A.PromotionCode, " +
                            "A.PromotionDescription, " +
                            "A.PromotionTypeCode, " +
                            "A.QualificationGroup, " +
                            "A.AssignmentGroup, " +
                            "A.PerformCriteriaKey, " +
                            "A.RangeBasis, " +
                            "A.AmountBasis, " +
                            "A.PromotionIndicator, " +
                            "A.ExclusionOption, " +
                            "B.ActiveIndicator, " +
                            "B.SequenceNumber, " +
                            "A.AllowPromotionQuota AS AllowPromotionQuota, " +
                            "COALESCE(A.PromotionQuota, -1) AS PromotionQuota, " +
                            "A.PromotionQuotaCode AS PromotionQuotaCode, " +
                            "A.DisplayType AS DisplayType, " +
                            "RPQ.PromotionAchieved AS PromotionAchieved " +
                            "FROM RtPromotionControl AS A " +
                            "INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber " +
                            "LEFT OUTER JOIN RtRoutePromotionQuota AS RPQ ON (A.PromotionPlanNumber = RPQ.PromotionPlanNumber " +
                            "OR A.PromotionQuotaCode = RPQ.PromotionQuotaCode) " +
                            "WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', '" +
                            AppUtils.formatCurrentDate("yyyy-MM-dd") +
                            "') " +
                            "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', '" +
                            AppUtils.formatCurrentDate("yyyy-MM-dd") +
                            "') " +
                            "AND (B.CustomerID = " +
                            CustomerSession.getCustomerId() +
                            " " +
                            "OR B.CustomerHierarchyCode LIKE SUBSTR(" +
                            AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) +
                            ", 1, length(B.CustomerHierarchyCode)) " +
                            "OR B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " " +
                            "OR B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " " +
                            "OR B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " " +
                            "OR B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " " +
                            "OR B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " " +
                            "OR B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " " +
                            "OR B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " " +
                            "OR B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " " +
                            "OR B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " " +
                            "OR (B.CustomerID IS NULL " +
                            "AND B.CustomerHierarchyCode IS NULL  " +
                            "AND B.CategoryCode1 IS NULL AND B.CategoryCode2 IS NULL " +
                            "AND B.CategoryCode3 IS NULL " +
                            "AND B.CategoryCode4 IS NULL " +
                            "AND B.CategoryCode5 IS NULL " +
                            "AND B.CategoryCode6 IS NULL " +
                            "AND B.CategoryCode7 IS NULL " +
                            "AND B.CategoryCode8 IS NULL " +
                            "AND B.CategoryCode9 IS NULL)) " +
                            "AND (B.SegmentID IN (SELECT SegmentID FROM " +
                            "RtCustomerSegment WHERE CustomerID = " +
                            CustomerSession.getCustomerId() +
                            ") " +
                            "OR B.SegmentID IS NULL OR B.SegmentID = 0) " +
                            "AND A.PromotionQuotaCode IS NOT NULL ORDER BY A.ExclusionOption DESC, " +
                            "B.SequenceNumber, A.PromotionTypeCode ";

            // The final ORDER BY sorts the whole union by ExclusionOption descending, then
            // SequenceNumber, then PromotionTypeCode. UNION also drops rows duplicated across the
            // three branches. This check always passes, since the string is built non-empty.
            if (!query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            // The cursor is still null on this path, so null is returned.
            FileLogger.logException("GetCustomerWisePromotionList", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to get deployed cabinets capacity details
     *
     *
     * @return cursor object
     */
    public Cursor getCabinetsCapacityDetails(int customerId) {
        String query;
        Cursor cursor = null;

        try {
            // COUNT(*) always yields one row: with no assets for the customer, CabinetNo is 0 and
            // TotalVolume, a SUM over no rows, is NULL, so readers need a null check on it.
            query = "SELECT COUNT(*) AS CabinetNo, " +
                    "SUM(Capacity) AS TotalVolume FROM RtAssetDetails WHERE CustomerID = " + customerId;

            // The query is fixed text, so this check always passes and the open cursor goes to the
            // caller.
            if (!query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getCabinetsCapacityDetails", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method returns the indicator label based on the customer's assortment target
     *
     *
     * @param customerId identifier
     * @param defaultValue default value
     * @return label text
     */
    public String indicatorLabel(int customerId, String defaultValue) {
        Cursor cursor = null;
        String label, q;

        try {
            // Only existence matters here. Any ASSORTMENT target row for the customer selects the
            // assortment label; otherwise defaultValue is returned unchanged, even if null.
            q = "SELECT * FROM RtCustomerTarget WHERE KPIIndicator = 'ASSORTMENT' AND CustomerID = " + customerId;
            cursor = app.database.rawQuery(q, null);
            if (cursor.getCount() > 0)
                label = context.getResources().getString(R.string.LblText_Assortment);
            else label = defaultValue;
        } catch (Exception e) {
            FileLogger.logException("indicatorLabel", e, getClass().getSimpleName());
            // On failure the IQ perfect resource label is returned instead of defaultValue.
            label = context.getResources().getString(R.string.LblText_IQ_Perfect);
        }finally {
            // Closed here because only the row count was needed; the null check covers a failure
            // before rawQuery returned.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return label;
    }

    /**
     * This method is used to get Customer wise Summary (Target vs Achievement)
     *
     *
     * @return cursor object
     */
    public Cursor getCustomerTargetSummary() {
        Cursor cursor = null;
        String query;

        try {
            // The two modes read different tables with different columns. Mode 1 reads
            // RtCustomerSalesHistory, aliases PeriodName, PeriodNameA and SalesAchieved to the
            // target column names, and adds SalesTarget, Threshold and NoOfDocuments. Any other
            // mode returns MonthTarget and Threshold1 from RtCustomerTarget rows with ScreenName
            // 1. Callers must choose column names by the same mode. Both are ordered by
            // SequenceNumber.
            if (AppSettings.getDateMode() == 1) {
                query = "SELECT PeriodName AS TargetName,PeriodNameA AS TargetNameA, SalesAchieved AS TargetAchieved, " +
                        "SalesTarget, Threshold, NoOfDocuments FROM RtCustomerSalesHistory WHERE CustomerID = " + CustomerSession.getCustomerId() + " " +
                        "ORDER BY SequenceNumber";
            } else {
                query = "SELECT TargetName, TargetNameA, TargetAchieved, MonthTarget, Threshold1 FROM RtCustomerTarget " +
                        "WHERE CustomerID = " + CustomerSession.getCustomerId() + " AND ScreenName = 1 " +
                        "ORDER BY SequenceNumber";
            }

            if (!query.equals("")) cursor = app.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getCustDateWiseSalesHistoryFrmHstCstTrnHeader", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to get Customer Dashboard
     *
     * @return cursor object
     */
    public Cursor getCustomerDashboardData(int customerId) {
        Cursor cursor = null;
        String query;
        try {
            // Achievement is TargetAchieved plus DailyAchievement throughout, and MonthTarget is
            // returned twice, also as Target. Balance is what remains to the month target, floored
            // at 0: a target of 1000 with 600 achieved gives 400, and with 1200 achieved gives 0.
            // ThresholdBalance does the same against MonthTarget scaled by Threshold1 percent.
            // SQLite returns NULL on division by zero, so a zero MonthTarget or TillDateTarget
            // yields a null percentage. Only ScreenName 0 rows are read, in SequenceNumber order.
            query = "SELECT CustomerID, TargetName, TargetNameA, TargetGroup, MonthTarget AS MonthTarget, " +
                    "MonthTarget AS Target, TillDateTarget, (MonthTarget*(Threshold1/100)) AS ThresholdMonthTarget," +
                    "(TargetAchieved + DailyAchievement) AS TargetAchieved,((TargetAchieved + DailyAchievement)/MonthTarget) * 100 " +
                    "AS PercentageAchievedMonth, ((TargetAchieved + DailyAchievement)/TillDateTarget) * 100 AS PercentageAchieved, Threshold1, Threshold2, " +
                    "DisplayIndicator, ScreenName, SequenceNumber, IncludeTargetForPerfectStore, " +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > MonthTarget " +
                    "THEN 0 ELSE MonthTarget - " +
                    "(TargetAchieved+DailyAchievement) END AS Balance," +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > (MonthTarget*(Threshold1/100)) " +
                    "THEN 0 ELSE (MonthTarget*(Threshold1/100)) - " +
                    "(TargetAchieved+DailyAchievement) END AS ThresholdBalance " +
                    "FROM RtCustomerTarget WHERE CustomerID=" + customerId +
                    " AND ScreenName = 0 ORDER BY SequenceNumber";

            if (!query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getCustomerDashboardData", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to get the customer percent wise growth amount
     *
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getCustomerPercentGrowth(int customerId) {
        Cursor cursor = null;
        String q;

        try {
            // Returns the single PercentGrowth column; the cursor is empty when
            // RptCustomerInformation has no row for the customer.
            q = "SELECT PercentGrowth FROM RptCustomerInformation WHERE CustomerID = " + customerId;

            if (!q.equals("")) {
                cursor = app.database.rawQuery(q, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getCustomerPercentGrowth", e, CustomerReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to get the customer sales target
     *
     * @param customerId identifier
     * @return month sales target, 0 if none
     */
    public double getCustomerSalesTarget(int customerId) {
        Cursor cursor = null;
        String q;
        double target = 0;

        try {
            // Restricted to the SALES KPI. If several rows match, only the first returned is used;
            // if none match, target stays 0.
            q = "SELECT MonthTarget FROM RtCustomerTarget WHERE CustomerID = " + customerId + " AND KPIIndicator = 'SALES' ";

            if (!q.equals("")) {
                cursor = app.database.rawQuery(q, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                target = cursor.getDouble(cursor.getColumnIndex("MonthTarget"));
            }
        } catch (Exception e) {
            // A failure after target was set still returns that value; otherwise 0 is returned.
            FileLogger.logException("getCabinetsCapacityDetails", e, CustomerReview.class.getSimpleName());
        } finally {
            // Closed here because only the number leaves the method.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return target;
    }

    /**
     * This method gets pending invoices based on customer
     *
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getPendingInvoices(int customerId) {
        Cursor cursor;
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();

        cursor = null;
        try {
            String query, procedureName = "clsCustomerReview_GetPendingInvoices";
            // Unlike getCustomerSalesHistory, the customer comes from the parameter, not from
            // CustomerSession.
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));

            query = app.database.getProcedureQuery(procedureName, lhmDic);

            // A null query throws inside the try and is logged, giving a null cursor just as the
            // empty-string case does.
            if (!query.equals(""))
                cursor = app.database.rawQuery(query, null);

        } catch (Exception e) {
            FileLogger.logException("getPendingInvoices", e, CustomerReview.class.getSimpleName());
        }
        return cursor;
    }
}
