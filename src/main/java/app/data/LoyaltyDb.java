/*
 * Reads loyalty data for customers: the schemes the current customer is mapped to, whether a given
 * customer has any scheme mapping, and a status description in the app's language.
 * getLoyaltyPrograms takes the customer from CustomerSession, while the other two methods take
 * their key as an argument. A failure is logged and turns into a null cursor, false or an empty
 * string.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

public class LoyaltyDb {

    public XnappPreSalesMain app;

    public LoyaltyDb(Context activityContext) {
        app = (XnappPreSalesMain) activityContext.getApplicationContext();
    }

    /**
     * The GROUP BY on LH.SchemeID returns one row per scheme, so a customer mapped twice to the
     * same scheme still sees it once. The caller closes the returned cursor.
     */
    public Cursor getLoyaltyPrograms() {

        Cursor cursor = null;
        try {
            String sql = "SELECT " +
                    "LH.SchemeID, " +
                    "SchemeCode, " +
                    "SchemeDescription, " +
                    "SchemeDescriptionA, " +
                    "GroupCode, " +
                    "GroupDescription, " + "GroupDescriptionA, " +
                    "StartDate, " +
                    "EndDate, " +
                    "PaymentStartDate, " +
                    "PaymentEndDate, " +
                    "SchemeType, " +
                    "EnrollStatus, " +
                    "TargetAmount, " +
                    "AchievedAmount " +
                    "FROM RtLoyaltySchemeHeader AS LH " +
                    " INNER JOIN RtCustomerLSMapping AS CLS on LH.SchemeID = CLS.SchemeID " +
                    " WHERE CLS.CustomerID = " + CustomerSession.getCustomerId() +
                    " GROUP BY LH.SchemeID ";
            if (!sql.equals("")) {
                cursor = app.database.query(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getLoyaltyProgramsList", ex, LoyaltyDb.class.getSimpleName());
        }
        return cursor;
    }

    public boolean isEnrolledInLoyalty(int customerId) {
        try {
            String sql = "SELECT Count(*) FROM RtCustomerLSMapping" +
                    " WHERE CustomerID = " + customerId;
            // Any mapping row counts as enrolment, whatever scheme it names. Zero rows and a
            // failed query both give false.
            int count = app.database.queryCount(sql);
            if (count > 0) {
                return true;
            }
        } catch (Exception ex) {
            FileLogger.logException("enrolledLoyaltyPrograms", ex, LoyaltyDb.class.getSimpleName());
        }
        return false;
    }

    public String getLoyaltyStatus(int statusID) {
        String status = "";
        try {
            FileLogger.writeTaggedLog("getLoyaltyStatus : ", "LoyaltyschemePromotionDetails", Log.VERBOSE, "TRACE");
            String columnName = "Description";
            // DescriptionA is read whenever a language is set and it differs, ignoring case, from
            // the English label. A null or empty language keeps Description.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(app.getString(R.string.LblText_English))) {
                columnName = "DescriptionA";
            }

            // The lookup is limited to rows with EnumType 2. If the query throws, status keeps its
            // empty-string start.
            String statusSql = "SELECT " + columnName + " FROM RtStatusEnum WHERE EnumType = 2 AND StatusID = " + statusID;
            status = app.database.queryString(statusSql);

        } catch (Exception ex) {
            FileLogger.logException("getLoyaltyStatus", ex, LoyaltyDb.class.getSimpleName());
        }
        return status;
    }
}
