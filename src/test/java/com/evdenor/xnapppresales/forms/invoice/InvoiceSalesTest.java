package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import app.core.model.OrderLines;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 31 and 32: a presold order delivered with its own lines, and a fresh invoice taken on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSalesTest {

    /** The visit menu of {@code customerId} after login on the shipped van route. */
    public static OperationMenu visit(int customerId) throws Exception {
        AppRun.startServer();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // the van is loaded: invoices are open
        }
        Activity login = AppRun.launch();
        return (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), customerId);
    }

    /** The invoice's line for {@code itemCode}. */
    static OrderLines.OrderLine line(String itemCode) {
        for (OrderLines.OrderLine line : InvoiceSales.mainOrderList) if (itemCode.equals(line.getItemCode())) return line;
        throw new AssertionError("no line " + itemCode);
    }

    /** Taps the invoice's row {@code row}, keys {@code digits} on its keypad and presses OK, as a salesman does. */
    static void key(InvoiceSalesV2 invoice, int row, String digits) {
        invoice.groupList.performItemClick(invoice.groupList.getChildAt(row), row, row);
        AppRun.idle(200);
        for (char d : digits.toCharArray()) {
            Button key = new Button(invoice);
            key.setText(String.valueOf(d));
            invoice.btnKeyPad(key);
        }
        invoice.btnKeyPadOk(null);
        AppRun.idle(200);
    }

    /** Next on the invoice: its summary, or the invoice itself where it refuses. */
    public static Activity next(Activity invoice) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        AppRun.clickToolbarItem(invoice, R.id.item_next);
        AppRun.idle(500);
        return AppRun.next(invoice);
    }

    @Test
    public void thePresoldOrderIsDeliveredWithItsOwnLines() throws Exception {
        OperationMenu visit = visit(1001);
        AppRun.operation(visit, 2);
        Activity presold = AppRun.next(visit);
        ListView orders = presold.findViewById(R.id.listView_PrevTrn);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        AppRun.idle(200);
        Activity invoice = AppRun.next(presold);
        AppRun.idle(1000);
        assertTrue(AppRun.screen(invoice), invoice instanceof InvoiceSalesV2);
        // PO-7001: P2001 x5 and P2003 x10, among the customer's other products at 0
        assertEquals(5.0, line("P2001").getQuantity(), 0.001);
        assertEquals(10.0, line("P2003").getQuantity(), 0.001);
        assertEquals(0.0, line("P2002").getQuantity(), 0.001);

        Activity summary = next(invoice);
        AppRun.idle(1000);
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        assertTrue(shown, shown.contains("Total Lines: \n2"));

        // Next, Yes, paid in cash (5 x 12.00 + 10 x 4.80 = 108) and finalised: the order is delivered
        InvoiceSummaryTest.tap(summary, R.id.item_next);
        InvoiceSummaryTest.yes();
        InvoiceSummaryTest.back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        pay.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        cash.onValueChanged("108");
        InvoiceSummaryTest.tap(cash, R.id.item_done);
        InvoiceSummaryTest.back(pay, cash);
        InvoiceSummaryTest.finalise(pay);
        // the invoice names the order and carries its lines, the order is marked delivered, the van gives the goods
        assertEquals("2|SI|1|1001|7001|108|\n", InvoiceSummaryTest.rows("SELECT TransactionType, DocumentPrefix, DocumentNumber, CustomerID,"
                + " PresoldOrderNumber, BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionKey = 1"));
        assertEquals("2001|5|12|\n2003|10|4.8|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
        assertEquals("1|\n", InvoiceSummaryTest.rows("SELECT Status FROM RtCstOrderControl WHERE OrderNumber = 7001"));
        assertEquals("2001|35|\n2003|38|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, CAST(LoadQty + LoadAddQty - LoadCutQty + TransferIn"
                + " - TransferOut - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER) FROM RtRouteInventory WHERE ItemNumber IN (2001, 2003) ORDER BY ItemNumber"));
    }

    @Test
    public void aFreshInvoiceTakesTheKeypadQuantitiesAndAnEmptyOneIsRefused() throws Exception {
        OperationMenu visit = visit(1002);
        AppRun.operation(visit, 2);
        InvoiceSalesV2 invoice = (InvoiceSalesV2) AppRun.next(visit);
        AppRun.idle(1000);
        // nothing keyed: Next is refused
        assertTrue(AppRun.screen(invoice), next(invoice) == invoice);
        assertTrue(AppRun.screen(invoice), AppRun.screen(invoice).contains("The invoice was not taken."));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        key(invoice, 0, "3");
        key(invoice, 1, "12");
        assertEquals(3.0, InvoiceSales.mainOrderList.get(0).getQuantity(), 0.001);
        assertEquals(12.0, InvoiceSales.mainOrderList.get(1).getQuantity(), 0.001);
        Activity summary = next(invoice);
        AppRun.idle(1000);
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        assertTrue(shown, shown.contains("Total Lines: \n2"));
    }
}
