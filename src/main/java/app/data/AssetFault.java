/*
 * Stores one asset fault's values and writes them to the local database through named queries run
 * by the application's database object, and reads an asset's faults back as a cursor. Callers fill
 * the public fields, directly or through the setters, before calling addNewFault or
 * updateNewFault. Each of those copies the fields into an ordered map keyed by placeholder names,
 * runs the named query, logs any exception instead of throwing it, and clears the map.
 * updateFaultStatus writes new statuses for several faults at once, stamping each with the route
 * number held by RouteSettings.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used for adding and updating Asset Fault records.
 * 
 * 
 */
public class AssetFault {
    public int assetId;
    public int faultId;
    public String faultPrefix;
    public String faultDescription;
    public int faultLevel;
    public int faultPriority;
    public int status;
    public int routeNumber;
    public String faultDate;
    public String actionRemarks;
    /**
     * Holds the application object whose database field runs every query here; the constructor
     * casts the context's application context to that type, so any other application class throws
     * ClassCastException.
     */
    public XnappPreSalesMain app;

    public AssetFault(Context mContext) {
        this.app = (XnappPreSalesMain) mContext.getApplicationContext();
    }

    /**
     * 
     * Used to update the AssetFault information
     * 
     */
    public void updateNewFault() {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        try {
            // Each key is the placeholder name preceded by a backslash-escaped question mark, and
            // all values are passed as strings.
            hashMap.put("\\?FaultDescription", faultDescription);
            hashMap.put("\\?FaultLevel", String.valueOf(faultLevel));
            hashMap.put("\\?FaultPriority", String.valueOf(faultPriority));
            hashMap.put("\\?FaultDate", faultDate);
            hashMap.put("\\?ActionRemarks", actionRemarks);
            // The fault ID selects the row to change; assetId, faultPrefix, status and routeNumber
            // are not put in the map, so changes to them are not sent by this method.
            hashMap.put("\\?FaultID", String.valueOf(faultId));
            app.database.executeNamedQuery("clsAddEditAssetFault_UpdateNewFault", hashMap);
        } catch (Exception ex) {
            // The exception is only logged, so the caller gets no sign that the update failed.
            FileLogger.logException("updateNewFault", ex, getClass().getSimpleName());
        }
        finally{
            hashMap.clear();
        }
    }

    /**
     * Saving data for new asset fault.
     * 
     * @param customerId
     */
    public void addNewFault(int customerId) {
    	
        // Sends every fault field except faultId, and takes the customer ID from the parameter
        // rather than from a field.
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        try {
                hashMap.put("\\?AssetID", Integer.toString(this.assetId));
                hashMap.put("\\?CustomerID", String.valueOf(customerId));
                hashMap.put("\\?FaultPrefix", faultPrefix);
                hashMap.put("\\?FaultDescription", faultDescription);
                hashMap.put("\\?FaultLevel", String.valueOf(faultLevel));
                hashMap.put("\\?FaultPriority", String.valueOf(faultPriority));
                hashMap.put("\\?Status", String.valueOf(status));

                hashMap.put("\\?RouteNumber", String.valueOf(routeNumber));
                hashMap.put("\\?FaultDate", faultDate);
                hashMap.put("\\?ActionRemarks", actionRemarks);
                app.database.executeNamedQuery("clsAddEditAssetFault_AddNewFault", hashMap);
        } catch (Exception ex) {
            FileLogger.logException("addNewFault", ex, getClass().getSimpleName());
        }
        finally{
            hashMap.clear();
        }
    }

    // setters
    public void setFaultDescription(String faultDescription) {
        this.faultDescription = faultDescription;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public void setFaultDate(String faultDate) {
        this.faultDate = faultDate;
    }

    public void setFaultId(int faultId) {
        this.faultId = faultId;
    }

    public void setFaultPrefix(String faultPrefix) {
        this.faultPrefix = faultPrefix;
    }

    public void setFaultLevel(int faultLevel) {
        this.faultLevel = faultLevel;
    }

    public void setActionRemarks(String actionRemarks) {
        this.actionRemarks = actionRemarks;
    }

    public void setFaultPriority(int faultPriority) {
        this.faultPriority = faultPriority;
    }

    public void setRouteNumber(int routeNumber) {
        this.routeNumber = routeNumber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	/**
	 * Builds the SQL text from the named query and the given asset ID, not the assetId field.
	 * Returns null when building yields null or an empty string, or when anything throws;
	 * otherwise it returns an open cursor that the caller must close.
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
			FileLogger.logException("getsFaultsByAssetId", ex, AssetFault.class.getSimpleName());
		}
		map.clear();
		return cur;
	}

	/**
	 * faults maps each fault ID, as a string, to its column values, and only the "Status" entry is
	 * read. For {"7": {"Status": "2"}} with route number 12, one update runs with RouteNumber 12,
	 * Status 2 and FaultID 7. An empty map returns true with no queries run. A null value map
	 * makes values.get throw, which ends the loop and returns false; updates already run stay
	 * applied.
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
