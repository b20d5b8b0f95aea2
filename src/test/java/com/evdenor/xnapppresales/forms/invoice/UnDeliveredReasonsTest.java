package com.evdenor.xnapppresales.forms.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppDataGateway;

/** A salesman's reason picked for an undelivered pre-sold order replaces the reason the order had. */
@RunWith(RobolectricTestRunner.class)
public class UnDeliveredReasonsTest {

    @Test
    public void thePickedReasonIsStoredForTheOrder() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");

        // as the undelivered-order list opens one order's reasons (customer 1003's order PO 7002, a customer reason so far)
        Intent intent = new Intent(main, UnDeliveredReasons.class)
                .putExtra("CustomerId", "1003").putExtra("CustomerName", "Hill Kiosk")
                .putExtra("Order_Prefx", "PO").putExtra("Order_No", "7002")
                .putExtra("Reason_Type", main.getString(R.string.LblText_SalesmanReason));
        Activity reasons = Robolectric.buildActivity(UnDeliveredReasons.class, intent).setup().get();
        AppRun.idle(300);
        ListView list = reasons.findViewById(R.id.listView_UnDeliveredReason);
        assertTrue(AppRun.screen(reasons), list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppRun.idle(300);

        assertEquals(AppRun.screen(reasons), Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        int code = shadowOf(reasons).getResultIntent().getIntExtra("Reason_Code", 0);
        assertEquals("1", shadowOf(reasons).getResultIntent().getStringExtra("Reason_Type"));
        assertTrue(String.valueOf(code), code == 521 || code == 522);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ReasonType, ReasonCode, DeliveryStatus FROM RtOrderDeliveryStatus WHERE OrderPrefix = 'PO' AND OrderNumber = 7002", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(code, c.getInt(1));
            assertEquals(0, c.getInt(2));
        } finally {
            db.close();
        }
        assertTrue(reasons.isFinishing());
    }
}
