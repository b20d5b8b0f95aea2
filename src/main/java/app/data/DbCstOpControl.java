package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

/**
 * The current customer visit (RtCstOpControl) under the name many screens import: VisitSession holds it; the
 * members below are the other names the callers use and the visit counts they read.
 */
public class DbCstOpControl extends VisitSession {

    public DbCstOpControl(Context context) {
        super(context);
    }

    /** The code of the outlet being visited. */
    public static String getOutletCode() {
        return CustomerSession.getCustomerCode();
    }

    /** Visits of the customer recorded before the current one. */
    public static long getPreviousVisitCount(Context context, int customerId) {
        Cursor c = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            c = app.database.rawQuery("SELECT COUNT(*) FROM RtCstOpControl WHERE CustomerID = ? AND VisitKey <> ?",
                    new String[]{String.valueOf(customerId), String.valueOf(getVisitKey())});
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            FileLogger.logException("getPreviousVisitCount", e, DbCstOpControl.class.getSimpleName());
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public static long getVisitCount(Context context, int customerId) {
        return getPreviousVisitCount(context, customerId);
    }

    /** Writes the visit's RtCstOpControl row (see VisitSession.insertRecord). */
    public void insertVisit() {
        insertRecord();
    }
}
