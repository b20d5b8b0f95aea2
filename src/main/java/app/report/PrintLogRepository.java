/*
 * Reads and maintains the print log table RtPrintLog, and reads tax master, transaction header and
 * transaction detail rows used when printing documents. Every method goes through the database
 * held by the application object cast in the constructor; the stored Context serves only as the
 * tag when errors are logged. Methods that return cursors hand them to the caller, who must close
 * them. The scalar lookups close their own cursor and fall back to a default (true, 0.0 or an
 * empty string) when no row is found or an error is logged. insertPrintLog adds log rows,
 * updatePrintLog raises their copy count, and isDocumentPrinted and getPrintableDocuments read
 * that count.
 */
package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.CustomerData;
import app.data.RouteControlDao;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Repository for database access to print log and related tables.
 */
public class PrintLogRepository {
    /**
     * Source of the database object that every query in this class runs against.
     */
    public XnappPreSalesMain app;
    public Context context;

    /**
     * The application context must be an XnappPreSalesMain; otherwise the cast throws here and no
     * repository is created.
     */
    public PrintLogRepository(Context con) {
        this.app = (XnappPreSalesMain) con.getApplicationContext();
        context = con;
    }

    /**
     * Check whether every logged document of the customer has been printed.
     *
     * @param customerID The customer.
     * @return false if any document has no printed copies, true otherwise.
     */
    public boolean isDocumentPrinted(int customerID) {
        // Starts true, so a customer with no print log rows counts as fully printed.
        boolean isDocumentPrinted = true;

        try {
            String strSQL = "SELECT NoofCopies FROM RtPrintLog " +
                    "WHERE CustomerID = " + customerID;

            // The customer ID is an int, so it is appended to the SQL text directly.
            Cursor printLog = app.database.rawQuery(strSQL, null);
            if (printLog != null) {

                if (printLog.moveToFirst()) {
                    do {

                        int copies = printLog.getInt(printLog.getColumnIndex("NoofCopies"));

                        // A single row with zero copies decides the result, so the scan stops at
                        // the first one it finds.
                        if (copies == 0) {
                            isDocumentPrinted = false;
                            break;
                        }

                    } while (printLog.moveToNext());
                }
                printLog.close();
            }
        } catch (Exception ex) {
            // When an error is logged, the value found up to that point is returned, which is true
            // unless a zero-copy row was already seen.
            FileLogger.logException("isDocumentPrinted", ex, context.getClass().getSimpleName());
        }

        return isDocumentPrinted;
    }

