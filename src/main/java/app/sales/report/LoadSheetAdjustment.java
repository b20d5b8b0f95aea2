/*
 * Posts load sheet lines, each with an adjusted quantity and a reason code, to the route
 * inventory. getNewLoadSheetWithAdjustment refreshes the warehouse settings and picks its query by
 * the warehouse active flag. saveTransactionControlWithReason writes the transaction header,
 * records the warehouse and an invoice number, and stores the header key in detailKey.
 * updateRouteAdjInventory then posts one line per call. It writes a detail row, works out the add
 * or cut quantity, and updates or inserts the route inventory row. The header must be saved first
 * so detailKey points at it. No database transaction is opened here.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.RtDocumentDb;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Posts load sheet adjustments to the route inventory
 */
public class LoadSheetAdjustment {

    public Context context;
    public XnappPreSalesMain app;
    /**
     * Set by saveTransactionControlWithReason and bound as DetailKey both in detail inserts and in
     * the item existence check.
     */
    public int detailKey;
    public LoadSheetAdjustment(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getNewLoadSheetWithAdjustment() {
        // Runs before the try, so failures while loading warehouse details reach the caller. It
        // refreshes the active flag read below and the warehouse key that the header save reads.
        RouteSettings.loadWarehouseDetails();
        Cursor cs = null;
        String query = "";

        try {
            // An active flag of 0 selects the InActive query; any other value selects the Active
            // one.
            if(RouteSettings.getWarehouseIsActive() == 0) {
                query = app.database.getNamedQuery("clsLoadSheetWithAdjustment_GetNewLoadSheetWithAdjustment_InActive");
            } else {
                query = app.database.getNamedQuery("clsLoadSheetWithAdjustment_GetNewLoadSheetWithAdjustment_Active");
            }

            if (query != null && !query.equals("")) {
                cs = app.database.rawQuery(query, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getNewLoadSheetWithAdjustment", ex, LoadSheetAdjustment.class.getSimpleName());
        }
        return cs;
    }

    /**
     * Has no try block, so insert errors reach the caller. The document number is the stored
     * counter plus one, and the counter advances after the insert. detailKey keeps the inserted
     * transaction's key, so later calls on this instance bind it as DetailKey.
     */
    public void saveTransactionControlWithReason(String invoiceNumber) {
        InventoryTransactionRecord transactionRecord = new InventoryTransactionRecord(context);
        transactionRecord.setTransactionType((byte) 1);
        transactionRecord.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
        transactionRecord.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
        transactionRecord.setInventoryKey(RtDocumentDb.getInventoryKey());
        transactionRecord.setTransferLocation(RouteSettings.getWarehouseKey());
        transactionRecord.setInvoiceNo(invoiceNumber);
        detailKey = transactionRecord.insertRecord();
        RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
        RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");
    }

    /**
     * Expects the map keys ItemNumber, AdjustedQty, LoadQuantity, AlternativeQty, ReasonCode and
     * ItemCode. The detail row records AdjustedQty as the actual quantity, together with the
     * reason code.
     */
    public void updateRouteAdjInventory(HashMap<String, String> loadSheet) {

        LinkedHashMap<String, String> colValues = new LinkedHashMap<>();
        try {
            colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            colValues.put("\\?DetailKey", Integer.toString(detailKey));
            colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));
            colValues.put("\\?ActualQuantity", loadSheet.get("AdjustedQty"));
            colValues.put("\\?Weight", loadSheet.get("AlternativeQty"));
            colValues.put("\\?VanSpoilReason", loadSheet.get("ReasonCode"));

            app.database.executeNamedQuery("clsLoadSheetWithAdjustment_UpdateRouteAdjInventory_Insert_InventoryTransactionDetail", colValues);

            Double dblLoadAddQty = 0.0;
            Double dblLoadCutqty = 0.0;
            // With a load of 10 and an adjusted 7, the cut is 3 and the add is 0. With an adjusted
            // 12, the add is 2. Equal values fall to the else branch and give 0 for both. A
            // missing or non-numeric quantity throws here, after the detail row is already
            // written.
            if(Double.valueOf(loadSheet.get("LoadQuantity")) > Double.valueOf(loadSheet.get("AdjustedQty"))) {
                dblLoadAddQty = 0.0;
                dblLoadCutqty = Double.valueOf(loadSheet.get("LoadQuantity")) - Double.valueOf(loadSheet.get("AdjustedQty"));
            } else {
                dblLoadAddQty = Double.valueOf(loadSheet.get("AdjustedQty")) - Double.valueOf(loadSheet.get("LoadQuantity"));
                dblLoadCutqty = 0.0;
            }

            colValues.clear();

            boolean isItemNumExist = checkItemExistsInRouteInventory(Integer.valueOf(loadSheet.get("ItemNumber")));
            if (isItemNumExist) {
                colValues.put("\\?LoadQuantity", loadSheet.get("LoadQuantity"));
                colValues.put("\\?AlternativeQty", loadSheet.get("AlternativeQty"));
                // Double.toString formats the amounts, so a cut of 3 is bound as 3.0.
                colValues.put("\\?LoadAddqty", dblLoadAddQty.toString());
                colValues.put("\\?LoadCutQty", dblLoadCutqty.toString());
                colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                colValues.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));

                app.database.executeNamedQuery("clsLoadSheetWithAdjustment_UpdateRouteAdjInventory_Update_RouteInventory", colValues);
            } else {
                colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                colValues.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                colValues.put("\\?ItemNumber", loadSheet.get("ItemNumber"));
                colValues.put("\\?LoadQuantity", loadSheet.get("LoadQuantity"));
                colValues.put("\\?LoadAddqty", dblLoadAddQty.toString());
                colValues.put("\\?LoadCutQty", dblLoadCutqty.toString());
                colValues.put("\\?AlternativeQty", loadSheet.get("AlternativeQty"));
                colValues.put("\\?ItemCode", loadSheet.get("ItemCode"));

                app.database.executeNamedQuery("clsLoadSheetWithAdjustment_UpdateRouteAdjInventory_Insert_RouteInventory", colValues);
            }

            // Every call runs the load-control delete query, so it runs once for each line posted.
            app.database.execSql(app.database.getQuery("clsLoadSheet_Delete_LoadControl"));
        } catch (Exception ex) {
            // The error is logged and not rethrown, so the caller gets no sign that the line
            // failed.
            FileLogger.logException("updateRouteInventory", ex, LoadSheetAdjustment.class.getSimpleName());
        }
    }

    /**
     * Returns false when the count is zero, when the query string is blank, or when any error
     * occurs. The match binds the current detailKey with the route and item, and no inventory key
     * is bound.
     */
    public final boolean checkItemExistsInRouteInventory(int ItemNum) {

        boolean result = false;
        String query = "";
        int count = 0;

        LinkedHashMap<String, String> colValues = new LinkedHashMap<>();
        try {
            colValues.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            colValues.put("\\?DetailKey", Integer.toString(detailKey));
            colValues.put("\\?ItemNumber", Integer.toString(ItemNum));

            query = app.database.executeNamedQuery("clsLoadSheetWithAdjustment_CheckItemExistInRouteInventory", colValues);

            if (query != null && !query.equals(""))
                count = (int) app.database.queryInt(query);

            if (count > 0)
                result = true;


        } catch (Exception ex) {
            FileLogger.logException("CheckItemExistInRouteInventory", ex, LoadSheetAdjustment.class.getSimpleName());
        }
        return result;
    }


}
