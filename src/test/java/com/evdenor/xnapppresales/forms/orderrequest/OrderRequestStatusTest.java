package com.evdenor.xnapppresales.forms.orderrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.background.AutoUploadThread;
import app.data.AppDataGateway;
import app.sync.transport.OrderSyncThread;
import syncserver.SyncServer;

/**
 * An order request the sync server stand-in fills from the warehouse stock (short of one item) shows in the
 * main menu's Notification, Order Status, as a re-requisition; tapped, it shows its deficit, and Next opens its order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRequestStatusTest {

    @Test
    public void aFilledRequestShowsWithItsDeficitAndOpensItsOrder() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver30").toFile();
        if (AppRun.server != null) AppRun.server.stop();
        AppRun.server = SyncServer.start(0, serverDir); // a server that holds no other test's uploads
        try {
            AppRun.startServer();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
            db.execSQL("UPDATE RtRouteControl SET RouteType = 4");
            // the route's pauses (minutes): 1016 the order-request download, 1017 the auto upload's lag
            db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1016, '5'), (1017, '10')");
            // a request for customer 1003 written half an hour ago: 25 of P2001 and 130 of P2004 free (120 in the warehouse)
            db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, DocumentPrefix,"
                    + " DocumentNumber, RequestStatus, VoidIndicator, TransmitIndicator, TransactionDateTime, RouteNumber, LocationID)"
                    + " VALUES (1, 30, 30, 9, 1003, 'REQ', 30, 1, 0, 0, datetime('now', 'localtime', '-30 minutes'), 1, 1)");
            db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, IsFreeGood)"
                    + " VALUES (1, 30, 30, 9, 2001, 25, 0), (1, 30, 30, 9, 2004, 130, 1)");
            db.close();

            start(); // the auto upload sends the request
            assertEquals("2", waitFor("2", "SELECT RequestStatus FROM RtCstTrnHeader WHERE TransactionKey = 30"));
            MainMenu main = start(); // the order-request download brings its fulfilment
            assertEquals("4", waitFor("4", "SELECT RequestStatus FROM RtCstTrnHeader WHERE TransactionKey = 30"));

            openRow(main, main.preSalesMenuItems, R.id.lv_MainMenu, main.getString(R.string.MenuBtnText_Notification));
            Activity notifications = AppRun.next(main);
            ((ListView) notifications.findViewById(R.id.lv_MainMenu)).performItemClick(null, 0, 0);
            AppRun.idle(300);
            OrderRequestStatus status = (OrderRequestStatus) AppRun.next(notifications);
            AppRun.idle(500);
            String screen = AppRun.screen(status);
            assertTrue(screen, screen.contains("C1003") && screen.contains(status.getString(R.string.LblText_OrderStatusReRequisition)));
            assertTrue(screen, status.filterLabel.getText().toString().equals(status.getString(R.string.TitleText_Prospect_Filter_All)));

            ListView rows = status.findViewById(R.id.listView_OrderStatus);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            AppRun.idle(500);
            Activity deficit = AppRun.next(status);
            // the free P2004: 130 asked, 120 filled
            assertEquals("ZaldaLixDeficit", deficit.getClass().getSimpleName());
            assertTrue(AppRun.screen(deficit), AppRun.screen(deficit).contains("P2004\n  130\n  120\n"));
            AppRun.clickToolbarItem(deficit, R.id.item_next);
            AppRun.idle(1500);
            // the request's order as filled, on the order screen the route's mode picks (RouteMode unset: OrderTaking):
            // its sold lines (the request loaders take IsFreeGood = 0), priced as that screen prices 1003 (its pricing
            // key's price): P2001 25 x 11.40 = 285, suggested 2 (its route book's);
            // the free P2004 stays with the request's fulfilment
            Activity order = AppRun.next(deficit);
            assertEquals("OrderTaking", order.getClass().getSimpleName());
            assertEquals(2, AppRun.lastIntent.getIntExtra("OrderType", -1));
            String shown = AppRun.screen(order);
            assertTrue(shown, shown.contains("P2001\n  285\n  2.0\n  25\n") && !shown.contains("P2004")
                    && shown.contains(order.getString(R.string.FooterText_TotalCount) + "25.0")
                    && shown.contains(order.getString(R.string.FooterText_TotalValue) + "285"));
        } finally {
            AppRun.server.stop();
            AppRun.server = null;
        }
    }

    static void openRow(Activity screen, java.util.List<? extends Object> items, int listId, String title) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(((app.model.MenuItem3) items.get(i)).title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no " + title + " on " + AppRun.screen(screen));
    }

    /** Starts the app as a new process does (none of its background threads runs yet) and logs in. */
    static MainMenu start() {
        OrderSyncThread.thisInstance = null;
        AutoUploadThread.instance = null;
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        return (MainMenu) AppRun.mainMenu;
    }

    static String waitFor(String expected, String sql) {
        for (int i = 0; i < 60 && !expected.equals(row(sql)); i++) AppRun.idle(250);
        return row(sql);
    }

    static String row(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
