/*
 * Builds a fixed-width text statement of a customer's invoices: a header with the print and
 * statement dates, customer, salesman and route, then a table of invoices with their amount and
 * balance, the totals and a closing line. generateOrderReport creates one StringBuilder and passes
 * it first to appendOrderHeader and then to appendOrderLines, which each append to it and return
 * it. Before the rows are written, the invoice list is sorted in place by date and then by the
 * number parsed from each invoice's prefix, using the two comparators and the shared
 * compareDocumentNumbers.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnapppresales.forms.CollectionsV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

public class TextOrderReport {

//------------------------------------------------------------------------//
//-----------------	Variables 				------------------//
//------------------------------------------------------------------------//

    public String newline = "\r\n";

//------------------------------------------------------------------------//
//-----------------	Public Methods 				------------------//
//------------------------------------------------------------------------//

    public String generateOrderReport(Context context, ArrayList<CollectionsV2.Invoice> arrayList_Invoices){

        // Stays null only if the builder was never created; each append method catches its own
        // exceptions, so a failure there leaves a partial text rather than null.
        String sOrderText = null;
        StringBuilder stringBuilder = null;
        try
        {
             stringBuilder = new StringBuilder();
            // Header first, then the table; both write into the same builder in this order.
            appendOrderHeader(stringBuilder);
            appendOrderLines(stringBuilder, arrayList_Invoices);
        }
        catch (Exception ex){
            FileLogger.logException("generateOrderReport",ex, TextOrderReport.class.getSimpleName());
        }

        if(stringBuilder != null)
            sOrderText = stringBuilder.toString();
        return sOrderText;
    }

    public final StringBuilder appendOrderHeader (StringBuilder sb_header) {

        try {
            // The print date and the statement date both come from the current date.
            String Print_Date =AppUtils.formatCurrentDate("dd/MM/yyyy");
            String State_Date =AppUtils.formatCurrentDate("dd/MM/yyyy");

            String Customer_Name = CustomerData.getCustomerName();
            // Cuts the name at its last '-' and keeps any space before it; for example, "Corner
            // Shop - 042" becomes "Corner Shop ".
            if (Customer_Name.contains("-"))
                Customer_Name = Customer_Name.substring(0, Customer_Name.lastIndexOf('-'));

            sb_header.append(
                    AppUtils.padString("Customer Balance Details", 30, 'R') + newline);

            sb_header.append(
                    AppUtils.repeatString("-",24) + newline);

            sb_header.append(
                    AppUtils.padString("Print Date    : ", 16, 'R') +
                            AppUtils.padString(Print_Date, 60, 'R') + newline);

            sb_header.append(
                    AppUtils.padString("Statement Date: ", 16, 'R') +
                            AppUtils.padString(State_Date,60,'R')+ newline);

            sb_header.append(
                    AppUtils.padString("Customer      : ", 16, 'R') +
                            AppUtils.padString(Customer_Name, 42, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("Ph:", 3, 'R')+AppUtils.padString(AppUtils.nullToEmpty(CustomerData.getPhone()), 14, 'R') +newline
                );

            sb_header.append(
                    AppUtils.padString("Customer Code : ", 16, 'R') +
                            AppUtils.padString(CustomerData.getCustomerCode(), 42, 'R') + newline
            );

            // The salesman id and localized name are joined with a comma and padded to 42
            // characters, like the customer name two lines above.
            sb_header.append(
                    AppUtils.padString("Salesman      : ", 16, 'R') +
                            AppUtils.padString(SalesmanRepository.getSalesmanId()+","+SalesmanRepository.getLocalizedSalesmanName(), 42, 'R') +
                            AppUtils.repeatSpace(1)+
                            AppUtils.padString("Ph:", 3, 'R')+AppUtils.padString(AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 14, 'R')+newline
            );


            sb_header.append(
                    AppUtils.padString("Route         : ", 16, 'R') +
                            AppUtils.padString(RouteSettings.getRouteCode()+","+RouteSettings.getRouteName(), 60, 'R') + newline
            );

        }
        catch (Exception ex)
        {
            FileLogger.logException("generateOrderHeader",ex, TextOrderReport.class.getSimpleName());
        }

        return sb_header;
    }

    /**
     * Appends the column header, one line per invoice after sorting the given list in place, a
     * totals line and a closing line; every amount uses the configured decimal places.
     */
    public final StringBuilder appendOrderLines(StringBuilder sb_lines, ArrayList<CollectionsV2.Invoice> arrayList_Invoices){
        // Add Customer Order Lines
        try
        {
                sb_lines.append(
                        AppUtils.repeatString("-", 80) + newline);

                // Column widths 14, 18, 11 and 14, each followed by one space, give 61 characters,
                // while the separator lines above and below the rows are 80 dashes.
                sb_lines.append(
                        AppUtils.padString("DATE", 14, 'R') + AppUtils.repeatSpace(1) +
                                AppUtils.padString("DOCUMENT NUMBER", 18, 'R') + AppUtils.repeatSpace(1) +
                                AppUtils.padString("AMOUNT", 11, 'L') + AppUtils.repeatSpace(1) +
                                AppUtils.padString("BALANCE", 14, 'L') + AppUtils.repeatSpace(1) + newline);

                sb_lines.append(
                        AppUtils.repeatString("-", 14) + AppUtils.repeatSpace(1) +
                                AppUtils.repeatString("-",18) + AppUtils.repeatSpace(1) +
                                AppUtils.repeatString("-",11) + AppUtils.repeatSpace(1) +
                                AppUtils.repeatString("-",14) + AppUtils.repeatSpace(1)  + newline);

                //sort based on Date. If Date is same sort based on document number as long
                   Collections.sort(arrayList_Invoices, new NumberComparator());
                   // Collections.sort is stable, and this second sort decides the final order:
                   // date first, then the number from the prefix.
                   Collections.sort(arrayList_Invoices, new DateThenNumberComparator());

                // The totals add the raw amounts of every invoice, including those whose date
                // cannot be parsed, and are formatted only when the totals line is written.
                double  iDocAmount_Total = 0,
                        iDocBalance_Total = 0;

                for (int i = 0; i < arrayList_Invoices.size(); i++)
                {
                    CollectionsV2.Invoice invoice = arrayList_Invoices.get(i);
                    iDocAmount_Total += invoice.getTotalInvoiceAmount();
                    iDocBalance_Total += invoice.getBalanceAmount();


                    Date date = null;
                    String sInvoiceDate = "";

                    // A date that does not match yyyy-MM-dd leaves sInvoiceDate empty; the line,
                    // the total and the closing lines are still appended.
                    if (invoice.getInvoiceDate() != null && !invoice.getInvoiceDate().equals(""))
                    {
                        date = AppUtils.parseDate(invoice.getInvoiceDate(), "yyyy-MM-dd");
                        sInvoiceDate = date == null ? "" : new SimpleDateFormat("dd/MM/yy").format(date);
                    }

                    // The document text is the prefix followed by the invoice number; for example,
                    // "INV" and 42 give "INV42", and a number of 0 leaves just the prefix.
                    String sDocument = invoice.getInvoicePrefix();
                    if (invoice.getInvoiceNumber() != 0)
                        sDocument += String.valueOf(invoice.getInvoiceNumber());

                    String sInvoice_Upload_Line =
                            (AppUtils.padString(AppUtils.formatDate(invoice.getInvoiceDate(),1), 14, 'R')) +
                                    AppUtils.repeatSpace(1) +
                                    AppUtils.padString(sDocument, 18, 'R') +
                                    AppUtils.repeatSpace(1) +
                                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), invoice.getTotalInvoiceAmount()), 11, 'L') +
                                    AppUtils.repeatSpace(1) +
                                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), invoice.getBalanceAmount()), 14, 'L') +
                                    AppUtils.repeatSpace(1) + newline;
                    sb_lines.append( sInvoice_Upload_Line);

                }


                 sb_lines.append(AppUtils.repeatString("-",80) + newline);
                // 28 spaces, "Total" and one space fill 34 characters, the width of the date and
                // document columns with their spaces, so the two totals sit under AMOUNT and
                // BALANCE.
                sb_lines.append(AppUtils.repeatString(" ",28) + AppUtils.padString("Total", 5, 'R') + AppUtils.repeatSpace(1) +
                        AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), iDocAmount_Total), 11, 'L') +
                        AppUtils.repeatSpace(1) +
                        AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), iDocBalance_Total), 14, 'L') + newline);
                sb_lines.append(AppUtils.repeatString("-",80) + newline);

                // The closing line is followed by five blank lines.
                sb_lines.append(AppUtils.padString("For NORTHWIND SUPPLY CORPORATION", 70, 'R') +

                        newline + newline + newline + newline + newline );

        }
        catch (Exception ex)
        {
            FileLogger.logException("generateOrderHeader",ex, TextOrderReport.class.getSimpleName());
        }

           return sb_lines;
    }

