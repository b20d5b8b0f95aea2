package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import app.data.DbCstOpControl;
import app.data.HeldOrderDao;
import app.data.RouteControlDao;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A held order of the visit is resumed with its lines when the salesman accepts it, and saved. */
@RunWith(RobolectricTestRunner.class)
public class HeldOrderTest {

    @Test
    public void acceptedHeldOrderOpensWithItsLinesAndIsSaved() throws Exception {
        // customer 1003 buys on its pricing key (P2001 at 11.40, P2003 at 4.50)
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2, VisitRun.PRESALES
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderSummaryV2Flag', '1')");
        new app.data.AppDataGateway(RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        XnappPreSalesMain app = (XnappPreSalesMain) RuntimeEnvironment.getApplication();
        HeldOrderDao.createHeldOrderTable(menu);
        String held = "INSERT INTO RtHoldedOrder (LocationID, RouteKey, VisitKey, CustomerID, DSDNumber, TransactionType,"
                + " ItemTransactionType, ItemNumber, ItemQuantity, DisplayItemQuantity, PreOrderQuantity, ItemPrice) VALUES ("
                + RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey()
                + ", 1003, 'C1003', 1, 1, ";
        app.database.executeQuery(held + "2001, 4, '4', 0, 11.4)");
        app.database.executeQuery(held + "2003, 2, '2', 0, 4.5)");

        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.Msg_AcceptOrDiscardHeldOrder), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(menu);
        assertEquals(1, AppRun.lastIntent.getIntExtra("OrderType", -1));
        AppRun.idle(1000);
        assertEquals(4.0, OrderTakingTest.quantity(order, "P2001"), 0);
        assertEquals(2.0, OrderTakingTest.quantity(order, "P2003"), 0);

        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        assertEquals(2, summary.orderLines.size());
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        assertEquals("1", VisitRun.query("SELECT count(*) FROM RtCstTrnHeader WHERE CustomerID = 1003"));
        assertEquals("2001:4.0:11.4 2003:2.0:4.5", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ItemQuantity"
                + " || ':' || ItemPrice, ' ') FROM (SELECT * FROM RtCstTrnDetail ORDER BY ItemNumber)"));
    }

    @Test
    public void aHeldOrderResumedAndSavedIsTheEarlierOrderAtTheNextVisit() throws Exception {
        // 1001 (no pricing key, level 0: default prices P2004 5.40, P2005 15.00): P2004 x4 + P2005 x2, Back -> Hold
        OrderTakingV2 order = OrderTakingTest.openOrder(1001, "");
        OperationMenu menu = OrderTakingTest.visit;
        OrderTakingTest.enter(order, "P2004", "4");
        OrderTakingTest.enter(order, "P2005", "2");
        order.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        AlertDialog hold = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(order.getString(R.string.Msg_HoldOrCancelOrder), shadowOf(hold).getMessage().toString());
        hold.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        EarlierOrderTest.destroy(order);

        // Order again -> Accept resumes it; P2005 becomes 5 and the order is saved: 4 x 5.40 + 5 x 15.00 = 96.60
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the menu's double-tap guard
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        order = (OrderTakingV2) AppRun.next(menu);
        AppRun.idle(1000);
        assertEquals(2.0, OrderTakingTest.quantity(order, "P2005"), 0);
        OrderTakingTest.enter(order, "P2005", "5");
        EarlierOrderTest.save(order);
        menu.onSwipeRight();
        AppRun.idle(300);
        EarlierOrderTest.destroy(menu, VisitSteps.picked);

        // a later visit to 1001: Order offers the saved order, which opens with P2004 x4 and P2005 x5
        order = EarlierOrderTest.earlierOrder(1001);
        AppRun.idle(1000);
        assertEquals(4.0, OrderTakingTest.quantity(order, "P2004"), 0);
        assertEquals(5.0, OrderTakingTest.quantity(order, "P2005"), 0);
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "96.6",
                ((TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
    }
}
