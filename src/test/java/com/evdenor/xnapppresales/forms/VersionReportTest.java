package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The version report at login: an app or settings version other than the one the route's server has on record
 * is reported to the server and the salesman is told.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionReportTest {

    @Test
    public void aNewAppVersionIsReportedToTheServer() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, 0);
        route.execSQL("UPDATE RtRouteDetails SET CurrentHHTVersion = '1.0'"); // the route's server has app 1.0 on record
        route.close();
        AppRun.launch();
        AppRun.idle(1500);
        File[] reports = reports();
        assertTrue(reports.length > 0);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
        assertEquals("3.1.B42", report.getString("CurrentAppVersion"));
        assertEquals(app.util.AppConfig.appConfigVersion, report.getString("CurrentConfigVersion"));
        assertEquals(AppRun.mainMenu.getString(R.string.MsgTxt_ApplicationUpgarade) + " 3.1.B42", ShadowToast.getTextOfLatestToast());
    }

    private static File[] reports() throws Exception {
        java.lang.reflect.Field files = SyncServer.class.getDeclaredField("filesDir");
        files.setAccessible(true);
        File uploads = new File(((File) files.get(AppRun.server)).getParentFile(), "uploads");
        File[] found = uploads.listFiles((d, n) -> n.endsWith("_XnappUpdateHHTAppAndConfigVersion.txt"));
        return found == null ? new File[0] : found;
    }
}
