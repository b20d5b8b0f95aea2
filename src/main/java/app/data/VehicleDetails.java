/*
 * Loads the vehicle record from the local database into static fields and writes the last
 * oil-change prompt value back. loadVehicleDetails fills the fields from the first row of a named
 * query; until it runs they hold Java defaults, 0 and null. Because the fields are static, every
 * instance and the static getters share one set of values, and setLastOilChangePrompt changes it
 * for all of them. saveLastOilChangePrompt then stores the shared value for the shared vehicle id.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.LinkedHashMap;

public class VehicleDetails 
{
	public XnappPreSalesMain app; 
	/**
	 * Static and shared by all instances; saveLastOilChangePrompt uses it to pick the row to
	 * update.
	 */
	public static int vehicleId;
	public static String vehicleCode;
	public static String vehicleTitle;
	public static double oilChangeLimit, lastOilChangePrompt;
	
	public VehicleDetails(Context context){
		this.app = (XnappPreSalesMain) context.getApplicationContext();
	}
	
	public static String getVehicleCode(){
		return vehicleCode;
	}
	
	public static String getVehicleTitle(){
		return vehicleTitle;
	}
	
	public double getLastOilChangePrompt()
	{
		return lastOilChangePrompt;
	}
	
	public void setLastOilChangePrompt(double lastOilChangePrompt)
	{
		VehicleDetails.lastOilChangePrompt = lastOilChangePrompt;
	}
	
	public double getOilChangeLimit()
	{
		return oilChangeLimit;
	}
	
	public void loadVehicleDetails(){

		Cursor vehicleCursor = null;
		
		try{
			String vehicleSql = app.database.getQueryText("clsVehicleDetails_getVehicleDetails");
			vehicleCursor = app.database.rawQuery(vehicleSql,null);
			
			// With no rows the static fields keep whatever values they held before.
			if(vehicleCursor!=null && vehicleCursor.moveToFirst()){
				vehicleId = vehicleCursor.getInt(vehicleCursor.getColumnIndex("VehicleID"));
				vehicleCode = vehicleCursor.getString(vehicleCursor.getColumnIndex("VehicleCode"));
				vehicleTitle = vehicleCursor.getString(vehicleCursor.getColumnIndex("VehicleTitle"));
				oilChangeLimit = vehicleCursor.getDouble(vehicleCursor.getColumnIndex("OilChangeLimit"));
				lastOilChangePrompt = vehicleCursor.getDouble(vehicleCursor.getColumnIndex("LastOilChangePrompt"));
			}			
		}catch(Exception e){
			FileLogger.logException("getVehicleDetails", e, this.getClass().getSimpleName());
		}finally{
			// The cursor is closed here even when reading a column throws.
			if(vehicleCursor!=null)
				vehicleCursor.close();
		}
	}
	
	public void saveLastOilChangePrompt()
	{
		LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
		try{
			// The double is written through String.valueOf, e.g. 1500 becomes "1500.0".
			param.put("\\?LastOilChangePrompt", String.valueOf(lastOilChangePrompt));
			param.put("\\?VehicleID", Integer.toString(vehicleId));
			app.database.executeNamedQuery("clsVehicleDetails_SetLastOilChangePrompt", param);
		}catch(Exception ex){
			FileLogger.logException("SetLastOilChangePrompt", ex, VehicleDetails.class.getSimpleName());
		}
	}

	/**
	 * Aliases for the vehicle code and title getters.
	 */
	public static String getVanCode() { return getVehicleCode(); }
	public static String getVanName() { return getVehicleTitle(); }
}
