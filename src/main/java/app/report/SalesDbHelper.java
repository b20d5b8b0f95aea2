package app.report;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

/**
 * The document data the invoice and order printouts read: PrintLogRepository's transaction items
 * and tax master look-ups, with the tax code of a tax id.
 */
public class SalesDbHelper extends PrintLogRepository {

    public SalesDbHelper(Context context) {
        super(context);
    }

    /** The items of a transaction (see getTransactionItems). */
    public Cursor queryItems(int transactionKey, int visitKey) {
        return getTransactionItems(transactionKey, visitKey);
    }

    /** The TaxCode of the tax master row with this TaxID, or "" when there is none. */
    public String getTaxCode(int taxId) {
        String taxCode = "";
        try {
            Cursor cursor = app.database.rawQuery("SELECT TaxCode FROM RtTAXMaster WHERE TaxID = ?",
                    new String[]{String.valueOf(taxId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    taxCode = cursor.getString(cursor.getColumnIndex("TaxCode"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTaxCode", ex, SalesDbHelper.class.getSimpleName());
        }
        return taxCode;
    }
}
