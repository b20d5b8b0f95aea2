package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syncserver.SyncServer;

/** From the settings the salesman uploads the device's logs; the sync server keeps the zip. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogsActivityTest {

    @Test
    public void theLogsAreZippedAndUploadedToTheServer() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        Activity config = Robolectric.buildActivity(ConfigV1.class,
                new Intent(main, ConfigV1.class).putExtra("CallingActivity", "Sync")).setup().get();
        AppRun.idle(300);
        ConfigAdvancedSettingsV1Test.footer(config).performIdentifierAction(1, 0);
        AppRun.idle(300);
        Activity upload = AppRun.next(config);
        assertEquals("UploadLogsActivity", upload.getClass().getSimpleName());
        ConfigAdvancedSettingsV1Test.footer(upload).performIdentifierAction(R.id.item_next, 0);
        AppRun.idle(4000);

        assertTrue(AppRun.screen(upload), AppRun.screen(upload).contains(upload.getString(R.string.uploadLogPath_Success)));
        File[] logs = new File(serverDir, "files/logs").listFiles((d, n) -> n.startsWith("XnappLogs_") && n.endsWith(".zip"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
        try (ZipFile zip = new ZipFile(logs[0])) {
            assertTrue("an empty zip", zip.size() > 0);
        }
    }
}
