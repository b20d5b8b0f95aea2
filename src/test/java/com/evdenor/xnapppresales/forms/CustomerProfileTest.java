package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.data.AppDataGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A customer picked in the day's list opens its profile; Next goes through the customer
 * dashboard and starts the visit (visit key written, customer marked as visited) in the visit menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileTest {

    @Test
    public void aPickedCustomersProfileStartsTheVisit() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        Activity list = AppRun.next(main);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        AppRun.idle(300);
        Activity profile = AppRun.next(list);
        assertEquals("CustomerProfile", profile.getClass().getSimpleName());
        String shown = AppRun.screen(profile);
        assertTrue(shown, shown.contains("Corner Grocery"));

        profile.findViewById(R.id.btnRightArrow).performClick();
        AppRun.idle(300);
        Intent dashboardIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        Activity dashboard = AppRun.next(profile);
        assertEquals("CustomerDashboard", dashboard.getClass().getSimpleName());
        shadowOf(dashboard).getNextStartedActivity(); // the review it opens over itself

        assertTrue(AppRun.clickToolbarItem(dashboard, R.id.item_next));
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        shadowOf(profile).receiveResult(dashboardIntent, Activity.RESULT_OK, null);
        AppRun.idle(300);

        Activity visit = AppRun.next(profile);
        assertEquals("OperationMenu", visit.getClass().getSimpleName());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor visits = db.rawQuery("SELECT VisitKey FROM RtCstOpControl WHERE CustomerID = 1001", null)) {
            assertEquals(1, visits.getCount());
        }
        try (Cursor status = db.rawQuery("SELECT ServiceStatus FROM RtRouteSequence WHERE CustomerID = 1001 AND SequenceDay = 1", null)) {
            assertTrue(status.moveToFirst());
            assertEquals(2, status.getInt(0));
        } finally {
            db.close();
        }
    }

    /** The profile's Previous visit lists an earlier visit's transaction today and voids it. */
    @Test
    public void anEarlierVisitsTransactionIsVoided() throws Exception {
        AppRun.startServer();
        java.io.File file = AppRun.installRouteDatabase();
        SQLiteDatabase routeDb = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        // an earlier visit to Corner Grocery today, with its order (not yet sent)
        routeDb.execSQL("INSERT INTO RtCstOpControl (RouteKey, VisitKey, CustomerID, VisitDate) VALUES (1, 900, 1001, date('now'))");
        routeDb.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber,"
                + " TransactionDateTime, CustomerID, DivisionID, VoidIndicator, TransmitIndicator) VALUES (1, 900, 9001, 1, 'OR', 77, datetime('now'), 1001, 1, 0, 0)");
        routeDb.close();
        Activity profile = VisitSteps.profile(1001);
        shadowOf(profile).clickMenuItem(7); // Previous visit
        AppRun.idle(300);
        Activity previous = AppRun.next(profile);
        assertEquals("PreviousVisit", previous.getClass().getSimpleName());
        String shown = AppRun.screen(previous);
        assertTrue(shown, shown.contains("OR-77"));
        ReportsMainV1Test.tapRow(previous.findViewById(R.id.listView_PrevTrn), 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals("1", VisitRun.query("SELECT VoidIndicator FROM RtCstTrnHeader WHERE TransactionKey = 9001"));
        assertEquals(0, ((PreviousVisit) previous).visits.size());
    }

    /** The profile's outlet sub type line shows the customer's sub type. */
    @Test
    public void theProfileShowsTheOutletSubType() throws Exception {
        AppRun.installRouteDatabase();
        Activity profile = VisitSteps.profile(1001);
        assertEquals("CategoryN01", ((android.widget.TextView) profile.findViewById(R.id.txt_OutletSubtype)).getText().toString());
    }
}
