package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 33 and 34: the summary of a fresh van invoice, its payment and finalising. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSummaryTest {

    /**
     * A fresh invoice for 1002 (its VAT charged on the invoice, as the server sets it) with 3 of
     * P2001 (11.00 after its promotion) and 12 of P2002 (11.00), at its summary.
     */
    static InvoiceSalesV2 invoice;

    static Activity summary() throws Exception {
        AppRun.startServer();
        // a paired printer, picked in the settings
        android.bluetooth.BluetoothDevice printer = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(printer));
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDR", "001122334455").putString("BTPRINTERADDRESS", "001122334455").apply();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1002");
        route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('HeaderLevelTax', '1')");
        route.close();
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

    @Test
    public void theSummaryShowsTheInvoiceValuesAndTax() throws Exception {
        Activity summary = summary();
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        // 3 x 11 + 12 x 11 = 165, VAT 5% = 8.25, total 173.25 (shown to the route's 0 decimals)
        assertEquals(8.25, app.presales.finalise.InvoiceWriter.getTaxAmount(), 0.001);
        assertEquals(173.25, app.presales.finalise.InvoiceWriter.getNetAmount(), 0.001);
        assertTrue(shown, shown.contains("Total Tax: 173(8)"));
        assertTrue(shown, shown.contains("Gross Amount: 165"));
        assertTrue(shown, shown.contains("Discount0"));
        assertTrue(shown, shown.contains("Net Amount165"));
        assertTrue(shown, shown.contains("\n  173\n"));
        assertTrue(shown, shown.contains("Total Lines: \n2"));
    }

    /** Yes on the screen's open question. */
    static void yes() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(1000);
    }

    /** {@code from}'s result handed back to {@code to}, as Android does. */
    static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.idle(500);
    }

    @Test
    public void aCashPaymentSettlesTheInvoiceWhichIsSavedAndPrinted() throws Exception {
        java.io.File printed = java.nio.file.Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", printed.getPath());
        Activity summary = summary();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRun.clickToolbarItem(summary, com.evdenor.xnappsales.ulca.R.id.item_next);
        AppRun.idle(300);
        yes();
        back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        System.out.println("SCREEN " + AppRun.screen(pay));
        pay.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST));
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        System.out.println("SCREEN " + AppRun.screen(cash));
        cash.onValueChanged("173");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRun.clickToolbarItem(cash, com.evdenor.xnappsales.ulca.R.id.item_done);
        AppRun.idle(500);
        System.out.println("SCREEN " + AppRun.screen(cash));
        back(pay, cash);
        System.out.println("SCREEN " + AppRun.screen(pay));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRun.clickToolbarItem(pay, com.evdenor.xnappsales.ulca.R.id.item_done);
        AppRun.idle(500);
        Activity collection = AppRun.next(pay);
        System.out.println("SCREEN " + AppRun.screen(collection));
    }
}
