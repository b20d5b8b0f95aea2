package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a presales route the visit menu's Order opens a new order with the customer's products; quantities entered
 * on the keypad make its lines, which the summary lists with their prices, tax and total.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

    @Test
    public void orderOpensANewOrderListingTheCustomersProducts() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES);
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Activity order = AppRun.next(menu);
        assertEquals("OrderTakingV2", order.getClass().getSimpleName());
        assertEquals("a new order, no held or pre-order", 0, AppRun.lastIntent.getIntExtra("OrderType", -1));
        // the route book's products with the rest of the active catalogue (one query joined by UNION)
        OrderTakingV2 taking = (OrderTakingV2) order;
        assertEquals(Integer.parseInt(VisitRun.query("SELECT count(*) FROM RtProduct WHERE IsActive = 1"
                + " AND MobileStatus = 1 AND IsBUOM = 1 AND ItemTypeCode IN (1, 2)")), taking.itemList.size());
        assertEquals("P2001", taking.itemList.get(0).getItemCode());
    }

    /**
     * The visit's Order for customer 1002 on a presales route whose summary is OrderSummaryV2, prices shown to two
     * decimals and the customer's VAT charged on the order (settings the server sends).
     */
    static OrderTakingV2 openOrder() throws Exception {
        return openOrder("");
    }

    /** As {@link #openOrder()}, with {@code sql} (statements split on ';') run on the route database first. */
    static OrderTakingV2 openOrder(String sql) throws Exception {
        return openOrder(1002, sql);
    }

    /** As {@link #openOrder(String)}, for the visit to {@code customerId}. */
    static OrderTakingV2 openOrder(int customerId, String sql) throws Exception {
        return (OrderTakingV2) openOrderScreen(customerId, sql);
    }

    /** The visit menu the last order screen was opened from. */
    static OperationMenu visit;

    /** As {@link #openOrder(int, String)}, the order screen the route's settings pick (OrderTaking or OrderTakingV2). */
    static Activity openOrderScreen(int customerId, String sql) throws Exception {
        AppRun.installRouteDatabase();
        // an earlier test in this JVM left the app's connection and settings on the file just replaced
        app.data.AppDataGateway gateway = new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication());
        gateway.openDatabase();
        app.data.AppDataGateway.clearSettings();
        for (String statement : (VisitRun.PRESALES + ";UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1002"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderSummaryV2Flag', '1')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('HeaderLevelTax', '1')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CashLimit2', '2');" + sql).split(";")) {
            if (!statement.trim().isEmpty()) gateway.getDatabase().execSQL(statement);
        }
        visit = VisitSteps.visitMenu(customerId);
        VisitRun.clickMenu(visit, visit.getString(R.string.MenuBtnText_Order));
        return AppRun.next(visit);
    }

    /** Taps the product's row and enters {@code digits} on the keypad, then OK. */
    static void enter(OrderTakingV2 order, String itemCode, String digits) {
        ExpandableListView list = order.findViewById(R.id.expandableList);
        for (int i = 0; i < order.itemList.size(); i++) {
            if (!order.itemList.get(i).getItemCode().equals(itemCode)) continue;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            AppRun.idle(300);
            for (char c : digits.toCharArray()) {
                order.findViewById(order.getResources().getIdentifier("btnKeyPad" + c, "id", order.getPackageName()))
                        .performClick();
            }
            order.findViewById(R.id.btnKeyPadOk).performClick();
            AppRun.idle(300);
            return;
        }
        throw new AssertionError(itemCode + " is not on " + AppRun.screen(order));
    }

    /** The order's Next: OrderSummaryV2 with the order's lines. */
    static OrderSummaryV2 summary(OrderTakingV2 order) {
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(500);
        return (OrderSummaryV2) AppRun.next(order);
    }

    static double quantity(OrderTakingV2 order, String itemCode) {
        for (app.core.model.OrderLines.OrderLine line : order.itemList) {
            if (line.getItemCode().equals(itemCode)) return line.getQuantity();
        }
        throw new AssertionError(itemCode);
    }

    @Test
    public void theFiltersCategoryLeavesItsProducts() throws Exception {
        OrderTakingV2 order = openOrder();
        // the shipped categories by name; Snacks are P2005 Potato Chips and P2006 Salted Peanuts
        assertEquals("Snacks, Soft drinks, Water, ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filter(order, 0, "Snacks"));
        assertEquals("P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        // then its brand Crunchos: still P2005 and P2006
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(order, 1, "Crunchos");
        assertEquals("P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        assertEquals("Snacks, Crunchos, ", chips(order));
        // Snacks off: all six; then a brand first, Zesty: the Category level lists its category alone (nothing tapped
        // there), and the list keeps P2002 Lemon Soda alone
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(order, 0, "Snacks");
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        assertEquals("Soft drinks, ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(order, 1, "Zesty", 0, ""));
        assertEquals("P2002 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        // its chips; Zesty's tapped: Soft drinks' P2001 and P2002, then Soft drinks' tapped: all six, no chip
        assertEquals("Soft drinks, Zesty, ", chips(order, "Zesty"));
        assertEquals("P2001 P2002 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        assertEquals("Soft drinks, ", chips(order, "Soft drinks"));
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        assertEquals("", chips(order));
        // Other > Filter opens the same filter screen
        AppRun.clickToolbarItem(order, 1);
        assertEquals("FilterHierarchyV3", AppRun.next(order).getClass().getSimpleName());
    }

    @Test
    public void theOrdersListCategoriesAreFilteredAndSwiped() throws Exception {
        // 1003's order with P2005 x 3 keyed; its list categories ALL, Promo Products, Special Items, Order Taken
        OrderTakingV2 order = openOrder(1003, "");
        enter(order, "P2005", "3");
        // no chip for ALL and none for the unpicked Selected
        assertEquals("", chips(order));
        // the Filter's third row shows ALL's name; Order Taken picked there lists P2005 alone, and the row then shows it
        assertEquals("ALL", filterRow(order, 2));
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filter(order, 2, "Order Taken");
        assertEquals("P2005 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order));
        assertEquals("Order Taken", filterRow(order, 2));
        assertEquals("Order Taken, ", chips(order));
        // swiped left from Order Taken round to it again, then right from ALL; Promo Products are 1003's promoted
        // P2001 (COLA1), P2003 (WATER5) and P2006 (NUTS2), Special Items every line
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i < 5) order.onSwipeLeft(); else order.onSwipeRight();
            seen.append(order.selectedTitle).append(": ")
                    .append(com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(order)).append('\n');
        }
        assertEquals("ALL: P2001 P2002 P2003 P2004 P2005 P2006 \nPromo Products: P2001 P2003 P2006 \n"
                + "Special Items: P2001 P2002 P2003 P2004 P2005 P2006 \nOrder Taken: P2005 \n"
                + "ALL: P2001 P2002 P2003 P2004 P2005 P2006 \nOrder Taken: P2005 \n", seen.toString());
    }

    /** The filter chips {@code screen} shows over its list, as "label, "; a chip named in {@code tap} is tapped. */
    static String chips(Activity screen, String... tap) {
        StringBuilder labels = new StringBuilder();
        android.view.ViewGroup bar = screen.findViewById(R.id.linFilterLayout);
        if (bar.getVisibility() != android.view.View.VISIBLE) return "";
        for (int r = 0; r < bar.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) bar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView chip = row.getChildAt(c).findViewById(R.id.tvSelectedFilter);
                labels.append(chip.getText()).append(", ");
                if (java.util.Arrays.asList(tap).contains(chip.getText().toString())) chip.performClick();
            }
        }
        AppRun.idle(300);
        return labels.toString();
    }

    /** The Filter's overview row {@code level} as the order's Filter shows it on opening; the filter is then left. */
    static String filterRow(OrderTakingV2 order, int level) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRun.clickToolbarItem(order, R.id.item_filter);
        Activity filter = AppRun.next(order);
        android.widget.ListView rows = filter.findViewById(R.id.expandablelistView_Dashboard);
        String shown = ((TextView) rows.getAdapter().getView(level, null, rows).findViewById(R.id.tvFilterName)).getText().toString();
        filter.finish();
        new android.app.Instrumentation().callActivityOnDestroy(filter); // gone as on a device
        return shown;
    }

    @Test
    public void quantitiesEnteredOnTheKeypadMakeTheOrdersLinesAndItsSummary() throws Exception {
        OrderTakingV2 order = openOrder();
        enter(order, "P2002", "3");
        enter(order, "P2004", "7");

        // each line holds its own quantity; the other products keep their rows
        assertEquals(3.0, quantity(order, "P2002"), 0);
        assertEquals(7.0, quantity(order, "P2004"), 0);
        assertEquals("P2001", order.itemList.get(0).getItemCode());
        assertEquals(0.0, quantity(order, "P2001"), 0);
        // the footer: 10 cases worth 3 x 11.00 + 7 x 5.40 = 70.80
        assertEquals(order.getString(R.string.FooterText_TotalCount) + "10.0",
                ((TextView) order.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "70.8",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());

        OrderSummaryV2 summary = summary(order);
        assertEquals(2, summary.orderLines.size());
        assertEquals("P2002", summary.orderLines.get(0).getItemCode());
        assertEquals(3.0, summary.orderLines.get(0).getQuantity(), 0);
        assertEquals("P2004", summary.orderLines.get(1).getItemCode());
        assertEquals(7.0, summary.orderLines.get(1).getQuantity(), 0);
        assertEquals("11.00", summary.orderLines.get(0).getUnitPriceText());
        assertEquals("5.40", summary.orderLines.get(1).getUnitPriceText());
        // each line's amount (3 x 11.00, 7 x 5.40) and the order's gross amount before VAT
        assertEquals("33", summary.orderLines.get(0).getLineAmountText());
        assertEquals("37.8", summary.orderLines.get(1).getLineAmountText());
        // VAT 5% of 70.80 is 3.54; the order is worth 74.34
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("\n  74.34\n"));
        assertTrue(shown, shown.contains(": 3.54"));
        assertTrue(shown, shown.contains("Gross Amount: 70.8\n"));
    }

    @Test
    public void withTheRoutesUnitModeTheLinesQuantityTextComesFromTheProductsUnits() throws Exception {
        // unit mode 1, as the server sends it: the quantity text (the documents' Order Taken)
        // is the quantity over the product's units (one unit here)
        OrderTakingV2 order = openOrder("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('UomMode', '1')");
        // P2002's row opens the keypad on its one unit, the case
        ExpandableListView list = order.findViewById(R.id.expandableList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        AppRun.idle(300);
        assertEquals("P2002", order.itemList.get(1).getItemCode());
        assertEquals(android.view.View.VISIBLE, order.findViewById(R.id.linKeypad).getVisibility());
        enterInUnits(order, "P2002", "CS", "3");

        for (app.core.model.OrderLines.OrderLine line : order.itemList) {
            if (line.getItemCode().equals("P2002")) assertEquals("3", line.getDisplayText());
        }
    }

    /**
     * Taps the product's row and, for each unit and digits given (e.g. "CS", "2", "EA", "5"), picks the unit with the
     * keypad's unit button and enters the digits on it, then OK.
     */
    static void enterInUnits(OrderTakingV2 order, String itemCode, String... unitsAndDigits) {
        ExpandableListView list = order.findViewById(R.id.expandableList);
        int i = 0;
        while (!order.itemList.get(i).getItemCode().equals(itemCode)) i++;
        // a tap on the row still open closes it; the next one opens it again
        if (OrderTakingV2.getExpandedPosition(order) == i) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            AppRun.idle(300);
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        AppRun.idle(300);
        for (int k = 0; k < unitsAndDigits.length; k += 2) {
            for (int tries = 0; !order.unitButton.getText().toString().equals(unitsAndDigits[k]); tries++) {
                if (tries > 3) throw new AssertionError(unitsAndDigits[k] + " is not a unit of " + itemCode);
                order.unitButton.performClick();
            }
            for (char c : unitsAndDigits[k + 1].toCharArray()) {
                order.findViewById(order.getResources().getIdentifier("btnKeyPad" + c, "id", order.getPackageName()))
                        .performClick();
            }
        }
        order.findViewById(R.id.btnKeyPadOk).performClick();
        AppRun.idle(300);
    }

    @Test
    public void aProductSoldInCasesAndPiecesIsKeyedInTheUnitPicked() throws Exception {
        // P2006 comes in cases of 24 and in pieces (0.40 a piece): the keypad opens on the piece, the smaller unit, and
        // the unit button picks the case; the line counts pieces
        OrderTakingV2 order = openOrder();
        enterInUnits(order, "P2006", "CS", "2", "EA", "5");
        assertEquals(53.0, quantity(order, "P2006"), 0);
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "21.2",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // keyed again twice, its cases change and its 5 pieces stay
        enterInUnits(order, "P2006", "CS", "3");
        enterInUnits(order, "P2006", "CS", "4");
        assertEquals(101.0, quantity(order, "P2006"), 0);

        OrderSummaryV2 summary = summary(order);
        assertEquals(1, summary.orderLines.size());
        assertEquals(101.0, summary.orderLines.get(0).getQuantity(), 0);
        assertEquals("0.40", summary.orderLines.get(0).getUnitPriceText());
        assertEquals("40.4", summary.orderLines.get(0).getLineAmountText());
    }

    @Test
    public void onTheFirstOrderScreenAUnitPickedCountsInThatUnit() throws Exception {
        // the route's first order screen (OrderTaking, version 0) and its summary (OrderSummary)
        OrderTaking order = v1Order(1002);
        ExpandableListView list = order.findViewById(R.id.expandableList);
        int i = 0;
        while (!order.displayedLines.get(i).getItemCode().equals("P2006")) i++;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        AppRun.idle(300);
        while (!order.unitButton.getText().toString().equals("CS")) order.unitButton.performClick();
        order.findViewById(R.id.btnKeyPad2).performClick();
        // 2 cases of 24 are 48 pieces at 0.40: 19.20
        assertEquals(48.0, order.displayedLines.get(i).getItemQuantity(), 0);
        assertEquals("2/0", order.displayedLines.get(i).getDisplayQuantity());
        // and 7 pieces: 55; then the one-unit rows: P2001 "4", P2004 "1", "2", back space, "1" is 11 (the keypad goes
        // on from the number keyed, not from "1.00")
        while (!order.unitButton.getText().toString().equals("EA")) order.unitButton.performClick();
        order.findViewById(R.id.btnKeyPad7).performClick();
        v1Enter(order, "P2001", "4");
        v1Enter(order, "P2004", "12<1");
        // 4 x 12.00 + 11 x 5.40 + 55 x 0.40 = 48.00 + 59.40 + 22.00 = 129.40
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "129.4",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());

        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(500);
        Activity summary = AppRun.next(order);
        assertEquals("OrderSummary", summary.getClass().getSimpleName());
        // VAT 5% of 129.40 is 6.47, under the location's tax rate; due 135.87
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("Total Tax(5%): 6.47"));
        assertTrue(shown, shown.contains("Gross Amount: 129.4\n") && shown.contains("\n  135.87\n"));
        // Next, Yes: the order is saved with these lines
        assertEquals("129.4 2001:4.0:12.0 2004:11.0:5.4 2006:55.0:0.4", saved(order, summary, 1002));
    }

    @Test
    public void onTheFirstOrderScreenATappedRowKeepsTheCustomersPrice() throws Exception {
        // 1003 buys at price level 1 under pricing key 1: P2001 at the key's 11.40, P2005 and a piece of P2006 at the
        // level's 14.50 and 0.38, as the list shows them; VAT 5% (tax 1) on its orders, as the server would set it
        OrderTaking order = (OrderTaking) openOrderScreen(1003,
                "UPDATE RtAppSettings SET SettingValue = '0' WHERE SettingName = 'OrderTakingVersion'"
                + ";UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1003");
        ExpandableListView list = order.findViewById(R.id.expandableList);
        for (String[] keyed : new String[][] {{"P2001", "2"}, {"P2005", "3"}, {"P2006", "57"}}) {
            int i = 0;
            while (!order.displayedLines.get(i).getItemCode().equals(keyed[0])) i++;
            // the rows opened before stay open: the row's place in the list counts their keypads
            int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
            list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
            AppRun.idle(300);
            // the first tap opens the row's keypad: each product has its selling unit, so no "UOM is disable"
            assertEquals(keyed[0], android.view.View.VISIBLE, order.keypadLayout.getVisibility());
            assertNotEquals("UOM is disable", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // P2006 in pieces
            for (int t = 0; t < 3 && keyed[0].equals("P2006") && !order.unitButton.getText().toString().equals("EA"); t++) {
                order.unitButton.performClick();
            }
            for (char c : keyed[1].toCharArray()) {
                order.findViewById(order.getResources().getIdentifier("btnKeyPad" + c, "id", order.getPackageName()))
                        .performClick();
            }
        }
        // 2 x 11.40 + 3 x 14.50 + 57 x 0.38 = 22.80 + 43.50 + 21.66 = 87.96
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "87.96",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // its summary: the gross amount, VAT 5% of it (4.398, shown to two places) and the order's total 92.36
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(500);
        OrderSummary summary = (OrderSummary) AppRun.next(order);
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("\n  92.36\n") && shown.contains("Total Tax(5%): 4.4\n")
                && shown.contains("Gross Amount: 87.96\n"));
        // Next, Yes: the order is saved at these prices
        assertEquals("87.96 2001:2.0:11.4 2005:3.0:14.5 2006:57.0:0.38", saved(order, summary, 1003));
    }

    @Test
    public void onTheFirstOrderScreenTheListCategoriesAreSwipedAndFiltered() throws Exception {
        // 1002's first order screen with P2003 x 2 and P2005 x 1 keyed: 2 x 4.80 + 15.00 = 24.60
        OrderTaking order = v1Order(1002, "P2003", "2", "P2005", "1");
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "24.6",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // swiped left round the four categories, then right round them back; Promo Products are 1002's promoted P2001
        // (COLA1), P2003 (WATER5) and P2006 (NUTS2), Special Items every line, Order Taken the two keyed
        TextView title = order.findViewById(R.id.tvSpnCategoryRB);
        StringBuilder seen = new StringBuilder(title.getText() + "\n");
        for (int i = 0; i < 8; i++) {
            if (i < 4) order.onSwipeLeft(); else order.onSwipeRight();
            seen.append(title.getText()).append(": ").append(v1Listed(order)).append('\n');
        }
        String all = "ALL (6): P2001 P2002 P2003 P2004 P2005 P2006 \n", promo = "Promo Products (3): P2001 P2003 P2006 \n",
                special = "Special Items (6): P2001 P2002 P2003 P2004 P2005 P2006 \n", taken = "Order Taken (2): P2003 P2005 \n";
        assertEquals("ALL (6)\n" + promo + special + taken + all + taken + special + promo + all, seen.toString());
        // the title opens the Filter with ALL's number (2) third, its third row showing ALL
        title.performClick();
        android.app.ExpandableListActivity filter = (android.app.ExpandableListActivity) AppRun.next(order);
        android.content.Intent sent = AppRun.lastIntent;
        assertEquals("[ALL, ALL, 2, 0]", String.valueOf(sent.getStringArrayListExtra(FilterHierarchy.selectedIdKey)));
        ExpandableListView rows = filter.getExpandableListView();
        android.widget.ExpandableListAdapter levels = rows.getExpandableListAdapter();
        assertEquals("ALL", ((TextView) levels.getGroupView(2, false, null, rows).findViewById(R.id.txt_Question)).getText().toString());
        // Order Taken picked there: P2003 and P2005 alone
        pick(order, filter, 2, "Order Taken");
        assertEquals(taken, title.getText() + ": " + v1Listed(order) + "\n");
    }

    @Test
    public void onTheFirstOrderScreenTheCategoryAndBrandFilterKeepTheirProducts() throws Exception {
        // 1003's first order with P2001 x 3, P2004 x 1, P2006 x 2 (cases): 34.20 + 5.20 + 18.24 = 57.64
        OrderTaking order = v1Order(1003, "P2001", "3", "P2004", "1", "P2006", "");
        while (!order.unitButton.getText().toString().equals("CS")) order.unitButton.performClick();
        order.findViewById(R.id.btnKeyPad2).performClick();
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "57.64",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // the category label's Snacks, then the brand label's Crunchos: P2005 and P2006, each label its pick
        TextView category = order.findViewById(R.id.tvSpnCategory1), brand = order.findViewById(R.id.tvSpnCategory2);
        v1Pick(order, category, 0, "Snacks");
        v1Pick(order, brand, 1, "Crunchos");
        assertEquals("Snacks / Crunchos: P2005 P2006 ", category.getText() + " / " + brand.getText() + ": " + v1Listed(order));
        // Order Taken then: P2006 alone
        v1Pick(order, order.findViewById(R.id.tvSpnCategoryRB), 2, "Order Taken");
        assertEquals("P2006 ", v1Listed(order));
    }

    /** On the first order screen, taps {@code label}, picks {@code name} in the Filter's row {@code level}. */
    static void v1Pick(OrderTaking order, TextView label, int level, String name) {
        label.performClick();
        pick(order, (android.app.ExpandableListActivity) AppRun.next(order), level, name);
    }

    /** Picks {@code name} in the row {@code level} of the filter screen {@code caller} opened last and hands the answer back, as Android does. */
    static void pick(Activity caller, android.app.ExpandableListActivity filter, int level, String name) {
        android.content.Intent sent = AppRun.lastIntent;
        ExpandableListView rows = filter.getExpandableListView();
        android.widget.ExpandableListAdapter levels = rows.getExpandableListAdapter();
        rows.expandGroup(level);
        for (int c = 0; c < levels.getChildrenCount(level); c++) {
            android.view.ViewGroup row = levels.getChildView(level, c, false, null, rows).findViewById(R.id.lstTitle);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) row.performClick();
        }
        org.robolectric.Shadows.shadowOf(caller).receiveResult(sent, org.robolectric.Shadows.shadowOf(filter).getResultCode(),
                org.robolectric.Shadows.shadowOf(filter).getResultIntent());
        new android.app.Instrumentation().callActivityOnDestroy(filter); // gone as on a device
        AppRun.idle(500);
    }

    /** The first order screen (OrderTakingVersion 0, as the server may send it) for {@code customerId}, the item codes and keys {@code keyed} entered. */
    static OrderTaking v1Order(int customerId, String... keyed) throws Exception {
        OrderTaking order = (OrderTaking) openOrderScreen(customerId,
                "UPDATE RtAppSettings SET SettingValue = '0' WHERE SettingName = 'OrderTakingVersion'");
        for (int i = 0; i < keyed.length; i += 2) v1Enter(order, keyed[i], keyed[i + 1]);
        return order;
    }

    /** On the first order screen, taps {@code itemCode}'s row and keys {@code keys} ('<' is back space). */
    static void v1Enter(OrderTaking order, String itemCode, String keys) {
        ExpandableListView list = order.findViewById(R.id.expandableList);
        int g = 0;
        while (!order.displayedLines.get(g).getItemCode().equals(itemCode)) g++;
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        AppRun.idle(300);
        for (char c : keys.toCharArray()) {
            if (c == '<') order.btnKeyPadBackSpace(null);
            else order.findViewById(order.getResources().getIdentifier("btnKeyPad" + c, "id", order.getPackageName()))
                    .performClick();
        }
    }

    /** The item codes of the lines the first order screen lists, as "code ". */
    static String v1Listed(OrderTaking order) {
        StringBuilder codes = new StringBuilder();
        for (app.core.model.OrderLines.OrderLine line : order.displayedLines) codes.append(line.getItemCode()).append(' ');
        return codes.toString();
    }

    /** The V1 summary's Next, Yes: the saved order's total and its lines (item:quantity:price). */
    static String saved(Activity order, Activity summary, int customerId) {
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        org.robolectric.Shadows.shadowOf(order).receiveResult(AppRun.lastIntent,
                org.robolectric.Shadows.shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        return VisitRun.query("SELECT (SELECT TotalDebitSales FROM RtCstTrnHeader WHERE CustomerID = ?)"
                + " || ' ' || group_concat(ItemNumber || ':' || ItemQuantity || ':' || ItemPrice, ' ')"
                + " FROM (SELECT * FROM RtCstTrnDetail ORDER BY ItemNumber)", String.valueOf(customerId));
    }

    @Test
    public void afterTheSecondOrderScreenTheFirstSummaryShowsTheLinesGross() throws Exception {
        // the presales route's own summary (no OrderSummaryV2Flag: OrderSummary) after OrderTakingV2, for 1001
        OrderTakingV2 order = (OrderTakingV2) openOrderScreen(1001, "DELETE FROM RtAppSettings WHERE SettingName = 'OrderSummaryV2Flag'");
        enter(order, "P2004", "4");
        enter(order, "P2005", "3");
        enterInUnits(order, "P2006", "CS", "1", "EA", "3");

        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(500);
        Activity summary = AppRun.next(order);
        assertEquals("OrderSummary", summary.getClass().getSimpleName());
        // 4 x 5.40 + 3 x 15.00 + 27 pieces x 0.40 = 21.60 + 45.00 + 10.80 = 77.40
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("Gross Amount: 77.4\n"));
        // and it lists each line: its item, the quantity ordered and its value (4 x 5.40, 3 x 15.00, 27 x 0.40 as above)
        android.widget.ListView lines = ((OrderSummary) summary).orderListView;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            android.view.View row = lines.getAdapter().getView(i, null, lines);
            for (int id : new int[] {R.id.tv1, R.id.tv3, R.id.tv4}) rows.append(((TextView) row.findViewById(id)).getText()).append(' ');
            rows.append('\n');
        }
        assertEquals("P2004 4 21.6 \nP2005 3 45 \nP2006 27 10.8 \n", rows.toString());
    }

    @Test
    public void copySOTakesTheRouteBooksSuggestedOrderWhichTheRowsAndTheSummaryShow() throws Exception {
        // 1002's route book suggests 2 of each of its six products: each row's SO column shows it
        OrderTakingV2 order = openOrder();
        ExpandableListView list = order.findViewById(R.id.expandableList);
        for (int i = 0; i < 6; i++) {
            assertEquals("2.0", ((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.tvOrderSO)).getText().toString());
        }
        // Other > Copy SO, Yes: 2 of each, 2 x (12.00 + 11.00 + 4.80 + 5.40 + 15.00 + 0.40) = 97.20
        AppRun.clickToolbarItem(order, 2);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Do you want to copy the previous order?", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertEquals(order.getString(R.string.FooterText_TotalCount) + "12.0", ((TextView) order.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "97.2", ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // P2002 keyed down to 1, P2003 up to 3: the summary's star (1) on the lines reaching their SO of 2, not on P2002's
        enter(order, "P2002", "1");
        enter(order, "P2003", "3");
        StringBuilder rows = new StringBuilder();
        OrderSummaryV2 summary = summary(order);
        for (OrderSummaryV2.OrderLine line : summary.orderLines) {
            rows.append(line.getItemCode()).append(' ').append(line.getSoValue()).append(' ').append(summary.getSoqStatus(line)).append(", ");
        }
        assertTrue(rows.toString(), rows.toString().contains("P2002 2.0 0, ") && rows.toString().contains("P2003 2.0 1, ") && rows.toString().contains("P2004 2.0 1, "));
    }

    @Test
    public void withTheRoutesUnitModeTheSuggestedOrderSplitsIntoTheProductsUnits() throws Exception {
        // unit mode 1, as the server sends it, and 30 pieces of P2006 (cases of 24 and pieces) suggested by 1002's route book: 1 case and 6 pieces
        OrderTakingV2 order = openOrder("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('UomMode', '1')"
                + ";UPDATE RtCurrentRouteBookInf SET OrderPoint = 30 WHERE CustomerID = 1002 AND ItemNumber = 2006");
        ExpandableListView list = order.findViewById(R.id.expandableList);
        assertEquals("P2006", order.itemList.get(5).getItemCode());
        assertEquals("1/6", ((TextView) list.getExpandableListAdapter().getGroupView(5, false, null, list).findViewById(R.id.tvOrderSO)).getText().toString());
    }
}
