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

/** Job 31: the invoice operation of a customer with a pre-sold order due offers it, and picking it opens its delivery invoice. */
@RunWith(RobolectricTestRunner.class)
public class PresoldOrderTest {

    @Test
    public void theDueOrderIsOfferedAndOpensItsInvoice() throws Exception {
        AppRun.startServer();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // the van is loaded: the round sells from it
        }
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1001);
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
