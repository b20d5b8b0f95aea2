package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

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

import app.util.AppConfig;
import syncserver.SyncServer;

/**
 * Clear data. The server decides what this device may clear; with database clearing allowed the salesman
 * clears the route database and the app starts again from the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    @Test
    public void theServerAllowsClearingAndTheRouteDatabaseIsDeleted() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // the administrator allows this device to clear its database only (mode 1)
        File request = new File(serverDir, "clear/" + AppConfig.deviceId);
        request.getParentFile().mkdirs();
        Files.write(request.toPath(), "1".getBytes(StandardCharsets.UTF_8));

        Activity clear = Robolectric.buildActivity(ClearDataActivity.class, new Intent(main, ClearDataActivity.class))
                .setup().get();
        AppRun.idle(1500);
        assertTrue(((CheckBox) clear.findViewById(R.id.checkBoxDB)).isChecked());
        ((android.support.v7.widget.Toolbar) clear.findViewById(R.id.toolbar_footer)).getMenu()
                .performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);

        assertFalse("the route database is still there", db.exists());
        Intent restart = shadowOf(clear).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), restart.getComponent().getClassName());
        assertTrue(clear.isFinishing());
    }
}
