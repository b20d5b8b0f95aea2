package com.evdenor.xnapppresales.forms.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnappsales.ulca.R;

import app.model.MenuItem2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 40: the inventory menu follows the application state (state 3: loaded and out on the road). */
@RunWith(RobolectricTestRunner.class)
public class InventoryMenuTest {

    public static MenuItem2 byAction(InventoryMenu menu, int action) {
        for (MenuItem2 item : menu.menuItems) if (item.action == action) return item;
        throw new AssertionError("no menu entry " + action);
    }

    public static void click(Activity menu, MenuItem2 item) {
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = ((InventoryMenu) menu).menuItems.indexOf(item);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
    }

    @Test
    public void onTheRoadTheMenuOffersInLoadVanStockAndTheStockChecks() throws Exception {
        InventoryMenu inventory = onTheRoad();
        Activity menu = inventory;

        assertFalse(byAction(inventory, 0).enabled);  // the load-out is done
        assertTrue(byAction(inventory, 1).enabled);   // in-load
        assertTrue(byAction(inventory, 7).enabled);   // physical inventory (PiFlag)
        assertTrue(byAction(inventory, 3).enabled);   // transfer (TransferFlag)
        assertFalse(byAction(inventory, 2).enabled);  // stock requests are off (StockRequestFlag 0)
        assertTrue(byAction(inventory, 8).enabled);   // spoils (VanSpoilFlag)
        assertEquals(menu.getString(R.string.MenuBtnText_CurrentStock), byAction(inventory, 4).text);

        click(menu, byAction(inventory, 0)); // a disabled entry starts nothing
        assertEquals(menu, AppRun.next(menu));

        click(menu, byAction(inventory, 4));
        assertEquals("VanStock_MainV1", AppRun.next(menu).getClass().getSimpleName());
        StringBuilder van = new StringBuilder(); // job 46: what is on the van, each item once
        for (app.model.StockItem item : com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1.tabOneStock) {
            van.append(item.getItemCode()).append('=').append((int) item.getQty()).append(' ');
        }
        assertEquals("P2001=40 P2002=30 P2003=48 P2005=20 ", van.toString());
        click(menu, byAction(inventory, 6));
        assertEquals("WarehouseStock", AppRun.next(menu).getClass().getSimpleName());
    }

    /** Logs in on the road (state 3: the load-out is done and checked) and opens the van-sales menu's inventory menu. */
    public static InventoryMenu onTheRoad() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // the load-out is done and checked
        route.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234"); // on the road the dashboard opens over the menu
        Activity main = AppRun.mainMenu;

        ListView mainList = main.findViewById(R.id.lv_MainMenu);
        int position = -1;
        for (int i = 0; i < mainList.getAdapter().getCount(); i++) {
            if (((MenuItem2) mainList.getAdapter().getItem(i)).itemId == 1) position = i;
        }
        assertTrue("the van-sales menu has an inventory entry", position >= 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the menu's double-tap guard
        mainList.performItemClick(mainList.getChildAt(position), position, position);
        AppRun.idle(300);
        Activity menu = AppRun.next(main);
        assertEquals("InventoryMenu", menu.getClass().getSimpleName());
        return (InventoryMenu) menu;
    }
}
