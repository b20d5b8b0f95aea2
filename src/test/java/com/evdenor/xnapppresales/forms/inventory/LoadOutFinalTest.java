package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The load-out's last leg: leaving the inventory menu after the load-out (state 2, exit check on) asks the supervisor,
 * shows the load-out's final variance (LoadOutFinal), then moves the round to state 3 and opens the quota.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadOutFinalTest {

    @Test
    public void theSupervisorsExitCheckEndsTheLoadOutWithTheQuota() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtSessionControl SET ApplicationState = 2"); // loaded, not yet checked out (the shipped ExitCheckFlag 1)
        route.close();
        InventoryMenu menu = backOnTheInventoryMenu();
        assertFalse("the menu waits for the exit check", menu.isFinishing());

        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Checker checker = (Checker) AppRun.next(menu);
        assertEquals(2, AppRun.lastIntent.getByteExtra(Checker.userTypeExtra, (byte) 0));
        ((EditText) checker.findViewById(R.id.etUserName)).setText("super");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("8765");
        checker.btnOk(null);
        shadowOf(menu).receiveResult(toChecker, shadowOf(checker).getResultCode(), shadowOf(checker).getResultIntent());
        AppRun.idle(300);

        Intent toFinal = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity loadOutFinal = AppRun.next(menu);
        assertEquals("LoadOutFinal", loadOutFinal.getClass().getSimpleName());
        assertFalse("the items whose stock differs from their load are shown", Load_PI_Check.allItems.isEmpty());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        ((Toolbar) loadOutFinal.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        shadowOf(menu).receiveResult(toFinal, shadowOf(loadOutFinal).getResultCode(), shadowOf(loadOutFinal).getResultIntent());
        AppRun.idle(300);

        assertEquals("Quota", AppRun.next(menu).getClass().getSimpleName());
        route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT ApplicationState FROM RtSessionControl", null);
        c.moveToFirst();
        assertEquals("the round is on the road", 3, c.getInt(0));
        c.close();
        route.close();
    }

    /** Out-load status 1 (as the server sends it): the supervisor's exit check has no final variance to show and closes the menu. */
    @Test
    public void withTheOutLoadStatusSetTheSupervisorsExitCheckClosesTheMenu() throws Exception {
        AppRun.startServer();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("UPDATE RtSessionControl SET ApplicationState = 2");
        route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OutLoadStatus', '1')");
        route.close();
        InventoryMenu menu = backOnTheInventoryMenu();
        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Checker checker = (Checker) AppRun.next(menu);
        ((EditText) checker.findViewById(R.id.etUserName)).setText("super");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("8765");
        checker.btnOk(null);
        shadowOf(menu).receiveResult(toChecker, shadowOf(checker).getResultCode(), shadowOf(checker).getResultIntent());
        AppRun.idle(300);

        assertTrue("the menu closes", menu.isFinishing());
    }

    /** Logged in, the inventory menu opened from the main menu and left with Back. */
    static InventoryMenu backOnTheInventoryMenu() throws Exception {
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;

        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle(300);
        return menu;
    }
}
