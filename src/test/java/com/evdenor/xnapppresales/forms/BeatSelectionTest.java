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
import org.robolectric.RobolectricTestRunner;

/** The salesman picks today's beat, reviews its targets and reaches the beat's customer list. */
@RunWith(RobolectricTestRunner.class)
public class BeatSelectionTest {

    @Test
    public void todaysBeatLeadsThroughItsReviewToItsCustomers() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, BeatSelection.class)); // the menu's Round item
        Activity beats = AppRun.next(main);
        assertEquals("BeatSelection", beats.getClass().getSimpleName());
        String shown = AppRun.screen(beats);
        // the route's two beats (week 1, days 1 and 2), today's (day 1) picked out
        assertTrue(shown, shown.contains("Total Beats 2") && shown.contains("Week 1"));

        shadowOf((ListView) beats.findViewById(R.id.listView_BeatSelection)).performItemClick(0);
        AppRun.idle(300);
        Intent reviewIntent = shadowOf(beats).peekNextStartedActivityForResult().intent;
        Activity review = AppRun.next(beats);
        assertEquals("BeatReview", review.getClass().getSimpleName());
        shown = AppRun.screen(review);
        assertTrue(shown, shown.contains("SALES") && shown.contains("1,500")); // the beat's sales target
        assertEquals(2, ((android.widget.ExpandableListView) review.findViewById(R.id.expandablelistView_RouteReview))
                .getExpandableListAdapter().getGroupCount()); // sales and ECO

        assertTrue(AppRun.clickToolbarItem(review, R.id.item_next));
        AppRun.idle(200);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        shadowOf(beats).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        AppRun.idle(300);

        Activity customers = AppRun.next(beats);
        assertEquals("CustomerSelection", customers.getClass().getSimpleName());
        assertEquals(1, AppRun.lastIntent.getIntExtra("WeekNumber", 0));
        assertEquals(1, AppRun.lastIntent.getIntExtra("DayNumber", 0));
        assertEquals("[Corner Grocery, Harbour Kiosk, Sunrise Mini Market, Cash Customer]",
                CustomerSelectionTest.names((CustomerSelection) customers));
    }

    /** Beat Review judges each target by its threshold and shows the amount its display indicator asks for. */
    @Test
    public void beatReviewJudgesEachTargetByItsThreshold() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        main.startActivity(new Intent(main, BeatSelection.class));
        Activity beats = AppRun.next(main);
        shadowOf((ListView) beats.findViewById(R.id.listView_BeatSelection)).performItemClick(0);
        AppRun.idle(300);
        BeatReview review = (BeatReview) AppRun.next(beats);
        // shipped: SALES 0 of 1500 (threshold 80), ECO 0 of 4 (75), both shown as amounts (DisplayIndicator 1)
        assertEquals("0 red, 0 red", cells(review));

        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL("UPDATE RtBeatTarget SET TargetAchieved = CASE TargetName WHEN 'Sales' THEN 1350 ELSE 1 END");
        }
        review.loadDashboardData();
        assertEquals("1,350 green, 1 red", cells(review)); // 90% of 1500 reaches 80, 25% of 4 misses 75
    }

    /** After 1001's order on today's beat, Beat Review counts its sales and its productive call (ECO). */
    @Test
    public void anOrderOnTodaysBeatCountsInItsReview() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL(VisitRun.PRESALES); // as the server may send it
            route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111')");
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        main.startActivity(new Intent(main, BeatSelection.class)); // Round, today's beat, Beat Review's Next
        Activity beats = AppRun.next(main);
        shadowOf((ListView) beats.findViewById(R.id.listView_BeatSelection)).performItemClick(0);
        AppRun.idle(300);
        Activity review = AppRun.next(beats);
        assertEquals("0 red, 0 red", cells(review));
        AppRun.clickToolbarItem(review, R.id.item_next);
        AppRun.idle(200);
        shadowOf(beats).receiveResult(AppRun.lastIntent, Activity.RESULT_OK, null);
        AppRun.idle(300);
        VisitSteps.list = AppRun.next(beats);
        OperationMenu visit = VisitSteps.visitMenu(VisitSteps.pick(1001));
        VisitRun.clickMenu(visit, visit.getString(R.string.MenuBtnText_Order));
        OrderTakingV2 order = (OrderTakingV2) AppRun.next(visit);
        OrderTakingTest.enter(order, "P2004", "2");
        OrderTakingTest.enter(order, "P2006", "3");
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(500);
        assertEquals("12.0 2004:2.0:5.4 2006:3.0:0.4", OrderTakingTest.saved(order, AppRun.next(order), 1001));

        new android.app.Instrumentation().callActivityOnDestroy(review);
        new android.app.Instrumentation().callActivityOnDestroy(beats);
        main.startActivity(new Intent(main, BeatSelection.class));
        beats = AppRun.next(main);
        shadowOf((ListView) beats.findViewById(R.id.listView_BeatSelection)).performItemClick(0);
        AppRun.idle(300);
        // 2 x 5.40 + 3 x 0.40 = 12.00 of 1,500, 1 productive call of 4 (today's, on top of the server's 0)
        assertEquals("12 red, 1 red", cells(AppRun.next(beats)));
        // TargetAchieved as the server sent it, today's counts in DailyAchievement
        assertEquals("Sales 0.0 12.0, ECO 0.0 1.0", VisitRun.query("SELECT group_concat(TargetName || ' ' || TargetAchieved"
                + " || ' ' || DailyAchievement, ', ') FROM (SELECT * FROM RtBeatTarget ORDER BY SequenceNumber)"));
    }

    /** A route-plan row in week 0 is no beat of the plan: it is not offered (it was listed as "Week 0"). */
    @Test
    public void aWeekZeroRowIsNotOfferedAsABeat() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL("INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID,"
                    + " InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1001, 0, 3, 1, 1, 1, 0, 1)");
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        main.startActivity(new Intent(main, BeatSelection.class));
        Activity beats = AppRun.next(main);
        ListView list = beats.findViewById(R.id.listView_BeatSelection);
        // week 1 days 1 and 2 only
        assertEquals(AppRun.screen(beats), 2, list.getAdapter().getCount());
    }

    /** Each group row of Beat Review: its achieved cell and the colour of its status circle. */
    private static String cells(Activity review) {
        android.widget.ExpandableListView list = review.findViewById(R.id.expandablelistView_RouteReview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            android.view.View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            boolean red = shadowOf(row.findViewById(R.id.linStatus).getBackground()).getCreatedFromResId() == R.drawable.circle_mainrow_status_red;
            out.append(i == 0 ? "" : ", ").append(((android.widget.TextView) row.findViewById(R.id.tvAchieved)).getText()).append(red ? " red" : " green");
        }
        return out.toString();
    }
}
