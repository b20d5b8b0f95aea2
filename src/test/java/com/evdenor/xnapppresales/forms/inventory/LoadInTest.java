package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import app.model.MenuItem2;
import app.model.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 42: load-in at the end of the round: checker, odometer, the load-in count recorded on the route inventory, state 4. */
@RunWith(RobolectricTestRunner.class)
public class LoadInTest {

    static void answer(Activity menu, Intent sent, Activity screen) {
        shadowOf(menu).receiveResult(sent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(500);
    }

    @Test
    public void theCheckedLoadInIsCountedAndRecorded() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // on the road
        route.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;

        com.evdenor.xnapppresales.forms.startendday.OdometerActivity.setMode((byte) 1); // as End Round leaves it
        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 inLoad = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 1) inLoad = item;
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(inLoad);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);

        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity checker = AppRun.next(menu);
        assertEquals("Checker", checker.getClass().getSimpleName());
        ((EditText) checker.findViewById(R.id.etUserName)).setText("checker");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("4321");
        ((Checker) checker).btnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        answer(menu, toChecker, checker);

        Intent toOdometer = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity odometer = AppRun.next(menu);
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());
        ViewGroup reading = odometer.findViewById(R.id.odometer_spinner);
        ((EditText) reading.getChildAt(0)).setText("1350");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(300);
        answer(menu, toOdometer, odometer);

        Load_PI_Check pi = (Load_PI_Check) AppRun.next(menu);
        assertEquals(Load_PI_Check.LOAD_IN_MODE, AppRun.lastIntent.getIntExtra("PI_CHECK", -1));
        assertFalse("the van's stock is to be counted", Load_PI_Check.allItems.isEmpty());
        StockItem first = Load_PI_Check.allItems.get(0);
        double expected = first.getExpectedQty();
        pi.selectItem(0);
        pi.onValueChanged(String.valueOf((int) expected - 1)); // one short

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = pi.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertTrue(AppRun.screen(pi), pi.isFinishing());

        route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT LIPICount FROM RtRouteInventory WHERE ItemNumber = ? ORDER BY InventoryKey DESC",
                new String[]{String.valueOf(first.getItemNumber())});
        assertTrue(c.moveToFirst());
        assertEquals(expected - 1, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 6 AND ItemNumber = ?",
                new String[]{String.valueOf(first.getItemNumber())});
        assertTrue("the count is logged as a load-in transaction", c.moveToFirst());
        assertEquals(expected - 1, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT OdometerReading FROM RtCstOpControl WHERE CustomerID IS NULL", null);
        assertTrue("the reading is kept as the depot (load-in) reading", c.moveToFirst());
        assertEquals(1350, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT COUNT(*) FROM RtStartDay WHERE RouteEndOdometer > 0", null);
        c.moveToFirst();
        assertEquals("not as the end of the round", 0, c.getInt(0));
        c.close();
        c = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null);
        c.moveToFirst();
        assertEquals("the round is unloaded", 4, c.getInt(0));
        c.close();
        route.close();
    }
}
