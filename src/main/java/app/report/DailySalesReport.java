/*
 * Builds a plain-text daily sales report as one string of fixed-width columns separated by CR LF.
 * generateReport appends three sections to one StringBuilder in order: the company or division
 * header with salesman, route and timestamp, then the list title and column headings, then one
 * line per sales row followed by sales, returns and damages totals and a footer with the
 * generation time. Each section method catches and logs its own exceptions and returns the same
 * builder, so a failure stops only the rest of that section. Column widths in the headings and in
 * the rows must stay equal for the text to line up. Per-row values and running totals are kept in
 * instance fields while rows are read.
 */
package app.report;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.core.model.OrderLines.DailySalesRow;

/**
 * This report is to print the Daily sales report
 */
public class DailySalesReport {

    /**
     * Lines are separated with CR LF on every platform, since this field is used for every line
     * break in the report.
     */
    public String newline = "\r\n";
    /**
     * Printed in the header only when the location footer text is blank; otherwise
     * appendOrderHeader replaces it with the division description.
     */
    public String companyName = "EXAMPLE TRADING COMPANY";
    /**
     * These row fields are scratch state: appendItemRows overwrites them for each dataset row, so
     * after a run they hold the last row's values.
     */
    public int invoiceId;
    public String invoicePrefix;
    public String customerName;
    public String itemDescription;
    public String uom;
    public int quantity;
    public double discount;
    public double rate;
    public int transactionType;
    public double netAmount;
    /**
     * Running sums of non-cancelled net amounts per transaction type; they are set to zero only
     * when the object is built, and appendItemRows adds to them on every call.
     */
    public double salesTotal = 0;
    public double returnsTotal = 0;
    public double damagesTotal = 0;

    /**
     * This method generates the Daily sales report
     * @return String
     */

