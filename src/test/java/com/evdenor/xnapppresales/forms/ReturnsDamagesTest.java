package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 38: customer returns on the van route, entered with their quantities and reasons, their summary and the rows saved. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsDamagesTest {

    /** Taps the row, keys the quantity into its dialog and confirms the reason dialog that follows. */
    static void enter(ReturnsDamages returns, int row, String quantity) {
        ListView list = returns.findViewById(R.id.listReturnsDamages);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().getDecorView().findFocus()).setText(quantity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Dialog reason = ShadowDialog.getLatestDialog();
        if (reason instanceof app.util.ReturnReasonDialog && reason.isShowing()) { // the first line asks for type and reason
            ((app.util.ReturnReasonDialog) reason).returnTypeSpinner.setSelection(1); // Good Return
            AppRun.idle(200);
            ((app.util.ReturnReasonDialog) reason).reasonSpinner.setSelection(1); // its first reason
            AppRun.idle(200);
            reason.findViewById(R.id.btnDone).performClick();
            AppRun.idle(300);
        }
    }

    @Test
    public void twoReturnedProductsShowTheirValueInTheSummaryAndAnEmptyReturnIsRefused() throws Exception {
        OperationMenu visit = (OperationMenu) com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.visit(1003);
        AppRun.operation(visit, 3);
        ReturnsDamages returns = (ReturnsDamages) AppRun.next(visit);

        // nothing entered: Next is refused
        assertTrue(com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(returns) == returns);
        assertEquals(returns.getString(R.string.Text_ReturnQuantity), ShadowToast.getTextOfLatestToast());

        enter(returns, 0, "2");
        enter(returns, 1, "1");
        String shown = AppRun.screen(returns);
        assertTrue(shown, shown.contains("P2001  2  Good Return") && shown.contains("P2003  1  Good Return"));
        // return prices 11.00 and 4.30: 2 x 11.00 + 1 x 4.30 = 26.30, shown to the route's decimals
        assertEquals(26.3, ReturnsDamages.returnsItems.get(0).getNetAmount() + ReturnsDamages.returnsItems.get(1).getNetAmount(), 0.001);

        Activity summary = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(returns);
        AppRun.idle(1000);
        shown = AppRun.screen(summary);
        assertTrue(shown, summary instanceof ReturnSummary);
        // two lines, three cases, worth their return prices; no discount on them
        assertTrue(shown, shown.contains("\n  2\n  3\n"));
        assertTrue(shown, shown.contains("Discount0"));
        assertTrue(shown, shown.contains("Net Amount26"));
        // the return's total, credited to the customer
        assertTrue(shown, shown.contains("\n  -26.3\n"));

        // Next, Yes: the return is saved for the customer
        android.content.Intent toSummary = AppRun.lastIntent;
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(summary);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        org.robolectric.Shadows.shadowOf(returns).receiveResult(toSummary, org.robolectric.Shadows.shadowOf(summary).getResultCode(),
                org.robolectric.Shadows.shadowOf(summary).getResultIntent());
        AppRun.idle(500);
        assertEquals(-1, org.robolectric.Shadows.shadowOf(returns).getResultCode());
        assertEquals("1003", VisitRun.query("SELECT CustomerID FROM RtCstTrnHeader WHERE TransactionKey = 1"));
        // the detail rows at their return prices, and the returned goods with their reason (Good Return, Past sell-by date)
        assertEquals("2001:2.0:11.0:81,2003:1.0:4.3:81", VisitRun.query("SELECT GROUP_CONCAT(D.ItemNumber || ':' || D.ItemQuantity || ':' || D.ItemPrice"
                + " || ':' || R.ReasonCode) FROM RtCstTrnDetail D JOIN RtReturnExchange R ON R.TransactionKey = D.TransactionKey"
                + " AND R.ItemNumber = D.ItemNumber WHERE D.TransactionKey = 1 AND D.TransactionType = 2 AND R.ItemTransactionType = 2 ORDER BY D.ItemNumber"));
        // a van route's return is an invoice document (type 2, SI-1) crediting the customer 26.30, booked as a credit (type 3)
        assertEquals("2:SI:1:1003:26.3:-26.3", VisitRun.query("SELECT TransactionType || ':' || DocumentPrefix || ':' || DocumentNumber || ':' || CustomerID"
                + " || ':' || TotalCreditSales || ':' || BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionKey = 1"));
        assertEquals("-26.3:3", VisitRun.query("SELECT TotalInvoiceAmount || ':' || DocumentType FROM RtPendingInvoice WHERE InvoicePrefix = 'SI' AND InvoiceNumber = 1"));
        // the good returns go back on the van: P2001 40 + 2, P2003 48 + 1
        assertEquals("2001:2.0:42,2003:1.0:49", VisitRun.query("SELECT GROUP_CONCAT(ItemNumber || ':' || ReturnQty || ':' || CAST(LoadQty + LoadAddQty - LoadCutQty"
                + " + TransferIn - TransferOut - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER)) FROM RtRouteInventory WHERE ItemNumber IN (2001, 2003) ORDER BY ItemNumber"));
    }
}
