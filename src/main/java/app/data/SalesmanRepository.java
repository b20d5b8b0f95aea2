/*
 * Loads the salesman record from RtSalesmanDetails into static fields and serves them through
 * static getters, picking between the default and local name by the configured language. An
 * instance must be built and loadSalesmanDetails called before the getters return anything but
 * null or 0, and getLocalizedSalesmanName reads its English label through the static context that
 * the constructor stores.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

public class SalesmanRepository {
    public static String salesmanName;
    public static String salesmanNameLocal;
    public static String salesmanCode;
    public static String password;
    public static String phone;
    public static int salesmanId;
    public XnappPreSalesMain app;
    /**
     * Static and replaced by each construction; it must be set before a name is requested with a
     * non-empty language.
     */
    public static Context context;

    /**
     * Sets the context and creates context object to use DBASE class
     *
     * @param context
     */
    public SalesmanRepository(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }


    public static String getPassword() {
        return password;
    }

    /** The salesman's id as the login name and the printed documents show it. */
    public static String getSalesmanId() {
        return String.valueOf(salesmanId);
    }

    public static String getSalesmanCode() {
        return salesmanCode;
    }

    public static String getLocalizedSalesmanName() {

        // A missing or empty language, or one equal to the English label ignoring case, gives the
        // default name; any other gives the local one.
        if(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)))
        {
            return salesmanName;
        } else {
            return salesmanNameLocal;
        }
    }

    public static String getPhone() {
        return phone;
    }

    public void loadSalesmanDetails() {
        String query;
        Cursor cursor = null;

        try {
            // COALESCE makes the local name fall back to the default name when SalesmanNameA is
            // null; only the first row is read.
            query = "SELECT SalesmanID, SalesmanCode, SalesmanName, COALESCE(SalesmanNameA,SalesmanName) AS SalesmanNameA, Password, PasswordExpiryDate, HasPasswordModified,Phone FROM RtSalesmanDetails";

            cursor = app.database.query(query, null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.salesmanId = AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("SalesmanID")));
                    this.salesmanCode = cursor.getString(cursor.getColumnIndex("SalesmanCode"));
                    this.salesmanName = cursor.getString(cursor.getColumnIndex("SalesmanName"));
                    this.salesmanNameLocal = cursor.getString(cursor.getColumnIndex("SalesmanNameA"));
                    this.password = cursor.getString(cursor.getColumnIndex("Password"));
                    cursor.getString(cursor.getColumnIndex("PasswordExpiryDate"));
                    cursor.getInt(cursor.getColumnIndex("HasPasswordModified"));
                    this.phone = cursor.getString(cursor.getColumnIndex("Phone"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // After a failure or an empty table the fields keep their earlier values.
            FileLogger.logException("getSalesmanDetails", ex, SalesmanRepository.class.getSimpleName());
        }
    }

    public static String getSalesmanName() { return getLocalizedSalesmanName(); }
    public static String getSalesmanPhone() { return getPhone(); }
}
