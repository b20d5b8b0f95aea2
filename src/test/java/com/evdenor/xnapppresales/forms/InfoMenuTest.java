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

/** Job 18: the main menu's Info entry lists the information screens; product information lists the route's products. */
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
}
