/*
 * Lays out an 80-column plain-text invoice for a list of order lines, twenty item rows to a page.
 * buildReport gets the page count from countPages, then for each page appends a header
 * (appendOrderHeader) and a block of item rows (appendOrderDetails, which calls buildItemDetails),
 * and ends the last page with a signature block. Instance fields carry state between these calls:
 * pageNumber and itemIndex advance so each page resumes where the last one stopped, and running
 * totals grow over all pages. Those totals, with the amount in words, are printed only after the
 * last page's rows. Header text comes from the passed map, static customer, location, route and
 * salesman sources, and a database cursor.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;

import app.data.CustomerData;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.SalesmanRepository;
import app.core.model.OrderLines.OrderLine;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;

import static app.data.DecimalSettings.getDecimalPlaces;
import static app.util.AppUtils.buildSpaces;
import static app.util.AppUtils.getFormattedDecimalValue;
import static app.util.AppUtils.padString;
import static app.util.AppUtils.parseIntSafe;
import static app.util.AppUtils.repeatString;
import static app.util.AppUtils.roundDecimal;
import static app.util.AppUtils.roundValue;
import static app.util.AppUtils.wrapText;

/**
 * Nothing in buildReport resets pageNumber, itemIndex or the running totals, so a report expects
 * an instance whose fields still hold their initial values.
 */
public class OrderReportBuilder4 {

    /**
     * Set by buildReport and used by appendOrderHeader for the division lookup and the order
     * cursor.
     */
    public Context context = null;
    public int pageCount = 1;
    /**
     * Incremented before each page's header, so it reads 1 on the first page; equality with
     * pageCount marks the last page.
     */
    public int pageNumber = 0;
    public String newLine = "\r\n";
    /**
     * Only when true does buildItemDetails stop a page after 20 rows.
     */
    public boolean multiPage = false;
    /**
     * Index of the next order line to print; buildItemDetails advances it once per row, which is
     * how later pages skip rows already printed.
     */
    public int itemIndex = 0;

    /**
     * itemsSum and totalQty are zeroed on every buildItemDetails call, that is per page, while
     * netTotal and the other totals below keep growing across pages.
     */
    public double itemsSum;
    /**
     * Sum of lineAmount over every line, free-of-charge lines included; printed as the net total
     * and converted to words.
     */
    public double netTotal;
    public double totalDiscount;
    /**
     * Sum of unitTax times quantity over every line, free-of-charge lines included.
     */
    public double totalExciseTax;
    /**
     * Sum of (grossUnitPrice - unitTax) times quantity over every line, free-of-charge lines
     * included.
     */
    public double totalVat;
    /**
     * Sum of unitPrice times quantity over non-free lines only.
     */
    public double totalValue;
    public int totalQty;
    /**
     * Per-line scratch values, overwritten for each row in buildItemDetails.
     */
    public double unitDiscount, unitPrice, lineAmount;
    public int quantity;
    public double lineDiscount;
    public String itemCode, itemDescription, uom;

    /**
     * Full pages of 20 plus one for any remainder: 45 lines give 2 + 1 = 3 pages, 20 give 1, and 0
     * give 0, in which case buildReport runs no page and returns an empty string.
     */
    public final int countPages(int orderLineCount) {
        int totalPages = 0;
        try {
            totalPages = orderLineCount / 20;
            int remainder = orderLineCount % 20;

            if (remainder > 0) {
                totalPages++;
                if (remainder > 20) {
                    totalPages++;
                }
            }
        } catch (Exception e) {
            // On an exception the value computed so far is returned, which may be the bare
            // quotient or 0.
            FileLogger.logException("getPageCount", e, OrderReportBuilder4.class.getSimpleName());
        }
        return totalPages;
    }

