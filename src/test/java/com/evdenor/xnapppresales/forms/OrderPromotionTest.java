package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.core.model.OrderLines;
import app.data.OrderTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 27: on a route whose promotions come before the summary, the order's Next opens the customer's promotions;
 * the shipped COLA1 (1.00 off a case of P2001) met by the order takes 3.00 off its three cases in the order and
 * the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPromotionTest {

    @Test
    public void aPromotionTheOrderMeetsGivesItsDiscountInTheOrderAndSummary() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')");
        OrderTakingTest.enter(order, "P2002", "1");
        OrderTakingTest.enter(order, "P2001", "3");

        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        assertEquals("CustPromotionList", promotions.getClass().getSimpleName());
        // the customer's plans for the order's promotion items: COLA1 (P2001) alone, WATER5 needs P2003
        assertEquals(1, CustPromotionList.promoList.size());
        assertEquals("COLA1", CustPromotionList.promoList.get(0).getPromotionCode());

        AppRun.clickToolbarItem(promotions, R.id.item_next);
        AppRun.idle(1500);
        assertTrue(promotions.isFinishing());
        // the order holds the plan's promotion line and P2001's discount of 1.00 a case
        assertEquals(1, OrderTransaction.orderLines.size());
        assertEquals(1, OrderTransaction.orderLines.get(0).getLineFlag());
        for (OrderLines.OrderLine line : OrderTaking.orderLines) {
            if (line.getQuantity() > 0)
                assertEquals(line.getItemCode(), line.getItemCode().equals("P2001") ? 1.0 : 0.0, line.getUnitDiscount(), 0.001);
        }

        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        assertEquals(2, summary.orderLines.size());
        for (OrderSummaryV2.OrderLine line : summary.orderLines)
            assertEquals(line.getItemCode(), line.getItemCode().equals("P2001") ? "3" : "0", line.getPromoAmount());
        assertEquals(summary.getString(R.string.LblText_Discount) + "3",
                ((TextView) summary.findViewById(R.id.txtSchVal)).getText().toString());
    }
}
