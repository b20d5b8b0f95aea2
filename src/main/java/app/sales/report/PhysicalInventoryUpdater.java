/*
 * Reads the physical-inventory stock list and posts counted quantities against a new inventory
 * transaction control record. getPIStockList builds a named query from the current route key and
 * inventory key and returns its cursor. updatePhysicalInventory first calls
 * recordTransactionControl, which inserts the control row, keeps its key in detailKey and advances
 * the stored inventory document number. It then runs one detail query per counted item with that
 * key. The shared detailKey field is why recordTransactionControl must run before the detail rows.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhysicalInventoryUpdater {

    public Context context;
    public XnappPreSalesMain mainApp;
    /**
     * Set by recordTransactionControl and written into each detail row; it is 0 before the first
     * call or when the insert failed.
     */
    public int detailKey;

    public PhysicalInventoryUpdater(Context context) {
        this.context = context;
        mainApp = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns null when the built query is null or empty or when any step throws; otherwise the
     * caller owns the returned Cursor and closes it.
     */
    public Cursor getPIStockList() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Cursor dr = null;
        String query;

        try {

            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
            query = mainApp.database.buildQuery("clsInventoryCheck_getPIStockList", params);

            if (query != null && !query.equals("")) {
                dr = mainApp.database.rawQuery(query, (String[]) null);
            }


        } catch (Exception e) {
            FileLogger.logException("getPIStockList", e, PhysicalInventoryUpdater.class.getSimpleName());
        }

        return dr;
    }

    public final void recordTransactionControl(byte TransactionType) {

        InventoryTransactionRecord objCls = new InventoryTransactionRecord(context);

        objCls.setTransactionType(TransactionType);
        // The control row takes the next number, so a counter holding 40 gives document 41; the
        // counter itself is advanced only after the insert.
        objCls.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
        objCls.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
        objCls.setInventoryKey(RtDocumentDb.getInventoryKey());
        detailKey = objCls.insertRecord();

        // Runs whether or not insertRecord succeeded, so the counter moves on even when detailKey
        // is 0; the document details are then saved under InventoryPrefix.
        RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
        RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");

    }

    public void updatePhysicalInventory(ArrayList<PhysicalStockItem> items, byte loadOffIndicator) {

        // Must come first so detailKey holds the new control row's key for every detail row below.
        recordTransactionControl(loadOffIndicator);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        try {
            for (PhysicalStockItem item : items) {

                // Items with a physical quantity of 0 or less are skipped, even under indicator 6.
                if (item.getPhysicalQty() > 0) {

                    // Indicator 6 records the difference to the system quantity
                    Double diff = 0.0;
                    // Physical 10 with system 7 stores 3 under indicator 6; any other indicator
                    // stores 10.
                    if (loadOffIndicator == 6) {
                        diff = item.getPhysicalQty() - item.getSystemQty();
                    } else {
                        diff = item.getPhysicalQty();
                    }


                    params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                    params.put("\\?DetailKey", Integer.toString(detailKey));
                    // The detail transaction type code is always 13 here, whatever
                    // loadOffIndicator is.
                    params.put("\\?TransactionTypeCode", Byte.toString((byte) 13));
                    params.put("\\?ItemNumber", Integer.toString(item.getItemNumber()));
                    params.put("\\?ActualQuantity", Double.toString(diff));
                    params.put("\\?VanSpoilReason", "0");
                    mainApp.database.executeQuery("clsInventoryCheck_subUpdatePhysicalInventory", params);
                    // Cleared so the next item's parameters start from an empty map.
                    params.clear();

                }
            }

        } catch (Exception e) {
            // An exception stops the remaining items, while rows already executed and the control
            // record stay written.
            FileLogger.logException("subUpdatePhysicalInventory", e, PhysicalInventoryUpdater.class.getSimpleName());
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing updater, as in updater.new
     * PhysicalStockItem().
     */
    public class PhysicalStockItem {

        public int itemNumber;
        public String itemCode = "";
        public String description = "";
        public double systemQty;
        public double physicalQty;
        public String remark = "";

        public int getItemNumber() {
            return itemNumber;
        }

        public void setItemNumber(int itemNumber) {
            this.itemNumber = itemNumber;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getSystemQty() {
            return systemQty;
        }

        public void setSystemQty(double systemQty) {
            this.systemQty = systemQty;
        }

        public double getPhysicalQty() {
            return physicalQty;
        }

        public void setPhysicalQty(double physicalQty) {
            this.physicalQty = physicalQty;
        }

        public void setWeight(double weight) {

        }

        public void setUnit(String unit) {

        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setNotes(String notes) {

        }

        public String getRemark() {
            return remark;
        }

    }

}
