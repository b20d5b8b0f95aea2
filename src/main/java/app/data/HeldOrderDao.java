/*
 * Keeps held order lines for the current visit in the RtHoldedOrder table, which is created on
 * demand, and saves, counts, reads and deletes them. Every statement is SQL text built by
 * concatenation. The route key, visit key, location id and customer id in it are read from static
 * getters of other classes at call time. Transaction type 2 with gift flag 1 is a separate mode:
 * it adds DemandQuantity to the match key and stores DemandQuantity instead of PreOrderQuantity.
 * Saving and reading branch on that mode in the same way. Failures are caught inside the methods
 * and logged, except in table creation, which ignores them.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;

public class HeldOrderDao {

    /**
     * Doubles single quotes so the text can sit inside a '...' literal, e.g. O'Neil becomes
     * O''Neil; a null value becomes the text "null".
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public static void createHeldOrderTable(Context context) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // IF NOT EXISTS makes repeated calls harmless; any exception here is swallowed without
            // logging.
            String indexQuery = "CREATE TABLE IF NOT EXISTS RtHoldedOrder (LocationID INTEGER,RouteKey INTEGER,VisitKey INTEGER,CustomerID INTEGER,DSDNumber NVARCHAR(24),TransactionType TINYINT, ItemTransactionType TINYINT, ItemNumber INTEGER,ItemQuantity FLOAT, DisplayItemQuantity TEXT, DemandQuantity FLOAT, PreOrderQuantity FLOAT, ItemPrice FLOAT);";
            app.database.executeQuery(indexQuery);
        } catch (Exception e) {

        }
    }

    public static void deleteHeldOrders(Context context, int transactionType) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // Removes every held line of this transaction type for the current route, visit,
            // location and customer; SQLite matches table names regardless of case, so
            // RTHOLDEDORDER is the same table.
            String query = "DELETE FROM RTHOLDEDORDER WHERE RouteKey = " +
                    RouteControlDao.getRouteKey() + " AND VisitKey = " + DbCstOpControl.getVisitKey() +
                    " AND LocationID = " + RouteControlDao.getLocationId() + " AND CustomerID = " +
                    CustomerData.getCustomerId() + " AND TransactionType = " + transactionType;

            app.database.executeQuery(query);
        } catch (Exception e) {
            FileLogger.logException("deleteHeldOrder", e, context.getClass().getSimpleName());
        }
    }

    /**
     * Writes each qualifying line as an upsert: it counts rows matching the key, updates the
     * quantity if a row exists, and otherwise inserts a new row.
     */
    public static void saveHeldData(Context context, ArrayList<OrderLines.OrderLine> orderLines, int transactionType) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            OrderLines.OrderLine orderLine;
            for (int i = 0; i < orderLines.size(); i++) {
                orderLine = orderLines.get(i);
                double itemQty = orderLine.getItemQuantity();
                // Reset for each line, so a pre-order quantity never carries over from the
                // previous line.
                double preOrderQty = 0.0;

                // A line is written when its quantity is positive, or in gift mode when its demand
                // is positive; e.g. quantity 0, type 2, gift flag 1 and demand 3 is saved, but
                // with gift flag 0 it is skipped.
                if (itemQty > 0 || (transactionType == 2 && LocationConfig.getGiftFlag() == 1 && orderLine.getDemandQuantity() > 0)) {
                    String itemnumber = orderLine.getItemNumber();
                    String query;
                    // Existence is checked with the same conditions the update uses.
                    String where = " WHERE RouteKey = " + RouteControlDao.getRouteKey() +
                            " AND VisitKey = " + DbCstOpControl.getVisitKey() + " AND LocationID = " +
                            RouteControlDao.getLocationId() + " AND CustomerID = " + CustomerData.getCustomerId() +
                            " AND ItemNumber = " + orderLine.getItemNumber() + " AND ItemTransactionType = " +
                            orderLine.getItemTransactionType() + " AND TransactionType = " + transactionType + " AND ItemPrice = " + orderLine.getItemPrice();

                    // In gift mode the demand quantity is part of the key, so the same item at the
                    // same price with demands 2 and 5 becomes two separate rows.
                    if (transactionType == 2 && LocationConfig.getGiftFlag() == 1) {

                        where += " AND DemandQuantity = " + orderLine.getDemandQuantity();
                    }
                    if (app.database.getCount("SELECT COUNT(*) FROM RtHoldedOrder" + where) > 0) {

                        // Only ItemQuantity and DisplayItemQuantity are overwritten; the key
                        // columns, DemandQuantity and PreOrderQuantity keep their stored values.
                        query = "UPDATE RtHoldedOrder SET ItemQuantity = " + orderLine.getItemQuantity() + ", DisplayItemQuantity = '" +
                                escapeLiteral(orderLine.getDisplayItemQuantity()) + "'" + where;
                    } else {
                        if (transactionType == 2 && LocationConfig.getGiftFlag() == 1) {
                            // DSDNumber receives the customer code; PreOrderQuantity is not
                            // listed, so it is NULL, because the table declares no defaults.
                            query = "INSERT INTO RtHoldedOrder (LocationID ,RouteKey ,VisitKey ,CustomerID ,DSDNumber,TransactionType " +
                                    ", ItemTransactionType, ItemNumber ,ItemQuantity, DisplayItemQuantity, DemandQuantity, ItemPrice) VALUES (" +
                                    RouteControlDao.getLocationId() + "," + RouteControlDao.getRouteKey() + "," +
                                    DbCstOpControl.getVisitKey()
                                    + "," + CustomerData.getCustomerId() + ",'" + escapeLiteral(CustomerData.getCustomerCode()) +
                                    "'," + transactionType + "," + orderLine.getItemTransactionType() + "," + orderLine.getItemNumber() + "," +
                                    orderLine.getItemQuantity() + ", '" + escapeLiteral(orderLine.getDisplayItemQuantity()) + "' , " + orderLine.getDemandQuantity()
                                    + " , " + orderLine.getItemPrice() + ")";
                        } else {
                            // Pre-order quantities of zero or below are stored as 0.
                            if (orderLine.getPreOrderQuantity() > 0) {
                                preOrderQty = orderLine.getPreOrderQuantity();
                            }
                            query = "INSERT INTO RtHoldedOrder (LocationID ,RouteKey ,VisitKey ,CustomerID ,DSDNumber,TransactionType " +
                                    ", ItemTransactionType, ItemNumber ,ItemQuantity, DisplayItemQuantity ,PreOrderQuantity" +
                                    ", ItemPrice ) VALUES (" +
                                    RouteControlDao.getLocationId() + "," + RouteControlDao.getRouteKey() + "," +
                                    DbCstOpControl.getVisitKey()
                                    + "," + CustomerData.getCustomerId() + ",'" + escapeLiteral(CustomerData.getCustomerCode()) +
                                    "'," + transactionType + "," + orderLine.getItemTransactionType() + "," + orderLine.getItemNumber() + "," +
                                    orderLine.getItemQuantity() + ", '" + escapeLiteral(orderLine.getDisplayItemQuantity()) + "' , " + preOrderQty + " , "
                                    + orderLine.getItemPrice() + " )";
                        }
                    }

                    // Each line is a separate statement, so an exception on one line stops the
                    // loop: lines already written stay, and the remaining lines are skipped.
                    app.database.executeQuery(query);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("saveHeldData", e, context.getClass().getSimpleName());
        }
    }

    public static long getHeldOrderCount(Context context, int transactionType) {
        long count = 0;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String query = "SELECT COUNT(*) FROM RTHOLDEDORDER WHERE RouteKey = " +
                    RouteControlDao.getRouteKey() + " AND VisitKey = " + DbCstOpControl.getVisitKey() +
                    " AND LocationID = " + RouteControlDao.getLocationId() + " AND CustomerID = " +
                    CustomerData.getCustomerId() + " AND TransactionType = " + transactionType;

            // Returns 0 both when no rows match and when the query fails.
            count = app.database.getCount(query);
        } catch (Exception e) {
            count = 0;
            FileLogger.logException("getHeldOrderCount", e, context.getClass().getSimpleName());
        }

        return count;
    }

    public static long getHeldOrderCountForItem(Context context, String itemNumber, int transactionType) {
        long count = 0;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // itemNumber is joined unquoted exactly as given, so "1045" yields "ItemNumber =1045";
            // empty text makes the SQL invalid and the method returns 0.
            String query = "SELECT COUNT(*) FROM RTHOLDEDORDER WHERE RouteKey = " +
                    RouteControlDao.getRouteKey() + " AND VisitKey = " + DbCstOpControl.getVisitKey() +
                    " AND LocationID = " + RouteControlDao.getLocationId() + " AND CustomerID = " +
                    CustomerData.getCustomerId() + " AND ItemNumber =" + itemNumber +
                    " AND TransactionType = " + transactionType;

            count = app.database.getCount(query);
        } catch (Exception e) {
            count = 0;
            FileLogger.logException("getHeldOrderCount", e, context.getClass().getSimpleName());
        }

        return count;
    }

    public static Cursor getHeldOrderData(Context context, int transactionType) {

        XnappPreSalesMain app;
        Cursor cursor = null;
        String query = "";
        try {
            app = (XnappPreSalesMain) context.getApplicationContext();
            // The gift flag is read again here, so the eleventh column is DemandQuantity or
            // PreOrderQuantity according to the flag's value now. Reading filters only on visit,
            // customer and type, not on route or location as delete and count do.
            if (transactionType == 2 && LocationConfig.getGiftFlag() == 1) {
                query = "SELECT LocationID ,RouteKey ,VisitKey ,CustomerID ,DSDNumber,"
                        + "TransactionType ,ItemTransactionType, ItemNumber ,ItemQuantity, DisplayItemQuantity, " +
                        "DemandQuantity, ItemPrice FROM RtHoldedOrder WHERE VisitKey = " + DbCstOpControl.getVisitKey() +
                        " AND CustomerID = " + CustomerData.getCustomerId() + " AND TransactionType = " +
                        transactionType;
            } else {
                query = "SELECT LocationID ,RouteKey ,VisitKey ,CustomerID ,DSDNumber,"
                        + "TransactionType ,ItemTransactionType, ItemNumber ,ItemQuantity, DisplayItemQuantity," +
                        "PreOrderQuantity, ItemPrice FROM RtHoldedOrder WHERE VisitKey = " + DbCstOpControl.getVisitKey() +
                        " AND CustomerID = " + CustomerData.getCustomerId() + " AND TransactionType = " +
                        transactionType;
            }
            if (!query.equals(""))
                cursor = app.database.getRecordsWithRawQuery(query, (String[]) null);
        } catch (Exception e) {
            // On failure the log entry is written and null is returned.
            FileLogger.logException("getHeldOrderData", e, context.getClass().getSimpleName());
        }
        return cursor;

    }

    // The names the first order screen uses.
    public static void deleteHeldOrder(Context context, int transactionType) { deleteHeldOrders(context, transactionType); }
    public static void saveHeldOrder(Context context, ArrayList<OrderLines.OrderLine> orderLines, int transactionType) { saveHeldData(context, orderLines, transactionType); }
    public static Cursor getHeldOrder(Context context, int transactionType) { return getHeldOrderData(context, transactionType); }
}
