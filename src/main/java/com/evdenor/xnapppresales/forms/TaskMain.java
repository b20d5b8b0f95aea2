/*
 * Shows one task as a three-page tabbed pager, using the task ID and the completed flag taken from
 * the launching intent. setupTabIndices numbers the tabs before TaskPagerAdapter is built with the
 * final tabIndex, and selectInitialTab then opens the first numbered tab. onActivityResult takes
 * either a captured photo or an edited subtask, updates the inherited task lists and refreshes the
 * display. The next action saves the task.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.adapter.TaskPagerAdapter;
import app.data.CustomerSession;
import app.data.RouteSession;
import app.util.AppLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;

public class TaskMain extends TaskBase {

	public SlidingTabLayout tabLayout;
	public ViewPager viewPager;

	/**
	 * After setupTabIndices this holds the number of tabs assigned, 3, and it is passed to
	 * TaskPagerAdapter.
	 */
	public int tabIndex = 0;
	/**
	 * Static, so the tab positions are shared by all instances and overwritten by each onCreate.
	 */
	public static int firstTab;
	public static int secondTab;
	public static int thirdTab;
	
	public TaskPagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_main);
		configureToolbars(true, true, true, false, true, new int[] { 119, 112, R.id.item_next }, null, getString(R.string.MenuBtnText_Task_Description));
		
		// Defaults to 0 when the intent has no "TaskId".
		currentTaskId = getIntent().getIntExtra("TaskId", 0);
		// Receives TaskList's priority flag, 1 when a completed record exists, or 0 when the extra
		// is absent.
		loadExisting = getIntent().getIntExtra("PrevTaskId", 0);
		setupTabIndices();
		loadTaskData();
		
		viewPager = (ViewPager) findViewById(R.id.pager_taskmain);
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_taskmain);
		
		// Initializing the ViewPagerAdapter
		pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), TaskMain.this, tabIndex, taskList, subTaskList, currentTaskId, loadExisting);
		viewPager.setAdapter(pagerAdapter);
		
		tabLayout.setViewPager(viewPager);
		
		selectInitialTab();
		
	}

	@Override
	public void onNextSelected() {
		try
		{
			saveTask();
		}
		catch(Exception e)
		{
			AppLogger.logException("onBtnNext ", e, TaskMain.class.getSimpleName());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 with RESULT_OK is handled as a photo capture. Any other OK result that
		// carries data is treated as an edited subtask.
		if(requestCode == 6 && resultCode == RESULT_OK)
		{
			final File root;
			root = getExternalFilesDir("/Images/Merchandising_OutBound");
			if (!root.exists()) {
				root.mkdirs();
			}

			// The image name joins the route key, customer ID and task ID, for example
			// "/R1_C7_42.jpg", so each customer's task has one photo file.
			final String fname = "/" + RouteSession.getRouteKey() + "_" + CustomerSession.getCustomerId() + "_" + TaskMain.this.currentTaskId + ".jpg";
			final File sdImageMainDirectory = new File(root.getPath(), fname);
			if (sdImageMainDirectory.exists()) {
				saveThumbnail(root.getPath(), fname);
				// The photo path is stored on the first entry of taskList before the popup shows
				// it.
				taskList.get(0).setFilePath(sdImageMainDirectory.toString());
				openImagePopUp(taskList.get(0).getFilePath());
			}
		}
		else if (data != null && resultCode == RESULT_OK)
		{
			SubTaskDefinition subtask = data.getParcelableExtra("SubTaskDetails");
			for (int index = 0; index < subTaskList.size(); index++)
			{
				// Entries are matched by sequence, and each one with the same sequence is replaced
				// by the returned subtask before the pager refreshes.
				if (subTaskList.get(index).getSequence() == subtask.getSequence())
				{
					subTaskList.set(index, subtask);
				}
			}
			pagerAdapter.refreshList();
		}
	}

	/**
	 * Dynamic setup of all tabs to be displayed
	 */
	public final void setupTabIndices(){
		try
		{	
			// Resetting all three to -1 first means a tab that is not numbered stays marked as
			// absent for selectInitialTab.
			firstTab = secondTab = thirdTab = -1;
			tabIndex = 0;
				firstTab = tabIndex;
				tabIndex ++;
				secondTab = tabIndex;
				tabIndex ++;
				thirdTab = tabIndex;
				tabIndex ++;
			
			
		}
		catch (Exception ex) {
			AppLogger.logException("loadTabs", ex, TaskMain.class.getSimpleName());
		}
	}

	/**
	 * Setup of tab to be displayed on load
	 */
	public final void selectInitialTab()
	{
		// Picks the first tab whose index is not -1. If all three are -1, the pager keeps its
		// default page.
		int selected = firstTab;
		if(selected == -1)
			selected = secondTab;
		if(selected == -1)
			selected = thirdTab;
		if(selected == -1)
			return;
		
		viewPager.setCurrentItem(selected);
	}
}
