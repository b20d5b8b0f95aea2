/*
 * Loads route-wide settings from the local database into static fields that other code reads
 * through static getters. initialize always loads session control and route control first. Only
 * when RouteControlDao.getRouteKey() is positive does it go on to load tenant, location, route,
 * salesman, document-number, vehicle, promotion-flag and SMTP settings, in that order. The decimal
 * places, session counter and date format are set only during that pass, so until then their
 * getters return the defaults: 2, 0 and a default-pattern SimpleDateFormat. updateLocalAppDb
 * clears cached settings and runs the same pass again.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppStartup {
    public Context context;
    public XnappPreSalesMain app;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat();
    public static int sessionCounter;
    public static int decimalPlaces=2;

    public AppStartup(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) this.context.getApplicationContext();
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static int getSessionCounter() {
        return sessionCounter;
    }

    public static int getDecimalPlaces() {
        return decimalPlaces;
    }

    /**
     * Reads VersionCode from the first row of RtMobileAppMaster. It returns 0 when the table has
     * no rows, or when the query throws and the exception is logged; the finally block closes the
     * cursor on both paths.
     */
    public int getLatestApkVersion() {
        Cursor cursor = null;
        int version = 0;
        try {
            String versionSql = "SELECT VersionCode FROM RtMobileAppMaster";
            cursor = app.database.query(versionSql, null);
            if (cursor != null && cursor.moveToFirst()) {
                version = cursor.getInt(cursor.getColumnIndex("VersionCode"));
            }
        } catch (Exception ex) {
            FileLogger.logException("getLatestApkVersion", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return version;
    }

    public void initialize() {
        SessionControlStore sessionControlStore = new SessionControlStore(context);
        sessionControlStore.loadSessionControl();

        RouteControlDao routeControlDao = new RouteControlDao(context);
        routeControlDao.loadRouteControlDetails(false);
        // A route key of 0 or below skips everything after route control, so the static fields
        // below keep their previous or default values.
        if (RouteControlDao.getRouteKey() > 0) {
            TenantLoader tenantLoader = new TenantLoader(context);
            tenantLoader.loadTenantDetails();

            LocationConfig locationConfig = new LocationConfig(context);
            locationConfig.loadLocationDetails();

            decimalPlaces = LocationConfig.getCashLimit2();
            sessionCounter = loadMaxCategoryId();

            // ShiftStart picks the pattern: 0 gives dd/MM/yyyy, 1 gives MM/dd/yyyy, 2 gives
            // yyyy/MM/dd, and any other value falls back to dd/MM/yyyy. Each pattern uses an
            // English locale rather than the device default.
            dateFormat = LocationConfig.getShiftStart() == 0 ? new SimpleDateFormat("dd/MM/yyyy", new Locale("en")) :
                    LocationConfig.getShiftStart() == 1 ? new SimpleDateFormat("MM/dd/yyyy", new Locale("en")) :
                            LocationConfig.getShiftStart() == 2 ? new SimpleDateFormat("yyyy/MM/dd", new Locale("en")) :
                                    new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));

            RouteSettings rs = new RouteSettings(this.context);
            rs.loadRouteDetails();
            RouteSettings.reset();
            // The customer list's Add offers prospects by a named route setting as well.
            AppConfig.cacheCount = (int) AppDataGateway.getNumberSetting("ProspectMode");

            SalesmanRepository sr = new SalesmanRepository(context);
            sr.loadSalesmanDetails();

            RtDocumentDb.loadRtDocumentDetails(context);

            VehicleDetails vd = new VehicleDetails(context);
            vd.loadVehicleDetails();

            DbCommon.setPromotionAtHierarchyLevelFlag(context);

            SmtpSettings smtpSettings = new SmtpSettings(this.context);
            smtpSettings.loadSmtpDetails();
        }
    }

    /** The highest route-book category (RtCurrentRouteBookInf.RBCategoryID); 0 when there is none. */
    private int loadMaxCategoryId() {
        try {
            // COALESCE turns the NULL that MAX gives on an empty table into 0, and the long result
            // is narrowed to int.
            return (int) app.database.queryLong("SELECT COALESCE(MAX(RBCategoryID), 0) FROM RtCurrentRouteBookInf");
        } catch (Exception ex) {
            FileLogger.logException("loadMaxCategoryId", ex, this.getClass().getSimpleName());
            return 0;
        }
    }

    /** The lowest app version the route may run: the version of the app the server offers (RtMobileAppMaster). */
    public int getMinVersionCode() {
        return getLatestApkVersion();
    }

    /** Loads the session, route and location settings again from the database a download brought. */
    public void updateLocalAppDb() {
        // clearSettings runs before initialize, so the ProspectMode lookup inside initialize
        // happens after the clear.
        AppDataGateway.clearSettings();
        initialize();
    }
}
