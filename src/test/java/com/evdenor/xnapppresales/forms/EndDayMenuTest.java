package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.PrinterOutput;

/**
 * The salesman picks the paired printer in the settings (ConfigV1 -> BTPrinterConfig), opens
 * the end-day menu, prints the end-of-day report on it and counts the day's cash by denomination; the report's cash is
 * the cash taken in the app that day (a sale paid in cash and a collection).
 */
@RunWith(RobolectricTestRunner.class)
public class EndDayMenuTest {

    @Test
    public void theSalesmanPicksThePrinterAndPrintsTheEndOfDayReport() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        // the day's cash collections (RtCCD, type 1) on route key 1
        android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtCCD (TypeCode, Amount, TransactionKey, RouteKey, VisitKey, CCDId) VALUES (1, 4000, 7, 1, 3, 1)");
        route.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // a paired printer on the device
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        // Settings: a long press on the printer address picks the printer from the paired devices
        Activity config = org.robolectric.Robolectric.buildActivity(ConfigV1.class,
                new Intent(main, ConfigV1.class).putExtra("CallingActivity", "Sync")).setup().get();
        AppRun.idle(300);
        config.findViewById(R.id.etPrinterBTAddr).performLongClick();
        Intent pick = shadowOf(config).peekNextStartedActivity();
        Activity btConfig = AppRun.next(config);
        assertEquals("BTPrinterConfig", btConfig.getClass().getSimpleName());
        ListView devices = btConfig.findViewById(R.id.listView_PrinterSelection);
        shadowOf(devices).performItemClick(0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(btConfig.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(btConfig).getResultCode());
        assertEquals("001122334455", config.getSharedPreferences("AppConfig", 0).getString("BTPRINTERADDRESS", null));
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, null);
        AppRun.idle(300);

