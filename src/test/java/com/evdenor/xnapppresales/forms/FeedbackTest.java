package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback written in the visit's merchandising menu (MerchandizeMenu → Feedback) is saved for the customer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackGivenInTheVisitIsSaved() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity feedback = VisitSteps.open(menu, 8);
        assertEquals("Feedback", feedback.getClass().getSimpleName());

        ((Spinner) feedback.findViewById(R.id.spinnerFeedback)).setSelection(1); // Delivery
        AppRun.idle(200);
        ((EditText) feedback.findViewById(R.id.EditTextTitle)).setText("Late delivery");
        ((EditText) feedback.findViewById(R.id.editTextRemarks)).setText("Van came after closing");
        assertTrue(AppRun.clickToolbarItem(feedback, R.id.item_done));

        try (Cursor c = VisitSteps.query("SELECT CustomerID, FeedBackTypeID, FeedBackTitle, Remarks FROM RtCstFeedback")) {
            assertTrue(AppRun.screen(feedback), c.moveToFirst());
            assertEquals(1001, c.getInt(0));
            assertEquals(142, c.getInt(1));
            assertEquals("Late delivery", c.getString(2));
            assertEquals("Van came after closing", c.getString(3));
            assertEquals(1, c.getCount());
        }
    }

    /** Deleting the customer's only feedback leaves a new one on screen: the next save adds a row. */
    @Test
    public void aFeedbackSavedAfterDeletingTheOnlyOneIsKept() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity feedback = VisitSteps.open(menu, 8);
        ((EditText) feedback.findViewById(R.id.EditTextTitle)).setText("Late delivery");
        assertTrue(AppRun.clickToolbarItem(feedback, R.id.item_done));
        assertTrue(AppRun.clickToolbarItem(feedback, 2)); // delete

        ((EditText) feedback.findViewById(R.id.EditTextTitle)).setText("Broken crate");
        assertTrue(AppRun.clickToolbarItem(feedback, R.id.item_done));

        try (Cursor c = VisitSteps.query("SELECT group_concat(FeedBackTitle) FROM RtCstFeedback")) {
            assertTrue(c.moveToFirst());
            assertEquals(AppRun.screen(feedback), "Broken crate", c.getString(0));
        }
    }
}
