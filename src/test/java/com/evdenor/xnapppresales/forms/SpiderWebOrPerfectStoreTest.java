package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An eligible customer is enrolled in a spider-web category from its profile (CustomerProfile → SpiderWebOrPerfectStore). */
@RunWith(RobolectricTestRunner.class)
public class SpiderWebOrPerfectStoreTest {

    @Test
    public void anEligibleCustomerIsEnrolledInTheChosenCategory() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        db.execSQL("UPDATE RtCustomerInfo SET SPWEnrollEligible = 1, SPWEnrollStatus = 0 WHERE CustomerID = 1001");
        db.execSQL("INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription) VALUES (4, '41', '41', 'Web bronze')");
        db.execSQL("INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription) VALUES (4, '42', '42', 'Web silver')");
        db.close();

        Activity profile = VisitSteps.profile(1001);
        shadowOf(profile).clickMenuItem(6); // spider web
        AppRun.idle(300);
        Activity web = AppRun.next(profile);
        assertEquals("SpiderWebOrPerfectStore", web.getClass().getSimpleName());
        String shown = AppRun.screen(web);
        assertTrue(shown, shown.contains("Web bronze"));
        assertTrue(shown, shown.contains("Web silver"));

        ReportsMainV1Test.tapRow(web.findViewById(R.id.listView_NoSales), 1); // Web silver (by description)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(web.isFinishing());

        try (Cursor c = VisitSteps.query("SELECT CustomerID, TypeCode, CategoryCode FROM RtCstAddChgDetail")) {
            assertTrue("nothing saved", c.moveToFirst());
            assertEquals(1001, c.getInt(0));
            assertEquals(4, c.getInt(1));
            assertEquals(42, c.getInt(2));
        }
    }
}
