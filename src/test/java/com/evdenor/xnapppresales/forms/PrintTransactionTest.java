package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppDataGateway;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit's print option lists the customer's printed invoices for a reprint, and no one else's (PrintTransaction). */
@RunWith(RobolectricTestRunner.class)
public class PrintTransactionTest {

    @Test
    public void theCustomersPrintedInvoicesAreOfferedForReprint() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        for (String[] invoice : new String[][]{{"7", "1001", "501"}, {"8", "1002", "502"}}) {
            db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType,"
                    + " RouteKey, VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber, TotalQuantity) VALUES (?, 0, ?, 40, 2, 1, 3, 0,"
                    + " 'SI', ?, 3)", invoice);
            db.execSQL("INSERT INTO RtPrintLog (NoofCopies, CustomerID, RouteKey, DocumentNumber, DocumentType, SavedDocument)"
                    + " VALUES (1, ?, 1, ?, 2, '<Transaction/>')", new Object[]{invoice[1], "SI-" + invoice[2]});
        }
        db.close();

        OperationMenu visit = VisitSteps.visitMenu(1001);
        Activity print = VisitSteps.operation(visit, 7);
        assertEquals("PrintTransaction", print.getClass().getSimpleName());
        String shown = AppRun.screen(print);
        assertTrue(shown, shown.contains("SI-501"));
        assertTrue(shown, !shown.contains("SI-502"));
    }
}
