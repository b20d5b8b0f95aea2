package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A theme picked from the settings is kept, and the settings close so that the app restarts with it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectorTest {

    @Test
    public void aThemePickedInTheSettingsIsKeptAndTheSettingsClose() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        Activity config = Robolectric.buildActivity(ConfigV1.class,
                new Intent(main, ConfigV1.class).putExtra("CallingActivity", "Sync")).setup().get();
        AppRun.idle(300);
        ConfigAdvancedSettingsV1Test.footer(config).performIdentifierAction(3, 0);
        AppRun.idle(300);
        Intent pick = shadowOf(config).peekNextStartedActivity();
        Activity themes = AppRun.next(config);
        assertEquals("ThemeSelector", themes.getClass().getSimpleName());

        ListView list = themes.findViewById(R.id.listView);
        shadowOf(list).performItemClick(4);
        AppRun.idle(300);
        assertTrue(themes.isFinishing());
        assertEquals(99, shadowOf(themes).getResultCode());
        assertEquals(5, config.getSharedPreferences("AppConfig", 0).getInt("APPTHEME", 0));

        shadowOf(config).receiveResult(pick, shadowOf(themes).getResultCode(), null);
        AppRun.idle(300);
        assertTrue(config.isFinishing());
        assertEquals(99, shadowOf(config).getResultCode());
    }
}
