/*
 * Builds the plain text of a cash or credit invoice as one string, ready to send to a printer.
 * buildInvoice reads the payment type, document prefix and number from a map and passes them, with
 * the line items, to buildInvoiceBody. buildInvoiceBody appends a header, the invoice and party
 * details, a column table of items, a total and signature lines. The location, customer, salesman
 * and decimal places come from static accessors of other classes, not from parameters, so those
 * must be set before printing.
 */
package app.report;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * InvoicePrinter builds the printable text of invoice documents.
 */
public class InvoicePrinter {
    /**
     * Line terminator for every printed line; it is public and mutable, so changing it affects all
     * text built afterwards.
     */
    public String newline = "\r\n";

    /**
     * Builds the invoice body with invoice details and line items.
     */
    public final String buildInvoiceBody(ArrayList<ReceiptBase.LineItem> lineItems, String docNum, byte docType) {
        // The whole document is built by appending to this string in order, so the order of the
        // statements below is the order of the printed lines.
        String printData = "";
        // Values are first rounded to AppStartup.getDecimalPlaces() and then always shown with
        // exactly two decimals; for example, 3.456 kept at three places prints as "3.46".
        DecimalFormat decformat = new DecimalFormat("0.00");
        try {
            String item = "";
            String description = "";
            double amount = 0;
            String remark = "";
            double totalAmt = 0.00;
            String uom = "";
            double costPrice = 0.00;
            double salePrice = 0.00;

            printData += AppUtils.padString("", 30, 'R') + "Welcome To" + newline;
            printData += AppUtils.padString("", 20, 'R') + (LocationConfig.getLocationName()) + newline;

            // Only a docType of 0 prints "Cash Invoice"; every other value, negative ones
            // included, prints "Credit Invoice".
            if (docType == 0) {
                printData += newline + "Cash Invoice" + newline;
            } else {
                printData += newline + "Credit Invoice" + newline;
            }
            printData += AppUtils.repeatString("-", 13) + newline;

            /* Display invoice number */
            printData += AppUtils.padString("Invoice No", 11, 'R');
            printData += AppUtils.padString(":", 2, 'R');
            printData += docNum + AppUtils.padString("", 5, 'R');

            /* Display date */
            printData += AppUtils.padString("Date", 5, 'R');
            printData += AppUtils.padString(":", 2, 'R');
            printData += AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newline;

            /* Display customer */
            printData += AppUtils.padString("Customer     ", 11, 'R');
            printData += AppUtils.padString(":", 2, 'R');
            // item is reused as scratch text for the customer and salesman lines before the loop
            // gives it the item code.
            item = CustomerData.getCustomerCode() + " - " + CustomerData.getCustomerName();
            printData += AppUtils.padString(item, 50, 'R') + newline;

            /* Display salesman */
            printData += AppUtils.padString("Salesman  ", 11, 'R');
            printData += AppUtils.padString(":", 2, 'R');
            item = SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName();
            printData += AppUtils.padString(item, 50, 'R') + newline + newline;
            printData += AppUtils.padString("Sales  ", 11, 'R') + newline;
            printData += AppUtils.repeatString("-", 7) + newline;

            /* Display items header */
            printData += AppUtils.padString("Item", 4, 'R') + AppUtils.padString("", 6, 'R');
            printData += AppUtils.padString("Description", 11, 'R') + AppUtils.padString("", 13, 'R');
            printData += AppUtils.padString("UOM", 3, 'R') + AppUtils.padString("", 2, 'R');
            printData += AppUtils.padString("Qty", 3, 'R') + AppUtils.padString("", 4, 'R');
            printData += AppUtils.padString("Wt", 3, 'L') + AppUtils.padString("", 4, 'R');
            printData += AppUtils.padString("Price", 5, 'L') + AppUtils.padString("", 2, 'R');
            printData += AppUtils.padString("Amount", 7, 'L') + AppUtils.padString("", 2, 'R') + newline;
            // Dash runs of 9, 22, 3, 6, 6, 6 and 7 characters, separated by single spaces,
            // underline the header columns.
            printData += AppUtils.repeatString("-", 9) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 22) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 3) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 6) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 6) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 6) + AppUtils.padString("", 1, 'R');
            printData += AppUtils.repeatString("-", 7) + newline;

            // With an empty list, only the header, a total of 0.00 and the footer are printed.
            for (int i = 0; i < lineItems.size(); i++) {
                ReceiptBase.LineItem line = lineItems.get(i);
                item = line.getItemCode();
                description = line.getDescription();
                // Each row prints the code, description, UOM, remark, cost price, unit price and
                // base amount, using field widths of 9, 22, 3, 4, 8, 7 and 8.
                costPrice = AppUtils.roundDecimal(line.getCostPrice(), AppStartup.getDecimalPlaces());
                salePrice = AppUtils.roundDecimal(line.getUnitPrice(), AppStartup.getDecimalPlaces());
                amount = AppUtils.roundDecimal(line.getBaseAmount(), AppStartup.getDecimalPlaces());
                uom = line.getUom();
                remark = line.getRemark();
                printData += AppUtils.padString(item, 9, 'R') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(description, 22, 'R') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(uom, 3, 'R') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(remark, 4, 'L') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(decformat.format(costPrice), 8, 'L') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(decformat.format(salePrice), 7, 'L') + AppUtils.padString("", 1, 'R');
                printData += AppUtils.padString(decformat.format(amount), 8, 'L') + newline;
                // The total adds the already rounded amounts, so it matches the row values as they
                // were before two-decimal formatting, not the raw base amounts.
                totalAmt += amount;
            }

            // The total block is indented by 34 spaces, with a 32-character dash rule above it and
            // an equals rule below.
            printData = printData + AppUtils.padString("", 34, 'R') + AppUtils.repeatString("-", 32) + newline;
            printData += AppUtils.padString("", 34, 'R') + AppUtils.padString("TOTAL ", 9, 'R') + AppUtils.padString("", 1, 'R') + AppUtils.padString("", 11, 'R');
            printData += AppUtils.padString(decformat.format(totalAmt), 12, 'L') + newline;
            printData += AppUtils.padString("", 34, 'R') + AppUtils.repeatString("=", 32);
            printData = printData + newline + newline;
            printData = printData + newline + AppUtils.padString("Customer:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline;
            printData = printData + AppUtils.padString("SalesMan:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline;
            printData = printData + AppUtils.padString(" ", 30, 'R');
            printData = printData + AppUtils.padString("We are proud to serve you", 30, 'R') + newline + newline + newline + newline;

            printData += AppUtils.padString(" ", 100, 'R') + newline + newline;
        } catch (Exception ex) {
            // Any exception ends building early; it is logged and rethrown, so no partly built
            // text is returned.
            FileLogger.logException("printCashInvoiceBody", ex, InvoicePrinter.class.getSimpleName());
            // The exception is wrapped as unchecked, so callers of buildInvoice get a
            // RuntimeException whose cause is the original.
            throw new RuntimeException(ex);
        }
        return printData;
    }

    /**
     * Builds the invoice for printing.
     * @param documentData The document data map containing invoice info
     * @param lineItems The line items for the invoice
     * @return The formatted invoice string for printing
     */
    public String buildInvoice(Map<String, String> documentData, ArrayList<ReceiptBase.LineItem> lineItems) {
        // PaymentType is parsed and narrowed to a byte; only a result of 0 selects the cash title.
        byte docType = (byte) AppUtils.parseIntSafe(documentData.get("PaymentType"));
        // If DocumentPrefix or DocumentNumber is absent, get returns null and the concatenation
        // prints "null" in the invoice number.
        String docPrefix = documentData.get("DocumentPrefix");
        String docNumber = documentData.get("DocumentNumber");

        // Build invoice data
        String invoiceData = newline + buildInvoiceBody(lineItems, docPrefix + "-" + docNumber, docType);

        // The returned text begins with one extra newline, ahead of the body's own leading spaces.
        return invoiceData;
    }
}
