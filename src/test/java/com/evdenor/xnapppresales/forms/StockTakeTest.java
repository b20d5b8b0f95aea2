package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The visit menu's Stock Take opens the outlet's stock count with the customer's route-book products. */
@RunWith(RobolectricTestRunner.class)
public class StockTakeTest {

    @Test
    public void stockTakeListsTheOutletsProducts() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0);
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        Activity stock = AppRun.next(menu);
        assertEquals("StockTake", stock.getClass().getSimpleName());
        // the customer's route book: one count line per product, in sequence
        assertEquals(Integer.parseInt(VisitRun.query("SELECT count(*) FROM RtCurrentRouteBookInf WHERE CustomerID = 1001")),
                ((StockTake) stock).stockItems.size());
        assertEquals("P2001", ((StockTake) stock).stockItems.get(0).getItemCode());
    }

    @Test
    public void theSecondStockTakesLocationKeyStartsTheNextLocationAtNothing() throws Exception {
        // 1003 with StockTakeMode 1: P2003 (third) keyed 1, location key, 2, location key, 3, location key, 4, then closed
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2, STOCK_TAKE_MODE_1);
        StockTakeV2 stock = secondStockTake(menu);
        android.widget.ExpandableListView lines = stock.findViewById(R.id.lvStockTake);
        int row = lines.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(2));
        lines.performItemClick(null, row, 2);
        for (int key : new int[] {R.id.btnKeyPad1, R.id.btnKeyPadLocation, R.id.btnKeyPad2, R.id.btnKeyPadLocation,
                R.id.btnKeyPad3, R.id.btnKeyPadLocation, R.id.btnKeyPad4}) stock.findViewById(key).performClick();
        lines.performItemClick(null, row, 2);
        app.core.model.OrderLines.OrderLine p2003 = stock.visibleItems.get(2);
        // shelf, back, store and end cap as the row shows them, and the line's total
        assertEquals("1 2 3 4 10.0", p2003.getShelfText() + " " + p2003.getBackText() + " " + p2003.getStoreText() + " "
                + p2003.getEndCapText() + " " + p2003.getQty());
        // saved into the four location columns, with the total
        assertTrue(AppRun.clickToolbarItem(stock, R.id.item_next));
        AppRun.idle(300);
        assertEquals("1.0 2.0 3.0 4.0 10.0", VisitRun.query("SELECT ShelfStockCase || ' ' || QtyLoc1Case || ' ' || QtyLoc2Case || ' '"
                + " || QtyLoc3Case || ' ' || DisplayTotalQty FROM RtCustomerInventory WHERE ItemNumber = 2003"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp") // a tablet: the count lines show above the open keypad
    public void countedProductsAreSavedForTheCustomer() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0); // Corner Grocery, 1001
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        StockTake stock = (StockTake) AppRun.next(menu);
        count(stock, "P2002", "7");
        count(stock, "P2004", "12");
        assertTrue(AppRun.clickToolbarItem(stock, R.id.item_next)); // Done
        AppRun.idle(300);
        assertTrue(AppRun.screen(stock), AppRun.screen(stock).contains(stock.getString(R.string.Msg_StockTakenSuccess)));
        assertEquals("2", VisitRun.query("SELECT count(*) FROM RtCustomerInventory")); // a row per counted product
        assertEquals("7.0 12.0", VisitRun.query("SELECT group_concat(ShelfStockCase, ' ') FROM (SELECT ShelfStockCase FROM RtCustomerInventory"
                + " WHERE CustomerID = 1001 AND ItemNumber IN (2002, 2004) ORDER BY ItemNumber)"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp") // the count lines show above the open keypad
    public void stockTakenListsTheCountedLinesAlone() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2); // 1003
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        StockTake stock = (StockTake) AppRun.next(menu);
        count(stock, "P2003", "3");
        count(stock, "P2004", "1");
        count(stock, "P2005", "2");
        stock.btnKeyPadBackSpace(null); // P2005 erased back to nothing
        // swiped left round the list categories: Stock Taken keeps the two counted lines, ALL all six
        android.widget.TextView title = stock.findViewById(R.id.tvSpnCategoryRB);
        StringBuilder seen = new StringBuilder(title.getText() + "\n");
        for (int i = 0; i < 2; i++) {
            stock.onSwipeLeft();
            seen.append(title.getText()).append(':');
            for (app.core.model.OrderLines.OrderLine line : stock.visibleItems) seen.append(' ').append(line.getItemCode());
            seen.append('\n');
        }
        assertEquals("ALL (6)\nStock Taken (2): P2003 P2004\nALL (6): P2001 P2002 P2003 P2004 P2005 P2006\n", seen.toString());
    }

    /** Taps the product's line, which opens the keypad on its shelf count, and keys in the count. */
    public static void count(StockTake stock, String itemCode, String qty) {
        int row = 0;
        while (!itemCode.equals(stock.visibleItems.get(row).getItemCode())) row++;
        android.widget.ExpandableListView lines = stock.findViewById(R.id.expandableList);
        lines.performItemClick(null, lines.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(row)), row);
        AppRun.idle(200);
        for (char digit : qty.toCharArray()) { // the keypad's digit keys
            stock.findViewById(stock.getResources().getIdentifier("btnKeyPad" + digit, "id", stock.getPackageName())).performClick();
        }
        AppRun.idle(100);
    }

    @Test
    public void theSecondStockTakesFilterLeavesACategorysProductsAndKeepsTheCounts() throws Exception {
        // the stock take the server may pick (StockTakeMode 1), for 1003: six lines, no chip; P2003 (third) counted 3
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2, STOCK_TAKE_MODE_1);
        StockTakeV2 stock = secondStockTake(menu);
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
        assertEquals("", OrderTakingTest.chips(stock));
        android.widget.ExpandableListView lines = stock.findViewById(R.id.lvStockTake);
        lines.performItemClick(null, lines.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(2)), 2);
        stock.findViewById(R.id.btnKeyPad3).performClick();
        // Filter: Water -> its P2003 and P2004; then its brand Aqua Pura -> the same two, a chip for each
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(stock, 0, "Water");
        assertEquals("P2003 P2004 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
        assertEquals("Water, ", OrderTakingTest.chips(stock));
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(stock, 1, "Aqua Pura");
        assertEquals("P2003 P2004 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
        // the chips tapped back, Aqua Pura then Water: the six, no chip, P2003's 3 kept
        assertEquals("Water, Aqua Pura, ", OrderTakingTest.chips(stock, "Aqua Pura"));
        assertEquals("Water, ", OrderTakingTest.chips(stock, "Water"));
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
        assertEquals("", OrderTakingTest.chips(stock));
        assertEquals(3.0, stock.visibleItems.get(2).getQty(), 0);
        // the brand Crunchos: P2005 and P2006
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(stock, 1, "Crunchos");
        assertEquals("P2005 P2006 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
    }

    @Test
    public void theSecondStockTakesCountsReachTheFooterStockTakenTheSavedRowsAndTheReopenedCount() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(1, STOCK_TAKE_MODE_1); // 1002
        StockTakeV2 stock = secondStockTake(menu);
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(stock, 0, "Snacks", 1, "Crunchos");
        countV2(stock, "P2005", "6"); // on the Snacks > Crunchos list
        OrderTakingTest.chips(stock, "Crunchos");
        OrderTakingTest.chips(stock, "Snacks");
        countV2(stock, "P2002", "4"); // on the full list
        stock.btnKeyPadOk(null);
        android.widget.TextView taken = stock.findViewById(R.id.tvTotalStockTaken);
        assertEquals(stock.getString(R.string.LblText_Stk_Tkn_Title) + "2", taken.getText().toString());
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.filters(stock, 2, "Stock Taken");
        assertEquals("P2002 P2005 ", com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.listed(stock));
        next(stock);
        // a row for each counted product: ShelfStockCase, Available, DisplayItemQuantity1, DisplayTotalQty
        assertEquals("2002:4.0:1:4.0:4.0 2005:6.0:1:6.0:6.0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ShelfStockCase || ':' || Available"
                + " || ':' || DisplayItemQuantity1 || ':' || DisplayTotalQty, ' ') FROM (SELECT * FROM RtCustomerInventory ORDER BY ItemNumber)"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        new android.app.Instrumentation().callActivityOnDestroy(stock); // closed: gone as on a device
        // reopened in the same visit: the two counts again
        stock = secondStockTake(menu);
        assertEquals("P2002:4.0 P2005:6.0 ", shelves(stock));
        assertEquals(stock.getString(R.string.LblText_Stk_Tkn_Title) + "2", ((android.widget.TextView) stock.findViewById(R.id.tvTotalStockTaken)).getText().toString());
    }

    /** The setting that has the visit menu's Stock Take open the second stock take, as the server may send it. */
    static final String STOCK_TAKE_MODE_1 = "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('StockTakeMode', '1')";

    /** The visit menu's Stock Take, with StockTakeMode 1. */
    static StockTakeV2 secondStockTake(OperationMenu menu) {
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        return (StockTakeV2) AppRun.next(menu);
    }

    static String shelves(StockTakeV2 stock) {
        StringBuilder counts = new StringBuilder();
        for (app.core.model.OrderLines.OrderLine line : stock.visibleItems) counts.append(line.getItemCode()).append(':').append(line.getShelfQty()).append(' ');
        return counts.toString();
    }

    /** Taps the second stock take's line and keys in its shelf count. */
    static void countV2(StockTakeV2 stock, String itemCode, String qty) {
        int row = 0;
        while (!itemCode.equals(stock.visibleItems.get(row).getItemCode())) row++;
        android.widget.ExpandableListView lines = stock.findViewById(R.id.lvStockTake);
        lines.performItemClick(null, lines.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(row)), row);
        for (char digit : qty.toCharArray()) {
            stock.findViewById(stock.getResources().getIdentifier("btnKeyPad" + digit, "id", stock.getPackageName())).performClick();
        }
    }

    @Test
    public void theSecondStockTakesOutOfStockLineCountsAsTakenAndShowsItsIcon() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, STOCK_TAKE_MODE_1); // 1001
        StockTakeV2 stock = secondStockTake(menu);
        countV2(stock, "P2003", "5");
        countV2(stock, "P2006", "2");
        countV2(stock, "P2001", "7");
        stock.btnKeyPadBackSpace(null); // P2001 erased back to nothing
        countV2(stock, "P2004", "");
        stock.onBtnKeyPadOOS(null); // P2004 marked out of stock
        stock.btnKeyPadOk(null);
        // the row icons as the list draws them, and the footer: P2003, P2006 and P2004 taken
        java.util.function.Function<StockTakeV2, String> icons = screen -> {
            android.widget.ExpandableListView lines = screen.findViewById(R.id.lvStockTake);
            StringBuilder seen = new StringBuilder(((android.widget.TextView) screen.findViewById(R.id.tvTotalStockTaken)).getText());
            for (int i = 0; i < screen.visibleItems.size(); i++) {
                android.widget.ImageView icon = lines.getExpandableListAdapter().getGroupView(i, false, null, lines).findViewById(R.id.imgStockStatus);
                seen.append(' ').append(screen.visibleItems.get(i).getItemCode()).append(':').append(screen.getResources()
                        .getResourceEntryName(org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId()));
            }
            return seen.toString();
        };
        String taken = stock.getString(R.string.LblText_Stk_Tkn_Title) + "3";
        assertEquals(taken + " P2001:lv_stocknottaken P2002:lv_stocknottaken P2003:lv_available P2004:lv_oos"
                + " P2005:lv_stocknottaken P2006:lv_available", icons.apply(stock));
        next(stock);
        assertEquals("2003:5.0:1 2004:0.0:0 2006:2.0:1", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ShelfStockCase || ':' || Available, ' ')"
                + " FROM (SELECT * FROM RtCustomerInventory ORDER BY ItemNumber)"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        new android.app.Instrumentation().callActivityOnDestroy(stock);
        // reopened: the three taken lines, with the same icons
        assertEquals(taken + " P2003:lv_available P2004:lv_oos P2006:lv_available", icons.apply(secondStockTake(menu)));
    }

    /** P2004 a mandatory item (StockTake 2), as the server may send it. */
    static final String P2004_MANDATORY = "UPDATE RtProduct SET StockTake = 2 WHERE ItemCode = 'P2004'";

    /** The stock take's Next, past its double-tap guard. */
    static void next(android.app.Activity stock) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(AppRun.clickToolbarItem(stock, R.id.item_next));
        AppRun.idle(300);
    }

    /** Next's question on a mandatory item neither counted nor marked out of stock, answered No. */
    static void mandatoryItemsAreMissingNo() {
        android.app.AlertDialog asked = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Mandatory items are missing.", org.robolectric.Shadows.shadowOf(asked).getMessage().toString());
        asked.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle(300);
    }

    @Test
    public void theSecondStockTakeAsksForAMissingMandatoryItemAndNotOnceItIsMarkedOutOfStock() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(1, STOCK_TAKE_MODE_1 + ";" + P2004_MANDATORY); // 1002
        StockTakeV2 stock = secondStockTake(menu);
        countV2(stock, "P2003", "4");
        stock.btnKeyPadOk(null);
        next(stock);
        mandatoryItemsAreMissingNo(); // No: back to the list, nothing saved
        assertEquals("0", VisitRun.query("SELECT count(*) FROM RtCustomerInventory"));
        countV2(stock, "P2004", "");
        stock.onBtnKeyPadOOS(null); // P2004 marked out of stock: Next saves at once
        stock.btnKeyPadOk(null);
        next(stock);
        assertEquals("2003:4.0:1 2004:0.0:0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ShelfStockCase || ':' || Available, ' ')"
                + " FROM (SELECT * FROM RtCustomerInventory ORDER BY ItemNumber)"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp") // the count lines show above the open keypad
    public void theFirstStockTakeAsksForAMissingMandatoryItemAndNotOnceItIsCounted() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2, P2004_MANDATORY); // 1003
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        StockTake stock = (StockTake) AppRun.next(menu);
        count(stock, "P2002", "3");
        next(stock);
        mandatoryItemsAreMissingNo(); // No: back to the list
        count(stock, "P2004", "1");
        next(stock); // no question now
        assertTrue(AppRun.screen(stock), AppRun.screen(stock).contains(stock.getString(R.string.Msg_StockTakenSuccess)));
        assertEquals("2002:3.0 2004:1.0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ShelfStockCase, ' ')"
                + " FROM (SELECT * FROM RtCustomerInventory ORDER BY ItemNumber)"));
    }
}
