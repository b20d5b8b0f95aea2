package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import app.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The depot's (warehouse) stock, listed per item with its batches added up, and printed. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseStockTest {

    @Test
    public void theWarehouseStockIsListedAndPrinted() throws Exception {
        File printed = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", printed.getPath());
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) { // another route's warehouse (WH2) also holds P2001
            route.execSQL("INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (2, 2001, NULL, 77)");
        }
        // a paired printer, picked in the settings
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDR", "001122334455").putString("BTPRINTERADDRESS", "001122334455").apply();
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");

        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 dc = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 6) dc = item;
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(dc);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        WarehouseStock stock = (WarehouseStock) AppRun.next(menu);
        AppRun.idle(1500);

        HashMap<String, String> quantities = new HashMap<>();
        for (HashMap<String, String> row : WarehouseStock.stockItems) quantities.put(row.get("ItemCode"), row.get("DisplayQuantity"));
        assertEquals(6, quantities.size());
        assertEquals("the route's warehouse only", 400, Double.parseDouble(quantities.get("P2001")), 0.001);
        assertEquals("both batches of P2005", 150, Double.parseDouble(quantities.get("P2005")), 0.001);

        stock.btnPrint_Click();
        AppRun.idle(3000);
        StringBuilder out = new StringBuilder();
        File[] files = printed.listFiles();
        if (files != null) for (File f : files) out.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        assertTrue("printed: " + out, out.indexOf("P2001") >= 0 || out.indexOf("Cola 330ml") >= 0);
    }
}
