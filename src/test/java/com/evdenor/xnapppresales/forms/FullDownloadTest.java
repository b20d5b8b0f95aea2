package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import app.data.AppDataGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start of day: a route set up whose last day was closed takes a fresh full download from the sync server. */
@RunWith(RobolectricTestRunner.class)
public class FullDownloadTest {

    @Test
    public void aClosedDayStartsWithAFullDownloadOfTheRoute() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtSessionControl SET InitialDownload = ?, ApplicationState = ?", new Object[] {3, 5}); // day closed, end of day uploaded
            route.execSQL("DELETE FROM RtCustomer WHERE CustomerID = ?", new Object[] {1004});
        }
        Activity sync = AppRun.launch();
        assertEquals("XnappSync", sync.getClass().getSimpleName());

        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // Start Of Day
        AppRun.idle(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(15000);
        String screen = AppRun.screen(sync);
        assertTrue(screen, screen.contains(sync.getString(R.string.Msg_DownloadCompleteSuccess)));

        File now = AppDataGateway.getDatabaseFile(sync);
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(now.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor session = route.rawQuery("SELECT InitialDownload FROM RtSessionControl", null);
             Cursor customer = route.rawQuery("SELECT COUNT(*) FROM RtCustomer WHERE CustomerID = ?", new String[] {"1004"})) {
            assertTrue(session.moveToFirst());
            assertEquals("the day is open", 5, session.getInt(0));
            assertTrue(customer.moveToFirst());
            assertEquals("the route's customers come back from the server", 1, customer.getInt(0));
        }
    }
}
