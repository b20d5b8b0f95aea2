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

/** A new customer, filled in on the add form, is stored for upload and joins the day's list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddEditTest {

    /** Once visited, the new customer reaches the route's limit of new customers (1 here): the next Add -> New is refused. */
    @Test
    public void aNewCustomerIsStoredAndListed() throws Exception {
        AppRun.startServer();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        setup.execSQL("UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'NewCustomerLimit'"); // as the server would
        setup.close();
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
        pickFirstDistrict(form);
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
        String shown = AppRun.screen(profile); // its profile shows the customer as added
        assertTrue(shown, shown.contains("Dockside Deli") && shown.contains("7 Dock Lane") && shown.contains("555-0210"));
        shadowOf(profile).clickMenuItem(3);
        AppRun.idle(500);
        Activity visit = AppRun.next(profile);
        assertEquals(AppRun.screen(visit), "OperationMenu", visit.getClass().getSimpleName());
        assertEquals(String.valueOf(added.getCustomerId()), VisitRun.query("SELECT CustomerID FROM RtCstOpControl"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        assertTrue(AppRun.clickToolbarItem(list, 101)); // Add
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // New: 1 new customer visited, not below the limit 1
        AppRun.idle(300);
        assertEquals(list.getString(R.string.Msg_Customer_AddLimit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Edit: a customer's Edit opens with its stored values and the edit title; the edit is kept and its change queued for upload. */
    @Test
    public void anEditedCustomerIsKeptAndQueued() throws Exception {
        Activity form = cornerGroceryEditForm(); // its stored hierarchy N01 under N, category 5 GOLD, no district
        assertEquals("Edit Existing Customer", ((android.support.v7.widget.Toolbar) form.findViewById(R.id.toolbar_header)).getTitle().toString());
        assertEquals("North retail/Market shops/Gold/555-0201", shown(form, R.id.btnOLtypeTxtData) + "/" + shown(form, R.id.btnSubtypeTxtData)
                + "/" + shown(form, R.id.btnCategory5) + "/" + shown(form, R.id.etPhTxtData));
        text(form, R.id.etAddress4TxtData, "Stall 4");
        text(form, R.id.etPhTxtData, "555-0299");
        pickFirstDistrict(form); // Harbour Road (ST02)
        assertTrue(AppRun.clickToolbarItem(form, R.id.item_next)); // Done
        assertEquals(AppRun.screen(form), Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("555-0299/ST02", VisitRun.query("SELECT Phone || '/' || Address3 FROM RtCustomer WHERE CustomerID = 1001"));
        assertEquals("1/2/1/Corner Grocery/555-0299/ST02/Stall 4/N01/GOLD", VisitRun.query( // the change queued for the route's upload
                "SELECT RouteKey || '/' || TypeCode || '/' || CustomerStatus || '/' || CustomerName || '/' || Phone || '/' || Address3 || '/' || Address4"
                + " || '/' || HierarchyCode || '/' || CategoryCode5 FROM RtCstAddChgDetail WHERE CustomerID = 1001"));
    }

    /** An email address on a hyphenated domain is a valid address: the edit is saved with it. */
    @Test
    public void anEmailOnAHyphenatedDomainIsSaved() throws Exception {
        Activity form = cornerGroceryEditForm();
        text(form, R.id.etAddress4TxtData, "Stall 4");
        text(form, R.id.etEmailTxtData, "buyer@corner-grocery.com");
        pickFirstDistrict(form);
        assertTrue(AppRun.clickToolbarItem(form, R.id.item_next)); // Done
        assertEquals(AppRun.screen(form), Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("buyer@corner-grocery.com", VisitRun.query("SELECT Email FROM RtCstAddChgDetail WHERE CustomerID = 1001"));
    }

    /** A new customer's date of birth is kept when it is edited without picking a date, also after a date picked on an earlier edit. */
    @Test
    public void aDateOfBirthNotPickedAgainIsKept() throws Exception {
        AppRun.startServer();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        setup.execSQL("INSERT INTO RtCstAddChgDetail (RouteKey, TypeCode, CustomerID, CustomerName, Address1, Address3, Address4, Phone,"
                + " ContactPerson, CustomerStatus, HierarchyCode, CategoryCode5, DateOfBirth) VALUES (1, 1, 0, 'Dockside Deli', '7 Dock Lane', 'ST02',"
                + " 'Pier 2', '555-0210', 'Dana Cruz', 1, 'N02', 'GOLD', '1980-05-14')"); // added earlier today
        setup.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        ReportsMainV1Test.tapRow((android.widget.ListView) list.findViewById(android.R.id.list), 4); // Dockside Deli, after the day's four
        Activity profile = AppRun.next(list);
        String dob = "SELECT DateOfBirth FROM RtCstAddChgDetail ORDER BY CstID DESC LIMIT 1";

        editAndSave(profile, null);
        assertEquals("1980-05-14", VisitRun.query(dob)); // was null
        editAndSave(profile, new int[]{1981, 5, 15});
        assertEquals("1981-06-15", VisitRun.query(dob));
        editAndSave(profile, null);
        assertEquals("1981-06-15", VisitRun.query(dob)); // was 15-06-1981
    }

    /** The profile's Edit, the date of birth picked when {@code date} (year, month from 0, day) is given, and Done. */
    private static void editAndSave(Activity profile, int[] date) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        shadowOf(profile).clickMenuItem(0); // Edit
        AppRun.idle(300);
        CustomerAddEdit form = (CustomerAddEdit) AppRun.next(profile);
        if (date != null) form.dateSetListener.onDateSet(null, date[0], date[1], date[2]);
        assertTrue(AppRun.clickToolbarItem(form, R.id.item_next)); // Done
        assertEquals(AppRun.screen(form), Activity.RESULT_OK, shadowOf(form).getResultCode());
        new android.app.Instrumentation().callActivityOnDestroy(form); // finished, so gone as on a device
    }

    /** Salesman 101 logged in: from today's customer list, the first row's (Corner Grocery's) profile, then its Edit form. */
    private static Activity cornerGroceryEditForm() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        ReportsMainV1Test.tapRow((android.widget.ListView) list.findViewById(android.R.id.list), 0); // Corner Grocery
        Activity profile = AppRun.next(list);
        shadowOf(profile).clickMenuItem(0); // Edit
        AppRun.idle(300);
        return AppRun.next(profile);
    }

    /** The form's district list: picks its first district and hands the pick back to the form. */
    private static void pickFirstDistrict(Activity form) {
        form.findViewById(R.id.btnAddressTxtData3).performClick(); // the district list
        AppRun.idle(200);
        Intent districtIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity districts = AppRun.next(form);
        shadowOf((android.widget.ListView) districts.findViewById(R.id.listView_district)).performItemClick(0);
        AppRun.idle(200);
        shadowOf(form).receiveResult(districtIntent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
        AppRun.idle(200);
    }

    /** The prospect screen for today's beat (week 1, day 1), started from {@code main}. */
    private static Activity todaysProspects(Activity main) {
        main.startActivity(new Intent(main, com.evdenor.xnapppresales.ProspectScreen.class)
                .putExtra("WeekNumber", 1).putExtra("DayNumber", 1));
        return AppRun.next(main);
    }

    private static String shown(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** A prospect added from the list's Add after a customer's profile was opened, with its prospect and competitor surveys, shows on the prospect screen. */
    @Test
    public void aProspectIsAddedWithItsSurveys() throws Exception {
        AppRun.startServer();
        java.io.File file = AppRun.installRouteDatabase();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        // Corner Grocery, on today's beat, at its place (GeoCodeX the longitude, GeoCodeY the latitude)
        setup.execSQL("UPDATE RtCustomer SET GeoCodeX = -74.0060, GeoCodeY = 40.7130 WHERE CustomerID = 1001");
        setup.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        ReportsMainV1Test.tapRow((android.widget.ListView) list.findViewById(android.R.id.list), 0); // Corner Grocery's profile first
        Activity profile = AppRun.next(list);
        assertEquals(1, app.data.CustomerSession.getSurveyKey()); // its survey key (1)
        profile.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        assertTrue(AppRun.clickToolbarItem(list, 101)); // Add
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Prospect
        AppRun.idle(300);
        Activity form = AppRun.next(list);
        assertEquals(AppRun.screen(form), "ProspectAddEdit", form.getClass().getSimpleName());
        text(form, R.id.etNameTxtData, "Pier Cafe");
        text(form, R.id.etAddressTxtData, "1 Pier Walk");
        text(form, R.id.etAddress4TxtData, "Pier 1");
        text(form, R.id.etPhTxtData, "555-0300");
        choose(form, form.getString(R.string.layout_spinner), 0); // the outlet sub type: Harbour shops
        choose(form, form.getString(R.string.layout_area_type), 0); // Urban
        android.location.LocationManager gps = (android.location.LocationManager) form.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        assertTrue(AppRun.clickToolbarItem(form, R.id.item_next)); // Done: the outlet's position, then its surveys
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7190);
        fix.setLongitude(-74.0100);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        AppRun.idle(1500);
        answerSurvey(form, "Does the outlet sell cold drinks?"); // the prospect survey
        answerSurvey(form, "Does a competitor supply it?"); // the competitor survey
        assertTrue(form.isFinishing());
        assertEquals("Pier Cafe/555-0300/501/40.719", VisitRun.query(
                "SELECT CustomerName || '/' || Phone || '/' || AreaType || '/' || GeoCodeY FROM RtProspectDetails"));
        assertEquals("3:5,4:7", VisitRun.query( // both surveys' answers (Yes)
                "SELECT group_concat(SurveyID || ':' || AnswerID) FROM (SELECT SurveyID, AnswerID FROM xdSurveyResponse ORDER BY SurveyID)"));
        Activity prospects = todaysProspects(main);
        String shown = AppRun.screen(prospects);
        assertTrue(shown, shown.contains("Pier Cafe")); // near the day's beat
    }

    /** A prospect sent without a position does not empty the prospect screen; Pier Cafe near today's beat stays listed. */
    @Test
    public void aProspectWithoutAPositionLeavesTheOthersListed() throws Exception {
        AppRun.startServer();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        setup.execSQL("UPDATE RtCustomer SET GeoCodeX = -74.0060, GeoCodeY = 40.7130 WHERE CustomerID = 1001"); // Corner Grocery, on today's beat
        setup.execSQL("INSERT INTO RtProspectDetails (ProspectID, CustomerName, IsNew) VALUES (1, 'Dock Kiosk', 1)"); // no position
        setup.execSQL("INSERT INTO RtProspectDetails (ProspectID, CustomerName, GeoCodeX, GeoCodeY, IsNew) VALUES (2, 'Pier Cafe', -74.0100, 40.7190, 1)");
        setup.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        Activity prospects = todaysProspects(main);
        String shown = AppRun.screen(prospects);
        assertTrue(shown, shown.contains("Pier Cafe")); // was an empty list: the kiosk's missing position ended the filtering
    }

    /** A stored prospect opened from the prospect screen shows its category 3 and 5 by their descriptions. */
    @Test
    public void aStoredProspectShowsItsCategoriesThreeAndFive() throws Exception {
        AppRun.startServer();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        setup.execSQL("UPDATE RtCustomer SET GeoCodeX = -74.0060, GeoCodeY = 40.7130 WHERE CustomerID = 1001"); // Corner Grocery, on today's beat
        setup.execSQL("INSERT INTO RtProspectDetails (ProspectID, CustomerName, GeoCodeX, GeoCodeY, CategoryCode3, CategoryCode5, IsNew)"
                + " VALUES (2, 'Pier Cafe', -74.0100, 40.7190, 'A', 'GOLD', 1)");
        setup.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        Activity prospects = todaysProspects(main);
        ReportsMainV1Test.tapRow((android.widget.ListView) prospects.findViewById(android.R.id.list), 0);
        Activity form = AppRun.next(prospects);
        assertEquals("Pier Cafe", shown(form, R.id.etNameTxtData));
        assertEquals("Key account/Gold", shown(form, R.id.btnCategory3) + "/" + shown(form, R.id.btnCategory5)); // were empty
    }

    /** Answers the survey the form opened (the first answer, Yes), saves it and hands its result back. */
    private static void answerSurvey(Activity form, String question) {
        Intent opened = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity survey = AppRun.next(form);
        String shown = AppRun.screen(survey);
        assertTrue(shown, shown.contains(question) && !shown.contains("Lst Title"));
        android.widget.ExpandableListView questions = survey.findViewById(R.id.expandableList);
        questions.getChildAt(0).findViewById(R.id.lstTitle).performClick(); // the answers to pick from
        AppRun.idle(300);
        AlertDialog answers = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView choices = answers.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // Yes
        answers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        if (!AppRun.clickToolbarItem(survey, R.id.item_next)) shadowOf(survey).clickMenuItem(R.id.item_next);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // save
        AppRun.idle(300);
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog(); // the prospect survey's recommendation
        if (told.isShowing()) told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        shadowOf(form).receiveResult(opened, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        AppRun.idle(300);
    }

    /** Taps the form's button labelled {@code label} and picks the {@code index}th entry of the list it shows. */
    private static void choose(Activity form, String label, int index) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppRun.idle(100);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        AppRun.idle(100);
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
