package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the settings (ConfigV1) the advanced settings open (the route sets no journey-setup password), and
 * their "more settings" keep the DR and smart sync addresses the salesman enters.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAdvancedSettingsV1Test {

    @Test
    public void theSyncAddressesEnteredInMoreSettingsAreKept() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        Activity config = Robolectric.buildActivity(ConfigV1.class,
                new Intent(main, ConfigV1.class).putExtra("CallingActivity", "Sync")).setup().get();
        AppRun.idle(300);
        footer(config).performIdentifierAction(131, 0);
        AppRun.idle(300);
        Activity advanced = AppRun.next(config);
        assertEquals("ConfigAdvancedSettingsV1", advanced.getClass().getSimpleName());
        assertEquals("Sync", AppRun.lastIntent.getStringExtra("CallingActivity"));

        footer(advanced).performIdentifierAction(4, 0);
        AppRun.idle(300);
        Activity more = AppRun.next(advanced);
        assertEquals("MoreSettings", more.getClass().getSimpleName());
        ((EditText) more.findViewById(R.id.etDrSyncUrl)).setText("http://127.0.0.1:9/dr");
        ((EditText) more.findViewById(R.id.etSmartSyncUrl)).setText("http://127.0.0.1:9/smart");
        ((EditText) more.findViewById(R.id.etSmartConUrl)).setText("SmartCon1");
        footer(more).performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);
        assertEquals(true, more.isFinishing());

        // opened again, the screen shows what was saved
        Activity again = Robolectric.buildActivity(MoreSettings.class, new Intent(advanced, MoreSettings.class))
                .setup().get();
        AppRun.idle(300);
        assertEquals("http://127.0.0.1:9/dr", ((EditText) again.findViewById(R.id.etDrSyncUrl)).getText().toString());
        assertEquals("http://127.0.0.1:9/smart", ((EditText) again.findViewById(R.id.etSmartSyncUrl)).getText().toString());
        assertEquals("SmartCon1", ((EditText) again.findViewById(R.id.etSmartConUrl)).getText().toString());
    }

    static Menu footer(Activity activity) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar_footer)).getMenu();
    }
}
