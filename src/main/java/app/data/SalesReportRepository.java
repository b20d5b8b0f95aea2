/*
 * Builds SQL report queries over route transaction, product, customer, payment and order tables,
 * and runs each one against one of two databases. When a method's local flag is true it uses a
 * separate adapter that is opened on demand; otherwise it uses the application's shared database
 * object. Queries splice parameters and session values such as route type, journey date and
 * settings straight into the SQL text, and most methods hand back the raw Cursor, so iterating and
 * closing it is left to the caller. On an exception every method logs through FileLogger; cursor
 * methods then return null, and the ID lookups fall back to 0. The two loaders at the end call the
 * daily-sales and sales-summary queries, copy each row into a DailySalesRow or a string map, and
 * close the cursor themselves. No state is kept between calls beyond the two fields set in the
 * constructor.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.util.AppConstants;
import app.util.FileLogger;
import app.util.FlagHolder;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Each instance owns its own local adapter. Any method given the local flag opens that adapter
 * itself just before querying, so callers need no separate open call.
 */
public class SalesReportRepository {
    /**
     * Application object taken from the context in the constructor. Its database field serves
     * every query that runs without the local flag.
     */
    public XnappPreSalesMain app = null;
    /**
     * Adapter created once per repository. Each local-flag branch calls openDatabase on it right
     * before its query.
     */
    public RepairDbAdapter localDatabase = null;

    /**
     * The application context is cast, so the context passed in must belong to the expected
     * application class. Otherwise a ClassCastException is thrown here, outside any try block.
     */
    public SalesReportRepository(Context applicationContext) {
        this.app = ((XnappPreSalesMain) applicationContext.getApplicationContext());
        this.localDatabase = new RepairDbAdapter(applicationContext);
    }

    /**
     * Looks up the customer on an order header keyed by internal document number. The key is
     * spliced into the SQL, so 57 becomes WHERE InternalDocumentNo =57. The result is the first
     * row's CustomerID, or 0 when nothing matches or the query throws.
     */
    public int getCustomerIdByDocumentNo(int iInvoiceKey, boolean useLocal) {
        int customerID = 0;
        try {
            String query = "SELECT CustomerID FROM xoSoHeader WHERE InternalDocumentNo =" + iInvoiceKey;
            Cursor cursor = null;
            if (useLocal) {
                localDatabase.openDatabase();
                if ((query != null) && (!query.equals(""))) {
                    cursor = localDatabase.queryRecords(query, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        // Only the first row is read; any further headers with the same document
                        // number are ignored.
                        customerID = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                    }
                }
            } else if ((query != null) && (!query.equals(""))) {
                cursor = app.database.rawQuery(query, (String[]) null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    customerID = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                }
            }
            // The cursor is closed here because only the int leaves the method; callers never see
            // the cursor.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exc) {
            FileLogger.logException("getB2BCustomerID", exc, SalesReportRepository.class.getSimpleName());
        }
        return customerID;
    }

