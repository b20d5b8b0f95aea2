package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.common.XnappCamera;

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

    /** A photo taken on the feedback's camera is saved with the feedback. */
    @Test
    public void aPhotoTakenForTheFeedbackIsSavedWithIt() throws Exception {
        AppRun.installRouteDatabase();
        Feedback feedback = (Feedback) VisitSteps.open(VisitSteps.merchandizeMenu(1001), 8);
        feedback.openCamera();
        Intent toCamera = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        XnappCamera camera = (XnappCamera) AppRun.next(feedback);
        camera.capturedBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); // the shot taken
        camera.run(); // the save the shot starts
        AppRun.idle(300);
        shadowOf(feedback).receiveResult(toCamera, shadowOf(camera).getResultCode(), null);
        ((EditText) feedback.findViewById(R.id.EditTextTitle)).setText("Damaged shelf");
        assertTrue(AppRun.clickToolbarItem(feedback, R.id.item_done));

        try (Cursor c = VisitSteps.query("SELECT length(FeedbackImage) FROM RtCstFeedback")) {
            assertTrue(c.moveToFirst());
            assertTrue("no photo saved", c.getInt(0) > 1); // was none: the photo went to a file of its own name
        }
    }
}
