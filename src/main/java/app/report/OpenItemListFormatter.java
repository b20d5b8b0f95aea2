/*
 * Builds a plain-text list of the current customer's open items and saves it to a file.
 * exportOpenItemList calls buildOpenItemList, puts one line break in front of the result, writes
 * it to ListOfOpenItems.txt and returns the same text. The body reads customer, salesman, route
 * and location details from static holders in app.data. The license note from LocationConfig
 * decides whether a due-date column appears and whether amounts get two or three decimals. Every
 * line ends with the public lineSeparator field, so changing that field before a call changes the
 * line endings of the whole report.
 */
package app.report;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple utility to export the Open item/statement to text file.
 */
public class OpenItemListFormatter {
    /**
     * Ends every line of the report and defaults to CRLF. It is read on each append rather than
     * copied, so a new value takes effect for any report built afterwards.
     */
    public String lineSeparator = "\r\n";

    /**
     * Print the statement.
     *
     * @param openItemsList List of open items.
     * @return The statement as plain text.
     */
    public String exportOpenItemList(ArrayList<HashMap<String, String>> openItemsList) {

        // Failures inside the builder are logged there and never reach this method, so this can
        // receive a partial report, such as the header alone, which is still written and returned.
        final String openItemSummaryString = buildOpenItemList(openItemsList);

        // The extra leading break puts the title on the report's second line.
        final String openItemStringBuilder = lineSeparator + openItemSummaryString;

        // Write the report to a text file.
        AppUtils.writeTextFile(openItemStringBuilder, "ListOfOpenItems.txt");

        // The caller gets the exact text that was written to the file.
        return openItemStringBuilder;
    }

