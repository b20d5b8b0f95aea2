/*
 * Loads a customer's open invoices and credit notes from the local database and records
 * collections against them: cash, cheque and credit-note lines, per-invoice AR detail, balance
 * updates, route credits and the printed receipt. The pending lists are cursors read through the
 * shared application database, with the query chosen by the static list type or by the licence
 * note. A save goes through insertCashTransactionHeader first, because it bumps the document
 * counter and stores the transaction key. insertArDetail, insertRecord and insertCcdRecords then
 * stamp that key on their rows. createCollectionReport runs last and reads the counter the header
 * just advanced.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.presales.finalise.InvoiceWriter;
import app.presales.finalise.TransactionFinaliser;
import app.report.BalanceReport;
import app.report.DocumentSorter;
import app.report.PrintLogRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CollectionsV2;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance is meant to carry a whole save: the header method writes transactionKey and every
 * later insert on the same instance reads it, so splitting a save across instances would write
 * rows under the default key 0.
 */
public class PaymentCollector {

    /**
     * Picks the query getPendingInvoices runs. The two aged variants are the only ones built from
     * named queries with a pending-days value; the others are inline SQL.
     */
    public enum InvoiceListType{
        AllInvoices,
        AgedInvoices,
        PositiveInvoices,
        PositiveAgedInvoices,
        Allocation
    }

    /**
     * Kept so methods that take no context parameter can still log with the caller's class name.
     */
    public Context context;
    /**
     * Set only by insertCashTransactionHeader after the header row is written; zero until then,
     * and reused by every AR and CCD insert that follows on this instance.
     */
    public int transactionKey;
    /**
     * Application object whose database field runs every query and transaction in this class.
     */
    public XnappPreSalesMain app;
    /**
     * Read once in the constructor, so a collector created before the route or visit changes keeps
     * the old keys for all rows it writes.
     */
    public int routeKey;
    public int visitKey;
    /**
     * Static, so one setting is shared by every instance; getPendingInvoices reads it at call time
     * rather than at construction.
     */
    public static InvoiceListType listType;

    /**
     * The cast to the application class throws ClassCastException if the context's application is
     * any other type, so construction fails before any key is read.
     */
    public PaymentCollector(Context context) {
        this.context = context;
        this.app = (XnappPreSalesMain) context.getApplicationContext();
        this.routeKey = RouteControlDao.getRouteKey();
        this.visitKey = VisitSession.getVisitKey();
    }

    /**
     * Must be called before getPendingInvoices; that method does not receive the list type as an
     * argument.
     */
    public static void setListType(InvoiceListType listType){
        PaymentCollector.listType = listType;
    }

    /**
     * Counts rows for the current customer and division whose balance is not zero, positive or
     * negative. Returns 0 both when there are none and when the query throws, so a caller cannot
     * tell the two apart.
     */
    public int countPendingInvoices() {
        int pendingInvoiceCount = 0;
        try {
            // The customer and division ids are ints joined straight into the text, so the
            // statement needs no parameter binding.
            String commandText = "SELECT Count(A.InvoiceNumber)" +
                    " FROM RtPendingInvoice As A" +
                    " LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber" +
                    " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                    " AND A.DivisionID = " + CreditControl.getDivisionId() +
                    " AND A.BalanceAmount <> 0 " ;

            // queryCount is used because the statement selects a single Count column.
            pendingInvoiceCount =  app.database.queryCount(commandText);

        } catch (Exception e) {
            FileLogger.logException("checkingPendingInvoice", e, PaymentCollector.class.getSimpleName());
        }
        return pendingInvoiceCount;
    }

