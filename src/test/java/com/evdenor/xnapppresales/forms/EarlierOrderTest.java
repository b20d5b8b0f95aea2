package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer's earlier unsent order, picked from PreviousTransaction, opens for editing with its lines and is saved as edited. */
@RunWith(RobolectricTestRunner.class)
public class EarlierOrderTest {

    /** The order's Next, the summary's Done (as in OrderSummaryV2Test) and the saved message's OK, which closes the order. */
    static void save(OrderTakingV2 order) {
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(500);
        destroy(summary, order);
    }

    /** A device destroys the screens that finished, which takes them off the app's list of open screens. */
    static void destroy(Activity... finished) {
        for (Activity screen : finished) {
            assertEquals(AppRun.screen(screen), true, screen.isFinishing());
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
    }

    @Test
    public void anEarlierOrderOpensForEditingWithItsLines() throws Exception {
        // a first visit to customer 1002 (presales, VAT 5%) takes P2002 x4 at 11.00 and ends as the visit menu ends it
        OrderTakingV2 first = OrderTakingTest.openOrder();
        OperationMenu menu = OrderTakingTest.visit;
        OrderTakingTest.enter(first, "P2002", "4");
        save(first);
        menu.onSwipeRight();
        AppRun.idle(300);
        destroy(menu, VisitSteps.picked);
        String firstVisit = VisitRun.query("SELECT VisitKey FROM RtCstOpControl WHERE CustomerID = 1002 AND VisitEndDateTime IS NOT NULL");
        String taken = VisitRun.query("SELECT TransactionKey || ':' || DocumentNumber FROM RtCstTrnHeader");

        // a later visit from the same customer list (it reopens the customer's visit row of the route): Order lists the order not sent yet
        OrderTakingV2 order = earlierOrder(1002);
        assertEquals(2, AppRun.lastIntent.getIntExtra("OrderType", -1));
        AppRun.idle(1000);
        assertEquals(4.0, OrderTakingTest.quantity(order, "P2002"), 0);
        // the footer counts the order as opened: 4 x 11.00 = 44
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "44",
                ((android.widget.TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());

        // edited: P2002 becomes 6, and the summary's Done saves it
        OrderTakingTest.enter(order, "P2002", "6");
        assertEquals(6.0, OrderTakingTest.quantity(order, "P2002"), 0);
        save(order);
        // the same order, not voided, now holds P2002 x6
        assertEquals(taken + ":0", VisitRun.query("SELECT group_concat(TransactionKey || ':' || DocumentNumber || ':' || VoidIndicator, ' ')"
                + " FROM RtCstTrnHeader"));
        assertEquals(taken.split(":")[0] + ":2002:6.0", VisitRun.query("SELECT group_concat(TransactionKey || ':' || ItemNumber || ':' || ItemQuantity, ' ')"
                + " FROM RtCstTrnDetail"));
        // its header, written in the first visit, carries the edited totals: 6 cases, 6 x 11.00 = 66.00, due 66.00 + 5% = 69.30
        assertEquals(firstVisit + ":6.0:66.0:69.3", VisitRun.query("SELECT VisitKey || ':' || TotalQuantity || ':' || TotalDebitSales"
                + " || ':' || BalanceDueAmount FROM RtCstTrnHeader"));
    }

    /** A later visit to the customer: Order lists the earlier order (PreviousTransaction); its first row opens it. */
    static OrderTakingV2 earlierOrder(int customer) throws Exception {
        OperationMenu menu = VisitSteps.visitMenu(VisitSteps.pick(customer));
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Activity previous = AppRun.next(menu);
        assertEquals(AppRun.screen(previous), "PreviousTransaction", previous.getClass().getSimpleName());
        ListView rows = previous.findViewById(R.id.listView_PrevTrn);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AppRun.idle(300);
        return (OrderTakingV2) AppRun.next(previous);
    }
}
