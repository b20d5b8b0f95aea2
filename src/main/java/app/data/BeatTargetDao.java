/*
 * Computes beat target achievements and builds the target dashboard cursor over RtBeatTarget.
 * updateBeatTargetAchievement runs three count templates for one route week and day and derives
 * LPPC from them. It then walks the shared static beatTargetCursor and writes each positive figure
 * back through an update template. loadDashboardData picks a WHERE clause from AppConfig.pageSize
 * and the route state held in RouteControlDao, then returns one row per target with derived
 * balances and percentages. The constructor closes any cursor left in beatTargetCursor, so
 * creating an instance discards it for every caller.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class BeatTargetDao {
    public XnappPreSalesMain app;
    /**
     * Static, so all instances share one cursor; in this class it is read by
     * updateBeatTargetAchievement and closed by the constructor, so whoever assigns it must leave
     * it open until that update has run.
     */
    public static Cursor beatTargetCursor;

    /**
     * Constant names are compared case-sensitively against the TargetName column; a row whose name
     * matches none of them keeps achievement 0 and is skipped.
     */
    public enum TargetName {
        Sales, TLSD, ECO, LPPC
    }

    public BeatTargetDao(Context context){
        app = (XnappPreSalesMain)context.getApplicationContext();
        if(beatTargetCursor != null) {
            beatTargetCursor.close();
            beatTargetCursor = null;
        }
    }

    public static void updateBeatTargetAchievement(Context context, int routeWeekNumber, int routeDayNumber) {

        int sales = 0, tlsd = 0, eco = 0, lppc = 0;
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        try {
            XnappPreSalesMain appContext=(XnappPreSalesMain)context.getApplicationContext();
            // Week and day fill the placeholders of all three count templates; the same map serves
            // each query and is only cleared inside the loop, once the counts exist.
            columns.put("\\?SequenceWeek", java.lang.Integer.toString(routeWeekNumber));
            columns.put("\\?SequenceDay", java.lang.Integer.toString(routeDayNumber));

            String sql = appContext.database.buildSqlTemplate("clsBeatReview_GetBeatTargetAch_Sales", columns);
            sales = (int) appContext.database.queryLong(sql);

            sql = appContext.database.buildSqlTemplate("clsBeatReview_GetBeatTargetAch_TLSD", columns);
            tlsd = (int) appContext.database.queryLong(sql);

            sql = appContext.database.buildSqlTemplate("clsBeatReview_GetBeatTargetAch_ProductiveCall", columns);
            eco = (int) appContext.database.queryLong(sql);

            // LPPC is whole TLSD per productive call, truncated: 25 TLSD over 10 calls gives 2.
            // When there are no productive calls, the result is 0; 10 over 10 gives 1.
            lppc = eco > 0 ? tlsd / eco : 0;

            // moveToFirst also rewinds a cursor already walked, so repeated calls revisit every
            // target row; a null or empty cursor means nothing is written.
            if (beatTargetCursor != null && beatTargetCursor.moveToFirst()) {
                do {
                    int achievement = 0;
                    if (beatTargetCursor.getString(beatTargetCursor.getColumnIndex("TargetName")).equals(TargetName.Sales.toString())) {
                        achievement = sales;
                    } else if (beatTargetCursor.getString(beatTargetCursor.getColumnIndex("TargetName")).equals(TargetName.TLSD.toString())) {
                        achievement = tlsd;
                    } else if (beatTargetCursor.getString(beatTargetCursor.getColumnIndex("TargetName")).equals(TargetName.ECO.toString())) {
                        achievement = eco;
                    } else if (beatTargetCursor.getString(beatTargetCursor.getColumnIndex("TargetName")).equals(TargetName.LPPC.toString())) {
                        achievement =lppc;
                    }


                    // A zero figure sends no update, so the stored TargetAchieved for that target
                    // is left as it was.
                    if(achievement > 0) {
                        // Clearing is safe here because all counts are already computed; each row
                        // then gets its own four values, including its name as read from the
                        // cursor.
                        columns.clear();
                        columns.put("\\?TargetAchieved", java.lang.Integer.toString(achievement));
                        columns.put("\\?TargetName", beatTargetCursor.getString(beatTargetCursor.getColumnIndex("TargetName")));
                        columns.put("\\?WeekNumber", String.valueOf(routeWeekNumber));
                        columns.put("\\?DayNumber", String.valueOf(routeDayNumber));
                        appContext.database.executeSqlTemplate("clsBeatReview_UpdateBeatTarget", columns);
                    }
                } while (beatTargetCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; rows updated before it stay written and the
            // caller is not told.
            FileLogger.logException("updateBeatTarget", e, context.getClass().getSimpleName());
        }
    }

    public Cursor loadDashboardData() {
        Cursor dashBoardCursor = null;
        try {
            String whereClause = "";
            // pageSize 1 selects beat-wise targets; any other value filters by the current route
            // week and day held in RouteControlDao.
            if (AppConfig.pageSize == 1) {
                //Beat Wise Cursor load
                boolean isDefaultProfile = (Integer.parseInt(app.database.queryString("SELECT COUNT(*) FROM RtBeatTarget WHERE BeatID IS NULL AND WeekNumber = 0 AND DayNumber = 0")) > 0);

                // A default profile exists when some row has no BeatID and week and day 0; those
                // rows are then used in place of the current beat's rows.
                if (isDefaultProfile)
                    whereClause = " WHERE WeekNumber = 0 AND DayNumber = 0";
                else
                    whereClause = " WHERE BeatID = " + RouteControlDao.getBeatId();

            } else {
                whereClause = " WHERE WeekNumber = " + RouteControlDao.getRouteWeekNumber() + " AND DayNumber = " + RouteControlDao.getRouteDayNumber();
            }


            // Achieved is TargetAchieved plus DailyAchievement, floored at 0 for the figure and
            // both percentages; Balance is the shortfall, 0 once the target is passed. Example:
            // TargetValue 200 with 120 achieved and 30 today gives TargetAchieved 150 and Balance
            // 50, while 260 achieved gives Balance 0. In SQLite a TargetValue of 0 makes the
            // percentages NULL rather than raising an error.
            String sql = "SELECT TargetName, TargetNameA, TargetGroup, " +
                    "TargetValue AS MonthTarget, " +
                    "TargetValue AS Target, " +
                    "TargetValue AS TillDateTarget," +

                    "(TargetValue * (Threshold1/100)) AS ThresholdMonthTarget, "+

                    "CASE WHEN (TargetAchieved + DailyAchievement) < 0 THEN 0" +
                    " ELSE (TargetAchieved + DailyAchievement) END AS TargetAchieved," +

                    "CASE WHEN (((TargetAchieved + DailyAchievement)/TargetValue) * 100) < 0 THEN 0" +
                    " ELSE ((TargetAchieved + DailyAchievement)/TargetValue) * 100 END AS PercentageAchievedMonth, " +

                    "CASE WHEN (((TargetAchieved+DailyAchievement)/TargetValue) * 100) < 0 THEN 0" +
                    " ELSE (((TargetAchieved+DailyAchievement)/TargetValue) * 100) END AS PercentageAchieved, " +

                    "CASE WHEN (TargetAchieved+DailyAchievement) > TargetValue THEN 0 " +
                    "ELSE TargetValue - (TargetAchieved+DailyAchievement) END AS Balance," +

                    "CASE WHEN (TargetAchieved+DailyAchievement) > (TargetValue*(Threshold1/100)) THEN 0 " +
                    "ELSE (TargetValue*(Threshold1/100)) - (TargetAchieved+DailyAchievement) END AS ThresholdBalance, " +

                    "Threshold1, Threshold2, DisplayIndicator"+
                    " FROM RtBeatTarget "
                    + whereClause +
                    "  ORDER BY SequenceNumber";
            if (!sql.equals(""))
                dashBoardCursor = app.database.rawQuery(sql, null);
        } catch (Exception e) {
            FileLogger.logException("getCustomerDashboardData", e, BeatTargetDao.class.getSimpleName());
        }
        // Null on any failure; otherwise the caller owns the cursor and must close it.
        return dashBoardCursor;
    }


}
