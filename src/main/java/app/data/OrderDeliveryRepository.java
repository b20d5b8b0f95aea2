/*
 * Reads and writes the delivery state of pre-sold orders in the local database, through the
 * application object taken from the context given to the constructor. The read methods join
 * RtCstOrderControl to RtOrderDeliveryStatus and keep orders whose control status is 0, whose
 * delivery date is on or before today, and whose delivery row is missing (or, in the list queries,
 * has DeliveryStatus 0). The write methods first ask deliveryStatusExists and then either update
 * or insert a delivery status row. updateRtCstOrderControl changes the control status that every
 * read filter tests. Route, location, division and customer come from static accessors on other
 * classes, and most writes take the order's prefix and number from InvoiceWriter.getSalesmanCode
 * and getCustomerClass.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class OrderDeliveryRepository {

    /**
     * Application object whose database field runs every query here; set once in the constructor.
     */
    public XnappPreSalesMain app;
    /**
     * Kept so the update methods can fetch the application again and log under the context's class
     * name.
     */
    public Context context;

    /**
     * Counts due orders that have no delivery status row at all. Unlike the list queries, a row
     * with DeliveryStatus 0 makes the order drop out of this count. Returns 0, after logging, when
     * the query fails.
     */
    public int getUnDeliveredOrderCount(int customerId) {
        int result = 0;
        try {
            // Base query for customerId 0. It ends in WHERE so the shared date and status
            // conditions appended below complete it, with no customer or division filter.
            String strQuery = " SELECT COUNT(*) FROM RtCstOrderControl OrdCtrl " +
                    "LEFT JOIN RtOrderDeliveryStatus DelStatus ON DelStatus.OrderNumber = OrdCtrl.OrderNumber AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                    "AND OrdCtrl.CustomerID = DelStatus.CustomerID WHERE ";
            if (customerId != 0) {
                // Replaces the base query rather than extending it. Every optional filter ends in
                // AND so the appended conditions follow on directly.
                strQuery = " SELECT COUNT(*) FROM RtCstOrderControl OrdCtrl LEFT JOIN " +
                        "RtOrderDeliveryStatus DelStatus ON DelStatus.OrderNumber = OrdCtrl.OrderNumber AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                        "AND OrdCtrl.CustomerID = DelStatus.CustomerID " +
                        "WHERE  OrdCtrl.CustomerID = " + customerId + " AND ";
                // The division filter is added only together with a customer filter, and only when
                // a positive division is set.
                if (CreditControl.getDivisionId() > 0) {
                    strQuery += " OrdCtrl.DivisionID =  " + CreditControl.getDivisionId() + " AND ";
                }
            }
            // strftime reduces both sides to YYYY-MM-DD text, so time of day is ignored: an order
            // due later on the current day compares equal and is included. SQLite's 'now' is UTC.
            strQuery += " ((strftime('%Y-%m-%d',  OrdCtrl.OrderDeliveryDate)) <= strftime('%Y-%m-%d', 'now')) AND " +
                    "OrdCtrl.Status = 0 AND DelStatus.DeliveryStatus IS NULL ";
            if (strQuery != null && !strQuery.equals("")) {
                result = (int) app.database.getNumericResult(strQuery);
            }
        } catch (Exception ex) {
            FileLogger.logException("GetUnDeliveredOrderCount", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return result;
    }

    /**
     * Lists due undelivered orders across all customers, limited to the current division when one
     * is set. Returns null if the query fails; the caller owns any cursor returned and must close
     * it.
     */
    public Cursor getUnDeliveredOrderListWithoutCustomerId() {
        Cursor cursor = null;
        try {
            String strQuery = "";
            if (CreditControl.getDivisionId() > 0) {
                // Columns match getUnDeliveredOrderList so callers can read either cursor the same
                // way. OrderNumber joins prefix and number with a hyphen (prefix A, number 17
                // gives A-17). Status maps codes 0 to 3 to two-letter labels. ReasonType 0 also
                // covers a missing delivery row. ReasonCode becomes its RTListSelection
                // description, or 0 when none is found.
                strQuery = "SELECT cust.CustomerName,OrdCtrl.CustomerID,OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, " +
                        "OrdCtrl.OrderNumber AS PreSoldOrderNumber, (OrdCtrl.OrderPrefix || '-' || CAST(OrdCtrl.OrderNumber AS NVARCHAR)) AS OrderNumber, " +
                        "OrderDate, OrderDeliveryDate, CASE Status WHEN 0 THEN 'ND' WHEN 1 THEN 'PD' WHEN 2 THEN 'FD' WHEN 3 THEN 'FC' END AS Status, " +
                        "OrdCtrl.PaymentType,CASE COALESCE(DelStatus.ReasonType,0) " +
                        "WHEN 0 THEN 'N/A' " +
                        "WHEN 1 THEN 'Salesman Reason' " +
                        "WHEN 2 THEN 'Customer Reason'  " +
                        "END " +
                        "AS ReasonType," +
                        "COALESCE((SELECT Description FROM RTListSelection AS ls where ls.ListIDCode = DelStatus.ReasonCode) ,0) AS ReasonCode " +
                        "FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus ON (DelStatus.OrderNumber = OrdCtrl.OrderNumber) " +
                        "AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                        "AND  (OrdCtrl.CustomerID = DelStatus.CustomerID)  LEFT JOIN RtCustomer cust ON  OrdCtrl.CustomerID = cust.CustomerID " +
                        "WHERE  OrdCtrl.DivisionID = " + CreditControl.getDivisionId() + " AND ";
            } else {
                // Without a positive division there is no filter before the appended conditions;
                // += on the empty string acts as plain assignment.
                strQuery += "SELECT cust.CustomerName,OrdCtrl.CustomerID,OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, OrdCtrl.OrderNumber AS " +
                        "PreSoldOrderNumber, (OrdCtrl.OrderPrefix || '-' || CAST(OrdCtrl.OrderNumber AS NVARCHAR)) AS OrderNumber, OrderDate, OrderDeliveryDate, " +
                        "CASE Status WHEN 0 THEN 'ND' WHEN 1 THEN 'PD' WHEN 2 THEN 'FD' WHEN 3 THEN 'FC' END AS Status, OrdCtrl.PaymentType," +
                        "CASE COALESCE(DelStatus.ReasonType,0) " +
                        "WHEN 0 THEN 'N/A' " +
                        "WHEN 1 THEN 'Salesman Reason' " +
                        "WHEN 2 THEN 'Customer Reason'  " +
                        "END " +
                        "AS ReasonType," +
                        "COALESCE((SELECT Description FROM RTListSelection AS ls where ls.ListIDCode = DelStatus.ReasonCode) ,0) AS ReasonCode " +
                        "FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus ON (DelStatus.OrderNumber = OrdCtrl.OrderNumber) " +
                        "AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                        "AND  (OrdCtrl.CustomerID = DelStatus.CustomerID)  " +
                        "LEFT JOIN RtCustomer cust ON  OrdCtrl.CustomerID = cust.CustomerID WHERE ";
            }
            // Here a delivery row with DeliveryStatus 0 still counts as undelivered, as does a
            // missing row.
            strQuery += " ((strftime('%Y-%m-%d',  OrdCtrl.OrderDeliveryDate)) <= strftime('%Y-%m-%d', 'now')) AND " +
                    "OrdCtrl.Status = 0 AND (DelStatus.DeliveryStatus = 0 OR DelStatus.DeliveryStatus IS NULL)";

            if (!strQuery.equals("")) {
                cursor = app.database.rawQuery(strQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getUnDeliveredOrderList - withoutcustomerid", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Records why an order was not delivered. For statuses other than 0 and 3, the passed prefix
     * and number are replaced by InvoiceWriter.getSalesmanCode and getCustomerClass, so those must
     * be set first. An existing row has only ReasonType and ReasonCode changed; its DeliveryStatus
     * and invoice fields stay as they are. Failures are logged and not rethrown.
     */
    public void updateOrderDeliveryStatusReason(int deliveryStatus, int reasonType, int ReasonCode, String orderPrefix, String orderNumber, int customerId) {
        try {
            // Local copy, fetched the same way the constructor fills the field.
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String strQuery = "";
            if (deliveryStatus != 3 && deliveryStatus != 0) {
                orderPrefix = InvoiceWriter.getSalesmanCode();
                orderNumber = InvoiceWriter.getCustomerClass() + "";
            }
            // The existence check uses the same route key, customer, prefix and number as the
            // UPDATE's WHERE, so the UPDATE targets the row that was found.
            if (deliveryStatusExists(orderPrefix, orderNumber, customerId)) {
                // orderNumber is concatenated unquoted, so it must hold numeric text; the prefix
                // goes through AppUtils.sqlQuoteOrNull.
                strQuery = "UPDATE RtOrderDeliveryStatus SET ReasonType = " + reasonType + ", ReasonCode = " + ReasonCode + " WHERE RouteKey = "
                        + RouteControlDao.getRouteKey() + " AND CustomerID = " + customerId +
                        " AND OrderPrefix = " + AppUtils.sqlQuoteOrNull(orderPrefix) + " AND OrderNumber = " + orderNumber;
            } else {
                // A new row takes the location and route key current at call time. For statuses
                // other than 0 and 3 it also takes the current delivery note prefix and number
                // from RtDocumentDb.
                strQuery = "INSERT INTO RtOrderDeliveryStatus (LocationID,RouteKey,CustomerID,OrderPrefix,OrderNumber,InvoicePrefix,InvoiceNumber,"
                        + "DeliveryStatus,ReasonType,ReasonCode) " +
                        " VALUES (" + LocationConfig.getLocationId() + "," + RouteControlDao.getRouteKey() + "," +
                        customerId + "," + AppUtils.sqlQuoteOrNull(orderPrefix) + "," + orderNumber + ",";

                // Statuses 0 and 3 are stored without an invoice reference
                if (deliveryStatus == 3 || deliveryStatus == 0)
                    strQuery += " Null,0," + deliveryStatus + "," + reasonType + "," + ReasonCode + " )";
                else
                    strQuery += AppUtils.sqlQuoteOrNull(RtDocumentDb.getDeliveryNotePrefix()) + "," + RtDocumentDb.getDeliveryNoteNumber() +
                            "," + deliveryStatus + "," + reasonType + "," + ReasonCode + " )";
            }
            if (!strQuery.equals("")) {
                app.database.execSql(strQuery);
            }
        } catch (Exception ex) {
            // Logs under the context's class name rather than this class.
            FileLogger.logException("updateOrderDeliveryStatusReason", ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Returns true when at least one delivery status row matches the route key, customer, prefix
     * and number. Any exception is logged and yields false, which leads the callers to INSERT.
     */
    public final boolean deliveryStatusExists(String orderPrefix, String orderNumber, int customerId) {
        boolean isExists = false;
        try {
            String strQuery = "SELECT COUNT(*) FROM RtOrderDeliveryStatus WHERE RouteKey = " + RouteControlDao.getRouteKey() + " AND CustomerID = "
                    + customerId + " AND OrderPrefix = " + AppUtils.sqlQuoteOrNull(orderPrefix) + " AND OrderNumber = " + orderNumber;
            int rowCount = 0;
            if (strQuery != null && !strQuery.equals("")) {
                // The count is read as text and converted with AppUtils.parseIntSafe.
                rowCount = AppUtils.parseIntSafe(app.database.getStringResult(strQuery));
            }
            if (rowCount > 0)
                isExists = true;
        } catch (Exception ex) {
            FileLogger.logException("deliveryStatusExists", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return isExists;
    }

    /**
     * Returns one row per due undelivered customer (CustomerName, CustomerID), sorted by name.
     * customerid 0 gives every such customer; otherwise only that customer, within the current
     * division if one is set. Returns null when the query fails.
     */
    public Cursor getUnDeliveredCustomers(int customerid) {
        Cursor cursor = null;
        try {
            // The inner query joins delivery rows on order number and customer only, not on
            // prefix. It uses an INNER JOIN to RtCustomer, so orders whose customer is absent from
            // RtCustomer are left out. The outer DISTINCT then reduces several orders of one
            // customer to a single row.
            String strQuery = "select DISTINCT CustomerName,CustomerID from " +
                    "( SELECT DISTINCT cust.CustomerName,OrdCtrl.CustomerID,OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, OrdCtrl.OrderNumber AS PreSoldOrderNumber  " +
                    "FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus " +
                    " ON (DelStatus.OrderNumber = PreSoldOrderNumber ) " +
                    "AND  (OrdCtrl.CustomerID == DelStatus.CustomerID)  INNER JOIN RtCustomer cust ON  OrdCtrl.CustomerID == cust.CustomerID WHERE ";
            if (customerid != 0) {
                strQuery = "select DISTINCT CustomerName,CustomerID from ( SELECT DISTINCT cust.CustomerName,OrdCtrl.CustomerID," +
                        "OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, OrdCtrl.OrderNumber AS PreSoldOrderNumber  " +
                        "FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus " +
                        " ON (DelStatus.OrderNumber = PreSoldOrderNumber ) AND  (OrdCtrl.CustomerID == " +
                        "DelStatus.CustomerID)  " +
                        "INNER JOIN RtCustomer cust ON  OrdCtrl.CustomerID == cust.CustomerID WHERE  OrdCtrl.CustomerID = " + customerid + " AND ";
                if (CreditControl.getDivisionId() > 0) {
                    strQuery += " OrdCtrl.DivisionID = " + CreditControl.getDivisionId() + " AND ";
                }
            }
            // The closing parenthesis ends the subquery opened by both branches, and ORDER BY
            // applies to the outer result.
            strQuery += " ((strftime('%Y-%m-%d',  OrdCtrl.OrderDeliveryDate)) " +
                    "<= strftime('%Y-%m-%d', 'now')) AND OrdCtrl.Status = 0 AND (DelStatus.DeliveryStatus = 0 OR DelStatus.DeliveryStatus IS NULL))  Order by CustomerName";
            if (!strQuery.equals("")) {
                cursor = app.database.rawQuery(strQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getUnDeliveredCustomers", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * The application object must be XnappPreSalesMain, or the cast throws. Both fields are needed
     * before any method runs, because every query goes through app.database.
     */
    public OrderDeliveryRepository(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) this.context.getApplicationContext();
    }

    /**
     * Lists due undelivered orders with the same columns as
     * getUnDeliveredOrderListWithoutCustomerId. customerid 0 drops both the customer and division
     * filters. A non-zero id restricts the list to that customer and, if one is set, the current
     * division. Returns null on failure.
     */
    public Cursor getUnDeliveredOrderList(int customerid) {
        Cursor cursor = null;
        try {
            String strQuery = "SELECT cust.CustomerName,OrdCtrl.CustomerID,OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, OrdCtrl.OrderNumber AS PreSoldOrderNumber, " +
                    "(OrdCtrl.OrderPrefix || '-' || CAST(OrdCtrl.OrderNumber AS NVARCHAR)) AS OrderNumber, OrderDate, OrderDeliveryDate, CASE Status WHEN 0 " +
                    "THEN 'ND' WHEN 1 THEN 'PD' WHEN 2 THEN 'FD' WHEN 3 THEN 'FC' END AS Status, OrdCtrl.PaymentType," +
                    "CASE COALESCE(DelStatus.ReasonType,0) " +
                    "WHEN 0 THEN 'N/A' " +
                    "WHEN 1 THEN 'Salesman Reason' " +
                    "WHEN 2 THEN 'Customer Reason'  " +
                    "END " +
                    "AS ReasonType," +
                    "COALESCE((SELECT Description FROM RTListSelection AS ls where ls.ListIDCode = DelStatus.ReasonCode) ,0) AS ReasonCode " +
                    "FROM RtCstOrderControl OrdCtrl " +
                    "LEFT JOIN RtOrderDeliveryStatus DelStatus ON (DelStatus.OrderNumber = OrdCtrl.OrderNumber) AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                    "AND  (OrdCtrl.CustomerID = DelStatus.CustomerID)  LEFT JOIN RtCustomer cust ON  OrdCtrl.CustomerID = cust.CustomerID WHERE ";
            if (customerid != 0) {
                strQuery = "SELECT cust.CustomerName,OrdCtrl.CustomerID,OrdCtrl.OrderPrefix AS PreSoldOrderPrefix, OrdCtrl.OrderNumber AS PreSoldOrderNumber, " +
                        "(OrdCtrl.OrderPrefix || '-' || CAST(OrdCtrl.OrderNumber AS NVARCHAR)) AS OrderNumber, OrderDate, OrderDeliveryDate, CASE Status " +
                        "WHEN 0 THEN 'ND' WHEN 1 THEN 'PD' WHEN 2 THEN 'FD' WHEN 3 THEN 'FC' END AS Status, OrdCtrl.PaymentType,CASE COALESCE(DelStatus.ReasonType,0) " +
                        "WHEN 0 THEN 'N/A' " +
                        "WHEN 1 THEN 'Salesman Reason' " +
                        "WHEN 2 THEN 'Customer Reason'  " +
                        "END " +
                        "AS ReasonType," +
                        "COALESCE((SELECT Description FROM RTListSelection AS ls where ls.ListIDCode = DelStatus.ReasonCode) ,0) AS ReasonCode " +
                        "FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus ON (DelStatus.OrderNumber = OrdCtrl.OrderNumber) AND " +
                        "DelStatus.OrderPrefix = OrdCtrl.OrderPrefix " +
                        "AND  (OrdCtrl.CustomerID = DelStatus.CustomerID)  " +
                        "LEFT JOIN RtCustomer cust ON  OrdCtrl.CustomerID = cust.CustomerID WHERE  OrdCtrl.CustomerID = " + customerid + " AND ";
                if (CreditControl.getDivisionId() > 0) {
                    strQuery += " OrdCtrl.DivisionID = " + CreditControl.getDivisionId() + " AND ";
                }
            }
            // A delivery row with DeliveryStatus 0 is treated like a missing row, so orders
            // already given status 0 still appear.
            strQuery += " ((strftime('%Y-%m-%d',  OrdCtrl.OrderDeliveryDate)) " +
                    "<= strftime('%Y-%m-%d', 'now')) AND OrdCtrl.Status = 0 AND " +
                    "(DelStatus.DeliveryStatus = 0 OR DelStatus.DeliveryStatus IS NULL)";

            if (!strQuery.equals("")) {
                cursor = app.database.rawQuery(strQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getUnDeliveredOrderList", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * The same query as getUnDeliveredOrderCount reduced to yes or no. It is true when at least
     * one due order has no delivery row, and false when there is none or the query fails.
     */
    public boolean isUnDeliveredOrderExist(int customerid) {
        boolean result = false;
        try {
            String strQuery = " SELECT COUNT(*) FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus ON " +
                    "DelStatus.OrderNumber = OrdCtrl.OrderNumber " +
                    "AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix AND OrdCtrl.CustomerID = DelStatus.CustomerID WHERE ";
            if (customerid != 0) {
                strQuery = " SELECT COUNT(*) FROM RtCstOrderControl OrdCtrl LEFT JOIN RtOrderDeliveryStatus DelStatus ON " +
                        "DelStatus.OrderNumber = OrdCtrl.OrderNumber " +
                        "AND DelStatus.OrderPrefix = OrdCtrl.OrderPrefix AND OrdCtrl.CustomerID = DelStatus.CustomerID WHERE  OrdCtrl.CustomerID = " + customerid + " AND ";
                if (CreditControl.getDivisionId() > 0) {
                    strQuery += " OrdCtrl.DivisionID =  " + CreditControl.getDivisionId() + " AND ";
                }
            }
            // Only missing delivery rows count here, matching getUnDeliveredOrderCount rather than
            // the list queries.
            strQuery += " ((strftime('%Y-%m-%d',  OrdCtrl.OrderDeliveryDate)) <= strftime('%Y-%m-%d', 'now')) AND OrdCtrl.Status = 0 AND DelStatus.DeliveryStatus IS NULL ";
            int rowCount = 0;
            if (strQuery != null && !strQuery.equals("")) {
                rowCount = (int) app.database.getNumericResult(strQuery);
            }
            if (rowCount > 0)
                result = true;
        } catch (Exception ex) {
            FileLogger.logException("isUnDeliveredOrderExist", ex, OrderDeliveryRepository.class.getSimpleName());
        }
        return result;
    }

    /**
     * Stores the delivery outcome of the current order. The customer comes from CustomerData, and
     * the prefix and number from InvoiceWriter.getSalesmanCode and getCustomerClass, so these must
     * describe the order being delivered. Failures are logged, not rethrown.
     */
    public void updateOrderDeliveryStatus(int deliveryStatus) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // Read once before the existence check, so the check, the WHERE and the INSERT all use
            // the same prefix and number.
            String orderPrefix = InvoiceWriter.getSalesmanCode();
            String orderNumber = InvoiceWriter.getCustomerClass() + "";
            String strQuery = "";
            // An existing row also has its reason cleared (ReasonCode null, ReasonType 0), so a
            // reason saved earlier by updateOrderDeliveryStatusReason is discarded.
            if (deliveryStatusExists(orderPrefix, orderNumber, CustomerData.getCustomerId())) {
                strQuery = "UPDATE RtOrderDeliveryStatus SET DeliveryStatus = " + deliveryStatus + ", " +
                        "ReasonCode = null,  ReasonType = 0, ";
                // Statuses 0 and 3 clear the invoice reference; other statuses point it at the
                // current delivery note from RtDocumentDb.
                if (deliveryStatus == 3 || deliveryStatus == 0)
                    strQuery += " InvoicePrefix = null, InvoiceNumber = 0 ";
                else
                    strQuery += " InvoicePrefix = " + AppUtils.sqlQuoteOrNull(RtDocumentDb.getDeliveryNotePrefix()) + ", InvoiceNumber = " + RtDocumentDb.getDeliveryNoteNumber();
                strQuery += " WHERE RouteKey = " + RouteControlDao.getRouteKey() + " AND CustomerID = " + CustomerData.getCustomerId() +
                        " AND OrderPrefix = " + AppUtils.sqlQuoteOrNull(orderPrefix) + " AND OrderNumber = " + orderNumber;
            } else {
                // The insert leaves ReasonCode out of the column list and writes ReasonType 0.
                strQuery = "INSERT INTO RtOrderDeliveryStatus (LocationID,RouteKey,CustomerID,OrderPrefix,OrderNumber,InvoicePrefix,InvoiceNumber," +
                        "DeliveryStatus,ReasonType) " +
                        " VALUES (" + LocationConfig.getLocationId() + "," + RouteControlDao.getRouteKey() + "," +
                        CustomerData.getCustomerId() + "," + AppUtils.sqlQuoteOrNull(orderPrefix) + "," + orderNumber + ",";

                if (deliveryStatus == 3 || deliveryStatus == 0)
                    strQuery += " Null,0," + deliveryStatus + ",0)";
                else
                    strQuery += AppUtils.sqlQuoteOrNull(RtDocumentDb.getDeliveryNotePrefix()) + "," + RtDocumentDb.getDeliveryNoteNumber() +
                            "," + deliveryStatus + ",0)";
            }
            if (!strQuery.equals("")) {
                app.database.execSql(strQuery);
            }
        } catch (Exception ex) {
            FileLogger.logException("updateOrderDeliveryStatus",
                    ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Sets the control status of the current order. The read queries test this status against 0,
     * so any non-zero value removes the order from the undelivered lists and counts. Returns false
     * only when execution throws.
     */
    public boolean updateRtCstOrderControl(int delStatus) {
        boolean result = true;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            // Unlike the delivery status writes, prefix and number are wrapped in single quotes
            // directly, and the row is matched without a route key.
            String strQuery = "UPDATE RtCstOrderControl SET Status = " + delStatus + " WHERE CustomerID = " + CustomerData.getCustomerId() +
                    " AND OrderPrefix = '" + InvoiceWriter.getSalesmanCode() + "' " +
                    "AND OrderNumber = '" + InvoiceWriter.getCustomerClass() + "'";

            app.database.execSql(strQuery);

        } catch (Exception ex) {
            result = false;
            FileLogger.logException("updateRtCstOrderControl", ex, context.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Same result as getUnDeliveredOrderList, including the list across all customers when
     * customerId is 0.
     */
    public Cursor getUnDeliveredOrderListForCustomer(int customerId) {
        return getUnDeliveredOrderList(customerId);
    }
}
