package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdenor.xnapppresales.AppRun;

import app.model.CustomerDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day's customer list, searched by name and by a scanned customer barcode. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSelectionTest {

    @Test
    public void searchNarrowsTheListAndAScannedCodeOpensItsCustomer() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class)); // the van-sales Round item
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        assertEquals(4, list.shownCustomers.size());

        list.onSearchQueryChanged("harbour"); // typed in the toolbar's search view
        AppRun.idle(200);
        assertEquals("[Harbour Kiosk]", names(list));
        list.onSearchQueryChanged("");
        AppRun.idle(200);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        assertTrue(AppRun.clickToolbarItem(list, 2)); // Scan customer
        AppRun.idle(200);
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("ContinuousCaptureActivity", scan.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9990000010035"));
        AppRun.idle(300);

        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerProfile.class.getName(), profile.getComponent().getClassName());
        CustomerDetails customer = (CustomerDetails) profile.getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
        assertEquals(1003, customer.getCustomerId());
        assertTrue(CustomerSelection.scannedByProduct);
    }

    /** A customer with no perfect-store status (no display indicator) is still found by its name. */
    @Test
    public void aCustomerWithoutADisplayIndicatorIsFoundByName() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("DELETE FROM RtPerfectStoreStatus WHERE CustomerID = 1002");
        db.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        list.onSearchQueryChanged("harbour");
        AppRun.idle(200);
        assertEquals("[Harbour Kiosk]", names(list));
    }

    @Test
    public void theFilterNarrowsTheListToACategory() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        assertTrue(AppRun.clickToolbarItem(list, 1)); // Filter
        Intent filterIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        FilterHierarchy filter = (FilterHierarchy) AppRun.next(list);
        android.widget.ExpandableListView levels = filter.getExpandableListView();
        levels.expandGroup(0); // the first customer category level
        AppRun.idle(100);
        int kiosk = 0;
        while (!"Kiosk".equals(FilterHierarchy.hierarchyLevels.get(0).get(kiosk).getCategoryDescription())) kiosk++;
        filter.getExpandableListAdapter().getChildView(0, kiosk, false, null, levels)
                .findViewById(com.evdenor.xnappsales.ulca.R.id.lstTitle).performClick(); // its row
        filter.btnReturnResponse(null); // Done
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.idle(300);
        assertEquals("[Harbour Kiosk, Cash Customer]", names(list)); // the two kiosks
    }

    /** The status row Unserviced keeps the customers not yet served: all four at the start of the day. */
    @Test
    public void theStatusRowUnservicedKeepsTheUnservedCustomers() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        CustomerSelection list = (CustomerSelection) AppRun.next(main);
        assertEquals("Unserviced", list.statusSpinner.getItemAtPosition(5).toString());
        list.statusSpinner.setSelection(5);
        AppRun.idle(300);
        assertEquals(4, list.shownCustomers.size());
    }

    /** The names of the customers the list shows, in its order. */
    static String names(CustomerSelection list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (CustomerDetails customer : list.shownCustomers) names.add(customer.getCustomerName());
        return names.toString();
    }
}