    /**
     * Totals quantity and net value per category description for category type 2 over non-voided
     * transactions. VALUE is quantity times (price − promotion), so 4 units at 5.00 with 1.00
     * promotion add 16.00. The caller owns the returned cursor and must close it.
     */
    public Cursor getSalesAchievementPrintData() {
        Cursor cursor = null;
        try {
            String query = "SELECT PC.CategoryDescription,SUM(CTD.ItemQuantity) as QTY,SUM(CTD.ItemQuantity*(CTD.ItemPrice - CTD.ItemTotalPromotion)) as VALUE FROM RtCstTrnDetail CTD INNER JOIN RtCstTrnHeader CTH on CTD.routekey=CTH.routekey and CTD.visitkey=CTH.visitkey and CTD.transactionkey = CTH.transactionkey INNER JOIN RtProduct P on CTD.ItemNumber=P.ItemNumber INNER JOIN RtProductCategory PC ON P.CategoryCode2 = PC.CategoryNumber WHERE(PC.CategoryType = 2) and (CTH.voidindicator=0) GROUP BY  PC.CategoryDescription";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getPrintSalesAchievementData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists AR payments from the given route's stops, keeping only headers with payment type 1,
     * transaction type 3 and no void flag. RtPendingInvoice is left-joined on invoice prefix and
     * number, so the row is still returned with SAPNO null when no pending invoice matches.
     */
    public Cursor getArDetailsForRoute(int iRouteKey) {
        Cursor cursor = null;
        try {
            String query = "SELECT RtARDetail.TransactionKey AS TransactionKey, RtCstTrnHeader.DocumentPrefix AS DocumentPrefix, RtCstTrnHeader.DocumentNumber AS DocumentNumber, RtCstTrnHeader.TransactionDateTime AS TransactionDateTime, RtARDetail.InvoicePrefix AS InvoicePrefix,RtARDetail.AmountPaid AS AmountPaid,RtPendingInvoice.SAPNo AS SAPNO FROM  RtARDetail INNER JOIN RtCstOpControl ON RtARDetail.VisitKey = RtCstOpControl.VisitKey INNER JOIN RtCstTrnHeader ON RtARDetail.TransactionKey = RtCstTrnHeader.TransactionKey AND RtARDetail.VisitKey = RtCstTrnHeader.VisitKey INNER JOIN RtCustomer ON RtCstOpControl.CustomerID = RtCustomer.CustomerID LEFT JOIN RtPendingInvoice ON RtARDetail.InvoicePrefix = RtPendingInvoice.InvoicePrefix AND RtARDetail.InvoiceNumber = RtPendingInvoice.InvoiceNumber WHERE (RtCstTrnHeader.PAYMENTTYPE = 1) and  (RtCstTrnHeader.TransactionType = 3) And (RtCstTrnHeader.VoidIndicator = 0) And (RtCstOpControl.RouteKey = " + iRouteKey + ")";
            if ((query != null) && (!query.equals("")))
                cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Summarises sales-order headers of type 11 per transaction key, with total quantity, line
     * count TLSD and balance due, for non-free lines with positive quantity. Order history is a
     * left outer join, but the ORDERSTATUS IN test drops orders without a history row, because a
     * null status never matches IN. HHTOrderNo is matched against prefix and number joined
     * together, so prefix SO with number 15 must equal SO15. The header date and the session
     * journey date are cut by the same substr call, so only that leading slice is compared.
     */
    public Cursor getB2BOrderReport(boolean useLocal) {
        Cursor cursor = null;
        try {
            String query = " SELECT CTH.TransactionKey,CTD.InternalDocumentNo, C.CustomerName,COALESCE(C.CustomerNameA, '') AS CustomerNameA, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount  FROM  " +
                    "xoSoHeader AS CTH INNER JOIN xoSoDetail AS CTD ON   CTH.InternalDocumentNo = CTD.InternalDocumentNo INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID  LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = CTH.DocumentPrefix || CTH.DocumentNumber where OH.ORDERSTATUS IN (0,1,3,5)  AND CTH.TransactionType IN (11)" +
                    "  AND  CTD.ItemQuantity > 0 AND CTD.IsFreeGood = 0 AND substr(CTH.TransactionDateTime,0,11)  = substr('" + RouteSession.getJourneyDate() + "',0,11) GROUP BY CTH.TransactionKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount  ORDER BY CTH.TransactionKey";
            // Both sources run the same SQL text; the flag only picks the database and opens the
            // local adapter first.
            if (useLocal) {
                localDatabase.openDatabase();
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                }
            } else if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getB2BOrderReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns one row per detail line from the per-UOM detail table. The header transaction type
     * is 1 when the route type is 4 and 2 for any other route type. NetAmount is quantity × (price
     * + deposit − promotion + excise), so 3 × (10 + 1 − 2 + 0.5) = 28.5. loadDailySalesReport
     * consumes this cursor and closes it.
     */
    public final Cursor getDailySalesReport() {
        Cursor cursor = null;
        try {
            String query = "SELECT CTH.DocumentNumber,CTH.DocumentPrefix,CTD.TransactionType,CTD.ItemPrice,CTD.ItemTotalPromotion,CTD.ItemQuantity,(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax)) As NetAmount,PR.ItemDescription,PR.UnitsOfMeasure,C.CustomerName , CTD.IsFreeGood FROM RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetailUOM AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtProduct AS PR ON CTD.ItemNumber = PR.ItemNumber INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE CTH.TransactionType = "+(RouteSession.getRouteType() == 4?1:2)+"";
            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getDailySalesReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists the return lines of one transaction: detail types 2 and 3 with positive quantity, plus
     * product texts. ItemPrice is the per-unit price plus deposit and excise minus promotion, and
     * TotalValue is quantity times that; COALESCE forces either to 0 when any part is null.
     * ItemDescriptionA falls back to ItemDescription, and ShortDescription falls back to ItemCode.
     */
    public Cursor getReturnItemsForTransaction(int iReturnKey) {
        Object hashParams = new LinkedHashMap();
        Cursor cursor = null;
        try {
            ((LinkedHashMap) hashParams).put("\\?" + "TransactionKey", Integer.toString(iReturnKey));
            String query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty,COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, CTD.TransactionType , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  RtCstTrnDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber  WHERE (CTD.TransactionKey = " + iReturnKey + ") AND (CTD.TransactionType IN (2,3)) AND (CTD.ItemQuantity > 0)";
            if ((query != null) && (!query.equals("")))
                cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getReturnItemAmountForCustomer", exc, this.getClass().getSimpleName());
        } finally {
            ((LinkedHashMap) hashParams).clear();
        }
        return cursor;
    }

    /**
     * Returns the lines of one sales-order document, but the two sources get different SQL. The
     * local query keeps detail types 1 and 5, reads DisplayItemQuantity, prices net of deposit,
     * promotion and excise, and returns TransactionType. The shared-database query keeps every
     * detail type, reads ItemDisplayQty, returns the raw price, leaves deposit out of TotalValue
     * and has no TransactionType column. A caller that reads TransactionType therefore works only
     * on the local variant.
     */
    public Cursor getB2BItemsForDocument(int iDocumentNo, boolean useLocal) {
        Cursor cursor = null;
        try {
            String query = "";
            if (useLocal) {
                localDatabase.openDatabase();
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty, COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, CTD.TransactionType, P.ItemTypeCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  xoSoDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber  WHERE (CTD.InternalDocumentNo = " + iDocumentNo + ") AND (CTD.TransactionType IN (1,5)) AND (CTD.ItemQuantity > 0)";
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                }
            } else {
                // Worked example for this branch: 2 units at price 10 with promotion 1 and excise
                // 0.5 give ItemPrice 10, TotalValue 2 × 9.5 = 19 and Discount 2 × 1 = 2.
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.ItemDisplayQty AS Qty,  COALESCE((CTD.ItemPrice),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice  - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, P.ItemTypeCode , COALESCE(P.ShortDescription,P.ItemCode) AS  ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  xoSoDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber   WHERE (CTD.InternalDocumentNo = " + iDocumentNo + ") AND (CTD.ItemQuantity > 0)";
                if ((query != null) && (!query.equals("")))
                    cursor = this.app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getB2BItemAmountForCustomer", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists non-voided collection headers (type 3) with each payment's mode label and amount,
     * ordered by visit. For type codes 1 and 2, the CASE picks an Adv label when the joined AR
     * invoice prefix is empty and a plain label when it is not. If no AR row joins, the prefix is
     * null, neither test holds and Mode is null. DISTINCT merges identical rows, such as one
     * payment joined to several AR rows. Unlike getCollectionReportSorted, this query labels type
     * code 4 as MQR and reports A.Amount.
     */
    public Cursor getCollectionReport(boolean isLocal) {
        Cursor cursor = null;
        String query = "SELECT DISTINCT C.CustomerID, C.CustomerName, COALESCE(C.CustomerNameA, '') AS CustomerNameA, CASE WHEN A.TypeCode = 1 AND AR.InvoicePrefix = '' THEN 'Adv Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix = '' THEN 'Adv Chq' WHEN A.TypeCode = 1 AND AR.InvoicePrefix != '' THEN 'Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix != '' THEN 'Chq' WHEN A.TypeCode = 3 THEN 'MMT' WHEN A.TypeCode = 4 THEN 'MQR' END AS Mode, A.Amount, B.DocumentNumber AS DocumentNumber, B.TransactionKey AS TransactionKey,B.DivisionID AS DivisionID, B.LoyaltyPoints AS LoyaltyPoints, B.TransmitIndicator AS TransmitIndicator FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey AND A.RouteKey=B.RouteKey AND A.VisitKey=B.VisitKey LEFT JOIN RtARDetail AS AR ON A.TransactionKey = AR.TransactionKey AND A.RouteKey=AR.RouteKey AND A.VisitKey=AR.VisitKey INNER JOIN RtCustomer AS C ON B.CustomerID = C.CustomerID WHERE B.TransactionType = 3 AND B.VoidIndicator = 0 ORDER BY B.VisitKey";
        try {
            if (isLocal) {
                localDatabase.openDatabase();
                cursor = localDatabase.queryRecords(query , null);
            } else {
                cursor = app.database.rawQuery(query , (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getCollectionReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Same lookup pattern as getCustomerIdByDocumentNo, but keyed by transaction key on the route
     * transaction header. It returns the first row's CustomerID or 0, and closes the cursor
     * itself.
     */
    public int getCustomerIdByTransaction(int iTransactionKey, boolean useLocal) {
        int customerID = 0;
        try {
            String query = "SELECT CustomerID FROM RtCstTrnHeader WHERE TransactionKey =" + iTransactionKey;
            Cursor cursor = null;
            if (useLocal) {
                localDatabase.openDatabase();
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        customerID = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                    }
                }
            } else if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
                if (cursor != null && cursor.moveToFirst()) {
                    customerID = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exc) {
            FileLogger.logException("getCustomerID", exc, SalesReportRepository.class.getSimpleName());
        }
        return customerID;
    }

    /**
     * Returns AR detail rows whose non-voided header has payment type 0. The comma FROM list joins
     * the two tables on transaction key only.
     */
    public Cursor getArDataForEndDay() {
        Cursor cursor = null;
        try {
            String query = "SELECT RTARDETAIL.TRANSACTIONKEY AS TRANSACTIONKEY,RTARDETAIL.INVOICENUMBER As INVOICENUMBER,RTARDETAIL.INVOICEDATE AS INVOICEDATE,RTARDETAIL.INVOICEPREFIX AS INVOICEPREFIX,RTARDETAIL.AMOUNTPAID AS AMOUNTPAID FROM RTARDETAIL,RTCSTTRNHEADER " +
            " WHERE RTARDETAIL.TRANSACTIONKEY = RTCSTTRNHEADER.TRANSACTIONKEY AND RTCSTTRNHEADER.VOIDINDICATOR=0 AND RTCSTTRNHEADER.PAYMENTTYPE=0";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns one aggregate row: total credit sales, and total debit sales minus net-off amounts,
     * for non-voided type-2 headers with the given payment type. A debit of 100 with net-off 15
     * adds 85. The filters sit in the inner joins' ON clause, which has the same effect as WHERE.
     * When no header matches, both sums are null rather than 0.
     */
    public Cursor getSalesTotalsByPaymentType(int paymentMode) {
        Cursor cursor = null;
        try {
            String query = "SELECT  SUM(TOTALCREDITSALES) AS TOTALCREDITSALES,SUM(TOTALDEBITSALES - NETOFFAMOUNT) AS TOTALDEBITSALES FROM RTCSTTRNHEADER INNER JOIN RTCSTOPCONTROL ON RTCSTTRNHEADER.VISITKEY = RTCSTOPCONTROL.VISITKEY INNER JOIN RTCUSTOMER ON" +
                    "\n RTCSTOPCONTROL.CUSTOMERID = RTCUSTOMER.CUSTOMERID  AND TRANSACTIONTYPE = 2 AND VOIDINDICATOR=0 AND RTCSTTRNHEADER.PAYMENTTYPE = " + paymentMode;
            if ((query != null) && (!query.equals("")))
                cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getSalesDatawithPaymentType", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Same collection listing as getCollectionReport, but with AR.AmountPaid, BalanceDueAmount, AR
     * invoice and cheque columns. This CASE has no branch for type code 4, so such payments get a
     * null Mode here. Both branches build identical SQL up to ORDER BY.
     */
    public Cursor getCollectionReportSorted(boolean isLocal) {
        Cursor cursor = null;
        try {
            String query =null;
            // The license note decides whether collections are sorted by document or by visit
            if(AppSettings
                    .getLicenseNote().contains(AppConstants.DOCUMENT_SORT_LICENSE_KEY)){
                query = "SELECT DISTINCT C.CustomerID, C.CustomerName, COALESCE(C.CustomerNameA, '') AS CustomerNameA, CASE WHEN A.TypeCode = 1 AND AR.InvoicePrefix = '' THEN 'Adv Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix = '' THEN 'Adv Chq' WHEN A.TypeCode = 1 AND AR.InvoicePrefix != '' THEN 'Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix != '' THEN 'Chq' WHEN A.TypeCode = 3 THEN 'MMT' END AS Mode, AR.AmountPaid, B.BalanceDueAmount ,B.DocumentNumber AS DocumentNumber,B.DocumentPrefix, B.TransactionKey AS TransactionKey,B.DivisionID AS DivisionID, B.LoyaltyPoints AS LoyaltyPoints, B.TransmitIndicator AS TransmitIndicator ,AR.InvoicePrefix, AR.InvoiceNumber,A.BankDetails, A.CheckNumber, A.CheckDate FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey AND A.RouteKey=B.RouteKey AND A.VisitKey=B.VisitKey LEFT JOIN RtARDetail AS AR ON A.TransactionKey = AR.TransactionKey AND A.RouteKey=AR.RouteKey AND A.VisitKey=AR.VisitKey INNER JOIN RtCustomer AS C ON B.CustomerID = C.CustomerID WHERE B.TransactionType = 3 AND B.VoidIndicator = 0 ORDER BY ";
                // Sorting by prefix first means document numbers are ordered only within each
                // prefix.
                query += "B.DocumentPrefix,B.DocumentNumber";
            }else {
                query = "SELECT DISTINCT C.CustomerID, C.CustomerName, COALESCE(C.CustomerNameA, '') AS CustomerNameA, CASE WHEN A.TypeCode = 1 AND AR.InvoicePrefix = '' THEN 'Adv Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix = '' THEN 'Adv Chq' WHEN A.TypeCode = 1 AND AR.InvoicePrefix != '' THEN 'Cash' WHEN A.TypeCode = 2 AND AR.InvoicePrefix != '' THEN 'Chq' WHEN A.TypeCode = 3 THEN 'MMT' END AS Mode, AR.AmountPaid, B.BalanceDueAmount ,B.DocumentNumber AS DocumentNumber,B.DocumentPrefix, B.TransactionKey AS TransactionKey,B.DivisionID AS DivisionID, B.LoyaltyPoints AS LoyaltyPoints, B.TransmitIndicator AS TransmitIndicator ,AR.InvoicePrefix, AR.InvoiceNumber,A.BankDetails, A.CheckNumber, A.CheckDate FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey AND A.RouteKey=B.RouteKey AND A.VisitKey=B.VisitKey LEFT JOIN RtARDetail AS AR ON A.TransactionKey = AR.TransactionKey AND A.RouteKey=AR.RouteKey AND A.VisitKey=AR.VisitKey INNER JOIN RtCustomer AS C ON B.CustomerID = C.CustomerID WHERE B.TransactionType = 3 AND B.VoidIndicator = 0 ORDER BY ";
                query += "B.VisitKey";
            }

            // With the local flag set, the adapter is opened before the chosen query runs;
            // otherwise the shared database is used.
            if (isLocal) {
                localDatabase.openDatabase();
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                }
            } else if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getCollectionReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Like getArDataForEndDay but without the payment-type filter. It keeps AR rows whose invoice
     * number is non-zero, and a null invoice number is dropped too, because <> with null is never
     * true.
     */
    public Cursor getArDataWithInvoices() {
        Cursor cursor = null;
        try {
            String query = "SELECT RTARDETAIL.TRANSACTIONKEY AS TRANSACTIONKEY,RTARDETAIL.INVOICENUMBER As INVOICENUMBER,RTARDETAIL.INVOICEDATE AS INVOICEDATE,RTARDETAIL.INVOICEPREFIX AS INVOICEPREFIX,RTARDETAIL.AMOUNTPAID AS AMOUNTPAID " +
                    "FROM RTARDETAIL,RTCSTTRNHEADER  " +
                    "WHERE RTARDETAIL.TRANSACTIONKEY = RTCSTTRNHEADER.TRANSACTIONKEY AND RTCSTTRNHEADER.VOIDINDICATOR = 0 AND  RtARDetail.InvoiceNumber <> 0";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists voided headers of one transaction type. INVOICENUMBER is built as prefix, dash and
     * number, so INV and 42 give INV-42; if either part is null the whole value is null.
     */
    public Cursor getVoidedTransactions(int iTransactionType) {
        Cursor cursor = null;
        try {
            String query = "SELECT (RTCSTTRNHEADER.DOCUMENTPREFIX || '-' || RTCSTTRNHEADER.DOCUMENTNUMBER) AS INVOICENUMBER , TRANSACTIONDATETIME , VOIDINDICATOR FROM RTCSTTRNHEADER WHERE (RTCSTTRNHEADER.TRANSACTIONTYPE = " +iTransactionType+ ")  AND (RTCSTTRNHEADER.VOIDINDICATOR = 1)";
            if ((query != null) && (!query.equals("")))
                cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the sale lines of one transaction: detail types 1 and 5 with positive quantity. Each
     * line carries the per-unit net price, the line total, and Discount = quantity × promotion, so
     * 3 units with 0.5 promotion give 1.5. Both sources run identical SQL; the flag only picks the
     * database and opens the local adapter first.
     */
    public Cursor getInvoiceDetails(int iInvoiceKey, boolean useLocal) {
        Object hashParams = new LinkedHashMap();
        Cursor cursor = null;
        try {
            ((LinkedHashMap) hashParams).put("\\?" + "TransactionKey", Integer.toString(iInvoiceKey));
            String query = "";
            if (useLocal) {
                localDatabase.openDatabase();
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty, COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, CTD.TransactionType , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  RtCstTrnDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber  WHERE (CTD.TransactionKey = " + iInvoiceKey + ") AND (CTD.TransactionType IN (1,5)) AND (CTD.ItemQuantity > 0)";
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                }
            } else {
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty, COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, CTD.TransactionType , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  RtCstTrnDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber  WHERE (CTD.TransactionKey = " + iInvoiceKey + ") AND (CTD.TransactionType IN (1,5)) AND (CTD.ItemQuantity > 0)";
                if ((query != null) && (!query.equals(""))) {
                    cursor = this.app.database.rawQuery(query, (String[]) null);
                }
            }
        } catch (Exception exc) {
            FileLogger.logException("getInvoiceDetailReport", exc, this.getClass().getSimpleName());
        } finally {
            ((LinkedHashMap) hashParams).clear();
        }
        return cursor;
    }

    /**
     * Returns one row per non-voided transaction with its customer, paid quantity, line count
     * TLSD, balance due and NetOffAmount, ordered by visit. The header type is 10 for route type 6
     * and 2 otherwise, and free goods are left out of quantity and count. NetOffAmount adds line
     * promotions to the header net-off, so 2 × 1.5 + 4 = 7; a null header value makes the sum
     * null, which COALESCE turns into 0.
     */
    public Cursor getInvoiceReport(boolean isLocal) {
        Cursor cursor = null;
        try {
            String query = "SELECT CTH.TransactionKey, CTH.VisitKey,  C.CustomerName,COALESCE(C.CustomerNameA, '') AS CustomerNameA, C.CustomerID, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount  FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType = "
                    + (RouteSession.getRouteType() == 6?10:2) + ") AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0)  GROUP BY  CTH.TransactionKey, CTH. Visitkey, C.CustomerName,C.CustomerNameA,CTH.BalanceDueAmount, CTH.NetOffAmount  ORDER BY CTH.VisitKey";

            if (query != null && !query.equals("")) {
                if (isLocal) {
                    localDatabase.openDatabase();
                    cursor = localDatabase.queryRecords(query, null);
                } else {
                    cursor = this.app.database.rawQuery(query, (String[]) null);
                }
            }
        } catch (Exception exc) {
            FileLogger.logException("getInvoiceReport", exc, this.getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns payment rows with type codes 1 or 2 on non-voided headers; the collection reports
     * label these same codes as cash and cheque variants. The join is on transaction key only.
     */
    public Cursor getCashAndChequePayments() {
        Cursor cursor = null;
        try {
            String query = "SELECT RTCCD.TRANSACTIONKEY AS TRANSACTIONKEY,RTCCD.TYPECODE AS TYPECODE,RTCCD.PAYMENTINDICATOR AS PAYMENTINDICATOR,RTCCD.AMOUNT AS AMOUNT FROM RTCCD,RTCSTTRNHEADER WHERE RTCCD.TRANSACTIONKEY=RTCSTTRNHEADER.TRANSACTIONKEY  AND RTCCD.TYPECODE IN (1,2) AND RTCSTTRNHEADER.VOIDINDICATOR=0";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Same line listing as getInvoiceDetails with ItemTypeCode added. Both sources again use
     * identical SQL, and the local adapter is opened first when the flag is set.
     */
    public Cursor getItemAmountsForTransaction(int iTransactionKey, boolean useLocal) {
        Object hashParams = new LinkedHashMap();
        Cursor cursor = null;

        try {
            ((LinkedHashMap) hashParams).put("\\?" + "TransactionKey", Integer.toString(iTransactionKey));
            String query = "";
            if (useLocal) {
                localDatabase.openDatabase();
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty, COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, CTD.TransactionType, P.ItemTypeCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  RtCstTrnDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber" +
                        "  WHERE (CTD.TransactionKey = " + iTransactionKey + ") AND (CTD.TransactionType IN (1,5)) AND (CTD.ItemQuantity > 0)";
                if (query != null && !query.equals("")) {
                    cursor = localDatabase.queryRecords(query, null);
                }
            } else {
                query = "SELECT P.ItemCode,P.ItemDescription,COALESCE(P.ItemDescriptionA, P.ItemDescription) AS ItemDescriptionA, CTD.DisplayItemQuantity AS Qty, COALESCE((CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS ItemPrice, COALESCE(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemDeposit - CTD.ItemTotalPromotion + CTD.ItemExciseTax),0) AS TotalValue, COALESCE((CTD.ItemQuantity * CTD.ItemTotalPromotion),0) AS Discount, CTD.IsFreeGood, CTD.TransactionType, P.ItemTypeCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM  RtCstTrnDetail AS CTD  INNER JOIN RtProduct AS P ON CTD.ItemNumber = P.ItemNumber" +
                        "  WHERE (CTD.TransactionKey = " + iTransactionKey + ") AND (CTD.TransactionType IN (1,5)) AND (CTD.ItemQuantity > 0)";
                if ((query != null) && (!query.equals("")))
                    cursor = this.app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getItemAmountForCustomer", exc, this.getClass().getSimpleName());
        } finally {
            ((LinkedHashMap) hashParams).clear();
        }
        return cursor;
    }

    /**
     * Returns an order summary per transaction for header types 1 and 12. Quantity, TLSD and
     * NetOffAmount follow the same rules as getInvoiceReport, and free goods are excluded.
     */
    public Cursor getOrderReport(boolean useLocal) {
        Cursor cursor = null;
        try {
            String query = "SELECT CTH.TransactionKey, CTH.VisitKey, C.CustomerName,COALESCE(C.CustomerNameA, '') AS CustomerNameA, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE CTH.TransactionType IN (1,12) AND CTD.TransactionType = 1 AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0 AND CTD.IsFreeGood = 0 GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey";
            if (useLocal) {
                localDatabase.openDatabase();
                cursor = localDatabase.queryRecords(query, null);
            } else {
                cursor = this.app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception exc) {
            FileLogger.logException("getOrderReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Lists pending invoices whose prefix and number match a header with payment type 1 and ISNEW
     * set to 1. A pending invoice matched by several headers appears once per matching header.
     */
    public Cursor getPendingInvoicesForEndDay() {
        Cursor cursor = null;
        try {
            String query = "SELECT RTCUSTOMER.CUSTOMERCODE AS CUSTOMERCODE,RTCUSTOMER.CUSTOMERNAME AS CUSTOMERNAME, RTPENDINGINVOICE.TOTALINVOICEAMOUNT AS TOTALINVOICEAMOUNT, RTPENDINGINVOICE.INVOICEPREFIX AS  DOCPREFIX,  RTPENDINGINVOICE.INVOICENUMBER AS DOCNUM  FROM RTPENDINGINVOICE INNER JOIN  RTCUSTOMER ON RTPENDINGINVOICE.CUSTOMERID = RTCUSTOMER.CUSTOMERID  INNER JOIN RTCSTTRNHEADER ON RTCSTTRNHEADER.DocumentPrefix=RTPENDINGINVOICE.InvoicePrefix AND RTCSTTRNHEADER.DocumentNumber=RTPENDINGINVOICE.InvoiceNumber  WHERE  RTCSTTRNHEADER.PAYMENTTYPE = 1 AND ISNEW=1";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getEndDayARData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns a return summary per transaction. The header type is 1 when the route type is 3 or 4
     * and 2 otherwise, and only detail types 2 and 3 are counted. Free-good lines are not excluded
     * here, unlike in the invoice and order reports. NetOffAmount follows the same rule as
     * getInvoiceReport.
     */
    public Cursor getReturnReport(boolean isLocal) {
        Cursor cursor = null;
        try {
            String query = "SELECT CTH.TransactionKey, CTH.VisitKey, C.CustomerName,COALESCE(C.CustomerNameA, '') AS CustomerNameA, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType = " + ((RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)?1:2) + ") AND (CTD.TransactionType IN (2,3)) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) GROUP BY CTH.TransactionKey, CTH.VisitKey,C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey";
            if ((query != null) && (!query.equals(""))) {
                if (isLocal) {
                    localDatabase.openDatabase();
                    cursor = localDatabase.queryRecords(query, null);
                } else {
                    cursor = this.app.database.rawQuery(query, (String[]) null);
                }
            }
        } catch (Exception exc) {
            FileLogger.logException("getReturnReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns per-product totals from the per-UOM detail table, with CASE inside SUM splitting
     * paid lines from free-good lines. For example, 5 paid units and 1 free unit at 2.00 + 0.20
     * excise give ItemQuantity 5, TotalValue 11.0, FocQty 1 and FocAmount 2.2. The header type is
     * 10 for route type 6, FlagHolder.defaultMode for route types 3 and 4, and 2 otherwise. Rows
     * group by item code and unit of measure, so one product can yield one row per unit.
     */
    public Cursor getSalesAchievementItems() {
        Cursor cursor = null;
        try {
            String query = "Select P.ItemCode, P.ItemDescription, COALESCE(P.ItemDescriptionA,ItemDescription) AS ItemDescriptionA, P.UnitsOfMeasure," +
                    "SUM(CASE WHEN CTD.IsFreeGood = 0 THEN CTD.ItemQuantity ELSE 0 END) AS ItemQuantity," +
                    "SUM(CASE WHEN CTD.IsFreeGood = 0 THEN CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemExciseTax) ELSE 0 END) AS TotalValue," +
                    "SUM(CASE WHEN CTD.IsFreeGood = 1 THEN CTD.ItemQuantity ELSE 0 END) AS FocQty," +
                    "SUM(CASE WHEN CTD.IsFreeGood = 1 THEN CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemExciseTax) ELSE 0 END) AS FocAmount" +
                    " FROM RtCstTrnDetailUOM As CTD INNER JOIN RtCstTrnHeader AS CTH ON CTD.Routekey = CTH.Routekey AND CTD.VisItKey = CTH.VisItKey AND CTD.TransactionKey = CTH.TransactionKey INNER JOIN RtProduct AS P ON P.ItemNumber = CTD.ItemNumber" +
                    " WHERE CTH.VoidIndicator = 0 AND CTD.TransactionType = 1 AND CTD.ItemQuantity > 0 and CTH.TransactionType  = "+
                    ((RouteSession.getRouteType() == 6) ? 10 :
                            ((RouteSession.getRouteType() == 4
                                    || RouteSession.getRouteType() == 3)? FlagHolder.defaultMode : 2)) +
                    " GROUP BY P.ItemCode,P.UnitsOfMeasure ORDER BY P.SequenceNumber, P.ItemDescription";
            if ((query != null) && (!query.equals("")))
                cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getPrintSalesAchievementData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns per-product sales totals for paid lines only, with OutletCount counting distinct
     * customers. The header type is chosen as route type 3 → 1, route type 6 → 10 and route type 5
     * → 2.
     */
    public Cursor getSalesAchievementData() {
        Cursor cursor = null;
        try {
            int transactionType = ((RouteSession.getRouteType() == 6) ? 10 : ((RouteSession.getRouteType() == 4
            || RouteSession.getRouteType() == 3)? 1 : 2));
            String detailTable = "RtCstTrnDetail";
            String groupBy = "Group by P.ItemCode,P.ItemDescription";
            // A secondary-limit setting of 1 switches to the per-UOM detail table and groups by
            // unit of measure. Quantities are then summed per item and unit instead of per item
            // and description.
            if(AppSettings.getSecondaryLimit() == 1) {
                detailTable = "RtCstTrnDetailUOM";
                groupBy = "Group by P.ItemCode,P.UnitsOfMeasure";
            }
            String query = "Select P.ItemCode,P.ItemTypeCode,P.ItemDescription,COALESCE(P.ItemDescriptionA,ItemDescription) AS ItemDescriptionA," +
                    "SUM(CTD.ItemQuantity) AS ItemQuantity," +
                    "COUNT(DISTINCT CTH.CustomerID) AS OutletCount," +
                    "SUM(CTD.ItemQuantity * (CTD.ItemPrice + CTD.ItemExciseTax)) AS TotalValue," +
                    "P.CategoryCode1,P.CategoryCode2,P.CategoryCode3,P.CategoryCode4,P.CategoryCode5,P.CategoryCode6,P.CategoryCode7,P.CategoryCode8,P.CategoryCode9,P.HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                    " FROM " + detailTable + " As CTD INNER JOIN RtCstTrnHeader AS CTH ON CTD.Routekey = CTH.Routekey AND CTD.VisItKey = CTH.VisItKey AND CTD.TransactionKey = CTH.TransactionKey" +
                    " INNER JOIN RtProduct AS P ON P.ItemNumber = CTD.ItemNumber " +
                    " WHERE CTD.IsFreeGood = 0 AND CTH.VoidIndicator = 0 AND CTD.TransactionType = 1 AND CTD.ItemQuantity > 0 and CTH.TransactionType  = "+ transactionType +
                    " " + groupBy + " ORDER BY P.SequenceNumber, P.ItemDescription";
            if ((query != null) && (!query.equals("")))
                cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getSalesAchievementData", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the document list for the sales summary; the header type is 1 for route type 4 and 2
     * otherwise. DISTINCT covers header fields plus the detail TransactionType, so a document
     * whose lines carry two detail types appears twice.
     */
    public final Cursor getSalesSummaryReport() {
        Cursor cursor = null;
        try {
            String query = "SELECT DISTINCT CTH.DocumentNumber,CTH.TransactionDateTime,CTH.CustomerID,CTH.DocumentPrefix,CTH.BalanceDueAmount,CTH.PaymentType,CTD.TransactionType,C.CustomerName,C.CustomerCode from RtCstTrnHeader AS CTH INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey WHERE CTH.TransactionType = " + (RouteSession.getRouteType() == 4?1:2);
            if (query != null && !query.equals(""))
                cursor = app.database.rawQuery(query, (String[]) null);
        } catch (Exception exc) {
            FileLogger.logException("getSalesSummaryReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Turns each row of getDailySalesReport into a DailySalesRow, creating a fresh OrderLines per
     * row only to instantiate the inner-class row. A null cursor gives an empty list. An exception
     * mid-loop is logged, and the rows already added are still returned.
     */
    public ArrayList<OrderLines.DailySalesRow> loadDailySalesReport() {
        ArrayList<OrderLines.DailySalesRow> salesReportRowList = new ArrayList<>();
        try {
            Cursor cursor = getDailySalesReport();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderLines orderLines = new OrderLines();
                        OrderLines.DailySalesRow dailySalesRow = orderLines.new DailySalesRow();
                        int dNum = cursor.getInt(cursor.getColumnIndex("DocumentNumber"));
                        String prefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        String cName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                        String itemName = cursor.getString(cursor.getColumnIndex("ItemDescription"));
                        String uom = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                        int qty = cursor.getInt(cursor.getColumnIndex("ItemQuantity"));
                        double unitPrice = cursor.getDouble(cursor.getColumnIndex("ItemPrice"));
                        double discValue = cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion"));
                        int tranType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        double NetAmount = cursor.getDouble(cursor.getColumnIndex("NetAmount"));
                        // IsFreeGood is read as text and stored unchanged as the free-good type.
                        String focType = cursor.getString(cursor.getColumnIndex("IsFreeGood"));
                        dailySalesRow.setDocumentNumber(dNum);
                        dailySalesRow.setDocumentPrefix(prefix);
                        dailySalesRow.setCustomerName(cName);
                        dailySalesRow.setItemDescription(itemName);
                        dailySalesRow.setUnitsOfMeasure(uom);
                        dailySalesRow.setItemQuantity(qty);
                        dailySalesRow.setItemPrice(unitPrice);
                        dailySalesRow.setItemTotalPromotion(discValue);
                        dailySalesRow.setTransactionType(tranType);
                        dailySalesRow.setNetAmount(NetAmount);
                        dailySalesRow.setFocType(focType);
                        salesReportRowList.add(dailySalesRow);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed after the last row because it does not leave this method.
                cursor.close();
            }
        } catch (Exception exc) {
            FileLogger.logException("loadDailySalesReport", exc, SalesReportRepository.class.getSimpleName());
        }
        return salesReportRowList;
    }

    /**
     * Converts each sales-summary row into a map keyed by column name, storing every value as a
     * string. Numbers pass through String.valueOf, so a balance of 12.5 becomes "12.5", 10 becomes
     * "10.0" and payment type 1 becomes "1". A null cursor gives an empty list, and rows added
     * before an exception are kept.
     */
    public ArrayList<HashMap<String , String>> loadSalesSummaryData() {
        ArrayList<HashMap<String, String>> summaryDataList = new ArrayList<>();
        try {
            Cursor cursor = getSalesSummaryReport();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> summaryDataMap = new HashMap<>();
                        // DocumentNumber and CustomerID are read with getString, so they keep
                        // their stored text form rather than passing through a number.
                        String docNum = cursor.getString(cursor.getColumnIndex("DocumentNumber"));
                        String customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                        String customerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                        String docPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                        double balanceDueAmount = cursor.getDouble(cursor.getColumnIndex("BalanceDueAmount"));
                        String customerID = cursor.getString(cursor.getColumnIndex("CustomerID"));
                        int paymentType = cursor.getInt(cursor.getColumnIndex("PaymentType"));
                        int transactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        String transactionDateTime = cursor.getString(cursor.getColumnIndex("TransactionDateTime"));

                        summaryDataMap.put("DocumentNumber",docNum);
                        summaryDataMap.put("CustomerCode",customerCode);
                        summaryDataMap.put("CustomerName",customerName);
                        summaryDataMap.put("DocumentPrefix",docPrefix);
                        summaryDataMap.put("BalanceDueAmount", String.valueOf(balanceDueAmount));
                        summaryDataMap.put("CustomerID",customerID);
                        summaryDataMap.put("PaymentType",String.valueOf(paymentType));
                        summaryDataMap.put("TransactionType",String.valueOf(transactionType));
                        summaryDataMap.put("TransactionDateTime",transactionDateTime);

                        summaryDataList.add(summaryDataMap);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception exc) {
            FileLogger.logException("loadSalesSummaryData", exc, SalesReportRepository.class.getSimpleName());
        }
        return summaryDataList;
    }
}
