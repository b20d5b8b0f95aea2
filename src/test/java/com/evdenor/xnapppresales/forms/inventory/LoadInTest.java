package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.invoice.CashCollectionInvoice;
import com.evdenor.xnapppresales.forms.invoice.PayInvoice;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;
import com.evdenor.xnappsales.ulca.R;

import app.data.AppDataGateway;
import app.model.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Load-in at the end of the round: checker, odometer, the load-in count recorded on the route inventory, state 4. */
@RunWith(RobolectricTestRunner.class)
public class LoadInTest {

    static void answer(Activity menu, Intent sent, Activity screen) {
        shadowOf(menu).receiveResult(sent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(500);
    }

    /** Taps {@code screen}'s toolbar item past its double-tap guard. */
    static void tap(Activity screen, int id) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRun.clickToolbarItem(screen, id);
        AppRun.idle(300);
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(1000);
    }

    /** The presold order PO-7001 (P2001 x5, P2003 x10) delivered to 1001 and paid in cash (5 x 11.00 + 10 x 4.80 = 103), as a salesman does. */
    static void sell() {
        Activity invoice = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.presoldInvoice(
                (OperationMenu) AppRun.visit(AppRun.mainMenu, 1001));
        tap(invoice, R.id.item_next);
        Activity summary = AppRun.next(invoice);
        AppRun.idle(1000);
        tap(summary, R.id.item_next);
        yes();
        answer(invoice, summary.getIntent(), summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        pay.handleCustomMenuItem(new RoboMenuItem(android.view.Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        cash.onValueChanged("103");
        tap(cash, R.id.item_done);
        answer(pay, cash.getIntent(), cash);
        tap(pay, R.id.item_done);
        Activity collection = AppRun.next(pay);
        tap(collection, R.id.item_next);
        yes();
        AppRun.idle(2000);
        new android.app.Instrumentation().callActivityOnDestroy(collection);
    }

    /** The in-load from {@code menu} on the road, as End Round starts it: checker, odometer 1350, then its count screen. */
    public static Load_PI_Check inLoad(InventoryMenu menu) {
        com.evdenor.xnapppresales.forms.startendday.OdometerActivity.setMode((byte) 1); // as End Round leaves it
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 1)); // In-load

        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity checker = AppRun.next(menu);
        assertEquals("Checker", checker.getClass().getSimpleName());
        ((EditText) checker.findViewById(R.id.etUserName)).setText("checker");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("4321");
        ((Checker) checker).btnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        answer(menu, toChecker, checker);

        Intent toOdometer = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity odometer = AppRun.next(menu);
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());
        ViewGroup reading = odometer.findViewById(R.id.odometer_spinner);
        ((EditText) reading.getChildAt(0)).setText("1350");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(300);
        answer(menu, toOdometer, odometer);

        Load_PI_Check pi = (Load_PI_Check) AppRun.next(menu);
        assertEquals(Load_PI_Check.LOAD_IN_MODE, AppRun.lastIntent.getIntExtra("PI_CHECK", -1));
        return pi;
    }

