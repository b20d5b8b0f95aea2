/*
 * Reads the tenant table and keeps its PrincipleCode in a static field, so any code can fetch it
 * through getPrincipleCode without an instance. Callers construct it with a context and then call
 * loadTenantDetails; until a load succeeds, the code stays null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class TenantLoader {

    public XnappPreSalesMain presalesApp;
    /**
     * Shared by all instances and overwritten by each successful load.
     */
    public static String principleCode;
    /**
     * Replaced by the context passed to the most recent constructor call.
     */
    public static Context appContext;

    public static String getPrincipleCode(){
        return  principleCode;
    }

    public TenantLoader(Context appContext) {
        TenantLoader.appContext = appContext;
        presalesApp = ((XnappPreSalesMain) appContext.getApplicationContext());
    }

    public void loadTenantDetails() {
        try {
            // Only the first row returned is used, even if the table holds several tenants.
            Cursor cursor = presalesApp.database.rawQuery("SELECT TenantID, TenantCode, TenantDescription, PrincipleCode FROM RtTenantDetails", (String[]) null);
            if (cursor != null && cursor.moveToFirst()){
                AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("TenantID")));
                cursor.getString(cursor.getColumnIndex("TenantCode"));
                cursor.getString(cursor.getColumnIndex("TenantDescription"));
                principleCode= cursor.getString(cursor.getColumnIndex("PrincipleCode"));
            }

            // Reached only when no exception occurs earlier. After a failure the cursor is not
            // closed here, and the exception is only logged.
            if(cursor!=null)
                cursor.close();

        } catch (Exception e) {
            FileLogger.logException("getTenantDetails", e, TenantLoader.class.getSimpleName());
        }
    }
}
