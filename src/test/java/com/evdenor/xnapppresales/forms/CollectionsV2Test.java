package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppDataGateway;

/** A cash collection against one of the customer's open invoices writes the payment and lowers the balance. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsV2Test {

    @Test
    public void cashCollectedAgainstAnOpenInvoiceIsWritten() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity visit = AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1001);
        assertTrue(AppRun.screen(visit), visit instanceof OperationMenu);
        AppRun.operation((OperationMenu) visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        StringBuilder listed = new StringBuilder();
        for (CollectionsV2.Invoice invoice : collections.displayedInvoices) listed.append(invoice.invoiceNumber).append(' ');
        assertEquals(AppRun.screen(collections), "9002 9001 ", listed.toString()); // the customer's open invoices, oldest first

        // cash with no invoice picked is refused with its (centred) message
        collections.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST));
        AppRun.idle(200);
        assertEquals(collections.getString(R.string.Msg_SelectInvoiceForCash), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // pick invoice 9002 (balance 100) and pay it in cash
        CollectionSummaryV1 summary = payInCash(collections, 9002, R.id.btnKeyPad1, R.id.btnKeyPad0, R.id.btnKeyPad0);
        assertEquals(AppRun.screen(summary), Activity.RESULT_OK, shadowOf(summary).getResultCode());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor paid = db.rawQuery("SELECT SUM(AmountPaid) FROM RtARDetail WHERE InvoiceNumber = 9002", null);
             Cursor balance = db.rawQuery("SELECT BalanceAmount, PaidAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9002", null);
             Cursor other = db.rawQuery("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9001", null)) {
            paid.moveToFirst();
            balance.moveToFirst();
            other.moveToFirst();
            assertEquals(100, paid.getDouble(0), 0.001);
            assertEquals(0, balance.getDouble(0), 0.001);
            assertEquals(150, balance.getDouble(1), 0.001);
            assertEquals(250, other.getDouble(0), 0.001);
        } finally {
            db.close();
        }
        assertEquals("the stored balance: 350 - 100", 250, EndDayMenuTest.balance(1001), 0.001);
    }

    /** Allocation (allocation mode 1): one credit note may be allocated; a second one tapped is refused, so only the first's -30 is allocated. */
    @Test
    public void aSecondCreditNoteIsNotAllocated() throws Exception {
        AppRun.startServer();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        setup.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CollectionsVersion', '1')"); // Collection or Allocation
        setup.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('AllocationMode', '1')");
        // a second credit note of Harbour Kiosk's, CN-9502 (-20), besides CN-9501 (-30)
        setup.execSQL("INSERT INTO RtPendingInvoice (SAPNo, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CustomerID, DivisionID, BalanceAmount,"
                + " PaidAmount, InvoiceDate, DueDate, LoyaltyPoints, DocumentType, RouteNumber, LocationID, SalesmanID, IsNew) VALUES ('95002', 'CN',"
                + " 9502, -20.00, 1002, 1, -20.00, 0, date('now', '-3 days', 'localtime'), date('now', '+27 days', 'localtime'), 0, 5, 1, 1, 101, 0)");
        setup.close();
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Allocation
        AppRun.idle(300);
        CollectionsV2 allocation = (CollectionsV2) AppRun.next(visit);
        tap(allocation, 9501); // taken in full: -30
        tap(allocation, 9502); // a second credit note: refused
        assertEquals(allocation.getString(R.string.Msg_One_NegativeInvoice_Allocation), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        StringBuilder amounts = new StringBuilder();
        for (CollectionsV2.Invoice invoice : allocation.displayedInvoices) amounts.append(invoice.invoiceNumber).append(':').append(invoice.paymentAmount).append(' ');
        assertEquals("9003:0.0 9501:-30.0 9502:0.0 ", amounts.toString());
        assertEquals("Allocated: -30", allocation.tvPaidFooter.getText().toString());
    }

    /** The balance statement (print report) is printed whole when an invoice's date is written with slashes. */
    @Test
    public void theBalanceStatementPrintsEveryInvoiceAndTheTotals() throws Exception {
        String text = printedStatement("UPDATE RtPendingInvoice SET InvoiceDate = replace(InvoiceDate, '-', '/') WHERE InvoiceNumber = 9001");
        assertTrue(text, text.contains("SI9001")); // was cut off at this invoice, without totals and footer
        assertTrue(text, text.contains("Total      400.00         350.00"));
        assertTrue(text, text.contains("For NORTHWIND SUPPLY CORPORATION"));
    }

    /** In the Arabic locale the statement's Latin text keeps every letter. */
    @Test
    public void theArabicLocaleKeepsEveryLatinLetter() throws Exception {
        String text = printedStatement("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1023, 'Arabic')");
        assertTrue(text, text.contains("Customer      : Corner Grocery ")); // was "Corner Grocer"
    }

    /** Customer 1001's balance statement printed on the label printer after {@code setup} runs on the route database. */
    static String printedStatement(String setup) throws Exception {
        AppRun.startServer();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL(setup);
        db.close();
        Activity login = AppRun.launch();
        Activity visit = AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1001);
        AppRun.operation((OperationMenu) visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                java.util.Collections.singleton(org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        app.util.AppConfig.saveBluetoothAddress("001122334455", collections, true);
        System.setProperty("printer.out", java.nio.file.Files.createTempDirectory("printer-out").toString()); // its own, as other forks print
        java.io.File printed = standin.PrinterOutput.fileFor("zebra");
        collections.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 6));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(2500);
        assertTrue("nothing printed", printed.isFile());
        return new String(java.nio.file.Files.readAllBytes(printed.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** On the customer's collections, taps the row of {@code invoice}. */
    static void tap(CollectionsV2 collections, int invoice) {
        ListView list = collections.invoiceListView;
        for (int i = 0; i < collections.displayedInvoices.size(); i++) {
            if (collections.displayedInvoices.get(i).invoiceNumber == invoice) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRun.idle(200);
                return;
            }
        }
        throw new IllegalStateException("no invoice " + invoice + " on " + AppRun.screen(collections));
    }

    /** On the customer's collections, picks {@code invoice}, pays the amount keyed in cash (a part confirmed) and the summary. */
    static CollectionSummaryV1 payInCash(CollectionsV2 collections, int invoice, int... keys) {
        cash(collections, invoice, keys);
        return confirm(collections);
    }

    /** On the customer's collections, picks {@code invoice} and takes the amount keyed in cash (a part confirmed). */
    static void cash(CollectionsV2 collections, int invoice, int... keys) {
        ListView list = collections.invoiceListView;
        int row = -1;
        for (int i = 0; i < collections.displayedInvoices.size(); i++) {
            if (collections.displayedInvoices.get(i).invoiceNumber == invoice) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle(200);
        collections.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST));
        AppRun.idle(200);
        android.content.Intent cashIntent = shadowOf(collections).peekNextStartedActivity();
        CashCollection cash = (CashCollection) AppRun.next(collections);
        for (int key : keys) cash.findViewById(key).performClick();
        AppRun.idle(100);
        cash.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        android.app.Dialog partial = ShadowDialog.getLatestDialog(); // less than the balance: confirmed
        if (partial instanceof AlertDialog && partial.isShowing()) {
            ((AlertDialog) partial).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle(200);
        }
        assertEquals(AppRun.screen(cash), Activity.RESULT_OK, shadowOf(cash).getResultCode());
        shadowOf(collections).receiveResult(cashIntent, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        AppRun.idle(200);
        new android.app.Instrumentation().callActivityOnDestroy(cash); // finished, so gone as on a device
    }

    /** The collections' Next, its prompt, then the summary's Next and its prompt. */
    static CollectionSummaryV1 confirm(CollectionsV2 collections) {
        collections.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        CollectionSummaryV1 summary = (CollectionSummaryV1) AppRun.next(collections);
        summary.onHeaderMenuItemClicked(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        return summary;
    }
}
