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
 * End of the round: End Round asks for the closing odometer, refuses one below the last reading (the in-load's),
 * keeps the closing reading on the day and goes on to the end-of-day menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest {

    @Test
    public void endRoundRefusesAReadingBelowTheLastAndKeepsTheClosingReading() throws Exception {
        // the day started at 1100, the van loaded out (1200) and in (1350) through the app: state 4
        com.evdenor.xnapppresales.forms.inventory.EndStockTest.unloaded();
        Activity main = AppRun.mainMenu;
        File db = app.data.AppDataGateway.getDatabaseFile(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main menu
        AppRun.idle(2000); // past the menu's double-tap guard

        ListView menu = main.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3); // End Round
        AppRun.idle(300);
        Activity odometer = AppRun.next(main);
        Intent odometerIntent = AppRun.lastIntent;
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());
        String screen = AppRun.screen(odometer);
        assertTrue(screen, screen.contains(odometer.getString(R.string.TitleText_EndRound)));

        EditText reading = (EditText) ((ViewGroup) odometer.findViewById(R.id.odometer_spinner)).getChildAt(0);
        assertEquals("1350", reading.getText().toString()); // the last reading: the in-load's, above the start (1100)
        reading.setText("1300"); // above the start, below the in-load
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        screen = AppRun.screen(odometer);
        assertTrue(screen, screen.contains(odometer.getString(R.string.Msg_Odometer_not_less_than_previous_reading)));
        assertFalse(odometer.isFinishing());

        reading.setText("1400"); // short of the oil change (0 + 5000)
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(200);
        assertTrue(odometer.isFinishing());
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor day = route.rawQuery("SELECT RouteStartOdometer, RouteEndOdometer FROM RtStartDay", null)) {
            assertTrue(day.moveToFirst());
            assertEquals(1100, day.getInt(0));
            assertEquals(1400, day.getInt(1));
            assertFalse("one day row", day.moveToNext());
        }

        shadowOf(main).receiveResult(odometerIntent, Activity.RESULT_OK, shadowOf(odometer).getResultIntent());
        AppRun.idle(300);
        assertEquals("EndDayMenu", AppRun.next(main).getClass().getSimpleName());
    }
}
