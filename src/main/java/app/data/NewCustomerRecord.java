/*
 * Writes new-customer records into the RtCstAddChgDetail table and reads them back. The caller
 * sets type, id, status and coordinates through the setters. addOrUpdateCustomer then builds a
 * code from device, route and the next free new-customer id, inserts the row with every non-empty
 * form field, and returns the new id. updateNewCustomer rewrites the coordinates and form fields
 * of the row whose CstID equals customerId. Blank coordinates are stored as "0". Database errors
 * are logged and swallowed, so a failure shows only in the result, such as a 0 id or a null
 * cursor.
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

public class NewCustomerRecord {

	public XnappPreSalesMain app;
	public byte typeCode;
	public int customerId;
	/**
	 * Coordinates are kept as text; null or empty is replaced by "0" before each write.
	 */
	public String geoCodeX = "0";
	public String geoCodeY = "0";
	public byte customerStatus;
	

	public NewCustomerRecord(Context mContext){
		this.app = (XnappPreSalesMain) mContext.getApplicationContext();;
	}
	
	/**
	 * Returns one more than the scalar from the named query, e.g. a scalar of 17 gives 18. It
	 * returns 0 when the query text is missing or empty. A non-numeric scalar makes parseInt
	 * throw; that is logged and also yields 0.
	 */
	public final int getMaxNewCustomerId(){
		int maxNewCustomerId = 0;
		
		try{
			String sqlCustomers = app.database.getQueryText("clsAddEditCustomer_GetMaxNewCustomerID");
            
			if (sqlCustomers != null && !sqlCustomers.equals("")){
				maxNewCustomerId = Integer.parseInt(app.database.getScalarValue(sqlCustomers));
				maxNewCustomerId++;
			}
		}catch(Exception e){
			FileLogger.logException("getMaxNewCustomerID", e, NewCustomerRecord.class.getSimpleName());
		}
		
		return maxNewCustomerId;
	}

	public int addOrUpdateCustomer(ArrayList<FormField> fields){
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		ContentValues values;
		int intMaxCustomerId = 0;
		
		try{
			
			if(geoCodeX==null || geoCodeX.length()==0)
				geoCodeX = "0";
			if(geoCodeY==null || geoCodeY.length()==0)
				geoCodeY = "0";
			
			int tRouteNumbers = RouteSession.getRouteKey();
			String customerCode = DeviceInfo.getDeviceCode();
			customerCode += "-"+Integer.toString(tRouteNumbers);
			// The code takes the form device-route-next id; for example device D7, route 12 and
			// next id 18 give D7-12-18.
			customerCode += "-"+Integer.toString(getMaxNewCustomerId());
			
			values = new ContentValues();
			values.put("RouteKey", Integer.toString(RouteSession.getRouteKey()));
			values.put("TypeCode", typeCode);
			values.put("CustomerID", customerId);
			values.put("GeoCodeX", geoCodeX);
			values.put("GeoCodeY", geoCodeY);
			values.put("CustomerStatus", customerStatus);
			values.put("CustomerCode", customerCode);
			
			// Fields with no column name are skipped, as are fields whose text is empty, so those
			// columns get no value in the insert.
			for(FormField field : fields){
				if(!field.getColumnName().equals("")){
					String fieldText = AppUtils.getFieldText(field);
					if(!fieldText.equals("")){
						values.put(field.getColumnName(), AppUtils.removeDelimiters(fieldText.trim()));
					}
				}
			}

			app.database.insert(values,"RtCstAddChgDetail",null);
			
			// The id of the row just inserted is one below the next free id
			intMaxCustomerId = getMaxNewCustomerId();
			// Worked case: if the insert raises the scalar to 18, getMaxNewCustomerId returns 19
			// and this gives 18.
			intMaxCustomerId -=1;

		}catch(Exception e){
			FileLogger.logException("addUpdateCustomer", e, this.getClass().getSimpleName());
		}finally{
			param.clear();
		}
		
		return intMaxCustomerId;
	}

	public Cursor getNewCustomerData(int customerId){
		Cursor cCustomerData = null;
		
		try{
			// customerId is an int, so the filter is always numeric; the cursor is returned open
			// and the caller must close it.
			String updateCommand = "SELECT * FROM RtCstAddChgDetail where CstID = "+customerId;
 			
			if (!updateCommand.equals("") && updateCommand != null)
				cCustomerData = app.database.rawQuery(updateCommand, null);
		}catch(Exception e){
			FileLogger.logException("getNewCustomerData", e, NewCustomerRecord.class.getSimpleName());
		}
		
		return cCustomerData;
	}

	public void setCustomerSatus(byte status){
		this.customerStatus = status;
	}

	public void setGeoCodeX(String geoX){
		this.geoCodeX = geoX;
	}

	public void setTypeCode(byte typeCode){
		this.typeCode = typeCode;
	}

	public void setCustomerId(int customerId){
		this.customerId = customerId;
	}

	public void setGeoCodeY(String geoY){
		this.geoCodeY = geoY;
	}
	
	/**
	 * Unlike addOrUpdateCustomer, route, type, status and code are left alone; only the
	 * coordinates and non-empty form fields change.
	 */
	public void updateNewCustomer(ArrayList<FormField> fields){
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		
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
			
			// The row is matched on the customerId field, so setCustomerId must be called first.
			app.database.update(values, "RtCstAddChgDetail", "CstID = " + customerId, null);
		}catch(Exception e){
			FileLogger.logException("updateNewCustomer", e, this.getClass().getSimpleName());
		}finally{
			param.clear();
		}
	}

	/**
	 * Alias for setCustomerSatus.
	 */
	public void setCustomerStatus(byte status) {
		setCustomerSatus(status);
	}
}
