package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

/** On the road the sync hub's midday upload sends the day so far to the sync server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class MiddayUploadTest {

    @Test
    public void onTheRoadTheMiddayUploadSendsTheDaySoFar() throws Exception {
        File serverDir = Files.createTempDirectory("syncserver").toFile();
        AppRun.server = SyncServer.start(0, serverDir);
        // a cash sale of the morning taken in the app after the load-out, not sent yet: SI-1 for 1002, 173.25 in cash
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.sellForCash();
        Activity main = AppRun.mainMenu;

        ListView mainList = main.findViewById(R.id.lv_MainMenu);
        int position = -1;
        for (int i = 0; i < mainList.getAdapter().getCount(); i++) {
            if (((app.model.MenuItem2) mainList.getAdapter().getItem(i)).itemId == 7) position = i; // Sync
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the menu's double-tap guard
        mainList.performItemClick(mainList.getChildAt(position), position, position);
        AppRun.idle(500);
        Activity sync = AppRun.next(main);
        assertEquals("XnappSync", sync.getClass().getSimpleName());
        ListView menu = sync.findViewById(R.id.lv_MainMenu);
        String midday = sync.getString(R.string.MenuBtnText_Midday);
        int row = -1;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String texts = EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu));
            rows.append(texts);
            if (texts.contains(midday)) row = i;
        }
        assertTrue(rows.toString(), row >= 0);
        shadowOf(menu).performItemClick(row);
        AppRun.idle(300);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(8000);

        File[] uploads = new File(serverDir, "uploads").listFiles((d, n) -> n.contains("XnappUploadCompressed-type2"));
        assertNotNull(uploads);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.screen(sync) + (shown == null ? "" : shadowOf(shown).getTitle() + " " + shadowOf((AlertDialog) shown).getMessage()), uploads.length > 0);
        String stored = new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8);
        org.json.JSONObject tables = new org.json.JSONObject(stored).getJSONArray("NewDataSet").getJSONObject(0);
        assertEquals("SI", tables.getJSONArray("RtCstTrnHeader").getJSONObject(0).getString("DocumentPrefix"));
        assertEquals(173.25, tables.getJSONArray("RtCCD").getJSONObject(0).getDouble("Amount"), 0.001);
        try (android.database.Cursor c = VisitSteps.query("SELECT TransmitIndicator FROM RtCstTrnHeader WHERE TransactionKey = 1")) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0)); // sent: the next upload leaves it out
        }
    }
}
