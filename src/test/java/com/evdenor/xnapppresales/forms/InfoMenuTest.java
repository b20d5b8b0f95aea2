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

/** The main menu's Info entry lists the information screens; product information lists the route's products. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuTest {

    @Test
    public void productInformationListsTheRoutesProducts() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, InfoMenu.class)); // the menu's Info item
        Activity info = AppRun.next(main);
        String shown = AppRun.screen(info);
        assertTrue(shown, shown.contains(info.getString(R.string.TitleText_ProductInfo))
                && shown.contains(info.getString(R.string.TitleText_TPRInfo)));

        shadowOf((ListView) info.findViewById(R.id.lv_Menu)).performItemClick(1);
        AppRun.idle(300);
        Activity products = AppRun.next(info);
        assertEquals("ProductInfo", products.getClass().getSimpleName());
        AppRun.idle(1500); // the list loads in the background; the count shows all six products
        shown = AppRun.screen(products);
        assertTrue(shown, shown.contains("Cola 330ml x24") && shown.contains(": 6"));
    }

    /** On a route with the second customer screens (BeatSelectionMode 1), customer information shows each customer's code. */
    @Test
    public void customerInformationShowsTheCustomersCode() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL("UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'BeatSelectionMode'");
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, InfoMenu.class)); // the menu's Info item
        Activity info = AppRun.next(main);
        shadowOf((ListView) info.findViewById(R.id.lv_Menu)).performItemClick(0);
        AppRun.idle(300);
        Activity customers = AppRun.next(info);
        assertEquals("CustomerInformationv2", customers.getClass().getSimpleName());
        android.widget.ExpandableListView list = customers.findViewById(android.R.id.list);
        android.view.View row = list.getExpandableListAdapter().getGroupView(0, false, null, list); // the first listed, the walk-in customer
        assertEquals("C1004 Cash Customer", ((android.widget.TextView) row.findViewById(R.id.tvCustomerCode)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.tvCustomerName)).getText());
    }

    /** In English, customer information shows a customer's name, not its second-language name. */
    @Test
    public void customerInformationShowsTheEnglishName() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0)) {
            route.execSQL("UPDATE RtCustomer SET CustomerNameA = 'Kunde Bar' WHERE CustomerID = 1004"); // Cash Customer, listed first
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, InfoMenu.class));
        Activity info = AppRun.next(main);
        shadowOf((ListView) info.findViewById(R.id.lv_Menu)).performItemClick(0);
        AppRun.idle(300);
        Activity customers = AppRun.next(info);
        assertEquals("CustomerInformation", customers.getClass().getSimpleName());
        android.widget.ExpandableListView list = customers.findViewById(android.R.id.list);
        android.view.View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Cash Customer", ((android.widget.TextView) row.findViewById(R.id.tvCustCode)).getText().toString()); // was Kunde Bar
    }
}
