package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily report counts the day's sales, the outlet-balance report sums the open invoices of today's beat,
 * and the sales-achievement report lists the items sold (ReportsMenu → DailyReport, OutletBalanceReport,
 * SalesAchievementReport).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsMenuTest {

    @Test
    public void theDayReportsShowTheDaysSalesAndTheOpenBalances() throws Exception {
        AppRun.startServer();
        File route = AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber) VALUES (7, 0, 1001, 40, 2, 1, 3, 0, 'SI', 501)");
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood, ItemExciseTax) VALUES (1, 3, 7, 1, 2001, 2, 12.5, 0, 0, 0)");
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood, ItemExciseTax) VALUES (1, 3, 7, 1, 2004, 1, 15, 0, 0, 0)");
        db.close();

        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234"); // opens the dashboard over the main menu
        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);
        assertEquals("ReportsMenu", reports.getClass().getSimpleName());

        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 1);
        Activity daily = AppRun.next(reports);
        assertEquals("DailyReport", daily.getClass().getSimpleName());
        assertEquals("0/4", ((android.widget.TextView) daily.findViewById(R.id.tvOutletvisit)).getText().toString());
        assertEquals("1", ((android.widget.TextView) daily.findViewById(R.id.tvTotalSales)).getText().toString());
        assertEquals("2", ((android.widget.TextView) daily.findViewById(R.id.tvTotalSKUs)).getText().toString());
        assertEquals("40", ((android.widget.TextView) daily.findViewById(R.id.tvTotalAmt)).getText().toString());
        String shown;
        daily.finish();
        AppRun.idle(1600); // the menu takes no second tap within its debounce time

        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 2);
        Activity balance = AppRun.next(reports);
        assertEquals("OutletBalanceReport", balance.getClass().getSimpleName());
        shown = AppRun.screen(balance);
        assertTrue(shown, shown.contains("Total 500")); // 250 + 100 for Corner Grocery, 180 - 30 for Harbour Kiosk
        assertTrue(shown, shown.contains("Corner Grocery"));
        balance.finish();
        AppRun.idle(1600);

        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 3);
        Activity achievement = AppRun.next(reports);
        assertEquals("SalesAchievementReport", achievement.getClass().getSimpleName());
        shown = AppRun.screen(achievement);
        assertTrue(shown, shown.contains("Total Lines: 2"));
        assertTrue(shown, shown.contains("Total Value: 40"));
    }

    @Test
    public void salesAchievementsBrandLevelListsAPickedCategorysBrands() throws Exception {
        // a cash van invoice to 1003 of P2001 x2, P2003 x4, P2005 x1 after the load-out
        OperationMenu visit = InvoiceSalesTest.loadedVisit(1003);
        InvoiceSalesV2 invoice = InvoiceSalesTest.newInvoice(visit);
        InvoiceSalesTest.key(invoice, 0, "2");
        InvoiceSalesTest.key(invoice, 2, "4");
        InvoiceSalesTest.key(invoice, 4, "1");
        // 2 x 10.40 (1003's key price 11.40 less COLA1's 1.00) + 4 x 4.50 + 1 x 14.50 = 20.80 + 18.00 + 14.50 = 53.30
        InvoiceSalesTest.payInCash(invoice, InvoiceSalesTest.next(invoice), "53.3");

        ReportsMainV1Test.tapMainMenu((MainMenu) AppRun.mainMenu, 6);
        Activity reports = AppRun.next(AppRun.mainMenu);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 3);
        Activity achievement = AppRun.next(reports);
        String shown = AppRun.screen(achievement);
        assertTrue(shown, shown.contains("Total Lines: 3") && shown.contains("Total Value: 53.3"));
        // Filter, Category Soft drinks: the Brand level lists its brands; Kola King: P2001's line alone, 2 cases, 20.80
        assertEquals("Kola King, Zesty, ", InvoiceSalesTest.filters(achievement, 0, "Soft drinks", 1, "Kola King"));
        org.robolectric.Shadows.shadowOf(((SalesAchievementReport) achievement).listView).populateItems();
        shown = AppRun.screen(achievement);
        assertTrue(shown, shown.contains("Total Lines: 1") && shown.contains("Total Value: 20.8"));
        // its row: 1 outlet, 2 cases, 20.80, Cola 330ml x24 (P2001)
        assertTrue(shown, shown.contains("\n  1\n  2\n  20.80\n  Cola 330ml x24\n"));
    }

    @Test
    public void theSalesAchievementPrintoutNamesTheItemsInEnglish() throws Exception {
        // the day's invoice of P2001 x2; P2001 also has an alternate-language name; the print feature licensed
        AppRun.startServer();
        File route = AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, VoidIndicator, CustomerID, BalanceDueAmount, TransactionType, RouteKey,"
                + " VisitKey, NetOffAmount, DocumentPrefix, DocumentNumber) VALUES (7, 0, 1001, 25, 2, 1, 3, 0, 'SI', 501)");
        db.execSQL("INSERT INTO RtCstTrnDetailUOM (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                + " ItemTotalPromotion, IsFreeGood, ItemExciseTax) VALUES (1, 3, 7, 1, 2001, 2, 12.5, 0, 0, 0)");
        db.execSQL("UPDATE RtProduct SET ItemDescriptionA = 'Kola Alt Name' WHERE ItemNumber = 2001");
        db.execSQL("UPDATE RtLocationParameters SET ParameterValue = 'FEATURE_PRINT' WHERE ParameterID = 502");
        db.close();

        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        ReportsMainV1Test.tapMainMenu((MainMenu) AppRun.mainMenu, 6);
        Activity reports = AppRun.next(AppRun.mainMenu);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 3);
        SalesAchievementReport achievement = (SalesAchievementReport) AppRun.next(reports);
        File printout = new File(app.util.AppConstants.storagePath, "SalesAchievementReport.txt");
        printout.delete();
        achievement.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(107)); // Print
        AppRun.idle(1000);

        // no language picked: the English name, not the alternate one
        String text = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Cola 330ml x24") && !text.contains("Kola Alt Name"));
    }
}
