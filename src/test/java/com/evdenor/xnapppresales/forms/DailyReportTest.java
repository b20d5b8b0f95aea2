package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 58: the daily report after a day's visit with a collection taken in the app and a sale (its rows as the invoice
 * writer keeps them: a type-2 header with its sold lines): the visit counts, the sale counts once with its lines and
 * amount, and the collection is no sale; the outlet balances are lowered by the collection.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    @Test
    public void theDailyReportCountsTheSaleAndTheVisitNotTheCollection() throws Exception {
        AppRun.startServer();
        File route = AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(route.getPath(), null, 0);
        db.execSQL("INSERT INTO RtCstTrnHeader (LocationID, RouteKey, VisitKey, TransactionType, DocumentPrefix, DocumentNumber, DivisionID,"
                + " RouteNumber, CustomerID, TransactionDateTime, TotalQuantity, TotalDebitSales, TotalCreditSales, TotalTaxes,"
                + " BalanceDueAmount, PaymentType, VoidIndicator, TransmitIndicator, NetOffAmount) VALUES (1, 1, 1, 2, 'SI', 501, 1, 1,"
                + " 1001, DATETIME('NOW', 'LOCALTIME'), 3, 40, 0, 0, 40, 1, 0, 0, 0)");
        for (Object[] line : new Object[][]{{2001, 2, 12.5}, {2004, 1, 15}}) {
            db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice,"
                    + " ItemTotalPromotion, IsFreeGood, ItemExciseTax) VALUES (1, 1, (SELECT MAX(TransactionKey) FROM RtCstTrnHeader), 1,"
                    + " ?, ?, ?, 0, 0, 0)", line);
        }
        db.close();
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 4);
        CollectionsV2Test.payInCash((CollectionsV2) AppRun.next(visit), 9003, R.id.btnKeyPad7, R.id.btnKeyPad5);

        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 1);
        Activity daily = AppRun.next(reports);
        assertEquals("1/4", ((TextView) daily.findViewById(R.id.tvOutletvisit)).getText().toString());
        assertEquals("1", ((TextView) daily.findViewById(R.id.tvTotalSales)).getText().toString());
        assertEquals("2", ((TextView) daily.findViewById(R.id.tvTotalSKUs)).getText().toString());
        assertEquals("40", ((TextView) daily.findViewById(R.id.tvTotalAmt)).getText().toString());
        daily.finish();
        AppRun.idle(1600); // the menu takes no second tap within its debounce time

        // the outlet balances: 530 open before, down by the 75 collected
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 2);
        String shown = AppRun.screen(AppRun.next(reports));
        assertTrue(shown, shown.contains("\n  Total 455\n"));
    }
}
