package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5, second dashboard (DashboardVersion 1): after login it shows the salesman, the route and today's plan; Next goes on to the menu. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardV2Test {

    @Test
    public void theDashboardShowsTodaysRouteAndGoesOnToTheMenu() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtAppSettings SET SettingValue = ? WHERE SettingName = ?", new Object[] {"1", "DashboardVersion"});
        }
        Activity login = AppRun.launch();
        Activity dashboard = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        assertEquals("DashBoardV2", dashboard.getClass().getSimpleName());
        String screen = AppRun.screen(dashboard);
        assertTrue(screen, screen.contains("Sam Seller"));
        assertTrue(screen, screen.contains("Route One"));
        assertEquals("customers 1001-1004 are planned today", "4",
                ((android.widget.TextView) dashboard.findViewById(R.id.tvTotalPjp)).getText().toString());

        Toolbar footer = dashboard.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().performIdentifierAction(R.id.item_next, 0));
        AppRun.idle(200);
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
    }
}
