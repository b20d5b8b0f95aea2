package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order's aids show the customer's sales history. */
@RunWith(RobolectricTestRunner.class)
public class OrderAidsTest {

    @Test
    public void pastSalesListTheCustomersLatestSales() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES);
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(menu);
        AppRun.idle(500);
        AppRun.clickToolbarItem(order, 3);
        Activity past = AppRun.next(order);
        AppRun.idle(500);
        // customer 1001's latest sales day (a week ago): P2001 x10 and P2003 x20
        ListView rows = past.findViewById(R.id.listView_PastOrder);
        assertEquals(AppRun.screen(past), 2, rows.getAdapter().getCount());
        String screen = AppRun.screen(past);
        assertTrue(screen, screen.contains("Cola 330ml x24\n  10\n") && screen.contains("Still Water 500ml x12\n  20\n"));
    }

    @Test
    public void pastSalesDoneShowsTheAppliedQuantitiesAtOnce() throws Exception {
        // customer 1002 (default prices): P2002 x3 keyed, then Past Sales' latest day (P2005 x6) checked and Done
        OrderTakingV2 order = OrderTakingTest.openOrder();
        OrderTakingTest.enter(order, "P2002", "3");
        AppRun.clickToolbarItem(order, 3);
        Activity past = AppRun.next(order);
        Intent sent = AppRun.lastIntent;
        ((CheckBox) past.findViewById(R.id.chkboxHeader)).performClick();
        AppRun.clickToolbarItem(past, R.id.item_next);
        shadowOf(order).receiveResult(sent, shadowOf(past).getResultCode(), null);
        AppRun.idle(500);
        // the list turns to its Order Taken filter: the order's lines, P2002 x3 and P2005 x6 (the past quantity)
        assertEquals(2, order.itemList.size());
        assertEquals("P2002", order.itemList.get(0).getItemCode());
        assertEquals(3.0, order.itemList.get(0).getQuantity(), 0);
        assertEquals("P2005", order.itemList.get(1).getItemCode());
        assertEquals(6.0, order.itemList.get(1).getQuantity(), 0);
        // the footer: 3 + 6 = 9 cases worth 3 x 11.00 + 6 x 15.00 = 33.00 + 90.00 = 123.00
        assertEquals(order.getString(R.string.FooterText_TotalCount) + "9.0",
                ((TextView) order.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "123",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
    }

    @Test
    public void salesDetailsShowTheCustomersWeeksForALine() throws Exception {
        // the first order screen (OrderTakingVersion 0), whose line details open the sales details in stock-take mode 1
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES
                + ";UPDATE RtAppSettings SET SettingValue = '0' WHERE SettingName = 'OrderTakingVersion'"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('StockTakeMode', '1')");
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Activity order = AppRun.next(menu);
        AppRun.idle(1000);
        // a long press on P2001's details row
        android.widget.ExpandableListView lines = order.findViewById(R.id.expandableList);
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1,
                android.widget.ExpandableListView.getPackedPositionForChild(0, 0));
        AppRun.idle(500);
        Activity details = AppRun.next(order);
        assertEquals("SalesDetails", details.getClass().getSimpleName());
        // customer 1001's cases of its hierarchy (11) in the last eight weeks
        StringBuilder weeks = new StringBuilder();
        for (int w = 1; w <= 8; w++) {
            weeks.append(((android.widget.TextView) details.findViewById(details.getResources()
                    .getIdentifier("tvWeek" + w, "id", details.getPackageName()))).getText()).append(' ');
        }
        assertEquals("10 8 0 12 6 9 0 7 ", weeks.toString());
    }

    @Test
    public void aLineUnderACapQuotaOffersItsQuota() throws Exception {
        // a route with cap quotas; the shipped quota 1 caps P2001 at 50 cases, 20 used
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CapQuotaFlag', '1'), ('CapQuotaMode', '1')");
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(menu);
        AppRun.idle(1000);
        android.view.MenuItem capQuota = ((android.support.v7.widget.Toolbar) order.findViewById(R.id.toolbar_header))
                .getMenu().findItem(135);
        android.widget.ExpandableListView lines = order.findViewById(R.id.expandableList);
        lines.performItemClick(lines.getAdapter().getView(2, null, lines), 2, lines.getItemIdAtPosition(2));
        AppRun.idle(300);
        assertEquals("P2003", order.itemList.get(2).getItemCode());
        assertTrue("P2003 has no cap quota", !capQuota.isVisible());
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, lines.getItemIdAtPosition(0));
        AppRun.idle(300);
        assertTrue("P2001's cap quota is offered", capQuota.isVisible());

        AppRun.clickToolbarItem(order, 135);
        Activity info = AppRun.next(order);
        assertEquals("CapQuotaInfo", info.getClass().getSimpleName());
        assertTrue(AppRun.screen(info), AppRun.screen(info).contains("1  50 / 20 / 30"));
    }

    /** The cap settings on and P2002's cap (limit 30, used 25: 5 left), as the server sends them. */
    static final String CAP = "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CapQuotaFlag', '1'), ('CapQuotaMode', '1')"
            + ";INSERT INTO RtRouteProductCapQuota (RouteProductCapQuotaID, CapQuota, QuotaUsed) VALUES (2, 30, 25)"
            + ";INSERT INTO RtProductGroupCap (RouteProductCapQuotaID, ItemNumber) VALUES (2, 2002)";

    @Test
    public void aQuantityOverTheItemsCapIsRefusedOnTheKeypad() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(1003, CAP);
        OrderTakingTest.enter(order, "P2002", "5");
        assertEquals(5.0, OrderTakingTest.quantity(order, "P2002"), 0);
        // keyed again as 9 cases: 9 > 30 - 25, the line keeps its 5
        OrderTakingTest.enterInUnits(order, "P2002", "CS", "9");
        assertEquals(order.getString(R.string.LblText_Cap_Quota_Exceeded), ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, OrderTakingTest.quantity(order, "P2002"), 0);
    }

    @Test
    public void pastSalesOverTheItemsCapAreRefused() throws Exception {
        // 1003 bought 9 of P2002 a week ago (the server's sales history)
        OrderTakingV2 order = OrderTakingTest.openOrder(1003, CAP + ";INSERT INTO RtCustomerSalesHistory (CustomerID,"
                + " ItemNumber, SalesDate, SalesQty) VALUES (1003, 2002, date('now', '-7 days', 'localtime'), 9)");
        AppRun.clickToolbarItem(order, 3);
        Activity past = AppRun.next(order);
        past.findViewById(R.id.chkboxHeader).performClick();
        AppRun.clickToolbarItem(past, R.id.item_next);
        // 9 - (30 - 25) = 4 over the cap
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.startsWith(past.getString(R.string.LblText_Items_Cap_Quota_Exceeded) + " Lemon Soda"));
        assertTrue(toast, toast.contains(" - 4.0\n"));
        assertEquals(0.0, OrderTakingTest.quantity(order, "P2002"), 0);
    }
}
