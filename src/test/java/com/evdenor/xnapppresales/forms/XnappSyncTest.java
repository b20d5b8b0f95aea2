package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

/** The day closed on the end-day menu, the sync hub's end-of-day upload sends the route's day to the sync server. */
@RunWith(RobolectricTestRunner.class)
public class XnappSyncTest {

    @Test
    public void theEndOfDayUploadSendsTheRouteToTheServer() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        // a cash collection of the day (RtCCD, type 1) on route key 1
        android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtCCD (TypeCode, Amount, TransactionKey, RouteKey, VisitKey, CCDId) VALUES (1, 987.5, 7, 1, 3, 1)");
        route.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // the day is closed on the end-day menu: back, and yes to the call summary
        Activity endDay = Robolectric.buildActivity(EndDayMenu.class, new Intent(main, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        endDay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(endDay.isFinishing());

        Activity sync = Robolectric.buildActivity(XnappSync.class,
                new Intent(main, XnappSync.class).putExtra("CallingClass", "MainMenu")).setup().get();
        AppRun.idle(500);
        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        String eod = sync.getString(R.string.MenuBtnText_EndOfDay);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)).contains(eod)) row = i;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) rows.append(EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)));
        assertTrue(rows.toString(), row >= 0);
        shadowOf(menu).performItemClick(row);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(8000);

        File[] uploads = new File(serverDir, "uploads").listFiles((d, n) -> n.contains("XnappUploadCompressed-type1"));
        assertNotNull(uploads);
        assertTrue(AppRun.screen(sync), uploads.length > 0);
        String stored = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
        System.out.println(stored.length() > 2000 ? stored.substring(0, 2000) : stored);
        org.json.JSONArray ccd = new org.json.JSONObject(stored).getJSONArray("NewDataSet").getJSONObject(0).getJSONArray("RtCCD");
        assertEquals(1, ccd.length());
        assertEquals(987.5, ccd.getJSONObject(0).getDouble("Amount"), 0.001);
    }

    /** Stock Sync: the shelf counts that the midday upload sent come back from the server as the customers' stock. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp") // a tablet: the count lines show above the open keypad
    public void theStockSyncBringsBackTheCustomersCounts() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad( // the visit menu's steps usable at once
                "DELETE FROM RtAppSettings WHERE SettingName = 'CreditRouteCode'",
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111')");
        Activity main = AppRun.mainMenu;
        OperationMenu visit = (OperationMenu) AppRun.visit(main, 1001); // Corner Grocery's shelf: 7 of P2002, 12 of P2004
        VisitRun.clickMenu(visit, visit.getString(R.string.MenuBtnText_StockTake));
        StockTake stock = (StockTake) AppRun.next(visit);
        StockTakeTest.count(stock, "P2002", "7");
        StockTakeTest.count(stock, "P2004", "12");
        assertTrue(AppRun.clickToolbarItem(stock, R.id.item_next)); // Done
        AppRun.idle(300);

        Activity sync = Robolectric.buildActivity(XnappSync.class,
                new Intent(main, XnappSync.class).putExtra("CallingClass", "MainMenu")).setup().get();
        AppRun.idle(500);
        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)).contains(sync.getString(R.string.MenuBtnText_Midday))) row = i;
        }
        shadowOf(menu).performItemClick(row); // the midday upload sends the counts
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(8000);

        assertTrue(AppRun.screen(sync), AppRun.clickToolbarItem(sync, 8)); // Stock Sync
        AppRun.idle(3000);
        assertEquals(AppRun.screen(sync), "1001|2002|7.0|7.0,1001|2004|12.0|12.0", VisitRun.query( // each count and its total (7 + 0 + 0 + 0)
                "SELECT group_concat(CustomerID || '|' || ItemNumber || '|' || ShelfStockCase || '|' || TotalQuantity) FROM"
                + " (SELECT * FROM HstCustomerInventory ORDER BY CustomerID, ItemNumber)"));
        assertTrue(app.util.AppUtils.getConfigValue(XnappSync.customerStockModifiedKey, sync).length() > 10); // the server's time, for the next sync
    }
}
