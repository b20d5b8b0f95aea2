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

/** After login the route's dashboard shows the salesman, the route and today's plan; Next goes on to the menu. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    @Test
    public void theDashboardShowsTodaysRouteAndGoesOnToTheMenu() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity dashboard = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        assertEquals("DashBoard", dashboard.getClass().getSimpleName());
        String screen = AppRun.screen(dashboard);
        assertTrue(screen, screen.contains("Sam Seller"));
        assertTrue(screen, screen.contains("Route One"));
        assertTrue(screen, screen.contains("Total PJP: 4")); // customers 1001-1004 are planned today

        Toolbar footer = dashboard.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().performIdentifierAction(R.id.item_next, 0));
        AppRun.idle(200);
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
    }

    /** Route targets as the server sends them show their month percentages. */
    @Test
    public void theRouteTargetsShowTheirPercentages() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            String insert = "INSERT INTO RtRouteTarget (TargetName, TargetNameA, MonthTarget, TillDateTarget, Threshold1, TargetAchieved,"
                    + " DailyAchievement, DisplayIndicator, SequenceNumber) VALUES (?, ?, ?, ?, ?, ?, 0, 0, ?)";
            route.execSQL(insert, new Object[] {"Sales", "Sales", 1000, 1000, 80, 300, 1});
            route.execSQL(insert, new Object[] {"ECO", "ECO", 4, 4, 75, 3, 2});
        }
        Activity login = AppRun.launch();
        Activity dashboard = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        assertEquals("30%", ((android.widget.TextView) dashboard.findViewById(R.id.tvAchieved)).getText().toString()); // 300 of 1000
        org.robolectric.Shadows.shadowOf((android.widget.ListView) dashboard.findViewById(R.id.expandablelistView_Dashboard)).populateItems(); // rows laid out whatever the text's height
        String screen = AppRun.screen(dashboard);
        assertTrue(screen, screen.contains("75%")); // ECO: 3 of 4
    }
}