    public String generateReport(Context ctx, ArrayList<DailySalesRow> dataset) {
        String dailySalesData = null;
        StringBuilder strReportData = null;
        try {
            strReportData = new StringBuilder();
            // The sections must be appended in this order because each writes onto the end of the
            // shared builder; each method logs its own failures, so this catch sees only what
            // escapes them.
            appendOrderHeader(strReportData);
            appendDetailsHeader(strReportData);
            appendItemRows(strReportData, dataset);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex,
                    DailySalesReport.class.getSimpleName());
        }
        if (strReportData != null) {
            dailySalesData = strReportData.toString();
        }
        return dailySalesData;
    }

    /**
     * This method appends the list title and column header to the report
     * @return StringBuilder
     */
    public final StringBuilder appendDetailsHeader(StringBuilder strReportData) {
        try {
            String headerCode = "", invoiceCode = "";

            // Route type 4 switches the title and the first column heading to order wording; every
            // other route type uses invoice wording.
            if(RouteControlDao.getRouteType()==4){
                headerCode="ORDER LIST";
                invoiceCode="Order No.";
            }else{
                headerCode="INVOICE LIST";
                invoiceCode="Invoice No.";
            }
            // The title is padded to 15 with 'R' alignment and underlined by 12 dashes, and a
            // blank line then precedes the column headings.
            strReportData.append(AppUtils.padString(headerCode, 15, 'R'));
            strReportData.append(newline);
            strReportData.append(AppUtils.repeatString("-", 12));
            strReportData.append(newline);
            strReportData.append(newline);
            // Heading widths 12, 15, 16, 3, 7, 6, 6 and 9 with one space between must match the
            // widths used for each row in appendItemRows, giving 81 characters; text columns use
            // 'R' and numeric columns 'L' alignment.
            strReportData.append(AppUtils.padString(invoiceCode, 12, 'R'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Customer Name", 15, 'R'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Item Description", 16, 'R'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("UOM", 3, 'R'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Qty", 7, 'L'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Rate", 6, 'L'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Disc", 6, 'L'));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.padString("Net", 9, 'L'));
            strReportData.append(newline);
            // The dash rule repeats each column width so every rule sits exactly under its
            // heading.
            strReportData.append(AppUtils.repeatString("-", 12));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 15));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 16));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 3));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 7));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 6));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 6));
            strReportData.append(AppUtils.repeatSpace(1));
            strReportData.append(AppUtils.repeatString("-", 9));
            strReportData.append(newline);
        } catch (Exception ex) {
            FileLogger.logException("generateReportDetailsPage", ex,
                    DailySalesReport.class.getSimpleName());
        }
        return strReportData;
    }

    /**
     * Append Item rows, totals and the footer
     * @return StringBuilder
     */

    public final StringBuilder appendItemRows(StringBuilder strReportData, ArrayList<DailySalesRow> dataset) {
        try {
            // A null dataset throws here; the catch then logs it and the totals and footer are not
            // appended.
            for (int index = 0; index < dataset.size(); index++) {
                DailySalesRow item = dataset.get(index);

                invoiceId = item.getInvoiceId();
                invoicePrefix = item.getInvoicePrefix();
                customerName = item.getCustomerName();
                itemDescription = item.getItemDescription();
                uom = item.getUom();
                quantity = item.getQuantity();
                discount = item.getDiscount();
                rate = item.getRate();
                transactionType = item.getTransactionType();
                netAmount = item.getNetAmount();

                // type 3 is a damage, type 2 a return, anything else a sale
                if(transactionType== 3 && !item.getCancelFlag().equals("1")){
                    damagesTotal+=netAmount;
                }else if(transactionType== 2 && !item.getCancelFlag().equals("1")){
                    returnsTotal+=netAmount;
                }else{
                    if(!item.getCancelFlag().equals("1"))
                        salesTotal+=netAmount;
                }

                // Amounts are rounded to the configured decimal places and formatted, then
                // grouping commas are removed so a value formatted as 1,250.00 takes 8 characters
                // instead of 9 and fits the fixed column.
                String strrate = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(rate, AppStartup.getDecimalPlaces())).replace(",", "");
                String strnetAmount = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(netAmount, AppStartup.getDecimalPlaces())).replace(",", "");
                String strdisount = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(discount, AppStartup.getDecimalPlaces())).replace(",", "");

                // Returns and damages print with a leading minus: a return with net 12.5 shows as
                // "-" followed by its formatted amount, while the totals further down keep them
                // positive.
                if(transactionType== 2 || transactionType== 3){
                    strnetAmount="-"+strnetAmount;
                }

                // Cancelled rows still print their quantity but show 0.00 for rate, discount and
                // net, which also replaces the minus sign added above.
                if(item.getCancelFlag().equals("1")){
                    strrate = "0.00";
                    strdisount = "0.00";
                    strnetAmount = "0.00";
                }
                // The document number prints as prefix, hyphen and id, padded to the 12-wide first
                // column.
                strReportData.append(AppUtils.padString(invoicePrefix + "-" + invoiceId, 12, 'R'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(customerName, 15, 'R'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(itemDescription, 16, 'R'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(uom, 3, 'R'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(String.valueOf(quantity), 7, 'L'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(strrate, 6, 'L'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(strdisount, 6, 'L'));
                strReportData.append(AppUtils.repeatSpace(1));
                strReportData.append(AppUtils.padString(strnetAmount, 9, 'L'));
                strReportData.append(newline);
            }



            // Totals are rounded and formatted like the row amounts; the summary lines strip any
            // minus sign so returns and damages show as magnitudes.
            String stod = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(damagesTotal, AppStartup.getDecimalPlaces())).replace(",", "");
            String stor = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(returnsTotal, AppStartup.getDecimalPlaces())).replace(",", "");
            String stos = AppUtils.getFormattedDecimalValue(AppUtils.roundAmount(salesTotal, AppStartup.getDecimalPlaces())).replace(",", "");


            strReportData.append(newline);
            strReportData.append(newline);

            strReportData.append(AppUtils.repeatSpace(53));
            strReportData.append(AppUtils.padString("Sales", 15, 'R'));
            strReportData.append(AppUtils.padString(stos, 12, 'L'));
            strReportData.append(newline);

            strReportData.append(AppUtils.repeatSpace(53));
            strReportData.append(AppUtils.padString("Returns", 15, 'R'));
            strReportData.append(AppUtils.padString(stor.replace("-",""), 12, 'L'));
            strReportData.append(newline);

            strReportData.append(AppUtils.repeatSpace(53));
            strReportData.append(AppUtils.padString("Damages", 15, 'R'));
            strReportData.append(AppUtils.padString(stod.replace("-",""), 12, 'L'));
            strReportData.append(newline);



            // The footer uses a 12-hour clock with an AM/PM marker, unlike the 24-hour timestamp
            // in the header.
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String time = AppUtils.formatCurrentDate("hh:mm aa");

            strReportData.append(newline);
            strReportData.append(newline);
            // Label, date, " at " and time widths of 31, 10, 4 and 8 form one 53-character line,
            // and six line breaks then end the report.
            strReportData.append(AppUtils.padString("Computer generated document on", 31, 'R'));

            strReportData.append(AppUtils.padString(date, 10, 'R'));
            strReportData.append(AppUtils.padString(" at ", 4, 'R'));
            strReportData.append(AppUtils.padString(time, 8, 'R'));
            strReportData.append(newline);
            strReportData.append(newline);
            strReportData.append(newline);
            strReportData.append(newline);
            strReportData.append(newline);
            strReportData.append(newline);
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex,
                    DailySalesReport.class.getSimpleName());
        }
        return strReportData;
    }

    /**
     * Append header to the report
     * @return StringBuilder
     */

    public final StringBuilder appendOrderHeader(StringBuilder str) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The date and time are captured once, in 24-hour form, when the header is built.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = sdf.format(calendar.getTime());

            // Non-blank location footer text selects the division header; a null footer text
            // throws, and the catch then leaves the header cut short.
            if (!LocationConfig.getFooterText().trim().equals("")) {
                // This overwrites the companyName field, so later calls on this instance print the
                // division description even when they take the other branch.
                companyName = CreditControl.getDivisionDescription();
                // The name is widened to its own length plus half the spare space of an
                // 83-character line with 'L' alignment, which puts it mid-line; e.g. a
                // 23-character name gets (83 - 23) / 2 = 30 more, width 53.
                int paddinf_length = (83 - companyName.length()) / 2;
                str.append(AppUtils.padString(companyName, companyName.length() + paddinf_length, 'L'));

                str.append(newline);


                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // Remarks are split on CR LF, a lone CR or a lone LF, and each resulting line
                    // is centred the same way as the name.
                    String[] remarks_str = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");

                    for (String remarks : remarks_str) {
                        paddinf_length = (83 - remarks.length()) / 2;
                        str.append(AppUtils.padString(remarks, remarks.length() + paddinf_length, 'L'));
                        str.append(newline);
                    }


                }
            } else {
                // Without footer text the fixed company name is centred the same way and followed
                // by fixed contact lines padded to set widths.
                int paddinf_length = (83 - companyName.length()) / 2;
                str.append(AppUtils.padString(companyName, companyName.length() + paddinf_length, 'L'));
                str.append(newline);
                str.append(AppUtils.padString("PO Box: 1234, PH: 01-2345678, Fax:01-2345679", 63, 'L'));
                str.append(newline);
                str.append(AppUtils.padString("Reg off : PO Box 12345, PH 01-2345670 Fax :01-2345671/2345672", 72, 'L'));
                str.append(newline);
                str.append(AppUtils.padString("Example City", 47, 'L'));
                str.append(newline);
            }

            str.append(AppUtils.padString("DAILY SALES REPORT", 50, 'L'));
            str.append(newline);
            str.append(newline);
            str.append(newline);
            // The labels are padded to 12 so the salesman, route and date values all start in the
            // same column.
            str.append(AppUtils.padString("SALESMAN  : ", 12, 'R'));
            str.append(AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 49, 'R'));

            str.append(AppUtils.repeatSpace(1));
            str.append(newline);
            str.append(AppUtils.padString("ROUTE     : ", 12, 'R'));
            str.append(AppUtils.padString(RouteSettings.getRouteCode()+" - "+RouteSettings.getRouteName(), 68, 'R'));
            str.append(newline);

            str.append(AppUtils.padString("DATE      : ", 12, 'R'));
            str.append(AppUtils.padString("" + date, 40, 'R'));
            str.append(newline);
            str.append(newline);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex,
                    DailySalesReport.class.getSimpleName());
        }
        return str;
    }
}
