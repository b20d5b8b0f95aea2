/*
 * Holds the current route's control data in static fields shared by the whole process and syncs
 * them with the RtRouteControl table. loadRouteControlDetails fills the fields from the table,
 * either through app.database or a separately opened RepairDbAdapter. calculateWeekDay recomputes
 * week and day from a date and flags that day in RtRouteSequence, and saveRouteControlDetails and
 * updateWeekAndDays write back. Other DAOs read the state through the static getters, so until a
 * load runs they see Java defaults of 0 and null. The instance also offers read-only queries
 * counting orders, retailers and route customers.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class RouteControlDao {

    public Context context;
    public XnappPreSalesMain app;

    /**
     * Static, so every instance and caller shares one copy; loadRouteControlDetails and
     * calculateWeekDay overwrite these fields and nothing here synchronises access.
     */
    public static int locationId;
    public static int routeKey;
    public static int routeNumber;
    public static int salesmanId;
    public static int vehicleId;
    public static byte routeType;
    public static String journeyDate;
    public static String fiscalDate;
    public static int routeWeekNumber;
    public static int routeDayNumber;
    public static String defaultDelDate;

    /**
     * beatId, routeTotal and routeCode change only through their setters in this class;
     * loadRouteControlDetails does not touch them.
     */
    public static int beatId;
    public static int routeSequence;
    public static int routeTotal;

    public static String routeCode;

    public RouteControlDao(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Static so it needs only a Context; returns the cursor for the caller to close, or null on
     * failure.
     */
    public static Cursor queryApkDownloadDetails(Context context) {
        Cursor cursor = null;
        try{
            String sql = "SELECT ForceApplicationUpdate, DownloadPath " +
                    ", AppVersion " +
                    " FROM RtMobileAppMaster ";
            cursor = ((XnappPreSalesMain)(context.getApplicationContext())).database.rawQuery(sql, null);
        } catch (Exception e) {
            FileLogger.logException("getApkDownloadDetails", e, "DbRouteControl");
        }
        return cursor;
    }

    /**
     * Setters change memory only; saveRouteControlDetails persists journey, fiscal and delivery
     * dates plus week and day, but not beat, route code or total.
     */
    public static void setBeatId(int beatId) {
        RouteControlDao.beatId = beatId;
    }

    public static void setRouteDayNumber(int routeDayNumber) {
        RouteControlDao.routeDayNumber = routeDayNumber;
    }

    public static void setRouteCode(String routeCode) {
        RouteControlDao.routeCode = routeCode;
    }

    public static void setRouteWeekNumber(int routeWeekNumber) {
        RouteControlDao.routeWeekNumber = routeWeekNumber;
    }

    public static void setDefaultDelDate(String defaultDelDate) {
        RouteControlDao.defaultDelDate = defaultDelDate;
    }

    public static void setRouteTotal(int routeTotal) {
        RouteControlDao.routeTotal = routeTotal;
    }

    public static void setFiscalDate(String fiscalDate) {
        RouteControlDao.fiscalDate = fiscalDate;
    }

    public static void setJourneyDate(String journeyDate) {
        RouteControlDao.journeyDate = journeyDate;
    }

    public static int getBeatId() {
        return beatId;
    }

    public static String getRouteCode() {
        return routeCode;
    }

    public static String getDefaultDelDate() {
        return defaultDelDate;
    }

    public static int getRouteSequence() {
        return routeSequence;
    }

    public static String getFiscalDate() {
        return fiscalDate;
    }

    public static String getJourneyDate() {
        return journeyDate;
    }

    public static int getLocationId() {
        return locationId;
    }

    public static int getRouteDayNumber() {
        return routeDayNumber;
    }

    /**
     * 0 until loadRouteControlDetails has read a row, since int fields default to 0; the other
     * DAOs key their call summary and checklist rows on this value.
     */
    public static int getRouteKey() {
        return routeKey;
    }

    public static int getRouteNumber() {
        return routeNumber;
    }

    public static byte getRouteType() {
        return routeType;
    }

    public static int getRouteWeekNumber() {
        return routeWeekNumber;
    }

    public static int getSalesmanId() {
        return salesmanId;
    }

    public static int getVehicleId() {
        return vehicleId;
    }

    public static int getRouteTotal() {
        return routeTotal;
    }

    /**
     * Counts distinct customers with an order header dated from the first of the current month
     * through today, counting only customers present in both RtCustomer and xoRetailerInfo.
     * SQLite's date('now') is in UTC, so near midnight the month boundary can differ from local
     * time. Returns 0 on failure as well as when there are no orders.
     */
    public long countOrdersThisMonth() {
        try {
            /*The following query counts the distinct customers who ordered this month.*/
            String sql = "SELECT COUNT(DISTINCT SOH.CustomerID) " +
                    "FROM xoSOHeader AS SOH " +
                    "INNER JOIN RtCustomer AS RTC " +
                    "ON SOH.CustomerID = RTC.CustomerID " +
                    "INNER JOIN xoRetailerInfo AS RI " +
                    "ON RTC.CustomerID = RI.CustomerID " +
                    " WHERE date(TransactionDateTime) " +
                    " BETWEEN date('now','start of month','0 month','0 days') " +
                    "AND date('now')";

            return app.database.queryLong(sql);
        }
        catch (Exception ex) {
            FileLogger.logException("isOrderThisMonth", ex, RouteControlDao.class.getSimpleName());
        }
        return 0;
    }

    /**
     * There is no WHERE, so every RtRouteControl row is updated; the static fields are left alone,
     * and getRouteWeekNumber keeps returning the old value until a reload or calculateWeekDay.
     */
    public void updateWeekAndDays(int weekNumber, int dayNumber)
    {
        try{
            String sql = "UPDATE RtRouteControl " +
                    "SET RouteWeekNumber = "+weekNumber+",RouteDayNumber = "+dayNumber;

            app.database.execute(sql);
        }
        catch (Exception ex) {
            FileLogger.logException("updateWeekAndDays", ex, RouteControlDao.class.getSimpleName());
        }
    }

    /**
     * Copies the first row of RtRouteControl into the static fields; with no row they keep their
     * previous values. With isFromOrderHistory the read goes through a RepairDbAdapter opened and
     * closed here instead of app.database.
     */
    public void loadRouteControlDetails(boolean isFromOrderHistory)
    {
        RepairDbAdapter adapter = null;
        try{
            String sql = " SELECT LocationID, RouteKey, RouteNumber, SalesmanID, VehicleID, " +
                    "RouteType, JourneyDate, NumberOfDays, FiscalDate, RouteWeekNumber, RouteDayNumber, " +
                    "DefaultDelDate, RouteKeyStatus" +
                    " FROM RtRouteControl";

            // Column names read by getColumnIndex; a name missing from the result gives index -1,
            // the getter then fails, and the catch logs it with the fields assigned before it
            // already changed.
            final String SQL = sql;
            final String ArgumentLocationID     = "LocationID";
            final String ArgumentRouteKey       = "RouteKey";
            final String ArgumentRouteNumber    = "RouteNumber";
            final String ArgumentSalesmanID    = "SalesmanID";
            final String ArgumentVehicleID    = "VehicleID";
            final String ArgumentRouteType    = "RouteType";
            final String ArgumentJourneyDate    = "JourneyDate";
            final String ArgumentNumberOfDays    = "NumberOfDays";
            final String ArgumentFiscalDate    = "FiscalDate";
            final String ArgumentRouteWeekNumber    = "RouteWeekNumber";
            final String ArgumentRouteDayNumber    = "RouteDayNumber";
            final String ArgumentDefaultDelDate    = "DefaultDelDate";
            final String ArgumentRouteKeyStatus    = "RouteKeyStatus";

            Cursor c = null;
            if(isFromOrderHistory)
            {
                adapter = new RepairDbAdapter(context);
                adapter.openDatabase();
                c = adapter.queryRecords(SQL, null);
            }
            else
                c = app.database.rawQuery(SQL, null);

            if (c != null)
            {
                if (c.moveToFirst())
                {
                    locationId = c.getInt(c.getColumnIndex(ArgumentLocationID));
                    routeKey = c.getInt(c.getColumnIndex(ArgumentRouteKey));
                    routeNumber = c.getInt(c.getColumnIndex(ArgumentRouteNumber));
                    salesmanId = c.getInt(c.getColumnIndex(ArgumentSalesmanID));
                    vehicleId = c.getInt(c.getColumnIndex(ArgumentVehicleID));
                    // RouteType is narrowed to a byte, so only values from -128 to 127 survive
                    // unchanged.
                    routeType = (byte) c.getInt(c.getColumnIndex(ArgumentRouteType));
                    journeyDate = c.getString(c.getColumnIndex(ArgumentJourneyDate));
                    int noOfDays = c.getInt(c.getColumnIndex(ArgumentNumberOfDays));
                    fiscalDate = c.getString(c.getColumnIndex(ArgumentFiscalDate));
                    routeWeekNumber = c.getInt(c.getColumnIndex(ArgumentRouteWeekNumber));
                    routeDayNumber = c.getInt(c.getColumnIndex(ArgumentRouteDayNumber));
                    defaultDelDate = c.getString(c.getColumnIndex(ArgumentDefaultDelDate));
                    int routeKeyStatus = c.getInt(c.getColumnIndex(ArgumentRouteKeyStatus));

                }
                c.close();
                if(isFromOrderHistory && (adapter != null))
                    adapter.closeDatabase();
            }
        } catch (Exception ex) {
            FileLogger.logException("getRouteControlDetails", ex, getClass().getSimpleName());
        }
    }

    /**
     * Sets the static routeWeekNumber and routeDayNumber from a date string (CallSummaryDao passes
     * yyyy-MM-dd), by arithmetic when AppSettings.getDiscountMode() is 2 or from the calendar
     * template when it is 1. Any other mode, or a template with no row, returns false and keeps
     * the old values.
     */
    public boolean calculateWeekDay(String calenderDate) {
        boolean bReturnStatus =false;
        try {
            if(AppSettings.getDiscountMode()== 2)
            {
                Calendar currentDate = AppUtils.getCalendar(calenderDate);
                // With one day enough for a first week, the week holding the 1st of the month is
                // week 1, so WEEK_OF_MONTH runs from 1 to 6.
                currentDate.setMinimalDaysInFirstWeek(1);
                Calendar settingsMinDate = AppUtils.getCalendar(AppUtils.convertDateString(AppSettings.getMinDate(),"MM/dd/yyyy","yyyy-MM-dd"));
                int diffDays =0;
                routeWeekNumber = currentDate.get(Calendar.WEEK_OF_MONTH);
                // DAY_OF_WEEK runs from 1 for Sunday to 7, so diffDays is 0 to 6 and shifts
                // numbering to make the weekday of AppSettings' minimum date day 1.
                diffDays = settingsMinDate.get(Calendar.DAY_OF_WEEK)-1;
                // The difference ranges from -5 to 7; the chain lifts 0 and below by 7 and keeps 1
                // to 7, so the day always lands in 1 to 7. Example: a minimum date on a Wednesday
                // gives diffDays 3; a Monday (2) gives -1 and so day 6, and a Wednesday gives 1.
                if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == 0)
                    routeDayNumber = 7;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -1)
                    routeDayNumber = 6;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -2)
                    routeDayNumber = 5;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -3)
                    routeDayNumber = 4;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -4)
                    routeDayNumber = 3;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -5)
                    routeDayNumber = 2;
                else if(currentDate.get(Calendar.DAY_OF_WEEK)-diffDays == -6)
                    routeDayNumber = 1;
                else
                    routeDayNumber = (byte) (currentDate.get(Calendar.DAY_OF_WEEK)-diffDays);

                bReturnStatus = true;
            }
            else if(AppSettings.getDiscountMode()== 1)
            {
                LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
                // The date is substituted as given; the first row the template returns supplies
                // RouteWeek and RouteDay.
                columns.put("\\?CalendarDate", calenderDate);
                String sql = app.database.buildSqlTemplate("clsRouteControl_GetCalender", columns);
                if (sql != null && !sql.equals(""))
                {
                    Cursor c = app.database.rawQuery(sql, null);

                    if (c != null)
                    {
                        if (c.moveToFirst()) {
                            routeWeekNumber = c.getInt(c.getColumnIndex("RouteWeek"));
                            routeDayNumber = c.getInt(c.getColumnIndex("RouteDay"));
                            bReturnStatus = true;
                        }
                        c.close();
                    }
                }
            }

            // Update the Start-day as InRoute Plan
            final String SQL = "UPDATE RtRouteSequence SET InRoutePlan = 1 WHERE SequenceWeek = " + routeWeekNumber + " AND SequenceDay = " + routeDayNumber;
            // Runs even when no week or day was found, then using the previous static values; it
            // only sets flags and never clears those of other days.
            app.database.execute(SQL);

        } catch (Exception e) {
            FileLogger.logException("calculateWeekDay", e, RouteControlDao.class.getSimpleName());
        }
        return  bReturnStatus;
    }

    /**
     * Counts distinct customers that are in xoRetailerInfo and scheduled in RtRouteSequence for
     * the current static week and day, so it depends on calculateWeekDay or a load having run. The
     * long count comes back as a double, and 0 also stands for failure.
     */
    public double getRouteOutletCount()
    {
        double NoOfCustomer=0;
        try
        {
            final String SQL = "SELECT COUNT(DISTINCT RS.CustomerID) FROM xoRetailerInfo AS XORI " +
                    "INNER JOIN RtRouteSequence AS RS ON  XORI.CustomerID = RS.CustomerID " +
                    "AND RS.SequenceWeek = "+RouteControlDao.getRouteWeekNumber()+ " AND RS.SequenceDay = "+RouteControlDao.getRouteDayNumber();
            NoOfCustomer = app.database.queryLong(SQL);
        }
        catch (Exception ex)
        {
            FileLogger.logException("getOutletCount", ex, RouteControlDao.class.getSimpleName());
        }
        return NoOfCustomer;
    }

    /**
     * Same count with no route filter: every distinct customer in xoRetailerInfo.
     */
    public double getOutletCount()
    {
        double NoOfCustomer=0;
        try
        {
            final String SQL = "SELECT COUNT(DISTINCT CustomerID) FROM xoRetailerInfo ";
            NoOfCustomer = app.database.queryLong(SQL);
        }
        catch (Exception ex)
        {
            FileLogger.logException("getOutletCount", ex, RouteControlDao.class.getSimpleName());
        }
        return NoOfCustomer;
    }

    /**
     * Counts customers who ordered both this month up to today and anywhere in the previous month:
     * the INTERSECT keeps only IDs in both lists and getCount gives their number. The previous
     * month runs from its first day to the day before this month's first; 0 means none or a
     * failure.
     */
    public double countRepeatCustomersThisMonth() {
        double NoOfCustomer=0;
        Cursor cursor = null;
        try {
            /*The following query count the number of repeat customer.*/
            String sql =
                    "SELECT DISTINCT SOH.CustomerID "+
                            "FROM xoSOHeader AS SOH "+
                            "INNER JOIN RtCustomer AS RTC "+
                            "ON SOH.CustomerID = RTC.CustomerID "+
                            " INNER JOIN xoRetailerInfo AS RI "+
                            "ON RTC.CustomerID = RI.CustomerID "+
                            "WHERE date(TransactionDateTime) "+
                            "BETWEEN date('now','start of month','0 month','0 days') "+
                            "AND date('now') "+
                            " INTERSECT "+
                            "SELECT DISTINCT SOH.CustomerID "+
                            "FROM xoSOHeader AS SOH "+
                            "INNER JOIN RtCustomer AS RTC "+
                            "ON SOH.CustomerID = RTC.CustomerID "+
                            " INNER JOIN xoRetailerInfo AS RI "+
                            "ON RTC.CustomerID = RI.CustomerID "+
                            "WHERE date(TransactionDateTime) "+
                            "BETWEEN  date('now','start of month','-1 month','0 days') "+
                            "AND date('now','start of month','0 month','-1 days') ";
            cursor= app.database.rawQuery(sql, null);
            if(cursor != null)
            {
                NoOfCustomer = cursor.getCount();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("isOrderThisMonth", ex, getClass().getSimpleName());
        }
        finally {
            // Closes the cursor on every path, including after an exception.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return NoOfCustomer;
    }

    /**
     * Writes journey, fiscal and default delivery dates plus route week and day from the static
     * fields, passing a null where clause and arguments to app.database.update; route key,
     * salesman and other columns are not included.
     */
    public void saveRouteControlDetails()
    {
        ContentValues contentValues=null;
        try
        {
            contentValues = new ContentValues();
            contentValues.put("JourneyDate", journeyDate);
            contentValues.put("FiscalDate", fiscalDate);
            contentValues.put("RouteWeekNumber", routeWeekNumber);
            contentValues.put("RouteDayNumber", routeDayNumber);
            contentValues.put("DefaultDelDate", defaultDelDate);


            String whereClause = null;
            String[] whereArgs = null;
            app.database.update(contentValues, "RtRouteControl", whereClause, whereArgs);

        }
        catch (Exception ex)
        {
            FileLogger.logException("setRouteControlDetails", ex, getClass().getSimpleName());
        }
    }

    /** The route day of the journey (RouteDayNumber), as the product queries name it. */
    public static int getRouteDay() {
        return getRouteDayNumber();
    }

    /** The order's delivery route: the route sequence of the journey. */
    public static int getOrderDeliveryRoute() {
        return getRouteSequence();
    }

    /** The visit in progress (see VisitSession). */
    public static int getVisitKey() {
        return VisitSession.getVisitKey();
    }

    /** The route's current day (its journey date). */
    public static String getCurrentDate() {
        return getJourneyDate();
    }

    /**
     * Returns routeNumber, which is read from its own column and is distinct from routeKey.
     */
    public static int getRouteId() {
        return getRouteNumber();
    }
}