    /** The variance view's lines as "code=shown quantity", a star after a highlighted line. */
    static String varianceLines(LoadVarianceView view) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < view.varianceList.getAdapter().getCount(); i++) {
            android.view.View row = view.varianceList.getAdapter().getView(i, null, view.varianceList);
            lines.append(((android.widget.TextView) row.findViewById(R.id.tvItemCode)).getText()).append('=')
                    .append(((android.widget.TextView) row.findViewById(R.id.tvQty)).getText());
            boolean marked = shadowOf(row.findViewById(R.id.linLipiCheckList).getBackground()).getCreatedFromResId() == R.drawable.lstrow_qty;
            lines.append(marked ? "* " : " ");
        }
        return lines.toString();
    }

    @Test
    public void theLoadInPrintAndVarianceViewCarryTheCounts() throws Exception {
        // the load-in variance check on, as the server would set it
        InventoryMenu menu = InventoryMenuTest.onTheRoad("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadInVarianceCheck', '1')");
        Load_PI_Check pi = inLoad(menu); // the van: 60/30/48/15/20/10
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
            StockItem item = Load_PI_Check.allItems.get(i);
            pi.selectItem(i);
            pi.onValueChanged(String.valueOf((int) item.getExpectedQty() - (item.getItemCode().equals("P2004") ? 3 : 0))); // P2004 12 of 15
        }
        File printout = new File(app.util.AppConstants.storagePath, "LipiCheck.txt");
        printout.delete();
        pi.handleCustomMenuItem(new RoboMenuItem(107)); // print
        AppRun.idle(500);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // PIQTY the count, QTY the van's stock to load in
        assertTrue(printed, printed.matches("(?s).*P2004 +Sparkling Water 1l x6 +12\\.0 +15\\.0\r\n.*"));
        assertTrue(printed, printed.matches("(?s).*P2001 +Cola 330ml x24 +60\\.0 +60\\.0\r\n.*"));
        assertTrue("60 + 30 + 48 + 15 + 20 + 10: " + printed, printed.matches("(?s).*Total Qty *183\\.0.*"));

        tap(pi, R.id.item_done);
        yes();
        LoadVarianceView variance = (LoadVarianceView) AppRun.next(pi);
        assertEquals("each line's stock less its count: P2004 15 - 12 = 3",
                "P2001=0 P2002=0 P2003=0 P2004=3* P2005=0 P2006=0 ", varianceLines(variance));
        android.view.View row = variance.varianceList.getAdapter().getView(3, null, variance.varianceList);
        assertEquals("Sparkling Water 1l x6", ((android.widget.TextView) row.findViewById(R.id.tvItemDesc)).getText().toString());
        printout = new File(app.util.AppConstants.storagePath, "LIVariance.txt");
        printout.delete();
        variance.handleCustomMenuItem(new RoboMenuItem(107)); // the view's print
        AppRun.idle(500);
        printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // the count less the stock, shortages negative: P2004 12 - 15 = -3; the lines counted in full are left off
        assertTrue(printed, printed.matches("(?s).*\r\nP2004 +Sparkling Water 1l x6 +CS +-3\\.0\r\n\r\n.*"));
        assertEquals("only P2004 is off its stock: " + printed, 1, printed.split("P200", -1).length - 1);
    }

    @Test
    public void theCheckedLoadInIsCountedAndRecorded() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad(); // the app's own load-out: 60/30/48/15/20/10
        sell(); // P2001 60 - 5 = 55, P2003 48 - 10 = 38

        Load_PI_Check pi = inLoad(menu);
        StringBuilder expected = new StringBuilder();
        for (StockItem item : Load_PI_Check.allItems) expected.append(item.getItemCode()).append('=').append((int) item.getExpectedQty()).append(' ');
        assertEquals("the van's stock after the sale", "P2001=55 P2002=30 P2003=38 P2004=15 P2005=20 P2006=10 ", expected.toString());
        pi.selectItem(2);
        pi.onValueChanged("37"); // P2003 one short

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = pi.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertTrue(AppRun.screen(pi), pi.isFinishing());

        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(pi).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT ItemNumber, LIPICount, EndStockQty FROM RtRouteInventory WHERE InventoryKey = 2 ORDER BY ItemNumber", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getInt(0)).append(':').append((int) c.getDouble(1)).append('/').append((int) c.getDouble(2)).append(' ');
        c.close();
        // the count / the end stock: what was carried in, plus the load, less the sale (the count's shortage is not sold here: ShortageInvoiceFlag 0)
        assertEquals("2001:0/55 2002:0/30 2003:37/38 2004:0/15 2005:0/20 2006:0/10 ", rows.toString());
        c = route.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 6 AND ItemNumber = 2003", null);
        assertTrue("the count is logged as a load-in transaction", c.moveToFirst());
        assertEquals(37, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT OdometerReading FROM RtCstOpControl WHERE CustomerID IS NULL", null);
        assertTrue("the reading is kept as the depot (load-in) reading", c.moveToFirst());
        assertEquals("in place of the load-out's 1200", 1350, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT COUNT(*) FROM RtStartDay WHERE RouteEndOdometer > 0", null);
        c.moveToFirst();
        assertEquals("not as the end of the round", 0, c.getInt(0));
        c.close();
        c = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null);
        c.moveToFirst();
        assertEquals("the round is unloaded", 4, c.getInt(0));
        c.close();
        route.close();

        // the end stock screen shows the same figures
        menu.onResume();
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 4));
        EndStock end = (EndStock) AppRun.next(menu);
        AppRun.idle(500);
        StringBuilder shown = new StringBuilder();
        for (StockItem item : end.items) shown.append(item.getItemCode()).append('=').append((int) item.getQty()).append(' ');
        assertEquals("P2001=55 P2002=30 P2003=38 P2004=15 P2005=20 P2006=10 ", shown.toString());
    }

    @Test
    public void theLoadInVarianceViewShowsEachLinesStock() throws Exception {
        Load_PI_Check pi = inLoad(InventoryMenuTest.onTheRoad("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadInVarianceCheck', '1')"));
        tap(pi, R.id.item_done); // nothing counted: every line is off its stock
        yes();
        LoadVarianceView variance = (LoadVarianceView) AppRun.next(pi);
        StringBuilder stock = new StringBuilder();
        for (int i = 0; i < variance.varianceList.getAdapter().getCount(); i++)
            stock.append(((android.widget.TextView) variance.varianceList.getAdapter().getView(i, null, variance.varianceList).findViewById(R.id.tvTotalStock)).getText()).append(' ');
        assertEquals("the van's stock of each line", "60 30 48 15 20 10 ", stock.toString());
    }
}
