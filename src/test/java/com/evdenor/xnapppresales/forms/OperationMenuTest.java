package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit menu of a van route, and closing the visit, which needs a sale or a no-sale reason. */
@RunWith(RobolectricTestRunner.class)
public class OperationMenuTest {

    @Test
    public void theVisitClosesOnlyAfterASaleOrANoSaleReason() throws Exception {
        OperationMenu menu = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1001); // the van loaded through the app's load-out
        List<String> titles = new ArrayList<>();
        for (app.model.MenuItem2 item : menu.menuItems) titles.add(item.title);
        // a van route invoices; orders belong to presales routes
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_Invoice)));
        assertFalse(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_Order)));
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_NoSales)));
        String visitKey = VisitRun.query("SELECT VisitKey FROM RtCstOpControl WHERE CustomerID = 1001");
        assertNotNull("the profile opened the visit", visitKey);

        menu.onSwipeRight(); // leave with nothing done
        AppRun.idle(300);
        assertFalse(menu.isFinishing());
        assertTrue(AppRun.screen(menu), AppRun.screen(menu).contains(menu.getString(R.string.Msg_NoSalesReasonMandatory)));
        assertNull(VisitRun.query("SELECT VisitEndDateTime FROM RtCstOpControl WHERE VisitKey = ?", visitKey));

        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_NoSales));
        Activity noSales = AppRun.next(menu);
        assertEquals("NoSales", noSales.getClass().getSimpleName());
        ListView reasons = noSales.findViewById(R.id.listView_NoSales);
        reasons.performItemClick(null, 0, 0);
        AppRun.idle(300);
        assertTrue(noSales.isFinishing());

        menu.onSwipeRight();
        AppRun.idle(300);
        assertTrue("the visit is closed", menu.isFinishing());
        assertNotNull(VisitRun.query("SELECT VisitEndDateTime FROM RtCstOpControl WHERE VisitKey = ?", visitKey));
    }

    /** A route sent without a screen flow code (no CreditRouteCode setting) lists every menu of its van visit. */
    @Test
    public void aRouteWithoutAScreenFlowListsItsMenus() throws Exception {
        OperationMenu menu = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1001,
                "DELETE FROM RtAppSettings WHERE SettingName = 'CreditRouteCode'");
        List<String> titles = new ArrayList<>();
        for (app.model.MenuItem2 item : menu.menuItems) titles.add(item.title);
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_Invoice)));
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_Collections)));
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.MenuBtnText_NoSales)));
        assertTrue(titles.toString(), titles.contains(menu.getString(R.string.TitleText_PrintTransaction)));
    }
}
