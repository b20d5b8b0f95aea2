package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The day's cash is settled with a reason from the shipped list (End Day -> Settlement), and saved. */
@RunWith(RobolectricTestRunner.class)
public class EndDaySettlementTest {

    @Test
    public void theDaysCashIsSettledWithAReason() throws Exception {
        EndDaySettlement settlement = settlementOfTheDaysCash();
        Spinner reasons = settlement.findViewById(R.id.spinnerDesc);
        assertEquals(2, reasons.getAdapter().getCount());
        assertEquals("Deposited at bank", reasons.getAdapter().getItem(0));

        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_next)); // 300 not yet accounted for: refused
        AppRun.idle(200);
        assertEquals(settlement.getString(R.string.Msg_Failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!settlement.isFinishing());

        reasons.setSelection(0);
        AppRun.idle(100);
        ((EditText) settlement.findViewById(R.id.etAmountData)).setText("300");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        assertEquals("0.0", ((android.widget.TextView) settlement.findViewById(R.id.txt_Balance)).getText().toString());
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        assertTrue(AppRun.screen(settlement), settlement.isFinishing());
        assertEquals("1|241|300", VisitRun.query("SELECT DetailTypeCode || '|' || ListTypeCode || '|' || CAST(Amount AS INTEGER) FROM RtEndDaySettlement"));
    }

    /** Two entries keyed in and the first one then edited: both are saved, the first with its new amount. */
    @Test
    public void anEditedEntryIsSavedBesideTheEntryAddedAfterIt() throws Exception {
        EndDaySettlement settlement = settlementOfTheDaysCash();
        Spinner reasons = settlement.findViewById(R.id.spinnerDesc);
        EditText amount = settlement.findViewById(R.id.etAmountData);

        reasons.setSelection(0); // Deposited at bank (241)
        AppRun.idle(100);
        amount.setText("100");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        reasons.setSelection(1); // Handed to cashier (242)
        AppRun.idle(100);
        amount.setText("150");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        ListView entries = settlement.findViewById(R.id.listView_SettlementData);
        shadowOf(entries).populateItems();
        entries.getChildAt(0).findViewById(R.id.lstRow1).performClick(); // the bank's 100
        AppRun.idle(200);
        amount.setText("150");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        assertEquals("300 - (150 + 150)", "0.0", ((android.widget.TextView) settlement.findViewById(R.id.txt_Balance)).getText().toString());
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        assertTrue(AppRun.screen(settlement), settlement.isFinishing());
        assertEquals("1|241|150,1|242|150", VisitRun.query("SELECT group_concat(r, ',') FROM (SELECT DetailTypeCode || '|' || ListTypeCode"
                + " || '|' || CAST(Amount AS INTEGER) AS r FROM RtEndDaySettlement ORDER BY ListTypeCode)"));
    }

    /** 200 deposited and a 100 expense account for the 300 taken: the balance is 0 and the day is saved. */
    @Test
    public void anExpenseTakesItsAmountOffTheBalance() throws Exception {
        EndDaySettlement settlement = settlementOfTheDaysCash();
        Spinner reasons = settlement.findViewById(R.id.spinnerDesc);
        EditText amount = settlement.findViewById(R.id.etAmountData);

        reasons.setSelection(0); // Deposited at bank (241)
        AppRun.idle(100);
        amount.setText("200");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        settlement.handleCustomMenuItem(new RoboMenuItem(124)); // to the expenses
        AppRun.idle(200);
        reasons.setSelection(1); // Parking (202)
        AppRun.idle(100);
        amount.setText("100");
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_done));
        AppRun.idle(200);
        assertEquals("300 - (200 + 100)", "0.0", ((android.widget.TextView) settlement.findViewById(R.id.txt_Balance)).getText().toString());
        settlement.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        assertTrue(AppRun.screen(settlement), settlement.isFinishing());
        assertEquals("1|241|200,2|202|100", VisitRun.query("SELECT group_concat(r, ',') FROM (SELECT DetailTypeCode || '|' || ListTypeCode"
                + " || '|' || CAST(Amount AS INTEGER) AS r FROM RtEndDaySettlement ORDER BY DetailTypeCode)"));
    }

    /** Salesman 101 logged in with 300 taken in cash (RtCCD): End Day -> Settlement, the screen it opens. */
    private static EndDaySettlement settlementOfTheDaysCash() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        route.execSQL("INSERT INTO RtCCD (TypeCode, Amount, TransactionKey, RouteKey, VisitKey, CCDId) VALUES (1, 300, 7, 1, 3, 1)");
        route.close();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        Activity endDay = org.robolectric.Robolectric.buildActivity(EndDayMenu.class,
                new Intent(main, EndDayMenu.class)).setup().get();
        AppRun.idle(300);
        ListView menu = endDay.findViewById(R.id.lv_MainMenu);
        shadowOf(menu).performItemClick(EndDayMenuTest.row(menu, endDay.getString(R.string.MenuBtnText_Settlement)));
        AppRun.idle(300);
        return (EndDaySettlement) AppRun.next(endDay);
    }
}
