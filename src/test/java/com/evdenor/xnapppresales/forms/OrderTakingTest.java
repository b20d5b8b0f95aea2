package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: on a presales route the visit menu's Order opens a new order with the customer's products. */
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

    /** The visit's Order on a presales route whose summary is OrderSummaryV2. */
    static OrderTakingV2 openOrder() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(1, VisitRun.PRESALES
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderSummaryV2Flag', '1')");
        // an earlier test in this JVM left the app's connection and settings on the database file it replaced
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        return (OrderTakingV2) AppRun.next(menu);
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
    public void quantitiesEnteredOnTheKeypadMakeTheOrdersLinesAndItsSummary() throws Exception {
        OrderTakingV2 order = openOrder();
        enter(order, "P2002", "3");
        enter(order, "P2004", "7");

        // each line holds its own quantity; the other products keep their rows
        assertEquals(3.0, quantity(order, "P2002"), 0);
        assertEquals(7.0, quantity(order, "P2004"), 0);
        assertEquals("P2001", order.itemList.get(0).getItemCode());
        assertEquals(0.0, quantity(order, "P2001"), 0);
        // the footer: 10 cases worth 3 x 11.00 + 7 x 5.40 = 70.80 (the route shows no decimals)
        assertEquals(order.getString(R.string.FooterText_TotalCount) + "10.0",
                ((TextView) order.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "71",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());

        OrderSummaryV2 summary = summary(order);
        assertEquals(2, summary.orderLines.size());
        assertEquals("P2002", summary.orderLines.get(0).getItemCode());
        assertEquals(3.0, summary.orderLines.get(0).getQuantity(), 0);
        assertEquals("P2004", summary.orderLines.get(1).getItemCode());
        assertEquals(7.0, summary.orderLines.get(1).getQuantity(), 0);
    }
}
