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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 6 and 7: on a day not yet started, Start Round asks for the odometer (a zero reading is refused), keeps the
 * reading as the day's start, warns when the van is due an oil change, and opens the start-of-round screen, whose Next starts the round.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoundTest {

    @Test
    public void startRoundTakesTheOdometerReadingAndOpensTheRound() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = ?", new Object[] {0}); // day downloaded, not started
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

        // Next: the round is started (no load-out on this route), the day moves on to state 1
        android.support.v7.widget.Toolbar footer = round.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);
        String screen = AppRun.screen(round);
        assertTrue(screen, screen.contains(round.getString(R.string.msg_start_round_performed)));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(round.isFinishing());
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor session = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null)) {
            assertTrue(session.moveToFirst());
            assertEquals(1, session.getInt(0));
        }
    }
}
