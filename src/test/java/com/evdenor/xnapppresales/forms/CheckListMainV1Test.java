package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A check-list point ticked done in the visit is saved with its remark (CheckListMainV1 → CheckListDetails). */
@RunWith(RobolectricTestRunner.class)
public class CheckListMainV1Test {

    @Test
    public void aCheckListPointDoneInTheVisitIsSaved() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity checkLists = VisitSteps.open(menu, 5);
        assertEquals("CheckListMainV1", checkLists.getClass().getSimpleName());
        String shown = AppRun.screen(checkLists);
        assertTrue(shown, shown.contains("Price tags visible"));

        ListView points = checkLists.findViewById(R.id.lv_CheckList);
        ReportsMainV1Test.tapRow(points, 0);
        Activity details = AppRun.next(checkLists);
        assertEquals("CheckListDetails", details.getClass().getSimpleName());
        details.findViewById(R.id.tbDone).performClick();
        ((EditText) details.findViewById(R.id.etRemark)).setText("New tags put up");
        ((CheckListDetails) details).onSwipeLeft(); // the left swipe saves and closes
        AppRun.idle(300);
        assertTrue(details.isFinishing());

        try (Cursor c = VisitSteps.query("SELECT CustomerID, CheckListID, Remarks, Status FROM RtCheckListResponse")) {
            assertTrue("nothing saved", c.moveToFirst());
            assertEquals(1001, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals("New tags put up", c.getString(2));
            assertEquals("1", c.getString(3));
        }
    }

    /** Next type from Stock Location shows Assets; Previous type goes back. */
    @Test
    public void theTypeButtonsStepTheShownType() throws Exception {
        AppRun.installRouteDatabase();
        CheckListMainV1 checkLists = (CheckListMainV1) VisitSteps.open(VisitSteps.merchandizeMenu(1001), 5);
        checkLists.nextType(null); // was a NullPointerException: no title view
        assertEquals(checkLists.getString(R.string.MenuBtnText_Assets), checkLists.titleText.getText().toString());
        checkLists.prevType(null);
        assertEquals(checkLists.getString(R.string.LblText_Stock_Location), checkLists.titleText.getText().toString());
    }
}
