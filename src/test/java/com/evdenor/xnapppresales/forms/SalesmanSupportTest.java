package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdenor.xnappsales.ulca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * For a retailer customer on a route in salesman-support mode, Order hands the visit to the support app
 * named by the route; while it is not installed, its store page opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesmanSupportTest {

    @Test
    public void orderOpensTheSupportAppsStorePageWhenItIsMissing() throws Exception {
        OperationMenu menu = (OperationMenu) VisitRun.openVisitMenu(0, VisitRun.PRESALES + ";"
                + "INSERT INTO xoRetailerInfo (CustomerID) VALUES (1001);"
                + "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('SalesmanSupportMode', '1');"
                + "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (643, 'com.example.salesmansupport')");
        VisitRun.clickMenu(menu, menu.getString(R.string.MenuBtnText_Order));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.salesmansupport", String.valueOf(started.getData()));
    }
}
