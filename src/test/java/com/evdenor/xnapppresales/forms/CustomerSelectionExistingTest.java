package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.data.AppDataGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An existing customer of the route is added to a day's plan from the customer list's Add. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSelectionExistingTest {

    @Test
    public void aCheckedCustomerJoinsTheDaysPlan() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // week 1 day 2, as BeatSelection starts the list for that beat: only Sunrise Mini Market is planned
        main.startActivity(new Intent(main, CustomerSelection.class)
                .putExtra("WeekNumber", 1).putExtra("DayNumber", 2).putExtra("WorkingDay", 1));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        assertEquals(1, list.shownCustomers.size());

        assertTrue(AppRun.clickToolbarItem(list, 101)); // Add
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1); // Existing
        AppRun.idle(300);
        Intent existingIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity existing = AppRun.next(list);
        assertEquals("CustomerSelectionExisting", existing.getClass().getSimpleName());

        ListView rows = existing.findViewById(android.R.id.list);
        boolean checked = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows); // the row as the list shows it
            if ("Harbour Kiosk".contentEquals(((TextView) row.findViewById(R.id.tvCustName)).getText())) {
                ((CheckBox) row.findViewById(R.id.chkbox)).performClick();
                checked = true;
            }
        }
        assertTrue(AppRun.screen(existing), checked);
        assertTrue(AppRun.clickToolbarItem(existing, R.id.item_done));
        assertEquals(Activity.RESULT_OK, shadowOf(existing).getResultCode());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor plan = db.rawQuery("SELECT SequenceNumber FROM RtRouteSequence WHERE CustomerID = 1002 AND SequenceWeek = 1 AND SequenceDay = 2", null)) {
            assertTrue(plan.moveToFirst());
            assertEquals(2, plan.getInt(0)); // after the day's one planned customer
        } finally {
            db.close();
        }

        shadowOf(list).receiveResult(existingIntent, Activity.RESULT_OK, shadowOf(existing).getResultIntent());
        AppRun.idle(300);
        assertEquals("[Sunrise Mini Market, Harbour Kiosk]", CustomerSelectionTest.names(list));
    }
}
