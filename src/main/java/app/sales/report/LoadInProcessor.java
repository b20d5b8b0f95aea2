/*
 * Records a load-in against route inventory and reads the cursors the load-in screens use.
 * assignTransactionControl inserts an inventory transaction header and keeps its key in detailKey.
 * recordItemTransactions then stamps that key on each per-item detail row and adds the item's
 * quantity to a route inventory column, so the header must be written first. calculateEndStock
 * recomputes end stock, and the two public sequences finish by storing application state 4. The
 * cursor getters run named queries keyed by the current route and inventory key, and return null
 * when the query text is missing or empty or the call throws.
 */
package app.sales.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.data.SessionControlStore;
import app.model.StockItem;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;

import java.util.LinkedHashMap;

public class LoadInProcessor {
    /**
     * Key returned by the last header insert in assignTransactionControl; it stays 0 until that
     * runs, and every detail row written afterwards carries it.
     */
    public int detailKey;
    public XnappPreSalesMain app;
    public Context context;

    /**
     * The application context must be the app's main application class, or the cast throws
     * ClassCastException.
     */
    public LoadInProcessor(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        this.context = context;
    }

    /**
     * Recomputes end stock first, then writes a header but no per-item detail rows. If any step
     * throws, the later steps are skipped and the exception is only logged, so the application
     * state may stay unchanged.
     */
    public void autoLoadIn() {
        try {
            calculateEndStock();
            assignTransactionControl();
            SessionControlStore.setApplicationState((byte) 4);
            new SessionControlStore(context).updateApplicationState();
        } catch (Exception e) {
            FileLogger.logException("automaticLoadIn", e, LoadInProcessor.class.getSimpleName());
        }
    }

