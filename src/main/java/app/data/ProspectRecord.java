/*
 * Stores prospect records in the RtProspectDetails table and reads them back by prospect id.
 * addNewProspect inserts a row flagged IsNew = 1. The row holds the current route and visit, the
 * survey key of the survey whose control entry has type 5, the status code, the coordinates and
 * every non-empty form field. updateNewProspect rewrites the coordinates and form fields of an
 * existing row. The survey table mode setting chooses which survey tables are read. Errors are
 * logged and swallowed, leaving a null cursor, an empty survey key or an unwritten row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.model.FormField;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProspectRecord {

	public XnappPreSalesMain app;
	public byte statusCode;
	/**
	 * Starts as an empty string; set it with setProspectId before addNewProspect, which stores it
	 * as given.
	 */
	public String prospectId;
	public String geoCodeX = "0";
    public String geoCodeY = "0";
	
	public ProspectRecord(Context mContext){
		this.app = (XnappPreSalesMain) mContext.getApplicationContext();;
		prospectId = "";
	}

	public Cursor getProspectData(String ProspectID){
		Cursor cProspectData = null;
		
		LinkedHashMap<String,String> param = new LinkedHashMap<String, String>();
		
		try{
			param.put("\\?ProspectID", ProspectID);
			// Escape quotes so the id cannot break out of the SQL string literal
			String safeProspectId = ProspectID == null ? null : ProspectID.replace("'", "''");
			// An id of A'1 gives ProspectID = 'A''1'; a null id is concatenated as the text null
			// inside the quotes.
			String sqlCustomer = "SELECT * FROM RtProspectDetails WHERE ProspectID = '"+safeProspectId+"'";
			if (!sqlCustomer.equals("") && sqlCustomer != null)
				cProspectData = app.database.rawQuery(sqlCustomer, null);
		}catch(Exception e){
			FileLogger.logException("getNewCustomerData", e, ProspectRecord.class.getSimpleName());
		}
		
		// The cursor is returned open; the caller must close it.
		return cProspectData;
	}
	
	public final String getSurveyKey(){
		String surveyKey = "";
		
		try{
			String sqlSurveyKey = "";   
			// Mode 1 reads the xnSURVEYPLAN and xnSurveyControl tables, and any other value reads
			// the RTSURVEYPLAN and RtSurveyControl tables; both pick the key of the plan whose
			// survey has type 5.
			if(AppSettings.getSurveyTableMode() == 1)
				sqlSurveyKey="SELECT SurveyKey FROM xnSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM xnSurveyControl WHERE SurveyType = 5)";
			else
			 	sqlSurveyKey="SELECT SurveyKey FROM RTSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = 5)";             
 			if(!sqlSurveyKey.equals("")){
				surveyKey =  app.database.getScalarValue(sqlSurveyKey);
 			}

		}catch(Exception e){
			FileLogger.logException("getMaxNewCustomerID", e, this.getClass().getSimpleName());
		}
		return surveyKey;
	}
	
	public void setStatusCode(byte statusCode) {
		this.statusCode = statusCode;
	}

	public void resetStatusCode(byte statusCode) {}

	public void onVisitChanged(int visitCode){}

	public void addNewProspect(ArrayList<FormField> fields){
		ContentValues values;
		
		try{
			
			if(geoCodeX==null || geoCodeX.length()==0)
				geoCodeX = "0";
			if(geoCodeY==null || geoCodeY.length()==0)
				geoCodeY = "0";
			
			values = new ContentValues();
			values.put("RouteKey", Integer.toString(RouteSession.getRouteKey()));
			values.put("VisitKey", Integer.toString(VisitSession.getVisitKey()));
			// Each insert runs the survey-key query again.
			values.put("SurveyKey", getSurveyKey());
            values.put("ProspectID", prospectId);
			values.put("GeoCodeX", geoCodeX);
			values.put("GeoCodeY", geoCodeY);
			// The status is stored as the decimal text of the byte, e.g. 3 becomes "3" and -3
			// becomes "-3".
			values.put("CustomerStatus", String.valueOf(statusCode));
            values.put("IsNew", 1);
            values.put("RouteNumber", RouteSession.getRouteNumber());

			// Form fields are put after the fixed columns, so a field whose column name matches
			// one of them, such as GeoCodeX, replaces that value, because ContentValues keeps the
			// last value put for a key.
			for(FormField field : fields){
				if(!field.getColumnName().equals("")){
					String fieldText = AppUtils.getFieldText(field);
					if(!fieldText.equals("")){
						values.put(field.getColumnName(), AppUtils.removeDelimiters(fieldText.trim()));
					}
				}
			}
            app.database.insert(values,"RtProspectDetails",null);
		}catch(Exception e){
			FileLogger.logException("addNewCustomer", e, ProspectRecord.class.getSimpleName());
		}
	}

	/**
	 * The row is chosen by the prospectId argument, which shadows the field of the same name; the
	 * field is not read here.
	 */
	public void updateNewProspect(ArrayList<FormField> fields, String prospectId){
		try{
			if(geoCodeX==null || geoCodeX.length()==0)
				geoCodeX = "0";
			if(geoCodeY==null || geoCodeY.length()==0)
				geoCodeY = "0";
			
			ContentValues values = new ContentValues();
			
			values.put("GeoCodeX", geoCodeX);
			values.put("GeoCodeY", geoCodeY);
			
			for(FormField field : fields){
				if(!field.getColumnName().equals("")){
					String fieldText = AppUtils.getFieldText(field);
					if(!fieldText.equals("")){
						values.put(field.getColumnName(), AppUtils.removeDelimiters(fieldText.trim()));
					}
				}
			}
			
			app.database.update(values, "RtProspectDetails", "ProspectID = " + AppUtils.sqlQuoteOrNull(prospectId), null);
		}catch(Exception e){
			FileLogger.logException("updateNewCustomer", e, ProspectRecord.class.getSimpleName());
		}
	}
	
	public void setProspectId(String prospectId) {
		this.prospectId = prospectId;
	}
	

	public void setGeoCodeX(String geoCodeX) {
		this.geoCodeX = geoCodeX;
	}

    public void setGeoCodeY(String geoCodeY) {
        this.geoCodeY = geoCodeY;
    }

}
