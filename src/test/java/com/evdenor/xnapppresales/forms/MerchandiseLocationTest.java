package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 52: the stock check lists the visited customer's merchandising locations and opens one (MerchandiseLocation → MerchandiseStockCheck),
 * lists its products by item; a product's count and pick entered on its details are kept, and the check goes on to the pick list
 * and replenishment. */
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

        // by items the location's stock check lists the products with their category (the stored query gives CategoryCode1-9)
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(126));
        AppRun.idle(300);
        assertTrue(AppRun.screen(check), MerchandiseStockCheck.itemStockList.size() > 0);
        assertEquals("P2001", MerchandiseStockCheck.itemStockList.get(0).getItemCode());
        assertEquals(VisitRun.query("SELECT CategoryCode1 FROM RtProduct WHERE ItemCode = 'P2001'"),
                MerchandiseStockCheck.itemStockList.get(0).getCategoryCode1());

        // the cola's shelf count and the quantity to pick, entered on its details
        android.widget.ListView stock = check.findViewById(R.id.lvStockCheck);
        android.view.View row = stock.getAdapter().getView(0, null, stock);
        row.findViewById(R.id.lstRow1).performClick();
        AppRun.idle(300);
        Activity details = AppRun.next(check);
        assertEquals(AppRun.screen(details), "MerchandiseStockDetailsMainV1", details.getClass().getSimpleName());
        MerchandiseStockDetails.totalQtyEdit.setText("12");
        MerchandiseStockDetails.pickQtyEdit.setText("6"); // to bring from the store room
        ((MerchandiseStockDetailsMainV1) details).btnDone(null);
        AppRun.idle(300);
        org.robolectric.Shadows.shadowOf(check).receiveResult(AppRun.lastIntent, org.robolectric.Shadows.shadowOf(details).getResultCode(),
                org.robolectric.Shadows.shadowOf(details).getResultIntent());
        AppRun.idle(300);

        // done on the last location: the pick list, then replenishment
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        Activity pick = AppRun.next(check);
        assertEquals(AppRun.screen(pick), "MerchandisePickList", pick.getClass().getSimpleName());
        ((MerchandisePickList) pick).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        Activity replenish = AppRun.next(pick);
        assertEquals(AppRun.screen(replenish), "MerchandiseReplenish", replenish.getClass().getSimpleName());
        // the pick is kept for the customer's location (the route book flags no item for an inventory count)
        try (android.database.Cursor c = VisitSteps.query("SELECT ItemNumber, PickQty, CustomerID, MerchLocationID FROM RtPickList")) {
            assertTrue(c.moveToFirst());
            assertEquals(2001, c.getInt(0));
            assertEquals(6, c.getDouble(1), 0.001);
            assertEquals(1001, c.getInt(2));
            assertEquals(MerchandiseLocation.locations.get(cooler).getLocationId(), c.getInt(3));
            assertEquals(1, c.getCount());
        }
    }
}
