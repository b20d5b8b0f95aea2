/*
 * Reads and writes task data in the local database: task and sub-task definitions, task
 * instructions, and the RtTaskResponse table that records a customer's task responses. Every query
 * is built by joining values into SQL text and is run through the application object's database.
 * Writes take the route, visit and customer keys from RouteSession, VisitSession and
 * CustomerSession. getSubTaskDefinitions fills SubTaskDefinition objects so that duration holds
 * the TaskID and sequence holds the SubTaskID, and insertTaskRecord reads them back in that form
 * when it saves responses.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.LookupItem;

import java.io.File;
import java.util.ArrayList;

/**
 * This class contains task related data access functions
 * 
 */
public class TaskDataAccess {
    public Context context;
    /**
     * Static and reassigned by each constructor, so an instance must be constructed before any
     * method runs, and all instances share the value.
     */
    public static XnappPreSalesMain appMain;

    public TaskDataAccess(Context context) {
        this.context = context;
        appMain = (XnappPreSalesMain) this.context.getApplicationContext();
    }

    /**
     * Get the Customer Categories List
     * 
     * @return Cursor object containing customer categories
     */
    public Cursor getCustomerCategories() {
        Cursor cursor = null;
        try {
            // Returns an open cursor that the caller must close, or null if the query throws.
            String sql = "SELECT ListIDCode,Description FROM RtListSelection WHERE ListTypeCode=59";
            cursor = appMain.database.rawQuery(sql, null);
        } catch (Exception e) {
            FileLogger.logException("getCustomerCategoryDescription", e, TaskDataAccess.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Check if the SubTask is completed or not
     * @param taskId
     * @param subTaskId
     * @return true or false
     */
    public boolean isSubTaskCompleted(int taskId, int subTaskId)
	{
		// A row for the session customer and this task, from any visit, counts as completed. A
		// subTaskId of 0 or less drops the sub-task filter, so any row for the task matches,
		// sub-task rows included.
		boolean isCompleted = false;
		try
		{
			String sql = "SELECT " + "SubTaskID FROM RtTaskResponse WHERE CustomerID = " + CustomerSession.getCustomerId() + " AND TaskID = " + taskId;
			if(subTaskId > 0)
				sql += " AND SubTaskID = " + subTaskId;
			final Cursor cursor = appMain.database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) 
				isCompleted = true;
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) 
		{
            FileLogger.logException("getSubTaskCompleted", e, TaskDataAccess.class.getSimpleName());
		}
		return isCompleted;
	}

	/**
	 * Check if the task response of the current customer exists for the current visit
	 * @param taskId
	 * @param subTaskId 0 for the main task record
	 * @return true or false
	 */
	private boolean isTaskSavedForVisit(int taskId, int subTaskId)
	{
		// Unlike isSubTaskCompleted, this is limited to the current visit key, and a subTaskId of
		// 0 matches only the main row whose SubTaskID is NULL. For taskId 3 and subTaskId 0 the
		// filter is TaskID = 3 AND SubTaskID is null AND VisitKey = the visit key. There is no
		// catch, so exceptions reach insertTaskRecord, which logs them.
		boolean isSaved = false;
		Cursor cursor = null;
		try
		{
			String sql = "SELECT TaskID FROM RtTaskResponse WHERE CustomerID = " + CustomerSession.getCustomerId() +
					" AND TaskID = " + taskId + (subTaskId > 0 ? " AND SubTaskID = " + subTaskId : " AND SubTaskID is null") + " AND VisitKey = " + VisitSession.getVisitKey();
			cursor = appMain.database.rawQuery(sql, null);
			isSaved = cursor != null && cursor.moveToFirst();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return isSaved;
	}
    /**
     * Returns the task details performed by customer
     * @param customerID
     * @param taskID
     * @return Cursor object containing task details
     */
    public Cursor getCompletedTask(int customerID, int taskID) {
        Cursor cursor = null;
        try {
            // Covers every visit for the given customer; the caller must close the returned
            // cursor.
            String sql = "SELECT * FROM RtTaskResponse WHERE CustomerID = " + customerID + " AND TaskID = " + taskID;
            cursor = appMain.database.rawQuery(sql, null);
        } catch (Exception e) {
            FileLogger.logException("getCompletedTask", e, TaskDataAccess.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Get the descriptions of the tasks of the given task plan keys
     * 
     * @param commaSeparatedStringOfTaskID
     * @return cursor object
     */
    public Cursor getTaskDescriptionDetails(String commaSeparatedStringOfTaskID) {
        Cursor cursor = null;
        try {
            // The string is inserted as-is into the IN list and matched against the plan detail's
            // TaskKey, so "3,5" gives IN (3,5). DISTINCT removes duplicates when a task appears
            // under several plan keys.
            String sql = "SELECT DISTINCT TD.TaskID,Description, DescriptionA, Important " +
            		"FROM xnTaskDefinition AS TD INNER JOIN xnTaskPlanDetail AS TP " +
                    "ON TP.TaskID = TD.TaskID WHERE TP.TaskKey IN (" +
                    commaSeparatedStringOfTaskID + ")";
            cursor = appMain.database.rawQuery(sql, null);
        } catch (Exception e) {
            try {
                FileLogger.logException("getTaskDescriptionDetails", e, this.getClass().getSimpleName());
            } catch (Exception e1) {
                FileLogger.logException("getTaskDescriptionDetails", e1, TaskDataAccess.class.getSimpleName());
            }
        }
        return cursor;
    }

    /**
     * Checks if task is taken for the customer or not
     * 
     * @param customerId
     * @return true or false
     */
    public boolean checkTaskTakenForCustomer(int customerId) {
        // True when any response row exists for the customer, from any visit.
        boolean isTaskTakenForCustomer = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM RtTaskResponse WHERE CustomerID = " + customerId;
            cursor = appMain.database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0)
                    isTaskTakenForCustomer = true;
            }
        } catch (Exception e) {
            FileLogger.logException("checkTaskTakenforCustomer", e, this.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return isTaskTakenForCustomer;
    }

    /**
     * Insert the Task record in to the table
     * @param al_Task
     * @param al_SubTask
     * @param timeSpent
     * @return true once the main task record has been saved
     */
    public boolean insertTaskRecord(ArrayList<LookupItem> al_Task, ArrayList<SubTaskDefinition> al_SubTask,
    		long timeSpent) {
    	// Only the first element of al_Task is used. An empty list throws when that element is
    	// read, and the exception is logged, so false is returned. Remarks that are null or empty
    	// mean nothing is written and false is returned. Otherwise the main row is updated if this
    	// visit already saved it, or inserted with ReasonID 1 and Status "1".
    	boolean isSuccess = false;
        try {
        	if(al_Task.get(0).getRemarks() != null && al_Task.get(0).getRemarks().length() > 0)
			{
	        	String sqlTemp = "";
	            // Save the main task record
	            if(isTaskSavedForVisit(al_Task.get(0).getTaskId(), 0))
				{
					sqlTemp = "UPDATE RtTaskResponse " +
							"SET ResponseDateTime = DATETIME('now'), TimeSpent = " + timeSpent + ", " +
							"Remarks = " + AppUtils.sqlQuoteOrNull(al_Task.get(0).getRemarks()) + ", " +
							"TaskURL = " + AppUtils.sqlQuoteOrNull(al_Task.get(0).getTaskUrl()) + ", " +
							"Thumbnail_TaskURL = " + AppUtils.sqlQuoteOrNull(al_Task.get(0).getThumbnailUrl()) + " " +
							" WHERE TaskID = " +  al_Task.get(0).getTaskId() + " AND SubTaskID is null AND " +
							"VisitKey = " + VisitSession.getVisitKey();								
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					sb.append("INSERT INTO RtTaskResponse " +
							"(RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, " +
							"ResponseDateTime, TimeSpent, Remarks, ReasonID, Status, TaskURL," +
							"Thumbnail_TaskURL) VALUES( " +
							RouteSession.getRouteKey() + "," +
							VisitSession.getVisitKey() + "," +
							CustomerSession.getCustomerId() + "," +
							al_Task.get(0).getTaskId() + "," +
							AppUtils.sqlQuoteOrNull("") + "," +
							"DATETIME('now')," +
							timeSpent + "," +
							AppUtils.sqlQuoteOrNull(al_Task.get(0).getRemarks()) + "," +
							1 + "," +
							AppUtils.sqlQuoteOrNull("1") + "," +
							AppUtils.sqlQuoteOrNull(al_Task.get(0).getTaskUrl()) + "," +
							AppUtils.sqlQuoteOrNull(al_Task.get(0).getThumbnailUrl()) + ")"
					); 
					sqlTemp = sb.toString();
				}
	            appMain.database.executeSql(sqlTemp);
	            isSuccess = true;
	            
	            // Save sub-task records; a failure here still reports success of the main record
				for(int subTaskCount = 0; subTaskCount < al_SubTask.size(); subTaskCount++)
				{
					SubTaskDefinition mSd = al_SubTask.get(subTaskCount);
					// Builds the sub-task image path as SubTask names it. For route 12, customer 345, task 3
					// and sequence 2 it is <external files>/Images/Merchandising_OutBound/12_345_3_2.jpg.
					String filePath = appMain.getExternalFilesDir("/Images/" + "Merchandising_OutBound").getPath();
        	 		String fileName = "/" + RouteSession.getRouteKey() + "_" + CustomerSession.getCustomerId() + 
        	 				"_" + mSd.getDuration() + "_" + mSd.getSequence()+ ".jpg";
        	 		boolean fileExist = new File(filePath, fileName).exists();
        	 		// When the image file is absent, label and remark are cleared, so the TaskURL
        	 		// and Thumbnail_TaskURL columns get no path to a missing image.
        	 		if(!fileExist)
					{
	 					mSd.setLabel("");
 						mSd.setRemark("");
					}
					// A sub-task is written only when it has a task type, a label or detail text.
					// getTaskType and getLabel are read without null checks, so a null there
					// throws and skips the remaining sub-tasks.
					if(mSd.getTaskType().length() > 0 || mSd.getLabel().length() > 0 ||
							(mSd.getDetailText() != null && mSd.getDetailText().length() > 0))
					{
						// getDuration carries the TaskID and getSequence the SubTaskID, as set by
						// getSubTaskDefinitions.
						if(isTaskSavedForVisit(mSd.getDuration(), mSd.getSequence()))
						{
							// The sub-task's task type is stored in the Status column, its detail
							// text in Remarks, and its label and remark in the two URL columns.
							sqlTemp = "UPDATE RtTaskResponse " +
									"SET ResponseDateTime = DATETIME('now'), " +
									"TimeSpent = " + timeSpent + ", " +
									"Remarks = " + AppUtils.sqlQuoteOrNull(mSd.getDetailText()) + ", " +
									"TaskURL = " + AppUtils.sqlQuoteOrNull(mSd.getLabel()) + ", " +
									"Thumbnail_TaskURL = " + AppUtils.sqlQuoteOrNull(mSd.getRemark()) + ", " +
									"Status = " + AppUtils.sqlQuoteOrNull(mSd.getTaskType()) + " " +
									" WHERE TaskID = " +  mSd.getDuration() + " AND " +
									"SubTaskID = " + mSd.getSequence() +" AND  VisitKey = " + VisitSession.getVisitKey();						
						}
						else
						{
							sqlTemp = "INSERT INTO RtTaskResponse " +
									"(RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, ResponseDateTime, " +
									"TimeSpent, Remarks, ReasonID, Status, TaskURL,Thumbnail_TaskURL)" +
									" VALUES( " +
									RouteSession.getRouteKey() + "," +
									VisitSession.getVisitKey() + "," +
									CustomerSession.getCustomerId() + "," +
									mSd.getDuration() + "," +
									mSd.getSequence() + "," +
									"DATETIME('now')," +
									timeSpent + "," +
									""+AppUtils.sqlQuoteOrNull(mSd.getDetailText()) + "," +
									1 + "," +
									AppUtils.sqlQuoteOrNull(mSd.getTaskType()) + "," +
									AppUtils.sqlQuoteOrNull(mSd.getLabel()) + "," +
									AppUtils.sqlQuoteOrNull(mSd.getRemark()) + ")";
						}
						appMain.database.executeSql(sqlTemp);
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("insertTaskRecord", e, TaskDataAccess.class.getSimpleName());
        }
		return isSuccess;
    }

    /**
     * Get images for Tasks
     * @param taskId
     * @return Cursor object containing the image URL
     */
	public Cursor getTaskImageUrls(int taskId)
	{
		Cursor cursor = null;
		try
		{
			// The caller must close the returned cursor, which is null if the query throws.
			String sql = "SELECT ImageURL FROM xnTaskDefinition WHERE TaskID = " + taskId;
			cursor = appMain.database.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			FileLogger.logException("getSubTaskDescriptionDetails", e, TaskDataAccess.class.getSimpleName());
		}
		return cursor;
	}
	
	/**
	 * Get images for SubTasks
	 * @param taskId
	 * @param subTaskId
	 * @return file name of the sub-task image, or empty
	 */
	public String getSubTaskImageName(int taskId, int subTaskId)
	{
		String imageName = "";
		try
		{
			String sql = "SELECT ImageURL FROM xnSubTaskDefinition WHERE TaskID = " + taskId + " AND SubTaskID = " + subTaskId;
			final Cursor cursor = appMain.database.rawQuery(sql, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					// Takes the text after the last slash; "images/sub/a.jpg" gives "a.jpg". split
					// drops trailing empty parts, so "images/sub/" gives "sub". No row, or an
					// exception, leaves the result as "".
					String urlParts[] = cursor.getString(cursor.getColumnIndex("ImageURL")).split("/");
					imageName = urlParts[urlParts.length - 1];
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			FileLogger.logException("getSubTaskImageName", e, TaskDataAccess.class.getSimpleName());
		}
		return imageName;
	}
	
	/**
	 * Get the sub-task definitions of a task
	 * @param taskId
	 * @return list of sub-task definitions
	 */
	public ArrayList<SubTaskDefinition> getSubTaskDefinitions(int taskId)
	{
		   // DescriptionA is the display column when a language is configured, and Description
		   // otherwise; the other column becomes the secondary text.
		   String textToBeDisplayed = "DescriptionA" ;
		   String textNotToBeDisplayed = "Description";

		ArrayList<SubTaskDefinition> arrayList = new ArrayList<SubTaskDefinition>();
		// Without a configured language the plain Description is displayed
		if(AppConfig.language == null || AppConfig.language.length() ==0)
		{
			textToBeDisplayed = "Description";
			textNotToBeDisplayed = "DescriptionA";
		}
		
		try
		{
			String sql = "SELECT Description, DescriptionA, TaskID, ImageURL," +
						" SubTaskID, Important FROM xnSubTaskDefinition WHERE TaskID = " + taskId + " ORDER BY SequenceNo";
			final Cursor cursor = appMain.database.rawQuery(sql, null);
			if(cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					do
					{
						SubTaskDefinition st = new SubTaskDefinition();
						
						// The display text goes into taskId and the other description into
						// taskName; sequence takes SubTaskID, duration takes TaskID, and limit
						// takes Important.
						st.setTaskId(cursor.getString(cursor.getColumnIndex(textToBeDisplayed)));
						st.setTaskName(cursor.getString(cursor.getColumnIndex(textNotToBeDisplayed)));
						st.setSequence(cursor.getInt(cursor.getColumnIndex("SubTaskID")));
						st.setTaskType("");
						st.setDuration(cursor.getInt(cursor.getColumnIndex("TaskID")));
						st.setLimit(cursor.getInt(cursor.getColumnIndex("Important")));
						// When the display column is null or empty, the other description is shown
						// instead.
						if(st.getTaskId() == null || st.getTaskId().length() == 0)
							st.setTaskId(st.getTaskName());
						// required is true when the session customer has a response row for this
						// sub-task in any visit. This runs one extra query per row, and it does
						// not stop the loop on failure, because isSubTaskCompleted catches its own
						// exceptions.
						st.setRequired(isSubTaskCompleted(st.getDuration(), st.getSequence()));
						arrayList.add(st);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			try 
			{
				FileLogger.logException("getSubTaskDescriptionDetails", e, this.getClass().getSimpleName());
			}
			catch (Exception e1) 
			{
				FileLogger.logException("getSubTaskDescriptionDetails", e1, TaskDataAccess.class.getSimpleName());
			}
		}
		return arrayList;
	}
	
	/**
	 * Return the Task instructions of the Task
	 * @param taskId
	 * @return arrayList
	 */
	public ArrayList<LookupItem> getTaskInstructions(int taskId)
	{
		   // Column choice mirrors getSubTaskDefinitions: DescriptionA is displayed only when a
		   // language is configured.
		   String textToBeDisplayed = "DescriptionA" ;
		   String textNotToBeDisplayed = "Description";

		ArrayList<LookupItem> arrayList = new ArrayList<LookupItem>();
		// Without a configured language the plain Description is displayed
		if(AppConfig.language == null || AppConfig.language.length() ==0)
		{
			textToBeDisplayed = "Description";
			textNotToBeDisplayed = "DescriptionA";
		}
		
		try
		{
			String sql = "SELECT Description,DescriptionA, TaskID"+
						" FROM xnTaskInstruction where TaskID = " + taskId + " ORDER BY SequenceNo ";
			
			final Cursor cursor = appMain.database.rawQuery(sql, null);
			if(cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					do
					{
						LookupItem li = new LookupItem();
						// The display text goes into id, the other description into code, and
						// TaskID into type, while value and title are left empty.
						li.setId(cursor.getString(cursor.getColumnIndex(textToBeDisplayed)));
						li.setCode(cursor.getString(cursor.getColumnIndex(textNotToBeDisplayed)));
						li.setValue("");
						li.setType(cursor.getInt(cursor.getColumnIndex("TaskID")));
						li.setTitle("");
						// An empty display text falls back to the other description.
						if(li.getId() == null || li.getId().length() == 0)
							li.setId(li.getCode());
						arrayList.add(li);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		}catch (Exception e) {
			FileLogger.logException("getTaskInstructionDetails", e, TaskDataAccess.class.getSimpleName());
		}
		return arrayList;
	
	}	
	
	
	
}
