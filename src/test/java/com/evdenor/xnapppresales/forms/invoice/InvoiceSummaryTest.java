package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;

import app.data.AppDataGateway;
import app.presales.finalise.InvoiceWriter;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 33 and 34: the summary of a fresh van invoice, its payment in cash and its finalising. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSummaryTest {

    static InvoiceSalesV2 invoice;

    /**
     * A fresh invoice for 1002 (its VAT charged on the invoice, as the server sets it) with 3 of
     * P2001 (11.00 after its promotion) and 12 of P2002 (11.00), at its summary.
     */
    static Activity summary() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        // an earlier test in this JVM left the app's connection and settings on the file just replaced
        AppDataGateway gateway = new AppDataGateway(RuntimeEnvironment.getApplication());
        gateway.openDatabase();
        AppDataGateway.clearSettings();
        gateway.getDatabase().execSQL("UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1002");
        gateway.getDatabase().execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('HeaderLevelTax', '1')");
        gateway.getDatabase().execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // the van is loaded: invoices are open
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 2);
        invoice = (InvoiceSalesV2) AppRun.next(visit);
        AppRun.idle(1000);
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
    static String rows(String sql) {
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

    @Test
    public void aCashPaymentSettlesTheInvoiceAndFinalisingWritesItsRows() throws Exception {
        Activity summary = summary();
        tap(summary, R.id.item_next);
        yes();
        back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        assertTrue(AppRun.screen(pay), AppRun.screen(pay).contains("SI-1\n  173.25\n"));
        pay.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        cash.onValueChanged("173.25"); // keyed on its keypad
        tap(cash, R.id.item_done);
        back(pay, cash);
        assertTrue(AppRun.screen(pay), AppRun.screen(pay).contains("173.25\n  173.25\n"));
        tap(pay, R.id.item_done);
        Activity collection = AppRun.next(pay);
        tap(collection, R.id.item_next);
        yes();
        AppRun.idle(2000);

        // the invoice (type 2) with its lines, and the payment header (type 3) with its cash and settled invoice
        assertEquals("1|2|SI|1|1002|173.25|8.25|\n2|8|LP|1|1002|0|0|\n3|3|IAR|1|1002|173.25|0|\n",
                rows("SELECT TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, BalanceDueAmount, TotalTaxes FROM RtCstTrnHeader ORDER BY TransactionKey"));
        assertEquals("1|2001|3|11|\n1|2002|12|11|\n",
                rows("SELECT TransactionKey, ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
        assertEquals("3|1|173.25|\n", rows("SELECT TransactionKey, TypeCode, Amount FROM RtCCD"));
        assertEquals("3|SI|1|173.25|\n", rows("SELECT TransactionKey, InvoicePrefix, InvoiceNumber, AmountPaid FROM RtARDetail"));
        // the van's stock lowered by what was sold: P2001 40 - 3, P2002 30 - 12
        assertEquals("2001|37|\n2002|18|\n", rows("SELECT ItemNumber, CAST(LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut"
                + " - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER) FROM RtRouteInventory WHERE ItemNumber IN (2001, 2002) ORDER BY ItemNumber"));
    }
}
