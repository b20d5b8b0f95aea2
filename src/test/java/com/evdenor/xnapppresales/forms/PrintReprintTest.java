package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.PrinterOutput;

/**
 * From the visit's Print option (PrintTransaction) the receipt of a collection taken in the visit is reprinted,
 * and an invoice printed earlier is written as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintReprintTest {

    @Test
    public void aCollectionReceiptIsReprinted() throws Exception {
        AppRun.startServer();
        // an invoice of the customer's printed earlier, its document as the app keeps it (InvoiceTransactionXml)
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber, TotalQuantity) VALUES (7, 0, 1002, 25, 2, 1, 3, 0, 'SI', 501, 2)");
        db.execSQL("INSERT INTO RtPrintLog (NoofCopies, CustomerID, RouteKey, DocumentNumber, DocumentType, SavedDocument) VALUES (1, 1002, 1,"
                + " 'SI-501', 2, ?)", new Object[]{"<InvoiceTransactionXml><RtCstTrnHeader><TransactionType>2</TransactionType>"
                + "<DocumentPrefix>SI</DocumentPrefix><DocumentNumber>501</DocumentNumber><CustomerID>1002</CustomerID>"
                + "<TotalQuantity>2</TotalQuantity><NetOffAmount>25</NetOffAmount><DTPromotionAmount>0</DTPromotionAmount>"
                + "</RtCstTrnHeader><RtCstTrnDetail><TransactionType>1</TransactionType><ItemNumber>2001</ItemNumber>"
                + "<ItemCode>P2001</ItemCode><ItemDescription>Cola 330ml x24</ItemDescription><ItemQuantity>2</ItemQuantity>"
                + "<ItemPrice>12.5</ItemPrice><NetAmount>25</NetAmount><UnitsOfMeasure>CS</UnitsOfMeasure></RtCstTrnDetail>"
                + "</InvoiceTransactionXml>"});
        db.close();
        // the printer picked in the settings earlier
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDRESS", "001122334455").apply();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        CollectionsV2Test.payInCash(collections, 9003, R.id.btnKeyPad7, R.id.btnKeyPad5);

        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        PrintTransaction print = (PrintTransaction) VisitSteps.operation(visit, 7);
        String text = printAll(print, 3, printed); // the collections
        assertTrue(text, text.contains("RECEIPT NO: AR-1"));
        assertTrue(text, text.contains("C1002 - Harbour Kiosk"));
        assertTrue(text, text.matches("(?s).*SI-9003\\s+\\S+\\s+75\\.00.*"));

        // the invoice, as a PDF
        File pdf = new File(app.util.AppConstants.FILE_PATH, "OrderDocument.pdf");
        pdf.delete();
        print.handleCustomMenuItem(new RoboMenuItem(2)); // the invoices
        AppRun.idle(300);
        ((CheckBox) print.findViewById(R.id.chkboxHeader)).setChecked(true);
        // Save As PDF is offered on the shipped route
        assertTrue(((android.support.v7.widget.Toolbar) print.findViewById(R.id.toolbar_footer)).getMenu().findItem(137).isVisible());
        AppRun.clickToolbarItem(print, 137);
        AppRun.idle(500);
        assertTrue("no PDF", pdf.length() > 0);
        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getPath()))
                .getTextFromPage(1);
        assertTrue(page, page.contains("Harbour Kiosk") && page.contains("P2001"));
    }

    @Test
    public void aFiscalReceiptDiscountsTheLinesPromotionTimesItsQuantity() throws Exception {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        // the custom print profile prints on the fiscal printer
        db.execSQL("DELETE FROM RtLocationParameters WHERE ParameterID = 502");
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'CUSTOM_PROFILE')");
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber, TotalQuantity) VALUES (7, 0, 1002, 38, 2, 1, 3, 0, 'SI', 501, 4)");
        // not printed yet; 4 cases at 10.00 less 0.50 a case: a discount of 2.00
        db.execSQL("INSERT INTO RtPrintLog (NoofCopies, CustomerID, RouteKey, DocumentNumber, DocumentType, SavedDocument) VALUES (0, 1002, 1,"
                + " 'SI-501', 2, ?)", new Object[]{"<InvoiceTransactionXml><RtCstTrnHeader><TransactionType>2</TransactionType>"
                + "<DocumentPrefix>SI</DocumentPrefix><DocumentNumber>501</DocumentNumber><CustomerID>1002</CustomerID>"
                + "<TotalQuantity>4</TotalQuantity><NetOffAmount>0</NetOffAmount></RtCstTrnHeader><RtCstTrnDetail>"
                + "<TransactionType>1</TransactionType><ItemNumber>2001</ItemNumber><ItemCode>P2001</ItemCode>"
                + "<ItemDescription>Cola 330ml x24</ItemDescription><ItemQuantity>4</ItemQuantity><ItemPrice>10</ItemPrice>"
                + "<ItemTotalPromotion>0.5</ItemTotalPromotion><NetAmount>38</NetAmount><TaxPercentage>0</TaxPercentage>"
                + "</RtCstTrnDetail></InvoiceTransactionXml>"});
        db.close();
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDRESS", "00:11:22:33:44:55").apply();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        File printed = PrinterOutput.fileFor("datecs-fmp10tza");
        printed.delete();
        PrintTransaction print = (PrintTransaction) VisitSteps.operation(VisitSteps.visitMenu(1002), 7);
        String text = printAll(print, 2, printed); // the invoices
        assertTrue(text, text.contains("cmd49v0b1\tP2001\tCola 330ml x24\tB\t10.0\t4\t \t-2.0\n"));
    }

    @Test
    public void anInvoiceSavedWithoutItsBalanceIsReprintedWithItsNumberAndCustomer() throws Exception {
        // an invoice not printed yet whose saved document carries no BalanceDueAmount
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber, TotalQuantity) VALUES (7, 0, 1002, 25, 2, 1, 3, 0, 'SI', 501, 2)");
        db.execSQL("INSERT INTO RtPrintLog (NoofCopies, CustomerID, RouteKey, DocumentNumber, DocumentType, SavedDocument) VALUES (0, 1002, 1,"
                + " 'SI-501', 2, ?)", new Object[]{"<InvoiceTransactionXml><RtCstTrnHeader><TransactionType>2</TransactionType>"
                + "<DocumentPrefix>SI</DocumentPrefix><DocumentNumber>501</DocumentNumber><CustomerID>1002</CustomerID>"
                + "<TotalQuantity>2</TotalQuantity><NetOffAmount>0</NetOffAmount></RtCstTrnHeader><RtCstTrnDetail>"
                + "<TransactionType>1</TransactionType><ItemNumber>2001</ItemNumber><ItemCode>P2001</ItemCode>"
                + "<ItemDescription>Cola 330ml x24</ItemDescription><ItemQuantity>2</ItemQuantity><ItemPrice>12.5</ItemPrice>"
                + "<NetAmount>25</NetAmount><UnitsOfMeasure>CS</UnitsOfMeasure></RtCstTrnDetail></InvoiceTransactionXml>"});
        db.close();
        File report = new File(app.util.AppConstants.storagePath, "InvoicePrint.txt"); // each copy's text, as printed
        report.delete();

        PrintTransaction print = (PrintTransaction) VisitSteps.operation(VisitSteps.visitMenu(1002), 7);
        print.handleCustomMenuItem(new RoboMenuItem(2)); // the invoices
        AppRun.idle(300);
        ((CheckBox) print.findViewById(R.id.chkboxHeader)).setChecked(true);
        print.handleCustomMenuItem(new RoboMenuItem(107));
        AppRun.idle(2500);

        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // the header still gives the invoice's number and the customer it was made for
        assertTrue(text, text.contains("Invoice Number: SI-501"));
        assertTrue(text, text.contains("Harbour Kiosk"));
    }

    /**
     * The print screen's tab {@code tab} (2 the invoices, 3 the collections) with every row picked, printed; what the
     * printer wrote to {@code printed}.
     */
    public static String printAll(PrintTransaction print, int tab, File printed) throws java.io.IOException {
        print.handleCustomMenuItem(new RoboMenuItem(tab));
        AppRun.idle(300);
        ((CheckBox) print.findViewById(R.id.chkboxHeader)).setChecked(true);
        print.handleCustomMenuItem(new RoboMenuItem(107));
        AppRun.idle(2500);
        assertTrue("nothing printed", printed.isFile());
        return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
    }
}
