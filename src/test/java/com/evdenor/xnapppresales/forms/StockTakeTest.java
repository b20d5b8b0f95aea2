package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the visit menu's Stock Take opens the outlet's stock count with the customer's route-book products. */
@RunWith(RobolectricTestRunner.class)
public class StockTakeTest {

    @Test
    public void stockTakeListsTheOutletsProducts() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0);
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_StockTake));
        Activity stock = AppRun.next(menu);
        assertEquals("StockTake", stock.getClass().getSimpleName());
        // the customer's route book: one count line per product, in sequence
        assertEquals(Integer.parseInt(VisitRun.query("SELECT count(*) FROM RtCurrentRouteBookInf WHERE CustomerID = 1001")),
                ((StockTake) stock).stockItems.size());
        assertEquals("P2001", ((StockTake) stock).stockItems.get(0).getItemCode());
    }
}
