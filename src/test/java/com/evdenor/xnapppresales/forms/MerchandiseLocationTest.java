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

/** The stock check lists the visited customer's merchandising locations and opens one (MerchandiseLocation → MerchandiseStockCheck),
 * lists its products by item; the location's planogram shows its shelf's items (MerchandisePlanogram → ShelfDetails); a product's
 * count and pick entered on its details are kept, the pick list lists the pick, and the quantity after replenishing is kept
 * and shown in the stock review (MerchandisePickList → MerchandiseReplenish → StockReview). */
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
        new android.app.Instrumentation().callActivityOnDestroy(details); // finished, so gone as on a device

        // the cooler's planogram: its shelf opens with the shelf's two items
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(2));
        AppRun.idle(300);
        Activity planogram = AppRun.next(check);
        ReportsMainV1Test.tapRow(planogram.findViewById(R.id.listView_Planogram), 0);
        ShelfDetails shelf = (ShelfDetails) AppRun.next(planogram);
        assertEquals(2, shelf.rows.size());
        assertEquals("Cola 330ml x24", shelf.rows.get(0).get(shelf.columnKeys[0]));
        assertEquals(4, Double.parseDouble(shelf.rows.get(0).get(shelf.columnKeys[1])), 0.001); // its facings

        // done on the last location: the count is kept, the pick list lists the pick, then replenishment
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals(12, Double.parseDouble(VisitRun.query("SELECT TotalQtyBefore FROM RtStockCheck WHERE ItemNumber = 2001 AND MerchLocationID = 2")), 0.001);
        Activity pick = AppRun.next(check);
        assertEquals(AppRun.screen(pick), "MerchandisePickList", pick.getClass().getSimpleName());
        assertEquals(1, ((MerchandisePickList) pick).items.size());
        assertEquals("2001", ((MerchandisePickList) pick).items.get(0).get(MerchandisePickList.pickColumns[0]));
        assertEquals(6, Double.parseDouble(((MerchandisePickList) pick).items.get(0).get(MerchandisePickList.pickColumns[2])), 0.001);
        ((MerchandisePickList) pick).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        Activity replenish = AppRun.next(pick);
        assertEquals(AppRun.screen(replenish), "MerchandiseReplenish", replenish.getClass().getSimpleName());
        // the pick is kept for the customer's location
        try (android.database.Cursor c = VisitSteps.query("SELECT ItemNumber, PickQty, CustomerID, MerchLocationID FROM RtPickList")) {
            assertTrue(c.moveToFirst());
            assertEquals(2001, c.getInt(0));
            assertEquals(6, c.getDouble(1), 0.001);
            assertEquals(1001, c.getInt(2));
            assertEquals(MerchandiseLocation.locations.get(cooler).getLocationId(), c.getInt(3));
            assertEquals(1, c.getCount());
        }

        // replenishment walks the locations: the main shelf has no count, the cooler lists the counted cola
        ((MerchandiseReplenish) replenish).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        assertEquals("Cooler", ((MerchandiseReplenish) replenish).currentLocation.getLocationName());
        assertEquals(1, MerchandiseReplenish.itemStockRows.size());
        assertEquals("P2001", MerchandiseReplenish.itemStockRows.get(0).getItemCode());
        ((MerchandiseReplenish) replenish).handleCustomMenuItem(new RoboMenuItem(126)); // by items
        AppRun.idle(300);
        android.widget.ListView replenished = replenish.findViewById(R.id.lvReplenish);
        replenished.getAdapter().getView(0, null, replenished).findViewById(R.id.lstRow1).performClick();
        AppRun.idle(300);
        Activity after = AppRun.next(replenish);
        MerchandiseStockDetails.totalQtyEdit.setText("18"); // 12 counted + the 6 picked
        ((MerchandiseStockDetailsMainV1) after).btnDone(null);
        AppRun.idle(300);
        org.robolectric.Shadows.shadowOf(replenish).receiveResult(AppRun.lastIntent, org.robolectric.Shadows.shadowOf(after).getResultCode(),
                org.robolectric.Shadows.shadowOf(after).getResultIntent());
        AppRun.idle(300);
        ((MerchandiseReplenish) replenish).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals(18, Double.parseDouble(VisitRun.query("SELECT TotalQtyAfter FROM RtStockCheck WHERE ItemNumber = 2001 AND MerchLocationID = 2")), 0.001);
        StockReview review = (StockReview) AppRun.next(replenish);
        assertEquals(1, review.items.size());
        assertEquals("P2001", review.items.get(0).get(review.columnKeys[0]));
        assertEquals(12, Double.parseDouble(review.items.get(0).get(review.columnKeys[2])), 0.001); // before
        assertEquals(18, Double.parseDouble(review.items.get(0).get(review.columnKeys[3])), 0.001); // after
        // the review opens on its brand view: the counted cola under its brand, Soft drinks (1): 12 before, 12 + 6 = 18 after
        assertEquals(1, review.stockListView.getAdapter().getCount());
        assertEquals("1/Soft drinks", review.brands.get(0).get(review.columnKeys[0]) + "/" + review.brands.get(0).get(review.columnKeys[1]));
        assertEquals(12, Double.parseDouble(review.brands.get(0).get(review.columnKeys[2])), 0.001);
        assertEquals(18, Double.parseDouble(review.brands.get(0).get(review.columnKeys[3])), 0.001);
    }

    @Test
    public void aStatusPickedOnTheStatusSpinnerNarrowsTheItems() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity locations = VisitSteps.open(menu, 0);
        ReportsMainV1Test.tapRow(locations.findViewById(R.id.lv_MainMenu), 0);
        MerchandiseStockCheck check = (MerchandiseStockCheck) AppRun.next(locations);
        check.handleCustomMenuItem(new RoboMenuItem(126)); // by items
        AppRun.idle(300);
        int flagged = 0;
        for (MerchandiseStockCheck.ItemStock item : MerchandiseStockCheck.itemStockList) if ("1".equals(item.getInvCheckFlag())) flagged++;
        assertTrue(flagged > 0);

        check.spinnerStatus.setSelection(1); // Inv Check, without the filter screen
        AppRun.idle(300);
        assertEquals("Inv Check", check.txtSpnStatus.getText().toString());
        assertEquals(flagged, ((android.widget.ListView) check.findViewById(R.id.lvStockCheck)).getAdapter().getCount());
    }

    @Test
    public void aReorderTickedOnTheSearchedPickListKeepsToItsProduct() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity locations = VisitSteps.open(menu, 0);
        int cooler = -1;
        for (int i = 0; i < MerchandiseLocation.locations.size(); i++) {
            if ("Cooler".equals(MerchandiseLocation.locations.get(i).getLocationName())) cooler = i;
        }
        ReportsMainV1Test.tapRow(locations.findViewById(R.id.lv_MainMenu), cooler);
        Activity check = AppRun.next(locations);
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(126)); // by items
        AppRun.idle(300);
        // a pick for the cola (first) and one for the lemon soda (second)
        android.widget.ListView stock = check.findViewById(R.id.lvStockCheck);
        for (int i = 0; i < 2; i++) {
            stock.getAdapter().getView(i, null, stock).findViewById(R.id.lstRow1).performClick();
            AppRun.idle(300);
            Activity details = AppRun.next(check);
            MerchandiseStockDetails.pickQtyEdit.setText("6");
            ((MerchandiseStockDetailsMainV1) details).btnDone(null);
            AppRun.idle(300);
            org.robolectric.Shadows.shadowOf(check).receiveResult(AppRun.lastIntent, org.robolectric.Shadows.shadowOf(details).getResultCode(),
                    org.robolectric.Shadows.shadowOf(details).getResultIntent());
            AppRun.idle(300);
            new android.app.Instrumentation().callActivityOnDestroy(details);
        }
        ((MerchandiseStockCheck) check).handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        MerchandisePickList pick = (MerchandisePickList) AppRun.next(check);
        pick.handleCustomMenuItem(new RoboMenuItem(126)); // by items
        AppRun.idle(300);
        assertEquals(2, pick.items.size());

        // searched for the lemon soda, its only row's reorder is ticked, then done
        pick.onSearchQueryChanged("Lemon");
        android.widget.ListView list = pick.findViewById(R.id.lv_picklist);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.ChkIcon).performClick();
        pick.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(300);
        assertEquals("0", VisitRun.query("SELECT IsReordered FROM RtPickList WHERE ItemNumber = 2001"));
        assertEquals("1", VisitRun.query("SELECT IsReordered FROM RtPickList WHERE ItemNumber = 2002"));
    }

    /** In hierarchy round mode a category picked on the first spinner keeps that spinner's list and lists its brands on the second. */
    @Test
    public void aCategoryPickedInHierarchyModeListsItsBrands() throws Exception {
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0)) {
            db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (46, '1')"); // categories from the product hierarchy
            db.execSQL("INSERT INTO xdProductHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level)"
                    + " VALUES ('11', 'Kola King', 'Kola King', 2), ('12', 'Zesty', 'Zesty', 2)");
        }
        Activity locations = VisitSteps.open(VisitSteps.merchandizeMenu(1001), 0);
        ReportsMainV1Test.tapRow(locations.findViewById(R.id.lv_MainMenu), 0);
        MerchandiseStockCheck check = (MerchandiseStockCheck) AppRun.next(locations);
        check.handleCustomMenuItem(new RoboMenuItem(126)); // by items
        AppRun.idle(300);
        assertEquals(4, check.spinnerCategory1.getAdapter().getCount()); // All, Snacks, Soft drinks, Water
        check.spinnerCategory1.setSelection(2);
        AppRun.idle(300);
        assertEquals("Soft drinks", check.spinnerCategory1.getSelectedItem());
        assertEquals(3, check.spinnerCategory2.getAdapter().getCount()); // All, Kola King, Zesty
        assertEquals("Zesty", check.spinnerCategory2.getAdapter().getItem(2));
    }
}
