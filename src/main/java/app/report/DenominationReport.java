/*
 * Builds a plain-text denomination report with CRLF line ends: a title, the current date, the
 * route name and code from RouteSettings, then one row per denomination and a closing total. The
 * three arrays are read in parallel by index, so the count and line-total arrays need at least as
 * many entries as the value array. Any exception is logged through FileLogger, and the text built
 * up to that point is returned.
 */
package app.report;

import app.util.AppUtils;
import app.util.FileLogger;
import app.data.RouteSettings;

public class DenominationReport {

    /**
     * Builds the denomination report string.
     * arrDenominationValue holds denomination amounts.
     * arrDenominationCount holds counts for each denomination.
     * arrLineTotals holds line totals for display.
     */
    public String buildDenominationReport(double[] arrDenominationValue, int[] arrDenominationCount, double[] arrLineTotals) {
        StringBuilder data = new StringBuilder();

        try {
            data.append(
                    AppUtils.padString("Denomination Report", 20, 'R') +
                            AppUtils.repeatString(" ", 3) + "\r\n");

            data.append(AppUtils.repeatString("-", 35) + "\r\n");
            // Formatted with both date and time, but only the date part is used below.
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");

            // The first ten characters of the dd/MM/yyyy HH:mm:ss pattern are exactly the
            // dd/MM/yyyy part, so the time is dropped.
            String strDate = date.substring(0, 10);
            data.append(AppUtils.padString("Date : ", 7, 'R')).append(strDate).append("\r\n")
                    .append(AppUtils.padString("Sales Man : ", 15, 'R')).append(AppUtils.padString(RouteSettings.getRouteName(), 20, 'R')).append("\r\n")
                    .append(AppUtils.padString("Sales Man Code : ", 20, 'R')).append(AppUtils.padString(RouteSettings.getRouteCode(), 15, 'R')).append("\r\n");

            data.append(AppUtils.repeatString("-", 35) + "\r\n");
            data.append(AppUtils.padString("Denomination", 7, 'R')).append(AppUtils.repeatString(" ", 3)).append(AppUtils.padString("Count", 10, 'R')).append(AppUtils.repeatString(" ", 3)).append(AppUtils.padString("Value", 10, 'R')).append("\r\n");
            data.append(AppUtils.repeatString("-", 35) + "\r\n");

            // The total is the sum of the passed line totals and is not recomputed from value ×
            // count. Example: line totals {100.0, 50.0} give a total of 150.0.
            double total = 0.0;

            // One row for each denomination the screen lists.
            for (int i = 0; i < arrDenominationValue.length; i++) {

                // String.valueOf on a double always keeps a decimal part, so a value of 50 prints
                // as "50.0", while an int count of 2 prints as "2".
                String denomination = String.valueOf(arrDenominationValue[i]);
                String quantity = String.valueOf(arrDenominationCount[i]);
                String amount = String.valueOf(arrLineTotals[i]);

                total += arrLineTotals[i];

                data.append(AppUtils.padString(denomination, 7, 'R')).append(AppUtils.repeatString(" ", 3)).append(AppUtils.padString(quantity, 10, 'R')).append(AppUtils.repeatString(" ", 3)).append(AppUtils.padString(amount, 10, 'R')).append("\r\n");
            }

            data.append(AppUtils.repeatString("-", 35) + "\r\n");
            data.append(AppUtils.padString("Total Amount ", 23, 'R')).append(AppUtils.padString(String.valueOf(total), 35, 'R')).append("\r\n");

        } catch (Exception ex) {
            FileLogger.logException("createDenominationReport", ex, DenominationReport.class.getSimpleName());
        }

        return data.toString();
    }

}
