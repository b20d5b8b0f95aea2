/*
 * Maintains the per-route call summary row for the current journey. setCallSummaryDetails
 * recomputes the route week and day, removes the route's summary and inserts a fresh one carrying
 * the planned customer count. updateCallSummaryDetails later gathers visit, call and customer
 * counts from SQL templates and writes them for the same route key. Both read route key, week and
 * day from the static state in RouteControlDao, so setCallSummaryDetails should run first for the
 * counts to match the day being worked.
 */
package app.data;

import android.content.Context;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class CallSummaryDao {
    public Context context;
    public XnappPreSalesMain app;

    public CallSummaryDao(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public void setCallSummaryDetails() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        try {
            RouteControlDao routeControlDao = new RouteControlDao(context);
            // Called for its side effects: it sets RouteControlDao's static week and day from
            // today's date and flags that day's RtRouteSequence rows as in plan; the plan count
            // below reads the week and day it sets.
            boolean isWeekDayCalculated = routeControlDao.calculateWeekDay(AppUtils.formatCurrentDate("yyyy-MM-dd"));

            //------------- DELETE CALL SUMMARY DETAILS
            columns.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
            // Removing the route's existing summary before the insert lets repeated calls rebuild
            // it rather than add further rows.
            app.database.executeSqlTemplate("clsCallSummary_DeleteCallSummaryDetails",columns);

            //------------- Get details for Plan CUSTOMER COUNT
            columns.clear();
            columns.put("\\?SequenceWeek", String.valueOf(RouteControlDao.getRouteWeekNumber()));
            columns.put("\\?SequenceDay", String.valueOf(RouteControlDao.getRouteDayNumber()));
            String sql = app.database.buildSqlTemplate("clsCallSummary_SetCallSummary_PlanCustomerCount",columns);
            int planCount = 0;

            // A missing or empty template leaves planCount at 0 rather than failing the whole
            // setup.
            if(sql != null && !sql.equals("")){
                planCount = (int) app.database.queryLong(sql);
            }

            //------------- INSERT CALL SUMMARY DETAILS
            columns.clear();
            columns.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
            columns.put("\\?InPlanCustomers", String.valueOf(planCount));
            app.database.executeSqlTemplate("clsCallSummary_SetCallSummary_InsertRtCallSummary",columns);

        } catch (Exception ex) {
            FileLogger.logException("setCallSummaryDetails", ex, getClass().getSimpleName());
        }
        finally {
            columns.clear();
        }
    }

    public void updateCallSummaryDetails()
    {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        try
        {

            //------------- get call summary details
            String sql = app.database.getSqlTemplate("clsCallSummary_UpdateCallSummary_NoSale");
            int noSaleCount =0;
            int totalVisited =0;
            int productiveCalls=0;
            int unProductiveCalls=0;
            int unServicedCustomers=0;
            int planCount = 0;
            int outPlanCount = 0;
            // Each count defaults to 0 when its template is missing or empty, so a missing
            // template yields a zero column instead of an error.
            if(sql != null && !sql.equals("")){
                noSaleCount = (int) app.database.queryLong(sql);
            }
            sql = app.database.getSqlTemplate("clsCallSummary_UpdateCallSummary_TotalVisited");
            if(sql != null && !sql.equals("")){
                totalVisited = (int) app.database.queryLong(sql);
            }
            sql = app.database.getSqlTemplate("clsCallSummary_UpdateCallSummary_ProductiveCalls");
            if(sql != null && !sql.equals("")){
                productiveCalls = (int) app.database.queryLong(sql);
            }

            //------------- Get details for Plan CUSTOMER COUNT
            columns.clear();
            columns.put("\\?SequenceWeek", String.valueOf(RouteControlDao.getRouteWeekNumber()));
            columns.put("\\?SequenceDay", String.valueOf(RouteControlDao.getRouteDayNumber()));
            sql = app.database.getSqlTemplate("clsCallSummary_UpdateCallSummary_RtNonServiced");
            if(sql != null && !sql.equals("")){
                unServicedCustomers = (int) app.database.queryLong(sql);
            }
            // Every visit that is not productive counts as unproductive: 12 visited with 9
            // productive gives 3.
            unProductiveCalls = totalVisited-productiveCalls;

            sql = app.database.buildSqlTemplate("clsCallSummary_SetCallSummary_PlanCustomerCount",columns);
            if(sql != null && !sql.equals("")){
                planCount = (int) app.database.queryLong(sql);
            }
            // Out-of-plan customers are unserviced plus visited minus planned: 2 unserviced, 12
            // visited and 10 planned give 4. Nothing clamps it, so more planned than visited plus
            // unserviced yields a negative count.
            outPlanCount =unServicedCustomers+ totalVisited-planCount;
            //------------- UPDATE CALL SUMMARY DETAILS
            columns.clear();
            columns.put("\\?OutPlanCustomers", String.valueOf(outPlanCount));
            columns.put("\\?UnservicedCustomers", String.valueOf(unServicedCustomers));
            columns.put("\\?TotalVisited", String.valueOf(totalVisited));
            columns.put("\\?ProductiveCalls", String.valueOf(productiveCalls));
            columns.put("\\?UnProductiveCalls", String.valueOf(unProductiveCalls));
            columns.put("\\?NoSaleCalls", String.valueOf(noSaleCount));
            // The route key selects the summary inserted by setCallSummaryDetails.
            columns.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
            app.database.executeSqlTemplate("clsCallSummary_UpdateCallSummary",columns);

        } catch (Exception ex) {
            // Failures are only logged; since the single write is the last step, a failure before
            // it leaves the stored summary unchanged.
            FileLogger.logException("updateCallSummaryDetails", ex, getClass().getSimpleName());
        }
        finally {
            columns.clear();
        }
    }



}
