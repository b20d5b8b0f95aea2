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

/** Second dashboard (DashboardVersion 1): after login it shows the salesman, the route and today's plan; Next goes on to the menu. */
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
    /** The route targets' names are listed, and a row with a TargetGroup under its group. */
    @Test
    public void theRouteTargetsShowTheirNamesAndGroups() throws Exception {
        Activity dashboard = targets(new Object[] {"Sales", "Sales", null, 900, 600, 80, 450, 1}, new Object[] {"ECO", "ECO", null, 5, 4, 75, 1, 2},
                new Object[] {"MSL", "MSL", null, 8, 8, 70, 6, 3}, new Object[] {"MSL Water", "MSL Water", "MSL", 4, 4, 70, 3, 4});
        android.widget.ExpandableListAdapter list = ((android.widget.ExpandableListView) dashboard.findViewById(R.id.expandablelistView_Dashboard))
                .getExpandableListAdapter();
        StringBuilder rows = new StringBuilder();
        for (int g = 0; g < list.getGroupCount(); g++) {
            rows.append(row(list.getGroupView(g, false, null, null))).append(list.getChildrenCount(g) > 0 ? " >" : "").append(';');
            for (int c = 0; c < list.getChildrenCount(g); c++) rows.append(row(list.getChildView(g, c, c == 0, null, null))).append(';');
        }
        // actual and percent of the till-date target: 450 of 600, 1 of 4, 6 of 8 and, under MSL, 3 of 4
        assertEquals("SALES 450 75%;ECO 1 25%;MSL 6 75% >;MSL WATER 3 75%;", rows.toString());
    }

    /** DashboardVersion 1 and these RtRouteTarget rows (names, group, month and till-date targets, threshold, achieved,
     *  sequence), as the server may send them; logged in as 101: DashBoardV2. */
    private static Activity targets(Object[]... targets) throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DashboardVersion', '1')");
            for (Object[] target : targets) route.execSQL("INSERT INTO RtRouteTarget (TargetName, TargetNameA, TargetGroup, MonthTarget,"
                    + " TillDateTarget, Threshold1, TargetAchieved, DailyAchievement, DisplayIndicator, SequenceNumber)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0, ?)", target);
        }
        Activity login = AppRun.launch();
        return AppRun.login(AppRun.mainMenu, login, "101", "1234");
    }

    private static String row(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(R.id.tvLabel)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.tvActual)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.tvAchieved)).getText();
    }

    /** A child row below its threshold gets a red circle, its group above its own a green one. */
    @Test
    public void aChildBelowItsThresholdIsDrawnRed() throws Exception {
        Activity dashboard = targets(new Object[] {"MSL", "MSL", null, 10, 10, 45, 5, 1}, new Object[] {"MSL Snacks", "MSL Snacks", "MSL", 5, 5, 50, 2, 2});
        android.widget.ExpandableListAdapter list = ((android.widget.ExpandableListView) dashboard.findViewById(R.id.expandablelistView_Dashboard))
                .getExpandableListAdapter();
        android.view.View group = list.getGroupView(0, false, null, null), child = list.getChildView(0, 0, true, null, null);
        // MSL 5 of 10 = 50% reaches 45: green; MSL Snacks 2 of 5 = 40% is below 50: red
        assertEquals("MSL 5 50% circle_mainrow_status_green;MSL SNACKS 2 40% circle_mainrow_status_red",
                row(group) + " " + circle(dashboard, group) + ";" + row(child) + " " + circle(dashboard, child));
    }

    private static String circle(Activity a, android.view.View row) {
        return a.getResources().getResourceEntryName(shadowOf(row.findViewById(R.id.linStatus).getBackground()).getCreatedFromResId());
    }

    /** The TLS row counts the day's order lines once: 2 achieved before today and one order line. */
    @Test
    public void theTlsRowCountsTheDaysOrderLinesOnce() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder("INSERT INTO RtRouteTarget (TargetName, TargetNameA, TargetGroup, MonthTarget,"
                + " TillDateTarget, Threshold1, TargetAchieved, DailyAchievement, DisplayIndicator, SequenceNumber)"
                + " VALUES ('TLS', 'TLS', NULL, 10, 5, 50, 2, 0, 0, 1)");
        OrderTakingTest.enter(order, "P2004", "7");
        EarlierOrderTest.save(order);
        assertEquals("one order line", "1", VisitRun.query("SELECT count(*) FROM RtCstTrnDetail"));

        // the second dashboard, as the main menu's dashboard item opens it with DashboardVersion 1 (here the login's
        // dashboard is the first one, still open)
        AppRun.mainMenu.startActivity(new android.content.Intent(AppRun.mainMenu, DashBoardV2.class));
        Activity dashboard = AppRun.next(AppRun.mainMenu);
        android.widget.ExpandableListAdapter list = ((android.widget.ExpandableListView) dashboard.findViewById(R.id.expandablelistView_Dashboard))
                .getExpandableListAdapter();
        // achieved 2 + 1 line = 3, of the till-date target 5: 60%
        assertEquals("TLS 3 60%", row(list.getGroupView(0, false, null, null)));
    }
}
