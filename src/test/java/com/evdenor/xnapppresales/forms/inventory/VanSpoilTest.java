package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppDataGateway;
import app.data.DbCommon;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;

/** A van spoil, opened from the inventory menu on the road, keyed on the van's stock moves it from sellable stock to spoils and records the transaction. */
@RunWith(RobolectricTestRunner.class)
public class VanSpoilTest {

    @Test
    public void aSpoiledQuantityLeavesTheVanStockAndIsRecorded() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad(); // the app's own load-out: P2001 40 carried + 20 loaded
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 8)); // Spoil
        VanSpoil spoil = (VanSpoil) AppRun.next(menu);
        AppRun.idle(300);
        StringBuilder listed = new StringBuilder();
        for (VanSpoil.SpoilItem item : spoil.displayItems) listed.append(item.getItemCode()).append('=').append(item.getQty().intValue()).append(' ');
        assertEquals("the van's stock", "P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", listed.toString());
        ExpandableListView list = spoil.findViewById(R.id.expandableListVanSpoil);
        layout(spoil);
        View row = list.getChildAt(0);
        assertNotNull(AppRun.screen(spoil), row);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        AppRun.idle(200);
        layout(spoil); // the opened row's quantity view
        spoil.findViewById(R.id.btnKeyPad7).performClick(); // the keypad starts from the row's spoil (0), not from its stock
        AppRun.idle(200);
        spoil.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals(true, spoil.isFinishing());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT VanSpoilsQty, EndVanSpoilsQty FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2001", null);
             Cursor t = db.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 11 AND ItemNumber = 2001", null)) {
            c.moveToFirst();
            assertEquals(7, c.getDouble(0), 0.001);
            assertEquals(7, c.getDouble(1), 0.001);
            assertEquals(1, t.getCount());
            t.moveToFirst();
            assertEquals(7, t.getDouble(0), 0.001);
        } finally {
            db.close();
        }
        // 60 - 7 = 53, on the current stock screen and in the invoice's van stock
        assertEquals("P2001=53 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", InventoryMenuTest.vanStock(menu));
        assertEquals(53, DbCommon.getAllVanStock(menu).get("2001"), 0.001);
    }

    @Test
    public void aSpoilKeyedBeforeASearchIsSavedWhenTheSearchHidesItsRow() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad();
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 8)); // Spoil
        VanSpoil spoil = (VanSpoil) AppRun.next(menu);
        AppRun.idle(300);
        ExpandableListView list = spoil.findViewById(R.id.expandableListVanSpoil);
        layout(spoil);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)); // P2001
        AppRun.idle(200);
        layout(spoil);
        spoil.findViewById(R.id.btnKeyPad7).performClick();
        AppRun.idle(200);
        spoil.onSearchQueryChanged("P2002"); // typed in the toolbar's search view: P2001's row is no longer listed
        AppRun.idle(200);
        spoil.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT VanSpoilsQty FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2001", null)) {
            c.moveToFirst();
            assertEquals(7, c.getDouble(0), 0.001);
        } finally {
            db.close();
        }
    }

    /** Lays the screen out on a phone-sized window so the list builds its rows. */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    @Test
    public void inShiftsEachBatchsSpoilIsSaved() throws Exception {
        // shifts (location parameter 43) as the server would send it; P2001's 60 on the van in two batches
        InventoryMenu menu = InventoryMenuTest.onTheRoad("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (43, '1')");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(menu).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE RtRouteInventory SET BatchNumber = 'B1', LoadQty = LoadQty - 10 WHERE InventoryKey = 2 AND ItemNumber = 2001");
            db.execSQL("INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, BatchNumber, LoadQty)"
                    + " SELECT RouteKey, 2, 2001, 'B2', 10 FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2001");
        }
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 8)); // Spoil
        VanSpoilBatch spoil = (VanSpoilBatch) AppRun.next(menu);
        AppRun.idle(300);
        ExpandableListView list = spoil.findViewById(R.id.expandableListVanSpoil);
        for (int row = 0; row < 2; row++) { // B1's row keyed 3, then B2's keyed 4
            layout(spoil);
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
            AppRun.idle(200);
            layout(spoil);
            spoil.findViewById(row == 0 ? R.id.btnKeyPad3 : R.id.btnKeyPad4).performClick(); // the keypad starts from the row's spoil (0), not from its stock
            AppRun.idle(200);
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row)); // closed again
            AppRun.idle(200);
        }
        spoil.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);

        StringBuilder saved = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(menu).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT BatchNumber, VanSpoilsQty FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2001 ORDER BY BatchNumber", null)) {
            while (c.moveToNext()) saved.append(c.getString(0)).append('=').append((int) c.getDouble(1)).append(' ');
        }
        assertEquals("B1=3 B2=4 ", saved.toString());
    }
}
