package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 27 (in part): on a route whose promotions come before the summary, the order's Next opens the customer's promotions. */
@RunWith(RobolectricTestRunner.class)
public class OrderPromotionTest {

    @Test
    public void nextOpensTheCustomersPromotionsBeforeTheSummary() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder();
        ((XnappPreSalesMain) RuntimeEnvironment.getApplication()).database.executeQuery(
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')");
        app.data.AppDataGateway.clearSettings();
        OrderTakingTest.enter(order, "P2003", "5");
        OrderTakingTest.enter(order, "P2001", "3");

        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        assertEquals("CustPromotionList", promotions.getClass().getSimpleName());
        // the list hands back to the order, which goes on to the summary with the order's lines
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        assertEquals(2, summary.orderLines.size());
    }
}
