/*
 * Reads and writes customer-related route data in the local database: area and district
 * descriptions, the default cash customer, visit keys, route-deviation and district counts,
 * geocodes and the no-sale reason. Most methods either look up a named statement or build one from
 * a placeholder map, then run it through app.database and parse the result with a safe parser.
 * Every failure is logged and turned into a default such as 0, an empty string or a null Cursor.
 * updateCustomerStatus writes a customer's service status and then derives compliance flags for
 * the current visit. The constructor must run before any static method, because those methods read
 * the static app and context fields.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerOperations {

	/**
	 * Static, so every instance shares it and the most recent constructor call sets it for all
	 * callers, including the two static lookups.
	 */
	public static XnappPreSalesMain app;
	public static Context context;

	public CustomerOperations(Context ctx) {
		context = ctx;
		app = (XnappPreSalesMain) context.getApplicationContext();
	}


	/**
	 * Returns the Description for the given list ID, or an empty string if the query throws.
	 * Single quotes are doubled, so a value such as O'Neil becomes 'O''Neil' inside the literal. A
	 * null argument becomes the text null through String.valueOf.
	 */
	public static String getAreaTypeDescription(String areaTypeValue){
		String desc = "";

		try{
			String sql = "SELECT Description FROM RtListSelection WHERE ListIDCode = '" + String.valueOf(areaTypeValue).replace("'", "''") + "'";
			if((sql != null) && (!sql.equals(""))) {
				desc = app.database.queryString(sql);
			}

		}
		catch(Exception ex){
			FileLogger.logException("getAreaTypDesc", ex, context.getClass().getSimpleName());
		}

		return desc;
	}

	/**
	 * Works like getAreaTypeDescription, looking up a StreetDescription by StreetCode with the
	 * same quote doubling.
	 */
	public static String getDistrictDescription (String districtValue){
		String description = "";

		try {
			String sql = "SELECT StreetDescription FROM RtStreetDetails where StreetCode = '" + String.valueOf(districtValue).replace("'", "''") + "'";
			if ((sql != null) && (!sql.equals(""))) {
				description = app.database.queryString(sql);
			}

		} catch (Exception ex) {
			FileLogger.logException("getDistrictDesc", ex, context.getClass().getSimpleName());
		}

		return description;
	}

	/**
	 * Reads one value from the named statement keyed by the session's route number and parses it
	 * with parseIntSafe. The result stays 0 when the statement is empty or a step throws.
	 */
	public int getDefaultCashCustomer() {

		LinkedHashMap< String , String > statementMap=new LinkedHashMap< String, String>();

		int custId = 0;
		try {

			statementMap.put("\\?RouteNumber", String.valueOf(RouteSession.getRouteNumber()));

			String statement = app.database.buildStatement("clsCustomerOperation_fnGetDefaultCashCustomer", statementMap);

			if (statement != null && !statement.equals("")) {
				custId = AppUtils.parseIntSafe(app.database.queryString(statement));
			}
		}
		catch (Exception ex) {
			FileLogger.logException("getDefaultCashCustomer", ex, getClass().getSimpleName());
		}
		finally {
			statementMap.clear();
		}
		return custId;
	}

	/**
	 * A customerId of 0 matches rows whose CustomerID IS NULL instead of a specific customer.
	 * COALESCE makes the query yield 0 when nothing matches the session's route key, so route key
	 * 7 with no visits returns 0.
	 */
	public int getMaxVisitKeyByCustomer(int customerId){
		String queryStr = "";

		int maxVisitKey = 0;
		try{
			if(customerId != 0) {
				queryStr = "SELECT  COALESCE(MAX(VisitKey), 0) AS VisitKey " +
						" FROM RtCstOpControl " +
						"WHERE RouteKey = " + RouteSession.getRouteKey() +
						" AND CustomerID = " + customerId;
			}
			else {
				queryStr = "SELECT  COALESCE(MAX(VisitKey), 0) AS VisitKey " +
						" FROM RtCstOpControl" +
						" WHERE RouteKey = " + RouteSession.getRouteKey() +
						" AND CustomerID IS NULL" ;
			}
			if((queryStr != null) && (!queryStr.equals(""))){
				maxVisitKey = AppUtils.parseIntSafe( app.database.queryString(queryStr));
			}
		}
		catch(Exception ex){
			FileLogger.logException("getMaxVisitKeyByCustomer", ex, CustomerOperations.class.getSimpleName());
		}
		return maxVisitKey;

	}

	/**
	 * isNewCustomer is unboxed, so passing null throws inside the try; the method then logs the
	 * exception and returns 0.
	 */
	public long getTotalRouteDeviates(Boolean isNewCustomer) {

		long totalRouteDeviates = 0;

		try {
			String statement;

			if (isNewCustomer) {
				statement = this.app.database.lookupStatement("clsCustomerOperation_fnGetTotalRouteDeviates_NewCustomer");
			} else {
				statement = this.app.database.lookupStatement("clsCustomerOperation_fnGetTotalRouteDeviates_ExistingCustomer");
			}
			if (!(statement == null) && !statement.equals("")) {
				totalRouteDeviates = this.app.database.queryLong(statement);
			}
		}
		catch (Exception ex) {
			FileLogger.logException("getTotalRouteDeviates", ex, CustomerOperations.class.getSimpleName());
		}
		return totalRouteDeviates;
	}

	/**
	 * Unlike most lookups here, the built statement runs with no emptiness check, and a null
	 * customerId becomes the text null. Returns null if anything throws, otherwise an open Cursor
	 * that the caller must close.
	 */
	public Cursor getCustomerGeoCode(Integer customerId){
		Cursor geoCodeDetails = null;
		Map<String, String> values = new HashMap<String, String>();
		try{
			values.put("\\?CustID", String.valueOf(customerId));

			String statement = app.database.buildStatement("clsCustomerOperation_GetCustomerGeoCode", values);

			geoCodeDetails = app.database.rawQuery(statement, null);
		}
		catch(Exception ex){
			FileLogger.logException("getCustomerGeoCode", ex, CustomerOperations.class.getSimpleName());
		}
		return  geoCodeDetails;
	}

	public void updateCustomerStatus( int customerId, int serviceStatus ) {

		LinkedHashMap< String , String > statementMap = new LinkedHashMap< String, String >();

		try  {

			statementMap.put("\\?ServiceStatus", String.valueOf(serviceStatus));
			statementMap.put("\\?CustomerID", Integer.toString(customerId));

			// The status is written for the customerId argument. The compliance updates below
			// instead use the session's visit key and the session's customer ID.
			this.app.database.executeStatement("clsCustomerOperation_UpdateCustomerStatus", statementMap);

            // As GeoCodeCompliance/VisitCompliance pairs: status 1 gives 2/2, 2 gives 1/1, 4 gives
            // 2/1, 5 gives 1/2, and any other value gives 0/0.
            int geoCodeCompliance = 0;

            int visitCompliance = 2;

			//Update RtCstOpControl
			if(serviceStatus == 1){
                geoCodeCompliance = 2;
			}
			else if(serviceStatus == 2){
                geoCodeCompliance = 1;
                visitCompliance = 1;
			}
			else if(serviceStatus == 4){
                geoCodeCompliance = 2;
                visitCompliance = 1;
			}
			else if(serviceStatus == 5){
                geoCodeCompliance = 1;
			}
			else{
                geoCodeCompliance = 0;
                visitCompliance = 0;
			}
			String statement = "UPDATE RtCstOpControl " +
							"SET GeoCodeCompliance = " + geoCodeCompliance + ", VisitCompliance = " + visitCompliance +
				            " WHERE VisitKey = " + VisitSession.getVisitKey() +
							" AND customerid = " +  CustomerSession.getCustomerId();
			app.database.execute(statement);


            // When AppSettings.getTaxDecimals() returns 1, the same flags are also written to
            // RtCstOpControl_Log, keyed by the session's log visit key.
            if(AppSettings.getTaxDecimals() == 1){
                statement = "UPDATE RtCstOpControl_Log " +
                        "SET GeoCodeCompliance = " + geoCodeCompliance + ", VisitCompliance = " + visitCompliance +
                        " WHERE VisitKey = " + VisitSession.getLogVisitKey() +
                        " AND customerid = " +  CustomerSession.getCustomerId();
                app.database.execute(statement);
            }

		} catch (Exception ex) {
			FileLogger.logException("updateCustomerStatus", ex, getClass().getSimpleName());
		}
		finally {
			try{
				statementMap.clear();
			}
			catch(Exception ex){
				FileLogger.logException("updateCustomerStatus 1 ",ex, CustomerOperations.class.getSimpleName());
			}
		}

	}

    /**
     * The long count is cast to int. The result is 0 if the statement is missing or empty, or if a
     * step throws.
     */
    public int getDistrictCount() {

        int districtCount = 0;

        try {

            String statement;

            statement = app.database.lookupStatement("clsCustomerOperation_GetDistrictCount");

            if (!(statement == null) && !statement.equals("")) {
                districtCount = (int) this.app.database.queryLong(statement);
            }

        } catch (Exception ex) {
            FileLogger.logException("getDistrictCount", ex, CustomerOperations.class.getSimpleName());
        }

        return districtCount;
    }

    /**
     * Returns null when the statement is missing or empty or the query throws; otherwise the
     * caller must close the cursor.
     */
    public Cursor getDistrictList() {

        Cursor districtList = null;

        try {

            String statement;

            statement = app.database.lookupStatement("clsCustomerOperation_GetDistrictList");

            if (!(statement == null) && !statement.equals("")) {
                districtList = app.database.rawQuery(statement, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getDistrictList", ex, CustomerOperations.class.getSimpleName());
        }

        return districtList;

    }

	public int getLastUnservicedCustomerId() {

		int customerId = 0;
		try{

			String beatIdFilter = "";
			// A pageSize of 1 adds a beat filter taken from RouteSession; otherwise every beat for
			// that week and day is searched.
			if(AppConfig.pageSize == 1) {
				beatIdFilter = " AND BeatID = " + RouteSession.getBeatId();
			}

			// Picks the customer with the lowest SequenceNumber among those still at ServiceStatus
			// 0 for the session's route week and day.
			String queryStr = "SELECT CustomerID " +
					"FROM RtRouteSequence " +
					"WHERE SequenceWeek = " + RouteSession.getRouteWeekNumber() +
					" AND SequenceDay = " + RouteSession.getRouteDayNumber() +
					beatIdFilter +
					" AND ServiceStatus = 0 " +
					" ORDER BY SequenceNumber LIMIT 1" ;

			if((queryStr != null) && (!queryStr.equals(""))){
				customerId = AppUtils.parseIntSafe(app.database.queryString(queryStr));
			}
		}
		catch(Exception ex){
			FileLogger.logException("getLastUnservicedCustID", ex, CustomerOperations.class.getSimpleName());
		}
		return customerId;
	}

	/**
	 * Returns one more than the highest VisitKey in RtCstOpControl_Log for the current route, so a
	 * maximum of 41 yields 42. When getTaxDecimals() is not 1, or a step throws, the result is 1.
	 */
	public int getNextVisitKey(){
		String queryStr = "";

		int currentVisitKey = 0;
		try{

			if(AppSettings.getTaxDecimals() == 1){
				queryStr = "SELECT  COALESCE(MAX(VisitKey), 0) AS VisitKey " +
						" FROM RtCstOpControl_Log " +
						"WHERE RouteKey = " + RouteSession.getRouteKey();
				currentVisitKey = AppUtils.parseIntSafe(app.database.queryString(queryStr));
			}

		}
		catch(Exception ex){
			FileLogger.logException("getMaxVisitKeyByCustomer", ex, CustomerOperations.class.getSimpleName());
		}
		return currentVisitKey + 1;

	}

    /**
     * The looked-up statement runs with no emptiness check; if anything throws, the empty string
     * is returned.
     */
    public String getNoSaleReason() {

        String reason = "";

        try {

            String statement = app.database.lookupStatement("clsCustomerOperation_getNoSaleReason");
            reason = app.database.queryString(statement);

        } catch (Exception ex) {

            FileLogger.logException("getNoSaleReason", ex, CustomerOperations.class.getSimpleName());
        }

        return reason;
    }

}
