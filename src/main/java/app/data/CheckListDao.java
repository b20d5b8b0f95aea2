/*
 * Reads and stores checklist responses for the customer visit in progress. Route key, visit key
 * and customer come from RouteControlDao, VisitSession and CustomerSession and are filled into
 * named SQL templates. commitCheckListResponse asks checkListExists for each checklist and picks
 * the insert or update template accordingly, so a second commit for the same visit updates instead
 * of inserting.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckListDao {

    public XnappPreSalesMain app;

    public CheckListDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }


    /**
     * The customer is passed in while route and visit come from the current session; returns a
     * cursor the caller must close, or null when the template is missing or the query fails.
     */
    public Cursor getCheckList(int customerId, int checkListTypeId) {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        Cursor c = null;
        try{
            columns.put("\\?RouteKey",       Integer.toString(RouteControlDao.getRouteKey()));
            columns.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            columns.put("\\?CustomerID",Integer.toString(customerId));
            columns.put("\\?CheckListTypeID", Integer.toString(checkListTypeId));

            String sql = app.database.buildSqlTemplate("clsCheckList_GetCheckList", columns);
            if(sql != null && !sql.equals(""))
            {
                c = app.database.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getCheckList", ex, CheckListDao.class.getSimpleName());
        }
        columns.clear();
        return c;
    }

    /**
     * Existence is scoped to the session's customer, route and visit; a count of 0 or any failure
     * answers false, which commitCheckListResponse treats as a new response.
     */
    public boolean checkListExists(String checklistId){
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        try{
            columns.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            columns.put("\\?RouteKey",       Integer.toString(RouteControlDao.getRouteKey()));
            columns.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            columns.put("\\?CheckListID",checklistId);
            String sql = app.database.buildSqlTemplate("clsCheckList_CheckListExists", columns);
            if((int)app.database.queryLong(sql) > 0)
                return true;
        } catch (Exception ex) {
            FileLogger.logException("checkListExists", ex, CheckListDao.class.getSimpleName());
        }
        return false;
    }

    /**
     * Returns true only when every entry was written; an empty map returns true, and a failure
     * part way logs and returns false while earlier entries stay written.
     */
    public boolean commitCheckListResponse(Map<String, Map<String, String>> responses)
    {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        try {

            for (String checkListId : responses.keySet()) {
                // A null inner map makes the get calls below throw, which ends the whole commit
                // with false.
                Map<String, String> response = responses.get(checkListId);
                columns.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                columns.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                columns.put("\\?CustomerID",Integer.toString(CustomerSession.getCustomerId()));
                columns.put("\\?CheckListID", checkListId);
                // A response without one of these keys passes null to AppUtils.sqlQuoteOrNull.
                columns.put("\\?Remarks", AppUtils.sqlQuoteOrNull(response.get("Remarks")));
                columns.put("\\?Reason", AppUtils.sqlQuoteOrNull(response.get("Reason")));
                columns.put("\\?Status", AppUtils.sqlQuoteOrNull(response.get("Status")));

                // checkListExists builds its own map, so the columns filled above survive the
                // check.
                if(!checkListExists(checkListId)){
                    app.database.executeSqlTemplate("clsCheckList_CommitCheckListResponseInsert", columns);
                }
                else {
                    app.database.executeSqlTemplate("clsCheckList_CommitCheckListResponseUpdate", columns);
                }

                columns.clear();
            }
            return true;
        } catch (Exception e) {
            FileLogger.logException("commitCheckListResponse", e, getClass().getSimpleName());
        } finally {
            columns.clear();
        }
        return false;
    }

    /**
     * Filters only by customer and checklist, not route or visit, so it can return responses from
     * earlier visits; the caller closes the cursor.
     */
    public Cursor getLastResponse(String checkListId)
    {
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        Cursor c = null;
        try{
            columns.put("\\?CustomerID",Integer.toString(CustomerSession.getCustomerId()));
            columns.put("\\?CheckListID", checkListId);

            String sql = app.database.buildSqlTemplate("clsCheckList_GetLastResponse", columns);
            if(sql != null && !sql.equals(""))
            {
                c = app.database.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getLastResponse", ex, CheckListDao.class.getSimpleName());
        }
        columns.clear();
        return c;
    }
}
