/*
 * Writes one load-control row into the RtLoadControl table, using the database held by the
 * application object that the constructor takes from the context.
 */
package app.sales.report;

import android.content.ContentValues;
import android.content.Context;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class LoadControlStore {
    public XnappPreSalesMain store;

    public LoadControlStore(Context context) {
        store = (XnappPreSalesMain)context.getApplicationContext();
    }

    /**
     * Every value, quantities included, is stored as the string passed in. Returns the id from the
     * insert call, or -1 after logging when that call throws.
     */
    public long insertLoadControl(String routeKey, String itemNumber, String batchNumber, String loadQuantity, String alternativeQty,
                                  String loadRouteWeek, String loadRouteDay, String status) {
        try {
            ContentValues values = new ContentValues();
            values.put("RouteKey", routeKey);
            values.put("ItemNumber", itemNumber);
            values.put("BatchNumber", batchNumber);
            values.put("LoadQuantity", loadQuantity);
            values.put("AlternativeQty", alternativeQty);
            values.put("LoadRouteWeek", loadRouteWeek);
            values.put("LoadRouteDay", loadRouteDay);
            values.put("Status", status);

            long id = store.database.insert(values, "RtLoadControl", null);
            return id;
        } catch (Exception ex) {
            FileLogger.logException("insertLoadControl", ex, LoadControlStore.class.getSimpleName());
        }
        return -1;
    }
}
