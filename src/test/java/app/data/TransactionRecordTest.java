package app.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A transaction's order comment, written with its header and changed afterwards. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRecordTest {

    /** A delivery note (order type 10) saved with "Leave at the gate", its comment then changed to "Ring the bell". */
    @Test
    public void aDeliveryNotesChangedCommentIsSaved() throws Exception {
        AppRun.startServer();
        File db = AppRun.installRouteDatabase();
        android.app.Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        TransactionRecord.transactionKey = 77;
        TransactionRecord note = new TransactionRecord(AppRun.mainMenu);
        note.setOrderType(10);
        note.setInvoiceCommentText("Leave at the gate");
        note.insertOrderComment("");
        note.setInvoiceCommentText("Ring the bell");
        note.updateOrderComment(77);

        SQLiteDatabase route = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = route.rawQuery("SELECT InvoiceCommentText FROM RtOrderComments WHERE TransactionKey = 77", null);
        c.moveToFirst();
        assertEquals("Ring the bell", c.getString(0));
        c.close();
        route.close();
    }
}
