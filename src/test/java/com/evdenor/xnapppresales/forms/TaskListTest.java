package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The visit's task list shows the customer's planned tasks, a task opens with its instructions (TaskList → TaskMain),
 * and a task done with its outcome and a photo is kept with the photo. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    @Test
    public void aPlannedTaskOpensWithItsInstructions() throws Exception {
        AppRun.installRouteDatabase();
        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity tasks = VisitSteps.open(menu, 9);
        assertEquals("TaskList", tasks.getClass().getSimpleName());
        String shown = AppRun.screen(tasks);
        assertTrue(shown, shown.contains("Place the new cola poster"));
        assertTrue(shown, shown.contains("Photograph the cooler"));

        ListView list = tasks.findViewById(R.id.listViewTask);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TaskList) tasks).allTasks.get(i).getTaskId() == 1) row = i;
        }
        ReportsMainV1Test.tapRow(list, row);
        Activity task = AppRun.next(tasks);
        assertEquals("TaskMain", task.getClass().getSimpleName());
        assertEquals(1, AppRun.lastIntent.getIntExtra("TaskId", 0));
        ListView instructions = task.findViewById(R.id.lv_instructionFrag);
        assertEquals(AppRun.screen(task), 1, instructions.getAdapter().getCount());
        assertEquals("Use the poster from the van kit", TaskBase.taskList.get(0).getId()); // the instruction the tab lists
    }

    @Test
    public void aTaskDoneWithAPhotoIsKeptWithThePhoto() throws Exception {
        AppRun.installRouteDatabase();
        Activity tasks = VisitSteps.open(VisitSteps.merchandizeMenu(1001), 9);
        ListView list = tasks.findViewById(R.id.listViewTask);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TaskList) tasks).allTasks.get(i).getTaskId() == 2) row = i;
        }
        ReportsMainV1Test.tapRow(list, row);
        TaskMain task = (TaskMain) AppRun.next(tasks);
        assertEquals(2, task.subTaskList.size()); // front and inside view

        task.onHeaderMenuItemClicked(new RoboMenuItem(119)); // the outcome
        AppRun.idle(200);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 0, 0); // Done as asked
        AppRun.idle(200);

        shadowOf(task.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        task.onHeaderMenuItemClicked(new RoboMenuItem(112)); // the camera
        AppRun.idle(200);
        Intent camera = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(task.getExternalFilesDir("/Images/Merchandising_OutBound"), "1_1001_2.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) { // what the camera writes to the given file
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(task).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.idle(300);
        shadowOf(task).getNextStartedActivityForResult(); // the photo is shown in its pop-up

        task.onHeaderMenuItemClicked(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        try (Cursor c = VisitSteps.query("SELECT CustomerID, Remarks, TaskURL, Thumbnail_TaskURL FROM RtTaskResponse WHERE TaskID = 2"
                + " AND COALESCE(SubTaskID, '') = ''")) {
            assertTrue(AppRun.screen(task), c.moveToFirst());
            assertEquals(1001, c.getInt(0));
            assertEquals("Done as asked", c.getString(1));
            assertEquals(photo.getPath(), c.getString(2));
            assertTrue(c.getString(3), new File(c.getString(3)).exists()); // its thumbnail
        }
    }

    @Test
    public void aSubTaskPhotoIsKeptWithItsSubTask() throws Exception {
        AppRun.installRouteDatabase();
        Activity tasks = VisitSteps.open(VisitSteps.merchandizeMenu(1001), 9);
        ListView list = tasks.findViewById(R.id.listViewTask);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TaskList) tasks).allTasks.get(i).getTaskId() == 2) row = i;
        }
        ReportsMainV1Test.tapRow(list, row);
        TaskMain task = (TaskMain) AppRun.next(tasks);
        task.onHeaderMenuItemClicked(new RoboMenuItem(119)); // the outcome
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppRun.idle(200);

        // the first sub-task (front view) opened from the task's sub-task tab
        ListView subTasks = task.findViewById(R.id.ivTaskSubDescription);
        ReportsMainV1Test.tapRow(subTasks, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(task).getNextStartedActivityForResult();
        SubTask sub = (SubTask) org.robolectric.Robolectric.buildActivity(SubTask.class, open.intent).setup().get();
        AppRun.idle(300);
        shadowOf(sub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sub.handleCustomMenuItem(new RoboMenuItem(112)); // the camera
        AppRun.idle(200);
        Intent camera = shadowOf(sub).getNextStartedActivityForResult().intent;
        File photo = new File(sub.getExternalFilesDir("/Images/Merchandising_OutBound"), "1_1001_2_1.jpg"); // route_customer_task_subtask
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.idle(300);
        sub.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        shadowOf(task).receiveResult(open.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        AppRun.idle(300);

        task.onHeaderMenuItemClicked(new RoboMenuItem(R.id.item_next));
        AppRun.idle(300);
        try (Cursor c = VisitSteps.query("SELECT TaskURL, Thumbnail_TaskURL FROM RtTaskResponse WHERE TaskID = 2 AND SubTaskID = 1")) {
            assertTrue(AppRun.screen(task), c.moveToFirst());
            assertEquals(photo.getPath(), c.getString(0));
            assertTrue(c.getString(1), new File(c.getString(1)).exists()); // its thumbnail
        }
    }
}
