package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void theRouteSalesmanLogsInAndReachesTheRoute() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        Activity next = AppRun.login(main, login, "101", "1234");
        assertEquals("DashBoard", next.getClass().getSimpleName()); // the route's dashboard (default flags 1...)
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
    }
}
