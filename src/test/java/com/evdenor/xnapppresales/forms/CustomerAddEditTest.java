package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.data.AppDataGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: a new customer, filled in on the add form, is stored for upload and joins the day's list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddEditTest {

    @Test
    public void aNewCustomerIsStoredAndListed() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        assertTrue(AppRun.clickToolbarItem(list, 101)); // Add
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // New
        AppRun.idle(300);
        Intent addIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity form = AppRun.next(list);
        assertEquals("CustomerAddEdit", form.getClass().getSimpleName());

        text(form, R.id.etNameTxtData, "Dockside Deli");
        text(form, R.id.etAddressTxtData, "7 Dock Lane");
        text(form, R.id.etAddress4TxtData, "Pier 2");
        text(form, R.id.etContactNameTxtData, "Dana Cruz");
        text(form, R.id.etPhTxtData, "555-0210");
        pick(form, R.id.btnOLtypeTxtData, 0); // North retail
        assertEquals("North retail", ((TextView) form.findViewById(R.id.btnOLtypeTxtData)).getText().toString());
        pick(form, R.id.btnSubtypeTxtData, 0); // Harbour shops (the sub types are listed by name)
        pick(form, R.id.btnCategory5, 0); // Gold
        form.findViewById(R.id.btnAddressTxtData3).performClick(); // the district list
        AppRun.idle(200);
        Intent districtIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity districts = AppRun.next(form);
        shadowOf((android.widget.ListView) districts.findViewById(R.id.listView_district)).performItemClick(0);
        AppRun.idle(200);
        shadowOf(form).receiveResult(districtIntent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
        AppRun.idle(200);
        assertEquals("Harbour shops", ((TextView) form.findViewById(R.id.btnSubtypeTxtData)).getText().toString());

        assertTrue(AppRun.clickToolbarItem(form, R.id.item_next)); // Done
        assertEquals(AppRun.screen(form), Activity.RESULT_OK, shadowOf(form).getResultCode());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor added = db.rawQuery("SELECT HierarchyCode, Phone FROM RtCstAddChgDetail WHERE CustomerName = 'Dockside Deli'", null)) {
            assertTrue(added.moveToFirst());
            assertEquals("N02", added.getString(0));
            assertEquals("555-0210", added.getString(1));
        } finally {
            db.close();
        }

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        AppRun.idle(300);
        assertEquals(5, list.shownCustomers.size()); // the day's four and the new one
        app.model.CustomerDetails added = list.shownCustomers.get(4);
        assertEquals("555-0210", added.getPhone());
        assertEquals("Dockside Deli", added.getCustomerName()); // listed under its name, with its own id
        assertEquals(VisitRun.query("SELECT CstID FROM RtCstAddChgDetail WHERE CustomerName = 'Dockside Deli'"),
                String.valueOf(added.getCustomerId()));
        assertTrue(added.getCustomerId() > 0);

        ReportsMainV1Test.tapRow((android.widget.ListView) list.findViewById(android.R.id.list), 4); // and visited
        Activity profile = AppRun.next(list);
        shadowOf(profile).clickMenuItem(3);
        AppRun.idle(500);
        Activity visit = AppRun.next(profile);
        assertEquals(AppRun.screen(visit), "OperationMenu", visit.getClass().getSimpleName());
        assertEquals(String.valueOf(added.getCustomerId()), VisitRun.query("SELECT CustomerID FROM RtCstOpControl"));
    }

    private static void text(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    /** Taps a choice button of the form and picks the {@code index}th entry of the list it shows. */
    private static void pick(Activity form, int id, int index) {
        form.findViewById(id).performClick();
        AppRun.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        AppRun.idle(100);
    }
}
