package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads table rows sent by the server as JSON ({"Table":[{"Column":value,...},...]}) into the
 * local tables.
 */
public class TableSyncReader {

    public XnappPreSalesMain app;

    public TableSyncReader(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Applies the customer stock update (array HstCustomerInventory): each customer's item row is
     * replaced. Returns the number of rows applied, or -1 when nothing could be read.
     */
    public long importCustomerStock(String json) {
        long applied = -1;
        try {
            JSONArray rows = new JSONObject(json).getJSONArray("HstCustomerInventory");
            if (rows.length() == 0) {
                return -1;
            }
            applied = 0;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, row.isNull(key) ? null : row.get(key).toString());
                }
                String[] where = {row.get("CustomerID").toString(), row.get("ItemNumber").toString()};
                Cursor cursor = app.database.rawQuery("SELECT 1 FROM HstCustomerInventory WHERE CustomerID = ? AND ItemNumber = ?", where);
                boolean exists;
                try {
                    exists = cursor != null && cursor.moveToFirst();
                } finally {
                    if (cursor != null) cursor.close();
                }
                if (exists) {
                    app.database.update(values, "HstCustomerInventory", "CustomerID = ? AND ItemNumber = ?", where);
                } else if (app.database.insert(values, "HstCustomerInventory", null) < 0) {
                    continue;
                }
                applied++;
            }
        } catch (Exception e) {
            AppLogger.logException("importCustomerStock", e, getClass().getSimpleName());
            return -1;
        }
        return applied;
    }
}
