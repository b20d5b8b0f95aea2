/*
 * Collects one day's route sales figures from the local database into public fields, which the
 * getters return unchanged. The constructor takes the application object, whose database helper
 * runs every query, and sets display defaults. loadReport runs a fixed sequence of steps: named
 * queries fetched from that helper, some given the week and day numbers, plus, when
 * PricingSettings.getOrderMode() is 1, inline SQL over today's xoSO orders whose results are added
 * to the named-query results. Any exception is logged and ends the sequence, so fields not yet
 * reached keep their earlier values.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class DailyReport {

    /**
     * Application object cast from the context in the constructor. Every step in loadReport reads
     * and runs its SQL through its database member.
     */
    public XnappPreSalesMain app = null;

    /**
     * Counts are held as doubles because they are filled from queryLong results and then divided
     * or summed. beatProgress holds "visited/planned" text, and posmCount holds whatever string
     * queryString returns.
     */
    public double salesOrderCount;
    public double skuCount;
    public double skuPerOrder;
    public double salesAmount;
    public String beatProgress;
    public double beatCoveragePercent;
    public double discountValue;
    public double zaldaLixCount;
    public double zaldaLixQuantity;
    public double invoiceDeduction;
    public String posmCount;

    public DailyReport(Context context) {
        // The cast throws ClassCastException if the application context is not an
        // XnappPreSalesMain, so construction fails before any defaults are set.
        app = (XnappPreSalesMain) context.getApplicationContext();
        // These defaults are what the getters return before loadReport runs or if it fails early.
        // zaldaLixCount is not set here and keeps the Java default of 0.0.
        beatProgress = "0/0";
        this.salesOrderCount = 0;
        this.skuCount = 0;
        this.skuPerOrder = 0;
        this.skuPerOrder = 0;
        this.salesAmount = 0;
        this.beatCoveragePercent = 0;
        this.discountValue = 0;
        this.zaldaLixQuantity = 0;
        this.invoiceDeduction = 0;
        this.posmCount = "";
    }

    public double getSkuPerOrder() {
        return skuPerOrder;
    }

    /**
     * Must run before the getters return anything but defaults. weekNumber and dayno only reach
     * the beat-related named queries through params. The steps depend on their order: skuPerOrder
     * is derived from salesOrderCount and skuCount computed earlier in the same call.
     */
    public void loadReport(int weekNumber, int dayno) {
        try {
            // This one map is reused by the total-beat-plan, visited-in-beat and planned-beat
            // queries, so all three see the same week and day.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("\\?SequenceWeek", String.valueOf(weekNumber));
            params.put("\\?SequenceDay", String.valueOf(dayno));
            String query = app.database.getQueryWithParams("clsDailyReport_GetTotalBeatPlan", params);
            long totalBeatPlan = app.database.queryLong(query);

            query = app.database.getQuery("clsDailyReport_GetTotalOutletsVisited");
            long totalOutletsVisited = app.database.queryLong(query);

            // For example, 5 outlets visited against a plan of 12 gives "5/12".
            beatProgress = totalOutletsVisited + "/" + totalBeatPlan;
            // In this mode today's sales orders from the xoSO tables are counted as well
            if (PricingSettings.getOrderMode() == 1) {
                // UNION drops duplicate keys within each branch. The source tag keeps a key value
                // present in both tables counted once per table.
                query = " select count(*) AS TotalSalesOrder FROM " +
                        " (SELECT 1 AS Src, TransactionKey AS Trans FROM RtCstTrnHeader AS CTH WHERE CTH.BalanceDueAmount > 0" +
                        " AND CTH.TransactionType IN (1,2) AND CTH.VoidIndicator = 0" +
                        " " +
                        " union" +
                        " " +
                        " SELECT 2 AS Src, InternalDocumentNo AS Trans FROM XoSOHeader AS CTH LEFT OUTER JOIN" +
                        " RtorderHistory AS OH ON OH.HHTOrderNo = CTH.DocumentPrefix || CTH.DocumentNumber" +
                        " where OH.ORDERSTATUS IN (0,1,3,5) AND CTH.BalanceDueAmount > 0" +
                        " AND CTH.TransactionType = 11" +
                        " AND substr(CTH.TransactionDateTime,0,11)  = substr('"+ RouteSession.getCurrentDateTime() +"',0,11))";
            } else {
                query = app.database.getQuery("clsDailyReport_GetTotalSalesOrder");
            }
            // The long result widens to double, and the orders-per-day division further down
            // relies on it being a double.
            this.salesOrderCount = app.database.queryLong(query);

            if (PricingSettings.getOrderMode() == 1) {
                // Both branches return the single column TLSD, so UNION merges equal item numbers
                // across both sources and the count is of distinct items, not order lines. Only
                // the xoSO branch is limited to today's date. The RtCstTrn branch takes every
                // non-void sale in those tables.
                query = " SELECT COALESCE(COUNT(TLSD),0) AS TLSD FROM " +
                        " (SELECT CTD.ItemNumber AS TLSD FROM  RtCstTrnHeader AS CTH INNER JOIN " +
                        "RtCstTrnDetail AS CTD" +
                        " ON CTH.RouteKey = CTD.RouteKey AND  CTH.VisitKey = CTD.VisitKey" +
                        " AND CTH.TransactionKey = CTD.TransactionKey" +
                        " INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID " +
                        " WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND" +
                        " (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) " +

                        " union " +

                        " SELECT XD.ItemNumber AS TLSD FROM  xoSOHeader AS XH INNER JOIN xoSODetail AS XD ON " +
                        " XH.InternalDocumentNo = XD.InternalDocumentNo INNER JOIN " +
                        " RtCustomer AS C ON C.CustomerID = XH.CustomerID LEFT OUTER JOIN RtorderHistory AS OH ON" +
                        " OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber" +
                        " where OH.ORDERSTATUS IN (0,1,3,5) AND (XH.TransactionType = 11)" +
                        " AND (XD.ItemQuantity > 0) AND (XD.IsFreeGood = 0)" +
                        " AND  substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11))";
            } else {
                query = app.database.getQuery("clsDailyReport_GetTotalSKU");
            }
            this.skuCount = app.database.queryLong(query);

            double totalSalesOrder = this.salesOrderCount;
            double totalSKU = this.skuCount;
            // The division is in doubles, so zero orders gives NaN or Infinity rather than an
            // exception.
            this.skuPerOrder = (totalSKU / totalSalesOrder);
            // Dividing 0 SKUs by 0 orders gives NaN, whose string form "NaN" matches here, and
            // SKUs over 0 orders gives Infinity, so such a day shows 0. For example, 12 SKUs over
            // 4 orders gives 3.0 and is kept.
            if (String.valueOf(this.skuPerOrder).equalsIgnoreCase("nan") || Double.isInfinite(this.skuPerOrder)) {
                this.skuPerOrder = 0;
            }
            // Reset before summing, because the loops below add to the field and a second
            // loadReport call would otherwise add to the previous day's total.
            this.salesAmount = 0;
            if (PricingSettings.getOrderMode() == 1) {
                // Grouping by document and header amount returns each qualifying order's
                // BalanceDueAmount once, however many detail lines it joins to. An order of 40.0
                // with three paid lines yields one row of 40.0, which the loop below adds.
                query = " SELECT XH.BalanceDueAmount AS Amount FROM " +
                        " xoSOHeader AS XH INNER JOIN" +
                        " xoSODetail AS XD ON " +
                        " XH.InternalDocumentNo = XD.InternalDocumentNo " +

                        " INNER JOIN RtCustomer AS C ON C.CustomerID = XH.CustomerID LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber where OH.ORDERSTATUS IN (0,1,3,5) " +

                        " AND (XH.TransactionType = 11)" +
                        " AND (XD.ItemQuantity > 0) AND (XD.IsFreeGood = 0) " +
                        " AND substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11)" +
                        " GROUP BY XH.InternalDocumentNo, C.CustomerName, C.CustomerNameA, XH.BalanceDueAmount ";

                // A null cursor or an empty result leaves salesAmount at what it already holds, 0
                // at this point.
                Cursor cursor = app.database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                            this.salesAmount = this.salesAmount + amount;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Runs in every mode. In mode 1 its rows add to the xoSO total just summed rather than
            // replacing it.
            query = app.database.getQuery("clsDailyReport_GetTotalSalesAmount");
            Cursor cursor = app.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The named query must return a column aliased Amount. The other named
                        // queries read below must likewise return NetOffAmount, ZaldaLixCount and
                        // TotalZaldaLix.
                        double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                        this.salesAmount = this.salesAmount + amount;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }


            // Outlets visited within the planned beat for the given week and day. This becomes the
            // numerator of beatCoveragePercent.
            query = app.database.getQueryWithParams("clsDailyReport_GetTotalVistedInBeat", params);
            double beatVisit = app.database.queryLong(query);

            if (PricingSettings.getOrderMode() == 1) {
                // Counts distinct customers with a qualifying xoSO order today. Each customer adds
                // one call however many orders they placed.
                query = "SELECT COUNT(Distinct XH.CustomerID) AS Noofcalls FROM " +
                        "xosoheader AS XH LEFT OUTER JOIN RtorderHistory AS OH ON " +
                        "OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber " +
                        "where OH.ORDERSTATUS IN (0,1,3,5) AND (XH.TransactionType = 11) " +
                        "AND substr(XH.TransactionDateTime,0,11)  =" +
                        " substr('" + RouteSession.getCurrentDateTime() + "',0,11)";

                long nocall = app.database.queryLong(query);
                beatVisit = beatVisit + nocall;
            }

            query = app.database.getQueryWithParams("clsDailyReport_GetTotalPlannedBeat", params);
            // A planned-beat total of 0 falls through to coverage 0 below, so the division never
            // sees a zero divisor.
            double totalPlannedBeat = app.database.queryLong(query);
            if (totalPlannedBeat == 0 || totalPlannedBeat == 0) {
                this.beatCoveragePercent = 0;
            } else {
                // For example, 9 visits against 12 planned gives 75.0. In mode 1 the added xoSO
                // customers can push this above 100.
                this.beatCoveragePercent = (beatVisit / totalPlannedBeat) * 100;
            }

            // Reset so that both the xoSO rows and the named-query rows add to a zero start.
            this.discountValue = 0;
            if (PricingSettings.getOrderMode() == 1) {
                // Each row is one document: the sum of quantity times ItemTotalPromotion over its
                // paid lines, plus the header DiscountAmount added once. Lines of 2 × 1.5 and 4 ×
                // 0.5 with a discount of 3 give 3 + 2 + 3 = 8. If the sum is NULL, COALESCE turns
                // it into 0.
                query = " SELECT COALESCE(SUM(XD.ItemQuantity * XD.ItemTotalPromotion) + XH.DiscountAmount,0) AS NetOffAmount" +
                        " FROM  xoSOHeader AS XH INNER JOIN xoSODetail AS XD ON " +
                        " XH.InternalDocumentNo = XD.InternalDocumentNo LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber where " +
                        " OH.ORDERSTATUS IN (0,1,3,5) AND (XH.TransactionType = 11)" +
                        " AND (XD.ItemQuantity > 0) AND (XD.IsFreeGood = 0) " +
                        " AND substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11)" +
                        " GROUP BY XH.InternalDocumentNo";

                // Reuses the cursor variable declared for the sales-amount step, which is already
                // closed.
                cursor = app.database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            double netOffAmount = cursor.getDouble(cursor.getColumnIndex("NetOffAmount"));
                            this.discountValue = this.discountValue + netOffAmount;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            query = app.database.getQuery("clsDailyReport_GetTotalDiscountValue");
            cursor = app.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double netOffAmount = cursor.getDouble(cursor.getColumnIndex("NetOffAmount"));
                        this.discountValue = this.discountValue + netOffAmount;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Reset so that repeated loads don't accumulate, and so that both sources below add to
            // a zero start.
            this.zaldaLixCount = 0;
            if (PricingSettings.getOrderMode() == 1) {
                // Counts distinct free-good items per document. The loop then sums across
                // documents, so one item given free in two orders counts 2.
                query = " SELECT COUNT(DISTINCT XD.ItemNumber) AS ZaldaLixCount" +
                        " FROM  xoSOHeader AS XH INNER JOIN xoSODetail AS XD ON  " +
                        " XH.InternalDocumentNo =XD.InternalDocumentNo LEFT OUTER JOIN RtorderHistory AS OH ON" +
                        " OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber where " +
                        " OH.ORDERSTATUS IN (0,1,3,5) AND (XH.TransactionType = 11) AND " +
                        " (XD.ItemQuantity > 0) AND (XD.IsFreeGood = 1) " +
                        " AND substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11)" +
                        " GROUP BY XH.InternalDocumentNo";

                Cursor countCursor = app.database.rawQuery(query, null);
                if (countCursor != null) {
                    if (countCursor.moveToFirst()) {
                        do {
                            // The local of the same name shadows the field, so the field is
                            // reached only through this.
                            double zaldaLixCount = countCursor.getDouble(countCursor.getColumnIndex("ZaldaLixCount"));
                            this.zaldaLixCount = this.zaldaLixCount + zaldaLixCount;
                        } while (countCursor.moveToNext());
                    }
                    countCursor.close();
                }
            }
            query = app.database.getQuery("clsDailyReport_GetDiscountVolumeCount");

            Cursor countCursor = app.database.rawQuery(query, null);
            if (countCursor != null) {
                if (countCursor.moveToFirst()) {
                    do {
                        double zaldaLixCount = countCursor.getDouble(countCursor.getColumnIndex("ZaldaLixCount"));
                        this.zaldaLixCount = this.zaldaLixCount + zaldaLixCount;
                    } while (countCursor.moveToNext());
                }
                countCursor.close();
            }

            // Reset so that both sources below add to a zero start.
            this.zaldaLixQuantity = 0;
            if (PricingSettings.getOrderMode() == 1) {
                // Total free-good quantity per document, which the loop sums across documents.
                // Quantities of 6 and 4 in two orders give 10.
                query = " SELECT SUM(XD.ItemQuantity) AS TotalZaldaLix FROM " +
                        " xoSOHeader AS XH INNER JOIN xoSODetail AS XD ON" +
                        " XH.InternalDocumentNo = XD.InternalDocumentNo" +
                        " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XH.DocumentPrefix || XH.DocumentNumber" +
                        " where OH.ORDERSTATUS IN (0,1,3,5) " +
                        " AND (XH.TransactionType = 11) AND (XD.ItemQuantity > 0) AND (XD.IsFreeGood = 1) " +
                        " AND substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11) " +
                        " GROUP BY XH.InternalDocumentNo";
                Cursor quantityCursor = app.database.rawQuery(query, null);
                if (quantityCursor != null) {
                    if (quantityCursor.moveToFirst()) {
                        do {
                            // This local holds a quantity despite its name, and it is added to
                            // zaldaLixQuantity, not zaldaLixCount.
                            double zaldaLixCount = quantityCursor.getDouble(quantityCursor.getColumnIndex("TotalZaldaLix"));
                            this.zaldaLixQuantity = this.zaldaLixQuantity + zaldaLixCount;
                        } while (quantityCursor.moveToNext());
                    }
                    quantityCursor.close();
                }
            }
            query = app.database.getQuery("clsDailyReport_GetTotalDiscountVolume");
            Cursor quantityCursor = app.database.rawQuery(query, null);
            if (quantityCursor != null) {
                if (quantityCursor.moveToFirst()) {
                    do {
                        double zaldaLixCount = quantityCursor.getDouble(quantityCursor.getColumnIndex("TotalZaldaLix"));
                        this.zaldaLixQuantity = this.zaldaLixQuantity + zaldaLixCount;
                    } while (quantityCursor.moveToNext());
                }
                quantityCursor.close();
            }
            if (PricingSettings.getOrderMode() == 1) {
                // UNION ALL keeps both rows, so the xoSO sum and the RtPromoDetail sum both reach
                // the outer SUM.
                query = " SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount FROM " +
                        " (SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount" +
                        " FROM xoSOPromoDetail AS XP INNER JOIN xoSOHeader AS XH " +
                        " ON XP.InternalDocumentNo =XH.InternalDocumentNo " +
                        " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = " +
                        "XH.DocumentPrefix || XH.DocumentNumber where " +
                        "OH.ORDERSTATUS IN (0,1,3,5) AND XP.ConditionType = 'LP'" +
                        " AND substr(XH.TransactionDateTime,0,11)  = substr('" + RouteSession.getCurrentDateTime() + "',0,11) " +

                        " UNION ALL " +
                        " SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount" +
                        " FROM RtPromoDetail AS A INNER JOIN RtPromotionControl AS B" +
                        " ON  B.PromotionPlanNumber = A.PromotionPlanNumber" +
                        " WHERE B.ConditionType = 'LP')";
            } else {
                query = app.database.getQuery("clsDailyReport_GetTotalInvoiceDeduction");
            }

            // The value comes through queryDouble, so fractional amounts are kept.
            this.invoiceDeduction = app.database.queryDouble(query);

            // Runs in every order mode. It counts paid detail rows with line TransactionType 5
            // whose product has ItemTypeCode 5, across all non-void transactions in those tables
            // with no date filter.
            query = "SELECT COALESCE(COUNT(CTD.ItemNumber),0) AS POSMCount" +
                    " FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD" +
                    " ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey" +
                    " AND CTH.TransactionKey = CTD.TransactionKey" +
                    " INNER JOIN RtProduct AS C ON C.ItemNumber = CTD.ItemNumber" +
                    " WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 5) " +
                    "AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0)" +
                    " AND C.[ItemTypeCode] = 5";

            // Stored as the string that queryString returns, not parsed into a number.
            this.posmCount = app.database.queryString(query);
        } catch (Exception ex) {
            // Catching here means a failure in any step ends loadReport quietly. Fields reset or
            // filled before that step keep their new values, and the rest keep what they held
            // before the call.
            FileLogger.logException("getDailyReportDetail", ex, DailyReport.class.getSimpleName());
        }
    }

    /**
     * The sum of per-document distinct free-good item counts from every source loadReport added.
     */
    public double getZaldaLixCount() {
        return zaldaLixCount;
    }

    public double getInvoiceDeduction() {
        return invoiceDeduction;
    }

    public String getBeatProgress() {
        return beatProgress;
    }

    /**
     * A percentage, 0 when nothing is planned. It is not limited to 100.
     */
    public double getBeatCoveragePercent() {
        return beatCoveragePercent;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public double getZaldaLixQuantity() {
        return zaldaLixQuantity;
    }

    /**
     * An empty string until loadReport reaches its last step.
     */
    public String getPosmCount() {
        return posmCount;
    }

    /**
     * In mode 1 this holds the xoSO order amounts plus the named-query amounts.
     */
    public double getSalesAmount() {
        return salesAmount;
    }

    public double getSalesOrderCount() {
        return salesOrderCount;
    }

    public double getSkuCount() {
        return skuCount;
    }
}