    /**
     * Returns null only when an exception occurs before the builder is created, for example a null
     * items list failing at items.size(); later exceptions are logged and the text built so far is
     * returned.
     */
    public String buildReport(Context context, ArrayList<OrderLine> items, Map<String, String> headerData, int actionMode) {
        StringBuilder reportBuilder = null;
        try {
            this.context = context;
            int orderLineCount = items.size();
            pageCount = countPages(orderLineCount);
            if (pageCount > 1) {
                multiPage = true;
            }
            reportBuilder = new StringBuilder();
            // Each page gets a header and its slice of rows; pageNumber must be incremented first
            // because both the header and the last-page checks read it.
            for (int page = 0; page < pageCount; page++) {
                pageNumber++;
                appendOrderHeader(reportBuilder, headerData);
                appendOrderDetails(reportBuilder, items, headerData);
                // Only the final page gets the signature and receiving-date block; other pages are
                // padded with 20 blank lines instead.
                if (pageNumber == pageCount) {
                    reportBuilder.append(padString("CUSTOMER SIGN AND STAMP:.....................  ", 40, 'R'));
                    reportBuilder.append(padString("Salesman Sign:......................", 40, 'R'));
                    reportBuilder.append(newLine);
                    reportBuilder.append(padString("         RECEIVING DATE:.....................  ", 40, 'R'));
                    reportBuilder.append(newLine);
                    reportBuilder.append(repeatString(" ", 80));
                    reportBuilder.append(newLine);
                    reportBuilder.append(newLine);
                    reportBuilder.append(newLine);
                    reportBuilder.append(newLine);
                    reportBuilder.append(newLine);
                } else {
                    reportBuilder.append(repeatString(newLine, 20));
                }
            }
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, OrderReportBuilder4.class.getSimpleName());
        }
        return reportBuilder != null ? reportBuilder.toString() : null;
    }

    /**
     * Formats the rows for the current page, starting at itemIndex, and, on the last page only,
     * appends the totals block and the amount in words. The returned string covers one page;
     * totals keep accumulating in fields across calls.
     */
    public final String buildItemDetails(ArrayList<OrderLine> orderLines) {
        String outputString = null;
        try {
            totalQty = 0;
            itemsSum = 0;
            outputString = "";

            int lineCount = 0;
            for (int i = itemIndex; i < orderLines.size(); i++) {
                // lineCount counts rows on this page only. With 45 lines, page 1 prints indexes 0
                // to 19, page 2 prints 20 to 39 and page 3 prints 40 to 44.
                if (multiPage && lineCount == 20) {
                    break;
                }
                lineCount++;
                itemIndex++;
                OrderLine line = orderLines.get(i);

                itemCode = line.getItemCode();
                itemDescription = line.getItemDescription();
                // The cast truncates, so a quantity of 2.5 is printed and multiplied as 2.
                quantity = (int) line.getQuantity();
                uom = line.getUom();

                double VAT = line.getUnitTax();
                // With gross 11.50, unitTax 1.50 and quantity 3, rate is 10.00 and lineTotal is
                // 30.00; a non-positive gross is used unchanged.
                double rate = line.getGrossUnitPrice() > 0 ? (line.getGrossUnitPrice() - line.getUnitTax()) : line.getGrossUnitPrice();
                double lineTotal = (rate * quantity);

                // unitDiscount, lineAmount and unitPrice are read only after these two calls, so
                // they reflect whatever the calls set on the line.
                line.resolvePricing();
                line.resolveDiscount();

                unitDiscount = line.getUnitDiscount();
                lineAmount = line.getLineAmount();
                unitPrice = line.getUnitPrice();
                double lineExcludingVAT = (unitPrice * quantity);

                itemsSum = itemsSum + lineAmount;
                // These totals are updated before the free-of-charge check, so free lines still
                // count toward them.
                netTotal = netTotal + lineAmount;
                totalQty = totalQty + (quantity);

                // From here VAT holds the line's tax (unitTax times quantity, 4.50 in the example
                // above); it prints under the Ex-Tax column, while lineTotal prints under Vat.
                VAT = VAT * quantity;
                lineDiscount = (unitDiscount * quantity);
                totalExciseTax = totalExciseTax + VAT;
                totalVat = totalVat + lineTotal;

                // A free line prints zero price, discount, value and tax with "FOC" as its unit
                // and is left out of totalValue and totalDiscount, but lineTotal and lineAmount
                // are still printed.
                if (line.getFocFlag() == 1) {
                    lineDiscount = 0.00;
                    VAT = 0.00;
                    lineExcludingVAT = 0.00;
                    uom = "FOC";
                    unitPrice = 0.00;
                } else {
                    uom = line.getUom();
                    totalValue = totalValue + lineExcludingVAT;
                    totalDiscount = totalDiscount + lineDiscount;
                }
                // The widths 4,16,3,4,6,6,8,9,6,9 plus nine single spaces add up to 80 and match
                // the column headings in appendOrderHeader, so a width change is needed in both
                // places.
                outputString +=
                        padString(itemCode, 4, 'R') + buildSpaces(1) +
                                padString(itemDescription, 16, 'R') + buildSpaces(1) +
                                padString(uom, 3, 'L') + buildSpaces(1) +
                                padString(String.valueOf(quantity), 4, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue(unitPrice, getDecimalPlaces())), 6, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue((unitPrice - unitDiscount), getDecimalPlaces())), 6, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue(lineExcludingVAT, getDecimalPlaces())), 8, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue(VAT, getDecimalPlaces())), 9, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue(lineTotal, getDecimalPlaces())), 6, 'L') + buildSpaces(1) +
                                padString(getFormattedDecimalValue(roundValue(lineAmount, getDecimalPlaces())), 9, 'L') + newLine;
            }
            // Totals are printed only on the last page
            if (pageNumber == pageCount) {
                String currencyLabel, decimalLabel;
                // The currency and fraction labels depend only on whether the license note matches
                // the UAE region constant, ignoring case.
                if (app.data.LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.UAE_REGION)) {
                    currencyLabel = " AED ";
                    decimalLabel = " fills ";
                } else {
                    currencyLabel = " SR ";
                    decimalLabel = " HALALA ONLY ";
                }
                outputString += repeatString("-", 80) + newLine;
                // Each totals line is 40 spaces, a 25-wide label and a 14- or 15-wide value,
                // keeping it within the 80-column layout.
                outputString += repeatString(" ", 40) + padString("Total Qty :" , 25, 'L') + padString(String.valueOf(totalQty), 14, 'L') + newLine;
                outputString += repeatString(" ", 40) + padString("Total Disc :" , 25, 'L') + padString(getFormattedDecimalValue(roundValue(totalDiscount, getDecimalPlaces())) + currencyLabel, 15, 'L') + newLine;
                outputString += repeatString(" ", 40) + padString("Total Excise Tax :", 25, 'L') + padString(getFormattedDecimalValue(roundValue(totalExciseTax, getDecimalPlaces())) + currencyLabel, 15, 'L') + newLine;
                outputString += repeatString(" ", 40) + padString("Total VAT :", 25, 'L') + padString(getFormattedDecimalValue(roundValue(totalVat, getDecimalPlaces())) + currencyLabel, 15, 'L') + newLine;
                outputString += repeatString(" ", 40) + padString("Net Total Amount :", 25, 'L') + padString(getFormattedDecimalValue(roundValue(netTotal, getDecimalPlaces())) + currencyLabel, 15, 'L') + newLine + newLine;

                // The fraction is always scaled by 100, whatever the decimal setting, and then
                // rounded to a whole unit. With two places, 123.456 rounds to 123.46, giving 123 in the
                // whole part and 46 in the fraction.
                double decimalPart = roundValue(netTotal, getDecimalPlaces());
                int wholeNumber = (int) Math.floor(decimalPart);
                double fractionalPart = roundDecimal(decimalPart - Math.floor(decimalPart), getDecimalPlaces());
                int fractionalForm = (int) Math.round(fractionalPart * 100);
                // The whole and fractional amounts are each converted to words and joined with the
                // currency label and the fraction label.
                String amountInWords = NumberToWords.convert(wholeNumber) + currencyLabel + " & " + NumberToWords.convert(fractionalForm) + decimalLabel;

                // The words are wrapped at 55 columns so the 25-wide caption plus the text fits 80
                // columns.
                outputString += padString("Total Amount(in words): ", 25, 'R') + wrapText(amountInWords, 55) + newLine + newLine + newLine + newLine;
            }
        } catch (Exception e) {
            // Because outputString is set to an empty string before the loop, a failure returns
            // the rows built so far rather than null.
            FileLogger.logException("generateItemTrnDetails", e, OrderReportBuilder4.class.getSimpleName());
        }
        return outputString;
    }

    /**
     * Appends the page's rows plus one blank line and returns the same builder it was given.
     */
    public final StringBuilder appendOrderDetails(StringBuilder reportBuilder, ArrayList<OrderLine> orderLines, Map<String, String> headerData) {
        String orderDetails;
        try {
            orderDetails = buildItemDetails(orderLines);
            reportBuilder.append(orderDetails);
            reportBuilder.append(newLine);
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReportBuilder4.class.getSimpleName());
        }
        return reportBuilder;
    }

    /**
     * Appends the invoice title, branch, customer, document and column-heading blocks for one
     * page; it reads pageNumber, so it must run after buildReport increments it.
     */
    public final StringBuilder appendOrderHeader(StringBuilder reportBuilder, Map<String, String> headerData) {
        try {
            // Customer details come from static accessors, not from headerData.
            String customerId = CustomerData.getCustomerCode();
            String customerDesc = CustomerData.getCustomerName();
            String invPrefix = headerData.get("DocumentPrefix");
            int invoiceNumber = app.util.AppUtils.parseIntSafe(headerData.get("DocumentNumber"));
            // The invoice date is today's date at print time; no date is read from headerData.
            String invoiceDate = app.util.AppUtils.formatCurrentDate("dd/MM/yyyy");
            int divId = app.util.AppUtils.parseIntSafe(headerData.get("DivisionID"));
            String divisionDescription = app.data.DbCommon.getDivisionDescription(context, divId);
            OrderTransaction orderDb = new OrderTransaction(context);

            String offerDocumentPrefix = null;
            String offerDocumentNumber = null;
            String orderDate = null;
            Cursor trnHeaderDetailCursor = null;

            try {
                // If the cursor has several rows, the loop keeps the values of the last one.
                trnHeaderDetailCursor = orderDb.getPreSoldOrderDetails(invPrefix, invoiceNumber);
                if (trnHeaderDetailCursor != null && trnHeaderDetailCursor.moveToFirst()) {
                    do {
                        offerDocumentPrefix = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("PresoldOrderPrefix"));
                        offerDocumentNumber = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("PresoldOrderNumber"));
                        orderDate = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("OrderDate"));
                    } while (trnHeaderDetailCursor.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logException("generateOrderHeader:trnHeaderDetailCursor", e, this.getClass().getSimpleName());
            } finally {
                // The cursor is closed here whether reading succeeded or failed; a read failure
                // leaves the order fields null, and they are blanked below.
                if (trnHeaderDetailCursor != null && !trnHeaderDetailCursor.isClosed()) trnHeaderDetailCursor.close();
            }

            if (offerDocumentPrefix == null) offerDocumentPrefix = "";
            // A stored order number of "0" is treated as no order and printed blank.
            if (offerDocumentNumber == null || offerDocumentNumber.equalsIgnoreCase("0")) {
                offerDocumentNumber = "";
            }
            if (orderDate == null) {
                orderDate = "";
            } else {
                // The order date is stored as yyyy-MM-dd and shown as dd/MM/yyyy to match the
                // invoice date.
                orderDate = AppUtils.convertDateString(orderDate, "yyyy-MM-dd", "dd/MM/yyyy");
            }
            // Only a payment type that is 0 after the byte cast prints a cash invoice; any other
            // value prints a credit invoice.
            byte invPaymentType = (byte) parseIntSafe(headerData.get("PaymentType"));
            if (invPaymentType == 0) {
                reportBuilder.append(padString(" ", 35, 'R'));
                reportBuilder.append("CASH INVOICE");
                reportBuilder.append(padString(" ", 35, 'R'));
                reportBuilder.append(newLine);
                reportBuilder.append(newLine);
            } else {
                // One less pad on each side offsets the two extra characters of the credit title,
                // so both title lines have the same width, 82.
                reportBuilder.append(padString(" ", 34, 'R'));
                reportBuilder.append("CREDIT INVOICE");
                reportBuilder.append(padString(" ", 34, 'R'));
                reportBuilder.append(newLine);
                reportBuilder.append(newLine);
            }
            String branchLocation = app.data.LocationConfig.getLocationName();
            String branchPhone = app.data.LocationConfig.getPhone();
            // 65 columns for the branch plus 15 for its phone fill one 80-column line.
            reportBuilder.append(padString("Branch  : " + branchLocation,  65, 'R'));
            reportBuilder.append(padString("" + branchPhone,  15, 'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(repeatString("-", 80));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Customer: " + customerId + " - " + customerDesc, 40, 'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Tel     : " + CustomerData.getPhone(), 40, 'R'));
            reportBuilder.append(padString("Contact Name: " + CustomerData.getContactPerson(), 40, 'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Address : " + CustomerData.getAddress1() + " " + CustomerData.getAddress2(), 40, 'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(repeatString("-", 80));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Rt.Id   : " , 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("Vehicle : " , 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("Division: " + divisionDescription , 26,'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Inv-No  : " + invPrefix + invoiceNumber, 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("Inv-Date: " + invoiceDate, 26,'R'));
            reportBuilder.append(padString("Page: " + pageNumber,  26,'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Order No: " + offerDocumentPrefix + "-" + offerDocumentNumber, 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("Ord-Date: "+ orderDate, 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("By : ", 26,'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(padString("Route No: "  + RouteControlDao.getRouteNumber() , 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("Salesman: "  +SalesmanRepository.getLocalizedSalesmanName() , 26,'R'));
            reportBuilder.append(repeatString(" ", 1));
            reportBuilder.append(padString("LPO: ", 26,'R'));
            reportBuilder.append(newLine);
            reportBuilder.append(repeatString("-", 80));
            reportBuilder.append(newLine);
            // These heading widths must stay equal to the row widths used in buildItemDetails, or
            // the columns will not line up.
            reportBuilder.append(padString("Code", 4,'R'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Description", 16,'R'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("UOM", 3,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Qty", 4,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("U.Pr", 6,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Dsc.Pr", 6,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Value", 8,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Ex-Tax", 9,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Vat", 6,'L'));
            reportBuilder.append(buildSpaces(1));
            reportBuilder.append(padString("Amount", 9,'L'));
            reportBuilder.append(newLine);
            reportBuilder.append(repeatString("-", 80));
            reportBuilder.append(newLine);
        } catch (Exception e) {
            // A failure here leaves whatever header text was already appended, and the page
            // continues with its rows.
            FileLogger.logException("generateOrderHeader", e, OrderReportBuilder4.class.getSimpleName());
        }
        return reportBuilder;
    }
}
