package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.data.AppDataGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run: the sync screen asks the licence server for the device's licence, which it refuses. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLicenceTest {

    @Test
    public void aFreshDeviceIsRefusedItsLicenceAndDownloadsNothing() throws Exception {
        AppRun.startServer();
        Activity sync = AppRun.launch();
        assertEquals("XnappSync", sync.getClass().getSimpleName());
        assertEquals("MainMenu", AppRun.lastIntent.getStringExtra("CallingClass"));

        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // Start Of Day
        AppRun.idle(3000);

        String screen = AppRun.screen(sync);
        assertTrue(screen, screen.contains("dialog:") && screen.contains(sync.getString(R.string.msg_Authenticate_failed)));
        assertFalse("no route database without a licence", AppDataGateway.getDatabaseFile(sync).exists());
        assertFalse(sync.isFinishing());
    }
}
