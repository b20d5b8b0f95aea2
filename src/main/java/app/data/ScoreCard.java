/*
 * Loads a snapshot of score card figures into public fields that the getters return: two visit
 * counts for the route session's current week and day, a set of totals for one customer, that
 * customer's visit start time, and the current time. Each figure comes from an SQL statement that
 * the application's database looks up by key and fills with parameters. A caller builds the object
 * from a Context, calls loadScoreCard, then reads the getters. Before any load the numbers are 0
 * and the strings are null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScoreCard {

    public double routeSequenceVisited;

    public double opControlVisited;

    public double totalPogQty;

    public double totalFacing;

    public double totalPogFacing;

    // never loaded here; stays 0 unless set elsewhere
    public double reservedCount;

    // never loaded here; stays 0 unless set elsewhere
    public double reservedAmount;

    public double totalSurvey;

    public double totalSurveyCompleted;

    public double totalCheckList;

    public double totalAssets;

    public double totalAssetsVerified;

    public double totalQtyAfter;
    
    public XnappPreSalesMain app;
    
    public double totalCheckListVerified;

    /**
     * Stays null until a load finds a visit start row; a later load that finds no row keeps the
     * earlier value.
     */
    public String visitStartTime;
    
    /**
     * Set only as the last step of a successful load, so it keeps its previous value if any
     * earlier query throws.
     */
    public String currentDate;

    public String getCurrentDate() {
        return currentDate;
    }

    /**
     *
     * @param context
     */
    public ScoreCard(Context context){
        // The application object must be an XnappPreSalesMain, or this cast throws
        // ClassCastException; its database serves every query in loadScoreCard.
        this.app = (XnappPreSalesMain)context.getApplicationContext();
    }
    

    /**
     * This method loads the score card totals for the given customer.
     * @param customerId
     */
    public void loadScoreCard(int customerId){

        // One map serves both query groups: it holds week and day first, then only the customer
        // id.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Any exception stops the remaining steps. Figures already read keep their new values, and
        // the rest keep what an earlier load left, which is 0 on a first load.
        try {
                                            
            // The two route-level counts depend on the current route week and day, not on
            // customerId.
            params.put("\\?SequenceWeek", Integer.toString(RouteSession.getRouteWeekNumber()));
            params.put("\\?SequenceDay", Integer.toString(RouteSession.getRouteDayNumber()));

            //RouteSequenceVisited
            String strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetRtRouteSequenceTotalVisit", params);
            routeSequenceVisited = this.app.database.executeScalar(strSql);

            //OPControl
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetRtCstOpControlTotalVisited", params);
            opControlVisited = this.app.database.executeScalar(strSql);
            
            // Clearing before adding the customer id means the customer queries receive only that
            // parameter.
            params.clear();
            params.put("\\?CustomerID", Integer.toString(customerId));

            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalQtyAfter", params);
            totalQtyAfter = this.app.database.executeScalar(strSql);

            //POGQTy
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalPOGQty", params);
            totalPogQty = this.app.database.executeScalar(strSql);
            
            //Facing
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalFacing", params);
            totalFacing = this.app.database.executeScalar(strSql);

            //POGFacing
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalPOGFacing", params);
            totalPogFacing = this.app.database.executeScalar(strSql);

            //TotalSurvey
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalSurvey", params);
            totalSurvey = this.app.database.executeScalar(strSql);


            //TotalSurveyCompleted
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalSurveyCompleted", params);
            totalSurveyCompleted = this.app.database.executeScalar(strSql);

            //CheckList
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalCheckList", params);
            totalCheckList = this.app.database.executeScalar(strSql);

            //TotalCheckListVerified
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalCheckListVerified", params);
            totalCheckListVerified = this.app.database.executeScalar(strSql);

            //Assets
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalAssets", params);
            totalAssets = this.app.database.executeScalar(strSql);

            //AssetsVerified
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetTotalAssetsVerified", params);
            totalAssetsVerified = this.app.database.executeScalar(strSql);
            
            strSql = this.app.database.getSqlByKeyWithParams("clsScoreCard_GetVisitStartTime", params);
            // A null or empty statement skips the query and leaves visitStartTime unchanged.
            Cursor cursor = null;
            if(strSql != null && !strSql.equals(""))
                cursor = this.app.database.rawQuery(strSql, null);
            if(cursor != null){
                try {
                    // Only the first row is read; with no rows the previous start time is kept.
                    if(cursor.moveToFirst()){
                        visitStartTime = AppUtils.formatTimePart(cursor.getString(cursor.getColumnIndex("VisitStartDateTime")), true);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }
            }

            // The current date and time are formatted with this pattern and then passed through
            // formatTimePart in the same way as the visit start time.
            strSql = AppUtils.formatCurrentDate("MM/dd/yyyy HH:mm:ss");
            currentDate = AppUtils.formatTimePart(strSql, true);
            
        }  catch(Exception ex){
            // Failures are logged, not rethrown, so callers cannot tell a failed load from real
            // zero totals.
            FileLogger.logException("getScoreCard", ex, ScoreCard.class.getSimpleName());
        }

    }

    /**
     * Getters return the values held from the last load and do not recompute anything.
     */
    public double getTotalAssets() {
        return totalAssets;
    }

    public double getTotalAssetsVerified() {
        return totalAssetsVerified;
    }

    public double getTotalCheckList() {
        return totalCheckList;
    }

    public double getTotalCheckListVerified() {
        return totalCheckListVerified;
    }

    public double getTotalFacing() {
        return totalFacing;
    }

    public double getReservedCount() {
        return reservedCount;
    }

    public double getReservedAmount() {
        return reservedAmount;
    }

    public double getTotalPogFacing() {
        return totalPogFacing;
    }

    public double getTotalPogQty() {
        return totalPogQty;
    }

    public double getTotalQtyAfter() {
        return totalQtyAfter;
    }

    public double getTotalSurvey() {
        return totalSurvey;
    }

    public double getTotalSurveyCompleted() {
        return totalSurveyCompleted;
    }

    public double getRouteSequenceVisited() {
        return routeSequenceVisited;
    }

    public double getOpControlVisited() {
        return opControlVisited;
    }

    public String getVisitStartTime() {
        return visitStartTime;
    }
}
