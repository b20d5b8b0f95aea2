package com.evdenor.xnapppresales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainMenu launched from the launcher through the Application class. Run it with
 * {@code mvn -B test -Dtest=StartTest}; it prints the first screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesToTheSyncScreenWhereTheLicenceIsRefused() throws Exception {
        AppRun.startServer();
        Activity first = AppRun.launch();
        AppRun.idle(3000);
        String screen = AppRun.screen(first);
        System.out.println(screen);
        assertEquals("XnappSync", first.getClass().getSimpleName());
    }

    @Test
    public void aRouteAlreadySetUpGoesToLogin() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity first = AppRun.launch();
        String screen = AppRun.screen(first);
        System.out.println(screen);
        assertEquals("Login", first.getClass().getSimpleName());
    }
}
