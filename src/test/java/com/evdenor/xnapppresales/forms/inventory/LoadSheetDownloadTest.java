package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

import app.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 45, the default load-sheet mode: the inventory menu's Load sheet downloads the route's sheet from the sync
 * server (here its load plan for the next day: nothing was ordered) and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetDownloadTest {

    @Test
    public void theLoadSheetIsDownloadedAndShown() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET ApplicationState = 3"); // on the road
            route.execSQL("DELETE FROM RtLoadControl"); // the last sheet was loaded
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");

        main.startActivityForResult(new Intent(main, InventoryMenu.class), 1);
        InventoryMenu menu = (InventoryMenu) AppRun.next(main);
        MenuItem2 sheet = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 5) sheet = item;
        assertTrue(sheet.enabled);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(sheet);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        Activity sync = AppRun.next(menu);
        assertEquals("XnappSync", sync.getClass().getSimpleName());

        Activity shown = sync;
        for (int i = 0; i < 40 && shown == sync; i++) { // answer the prompts until the sheet is shown
            AppRun.idle(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                        button.performClick();
                        break;
                    }
                }
            }
            shown = AppRun.next(sync);
        }
        assertEquals(AppRun.screen(sync), "LoadSheet", shown.getClass().getSimpleName());

        StringBuilder rows = new StringBuilder();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = route.rawQuery("SELECT ItemNumber, LoadQuantity FROM RtLoadControl ORDER BY ItemNumber", null)) {
            while (c.moveToNext()) rows.append(c.getInt(0)).append('=').append((int) c.getDouble(1)).append(' ');
        }
        assertEquals("the plan for the next day", "2001=20 2004=15 2006=10 ", rows.toString());
        assertEquals(3, ((LoadSheet) shown).sheetRows.size());
    }
}
