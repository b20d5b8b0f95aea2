package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 51: the visit's task list shows the customer's planned tasks, and a task opens with its instructions (TaskList → TaskMain). */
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
}
