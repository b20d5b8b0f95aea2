package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syncserver.SyncServer;

/** The route's server offers a newer app that must be installed; after login it is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void aForcedUpdateIsDownloadedAndInstalledInsteadOfOpeningTheDashboard() throws Exception {
        AppRun.startServer();
        java.lang.reflect.Field files = SyncServer.class.getDeclaredField("filesDir");
        files.setAccessible(true);
        byte[] apk = "a newer build of the app".getBytes(StandardCharsets.UTF_8);
        Files.write(new File((File) files.get(AppRun.server), "xnapppresales.apk").toPath(), apk);
        File db = AppRun.installRouteDatabase();
        try (SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            route.execSQL("UPDATE RtMobileAppMaster SET ForceApplicationUpdate = ?, DownloadPath = ?, AppVersion = ?, VersionCode = ?",
                    new Object[] {1, AppRun.server.baseUrl() + "files/xnapppresales.apk", "3.2.B50", 50});
        }
        Activity login = AppRun.launch();
        Activity next = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        AppRun.idle(4000);
        assertEquals("no dashboard before the update", "MainMenu", next.getClass().getSimpleName());

        File downloaded = new File(Environment.getExternalStorageDirectory(), "xnapppresales.apk");
        assertTrue(downloaded.exists());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        Intent install = org.robolectric.Shadows.shadowOf(AppRun.mainMenu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
