/*
 * Holds one customer feedback entry, filled through the setters, and writes it to the local
 * database. saveFeedback inserts it with a named query for the current route, visit and customer.
 * editFeedback and deleteFeedback act on the row chosen by feedbackId. The named queries always
 * receive the image as the text null. A non-null image is written afterwards by
 * updateFeedbackImage as a blob on the row named by feedbackId, so that id must be right before it
 * runs. Every database error is caught and logged, so callers get no failure signal.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.LinkedHashMap;

public class Feedback{
	
	/**
	 * Application object whose database field runs every query in this class.
	 */
	public XnappPreSalesMain app;
	public Context context;
	public int feedbackId;
	public int feedbackTypeId;
	public String remarks;
	public String title;
	/**
	 * Raw image bytes; when null, save and edit write no image.
	 */
	public byte[] image;
	
	public Feedback(Context context){
		this.context = context;
		// The cast requires the application object to be an XnappPreSalesMain; any other type
		// makes the constructor throw ClassCastException.
		this.app = (XnappPreSalesMain) context.getApplicationContext();;
	}
	
	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}

	public void setFeedbackType(int feedbackTypeId) {
		this.feedbackTypeId = feedbackTypeId;
	}
	
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}
	
	public void saveFeedback(){
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
		try{
			// Route, visit and customer come from the session holders at call time, not from
			// fields of this object.
			param.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
			param.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
			param.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
			param.put("\\?FeedBackTypeID", String.valueOf(feedbackTypeId));
			// A null title or null remarks is passed on as null, as in editFeedback.
			param.put("\\?FeedBackTitle", quoteText(title));
			param.put("\\?Remarks", quoteText(remarks));
			// The image is not sent with the insert; its bytes are written later by
			// updateFeedbackImage, once the row exists.
			param.put("\\?FeedBackImage", "null");
			
			app.database.executeNamedQuery("clsAddEditFeedback_AddFeedBack", param);
			
			if(image!=null){
				// Take the id of the feedback just added so the image can be attached to it
				Cursor cFeedBack = new FeedbackRepository(this.context).getFeedbackByCustomerId(CustomerSession.getCustomerId());
				if(cFeedBack!=null){
					// The last row of the customer's feedback cursor is taken as the new entry;
					// with an empty cursor feedbackId keeps its previous value and the image goes
					// to that row.
					if(cFeedBack.moveToLast()){
						feedbackId = Integer.valueOf(cFeedBack.getString(cFeedBack.getColumnIndex("FeedBackID")));
					}
					// The repository hands the open cursor to its caller, so it is closed here.
					cFeedBack.close();
				}
				updateFeedbackImage(image);
			}
		}catch(Exception e){
			FileLogger.logException("addFeedBack", e, this.getClass().getSimpleName());
		}finally{
			param.clear();
		}
	}
	
	public void editFeedback(){
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
		try{
			param.put("\\?FeedBackTitle", quoteText(title));
			param.put("\\?Remarks", quoteText(remarks));
			param.put("\\?FeedBackTypeID", String.valueOf(feedbackTypeId));
			param.put("\\?FeedBackID", String.valueOf(feedbackId));
			param.put("\\?FeedBackImage", "null");
			
			// The edit query changes title, remarks and type; the image is rewritten only when
			// image is non-null.
			app.database.executeNamedQuery("clsAddEditFeedback_EditFeedBack", param);

			if(image!=null){
				updateFeedbackImage(image);
			}
		}catch(Exception e){
			FileLogger.logException("editFeedBack", e, this.getClass().getSimpleName());
		}finally{
			param.clear();
		}
	}
	
	public void deleteFeedback(){
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
		try{
			param.put("\\?FeedBackID", String.valueOf(feedbackId));
			app.database.executeNamedQuery("clsAddEditFeedback_DeleteFeedBack", param);
		}catch(Exception e){
			FileLogger.logException("deleteFeedBack", e, this.getClass().getSimpleName());
		}finally{
			param.clear();
		}
	}
	
	// Doubles single quotes so the text stays inside its SQL string literal
	private static String quoteText(String value){
		// For example it's becomes it''s, while null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void updateFeedbackImage(byte[] image){
		try{
			ContentValues values = new ContentValues();
			values.put("FeedbackImage", image);
			
			// feedbackId is an int, so the clause is always a plain number, e.g. FeedBackID =42.
			String whereClause = "FeedBackID =" + feedbackId;
			
			// No where-args are passed because the clause has no ? placeholders.
			app.database.update(values, "RtCstFeedback", whereClause, null);			
		}catch(Exception e){
			FileLogger.logException("updateFeedbackImage", e, Feedback.class.getSimpleName());
		}
	}

	/**
	 * Alias for setFeedbackType.
	 */
	public void setFeedbackTypeId(int feedbackTypeId) {
		setFeedbackType(feedbackTypeId);
	}
}
