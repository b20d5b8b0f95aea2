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
import android.view.ViewGroup;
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

/** The day started through Start Round (its odometer kept), then the load-out from the inventory menu: checker, odometer, load-out count with its variance check, saved to the route inventory. */
@RunWith(RobolectricTestRunner.class)
public class LoadOutTest {

    static void answer(Activity menu, Intent sent, Activity screen) {
        shadowOf(menu).receiveResult(sent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(500);
    }

    static void done(Activity screen) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = screen.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
    }

    @Test
    public void theCheckedLoadOutIsCountedAndSaved() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadOutVarianceCheck', '1'), ('PrintLabelFlag', '1')");
        route.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");

        main = AppRun.mainMenu;
        AppRun.startDay(main, "1100"); // the day starts first (the shipped day is downloaded, not started)
        ListView mainList = main.findViewById(R.id.lv_MainMenu); // the main menu's Inventory row (the van keeps stock: 210)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the menu's double-tap guard
        for (int i = 0; i < mainList.getAdapter().getCount(); i++) {
            if (((MenuItem2) mainList.getAdapter().getItem(i)).itemId == 1) mainList.performItemClick(mainList.getChildAt(i), i, i);
        }
        AppRun.idle(300);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 outLoad = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 0) outLoad = item;
        assertTrue("out-load is offered before the round", outLoad.enabled);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(outLoad);
        list.performItemClick(list.getChildAt(position), position, position);
        for (int i = 0; i < 60 && menu.progressDialog != null && menu.progressDialog.isShowing(); i++) AppRun.idle(500); // the load sheet download
        assertFalse("the load sheet's items are to be loaded", Load_PI_Check.allItems.isEmpty());

        // the depot checker signs the load off (xdUserList: checker / 4321)
        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity checker = AppRun.next(menu);
        assertEquals("Checker", checker.getClass().getSimpleName());
        ((EditText) checker.findViewById(R.id.etUserName)).setText("checker");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("0000");
        ((Checker) checker).btnOk(null);
        AppRun.idle(300);
        assertFalse("a wrong password is refused", checker.isFinishing());
        ((EditText) checker.findViewById(R.id.etPassword)).setText("4321");
        ((Checker) checker).btnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        answer(menu, toChecker, checker);

        Intent toOdometer = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity odometer = AppRun.next(menu);
        assertEquals("OdometerActivity", odometer.getClass().getSimpleName());
        ViewGroup reading = odometer.findViewById(R.id.odometer_spinner);
        ((EditText) reading.getChildAt(0)).setText("1200");
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(300);
        assertEquals(AppRun.screen(odometer), Activity.RESULT_OK, shadowOf(odometer).getResultCode());
        answer(menu, toOdometer, odometer);

        Activity check = AppRun.next(menu);
        assertEquals("Load_PI_Check", check.getClass().getSimpleName());
        assertEquals(Load_PI_Check.LOAD_OUT_MODE, AppRun.lastIntent.getIntExtra("PI_CHECK", -1));
        Load_PI_Check pi = (Load_PI_Check) check;
        android.widget.TextView total = pi.findViewById(R.id.tvTotal);
        assertEquals("nothing counted yet", "0.0", total.getText().toString());

        // nothing counted yet: every item differs from its load, so the variance view opens and nothing is saved
        done(pi);
        assertEquals("LoadVarianceView", AppRun.next(pi).getClass().getSimpleName());

        StringBuilder expected = new StringBuilder();
        for (StockItem item : Load_PI_Check.allItems) expected.append(item.getItemNumber()).append('=').append((int) item.getLoadQty()).append(' ');
        assertEquals("the load sheet's 20, 15 and 10, once", "2001=20 2002=0 2003=0 2004=15 2005=0 2006=10 ", expected.toString());
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) { // P2002 counted 27 of 30, P2006 12 of 10, the rest as loaded
            StockItem item = Load_PI_Check.allItems.get(i);
            pi.selectItem(i);
            pi.onValueChanged(String.valueOf((int) (item.getLoadQty() + item.getPrevStockQty()) + (item.getItemNumber() == 2002 ? -3 : item.getItemNumber() == 2006 ? 2 : 0)));
        }
        done(pi);
        assertEquals("each line's load + carried stock less its count: P2002 0 + 30 - 27 = 3, P2006 10 + 0 - 12 = -2",
                "P2001=0* P2002=3* P2003=0* P2004=0* P2005=0* P2006=- 2* ", LoadInTest.varianceLines((LoadVarianceView) AppRun.next(pi)));
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
            StockItem item = Load_PI_Check.allItems.get(i);
            pi.selectItem(i);
            pi.onValueChanged(String.valueOf((int) (item.getLoadQty() + item.getPrevStockQty())));
        }
        assertEquals("60 + 30 + 48 + 15 + 20 + 10 counted", "183.0", total.getText().toString());
        // the count screen's printout: each line's description, its count (PIQTY) and its load (QTY)
        File printout = new File(app.util.AppConstants.storagePath, "LOPICheck.txt");
        printout.delete();
        pi.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(107));
        AppRun.idle(500);
        String printed = new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(printed, printed.matches("(?s).*P2001 +Cola 330ml x24 +60\\.0 +20\\.0\r\n.*"));
        assertTrue(printed, printed.matches("(?s).*P2006 +Salted Peanuts 40g x24 +10\\.0 +10\\.0\r\n.*"));
        assertTrue(printed, printed.matches("(?s).*Total +183\\.0 +45\\.0.*"));
        done(pi);
        assertTrue(AppRun.screen(pi), pi.isFinishing());

        route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (StockItem item : Load_PI_Check.allItems) {
            Cursor c = route.rawQuery("SELECT LOPICount, LoadQty FROM RtRouteInventory WHERE ItemNumber = ? AND InventoryKey = 2",
                    new String[]{String.valueOf(item.getItemNumber())});
            assertTrue("item " + item.getItemNumber() + " is on the van", c.moveToFirst());
            assertEquals(item.getLoadQty() + item.getPrevStockQty(), c.getDouble(0), 0.001);
            assertEquals("loaded under the new key", item.getLoadQty(), c.getDouble(1), 0.001);
            c.close();
        }
        StringBuilder weights = new StringBuilder();
        Cursor c = route.rawQuery("SELECT ItemNumber, LoadWeight FROM RtRouteInventory WHERE InventoryKey = 2 AND LoadQty > 0 ORDER BY ItemNumber", null);
        while (c.moveToNext()) weights.append(c.getInt(0)).append('=').append(c.getDouble(1)).append(' ');
        c.close();
        assertEquals("each load times its product's weight: 20 x 8.5, 15 x 6.4, 10 x 0.05", "2001=170.0 2004=96.0 2006=0.5 ", weights.toString());
        c = route.rawQuery("SELECT RouteStartOdometer FROM RtStartDay", null);
        assertTrue(c.moveToFirst());
        assertEquals("the day's start reading", 1100, c.getInt(0));
        c.close();
        c = route.rawQuery("SELECT COUNT(*) FROM RtLoadControl", null);
        c.moveToFirst();
        assertEquals("the load sheet is used up", 0, c.getInt(0));
        c.close();
        route.close();
    }
}
