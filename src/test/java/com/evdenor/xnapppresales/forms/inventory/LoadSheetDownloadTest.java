package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import app.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The default load-sheet mode: the inventory menu's Load sheet downloads the route's sheet from the sync
 * server (here its load plan for the next day: nothing was ordered), stamped with the route's own week and day, shows and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetDownloadTest {

    @Test
    public void theLoadSheetIsDownloadedAndShown() throws Exception {
        AppRun.startServer();
        onServer("DELETE FROM RtLoadItems WHERE ItemNumber = 2006"); // the server's plan for the load-out leaves P2006 out
        InventoryMenu menu = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad(); // the load-out used up the last sheet
        onServer("INSERT INTO RtLoadItems (ItemNumber, LoadRouteWeek, LoadRouteDay, LoadQuantity) VALUES (2006, 1, 2, 10)"); // its next sheet brings it, new to the van
        File db = app.data.AppDataGateway.getDatabaseFile(menu);
        Activity shown = downloaded(menu);

        StringBuilder rows = new StringBuilder();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = route.rawQuery("SELECT ItemNumber, LoadQuantity, LoadRouteWeek, LoadRouteDay FROM RtLoadControl ORDER BY ItemNumber", null)) {
            while (c.moveToNext()) rows.append(c.getInt(0)).append('=').append((int) c.getDouble(1)).append(" w").append(c.getInt(2)).append('d').append(c.getInt(3)).append(' ');
        }
        // the route's week 1, day 1 + 1
        assertEquals("the plan for the next day", "2001=20 w1d2 2004=15 w1d2 2006=10 w1d2 ", rows.toString());
        assertEquals(3, ((LoadSheet) shown).sheetRows.size());

        java.io.File printout = new java.io.File(app.util.AppConstants.storagePath, "LoadSheet.txt");
        printout.delete();
        ((LoadSheet) shown).handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(107)); // Print
        AppRun.idle(1000);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // each line's weight, quantity x the product's weight: 20 x 8.5 = 170, 15 x 6.4 = 96, 10 x 0.05 = 0.5; 170 + 96 + 0.5 = 266.5
        assertTrue(printed, printed.matches("(?s).*P2001.*20\\.0\\s+170\\.0\\s.*P2004.*15\\.0\\s+96\\.0\\s.*P2006.*10\\.0\\s+0\\.5\\s.*Total\\s+45\\.0\\s+266\\.5\\s.*"));

        ((LoadSheet) shown).handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        rows.setLength(0);
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = route.rawQuery("SELECT ItemNumber, LoadQty, LoadWeight FROM RtRouteInventory WHERE LoadQty > 0 ORDER BY ItemNumber", null)) {
            while (c.moveToNext()) rows.append(c.getInt(0)).append('=').append(c.getDouble(1)).append('/').append(c.getDouble(2)).append(' ');
        }
        // the load-out's 20 / 15 (170 / 96) plus the sheet's: 20 + 20 = 40, 170 + 170 = 340; 15 + 15 = 30, 96 + 96 = 192; P2006 only the sheet's 10 / 0.5
        assertEquals("the sheet's quantities and weights are added to the van's load", "2001=40.0/340.0 2004=30.0/192.0 2006=10.0/0.5 ", rows.toString());

        // carried 40 / 30 / 48 / 20, out-loaded P2001 20, P2004 15, then the sheet's P2001 20, P2004 15, P2006 10
        menu.onResume();
        assertEquals("P2001=80 P2002=30 P2003=48 P2004=30 P2005=20 P2006=10 ", com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.vanStock(menu));
        printed = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.currentStockPrint(menu);
        assertTrue(printed, printed.matches("(?s).*P2006 +Salted Peanuts 40g x24 +\\S+ +10\\.0\r\n.*"));
        assertTrue("80 + 30 + 48 + 30 + 20 + 10: " + printed, printed.matches("(?s).*Total Qty +218\\.0.*"));
    }

    /** The printed sheet carries the number it is stored with, and the next document takes the one after. */
    @Test
    public void theSheetPrintsItsOwnNumber() throws Exception {
        InventoryMenu menu = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad(
                "UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'StockRequestFlag'"); // the Out-load: the shipped INV-1 + 1 = INV-2
        onServer("DELETE FROM RtLoadItems");
        onServer("INSERT INTO RtLoadItems (ItemNumber, LoadRouteWeek, LoadRouteDay, LoadQuantity) VALUES (2004, 1, 2, 11), (2003, 1, 2, 4)");
        LoadSheet shown = downloaded(menu); // stored as INV-2 + 1 = INV-3
        File printout = new File(app.util.AppConstants.storagePath, "LoadSheet.txt");
        printout.delete();
        shown.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(107)); // Print
        AppRun.idle(1000);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(printed, printed.matches("(?s).*Document +: INV-3\r\n.*P2003.*4\\.0.*P2004.*11\\.0.*"));
        shown.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        AppRun.idle(300);

        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.click(menu, com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.byAction(menu, 2)); // a load request
        Activity carry = AppRun.next(menu);
        LoadRequestTest.toolbar(carry, R.id.item_next);
        LoadRequest lr = (LoadRequest) AppRun.next(carry);
        AppRun.idle(1500);
        lr.selectGroup(0);
        lr.onValueChanged("5");
        LoadRequestTest.toolbar(lr, R.id.item_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Save
        AppRun.idle(500);
        StringBuilder numbers = new StringBuilder();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(app.data.AppDataGateway.getDatabaseFile(menu).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = route.rawQuery("SELECT TransactionType, DocumentPrefix || '-' || DocumentNumber FROM RtInventoryTransactionControl ORDER BY DocumentNumber", null)) {
            while (c.moveToNext()) numbers.append(c.getInt(0)).append('=').append(c.getString(1)).append(' ');
        }
        // the shipped INV-1, the Out-load INV-2, the sheet INV-3 (as printed), the load request (type 4) INV-4
        assertEquals("1=INV-1 1=INV-2 1=INV-3 4=INV-4 ", numbers.toString());
    }

    /** The inventory menu's Load sheet, its download answered through the sync hub's prompts: the Load Sheet screen shown. */
    static LoadSheet downloaded(InventoryMenu menu) throws Exception {
        MenuItem2 sheet = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.byAction(menu, 5);
        assertTrue(sheet.enabled);
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.click(menu, sheet);
        Activity sync = AppRun.next(menu);
        assertEquals("XnappSync", sync.getClass().getSimpleName());

        Activity shown = sync;
        for (int i = 0; i < 40 && shown == sync; i++) { // answer the prompts until the sheet is shown
            AppRun.idle(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                        button.performClick();
                        break;
                    }
                }
            }
            shown = AppRun.next(sync);
        }
        assertEquals(AppRun.screen(sync), "LoadSheet", shown.getClass().getSimpleName());
        return (LoadSheet) shown;
    }

    /** Runs a statement on the sync server stand-in's route database, where its load plan is. */
    static void onServer(String sql) throws Exception {
        java.lang.reflect.Field service = syncserver.SyncServer.class.getDeclaredField("service");
        service.setAccessible(true);
        java.lang.reflect.Method routeDb = service.getType().getDeclaredMethod("routeDb");
        routeDb.setAccessible(true);
        try (SQLiteDatabase server = SQLiteDatabase.openDatabase(((File) routeDb.invoke(service.get(AppRun.server))).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            server.execSQL(sql);
        }
    }
}
