/*
 * Builds the text of a cash/cheque collection receipt with CRLF line breaks.
 * generateCollectionReport appends a title and then calls appendHeader (receipt number, current
 * date, customer from CustomerData, salesman, and location from LocationConfig). Next comes
 * appendDetails: an invoice table with due and received amounts, a payment table of cash and
 * cheque rows, the net amount in figures and words, and an optional comment. Last comes
 * appendFooter, with signature boxes and fixed notes, all written into one StringBuilder. Each
 * append method catches and logs its own exceptions and returns the builder, so a failure cuts
 * short only that section and later sections are still appended. appendDetails stores the payment
 * comment in the lastComment field before printing it.
 */
package app.report;

import android.content.Context;

import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.SalesmanRepository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ReceiptReport {
    /**
     * Line terminator used for every line of the receipt; the constructor sets it to CRLF.
     */
    public String newline;
    /**
     * Holds the Comment of the last payment map visited by appendDetails. It is reassigned only
     * inside the payment loop, so an empty paymentDetails leaves the value from an earlier call on
     * the same instance.
     */
    public String lastComment;

    public ReceiptReport() {
        newline = "\r\n";
        lastComment = "";
    }

    /**
     * paymentDetails and invoiceDetails are maps of string-keyed field maps, read by the key names
     * used in appendDetails; headerDetails supplies DocumentPrefix and DocumentNumber. Rows follow
     * HashMap iteration order, not insertion order. If an exception escapes the sections, it is
     * logged and the partial text built so far is returned.
     */
    public String generateCollectionReport(Context context, String reportType, HashMap<Integer, HashMap<String, String>> paymentDetails, HashMap<String, HashMap<String, String>> invoiceDetails, HashMap<String, String> headerDetails) {
        StringBuilder builder;

        builder = new StringBuilder();
        try {
            builder.append(newline + AppUtils.alignField(" ", 17, 'R') + "CASH/CHEQUE RECEIPT" + newline + newline + newline);
            appendHeader(builder, headerDetails);
            builder.append(newline);
            appendDetails(builder, paymentDetails, invoiceDetails);
            appendFooter(builder);
        } catch (Exception ex) {
            FileLogger.logException("generateCollectionReport", ex, ReceiptReport.class.getSimpleName());
        }
        return builder.toString();
    }

    public final StringBuilder appendFooter(StringBuilder builder) {
        try {
            // The captions take 18 + 12 + 18 = 48 characters against the 51-character underscore
            // rules. The five lines that follow repeat the same 25 and 10 widths to form the box
            // between those rules.
            builder.append(newline + AppUtils.alignField("CUSTOMER SIGNATURE", 18, 'R') + AppUtils.buildSpaces(12) + AppUtils.alignField("SALESMAN SIGNATURE", 18, 'R') + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline);
            builder.append(AppUtils.alignField(" ", 25, 'R') + AppUtils.alignField("|", 10, 'R') + newline);
            builder.append(AppUtils.alignField(" ", 25, 'R') + AppUtils.alignField("|", 10, 'R') + newline);
            builder.append(AppUtils.alignField(" ", 25, 'R') + AppUtils.alignField("|", 10, 'R') + newline);
            builder.append(AppUtils.alignField(" ", 25, 'R') + AppUtils.alignField("|", 10, 'R') + newline);
            builder.append(AppUtils.alignField(" ", 25, 'R') + AppUtils.alignField("|", 10, 'R') + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline);

            builder.append(newline + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline + newline);

            builder.append(AppUtils.alignField("1.Official receipt is mandatory for payments.", 46, 'R') + newline);
            builder.append(AppUtils.alignField("2.Cheques are subjected to realization.", 46, 'R') + newline + newline);
            builder.append(AppUtils.alignField(" ", 20, 'R'));
            builder.append(AppUtils.alignField("Thank You", 10, 'R'));
            builder.append(newline + newline + newline + newline);
        } catch (Exception ex) {
            FileLogger.logException("generateFootersDetails", ex, ReceiptReport.class.getSimpleName());
        }
        return builder;
    }

    public final StringBuilder appendHeader(StringBuilder builder, HashMap<String, String> headerDetails) {
        String customerCode;
        String customerName;
        String customerTelephone;
        String receiptNumber;
        String date;
        String salesmanTel;

        try {
            receiptNumber = headerDetails.get("DocumentPrefix");
            // The number is parsed to an int and appended after a dash, so prefix RC with
            // DocumentNumber 7 gives RC-7.
            receiptNumber += "-" + AppUtils.parseIntSafe(headerDetails.get("DocumentNumber"));
            // This date uses the device's default locale and the current time, not a stored
            // document date, unlike the fixed English-locale formats used for invoice and cheque
            // dates.
            date = DateFormat.getDateTimeInstance().format(new Date());

            customerCode = CustomerData.getCustomerCode();
            customerName = CustomerData.getCustomerName();
            customerTelephone = CustomerData.getTelephoneNo();

            builder.append(newline);
            builder.append(AppUtils.alignField("Receipt Number: ", 16, 'R') + AppUtils.alignField(receiptNumber, 30, 'R') + newline);
            builder.append(AppUtils.alignField("Date: ", 6, 'R') + AppUtils.alignField(date, 32, 'R') + newline);
            builder.append(newline);
            builder.append(AppUtils.alignField("Received with thanks from: ", 46, 'R') + newline);
            builder.append(AppUtils.alignField(customerName, 40, 'R') + newline);
            builder.append(AppUtils.alignField("Code: " + customerCode, 40, 'R') + newline);
            builder.append(AppUtils.alignField(CustomerData.getAddress1(), 40, 'R') + newline);
            builder.append(AppUtils.alignField(CustomerData.getCity(), 40, 'R') + newline);
            builder.append(AppUtils.alignField("Tel: " + customerTelephone, 40, 'R') + newline);

            builder.append(newline);
            // A missing salesman phone prints as an empty value after Tel:.
            salesmanTel = SalesmanRepository.getPhone() != null ? SalesmanRepository.getPhone() : "";
            builder.append(AppUtils.alignField("SALESMAN: " + SalesmanRepository.getLocalizedSalesmanName(), 40, 'R') + newline);
            builder.append(AppUtils.alignField("Tel:" + salesmanTel, 40, 'R') + newline + newline);

            builder.append(AppUtils.alignField("Received on behalf of: ", 46, 'R') + newline);
            builder.append(AppUtils.alignField(LocationConfig.getLocationName(), 46, 'R') + newline);
            builder.append(AppUtils.alignField(LocationConfig.getAddress(), 46, 'R') + newline);
            // City and zip code get widths equal to their own lengths, so they sit on one line two
            // spaces apart. A null city or zip throws here, and the catch below leaves out the
            // remaining location lines.
            builder.append(AppUtils.alignField(LocationConfig.getCity(), LocationConfig.getCity().length(), 'R') + AppUtils.alignField(" ", 2, 'R') + AppUtils.alignField(LocationConfig.getZipCode(), LocationConfig.getZipCode().length(), 'R') + newline);
            builder.append(AppUtils.alignField(LocationConfig.getState(), 46, 'R') + newline);
            builder.append(AppUtils.alignField(LocationConfig.getCountry(), 46, 'R') + newline);
            builder.append(AppUtils.alignField("Tel: " + LocationConfig.getPhone(), 46, 'R') + newline);


        } catch (Exception ex) {
            FileLogger.logException("generateCollectionHeader", ex, ReceiptReport.class.getSimpleName());
        }

        return builder;
    }

    public final StringBuilder appendDetails(StringBuilder builder, HashMap<Integer, HashMap<String, String>> paymentDetails, HashMap<String, HashMap<String, String>> invoiceDetails) {
        Iterator<String> iterator;
        Iterator<Integer> paymentIterator;
        HashMap<String, String> map;
        String invoicePrefix;
        String invoiceDate;
        String invoiceNumber;
        String payMode;
        String checkDate;
        String checkNumber;
        String accountNumber;
        int number;
        double dueAmount;
        double paidAmount;
        double totalDue;
        double totalPaid;
        double totalReceived;
        double roundedTotal;

        try {

            builder.append(AppUtils.alignField("Amount in AED", 46, 'R') + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline + newline);

            // Widths 15+1+10+1+11+1+11 add up to 50, inside the 51-character rule, and every
            // invoice row below reuses them.
            builder.append(AppUtils.alignField("Invoice No", 15, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignField("Date", 10, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignField("Due Amt", 11, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignField("Rcvd Amt", 11, 'L') + newline);
            builder.append(AppUtils.repeatString("_", 51));
            builder.append(newline + newline);

            totalDue = 0;
            totalPaid = 0;
            for (iterator = invoiceDetails.keySet().iterator(); iterator.hasNext();) {
                map = invoiceDetails.get(iterator.next());

                invoicePrefix = map.get("InvoicePrefix");
                // Prefixes that are null or empty, or that contain the text null, fall back to
                // On-Account.
                if (invoicePrefix == null || invoicePrefix.equalsIgnoreCase("null") || invoicePrefix.contains("null") || invoicePrefix.length() == 0) {
                    invoicePrefix = "On-Account";
                }
                number = AppUtils.parseIntSafe(map.get("InvoiceNumber"));
                // A number that parses to zero is dropped along with its dash: INV with 15 gives
                // INV-15, and an empty prefix with 0 gives On-Account.
                invoiceNumber = number == 0 ? "" : "-" + number;
                invoiceNumber = invoicePrefix + invoiceNumber;
                paidAmount = AppUtils.parseDoubleSafe(map.get("PaidAmount"));
                invoiceDate = AppUtils.formatDateWithYearFlag(map.get("InvoiceDate"), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                // Due is computed from PaidAmount before AlreadyPaid is subtracted, so it is
                // PaidAmount plus the remaining balance. For example, PaidAmount 300,
                // BalanceAmount 200 and AlreadyPaid 100 give due 500 and received 200. Swapping
                // the two steps would lower the due figure.
                dueAmount = paidAmount + AppUtils.parseDoubleSafe(map.get("BalanceAmount"));
                totalDue += dueAmount;
                paidAmount = paidAmount - AppUtils.parseDoubleSafe(map.get("AlreadyPaid"));
                totalPaid += paidAmount;

                builder.append(AppUtils.alignField(invoiceNumber, 15, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignField(invoiceDate, 10, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignField(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), dueAmount), 11, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignField(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), paidAmount), 11, 'L') + newline);
            }

            builder.append(AppUtils.repeatString("_", 51) + newline);
            // The 26 spaces cover the invoice and date columns (15+1+10). The due total gets width
            // 12, taking in the separator space, so both total fields end at characters 38 and 50,
            // as in the rows.
            builder.append(AppUtils.repeatString(" ", 26) + AppUtils.alignField(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalDue)), 12, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignField(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalPaid)), 11, 'L') + newline + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline);

            builder.append(newline);

            builder.append(AppUtils.alignField("Payment Details", 46, 'R') + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline);

            builder.append(newline);
            builder.append(AppUtils.alignField("Pay Mode", 8, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField("Cheque no.", 13, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField("Cheque Date", 11, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField("Amount", 12, 'L') + newline);
            builder.append(AppUtils.repeatString("_", 51));
            builder.append(newline + newline);

            totalReceived = 0;
            for (paymentIterator = paymentDetails.keySet().iterator(); paymentIterator.hasNext();) {
                map = paymentDetails.get(paymentIterator.next());

                // TypeCode 1 prints a CASH row and 2 prints a cheque row. Any other code adds no
                // row and nothing to totalReceived, but its Comment still replaces lastComment.
                if (AppUtils.parseIntSafe(map.get("TypeCode")) == 1) {//Cash
                    // Double.valueOf throws on a missing or non-numeric Amount, unlike
                    // parseDoubleSafe used for invoice amounts. The catch then leaves out all
                    // remaining detail lines, including the net amount.
                    paidAmount = Double.valueOf(map.get("Amount"));
                    // The 30 spaces take the place of the cheque number and date columns
                    // (2+13+2+11+2), so the cash amount lines up with cheque amounts at width 12.
                    builder.append(AppUtils.alignField("CASH", 8, 'R') + AppUtils.buildSpaces(30) + AppUtils.alignField(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), paidAmount)), 12, 'L') + newline);
                    totalReceived += paidAmount;
                }

                if (AppUtils.parseIntSafe(map.get("TypeCode")) == 2) {//Cheque
                    payMode = "Cheque";
                    checkNumber = map.get("CheckNumber");
                    accountNumber = map.get("BankDetails");
                    checkDate = AppUtils.formatDateWithYearFlag(map.get("CheckDate"), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                    paidAmount = Double.valueOf(map.get("Amount"));

                    builder.append(AppUtils.alignField(payMode, 8, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField(checkNumber, 13, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField(checkDate, 11, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignField(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), paidAmount)), 12, 'L') + newline);
                    builder.append(AppUtils.alignField(accountNumber, 46, 'R') + newline);
                    totalReceived += paidAmount;
                }
                // Overwritten on every payment, so only the comment of the last map in iteration
                // order is printed.
                lastComment = map.get("Comment");
            }
            builder.append(AppUtils.repeatString("_", 51) + newline);
            builder.append(newline);

            // Whole dirhams and fils (hundredths) of the rounded total, spelled out
            roundedTotal = AppUtils.roundValue(totalReceived, AppStartup.getDecimalPlaces());
            // With two decimal places, a total of 1250.75 gives floor 1250 for Dirhams and
            // round(0.75 × 100) = 75 for Fils. The fraction is always scaled by 100, whatever the
            // decimal places setting.
            String _wholePart = NumberToWords.convert((int) Math.floor(roundedTotal)) + " Dirhams";
            String _fractionPart = NumberToWords.convert((int) Math.round(AppUtils.roundDecimal(roundedTotal - Math.floor(roundedTotal), AppStartup.getDecimalPlaces()) * 100)) + " Fils Only";
            final String _amountText = _wholePart + " and " + _fractionPart;

            // The figure is formatted from the unrounded totalReceived, while the words use
            // roundedTotal.
            builder.append(AppUtils.alignField("NET AMOUNT PAID:", 18, 'R') + AppUtils.alignField(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalReceived)), 15, 'R') + newline);
            builder.append(newline);

            builder.append(AppUtils.alignField("Amount in Words: ", 46, 'R') + newline);
            builder.append(AppUtils.wrapText(_amountText, 46) + newline);
            builder.append(AppUtils.repeatString("_", 51) + newline);

            // The comment prints only when it is non-null, not blank and not the text null. Each
            // line split on \n is wrapped to 46 characters.
            if (lastComment != null && !lastComment.trim().equalsIgnoreCase("null") && !lastComment.trim().equals("") && lastComment.length() > 0) {
                String[] _comment;

                _comment = AppUtils.splitString(lastComment, "\n");
                for (String line : _comment) {
                    builder.append(AppUtils.wrapText(line, 46) + newline);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("generateCollectionDetails", ex, ReceiptReport.class.getSimpleName());
        }
        return builder;
    }
}