        // End of day: the end-of-day report goes to that printer
        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(main, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_Endday_Report)));
        AppRun.idle(2500);
        assertTrue("nothing printed", printed.isFile());
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        System.out.println(text);
        assertTrue(text, text.contains("DAILY SALES ACTIVITY REPORT"));
        assertTrue(text, text.contains("Sales Code: 101"));

        // Denomination: the 4000 collected in cash counted as two notes of 2000, printed, and done
        printed.delete();
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_Denomination)));
        AppRun.idle(300);
        Activity denomination = AppRun.next(endDay);
        assertEquals("Denomination", denomination.getClass().getSimpleName());
        assertEquals("4000.0", ((TextView) denomination.findViewById(R.id.tvAmountCash)).getText().toString());
        ListView notes = denomination.findViewById(R.id.list);
        shadowOf(notes).populateItems();
        android.view.View count = notes.getChildAt(0).findViewById(100);
        count.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        denomination.findViewById(R.id.btnKeyPad2).performClick();
        AppRun.idle(100);
        assertEquals("4000.0", ((TextView) denomination.findViewById(R.id.tvTotalDenomCash)).getText().toString());
        android.view.Menu footerMenu = ((android.support.v7.widget.Toolbar) denomination.findViewById(R.id.toolbar_footer)).getMenu();
        footerMenu.performIdentifierAction(107, 0);
        AppRun.idle(2500);
        text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        System.out.println(text);
        assertTrue(text, text.contains("Denomination Report"));
        assertTrue(text, text.matches("(?s).*2000\\.0\\s+2\\s+4000\\.0.*"));
        footerMenu.performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        assertTrue(AppRun.screen(denomination), denomination.isFinishing());
    }

    @Test
    public void theEndOfDayReportCountsTheCashTakenInTheDay() throws Exception {
        app.util.AppConfig.saveBluetoothAddress("001122334455", org.robolectric.RuntimeEnvironment.getApplication(), true);
        sellAndCollectInCash(); // SI-1 for 1002, 173.25 paid in cash; AR-1: 75 in cash on invoice 9003
        File printed = pairedPrinter();
        String text = endOfDayReport(printed);
        // the day's cash: 173.25 for the sale + 75 collected = 248.25
        assertTrue(text, text.matches("(?s).*CASH   =\\s+248\\.25.*"));
        // the brand summary: Kola King, P2001 3 x 11 = 33; Zesty, P2002 12 x 11 = 132; total 3 + 12 = 15, 33 + 132 = 165
        assertTrue(text, text.matches("(?s).*Brandwise Sales Summary.*\\sKola King\\s+3\\.00\\s+33\\.00\\s+Zesty\\s+12\\.00\\s+132\\.00\\s+-+\\s+TOTAL\\s+15\\.00\\s+165\\.00\\s.*"));
    }

    @Test
    public void theDenominationPrintListsEveryCountedRow() throws Exception {
        app.util.AppConfig.saveBluetoothAddress("001122334455", org.robolectric.RuntimeEnvironment.getApplication(), true);
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.sellForCash(); // SI-1 for 1002, 173.25 paid in cash
        File printed = pairedPrinter();
        Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_Denomination)));
        AppRun.idle(300);
        Activity denomination = AppRun.next(endDay);
        assertEquals("173.0", ((TextView) denomination.findViewById(R.id.tvAmountCash)).getText().toString());
        ListView notes = denomination.findViewById(R.id.list);
        int[][] counted = {{4, R.id.btnKeyPad1}, {5, R.id.btnKeyPad1}, {6, R.id.btnKeyPad1}, {9, R.id.btnKeyPad3}}; // 100, 50, 20, 3 x 1
        for (int[] line : counted) {
            notes.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
            notes.layout(0, 0, 480, 4000); // a screen tall enough for the route's twelve denominations
            assertEquals(12, notes.getChildCount());
            denomination.findViewById(100 + line[0]).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            denomination.findViewById(line[1]).performClick();
            AppRun.idle(100);
        }
        assertEquals("173.0", ((TextView) denomination.findViewById(R.id.tvTotalDenomCash)).getText().toString());
        ((android.support.v7.widget.Toolbar) denomination.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(107, 0);
        AppRun.idle(2500);
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // every counted row, the tenth (1) too: 100 + 50 + 20 + 3 x 1 = 173
        assertTrue(text, text.matches("(?s).*100\\.0\\s+1\\s+100\\.0\\s.*50\\.0\\s+1\\s+50\\.0\\s.*20\\.0\\s+1\\s+20\\.0\\s.*"
                + "\\s1\\.0\\s+3\\s+3\\.0\\s.*0\\.25\\s+0\\s+0\\.0\\s.*Total Amount\\s+173\\.0\\s.*"));
    }

    /** One print copy and a checked load-in (LoadInStatus 0): End Day takes the checker, odometer and count first, then closes the day. */
    @Test
    public void withOnePrintCopyTheDayClosesAfterTheCheckedLoadIn() throws Exception {
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad().finish();
        app.util.AppConfig.printCopies = 1;
        try {
            Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                    new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
            AppRun.idle(300);
            assertTrue("the day waits for the load-in", !endDay.isFinishing());
            assertEquals(3, app.data.SessionControlStore.getApplicationState());
            Intent toChecker = shadowOf(endDay).peekNextStartedActivityForResult().intent;
            assertEquals(com.evdenor.xnapppresales.forms.inventory.Checker.class.getName(), toChecker.getComponent().getClassName());
            shadowOf(endDay).receiveResult(toChecker, Activity.RESULT_OK, null);
            AppRun.idle(300);
            Intent toOdometer = shadowOf(endDay).peekNextStartedActivityForResult().intent;
            shadowOf(endDay).receiveResult(toOdometer, Activity.RESULT_OK, null);
            AppRun.idle(300);
            Intent toCount = shadowOf(endDay).peekNextStartedActivityForResult().intent;
            Activity count = AppRun.next(endDay);
            assertEquals("Load_PI_Check", count.getClass().getSimpleName());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
            AppRun.clickToolbarItem(count, R.id.item_done);
            AppRun.idle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle(500);
            shadowOf(endDay).receiveResult(toCount, shadowOf(count).getResultCode(), null);
            AppRun.idle(300);
            assertTrue(AppRun.screen(endDay), endDay.isFinishing());
            assertEquals("the day is closed after the load-in", "5", VisitRun.query("SELECT ApplicationState FROM RtSessionControl"));
        } finally {
            app.util.AppConfig.printCopies = 0;
        }
    }

    /** SI-1 for 1002 sold (InvoiceSummaryTest.sellForCash), 173.25 paid in cash; then, in the same visit, 75 collected in cash on invoice 9003. */
    static void sellAndCollectInCash() throws Exception {
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.sellForCash();
        AppRun.operation(com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.visit, 4);
        CollectionsV2Test.payInCash((CollectionsV2) AppRun.next(com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.visit),
                9003, R.id.btnKeyPad7, R.id.btnKeyPad5);
    }

    /** The end-day menu opened from the main menu and its End of day report printed; what the printer wrote to {@code printed}. */
    static String endOfDayReport(File printed) throws java.io.IOException {
        Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_Endday_Report)));
        AppRun.idle(2500);
        return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
    }

    /** A Zebra paired on the device; the file that it prints to, emptied. */
    static File pairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        return printed;
    }

    @Test
    public void theBalancesTheEndOfDayReportAndTheCreditSummaryFollowTheDay() throws Exception {
        app.util.AppConfig.saveBluetoothAddress("001122334455", org.robolectric.RuntimeEnvironment.getApplication(), true);
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad().finish();
        AppRun.mainMenu.startActivity(new Intent(AppRun.mainMenu, CustomerSelection.class));
        VisitSteps.list = AppRun.next(AppRun.mainMenu);
        OperationMenu visit = VisitSteps.visitMenu(VisitSteps.pick(1001));
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.sellPresold(visit, "60", "43"); // SI-1: PO-7001's 5 x 11.00 + 10 x 4.80 = 103, 60 cash + 43 cheque
        collect(visit, 9002, R.id.btnKeyPad3, R.id.btnKeyPad0); // AR-1: 30 in cash on 9002
        assertEquals("stored 350 - 30", 320, balance(1001), 0.001);
        visit.onSwipeRight(); // the visit ends
        AppRun.idle(300);
        EarlierOrderTest.destroy(visit, VisitSteps.picked);
        visit = VisitSteps.visitMenu(VisitSteps.pick(1002));
        collect(visit, 9003, R.id.btnKeyPad4, R.id.btnKeyPad5); // AR-2: 45 in cash on 9003
        collect(visit, 9003, R.id.btnKeyPad2, R.id.btnKeyPad0); // AR-3: 20 in cash on 9003
        assertEquals("stored 180 - 45 - 20", 115, balance(1002), 0.001);

        // AR-3, the collection tab's last row (after SI-1's cash and cheque, AR-1 and AR-2), voided there
        ReportsMainV1Test.tapMainMenu((MainMenu) AppRun.mainMenu, 6);
        Activity reports = AppRun.next(AppRun.mainMenu);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 0);
        ReportsMainV1 tabs = (ReportsMainV1) AppRun.next(reports);
        tabs.pager.setCurrentItem(ReportsMainV1.collectionTabIndex);
        AppRun.idle(500);
        ListView list = tabs.findViewById(R.id.listView_ReportsColln);
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(4), 4, list.getItemIdAtPosition(4));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertEquals("stored 115 + 20", 135, balance(1002), 0.001);
        // AR-1, 1001's receipt (the third row), voided there during 1002's visit: it moves 1001 and 9002 alone
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertEquals("stored 320 + 30", 350, balance(1001), 0.001);
        assertEquals("stored 135, untouched", 135, balance(1002), 0.001);
        assertEquals("9002 owes 100 - 30 + 30", "100", VisitRun.query("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9002"));
        assertEquals("9002 paid 50 + 30 - 30", "50", VisitRun.query("SELECT PaidAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9002"));

        File printed = pairedPrinter();
        Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_Endday_Report)));
        AppRun.idle(2500);
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // cash sales: SI-1 alone (cash 60, cheque 43, 103); collections under their receipts; AR-1 and AR-3 void
        assertTrue(text, text.matches("(?s).*CASH SALES\\s.*\\nSI-1\\s+\\S+\\s+60\\.00\\s+43\\.00\\s+0\\.00\\s+103\\.00\\s*\\n\\s+-.*COLLECTIONS.*"));
        assertTrue(text, text.matches("(?s).*RECEIPT NO\\..*\\nAR-2\\s+\\S+\\s+45\\.00\\s+0\\.00\\s+0\\.00\\s+45\\.00\\s*\\n\\s+-.*"));
        assertTrue(text, text.matches("(?s).*\\nAR-1\\s+\\S+\\s+\\*+VOID\\*+\\s*\\nAR-3\\s+\\S+\\s+\\*+VOID\\*+.*"));
        // the day's cash 60 + 45 = 105, cheque 43, total 148; sales 103
        assertTrue(text, text.matches("(?s).*CASH   =\\s+105\\.00\\s+SALE     =\\s+103\\.00.*CHEQUE =\\s+43\\.00.*TOTAL  =\\s+148\\.00.*"));
        // 4 customers today, 1001 and 1002 visited, 1001 invoiced
        assertTrue(text, text.matches("(?s).*Total Calls   =\\s+4\\.0\\s+Productive    =\\s+1\\.0\\s+UnProductive  =\\s+1\\.0.*"));

        printed.delete();
        shadowOf(menu).performItemClick(row(menu, endDay.getString(R.string.MenuBtnText_CreditSummary_Report)));
        AppRun.idle(2500);
        text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // balance as stored, 350; collected SI-1's 103 (AR-1 void); previous 350 + 103 - 103 = 350
        assertTrue(text, text.matches("(?s).*C1001 Corner Grocery\\s+350\\.00\\s+103\\.00\\s+103\\.00\\s+350\\.00.*"));
        assertTrue(text, text.matches("(?s).*C1002 Harbour Kiosk\\s+180\\.00\\s+0\\.00\\s+45\\.00\\s+135\\.00.*"));
        // 350 + 180 = 530, 103, 103 + 45 = 148, 350 + 135 = 485 (the total columns print 5 characters)
        assertTrue(text, text.matches("(?s).*Total\\s+530\\.0\\s+103\\.0\\s+148\\.0\\s+485\\.0.*"));
    }

    /** The visit's collection of the amount keyed in cash on {@code invoice}; its screens close as on a device. */
    static void collect(OperationMenu visit, int invoice, int... keys) {
        AppRun.operation(visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        CollectionSummaryV1 summary = CollectionsV2Test.payInCash(collections, invoice, keys);
        shadowOf(collections).receiveResult(summary.getIntent(), shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        AppRun.idle(300);
        EarlierOrderTest.destroy(summary, collections);
    }

    /** The customer's stored balance (RtCreditDetail). */
    static double balance(int customerId) {
        return Double.parseDouble(VisitRun.query("SELECT CustomerBalanceDue FROM RtCreditDetail WHERE CustomerID = " + customerId));
    }

    /** The position of the menu row that shows {@code label}. */
    static int row(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (texts(menu.getAdapter().getView(i, null, menu)).contains(label)) return i;
        }
        throw new AssertionError("no row " + label);
    }

    /** The texts a menu row shows. */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void theEndOfDayReportListsAVoidedInvoiceOnceUnderTheSales() throws Exception {
        app.util.AppConfig.saveBluetoothAddress("001122334455", org.robolectric.RuntimeEnvironment.getApplication(), true);
        sellAndCollectInCash(); // SI-1 for 1002, 173.25 paid in cash; AR-1: 75 in cash on invoice 9003
        android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.data.AppDataGateway.getDatabaseFile(org.robolectric.RuntimeEnvironment.getApplication()).getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // SI-1 voided by SQL: the customer's Previous visit screen does not list a van invoice (ForceGpsOffFlag 1), and
        // where it does (flag 0) its void (VoidTransaction.voidInvoice) leaves the invoice's VoidIndicator at 0
        route.execSQL("UPDATE RtCstTrnHeader SET VoidIndicator = 1 WHERE TransactionType = 2"); // SI-1 voided
        route.close();
        File printed = pairedPrinter();
        String text = endOfDayReport(printed);
        // SI-1 is listed void under the cash sales, and not again among the collections (AR-1 stands)
        assertTrue(text, text.matches("(?s).*CASH SALES\\s.*\\nSI-1\\s+\\S+\\s+\\*+VOID\\*+.*COLLECTIONS.*"));
        assertEquals(text, 1, text.split("SI-1\\s+\\S+\\s+\\*+VOID", -1).length - 1);
    }

    @Test
    public void closingTheDayKeepsTheCentsOfItsTotals() throws Exception {
        sellAndCollectInCash(); // SI-1 for 1002, 173.25 paid in cash; AR-1: 75 in cash on invoice 9003
        EndDayMenu endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        endDay.onSwipeRight(); // the salesman closes the day: Yes
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        // the invoice 173.25 and, with the collection, receivables 173.25 + 75 = 248.25
        assertEquals("173.25:248.25", VisitRun.query("SELECT TotalInvoiceAmount || ':' || TotalAcctsReceivable FROM RtStartDay"));
    }
}
