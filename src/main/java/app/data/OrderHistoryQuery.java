/*
 * Reads a customer's order history from the local database: a summary list, the order status list,
 * and per-order detail lines with their count. No state is kept between calls; each method takes a
 * Context and gets the database from its application object. countOrderHistoryDetailLines and
 * getOrderHistoryDetails choose the same table and key from the same OrderRecord fields, so a
 * count from one matches the rows of the other only while the two branches stay identical.
 * Cursor-returning methods hand ownership to the caller and return null if an exception was
 * logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.model.OrderRecord;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class OrderHistoryQuery {

    /**
     * Selects the table and key the same way as getOrderHistoryDetails: lineCount 1 with
     * visitCount 3 uses xdSalesDetail by route number, lineCount 1 otherwise uses xoSODetail by
     * remarks, and any other lineCount uses xdSalesDetail by document number. For example
     * lineCount 2 counts xdSalesDetail rows whose DocumentNumber equals getDocumentNo.
     */
    public int countOrderHistoryDetailLines(Context context, OrderRecord sd) {
        int detailLineCount = 0;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String queryString;
            String[] args;

            // Values go through bound ? arguments, so each is passed as a string via
            // String.valueOf.
            if (sd.getLineCount() == 1) {
                if (sd.getVisitCount() == 3) {
                    queryString = "SELECT Count(ItemNumber)" +
                            " FROM xdSalesDetail WHERE DocumentNumber = ?";
                    args = new String[]{String.valueOf(sd.getRouteNumber())};
                } else {
                    queryString = "SELECT Count(ItemNumber)" +
                            " FROM xoSODetail WHERE InternalDocumentNo = ?";
                    args = new String[]{String.valueOf(sd.getRemarks())};
                }
            } else {
                queryString = "SELECT Count(ItemNumber)" +
                        " FROM xdSalesDetail  WHERE DocumentNumber = ?";
                args = new String[]{String.valueOf(sd.getDocumentNo())};
            }

            Cursor cursor = app.database.rawQuery(queryString, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // COUNT gives one row, read as a long and narrowed to int; 0 stays the result
                    // on failure.
                    detailLineCount = (int) cursor.getLong(0);
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("getOrderHistoryDetailLines", ex, OrderHistoryQuery.class.getSimpleName());
        }
        return detailLineCount;
    }

    /**
     * Returns all status rows with EnumType 1, unread; the caller closes the cursor, which is null
     * if the query threw.
     */
    public Cursor getOrderStatuses(Context con) {
        Cursor cursor = null;

        try {
            FileLogger.writeTaggedLog("getOrderStatus : start", "OrderHistoryList", 2, "TRACE");
            XnappPreSalesMain app = (XnappPreSalesMain) con.getApplicationContext();
            String query = "SELECT StatusID, Description, DescriptionA, ColorCode, StatusImageURL, ModifiedDateTime " +
                    "FROM RtStatusEnum WHERE EnumType = 1";
            cursor = app.database.rawQuery(query, null);

        } catch (Exception ex) {
            FileLogger.logException("getOrderStatus", ex, OrderHistoryQuery.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Builds one query from sales-order headers and one from history headers, each tagged with
     * SalesType 1 or 2, and runs one or both according to AppSettings.
     */
    public Cursor getOrderHistoryList(Context con, int customerID) {
        Cursor cursor = null;
        try {
            FileLogger.writeTaggedLog("getOrderHistoryList : start", "OrderHistory", 2, "TRACE");

            // OrderNo is prefix and number joined; the order-history row is matched on that and
            // the customer, and the invoice header on its SAPNo. COALESCE prefers the invoice
            // amount, and OrderStatus 3 takes tax and discount from the invoice instead of the
            // order. GROUP BY OrderNo collapses join duplicates to one row per order, with SQLite
            // taking the other columns from one row of each group.
            String orderQuery = " SELECT XOSH.InternalDocumentNo AS InternalDocumentNo, " +
                    "(XOSH.DocumentPrefix || XOSH.DocumentNumber) AS OrderNo, SH.DocumentNumber AS InvoiceNo, XOSH.TransactionDateTime AS OrderDate, " +
                    " COALESCE(SH.DocumentAmount, XOSH.BalanceDueAmount) AS TotalAmount, OH.OrderStatus AS OrderStatus, 1 AS SalesType, " +
                    " CASE WHEN (OH.OrderStatus = 3) THEN SH.TaxAmount ELSE XOSH.TotalTaxes END AS TotalTax, " +
                    " CASE WHEN (OH.OrderStatus = 3) THEN SH.DiscountAmount ELSE XOSH.DiscountAmount END AS DiscountAmt " +
                    "FROM xoSOHeader AS XOSH " +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOSH.DocumentPrefix || XOSH.DocumentNumber " +
                    " AND OH.CustomerID = XOSH.CustomerID " +
                    " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = OH.SAPNo " +
                    "WHERE XOSH.CustomerID = " + customerID + " OR SH.CustomerID = " + customerID +
                    " GROUP BY OrderNo ";

            // Must keep the same column count and order as orderQuery, because the two are combined with
            // UNION.
            String historyQuery = " SELECT SH.InternalDocumentNo AS InternalDocumentNo, " +
                    "HCTH.DocumentNumber AS OrderNo, SH.DocumentNumber AS InvoiceNo, HCTH.TransactionDateTime AS OrderDate, " +
                    " COALESCE(SH.DocumentAmount, HCTH.BalanceDueAmount) AS TotalAmount, OH.OrderStatus AS OrderStatus, 2 AS SalesType, " +
                    "HCTH.TotalTaxes AS TotalTax, HCTH.NetOffAmount AS DiscountAmt " +
                    "FROM HstCstTrnHeader AS HCTH " +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = HCTH.DocumentNumber " +
                    " AND OH.CustomerID = HCTH.CustomerID " +
                    " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = OH.SAPNo " +
                    "WHERE HCTH.CustomerID = " + customerID + " OR SH.CustomerID = " + customerID +
                    " GROUP BY OrderNo ";

            String qry = "";
            XnappPreSalesMain app = (XnappPreSalesMain) con.getApplicationContext();

            // Mode 1 runs only order headers, mode 2 only history headers, and any other value
            // runs both.
            if (AppSettings.getOrderHistoryMode() == 1) {
                qry = orderQuery;
            }
            else if (AppSettings.getOrderHistoryMode() == 2) {
                qry = historyQuery;
            }
            else {
                // UNION also removes identical rows, but the differing SalesType constant keeps a
                // row from one part from ever matching a row from the other.
                qry = orderQuery + " UNION " + historyQuery;
            }

            cursor = app.database.rawQuery(qry, null);

        } catch (Exception ex) {
            FileLogger.logException("getOrderHistoryList", ex, OrderHistoryQuery.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Uses the same three-way branch as countOrderHistoryDetailLines; only the xoSODetail branch
     * adds ItemDisplayQty, blanked when null, and DistributedPromotionAmount, so callers must not
     * expect those columns from the xdSalesDetail branches.
     */
    public Cursor getOrderHistoryDetails(Context con, OrderRecord sd) {
        Cursor cursor = null;
        try {
            FileLogger.writeTaggedLog("getOrderHistoryDetails : start", "OrderHistorySummary", 2, "TRACE");

            XnappPreSalesMain app = (XnappPreSalesMain) con.getApplicationContext();
            String queryString;
            String[] args;
            if (sd.getLineCount() == 1) {
                if (sd.getVisitCount() == 3) {
                    queryString = " SELECT SequenceNumber, ItemNumber, ItemCode, ItemDescription, ItemDescriptionA,ItemQuantity, "
                            + " ItemPrice, ItemTotalPromotion, ItemExciseTax, IsFreeGood "
                            + " FROM xdSalesDetail WHERE DocumentNumber = ?";
                    args = new String[]{String.valueOf(sd.getRouteNumber())};

                } else {
                    queryString = " SELECT SequenceNumber, ItemNumber, ItemCode, ItemDescription, ItemDescriptionA,ItemQuantity, "
                            + " ItemPrice, ItemTotalPromotion, ItemExciseTax, IsFreeGood "
                            + ",COALESCE(ItemDisplayQty, '') AS ItemDisplayQty, DistributedPromotionAmount FROM xoSODetail "
                            + "WHERE InternalDocumentNo = ?";
                    args = new String[]{String.valueOf(sd.getRemarks())};
                }
            } else {
                queryString = " SELECT SequenceNumber, ItemNumber, ItemCode, ItemDescription, ItemDescriptionA,ItemQuantity, "
                        + " ItemPrice, ItemTotalPromotion, ItemExciseTax, IsFreeGood "
                        + " FROM xdSalesDetail  WHERE DocumentNumber = ?";
                args = new String[]{String.valueOf(sd.getDocumentNo())};
            }

            cursor = app.database.rawQuery(queryString, args);

        } catch (Exception ex) {
            FileLogger.logException("getOrderHistoryDetails", ex, OrderHistoryQuery.class.getSimpleName());
        }
        return cursor;
    }
}
