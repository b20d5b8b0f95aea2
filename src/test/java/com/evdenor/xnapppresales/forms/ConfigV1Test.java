package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConfig;
import standin.PrinterOutput;

/**
 * The settings (ConfigV1) keep the printer, language and route printer model picked and the journey date entered:
 * after Done the route's journey date is saved, and after a restart the printer is read back and the end-of-day report
 * reaches it; the language and printer model picked are shown again, also after another settings save (MoreSettings).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigV1Test {

    @After
    public void noLanguageForTheNextDevice() {
        AppConfig.language = ""; // a static: the next test's fresh settings would take it as their default
    }

    @Test
    public void thePrinterAndJourneyDateAreKeptAcrossARestart() throws Exception {
        loggedInOnAJourneyDateRoute();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        ConfigV1 config = openSettings();
        config.findViewById(R.id.etPrinterBTAddr).performLongClick();
        Intent pick = shadowOf(config).peekNextStartedActivity();
        Activity btConfig = AppRun.next(config);
        shadowOf((ListView) btConfig.findViewById(R.id.listView_PrinterSelection)).performItemClick(0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, null);
        AppRun.idle(300);

        // the language and the route printer model
        config.onBtnSpnLanguageClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3); // Indonesian
        AppRun.idle(200);
        config.onBtnSpnRoutePrinterClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6); // BlueToothPrinter
        AppRun.idle(200);

        assertEquals(pickTomorrowAndSave(config), VisitRun.query("SELECT JourneyDate FROM RtRouteControl"));

        // a restart: the app's settings are read again from what was kept
        AppConfig.btPrinterAddress = "";
        AppConfig.language = "";
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        assertEquals("001122334455", AppConfig.btPrinterAddress);
        assertEquals("Indonesian", AppConfig.language);
        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        Activity endDay = Robolectric.buildActivity(EndDayMenu.class, new Intent(AppRun.mainMenu, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(EndDayMenuTest.row(menu, endDay.getString(R.string.MenuBtnText_Endday_Report)));
        AppRun.idle(2500);
        assertTrue("nothing printed", printed.isFile());

        // another settings save (more settings), then the settings again: the language and printer model are still there
        Activity more = Robolectric.buildActivity(MoreSettings.class, new Intent(AppRun.mainMenu, MoreSettings.class)).setup().get();
        ConfigAdvancedSettingsV1Test.footer(more).performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);
        ConfigV1 again = openSettings();
        assertEquals("Indonesian", again.languageButton.getText().toString());
        assertEquals("BlueToothPrinter", again.routePrinterButton.getText().toString());
    }

    /** On the road (Start Round, the load-out), the journey date picked in the main menu's Settings is the route's. */
    @Test
    public void aJourneyDatePickedOnTheRoadIsTheRouteDate() throws Exception {
        InventoryMenuTest.onTheRoad( // a route whose journey date the salesman sets, as the server sends it
                "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (287, '11011111')",
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('JourneyDateFlag', '1')").finish();
        AppRun.idle(2000); // past the menu's double-tap guard
        ListView menu = AppRun.mainMenu.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(EndDayMenuTest.row(menu, AppRun.mainMenu.getString(R.string.MenuBtnText_Settings)));
        AppRun.idle(300);
        ConfigV1 config = (ConfigV1) AppRun.next(AppRun.mainMenu);
        assertEquals(View.VISIBLE, config.findViewById(R.id.linJourneyDate).getVisibility()); // a salesman can reach it
        assertEquals(pickTomorrowAndSave(config), VisitRun.query("SELECT JourneyDate FROM RtRouteControl"));
    }

    /** A route with no delivery date stored (its delivery date row hidden): the journey date picked is still saved as the route's. */
    @Test
    public void theJourneyDateIsSavedWithNoDeliveryDate() throws Exception {
        loggedInOnAJourneyDateRoute("UPDATE RtRouteControl SET DefaultDelDate = NULL");
        ConfigV1 config = openSettings();
        assertEquals(View.GONE, config.findViewById(R.id.linDeliveryDate).getVisibility());
        assertEquals(pickTomorrowAndSave(config), VisitRun.query("SELECT JourneyDate FROM RtRouteControl"));
    }

    /**
     * Salesman 101 logged in on a route whose journey date the salesman sets (flags char 2 '0', the journey-date setting
     * on), as the server sends it; {@code moreRouteChanges} run on the route database after those two.
     */
    private static void loggedInOnAJourneyDateRoute(String... moreRouteChanges) throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (287, '11011111')");
        route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('JourneyDateFlag', '1')");
        for (String sql : moreRouteChanges) route.execSQL(sql);
        route.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
    }

    /** The settings (ConfigV1) as the sync screen opens them. */
    private static ConfigV1 openSettings() {
        ConfigV1 config = Robolectric.buildActivity(ConfigV1.class,
                new Intent(AppRun.mainMenu, ConfigV1.class).putExtra("CallingActivity", "Sync")).setup().get();
        AppRun.idle(300);
        return config;
    }

    /** Picks tomorrow on the journey date field and saves the settings (Done); returns tomorrow as yyyy-MM-dd. */
    static String pickTomorrowAndSave(ConfigV1 config) {
        config.journeyDateField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.idle(200);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        ((android.support.v7.widget.Toolbar) config.findViewById(R.id.toolbar_footer)).getMenu()
                .performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        assertTrue(config.isFinishing());
        new android.app.Instrumentation().callActivityOnDestroy(config); // finished, so gone as on a device
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
    }
}
