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
 * Job 58: the reports after a visit to 1002 with a van sale made in the app (P2001 x3, P2002 x12 at 11, 173.25 with
 * VAT, paid in cash): the daily report counts the visit and the sale with its two lines and amount, the report tabs
 * list the invoice, and the sales achievement its two items at 165 (prices without VAT).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    /** Opens the report menu's row {@code row} over {@code reports}, past the menu's debounce time. */
    private static Activity report(Activity reports, int row) {
        AppRun.idle(1600);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), row);
        return AppRun.next(reports);
    }

    @Test
    public void theReportsShowTheSaleMadeInTheApp() throws Exception {
        InvoiceSummaryTest.sellForCash();
        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);

        Activity daily = report(reports, 1);
        assertEquals("1/4", ((TextView) daily.findViewById(R.id.tvOutletvisit)).getText().toString());
        assertEquals("1", ((TextView) daily.findViewById(R.id.tvTotalSales)).getText().toString());
        assertEquals("2", ((TextView) daily.findViewById(R.id.tvTotalSKUs)).getText().toString());
        assertEquals("173.25", ((TextView) daily.findViewById(R.id.tvTotalAmt)).getText().toString());
        daily.finish();

        Activity tabs = report(reports, 0); // invoice tab: customer, quantity, amount
        assertTrue(AppRun.screen(tabs), AppRun.screen(tabs).contains("\n  Harbour Kiosk\n  15\n  173.25\n"));
        tabs.finish();

        String achieved = AppRun.screen(report(reports, 3));
        assertTrue(achieved, achieved.contains("Total Lines: 2\n  Total Value: 165\n"));
    }
}
