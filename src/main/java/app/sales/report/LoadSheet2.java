/*
 * Posts the loaded stock lines in RtLoadControl to the route inventory as one database
 * transaction. updateRouteInventory reads the load lines through getNewLoadSheet and copies them
 * into maps. It then opens the transaction and writes one inventory transaction header through
 * saveTransactionControl. For each line it inserts a detail row under that header's key, then
 * either adds the quantities to an existing route inventory row or inserts a new one. In shift
 * mode rows are matched by item and batch number using inline SQL; otherwise they are matched by
 * item alone through named queries. The shared detailKey field carries the header key from
 * saveTransactionControl into the detail inserts, so the header must be saved first.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RtDocumentDb;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads the new load sheet and posts it to the route inventory
 */
public class LoadSheet2 {

    public Context context;
    public XnappPreSalesMain app;
    /**
     * Holds the key returned by the last header insert and is bound as DetailKey for every detail
     * row; it stays 0 until saveTransactionControl has run.
     */
    public int detailKey;

    public LoadSheet2(Context context) {
        this.context = context;
        // The database handle used by every method is reached through this application object's
        // database field.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query threw. The inner
     * join drops load lines with no matching product, and IsBUOM = 1 keeps only base-unit product
     * rows, ordered by ItemCode.
     */
    public Cursor getNewLoadSheet() {

        Cursor cs = null;
        String query = "";

        try {

            query = "SELECT  A.ItemNumber, B.ItemCode, B.ItemDescription, B.ItemDescriptionA," +
                    " B.UnitsOfMeasure, B.EANNumber, A.LoadQuantity, A.AlternativeQty," +
                    " B.ItemTypeCode, A.BatchNumber FROM RtLoadControl AS A" +
                    " INNER JOIN RtProduct AS B" +
                    " ON A.ItemNumber = B.ItemNumber WHERE B.IsBUOM = 1 ORDER BY B.ItemCode";

            cs = app.database.rawQuery(query, null);


        } catch (Exception ex) {
            // The error is logged and null is returned; updateRouteInventory treats null as
            // failure and returns false before opening a transaction.
            FileLogger.logException("getNewLoadSheet", ex, LoadSheet2.class.getSimpleName());
        }

        return cs;
    }


    /**
     * True only when the named count query returns more than zero for this route, inventory key
     * and item. Any error is logged and rethrown as an unchecked exception.
     */
    public final boolean checkItemExists(int ItemNum) {

        boolean result = false;
        String query = "";
        int count = 0;

        LinkedHashMap<String, String> colValues = new LinkedHashMap<>();
        try {
            // The key strings carry a backslash before the question mark, the same form used at
            // every named-query call in this package.
            colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            colValues.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            colValues.put("\\?ItemNumber", Integer.toString(ItemNum));

            // The string returned from the named query is run as SQL text by queryInt.
            query = app.database.executeNamedQuery("clsLoadSheet_CheckItemExist_InRouteInventory", colValues);

            // A null or empty query string leaves count at 0, so the method returns false instead
            // of failing.
            if (query != null && !query.equals(""))
                count = (int) app.database.queryInt(query);

            if (count > 0)
                result = true;


        } catch (Exception ex) {
            FileLogger.logException("CheckItemExistInRouteInventory", ex, LoadSheet2.class.getSimpleName());
            throw new RuntimeException(ex);
        }
        return result;
    }

    /**
     * Like checkItemExists but also matches BatchNumber, and the SQL is built inline. A batch
     * number such as O'B is written as 'O''B'. A null batch is concatenated as the text null
     * inside the quotes.
     */
    public final boolean checkItemBatchExists(int ItemNum, String BatchNum) {

        boolean result = false;
        String query = "";
        int count = 0;


        try {

            query = "SELECT COUNT(ItemNumber) AS TotalCount FROM RtRouteInventory " +
                    "WHERE RouteKey = " + RouteControlDao.getRouteKey() + " AND InventoryKey = " + RtDocumentDb.getInventoryKey() + " AND ItemNumber = " + ItemNum + " " +
                    "AND BatchNumber = '" + escapeSql(BatchNum) + "'";
            if (query != null && !query.equals(""))
                count = (int) app.database.queryInt(query);

            if (count > 0)
                result = true;


        } catch (Exception ex) {
            // Rethrowing unchecked lets updateRouteInventory's catch end its open transaction
            // without committing.
            FileLogger.logException("CheckItemExistInRouteInventory", ex, LoadSheet2.class.getSimpleName());
            throw new RuntimeException(ex);
        }
        return result;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Same contract as getNewLoadSheet, but the SQL comes from a named query. A blank query string
     * or an exception both give null.
     */
    public Cursor getNewLoadSheetBatch() {

        Cursor cs = null;
        String query = "";

        try {
            query = app.database.getNamedQuery("clsLoadSheet_GetNewLoadSheetBatch");

            if (query != null && !query.equals("")) {
                cs = app.database.rawQuery(query, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getNewLoadSheetBatch", ex, LoadSheet2.class.getSimpleName());
        }
        return cs;
    }

    /**
     * Writes the inventory transaction header and advances the document counter. With a stored
     * inventory number of 41 the record gets 42 and the counter becomes 42. The counter only moves
     * after insertRecord returns; an exception is logged and rethrown unchecked.
     */
    public final int saveTransactionControl() {

        InventoryTransactionRecord transactionRecord = new InventoryTransactionRecord(context);

        try {
            transactionRecord.setTransactionType((byte) 1);
            transactionRecord.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
            transactionRecord.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
            transactionRecord.setInventoryKey(RtDocumentDb.getInventoryKey());


            // The returned key is kept in the field so updateRouteInventory can bind it to each
            // detail row after this method returns.
            detailKey = transactionRecord.insertRecord();
            RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
            // Persists the advanced document counter, passing the InventoryPrefix name.
            RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");

        } catch (Exception ex) {
            FileLogger.logException("setTransactionControl", ex, LoadSheet2.class.getSimpleName());
            throw new RuntimeException(ex);
        }
        return detailKey;
    }

    /**
     * Returns true only when the commit is reached. Any failure after the transaction opens ends
     * it without the commit call and returns false.
     */
    public boolean updateRouteInventory() {
        boolean flag = false;
        boolean inTransaction = false;
        HashMap<String, String> arrLoadSheet;
        ArrayList<HashMap<String, String>> arrLoadSheets = new ArrayList<>();

        Cursor cs;
        LinkedHashMap<String, String> colValues = new LinkedHashMap<>();
        try {
            cs = getNewLoadSheet();
            if (cs == null)
                return false;
            if (cs != null) {
                // All rows are copied into maps and the cursor is closed before the transaction
                // opens. Values are kept as strings because they are spliced straight into SQL
                // text or named-query bindings.
                if (cs.moveToFirst()) {
                    do {
                        arrLoadSheet = new HashMap<>();
                        arrLoadSheet.put("ItemCode", cs.getString(cs.getColumnIndex("ItemCode")));
                        arrLoadSheet.put("ItemNumber", Integer.toString(cs.getInt(cs.getColumnIndex("ItemNumber"))));
                        arrLoadSheet.put("LoadQuantity", cs.getString(cs.getColumnIndex("LoadQuantity")));
                        arrLoadSheet.put("AlternativeQty", cs.getString(cs.getColumnIndex("AlternativeQty")));
                        arrLoadSheet.put("BatchNumber", cs.getString(cs.getColumnIndex("BatchNumber")));
                        arrLoadSheets.add(arrLoadSheet);
                    } while (cs.moveToNext());
                }
                cs.close();
            }
            String query = "";

            // inTransaction tells the catch block whether a transaction is open, so endTransaction
            // is only called after beginTransaction succeeded.
            app.database.beginTransaction();
            inTransaction = true;
            // Runs inside the transaction, so a failed header insert rethrows into this method's
            // catch and no detail rows are written.
            saveTransactionControl();


            for (HashMap<String, String> loadSheet : arrLoadSheets) {

                colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                colValues.put("\\?DetailKey", Integer.toString(detailKey));
                colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));
                colValues.put("\\?ActualQuantity", loadSheet.get("LoadQuantity"));
                colValues.put("\\?Weight", loadSheet.get("AlternativeQty"));

                app.database.executeNamedQuery("clsLoadSheet_Insert_InventoryTransactionDetail", colValues);
                // Clearing here means the inventory branches below start from an empty binding
                // map.
                colValues.clear();

                // Any shift mode above zero tracks stock per batch; zero or below tracks it per
                // item.
                if (LocationConfig.getShiftMode() > 0) {
                    boolean isItemBatchNumExist = checkItemBatchExists(Integer.valueOf(loadSheet.get("ItemNumber")), loadSheet.get("BatchNumber"));
                    if (isItemBatchNumExist) {
                        // Adds to the existing batch row. For example, a row holding LoadQty 10
                        // that receives a load of 5 ends with LoadQty 15, and LoadWeight grows by
                        // AlternativeQty in the same way.
                        query = "UPDATE RtRouteInventory SET LoadQty = LoadQty + " + loadSheet.get("LoadQuantity") + ", LoadWeight = LoadWeight + " + loadSheet.get("AlternativeQty") + " " +
                                "WHERE RouteKey = " + RouteControlDao.getRouteKey() + " AND InventoryKey = " + RtDocumentDb.getInventoryKey() + " AND ItemNumber = " + loadSheet.get("ItemNumber") + " " +
                                "AND BatchNumber = '" + escapeSql(loadSheet.get("BatchNumber")) + "'";
                        app.database.execSql(query);
                    } else {

                        // The 20 zeros after LoadQty fill LoadAddQty through LIPICount, so
                        // AlternativeQty lands in LoadWeight. The next 18 zeros fill the remaining
                        // weight columns plus CheckInUser and CheckOutUser, and ItemCode goes to
                        // ItemCodeINV.
                        query = "INSERT INTO RtRouteInventory ( RouteKey, InventoryKey, ItemNumber, BatchNumber, LoadQty, LoadAddQty, " +
                                "LoadCutQty, LoadReqQty, TransferIn, TransferOut, SaleQty, ReturnQty, DamagedAddQty, DamagedCutQty, EndStockQty, UnLoadQty, " +
                                "DamagedUnloadQty, EndDamageQty, VanSpoilsQty, StockVarianceQty, VanSpoilReturnsQty, EndVanSpoilsQty, " +
                                "PrevStockQty, LOPICount, LIPICount, LoadWeight, LoadAddWeight, LoadCutWeight, TransferInWeight, TransferOutWeight, SaleWeight, " +
                                "ReturnWeight, DamagedAddWeight, DamagedCutWeight, EndStockWeight, UnLoadWeight, DamagedUnLoadWeight, EndDamageWeight, " +
                                "VanSpoilsWeight, StockVarianceWeight, VanSpoilReturnsWeight, EndVanSpoilsWeight, CheckInUser, CheckOutUser, ItemCodeINV ) " +
                                "VALUES (" + RouteControlDao.getRouteKey() + "," + RtDocumentDb.getInventoryKey() + "," + loadSheet.get("ItemNumber") + "," +
                                "'" + escapeSql(loadSheet.get("BatchNumber")) + "'," + loadSheet.get("LoadQuantity") + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0," + loadSheet.get("AlternativeQty") + ",0,0,0,0,0" +
                                ",0,0,0,0,0,0,0,0,0,0,0,0,0,'" + escapeSql(loadSheet.get("ItemCode")) + "')";

                        app.database.execSql(query);
                    }
                } else {
                    // Without shift mode, the existence check and the update or insert are matched
                    // on route, inventory key and item only.
                    boolean isItemNumExist = checkItemExists(Integer.valueOf(loadSheet.get("ItemNumber")));
                    if (isItemNumExist) {
                        colValues.put("\\?LoadQuantity", loadSheet.get("LoadQuantity"));
                        colValues.put("\\?AlternativeQty", loadSheet.get("AlternativeQty"));
                        colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                        colValues.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));

                        app.database.executeNamedQuery("clsLoadSheet_Update_RouteInventory", colValues);
                    } else {
                        colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                        colValues.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));
                        colValues.put("\\?LoadQuantity", loadSheet.get("LoadQuantity"));
                        colValues.put("\\?AlternativeQty", loadSheet.get("AlternativeQty"));
                        colValues.put("\\?ItemCode", loadSheet.get("ItemCode"));

                        app.database.executeNamedQuery("clsLoadSheet_Insert_RouteInventory", colValues);
                    }
                }
            }
            // commitTransaction is called before endTransaction, and the flag is cleared so the
            // catch does not end the transaction a second time.
            app.database.commitTransaction();
            app.database.endTransaction();
            inTransaction = false;
            flag = true;


        } catch (Exception ex) {
            flag = false;
            FileLogger.logException("updateRouteInventory", ex, LoadSheet2.class.getSimpleName());
            if (inTransaction)
                app.database.endTransaction();
        }
        return flag;
    }


}