    /**
     * type is matched against DocumentType, so one method serves any document kind. The result is
     * a cursor the caller owns and must close; it is null if the query throws.
     */
    public Cursor getPendingCreditNotes(int type) {
        Map<String, String> parametersDictionary = new LinkedHashMap<String, String>();
        String commandText = "";
        Cursor resultCursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            parametersDictionary.put("\\?CustomerID", Integer.toString(CustomerData.getCustomerId()));
            parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
            parametersDictionary.put("\\?RouteNumber", Integer.toString(RouteControlDao.getRouteNumber()));
            String licenseNote = LocationConfig.getLicenseNote();
            // Only the two licence notes named in AppConstants add a RouteNumber filter; any other
            // note, compared ignoring case, sees the customer's items from every route.
            if(!licenseNote.equalsIgnoreCase(AppConstants.licenseNoteA) && !licenseNote.equalsIgnoreCase(AppConstants.licenseNoteB)){
                // AlreadyPaid copies PaidAmount, AmountBal copies BalanceAmount and AmountPaid
                // starts at 0, so each row carries both its stored figures and a zeroed field for
                // the amount entered now; these aliases match the keys insertArDetail and
                // adjustPdcAmount read.
                commandText = "SELECT CustomerID, InvoiceNumber, InvoicePrefix, InvoiceDate, COALESCE(DueDate, '') AS DueDate, TotalInvoiceAmount, BalanceAmount," +
                        " PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(SAPNo, '') AS SAPNo, DivisionID," +
                        " COALESCE(LoyaltyPoints, 0) AS LoyaltyPoints, BalanceAmount As AmountBal" +
                        " FROM RtPendingInvoice WHERE CustomerID = " + CustomerData.getCustomerId() +
                        " AND DivisionID = " + CreditControl.getDivisionId() +
                        " AND BalanceAmount <> 0 AND DocumentType = " + type +
                        " ORDER BY InvoiceDate";
            }
            else{
                commandText = "SELECT CustomerID, InvoiceNumber, InvoicePrefix, InvoiceDate, COALESCE(DueDate, '') AS DueDate, TotalInvoiceAmount, BalanceAmount," +
                        " PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(SAPNo, '') AS SAPNo, DivisionID," +
                        " COALESCE(LoyaltyPoints, 0) AS LoyaltyPoints, BalanceAmount As AmountBal" +
                        " FROM RtPendingInvoice WHERE CustomerID = " + CustomerData.getCustomerId() +
                        " AND DivisionID = " + CreditControl.getDivisionId() +
                        " AND BalanceAmount <> 0 AND DocumentType = " + type +
                        " AND RouteNumber = " + RouteControlDao.getRouteNumber() +
                        " ORDER BY InvoiceDate";
            }
            if (!commandText.trim().equals(""))
                resultCursor = app.database.rawQuery(commandText, null);

        } catch (Exception e) {
            FileLogger.logException("getPendingInvoicesCreditNotes", e, getClass()
                    .getSimpleName());
            // Clearing the cursor here means any failure while building or running the query
            // yields null, never a partly set result.
            resultCursor = null;
        }
        finally {
            try {
                parametersDictionary.clear();
            } catch (Exception ex) {
                FileLogger.logException("getPendingInvoicesCreditNotes 1", ex,
                        PaymentCollector.class.getSimpleName());
            }
        }
        return resultCursor;
    }

    /**
     * Returns a cursor over the customer's open items shaped for the collection screen, or null
     * when listType has no query, the query text is empty or an exception occurs.
     */
    public Cursor getPendingInvoices(){
        Map<String, String> parametersDictionary = new LinkedHashMap<String, String>();
        Cursor resultCursor = null;
        String commandText = "";
        String commandName = "";
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            parametersDictionary.put("\\?CustomerID", Integer.toString(CustomerData.getCustomerId()));
            parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
            // Switching on a null enum throws NullPointerException, so if setListType was never
            // called the catch logs it and null is returned.
            switch (listType){
                case AllInvoices:
                    parametersDictionary.put("\\?RouteNumber", Integer.toString(RouteControlDao.getRouteNumber()));
                    // Two selects joined by UNION: document types 0, 2 and 3 link to order history
                    // by prefix plus number, while type 4 links either by prefix plus number when
                    // the number is above 0 or by prefix alone when it is 0. UNION also drops rows
                    // that come out identical in both halves, and the order puts rows by document
                    // type first, then date.
                    commandText = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate," +
                            " A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount," +
                            " A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid," +
                            " COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints," +
                            " A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A" +
                            " LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber" +
                            " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix " +
                            " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                            " AND A.DivisionID = " + CreditControl.getDivisionId() +
                            " AND A.BalanceAmount <> 0 AND A.DocumentType in (0,2,3)" +
                            " UNION" +
                            " SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount," +
                            " A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints," +
                            " A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A" +
                            " LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID" +
                            " AND ((B.SAPNo = A.InvoicePrefix || A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0))" +
                            " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix" +
                            " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                            " AND A.DivisionID = " + CreditControl.getDivisionId() +
                            " AND A.BalanceAmount <> 0 AND A.DocumentType = 4" +
                            " ORDER BY A.DocumentType,A.InvoiceDate" ;
                    break;
                case AgedInvoices:
                    // The pending-days value comes from credit control, so the aged lists change
                    // with that setting without changing this code.
                    parametersDictionary.put("\\?PendingDays", Integer.toString(CreditControl.getDaysOfInvoices()));
                    commandName = "clsCollections_GetPendingInvoicesAgedInvoices";
                    // The string returned by runNamedQuery is used as the SQL text; an empty or
                    // null return leaves the cursor null below.
                    commandText = app.database.runNamedQuery(commandName, parametersDictionary);
                    break;
                case PositiveInvoices:
                    // Unlike the other inline lists this one has no document-type filter; it keeps
                    // only rows whose balance is above zero, ordered by date.
                    commandText = "SELECT A.CustomerID, A.InvoiceNumber, A.InvoicePrefix, A.InvoiceDate, A.TotalInvoiceAmount, A.BalanceAmount," +
                            " A.PaidAmount, A.PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid,COALESCE(A.SAPNo, '') AS SAPNo, A.DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints," +
                            "  A.BalanceAmount As AmountBal,  A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource  FROM RtPendingInvoice As A" +
                            " LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID" +
                            " AND ((B.SAPNo = A.InvoicePrefix ||  A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0)) " +
                            " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix" +
                            " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                            " AND A.DivisionID = " + CreditControl.getDivisionId() +
                            " AND A.BalanceAmount > 0" +
                            " ORDER BY " +
                            " A.InvoiceDate";
                    break;
                case PositiveAgedInvoices:
                    parametersDictionary.put("\\?PendingDays", Integer.toString(CreditControl.getDaysOfInvoices()));
                    commandName = "clsCollections_GetPendingInvoicesPositiveAgedInvoices";
                    commandText = app.database.runNamedQuery(commandName, parametersDictionary);
                    break;
                case Allocation:
                    // Same shape as AllInvoices, but the first half also takes document types 1
                    // and 5, so allocation sees types 0, 1, 2, 3 and 5 plus type 4.
                    commandText = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate," +
                            " A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount," +
                            " A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid," +
                            " COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints," +
                            " A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A" +
                            " LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber" +
                            " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix" +
                            " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                            " AND A.DivisionID = " + CreditControl.getDivisionId() +
                            " AND A.BalanceAmount <> 0 AND A.DocumentType in (0,1,2,3,5)" +
                            " UNION" +
                            " SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount," +
                            " A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints," +
                            " A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A" +
                            " LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID" +
                            " AND ((B.SAPNo = A.InvoicePrefix || A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0))" +
                            " LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix" +
                            " WHERE A.CustomerID = " + CustomerData.getCustomerId() +
                            " AND A.DivisionID = " + CreditControl.getDivisionId() +
                            " AND A.BalanceAmount <> 0 AND A.DocumentType = 4" +
                            " ORDER BY A.DocumentType,A.InvoiceDate" ;
                    break;
            }

            // Guards the named-query cases: a missing or empty command skips rawQuery and the
            // method returns null.
            if(commandText != null && !commandText.equals(""))
                resultCursor = app.database.rawQuery(commandText, null);

        } catch (Exception e) {
            FileLogger.logException("getPendingInvoices", e, getClass()
                    .getSimpleName());
        }
        finally {
            try {
                parametersDictionary.clear();
            } catch (Exception ex) {
                FileLogger.logException("getPendingInvoices 1", ex,
                        PaymentCollector.class.getSimpleName());
            }
        }
        return resultCursor;
    }

    // Collect cash and cheque
    public String collectPayments(Context context, HashMap<String, HashMap<String, String>> pendingInvoices,
                                  HashMap<String, HashMap<String, String>> arDetails,
                                  HashMap<Integer, HashMap<String, String>> ccdData, String salesMode) {
        // Returns the receipt text from createCollectionReport, or an empty string when any step
        // fails or throws. The maps are keyed per invoice (pendingInvoices, arDetails) or per
        // payment line (ccdData), and pendingInvoices may be changed in place by adjustPdcAmount.
        String strData = "";
        try {
            // ccdData lines are split by TypeCode and PaymentIndicator: type 1 is counted as the
            // transaction amount, type 2 with C as credit notes, and type 2 with P as cheques. Any
            // other line is left out of these totals.
            double transAmount = 0;
            double creditNotesAmount = 0;
            double chequeAmount = 0;
            double totalAmount = 0;
            double cashAmount = 0;
            boolean processingSuccess = false;
            int totalLoyaltyPoints = 0;
            double loyaltyPoints = 0;

            //Get transaction amount
            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                // A line without a numeric TypeCode throws NumberFormatException here, which
                // aborts the whole collection before the transaction begins and returns an empty
                // string.
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 1) {
                    transAmount = transAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get credit notes apply amount
            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                // A type 2 line without a PaymentIndicator throws NullPointerException at equals,
                // with the same effect.
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 2 && ccdDetail.get("PaymentIndicator").equals("C")) {
                    creditNotesAmount = creditNotesAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get cheque amount
            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 2 && ccdDetail.get("PaymentIndicator").equals("P")) {
                    chequeAmount = chequeAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get total amount, cash amount
            cashAmount = transAmount + creditNotesAmount;
            // Example: a type 1 line of 100, a type 2 C line of 30 and a type 2 P line of 50 give
            // cashAmount 130 and totalAmount 180; only the 130 later lowers the customer balance.
            totalAmount = cashAmount + chequeAmount;

            //Calculate loyalty points
            for (String k : pendingInvoices.keySet()) {
                HashMap<String, String> invoiceDetails = pendingInvoices.get(k);
                // Points are earned only by invoices that receive money in this visit (AmountPaid
                // above 0) and end at a balance of exactly 0.
                if (Double.valueOf(invoiceDetails.get("AmountPaid")) > 0 && Double.valueOf(invoiceDetails.get("BalanceAmount")) == 0) {
                    loyaltyPoints = Double.valueOf(invoiceDetails.get("LoyaltyPoints"));
                    // The cast runs after each addition, so fractions are dropped one step at a
                    // time: points 2.5 then 3.7 give (int)2.5 = 2, then (int)(2 + 3.7) = 5.
                    totalLoyaltyPoints = (int) (totalLoyaltyPoints + loyaltyPoints);
                }
            }

            //Perform inserts and updates
            app.database.beginTransaction();
            // The inner try with finally makes sure endTransaction runs even when a step throws.
            try {
            // Must run first: it advances the document counter and sets transactionKey, which
            // every later insert writes into its rows. totalAmount is passed as both the AR amount
            // and the balance due.
            processingSuccess = insertCashTransactionHeader(context, totalAmount, totalLoyaltyPoints, salesMode, totalAmount);
            if (processingSuccess)
                processingSuccess = insertArDetail(context, arDetails);
            if (processingSuccess) {
                // adjustPdcAmount rewrites entries of pendingInvoices in place, so it must run
                // before updatePendingInvoices reads them; its return value is the same map and is
                // not needed.
                if (chequeAmount > 0.0)
                    adjustPdcAmount(chequeAmount, pendingInvoices);
                // The pending-invoice update is skipped when the AR detail insert fails, since
                // each step runs only if the one before returned true.
                processingSuccess = updatePendingInvoices(context, pendingInvoices);
            }
            if (processingSuccess)
                processingSuccess = insertCcdRecords(context, ccdData);
            if (processingSuccess) {
                //Update customer loyalty points
                CustomerData.updateCustomerPoints(context, totalLoyaltyPoints);
                // The licence note is upper-cased before the contains test, so any case of
                // SAMPLECO enables the route-credit update.
                if(LocationConfig.getLicenseNote().toUpperCase().contains("SAMPLECO"))
                    updateRouteCredits(pendingInvoices);

                // Only sales mode 1 with a positive cash part moves the customer balance. The
                // negated cash amount is passed, and cheques are left out.
                if(CustomerData.getSalesMode() == 1 && cashAmount>0d){
                    CreditControl.setCustomerBalance(-1*cashAmount);
                    CreditControl.refreshAgedDays();
                }

                //Create collections report
                strData = createCollectionReport(pendingInvoices, arDetails, ccdData, salesMode);
                // Reached only when every step returned true. A false step skips this call, so
                // endTransaction ends the transaction without it being marked successful.
                app.database.setTransactionSuccessful();
            }
            } finally {
                app.database.endTransaction();
            }

        } catch (Exception e) {
            // Any exception, including the parsing failures above, is logged, and the empty string
            // set at the start is returned.
            FileLogger.logException("paymentCollections", e, PaymentCollector.class.getSimpleName());
        }
        return strData;
    }

    /**
     * Like collectPayments but for money not tied to invoices. The header gets 0 loyalty points,
     * and pending invoices are neither adjusted nor updated. There is no route-credit or points
     * step.
     */
    public String collectOnAccountPayments(Context context, HashMap<String, HashMap<String, String>> pendingInvoices,
                                           HashMap<Integer, HashMap<String, String>> ccdData,
                                           HashMap<String, HashMap<String, String>> arDetails,
                                           String strSalesMode) {
        String strData = "";

        try {

            double transAmount = 0;
            double creditNotesAmount = 0;
            double chequeAmount = 0;
            double totalAmount = 0;
            double cashAmount = 0;

            //Get transaction amount
            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 1) {
                    transAmount = transAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get credit notes apply amount
            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 2 && ccdDetail.get("PaymentIndicator").equals("C")) {
                    creditNotesAmount = creditNotesAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get cheque amount

            for (Integer k : ccdData.keySet()) {
                HashMap<String, String> ccdDetail = ccdData.get(k);
                if (Integer.valueOf(ccdDetail.get("TypeCode")) == 2 && ccdDetail.get("PaymentIndicator").equals("P")) {
                    chequeAmount = chequeAmount + Double.valueOf(ccdDetail.get("Amount"));
                }
            }

            //Get total amount, cash amount
            cashAmount = transAmount + creditNotesAmount;
            totalAmount = cashAmount + chequeAmount;

            //Calculate loyalty points
            for (String s : pendingInvoices.keySet()) {
                HashMap<String, String> invoiceDetails = pendingInvoices.get(s);
                if (Double.valueOf(invoiceDetails.get("AmountPaid")) > 0 && Double.valueOf(invoiceDetails.get("BalanceAmount")) == 0) {
                    double invoiceLoyaltyPoints = Double.valueOf(invoiceDetails.get("LoyaltyPoints"));

                }
            }

            //Perform inserts and updates
            app.database.beginTransaction();
            // The header must still come first so transactionKey is set for the AR and CCD rows
            // written next.
            boolean proResult = insertCashTransactionHeader(context, totalAmount, 0, strSalesMode, totalAmount);
            if (proResult)
                proResult = insertArDetail(context, arDetails);
            if (proResult)
                proResult = insertCcdRecords(context, ccdData);
            if (proResult) {
                // Same rule as collectPayments: the balance moves only in sales mode 1 and only by
                // the cash and credit-note part.
                if(CustomerData.getSalesMode() == 1 && cashAmount>0d){
                    CreditControl.setCustomerBalance(-1*cashAmount);
                    CreditControl.refreshAgedDays();
                }
                //Create collections report
                strData = createCollectionReport(pendingInvoices, arDetails, ccdData, strSalesMode);
                // As in collectPayments, a failed step leaves this unreached and the transaction
                // is ended unmarked.
                app.database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            FileLogger.logException("paymentCollectionsOnAccount", e,
                    PaymentCollector.class.getSimpleName());
        }
        // Placed after the catch rather than in a finally. An exception handled above still
        // reaches this line, so the transaction is ended either way.
        app.database.endTransaction();
        return strData;
    }

    /**
     * Builds the receipt and the print-log XML for a save. It must run after
     * insertCashTransactionHeader, because it reads the counter the header just advanced rather
     * than advancing it itself.
     */
    public String createCollectionReport(HashMap<String, HashMap<String, String>> pendingInvoices,
                                       HashMap<String, HashMap<String, String>> arDetails,
                                       HashMap<Integer, HashMap<String, String>> ccdData,
                                       String salesMode) {
        String strData = "";
        try {
            HashMap<String, String> documentDetails = new HashMap<>();
            int docNo = 0;
            String mainDocPrefix = "";
            // The mode-to-counter mapping must mirror insertCashTransactionHeader. DIRECT reads
            // the internal AR counter, ALLOCATION reads the loyalty counter, and any other mode
            // reads the plain AR counter.
            switch (salesMode) {
                case "DIRECT":
                    docNo = RtDocumentDb.getInternalArNumber();
                    mainDocPrefix = RtDocumentDb.getInternalArPrefix();
                    break;
                case "ALLOCATION":
                    docNo = RtDocumentDb.getLoyaltyNumber();
                    mainDocPrefix = RtDocumentDb.getLoyaltyPrefix();
                    break;
                default:
                    docNo = RtDocumentDb.getArNumber();
                    mainDocPrefix = RtDocumentDb.getArPrefix();
                    break;
            }

            documentDetails.put("DocumentPrefix", mainDocPrefix);
            documentDetails.put("DocumentNumber", String.valueOf(docNo));
            // The date carries seconds, so two receipts in the same minute still get different
            // timestamps.
            String documentDateTime = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
            documentDetails.put("TransactionDateTime", documentDateTime);
            documentDetails.put("DivisionID", String.valueOf(CreditControl.getDivisionId()));

            //Create collections xml string
            StringWriter xmlString = DbCommon.createCollectionsXml(pendingInvoices, arDetails, ccdData, docNo, mainDocPrefix);
            // The log key joins prefix and number with a dash, e.g. prefix AR and number 42 give
            // AR-42.
            String ID = mainDocPrefix + "-" + String.valueOf(docNo);
            // The XML writer may be null, in which case a null body is logged under the same key
            // and type.
            new PrintLogRepository(context).insertPrintLog(ID, 3, xmlString != null ? xmlString.toString() : null);

            //Create collection printout
            DocumentSorter ds = new DocumentSorter();
            // The current order number is passed as text alongside the payment lines, AR details
            // and document details.
            strData = ds.sortDocuments(context,
                    String.valueOf(RtDocumentDb.getOrderNumber()),
                    ccdData, arDetails, documentDetails);

            //Create balance due report
            BalanceReport br = new BalanceReport();
            BalanceReport.BalanceEntry be = null;
            ArrayList<BalanceReport.BalanceEntry> balanceItems = new ArrayList<BalanceReport.BalanceEntry>();
            for (String k : pendingInvoices.keySet()) {
                HashMap<String, String> pendingInvoice = pendingInvoices.get(k);
                // Only invoices with no amount entered this visit are listed as still due. Each
                // entry shows the stored balance, date, number, prefix and total.
                if (AppUtils.parseDoubleSafe(pendingInvoice.get("AmountPaid")) == 0) {
                    be = br.new BalanceEntry();
                    be.setBalance(AppUtils.parseDoubleSafe(pendingInvoice.get("BalanceAmount")));
                    be.setDate(pendingInvoice.get("InvoiceDate"));
                    be.setInvoiceNumber(pendingInvoice.get("InvoiceNumber"));
                    be.setInvoicePrefix(pendingInvoice.get("InvoicePrefix"));
                    be.setAmount(AppUtils.parseDoubleSafe(pendingInvoice.get("TotalInvoiceAmount")));
                    balanceItems.add(be);
                }
            }
            // The balance section is appended after two blank lines. If an exception hits first,
            // the method returns whatever printout text was already built.
            strData += "\n\n" + br.buildReport(balanceItems);

        } catch (Exception e) {
            // Errors are logged rather than thrown, so callers inside a transaction still reach
            // setTransactionSuccessful with a partial receipt.
            FileLogger.logException("createCollectionReport", e, PaymentCollector.class.getSimpleName());
        }
        return strData;
    }

    /**
     * Writes an on-account payment as a header, one AR row via insertRecord, a generated TypeCode
     * 3 line for the full amount, then the caller's lines. No transaction is begun here, and each
     * step runs only if the previous one returned true.
     */
    public boolean saveOnAccountPayment(Context context, double totalAmount,double postedAmount,
                                         HashMap<Integer, HashMap<String, String>> ccdData, String salesMode){
        boolean bSaveTran = true;
        bSaveTran = insertCashTransactionHeader(context, totalAmount, postedAmount,
                salesMode, totalAmount);

        // insertRecord must follow the header so it writes under the new transactionKey.
        if (bSaveTran)
            bSaveTran = insertRecord(context, totalAmount, postedAmount);

        if (bSaveTran) {
            // The generated line uses indicator D and UpdateIndicator 0. Its amount is totalAmount
            // formatted by String.valueOf, e.g. 250.0.
            HashMap<Integer, HashMap<String, String>> ccdEntry = new HashMap<>();
            HashMap<String, String> ccdRecord = new HashMap<>();
            ccdRecord.put("TypeCode", "3");
            ccdRecord.put("CheckNumber", "");
            // Date, bank, branch and comment are quoted here because insertCcdRecords passes those
            // four fields through unchanged and quotes only CheckNumber.
            ccdRecord.put("CheckDate", AppUtils.sqlQuoteOrNull(""));
            ccdRecord.put("BankDetails", AppUtils.sqlQuoteOrNull(""));
            ccdRecord.put("BranchDetails", AppUtils.sqlQuoteOrNull(""));
            ccdRecord.put("Amount", String.valueOf(totalAmount));
            ccdRecord.put("PaymentIndicator", "D");
            ccdRecord.put("UpdateIndicator", "0");
            ccdRecord.put("Comment", AppUtils.sqlQuoteOrNull(""));
            ccdEntry.put(1, ccdRecord);
            // The generated line is inserted before the caller's lines, and the caller's lines are
            // skipped if it fails.
            bSaveTran = insertCcdRecords(context, ccdEntry);
            if (bSaveTran)
                bSaveTran = insertCcdRecords(context, ccdData);
        }

        return bSaveTran;

    }

    /**
     * Saves a deposit. The header gets depAmount as its AR amount and totalAmount as its balance
     * due. insertRecord receives depAmount as its total and totalAmount as its paid amount.
     */
    public boolean savePaymentWithDeposit(Context context, double depAmount, double cachAmt,
                                          String comment,
                                          HashMap<Integer, HashMap<String, String>> ccdData,
                                          double totalAmount, String transType) {
        boolean bSaveTran = true;
        // The transType string selects the counter and payment type, as it does for the sales mode
        // in other callers.
        bSaveTran = insertCashTransactionHeader(context, depAmount, 0, transType, totalAmount);
        if (bSaveTran)
            bSaveTran = insertRecord(context, depAmount, totalAmount);

        if (bSaveTran) {
            HashMap<Integer, HashMap<String, String>> ccdEntry = new HashMap<>();
            HashMap<String, String> ccdRecord = new HashMap<>();
            // A cash line is added only when the cash amount is above zero. With 0 or less the map
            // stays empty, and the insert below writes nothing and returns true.
            if (cachAmt > 0) {
                ccdRecord.put("TypeCode", "1");
                ccdRecord.put("CheckNumber", "");
                ccdRecord.put("CheckDate", AppUtils.sqlQuoteOrNull(""));
                ccdRecord.put("BankDetails", AppUtils.sqlQuoteOrNull(""));
                ccdRecord.put("BranchDetails", AppUtils.sqlQuoteOrNull(""));
                ccdRecord.put("Amount", String.valueOf(cachAmt));
                ccdRecord.put("PaymentIndicator", "D");
                ccdRecord.put("UpdateIndicator", "0");
                ccdRecord.put("Comment", AppUtils.sqlQuoteOrNull(comment));
                ccdEntry.put(1, ccdRecord);
            }
            // Runs even when the map is empty, so bSaveTran stays true and the caller's lines are
            // still written.
            bSaveTran = insertCcdRecords(context, ccdEntry);

            if (bSaveTran)
                bSaveTran = insertCcdRecords(context, ccdData);
        }
        return bSaveTran ;
    }

    /**
     * Writes one AR detail row for the current invoice under the current transactionKey. It also
     * records a printable entry in TransactionFinaliser.arPartialAmount. Returns false only if an
     * exception is thrown.
     */
    public final boolean insertRecord(Context context, double totalAmount, double paidAmount) {
        Map<String, String> parametersDictionary = new LinkedHashMap<>();
        HashMap<String, String> partialAmount = new HashMap<>();
        // Invoices with the payment amount, kept for printing
        TransactionFinaliser.arPartialAmount = new HashMap<>();
        // The shared print map was replaced before this try, so after a failure it is left empty
        // rather than holding a previous invoice.
        try {
            double adjustAmount = InvoiceWriter.getAdjustment();
            parametersDictionary.put("\\?RouteKey", Integer.toString(routeKey));
            parametersDictionary.put("\\?VisitKey", Integer.toString(visitKey));
            parametersDictionary.put("\\?TransactionKey", Integer.toString(transactionKey));
            parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
            parametersDictionary.put("\\?InvoicePrefix", RtDocumentDb.getInvoicePrefix());
            parametersDictionary.put("\\?InvoiceNumber", String.valueOf(RtDocumentDb.getInvoiceNumber()));
            // With an adjustment above zero the full total is written as paid; otherwise the paid
            // amount is. Example: total 500, paid 200, adjustment 0 writes 200.0, while adjustment
            // 5 writes 500.0.
            parametersDictionary.put("\\?AmountPaid", adjustAmount > 0 ? String.valueOf(totalAmount) : String.valueOf(paidAmount));
            partialAmount.put("AlreadyPaid", "0");
            // Stored as text for printing: total 500 and paid 200 give 300.0.
            partialAmount.put("BalanceAmount", String.valueOf(totalAmount - paidAmount));
            partialAmount.put("PaidAmount", String.valueOf(paidAmount));
            partialAmount.put("InvoicePrefix", AppUtils.nullToEmpty(RtDocumentDb.getInvoicePrefix()));
            partialAmount.put("InvoiceNumber", String.valueOf(RtDocumentDb.getInvoiceNumber()));
            partialAmount.put("TotalInvoiceAmount", "0");
            partialAmount.put("InvoiceDate", AppUtils.formatCurrentDate("dd/MM/yy"));
            // Key format is prefix, dash, number, e.g. INV-17. A second call for the same invoice
            // would overwrite, but the map is recreated on each call anyway.
            String key = RtDocumentDb.getInvoicePrefix() + "-" + RtDocumentDb.getInvoiceNumber();
            TransactionFinaliser.arPartialAmount.put(key, partialAmount);
            app.database.runNamedQuery("clsCollections_InsertARDetail_Invoice", parametersDictionary);
            // The extra row for the adjustment is written only when frameCount is 1. It reuses the
            // same dictionary, and its put calls overwrite every placeholder, so no value from the
            // first row carries over.
            if (adjustAmount > 0 && AppConfig.frameCount == 1) {
                //Save record with invoice number 0 for the adjustment amount
                parametersDictionary.put("\\?RouteKey", Integer.toString(routeKey));
                parametersDictionary.put("\\?VisitKey", Integer.toString(visitKey));
                parametersDictionary.put("\\?TransactionKey", Integer.toString(transactionKey));
                parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
                // The blank prefix is passed through sqlQuoteOrNull so the named query receives it
                // in quoted form.
                parametersDictionary.put("\\?InvoicePrefix", AppUtils.sqlQuoteOrNull(""));
                parametersDictionary.put("\\?InvoiceNumber", "0");
                parametersDictionary.put("\\?AmountPaid", String.valueOf(adjustAmount));
                app.database.runNamedQuery("clsCollections_InsertARDetail_Invoice", parametersDictionary);
            }
        } catch (Exception e) {
            FileLogger.logException("insertRecord", e, getClass().getSimpleName());
            return false;
        } finally {
            parametersDictionary.clear();
        }
        return true;
    }

    /**
     * Writes AR detail rows under the current transactionKey, so insertCashTransactionHeader must
     * have run first on this instance. Returns false if any step throws; rows written before the
     * throw are left to the caller's transaction.
     */
    public final boolean insertArDetail(Context context, HashMap<String, HashMap<String, String>> arDetails) {
        boolean bInsertRW = true;
        String commandText = "clsCollections_InsertARDetail";
        Map<String, String> parametersDictionary = new LinkedHashMap<>();
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            // The on-account flag is a static on the form class, so it decides the mode here
            // without being passed in.
            if(CollectionsV2.isOnAccount){
                // Only the first entry is recorded, with invoice number 0
                Iterator<String> keys = arDetails.keySet().iterator();
                // HashMap order is unspecified, so the first entry is whichever the map yields
                // first. An empty map looks up the key "" and gets null, so item.get throws and
                // the method returns false.
                HashMap<String, String> item = arDetails.get(keys.hasNext() ? keys.next() : "");
                parametersDictionary.put("\\?RouteKey", Integer.toString(routeKey));
                parametersDictionary.put("\\?VisitKey", Integer.toString(visitKey));
                parametersDictionary.put("\\?TransactionKey", Integer.toString(transactionKey));
                parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
                parametersDictionary.put("\\?InvoicePrefix", item.get("InvoicePrefix"));
                // On-account rows always use invoice number 0, whatever number the entry holds.
                // The prefix and date still come from the entry.
                parametersDictionary.put("\\?InvoiceNumber", Integer.toString(0));
                parametersDictionary.put("\\?AmountPaid", String.valueOf(item.get("PaidAmount")));
                parametersDictionary.put("\\?InvoiceDate", item.get("InvoiceDate"));
                app.database.runNamedQuery(commandText, parametersDictionary);
            }
            else {
                double paidAmount, alreadyPaid, amountPaid;
                String invoiceDate = "";

                for (String key : arDetails.keySet()) {
                    HashMap<String, String> item = arDetails.get(key);
                    paidAmount = Double.valueOf(item.get("PaidAmount"));
                    alreadyPaid = Double.valueOf(item.get("AlreadyPaid"));
                    // Only the amount added in this visit is written: PaidAmount 150 with
                    // AlreadyPaid 100 gives 50. Entries where the two match are skipped.
                    amountPaid = paidAmount - alreadyPaid;
                    if (amountPaid != 0) {
                        invoiceDate = item.get("InvoiceDate");
                        parametersDictionary.put("\\?RouteKey", Integer.toString(routeKey));
                        parametersDictionary.put("\\?VisitKey", Integer.toString(visitKey));
                        parametersDictionary.put("\\?TransactionKey", Integer.toString(transactionKey));
                        parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
                        parametersDictionary.put("\\?InvoicePrefix", item.get("InvoicePrefix"));
                        parametersDictionary.put("\\?InvoiceNumber", item.get("InvoiceNumber"));
                        parametersDictionary.put("\\?AmountPaid", String.valueOf(amountPaid));
                        parametersDictionary.put("\\?InvoiceDate", invoiceDate);
                        app.database.runNamedQuery(commandText, parametersDictionary);
                        // When the keep flag is set, the caller's entry is overwritten with the
                        // amount added here, so later readers of arDetails see 50, not 150.
                        if (CollectionsV2.keepPaidAmounts) {
                            item.put("PaidAmount", String.valueOf(amountPaid));
                        }
                    }
                    // Cleared on every pass, including skipped ones, so no placeholder from one
                    // invoice reaches the next.
                    parametersDictionary.clear();
                }

                //Save record with invoice number 0 for the adjustment amount
                double adjustAmount = InvoiceWriter.getAdjustment();
                // The date used comes from the last entry that was written, in map order. If no
                // entry was written it is still the initial empty string.
                if (adjustAmount > 0 && AppConfig.frameCount == 1) {
                    parametersDictionary.put("\\?RouteKey", Integer.toString(routeKey));
                    parametersDictionary.put("\\?VisitKey", Integer.toString(visitKey));
                    parametersDictionary.put("\\?TransactionKey", Integer.toString(transactionKey));
                    parametersDictionary.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));
                    parametersDictionary.put("\\?InvoicePrefix", AppUtils.sqlQuoteOrNull(""));
                    parametersDictionary.put("\\?InvoiceNumber", "0");
                    parametersDictionary.put("\\?AmountPaid", String.valueOf(adjustAmount));
                    parametersDictionary.put("\\?InvoiceDate", invoiceDate);
                    app.database.runNamedQuery(commandText, parametersDictionary);
                }
            }
        } catch (Exception e) {
            // Setting the flag before logging means the method reports failure even if logging
            // itself throws.
            bInsertRW = false;
            FileLogger.logException("insertARDetail", e, context.getClass()
                    .getSimpleName());
        }
        return bInsertRW;
    }

    /**
     * Advances the document counter that matches transType, writes the transaction header, and
     * stores the new transactionKey. Returns true only when every step completes.
     */
    public final boolean insertCashTransactionHeader(Context context, double arAmount,
                                                double loyaltyPoints, String transType, double balanceDue) {
        boolean bInsertCTH = false;
        TransactionRecord transactionRecord;
        int landPaymentType = 0;
        String currDocumentPrefix = "";
        String DocumentPrefixType = "";
        int currDocumentNumber = 0;
        try {

            // A switch on a null String throws NullPointerException, which the catch turns into a
            // false result without touching any counter.
            switch (transType) {
                case "DIRECT":
                    // Insert internal AR
                    currDocumentNumber = RtDocumentDb.getInternalArNumber() + 1;
                    // The counter is stored as incremented before the header is written. For
                    // example, a counter at 41 is set to 42 and the header uses 42.
                    RtDocumentDb.setInternalArNumber(currDocumentNumber);
                    currDocumentPrefix = RtDocumentDb.getInternalArPrefix();
                    landPaymentType = 0;
                    DocumentPrefixType = "InternalARPrefix";
                    break;
                case "ALLOCATION":
                    // ALLOCATION uses the loyalty counter with payment type 1.
                    currDocumentNumber = RtDocumentDb.getLoyaltyNumber() + 1;
                    RtDocumentDb.setLoyaltyNumber(currDocumentNumber);
                    currDocumentPrefix = RtDocumentDb.getLoyaltyPrefix();
                    landPaymentType = 1;
                    DocumentPrefixType = "LoyaltyPrefix";
                    break;
                default:
                    // Insert AR
                    currDocumentNumber = RtDocumentDb.getArNumber() + 1;
                    // Any mode other than DIRECT or ALLOCATION falls here and uses the plain AR
                    // counter with payment type 1. DIRECT alone uses payment type 0.
                    RtDocumentDb.setArNumber(currDocumentNumber);
                    currDocumentPrefix = RtDocumentDb.getArPrefix();
                    landPaymentType = 1;
                    DocumentPrefixType = "ARPrefix";
                    break;
            }

            //Create transaction record
            transactionRecord = new TransactionRecord(context);
            transactionRecord.setOrderType(3);
            transactionRecord.setDocumentNumber(currDocumentNumber);
            transactionRecord.setDocumentPrefix(currDocumentPrefix);
            transactionRecord.setDivisionId(CreditControl.getDivisionId());
            // Which amount becomes the balance due depends on frameCount. The two differ only for
            // callers that pass different values, such as savePaymentWithDeposit.
            if (AppConfig.frameCount == 1) {
                transactionRecord.setBalanceDueAmount(balanceDue);
            } else {
                transactionRecord.setBalanceDueAmount(arAmount);
            }
            // The loyalty value is truncated to an int, so 7.9 is stored as 7.
            transactionRecord.setLoyaltyPoints((int) (loyaltyPoints));
            transactionRecord.setPaymentType((byte) landPaymentType);

            transactionRecord.insertTransactionHeader(CustomerData.getCustomerId());
            // Read from a static on TransactionRecord right after the insert. Every later row in
            // this save carries the key stored here.
            transactionKey = TransactionRecord.getTransactionKey();

            // The prefix-type name tells setRtDocumentDetails which counter to save:
            // InternalARPrefix, LoyaltyPrefix or ARPrefix.
            RtDocumentDb.setRtDocumentDetails(context, DocumentPrefixType);
            bInsertCTH = true;

        } catch (Exception e) {
            FileLogger.logException("insertCTH", e, PaymentCollector.class.getSimpleName());
        }
        return bInsertCTH;
    }

    /**
     * Writes one row per payment line under the current routeKey, visitKey and transactionKey. An
     * empty map writes nothing and returns true, and an exception stops the loop and returns
     * false.
     */
    public final boolean insertCcdRecords(Context context, HashMap<Integer, HashMap<String, String>> ccdData) {
        Map<String, String> parametersDictionary = new LinkedHashMap<String, String>();
        boolean bResult = true;
        try {
            String commandText = "";
            HashMap<String, String> ccdRecord = new HashMap<String, String>();

            // Connect to database
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            // Insert to database
            commandText = "clsCollections_InsertCCD";
            // The keys are Integers in a HashMap, so rows are written in map order, not
            // necessarily in key order.
            for (Integer k : ccdData.keySet()) {
                ccdRecord = ccdData.get(k);
                parametersDictionary.put("\\?RouteKey", String.valueOf(routeKey));
                parametersDictionary.put("\\?VisitKey", String.valueOf(visitKey));
                parametersDictionary.put("\\?TransactionKey", String.valueOf(transactionKey));
                parametersDictionary.put("\\?TypeCode", ccdRecord.get("TypeCode"));
                // Only CheckNumber is quoted here. CheckDate, BankDetails, BranchDetails and
                // Comment must arrive already quoted, as the two save methods above prepare them.
                parametersDictionary.put("\\?CheckNumber", AppUtils.sqlQuoteOrNull(ccdRecord.get("CheckNumber")));
                parametersDictionary.put("\\?CheckDate", ccdRecord.get("CheckDate"));
                parametersDictionary.put("\\?BankDetails", ccdRecord.get("BankDetails"));
                parametersDictionary.put("\\?BranchDetails", ccdRecord.get("BranchDetails"));
                parametersDictionary.put("\\?Amount", ccdRecord.get("Amount"));
                parametersDictionary.put("\\?PaymentIndicator", ccdRecord.get("PaymentIndicator"));
                parametersDictionary.put("\\?UpdateIndicator", ccdRecord.get("UpdateIndicator"));
                parametersDictionary.put("\\?Comment", ccdRecord.get("Comment"));
                app.database.runNamedQuery(commandText, parametersDictionary);
            }

        } catch (Exception e) {
            // Lines inserted before the failure are not removed here; undoing them depends on the
            // caller's transaction.
            bResult = false;
            FileLogger.logException("updateCCD", e, context.getClass()
                    .getSimpleName());
        } finally {
            parametersDictionary.clear();
        }
        return bResult;
    }

    /**
     * For each invoice paid this visit, finds the customer's route-credit rows with the same
     * number and prefix. It raises each matching row's received amount by the smaller of the
     * payment and the credit still open. Failures are logged and the cursor is always closed.
     */
    public final void updateRouteCredits(HashMap<String, HashMap<String, String>> pendingInvoices) {
        Cursor routeCredits = null;
        try {
            routeCredits = getRouteCredits();
            // moveToFirst returning false means the customer has no route credits, so nothing is
            // updated.
            if (routeCredits != null && routeCredits.moveToFirst()) {
                for (String key : pendingInvoices.keySet()) {
                    HashMap<String, String> item = pendingInvoices.get(key); //paid invoice
                    double creditAmount = 0, receivedAmount = 0, availableCredit = 0, saveAmount = 0;
                    // The test compares text, so only an AmountPaid of exactly "0" counts as
                    // unpaid here.
                    if (!item.get("AmountPaid").equals("0")) {
                        // The cursor is rewound for each invoice so every invoice is checked
                        // against every credit row.
                        routeCredits.moveToFirst();
                        do {
                            // Both number and prefix must match as strings, so a number stored as
                            // 17 in one place and 17.0 in the other would not match.
                            if (item.get("InvoiceNumber").equals(routeCredits.getString(routeCredits.getColumnIndex("InvoiceNumber"))) &&
                                    item.get("InvoicePrefix").equals(routeCredits.getString(routeCredits.getColumnIndex("InvoicePrefix")))) {

                                creditAmount = AppUtils.parseDoubleSafe(routeCredits.getString(routeCredits.getColumnIndex("CreditAmount")));
                                receivedAmount = AppUtils.parseDoubleSafe(routeCredits.getString(routeCredits.getColumnIndex("ReceivedAmount")));
                                // Example: credit 1000 with 400 received leaves 600 available. A
                                // payment of 250 then raises received to 650, while a payment of
                                // 800 is capped at 600, giving 1000.
                                availableCredit = creditAmount - receivedAmount;

                                // Rounding to the configured decimal places stops tiny floating
                                // leftovers, such as 0.0000001, from counting as open credit.
                                availableCredit = AppUtils.roundValue(availableCredit, AppStartup.getDecimalPlaces());

                                if (availableCredit > 0) {

                                    // This picks the smaller of the amount paid and the credit
                                    // still available.
                                    if (AppUtils.parseDoubleSafe(item.get("AmountPaid")) < availableCredit) {
                                        saveAmount = AppUtils.parseDoubleSafe(item.get("AmountPaid"));
                                    } else {
                                        saveAmount = availableCredit;
                                    }

                                    receivedAmount = receivedAmount + saveAmount;

                                    // The new total is written at once, but the cursor still holds
                                    // the old value, so a later invoice matching the same row
                                    // starts from the figure read at the start.
                                    updateRouteCreditReceived(context, receivedAmount, item.get("InvoiceNumber"), item.get("InvoicePrefix"));

                                }
                            }
                        } while (routeCredits.moveToNext());

                    }
                }
            }
        }
        catch(Exception ex){
            FileLogger.logException("UpdateRouteCredits", ex, context.getClass().getSimpleName());
        }
        finally {
            // Closing here covers both the normal path and an exception thrown part way through
            // the scan.
            if (routeCredits != null)
                routeCredits.close();
        }
    }

    /**
     * Sets the absolute received amount for one route credit of the current customer, replacing
     * the stored value rather than adding to it. Errors are only logged.
     */
    public final void updateRouteCreditReceived(Context context, double receivedAmount, String invoiceNumber, String invoicePrefix) {
        String commandText = "";
        try {

            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // The number and prefix are compared as quoted text with single quotes doubled. The
            // amount is written as Java prints a double, e.g. 650.0.
            commandText = "UPDATE RtRouteCredits SET ReceivedAmount = " + receivedAmount + " WHERE CustomerID = " + CustomerData.getCustomerId() + " AND InvoiceNumber  = '" + escapeSqlLiteral(invoiceNumber) + "'" +
                          " AND InvoicePrefix  = '" + escapeSqlLiteral(invoicePrefix) + "'";

            app.database.executeSql(commandText);
        }
        catch(Exception ex){
            FileLogger.logException("updateRouteCreditsReceivedAmt", ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Returns a cursor over all route credits of the current customer, or null on error. The
     * caller must close it, as updateRouteCredits does in its finally block.
     */
    public final Cursor getRouteCredits(){
        String commandText = "";
        try {
            commandText = "SELECT InvoicePrefix,InvoiceNumber,TotalInvoiceAmount,CreditAmount,ReceivedAmount From RtRouteCredits where CustomerID  = " + CustomerData.getCustomerId();
            return app.database.rawQuery(commandText, null);
        }
        catch(Exception ex){
            FileLogger.logException("getRouteCreditsCursor", ex, context.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Writes the new balance and paid amount for each invoice in the map. It returns false on the
     * first exception, after any earlier updates have already run.
     */
    public final boolean updatePendingInvoices(Context context, HashMap<String, HashMap<String, String>> pendingInvoices) {
        String commandName = "";
        boolean bUpdateInvoice = true;

        HashMap<String, String> invoiceItem;
        Map<String, String> parametersDictionary = new LinkedHashMap<String, String>();
        try {
            // Connect to database
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            for (String key : pendingInvoices.keySet()) {
                invoiceItem = pendingInvoices.get(key);

                // Invoices with payment amount of 0 are skipped.
                if (!invoiceItem.get("PaidAmount").equals("0.0")) {
                    // Update to database
                    commandName = "clsCollections_UpdatePendingInvoice";
                    // The skip test compares text, so only a PaidAmount of exactly "0.0" is
                    // skipped. A value of "0" or "0.00" is still written.
                    parametersDictionary.put("\\?InvoiceNumber", invoiceItem.get("InvoiceNumber"));
                    // The prefix is quoted here, while the number, balance and paid amount go in
                    // as they stand.
                    parametersDictionary.put("\\?InvoicePrefix", AppUtils.sqlQuoteOrNull(invoiceItem.get("InvoicePrefix")));
                    parametersDictionary.put("\\?BalanceAmount", invoiceItem.get("BalanceAmount"));
                    parametersDictionary.put("\\?PaidAmount", invoiceItem.get("PaidAmount"));
                    app.database.runNamedQuery(commandName, parametersDictionary);
                }
            }
        } catch (Exception e) {
            // The loop stops at the failing invoice, so later invoices in the map are not updated.
            bUpdateInvoice = false;
            FileLogger.logException("updatePendingInvoice", e, context.getClass()
                    .getSimpleName());
        } finally {
            parametersDictionary.clear();
        }
        return bUpdateInvoice;
    }

    /**
     * Spreads the cheque total over invoices in map order and puts a rebuilt entry back under each
     * visited key. Each rebuilt entry holds only AmountBal, BalanceAmount, PaidAmount,
     * InvoicePrefix, AmountPaid, LoyaltyPoints and InvoiceNumber, with numbers formatted as
     * floats. Replacing values of existing keys is not a structural change, so iterating keySet
     * meanwhile does not throw.
     */
    public final HashMap<String, HashMap<String, String>> adjustPdcAmount(double cheqTotal, HashMap<String, HashMap<String, String>> invoicesDictionary ){
        String invoiceNumber = "", invoicePrefix = "";
        float balanceAmount = 0, amountPaid = 0, alreadyPaid = 0, loyaltyPoints = 0;
        try {
            // HashMap order is unspecified, so which invoices the cheque covers depends on the
            // map, not on invoice date.
            for (String key : invoicesDictionary.keySet()) {
                HashMap<String, String> item = new HashMap<String, String>();
                HashMap<String, String> invoiceItem = invoicesDictionary.get(key);
                float paidAmt = 0, baleAmt = 0;
                balanceAmount = Float.valueOf(invoiceItem.get("AmountBal"));
                alreadyPaid = Float.valueOf(invoiceItem.get("PaidAmount"));
                amountPaid = Float.valueOf(invoiceItem.get("AmountPaid"));
                loyaltyPoints = Float.valueOf(invoiceItem.get("LoyaltyPoints"));
                invoicePrefix = invoiceItem.get("InvoicePrefix");
                invoiceNumber = invoiceItem.get("InvoiceNumber");

                // Example: a cheque of 300 against AmountPaid 200 then 150. The first invoice
                // leaves 100, the second takes the other branch and sets the remainder to 0, and
                // the loop stops there.
                if (cheqTotal >= Double.valueOf(invoiceItem.get("AmountPaid"))) {
                    baleAmt = Float.valueOf(invoiceItem.get("BalanceAmount"));
                    paidAmt = Float.valueOf(invoiceItem.get("AmountPaid"));
                    // Subtracting a float from the double keeps float precision error, so a
                    // remainder that should be 0 may not equal 0 exactly and the loop may go on.
                    cheqTotal = cheqTotal - paidAmt;
                    item.put("AmountBal", String.valueOf(balanceAmount));
                    item.put("BalanceAmount", String.valueOf(baleAmt));
                    item.put("PaidAmount", String.valueOf(alreadyPaid));
                    item.put("InvoicePrefix", AppUtils.nullToEmpty(invoicePrefix));
                    item.put("AmountPaid", String.valueOf(amountPaid));
                    item.put("LoyaltyPoints", String.valueOf(loyaltyPoints));
                    item.put("InvoiceNumber", invoiceNumber);
                }
                else {
                    // Here the remaining cheque amount is less than what was entered for this
                    // invoice, so this invoice ends the spread.
                    baleAmt = Float.valueOf(invoiceItem.get("BalanceAmount"));
                    item.put("AmountBal", String.valueOf(balanceAmount));
                    item.put("BalanceAmount", String.valueOf(baleAmt));
                    item.put("PaidAmount", String.valueOf(alreadyPaid));
                    item.put("InvoicePrefix", AppUtils.nullToEmpty(invoicePrefix));
                    item.put("AmountPaid", String.valueOf(amountPaid));
                    item.put("LoyaltyPoints", String.valueOf(loyaltyPoints));
                    item.put("InvoiceNumber", invoiceNumber);
                    invoicesDictionary.put(key, item);
                    // The remainder is set to 0 so the check below puts the entry and breaks out
                    // of the loop.
                    cheqTotal = 0;
                }
                // Together with the next test, this puts every visited entry back into the map;
                // the second test also stops the loop once the cheque is used up.
                if (cheqTotal != 0)
                    invoicesDictionary.put(key, item);
                if (cheqTotal == 0) {
                    invoicesDictionary.put(key, item);
                    break;
                }
            }
        } catch (Exception e) {
            // On an exception the map is returned as it stands, possibly with only some entries
            // rebuilt.
            FileLogger.logException("adjustPDCAmount", e, PaymentCollector.class.getSimpleName());
        }
        return invoicesDictionary;
    }

    /**
     * Reports whether a cheque with this number and bank already exists. Both values have their
     * single quotes escaped before they go into the named query, and false comes back on an empty
     * query text or any error.
     */
    public boolean checkNumberExists(String refNo, String bankDetails){
        boolean result;
        Map<String, String> parametersDictionary = new LinkedHashMap<String, String>();
        try{
            result = false;
            parametersDictionary.put("\\?CheckNumber", AppUtils.escapeSingleQuotes(refNo));
            parametersDictionary.put("\\?BankDetails", AppUtils.escapeSingleQuotes(bankDetails));
            String commandText = app.database.runNamedQuery("clsCollections_ChkNoExists", parametersDictionary);
            int rowCount;
            // An empty or null query text counts as zero rows, so the method answers false instead
            // of running an empty statement.
            if (commandText != null && !commandText.equals(""))
                rowCount = app.database.queryCount(commandText);
            else
                rowCount = 0;
            if (rowCount > 0)
                result = true;
        }
        catch (Exception e){
            result=false;
            FileLogger.logException("chkNoExists", e, PaymentCollector.class.getSimpleName());
        }
        return result;

    }

    /**
     * Counts payment lines of TypeCode 4 with this reference in CheckNumber. It returns true for
     * one or more and false for none or on error.
     */
    public boolean checkRefNoExists(String refNo){
        boolean result = false;
        try{
            // The reference is placed inside a quoted literal with its single quotes doubled, so a
            // quote in the reference cannot end the literal.
            String commandText = "SELECT Count(CCDID) FROM RtCCD WHERE TypeCode=4 AND CheckNumber='" + escapeSqlLiteral(refNo) + "' ";
            int invCount = 0;
            if (commandText != null && !commandText.equals(""))
                invCount = app.database.queryCount(commandText);
            if (invCount > 0)
                result = true;
        } catch (Exception e){
            FileLogger.logException("mqrRefNoExists", e, PaymentCollector.class.getSimpleName());
        }
        return result;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Example: O'Neil becomes O''Neil. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
