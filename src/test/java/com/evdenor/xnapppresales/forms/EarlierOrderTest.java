package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the customer's earlier unsent order, picked from PreviousTransaction, opens for editing with its lines and is saved as edited. */
@RunWith(RobolectricTestRunner.class)
public class EarlierOrderTest {

    @Test
    public void anEarlierOrderOpensForEditingWithItsLines() throws Exception {
        // customer 1002's order taken earlier today, not sent yet: P2002 x4 at 11.00
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(1, VisitRun.PRESALES
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderSummaryV2Flag', '1')"
                + ";INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, DivisionID,"
                + " DocumentPrefix, DocumentNumber, VoidIndicator, TransmitIndicator, TransactionDateTime, OrderDeliveryDate)"
                + " VALUES (1, 90, 91, 1, 1002, 1, 'ORD', 41, 0, 0, datetime('now', 'localtime'), date('now', '+1 day', 'localtime'))"
                + ";INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber,"
                + " ItemQuantity, DisplayItemQuantity, ItemPrice, IsFreeGood) VALUES (1, 90, 91, 1, 2002, 4, '4', 11, 0)");
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Activity previous = AppRun.next(menu);
        assertEquals(AppRun.screen(previous), "PreviousTransaction", previous.getClass().getSimpleName());
        ListView rows = previous.findViewById(R.id.listView_PrevTrn);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AppRun.idle(300);
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(previous);
        assertEquals(2, AppRun.lastIntent.getIntExtra("OrderType", -1));
        AppRun.idle(1000);
        assertEquals(4.0, OrderTakingTest.quantity(order, "P2002"), 0);
        // the footer counts the order as opened: 4 x 11.00 = 44
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "44",
                ((android.widget.TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());

        // edited: P2002 becomes 6, and the summary's Done saves it
        OrderTakingTest.enter(order, "P2002", "6");
        assertEquals(6.0, OrderTakingTest.quantity(order, "P2002"), 0);
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        assertEquals("11.00", summary.orderLines.get(0).getUnitPriceText());
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        org.robolectric.Shadows.shadowOf(order).receiveResult(AppRun.lastIntent, org.robolectric.Shadows.shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        // the same order (ORD 41, transaction 91) now holds P2002 x6
        assertEquals("91:41:0", VisitRun.query("SELECT group_concat(TransactionKey || ':' || DocumentNumber || ':' || VoidIndicator, ' ')"
                + " FROM RtCstTrnHeader"));
        // the header, written in an earlier visit (90), carries the edited totals: 6 cases, 6 x 11.00 = 66.00
        assertEquals("6.0:66.0:66.0", VisitRun.query("SELECT TotalQuantity || ':' || TotalDebitSales || ':' || BalanceDueAmount"
                + " FROM RtCstTrnHeader"));
        assertEquals("91:2002:6.0", VisitRun.query("SELECT group_concat(TransactionKey || ':' || ItemNumber || ':' || ItemQuantity, ' ')"
                + " FROM RtCstTrnDetail"));
    }
}
