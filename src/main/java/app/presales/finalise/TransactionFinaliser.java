/*
 * Finalises a sale, return or transfer inside one database transaction. It adjusts inventory when
 * the force-GPS-off flag is 1, advances the invoice or delivery-note counter, writes
 * pending-invoice and payment rows, then builds and may email reports. Every finalise method reads
 * the current document from static state on InvoiceWriter, CustomerData, DivisionSession,
 * RouteControlDao and RtDocumentDb, so that state must be filled before the call.
 * insertPendingInvoice reads the document counter after a finalise method has raised it, so the
 * pending row carries the new number. Exceptions are logged and swallowed, and endTransaction in
 * finally closes the transaction whether or not setTransactionSuccessful was reached.
 */
package app.presales.finalise;

import android.content.Context;

import app.data.CustomerData;
import app.data.DivisionSession;
import app.data.LocationConfig;
import app.data.OrderDeliveryRepository;
import app.data.PaymentCollector;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TransactionFinaliser {

    public Context context;
    public XnappPreSalesMain app;
    /**
     * Per-instance writer used for invoiceDone and buildInvoiceReport, while net amount, price
     * level and line count come from InvoiceWriter's static getters.
     */
    public InvoiceWriter state;
    /**
     * Static, so it is shared by every finaliser. It is only read here, as the partial-amount
     * input to createCollectionReport.
     */
    public static HashMap<String, HashMap<String, String>> arPartialAmount;
    public TransactionFinaliser(Context context) {
        this.context = context;
        this.app = (XnappPreSalesMain) context.getApplicationContext();
        this.state = new InvoiceWriter(this.context);
    }

    /**
     * Always stores the record under key 1, replacing any record already there, and returns the
     * same map it was given. For amount -25 the stored Amount is "-25.0", with TypeCode "3" and
     * empty cheque, bank and comment fields.
     */
    public final HashMap<Integer, HashMap<String, String>> mapDirectPayment(HashMap<Integer, HashMap<String, String>> paymentDetails, double amount) {
        HashMap<String, String> paymentRecord = new HashMap<>();
        try {
            paymentRecord.put("TypeCode", "3");
            paymentRecord.put("CheckNumber", "");
            paymentRecord.put("CheckDate", AppUtils.sqlQuoteOrNull(""));
            paymentRecord.put("BankDetails", AppUtils.sqlQuoteOrNull(""));
            paymentRecord.put("BranchDetails", AppUtils.sqlQuoteOrNull(""));
            paymentRecord.put("Amount", String.valueOf(amount));
            paymentRecord.put("PaymentIndicator", "D");
            paymentRecord.put("UpdateIndicator", "0");
            paymentRecord.put("Comment", AppUtils.sqlQuoteOrNull(""));
            paymentDetails.put(1, paymentRecord);
        } catch (Exception ex) {
            AppLogger.logException("mapRtccdForDirect", ex, this.context.getClass().getSimpleName());
        }
        return paymentDetails;
    }

    /**
     * Adds a record only when paidAmount is above zero, so a zero or negative payment leaves the
     * map unchanged. The key is size()+1, which keeps keys consecutive from 1: an empty map gets
     * key 1, and a map holding the direct record gets key 2.
     */
    public final HashMap<Integer, HashMap<String, String>> mapCashPayment(HashMap<Integer, HashMap<String, String>> paymentDetails, double paidAmount, String paymentComment) {
        HashMap<String, String> paymentRecord = new HashMap<>();
        if (paidAmount > 0) {
            try {
                paymentRecord.put("TypeCode", "1");
                paymentRecord.put("CheckNumber", "");
                paymentRecord.put("CheckDate", AppUtils.sqlQuoteOrNull(""));
                paymentRecord.put("BankDetails", AppUtils.sqlQuoteOrNull(""));
                paymentRecord.put("BranchDetails", AppUtils.sqlQuoteOrNull(""));
                paymentRecord.put("Amount", String.valueOf(paidAmount));
                paymentRecord.put("PaymentIndicator", "D");
                paymentRecord.put("UpdateIndicator", "0");
                paymentRecord.put("Comment", AppUtils.sqlQuoteOrNull(paymentComment));
                paymentDetails.put(paymentDetails.size() + 1, paymentRecord);
            } catch (Exception ex) {
                AppLogger.logException("mapRtccdForCash", ex, this.context.getClass().getSimpleName());
            }
        }
        return paymentDetails;
    }
    /**
     * Finalises a return. A failed pending-invoice insert throws, which skips
     * setTransactionSuccessful. Sales mode 0 records an on-account payment for the net amount, and
     * sales mode 1 sets the customer balance to that amount instead.
     */
    public void finaliseReturnInvoice(){
        HashMap<Integer, HashMap<String, String>> paidAmountMap = new HashMap<>();
        try {
            app.database.beginTransaction();
            if( RouteSettings.getForceGpsOffFlagValue() == 1) {
                InvoiceInventoryUpdater inventoryUpdate = new InvoiceInventoryUpdater(this.context);
                // Returns are taken from ReturnsDamages.returnsItems rather than the sales order
                // list.
                inventoryUpdate.updateInventoryOnInvoice(ReturnsDamages.returnsItems, true);
            }

            if (!TransactionFinaliser.this.insertPendingInvoice(TransactionFinaliser.this.context)) {
                throw new IllegalStateException("Pending return row was not inserted");
            }

            if ( CustomerData.getSalesMode() == 0) {
                PaymentCollector collector = new PaymentCollector(this.context);
                // The map is handed to saveOnAccountPayment before mapDirectPayment adds the
                // direct record to it.
                collector.saveOnAccountPayment(this.context, InvoiceWriter.getNetAmount(), 0, paidAmountMap, "DIRECT");
                mapDirectPayment(paidAmountMap, InvoiceWriter.getNetAmount());
            } else if( CustomerData.getSalesMode() == 1 ) {
                DivisionSession.setCustomerBalance(InvoiceWriter.getNetAmount());
            }
            app.database.setTransactionSuccessful();
        } catch (Exception ex){
            AppLogger.logException("FinaliseReturnInvoice", ex, this.context.getClass().getSimpleName());
        } finally {
            app.database.endTransaction();
        }
    }
    /**
     * Finalises a sale or delivery. ipiResult decides whether the transaction is marked successful
     * and whether reports are produced. paidAmountMap collects the payment records that later
     * drive the collection report.
     */
    public void finaliseTransactions(double actualPaidAmount, String paymentComment, HashMap<String, HashMap<String, String>> recordsMap, HashMap<Integer, HashMap<String, String>> paidAmountMap, double discountApplied) {
        boolean ipiResult = false;
        String fileName = "";
        try {
            app.database.beginTransaction();

            if( RouteSettings.getForceGpsOffFlagValue() == 1) {
                InvoiceInventoryUpdater inventoryUpdate = new InvoiceInventoryUpdater(this.context);
                // A shift mode above 0 deducts stock from the batch selections; otherwise it
                // deducts from the main order list.
                if (LocationConfig.getShiftMode() > 0) {
                    inventoryUpdate.updateBatchInventory(InvoiceWriter.batchSelections);
                } else {
                    inventoryUpdate.updateInventoryOnInvoice(InvoiceSales.mainOrderList, true);
                }
            }

            // Route type 6 uses the delivery-note counter and order-delivery status. Here a false
            // result from updateOrderControl aborts the whole transaction.
            if (RouteControlDao.getRouteType() == 6) {
                state.invoiceDone(10);

                // The counter is raised before insertPendingInvoice reads it. A stored value of 41
                // becomes 42, and 42 is the number written to the pending row.
                int dnNumber = RtDocumentDb.getDeliveryNoteNumber() + 1;
                RtDocumentDb.setDeliveryNoteNumber(dnNumber);
                RtDocumentDb.setRtDocumentDetails(this.context, "DeliveryNotePrefix");
                OrderDeliveryRepository repo = new OrderDeliveryRepository(this.context);
                repo.updateOrderDeliveryStatus(InvoiceSalesV2.invoiceFlag);
                if (!updateOrderControl(this.context, InvoiceSalesV2.invoiceFlag)) {
                    throw new IllegalStateException("Order control update failed");
                }
            } else {
                state.invoiceDone(2);

                // Other route types use the invoice counter. The order-control update, with status
                // 1, runs only when defaultPrecision is 1.
                final int invNumber = RtDocumentDb.getInvoiceNumber() + 1;
                RtDocumentDb.setInvoiceNumber(invNumber);
                RtDocumentDb.setRtDocumentDetails(this.context, "InvoicePrefix");

                if (AppConfig.defaultPrecision == 1) {
                    updateOrderControl(this.context, 1);
                }
            }

            PaymentCollector collector = new PaymentCollector(this.context);
            // Starts true, so price levels other than 0 and 1, or price level 0 with a net of zero
            // or less, still reach the success path.
            ipiResult = true;
            if (InvoiceWriter.getPriceLevel() == 0) {
                // Only a positive net amount saves a payment with deposit and earns loyalty points
                // by line count. The cash record is appended even when savePaymentWithDeposit
                // returns false.
                if (InvoiceWriter.getNetAmount() > 0  ) {
                    ipiResult = collector.savePaymentWithDeposit(this.context, InvoiceWriter.getNetAmount(), actualPaidAmount, paymentComment, paidAmountMap, discountApplied, "DIRECT");
                    mapCashPayment(paidAmountMap, actualPaidAmount, paymentComment);
                    CustomerData.updateCustomerPoints(this.context, InvoiceWriter.getLineCount());
                }
            } else if (InvoiceWriter.getPriceLevel() == 1) {
                // Price level 1 records the invoice as a pending balance instead of taking
                // payment.
                ipiResult = insertPendingInvoice(this.context);
            }
            // A negative net in sales mode 0 becomes an on-account payment. Its direct record goes
            // to key 1, replacing any record already held there.
            if ( (ipiResult == true ) && (InvoiceWriter.getNetAmount() < 0)) {
                if( CustomerData.getSalesMode() == 0) {
                    ipiResult = collector.saveOnAccountPayment(this.context, InvoiceWriter.getNetAmount(),0, paidAmountMap, "DIRECT");
                    mapDirectPayment(paidAmountMap, InvoiceWriter.getNetAmount());
                }
            }
            // Reports are built after the transaction is marked successful but before
            // endTransaction runs in finally. Report code 10 or 2 matches the code passed to
            // invoiceDone for the route type.
            if( ipiResult == true ) {
                app.database.setTransactionSuccessful();
                if( RouteControlDao.getRouteType() == 6 ) {
                    fileName = state.buildInvoiceReport(10, InvoiceSales.mainOrderList);
                } else {
                    fileName = state.buildInvoiceReport(2, InvoiceSales.mainOrderList);
                }
                if (AppConfig.autoEmail == 1) {
                    AppUtils.sendMail(AppConfig.reportEmailId, 3, fileName, null);
                }
                // The collection report is built only when at least one payment record exists. It
                // overwrites fileName and is mailed with type 2, while the invoice report is
                // mailed with type 3.
                if (paidAmountMap.isEmpty() == false) {
                    fileName = collector.createCollectionReport(recordsMap, arPartialAmount, paidAmountMap, "DIRECT");
                    if(AppConfig.autoEmail == 1) {
                        AppUtils.sendMail(AppConfig.reportEmailId, 2, fileName, null);
                    }
                }
            }
            // Runs whatever ipiResult is: a sales-mode-1 credit sale sets the customer balance to
            // the net amount.
            if (CustomerData.getSalesMode() == 1 && InvoiceWriter.getPriceLevel() ==1 ) {
                DivisionSession.setCustomerBalance(InvoiceWriter.getNetAmount());
            }
        } catch (Exception ex) {
            AppLogger.logException("FinaliseTransactions", ex, this.context.getClass().getSimpleName());
        } finally {
            // The invoice state is cleared on both success and failure, before the transaction
            // ends.
            InvoiceWriter.resetInvoiceState();
            app.database.endTransaction();
        }
    }

    /**
     * Writes one RtPendingInvoice row for the current document and, under the route-credit licence
     * flag, an RtRouteCredits row. Returns true only if every statement runs without an exception.
     */
    public final boolean insertPendingInvoice(Context context) {
        boolean result = false;
        int docType = 2;
        String docPrefix = "";
        int docNumber = 0;
        String agedDays = "";
        // A zero net counts as document type 2; only a negative net gives type 3.
        if(InvoiceWriter.getNetAmount() >= 0) {
            docType = 2;
        } else {
            docType = 3;
        }
        // The prefix and number must match the counter the caller just raised: delivery note for
        // route type 6, invoice otherwise.
        if( RouteControlDao.getRouteType() == 6) {
            docPrefix = RtDocumentDb.getDeliveryNotePrefix();
            docNumber = RtDocumentDb.getDeliveryNoteNumber();
        } else {
            docPrefix = RtDocumentDb.getInvoicePrefix();
            docNumber = RtDocumentDb.getInvoiceNumber();
        }
        if( docType == 2) {
            // Only type 2 gets a due date, which is today plus the division's aged days. Type 3
            // leaves agedDays empty.
            agedDays = AppUtils.addDaysToDate(AppUtils.formatCurrentDate("yyyy-MM-dd"), DivisionSession.getAgedDays());
        }
        LinkedHashMap<String, String> queryParam = new LinkedHashMap<>();
        try {
            XnappPreSalesMain app = (XnappPreSalesMain)context.getApplicationContext();
            // Type 3 rows go through the named query "clsFinaliseInvoice_InsertPendingInvoice",
            // with each value bound to a "\\?Name" key.
            if (docType != 2) {
                queryParam.put("\\?LocationID", String.valueOf(RouteControlDao.getLocationId()));
                queryParam.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                queryParam.put("\\?DivisionID", String.valueOf(DivisionSession.getDivisionId()));
                queryParam.put("\\?RouteNumber", String.valueOf(RouteControlDao.getRouteNumber()));
                queryParam.put("\\?SalesmanID", String.valueOf(RouteControlDao.getSalesmanId()));
                queryParam.put("\\?InvoiceNumber", String.valueOf(docNumber));
                queryParam.put("\\?InvoicePrefix", AppUtils.sqlQuoteOrNull(docPrefix));
                queryParam.put("\\?TotalInvoiceAmount", String.valueOf(InvoiceWriter.getNetAmount()));
                queryParam.put("\\?BalanceAmount", String.valueOf(InvoiceWriter.getNetAmount()));
                queryParam.put("\\?LoyaltyPoints", String.valueOf(InvoiceWriter.getLineCount()));
                queryParam.put("\\?DocumentType", String.valueOf(docType));
                // Total and balance are both set to the negative net amount.
                app.database.executeWithParams("clsFinaliseInvoice_InsertPendingInvoice", queryParam);
            } else if (docType == 2) {
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO RtPendingInvoice ( ");
                sb.append("LocationID, CustomerID, DivisionID, RouteNumber, SalesmanID, InvoiceNumber, InvoicePrefix, InvoiceDate, TotalInvoiceAmount, BalanceAmount, PaidAmount, IsNew, LoyaltyPoints, DocumentType, DueDate");
                sb.append(" ) ");
                sb.append("VALUES");
                sb.append(" ( ");
                sb.append(RouteControlDao.getLocationId() + ", ");
                sb.append(CustomerData.getCustomerId() + ", ");
                sb.append(DivisionSession.getDivisionId() + ", ");
                sb.append(RouteControlDao.getRouteNumber() + ", ");
                sb.append(RouteControlDao.getSalesmanId() + ", ");
                sb.append(docNumber + ", ");
                sb.append(AppUtils.sqlQuoteOrNull(docPrefix) + ", ");
                // date('now') is SQLite's current date, stored as InvoiceDate. Total and balance
                // both start at the net amount.
                sb.append("date('now')," + InvoiceWriter.getNetAmount() + ", ");
                sb.append(InvoiceWriter.getNetAmount() + ",");
                // PaidAmount starts at 0 and IsNew at 1.
                sb.append(0 + ",");
                sb.append(1 + ",");
                sb.append(InvoiceWriter.getLineCount() + ", ");
                sb.append(docType + ", ");
                sb.append(AppUtils.sqlQuoteOrNull(agedDays));
                sb.append(")");
                app.database.execute(sb.toString());
            }
            if (LocationConfig.getLicenseNote().contains(AppConstants.ROUTE_CREDIT_FLAG)) {
                // The part of the invoice above the remaining credit limit is recorded as a route credit
                double amt = 0, diff = 0;
                // Example: with a credit limit of 1000 and 800 due, amt is 200, so a net of 350
                // gives diff 150. With 1200 due the limit is already exceeded, so amt is 0 and all
                // 350 is credit.
                if (DivisionSession.getCustomerBalanceDue() > DivisionSession.getCreditLimit()) {
                    amt = 0;
                } else {
                    amt = DivisionSession.getCreditLimit() - DivisionSession.getCustomerBalanceDue();
                }
                if (InvoiceWriter.getNetAmount() > amt ) {
                    diff = InvoiceWriter.getNetAmount() - amt;
                } else {
                    diff = 0;
                }
                // No credit row is written when the net fits within the remaining limit.
                if( diff > 0 ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO RtRouteCredits( ");
                    sb.append("RouteNumber, SalesmanID, CustomerID, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CreditAmount, ReceivedAmount, IsNew) VALUES (");
                    sb.append(RouteControlDao.getRouteNumber() + ",");
                    sb.append(RouteControlDao.getSalesmanId() + ",");
                    sb.append(CustomerData.getCustomerId() + ",");
                    // The credit row always uses the invoice prefix and number, even on route type
                    // 6.
                    sb.append(AppUtils.sqlQuoteOrNull(RtDocumentDb.getInvoicePrefix()) + ",");
                    sb.append(RtDocumentDb.getInvoiceNumber() + ",");
                    sb.append(InvoiceWriter.getNetAmount() + ",");
                    sb.append(diff + ",0,1)");
                    app.database.execute(sb.toString());
                }
            }
            result = true;
        } catch (Exception ex) {
            AppLogger.logException("updatePendingInvoice", ex, context.getClass().getSimpleName());
        } finally {
            // The map is cleared in finally, so nothing is kept after an exception.
            queryParam.clear();
        }
        return result;
    }

    /**
     * Sets Status on the customer's order row matched by OrderPrefix = getSalesmanCode() and
     * OrderNumber = getCustomerClass(). It returns false on an exception, and not every caller
     * here checks the result.
     */
    public final boolean updateOrderControl( Context context, int docStatus) {
        boolean result = false;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain)context.getApplicationContext();
            StringBuilder sb = new StringBuilder();

            sb.append("UPDATE RtCstOrderControl SET ");
            sb.append("Status = " + docStatus + " WHERE ");
            sb.append("CustomerID = " + CustomerData.getCustomerId() + " AND ");
            sb.append("OrderPrefix = '" + InvoiceWriter.getSalesmanCode() + "' AND ");
            sb.append("OrderNumber = '" + InvoiceWriter.getCustomerClass() + "'");
            app.database.execute(sb.toString());
            result = true;
        } catch (Exception ex) {
            AppLogger.logException("updateRtCstOrderControl", ex, context.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Finalises a transfer, which always uses the delivery-note counter and report code 10. It
     * writes no pending-invoice or payment rows.
     */
    public void finaliseTransferOrder() {
        String fileName = "";
        try {
            app.database.beginTransaction();

            if( RouteSettings.getForceGpsOffFlagValue() == 1){
                InvoiceInventoryUpdater inventoryUpdate = new InvoiceInventoryUpdater(this.context);
                inventoryUpdate.updateInventoryOnInvoice(InvoiceSales.mainOrderList, true);
            }
            state.invoiceDone(10);

            int dnNumber = RtDocumentDb.getDeliveryNoteNumber() + 1;
            RtDocumentDb.setDeliveryNoteNumber(dnNumber);
            RtDocumentDb.setRtDocumentDetails(this.context, "DeliveryNotePrefix");

            // Only route type 6 also updates order-delivery status and order control.
            if (RouteControlDao.getRouteType() == 6) {
                OrderDeliveryRepository repo = new OrderDeliveryRepository(this.context);
                repo.updateOrderDeliveryStatus(InvoiceSalesV2.invoiceFlag);
                updateOrderControl(this.context, InvoiceSalesV2.invoiceFlag);
            }

            app.database.setTransactionSuccessful();
            // The report is built from InvoiceSales.mainOrderList after the transaction is marked
            // successful, and is mailed when autoEmail is 1.
            fileName = state.buildInvoiceReport(10, InvoiceSales.mainOrderList);
            if(AppConfig.autoEmail == 1) {
                AppUtils.sendMail(AppConfig.reportEmailId, 3, fileName, null);
            }
        } catch (Exception ex) {
            AppLogger.logException("finaliseTransferOrder", ex, this.context.getClass().getSimpleName());
        } finally {
            InvoiceWriter.resetInvoiceState();
            app.database.endTransaction();
        }
    }
}
