package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import app.util.AppUtils;
import com.evdenor.xnappsales.ulca.R;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's score card (MerchandizeMenu → ScoreCard) is computed from the route's and the visit's data; a check-list
 * point counts as verified only when marked done. */
@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

    @Test
    public void theScoreCardCountsTheDaysVisitsAndTheVisitsCheckList() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        // a check-list point done in the visit
        Activity checkLists = VisitSteps.open(menu, 5);
        ReportsMainV1Test.tapRow(checkLists.findViewById(R.id.lv_CheckList), 0);
        Activity details = AppRun.next(checkLists);
        details.findViewById(R.id.tbDone).performClick();
        ((CheckListDetails) details).onSwipeLeft(); // saves and closes
        AppRun.idle(300);
        new android.app.Instrumentation().callActivityOnDestroy(details); // finished, so gone as on a device
        // the other point looked at and left not done
        AppRun.idle(1600); // the list takes a tap 1.5 s after the last
        ReportsMainV1Test.tapRow(checkLists.findViewById(R.id.lv_CheckList), 1);
        Activity notDone = AppRun.next(checkLists);
        ((CheckListDetails) notDone).onSwipeLeft();
        AppRun.idle(300);
        assertEquals("2", VisitRun.query("SELECT COUNT(*) FROM RtCheckListResponse WHERE CustomerID = 1001"));
        checkLists.finish();
        AppRun.idle(300);

        String before = AppUtils.formatCurrentDate("HH.mm");
        Activity card = VisitSteps.open(menu, 2);
        assertEquals("ScoreCard", card.getClass().getSimpleName());
        ScoreCard score = (ScoreCard) card;
        assertEquals(7, score.rows.size());
        assertRow(score.rows.get(0), 1, 4);   // one of the day's four planned customers visited
        assertRow(score.rows.get(5), 1, 2);   // one of the two check-list points done (the other answered not done)
        assertEquals("1/4", ((TextView) card.findViewById(R.id.textViewScore)).getText().toString());
        String now = ((TextView) card.findViewById(R.id.tvCurrentTime)).getText().toString();
        assertTrue(now, now.equals(before) || now.equals(AppUtils.formatCurrentDate("HH.mm"))); // the time now, not 00.00
    }

    private static void assertRow(ScoreCard.ScoreRow row, double done, double of) {
        assertEquals(row.label, done, row.currentValue, 0.001);
        assertEquals(row.label, of, row.maxValue, 0.001);
    }
}