    /**
     * Build the statement body: header, one line per open item and footer.
     * On error the text built so far is returned.
     *
     * @param openItems List of open items.
     * @return The open item list text.
     */
    public final String buildOpenItemList(ArrayList<HashMap<String, String>> openItems) {
        // Starts empty, so an exception thrown before the title is added makes the method return
        // an empty string.
        String printHTML = "";

        try {

            // Rows in the default layout use two decimals, and rows built in the license-specific
            // branches use the three-decimal format below; for example, 12.5 prints as 12.50 and
            // as 12.500 respectively.
            final DecimalFormat decFormatAmt = new DecimalFormat("0.00");
            final DecimalFormat decFormatBalance = new DecimalFormat("0.000");

            // The title comes first and is followed by a dashed underline.
            printHTML = "List Of Open Items" + lineSeparator;
            printHTML += AppUtils.repeatString("-", 19) + lineSeparator;

            //************* Print / Statement Date Display *******************
            printHTML += AppUtils.padString("Print Date", 15, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
            // Both this line and the print date read the current time when the report is built; no
            // separately stored statement date is used.
            printHTML += AppUtils.padString("Statement Date", 15, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;

            //************** Customer Info Display ********************
            printHTML += AppUtils.padString("Customer     ", 15, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(CustomerData.getCustomerCode() + " - " + CustomerData.getCustomerName(), 45, 'R') + lineSeparator;


            // The salesman name comes from the localized getter, while customer and route names
            // use plain getters.
            printHTML += AppUtils.padString("Salesman  ", 15, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 45, 'R') + lineSeparator;

            printHTML += AppUtils.padString("Route     ", 15, 'R')
                    + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(RouteSettings.getRouteCode()
                    + " - " + RouteSettings.getRouteName(), 45, 'R') + lineSeparator;


            // This 58-dash rule separates the heading block from the table and is repeated under
            // the last row.
            printHTML += AppUtils.repeatString("-", 58) + lineSeparator;

            //******* Table Display *****************
            if (LocationConfig.getLicenseNote().equals("DITRA")) {

                // DITRA layout requests widths 10, 2, 16, 4, 10, 4, 10, 2 and 10, which is 68
                // columns in total. The due-date column sits between invoice number and amount.
                // This check is case-sensitive.
                printHTML += AppUtils.padString("Date", 10, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString("Invoice No", 16, 'R') + AppUtils.padString("", 4, 'R')
                        + AppUtils.padString("DueDate", 10, 'R') + AppUtils.padString("", 4, 'R')
                        + AppUtils.padString("Amount", 10, 'L') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString("Balance", 10, 'L') + lineSeparator;

                printHTML += AppUtils.repeatString("-", 10) + AppUtils.padString("", 2, 'R') + AppUtils.repeatString("-", 16) + AppUtils.padString("", 4, 'R')
                        + AppUtils.repeatString("-", 10) + AppUtils.padString("", 4, 'R') + AppUtils.repeatString("-", 10) + AppUtils.padString("", 2, 'R')
                        + AppUtils.repeatString("-", 10) + lineSeparator;

            } else {

                // Default layout requests widths 10, 2, 16, 4, 10, 2 and 10, which is 54 columns,
                // with no due-date column.
                printHTML += AppUtils.padString("Date", 10, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString("Invoice No", 16, 'R') + AppUtils.padString("", 4, 'R')
                        + AppUtils.padString("Amount", 10, 'L') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString("Balance", 10, 'L') + lineSeparator;

                printHTML += AppUtils.repeatString("-", 10) + AppUtils.padString("", 2, 'R') + AppUtils.repeatString("-", 16) + AppUtils.padString("", 4, 'R')
                        + AppUtils.repeatString("-", 10) + AppUtils.padString("", 2, 'R') + AppUtils.repeatString("-", 10)
                        + lineSeparator;
            }
            // Add one line per open document.
            String openItemsInfo;
            // These are declared once outside the loop and overwritten for each row.
            String invoiceNo;
            String dateFormatted;
            String displayDueDate;
            double dblAmount;
            double dblBalance;

            // A null list throws on size(); the catch then returns the heading lines already
            // built. An empty list yields a table with header and footer but no rows.
            for (int idx = 0; idx < openItems.size(); idx++) {

                final HashMap<String, String> rowMap = openItems.get(idx);
                String openItemDate = rowMap.get("Date");

                // Both the document date and the due date are reformatted with the app-wide date
                // format from AppStartup.
                dateFormatted = AppUtils.formatSimpleDate(openItemDate, AppStartup.getDateFormat());

                // The invoice text is the prefix followed directly by the number; for example,
                // prefix INV and number 42 give INV42. The map key InvocieNo is read exactly as
                // spelled here.
                invoiceNo = rowMap.get("InvoicePrefix")
                        + rowMap.get("InvocieNo");

                // parseDoubleSafe turns each row's string values into numbers before formatting.
                dblAmount = AppUtils.parseDoubleSafe(rowMap.get("Amount"));

                dblBalance = AppUtils.parseDoubleSafe(rowMap.get("Balance"));

                String DueDate = rowMap.get("DueDate");

                displayDueDate = AppUtils.formatSimpleDate(DueDate, AppStartup.getDateFormat());

                // This block runs when the license note matches AppConstants.DITRA_CODE ignoring
                // case. It appends a row without the due date and with three-decimal amounts.
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DITRA_CODE)) {
                    openItemsInfo = AppUtils.padString(dateFormatted, 10, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(invoiceNo, 16, 'R') + AppUtils.padString("", 4, 'R')
                            + AppUtils.padString(decFormatBalance.format(dblAmount), 10, 'L') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(decFormatBalance.format(dblBalance), 10, 'L') + lineSeparator;

                    printHTML = printHTML + openItemsInfo;
                }


                // This block runs when the license note contains AppConstants.LICENSE_MARKER. A
                // row whose InvocieNo is exactly "0" shows only the prefix in the invoice column.
                // A row with no InvocieNo value throws at equals, which ends the list with the
                // rows already added.
                if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_MARKER)) {
                    if ((rowMap.get("InvocieNo")).equals("0")) {
                        openItemsInfo = AppUtils.padString(dateFormatted, 10, 'R') + AppUtils.padString("", 2, 'R')
                                + AppUtils.padString(rowMap.get("InvoicePrefix"), 16, 'R') + AppUtils.padString("", 4, 'R')
                                + AppUtils.padString(decFormatBalance.format(dblAmount), 10, 'L') + AppUtils.padString("", 2, 'R')
                                + AppUtils.padString(decFormatBalance.format(dblBalance), 10, 'L') + lineSeparator;
                    } else {
                        openItemsInfo = AppUtils.padString(dateFormatted, 10, 'R') + AppUtils.padString("", 2, 'R') + AppUtils.padString(invoiceNo, 16, 'R')
                                + AppUtils.padString("", 4, 'R') + AppUtils.padString(decFormatBalance.format(dblAmount), 10, 'L') + AppUtils.padString("", 2, 'R')
                                + AppUtils.padString(decFormatBalance.format(dblBalance), 10, 'L') + lineSeparator;
                    }
                    printHTML = printHTML + openItemsInfo;
                }


                // Chooses a layout matching the table header. A note of DITRA in any case adds the
                // due date and uses three decimals; any other note gets two decimals and no due
                // date.
                if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {
                    openItemsInfo = AppUtils.padString(dateFormatted, 10, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(invoiceNo, 16, 'R') + AppUtils.padString("", 4, 'R')
                            + AppUtils.padString(displayDueDate, 10, 'R') + AppUtils.padString("", 4, 'R')
                            + AppUtils.padString(decFormatBalance.format(dblAmount), 10, 'L') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(decFormatBalance.format(dblBalance), 10, 'L') + lineSeparator;
                } else {
                    openItemsInfo = AppUtils.padString(dateFormatted, 10, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(invoiceNo, 16, 'R') + AppUtils.padString("", 4, 'R')
                            + AppUtils.padString(decFormatAmt.format(dblAmount), 10, 'L') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(decFormatAmt.format(dblBalance), 10, 'L') + lineSeparator;

                }

                // This row, chosen just above, is appended for every item, whatever the license
                // note.
                printHTML = printHTML + openItemsInfo;
            }

            // The footer is a closing rule and two blank lines, then a signature block framed by
            // 35-character underscore lines.
            printHTML += AppUtils.repeatString("-", 58) + lineSeparator;
            printHTML += lineSeparator + lineSeparator;
            printHTML += AppUtils.repeatString("_", 35) + lineSeparator;
            // The signature reads "For " plus the location name, padded to the same 35 width as
            // the underscore lines around it.
            printHTML += AppUtils.padString("For " + LocationConfig.getLocationName(), 35, 'R') + lineSeparator
                    + AppUtils.repeatString("_", 35) + lineSeparator + lineSeparator + lineSeparator + lineSeparator;

            // Ends with a single space padded to a requested width of 100, then two line breaks.
            printHTML += AppUtils.padString(" ", 100, 'R') + lineSeparator + lineSeparator;
        } catch (Exception e) {
            // The log tag is printOpenItemListBody, not this method's name, so search the log for
            // that tag.
            FileLogger.logException("printOpenItemListBody", e, OpenItemListFormatter.class.getSimpleName());
        }

        return printHTML;
    }
}
