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

/** Customer returns on the van route, entered with their quantities and reasons, their summary and the rows saved. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsDamagesTest {

    /** Taps the row, keys the quantity into its dialog and confirms the reason dialog that follows. */
    static void enter(ReturnsDamages returns, int row, String quantity) {
        enter(returns, row, quantity, 1); // Good Return
    }

    /** As {@link #enter(ReturnsDamages, int, String)}, with the return type at {@code type} (1 good, 2 damaged). */
    static void enter(ReturnsDamages returns, int row, String quantity, int type) {
        ListView list = returns.findViewById(R.id.listReturnsDamages);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().getDecorView().findFocus()).setText(quantity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Dialog reason = ShadowDialog.getLatestDialog();
        if (reason instanceof app.util.ReturnReasonDialog && reason.isShowing()) { // each line asks for its type and reason
            ((app.util.ReturnReasonDialog) reason).returnTypeSpinner.setSelection(type);
            AppRun.idle(200);
            ((app.util.ReturnReasonDialog) reason).reasonSpinner.setSelection(1); // its first reason
            AppRun.idle(200);
            reason.findViewById(R.id.btnDone).performClick();
            AppRun.idle(300);
        }
    }

    @Test
    public void twoReturnedProductsShowTheirValueInTheSummaryAndAnEmptyReturnIsRefused() throws Exception {
        OperationMenu visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1003);
        AppRun.operation(visit, 3);
        ReturnsDamages returns = (ReturnsDamages) AppRun.next(visit);

        // nothing entered: Next is refused
        assertTrue(com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(returns) == returns);
        assertEquals(returns.getString(R.string.Text_ReturnQuantity), ShadowToast.getTextOfLatestToast());

        enter(returns, 0, "2");
        enter(returns, 2, "1");
        String shown = AppRun.screen(returns);
        assertTrue(shown, shown.contains("P2001  2  Good Return") && shown.contains("P2003  1  Good Return"));
        // return prices 11.00 and 4.30: 2 x 11.00 + 1 x 4.30 = 26.30, shown to the route's decimals
        assertEquals(26.3, ReturnsDamages.returnsItems.get(0).getNetAmount() + ReturnsDamages.returnsItems.get(2).getNetAmount(), 0.001);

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
        // the good returns go back on the van: P2001 60 + 2, P2003 48 + 1
        assertEquals("2001:2.0:62,2003:1.0:49", VisitRun.query("SELECT GROUP_CONCAT(Van) FROM (SELECT ItemNumber || ':' || ReturnQty || ':' || CAST(LoadQty + LoadAddQty - LoadCutQty"
                + " + TransferIn - TransferOut - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty AS INTEGER) AS Van FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber IN (2001, 2003) ORDER BY ItemNumber)"));
    }

    @Test
    public void aGoodAndADamagedLineGoToTheirStockAndTheReturnShowsOneRoundedAmountEverywhere() throws Exception {
        // Corner Grocery with its VAT charged on the invoice, as the server sets it, after the day's load-out
        OperationMenu visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1001,
                "UPDATE RtCustomer SET TaxID = '1' WHERE CustomerID = 1001",
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('HeaderLevelTax', '1')");
        AppRun.operation(visit, 3);
        ReturnsDamages returns = (ReturnsDamages) AppRun.next(visit);
        enter(returns, 0, "1", 1); // P2001 good, at its credit price 11.50
        enter(returns, 2, "1", 2); // P2003 damaged, at its damage price 2.40
        String shown = AppRun.screen(returns);
        assertTrue(shown, shown.contains("P2001  1  Good Return") && shown.contains("P2003  1  Damage Return"));

        // (11.50 + 2.40) x 1.05 = 14.595, kept as 14.59 (the route's rounding of -14.595)
        Activity summary = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(returns);
        AppRun.idle(1000);
        assertTrue(AppRun.screen(summary), AppRun.screen(summary).contains("\n  -14.59\n"));
        android.content.Intent toSummary = AppRun.lastIntent;
        com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.next(summary);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        org.robolectric.Shadows.shadowOf(returns).receiveResult(toSummary, org.robolectric.Shadows.shadowOf(summary).getResultCode(),
                org.robolectric.Shadows.shadowOf(summary).getResultIntent());
        AppRun.idle(500);
        assertEquals("-14.59:-14.59", VisitRun.query("SELECT H.BalanceDueAmount || ':' || P.TotalInvoiceAmount FROM RtCstTrnHeader H"
                + " JOIN RtPendingInvoice P ON P.InvoicePrefix = H.DocumentPrefix AND P.InvoiceNumber = H.DocumentNumber WHERE H.TransactionKey = 1"));
        // the good case back on the van's stock, the damaged one among its damages
        assertEquals("2001:1:0,2003:0:1", VisitRun.query("SELECT GROUP_CONCAT(Moved) FROM (SELECT ItemNumber || ':' || CAST(COALESCE(ReturnQty, 0) AS INTEGER)"
                + " || ':' || CAST(COALESCE(DamagedAddQty, 0) AS INTEGER) AS Moved FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber IN (2001, 2003) ORDER BY ItemNumber)"));

        // the report's returns tab shows the same amount
        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 0);
        ReportsMainV1 tabs = (ReportsMainV1) AppRun.next(reports);
        tabs.pager.setCurrentItem(ReportsMainV1.returnsTabIndex);
        AppRun.idle(500);
        shown = AppRun.screen(tabs);
        assertTrue(shown, shown.contains("\n  Corner Grocery\n  2\n  -14.59\n") && !shown.contains("14.6"));
        tabs.finish();
        AppRun.idle(1600);

        // the outlet balances with the return, and a total that adds them up:
        // Corner Grocery 250 + 100 - 14.59 = 335.41, Harbour Kiosk 180 - 30 = 150, together 485.41
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 2);
        Activity balance = AppRun.next(reports);
        shown = AppRun.screen(balance);
        assertTrue(shown, shown.contains("335.41") && shown.contains("Total 485.41"));
    }

    @Test
    public void theCustomersProductsWithoutAKeyPriceAreListedAtTheirOwnReturnPrices() throws Exception {
        // Sunrise Mini Market's pricing key prices P2001 and P2003 alone; the rest of its route book keeps the products' prices
        OperationMenu visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1003);
        AppRun.operation(visit, 3);
        AppRun.next(visit);
        StringBuilder listed = new StringBuilder();
        for (app.core.model.OrderLines.OrderLine line : ReturnsDamages.returnsItems) listed.append(line.getItemCode()).append(':').append(line.getPrice2()).append(' ');
        assertEquals("P2001:11.0 P2002:10.5 P2003:4.3 P2004:5.2 P2005:14.5 P2006:0.38", listed.toString().trim());
    }
}
