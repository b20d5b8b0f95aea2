/*
 * Stores and updates customer visit rows in the RtCstOpControl table and, when
 * AppSettings.getTaxDecimals() returns 1, mirrors the update methods' changes into
 * RtCstOpControl_Log. An instance collects a visit's values before insertRecord or insertLogRecord
 * writes them. Static fields carry state across callers: the current visit key, a separate log
 * visit key and the last location fix. insertRecord sets visitKey, which the static update methods
 * later use to find the main-table row, so it must run first; the log-table updates filter by
 * logVisitKey, which only changes through setLogVisitKey. Most methods catch exceptions, pass them
 * to FileLogger and return a default value.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VisitSession {
    public Context context;
    public int customerId;
    public int odometerReading;
    public double startGeoCodeX;
    public double startGeoCodeY;
    public double endGeoCodeX;
    public double endGeoCodeY;
    /**
     * Set to 10 by the insert methods when the route plan lookup returns -1; otherwise written as
     * given.
     */
    public byte scannedFlag;
    /**
     * Overwritten by both insert methods from getRoutePlan before the row is written, so a value
     * set earlier never reaches the database.
     */
    public int inRoutePlan;
    public byte isPasswordUsed;
    /**
     * Set by insertRecord to the highest visit key read back for the customer; the static update
     * methods and updateRoutePlan use it as the VisitKey filter on RtCstOpControl.
     */
    public static int visitKey;
    /**
     * Changed only through setLogVisitKey; every RtCstOpControl_Log update except
     * updateRoutePlan's filters by this value.
     */
    public static int logVisitKey;
    public static int visitType;
    /**
     * The last-fix values are only stored and read through the static accessors below; nothing
     * else in this class uses them.
     */
    public static double lastLatitude;
    public static double lastLongitude;
    public static double lastSpeed;
    public static double lastAccuracy;

    /**
     * Reassigned by every constructor call. getRoutePlan, getStartGeoCodeXY, updateRoutePlan and
     * both insert methods read this static field, so a VisitSession must have been built first.
     */
    public static XnappPreSalesMain appMain;

    //-----------------------------------------------------------
    public static int getVisitType() {
        return VisitSession.visitType;
    }

    public static int getVisitKey() {
        return VisitSession.visitKey;
    }

    public static int getLogVisitKey() {
        return VisitSession.logVisitKey;
    }
    //endregion

    //region Last LatLng
    public static double getLastLatitude() {
        return VisitSession.lastLatitude;
    }

    public static double getLastLongitude() {
        return VisitSession.lastLongitude;
    }

    public static void setLastLatitude(double latitude){
        VisitSession.lastLatitude = latitude;
    }

    public static void setLastLongitude(double longitude){
        VisitSession.lastLongitude = longitude;
    }

    public static void setVisitType(int type){
        VisitSession.visitType = type;
    }

    public static void setVisitKey(int key){
        VisitSession.visitKey = key;
    }

    public static void setLogVisitKey(int key){
        VisitSession.logVisitKey = key;
    }
    //endregion

    //region  Last Speed, Accuracy
    public static double getLastAccuracy() {
        return VisitSession.lastAccuracy;
    }

    public static double getLastSpeed() {
        return VisitSession.lastSpeed;
    }

    public static void setLastAccuracy(double value){
        VisitSession.lastAccuracy = value;
    }

    public static void setLastSpeed(double value){
        VisitSession.lastSpeed = value;
    }
    //endregion

    //--------------------------------------------------------------
    public VisitSession(Context context) {
        this.context = context;
        // The application context must be an XnappPreSalesMain, or the cast throws
        // ClassCastException out of the constructor.
        appMain = ((XnappPreSalesMain)this.context.getApplicationContext());
        // A customerId of 0 is the "no customer" case: both insert methods then write the text
        // null in place of a customer id.
        this.customerId = 0;
        this.odometerReading = 0;
        this.startGeoCodeX = 0;
        this.startGeoCodeY = 0;
        this.endGeoCodeX = 0;
        this.endGeoCodeY = 0;
        this.scannedFlag = 0;
        this.inRoutePlan = 0;
        this.isPasswordUsed = 0;
    }

    //region Getter / Setter
    public void setScannedFlag(byte scannedFlag) {
        this.scannedFlag = scannedFlag;
    }

    public void setStartGeoCodeX(double startGeoCodeX) {
        this.startGeoCodeX = startGeoCodeX;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setStartGeoCodeY(double startGeoCodeY) {
        this.startGeoCodeY = startGeoCodeY;
    }

    public void setOdometerReading(int odometerReading) {
        this.odometerReading = odometerReading;
    }
    //endregion

    //region Insert
    public void insertRecord() {
        // LinkedHashMap keeps the placeholder entries in the order they are put, and the map is
        // cleared in finally once the query has run.
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        try {
            String customerID = null;
            // Any nonzero id is used as text, for example 42 becomes "42"; 0 becomes the literal
            // text null.
            if (this.customerId != 0){
                customerID = Integer.toString(this.customerId);
            }
            else {
                customerID = "null";
            }
            // With "null" the lookup's WHERE clause becomes customerid = null, which matches no
            // row in SQL, so getRoutePlan returns 0.
            this.inRoutePlan = getRoutePlan(customerID);
            // Only a stored InRoutePlan of -1 reaches this branch; it is written as 0 and the scan
            // flag becomes 10.
            if(this.inRoutePlan == -1)
            {
                this.inRoutePlan = 0;
                this.scannedFlag = 10;
            }

            // Keys are escaped ?Name tokens, paired with the values that runQuery is given along
            // with the query name.
            sqlDataFields.put("\\?LocationID", Integer.toString(RouteSession.getLocationId()));
            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?CustomerID", customerID);
            sqlDataFields.put("\\?OdometerReading", Integer.toString(this.odometerReading));
            // Only the calendar date is stored here, for example 2-digit month and day as in
            // yyyy-MM-dd; no time of day is recorded by this insert.
            sqlDataFields.put("\\?VisitDate",  AppUtils.formatCurrentDate("yyyy-MM-dd"));
            sqlDataFields.put("\\?StartGeoCodeX",String.valueOf(this.startGeoCodeX));
            sqlDataFields.put("\\?StartGeoCodeY",String.valueOf(this.startGeoCodeY));
            sqlDataFields.put("\\?EndGeoCodeX",String.valueOf(this.endGeoCodeX));
            sqlDataFields.put("\\?EndGeoCodeY",String.valueOf(this.endGeoCodeY));
            sqlDataFields.put("\\?ScannedFlag",String.valueOf(this.scannedFlag));
            sqlDataFields.put("\\?InRoutePlan",String.valueOf(this.inRoutePlan));
            sqlDataFields.put("\\?IsPasswordUsed",String.valueOf(this.isPasswordUsed));
            appMain.database.runQuery("clsCstOpControl_InsertRecord", sqlDataFields);
            // Reads back the visit key after the insert. If any earlier step throws, visitKey
            // keeps its previous value and the failure is only logged.
            visitKey = new CustomerOperations(this.context).getMaxVisitKeyByCustomer(AppUtils.parseIntSafe(customerID));
        } catch (Exception e) {
            FileLogger.logException("insertRecord", e, this.getClass().getSimpleName());
        } finally {
            sqlDataFields.clear();
        }
    }

    /**
     * Writes the same visit values as insertRecord into RtCstOpControl_Log, but as inline SQL, and
     * leaves both static visit keys unchanged.
     */
    public void insertLogRecord() {
        try {
            String customerID = null;
            if (this.customerId != 0){
                customerID = Integer.toString(this.customerId);
            }
            else{
                customerID = "null";
            }
            this.inRoutePlan = getRoutePlan(customerID);
            if(this.inRoutePlan == -1)
            {
                this.inRoutePlan = 0;
                this.scannedFlag = 10;
            }

            // Values are joined straight into the statement: the date is quoted, numbers use
            // Java's default text form, and customer id 0 becomes SQL NULL. Both
            // VisitStartDateTime and VisitEndDateTime are set to the device's local time at
            // insert.
            String sql =  "INSERT INTO RtCstOpControl_Log (" +
                    " LocationID, RouteKey,  CustomerID, OdometerReading, VisitDate, VisitStartDateTime, VisitEndDateTime, StartGeoCodeX, StartGeoCodeY, EndGeoCodeX, EndGeoCodeY, ScannedFlag, InRoutePlan, IsPasswordUsed" +
                    " ) VALUES " +
                    " ( " +
                    RouteSession.getLocationId() + "," +
                    RouteSession.getRouteKey() + "," +
                    customerID + "," +
                    this.odometerReading + "," +
                    "'" + AppUtils.formatCurrentDate("yyyy-MM-dd") + "'" + ", " +
                    "DATETIME('NOW', 'LOCALTIME')" + ", " +
                    "DATETIME('NOW', 'LOCALTIME')" + ", " +
                    this.startGeoCodeX + "," +
                    this.startGeoCodeY + ", " +
                    this.endGeoCodeX + ", " +
                    this.endGeoCodeY + ", " +
                    this.scannedFlag + ", " +
                    this.inRoutePlan + ", " +
                    this.isPasswordUsed +
                    ")";
            appMain.database.executeSql(sql);
        } catch (Exception e) {
            FileLogger.logException("insertRecord", e, VisitSession.class.getSimpleName());
        }
    }
    //endregion

    //region Update
    public void updateRecord(int odometerReading,double startGeocodeX,double startGeocodeY,byte scannedFlag,int customerId,int visitKey) {
        try {
            String sql = "UPDATE RtCstOpControl SET " +
                    "StartGeoCodeX = " + startGeocodeX + "," +
                    "StartGeoCodeY = " + startGeocodeY + "," +
                    "ScannedFlag = " + scannedFlag + ", " +
                    "OdometerReading = " + odometerReading + " WHERE " +
                    "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                    "VisitKey = " + visitKey + " AND " +
                    "CustomerID = " + customerId;
            appMain.database.executeSql(sql);
        } catch (Exception e) {
            FileLogger.logException("updateRecord",e,VisitSession.class.getSimpleName());
        }
    }

    public void updateOdometerState(int customerId, int odometerReading,int visitKey) {
        try {
            // COALESCE turns a NULL CustomerID into 0, so a customerId argument of 0 matches rows
            // inserted without a customer.
            String sql = "UPDATE RtCstOpControl SET OdometerReading = " + odometerReading + " WHERE RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + visitKey + " AND COALESCE(CustomerID, 0) = " + customerId;
            appMain.database.executeSql(sql);
        } catch (Exception e) {
            FileLogger.logException("upDateOdometerState",e,VisitSession.class.getSimpleName());
        }
    }

    /**
     * Copies the route plan flag onto the current visit's rows when the stored flag is still 0.
     * customerId is spliced in as text, so it must be a number or null.
     */
    public void updateRoutePlan(String customerId)
    {
        try {
            int routePlan = getRoutePlan(customerId);
            // A plan value of -1 skips both updates, and the rows keep whatever flag they already
            // have.
            if(routePlan != -1) {

                // The InRoutePlan = 0 condition only fills rows that have not been flagged yet.
                // Once a row holds a nonzero plan, later calls leave it unchanged.
                String sql = "UPDATE RtCstOpControl SET InRoutePlan = " + routePlan + " WHERE " +
                        "VisitKey = " + getVisitKey() + " AND customerid = " + customerId + " AND InRoutePlan = 0";

                if (sql != null && !sql.equals("")) {
                    appMain.database.executeSql(sql);
                }

                // Unlike the other log updates, this one filters by getVisitKey(), the same key as
                // the main table.
                if(AppSettings.getTaxDecimals() ==1) {
                    sql = "UPDATE RtCstOpControl_Log SET InRoutePlan = " + routePlan + " WHERE " +
                            "VisitKey = " + getVisitKey() + " AND customerid = " + customerId + " AND InRoutePlan = 0";
                    appMain.database.executeSql(sql);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("updateRoutePlan",e,VisitSession.class.getSimpleName());
        }
    }
    //endregion

    //region Get
    public final int getRoutePlan(String customerId)
    {
        Cursor cursor = null;
        int routePlan = 0;
        try {
            String sql = "SELECT InRoutePlan FROM " +
                    "RtRouteSequence WHERE " +
                    "SequenceWeek = " + RouteSession.getRouteWeekNumber() + " AND " +
                    "SequenceDay = " + RouteSession.getRouteDayNumber() + " AND " +
                    "customerid = " + customerId;

            if (sql != null && !sql.equals("")) {
                cursor = appMain.database.rawQuery(sql, null);
                if(cursor != null && cursor.moveToFirst()) {
                    // If several sequence rows match, only the first row the cursor returns is
                    // used.
                    routePlan = cursor.getInt(cursor.getColumnIndex("InRoutePlan"));
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getRoutePlan",e,this.getClass().getSimpleName());
        } finally {
            // The cursor is closed here on success and on error, so callers only receive the int.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return routePlan;
    }

    /**
     * Returns an open cursor over every RtCstOpControl row for the customer, with no route or
     * visit filter. The caller must close it. The result is null if the query throws, for example
     * when no VisitSession has set appMain yet.
     */
    public static Cursor getStartGeoCodeXY(Context context, int customerId){
        Cursor cursor = null;
        try {
            String sql = "select StartGeoCodeX , StartGeoCodeY, EndGeoCodeX, EndGeoCodeY, TotalVisitTime  from RtCstOpControl where CustomerID = " + customerId;

            if(sql != null && !sql.equals("")) {
                cursor = appMain.database.rawQuery(sql, null);
            }
        }catch(Exception ex){
            FileLogger.logException("getStartGeoCodeXY",ex,context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Runs the stored query text as it is, with no parameters and no try block. Exceptions reach
     * the caller, and the caller owns the returned cursor.
     */
    public static Cursor getVisitDetails(Context context){
        Cursor cursor = null;

        XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

        String sql = appMain.database.getQuery("clsCstOpControl_GetCustomerVisitDetails");
        cursor = appMain.database.rawQuery(sql, null);

        return cursor;
    }
    //endregion

    //region OtherFunction
    public static void updateStartGeoCodes(Context context,double startGeocodeX,double startGeocodeY,int customerId)
    {
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        try {
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?VisitKey", Integer.toString(getVisitKey()));
            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));
            sqlDataFields.put("\\?StartGeoCodeX", String.valueOf(startGeocodeX));
            sqlDataFields.put("\\?StartGeoCodeY", String.valueOf(startGeocodeY));
            appMain.database.runQuery("clsCstOpControl_UpdateStartGeoCodes", sqlDataFields);

            if(AppSettings.getTaxDecimals() == 1 ) {
                String sql = "UPDATE RtCstOpControl_Log SET " +
                        "StartGeoCodeX = " + startGeocodeX + "," +
                        "StartGeoCodeY = " + startGeocodeY +
                        " WHERE " +
                        "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                        "VisitKey = " + getLogVisitKey() +  " AND " +
                        "CustomerID = " + customerId;
                appMain.database.executeSql(sql);
            }
        } catch (Exception e) {
            FileLogger.logException("insertRecord", e, "DbCstOpControl");
        }finally{sqlDataFields.clear();}
    }

    /**
     * Mirrors updateStartGeoCodes for the end coordinates: a named query for the main row and
     * inline SQL for the log row, keyed by logVisitKey.
     */
    public static void updateEndGeoCodes(Context context,double endGeocodeX,double endGeocodeY,int customerId)
    {
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        try {
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?VisitKey", Integer.toString(getVisitKey()));
            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));
            sqlDataFields.put("\\?EndGeoCodeX", String.valueOf(endGeocodeX));
            sqlDataFields.put("\\?EndGeoCodeY", String.valueOf(endGeocodeY));
            appMain.database.runQuery("clsCstOpControl_UpdateEndGeoCodes", sqlDataFields);

            if(AppSettings.getTaxDecimals() == 1 ) {
                String sql = "UPDATE RtCstOpControl_Log SET " +
                        "EndGeoCodeX = " + endGeocodeX + "," +
                        "EndGeoCodeY = " + endGeocodeY +
                        " WHERE " +
                        "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                        "VisitKey = " + getLogVisitKey() +  " AND " +
                        "CustomerID = " + customerId;
                appMain.database.executeSql(sql);
            }
        } catch (Exception e) {
            FileLogger.logException("insertRecord", e, "DbCstOpControl");
        }finally{sqlDataFields.clear();}
    }

    /**
     * runQuery here returns SQL text for the named query, and getLongValue runs that text to read
     * a single number. The result is 0 if either step throws.
     */
    public static long getTotalVisitTime(Context context, int customerId)
    {
        Map sqlDataFields = new HashMap();
        long totalVisitTime = 0;
        try {
            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?CstId", String.valueOf(customerId));
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            String sql = appMain.database.runQuery("clsCstOpControl_GetTotalVisitTime",sqlDataFields);

            totalVisitTime = appMain.database.getLongValue(sql);

        } catch (Exception e) {
            FileLogger.logException("getTotalVisitTime", e, "DbCstOpControl");
        }

        return totalVisitTime;
    }

    public static long getTotalTransaction(Context context, int customerId)
    {
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        long totalTransaction = 0;
        try {
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));

            String sql = appMain.database.runQuery("clsCstOpControl_fnGetTotalTransaction", sqlDataFields);

            // An empty or null query text skips the lookup, leaving the count at 0.
            if(sql != null && !sql.equals("")){
                totalTransaction = appMain.database.getLongValue(sql);
            }

        } catch (Exception e) {
            FileLogger.logException("getTotalTransaction", e, "DbCstOpControl");
        } finally {sqlDataFields.clear();}

        return totalTransaction;
    }

    /**
     * Sets the current customer's status by checking whether the stored visit start or end
     * position lies within AppSettings.getMinRate() of the customer's geocode. The code chosen
     * depends on the match and on isAutoNoSales, as traced in the branches below.
     */
    public static void setGeoCodeMatchAndAutoNoSales(Context context, boolean isAutoNoSales)
    {
        try {
            double startGeoCodeX = 0;
            double startGeoCodeY = 0;
            double endGeoCodeX = 0;
            double endGeoCodeY = 0;

            CustomerOperations datainstance = new CustomerOperations(context);
            // With no row, or a null cursor, all four coordinates stay 0 and the distances below
            // are measured to latitude 0, longitude 0.
            Cursor geoCodeCursor = datainstance.getCustomerGeoCode(CustomerSession.getCustomerId());
            if (geoCodeCursor != null ){
                if(geoCodeCursor.moveToFirst()) {
                    startGeoCodeX = geoCodeCursor.getDouble(geoCodeCursor.getColumnIndex("StartGeoCodeX"));
                    startGeoCodeY = geoCodeCursor.getDouble(geoCodeCursor.getColumnIndex("StartGeoCodeY"));
                    endGeoCodeX = geoCodeCursor.getDouble(geoCodeCursor.getColumnIndex("EndGeoCodeX"));
                    endGeoCodeY = geoCodeCursor.getDouble(geoCodeCursor.getColumnIndex("EndGeoCodeY"));
                }
                geoCodeCursor.close();
            }

            // When geocode is not available
            if(CustomerSession.getGeoCodeY() == 0 && CustomerSession.getGeoCodeX() == 0){
                if(!isAutoNoSales){
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 2);
                } else{
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 5);
                }

                return;
            }

            // Location.distanceBetween writes the distance in metres to index 0; with room for
            // three values it also fills the initial and final bearings.
            float[] result=new float[3];
            float[] result1=new float[3];
            // Compare Start & End GeoCode
            Location.distanceBetween(
                    CustomerSession.getGeoCodeY(),
                    CustomerSession.getGeoCodeX(),
                    startGeoCodeY,
                    startGeoCodeX,result);

            Location.distanceBetween(
                    CustomerSession.getGeoCodeY(),
                    CustomerSession.getGeoCodeX(),
                    endGeoCodeY,
                    endGeoCodeX,result1);

            // When Start or End GeoCode is within range
            if(result[0] < AppSettings.getMinRate() || result1[0] < AppSettings.getMinRate() ) {
                if (isAutoNoSales){ //If auto no sales is true
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 1);
                }
                else{
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 4);
                }
            }
            else{
                if(!isAutoNoSales){
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 2);
                } else{
                    datainstance.updateCustomerStatus(CustomerSession.getCustomerId(), 5);
                }
            }

        } catch (Exception e) {
            FileLogger.logException("setGeoCodeMatchAndAutoNoSales", e, "DbCstOpControl");
        }
    }

    /**
     * The main row is updated by the named query. The log row's total grows by totalVisitTime only
     * when the tax decimals setting is 1.
     */
    public static void updateTotalVisitTime(Context context, long totalVisitTime,int customerId)
    {
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        try {
            sqlDataFields.put("\\?TotalVisitTime", String.valueOf(totalVisitTime));
            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?VisitKey", Integer.toString(getVisitKey()));
            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            appMain.database.runQuery("clsCstOpControl_UpdateTotalVisitTime", sqlDataFields);


            if(AppSettings.getTaxDecimals() == 1 ) {
                // COALESCE treats a NULL total as 0. For example, NULL plus 120 stores 120, and a
                // later call with 60 makes it 180.
                String sql = "UPDATE RtCstOpControl_Log SET TotalVisitTime = COALESCE(TotalVisitTime,0) + " + totalVisitTime +
                        " WHERE " +
                        "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                        "VisitKey = " + getLogVisitKey() +  " AND " +
                        "CustomerID = " + customerId ;
                appMain.database.executeSql(sql);
            }

        } catch (Exception e) {
            FileLogger.logException("updateTotalVisitTime", e, "DbCstOpControl");
        }
    }

    /**
     * Sets both the odometer and the scan flag with inline SQL: the main row is found by the
     * static visitKey, and the log row, when the tax decimals setting is 1, by logVisitKey.
     */
    public static void updateOdometerReading(Context context, int odometerReading, byte scannedFlag, int customerId)
    {
        Map sqlDataFields = new HashMap();
        try {
            sqlDataFields.put("\\?OdometerReading", String.valueOf(odometerReading));
            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?VisitKey", Integer.toString(getVisitKey()));
            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();
            String sql = "UPDATE RtCstOpControl SET OdometerReading = " + odometerReading + " ,ScannedFlag = " +scannedFlag +
                    " WHERE " +
                         "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                         "VisitKey = " + getVisitKey() +  " AND " +
                         "CustomerID = " + customerId;
            appMain.database.executeSql(sql);
            if(AppSettings.getTaxDecimals() == 1 ) {
                sql = "UPDATE RtCstOpControl_Log SET OdometerReading = " + odometerReading + " ,ScannedFlag = " +scannedFlag +
                           " WHERE " +
                           "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                           "VisitKey = " + getLogVisitKey() +  " AND " +
                           "CustomerID = " + customerId;
                appMain.database.executeSql(sql);
            }
        } catch (Exception e) {
            FileLogger.logException("updateOdometerReading", e, "DbCstOpControl");
        }
    }

    /**
     * The named query stamps the end time on the main-table row. The log row gets the device's
     * local time from SQLite's DATETIME('NOW', 'LOCALTIME').
     */
    public static void updateVisitEndDateTime(Context context, int customerId)
    {
        LinkedHashMap<String, String> sqlDataFields = new LinkedHashMap<>();
        try {
            XnappPreSalesMain appMain = (XnappPreSalesMain) context.getApplicationContext();

            sqlDataFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlDataFields.put("\\?VisitKey", Integer.toString(getVisitKey()));
            sqlDataFields.put("\\?CustomerID", Integer.toString(customerId));
            appMain.database.runQuery("clsCstOpControl_UpdateVisitEndDateTime", sqlDataFields);
            if(AppSettings.getTaxDecimals() == 1 ) {
                // VisitEndDateTime is overwritten on each call, so only the last call's time
                // remains.
                String sql =  "UPDATE RtCstOpControl_Log SET " +
                        "VisitEndDateTime = DATETIME('NOW', 'LOCALTIME')  WHERE " +
                        "RouteKey = " + RouteSession.getRouteKey() + " AND " +
                        "VisitKey = " + getLogVisitKey() +  " AND " +
                        "CustomerID = " + customerId ;
                appMain.database.executeSql(sql);
            }

        } catch (Exception e) {
            FileLogger.logException("updateVisitEndDateTime", e, "DbCstOpControl");
        } finally {sqlDataFields.clear();}
    }
    //endregion
}
