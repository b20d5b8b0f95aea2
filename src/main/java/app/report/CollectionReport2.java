/*
 * Builds a fixed-width plain-text receipt voucher, or an allocation note, for one customer
 * collection, with CRLF line ends and headings centred on an 83-column page. generateReport checks
 * the first payment and may change the shared title, billType and isAllocation fields. It then
 * runs appendHeader and appendDetails on one StringBuilder, so those fields must be settled before
 * either append method reads them. The header pulls static customer, salesman, route and division
 * data. The details list the cash and cheque payments, then the invoices they settle, with a paid
 * total. Each stage logs its own exceptions and keeps whatever text it had already appended.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class CollectionReport2 {
    /**
     * Every line break in the output uses this CRLF pair, including the blank lines that pad the
     * header and the footer.
     */
    public String nl = "\r\n";
    public String companyName = "SAMPLE TRADING COMPANY";
    public String poBox = "PO Box: 1000, PH: 00-0000000, Fax:00-0000001";
    public String regOffice = "Reg off : PO Box 2000, PH 00-0000002 Fax :00-0000003/0000004";
    public String city = "Sample City";
    public String title = "RECEIPT VOUCHER";
    public String duplicate = "DUPLICATE COPY";
    /**
     * Labels the cash payment row. The value "ALLOC" also stops appendDetails from subtracting
     * AlreadyPaid from each invoice's paid amount.
     */
    public String billType = "CASH";
    /**
     * When true, appendDetails sorts the invoice rows by PaidAmount instead of printing them in
     * map order.
     */
    public boolean isAllocation = false;
    /**
     * Used only to centre header lines. The payment and invoice tables use fixed column widths
     * that add up to 80.
     */
    public int pageWidth = 83;

    /**
     * Holds one invoice's values as the raw strings copied from invoiceList. They stay strings
     * until appendDetails or the comparator parses them.
     */
    public class InvoiceRow{
        public String invoicePrefix, balanceAmount, alreadyPaid, paidAmount,
                invoiceNumber, invoiceDate;

        public String getAlreadyPaid() {
            return alreadyPaid;
        }

        public void setAlreadyPaid(String alreadyPaid) {
            this.alreadyPaid = alreadyPaid;
        }

        public String getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(String balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public void setDocumentKey(String documentKey){

        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public String getPaidAmount() {
            return paidAmount;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public void setPaidAmount(String paidAmount) {
            this.paidAmount = paidAmount;
        }

        public void setTotalInvoiceAmount(String amount) {

        }
    }

    /**
     * Orders rows by PaidAmount from largest to smallest, because o2 is compared before o1.
     * Double.parseDouble throws on a null or non-numeric value, and the sort inside appendDetails
     * then ends in its catch block.
     */
    public class InvoiceComparator implements Comparator<InvoiceRow> {
        @Override
        public int compare(InvoiceRow o1, InvoiceRow o2) {
            return Double.compare(Double.parseDouble(o2.getPaidAmount()),
                    Double.parseDouble(o1.getPaidAmount()));
        }
    }

    /**
     * payments maps a key to one payment's fields (TypeCode, Amount, CheckNumber, CheckDate,
     * BankDetails). invoiceList maps a document key to one invoice's fields. header supplies
     * DocumentPrefix and DocumentNumber. If the method throws, the text built so far is returned.
     */
    public String generateReport(Context context, String rptCode,
                                 HashMap<Integer, HashMap<String, String>> payments,
                                 HashMap<String, HashMap<String, String>> invoiceList,
                                 HashMap<String, String> header){
        StringBuilder builder = new StringBuilder();
        try {

            // A zero amount on the first payment turns the receipt into an allocation note
            Iterator it = payments.keySet().iterator();
            if(it.hasNext()){
                HashMap<String, String> data = payments.get(it.next());
                double amount = AppUtils.parseDoubleSafe(data.get("Amount"));
                // Only an exact zero switches modes. parseDoubleSafe is used here, so a missing
                // Amount does not throw at this point.
                if(amount == 0){
                    isAllocation = true;
                    title = "ALLOCATION NOTE";
                    billType = "ALLOC";
                }
            }

            // appendHeader catches its own exceptions, so a failure in the header still lets the
            // payment and invoice details be appended.
            appendHeader(builder, header);
            builder.append(nl);
            appendDetails(builder, payments, invoiceList);

        }catch(Exception ex){
            FileLogger.logException("generateCollectionReport", ex, CollectionReport2.class.getSimpleName());
        }
        return builder.toString();
    }

    public final StringBuilder appendHeader(StringBuilder builder, HashMap<String, String> header){
        try {
            String prefix = header.get("DocumentPrefix");
            int docNo = AppUtils.parseIntSafe(header.get("DocumentNumber"));
            String custCode = CustomerData.getCustomerCode();
            String mobile = CustomerData.getPhone();
            String docDate = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
            // When the location footer text is blank, the four fixed company lines are printed.
            // Otherwise the division description and its remark lines replace them.
            if(LocationConfig.getFooterText().trim().equals("")){
                // The width passed to padString is the text length plus half of the unused
                // columns. For "SAMPLE TRADING COMPANY" (22 characters) nLen is (83 - 22) / 2 =
                // 30, so the text is padded to 52 with the 'L' option.
                int nLen = (pageWidth - companyName.length()) / 2;
                builder.append(AppUtils.padString(companyName, companyName.length() + nLen, 'L'));
                builder.append(nl);
                nLen = (pageWidth - poBox.length()) / 2;
                builder.append(AppUtils.padString(poBox, poBox.length() + nLen, 'L'));
                builder.append(nl);
                nLen = (pageWidth - regOffice.length()) / 2;
                builder.append(AppUtils.padString(regOffice, regOffice.length() + nLen, 'L'));
                builder.append(nl);
                nLen = (pageWidth - city.length()) / 2;
                builder.append(AppUtils.padString(city, city.length() + nLen, 'L'));
                builder.append(nl);
            } else {
                // Overwrites the companyName field itself, so later use of this instance sees the
                // division description.
                companyName = CreditControl.getDivisionDescription();
                int nLen = (pageWidth - companyName.length()) / 2;
                builder.append(AppUtils.padString(companyName, companyName.length() + nLen, 'L'));
                builder.append(nl);
                if(CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // The regex splits on CRLF, lone CR or lone LF. Each remark line is then
                    // centred on its own line.
                    String[] address = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for(String str : address) {
                        nLen = (pageWidth - str.length()) / 2;
                        builder.append(AppUtils.padString(str, str.length() + nLen, 'L'));
                        builder.append(nl);
                    }
                }
            }
            // For "RECEIPT VOUCHER" (15 characters) nLen is 34 and the padded width is 49. For
            // "ALLOCATION NOTE" (also 15) the result is the same.
            int nLen = (pageWidth - title.length()) / 2;
            builder.append(AppUtils.padString(title, title.length() + nLen, 'L')
                    + nl + nl);
            // The DUPLICATE COPY banner between two rows of 42 asterisks is added only while
            // PrintTransaction reports at least one active instance.
            if(PrintTransaction.activeInstances > 0){
                builder.append(AppUtils.repeatSpace(21) + AppUtils.repeatString("*", 42) + nl);
                nLen = (pageWidth - duplicate.length()) / 2;
                builder.append(AppUtils.padString(duplicate, duplicate.length() + nLen, 'L') + nl);
                builder.append(AppUtils.repeatSpace(21) + AppUtils.repeatString("*", 42)
                        + nl + nl);
            }
            String custName;
            // Keeps everything before the last dash, so "ABC-STORE-12" prints as "ABC-STORE". A
            // name with no dash prints as it is.
            if(CustomerData.getCustomerName().contains("-")) {
                custName = CustomerData.getCustomerName().substring(0,
                        CustomerData.getCustomerName().lastIndexOf('-'));
            } else {
                custName = CustomerData.getCustomerName();
            }
            // Each label is padded to 13 characters so that every value starts in column 14.
            builder.append(AppUtils.padString("Receipt NO : ", 13, 'R'));
            builder.append(AppUtils.padString(prefix + "-" + docNo, 67, 'R'));
            builder.append(nl);
            builder.append(AppUtils.padString("DATE       : ", 13, 'R'));
            builder.append(AppUtils.padString("" + docDate, 68, 'R'));
            builder.append(nl);
            builder.append(AppUtils.padString("SALESMAN   : ", 13, 'R'));
            // The salesman id and name take 42 columns, then 1 space, then the phone in 17
            // columns, for 73 in all after the label.
            builder.append(AppUtils.padString(SalesmanRepository.getSalesmanId() + "," +
                    SalesmanRepository.getLocalizedSalesmanName(), 42, 'R'));
            builder.append(AppUtils.repeatSpace(1));
            builder.append(AppUtils.padString("Ph: " + AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 17
                    , 'L'));
            builder.append(nl);
            builder.append(AppUtils.padString("ROUTE      : ", 13, 'R'));
            builder.append(AppUtils.padString(RouteSettings.getRouteCode() + "," +
                    RouteSettings.getRouteName(), 68, 'R'));
            builder.append(nl);
            builder.append(AppUtils.padString("CUSTOMER   : ", 13, 'R'));
            builder.append(AppUtils.padString(custName, 68, 'R'));
            builder.append(nl);
            builder.append(AppUtils.repeatString(" ", 13));
            // The customer code is followed by the three address parts joined with no separator
            // between them, all in a 68-column field under the CUSTOMER value.
            builder.append(AppUtils.padString(CustomerData.getCustomerCode() + "," +
                    CustomerData.getAddress1() +
                    CustomerData.getAddress2() +
                    CustomerData.getAddress3(),
                    68, 'R'));
            builder.append(nl + nl);
            builder.append(nl);
        }catch(Exception ex){
            FileLogger.logException("generateCollectionHeader", ex, CollectionReport2.class.getSimpleName());
        }
        return builder;
    }

    public final StringBuilder appendDetails(StringBuilder builder,
           HashMap<Integer, HashMap<String, String>> payments, HashMap<String, HashMap<String, String>> invoiceList) {
        try {
            // The payment table heading spans two lines. The column widths 8, 12, 10, 10 and 34,
            // with their gaps, must match the widths used in the payment rows below.
            builder.append(AppUtils.padString("Payment", 8, 'R'))
                    .append(AppUtils.buildSpaces(2))
                    .append(AppUtils.padString("Cheque", 12, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Cheque", 10, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Amount", 10, 'L'))
                    .append(AppUtils.buildSpaces(2))
                    .append(AppUtils.padString("Bank & Branch", 34, 'R'))
                    .append(nl);
            builder.append(AppUtils.padString("Mode", 8, 'R'))
                    .append(AppUtils.buildSpaces(2))
                    .append(AppUtils.padString("No.", 12, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Date", 10, 'R'))
                    .append(nl);
            builder.append(AppUtils.repeatString("-", 80));
            builder.append(nl);
            // Rows come out in the payments map's key iteration order. Payments with a TypeCode
            // other than 1 or 2 add no row.
            for (Integer key : payments.keySet()) {
                HashMap<String, String> custPayment = payments.get(key);
                // TypeCode 1 is a cash payment. Only billType and the amount are printed for it.
                if (AppUtils.parseIntSafe(custPayment.get("TypeCode"))
                        == 1) {
                    // Double.valueOf throws on a null or malformed Amount. The catch then logs the
                    // error, and the rest of the details is not written.
                    double amount = Double.valueOf(custPayment.get("Amount"));
                    // The 26 spaces after the 8-column label bring the amount to column 35, the
                    // same place as the cheque row's amount: 8 + 2 + 12 + 1 + 10 + 1 = 34 columns
                    // before it.
                    builder.append(AppUtils.padString(billType, 8, 'R'))
                            .append(AppUtils.repeatString(" ", 26))
                            .append(AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(
                                    AppStartup.getDecimalPlaces(), amount))
                                    , 10, 'L'))
                            .append(nl);
                }
                // TypeCode 2 is a cheque payment. Its number, date and bank details fill the
                // remaining columns.
                if (AppUtils.parseIntSafe(custPayment.get("TypeCode"))
                        == 2) {
                    String chequeNo = custPayment.get("CheckNumber");
                    String bank = custPayment.get("BankDetails");
                    String chequeDate = custPayment.get("CheckDate");
                    // The stored cheque date is reformatted to dd/MM/yyyy with an English locale
                    // before it goes into the 10-column date field.
                    chequeDate = AppUtils.formatDateWithYearFlag(chequeDate,
                            new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                    double amount = Double.valueOf(custPayment.get("Amount"));
                    builder.append(AppUtils.padString("Cheque", 8, 'R'))
                            .append(AppUtils.buildSpaces(2))
                            .append(AppUtils.padString(chequeNo, 12, 'R'))
                            .append(AppUtils.buildSpaces(1))
                            .append(AppUtils.padString(chequeDate, 10, 'R'))
                            .append(AppUtils.buildSpaces(1))
                            .append(AppUtils.padString(String.valueOf(
                                    AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amount)),
                                    10, 'L'))
                            .append(AppUtils.buildSpaces(2))
                            .append(AppUtils.padString(bank, 34, 'R'))
                            .append(nl);
                }
            }
            builder.append(AppUtils.repeatString("-", 80))
                    .append(nl + nl);
            builder.append(AppUtils.padString("towards the following outstanding :", 35, 'R'));
            builder.append(nl);
            builder.append(AppUtils.repeatString(" ", 35));
            builder.append(nl + nl);
            builder.append(AppUtils.padString("Sr", 2, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Doc No.", 20, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Doc Date.", 10, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Amount", 13, 'L'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Paid", 13, 'L'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.padString("Balance", 12, 'L'))
                    .append(nl);
            builder.append(AppUtils.repeatString("-", 80));
            builder.append(nl);
            ArrayList<InvoiceRow> invRow = new ArrayList<>();
            // Copies each invoice map into an InvoiceRow so the rows can be sorted as objects.
            // Without sorting, they keep the invoiceList key order.
            for (String key : invoiceList.keySet()) {
                HashMap<String, String> invoice = invoiceList.get(key);
                InvoiceRow row = new InvoiceRow();
                row.setDocumentKey(key);
                row.setInvoicePrefix(invoice.get("InvoicePrefix"));
                row.setBalanceAmount(invoice.get("BalanceAmount"));
                row.setAlreadyPaid(invoice.get("AlreadyPaid"));
                row.setPaidAmount(invoice.get("PaidAmount"));
                row.setInvoiceNumber(invoice.get("InvoiceNumber"));
                row.setInvoiceDate(invoice.get("InvoiceDate"));
                row.setTotalInvoiceAmount(invoice.get("TotalInvoiceAmount"));
                invRow.add(row);
            }
            // The comparator sorts from largest to smallest PaidAmount, and the reverse turns that
            // into smallest first. Only allocation notes are sorted.
            if(isAllocation) {
                Collections.sort(invRow, new InvoiceComparator());
                Collections.reverse(invRow);
            }
            int nSerial = 0;
            double nTotal = 0;

            for (int j = 0; j < invRow.size(); j++) {
                nSerial += 1;
                InvoiceRow hm = invRow.get(j);
                String invoicePrefix = hm.getInvoicePrefix();
                // A missing, empty or "null"-containing prefix becomes "On-Account". This labels
                // payments that are not tied to a specific invoice.
                if (invoicePrefix == null || invoicePrefix.equalsIgnoreCase("null") || invoicePrefix.contains("null") || invoicePrefix.length() == 0)
                    invoicePrefix = "On-Account";
                int docNo = AppUtils.parseIntSafe(hm.getInvoiceNumber());
                // Prefix "INV" with InvoiceNumber "15" gives "INV-15". A number that parses to 0
                // leaves just the prefix, for example "On-Account".
                String docRef = invoicePrefix + (docNo == 0 ? "" : "-" + docNo);
                double amount = AppUtils.parseDoubleSafe(hm.getPaidAmount());
                double bal = AppUtils.parseDoubleSafe(hm.getBalanceAmount());
                // On a receipt, the printed Paid value is PaidAmount minus AlreadyPaid. For
                // example, PaidAmount 500, AlreadyPaid 200 and BalanceAmount 300 print Paid 300
                // and Amount 300 + 300 = 600.
                if(!billType.equalsIgnoreCase("ALLOC"))
                    amount = amount - AppUtils.parseDoubleSafe(hm.getAlreadyPaid());
                // The Amount column is rebuilt as the absolute paid value plus the balance, so a
                // negative paid amount still adds to the total shown.
                double total = Math.abs(amount) + bal;
                String docDate = hm.getInvoiceDate();
                docDate = AppUtils.formatDateWithYearFlag(docDate,
                        new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                builder.append(AppUtils.padString(String.valueOf(nSerial), 2, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.padString(docRef, 20, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.padString(docDate, 10, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(
                                AppStartup.getDecimalPlaces(), total)), 13, 'L'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(
                                AppStartup.getDecimalPlaces(), amount)), 13, 'L'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(
                                AppStartup.getDecimalPlaces(), bal)), 13, 'L')).append(nl);
                // Sums the printed Paid values, after any AlreadyPaid subtraction, for the Total
                // line.
                nTotal += amount;
            }

            builder.append(AppUtils.repeatString(" ", 24))
                    .append(AppUtils.repeatString("-", 40))
                    .append(nl);
            // The total's field ends where the Paid column ends: 24 + 10 + 10 + 18 = 62 = 2 + 1 +
            // 20 + 1 + 10 + 1 + 13 + 1 + 13.
            builder.append(AppUtils.repeatString(" ", 24))
                    .append(AppUtils.padString("Total", 10, 'R'))
                    .append(AppUtils.repeatSpace(10))
                    .append(AppUtils.padString(AppUtils.formatDoubleWithDigits(
                            AppStartup.getDecimalPlaces(), nTotal), 18, 'L'))
                    .append(nl);
            builder.append(AppUtils.repeatString(" ", 24))
                    .append(AppUtils.repeatString("-", 40))
                    .append(nl + nl + nl + nl + nl);
            // The two signature labels and the 44-space gap fill the 80-column table width.
            builder.append(AppUtils.padString("Salesman Signature", 18, 'R'))
                    .append(AppUtils.repeatString(" ", 44))
                    .append(AppUtils.padString("Customer Signature", 18, 'L'))
                    .append(nl + nl);
            // The footer stamps the print date and a 12-hour time. This is separate from the
            // header's date, which includes seconds.
            String docDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String printTime = AppUtils.formatCurrentDate("hh:mm aa");
            builder.append(AppUtils.padString("Computer generated document on", 31, 'R'));
            builder.append(AppUtils.padString(docDate, 10, 'R'));
            builder.append(AppUtils.padString(" at ", 4, 'R'));
            builder.append(AppUtils.padString(printTime, 8, 'R'));
            builder.append(nl);
            builder.append(nl + nl + nl + nl + nl);
        }
        catch(Exception ex){
            // Logs under this class's simple name and returns the builder with whatever lines were
            // appended before the failure.
            FileLogger.logException("generateCollectionDetails", ex, CollectionReport2.class.getSimpleName());
        }
        return builder;
    }
}
