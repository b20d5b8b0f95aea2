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

import java.io.File;
import java.nio.file.Files;

import app.util.AppConstants;

/** On a route that keeps pre-orders (PreOrderMode 2) the customer's saved pre-order is opened with its lines. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderTest {

    @Test
    public void acceptedPreOrderOpensWithItsLines() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(1, VisitRun.PRESALES
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PreOrderMode', '2')");
        new app.data.AppDataGateway(org.robolectric.RuntimeEnvironment.getApplication()).openDatabase();
        app.data.AppDataGateway.clearSettings();
        // customer 1002's pre-order as the order summary saves it: P2002 x6 at 11.00, P2004 x2 at 5.40
        File dir = new File(AppConstants.baseDir + "/PreOrder/");
        dir.mkdirs();
        Files.write(new File(dir, "PreOrder_1002.json").toPath(), ("{\"preOrder\": [ "
                + "{\"Item_Number\":\"P2002\",\"ItemPrice\":\"11.0\",\"Quantity\":\"6.0\",\"DisplayQuantity\":\"6\"},"
                + "{\"Item_Number\":\"P2004\",\"ItemPrice\":\"5.4\",\"Quantity\":\"2.0\",\"DisplayQuantity\":\"2\"}] }").getBytes("UTF-8"));

        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.Msg_AcceptPreOrder), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Activity list = AppRun.next(menu);
        assertEquals("PreOrderTransaction", list.getClass().getSimpleName());
        ListView rows = list.findViewById(R.id.listViewPreorder);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AppRun.idle(300);
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(list);
        assertEquals(4, AppRun.lastIntent.getIntExtra("OrderType", -1));
        AppRun.idle(1000);
        assertEquals(6.0, OrderTakingTest.quantity(order, "P2002"), 0);
        assertEquals(2.0, OrderTakingTest.quantity(order, "P2004"), 0);
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "76.8", // 6 x 11.00 + 2 x 5.40
                ((android.widget.TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
    }
}
