/*
 * Two static look-ups for the current customer, whose id comes from CustomerData.getCustomerId(),
 * against the database of the Context's XnappPreSalesMain application. getPresoldOrderStatus
 * reduces a named stored query to one number. queryPresoldOrders returns an open cursor of the
 * customer's orders in the current credit-control division that are due by today. Both log and
 * swallow exceptions, returning 0 or null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class PresoldOrderQueries {

    /**
     * Returns 0 when the named query is missing or empty, or when anything throws; the long result
     * is narrowed to int by a cast.
     */
    public static int getPresoldOrderStatus(Context context) {
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
        int preSoldStatus = 0;
        String queryText = "";
        try {

            queryParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            queryText = application.database.getQueryText("clsPresoldOrder_getPresoldOrderStatus", queryParams);
            if (queryText != null && queryText.equals("") == false) {
                preSoldStatus = (int)application.database.queryLong(queryText);
            }

        } catch (Exception e) {
            FileLogger.logException("getPresoldOrderStatus", e, context.getClass().getSimpleName());
        } finally {
            queryParams.clear();
        }
        return preSoldStatus;
    }

    /**
     * The caller owns the returned cursor and must close it; it is null when the query could not
     * run. Rows are orders for this customer and division with Status 0 and a delivery date,
     * compared by date part only, on or before today. The CASE maps 0 to 'ND', so the Status
     * column reads 'ND' on every row. OrderNumber is rebuilt as prefix, hyphen, number ("SO" and
     * 42 give "SO-42"), while the raw parts come back as PreSoldOrderPrefix and
     * PreSoldOrderNumber.
     */
    public static Cursor queryPresoldOrders(Context context) {
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
        Cursor cursor = null;

        try {
            queryParams.put("\\?CustomerID", Integer.toString(CustomerData.getCustomerId()));
            queryParams.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));

            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            String queryText = "SELECT OrderPrefix AS PreSoldOrderPrefix, " +
                    "OrderNumber AS PreSoldOrderNumber, (OrderPrefix || '-' || CAST(OrderNumber AS NVARCHAR)) AS OrderNumber, " +
                    "OrderDate, OrderDeliveryDate, PromoRecalculate, " +
                    "CASE Status WHEN 0 THEN 'ND' WHEN 1 THEN 'PD' WHEN 2 THEN 'FD' WHEN 3 THEN 'FC' END AS Status, PaymentType FROM RtCstOrderControl " +
                    "WHERE CustomerID = " + CustomerData.getCustomerId() + " AND DivisionID = " + CreditControl.getDivisionId() +
                    " AND ((strftime('%Y-%m-%d',  OrderDeliveryDate)) <= strftime('%Y-%m-%d', 'now')) AND Status = 0";

            if (null != queryText && queryText.equals("") == false) {
                cursor = application.database.executeQuery(queryText, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getPresoldOrders", e, context.getClass().getSimpleName());
        }
        return cursor;
    }
}
