/*
 * Builds a fixed-width plain-text sales summary from a list of string maps, one map per
 * transaction. buildSummaryReport appends three sections into one StringBuilder in a fixed order:
 * the company, salesman, route and date header; the column headings of the document list; then one
 * row per map, followed by category totals and a generation timestamp. The running totals are
 * instance fields that the rows add to and the totals block reads back. Each section catches and
 * logs its own exceptions, so a failure stops only that section and the text already appended is
 * kept.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Instance state other than paymentMode is not reset by any method here, so the totals and
 * companyName carry over between calls on the same object. Use a fresh instance per report or the
 * totals double up.
 */
public class SalesSummaryReport {

    /*region Global Variables*/
    public String lineSeparator = "\r\n";
    /**
     * Reset to empty before each row is processed, so after a report it holds only the last row's
     * mode.
     */
    public String paymentMode = "";
    /**
     * Added to by appendItemTrnDetails. Cash and credit count only SALES rows, so cash plus credit
     * falls short of salesTotal when a sale's PaymentType is neither 0 nor 1.
     */
    public double salesTotal = 0.00, returnsTotal = 0.00, damagesTotal = 0.00, cashTotal = 0.00,
            creditTotal = 0.00;

    /**
     * Printed only when the footer text is blank. Otherwise appendOrderHeader overwrites it with
     * the division description, and that value stays on this instance.
     */
    public String companyName = "EXAMPLE TRADING COMPANY";

    /*endregion*/

    /**
     * Generates sales summary report
     *
     * @param context                 Application context
     *
     * @return Generated sales summary report with detail
     */
    public String buildSummaryReport(Context context, ArrayList<HashMap<String, String>> reportBean) {
        // The result is null only if the builder was never created. Otherwise it is whatever text
        // was appended before any failure.
        StringBuilder gi = null;
        try {
            gi = new StringBuilder();
            // The header and headings must come before the rows, because the rows must sit under
            // the column titles.
            appendOrderHeader(gi);

            appendReportDetailsPage(gi);
            // If reportBean is null, the exception is logged inside that method and the report
            // ends after the headings, with no totals or footer.
            appendItemTrnDetails(gi, reportBean);
        } catch (Exception ex) {
            FileLogger.logException("generateSummaryReport", ex, SalesSummaryReport.class.getSimpleName());
        }
        return (gi != null) ? gi.toString() : null;
    }

