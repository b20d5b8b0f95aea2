/*
 * Reads and writes van stock for the route and inventory returned by RouteControlDao.getRouteKey()
 * and RtDocumentDb.getInventoryKey(). The reader methods each build or fetch one SQL query and
 * return an open Cursor, or null when building or running it fails; the caller owns and must close
 * the cursor. The two spoil writers first call setTransactionControl(), which inserts an inventory
 * transaction header and keeps its key in detailKey. For each submitted record they then update
 * RtRouteInventory and add detail rows tied to that key through named queries on app.database.
 * Exceptions are logged and swallowed, so callers only see a null cursor, a false result or rows
 * that were never written.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.DbCommon;
import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VanStockRepository {
    /**
     * Application object cast from the context in the constructor; every query and statement in
     * this class goes through its database field.
     */
    public XnappPreSalesMain app;
    public Context context;
    /**
     * Key returned by the header insert in setTransactionControl(); read by the spoil writers and
     * by checkItemExistInInventoryTransactionDetail, so those need a prior setTransactionControl()
     * call. Before the first call it is 0.
     */
    public int detailKey;
    /**
     * Type code written on detail and batch rows by the batch writer and used in the existence
     * check; subUpdateVanSpoils writes the literal 11 instead of reading this field.
     */
    public int transactionTypeCode = 11;

    public VanStockRepository(Context context) {
        this.context = context;
        // Throws ClassCastException if the application object is not an XnappPreSalesMain.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Lists gift-type products (ItemTypeCode 3, 4 or 5) in base units that have positive stock
     * left on the van, with the quantity rounded to three decimals.
     */
    public Cursor getVanGiftList() {
        Cursor cursor = null;

        try {
            // Remaining quantity is load plus net adds, plus net transfers, minus net sales, plus
            // end stock minus spoils; for example load 10, add 2, cut 1, transfer in 3, sale 5,
            // return 1, spoils 1 gives 10 + 1 + 3 - 4 - 1 = 9. The filter sits in the join and
            // wraps the sum in COALESCE, so a row whose sum is NULL counts as 0 and is dropped by
            // the > 0 test.
            String sqlQuery =
                    "SELECT " +
                            "A.ItemNumber, " +
                            "A.ItemCode, " +
                            "A.ItemDescription, " +
                            "A.ItemDescriptionA, " +
                            "A.EANNumber, " +
                            "A.UnitsOfMeasure, " +
                            " Round(B.LoadQty + (B.LoadAddQty - B.LoadCutQty)" +
                            " + (B.TransferIn - B.TransferOut)" +
                            " - (B.SaleQty - B.ReturnQty)" +
                            " + (B.EndStockQty - B.VanSpoilsQty),3)" +
                            " AS Qty," +
                            " A.ItemTypeCode " +
                            " FROM RtProduct AS A" +
                            " INNER JOIN " +
                            "RtRouteInventory AS B ON" +
                            " A.ItemNumber = B.ItemNumber AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() +
                            " AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                            " AND (COALESCE(((B.LoadQty + B.LoadAddQty - B.LoadCutQty" +
                            " + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty)) + (B.EndStockQty - B.VanSpoilsQty),0) > 0)" +
                            " WHERE A.IsBUOM = 1" +
                            " AND A.ItemTypecode IN (3,4,5)" +
                            DbCommon.getOrderBy(context);

            // The query is plain concatenation, so a failure while building it lands in the catch
            // and leaves the cursor null.
            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanGiftList", ex, VanStockRepository.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Records van spoils for non-batch items: one new transaction header for the whole call, then
     * for each record an inventory update plus one inserted detail row. Each record must hold
     * "VSQty", "ItemNumber" and "ReasonCode" strings; the outer map's keys are only used to look
     * records up.
     */
    public void subUpdateVanSpoils(HashMap<String, HashMap<String, String>> arrVanSpoil) {
        LinkedHashMap<String, String> mapSearchReplace = new LinkedHashMap<>();

        try {
            // A header is inserted and the inventory number advanced even when arrVanSpoil is
            // empty.
            setTransactionControl();
            // A 0 key means no header exists yet, so nothing is written. After an earlier
            // successful call, a failed setTransactionControl() leaves the old key in place and
            // the loop proceeds with it.
            if (detailKey == 0) {
                return;
            }

            HashMap<String, String> record;

            // No transaction is opened here, so if one record fails, the updates and inserts for
            // earlier records stay written and later records are skipped.
            for (String key: arrVanSpoil.keySet()) {
                record = arrVanSpoil.get(key);

                // Update RtRouteInventory - BEGIN
                mapSearchReplace.put("\\?VSQty", record.get("VSQty"));
                // Map keys carry an escaped question mark and name the placeholders that the
                // stored query "clsVanStock_subUpdateVanSpoils_Update_RouteInventory" fills with
                // these values.
                mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                mapSearchReplace.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                app.database.executeQuery("clsVanStock_subUpdateVanSpoils_Update_RouteInventory", mapSearchReplace);
                // Clearing here keeps the update's InventoryKey and VSQty entries out of the
                // detail insert's map; the insert's own entries are not cleared and carry into the
                // next record's update.
                mapSearchReplace.clear();
                // Update RtRouteInventory - END


                // Insert InventoryTransactionDetail - BEGIN
                mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                mapSearchReplace.put("\\?DetailKey", Integer.toString(detailKey));
                // The detail row's quantity comes from the same VSQty value passed to the
                // inventory update, and its reason from ReasonCode.
                mapSearchReplace.put("\\?TransactionTypeCode", String.valueOf(11));
                mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                mapSearchReplace.put("\\?ActualQuantity", record.get("VSQty"));
                mapSearchReplace.put("\\?VanSpoilReason", record.get("ReasonCode"));
                app.database.executeQuery("clsVanStock_subUpdateVanSpoils_Insert_InventoryTransactionDetail", mapSearchReplace);
                // Insert InventoryTransactionDetail - END
            }
        } catch (Exception ex) {
            FileLogger.logException("subUpdateVanSpoils", ex, VanStockRepository.class.getSimpleName());
        }
    }

    /**
     * Reports whether a detail row already exists for the current route, detailKey,
     * transactionTypeCode, the given item and the reason code. It returns false when the query
     * cannot be built or an exception occurs.
     */
    public final boolean checkItemExistInInventoryTransactionDetail(int nRtItemNumber, int nRtReasonCode) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        String sqlQuery;
        int isExist = 0;

        try {
            mapParams.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            mapParams.put("\\?DetailKey", Integer.toString(detailKey));
            mapParams.put("\\?TransactionTypeCode", Integer.toString(transactionTypeCode));
            mapParams.put("\\?ItemNumber", Integer.toString(nRtItemNumber));
            mapParams.put("\\?VanSpoilReason", Integer.toString(nRtReasonCode));
            // getQuery only returns the SQL text with the placeholders filled; it is run
            // separately below.
            sqlQuery = app.database.getQuery("clsVanStock_subUpdateVanSpoilsBatch_CheckItemExist_InventoryTransactionDetail", mapParams);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                // The numeric result is truncated to int, so any count or value of 1 or more means
                // present.
                isExist = (int) app.database.getNumericValue(sqlQuery);
            }

        } catch (Exception ex) {
            FileLogger.logException("CheckItemExistInInventoryTransactionDetail", ex, VanStockRepository.class.getSimpleName());
        }
        return isExist > 0;
    }

    /**
     * Lists saleable products (ItemTypeCode 1 or 2) in base units whose remaining van quantity is
     * non-zero, using the same formula as the gift list rounded to three decimals. Negative
     * balances are included here, unlike the gift list's > 0 filter.
     */
    public Cursor getVanStockList() {
        Cursor cursor = null;


        try {
            // The rounding applies only to the selected Qty; the WHERE clause compares the
            // unrounded sum with 0, so a tiny non-zero remainder can list a row that shows 0.000.
            String sqlQuery =
                    "SELECT A.ItemNumber, " +
                            "A.ItemCode, " +
                            "A.ItemDescription, " +
                            "A.ItemDescriptionA, " +
                            "A.EANNumber, " +
                            "A.UnitsOfMeasure, " +
                            "Round(" +
                            "B.LoadQty + (B.LoadAddQty - B.LoadCutQty)" +
                            " + (B.TransferIn - B.TransferOut)" +
                            " - (B.SaleQty - B.ReturnQty)" +
                            " + (B.EndStockQty - B.VanSpoilsQty)" +
                            ",3) AS Qty," +
                            " A.ItemTypeCode " +
                            "FROM RtProduct AS A " +
                            "INNER JOIN RtRouteInventory AS B " +
                            "ON A.ItemNumber = B.ItemNumber " +
                            "WHERE A.IsBUOM = 1 " +
                            "AND A.ItemTypeCode IN (1,2)  " +
                            "AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                            " AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() +
                            " AND B.LoadQty + (B.LoadAddQty - B.LoadCutQty)" +
                            " + (B.TransferIn - B.TransferOut)" +
                            " - (B.SaleQty - B.ReturnQty)" +
                            " + (B.EndStockQty - B.VanSpoilsQty) <> 0 " +
                            DbCommon.getOrderBy(context);

            // Any failure leaves the cursor null, so callers must check for null before reading.
            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockList", ex, VanStockRepository.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Batch version of the spoil writer: under one new header it updates each record's batch row
     * in RtRouteInventory, then merges a detail row per item and reason and adds a batch detail
     * row. Records also need a "BatchNumber" entry, and ItemNumber and ReasonCode must parse as
     * integers.
     */
    public void subUpdateVanSpoilsBatch(HashMap<String, HashMap<String, String>> arrVanSpoil) {
        LinkedHashMap<String, String> mapSearchReplace = new LinkedHashMap<>();
        HashMap<String, String> record;

        try {
            // checkItemExistInInventoryTransactionDetail below matches on detailKey, so the header
            // must be created before the loop.
            setTransactionControl();
            if (detailKey == 0) {
                return;
            }

            // A non-numeric ItemNumber or ReasonCode throws NumberFormatException in the existence
            // check; the outer catch then ends the loop with earlier records already written.
            for (String key: arrVanSpoil.keySet()) {
                record = arrVanSpoil.get(key);

                // Update RtRouteInventory - BEGIN
                mapSearchReplace.put("\\?VSQty", record.get("VSQty"));
                mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                mapSearchReplace.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                // The batch number goes into this update as given, while the batch detail insert
                // below passes it through sqlQuoteOrNull.
                mapSearchReplace.put("\\?BatchNumber", record.get("BatchNumber"));
                app.database.executeQuery("clsVanStock_subUpdateVanSpoilsBatch_Update_RouteInventory", mapSearchReplace);
                mapSearchReplace.clear();
                // Update RtRouteInventory - END


                // Insert or Update InventoryTransactionDetails - BEGIN
                if (checkItemExistInInventoryTransactionDetail(Integer.valueOf(record.get("ItemNumber")), Integer.valueOf(record.get("ReasonCode")))) {
                    // An existing row for this item and reason under the current header is changed
                    // by the update query rather than inserted again, so several batches of one
                    // item with one reason end up on a single detail row.
                    mapSearchReplace.put("\\?VSQty", record.get("VSQty"));
                    mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                    mapSearchReplace.put("\\?DetailKey", Integer.toString(detailKey));
                    mapSearchReplace.put("\\?TransactionTypeCode", String.valueOf(transactionTypeCode));
                    mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                    mapSearchReplace.put("\\?VanSpoilReason", record.get("ReasonCode"));
                    // The existing row is found by route, header key, type, item and reason, the
                    // same values the existence check matched on.
                    app.database.executeQuery("clsVanStock_subUpdateVanSpoilsBatch_Update_InventoryTransactionDetail", mapSearchReplace);
                } else {
                    // First record for this item and reason under the header: a new detail row is
                    // inserted with VSQty as its actual quantity.
                    mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                    mapSearchReplace.put("\\?DetailKey", Integer.toString(detailKey));
                    mapSearchReplace.put("\\?TransactionTypeCode", String.valueOf(transactionTypeCode));
                    mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                    mapSearchReplace.put("\\?ActualQuantity", record.get("VSQty"));
                    mapSearchReplace.put("\\?VanSpoilReason", record.get("ReasonCode"));
                    app.database.executeQuery("clsVanStock_subUpdateVanSpoilsBatch_Insert_InventoryTransactionDetail", mapSearchReplace);
                }
                // Clearing here keeps the detail query's entries out of the batch detail insert;
                // that insert's own entries stay in the map into the next record.
                mapSearchReplace.clear();
                // Insert or Update InventoryTransactionDetails - END

                // Insert InventoryBatchDetails - BEGIN
                mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                mapSearchReplace.put("\\?DetailKey", Integer.toString(detailKey));
                mapSearchReplace.put("\\?ItemNumber", record.get("ItemNumber"));
                mapSearchReplace.put("\\?Quantity", record.get("VSQty"));
                // sqlQuoteOrNull prepares the batch number for the SQL text of the batch detail
                // insert.
                mapSearchReplace.put("\\?BatchNumber", AppUtils.sqlQuoteOrNull(record.get("BatchNumber")));
                mapSearchReplace.put("\\?TransactionTypeCode", String.valueOf(transactionTypeCode));
                app.database.executeQuery("clsVanStock_subUpdateVanSpoilsBatch_Insert_InventoryBatchDetails", mapSearchReplace);
                // Insert InventoryBatchDetails - END
            }
        } catch (Exception ex) {
            // The log tag names the method so that failures from the two writers can be told
            // apart.
            FileLogger.logException("subUpdateVanSpoilsBatch", ex, VanStockRepository.class.getSimpleName());
        }
    }

    /**
     * Like getVanStockList but one row per batch with BatchNumber included, and Qty is not
     * rounded.
     */
    public Cursor getVanStockListBatch() {
        Cursor cursor = null;


        try {
            // Both the selected Qty and the non-zero filter use the same unrounded sum per batch
            // row.
            String sqlQuery = "SELECT A.ItemNumber, " +
                    "A.ItemCode, " +
                    "A.ItemDescription, " +
                    "A.ItemDescriptionA, " +
                    "A.EANNumber, " +
                    "A.UnitsOfMeasure, " +
                    "B.BatchNumber, " +
                    "B.LoadQty + (B.LoadAddQty - B.LoadCutQty)" +
                    " + (B.TransferIn - B.TransferOut)" +
                    " - (B.SaleQty - B.ReturnQty)" +
                    " + (B.EndStockQty - B.VanSpoilsQty)" +
                    " AS Qty," +
                    " A.ItemTypeCode " +
                    "FROM RtProduct AS A " +
                    "INNER JOIN RtRouteInventory AS B " +
                    "ON A.ItemNumber = B.ItemNumber " +
                    "WHERE A.IsBUOM = 1 " +
                    " AND A.ItemTypeCode IN (1,2) " +
                    " AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                    " AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() +
                    " AND B.LoadQty + (B.LoadAddQty - B.LoadCutQty)" +
                    " + (B.TransferIn - B.TransferOut)" +
                    " - (B.SaleQty - B.ReturnQty)" +
                    " + (B.EndStockQty - B.VanSpoilsQty) <> 0 " +
                    DbCommon.getOrderBy(context);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockListBatch", ex, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists per-batch damaged quantities, damaged adds minus damaged cuts, for the current
     * inventory and route, keeping only non-zero rows.
     */
    public Cursor getVanStockListBatchCurrentDamages() {
        Cursor cursor = null;

        try {
            // All conditions sit in the join; no IsBUOM or ItemTypeCode filter is applied, so
            // every product type with a damaged balance appears.
            String sqlQuery =
                    "SELECT A.ItemNumber," +
                            " A.ItemCode," +
                            " A.ItemDescription," +
                            " A.ItemDescriptionA," +
                            " A.EANNumber," +
                            " A.UnitsOfMeasure," +
                            " B.BatchNumber," +
                            " B.DamagedAddQty - B.DamagedCutQty AS Qty," +
                            "A.ItemTypeCode " +
                            " FROM RtProduct AS A" +
                            " INNER JOIN" +
                            " RtRouteInventory AS B ON" +
                            " A.ItemNumber = B.ItemNumber AND B.InventoryKey = " +
                            RtDocumentDb.getInventoryKey() + " AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                            " AND B.DamagedAddQty - B.DamagedCutQty <> 0 " +
                            DbCommon.getOrderBy(context);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockListBatchCurrentDamages", ex, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists per-batch van spoil balances, spoils minus spoil returns, keeping only non-zero rows.
     */
    public Cursor getVanStockListBatchCurrentVanSpoils() {
        Cursor cursor = null;

        try {
            // Qty is unrounded; with spoils 5 and spoil returns 2 a batch row shows 3, and with
            // equal values it is left out.
            String sqlQuery = "SELECT A.ItemNumber, " +
                    "A.ItemCode, " +
                    "A.ItemDescription, " +
                    "A.ItemDescriptionA, " +
                    "A.EANNumber, " +
                    "A.UnitsOfMeasure, " +
                    "B.BatchNumber, " +
                    "B.VanSpoilsQty - B.VanSpoilReturnsQty AS Qty, " +
                    "A.ItemTypeCode " +
                    " FROM RtProduct AS A " +
                    "INNER JOIN " +
                    "RtRouteInventory AS B ON A.ItemNumber = B.ItemNumber " +
                    "AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() + "  " +
                    "AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                    " AND (B.VanSpoilsQty - B.VanSpoilReturnsQty <> 0) " +
                    DbCommon.getOrderBy(context);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockListBatchCurrentVanSpoils", ex, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Non-batch damaged list: same join and filter as the batch version, without BatchNumber and
     * with Qty rounded to three decimals.
     */
    public Cursor getVanStockListCurrentDamages() {
        Cursor cursor = null;

        try {
            // The filter compares the unrounded difference with 0, while the selected Qty is
            // rounded.
            String sqlQuery = "SELECT A.ItemNumber, " +
                    "A.ItemCode, " +
                    "A.ItemDescription, " +
                    "A.ItemDescriptionA, " +
                    "A.EANNumber, " +
                    "A.UnitsOfMeasure, " +
                    "Round(B.DamagedAddQty - B.DamagedCutQty,3) AS Qty," +
                    "A.ItemTypeCode " +
                    " FROM RtProduct AS A" +
                    " INNER JOIN" +
                    " RtRouteInventory AS B ON" +
                    " A.ItemNumber = B.ItemNumber AND B.InventoryKey = " +
                    RtDocumentDb.getInventoryKey() + " AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                    " AND B.DamagedAddQty - B.DamagedCutQty <> 0 " +
                    DbCommon.getOrderBy(context);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockListCurrentDamages", ex, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Non-batch van spoil list: spoils minus spoil returns rounded to three decimals, non-zero
     * rows only, for every product type.
     */
    public Cursor getVanStockListCurrentVanSpoils() {
        Cursor cursor = null;

        try {
            // No IsBUOM or ItemTypeCode filter is applied here either, so non-base-unit rows with
            // a spoil balance are returned too.
            String sqlQuery = "SELECT A.ItemNumber, " +
                    "A.ItemCode, " +
                    "A.ItemDescription, " +
                    "A.ItemDescriptionA, " +
                    "A.EANNumber, " +
                    "A.UnitsOfMeasure, " +
                    "Round(B.VanSpoilsQty - B.VanSpoilReturnsQty,3) AS Qty," +
                    " A.ItemTypeCode " +
                    "FROM RtProduct AS A " +
                    "INNER JOIN " +
                    "RtRouteInventory AS B " +
                    "ON A.ItemNumber = B.ItemNumber " +
                    "AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() + " " +
                    "AND B.RouteKey = " + RouteControlDao.getRouteKey() +
                    " AND (B.VanSpoilsQty - B.VanSpoilReturnsQty <> 0) " +
                    DbCommon.getOrderBy(context);

            if (sqlQuery != null && !sqlQuery.equals("")) {
                cursor = app.database.rawQuery(sqlQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getVanStockListCurrentVanSpoils", ex, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Loads the list shown for entering van spoils from a stored query, filling only the route and
     * inventory keys.
     */
    public Cursor getVanStockListForVanSpoil() {
        Map<String, String> mapSearchReplace = new LinkedHashMap<>();
        String querySQL;
        Cursor cursor = null;

        try {
            mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            mapSearchReplace.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            // The SQL lives in the named query, not in this class, so the columns returned depend
            // on that stored text.
            querySQL = app.database.getQuery("clsVanStock_GetVanStockListForVanSpoil_VanStock", mapSearchReplace);
            // A null or empty query text leaves the cursor null without raising an error.
            if (querySQL != null && !querySQL.equals("")) {
                cursor = app.database.rawQuery(querySQL, null);
            }
        }catch (Exception excp){
            FileLogger.logException("getVanStockListForVanSpoil", excp, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Batch counterpart of getVanStockListForVanSpoil, filling the same two keys into a different
     * stored query.
     */
    public Cursor getVanStockListForVanSpoilBatch() {
        Map<String, String> mapSearchReplace = new LinkedHashMap<>();
        String querySQL;
        Cursor cursor = null;

        try {
            mapSearchReplace.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            mapSearchReplace.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            // Only RouteKey and InventoryKey are supplied; any other placeholder in the stored
            // query stays unfilled.
            querySQL = app.database.getQuery("clsVanStock_GetVanStockListForVanSpoilBatch_VanStock", mapSearchReplace);
            if (querySQL != null && !querySQL.equals("")) {
                cursor = app.database.rawQuery(querySQL, null);
            }
        }catch (Exception excp){
            FileLogger.logException("getVanStockListForVanSpoilBatch", excp, VanStockRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Creates the inventory transaction header that the spoil writers attach their rows to and
     * advances the document counter. On failure the exception is logged and detailKey keeps its
     * previous value.
     */
    public final void setTransactionControl() {
        try {
            InventoryTransactionRecord objInventoryTransaction = new InventoryTransactionRecord(context);

            // The header uses transaction type 3, while the detail rows written under it use type
            // code 11.
            objInventoryTransaction.setTransactionType((byte) 3);
            // The document number is the next one in the sequence; with a stored inventory number
            // of 41 the header gets 42 and the counter below becomes 42.
            objInventoryTransaction.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
            objInventoryTransaction.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
            objInventoryTransaction.setInventoryKey(RtDocumentDb.getInventoryKey());
            // If insertRecord throws, the counter below is not advanced and detailKey is
            // unchanged.
            detailKey = objInventoryTransaction.insertRecord();
            // Update RtDocument
            RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
            // Persists the updated document details, passing "InventoryPrefix" as the second
            // argument.
            RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");
        }catch (Exception excp){
            // Errors are swallowed, so callers detect failure only through detailKey being 0.
            FileLogger.logException("setTransactionControl", excp, VanStockRepository.class.getSimpleName());
        }
    }
}
