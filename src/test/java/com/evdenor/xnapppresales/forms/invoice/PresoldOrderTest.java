package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.OperationMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invoice operation of a customer with a pre-sold order due offers it, and picking it opens its delivery invoice. */
@RunWith(RobolectricTestRunner.class)
public class PresoldOrderTest {

    @Test
    public void theDueOrderIsOfferedAndOpensItsInvoice() throws Exception {
        OperationMenu visit = InvoiceSalesTest.loadedVisit(1001); // the van loaded through the app's load-out
        AppRun.operation(visit, 2);
        Activity presold = AppRun.next(visit);
        assertTrue(AppRun.screen(presold), presold instanceof PresoldOrder);
        String shown = AppRun.screen(presold);
        assertTrue(shown, shown.contains("7001") && !shown.contains("7002"));

        ListView orders = presold.findViewById(R.id.listView_PrevTrn);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        AppRun.idle(200);
        Activity invoice = AppRun.next(presold);
        assertTrue(AppRun.screen(invoice), invoice instanceof InvoiceSalesV2);
        assertEquals(2, AppRun.lastIntent.getIntExtra("OrderType", -1));
        assertEquals(1, AppRun.lastIntent.getIntExtra("PreOrderPaymentType", -1));
        assertTrue(presold.isFinishing());
        // the invoice is told which order it delivers
        assertEquals(7001, app.presales.finalise.InvoiceWriter.getCustomerClass());
        assertEquals("PO", app.presales.finalise.InvoiceWriter.getSalesmanCode());
    }
}
