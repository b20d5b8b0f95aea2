/*
 * Polls the server on a fixed delay for changes to the device's warehouse stock and queues them as
 * SQL text. Each cycle in run holds the application's saveLock while updateWarehouse asks
 * SyncManager for the stock's last-modified time. It compares that time with the value stored
 * under LAST_MODIFIED_KEY and, only when they differ, downloads the changes since the stored time.
 * saveWarehouseStock turns each returned inventory entry into an UPDATE statement and inserts it
 * as a row of RtDBTableUpdates without running it. The stored time moves forward only after that
 * save returns a value above -1.
 */
package app.background;

import android.content.ContentValues;
import android.content.Context;

import app.data.AppSettings;
import app.data.DbCommon;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WarehouseUpdateThread extends Thread {

    public static WarehouseUpdateThread instance;
    public Context context;
    /**
     * Preference holding the modified time of the last stock update that was saved; it is sent as
     * the starting point of the next request.
     */
    public static String LAST_MODIFIED_KEY = "LASTMODIFIEDTIME_WAREHOUSESTOCK";
    /**
     * Preference holding the newest modified time the server reported; it is copied into
     * LAST_MODIFIED_KEY once its update is saved.
     */
    public static String LAST_MODIFIED_TEMP_KEY = "LASTMODIFIEDTIME_WAREHOUSESTOCKTEMP";
    public XnappPreSalesMain app;


    /**
     * Creates the shared instance lazily; contexts passed after the first call are ignored.
     */
    public static WarehouseUpdateThread getInstance(Context context) {
        if (instance == null)
            instance = new WarehouseUpdateThread(context);
        return instance;
    }

    public WarehouseUpdateThread(Context context) {
        this.context = context;
        app = ((XnappPreSalesMain) context.getApplicationContext());
    }


    /**
     * Returns 0 after logging when the key is missing or not an int, so callers never see an
     * exception; a missing ItemNumber thus becomes 0 in the statement.
     */
    public static int getJsonInt(JSONObject jobject, String name) {
        int intval = 0;
        try {
            intval = jobject.getInt(name);
        } catch (Exception e) {
            AppLogger.logException("getJsonObjectInt " + name, e, "AppConfig");
        }
        return intval;
    }

    /**
     * Same as getJsonInt, but returns an empty string on failure.
     */
    public static String getJsonString(JSONObject jobject, String name) {
        String strval = "";
        try {
            strval = jobject.getString(name);
        } catch (Exception e) {
            AppLogger.logException("getJsonObjectInt " + name, e, "AppConfig");
        }
        return strval;
    }


    @Override
    public void run(){
        while(true){
            try {
                // saveLock covers the whole update. It is released only if still held, because the
                // error path in updateWarehouse may already have unlocked it.
                app.saveLock.lock();
                AppLogger.logWithTag("Warehouse Update Thread Started", getClass().getName());
                updateWarehouse();
                if (app.saveLock.isHeldByCurrentThread()) {
                    app.saveLock.unlock();
                }
                // After an exception the loop logs and starts the next cycle at once, skipping
                // this delay.
                Thread.sleep(AppSettings.getMinutesDelay());
            }catch (Exception e){
                if(app.saveLock.isLocked()){
                    app.saveLock.unlock();
                }
                AppLogger.logException("WarehouseUpdateThread:", e, WarehouseUpdateThread.class.getSimpleName());
            }
        }
    }


    /**
     * Builds one UPDATE per inventory entry. Example: {"WarehouseID":3,"ItemNumber":42,...} gives
     * "UPDATE RtWarehouseInventory SET WarehouseID = 3, ItemNumber = 42, ... WHERE WarehouseID = 3
     * AND ItemNumber = 42 AND BatchNumber IS Null" (one row a batch). Returns the last insertRow
     * result, or -1 for an empty array or bad JSON.
     */
    public final long saveWarehouseStock(String syncObj) {
        long rowsAffected = -1;
        try {
            JSONObject jObj = new JSONObject(syncObj);
            // A missing RTWarehouseInventory array throws JSONException, which is caught below, so
            // the method returns -1. An entry that fails later in the array returns the result of
            // the last insert before it.
            JSONArray jWarehouseInventory = jObj.getJSONArray("RTWarehouseInventory");
            for (int i = 0; i < jWarehouseInventory.length(); i++) {
                JSONObject inventoryObj = jWarehouseInventory.getJSONObject(i);
                ContentValues contentValues = new ContentValues();

                int warehouseID = getJsonInt(inventoryObj, "WarehouseID");
                int itemNumber = getJsonInt(inventoryObj, "ItemNumber");

                StringBuilder sbUpdateQuery = new StringBuilder();

                sbUpdateQuery.append("UPDATE RtWarehouseInventory SET WarehouseID").append(" = ").append(warehouseID).append(", ");
                sbUpdateQuery.append("ItemNumber").append(" = ").append(itemNumber).append(", ");
                sbUpdateQuery.append("Quantity").append(" = ").append(AppUtils.sqlQuoteOrNull(getJsonString(inventoryObj, "Quantity"))).append(", ");
                sbUpdateQuery.append("ManufactureCode").append(" = ").append(AppUtils.sqlQuoteOrNull(getJsonString(inventoryObj, "ManufactureCode"))).append(", ");
                sbUpdateQuery.append("ExpiringQty").append(" = ").append(getJsonInt(inventoryObj, "ExpiringQty")).append(", ");
                sbUpdateQuery.append("ExpiringDate").append(" = ").append(AppUtils.sqlQuoteOrNull(getJsonString(inventoryObj, "ExpiringDate")));
                sbUpdateQuery.append(" WHERE ");
                sbUpdateQuery.append("WarehouseID").append(" = ").append(warehouseID).append(" AND ");
                sbUpdateQuery.append("ItemNumber").append(" = ").append(itemNumber);
                // IS rather than = lets the condition also match rows whose BatchNumber is NULL,
                // since = never matches NULL in SQL.
                sbUpdateQuery.append(" AND BatchNumber IS ").append(AppUtils.sqlQuoteOrNull(getJsonString(inventoryObj, "BatchNumber")));

                contentValues.put("Statements", sbUpdateQuery.toString());

                // Exceptions other than JSONException, such as one from insertRow, are not caught
                // here and reach updateWarehouse.
                rowsAffected = app.database.insertRow(contentValues, "RtDBTableUpdates", null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    public final void updateWarehouse() {
        String warehouseId = DbCommon.getWarehouseID(context);
        SyncManager syncManager = new SyncManager(context, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
        AppLogger.logWithTag("Warehouse Update Thread time : " + AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss") + " AND WareHouseID : " + warehouseId, WarehouseUpdateThread.class.getName());
        String modifiedTime = syncManager.getWarehouseStockModifiedTime(warehouseId);
        // A null or empty reply, the text "Null" in any case, or a reply containing "anyType{}" is
        // treated as no data.
        if (modifiedTime != null && !modifiedTime.equalsIgnoreCase("Null") && modifiedTime.length() != 0 && !modifiedTime.contains("anyType{}")) {
            // Only values longer than 10 characters are used; shorter ones end the cycle with
            // nothing changed.
            if (modifiedTime.length() > 10) {
                // Saved before the comparison so the commit below can copy it without calling the
                // server again.
                AppUtils.saveStringPref(LAST_MODIFIED_TEMP_KEY, modifiedTime, context);
                if (!modifiedTime.equalsIgnoreCase(AppUtils.getConfigValue(LAST_MODIFIED_KEY, context))) {
                    try {
                        try {
                            AppLogger.logWithTag("Warehouse Update Thread time : " + AppUtils.getConfigValue(LAST_MODIFIED_KEY, context) + " AND WareHouseID : " + warehouseId, getClass().getName());
                            // Changes are requested since the last committed time, so a failed
                            // save is retried from the same point in the next cycle.
                            String syncObj = syncManager.getWarehouseStockUpdate(warehouseId, AppUtils.getConfigValue(LAST_MODIFIED_KEY, context));
                            // sessionLock is taken only after the network call, so it covers just
                            // the local save.
                            app.sessionLock.lock();
                            // An empty inventory array returns -1, so the stored time does not
                            // move and the same changes are requested again next cycle.
                            if (saveWarehouseStock(syncObj) > -1) {
                                AppUtils.saveStringPref(LAST_MODIFIED_KEY, AppUtils.getConfigValue(LAST_MODIFIED_TEMP_KEY, context), context);
                            }

                        } catch (Exception e) {
                            // Releases the saveLock that run took, which is why run unlocks it
                            // only when still held.
                            if (app.saveLock.isLocked()) {
                                app.saveLock.unlock();
                            }
                            e.printStackTrace();
                        }
                    } finally {
                        // The lock may never have been taken if the fetch threw, hence the
                        // ownership check.
                        if (app.sessionLock.isHeldByCurrentThread()) {
                            app.sessionLock.unlock();
                        }
                    }
                }

            }
        }
    }
}
