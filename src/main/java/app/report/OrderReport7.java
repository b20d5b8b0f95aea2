/*
 * Builds a fixed-width text order receipt whose lines end in \r\n. buildReport chooses the labels,
 * switching them to Lao-script text for one locale tag, then appends the header, the item table
 * and a signature footer in that order. The header stores balanceDue and netOffAmount in fields
 * that buildItemDetails reads later, so the header has to run before the details. While writing
 * item rows, buildItemDetails collects the quantity text of chargeable lines in itemCodes and adds
 * every line amount to totalBase; sumStockQuantities then adds those quantities part by part for
 * the totals row. When the printer-lines setting is 1, prices, amounts, discounts and the net-off
 * amount are raised by the customer's cascade header tax percent.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberConverter;

import java.util.ArrayList;
import java.util.Map;

public class OrderReport7 extends ReceiptBase {

    /**
     * Quantity texts of non-free lines only, rebuilt on each buildItemDetails call and summed by
     * sumStockQuantities for the totals row.
     */
    public ArrayList<String> itemCodes;
    /**
     * Sum of every line amount, including the tax when printer lines is 1.
     */
    public double totalBase = 0.0;
    /**
     * Read from headerData by appendOrderHeader and printed as the net sales value, also converted
     * to words.
     */
    public double balanceDue = 0.0;
    /**
     * Read by appendOrderHeader; buildItemDetails may overwrite it with a tax-inclusive value
     * before printing it on the document discount line.
     */
    public double netOffAmount = 0.0;
    public String newLine = "\r\n";

    /**
     * The context is stored first because buildItemDetails builds a TaxCalculator from it. An
     * exception is logged instead of thrown, and the text built up to that point is returned.
     */
    public String buildReport(Context context, ArrayList<LineItem> items, Map<String,String> headerData) {
        StringBuilder sb = null;

        try {
            this.context = context;
            sb = new StringBuilder();
            OrderLabels fm;
              fm = new OrderLabels();
            // Lao labels when the Lao printer font is configured
            if (LocationConfig.getLocaleTag().equals("E:LAOLE01.TTF")) {
                fm.setItemNoLabel("\u0ec3\u0e9a\u0eaa\u0ebb\u0ec8\u0e87\u0ec0\u0e84\u0eb7\u0ec8\u0ead\u0e87");
                fm.setOrderDateLabel("\u0ea7\u0eb1\u0e99\u0e97\u0eb5\u0eaa\u0eb1\u0ec8\u0e87\u0ec0\u0e84\u0eb7\u0ec8\u0ead\u0e87");
                fm.setCustNoLabel("\u0eae\u0ec9\u0eb2\u0e99\u0e84\u0ec9\u0eb2\u0ec0\u0ea5\u0e81\u0e97\u0eb5");
                fm.setDeliveryNoteLabel("\u0ea5\u0eb0\u0eab\u0eb1\u0e94\u0eaa\u0eb4\u0e99\u0e84\u0ec9\u0eb2");
                fm.setItemDescriptionLabel("\u0ea5\u0eb2\u0e8d\u0e81\u0eb2\u0e99\u0eaa\u0eb4\u0e99\u0e84\u0ec9\u0eb2");
                fm.setOrderNoLabel("\u0ec0\u0ea5\u0e81\u0e97\u0eb5\u0ec8\u0eaa\u0eb1\u0ec8\u0e87\u0ec0\u0e84\u0eb7\u0ec8\u0ead\u0e87");
                fm.setDocDiscLabel("\u0eaa\u0ec8\u0ea7\u0e99\u0eab\u0ea5\u0eb8\u0e94\u0e97\u0ec9\u0eb2\u0e8d\u0e9a\u0eb4\u0e99");

                fm.setSalesmanLabel("\u0e9e\u0eb0\u0e99\u0eb1\u0e81\u0e87\u0eb2\u0e99\u0e82\u0eb2\u0e8d");
                fm.setSalesmanHeaderLabel("\u0e9e\u0eb0\u0e99\u0eb1\u0e81\u0e87\u0eb2\u0e99\u0e82\u0eb2\u0e8d");
                fm.setPcPriceLabel("\u0ea5\u0eb2\u0e84\u0eb2\u0e95\u0ecd\u0ec8\u0ead\u0eb1\u0e99");
                fm.setQtyLabel("\u0e88\u0eb3\u0e99\u0ea7\u0e99(\u0ec1\u0e81\u0eb1\u0e94/\u0ead\u0eb1\u0e99)");
                fm.setLineDiscLabel("\u0eaa\u0ec8\u0ea7\u0e99\u0eab\u0ebc\u0eb8\u0e94");
                fm.setItemNetValueLabel("\u0ea5\u0eb2\u0e84\u0eb2\u0eaa\u0eb8\u0e94\u0e97\u0eb4");

                fm.setCustomerLabel("\u0eae\u0ec9\u0eb2\u0e99\u0e84\u0ec9\u0eb2");
                fm.setTotalLabel("\u0ea5\u0eb2\u0e84\u0eb2\u0ea5\u0ea7\u0ea1");
                fm.setCashOptionLabel("[  ] \u0ec0\u0e87\u0eb4\u0e99\u0eaa\u0ebb\u0e94");
                fm.setCreditOptionLabel("[  ] \u0ec0\u0e87\u0eb4\u0e99\u0ec0\u0e8a\u0eb7\u0ec8\u0ead \u2026 \u0ea1\u0eb7\u0ec9");
                fm.setNetSalesValueLabel("\u0ea5\u0eb2\u0e84\u0eb2\u0ea5\u0ea7\u0ea1\u0eab\u0ebc\u0eb1\u0e87\u0eaa\u0ec8\u0ea7\u0e99\u0eab\u0ebc\u0eb8\u0eb8\u0e94");
            }
            // Header first: it loads balanceDue and netOffAmount, which the item details print.
            // The labels object is shared by all three sections.
            appendOrderHeader(sb, headerData,items.size(), items,fm);
            appendOrderDetails(sb, items,headerData,fm);
            appendFooter(sb, fm);
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, OrderReport7.class.getSimpleName());
        }
        return sb.toString();
    }



    /**
     * Writes two underlines for signatures, the customer and salesman labels beneath them, then
     * four blank trailing lines.
     */
    public final StringBuilder appendFooter(StringBuilder report, OrderLabels fm) {
        try {
            String underline = AppUtils.repeatString("_", 8);
            // 8 underscores, 30 spaces, 10 underscores; the label row below is spaced to sit under
            // these marks.
            report.append(underline + AppUtils.repeatSpace(30) + AppUtils.repeatString("_", 10) + newLine);
            report.append(AppUtils.repeatSpace(2) + AppUtils.alignString(fm.getCustomerLabel(), 8, 'R') + AppUtils.repeatSpace(34) + AppUtils.alignString(fm.getSalesmanHeaderLabel(), 15, 'R') + newLine);
            report.append(newLine + newLine + newLine + newLine);

        } catch (Exception e) {
            FileLogger.logException("generateFootersDetails", e, OrderReport7.class.getSimpleName());
        }
        return report;
    }

    public final StringBuilder appendOrderDetails(StringBuilder report, ArrayList<LineItem> items, Map<String,String> headerData, OrderLabels fm) {
        try {
            // The table text is built as a separate string and appended in one step. The tax
            // lookup inside it reads the customer id from CustomerData, not from custId.
            String itemsTable = buildItemDetails(items, headerData.get("CustomerID"),fm);
            report.append(itemsTable);
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReport7.class.getSimpleName());
        }
        return report;
    }

    /**
     * Unlike the other sections, a failure here is logged and rethrown, so buildReport's catch
     * stops the report before the details and footer.
     */
    public final StringBuilder appendOrderHeader(StringBuilder report, Map<String,String> headerData, int itemcount, ArrayList<LineItem> items, OrderLabels fm) {
        try {

            // A document number that cannot be parsed does not stop the header, nor do the two
            // amounts below.
            int docNo = AppUtils.parseIntSafe(headerData.get("DocumentNumber"));
            String referenceNumber =headerData.get("DocumentPrefix");
            // A missing or non-numeric amount is read as 0.
            this.balanceDue = AppUtils.parseDoubleSafe(headerData.get("BalanceDueAmount"));
            this.netOffAmount = AppUtils.parseDoubleSafe(headerData.get("NetOffAmount"));
            // Both dates come from the current clock: postedTime with a 12-hour time and AM/PM
            // marker, effectiveDate as day-month-year.
            String postedTime = AppUtils.formatCurrentDate("dd-MMM-yy hh:mm aa");
            String effectiveDate = AppUtils.formatCurrentDate("dd-MM-yyyy");

            report.append(newLine);
            String header = AppUtils.buildSpaces(3);
            // Each of these lines ends in \r\n, the line ending stored in newLine.
            report.append(AppUtils.alignString(fm.getDeliveryNoteLabel(), 25, 'R') + header + AppUtils.alignString(postedTime, 35, 'L') + newLine + newLine);

            // The four location lines (name, address, city, phone) each use a 50-character field.
            report.append(AppUtils.alignString(LocationConfig.getLocationName(), 50, 'R') + newLine);
            report.append(AppUtils.alignString(LocationConfig.getAddress(), 50, 'R') + newLine);
            report.append(AppUtils.alignString(LocationConfig.getCity(), 50, 'R') + newLine);
            report.append(AppUtils.alignString(LocationConfig.getPhone(), 50, 'R') + newLine);
            report.append(newLine);

            String spaces = AppUtils.buildSpaces(1);
            // The order number is the prefix and the parsed number joined by a hyphen, so prefix
            // "SO" and number "42" print as "SO-42".
            report.append(AppUtils.alignString(fm.getOrderNoLabel(), 17, 'R') + ": " + AppUtils.alignString(referenceNumber+"-"+docNo, 15, 'R') + spaces + AppUtils.alignString(fm.getOrderDateLabel(), 15, 'R') + ": " + AppUtils.alignString(effectiveDate, 15, 'R') + newLine);
            // Route code and localized salesman name are joined by ";" in one 80-character field.
            report.append(AppUtils.alignString(fm.getSalesmanLabel(), 13, 'R') + ": " + AppUtils.alignString(RouteSettings.getRouteCode()+";"+SalesmanRepository.getLocalizedSalesmanName(), 80, 'R') + newLine);
            report.append(AppUtils.alignString(SalesmanRepository.getPhone(), 15, 'R') + newLine);

            report.append(AppUtils.alignString(fm.getCustNoLabel(), 13, 'R') + ": " + AppUtils.alignString(CustomerData.getCustomerCode(), 35, 'R') + newLine);
            report.append(AppUtils.alignString(CustomerData.getCustomerName(), 50, 'R') + newLine);
            report.append(AppUtils.alignString(CustomerData.getAddress1(), 50, 'R') + newLine);
            report.append(AppUtils.alignString(CustomerData.getCity(), 20, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignString(CustomerData.getState(), 20, 'R') + newLine);
            report.append(AppUtils.alignString(CustomerData.getPhone(), 50, 'R') + newLine);
            // 76 characters, the same width as the separators in the item table.
            String divider = AppUtils.repeatString("-", 76);
            report.append(divider + newLine);
        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, OrderReport7.class.getSimpleName());
            throw new RuntimeException(e);
        }
        return report;}

    /**
     * Adds slash-separated quantities part by part after right-aligning their parts. For ["1/2",
     * "3"], maxLength is 2, "3" becomes ["0","3"] and the sums are 1 and 5, giving "1/5". An empty
     * list gives "".
     */
    public final String sumStockQuantities(ArrayList<String> stockQtyStrings) {
        String result = "";
        try {
            ArrayList<String[]> stocks = new ArrayList<>();
            int maxLength = 0;

            for (int i = 0; i < stockQtyStrings.size(); i++) {
                String[] arr = stockQtyStrings.get(i).split("/");
                if (arr.length > maxLength) {
                    maxLength = arr.length;
                }
            }

            // left-pad shorter quantities with "0" parts so all have the same length
            for (int i = 0; i < stockQtyStrings.size(); i++) {
                String[] src = stockQtyStrings.get(i).split("/");
                // Padding goes on the left, so the last parts of all strings line up.
                String trg[] = new String[maxLength];
                int pos = 0;
                if (src.length < maxLength) {
                    for (int j = 0; j < maxLength - src.length; j++) {
                        trg[pos] = "0";
                        pos++;
                    }
                }

                for (int j = 0; j < src.length; j++) {
                    trg[pos] = src[j];
                    pos++;
                }

                stocks.add(trg);
            }

            // Each column is summed across all rows, and the column totals are joined with "/" in
            // column order.
            for (int i = 0; i < maxLength; i++) {
                int total = 0;
                for (int j = 0; j < stocks.size(); j++) {
                    total += AppUtils.parseIntSafe(stocks.get(j)[i]);
                }

                if (i == 0) {
                    result = String.valueOf(total);
                } else {
                    result += "/" + total;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("calculateStockTotalQty", e, OrderReport7.class.getSimpleName());
        }

        return result;
    }

    /**
     * Builds the column headings, one two-line block per item, and the totals, discount,
     * amount-in-words and payment lines. A failure in the tax step returns null, a failure in the
     * first heading returns what exists so far, and a later failure is logged and the partial
     * table returned.
     */
    public final String buildItemDetails(ArrayList<LineItem> items, String custId, OrderLabels fm) {
        String report = "";
        double unitdiscount = 0.0, netUnit = 0.0, amount = 0.0, taxper = 0.0, netDiscount = 0.0, taxableAmount = 0.0;
        try {
            itemCodes = new ArrayList<>();
            totalBase = 0.0;
            TaxCalculator tx = new TaxCalculator(context);
            // taxper is a percentage used for every gross-up below.
            taxper = tx.getCascadeHeaderTax(CustomerData.getCustomerId());
            if (LocationConfig.getPrinterLines() == 1) {
                // Example: netOffAmount 100 and taxper 10 give 100 + 1000/100 = 110, which is
                // written back into the field.
                taxableAmount = this.netOffAmount + ((this.netOffAmount * taxper) / 100);
                this.netOffAmount = taxableAmount;
            }
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReport7.class.getSimpleName());
            return null;
        }

        try {
            String col1 = AppUtils.alignString(fm.getItemNoLabel(), 15, 'R');
            String col2 = AppUtils.repeatSpace(2);
            String col3 = AppUtils.alignString(fm.getItemDescriptionLabel(), 20, 'R');
            report += col1 + col2 + col3 + newLine;
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReport7.class.getSimpleName());
            return report;
        }

        try {
            String header = AppUtils.alignString(fm.getPcPriceLabel(), 10, 'R') + AppUtils.buildSpaces(4);
            header += AppUtils.alignString(fm.getQtyLabel(), 18, 'R') + AppUtils.buildSpaces(1);
            header += AppUtils.alignString(fm.getLineDiscLabel(), 13, 'R') + AppUtils.buildSpaces(4);
            header += AppUtils.alignString(fm.getItemNetValueLabel(), 16, 'L');
            report += header + newLine;
            String separator = AppUtils.repeatString("-", 76);
            report += separator + newLine;
            report += newLine;
            for (int i = 0; i < items.size(); i++) {
                LineItem l = items.get(i);
                String qty = l.getQuantityText();
                // Line discount is quantity times per-unit discount: 4 units at 2.5 give 10,
                // raised to 11 by the tax when taxper is 10.
                unitdiscount = l.getQuantity() * l.getDiscountPerUnit();
                if (LocationConfig.getPrinterLines() == 1) {
                    netUnit = l.getUnitPrice() + ((l.getUnitPrice() * taxper) / 100);
                    amount = l.getBaseAmount() + ((l.getBaseAmount() * taxper) / 100);
                    netDiscount = unitdiscount + ((unitdiscount * taxper) / 100);
                } else {
                    netUnit = l.getUnitPrice();
                    amount = l.getBaseAmount();
                    // Same product as unitdiscount, left without tax.
                    netDiscount = l.getQuantity() * l.getDiscountPerUnit();
                }
                // Free lines still count toward totalBase, although their amount prints as "Free".
                // totalBase is reset at the start of each call.
                this.totalBase += amount;

                String lineAmount;
                if (l.getFreeOfCharge() == 1) {
                    lineAmount = "Free";
                } else {
                    // Free lines contribute no quantity here, so the totals row counts only
                    // chargeable units while totalBase still includes the free amounts.
                    itemCodes.add(qty);
                    lineAmount = AppUtils.formatDecimal(AppUtils.roundValue(amount, AppStartup.getDecimalPlaces()));
                }
                String unitPriceText = AppUtils.formatDecimal(AppUtils.roundValue(netUnit, AppStartup.getDecimalPlaces()));
                // column widths shift with the length of the unit price text
                int colWidth;
                int amountPad;
                // A short price text such as "9.5" (length 3) uses width 20 and pads the amount
                // field by 2, while "12.50" uses 21 with no extra pad; this keeps the later
                // columns near the same positions.
                if (unitPriceText.length() < 4) {
                    colWidth = 20;
                    amountPad = 2;
                } else {
                    colWidth = 21;
                    amountPad = 0;
                }

                // Each item prints as code and description on one line, then price, quantity,
                // discount and amount on the next, followed by a blank line.
                String row = AppUtils.alignString(l.getItemCode(), 10, 'R') + AppUtils.buildSpaces(1);
                    row += AppUtils.alignString(l.getDescription(), 70, 'R');
                    row += newLine;
                row += AppUtils.padString(unitPriceText, colWidth, 'R');
                // The quantity field is 3 wider than the price and discount fields.
                row += AppUtils.padString(qty, colWidth + 3, 'R') + AppUtils.padString(String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(netDiscount, AppStartup.getDecimalPlaces()))), colWidth, 'R');
                row += AppUtils.alignString(lineAmount, amountPad + 10, 'L') + newLine;

                row += newLine;
                report += row;
                }
            String separatorFinal = AppUtils.repeatString("-", 76);
            report += separatorFinal + newLine;

            // Totals row: label, summed quantity text, then totalBase rounded to the configured
            // decimal places.
            report += AppUtils.padString(fm.getTotalLabel(), 21, 'R');
            report += AppUtils.padString(sumStockQuantities(itemCodes), 23, 'R');
            report += AppUtils.alignString(AppUtils.formatDecimal(AppUtils.roundValue(this.totalBase, AppStartup.getDecimalPlaces())), 31, 'L') + newLine;

            report += AppUtils.padString(fm.getDocDiscLabel(), 44, 'R') + AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(this.netOffAmount, AppStartup.getDecimalPlaces())), 43, 'L') + newLine;
            report += AppUtils.repeatString("-", 76) + newLine;
            // The net value printed is balanceDue from the header data, not recomputed from
            // totalBase and the discount.
            report += AppUtils.alignString(fm.getNetSalesValueLabel(), 40, 'R') + AppUtils.alignString(AppUtils.formatDecimal(AppUtils.roundValue(this.balanceDue, AppStartup.getDecimalPlaces())), 27, 'L') + newLine + newLine;
            String amountStr = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(this.balanceDue, AppStartup.getDecimalPlaces())));
            // Commas are removed before the integer parse, so "1,250" becomes 1250.
            String inwords = NumberConverter.convertToWords(Integer.parseInt(amountStr.replace(",", "")));
            inwords = AppUtils.wrapText(inwords, 50);
            // After wrapping at 50 characters, the suffix is appended and every space is removed
            // from the result.
            report += (inwords+"ກີບ") .replace(" ","")+ newLine + newLine;

            // Cash and credit options print as bracketed boxes on one line, separated by 30
            // spaces.
            report += AppUtils.alignString(fm.getCashOptionLabel(),15, 'R') + AppUtils.buildSpaces(30) + AppUtils.alignString(fm.getCreditOptionLabel(), 25, 'R') + newLine + newLine + newLine;
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReport7.class.getSimpleName());
        }
        return report;
    }
}
