/*
 * Fetches warehouse inventory by loading a named query's text, with no parameters, and running it.
 * It returns the cursor, or null when the text is missing or empty or the call throws. The caller
 * must null-check and close the cursor.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

/**
 * Reads warehouse inventory query results.
 */
public class WarehouseInventoryReader {
    public XnappPreSalesMain app;

    public WarehouseInventoryReader(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getWarehouseInventory() {
        Cursor cursor = null;
        String query;
        try {
            query = app.database.getQueryText("clsWareHouseInventory_GetWareHouseInventory");
            if (query != null && !query.equals("")) {
                cursor = app.database.selectQuery(query, (String[]) null);
            }
        } catch (Exception e) {
            FileLogger.logException("getWareHouseInventory", e, WarehouseInventoryReader.class.getSimpleName());
        }
        return cursor;
    }
}