    /**
     * Generates invoice list details page for report
     *
     * @param gi StringBuilder object generated
     *
     */
    public final StringBuilder appendReportDetailsPage(StringBuilder gi) {
        try {
            // A route type of 4 prints ORDER LIST as the title; any other type prints INVOICE
            // LIST.
            gi.append(AppUtils.padString((RouteControlDao.getRouteType() == 4) ?  "ORDER LIST" : "INVOICE LIST",15,'R'));
            gi.append(lineSeparator);
            gi.append(AppUtils.repeatString("-", 12));
            gi.append(lineSeparator);
            gi.append(lineSeparator);

            // Column widths are 12, 10, 10, 15, 12, 8 and 8 with single spaces between, 81
            // characters in all. The rows and the dashed underline must use the same widths to
            // stay aligned.
            gi.append(AppUtils.padString("Document No.", 12, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Date", 10, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Code", 10, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Customer Name", 15, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Net", 12, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Type", 8, 'R'));
            gi.append(AppUtils.repeatSpace(1));

            gi.append(AppUtils.padString("Trx Type", 8, 'R'));
            gi.append(lineSeparator);

            // Each dash run matches the width of the heading above it.
            gi.append(AppUtils.repeatString("-", 12));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 10));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 10));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 15));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 12));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 8));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(AppUtils.repeatString("-", 8));
            gi.append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("generateReportDetailsPage", ex, SalesSummaryReport.class.getSimpleName());
        }

        return gi;
    }

    /**
     * Generates item details page for report
     *
     * @param gi StringBuilder object generated
     *
     */
    public final StringBuilder appendItemTrnDetails(StringBuilder gi, ArrayList<HashMap<String, String>> reportBean) {
        // These locals are overwritten for every row. Only the totals fields carry values across
        // rows.
        String documentPrefix = "", documentNumber = "", transactionDateTime = "", customerName = "", transactionType = "", customerCode="";
        double netAmount = 0.00;
        try {
            int i = 0;

            // An empty list prints no rows, and every total prints as zero. A missing
            // TransactionType or PaymentType, or a non-numeric PaymentType, throws inside the
            // loop. That jumps to the catch and skips the remaining rows, the totals and the
            // footer.
            for (i = 0; i < (reportBean.size()); i++) {
                documentPrefix = reportBean.get(i).get("DocumentPrefix");
                // The number goes through an int and back to a String, so the parsed integer form
                // is printed rather than the raw text.
                documentNumber = String.valueOf(AppUtils.parseIntSafe(reportBean.get(i).get("DocumentNumber")));
                // The dd/MM/yy result is 8 characters, which fits the 10-wide Date column.
                transactionDateTime = AppUtils.formatSimpleDate(reportBean.get(i).get(
                        "TransactionDateTime"), new SimpleDateFormat("dd/MM/yy", new Locale("en")));
                customerName = reportBean.get(i).get("CustomerName");
                // BalanceDueAmount is the row's net amount. It is added to exactly one of the
                // sales, returns or damages totals.
                netAmount = AppUtils.parseDoubleSafe(reportBean.get(i).get("BalanceDueAmount"));
                customerCode = reportBean.get(i).get("CustomerCode");

                // 3 = damage, 2 = return, anything else counts as sales
                if (reportBean.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(3))) {
                    transactionType = "DAMAGE";
                    damagesTotal = damagesTotal + netAmount;
                } else if (reportBean.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(2))) {
                    transactionType = "RETURN";
                    returnsTotal = returnsTotal + netAmount;
                } else {
                    salesTotal = salesTotal + netAmount;
                    transactionType = "SALES";
                }

                // Any value other than 0 or 1 leaves paymentMode empty, so the row shows no mode.
                paymentMode = "";
                // A plain Integer.parseInt is used here, not the lenient helper used for
                // DocumentNumber, so a non-numeric value throws.
                int docType = Integer.parseInt(reportBean.get(i).get("PaymentType"));
                if (docType == 1) {
                    paymentMode = "CREDIT";
                    // Returns and damages still show CASH or CREDIT, but they never change
                    // cashTotal or creditTotal. Example: a 100 cash sale and a -20 cash return
                    // give sales 100, returns -20 and cash 100.
                    if(transactionType.equals("SALES")) {
                        creditTotal = creditTotal + netAmount;
                    }
                }

                else if (docType == 0) {
                    paymentMode = "CASH";
                    if(transactionType.equals("SALES")) {
                        cashTotal = cashTotal + netAmount;
                    }
                }

                // Prefix and number are joined with a hyphen, so "INV" and "123" print as
                // "INV-123".
                gi.append(AppUtils.padString((documentPrefix+"-"+documentNumber), 12, 'R'));
                gi.append(AppUtils.repeatSpace(1));

                gi.append(AppUtils.padString(transactionDateTime, 10, 'R'));
                gi.append(AppUtils.repeatSpace(1));

                gi.append(AppUtils.padString(customerCode, 10, 'R'));
                gi.append(AppUtils.repeatSpace(1));

                gi.append(AppUtils.padString(customerName, 15, 'R'));
                gi.append(AppUtils.repeatSpace(1));

                // The amount is rounded to the configured number of decimal places before
                // formatting. It is padded with 'L', unlike the text columns, which use 'R'.
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(netAmount, AppStartup.getDecimalPlaces())), 12, 'L'));
                gi.append(AppUtils.repeatSpace(1));

                gi.append(AppUtils.padString(paymentMode, 8, 'R'));
                gi.append(AppUtils.repeatSpace(1));

                gi.append(AppUtils.padString(transactionType, 8, 'R'));
                gi.append(lineSeparator);
            }
            // The totals block follows. Each line is 53 spaces, a 15-wide label and a 12-wide
            // amount, 80 characters in all.
            gi.append(lineSeparator);
            gi.append(lineSeparator);

                gi.append(AppUtils.repeatSpace(53));
                gi.append(AppUtils.padString("Sales", 15, 'R'));
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(salesTotal, AppStartup.getDecimalPlaces())), 12, 'L'));
                gi.append(lineSeparator);

                gi.append(AppUtils.repeatSpace(53));
                gi.append(AppUtils.padString("Returns", 15, 'R'));
                // Minus signs are removed only from the printed text, so a returnsTotal of -20.00
                // prints as 20.00 while the field keeps its sign.
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(returnsTotal, AppStartup.getDecimalPlaces())).replace("-", ""), 12, 'L'));
                gi.append(lineSeparator);

                gi.append(AppUtils.repeatSpace(53));
                gi.append(AppUtils.padString("Damages", 15, 'R'));
                // Damages are printed the same way as returns, as an unsigned magnitude.
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(damagesTotal, AppStartup.getDecimalPlaces())).replace("-", ""), 12, 'L'));
                gi.append(lineSeparator);

                gi.append(AppUtils.repeatSpace(53));
                gi.append(AppUtils.padString("Cash", 15, 'R'));
                // Only sales rows with PaymentType 0 feed this value.
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(cashTotal, AppStartup.getDecimalPlaces())), 12, 'L'));
                gi.append(lineSeparator);

                gi.append(AppUtils.repeatSpace(53));
                gi.append(AppUtils.padString("Credit", 15, 'R'));
                gi.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(creditTotal, AppStartup.getDecimalPlaces())), 12, 'L'));
                gi.append(lineSeparator);

            // A dd/MM/yyyy date is exactly 10 characters, which matches the width it is padded to
            // below.
            String date_ = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // "aa" prints the AM/PM marker after a 12-hour value, for example "02:05 PM", which is
            // exactly 8 characters.
            String time = AppUtils.formatCurrentDate("hh:mm aa");

            gi.append(lineSeparator);
            gi.append(lineSeparator);

            // The stamp line is 31 + 10 + 4 + 8 = 53 characters: label, date, " at " and time.
            gi.append(AppUtils.padString("Computer generated document on", 31, 'R'));
            gi.append(AppUtils.padString(date_, 10, 'R'));

            gi.append(AppUtils.padString(" at ", 4, 'R'));
            gi.append(AppUtils.padString(time, 8, 'R'));
            gi.append(lineSeparator);

            gi.append(lineSeparator);
            gi.append(lineSeparator);

            gi.append(lineSeparator);
            gi.append(lineSeparator);

            gi.append(lineSeparator);
            gi.append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex, SalesSummaryReport.class.getSimpleName());
        }
        return gi;
    }

    /**
     * Generates header for sales summary report
     *
     * @param gi StringBuilder object generated
     */
    public final StringBuilder appendOrderHeader(StringBuilder gi) {
        try {

            Calendar cal = Calendar.getInstance();
            // The header time uses a 24-hour HH:mm:ss clock in the default locale, unlike the
            // 12-hour footer time. The result is 19 characters, padded to 40.
            SimpleDateFormat sdf_ = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date_ = sdf_.format(cal.getTime());

            // A non-blank footer text switches the header to the division description and remarks;
            // a blank one uses the fixed company block.
            if (!LocationConfig.getFooterText().trim().equals("")) {

                companyName = CreditControl.getDivisionDescription();

                // The text is centred in 83 columns by padding it to addLeft more than its length.
                // Example: a 23-character name gives (83 - 23) / 2 = 30, so it is padded to 53. A
                // name longer than 83 makes addLeft negative.
                int addLeft = (83 - companyName.length()) / 2;
                gi.append(AppUtils.padString(companyName, addLeft + companyName.length(), 'L'));
                gi.append(lineSeparator);
                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // The remarks are split on any line-ending style, and each resulting line is
                    // centred in the same 83-column way.
                    String[] arr = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String divRemarks : arr) {
                        addLeft = (83 - divRemarks.length()) / 2;
                        gi.append(AppUtils.padString(divRemarks, addLeft + divRemarks.length(), 'L'));
                        gi.append(lineSeparator);
                    }
                }

            }
            else {

                int addLeft = (83 - companyName.length()) / 2;
                gi.append(AppUtils.padString(companyName, addLeft + companyName.length(), 'L'));
                gi.append(lineSeparator);
                // The fixed contact lines use hard-coded widths instead of the computed centring
                // used for the company name.
                gi.append(AppUtils.padString("PO Box: 1234, PH: 00-0000000, Fax:00-0000001", 63, 'L'));
                gi.append(lineSeparator);
                gi.append(AppUtils.padString("Reg off : PO Box 11111, PH 00-0000002 Fax :00-0000003/0000004", 72, 'L'));
                gi.append(lineSeparator);
                gi.append(AppUtils.padString("Sample City", 47, 'L'));
                gi.append(lineSeparator);
            }

            // The title is padded to 51 with 'L', a fixed width unlike the computed centring
            // above.
            gi.append(AppUtils.padString("SALES SUMMARY REPORT", 51, 'L'));
            gi.append(lineSeparator);
            gi.append(lineSeparator);
            gi.append(lineSeparator);

            // Every label is padded to 12, so the salesman, route and date values all start in the
            // same column.
            gi.append(AppUtils.padString("SALESMAN" + "  : ", 12, 'R'));
            // The id and the localized name are joined with ", " in a 49-wide field.
            gi.append(AppUtils.padString((SalesmanRepository.getSalesmanId() + ", " + SalesmanRepository.getLocalizedSalesmanName()), 49, 'R'));
            gi.append(AppUtils.repeatSpace(1));
            gi.append(lineSeparator);

            gi.append(AppUtils.padString("ROUTE" + "     : ", 12, 'R'));
            // The route code and name are joined the same way in a 68-wide field.
            gi.append(AppUtils.padString((RouteSettings.getRouteCode() + ", " + RouteSettings.getRouteName()), 68, 'R'));
            gi.append(lineSeparator);

            gi.append(AppUtils.padString("DATE" + "      : ", 12, 'R'));
            gi.append(AppUtils.padString("" + date_, 40, 'R'));
            gi.append(lineSeparator);
            gi.append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, SalesSummaryReport.class.getSimpleName());
        }

        return gi;
    }

}
