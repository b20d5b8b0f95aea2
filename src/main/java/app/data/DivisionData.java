package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

/** Division texts for the printed order (table RtDivisions). */
public class DivisionData {

    /** The footer of the current division (its remarks, loaded by CreditControl); "" when there are none. */
    public static String getPrintFooter(Context context) {
        String remarks = CreditControl.getDivisionRemarks();
        return remarks == null ? "" : remarks;
    }

    /** The description of the division; "" when it is not found. */
    public static String getDivisionName(Context context, int divisionId) {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT DivisionDescription FROM RtDivisions WHERE DivisionID = ?",
                    new String[]{String.valueOf(divisionId)});
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (Exception e) {
            FileLogger.logException("getDivisionName", e, DivisionData.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }
}
