package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

/** Jobs 60 and 68: the day closed on the end-day menu, the sync hub's end-of-day upload sends the route's day to the sync server. */
@RunWith(RobolectricTestRunner.class)
public class XnappSyncTest {

    @Test
    public void theEndOfDayUploadSendsTheRouteToTheServer() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        // a cash collection of the day (RtCCD, type 1) on route key 1
        android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtCCD (TypeCode, Amount, TransactionKey, RouteKey, VisitKey, CCDId) VALUES (1, 987.5, 7, 1, 3, 1)");
        route.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // the day is closed on the end-day menu: back, and yes to the call summary
        Activity endDay = Robolectric.buildActivity(EndDayMenu.class, new Intent(main, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        endDay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(endDay.isFinishing());

        Activity sync = Robolectric.buildActivity(XnappSync.class,
                new Intent(main, XnappSync.class).putExtra("CallingClass", "MainMenu")).setup().get();
        AppRun.idle(500);
        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        String eod = sync.getString(R.string.MenuBtnText_EndOfDay);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)).contains(eod)) row = i;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) rows.append(EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)));
        assertTrue(rows.toString(), row >= 0);
        shadowOf(menu).performItemClick(row);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(8000);

        File[] uploads = new File(serverDir, "uploads").listFiles((d, n) -> n.contains("XnappUploadCompressed-type1"));
        assertNotNull(uploads);
        assertTrue(AppRun.screen(sync), uploads.length > 0);
        String stored = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
        System.out.println(stored.length() > 2000 ? stored.substring(0, 2000) : stored);
        org.json.JSONArray ccd = new org.json.JSONObject(stored).getJSONArray("NewDataSet").getJSONObject(0).getJSONArray("RtCCD");
        assertEquals(1, ccd.length());
        assertEquals(987.5, ccd.getJSONObject(0).getDouble("Amount"), 0.001);
    }
}
