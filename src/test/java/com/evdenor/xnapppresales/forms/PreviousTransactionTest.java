package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: on a presales route, Order with an earlier order of the customer not yet sent opens it in PreviousTransaction. */
@RunWith(RobolectricTestRunner.class)
public class PreviousTransactionTest {

    @Test
    public void anEarlierUnsentOrderOpensInPreviousTransaction() throws Exception {
        // the customer's order taken earlier today (order type 1), one line, not sent yet
        String earlierOrder = ";INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, DivisionID,"
                + " DocumentPrefix, DocumentNumber, VoidIndicator, TransmitIndicator, TransactionDateTime, OrderDeliveryDate)"
                + " VALUES (1, 90, 91, 1, 1001, 1, 'ORD', 41, 0, 0, datetime('now', 'localtime'), date('now', '+1 day', 'localtime'))"
                + ";INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber) VALUES (1, 90, 91, 1, 2001)";
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES + earlierOrder);
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Activity previous = AppRun.next(menu);
        assertEquals(AppRun.screen(previous), "PreviousTransaction", previous.getClass().getSimpleName());
        PreviousTransaction shown = (PreviousTransaction) previous;
        assertEquals(1, shown.transactions.size());
        assertEquals("ORD-41", shown.transactions.get(0).get("DocumentNo"));
        assertEquals("91", shown.transactions.get(0).get("TransactionKey"));
    }
}
