/*
 * Holds the fields of one inventory transaction control row and writes them through the database
 * helper on the application object. Callers fill the public fields or setters, then call
 * insertRecord. It sends those fields, plus the current location ID and route key, as named-query
 * parameters, then calls getDetailKey to read a key back with a second named query. updateRecord
 * later rewrites only the location type and transfer location of the row matched by a detail key
 * and this object's transaction type. Database failures are logged and swallowed, so insertRecord
 * signals failure only by returning 0.
 */
package app.sales.report;

import android.content.ContentValues;
import android.content.Context;

import app.data.RouteControlDao;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

/**
 * InventoryTransactionRecord
 *
 * Purpose:
 * - Inventory Transaction Control operations.
 */
public class InventoryTransactionRecord {

    public Context context;
    public XnappPreSalesMain mainApp;
    /**
     * The constructor never sets this, so it stays at the Java default 0 until setTransactionType
     * runs; updateRecord also uses it to pick the row.
     */
    public byte transactionType;
    public String documentPrefix;
    public int documentNumber;
    public int transferLocation;
    public byte locationType;
    public byte transmitIndicator;
    public byte voidIndicator;
    public int inventoryKey;
    public double geoCodeX;
    public double geoCodeY;
    public int userId;
    public String invoiceNo;

    public InventoryTransactionRecord(Context context) {

        this.context = context;
        // Throws ClassCastException if the application object is not XnappPreSalesMain; every
        // method here works through the database helper on it.
        mainApp = (XnappPreSalesMain) context.getApplicationContext();

        this.documentPrefix = "";
        this.documentNumber = 0;
        this.transferLocation = 0;
        this.locationType = 0;
        this.transmitIndicator = 0;
        this.voidIndicator = 0;
        this.inventoryKey = 0;
        this.geoCodeX = 0;
        this.geoCodeY = 0;
        this.userId = 0;
        this.invoiceNo="";
    }

    /**
     * Looks up the SQL text by name, runs it as a scalar query and casts the result to int; any
     * exception yields 0, which callers cannot tell apart from a real key of 0.
     */
    public final int getDetailKey() {
        int nextPrimaryKey = 0;

        String query;
        try {
            query = mainApp.database.getQueryText("clsInventoryTransactionControl_GetDetailKey");
            nextPrimaryKey = (int) mainApp.database.executeScalar(query);

        } catch (Exception e) {
            FileLogger.logException("getDetailKey", e, InventoryTransactionRecord.class.getSimpleName());
            nextPrimaryKey = 0;
        }
        return nextPrimaryKey;
    }

    public void setLocationType(byte locationType) {
        this.locationType = locationType;
    }

    public void setDocumentNumber(int documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setDocumentPrefix(String documentPrefix) {
        this.documentPrefix = documentPrefix;
    }

    public int insertRecord() {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        int detailKey = 0;

        try {

            // Location ID and route key are read from RouteControlDao at insert time rather than
            // from fields, so they follow whatever route is current when this runs.
            params.put("\\?LocationID", Integer.toString(RouteControlDao.getLocationId()));
            params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            params.put("\\?TransactionType", Byte.toString(transactionType));
            // The two string fields go through sqlQuoteOrNull, while numeric fields are written
            // unquoted via toString; a geo code of 0 becomes "0.0".
            params.put("\\?DocumentPrefix", AppUtils.sqlQuoteOrNull(documentPrefix));
            params.put("\\?DocumentNumber", Integer.toString(documentNumber));
            params.put("\\?TransferLocation", Integer.toString(transferLocation));
            params.put("\\?LocationType", Byte.toString(locationType));
            params.put("\\?TransmitIndicator", Byte.toString(transmitIndicator));
            params.put("\\?VoidIndicator", Byte.toString(voidIndicator));
            params.put("\\?InventoryKey", Integer.toString(inventoryKey));
            params.put("\\?GeoCodeX", Double.toString(geoCodeX));
            params.put("\\?GeoCodeY", Double.toString(geoCodeY));
            params.put("\\?UserID", Integer.toString(userId));
            params.put("\\?InvoiceNo", AppUtils.sqlQuoteOrNull(invoiceNo));

            mainApp.database.executeQuery("clsInventoryTransactionControl_InsertITCRecord", params);
            // The key is read only after the insert; if executeQuery throws, this call is skipped
            // and the catch sets the result to 0.
            detailKey = getDetailKey();

        } catch (Exception e) {
            FileLogger.logException("getInsertITCRecord", e, InventoryTransactionRecord.class.getSimpleName());
            detailKey = 0;
        }
        return detailKey;

    }

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public void setInventoryKey(int inventoryKey) {
        this.inventoryKey = inventoryKey;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setTransferLocation(int transferLocation) {
        this.transferLocation = transferLocation;
    }

    public void updateRecord(int detailKey) {

        try {
            // Built by joining two ints; the byte is widened, so detail key 5 with type 13 gives
            // "DetailKey = 5 AND TransactionType = 13".
            String where = "DetailKey = " + detailKey + " AND TransactionType = " + (int) transactionType;

            ContentValues values = new ContentValues();
            values.put("LocationType", Byte.toString(locationType));
            values.put("TransferLocation", Integer.toString(transferLocation));

            // Only LocationType and TransferLocation change, both passed as strings; nothing is
            // returned and a failure is only logged.
            mainApp.database.update(values, "RtInventoryTransactionControl", where, (String[]) null);

        } catch (Exception e) {
            FileLogger.logException("updateITCRecord", e, InventoryTransactionRecord.class.getSimpleName());
        }

    }


}
