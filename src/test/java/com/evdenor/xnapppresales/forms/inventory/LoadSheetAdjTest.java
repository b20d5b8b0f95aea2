package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import app.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The load sheet read on the device (load sheet mode 1), one line adjusted and saved against the depot's invoice number. */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetAdjTest {

    static void done(Activity screen) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        ((Toolbar) screen.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
    }

    @Test
    public void anAdjustedLoadSheetIsSavedOnlyWithAnInvoiceNumber() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // on the road
        route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadSheetMode', '1')");
        route.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;

        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 sheet = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 5) sheet = item;
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(sheet);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        LoadSheetAdj adj = (LoadSheetAdj) AppRun.next(menu);
        assertFalse("the load sheet's lines are shown", adj.loadSheetItems.isEmpty());

        int item = adj.loadSheetItems.get(0).getItemNumber();
        ExpandableListView lines = adj.findViewById(R.id.expandableList_loadSheetAdj);
        lines.performItemClick(lines.getChildAt(0), 0, lines.getItemIdAtPosition(0)); // the line opens with its keypad
        AppRun.idle(300);
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 800);
        adj.onValueChanged("18");
        assertEquals("P2001", adj.loadSheetItems.get(0).getItemCode());

        ((EditText) adj.findViewById(R.id.etInvoiceNo)).setText("DN-4410");
        java.io.File printout = new java.io.File(app.util.AppConstants.storagePath, "LoadSheetAdjustment.txt");
        printout.delete();
        adj.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(107)); // Print
        AppRun.idle(300);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("DN-4410") && printed.matches("(?s).*P2001 .* 20 +18 +-2 .*"));
        ((EditText) adj.findViewById(R.id.etInvoiceNo)).setText("");

        done(adj); // no invoice number: not saved
        assertFalse(adj.isFinishing());
        assertTrue(AppRun.screen(adj), AppRun.screen(adj).contains(adj.getString(R.string.Msg_InvalidInvoiceNo)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) adj.findViewById(R.id.etInvoiceNo)).setText("DN-4410");
        done(adj);
        assertTrue(AppRun.screen(adj), adj.isFinishing());

        route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE ItemNumber = ? ORDER BY rowid DESC",
                new String[]{String.valueOf(item)});
        assertTrue("the adjusted line is logged", c.moveToFirst());
        assertEquals(18, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT LoadQty, LoadCutQty, LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut - SaleQty + ReturnQty"
                + " + EndStockQty - VanSpoilsQty FROM RtRouteInventory WHERE ItemNumber = 2001 AND InventoryKey = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("the sheet's 20 loaded", 20, c.getDouble(0), 0.001);
        assertEquals("2 cut", 2, c.getDouble(1), 0.001);
        assertEquals("18 more on the van's 40", 58, c.getDouble(2), 0.001);
        c.close();
        c = route.rawQuery("SELECT COUNT(*) FROM RtLoadControl", null);
        c.moveToFirst();
        assertEquals("the load sheet is used up", 0, c.getInt(0));
        c.close();
        route.close();
    }

    /** The transaction saved for DN-4410, then P2001 adjusted from 20 to 18 on the same instance: the line is logged under that transaction's key. */
    @Test
    public void theAdjustedLineIsLoggedUnderTheSavedTransaction() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        app.sales.report.LoadSheetAdjustment sheet = new app.sales.report.LoadSheetAdjustment(AppRun.mainMenu);
        sheet.saveTransactionControlWithReason("DN-4410");
        java.util.HashMap<String, String> line = new java.util.HashMap<>();
        line.put("ItemNumber", "2001");
        line.put("AdjustedQty", "18");
        line.put("AlternativeQty", "0");
        line.put("ReasonCode", "0");
        line.put("LoadQuantity", "20");
        line.put("ItemCode", "P2001");
        sheet.updateRouteAdjInventory(line);

        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT C.InvoiceNo FROM RtInventoryTransactionDetail AS D LEFT JOIN RtInventoryTransactionControl AS C"
                + " ON C.DetailKey = D.DetailKey WHERE D.ItemNumber = 2001 AND D.ActualQuantity = 18", null);
        assertTrue("the adjusted line is logged", c.moveToFirst());
        assertEquals("DN-4410", c.getString(0));
        c.close();
        route.close();
    }

    /** P2001 keyed up from 20 to 28: 28 x 12.00 = 336.00 passes the sheet's approved 20 x 12.00 + 15 x 5.40 + 10 x 0.40 = 325.00. */
    @Test
    public void aSheetKeyedAboveItsApprovedValueIsNotSaved() throws Exception {
        AppRun.startServer();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // on the road
            route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadSheetMode', '1')");
        }
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        AppRun.mainMenu.startActivityForResult(new Intent(AppRun.mainMenu, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(AppRun.mainMenu);
        MenuItem2 sheet = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 5) sheet = item;
        int position = menu.menuItems.indexOf(sheet);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        LoadSheetAdj adj = (LoadSheetAdj) AppRun.next(menu);
        ExpandableListView lines = adj.findViewById(R.id.expandableList_loadSheetAdj);
        lines.performItemClick(lines.getChildAt(0), 0, lines.getItemIdAtPosition(0)); // P2001
        AppRun.idle(300);
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 800);
        adj.onValueChanged("28");
        ((EditText) adj.findViewById(R.id.etInvoiceNo)).setText("DN-4410");

        done(adj);
        assertFalse("not saved", adj.isFinishing());
        assertTrue(AppRun.screen(adj), AppRun.screen(adj).contains(adj.getString(R.string.Msg_LoadSheetValue_greaterThan_ApprovedValue)));
    }
}
