/*
 * Holds, in static fields, the prefix and current number for each kind of document, plus an
 * inventory key, and exposes them through static getters. loadRtDocumentDetails fills the fields
 * from the rows a stored procedure returns, matching each row by its DocumentName.
 * setRtDocumentDetails runs a second procedure for one document name, and updateMaxDocumentNumber
 * writes a number straight into RtDocuments. The setters change only the in-memory value, so a
 * number is stored only when one of those two database methods runs. Each database method first
 * replaces the static app field with the application context of the Context it receives.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class RtDocumentDb {

    /**
     * Prefixes stay null until a matching row is loaded. A name missing from the rows leaves its
     * prefix and number at their previous values.
     */
    public static String invoicePrefix;
    public static String inventoryPrefix;
    public static String arPrefix;
    public static String orderPrefix;
    public static String internalArPrefix;
    public static String loyaltyPrefix;
    public static String deliveryNotePrefix;

    /**
     * Numbers are 0 until loaded. Each getter returns whatever was last loaded or set.
     */
    public static int invoiceNumber;
    public static int inventoryNumber;
    public static int arNumber;
    public static int internalArNumber;
    public static int orderNumber;
    public static int loyaltyNumber;
    public static int deliveryNoteNumber;
    public static int inventoryKey;

    public static void setDeliveryNoteNumber(int deliveryNoteNumber){RtDocumentDb.deliveryNoteNumber = deliveryNoteNumber;}

    public static int getInventoryNumber(){
        return inventoryNumber;
    }
    public static String getInventoryPrefix(){
        return inventoryPrefix;
    }
    public static String getInvoicePrefix() {return invoicePrefix;}
    public static String getLoyaltyPrefix() {return loyaltyPrefix;}
    public static String getArPrefix() { return arPrefix; }
    public static String getOrderPrefix() { return orderPrefix; }
    public static String getInternalArPrefix() { return internalArPrefix; }
    public static String getDeliveryNotePrefix() {return deliveryNotePrefix;}
    public static int getOrderNumber() { return orderNumber; }
    public static int getLoyaltyNumber() { return loyaltyNumber; }
    public static int getInvoiceNumber() { return invoiceNumber; }
    public static int getDeliveryNoteNumber() {return deliveryNoteNumber;}
    public static int getInternalArNumber() { return internalArNumber; }
    public static int getArNumber() {return arNumber;}
    public static int getInventoryKey() { return inventoryKey; }

    public static void setOrderNumber(int orderNumber) { RtDocumentDb.orderNumber = orderNumber; }
    public static void setLoyaltyNumber(int loyaltyNumber) { RtDocumentDb.loyaltyNumber = loyaltyNumber; }
    public static void setInvoiceNumber(int invoiceNumber) { RtDocumentDb.invoiceNumber = invoiceNumber; }
    public static void setInternalArNumber(int internalArNumber) { RtDocumentDb.internalArNumber = internalArNumber; }
    public static void setDeliveryNotePrefix(String deliveryNotePrefix){RtDocumentDb.deliveryNotePrefix = deliveryNotePrefix;}
    public static void setArNumber(int arNumber) { RtDocumentDb.arNumber = arNumber; }
    public static void setInventoryKey(int inventoryKey) { RtDocumentDb.inventoryKey = inventoryKey; }
    public static void setInventoryNumber(int inventoryNumber){ RtDocumentDb.inventoryNumber = inventoryNumber;}

    public static XnappPreSalesMain app;

    public static void loadRtDocumentDetails(Context activityContext) {
        app = (XnappPreSalesMain) activityContext.getApplicationContext();
        Cursor cursor = null;
        try {
            // This procedure takes no parameters. Empty SQL skips the query.
            String sql = app.database.getProcedureSql("clsRtDocuments_GetRtDocumentDetails");
            if (!sql.equals("")) {
                cursor = app.database.query(sql, null);
            }
            // An empty result leaves every field as it was.
            if (cursor.moveToFirst()) {
                do {
                    // Names are matched ignoring case, each row sets at most one document's
                    // fields, and an unknown name is ignored. Example: a row with DocumentName
                    // invoiceprefix, DocumentPrefix INV and DocumentNumber 120 sets invoicePrefix
                    // to INV and invoiceNumber to 120.
                    String documentName = cursor.getString(cursor.getColumnIndex("DocumentName"));
                    if (documentName.equalsIgnoreCase("InventoryPrefix")) {
                        RtDocumentDb.inventoryPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        // DocumentNumber is read as text and parsed. A non-numeric value throws
                        // NumberFormatException, which ends the loop there so later rows are not
                        // applied, and the exception is logged.
                        RtDocumentDb.inventoryNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("OrderPrefix")) {
                        RtDocumentDb.orderPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        RtDocumentDb.orderNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("InvoicePrefix")) {
                        RtDocumentDb.invoicePrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        RtDocumentDb.invoiceNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("ARPrefix")) {
                        RtDocumentDb.arPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        RtDocumentDb.arNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("InternalARPrefix")) {
                        RtDocumentDb.internalArPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        RtDocumentDb.internalArNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("CreditNotePrefix")) {
                        // credit note values are read but not stored
                        cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("LoyaltyPrefix")) {
                        RtDocumentDb.loyaltyPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        RtDocumentDb.loyaltyNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("InventoryKey")) {
                        // An InventoryKey row supplies only a number; its DocumentPrefix is not
                        // read.
                        RtDocumentDb.inventoryKey = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    } else if (documentName.equalsIgnoreCase("DeliveryNotePrefix")) {
                        setDeliveryNotePrefix(cursor.getString(cursor.getColumnIndex("DocumentPrefix")));
                        // This branch reads DocumentNumber with getInt and stores it through the
                        // setters, rather than parsing the text like the other branches.
                        setDeliveryNoteNumber(cursor.getInt(cursor.getColumnIndex("DocumentNumber")));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getRtDocumentDetails", ex, "DbRtDocument");
        } finally {
            // Closes the cursor when the loop did not, for example after an exception partway
            // through the rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static void setRtDocumentDetails(Context activiyContext, String documentName) {
        app = (XnappPreSalesMain) activiyContext.getApplicationContext();
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // The document name is the procedure's only parameter. Any failure is logged and not
            // rethrown, so the caller cannot tell whether the procedure ran.
            params.put("\\?DocumentName", documentName);
            app.database.executeProcedure("clsRtDocuments_SetRtDocumentDetails", params);
        } catch (Exception ex) {
            FileLogger.logException("setRtDocumentDetails", ex, "DbRtDocument");
        }
    }

    public static void updateMaxDocumentNumber(Context activityContext, String documentName, int documentNumber) {
        app = (XnappPreSalesMain) activityContext.getApplicationContext();
        try {

            ContentValues cv = new ContentValues();
            cv.put("DocumentNumber", documentNumber);
            String whereClause = "DocumentName = ?";
            // Updates each RtDocuments row whose DocumentName equals the name exactly, bound as a
            // parameter. The in-memory number in this class is left unchanged.
            app.database.update(cv, "RtDocuments", whereClause, new String[]{String.valueOf(documentName)});

        } catch (Exception ex) {
            FileLogger.logException("updateMaxDocumentNumber", ex, "DbRtDocument");
        }
    }

    // The names the first order screen and the writers use.
    public static int getLastDocumentNumber() { return getOrderNumber(); }
    /**
     * Writes the same orderNumber field that getOrderNumber and getLastDocumentNumber read, so a
     * change through either name shows in the other.
     */
    public static void setLastDocumentNumber(int orderNumber) { setOrderNumber(orderNumber); }
    /** Stores the document's advanced number (see setRtDocumentDetails). */
    public static void saveDocumentNumber(Context context, String documentName) { setRtDocumentDetails(context, documentName); }
}
