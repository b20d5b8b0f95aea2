package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetFault2
{
	public XnappPreSalesMain app;
	public AssetFault2(Context context)
	{
		this.app = (XnappPreSalesMain)context.getApplicationContext();
	}

	/**
	 * Returns null if the query is empty or an exception occurs. The caller closes the cursor.
	 */
	public Cursor getFaultsByAssetId(int assetId)
	{
		Cursor cur = null;
		String query = "";
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try 
		{
			 map.put("\\?AssetID", Integer.toString(assetId));
			 query = app.database.buildQuery("clsAssetFault_GetFaultsByAssetID", map);
			
			 if(query != null && !query.equals("")) cur = app.database.rawQuery(query, null);			
		} 
		catch (Exception ex) 
		{
			FileLogger.logException("getsFaultsByAssetId", ex, AssetFault2.class.getSimpleName());
		}
		map.clear();
		return cur;
	}

	/**
	 * Runs one update per fault with the current route number. The map is cleared each pass, so no
	 * value carries over. Returns false if any update throws, and earlier updates stay applied.
	 */
	public boolean updateFaultStatus(Map<String, Map<String, String>> faults)
	{
		boolean rVal = false;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try 
		{
			  for(String faultId : faults.keySet())
			 {
				Map<String, String> values = faults.get(faultId);
				map.put("\\?RouteNumber", Integer.toString(RouteSettings.getRouteNumber()));
				map.put("\\?Status", values.get("Status"));
				map.put("\\?FaultID", faultId);
				app.database.executeNamedQuery("clsAssetFault_UpdateFaultStatus", map);
				
				map.clear();
			 }
			 rVal = true;
		} 
		catch(Exception ex) 
		{ 
			FileLogger.logException("updateFaultStatus", ex, this.getClass().getSimpleName());
		}
		finally{ map.clear(); }
		return rVal;
	}
}
