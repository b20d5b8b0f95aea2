/*
 * Supplies data for the outlet balance report: a route's total debt and a per-customer cursor for
 * one sequence week and day. Both methods choose the statement variant from the license note. A
 * note equal to either licenseNoteValue1 or licenseNoteValue2, ignoring case, selects the _V1
 * statements. getCustomerDetails additionally uses an inline query when the note contains
 * licenseNoteKeyword. Route numbers come from RouteSession, and failures are logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.Map;

public class OutletBalanceLoader {

    public XnappPreSalesMain app;

    public OutletBalanceLoader(Context context) {

        this.app = ((XnappPreSalesMain) context.getApplicationContext());
    }

    /**
     * Parses the single result with parseDoubleSafe. If anything throws, 0 is returned, and that
     * includes a null license note, since equalsIgnoreCase is then called on null.
     */
    public double getTotalDebtAmount() {

        double totalDebtAmount = 0;

        try {

            Map<String, String> values = new HashMap<String, String>();
            String statement;

            values.put("\\?RouteNumber", Integer.toString(RouteSession.getRouteNumber()));
            if (AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.licenseNoteValue1) || AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.licenseNoteValue2)) {
                statement = app.database.buildStatement(
                        "clsOutletBalanceReport_GetTotalDebtAmount_V1", values);
            } else {
                statement = app.database.buildStatement(
                        "clsOutletBalanceReport_GetTotalDebtAmount", values);
            }

            totalDebtAmount = AppUtils.parseDoubleSafe(this.app
                    .database.queryString(statement));

        } catch (Exception ex) {
            FileLogger.logException("getTotalDebtAmount", ex,
                    OutletBalanceLoader.class.getSimpleName());

        }

        return totalDebtAmount;
    }

    /**
     * Week and day are bytes, so they range from -128 to 127. They appear as decimal text both in
     * the placeholders and in the inline SQL.
     */
    public Cursor getCustomerDetails(byte weekNumber, byte dayNumber) {

        Cursor cursor = null;

        try {

            String statement;
            Map<String, String> values = new HashMap<String, String>();

            values.put("\\?WeekNo", String.valueOf(weekNumber));
            values.put("\\?DayNo", String.valueOf(dayNumber));
            values.put("\\?RouteNumber", Integer.toString(RouteSession.getRouteNumber()));

            if (AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.licenseNoteValue1) || AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.licenseNoteValue2)) {
                statement = app.database.buildStatement(
                        "clsOutletBalanceReport_GetCustomerDetails_V1", values);
            }else if(AppSettings.getLicenseNote().contains(AppConstants.licenseNoteKeyword)){
                // One row per customer on the given week and day sequence. The LEFT OUTER JOIN
                // keeps customers without pending invoices, whose summed amounts come out as 0.
                // Unlike the other branches, this query does not filter by route number.
                statement = "SELECT DISTINCT B.CustomerID, B.CustomerCode, B.CustomerName, " +
                        "COALESCE(B.CustomerNameA,'') AS CustomerNameA, " +
                        "COALESCE(B.Address1,'') AS Address1, " +
                        "SUM(COALESCE(C.BalanceAmount,0)) AS BalanceAmount, " +
                        "COALESCE(C.InvoiceDate, '') AS InvoiceDate , " +
                        "SUM(COALESCE(C.TotalInvoiceAmount,0)) AS TotalInvoiceAmount , " +
                        "C.InvoicePrefix " +
                        "FROM RtRouteSequence AS A " +
                        "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID " +
                        "LEFT OUTER JOIN RtPendingInvoice C ON A.CustomerID = C.CustomerID " +
                        "WHERE A.SequenceWeek = " + weekNumber + " AND A.SequenceDay = " + dayNumber + " " +
                        "GROUP BY B.CustomerID " +
                        "ORDER BY A.SequenceNumber";
            } else {
                statement = app.database.buildStatement(
                        "clsOutletBalanceReport_GetCustomerDetails", values);
            }

            // Returns null if building or running the statement throws; otherwise the caller must
            // close the cursor.
            cursor = app.database.rawQuery(statement, null);

        } catch (Exception ex) {
            FileLogger.logException("getCustomerDetails", ex,
                    OutletBalanceLoader.class.getSimpleName());
        }

        return cursor;
    }


}
