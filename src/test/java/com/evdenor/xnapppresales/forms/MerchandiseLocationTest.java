package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 52: the stock check lists the visited customer's merchandising locations and opens one (MerchandiseLocation → MerchandiseStockCheck). */
@RunWith(RobolectricTestRunner.class)
public class MerchandiseLocationTest {

    @Test
    public void theCustomersLocationsAreListedAndOneOpensForTheStockCheck() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity locations = VisitSteps.open(menu, 0);
        assertEquals("MerchandiseLocation", locations.getClass().getSimpleName());
        String shown = AppRun.screen(locations);
        assertTrue(shown, shown.contains("Main shelf"));
        assertTrue(shown, shown.contains("Cooler"));
        assertTrue(shown, !shown.contains("Counter")); // another customer's

        int cooler = -1;
        for (int i = 0; i < MerchandiseLocation.locations.size(); i++) {
            if ("Cooler".equals(MerchandiseLocation.locations.get(i).getLocationName())) cooler = i;
        }
        ReportsMainV1Test.tapRow(locations.findViewById(R.id.lv_MainMenu), cooler);
        Activity check = AppRun.next(locations);
        assertEquals("MerchandiseStockCheck", check.getClass().getSimpleName());
        assertEquals(cooler, AppRun.lastIntent.getIntExtra(MerchandiseStockCheck.selectedLocationPositionKey, -1));
        assertEquals("Cooler", ((MerchandiseLocation.StockDetails) AppRun.lastIntent.getExtras()
                .getParcelable(MerchandiseStockCheck.locationDetailKey)).locationName);
    }
}
