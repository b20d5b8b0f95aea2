/*
 * Builds the end-of-day stock cursors for the current route in two SQL stages. Each public method
 * first resolves and runs a statement that returns the last inventory key. It then feeds that key,
 * together with the route key, into a second statement whose rows come back as an open Cursor. In
 * both stages, the statement variant is chosen by whether RtDocumentDb currently holds an
 * inventory key of zero. The two methods share this flow and differ only in the named statement
 * used in the second stage.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class EndStockQuery {
    /**
     * The application object is taken from the context's application, and the cast throws
     * ClassCastException unless the app runs as XnappPreSalesMain. Its database field resolves and
     * runs every statement in this class.
     */
    public XnappPreSalesMain app;

    public EndStockQuery(Context context) {
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getEndStock() {
        // Insertion order is kept, so RouteKey precedes InventoryKey. InventoryKey is added only
        // after the first stage, so that stage's SQL is resolved with the route key alone.
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            // Add essential parameters
            queryParams.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));

            // Get last inventory key
            String lastInventorySQL = (RtDocumentDb.getInventoryKey() == 0)
                    ? app.database.resolveSql("clsEndStock_GetLastInventoryKey1", queryParams)
                    : app.database.resolveSql("clsEndStock_GetLastInventoryKey2", queryParams);

            // This stays 0 when the first stage resolves to null or empty text, and the second
            // stage then runs with InventoryKey 0.
            int inventoryKey = 0;
            if (lastInventorySQL != null && !lastInventorySQL.equals("")) {
                String lastResult = app.database.getScalar(lastInventorySQL);
                inventoryKey = AppUtils.parseIntSafe(lastResult);
            }
            queryParams.put("\\?InventoryKey", Integer.toString(inventoryKey));

            // Get end stock
            String endStockSQL = (RtDocumentDb.getInventoryKey() == 0)
                    ? app.database.resolveSql("clsEndStock_GetEndStock1", queryParams)
                    : app.database.resolveSql("clsEndStock_GetEndStock2", queryParams);

            // The cursor stays null when no statement resolves or any step throws. Callers must
            // check for null and close any cursor they receive.
            if (endStockSQL != null && !endStockSQL.equals("")) {
                cursor = app.database.rawQuery(endStockSQL, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getEndStock", ex, EndStockQuery.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Runs the same two stages as getEndStock, except that the second statement comes from the
     * batch-named pair.
     */
    public Cursor getEndStockBatch() {
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            // Add essential parameters
            queryParams.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));

            // Get last inventory key
            String lastInventorySQL = (RtDocumentDb.getInventoryKey() == 0)
                    ? app.database.resolveSql("clsEndStock_GetLastInventoryKey1", queryParams)
                    : app.database.resolveSql("clsEndStock_GetLastInventoryKey2", queryParams);

            int inventoryKey = 0;
            if (lastInventorySQL != null && !lastInventorySQL.equals("")) {
                String lastResult = app.database.getScalar(lastInventorySQL);
                inventoryKey = AppUtils.parseIntSafe(lastResult);
            }
            queryParams.put("\\?InventoryKey", Integer.toString(inventoryKey));

            // Get end stock batch
            String endStockBatchSQL = (RtDocumentDb.getInventoryKey() == 0)
                    ? app.database.resolveSql("clsEndStock_GetEndStockBatch1", queryParams)
                    : app.database.resolveSql("clsEndStock_GetEndStockBatch2", queryParams);

            if (endStockBatchSQL != null && !endStockBatchSQL.equals("")) {
                cursor = app.database.rawQuery(endStockBatchSQL, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getEndStock", ex, EndStockQuery.class.getSimpleName());
        }

        return cursor;
    }
}
