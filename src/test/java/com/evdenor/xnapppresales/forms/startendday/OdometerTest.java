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
 * Job 7, end of the round: End Round asks for the closing odometer, refuses one below the day's start reading,
 * keeps the closing reading on the day and goes on to the end-of-day menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest {

    @Test
    public void endRoundRefusesAReadingBelowTheStartAndKeepsTheClosingReading() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = ?", new Object[] {4}); // loaded in
            route.execSQL("INSERT INTO RtStartDay (RouteKey, RouteStartOdometer, StartDateTime) VALUES (?, ?, datetime('now'))",
                    new Object[] {1, 12345});
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        ListView menu = main.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3); // End Round
        AppRun.idle(300);
        Activity odometer = AppRun.next(main);
        Intent odometerIntent = AppRun.lastIntent;
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());
        String screen = AppRun.screen(odometer);
        assertTrue(screen, screen.contains(odometer.getString(R.string.TitleText_EndRound)));

        EditText reading = (EditText) ((ViewGroup) odometer.findViewById(R.id.odometer_spinner)).getChildAt(0);
        assertEquals("12345", reading.getText().toString());
        reading.setText("12000");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        screen = AppRun.screen(odometer);
        assertTrue(screen, screen.contains(odometer.getString(R.string.Msg_Odometer_not_less_than_previous_reading)));
        assertFalse(odometer.isFinishing());

        reading.setText("12500");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()) // oil change due
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        assertTrue(odometer.isFinishing());
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor day = route.rawQuery("SELECT RouteStartOdometer, RouteEndOdometer FROM RtStartDay", null)) {
            assertTrue(day.moveToFirst());
            assertEquals(12345, day.getInt(0));
            assertEquals(12500, day.getInt(1));
            assertFalse("one day row", day.moveToNext());
        }

        shadowOf(main).receiveResult(odometerIntent, Activity.RESULT_OK, shadowOf(odometer).getResultIntent());
        AppRun.idle(300);
        assertEquals("EndDayMenu", AppRun.next(main).getClass().getSimpleName());
    }
}
