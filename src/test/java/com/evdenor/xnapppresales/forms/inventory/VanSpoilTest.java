package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppDataGateway;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;

/** Job 39: a van spoil, opened from the inventory menu on the road, keyed on the van's stock moves it from sellable stock to spoils and records the transaction. */
@RunWith(RobolectricTestRunner.class)
public class VanSpoilTest {

    @Test
    public void aSpoiledQuantityLeavesTheVanStockAndIsRecorded() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad();
        InventoryMenuTest.click(menu, InventoryMenuTest.byAction(menu, 8)); // Spoil
        VanSpoil spoil = (VanSpoil) AppRun.next(menu);
        AppRun.idle(300);
        ExpandableListView list = spoil.findViewById(R.id.expandableListVanSpoil);
        layout(spoil);
        View row = list.getChildAt(0);
        assertNotNull(AppRun.screen(spoil), row);
        String itemCode = ((TextView) row.findViewById(R.id.tvItemCode)).getText().toString();
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        AppRun.idle(200);
        layout(spoil); // the opened row's quantity view
        spoil.findViewById(R.id.btnKeyPadCopy).performClick(); // Clear: the keypad starts from the stock on the van
        AppRun.idle(100);
        spoil.findViewById(R.id.btnKeyPad3).performClick();
        AppRun.idle(200);
        spoil.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ItemNumber, VanSpoilsQty, LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut"
                + " - SaleQty + ReturnQty + EndStockQty - VanSpoilsQty FROM RtRouteInventory "
                + "WHERE ItemCodeINV = ?", new String[]{itemCode})) {
            c.moveToFirst();
            double spoiled = c.getDouble(1);
            StringBuilder units = new StringBuilder();
            for (app.core.model.OrderLines.UnitOption u : spoil.displayItems.get(0).getUomList()) {
                units.append(u.getUnitName()).append('=').append(u.getNumerator()).append('/').append(u.getDenominator()).append(' ');
            }
            assertTrue(AppRun.screen(spoil) + units + spoil.unitIndex, spoiled > 0 && spoiled <= 40);
            assertEquals("the van's stock", 40 - spoiled, c.getDouble(2), 0.001);
            try (Cursor t = db.rawQuery("SELECT ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 11 "
                    + "AND ItemNumber = ?", new String[]{c.getString(0)})) {
                assertEquals(1, t.getCount());
                t.moveToFirst();
                assertEquals(spoiled, t.getDouble(0), 0.001);
            }
        } finally {
            db.close();
        }
        assertEquals(true, spoil.isFinishing());
    }

    /** Lays the screen out on a phone-sized window so the list builds its rows. */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }
}
