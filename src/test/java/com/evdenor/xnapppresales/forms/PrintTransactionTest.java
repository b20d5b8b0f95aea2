package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppDataGateway;
import app.data.LocationConfig;
import app.report.InvoiceReportBuilder;
import app.report.InvoiceReportBuilder2;
import app.report.VatReceiptBuilder;
import app.sales.core.data.report.TextOrderReport;
import app.util.FlagHolder;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;
import com.evdenor.xnapppresales.AppRun;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit's print option lists the customer's printed invoices for a reprint, and no one else's (PrintTransaction). */
@RunWith(RobolectricTestRunner.class)
public class PrintTransactionTest {

    @Test
    public void theCustomersPrintedInvoicesAreOfferedForReprint() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        for (String[] invoice : new String[][]{{"7", "1001", "501"}, {"8", "1002", "502"}}) {
            db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType,"
                    + " RouteKey, VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber, TotalQuantity) VALUES (?, 0, ?, 40, 2, 1, 3, 0,"
                    + " 'SI', ?, 3)", invoice);
            db.execSQL("INSERT INTO RtPrintLog (NoofCopies, CustomerID, RouteKey, DocumentNumber, DocumentType, SavedDocument)"
                    + " VALUES (1, ?, 1, ?, 2, '<Transaction/>')", new Object[]{invoice[1], "SI-" + invoice[2]});
        }
        db.close();

        OperationMenu visit = VisitSteps.visitMenu(1001);
        Activity print = VisitSteps.operation(visit, 7);
        assertEquals("PrintTransaction", print.getClass().getSimpleName());
        String shown = AppRun.screen(print);
        assertTrue(shown, shown.contains("SI-501"));
        assertTrue(shown, !shown.contains("SI-502"));
    }

    @Test
    public void aPrintedInvoiceOf41ItemsPrintsAndCountsEveryItem() throws Exception {
        AppRun.installRouteDatabase();
        new LocationConfig(RuntimeEnvironment.getApplication()).loadLocationDetails(); // as the app's start does
        ArrayList<InvoiceSummaryV2.SummaryItem> items = new ArrayList<>();
        for (int i = 1; i <= 41; i++) {
            InvoiceSummaryV2.SummaryItem item = new InvoiceSummaryV2().new SummaryItem();
            item.setItemCode("P" + (3000 + i));
            item.setAchievedQty(1);
            items.add(item);
        }
        InvoiceReportBuilder2 report = new InvoiceReportBuilder2();
        String printed = report.buildReport(RuntimeEnvironment.getApplication(), items, "", "");
        assertTrue(printed, printed.contains("P3041"));
        assertEquals(41, report.totalQuantity + report.totalCases); // one unit of each item
    }

    @Test
    public void aDistributorFormPrintsEachValueInItsOwnRow() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (539, '1000001')"); // distributor, GST
        db.close();
        VisitSteps.profile(1001);
        String printed = new InvoiceReportBuilder2().buildReport(RuntimeEnvironment.getApplication(), new ArrayList<>(), "", "");
        assertTrue(printed, printed.contains("GST REG NO:ST-2001") && printed.contains("COMPANY REG NO:TR-1001"));
        assertTrue(printed, printed.contains("10001    \r\n")); // the zip's row ends before the TEL row
        String today = app.util.AppUtils.formatCurrentDate("dd/MM/yyyy"); // without labels the account row showed it again
        assertTrue(printed, printed.contains("TRANSFER ORDER") && printed.indexOf(today) == printed.lastIndexOf(today));
        printed = new InvoiceReportBuilder().buildReport(RuntimeEnvironment.getApplication(), new ArrayList<>(), "", "");
        assertTrue(printed, printed.contains("GST REG NO:ST-2001") && printed.contains("COMPANY REG NO:TR-1001"));
        assertTrue(printed, printed.contains("TRANSFER ORDER") && printed.indexOf(today) == printed.lastIndexOf(today));
    }

    @Test
    public void aSecondVatReceiptFromOneBuilderStartsWithTheOriginal() throws Exception {
        AppRun.installRouteDatabase();
        new LocationConfig(RuntimeEnvironment.getApplication()).loadLocationDetails(); // as the app's start does
        VatReceiptBuilder receipt = new VatReceiptBuilder();
        receipt.buildReport(RuntimeEnvironment.getApplication(), new ArrayList<>(), new java.util.HashMap<>(), 2);
        String printed = receipt.buildReport(RuntimeEnvironment.getApplication(), new ArrayList<>(), new java.util.HashMap<>(), 2);
        assertTrue(printed, printed.contains("[Original]") && printed.indexOf("[Original]") < printed.indexOf("[Duplicate]"));
    }

    @Test
    public void aTextOrderIsNotCalledATaxInvoice() throws Exception {
        AppRun.installRouteDatabase();
        java.util.Map<String, String> header = new java.util.HashMap<>();
        header.put("TransactionType", String.valueOf(FlagHolder.defaultMode));
        String printed = new TextOrderReport().generateTextReport(RuntimeEnvironment.getApplication(), new ArrayList<>(), header);
        assertTrue(printed, printed.contains("ORDER"));
        assertTrue(printed, !printed.contains("TAX INVOICE"));
    }
}
