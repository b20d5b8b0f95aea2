package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
}
