package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;
import android.view.KeyEvent;

import android.support.v7.widget.Toolbar;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.DynamicPassword;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.menu.InventoryMenuTest;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.data.AppDataGateway;
import app.model.MenuItem2;
import app.sales.report.PhysicalInventoryUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Physical inventory check behind the supervisor's dynamic password (type 6), on the road (state 3). */
@RunWith(RobolectricTestRunner.class)
public class InventoryCheckTest {

    /** What the supervisor's tool gives for the token the screen shows (mode 1: physical inventory). */
    static String supervisorPassword(String token, int mode) {
        String digits = token + mode;
        int sum = 0;
        for (int i = 1; i <= digits.length(); i++) sum += i * Integer.parseInt(digits.substring(0, i));
        SimpleDateFormat day = new SimpleDateFormat("yyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        sum += Integer.parseInt(day.format(new Date()));
        return new StringBuilder(String.valueOf(sum)).reverse().toString();
    }

    static void submit(Activity screen) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        Toolbar footer = screen.findViewById(R.id.toolbar_footer);
        footer.getMenu().performIdentifierAction(R.id.item_done, 0);
        AppRun.idle(300);
    }

    @Test
    public void theSupervisorsPasswordOpensTheCheckAndTheCountsAreRecorded() throws Exception {
        InventoryMenu menu = InventoryMenuTest.onTheRoad(); // the app's own load-out
        MenuItem2 pi = null;
        for (MenuItem2 item : menu.menuItems) if (item.action == 7) pi = item;
        assertTrue("physical inventory is offered on the road", pi.enabled);
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = menu.menuItems.indexOf(pi);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
        Intent toPassword = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity password = AppRun.next(menu);
        assertEquals("DynamicPassword", password.getClass().getSimpleName());
        assertEquals(6, AppRun.lastIntent.getIntExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, -1));

        String shown = ((TextView) password.findViewById(R.id.txtPassword)).getText().toString();
        String token = shown.substring(shown.lastIndexOf(':') + 1).trim();
        TextView input = password.findViewById(R.id.edtPassword);

        input.setText("1111"); // a wrong password is refused
        submit(password);
        assertTrue(AppRun.screen(password), AppRun.screen(password).contains(password.getString(R.string.Msg_IncorrectPWD)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        input.setText(supervisorPassword(token, 1));
        submit(password);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        shadowOf(menu).receiveResult(toPassword, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        AppRun.idle(300);
        InventoryCheck check = (InventoryCheck) AppRun.next(menu);

        StringBuilder system = new StringBuilder();
        for (PhysicalInventoryUpdater.PhysicalStockItem item : check.items) system.append(item.getItemCode()).append('=').append((int) item.getSystemQty()).append(' ');
        assertEquals("the van's stock", "P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", system.toString());

        // count P2001 as 58 and P2002 as 21 on the keypad: each row's keying starts from that row's count (0); PI Count is the default check type
        check.highlightRow(0);
        check.findViewById(R.id.btnKeyPad5).performClick();
        check.findViewById(R.id.btnKeyPad8).performClick();
        check.highlightRow(1);
        check.findViewById(R.id.btnKeyPad2).performClick();
        check.findViewById(R.id.btnKeyPad1).performClick();
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(check.isFinishing());

        SQLiteDatabase route = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(check).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT c.TransactionType, d.TransactionTypeCode, d.ItemNumber, d.ActualQuantity FROM RtInventoryTransactionDetail d"
                + " JOIN RtInventoryTransactionControl c ON c.DetailKey = d.DetailKey WHERE c.TransactionType = 7 ORDER BY d.ItemNumber", null);
        StringBuilder counted = new StringBuilder();
        while (c.moveToNext()) counted.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ').append(c.getInt(2)).append('=').append((int) c.getDouble(3)).append(' ');
        assertEquals("the counts are recorded", "7/13 2001=58 7/13 2002=21 ", counted.toString());
        c.close();
        route.close();
    }
}
