package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.model.OrderLines;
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

/** Job 25: a held order of the visit is resumed with its lines when the salesman accepts it. */
@RunWith(RobolectricTestRunner.class)
public class HeldOrderTest {

    @Test
    public void acceptedHeldOrderOpensWithItsLines() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(2, VisitRun.PRESALES);
        assertEquals("1003", String.valueOf(app.data.CustomerData.getCustomerId()));
        XnappPreSalesMain app = (XnappPreSalesMain) RuntimeEnvironment.getApplication();
        HeldOrderDao.createHeldOrderTable(menu);
        String head = "INSERT INTO RtHoldedOrder (LocationID, RouteKey, VisitKey, CustomerID, DSDNumber, TransactionType,"
                + " ItemTransactionType, ItemNumber, ItemQuantity, DisplayItemQuantity, PreOrderQuantity, ItemPrice) VALUES ("
                + RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey()
                + ", 1003, 'C1003', 1, 1, ";
        app.database.executeQuery(head + "2001, 4, '4', 0, 11.4)");
        app.database.executeQuery(head + "2003, 2, '2', 0, 4.5)");

        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.Msg_AcceptOrDiscardHeldOrder), org.robolectric.Shadows.shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Activity order = AppRun.next(menu);
        assertEquals(1, AppRun.lastIntent.getIntExtra("OrderType", -1));
        AppRun.idle(2000);
        StringBuilder lines = new StringBuilder();
        for (OrderLines.OrderLine line : OrderTaking.orderLines) System.out.println("DBG " + line.getItemNumber() + " " + line.getItemCode() + " q=" + line.getItemQuantity()+ " " + line.getDisplayText()); //DEBUG
        System.out.println("DBG count " + HeldOrderDao.getHeldOrderCount(order, 1) + " vk " + DbCstOpControl.getVisitKey()); //DEBUG
        for (OrderLines.OrderLine line : OrderTaking.orderLines) {
            if (line.getItemQuantity() > 0) lines.append(line.getItemCode()).append('x').append((int) line.getItemQuantity()).append(' ');
        }
        assertEquals(AppRun.screen(order), "P2001x4 P2003x2 ", lines.toString());
    }
}
