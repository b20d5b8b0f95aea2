package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The no-sale reason of a visit. */
@RunWith(RobolectricTestRunner.class)
public class NoSalesTest {

    @Test
    public void aTappedReasonIsStoredAsTheVisitsNoSale() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0);
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_NoSales));
        NoSales noSales = (NoSales) AppRun.next(menu);
        String shown = String.valueOf(noSales.reasonItems);
        assertTrue(shown, shown.contains("Shop closed") && shown.contains("Enough stock"));

        ListView reasons = noSales.findViewById(R.id.listView_NoSales);
        reasons.performItemClick(null, 1, 1); // "Enough stock"
        AppRun.idle(300);

        String visitKey = VisitRun.query("SELECT VisitKey FROM RtCstOpControl WHERE CustomerID = 1001");
        assertEquals("62", VisitRun.query("SELECT NoSaleReasonCode FROM RtCstTrnHeader"
                + " WHERE CustomerID = 1001 AND TransactionType = 4 AND VisitKey = ?", visitKey));
        assertEquals("no fix to compare: serviced without geofence", "2",
                VisitRun.query("SELECT ServiceStatus FROM RtRouteSequence WHERE CustomerID = 1001"));
        assertTrue(noSales.isFinishing());
    }
}
