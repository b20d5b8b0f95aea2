/*
 * Returns a customer's eight weekly sales quantities for one product. It tries the
 * product-hierarchy table first and falls back to the item-level table. The caller closes any
 * returned cursor.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class SalesInfoDb {
    public XnappPreSalesMain app;

    public SalesInfoDb(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getWeekSalesInfo(String customerId, String ProductHierarchyCode, int itemNumber){
        Cursor c = null;
        try{

            String sql = "SELECT " +
                    "SalesQuantity1, " +
                    "SalesQuantity2, " +
                    "SalesQuantity3, " +
                    "SalesQuantity4, " +
                    "SalesQuantity5, " +
                    "SalesQuantity6, " +
                    "SalesQuantity7, " +
                    "SalesQuantity8 " +
                    "FROM RptCustomerPurchases " +
                    "WHERE CustomerID = " + customerId + " " +
                    "AND ProductHierarchyCode = ?";

            c = app.database.query(sql, new String[]{String.valueOf(ProductHierarchyCode)});
            // A hierarchy-level cursor with rows is returned at once. An empty one is closed and
            // set to null before the second query, so it is neither left open nor returned.
            if(c != null){
                if(c.getCount() > 0){
                    return c;
                }
                c.close();
                c = null;
            }

            // no hierarchy-level data, fall back to the SKU-level table
            String sql2 = "SELECT " +
                    "SalesQuantity1, " +
                    "SalesQuantity2, " +
                    "SalesQuantity3, " +
                    "SalesQuantity4, " +
                    "SalesQuantity5, " +
                    "SalesQuantity6, " +
                    "SalesQuantity7, " +
                    "SalesQuantity8 " +
                    "FROM RptCustomerPurchasesSKU " +
                    "WHERE CustomerID = " + customerId + " " +
                    "AND ItemNumber = " + itemNumber;

            c = app.database.query(sql2, null);
            // If the item-level query also has no rows, its open, empty cursor is still returned
            // at the end, so callers check getCount and not only null. Null comes back only when a
            // query returned null or threw.
            if(c != null){
                if(c.getCount() > 0){
                    return c;
                }
            }
        }catch (Exception ex) {
            FileLogger.logException("getWeekSalesInfo", ex, SalesInfoDb.class.getSimpleName());
        }

        return c;
    }
}
