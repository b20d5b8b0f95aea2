package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 58: the daily report counts the day's sales, the outlet-balance report sums the open invoices of today's beat,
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
}
