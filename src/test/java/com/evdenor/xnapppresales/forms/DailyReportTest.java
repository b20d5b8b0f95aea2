package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reports after a visit to 1002 with a van sale made in the app (P2001 x3, P2002 x12 at 11, 173.25 with
 * VAT, paid in cash) and a collection of 75 on invoice 9003: the daily report counts the visit and the sale with its
 * two lines and amount, the collection is no sale; the invoice tab lists the sale, the sales achievement its two items
 * at 165 (without VAT); the outlet balances fall by the 75 collected.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    /** Opens the report menu's row {@code row} over {@code reports}, past the menu's debounce time. */
    private static String report(Activity reports, int row) {
        AppRun.idle(1600);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), row);
        Activity report = AppRun.next(reports);
        report.finish();
        return AppRun.screen(report);
    }

    @Test
    public void theReportsShowTheSaleAndTheCollectionMadeInTheApp() throws Exception {
        InvoiceSummaryTest.sellForCash();
        AppRun.operation(InvoiceSummaryTest.visit, 4);
        CollectionsV2Test.payInCash((CollectionsV2) AppRun.next(InvoiceSummaryTest.visit), 9003, R.id.btnKeyPad7, R.id.btnKeyPad5);
        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);

        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 1);
        Activity daily = AppRun.next(reports);
        assertEquals("1/4", ((TextView) daily.findViewById(R.id.tvOutletvisit)).getText().toString());
        assertEquals("1", ((TextView) daily.findViewById(R.id.tvTotalSales)).getText().toString());
        assertEquals("2", ((TextView) daily.findViewById(R.id.tvTotalSKUs)).getText().toString());
        assertEquals("173.25", ((TextView) daily.findViewById(R.id.tvTotalAmt)).getText().toString());
        daily.finish();

        String shown = report(reports, 0); // the invoice tab: customer, quantity, amount
        assertTrue(shown, shown.contains("\n  Harbour Kiosk\n  15\n  173.25\n"));
        shown = report(reports, 3);
        assertTrue(shown, shown.contains("Total Lines: 2\n  Total Value: 165\n"));
        shown = report(reports, 2); // 500 open before (250 + 100 + 180 - 30), down by the 75 collected
        assertTrue(shown, shown.contains("\n  Total 425\n"));
    }
}