    /**
     * Return the Tax percentage.
     *
     * @param intTaxID The tax ID
     * @return The tax percentage.
     */
    public double getTaxPercentage(int intTaxID) {
        // Returned unchanged when the tax ID has no row or the query fails.
        double dblTaxPercentage = 0.0;

        try {
            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT TaxPercentage FROM RtTAXMaster ");
            sbSQL.append("WHERE TaxID = ").append(intTaxID);

            Cursor cursor = app.database.rawQuery(sbSQL.toString(), null);
            if (cursor != null) {
                // Only the first matching row is read if several rows share the tax ID.
                if (cursor.moveToFirst()) {
                    dblTaxPercentage = cursor.getDouble(cursor.getColumnIndex("TaxPercentage"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTaxPercentage", ex, context.getClass().getSimpleName());
        }
        return dblTaxPercentage;
    }

    /**
     * Return the tax description.
     *
     * @param intTaxID The tax ID
     * @return The tax description.
     */
    public String getTaxDescription(int intTaxID) {
        String strTaxDesc = "";

        try {
            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT TaxDescription FROM RtTAXMaster ");
            sbSQL.append("WHERE TaxID = ").append(intTaxID);

            Cursor cursor = app.database.rawQuery(sbSQL.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    strTaxDesc = cursor.getString(cursor.getColumnIndex("TaxDescription"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTaxDescription", ex, context.getClass().getSimpleName());
        }
        return strTaxDesc;
    }

    /**
     * The description of the tax master row with this TaxCode (the label of a VAT breakup line),
     * or "" when there is none.
     */
    public String getTaxDescription(String taxCode) {
        String taxDescription = "";
        try {
            // Unlike the int overload, the code is passed as a bound argument. A null code is
            // searched for as an empty code.
            Cursor cursor = app.database.rawQuery("SELECT TaxDescription FROM RtTAXMaster WHERE TaxCode = ?",
                    new String[]{taxCode == null ? "" : taxCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    taxDescription = cursor.getString(cursor.getColumnIndex("TaxDescription"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTaxDescription", ex, context.getClass().getSimpleName());
        }
        return taxDescription;
    }

    /**
     * Get the printable documents for the customer and delivery type.
     *
     * @param deliveryType The delivery type.
     * @param customerID   The customer.
     * @param isReturns    true for documents with a negative total quantity.
     * @return Cursor with printable transactions.
     */
    public Cursor getPrintableDocuments(int deliveryType, int customerID, boolean isReturns) {
        // Stays null if building or running the query fails, so callers must check for null before
        // using the cursor.
        Cursor cursor = null;

        try {
            StringBuilder cmdSql = new StringBuilder();
            cmdSql.append("SELECT CTH.RouteKey,");
            cmdSql.append("CTH.VisitKey,");
            cmdSql.append("CTH.TransactionKey, ");
            cmdSql.append("CTH.CustomerID, ");
            cmdSql.append("PL.DocumentNumber, ");
            cmdSql.append("PL.DocumentType, ");
            cmdSql.append("PL.NoofCopies, ");
            // Maps document type codes to labels. A type not listed here, such as 4, gets NULL as
            // its description because the CASE has no ELSE.
            cmdSql.append("CASE PL.DocumentType");
            cmdSql.append(" WHEN 1 THEN 'Order'");
            cmdSql.append(" WHEN 2 THEN 'Invoice'");
            cmdSql.append(" WHEN 3 THEN 'AR'");
            cmdSql.append(" WHEN 5 THEN 'Credit Note'");
            cmdSql.append(" WHEN 6 THEN 'Gift Issue'");
            cmdSql.append(" WHEN 7 THEN 'Exchange'");
            cmdSql.append(" END AS DocumentTypeDesc,");
            // Availability is 1 for a document never printed (zero copies) and 0 otherwise.
            // IsChecked is always 0 and is there for the caller to fill in.
            cmdSql.append("CASE");
            cmdSql.append(" NoofCopies");
            cmdSql.append(" WHEN 0 THEN CAST(1 AS BIT)");
            cmdSql.append(" ELSE CAST(0 AS BIT)");
            cmdSql.append(" END AS Availability, 0 AS IsChecked, ");
            cmdSql.append("SavedDocument ");
            cmdSql.append(" FROM RtCstTrnHeader as CTH ");
            // Header and log are matched on customer and on prefix, a dash and number; for
            // example, prefix INV and number 42 must equal the log's DocumentNumber INV-42.
            cmdSql.append("INNER JOIN RtPrintLog  AS PL ON CTH.CustomerID = PL.CustomerID AND (CTH.DocumentPrefix ||");
            cmdSql.append("'-'").append("|| CTH.DocumentNumber) = PL.DocumentNumber   ");
            cmdSql.append("WHERE ");
            cmdSql.append("DocumentType = ").append(deliveryType);
            cmdSql.append("  AND ");
            cmdSql.append("CTH.CustomerID = ").append(customerID);

            // A total quantity of zero counts as a sale, not a return.
            if (isReturns) {
                cmdSql.append(" AND CTH.TotalQuantity < 0");
            } else {
                cmdSql.append(" AND CTH.TotalQuantity >= 0");
            }

            // The open cursor passes to the caller, who must close it.
            cursor = app.database.rawQuery(cmdSql.toString(), null);

        } catch (Exception ex) {
            // Errors are logged under getTransactionList.
            FileLogger.logException("getTransactionList", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Get the items for the specified transaction key and visit key,
     * including the promotion type of each item.
     *
     * @param intTransactionKey The transaction key.
     * @param intVisitKey       The visit key
     * @return Transaction items cursor.
     */
    public Cursor getTransactionItems(int intTransactionKey, int intVisitKey) {
        Cursor cursor = null;

        try {

            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT A.ItemNumber, A.ItemQuantity, A.ItemPrice, A.ItemTotalPromotion, A.ItemExciseTax, ");
            sbSQL.append("A.IsFreeGood, A.TransactionType, A.ItemTaxAmount1, B.UnitsOfMeasure,B.SequenceNumber, ");
            sbSQL.append("B.ItemCode, B.ItemDescription, B.ItemDescriptionA, (A.ItemQuantity * ");
            // NetAmount is quantity times unit price plus deposit, less promotion, plus excise;
            // for example, 2 × (10 + 1 − 3 + 0.5) = 17.
            sbSQL.append("(A.ItemPrice + A.ItemDeposit - A.ItemTotalPromotion + A.ItemExciseTax)) As NetAmount, ");
            // Free goods always report promotion type 4. Other items take the code from the
            // promotion join, or NULL when no promotion row matched.
            sbSQL.append("CASE WHEN A.IsFreeGood = 1 THEN 4 ELSE C.PromotionTypeCode END PromotionTypeCode, ");
            sbSQL.append("B.EANNumber, B.TaxID AS TaxID ");
            sbSQL.append("FROM RtCstTrnDetailUOM As A ");
            sbSQL.append("INNER JOIN RtProduct AS B ON B.ItemNumber = A.ItemNumber ");
            // Promotion rows of type 4 are left out of the join. Because it is an outer join,
            // items without a promotion still appear, and an item matching several promotion rows
            // appears once for each.
            sbSQL.append("LEFT OUTER JOIN RtPromoDetailUOM AS C ON C.ItemNumber = ");
            sbSQL.append("B.ItemNumber AND C.RouteKey = A.RouteKey AND ");
            sbSQL.append("C.VisitKey = A.VisitKey AND C.TransactionKey = A.TransactionKey ");
            sbSQL.append("AND C.PromotionTypeCode <> 4 ");
            sbSQL.append("WHERE A.TransactionKey = ").append(intTransactionKey);
            sbSQL.append(" AND A.VisitKey = ").append(intVisitKey);
            cursor = app.database.rawQuery(sbSQL.toString(), null);

        } catch (Exception ex) {
            FileLogger.logException("getTransactionList", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Get the items for the specified transaction key and visit key,
     * without promotion details.
     *
     * @param intTransactionKey The transaction key.
     * @param intVisitKey       The visit key
     * @return Transaction items cursor.
     */
    public Cursor getTransactionItemsSimple(int intTransactionKey, int intVisitKey) {
        Cursor cursor = null;

        try {

            // Returns the same columns as getTransactionItems except PromotionTypeCode, and has no
            // promotion join, so promotion rows cannot add extra rows.
            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT A.ItemNumber, A.ItemQuantity, A.ItemPrice, A.ItemTotalPromotion, A.ItemExciseTax, ");
            sbSQL.append("A.IsFreeGood, A.TransactionType, A.ItemTaxAmount1, B.UnitsOfMeasure,B.SequenceNumber, ");
            sbSQL.append("B.ItemCode, B.ItemDescription, B.ItemDescriptionA, (A.ItemQuantity * ");
            sbSQL.append("(A.ItemPrice + A.ItemDeposit - A.ItemTotalPromotion + A.ItemExciseTax)) As NetAmount, ");
            sbSQL.append("B.EANNumber, B.TaxID AS TaxID ");
            sbSQL.append("FROM RtCstTrnDetailUOM As A ");
            sbSQL.append("INNER JOIN RtProduct AS B ON B.ItemNumber = A.ItemNumber ");
            sbSQL.append("WHERE A.TransactionKey = ").append(intTransactionKey);
            sbSQL.append(" AND A.VisitKey = ").append(intVisitKey);
            cursor = app.database.rawQuery(sbSQL.toString(), null);

        } catch (Exception ex) {
            FileLogger.logException("getTransactionList", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Insert into the print log.
     *
     * @param documentNumber The doc number.
     */
    public void insertPrintLog(String documentNumber, int deliveryType, String documentString) {

        try {
            // The document text is placed into SQL text rather than bound, so each single quote is
            // doubled; for example, O'Neil becomes O''Neil. A null document throws here, and that
            // error is logged with no row inserted.
            String inputString = documentString.replaceAll("'", "''");

            // A LinkedHashMap keeps the placeholders in the order they are put.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Route and customer come from the current static app state, not from the arguments.
            params.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
            params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
            // sqlQuoteOrNull prepares the document number for direct placement in the SQL text.
            params.put("\\?DocumentNumber", AppUtils.sqlQuoteOrNull(documentNumber));
            params.put("\\?DocumentType", String.valueOf(deliveryType));
            params.put("\\?SavedDocument", inputString);

            // The insert statement itself is looked up by its name, clsReportLog_InsertPrintLog.
            app.database.executeNamedStatement("clsReportLog_InsertPrintLog", params);
        } catch (Exception ex) {
            FileLogger.logException("insertPrintLog", ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Update the print log.
     *
     * @param documentNumber The delivery number.
     */
    public void updatePrintLog(String documentNumber) {

        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
            params.put("\\?DocumentNumber", AppUtils.sqlQuoteOrNull(documentNumber));

            // The named query is filled with customer and document number, and the returned string
            // is given to getLongValue to read the current copy count.
            String completeSQl = app.database.executeNamedQuery("clsReportLog_GetPrintLog", params);
            long intPrintCopies = app.database.getLongValue(completeSQl);
            ContentValues values = new ContentValues();
            // Increments the stored count by one; for example, 2 copies becomes 3.
            values.put("NoofCopies", intPrintCopies + 1);

            // The update matches on document number alone, so every log row with that number
            // receives the new count.
            String whereClause = "DocumentNumber = " + AppUtils.sqlQuoteOrNull(documentNumber);
            app.database.update(values, "RtPrintLog", whereClause, null);
        } catch (Exception ex) {
            FileLogger.logException("updatePrintLog", ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Deletes the transactional doc for deleted void transaction.
     */
    public void deletePrintLog(String strDocNo) {

        try {
            // Removes every log row with this document number, whatever the customer.
            String whereClause = "DocumentNumber = " + AppUtils.sqlQuoteOrNull(strDocNo);

            app.database.delete(whereClause, "RtPrintLog");

        } catch (Exception ex) {
            // Errors are logged under deleteVoidTransactionalDocs.
            FileLogger.logException("deleteVoidTransactionalDocs", ex, context.getClass().getSimpleName());
        }

    }


}
