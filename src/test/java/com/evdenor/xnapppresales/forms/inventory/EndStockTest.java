package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import app.model.MenuItem2;
import app.model.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** After the load-out and the load-in (state 4) the van's end stock is listed per item and printed. */
@RunWith(RobolectricTestRunner.class)
public class EndStockTest {

    /** The day's van loaded through the app's load-out, then unloaded through its in-load, each count as expected (state 4). */
    public static void unloaded(String... settings) throws Exception {
        InventoryMenu menu = com.evdenor.xnapppresales.forms.menu.InventoryMenuTest.onTheRoad(settings);
        LoadSheetAdjTest.done(LoadInTest.inLoad(menu)); // nothing counted short
        LoadInTest.yes();
        menu.finish();
    }

    @Test
    public void theEndStockIsListedAndPrinted() throws Exception {
        // a paired printer, picked in the settings
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDR", "001122334455").putString("BTPRINTERADDRESS", "001122334455").apply();
        unloaded();
        File printed = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", printed.getPath());
        Activity main = AppRun.mainMenu;

        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 stock = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 4) stock = item;
        assertEquals(menu.getString(R.string.MenuBtnText_EndStock), stock.text);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(stock);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        EndStock end = (EndStock) AppRun.next(menu);
        AppRun.idle(500);

        HashMap<String, Double> quantities = new HashMap<>();
        for (StockItem item : end.items) quantities.put(item.getItemCode(), item.getQty());
        assertEquals(60, quantities.get("P2001"), 0.001); // 40 carried + 20 loaded, none sold
        assertEquals(48, quantities.get("P2003"), 0.001); // 48 carried, none loaded

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = end.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.toolbar_Print, 0);
        AppRun.idle(3000);
        StringBuilder out = new StringBuilder();
        File[] files = printed.listFiles();
        if (files != null) for (File f : files) out.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        System.clearProperty("printer.out"); // the later tests' printers write to target/printer-out again
        assertTrue("printed: " + out, out.indexOf("P2001") >= 0 || out.indexOf("Cola 330ml") >= 0);
    }

    @Test
    public void theA4OptionWritesTheEndStockAsAPdf() throws Exception {
        // A4 printing on (licence note 502, 570), as the server sets it
        unloaded("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'LICENSE_A4_PRINT'), (570, '1')");
        Activity main = AppRun.mainMenu;
        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).action == 4) {
                ListView list = menu.findViewById(R.id.lv_MainMenu);
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        AppRun.idle(300);
        EndStock end = (EndStock) AppRun.next(menu);
        AppRun.idle(500);

        File pdf = new File(app.util.AppConstants.storagePath, "EndStock.pdf");
        pdf.delete();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = end.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.toolbar_PrintA4).isVisible());
        footer.getMenu().performIdentifierAction(R.id.toolbar_PrintA4, 0);
        AppRun.idle(500);
        assertTrue("no PDF", pdf.length() > 0);
        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getPath()))
                .getTextFromPage(1);
        assertTrue(page, page.matches("(?s).*P2001.*60\\.000.*P2003.*48\\.000.*")); // P2001 40 + 20 loaded
    }
}
