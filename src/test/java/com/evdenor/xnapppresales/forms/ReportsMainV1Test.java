package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import app.core.model.OrderLines;
import app.data.AppDataGateway;
import app.report.SalesReportPdf;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The report tabs list the day's invoices with their totals (ReportsMenu → ReportsMainV1, invoice tab). */
@RunWith(RobolectricTestRunner.class)
public class ReportsMainV1Test {

    /** Taps a list row as a person would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppRun.idle(300);
    }

    /** The main menu's row that opens {@code itemId} (van-sales menu). */
    static void tapMainMenu(MainMenu main, int itemId) {
        ListView list = main.findViewById(R.id.lv_MainMenu);
        for (int i = 0; i < main.vanSalesMenuItems.size(); i++) {
            if (main.vanSalesMenuItems.get(i).itemId == itemId) {
                tapRow(list, i);
                return;
            }
        }
        throw new IllegalStateException("no menu item " + itemId + " in " + AppRun.screen(main));
    }

    @Test
    public void theInvoiceTabListsTheDaysInvoices() throws Exception {
        AppRun.startServer();
        File route = AppRun.installRouteDatabase();
        // an invoice of today's round: two cases of one item and one of another, 40 due
        SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber) VALUES (7, 0, 1001, 40, 2, 1, 3, 0, 'SI', 501)");
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood) VALUES (1, 3, 7, 1, 2001, 2, 12.5, 0, 0)");
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood) VALUES (1, 3, 7, 1, 2004, 1, 15, 0, 0)");
        db.close();

        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234"); // opens the dashboard over the main menu
        MainMenu main = (MainMenu) AppRun.mainMenu;
        tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);
        assertEquals("ReportsMenu", reports.getClass().getSimpleName());
        tapRow(reports.findViewById(R.id.lv_Menu), 0);
        Activity tabs = AppRun.next(reports);
        assertEquals("ReportsMainV1", tabs.getClass().getSimpleName());

        String shown = AppRun.screen(tabs);
        assertTrue(shown, shown.contains("Corner Grocery"));
        assertTrue(shown, shown.contains("\n  Corner Grocery\n  3\n  40\n")); // customer, quantity, amount
    }

    @Test
    public void theReturnsTabShowsAReturnsDiscountUnderItsAmount() throws Exception {
        AppRun.startServer();
        File route = AppRun.installRouteDatabase();
        // a return of today's round: two of one item, 30 due after a discount of 4
        SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber) VALUES (8, 0, 1001, 30, 2, 1, 3, 4, 'SR', 601)");
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood) VALUES (1, 3, 8, 2, 2001, 2, 17, 0, 0)");
        db.close();

        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        tapMainMenu((MainMenu) AppRun.mainMenu, 6);
        Activity reports = AppRun.next(AppRun.mainMenu);
        tapRow(reports.findViewById(R.id.lv_Menu), 0);
        ReportsMainV1 tabs = (ReportsMainV1) AppRun.next(reports);
        tabs.pager.setCurrentItem(ReportsMainV1.returnsTabIndex);
        AppRun.idle(500);

        String shown = AppRun.screen(tabs);
        assertTrue(shown, shown.contains("\n  Corner Grocery\n  2\n  30\n(4)\n")); // customer, quantity, amount (discount)
    }

    @Test
    public void aDailySalesPdfOf40RowsKeepsItsLastRowsAndTotalsOnAPage() throws Exception {
        AppRun.installRouteDatabase();
        ArrayList<OrderLines.DailySalesRow> rows = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            OrderLines.DailySalesRow row = new OrderLines().new DailySalesRow();
            row.setDocumentPrefix("SI");
            row.setDocumentNumber(600 + i);
            rows.add(row);
        }
        new SalesReportPdf().generatePdf(RuntimeEnvironment.getApplication(), rows);
        com.lowagie.text.pdf.PdfReader pdf = new com.lowagie.text.pdf.PdfReader(app.util.AppConstants.exportDir + "/DailySalesReport.pdf");
        // the first page holds 38 rows below its header; was one page, SI-640 and the totals drawn below its bottom
        assertEquals(2, pdf.getNumberOfPages());
        String second = new com.lowagie.text.pdf.parser.PdfTextExtractor(pdf).getTextFromPage(2);
        assertTrue(second, second.contains("SI-640") && second.contains("Damages"));
    }
}
