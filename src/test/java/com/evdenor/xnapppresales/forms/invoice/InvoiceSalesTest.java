package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import app.core.model.OrderLines;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.OperationMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A presold order delivered with its own lines, and a fresh invoice taken on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceSalesTest {

    /**
     * The visit menu of {@code customerId} on the shipped van route after the day's load-out through the app: the
     * inventory menu's out-load (depot checker, odometer, every item counted as the load sheet plus what the van kept),
     * then the supervisor's exit check, the final load-out and the quota, which put the round on the road.
     * {@code settings} run on the route database first, as the server would send them.
     */
    public static OperationMenu loadedVisit(int customerId, String... settings) throws Exception {
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad(settings).finish();
        return (OperationMenu) AppRun.visit(AppRun.mainMenu, customerId);
    }

    /** The invoice's line for {@code itemCode}. */
    static OrderLines.OrderLine line(String itemCode) {
        for (OrderLines.OrderLine line : InvoiceSales.mainOrderList) if (itemCode.equals(line.getItemCode())) return line;
        throw new AssertionError("no line " + itemCode);
    }

    /** Taps the invoice's row {@code row}, keys {@code digits} on its keypad and presses OK, as a salesman does;
     * a "/" in {@code digits} taps the unit button (the line's next unit). */
    public static void key(InvoiceSalesV2 invoice, int row, String digits) {
        invoice.groupList.performItemClick(invoice.groupList.getChildAt(row), row, row);
        AppRun.idle(200);
        for (char d : digits.toCharArray()) {
            if (d == '/') {
                invoice.unitButton.performClick();
                continue;
            }
            Button key = new Button(invoice);
            key.setText(String.valueOf(d));
            invoice.btnKeyPad(key);
        }
        invoice.btnKeyPadOk(null);
        AppRun.idle(200);
    }

    /** The SO column's text on the invoice's list row {@code row}, as its adapter builds it for the screen. */
    static String so(InvoiceSalesV2 invoice, int row) {
        return ((android.widget.TextView) invoice.groupList.getExpandableListAdapter().getGroupView(row, false, null, invoice.groupList).findViewById(R.id.tvOrderSO)).getText().toString();
    }

    /** Next on the invoice: its summary, or the invoice itself where it refuses. */
    /** The invoice of the visit's first presold order, opened as the salesman does: Invoice, then the order's row. */
    public static Activity presoldInvoice(OperationMenu visit) {
        AppRun.operation(visit, 2);
        Activity presold = AppRun.next(visit);
        ListView orders = presold.findViewById(R.id.listView_PrevTrn);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        AppRun.idle(200);
        Activity invoice = AppRun.next(presold);
        AppRun.idle(1000);
        return invoice;
    }

    /** The summary's Next and Yes, then {@code amount} keyed on PayInvoice's cash collection and the invoice finalised. */
    public static void payInCash(Activity invoice, Activity summary, String amount) {
        InvoiceSummaryTest.tap(summary, R.id.item_next);
        InvoiceSummaryTest.yes();
        InvoiceSummaryTest.back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        pay.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        cash.onValueChanged(amount);
        InvoiceSummaryTest.tap(cash, R.id.item_done);
        InvoiceSummaryTest.back(pay, cash);
        InvoiceSummaryTest.finalise(pay);
    }

    /**
     * The list's Filter as a salesman uses it: Filter, the row of {@code level} (0 the product categories, 1 the
     * brands), its entry {@code entry}, Done on the level and on the filter. Returns the level's entries as listed;
     * {@link #listed} gives the lines left.
     */
    public static String filter(com.evdenor.xnapppresales.adapter.TransactionBaseV2 screen, int level, String entry) {
        return filters(screen, level, entry);
    }

    /** The item codes of the lines {@code screen} lists, as "code ". */
    public static String listed(com.evdenor.xnapppresales.adapter.TransactionBaseV2 screen) {
        StringBuilder codes = new StringBuilder();
        for (OrderLines.OrderLine line : screen.visibleItems) codes.append(line.getItemCode()).append(' ');
        return codes.toString();
    }

    public static Activity next(Activity invoice) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        AppRun.clickToolbarItem(invoice, R.id.item_next);
        AppRun.idle(500);
        return AppRun.next(invoice);
    }

    @Test
    public void thePresoldOrderIsDeliveredWithItsOwnLines() throws Exception {
        OperationMenu visit = loadedVisit(1001);
        Activity invoice = presoldInvoice(visit);
        assertTrue(AppRun.screen(invoice), invoice instanceof InvoiceSalesV2);
        // PO-7001: P2001 x5 and P2003 x10, among the customer's other products at 0
        assertEquals(5.0, line("P2001").getQuantity(), 0.001);
        assertEquals(10.0, line("P2003").getQuantity(), 0.001);
        assertEquals(0.0, line("P2002").getQuantity(), 0.001);
        // P2003's row tapped and closed with nothing keyed: the order's 10 stay
        key((InvoiceSalesV2) invoice, 2, "");
        assertEquals(10.0, line("P2003").getQuantity(), 0.001);

        // P2001 keyed 3 on its row, P2003 8, P2005 1 added: P2001 at 12.00 less COLA1's 1.00 once (not again for the tap)
        key((InvoiceSalesV2) invoice, 0, "3");
        key((InvoiceSalesV2) invoice, 2, "8");
        key((InvoiceSalesV2) invoice, 4, "1");
        Activity summary = next(invoice);
        AppRun.idle(1000);
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        assertTrue(shown, shown.contains("Total Lines: \n3"));
        // 3 x 11.00 + 8 x 4.80 + 1 x 15.00 = 33.00 + 38.40 + 15.00 = 86.40
        assertTrue(shown, shown.contains("Net Amount86.4\n"));

        // Next, Yes, paid in cash (86.40) and finalised: the order is delivered
        payInCash(invoice, summary, "86.4");
        // the invoice names the order and carries its lines, the order is marked delivered, the van gives the goods
        assertEquals("2|SI|1|1001|7001|86.4|\n", InvoiceSummaryTest.rows("SELECT TransactionType, DocumentPrefix, DocumentNumber, CustomerID,"
                + " PresoldOrderNumber, BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionKey = 1"));
        assertEquals("2001|3|11|\n2003|8|4.8|\n2005|1|15|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
        assertEquals("1|\n", InvoiceSummaryTest.rows("SELECT Status FROM RtCstOrderControl WHERE OrderNumber = 7001"));
        // P2001 60 - 3 = 57, P2003 48 - 8 = 40
        assertEquals("2001|57|\n2003|40|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, CAST(LoadQty + LoadAddQty - LoadCutQty + TransferIn"
                + " - TransferOut - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER) FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber IN (2001, 2003) ORDER BY ItemNumber"));
    }

    @Test
    public void aFreshInvoiceAfterADeliveryCarriesNoPresoldOrder() throws Exception {
        // 1001's PO-7001 delivered, its rows not tapped (5 x 11.00, 12.00 less COLA1's 1.00, + 10 x 4.80 = 103, paid in cash), the visit ended
        OperationMenu visit = loadedVisit(1001);
        Activity delivery = presoldInvoice(visit);
        Activity deliverySummary = next(delivery);
        assertTrue(AppRun.screen(deliverySummary), AppRun.screen(deliverySummary).contains("Net Amount103\n"));
        payInCash(delivery, deliverySummary, "103");
        assertEquals("2001|5|11|\n2003|10|4.8|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
        visit.onSwipeRight();
        AppRun.idle(300);
        for (Activity closed : new Activity[]{visit, AppRun.profile}) new android.app.Instrumentation().callActivityOnDestroy(closed); // finished: gone as on a device

        // then 1003's Invoice, its presold list's new invoice: P2001 x2 and P2002 x6
        visit = (OperationMenu) AppRun.visitFrom(AppRun.customerList, 1003);
        InvoiceSalesV2 invoice = newInvoice(visit);
        key(invoice, 0, "2");
        key(invoice, 1, "6");
        // 2 x 10.40 (P2001's key price 11.40 less its 1.00 promotion) + 6 x 10.50 = 20.80 + 63.00 = 83.80, paid in cash
        payInCash(invoice, next(invoice), "83.8");
        // the invoice and its loyalty (LP) row name no presold order; PO-7001 stays delivered, 1003's PO-7002 due
        assertEquals("SI|2|0|83.8|\nLP|2|0|0|\n", InvoiceSummaryTest.rows("SELECT DocumentPrefix, DocumentNumber, PresoldOrderNumber,"
                + " BalanceDueAmount FROM RtCstTrnHeader WHERE CustomerID = 1003 AND TransactionType IN (2, 8) ORDER BY TransactionKey"));
        assertEquals("7001|1|\n7002|0|\n", InvoiceSummaryTest.rows("SELECT OrderNumber, Status FROM RtCstOrderControl ORDER BY OrderNumber"));
    }

    @Test
    public void aFreshInvoiceTakesTheKeypadQuantitiesAndAnEmptyOneIsRefused() throws Exception {
        // the van's stock check off, as the server may send it: the van carries 10 EA of P2006, 53 are sold below
        OperationMenu visit = loadedVisit(1002, "UPDATE RtAppSettings SET SettingValue = '0' WHERE SettingName = 'MaxQtyCheck'");
        InvoiceSalesV2 invoice = invoiceOf(visit);
        // nothing keyed: Next is refused
        assertTrue(AppRun.screen(invoice), next(invoice) == invoice);
        assertTrue(AppRun.screen(invoice), AppRun.screen(invoice).contains("The invoice was not taken."));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        key(invoice, 0, "3");
        key(invoice, 1, "12");
        // P2006, sold in cases of 24 and in pieces (EA, 0.40): its unit button shows; tapped to CS for 2, back to EA for 5
        key(invoice, 5, "/2/5");
        assertEquals(android.view.View.VISIBLE, invoice.unitButton.getVisibility());
        assertEquals("2 x 24 + 5 = 53 EA", 53.0, line("P2006").getQuantity(), 0.001);
        assertEquals("the footer's count: 3 + 12 + 53", "Total Count\n68.0", ((android.widget.TextView) invoice.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(3.0, InvoiceSales.mainOrderList.get(0).getQuantity(), 0.001);
        assertEquals(12.0, InvoiceSales.mainOrderList.get(1).getQuantity(), 0.001);
        // the footer: 3 x 11.00 (P2001's 12.00 less COLA1's 1.00) + 12 x 11.00 (P2002) + 53 x 0.40 = 33 + 132 + 21.2 = 186.2
        assertEquals("Total Value: \n186.2", ((android.widget.TextView) invoice.findViewById(R.id.tvTotalValue)).getText().toString());
        Activity summary = next(invoice);
        AppRun.idle(1000);
        String shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof InvoiceSummary);
        assertTrue(shown, shown.contains("Total Lines: \n3") && shown.contains("Net Amount186.2"));
        // 3 x 11.00 (P2001's 12.00 less its 1.00 promotion) + 12 x 11.00 + 53 x 0.40 = 33.00 + 132.00 + 21.20 = 186.20
        payInCash(invoice, summary, "186.2");
        assertEquals("2001|3|11|\n2002|12|11|\n2006|53|0.4|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
    }

    @Test
    public void theFiltersBrandLeavesItsProducts() throws Exception {
        OperationMenu visit = loadedVisit(1002);
        InvoiceSalesV2 invoice = invoiceOf(visit);
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", listed(invoice));
        // the shipped brands by name; Aqua Pura is the brand of P2003 Still Water and P2004 Sparkling Water
        assertEquals("Aqua Pura, Crunchos, Kola King, Zesty, ", filter(invoice, 1, "Aqua Pura"));
        assertEquals("P2003 P2004 ", listed(invoice));
    }

    @Test
    public void theFilterKeepsItsPicksAndListsACategorysBrands() throws Exception {
        OperationMenu visit = loadedVisit(1002);
        InvoiceSalesV2 invoice = invoiceOf(visit);
        // the category Water: P2003 Still Water and P2004 Sparkling Water
        assertEquals("Snacks, Soft drinks, Water, ", filters(invoice, 0, "Water"));
        assertEquals("P2003 P2004 ", listed(invoice));
        // the Filter again and Done with nothing changed: Water stays picked
        filters(invoice);
        assertEquals("P2003 P2004 ", listed(invoice));
        // again: Water off, Soft drinks on: the Brand level lists its brands Kola King and Zesty; Zesty: P2002 alone
        assertEquals("Kola King, Zesty, ", filters(invoice, 0, "Water", 0, "Soft drinks", 1, "Zesty"));
        assertEquals("P2002 ", listed(invoice));
    }

    /** The Filter opened on {@code screen}, each level row of {@code levelsAndEntries} tapped, its entry tapped and the
     * level closed with Done, then Done; the entries the last level listed, as "name, ". */
    public static String filters(Activity screen, Object... levelsAndEntries) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        AppRun.clickToolbarItem(screen, R.id.item_filter);
        Activity filter = AppRun.next(screen);
        assertEquals("FilterHierarchyV3", filter.getClass().getSimpleName());
        org.junit.Assert.assertFalse("the filter opened", filter.isFinishing());
        android.content.Intent sent = AppRun.lastIntent;
        ListView rows = filter.findViewById(R.id.expandablelistView_Dashboard);
        StringBuilder entries = new StringBuilder();
        for (int n = 0; n < levelsAndEntries.length; n += 2) {
            int level = (Integer) levelsAndEntries[n];
            rows.performItemClick(rows.getAdapter().getView(level, null, rows), level, level);
            AppRun.idle(300);
            entries.setLength(0);
            int picked = -1;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                String name = ((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvFilterName)).getText().toString();
                entries.append(name).append(", ");
                if (name.equals(levelsAndEntries[n + 1])) picked = i;
            }
            if (picked >= 0) rows.performItemClick(rows.getAdapter().getView(picked, null, rows), picked, picked);
            AppRun.clickToolbarItem(filter, R.id.item_done); // the level
        }
        AppRun.clickToolbarItem(filter, R.id.item_done); // the filter
        shadowOf(screen).receiveResult(sent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        new android.app.Instrumentation().callActivityOnDestroy(filter); // finished: gone as on a device
        AppRun.idle(500);
        return entries.toString();
    }

    @Test
    public void aPriceLevelAndPricingKeyCustomersOrderIsDeliveredAtItsPricesWithinTheVansStock() throws Exception {
        // 1003 buys at price level 1 under pricing key 1; its order PO-7002 is 4 of P2002
        OperationMenu visit = loadedVisit(1003);
        InvoiceSalesV2 invoice = (InvoiceSalesV2) presoldInvoice(visit);
        // the key's price for P2001 (11.40), level 1 for P2002 (10.50, no key price), the key's for P2003 (4.50)
        assertEquals(4.0, line("P2002").getQuantity(), 0.001);
        assertEquals(10.5, line("P2002").getItemPrice(), 0.001);
        assertEquals(11.4, line("P2001").getItemPrice(), 0.001);
        assertEquals(4.5, line("P2003").getItemPrice(), 0.001);

        // 35 keyed for P2002 on a van holding 30 (kept from yesterday, none loaded): refused, the 3 keyed first stays
        key(invoice, 1, "35");
        assertEquals("The quantity should not be greater than 30", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(3.0, line("P2002").getQuantity(), 0.001);
        InvoiceSummary summary = (InvoiceSummary) next(invoice);
        AppRun.idle(1000);
        shadowOf(summary.listView).populateItems();
        String shown = AppRun.screen(summary);
        // its line listed: 3 x 10.50 = 31.50
        assertTrue(shown, shown.contains("\n  P2002\n") && shown.contains("Net Amount31.5"));

        // paid 20.15 in cash, keyed with its cents, and 11.35 by cheque, and finalised
        InvoiceSummaryTest.tap(summary, R.id.item_next);
        InvoiceSummaryTest.yes();
        InvoiceSummaryTest.back(invoice, summary);
        PayInvoice pay = (PayInvoice) AppRun.next(invoice);
        pay.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST)); // Cash Collection
        AppRun.idle(300);
        CashCollectionInvoice cash = (CashCollectionInvoice) AppRun.next(pay);
        for (int id : new int[]{R.id.btnKeyPad2, R.id.btnKeyPad0, R.id.btnKeyPadDecimal, R.id.btnKeyPad1, R.id.btnKeyPad5}) {
            cash.findViewById(id).performClick();
        }
        InvoiceSummaryTest.tap(cash, R.id.item_done);
        InvoiceSummaryTest.yes(); // less than the balance: the rest by cheque
        InvoiceSummaryTest.back(pay, cash);
        pay.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 1)); // Cheque Collection
        AppRun.idle(300);
        ChequeCollectionInvoice cheque = (ChequeCollectionInvoice) AppRun.next(pay);
        InvoiceSummaryTest.fillCheque(cheque, "123456", "11.35");
        InvoiceSummaryTest.tap(cheque, R.id.item_done);
        InvoiceSummaryTest.back(pay, cheque);
        InvoiceSummaryTest.finalise(pay);
        assertEquals("2002|3|10.5|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail"));
        assertEquals("1|20.15|\n2|11.35|\n", InvoiceSummaryTest.rows("SELECT TypeCode, Amount FROM RtCCD ORDER BY TypeCode"));
        // the van gives the 3 sold of its 30
        assertEquals("3|\n", InvoiceSummaryTest.rows("SELECT CAST(SaleQty AS INTEGER) FROM RtRouteInventory WHERE ItemNumber = 2002 AND InventoryKey = 2"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp") // a tablet: the count lines show above the open keypad
    public void anInvoiceAfterAStockTakeAtTheSameVisitListsTheProductsWithTheirSuggestions() throws Exception {
        // 1002's P2002 and P2004 marked for the stock check in its route book (InvCheckFlag 1), as the server sends it
        // Stock Take: 1 of P2002 and 3 of P2004 on the shelf, saved
        OperationMenu visit = countedVisit(1002, "P2002", "1", "P2004", "3");

        InvoiceSalesV2 invoice = invoiceOf(visit);
        // the route book's 6 products; the counted ones suggested up to the day's build-to of 5: 5 - 1 = 4, 5 - 3 = 2
        assertEquals(6, InvoiceSales.mainOrderList.size());
        assertEquals(4.0, line("P2002").getSuggestedOrder(), 0.001);
        assertEquals(2.0, line("P2004").getSuggestedOrder(), 0.001);
        assertEquals(0.0, line("P2003").getSuggestedOrder(), 0.001);
        // and the rows' SO column shows them (P2002 row 1: 5 - 1 = 4, P2004 row 3: 5 - 3 = 2)
        assertEquals("4.0", so(invoice, 1));
        assertEquals("2.0", so(invoice, 3));
        key(invoice, 1, "4");
        key(invoice, 3, "2");
        // 4 x 11.00 + 2 x 5.40 = 44.00 + 10.80 = 54.80, paid in cash
        payInCash(invoice, next(invoice), "54.8");
        assertEquals("SI|1002|54.8|\n", InvoiceSummaryTest.rows("SELECT DocumentPrefix, CustomerID, BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionType = 2"));
        assertEquals("2002|4|11|\n2004|2|5.4|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void anInvoiceAfterAStockTakeListsAPricingKeyCustomersProductsAtItsPrices() throws Exception {
        // 1003 (price level 1, pricing key 1): P2002 and P2003 marked for the stock check, counted 2 and 1, saved
        OperationMenu visit = countedVisit(1003, "P2002", "2", "P2003", "1");

        InvoiceSalesV2 invoice = newInvoice(visit); // Invoice: a new one from its presold list (PO-7002 left due)
        // all 6 route-book products, with or without a key price: the key's 11.40 and 4.50, else level 1
        assertEquals(6, InvoiceSales.mainOrderList.size());
        String[] codes = {"P2001", "P2002", "P2003", "P2004", "P2005", "P2006"};
        double[] prices = {11.40, 10.50, 4.50, 5.20, 14.50, 0.38};
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i], prices[i], line(codes[i]).getItemPrice(), 0.001);
        // build-to 5 less the count: 5 - 2 = 3, 5 - 1 = 4
        assertEquals(3.0, line("P2002").getSuggestedOrder(), 0.001);
        assertEquals(4.0, line("P2003").getSuggestedOrder(), 0.001);
        key(invoice, 1, "3");
        key(invoice, 2, "4");
        // 3 x 10.50 + 4 x 4.50 = 31.50 + 18.00 = 49.50, paid in cash
        payInCash(invoice, next(invoice), "49.5");
        assertEquals("SI|1003|49.5|\n", InvoiceSummaryTest.rows("SELECT DocumentPrefix, CustomerID, BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionType = 2"));
        assertEquals("2002|3|10.5|\n2003|4|4.5|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice FROM RtCstTrnDetail ORDER BY ItemNumber"));
    }

    /**
     * On the van route, PromotionFlag 1 as the server sends it: the invoice's Next goes through the customer's
     * promotions. P2002 alone meets none and is offered none; P2001 x2 + P2003 x6 meet COLA1 (1.00 off a case) and
     * WATER5 (a free case for 5), whose free case comes from the van.
     */
    @Test
    public void anInvoiceThatMeetsThePromotionsGetsThemOnceWithItsFreeCaseFromTheVan() throws Exception {
        OperationMenu visit = loadedVisit(1001, "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionFlag', '1')");
        InvoiceSalesV2 invoice = newInvoice(visit); // a new invoice, PO-7001 left due
        key(invoice, 0, "2");
        key(invoice, 2, "6");
        // WATER5's free case of P2003, with 48 on the van: no 'no stock' notice
        assertEquals("COLA1 WATER5 ", promotionsWithFreeGoods(invoice, R.id.btnKeyPad1));

        // 2 x 11.00 (12.00 less COLA1's 1.00, once) + 6 x 4.80 = 22.00 + 28.80 = 50.80, the free case at no price
        payInCash(invoice, AppRun.next(invoice), "50.8");
        assertEquals("50.8|\n", InvoiceSummaryTest.rows("SELECT BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionType = 2"));
        assertEquals("2001|2|11|0|0|\n2003|1|0|0|1|\n2003|6|4.8|0|0|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood FROM RtCstTrnDetail ORDER BY ItemNumber, IsFreeGood DESC"));
        // plan|type|amount|quantity|item: COLA1 1.00 on P2001's 2 cases, WATER5's free P2003 at 4.80
        assertEquals("1|1|1|2|2001|\n2|4|4.8|1|2003|\n", InvoiceSummaryTest.rows("SELECT PromotionPlanNumber, PromotionTypeCode, PromotionAmount,"
                + " PromotionQuantity, ItemNumber FROM RtPromoDetail ORDER BY PromotionPlanNumber"));
        // the van gives 6 + 1 of P2003
        assertEquals("7|\n", InvoiceSummaryTest.rows("SELECT CAST(SaleQty AS INTEGER) FROM RtRouteInventory WHERE ItemNumber = 2003 AND InventoryKey = 2"));

        // then 1002's invoice of P2002 x3 meets none: no promotion offered, on to its summary
        visit.onSwipeRight();
        AppRun.idle(300);
        for (Activity closed : new Activity[]{visit, AppRun.profile}) new android.app.Instrumentation().callActivityOnDestroy(closed);
        visit = (OperationMenu) AppRun.visitFrom(AppRun.customerList, 1002);
        invoice = invoiceOf(visit);
        key(invoice, 1, "3");
        assertTrue(next(invoice) instanceof CustPromotionList);
        assertEquals(0, CustPromotionList.promoList.size());
    }

    /** The visit's invoice screen, opened with no presold order due. */
    static InvoiceSalesV2 invoiceOf(OperationMenu visit) throws Exception {
        AppRun.operation(visit, 2);
        InvoiceSalesV2 invoice = (InvoiceSalesV2) AppRun.next(visit);
        AppRun.idle(1000);
        return invoice;
    }

    /** The visit's Invoice: its presold list's new invoice, the customer's presold orders left due. */
    public static InvoiceSalesV2 newInvoice(OperationMenu visit) throws Exception {
        AppRun.operation(visit, 2);
        Activity presold = AppRun.next(visit);
        InvoiceSummaryTest.tap(presold, 129);
        InvoiceSalesV2 invoice = (InvoiceSalesV2) AppRun.next(presold);
        AppRun.idle(1000);
        return invoice;
    }

    /**
     * Next on the invoice to the customer's promotions (their codes returned, as "code "), Next on them, the free goods'
     * quantity keyed ({@code keyPad}, the keypad's digit), Next, and back to the invoice; no 'no stock' notice on the way.
     */
    static String promotionsWithFreeGoods(InvoiceSalesV2 invoice, int keyPad) {
        Activity promotions = next(invoice);
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < CustPromotionList.promoList.size(); i++) codes.append(CustPromotionList.promoList.get(i).getPromotionCode()).append(' ');
        InvoiceSummaryTest.tap(promotions, R.id.item_next);
        AppRun.idle(1500);
        Activity freeGoods = AppRun.next(promotions);
        String notice = String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(notice, !notice.startsWith(freeGoods.getString(R.string.Msg_NoStock_FreeGood)));
        freeGoods.findViewById(R.id.edtQty).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        freeGoods.findViewById(keyPad).performClick();
        InvoiceSummaryTest.tap(freeGoods, R.id.item_next);
        assertTrue(freeGoods.isFinishing());
        InvoiceSummaryTest.back(promotions, freeGoods);
        InvoiceSummaryTest.back(invoice, promotions);
        assertTrue(promotions.isFinishing());
        for (Activity closed : new Activity[]{freeGoods, promotions}) new android.app.Instrumentation().callActivityOnDestroy(closed); // finished: gone as on a device
        return codes.toString();
    }

    /**
     * An invoice with a free good: 1003's van invoice of P2003 x12 + P2004 x3 (PromotionFlag 1, as the server sends it)
     * meets WATER5, whose 2 free cases of P2003 are taken; its summary shows the invoice's figures.
     */
    @Test
    public void theSummaryOfAnInvoiceWithAFreeGoodShowsItsFigures() throws Exception {
        OperationMenu visit = loadedVisit(1003, "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionFlag', '1')");
        InvoiceSalesV2 invoice = newInvoice(visit); // a new invoice, PO-7002 left due
        key(invoice, 2, "12");
        key(invoice, 3, "3");
        assertEquals("WATER5 ", promotionsWithFreeGoods(invoice, R.id.btnKeyPad2));
        Activity summary = AppRun.next(invoice);
        AppRun.idle(1000);
        String shown = AppRun.screen(summary);
        // 12 x 4.50 + 3 x 5.20 = 54.00 + 15.60 = 69.60, the free cases at no price
        assertTrue(shown, shown.contains("Gross Amount: 69.6") && shown.contains("Discount0") && shown.contains("Net Amount69.6"));
        // the two sale lines count as lines, the free one as a count only; the count in base units: 12 x 12 + 3 x 6 + 2 x 12 = 186
        assertTrue(shown, shown.contains("Total Lines: \n2") && shown.contains("Total Count\n186"));
        StringBuilder listed = new StringBuilder();
        for (InvoiceSummary.SummaryLine l : ((InvoiceSummary) summary).lines) listed.append(l.getItemCode()).append(' ').append(l.getPackSize()).append(' ').append(l.getPriceText()).append(", ");
        assertEquals("P2003 144.0 54(54), P2004 18.0 15.6(15.6), P2003 24.0 0(F), ", listed.toString());
        payInCash(invoice, summary, "69.6");
        assertEquals("2003|2|0|1|\n2003|12|4.5|0|\n2004|3|5.2|0|\n", InvoiceSummaryTest.rows("SELECT ItemNumber, ItemQuantity, ItemPrice, IsFreeGood FROM RtCstTrnDetail ORDER BY ItemNumber, IsFreeGood DESC"));
        assertEquals("69.6|\n", InvoiceSummaryTest.rows("SELECT BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionType = 2"));
        // the van gives 12 + 2 of P2003
        assertEquals("14|\n", InvoiceSummaryTest.rows("SELECT CAST(SaleQty AS INTEGER) FROM RtRouteInventory WHERE ItemNumber = 2003 AND InventoryKey = 2"));
    }

    /** The customer's visit after the load-out, both items marked for the stock check (InvCheckFlag 1, as the server
     * sends it), counted in its Stock Take and saved. */
    static OperationMenu countedVisit(int customer, String item1, String count1, String item2, String count2) throws Exception {
        OperationMenu visit = loadedVisit(customer, "DELETE FROM RtAppSettings WHERE SettingName = 'CreditRouteCode'",
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111')",
                "UPDATE RtCurrentRouteBookInf SET InvCheckFlag = 1 WHERE CustomerID = " + customer + " AND ItemNumber IN ("
                        + item1.substring(1) + ", " + item2.substring(1) + ")");
        AppRun.operation(visit, 0);
        com.evdenor.xnapppresales.forms.StockTake stock = (com.evdenor.xnapppresales.forms.StockTake) AppRun.next(visit);
        com.evdenor.xnapppresales.forms.StockTakeTest.count(stock, item1, count1);
        com.evdenor.xnapppresales.forms.StockTakeTest.count(stock, item2, count2);
        assertTrue(AppRun.clickToolbarItem(stock, R.id.item_next));
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(1000);
        return visit;
    }

    /**
     * On the van route (PromotionFlag 1, as the server sends it): WATER5's free cases of P2003 are checked
     * against the van's stock in cases. 1002's P2003 x15 takes its 3 free of the 48; 1003's P2003 x15 then its 3 of the 30.
     */
    @Test
    public void theFreeCasesAreCheckedAgainstTheVansStockInCases() throws Exception {
        OperationMenu visit = loadedVisit(1002, "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionFlag', '1')");
        InvoiceSalesV2 invoice = invoiceOf(visit);
        key(invoice, 2, "15");
        assertEquals("WATER5 ", promotionsWithFreeGoods(invoice, R.id.btnKeyPad3)); // 15 / 5 = 3 free
        // 15 x 4.80 = 72.00; the van gives 15 + 3 of its 48: 30 left
        payInCash(invoice, AppRun.next(invoice), "72");
        assertEquals(30, app.data.DbCommon.getVanStockByItemNumber(invoice, "2003"));

        visit.onSwipeRight();
        AppRun.idle(300);
        for (Activity closed : new Activity[]{visit, AppRun.profile}) new android.app.Instrumentation().callActivityOnDestroy(closed);
        visit = (OperationMenu) AppRun.visitFrom(AppRun.customerList, 1003);
        invoice = newInvoice(visit); // PO-7002 left due
        key(invoice, 2, "15");
        assertEquals("WATER5 ", promotionsWithFreeGoods(invoice, R.id.btnKeyPad3)); // 3 free cases of the 30
        // 15 x 4.50 (1003's key price) = 67.50, the free cases at no price
        payInCash(invoice, AppRun.next(invoice), "67.5");
        String of1003 = " AS D INNER JOIN RtCstTrnHeader AS H ON H.VisitKey = D.VisitKey AND H.TransactionKey = D.TransactionKey WHERE H.CustomerID = 1003";
        assertEquals("2003|3|0|1|\n2003|15|4.5|0|\n", InvoiceSummaryTest.rows("SELECT D.ItemNumber, D.ItemQuantity, D.ItemPrice, D.IsFreeGood"
                + " FROM RtCstTrnDetail" + of1003 + " ORDER BY D.IsFreeGood DESC"));
        assertEquals("2|3|2003|\n", InvoiceSummaryTest.rows("SELECT D.PromotionPlanNumber, D.PromotionQuantity, D.ItemNumber FROM RtPromoDetail" + of1003));
        assertEquals(12, app.data.DbCommon.getVanStockByItemNumber(invoice, "2003")); // 30 - 18
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void theKeypadsCopyKeyEntersTheSuggestionsAfterAStockTake() throws Exception {
        // 1002's Stock Take: 1 of P2002 and 3 of P2004 on the shelf, suggested up to the build-to of 5: 4 and 2
        InvoiceSalesV2 invoice = invoiceOf(countedVisit(1002, "P2002", "1", "P2004", "3"));
        // each row tapped, the keypad's Copy, OK
        for (int row : new int[] {1, 3}) {
            invoice.groupList.performItemClick(invoice.groupList.getChildAt(row), row, row);
            AppRun.idle(200);
            invoice.findViewById(R.id.btnKeyPadCopy).performClick();
            invoice.btnKeyPadOk(null);
            AppRun.idle(200);
        }
        key(invoice, 0, ""); // the footer is counted again on the next row's tap
        // 4 x 11.00 + 2 x 5.40 = 44.00 + 10.80 = 54.80
        assertEquals("Total Count\n6.0", ((android.widget.TextView) invoice.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals("Total Value: \n54.8", ((android.widget.TextView) invoice.findViewById(R.id.tvTotalValue)).getText().toString());
        String shown = AppRun.screen(next(invoice));
        assertTrue(shown, shown.contains("Total Lines: \n2") && shown.contains("Net Amount54.8\n"));
    }
}
