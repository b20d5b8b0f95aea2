/*
 * Builds the plain-text Credit Summary printout and offers four raw SQL queries over the
 * application's database. Each query method runs one fixed statement and returns the open cursor,
 * or logs the exception and returns null. createCreditSummary passes a list of per-customer maps
 * and four preformatted total strings to printCreditSummaryBody. That method lays out a title, the
 * print date, route, salesman, a column table, a totals row and a signature block. The result gets
 * a leading line break, is saved as CreditSummary.txt and is returned; every line ends with the
 * CRLF held in newLine.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;

public class DailySummaryReport {
    /**
     * Each line of the returned text and of the saved file ends with this CRLF pair, so changing
     * it changes both.
     */
    public String newLine = "\r\n";
    public XnappPreSalesMain app;

    public DailySummaryReport(Context context) {

        // The application context is cast to the app's main application class, and every query
        // below uses the database that object holds; any other application type throws
        // ClassCastException here.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getTodayCollection() {
        Cursor cursor = null;

        try {
            // Gives one row per CustomerID, with the summed BalanceDueAmount of its non-void rows
            // of TransactionType 3 in the column balanceamount.
            String query = "SELECT CustomerID, SUM(BalanceDueAmount) AS balanceamount FROM RtCstTrnHeader AS CTH  WHERE (VoidIndicator = 0) AND (TransactionType = 3) GROUP BY CustomerID";

            // The caller owns the returned cursor; when the query throws, the exception is logged
            // and null comes back instead.
            cursor = app.database.rawQuery(query, null);
        } catch (Exception ex) {
            FileLogger.logException("getTodayCollection", ex, DailySummaryReport.class.getSimpleName());
        }

        return cursor;
    }

    public String createCreditSummary(ArrayList<HashMap<String, String>> mCollection, String totalBill, String totalCollection, String totalBalanceDue, String totalPreviousBal) {
        // The file is written only when the body was built without an exception; otherwise
        // nothing is returned to print.
        String body = printCreditSummaryBody(mCollection, totalBill, totalCollection, totalBalanceDue, totalPreviousBal);
        if (body == null) {
            // On failure the caller gets an empty string, not null, and writeTextFile is never
            // called.
            return "";
        }
        String printData = newLine + body;
        // The saved text is exactly what is returned, leading line break included.
        AppUtils.writeTextFile(printData, "CreditSummary.txt");
        return printData;
    }

    public Cursor getTodayCreditBalance() {
        Cursor cursor = null;
        try {
            // There is no grouping or DISTINCT, so a customer with several RtCreditDetail rows
            // comes back once per row.
            String query = "SELECT CustomerID, CustomerBalanceDue FROM RtCreditDetail";
            cursor = app.database.rawQuery(query, null);
        } catch (Exception ex) {
            FileLogger.logException("getTodayCreditBalance", ex, DailySummaryReport.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Each map is read by the keys CustomerCode, CustomerName, PrevBal, Billed, Collected and
     * Balance. A missing code or name shows as "null" in the joined text. An exception is logged
     * and null is returned, so no partial text is returned.
     */
    public final String printCreditSummaryBody(ArrayList<HashMap<String, String>> mCollection, String totalBill, String totalCollection, String totalBalanceDue, String totalPreviousBal) {
        String printData = "";

        try {
            //Title
            printData = "Credit Summary" + newLine;
            // Fifteen dashes, one more than the 14-character title.
            printData += AppUtils.repeatString("-", 15) + newLine;


            //Print Date
            printData += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;

            printData += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 50, 'R') + newLine ;

            //Salesman
            printData += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 50, 'R') + newLine + newLine;

            //Header
            printData +=  AppUtils.alignText("Customer", 13, 'R')+ AppUtils.alignText("", 14, 'R') + AppUtils.alignText("Prev Bal", 9, 'R') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText("Billed", 7, 'R') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText("Collected", 9, 'L') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText("Balance", 8, 'L')+AppUtils.alignText("", 2, 'R') + newLine;

            //Header Line
            printData += AppUtils.repeatString("-", 23) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 11) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 9) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 12) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 10) + newLine;

            //Details
            for (int i = 0; i < mCollection.size(); i++) {
                HashMap<String, String> map = mCollection.get(i);

                String customerCodeAndName = map.get("CustomerCode") + " " + map.get("CustomerName");
                String previousBalance = map.get("PrevBal");
                String billedAmount = map.get("Billed");
                String collectedAmount = map.get("Collected");
                String balanceDue = map.get("Balance");


                printData += AppUtils.alignText(customerCodeAndName, 23, 'R') + AppUtils.alignText("", 5, 'R') + AppUtils.alignText(previousBalance, 6, 'R') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText(billedAmount, 6, 'L') + AppUtils.alignText("", 7, 'R') + AppUtils.alignText(collectedAmount, 6, 'L') +AppUtils.alignText("", 8, 'R') + AppUtils.alignText(balanceDue, 6, 'L') + AppUtils.alignText("",4 , 'R') + newLine;
            }

            //Footer Line
            printData += AppUtils.alignText("",25 , 'R') + AppUtils.repeatString("-", 44+4) + newLine;
            //Footer
            printData += AppUtils.alignText("", 15, 'R') + AppUtils.alignText("Total", 10, 'R') + AppUtils.alignText("", 3, 'R') + AppUtils.alignText(totalPreviousBal, 5, 'L') + AppUtils.alignText("", 7, 'R') + AppUtils.alignText(totalBill, 5, 'L') + AppUtils.alignText("", 8, 'R') + AppUtils.alignText(totalCollection, 5, 'L') + AppUtils.alignText("", 8, 'R')+ AppUtils.alignText(totalBalanceDue, 5, 'L') + newLine ;

            //Footer Line
            printData += AppUtils.alignText("",25 , 'R') + AppUtils.repeatString("=", 44+4);
            printData +=  newLine + newLine;

            printData += AppUtils.repeatString("_", 35) + newLine + newLine;

            // This is the signature block: an underline, then "For " and the location name in a
            // 35-wide field, then a second underline and four blank lines.
            printData += AppUtils.alignText("For " + LocationConfig.getLocationName(), 35, 'R') + newLine + AppUtils.repeatString("_", 35) + newLine + newLine + newLine + newLine;

            // A 100-character blank line and two line breaks end the text.
            printData += AppUtils.alignText(" ", 100, 'R')+ newLine + newLine;

        } catch (Exception ex) {
            FileLogger.logException("printCreditSummaryBody", ex, DailySummaryReport.class.getSimpleName());
            // Returning null instead of the partial text makes createCreditSummary return an empty
            // string and skip the file.
            return null;
        }

        return printData;
    }

    public Cursor getTodayCustomer() {

        Cursor cursor = null;
        try {

            // DISTINCT keeps each customer once even when several route sequence rows match; a
            // sequence row matches when its week and day equal the RouteWeekNumber and
            // RouteDayNumber of any RtRouteControl row.
            String query = "SELECT DISTINCT" +
                    "  C.CustomerID, C.CustomerCode, C.CustomerName " +
                    "FROM" +
                    "  RtRouteSequence AS RS" +
                    " INNER JOIN RtCustomer AS C ON RS.CustomerID = C.CustomerID" +
                    " INNER JOIN RtRouteControl AS RC ON RS.SequenceWeek = RC.RouteWeekNumber AND RS.SequenceDay = RC.RouteDayNumber";
            cursor = app.database.rawQuery(query, null);
        } catch (Exception ex) {
            FileLogger.logException("getTodayCustomer", ex,
                    DailySummaryReport.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getTodaySale() {

        Cursor cursor = null;
        try {

            // This has the same shape as getTodayCollection, but it sums rows of TransactionType
            // 2.
            String query = "SELECT CustomerID, SUM(BalanceDueAmount) AS balanceamount FROM RtCstTrnHeader AS CTH" +
                    " WHERE (VoidIndicator = 0) AND (TransactionType = 2) GROUP BY CustomerID";


            cursor = app.database.rawQuery(query, null);
        } catch (Exception ex) {
            FileLogger.logException("getTodaySale", ex,
                    DailySummaryReport.class.getSimpleName());
        }

        return cursor;
    }


}