//------------------------------------------------------------------------//
//-----------------Custom Comparator Classes			------------------//
//------------------------------------------------------------------------//

    private Long parseDocumentNumber(String sPrefix)
    {
        // Turns a prefix into a number for sorting: an empty prefix gives 0 and surrounding spaces
        // are trimmed. Text that is not a long, or a null prefix, prints the exception and gives
        // null.
        try
        {
            return sPrefix.equals("") ? 0L : Long.parseLong(sPrefix.trim());
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            return null;
        }
    }

    /**
     * Compares the numbers parsed from both prefixes: a null sorts last, two nulls are equal, and
     * otherwise numeric order applies, so "9" comes before "12", unlike text order.
     */
    private int compareDocumentNumbers(CollectionsV2.Invoice o1, CollectionsV2.Invoice o2)
    {
        Long iDocumentNumber1 = parseDocumentNumber(o1.getInvoicePrefix());
        Long iDocumentNumber2 = parseDocumentNumber(o2.getInvoicePrefix());
        if (iDocumentNumber1 == null || iDocumentNumber2 == null)
            return iDocumentNumber1 == null ? (iDocumentNumber2 == null ? 0 : 1) : -1;
        /* A greater document number is placed after a smaller one */
        return Long.compare(iDocumentNumber1, iDocumentNumber2);
    }

    /**
     * Orders invoices only by the number parsed from their prefix.
     */
    public class NumberComparator implements Comparator<CollectionsV2.Invoice>
    {

        @Override
        public int compare(CollectionsV2.Invoice o1, CollectionsV2.Invoice o2) {
            // An empty document number counts as 0. A number that cannot be parsed is printed
            // and sorts after all valid numbers.
            return compareDocumentNumbers(o1, o2);
        }

    }

    /**
     * Orders by document date ascending, then by numeric document number. A date that cannot be
     * parsed is logged and sorts after all valid dates.
     */
    public class DateThenNumberComparator implements Comparator<CollectionsV2.Invoice>
    {
        /**
         * Two null dates fall through to the number comparison, and so do two equal dates; when
         * only one date is null, that invoice goes after the other.
         */
        @Override
        public int compare(CollectionsV2.Invoice o1, CollectionsV2.Invoice o2)
        {
            Date firstDate = AppUtils.parseDate(o1.getInvoiceDate(), "yyyy-MM-dd");
            Date secondDate = AppUtils.parseDate(o2.getInvoiceDate(), "yyyy-MM-dd");

            // The earlier invoice comes first.
            if (firstDate == null || secondDate == null)
            {
                if (firstDate != secondDate)
                    return firstDate == null ? 1 : -1;
            }
            else if (firstDate.compareTo(secondDate) != 0)
            {
                return firstDate.compareTo(secondDate);
            }
            return compareDocumentNumbers(o1, o2);
        }

    }

}
