/*
 * Builds a fixed-width, CRLF-separated order printout as one string: a header with branch, order,
 * salesman and customer details, an item table with totals, and a signature footer. buildReport
 * picks the label set by locale tag, then calls appendOrderHeader, appendOrderDetails (which hands
 * off to buildItemLines) and appendFooter in that order on one StringBuilder. The header must run
 * first because it loads balanceDue and netOffAmount into fields that the item table prints.
 * buildItemLines fills itemCodes and totalTax, and its total row reads them, passing itemCodes
 * through sumStockQuantities. Most methods log exceptions and return what they have, but the
 * header rethrows, so buildReport's catch ends the report there.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Map;

public class OrderReport6 extends ReceiptBase {


    /**
     * Remark strings from non-free lines, collected by buildItemLines for the total quantity;
     * replaced with a new list on each call.
     */
    public ArrayList<String> itemCodes;
    /**
     * buildItemLines resets this at the start of each call and adds every line's net value here,
     * including free lines.
     */
    public double totalTax = 0.0;
    /**
     * Set from the BalanceDueAmount entry by appendOrderHeader and printed as the net sales value
     * line.
     */
    public double balanceDue = 0.0;
    /**
     * Set from the NetOffAmount entry by appendOrderHeader; buildItemLines may add tax to it
     * before printing it as the document discount.
     */
    public double netOffAmount = 0.0;
    /**
     * Every printed line ends with CRLF.
     */
    public String newLine = "\r\n";
    /**
     * Copied from buildReport's argument; a value of 2 adds the exchange-rate line under the
     * balance due.
     */
    public int reportType;

    @Override
    public String buildReport(Context context, ArrayList<LineItem> orderItems,
                              Map<String, String> customerInfo, int reportType) {
        StringBuilder sb = null;
        try {
            this.context = context;
            sb = new StringBuilder();

            OrderLabels labels = new OrderLabels();

            // Labels keep OrderLabels' defaults unless the locale tag contains "KHM", in which
            // case most are replaced with locale-specific strings; the order-number label is not
            // among those set here.
            if (LocationConfig.getLocaleTag().contains("KHM")) {

                labels.setDeliveryNoteLabel("\u1794\u17d0\u178e\u17d2\u178e\u1794\u17d2\u179a\u1782\u179b\u17cb\u1791\u17c6\u1793\u17b7\u1789");
                labels.setOrderDateLabel("\u1790\u17d2\u1784\u17c3\u1780\u1798\u17d2\u1798\u1784\u17cb");
                labels.setSalesmanLabel("\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");
                labels.setCustNoLabel("ID\u17a2\u178f\u17b7\u1790\u17b7\u1787\u1793");
                labels.setSalesmanTelLabel("\u1791\u17bc\u179a\u179f\u17d0\u1796\u17d2\u1791\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");

                labels.setItemNoLabel("\u179b\u17c1\u1781\u1780\u17bc\u178a");
                labels.setItemDescriptionLabel("\u1788\u17d2\u1798\u17c4\u17c7\u1791\u17c6\u1793\u17b7\u1789");
                labels.setCsPriceLabel("\u178f\u17c6\u179b\u17c3/\u1780\u17c1\u179f");
                labels.setQtyLabel("\u1785\u17c6\u1793\u17bd\u1793(Cs/Pcs)");
                labels.setItemNetValueLabel("\u1794\u1789\u17d2\u1785\u17bb\u17c7\u178f\u17c6\u179b\u17c3");
                labels.setLineDiscLabel("\u178f\u17c6\u179b\u17c3\u179f\u179a\u17bb\u1794");

                labels.setTotalLabel("\u179f\u179a\u17bb\u1794");
                labels.setDocDiscLabel("\u1794\u1789\u17d2\u1785\u17bb\u17c7\u178f\u17c6\u179b\u17c3\u1785\u17bb\u1784\u1780\u17d2\u179a\u17c4\u1799");
                labels.setNetSalesValueLabel("\u1791\u17b9\u1780\u179b\u17bb\u1799\u178f\u17d2\u179a\u17bc\u179c\u1794\u1784\u17cb");
                labels.setDeliveryLabel("\u17a2\u17d2\u1793\u1780\u1794\u1789\u17d2\u1787\u17bc\u1793\u1791\u17c6\u1793\u17b7\u1789");
                labels.setCustomerLabel("\u17a2\u178f\u17b7\u1790\u17b7\u1787\u1793");
                labels.setSalesmanHeaderLabel("\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");
            }

            // Stored before the sections run because buildItemLines reads this field, not the
            // parameter.
            this.reportType = reportType;

            // Order matters: the header sets balanceDue and netOffAmount, which the item section
            // prints.
            appendOrderHeader(sb, customerInfo, orderItems.size(), orderItems, labels);
            appendOrderDetails(sb, orderItems, customerInfo, labels);
            appendFooter(sb, labels);

        } catch (Exception e) {
            // A failure in any section, including the RuntimeException rethrown by
            // appendOrderHeader, lands here, so later sections are skipped and the partial text is
            // still returned.
            FileLogger.logException("generateOrderReport", e, OrderReport6.class.getSimpleName());
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Sums slash-separated quantities column by column; shorter entries are
     * left-padded with zeros so the last parts line up.
     */
    public final String sumStockQuantities(ArrayList<String> bonus) {
        // Stays empty for an empty list, since maxLength is then 0 and no column is summed.
        String totalQty = "";
        try {
            int maxLength = 0;
            ArrayList<String[]> bonusStock = new ArrayList<>();

            // First pass finds the widest entry so every row gets the same number of columns.
            for (int s = 0; s < bonus.size(); s++) {
                String[] parts = bonus.get(s).split("/");
                if (parts.length > maxLength) {
                    maxLength = parts.length;
                }
            }

            for (int s = 0; s < bonus.size(); s++) {
                String[] parts = bonus.get(s).split("/");
                String[] bonusStockRow = new String[maxLength];

                int k = 0;
                // Example: for ["2/3", "5"], maxLength is 2 and "5" becomes ["0", "5"], so the
                // result is "2/8".
                if (parts.length < maxLength) {
                    for (int l = 0; l < (maxLength - parts.length); l++) {
                        bonusStockRow[k] = "0";
                        k++;
                    }
                }

                for (String str : parts) {
                    bonusStockRow[k] = str;
                    k++;
                }
                bonusStock.add(bonusStockRow);
            }

            for (int h = 0; h < maxLength; h++) {
                int sumPart = 0;
                for (int c = 0; c < bonusStock.size(); c++) {
                    sumPart += AppUtils.parseIntSafe(bonusStock.get(c)[h]);
                }

                // The first column starts the string and each later one follows a slash, so the
                // output has as many parts as the widest input.
                if (h == 0) {
                    totalQty = String.valueOf(sumPart);
                } else {
                    totalQty += "/" + sumPart;
                }
            }

        } catch (Exception e) {
            // On an exception the text built so far, possibly empty, is returned.
            FileLogger.logException("calculateStockTotalQty", e, OrderReport6.class.getSimpleName());
        }

        return totalQty;
    }

    /**
     * Renders the item table: a two-line column heading, two lines per item, then total quantity
     * and value, document discount, balance due and, for report type 2, a converted amount. It
     * resets itemCodes and totalTax on each call but adds tax to netOffAmount in place, so it
     * relies on appendOrderHeader having reloaded that field just before.
     */
    public final String buildItemLines(ArrayList<LineItem> orderItems,
                                       String customerID, OrderLabels labels) {

        String result = null;
        try {

            itemCodes = new ArrayList<>();
            totalTax = 0.0;

            TaxCalculator taxCalculator = new TaxCalculator(context);
            // One cascade header tax percentage, looked up by the current customer id, applies to
            // every line.
            double taxRate = taxCalculator.getCascadeHeaderTax(CustomerData.getCustomerId());

            // With printer lines set to 1, amounts are shown tax-inclusive; here the document
            // discount is raised by taxRate percent, e.g. 50 at rate 10 becomes 55.
            if (LocationConfig.getPrinterLines() == 1) {
                netOffAmount += ((netOffAmount * taxRate) / 100);
            }

            result = "";
            String itemCode, itemName, remark;

            double unitPrice;
            double totalPrice;
            double itemNetValue;
            double lineDisc;
            double qty;


            result = AppUtils.alignString(labels.getItemNoLabel(), 13, 'R') +
                    AppUtils.repeatSpace(2) + AppUtils.alignString(labels.getItemDescriptionLabel(), 30, 'R') + newLine + newLine;
            result = result + AppUtils.alignString(labels.getCsPriceLabel(), 12, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignString(labels.getQtyLabel(), 15, 'R') + AppUtils.buildSpaces(2) +
                    AppUtils.alignString(labels.getLineDiscLabel(), 12, 'R') + AppUtils.buildSpaces(1) + AppUtils.alignString(labels.getItemNetValueLabel(), 14, 'L') + newLine;

            result = result + AppUtils.repeatString("-", 76);
            result = result + newLine;

            // Decimal places used for every amount rounded below.
            int p = AppStartup.getDecimalPlaces();

            for (int i = 0; i < orderItems.size(); i++) {

                LineItem item = orderItems.get(i);
                itemCode = item.getItemCode();
                remark = item.getRemark();
                qty = item.getQuantity();
                // unitPrice here holds discountPerUnit times quantity, the line discount before
                // any tax.
                unitPrice = item.getDiscountPerUnit() * qty;

                // Tax-inclusive branch: each amount gains taxRate percent, e.g. a base amount of
                // 200 at rate 10 gives a net value of 220; the else branch uses the figures as
                // stored.
                if (LocationConfig.getPrinterLines() == 1) {

                    totalPrice = (item.getUnitPrice() * item.getReserveAmount());
                    itemNetValue = item.getBaseAmount() + ((item.getBaseAmount() * taxRate) / 100);
                    totalPrice += ((totalPrice * taxRate) / 100);
                    lineDisc = unitPrice + ((unitPrice * taxRate) / 100);
                } else {
                    totalPrice = (item.getUnitPrice() * item.getReserveAmount());
                    itemNetValue = item.getBaseAmount();
                    lineDisc = item.getDiscountPerUnit() * qty;
                }

                itemName = item.getDescription();
                totalTax += itemNetValue;

                String isFreeValue;

                // Free lines print "Free" in the value column and their remark is left out of
                // itemCodes, so their quantity is missing from the total row, while their net
                // value still counts in totalTax.
                if (item.getFreeOfCharge() == 1) {
                    isFreeValue = "Free";
                } else {
                    itemCodes.add(remark);
                    isFreeValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(itemNetValue, p), false);
                }

                int wordLimit = 40;
                // Names with more than 20 uppercase letters are wrapped at 30 characters instead
                // of 40.
                if (AppUtils.countUppercase(itemName) > 20) {
                    wordLimit = 30;
                }

                itemName = AppUtils.wrapText(itemName, wordLimit);
                result += AppUtils.alignString(itemCode, 10, 'R') + AppUtils.buildSpaces(1) + itemName + newLine;

                // itemCode is reused to hold the padded price text for the second item line.
                itemCode = AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalPrice, p), false), 26, 'R');// case price

                // Second item line: price, remark under the quantity heading, line discount, then
                // net value or "Free", matching the four headings above.
                result = result + itemCode + AppUtils.padString(remark, 26, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(lineDisc, p), false), 23, 'R')
                        + AppUtils.padString(isFreeValue, 18, 'L') + newLine + newLine;
            }

            result = result + AppUtils.repeatString("-", 76);
            result = result + newLine;


            // Total row: summed remark quantities from non-free lines and the sum of all net
            // values.
            result = result + AppUtils.padString(labels.getTotalLabel(), 25, 'R') + AppUtils.padString(sumStockQuantities(itemCodes), 20, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalTax, p), false), 45, 'L') + newLine + newLine;

            result = result + AppUtils.padString(labels.getDocDiscLabel(), 42, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(netOffAmount, p), false), 50, 'L') + newLine;

            result = result + AppUtils.repeatString("-", 76) + newLine;


            result = result + AppUtils.padString(labels.getNetSalesValueLabel(), 48, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(balanceDue, p), false), 45, 'L') + newLine;

            // Report type 2 adds balanceDue multiplied by the exchange rate from DbCommon, rounded
            // to whole units; the label and column widths depend on the locale tag.
            if (reportType == 2) {
                double dollarValue = DbCommon.getExchangeRate(context);
                if (LocationConfig.getLocaleTag().contains("KHM")) {
                    result = result + AppUtils.padString("\u1791\u17b9\u1780\u179b\u17bb\u1799\u178f\u17d2\u179a\u17bc\u179c\u1794\u1784\u17cb\u1787\u17b6\u179a\u17c0\u179b", 48, 'R') +
                            AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(balanceDue * dollarValue, 0)), 44, 'L') + newLine;
                } else {
                    result = result + AppUtils.padString("Amount in KMR", 20, 'R') +
                            AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(balanceDue * dollarValue, 0)), 30, 'L') + newLine;
                }

            }


            result = result + newLine;
            result = result + newLine;
            result = result + newLine;



        } catch (Exception e) {
            // On a failure the table built so far is returned; a failure before result is first
            // assigned returns null.
            FileLogger.logException("generateItemTrnDetails", e, OrderReport6.class.getSimpleName());
        }

        return result;
    }


    /**
     * Draws three signature rules of 10, 15 and 10 underscores with the salesman, delivery and
     * customer labels beneath, then five blank lines.
     */
    public final StringBuilder appendFooter(StringBuilder sb, OrderLabels labels) {
        try {
            sb.append(AppUtils.repeatString("_", 10));
            sb.append(AppUtils.repeatSpace(7));
            sb.append(AppUtils.repeatString("_", 15));
            sb.append(AppUtils.repeatSpace(7));
            sb.append(AppUtils.repeatString("_", 10));
            sb.append(newLine);
            sb.append(AppUtils.alignString(labels.getSalesmanHeaderLabel(), 10, 'R'));
            sb.append(AppUtils.repeatSpace(13));
            sb.append(AppUtils.alignString(labels.getDeliveryLabel(), 18, 'R'));
            sb.append(AppUtils.repeatSpace(11));
            sb.append(AppUtils.alignString(labels.getCustomerLabel(), 12, 'R'));

            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);

        } catch (Exception e) {
            // Logged and swallowed, so the builder is returned with whatever was appended.
            FileLogger.logException("generateFootersDetails", e, OrderReport6.class.getSimpleName());
        }

        return sb;
    }

    /**
     * Passes the CustomerID entry of customerInfo to buildItemLines and appends the resulting
     * table text.
     */
    public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<LineItem> orderItems,
                                                  Map<String, String> customerInfo, OrderLabels labels) {
        try {
            sb.append(buildItemLines(orderItems, customerInfo.get("CustomerID"), labels));
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReport6.class.getSimpleName());
        }

        return sb;
    }

    /**
     * Appends the document heading, branch contact lines, order and salesman lines, and customer
     * lines, each set off by blank lines, then a 76-dash rule. It also loads balanceDue and
     * netOffAmount from customerInfo for the item section that follows.
     */
    public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> customerInfo,
                                                 int totalOrderLines, ArrayList<LineItem> orderItems, OrderLabels labels) {


        try {

            String prefix = customerInfo.get("DocumentPrefix");
            // parseIntSafe tolerates a bad number here, and parseDoubleSafe reads a missing or
            // non-numeric amount as 0, so the header is still appended.
            int salesOrderNo = AppUtils.parseIntSafe(customerInfo.get("DocumentNumber"));
            balanceDue = AppUtils.parseDoubleSafe(customerInfo.get("BalanceDueAmount"));
            netOffAmount = AppUtils.parseDoubleSafe(customerInfo.get("NetOffAmount"));

            // Both dates come from the current clock, so the order date shown is the day of
            // printing.
            String printDate = AppUtils.formatCurrentDate("dd/MM/yyyy hh:mm aa");
            String orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

            String dataSVKHM, dataLangExpMapPrice;
            sb.append(newLine);

            // Each text line in the header is wrapped at 40 characters.
            String branch = AppUtils.wrapText(LocationConfig.getLocationName(), 40);
            String address = AppUtils.wrapText(LocationConfig.getAddress(), 40);
            String mobile = AppUtils.wrapText(LocationConfig.getPhone(), 40);

            String dataSaleOrder = AppUtils.wrapText(labels.getOrderNoLabel() + " : " + prefix + "-" + salesOrderNo, 40);
            String dataOrderDate = AppUtils.wrapText(labels.getOrderDateLabel() + " : " + orderDate, 40);
            String dataSR = AppUtils.wrapText(labels.getSalesmanLabel() + " : " + SalesmanRepository.getLocalizedSalesmanName(), 40);

            String mobileLabel = labels.getSalesmanTelLabel() + " : ";
            // When the salesman phone is null, empty or the literal text "null", only the label is
            // printed.
            String dataSRMobile = (SalesmanRepository.getPhone() != null && SalesmanRepository.getPhone().length() > 0 &&
                    !SalesmanRepository.getPhone().equals("null")) ? AppUtils.wrapText(mobileLabel + SalesmanRepository.getPhone(), 40) : mobileLabel;
            String dataCustCode = AppUtils.wrapText(labels.getCustNoLabel() + " : " + CustomerData.getCustomerCode(), 40);
            String dataName = AppUtils.wrapText(CustomerData.getCustomerName(), 40);
            String dataAddress = AppUtils.wrapText(CustomerData.getAddress1(), 40);
            String dataPhone = AppUtils.wrapText(CustomerData.getPhone(), 40);

            // The delivery-note label and the print timestamp are written on one line with nothing
            // placed between them.
            dataSVKHM = AppUtils.alignString(labels.getDeliveryNoteLabel(), labels.getDeliveryNoteLabel().length(), 'R');
            dataLangExpMapPrice = AppUtils.alignString(printDate, printDate.length(), 'R');

            sb.append(newLine);
            sb.append(dataSVKHM).append(dataLangExpMapPrice).append(newLine);

            sb.append(newLine);
            sb.append(branch).append(newLine);
            sb.append(newLine).append(address).append(newLine);
            sb.append(newLine).append(mobile).append(newLine);

            sb.append(newLine).append(newLine).append(dataSaleOrder).append(newLine);
            sb.append(newLine).append(dataOrderDate).append(newLine);
            sb.append(newLine).append(dataSR).append(newLine);

            sb.append(newLine).append(dataSRMobile).append(newLine);

            sb.append(newLine).append(dataCustCode).append(newLine);
            sb.append(newLine).append(dataName).append(newLine);
            sb.append(newLine).append(dataAddress).append(newLine);
            sb.append(newLine).append(dataPhone).append(newLine);


            sb.append(AppUtils.repeatString("-", 76));
            sb.append(newLine);

        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, OrderReport6.class.getSimpleName());
            // Unlike the other sections, a header failure is rethrown, so buildReport stops before
            // the item table and footer.
            throw new RuntimeException(e);
        }

        return sb;
    }
}
