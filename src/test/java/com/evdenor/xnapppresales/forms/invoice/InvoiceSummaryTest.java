package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppDataGateway;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.PrinterOutput;

/** The summary of a fresh van invoice, its payment in cash and its finalising. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSummaryTest {

    static InvoiceSalesV2 invoice;
    public static OperationMenu visit;

    /**
     * A fresh invoice for 1002 (its VAT charged on the invoice, as the server sets it) after the day's load-out, with 3 of
     * P2001 (11.00 after its promotion) and 12 of P2002 (11.00), at its summary.
     */
    static Activity summary() throws Exception {
        visit = InvoiceSalesTest.loadedVisit(1002, "UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1002",
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('HeaderLevelTax', '1')");
        invoice = InvoiceSalesTest.invoiceOf(visit);
        InvoiceSalesTest.key(invoice, 0, "3");
        InvoiceSalesTest.key(invoice, 1, "12");
        Activity summary = InvoiceSalesTest.next(invoice);
        AppRun.idle(1000);
        return summary;
    }

    /** Taps the screen's toolbar item {@code id} past its double-tap guard. */
    static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRun.clickToolbarItem(screen, id);
        AppRun.idle(300);
    }

    /** Yes on the screen's open question. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(1000);
    }

    /** {@code from}'s result handed back to {@code to}, as Android does. */
    static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.idle(500);
    }

    /** The rows of {@code sql} on the route database, one line each, columns ending in '|'. */
    public static String rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append('|');
            out.append('\n');
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void theSummaryShowsTheInvoiceValuesAndTax() throws Exception {
        Activity summary = summary();
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        // 3 x 11 + 12 x 11 = 165, VAT 5% = 8.25, total 173.25 (shown to the route's 2 decimals)
        assertEquals(8.25, InvoiceWriter.getTaxAmount(), 0.001);
        assertEquals(173.25, InvoiceWriter.getNetAmount(), 0.001);
        assertTrue(shown, shown.contains("Total Tax: 173.25(8.25)"));
        assertTrue(shown, shown.contains("Gross Amount: 165"));
        assertTrue(shown, shown.contains("Discount0"));
        assertTrue(shown, shown.contains("Net Amount165"));
        assertTrue(shown, shown.contains("\n  173.25\n"));
        assertTrue(shown, shown.contains("Total Lines: \n2"));
    }

    /** The summary's invoice at PayInvoice. */
    static PayInvoice pay() throws Exception {
        Activity summary = summary();
        tap(summary, R.id.item_next);
        yes();
        back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        assertTrue(AppRun.screen(pay), AppRun.screen(pay).contains("SI-1\n  173"));
        return pay;
    }

    /** Done on PayInvoice, then Next and Yes on the collection summary: the invoice finalised. */
    static void finalise(PayInvoice pay) {
        tap(pay, R.id.item_done);
        Activity collection = AppRun.next(pay);
        tap(collection, R.id.item_next);
        yes();
        AppRun.idle(2000);
        new Instrumentation().callActivityOnDestroy(collection); // finished, so gone as on a device
    }

    /** The invoice paid in full in cash (173.25 keyed) and finalised. */
    public static void sellForCash() throws Exception {
        PayInvoice pay = pay();
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        cash.onValueChanged("173.25"); // keyed on its keypad
        tap(cash, R.id.item_done);
        back(pay, cash);
        assertTrue(AppRun.screen(pay), AppRun.screen(pay).contains("\n  173.25\n"));
        finalise(pay);
    }

    /** The visit's presold invoice paid {@code cash} in cash and the rest, {@code cheque}, by a cheque dated today, and finalised. */
    public static void sellPresold(OperationMenu visit, String cash, String cheque) {
        invoice = (InvoiceSalesV2) InvoiceSalesTest.presoldInvoice(visit);
        Activity summary = InvoiceSalesTest.next(invoice);
        AppRun.idle(1000);
        tap(summary, R.id.item_next);
        yes();
        back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice paid = (CashCollectionInvoice) AppRun.next(pay);
        paid.onValueChanged(cash);
        tap(paid, R.id.item_done);
        yes(); // less than the balance: the rest by cheque
        back(pay, paid);
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 1)); // Cheque Collection
        AppRun.idle(300);
        ChequeCollectionInvoice chequePaid = (ChequeCollectionInvoice) AppRun.next(pay);
        fillCheque(chequePaid, "654321", cheque);
        tap(chequePaid, R.id.item_done);
        back(pay, chequePaid);
        finalise(pay);
    }

    @Test
    public void aCashPaymentSettlesTheInvoiceAndFinalisingWritesItsRows() throws Exception {
        sellForCash();

        // the invoice (type 2) with its lines, and the payment header (type 3) with its cash and settled invoice
        assertEquals("1|2|SI|1|1002|173.25|8.25|\n2|8|LP|1|1002|0|0|\n3|3|IAR|1|1002|173.25|0|\n",
                rows("SELECT TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, BalanceDueAmount, TotalTaxes FROM RtCstTrnHeader ORDER BY TransactionKey"));
        assertEquals("1|2001|3|11|\n1|2002|12|11|\n",
                rows("SELECT TransactionKey, ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
        assertEquals("3|1|173.25|\n", rows("SELECT TransactionKey, TypeCode, Amount FROM RtCCD"));
        assertEquals("3|SI|1|173.25|\n", rows("SELECT TransactionKey, InvoicePrefix, InvoiceNumber, AmountPaid FROM RtARDetail"));
        // the van's stock lowered by what was sold: P2001 60 - 3 = 57, P2002 30 - 12 = 18
        assertEquals("2001|57|\n2002|18|\n", rows("SELECT ItemNumber, CAST(LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut"
                + " - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER) FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber IN (2001, 2002) ORDER BY ItemNumber"));
    }

    @Test
    public void theFinalisedInvoiceIsPrintedFromTheVisitsPrintScreen() throws Exception {
        // the printer picked in the printer settings earlier, read back when the app starts
        AppConfig.saveBluetoothAddress("001122334455", RuntimeEnvironment.getApplication(), true);
        sellForCash();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        AppRun.operation(visit, 7);
        PrintTransaction print = (PrintTransaction) AppRun.next(visit);
        String text = com.evdenor.xnapppresales.forms.PrintReprintTest.printAll(print, 2, printed); // the invoices
        assertTrue(text, text.contains("Invoice Number: SI-1"));
        assertTrue(text, text.matches("(?s).*P2001\\s+CS\\s+3\\s+11\\.00\\s+0\\.00\\s+33\\.00[^\\n]*\\n\\s*Cola 330ml x24.*"));
        assertTrue(text, text.matches("(?s).*P2002\\s+CS\\s+12\\s+11\\.00\\s+0\\.00\\s+132\\.00[^\\n]*\\n\\s*Lemon Soda 330ml x24.*"));
        assertTrue(text, text.matches("(?s).*SUB TOTAL:\\s+OMR\\s+165\\.00.*"));
        // the tax charged on the invoice's header (5%), as its summary showed it
        assertTrue(text, text.matches("(?s).*VAT 5%:\\s+OMR\\s+8\\.25.*"));
        assertTrue(text, text.matches("(?s).*GRAND TOTAL:\\s+OMR\\s+173\\.25.*"));
    }

    @Test
    public void theFinalisedInvoiceIsSavedAsPdfFromTheVisitsPrintScreen() throws Exception {
        sellForCash();
        AppRun.operation(visit, 7);
        PrintTransaction print = (PrintTransaction) AppRun.next(visit);
        print.handleCustomMenuItem(new RoboMenuItem(2)); // the invoices
        AppRun.idle(300);
        ((CheckBox) print.findViewById(R.id.chkboxHeader)).setChecked(true);
        File pdf = new File(app.util.AppConstants.FILE_PATH, "OrderDocument.pdf");
        pdf.delete();
        AppRun.clickToolbarItem(print, 137); // Save As PDF
        AppRun.idle(500);
        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getPath())).getTextFromPage(1);
        // each line as the printer gives it: pack 1, case price 11.00, quantity, amount (3 x 11.00, 12 x 11.00), 3 + 12 = 15
        assertTrue(page, page.contains("1 P2001 Cola 330ml X24" + "1" + "11.00" + "3" + "33.00"));
        assertTrue(page, page.contains("2 P2002 Lemon Soda 330ml X24" + "1" + "11.00" + "12" + "132.00"));
        assertTrue(page, page.contains(" 15\n"));
        // 165.00, the invoice's VAT (5%) 8.25 and its total 165.00 + 8.25 = 173.25
        assertTrue(page, page.contains("Net Amount165.00") && page.contains("VAT  5.0 %8.25") && page.contains("Total Amount173.25"));
    }

    @Test
    public void aChequePaymentSettlesTheInvoice() throws Exception {
        PayInvoice pay = pay();
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 1)); // Cheque Collection
        AppRun.idle(300);
        ChequeCollectionInvoice cheque = (ChequeCollectionInvoice) AppRun.next(pay);
        fillCheque(cheque, "123456", "173.25");
        tap(cheque, R.id.item_done);
        back(pay, cheque);
        finalise(pay);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("3|2|173.25|123456|First Bank|" + today + "|\n",
                rows("SELECT TransactionKey, TypeCode, Amount, CheckNumber, BankDetails, CheckDate FROM RtCCD"));
        assertEquals("3|SI|1|173.25|\n", rows("SELECT TransactionKey, InvoicePrefix, InvoiceNumber, AmountPaid FROM RtARDetail"));
    }

    @Test
    public void notesCountedOnTheCashScreenPayTheInvoice() throws Exception {
        PayInvoice pay = pay();
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        shadowOf((ListView) cash.findViewById(R.id.list)).populateItems();
        // 173.25 counted: one each of 100, 50 and 20, three of 1 and one of 0.25 (rows 4, 5, 6, 9 and 11)
        int[][] counts = {{4, R.id.btnKeyPad1}, {5, R.id.btnKeyPad1}, {6, R.id.btnKeyPad1}, {9, R.id.btnKeyPad3}, {11, R.id.btnKeyPad1}};
        for (int[] count : counts) {
            cash.findViewById(100 + count[0]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            cash.findViewById(count[1]).performClick();
        }
        assertEquals(AppRun.screen(cash), "3.0", ((TextView) cash.findViewById(30009)).getText().toString());
        assertEquals(AppRun.screen(cash), "173.25", ((TextView) cash.findViewById(R.id.tvTotalAmountCash)).getText().toString());
        tap(cash, R.id.item_done);
        back(pay, cash);
        finalise(pay);
        assertEquals("3|1|173.25|\n", rows("SELECT TransactionKey, TypeCode, Amount FROM RtCCD"));
    }

    @Test
    public void aThirteenDigitChequeAndOneTakenAfterItCanBeEdited() throws Exception {
        PayInvoice pay = pay();
        for (String[] paid : new String[][]{{"1234567890123", "100"}, {"654321", "73.25"}}) {
            pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 1)); // Cheque Collection
            AppRun.idle(300);
            ChequeCollectionInvoice cheque = (ChequeCollectionInvoice) AppRun.next(pay);
            fillCheque(cheque, paid[0], paid[1]);
            tap(cheque, R.id.item_done);
            if (paid[1].equals("100")) yes(); // less than the balance
            back(pay, cheque);
        }
        tap(pay, R.id.item_done);
        com.evdenor.xnapppresales.forms.CollectionSummaryV1 collection = (com.evdenor.xnapppresales.forms.CollectionSummaryV1) AppRun.next(pay);
        collection.mPager.setCurrentItem(com.evdenor.xnapppresales.forms.CollectionSummaryV1.tab_cheque);
        AppRun.idle(300);
        ListView cheques = ((app.reports.order.ChequeSummaryFragment) collection.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager_collection + ":" + collection.mPager.getCurrentItem())).chequeList;
        for (String[] tapped : new String[][]{{"1", "654321"}, {"0", "1234567890123"}}) { // row, its cheque
            shadowOf(cheques).populateItems();
            android.view.View row = cheques.getChildAt(Integer.parseInt(tapped[0])).findViewById(R.id.lstRow1);
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
            AppRun.idle(300);
            ChequeCollectionInvoice edit = (ChequeCollectionInvoice) AppRun.next(collection); // 13 digits: was no screen
            assertEquals(tapped[1], ((EditText) edit.findViewById(R.id.etChequeNoData)).getText().toString()); // was empty: never loaded
            tap(edit, R.id.item_done);
            assertEquals(AppRun.screen(edit), Activity.RESULT_OK, shadowOf(edit).getResultCode());
            back(collection, edit);
        }
    }

    /** A cheque screen's number, amount, bank (First Bank) and date (today, the picker's default). */
    public static void fillCheque(Activity cheque, String number, String amount) {
        ((EditText) cheque.findViewById(R.id.etChequeNoData)).setText(number);
        ((EditText) cheque.findViewById(R.id.etAmountData)).setText(amount);
        ((EditText) cheque.findViewById(R.id.etBank)).setText("First Bank");
        cheque.findViewById(R.id.btnDate).performClick();
        AppRun.idle(200);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick(); // today
        AppRun.idle(200);
    }
}
