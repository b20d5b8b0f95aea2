package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;
import com.evdenor.xnappsales.ulca.R;

import app.data.AppDataGateway;
import app.data.DbCommon;
import app.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A load transfer to a warehouse, authorised by the area supervisor (the depot checker may not). */
@RunWith(RobolectricTestRunner.class)
public class LoadTransferTest {

    @Test
    public void onlyTheSupervisorOpensTheTransferToTheChosenWarehouse() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad(); // the app's own load-out: P2006 10 loaded
        MenuItem2 transfer = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 3) transfer = item;
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(transfer);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        TransferLocation location = (TransferLocation) AppRun.next(menu);

        ListView locations = location.findViewById(R.id.listView_TransferLocation);
        assertTrue("the warehouses are listed", locations.getAdapter().getCount() > 0);
        locations.performItemClick(locations.getChildAt(0), 0, 0);
        AppRun.idle(300);
        String chosen = location.selectedLocationId;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        ((Toolbar) location.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);

        Intent toChecker = shadowOf(location).peekNextStartedActivityForResult().intent;
        Checker checker = (Checker) AppRun.next(location);
        assertEquals(2, AppRun.lastIntent.getByteExtra(Checker.userTypeExtra, (byte) 0));
        ((EditText) checker.findViewById(R.id.etUserName)).setText("checker");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("4321");
        checker.btnOk(null);
        AppRun.idle(300);
        assertFalse("the depot checker cannot authorise a transfer", checker.isFinishing());
        ((EditText) checker.findViewById(R.id.etUserName)).setText("super");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("8765");
        checker.btnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        shadowOf(location).receiveResult(toChecker, Activity.RESULT_OK, shadowOf(checker).getResultIntent());
        AppRun.idle(300);

        Activity transferScreen = AppRun.next(location);
        assertEquals("LoadTransferMainV1", transferScreen.getClass().getSimpleName());
        assertEquals(Integer.parseInt(chosen), AppRun.lastIntent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_ID", -1));
        assertEquals(0, AppRun.lastIntent.getByteExtra("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_TYPE", (byte) 9));
        assertTrue(location.isFinishing());

        // off-load 2 of P2006 (loaded today) with the keypad's digit key, save, print
        LoadTransferMainV1 screen = (LoadTransferMainV1) transferScreen;
        android.support.v4.app.Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + screen.pager.getCurrentItem());
        app.reports.order.LoadTransferTabFragment tab = (app.reports.order.LoadTransferTabFragment) page;
        assertEquals("the off-load tab", 2, tab.groupType);
        android.widget.ListView rows = app.reports.order.LoadTransferTabFragment.getListView(tab); // laid out tall enough for every row
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        StringBuilder listed = new StringBuilder();
        for (java.util.HashMap<String, String> item : LoadTransferMainV1.offLoadItems) {
            listed.append(item.get("ItemCode")).append('=').append((int) Double.parseDouble(item.get("StockQty"))).append(' ');
        }
        assertEquals("the van's stock", "P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", listed.toString());
        app.reports.order.LoadTransferTabFragment.selectRow(tab, 5);
        AppRun.idle(200);
        assertEquals("2006", LoadTransferMainV1.offLoadItems.get(5).get("ItemNumber"));
        screen.findViewById(R.id.btnKeyPad2).performClick();
        AppRun.idle(200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(AppRun.clickToolbarItem(screen, R.id.item_next)); // Done
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        java.io.File printout = new java.io.File(app.util.AppConstants.storagePath, "LoadTransfer.txt");
        printout.delete();
        screen.btnPrint(null);
        AppRun.idle(500);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);

        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(screen).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = route.rawQuery("SELECT TransferOut FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2006", null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getDouble(0), 0.001);
        c.close();
        c = route.rawQuery("SELECT DocumentPrefix || '-' || DocumentNumber FROM RtInventoryTransactionControl WHERE TransactionType = 2", null);
        assertTrue(c.moveToFirst());
        String document = c.getString(0);
        c.close();
        route.close();
        assertTrue(document + " in " + printed, printed.contains(document));
        // 10 - 2 = 8 on the current stock screen and in the invoice's van stock
        assertEquals("P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=8 ", InventoryMenuTest.vanStock(menu));
        assertEquals(8, DbCommon.getAllVanStock(menu).get("2006"), 0.001);
    }

    @Test
    public void anAddOnOfAProductNotOnTheVanIsStoredAsItsTransferIn() throws Exception {
        // the server's new product P2000, in the warehouse (40) but not loaded on the van
        InventoryMenu menu = InventoryMenuTest.onTheRoad(
                "INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, UnitsOfMeasure, ItemTypeCode, IsBUOM,"
                + " IsActive, Numerator, Denominator, DefaultDebitPrice, Weight, Volume, IsBatchManaged)"
                + " VALUES (2000, 'P2000', 'Orange Juice 1l x6', 'Orange Juice 1l x6', 'CS', 1, 1, 1, 6, 1, 7.20, 6.3, 0.007, 0)",
                "INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2000, NULL, 40)");
        LoadTransferMainV1 screen = toTheFirstWarehouse(menu);

        // the add-on tab: add 3 of P2000 with the keypad's digit key, save
        screen.pager.setCurrentItem(LoadTransferMainV1.addOnTabIndex);
        AppRun.idle(300);
        assertEquals("the add-on tab", 3, firstRowSelected(screen).groupType);
        assertEquals("2000", LoadTransferMainV1.addOnItems.get(0).get("ItemNumber"));
        screen.findViewById(R.id.btnKeyPad3).performClick();
        save(screen);

        // a new route inventory row for P2000: TransferIn 3, every other quantity 0
        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(screen).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = route.rawQuery("SELECT ItemCodeINV, TransferIn, TransferOut, LoadQty, CheckOutUser FROM RtRouteInventory"
                + " WHERE InventoryKey = 2 AND ItemNumber = 2000", null);
        assertTrue("no route inventory row for P2000", c.moveToFirst());
        assertEquals("P2000 3.0 0.0 0.0 0", c.getString(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getDouble(3) + " " + c.getInt(4));
        c.close();
        route.close();
        // on the current stock screen beside the van's load: 3 + the loaded 60, 30, 48, 15, 20, 10
        assertEquals("P2000=3 P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", InventoryMenuTest.vanStock(menu));
    }

    /** 12 keyed for P2001, plus gives 13, backspace leaves 1 and 5 is keyed: 15 leave the van. */
    @Test
    public void aQuantityCorrectedOnTheKeypadIsTransferredAsKeyed() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad(); // P2001 60 on the van
        LoadTransferMainV1 screen = toTheFirstWarehouse(menu);
        firstRowSelected(screen);
        assertEquals("2001", LoadTransferMainV1.offLoadItems.get(0).get("ItemNumber"));
        screen.findViewById(R.id.btnKeyPad1).performClick();
        screen.findViewById(R.id.btnKeyPad2).performClick();
        screen.btnKeyPadPlus(null); // 13
        screen.btnKeyPadBackSpace(null); // 1
        screen.findViewById(R.id.btnKeyPad5).performClick();
        AppRun.idle(200);
        assertEquals("15", ((EditText) screen.findViewById(R.id.edtKeypadValue)).getText().toString());
        save(screen);

        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(screen).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = route.rawQuery("SELECT TransferOut FROM RtRouteInventory WHERE InventoryKey = 2 AND ItemNumber = 2001", null);
        assertTrue(c.moveToFirst());
        assertEquals(15, c.getDouble(0), 0.001); // was 5: the 5 replaced the corrected 1
        c.close();
        route.close();
    }

    /** With a keypad minimum of 10, 15 is keyed digit by digit: the 1 on the way is not refused. */
    @Test
    public void aQuantityAboveTheKeypadsMinimumIsKeyedDigitByDigit() throws Exception {
        LoadTransferMainV1 screen = toTheFirstWarehouse(InventoryMenuTest.onTheRoad());
        firstRowSelected(screen);
        screen.minValue = 10;
        screen.findViewById(R.id.btnKeyPad1).performClick();
        screen.findViewById(R.id.btnKeyPad5).performClick();
        AppRun.idle(200);
        assertEquals("15", ((EditText) screen.findViewById(R.id.edtKeypadValue)).getText().toString()); // was 0: each digit alone is below 10
    }

    /** Transfer, the first warehouse, Next, authorised by the area supervisor (super / 8765): the transfer screen. */
    static LoadTransferMainV1 toTheFirstWarehouse(InventoryMenu menu) {
        MenuItem2 transfer = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 3) transfer = item;
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(transfer);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        TransferLocation location = (TransferLocation) AppRun.next(menu);
        ListView locations = location.findViewById(R.id.listView_TransferLocation);
        locations.performItemClick(locations.getChildAt(0), 0, 0);
        AppRun.idle(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((Toolbar) location.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(300);
        Intent toChecker = shadowOf(location).peekNextStartedActivityForResult().intent;
        Checker checker = (Checker) AppRun.next(location);
        ((EditText) checker.findViewById(R.id.etUserName)).setText("super");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("8765");
        checker.btnOk(null);
        shadowOf(location).receiveResult(toChecker, Activity.RESULT_OK, shadowOf(checker).getResultIntent());
        AppRun.idle(300);
        return (LoadTransferMainV1) AppRun.next(location);
    }

    /** The shown tab, its rows laid out tall enough for every row, its first row selected. */
    static app.reports.order.LoadTransferTabFragment firstRowSelected(LoadTransferMainV1 screen) {
        app.reports.order.LoadTransferTabFragment tab = (app.reports.order.LoadTransferTabFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + screen.pager.getCurrentItem());
        ListView rows = app.reports.order.LoadTransferTabFragment.getListView(tab);
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        app.reports.order.LoadTransferTabFragment.selectRow(tab, 0);
        AppRun.idle(200);
        return tab;
    }

    /** Done, and Yes to saving. */
    static void save(LoadTransferMainV1 screen) {
        AppRun.idle(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(AppRun.clickToolbarItem(screen, R.id.item_next)); // Done
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
    }
}
