/*
 * Shows the customer's tasks in a searchable list and opens one in a detail screen. loadTasks
 * fills allTasks from the database, and filterTasks binds either that list or a search-filtered
 * copy through a new TaskAdapter. While drawing each row, the adapter queries for a completed
 * record and sets the task's priority to 1 or 0. A tap uses that priority to ask for confirmation
 * before opening an already completed task. The back key is blocked while any mandatory task has
 * neither a completed record nor remarks.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerSession;
import app.data.PricingSettings;
import app.data.TaskDataAccess;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.CenterToast;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class TaskList extends XnappBaseActivity {
	
	public ListView listView;
	/**
	 * Full list of tasks from the database, cleared and refilled by loadTasks; it is the source
	 * for filtering and for the mandatory check on back.
	 */
	public ArrayList<TaskItem> allTasks = new ArrayList<>();
	/**
	 * Assigned by the TaskAdapter constructor, so it always points at the list of the adapter
	 * created most recently.
	 */
	public ArrayList<TaskItem> currentTasks;
	/**
	 * Rebuilt on every filterTasks call; click positions index into it while isFiltering is true.
	 */
	public ArrayList<TaskItem> filteredTasks;
	public CharSequence searchText = "";
	/**
	 * Decides whether a clicked position refers to filteredTasks or to allTasks.
	 */
	public boolean isFiltering;
	public boolean hasMissingMandatory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		try
		{
			setupToolbars(false, false, true, true, true, null, new int[]{ 102 }, getString(R.string.MenuBtnText_Task));
			// listView must be looked up before setupItemClick attaches its listener; the list is
			// first bound in onResume, which follows onCreate.
			initListView();
			loadTasks();
			setupItemClick();
			AppLogger.writeTaggedLog("onCreate",getClass().getSimpleName(), 2, "NAV");
		}
		catch (Exception e)
		{
			AppLogger.logException("onCreate", e, TaskList.class.getSimpleName());
		}
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebinding here builds a new adapter, so on return from a task screen the rows re-query
		// their completion state and refresh colours and priorities.
		filterTasks(allTasks);
	}

	@Override
	public void onSearchQueryChanged(String query) {
		searchText = query;
		filterTasks(allTasks);
    }
	
	/**
	 * Returns the number of completed-task rows for the current customer and this task. When at
	 * least one exists, it copies from the first row a hasUrl flag (TaskURL not null and not
	 * empty) and the remarks (null becomes "") onto the task. With no rows it returns 0 and leaves
	 * the task unchanged. The cursor is closed in finally even if reading a column throws.
	 */
	public final int loadTaskDetails(TaskItem task)
	{
		int rowCount = 0;
		
		Cursor mData;
		
		TaskDataAccess taskDB = new TaskDataAccess(this);
	
		mData = taskDB.getCompletedTask(CustomerSession.getCustomerId(), task.getTaskId());
		try {
        if (mData != null && mData.moveToFirst()){
        	rowCount = mData.getCount();
        	task.setHasUrl(mData.getString(mData.getColumnIndex("TaskURL")) != null && !mData.getString(mData.getColumnIndex("TaskURL")).isEmpty());
        	task.setRemarks(mData.getString(mData.getColumnIndex("Remarks"))!= null ? mData.getString(mData.getColumnIndex("Remarks")) : "");
		}
		} finally {
			if (mData != null)
				mData.close();
		}
		return rowCount;
	}
	
	public final void initListView()
	{
		try
		{
			listView = (ListView) findViewById(R.id.listViewTask);
			// Layout version 1 draws rows without dividers; any other version uses a 1-pixel
			// divider.
			if(PricingSettings.getLayoutVersion() == 1)
				listView.setDividerHeight(0);
			else
				listView.setDividerHeight(1);
		}
		catch(Exception ex)
		{
			AppLogger.logException("initialize", ex, TaskList.class.getSimpleName());
		}
	}

	public final void loadTasks()
	{
		String colName = "DescriptionA";
	    String altColName = "Description";
	    
	    // With a non-empty language, "DescriptionA" is shown and "Description" is the fallback.
	    // With a null or empty language, the two are swapped.
	    if(AppConfig.language == null || AppConfig.language.length() == 0)
        {
	    	colName = "Description";
	    	altColName = "DescriptionA";
        }
		
		Cursor mData;
		try 	
        {
			// Clearing first keeps a repeated call from duplicating tasks.
			allTasks.clear();
			TaskDataAccess taskDB = new TaskDataAccess(this);
			mData = taskDB.getTaskDescriptionDetails(CustomerSession.getTaskKeys());
            if (mData != null){
    			if (mData.moveToFirst())
    			{
    				do {
    					TaskItem task = new TaskItem();
    					task.setDescription(mData.getString(mData.getColumnIndex(colName)));
    					task.setDescriptionAlt(mData.getString(mData.getColumnIndex(altColName)));
    					task.setTaskId(mData.getInt(mData.getColumnIndex("TaskID")));
    					// The "Important" column becomes status; status 1 marks a task as
    					// mandatory for the back-key check.
    					task.setStatus(mData.getInt(mData.getColumnIndex("Important")));
                        // A task with no text in the chosen column shows the other description
                        // instead.
                        if(task.getDescription() == null || task.getDescription().length() == 0)
    						task.setDescription(task.getDescriptionAlt());
    					allTasks.add(task);
    				} while (mData.moveToNext());
    			}
    			mData.close();
            }
		}
		catch (Exception ex) 
        {
			AppLogger.logException("loadAssetsData", ex, TaskList.class.getSimpleName());
		}
		
	}
	
	/**
	 * Row model for one task. Its priority is not read from the database: getView sets it to 1
	 * when a completed record exists and 0 otherwise, and openTask forwards it as "PrevTaskId".
	 */
	public class TaskItem {
		
		public String description;
		public String descriptionAlt;
		public int taskId;
		public int priority;
		public boolean hasUrl;
		public int status;
		public String remarks;
		
		public int getStatus() {
			return status;
		}
		public void setStatus(int focus) {
			this.status = focus;
		}
		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}
		public void setHasUrl(boolean hasUrl) {
			this.hasUrl = hasUrl;
		}
		public String getRemarks() {
			return remarks;
		}
		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getDescription() {
			return description;
		}
		public final void setPriority(int priority) {
			this.priority = priority;
		}
		public void setDescriptionAlt(String description) {
			this.descriptionAlt = description;
		}
		public String getDescriptionAlt() {
			return descriptionAlt;
		}
		public int getTaskId() {
			return taskId;
		}
		public final int getPriority() {
			return priority;
		}
		public boolean hasUrl() {
			return hasUrl;
		}
	}
	
	public final void setupItemClick()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) 
	    	{
	    		try
		    	{
					// Priority 1 means a completed record was found when the row was last drawn,
					// so the user must confirm before reopening it.
					if ((isFiltering)? (filteredTasks.get(position).getPriority() == 1):(allTasks.get(position).getPriority() == 1))
		    		{
						confirmOpenTask(getString(R.string.msg_task_update), position);
		    		}
		    		else
		    		{
		    			openTask(position);
		    		}
		    	}
		    	catch(Exception ex)
	        	{
	        		AppLogger.logException("onItemClick", ex, getClass().getSimpleName());
	        	}

			}
	    });
	}

	/**
	 * Builds filteredTasks from taskList. With a non-empty query it binds the matches and returns,
	 * and isFiltering is set true when any task matches. With an empty query it binds taskList
	 * itself and clears isFiltering. A null list changes nothing.
	 */
	public final void filterTasks(ArrayList<TaskItem> taskList)
	{
		try {
			if(taskList != null) {
				filteredTasks = new ArrayList<TaskItem>();
				if(!searchText.equals(""))
				{
					TaskItem taskItem;
					for (int index = 0; index < taskList.size(); index++) {
						taskItem = taskList.get(index);
						if (matchesSearch(taskItem)) {
							filteredTasks.add(taskItem);
							isFiltering = true;
						}
					}
					if (!searchText.equals(""))
					{
						bindAdapter(filteredTasks);
						return;
					}
					bindAdapter(taskList);
				}
				else
					bindAdapter(taskList);
				isFiltering = false;
			}

		} catch (Exception ex) {
			AppLogger.logException("searchText", ex, TaskList.class.getSimpleName());
		}
	}

	/**
	 * Splits the query on single spaces, and every word must occur in the description, ignoring
	 * case. For example, "cold shelf" matches "Cold Drinks Shelf", but "cold box" does not,
	 * because "BOX" is missing. The first word that is absent returns false at once.
	 */
	public final boolean matchesSearch(TaskItem taskItem)
	{
		boolean isTrue = false;
		try
		{
			String[] values;
			if (String.valueOf(searchText).contains(" ")) {

				values = String.valueOf(searchText).split(" ");
			} else {
				values = new String[]{String.valueOf(searchText)};
			}
			for (String value : values) {
					if (taskItem.getDescription().toUpperCase().contains(value.toUpperCase())) {
						isTrue = true;
					} else
						return false;
			}
		}
		catch (Exception ex) {
			AppLogger.logException("wildCardFilter", ex, TaskList.class.getSimpleName());
		}
		return isTrue;
	}

	/**
	 * True when some task with status 1 has no completed record and no remarks. loadTaskDetails
	 * also refreshes each checked task's remarks and hasUrl as a side effect.
	 */
	private boolean hasMissingMandatory()
	{
		for (int index=0;index<allTasks.size();index++)
		{
			if (allTasks.get(index).getStatus() == 1)
			{
				if(loadTaskDetails(allTasks.get(index)) == 0 )
				{
					if(allTasks.get(index).getRemarks() == null || allTasks.get(index).getRemarks().isEmpty())
						return true;
				}
			}
		}
		return false;
	}
	
	public final void openTask(int position)
	{
		// Records when a task screen was last opened in the shared AppConstants.lastTaskOpenedAt.
		AppConstants.lastTaskOpenedAt = System.currentTimeMillis();
		Intent intent ;
		// Layout version 0 opens TaskMain; any other version opens TaskMainV2.
		if(PricingSettings.getLayoutVersion() == 0)
			intent = new Intent(TaskList.this, TaskMain.class);
		else
			intent = new Intent(TaskList.this, TaskMainV2.class);
		if (isFiltering)
		{
			intent.putExtra("TaskId", filteredTasks.get(position).getTaskId());
			// "PrevTaskId" carries the priority (1 if completed), which TaskMain reads as
			// loadExisting, not a task ID.
			intent.putExtra("PrevTaskId", filteredTasks.get(position).getPriority());
		}
		else
		{
			intent.putExtra("TaskId", allTasks.get(position).getTaskId());
			intent.putExtra("PrevTaskId", allTasks.get(position).getPriority());
		}
		startActivity(intent);
	}
	
	public final void confirmOpenTask(String message, final int position)
	{
		// The dialog cannot be dismissed by touching outside it; "No" only closes it, and "Yes"
		// opens the task at the same position.
		new AlertDialog.Builder(TaskList.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
        .setMessage(message)
        .setCancelable(false).setPositiveButton(
        		getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {	
            	openTask(position);
           	    }
        		} ).setNegativeButton(getString(R.string.Msg_No),null).show();
	}

	/**
	 * Adapter over the task list passed to its constructor. bindAdapter creates a new one on each
	 * call, and it reads the rows through the outer currentTasks field.
	 */
	public class TaskAdapter extends BaseAdapter {
		public int layout = 0;

		public TaskAdapter(final Context context, int layout, final ArrayList<TaskItem> tasks) {
			super();
			currentTasks = tasks;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return currentTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return currentTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same ID, 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			TaskItem task = currentTasks.get(position);
			
			try
			{
				// A new view is inflated only when the list has none to recycle; its holder is
				// stored as the tag so later rows skip findViewById.
				if(convertView == null)
				{
					holder = new ViewHolder();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(layout, null);
					
					holder.taskName = (TextView)convertView.findViewById(R.id.tvTaskList);
					holder.countView = (TextView)convertView.findViewById(R.id.tvCount);
					holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.lstRow1);
					// Only layout version 1 rows have the image and indicator views; for other
					// versions these holder fields stay null, and the code below touches them only
					// for version 1.
					if(PricingSettings.getLayoutVersion() == 1) {
						holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
						holder.indicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
						holder.indicator.setVisibility(View.INVISIBLE);
						holder.image.setVisibility(View.GONE);
					}
						
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				if (holder != null)
					{
						
						holder.taskName.setText(task.getDescription());
						holder.countView.setText(position + 1  + "");
						// One database query per row drawn; its result also updates the task's
						// priority, which the click handler reads.
						int noOfFiles = loadTaskDetails(task);
						if(noOfFiles>0)
						{
							task.setPriority(1);
							if(PricingSettings.getLayoutVersion() == 1)
							{
								if (task.hasUrl())
									holder.image.setVisibility(View.VISIBLE);
								else
									holder.image.setVisibility(View.GONE);
								holder.indicator.setVisibility(View.VISIBLE);
							}
							else {
								// Version 0 marks completed rows with a green background and white
								// text.
								holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.green));
								holder.taskName.setTextColor(getResources().getColor(R.color.white));
							}
						}
						else
						{
							// Recycled version 0 views may still carry the green completed style,
							// so incomplete rows reset to black text on white.
							if(PricingSettings.getLayoutVersion() == 0) {
								holder.taskName.setTextColor(Color.BLACK);
								holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
							}
							task.setPriority(0);
							if(PricingSettings.getLayoutVersion() == 1) {
								holder.indicator.setVisibility(View.GONE);
								holder.image.setVisibility(View.GONE);
							}
						}
					}
			}
			catch (Exception e)
			{
				AppLogger.logException("getView", e, TaskAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	public final void bindAdapter(ArrayList<TaskItem> tasks)
	{
		// Layout version 0 uses task_list_view_layout; any other version uses task_list_view_v2.
		if(PricingSettings.getLayoutVersion() == 0)
			listView.setAdapter(new TaskAdapter(this, R.layout.task_list_view_layout, tasks));
		else
			listView.setAdapter(new TaskAdapter(this, R.layout.task_list_view_v2, tasks));
	}

	public class ViewHolder {
		public TextView taskName;
		public TextView countView;
		public LinearLayout rowLayout;
		public ImageView image;
		public ImageView indicator;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent Key)
	{
		// Only the first press of back is handled. While a mandatory task is unfinished, a toast
		// is shown and the activity stays open. The key is consumed either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && Key.getRepeatCount() == 0)
		{
			if(hasMissingMandatory())
			{
				CenterToast.create(TaskList.this, getResources().getString(R.string.msg_mandatory_maintask), CenterToast.sharedCounter).show();
				hasMissingMandatory = false;
			}
			else
				this.finish();
	    	return true;
	    }
		else
		{
			return false;
		}
		
	}

}
