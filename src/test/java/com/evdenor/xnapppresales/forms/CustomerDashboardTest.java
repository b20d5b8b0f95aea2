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

/**
 * Next on a customer's profile opens the customer dashboard, which opens the customer
 * review over itself with the customer's sales history (average and month-to-date sales).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {

    @Test
    public void theDashboardReviewsTheCustomersSales() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        Activity list = AppRun.next(main);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0); // Corner Grocery
        AppRun.idle(300);
        Activity profile = AppRun.next(list);
        profile.findViewById(R.id.btnRightArrow).performClick();
        AppRun.idle(300);
        Activity dashboard = AppRun.next(profile);
        assertEquals("CustomerDashboard", dashboard.getClass().getSimpleName());

        Activity review = AppRun.next(dashboard);
        assertEquals("CustomerReview", review.getClass().getSimpleName());
        String shown = AppRun.screen(review);
        assertTrue(shown, shown.contains(" : 300") && shown.contains(" : 650"));

        assertTrue(AppRun.clickToolbarItem(review, R.id.item_next)); // back to the dashboard
        assertTrue(review.isFinishing());
    }

    @Test
    public void eachInvoiceCountsInOneBucketOfTheAgeingChart() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity profile = VisitSteps.profile(1001); // Corner Grocery
        profile.findViewById(R.id.btnRightArrow).performClick();
        AppRun.idle(300);
        CustomerReview review = (CustomerReview) AppRun.next(AppRun.next(profile)); // its dashboard's review
        review.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(2)); // invoice ageing
        AppRun.idle(300);
        // SI-9001 (250) is 20 days old: 11 - 20 alone; SI-9002 (100, 40 days) is over 30
        StringBuilder table = new StringBuilder();
        for (java.util.HashMap<String, String> row : review.rows) table.append(row.get("type")).append(':').append(row.get("count")).append('/').append(row.get("value")).append(' ');
        assertEquals("0 - 10:0/0 11 - 20:1/250 21 - 30:0/0 30+:1/100 ", table.toString());
        org.achartengine.GraphicalView chart = (org.achartengine.GraphicalView) review.invoiceChartLayout.getChildAt(review.invoiceChartLayout.getChildCount() - 1);
        assertEquals("[0.0, 250.0, 0.0]", chart.category.values.toString());
    }

    /** A header item configured with two values, the average (26) and month-to-date (25) sales, shows them apart with its separator. */
    @Test
    public void aHeaderItemShowsItsTwoValuesApart() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase setup = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        // the dashboard header as the server may send it: one item, whole numbers, a slash between its values
        setup.execSQL("INSERT INTO RtXnappUIConfig (FormID, FormCode, ComponentCode, FieldCode, FieldRowNumber, FieldColumnNumber, FieldLayoutNumber,"
                + " FieldType, HasTextLabel, LayoutWidth, FieldWidth, FieldWeight, DBFieldName, FieldValueFormat, FieldSeparator, FieldDisplayType)"
                + " VALUES (1, 'CUST_DASHBOARD', 'CUST_DASHBOARD_HEADER', '1', 1, 1, 1, 0, '0', '-2', '-3', 1, '26:25', '0', 'SLASH', 0)");
        setup.close();
        Activity profile = VisitSteps.profile(1001); // Corner Grocery: average sales 300, month-to-date 650
        profile.findViewById(R.id.btnRightArrow).performClick();
        AppRun.idle(300);
        CustomerDashboard dashboard = (CustomerDashboard) AppRun.next(profile);
        assertEquals("300 / 650", ((android.widget.TextView) dashboard.dashboardItems.get(0).getView()).getText().toString());
    }
}
