package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

/** The promotion quota still to be sent to the server (RtCustomerPromotionQuota rows with quota applied). */
public class QuotaDao {

    /** The customer whose applied promotion quota is still to be sent; 0 when there is none. */
    public static int getPendingQuota() {
        Context context = AppDataGateway.getAppContext();
        if (context == null)
            return 0;
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT CustomerID FROM RtCustomerPromotionQuota WHERE PromotionApplied != 0"
                    + " ORDER BY CustomerID LIMIT 1", null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getInt(0);
        } catch (Exception e) {
            FileLogger.logException("getPendingQuota", e, QuotaDao.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }
}
