/*
 * Reads feedback rows from the local database through named query templates, filling in the
 * customer id and, for images, the feedback id before running them. getFeedbackByCustomerId hands
 * its open cursor to the caller, who must close it. getFeedbackImage closes its own cursor and
 * returns only the blob. Both return null when the template is missing or empty, when nothing is
 * found, or when a query throws, since errors are only logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.LinkedHashMap;

public class FeedbackRepository {

	public XnappPreSalesMain app;
	
	public FeedbackRepository(Context mContext){
		this.app = (XnappPreSalesMain) mContext.getApplicationContext();;
	}
	
	public Cursor getFeedbackByCustomerId(int customerId){
		Cursor cFeedBack = null;
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
		try{
    		
			param.put("\\?CustomerID", Integer.toString(customerId));
			String sqlFeedBack = app.database.getParameterizedQuery("clsFeedback_GetFeedBackByCustID", param);
    		
    		// A missing or empty template leaves the cursor null instead of running an empty
    		// query.
    		if(sqlFeedBack!=null && !sqlFeedBack.equals("")){
    			cFeedBack = app.database.rawQuery(sqlFeedBack, null);
    		}
			
		}catch(Exception e){
			FileLogger.logException("getFeedBackByCustID", e, FeedbackRepository.class.getSimpleName());
		}
		
		return cFeedBack;
	}
	
	public byte[] getFeedbackImage(int feedBackId){
		
		byte[] imageArray = null;
		Cursor cFeedBackImage = null;
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
		try{
			
			param.put("\\?FeedBackID", Integer.toString(feedBackId));
			// The current session customer is filled in alongside the feedback id.
			param.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
			String sqlFeedBack = app.database.getParameterizedQuery("clsFeedback_GetFeedBackImage", param);
			
			if(sqlFeedBack!=null && !sqlFeedBack.equals("")){
				cFeedBackImage = app.database.rawQuery(sqlFeedBack, null);
			}
			
			// Only the first matching row is read; no row leaves the result null.
			if(cFeedBackImage!=null && cFeedBackImage.moveToFirst()){
				imageArray = cFeedBackImage.getBlob(cFeedBackImage.getColumnIndex("FeedbackImage"));
			}
			
		}catch(Exception e){
			FileLogger.logException("getFeedBackImage", e, FeedbackRepository.class.getSimpleName());
		}finally{
			if(cFeedBackImage!=null){
				cFeedBackImage.close();
			}
		}
		
		return imageArray;
	}
}
