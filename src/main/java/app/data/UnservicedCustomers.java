/*
 * Records customers on the current route who were not serviced, with a reason code, and reads back
 * the customers left unserviced for the route session's current week and day. The two write
 * methods run a keyed insert for each customer, then one keyed update driven by week and day. The
 * two read methods return a yes/no answer or a Cursor. Every statement is looked up by key through
 * the application's database and filled from RouteSession values plus the arguments, and
 * exceptions are logged rather than rethrown.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used for fetching non-serviced/unserviced customer details.
 */
public class UnservicedCustomers {

    public XnappPreSalesMain app;

    /**
     * Constructor
     * @param context
     */
    public UnservicedCustomers(Context context){
        // Requires an XnappPreSalesMain application object; otherwise the cast throws
        // ClassCastException.
        this.app = (XnappPreSalesMain)context.getApplicationContext();
    }

    /**
     * This method saves the non-serviced customer details
     */
    public void updateUnservicedByCustomer(Integer CustomerId,  Integer reasonCode){

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        try{

            // String.valueOf turns a null CustomerId or reasonCode into the text null rather than
            // throwing.
            params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
            params.put("\\?CustomerID", String.valueOf(CustomerId));
            params.put("\\?ReasonCode", String.valueOf(reasonCode));
            this.app.database.executeSqlByKey("clsNonServiced_UpdateUnservicedByCustomer_Insert", params);
                        
            // The update runs only after the insert succeeds; an exception in the insert skips it.
            params.clear();
            params.put("\\?CustomerID", String.valueOf(CustomerId));
            params.put("\\?SequenceWeek", String.valueOf(RouteSession.getRouteWeekNumber()));
            params.put("\\?SequenceDay", String.valueOf(RouteSession.getRouteDayNumber()));
            this.app.database.executeSqlByKey("clsNonServiced_UpdateUnservicedByCustomer_Update", params);

        }catch(Exception ex){
            FileLogger.logException("UpdateUnservicedByCustomer", ex, this.getClass().getSimpleName());
        }
        finally{
            params.clear();
        }

    }

    /**
     * This method saves the non-serviced customer details including reason.
     * @param customerIdList
     * @param reasonCode
     */
    public void updateUnservicedAll(ArrayList<Integer> customerIdList,  Integer reasonCode){

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        try{

            // A null list throws here and nothing runs; an empty list skips the inserts but still
            // runs the update below.
            for(int i = 0; i < customerIdList.size(); i++){

                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                // A null element throws here and ends the loop; inserts already executed for
                // earlier customers are not undone by this method.
                params.put("\\?CustomerID", customerIdList.get(i).toString());
                params.put("\\?ReasonCode", String.valueOf(reasonCode));
                this.app.database.executeSqlByKey("clsNonServiced_UpdateUnservicedByCustomer_Insert", params);
                // The map is emptied after each insert so every customer starts from a fresh
                // parameter set.
                params.clear();

            }
            
            params.clear();
            params.put("\\?SequenceWeek", String.valueOf(RouteSession.getRouteWeekNumber()));
            params.put("\\?SequenceDay", String.valueOf(RouteSession.getRouteDayNumber()));
            // Runs once after all inserts, with only week and day, so it is not tied to any one
            // customer.
            this.app.database.executeSqlByKey("clsNonServiced_UpdateUnservicedAll_Update", params);
            
        }catch(Exception ex){
            FileLogger.logException("UpdateUnservicedAll", ex, this.getClass().getSimpleName());
        }
        finally{
            params.clear();
        }

    }

    /**
     * This method will check whether there are any unserviced customers or not.
     * @return boolean
     */
    public boolean hasUnservicedCustomers(){
        String strSQL;
        boolean result = false;
        int count = 0;
        Map<String, String> params = new LinkedHashMap<String, String>();
        
        try{
            
            params.put("\\?SequenceWeek", String.valueOf(RouteSession.getRouteWeekNumber()));
            params.put("\\?SequenceDay", String.valueOf(RouteSession.getRouteDayNumber()));
            
            strSQL = this.app.database.getSqlByKeyWithParams("clsNonServiced_GetUnservicedCount", params);
            // With a null or empty statement, count stays 0 and the method answers false.
            if(strSQL != null && !strSQL.equals(""))
            	count = (int) this.app.database.executeScalar(strSQL);
            // The scalar is truncated to int before the test, so 2.0 gives true while 0.9 becomes
            // 0 and gives false.
            if(count > 0)
                result = true;
            else
                result = false;
            
            
        }catch(Exception ex){
            // An exception leaves result false.
            FileLogger.logException("GetUnservicedCount", ex, this.getClass().getSimpleName());
        }finally{
            params.clear();
        }
        
        return result;

    }
    
    /**
     * This method returns unserviced customer details
     * @return Cursor 
     */
    public Cursor getCustomerList(){

        Cursor cursor = null;
        String strSQL;
        Map<String, String> params = new LinkedHashMap<String, String>();
        
        try{
            
            params.put("\\?SequenceWeek", String.valueOf(RouteSession.getRouteWeekNumber()));
            params.put("\\?SequenceDay", String.valueOf(RouteSession.getRouteDayNumber()));
            
            strSQL = this.app.database.getSqlByKeyWithParams("clsNonServiced_GetCustomerList", params);
            // Unlike hasUnservicedCustomers, a null statement throws here; it is caught below and
            // the method returns null.
            if(!strSQL.equals(""))
                cursor = this.app.database.rawQuery(strSQL, null);
                
            
        }catch(Exception ex){
            FileLogger.logException("getCustomerList", ex, this.getClass().getSimpleName());
        }
        // Null when the statement is empty or any step fails; otherwise the caller receives an
        // open cursor, which nothing here closes.
        return cursor;

    }

}
