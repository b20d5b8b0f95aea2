package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import app.model.MenuItem2;
import app.model.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A stock (load) request for the coming days, listing the van's stock and the plan, entered per item, saved and printed. */
@RunWith(RobolectricTestRunner.class)
public class LoadRequestTest {

    static void toolbar(Activity screen, int item) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = screen.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(item, 0);
        AppRun.idle(300);
    }

    /**
     * A paired printer, picked in the settings; salesman 101 logged in, the round started (the van not loaded) and the
     * inventory menu opened from the main menu.
     */
    private static InventoryMenu inventoryMenuWithAPairedPrinter() {
        android.bluetooth.BluetoothDevice printer = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(printer));
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDR", "001122334455").putString("BTPRINTERADDRESS", "001122334455").apply();
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        AppRun.startDay(AppRun.mainMenu, "1100");
        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        return (InventoryMenu) AppRun.next(main);
    }

    @Test
    public void theRequestedQuantityIsSaved() throws Exception {
        File printed = java.nio.file.Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", printed.getPath());
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        InventoryMenu menu = inventoryMenuWithAPairedPrinter(); // the round started, the van not loaded
        MenuItem2 request = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 2) request = item;
        assertTrue("stock requests are offered before the round", request.enabled);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(request);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);

        Activity carry = AppRun.next(menu);
        assertEquals("LRCarryLoad", carry.getClass().getSimpleName());
        ((EditText) carry.findViewById(R.id.etNoOfDays)).setText("1"); // tomorrow's load
        toolbar(carry, R.id.item_next);
        LoadRequest lr = (LoadRequest) AppRun.next(carry);
        assertEquals(1, AppRun.lastIntent.getIntExtra(LoadRequest.CARRY_DAYS_KEY, -1));
        AppRun.idle(1500);
        StringBuilder planned = new StringBuilder();
        for (StockItem shown : lr.displayItems) {
            planned.append(shown.getItemCode()).append('=').append((int) shown.getLoadQtyText()).append('/').append((int) shown.getAvgSales()).append(' ');
        }
        // tomorrow's load plan / the van's stock (the shipped 40 of P2001)
        assertEquals("P2001=20/40 P2004=15/0 P2006=10/0 ", planned.toString());

        toolbar(lr, R.id.item_next); // nothing requested yet: nothing to save
        assertFalse(lr.isFinishing());

        lr.selectGroup(0); // P2001
        StockItem item = lr.displayItems.get(0);
        lr.onValueChanged("12");
        lr.selectGroup(1); // P2004
        lr.onValueChanged("7");
        toolbar(lr, R.id.item_next);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(lr.getString(R.string.LblText_SAVEAndPRINT), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Save and print
        AppRun.idle(3000);
        assertTrue(AppRun.screen(lr), lr.isFinishing());
        StringBuilder out = new StringBuilder();
        File[] files = printed.listFiles();
        if (files != null) for (File f : files) out.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
        // each line's price and amount: 12 x 12.00 = 144.00, 7 x 5.40 = 37.80; 144.00 + 37.80 = 181.80
        assertTrue("printed: " + out, out.toString().matches("(?s).*P2001.*12\\s+12\\.00\\s+144\\.00.*P2004.*7\\s+5\\.40\\s+37\\.80.*Total Request Value\\s+181\\.80.*"));

        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 8 AND ItemNumber = ?",
                new String[]{String.valueOf(item.getItemNumber())});
        assertTrue("the request is saved", c.moveToFirst());
        assertEquals(item.getQty(), c.getDouble(0), 0.001);
        assertTrue(c.getDouble(0) > 0);
        c.close();
        route.close();
    }

    @Test
    public void eachRowShowsTheVansStockAfterTheLoadOutAndASale() throws Exception {
        // stock requests on the road (StockRequestFlag 1, as the server sends it): the van kept 40/30/48/20 and loaded
        // P2001 20, P2004 15, P2006 10; 1003's PO-7002, 4 of P2002 (4 x 10.50 = 42.00), delivered for 20 cash + 22 cheque
        com.evdenor.xnapppresales.forms.OperationMenu visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1003,
                "UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'StockRequestFlag'");
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.sellPresold(visit, "20", "22");
        visit.onSwipeRight(); // the visit ends
        AppRun.idle(300);
        AppRun.mainMenu.startActivityForResult(new Intent(AppRun.mainMenu, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(AppRun.mainMenu);
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.click(menu, com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.byAction(menu, 2));
        Activity carry = AppRun.next(menu);
        toolbar(carry, R.id.item_next);
        LoadRequest lr = (LoadRequest) AppRun.next(carry);
        AppRun.idle(1500);
        filter(lr, 2, "ALL"); // every item, not only the plan's P2001, P2004, P2006
        StringBuilder stock = new StringBuilder();
        for (StockItem shown : lr.displayItems) stock.append(shown.getItemCode()).append('=').append((int) shown.getAvgSales()).append(' ');
        // kept + loaded - sold: 40 + 20 = 60, 30 - 4 = 26, 48, 0 + 15 = 15, 20, 0 + 10 = 10
        assertEquals("P2001=60 P2002=26 P2003=48 P2004=15 P2005=20 P2006=10 ", stock.toString());
    }

    /**
     * The request's Filter as a salesman uses it: Filter, in each of the {@code levelAndEntry} pairs' level (0 the
     * product categories, 1 the brands, 2 the items: ALL, requested or with stock) the entry of that name, then Done;
     * returns the items then listed as "code ".
     */
    static String filter(LoadRequest lr, Object... levelAndEntry) {
        lr.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(0)); // Filter
        Intent sent = shadowOf(lr).peekNextStartedActivityForResult().intent;
        com.evdenor.xnapppresales.forms.FilterHierarchy filter = (com.evdenor.xnapppresales.forms.FilterHierarchy) AppRun.next(lr);
        android.widget.ExpandableListView levels = filter.getExpandableListView();
        for (int i = 0; i < levelAndEntry.length; i += 2) {
            int level = (Integer) levelAndEntry[i];
            java.util.ArrayList<com.evdenor.xnapppresales.database.DbCategoryBase> entries = com.evdenor.xnapppresales.forms.FilterHierarchy.hierarchyLevels.get(level);
            int at = 0;
            while (!levelAndEntry[i + 1].equals(entries.get(at).getCategoryDescription())) at++;
            levels.expandGroup(level);
            filter.getExpandableListAdapter().getChildView(level, at, false, null, levels).findViewById(R.id.lstTitle).performClick();
        }
        filter.btnReturnResponse(null); // Done
        shadowOf(lr).receiveResult(sent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        new android.app.Instrumentation().callActivityOnDestroy(filter); // finished: gone as on a device
        AppRun.idle(300);
        StringBuilder listed = new StringBuilder();
        for (StockItem shown : lr.displayItems) listed.append(shown.getItemCode()).append(' ');
        return listed.toString();
    }

    @Test
    public void theFilterListsACategorysAndABrandsProducts() throws Exception {
        // the van loaded with all six; stock requests on the road (StockRequestFlag 1, as the server would send it)
        InventoryMenu menu = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad("UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'StockRequestFlag'");
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.click(menu, com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.byAction(menu, 2));
        Activity carry = AppRun.next(menu);
        toolbar(carry, R.id.item_next);
        LoadRequest lr = (LoadRequest) AppRun.next(carry);
        AppRun.idle(1500);
        // every item (the third level's ALL): the six products, each once
        assertEquals("P2001 P2002 P2003 P2004 P2005 P2006 ", filter(lr, 2, "ALL"));
        // the category Water: P2003 Still Water and P2004 Sparkling Water
        assertEquals("P2003 P2004 ", filter(lr, 0, "Water"));
        // the brand Kola King with every category: P2001; the brand Aqua Pura: P2003, P2004
        assertEquals("P2001 ", filter(lr, 0, "ALL", 1, "Kola King"));
        assertEquals("P2003 P2004 ", filter(lr, 1, "Aqua Pura"));
    }

    /** The add screen's Filter: the category Water picked and Done lists its P2003 and P2004 alone. */
    @Test
    public void theAddScreensFilterListsACategorysProducts() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        AppRun.mainMenu.startActivity(new Intent(AppRun.mainMenu, LoadRequestAdd.class));
        LoadRequestAdd add = (LoadRequestAdd) AppRun.next(AppRun.mainMenu);
        add.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(1)); // Filter
        Intent sent = shadowOf(add).peekNextStartedActivityForResult().intent;
        com.evdenor.xnapppresales.forms.FilterHierarchy filter = (com.evdenor.xnapppresales.forms.FilterHierarchy) AppRun.next(add);
        android.widget.ExpandableListView levels = filter.getExpandableListView();
        int water = 0;
        while (!"Water".equals(com.evdenor.xnapppresales.forms.FilterHierarchy.hierarchyLevels.get(0).get(water).getCategoryDescription())) water++;
        levels.expandGroup(0);
        filter.getExpandableListAdapter().getChildView(0, water, false, null, levels).findViewById(R.id.lstTitle).performClick();
        filter.btnReturnResponse(null); // Done
        shadowOf(add).receiveResult(sent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.idle(300);
        StringBuilder listed = new StringBuilder();
        for (StockItem shown : ((LoadRequestAdd.ItemListAdapter) add.expandableList.getExpandableListAdapter()).items)
            listed.append(shown.getItemCode()).append(' ');
        assertEquals("P2003 P2004 ", listed.toString()); // was every product: the pick was dropped
    }

    /** In shift mode (location parameter 43) the printed request warns when its value passes the route's load limit. */
    @Test
    public void inShiftsARequestOverTheLoadLimitPrintsTheWarning() throws Exception {
        File printed = java.nio.file.Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", printed.getPath());
        AppRun.startServer();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (43, '1')"); // shifts, as the server would send it
        route.close();
        InventoryMenu menu = inventoryMenuWithAPairedPrinter();
        com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.click(menu, com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.byAction(menu, 2));
        Activity carry = AppRun.next(menu);
        ((EditText) carry.findViewById(R.id.etNoOfDays)).setText("1");
        toolbar(carry, R.id.item_next);
        LoadRequest lr = (LoadRequest) AppRun.next(carry);
        AppRun.idle(1500);

        lr.selectGroup(0); // P2001 at 12.00
        lr.onValueChanged("500");
        toolbar(lr, R.id.item_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Save and print
        AppRun.idle(3000);
        StringBuilder out = new StringBuilder();
        File[] files = printed.listFiles();
        if (files != null) for (File f : files) out.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
        // 500 x 12.00 = 6000.0 against the route's MaxLoadLimit of 5000: over by 1000.0
        assertTrue("printed: " + out, out.toString().matches("(?s).*LOAD LIMIT EXCEEDED BY 1000\\.0\r\n.*Total Request Value +6000\\.0.*"));
    }
}
