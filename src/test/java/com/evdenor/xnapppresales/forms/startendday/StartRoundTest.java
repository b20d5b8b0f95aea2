package com.evdenor.xnapppresales.forms.startendday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;

import app.model.StockItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the shipped day (downloaded, not started), Start Round asks for the odometer (a zero reading is
 * refused), keeps the reading as the day's start, warns when the van is due an oil change, and opens the start-of-round
 * screen, whose Route notebook opens the notebook and whose Next starts the round. On a route that loads out at the start (location parameter 292), Next goes on to the load-out:
 * depot checker, depot odometer, the load-out count (the load sheet plus the van's stock left from the day before),
 * the supervisor's sign-off, the final load-out and the quota, and the load is saved under the next inventory key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoundTest {

    @Test
    public void startRoundTakesTheOdometerReadingAndOpensTheRound() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (292, '1')"); // load-out at the start
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        ListView menu = main.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // Start Round
        AppRun.idle(300);
        Activity odometer = AppRun.next(main);
        Intent odometerIntent = AppRun.lastIntent;
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());

        EditText reading = (EditText) ((ViewGroup) odometer.findViewById(R.id.odometer_spinner)).getChildAt(0);
        reading.setText("0");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        assertTrue(AppRun.screen(odometer), AppRun.screen(odometer).contains(odometer.getString(R.string.Msg_Odometer_Reading_not_zero)));
        assertFalse(odometer.isFinishing());

        reading.setText("12345");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        // the van has gone past its oil change (last prompt 0 + limit 5000): the salesman is told first
        assertTrue(AppRun.screen(odometer), AppRun.screen(odometer).contains(odometer.getString(R.string.Msg_Oil_Change_Limit_Exceeded)));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        assertTrue(odometer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(odometer).getResultCode());
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor start = route.rawQuery("SELECT RouteStartOdometer FROM RtStartDay", null);
             Cursor van = route.rawQuery("SELECT LastOilChangePrompt FROM RtVehicleDetails WHERE VehicleID = ?", new String[] {"1"})) {
            assertTrue(start.moveToFirst());
            assertEquals(12345, start.getInt(0));
            assertTrue(van.moveToFirst());
            assertEquals("the next prompt comes 5000 on", 12345, van.getInt(0));
        }

        shadowOf(main).receiveResult(odometerIntent, Activity.RESULT_OK, shadowOf(odometer).getResultIntent());
        AppRun.idle(300);
        Activity round = AppRun.next(main);
        assertEquals("StartRound", round.getClass().getSimpleName());

        // the footer's Route notebook opens the notebook's five pages; the round is not started from it
        android.support.v7.widget.Toolbar footer = round.findViewById(R.id.toolbar_footer);
        assertTrue("the notebook item is shown", footer.getMenu().findItem(R.id.item_notebook).isVisible());
        assertTrue(AppRun.clickToolbarItem(round, R.id.item_notebook));
        Activity notebook = AppRun.next(round);
        assertEquals("RouteNoteBookTabV1", notebook.getClass().getSimpleName());
        assertEquals(5, ((RouteNoteBookTabV1) notebook).pager.getAdapter().getCount());
        assertFalse(AppRun.screen(round), AppRun.screen(round).contains(round.getString(R.string.msg_start_round_performed)));
        notebook.finish();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // double-tap guard

        // Next: the round is started, the day moves on to state 1 and the load-out begins
        footer.getMenu().performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);
        String screen = AppRun.screen(round);
        assertTrue(screen, screen.contains(round.getString(R.string.msg_start_round_performed)));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertFalse("the round waits for the load-out", round.isFinishing());
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor session = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null)) {
            assertTrue(session.moveToFirst());
            assertEquals(1, session.getInt(0));
        }

        sign(round, "checker", "4321");
        Intent toDepot = shadowOf(round).peekNextStartedActivityForResult().intent;
        Activity depot = AppRun.next(round);
        assertEquals("OdometerActivity", depot.getClass().getSimpleName());
        ((EditText) ((ViewGroup) depot.findViewById(R.id.odometer_spinner)).getChildAt(0)).setText("12360");
        depot.findViewById(R.id.btnOK).performClick();
        AppRun.idle(300);
        shadowOf(round).receiveResult(toDepot, shadowOf(depot).getResultCode(), shadowOf(depot).getResultIntent());
        AppRun.idle(300);

        Intent toCount = shadowOf(round).peekNextStartedActivityForResult().intent;
        Load_PI_Check count = (Load_PI_Check) AppRun.next(round);
        assertEquals(Load_PI_Check.LOAD_OUT_MODE, AppRun.lastIntent.getIntExtra("PI_CHECK", -1));
        java.util.Map<Integer, String> expected = new java.util.TreeMap<>();
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
            StockItem item = Load_PI_Check.allItems.get(i);
            expected.put(item.getItemNumber(), (int) item.getLoadQty() + "+" + (int) item.getPrevStockQty());
            count.selectItem(i);
            count.onValueChanged(String.valueOf((int) (item.getLoadQty() + item.getPrevStockQty())));
        }
        // the load sheet (20, 15, 10) once, on top of what the van kept (load + stock left)
        assertEquals("{2001=20+40, 2002=0+30, 2003=0+48, 2004=15+0, 2005=0+20, 2006=10+0}", expected.toString());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // double-tap guard
        ((android.support.v7.widget.Toolbar) count.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        shadowOf(round).receiveResult(toCount, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        AppRun.idle(300);

        sign(round, "super", "8765"); // the supervisor signs the van out
        Intent toFinal = shadowOf(round).peekNextStartedActivityForResult().intent;
        Activity loadOutFinal = AppRun.next(round);
        assertEquals("LoadOutFinal", loadOutFinal.getClass().getSimpleName());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((android.support.v7.widget.Toolbar) loadOutFinal.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        shadowOf(round).receiveResult(toFinal, shadowOf(loadOutFinal).getResultCode(), shadowOf(loadOutFinal).getResultIntent());
        AppRun.idle(300);
        assertEquals("Quota", AppRun.next(round).getClass().getSimpleName());
        assertTrue(round.isFinishing());

        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor session = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null);
             Cursor van = route.rawQuery("SELECT ItemNumber, LoadQty, EndStockQty, LOPICount FROM RtRouteInventory"
                     + " WHERE InventoryKey = 2 ORDER BY ItemNumber", null)) {
            assertTrue(session.moveToFirst());
            assertEquals("the round is on the road", 3, session.getInt(0));
            StringBuilder rows = new StringBuilder();
            while (van.moveToNext()) {
                rows.append(van.getInt(0)).append(':').append((int) van.getDouble(1)).append('/').append((int) van.getDouble(2))
                        .append('/').append((int) van.getDouble(3)).append(' ');
            }
            // load / stock carried over (the van's stock adds the load to it) / counted
            assertEquals("2001:20/40/60 2002:0/30/30 2003:0/48/48 2004:15/0/15 2005:0/20/20 2006:10/0/10 ", rows.toString());
        }
    }

    /** Signs on the Checker that {@code round} started last and hands its answer back. */
    private static void sign(Activity round, String user, String password) {
        Intent toChecker = shadowOf(round).peekNextStartedActivityForResult().intent;
        com.evdenor.xnapppresales.forms.inventory.Checker checker = (com.evdenor.xnapppresales.forms.inventory.Checker) AppRun.next(round);
        ((EditText) checker.findViewById(R.id.etUserName)).setText(user);
        ((EditText) checker.findViewById(R.id.etPassword)).setText(password);
        checker.btnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        shadowOf(round).receiveResult(toChecker, Activity.RESULT_OK, shadowOf(checker).getResultIntent());
        AppRun.idle(300);
    }
}
