/*
 * Reads and writes the local database for a load transfer. It provides cursors for the add-on,
 * damage, off-load and spoils item lists and for warehouse batch codes, and it commits a finished
 * transfer. commitTransfer inserts one inventory transaction header, keeps its key in detailKey
 * and advances the stored inventory document number. It then writes detail rows, route inventory
 * quantities and batch rows from static lists held by LoadTransferMainV1. Each method apart from
 * the constructor catches and logs its exceptions, so lookups fall back to null, false or 0 and
 * writes stop at the first failure.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LoadTransferRepository {

    /**
     * The application object is cast from the application context in the constructor, and its
     * database member runs every query in this class.
     */
    public XnappPreSalesMain app;
    public Context context;

    /**
     * If the application object is not XnappPreSalesMain, the cast throws ClassCastException here,
     * because the constructor catches nothing.
     */
    public LoadTransferRepository(Context context) {
        this.context = context;
        app = ((XnappPreSalesMain)context.getApplicationContext());
    }

    /**
     * Looks up the add-on query text by key and runs it with no arguments. It returns null when
     * the text is null or empty or when the lookup or query throws, so callers must check for null
     * and close any cursor they receive.
     */
    public Cursor loadAddOnItems() {

        String execuableQuery = "";
        Cursor cursor = null;

        try {
            execuableQuery = app.database.getQueryText("clsLoadTransfer_getLTAddOnAddItem");
            if (execuableQuery != null && !execuableQuery.equals(""))
                cursor = app.database.rawQuery(execuableQuery,null);
        } catch (Exception ex) {
            FileLogger.logException("getLTAddOnAddItem", ex, LoadTransferRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Holds the key of the header inserted by the last commitTransfer. saveTransactionDetails and
     * updateItemBatchAdjustments attach every row to it, so commitTransfer must set it first,
     * otherwise the int default 0 is used.
     */
    public int detailKey;

    /**
     * Writes one detail row per record whose EnteredQty parses above 0, each under the current
     * detailKey and the given transaction type code. An exception stops the loop, and rows written
     * before it stay in place.
     */
    public void saveTransactionDetails(byte transactionType, ArrayList<HashMap<String, String>> itemRecords) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        HashMap<String, String> stockRecord = new HashMap<>();

        try {
            int recordIndex;
            int routeKey = 0;

            for (recordIndex = 0; recordIndex < itemRecords.size(); recordIndex++) {
                stockRecord = itemRecords.get(recordIndex);
                // The map is cleared on each pass, so no value from an earlier record carries over
                // into this one.
                params.clear();
                if (AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty")) > 0) {
                    routeKey = RouteControlDao.getRouteKey();
                    params.put("\\?RouteKey", Integer.toString(routeKey));
                    params.put("\\?DetailKey", Integer.toString(detailKey));
                    params.put("\\?TransactionTypeCode", Integer.toString(transactionType));
                    // ItemNumber and quantity go through the parse helpers and back to text, so an
                    // EnteredQty of "5" is sent as 5.0.
                    params.put("\\?ItemNumber", String.valueOf(AppUtils.parseIntSafe(stockRecord.get("ItemNumber"))));
                    params.put("\\?ActualQuantity", String.valueOf(AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty"))));
                    app.database.runStoredQuery("clsLoadTransfer_updateTransactionDetails", params);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateTransactionDetails", ex, LoadTransferRepository.class.getSimpleName());
        }
    }

    /**
     * The header insert must come first, because its returned key feeds every detail and batch
     * row. The document number is the stored inventory number plus one: 41 gives document 42, the
     * stored number is then set to 42 and saved, and the next transfer gets 43. If insertRecord
     * throws, nothing after it runs; a later failure leaves the earlier writes in place.
     */
    public void commitTransfer(int targetLocationKey, byte targetLocation) {
        try {
            InventoryTransactionRecord inventoryTransactionRecord = new InventoryTransactionRecord(context);

            inventoryTransactionRecord.setTransferLocation(targetLocationKey);
            inventoryTransactionRecord.setTransactionType((byte)2);
            inventoryTransactionRecord.setLocationType(targetLocation);
            inventoryTransactionRecord.setInventoryKey(RtDocumentDb.getInventoryKey());
            inventoryTransactionRecord.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
            inventoryTransactionRecord.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
            detailKey = inventoryTransactionRecord.insertRecord();

            RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
            RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");

            // Detail type codes by list are 3 for add-on, 2 for off-load, 4 for damages and 12 for
            // van spoils; the header itself uses type 2.
            saveTransactionDetails((byte)3, LoadTransferMainV1.addOnItems);
            saveTransactionDetails((byte)2, LoadTransferMainV1.offLoadItems);
            saveTransactionDetails((byte)4, LoadTransferMainV1.damagesItems);

            saveTransactionDetails((byte)12, LoadTransferMainV1.vanSpoilsItems);
            // Each list adds its entered quantities to a different route inventory column, and
            // these are the four column names that updateRouteInventory handles.
            updateRouteInventory("TransferIn", LoadTransferMainV1.addOnItems);
            updateRouteInventory("TransferOut", LoadTransferMainV1.offLoadItems);
            updateRouteInventory("DamagedCutQty", LoadTransferMainV1.damagesItems);
            updateRouteInventory("VanSpoilReturnsQty", LoadTransferMainV1.vanSpoilsItems);

            updateItemBatchAdjustments();

        } catch (Exception ex) {
            FileLogger.logException("commitTransfer", ex, LoadTransferRepository.class.getSimpleName());
        }
    }

    /**
     * For each record with EnteredQty above 0, adds that quantity to the inventoryField column of
     * the route inventory row for the current route, inventory and item. If that row does not
     * exist, it is inserted instead. The SQL text is built here and run with execSql once per
     * qualifying record.
     */
    public void updateRouteInventory(String inventoryField, ArrayList<HashMap<String, String>> stockRecords) {

        HashMap<String, String> stockRecord = new HashMap<>();
        String execuableQuery = "";
        try {

            int recordIndex;
            boolean blnExists;
            String values = "";

            for (recordIndex = 0; recordIndex < stockRecords.size(); recordIndex++) {
                stockRecord = stockRecords.get(recordIndex);
                if (AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty")) > 0) {
                    // A false result, including one caused by a failed lookup, sends the record
                    // down the INSERT path. Integer.valueOf throws on a missing or non-numeric
                    // ItemNumber, which ends the whole loop through the catch below.
                    blnExists = checkItemExistsInRouteInventory(Integer.valueOf(stockRecord.get("ItemNumber")));
                    if (blnExists) {
                        // The column grows by the entered quantity rather than being overwritten,
                        // so running the same records again adds them again.
                        execuableQuery = "UPDATE RtRouteInventory SET "+ inventoryField + " = " + inventoryField + " + " + AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty")) +
                                " WHERE RouteKey = " + RouteControlDao.getRouteKey() +
                                " AND InventoryKey = " + RtDocumentDb.getInventoryKey() + " AND ItemNumber = " + AppUtils.parseIntSafe(stockRecord.get("ItemNumber"));
                    }
                    else
                    {
                        // values is reset for each new row. The entered quantity goes into the
                        // position of inventoryField among the last four columns (TransferIn,
                        // TransferOut, DamagedCutQty, VanSpoilReturnsQty), so TransferOut with 5
                        // gives 0,5.0,0,0.
                        values ="";

                        String enteredQty = String.valueOf(AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty")));

                        if(inventoryField.equals("TransferIn"))
                        {
                            values = enteredQty+",0,0,0";
                        }
                        if(inventoryField.equals("TransferOut"))
                        {
                            values = "0,"+enteredQty+",0,0";
                        }
                        if(inventoryField.equals("DamagedCutQty"))
                        {
                            values = "0,0,"+enteredQty+",0";
                        }
                        if(inventoryField.equals("VanSpoilReturnsQty"))
                        {
                            values = "0,0,0,"+enteredQty;
                        }
                        // Apart from the route, inventory and item keys, batch 'X', the item code
                        // and the four transfer values, the new row is filled with literal zeros.
                        execuableQuery = "INSERT INTO RtRouteInventory ( " +
                                "RouteKey, " +
                                "InventoryKey, " +
                                "ItemNumber, " +
                                "BatchNumber, " +
                                "LoadQty, " +
                                "LoadAddQty, " +
                                "LoadCutQty, " +
                                "LoadReqQty, " +
                                "SaleQty, " +
                                "ReturnQty, " +
                                "DamagedAddQty, " +
                                "EndStockQty, " +
                                "UnloadQty, " +
                                "DamagedUnloadQty, " +
                                "EndDamageQty, " +
                                "VanSpoilsQty, " +
                                "StockVarianceQty, " +
                                "EndVanSpoilsQty, " +
                                "PrevStockQty, " +
                                "LOPICount, " +
                                "LIPICount, " +
                                "LoadWeight, " +
                                "LoadAddWeight, " +
                                "LoadCutWeight, " +
                                "TransferInWeight, " +
                                "TransferOutWeight, " +
                                "SaleWeight, " +
                                "ReturnWeight, " +
                                "DamagedAddWeight, " +
                                "DamagedCutWeight, " +
                                "EndStockWeight, " +
                                "UnLoadWeight, " +
                                "DamagedUnloadWeight, " +
                                "EndDamageWeight, " +
                                "VanSpoilsWeight, " +
                                "StockVarianceWeight, " +
                                "VanSpoilReturnsWeight, " +
                                "EndVanSpoilsWeight, " +
                                "CheckInUser, " +
                                "CheckOutUser, " +
                                "ItemCodeInv, " +
                                "TransferIn, " +
                                "TransferOut, " +
                                "DamagedCutQty, " +
                                "VanSpoilReturnsQty " +
                                ") VALUES (" +
                                RouteControlDao.getRouteKey() + "," +
                                RtDocumentDb.getInventoryKey() + "," +
                                AppUtils.parseIntSafe(stockRecord.get("ItemNumber")) +
                                ",'X',0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0," +
                                AppUtils.sqlQuoteOrNull(stockRecord.get("ItemCode")) +
                                "," + values + ")";

                    }
                    // Runs whichever statement was built for this record; records at or below zero
                    // quantity run nothing.
                    app.database.execSql(execuableQuery);
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("updateRouteInventory", ex, LoadTransferRepository.class.getSimpleName());
        }
    }

    /**
     * Here the return value of runStoredQuery is used as query text, which executeScalar runs, and
     * the result is cast to int. A count above 0 means the row exists, while empty query text or
     * any exception yields false.
     */
    public final boolean checkItemExistsInRouteInventory(int itemNumber) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        boolean checkRecordExist = false;
        String execuableQuery = "";

        try {
            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            params.put("\\?ItemNumber", Integer.toString(itemNumber));
            execuableQuery =  app.database.runStoredQuery("clsLoadSheet_CheckItemExist_InRouteInventory", params);
            int recordExists = 0;
            if (execuableQuery != null && !execuableQuery.equals(""))
                recordExists = (int) app.database.executeScalar(execuableQuery);
            if (recordExists > 0)
                checkRecordExist = true;
        } catch (Exception ex) {
            FileLogger.logException("CheckItemExistInRouteInventory", ex, LoadTransferRepository.class.getSimpleName());
        }
        return checkRecordExist;
    }

    /**
     * Returns the scalar count for the item, or 0 when the query text is empty or anything throws,
     * so 0 also covers failures.
     */
    public int isBatchCodeExists(int itemNumber) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        int rowcount = 0;
        String execuableQuery = "";

        try {
            params.put("\\?ItemNumber", Integer.toString(itemNumber));
            execuableQuery =  app.database.runStoredQuery("clsLoadTransfer_isBatchCodeExists", params);
            if (execuableQuery != null && !execuableQuery.equals(""))
                rowcount = (int) app.database.executeScalar(execuableQuery);
        } catch (Exception ex) {
            FileLogger.logException("isBatchCodeExists", ex, LoadTransferRepository.class.getSimpleName());
        }
        return rowcount;
    }

    /**
     * Both parameters come from the current route and inventory keys, so the cursor reflects the
     * active inventory document. It returns null on empty query text or on error.
     */
    public Cursor loadDamageAddItems() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String execuableQuery = "";
        Cursor cursor = null;

        try {
            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            execuableQuery =  app.database.runStoredQuery("clsLoadTransfer_getLTDamageAddItem", params);
            if (execuableQuery != null && !execuableQuery.equals(""))
                cursor = app.database.rawQuery(execuableQuery,null);
        } catch (Exception ex) {
            FileLogger.logException("getLTDamageAddItem", ex, LoadTransferRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Follows the same pattern as loadDamageAddItems but with the off-load query key, and the
     * caller owns and must close any returned cursor.
     */
    public Cursor loadOffLoadAddItems() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String execuableQuery = "";
        Cursor cursor = null;

        try {
            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            execuableQuery =  app.database.runStoredQuery("clsLoadTransfer_getLTOffLoadAddItem", params);
            if (execuableQuery != null && !execuableQuery.equals(""))
                cursor = app.database.rawQuery(execuableQuery,null);
        } catch (Exception ex) {
            FileLogger.logException("getLTOffLoadAddItem", ex, LoadTransferRepository.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor loadSpoilsAddItems() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String execuableQuery = "";
        Cursor cursor = null;

        try {
            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            execuableQuery =  app.database.runStoredQuery("clsLoadTransfer_getLTSpoilsAddItem", params);
            if (execuableQuery != null && !execuableQuery.equals(""))
                cursor = app.database.rawQuery(execuableQuery,null);
        } catch (Exception ex) {
            FileLogger.logException("getLTSpoilsAddItem",ex, LoadTransferRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Runs the stored batch-code query as it is, with no route or inventory parameters applied
     * here.
     */
    public Cursor loadWarehouseStockBatchCodes() {
        String execuableQuery = "";
        Cursor cursor = null;

        try {
            execuableQuery =  app.database.getQueryText("clsLoadTransfer_getWarehouseStockBatchCodes");
            if (execuableQuery != null && !execuableQuery.equals(""))
                cursor = app.database.rawQuery(execuableQuery,null);
        } catch (Exception ex) {
            FileLogger.logException("getWarehouseStockBatchCodes", ex, LoadTransferRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Writes one batch row for each entry in the static batchRecords list whose EnteredQty is
     * above 0. Each row carries the detailKey from commitTransfer and a TransactionTypeCode taken
     * from the record itself, not from a caller argument. commitTransfer calls this last, after
     * the detail and route inventory writes.
     */
    public void updateItemBatchAdjustments() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        HashMap<String, String> stockRecord = new HashMap<>();
        try {
            int recordIndex;
            int routeKey;

            for (recordIndex = 0; recordIndex < LoadTransferMainV1.batchRecords.size(); recordIndex++) {
                // The map is cleared first on each pass, so each stored query call sees only this
                // record's values.
                params.clear();
                stockRecord = LoadTransferMainV1.batchRecords.get(recordIndex);
                if (AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty")) > 0) {
                    routeKey = RouteControlDao.getRouteKey();
                    params.put("\\?RouteKey", Integer.toString(routeKey));
                    params.put("\\?DetailKey", Integer.toString(detailKey));
                    params.put("\\?ItemNumber", String.valueOf(AppUtils.parseIntSafe(stockRecord.get("ItemNumber"))));
                    params.put("\\?TransactionTypeCode", String.valueOf(AppUtils.parseIntSafe(stockRecord.get("TransactionTypeCode"))));
                    params.put("\\?Quantity", String.valueOf(AppUtils.parseDoubleSafe(stockRecord.get("EnteredQty"))));
                    // BatchCode is passed through sqlQuoteOrNull before binding, unlike the
                    // numeric parameters, which go through the parse helpers.
                    params.put("\\?BatchNumber", AppUtils.sqlQuoteOrNull(stockRecord.get("BatchCode")));
                    app.database.runStoredQuery("clsLoadTransfer_insertInventoryBatchDetails", params);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateItemBatchAdjustments", ex, LoadTransferRepository.class.getSimpleName());
        }
    }
}
