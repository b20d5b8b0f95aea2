package com.evdenor.xnapppresales.forms.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnappsales.ulca.R;

import app.model.MenuItem2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the shipped van route, which keeps stock (location parameter 210), from the start of the round (van not loaded) the main
 * menu's Inventory row opens the inventory menu for the load-out, and Round waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryMenuStartTest {

    @Test
    public void atTheStartOfTheRoundTheMainMenuOpensTheInventoryForTheLoadOut() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase(); // the shipped day: downloaded, not started, on a van that keeps stock (210)
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;
        AppRun.startDay(main, "1100"); // the round started, the van not loaded

        ListView mainList = main.findViewById(R.id.lv_MainMenu);
        int position = -1;
        for (int i = 0; i < mainList.getAdapter().getCount(); i++) {
            MenuItem2 item = (MenuItem2) mainList.getAdapter().getItem(i);
            if (item.itemId == 1) position = i;
            if (item.itemId == 2) assertFalse("the round waits for the load-out", item.enabled);
        }
        assertTrue(((MenuItem2) mainList.getAdapter().getItem(position)).enabled);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        mainList.performItemClick(mainList.getChildAt(position), position, position);
        AppRun.idle(300);
        InventoryMenu inventory = (InventoryMenu) AppRun.next(main);
        assertTrue("out-load", InventoryMenuTest.byAction(inventory, 0).enabled);
        assertFalse("in-load", InventoryMenuTest.byAction(inventory, 1).enabled);
        assertEquals(inventory.getString(R.string.MenuBtnText_EndStock), InventoryMenuTest.byAction(inventory, 4).text);
    }
}