    /**
     * The condition and column must form one of four exact pairs, such as ("UnloadQty <> 0",
     * "UnloadQty"), which reads getUnloadQty from each item. Any other pair gives quantity 0 for
     * every item, so nothing is written.
     */
    public void recordItemTransactions(byte transactionKey, String qtyExtractionCondition, String tableColumn) {
        double quantity;
        String contents;

        try {
            LinkedHashMap<String, String> columns = new LinkedHashMap<>();

            // Reads the static item list held by Load_PI_Check, which must already be filled for
            // this load-in.
            for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
                StockItem stockItem = Load_PI_Check.allItems.get(i);
                if (qtyExtractionCondition.equals("LIPICount <> 0") && tableColumn.equals("LIPICount")) {
                    quantity = stockItem.getLipiCount();
                } else if (qtyExtractionCondition.equals("UnloadQty <> 0") && tableColumn.equals("UnloadQty")) {
                    quantity = stockItem.getUnloadQty();
                } else if (qtyExtractionCondition.equals("DamagedUnloadQty <> 0") && tableColumn.equals("DamagedUnloadQty")) {
                    quantity = stockItem.getDamagedUnloadQty();
                } else if (qtyExtractionCondition.equals("VanSpoilReturnsQty <> 0") && tableColumn.equals("VanSpoilReturnsQty")) {
                    quantity = stockItem.getVanSpoilReturnsQty();
                } else {
                    quantity = 0;
                }

                // The map is reused for each item and cleared so no placeholder from the previous
                // item carries over.
                columns.clear();
                if (quantity != 0) {
                    // Builds an SQL expression rather than a number, so the named query adds to
                    // the stored value instead of replacing it. For example, quantity 5 with
                    // column LIPICount gives "LIPICount + 5.0".
                    contents = tableColumn + " + " + quantity;
                    columns.put("\\?ColumnName", tableColumn);
                    columns.put("\\?ColumnValue", contents);
                    columns.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                    columns.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                    columns.put("\\?ItemNumber", Integer.toString(stockItem.getItemNumber()));
                    app.database.executeNamedQuery("clsInLoad_Update_RouteInventory", columns);

                    // One detail row per item with a nonzero quantity, linked to the header
                    // through detailKey and typed by transactionKey.
                    ContentValues values = new ContentValues();
                    values.put("RouteKey", RouteControlDao.getRouteKey());
                    values.put("DetailKey", detailKey);
                    values.put("TransactionTypeCode", transactionKey);
                    values.put("ItemNumber", stockItem.getItemNumber());
                    values.put("ActualQuantity", quantity);
                    app.database.insertRecord(values, "RtInventoryTransactionDetail", null);
                }
            }
        } catch (Exception e) {
            // The whole loop shares one try block. If item n throws, the updates for items before
            // n stay written and the items after it are skipped.
            FileLogger.logException("setITDAndUpdateRouteInventory", e, LoadInProcessor.class.getSimpleName());
        }
    }

    /**
     * Both queries use the same route and inventory key. The rounding query runs only when shift
     * mode is 1, and only after the base calculation.
     */
    public void calculateEndStock() {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();

        try {
            values.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            values.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            app.database.executeNamedQuery("clsInLoad_calculateEndStock", values);

            if (LocationConfig.getShiftMode() == 1) {
                app.database.executeNamedQuery("clsInLoad_calculateEndStock_RoundQty", values);
            }
        } catch (Exception e) {
            FileLogger.logException("calculateEndStock", e, LoadInProcessor.class.getSimpleName());
        }
    }

    /**
     * The caller must check for null and close the returned cursor.
     */
    public Cursor getDamageCursor() {
        String query;
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            values.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            values.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            query = app.database.getQueryWithParams("clsInLoad_getDamageDetailsDamages", values);

            if (query != null && !query.equals("")) {
                cursor = app.database.selectQuery(query, (String[]) null);
            }

        } catch (Exception e) {
            FileLogger.logException("getDamageDetailsDamages", e, LoadInProcessor.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Same pattern as getDamageCursor, using the van spoils query; the caller null-checks and
     * closes the cursor.
     */
    public Cursor getVanSpoilCursor() {
        String query;
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            values.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            values.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            query = app.database.getQueryWithParams("clsInLoad_getDamageDetailsVanSpoils", values);

            if (query != null && !query.equals("")) {
                cursor = app.database.selectQuery(query, (String[]) null);
            }
        } catch (Exception e) {
            FileLogger.logException("getDamageDetailsVanSpoils", e, LoadInProcessor.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * For route type 7, appends a filter that drops rows whose IsBatchManaged is 2. The appended
     * text relies on the named query ending inside a WHERE clause. ORDER BY is added last so the
     * filter comes before it.
     */
    public Cursor getInLoadCursor() {
        String final_query;
        String query;
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            values.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            values.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            query = app.database.getQueryWithParams("clsInLoad_getInLoadInfo", values);

            if (query != null && !query.equals("")) {
                if (RouteControlDao.getRouteType() == 7) {
                    query += " AND B.IsBatchManaged <> 2";
                }
                final_query = query + " ORDER BY B.ItemCode";
                cursor = app.database.selectQuery(final_query, (String[]) null);
            }

        } catch (Exception e) {
            FileLogger.logException("getInLoadInfo", e, LoadInProcessor.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * The header takes the next document number, which is the current number plus 1. For example,
     * stored number 41 gives document 42 and then stores 42. If insertRecord throws, the stored
     * number is not advanced and detailKey keeps its old value.
     */
    public void assignTransactionControl() {
        try {
            InventoryTransactionRecord ITR = new InventoryTransactionRecord(context);
            ITR.setTransactionType((byte) 3);
            ITR.setInventoryKey(RtDocumentDb.getInventoryKey());
            ITR.setDocumentNumber(RtDocumentDb.getInventoryNumber()+1);
            ITR.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
            detailKey = ITR.insertRecord();
            // Advanced only after the header insert returns, so a failed insert does not use up a
            // number.
            RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber()+1);
            RtDocumentDb.saveDocumentNumber(context, "InventoryPrefix");
        }
        catch (Exception e) {
            FileLogger.logException("setTransactionControl", e, LoadInProcessor.class.getSimpleName());
        }
    }

    /**
     * The order matters. The header comes first so detailKey is set, then LIPICount quantities are
     * added with transaction type 6, and end stock is recomputed from those updated counts before
     * the state is stored.
     */
    public void submitCheckerLoad() {
        try {
            assignTransactionControl();
            recordItemTransactions((byte) 6, "LIPICount <> 0", "LIPICount");
            calculateEndStock();
            SessionControlStore.setApplicationState((byte) 4);
            new SessionControlStore(context).updateApplicationState();
        } catch (Exception e) {
            FileLogger.logException("submitCheckerLoadIn", e, LoadInProcessor.class.getSimpleName());
        }
    }
}
